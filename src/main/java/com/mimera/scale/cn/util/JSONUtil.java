/*
 * Wraps org.json reads and writes so that a missing value, a JSON null or a wrongly typed value
 * comes back as null or a caller-supplied default, instead of as a thrown JSONException, which is
 * printed and dropped. Each getter first checks isNull, which is true both for an absent key and
 * for an explicit JSON null, and then calls the typed getter. The parse helpers turn a string into
 * an object or an array. The put helpers create the container when given null and return it.
 */
package com.mimera.scale.cn.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtil {

    // null 이면 값을 넣지 않는다.
    public static String getString(JSONObject data, String key) {
        // A null data object makes isNull throw NullPointerException, which is caught here, so
        // this overload also returns null for a null object. The overloads that take a default
        // catch only JSONException, so they throw on null data.
        String value = null;
        try {
            if (!data.isNull(key)) {
                value = data.getString(key);
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return value;
    }

    // defaultValue 값 설정
    public static String getString(JSONObject data, String key, String defaultValue) {
        // Returns defaultValue for an absent key or a JSON null.
        String value = defaultValue;
        try {
            if ( !data.isNull( key )) {
                value = data.getString(key);
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getInt(JSONObject data, String key, int defaultValue) {
        // A value that cannot be read as an int makes getInt throw JSONException, so defaultValue
        // is kept; for example, {"age":"abc"} with a default of 0 gives 0.
        int value = defaultValue;
        try {
            if ( !data.isNull( key )) {
                value = data.getInt(key);
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return value;
    }

    public static long getLong(JSONObject data, String key, long defaultValue) {
        long value = defaultValue;
        try {
            if ( !data.isNull( key )) {
                value = data.getLong(key);
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return value;
    }

    public static Boolean getBoolean(JSONObject data, String key, Boolean defaultValue) {
        // The boxed Boolean type lets a caller pass null as the default, so a missing key can give
        // null here.
        Boolean value = defaultValue;
        try {
            if ( !data.isNull( key )) {
                value = data.getBoolean(key);
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return value;
    }

    public static JSONArray getArray(JSONObject data, String key) {
        JSONArray value = null;
        try {
            if ( !data.isNull( key )) {
                value = data.getJSONArray(key);
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getArrayString(JSONArray datas, int index) {
        String value = null;
        try {
            // isNull is also true for an index past the end of the array, so an out-of-range index
            // returns null rather than throwing.
            if ( !datas.isNull(index)) {
                value = datas.getString(index);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static JSONObject getArrayJSONObject(JSONArray datas, int index) {
        JSONObject value = null;
        try {
            if ( !datas.isNull(index)) {
                value = datas.getJSONObject(index);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getArrayString(JSONArray datas, int index, String key) {
        String value = null;
        try {
            // Falls back to null on two levels. A null or missing element leaves null, and an
            // element that is not an object or lacks key throws JSONException and also leaves
            // null. An empty string is mapped to null too, so "" and absence look the same to the
            // caller.
            if ( !datas.isNull(index)) {
                value = datas.getJSONObject(index).getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "".equals(value) ? null : value;
    }

    // defaultValue 값 설정
    public static String getArrayString(JSONArray datas, int index, String key, String defaultValue) {
        String value = defaultValue;
        try {
            // Unlike the overload above, this one returns an empty string as it is. Only a null
            // element, a non-object or a missing key gives defaultValue.
            if ( !datas.isNull(index)) {
                value = datas.getJSONObject(index).getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static JSONObject getJSONObject(JSONObject data, String key) {
        JSONObject value = null;
        try {
            if (!data.isNull(key)) {
                value = data.getJSONObject(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static JSONObject getStringToJSON(String str) {
        JSONObject jsonObject = null;
        JSONTokener tokener = new JSONTokener(str);
        // Logs the raw input through TOILog, which prints only when logging is enabled. Empty or
        // malformed text makes nextValue throw JSONException, so null is returned.
        TOILog.d("data = "+str);
        try {
            // A top-level array or scalar causes a ClassCastException, which is caught and gives
            // null, as in the array variant below.
            jsonObject = (JSONObject) tokener.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONArray getStringToJSONArray(String str) {
        JSONArray jsonArray = null;
        JSONTokener tokener = new JSONTokener(str);
        try {
            // Mirrors getStringToJSON: an object or a scalar at the top level fails the cast and
            // gives null, as malformed text does.
            jsonArray = (JSONArray) tokener.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }


    public static JSONObject putJsonObject(JSONObject data, String name, Object object) {
        // Writes into the given object in place and returns it; only a null data gets a fresh
        // object. For example, putJsonObject(null, "kg", 70) returns {"kg":70}.
        JSONObject resultJSON = data;
        if (resultJSON == null) {
            resultJSON = new JSONObject();
        }
        try {
            resultJSON.put(name, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJSON;
    }


    public static JSONArray putJsonArrayObject(JSONArray data, Object object) {
        JSONArray resultJSON = data;
        if (resultJSON == null) {
            resultJSON = new JSONArray();
        }
        try {
            // put(Object) appends at the end, so repeated calls keep insertion order. Any
            // exception is printed and the array is returned unchanged.
            resultJSON.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultJSON;
    }
}
