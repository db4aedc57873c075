package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Kakao login SDK's Session: a sign-in service can't be had here, so each opening
 * of the session issues at once a new access token for the Kakao user named by the system property
 * "kakao.access.token" (default "kakao-token-user1"): the user's name, a dot and a random part, from
 * which the backend stand-in reads the user. Callbacks are told on the main thread, as KakaoTalk's
 * answer would be.
 */
public class Session {
    static final String TOKEN_PROPERTY = "kakao.access.token";
    static final String DEFAULT_TOKEN = "kakao-token-user1";
    static final long TOKEN_LIFETIME_MILLIS = 12 * 60 * 60 * 1000L;

    private static final Session currentSession = new Session();

    private final CopyOnWriteArrayList<ISessionCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TokenInfo tokenInfo = new TokenInfo(null, 0);
    private String issuedToken;

    public static Session getCurrentSession() {
        return currentSession;
    }

    /** Adding the same callback twice keeps one entry, so each open tells it once. */
    public void addCallback(ISessionCallback callback) {
        if (callback != null) {
            callbacks.addIfAbsent(callback);
        }
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void open(AuthType authType, Activity activity) {
        if (KakaoSDK.adapter == null) {
            notifyFailed(new KakaoException("KakaoSDK.init was not called"));
            return;
        }
        String user = System.getProperty(TOKEN_PROPERTY, DEFAULT_TOKEN);
        if (user.isEmpty()) {
            notifyFailed(new KakaoException("no access token was issued"));
            return;
        }
        issuedToken = user + "." + UUID.randomUUID();
        openWith(issuedToken);
    }

    /** Opens again with the token issued before, if any; says whether it did. */
    public boolean checkAndImplicitOpen() {
        // The token lives only in this object, so a new process finds none. The SDK keeps it in
        // storage across launches.
        if (issuedToken == null) {
            return false;
        }
        openWith(issuedToken);
        return true;
    }

    /** There is no KakaoTalk activity whose result would be for the SDK. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    boolean isOpened() {
        return tokenInfo.getAccessToken() != null;
    }

    /** The Kakao user an access token was issued for. */
    static String userOf(String accessToken) {
        int dot = accessToken.lastIndexOf('.');
        return dot < 0 ? accessToken : accessToken.substring(0, dot);
    }

    /** Forgets the token, as logout and unlink do. */
    public void close() {
        tokenInfo = new TokenInfo(null, 0);
        issuedToken = null;
    }

    private void openWith(String token) {
        tokenInfo = new TokenInfo(token, System.currentTimeMillis());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ISessionCallback callback : callbacks) {
                    callback.onSessionOpened();
                }
            }
        });
    }

    private void notifyFailed(final KakaoException exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ISessionCallback callback : callbacks) {
                    callback.onSessionOpenFailed(exception);
                }
            }
        });
    }
}
