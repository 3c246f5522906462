/*
 * Checks what the main screen's three pages show for cities saved through addCity: the realtime,
 * forecast and air-quality pages. Each page is a pager with one card per saved city. Expected
 * values are parsed with Utility from the JSON stored in the MyCity row, so the tests follow the
 * server's data instead of fixed weather. Pages are picked by index 0 to 2 through TAGS and PAGERS
 * from AppTestBase. assertSuggestionCells checks the nine suggestion cells shared by the realtime
 * and air cards.
 */
package com.ixnera.weatherdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnera.weatherdaily.db.CurrentCity;
import com.ixnera.weatherdaily.db.MyCity;
import com.ixnera.weatherdaily.gson.Daily;
import com.ixnera.weatherdaily.gson.Gdaily;
import com.ixnera.weatherdaily.gson.Gnow;
import com.ixnera.weatherdaily.gson.Gstations;
import com.ixnera.weatherdaily.gson.Now;
import com.ixnera.weatherdaily.util.ConvertUtil;
import com.ixnera.weatherdaily.util.DateUtil;
import com.ixnera.weatherdaily.util.Utility;

import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.util.Arrays;

public class MainActivityTest extends AppTestBase {

    /**
     * These titles give the order in which each card must lay out its nine suggestion cells.
     */
    private static final String[] SUGGESTION_TITLES = {"穿衣", "运动", "洗车", "感冒", "紫外线", "化妆", "防晒", "旅行", "雨伞"};

    private static void assertIcon(View root, int id) {
        assertNotNull(((ImageView) root.findViewById(id)).getDrawable());
    }

    private static void assertSuggestionCells(View card) {
        ViewGroup cells = card.findViewById(R.id.container_layout);
        assertEquals(9, cells.getChildCount());
        for (int i = 0; i < 9; i++) {
            assertEquals(SUGGESTION_TITLES[i], text(cells.getChildAt(i), R.id.title_textview));
            // Every cell's brief must end with the character 宜.
            assertTrue(text(cells.getChildAt(i), R.id.brief_textview).endsWith("宜"));
            assertIcon(cells.getChildAt(i), R.id.icon_imageview);
        }
    }

