/*
 * Route is an Obj built either empty or from JSON, with properties read by key. It treats two
 * routes as the same when their route_id values match, and maps route_type to a badge colour.
 */
package com.SyvaLio.ChangwonBus.Route;

import android.graphics.Color;

import com.SyvaLio.ChangwonBus.Common.Obj;

import org.json.JSONObject;

public class Route extends Obj {
    public Route() {
        super();
    }

    public Route(JSONObject json) {
        super(json);
    }

    public boolean equal(Route route) {
        return getProperty("route_id").equals(route.getProperty("route_id"));
    }

    public int getRouteColor() {
        // Four known route_type values pick a colour. Any other value falls back to gray #555555,
        // which the last known type also uses.
        int borderColor = Color.parseColor("#555555");
        String type = getProperty("route_type");

        if (type.equals("간선")) {
            borderColor = Color.parseColor("#4272c6");
        } else if (type.equals("지선")) {
            borderColor = Color.parseColor("#6ba839");
        } else if (type.equals("좌석")) {
            borderColor = Color.parseColor("#ff9957");
        } else if (type.equals("김해")) {
            borderColor = Color.parseColor("#555555");
        }

        return borderColor;
    }
}
