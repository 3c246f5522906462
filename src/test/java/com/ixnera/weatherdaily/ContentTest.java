/*
 * Checks the advertising parts of the main screen, and the screen that shows a linked page,
 * against the local HTTP server from AppTestBase. Banner and column JSON are read back from the
 * saved MyCity row and parsed with Utility, so the expectations follow whatever the server sent.
 * assertOpens clicks a view and requires an intent for ADContentActivity that carries the link
 * under the "contenturl" extra. The last test builds ADContentActivity directly with that same
 * extra.
 */
package com.ixnera.weatherdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixnera.weatherdaily.db.MyCity;
import com.ixnera.weatherdaily.gson.ADBanner;
import com.ixnera.weatherdaily.gson.ColumnData;
import com.ixnera.weatherdaily.util.Utility;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentTest extends AppTestBase {

    private static void assertOpens(MainActivity activity, View view, String url) {
        view.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ADContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("contenturl"));
    }

    @Test
    public void bannerIsStoredShownOpensItsLinkAndCloses() {
        addCity("北京");
        startMain();
        // The banner column fills only after the first main screen fetches it, so the test waits
        // for it before parsing.
        waitFor(() -> DataSupport.findFirst(MyCity.class).getBannercontent() != null);
        ADBanner banner = Utility.handleBannerResponse(DataSupport.findFirst(MyCity.class).getBannercontent());

        // A second MainActivity starts once the banner is saved, and its first realtime card is
        // the one checked.
        MainActivity activity = startMain();
        View card = card(pager(activity, "realtime", R.id.realtimeitem_recyclerview), 0);
        ImageView image = card.findViewById(R.id.banner_imageview);
        // The banner image loads in the background, so the click waits until a drawable is set.
        waitFor(() -> image.getDrawable() != null);
        assertOpens(activity, image, banner.data.get(0).linkurl);
        card.findViewById(R.id.banner_close_imagebutton).performClick();
        // Closing the banner hides its whole frame with GONE, not just the image.
        assertEquals(View.GONE, card.findViewById(R.id.banner_framelayout).getVisibility());
    }

    @Test
    public void columnCardsShowTheirItemsAndOpenTheirLinks() {
        addCity("北京");
        // Unlike the banner, column data is already saved once addCity returns, so it is read
        // before any main screen starts.
        List<ColumnData> columns = Utility.handleADColumnResponse(DataSupport.findFirst(MyCity.class).getAdcolunmcontent()).data;
        MainActivity activity = startMain();
        // Column items sit on the forecast page's first card, one child per column entry, in the
        // same order.
        ViewGroup cards = showCard(activity, 1, 0).findViewById(R.id.colunmcontainer_layout);
        assertEquals(columns.size(), cards.getChildCount());
        for (int i = 0; i < columns.size(); i++) {
            View item = cards.getChildAt(i);
            assertEquals(columns.get(i).title, text(item, R.id.title_textview));
            assertEquals(columns.get(i).typename, text(item, R.id.typename_textview));
            waitFor(() -> ((ImageView) item.findViewById(R.id.imgurl_image)).getDrawable() != null);
            assertOpens(activity, item, columns.get(i).linkurl);
        }
    }

    @Test
    public void backgroundIsRequestedForTheShownCitysCode() {
        addCity("北京");
        // The handler runs on the server's thread while the test reads from its own thread, so a
        // copy-on-write list holds the queries.
        final List<String> queries = new CopyOnWriteArrayList<>();
        final String image = "http://localhost:" + server.getAddress().getPort() + "/img/bg.png";
        // This context is registered after addCity, so only requests made from here on reach it.
        // Every request gets a success JSON whose bgimg points back at this server.
        server.createContext("/ad/codebg", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = ("{\"success\":true,\"data\":{\"bgimg\":\"" + image + "\"}}").getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body, not the string length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        MainActivity activity = startMain();
        ImageView background = page(activity, "realtime").getView().findViewById(R.id.realtime_bgview);
        waitFor(() -> background.getDrawable() != null);
        // The first query must be exactly "code=" followed by the saved city's code, with no other
        // parameters.
        assertEquals("code=" + DataSupport.findFirst(MyCity.class).getCode(), queries.get(0));
    }

    @Test
    public void adContentShowsItsPageAndBackCloses() {
        String url = "http://localhost:" + server.getAddress().getPort() + "/page/banner1.html";
        ADContentActivity activity = Robolectric.buildActivity(ADContentActivity.class,
                new Intent().putExtra("contenturl", url)).setup().get();
        // The shadow WebView records the last URL passed to it, so the page must load the given
        // address unchanged.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.adcontent_webview)).getLastLoadedUrl());
        activity.findViewById(R.id.button_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
