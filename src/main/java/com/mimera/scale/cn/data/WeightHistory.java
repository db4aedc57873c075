/*
 * One page of weight measurements with page index, sizes, totals, and first, last and empty flags.
 */
package com.mimera.scale.cn.data;

import java.util.ArrayList;

public class WeightHistory {
    public ArrayList<Weight> content; // 상세 데이터들
    public int size;
    public int number;
    public int numberOfElements;
    public int totalPages;
    public int totalElements;
    public boolean first;
    public boolean last;
    public boolean empty;
}
