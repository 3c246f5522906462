/*
 * Exercises pull-to-refresh on each page's cards: online, offline, with the server stopped, and
 * with a reply that arrives late. startWithStaleCities saves two cities and overwrites their
 * stored temperature and first daily high with -99 and 99, so a refreshed card shows when those
 * markers are gone. holdNextRequest and answer send one request to a raw socket so the test
 * decides when it completes. While the request is held, the test swipes or leaves the screen, then
 * replays the path against the usual server and writes that reply back.
 */
package com.ixnera.weatherdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.ixnera.weatherdaily.db.MyCity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RefreshTest extends AppTestBase {

    /** The view of each page that shows the value made stale below. */
    private static final int[] VALUES = {R.id.temperature_textview, R.id.today_lowhight_text, R.id.temperature_textview};
    /** Each page's rows that a card holds: container id, then how many. */
    private static final int[][] ROWS = {{R.id.container_layout, 9},
            {R.id.dailycontainer_layout, 15, R.id.colunmcontainer_layout, 3},
            {R.id.stationcontainer_layout, 3, R.id.container_layout, 9}};

    /** What the layout does when a pull ends: it spins and tells its listener. */
    static void pull(View card) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) card;
        // The layout's listener is read from its field by reflection and called directly, since no
        // swipe gesture is simulated.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, so the listener sees a refresh in progress, as after a
        // real swipe.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Points the app at a socket that takes the next request and holds it. */
    private static ServerSocket holdNextRequest() throws IOException {
        // Waits for earlier calls to end, so the only request that reaches the new socket is the
        // one the next pull makes.
        waitFor(() -> runningCalls() == 0);
        // Port 0 makes the system pick a free port.
        ServerSocket held = new ServerSocket(0);
        // accept gives up after ten seconds, so a pull that never sends a request fails the test
        // instead of hanging.
        held.setSoTimeout(10000);
        System.setProperty("weatherdaily.server", "http://localhost:" + held.getLocalPort());
        return held;
    }

    /** Answers a held request with the stand-in's answer to it, and points the app back at it. */
    private void answer(Socket request) throws IOException {
        // The address is restored before replying, so any follow-up request goes back to the
        // regular server.
        String address = "http://localhost:" + server.getAddress().getPort();
        System.setProperty("weatherdaily.server", address);
        // An HTTP request line reads "METHOD path version", so the second space-separated token is
        // the path with its query.
        String path = new BufferedReader(new InputStreamReader(request.getInputStream())).readLine().split(" ")[1];
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = new URL(address + path).openStream()) {
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
        }
        OutputStream out = request.getOutputStream();
        // Content-Length together with Connection: close lets the client read exactly the body and
        // stop using this socket.
        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.size() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.writeTo(out);
        request.close();
        waitFor(() -> runningCalls() == 0);
    }

    private static void assertRowsOnce(View card, int page) {
        // Each ROWS entry holds id and count pairs, so i steps by 2. For example, page 1 checks 15
        // daily rows, then 3 column items.
        for (int i = 0; i < ROWS[page].length; i += 2) {
            assertEquals(ROWS[page][i + 1], ((ViewGroup) card.findViewById(ROWS[page][i])).getChildCount());
        }
    }

    private static MainActivity startWithStaleCities() {
        addCity("北京");
        addCity("上海");
        for (MyCity city : DataSupport.findAll(MyCity.class)) {
            MyCity stale = new MyCity();
            // Only the first temperature and the first high in each JSON are replaced. updateAll
            // on a fresh MyCity writes only the fields set on it, matched by cid.
            stale.setNowcontet(city.getNowcontet().replaceFirst("\"temperature\":\"[-0-9]+\"", "\"temperature\":\"-99\""));
            stale.setDailycontent(city.getDailycontent().replaceFirst("\"high\":\"[-0-9]+\"", "\"high\":\"99\""));
            stale.updateAll("cid = ?", city.getCid());
        }
        return startMain();
    }

    @Test
    public void onlineRefreshUpdatesRowAndCardOfEachPage() throws Exception {
        MainActivity activity = startWithStaleCities();
        for (int page = 0; page < TAGS.length; page++) {
            View card = showCard(activity, page, 0);
            assertTrue(text(card, VALUES[page]).contains("99"));
            pull(card);
            final int shown = page;
            // The card is looked up again on each check, because binding new data can give the
            // pager a different view.
            waitFor(() -> !text(showCard(activity, shown, 0), VALUES[shown]).contains("99"));
            // a second pull binds a card again that was bound before
            pull(showCard(activity, page, 0));
            waitFor(() -> !((SwipeRefreshLayout) showCard(activity, shown, 0)).isRefreshing());
            // Counting rows after a rebind shows that each container's children are replaced, not
            // appended, on both cards.
            assertRowsOnce(showCard(activity, page, 0), page);
            assertRowsOnce(showCard(activity, page, 1), page);
        }
        List<MyCity> rows = DataSupport.findAll(MyCity.class);
        // Only the first city's cards were pulled, so the second row must keep its -99 marker. A
        // refresh writes only to the pulled city's row.
        assertFalse(rows.get(0).getNowcontet().contains("-99"));
        assertFalse(rows.get(0).getDailycontent().contains("\"99\""));
        assertTrue(rows.get(1).getNowcontet().contains("-99"));
    }

    @Test
    public void offlineRefreshToastsAndStopsTheSpinner() throws Exception {
        MainActivity activity = startWithStaleCities();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the pull must stop at once, so the spinner and toast are checked
        // right after, with no wait.
        shadowOf(manager).setActiveNetworkInfo(null);
        for (int page = 0; page < TAGS.length; page++) {
            // The toast is reset on each page, so the latest toast comes from this page's pull.
            ShadowToast.reset();
            View card = showCard(activity, page, 0);
            pull(card);
            assertFalse(((SwipeRefreshLayout) card).isRefreshing());
            assertEquals(activity.getString(R.string.net_disconnected), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void failedRefreshToastsAndStopsTheSpinnerOnEachPage() throws Exception {
        MainActivity activity = startWithStaleCities();
        server.stop(0);
        // The forecast page has its own failure message, while the other two pages share one.
        String[] toasts = {"获取天气信息失败", "获取15日天气信息失败", "获取天气信息失败"};
        for (int page = 0; page < TAGS.length; page++) {
            ShadowToast.reset();
            View card = showCard(activity, page, 1);
            pull(card);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(toasts[page], ShadowToast.getTextOfLatestToast());
            assertFalse(((SwipeRefreshLayout) card).isRefreshing());
        }
    }

    @Test
    public void refreshAnsweredAfterSwipingToAnotherCityUpdatesTheCityPulled() throws Exception {
        MainActivity activity = startWithStaleCities();
        for (int page = 0; page < TAGS.length; page++) {
            // try-with-resources closes the socket after each page, and by then answer has already
            // pointed the app back at the regular server.
            try (ServerSocket held = holdNextRequest()) {
                pull(showCard(activity, page, 0));
                Socket request = held.accept();
                // The pager swipes to the second card while the first card's request is held. The
                // late reply must still update the first city and stop its spinner.
                showCard(activity, page, 1);
                answer(request);
            }
            View card = showCard(activity, page, 0);
            assertFalse(text(card, VALUES[page]).contains("99"));
            assertFalse(((SwipeRefreshLayout) card).isRefreshing());
        }
    }

    @Test
    public void refreshAnsweredAfterTheUserLeavesDoesNotCrash() throws Exception {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from background threads are collected instead of reported, and the old
        // handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            addCity("北京");
            for (int page = 0; page < TAGS.length; page++) {
                View card = showCard(startMain(), page, 0);
                try (ServerSocket held = holdNextRequest()) {
                    pull(card);
                    Socket request = held.accept();
                    // The main screens are left before the reply, so the refresh callback arrives
                    // after they are gone.
                    leaveMains();
                    answer(request);
                }
                // an OkHttp thread reports its crash just after its call ends
                Thread.sleep(200);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing against an empty list makes a failure print every crash that was collected.
        assertEquals(Collections.emptyList(), crashes);
    }
}
