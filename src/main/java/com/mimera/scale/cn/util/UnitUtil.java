/*
 * Formats and parses birth dates in the app's chosen language, and converts height and weight
 * between cm or kg and the unit set in the TOIData singleton. The convert methods read the current
 * unit from TOIData, compare it with resource strings and call the fixed-factor helpers. The
 * helpers format with one decimal digit under Locale.US, so the separator is a dot and the result
 * can be passed back to Float.parseFloat. Most of the methods read shared singleton state rather
 * than taking the locale or unit as a parameter.
 */
package com.mimera.scale.cn.util;

import android.content.Context;
import android.support.annotation.Nullable;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UnitUtil {

    /**
     * Per-unit upper limits. They are set independently rather than derived through the factors
     * below; for example, 200 kg converts to 440.9 lb and 250 cm converts to 8.2 ft.
     */
    public static final Float MAX_CM = 250f;
    public static final Float MAX_FT = 10f;
    public static final Float MAX_KG = 200f;
    public static final Float MAX_LB = 440f;
    public static final Float MAX_GEUN = 330f;

    /**
     * month is 1-based, hence month-1 for Calendar. TOIData's locale code picks the pattern: "en"
     * uses the full month name, then the day, then the year; "ko" uses the Korean pattern; "ja",
     * "Hans" and "Hant" share the Japanese pattern. Any other code returns an empty string.
     */
    public static String getBirthToString(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month-1, day);
        SimpleDateFormat simpleDateFormat_en = new SimpleDateFormat("MMMM d, yyyy",Locale.getDefault());
        SimpleDateFormat simpleDateFormat_ko = new SimpleDateFormat("yyyy년 M월 d일");
        SimpleDateFormat simpleDateFormat_ja = new SimpleDateFormat("yyyy年 M月 d日",Locale.getDefault());

        String dateValue = "";
        if (TOIData.getInstance().getmLocale().equals("en")) {
            dateValue = simpleDateFormat_en.format(calendar.getTime());
        } else if(TOIData.getInstance().getmLocale().equals("ko")) {
            dateValue = simpleDateFormat_ko.format(calendar.getTime());
        } else if(TOIData.getInstance().getmLocale().equals("ja")) {
            dateValue = simpleDateFormat_ja.format(calendar.getTime());
        } else if(TOIData.getInstance().getmLocale().equals("Hans") || TOIData.getInstance().getmLocale().equals("Hant")) {
            dateValue = simpleDateFormat_ja.format(calendar.getTime());
        }
        return dateValue;
    }

    /**
     * Reverses getBirthToString with the same choice of locale. When the code matches no branch,
     * date stays at the current time; when parsing fails, calendar keeps its initial value. Either
     * way the current date and time is returned. A successful parse gives midnight of the parsed
     * day.
     */
    public static Calendar getStringtoBirth(String birth) {
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat simpleDateFormat_en = new SimpleDateFormat("MMMM d, yyyy",Locale.getDefault());
        SimpleDateFormat simpleDateFormat_ko = new SimpleDateFormat("yyyy년 M월 d일");
        SimpleDateFormat simpleDateFormat_ja = new SimpleDateFormat("yyyy年 M月 d日",Locale.getDefault());

        try {
            Date date = new Date();
            if (TOIData.getInstance().getmLocale().equals("en")) {
                date = simpleDateFormat_en.parse(birth);
            } else if(TOIData.getInstance().getmLocale().equals("ko")) {
                date = simpleDateFormat_ko.parse(birth);
            } else if(TOIData.getInstance().getmLocale().equals("ja")) {
                date = simpleDateFormat_ja.parse(birth);
            } else if(TOIData.getInstance().getmLocale().equals("Hans") || TOIData.getInstance().getmLocale().equals("Hant")) {
                date = simpleDateFormat_ja.parse(birth);
            }
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Logs the value and a label through TOILog.d and returns nothing, so it has no visible effect
     * while logging is disabled.
     */
    public static void getBmiValue(float bmi) {
        TOILog.d("bmi = "+bmi);

        if (bmi < 18.5) {
            TOILog.d("저체중 ");
        } else if (bmi > 18.5) {
            TOILog.d("정상 ");
        }
    }

    /**
     * 키 단위 변환
     *
     * @param context
     * @param inValue
     * @return
     */
    public static String convertHeight(Context context, float inValue) {
        // Float.toString followed by parseFloat gives back the same float, and %.1f then rounds it
        // to one decimal. In cm mode that string is returned as it is. In ft mode, 172.0 becomes
        // "172.0", then 172 × 0.032808 = 5.64, which gives "5.6". Any other unit setting returns
        // "".
        String convertValue = String.format(Locale.US, "%.1f", Float.parseFloat(Float.toString(inValue)));
        String retnrnValue = convertValue;
        TOILog.d("convertValue = "+convertValue);
        if (TOIData.getInstance().HeightUnit.equalsIgnoreCase(context.getString(R.string.setting_height_unit_value1))) {  //cm
            //return cm data -> setting(cm)
        } else if (TOIData.getInstance().HeightUnit.equalsIgnoreCase(context.getString(R.string.setting_height_unit_value2))) {  //ft
            retnrnValue = convertCmToFt(convertValue);
        } else {
            retnrnValue = "";
        }
        TOILog.d("retnrnValue = "+retnrnValue);
        return retnrnValue;
    }

    /**
     * 키 단위 변환
     *
     * @param context
     * @param inValue
     * @return
     */
    public static String convertHeightReverse(Context context, float inValue) {
        // The inverse path, where the input is in the user's unit. Example in ft mode: 5.6 /
        // 0.032808 ≈ 170.69, giving "170.7". So a round trip through ft that starts from 172.0
        // comes back as 170.7, because the value in feet keeps only one decimal.
        String convertValue = String.format(Locale.US, "%.1f", Float.parseFloat(Float.toString(inValue)));

        String retnrnValue = convertValue;
        if (TOIData.getInstance().HeightUnit.equalsIgnoreCase(context.getString(R.string.setting_height_unit_value1))) {  //cm
            //return cm data -> setting(cm)
        } else if (TOIData.getInstance().HeightUnit.equalsIgnoreCase(context.getString(R.string.setting_height_unit_value2))) {  //ft
            retnrnValue = convertFtToCm(convertValue);
        } else {
            retnrnValue = "";
        }

        return retnrnValue;
    }

    /**
     * 키 단위 변환
     *
     * @param context
     * @param inValue
     * @return
     */
    public static String convertHeightReverse(Context context, String inValue) {

        // This String overload returns inValue untouched in cm mode, with no reformatting. In ft
        // mode it needs a dot-separated number, or parseFloat throws NumberFormatException.
        String retnrnValue = inValue;
        if (TOIData.getInstance().HeightUnit.equalsIgnoreCase(context.getString(R.string.setting_height_unit_value1))) {  //cm
            //return cm data -> setting(cm)
        } else if (TOIData.getInstance().HeightUnit.equalsIgnoreCase(context.getString(R.string.setting_height_unit_value2))) {  //ft
            retnrnValue = convertFtToCm(inValue);
        } else {
            retnrnValue = "";
        }

        return retnrnValue;
    }

    /**
     * 체중 단위 변환
     *
     * @param context
     * @param inValue
     * @return
     */
    public static String convertWeight(Context context, float inValue) {

        // Unlike height, any unit other than kg and lb falls through to the geun branch, so an
        // unknown setting never gives an empty string. Example in lb mode: 70.0 × 2.204623 =
        // 154.32, giving "154.3".
        String convertValue = String.format(Locale.US, "%.1f", Float.parseFloat(Float.toString(inValue)));

        String retnrnValue = convertValue;
        if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(context.getString(R.string.setting_weight_unit_value1))) {  //kg
            //return kg data -> setting(kg)
        } else if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(context.getString(R.string.setting_weight_unit_value2))) {  //lb
            retnrnValue = convertKgToLb(convertValue);
        } else {
            retnrnValue = convertKgToGeun(convertValue);
        }
        return retnrnValue;
    }

    /**
     * 체중 단위 변환
     *
     * @param context
     * @param inValue
     * @return
     */
    public static String convertWeightReverse(Context context, float inValue) {

        // Turns a value in the user's unit back into kg; for example, in lb mode 154.3 / 2.204623
        // ≈ 69.99, giving "70.0".
        String convertValue = String.format(Locale.US, "%.1f", Float.parseFloat(Float.toString(inValue)));

        String retnrnValue = convertValue;
        if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(context.getString(R.string.setting_weight_unit_value1))) {  //kg
            //return kg data -> setting(kg)
        } else if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(context.getString(R.string.setting_weight_unit_value2))) {  //lb
            retnrnValue = convertLbToKg(convertValue);
        } else {
            retnrnValue = convertGeunToKg(convertValue);
        }
        return retnrnValue;
    }

    /**
     * 체중 단위 변환
     *
     * @param context
     * @param inValue
     * @return
     */
    public static String convertWeight(Context context, String inValue) {
        // inValue must parse with Float.parseFloat in lb and geun modes; in kg mode it is returned
        // as given.
        String retnrnValue = inValue;
        if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(context.getString(R.string.setting_weight_unit_value1))) {  //kg
            //return kg data -> setting(kg)
        } else if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(context.getString(R.string.setting_weight_unit_value2))) {  //lb
            retnrnValue = convertKgToLb(inValue);
        } else {
            retnrnValue = convertKgToGeun(inValue);
        }
        return retnrnValue;
    }

    /**
     * 체중 단위 변환
     *
     * @param context
     * @param inValue
     * @return
     */
    public static String convertWeightReverse(Context context, String inValue) {
        String retnrnValue = inValue;
        if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(context.getString(R.string.setting_weight_unit_value1))) {  //kg
            //return kg data -> setting(kg)
        } else if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(context.getString(R.string.setting_weight_unit_value2))) {  //lb
            retnrnValue = convertLbToKg(inValue);
        } else {
            retnrnValue = convertGeunToKg(inValue);
        }
        return retnrnValue;
    }


    /**
     * kg to geun
     *
     * @param kg
     * @return
     */
    public static String convertKgToGeun(String kg) {
        // Example: "60.0" × 1.666667 = 100.00002, giving "100.0". Each helper rounds its own
        // output to one decimal, so chaining two helpers adds a second rounding.
        return String.format(Locale.US, "%.1f", Float.parseFloat(kg) * 1.666667f);
    }

    /**
     * geun to kg
     *
     * @param geun
     * @return
     */
    public static String convertGeunToKg(String geun) {
        return String.format(Locale.US, "%.1f", Float.parseFloat(geun) / 1.666667f);
    }

    /**
     * kg to lb
     *
     * @param kg
     * @return
     */
    public static String convertKgToLb(String kg) {
        return String.format(Locale.US, "%.1f", Float.parseFloat(kg) * 2.204623f);
    }

    /**
     * lb to kg
     *
     * @param lb
     * @return
     */
    public static String convertLbToKg(String lb) {
        return String.format(Locale.US, "%.1f", Float.parseFloat(lb) / 2.204623f);
    }

    /**
     * cm to ft
     *
     * @param cm
     * @return
     */
    public static String convertCmToFt(String cm) {
        // Example: "250.0" × 0.032808 = 8.202, giving "8.2". The result is in decimal feet, not
        // feet and inches.
        return String.format(Locale.US, "%.1f", Float.parseFloat(cm) * 0.032808f);
    }

    /**
     * ft to cm
     *
     * @param ft
     * @return
     */
    public static String convertFtToCm(String ft) {
        return String.format(Locale.US, "%.1f", Float.parseFloat(ft) / 0.032808f);
    }

    /**
     * 문자열 검사
     *
     * @param text
     * @return
     */
    public static boolean isEmpty(@Nullable CharSequence text) {
        // For an argument of static type String, the compiler picks this overload over
        // isEmpty(Object) as the more specific one. So "   " counts as non-empty here; only null
        // or length 0 is empty.
        return text == null || text.length() == 0;
    }

    /**
     * Object type 검사
     *
     * @param value
     * @return
     */
    public static boolean isEmpty(Object value) {
        // A String reaches this overload only when its static type is Object, and then
        // whitespace-only text counts as empty, e.g. "  " gives true. Maps, Lists and object
        // arrays are empty when they have no elements. Every other type returns false, including
        // primitive arrays such as int[0].
        if( value == null ) {
            return true;
        } else if( (value instanceof String) && (((String) value).trim().length() == 0) ) {
            return true;
        } else if( value instanceof Map ) {
            return ((Map) value).isEmpty();
        } else if( value instanceof List ) {
            return ((List) value).isEmpty();
        } else if( value instanceof Object[] ) {
            return (((Object[]) value).length == 0);
        } else {
            return false;
        }
    }

}
