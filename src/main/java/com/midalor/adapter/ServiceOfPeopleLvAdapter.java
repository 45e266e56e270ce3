/*
 * Shows a list of stores, one row per ServiceOfpeopleResponse.ServiceInfo, with image, name,
 * address, sold-order count and star rating. getView inflates a single layout and reuses it
 * through a view holder kept in the tag. setList replaces the backing list and refreshes the view.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.entity.ServiceOfpeopleResponse;
import com.midalor.view.RoundImageView;
import com.solnerix.app.R;

import java.util.List;

public class ServiceOfPeopleLvAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ServiceOfpeopleResponse.ServiceInfo> list;
	private BitmapTools bitmapTools;

	public ServiceOfPeopleLvAdapter(Activity activity,
									List<ServiceOfpeopleResponse.ServiceInfo> list) {
		this.list = list;
		// Each adapter creates its own BitmapTools bound to the given activity rather than using a
		// shared instance.
		this.bitmapTools = new BitmapTools(activity);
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
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_service_people_adapter, null);
			holder = new ViewHolder();
			holder.iv_head = (RoundImageView) convertView.findViewById(R.id.header_img);
			holder.companyNameTV = (TextView) convertView.findViewById(R.id.companyNameTV);
			holder.companyAddressTV = (TextView) convertView.findViewById(R.id.companyAddressTV);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The store image id is a relative path that gets the image host prepended; default_icon
		// is passed as the loader's default drawable.
		bitmapTools.display(holder.iv_head, "http://images.app.example" + list.get(position).getStoreImgId(), R.drawable.default_icon);
		holder.companyNameTV.setText(list.get(position).getStoreName());
		holder.companyAddressTV.setText(list.get(position).getStoreAddress());
		holder.tv_count.setText("已售" + list.get(position).getOrderAmount() + "单");
		// The star level is shown twice: cast to float for the rating bar, and as text with a "分"
		// suffix, so 4.5 reads "4.5分".
		holder.ratingBar.setRating((float) list.get(position).getStarLevel());
		holder.tv_score.setText(list.get(position).getStarLevel() + "分");
		
		return convertView;
	}
	
	/**
	 * Replaces the backing list by reference and redraws; later changes to that list show up only
	 * after another notifyDataSetChanged.
	 */
	public void setList(List<ServiceOfpeopleResponse.ServiceInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		RoundImageView iv_head;
		TextView companyNameTV,tv_score,tv_count;
		RatingBar ratingBar;
		TextView companyAddressTV;
	}

}
