package com.kakao.auth;

/**
 * Stand-in for the Kakao login SDK's ApprovalType.
 */
public enum ApprovalType {
    INDIVIDUAL
}
