/*
 * Fetches help and notice lists, and single help or notice entries, from the server with
 * asynchronous GET requests. Each public method builds a query string, has TOIHttps build and log
 * the Request, and enqueues it on this instance's own OkHttpClient. OkHttp runs the callbacks on a
 * worker thread, and the response is turned into a TOIHttpResult there. Only the final call to the
 * caller's TOIHttpsInterface is posted to the main thread through the shared Handler. The four
 * methods differ only in their endpoint constant and query parameters, and none of them blocks the
 * caller.
 */
package com.mimera.scale.cn.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mimera.scale.cn.util.TOILog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TOIHttpsNoticeHelp {
    /**
     * Bound to the main looper in the constructor, so every result and failure callback the
     * methods post runs on the UI thread.
     */
    private Handler mainHandler;
    /**
     * Created once per instance and reused by all four request methods, so calls from one instance
     * share its connection pool and dispatcher.
     */
    private OkHttpClient mOkHttpClient;
    private String TAG = "TOIHttpsNoticeHelp";
    private Context mContext;

    /**
     * The null check always passes for a new instance, so each construction creates a fresh client
     * and handler; the Context is kept to hand to TOIHttps when building results and failures.
     */
    public TOIHttpsNoticeHelp(Context context) {
        mContext = context;

        if(mOkHttpClient==null) {
            mOkHttpClient = new OkHttpClient();
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public void getHelpList(String page, String size, final TOIHttpsInterface toiHttpsInterface) {
      // Values are appended verbatim, so page "1" and size "20" give "?page=1&size=20"; callers
      // must pass strings that are already valid in a URL.
      String query = "?page=" + page + "&size=" + size;
        final Request request = TOIHttps.makeGetRequest(TOIHttps.HELP_GET_LIST + query, null);
        TOIHttps.printLog(request, null);

        // enqueue returns at once; the Callback below fires later on an OkHttp worker thread,
        // once, as either onFailure or onResponse.
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and cancellation arrive here; the message is logged
                // before the failure is handed to TOIHttps.onFailMake on the main thread, with the
                // callback passed even when it is null.
                TOILog.e(TAG,e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface,mContext);
                    }

                });
            }


            @Override
            public void onResponse(Call call, final Response response) {
                // The result is built here on the worker thread, so the response body is read off
                // the main thread and only the finished TOIHttpResult crosses to the Handler.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response,mContext);
                // With no callback, the response is still parsed but nothing is posted.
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
     * Same flow as getHelpList but for one entry: id "7" requests HELP_GET_LIST_DETAIL + "?id=7".
     */
    public void getHelpListDetail(String id, final TOIHttpsInterface toiHttpsInterface) {
        String query = "?id=" + id;
        final Request request = TOIHttps.makeGetRequest(TOIHttps.HELP_GET_LIST_DETAIL + query, null);
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG,e.getMessage());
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
     * Notice counterpart of getHelpList, sending the same page and size query to NOTICE_GET_LIST
     * with the same threading.
     */
    public void getNoticeList(String page, String size, final TOIHttpsInterface toiHttpsInterface) {
        String query = "?page=" + page + "&size=" + size;
        final Request request = TOIHttps.makeGetRequest(TOIHttps.NOTICE_GET_LIST + query, null);
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG,e.getMessage());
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
     * Single-notice lookup by id against NOTICE_GET_LIST_DETAIL, following the same failure and
     * result paths as the other three methods.
     */
    public void getNoticeListDetail(String id, final TOIHttpsInterface toiHttpsInterface) {
        String query = "?id=" + id;
        final Request request = TOIHttps.makeGetRequest(TOIHttps.NOTICE_GET_LIST_DETAIL + query, null);
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                TOILog.e(TAG,e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TOIHttps.onFailMake(toiHttpsInterface,mContext);
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) {
                    final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext );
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
