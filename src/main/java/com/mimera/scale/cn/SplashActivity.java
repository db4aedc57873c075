/*
 * Startup screen that sets the app's locale, starts push registration in the background, and then
 * decides which screen the user lands on. onCreate records a "landingPage" deep-link parameter and
 * then either asks for storage permission or checks the server's minimum app version. initUI waits
 * two seconds and signs in with a stored Kakao token or a stored email and password. It then
 * routes to profile registration, pairing, the main screen, or the entry screen when sign-in
 * fails. After a successful sign-in, the time zone held in TOIData's singleton is compared with
 * the stored one and sent to the server when they differ.
 */
package com.mimera.scale.cn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthService;
import com.kakao.auth.Session;
import com.kakao.auth.network.response.AccessTokenInfoResponse;
import com.kakao.network.ErrorResult;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.AppVersion;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttps;
import com.mimera.scale.cn.network.TOIHttpsAccount;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.network.TOIHttpsLogin;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.login.EnterActivity;
import com.mimera.scale.cn.ui.login.OwnerProfileRegisterActivity;
import com.mimera.scale.cn.ui.login.ResetPasswordActivity;
import com.mimera.scale.cn.ui.pairing.PairingReadyActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

import java.util.Locale;

import me.pushy.sdk.Pushy;

public class SplashActivity extends TOIBaseActivity {
    /**
     * Account request client, built in onCreate before either branch so the version check, the
     * time zone change and serverCallLogin can all use it.
     */
    private TOIHttpsAccount mToiHttpsRequest;
    /**
     * Preferences wrapper holding the EMAIL, PW, KAKAO_TOKEN, PUSH_TOKEN and TIMEZONE keys read
     * and written across this screen.
     */
    TOIPreferencesUtil mToiPreferencesUtil;

    /**
     * Stays empty unless a VIEW intent carries data; getQueryParameter gives null when the
     * parameter is absent, and initUI compares with "resetpw".equals so a null never throws.
     */
    private String mLandingPage = "";
    /*
    권한체크
     */
    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Must exist before the push task starts, because saveDeviceToken writes through it from
        // the background thread.
        mToiPreferencesUtil = new TOIPreferencesUtil(this);

