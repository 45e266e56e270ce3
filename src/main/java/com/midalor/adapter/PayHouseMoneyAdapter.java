/*
 * Binds map-backed house-payment rows through MyBaseAdapter's convert hook. It always shows the
 * "houseaddress" text and shows or hides the payment block depending on the row's "isExit" flag.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class PayHouseMoneyAdapter extends MyBaseAdapter {

	public PayHouseMoneyAdapter(Context context, List<Map<String, Object>> list, int item) {
		super(context, list, item);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> mapData, int position) {

		// 所需控件
		TextView singleHousePayTV = (TextView) holder.getView(R.id.singleHousePayTV);
		singleHousePayTV.setText(mapData.get("houseaddress") + "");

		LinearLayout payMoneyLL = (LinearLayout) holder.getView(R.id.payMoneyLL);
		// The entry must be present and hold a Boolean, because the cast and unboxing need a
		// non-null Boolean.
		boolean isExit = (Boolean) mapData.get("isExit");
		// Visibility is set in both branches so a recycled row never keeps the block state of an
		// earlier item.
		if (isExit) {
			payMoneyLL.setVisibility(View.VISIBLE);
		} else {
			payMoneyLL.setVisibility(View.GONE);
		}

		TextView payMoneyTV = (TextView) holder.getView(R.id.payMoneyTV);
		// The amount and wording are written even when the block is hidden, so the row is ready if
		// it is shown later.
		payMoneyTV.setText(mapData.get("money") + "");
		TextView daiJiaoTV = (TextView) holder.getView(R.id.daiJiaoTV);
		daiJiaoTV.setText(mapData.get("word") + "");

	}

}
