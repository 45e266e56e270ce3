/*
 * Lists payment periods, each row showing its period label and total plus a collapsible block with
 * one line per fee type and amount. A shared checked array holds each period's expanded state by
 * position; the row's CheckBox writes to it, and getView reads it back so recycled rows show the
 * right state. The fee block is rebuilt from scratch on every bind. setList resets expansion so
 * only the first period is open.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.entity.FeeTimeLIstResponse;
import com.solnerix.app.R;

import java.util.List;

/**
 * 缴费记录---外围
 */
public class RecordFeeTimeAdapter extends BaseAdapter {
	private List<FeeTimeLIstResponse.FeeTimeInfo> list;
	private List<FeeTimeLIstResponse.FeeTimeInfo.FeeInfo> listFee;
	private LayoutInflater inflater;
	private FeeMoneyAdapter adapter;//缴费记录---明细
	/**
	 * Expanded flag per period, indexed by position; it must be at least as long as the list,
	 * which the constructor and setList both ensure.
	 */
	private boolean[] checked;

	/**
	 * checked holds each period's expanded state, with at least one slot; the first period starts
	 * expanded.
	 */
	public RecordFeeTimeAdapter(Activity context, List<FeeTimeLIstResponse.FeeTimeInfo> list) {
		this.list = list;
		this.inflater = context.getLayoutInflater();

		if (list.size() == 0) {
			checked = new boolean[1];
			checked[0] = false;
		} else {
			checked = new boolean[list.size()];
			for (int i = 0; i < list.size(); i++) {
				checked[i] = (i == 0);
			}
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
		return position;
	}

	@Override
	public View getView(final int groupPosition, View mainView, ViewGroup parent) {

		ViewHolder holder = null;
		if(mainView==null){
			mainView = inflater.inflate(R.layout.single_pay_record_bill_new, null);
			holder  = new ViewHolder();

			holder.payRecordRL = (RelativeLayout) mainView.findViewById(R.id.payRecordRL);
			holder.dateTimeRecordTV = (TextView) mainView.findViewById(R.id.dateTimeRecordTV);
			holder.payMonenyTV = (TextView) mainView.findViewById(R.id.payMonenyTV);
			holder.up_downArraowTV = (CheckBox) mainView.findViewById(R.id.up_downArraowTV);
			holder.payRecordListLL = (LinearLayout) mainView.findViewById(R.id.payRecordListLL);

			mainView.setTag(holder);

			final LinearLayout finalPayRecordListLL = holder.payRecordListLL;
			final CheckBox finalup_downArraowTV = holder.up_downArraowTV;
			// The listener is bound once per inflated view; the checkbox's tag names the period it
			// shows. Calling setChecked with the current value does not fire the callback again.
			holder.up_downArraowTV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The tag set in getView names the period, so a tap on row 2 writes
					// checked[2].
					checked[(Integer) buttonView.getTag()] = isChecked;
					if (isChecked) {
						finalPayRecordListLL.setVisibility(View.VISIBLE);
						finalup_downArraowTV.setChecked(true);
					} else {
						finalPayRecordListLL.setVisibility(View.GONE);
						finalup_downArraowTV.setChecked(false);
					}

				}
			});

		}else {
			holder = (ViewHolder) mainView.getTag();
		}
		// The tag has to be set before setChecked, because setChecked fires the listener when the
		// value changes and the listener reads the tag; otherwise a recycled view would write the
		// flag of the period it showed before.
		holder.up_downArraowTV.setTag(groupPosition);
		holder.up_downArraowTV.setChecked(checked[groupPosition]);
		// Visibility is set here as well, because setChecked fires no callback when the recycled
		// box already holds that value.
		holder.payRecordListLL.setVisibility(checked[groupPosition] ? View.VISIBLE : View.GONE);
		
		// Drops the fee rows of whichever period this view showed before; without it, recycled
		// views would pile up children.
		holder.payRecordListLL.removeAllViews();
		
		// one child row per fee of this period
		List<FeeTimeLIstResponse.FeeTimeInfo.FeeInfo> feeList = list.get(groupPosition).getFeeList();
		// The view array and the holder's arrays are rebuilt on each bind, sized to this period's
		// fee count, so a period with zero fees leaves the block empty.
		View[] chield = new View[feeList.size()];
		holder.feeTypeTV = new TextView[feeList.size()];
		holder.feeMoneyTV = new TextView[feeList.size()];
		
		for (int i = 0; i < feeList.size(); i++) {
			chield[i] = inflater.inflate(R.layout.item_bill_new, null);
			holder.payRecordListLL.addView(chield[i]);
			holder.feeTypeTV[i]= ((TextView)chield[i].findViewById(R.id.feeType));
			holder.feeMoneyTV[i]= ((TextView) chield[i].findViewById(R.id.feeMoney));
			holder.feeTypeTV[i].setText("" + feeList.get(i).getFeeType());
			// The amount gets a yuan sign in front, e.g. a fee of 120 shows as ¥120.
			holder.feeMoneyTV[i].setText("¥" + feeList.get(i).getFeeMoney());
		}
		holder.dateTimeRecordTV.setText(list.get(groupPosition).getTimePeriod());
		holder.payMonenyTV.setText("" + list.get(groupPosition).getFeetimeTotalMoney());
		return mainView;
	}

	class ViewHolder {
		RelativeLayout payRecordRL;
		TextView dateTimeRecordTV;
		TextView payMonenyTV;
		CheckBox up_downArraowTV;
		LinearLayout payRecordListLL;
		TextView[] feeTypeTV;
		TextView[] feeMoneyTV;
	}
	
	public void setList(List<FeeTimeLIstResponse.FeeTimeInfo> list){
		this.list = list;
		// Math.max keeps one slot for an empty list so the write to index 0 stays in range; every
		// other period starts collapsed because a new boolean array is all false.
		checked = new boolean[Math.max(1, list.size())];
		checked[0] = true;
		notifyDataSetChanged();
	}
	
}
