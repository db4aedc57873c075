package com.kakao.auth;

/**
 * Stand-in for the Kakao login SDK's ISessionConfig: the session settings the adapter gives.
 */
public interface ISessionConfig {
    AuthType[] getAuthTypes();

    boolean isUsingWebviewTimer();

    boolean isSecureMode();

    ApprovalType getApprovalType();

    boolean isSaveFormData();
}
