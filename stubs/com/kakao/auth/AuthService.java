package com.kakao.auth;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.network.response.AccessTokenInfoResponse;
import com.kakao.network.ErrorResult;

/**
 * Stand-in for the Kakao login SDK's AuthService: answers from the current Session, where the
 * access token stands for one Kakao user.
 */
public class AuthService {
    private static final AuthService instance = new AuthService();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AuthService getInstance() {
        return instance;
    }

    public void requestAccessTokenInfo(final ApiResponseCallback<AccessTokenInfoResponse> callback) {
        final Session session = Session.getCurrentSession();
        final TokenInfo token = session.getTokenInfo();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!session.isOpened()) {
                    callback.onSessionClosed(new ErrorResult("session is closed"));
                    return;
                }
                long expiresIn = token.issuedAtMillis + Session.TOKEN_LIFETIME_MILLIS - System.currentTimeMillis();
                callback.onSuccess(new AccessTokenInfoResponse(userIdOf(token.getAccessToken()), expiresIn));
            }
        });
    }

    /** Every token of the same Kakao user gives the same user id. */
    public static long userIdOf(String accessToken) {
        // Ids are hashes of the user name, so two users may share one, unlike the ids Kakao
        // assigns.
        return Session.userOf(accessToken).hashCode() & 0x7fffffffL;
    }
}
