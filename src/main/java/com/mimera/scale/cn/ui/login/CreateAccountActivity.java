/*
 * Runs account sign-up either by email and password or by Kakao login, and on success moves on to
 * OwnerProfileRegisterActivity. The email path enables the create button only for valid input and
 * sends the SHA-512 hash of the password through TOIHttpsLogin. On success it stores the email and
 * that hash in preferences. The Kakao path opens a session, and once KakaoSessionCallback sees it
 * open, the access token goes to serverCallCreate. serverCallCreate registers the token with the
 * server and unlinks the Kakao account on any failure. The session callback is registered in
 * onCreate and removed in onDestroy.
 */
package com.mimera.scale.cn.ui.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIApi;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsLogin;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

import java.util.regex.Pattern;

public class CreateAccountActivity extends TOIBaseActivity {
    EditText mEmailEditText;
    EditText mPasswordEditTextView;
    Button mCreateBtn;
    TextView mLoginTextView;

    TOIPreferencesUtil mToiPreferencesUtil;

    /**
     * One watcher is shared by both fields, so editing either field re-checks both.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The button is enabled only when the email matches Patterns.EMAIL_ADDRESS and the
            // password is 8 to 20 characters with at least one ASCII letter and one of the listed
            // symbols. For example, "abcdefg!" passes, "abcdefgh" fails for lacking a symbol, and
            // "a!" fails on length.
            if (Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText().toString()).matches() && Pattern.matches("^(?=.*[~`!@#$%\\^&*()-])(?=.*[a-zA-Z]).{8,20}$", mPasswordEditTextView.getText().toString())) {
                mCreateBtn.setEnabled(true);
                mCreateBtn.setTextColor(getColor(R.color.font_313131));
            } else {
                mCreateBtn.setEnabled(false);
                mCreateBtn.setTextColor(getColor(R.color.font_b0b0b0));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.createBtn:
                // The password is hashed before it is sent, and the same hash is recomputed below
                // for storage.
                new TOIHttpsLogin(CreateAccountActivity.this).requestCreateAccount(mEmailEditText.getText().toString(), TOIApi.getSHA512Hashing(mPasswordEditTextView.getText().toString()), new TOIHttpsInterface() {
                    @Override
                    public void onResult(boolean isResult, TOIHttpResult httpResult) {
                        if (isResult) {
                            try {
                                TOIData data = (TOIData) httpResult.getData();
                                // A false result means the server refused the sign-up. Code "0101"
                                // gets the create_already_email message, and any other code gets
                                // the generic failure.
                                if (data.result) {
                                    TOIData.getInstance().setLoginType(TOIData.LoginType.EMAIL);
                                    mToiPreferencesUtil.putString("EMAIL", mEmailEditText.getText().toString());
                                    mToiPreferencesUtil.putString("PW", TOIApi.getSHA512Hashing(mPasswordEditTextView.getText().toString()));
                                    // The login type and credentials are saved before leaving, and
                                    // finish drops this screen so Back does not return to it.
                                    callActivity(CreateAccountActivity.this, OwnerProfileRegisterActivity.class);
                                    finish();
                                } else {
                                    if (data.code.equals("0101")) {
                                        TOIDialog dialog = new TOIDialog(CreateAccountActivity.this, getString(R.string.create_already_email), getString(R.string.confirm_button), Gravity.LEFT, null);
                                        dialog.show();
                                    } else {
                                        TOIDialog dialog = new TOIDialog(CreateAccountActivity.this, getString(R.string.create_failed), getString(R.string.confirm_button), Gravity.LEFT, null);
                                        dialog.show();
                                    }
                                }
                            } catch (Exception e) {
                                // A failed cast or a missing field in the response ends up here
                                // and is shown as the generic failure.
                                TOIDialog dialog = new TOIDialog(CreateAccountActivity.this, getString(R.string.create_failed), getString(R.string.confirm_button), Gravity.LEFT, null);
                                dialog.show();
                                e.printStackTrace();
                            }
                        } else {
                            // isResult false means the request itself did not succeed, and it is
                            // shown with the same failure dialog.
                            TOIDialog dialog = new TOIDialog(CreateAccountActivity.this, getString(R.string.create_failed), getString(R.string.confirm_button), Gravity.LEFT, null);
                            dialog.show();
                        }
                    }
                });
                break;
            case R.id.loginTextView:
                callActivity(CreateAccountActivity.this, LoginActivity.class);
                finish();
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        mToiPreferencesUtil = new TOIPreferencesUtil(this);
        mEmailEditText = findViewById(R.id.emailEditText);
        mPasswordEditTextView = findViewById(R.id.passwordEditTextView);
        mCreateBtn = findViewById(R.id.createBtn);
        mLoginTextView = findViewById(R.id.loginTextView);

        mEmailEditText.addTextChangedListener(textWatcher);
        mPasswordEditTextView.addTextChangedListener(textWatcher);

        mCreateBtn.setOnClickListener(onClickListener);
        mLoginTextView.setOnClickListener(onClickListener);

        mLoginTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The instance is kept in a field so onDestroy can remove the same callback.
        // clickKakaoLogin adds it again before opening a session.
        mKakaoSessionCallback = new KakaoSessionCallback();
        Session.getCurrentSession().addCallback(mKakaoSessionCallback);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Kakao SDK gets the first look at every activity result. When it handles a result,
        // super is skipped.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Read only in the token-info success handler, where it must be true for serverCallCreate to
     * run.
     */
    private boolean mInitFlag = true;

