/*
 * Holds one arrival record read from JSON or filled field by field, and builds a Route from its
 * route fields for display and navigation.
 */
package com.SyvaLio.ChangwonBus.Arrival;

import com.SyvaLio.ChangwonBus.Common.Obj;
import com.SyvaLio.ChangwonBus.Route.Route;

import org.json.JSONObject;

/**
 * 도착정보 Arrival
 */
public class Arrival extends Obj {

	public Arrival() {
		super();
	}

	public Arrival(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Builds a new Route from only the four route fields this arrival carries; no other route data
	 * is looked up.
	 */
	public Route getRoute() {
		Route route = new Route();
		route.setProperty("route_id", getProperty("route_id"));	// 노선 고유번호
		route.setProperty("route_type", getProperty("route_type"));		// 노선 유형
		route.setProperty("route_number", getProperty("route_number"));	// 노선 번호
		route.setProperty("route_direction", getProperty("route_direction"));	// 방향
		return route;
	}
}
