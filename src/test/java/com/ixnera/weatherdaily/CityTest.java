/*
 * Drives the city manager and add-city screens in Robolectric against the local HTTP server held
 * by AppTestBase, then checks the saved MyCity rows through LitePal and the pagers of the main
 * screen. Each test saves cities with addCity and starts MainActivity with startMain. It then
 * reaches the manager through openManager, which clicks the realtime page's menu button and builds
 * the recorded intent into a live activity. The manager's list is read as a header at position 0,
 * then one row per saved city, then a footer. With n cities the count is n + 2 and the footer sits
 * at n + 1.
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
import android.widget.ListView;

import com.ixnera.weatherdaily.db.MyCity;
import com.ixnera.weatherdaily.gson.Gdaily;
import com.ixnera.weatherdaily.gson.Gnow;
import com.ixnera.weatherdaily.gson.Gstations;
import com.ixnera.weatherdaily.gson.Gsuggestion;
import com.ixnera.weatherdaily.util.Utility;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CityTest extends AppTestBase {

    /** Opens the city manager as the menu button does. */
    private static CityManagerActivity openManager(MainActivity activity) {
        // A click only records the next intent on the shadow activity, because Robolectric
        // launches nothing by itself.
        page(activity, "realtime").getView().findViewById(R.id.button_menu).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CityManagerActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is built with setup(), which runs create, start and resume, so the
        // manager's list is laid out before it is read.
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class, intent).setup().get();
        waitFor(() -> true);
        return manager;
    }

    private static RecyclerView managerList(CityManagerActivity manager) {
        return manager.findViewById(R.id.citymanager_recyclerview);
    }

    @Test
    public void addingACitySavesItsRowAndGivesItAPageOnce() {
        addCity("北京");
        MainActivity activity = startMain();
        CityManagerActivity manager = openManager(activity);
        // header, one city, footer
        assertEquals(3, managerList(manager).getAdapter().getItemCount());
        // Position 2 is the footer only because exactly one city is saved, and clicking the footer
        // must start AddCityActivity.
        View footer = managerList(manager).findViewHolderForAdapterPosition(2).itemView;
        footer.performClick();
        assertEquals(AddCityActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());

        // Searching "guang" must list Guangzhou with its province first, and the two rows found
        // below show it was chosen. The screen then restarts MainActivity with CLEAR_TOP set,
        // which the bit mask checks.
        AddCityActivity addCity = addCity("guang");
        assertEquals("广州 - 广东", ((ListView) addCity.findViewById(R.id.city_listview)).getAdapter().getItem(0));
        Intent main = shadowOf(addCity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Index 1 is taken as the city added second, and its cid must be the one the server gives
        // Guangzhou.
        List<MyCity> rows = DataSupport.findAll(MyCity.class);
        assertEquals(2, rows.size());
        assertEquals("CN101280101", rows.get(1).getCid());
        // The temperature column must equal the value parsed from the saved now JSON, so both come
        // from the same response.
        assertEquals(Utility.handleGnowResponse(rows.get(1).getNowcontet()).now.temperature, rows.get(1).getTemperature());
        MainActivity restarted = startMain();
        // A new MainActivity builds one realtime page per saved row, so two rows give two pager
        // items.
        assertEquals(2, pager(restarted, "realtime", R.id.realtimeitem_recyclerview).getAdapter().getItemCount());

        // Adding Guangzhou again under its Chinese name must toast and leave two rows, so a second
        // add of a saved city is caught whatever the search text was.
        addCity("广州");
        assertEquals("广州已添加", ShadowToast.getTextOfLatestToast());
        assertEquals(2, DataSupport.findAll(MyCity.class).size());
    }

    @Test
    public void aFailedRequestSavesNothingAndSaysSo() {
        // Stopping the server at once makes every weather request fail, so the add flow must toast
        // and store no row at all.
        server.stop(0);
        addCity("北京");
        assertEquals("获取城市天气失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataSupport.findAll(MyCity.class).size());
    }

    @Test
    public void editShowsAndHidesTheDeleteButtons() {
        addCity("北京");
        CityManagerActivity manager = openManager(startMain());
        RecyclerView list = managerList(manager);
        // Position 0 is the header, which holds the edit toggle and an image.
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, header.findViewById(R.id.edit_button).getVisibility());
        assertNotNull(((ImageView) header.findViewById(R.id.imageView)).getDrawable());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        MyCity city = DataSupport.findFirst(MyCity.class);
        // The row's text comes from the saved MyCity, with ℃ appended to the stored temperature.
        assertEquals(city.getCity(), text(row, R.id.city_textview));
        assertEquals(city.getTemperature() + "℃", text(row, R.id.temp_textview));
        assertNotNull(((ImageView) row.findViewById(R.id.code_imageivew)).getDrawable());
        // Each click on edit flips the delete buttons: the first click makes them VISIBLE, and the
        // second makes them INVISIBLE rather than GONE.
        for (int visibility : new int[]{View.VISIBLE, View.INVISIBLE}) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_button).performClick();
            // The row holder is looked up again on each pass, because a rebind after the click can
            // replace the view an older holder pointed to.
            waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
            assertEquals(visibility, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete_button).getVisibility());
        }
    }

    @Test
    public void deletingTheMiddleCityLeavesEachPageItsOwnCity() {
        addCity("北京");
        addCity("上海");
        addCity("广州");
        MainActivity activity = startMain();
        CityManagerActivity manager = openManager(activity);
        RecyclerView list = managerList(manager);
        // Edit mode comes first so the delete buttons show. Position 2 is the second city,
        // Shanghai, between the header at 0 and Beijing at 1.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_button).performClick();
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.delete_button).performClick();
        // Three cities plus the header and footer make 5 items, so a count of 4 shows that one row
        // left the adapter.
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // Guangzhou moves to index 1. Every page's pager must also drop to 2 items, not just the
        // manager's list.
        List<MyCity> rows = DataSupport.findAll(MyCity.class);
        assertEquals(2, rows.size());
        assertEquals("广州", rows.get(1).getCity());
        for (int page = 0; page < 3; page++) {
            assertEquals(2, pager(activity, TAGS[page], PAGERS[page]).getAdapter().getItemCount());
        }
        MyCity guangzhou = rows.get(1);
        Gnow gnow = Utility.handleGnowResponse(guangzhou.getNowcontet());
        Gsuggestion suggestion = Utility.handleGsuggestionResponse(guangzhou.getSuggestioncontent());
        // Page item 1 must now show Guangzhou's data. If a pager had only dropped its last item,
        // item 1 would still show the deleted Shanghai.
        View realtime = showCard(activity, 0, 1);
        assertEquals(gnow.now.temperature + "℃", text(realtime, R.id.temperature_textview));
        ViewGroup cells = realtime.findViewById(R.id.container_layout);
        // Nine suggestion cells, with the dressing advice first.
        assertEquals(9, cells.getChildCount());
        assertEquals(suggestion.suggestion.dressing.brief, text(cells.getChildAt(0), R.id.brief_textview));

        Gdaily daily = Utility.handleGdailyResponse(guangzhou.getDailycontent());
        View forecast = showCard(activity, 1, 1);
        assertEquals(daily.daily.get(0).low + "/" + daily.daily.get(0).high + "°C", text(forecast, R.id.today_lowhight_text));
        assertEquals(15, ((ViewGroup) forecast.findViewById(R.id.dailycontainer_layout)).getChildCount());

        Gstations stations = Utility.handleGstationsResponse(guangzhou.getStationscontent());
        View air = showCard(activity, 2, 1);
        assertEquals(stations.air.city.aqi, text(air, R.id.aqi_textview));
        ViewGroup stationRows = air.findViewById(R.id.stationcontainer_layout);
        // The air card's station rows follow this city's station JSON, which holds three stations
        // here.
        assertEquals(3, stationRows.getChildCount());
        assertEquals(stations.air.stations.get(0).station, text(stationRows.getChildAt(0), R.id.station_textview));
        // The air card reuses the container_layout id for its suggestions, so its first cell also
        // shows the dressing brief.
        assertEquals(suggestion.suggestion.dressing.brief,
                text(((ViewGroup) air.findViewById(R.id.container_layout)).getChildAt(0), R.id.brief_textview));
    }

    @Test
    public void selectingAnAddedCityMovesThePagersToIt() {
        addCity("北京");
        startMain();
        // the add-city screen starts the main screen again, in place of the old one
        addCity("上海");
        // closeMains leaves one new main screen, and its pagers are the ones checked below.
        closeMains();
        MainActivity activity = startMain();
        CityManagerActivity manager = openManager(activity);
        // Position 2 is the second city, Shanghai. Clicking a row must finish the manager.
        managerList(manager).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(manager.isFinishing());
        waitFor(() -> true);
        // Only the realtime and forecast pages are checked: both must scroll to index 1 and show
        // Shanghai in their title.
        for (int page = 0; page < 2; page++) {
            RecyclerView pager = showPage(activity, page);
            assertEquals(1, ((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());
            assertEquals("上海", text(page(activity, TAGS[page]).getView(), R.id.city_textview));
        }
    }
}
