/*
 * Converts between Date, Calendar and yyyyMMdd-style strings for display and reporting. It covers
 * relative ages such as "5m ago", UTC wall-clock times shifted into the default zone, month starts
 * and ends, weekday dates of the current or a given week, ages and age bands from birth dates, and
 * the Sunday days of a month. Every method is static and keeps no state, apart from three shared
 * formatter fields reused by the conversion methods; the other methods build a fresh formatter and
 * a Calendar from Calendar.getInstance on each call. Week-based results follow the default
 * locale's first day of week. Each method catches ParseException, leaving the calendar at the
 * current time or returning a placeholder string.
 */
package com.mimera.scale.cn.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ================================================
 * @Title : DateUtil
 * @Description : 날짜 변환용
 * 
 * =================================================
 */
public class DateUtil {
    
    /**
     * Shared by the UTC conversion methods, both to print a Date's wall-clock time in the default
     * zone and to parse the converted text back.
     */
    public static SimpleDateFormat i_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat i_format_re = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * English month abbreviations, so an old date prints like "Mar 05" whatever the default locale
     * is.
     */
    public static SimpleDateFormat convertFormat = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
    
    /**
     * UTC 기준 시간을 현재 시간대로 변환한 뒤 현재 시간 기준으로 초, 분, 시간, 일 전을 표시
     * 일주일 이상 지난 경우 "MMM dd" 형식으로 표시
     * @param date
     * @return
     */
    public static String convertDate_ago(Date date){
    	String convertStr = "";
    	
    	// Takes the wall-clock reading of date in the default zone; the next steps reinterpret
    	// that reading as UTC.
    	String tmpToday = i_format.format(date);
    	
        SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        originFormat.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            // Parsing as UTC and formatting in the default zone adds the zone's offset: at UTC+9 a
            // reading of 10:00:00 becomes 19:00:00. If parsing fails, convertStr stays empty.
            convertStr = originFormat.format(utcFormat.parse(tmpToday));
        } catch (ParseException e) {
        	TOILog.d(e.toString());
        }
    	
    	Date d = new Date();
    	try {
    		// An empty convertStr cannot be parsed, so d keeps the current time and the method
    		// ends up returning "0s ago ".
    		d = i_format.parse(convertStr);
        } catch (ParseException e) {
        	TOILog.d(e.toString());
        }
		
