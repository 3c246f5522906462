package com.ixnera.weatherdaily;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnera.weatherdaily.util.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import server.WeatherServer;

/**
 * Runs the app against the server stand-in, started on a free port for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The three pages: fragment tags, their pagers and their tabs. */
    static final String[] TAGS = {"realtime", "forecast", "airqulity"};
    static final int[] PAGERS = {R.id.realtimeitem_recyclerview, R.id.forecastitem_recyclerview, R.id.airqualityitem_recyclerview};
    static final int[] TABS = {R.id.tab_realtime, R.id.tab_forecast, R.id.tab_airqulity};

    /** Main screens started by a test; they are closed after it, as the system closes them. */
    private static final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = WeatherServer.start(0, Paths.get("src/main/assets/citylist.json"));
        System.setProperty("weatherdaily.server", "http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        closeMains();
    }

    /** Closes the main screens once the requests they started have answered. */
    public static void closeMains() {
        waitFor(() -> runningCalls() == 0);
        leaveMains();
    }

    /** Closes the main screens at once, as the back button does. */
    static void leaveMains() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<MainActivity> main : mains) {
            main.pause().stop().destroy();
        }
        mains.clear();
    }

    static int runningCalls() {
        try {
            Field client = HttpUtil.class.getDeclaredField("client");
            client.setAccessible(true);
            return ((OkHttpClient) client.get(null)).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds, so OkHttp's callbacks can arrive. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Adds a city as a user does: search on the add-city screen and pick the first match; it is
     * done when the screen closes or toasts.
     */
    public static AddCityActivity addCity(String name) {
        AddCityActivity activity = Robolectric.setupActivity(AddCityActivity.class);
        ((EditText) activity.findViewById(R.id.search_edittext)).setText(name);
        ShadowToast.reset();
        ((ListView) activity.findViewById(R.id.city_listview)).performItemClick(null, 0, 0);
        waitFor(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    public static MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mains.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public static Fragment page(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static RecyclerView pager(MainActivity activity, String tag, int recyclerViewId) {
        return page(activity, tag).getView().findViewById(recyclerViewId);
    }

    /** The laid-out card at an adapter position. */
    public static View card(RecyclerView pager, int position) {
        return pager.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Shows a page on its tab and returns its pager. */
    static RecyclerView showPage(MainActivity activity, int page) {
        activity.findViewById(TABS[page]).performClick();
        waitFor(() -> true);
        return pager(activity, TAGS[page], PAGERS[page]);
    }

    /** Shows a page on its tab and returns its card at the position. */
    static View showCard(MainActivity activity, int page, int position) {
        RecyclerView pager = showPage(activity, page);
        pager.scrollToPosition(position);
        waitFor(() -> pager.findViewHolderForAdapterPosition(position) != null);
        return card(pager, position);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
