/*
 * Signs the user in through the Kakao SDK and then trades the Kakao access token for a login on
 * the app's own server. onCreate registers a KakaoSessionCallback on the process-wide Session, and
 * opens it silently when the "autoLogin" extra is true. clickKakaoLogin opens it explicitly, and
 * onActivityResult hands the SDK's result back to Session. Once the session opens, the callback
 * checks the token, stores it in the TOIData singleton and calls serverCallLogin. serverCallLogin
 * picks the next screen from TOIData's profile and device lists, and logs the Kakao session out on
 * every failure.
 */
package com.mimera.scale.cn.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.kakao.usermgmt.callback.LogoutResponseCallback;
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
import com.mimera.scale.cn.ui.pairing.PairingReadyActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.TOIPreferencesUtil;
import com.mimera.scale.cn.util.ViewUtil;

public class KakaoLoginActivity extends TOIBaseActivity {
    /**
     * Runtime class name, used as the log tag by the inner session callback.
     */
    private String TAG = getClass().getName();
    /**
     * Only ever set to true here; it gates serverCallLogin in onSuccess, so clearing it would
     * leave the Kakao session open without any server login.
     */
    private boolean mInitFlag = true;
    private TOIHttpsLogin mToiHttpsRequest;
    private TOIHttpsAccount mToiHttpsRequestAccount;
    private KakaoSessionCallback sessionCallback;
    /**
     * Created lazily by reloadAllProfile, not in onCreate.
     */
    private TOIHttpsProfile mToiHttpsProfile;

