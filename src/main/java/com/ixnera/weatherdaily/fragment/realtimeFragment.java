/*
 * Shows one horizontally paged card per saved city, built from weather JSON stored in each MyCity
 * row, and keeps the title, background image and the CurrentCity row in step with the card the
 * user settles on. onCreateView parses the stored JSON into three parallel lists that the adapter
 * also receives, and scrolling, the select broadcast, the delete broadcast and pull-to-refresh all
 * address them by the same card index. Network calls go through HttpUtil with OkHttp callbacks,
 * which return to the UI thread through the activity before touching views. Local broadcast
 * receivers are registered in onActivityCreated and unregistered in onDestroy, and the host
 * activity must implement ButtonClickIO because onAttach casts it.
 */
package com.ixnera.weatherdaily.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnera.weatherdaily.R;
import com.ixnera.weatherdaily.db.CurrentCity;
import com.ixnera.weatherdaily.db.MyCity;
import com.ixnera.weatherdaily.gson.CodeBg;
import com.ixnera.weatherdaily.gson.Ghourly;
import com.ixnera.weatherdaily.gson.Gnow;
import com.ixnera.weatherdaily.gson.Gsuggestion;
import com.ixnera.weatherdaily.util.HttpUtil;
import com.ixnera.weatherdaily.util.LogUtil;
import com.ixnera.weatherdaily.util.RealtimeItemAdapter;
import com.ixnera.weatherdaily.util.Utility;
import com.ixnera.weatherdaily.util.WeatherUrl;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.litepal.crud.DataSupport;

public class realtimeFragment extends Fragment {

    private static final String TAG = "realtimeFragment";
    /**
     * Each page holds one card, so dividing a position by this gives the page index directly;
     * position 3 is page 3.
     */
    private static final int PAGE_PER = 1;

    /**
     * Set from the host in onAttach; receives "menu" or "share" when the header buttons are
     * tapped.
     */
    private ButtonClickIO buttonClickIO;

    /**
     * Index i of this list, the two lists below and the adapter all describe the same city, so any
     * insert or removal must touch all of them together.
     */
    private ArrayList<Gnow> gnowList = new ArrayList<>();
    private ArrayList<Gsuggestion> gsuggestionList = new ArrayList<>();
    private ArrayList<Ghourly> ghourlyArrayList = new ArrayList<>();

    private RecyclerView realtimeitemRecyclerView;
    private RealtimeItemAdapter itemAdapter;
    private LinearLayoutManager linearLayoutManager;

    private TextView cityTextView;
    private ImageView bgImageView;

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver selectReceiver;
    private IntentFilter intentFilter;

    /**
     * Index of the card last reached, written by both scroll callbacks and by MoveToPosition.
     */
    private int currentPage;

    public View mView;

    public ArrayList<Gnow> getGnowList() {
        return gnowList;
    }

    public void setGnowList(ArrayList<Gnow> gnowList) {
        this.gnowList = gnowList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // ButtonClickIO.
        buttonClickIO = (ButtonClickIO) context;
    }

    /**
     * Lets the fragment hand header button taps to its activity as plain action strings.
     */
    public interface ButtonClickIO {
        void actionButtonClick(String action);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 注册删除城市的广播
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        // Handles a city deletion: the "deleteindex" extra names the card to drop and falls back
        // to 0 when absent.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 删除位置
                int deletePosition = intent.getIntExtra("deleteindex", 0);
                ((SimpleItemAnimator) realtimeitemRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                // 数据库中的城市已删除，列表中还多一项时才移除
                if (gnowList.size() - 1 == DataSupport.findAll(MyCity.class).size()) {
                    System.out.println("qtz 我是对的  size =" + gnowList.size() + "    index =" + deletePosition + "---" + printqtz(gnowList));
                    // The same index is removed from all three lists and the adapter so they stay
                    // aligned; with 4 cards and 3 stored cities, deleteindex 1 drops the second
                    // entry of each, while a repeated broadcast finds the sizes equal and removes
                    // nothing.
                    gnowList.remove(deletePosition);
                    gsuggestionList.remove(deletePosition);
                    ghourlyArrayList.remove(deletePosition);
                    itemAdapter.removeChild(0, deletePosition);
                }
            }
        };
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // it; onDestroy unregisters both receivers.
        broadcastManager.registerReceiver(mReceiver, intentFilter);

