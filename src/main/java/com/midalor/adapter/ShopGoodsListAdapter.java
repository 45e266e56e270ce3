/*
 * Shows one goods image per row: MyBaseAdapter receives the context, data and row layout, and
 * convert loads each map's goodsurl into goods_img through a BitmapTools created for this adapter.
 */
package com.midalor.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.ext.tools.BitmapTools;
import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class ShopGoodsListAdapter extends MyBaseAdapter {
    private BitmapTools bitmapTools;


    public ShopGoodsListAdapter(Context mContext, List<Map<String, Object>> mData, int layoutItemID) {
        super(mContext, mData, layoutItemID);
        this.bitmapTools = new BitmapTools(mContext);
    }

    @Override
    public void convert(ViewHolder helper, Map<String, Object> item, int position) {
        ImageView goods_img = helper.getView(R.id.goods_img);
        // Concatenating with "" turns a missing goodsurl into the text null.
        bitmapTools.display(goods_img, "" + item.get("goodsurl"), R.drawable.default_icon);
    }
}
