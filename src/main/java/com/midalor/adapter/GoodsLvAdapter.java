/*
 * Binds market products into rows with image, name, specification, price, sold-out badge and
 * plus/minus buttons. The product's stock and buy count decide which controls show, and a finished
 * touch on either button forwards the product and its row position to the host
 * CommunityMarketActivity through changeBuy. The hosting activity must therefore be a
 * CommunityMarketActivity, or the cast in the touch handlers fails.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.ProductResponse;
import com.solnerix.app.CommunityMarketActivity;
import com.solnerix.app.R;

import java.text.DecimalFormat;
import java.util.List;

public class GoodsLvAdapter extends BaseAdapter {

	private Activity activity;
	private List<ProductResponse.Product> list;
	private LayoutInflater inflater;
	private BitmapTools bitmapTools;
	private DecimalFormat df;
	public GoodsLvAdapter(Activity activity, List<ProductResponse.Product> list) {
		this.activity = activity;
		this.list = list;
		inflater = activity.getLayoutInflater();
		bitmapTools = MainApplication.getInstance().getBitmapTools();
		df = MainApplication.getInstance().getDf();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The new holder is only used for a fresh row; a recycled row replaces it with the one in
		// the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_goods, null);
			holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.tv_goods_description = (TextView) convertView.findViewById(R.id.tv_goods_description);
			holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.iv_reduce = (ImageView) convertView.findViewById(R.id.iv_reduce);
			holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.iv_sold_out = (ImageView) convertView.findViewById(R.id.iv_sold_out);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ProductResponse.Product product = list.get(position);
		// The product's image path is appended to a fixed host prefix, with default_icon used as
		// the fallback image.
		bitmapTools.display(holder.iv_image,"http://images.example"+product.getProductImg(), R.drawable.default_icon);
		holder.tv_goods_name.setText(product.getProductName());
		holder.tv_goods_description.setText(product.getProductSpecification());
		// Price formatting comes from the application's shared DecimalFormat, so every price in
		// the app uses one pattern.
		holder.tv_goods_price.setText("¥" + df.format(product.getProductPrice()));
		// With zero stock the add button is disabled and grayed; a disabled view does not pass
		// touches to its OnTouchListener, so no "YES" call is made for such a product.
		if (product.getProductSurplusNum() == 0) {//没货了
			holder.iv_sold_out.setVisibility(View.VISIBLE);
			holder.iv_add.setEnabled(false);
			holder.iv_add.setImageResource(R.drawable.add_goods_gray);
		} else {
			holder.iv_sold_out.setVisibility(View.GONE);
			holder.iv_add.setEnabled(true);
			holder.iv_add.setImageResource(R.drawable.add_goods_normal);
		}
		// The minus button and count appear only once at least one unit is chosen, e.g. buyNum 2
		// shows both with "2".
		if(product.getBuyNum()==0){
			holder.iv_reduce.setVisibility(View.GONE);
			holder.tv_count.setVisibility(View.GONE);
		}else{
			holder.iv_reduce.setVisibility(View.VISIBLE);
			holder.tv_count.setVisibility(View.VISIBLE);
			holder.tv_count.setText(""+product.getBuyNum());
		}
		// Listeners are set on every bind, not once per inflate, so they capture the current
		// product and position of a recycled row.
		holder.iv_reduce.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					((CommunityMarketActivity)activity).changeBuy("NO",product,0,position);
					break;
				case MotionEvent.ACTION_MOVE:
					break;

				default:
					break;
				}
				// Returning true consumes the whole gesture, which is needed to receive the
				// ACTION_UP that triggers changeBuy.
				return true;
			}
		});
		holder.iv_add.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					((CommunityMarketActivity)activity).changeBuy("YES",product,1,position);
					break;
				case MotionEvent.ACTION_MOVE:
					break;

				default:
					break;
				}
				return true;
			}
		});
		return convertView;
	}
	

	public void setList(List<ProductResponse.Product> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_goods_name;
		TextView tv_goods_description;
		TextView tv_goods_price;
		TextView tv_count;
		ImageView iv_reduce;
		ImageView iv_add;
		ImageView iv_image;
		ImageView iv_sold_out;
	}

}
