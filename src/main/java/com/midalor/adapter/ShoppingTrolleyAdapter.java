/*
 * Lays out a shopping trolley as one flat list that mixes shop header rows (type "tag") with goods
 * rows, each type with its own layout and holder. A boolean array, shopChecked, runs parallel to
 * the list and is seeded from each row's isChecked. A header click selects or clears every row
 * that shares the header's shopCode, and a goods click toggles one row. Each change, and each plus
 * or minus tap, goes to the matching listener with the whole array, the row index and that row's
 * flag. The listeners are called unconditionally, so each must be set before rows are tapped.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.LogUtils;

public class ShoppingTrolleyAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;
    private LayoutInflater inflater;

    /**
     * Callbacks for selection changes, minus taps and plus taps; each receives shopChecked itself,
     * so a listener sees later toggles too.
     */
    private CheckChangListener checkChangListener;
    private MinusNumListener minusListener;
    private AddNumListener addlistener;

    private BitmapTools bitmapTools;

    public void setCheckChangListener(CheckChangListener checkChangListener) {
        this.checkChangListener = checkChangListener;
    }

    public void setMinusListener(MinusNumListener minusListener) {
        this.minusListener = minusListener;
    }

    public void setAddlistener(AddNumListener addlistener) {
        this.addlistener = addlistener;
    }

    /**
     * One flag per list position, header rows included; its length is fixed when built, so it is
     * rebuilt whenever the list is replaced.
     */
    private boolean[] shopChecked;

    public ShoppingTrolleyAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        bitmapTools = new BitmapTools(context);
        // Each row's isChecked must hold a Boolean: the cast unboxes it, and a missing key throws
        // here.
        shopChecked = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            shopChecked[i] = (boolean) list.get(i).get("isChecked");
        }
    }


    /**
     * Replaces the rows and rebuilds shopChecked to the new length from their isChecked values; no
     * redraw is requested here.
     */
    public void setList(List<Map<String, Object>> list) {
        this.list = list;
        shopChecked = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            shopChecked[i] = (boolean) list.get(i).get("isChecked");
        }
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
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a type value equal to "tag" gives a header row; any other value gives a goods row.
        return (list.get(position).get("type").equals("tag") ? TAG_LAYOUT : ORDER_LAYOUT);
    }

    /**
     * View types must run from 0 to getViewTypeCount() - 1, so these two values pair with the
     * count of 2 below; ListView then only hands back a convertView of the same type, which keeps
     * the tag casts valid.
     */
    private static final int TAG_LAYOUT = 0;
    private static final int ORDER_LAYOUT = 1;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderTag viewHolderTag = null;
        ViewHolderOrder viewHolderOrder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TAG_LAYOUT:
                    convertView = inflater.inflate(R.layout.item_shopping_trolley_label, null);
                    viewHolderTag = new ViewHolderTag();
                    viewHolderTag.selectAll = (CheckBox) convertView.findViewById(R.id.select_btn);
                    viewHolderTag.shopNametv = (TextView) convertView.findViewById(R.id.shop_name_tv);
                    convertView.setTag(viewHolderTag);
                    break;
                case ORDER_LAYOUT:
                    convertView = inflater.inflate(R.layout.item_shopping_trolley_order, null);
                    viewHolderOrder = new ViewHolderOrder();
                    viewHolderOrder.selectbtn = (CheckBox) convertView.findViewById(R.id.select_btn);
                    viewHolderOrder.goodsImg = (ImageView) convertView.findViewById(R.id.order_img);
                    viewHolderOrder.goodsNametv = (TextView) convertView.findViewById(R.id.good_name_tv);
                    viewHolderOrder.pricetv = (TextView) convertView.findViewById(R.id.price_tv);
                    viewHolderOrder.minusBtn = (TextView) convertView.findViewById(R.id.minus_btn);
                    viewHolderOrder.addBtn = (TextView) convertView.findViewById(R.id.add_btn);
                    viewHolderOrder.numTv = (TextView) convertView.findViewById(R.id.num_tv);
                    convertView.setTag(viewHolderOrder);
                    break;
            }
        } else {
            switch (type) {
                case TAG_LAYOUT:
                    viewHolderTag = (ViewHolderTag) convertView.getTag();
                    break;
                case ORDER_LAYOUT:
                    viewHolderOrder = (ViewHolderOrder) convertView.getTag();
                    break;
            }
        }
        Map<String, Object> map = list.get(position);
        switch (type) {
            case TAG_LAYOUT:
                viewHolderTag.shopNametv.setText("" + map.get("shopName"));
                // A header click toggles its own flag, then copies the new value to every row with
                // a matching shopCode. Example: rows [header A, goods A, goods A, header B, goods
                // B] with nothing checked; clicking row 0 sets indices 0, 1 and 2 to true and
                // leaves 3 and 4 alone.
                viewHolderTag.selectAll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (shopChecked[position]) {
                            shopChecked[position] = false;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(position).get("shopCode").equals(list.get(i).get("shopCode"))) {
                                    shopChecked[i] = false;
                                }
                            }
                        } else {
                            shopChecked[position] = true;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(position).get("shopCode").equals(list.get(i).get("shopCode"))) {
                                    shopChecked[i] = true;
                                }
                            }
                        }
                        // The listener is told first, then notifyDataSetChanged redraws every
                        // checkbox from the updated array.
                        checkChangListener.onChang(shopChecked, position, shopChecked[position]);
                        notifyDataSetChanged();
                    }
                });
                LogUtils.e("shopChecked[position]:::" + shopChecked[position]);
                // Set from the array on every bind because a recycled header view may still show
                // another shop's state.
                if (shopChecked[position]) {
                    viewHolderTag.selectAll.setChecked(true);
                } else {
                    viewHolderTag.selectAll.setChecked(false);
                }

                break;
            case ORDER_LAYOUT:
                viewHolderOrder.goodsNametv.setText("" + map.get("goodsName"));
                viewHolderOrder.numTv.setText("" + map.get("num"));
                // Minus and plus pass on the index and the current flag; the adapter changes no
                // count itself, and numTv shows whatever num holds when the row is next bound.
                viewHolderOrder.minusBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        minusListener.minus(shopChecked, position, shopChecked[position]);
                    }
                });
                viewHolderOrder.addBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addlistener.add(shopChecked, position, shopChecked[position]);

                    }
                });
                // setChecked does not fire an OnClickListener, so restoring the state here cannot
                // trigger the toggle below.
                if (shopChecked[position]) {
                    viewHolderOrder.selectbtn.setChecked(true);
                } else {
                    viewHolderOrder.selectbtn.setChecked(false);
                }
                // Toggles only this goods row; the flag of its shop's header row is left as it is.
                viewHolderOrder.selectbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (shopChecked[position]) {
                            shopChecked[position] = false;
                        } else {
                            shopChecked[position] = true;
                        }
                        checkChangListener.onChang(shopChecked, position, shopChecked[position]);
                        notifyDataSetChanged();
                    }
                });
                // The image URL is the map's goodsimg value, with default_icon as the placeholder.
                bitmapTools.display(viewHolderOrder.goodsImg, "" + map.get("goodsimg"), R.drawable.default_icon);
                break;
        }


        return convertView;
    }

    /**
     * onChang is called after the toggle has already been written into the array it receives.
     */
    public interface CheckChangListener {
        void onChang(boolean[] shopChecked, int index, boolean isChecked);
    }

    /**
     * minus and add are called before anything in the array changes, so isChecked is the row's
     * flag as it stood at the tap.
     */
    public interface MinusNumListener {
        void minus(boolean[] shopChecked, int index, boolean isChecked);
    }

    public interface AddNumListener {
        void add(boolean[] shopChecked, int index, boolean isChecked);
    }

    private class ViewHolderTag {
        CheckBox selectAll;
        TextView shopNametv;
    }

    private class ViewHolderOrder {
        CheckBox selectbtn;
        ImageView goodsImg;
        TextView goodsNametv;
        TextView pricetv;
        TextView minusBtn;
        TextView addBtn;
        TextView numTv;
    }
}
