/*
 * Parcelable holder for one Wi-Fi network: BSSID, signal level and SSID copied from a scan result,
 * plus a password and network ID set afterwards, so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must keep the same field order (BSSID, level, SSID,
 * password, networkId) because the parcel is read back by position.
 */
package com.mimera.scale.cn.data;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

public class TOIWifiInfo implements Parcelable {
    private String mBSSID;
    private int mLevel;
    private String mSSID;
    /**
     * Starts empty rather than null, so a network with no password is written and read back as an
     * empty string.
     */
    private String password= "";
    /**
     * Stays 0 until setNetworkId is called.
     */
    private int networkId;

    public int getNetworkId() {
        return networkId;
    }

    /**
     * A null scan result leaves SSID and BSSID null and level 0.
     */
    public TOIWifiInfo(ScanResult scanResult) {
        if(scanResult != null) {
            mSSID = scanResult.SSID;
            mBSSID = scanResult.BSSID;
            mLevel = scanResult.level;
        }
    }

    public String getBSSID() {
        return mBSSID;
    }

    public void setBSSID(String mBSSID) {
        this.mBSSID = mBSSID;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int mLevel) {
        this.mLevel = mLevel;
    }

    public String getSSID() {
        return mSSID;
    }

    public void setSSID(String mSSID) {
        this.mSSID = mSSID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    protected TOIWifiInfo(Parcel in) {
        mBSSID = in.readString();
        mLevel = in.readInt();
        mSSID = in.readString();
        password = in.readString();
        networkId = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<TOIWifiInfo> CREATOR = new Creator<TOIWifiInfo>() {
        @Override
        public TOIWifiInfo createFromParcel(Parcel in) {
            return new TOIWifiInfo(in);
        }

        @Override
        public TOIWifiInfo[] newArray(int size) {
            return new TOIWifiInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBSSID);
        dest.writeInt(mLevel);
        dest.writeString(mSSID);
        dest.writeString(password);
        dest.writeInt(networkId);
    }

}
