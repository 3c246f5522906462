package com.ixnera.weatherdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridLayout;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void twoSavedCitiesGiveTwoPagesOnEachPager() {
        addCity("北京");
        addCity("上海");
        MainActivity activity = startMain();

        RecyclerView realtime = pager(activity, "realtime", R.id.realtimeitem_recyclerview);
        assertEquals(2, realtime.getAdapter().getItemCount());
        assertEquals(2, pager(activity, "forecast", R.id.forecastitem_recyclerview).getAdapter().getItemCount());
        assertEquals(2, pager(activity, "airqulity", R.id.airqualityitem_recyclerview).getAdapter().getItemCount());

        View card = card(realtime, 0);
        assertTrue(text(card, R.id.temperature_textview).endsWith("℃"));
        assertEquals(9, ((GridLayout) card.findViewById(R.id.container_layout)).getChildCount());
        assertEquals("北京", text(page(activity, "realtime").getView(), R.id.city_textview));
    }
}
