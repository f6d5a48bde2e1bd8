package com.SyvaLio.ChangwonBus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

/**
 * Runs the app against the stand-in servers (stubs/server) as its user does: starts MainActivity,
 * follows the screens it opens, and waits on its main loop while the network and timers go on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Before
    public void startServers() {
        StubServers.start();
    }

    @After
    public void bringServersUp() {
        StubServers.reset();
    }

    /** Runs the main loop until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main loop and the network run for a while. */
    public static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the app and waits until the bus DB from the server is applied. */
    public static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("DB가 적용되었습니다.");
        return activity;
    }

    /** Selects a tab of MainActivity and returns its fragment's view. */
    public static View tab(MainActivity activity, int position) {
        ViewPager2 viewPager = activity.findViewById(R.id.viewPager);
        viewPager.setCurrentItem(position, false);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("f" + position) != null
                && activity.getSupportFragmentManager().findFragmentByTag("f" + position).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the screen's list has loaded and its refresh spinner has stopped. */
    public static ListView loadedList(Activity activity) {
        ListView listView = activity.findViewById(R.id.listView);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        waitFor(() -> listView.getCount() > 0 && !swipe.isRefreshing());
        return listView;
    }

    /** Lays the list out so that its rows exist as children. */
    public static void layOut(ListView listView) {
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 2000);
    }

    /** Taps a list row. */
    public static void tapRow(ListView listView, int position) {
        layOut(listView);
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        listView.performItemClick(row, position, listView.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** The row view the list shows for a position. */
    public static View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    /** The app's latest dialog, leaving out the DB download's progress dialog. */
    public static Dialog latestDialog() {
        Dialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (!(dialog instanceof ProgressDialog)) latest = dialog;
        return latest;
    }

    /** The text of a view in a row or screen. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The colour of a route type badge in a row. */
    public static int badgeColor(View row) {
        return ((GradientDrawable) row.findViewById(R.id.routeTypeTextView).getBackground()).getColor().getDefaultColor();
    }

    public static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.messageTextView)).getText().toString();
    }

    /** Opens the screen that the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the system's prompt for the permissions the activity asked for last, as its user. */
    public static void answerPermissionPrompt(Activity activity, boolean grant) {
        Intent prompt;
        do {
            prompt = shadowOf(activity).getNextStartedActivity();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(prompt.getAction()));
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        ShadowLooper.idleMainLooper();
    }

    /** The next screen the activity started, passing over the system's permission prompts. */
    public static Intent nextStarted(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }
}
