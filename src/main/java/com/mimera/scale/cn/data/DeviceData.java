/*
 * Serializable record of one device: MAC address, firmware number, Wi-Fi SSID, battery, version
 * details and owning service user.
 */
package com.mimera.scale.cn.data;

import java.io.Serializable;

public class DeviceData implements Serializable {
    public int id;
    public String macAddress;
    public int division;
    public int firmwareVersion;
    public String ssid;
    public boolean fota;
    public DeviceVersion deviceVersion;
    public ServiceUser serviceUser;
    public int battery;
}
