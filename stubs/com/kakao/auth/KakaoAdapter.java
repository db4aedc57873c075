package com.kakao.auth;

/**
 * Stand-in for the Kakao login SDK's KakaoAdapter: what the application configures the SDK with.
 */
public abstract class KakaoAdapter {
    public abstract ISessionConfig getSessionConfig();

    public abstract IApplicationConfig getApplicationConfig();
}
