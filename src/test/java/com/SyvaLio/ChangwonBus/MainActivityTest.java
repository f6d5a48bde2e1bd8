/*
 * Launches MainActivity under Robolectric and checks the whole screen at start. It covers the
 * toolbar title, the five tabs and their layouts, the first DB download and its stored version,
 * the ad banner and its fallback, the location permission dialogs, and the double back press that
 * exits. Each test builds fresh activities with Robolectric.buildActivity or startApp. The shared
 * "preferences" file carries DBVersion and isLocationPermissionDialog from one launch to the next,
 * so several tests launch twice and compare what the second launch does.
 */
package com.SyvaLio.ChangwonBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.SyvaLio.ChangwonBus.Common.DBManager;
import com.SyvaLio.ChangwonBus.Common.AD;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubserver.StubServers;

public class MainActivityTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);

    @Test
    public void startShowsTheToolbarTheFiveTabsAndEachTabsLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("창원버스", activity.getSupportActionBar().getTitle());
        // Starting the activity also sets sdk35_check in the preferences, so it reads true right
        // after setup.
        assertTrue(prefs.getBoolean("sdk35_check", false));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        String[] titles = {"관심", "정류소", "노선", "경로", "기타"};
        assertEquals(titles.length, tabs.getTabCount());
        // Tab order is fixed: tab i must carry titles[i], and there must be exactly five tabs.
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText());

        assertNotNull(tab(activity, 0).findViewById(R.id.listView1));
        assertNotNull(tab(activity, 1).findViewById(R.id.arroundButton));
        assertNotNull(tab(activity, 2).findViewById(R.id.listView));
        // The fourth tab has no layout of its own; its first child is a plain text view holding
        // the placeholder message.
        assertEquals("경로 검색은 준비 중입니다.", ((TextView) ((android.view.ViewGroup) tab(activity, 3)).getChildAt(0)).getText());
        assertNotNull(tab(activity, 4).findViewById(R.id.dbLayout));
    }

    @Test
    public void aNewerServerDbIsDownloadedOnceAndStoredWithItsVersion() {
        // Granting location before launch keeps the permission dialog away, so the dialog count
        // taken below changes only if the second launch shows a new dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startApp();
        assertEquals(20261201, prefs.getInt("DBVersion", 0));
        // The downloaded file in the app's database folder must be non-empty, and the station
        // query shows it can be read.
        assertTrue(app.getDatabasePath(DBManager.DB_NAME).length() > 0);
        assertFalse(DBManager.getStationList("창원역").isEmpty());

        ShadowToast.reset();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A second launch with the version already stored must download nothing: no toast within
        // 1.5 seconds and no new dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        pass(1500);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void anUnreachableDbServerFailsTheDownloadAndTheVersionRequestIsRetried() {
        StubServers.setDown("app-server.example", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForToast("DB 다운로드 실패");
        // A default of -1 tells a stored 0 apart from a missing key, so this shows the failed
        // download stored version 0.
        assertEquals(0, prefs.getInt("DBVersion", -1));

        ShadowToast.reset();
        StubServers.setDown("app-server.example", false);
        StubServers.setDown("transit-api.example", true);
        // The DB host is back, but the transit host is down for the first second of this launch;
        // the applied toast after it returns shows the failed request was made again.
        Robolectric.buildActivity(MainActivity.class).setup();
        pass(1000);
        StubServers.setDown("transit-api.example", false);
        waitForToast("DB가 적용되었습니다.");
    }

    @Test
    public void theAdServerNamesTheBannerThatIsShownAndAFailedBannerGivesWayToTheOther() {
        MainActivity activity = startApp();
        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        // The banner is added after a delay, so the test waits until the layout has its first
        // child before checking it.
        waitFor(() -> adLayout.getChildCount() == 1);
        assertTrue(adLayout.getChildAt(0) instanceof AdView);

        ((AdView) adLayout.getChildAt(0)).getAdListener().onAdFailedToLoad(new LoadAdError());
        waitFor(() -> adLayout.getChildAt(adLayout.getChildCount() - 1) instanceof BannerAdView);
        assertEquals(1, adLayout.getChildCount());

        // Setting ad1 to adfit through AD makes showAD place the BannerAdView first, with no
        // failure needed.
        AD.getInstance().set(new JSONObject(Collections.singletonMap("ad1", "adfit")));
        AD.getInstance().showAD(activity, adLayout);
        assertTrue(adLayout.getChildAt(0) instanceof BannerAdView);
    }

    @Test
    public void firstStartExplainsTheLocationPermissionAndAGrantIsConfirmed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = latestDialog();
        // A first start with no permission and empty preferences opens the explanation dialog
        // straight away.
        assertTrue(messageOf(dialog).startsWith("# 필수적 접근 권한 안내"));

        click(dialog.findViewById(R.id.okButton));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissionPrompt(activity, true);
        assertEquals("설정되었습니다.", messageOf(latestDialog()));
        // After a grant the isLocationPermissionDialog flag is not set.
        assertFalse(prefs.getBoolean("isLocationPermissionDialog", false));
    }

    @Test
    public void aDenialOrCancelShowsTheSettingsGuidanceOnceAndAGrantShowsNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(latestDialog().findViewById(R.id.okButton));
        answerPermissionPrompt(activity, false);
        assertTrue(messageOf(latestDialog()).startsWith("위치 권한은 [설정]"));
        // A denial stores isLocationPermissionDialog as true, and the next launch then shows no
        // dialog.
        assertTrue(prefs.getBoolean("isLocationPermissionDialog", false));

        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the flag stored, this launch shows no dialog even though the permission is still
        // missing.
        assertNull(latestDialog());

        prefs.edit().clear().commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        latestDialog().cancel();
        // The guidance after a cancel can only be read once the main looper has been idled.
        ShadowLooper.idleMainLooper();
        assertTrue(messageOf(latestDialog()).startsWith("위치 권한은 [설정]"));

        ShadowDialog.reset();
        prefs.edit().clear().commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the permission granted and the preferences cleared, start shows no dialog at all.
        assertNull(latestDialog());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesTheAppAndOnceOnlyWarns() {
        MainActivity activity = startApp();
        activity.onBackPressed();
        assertEquals("'뒤로가기' 버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 3.2 seconds is past the three-second window, so the next press counts as a first press
        // again and only warns.
        pass(3200);
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("'뒤로가기' 버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // A press within three seconds of the previous one finishes the activity and kills the
        // process.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