		try {
			long agoSec = (System.currentTimeMillis()-d.getTime())/1000;
			// Future times are clamped so they show as "0s ago ".
			if(agoSec < 0) agoSec=0;
			
			// Each band divides by its unit, and the result carries a trailing space: 150 s gives
			// "2m ago ", 7200 s gives "2h ago ", and 604800 s (seven days) or more falls to the
			// month-day form.
			if(agoSec<60) return agoSec+"s ago ";
			else if(agoSec >=60 && agoSec < 3600) return (agoSec/60)%60+"m ago ";
			else if(agoSec >=3600 && agoSec < 86400) return (agoSec/3600)%24+"h ago ";
			else if(agoSec >=86400 && agoSec < 604800) return (agoSec/86400)%7+"d ago ";
			else {
				// Formats the zone-converted date used for the age check, so the day is the local
				// one.
				return convertFormat.format(d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
    }
	
	/*기준월 1일 구하기*/
	public static String getStartOfMonth(String Month) {
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		
		String startofmonth=" ";
		
		try {
	        // With "20240315" this parses to the 15th, and setting the day to its minimum of 1
	        // yields "20240301". On a ParseException the result is a single space.
	        date = formatter.parse(Month);
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTime(date);
	        
			//기준월 시작
			calendar.set(Calendar.DAY_OF_MONTH,
			calendar.getMinimum(Calendar.DAY_OF_MONTH));
        	startofmonth = formatter.format(calendar.getTime());
        } catch (ParseException e) {
        	
        }
        
        return startofmonth;
	}
	
	/* 이번달 시작일*/
	public static Calendar getStartOfTodayCalender() {
		Calendar c = Calendar.getInstance();
		// Keeps the current year, month and time of day, moving only to the 1st.
		c.set(Calendar.DAY_OF_MONTH, c.getMinimum(Calendar.DAY_OF_MONTH));
		return c;
		
	}
	
	
	/*기준월 말일 구하기...*/
	public static String getEndOfMonth(String Month) {
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        
        String endofmonth=" ";
        
        try {
        	Calendar calendar = Calendar.getInstance();
    		// An empty Month skips parsing and uses the current month.
    		if(Month.length() > 0) {
    			calendar.setTime(formatter.parse(Month));
    		}
    		int last_day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    		
    		// Only the day count is returned, not a full date: "20240215" gives "29". A
    		// ParseException leaves a single space.
    		endofmonth = String.valueOf(last_day);

        } catch (ParseException e) {
        	
        }
        
        return endofmonth;
	}
		
	/*해당년 1월 값 구하기*/	
	public static Calendar getCurYear() {
		
		Calendar calendar = Calendar.getInstance();

		// January has 31 days, so any current day of month fits; the day and time of day are kept.
		calendar.set(Calendar.MONTH,calendar.getMinimum(Calendar.MONTH));
		
		return calendar;
	}

	/*selected 해당년 1월 값 구하기*/	
	public static Calendar getCurYear(String year) {
		
		SimpleDateFormat yearformat = new SimpleDateFormat("yyyyMM");
		Calendar calendar = Calendar.getInstance();
	       
		try {
			if(year.length() > 0) {
				// yyyyMM parses to midnight on the 1st, so "202407" ends as 1 January 2024, 00:00.
				// An empty or unreadable string leaves the current date, which is then moved to
				// January.
				calendar.setTime(yearformat.parse(year));
			}
		} catch (ParseException e) {

		}

		calendar.set(Calendar.MONTH,calendar.getMinimum(Calendar.MONTH));
		
		return calendar;
	}
	
	
	/**
	 * Returns whole years between a yyyyMMdd birth date and today. Born "20000615", on 14 June
	 * 2024 the month-day keys are 514 against 515 (months count from 0), so the result is 24 - 1 =
	 * 23; from 15 June it is 24. An unreadable birthday leaves both calendars at now, giving 0.
	 */
	public static int getAgeFromBirthday(String birthday) {
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
	    Calendar birthCalendar = new GregorianCalendar();
	    Calendar todayCalendar = new GregorianCalendar();
	    todayCalendar.setTime(new Date());
	    
	    try {
	        birthCalendar.setTime(formatter.parse(birthday));
	    } catch (ParseException e) {
	    }
	    
	    int yearDiff;
	    int dayOfYearDiff;

	    // 올해 생일이 아직 지나지 않았으면 -1 (by month and day, as a leap year's 29 February
	    // shifts the day of the year of every later date)
	    if (todayCalendar.get(Calendar.MONTH) * 100 + todayCalendar.get(Calendar.DAY_OF_MONTH) <
	        birthCalendar.get(Calendar.MONTH) * 100 + birthCalendar.get(Calendar.DAY_OF_MONTH))
	        dayOfYearDiff = -1;
	    else
	        dayOfYearDiff = 0;

	    // 나이의 차이
	    yearDiff = todayCalendar.get(Calendar.YEAR) -
	               birthCalendar.get(Calendar.YEAR) +
	               dayOfYearDiff;

	    return yearDiff;
	}
	
	
	
	/**
	 * The day of month is set to getMinimum(YEAR), which is 1 for the Gregorian calendar, so there
	 * the current month's first day is returned as yyyyMMdd.
	 */
	public static String getMonthSUNDAY() {
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH,calendar.getMinimum(Calendar.YEAR));
        String startofmonth = formatter.format(calendar.getTime());
        
		return startofmonth;
	}	
	
	/*월요일 구하기*/
	public static String getCurMonday() {

		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
	       
		//현재월요일
		calendar.set(Calendar.DAY_OF_WEEK, calendar.MONDAY);
		
		// Setting DAY_OF_WEEK moves within the current week as the default locale defines it.
		// Where weeks start on Sunday, Sunday 10 March 2024 gives the next day, "20240311".
		String Monday = simpleDateformat.format(calendar.getTime());
	    
		return Monday;
	}


	/*월요일 구하기*/
	public static Calendar getCurrentMonday() {

		Calendar calendar = Calendar.getInstance();
	       
		//현재월요일
		calendar.set(Calendar.DAY_OF_WEEK, calendar.MONDAY);

		return calendar;
	}
	
	/*월요일 구하기 (plus 주 전)*/
	public static String getCurMonday(int plus) {

		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
	       
		//현재월요일
		calendar.set(Calendar.DAY_OF_WEEK, calendar.MONDAY);
	    
		// plus counts weeks back: 2 moves the Monday 14 days earlier, and a negative value moves
		// it later.
		calendar.add(Calendar.DATE, plus*-7);

		String Monday = simpleDateformat.format(calendar.getTime());
	    return Monday;
	}
	
	
	/*화요일 구하기*/
	public static String getCurTuesday() {

		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
	       
		//현재화요일
		calendar.set(Calendar.DAY_OF_WEEK, calendar.TUESDAY);
	    
		// The methods for Wednesday to Saturday follow the same steps, each fixing a different
		// weekday of the current week.
		String Tuesday = simpleDateformat.format(calendar.getTime());
	    return Tuesday;
	}
	
	/*수요일 구하기*/
	public static String getCurWednesday() {

		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
	       
		//현재수요일
		calendar.set(Calendar.DAY_OF_WEEK, calendar.WEDNESDAY);
	    
		String Wednesday = simpleDateformat.format(calendar.getTime());
	    return Wednesday;
	}
	
	/*목요일 구하기*/
	public static String getCurThursday() {

		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
	       
		//현재목요일
		calendar.set(Calendar.DAY_OF_WEEK, calendar.THURSDAY);
	    
		String Thursday = simpleDateformat.format(calendar.getTime());
	    return Thursday;
	}
	
	/*금요일 구하기*/
	public static String getCurFriday() {

		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
	       
		//현재금요일
		calendar.set(Calendar.DAY_OF_WEEK, calendar.FRIDAY);
	    
		String Friday = simpleDateformat.format(calendar.getTime());
	    return Friday;
	}
	
	/*토요일 구하기*/
	public static String getCurSaturday() {

		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
	       
		//현재토요일
		calendar.set(Calendar.DAY_OF_WEEK, calendar.SATURDAY);
	    
		String Saturday = simpleDateformat.format(calendar.getTime());
	    return Saturday;
	}
	
	
	/*일요일 구하기 (다음 일요일)*/
	public static String getCurSunday() {

		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
	       
		calendar.set(Calendar.DAY_OF_WEEK, calendar.SUNDAY);
		// Sunday of the current week plus seven days; with Sunday-first weeks that is the Sunday
		// after the one that starts this week.
		calendar.add(Calendar.DATE, 7);
	    
		String Sunday = simpleDateformat.format(calendar.getTime());
	    return Sunday;
	}	
	
	/*일요일 구하기*/
	public static Calendar getCurrentSunday() {

		Calendar calendar = Calendar.getInstance();
	       
		// Unlike getCurSunday, no week is added, so this is the current week's own Sunday.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.SUNDAY);
	    
		return calendar;
	}
	
	/*이번 달 중 주차 구하기*/	
	public static String getWeek() {
		
		Calendar calendar = Calendar.getInstance();
		
		// The result depends on the locale's first day of week and its minimal days in the first
		// week, so the same date can fall in different weeks under different locales.
		int week_of_month = calendar.get(Calendar.WEEK_OF_MONTH);		
		
		return String.valueOf(week_of_month);
	}

	
	/**
	 * Parses a yyyyMMdd date to midnight; an empty or unreadable string returns the current date
	 * and time.
	 */
	public static Calendar getCalendar(String curent) {
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		
		try {
			if(curent.length() > 0) {
				calendar.setTime(simpleDateformat.parse(curent));
			}
		} catch (ParseException e) {
			
		}
		return calendar;
	}
	
	
	/**
	 * Unlike getCalendar there is no empty check: an empty or unreadable string fails to parse,
	 * and the Monday of the current week is returned.
	 */
	public static Calendar getMonday(String curent) {
		//넘어온 날짜 format
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		
		try {
			calendar.setTime(simpleDateformat.parse(curent));
		} catch (ParseException e) {
			
		}
	    
		calendar.set(Calendar.DAY_OF_WEEK, calendar.MONDAY);
		return calendar;
	}	
	
	public static Calendar getSunday(String curent) {
		//넘어온 날짜 format
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		
		try {
			calendar.setTime(simpleDateformat.parse(curent));
		} catch (ParseException e) {
			
		}
		calendar.set(Calendar.DAY_OF_WEEK, calendar.SUNDAY);
		return calendar;
	}		
	
	/**
	 * month is 1-based and week counts within the month. With Sunday-first weeks and a one-day
	 * minimal first week, "2024", "3", "2" resolve to the week of 3 to 9 March and return
	 * "20240304". Non-numeric arguments throw NumberFormatException, which is not caught.
	 */
	public static String getMonday(String year, String month, String week) {
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		
		int y = Integer.parseInt(year);
		int m = Integer.parseInt(month) - 1;
		int w = Integer.parseInt(week);

		calendar.set(Calendar.YEAR, y);
		calendar.set(Calendar.MONTH, m);
		calendar.set(Calendar.WEEK_OF_MONTH, w);
	    
		calendar.set(Calendar.DAY_OF_WEEK, calendar.MONDAY);
		String Monday = simpleDateformat.format(calendar.getTime());
		
		return Monday;
	}
	
	/**
	 * Prints in a dotted yyyy.MM.dd format and adds seven days to the week's Sunday: for "2024",
	 * "3", "2" that Sunday is 3 March, so "2024.03.10" is returned.
	 */
	public static String getSunday(String year, String month, String week) {
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy.MM.dd");
		Calendar calendar = Calendar.getInstance();
		
		int y = Integer.parseInt(year);
		int m = Integer.parseInt(month) - 1;
		int w = Integer.parseInt(week);


		calendar.set(Calendar.YEAR, y);
		calendar.set(Calendar.MONTH, m);
		calendar.set(Calendar.WEEK_OF_MONTH, w);
		
		calendar.set(Calendar.DAY_OF_WEEK, calendar.SUNDAY);
		calendar.add(Calendar.DATE, 7);
		String Sunday = simpleDateformat.format(calendar.getTime());
		return Sunday;
	}
	
    
    /**
     * UTC 기준 시간을 현재 시간대의 Date로 변환
     * @param date
     * @return
     */
    public static Date convertDate(Date date){

    	String tmpToday = i_format.format(date);
    	
        SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        originFormat.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat convertFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        convertFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String convertStr = "";
        try {
            // Same shift from UTC to the default zone as in convertDate_ago; on any failure d
            // stays at the current time.
            convertStr = originFormat.format(convertFormat.parse(tmpToday));
        } catch (ParseException e) {
        	TOILog.d(e.toString());
        }
       
    	Date d = new Date();
    	try {
    		d = i_format.parse(convertStr);
        } catch (ParseException e) {
        	TOILog.d(e.toString());
        }
    	return d;
    }
	
    
    /**
     * UTC 기준 시간을 현재 시간대로 변환하여 yyyy-MM-dd 문자열로 반환
     * @param date
     * @return
     */
    public static String convertDate_toDate(Date date){
    	String convertStr = "";
    	
    	String tmpToday = i_format.format(date);
    	
        SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        originFormat.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat convertFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        convertFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            convertStr = originFormat.format(convertFormat.parse(tmpToday));
        } catch (ParseException e) {
        	TOILog.d(e.toString());
        }
    	
    	try {
    		Date d = i_format.parse(convertStr);
    		// Drops the time of day; if the converted text cannot be parsed, the empty string is
    		// returned.
    		convertStr = i_format_re.format(d);
        } catch (ParseException e) {
        	TOILog.d(e.toString());
        	convertStr = "";
        }
    	return convertStr;
    }
	
    
    /**
     * Date의 getYear, getMonth, getDate 값을 "-"로 이어 반환
     * @param date
     * @return
     */
    public static String convertDate1(Date date){
		try {	        
			long agoSec = (System.currentTimeMillis()-date.getTime())/1000;
			int diff = (agoSec < 0)?-1:(agoSec == 0)?0:1;
			
			// Date.getYear counts from 1900 and getMonth from 0, so 5 March 2024 yields "124-2-5".
			// A null date throws inside the try, and the method returns an empty string.
			return date.getYear()+"-"+date.getMonth()+"-"+date.getDate();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
    }
	
    
    
    /*****************************************************************************
     * 
     * 생년월일로 연령대를 구함 10의자리값으로 연령대를 나타냄
     * 
     * *************************************************************************/
	public static String dateToAge(String regTime){

		Calendar c = Calendar.getInstance();

		int tmpAge=0;
		
		try {
			 tmpAge = c.get(Calendar.YEAR); 
			 // Only the first four characters are used, as the birth year, and month and day are
			 // ignored. For "19950612" in 2024, 29 becomes 20 and the result is "20+"; "2010..."
			 // gives 14, then 10, shown as "13+".
			 tmpAge -= Integer.valueOf(regTime.substring(0, 4));
		} catch (Exception e) {
			// If the year prefix cannot be read, tmpAge keeps the current year, so the result is
			// that year rounded down to its decade with a plus.
			TOILog.d(e.toString());
		}
		tmpAge = (tmpAge/10)*10;
		
		// 20세 미만은 13+로 표시
		if(tmpAge < 20) tmpAge = 13;
		String age = Integer.toString(tmpAge)+"+";
		
		return age;
	}	
	
	
	/**
	 * Lists the Sunday of each week that falls in the given month (month 1-based) as day numbers
	 * without leading zeros. With Sunday-first weeks, March 2024 gives week 1's Sunday, 25
	 * February (skipped), then 3, 10, 17, 24 and 31; week 6's Saturday is 6 April, which ends the
	 * loop.
	 */
	public static ArrayList<String> getWeekInMonths(String resultYear, String resultMonth) {
		
		ArrayList<String> weeks = new ArrayList<String>();
		
		SimpleDateFormat df = new SimpleDateFormat("dd");
		Calendar calendar = Calendar.getInstance();
		
		int y = Integer.parseInt(resultYear);
		int m = Integer.parseInt(resultMonth);

		calendar.set(Calendar.YEAR, y);
		calendar.set(Calendar.MONTH, m-1);

		// getMaximum is the largest possible value for any month, not this month's count; the
		// loop stops after the month's last week.
		int week_of_m = calendar.getMaximum(Calendar.WEEK_OF_MONTH);
		
		for(int i=1;i<week_of_m+1;i++) {

			calendar.set(Calendar.WEEK_OF_MONTH, i);
		    
			calendar.set(Calendar.DAY_OF_WEEK, calendar.SUNDAY);
			
			int firstDay = calendar.get(Calendar.DATE);
			String firstYoil = df.format(calendar.getTime());
			
			calendar.set(Calendar.DAY_OF_WEEK, calendar.SATURDAY);
				        
			int lastDay = calendar.get(Calendar.DATE);
		
			//첫 주의 일요일 날짜가 7 이상이면 추가하지 않음
			if(!(i==1 && firstDay >= 7)){
				// firstYoil is the Sunday printed as "dd"; parsing it drops a leading zero, so
				// "03" is added as "3".
				weeks.add(Integer.toString(Integer.parseInt(firstYoil)));
			} 
			// Stops after the week that holds the month's last day (its Saturday is that day or lies
			// in the next month), so no Sunday of the next month is added.
			if (i > 1 && (lastDay <= 7 || lastDay == calendar.getActualMaximum(Calendar.DAY_OF_MONTH))) {
				break;
			}
		}
		
		return weeks;
	}
	
}
