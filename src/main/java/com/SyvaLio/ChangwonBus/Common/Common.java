/*
 * Static helpers: conversion between JSON objects and string maps, used by Obj and AD, and the
 * distance in metres between two coordinates. Also holds the base URLs and the service key, which
 * callers join to paths.
 */
package com.SyvaLio.ChangwonBus.Common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {

    /**
     * No trailing slash here, so callers add "/" before each path, as DBdownloader does.
     */
    public static final String SERVER_URL = "http://app-server.example/ChangwonBus";
    public static final String BIS_URL = "https://bus.changwon.go.kr";
    public static final String API_URL = "http://openapi.changwon.go.kr";
    public static final String SERVICE_KEY = "YOUR_SERVICE_KEY";

    //JSONObject를 HashMap<String, String>로 변환
    public static HashMap<String, String> JSONToHashMap(JSONObject jsonObject) {

        HashMap<String, String> map = new HashMap<>();

        if (jsonObject == null) return map;

        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                Object value = jsonObject.get(key);
                // Every value is stored through toString, so numbers become text and nested
                // objects or arrays become JSON text. A JSON null becomes "null", which
                // Obj.getProperty then reports as "".
                map.put(key, value != null ? value.toString() : "");
            } catch (JSONException e) {
            }
        }
        return map;
    }

    //HashMap<String, String>을 JSONObject로 변환
    public static JSONObject hashMapToJSON(HashMap<String, String> map) {

        JSONObject object = new JSONObject();

        if (map == null) return object;

        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                // A null map value is written as "" so the key still appears in the output.
                object.put(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
            } catch (JSONException e) {
            }
        }

        return object;
    }

    public static double calculateDistance(double source_latitude, double source_longitude,
                                           double target_latitude, double target_longitude) {
        double theta = source_longitude - target_longitude;
        // Spherical law of cosines: this is the cosine of the central angle between the two
        // points.
        double dist = Math.sin(Math.toRadians(source_latitude)) * Math.sin(Math.toRadians(target_latitude))
                + Math.cos(Math.toRadians(source_latitude)) * Math.cos(Math.toRadians(target_latitude))
                * Math.cos(Math.toRadians(theta));

        // Rounding can push the cosine slightly above 1 for identical points, which would make
        // acos return NaN; clamping gives 0 instead.
        dist = Math.acos(Math.min(dist, 1));
        dist = Math.toDegrees(dist);
        // Degrees become nautical miles (60 per degree), then statute miles (×1.1515), then metres
        // (×1609.344); one degree of arc gives about 69.09 miles, or about 111,190 m.
        dist = dist * 60 * 1.1515;
        dist = dist * 1609.344;
        return dist;
    }

}
