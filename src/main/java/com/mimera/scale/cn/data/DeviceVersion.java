/*
 * Serializable firmware version record for a device division, with fotaUrl.
 */
package com.mimera.scale.cn.data;

import java.io.Serializable;

public class DeviceVersion implements Serializable {
    public int id;
    public int division;
    public int firmware;
    public String fotaUrl;
}
