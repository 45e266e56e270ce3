/*
 * Shows a parcel's tracking entries as a timeline, one row per LogisticsInformation with its
 * station text and accept time. The first position is highlighted with a green dot and black text;
 * later rows get a gray dot and gray text. Rows reuse a ViewHolder kept in the view tag, and
 * setList swaps the data and refreshes the list.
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

import com.midalor.entity.LogisticsInformationsResponse.LogisticsInformation;
import com.solnerix.app.R;

import java.util.List;

/**
 * 物流信息的适配器
 * 
 */
public class ExpressDateAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<LogisticsInformation> list;

	public ExpressDateAdapter(Activity activity,
			List<LogisticsInformation> list) {
		this.list = list;
		inflater = activity.getLayoutInflater();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_express_date, null);
			holder = new ViewHolder();
			holder.tv_time_1 = (TextView) convertView
					.findViewById(R.id.tv_time_1);
			holder.tv_time_2 = (TextView) convertView
					.findViewById(R.id.tv_time_2);
			holder.dotIV = (ImageView) convertView
					.findViewById(R.id.dotIV);
			holder.lineDotupTV = (TextView) convertView
					.findViewById(R.id.lineDotupTV);
			holder.lineDotdownTV = (TextView) convertView
					.findViewById(R.id.lineDotdownTV);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches are always set, because a recycled row may still carry the highlight or
		// gray style of the row it showed before.
		holder.dotIV
				.setImageResource(position == 0 ? R.drawable.green_point : R.drawable.gray_point_1);

		LogisticsInformation logisticsInformation = list.get(position);
		holder.tv_content.setText(logisticsInformation.getAcceptStation());
		// acceptTime must be at least 11 characters long, or substring throws. For a value shaped
		// like yyyy-MM-dd HH:mm:ss, this row gets HH:mm:ss.
		holder.tv_time_1.setText(logisticsInformation.getAcceptTime()
				.substring(11));
		// The first 11 characters hold the date plus its trailing space, with dashes turned into
		// dots, so yyyy-MM-dd becomes yyyy.MM.dd.
		holder.tv_time_2.setText(logisticsInformation.getAcceptTime()
				.substring(0, 11).replace("-", "."));
		holder.tv_content
				.setTextColor(position == 0 ? Color.BLACK : Color.parseColor("#909090"));
		holder.tv_time_1
		.setTextColor(position == 0 ? Color.BLACK : Color.parseColor("#909090"));
		holder.tv_time_2.setTextColor(position == 0 ? Color.BLACK : Color
				.parseColor("#909090"));
		return convertView;
	}

	/**
	 * Replaces the backing list by reference and redraws the timeline.
	 */
	public void setList(List<LogisticsInformation> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Cached row views. The two line views are found but left as the layout sets them.
	 */
	class ViewHolder {
		TextView tv_time_1, tv_time_2, tv_content;
		TextView lineDotupTV, lineDotdownTV;
		ImageView dotIV;
	}
}
