package com.kakao.auth;

/**
 * Stand-in for the Kakao login SDK's AuthType: the ways a session can be opened.
 */
public enum AuthType {
    KAKAO_TALK
}
