package com.kakao.auth.network.response;

/**
 * Stand-in for the Kakao login SDK's AccessTokenInfoResponse: whose token it is and how long it lasts.
 */
public class AccessTokenInfoResponse {
    private final long userId;
    private final long expiresInMillis;

    public AccessTokenInfoResponse(long userId, long expiresInMillis) {
        this.userId = userId;
        this.expiresInMillis = expiresInMillis;
    }

    public long getUserId() {
        return userId;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }
}
