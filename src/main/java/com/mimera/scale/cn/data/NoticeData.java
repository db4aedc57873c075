/*
 * Serializable page of notices with page counters, first and last flags, paging and sort details,
 * and the notices themselves in content.
 */
package com.mimera.scale.cn.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeData implements Serializable {
    public int size;
    public int totalPages;
    public int totalElements;
    public boolean first;
    public boolean last;
    public int number;
    public com.mimera.scale.cn.data.Pageable pageable;
    public boolean empty;
    public String subject;  // 제모
    public String contents; // 내용
    public String date;     // 공시일자
    public Sort sort;
    public ArrayList<Notice> content;
}
