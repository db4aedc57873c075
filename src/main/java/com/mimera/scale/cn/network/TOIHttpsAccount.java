/*
 * Wraps the server's account endpoints: app version, login, sign-up, logout, leave, user info,
 * time zone and provision terms. Each public method builds an OkHttp request through the TOIHttps
 * helpers, logs it, and enqueues it on this object's client. OkHttp runs the callbacks on a worker
 * thread, and failures and results are handed back to the caller's TOIHttpsInterface by posting to
 * a main-looper Handler. Login and sign-up share parsingLogin, which writes the auth token, units,
 * push flag, versions, server user, profiles and devices into the TOIData singleton and returns
 * that singleton as the result data. Both also store the access token in TOIData before sending.
 */
package com.mimera.scale.cn.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.AppUser;
import com.mimera.scale.cn.data.AppVersion;
import com.mimera.scale.cn.data.DeviceData;
import com.mimera.scale.cn.data.DeviceVersion;
import com.mimera.scale.cn.data.Provision;
import com.mimera.scale.cn.data.UserProfiles;
import com.mimera.scale.cn.util.JSONUtil;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TOIHttpsAccount {
	private String TAG = "";
	private Context mContext;
	/**
	 * Created per instance, so each TOIHttpsAccount sends its calls through its own client.
	 */
	private OkHttpClient mOkHttpClient;
	/**
	 * Bound to the main Looper so that listener callbacks always run on the UI thread, whichever
	 * OkHttp thread finished the call.
	 */
	private Handler mainHandler;

	/**
	 * The context is kept for building results, reading resource strings in parsingLogin and
	 * opening preferences for login and sign-up bodies.
	 */
	public TOIHttpsAccount(Context context) {
		mContext = context;
		if(mOkHttpClient==null){
			mOkHttpClient = new OkHttpClient();
			mainHandler = new Handler(Looper.getMainLooper());
		}
	}


	/**
	 * Fetches app version info; the result from makeTOIHttpResult is passed to the listener
	 * without further parsing.
	 */
	public void requestAppVersion(final TOIHttpsInterface toiHttpsInterface) {
		Request request = TOIHttps.makeGetRequest(TOIHttps.ACCOUNT_APPVERSION, null);
		TOIHttps.printLog(request, null);

		// enqueue returns at once. onFailure covers transport errors such as no connection or a
		// timeout, while any HTTP response, whatever its status, reaches onResponse and is judged
		// by makeTOIHttpResult.
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				TOILog.e(TAG, e.getMessage());
				// The failure is posted even when no listener was given; onFailMake receives the
				// listener exactly as passed in.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						TOIHttps.onFailMake(toiHttpsInterface, mContext);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				// The result is built here on OkHttp's worker thread; only the listener call is
				// moved to the main thread.
				final TOIHttpResult toiHttpResult = TOIHttps.makeTOIHttpResult(response, mContext);
				// With no listener the result is simply dropped.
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



	/**
	 * Sends a DELETE with no body to the leave endpoint and passes the result through unparsed.
	 */
	public void requestLeave(final TOIHttpsInterface toiHttpsInterface) {
		Request request = TOIHttps.makeDelRequest(TOIHttps.ACCOUNT_DEL_LEAVE);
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



	public void requestLogin(final String accessToken, final TOIHttpsInterface toiHttpsInterface) {
		// Only whether a token exists is logged, never its value.
		TOILog.d("accessToken = " + (accessToken == null ? "null" : "***"));
		// Stored before the request goes out, so TOIData keeps this token even if the login then
		// fails.
		TOIData.getInstance().AccessToken = accessToken;

		TOIPreferencesUtil prefs = new TOIPreferencesUtil(mContext);
		// The body carries the saved push preference (false when never saved) and a null join
		// array, unlike sign-up, which passes one.
		String bodyJson = new AppUser().toJSONString(prefs.getBoolean("push", false), null);
		RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"), bodyJson);

		// The access token is handed to makePostRequest, whereas sign-up sets it as the
		// Authorization header itself.
		Request request = TOIHttps.makePostRequest(TOIHttps.ACCOUNT_POST_LOGIN, jsonRequestBody, accessToken);
		TOIHttps.printLog(request, bodyJson);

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
				// Every response header is logged for debugging, with the auth token masked below.
				Iterator userInfoIter = response.headers().names().iterator();
				while (userInfoIter.hasNext()) {
					String Key = (String) userInfoIter.next();
					// the auth token header is not written to the log
					String Value = "X-Auth-Token".equalsIgnoreCase(Key) ? "***" : response.headers().get(Key);
					TOILog.d("TOIHttps", "header -> " + Key + " : " + Value);
				}

				// Becomes an empty string when the server sends no X-Auth-Token, and parsingLogin
				// stores it as is.
				String X_Auth_Token = response.header("X-Auth-Token", "");
				if (toiHttpResult.isSuccess()) {
					// On success the String body is replaced by the filled TOIData singleton, so
					// listeners get TOIData from getData only when isSuccess is true.
					toiHttpResult.setData(parsingLogin(X_Auth_Token, (String) toiHttpResult.getData()));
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
	}



	/**
	 * Plain GET to the logout endpoint; nothing in TOIData is cleared here.
	 */
	public void requestLogout(final TOIHttpsInterface toiHttpsInterface) {
		Request request = TOIHttps.makeGetRequest(TOIHttps.ACCOUNT_GET_LOGOUT, null);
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



	/**
	 * GET overload that reads the user info; the result is passed through unparsed.
	 */
	public void requestUserInfo(final TOIHttpsInterface toiHttpsInterface) {
		Request request = TOIHttps.makeGetRequest(TOIHttps.ACCOUNT_USERINFO, null);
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
	
	/**
	 * Same URL as the GET overload, but sends the caller's JSON string unchanged as a PUT body.
	 */
	public void requestUserInfo(final String pJsonString, final TOIHttpsInterface toiHttpsInterface) {
		RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"), pJsonString);
		Request request = TOIHttps.makePutRequest(TOIHttps.ACCOUNT_USERINFO, jsonRequestBody);
		TOIHttps.printLog(request, pJsonString);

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


	/**
	 * The zone id is sent twice, as the timezone query value and as the raw body labelled
	 * application/json; for example "Asia/Seoul" appends "?timezone=Asia/Seoul" to
	 * ACCOUNT_TIMEZONE.
	 */
	public void requestChangeTimeZone(final String pId, final TOIHttpsInterface toiHttpsInterface) {
		String query = "?timezone=" + pId;
		RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"), pId);
		Request request = TOIHttps.makePutRequest(TOIHttps.ACCOUNT_TIMEZONE + query, jsonRequestBody);
		TOIHttps.printLog(request, pId);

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


	
	/**
	 * Runs on OkHttp's worker thread and mutates the shared TOIData singleton in place; the
	 * returned object is that same singleton, not a copy.
	 */
	private TOIData parsingLogin(String pAuthToken, String pJSONString) {
		Gson gson = new GsonBuilder().serializeNulls().create();
		TOIData toiData = TOIData.getInstance();
		toiData.X_Auth_Token = pAuthToken;
		JSONObject jo = JSONUtil.getStringToJSON(pJSONString);

		// Missing units default to KG and CM before being mapped to the app's own resource
		// strings.
		String WeightUnit = JSONUtil.getString(jo, "weightUnit", "KG");
		String HeightUnit = JSONUtil.getString(jo, "heightUnit", "CM");
		// Matching ignores case, so "lb" gives value2; any unit other than KG or LB falls through
		// to value3.
		if (WeightUnit.equalsIgnoreCase("KG")) toiData.WeightUnit = mContext.getString(R.string.setting_weight_unit_value1);
		else if (WeightUnit.equalsIgnoreCase("LB")) toiData.WeightUnit = mContext.getString(R.string.setting_weight_unit_value2);
		else toiData.WeightUnit = mContext.getString(R.string.setting_weight_unit_value3);
		// Height has only two outcomes: CM gives value1 and any other text gives value2.
		if (HeightUnit.equalsIgnoreCase("CM")) toiData.HeightUnit = mContext.getString(R.string.setting_height_unit_value1);
		else toiData.HeightUnit = mContext.getString(R.string.setting_height_unit_value2);

		// Push defaults to on when absent, unlike the false default read from preferences for the
		// request bodies.
		toiData.IsPush = JSONUtil.getBoolean(jo, "push", true);

		AppVersion newAppVersionInfo = gson.fromJson(JSONUtil.getJSONObject(jo, "appVersion").toString(), AppVersion.class);
		// currentApp comes from the top-level versionInfo field, overwriting whatever Gson filled
		// in from the appVersion object.
		newAppVersionInfo.currentApp = JSONUtil.getString(jo, "versionInfo", "");
		toiData.setAppVersion(newAppVersionInfo);

		toiData.setDeviceVersion(gson.fromJson(JSONUtil.getJSONObject(jo, "deviceVersion").toString(), DeviceVersion.class));

		JSONObject serviceUser = JSONUtil.getJSONObject(jo, "serviceUser");
		// A missing id becomes -1, and a missing kakaoUserId becomes the string "-1", not null.
		toiData.ServerUserId = JSONUtil.getLong(serviceUser, "id", -1L);
		toiData.ServerUserToken = JSONUtil.getString(serviceUser, "token", "");
		toiData.KakaoUserId = String.valueOf(JSONUtil.getLong(serviceUser, "kakaoUserId", -1L));

		JSONArray profileArr = JSONUtil.getArray(serviceUser, "userProfiles");
		// The profile list is replaced only when the server sends a non-empty array; an empty or
		// absent array leaves the earlier profiles in place.
		if (profileArr!=null && profileArr.length()>0) {
			UserProfiles [] profList = gson.fromJson(profileArr.toString(), UserProfiles[].class);
			toiData.getProfileList().clear();
			toiData.getProfileList().addAll(Arrays.asList(profList));
		}
		JSONArray deviceArr = JSONUtil.getArray(serviceUser, "devices");
		// Devices follow the same rule: a non-empty array replaces the list, otherwise the
		// previous devices stay.
		if (deviceArr!=null && deviceArr.length()>0) {
			DeviceData [] deviceList = gson.fromJson(deviceArr.toString(), DeviceData[].class);
			toiData.getDeviceList().clear();
			toiData.getDeviceList().addAll(Arrays.asList(deviceList));
		}

		return toiData;
	}


	
	/**
	 * Follows the login flow, but puts the join array into the body and builds the request
	 * directly with the raw access token as the Authorization header.
	 */
	public void requestSignUp(final String pAccessToken, final JsonArray pJoinArr, final TOIHttpsInterface toiHttpsInterface) {
		// As in login, the token is stored before sending, so it stays in TOIData even if sign-up
		// fails.
		TOIData.getInstance().AccessToken = pAccessToken;

		TOIPreferencesUtil prefs = new TOIPreferencesUtil(mContext);
		AppUser appUser = new AppUser();
		// Uses the same push preference default of false as login; only the join array differs.
		String bodyJSONString = appUser.toJSONString(prefs.getBoolean("push", false), pJoinArr);
		RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"), bodyJSONString);
		Request request = new Request.Builder()
				.addHeader(TOIHttps.HEAD_Authorization, pAccessToken)
				.url(TOIHttps.ACCOUNT_POST_SIGNUP)
				.post(jsonRequestBody).build();
		TOIHttps.printLog(request, bodyJSONString);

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
				Iterator userInfoIter = response.headers().names().iterator();
				while (userInfoIter.hasNext()) {
					String Key = (String) userInfoIter.next();
					// the auth token header is not written to the log
					String Value = "X-Auth-Token".equalsIgnoreCase(Key) ? "***" : response.headers().get(Key);
					TOILog.d("TOIHttps", "header -> " + Key + " : " + Value);
				}

				// As in login, an absent header yields an empty token string.
				String X_Auth_Token = response.header("X-Auth-Token", "");
				if (toiHttpResult.isSuccess()) {
					// A successful sign-up yields the same TOIData result as a login, so a
					// listener can read both the same way.
					toiHttpResult.setData(parsingLogin(X_Auth_Token, (String) toiHttpResult.getData()));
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
	}

	

	/**
	 * Fetches the provision terms, passing TOIHttps.NO_HEADER where the other GETs pass null.
	 */
	public void requestProvision(final TOIHttpsInterface toiHttpsInterface) {
		Request request = TOIHttps.makeGetRequest(TOIHttps.ACCOUNT_GET_PROVISION, TOIHttps.NO_HEADER);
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
							// Provision parsing runs inside the posted Runnable, so the JSON work
							// happens on the main thread just before onResult. No provision list
							// is built when no listener was given, nor when the answer holds no
							// array (an error's message is passed on as it came).
							JSONArray jo = JSONUtil.getStringToJSONArray((String) toiHttpResult.getData());
							if (jo != null) {
								ArrayList<Provision> list = new ArrayList<>();
								// An empty array yields an empty list, not null, and each element
								// becomes exactly one Provision in array order.
								for (int i = 0; i < jo.length(); i++) {
									JSONObject tempJO = JSONUtil.getArrayJSONObject(jo, i);
									list.add(new Provision(tempJO));
								}
								toiHttpResult.setData(list);
							}
							// Called whether or not a list was built, so on failure the listener
							// sees the original data.
							toiHttpsInterface.onResult(toiHttpResult.isSuccess(), toiHttpResult);
						}
					});
				}
			}
		});
	}
}
