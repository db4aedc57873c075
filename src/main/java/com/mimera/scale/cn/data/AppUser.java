/*
 * Builds the JSON bodies that describe this app install to the server. toJSONString returns an
 * app-user string with the device timezone nested under serviceUser and optional agreements, and
 * toDeviceJson returns a flat device object. Both read the UUID from the TOIData singleton and the
 * device type from TOIHttps.
 */
package com.mimera.scale.cn.data;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.network.TOIHttps;
import com.mimera.scale.cn.util.TOILog;

import java.util.Calendar;
import java.util.TimeZone;

public class AppUser {

    public String toJSONString(boolean isPush, JsonArray agreements) {

        JsonObject appUserJsonObject = new JsonObject();
        JsonObject serviceUserJsonObject = new JsonObject();

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        TOILog.d("현재 TimeZone 구역 의 해당 ID ::: " + tz.getID());
        // Also writes the zone ID into the shared TOIData, so every call refreshes it as a side
        // effect.
        TOIData.getInstance().setTimeZone(tz.getID());
        try {

            serviceUserJsonObject.addProperty("timezone", tz.getID());              // *，사용자 timezone

            // 설정내용추가
            appUserJsonObject.addProperty("pushToken", TOIData.getInstance().PushToken);            // push token
            appUserJsonObject.addProperty("uuid", TOIData.getInstance().UUID);                         // *，디바이스 UUID
            appUserJsonObject.addProperty("appType", TOIHttps.appType);                           // *，단말 타입 (ios / android)
            appUserJsonObject.addProperty("versionInfo", "1.0.0");           // *，버전 정보
            appUserJsonObject.addProperty("push", isPush);                                        // *，알림 설정 여부

            // Null agreements leave out the provisions key entirely rather than sending an empty
            // array.
            if (agreements != null) {
                appUserJsonObject.add("provisions", agreements);
            }

            appUserJsonObject.add("serviceUser", serviceUserJsonObject);
            TOILog.d(new Gson().toJson(appUserJsonObject));
        } catch (JsonSyntaxException jsonSyntaxException) {
            jsonSyntaxException.printStackTrace();
            // An empty string tells the caller the body could not be built.
            return "";
        }

        return appUserJsonObject.toString();

    }
    public JsonObject toDeviceJson() {
        JsonObject datobj = new JsonObject();
        try {
            datobj.addProperty("uuid",   TOIData.getInstance().UUID);
            // If TOIHttps.appType is null, toLowerCase throws and the catch returns null instead
            // of a partial object.
            datobj.addProperty("osType", TOIHttps.appType.toLowerCase());
            datobj.addProperty("osVersion", Build.VERSION.SDK_INT);
            datobj.addProperty("appType", "scale");
            datobj.addProperty("appVersion", "1.0.0");      // 버전정보

            return datobj;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
