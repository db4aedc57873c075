/*
 * Logout, unlink and me answer on the main thread from the current Session's token alone, and no
 * request goes to Kakao's servers, unlike in the SDK.
 */
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.AuthService;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

/**
 * Stand-in for the Kakao login SDK's UserManagement: logout and unlink close the current Session;
 * the user is the one the session's access token stands for. Answers come on the main thread.
 */
public class UserManagement {
    private static final UserManagement instance = new UserManagement();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UserManagement getInstance() {
        return instance;
    }

    public void requestLogout(final LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleteLogout();
            }
        });
    }

    public void requestUnlink(final UnLinkResponseCallback callback) {
        final String token = Session.getCurrentSession().getTokenInfo().getAccessToken();
        Session.getCurrentSession().close();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    callback.onSessionClosed(new ErrorResult("session is closed"));
                } else {
                    callback.onSuccess(AuthService.userIdOf(token));
                }
            }
        });
    }

    public void me(final MeV2ResponseCallback callback) {
        final String token = Session.getCurrentSession().getTokenInfo().getAccessToken();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    callback.onSessionClosed(new ErrorResult("session is closed"));
                } else {
                    callback.onSuccess(new MeV2Response(AuthService.userIdOf(token)));
                }
            }
        });
    }
}
