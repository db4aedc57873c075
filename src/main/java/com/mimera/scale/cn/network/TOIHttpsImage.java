/*
 * Uploads one local image file as a multipart form and reports the outcome through
 * TOIHttpsInterface. The request is built here directly, not through a TOIHttps builder: it adds
 * the auth token from TOIData, targets IMAGE_POST_UPLOAD, and is enqueued on this instance's own
 * OkHttp client. As in TOIHttpsDevice, responses are converted by TOIHttps.makeTOIHttpResult and
 * then posted to the main thread.
 */
package com.mimera.scale.cn.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.util.TOILog;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TOIHttpsImage {

    private Context mContext;
    private String TAG = "";
    private OkHttpClient mOkHttpClient;
    private Handler mainHandler;

    public TOIHttpsImage(Context context) {
        this.mContext = context;
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }
    /*
       이미지 업로드
     */
    public void uploadImage(Uri imagePath, final TOIHttpsInterface toiHttpsInterface) {
        File image = new File(imagePath.getPath());
        TOILog.d("imagePath = " + imagePath);
        Request request;
        // When the file is missing, no request is made and the caller gets a failure.
        if (image.exists()){
            TOILog.d("");
            String name = image.getName();
            // The file goes into a form field named "file", with the file's own name as the
            // filename; the part itself is labelled with MultipartBody.FORM, which is
            // multipart/form-data.
            MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", name, RequestBody.create(MultipartBody.FORM, image)).build();
            // The token is read from the TOIData singleton when the request is built, so it must
            // be set before an upload starts.
            request = new Request.Builder()
                    .addHeader(TOIHttps.HEAD_X_Auth_Token, TOIData.getInstance().X_Auth_Token)
                    .url(TOIHttps.IMAGE_POST_UPLOAD)
                    .post(multipartBody)
                    .build();

            TOIHttps.printLog(request,null);

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // As in the device requests, the failure is posted to the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TOIHttps.onFailMake(toiHttpsInterface, mContext);
                        }
                    });
                    TOILog.e(TAG, e.getMessage());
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
        }else{
            TOILog.d("");
            // Here onFailMake runs directly on the caller's thread rather than being posted to
            // mainHandler as the network callbacks are.
            TOIHttps.onFailMake(toiHttpsInterface, mContext);
        }
    }
}
