/*
 * Wraps a JSON-backed station record from Obj, compares stations by their station_id property, and
 * builds a display name that adds the station number in parentheses when there is one.
 */
package com.SyvaLio.ChangwonBus.Station;

import com.SyvaLio.ChangwonBus.Common.Obj;

import org.json.JSONObject;

public class Station extends Obj
{
    public Station() {}

    public Station(JSONObject jsonObject)
    {
        super(jsonObject);
    }

    public boolean equal(Station station)
    {
        return getProperty("station_id").equals(station.getProperty("station_id"));
    }

    public String getStationName()
    {
        String stationName = getProperty("station_name");

        // Name "A" with number "123" gives "A (123)"; an empty number leaves the name unchanged.
        if (!getProperty("station_number").equals("") )
            stationName += " (" + getProperty("station_number") + ")";

        return stationName;
    }
}
