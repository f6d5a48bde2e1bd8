/*
 * Shows the arrivals at one station passed in through the intent, and lets the user open a route's
 * stops, the station map or the main screen, bookmark the station, or choose the sort order. Every
 * load goes through refresh(), which allows one load at a time through isLoading, waits a second,
 * then asks the first arrival API. If that call fails or yields no rows, requestArrivalList2 asks
 * a second API and sorts the result locally. Both requests fill the same list given to the
 * adapter, and every callback first checks isDestroyed so nothing runs after the activity ends.
 */
package com.SyvaLio.ChangwonBus.Arrival;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyvaLio.ChangwonBus.Common.AD;
import com.SyvaLio.ChangwonBus.Common.ApiService;
import com.SyvaLio.ChangwonBus.Common.DBManager;
import com.SyvaLio.ChangwonBus.Common.InsetsUtil;
import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.MainActivity;
import com.SyvaLio.ChangwonBus.Map.StationMapActivity;
import com.SyvaLio.ChangwonBus.R;
import com.SyvaLio.ChangwonBus.Route.Route;
import com.SyvaLio.ChangwonBus.Station.Station;
import com.SyvaLio.ChangwonBus.Stop.StopActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 도착정보 Arrival
 */
public class ArrivalActivity extends AppCompatActivity {
	// 정렬
	class AscendingTime implements Comparator<Arrival> {
		/**
		 * Orders arrivals by minutes left. Non-digits are stripped, so "3분" becomes 3; text with
		 * no digits, or too large for an int, counts as 9999 and goes after real times. For
		 * example, "3분" against "12분" gives 3 - 12 = -9, so the 3-minute bus comes first.
		 */
		@Override
		public int compare(Arrival arrOne, Arrival arrTwo) {
			String time1 = arrOne.getProperty("remain_time").replaceAll("[^0-9]", "");
			int t1 = 9999;
			try {
				t1 = Integer.parseInt(time1);
			} catch (NumberFormatException e) {
			}
			String time2 = arrTwo.getProperty("remain_time").replaceAll("[^0-9]", "");
			int t2 = 9999;
			try {
				t2 = Integer.parseInt(time2);
			} catch (NumberFormatException e) {
			}
			return t1 - t2;
		}
	}

	/**
	 * Orders arrivals by route number. Only the part before the first "-" is kept and then
	 * stripped to digits, so "101-2" compares as 101; a number with no digits counts as 9999 and
	 * goes last.
	 */
	class AscendingRoute implements Comparator<Arrival> {
		@Override
		public int compare(Arrival arrOne, Arrival arrTwo) {
			String routeNumber1 = arrOne.getProperty("route_number");
			if(routeNumber1.contains("-"))
				routeNumber1 = routeNumber1.split("-")[0];
			routeNumber1 = routeNumber1.replaceAll("[^0-9]","");
			int r1 = 9999;
			try {
				r1 = Integer.parseInt(routeNumber1);
			}catch (NumberFormatException e){
			}
			String routeNumber2 = arrTwo.getProperty("route_number");
			if(routeNumber2.contains("-"))
				routeNumber2 = routeNumber2.split("-")[0];
			routeNumber2 = routeNumber2.replaceAll("[^0-9]","");
			int r2 = 9999;
			try {
				r2 = Integer.parseInt(routeNumber2);
			}catch (NumberFormatException e){
			}
			return  (r1 - r2);
		}
	}

	/**
	 * Set when refresh() starts a load. It is cleared on the UI thread only when rows are shown or
	 * when the second request finishes, so swipes and taps during a load are ignored.
	 */
	private boolean isLoading = false;
	/**
	 * Set in onDestroy. The timer task and each network callback check it first and do nothing
	 * once it is true.
	 */
	private boolean isDestroyed = false;

	private ListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView homeButton;
	private TextView bookmarkButton;
	private TextView mapButton;
	private TextView sortButton;
	private ImageView refreshButton;

	private Station station;
	/**
	 * Cleared and refilled by each response and handed to the adapter by reference, not copied.
	 */
	private ArrayList<Arrival> list;
	private ArrivalAdapter adapter;

