/*
 * Retrofit declarations for the HTTP calls, each returning the raw ResponseBody for the caller to
 * parse. Paths under api/ belong to the app server and paths under search/ to the bus information
 * site. Whichever base URL the caller's Retrofit instance uses decides which ones resolve.
 */
package com.SyvaLio.ChangwonBus.Common;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Base URLs end with a slash so Retrofit can resolve the relative paths below against them.
     */
    String SERVER_URL = "http://app-server.example/ChangwonBus/";
    String BIS_URL = "https://bus.changwon.go.kr/";

    @GET("api/ad.php")
    Call<ResponseBody> getAD();

    @GET("api/db_version.php")
    Call<ResponseBody> getDBVersion();

    @POST("api/arrival_list_api.php")
    Call<ResponseBody> getArrivalList1(
            @Query("station_id") String stationId,
            @Query("sort") String sort);

    @POST("api/stop_list_api.php")
    Call<ResponseBody> getStopList(@Query("route_id") String routeId);

    @POST("api/pass_station_list.php")
    Call<ResponseBody> getPassStationList(@Query("route_id") String routeId);

    /**
     * Takes the station id as sttnSrvcId along with routeId.
     */
    @POST("search/getStopView.do")
    Call<ResponseBody> getArrivalList2(
            @Query("sttnSrvcId") String stationId,
            @Query("routeId") String routeId);

    @POST("search/getRouteView.do")
    Call<ResponseBody> getBusList(@Query("routeId") String routeId);
}
