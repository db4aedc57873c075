package com.mimera.scale.cn.data;

import java.io.Serializable;

/**
 * The registered app user as the server returns it, with its versions and service account.
 */
public class UserInfo implements Serializable {
    public int id;         // id : kakao peripheral API server 의 user 번호
    public String uuid;         // *UUID : 디바이스 UUID
    public String pushToken;         // token : 푸시를 발송할 토큰값
    public String appType;         // *단말 타입(android/ios)
    public String versionInfo;         // *버전 정보(clientVersion)
    public boolean push;         // *푸시 설정 값
    /**
     * Units come from the device: height in cm or in, weight in kg, lb or st.
     */
    public String heightUnit;         // 디바이스의 키 길이 단위(cm / in)
    public String weightUnit;         // 디바이스의 무게 단위(kg / lb / st)
    public AppVersion appVersion;
    public ServiceUser serviceUser;

    public UserInfo() {

    }
}