    /**
     * Kakao login returns through an activity result; when Session recognises and consumes it,
     * super is skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kakao_login);
        setStatusBarColor(R.color.c_white);

        // Defaults to false, so a plain launch waits for the Kakao button.
        boolean isAutoLogin = getIntent().getBooleanExtra("autoLogin", false);
        TOILog.d(" w = " + ViewUtil.getDisplayWidth(this));

        // The callback is added before any open call so that onSessionOpened reaches this activity
        // even for the implicit open just below.
        sessionCallback = new KakaoSessionCallback();
        Session mSession = Session.getCurrentSession();
        mSession.addCallback(sessionCallback);

        // Tries to reopen the session from a stored token without showing the Kakao login screen.
        if(isAutoLogin)
            mSession.checkAndImplicitOpen();

        mToiHttpsRequest = new TOIHttpsLogin(this);
        mToiHttpsRequestAccount = new TOIHttpsAccount(this);
    }

    /**
     * A null or empty token does nothing at all: no request and no dialog. On success the route
     * is: no profiles goes to profile registration; profiles but no devices, with the first
     * profile's feedback id equal to 23, goes to pairing; anything else goes to the main UI, after
     * syncing the time zone if needed.
     */
    private void serverCallLogin(final String accessToken){
        TOILog.d("serverCallLogin = ");
        if(accessToken != null && accessToken.length() > 0) {
            mToiHttpsRequest.requestLoginKakao(accessToken, new TOIHttpsInterface() {
                @Override
                public void onResult(boolean result, TOIHttpResult data) {
                    if(result) {
                        try {
                            // The payload is cast to TOIData, and its result flag decides success;
                            // a bad cast or null lands in the catch below.
                            if (((TOIData) data.getData()).result) {
                                TOIData.getInstance().setLoginType(TOIData.LoginType.KAKAO);
                                TOIPreferencesUtil toiPreferencesUtil = new TOIPreferencesUtil(KakaoLoginActivity.this);
                                // The token is saved only after the server has accepted it.
                                toiPreferencesUtil.putString("KAKAO_TOKEN", accessToken);
                                if (TOIData.getInstance().getProfileList().size() == 0) {
                                    callActivity(KakaoLoginActivity.this, OwnerProfileRegisterActivity.class);
                                    finish();
                                } else if (TOIData.getInstance().getDeviceList().size() == 0) {
                                    // Only the first profile in the list is checked.
                                    if (TOIData.getInstance().getProfileList().get(0).feedback.id == 23) {
                                        callActivity(KakaoLoginActivity.this, PairingReadyActivity.class);
                                        finish();
                                    } else {
                                        // The empty default means the first login always differs
                                        // (for example "" vs "Asia/Seoul"), so the zone is sent
                                        // once; the match is case-insensitive.
                                        String timezone = toiPreferencesUtil.getString("TIMEZONE", "");
                                        TOILog.d("timezone = " + timezone);
                                        if (TOIData.getInstance().getTimeZone().equalsIgnoreCase(timezone)) {
                                            callMainUI();
                                        } else {
                                            // callMainUI runs whether the change succeeded or not,
                                            // so login is never blocked on it.
                                            new TOIHttpsAccount(KakaoLoginActivity.this).requestChangeTimeZone(TOIData.getInstance().getTimeZone(), new TOIHttpsInterface() {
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
                                    // Same time-zone sync as the no-device branch, used when
                                    // devices exist.
                                    String timezone = toiPreferencesUtil.getString("TIMEZONE", "");
                                    TOILog.d("timezone = " + timezone);
                                    if (TOIData.getInstance().getTimeZone().equalsIgnoreCase(timezone)) {
                                        callMainUI();
                                    } else {
                                        new TOIHttpsAccount(KakaoLoginActivity.this).requestChangeTimeZone(TOIData.getInstance().getTimeZone(), new TOIHttpsInterface() {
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
                                // The server answered but rejected the login. The Kakao session is
                                // dropped so that the next try opens a fresh one.
                                new TOIDialog(KakaoLoginActivity.this, getString(R.string.login_failed), getString(R.string.confirm_button), Gravity.LEFT, null).show();
                                logout();
                            }
                        } catch (Exception e) {
                            new TOIDialog(KakaoLoginActivity.this, getString(R.string.login_failed), getString(R.string.confirm_button), Gravity.LEFT, null).show();
                            logout();
                        }
                    }else {
                        // When the failure is flagged as an authentication result, the token goes
                        // to ProvisionActivity as "ACCESS_TOKEN"; logout runs after the string is
                        // already in the intent.
                        if(data.isAuthentication()){
                            Intent intent = makeIntent(KakaoLoginActivity.this, ProvisionActivity.class);
                            intent.putExtra("ACCESS_TOKEN", accessToken);
                            startActivity(intent);
                            finish();
                            logout();
                        } else {
                            showMessageNetWork(data);
                            logout();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the profile list again and shows the main UI only if the request succeeds; otherwise
     * it shows the network message.
     */
    public void reloadAllProfile(){
        mToiHttpsProfile = new TOIHttpsProfile(this);
        mToiHttpsProfile.requestProfileList(new TOIHttpsInterface() {
            @Override
            public void onResult(boolean result, TOIHttpResult data) {
                if(result)
                    callMainUI();
                else
                    showMessageNetWork(data);
            }
        });
    }

    /**
     * Finishes so that Back does not return to this screen.
     */
    public void clickEmailLogin(View v){
        callActivity(this, LoginActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Session is shared across the process, so the callback must be removed or it would keep
        // calling into a destroyed activity.
        com.kakao.auth.Session.getCurrentSession().removeCallback(sessionCallback);
    }

    /**
     * Opens the session with the KAKAO_TALK auth type; the result comes back through
     * onActivityResult and then KakaoSessionCallback.
     */
    public void clickKakaoLogin(View v){
        final com.kakao.auth.Session session = com.kakao.auth.Session.getCurrentSession();
        session.addCallback(sessionCallback);
        session.open(AuthType.KAKAO_TALK, this);
    }


    /**
     * Bridges Session state changes to the server login; it holds the outer activity for its
     * dialogs.
     */
    private class KakaoSessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            // Validates the opened token with Kakao before it is used.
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
                    new TOIDialog(KakaoLoginActivity.this, getString(R.string.login_failed), getString(R.string.confirm_button), Gravity.LEFT, null).show();

                }

                @Override
                public void onSuccess(AccessTokenInfoResponse response) {
                    long userId = response.getUserId();
                    TOILog.d(TAG, "this access token is for userId=" + userId);

                    long expiresInMilis = response.getExpiresInMillis();
                    TOILog.d(TAG, "this access token expires after " + expiresInMilis + " milliseconds.");
                    // The token is read from the current Session, since the info response carries
                    // only the user id and expiry.
                    String accessToken = Session.getCurrentSession().getTokenInfo().getAccessToken();
                    TOIData.getInstance().AccessToken = accessToken;

                    if(mInitFlag)
                        serverCallLogin(accessToken);
                }
            });
        }

        /**
         * An open failure is only logged; the user sees no dialog.
         */
        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            if (exception != null) {
                Logger.e(exception);
            }
        }
    }

    /**
     * Ends the Kakao session asynchronously; completion is only logged, and callers do not wait
     * for it.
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
