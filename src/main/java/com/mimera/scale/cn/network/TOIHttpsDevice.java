/*
 * Sends device-related REST calls with OkHttp and hands each outcome back on the Android main
 * thread. Every public method builds a Request through the TOIHttps helpers, logs it with
 * TOIHttps.printLog, and enqueues it on this instance's own client, so the method returns before
 * the server answers. A transport failure is logged and turned into a failure callback by
 * TOIHttps.onFailMake. An HTTP response of any status is converted by TOIHttps.makeTOIHttpResult
 * on the OkHttp thread, then posted to mainHandler and delivered through
 * TOIHttpsInterface.onResult. The context is kept only to pass to those helpers.
 */
package com.mimera.scale.cn.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.mimera.scale.cn.data.TOIWifiInfo;
import com.mimera.scale.cn.util.JSONUtil;
import com.mimera.scale.cn.util.TOILog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TOIHttpsDevice {

    private Context mContext;
    private String TAG = "TOIHttpsProfile";
    /**
     * Created once per instance and reused by every request of this object, so calls made through
     * one instance share its connection pool and dispatcher.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Bound to the main looper, so runnables posted from OkHttp's background callbacks run on the
     * UI thread.
     */
    private Handler mainHandler;

    public TOIHttpsDevice(Context context) {
        this.mContext = context;
        // The field is always null while the constructor runs, so this branch always executes and
        // each instance gets a new client and handler.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /*
    POST device / check
     */
    public void requestDeviceAdd(String body, final TOIHttpsInterface toiHttpsInterface) {
        // The caller's string is sent unchanged as the JSON body; it is neither built nor checked
        // here.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
        // Posts to the same DEVICE_GET_CHECK address that requestCheckDevice reads with GET.
        Request request = TOIHttps.makePostRequest(TOIHttps.DEVICE_GET_CHECK, requestBody, null);
        TOIHttps.printLog(request, body);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure is posted even when toiHttpsInterface is null; what happens
                        // in that case is decided inside onFailMake.
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // This runs on OkHttp's callback thread, so the response is converted here, and
                // only the delivery of the result is moved to the main thread.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);
                // With a null callback the result is still built, but it is dropped for every
                // response.
                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // OkHttp calls onFailure only for transport errors, so an HTTP error
                            // status ends up here, and the flag is whatever isSuccess() on the
                            // converted result says.
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }

    /*
    GET device / check
    현재 사용자에게 등록된 디바이스 수를 체크합니다,
     */
    public void requestCheckDevice(TOIWifiInfo toiWifiInfo, final TOIHttpsInterface toiHttpsInterface) {
        TOILog.d("toiWifiInfo = " + new Gson().toJson(toiWifiInfo));
        // The BSSID and SSID are each encoded as one path segment, so a slash, space, '?' or '#'
        // in an SSID stays part of the name.
        HttpUrl detailPath = HttpUrl.parse(TOIHttps.DEVICE_GET_CHECK).newBuilder()
                .addPathSegment(toiWifiInfo.getBSSID()).addPathSegment(toiWifiInfo.getSSID()).build();
        // HttpUrl.parse returns null for anything but an absolute http or https URL, so
        // DEVICE_GET_CHECK must be one or the builder call above throws; a null BSSID or SSID also
        // makes addPathSegment throw. With SSID "my net", for example, the last segment becomes
        // my%20net.
        Request request = TOIHttps.makeGetRequest(detailPath.toString(), null);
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
            public void onResponse(Call call, Response response) {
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
    }

    /*
    DELETE device / ${device.deviceId}
    현재 사용자의 등록된 디바이스를 삭제합니다,
     */
    public void requestDeviceDelete(String deviceId, final TOIHttpsInterface toiHttpsInterface) {
        // deviceId is concatenated without encoding, so it must already be a valid path segment;
        // for "42" the URL becomes DEVICE_GET_CHECK + "/42".
        String detailPath = "/" + deviceId;
        Request request = TOIHttps.makeDelRequest(TOIHttps.DEVICE_GET_CHECK + detailPath);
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
            public void onResponse(Call call, Response response) {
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
    }

    /*
    GET device / ${device.deviceId}
    현재 사용자의 등록된 디바이스 정보를 가져옵니다,
     */
    public void requestDeviceInfo(String deviceId, final TOIHttpsInterface toiHttpsInterface) {
        String detailPath = "/" + deviceId;
        // This is the same address that requestDeviceDelete uses, and only the HTTP method
        // differs; deviceId again goes in unencoded.
        Request request = TOIHttps.makeGetRequest(TOIHttps.DEVICE_GET_CHECK + detailPath, null);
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
            public void onResponse(Call call, Response response) {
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
    }

    /*
    GET device / list
    현재 사용자에게 등록된 디바이스 리스트를 조회합니다,
     */
    public void requestDeviceList(final TOIHttpsInterface toiHttpsInterface) {
        // Uses the separate DEVICE_GET_LIST address and sends no parameters.
        Request request = TOIHttps.makeGetRequest(TOIHttps.DEVICE_GET_LIST, null);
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
            public void onResponse(Call call, Response response) {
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
    }

    /*
    PUT device / ${device.deviceId} / finishUpdate
    디바이스 업데이트 완료 알림
     */
    public void requestDeviceFinishUpdate(String deviceId, final TOIHttpsInterface toiHttpsInterface) {
        String detailPath = "/" + deviceId;
        // The URL is DEVICE_PUT_FINISHUPDATE followed by "/" + deviceId, and null is passed to
        // makePutRequest in place of a body.
        Request request = TOIHttps.makePutRequest(TOIHttps.DEVICE_PUT_FINISHUPDATE + detailPath, null);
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
            public void onResponse(Call call, Response response) {
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);
                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the other requests here, the data is reshaped on the main
                            // thread before delivery. The cast requires getData() to hold a
                            // String, which JSONUtil.getStringToJSON turns into a JSONObject that
                            // replaces it, so callers receive a JSONObject rather than the raw
                            // text.
                            JSONObject dataObject = JSONUtil.getStringToJSON((String) toiHttpResult.getData());
                            toiHttpResult.setData(dataObject);
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }

    /*
    PUT device / ${device.deviceId} / requestUpdate
    디바이스 업데이트 요청
     */
    public void requestDeviceRequestUpdate(String deviceId, String body, final TOIHttpsInterface toiHttpsInterface) {
        // Unlike requestDeviceFinishUpdate, this PUT carries the caller's JSON body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
        String detailPath = "/" + deviceId;
        // For deviceId "42" the URL is DEVICE_PUT_REQUESTUPDATE + "/42".
        Request request = TOIHttps.makePutRequest(TOIHttps.DEVICE_PUT_REQUESTUPDATE + detailPath, requestBody);
        TOIHttps.printLog(request, body);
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
            public void onResponse(Call call, Response response) {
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
    }
}
