/*
 * Lists cities from the bundled JSON list and filters them as the search text changes, keeping
 * shownList and the adapter rows index for index. A tap sends six asynchronous requests for that
 * city. Their callbacks move to the UI thread, each fills one slot in a shared array, and they
 * count down together. When all six have succeeded, saveCity stores a MyCity row unless that cid
 * is already saved, then brings the main screen back. A failed request shows one toast and no row
 * is saved for that pick.
 */
package com.ixnera.weatherdaily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixnera.weatherdaily.db.MyCity;
import com.ixnera.weatherdaily.gson.CityItem;
import com.ixnera.weatherdaily.gson.Gnow;
import com.ixnera.weatherdaily.util.HttpUtil;
import com.ixnera.weatherdaily.util.TitleBarLayout;
import com.ixnera.weatherdaily.util.Utility;
import com.ixnera.weatherdaily.util.WeatherUrl;

import org.litepal.crud.DataSupport;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Searches the shipped city list (assets/citylist.json) by name or English name. Picking a city
 * fetches everything its pages show and saves it as one MyCity row once all has arrived; the main
 * screen is then started again, so its pagers are built with the new city.
 */
public class AddCityActivity extends Activity {

    /**
     * Parsed once in onCreate, then searched in full on every text change.
     */
    private CityItem[] cityItems;
    /**
     * Row i of the list view shows shownList.get(i); searchCity clears and refills both together,
     * so a tapped position maps to the right city.
     */
    private List<CityItem> shownList = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Shared by the six callbacks of the latest pick and reset at the start of requestCity.
     */
    private boolean requestFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_city);
        TitleBarLayout titleBarLayout = findViewById(R.id.addcity_titlebar);
        titleBarLayout.getTextView().setText("添加城市");
        try (InputStreamReader reader = new InputStreamReader(getAssets().open("citylist.json"), "UTF-8")) {
            cityItems = new Gson().fromJson(reader, CityItem[].class);
        } catch (IOException e) {
            // Without the list the screen has nothing to search, so a missing or unreadable asset
            // stops the activity.
            throw new IllegalStateException("assets/citylist.json can't be read", e);
        }

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findViewById(R.id.city_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                requestCity(shownList.get(position));
            }
        });
        EditText searchEditText = findViewById(R.id.search_edittext);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchCity(s.toString().trim());
            }
        });
        // Every string contains the empty string, so this first call lists all cities.
        searchCity("");
    }

    /**
     * An empty text lists every city.
     */
    private void searchCity(String text) {
        shownList.clear();
        adapter.clear();
        for (CityItem cityItem : cityItems) {
            // The city name is matched against the text as typed, and the English name against the
            // lowercased text; e.g. typing BEI matches an ecity containing bei.
            if (cityItem.city.contains(text) || cityItem.ecity.contains(text.toLowerCase())) {
                shownList.add(cityItem);
                adapter.add(cityItem.city + " - " + cityItem.province);
            }
        }
    }

    //请求城市的实况、15日、逐小时、生活指数、空气质量和广告栏目
    private void requestCity(final CityItem cityItem) {
        // The array index is the slot in contents that saveCity reads: 0 now, 1 daily, 2 hourly, 3
        // suggestion, 4 air, 5 ad column.
        final String[] urls = {WeatherUrl.nowUrl(cityItem.cid), WeatherUrl.dailyUrl(cityItem.cid),
                WeatherUrl.hourlyUrl(cityItem.cid), WeatherUrl.suggestionUrl(cityItem.cid),
                WeatherUrl.airUrl(cityItem.cid), WeatherUrl.adColumnUrl(WeatherUrl.VERSION)};
        final String[] contents = new String[urls.length];
        // One-element arrays let the anonymous callbacks write shared values from inside;
        // remaining starts at six.
        final int[] remaining = {urls.length};
        requestFailed = false;
        for (int i = 0; i < urls.length; i++) {
            // Captured on each pass of the loop, so each response lands in its own slot whatever
            // order the responses arrive in.
            final int n = i;
            HttpUtil.sendOKHttpRequest(urls[i], new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    arrive(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on OkHttp's thread; a non-2xx status counts as a failure because null
                    // is passed on.
                    String responseText = response.body().string();
                    arrive(response.isSuccessful() ? responseText : null);
                }

                /**
                 * On the UI thread, so the count needs no lock. A failure is told once and saves
                 * nothing.
                 */
                private void arrive(final String responseText) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (requestFailed) {
                                return;
                            }
                            if (responseText == null) {
                                requestFailed = true;
                                Toast.makeText(AddCityActivity.this, "获取城市天气失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            contents[n] = responseText;
                            // Counts down once per successful arrival, and the sixth arrival
                            // triggers the save whatever the order.
                            if (--remaining[0] == 0) {
                                saveCity(cityItem, contents);
                            }
                        }
                    });
                }
            });
        }
    }

    private void saveCity(CityItem cityItem, String[] contents) {
        // cid 唯一，已添加的城市不再保存
        for (MyCity saved : DataSupport.findAll(MyCity.class)) {
            if (saved.getCid().equals(cityItem.cid)) {
                Toast.makeText(this, cityItem.city + "已添加", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The row's summary code and temperature come from the first result of the now response.
        Gnow gnow = Utility.handleGnowResponse(contents[0]);
        MyCity myCity = new MyCity();
        myCity.setCity(cityItem.city);
        myCity.setEcity(cityItem.ecity);
        myCity.setCountry(cityItem.country);
        myCity.setProvince(cityItem.province);
        myCity.setEprovince(cityItem.eprovince);
        myCity.setCid(cityItem.cid);
        myCity.setCode(gnow.now.code);
        myCity.setTemperature(gnow.now.temperature);
        // The response texts are stored as received, in the slot order above.
        myCity.setNowcontet(contents[0]);
        myCity.setDailycontent(contents[1]);
        myCity.setHourlycontent(contents[2]);
        myCity.setSuggestioncontent(contents[3]);
        myCity.setStationscontent(contents[4]);
        myCity.setAdcolunmcontent(contents[5]);
        myCity.save();

        // 重新打开主界面，三个页面按数据库重建
        Intent intent = new Intent(this, MainActivity.class);
        // If a main screen is already in the task, CLEAR_TOP closes the screens above it, such as
        // the city manager.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
