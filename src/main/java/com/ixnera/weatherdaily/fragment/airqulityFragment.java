/*
 * Shows one horizontally paged card per saved city with current weather, air quality and life
 * suggestions, rebuilt from the JSON cached in the MyCity table. onCreateView fills three parallel
 * lists and then builds the RecyclerView whose adapter wraps those same lists, so each index means
 * the same city in all three and in table order. Pulling to refresh a card calls refreshGnow,
 * which fetches new current weather, saves it into the matching row and updates the list and
 * adapter on the UI thread. A local broadcast carrying a deleteindex drops that index, and the
 * menu and share buttons report to the host activity.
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
import com.ixnera.weatherdaily.gson.Gnow;
import com.ixnera.weatherdaily.gson.Gstations;
import com.ixnera.weatherdaily.gson.Gsuggestion;
import com.ixnera.weatherdaily.util.AirqualityItemAdapter;
import com.ixnera.weatherdaily.util.HttpUtil;
import com.ixnera.weatherdaily.util.Utility;
import com.ixnera.weatherdaily.util.WeatherUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.litepal.crud.DataSupport;

public class airqulityFragment extends Fragment implements AirqualityItemAdapter.OnRefreshingListener {


    /**
     * Cards per page; with 1, dividing the last visible position by it leaves the position
     * unchanged, so position 3 gives page 3.
     */
    private  static final int PAGE_PER = 1;

    private TextView cityTextView;

    RecyclerView airqulityitemRecyclerView ;
    private AirqualityItemAdapter itemAdapter;             //声明RecyclerViewItem适配器
    private LinearLayoutManager linearLayoutManager;


    private ArrayList<Gnow> gnowArrayList = new ArrayList<>();   //天气list
    private ArrayList<Gstations> gstationsArrayList = new ArrayList<>();   //空气质量list
    private ArrayList<Gsuggestion> gsuggestionArrayList = new ArrayList<>();   //气象指数list

    /**
     * Host activity, cast in onAttach; receives "menu" or "share" from the header buttons.
     */
    ButtonClickIO buttonClickIO;
    /**
     * Index of the page the scroll listener last computed from the last visible position.
     */
    private int currentPage;

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    private IntentFilter intentFilter;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement this class's
        // ButtonClickIO, so any host of this fragment must.
        buttonClickIO=(ButtonClickIO)context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // LocalBroadcastManager delivers only intents sent through it inside this app, and runs
        // onReceive on the main thread, where the lists and adapter may be changed directly.
        broadcastManager=LocalBroadcastManager.getInstance(getActivity());
        intentFilter=new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra falls back to index 0.
                int index=intent.getIntExtra("deleteindex",0);
                int fragmentsize=gnowArrayList.size()-1;
                int databasesize= DataSupport.findAll(MyCity.class).size();
                // Removes only when this page holds exactly one more city than the table, meaning
                // the row is already deleted and this page has not yet dropped it; e.g. 3 cards
                // and 2 rows gives 2 == 2 and the index is removed, while a repeated delivery then
                // finds 1 != 2 and does nothing.
                if (fragmentsize==databasesize){
                    // All three lists lose the same index so they stay aligned, before the adapter
                    // is told to remove that page.
                    gnowArrayList.remove(index);
                    gstationsArrayList.remove(index);
                    gsuggestionArrayList.remove(index);
                    itemAdapter.removeChild(0,index);
                }
            }
        };
        broadcastManager.registerReceiver(mReceiver,intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated; without it the manager keeps a
        // reference to this receiver after the fragment is gone.
        broadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_airqulity,container,false);
        // initData must run before initViews because the adapter is built over the lists it fills.
        initData();

        initViews(view);
        return view;

    }

    public void initData(){
        // Builds one entry per stored city from its saved JSON. An empty table leaves all lists
        // empty. A recreated view builds them again from the start.
        gnowArrayList.clear();
        gstationsArrayList.clear();
        gsuggestionArrayList.clear();
        List<MyCity> myCityList = DataSupport.findAll(MyCity.class);
        // One Gnow, Gstations and Gsuggestion per row, in the order findAll returns, which fixes
        // the page index used by refresh and deletion.
        for (MyCity city:myCityList){
            Gnow gnow = Utility.handleGnowResponse(city.getNowcontet());
            gnowArrayList.add(gnow);

            Gstations gstations=Utility.handleGstationsResponse(city.getStationscontent());
            gstationsArrayList.add(gstations);

            Gsuggestion gsuggestion=Utility.handleGsuggestionResponse(city.getSuggestioncontent());
            gsuggestionArrayList.add(gsuggestion);
        }


    }


    /**
     * 加载控件，以及对控件添加事件
     */
    public void initViews(View view){


        cityTextView = view.findViewById(R.id.city_textview);
        ImageButton buttonMenu = view.findViewById(R.id.button_menu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickIO.actionButtonClick("menu");
                System.out.println("hello qtz meun");
            }
        });
        ImageButton buttonShare = view.findViewById(R.id.button_share);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClickIO.actionButtonClick("share");
                System.out.println("hello qtz share");

            }
        });

        airqulityitemRecyclerView = view.findViewById(R.id.airqualityitem_recyclerview);
        linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        airqulityitemRecyclerView.setLayoutManager(linearLayoutManager);
        // PagerSnapHelper makes a fling settle on a single card, giving a paged swipe.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(airqulityitemRecyclerView);
        itemAdapter = new AirqualityItemAdapter(view.getContext(),gnowArrayList,gstationsArrayList,gsuggestionArrayList,new AirqualityItemAdapter.OnRefreshingListener() {
            @Override
            public void onStartRefresh(int i) {
                // The city id comes from the parsed current weather at page i, and i is passed on
                // so the reply is written back to the same index.
                refreshGnow(gnowArrayList.get(i).location.id,i);
            }
        });
        airqulityitemRecyclerView.setAdapter(itemAdapter);


        airqulityitemRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The title changes only when scrolling comes to rest, not on every step of a
                // swipe.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    int lastItem = manager.findLastVisibleItemPosition();
                    currentPage=lastItem/PAGE_PER;
                    Gnow gnow = gnowArrayList.get(currentPage);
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
                    // Keeps currentPage in step during the swipe without touching the title.
                    currentPage=lastItem/PAGE_PER;
                }
            }
        });


    }
    /**
     * Fetches current weather for cityId through an OkHttp callback that runs off the UI thread;
     * parsing happens there, and only the database write, list update and view changes are posted
     * to the UI thread. Both paths stop the spinner of card i when that card has a view, and post
     * nothing once the fragment has no activity.
     */
    public void refreshGnow(String cityId, final int i){
        String nowUrl = WeatherUrl.nowUrl(cityId);
        HttpUtil.sendOKHttpRequest(nowUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Once the page has left its activity, there is nothing to show.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),"获取天气信息失败",Toast.LENGTH_SHORT).show();
                        View card = linearLayoutManager.findViewByPosition(i);
                        if (card != null) {
                            ((SwipeRefreshLayout)card.findViewById(R.id.airquality_swipelayout)).setRefreshing(false);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so its text is kept both for parsing and for
                // saving unchanged into the row.
                final String  responseText = response.body().string();
                final Gnow gnow = Utility.handleGnowResponse(responseText);
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyCity myCity = new MyCity();
                        myCity.setCity(gnow.location.name);
                        myCity.setCode(gnow.now.code);
                        myCity.setNowcontet(responseText);
                        // Only the fields set on this fresh instance are written, to every row
                        // whose cid equals the id in the reply; the other JSON columns keep their
                        // stored text.
                        myCity.updateAll("cid=?",gnow.location.id);

                        //修改refresh的内容
                        gnowArrayList.set(i,gnow);
                        itemAdapter.changeChild(0,i);
                        // The refreshed page is found by position i; a page swiped off screen
                        // has no view here, and its spinner stops when it is bound again.
                        View card = linearLayoutManager.findViewByPosition(i);
                        if (card != null) {
                            ((SwipeRefreshLayout)card.findViewById(R.id.airquality_swipelayout)).setRefreshing(false);
                        }

                    }
                });

            }
        });
    }

    @Override
    public void onStartRefresh(int i) {

    }


    /**
     * Implemented by the host activity; the argument names the header button that was pressed.
     */
    public interface ButtonClickIO{
        void actionButtonClick(String str);

    }





}