        // 注册选择城市的广播
        IntentFilter selectFilter = new IntentFilter();
        selectFilter.addAction("android.intent.action.SELECT_BROADCAST");
        selectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "index" extra falls back to the first card.
                int index = intent.getIntExtra("index", 0);
                MoveToPosition(linearLayoutManager, index);
            }
        };
        broadcastManager.registerReceiver(selectReceiver, selectFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(mReceiver);
        broadcastManager.unregisterReceiver(selectReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager adds it to the container
        // itself.
        mView = inflater.inflate(R.layout.fragment_realtime, container, false);
        bgImageView = mView.findViewById(R.id.realtime_bgview);
        cityTextView = mView.findViewById(R.id.city_textview);
        // 监听按钮点击事件
        ImageButton menuButton = mView.findViewById(R.id.button_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickIO.actionButtonClick("menu");
            }
        });
        ImageButton shareButton = mView.findViewById(R.id.button_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickIO.actionButtonClick("share");
            }
        });

        realtimeitemRecyclerView = mView.findViewById(R.id.realtimeitem_recyclerview);
        // A zero change duration makes the changeChild call after a refresh redraw the card
        // without an animation.
        realtimeitemRecyclerView.getItemAnimator().setChangeDuration(0);
        linearLayoutManager = new LinearLayoutManager(mView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);          // 设置为横向排列
        realtimeitemRecyclerView.setLayoutManager(linearLayoutManager);
        // PagerSnapHelper stops each fling on exactly one card, which is what lets a visible
        // position be read as a page number.
        SnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(realtimeitemRecyclerView);

        List<MyCity> cityList = DataSupport.findAll(MyCity.class);
        // The three lists are filled in the same order as the stored cities, so index i means the
        // same city in all of them and in the adapter. A recreated view fills them again from the
        // start.
        gnowList.clear();
        gsuggestionList.clear();
        ghourlyArrayList.clear();
        for (MyCity city : cityList) {
            // Each card is parsed from the JSON strings saved on its MyCity row, so cards show
            // stored data before any refresh.
            Gnow gnow = Utility.handleGnowResponse(city.getNowcontet());
            gnowList.add(gnow);
            Gsuggestion gsuggestion = Utility.handleGsuggestionResponse(city.getSuggestioncontent());
            gsuggestionList.add(gsuggestion);
            Ghourly ghourly = Utility.handleGhourlyResponse(city.getHourlycontent());
            ghourlyArrayList.add(ghourly);
        }

        LogUtil.d(TAG, "qtz realtime createview gnowlist size == " + gnowList.size() + "----" + printqtz(gnowList));
        // 区域名称
        CurrentCity currentCity = DataSupport.findFirst(CurrentCity.class);
        // With no CurrentCity row yet, the first stored city becomes the title and is saved as the
        // current city at index 0; if no city is stored either, the title stays as the layout sets
        // it.
        if(currentCity == null){
            MyCity myCity = DataSupport.findFirst(MyCity.class);
            if(myCity != null){
                cityTextView.setText(myCity.getCity());

                CurrentCity currentCity1 = new CurrentCity();
                currentCity1.setCid("1");
                currentCity1.setIndex(0);
                currentCity1.setName(myCity.getCity());
                if(currentCity1.save()){
                    Log.d(TAG, "onCreateView: qtz save success");
                }else {
                    Log.d(TAG, "onCreateView: qtz save failed");
                }
            }
        }else {
            // Only the title is restored from the saved row; the list itself opens at its first
            // card.
            cityTextView.setText(currentCity.getName());
        }

        // The adapter reports the index of the card being pulled down, and that card's location id
        // is used to fetch fresh weather for it.
        itemAdapter = new RealtimeItemAdapter(mView.getContext(), gnowList, gsuggestionList, ghourlyArrayList, new RealtimeItemAdapter.OnRefreshingListener() {
            @Override
            public void onStartRefresh(int index) {
                refreshGnow(gnowList.get(index).location.id, index);
            }
        });

        // The adapter is given the RecyclerView before being set on it.
        itemAdapter.setRecyclerView(realtimeitemRecyclerView);
        realtimeitemRecyclerView.setAdapter(itemAdapter);
        // 拉取广告banner
        requestADBanner(WeatherUrl.VERSION);

        // 滑动时记录当前页，停止后更新城市名称
        realtimeitemRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * @param newState 0 - 停止滑动 1- 正在滑动 2- 手指做了抛的动作（手指离开屏幕前，用力滑了一下）
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                // Work happens only once scrolling settles, so the title, background request and
                // database write run once per swipe rather than on every frame.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && (lm instanceof LinearLayoutManager)) {
                    int lastVisiblePosition = ((LinearLayoutManager) lm)
                            .findLastVisibleItemPosition();
                    // With one card per page the last visible position is the page; settling on
                    // the third card gives position 2 and currentPage 2.
                    currentPage = lastVisiblePosition / PAGE_PER;
                    Gnow gnow = gnowList.get(currentPage);
                    cityTextView.setText(gnow.location.name);
                    // The background image follows the weather code of the card now shown.
                    requestCodeBgImage(gnow.now.code);
                    CurrentCity currentCity = DataSupport.findFirst(CurrentCity.class);
                    if(currentCity != null){
                        currentCity.setName(gnow.location.name);
                        currentCity.setIndex(currentPage);
                        // updateAll skips fields at their default value unless they are named.
                        if (currentPage == 0) currentCity.setToDefault("index");
                        // With no conditions, updateAll writes the name and index into every
                        // CurrentCity row.
                        currentCity.updateAll();
                    }
                }
            }

            /**
             * @param dx：水平方向滑动的距离
             * @param dy：竖直方向滑动距离
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    int lastVisiblePosition = ((LinearLayoutManager) lm)
                            .findLastVisibleItemPosition();
                    // Keeps currentPage tracking the card under the finger while a drag is still
                    // in progress.
                    currentPage = lastVisiblePosition / PAGE_PER;
                }
            }
        });

        return mView;
    }

    //recyclerview 移动到指定位置
    public void MoveToPosition(LinearLayoutManager manager, int n) {
        // Offset 0 puts card n flush with the start of the list and jumps there without animating.
        manager.scrollToPositionWithOffset(n, 0);
        currentPage = n;
        // The title and background are set here directly instead of going through the scroll
        // listener's idle branch.
        Gnow gnow = gnowList.get(currentPage);
        cityTextView.setText(gnow.location.name);
        requestCodeBgImage(gnow.now.code);
    }


    public String printqtz(ArrayList<Gnow> gnows) {
        // Joins each location name followed by "-", so cities A and B give "qtz allcity =A-B-";
        // used only in log output.
        String s = "";
        for (Gnow gnow : gnows) {
            s += (gnow.location.name + "-");
        }
        return "qtz allcity =" + s;
    }

    public void updateAllData(int deletePosition) {
        printqtz(gnowList);
    }


    //请求已有城市的相关信息
    public void refreshGnow(String cityid, int index) {
        // The request is built from the city's location id, the same id later matched against the
        // cid column.
        String nowWeatherUrl = WeatherUrl.nowUrl(cityid);
        HttpUtil.sendOKHttpRequest(nowWeatherUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread, so any UI work must be posted to the main
                // thread.
                e.printStackTrace();
                // Once the page has left its activity, there is nothing to show.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because the fragment can leave its
                        // activity between posting and running.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "获取天气信息失败", Toast.LENGTH_SHORT).show();
                        // Only a card currently laid out has a view; its pull-to-refresh spinner
                        // is stopped so it does not spin forever.
                        View card = linearLayoutManager.findViewByPosition(index);
                        if (card != null) {
                            ((SwipeRefreshLayout) card.findViewById(R.id.realtime_swipelayout)).setRefreshing(false);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on the worker thread, keeping the blocking read off
                // the UI thread.
                final String responseText = response.body().string();
                final Gnow gnow = Utility.handleGnowResponse(responseText);
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new MyCity carrying only the fields set here is used as an update
                        // template, so its weather columns are written into rows whose cid equals
                        // the location id while their other columns keep their values.
                        MyCity myCity = new MyCity();
                        myCity.setCity(gnow.location.name);
                        myCity.setCode(gnow.now.code);
                        myCity.setTemperature(gnow.now.temperature);
                        myCity.setNowcontet(responseText);
                        myCity.updateAll("cid=?", gnow.location.id);
                        // The parsed result replaces the card at the same index it was requested
                        // for, then the adapter redraws that card.
                        gnowList.set(index, gnow);
                        itemAdapter.changeChild(0, index);
                        // The refreshed page is looked up by its position; a page swiped off screen
                        // has no view here, and its spinner stops when it is bound again.
                        View card = linearLayoutManager.findViewByPosition(index);
                        if (card != null) {
                            SwipeRefreshLayout srl = card.findViewById(R.id.realtime_swipelayout);
                            srl.setRefreshing(false);
                        }
                    }
                });
            }
        });
    }

    // 请求广告banner
    public void requestADBanner(String version) {
        // The request is built from the version string passed in.
        HttpUtil.sendOKHttpRequest(WeatherUrl.adBannerUrl(version), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // No view is touched, so the banner JSON is stored straight from the worker thread
                // without returning to the UI thread.
                final String responseText = response.body().string();
                MyCity myCity = new MyCity();
                myCity.setBannercontent(responseText);
                // With no conditions, updateAll writes the banner JSON into every stored city row.
                myCity.updateAll();
            }
        });
    }

    // 请求bg图片地址
    public void requestCodeBgImage(String code) {
        // The background URL is looked up by the weather code.
        HttpUtil.sendOKHttpRequest(WeatherUrl.codeBgUrl(code), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                // Parsed on the worker thread; only the image load below runs on the UI thread.
                final CodeBg codeBg = Utility.handleCodeBgResponse(responseText);
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        // Glide loads the URL from data.bgimg into the background view and
                        // cross-fades from the old image over 2000 ms.
                        Glide.with(getContext()).load(codeBg.data.bgimg).transition(DrawableTransitionOptions.withCrossFade(2000)).into(bgImageView);
                    }
                });
            }
        });
    }
}
