/*
 * Binds one forecast card per city in a single-group RecyclerView list, where each child position
 * indexes three parallel lists: current conditions from the Gnow list, promotional columns from
 * the ADColunmData list and the multi-day forecast from the Gdaily list. onBindChildViewHolder
 * fills the card's text and its weather icons, which are decoded from asset PNGs named after
 * condition codes. It then rebuilds the daily strip and the column strip from scratch, passes high
 * and low temperatures to the chart view, and wires pull-to-refresh to the listener.
 * setRecyclerView has to be called before any card's scroll strip is touched, because the touch
 * handler uses that RecyclerView.
 */
package com.ixnera.weatherdaily.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnera.weatherdaily.ADContentActivity;
import com.ixnera.weatherdaily.R;
import com.ixnera.weatherdaily.gson.ADColunmData;
import com.ixnera.weatherdaily.gson.ColumnData;
import com.ixnera.weatherdaily.gson.Daily;
import com.ixnera.weatherdaily.gson.Gdaily;
import com.ixnera.weatherdaily.gson.Gnow;
import com.ixnera.weatherdaily.gson.Now;
import com.bumptech.glide.Glide;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The child count follows the Gnow list alone, so the ADColunmData and Gdaily lists must hold at
 * least as many entries as it; otherwise binding a position past their end throws
 * IndexOutOfBoundsException.
 */
public class ForecastItemAdapter extends GroupedRecyclerViewAdapter {

    private ArrayList<Gnow> gnowArrayList = new ArrayList<>();
    private ArrayList<ADColunmData> adColunmDataArrayList = new ArrayList<>();
    private ArrayList<Gdaily> gdailyArrayList = new ArrayList<>();
    /**
     * Left null by the four-argument constructor; onRefresh checks for null before calling it.
     */
    private OnRefreshingListener mlistener;
    /**
     * Used only by the scroll strip's touch handler, and null until setRecyclerView is called.
     */
    private RecyclerView recyclerView;

    private GestureDetector gestureDetector;

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Receives the child position of the card that was pulled. When online, this adapter leaves
     * that card's spinner running, so stopping it is up to the implementer.
     */
    public interface OnRefreshingListener{
        void onStartRefresh(int position);
    }

    /**
     * The lists are stored by reference rather than copied, so later changes to them show up on
     * the next bind. This constructor leaves the refresh listener unset, so a pull only stops its
     * spinner.
     */
    public ForecastItemAdapter(Context context,
                               ArrayList<Gnow> gnows,
                               ArrayList<ADColunmData> adColunmDatalist,
                               ArrayList<Gdaily> gday) {
        super(context);
        gnowArrayList = gnows;
        adColunmDataArrayList = adColunmDatalist;
        gdailyArrayList = gday;
    }

