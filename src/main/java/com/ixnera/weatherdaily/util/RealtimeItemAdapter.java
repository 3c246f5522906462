/*
 * Binds one current-weather card per city in a single-group RecyclerView list, indexing the Gnow,
 * Gsuggestion and Ghourly lists by child position. Each bind fills the current conditions and
 * icon, rebuilds a grid of nine life-index tiles and passes up to 24 hourly temperatures to the
 * chart view. It also shows the ad banner parsed from the first stored MyCity row and hooks
 * pull-to-refresh to the listener. setRecyclerView must be called before a card's scroll strip is
 * touched, because its touch handler uses that RecyclerView.
 */
package com.ixnera.weatherdaily.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnera.weatherdaily.ADContentActivity;
import com.ixnera.weatherdaily.R;
import com.ixnera.weatherdaily.db.MyCity;
import com.ixnera.weatherdaily.gson.ADBanner;
import com.ixnera.weatherdaily.gson.Ghourly;
import com.ixnera.weatherdaily.gson.Gnow;
import com.ixnera.weatherdaily.gson.Gsuggestion;
import com.ixnera.weatherdaily.gson.Now;
import com.ixnera.weatherdaily.gson.Suggestion;
import com.bumptech.glide.Glide;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The child count follows the Gnow list, so the suggestion and hourly lists need at least as many
 * entries as it.
 */
