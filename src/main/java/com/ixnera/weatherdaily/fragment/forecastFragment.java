/*
 * Shows one horizontally paged card per saved city with its 15-day qualitative forecast and an ad
 * column, rebuilt from JSON cached in the MyCity table. initData fills three parallel lists
 * indexed alike, and initViews builds the RecyclerView and ForecastItemAdapter over those same
 * lists. Pulling to refresh a card calls refreshDaily, which fetches the daily forecast, saves it
 * in the matching row and replaces that list entry on the UI thread. Two local broadcasts drive
 * the page: one drops an index after a deletion, the other jumps to a chosen city; the header
 * buttons report to the host activity.
 */
package com.ixnera.weatherdaily.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnera.weatherdaily.R;
import com.ixnera.weatherdaily.db.MyCity;
import com.ixnera.weatherdaily.gson.ADColunmData;
import com.ixnera.weatherdaily.gson.Gdaily;
import com.ixnera.weatherdaily.gson.Gnow;
import com.ixnera.weatherdaily.util.ForecastItemAdapter;
import com.ixnera.weatherdaily.util.HttpUtil;
import com.ixnera.weatherdaily.util.PagingScrollHelper;
import com.ixnera.weatherdaily.util.Utility;
import com.ixnera.weatherdaily.util.WeatherUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.litepal.crud.DataSupport;

/**
 * 15日定性天气fragment
 **/

public class forecastFragment extends Fragment implements PagingScrollHelper.onPageChangeListener {

    /**
     * With 1 card per page the division leaves the position as is; position 4 gives page 4.
     */
    private  static final int PAGE_PER = 1;




    private TextView cityTextView;              //标题/城市
    private RecyclerView forecastitemRecyclerView;      //声明RecyclerView
    private ForecastItemAdapter itemAdapter;             //声明RecyclerViewItem适配器
    private LinearLayoutManager linearLayoutManager;



    /**
     * The three lists share indexes: entry i in each comes from the i-th row returned by findAll,
     * and deletion, refresh and the title all address them by that index.
     */
    private ArrayList<Gnow> gnowList = new ArrayList<>();       //天气list
    private ArrayList<ADColunmData> adColunmDataArrayList = new ArrayList<>();   //广告list
    private ArrayList<Gdaily> gdailyArrayList = new ArrayList<>();

    /**
     * Page last set by the scroll listener or by MoveToPosition.
     */
    private int currentPage;

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    /**
     * Handles SELECT_BROADCAST, whose index extra names the page to jump to.
     */
    private BroadcastReceiver selectReceiver;
    private IntentFilter intentFilter;

