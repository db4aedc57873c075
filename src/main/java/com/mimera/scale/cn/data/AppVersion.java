package com.mimera.scale.cn.data;

import java.io.Serializable;

/**
 * Holds the minimum and latest Android versions next to the installed one, for update checks.
 */
public class AppVersion implements Serializable {
    public long	    id;	// Version ID
    public String	minAndroidApp;	// 최소 설치 버젼
    public String	currentApp;	// 현재 설치 버전
    public String	androidApp;	// 최신버전
    public String	androidAppUrl;	// 최신버전 URL
    public AppVersion() {
        currentApp = "1.0.0";
    }
}
