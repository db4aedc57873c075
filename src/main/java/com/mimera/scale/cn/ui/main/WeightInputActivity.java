/*
 * Screen for typing either a new body weight or a goal weight and saving it to the server, the
 * choice coming from the "clickWeight" extra. onCreate fills the field from the first profile in
 * the user's unit. A TextWatcher keeps the typed text to one decimal digit, and checkMaxValue caps
 * it at the limit for the unit. clickSetWeight converts the text back and sends either a new
 * weight record or the whole profile with the new goal. strAmount holds the last accepted text and
 * lets the watcher tell its own setText calls from typing.
 */
package com.mimera.scale.cn.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.data.Weight;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsProfile;
import com.mimera.scale.cn.network.TOIHttpsWeight;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.main.view.OnSingleClickListener;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.UnitUtil;
import com.mimera.scale.cn.util.ViewUtil;

import java.util.ArrayList;

public class WeightInputActivity extends TOIBaseActivity {

    /**
     * 0 selects weight entry; every other value, the -1 default included, selects goal entry.
     */
    private int mFlag = -1;
    private static final int WEIGHTADD = 0;
    private static final int GOALWEIGHTADD = 1;
    /**
     * Passed with a new weight record; taken from the "id" extra.
     */
    private String mId = "";

    private TextView mInfo;
    private EditText mTOINumberEditText;
    private TextView mUnit;
    /**
     * Last text accepted by the watcher; checkMaxValue writes it back into the field.
     */
    private String strAmount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_input);
        setStatusBarColor(R.color.c_1c1c1e);

        TextView mProcess = findViewById(R.id.tv_process);
        mProcess.setText(getString(R.string.ok_button));

        // The confirm text runs the same save as clickSetWeight from the layout.
        mProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSetWeight(v);
            }
        });

        Intent intent = getIntent();
        mFlag = intent.getIntExtra("clickWeight", -1);
        mId = intent.getStringExtra("id");

        TOILog.d("mFlag = " + mFlag);
        TOILog.d("mId = " + mId);
        mUnit = findViewById(R.id.tv_unit);
        mUnit.setText(TOIData.getInstance().WeightUnit);

        mTOINumberEditText = findViewById(R.id.et_weight);
        mTOINumberEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // checkMaxValue writes strAmount back into the field, which fires this listener
                // again; the equality check ends that loop.
                if (!s.toString().equals(strAmount)) {
                    TOILog.d("s.toString().indexOf(\".\") = " + s.toString().indexOf("."));
                    TOILog.d("s.length() = " + s.length());
                    // Keeps one digit after the point: "72.35" becomes "72.3", while "72." with
                    // nothing after the point is kept as typed.
                    if (s.toString().contains(".") && s.toString().indexOf(".") < s.length() - 1) {
                        strAmount = s.toString().substring(0, s.toString().indexOf(".") + 2);
                        int strLength = strAmount.length();
                        checkMaxValue(strLength);
                    } else {
                        // Text without a point, or ending in one, is taken whole.
                        strAmount = s.toString();
                        int strLength = strAmount.length();
                        checkMaxValue(strLength);
                    }
                }
            }
        });

        mTOINumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (!isFocused) {
                    // A new background resource replaces the view's padding with the drawable's,
                    // so both branches set the 17dp side padding again.
                    mTOINumberEditText.setBackgroundResource(R.drawable.input_pre_2dp);
                    mTOINumberEditText.setPadding((int)ViewUtil.convertDpToPixel(17,WeightInputActivity.this),0, (int)ViewUtil.convertDpToPixel(17,WeightInputActivity.this),0);
                    mUnit.setTextColor(getColor(R.color.font_e6e6e6));
                } else {

                    mTOINumberEditText.setBackgroundResource(R.drawable.input_nor_2dp);
                    mTOINumberEditText.setPadding((int)ViewUtil.convertDpToPixel(17,WeightInputActivity.this),0, (int)ViewUtil.convertDpToPixel(17,WeightInputActivity.this),0);
                    mUnit.setTextColor(getColor(R.color.font_e6e6e6));
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    // Forces the keyboard open each time the field gains focus, including the
                    // requestFocus below.
                    imm.showSoftInput(mTOINumberEditText, InputMethodManager.SHOW_FORCED);
                }
            }
        });
        mTOINumberEditText.requestFocus();

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        // The back area only clears focus and hides the keyboard; it does not close the screen.
        rl_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mTOINumberEditText != null){
                    mTOINumberEditText.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mTOINumberEditText.getWindowToken(), 0);
                }
            }
        });


        mInfo = findViewById(R.id.tv_info);
        ArrayList<UserProfiles> profiles = TOIData.getInstance().getProfileList();
        // The field stays empty when the list is empty or the value is missing; "0.0" is set only
        // when the list is null.
        if (mFlag == WEIGHTADD) {
            mInfo.setText(getString(R.string.input_weight));
            if (profiles != null) {
                if (profiles.size() > 0) {
                    if (profiles.get(0).currentWeight != null) {
                        // The stored current weight (kg) is shown in the user's unit, the unit
                        // it is converted back from on save.
                        mTOINumberEditText.setText(UnitUtil.convertWeight(this, TOIData.getInstance().getProfileList().get(0).currentWeight.weight));
                    }
                }
            } else {
                TOILog.e(TAG, "It has no profile data");
                mTOINumberEditText.setText("0.0");
            }

        } else {
            mInfo.setText(getString(R.string.input_targetweight));
            if (profiles != null) {
                if (profiles.size() > 0) {
                    // A goal of 0 counts as not set, so the field stays empty.
                    if (profiles.get(0).goalWeight != 0) {
                        mTOINumberEditText.setText(UnitUtil.convertWeight(this, TOIData.getInstance().getProfileList().get(0).goalWeight));
                    }
                }
            } else {
                TOILog.e(TAG, "It has no profile data");
                mTOINumberEditText.setText("0.0");
            }
        }
    }

    public void clickSetWeight(View view) {
        // The save runs only when checkDoubleClick returns true.
        if (checkDoubleClick()) {
            TOILog.d("clickSetWeight = " + mFlag);
            // Text with no digit, such as "." alone, is refused like an empty field.
            if (mTOINumberEditText.getText().toString().matches(".*\\d.*") && Float.parseFloat(mTOINumberEditText.getText().toString()) > 0) {
                hideKeyBoard();
                showProgress(false);
                Weight weight = new Weight();
                // The typed value is in the user's unit; convertWeightReverse turns it back, the
                // inverse of the conversion used to fill the field.
                weight.weight = Float.parseFloat(UnitUtil.convertWeightReverse(this,mTOINumberEditText.getText().toString()));

                if (mFlag == WEIGHTADD) {
                    TOILog.d("체중 추가 상황 ");
                    TOIHttpsWeight mTOIHttpsWeight = new TOIHttpsWeight(this);
                    // On failure the screen closes with RESULT_CANCELED only when a response came
                    // back; with none it stays open, the progress already dismissed.
                    mTOIHttpsWeight.requestAddWeight(mId, new Gson().toJson(weight),new TOIHttpsInterface() {
                        @Override
                        public void onResult(boolean result, TOIHttpResult response) {
                            dismissProgress();
                            if (result) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                if (response != null) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }
                        }
                    });
                } else {
                    TOILog.d("목표 체중 설정 상황 ");
                    ArrayList<UserProfiles> profiles = TOIData.getInstance().getProfileList();
                    if (profiles == null || profiles.size() == 0) {
                        // With no profile there is none to set the goal on, so the screen closes.
                        TOILog.e(TAG, "It has no profile data");
                        dismissProgress();
                        setResult(RESULT_CANCELED);
                        finish();
                        return;
                    }
                    final UserProfiles userProfiles = profiles.get(0);
                    // The shared profile object is changed before the request; a failed request
                    // puts its old goal back.
                    final float oldGoalWeight = userProfiles.goalWeight;
                    userProfiles.goalWeight = Float.parseFloat(UnitUtil.convertWeightReverse(this,mTOINumberEditText.getText().toString()));
                    // The body is the whole profile, so its other fields go out as they are held
                    // in memory.
                    String body = new Gson().toJson(userProfiles);
                    TOILog.d("body = " + body);
                    TOIHttpsProfile mTOIHttpsProfile = new TOIHttpsProfile(this);
                    mTOIHttpsProfile.requestProfileModify(body, new TOIHttpsInterface() {
                        @Override
                        public void onResult(boolean result, TOIHttpResult response) {
                            dismissProgress();
                            if (result) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                userProfiles.goalWeight = oldGoalWeight;
                                // The screen stays open after a failed goal save, so the user can
                                // try again.
                                showMessageNetWork(response);
                            }
                        }
                    });
                }
            } else {
                Toast.makeText(this, getString(R.string.input_weight), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true after writing strAmount into the field when it is within the unit's limit. When
     * over, it shows a dialog and returns false, leaving the field as typed until OK cuts the last
     * character, e.g. with a length of 4 the first three remain. strLength is a float and is cast
     * back for substring.
     */
    private boolean checkMaxValue(float strLength) {
        if (strLength > 0) {
            // Text with no digits such as "." is kept as typed, with nothing to check yet; an
            // empty string never gets here because its length is zero.
            if (!strAmount.matches(".*\\d.*")) {
                return false;
            }
            float value = Float.parseFloat(strAmount);
            // The unit is compared, ignoring case, with three setting values; a unit matching none
            // of them skips the limit check.
            if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(getString(R.string.setting_weight_unit_value1))) {
                if (value > UnitUtil.MAX_KG) {
                    String text = getString(R.string.input_overweight1);
                    new TOIDialog(this, text, getResources().getString(R.string.ok_button), Gravity.LEFT, new TOIDialog.DialogListener() {
                        @Override
                        public void clickDialogListener(boolean isOk) {
                            // Setting the shorter text fires the watcher again, which checks the
                            // new value.
                            strAmount = strAmount.substring(0, (int)strLength-1);
                            mTOINumberEditText.setText(strAmount);
                            mTOINumberEditText.setSelection(strAmount.length());
                        }
                    }).show();
                    return false;
                }
            } else if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(getString(R.string.setting_weight_unit_value2))) {
                if (value > UnitUtil.MAX_LB) {
                    String text = getString(R.string.input_overweight2);
                    new TOIDialog(this, text, getResources().getString(R.string.ok_button), Gravity.LEFT, new TOIDialog.DialogListener() {
                        @Override
                        public void clickDialogListener(boolean isOk) {
                            strAmount = strAmount.substring(0, (int)strLength-1);
                            mTOINumberEditText.setText(strAmount);
                            mTOINumberEditText.setSelection(strAmount.length());
                        }
                    }).show();
                    return false;
                }
            } else if (TOIData.getInstance().WeightUnit.equalsIgnoreCase(getString(R.string.setting_weight_unit_value3))) {
                if (value > UnitUtil.MAX_GEUN) {
                    String text = getString(R.string.input_overweight3);
                    new TOIDialog(this, text, getResources().getString(R.string.ok_button), Gravity.LEFT, new TOIDialog.DialogListener() {
                        @Override
                        public void clickDialogListener(boolean isOk) {
                            strAmount = strAmount.substring(0, (int)strLength-1);
                            mTOINumberEditText.setText(strAmount);
                            mTOINumberEditText.setSelection(strAmount.length());
                        }
                    }).show();
                    return false;
                }
            }
            // Writing the text back also moves the cursor to its end; the watcher then finds it
            // equal to strAmount and stops.
            mTOINumberEditText.setText(strAmount);
            mTOINumberEditText.setSelection(strAmount.length());
            return true;
        }
        // Empty text returns false without touching the field.
        return false;
    }
}
