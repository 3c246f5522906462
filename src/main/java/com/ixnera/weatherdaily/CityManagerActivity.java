/*
 * Shows the saved MyCity rows through CityManagerAdpter in table order, which is the order the
 * pagers use, so a list position doubles as a page index. The footer opens the add-city screen. A
 * tapped city is broadcast as SELECT with its index. The adapter's edit button toggles the delete
 * mode that leads to onButtonDeleteClickHandler.
 */
package com.ixnera.weatherdaily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.ixnera.weatherdaily.db.MyCity;
import com.ixnera.weatherdaily.util.CityManagerAdpter;
import com.ixnera.weatherdaily.util.TitleBarLayout;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * City manager: the saved cities in page order. Deleting one and tapping one are broadcast to the
 * three pagers by position.
 */
public class CityManagerActivity extends Activity implements CityManagerAdpter.ButtonClick {

    /**
     * The list given to the adapter; a delete removes from it at the same position the adapter
     * reports.
     */
    private List<MyCity> myCityList;
    private CityManagerAdpter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_manager);
        TitleBarLayout titleBarLayout = findViewById(R.id.citymanager_titlebar);
        titleBarLayout.getTextView().setText("城市管理");

        myCityList = DataSupport.findAll(MyCity.class);
        adapter = new CityManagerAdpter(this, myCityList);
        adapter.setOnFooterClickListener(new GroupedRecyclerViewAdapter.OnFooterClickListener() {
            @Override
            public void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
                startActivity(new Intent(CityManagerActivity.this, AddCityActivity.class));
            }
        });
        adapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                // 选择城市：各页面翻到该城市
                Intent intent = new Intent("android.intent.action.SELECT_BROADCAST");
                // The child position is sent as the page index for the pagers to scroll to.
                intent.putExtra("index", childPosition);
                LocalBroadcastManager.getInstance(CityManagerActivity.this).sendBroadcast(intent);
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.citymanager_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onButtonEditClickHandler(Boolean isEdit) {
        // Every row is rebound so it appears in the new mode.
        adapter.isEidt = isEdit;
        adapter.notifyDataSetChanged();
    }

    /**
     * The row goes first: the pagers drop a page only when they hold one more city than the table.
     */
    @Override
    public void onButtonDeleteClickHandler(int position) {
        // Each saved city has its own cid, so this removes exactly that row; the cid must be read
        // before the list entry is removed below.
        DataSupport.deleteAll(MyCity.class, "cid = ?", myCityList.get(position).getCid());
        myCityList.remove(position);
        adapter.notifyDataSetChanged();
        // 删除城市：各页面移除该位置
        Intent intent = new Intent("android.intent.action.CART_BROADCAST");
        // The position is the one before removal, which is the index of the page the pagers drop;
        // e.g. deleting the second city sends 1.
        intent.putExtra("deleteindex", position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
