/*
 * Signs up a new account through Kakao login, with a button that falls back to email sign-up. A
 * KakaoSessionCallback is registered with the current Kakao session in onCreate and removed in
 * onDestroy. clickKakaoLogin opens the session through Kakao Talk, and onActivityResult hands the
 * login result back to the session. When the session opens, the callback fetches access token
 * info, stores the token in TOIData and passes it to serverCallCreate, which asks the server to
 * sign up. A success records the Kakao login type and token and moves to profile registration;
 * each failed sign-up reply shows a dialog and unlinks the Kakao connection.
 */
package com.mimera.scale.cn.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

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
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsAccount;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsLogin;
import com.mimera.scale.cn.network.TOIHttpsProfile;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

public class KakaoCreateActivity extends TOIBaseActivity {
    /**
     * One instance is added in onCreate and clickKakaoLogin and removed in onDestroy, so it has to
     * stay the same object for removeCallback to match it.
     */
    private KakaoSessionCallback mKakaoSessionCallback;

    private TOIHttpsAccount mToiHttpsRequest;
    private TOIHttpsProfile mToiHttpsProfile;

    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getName();


    TOIPreferencesUtil mToiPreferencesUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kakao_create);
        setStatusBarColor(R.color.c_white);
        mToiPreferencesUtil = new TOIPreferencesUtil(this);
        mKakaoSessionCallback = new KakaoSessionCallback();
        Session.getCurrentSession().addCallback(mKakaoSessionCallback);

        mToiHttpsRequest = new TOIHttpsAccount(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Kakao session consumes the result of its own login screen; only results it does not
        // handle go on to the base class.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the Kakao token to the server for sign-up. A null token is only logged, and no dialog
     * is shown.
     */
    private void serverCallCreate(final String accessToken) {
        TOILog.d("serverCallCreate");
        TOIHttpsLogin login = new TOIHttpsLogin(KakaoCreateActivity.this);
        if(accessToken!=null){
            login.requestSignupKakao(accessToken, new TOIHttpsInterface() {
                @Override
                public void onResult(boolean isSuccess, TOIHttpResult result) {
                    if (isSuccess) {
                        try {
                            // The reply data is cast to TOIData. A different type, or a null code
                            // in the else branch, throws into the catch, which gives the generic
                            // failure dialog and unlink.
                            TOIData data = (TOIData) result.getData();

                            boolean isJsonSuccess = data.result;

                            if (isJsonSuccess) {
                                // The login type is set and the token saved before leaving, so
                                // later screens can tell that the account is Kakao-based.
                                TOIData.getInstance().setLoginType(TOIData.LoginType.KAKAO);
                                mToiPreferencesUtil.putString("KAKAO_TOKEN", accessToken);
                                callActivity(KakaoCreateActivity.this, OwnerProfileRegisterActivity.class);
                                finish();
                            } else {
                                // Any other code gets the generic failure text. Both paths unlink,
                                // so the Kakao connection made during login does not outlive a
                                // failed sign-up.
                                if(data.code.equals("0101")){//0101 "이미 가입된 사용자입니다."
                                    new TOIDialog(KakaoCreateActivity.this, getString(R.string.create_already_email),  getString(R.string.confirm_button), Gravity.LEFT, null).show();
                                    unlink();
                                } else {
                                    new TOIDialog(KakaoCreateActivity.this, getString(R.string.create_failed),  getString(R.string.confirm_button), Gravity.LEFT, null).show();
                                    unlink();
                                }
                            }
                        } catch (Exception e) {
                            new TOIDialog(KakaoCreateActivity.this, getString(R.string.create_failed),  getString(R.string.confirm_button), Gravity.LEFT, null).show();
                            unlink();
                            e.printStackTrace();
                        }
                    } else {
                        new TOIDialog(KakaoCreateActivity.this, getString(R.string.create_failed),  getString(R.string.confirm_button), Gravity.LEFT, null).show();
                        unlink();
                    }
                }
            });
        }else{
            TOILog.e("serverCallCreate", "kakao access token dosen't have.");
        }
    }

    public void clickEmailCreate(View view){
        callActivity(KakaoCreateActivity.this, CreateAccountActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed so the session stops calling back into a destroyed activity.
        Session.getCurrentSession().removeCallback(mKakaoSessionCallback);

    }

    /**
     * Adds the callback again before opening the session with AuthType.KAKAO_TALK.
     */
    public void clickKakaoLogin(View view){
        Session session = Session.getCurrentSession();
        session.addCallback(mKakaoSessionCallback);
        session.open(AuthType.KAKAO_TALK, this);
    }

    private class KakaoSessionCallback implements ISessionCallback{
        @Override
        public void onSessionOpened() {
            // Token info is checked before any server call. Only onSuccess continues to sign-up; a
            // closed session and onNotSignedUp only log, and onFailure shows a dialog without
            // unlinking.
            AuthService.getInstance()
                    .requestAccessTokenInfo(new ApiResponseCallback<AccessTokenInfoResponse>() {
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
                            new TOIDialog(KakaoCreateActivity.this, getString(R.string.create_failed), getString(R.string.confirm_button), Gravity.LEFT, null).show();
                        }

                        @Override
                        public void onSuccess(AccessTokenInfoResponse result) {
                            long userId = result.getUserId();
                            TOILog.d(TAG, "this access token is for userId=" + userId);

                            long expiresInMilis = result.getExpiresInMillis();
                            TOILog.d(TAG, "this access token expires after " + expiresInMilis + " milliseconds.");
                            // The token string comes from the current session, not from the
                            // response, which supplies only the user id and expiry.
                            String accessToken = Session.getCurrentSession().getTokenInfo().getAccessToken();

                            TOIData.getInstance().AccessToken = accessToken;
                            // mInitFlag gates the server call; it is initialised to true.
                            if(mInitFlag) serverCallCreate(accessToken);
                        }
                    });
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // Open failures are only logged, and the user sees no dialog.
            if( exception != null ) {
                Logger.e(exception);
            }
        }
    }
    private boolean mInitFlag = true;
    /**
     * Asks Kakao to disconnect this app from the user's account. Of the callbacks, only onSuccess
     * does anything, and it just logs the returned id.
     */
    private void unlink(){
        UserManagement.getInstance().requestUnlink(new UnLinkResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {

            }

            @Override
            public void onSuccess(Long result) {
                TOILog.e("unlinkKakao", "# result: " + result);
            }

            @Override
            public void onNotSignedUp() {

            }
        });
    }
}
