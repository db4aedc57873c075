/*
 * Application subclass that, on process start, stores itself in a static field and starts
 * Foreground. It then initializes the Kakao SDK with an adapter and saves a normalized language
 * code into TOIData. On a configuration change it flags TOIData for a data reload and saves the
 * language again. The static Typeface fields form a process-wide font cache that OutlineTextView
 * fills lazily. The adapter's application config returns the static instance, so that field must
 * be set before the SDK reads it.
 */
package com.mimera.scale.cn.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.mimera.scale.cn.util.Foreground;

import java.util.Locale;

public class TOIApplication extends Application {
    private static TOIApplication mGlobalApplication;
    public static String store_version;
    /**
     * Shared font cache; each field stays null until OutlineTextView.setCustomFont first loads
     * that font.
     */
    public static Typeface notosans_medium, notosans_bold, roboto_medium, roboto_regular;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before KakaoSDK.init, because the adapter's getApplicationContext returns this
        // field.
        mGlobalApplication = this;
        Foreground.init(this);

        KakaoSDK.init(new KakaoSDKAdapter());

        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale; older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            saveLanguage(getBaseContext().getResources().getConfiguration().getLocales().get(0));
        } else {
            saveLanguage(getBaseContext().getResources().getConfiguration().locale);
        }
    }

    public static TOIApplication getInstance() {
        if (mGlobalApplication == null)
            mGlobalApplication = new TOIApplication();
        return mGlobalApplication;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks cached data as stale, so screens that check isDataReload fetch again after a
        // locale or other configuration change.
        TOIData.getInstance().setDataReload(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            saveLanguage(newConfig.getLocales().get(0));
        } else {
            saveLanguage(newConfig.locale);
        }

    }


    /**
     * Keeps en, ko and ja as language codes, Chinese as its script (Hans or Hant), and maps every
     * other language to "en".
     */
    private void saveLanguage(Locale locale) {
        if (locale.getLanguage().equals("en") || locale.getLanguage().equals("ko") || locale.getLanguage().equals("ja")) {
            TOIData.getInstance().setmLocale(locale.getLanguage());
        } else if (locale.getLanguage().equals("zh")) {
            // A locale without a script, as older systems give (zh_TW, zh_CN), takes it from its country.
            String script = locale.getScript();
            // For example, zh_HK with an empty script gives "Hant", zh_SG gives "Hans", and a
            // locale whose script is Hans keeps "Hans" whatever its country.
            TOIData.getInstance().setmLocale(!script.isEmpty() ? script : locale.getCountry().matches("TW|HK|MO") ? "Hant" : "Hans");
        } else {
            TOIData.getInstance().setmLocale("en");
        }
    }

    /**
     * Global Application Context를 가져오도록 한다. Global Application
     * Context를 이용할 때는 매우 주의하도록 한다. Exception 발생시 Crash 발생 가능성이 있음.
     *
     * @return Context
     */
    public static TOIApplication getGlobalApplicationContext() {
        return mGlobalApplication;
    }

    /**
     * Supplies the Kakao SDK with a fixed session configuration and an application context taken
     * from the static instance.
     */
    private static class KakaoSDKAdapter extends KakaoAdapter {
        /**
         * Session Config에 대해서는 default값이 존재한다.
         * 필요한 상황에서만 override해서 사용하면 됨.
         * @return Session 설정값.
         */
        @Override
        public ISessionConfig getSessionConfig() {
            // Fixed session settings: KakaoTalk as the only auth type, no webview timer, secure
            // mode on, individual approval, and form data saved.
            return new ISessionConfig() {
                @Override
                public AuthType[] getAuthTypes() {
                    return new AuthType[]{AuthType.KAKAO_TALK};
                }

                @Override
                public boolean isUsingWebviewTimer() {
                    return false;
                }

                @Override
                public boolean isSecureMode() {
                    return true;
                }

                @Override
                public ApprovalType getApprovalType() {
                    return ApprovalType.INDIVIDUAL;
                }

                @Override
                public boolean isSaveFormData() {
                    return true;
                }
            };
        }

        @Override
        public IApplicationConfig getApplicationConfig() {
            return new IApplicationConfig() {
                @Override
                public Context getApplicationContext() {
                    // Returns null if the SDK asks before onCreate has run.
                    return TOIApplication.getGlobalApplicationContext();
                }
            };
        }
    }
}
