/*
 * Drives the city management list: one group per headerlist title, whose children are MyCity rows
 * showing name, temperature and condition icon, plus a footer in the add-city layout. Edit and
 * delete taps are not handled here but forwarded to the ButtonClick that the context implements.
 * That handler must also set isEidt and refresh the list for delete buttons to show or hide. Group
 * positions beyond 0 have header images and layouts prepared, and appear only if headerlist grows.
 */
package com.ixnera.weatherdaily.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.ixnera.weatherdaily.R;
import com.ixnera.weatherdaily.db.MyCity;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityManagerAdpter extends GroupedRecyclerViewAdapter {

    /**
     * Kept by reference, not copied; the child count and each bind read it directly.
     */
    private List<MyCity> myCityList;
    /**
     * Its size is the group count, so each title added here adds a group with a header and, past
     * group 0, one child.
     */
    private List<String> headerlist = new ArrayList<>(Arrays.asList("我的城市列表"));
    public ButtonClick buttonClick;
    /**
     * Read on every child bind to show or hide delete buttons; the edit button reports the flipped
     * value but does not change this field, so the ButtonClick handler must set it.
     */
    public Boolean isEidt = false;


    /**
     * The context must implement ButtonClick, or the cast throws ClassCastException right here.
     */
    public CityManagerAdpter(Context context, List<MyCity> list) {
        super(context);
        this.myCityList = list;
        buttonClick = (ButtonClick) context;

    }

    @Override
    public int getGroupCount() {
        return headerlist.size();
    }

    /**
     * Group 0 shows one child per city, e.g. three MyCity entries give three rows; any later group
     * has exactly one fixed row.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0)
            return myCityList.size();
        else return 1;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    /**
     * Only group 0 gets a footer, and since getFooterLayout ignores viewType, that footer uses
     * setup_addcity_layout.
     */
    @Override
    public boolean hasFooter(int groupPosition) {
        if (groupPosition == 0)
            return true;
        else return false;

    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.cityheader_layout;
    }

    @Override
    public int getFooterLayout(int viewType) {

        return R.layout.setup_addcity_layout;
    }

    /**
     * Maps the ordinals from getChildViewType back to layouts; ITEM_TYPE_LIKE and ITEM_TYPE_ADD
     * both fall through to setup_zan_layout.
     */
    @Override
    public int getChildLayout(int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_CITY.ordinal())
            return R.layout.cityitem_layout;
        else if (viewType == ITEM_TYPE.ITEM_TYPE_LOCATION.ordinal())
            return R.layout.setup_location_layout;
        else
            return R.layout.setup_zan_layout;
    }

    /**
     * Sets the title and a per-group image; only group 0 makes the edit button visible, and a
     * click passes the opposite of isEidt, e.g. false is reported as true.
     */
    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {

        holder.setText(R.id.titleTextView, headerlist.get(groupPosition));
        switch (groupPosition) {
            case 0:
                holder.setVisible(R.id.edit_button, View.VISIBLE);
                holder.setImageResource(R.id.imageView, R.mipmap.setup_city);
                break;
            case 1:
                holder.setImageResource(R.id.imageView, R.mipmap.setup_setup);
                break;
            case 2:
                holder.setImageResource(R.id.imageView, R.mipmap.setup_information);
                break;
        }

        // The edit button is looked up and wired for every group, so each header layout must
        // contain edit_button.
        Button button = holder.get(R.id.edit_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonClick.onButtonEditClickHandler(!isEidt);

            }
        });
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, final int childPosition) {

        // Only group 0 binds data; rows in other groups keep their layout as inflated.
        if (groupPosition == 0) {
            // INVISIBLE, not GONE, keeps the button's space, so rows do not shift when edit mode
            // toggles.
            if (isEidt)
                holder.setVisible(R.id.delete_button, View.VISIBLE);
            else
                holder.setVisible(R.id.delete_button, View.INVISIBLE);

            final ImageButton button = holder.get(R.id.delete_button);
            // childPosition is captured at bind time and passed to onButtonDeleteClickHandler as
            // the row index into myCityList.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonClick.onButtonDeleteClickHandler(childPosition);

                }
            });

            final MyCity myCity = myCityList.get(childPosition);
            holder.setText(R.id.city_textview, myCity.getCity());
            // The temperature gets a ℃ suffix, e.g. "18" shows as "18℃".
            holder.setText(R.id.temp_textview, myCity.getTemperature() + "℃");

            AssetManager assetManager = mContext.getAssets();
            // The icon asset is the code plus .png; a missing asset is only logged, so a reused
            // row keeps its previous icon.
            try (InputStream in = assetManager.open(myCity.getCode() + ".png")) {
                holder.setImageBitmap(R.id.code_imageivew, BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Group 0 rows use ITEM_TYPE_CITY, group 1 uses ITEM_TYPE_LOCATION and every other group uses
     * ITEM_TYPE_LIKE, with ordinals serving as the view type ids.
     */
    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        switch (groupPosition) {
            case 0:
                return ITEM_TYPE.ITEM_TYPE_CITY.ordinal();
            case 1:
                return ITEM_TYPE.ITEM_TYPE_LOCATION.ordinal();
            default:
                return ITEM_TYPE.ITEM_TYPE_LIKE.ordinal();
        }

    }

    /**
     * Implemented by the constructor's context; edit receives the requested new edit state, and
     * delete receives the row index in myCityList.
     */
    public interface ButtonClick {

        void onButtonEditClickHandler(Boolean isEdit);

        void onButtonDeleteClickHandler(int position);
    }

    /**
     * Only calls the base method; footer clicks go to whatever listener the caller passes.
     */
    @Override
    public void setOnFooterClickListener(OnFooterClickListener listener) {
        super.setOnFooterClickListener(listener);
    }

    /**
     * Ordinals act as view type numbers, so getChildViewType and getChildLayout must agree on
     * them.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_CITY,  //我的城市
        ITEM_TYPE_LOCATION,
        ITEM_TYPE_LIKE,
        ITEM_TYPE_ADD
    }

    /**
     * Decodes an asset into a Bitmap, returning null if the asset cannot be opened.
     */
    private Bitmap getBitmapFromAssets(String filename) {
        AssetManager assetManager = mContext.getAssets();
        try (InputStream inputStream = assetManager.open(filename)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
