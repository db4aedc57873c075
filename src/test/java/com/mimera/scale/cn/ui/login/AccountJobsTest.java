/*
 * Drives the app's account screens end to end under Robolectric, each test starting the app from
 * the launcher through SplashActivity and moving screen by screen with helpers that click, type
 * and tap as a user does. AppHost holds the running app, and one backend started per class answers
 * its network calls. BackendStore.failing makes one endpoint answer with an error until its try
 * block closes. Tests chain the helpers: signUp launches, ticks the required terms, creates an
 * e-mail account and ends on the owner profile screen, and forgetSavedLogin clears the saved
 * preferences so the next launch starts logged out. arrive waits for a screen and fails with
 * whatever is on top instead, and the dialog helpers always act on the latest dialog shown.
 */
package com.mimera.scale.cn.ui.login;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mimera.scale.cn.AppHost;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.SplashActivity;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIUnderLineEditText;
import com.mimera.scale.cn.control.TOIUnderLineTextView;
import com.mimera.scale.cn.ui.main.MainActivity;
import com.mimera.scale.cn.ui.pairing.PairingReadyActivity;
import com.mimera.scale.cn.ui.setting.AppInfoActivity;
import com.mimera.scale.cn.ui.setting.AppLeaveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import example.scaleservice.BackendStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, each from its start as a user goes through it, against the backend stand-in:
 * start, sign-up, owner profile, e-mail and Kakao login, password reset, logout and leave.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Every account made by signUp gets this password, so a test logs in with it to succeed or
     * with another value to be refused.
     */
    private static final String PASSWORD = "scale-pass";
    /** What a failing server answers: an error, with no result. */
    private static final String SERVER_ERROR = "{\"code\":\"9999\",\"message\":\"Server error\"}";
    /**
     * Static because JUnit makes a new instance for each test; newEmail adds the counter to
     * nanoTime so no two tests share an address on the one backend.
     */
    private static int users;

    /**
     * The application context, used for resources, the package manager and the saved preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A fresh host for each test instance, closed in closeAll.
     */
    private AppHost host = new AppHost();

    /**
     * The backend runs once for the whole class and keeps the accounts of earlier tests, which is
     * why each test signs up with a new e-mail.
     */
    @BeforeClass
    public static void startBackend() throws IOException {
        AppHost.startBackend();
    }

    /**
     * Storage permissions are granted before each test, so screens that check them find them
     * granted.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Closes the app, so that no screen of this test answers the next one's Kakao session. */
    @After
    public void closeAll() {
        host.close();
        // Only the Kakao tests set this property; clearing it keeps the next test from starting
        // with a Kakao token.
        System.clearProperty("kakao.access.token");
    }

    @Test
    public void startOffersTheUpdateWhenTheInstalledAppIsTooOld() {
        // Sets the installed version name to 0.9.0, so the splash screen shows the forced update
        // dialog whose confirm button opens the store page.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        SplashActivity splash = host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertDialog(R.string.force_update);
        confirmDialog();
        // The intent that the dialog's confirm button started from the splash screen.
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.mimera.scale.cn"), store.getData());
    }

    @Test
    public void startLogsInAgainAndGoesWhereTheAccountStands() {
        // registerOwner ends on PairingReadyActivity; the launch after it closes everything and
        // relies on the saved login to come back there by itself.
        registerOwner(signUp(newEmail())); // starts with nothing saved: EnterActivity
        launch(PairingReadyActivity.class);
        // A scale registers itself on the server after pairing, which is another job's; seeded here.
        AppHost.backend().registerDevice(TOIData.getInstance().ServerUserId, TOIData.getInstance().ServerUserToken, "12345678", "home", 4, 90);
        // With a device now on the account, the same start from the launcher goes on to the main
        // screen.
        launch(MainActivity.class);
        // The units the owner chose at sign-up are the account's.
        assertTrue(host.runUntil(() -> TOIData.getMainFragment().getView() != null));
        // "lb" is expected because fillOwner picks lb - ft in the unit picker during
        // registerOwner.
        assertEquals("lb", ((TextView) TOIData.getMainFragment().getView().findViewById(R.id.tv_now_unit)).getText().toString());
    }

    @Test
    public void signUpByEmailChecksTheFieldsAndRefusesATakenEmail() {
        String email = newEmail();
        signUp(email);
        forgetSavedLogin();
        click(launch(EnterActivity.class), R.id.createBtn);
        ProvisionActivity provision = arrive(ProvisionActivity.class);
        // No term is ticked yet, so Next leaves ProvisionActivity on top, which settle returns.
        provision.findViewById(R.id.bt_next).performClick();
        assertTrue(host.settle() instanceof ProvisionActivity);
        tickRequiredTerms(provision);
        provision.findViewById(R.id.bt_next).performClick();
        CreateAccountActivity create = arrive(CreateAccountActivity.class);
        // With this address the create button stays disabled, so the form is checked before
        // anything is sent.
        type(create, R.id.emailEditText, "mina@example");
        type(create, R.id.passwordEditTextView, PASSWORD);
        assertFalse(create.findViewById(R.id.createBtn).isEnabled());
        type(create, R.id.emailEditText, email);
        type(create, R.id.passwordEditTextView, "scalepass1");
        // The address is now the registered one, but this password also keeps the button disabled.
        assertFalse(create.findViewById(R.id.createBtn).isEnabled());
        type(create, R.id.passwordEditTextView, PASSWORD);
        click(create, R.id.createBtn);
        // The e-mail was registered by signUp at the start of this test, so the server refuses it
        // and the screen stays open behind the dialog.
        assertDialog(R.string.create_already_email);
        assertTrue(host.top() instanceof CreateAccountActivity);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerOwnerProfileCreatesItAndGoesOnToPairing() {
        OwnerProfileRegisterActivity owner = signUp(newEmail());
        ((TOIUnderLineEditText) owner.findViewById(R.id.nameTOIUnderLineEditText)).getEditText().setText("Mina");
        // Only the name is set, so Start leaves the profile screen on top.
        owner.findViewById(R.id.bt_start).performClick();
        assertTrue(host.settle() instanceof OwnerProfileRegisterActivity);
        registerOwner(owner);
        assertEquals("Mina", TOIData.getInstance().getProfileList().get(0).name);
        // "FEMALE" comes from picker value 1, which fillOwner sets.
        assertEquals("FEMALE", TOIData.getInstance().getProfileList().get(0).gender);
    }

    @Test
    public void logInByEmailRefusesAWrongPasswordAndStartsByItselfNextTime() {
        String email = newEmail();
        signUp(email);
        forgetSavedLogin();
        logIn(email, "wrong-pass");
        assertDialog(R.string.login_failed);
        assertTrue(host.top() instanceof LoginActivity);
        confirmDialog();
        // After the failure dialog is confirmed, the same login screen takes the right password.
        type(host.top(), R.id.passwordEditTextView, PASSWORD);
        click(host.top(), R.id.loginBtn);
        arrive(OwnerProfileRegisterActivity.class);
        // The login is now saved, so a new start from the launcher reaches the owner profile
        // screen without any typing.
        launch(OwnerProfileRegisterActivity.class);
    }

    @Test
    public void kakaoSignsUpOnceLogsInAndOut() {
        // The token is set through the system property that closeAll clears; the fresh e-mail in
        // it makes a Kakao user the shared backend has not seen.
        System.setProperty("kakao.access.token", "kakao-token-" + newEmail());
        // A Kakao login with no account goes to the terms and on to a Kakao sign-up.
        click(launch(EnterActivity.class), R.id.loginBtn);
        tap(arrive(LoginActivity.class), R.string.kakao_login_button);
        tickRequiredTerms(arrive(ProvisionActivity.class));
        click(host.top(), R.id.bt_next);
        tap(arrive(CreateAccountActivity.class), R.string.kakao_login_button);
        arrive(OwnerProfileRegisterActivity.class);
        // With the saved login gone, a second Kakao sign-up with the same token is refused as a
        // taken account.
        forgetSavedLogin();
        click(launch(EnterActivity.class), R.id.createBtn);
        tickRequiredTerms(arrive(ProvisionActivity.class));
        click(host.top(), R.id.bt_next);
        tap(arrive(CreateAccountActivity.class), R.string.kakao_login_button);
        assertDialog(R.string.create_already_email);
        confirmDialog();
        // From the refused sign-up, the login link leads to LoginActivity, where the same Kakao
        // token now logs in.
        click(host.top(), R.id.loginTextView);
        tap(arrive(LoginActivity.class), R.string.kakao_login_button);
        arrive(OwnerProfileRegisterActivity.class);
        launch(OwnerProfileRegisterActivity.class);
        // Logging out ends the kept Kakao token: the next start stays on Enter, and Kakao logs in anew.
        tap(host.start(AppInfoActivity.class, new Intent()), R.string.setting_logout);
        confirmDialog();
        arrive(EnterActivity.class);
        click(launch(EnterActivity.class), R.id.loginBtn);
        tap(arrive(LoginActivity.class), R.string.kakao_login_button);
        arrive(OwnerProfileRegisterActivity.class);
    }

    @Test
    public void forgotPasswordResetsItWithTheMailedCode() {
        String email = newEmail();
        VerifyCodeActivity verify = askForCode(email);
        String code = AppHost.backend().resetCode(email);
        // Types a six-digit code that differs from the mailed one: "000000" unless that is the
        // real code, in which case "000001".
        type(verify, R.id.edit_verify_email, code.equals("000000") ? "000001" : "000000");
        click(verify, R.id.btn_verify_send);
        // The error toast uses a custom view, so its text is read from tv_toast_message until it
        // reads "Invalid code".
        assertTrue(host.runUntil(() -> ShadowToast.getLatestToast() != null && "Invalid code".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message)).getText().toString())));
        type(verify, R.id.edit_verify_email, code);
        click(verify, R.id.btn_verify_send);
        ResetPasswordActivity reset = arrive(ResetPasswordActivity.class);
        type(reset, R.id.passwordEditTextView, "new-scale-pass");
        click(reset, R.id.resetBtn);
        LoginActivity login = arrive(LoginActivity.class);
        // After the reset the old password is refused, and only the new one logs in.
        type(login, R.id.passwordEditTextView, PASSWORD);
        click(login, R.id.loginBtn);
        assertDialog(R.string.login_failed);
        confirmDialog();
        type(login, R.id.passwordEditTextView, "new-scale-pass");
        click(login, R.id.loginBtn);
        arrive(OwnerProfileRegisterActivity.class);
    }

    /** A user with an account, logged out, asks on the login screen for a code to reset the password. */
    private VerifyCodeActivity askForCode(String email) {
        // Same steps as any logged-out user: account made, preferences cleared, then Login,
        // Forgot, e-mail, Send.
        signUp(email);
        forgetSavedLogin();
        click(launch(EnterActivity.class), R.id.loginBtn);
        click(arrive(LoginActivity.class), R.id.forgotTextView);
        ForgotPasswordActivity forgot = arrive(ForgotPasswordActivity.class);
        type(forgot, R.id.emailEditText, email);
        click(forgot, R.id.sendBtn);
        return arrive(VerifyCodeActivity.class);
    }

    @Test
    public void logOutGoesBackToEnterAndTheNextStartDoesNotLogIn() {
        signUp(newEmail());
        AppInfoActivity info = host.start(AppInfoActivity.class, new Intent());
        tap(info, R.string.setting_logout);
        // The left button cancels the logout, so the settings screen stays on top.
        ShadowDialog.getLatestDialog().findViewById(R.id.leftButtonDialog).performClick();
        assertTrue(host.settle() instanceof AppInfoActivity);
        tap(info, R.string.setting_logout);
        confirmDialog();
        arrive(EnterActivity.class);
        // Back on Enter with nothing saved closes the app: the host ends up with no screen on top.
        launch(EnterActivity.class).onBackPressed();
        assertTrue(host.runUntil(() -> host.top() == null));
    }

    @Test
    public void leaveDeletesTheAccountAndItsLoginIsRefused() {
        String email = newEmail();
        signUp(email);
        // Leaving is confirmed in the dialog; the account is gone, so the same e-mail and password
        // are refused.
        tap(host.start(AppLeaveActivity.class, new Intent()), R.string.setting_app_leave_title);
        confirmDialog();
        arrive(EnterActivity.class);
        logIn(email, PASSWORD);
        assertDialog(R.string.login_failed);
    }

    private static String newEmail() {
        // The third call gives, for example, "user3." followed by the current nanoTime and
        // "@example.com".
        return "user" + (++users) + "." + System.nanoTime() + "@example.com";
    }

    /** Closes the app's screens and starts it from the launcher, until the given screen is on top. */
    private <T extends Activity> T launch(Class<T> screen) {
        // Closing first means the launch intent meets no open screens, as a cold start from the
        // home screen.
        host.close();
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return arrive(screen);
    }

    private <T extends Activity> T arrive(Class<T> screen) {
        // runUntilTop gives null when the screen never comes to the top; the failure message then
        // names the screen that is on top.
        T activity = host.runUntilTop(screen);
        assertNotNull(screen.getSimpleName() + " expected, on top: " + host.top(), activity);
        return activity;
    }

    /** The same user on another phone: nothing saved. */
    private void forgetSavedLogin() {
        // Mode 0 is private mode; commit writes synchronously, so the next launch already finds
        // nothing saved.
        app.getSharedPreferences("TOI", 0).edit().clear().commit();
    }

    /** Signs up by e-mail from the launcher, as a new user, up to the owner profile screen. */
    private OwnerProfileRegisterActivity signUp(String email) {
        click(launch(EnterActivity.class), R.id.createBtn);
        tickRequiredTerms(arrive(ProvisionActivity.class));
        click(host.top(), R.id.bt_next);
        CreateAccountActivity create = arrive(CreateAccountActivity.class);
        type(create, R.id.emailEditText, email);
        type(create, R.id.passwordEditTextView, PASSWORD);
        click(create, R.id.createBtn);
        return arrive(OwnerProfileRegisterActivity.class);
    }

    private void tickRequiredTerms(ProvisionActivity provision) {
        ListView list = provision.findViewById(R.id.lv_list);
        // Waits until the adapter is set and every row has a view, because only laid-out rows can
        // be clicked.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount()));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts as required when its text contains the app's required marker; only
            // those rows are ticked.
            if (((TextView) row.findViewById(R.id.tv_text1)).getText().toString().contains(provision.getString(R.string.required))) {
                row.findViewById(R.id.cb_check).performClick();
            }
        }
    }

    /** Fills the owner profile and starts. */
    private void registerOwner(OwnerProfileRegisterActivity owner) {
        fillOwner(owner);
        owner.findViewById(R.id.bt_start).performClick();
        arrive(PairingReadyActivity.class);
    }

    /**
     * Fills the owner profile through its pickers (Female and lb - ft, each read whole; the defaults
     * elsewhere).
     */
    private void fillOwner(OwnerProfileRegisterActivity owner) {
        ((TOIUnderLineEditText) owner.findViewById(R.id.nameTOIUnderLineEditText)).getEditText().setText("Mina");
        // Opens each of the four field dialogs with a touch down on its clickable area; birth and
        // height keep their defaults.
        for (int field : new int[]{R.id.genderTOIUnderLineTextView, R.id.birthTOIUnderLineTextView,
                R.id.unitTOIUnderLineTextView, R.id.heightTOIUnderLineTextView}) {
            owner.findViewById(field).findViewById(R.id.clickLinearLayout)
                    .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            if (field == R.id.genderTOIUnderLineTextView) {
                turn(R.id.genderNumberPicker, 1); // Female
            }
            if (field == R.id.unitTOIUnderLineTextView) {
                // Turning to the first unit before the last makes turn check that both labels fit
                // their field.
                turn(R.id.unitNumberPicker, 0); // geun - cm
                turn(R.id.unitNumberPicker, 2); // lb - ft
            }
            // Every dialog is closed with its confirm button, including those left at their
            // defaults.
            confirmDialog();
        }
    }

    /**
     * Turns the open dialog's picker to a value, as the user does once it shows; under native
     * graphics, which measure text for real, the value must fit its field.
     */
    private void turn(int picker, int value) {
        NumberPicker turned = ShadowDialog.getLatestDialog().findViewById(picker);
        // Waits for layout, because a zero width would make the fit check below meaningless.
        assertTrue(host.runUntil(() -> turned.getWidth() > 0));
        turned.setValue(value);
        host.settle();
        // The picker's second child is cast as its text field, whose width and padding bound the
        // label.
        EditText shown = (EditText) turned.getChildAt(1);
        String text = turned.getDisplayedValues()[value];
        // The label must fit the inner width: a 200 px field with 10 px padding on each side
        // allows 180 px of text.
        assertTrue(text, shown.getPaint().measureText(text) <= shown.getWidth() - shown.getTotalPaddingLeft() - shown.getTotalPaddingRight());
    }

    private void logIn(String email, String password) {
        click(launch(EnterActivity.class), R.id.loginBtn);
        LoginActivity login = arrive(LoginActivity.class);
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditTextView, password);
        click(login, R.id.loginBtn);
    }

    private static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    private static void click(Activity activity, int button) {
        View view = activity.findViewById(button);
        // performClick calls the listener even on a disabled view, so the check keeps tests from
        // pressing what a user could not.
        assertTrue(view.isEnabled());
        view.performClick();
    }

    /** Taps the control that shows the given text, for controls without an id. */
    private static void tap(Activity activity, int text) {
        // Searches the whole window from the decor view, so the text may be anywhere on screen.
        assertTrue(tap(activity.getWindow().getDecorView(), activity.getString(text)));
    }

    private static boolean tap(View view, String text) {
        // A matching label climbs to itself or the first clickable parent and clicks that; a match
        // with no clickable parent ends in false.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v.performClick();
                }
            }
        }
        // Depth first in child order: the first match found wins, and the search stops there.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private void assertDialog(int message) {
        // Waits until the latest dialog is showing and its message equals the resource text.
        assertTrue(host.runUntil(() -> app.getString(message).equals(dialogText())));
    }

    /** The message of the dialog on screen, if it is the app's message dialog. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, it is hidden, or it has no contentTextViewDialog, as other
        // dialog kinds have none.
        TextView content = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.contentTextViewDialog);
        return content == null ? null : content.getText().toString();
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The right button is the confirming one in the app's message dialog; this needs a dialog
        // to exist.
        dialog.findViewById(R.id.rightButtonDialog).performClick();
    }

    @Test
    public void startLetsInAnAppVersionWithFewerParts() {
        // 2.0 is above the least version 1.0.0, though "20" is below "100".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
        // Reaching Enter shows that no forced update dialog stopped the start.
        launch(EnterActivity.class);
    }

    @Test
    public void verifyCodeCanBeSentAgainOnceItsTimeIsUp() {
        VerifyCodeActivity verify = askForCode(newEmail());
        // Runs the main looper three minutes ahead, so the code countdown reaches zero and the
        // resend button shows the retry text at 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        TextView resend = verify.findViewById(R.id.btn_verify_resend);
        assertEquals(verify.getString(R.string.verify_code_button_retry, "00:00"), resend.getText().toString());
        click(verify, R.id.btn_verify_resend);
        // Resending restarts the countdown, so the button's text no longer holds 00:00.
        assertTrue(host.runUntil(() -> !resend.getText().toString().contains("00:00")));
    }

    @Test
    public void registerOwnerProfileCanBeSentAgainAfterTheServerFails() throws Exception {
        OwnerProfileRegisterActivity owner = signUp(newEmail());
        fillOwner(owner);
        // The profile endpoint fails only inside this block; the click sends, and an error dialog
        // appears.
        try (AutoCloseable failing = BackendStore.failing(AppHost.backend(), "/api/v1/profile", 500, SERVER_ERROR)) {
            click(owner, R.id.bt_start);
            assertTrue(host.runUntil(() -> dialogText() != null));
        }
        confirmDialog();
        // After the dialog is confirmed, the endpoint answers normally again, and the same button
        // sends the profile on to pairing.
        click(owner, R.id.bt_start);
        arrive(PairingReadyActivity.class);
    }

    @Test
    public void startGoesOnWhenTheTimeZoneChangeFailsAndSendsItNextTime() throws Exception {
        String email = newEmail();
        registerOwner(signUp(email));
        launch(PairingReadyActivity.class);
        AppHost.backend().registerDevice(TOIData.getInstance().ServerUserId, TOIData.getInstance().ServerUserToken, "12345678", "home", 4, 90);
        TimeZone home = TimeZone.getDefault();
        try {
            // The default zone is changed for the JVM; finally restores it so later tests keep
            // theirs.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Chatham")); // the user has travelled
            try (AutoCloseable failing = BackendStore.failing(AppHost.backend(), "/api/v1/account/changeTimeZone", 500, SERVER_ERROR)) {
                // The time zone update fails, yet the start still reaches the main screen.
                launch(MainActivity.class);
            }
            // A second start sends the zone again, and this time the backend stores it for the
            // account.
            launch(MainActivity.class);
            assertEquals("Pacific/Chatham", BackendStore.timeZone(AppHost.backend(), email));
        } finally {
            TimeZone.setDefault(home);
        }
    }

    @Test
    public void aPhoneTurnedToChineseWithoutAScriptStillShowsTheBirthDate() {
        OwnerProfileRegisterActivity owner = signUp(newEmail());
        // Older systems give Chinese with a country and no script; the system tells the app.
        Configuration chinese = new Configuration(app.getResources().getConfiguration());
        // A locale with language and country but no script, passed to the application as a
        // configuration change.
        chinese.setLocale(new Locale("zh", "TW"));
        ((Application) app).onConfigurationChanged(chinese);
        // Opens the birth date picker and confirms its default date, which is then written in the
        // field.
        owner.findViewById(R.id.birthTOIUnderLineTextView).findViewById(R.id.clickLinearLayout)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        confirmDialog();
        String birth = ((TOIUnderLineTextView) owner.findViewById(R.id.birthTOIUnderLineTextView)).getTextView().getText().toString();
        // The date must read in the Chinese year, month and day form, for example "1990年 1月 1日".
        assertTrue(birth, birth.matches("\\d{4}年 \\d{1,2}月 \\d{1,2}日"));
    }

    /** A terms row that the list recycles for another term, as it does while scrolling, leaves the ticks as they were. */
    @Test
    public void termsKeepTheirTicksWhenTheListRecyclesARow() {
        click(launch(EnterActivity.class), R.id.createBtn);
        ProvisionActivity provision = arrive(ProvisionActivity.class);
        tickRequiredTerms(provision);
        ListView list = provision.findViewById(R.id.lv_list);
        // Asks for the last row's view, reusing the first row's view as a scrolling list does;
        // Next must still be enabled afterwards.
        list.getAdapter().getView(list.getCount() - 1, list.getChildAt(0), list);
        click(provision, R.id.bt_next);
        arrive(CreateAccountActivity.class);
    }

    /** Terms answered with a message in place of their list (here a 404) show the message. */
    @Test
    public void termsAnsweredWithAMessageShowIt() throws Exception {
        // The terms list answers 404 with plain text instead of a list; the app shows its network
        // error dialog.
        try (AutoCloseable answer = BackendStore.failing(AppHost.backend(), "/api/v1/provision/list", 404, "Not Found")) {
            click(launch(EnterActivity.class), R.id.createBtn);
            arrive(ProvisionActivity.class);
            assertDialog(R.string.network_err);
        }
    }

    /** An e-mail log-in answered without a result, as a server's error of another shape may be, fails. */
    @Test
    public void logInByEmailAnsweredWithoutAResultFails() throws Exception {
        // The e-mail login endpoint answers with an error and no result, which ends in the login
        // failed dialog.
        try (AutoCloseable answer = BackendStore.failing(AppHost.backend(), "/api/v3/account/login/email", 500, SERVER_ERROR)) {
            logIn(newEmail(), PASSWORD);
            assertDialog(R.string.login_failed);
        }
    }

    /** A Kakao log-in answered without a result fails with the network message. */
    @Test
    public void kakaoLogInAnsweredWithoutAResultFails() throws Exception {
        System.setProperty("kakao.access.token", "kakao-token-" + newEmail());
        // Same for the Kakao login endpoint, which shows the network error message instead.
        try (AutoCloseable answer = BackendStore.failing(AppHost.backend(), "/api/v3/account/login/kakao", 500, SERVER_ERROR)) {
            click(launch(EnterActivity.class), R.id.loginBtn);
            tap(arrive(LoginActivity.class), R.string.kakao_login_button);
            assertDialog(R.string.network_err);
        }
    }
}
