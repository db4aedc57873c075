/*
 * Registers the owner's profile: a name field and four picker dialogs (gender, birth date, units,
 * height) fill underlined text views, and each field keeps a flag that is true while it holds
 * text. reCheckButton combines the flags into mNext and recolours the start button to match. When
 * mNext is set, clickRegisterComplete builds a UserProfiles JSON body and serverProfileAdd posts
 * it. On success it logs in again, choosing the stored email and password or the stored
 * KAKAO_TOKEN by the login type in TOIData, then opens pairing. The chosen units are written into
 * the shared TOIData singleton, which both the height field and the request body read.
 */
package com.mimera.scale.cn.ui.login;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIBirthDialog;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.control.TOIGenderDialog;
import com.mimera.scale.cn.control.TOIHeightDialog;
import com.mimera.scale.cn.control.TOIUnderLineEditText;
import com.mimera.scale.cn.control.TOIUnderLineTextView;
import com.mimera.scale.cn.control.TOIUnitDialog;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsLogin;
import com.mimera.scale.cn.network.TOIHttpsProfile;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.pairing.PairingReadyActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.TOIPreferencesUtil;
import com.mimera.scale.cn.util.UnitUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class OwnerProfileRegisterActivity extends TOIBaseActivity implements TOIUnderLineEditText.TextWatcherListener {

    private Button mStart;
    private TOIUnderLineEditText mNameTOIUnderLineEditText;
    private TOIUnderLineTextView mGenderTOIUnderLineTextView;
    private TOIUnderLineTextView mBirthTOIUnderLineTextView;
    private TOIUnderLineTextView mUnitTOIUnderLineTextView;
    private TOIUnderLineTextView mHeightTOIUnderLineTextView;

    private TOIGenderDialog mTOIGenderDialog;
    private TOIBirthDialog mTOIBirthDialog;
    private TOIUnitDialog mTOIUnitDialog;
    private TOIHeightDialog mTOIHeightDialog;

    /**
     * Each flag mirrors whether its field is non-empty, and mNext is true only while all five are,
     * so it decides whether clickRegisterComplete does anything.
     */
    private boolean mNameCheck = false;
    private boolean mGenderCheck = false;
    private boolean mBirthCheck = false;
    private boolean mUnitCheck = false;
    private boolean mHeightCheck = false;
    private boolean mNext = false;

    private String mHeightUnit = "";
    private String mWeightUnit = "";

    // 회원가입시 기입한 정보를 스크랩하기 위함
    private TOIPreferencesUtil mToiPreferencesUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_profile_register);
        mToiPreferencesUtil = new TOIPreferencesUtil(this);

        mStart = findViewById(R.id.bt_start);
        findViewById(R.id.bt_close).setVisibility(View.GONE);

        initName();
        initGender();
        initBirth();
        initUnit();
        initHeight();

        // Runs after every init so the flags start from what the views already show; for example,
        // the unit field was filled with "kg - cm" in initUnit, so mUnitCheck starts true.
        checkTextLength();
    }

    private void initName(){
        mNameTOIUnderLineEditText = findViewById(R.id.nameTOIUnderLineEditText);
        mNameTOIUnderLineEditText.setTextCount(true);
        mNameTOIUnderLineEditText.setListener(this);
    }

    private void initGender(){
        mTOIGenderDialog = new TOIGenderDialog(this, new TOIGenderDialog.DialogListener() {
            @Override
            public void clickOKDialogListener(String text) {
                mGenderCheck = true;
                mGenderTOIUnderLineTextView.getTextView().setText(text);
                reCheckButton();
            }
            @Override
            public void clickCancelDialogListener() {
                // On cancel the flag is recomputed from the current text, so an earlier valid
                // choice still counts and an untouched field stays unchecked.
                mGenderCheck = mGenderTOIUnderLineTextView.getTextView().getText().toString().length() == 0 ? false : true;
                reCheckButton();
            }
        });
        mGenderTOIUnderLineTextView = findViewById(R.id.genderTOIUnderLineTextView);
        mGenderTOIUnderLineTextView.setClickListener(new TOIUnderLineTextView.ClickListener() {
            @Override
            public void clickTOIUnderLineTextView() {
                mTOIGenderDialog.setData(mGenderTOIUnderLineTextView.getTextView().getText().toString());
                mTOIGenderDialog.show();
            }
        });
    }

    private void initBirth(){
        mTOIBirthDialog = new TOIBirthDialog(this, new TOIBirthDialog.DialogListener() {
            @Override
            public void clickOKDialogListener(String text) {
                mBirthTOIUnderLineTextView.getTextView().setText(text);
                mBirthCheck= true;
                reCheckButton();
            }
            @Override
            public void clickCancelDialogListener() {
                mBirthCheck = mBirthTOIUnderLineTextView.getTextView().getText().toString().length() == 0 ? false : true;
                reCheckButton();
            }
        });
        mBirthTOIUnderLineTextView = findViewById(R.id.birthTOIUnderLineTextView);
        mBirthTOIUnderLineTextView.setClickListener(new TOIUnderLineTextView.ClickListener() {
            @Override
            public void clickTOIUnderLineTextView() {
                mTOIBirthDialog.setData(mBirthTOIUnderLineTextView.getTextView().getText().toString());
                mTOIBirthDialog.show();
            }
        });
    }

    private void initUnit(){
        mTOIUnitDialog = new TOIUnitDialog(this, new TOIUnitDialog.DialogListener() {
            @Override
            public void clickOKDialogListener(String text) {
                // setUnit must update TOIData first, because the height dialog's setUnit and the
                // height field's unit label both read the new HeightUnit from TOIData.
                setUnit(text);
                if(mTOIHeightDialog != null){
                    mTOIHeightDialog.setUnit();
                }
                mHeightTOIUnderLineTextView.setUnitText(true, TOIData.getInstance().HeightUnit);
                mUnitTOIUnderLineTextView.getTextView().setText(text);
                mUnitCheck = true;

                reCheckButton();
            }
            @Override
            public void clickCancelDialogListener() {
                mUnitCheck = mUnitTOIUnderLineTextView.getTextView().getText().toString().length() == 0 ? false : true;
                reCheckButton();
            }
        });
        mUnitTOIUnderLineTextView = findViewById(R.id.unitTOIUnderLineTextView);
        // This text is only a label; TOIData's units change only when the dialog's OK callback
        // calls setUnit.
        mUnitTOIUnderLineTextView.getTextView().setText("kg - cm");
        mUnitTOIUnderLineTextView.setClickListener(new TOIUnderLineTextView.ClickListener() {
            @Override
            public void clickTOIUnderLineTextView() {
                mTOIUnitDialog.setData(mUnitTOIUnderLineTextView.getTextView().getText().toString());
                mTOIUnitDialog.show();
            }
        });
    }

    private void initHeight(){

        mTOIHeightDialog = new TOIHeightDialog(this, new TOIHeightDialog.DialogListener() {
            @Override
            public void clickOKDialogListener(String text) {
                mHeightTOIUnderLineTextView.getTextView().setText(text);
                mHeightCheck = true;
                reCheckButton();
            }
            @Override
            public void clickCancelDialogListener() {
                mHeightCheck = mHeightTOIUnderLineTextView.getTextView().getText().toString().length() == 0 ? false : true;
                reCheckButton();
            }
        });
        mHeightTOIUnderLineTextView = findViewById(R.id.heightTOIUnderLineTextView);
        // The unit label comes from whatever HeightUnit TOIData holds when the screen opens, and
        // it is refreshed in the unit dialog's OK callback.
        mHeightTOIUnderLineTextView.setUnitText(true, TOIData.getInstance().HeightUnit);
        mHeightTOIUnderLineTextView.setClickListener(new TOIUnderLineTextView.ClickListener() {
            @Override
            public void clickTOIUnderLineTextView() {
                mTOIHeightDialog.setData(mHeightTOIUnderLineTextView.getTextView().getText().toString());
                mTOIHeightDialog.show();
            }
        });
    }

    private void checkTextLength(){
        // Each flag is true exactly when the text is non-empty; the content itself is not checked
        // here.
        mNameCheck = mNameTOIUnderLineEditText.getEditText().getText().toString().length() == 0 ? false : true;
        mGenderCheck = mGenderTOIUnderLineTextView.getTextView().getText().toString().length() == 0 ? false : true;
        mBirthCheck = mBirthTOIUnderLineTextView.getTextView().getText().toString().length() == 0 ? false : true;
        mUnitCheck = mUnitTOIUnderLineTextView.getTextView().getText().toString().length() == 0 ? false : true;
        mHeightCheck = mHeightTOIUnderLineTextView.getTextView().getText().toString().length() == 0 ? false : true;
        reCheckButton();
    }

    @Override
    public void textWatcherListener(String text) {
        TOILog.d("text = " + text);
        // Called by the name edit text on each change, so the start button follows the name field
        // as it is typed or cleared.
        mNameCheck = text.length() > 0 ? true : false;
        reCheckButton();
    }

    /**
     * The button is never disabled here; only its colours and mNext change, and
     * clickRegisterComplete ignores taps while mNext is false.
     */
    private void reCheckButton(){
        if(mNameCheck && mGenderCheck && mBirthCheck && mHeightCheck && mUnitCheck){
            mStart.setBackgroundColor(getResources().getColor(R.color.c_ffdc00));
            mStart.setTextColor(getResources().getColor(R.color.font_313131));
            mNext = true;
        }else{
            mStart.setBackgroundColor(getResources().getColor(R.color.c_f7f7f7));
            mStart.setTextColor(getResources().getColor(R.color.font_bebebe));
            mNext = false;
        }
    }

    @Override
    public void clickBackButton(View view) {
        finish();
    }

    public void clickRegisterComplete(View view){
        if(mNext){

            UserProfiles data = new UserProfiles();
            data.name = mNameTOIUnderLineEditText.getEditText().getText().toString();
            // Any gender text that does not match the male string, ignoring case, is sent as
            // "FEMALE".
            data.gender = mGenderTOIUnderLineTextView.getTextView().getText().toString().equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.male)) ? "MALE" : "FEMALE";
            // UnitUtil parses the shown birth text into a Calendar, which is then reformatted as
            // yyyyMMdd; for example, 5 March 1990 becomes "19900305".
            Calendar calendar = UnitUtil.getStringtoBirth(mBirthTOIUnderLineTextView.getTextView().getText().toString());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            String birth = simpleDateFormat.format(calendar.getTime());
            data.birthDay = birth;
            // The height flag only guarantees non-empty text, so the value must also parse as a
            // float, such as "170.5", or Float.valueOf throws.
            data.height = Float.valueOf(mHeightTOIUnderLineTextView.getTextView().getText().toString());

            // "kg" and "lb" are sent upper-cased as "KG" and "LB", and any other weight unit is
            // sent as "GEUN"; the height unit is only upper-cased, for example "cm" becomes "CM".
            if(!(TOIData.getInstance().WeightUnit.equals("kg")||TOIData.getInstance().WeightUnit.equals("lb"))){
                data.weightUnit = "GEUN";
            }else{
                data.weightUnit = TOIData.getInstance().WeightUnit.toUpperCase();
            }
            data.heightUnit = TOIData.getInstance().HeightUnit.toUpperCase();


            final String body = data.getJSONString(true,false);
            TOILog.d("body = " + body);

            serverProfileAdd(body);

            // Disabled after the request is sent so repeated taps cannot post the profile twice.
            // A failed request enables it again.
            mStart.setEnabled(false);
        }
    }

    private void serverProfileAdd(String body){
        // The profile is added first, and only after it succeeds is the login repeated, so the
        // next screen starts from a fresh login that includes the new profile.
        new TOIHttpsProfile(this).requestProfileAdd(body, new TOIHttpsInterface() {
            @Override
            public void onResult(boolean result, TOIHttpResult toiHttpResult) {
                if (result) {
                    TOIHttpsLogin toiHttpsLogin = new TOIHttpsLogin(OwnerProfileRegisterActivity.this);

                    // An EMAIL login type uses the stored EMAIL and PW preferences, and every
                    // other type uses KAKAO_TOKEN; a missing preference is sent as "".
                    if (TOIData.getInstance().getLoginType() == TOIData.LoginType.EMAIL) {
                        toiHttpsLogin.requestLogin(mToiPreferencesUtil.getString("EMAIL", ""), mToiPreferencesUtil.getString("PW", ""), new TOIHttpsInterface() {
                            @Override
                            public void onResult(boolean result, TOIHttpResult toiHttpResult) {
                                if (result) {
                                    try {
                                        // A result that is not a TOIData, or a false result, ends
                                        // in failLogin through the else branch or the catch.
                                        if (((TOIData) toiHttpResult.getData()).result) {
                                            TOIData.getInstance().setLoginType(TOIData.LoginType.EMAIL);
                                            // The login type is stored again before moving to
                                            // PairingReadyActivity, and finish removes this screen
                                            // so Back cannot return to the completed form.
                                            callActivity(OwnerProfileRegisterActivity.this, PairingReadyActivity.class);
                                            finish();
                                        } else {
                                            failLogin();
                                        }
                                    } catch (Exception ex) {
                                        failLogin();
                                    }
                                } else {
                                    failLogin();
                                }
                            }

                        });
                    }else{

                        toiHttpsLogin.requestLoginKakao(mToiPreferencesUtil.getString("KAKAO_TOKEN", ""), new TOIHttpsInterface() {
                            @Override
                            public void onResult(boolean result, TOIHttpResult toiHttpResult) {
                                if (result) {
                                    try {
                                        if (((TOIData)toiHttpResult.getData()).result) {
                                            TOIData.getInstance().setLoginType(TOIData.LoginType.KAKAO);
                                            callActivity(OwnerProfileRegisterActivity.this, PairingReadyActivity.class);
                                            finish();
                                        }else{
                                            failLogin();
                                        }
                                    }catch (Exception e){
                                        failLogin();
                                    }
                                }else{
                                    failLogin();
                                }
                            }
                        });

                    }
                } else {
                    // A failed profile request enables mStart again, so the user can retry.
                    mStart.setEnabled(true);
                    showMessageNetWork(toiHttpResult);
                }
            }
        });
    }


    /**
     * Whatever the dialog reports, its listener opens EnterActivity and finishes this screen, so a
     * failed login restarts from the entry screen.
     */
    private void failLogin(){
        new TOIDialog(this,getString(R.string.network_err),getString(R.string.confirm_button),Gravity.LEFT, new TOIDialog.DialogListener() {
            @Override
            public void clickDialogListener(boolean result) {
                callActivity(OwnerProfileRegisterActivity.this, EnterActivity.class);
                finish();
            }
        }).show();
    }

    /**
     * Spaces are removed before splitting on "-", so "kg - cm" gives WeightUnit "kg" and
     * HeightUnit "cm"; text without a "-" would throw when index 1 is read.
     */
    private void setUnit(String unit) {
        TOIData.getInstance().WeightUnit = unit.replaceAll(" ", "").split("-")[0];
        TOIData.getInstance().HeightUnit = unit.replaceAll(" ", "").split("-")[1];
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Unlike clickBackButton, which finishes only this screen, the system Back key also
        // finishes every activity below it in the task.
        ActivityCompat.finishAffinity(this);
    }
}
