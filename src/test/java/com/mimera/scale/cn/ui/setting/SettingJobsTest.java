package com.mimera.scale.cn.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimera.scale.cn.AppHost;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.SplashActivity;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIDarkUnderLineEditText;
import com.mimera.scale.cn.control.TOIDarkUnderLineTextView;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsLogin;
import com.mimera.scale.cn.network.TOIHttpsProfile;
import com.mimera.scale.cn.network.TOIHttpsWeight;
import com.mimera.scale.cn.ui.main.MainActivity;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings jobs, from the main screen's settings button, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    private static int accounts;
    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    /** Runs one of the app's requests to its answer. */
    private TOIHttpResult call(Consumer<TOIHttpsInterface> request) {
        TOIHttpResult[] answer = new TOIHttpResult[1];
        request.accept((success, result) -> answer[0] = result);
        assertTrue(host.runUntil(() -> answer[0] != null));
        return answer[0];
    }

    /**
     * Makes an account with the app's own sign-up, profile and weight requests, as its sign-up
     * screens and the scale would (issue 8 tests those screens): the owner first, then the others,
     * each name followed by its weights in kg. Logs in as the app does on a start with a saved
     * e-mail and password, and opens the settings from the main screen.
     */
    private SettingActivity settings(Object... profiles) {
        String email = "settings" + (++accounts) + "-" + System.nanoTime() + "@example.com";
        call(back -> new TOIHttpsLogin(app).requestCreateAccount(email, "secret12", back));
        String id = null;
        for (Object item : profiles) {
            if (item instanceof String) {
                UserProfiles profile = new UserProfiles();
                profile.name = (String) item;
                profile.gender = "MALE";
                profile.birthDay = "19900315";
                profile.height = 175;
                String body = profile.getJSONString(false, false);
                TOIHttpResult added = call(back -> new TOIHttpsProfile(app).requestProfileAdd(body, back));
                id = new Gson().fromJson(added.getData().toString(), UserProfiles.class).id;
            } else {
                String profileId = id;
                call(back -> new TOIHttpsWeight(app).requestAddWeight(profileId, "{\"weight\":" + item + "}", back));
            }
        }
        TOIPreferencesUtil preferences = new TOIPreferencesUtil(app);
        preferences.putString("EMAIL", email);
        preferences.putString("PW", "secret12");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity main = host.runUntilTop(MainActivity.class);
        assertNotNull(main);
        host.settle();
        mainView(R.id.tv_setting).performClick();
        SettingActivity settings = host.runUntilTop(SettingActivity.class);
        host.runUntil(() -> settings.findViewById(R.id.pb_progress).getVisibility() == View.GONE);
        return settings;
    }

    private View mainView(int id) {
        return TOIData.getInstance().getMainFragment().getView().findViewById(id);
    }

    private String mainText(int id) {
        return ((TextView) mainView(id)).getText().toString();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a field's picker dialog as a touch would, sets its pickers and presses its OK. */
    private void pick(Activity activity, int field, int... values) {
        View row = activity.findViewById(field).findViewById(R.id.clickLinearLayout);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] pickers = {R.id.genderNumberPicker, R.id.hightNumberPicker, R.id.hightSubNumberPicker};
        int set = 0;
        for (int picker : pickers) {
            if (set < values.length && dialog.findViewById(picker) != null) {
                ((NumberPicker) dialog.findViewById(picker)).setValue(values[set++]);
            }
        }
        dialog.findViewById(R.id.rightButtonDialog).performClick();
    }

    private String fieldText(Activity activity, int field) {
        return ((TOIDarkUnderLineTextView) activity.findViewById(field)).getTextView().getText().toString();
    }

    private void name(Activity activity, String name) {
        ((TOIDarkUnderLineEditText) activity.findViewById(R.id.nameTOIUnderLineEditText)).getEditText().setText(name);
    }

    private UserProfiles profile(String name) {
        for (UserProfiles profile : TOIData.getInstance().getProfileList()) {
            if (profile.name.equals(name)) {
                return profile;
            }
        }
        return null;
    }

    /** Fills the add form: name, gender, birth date (the picker's day), height and first weight. */
    private ProfileManagerActivity fillNewProfile(String name) {
        ProfileManagerActivity add = host.runUntilTop(ProfileManagerActivity.class);
        name(add, name);
        pick(add, R.id.genderTOIUnderLineTextView, 1);
        pick(add, R.id.birthTOIUnderLineTextView);
        pick(add, R.id.heightTOIUnderLineTextView, 120, 5);
        add.findViewById(R.id.tv_process).performClick();
        assertEquals("nothing is sent before the weight is given", add, host.top());
        pick(add, R.id.weightTOIUnderLineTextView, 25, 5);
        add.findViewById(R.id.tv_process).performClick();
        return add;
    }

    @Test
    public void switchingProfileShowsItOnTheMainScreen() {
        SettingActivity settings = settings("Dad", 80.5f, "Kid", 30f, 31.5f);
        assertEquals("Dad", text(settings, R.id.tv_name));
        settings.findViewById(R.id.rl_profile1).performClick();
        host.settle();
        assertEquals("Kid", text(settings, R.id.tv_name));
        settings.onBackPressed();
        host.runUntilTop(MainActivity.class);
        host.runUntil(() -> mainText(R.id.tv_name).equals("Kid"));
        assertEquals("31.5", mainText(R.id.tv_now_weight));
    }

    @Test
    public void editingTheProfileStoresItOnTheServer() {
        SettingActivity settings = settings("Dad", 80f);
        ((View) settings.findViewById(R.id.iv_main_profile).getParent()).performClick();
        ProfileManagerActivity edit = host.runUntilTop(ProfileManagerActivity.class);
        assertEquals(View.GONE, edit.findViewById(R.id.bt_start).getVisibility());
        assertEquals("175.0", fieldText(edit, R.id.heightTOIUnderLineTextView));
        name(edit, "");
        edit.findViewById(R.id.tv_process).performClick();
        host.settle();
        assertEquals("an empty name is not sent", edit, host.top());
        name(edit, "Mum");
        pick(edit, R.id.genderTOIUnderLineTextView, 1);
        pick(edit, R.id.heightTOIUnderLineTextView, 168, 5);
        edit.findViewById(R.id.tv_process).performClick();
        assertEquals(settings, host.runUntilTop(SettingActivity.class));
        host.runUntil(() -> text(settings, R.id.tv_name).equals("Mum"));
        UserProfiles stored = TOIData.getInstance().getProfileList().get(0);
        assertEquals("FEMALE", stored.gender);
        assertEquals(168.5f, stored.height, 0.01f);
        settings.onBackPressed();
        host.runUntilTop(MainActivity.class);
        assertTrue(host.runUntil(() -> mainText(R.id.tv_name).equals("Mum")));
    }

    @Test
    public void addingProfilesFromSettingsAndFromTheSendSheet() {
        SettingActivity settings = settings("Dad", 80f);
        settings.findViewById(R.id.rl_profile3).performClick();
        fillNewProfile("Kid");
        assertEquals(settings, host.runUntilTop(SettingActivity.class));
        assertTrue(host.runUntil(() -> profile("Kid") != null));
        assertEquals(25.5f, profile("Kid").currentWeight.weight, 0.01f);
        assertEquals(120.5f, profile("Kid").height, 0.01f);
        assertEquals("profile1", settings.findViewById(R.id.rl_profile1).getTag());

        settings.onBackPressed();
        host.runUntilTop(MainActivity.class);
        host.settle();
        ListView history = TOIData.getInstance().getSubFragment().getView().findViewById(R.id.lv_history);
        history.getAdapter().getView(0, null, history).findViewById(R.id.ll_click).performLongClick();
        host.top().findViewById(R.id.tv_send).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup slots = sheet.findViewById(R.id.ll_profile);
        slots.getChildAt(slots.getChildCount() - 1).findViewById(R.id.ll_profile).performClick();
        fillNewProfile("Baby");
        host.runUntilTop(MainActivity.class);
        assertTrue(host.runUntil(() -> profile("Baby") != null));
        assertEquals(3, TOIData.getInstance().getProfileList().size());
    }

    @Test
    public void deletingAProfileButNotTheOwners() {
        SettingActivity settings = settings("Dad", 80f, "Kid", 30f);
        settings.findViewById(R.id.rl_profile1).performClick();
        host.settle();
        ((View) settings.findViewById(R.id.iv_main_profile).getParent()).performClick();
        ProfileManagerActivity edit = host.runUntilTop(ProfileManagerActivity.class);
        edit.findViewById(R.id.bt_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.leftButtonDialog).performClick();
        host.settle();
        assertEquals("cancelled, so kept", edit, host.top());
        edit.findViewById(R.id.bt_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButtonDialog).performClick();
        assertEquals(settings, host.runUntilTop(SettingActivity.class));
        assertTrue(host.runUntil(() -> TOIData.getInstance().getProfileList().size() == 1));
        assertEquals("Dad", TOIData.getInstance().getProfileList().get(0).name);
        assertEquals("new", settings.findViewById(R.id.rl_profile3).getTag());
    }
}