    @Test
    public void pagesPerSavedCityTabsSwitchAndTheTitleFollowsTheSettledPage() {
        addCity("北京");
        addCity("上海");
        MainActivity activity = startMain();
        // Each pager holds one item per saved city, and showing a page must leave only that page's
        // fragment visible.
        for (int page = 0; page < 3; page++) {
            assertEquals(2, pager(activity, TAGS[page], PAGERS[page]).getAdapter().getItemCount());
            showPage(activity, page);
            for (int other = 0; other < 3; other++) {
                assertEquals(other == page, page(activity, TAGS[other]).isVisible());
            }
        }
        RecyclerView realtime = showPage(activity, 0);
        assertEquals("北京", text(page(activity, "realtime").getView(), R.id.city_textview));
        // Once the scroll to the second card settles, the page title must change to Shanghai and
        // CurrentCity must name it.
        realtime.smoothScrollToPosition(1);
        waitFor(() -> "上海".equals(text(page(activity, "realtime").getView(), R.id.city_textview)));
        assertEquals("上海", DataSupport.findFirst(CurrentCity.class).getName());

        // a relaunch opens realtime and forecast on the kept city
        closeMains();
        MainActivity relaunched = startMain();
        for (int page = 0; page < 2; page++) {
            RecyclerView pager = showPage(relaunched, page);
            assertEquals("上海", text(page(relaunched, TAGS[page]).getView(), R.id.city_textview));
            // A first visible position of 1 means each pager opened on the kept city's card.
            assertEquals(1, ((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());
        }
        // and on the first city once the kept one is no longer saved
        DataSupport.deleteAll(MyCity.class, "city = ?", "上海");
        closeMains();
        assertEquals("北京", text(page(startMain(), "realtime").getView(), R.id.city_textview));
    }

    @Test
    public void realtimeCardShowsTheStoredCity() {
        addCity("北京");
        Now now = Utility.handleGnowResponse(DataSupport.findFirst(MyCity.class).getNowcontet()).now;
        View card = card(pager(startMain(), "realtime", R.id.realtimeitem_recyclerview), 0);
        String date = text(card, R.id.date_textview);
        // The date line must be today's date, the weekday, then 农历 and a lunar date of the form
        // …月…, where the \S+ parts accept any month and day.
        assertTrue(date, date.matches(DateUtil.getDate() + " " + DateUtil.getWeek() + " 农历\\S+月\\S+"));
        assertEquals(now.text, text(card, R.id.text_textview));
        // Each reading carries its own unit: ℃, %, hpa or km.
        assertEquals(now.temperature + "℃", text(card, R.id.temperature_textview));
        assertEquals(now.feels_like + "℃", text(card, R.id.feelslike_textview));
        assertEquals(now.humidity + "%", text(card, R.id.humidity_textview));
        assertEquals(now.pressure + "hpa", text(card, R.id.pressure_textview));
        assertEquals(now.wind_direction, text(card, R.id.winddirection_textview));
        assertEquals(now.visibility + "km", text(card, R.id.visibility_textview));
        assertIcon(card, R.id.code_imageivew);
        assertSuggestionCells(card);
        // 24 points, 64dp each
        assertEquals(24 * 64, card.findViewById(R.id.hourly_hourlylayout).getWidth());
    }

    @Test
    public void forecastCardShowsTheStoredCity() throws Exception {
        addCity("北京");
        Gdaily gdaily = Utility.handleGdailyResponse(DataSupport.findFirst(MyCity.class).getDailycontent());
        Gnow gnow = Utility.handleGnowResponse(DataSupport.findFirst(MyCity.class).getNowcontet());
        View card = showCard(startMain(), 1, 0);
        assertEquals(gnow.now.text, text(card, R.id.text_textview));
        assertEquals(gnow.now.temperature + "℃", text(card, R.id.temperature_textview));
        assertIcon(card, R.id.code_imageivew);
        Daily today = gdaily.daily.get(0);
        Daily tomorrow = gdaily.daily.get(1);
        // Daily ranges are low/high with °C, unlike the ℃ used for temperatures.
        assertEquals(today.low + "/" + today.high + "°C", text(card, R.id.today_lowhight_text));
        assertEquals(today.text_day, text(card, R.id.todaytext_textview));
        assertEquals(tomorrow.low + "/" + tomorrow.high + "°C", text(card, R.id.tomorrow_lowhight_textview));
        assertEquals(tomorrow.text_day, text(card, R.id.tomorrowtext_textview));
        assertIcon(card, R.id.tomorrowcode_imageview);

        ViewGroup rows = card.findViewById(R.id.dailycontainer_layout);
        assertEquals(15, rows.getChildCount());
        for (int i = 0; i < 15; i++) {
            Daily daily = gdaily.daily.get(i);
            View row = rows.getChildAt(i);
            // Each row shows the date without its first five characters, and the weekday worked
            // out from the full date.
            assertEquals(daily.date.substring(5), text(row, R.id.date_textview));
            assertEquals(ConvertUtil.DateToWeek(ConvertUtil.ConverToDate(daily.date)), text(row, R.id.week_textview));
            assertEquals(Arrays.asList(daily.text_day, daily.text_night, daily.wind_direction), Arrays.asList(
                    text(row, R.id.day_textview), text(row, R.id.night_textView), text(row, R.id.wind_textview)));
            assertIcon(row, R.id.night_imageview);
        }
        // 14 points, 64dp each
        assertEquals(14 * 64, card.findViewById(R.id.daily_layout).getWidth());
    }

    @Test
    public void airqualityCardShowsTheStoredCity() {
        addCity("北京");
        Gstations gstations = Utility.handleGstationsResponse(DataSupport.findFirst(MyCity.class).getStationscontent());
        Now now = Utility.handleGnowResponse(DataSupport.findFirst(MyCity.class).getNowcontet()).now;
        View card = showCard(startMain(), 2, 0);
        assertEquals(now.text, text(card, R.id.text_textview));
        assertEquals(now.temperature + "℃", text(card, R.id.temperature_textview));
        assertIcon(card, R.id.code_imageivew);
        assertEquals(gstations.air.city.aqi, text(card, R.id.aqi_textview));
        ViewGroup stations = card.findViewById(R.id.stationcontainer_layout);
        assertEquals(gstations.air.stations.size(), stations.getChildCount());
        // The second station row is checked field by field against the second station in the JSON.
        View row = stations.getChildAt(1);
        assertEquals(Arrays.asList(gstations.air.stations.get(1).station, gstations.air.stations.get(1).aqi, gstations.air.stations.get(1).pm25),
                Arrays.asList(text(row, R.id.station_textview), text(row, R.id.aqi_textview), text(row, R.id.pm25_textview)));
        assertSuggestionCells(card);
    }

    @Test
    public void shareSendsTheShownCardsWeatherAndCancelHides() {
        addCity("北京");
        addCity("上海");
        // Index 1 is Shanghai, and each page's second card shows its weather.
        Now now = Utility.handleGnowResponse(DataSupport.findAll(MyCity.class).get(1).getNowcontet()).now;
        MainActivity activity = startMain();
        View panel = activity.findViewById(R.id.share_panel);
        assertEquals(View.GONE, panel.getVisibility());
        int[] buttons = {R.id.btn_wxchat, R.id.btn_wxtimeline, R.id.btn_weibo};
        for (int page = 0; page < 3; page++) {
            // the card is shown by a jump, which leaves the page's title as it was
            showCard(activity, page, 1);
            page(activity, TAGS[page]).getView().findViewById(R.id.button_share).performClick();
            assertEquals(View.VISIBLE, panel.getVisibility());
            // Each page uses a different share button, and each must start a chooser that wraps a
            // plain ACTION_SEND.
            panel.findViewById(buttons[page]).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The text names Shanghai even though the page title still shows the first city, so
            // sharing reads the shown card, not the title.
            assertEquals("上海 " + now.text + " " + now.temperature + "℃", send.getStringExtra(Intent.EXTRA_TEXT));
        }
        page(activity, "airqulity").getView().findViewById(R.id.button_share).performClick();
        // Cancel is checked after the panel is opened again from the air page.
        panel.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void menuOnEachPageOpensTheCityManager() {
        // No city is added here, so the menu button must work whatever the pagers hold.
        MainActivity activity = startMain();
        for (String tag : TAGS) {
            page(activity, tag).getView().findViewById(R.id.button_menu).performClick();
            assertEquals(CityManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
