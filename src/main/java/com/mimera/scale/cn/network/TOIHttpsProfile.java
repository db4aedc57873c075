/*
 * Creates, reads, lists, updates and deletes profile records on the server, each as one
 * asynchronous OkHttp call. Add and modify send caller-supplied JSON text as the body of a POST or
 * PUT. Get and delete append "/" + id to the same PROFILE_POST_ADD base path, while listing uses
 * PROFILE_GET_LIST. Every method logs the request through TOIHttps.printLog, enqueues it on the
 * instance's client, converts the response into a TOIHttpResult on the OkHttp worker thread and
 * posts the outcome to the main thread via the shared Handler. Failures go to TOIHttps.onFailMake,
 * also on the main thread.
 */
package com.mimera.scale.cn.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mimera.scale.cn.util.TOILog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TOIHttpsProfile {
    /**
     * Main-looper handler that moves every outcome from OkHttp's worker thread onto the UI thread
     * before the caller sees it.
     */
    private Handler mainHandler;
    /**
     * One client per instance, shared by all five request methods.
     */
    private OkHttpClient mOkHttpClient;
    private String TAG = "TOIHttpsProfile";
    private Context mContext;

    /**
     * mOkHttpClient is always null at this point, so the client and handler are always built; the
     * Context is kept only to hand to TOIHttps when building results or failures.
     */
    public TOIHttpsProfile(Context context) {
        mContext = context;

        if(mOkHttpClient==null) {
            mOkHttpClient = new OkHttpClient();
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * sendMessage must already be the complete JSON document; it is sent unchanged as the POST
     * body to PROFILE_POST_ADD.
     */
    public void requestProfileAdd(String sendMessage, final TOIHttpsInterface toiHttpsInterface){
        MediaType JSON = MediaType.parse("application/json");
        // Because the media type names no charset, OkHttp 3 encodes the string as UTF-8 and adds
        // "; charset=utf-8" to the Content-Type.
        RequestBody body = RequestBody.create(JSON, sendMessage);
        final Request request = TOIHttps.makePostRequest(TOIHttps.PROFILE_POST_ADD, body, null);
        // The raw JSON text is passed so the log can show the body; the bodiless requests below
        // pass null instead.
        TOIHttps.printLog(request, sendMessage);

        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport-level failures such as no connection or a timeout land here, while
                // HTTP error statuses reach onResponse instead.
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface,mContext);
                    }
                });
            }


            @Override
            public void onResponse(Call call, final Response response) {
                // Parsing happens on the worker thread before the post, so the main thread
                // receives a finished result; the boolean given to onResult is the result's own
                // isSuccess.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response,mContext);
                if(toiHttpsInterface != null){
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

    public void requestProfileDelete(String id,final TOIHttpsInterface toiHttpsInterface) {
        // For id "15" the DELETE goes to PROFILE_POST_ADD + "/15"; the id is concatenated as
        // given.
        String query = "/" + id ;
        final Request request = TOIHttps.makeDelRequest(TOIHttps.PROFILE_POST_ADD + query);
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface,mContext);
                    }
                });
            }


            @Override
            public void onResponse(Call call, final Response response) {
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response,mContext);
                if(toiHttpsInterface != null){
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

    /**
     * Fetches one profile with a GET on the same base path used by add and delete, for example
     * PROFILE_POST_ADD + "/15" for id "15".
     */
    public void requestProfileGet(String id, final TOIHttpsInterface toiHttpsInterface) {
        String query = "/" + id ;
        final Request request = TOIHttps.makeGetRequest(TOIHttps.PROFILE_POST_ADD + query, null);
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface,mContext);
                    }
                });
            }


            @Override
            public void onResponse(Call call, final Response response) {
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response,mContext);
                if(toiHttpsInterface != null){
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

    /**
     * Takes no paging arguments and sends a plain GET to PROFILE_GET_LIST.
     */
    public void requestProfileList(final TOIHttpsInterface toiHttpsInterface){
        final Request request = TOIHttps.makeGetRequest(TOIHttps.PROFILE_GET_LIST, null);
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface,mContext);
                    }
                });
            }


            @Override
            public void onResponse(Call call, final Response response) {
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response,mContext);
                if(toiHttpsInterface != null){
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

    /**
     * PUTs the full JSON text to the base path itself; unlike get and delete, no id is added to
     * the URL here.
     */
    public void requestProfileModify(String sendMessage,final TOIHttpsInterface toiHttpsInterface){
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, sendMessage);
        final Request request = TOIHttps.makePutRequest(TOIHttps.PROFILE_POST_ADD, body);
        TOIHttps.printLog(request, sendMessage);

        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface,mContext);
                    }
                });
            }


            @Override
            public void onResponse(Call call, final Response response) {
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response,mContext);
                // A null callback means the parsed result is dropped, whereas the failure path
                // above passes the callback to onFailMake regardless.
                if(toiHttpsInterface != null){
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
