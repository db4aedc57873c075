/*
 * Serializable notice entry: id, title, HTML body and creation date string.
 */
package com.mimera.scale.cn.data;

import java.io.Serializable;

public class Notice implements Serializable {
    public int id;
    public String title;        // 제목
    public String stringHtml;   // 내용
    public String dateCreated;  // 날자
}
