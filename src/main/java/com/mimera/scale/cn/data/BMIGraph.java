package com.mimera.scale.cn.data;

import java.io.Serializable;

/**
 * BMI reference values for one gender and one month.
 */
public class BMIGraph implements Serializable {
    public float standard;		// 표준
    public float high;		// 비만
    public float normal;		// 정상
    public float low;		// 미달
    public String gender;		// 성별 ( male / female )
    public int month;
}