    /**
     * Sends the Kakao access token to the server for sign-up, and a null token only logs an error.
     * On success it stores the token under KAKAO_TOKEN, sets the KAKAO login type and moves on
     * like the email path.
     */
    private void serverCallCreate(final String access_token) {
        TOILog.d("serverCallCreate");
        TOIHttpsLogin httpclient = new TOIHttpsLogin(CreateAccountActivity.this);
        if (access_token != null) {
            httpclient.requestSignupKakao(access_token, new TOIHttpsInterface() {
                @Override
                public void onResult(boolean isResult, TOIHttpResult httpResult) {
                    if (isResult) {
                        try {
                            TOIData data = (TOIData) httpResult.getData();
                            if (data.result) {
                                TOIData.getInstance().setLoginType(TOIData.LoginType.KAKAO);
                                mToiPreferencesUtil.putString("KAKAO_TOKEN", access_token);
                                callActivity(CreateAccountActivity.this, OwnerProfileRegisterActivity.class);
                                finish();                            
                            } else {
                                    // Every failure branch shows a dialog and then calls unlink,
                                    // so the Kakao account does not stay connected to the app
                                    // after a failed sign-up.
                                    if (data.code.equals("0101")) {
                                        TOIDialog dialog = new TOIDialog(CreateAccountActivity.this, getString(R.string.create_already_email), getString(R.string.confirm_button), Gravity.LEFT, null);
                                        dialog.show();
                                        unlink();
                                    } else {
                                        TOIDialog dialog = new TOIDialog(CreateAccountActivity.this, getString(R.string.create_failed), getString(R.string.confirm_button), Gravity.LEFT, null);
                                        dialog.show();
                                        unlink();
                                }
                            }
                        } catch (Exception e) {
                            TOIDialog dialog = new TOIDialog(CreateAccountActivity.this, getString(R.string.create_failed), getString(R.string.confirm_button), Gravity.LEFT, null);
                            dialog.show();
                            unlink();
                            e.printStackTrace();
                        }
                    } else {
                        TOIDialog dialog = new TOIDialog(CreateAccountActivity.this, getString(R.string.create_failed), getString(R.string.confirm_button), Gravity.LEFT, null);
                        dialog.show();
                        unlink();
                    }
                }
            });
        } else {
            TOILog.e("serverCallCreate", "kakao access token dosen't have.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback keeps the shared Kakao session from calling back into this
        // destroyed activity.
        Session.getCurrentSession().removeCallback(mKakaoSessionCallback);
    }

    /**
     * Opens a Kakao session with KakaoTalk authentication. The result arrives later in
     * KakaoSessionCallback.
     */
    public void clickKakaoLogin(View view) {
        Session session = Session.getCurrentSession();
        session.addCallback(mKakaoSessionCallback);
        session.open(AuthType.KAKAO_TALK, this);
    }
    private KakaoSessionCallback mKakaoSessionCallback;

    private void unlink() {
        // Only a successful unlink is logged. Session-closed and not-signed-up outcomes are
        // ignored.
        UserManagement.getInstance().requestUnlink(new UnLinkResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
            }
            @Override
            public void onNotSignedUp() {
            }
            @Override
            public void onSuccess(Long userId) {
                TOILog.e("unlinkKakao", "# result: " + userId);
            }
        });
    }

    /**
     * Reacts to Kakao session state. When the session opens, token info is requested first, and
     * only its success leads to the server sign-up.
     */
    private class KakaoSessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            // 액세스 토큰 정보 요청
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
					TOILog.e(TAG, "failed to get access token info. msg=" + errorResult);
					// Uses the sign-up failure text because this flow exists only to complete
					// sign-up.
					new TOIDialog(CreateAccountActivity.this, getString(R.string.create_failed), getString(R.string.confirm_button), Gravity.LEFT, null).show();
				}

				@Override
				public void onSuccess(AccessTokenInfoResponse accessTokenInfoResponse) {
					// The user id and expiry are only logged, and nothing else reads them.
					long userId = accessTokenInfoResponse.getUserId();
					TOILog.d(TAG, "this access token is for userId=" + userId);

					long expiresInMilis = accessTokenInfoResponse.getExpiresInMillis();
					TOILog.d(TAG, "this access token expires after " + expiresInMilis + " milliseconds.");

                    // The token is read from the current session rather than from the response,
                    // and it is kept in the TOIData singleton before the server call.
                    String token = Session.getCurrentSession().getTokenInfo().getAccessToken();
                    TOIData.getInstance().AccessToken = token;
                    if (mInitFlag) {
                        serverCallCreate(token);
                    }
				}
			});

        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // A session that fails to open is only logged, and the user sees no dialog.
            if (exception != null) {
                Logger.e(exception);
            }
        }
    }
}
