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

    /**
     * Compares two dotted versions part by part as numbers, a missing or non-numeric part counting
     * as 0: "1.10.0" is above "1.9.0", and "2.0" above "1.0.0".
     */
    public static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length && x[i].matches("\\d{1,9}") ? Integer.parseInt(x[i]) : 0,
                    i < y.length && y[i].matches("\\d{1,9}") ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
