/*
 * One selectable weight entry with month and day labels.
 */
package com.mimera.scale.cn.data;

public class Content {
    public int id;  //dID
    public String month;
    public String day;
    public float weight;
    public boolean mChecked = false;

    public Content() {

    }
}
