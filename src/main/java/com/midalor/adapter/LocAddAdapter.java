/*
 * Feeds a list view with house locations, one row per item, showing community name followed by the
 * node's full value, and marks exactly one row as selected. The selection is just an index kept in
 * the adapter; changing it or the list triggers a full redraw, and getView restyles every row from
 * that index.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.entity.HousesInfo;
import com.solnerix.app.R;

import java.util.List;

/**
 * 位置显示的adapter
 */
public class LocAddAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<HousesInfo.HouseInfo> list;
    /**
     * Starts at 0, so the first row is highlighted until a caller picks another; an index outside
     * the list matches no row, so nothing is highlighted.
     */
    private int checkedPosition = 0;
    public LocAddAdapter(Activity activity, List<HousesInfo.HouseInfo> list) {
        super();
        this.inflater = activity.getLayoutInflater();
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up child views only for fresh rows; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_loc_add, null);
            holder.tv_loc_add = (TextView) convertView.findViewById(R.id.tv_loc_add);
            holder.iv_ischecked = (ImageView) convertView.findViewById(R.id.iv_ischecked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Name and node value are joined with no separator.
        holder.tv_loc_add.setText(list.get(position).getCommunityName()+list.get(position).getNodeFullVal());
        // Both branches set colour, icon and check visibility because a recycled view keeps
        // whatever styling its previous row had.
        if(checkedPosition == position){
            holder.tv_loc_add.setTextColor(Color.parseColor("#ffad00"));
            holder.tv_loc_add.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.add_yell), null, null, null);
            holder.iv_ischecked.setVisibility(View.VISIBLE);
        }else{
            holder.tv_loc_add.setTextColor(activity.getResources().getColor(R.color.gray_text));
            holder.tv_loc_add.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.add_gray),null,null,null);
            holder.iv_ischecked.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_loc_add;
        ImageView iv_ischecked;
    }

    /**
     * 刷新界面
     */
    public void setList(List<HousesInfo.HouseInfo> list) {
        // Keeps the caller's list reference; the selected index is not reset, so it may now point
        // to a different item or none.
        this.list = list;
        notifyDataSetChanged();
    }

    public void setCheckedPosition(int position){
        // Redraws all rows, so the old highlight is cleared without tracking the previous index.
        this.checkedPosition = position;
        notifyDataSetChanged();
    }

    public int getCheckedPosition(){
        return checkedPosition;
    }

}
