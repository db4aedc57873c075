/*
 * Sends weight-measurement requests to a web server and hands each result back on the Android main
 * thread. Every public method follows the same path: it builds a URL from a TOIHttps base constant
 * plus the caller's ids, has TOIHttps build and log the request, and enqueues it on this
 * instance's OkHttpClient. OkHttp runs the Callback on a background thread; the result is built
 * there and then posted through mainHandler, so the caller's TOIHttpsInterface runs on the main
 * thread. The client, handler and context are shared by all calls on one instance, and no call
 * order is required between methods.
 */
package com.mimera.scale.cn.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mimera.scale.cn.util.JSONUtil;
import com.mimera.scale.cn.util.TOILog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 체중 측정 데이터 관련 요청을 웹 서버로 보내는 헬퍼 클래스 입니다.<br><br>
 *
 * 요청은 {@link TOIHttps} 를 이용해 만들고, 결과는 메인 스레드에서 전달합니다.
 */
public class TOIHttpsWeight {
    /**
     * Tag used only by the error logs in each onFailure.
     */
    private String TAG = "TOIHttpsWeight";
    /**
     * Kept for the instance's lifetime and passed to TOIHttps.makeTOIHttpResult and
     * TOIHttps.onFailMake on every response or failure.
     */
    private Context mContext;
    /**
     * One client per instance, reused by every request this object sends.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Bound to the main Looper, so every Runnable posted here runs on the UI thread, whichever
     * background thread OkHttp delivered the response on.
     */
    private Handler mainHandler;

