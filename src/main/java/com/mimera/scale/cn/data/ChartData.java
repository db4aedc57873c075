package com.mimera.scale.cn.data;

import java.io.Serializable;

/**
 * One point of the weight chart.
 */
public class ChartData implements Serializable {
    public String day = "";         // 날자
    public float weight = 0.0f;     // 몸무게
    public int position = 0;        // 그래프 마지막 지점의 색성 구분자
}
