/*
 * Wraps a JSON-backed stop record and turns it into a new Station by copying six station-related
 * properties by name, so stop data can be used where a Station is expected.
 */
package com.SyvaLio.ChangwonBus.Stop;

import com.SyvaLio.ChangwonBus.Common.Obj;
import com.SyvaLio.ChangwonBus.Station.Station;

import org.json.JSONObject;

public class Stop extends Obj
{
    public Stop() {}

    public Stop(JSONObject jsonObject)
    {
        super(jsonObject);
    }

    public Station getStation()
    {
        // Properties not copied here stay unset on the new Station.
        Station station = new Station();
        station.setProperty("station_id", getProperty("station_id"));
        station.setProperty("station_number", getProperty("station_number"));
        station.setProperty("station_name", getProperty("station_name"));
        station.setProperty("next_station_name", getProperty("next_station_name"));
        station.setProperty("latitude", getProperty("latitude"));
        station.setProperty("longitude", getProperty("longitude"));

        return station;
    }
}
