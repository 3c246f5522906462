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

import java.lang.reflect.Field;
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
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static void assertRowsOnce(View card, int page) {
        for (int i = 0; i < ROWS[page].length; i += 2) {
            assertEquals(ROWS[page][i + 1], ((ViewGroup) card.findViewById(ROWS[page][i])).getChildCount());
        }
    }

    private static MainActivity startWithStaleCities() {
        addCity("北京");
        addCity("上海");
        for (MyCity city : DataSupport.findAll(MyCity.class)) {
            MyCity stale = new MyCity();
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
            waitFor(() -> !text(showCard(activity, shown, 0), VALUES[shown]).contains("99"));
            // a second pull binds a card again that was bound before
            pull(showCard(activity, page, 0));
            waitFor(() -> !((SwipeRefreshLayout) showCard(activity, shown, 0)).isRefreshing());
            assertRowsOnce(showCard(activity, page, 0), page);
            assertRowsOnce(showCard(activity, page, 1), page);
        }
        List<MyCity> rows = DataSupport.findAll(MyCity.class);
        assertFalse(rows.get(0).getNowcontet().contains("-99"));
        assertFalse(rows.get(0).getDailycontent().contains("\"99\""));
        assertTrue(rows.get(1).getNowcontet().contains("-99"));
    }

    @Test
    public void offlineRefreshToastsAndStopsTheSpinner() throws Exception {
        MainActivity activity = startWithStaleCities();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        for (int page = 0; page < TAGS.length; page++) {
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
}
