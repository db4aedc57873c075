package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;

/**
 * Stand-in for the Kakao login SDK's UnLinkResponseCallback: answered with the unlinked user id.
 */
public abstract class UnLinkResponseCallback extends ApiResponseCallback<Long> {
}
