package com.mimera.scale.cn.data;

import java.util.ArrayList;

public class WeightData {

    public ArrayList<Content> content; // 상세 데이터들
    public int number;                  // 페이지 nomer
    public boolean first;               // 초기 페이지 여부
    public boolean last;                // 제일 마지막 페이지 여부
    public String startDate;            // 시작 날짜
    public String endDate;              // 종료 날짜
    public float averageWeight;         // 평균 몸무게

    /**
     * Bounds and step for the chart axis; they start at 0 until set.
     */
    public float chartTopValue = 0.0f;
    public float chartbottomValue = 0.0f;
    public float addValue = 0.0f;
}
