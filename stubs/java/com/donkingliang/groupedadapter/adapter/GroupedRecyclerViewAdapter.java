/*
 * Stand-in for GroupedRecyclerViewAdapter (com.github.donkingliang, not served by any registry
 * here), with the members this app calls: each group is its header (if it has one), its children
 * and its footer (if it has one), laid out one group after another as RecyclerView positions.
 */
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * Unlike the library, which also lets a subclass choose a header view type and register a header
 * click listener, this stub always gives headers its own fixed type and offers click listeners
 * only for children and footers.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_HEADER = 1000001;
    private static final int TYPE_FOOTER = 1000002;
    private static final int TYPE_CHILD = 1000003;

    protected Context mContext;
    private OnFooterClickListener mOnFooterClickListener;
    private OnChildClickListener mOnChildClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public int getFooterViewType(int groupPosition) {
        return TYPE_FOOTER;
    }

    public int getChildViewType(int groupPosition, int childPosition) {
        return TYPE_CHILD;
    }

    /**
     * Header, children and footer of one group.
     */
    private int countGroupItem(int groupPosition) {
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition) + (hasFooter(groupPosition) ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            count += countGroupItem(group);
        }
        return count;
    }

    private int getGroupPositionForPosition(int position) {
        int group = 0;
        while (position >= countGroupItem(group)) {
            position -= countGroupItem(group++);
        }
        return group;
    }

    /**
     * The adapter position of a group's first child.
     */
    private int getPositionForChild(int groupPosition, int childPosition) {
        int position = hasHeader(groupPosition) ? 1 : 0;
        for (int group = 0; group < groupPosition; group++) {
            position += countGroupItem(group);
        }
        return position + childPosition;
    }

    /**
     * The child index of an adapter position in its group: -1 for the header, the children count
     * for the footer.
     */
    public int getChildPositionForPosition(int groupPosition, int position) {
        return position - getPositionForChild(groupPosition, 0);
    }

    @Override
    public int getItemViewType(int position) {
        int group = getGroupPositionForPosition(position);
        int child = getChildPositionForPosition(group, position);
        if (child < 0) {
            return TYPE_HEADER;
        }
        return child == getChildrenCount(group) ? getFooterViewType(group) : getChildViewType(group, child);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? getHeaderLayout(viewType)
                : viewType == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final int group = getGroupPositionForPosition(position);
        final int child = getChildPositionForPosition(group, position);
        if (child < 0) {
            onBindHeaderViewHolder(holder, group);
        } else if (child == getChildrenCount(group)) {
            if (mOnFooterClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnFooterClickListener.onFooterClick(GroupedRecyclerViewAdapter.this, holder, group);
                    }
                });
            }
            onBindFooterViewHolder(holder, group);
        } else {
            if (mOnChildClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, group, child);
                    }
                });
            }
            onBindChildViewHolder(holder, group, child);
        }
    }

    /**
     * Call after the child is gone from the data; the children after it are bound again, so
     * they get their new positions.
     */
    public void removeChild(int groupPosition, int childPosition) {
        int position = getPositionForChild(groupPosition, childPosition);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void changeChild(int groupPosition, int childPosition) {
        notifyItemChanged(getPositionForChild(groupPosition, childPosition));
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        mOnFooterClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public interface OnFooterClickListener {
        void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }
}