public class RealtimeItemAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Titles, icon files and the brief texts built during binding are matched by index, so all
     * three must keep the same nine-item order: dressing, sport, car washing, flu, uv, makeup,
     * sunscreen, travel, umbrella.
     */
    private List<String> suggestiontitleList = new ArrayList<>(Arrays.asList(
            "穿衣","运动","洗车","感冒","紫外线","化妆","防晒","旅行","雨伞"
    ));
    private List<String> suggestioniconList = new ArrayList<>(Arrays.asList(
            "dressing.png", "sport.png", "car_washing.png", "flu.png", "uv.png",
            "makeup.png", "sunscreen.png", "travel.png", "umbrella.png"
    ));

    private ArrayList<Gnow> mylist;
    private ArrayList<Gsuggestion> myglist;
    private ArrayList<Ghourly> ghlist;
    /**
     * Left null by the four-argument constructor; onRefresh checks for null before calling it.
     */
    private OnRefreshingListener mlistener;
    /**
     * Used only by the scroll strip's touch handler, and null until setRecyclerView is called.
     */
    private RecyclerView recyclerView;

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Receives the child position of the pulled card. When online, this adapter leaves the spinner
     * running, so stopping it is up to the implementer.
     */
    public interface OnRefreshingListener {
        void onStartRefresh(int position);
    }

    /**
     * The lists are stored by reference rather than copied. This constructor leaves the refresh
     * listener unset, so a pull only stops its spinner.
     */
    public RealtimeItemAdapter(Context context,
                               ArrayList<Gnow> realtimelist,
                               ArrayList<Gsuggestion> realtimeglist,
                               ArrayList<Ghourly> ghlist){
        super(context);
        this.mylist = realtimelist;
        this.myglist = realtimeglist;
        this.ghlist = ghlist;
    }

    public RealtimeItemAdapter(Context context,
                               ArrayList<Gnow> realtimelist,
                               ArrayList<Gsuggestion> realtimeglist,
                               ArrayList<Ghourly> ghlist,
                               OnRefreshingListener listener) {
        super(context);
        this.mylist = realtimelist;
        this.myglist = realtimeglist;
        this.ghlist = ghlist;
        this.mlistener = listener;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getFooterViewType(int groupPosition) {
        return super.getFooterViewType(groupPosition);
    }

    @Override
    public int getChildPositionForPosition(int groupPosition, int position) {
        return super.getChildPositionForPosition(groupPosition, position);
    }

    @Override
    public int getGroupCount() {
        // All city cards sit in one group with no header or footer, so the child position indexes
        // the lists directly.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mylist.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return false;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return 0;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.realtime_item_layout;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(final BaseViewHolder holder, final int groupPosition, final int position) {
        Calendar calendar = Calendar.getInstance();
        Lunar lunar = new Lunar(calendar);

        // Built from the device's current date, so every card shows the same line.
        holder.setText(R.id.date_textview, DateUtil.getDate() + " " + DateUtil.getWeek() + " 农历" + lunar.toString());

        final Now data = mylist.get(position).now;

        holder.setText(R.id.text_textview, data.text);
        holder.setText(R.id.temperature_textview, data.temperature+"℃");
        holder.setText(R.id.feelslike_textview, data.feels_like + "℃");
        holder.setText(R.id.humidity_textview, data.humidity + "%");
        holder.setText(R.id.pressure_textview, data.pressure + "hpa");
        holder.setText(R.id.winddirection_textview, data.wind_direction);
        holder.setText(R.id.visibility_textview, data.visibility + "km");


            AssetManager assetManager = mContext.getAssets();
            // If the icon asset fails to open, the exception is only logged and the image view
            // keeps what the recycled holder last showed.
            try (InputStream in = assetManager.open(data.code + ".png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                holder.setImageBitmap(R.id.code_imageivew, bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }


        List<String> suggestionbriefList = new ArrayList<>();

        Suggestion suggestion = myglist.get(position).suggestion;

        // Added in the same order as suggestiontitleList, so index i pairs each brief with its
        // title and icon.
        suggestionbriefList.add(suggestion.dressing.brief);
        suggestionbriefList.add(suggestion.sport.brief);
        suggestionbriefList.add(suggestion.car_washing.brief);
        suggestionbriefList.add(suggestion.flu.brief);
        suggestionbriefList.add(suggestion.uv.brief);
        suggestionbriefList.add(suggestion.makeup.brief);
        suggestionbriefList.add(suggestion.sunscreen.brief);
        suggestionbriefList.add(suggestion.travel.brief);
        suggestionbriefList.add(suggestion.umbrella.brief);

        GridLayout container = holder.get(R.id.container_layout);
        // Cleared first so that a recycled holder does not keep the tiles from the card it showed
        // before.
        container.removeAllViews();

        // Fixed at nine to match the size of the title, icon and brief lists.
        for (int i = 0; i < 9; i++) {
            View ll_item = LayoutInflater.from(mContext).inflate(R.layout.suggestion_item_layout, container, false);
            TextView tv_brief = ll_item.findViewById(R.id.brief_textview);
            TextView tv_title = ll_item.findViewById(R.id.title_textview);
            ImageView iv_icon = ll_item.findViewById(R.id.icon_imageview);
            tv_title.setText(suggestiontitleList.get(i));

            tv_brief.setText(suggestionbriefList.get(i));

            // Reuses the AssetManager fetched above for the current-conditions icon; a missing
            // tile icon is only logged.
            try (InputStream in = assetManager.open(suggestioniconList.get(i))) {
                iv_icon.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }

            container.addView(ll_item);
        }

        // Sized for 24 hours. An hourly list with fewer entries leaves the remaining points at 0,
        // and one with more than 24 throws ArrayIndexOutOfBoundsException.
        float[] hourstemperature = new float[24];

        HourlyLayout hourlyLayout = holder.get(R.id.hourly_hourlylayout);

        for (int i = 0; i < ghlist.get(position).hourly.size(); i++) {
            // temperature is a string, so text that is not a number makes Float.parseFloat throw.
            hourstemperature[i] = Float.parseFloat(ghlist.get(position).hourly.get(i).temperature);
        }

        hourlyLayout.initData(hourstemperature);

        // Keep the parent RecyclerView from stealing horizontal scroll gestures until the finger is lifted
        HorizontalScrollView scrollView = holder.get(R.id.realtime_child_scrollview);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every action except ACTION_UP asks the parent not to intercept; returning false
                // still lets the scroll view scroll.
                if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    recyclerView.requestDisallowInterceptTouchEvent(false);
                }else {
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        // Read from the LitePal database on every bind, so the banner comes from this stored row
        // rather than from the adapter's lists.
        MyCity mycity = DataSupport.findFirst(MyCity.class);

        // When no banner content is stored, this bind leaves every banner view unchanged.
        if(mycity.getBannercontent() != null){

            final ADBanner adBanner = Utility.handleBannerResponse(mycity.getBannercontent());
            // A banner that fails to parse or has no entries hides the frame; otherwise only the
            // first entry is shown and opened on click.
            if (adBanner == null || adBanner.data.size() == 0) {
                holder.setVisible(R.id.banner_framelayout, View.GONE);
            }else {
                final ImageView iv_banner = holder.get(R.id.banner_imageview);

                iv_banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, ADContentActivity.class);
                        intent.putExtra("contenturl", adBanner.data.get(0).linkurl);
                        mContext.startActivity(intent);
                    }
                });

                Glide.with(mContext).load(adBanner.data.get(0).imgurl).into(iv_banner);
            }

            ImageButton imageButton = holder.get(R.id.banner_close_imagebutton);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the banner frame in this holder's view only.
                    holder.setVisible(R.id.banner_framelayout, View.GONE);
                }
            });

        }

        final SwipeRefreshLayout realtimeswipeLayout = holder.get(R.id.realtime_swipelayout);
        // A refresh that ended while its card was off screen could not stop this spinner; the card
        // is bound again once it is back, so it is stopped here.
        realtimeswipeLayout.setRefreshing(false);
        // When offline, the spinner is stopped here and a toast is shown. When online, the
        // listener receives the position and this class does not stop the spinner; with no
        // listener it stops at once.
        realtimeswipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!NetWorkUtils.isNetworkConnected(mContext)){
                    Toast.makeText(mContext, R.string.net_disconnected, Toast.LENGTH_SHORT).show();
                    realtimeswipeLayout.setRefreshing(false);
                }else if (mlistener != null) {
                    mlistener.onStartRefresh(position);
                }else {
                    realtimeswipeLayout.setRefreshing(false);
                }

            }
        });

    }

    /**
     * Opens the named asset and decodes it. A failed open is logged and null is returned, and
     * decodeStream also yields null for data it cannot decode.
     */
    private Bitmap getBitmapFromAssets(String filename){
        AssetManager assetManager = mContext.getAssets();
        try (InputStream inputStream = assetManager.open(filename)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
