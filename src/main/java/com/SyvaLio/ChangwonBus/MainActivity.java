/*
 * Hosts the app's five tabbed screens in a swipeable pager. On creation it starts the background
 * work the app needs: loading ad settings, checking whether a newer bus database must be
 * downloaded, and asking once for location permission. Both network requests run asynchronously
 * through Retrofit and retry every two seconds on failure. Each callback checks isDestroyed first,
 * so nothing acts after onDestroy. Persistent state lives in the "preferences" SharedPreferences
 * file, where DBVersion holds the installed database version and isLocationPermissionDialog stops
 * the permission prompt from returning. Exiting with the back button takes two presses within
 * three seconds.
 */
package com.SyvaLio.ChangwonBus;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.SyvaLio.ChangwonBus.Bookmark.BookmarkFragment;
import com.SyvaLio.ChangwonBus.Common.AD;
import com.SyvaLio.ChangwonBus.Common.ApiService;
import com.SyvaLio.ChangwonBus.Common.DBManager;
import com.SyvaLio.ChangwonBus.Common.DBdownloader;
import com.SyvaLio.ChangwonBus.Common.InsetsUtil;
import com.SyvaLio.ChangwonBus.Etc.EtcFragment;
import com.SyvaLio.ChangwonBus.Route.RouteFragment;
import com.SyvaLio.ChangwonBus.Station.StationFragment;
import com.SyvaLio.ChangwonBus.Transfer.TransferFragment;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends AppCompatActivity {
    /**
     * Set by the first back press and cleared by a timer thread after three seconds or on resume;
     * volatile because that timer writes it from a background thread.
     */
    private volatile boolean appFinishFlag = false;
    private LinearLayout adLayout;

    /**
     * Most recently shown dialog; the OK and cancel listeners dismiss through this field, so it is
     * reassigned each time a dialog is shown.
     */
    private DialogInterface dialogInterface;

    /**
     * Set in onDestroy and checked at the start of every network callback, so late responses are
     * dropped and retry loops stop.
     */
    private boolean isDestroyed = false;
    private ViewPager2 viewPager;

    // 상단 탭
    private final Fragment[] fragments = {
            new BookmarkFragment(),
            new StationFragment(),
            new RouteFragment(),
            new TransferFragment(),
            new EtcFragment()
    };
    /**
     * Tab at position i shows tabTitles[i] over fragments[i], so both arrays must keep the same
     * length and order.
     */
    private final String[] tabTitles = {"관심", "정류소", "노선", "경로", "기타"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("창원버스");
        InsetsUtil.applySystemBarInsets(findViewById(R.id.rootLayout));
        viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // The adapter returns the pre-built instances from fragments instead of creating new ones,
        // so a page position is simply an array index.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return fragments.length;
            }

            @Override
            public Fragment createFragment(int position) {
                return fragments[position];
            }
        });
        // TabLayout + ViewPager2 연결
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            tab.setText(tabTitles[position]);
        }).attach();

        // 광고
        adLayout = findViewById(R.id.adLayout);
        // Leaves the child-directed and under-age-of-consent tags unspecified and applies this
        // globally before AD initializes the ads SDK.
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED)
                .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED)
                .build();
        MobileAds.setRequestConfiguration(configuration);
        AD.getInstance().initMobileAds(getApplicationContext());
        // Runs asynchronously; adLayout must already be assigned above because the response
        // callback passes it to showAD.
        requestADInfo();

        //디비 저장 위치
        DBManager.setDBPath(getApplicationContext());
        // 최초 1회 DB 버전 초기화
        SharedPreferences sp = getApplicationContext().getSharedPreferences("preferences", MODE_PRIVATE);
        // One-time reset: while sdk35_check is absent, DBVersion is forced to 0 and the flag is
        // set. Example: with stored 12 and server 12 no download would start, but after the reset
        // 12 > 0 triggers one.
        if(sp.getBoolean("sdk35_check", false) == false) {
            sp.edit().putBoolean("sdk35_check", true).putInt("DBVersion", 0).apply();
        }
        // 버스DB 받기
        requestDBVersionCheck();
        // 위치권한 요청
        checkLocationPermission();
    }

    // 앱 시작 시 필수적으로 해야하는 작업
    // 접근 권한 설정
    private void checkLocationPermission(){
        // 권한 있는 경우 패스
        if(checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            // Permission already granted, so no explanation is needed.
            return;
        }
        // 이전에 설정화면에서 취소한 경우 메시지를 한번만 출력해줌.
        SharedPreferences sp =  getSharedPreferences("preferences", MODE_PRIVATE);
        // permissionReSetDialog writes this flag, so after one refusal or cancel the explanation
        // never appears again on later launches.
        if(sp.getBoolean("isLocationPermissionDialog", false) == true){
            return;
        }
        // 최초 1회 위치권한 설정 요청
        showPermissionExplanationDialog();
    }
    /**
     * OK requests the permission; cancel, back or tapping outside all go to permissionReSetDialog,
     * which records the refusal.
     */
    private void showPermissionExplanationDialog(){
        LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.dialog_common, null);
        TextView t = layout.findViewById(R.id.messageTextView);
        String msg = "# 필수적 접근 권한 안내\n\n";
        msg += "# 위치권한 : 주변 정류소 검색을 위해 위치정보 권한이 필요합니다.\n\n";
        msg += "# 취소 : 주변 정류소 검색 기능을 사용할 수 없습니다.";
        t.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setOnCancelListener((dialog) -> {
            permissionReSetDialog();
        });
        //show dialog
        dialogInterface = builder.show();

        layout.findViewById(R.id.cancelButton).setOnClickListener((v) -> {
            dialogInterface.dismiss();
            permissionReSetDialog();
        });
        layout.findViewById(R.id.okButton).setOnClickListener((v) -> {
            dialogInterface.dismiss();
            final String[] locationPermissionList = {android.Manifest.permission.ACCESS_FINE_LOCATION};
            // Request code 99 ties this request to the matching branch in
            // onRequestPermissionsResult.
            requestPermissions(locationPermissionList, 99);
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 99) { // 위치
            // An empty grantResults, as happens when the request is interrupted, counts as a
            // refusal and shows the settings notice.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSimpleDialog("설정되었습니다.");
            }else{
                permissionReSetDialog();
            }
        }
    }
    // 정보 메시지 창
    private void showSimpleDialog(String msg){
        LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.dialog_common, null);
        TextView t = layout.findViewById(R.id.messageTextView);
        t.setText(msg);
        // Single-button variant: cancel is hidden, so only OK remains to dismiss the dialog.
        layout.findViewById(R.id.cancelButton).setVisibility(View.GONE);
        layout.findViewById(R.id.okButton).setOnClickListener((v) -> {
            dialogInterface.dismiss();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        // The OK listener reads dialogInterface at click time, so it dismisses this dialog.
        dialogInterface = builder.show();
    }
    // 시스템 설정에서 권한설정 안내
    private void permissionReSetDialog(){
        // Persisted before the notice is shown, so checkLocationPermission skips the explanation
        // on every later launch.
        getSharedPreferences("preferences", MODE_PRIVATE).edit().putBoolean("isLocationPermissionDialog", true).apply();
        String msg = "위치 권한은 [설정] > [애플리케이션] > [창원버스] > [권한] 에서 다시 설정할 수 있습니다.";
        showSimpleDialog(msg);
    }

    // 광고 불러오기
    private void requestADInfo() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://transit-api.example/app/").build();
        ApiService service = retrofit.create(ApiService.class);
        Call<ResponseBody> call = service.getAD();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Activity is gone, so neither parsing nor ad display should run.
                if(isDestroyed) return;
                // try-with-resources closes the body. Parse errors are swallowed, and showAD still
                // runs with whatever settings AD already holds.
                try (ResponseBody body = response.body()) {
                    if (body != null) {
                        JSONObject json = new JSONObject(body.string());
                        AD.getInstance().set(json);
                    }
                } catch (Exception e) {
                }
                AD.getInstance().showAD(MainActivity.this, adLayout);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(isDestroyed) return;
                //Retry
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        runOnUiThread(()->requestADInfo());
                    }
                }, 2000);
            }
        });
    }

    // DB버전 확인
    private void requestDBVersionCheck(){
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://transit-api.example/app/").build();
        ApiService service = retrofit.create(ApiService.class);
        Call<ResponseBody> call = service.getDBVersion();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(isDestroyed) return;
                //서버 DB 버전이 더 높을 때만 다운로드
                int localDBVersion = getSharedPreferences("preferences", MODE_PRIVATE).getInt("DBVersion", 0);
                // Stays 0 if the body is null, not JSON, lacks "version" or is not an integer. A
                // failed parse then cannot exceed a stored version of 0 or more, so no download
                // starts.
                int latestDBVersion = 0;
                try{
                    JSONObject json = new JSONObject(response.body().string());
                    String versionStr = json.getString("version");
                    latestDBVersion = Integer.parseInt(versionStr);
                }catch(Exception e){
                }
                // Example: local 3 and server "5" gives 5 > 3, so DBdownloader starts with 5;
                // server "3" starts nothing.
                if(latestDBVersion > localDBVersion) {
                    // DB다운로드
                    DBdownloader dl = new DBdownloader(MainActivity.this, latestDBVersion);
                    dl.start();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(isDestroyed) return;
                //Retry
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        runOnUiThread(()->requestDBVersionCheck());
                    }
                }, 2000);
            }
        });
    }

    // 뒤로가기(앱종료)
    @Override
    public void onResume() {
        super.onResume();
        // Clearing here keeps a half-finished double press from carrying over after the app was
        // left and resumed.
        appFinishFlag = false;
    }
    @Override
    public void onBackPressed() {
        // Second press within the window finishes the activity and then ends the whole process.
        if (appFinishFlag) {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // First press arms the flag, and a background timer disarms it after 3000 ms, so the
            // second press must come within that time.
            appFinishFlag = true;
            Timer backShutdownTimer = new Timer();
            backShutdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backShutdownTimer.cancel();
                    appFinishFlag = false;
                }
            }, 3000);
            Toast.makeText(this, "\'뒤로가기\' 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
        }
    }

    // 종료 후 네트워크 콜백 무시
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Network callbacks test this flag and ignore responses that arrive after destruction.
        isDestroyed = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
