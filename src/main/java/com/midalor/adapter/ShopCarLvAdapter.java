/*
 * Binds shopping-cart products to list rows, each showing image, name, specification, price and
 * count, and routes taps on the minus, plus and check icons to ShopCarActivity. Every handler
 * casts the hosting activity to ShopCarActivity, so it must be one. A tap on the row body opens
 * the product page in WebViewActivity. Rows are recycled through a tag-held ViewHolder, and
 * setList swaps the data list as a whole.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.ShopCarProductResponse.ShopCarProduct;
import com.midalor.view.NormalDialog;
import com.solnerix.app.R;
import com.solnerix.app.ShopCarActivity;
import com.solnerix.app.WebViewActivity;

import java.text.DecimalFormat;
import java.util.List;

public class ShopCarLvAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<ShopCarProduct> list;
	private DecimalFormat df;
	private BitmapTools bitmapTools;
	/**
	 * The formatter and image loader come from the MainApplication singleton, so all rows share
	 * them; the list is kept by reference.
	 */
	public ShopCarLvAdapter(Activity activity,List<ShopCarProduct> list) {
		this.inflater = activity.getLayoutInflater();
		this.df = MainApplication.getInstance().getDf();
		this.bitmapTools = MainApplication.getInstance().getBitmapTools();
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
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its views cached in a ViewHolder stored as the tag; recycled rows skip every
		// findViewById.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_shop_car, null);
			holder = new ViewHolder();
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.iv_sold_out = (ImageView) convertView.findViewById(R.id.iv_sold_out);
			holder.iv_reduce = (ImageView) convertView.findViewById(R.id.iv_reduce);
			holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.tv_goods_description = (TextView) convertView.findViewById(R.id.tv_goods_description);
			holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final ShopCarProduct product = list.get(position);
		// Both branches set visibility, enabled state and icon, because a recycled row still
		// carries whatever the previous product left there.
		if(product.getProductSoldOut().equals("NO")){
			holder.iv_sold_out.setVisibility(View.VISIBLE);
			holder.iv_add.setEnabled(false);
			holder.iv_add.setImageResource(R.drawable.add_goods_gray);
		}else{
			holder.iv_sold_out.setVisibility(View.GONE);
			holder.iv_add.setEnabled(true);
			holder.iv_add.setImageResource(R.drawable.add_goods_normal);
		}
		holder.iv_check.setImageResource(
				product.getChecked().equals("YES")?R.drawable.choosed:R.drawable.choose_normal);
		// The product's image path is appended to a fixed host, with default_icon as the
		// placeholder resource.
		bitmapTools.display(holder.iv_image, "http://images.mall.example"+product.getProductImg(), R.drawable.default_icon);
		holder.tv_goods_name.setText(product.getProductName());
		holder.tv_goods_description.setText(product.getProductSpecification());
		holder.tv_goods_price.setText("¥"+df.format(product.getProductPrice()));
		// Concatenating with "" makes the count a string, since setText with an int would look it
		// up as a string resource id.
		holder.tv_count.setText(product.getBuyNum()+"");
		// Listeners are reattached on every bind so each captures this row's product; on a
		// recycled view the old ones would point at another item.
		holder.iv_reduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At a count of 1 the minus tap asks for confirmation first; above 1 it calls
				// changeBuy with "NO" directly.
				if(product.getBuyNum()==1){
					showRemoveProductDialog(product);
				}else{
					((ShopCarActivity)activity).changeBuy("NO", product);
				}
			}
		});
		holder.iv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ShopCarActivity)activity).changeBuy("YES", product);
			}
		});
		holder.iv_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the opposite of the current checked flag along with the trolley and shop
				// ids; the icon is not changed here and only updates when the row is bound again.
				if(product.getChecked().equals("YES")){
					((ShopCarActivity)activity).setProductChooseState(product.getTrolleyId(), product.getShopId(), "NO");
				}else{
					((ShopCarActivity)activity).setProductChooseState(product.getTrolleyId(), product.getShopId(), "YES");
				}
			}
		});
		holder.ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the product page for this product id in WebViewActivity, with a fixed
				// title and post=false passed as extras.
				Intent intent = new Intent(activity,WebViewActivity.class);
				intent.putExtra("url", ("https://www.mall.example/interface/shop/product-info?productId="+product.getProductId()));
				intent.putExtra("title", "商品详情");
				intent.putExtra("post", false);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Both buttons dismiss the dialog; only confirm calls changeBuy with "NO", the same call a
	 * minus tap makes when the count is above 1.
	 */
	private void showRemoveProductDialog(final ShopCarProduct product){
		NormalDialog.Builder builder = new NormalDialog.Builder(activity);
		builder.setMessage("确定移除"+product.getProductName()+"吗？").setSUREBtn(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((ShopCarActivity)activity).changeBuy("NO", product);
				dialog.dismiss();
			}
		}).setCHACELBtn(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	class ViewHolder{
		ImageView iv_check;
		ImageView iv_image;
		ImageView iv_sold_out;
		ImageView iv_reduce;
		ImageView iv_add;
		TextView tv_goods_name;
		TextView tv_goods_description;
		TextView tv_goods_price;
		TextView tv_count;
		LinearLayout ll;
	}
	/**
	 * Replaces the backing list and redraws; getCount, getItem and getView all read this field, so
	 * they follow the new list at once.
	 */
	public void setList(List<ShopCarProduct> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
}
