/*
 * Turns three parallel lists (current conditions, station air data and suggestions) into one card
 * per position, inside a single group with no header or footer. Index i of each list must describe
 * the same place, and the station and suggestion lists need at least as many entries as the
 * conditions list, whose size sets the card count. Each bind rebuilds the card's station rows and
 * suggestion grid from scratch. It then installs a pull-to-refresh handler that passes the card
 * position to OnRefreshingListener.
 */
package com.ixnera.weatherdaily.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnera.weatherdaily.R;
import com.ixnera.weatherdaily.gson.Gnow;
import com.ixnera.weatherdaily.gson.Gstations;
import com.ixnera.weatherdaily.gson.Gsuggestion;
import com.ixnera.weatherdaily.gson.Now;
import com.ixnera.weatherdaily.gson.Station;
import com.ixnera.weatherdaily.gson.Suggestion;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AirqualityItemAdapter extends GroupedRecyclerViewAdapter {

    private ArrayList <Gnow> gnowArrayList;
    private ArrayList<Gstations> gstationsArrayList;
    private ArrayList<Gsuggestion> gsuggestionArrayList;

    /**
     * Titles and asset icon names are matched by index with the brieflist built in
     * onBindChildViewHolder, so all three must keep the same nine-entry order; adding a topic
     * means adding to all three.
     */
    private List<String> suggestiontitleList = new ArrayList<>(Arrays.asList("穿衣","运动","洗车","感冒", "紫外线","化妆","防晒","旅行","雨伞"));
    private List<String> suggestioniconList = new ArrayList<>(Arrays.asList("dressing.png","sport.png","car_washing.png","flu.png",
            "uv.png","makeup.png","sunscreen.png","travel.png","umbrella.png"));
    /**
     * Optional; when it is null, a pull-to-refresh while online only stops the spinner.
     */
    private OnRefreshingListener mlistener;

    public AirqualityItemAdapter(Context context) {
        super(context);
    }

    /**
     * Keeps references to the caller's lists rather than copies; with no listener, online
     * refreshes only stop the spinner.
     */
    public AirqualityItemAdapter(Context context, ArrayList<Gnow> gnowArrayList, ArrayList<Gstations> gstationsArrayList, ArrayList<Gsuggestion> gsuggestionArrayList) {
        super(context);
        this.gnowArrayList = gnowArrayList;
        this.gstationsArrayList = gstationsArrayList;
        this.gsuggestionArrayList = gsuggestionArrayList;
    }

    /**
     * Same as above, plus the listener that receives the card position on an online
     * pull-to-refresh.
     */
    public AirqualityItemAdapter(Context context, ArrayList<Gnow> gnowArrayList, ArrayList<Gstations> gstationsArrayList,
                                 ArrayList<Gsuggestion> gsuggestionArrayList, OnRefreshingListener listener) {
        super(context);
        this.gnowArrayList = gnowArrayList;
        this.gstationsArrayList = gstationsArrayList;
        this.gsuggestionArrayList = gsuggestionArrayList;
        this.mlistener = listener;
    }

    /**
     * These three overrides only call the base adapter and change no behaviour.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getFooterViewType(int groupPosition) {
        return super.getFooterViewType(groupPosition);
    }

    @Override
    public int getChildPositionForPosition(int groupPosition, int childPosition) {
        return super.getChildPositionForPosition(groupPosition, childPosition);
    }

    /**
     * Everything lives in one group, so the bind methods only see group 0.
     */
    @Override
    public int getGroupCount() {
        return 1;
    }

    /**
     * The card count comes from gnowArrayList alone, which must be non-null; e.g. three entries
     * give three cards, which also read indexes 0 to 2 of the station and suggestion lists.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return gnowArrayList.size();
    }

    /**
     * Headers and footers are turned off; the empty bind methods and the 0 layout ids below go
     * with that.
     */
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
        return R.layout.airquality_item_layout;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    /**
     * Fills one card from index position of all three lists: a date line, current text,
     * temperature and city AQI, a weather icon, one row per station and a nine-cell suggestion
     * grid, then rewires pull-to-refresh. With a single group, position is also the list index.
     */
    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, final int position) {

        // The date line uses the device's current date, not anything in the data; Lunar converts
        // that same Calendar.
        Calendar calendar = Calendar.getInstance();
        Lunar lunar  = new Lunar(calendar);   //农历
        holder.setText(R.id.date_textview,DateUtil.getDate() + " " + DateUtil.getWeek() + " 农历" + lunar.toString());


        Now now = gnowArrayList.get(position).now;
        holder.setText(R.id.text_textview,now.text);
        // The temperature gets a ℃ suffix, e.g. "21" shows as "21℃".
        holder.setText(R.id.temperature_textview,now.temperature + "℃");
        // Requires air and air.city at this index; the city-wide aqi string is shown as it is.
        holder.setText(R.id.aqi_textview,gstationsArrayList.get(position).air.city.aqi);

        AssetManager assetManager = mContext.getAssets();
        // The icon asset name is the condition code plus .png, e.g. code "4" opens 4.png, and
        // try-with-resources closes the stream. A missing asset is only logged, and the image view
        // keeps whatever bitmap it showed before.
        try (InputStream in = assetManager.open(now.code + ".png")) {
            holder.setImageBitmap(R.id.code_imageivew,BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }


        LinearLayout stationlayout = holder.get(R.id.stationcontainer_layout);
        // Holders are reused, so old station rows are removed first; without this, rows from an
        // earlier bind would pile up.
        stationlayout.removeAllViews();
        // One row per station, inflated without attaching and then added explicitly; an empty
        // stations list leaves the container empty.
        for (Station station:gstationsArrayList.get(position).air.stations) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.airquality_substationitem_layout,stationlayout,false);

            TextView station_textview = view.findViewById(R.id.station_textview);
            TextView aqi_textview = view.findViewById(R.id.aqi_textview);
            TextView pm2_5_textview = view.findViewById(R.id.pm25_textview);

            station_textview.setText(station.station);
            aqi_textview.setText(station.aqi);
            pm2_5_textview.setText(station.pm25);

            stationlayout.addView(view);
        }
        // Briefs are collected in the same order as suggestiontitleList and suggestioniconList,
        // and each of these nine SuggestionItems must be non-null.
        List<String> brieflist = new ArrayList<>();
        Suggestion suggestion = gsuggestionArrayList.get(position).suggestion;
        brieflist.add(suggestion.dressing.brief);
        brieflist.add(suggestion.sport.brief);
        brieflist.add(suggestion.car_washing.brief);
        brieflist.add(suggestion.flu.brief);
        brieflist.add(suggestion.uv.brief);
        brieflist.add(suggestion.makeup.brief);
        brieflist.add(suggestion.sunscreen.brief);
        brieflist.add(suggestion.travel.brief);
        brieflist.add(suggestion.umbrella.brief);
        GridLayout containerlayout = holder.get(R.id.container_layout);
        // Cleared for the same reuse reason as the station container.
        containerlayout.removeAllViews();
        // ix indexes briefs, titles and icon names together, e.g. ix 0 pairs the dressing brief
        // with the first title and dressing.png.
        for (int ix = 0;ix < brieflist.size(); ix++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.suggestion_item_layout,containerlayout,false);

            TextView brief_textview = view.findViewById(R.id.brief_textview);
            TextView title_textview = view.findViewById(R.id.title_textview);
            ImageView icon_imageview = view.findViewById(R.id.icon_imageview);

            title_textview.setText(suggestiontitleList.get(ix));
            brief_textview.setText(brieflist.get(ix));
            // A missing icon asset is only logged; the cell is still added, showing whatever image
            // its layout starts with.
            try (InputStream in = assetManager.open(suggestioniconList.get(ix))) {
                icon_imageview.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }

            containerlayout.addView(view);
        }


        final SwipeRefreshLayout swipeRefreshLayout = holder.get(R.id.airquality_swipelayout);
        // A refresh that ended while its card was off screen could not stop this spinner; the card
        // is bound again once it is back, so it is stopped here.
        swipeRefreshLayout.setRefreshing(false);
        // The handler is replaced on every bind, so it captures this card's position.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, stop the spinner here. On the online path the adapter stops it only
                // when no listener is set, so the listener must.
                if (!NetWorkUtils.isNetworkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.net_disconnected, Toast.LENGTH_SHORT).show() ;
                    swipeRefreshLayout.setRefreshing(false);
                } else if (mlistener != null) {
                    // position is this card's list index, e.g. 2 for the third entry of
                    // gnowArrayList.
                    mlistener.onStartRefresh(position);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Called with the card index when a pull happens online, so the owner can reload that one
     * card's data.
     */
    public interface OnRefreshingListener {
        void onStartRefresh(int position);
    }

}
