/*
 * Exercises the station tab. Typing filters DB stations by name or number and rows mark bookmarked
 * stations; a tapped station opens ArrivalActivity and becomes a recent search; the nearby button
 * goes through the location permission dialogs before opening ArroundMapActivity. The last test
 * checks DBManager.getStationList and how Station.getStationName adds the number. Bookmarks and
 * recents are stored through UseLogManager for the test Application, so each test checks the rows
 * and the stored lists side by side.
 */
package com.SyvaLio.ChangwonBus.Station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.SyvaLio.ChangwonBus.AppTestCase;
import com.SyvaLio.ChangwonBus.Arrival.ArrivalActivity;
import com.SyvaLio.ChangwonBus.Common.DBManager;
import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.MainActivity;
import com.SyvaLio.ChangwonBus.Map.ArroundMapActivity;
import com.SyvaLio.ChangwonBus.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class StationSearchTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void typingListsTheDbStationsByNameOrNumber() {
        View tab = tab(startApp(), 1);
        EditText editText = tab.findViewById(R.id.editText);
        ListView listView = tab.findViewById(R.id.listView);
        // Bookmarking station 10105 before typing lets its row show the bookmark image.
        UseLogManager.addBookmarkStation(app, DBManager.getStationList("10105").get(0));

        editText.setText("창원역");
        assertEquals(2, listView.getCount());
        View row = row(listView, 0);
        assertEquals("창원역 (10105)", text(row, R.id.titleTextView));
        assertEquals("창원종합버스터미널", text(row, R.id.subTitleTextView));
        // Only the bookmarked station shows the bookmark image, and search rows never show the
        // delete button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.bookmarkImageView).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.deleteButton).getVisibility());
        assertEquals(View.GONE, row(listView, 1).findViewById(R.id.bookmarkImageView).getVisibility());

        editText.setText("1011");
        // Numbers match too: four stations match 1011, and a name with no match gives an empty
        // list.
        assertEquals(4, listView.getCount());
        editText.setText("서울");
        assertEquals(0, listView.getCount());
    }

    @Test
    public void aTappedStationBecomesARecentSearchAndOpensItsArrivals() {
        MainActivity activity = startApp();
        View tab = tab(activity, 1);
        EditText editText = tab.findViewById(R.id.editText);
        ListView listView = tab.findViewById(R.id.listView);

        editText.setText("경남도청");
        tapRow(listView, 0);
        Intent intent = nextStarted(activity);
        assertEquals(ArrivalActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("379000111", ((Station) intent.getSerializableExtra("station")).getProperty("station_id"));

        editText.setText("창원시청");
        // Row 1 for 창원시청 is 창원시청 건너편 (10109), which becomes the newest recent search.
        tapRow(listView, 1);
        editText.setText("");
        // Empty text lists the two recents newest first, each with its delete button shown.
        assertEquals(2, listView.getCount());
        assertEquals("창원시청 건너편 (10109)", text(row(listView, 0), R.id.titleTextView));
        assertEquals(View.VISIBLE, row(listView, 0).findViewById(R.id.deleteButton).getVisibility());

        click(row(listView, 0).findViewById(R.id.deleteButton));
        assertEquals(1, listView.getCount());
        ArrayList<Station> recents = UseLogManager.getRecentSearchedStationList(app);
        assertEquals(1, recents.size());
        // After the delete, only 경남도청 is left in the stored recents.
        assertEquals("379000111", recents.get(0).getProperty("station_id"));
    }

    @Test
    public void theNearbyButtonAsksForLocationFirstAndThenOpensTheMap() {
        MainActivity activity = startApp();
        View tab = tab(activity, 1);
        View arroundButton = tab.findViewById(R.id.arroundButton);

        click(arroundButton);
        // Without the permission, the button shows the explanation first, and cancelling it leads
        // straight to the settings guidance.
        assertTrue(messageOf(latestDialog()).startsWith("# 필수적 접근 권한 안내"));
        click(latestDialog().findViewById(R.id.cancelButton));
        assertTrue(messageOf(latestDialog()).startsWith("위치 권한은 [설정]"));

        click(arroundButton);
        click(latestDialog().findViewById(R.id.okButton));
        answerPermissionPrompt(activity, false);
        assertTrue(messageOf(latestDialog()).startsWith("위치 권한은 [설정]"));
        // After a denial, nothing is started.
        assertNull(nextStarted(activity));

        click(arroundButton);
        click(latestDialog().findViewById(R.id.okButton));
        answerPermissionPrompt(activity, true);
        assertEquals(ArroundMapActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        click(arroundButton);
        // Once the permission is granted, the button opens the map directly with no dialog.
        assertEquals(ArroundMapActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void stationsAreFoundByNameOrNumberAndNamedWithTheirNumber() {
        startApp();
        // Two stations carry the name 마산역, and a number query finds the station with that number.
        assertEquals(2, DBManager.getStationList("마산역").size());
        assertEquals("379000108", DBManager.getStationList("10108").get(0).getProperty("station_id"));
        assertTrue(DBManager.getStationList("없는정류소").isEmpty());

        Station station = new Station();
        station.setProperty("station_name", "창원역");
        assertEquals("창원역", station.getStationName());
        station.setProperty("station_number", "10105");
        // The number is added in parentheses only once station_number is set.
        assertEquals("창원역 (10105)", station.getStationName());
    }
}
