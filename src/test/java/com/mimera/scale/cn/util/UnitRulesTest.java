package com.mimera.scale.cn.util;

import android.content.Context;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * The rules that the profile, main and history screens show their values by: the units that the
 * job tests don't run (geun, and heights typed in feet), the birth date in each app language, and
 * the measure times that the server sends in UTC.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void clearSettings() {
        // The settings live in one process-wide instance, so a unit or language that an earlier
        // test set would otherwise carry into this one.
        TOIData.getInstance().clear();
    }

    /** Values are stored in kg and cm: geun is shown as kg × 5/3, and what is typed goes back. */
    @Test
    public void geunAndFeetAreReadBackToKgAndCm() {
        TOIData.getInstance().WeightUnit = app.getString(R.string.setting_weight_unit_value3);
        // 60 kg × 5/3 = 100 geun, and typing 100 geun gives back 100 × 3/5 = 60 kg.
        assertEquals("100.0", UnitUtil.convertWeight(app, 60f));
        assertEquals("60.0", UnitUtil.convertWeightReverse(app, "100.0"));
        TOIData.getInstance().HeightUnit = app.getString(R.string.setting_height_unit_value2);
        // "5.9" is read as 5.9 feet, not 5 ft 9 in: 5.9 × 30.48 = 179.832, shown to one place as
        // 179.8 cm.
        assertEquals("179.8", UnitUtil.convertHeightReverse(app, "5.9"));
    }

    /** The profile screens show the stored yyyyMMdd birthday as text and send that text back. */
    @Test
    public void birthDateIsShownInTheAppLanguageAndReadBack() {
        // "Hans" gives the same text as "ja". Each text must also parse back to the stored date.
        String[][] shown = {{"en", "March 15, 1990"}, {"ko", "1990년 3월 15일"}, {"ja", "1990年 3月 15日"},
                {"Hans", "1990年 3月 15日"}};
        for (String[] language : shown) {
            TOIData.getInstance().setmLocale(language[0]);
            assertEquals(language[0], language[1], UnitUtil.getBirthToString(1990, 3, 15));
            assertEquals(language[0], "19900315",
                    new SimpleDateFormat("yyyyMMdd").format(UnitUtil.getStringtoBirth(language[1]).getTime()));
        }
    }

    /** The history reads the server's UTC text as local time; the main page tells its age. */
    @Test
    public void measureTimesAreReadAsUtcAndToldByTheirAge() throws ParseException {
        long now = System.currentTimeMillis();
        long minute = 60_000L, hour = 60 * minute, day = 24 * hour;
        // This only matches to the second, as the server text has no milliseconds.
        assertEquals(now / 1000, DateUtil.convertDate(fromServer(now)).getTime() / 1000);
        // A time a minute ahead, as from a fast clock, still shows "0s ago" and never a negative
        // age. Each text ends with a space.
        assertEquals("0s ago ", DateUtil.convertDate_ago(fromServer(now + minute)));
        assertEquals("45m ago ", DateUtil.convertDate_ago(fromServer(now - 45 * minute)));
        // Ages are cut to whole units: 2 h 5 min shows "2h", and 3 d 1 h below shows "3d".
        assertEquals("2h ago ", DateUtil.convertDate_ago(fromServer(now - 2 * hour - 5 * minute)));
        assertEquals("3d ago ", DateUtil.convertDate_ago(fromServer(now - 3 * day - hour)));
        // Ten days back is past the day unit, so the month and day are shown instead. Noon keeps
        // the time far from midnight, so an hour's shift can't change the day.
        Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        noon.setTimeInMillis(now - 10 * day);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        SimpleDateFormat monthDay = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
        monthDay.setTimeZone(noon.getTimeZone());
        assertEquals(monthDay.format(noon.getTime()), DateUtil.convertDate_ago(fromServer(noon.getTimeInMillis())));
    }

    /** The time as the server writes it (UTC) and the list parses it (the phone's zone). */
    private static Date fromServer(long millis) throws ParseException {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // This is formatted in UTC but parsed in the default zone, so the Date is off by the
        // phone's offset. convertDate has to undo that, as the first assertion checks.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(utc.format(new Date(millis)));
    }
}
