package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

/**
 * Stand-in for the Kakao login SDK's ISessionCallback: told on the main thread when Session opens
 * or fails to.
 */
public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
