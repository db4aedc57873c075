/*
 * Serializable single weight measurement with its previous weight, timestamp string and list
 * selection flag.
 */
package com.mimera.scale.cn.data;

import java.io.Serializable;

public class Weight implements Serializable {
    public long id;
    public float weight = 0.0f;
    public float preWeight = 0.0f;
    public boolean  checked;       // checkbox선택 여부
    public String   measureDateTime;
}
