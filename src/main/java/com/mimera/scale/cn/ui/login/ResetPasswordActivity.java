/*
 * Lets the user pick a new password and send it to the server. A TextWatcher enables the reset
 * button only while the field matches a password pattern. A tap sends the value returned by
 * TOIApi.getSHA512Hashing for the typed text through TOIHttpsLogin.requestChangePassword. Success
 * opens LoginActivity and closes this screen.
 */
package com.mimera.scale.cn.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIApi;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsLogin;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

import java.util.regex.Pattern;

public class ResetPasswordActivity extends TOIBaseActivity {

    EditText mPasswordEditTextView;
    Button mResetBtn;
    TOIPreferencesUtil mToiPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        mToiPreferencesUtil = new TOIPreferencesUtil(ResetPasswordActivity.this);

        mPasswordEditTextView = findViewById(R.id.passwordEditTextView);
        mResetBtn = findViewById(R.id.resetBtn);

        mPasswordEditTextView.addTextChangedListener(textWatcher);
        mResetBtn.setOnClickListener(onClickListener);
    }

    /**
     * A field initializer, so it already exists when onCreate registers it. The anonymous class
     * reads the views only inside callbacks, after onCreate has set them.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Requires 8 to 20 characters in total, at least one from ~`!@#$%^&*()-, and at least
            // one ASCII letter, with no digit required. For example, "abcdefg!" enables the
            // button, while "abcdefgh" (no symbol) and "ab!" (too short) disable it. The check is
            // run again on every change.
            if(Pattern.matches("^(?=.*[~`!@#$%\\^&*()-])(?=.*[a-zA-Z]).{8,20}$", mPasswordEditTextView.getText().toString())) {
                mResetBtn.setEnabled(true);
            } else {
                mResetBtn.setEnabled(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.resetBtn :
                    // Disabled before the request so a second tap cannot send it twice. A failure
                    // enables it again.
                    mResetBtn.setEnabled(false);
                    TOIHttpsLogin toiHttpsLogin = new TOIHttpsLogin(ResetPasswordActivity.this);
                    // The request receives the getSHA512Hashing result rather than the typed
                    // characters. The callback handles both outcomes.
                    toiHttpsLogin.requestChangePassword(TOIApi.getSHA512Hashing(mPasswordEditTextView.getText().toString()), new TOIHttpsInterface() {
                        @Override
                        public void onResult(boolean isResult, TOIHttpResult toiHttpResult) {
                            // On failure the screen stays open with the message.
                            if(isResult) {
                                // finish() removes this screen, so Back from the login screen does
                                // not come back here.
                                callActivity(ResetPasswordActivity.this, LoginActivity.class);
                                finish();
                            } else {
                                mResetBtn.setEnabled(true);
                                showMessageNetWork(toiHttpResult);
                            }
                        }
                    });
                    break;
            }
        }
    };

}
