package com.kakao.auth;

/**
 * Stand-in for the token the Kakao login SDK's Session holds (the app only chains
 * getTokenInfo().getAccessToken()). The access token is null while the session is closed.
 */
public class TokenInfo {
    private final String accessToken;
    final long issuedAtMillis;

    TokenInfo(String accessToken, long issuedAtMillis) {
        this.accessToken = accessToken;
        this.issuedAtMillis = issuedAtMillis;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
