/*
 * Runs the main screen's jobs under Robolectric on an account built directly through the app's
 * network classes rather than its screens. logIn creates the account and two profiles, sends six
 * weights, backdates them in the backend store, sets the unit, saves the login in preferences, and
 * starts the app from the launcher until the week data is loaded. Tests then read views through
 * TOIData's fragment accessors, page 0 the main fragment and page 1 the sub fragment, and check
 * what the backend holds through BackendStore. call turns the app's callback requests into
 * blocking ones by running the app until they answer; shown turns kg into the text the app shows,
 * so the expected values follow the chosen unit.
 */
package com.mimera.scale.cn.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.ListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.mimera.scale.cn.AppHost;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.SplashActivity;
import com.mimera.scale.cn.common.TOIApi;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIPopUpDialog;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsAccount;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsLogin;
import com.mimera.scale.cn.network.TOIHttpsProfile;
import com.mimera.scale.cn.network.TOIHttpsWeight;
import com.mimera.scale.cn.util.TOIPreferencesUtil;
import com.mimera.scale.cn.util.UnitUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.concurrent.atomic.AtomicReference;

import example.scaleservice.BackendStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs, on an account made through the app's network classes: an owner with six
 * weights over two weeks and a second profile. The unit is kg, or the one -Dmain.unit names (KG, LB).
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /** Weights of the owner, oldest first, and the days ago each was measured. */
    static final float[] WEIGHTS = {72.4f, 71.8f, 71.5f, 71.0f, 70.6f, 70.2f};
    /**
     * Paired by index with WEIGHTS: 72.4 was measured 13 days ago and 70.2 today, so the last
     * change is 70.6 to 70.2, down 0.4.
     */
    static final int[] DAYS_AGO = {13, 10, 7, 4, 1, 0};

    /**
     * "KG" or "LB" as the account's weight unit, read from the main.unit system property.
     */
    static final String UNIT = System.getProperty("main.unit", "KG");

    /**
     * Made fresh in setUp and closed in tearDown, so each test starts with no screens open.
     */
    AppHost host;
    /**
     * The main activity, set by logIn and used by shown and page1.
     */
    Activity app;
    /**
     * The current account's e-mail, by which BackendStore finds its weights and goal.
     */
    String email;

    @BeforeClass
    public static void backend() throws IOException {
        AppHost.startBackend();
    }

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Makes the account and logs it in as the app does at start, from the saved e-mail and password. */
    MainActivity logIn(String unit, boolean guideSeen) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Clears TOIData and sets English, so no earlier test's data carries over and English
        // texts such as "Down since last time." match.
        TOIData.getInstance().clear();
        TOIData.getInstance().setmLocale("en");
        email = "main" + System.nanoTime() + "@example.com";
        // The password is sent already hashed, and the same hash is saved as "PW" below for the
        // splash screen's login.
        String password = TOIApi.getSHA512Hashing("Weigh-in1");
        call(done -> new TOIHttpsLogin(context).requestCreateAccount(email, password, done));
        // The owner is added first and is profile 0 in BackendStore queries; the second profile,
        // 1, receives the weights sent to it.
        String owner = addProfile("Mina", "FEMALE");
        addProfile("Jun", "MALE");
        for (float weight : WEIGHTS) {
            // Each weight goes as a JSON body, for example {"weight":72.4}.
            call(done -> new TOIHttpsWeight(context).requestAddWeight(owner, "{\"weight\":" + weight + "}", done));
        }
        // The server stamps each weight with the time it came, so the past days are set in its store.
        BackendStore.backdate(AppHost.backend(), email, 0, DAYS_AGO);
        // Sets the account's weight unit, which the main screen then shows.
        call(done -> new TOIHttpsAccount(context).requestUserInfo("{\"weightUnit\":\"" + unit + "\"}", done));

        TOIPreferencesUtil preferences = new TOIPreferencesUtil(context);
        preferences.putString("EMAIL", email);
        preferences.putString("PW", password);
        // "VieWGuide" tells the app whether the page 1 guide was seen; false lets the guide test
        // show it.
        preferences.putBoolean("VieWGuide", guideSeen);
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity main = host.runUntilTop(MainActivity.class);
        assertNotNull(main);
        // Until the oldest week is in, as the user waits for the main page to load.
        assertTrue(host.runUntil(() -> TOIData.getSubFragment().getView() != null && TOIData.getInstance().getWeekWeightData().size() > 0
                && TOIData.getInstance().getWeekWeightData().get(TOIData.getInstance().getWeekWeightData().size() - 1).last));
        // Kept so helpers can use the activity as their context.
        app = main;
        return main;
    }

    String addProfile(String name, String gender) {
        UserProfiles profile = new UserProfiles();
        profile.name = name;
        profile.gender = gender;
        // Fixed birth date, height and units; only name and gender differ between the two
        // profiles.
        profile.birthDay = "19900101";
        profile.height = 165f;
        profile.weightUnit = "KG";
        profile.heightUnit = "CM";
        TOIHttpResult result = call(done -> new TOIHttpsProfile(RuntimeEnvironment.getApplication())
                .requestProfileAdd(profile.getJSONString(true, false), done));
        // The answer's data is parsed as a profile only to get the id the server gave it.
        return new Gson().fromJson(result.getData().toString(), UserProfiles.class).id;
    }

    /**
     * Lets each call site pass a lambda that sends one request with the given callback.
     */
    interface Request {
        void send(TOIHttpsInterface done);
    }

    /** Sends a request through the app's network class and runs the app until it answers. */
    TOIHttpResult call(Request request) {
        // The callback may run later on the looper, so its result is held until runUntil sees it;
        // a failed answer fails the test with its data as message.
        AtomicReference<TOIHttpResult> answer = new AtomicReference<>();
        request.send((success, result) -> answer.set(result));
        assertTrue(host.runUntil(() -> answer.get() != null));
        assertTrue(String.valueOf(answer.get().getData()), answer.get().isSuccess());
        return answer.get();
    }

    /** A weight in kg as the app shows it in the user's unit. */
    String shown(float kg) {
        // Converted with the activity's context, so the text follows the unit the account was
        // given.
        return UnitUtil.convertWeight(app, kg);
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void seeTodaysWeight() {
        MainActivity main = logIn(UNIT, true);
        View page0 = TOIData.getMainFragment().getView();
        // Today's weight, 70.2 kg in the chosen unit.
        assertEquals(shown(70.2f), text(page0, R.id.tv_now_weight));
        assertEquals(TOIData.getInstance().WeightUnit, text(page0, R.id.tv_now_unit));
        assertEquals("-", text(page0, R.id.tv_plus));
        // The sign is shown apart in tv_plus; the change is 70.6 minus 70.2, that is 0.4, followed
        // by the unit.
        assertEquals(shown(0.4f) + " " + TOIData.getInstance().WeightUnit, text(page0, R.id.tv_change_weight));
        assertEquals("Down since last time.", text(page0, R.id.tv_result));
        assertPlays(page0.findViewById(R.id.lottieAnimationView));
        // A loss colours the main page and the status bar blue.
        int blue = ContextCompat.getColor(main, R.color.c_5586d3);
        assertEquals(blue, TOIData.getMainFragment().getBackgroundColor());
        assertEquals(blue, main.getWindow().getStatusBarColor());

        View page1 = page1();
        // Page 1 sets its own darker status bar colour.
        assertEquals(ContextCompat.getColor(main, R.color.c_1c1c1e), main.getWindow().getStatusBarColor());
        assertEquals(shown(70.2f), text(page1, R.id.tv_now_weight));
        // No goal has been set, so the target shows a dash.
        assertEquals("-", text(page1, R.id.tv_target_weight));
        assertEquals(WEIGHTS.length, history().getCount());
        // Rows are newest first, so row 0 holds today's weight.
        assertEquals(shown(70.2f), text(history().getChildAt(0), R.id.tv_weight));
        ViewPager chart = page1.findViewById(R.id.vp_chart);
        // Weeks run Monday to Sunday: the weights span three of them, or two when today is a Sunday.
        LocalDate first = LocalDate.now().minusDays(DAYS_AGO[0]).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        int weeks = (int) ChronoUnit.WEEKS.between(first, LocalDate.now()) + 1;
        assertEquals(weeks, chart.getAdapter().getCount());
        // The chart opens on its last page, the current week.
        assertEquals(weeks - 1, chart.getCurrentItem());
        // A tap on the week's chart shows the day under it and its weight.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        String day = text(page1, R.id.tv_select_day);
        int measured = -1;
        for (int i = 0; i < DAYS_AGO.length; i++) {
            if (LocalDate.now().minusDays(DAYS_AGO[i]).format(DateTimeFormatter.ofPattern("MM/dd")).equals(day)) {
                measured = i;
            }
        }
        assertTrue(day, measured >= 0);
        // The weight shown for the picked day must be the one measured that day.
        assertEquals(shown(WEIGHTS[measured]), text(page1, R.id.tv_select_weight));
    }

    @Test
    public void enterWeightByHand() {
        logIn(UNIT, true);
        // The current weight panel opens the input screen filled with today's weight.
        WeightInputActivity input = open(R.id.rl_setweight);
        EditText field = input.findViewById(R.id.et_weight);
        assertEquals(shown(70.2f), field.getText().toString());
        assertEquals(TOIData.getInstance().WeightUnit, text(input.getWindow().getDecorView(), R.id.tv_unit));
        // An empty field and "0" are both refused with the same toast.
        for (String refused : new String[]{"", "0"}) {
            field.setText(refused);
            ok(input);
            assertEquals(input.getString(R.string.input_weight), ShadowToast.getTextOfLatestToast());
        }
        boolean lb = "LB".equals(UNIT);
        // A value over the limit, 441 lb or 201 kg, brings up the overweight dialog while it is
        // typed.
        field.setText(lb ? "441" : "201");
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.contentTextViewDialog);
        assertEquals(input.getString(lb ? R.string.input_overweight2 : R.string.input_overweight1), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButtonDialog).performClick();
        // Confirming cuts the field to its first two digits, and nothing has been stored.
        assertEquals(lb ? "44" : "20", field.getText().toString());
        assertEquals(WEIGHTS.length, BackendStore.weights(AppHost.backend(), email, 0).length);

        // 68.4 kg typed in the user's unit; the backend stores kg, compared within 0.05.
        field.setText(shown(68.4f));
        ok(input);
        assertNotNull(host.runUntilTop(MainActivity.class));
        assertToast(R.string.input_weight_done);
        float[] stored = BackendStore.weights(AppHost.backend(), email, 0);
        assertEquals(68.4f, stored[stored.length - 1], 0.05f);
        // The main page updates to the new weight.
        assertTrue(host.runUntil(() -> shown(68.4f).equals(text(TOIData.getMainFragment().getView(), R.id.tv_now_weight))));
    }

    @Test
    public void setTargetWeight() {
        logIn(UNIT, true);
        WeightInputActivity input = open(R.id.rl_set_target);
        EditText field = input.findViewById(R.id.et_weight);
        // With no goal yet, the target field starts empty.
        assertEquals("", field.getText().toString());
        field.setText(shown(65f));
        ok(input);
        assertNotNull(host.runUntilTop(MainActivity.class));
        assertToast(R.string.input_targetweight_done);
        // The goal reaches the backend as 65 kg whatever unit it was typed in.
        assertEquals(65f, BackendStore.goal(AppHost.backend(), email, 0), 0.05f);
        assertEquals(shown(65f), text(TOIData.getSubFragment().getView(), R.id.tv_target_weight));
    }

    /** The input screen shows the stored weight and goal in the user's unit, so OK keeps them. */
    @Test
    public void weightInputKeepsValuesInPounds() {
        logIn("LB", true);
        WeightInputActivity input = open(R.id.rl_setweight);
        // 70.2 kg shown in pounds: 70.2 × 2.20462 ≈ 154.76, shown as "154.8".
        assertEquals("154.8", ((EditText) input.findViewById(R.id.et_weight)).getText().toString());
        ok(input);
        assertNotNull(host.runUntilTop(MainActivity.class));
        float[] stored = BackendStore.weights(AppHost.backend(), email, 0);
        // OK on the unchanged field adds one entry, and it converts back to 70.2 kg within 0.05.
        assertEquals(WEIGHTS.length + 1, stored.length);
        assertEquals(70.2f, stored[stored.length - 1], 0.05f);

        input = open(R.id.rl_set_target);
        ((EditText) input.findViewById(R.id.et_weight)).setText("143.3");
        ok(input);
        assertNotNull(host.runUntilTop(MainActivity.class));
        input = open(R.id.rl_set_target);
        // A goal of 143.3 lb comes back as the same text, and OK again keeps it at 65 kg, as 143.3
        // / 2.20462 ≈ 65.0.
        assertEquals("143.3", ((EditText) input.findViewById(R.id.et_weight)).getText().toString());
        ok(input);
        assertNotNull(host.runUntilTop(MainActivity.class));
        assertEquals(65f, BackendStore.goal(AppHost.backend(), email, 0), 0.05f);
    }

    @Test
    public void historyOnPageOne() {
        MainActivity main = logIn(UNIT, true);
        page1();
        // Each row shows its change from the weight before it; the oldest has none before it.
        assertEquals("+" + shown(0f), change(WEIGHTS.length - 1));
        View bar = main.findViewById(R.id.rl_bottom_sendbox);
        // The long press opens the selection bar; the two taps that follow leave exactly one row
        // selected, so one weight is deleted.
        longPress(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(1);
        tap(0);
        main.findViewById(R.id.tv_delete).performClick();
        assertTrue(host.runUntil(() -> history().getCount() == WEIGHTS.length - 1));
        assertEquals(main.getString(R.string.successfully_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(WEIGHTS.length - 1, BackendStore.weights(AppHost.backend(), email, 0).length);
        assertEquals(View.GONE, bar.getVisibility());
        // Row 0 is 70.2 and now compares with 71.0, a change of 0.8, so the weight removed was
        // 70.6.
        assertEquals("-" + shown(0.8f), change(0));

        longPress(0);
        // Send opens the profile sheet; OK moves the selected newest weight to profile 1, whose
        // stored weights are then exactly 70.2.
        main.findViewById(R.id.tv_send).performClick();
        TOIPopUpDialog sheet = (TOIPopUpDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.tv_ok).performClick();
        assertTrue(host.runUntil(() -> history().getCount() == WEIGHTS.length - 2));
        assertEquals(main.getString(R.string.main_weight_send_successfully), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new float[]{70.2f}, BackendStore.weights(AppHost.backend(), email, 1), 0f);

        longPress(0);
        // Cancel and Back both close the bar and clear the selection; Back does not finish the
        // activity while the bar is open.
        main.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(TOIData.getSubFragment().getCheckedItem());
        longPress(0);
        main.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(TOIData.getSubFragment().getCheckedItem());
        assertFalse(main.isFinishing());

        // With nothing selected Send stays dim and opens no sheet.
        longPress(0);
        // The tap undoes the long press's selection, so Send is drawn in its dim colour.
        tap(0);
        assertEquals(main.getColor(R.color.font_2350a9), ((TextView) main.findViewById(R.id.tv_send)).getCurrentTextColor());
        // A second passes, as between two taps, and Send opens no new sheet: the old one is still
        // the latest dialog and stays hidden.
        idle();
        main.findViewById(R.id.tv_send).performClick();
        assertFalse(sheet.isShowing());
        assertSame(sheet, ShadowDialog.getLatestDialog());
        assertEquals(WEIGHTS.length - 2, BackendStore.weights(AppHost.backend(), email, 0).length);
    }

    @Test
    public void historyByMonth() {
        logIn(UNIT, true);
        page1();
        TOIData.getSubFragment().getView().findViewById(R.id.tv_more).performClick();
        DetailHistoryActivity detail = host.runUntilTop(DetailHistoryActivity.class);
        ListView list = detail.findViewById(R.id.lv_history);
        // The monthly history opens on the current month, listing as many rows as weights fall in
        // it.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == inMonth(YearMonth.now())));

        // The month of the two weeks that holds more of the weights.
        YearMonth month = YearMonth.now();
        // Picks last month when it holds more of the weights, so the list checked is the fuller
        // one.
        if (inMonth(month.minusMonths(1)) > inMonth(month)) {
            month = month.minusMonths(1);
        }
        detail.findViewById(R.id.tv_selectdate).performClick();
        host.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(month.getYear());
        ((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(month.getMonthValue());
        // The picked month comes as a new list, even when it is the month already shown.
        ListAdapter shown = list.getAdapter();
        // Confirming shows the month as "MMMM yyyy" in English and loads a new adapter for it.
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals(month.format(DateTimeFormatter.ofPattern("MMMM yyyy")), text(detail.getWindow().getDecorView(), R.id.tv_selectdate));
        int count = inMonth(month);
        // A new adapter, of the right size and with rows laid out, before the first row is long
        // pressed.
        assertTrue(host.runUntil(() -> list.getAdapter() != shown && list.getAdapter().getCount() == count && list.getChildCount() > 0));

        // Delete and send work here as on page 1: one weight is removed from the owner, one is
        // moved to profile 1.
        longPress(list, 0);
        detail.findViewById(R.id.tv_delete).performClick();
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == count - 1));
        assertEquals(WEIGHTS.length - 1, BackendStore.weights(AppHost.backend(), email, 0).length);
        host.settle();
        longPress(list, 0);
        detail.findViewById(R.id.tv_send).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_ok).performClick();
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == count - 2 && !sheet.isShowing()));
        assertEquals(1, BackendStore.weights(AppHost.backend(), email, 1).length);

        detail.onBackPressed();
        assertNotNull(host.runUntilTop(MainActivity.class));
        // Back on the main screen, page 1's history shows both changes.
        assertTrue(host.runUntil(() -> history().getCount() == WEIGHTS.length - 2));
    }

    @Test
    public void share() {
        MainActivity main = logIn(UNIT, true);
        TOIData.getMainFragment().getView().findViewById(R.id.tv_share).performClick();
        ShareActivity share = host.runUntilTop(ShareActivity.class);
        View screen = share.getWindow().getDecorView();
        int blue = ContextCompat.getColor(main, R.color.c_5586d3);
        // The share screen repeats the main page's loss result: blue, a minus sign and 0.4 in the
        // user's unit.
        assertEquals(blue, ((ColorDrawable) screen.findViewById(R.id.shareRelativeLayout).getBackground()).getColor());
        assertEquals("-", text(screen, R.id.sharePlusTextView));
        assertEquals(shown(0.4f), text(screen, R.id.shareWeightTextView));
        assertEquals("Down since last time.", text(screen, R.id.tv_result));
        assertPlays(screen.findViewById(R.id.lottieAnimationView));

        // The screen capture prompt is the phone's: it is asked for, and refusing it gives the buttons back.
        ((ViewGroup) share.findViewById(R.id.bottomRelativeLayout)).getChildAt(0).performClick();
        // The capture prompt is started for result with request code 1001; the close button hides
        // until it answers.
        ShadowActivity.IntentForResult capture = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(1001, capture.requestCode);
        assertEquals(View.GONE, screen.findViewById(R.id.bt_close).getVisibility());
        // A cancelled result brings back the close button and the bottom bar.
        shadowOf(share).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_close).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomRelativeLayout).getVisibility());
    }

    @Test
    public void guide() {
        MainActivity main = logIn(UNIT, false);
        // With the guide not seen, turning to page 1 opens it; closing it saves VieWGuide as true.
        main.mViewPager.setCurrentItem(1);
        GuideActivity guide = host.runUntilTop(GuideActivity.class);
        assertNotNull(guide);
        guide.findViewById(R.id.bt_close).performClick();
        assertSame(main, host.runUntilTop(MainActivity.class));
        assertTrue(new TOIPreferencesUtil(main).getBoolean("VieWGuide", false));
        // Turning away and back to page 1 no longer opens the guide: the main screen stays on top.
        main.mViewPager.setCurrentItem(0);
        host.settle();
        main.mViewPager.setCurrentItem(1);
        assertSame(main, host.settle());
    }

    void assertToast(int message) {
        // Waits until the latest toast's text equals the message.
        assertTrue(host.runUntil(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The feedback animation is loaded, and a tap plays it. */
    void assertPlays(LottieAnimationView animation) {
        // Waits for the composition to load, then checks that a tap starts the animation.
        assertTrue(host.runUntil(() -> animation.getComposition() != null));
        animation.performClick();
        assertTrue(animation.isAnimating());
    }

    View page1() {
        ((MainActivity) app).mViewPager.setCurrentItem(1);
        // Lets the page change and its fragment settle before its view is read.
        host.settle();
        return TOIData.getSubFragment().getView();
    }

    ListView history() {
        return TOIData.getSubFragment().getView().findViewById(R.id.lv_history);
    }

    String change(int row) {
        // Builds the row's view with no view to reuse, so a row can be read whether or not it is
        // laid out.
        return text(history().getAdapter().getView(row, null, history()), R.id.tv_change);
    }

    void longPress(int row) {
        longPress(history(), row);
    }

    void longPress(ListView list, int row) {
        // Waits for the row to be laid out; ll_click is the part of the row that takes presses.
        assertTrue(host.runUntil(() -> list.getChildCount() > row));
        list.getChildAt(row).findViewById(R.id.ll_click).performLongClick();
        host.settle();
    }

    void tap(int row) {
        assertTrue(host.runUntil(() -> history().getChildCount() > row));
        history().getChildAt(row).findViewById(R.id.ll_click).performClick();
        host.settle();
    }

    /** How many of the owner's weights were measured in the month. */
    int inMonth(YearMonth month) {
        // Counts the DAYS_AGO entries whose date falls in the month.
        int count = 0;
        for (int daysAgo : DAYS_AGO) {
            count += YearMonth.from(LocalDate.now().minusDays(daysAgo)).equals(month) ? 1 : 0;
        }
        return count;
    }

    /** Taps the current or target weight panel on page 1 and returns the input screen. */
    WeightInputActivity open(int panel) {
        page1();
        TOIData.getSubFragment().getView().findViewById(panel).performClick();
        WeightInputActivity input = host.runUntilTop(WeightInputActivity.class);
        assertNotNull(input);
        return input;
    }

    void ok(WeightInputActivity input) {
        // A second passes before OK, as between a user's taps; tv_process is the OK button.
        idle();
        input.findViewById(R.id.tv_process).performClick();
    }

    /** Lets a second pass, as between two taps of a user. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A point alone in the emptied weight field stays as typed, and OK refuses it like an empty field. */
    @Test
    public void weightFieldWithPointAlone() {
        logIn(UNIT, true);
        WeightInputActivity input = open(R.id.rl_setweight);
        EditText field = input.findViewById(R.id.et_weight);
        // Emptying the field first, then typing a point, leaves "." as typed.
        field.setText("");
        field.setText(".");
        assertEquals(".", field.getText().toString());
        ok(input);
        assertEquals(input.getString(R.string.input_weight), ShadowToast.getTextOfLatestToast());
    }

    /** With no profile loaded, as the input screen allows, saving a goal closes the screen. */
    @Test
    public void goalWithNoProfileLoaded() {
        logIn(UNIT, true);
        WeightInputActivity input = open(R.id.rl_set_target);
        // The profile list is emptied after the screen opened; OK still closes the screen, and the
        // goal stays 0 in the backend.
        TOIData.getInstance().setProfileList(new java.util.ArrayList<>());
        ((EditText) input.findViewById(R.id.et_weight)).setText(shown(65f));
        ok(input);
        assertTrue(input.isFinishing());
        assertEquals(0f, BackendStore.goal(AppHost.backend(), email, 0), 0f);
    }

    /** With the owner alone, the send sheet selects no one: OK asks for a profile and sends nothing. */
    @Test
    public void sendWithTheOwnerAloneAsksForAProfile() {
        logIn(UNIT, true);
        // Deletes profile 1 and starts the app again, so it reloads with the owner alone.
        call(done -> new TOIHttpsProfile(app).requestProfileDelete(TOIData.getInstance().getProfileList().get(1).id, done));
        host.close();
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity main = host.runUntilTop(MainActivity.class);
        assertNotNull(main);
        // Waits until only one profile is loaded before opening the send sheet.
        assertTrue(host.runUntil(() -> TOIData.getInstance().getProfileList().size() == 1));
        page1();
        longPress(0);
        main.findViewById(R.id.tv_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.contentTextViewDialog);
        // OK on the sheet with no profile selected shows this message and moves nothing.
        assertEquals("프로필이 선택되지 않았습니다.", message.getText().toString());
        assertEquals(WEIGHTS.length, BackendStore.weights(AppHost.backend(), email, 0).length);
    }

    /** Turned while the month picker is open, the history screen comes back without it, and it opens again. */
    @Test
    public void monthPickerAfterTurningThePhone() {
        logIn(UNIT, true);
        // Built outside the host; setup runs the activity up to resumed, and the month picker is
        // opened before it is turned.
        ActivityController<DetailHistoryActivity> shown = Robolectric.buildActivity(DetailHistoryActivity.class).setup();
        shown.get().findViewById(R.id.tv_selectdate).performClick();
        host.settle();
        Bundle state = new Bundle();
        // Saves state and destroys the activity, as turning the phone does, then builds a new one
        // from that state.
        shown.saveInstanceState(state).pause().stop().destroy();
        ActivityController<DetailHistoryActivity> turned = Robolectric.buildActivity(DetailHistoryActivity.class).setup(state);
        host.settle();
        // The picker must open again on the new activity; confirming it unchanged shows the
        // current month.
        turned.get().findViewById(R.id.tv_selectdate).performClick();
        host.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals(YearMonth.now().format(DateTimeFormatter.ofPattern("MMMM yyyy")), text(turned.get().getWindow().getDecorView(), R.id.tv_selectdate));
        // These activities are not the host's, so the test ends them itself.
        turned.pause().stop().destroy();
    }
}
