/*
 * Serializable profile of one user, with measurement units, image, latest and previous weights,
 * and BMI chart data. getJSONString turns a subset of these fields into a JSON request body. Two
 * flags pick the keys: a settings form, a new-member form, or an update that adds id and owner.
 * Image details are attached as a nested object whenever image is set.
 */
package com.mimera.scale.cn.data;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// user정보
public class UserProfiles implements Serializable {
    public float goalWeight = 0.0f;
    public String id;
    public String gender;   // 성별
    public String name;     // 성명
    public float height;    // 키
    public String birthDay; // 생일
    public String weightUnit;   //무게단위
    public String heightUnit;   //키단위
    public ImageInfo image;
    public boolean owner;
    public FeedBack feedback;
    public Weight currentWeight;
    public Weight preWeight;
    public float standardWeight;
    public BMIGraph bmiGraph;

    public UserProfiles() {

    }

    /**
     * isUpdate takes precedence, so isConfig is ignored when it is true. For example, (true,
     * false) yields name, gender, birthDay, height, weightUnit and heightUnit, while (false,
     * false) yields the first four of those plus goalWeight.
     */
    public String getJSONString(boolean isConfig, boolean isUpdate) {
        JSONObject jsonObject;

       if (!isUpdate) {       //생성
           if (isConfig) {    // setting
               HashMap<String, Object> map = new HashMap<>();

               map.put("name", name);
               map.put("gender", gender);
               map.put("birthDay",birthDay);
               map.put("height", height);
               map.put("weightUnit", weightUnit);
               map.put("heightUnit", heightUnit);

               jsonObject = new JSONObject(map);
           } else {          // 회원등록
               HashMap<String, Object> map = new HashMap<>();

               map.put("name", name);
               map.put("gender", gender);
               map.put("birthDay", birthDay);
               map.put("height", height);
               map.put("goalWeight", goalWeight);

               jsonObject = new JSONObject(map);
           }
       } else {        // update
           HashMap<String, Object> map = new HashMap<>();

           map.put("id", id);
           map.put("name", name);
           map.put("gender", gender);
           map.put("birthDay", birthDay);
           map.put("height", height);
           map.put("goalWeight", goalWeight);
           map.put("owner", owner);

           jsonObject = new JSONObject(map);
       }

        if (image != null) {
            // The image id is not copied; only filename, dimensions, size and url go into the
            // nested object.
            HashMap mapImg = new HashMap();

            mapImg.put("filename", image.filename);
            mapImg.put("height", image.height);
            mapImg.put("width", image.width);
            mapImg.put("size", image.size);
            mapImg.put("url", image.url);

            JSONObject jsonObjectImg = new JSONObject(mapImg);

            // If put fails, the body is returned without the image key.
            try {
                jsonObject.put("image", jsonObjectImg);
            } catch (JSONException e) {
                // ignored
            }
        }

        // The values are copied out of HashMaps, so key order in the output is not fixed.
        return jsonObject.toString();
    }
}
