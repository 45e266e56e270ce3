/*
 * Adds no behaviour of its own: rows, count and setList all come from ChooseListViewAdapter.
 */
package com.midalor.adapter;

import android.content.Context;

import java.util.List;

/**
 * 报修选择房屋（或投诉选择类型）对话框里的文字列表，与ChooseListViewAdapter相同，只是参数顺序不同。
 */
public class ChooseHouseAdapter extends ChooseListViewAdapter {

	public ChooseHouseAdapter(List<String> list, Context context) {
		super(context, list);
	}
}
