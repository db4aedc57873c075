package com.kakao.auth;

import android.content.Context;

/**
 * Stand-in for the Kakao login SDK's IApplicationConfig: the application context the adapter gives.
 */
public interface IApplicationConfig {
    Context getApplicationContext();
}
