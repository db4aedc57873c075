/*
 * Checks a code that the user types against the email address stored under the "EMAIL" preference.
 * A three-minute countdown is shown on the resend button and starts when the screen opens. The
 * send button is enabled only while the field has text. A good code returns an access token, which
 * is kept on TOIData before ResetPasswordActivity opens. resendVerifyCode asks for another code
 * and, on success, restarts the same countdown. Both requests read the same stored email, and both
 * do nothing but log when it is empty.
 */
package com.mimera.scale.cn.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.ClearEditText;
import com.mimera.scale.cn.control.CustomToast;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsLogin;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.JSONUtil;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

import org.json.JSONObject;

public class VerifyCodeActivity extends TOIBaseActivity {

    /**
     * 3 × 60 × 1000 = 180000 ms. With a 1000 ms tick, the button text is refreshed about once a
     * second.
     */
    private static final long TOTAL_TIME = 3 * 60 * 1000; // 3분
    private static final long TICK_TIME = 1 * 1000; // 1초
    private Button mSend;
    private Button mReSend;
    private ClearEditText mEditText;
    private CountDownTimer mCountDownTimer;
    private TOIPreferencesUtil mToiPreferencesUtil;
    private TOIHttpsLogin toiHttpsLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        setStatusBarColor(R.color.c_white);

        mSend = findViewById(R.id.btn_verify_send);
        mReSend = findViewById(R.id.btn_verify_resend);
        mEditText = findViewById(R.id.edit_verify_email);
        mToiPreferencesUtil = new TOIPreferencesUtil(this);
        toiHttpsLogin = new TOIHttpsLogin(this);

        // Called here so that mCountDownTimer is never null when onDestroy cancels it.
        startCountDown();

        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCheckCode(mEditText.getText().toString());
            }
        });

        //코드가 입력되면 전송 버튼을 활성화한다.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A cleared field disables the send button again, so no empty code is sent.
                if (s == null || s.length() <= 0) {
                    mSend.setEnabled(false);
                } else {
                    mSend.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //nothing
            }
        });
    }

    /**
     * Sends the stored email and the given code. The response data is parsed as JSON. If "result"
     * is true, the screen moves on only when data.accessToken is non-empty; an empty token leaves
     * the user here with no message. If "result" is false, the server's "message" text is shown. A
     * transport failure or any parsing exception shows the generic forgot_email_failed text.
     */
    public void requestCheckCode(String code) {
        String email = mToiPreferencesUtil.getString("EMAIL", "");
        // The preference default is "", so an empty value means no email was saved. No request is
        // made in that case.
        if(!email.isEmpty()) {
            toiHttpsLogin.requestVerifyCode(email, code, new TOIHttpsInterface() {
                @Override
                public void onResult(boolean isResult, TOIHttpResult toiHttpResult) {
                    if(isResult) {
                        try {
                            // Casting the data to String, or a missing "result" key, throws into
                            // the catch below.
                            JSONObject resultJSON = JSONUtil.getStringToJSON((String) toiHttpResult.getData());
                            boolean result = resultJSON.getBoolean("result");
                            if (result) {
                                JSONObject dataJSON = resultJSON.getJSONObject("data");
                                if (dataJSON != null) {
                                    String accessToken = dataJSON.getString("accessToken");
                                    if (!accessToken.isEmpty()) {
                                        // Stored on the shared TOIData instance because this
                                        // activity finishes right after.
                                        TOIData.getInstance().X_Auth_Token = dataJSON.getString("accessToken");
                                        callActivity(VerifyCodeActivity.this, ResetPasswordActivity.class);
                                        finish();
                                    }
                                } else {
                                    Log.e("verifyCode", "# no have data");
                                }
                            } else {
                                String msg = resultJSON.getString("message");
                                showToast(msg);
                            }
                        } catch (Exception e) {
                            showToast(getString(R.string.forgot_email_failed));
                            e.printStackTrace();
                        }
                    } else {
                        showToast(getString(R.string.forgot_email_failed));
                    }
                }
            });
        } else {
            Log.e("VerifyCode", "# no have email.");
        }
    }

    /**
     * 이메일로 다시 임시 코드 요청.
     */
    public void resendVerifyCode(View view) {
        String email = mToiPreferencesUtil.getString("EMAIL", "");
        if(!email.isEmpty()) {
            toiHttpsLogin.requestFindPassword(email, new TOIHttpsInterface() {
                @Override
                public void onResult(boolean isResult, TOIHttpResult toiHttpResult) {
                    if(isResult) {
                        try {
                            JSONObject resultJSON = JSONUtil.getStringToJSON((String) toiHttpResult.getData());
                            boolean result = resultJSON.getBoolean("result");
                            if (result) {
                                startCountDown();
                            } else {
                                showToast(getString(R.string.forgot_email_failed));
                            }

                        } catch (Exception e) {
                            showToast(getString(R.string.forgot_email_failed));
                            e.printStackTrace();
                        }
                    } else {
                        showToast(getString(R.string.forgot_email_failed));
                    }
                }
            });
        } else {
            Log.e("VerifyCode", "# no have email.");
        }
    }

    /**
     * Time Count Down 시작
     *
     */
    private void startCountDown() {
        // Cancels the old timer first, so only one timer writes into mReSend after a resend.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(TOTAL_TIME, TICK_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Worked example: 125400 ms left gives 125 s, so minutes 2 and seconds 5, shown as
                // "02:05". Integer division rounds down, so 179999 ms shows "02:59". Each part
                // below 10 gets a leading zero.
                long secondsLeft = millisUntilFinished / DateUtils.SECOND_IN_MILLIS;
                long minutes = secondsLeft / 60;
                long seconds = secondsLeft % 60;

                StringBuffer sf = new StringBuffer();
                if (minutes < 10) {
                    sf.append("0");
                    sf.append(minutes);
                } else {
                    sf.append(minutes);

                }
                sf.append(":");
                if (seconds < 10) {
                    sf.append("0");
                    sf.append(seconds);
                } else {
                    sf.append(seconds);
                }

                mReSend.setText(String.format(getResources().getString(R.string.verify_code_button_retry), sf.toString()));
            }

            @Override
            public void onFinish() {
                // The code has expired: resend stays enabled so that a new one can be requested.
                mReSend.setEnabled(true);
                // Written out explicitly because the last onTick can leave a value such as "00:01"
                // on the button.
                mReSend.setText(String.format(getResources().getString(R.string.verify_code_button_retry), "00:00"));
            }
        };

        mCountDownTimer.cancel();
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they no longer update mReSend after the activity is destroyed.
        mCountDownTimer.cancel();
    }

    /**
     * Each call builds a new CustomToast.
     */
    private void showToast(String str) {
        CustomToast customToast = new CustomToast(this);
        customToast.setText(str);
        customToast.show();
    }
}