    public ForecastItemAdapter(Context context,
                               ArrayList<Gnow> gnows,
                               ArrayList<ADColunmData> adColunmDatalist,
                               ArrayList<Gdaily> gday,
                               OnRefreshingListener listener) {
        super(context);
        gnowArrayList = gnows;
        adColunmDataArrayList = adColunmDatalist;
        gdailyArrayList = gday;
        mlistener = listener;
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
        // Every city card sits in one group with no header or footer, so the child position is the
        // index into all three lists.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return gnowArrayList.size();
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
        // Returns 0 because hasHeader is false for every group, so no header layout is inflated;
        // the footer layout below works the same way.
        return 0;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        // The single child view type uses this card layout.
        return R.layout.forecast_item_layout;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, final int position) {
        // The date line is built from the device's current date, not from any date in the forecast
        // data, so every card shows the same line.
        Calendar calendar = Calendar.getInstance();
        Lunar lunar = new Lunar(calendar);


        holder.setText(R.id.forecast_date_textview, DateUtil.getDate() + " " + DateUtil.getWeek() + " 农历" + lunar.toString());
        final Now data = gnowArrayList.get(position).now;
        final ADColunmData colunmdata = adColunmDataArrayList.get(position);


        holder.setText(R.id.text_textview, data.text);
        holder.setText(R.id.temperature_textview, data.temperature + "℃");
        AssetManager assetManager = mContext.getAssets();
        // The asset name is the condition code plus .png. If the asset fails to open, the
        // exception is only logged and the image view keeps whatever the recycled holder last
        // showed.
        try (InputStream in = assetManager.open(data.code + ".png")) {
            holder.setImageBitmap(R.id.code_imageivew, BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Entries 0 and 1 of the daily list are read as today and tomorrow, so the list needs at
        // least two entries here.
        Daily today = gdailyArrayList.get(position).daily.get(0);

        holder.setText(R.id.today_lowhight_text, today.low + "/" + today.high + "°C");
        holder.setText(R.id.todaytext_textview, today.text_day);
        // getBitmapFromAssets returns null for a missing asset, and that null is passed straight
        // to the image view.
        holder.setImageBitmap( R.id.todaycode_imageview, getBitmapFromAssets(today.code_day + ".png"));

        Daily tomorrow = gdailyArrayList.get(position).daily.get(1);

        holder.setText(R.id.tomorrow_lowhight_textview, tomorrow.low + "/" + tomorrow.high + "°C");
        holder.setText(R.id.tomorrowtext_textview, tomorrow.text_day);
        holder.setImageBitmap(R.id.tomorrowcode_imageview, getBitmapFromAssets(tomorrow.code_day + ".png"));

        final LinearLayout dailycontainerlayout = holder.get(R.id.dailycontainer_layout);
        // A recycled holder still carries the rows added for the card it showed before, so without
        // this removal rows would pile up on each bind.
        dailycontainerlayout.removeAllViews();

        // Adds one row per entry in the daily list, so this strip shows every day, even when the
        // list holds more than the 14 days drawn in the chart below.
        for (Daily day : gdailyArrayList.get(position).daily) {
            View ly_item = LayoutInflater.from(mContext).inflate(R.layout.forecast_dailyitem_layout, dailycontainerlayout, false);
            TextView date_tv = ly_item.findViewById(R.id.date_textview);
            TextView week_tv = ly_item.findViewById(R.id.week_textview);
            TextView day_tv = ly_item.findViewById(R.id.day_textview);
            ImageView day_iv = ly_item.findViewById(R.id.day_imageview);
            ImageView night_iv = ly_item.findViewById(R.id.night_imageview);
            TextView night_tv = ly_item.findViewById(R.id.night_textView);
            TextView wind_tv = ly_item.findViewById(R.id.wind_textview);

            // "yyyy-MM-dd" -> "MM-dd"
            date_tv.setText(day.date.substring(5, 10));
            day_tv.setText(day.text_day);
            night_tv.setText(day.text_night);
            wind_tv.setText(day.wind_direction);
            day_iv.setImageBitmap(getBitmapFromAssets(day.code_day + ".png"));
            night_iv.setImageBitmap(getBitmapFromAssets(day.code_night + ".png"));
            // getDate parses the full yyyy-MM-dd string and returns null if that fails; the result
            // is handed to ConvertUtil as is.
            week_tv.setText(ConvertUtil.DateToWeek(getDate(day.date)));

            dailycontainerlayout.addView(ly_item);

        }

        // The chart always receives 14 points, so the daily list must hold at least 14 entries or
        // get(i) throws; entries past index 13 are left out of the chart.
        float[] high = new float[14];
        float[] low = new float[14];

        DailyLayout dailyLayout = holder.get(R.id.daily_layout);

        for (int i = 0; i < 14; i++) {
            Daily dl = gdailyArrayList.get(position).daily.get(i);
            // high and low are strings, for example "23" becomes 23.0f; text that is not a number
            // makes Float.parseFloat throw NumberFormatException and the bind fails.
            high[i] = Float.parseFloat(dl.high);
            low[i] = Float.parseFloat(dl.low);
        }

        dailyLayout.initData(high, low);


        LinearLayout colunmcontainerlayout = holder.get(R.id.colunmcontainer_layout);
        // Cleared for the same reason as the daily strip, so a recycled card does not keep its old
        // columns.
        colunmcontainerlayout.removeAllViews();

        for (final ColumnData columnData : colunmdata.data) {
            View ly_item = LayoutInflater.from(mContext).inflate(R.layout.forecast_column_layout, colunmcontainerlayout, false);
            // Each column opens ADContentActivity with its own link in the contenturl extra;
            // because the listener captures columnData, every row keeps the link it was built
            // with.
            ly_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ADContentActivity.class);
                    intent.putExtra("contenturl", columnData.linkurl);
                    mContext.startActivity(intent);
                }
            });

            TextView title_tv = ly_item.findViewById(R.id.title_textview);
            TextView typename_tv = ly_item.findViewById(R.id.typename_textview);
            ImageView img_iv = ly_item.findViewById(R.id.imgurl_image);

            title_tv.setText(columnData.title);
            typename_tv.setText(columnData.typename);

            // Glide loads the image in the background and sets it on the view once it is ready, so
            // the bind does not wait for the network.
            Glide.with(mContext).load(columnData.imgurl).into(img_iv);


            colunmcontainerlayout.addView(ly_item);
        }

        // Keep the parent RecyclerView from stealing horizontal scroll gestures until the finger is lifted
        HorizontalScrollView scrollView = holder.get(R.id.forecast_child_scrollview);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every action except ACTION_UP, including the first ACTION_DOWN, asks the parent
                // not to intercept. Returning false still lets the scroll view handle the event
                // and scroll.
                if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    recyclerView.requestDisallowInterceptTouchEvent(false);
                }else {
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        final SwipeRefreshLayout forecastswipeLayout = holder.get(R.id.forecast_swipelayout);
        // A refresh that ended while its card was off screen could not stop this spinner; the card
        // is bound again once it is back, so it is stopped here.
        forecastswipeLayout.setRefreshing(false);
        // When offline, the spinner is stopped here and a toast is shown. When online, the
        // listener receives the child position and the spinner is not stopped in this class; with
        // no listener it stops at once.
        forecastswipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if(!NetWorkUtils.isNetworkConnected(mContext)){
                    Toast.makeText(mContext, R.string.net_disconnected, Toast.LENGTH_SHORT).show();
                    forecastswipeLayout.setRefreshing(false);
                }else if (mlistener != null) {
                    // position is the child position captured when this card was bound.
                    mlistener.onStartRefresh(position);
                }else {
                    forecastswipeLayout.setRefreshing(false);
                }

            }
        });

    }

    /**
     * If the asset fails to open, the error is only logged and no bitmap is returned.
     */
    private Bitmap getBitmapFromAssets(String filename){
        AssetManager assetManager = mContext.getAssets();
        // try-with-resources closes the stream whether or not decoding succeeds; decodeStream
        // itself returns null for data it cannot decode.
        try (InputStream inputStream = assetManager.open(filename)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a yyyy-MM-dd string with a new formatter on each call. Any exception, including one
     * from a null or malformed string, yields null instead of being thrown.
     */
    public Date getDate(String dateString){
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            return dateFormat.parse(dateString);
        } catch (Exception e){
            return null;
        }
    }
}
