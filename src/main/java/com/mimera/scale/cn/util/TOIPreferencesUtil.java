/*
 * Stores and reads simple values in one private SharedPreferences file named by SAVE_NAME, which
 * is opened once in the constructor. Each put opens an editor, writes one key and commits it
 * synchronously, so the call returns after the value is saved. Getters fall back to a default when
 * the key is absent.
 */
package com.mimera.scale.cn.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TOIPreferencesUtil {

    private String SAVE_NAME = "TOI";
    private SharedPreferences mSharedPreferences = null;


    public TOIPreferencesUtil(Context context) {
        mSharedPreferences = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit returns whether the write succeeded, but this method drops that result.
     */
    public void putString(String keyName, String keyValue) {
        if (null != mSharedPreferences) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(keyName, keyValue);
            editor.commit();
        }
    }

    public String getString(String keyName) {
        return getString(keyName, "");
    }

    /**
     * When the preferences object is null, this returns "" instead of defValue, unlike the int,
     * boolean and float getters.
     */
    public String getString(String keyName, String defValue) {
        if (null != mSharedPreferences) {
            return mSharedPreferences.getString(keyName, defValue);
        }
        return "";
    }

    public void putInt(String keyName, int keyValue) {
        if (null != mSharedPreferences) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(keyName, keyValue);
            editor.commit();
        }
    }

    public int getInt(String keyName) {
        // A missing key reads as 0, so through this overload a caller cannot tell it apart from a
        // stored 0.
        return getInt(keyName, 0);
    }

    public int getInt(String keyName, int defValue) {
        if (null != mSharedPreferences) {
            return mSharedPreferences.getInt(keyName, defValue);
        }
        return defValue;
    }

    public void putBoolean(String keyName, boolean keyValue) {
        if (null != mSharedPreferences) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(keyName, keyValue);
            editor.commit();
        }
    }

    public boolean getBoolean(String keyName, boolean defValue) {
        if (null != mSharedPreferences) {
            return mSharedPreferences.getBoolean(keyName, defValue);
        }
        return defValue;
    }

    public void putFloat(String keyName, float keyValue) {
        if (null != mSharedPreferences) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putFloat(keyName, keyValue);
            editor.commit();
        }
    }

    public float getFloat(String keyName) {
        // The int literal 0 is widened to 0f as the default.
        return getFloat(keyName, 0);
    }

    public float getFloat(String keyName, float defValue) {
        if (null != mSharedPreferences) {
            return mSharedPreferences.getFloat(keyName, defValue);
        }
        return defValue;
    }
}
