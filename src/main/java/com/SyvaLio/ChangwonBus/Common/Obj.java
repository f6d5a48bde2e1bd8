/*
 * Base class for data objects that keep every field as a string in one key-value map, filled from
 * JSON or set one column at a time. Values are read back with "" as the default and can be turned
 * back into JSON.
 */
package com.SyvaLio.ChangwonBus.Common;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class Obj implements Serializable {

    protected HashMap<String, String> property = new HashMap<>();

    public Obj() {
    }

    public Obj(JSONObject jsonObject) {
        property = Common.JSONToHashMap(jsonObject);
    }

    //element setter
    public void setProperty(String key, String value) {
        // Null becomes "", so values set here are never null.
        if (value == null) value = "";
        property.put(key, value);
    }

    //element geter
    public String getProperty(String key) {
        String result = "";

        // A missing key, a null value and the literal text "null" all give "".
        if (property.containsKey(key))
            if (property.get(key) != null && !property.get(key).equals("null"))
                result = property.get(key);

        return result;
    }

    //JSONObject로 변환
    public JSONObject getJSON() {
        // Builds a new JSONObject from the map on each call.
        return Common.hashMapToJSON(property);
    }

}
