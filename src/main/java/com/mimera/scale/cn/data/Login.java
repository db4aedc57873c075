/*
 * Bean holding the login fields (device UUID, push token, device type, version string and push
 * flag) behind plain getters and setters. The fields are package-private, so code outside the
 * package can change them only through the setters.
 */
package com.mimera.scale.cn.data;

import java.io.Serializable;

/*
The Login object. Holds all Login properties
 */
public class Login implements Serializable {
    String uuid; // *디바이스 UUID
    String pushToken; // 푸시를 발송할 토큰값
    String appType; // *단말타입(android/ios)
    String versionInfo; // *버전정보
    /**
     * Boxed Boolean, so it stays null until setPush is called.
     */
    Boolean push; // *푸시설정값

    public void setUuid(String value) {
        uuid = value;
    }

    public void setPushToken(String value) {
        pushToken = value;
    }

    public void setAppType(String value) {
        appType = value;
    }

    public void setVersionInfo(String value) {
        versionInfo = value;
    }

    public void setPush(Boolean value) {
        push = value;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getAppType() {
        return appType;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public Boolean getPush() {
        return push;
    }
}
