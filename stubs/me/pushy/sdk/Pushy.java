package me.pushy.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Stand-in for the Pushy SDK's Pushy (me.pushy:sdk, which no registry serves here). There is no
 * push service: register makes a device token on the device and keeps it, so the same token comes
 * back each time. A push is the broadcast the service would deliver: action "pushy.me" with the
 * String extras "title", "content" and "action" (see README).
 */
public class Pushy {
    private static final String PREFS = "pushy_stand_in";
    private static final String KEY_TOKEN = "deviceToken";

    /**
     * Unlike Pushy, no network call; the token is made locally.
     */
    public static synchronized String register(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[11];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            token = hex.toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