    private  ButtonClickIO buttonClickIO;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity implements this class's
        // ButtonClickIO, a different type from the one nested in airqulityFragment.
        buttonClickIO=(ButtonClickIO)context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // LocalBroadcastManager delivers only intents sent through it within this app, on the main
        // thread, so both receivers can touch the lists, adapter and title directly.
        broadcastManager=LocalBroadcastManager.getInstance(getActivity());
        intentFilter=new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra defaults to index 0.
                int index=intent.getIntExtra("deleteindex",0);
                int fragmentsize=gnowList.size()-1;
                int databasesize= DataSupport.findAll(MyCity.class).size();
                // Acts only when the list holds one more city than the table, i.e. the row is gone
                // but the page is not; e.g. 4 cards and 3 rows gives 3 == 3, and a repeated
                // broadcast then sees 2 != 3 and is ignored.
                if (fragmentsize==databasesize){
                    gnowList.remove(index);
                    adColunmDataArrayList.remove(index);
                    gdailyArrayList.remove(index);
                    itemAdapter.removeChild(0,index);
                }
            }
        };
        broadcastManager.registerReceiver(mReceiver,intentFilter);
        IntentFilter selectFilter=new IntentFilter();
        selectFilter.addAction("android.intent.action.SELECT_BROADCAST");
        selectReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int i=intent.getIntExtra("index",0);
                // Defaults to page 0 when no index extra is sent.
                MoveToPosition(linearLayoutManager,i);
            }
        };
        broadcastManager.registerReceiver(selectReceiver,selectFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onActivityCreated are removed here, so neither outlives the
        // fragment.
        broadcastManager.unregisterReceiver(mReceiver);
        broadcastManager.unregisterReceiver(selectReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_forecast,container,false);
        // initData runs first since the adapter built in initViews wraps these same list objects.
        initData();

        initViews(view);
        return view;
    }
    /**
     * Jumps without animation so card n starts at the left edge (offset 0), then sets currentPage
     * and the title itself rather than waiting on the scroll listener; e.g. n = 2 shows the third
     * saved city and its name.
     */
    public void MoveToPosition(LinearLayoutManager llm,int n) {
        llm.scrollToPositionWithOffset(n,0);
        currentPage=n;
        Gnow gnow=gnowList.get(currentPage);
        cityTextView.setText(gnow.location.name);
    }
    /**
     * Sets the title from the page reported through PagingScrollHelper; index must be a valid
     * position in gnowList, or get throws.
     */
    @Override
    public void onPageChange(int index) {
        Gnow gnow=gnowList.get(index);
        cityTextView.setText(gnow.location.name);
    }

    private void initData() {
        // Builds one entry per stored city from its saved JSON. An empty table leaves all three
        // lists empty. A recreated view builds them again from the start.
        gnowList.clear();
        gdailyArrayList.clear();
        adColunmDataArrayList.clear();
        List<MyCity> myCityList = DataSupport.findAll(MyCity.class);
        for (MyCity city:myCityList){
            Gnow gnow = Utility.handleGnowResponse(city.getNowcontet());
            gnowList.add(gnow);

            Gdaily gdaily = Utility.handleGdailyResponse(city.getDailycontent());
            gdailyArrayList.add(gdaily);

            ADColunmData adColunmData = Utility.handleADColumnResponse(city.getAdcolunmcontent());
            adColunmDataArrayList.add(adColunmData);
        }

    }
    private void initViews(View root) {


        cityTextView = root.findViewById(R.id.city_textview);
        ImageButton buttonMenu = root.findViewById(R.id.button_menu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickIO.actionButtonClick("menu");
                System.out.println("hello qtz meun");
            }
        });
        ImageButton buttonShare = root.findViewById(R.id.button_share);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClickIO.actionButtonClick("share");
                System.out.println("hello qtz share");

            }
        });


        forecastitemRecyclerView = root.findViewById(R.id.forecastitem_recyclerview);
        linearLayoutManager = new LinearLayoutManager(root.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        forecastitemRecyclerView.setLayoutManager(linearLayoutManager);

        //Paging分页滑动的功能要设置固定的代码
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(forecastitemRecyclerView);
        itemAdapter = new ForecastItemAdapter(root.getContext(),gnowList,adColunmDataArrayList,gdailyArrayList,new ForecastItemAdapter.OnRefreshingListener() {
            @Override
            public void onStartRefresh(int i) {
                // The city id is read from the stored daily forecast at page i, whereas the
                // air-quality page reads it from current weather.
                refreshDaily(gdailyArrayList.get(i).location.id,i);
            }
        });

       itemAdapter.setRecyclerView(forecastitemRecyclerView);
        forecastitemRecyclerView.setAdapter(itemAdapter);


        forecastitemRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The title changes only once scrolling stops; the print reports the page chosen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    int lastItem = manager.findLastVisibleItemPosition();

                    currentPage=lastItem/PAGE_PER;

                    System.out.println("qtz currentPage == "+currentPage);

                    Gnow gnow = gnowList.get(currentPage);
                    cityTextView.setText(gnow.location.name);

                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    int lastItem = manager.findLastVisibleItemPosition();

                    // Keeps currentPage current during a swipe without changing the title.
                    currentPage=lastItem/PAGE_PER;
                }
            }
        });
    }


    /**
     * 根据城市id号，读取相应的定性天气数据保存到数据库中，并且更新adapter里面的内容
     */
    public void refreshDaily(String cityId, final int i) {
        // Network work runs on OkHttp's callback thread; the toast, database write, list change
        // and spinner are posted to the UI thread, and nothing is posted once the fragment has no
        // activity.
        String dailyUrl = WeatherUrl.dailyUrl(cityId);
        HttpUtil.sendOKHttpRequest(dailyUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Once the page has left its activity, there is nothing to show.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "获取15日天气信息失败", Toast.LENGTH_SHORT).show();
                        // Card i may have no view after scrolling away, so the lookup is checked
                        // for null before the spinner is stopped.
                        View card = linearLayoutManager.findViewByPosition(i);
                        if (card != null) {
                            ((SwipeRefreshLayout)card.findViewById(R.id.forecast_swipelayout)).setRefreshing(false);
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is consumed once, so its text is kept for both parsing and saving.
                final String responseText = response.body().string();
                final Gdaily gdaily = Utility.handleGdailyResponse(responseText);   //得到定性天气的集合

                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //1.将最新的数据更新到数据库中
                        MyCity myCity = new MyCity();   //更新json格式的定性天气字符串到数据库中
                        myCity.setDailycontent(responseText);
                        // Only dailycontent is set on this fresh instance, so rows whose cid
                        // matches the reply get the new daily JSON and keep their other columns.
                        myCity.updateAll("cid = ?",gdaily.location.id);


                        //2.更新到当前fragment内的adapter内
                        gdailyArrayList.set(i,gdaily);
                        // The swipe layout is found by position i; a page swiped off screen has
                        // no view here, and its spinner stops when it is bound again.
                        itemAdapter.changeChild(0,i);
                        // 3.下拉刷新结束
                        View card = linearLayoutManager.findViewByPosition(i);
                        if (card != null) {
                            ((SwipeRefreshLayout)card.findViewById(R.id.forecast_swipelayout)).setRefreshing(false);
                        }


                    }
                });
            }
        });

    }
    /**
     * Implemented by the host activity; the argument is "menu" or "share" from the header buttons.
     */
    public interface ButtonClickIO{
        void actionButtonClick(String str);
    }

}
