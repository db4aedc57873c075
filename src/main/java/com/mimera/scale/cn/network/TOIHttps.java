/*
 * Builds OkHttp requests for the scale service endpoints and turns their responses into
 * TOIHttpResult objects. Each request builder adds a language header taken from the TOIData
 * singleton's locale. Depending on the method and token argument, it also adds the X-Auth-Token
 * header from that same singleton. Callers build a request, may log it with printLog, then pass
 * the response to makeTOIHttpResult, or call onFailMake when no response arrived. The endpoint
 * URLs are mutable public statics that the static initializer can point at another host.
 */
package com.mimera.scale.cn.network;

import android.content.Context;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.util.TOILog;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TOIHttps {
    private static String TAG = "TOIHttpsAccount";
    public static boolean USED = true;

    public static String HEAD_Authorization = "Authorization";
    public static String HEAD_X_Auth_Token = "X-Auth-Token";
    public static String appType = "ANDROID";
    /**
     * Sentinel passed as the token to makeGetRequest; only this exact string leaves out the
     * X-Auth-Token header.
     */
    public static String NO_HEADER = "NO_HEADER";


    /**
     * 결과 Code
     */
    public static int STATUS_200 = 200;
    public static int STATUS_400 = 400;
    public static int STATUS_403 = 403;
    public static int STATUS_500 = 500;
    /**
     * 600 is not sent by the server here; it marks a local failure, either no response at all or a
     * 200 body that could not be read.
     */
    public static int STATUS_600 = 600;

    /**
     * 계정 서버
     */
    public static String ACCOUNT_TIMEZONE = "https://api.scale-service.example/api/v1/account/changeTimeZone";

    public static String ACCOUNT_POST_LOGIN = "https://api.scale-service.example/api/v1/account/login";
    public static String ACCOUNT_POST_SIGNUP = "https://api.scale-service.example/api/v1/account/signup";
    public static String ACCOUNT_GET_PROVISION = "https://api.scale-service.example/api/v1/provision/list";
    public static String ACCOUNT_GET_LOGOUT = "https://api.scale-service.example/api/v1/account/logout";
    public static String ACCOUNT_DEL_LEAVE = "https://api.scale-service.example/api/v1/account/leave";
    public static String ACCOUNT_LEAVE_EMAIL = "https://api.scale-service.example/api/v1/account/leave/email";
    public static String ACCOUNT_USERINFO = "https://api.scale-service.example/api/v1/account/userinfo";

    public static String ACCOUNT_CHANGE_PASSWORD = "https://auth.scale-service.example/api/v1/account/changePassword";
    public static String ACCOUNT_FIND_PASSWORD = "https://auth.scale-service.example/api/v1/account/findPassword";
    public static String ACCOUNT_VERIFY_CODE = "https://auth.scale-service.example/api/v1/account/verifyCode";
    public static String ACCOUNT_APPVERSION = "https://api.scale-service.example/api/v1/account/appversion";

    public static String DEVICE_GET_LIST = "https://api.scale-service.example/api/v1/device/list";
    public static String DEVICE_GET_CHECK = "https://api.scale-service.example/api/v1/device";
    public static String DEVICE_PUT_REQUESTUPDATE = "https://api.scale-service.example/api/v1/device/requestUpdate";
    public static String DEVICE_PUT_FINISHUPDATE = "https://api.scale-service.example/api/v1/device/finishUpdate";

    public static String PROFILE_GET_LIST = "https://api.scale-service.example/api/v1/profile/list";
    public static String PROFILE_POST_ADD = "https://api.scale-service.example/api/v1/profile";

    public static String ACCOUNT_LOGIN = "https://api.scale-service.example/api/v2/account/login/email";
    public static String ACCOUNT_CREATE = "https://api.scale-service.example/api/v2/account/signup/email";

    public static String ACCOUNT_LOGIN_EMAIL = "https://api.scale-service.example/api/v3/account/login/email";
    public static String ACCOUNT_LOGIN_KAKAO = "https://api.scale-service.example/api/v3/account/login/kakao";
    public static String ACCOUNT_SIGNUP_EMAIL = "https://api.scale-service.example/api/v3/account/signup/email";
    public static String ACCOUNT_SIGNUP_KAKAO = "https://api.scale-service.example/api/v3/account/signup/kakao";
    public static String ACCOUNT_WITHDRAWAL_EMAIL = "https://api.scale-service.example/api/v3/account/leave/email";
    public static String ACCOUNT_WITHDRAWAL_KAKAO = "https://api.scale-service.example/api/v3/account/leave/kakao";

    public static String WEIGHT_POST_ADD = "https://api.scale-service.example/api/v1/weight";
    public static String WEIGHT_DEL_CLEAR = "https://api.scale-service.example/api/v1/weight/clear";

    public static String IMAGE_POST_UPLOAD = "https://api.scale-service.example/api/v1/image/upload";

    public static String NOTICE_GET_LIST = "https://api.scale-service.example/api/v1/notice/list";
    public static String NOTICE_GET_LIST_DETAIL = "https://api.scale-service.example/api/v1/notice";

    public static String HELP_GET_LIST = "https://api.scale-service.example/api/v1/help/list";
    public static String HELP_GET_LIST_DETAIL = "https://api.scale-service.example/api/v1/help";

    // -Dscale.backend.url=http://127.0.0.1:PORT replaces the scheme and host of both servers above.
    static {
        // This block comes after every field initializer, so the URLs already hold their defaults
        // when it runs. The property must be set before the class first loads, because the rewrite
        // happens once.
        String backend = System.getProperty("scale.backend.url");
        // getFields returns only public fields, so the private TAG is skipped. Header names and
        // other non-URL strings pass the instanceof test but don't match the anchored pattern, so
        // they stay unchanged.
        for (java.lang.reflect.Field field : TOIHttps.class.getFields()) {
            try {
                if (backend != null && field.get(null) instanceof String)
                    field.set(null, ((String) field.get(null)).replaceFirst("^https://(api|auth)\\.scale-service\\.example", backend));
            } catch (IllegalAccessException e) {
                // Turns a refused field access into an unchecked error, which makes class
                // initialization fail.
                throw new IllegalStateException(e);
            }
        }
    }

    // A non-null token skips the X-Auth-Token header.
    public static Request makePostRequest(String url, RequestBody body, String token) {
        // The token's own value is never sent; when the header is added, its value is read from
        // TOIData's X_Auth_Token at build time.
        if (token != null) {
            return new Request.Builder()
                    .addHeader("language", TOIData.getInstance().getmLocale())
                    .url(url)
                    .post(body)
                    .build();
        } else {
            return new Request.Builder()
                    .addHeader("language", TOIData.getInstance().getmLocale())
                    .addHeader(TOIHttps.HEAD_X_Auth_Token, TOIData.getInstance().X_Auth_Token)
                    .url(url)
                    .post(body)
                    .build();
        }
    }

    /**
     * The token only decides whether the header is sent. A null token doesn't equal NO_HEADER, so
     * it still gets the X-Auth-Token header, with the value taken from TOIData; calling equals on
     * the constant keeps a null token from throwing.
     */
    public static Request makeGetRequest(String url, String token) {
        if (TOIHttps.NO_HEADER.equals(token)) {
            return new Request.Builder()
                    .addHeader("language", TOIData.getInstance().getmLocale())
                    .url(url)
                    .build();
        } else {
            return new Request.Builder()
                    .addHeader("language", TOIData.getInstance().getmLocale())
                    .addHeader(TOIHttps.HEAD_X_Auth_Token, TOIData.getInstance().X_Auth_Token)
                    .url(url)
                    .build();
        }
    }

    /**
     * Put and delete requests always carry the auth header; they take no token argument that could
     * leave it out.
     */
    public static Request makePutRequest(String url, RequestBody body) {
        return new Request.Builder()
                .addHeader("language", TOIData.getInstance().getmLocale())
                .addHeader(TOIHttps.HEAD_X_Auth_Token, TOIData.getInstance().X_Auth_Token)
                .url(url)
                .put(body)
                .build();
    }

    /**
     * Builds a DELETE with no body; calling delete() before url() is fine because build() reads
     * both.
     */
    public static Request makeDelRequest(String url) {
        return new Request.Builder()
                .addHeader("language", TOIData.getInstance().getmLocale())
                .addHeader(TOIHttps.HEAD_X_Auth_Token, TOIData.getInstance().X_Auth_Token)
                .delete()
                .url(url)
                .build();
    }

    /**
     * Logs the URL, the method, each header with credential values masked, and the body text the
     * caller passes in, since an OkHttp RequestBody is not printed as its content. A null body is
     * logged as the text null.
     */
    public static void printLog(Request request, String body) {
        TOILog.d(TAG, "-----------------------------------------------");
        TOILog.d(TAG, "URL : " + request.url() + " method :" + request.method());
        // names() yields each distinct name once and get() returns the last value for that name,
        // so a header repeated with several values logs only one of them.
        for ( String name: request.headers().names()) {
            // Credential headers are masked
            String value = (HEAD_X_Auth_Token.equalsIgnoreCase(name) || HEAD_Authorization.equalsIgnoreCase(name))
                    ? "****" : request.headers().get(name);
            TOILog.d(TAG, "header -> " + name + " : " + value);
        }

        if (body != null) {
            TOILog.d(TAG, "body : " + body);
        } else {
            TOILog.d(TAG, "body : null");
        }

    }

    /**
     * Maps a response to a result by its status code; a null response gives a null result, so
     * callers must check for it. Every branch except the failed 200 read keeps response.code(); a
     * 404, for example, stays 404, so isSuccess, isValidation and isAuthentication all return
     * false for it.
     */
    public static TOIHttpResult makeTOIHttpResult(Response response, Context context) {
        TOIHttpResult result = null;
        if (response != null) {
            TOILog.d(TAG, "response.code() = " + response.code());

            switch (response.code()) {

                // The body can be read only once. It is read here and kept as the raw string in
                // data for the caller to parse; a body that can't be read is a failure, as with
                // no answer.
                case 200:
                    try {
                        String strJson = response.body().string();
                        TOILog.d(TAG, "onResponse=" + strJson);
                        TOILog.d(TAG, "-----------------------------------------------");
                        result = new TOIHttpResult(response.code());
                        result.setData(strJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = new TOIHttpResult(TOIHttps.STATUS_600, context.getResources().getString(R.string.network_err));
                    }

                    break;
                // For 400, 403 and any other unlisted code the body is not read; data holds a
                // fixed text instead, and for 400 that text is a literal rather than a string
                // resource.
                case 400:
                    result = new TOIHttpResult(TOIHttps.STATUS_400, "validation 오류");
                    break;
                case 403:
                    result = new TOIHttpResult(TOIHttps.STATUS_403, context.getResources().getString(R.string.network_err));
                    break;
                // 500 reads the body as 200 does, so callers can parse the server's error payload.
                // Unlike 200, a failed read here keeps status 500 and leaves data null.
                case 500:
                    try {
                        String strJson = response.body().string();
                        TOILog.d(TAG, "onResponse=" + strJson);
                        TOILog.d(TAG, "-----------------------------------------------");
                        result = new TOIHttpResult(response.code());
                        result.setData(strJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = new TOIHttpResult(response.code());
                    }
                    break;
                default:
                    result = new TOIHttpResult(response.code(), context.getResources().getString(R.string.network_err));
                    break;
            }
        }
        return result;
    }

    /**
     * Called when no response arrived; reports failure with status 600 and the network error text
     * as data. A null listener makes this a no-op, and context is only used after that check, so
     * it must be non-null whenever a listener is given.
     */
    public static void onFailMake(TOIHttpsInterface listener, Context context) {
        if (listener != null) {
            TOIHttpResult result = new TOIHttpResult(TOIHttps.STATUS_600, context.getResources().getString(R.string.network_err));
            listener.onResult(false, result);
        }
    }
}
