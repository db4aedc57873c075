/*
 * Holds one HTTP outcome as a status code plus a payload. The three is-methods compare the code
 * with the TOIHttps constants 200, 403 and 400, so any other code, such as 500 or 600, answers
 * false to all three.
 */
package com.mimera.scale.cn.network;

public class TOIHttpResult {
    private int mStatusCode = TOIHttps.STATUS_200;
    private String mErrorMsg = "";
    private Object mData;

    public TOIHttpResult(int statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * The second argument is stored as data, not as the error message. Callers pass either a
     * response body string or an error text here.
     */
    public TOIHttpResult(int statusCode, Object data) {
        mStatusCode = statusCode;
        setData(data);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }

    public boolean isAuthentication() {
        if (mStatusCode == TOIHttps.STATUS_403) {
            return true;
        }
        return false;
    }

    public boolean isValidation() {
        if (mStatusCode == TOIHttps.STATUS_400) {
            return true;
        }
        return false;
    }

    public boolean isSuccess() {
        if (mStatusCode == TOIHttps.STATUS_200) {
            return true;
        }
        return false;
    }
}
