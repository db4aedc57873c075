package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

/**
 * Stand-in for the Kakao login SDK's MeV2ResponseCallback: answered with the signed-in user.
 */
public abstract class MeV2ResponseCallback extends ApiResponseCallback<MeV2Response> {
}
