/*
 * Email and password login screen that can also sign in through the Kakao SDK. A TextWatcher
 * enables the login button only for a well-formed email and a non-empty password. A single click
 * listener sends the user to sign-up, to password recovery, or to a server login with a SHA-512
 * hash of the password. A Kakao sign-in goes through KakaoSessionCallback and serverCallLogin,
 * which trade the Kakao token for a server login. Both success paths route on TOIData's profile
 * and device lists and sync the time zone through TOIPreferencesUtil. The Kakao callback is added
 * in onCreate and removed in onDestroy, because Session is shared across the process.
 */
package com.mimera.scale.cn.ui.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthService;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.auth.network.response.AccessTokenInfoResponse;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIApi;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsAccount;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsLogin;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.pairing.PairingReadyActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

public class LoginActivity extends TOIBaseActivity {

    EditText mEmailEditText;
    EditText mPasswordEditTextView;
    TextView mForgotTextView;
    Button mLoginBtn;
    TextView mSignUpTextView;
    /**
     * Preferences store that holds "EMAIL", "PW", "TIMEZONE" and, on the Kakao path,
     * "KAKAO_TOKEN".
     */
    TOIPreferencesUtil mToiPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mToiPreferencesUtil = new TOIPreferencesUtil(this);
        mEmailEditText = findViewById(R.id.emailEditText);
        mPasswordEditTextView = findViewById(R.id.passwordEditTextView);
        mForgotTextView = findViewById(R.id.forgotTextView);
        mLoginBtn = findViewById(R.id.loginBtn);
        mSignUpTextView = findViewById(R.id.signUpTextView);

        // Prefills the last email that logged in successfully; with no saved value the field
        // starts empty.
        mEmailEditText.setText(mToiPreferencesUtil.getString("EMAIL", ""));

        // The same watcher sits on both fields because the button state depends on both. It is
        // added after setText, so the prefill itself does not run it.
        mEmailEditText.addTextChangedListener(textWatcher);
        mPasswordEditTextView.addTextChangedListener(textWatcher);
        // One listener serves the three clickable views and tells them apart by view id.
        mForgotTextView.setOnClickListener(onClickListener);
        mLoginBtn.setOnClickListener(onClickListener);
        mSignUpTextView.setOnClickListener(onClickListener);

        mSignUpTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mForgotTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Only registers the callback; unlike an auto-login launch, no implicit open is tried, so
        // the session opens only through clickKakaoLogin.
        mKakaoSessionCallback = new KakaoSessionCallback();
        Session mSession = Session.getCurrentSession();
        mSession.addCallback(mKakaoSessionCallback);
    }

    /**
     * Ignores the changed sequence and always reads both fields again, so an edit in either field
     * gives the same result.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            if(!Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText().toString()).matches() || mPasswordEditTextView.getText().length() <= 0){
                mLoginBtn.setEnabled(false);
                mLoginBtn.setTextColor(getColor(R.color.font_b0b0b0));
            } else {
                mLoginBtn.setEnabled(true);
                mLoginBtn.setTextColor(getColor(R.color.font_313131));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.signUpTextView:
                    // Finishes so that Back does not return to the login form.
                    callActivity(LoginActivity.this, ProvisionActivity.class);
                    finish();
                    break;
                case R.id.loginBtn:
                    // The password is hashed through TOIApi.getSHA512Hashing before it is sent, so
                    // the plain text is not part of the request.
                    new TOIHttpsLogin(LoginActivity.this).requestLogin(mEmailEditText.getText().toString(), TOIApi.getSHA512Hashing(mPasswordEditTextView.getText().toString()), new TOIHttpsInterface() {
                        @Override
                        public void onResult(boolean result, TOIHttpResult data) {
                            if(result) {
                                try {
                                    // Success needs both a transport result and the TOIData
                                    // payload's own result flag; a failed cast falls into the
                                    // catch below.
                                    if (((TOIData) data.getData()).result) {
                                        TOIData.getInstance().setLoginType(TOIData.LoginType.EMAIL);
                                        // Credentials are saved only after the server accepts
                                        // them, so a wrong password never overwrites the stored
                                        // ones.
                                        mToiPreferencesUtil.putString("EMAIL", mEmailEditText.getText().toString());
                                        // The hash is recomputed from the field's current text
                                        // when the reply arrives, not reused from the request.
                                        mToiPreferencesUtil.putString("PW", TOIApi.getSHA512Hashing(mPasswordEditTextView.getText().toString()));

                                        // No profiles sends the user to owner profile registration
                                        // before anything else.
                                        if (TOIData.getInstance().getProfileList().size() == 0) {
                                            callActivity(LoginActivity.this, OwnerProfileRegisterActivity.class);
                                            finish();
                                        } else if (TOIData.getInstance().getDeviceList().size() == 0) {
                                            // With profiles but no devices, only the first
                                            // profile's feedback id is checked; a value of 23 goes
                                            // to pairing.
                                            if (TOIData.getInstance().getProfileList().get(0).feedback.id == 23) {
                                                callActivity(LoginActivity.this, PairingReadyActivity.class);
                                                finish();
                                            } else {
                                                // An empty stored zone never equals the device zone,
                                                // so the first login always sends it.
                                                String timezone = mToiPreferencesUtil.getString("TIMEZONE", "");
                                                TOILog.d("timezone = " + timezone);
                                                if (TOIData.getInstance().getTimeZone().equalsIgnoreCase(timezone)) {
                                                    callMainUI();
                                                } else {
                                                    // The main UI opens whether the change succeeds or
                                                    // fails.
                                                    new TOIHttpsAccount(LoginActivity.this).requestChangeTimeZone(TOIData.getInstance().getTimeZone(), new TOIHttpsInterface() {
                                                        @Override
                                                        public void onResult(boolean result, TOIHttpResult data) {
                                                            // Kept only once the server has it, so a failed change is sent again next time.
                                                            if (result) {
                                                                mToiPreferencesUtil.putString("TIMEZONE", TOIData.getInstance().getTimeZone());
                                                            }
                                                            callMainUI();
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            // When devices exist, the same zone check runs and
                                            // then the main UI opens.
                                            String timezone = mToiPreferencesUtil.getString("TIMEZONE", "");
                                            TOILog.d("timezone = " + timezone);
                                            if (TOIData.getInstance().getTimeZone().equalsIgnoreCase(timezone)) {
                                                callMainUI();
                                            } else {
                                                new TOIHttpsAccount(LoginActivity.this).requestChangeTimeZone(TOIData.getInstance().getTimeZone(), new TOIHttpsInterface() {
                                                    @Override
                                                    public void onResult(boolean result, TOIHttpResult data) {
                                                        // Kept only once the server has it, so a failed change is sent again next time.
                                                        if (result) {
                                                            mToiPreferencesUtil.putString("TIMEZONE", TOIData.getInstance().getTimeZone());
                                                        }
                                                        callMainUI();
                                                    }
                                                });
                                            }
                                        }

                                    } else {
                                        // There is no Kakao session on this path, so nothing is
                                        // logged out after a rejected login.
                                        new TOIDialog(LoginActivity.this, getString(R.string.login_failed), getString(R.string.confirm_button), Gravity.LEFT, null).show();
                                    }
                                }catch (Exception e) {
                                    new TOIDialog(LoginActivity.this, getString(R.string.login_failed), getString(R.string.confirm_button), Gravity.LEFT, null).show();
                                    e.printStackTrace();
                                }
                            } else {
                                // A transport failure shows the generic failure dialog rather than
                                // the network message used on the Kakao path.
                                new TOIDialog(LoginActivity.this, getString(R.string.login_failed), getString(R.string.confirm_button), Gravity.LEFT, null).show();
                            }
                        }
                    });
                    break;
                case R.id.forgotTextView:
                    // Finishes before opening password recovery, so Back leaves the flow.
                    callActivity(LoginActivity.this, ForgotPasswordActivity.class);
                    finish();
                    break;
            }
        }
    };

    /**
     * The Kakao login result comes back here; results that Session does not consume go to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set in onCreate and used again by clickKakaoLogin and onDestroy.
     */
    private KakaoSessionCallback mKakaoSessionCallback;
    /**
     * Only ever true in this class; it gates serverCallLogin in the session callback.
     */
    private boolean mInitFlag = true;

    /**
     * Builds a new TOIHttpsLogin for each call. A null or empty token skips the request with no
     * feedback; otherwise the result is routed the same way as email login, but recorded as a
     * KAKAO login.
     */
    private void serverCallLogin(final String accessToken){
        TOILog.d("serverCallLogin = ");
        TOIHttpsLogin toiHttpsLogin = new TOIHttpsLogin(this);
        if(accessToken != null && accessToken.length() > 0) {
            toiHttpsLogin.requestLoginKakao(accessToken, new TOIHttpsInterface() {
                @Override
                public void onResult(boolean result, TOIHttpResult data) {
                    if(result) {
                        try {
                            if (((TOIData) data.getData()).result) {
                                TOIData.getInstance().setLoginType(TOIData.LoginType.KAKAO);
                                TOIPreferencesUtil toiPreferencesUtil = new TOIPreferencesUtil(LoginActivity.this);
                                // The token is kept under "KAKAO_TOKEN" only after the server
                                // accepts it.
                                toiPreferencesUtil.putString("KAKAO_TOKEN", accessToken);
                                if (TOIData.getInstance().getProfileList().size() == 0) {
                                    callActivity(LoginActivity.this, OwnerProfileRegisterActivity.class);
                                    finish();
                                } else if (TOIData.getInstance().getDeviceList().size() == 0) {
                                    // Only the first profile is looked at, the same as the email
                                    // path.
                                    if (TOIData.getInstance().getProfileList().get(0).feedback.id == 23) {
                                        callActivity(LoginActivity.this, PairingReadyActivity.class);
                                        finish();
                                    } else {
                                        // The case-insensitive match against the stored zone
                                        // avoids sending a change on each login.
                                        String timezone = toiPreferencesUtil.getString("TIMEZONE", "");
                                        TOILog.d("timezone = " + timezone);
                                        if (TOIData.getInstance().getTimeZone().equalsIgnoreCase(timezone)) {
                                            callMainUI();
                                        } else {
                                            // The main UI opens after the reply whatever the
                                            // outcome.
                                            new TOIHttpsAccount(LoginActivity.this).requestChangeTimeZone(TOIData.getInstance().getTimeZone(), new TOIHttpsInterface() {
                                                @Override
                                                public void onResult(boolean result, TOIHttpResult data) {
                                                    // Kept only once the server has it, so a failed change is sent again next time.
                                                    if (result) {
                                                        toiPreferencesUtil.putString("TIMEZONE", TOIData.getInstance().getTimeZone());
                                                    }
                                                    callMainUI();
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // Devices exist, so pairing is skipped and only the time-zone
                                    // sync runs.
                                    String timezone = toiPreferencesUtil.getString("TIMEZONE", "");
                                    TOILog.d("timezone = " + timezone);
                                    if (TOIData.getInstance().getTimeZone().equalsIgnoreCase(timezone)) {
                                        callMainUI();
                                    } else {
                                        new TOIHttpsAccount(LoginActivity.this).requestChangeTimeZone(TOIData.getInstance().getTimeZone(), new TOIHttpsInterface() {
                                            @Override
                                            public void onResult(boolean result, TOIHttpResult data) {
                                                // Kept only once the server has it, so a failed change is sent again next time.
                                                if (result) {
                                                    toiPreferencesUtil.putString("TIMEZONE", TOIData.getInstance().getTimeZone());
                                                }
                                                callMainUI();
                                            }
                                        });
                                    }
                                }
                            } else {
                                // A rejected login also drops the Kakao session, so the next tap
                                // opens a fresh one.
                                new TOIDialog(LoginActivity.this, getString(R.string.login_failed), getString(R.string.confirm_button), Gravity.LEFT, null).show();
                                logout();
                            }
                        } catch (Exception e) {
                            // Exceptions during routing are handled as a rejected login, including
                            // the Kakao logout.
                            new TOIDialog(LoginActivity.this, getString(R.string.login_failed), getString(R.string.confirm_button), Gravity.LEFT, null).show();
                            logout();
                        }
                    }else {
                        // An authentication-flagged failure hands the token to ProvisionActivity
                        // as "ACCESS_TOKEN" and finishes; logout runs after the string has been
                        // copied into the intent.
                        if(data.isAuthentication()){
                            Intent intent = makeIntent(LoginActivity.this, ProvisionActivity.class);
                            intent.putExtra("ACCESS_TOKEN", accessToken);
                            startActivity(intent);
                            finish();
                            logout();
                        } else {
                            // Any other failure shows the network message and drops the Kakao
                            // session.
                            showMessageNetWork(data);
                            logout();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Session is process-wide; leaving the callback on it would let later opens reach this
        // finished activity.
        com.kakao.auth.Session.getCurrentSession().removeCallback(mKakaoSessionCallback);
    }

    /**
     * Adds the callback again before opening with the KAKAO_TALK auth type; the result returns
     * through onActivityResult.
     */
    public void clickKakaoLogin(View v){
        final com.kakao.auth.Session session = com.kakao.auth.Session.getCurrentSession();
        session.addCallback(mKakaoSessionCallback);
        session.open(AuthType.KAKAO_TALK, this);
    }


    /**
     * Turns a session open into a token check followed by the server login.
     */
    private class KakaoSessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            // Asks Kakao to validate the token before it is sent to the app's server.
            AuthService.getInstance().requestAccessTokenInfo(new ApiResponseCallback<AccessTokenInfoResponse>() {
                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    TOILog.d(TAG, "onSessionClosed=");

                }

                @Override
                public void onNotSignedUp() {
                    TOILog.d(TAG, "onNotSignedUp=");

                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    // Shows a failure dialog but leaves the Kakao session open.
                    TOILog.e(TAG, "failed to get access token info. msg=" + errorResult);
                    new TOIDialog(LoginActivity.this, getString(R.string.login_failed), getString(R.string.confirm_button), Gravity.LEFT, null).show();

                }

                @Override
                public void onSuccess(AccessTokenInfoResponse response) {
                    long userId = response.getUserId();
                    TOILog.d(TAG, "this access token is for userId=" + userId);

                    long expiresInMilis = response.getExpiresInMillis();
                    TOILog.d(TAG, "this access token expires after " + expiresInMilis + " milliseconds.");
                    // The token comes from the current Session, because the info response carries
                    // only the user id and expiry.
                    String accessToken = Session.getCurrentSession().getTokenInfo().getAccessToken();
                    // It is stored on the shared TOIData before the server call, so it is set even
                    // if that login later fails.
                    TOIData.getInstance().AccessToken = accessToken;

                    if(mInitFlag)
                        serverCallLogin(accessToken);
                }
            });
        }

        /**
         * A failed open is only logged; no dialog is shown.
         */
        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            if (exception != null) {
                Logger.e(exception);
            }
        }
    }

    /**
     * Asynchronous Kakao logout; its completion is only logged, and no caller waits for it.
     */
    private void logout(){
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                Log.e("Kakao Logout", "# Success to logout");
            }
        });
    }
}
