/*
 * Shows the stops of one route, passed in as an intent extra along with an optional station to
 * highlight, and marks which stops have a bus right now. A refresh waits one second, then fetches
 * the route's pass-station list. If that yields rows, it fetches live bus positions and matches
 * them onto the rows by station id. If it yields none, or either call fails, it fetches a plain
 * stop list instead. The shared list and the isLoading and isDestroyed flags tie this chain
 * together: isLoading blocks overlapping refreshes until the chain's last step clears it, and
 * isDestroyed stops every callback once the screen is closed.
 */
package com.SyvaLio.ChangwonBus.Stop;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyvaLio.ChangwonBus.Arrival.ArrivalActivity;
import com.SyvaLio.ChangwonBus.Common.AD;
import com.SyvaLio.ChangwonBus.Common.ApiService;
import com.SyvaLio.ChangwonBus.Common.InsetsUtil;
import com.SyvaLio.ChangwonBus.Common.Obj;
import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.Common.WebViewActivity;
import com.SyvaLio.ChangwonBus.MainActivity;
import com.SyvaLio.ChangwonBus.Map.StopMapActivity;
import com.SyvaLio.ChangwonBus.R;
import com.SyvaLio.ChangwonBus.Route.Route;
import com.SyvaLio.ChangwonBus.Station.Station;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class StopActivity extends AppCompatActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView refreshButton;
    private TextView routeTimeButton;
    private TextView homeButton;
    private TextView bookmarkButton;
    private TextView mapButton;
    private TextView routeDirectionTextView;
    private Route route;
    private Station beforeStation;
    private StopAdapter adapter;
    /**
     * Holds the stops of the current load. It is handed to the adapter with setList, so the
     * adapter, item clicks and the map button all read this same object, which each load clears
     * and refills.
     */
    private ArrayList<Stop> list;
    private ListView listView;

    /**
     * The bookmark dialog that is showing, kept so the dialog's own buttons can dismiss it.
     */
    private DialogInterface dialogInterface;

    /**
     * Set after the first scroll to the previous station, so later refreshes leave the user's
     * scroll position alone.
     */
    private boolean isScrolled = false;
    /**
     * True from the start of refresh until the chain's last step finishes; it also blocks the map
     * button while the list may be half filled.
     */
    private boolean isLoading = false;
    /**
     * Set in onDestroy and checked by the timer task and by every network callback, so nothing
     * runs against a closed screen.
     */
    private boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop);

        // The route extra must be present, since its properties are read right away; the station
        // extra may be absent, and both the adapter and scrollToBeforeStation accept null.
        route = (Route) getIntent().getSerializableExtra("route");
        beforeStation = (Station) getIntent().getSerializableExtra("station");

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(route.getProperty("route_type") + " " + route.getProperty("route_number"));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        InsetsUtil.applySystemBarInsets(findViewById(R.id.rootLayout));

        list = new ArrayList<>();
        adapter = new StopAdapter(getApplicationContext());
        adapter.setBeforeStation(beforeStation);
        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {

            // Reads the activity's list, which is the same object the adapter shows, so positions
            // line up with the rows.
            Station station = list.get(position).getStation();

            Intent intent = new Intent(this, ArrivalActivity.class);
            intent.putExtra("station", station);
            startActivity(intent);
        });

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::refresh);

        homeButton = findViewById(R.id.homeButton);
        homeButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP returns to an existing main screen and closes the screens above it,
            // instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        bookmarkButton = findViewById(R.id.bookmarkButton);
        bookmarkButton.setOnClickListener(v -> {

            // Toggles the bookmark: an already bookmarked route is removed at once, while a new
            // bookmark first asks for a memo in a dialog.
            if (UseLogManager.isBookmarkRoute(getApplicationContext(), route)) {
                bookmarkButton.setText("관심등록");
                UseLogManager.deleteBookmarkRoute(getApplicationContext(), route);

                Toast toast = Toast.makeText(getApplicationContext(), "관심이 해제되었습니다.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else {

                LayoutInflater layoutInflater = getLayoutInflater();
                LinearLayout dialogLayout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_bookmark, null);

                EditText memoEditText = dialogLayout.findViewById(R.id.memoEditText);

                TextView cancelButton = dialogLayout.findViewById(R.id.cancelButton);
                cancelButton.setText("취소");
                cancelButton.setOnClickListener(v1 -> dialogInterface.dismiss());

                TextView okButton = dialogLayout.findViewById(R.id.okButton);
                okButton.setText("확인");
                okButton.setOnClickListener(v12 -> {
                    String memo = memoEditText.getText().toString();
                    // An empty memo falls back to the route's type and number, the same text as
                    // the toolbar title.
                    if (memo.length() == 0)
                        memo = route.getProperty("route_type") + " " + route.getProperty("route_number");
                    // The memo is stored on the route object itself before it is saved, so it
                    // travels with the saved route.
                    route.setProperty("memo", memo);
                    UseLogManager.addBookmarkRoute(getApplicationContext(), route);

                    bookmarkButton.setText("관심해제");
                    Toast toast = Toast.makeText(getApplicationContext(), "관심에 등록되었습니다.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    dialogInterface.dismiss();
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog is not cancelable, so only its two buttons close it, and both dismiss
                // it through dialogInterface.
                builder.setCancelable(false);
                builder.setView(dialogLayout);
                dialogInterface = builder.show();
            }
        });

        // Sets the starting label; the toggle above keeps it in step after that.
        if (UseLogManager.isBookmarkRoute(getApplicationContext(), route))
            bookmarkButton.setText("관심해제");

        mapButton = findViewById(R.id.mapButton);
        mapButton.setOnClickListener(v -> {

            // isLoading also covers the moment right after list.clear in a callback, when the list
            // may be empty or only partly filled.
            if (isLoading || list.size() == 0) {
                Toast toast = Toast.makeText(getApplicationContext(), "정보를 가져올 수 없습니다.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            Intent intent = new Intent(this, StopMapActivity.class);
            // Sends the whole current list to the map screen as a serializable extra.
            intent.putExtra("stopList", list);
            startActivity(intent);
        });

        routeTimeButton = findViewById(R.id.routeTimeButton);
        routeTimeButton.setOnClickListener(v -> {
            String routeNumber = route.getProperty("route_type") + " " + route.getProperty("route_number");
            // The route_id query parameter picks the timetable page, which opens in the in-app web
            // view with the route number as its title.
            String url = "http://api.example/ChangwonBus/api/route_time.php?route_id=" + route.getProperty("route_id");

            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", routeNumber);
            intent.putExtra("url", url);
            startActivity(intent);
        });

        routeDirectionTextView = findViewById(R.id.routeDirectionTextView);
        routeDirectionTextView.setText(route.getProperty("route_direction"));

        refreshButton = findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(v -> refresh());

        LinearLayout adLayout = findViewById(R.id.adLayout);
        AD.getInstance().showAD(this, adLayout);

        // Starts the first load; later loads come from the swipe gesture and the refresh button.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending callbacks check this flag and return early; isLoading is left as it is, since
        // the screen is gone.
        isDestroyed = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes this screen when the toolbar up arrow is pressed, and reports every item as
        // handled.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    private void refresh() {

        // A second tap or swipe during a load is dropped, so only one request chain runs at a
        // time.
        if (isLoading)
            return;
        isLoading = true;

        // Posted to the refresh layout so the spinner shows once the view is ready, even on the
        // first call from onCreate.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside run ends the timer's thread after this single delayed run.
                    timer.cancel();
                    if (!isDestroyed)
                        requestPassStationList();
                }
            };
            // Example: a tap at time 0 shows the spinner now and sends the request about 1000 ms
            // later.
            timer.schedule(timerTask, 1000);
        });
    }

    private void requestPassStationList() {

        // Each step builds its own client and Retrofit instance; this one allows 7 seconds to
        // connect and 10 seconds to read or write.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(7, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://api.example/ChangwonBus/").client(client).build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<ResponseBody> call = apiService.getPassStationList(route.getProperty("route_id"));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // After destruction nothing is reset here, isLoading included.
                if (isDestroyed) return;

                // Cleared first so rows from an earlier refresh never mix with new ones. A parse
                // error partway keeps the rows already added, and if there are any the chain still
                // goes on to getBusList. Once shown, the adapter holds this list, so it is told at
                // once.
                list.clear();

                // A null body skips parsing, which leaves the list empty and leads to the plain
                // stop list below.
                if (response.body() != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            list.add(new Stop(json));
                        }
                    } catch (Exception e) {
                    }
                }
                runOnUiThread(adapter::notifyDataSetChanged);

                // Fall back to the plain stop list when no pass-station data is available
                if (list.size() > 0)
                    getBusList();
                else
                    requestStopList();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {

                if (isDestroyed) return;

                // A failed request goes straight to the plain stop list, which ends the chain and
                // clears isLoading on either of its outcomes.
                requestStopList();
            }
        });
    }

    private void getBusList() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        // Live bus positions come from a second base URL, keyed by the same route_id.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://bus.changwon.go.kr/").client(client).build();
        ApiService apiService = retrofit.create(ApiService.class);

        Call<ResponseBody> call = apiService.getBusList(route.getProperty("route_id"));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (isDestroyed) return;

                // The buses are parsed into their own list first, then matched onto the stops
                // below.
                ArrayList<Obj> busList = new ArrayList<>();

                try {
                    // A null body throws here and is caught, so the stops are shown without any
                    // bus.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);

                        String stationId = json.optString("spotId", "");
                        String carNumber = json.optString("busNo", "");
                        // Rows with no bus number are skipped, so they never mark a stop.
                        if (carNumber.equals("")) continue;

                        String lowupptBusSe = json.optString("lowupptBusSe", "N");
                        // Only an exact "Y" adds the suffix to the shown number; a missing field
                        // counts as "N".
                        if (lowupptBusSe.equals("Y"))
                            carNumber = carNumber + " (저상버스)";

                        Obj obj = new Obj();
                        obj.setProperty("station_id", stationId);
                        obj.setProperty("car_number", carNumber);
                        busList.add(obj);
                    }
                } catch (Exception e) {
                }

                // Counts stops that have a bus, not buses: each stop takes the first bus whose
                // station_id matches and stops looking. Example: two buses at one stop and one bus
                // at another give busCount 2, and the second bus at the shared stop is not shown.
                int busCount = 0;

                for (Stop item : list) {
                    for (Obj bus : busList) {
                        if (item.getProperty("station_id").equals(bus.getProperty("station_id"))) {
                            busCount++;

                            item.setProperty("is_exist_bus", "1");
                            item.setProperty("car_number", bus.getProperty("car_number"));
                            break;
                        }
                    }
                }

                int finalBusCount = busCount;
                runOnUiThread(() -> {
                    // setList hands over the same list object; the notify that follows redraws the
                    // rows with the new bus marks.
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();

                    routeDirectionTextView.setText(route.getProperty("route_direction") + " (운행 중 " + finalBusCount + ")");

                    // Only the first completed load scrolls to the previous station.
                    if (beforeStation != null && !isScrolled) {
                        scrollToBeforeStation();
                        isScrolled = true;
                    }

                    // Cleared last, so a new refresh can start only after the list and labels are
                    // final.
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {

                if (isDestroyed) return;

                // If live positions can't be fetched, the matched rows are replaced by the plain
                // stop list, which carries its own bus flags.
                requestStopList();
            }
        });
    }

    private void requestStopList() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://api.example/ChangwonBus/").client(client).build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<ResponseBody> call = apiService.getStopList(route.getProperty("route_id"));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (isDestroyed) return;

                // Discards any rows left by the pass-station step before refilling.
                list.clear();
                int busCount = 0;

                try {
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);

                        Stop item = new Stop(json);
                        list.add(item);

                        // Here the bus flag comes from the stop data itself; its count feeds the
                        // same running-count label as in getBusList.
                        if (item.getProperty("is_exist_bus").equals("1"))
                            busCount++;
                    }
                } catch (Exception e) {
                }

                int finalBusCount = busCount;
                runOnUiThread(() -> {
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();

                    routeDirectionTextView.setText(route.getProperty("route_direction") + " (운행 중 " + finalBusCount + ")");

                    if (beforeStation != null && !isScrolled) {
                        scrollToBeforeStation();
                        isScrolled = true;
                    }

                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {

                if (isDestroyed) return;

                // The list keeps whatever it held; only the loading state and the spinner are
                // reset, so another refresh can run.
                runOnUiThread(() -> {
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                });
            }
        });
    }

    private void scrollToBeforeStation() {

        // These guards repeat the callers' checks, so a second call does nothing.
        if (beforeStation == null) return;
        if (isScrolled) return;
        isScrolled = true;

        int position = 0;
        // There is no break, so if a station_id appears more than once the last match wins; no
        // match leaves position at 0.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProperty("station_id").equals(beforeStation.getProperty("station_id")))
                position = i;
        }

        // Leave a few rows above the previous station visible
        position -= 7;
        // Example: a match at index 10 scrolls to index 3, while a match at index 4 gives -3,
        // which is clamped to 0.
        if (position < 0)
            position = 0;

        // Puts that row at the very top of the list view.
        listView.setSelectionFromTop(position, 0);
    }
}
