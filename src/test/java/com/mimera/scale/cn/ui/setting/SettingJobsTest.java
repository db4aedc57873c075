/*
 * Runs the settings screens end to end under Robolectric against a backend started once for the
 * class. The settings helper builds each test's account through the app's own request classes,
 * saves its login, starts the app from the launcher and opens SettingActivity from the main
 * screen. The other helpers share one AppHost, which starts activities and runs the app until a
 * condition holds or a given activity is on top. Each test then clicks views, answers dialogs and
 * checks both the screen text and what the server stores. Storage permissions are granted before
 * the app starts, and the host is closed after every test.
 */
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
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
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
import com.mimera.scale.cn.data.Notice;
import com.mimera.scale.cn.data.NoticeData;
import com.mimera.scale.cn.data.UserInfo;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsAccount;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsLogin;
import com.mimera.scale.cn.network.TOIHttpsProfile;
import com.mimera.scale.cn.network.TOIHttpsWeight;
import com.mimera.scale.cn.ui.main.MainActivity;
import com.mimera.scale.cn.ui.pairing.PairingReadyActivity;
import com.mimera.scale.cn.ui.setting.adapter.NoticeListAdapter;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java.util.function.Consumer;

import example.scaleservice.BackendStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings jobs, from the main screen's settings button, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    /**
     * Static, so the count runs across all tests of the class; together with System.nanoTime it
     * keeps each sign-up e-mail distinct on the shared backend.
     */
    private static int accounts;
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host.
     */
    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @After
    public void closeApp() {
        // @After runs whether the test passed or failed, so the host is always closed before the
        // next test builds its own.
        host.close();
    }

    /** Runs one of the app's requests to its answer. */
    private TOIHttpResult call(Consumer<TOIHttpsInterface> request) {
        // A one-element array lets the lambda store the result, because a lambda can only capture
        // effectively final locals.
        TOIHttpResult[] answer = new TOIHttpResult[1];
        // The callback's success flag is ignored; any non-null result counts as the answer,
        // including a failure result.
        request.accept((success, result) -> answer[0] = result);
        // runUntil returns false if no answer arrives, and the assertion then fails the test
        // instead of returning null.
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
        // For example, the third call in a run gives "settings3-" followed by the current nanoTime
        // value, then "@example.com".
        String email = "settings" + (++accounts) + "-" + System.nanoTime() + "@example.com";
        call(back -> new TOIHttpsLogin(app).requestCreateAccount(email, "secret12", back));
        // Holds the id of the profile added most recently; each number that follows goes to that
        // profile, so a number placed before any name would be sent with a null id.
        String id = null;
        for (Object item : profiles) {
            // For ("Dad", 80.5f, "Kid", 30f, 31.5f), Dad is added with one weight and Kid with
            // two, and Kid's last weight is 31.5.
            if (item instanceof String) {
                UserProfiles profile = new UserProfiles();
                profile.name = (String) item;
                profile.gender = "MALE";
                profile.birthDay = "19900315";
                profile.height = 175;
                String body = profile.getJSONString(false, false);
                TOIHttpResult added = call(back -> new TOIHttpsProfile(app).requestProfileAdd(body, back));
                // The new profile's id is read back from the server's answer, because later
                // weights must name it.
                id = new Gson().fromJson(added.getData().toString(), UserProfiles.class).id;
            } else {
                // Copied into an effectively final local so the lambda below can capture it.
                String profileId = id;
                // The boxed Float's toString gives the number, so 80f is sent as {"weight":80.0}
                // and 80.5f as {"weight":80.5}.
                call(back -> new TOIHttpsWeight(app).requestAddWeight(profileId, "{\"weight\":" + item + "}", back));
            }
        }
        TOIPreferencesUtil preferences = new TOIPreferencesUtil(app);
        preferences.putString("EMAIL", email);
        preferences.putString("PW", "secret12");
        // Granted before the app starts; the photo test later denies these same permissions to
        // exercise the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity main = host.runUntilTop(MainActivity.class);
        assertNotNull(main);
        // Lets pending work finish so the main fragment's view exists before its settings button
        // is looked up.
        host.settle();
        mainView(R.id.tv_setting).performClick();
        SettingActivity settings = host.runUntilTop(SettingActivity.class);
        // The return value is not checked, so a caller goes on even if the progress bar never
        // hides.
        host.runUntil(() -> settings.findViewById(R.id.pb_progress).getVisibility() == View.GONE);
        return settings;
    }

    private View mainView(int id) {
        // The main fragment comes from the TOIData singleton; if that fragment has no view yet,
        // this throws a NullPointerException.
        return TOIData.getInstance().getMainFragment().getView().findViewById(id);
    }

    private String mainText(int id) {
        return ((TextView) mainView(id)).getText().toString();
    }

    private TOIData data() {
        return TOIData.getInstance();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row that shows the given text, as a user would, after a user's pause. */
    private void tap(Activity activity, int label) {
        // Settles first, so views the app is still adding are in place before the label is
        // searched for.
        host.settle();
        // clickable returns null when no row matches, and performClick then throws, which fails
        // the test.
        clickable(activity.getWindow().getDecorView(), activity.getString(label)).performClick();
    }

    /**
     * Depth-first search for the first TextView whose text equals the label exactly, then returns
     * the nearest view with a click listener, starting with that TextView and going up through its
     * ancestors.
     */
    private View clickable(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            // The walk stops at the root, whose parent is not a View, so a matching text with no
            // clickable ancestor yields nothing here and the search goes on.
            for (View row = view; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
                if (row.hasOnClickListeners()) {
                    return row;
                }
            }
        }
        // The instanceof test is in the loop condition, so a leaf view runs the loop zero times
        // and the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a row of a list or grid once it has more than the given number of rows. */
    private void tapItem(Activity activity, int list, int rows, int position) {
        AbsListView view = activity.findViewById(list);
        // Waits until the adapter holds more than the given number of rows; with rows 2 there must
        // be at least 3, so position 2 exists.
        assertTrue(host.runUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() > rows));
        // The row passed is built fresh by the adapter rather than taken from the screen, and the
        // position also serves as the item id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /** Taps the right (confirm) or left (cancel) button of the dialog on screen. */
    private void answer(boolean confirm) {
        // Acts only on the most recently shown dialog, so an earlier dialog still open is ignored.
        ShadowDialog.getLatestDialog().findViewById(confirm ? R.id.rightButtonDialog : R.id.leftButtonDialog).performClick();
        host.settle();
    }

    private UserInfo storedUserInfo() {
        // Reads the account back from the server, so tests check what was stored and not only what
        // a screen shows.
        TOIHttpResult stored = call(back -> new TOIHttpsAccount(app).requestUserInfo(back));
        return new Gson().fromJson(stored.getData().toString(), UserInfo.class);
    }

    /** Opens a field's picker dialog as a touch would, sets its pickers and presses its OK. */
    private void pick(Activity activity, int field, int... values) {
        // The underlined field's touch target is its inner clickLinearLayout, not the field view
        // itself.
        View row = activity.findViewById(field).findViewById(R.id.clickLinearLayout);
        // Only an ACTION_DOWN is sent; the test relies on the field opening its dialog on that
        // touch alone.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Values are applied in this order to whichever of these pickers the dialog has: a gender
        // dialog takes the first value, and a height dialog takes 120 and 5 into its two pickers.
        int[] pickers = {R.id.genderNumberPicker, R.id.hightNumberPicker, R.id.hightSubNumberPicker};
        int set = 0;
        for (int picker : pickers) {
            // set advances only when a picker exists, so values fill the pickers that are present
            // in order, and extra values are ignored.
            if (set < values.length && dialog.findViewById(picker) != null) {
                ((NumberPicker) dialog.findViewById(picker)).setValue(values[set++]);
            }
        }
        // OK is pressed even with no values, which accepts the dialog's defaults, as the
        // birth-date pick does.
        dialog.findViewById(R.id.rightButtonDialog).performClick();
    }

    private String fieldText(Activity activity, int field) {
        return ((TOIDarkUnderLineTextView) activity.findViewById(field)).getTextView().getText().toString();
    }

    private void name(Activity activity, String name) {
        ((TOIDarkUnderLineEditText) activity.findViewById(R.id.nameTOIUnderLineEditText)).getEditText().setText(name);
    }

    /**
     * Returns the first profile whose name matches, or null when none does; a profile with a null
     * name throws.
     */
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
        // Pickers 120 and 5 give a height of 120.5, which the add test checks.
        pick(add, R.id.heightTOIUnderLineTextView, 120, 5);
        // The first submit comes before any weight is given, to check that the form stays open.
        add.findViewById(R.id.tv_process).performClick();
        assertEquals("nothing is sent before the weight is given", add, host.top());
        // Pickers 25 and 5 give a first weight of 25.5.
        pick(add, R.id.weightTOIUnderLineTextView, 25, 5);
        add.findViewById(R.id.tv_process).performClick();
        return add;
    }

    @Test
    public void switchingProfileShowsItOnTheMainScreen() {
        // Dad is the owner with 80.5; Kid follows with 30 and then 31.5.
        SettingActivity settings = settings("Dad", 80.5f, "Kid", 30f, 31.5f);
        assertEquals("Dad", text(settings, R.id.tv_name));
        // The first side slot holds the second profile, so clicking it makes Kid the shown
        // profile.
        settings.findViewById(R.id.rl_profile1).performClick();
        host.settle();
        assertEquals("Kid", text(settings, R.id.tv_name));
        settings.onBackPressed();
        host.runUntilTop(MainActivity.class);
        host.runUntil(() -> mainText(R.id.tv_name).equals("Kid"));
        // The main screen shows the last weight added for Kid.
        assertEquals("31.5", mainText(R.id.tv_now_weight));
    }

    @Test
    public void editingTheProfileStoresItOnTheServer() {
        SettingActivity settings = settings("Dad", 80f);
        ((View) settings.findViewById(R.id.iv_main_profile).getParent()).performClick();
        ProfileManagerActivity edit = host.runUntilTop(ProfileManagerActivity.class);
        // For the owner's profile the bt_start button is hidden; the delete test shows the same
        // button opening a delete dialog for a second profile.
        assertEquals(View.GONE, edit.findViewById(R.id.bt_start).getVisibility());
        // The height of 175 sent at setup is shown as a float, "175.0".
        assertEquals("175.0", fieldText(edit, R.id.heightTOIUnderLineTextView));
        name(edit, "");
        edit.findViewById(R.id.tv_process).performClick();
        host.settle();
        // An empty name leaves the form on top, so nothing reaches the server.
        assertEquals("an empty name is not sent", edit, host.top());
        name(edit, "Mum");
        // Picker value 1 is stored as "FEMALE", where setup had sent "MALE".
        pick(edit, R.id.genderTOIUnderLineTextView, 1);
        pick(edit, R.id.heightTOIUnderLineTextView, 168, 5);
        edit.findViewById(R.id.tv_process).performClick();
        assertEquals(settings, host.runUntilTop(SettingActivity.class));
        host.runUntil(() -> text(settings, R.id.tv_name).equals("Mum"));
        // Index 0 of the profile list is the owner being edited.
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
        // The third slot is the add-profile slot; the delete test shows it tagged "new" when it is
        // empty.
        settings.findViewById(R.id.rl_profile3).performClick();
        fillNewProfile("Kid");
        assertEquals(settings, host.runUntilTop(SettingActivity.class));
        assertTrue(host.runUntil(() -> profile("Kid") != null));
        assertEquals(25.5f, profile("Kid").currentWeight.weight, 0.01f);
        assertEquals(120.5f, profile("Kid").height, 0.01f);
        // After the add, the first side slot carries the tag "profile1".
        assertEquals("profile1", settings.findViewById(R.id.rl_profile1).getTag());

        settings.onBackPressed();
        host.runUntilTop(MainActivity.class);
        host.settle();
        // The second path starts on the main screen's history: a long press on the first row opens
        // a screen whose send button shows a sheet of profile slots.
        ListView history = TOIData.getInstance().getSubFragment().getView().findViewById(R.id.lv_history);
        history.getAdapter().getView(0, null, history).findViewById(R.id.ll_click).performLongClick();
        host.top().findViewById(R.id.tv_send).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup slots = sheet.findViewById(R.id.ll_profile);
        // The last slot in the sheet is the one that adds a new profile.
        slots.getChildAt(slots.getChildCount() - 1).findViewById(R.id.ll_profile).performClick();
        fillNewProfile("Baby");
        host.runUntilTop(MainActivity.class);
        assertTrue(host.runUntil(() -> profile("Baby") != null));
        // Dad, Kid and Baby make three profiles.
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
        // The left button cancels the delete, so the edit screen stays on top.
        ShadowDialog.getLatestDialog().findViewById(R.id.leftButtonDialog).performClick();
        host.settle();
        assertEquals("cancelled, so kept", edit, host.top());
        edit.findViewById(R.id.bt_start).performClick();
        // The right button confirms the delete and returns to the settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButtonDialog).performClick();
        assertEquals(settings, host.runUntilTop(SettingActivity.class));
        assertTrue(host.runUntil(() -> TOIData.getInstance().getProfileList().size() == 1));
        assertEquals("Dad", TOIData.getInstance().getProfileList().get(0).name);
        // With Kid gone, the third slot goes back to "new".
        assertEquals("new", settings.findViewById(R.id.rl_profile3).getTag());
    }

    /** The phone's media store, which the crop screen saves through; Robolectric's refuses the _data column. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Row ids are 1-based positions in this list: insert returns the new size as the id, and
         * query and openFile subtract 1, so an unknown id throws IndexOutOfBoundsException.
         */
        private final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            files.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The first insert returns an id of 1 appended to the given URI.
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] arguments, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // A single-row cursor that has only the _data column, holding the path stored by
            // insert.
            cursor.addRow(new Object[]{files.get((int) ContentUris.parseId(uri) - 1)});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is opened read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(new File(files.get((int) ContentUris.parseId(uri) - 1)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] arguments) {
            // delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
            return 0;
        }
    }

    /** Writes a red 300x200 photo, as the camera would. */
    private File photo(File file) throws Exception {
        // The photo is red, so the crop test can check the colour of the shown image; JPEG
        // compression at quality 90 can move the red value slightly below 255.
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
        // Registered under the media store authority before the app starts, so both the test's
        // insert and the app's lookups reach this provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        SettingActivity settings = settings("Dad", 80f);
        ((View) settings.findViewById(R.id.iv_main_profile).getParent()).performClick();
        ProfileManagerActivity edit = host.runUntilTop(ProfileManagerActivity.class);

        // No storage permission yet: the user grants it at the prompt, and the album opens.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denied first, so tapping the photo asks for the permissions instead of opening the
        // album.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        edit.findViewById(R.id.iv_img).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The grant is delivered by hand with request code 1000, and the album opens only if the
        // screen handles that code.
        edit.onRequestPermissionsResult(1000, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album app answers with a picture of the media store.
        ContentValues picture = new ContentValues();
        // The media row points at a real JPEG in the app's files directory, which openFile and
        // query then serve.
        picture.put(MediaStore.MediaColumns.DATA, photo(new File(app.getFilesDir(), "album.jpg")).getPath());
        // As the provider's first row, the chosen picture gets id 1.
        Uri chosen = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        CropImageActivity crop = host.runUntilTop(CropImageActivity.class);
        assertNotNull(((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable());
        // Backing out of the crop returns to the edit screen without setting an image.
        crop.clickBackButton(null);
        assertEquals(edit, host.runUntilTop(ProfileManagerActivity.class));

        edit.findViewById(R.id.iv_img).performClick();
        host.settle();
        // With permission now granted, the second tap opens a chooser dialog, and its camera
        // button starts the capture.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        // The camera app writes its photo where the app asked (the FileProvider's "external"
        // root is the external storage directory) and answers OK.
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path starts with "/external", so dropping that prefix maps it under the
        // external storage directory; "/external/a.jpg" becomes that directory plus "/a.jpg".
        photo(new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external".length())));
        // A null result intent is passed because the photo is already at the EXTRA_OUTPUT
        // location.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        crop = host.runUntilTop(CropImageActivity.class);
        crop.cropImage(null);
        assertEquals(edit, host.runUntilTop(ProfileManagerActivity.class));
        edit.findViewById(R.id.tv_process).performClick();
        assertEquals(settings, host.runUntilTop(SettingActivity.class));
        // The upload finishes later, so the test waits until the owner's profile has an image.
        assertTrue(host.runUntil(() -> TOIData.getInstance().getProfileList().get(0).image != null));
        ImageInfo image = TOIData.getInstance().getProfileList().get(0).image;
        // The image URL must start with the backend's base URL, taken from the scale.backend.url
        // system property, followed by "/files/".
        assertTrue(image.url, image.url.startsWith(System.getProperty("scale.backend.url") + "/files/"));
        assertEquals("cropped square", image.width, image.height);
        ImageView shown = settings.findViewById(R.id.iv_main_profile);
        // A threshold of over 200 rather than 255 allows for JPEG loss in the red photo.
        assertTrue(host.runUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && Color.red(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0)) > 200));
    }

    @Test
    public void unitsAreStoredOnTheServerAndShownOnTheMainScreen() {
        SettingActivity settings = settings("Dad", 80f);
        tap(settings, R.string.setting_unit_setting);
        UnitActivity units = host.runUntilTop(UnitActivity.class);
        // Row 0 of the unit menu opens the weight unit list, which is another UnitActivity.
        tapItem(units, R.id.lv_list, 1, 0);
        UnitActivity weight = host.runUntilTop(UnitActivity.class);
        host.settle();
        // Row 1 of the weight list is stored as "LB", and choosing it closes that list.
        tapItem(weight, R.id.lv_list, 2, 1);
        assertEquals(units, host.runUntilTop(UnitActivity.class));
        // Row 1 of the unit menu opens the height unit list; its row 1 is stored as "FT".
        tapItem(units, R.id.lv_list, 1, 1);
        UnitActivity height = host.runUntilTop(UnitActivity.class);
        host.settle();
        tapItem(height, R.id.lv_list, 1, 1);
        assertEquals(units, host.runUntilTop(UnitActivity.class));
        host.settle();
        UserInfo stored = storedUserInfo();
        assertEquals("LB", stored.weightUnit);
        assertEquals("FT", stored.heightUnit);
        units.onBackPressed();
        host.runUntilTop(SettingActivity.class);
        // The settings screen shows the weight unit in lower case.
        assertEquals("lb", text(settings, R.id.tv_unit));

        // A new profile's height picker starts at 160 cm in feet.
        settings.findViewById(R.id.rl_profile3).performClick();
        ProfileManagerActivity add = host.runUntilTop(ProfileManagerActivity.class);
        add.findViewById(R.id.heightTOIUnderLineTextView).findViewById(R.id.clickLinearLayout)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog picker = ShadowDialog.getLatestDialog();
        // 160 cm is about 62.99 in, that is 5 ft and 2.99 in, and the pickers are expected to show
        // 5 and 2, so the inches are cut down and not rounded.
        assertEquals(5, ((NumberPicker) picker.findViewById(R.id.hightNumberPicker)).getValue());
        assertEquals(2, ((NumberPicker) picker.findViewById(R.id.hightSubNumberPicker)).getValue());
        picker.findViewById(R.id.leftButtonDialog).performClick();
        add.onBackPressed();
        host.runUntilTop(SettingActivity.class).onBackPressed();
        host.runUntilTop(MainActivity.class);
        assertTrue(host.runUntil(() -> mainText(R.id.tv_now_unit).equals("lb")));
        // 80 kg is about 176.37 lb, shown to one decimal as "176.4".
        assertEquals("176.4", mainText(R.id.tv_now_weight));
    }

    @Test
    public void pushSwitchIsStoredAndShownOnTheNextVisit() {
        SettingActivity settings = settings("Dad", 80f);
        SwitchCompat push = settings.findViewById(R.id.sw_push);
        // A new account starts with push turned off.
        assertFalse(push.isChecked());
        push.performClick();
        host.settle();
        // The server must hold the new value before the screen is left, because the next visit
        // reads it from the server.
        assertTrue(storedUserInfo().push);
        settings.onBackPressed();
        host.runUntilTop(MainActivity.class);
        mainView(R.id.tv_setting).performClick();
        SettingActivity again = host.runUntilTop(SettingActivity.class);
        assertTrue(host.runUntil(() -> ((SwitchCompat) again.findViewById(R.id.sw_push)).isChecked()));
    }

    @Test
    public void scalesAreListedShownUpdatedAndRemoved() {
        SettingActivity settings = settings("Dad", 80f);
        // The scale registers itself for the account once paired, as the scale stand-in does after
        // the pairing dialogue (the pairing screens are another job's test): firmware 3, behind 4.
        TOIData data = TOIData.getInstance();
        // The device is registered with the account's server id and token, which TOIData holds
        // after login.
        AppHost.backend().registerDevice(data.ServerUserId, data.ServerUserToken, "12345678AB12", "HomeNet", 3, 90);
        tap(settings, R.string.setting_device_info);
        DeviceInfoActivity devices = host.runUntilTop(DeviceInfoActivity.class);
        tapItem(devices, R.id.gv_device, 1, 0);
        DeviceConnectInfoActivity device = host.runUntilTop(DeviceConnectInfoActivity.class);
        // The twelve-character id sent at registration is shown in pairs separated by colons.
        assertEquals("12:34:56:78:AB:12", text(device, R.id.tv_device_ssd));
        assertEquals("HomeNet", text(device, R.id.tv_ssid));

        tap(device, R.string.setting_firmware_update);
        FirmwareUpdateActivity firmware = host.runUntilTop(FirmwareUpdateActivity.class);
        // The update row is visible because the registered firmware is older.
        assertEquals(View.VISIBLE, firmware.findViewById(R.id.rl_update).getVisibility());
        tap(firmware, R.string.update_button);
        // Confirming shows the update_set toast and sets the fota flag on the first device in
        // TOIData's list.
        answer(true);
        assertEquals(firmware.getString(R.string.update_set), ShadowToast.getTextOfLatestToast());
        assertTrue(host.runUntil(() -> data.getDeviceList().get(0).fota));
        firmware.onBackPressed();

        host.runUntilTop(DeviceConnectInfoActivity.class);
        tap(device, R.string.setting_device_disconnect);
        DeviceDisconnectActivity disconnect = host.runUntilTop(DeviceDisconnectActivity.class);
        tap(disconnect, R.string.setting_device_disconnect);
        // Cancelling leaves the disconnect screen on top; the confirm that follows removes the
        // scale and returns to the list, which then shows the no-device view.
        answer(false);
        assertEquals("cancelled, so kept", disconnect, host.top());
        tap(disconnect, R.string.setting_device_disconnect);
        answer(true);
        assertEquals(devices, host.runUntilTop(DeviceInfoActivity.class));
        assertTrue(host.runUntil(() -> devices.findViewById(R.id.ll_nodevice).getVisibility() == View.VISIBLE));
    }

    @Test
    public void noticesHelpTermsLicenceManualAndVersion() {
        SettingActivity settings = settings("Dad", 80f);
        tap(settings, R.string.notice);
        // The first notice row opens its detail, whose first text line is the notice title.
        tapItem(host.runUntilTop(NoticeActivity.class), R.id.lv_notice, 1, 0);
        assertEquals("New firmware 4", text(host.runUntilTop(NoticeDetailActivity.class), R.id.tv_text1));
        host.top().onBackPressed();
        host.runUntilTop(NoticeActivity.class).onBackPressed();
        host.runUntilTop(SettingActivity.class);
        tap(settings, R.string.setting_help);
        // Waits for at least three help rows, then opens the third.
        tapItem(host.runUntilTop(HelpActivity.class), R.id.lv_notice, 2, 2);
        assertEquals("How do I add a family member?", text(host.runUntilTop(HelpDetailActivity.class), R.id.tv_text1));
        host.top().onBackPressed();
        host.runUntilTop(HelpActivity.class).onBackPressed();
        host.runUntilTop(SettingActivity.class);
        tap(settings, R.string.setting_user_manual);
        // The manual opens as a browser intent carrying the manual URL in its data.
        assertEquals("https://www.appvendor.example/en/scale/manual", shadowOf(settings).getNextStartedActivity().getDataString());

        tap(settings, R.string.setting_app_info);
        AppInfoActivity info = host.runUntilTop(AppInfoActivity.class);
        tap(info, R.string.provision_title);
        // Row 1 of the terms list opens the privacy policy in WebViewActivity.
        tapItem(host.runUntilTop(TermsActivity.class), R.id.lv_list, 2, 1);
        assertEquals("Privacy Policy", text(host.runUntilTop(WebViewActivity.class), R.id.tv_title));
        host.top().onBackPressed();
        host.runUntilTop(TermsActivity.class).onBackPressed();
        host.runUntilTop(AppInfoActivity.class);
        tap(info, R.string.software_contract);
        WebView licence = host.runUntilTop(SoftwareActivity.class).findViewById(R.id.wv_contract);
        // The licence screen loads its page by URL into the wv_contract web view.
        assertEquals("http://static-cn.appvendor.example/toi/osa/android/scale.html", shadowOf(licence).getLastLoadedUrl());
        host.top().onBackPressed();

        // Installed as the store's 1.0.0: no update offered. Then as an older 0.9.0.
        View versionRow = (View) host.runUntilTop(AppInfoActivity.class).findViewById(R.id.tv_current_version).getParent();
        versionRow.performClick();
        AppVersionActivity version = host.runUntilTop(AppVersionActivity.class);
        assertTrue(host.runUntil(() -> text(version, R.id.tv_version).endsWith("1.0.0")));
        // With the installed version equal to the store's, the update row is INVISIBLE.
        assertEquals(View.INVISIBLE, version.findViewById(R.id.rl_update).getVisibility());
        version.onBackPressed();
        // Lowers the installed versionName through Robolectric's package manager, so the next
        // visit to the version screen sees 0.9.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        host.runUntilTop(AppInfoActivity.class);
        versionRow.performClick();
        AppVersionActivity older = host.runUntilTop(AppVersionActivity.class);
        assertTrue(host.runUntil(() -> older.findViewById(R.id.rl_update).getVisibility() == View.VISIBLE));
        assertTrue(text(older, R.id.tv_update).contains("1.0.0"));
        older.findViewById(R.id.rl_update).performClick();
        // The update row opens the store URL from the app version that TOIData holds.
        assertEquals(data().getAppVersion().androidAppUrl, shadowOf(older).getNextStartedActivity().getDataString());
    }

    @Test
    public void deletingAllDataRemovesEveryWeight() {
        // Dad has two weights and Kid one, so deleting all data must clear more than one weight
        // and more than one profile.
        SettingActivity settings = settings("Dad", 80f, 81f, "Kid", 30f);
        tap(settings, R.string.setting_app_info);
        AppInfoActivity info = host.runUntilTop(AppInfoActivity.class);
        tap(info, R.string.setting_data_delete_menu);
        // The first answer cancels, so the delete is confirmed only on the second try.
        answer(false);
        tap(info, R.string.setting_data_delete_menu);
        answer(true);
        host.settle();
        TOIHttpResult stored = call(back -> new TOIHttpsProfile(app).requestProfileList(back));
        for (UserProfiles profile : new Gson().fromJson(stored.getData().toString(), UserProfiles[].class)) {
            // Each profile survives with no current weight; the profile's name is the message
            // shown if the check fails.
            assertNull(profile.name, profile.currentWeight);
        }
        info.onBackPressed();
        host.runUntilTop(SettingActivity.class).onBackPressed();
        host.runUntilTop(MainActivity.class);
        View noList = TOIData.getInstance().getSubFragment().getView().findViewById(R.id.tv_nolist);
        // The main fragment shows "-" for the weight and the history fragment shows its empty
        // view.
        assertTrue(host.runUntil(() -> noList.getVisibility() == View.VISIBLE && mainText(R.id.tv_now_weight).equals("-")));
        host.settle();
        assertEquals("-", ((TextView) TOIData.getInstance().getSubFragment().getView().findViewById(R.id.tv_now_weight)).getText().toString());
    }

    @Test
    public void aScalePairedFromAnEmptyListIsShown() {
        SettingActivity settings = settings("Dad", 80f);
        tap(settings, R.string.setting_device_info);
        DeviceInfoActivity devices = host.runUntilTop(DeviceInfoActivity.class);
        assertTrue(host.runUntil(() -> devices.findViewById(R.id.ll_nodevice).getVisibility() == View.VISIBLE));
        // The scale registers itself once paired, and the screen started for pairing ends with OK.
        TOIData data = TOIData.getInstance();
        // The device is registered before the pairing screen closes, so the list that reloads
        // after pairing finds it.
        AppHost.backend().registerDevice(data.ServerUserId, data.ServerUserToken, "12345678AB12", "HomeNet", 4, 90);
        tap(devices, R.string.setting_device_add);
        Activity pairing = host.runUntilTop(PairingReadyActivity.class);
        // The pairing screen ends with RESULT_OK, as a finished pairing would.
        pairing.setResult(Activity.RESULT_OK);
        pairing.finish();
        assertEquals(devices, host.runUntilTop(DeviceInfoActivity.class));
        GridView grid = devices.findViewById(R.id.gv_device);
        assertTrue(host.runUntil(() -> grid.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, devices.findViewById(R.id.ll_nodevice).getVisibility());
        // The scale's row in a view that last showed the "add" row.
        View row = grid.getAdapter().getView(0, grid.getAdapter().getView(1, null, grid), grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_device).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_device_name).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_device_add).getVisibility());
    }

    @Test
    public void pushSwitchWaitsForTheUserInfo() {
        settings("Dad", 80f).onBackPressed();
        host.runUntilTop(MainActivity.class);
        // The session has ended on the server, so the settings screen gets no user info.
        data().X_Auth_Token = "ended";
        mainView(R.id.tv_setting).performClick();
        SettingActivity settings = host.runUntilTop(SettingActivity.class);
        host.settle();
        // The failed request leaves a dialog on screen, which is closed before the switch is
        // touched.
        ShadowDialog.getLatestDialog().dismiss();
        SwitchCompat push = settings.findViewById(R.id.sw_push);
        // A down and an up touch are sent instead of performClick, so the switch's own touch
        // handling runs.
        push.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        push.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        host.settle();
        // The switch stays off while no user info has arrived.
        assertFalse(push.isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCropThatCannotBeSavedEndsWithAMessage() throws Exception {
        // A file has the name of the app's picture folder, so the crop can't be saved there.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TOI_Image").createNewFile());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Uri photo = Uri.fromFile(photo(new File(app.getFilesDir(), "camera.jpg")));
        // The crop screen is started directly with a file URI in its "photoUri" extra.
        CropImageActivity crop = host.start(CropImageActivity.class, new Intent(app, CropImageActivity.class).putExtra("photoUri", photo));
        crop.cropImage(null);
        // The failed save finishes the crop screen and shows the photo_save_failed toast.
        assertTrue(crop.isFinishing());
        assertEquals(crop.getString(R.string.photo_save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticesWithoutTheirDateAreListedAndShown() {
        Notice notice = new Notice();
        notice.title = "Welcome";
        notice.dateCreated = "2024-01-10";
        NoticeData page = new NoticeData();
        page.content = new ArrayList<>(Collections.singletonList(notice));
        // The list row shows an empty date for this date value.
        View row = new NoticeListAdapter(app, R.layout.layout_help_list, page).getView(0, null, new ListView(app));
        assertEquals("", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        // A null date must not stop the detail screen from opening; it shows the title and an
        // empty date.
        notice.dateCreated = null;
        NoticeDetailActivity detail = host.start(NoticeDetailActivity.class, new Intent(app, NoticeDetailActivity.class).putExtra("notice_data", notice));
        assertEquals("Welcome", text(detail, R.id.tv_text1));
        assertEquals("", text(detail, R.id.tv_date));
    }

    /**
     * The page a screen's web view shows. loadData reads its text as a data: URL, percent-decoded
     * and cut at a '#', unless the encoding is base64; loadDataWithBaseURL shows its text as it is.
     */
    private String page(Activity activity) {
        // Robolectric's ShadowWebView keeps the last data given to loadDataWithBaseURL and to
        // loadData, and this helper checks the first before the second.
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wv_contract));
        if (web.getLastLoadDataWithBaseURL() != null) {
            return web.getLastLoadDataWithBaseURL().data;
        }
        ShadowWebView.LoadData loaded = web.getLastLoadData();
        // The sample text has a '#', so the plain loadData branch would cut the text there and the
        // page tests would fail; only base64 or loadDataWithBaseURL give the text back whole.
        return "base64".equals(loaded.encoding) ? new String(Base64.decode(loaded.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(loaded.data.split("#")[0]);
    }

    @Test
    public void helpNoticeAndTermsPagesShowTheirTextAsWritten() {
        // The '%', the '#' and the non-ASCII é check that each page keeps its text as written,
        // including its UTF-8 decoding.
        String html = "<p>Caf\u00e9 scale: 100% charged, then see step #2.</p>";
        Notice entry = new Notice();
        entry.title = "Charging";
        entry.stringHtml = html;
        entry.dateCreated = "2024-01-10T01:00:00";
        assertEquals(html, page(host.start(HelpDetailActivity.class, new Intent(app, HelpDetailActivity.class).putExtra("help_data", entry))));
        assertEquals(html, page(host.start(NoticeDetailActivity.class, new Intent(app, NoticeDetailActivity.class).putExtra("notice_data", entry))));
        assertEquals(html, page(host.start(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("title", "Terms").putExtra("html", html))));
    }

    @Test
    public void versionOffersAStoreVersionWithATwoDigitPart() {
        // With 1.9.0 installed and 1.10.0 in the store, comparing each part as a number finds 10
        // greater than 9 and offers the update, while comparing as text would not.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        // appVersion returns the previous store version, so it can be restored in the finally
        // block for the other tests that share this backend.
        String store = BackendStore.appVersion(AppHost.backend(), "androidApp", "1.10.0");
        try {
            tap(settings("Dad", 80f), R.string.setting_app_info);
            ((View) host.runUntilTop(AppInfoActivity.class).findViewById(R.id.tv_current_version).getParent()).performClick();
            AppVersionActivity version = host.runUntilTop(AppVersionActivity.class);
            assertTrue(host.runUntil(() -> version.findViewById(R.id.rl_update).getVisibility() == View.VISIBLE));
        } finally {
            BackendStore.appVersion(AppHost.backend(), "androidApp", store);
        }
    }
}
