package com.kakao.auth;

/**
 * Stand-in for the Kakao login SDK's KakaoSDK (com.kakao.sdk, which no registry serves here).
 * It keeps the adapter that the application hands in; Session refuses to open before that.
 */
public class KakaoSDK {
    static KakaoAdapter adapter;

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }
}
