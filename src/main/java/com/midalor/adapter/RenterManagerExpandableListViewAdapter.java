/*
 * Shows an owner's houses as groups and each house's renters as children in an expandable list. A
 * group row shows the community name and node path and has an add button that opens a centered
 * popup form; submitting it passes the trimmed name and phone, the house and the popup to
 * RenterManagerActivity.addRenter. A child row shows a colored circle, a head image, the name and
 * the phone, and its delete button asks for confirmation before calling deleteRenter with the
 * renter's node customer id.
 */
package com.midalor.adapter;

import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.OwnerHousesResponse;
import com.midalor.view.NormalDialog;
import com.solnerix.app.R;
import com.solnerix.app.RenterManagerActivity;

import java.util.List;

public class RenterManagerExpandableListViewAdapter implements ExpandableListAdapter {

    private List<OwnerHousesResponse.OwnerHouse> list;//数据
    private LayoutInflater inflater;
    /**
     * The view the add-renter popup is anchored to when it is shown at the center.
     */
    private View parentView;
    /**
     * Holds the popup opened last; each opening replaces it, and the close button dismisses it and
     * sets it to null.
     */
    private PopupWindow popupWindow;
    private RenterManagerActivity activity;
    private BitmapTools bitmapTools;

    public RenterManagerExpandableListViewAdapter(RenterManagerActivity context, View parentView, List<OwnerHousesResponse.OwnerHouse> list) {
        inflater = context.getLayoutInflater();
        this.parentView = parentView;
        this.list = list;
        this.activity = context;
        bitmapTools = MainApplication.getInstance().getBitmapTools();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    /**
     * 得到对应group的item数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's children are the entries of its getMaps list, the renters bound to that house.
        return list.get(groupPosition).getMaps().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    /**
     * 得到指定 group条目的child
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getMaps().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group, e.g. the first renter of every house gets id
        // 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.parent_item, null);
            holder = new ParentViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_house_detail_address);
            holder.iv_add_renter = (ImageView) convertView.findViewById(R.id.iv_add_renter);
            convertView.setTag(holder);
        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }

        //通过viewHolder得到viewItem中的控件
        holder.iv_add_renter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddRenterPopupWindow(list.get(groupPosition));
            }
        });
        // The label joins community name and node path with three spaces, e.g. community A and
        // node 3-201 give "A   3-201".
        holder.tv_name.setText(list.get(groupPosition).getCommunityName() + "   " + list.get(groupPosition).getNodeFullVal());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.child_item, null);
            holder = new ChildViewHolder();
            holder.iv_circle = (ImageView) convertView.findViewById(R.id.iv_circle);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        //通过viewHolder得到viewItem中的控件
        if (childPosition % 3 == 0) {
            holder.iv_circle.setImageResource(R.drawable.circle1);
        } else if (childPosition % 3 == 1) {
            holder.iv_circle.setImageResource(R.drawable.circle2);
        } else if (childPosition % 3 == 2) {
            holder.iv_circle.setImageResource(R.drawable.circle3);
        }
        // Final, so the delete listener captures this child's renter rather than whatever the
        // recycled view shows later.
        final OwnerHousesResponse.OwnerHouse.Renter renter = list.get(groupPosition).getMaps().get(childPosition);
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfigDialog(renter.getNodeCusId());
            }
        });
        // The renter's head image path is appended to a fixed host prefix, and defualt_head_img
        // goes in as the third argument.
        bitmapTools.display(holder.iv_head, "http://images.homeservice.example" + renter.getCusHeadImg(), R.drawable.defualt_head_img);
        // With both names set the row reads "X(Y)" for cusName X and anotherName Y; with cusName
        // empty it reads anotherName alone; otherwise it reads cusName.
        if (!TextUtils.isEmpty(renter.getAnotherName()) && !TextUtils.isEmpty(renter.getCusName())) {
            holder.tv_name.setText(renter.getCusName() + "(" + renter.getAnotherName() + ")");
        } else if (TextUtils.isEmpty(renter.getCusName())) {
            holder.tv_name.setText(renter.getAnotherName());
        } else holder.tv_name.setText(renter.getCusName());

        holder.tv_phone.setText(renter.getCusPhone());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * 判断是否为空
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    /**
     * A new popup is built on every call; the focusable flag lets the EditTexts take typing, and
     * SOFT_INPUT_ADJUST_RESIZE lets the keyboard resize the window instead of covering the fields.
     */
    private void showAddRenterPopupWindow(final OwnerHousesResponse.OwnerHouse house) {
        final View popupWindow_view = inflater.inflate(R.layout.add_renter_popupwindow, null, false);
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        TextView tv_house_name = (TextView) popupWindow_view.findViewById(R.id.tv_house_name);
        tv_house_name.setText(house.getCommunityName() + "   " + house.getNodeFullVal());

        final EditText et_name = (EditText) popupWindow_view.findViewById(R.id.et_name);
        final EditText et_phone = (EditText) popupWindow_view.findViewById(R.id.et_phone);
        popupWindow_view.findViewById(R.id.btn_add_renter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String anotherName = et_name.getText().toString().trim();
                String cusPhone = et_phone.getText().toString().trim();
                // Empty fields go through as empty strings, and the current popup is handed over
                // together with the house.
                activity.addRenter(anotherName, cusPhone, house, popupWindow);
            }
        });

        popupWindow_view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the field is cleared, the next add tap builds a fresh popup.
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }

    /**
     * Asks for confirmation through NormalDialog; both buttons dismiss the dialog, and only the
     * SURE button calls deleteRenter, with the id turned into text, e.g. 57 becomes "57".
     */
    private void showConfigDialog(final int nodeCusId) {
        NormalDialog.Builder builder = new NormalDialog.Builder(activity);
        builder.setMessage("确认解绑该租客?");
        builder.setSUREBtn(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.deleteRenter("" + nodeCusId);
            }
        })
                .setCHACELBtn(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Caches the child row's five views in the row's tag, so rebinding skips the findViewById
     * lookups.
     */
    class ChildViewHolder {
        ImageView iv_head;
        ImageView iv_circle;
        ImageView iv_delete;
        TextView tv_name;
        TextView tv_phone;
    }

    class ParentViewHolder {
        TextView tv_name;
        ImageView iv_add_renter;
    }
}
