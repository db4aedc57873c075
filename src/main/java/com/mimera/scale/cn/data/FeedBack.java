package com.mimera.scale.cn.data;

import java.io.Serializable;

/**
 * Message and animation shown for a measured weight.
 */
public class FeedBack implements Serializable {
    public int id;				// 무게별 안내멘트 응답 ID
    public int animationId;		// 애니메이션 Id
    public String message;		// 애니메이션 메세지
    public String messageType;	// 메세지 타입
}
