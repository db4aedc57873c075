package com.mimera.scale.cn.data;

import java.io.Serializable;

/**
 * Server-side user account, holding the auth token and the user's time zone.
 */
public class ServiceUser implements Serializable {
    public String token;       // token
    public int id;          // id
    public int kakaoUserId;         // kakaoUserId
    public String timezone;         // 유저가 등록한 구역

}