        // Runs alongside the rest of startup and nothing waits for it, so TOIData.PushToken may
        // still be unset when sign-in begins.
        new RegisterForPushNotificationsAsync().execute();
        // The new Locale keeps only the language, so ko_KR becomes ko; systemLocale is kept for
        // the zh branch, which needs the script and country that the new one drops.
        Locale systemLocale = getResources().getConfiguration().locale;
        Locale locale = new Locale(systemLocale.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        Intent intent = getIntent();
        // A deep link such as one whose query is landingPage=resetpw sends initUI straight to the
        // reset-password screen.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                mLandingPage = uri.getQueryParameter("landingPage");
            }
        }

        // Cleared before the locale and login data are stored into the singleton, so nothing from
        // an earlier session carries over.
        TOIData.getInstance().clear();
        // For en, ko and ja the stored value is the bare language code, e.g. "ja"; zh_Hant_TW
        // stores "Hant", zh_HK without a script stores "Hant", zh_CN stores "Hans", and fr_FR
        // falls through to "en".
        if(systemLocale.getLanguage().equals("en") || systemLocale.getLanguage().equals("ko") || systemLocale.getLanguage().equals("ja")) {
            TOIData.getInstance().setmLocale(locale.toString());
        } else if (systemLocale.getLanguage().equals("zh")) {
            // A locale without a script, as older systems give (zh_TW, zh_CN), takes it from its country.
            String script = systemLocale.getScript();
            TOIData.getInstance().setmLocale(!script.isEmpty() ? script : systemLocale.getCountry().matches("TW|HK|MO") ? "Hant" : "Hans");
        } else {
            TOIData.getInstance().setmLocale("en");
        }

        mToiHttpsRequest = new TOIHttpsAccount(this) ;

        // 허용을 해줬는지 안해줬는지 알아내는 별수단
        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE )
                != PackageManager.PERMISSION_GRANTED ) {
            // Asks for both storage permissions but only WRITE was checked; request code 1000 is
            // matched in onRequestPermissionsResult, and this path goes to initUI there without
            // the version check.
            ActivityCompat.requestPermissions(  this,
                    new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1000
            );
        } else {
            mToiHttpsRequest.requestAppVersion(new TOIHttpsInterface() {
                @Override
                public void onResult(boolean success, TOIHttpResult result) {
                    if(success) {
                        // The response data is turned back into a JSON string and parsed into
                        // AppVersion; this parse sits outside the try below.
                        AppVersion mAppVersion = new Gson().fromJson(result.getData().toString(), AppVersion.class);
                        TOILog.d("mAppVersion = " + new Gson().toJson(mAppVersion));
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            int versionCode = pInfo.versionCode;
                            TOILog.d( "현재 버전 : " + versionCode);
                            String versionName = pInfo.versionName;
                            TOILog.d( "현재 버전 : " + versionName);
                            // A positive result from AppVersion.compare of the server minimum
                            // against the installed versionName sends the user to forceUpdate with
                            // the store URL instead of continuing.
                            if(AppVersion.compare(mAppVersion.minAndroidApp, versionName) > 0) {
                                forceUpdate(mAppVersion.androidAppUrl);
                            } else {
                                initUI();
                            }
                        } catch (Exception e) {
                            // An exception inside the try, such as from getPackageInfo or the
                            // comparison, is logged and startup continues so the version check
                            // never blocks it.
                            TOILog.d(e.toString());
                            initUI();
                        }
                    } else {
                        // A failure with a null result shows nothing and leaves the splash screen
                        // up.
                        if(result !=null) {
                            showMessageNetWork(result);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        TOILog.d( "requestCode = " + requestCode);
        // Only the storage request from onCreate is handled; any other request code is ignored.
        if(1000 == requestCode) {
            TOILog.d( "grantResults.length = " + grantResults.length);
            if(grantResults.length > 0) {
                TOILog.d( "grantResults[0] = " + grantResults[0]);
            }
            // Only the first entry is checked, which is READ_EXTERNAL_STORAGE as listed first in
            // the request; a denial, or an empty array from a cancelled dialog, closes the screen.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initUI();
            } else {
                finish();
            }
        }
    }

    private void initUI() {
        // The no-argument Handler posts to the current thread's looper, so the routing below runs
        // on the main thread two seconds after initUI is called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The UUID is set before any branch, including the reset-password one.
                TOIData.getInstance().setUUID(SplashActivity.this);
                TOILog.d(TAG, "SSID="+TOIData.getInstance().UUID);
                // A reset-password deep link bypasses the stored credentials and sign-in entirely.
                if("resetpw".equals(mLandingPage)) {
                    callActivity(SplashActivity.this, ResetPasswordActivity.class);
                    finish();
                } else {
                    // Missing keys come back as empty strings, which the checks below treat as
                    // "not stored".
                    TOIData.getInstance().Email = mToiPreferencesUtil.getString("EMAIL", "");
                    TOIData.getInstance().PW = mToiPreferencesUtil.getString("PW", "");
                    TOIData.getInstance().KakaoToken = mToiPreferencesUtil.getString("KAKAO_TOKEN", "");
                    // A stored Kakao token takes precedence; email and password are tried only
                    // when it is empty.
                    if(!"".equals(TOIData.getInstance().KakaoToken)) {
                        new TOIHttpsLogin(SplashActivity.this).requestLoginKakao(TOIData.getInstance().KakaoToken, new TOIHttpsInterface() {
                            @Override
                            public void onResult(boolean success, TOIHttpResult result) {
                                if(success) {
                                    try {
                                        // The response data is cast to TOIData and its result flag
                                        // decides success; a failed cast or null data lands in the
                                        // catch below.
                                        if(((TOIData)result.getData()).result) {
                                            TOIData.getInstance().setLoginType(TOIData.LoginType.KAKAO);
                                            // Routing order is: no profile goes to registration;
                                            // no device with a first-profile feedback id of 23
                                            // goes to pairing; anything else continues to the time
                                            // zone check.
                                            if(TOIData.getInstance().getProfileList().size() == 0) {
                                                callActivity(SplashActivity.this, OwnerProfileRegisterActivity.class);
                                                finish();
                                            } else {
                                                if(TOIData.getInstance().getDeviceList().size() == 0 && TOIData.getInstance().getProfileList().get(0).feedback.id == 23) {
                                                    callActivity(SplashActivity.this, PairingReadyActivity.class);
                                                    finish();
                                                } else {
                                                    // This local shadows the field but reads the same
                                                    // preferences.
                                                    TOIPreferencesUtil mToiPreferencesUtil = new TOIPreferencesUtil(SplashActivity.this);
                                                    String timezone = mToiPreferencesUtil.getString("TIMEZONE","");
                                                    TOILog.d("timezone = " + timezone);
                                                    // Case is ignored in the comparison; on a first run
                                                    // the stored value is "", which differs from any
                                                    // non-empty zone, so the zone is sent to the server.
                                                    if(TOIData.getInstance().getTimeZone().equalsIgnoreCase(timezone)) {
                                                        callMainUI();
                                                    } else {
                                                        mToiHttpsRequest.requestChangeTimeZone(TOIData.getInstance().getTimeZone(), new TOIHttpsInterface() {
                                                            @Override
                                                            public void onResult(boolean success, TOIHttpResult result) {
                                                                // Kept only once the server has it, so a failed change is sent again next time.
                                                                if(success) {
                                                                    mToiPreferencesUtil.putString("TIMEZONE", TOIData.getInstance().getTimeZone());
                                                                }
                                                                // The main screen opens whether or not the server
                                                                // accepted the new zone.
                                                                callMainUI();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }else {
                                            // The rejected token is cleared so the next launch
                                            // does not try it again, and the user goes to the
                                            // entry screen.
                                            mToiPreferencesUtil.putString("KAKAO_TOKEN", "");
                                            callActivity(SplashActivity.this, EnterActivity.class);
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        // Any exception while reading the response or routing is
                                        // handled like a rejected token.
                                        mToiPreferencesUtil.putString("KAKAO_TOKEN", "");
                                        callActivity(SplashActivity.this, EnterActivity.class);
                                        finish();
                                    }
                                } else {
                                    // A failed request also clears the token, so a network error
                                    // on launch means signing in again with Kakao.
                                    mToiPreferencesUtil.putString("KAKAO_TOKEN", "");
                                    callActivity(SplashActivity.this, EnterActivity.class);
                                    finish();
                                }
                            }
                        });
                    } else {
                        // Both the stored email and the password must be non-empty to try an
                        // automatic sign-in.
                        if(!TOIData.getInstance().Email.equals("") && !TOIData.getInstance().PW.equals("")) {
                            // Unlike the Kakao path, this callback has no catch, so an exception
                            // from the cast or the routing is not handled here.
                            new TOIHttpsLogin(SplashActivity.this).requestLogin(TOIData.getInstance().Email, TOIData.getInstance().PW, new TOIHttpsInterface() {
                                @Override
                                public void onResult(boolean success, TOIHttpResult result) {
                                    if(success) {
                                        if(((TOIData)result.getData()).result) {
                                            TOIData.getInstance().setLoginType(TOIData.LoginType.EMAIL);
                                            if(TOIData.getInstance().getProfileList().size() == 0) {
                                                callActivity(SplashActivity.this, OwnerProfileRegisterActivity.class);
                                                finish();
                                            } else {
                                                if(TOIData.getInstance().getDeviceList().size() == 0 && TOIData.getInstance().getProfileList().get(0).feedback.id == 23) {
                                                    callActivity(SplashActivity.this, PairingReadyActivity.class);
                                                    finish();
                                                } else {
                                                    TOIPreferencesUtil mToiPreferencesUtil = new TOIPreferencesUtil(SplashActivity.this);
                                                    String timezone = mToiPreferencesUtil.getString("TIMEZONE","");
                                                    TOILog.d("timezone = " + timezone);
                                                    if(TOIData.getInstance().getTimeZone().equalsIgnoreCase(timezone)) {
                                                        callMainUI();
                                                    } else {
                                                        mToiHttpsRequest.requestChangeTimeZone(TOIData.getInstance().getTimeZone(), new TOIHttpsInterface() {
                                                            @Override
                                                            public void onResult(boolean success, TOIHttpResult result) {
                                                                // Kept only once the server has it, so a failed change is sent again next time.
                                                                if(success) {
                                                                    mToiPreferencesUtil.putString("TIMEZONE", TOIData.getInstance().getTimeZone());
                                                                }
                                                                callMainUI();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        } else {
                                            // Only the password is cleared; the stored EMAIL stays
                                            // for later launches.
                                            mToiPreferencesUtil.putString("PW","");
                                            callActivity(SplashActivity.this, EnterActivity.class);
                                            finish();
                                        }
                                    }else {
                                        mToiPreferencesUtil.putString("PW","");
                                        callActivity(SplashActivity.this, EnterActivity.class);
                                        finish();
                                    }
                                }
                            });
                        } else {
                            // With no stored credentials of either kind the user goes straight to
                            // the entry screen.
                            callActivity(SplashActivity.this, EnterActivity.class);
                            finish();
                        }
                    }
                }
            }
        }, 2000);
    }

    /**
     * Asks the Kakao SDK about the current session's access token; a closed session, no sign-up or
     * a failure all reopen the Kakao login UI.
     */
    private void serverKakaoAccessTokenInfo() {
        AuthService.getInstance().requestAccessTokenInfo(new ApiResponseCallback<AccessTokenInfoResponse>() {
            @Override
            public void onSessionClosed(final ErrorResult errorResult) {
                callKakaoLoginUI(true);
                TOILog.d(TAG, "onSessionClosed=");
            }
            @Override
            public void onNotSignedUp() {
                callKakaoLoginUI(true);
                TOILog.d(TAG, "onNotSignedUp=");
            }
            @Override
            public void onFailure(ErrorResult errorResult) {
                callKakaoLoginUI(true);
                TOILog.e(TAG, "failed to get access token info. msg=" + errorResult);
            }
            @Override
            public void onSuccess(AccessTokenInfoResponse accessTokenInfoResponse) {
                long userId = accessTokenInfoResponse.getUserId();
                TOILog.write(TAG, "push token : " + TOIData.getInstance().PushToken);
                TOILog.write(TAG, "this access token is for userId=" + userId);
                long expiresInMilis = accessTokenInfoResponse.getExpiresInMillis();
                TOILog.write(TAG, "this access token expires after " + expiresInMilis + " milliseconds.");
                // When TOIHttps.USED is true the session's access token is sent to this app's
                // server; otherwise the main screen opens without a server sign-in.
                if(TOIHttps.USED) {
                    serverCallLogin(Session.getCurrentSession().getTokenInfo().getAccessToken());
                } else {
                    callMainUI();
                }
            }
        });
    }

    /**
     * Signs in to the server with a Kakao access token; a null or empty token reopens the Kakao
     * login UI without any request.
     */
    private void serverCallLogin(String accessToken) {
        if (accessToken != null && accessToken.length() > 0) {
            mToiHttpsRequest.requestLogin(accessToken, new TOIHttpsInterface() {
                @Override
                public void onResult(boolean success, TOIHttpResult result) {
                    if (success) {
                        // Uses the same profile, device and time zone routing as initUI, but
                        // without checking a result flag in the response data.
                        if (TOIData.getInstance().getProfileList().size() == 0) {
                            callActivity(SplashActivity.this, OwnerProfileRegisterActivity.class);
                            finish();
                        } else {
                            if (TOIData.getInstance().getDeviceList().size() == 0 && TOIData.getInstance().getProfileList().get(0).feedback.id == 23) {
                                callActivity(SplashActivity.this, PairingReadyActivity.class);
                                finish();
                            } else {
                                TOIPreferencesUtil mToiPreferencesUtil = new TOIPreferencesUtil(SplashActivity.this);
                                String timezone = mToiPreferencesUtil.getString("TIMEZONE","");
                                TOILog.d("timezone = " + timezone);
                                if(TOIData.getInstance().getTimeZone().equalsIgnoreCase(timezone)) {
                                    callMainUI();
                                } else {
                                    mToiHttpsRequest.requestChangeTimeZone(TOIData.getInstance().getTimeZone(), new TOIHttpsInterface() {
                                        @Override
                                        public void onResult(boolean success, TOIHttpResult result) {
                                            // Kept only once the server has it, so a failed change is sent again next time.
                                            if(success) {
                                                mToiPreferencesUtil.putString("TIMEZONE", TOIData.getInstance().getTimeZone());
                                            }
                                            callMainUI();
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        if (result != null) {
                            // An authentication failure sends the user back to Kakao login;
                            // validation and every other error show the network message, and a
                            // null result does nothing.
                            if (result.isAuthentication()) {
                                callKakaoLoginUI(true);
                            } else if (result.isValidation()) {
                                showMessageNetWork(result);
                            } else {
                                showMessageNetWork(result);
                            }
                        }
                    }
                }
            });
        } else {
            callKakaoLoginUI(true) ;
        }
    }

    /**
     * Push registration kept off the main thread; the task's result is the caught exception, or
     * null on success.
     */
    private class RegisterForPushNotificationsAsync extends AsyncTask<String, Void, Exception> {
        @Override
        protected Exception doInBackground(String... params) {
            // Pushy.register can block on the network; if it throws, saveDeviceToken is skipped
            // and the exception becomes the task result.
            try {
                // Assign a unique token to this device
                String deviceToken = Pushy.register(SplashActivity.this);

                // save device token to the preferences
                saveDeviceToken(deviceToken);
            } catch (Exception exc) {
                return exc;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Exception exc) {
            // Returns early while the screen is finishing; otherwise the returned exception is not
            // acted on here.
            if (isFinishing()) {
                return;
            }
        }
    }


    private String getDeviceToken() {
        // Returns null, not an empty string, when no token has been saved.
        return mToiPreferencesUtil.getString("PUSH_TOKEN", null) ;
    }
    private void saveDeviceToken(String token) {
        // Writes the token both to preferences and to the singleton, so later code can read it
        // either way; it is called from the background thread.
        mToiPreferencesUtil.putString("PUSH_TOKEN", token) ;
        TOIData.getInstance().PushToken = token;
    }
}
