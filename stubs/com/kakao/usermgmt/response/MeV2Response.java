package com.kakao.usermgmt.response;

/**
 * Stand-in for the Kakao login SDK's MeV2Response: the signed-in user (the app reads none of it).
 */
public class MeV2Response {
    /**
     * Only the id is kept, with no getter, while the SDK's MeV2Response offers getId().
     */
    private final long id;

    public MeV2Response(long id) {
        this.id = id;
    }
}
