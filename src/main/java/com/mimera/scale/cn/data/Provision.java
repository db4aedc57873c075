package com.mimera.scale.cn.data;

import com.mimera.scale.cn.util.JSONUtil;

import org.json.JSONObject;

/**
 * 약관
 */
public class Provision {

    public int    id;	// Provision ID
    public boolean required;		// 약관 동의 여부 true : 필수 false : 선택
    public String    title;	// 약관 제목
    public String    stringHtml;	// 약관 내용
    public boolean  check = false;  // 체크 여부

    /**
     * 약관 객체 생성
     * @param data Provision Json갹체
     */
    public Provision(JSONObject data) {
        // All fields are filled from the JSON at construction; check always starts false.
        makeData(data);
    }


    /**
     * 약관 데이터 구성
     * @param data Provision Json갹체
     */
    public void makeData(JSONObject data) {
        // Missing keys fall back to 0, an empty string or false, so the fields are never null
        // after parsing.
        this.id         = JSONUtil.getInt(data, "id",       0);  // Provision ID
        this.title      = JSONUtil.getString(data, "title", "");  // 약관 제목

        this.required   = JSONUtil.getBoolean(data,     "required", false);
        this.stringHtml = JSONUtil.getString(data,      "stringHtml",   "");  // 약관 내용

    }

}
