package com.obbetix.mzlibs.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class JsonUtils {

    /**
     * The top-level fields of a JSON object as strings; nested objects and arrays stay JSON text.
     */
    public static HashMap<String, String> parseToMap(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString turns numbers and booleans into text, e.g. 3 gives "3"; invalid JSON
            // throws above.
            map.put(key, object.getString(key));
        }
        return map;
    }
}