    /**
     * Builds the client and the main-thread handler together in the same block, so both are set
     * before any request method can use them.
     */
    public TOIHttpsWeight(Context context) {
        this.mContext = context;

        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    //==============================================================================================
    // Weight
    //==============================================================================================

    /**
     * 체중 측정 데이터를 추가합니다.
     *
     * @param profileId         id of a profile you want to add weight measurement data.
     * @param requestJsonString Weight entity.
     * @param toiHttpsInterface 결과를 받을 콜백입니다.
     */
    public void requestAddWeight(String profileId, String requestJsonString, final TOIHttpsInterface toiHttpsInterface) {
        // The profile id is appended as a path segment exactly as given, with no encoding; for
        // profileId "p1" the URL is WEIGHT_POST_ADD + "/p1".
        String postUrl = TOIHttps.WEIGHT_POST_ADD + "/" + profileId;

        // The JSON string is sent as the body unchanged; with no charset in the media type, OkHttp
        // 3 encodes it as UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestJsonString);
        Request request = TOIHttps.makePostRequest(postUrl, requestBody, null);

        // Print Log
        TOIHttps.printLog(request, requestJsonString);

        // enqueue returns at once, and the outcome arrives later through onFailure or onResponse,
        // never both for one call.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            // Reached on network-level failures such as no connection or a timeout, not on HTTP
            // error statuses, which arrive through onResponse.
            @Override public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());

                // Posted even when toiHttpsInterface is null; TOIHttps.onFailMake receives the
                // callback as it is.
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        // Callback onFailMake
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) {
                // Built on OkHttp's background thread before posting, so the response is read off
                // the main thread.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                // With a null callback the response is still turned into a result, but nothing is
                // posted.
                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            // This is the only method here that turns the result's data into a
                            // JSONObject before delivery; the cast requires makeTOIHttpResult to
                            // have stored a String, or a ClassCastException is thrown on the main
                            // thread.
                            JSONObject resultJSON = JSONUtil.getStringToJSON((String) toiHttpResult.getData());
                            toiHttpResult.setData(resultJSON);
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * 체중 측정 데이터 전체 삭제.
     *
     * @param toiHttpsInterface 결과를 받을 콜백입니다.
     */
    public void requestClearWeight(final TOIHttpsInterface toiHttpsInterface) {
        // Takes no id, so the URL is the fixed clear endpoint and the request is the same on every
        // call.
        String delUrl = TOIHttps.WEIGHT_DEL_CLEAR;

        // A DELETE with no body, so null is logged as the body below.
        Request request = TOIHttps.makeDelRequest(delUrl);

        // Print Log
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());

                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        // Callback onFailMake
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) {
                // Unlike requestAddWeight, the data is delivered in whatever form
                // makeTOIHttpResult gave it, with no JSON conversion.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * 체중 측정 데이터 1개 삭제.
     *
     * @param weightId          id of a weight measurement data to delete.
     * @param toiHttpsInterface 결과를 받을 콜백입니다.
     */
    public void requestDeleteWeight(String weightId, final TOIHttpsInterface toiHttpsInterface) {
        // Uses the same base as requestAddWeight, but the last segment here is a weight id rather
        // than a profile id; only the HTTP method tells the two apart.
        String delUrl = TOIHttps.WEIGHT_POST_ADD + "/" + weightId;

        Request request = TOIHttps.makeDelRequest(delUrl);

        // Print Log
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());

                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        // Callback onFailMake
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) {
                // The result is passed on as built; success is read from the result, not from the
                // HTTP status directly.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * 체중 측정 데이터 수정.
     *
     * @param weightId          id of a weight measurement data to modify.
     * @param profileId         id of a profile to update weight measurement.
     * @param requestJsonString Weight entity.
     * @param toiHttpsInterface 결과를 받을 콜백입니다.
     */
    public void requestModifyWeight(String weightId, String profileId, String requestJsonString,
                                    final TOIHttpsInterface toiHttpsInterface) {

        // Debug log of the raw inputs, written before the URL is built, in addition to the request
        // log written by TOIHttps.printLog.
        TOILog.d("weightIds = " + weightId +
                "\nprofileId = " + profileId +
                "\nrequestJSONString = " + requestJsonString);

        // The weight id comes before the profile id; for "w9" and "p1" the URL is WEIGHT_POST_ADD
        // + "/w9/p1". Swapping the arguments would target a different path.
        String putUrl = TOIHttps.WEIGHT_POST_ADD + "/" + weightId + "/" + profileId;

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestJsonString);
        // A PUT carrying the same kind of JSON body that requestAddWeight sends.
        Request request = TOIHttps.makePutRequest(putUrl, requestBody);

        // Print Log
        TOIHttps.printLog(request, requestJsonString);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());

                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        // Callback onFailMake
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) {
                // As in the other update calls, the result data is not converted to JSON before
                // delivery.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * 체중 측정 데이터 수정.
     * <p>
     * 요청 본문 없이 보냅니다.
     *
     * @param weightId          id of a weight measurement data to modify.
     * @param profileId         id of a profile to update weight measurement.
     * @param toiHttpsInterface 결과를 받을 콜백입니다.
     */
    public void requestModifyWeight(String weightId, String profileId, final TOIHttpsInterface toiHttpsInterface) {

        // Same path and logging as the four-argument overload, but there is no body to log.
        TOILog.d("weightIds = " + weightId +
                "\nprofileId = " + profileId);

        // Same URL layout as the overload with a body: weight id first, then profile id.
        String putUrl = TOIHttps.WEIGHT_POST_ADD + "/" + weightId + "/" + profileId;

        // The body argument is null, so what the request carries is decided by
        // TOIHttps.makePutRequest.
        Request request = TOIHttps.makePutRequest(putUrl, null);

        // Print Log
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());

                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        // Callback onFailMake
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) {
                // Delivery is the same as in the body-carrying overload; the callback cannot tell
                // which overload sent the request.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * 체중 측정 데이터 조회.
     *
     * @param profileId         id of a profile.
     * @param toiHttpsInterface 결과를 받을 콜백입니다.
     */
    public void requestWeightList(String profileId, final TOIHttpsInterface toiHttpsInterface) {
        // For "p1" the URL is WEIGHT_POST_ADD + "/p1/list", with no paging parameter.
        String getUrl = TOIHttps.WEIGHT_POST_ADD + "/" + profileId + "/list";

        // The second argument to makeGetRequest is null in every GET built in this class.
        Request request = TOIHttps.makeGetRequest(getUrl, null);

        // Print Log
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());

                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        // Callback onFailMake
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) {
                // The list comes back in whatever form makeTOIHttpResult stores it; callers parse
                // it themselves.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * 체중 측정 데이터 조회.
     *
     * @param profileId         id of a profile.
     * @param weightId          id of a weight measurement data.
     * @param toiHttpsInterface 결과를 받을 콜백입니다.
     */
    public void requestWeightList(String profileId, String weightId, final TOIHttpsInterface toiHttpsInterface) {
        // Adds the weight id after "/list"; for "p1" and "w9" the URL is WEIGHT_POST_ADD +
        // "/p1/list/w9". The argument order is profile first, the reverse of requestModifyWeight.
        String getUrl = TOIHttps.WEIGHT_POST_ADD + "/" + profileId + "/list" + "/" + weightId;

        Request request = TOIHttps.makeGetRequest(getUrl, null);

        // Print Log
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());

                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        // Callback onFailMake
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) {
                // Delivered the same way as the one-id list request.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * 일별 측정 데이터 조회.
     * <p>
     * page 가 "0" 이면 page 파라미터 없이 요청합니다.
     *
     * @param profileId         id of a profile.
     * @param startDate         start date.
     * @param page              page number
     * @param toiHttpsInterface 결과를 받을 콜백입니다.
     */
    public void requestWeightListDaily(String profileId, String startDate, String page, final TOIHttpsInterface toiHttpsInterface) {
        // Filled in by exactly one of the two branches below before use.
        String getUrl = "";

        // Only the exact text "0" (case is irrelevant for digits) drops the query, so "00" still
        // sends "?page=00". A null page throws NullPointerException here, before any request is
        // built.
        if (page.equalsIgnoreCase("0")){
            // For "p1" and start date S the URL is WEIGHT_POST_ADD + "/p1/daily/S"; the date
            // string is inserted as given.
            getUrl = TOIHttps.WEIGHT_POST_ADD + "/" + profileId + "/daily" + "/" + startDate;
        }else{
            // For page "2" the URL becomes WEIGHT_POST_ADD + "/p1/daily/S?page=2"; the page text
            // is not checked to be numeric.
            getUrl = TOIHttps.WEIGHT_POST_ADD + "/" + profileId + "/daily" + "/" + startDate + "?page=" + page;
        }

        Request request = TOIHttps.makeGetRequest(getUrl, null);

        // Print Log
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());

                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        // Callback onFailMake
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) {
                // Every daily, yearly and monthly query returns its result the same way as the
                // plain list requests.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * 일별 측정 데이터 조회. 항상 page 파라미터를 붙여 요청합니다.
     *
     * @param profileId         id of a profile.
     * @param startDate         start date.
     * @param page              page number
     * @param toiHttpsInterface 결과를 받을 콜백입니다.
     */
    public void requestWeightListYear(String profileId, String startDate, String page, final TOIHttpsInterface toiHttpsInterface) {
        // Uses the same daily path as requestWeightListDaily but never drops the query, so page
        // "0" is sent as "?page=0" and a null page becomes "?page=null".
        String getUrl = TOIHttps.WEIGHT_POST_ADD + "/" + profileId + "/daily" + "/" + startDate + "?page=" + page;

        Request request = TOIHttps.makeGetRequest(getUrl, null);

        // Print Log
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());

                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        // Callback onFailMake
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) {
                // The result is delivered exactly as in requestWeightListDaily; only the URL
                // differs between the two methods.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * 월간 측정 데이터 조회.
     *
     * @param profileId         id of a profile.
     * @param page              page number.
     * @param toiHttpsInterface 결과를 받을 콜백입니다.
     */
    public void requestWeightListMonth(String profileId, String page, final TOIHttpsInterface toiHttpsInterface) {
        // No start date here; for "p1" and page "3" the URL is WEIGHT_POST_ADD +
        // "/p1/monthly?page=3", and a null page is sent as the text "null".
        String getUrl = TOIHttps.WEIGHT_POST_ADD + "/" + profileId + "/monthly" + "?page=" + page;

        Request request = TOIHttps.makeGetRequest(getUrl, null);

        // Print Log
        TOIHttps.printLog(request, null);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                TOILog.e(TAG, e.getMessage());

                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        // Callback onFailMake
                        TOIHttps.onFailMake(toiHttpsInterface, mContext);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) {
                // As with the other paged queries, the caller receives the server's page as it was
                // stored in the result.
                final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);

                if (toiHttpsInterface != null) {
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
                        }
                    });
                }
            }
        });
    }
}
