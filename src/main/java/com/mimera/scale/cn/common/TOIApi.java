/*
 * Static helpers hash a string to lowercase hex SHA-512, check a password against a length and
 * character pattern, and convert between pixels and density-independent units using the display's
 * density. The instance method errorProcess parses a JSON response and shows a login-failure
 * dialog for certain error codes. The helpers share no state.
 */
package com.mimera.scale.cn.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.util.JSONUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TOIApi {
    public static String getSHA512Hashing(String password) {
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            // getBytes() uses the platform default charset, so the hash of non-ASCII input depends
            // on that charset.
            byte[] digest = messageDigest.digest(password.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (byte aByte : digest) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // each byte gives exactly two digits, e.g. byte 0x0a gives 266, then "10a", then
                // "0a"; 64 digest bytes give 128 characters.
                hexString.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean passwordValidate(String password) {
        // The lookaheads require at least one letter and one digit anywhere, and the final .{1,6}
        // limits the whole string to 1–6 characters of any kind, e.g. "ab12" matches, "123456"
        // fails (no letter), "abcde12" fails (7 characters).
        String regex = "^(?=.*[a-zA-Z]+)(?=.*[0-9]+).{1,6}$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(password).matches();
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale factor, e.g. 480 dpi gives 3.0, so 90 px becomes 30 dp.
        float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertPixelsToDp: at 480 dpi, 30 dp becomes 90 px.
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }


    /**
     * Acts only when "result" is false, and codes 0101, 0102 and 0103 each show the same
     * login-failed dialog while 9999 and any unlisted code show nothing; a missing or non-boolean
     * "result" or a missing "code" raises JSONException, which is printed and swallowed.
     */
    public void errorProcess(Context context, String json) {
        JSONObject responseJson = null;
        try {
            responseJson = JSONUtil.getStringToJSON(json);
            boolean result = responseJson.getBoolean("result");

            if (!result) {
                String code = responseJson.getString("code");
                switch (code) {
                    case "0101":
                        new TOIDialog(context, context.getResources().getString(R.string.login_failed), context.getResources().getString(R.string.confirm_button), Gravity.LEFT, null).show();
                        break;
                    case "0102":
                        new TOIDialog(context, context.getResources().getString(R.string.login_failed), context.getResources().getString(R.string.confirm_button), Gravity.LEFT, null).show();
                        break;
                    case "0103":
                        new TOIDialog(context, context.getResources().getString(R.string.login_failed), context.getResources().getString(R.string.confirm_button), Gravity.LEFT, null).show();
                        break;
                    case "9999":
                        break;
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
