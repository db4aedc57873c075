package com.kakao.usermgmt.callback;

/**
 * Stand-in for the Kakao login SDK's LogoutResponseCallback: told once the logout ends.
 */
public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
