/*
 * Drives the fifth tab of the main screen: the BIS row must start WebViewActivity with a fixed
 * title and URL, and the DB row shows the stored version, asks before downloading, then applies or
 * rejects the download. Each test switches a host down, or cuts a download, through StubServers
 * before the action that reaches it. The DBVersion value in the preferences file is what each DB
 * test checks at the end.
 */
package com.SyvaLio.ChangwonBus.Etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.SyvaLio.ChangwonBus.AppTestCase;
import com.SyvaLio.ChangwonBus.Common.DBManager;
import com.SyvaLio.ChangwonBus.Common.WebViewActivity;
import com.SyvaLio.ChangwonBus.MainActivity;
import com.SyvaLio.ChangwonBus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServers;

public class EtcTest extends AppTestCase {
    /**
     * The same preferences file the app stores DBVersion in, read after each download to see which
     * version was applied.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("preferences", Context.MODE_PRIVATE);

    @Test
    public void theBisRowOpensItsWebPage() {
        MainActivity activity = startApp();
        click(tab(activity, 4).findViewById(R.id.refLayout));
        Intent intent = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("창원버스정보시스템", intent.getStringExtra("title"));
        assertEquals("http://bus.changwon.go.kr", intent.getStringExtra("url"));
    }

    @Test
    public void theDbRowShowsTheStoredVersionAndDownloadsAgainAfterItsConfirm() {
        View tab = tab(startApp(), 4);
        // The row shows "Ver. " followed by the stored version number, here the one startup
        // downloaded.
        assertEquals("Ver. 20261201", ((TextView) tab.findViewById(R.id.dbVersionTextView)).getText().toString());

        ShadowToast.reset();
        click(tab.findViewById(R.id.dbLayout));
        assertEquals("DB를 다시 다운로드하시겠습니까?", messageOf(latestDialog()));
        click(latestDialog().findViewById(R.id.cancelButton));
        assertFalse(latestDialog().isShowing());
        // Half a second with no toast shows that cancelling starts no download at all.
        pass(500);
        assertNull(ShadowToast.getTextOfLatestToast());

        // a download broken off halfway keeps the DB that was there
        StubServers.setCut("app-server.example/ChangwonBus/ChangwonBus.sqlite", true);
        click(tab.findViewById(R.id.dbLayout));
        click(latestDialog().findViewById(R.id.okButton));
        waitForToast("DB 다운로드 실패");
        // Two stations named 창원역 are still found, so the failed download left the earlier database
        // file in use.
        assertEquals(2, DBManager.getStationList("창원역").size());

        StubServers.setCut("app-server.example/ChangwonBus/ChangwonBus.sqlite", false);
        click(tab.findViewById(R.id.dbLayout));
        click(latestDialog().findViewById(R.id.okButton));
        waitForToast("DB가 적용되었습니다.");
        // With the cut lifted, the same confirm path completes and the preference holds the
        // server's version number again.
        assertEquals(20261201, prefs.getInt("DBVersion", 0));
    }

    @Test
    public void withoutADbTheRowShowsTheErrorAndDownloadsUnderTodaysDate() {
        StubServers.setDown("app-server.example", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("DB 다운로드 실패");
        View tab = tab(activity, 4);
        // When startup could not fetch any DB, the row shows this error text in place of a
        // version.
        assertEquals("DB Download Error..", ((TextView) tab.findViewById(R.id.dbVersionTextView)).getText().toString());

        StubServers.setDown("app-server.example", false);
        click(tab.findViewById(R.id.dbLayout));
        click(latestDialog().findViewById(R.id.okButton));
        waitForToast("DB가 적용되었습니다.");
        // With the host up again, a download started from this row is stored under the current
        // date, formatted as yyyyMMdd and parsed as an int.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertEquals(today, prefs.getInt("DBVersion", 0));
    }
}
