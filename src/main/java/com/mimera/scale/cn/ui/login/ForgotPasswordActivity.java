/*
 * Lets a user ask for a password reset by email. The field is prefilled from the EMAIL preference,
 * and the send button is enabled only while its text matches Patterns.EMAIL_ADDRESS; this is
 * checked once in onCreate and again on every edit. Pressing send disables the button, calls
 * requestFindPassword and reads a boolean "result" from the JSON reply. On success it saves the
 * address back to EMAIL and moves to VerifyCodeActivity; otherwise it shows a failure toast.
 */
package com.mimera.scale.cn.ui.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.control.CustomToast;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsLogin;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.JSONUtil;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

import org.json.JSONObject;

public class ForgotPasswordActivity extends TOIBaseActivity {

    EditText mEmailEditText;
    Button mSendBtn;
    /**
     * Preference store shared by the prefill in onCreate and the success path that saves the
     * address, so the next visit starts with the last email that worked.
     */
    TOIPreferencesUtil mToiPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mToiPreferencesUtil = new TOIPreferencesUtil(this);

        mEmailEditText = findViewById(R.id.emailEditText);
        mSendBtn = findViewById(R.id.sendBtn);

        TextView newLinkTextView = findViewById(R.id.newLinkTextView);
        TextView backLoginBtn = findViewById(R.id.backLoginBtn);

        // When nothing is saved the field is empty, which fails the pattern, so the button starts
        // disabled.
        mEmailEditText.setText(mToiPreferencesUtil.getString("EMAIL", ""));

        // Same check as the watcher below. It is needed here because setText runs before the
        // watcher is attached and so does not trigger it.
        if(Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText().toString()).matches()) {
            mSendBtn.setEnabled(true);
        } else {
            mSendBtn.setEnabled(false);
        }

        backLoginBtn.setOnClickListener(onClickListener);
        mSendBtn.setOnClickListener(onClickListener);
        backLoginBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        //edittext 글자 완료시 이메일 유무값 판단
        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText().toString()).matches()) {
                    mSendBtn.setEnabled(true);
                } else {
                    mSendBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.backLoginBtn://로그인 화면으로
                    callActivity(ForgotPasswordActivity.this, LoginActivity.class);
                    finish();
                    break;

                case R.id.sendBtn://전송(인증번호 페이지)
                    // Disabled at once so a second tap cannot send another request while this one
                    // is pending. Only the text watcher turns it back on, so after a failure the
                    // user must edit the field before trying again.
                    mSendBtn.setEnabled(false);
                    Log.e("fpa", "# enable: " + mSendBtn.isEnabled());
                    new TOIHttpsLogin(ForgotPasswordActivity.this).requestFindPassword(mEmailEditText.getText().toString(), new TOIHttpsInterface() {
                        @Override
                        public void onResult(boolean result, TOIHttpResult toiResult) {
                            if (result) {
                                try {
                                    // The reply data is parsed as a JSON string. Non-JSON text or
                                    // a missing "result" key throws and lands in the catch, which
                                    // shows the same failure toast as a false result.
                                    JSONObject jsonObject = JSONUtil.getStringToJSON((String) toiResult.getData());
                                    boolean isSuccess = jsonObject.getBoolean("result");
                                    if (isSuccess) {
                                        mSendBtn.setBackgroundColor(getResources().getColor(R.color.c_e6e6e8));
                                        // Saved only after the server accepts the address, so the
                                        // prefill on a later visit reuses it.
                                        mToiPreferencesUtil.putString("EMAIL", mEmailEditText.getText().toString());
                                        showToast(getString(R.string.forgot_email_successfully));

                                        goVerifyCode();
                                    } else
                                        showToast(getString(R.string.forgot_email_failed));
                                } catch (Exception e) {
                                    showToast(getString(R.string.forgot_email_failed));

                                    e.printStackTrace();
                                }
                            } else
                                showToast(getString(R.string.forgot_email_failed));
                        }
                    });

                    break;
            }
        }
    };

    /**
     * Finishes this screen so going back from the code entry screen does not return here.
     */
    private void goVerifyCode() {
        callActivity(this, VerifyCodeActivity.class);
        finish();
    }

    /**
     * Builds a new CustomToast for each message.
     */
    private void showToast(String content) {
        CustomToast toast = new CustomToast(ForgotPasswordActivity.this);
        toast.setText(content);
        toast.show();
    }
}
