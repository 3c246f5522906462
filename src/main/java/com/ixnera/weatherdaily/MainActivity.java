/*
 * Creates the three page fragments on first launch, or finds them by tag after recreation, and
 * shows one at a time as the bottom tabs change. After start, onPostCreate broadcasts the index of
 * the kept current city so every page moves to it. The pages call actionButtonClick to open the
 * share panel or the city manager. The panel calls click, which reads the card position on the
 * shown page's pager and shares that city's current weather from the realtime page's list.
 */
package com.ixnera.weatherdaily;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.ixnera.weatherdaily.db.CurrentCity;
import com.ixnera.weatherdaily.db.MyCity;
import com.ixnera.weatherdaily.fragment.airqulityFragment;
import com.ixnera.weatherdaily.fragment.forecastFragment;
import com.ixnera.weatherdaily.fragment.realtimeFragment;
import com.ixnera.weatherdaily.gson.Gnow;
import com.ixnera.weatherdaily.view.TZSharePanel;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * Hosts the realtime, forecast and air-quality pages, switched by the bottom tabs. The three
 * fragments are created once and shown or hidden, so each keeps receiving the city broadcasts.
 */
public class MainActivity extends FragmentActivity implements realtimeFragment.ButtonClickIO,
        forecastFragment.ButtonClickIO, airqulityFragment.ButtonClickIO, TZSharePanel.TZSharePanelClickListener {

    /**
     * The three arrays run in parallel: index 0 is realtime, 1 forecast and 2 air quality, and the
     * index picks the tag, tab and pager view.
     */
    private static final String[] TAGS = {"realtime", "forecast", "airqulity"};
    private static final int[] TAB_IDS = {R.id.tab_realtime, R.id.tab_forecast, R.id.tab_airqulity};
    private static final int[] PAGER_IDS = {R.id.realtimeitem_recyclerview, R.id.forecastitem_recyclerview, R.id.airqualityitem_recyclerview};

    private Fragment[] fragments = new Fragment[TAGS.length];
    /**
     * Index of the visible page, written only by showPage; click uses it to pick the pager.
     */
    private int shownPage;
    private TZSharePanel sharePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharePanel = findViewById(R.id.share_panel);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragments itself, so they are looked
        // up by tag and not added a second time.
        if (savedInstanceState == null) {
            fragments = new Fragment[]{new realtimeFragment(), new forecastFragment(), new airqulityFragment()};
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                transaction.add(R.id.fragment_container, fragments[i], TAGS[i]);
            }
            transaction.commit();
        } else {
            for (int i = 0; i < TAGS.length; i++) {
                fragments[i] = fragmentManager.findFragmentByTag(TAGS[i]);
            }
        }
        // Starts on the realtime page.
        showPage(0);

        RadioGroup tabGroup = findViewById(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id not in TAB_IDS leaves the shown page unchanged.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showPage(i);
                    }
                }
            }
        });
    }

    /**
     * The pages exist and listen once onStart has run, so the kept current city is selected here,
     * as the city manager selects one. It is looked up by name, as deleting a city moves the
     * cities after it to other positions.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        CurrentCity currentCity = DataSupport.findFirst(CurrentCity.class);
        List<MyCity> cityList = DataSupport.findAll(MyCity.class);
        if (currentCity == null || cityList.isEmpty()) {
            return;
        }
        // Falls back to the first page when the saved name matches no city, e.g. after that city
        // was deleted.
        int index = 0;
        for (int i = 0; i < cityList.size(); i++) {
            if (cityList.get(i).getCity().equals(currentCity.getName())) {
                index = i;
                break;
            }
        }
        Intent intent = new Intent("android.intent.action.SELECT_BROADCAST");
        intent.putExtra("index", index);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showPage(int index) {
        shownPage = index;
        // Hidden fragments stay added, so their views and receivers stay alive; e.g. showPage(1)
        // shows forecast and hides the other two.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    @Override
    public void actionButtonClick(String action) {
        if ("share".equals(action)) {
            sharePanel.setVisibility(View.VISIBLE);
        } else if ("menu".equals(action)) {
            startActivity(new Intent(this, CityManagerActivity.class));
        }
    }

    /**
     * Each share button hands the weather of the card on the shown page's pager to the system
     * share sheet; every page holds the saved cities in the same order. Cancel only hides the panel.
     */
    @Override
    public void click(int btnid) {
        sharePanel.setVisibility(View.GONE);
        if (btnid == R.id.btn_cancel) {
            return;
        }
        RecyclerView pager = fragments[shownPage].getView().findViewById(PAGER_IDS[shownPage]);
        // The last item even partly on screen is taken as the shown card; when one card is
        // scrolled half off, the card after it is used.
        int position = ((LinearLayoutManager) pager.getLayoutManager()).findLastVisibleItemPosition();
        // An empty pager has no position, so nothing is shared.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The shared text always comes from the realtime page's list, looked up at the position
        // found on the shown page.
        Gnow gnow = ((realtimeFragment) fragments[0]).getGnowList().get(position);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text is the name, the condition text and the temperature, separated by spaces and
        // followed by a ℃ sign.
        intent.putExtra(Intent.EXTRA_TEXT, gnow.location.name + " " + gnow.now.text + " " + gnow.now.temperature + "℃");
        startActivity(Intent.createChooser(intent, "分享天气"));
    }
}
