/*
 * Callback that takes a request's success flag and its full result.
 */
package com.mimera.scale.cn.network;

public interface TOIHttpsInterface {
    void onResult(boolean success, TOIHttpResult toiHttpResult);
}
