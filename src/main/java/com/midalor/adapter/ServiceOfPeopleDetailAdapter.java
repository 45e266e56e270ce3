/*
 * Renders a store's detail screen as one scrolling list of five row kinds: store header (0),
 * service price (1), comment count (2), single comment (3) and store notes (4). Each bean's
 * getViewType picks the layout, and getView casts the bean to the entity class tied to that type,
 * so a bean's type and class must agree. Click handlers on rows 1 and 2 read list.get(0) as a
 * ServiceOfpeopleResponse.ServiceInfo, so the first element must be the store-info bean. Buying
 * goes through buyNow, which posts the order and on success opens ChoosePayTypeActivity with
 * request code 1001 on the hosting activity.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.CommentListResponse;
import com.midalor.entity.ServiceOfPeopleDetail2Response;
import com.midalor.entity.ServiceOfPeopleDetail3;
import com.midalor.entity.ServiceOfPeopleDetailBean;
import com.midalor.entity.ServiceOfpeopleResponse;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.ToastUtil;
import com.midalor.view.CircleImageView;
import com.solnerix.app.AppointmentDetailActivity;
import com.solnerix.app.ChoosePayTypeActivity;
import com.solnerix.app.CommentListActivity;
import com.solnerix.app.R;
import com.solnerix.app.ServiceDetailActivity;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonUtil;

public class ServiceOfPeopleDetailAdapter extends BaseAdapter {
	private DecimalFormat df;
	private LayoutInflater inflater;
	private List<ServiceOfPeopleDetailBean> list;
	private BitmapTools bitmapTools;
	/**
	 * Number of distinct row layouts; getItemViewType must return values from 0 to 4 so that
	 * recycled views are only handed back to rows of the same type.
	 */
	private final int VIEW_TYPE = 5;
	private Activity activity;
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from the bean itself, so the order and mix of rows is decided entirely by
		// whoever builds the list.
		return list.get(position).getViewType();
	}

	/**
	 * The bitmap loader and number format are application-wide instances from MainApplication; the
	 * list is stored as given and read on every getView call.
	 */
	public ServiceOfPeopleDetailAdapter(Activity activity, List<ServiceOfPeopleDetailBean> list) {
		inflater = activity.getLayoutInflater();
		this.bitmapTools = MainApplication.getInstance().getBitmapTools();
		this.list = list;
		this.activity = activity;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// All five holders are built on every call, but only the one matching the row type is
		// filled in or taken from the tag; the others are discarded.
		ViewHolder holder = new ViewHolder();
		ViewHolder1 holder1 = new ViewHolder1();
		ViewHolder2 holder2 = new ViewHolder2();
		ViewHolder3 holder3 = new ViewHolder3();
		ViewHolder4 holder4 = new ViewHolder4();
		int type = getItemViewType(position);
		// A fresh view gets its layout inflated and its child views looked up once into the holder
		// stored as the tag; a recycled view comes from a row of the same type, so the casts below
		// match its tag.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = inflater.inflate(R.layout.item_service_people_detail_1, null);
				holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_top_pic = (ImageView) convertView.findViewById(R.id.iv_top_pic);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.iv_phone = (ImageView) convertView.findViewById(R.id.iv_phone);
				
				convertView.setTag(holder);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.item_service_people_detail_2, null);
				holder1.btn_buy = (TextView) convertView.findViewById(R.id.btn_buy);
				holder1.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder1.tv_price_min = (TextView) convertView.findViewById(R.id.tv_price_min);
				holder1.tv_price2_left = (TextView) convertView.findViewById(R.id.tv_price2_left);
				holder1.tv_price2 = (TextView) convertView.findViewById(R.id.tv_price2);
				// The strike-through flag stays on the paint across reuse, so it is set only when
				// the view is first inflated.
				holder1.tv_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				holder1.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder1.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				
				convertView.setTag(holder1);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.item_service_people_detail_3, null);
				holder2.rl_all_comment = (RelativeLayout) convertView.findViewById(R.id.rl_all_comment);
				holder2.tv_total_count = (TextView) convertView.findViewById(R.id.tv_total_count);
				
				convertView.setTag(holder2);
				break;
			case 3:
				convertView = inflater.inflate(R.layout.item_service_people_detail_4, null);
				holder3.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
				holder3.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder3.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder3.iv_score = (ImageView) convertView.findViewById(R.id.iv_score);
				holder3.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
				holder3.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				
				convertView.setTag(holder3);
				break;
			case 4:
				convertView = inflater.inflate(R.layout.item_service_people_explain, null);
				holder4.tv_service_type = (TextView) convertView.findViewById(R.id.tv_service_type);
				holder4.tv_shop_hours = (TextView) convertView.findViewById(R.id.tv_shop_hours);
				holder4.tv_shop_promise = (TextView) convertView.findViewById(R.id.tv_shop_promise);
				holder4.tv_pay_attention = (TextView) convertView.findViewById(R.id.tv_pay_attention);
				
				convertView.setTag(holder4);
				break;
			}
		} else {
			switch (type) {
			case 0:
				holder = (ViewHolder) convertView.getTag();
				break;
			case 1:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case 2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			case 3:
				holder3 = (ViewHolder3) convertView.getTag();
				break;
			case 4:
				holder4 = (ViewHolder4) convertView.getTag();
				break;
			}
		}
		
		switch (type) {
		case 0:
			final ServiceOfpeopleResponse.ServiceInfo serviceInfo = (ServiceOfpeopleResponse.ServiceInfo) list.get(position);
			// The image path from the entity is relative and gets the image host prepended;
			// default_icon is passed as the loader's default drawable.
			bitmapTools.display(holder.iv_top_pic, "http://images.app.example" + serviceInfo.getPrimaryImg(), R.drawable.default_icon);
			holder.tv_name.setText(serviceInfo.getStoreName());
			holder.tv_count.setText("已售出" + serviceInfo.getOrderAmount() + "单");
			holder.ratingbar.setRating((float) serviceInfo.getStarLevel());
			holder.tv_address.setText(serviceInfo.getStoreAddress());
			// A new listener is attached on each bind so that a recycled header dials the number
			// of the store now bound to it.
			holder.iv_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+serviceInfo.getStoreMobile()));
					activity.startActivity(intent);
				}
			});
			break;
		case 1:
			final ServiceOfPeopleDetail2Response.ServiceOfPeopleDetail2 serviceType = (ServiceOfPeopleDetail2Response.ServiceOfPeopleDetail2) list.get(position);
			// FLEXIBLE services are priced at the time of consumption: the minimum-price marker is
			// shown, the market price is hidden and the button books an appointment; any other
			// value shows the struck-out market price and the button buys through buyNow.
			if ("FLEXIBLE".equals(serviceType.getStandardType())) {
				holder1.tv_price_min.setVisibility(View.VISIBLE);
				holder1.tv_price2_left.setText("以实际消费为准");
				holder1.tv_price2.setVisibility(View.GONE);
				holder1.btn_buy.setText("立即预约");
				holder1.btn_buy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Store and community ids come from the first list element, which must be
						// the store-info bean.
						ServiceOfpeopleResponse.ServiceInfo serviceInfo=(ServiceOfpeopleResponse.ServiceInfo) list.get(0);
						AppointmentDetailActivity.startActivity(activity,serviceInfo.getStoreId(), serviceInfo.getCommunityId(), serviceType.getStoreServeId());
					}
				});
			} else {
				// Both branches set the same views' visibility, text and listener, so a recycled
				// row never keeps the other mode's state.
				holder1.tv_price_min.setVisibility(View.GONE);
				holder1.tv_price2_left.setText("门市价");
				holder1.tv_price2.setVisibility(View.VISIBLE);
				holder1.btn_buy.setText("立即购买");
				holder1.btn_buy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ServiceOfpeopleResponse.ServiceInfo serviceInfo = (ServiceOfpeopleResponse.ServiceInfo) list.get(0);
						buyNow(serviceInfo, serviceType);
					}
				});
			}
			holder1.tv_price.setText(df.format(serviceType.getVipPrice()));
			holder1.tv_price2.setText("¥" + df.format(serviceType.getMarketPrice()));
			String serverContent;
			// Text longer than 9 characters is cut to its first 8 plus "..."; a 10-character text
			// "ABCDEFGHIJ" shows as "ABCDEFGH...", while a 9-character text is shown whole.
			if(serviceType.getServeContent().length()>9){
				serverContent=serviceType.getServeContent().substring(0, 8)+"...";
			}else{
				serverContent=serviceType.getServeContent();
			}
			holder1.tv_type.setText(serverContent);
			// Opening the service detail passes both the service bean and the store bean as
			// Serializable extras under "storeService" and "serviceInfo".
			holder1.rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ServiceOfpeopleResponse.ServiceInfo serviceInfo=(ServiceOfpeopleResponse.ServiceInfo) list.get(0);
					Intent intent=new Intent(activity, ServiceDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("storeService", serviceType);
					bundle.putSerializable("serviceInfo", serviceInfo);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
			break;
		case 2:
			final ServiceOfPeopleDetail3 detail3;
			detail3 = (ServiceOfPeopleDetail3) list.get(position);
			holder2.rl_all_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ServiceOfpeopleResponse.ServiceInfo serviceInfo=(ServiceOfpeopleResponse.ServiceInfo) list.get(0);
					Intent intent = new Intent(activity, CommentListActivity.class);
					// The comment list is opened for the store's id, with appraisalType "STORE"
					// telling it which kind of comments to load.
					intent.putExtra("changeId", serviceInfo.getStoreId());
					intent.putExtra("appraisalType", "STORE");
					activity.startActivity(intent);
				}
			});
			holder2.tv_total_count.setText("评价（共" + detail3.getTotal() + "条）");
			break;
		case 3:
			final CommentListResponse.CommentItem comment = (CommentListResponse.CommentItem) list.get(position);
			bitmapTools.display(holder3.civ_head, "http://images.app.example" + comment.getCusHeadImg(), R.drawable.default_icon);
			holder3.tv_name.setText(comment.getCusLogName());
			
			// The comment time must be text in "yyyy-MM-dd HH:mm:ss" form; it is parsed in the
			// device's default time zone to epoch milliseconds.
			String str = comment.getDateTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				long millis = sdf.parse(str).getTime();
				String timeStr = String.valueOf(millis);
				// keep seconds only when the value is in milliseconds
				if (timeStr.length() == 13) {
					// Cutting a 13-digit millisecond value to its first 10 digits is the same as
					// dividing by 1000, giving whole seconds for CommonUtil.getStandardDate.
					timeStr = timeStr.substring(0, 10);
				}
				holder3.tv_date.setText(CommonUtil.getStandardDate(timeStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A switch on a String throws NullPointerException when the value is null; any value
			// other than the three listed leaves the icon and label unchanged.
			switch (comment.getSatisfaction()) {
			case "GOOD":
				holder3.iv_score.setImageResource(R.drawable.positive_checked);
				holder3.tv_score.setText("满意");
				break;
			case "GENERAL":
				holder3.iv_score.setImageResource(R.drawable.neutral_checked);
				holder3.tv_score.setText("一般");
				break;
			case "NEGATIVE":
				holder3.iv_score.setImageResource(R.drawable.negative_checked);
				holder3.tv_score.setText("不满意");
				break;
			}
			holder3.tv_content.setText(comment.getContent());
			break;
		case 4:
			// The notes row is also backed by a store-info bean, reading its service type, opening
			// hours, promise and notes.
			ServiceOfpeopleResponse.ServiceInfo serviceInfo1=(ServiceOfpeopleResponse.ServiceInfo) list.get(position);
			holder4.tv_service_type.setText(serviceInfo1.getServiceType());
			holder4.tv_shop_hours.setText(serviceInfo1.getBusinessHours());
			holder4.tv_shop_promise.setText(serviceInfo1.getStorePromise());
			holder4.tv_pay_attention.setText(serviceInfo1.getStoreNotes());
			break;
		}
		return convertView;
	}
	
	/**
	 * Swaps in a new list and triggers a redraw; the new list must follow the same first-element
	 * and type rules as the one given to the constructor.
	 */
	public void setList(List<ServiceOfPeopleDetailBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Posts the logged-in customer's id, the store's community id and the service id as form
	 * fields, then acts on the JSON reply.
	 */
	private void buyNow(final ServiceOfpeopleResponse.ServiceInfo serviceInfo,
			final ServiceOfPeopleDetail2Response.ServiceOfPeopleDetail2 serviceType) {
		Map<String, String> map = new HashMap<>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		map.put("communityId", serviceInfo.getCommunityId());
		// Concatenating with "" turns the id into its String form for the parameter map.
		map.put("storeServeId", serviceType.getStoreServeId()+"");
		
		OkHttpClientManager.postAsyn(activity, "https://www.app.example/interface/cash/store-serve-buy",
				new OkHttpClientManager.ResultCallback<String>() {
			
					@Override
					public void onError(Request paramRequest, Exception e) {
						// Network or request failures only print the trace and show a generic
						// retry toast.
						e.printStackTrace();
						ToastUtil.show("购买失败，请稍后重试");
					}

					@Override
					public void onResponse(String json) {
						Log.i("result----", json);
						try {
							JSONObject object = new JSONObject(json);
							// A reply with "result" true must carry "data" with "payRecordId" and
							// "payType"; a missing key throws JSONException, which is only
							// printed, so nothing is shown to the user.
							boolean result = object.getBoolean("result");
							if (result) {
								Intent intent = new Intent(activity, ChoosePayTypeActivity.class);
								intent.putExtra("communityId", serviceInfo.getCommunityId());
								intent.putExtra("payRecordId", object.getJSONObject("data").getString("payRecordId"));
								intent.putExtra("payType", object.getJSONObject("data").getString("payType"));
								// Request code 1001 lets the hosting activity's onActivityResult
								// recognise the payment outcome.
								activity.startActivityForResult(intent, 1001);
							} else {
								// When "result" is false, the server's "msg" text is shown as a
								// toast.
								String msg = object.getString("msg");
								ToastUtil.show(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, map);
		
	}
	
	/**
	 * Cached child views for the store header row (type 0).
	 */
	class ViewHolder {
		ImageView iv_top_pic,iv_phone;
		RatingBar ratingbar;
		TextView tv_name;
		TextView tv_count,tv_address;
	}
	/**
	 * Cached child views for the service price row (type 1); rl is the whole row, clickable to
	 * open the service detail.
	 */
	class ViewHolder1 {
		TextView tv_price;
		TextView tv_price_min;
		TextView tv_price2;
		TextView tv_price2_left;
		TextView btn_buy;
		TextView tv_type;
		RelativeLayout rl;
	}
	/**
	 * Cached child views for the comment-count row (type 2).
	 */
	class ViewHolder2 {
		RelativeLayout rl_all_comment;
		TextView tv_total_count;
	}
	/**
	 * Cached child views for a single comment row (type 3).
	 */
	class ViewHolder3 {
		CircleImageView civ_head;
		TextView tv_name;
		TextView tv_date;
		ImageView iv_score;
		TextView tv_score;
		TextView tv_content;
	}
	/**
	 * Cached child views for the store notes row (type 4).
	 */
	class ViewHolder4 {
		TextView tv_service_type;
		TextView tv_shop_hours;
		TextView tv_shop_promise;
		TextView tv_pay_attention;
	}

}
