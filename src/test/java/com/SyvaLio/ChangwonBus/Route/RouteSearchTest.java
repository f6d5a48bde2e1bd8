/*
 * Checks the route tab's search list and the route data behind it. Typed text filters routes, each
 * shown with a coloured type badge; a tapped route opens StopActivity and is kept as a recent
 * search; an empty box lists those recents with delete buttons. DBManager.getRouteList orders
 * results by route number, and Route.getRouteColor maps route_type to a badge colour.
 */
package com.SyvaLio.ChangwonBus.Route;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.SyvaLio.ChangwonBus.AppTestCase;
import com.SyvaLio.ChangwonBus.Common.DBManager;
import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.MainActivity;
import com.SyvaLio.ChangwonBus.R;
import com.SyvaLio.ChangwonBus.Stop.StopActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class RouteSearchTest extends AppTestCase {

    @Test
    public void typingListsRoutesWithTheirTypeBadgeAndATapOpensTheirStops() {
        MainActivity activity = startApp();
        View tab = tab(activity, 2);
        EditText editText = tab.findViewById(R.id.editText);
        ListView listView = tab.findViewById(R.id.listView);

        editText.setText("1");
        // Four routes match "1"; row 0 is 101 with the 간선 badge, and row 2 has the grey used for
        // other types.
        assertEquals(4, listView.getCount());
        View first = row(listView, 0);
        View third = row(listView, 2);
        assertEquals("101", text(first, R.id.titleTextView));
        assertEquals("간선", text(first, R.id.routeTypeTextView));
        assertEquals(Color.parseColor("#4272c6"), badgeColor(first));
        assertEquals(Color.parseColor("#555555"), badgeColor(third));
        // Search results hide the delete button; only the recent list shows it.
        assertEquals(View.GONE, first.findViewById(R.id.deleteButton).getVisibility());

        editText.setText("155");
        // "155" matches 155 and 155-1, and row 1 is 155-1.
        tapRow(listView, 1);
        Intent intent = nextStarted(activity);
        assertEquals(StopActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("155-1", ((Route) intent.getSerializableExtra("route")).getProperty("route_number"));

        editText.setText("710");
        tapRow(listView, 0);
        editText.setText("");
        // Cleared text lists the two tapped routes newest first, so 710 leads.
        assertEquals(2, listView.getCount());
        assertEquals("710", text(row(listView, 0), R.id.titleTextView));
        click(row(listView, 0).findViewById(R.id.deleteButton));
        ArrayList<Route> recents = UseLogManager.getRecentSearchedRouteList(RuntimeEnvironment.getApplication());
        assertEquals(1, recents.size());
        assertEquals("155-1", recents.get(0).getProperty("route_number"));
        // Deleting 710 removes it from the stored recents and from the list at once.
        assertEquals(1, listView.getCount());
    }

    @Test
    public void routesAreOrderedByNumberAndColouredByType() {
        startApp();
        ArrayList<Route> routes = DBManager.getRouteList("5");
        // 155 sorts before 155-1.
        assertEquals("155", routes.get(0).getProperty("route_number"));
        assertEquals("155-1", routes.get(1).getProperty("route_number"));
        assertEquals("좌석", DBManager.getRoute("379007100").getProperty("route_type"));

        Route route = new Route();
        // Any type other than the three named ones, the empty string included, gets #555555.
        String[][] colours = {{"간선", "#4272c6"}, {"지선", "#6ba839"}, {"좌석", "#ff9957"}, {"김해", "#555555"}, {"", "#555555"}};
        for (String[] c : colours) {
            route.setProperty("route_type", c[0]);
            assertEquals(Color.parseColor(c[1]), route.getRouteColor());
        }
    }
}
