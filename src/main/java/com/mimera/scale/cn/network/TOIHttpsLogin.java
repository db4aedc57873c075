/*
 * Sends account requests (sign-up, login, password reset and change, code check and withdrawal) to
 * the server with OkHttp, and hands each outcome back through a TOIHttpsInterface on the main
 * thread. Each public method builds a JSON body or no body, adds headers taken partly from the
 * shared TOIData singleton (locale, stored auth token) and enqueues the call. Each response
 * becomes a TOIHttpResult via TOIHttps.makeTOIHttpResult, and the callback is posted through a
 * main-looper Handler, while transport errors are routed to TOIHttps.onFailMake instead. The two
 * sign-up and two login methods also feed a successful body and the X-Auth-Token header to
 * parsingLogin, which writes token, units, versions, profiles and devices into TOIData and returns
 * that singleton as the result data.
 */
package com.mimera.scale.cn.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.AppUser;
import com.mimera.scale.cn.data.AppVersion;
import com.mimera.scale.cn.data.DeviceData;
import com.mimera.scale.cn.data.DeviceVersion;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.util.JSONUtil;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TOIHttpsLogin {
    /**
     * Tag for transport-error logs only; the header dumps in onResponse log under the fixed tag
     * "TOIHttps" instead.
     */
    private String TAG = "TOIHttpsLogin";

    /**
     * Every request of this object is enqueued on this client, so OkHttp delivers onFailure and
     * onResponse on its own worker threads, never on the UI thread.
     */
    private OkHttpClient mOkHttpClient;
    private Context mContext;
    /**
     * Bound to the main looper so that onResult and onFailMake run on the UI thread rather than on
     * the OkHttp worker that received the response.
     */
    private Handler mainHandler;

    /**
     * Instance fields start null for each new object, so the branch always runs and every instance
     * gets its own client and handler. The context is kept for preferences, string resources and
     * onFailMake.
     */
    public TOIHttpsLogin(Context context) {
        mContext = context;
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    //----------------------------------------------------------
    // 계정관련 API
    //----------------------------------------------------------
    public void requestCreateAccount(final String emailID, final String password, final TOIHttpsInterface toiHttpsInterface) {
        // The body comes from a fresh AppUser serialized with the stored "push" preference, which
        // is false when never saved, and null as the second argument.
        TOIPreferencesUtil preferencesUtil = new TOIPreferencesUtil(mContext);
        AppUser userInfo = new AppUser();
        String requestData = userInfo.toJSONString(preferencesUtil.getBoolean("push", false), null);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestData);
        // The credentials travel as EmailId and Password headers, not in the body. The token
        // currently held in TOIData is sent under TOIHttps.HEAD_X_Auth_Token.
        Request request = new Request.Builder()
                .addHeader("language", TOIData.getInstance().getmLocale())
                .addHeader("EmailId", emailID)
                .addHeader("Password", password)
                .addHeader(TOIHttps.HEAD_X_Auth_Token, TOIData.getInstance().X_Auth_Token)
                .url(TOIHttps.ACCOUNT_SIGNUP_EMAIL)
                .post(body)
                .build();

        // enqueue returns at once, and the response is handled later on an OkHttp thread, so
        // everything that reaches the caller is posted to mainHandler.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only connection-level IOExceptions arrive here. HTTP error statuses still go to
                // onResponse and are judged by makeTOIHttpResult.
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Its data is the body string, which the JSON check and parsingLogin below cast to
                // String.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                JSONUtil.getStringToJSON((String) toiHttpResult.getData());

                // Logs one line per header name; for a repeated name, OkHttp's Headers.get returns
                // only the last value.
                for (String headerName : response.headers().names()) {
                    // the auth token is kept out of the log
                    String values = headerName.equalsIgnoreCase("X-Auth-Token") ? "***" : response.headers().get(headerName);
                    TOILog.d("TOIHttps", "header -> " + headerName + " : " + values);
                }

                if (toiHttpResult.isSuccess()) {
                    // An absent header yields "", which parsingLogin treats as keeping the token
                    // already stored in TOIData.
                    String authToken = response.header("X-Auth-Token", "");
                    // On success the raw body is replaced by the TOIData singleton, so the caller
                    // receives the shared object rather than the string. On failure the data stays
                    // as makeTOIHttpResult made it.
                    TOIData data = parsingLogin(authToken, (String) toiHttpResult.getData());
                    toiHttpResult.setData(data);
                }

                // Without a listener, the parsed state is still written into TOIData; only the
                // notification is skipped.
                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }//end requestCreateAccount

    /**
     * Same flow as requestCreateAccount, but the identity comes from an Authorization header value
     * passed through as is, and the request is logged before sending.
     */
    public void requestSignupKakao(final String authorization, final TOIHttpsInterface toiHttpsInterface) {
        TOIPreferencesUtil preferencesUtil = new TOIPreferencesUtil(mContext);
        AppUser userInfo = new AppUser();
        String requestData = userInfo.toJSONString(preferencesUtil.getBoolean("push", false), null);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestData);
        final Request request = new Request.Builder()
                .addHeader("language", TOIData.getInstance().getmLocale())
                .addHeader("Authorization", authorization)
                .addHeader(TOIHttps.HEAD_X_Auth_Token, TOIData.getInstance().X_Auth_Token)
                .url(TOIHttps.ACCOUNT_SIGNUP_KAKAO)
                .post(body)
                .build();
        // Runs before enqueue, so the log shows what was sent even when the call later fails.
        TOIHttps.printLog(request, requestData);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                for (String headerName : response.headers().names()) {
                    // the auth token is kept out of the log
                    String values = headerName.equalsIgnoreCase("X-Auth-Token") ? "***" : response.headers().get(headerName);
                    TOILog.d("TOIHttps", "header -> " + headerName + " : " + values);
                }

                // Here success is decided by makeTOIHttpResult alone; the body's "result" flag is
                // checked only inside parsingLogin, not before it as in requestLogin.
                if (toiHttpResult.isSuccess()) {
                    String authToken = response.header("X-Auth-Token", "");
                    TOIData data = parsingLogin(authToken, (String) toiHttpResult.getData());
                    toiHttpResult.setData(data);
                }

                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }//end requestSignupKakao

    /**
     * Unlike the sign-up methods, it parses into TOIData only when both the body's "result" flag
     * and makeTOIHttpResult report success.
     */
    public void requestLogin(final String emailID, final String password, final TOIHttpsInterface toiHttpsInterface) {
        TOIPreferencesUtil preferencesUtil = new TOIPreferencesUtil(mContext);
        AppUser userInfo = new AppUser();
        String requestData = userInfo.toJSONString(preferencesUtil.getBoolean("push", false), null);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestData);
        final Request request = new Request.Builder()
                .addHeader("language", TOIData.getInstance().getmLocale())
                .addHeader("EmailId", emailID)
                .addHeader("Password", password)
                .addHeader(TOIHttps.HEAD_X_Auth_Token, TOIData.getInstance().X_Auth_Token)
                .url(TOIHttps.ACCOUNT_LOGIN_EMAIL)
                .post(body)
                .build();
        TOIHttps.printLog(request, requestData);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }//end onFailure

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);
                    // A result without a JSON body (an error page, 403 and other errors carry a
                    // message) is handed on as a failure; a JSON body without a boolean "result"
                    // ends in the JSONException catch, which hands the caller a failure.
                    JSONObject resultObject = JSONUtil.getStringToJSON((String) toiHttpResult.getData());
                    // The short-circuit keeps getBoolean off a null object. Example: body
                    // {"result":false,"message":"..."} gives result false, so headers are not
                    // logged, parsingLogin is skipped and the caller receives the raw string.
                    boolean result = resultObject != null && resultObject.getBoolean("result");
                    if (result) {
                        for (String headerName : response.headers().names()) {
                            // the auth token is kept out of the log
                            String values = headerName.equalsIgnoreCase("X-Auth-Token") ? "***" : response.headers().get(headerName);
                            TOILog.d("TOIHttps", "header -> " + headerName + " : " + values);
                        }
                        // With result true but isSuccess false, the singleton is left untouched
                        // and the raw data is passed on.
                        if (toiHttpResult.isSuccess()) {
                            String authToken = response.header("X-Auth-Token", "");
                            TOIData data = parsingLogin(authToken, (String) toiHttpResult.getData());
                            toiHttpResult.setData(data);
                        }
                    }

                    // Reached for both outcomes, so a false "result" still arrives at onResult,
                    // with the flag taken from makeTOIHttpResult.
                    if (toiHttpsInterface != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This post passes the listener to onFailMake even when it is null; the
                    // success path above skips posting in that case.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TOIHttps.onFailMake(toiHttpsInterface, mContext);
                        }
                    });
                }
            }//end onResponse
        });
    }//end requestLogin

    /**
     * Authorization-header variant of requestLogin. It uses the same body, the same "result" check
     * and the same parsing into TOIData, but posts to ACCOUNT_LOGIN_KAKAO.
     */
    public void requestLoginKakao(final String authorization, final TOIHttpsInterface toiHttpsInterface) {
        TOIPreferencesUtil preferencesUtil = new TOIPreferencesUtil(mContext);
        AppUser userInfo = new AppUser();
        String requestData = userInfo.toJSONString(preferencesUtil.getBoolean("push", false), null);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestData);
        final Request request = new Request.Builder()
                .addHeader("language", TOIData.getInstance().getmLocale())
                .addHeader("Authorization", authorization)
                .addHeader(TOIHttps.HEAD_X_Auth_Token, TOIData.getInstance().X_Auth_Token)
                .url(TOIHttps.ACCOUNT_LOGIN_KAKAO)
                .post(body)
                .build();
        TOIHttps.printLog(request, requestData);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }//end onFailure

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);
                    // As in requestLogin, a body without a boolean "result" ends in the
                    // JSONException catch, which hands the caller a failure. A result without a
                    // JSON body (403 and other errors carry a message) is handed on as a failure.
                    JSONObject resultObject = JSONUtil.getStringToJSON((String) toiHttpResult.getData());
                    boolean result = resultObject != null && resultObject.getBoolean("result");
                    if (result) {
                        for (String headerName : response.headers().names()) {
                            // the auth token is kept out of the log
                            String values = headerName.equalsIgnoreCase("X-Auth-Token") ? "***" : response.headers().get(headerName);
                            TOILog.d("TOIHttps", "header -> " + headerName + " : " + values);
                        }
                        // The singleton is updated only when both the body flag and
                        // makeTOIHttpResult agree; otherwise the raw data goes to the caller.
                        if (toiHttpResult.isSuccess()) {
                            String authToken = response.header("X-Auth-Token", "");
                            TOIData data = parsingLogin(authToken, (String) toiHttpResult.getData());
                            toiHttpResult.setData(data);
                        }
                    }

                    if (toiHttpsInterface != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TOIHttps.onFailMake(toiHttpsInterface, mContext);
                        }
                    });
                }
            }//end onResponse
        });
    }//end requestLoginKakao

    public void requestFindPassword(final String username, final TOIHttpsInterface toiHttpsInterface) {
        JsonObject bodyParams = new JsonObject();
        bodyParams.addProperty("username", username);
        String requestData = bodyParams.toString();

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestData);
        final Request request = new Request.Builder()
                .addHeader("language", TOIData.getInstance().getmLocale())
                .url(TOIHttps.ACCOUNT_FIND_PASSWORD)
                .post(body)
                .build();
        TOIHttps.printLog(request, requestData);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                // Nothing is parsed into TOIData here; the caller gets makeTOIHttpResult's data
                // unchanged.
                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JSONUtil.getStringToJSON((String) toiHttpResult.getData());
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }//end requestFindPassword

    /**
     * Relies on an earlier login. The token that parsingLogin stored in TOIData is sent as "Bearer
     * <token>" in Authorization, instead of the X-Auth-Token header used elsewhere. The new
     * password goes in a PUT body, and no language header is added.
     */
    public void requestChangePassword(final String password, final TOIHttpsInterface toiHttpsInterface) {
        JsonObject bodyParams = new JsonObject();
        bodyParams.addProperty("password", password);
        String requestData = bodyParams.toString();

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestData);
        final Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + TOIData.getInstance().X_Auth_Token)
                .url(TOIHttps.ACCOUNT_CHANGE_PASSWORD)
                .put(body)
                .build();
        TOIHttps.printLog(request, requestData);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                // As in requestFindPassword, the result reaches the caller without touching
                // TOIData.
                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JSONUtil.getStringToJSON((String) toiHttpResult.getData());
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }//end requestChangePassword

    /**
     * The body starts from AppUser.toDeviceJson. addProperty then adds username and
     * verificationCode, replacing any members of the same name that the device JSON already held.
     */
    public void requestVerifyCode(String username, String verificationCode, final TOIHttpsInterface toiHttpsInterface) {
        AppUser userInfo = new AppUser();
        JsonObject jsonObject = userInfo.toDeviceJson();
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("verificationCode", verificationCode);

        String requestData = jsonObject.toString();

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestData);
        // The locale goes under "Language" here and under "language" elsewhere. HTTP header names
        // are case-insensitive, so the server sees the same header either way.
        final Request request = new Request.Builder()
                .url(TOIHttps.ACCOUNT_VERIFY_CODE)
                .addHeader("Language", TOIData.getInstance().getmLocale())
                .post(body)
                .build();
        TOIHttps.printLog(request, requestData);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JSONUtil.getStringToJSON((String) toiHttpResult.getData());

                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }//end requestVerifyCode

    /**
     * Withdrawal is a DELETE without a body, so printLog receives null. The account is named by
     * the EmailId and Password headers plus the stored token.
     */
    public void requestLeaveEmail(final String emailID, final String password, final TOIHttpsInterface toiHttpsInterface) {
        final Request request = new Request.Builder()
                .addHeader("language", TOIData.getInstance().getmLocale())
                .addHeader("EmailId", emailID)
                .addHeader("Password", password)
                .addHeader(TOIHttps.HEAD_X_Auth_Token, TOIData.getInstance().X_Auth_Token)
                .url(TOIHttps.ACCOUNT_WITHDRAWAL_EMAIL)
                .delete()
                .build();
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The outcome is passed through as is; this method neither parses the body nor
                // changes TOIData.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }//end requestLeaveEmail

    /**
     * Same as requestLeaveEmail, but the account is named by the Authorization value passed in
     * rather than by email and password.
     */
    public void requestLeaveKakao(final String authorization, final TOIHttpsInterface toiHttpsInterface) {
        final Request request = new Request.Builder()
                .addHeader("language", TOIData.getInstance().getmLocale())
                .addHeader("Authorization", authorization)
                .addHeader(TOIHttps.HEAD_X_Auth_Token, TOIData.getInstance().X_Auth_Token)
                .url(TOIHttps.ACCOUNT_WITHDRAWAL_KAKAO)
                .delete()
                .build();
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As with the email withdrawal, TOIData is left unchanged whatever the server
                // answers.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }//end requestLeaveKakao

    //----------------------------------------------------------
    // Parsing Data
    //----------------------------------------------------------
    private TOIData parsingLogin(String authToken, String jsonData) {
        // Fills the TOIData singleton from a login or sign-up body and returns that same instance,
        // which is why callers must run it only after a successful response.
        Gson gson = new GsonBuilder().serializeNulls().create();
        TOIData toiData = TOIData.getInstance();

        // The token is overwritten only when the header was present, so a response without
        // X-Auth-Token keeps the token from an earlier login instead of wiping it.
        if (!authToken.equals("")) toiData.X_Auth_Token = authToken;

        JSONObject jObjData = JSONUtil.getStringToJSON(jsonData);
        // The result, code and message are stored on every call, success or not, overwriting the
        // previous request's values. Missing keys become false and empty strings.
        toiData.result = JSONUtil.getBoolean(jObjData, "result", false);
        toiData.code = JSONUtil.getString(jObjData, "code", "");
        toiData.message = JSONUtil.getString(jObjData, "message", "");
        // Everything below runs only when result is true; on false the user fields keep whatever
        // an earlier parse left.
        if (JSONUtil.getBoolean(jObjData, "result", false)) {
            // userInfo
            String weightUnit = JSONUtil.getString(jObjData, "weightUnit", "KG");
            String heightUnit = JSONUtil.getString(jObjData, "heightUnit", "CM");
            // Example: "lb" matches LB case-insensitively and stores setting_weight_unit_value2,
            // while any other text such as "ST" falls to value3. Height has only two cases, so
            // anything but CM becomes value2.
            if (weightUnit.equalsIgnoreCase("KG"))
                toiData.WeightUnit = mContext.getString(R.string.setting_weight_unit_value1);
            else if (weightUnit.equalsIgnoreCase("LB"))
                toiData.WeightUnit = mContext.getString(R.string.setting_weight_unit_value2);
            else
                toiData.WeightUnit = mContext.getString(R.string.setting_weight_unit_value3);
            if (heightUnit.equalsIgnoreCase("CM"))
                toiData.HeightUnit = mContext.getString(R.string.setting_height_unit_value1);
            else toiData.HeightUnit = mContext.getString(R.string.setting_height_unit_value2);

            // Push defaults to true here, unlike the false default read from preferences when
            // request bodies are built.
            toiData.IsPush = JSONUtil.getBoolean(jObjData, "push", true);

            // Gson maps the nested appVersion object onto AppVersion. currentApp is then taken
            // from the top-level "versionInfo" key, not from inside appVersion, and is empty when
            // missing.
            AppVersion appVersion = gson.fromJson(JSONUtil.getJSONObject(jObjData, "appVersion").toString(), AppVersion.class);
            appVersion.currentApp = JSONUtil.getString(jObjData, "versionInfo", "");
            toiData.setAppVersion(appVersion);

            DeviceVersion deviceVersion = gson.fromJson(JSONUtil.getJSONObject(jObjData, "deviceVersion").toString(), DeviceVersion.class);
            toiData.setDeviceVersion(deviceVersion);

            // The ids, token and both lists below are all read from this nested serviceUser object
            // rather than from the top level.
            JSONObject serviceUserObj = JSONUtil.getJSONObject(jObjData, "serviceUser");
            // Missing ids default to -1. KakaoUserId is stored as text, so a missing id becomes
            // the string "-1" rather than null or an empty string.
            toiData.ServerUserId = JSONUtil.getLong(serviceUserObj, "id", -1L);
            toiData.ServerUserToken = JSONUtil.getString(serviceUserObj, "token", "");
            toiData.KakaoUserId = String.valueOf(JSONUtil.getLong(serviceUserObj, "kakaoUserId", -1L));

            //userProfiles
            JSONArray userProfilesArr = JSONUtil.getArray(serviceUserObj, "userProfiles");
            // The profile list is replaced only when the server sends a non-empty array. A missing
            // or empty userProfiles leaves the profiles from an earlier parse in place rather than
            // emptying them.
            if (userProfilesArr != null && userProfilesArr.length() > 0) {
                UserProfiles[] userProfiles = gson.fromJson(userProfilesArr.toString(), UserProfiles[].class);

                // Clearing before addAll prevents duplicates: without it, a second login would
                // append the same profiles again.
                toiData.getProfileList().clear();
                toiData.getProfileList().addAll(Arrays.asList(userProfiles));
            }

            // Same rule for devices: a missing or empty array keeps the earlier device list, and a
            // non-empty one replaces it completely.
            JSONArray devicesArr = JSONUtil.getArray(serviceUserObj, "devices");
            if (devicesArr != null && devicesArr.length() > 0) {
                DeviceData[] deviceDatas = gson.fromJson(devicesArr.toString(), DeviceData[].class);

                toiData.getDeviceList().clear();
                toiData.getDeviceList().addAll(Arrays.asList(deviceDatas));
            }
        }
        // The shared singleton is returned, so the results of successive logins all refer to one
        // object that later parses keep changing.
        return toiData;
    }//end parsingLogin

}
