package com.mimera.scale.cn.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.mimera.scale.cn.data.ImageInfo;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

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

    /** The phone's media store, which the crop screen saves through; Robolectric's refuses the _data column. */
    public static class MediaStoreStandIn extends ContentProvider {
        private final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            files.add(values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] arguments, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{files.get((int) ContentUris.parseId(uri) - 1)});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(files.get((int) ContentUris.parseId(uri) - 1)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] arguments) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
            return 0;
        }
    }

    /** Writes a red 300x200 photo, as the camera would. */
    private File photo(File file) throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profilePhotoFromTheAlbumOrCameraIsCroppedUploadedAndShown() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        SettingActivity settings = settings("Dad", 80f);
        ((View) settings.findViewById(R.id.iv_main_profile).getParent()).performClick();
        ProfileManagerActivity edit = host.runUntilTop(ProfileManagerActivity.class);

        // No storage permission yet: the user grants it at the prompt, and the album opens.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        edit.findViewById(R.id.iv_img).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        edit.onRequestPermissionsResult(1000, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album app answers with a picture of the media store.
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.MediaColumns.DATA, photo(new File(app.getFilesDir(), "album.jpg")).getPath());
        Uri chosen = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        CropImageActivity crop = host.runUntilTop(CropImageActivity.class);
        assertNotNull(((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable());
        crop.clickBackButton(null);
        assertEquals(edit, host.runUntilTop(ProfileManagerActivity.class));

        edit.findViewById(R.id.iv_img).performClick();
        host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        // The camera app writes its photo where the app asked (the FileProvider's "external"
        // root is the external storage directory) and answers OK.
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external".length())));
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        crop = host.runUntilTop(CropImageActivity.class);
        crop.cropImage(null);
        assertEquals(edit, host.runUntilTop(ProfileManagerActivity.class));
        edit.findViewById(R.id.tv_process).performClick();
        assertEquals(settings, host.runUntilTop(SettingActivity.class));
        assertTrue(host.runUntil(() -> TOIData.getInstance().getProfileList().get(0).image != null));
        ImageInfo image = TOIData.getInstance().getProfileList().get(0).image;
        assertTrue(image.url, image.url.startsWith(System.getProperty("scale.backend.url") + "/files/"));
        assertEquals("cropped square", image.width, image.height);
        ImageView shown = settings.findViewById(R.id.iv_main_profile);
        assertTrue(host.runUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && Color.red(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0)) > 200));
    }
}