	/**
	 * Holds the open bookmark dialog so its buttons can dismiss it; it is replaced each time the
	 * dialog is shown.
	 */
	private DialogInterface dialogInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrival);

		// Intent
		station = (Station)getIntent().getSerializableExtra("station");

		// Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The "station" extra must be present, because its name is read here and its fields feed
		// every request and click.
		getSupportActionBar().setTitle(station.getStationName());
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		InsetsUtil.applySystemBarInsets(findViewById(R.id.rootLayout));

		list = new ArrayList<Arrival>();
		adapter = new ArrivalAdapter(this);
		listView = findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// Opens the stop list for the tapped row's route at this station. The row is read from
		// list by position because the adapter's getItem returns null.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Arrival arr = list.get(position);
				Route route = arr.getRoute();

				Intent intent = new Intent(ArrivalActivity.this, StopActivity.class);
				intent.putExtra("route", route);
				intent.putExtra("station", station);
				startActivity(intent);
			}
		});

		swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		// 메인으로
		homeButton = findViewById(R.id.homeButton);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArrivalActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				startActivity(intent);
			}
		});

		// 관심등록
		bookmarkButton = findViewById(R.id.bookmarkButton);
		// A bookmarked station is removed at once; otherwise a dialog asks for a memo before the
		// station is added.
		bookmarkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(UseLogManager.isBookmarkStation(getApplicationContext(), station)) {
					bookmarkButton.setText("관심등록");
					UseLogManager.deleteBookmarkStation(getApplicationContext(), station);

					Toast toast = Toast.makeText(getApplicationContext(), "관심이 해제되었습니다.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					LayoutInflater inflater = getLayoutInflater();
					LinearLayout linear = (LinearLayout)inflater.inflate(R.layout.dialog_bookmark, null);

					final EditText memoEditText = linear.findViewById(R.id.memoEditText);

					final TextView cancelButton = linear.findViewById(R.id.cancelButton);
					cancelButton.setText("취소");
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialogInterface.dismiss();
						}
					});
					TextView okButton = linear.findViewById(R.id.okButton);
					okButton.setText("확인");
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String memo = memoEditText.getText().toString();
							// An empty memo falls back to the station name, so this path never
							// saves a blank memo.
							if(memo.length() == 0) memo = station.getStationName();

							station.setProperty("memo", memo);
							UseLogManager.addBookmarkStation(getApplicationContext(), station);
							bookmarkButton.setText("관심해제");

							Toast toast = Toast.makeText(getApplicationContext(), "관심에 등록되었습니다.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							dialogInterface.dismiss();
						}
					});

					AlertDialog.Builder builder = new AlertDialog.Builder(ArrivalActivity.this);
					// Not cancelable, so the dialog closes only through its two buttons, which
					// dismiss it through dialogInterface.
					builder.setCancelable(false);
					builder.setView(linear);
					dialogInterface = builder.show();
				}
			}
		});
		// Sets the starting label from the stored bookmark state; when the station is not
		// bookmarked, the layout's own text is kept.
		if(UseLogManager.isBookmarkStation(getApplicationContext(), station))
			bookmarkButton.setText("관심해제");

		// 지도
		mapButton = findViewById(R.id.mapButton);
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArrivalActivity.this, StationMapActivity.class);
				intent.putExtra("station", station);
				startActivity(intent);
			}
		});

		// 정렬
		sortButton = findViewById(R.id.sortButton);
		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice is stored in the "arrivalSort" preference as "time" or "route", with
				// "time" as the default; index 1 is pre-checked only for "route".
				final SharedPreferences preferences = getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
				String value = preferences.getString("arrivalSort", "time");
				int item = value.equals("route") ? 1 : 0;
				CharSequence[] items = {"도착시간순", "노선번호순"};

				AlertDialog.Builder builder = new AlertDialog.Builder(ArrivalActivity.this);
				builder.setTitle("정렬");
				builder.setSingleChoiceItems(items, item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = "";
						if(which == 0) value = "time";
						else if(which == 1) value = "route";

						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("arrivalSort", value);
						// commit writes the value before returning. The refresh below then reloads
						// in the new order, which the first request sends as a parameter and the
						// second applies locally.
						editor.commit();

						Toast toast = Toast.makeText(getApplicationContext(), "설정되었습니다.", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						refresh();
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

		// 새로고침
		refreshButton = findViewById(R.id.refreshButton);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		// 광고
		LinearLayout adLayout = findViewById(R.id.adLayout);
		AD.getInstance().showAD(this, adLayout);

		// Starts the first load; later loads come from the swipe, the refresh button or a sort
		// change.
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Only the toolbar's up arrow is handled, and it closes this screen; every item is
		// reported as handled.
		if(id == android.R.id.home) {
			finish();
		}
		return true;
	}

	// 새로고침
	private void refresh() {
		// A refresh requested while one is still running is dropped, not queued.
		if(isLoading) return;
		isLoading = true;

		// Posting to the view makes the spinner change run through the view's UI-thread queue.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);

				// Waits one second before requesting. A new Timer is made on each refresh and ends
				// after its one task, which runs on the timer's own thread, not the UI thread.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						if(isDestroyed) return;

						requestArrivalList1();
					}
				}, 1000);
			}
		});
	}

	/**
	 * First source, queried by station_id with the sort preference as a parameter. The answer is a
	 * JSON array, and each object in it becomes an Arrival as it is, with no local sort. A new
	 * client and Retrofit instance are built on each call, with a 7-second connect timeout.
	 */
	private void requestArrivalList1() {
		System.out.println("requestArrivalList1");
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(7, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.build();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("http://bus-api.example/")
				.client(okHttpClient)
				.build();
		ApiService api = retrofit.create(ApiService.class);

		SharedPreferences preferences = getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		String sort = preferences.getString("arrivalSort", "time");

		Call<ResponseBody> call = api.getArrivalList1(station.getProperty("station_id"), sort);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if(isDestroyed) return;

				list.clear();
				// A read or parse error keeps any rows already added; only an empty result leads
				// to the second source.
				if(response.body() != null) {
					try {
						String result = response.body().string();

						JSONArray jsonArray = new JSONArray(result);
						int count = jsonArray.length();
						for(int i=0; i<count; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Arrival arr = new Arrival(jsonObject);
							list.add(arr);
						}
					} catch (IOException e) {
					} catch (JSONException e) {
					}
				}

				// Any rows found end the load here, and the second source is not asked.
				if(list.size() > 0) {
					runOnUiThread(() -> {
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						isLoading = false;
						swipeRefreshLayout.setRefreshing(false);
					});
				} else {
					// Once shown, the adapter holds this emptied list, so it is told before the
					// second source.
					runOnUiThread(adapter::notifyDataSetChanged);
					requestArrivalList2();
				}
			}
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				if(isDestroyed) return;
				requestArrivalList2();
			}
		});
	}

	/**
	 * Second source, queried by station_number with a fixed "0" argument. It answers with an
	 * object whose "rows" array gives the routes and whose "topRows" array carries timing fields
	 * matched to those routes by routeId.
	 */
	private void requestArrivalList2() {
		System.out.println("requestArrivalList2");
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.build();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://bus.changwon.go.kr/")
				.client(okHttpClient)
				.build();
		ApiService api = retrofit.create(ApiService.class);

		Call<ResponseBody> call = api.getArrivalList2(station.getProperty("station_number"), "0");
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if(isDestroyed) return;

				list.clear();
				if(response.body() != null) {
					try {
						String result = response.body().string();
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A missing "rows" or "topRows" array throws JSONException. Rows added
							// before that stay in the list with their placeholder values.
							JSONArray rows = jsonObject.getJSONArray("rows");
							int count = rows.length();
							for(int i=0; i<count; i++) {
								JSONObject json = rows.getJSONObject(i);

								String routeId = json.optString("routeId", "");
								String routeName = json.optString("routeNo", "");

								Arrival arr = new Arrival();
								arr.setProperty("route_id", routeId);
								arr.setProperty("route_number", routeName);
								// Route type and direction come from the local database by
								// routeId; an unknown route shows "-".
								Route route = DBManager.getRoute(routeId);
								if(route != null) {
									arr.setProperty("route_type", route.getProperty("route_type"));
									arr.setProperty("route_direction", route.getProperty("route_direction"));
								} else {
									arr.setProperty("route_type", "-");
									arr.setProperty("route_direction", "-");
								}
								// Placeholders mark the route as having no arrival. remain_time
								// "9999" parses as 9999 in AscendingTime, so these rows sort after
								// any real time.
								arr.setProperty("is_arrival","0");
								arr.setProperty("destination","-");
								arr.setProperty("remain_time","9999");
								arr.setProperty("remain_station_count","");
								arr.setProperty("current_location","-");

								list.add(arr);
							}
							JSONArray topRows = jsonObject.getJSONArray("topRows");
							int size = topRows.length();
							for(int i=0; i<size; i++) {
								JSONObject jsonObject2 = topRows.getJSONObject(i);
								// Each topRows entry fills only the first row with the same
								// routeId. For example, arvlPrearngeVwpoint "4" and sttnLc "2"
								// become "4분" and "2번째전".
								for(Arrival arr : list) {
									if(jsonObject2.optString("routeId").equals(arr.getProperty("route_id"))) {
										String time = jsonObject2.optString("arvlPrearngeVwpoint", "");
										String stationCount = jsonObject2.optString("sttnLc", "");
										arr.setProperty("is_arrival", "1");
										arr.setProperty("remain_time", time + "분");
										arr.setProperty("remain_station_count", stationCount + "번째전");
										arr.setProperty("current_location", "-");
										break;
									}
								}
							}
						} catch (JSONException e) {
						}
					} catch (IOException e) {
					}
				}

				// 정렬
				if(list.size() > 0) {
					// Any stored value other than "time" sorts by route number.
					SharedPreferences preferences = getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
					String sort = preferences.getString("arrivalSort", "time");
					if(sort.equals("time"))
						Collections.sort(list, new AscendingTime());
					else
						Collections.sort(list, new AscendingRoute());
				}

				// Unlike the first source, the screen is updated even when the list is empty, so a
				// successful response ends the load with or without rows.
				runOnUiThread(() -> {
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					isLoading = false;
					swipeRefreshLayout.setRefreshing(false);
				});
			}
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				if(isDestroyed) return;
				
				// Only the loading state is reset here; the list and adapter are left as they are.
				runOnUiThread(() -> {
					isLoading = false;
					swipeRefreshLayout.setRefreshing(false);
				});
			}
		});
	}
}
