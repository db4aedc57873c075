package com.kakao.util.exception;

/**
 * Stand-in for the Kakao login SDK's KakaoException: why a session failed to open.
 */
public class KakaoException extends RuntimeException {
    /**
     * Only a message here; the SDK's KakaoException also carries an error type.
     */
    public KakaoException(String message) {
        super(message);
    }
}
