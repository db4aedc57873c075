/*
 * Lets the user add a new profile, or edit or delete an existing one, by collecting a name,
 * gender, birth date and height, plus a weight for new profiles only, through underline fields and
 * picker dialogs. onCreate reads the "edit" extra and, in edit mode, fills the fields from the
 * UserProfiles passed in. Each dialog callback or the name text watcher sets a per-field check
 * flag and calls reCheckButton, which recomputes mInputAll and recolours the start button. On
 * submit, clickRegisterComplete builds upLoadUserProfiles; if a cropped photo was chosen, it
 * uploads the image first and embeds the returned ImageInfo before calling the modify or add
 * endpoint, and a new profile then also posts its first weight. Photos come from the camera or the
 * album, pass through CropImageActivity, and end up in upLoadImageUri.
 */
package com.mimera.scale.cn.ui.setting;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIBirthDialog;
import com.mimera.scale.cn.control.TOIDarkUnderLineEditText;
import com.mimera.scale.cn.control.TOIDarkUnderLineTextView;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.control.TOIGenderDialog;
import com.mimera.scale.cn.control.TOIHeightDialog;
import com.mimera.scale.cn.control.TOIPhotoSelectDialog;
import com.mimera.scale.cn.control.TOIWeightDialog;
import com.mimera.scale.cn.data.ImageInfo;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.data.Weight;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsImage;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsProfile;
import com.mimera.scale.cn.network.TOIHttpsWeight;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.UnitUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProfileManagerActivity extends TOIBaseActivity implements TOIDarkUnderLineEditText.TextWatcherListener {

    /**
     * Request codes for camera capture, album pick and crop. ACTION_CAMERA is also the permission
     * request code, so onRequestPermissionsResult reacts to it.
     */
    private final int ACTION_CAMERA = 1000;
    private final int ACTION_ALBUM = 1001;
    private final int ACTION_CROP = 1002;

    private TOIDarkUnderLineEditText mNameTOIUnderLineEditText;
    private TOIDarkUnderLineTextView mGenderTOIUnderLineTextView;
    private TOIDarkUnderLineTextView mBirthTOIUnderLineTextView;
    private TOIDarkUnderLineTextView mHeightTOIUnderLineTextView;
    private TOIDarkUnderLineTextView mWeightTOIUnderLineTextView;

    /**
     * Each dialog's OK callback writes its chosen string into the matching text view. That
     * displayed text is what clickRegisterComplete later converts back into profile values.
     */
    private TOIGenderDialog mTOIGenderDialog;
    private TOIBirthDialog mTOIBirthDialog;
    private TOIHeightDialog mTOIHeightDialog;
    private TOIWeightDialog mTOIWeightDialog;

    private final SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault());
    private final SimpleDateFormat inputDateFormat2 = new SimpleDateFormat("yyyy年 MM月 dd日", Locale.getDefault());
    private final SimpleDateFormat inputDateFormat3 = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());

    private Button mStart;

    /**
     * Produces the eight-digit birth key, e.g. 7 March 1990 becomes "19900307". This is the same
     * layout that initBirth slices with substring.
     */
    private SimpleDateFormat sendformat = new SimpleDateFormat("yyyyMMdd");
    /**
     * One flag per field, set by the dialog callbacks and the name watcher. reCheckButton ANDs
     * them, and in add mode it includes the weight flag.
     */
    private boolean mNameCheck = false;
    private boolean mGenderCheck = false;
    private boolean mBirthCheck = false;
    private boolean mHeightCheck = false;
    private boolean mWeightCheck = false;

    private Date mInputDate;

    /**
     * Read from the "edit" intent extra. It chooses between the modify and add flows and decides
     * whether the fields are prefilled.
     */
    private boolean mEditMode = false;

    /**
     * Result of the last reCheckButton call. clickRegisterComplete sends nothing while it is
     * false.
     */
    private boolean mInputAll = false;

    /**
     * Target file for the camera capture. onActivityResult reads it back when ACTION_CAMERA
     * returns, so it must be set before the capture intent starts.
     */
    private File filePath;
    /**
     * Static, so it holds the view found by whichever instance ran onCreate most recently.
     */
    private static ImageView iv_img;
    /**
     * JSON request body. serverProfileMultipart rebuilds it with getJSONString once the image info
     * is known.
     */
    private String upLoadBody;
    /**
     * In edit mode this is the same object as mUserProfiles, so submitting changes the passed
     * profile in place and keeps its id, owner and image fields.
     */
    private UserProfiles upLoadUserProfiles;
    /**
     * Stays null until a crop result arrives. When it is non-null, clickRegisterComplete uploads
     * the image before saving the profile.
     */
    private Uri upLoadImageUri = null;

    private RequestManager mGlideRequestManager;

    /**
     * Set only in edit mode and null in add mode, which is why reCheckButton checks it for null
     * before reading owner.
     */
    private UserProfiles mUserProfiles;

    /**
     * Holds the image URL returned by the upload. It is copied into ImageInfo.url.
     */
    private String uploadUrl = "";




    /**
     * Deletes every file under dirName, taken relative to the external storage root, and recurses
     * into subdirectories while leaving the directories themselves in place. For example,
     * "/TOI_Image" containing folder "a" recurses with "/TOI_Image/a". onCreate calls it on the
     * same folder that clickPhotoEdit writes camera temp files into.
     */
    public static void setDirEmpty(String dirName) {

        String path = Environment.getExternalStorageDirectory().toString() + dirName;
        TOILog.d("path = " + path);

        File file = new File(path);
        File[] childFileList = file.listFiles();

        // For a missing folder, listFiles gives null, and this check keeps the loop from running.
        if(file.exists())
        {
            for(File childFile : childFileList)
            {
                if(childFile.isDirectory())
                {
                    setDirEmpty(dirName + "/" + childFile.getName());     //하위 디렉토리
                }
                else
                {
                    childFile.delete();    //하위 파일
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Copies the displayed name, gender, birth date and height back into mUserProfiles and returns
     * the profile serialized with Gson. Gender becomes "MALE" only when the text equals the
     * localized male string, ignoring case; any other text gives "FEMALE".
     */
    private String getModifyData(){

        mUserProfiles.name = mNameTOIUnderLineEditText.getEditText().getText().toString(); // 닉네임

        mUserProfiles.gender = mGenderTOIUnderLineTextView.getTextView().getText().toString().equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.male))? "MALE" : "FEMALE"; // 성별
        try {
            mInputDate = inputDateFormat.parse(mBirthTOIUnderLineTextView.getTextView().getText().toString());
        } catch (ParseException ex) {

        }
        mUserProfiles.birthDay = sendformat.format(mInputDate);

        mUserProfiles.height = Float.valueOf(mHeightTOIUnderLineTextView.getTextView().getText().toString());

        Gson gson =new Gson();
        return gson.toJson(mUserProfiles);
    }

    /**
     * Handles only the ACTION_CAMERA request code. grantResults[0] belongs to
     * READ_EXTERNAL_STORAGE, the first permission requested, and when it is granted,
     * requestFilePermission checks the write permission and opens the album picker directly
     * instead of the photo choice dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (ACTION_CAMERA == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestFilePermission();
        }
    }

    /**
     * Turns on the character counter and registers this activity as the watcher, so typing updates
     * mNameCheck through textWatcherListener. In edit mode the stored name is prefilled.
     */
    private void initName() {
        mNameTOIUnderLineEditText = findViewById(R.id.nameTOIUnderLineEditText);
        mNameTOIUnderLineEditText.setTextCount(true);
        mNameTOIUnderLineEditText.setListener(this);
        if(mEditMode)
            mNameTOIUnderLineEditText.getEditText().setText(mUserProfiles.name);
    }

    private void initGender() {

        // The dialog is built before the text view is looked up; its callbacks only run later, on
        // a click. OK stores the choice and marks gender as set. Cancel recomputes the flag from
        // whether the field already has text, so cancelling on a filled field keeps it valid.
        mTOIGenderDialog = new TOIGenderDialog(this , new TOIGenderDialog.DialogListener() {
            @Override
            public void clickOKDialogListener(String currentString) {
                mGenderTOIUnderLineTextView.getTextView().setText(currentString);
                mGenderCheck = true;
                reCheckButton(false);
            }

            @Override
            public void clickCancelDialogListener() {
                mGenderCheck = mGenderTOIUnderLineTextView.getTextView().getText().toString().length() == 0? false : true;
                reCheckButton(false);
            }
        });

        mGenderTOIUnderLineTextView = findViewById(R.id.genderTOIUnderLineTextView);
        mGenderTOIUnderLineTextView.setClickListener(new TOIDarkUnderLineTextView.ClickListener() {
            @Override
            public void clickTOIUnderLineTextView() {
                // Presets the dialog with the current text, so reopening it starts from the last
                // choice.
                mTOIGenderDialog.show();
                mTOIGenderDialog.setData(mGenderTOIUnderLineTextView.getTextView().getText().toString());
            }
        });

        if(mEditMode) {
            // A stored gender of "MALE", in any case, shows the male string; any other value shows
            // the female string.
            mGenderTOIUnderLineTextView.getTextView().setText(mUserProfiles.gender.equalsIgnoreCase("MALE")? getApplicationContext().getResources().getString(R.string.male) : getApplicationContext().getResources().getString(R.string.female));
        }
    }

    /**
     * Follows the same dialog pattern as initGender, with OK setting the flag and Cancel
     * recomputing it from whether the field has text.
     */
    private void initBirth() {

        mTOIBirthDialog = new TOIBirthDialog(this , new TOIBirthDialog.DialogListener() {
            @Override
            public void clickOKDialogListener(String currentString) {
                mBirthTOIUnderLineTextView.getTextView().setText(currentString);
                mBirthCheck = true;
                reCheckButton(false);
            }

            @Override
            public void clickCancelDialogListener() {
                mBirthCheck = mBirthTOIUnderLineTextView.getTextView().getText().toString().length() == 0? false : true;
                reCheckButton(false);
            }
        });

        mBirthTOIUnderLineTextView = findViewById(R.id.birthTOIUnderLineTextView);
        mBirthTOIUnderLineTextView.setClickListener(new TOIDarkUnderLineTextView.ClickListener() {
            @Override
            public void clickTOIUnderLineTextView() {
                mTOIBirthDialog.show();
                mTOIBirthDialog.setData(mBirthTOIUnderLineTextView.getTextView().getText().toString());
            }
        });

        if(mEditMode) {
            String mDay = mUserProfiles.birthDay;
            TOILog.d("mDay = " + mDay);
            // birthDay must be a digit string in yyyyMMdd form with at least six characters. For
            // example, "19900307" yields year 1990, month 3 and day 7, which UnitUtil turns into
            // display text.
            String formatBirth = UnitUtil.getBirthToString(Integer.parseInt(mDay.substring(0, 4)), Integer.parseInt(mDay.substring(4, 6)), Integer.parseInt(mDay.substring(6)));

            mBirthTOIUnderLineTextView.getTextView().setText(formatBirth);
        }
    }

    /**
     * The unit label comes from TOIData's HeightUnit. In edit mode the raw stored height goes to
     * the dialog through setRealValue, and the field shows it converted to the display unit.
     * clickRegisterComplete reverses that conversion with convertHeightReverse.
     */
    private void initHeight() {

        mTOIHeightDialog = new TOIHeightDialog(this, new TOIHeightDialog.DialogListener() {
            @Override
            public void clickOKDialogListener(String currentString) {
                mHeightTOIUnderLineTextView.getTextView().setText(currentString);
                mHeightCheck = true;
                reCheckButton(false);
            }

            @Override
            public void clickCancelDialogListener() {
                mHeightCheck = mHeightTOIUnderLineTextView.getTextView().getText().toString().length() == 0? false : true;
                reCheckButton(false);
            }
        });

        mHeightTOIUnderLineTextView = findViewById(R.id.heightTOIUnderLineTextView);
        mHeightTOIUnderLineTextView.setUnitText(true, TOIData.getInstance().HeightUnit);
        mHeightTOIUnderLineTextView.setClickListener(new TOIDarkUnderLineTextView.ClickListener() {
            @Override
            public void clickTOIUnderLineTextView() {
                mTOIHeightDialog.show();
                mTOIHeightDialog.setData(mHeightTOIUnderLineTextView.getTextView().getText().toString());
            }
        });

        if(mEditMode) {
            mTOIHeightDialog.setRealValue(mUserProfiles.height);
            mHeightTOIUnderLineTextView.getTextView().setText(UnitUtil.convertHeight(this, mUserProfiles.height));
        }

    }

    /**
     * Weight is asked for only when adding a profile, and serverProfileAdd posts it as the first
     * weight entry. In edit mode the field is hidden, so mWeightCheck stays false.
     */
    private void initWeight() {

        mTOIWeightDialog = new TOIWeightDialog(this, new TOIWeightDialog.DialogListener() {
            @Override
            public void clickOKDialogListener(String currentString) {
                mWeightTOIUnderLineTextView.getTextView().setText(currentString);
                mWeightCheck = true;
                reCheckButton(false);
            }

            @Override
            public void clickCancelDialogListener() {
                mWeightCheck = mWeightTOIUnderLineTextView.getTextView().getText().toString().length() == 0? false : true;
                reCheckButton(false);
            }
        });

        mWeightTOIUnderLineTextView = findViewById(R.id.weightTOIUnderLineTextView);
        mWeightTOIUnderLineTextView.setUnitText(true, TOIData.getInstance().WeightUnit);
        mWeightTOIUnderLineTextView.setClickListener(new TOIDarkUnderLineTextView.ClickListener() {
            @Override
            public void clickTOIUnderLineTextView() {
                mTOIWeightDialog.show();
                mTOIWeightDialog.setData(mWeightTOIUnderLineTextView.getTextView().getText().toString());
            }
        });

        if(mEditMode){
            mWeightTOIUnderLineTextView.setVisibility(View.GONE);
        }else{
            mWeightTOIUnderLineTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound from the layout and submits through the same path as the start button in add mode.
     */
    public void clickProcess(View view) {
        clickRegisterComplete();
    }

    @Override
    public void clickBackButton(View view) {
        finish();
    }

    /**
     * In edit mode the start button acts as delete; it is hidden for the owner profile. The user
     * must confirm in a TOIDialog, and OK calls serverProfileDelete. In add mode the button
     * submits the form instead.
     */
    public void clickProfileBtn(View view) {
        TOILog.d("clickProfileBtn");
        if(mEditMode)
        {
            String msg = getString(R.string.setting_profile_delete);
            new TOIDialog(
                    this,
                    msg,
                    getResources().getString(R.string.ok_button),
                    getResources().getString(R.string.cancel_button),
                    Gravity.LEFT,
                    new TOIDialog.DialogListener() {
                        @Override
                        public void clickDialogListener(boolean isCancel) {
                            TOILog.d("mUserProfiles.getId() = " + mUserProfiles.id);
                            // isCancel false means the user pressed OK.
                            if(!isCancel)
                                serverProfileDelete(mUserProfiles.id);
                        }
                    }
            ).show();
        }
        else
            clickRegisterComplete();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_manager);

        setStatusBarColor(R.color.c_1c1c1e);

        mStart = findViewById(R.id.bt_start);

        // Edit mode also needs a "profile" extra, because the init methods and the branch below
        // read mUserProfiles.
        mEditMode = getIntent().getBooleanExtra("edit", false);

        if(mEditMode) {

            mUserProfiles = (UserProfiles) getIntent().getSerializableExtra("profile");

            Gson gson =new Gson();
            TOILog.d("mProfileData = " + gson.toJson(mUserProfiles));

            setTitle(getResources().getString(R.string.profile_modify));
            setProcess(getResources().getString(R.string.save_button));
            // The owner profile offers no delete button. Other profiles relabel the start button
            // as delete in red.
            if(mUserProfiles.owner) {
                mStart.setVisibility(View.GONE);
            }else{
                mStart.setText(getString(R.string.profile_delete));
                mStart.setTextColor(getResources().getColor(R.color.font_961e1e));
            }

            iv_img = findViewById(R.id.iv_img);
            mGlideRequestManager = Glide.with(this);

            if(mUserProfiles.image != null) {
                // Posting to iv_img makes the Glide load run on the main thread after onCreate
                // returns. The load center-crops the stored image URL and shows the account
                // placeholder meanwhile.
                iv_img.post(new Runnable() {
                    @Override
                    public void run() {
                        MultiTransformation multiTransformation = new MultiTransformation<>(new CenterCrop());
                        mGlideRequestManager.load(mUserProfiles.image.url).placeholder(R.drawable.account).apply(bitmapTransform(multiTransformation)).into(iv_img);
                    }
                });
            }else {
                iv_img.setBackgroundResource(R.drawable.img_profile_default);
            }
        } else {
            // In add mode the start button starts invisible. reCheckButton only changes its
            // colours and text, and clickProcess submits.
            mGlideRequestManager = Glide.with(this);
            setTitle(getResources().getString(R.string.profile_add));
            setProcess(getResources().getString(R.string.ok_button));
            mStart.setText("확인");
            mStart.setTextColor(getResources().getColor(R.color.font_326eff));
            mStart.setVisibility(View.INVISIBLE);

            iv_img = findViewById(R.id.iv_img);
        }
        // The init methods read mEditMode and mUserProfiles, so they must run after both are set
        // above.
        initName();
        initGender();
        initBirth();
        initHeight();
        initWeight();
        // Clears camera temp files left from earlier captures each time the screen is created.
        setDirEmpty("/TOI_Image");

    }

    /**
     * On success, returns RESULT_OK with "modify" set to false. Editing returns "modify" true, so
     * the caller can tell a deletion from an edit. On failure, it shows the network message and
     * stays open.
     */
    private void serverProfileDelete(String id) {

        TOILog.d("serverProfileDelete");
        TOIHttpsProfile toiHttpsProfile = new TOIHttpsProfile(this);
        toiHttpsProfile.requestProfileDelete(id, new TOIHttpsInterface() {
            @Override
            public void onResult(boolean Result, TOIHttpResult toiHttpResult) {
                if (Result) {
                    Intent intent = new Intent();
                    intent.putExtra("modify", false);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showMessageNetWork(toiHttpResult);
                }
            }
        });
    }


    /**
     * Validates the form, builds the profile to send and chooses among three paths: image upload
     * first, modify directly, or add directly.
     */
    public void clickRegisterComplete() {

        // In edit mode, passing true recomputes the flags from the field texts and ignores weight.
        // In add mode, passing false uses the stored flags, including weight.
        reCheckButton(mEditMode);

        TOILog.d("mInputAll = " + mInputAll);

        if(mInputAll) {
            // The progress indicator shown here is dismissed in the modify and add callbacks.
            showProgress(false);

            TOILog.d("mUserProfiles = " + new Gson().toJson(mUserProfiles));

            if(mEditMode)
                upLoadUserProfiles = mUserProfiles;
            else
                upLoadUserProfiles = new UserProfiles();

            upLoadUserProfiles.name = mNameTOIUnderLineEditText.getEditText().getText().toString();

            // Maps the displayed gender back to "MALE" or "FEMALE" the same way as getModifyData.
            upLoadUserProfiles.gender = mGenderTOIUnderLineTextView.getTextView().getText().toString().equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.male))? "MALE" : "FEMALE";

            // Parses the displayed birth text back through UnitUtil. For example, a shown date of
            // 7 March 1990 is sent as "19900307".
            Calendar mBirth = UnitUtil.getStringtoBirth(mBirthTOIUnderLineTextView.getTextView().getText().toString());

            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd");
            String date2 = dateFormat2.format(mBirth.getTime());

            upLoadUserProfiles.birthDay = date2;
            // Converts the displayed height from the display unit back to the stored unit string,
            // then parses it as a float.
            upLoadUserProfiles.height = Float.parseFloat(UnitUtil.convertHeightReverse(this, mHeightTOIUnderLineTextView.getTextView().getText().toString()));

            Gson gson =new Gson();

            upLoadBody = gson.toJson(upLoadUserProfiles);
            TOILog.d("body = " + upLoadBody);


            // With a cropped photo, the image is uploaded and the profile is saved from that
            // upload's callback. Without one, the Gson body built above is sent as is.
            if (upLoadImageUri != null) {
                TOILog.d("upLoadImageUri = " + upLoadImageUri);

                serverProfileMultipart(upLoadImageUri);

            } else {

                if (mEditMode) {
                    serverProfileModify(upLoadBody);
                } else {
                    serverProfileAdd(upLoadBody);
                }

            }

        }
    }

    private void serverProfileMultipart(Uri uri) {

        TOILog.d("uri = "+uri);

        // Uploads the image and, on success, fills an ImageInfo from the returned URL and the
        // local file, then saves the profile through modify or add.
        new TOIHttpsImage(this).uploadImage(uri, new TOIHttpsInterface() {
            @Override
            public void onResult(boolean Result, TOIHttpResult toiHttpResult) {

                if (Result) {

                    TOILog.d("toiHttpResult.getData() = " + toiHttpResult.getData());
                    // The upload result data is cast to String and used as the image URL.
                    uploadUrl = (String) toiHttpResult.getData();
                    ImageInfo imageinfo = new ImageInfo();

                    // upLoadImageUri always comes from Uri.fromFile, so getPath gives a filesystem
                    // path. The file length is narrowed to an int for size.
                    File file = new File(uri.getPath());
                    TOILog.d("file = "+file.getName());
                    imageinfo.filename = file.getName();
                    imageinfo.size = (int) file.length();
                    imageinfo.url = uploadUrl;
                    // Width and height are set only if the bitmap reads. On an IOException they
                    // keep their defaults, while filename, size and url are already set.
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        imageinfo.width = bitmap.getWidth();
                        imageinfo.height = bitmap.getHeight();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    upLoadUserProfiles.image = imageinfo;
                    // Here the body is built with getJSONString rather than Gson. It passes the
                    // profile's owner flag in edit mode and false for a new profile.
                    if(mEditMode)
                        upLoadBody = upLoadUserProfiles.getJSONString(mUserProfiles.owner, mEditMode);
                    else
                        upLoadBody = upLoadUserProfiles.getJSONString(false, mEditMode);

                    TOILog.d("upLoadBody = " + upLoadBody);
                    TOILog.d("mEditMode = " + mEditMode);

                    if (mEditMode) {
                        serverProfileModify(upLoadBody);
                    } else {
                        serverProfileAdd(upLoadBody);
                    }

                } else {
                    showMessageNetWork(toiHttpResult);
                }
            }
        });

    }

    /**
     * On success, dismisses progress and finishes with RESULT_OK and "modify" true. On failure, it
     * shows the network message and stays on the screen.
     */
    private void serverProfileModify(String body) {

        TOILog.d("body = " + body);
        new TOIHttpsProfile(this).requestProfileModify(body, new TOIHttpsInterface() {
            @Override
            public void onResult(boolean Result, TOIHttpResult toiHttpResult) {

                if (Result) {
                    dismissProgress();
                    Intent intent = new Intent();
                    intent.putExtra("modify", true);
                    setResult(Activity.RESULT_OK, intent);
                    TOILog.d("RESULT_OK");
                    finish();
                } else {
                    showMessageNetWork(toiHttpResult);
                }
            }
        });
    }

    /**
     * On success, parses the returned profile to get its new id and then posts the entered weight
     * under that id.
     */
    private void serverProfileAdd(String body) {

        TOILog.d("body = " + body);
        new TOIHttpsProfile(this).requestProfileAdd(body, new TOIHttpsInterface() {

            @Override
            public void onResult(boolean Result, TOIHttpResult toiHttpResult) {

                // Progress is dismissed before Result is checked, so it also closes on failure.
                dismissProgress();

                if(Result) {

                    UserProfiles tmpProfileData = new Gson().fromJson(toiHttpResult.getData().toString(), UserProfiles.class);

                    TOILog.d(new Gson().toJson(tmpProfileData));

                    Weight weight = new Weight();
                    // Converts the weight text from the display unit back before parsing it as a
                    // float.
                    weight.weight = Float.parseFloat(UnitUtil.convertWeightReverse(ProfileManagerActivity.this, mWeightTOIUnderLineTextView.getTextView().getText().toString()));

                    Gson gson =new Gson();

                    // This callback finishes with RESULT_OK without reading Result, so the profile
                    // counts as added whatever the weight request returns.
                    new TOIHttpsWeight(ProfileManagerActivity.this).requestAddWeight(tmpProfileData.id, gson.toJson(weight), new TOIHttpsInterface() {
                        @Override
                        public void onResult(boolean Result, TOIHttpResult toiHttpResult) {

                            dismissProgress();

                            setResult(RESULT_OK);
                            finish();
                        }
                    });

                }else{
                    showMessageNetWork(toiHttpResult);
                }

            }
        });
    }

    /**
     * Any non-empty text, whitespace included, marks the name as set, and then the button state is
     * refreshed.
     */
    @Override
    public void textWatcherListener(String text) {
        TOILog.d("text = "+text);
        mNameCheck = text.length() > 0 ? true:false;

        reCheckButton(false);
    }

    /**
     * With isModify true, rebuilds the four flags from the field texts and sets mInputAll from
     * them, ignoring weight and leaving the button colours alone. With false, it combines the
     * stored five flags, recolours the button and sets mInputAll. For example, in add mode with
     * name, gender, birth and height filled but no weight, the result is false and the button
     * turns grey.
     */
    private boolean reCheckButton(boolean isModify){

        TOILog.d("editMode = "+isModify);

        if(isModify){
            mNameCheck = mNameTOIUnderLineEditText.getEditText().getText().length() > 0 ? true:false;
            mGenderCheck = mGenderTOIUnderLineTextView.getTextView().getText().toString().length() == 0 ? false : true;
            mBirthCheck = mBirthTOIUnderLineTextView.getTextView().getText().toString().length() == 0 ? false : true;
            mHeightCheck = mHeightTOIUnderLineTextView.getTextView().getText().toString().length() == 0 ? false : true;

            TOILog.d("mNameCheck = "+mNameCheck);
            TOILog.d("mGenderCheck = "+mGenderCheck);
            TOILog.d("mBirthCheck = "+mBirthCheck);
            TOILog.d("mHeightCheck = "+mHeightCheck);

            mInputAll = mNameCheck && mGenderCheck && mBirthCheck && mHeightCheck;

        }else {
            if (mNameCheck && mGenderCheck && mBirthCheck && mHeightCheck && mWeightCheck) {
                mStart.setBackgroundColor(getResources().getColor(R.color.c_ffdc00));
                mStart.setTextColor(getResources().getColor(R.color.font_313131));

                mInputAll = true;
            } else {
                mInputAll = false;
                mStart.setBackgroundColor(getResources().getColor(R.color.c_f7f7f7));
                mStart.setTextColor(getResources().getColor(R.color.font_bebebe));

                // In edit mode mWeightCheck never becomes true, so this branch always runs there.
                // For a non-owner profile it restores the delete label and colours.
                if (mUserProfiles != null && mUserProfiles.owner == false) {

                    mStart.setText(getString(R.string.profile_delete));
                    mStart.setBackgroundColor(getResources().getColor(R.color.c_262628));
                    mStart.setTextColor(getResources().getColor(R.color.font_961e1e));
                }
            }
        }

        return mInputAll;
    }


    /**
     * Checks the write permission again. If it is still missing, both storage permissions are
     * requested again; otherwise the album picker opens.
     */
    public void requestFilePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACTION_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
            startActivityForResult(intent, ACTION_ALBUM);
        }
    }

    /**
     * Requests storage permissions first if write access is missing. Once access is granted, it
     * lets the user choose the camera (true) or the album (false) in TOIPhotoSelectDialog.
     */
    public void clickPhotoEdit(View v){
        TOILog.d("");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACTION_CAMERA);
        } else {
            TOIPhotoSelectDialog toiPhotoSelectDialog = new TOIPhotoSelectDialog();
            toiPhotoSelectDialog.setListener(new TOIPhotoSelectDialog.DialogListener() {
                @Override
                public void clickDialogListener(boolean type) {
                    if (type) { // 사진 촬영 일때
                        TOILog.d("");

                        try {
                            String folder = "/TOI_Image";
                            folder = Environment.getExternalStorageDirectory().getAbsolutePath() + folder;
                            File path = new File(folder);

                            if (!path.exists()) {
                                path.mkdir();
                            }
                            TOILog.d("");

                            // createTempFile creates a uniquely named IMG*.jpg in the TOI_Image
                            // folder. setDirEmpty empties that folder on the next onCreate.
                            filePath = File.createTempFile("IMG", ".jpg", path);

                            if (!filePath.exists()) {
                                filePath.createNewFile();
                            }
                            TOILog.d("");
                            // The authority is the package name plus ".provider". getUriForFile
                            // needs a FileProvider registered under that authority that covers
                            // this folder.
                            String providerPath = String.format(Locale.ENGLISH, "%s%s", getPackageName(), ".provider");
                            Uri providerUri = FileProvider.getUriForFile(ProfileManagerActivity.this, providerPath, filePath);

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT, the camera writes the full image to filePath.
                            // That is why the ACTION_CAMERA result reads filePath instead of the
                            // result intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, providerUri);
                            startActivityForResult(intent, ACTION_CAMERA);

                            TOILog.d("");

                        } catch (Exception e) {
                            TOILog.d(e.toString());
                            Toast.makeText(ProfileManagerActivity.this, getString(R.string.photo_save_failed), Toast.LENGTH_SHORT).show();
                        }


                    } else { // 사진 앨범 선택 일때
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                        startActivityForResult(intent, ACTION_ALBUM);
                    }
                }
            });
            toiPhotoSelectDialog.show(getSupportFragmentManager(), "YearMonthPickerTest");

        }
    }

    private void initImage(String url) {

    }

    /**
     * Only RESULT_OK results are handled. Camera and album results go on to CropImageActivity, and
     * the crop result sets upLoadImageUri and shows a preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case ACTION_CAMERA: {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, only the image dimensions are read, without
                    // allocating pixels; they are used only for logging.
                    o.inJustDecodeBounds = true;

                    TOILog.d("filePath = " + filePath);
                    try {
                        InputStream inputStream = new FileInputStream(filePath);
                        BitmapFactory.decodeStream(inputStream, null, o);
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int IMG_WIDTH = o.outWidth;
                    int IMG_HEIGHT = o.outHeight;

                    TOILog.d("width = " + IMG_WIDTH);
                    TOILog.d("height = " + IMG_HEIGHT);

                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    // inSampleSize 4 decodes at a quarter of the width and height, e.g. 4000x3000
                    // becomes 1000x750. This bitmap is only used for logging.
                    o2.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath.getAbsolutePath(), o2);

                    TOILog.d("bitmap getWidth = " + bitmap.getWidth());
                    TOILog.d("bitmap getHeight = " + bitmap.getHeight());


                    Intent intent = new Intent(this, CropImageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Passes the captured file as a file Uri under the "photoUri" key that the
                    // crop screen receives.
                    intent.putExtra("photoUri", Uri.fromFile(filePath));

                    startActivityForResult(intent, ACTION_CROP);

                }
                break;

                case ACTION_ALBUM: {
                    // The album picker returns the chosen image's Uri in the result data, and it
                    // goes to the crop screen unchanged.
                    Uri imageUri = data.getData();

                    Intent intent = new Intent(this, CropImageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("photoUri", imageUri);
                    startActivityForResult(intent, ACTION_CROP);
                }
                break;

                case ACTION_CROP: {
                    // The crop screen returns a Uri under "photo", whose string is used as a file
                    // path. Uri.fromFile turns it into a file Uri, which serverProfileMultipart
                    // relies on when it calls getPath.
                    Uri photoUri = data.getParcelableExtra("photo");

                    TOILog.d("uri = " + photoUri.toString());

                    String path = photoUri.toString();
                    File file = new File(path);

                    upLoadImageUri = Uri.fromFile(file);

                    TOILog.d("imageUri = " + upLoadImageUri.toString());

                    // upLoadImageUri is set even if the file is missing; only the preview depends
                    // on the file existing.
                    if (file.exists()) {
                        Handler mHandler = new Handler();
                        // After a 500 ms delay, loads the cropped image into iv_img with center
                        // crop and rounded corners of radius 100.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MultiTransformation multiTransformation = new MultiTransformation<>(new CenterCrop(), new RoundedCorners(100));
                                mGlideRequestManager.load(upLoadImageUri).apply(bitmapTransform(multiTransformation)).into(iv_img);
                            }
                        }, 500);
                    }
                }
                break;
            }
        }
    }
}
