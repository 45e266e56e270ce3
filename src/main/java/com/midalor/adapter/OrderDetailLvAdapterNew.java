/*
 * Renders an order-detail screen as one list with four row layouts: label/value lines, a delivery
 * address, a purchased product and a timeline of order logs. Each ViewBaseBean reports its own
 * view type from 0 to 3. getView inflates the layout for that type the first time and caches its
 * child views in a matching holder stored as the view's tag, reusing that holder when the row is
 * recycled. It then binds the row by casting the bean to the entity type that view type carries.
 * Type-0 rows branch further on getContentPosition and, for base data, on a type string. setList
 * refreshes the list itself, while setShow only changes state that is read on the next bind.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.OrderDetailResponseNew;
import com.midalor.entity.ProductResponse;
import com.midalor.entity.ViewBaseBean;
import com.midalor.util.DensityUtil;
import com.midalor.view.RoundImageView;
import com.solnerix.app.OrderDetailActivity;
import com.solnerix.app.R;
import com.solnerix.business.view.flow.FlowPoint;
import com.solnerix.business.view.flow.FlowView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderDetailLvAdapterNew extends BaseAdapter {

	/**
	 * getItemViewType returns bean types used as indices 0 to 3, so ListView needs a count of at
	 * least 4 to keep a separate recycle pool for each layout.
	 */
	private final int VIEW_TYPE = 4;
	private List<ViewBaseBean> list;
	private LayoutInflater inflater;
	private BitmapTools bitmapTools;
	private Activity activity;
	private DecimalFormat df;
	/**
	 * Full-width divider 5dp tall, applied only under a pay-record row (contentPosition 2); every
	 * other type-0 row first restores the divider layout it was inflated with.
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * Read while binding product rows to show or hide the minimum-price and tip views.
	 */
	private boolean show;

	public OrderDetailLvAdapterNew(Activity activity, List<ViewBaseBean> list) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		// The image loader and the price formatter are shared instances taken from the application
		// singleton, not created per adapter.
		this.bitmapTools = MainApplication.getInstance().getBitmapTools();
		this.df = MainApplication.getInstance().getDf();

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 5.0F));

		this.list = list;
	}

	/**
	 * 设置商品项是否显示最低价格与提示
	 */
	public  void setShow(boolean show) {

		// No refresh is requested here, so rows already on screen change only when getView runs
		// again, for example after setList or a scroll.
		this.show = show;
	}

	@Override
	public int getItemViewType(int position) {
		// Each bean decides its own layout, and the value returned here selects the branch taken
		// in both switches of getView.
		return list.get(position).getViewType();
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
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
		ViewHolder holder = null;
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder_Logs holder_Logs = null;
		int type = getItemViewType(position);

		// A new row is inflated only when ListView has no recycled view to offer. Recycled views
		// come from the pool for the same type, so the tag cast in the else branch matches the
		// holder class.
		if (convertView == null) {
			switch (type) {
			case 0:
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_orderdetail_1, null);
				holder.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
				holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				holder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				holder.iv_jiantou = (ImageView) convertView.findViewById(R.id.iv_jiantou);
				holder.line = convertView.findViewById(R.id.line);
				// Captures the inflated text size (in pixels) and divider layout once, so that
				// later binds on a recycled row can restore them after other branches have changed
				// them.
				holder.leftTextSize = holder.tv_left.getTextSize();
				holder.lineParams = holder.line.getLayoutParams();
				convertView.setTag(holder);
				break;
			case 1:
				holder1 = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_orderdetail_address, null);
				holder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder1.tv_phone_number = (TextView) convertView.findViewById(R.id.tv_phone_number);
				holder1.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				convertView.setTag(holder1);
				break;
			case 2:
				holder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_order_detail_lsv, null);

				holder2.riv_goods_pic = (RoundImageView) convertView.findViewById(R.id.riv_goods_pic);

				holder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder2.tv_good_count = (TextView) convertView.findViewById(R.id.tv_good_count);
				holder2.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder2.tv_price_min = (TextView) convertView.findViewById(R.id.tv_price_min);
				holder2.tipsTV = (TextView) convertView.findViewById(R.id.tipsTV);

				convertView.setTag(holder2);

				break;

			case 3:
				holder_Logs = new ViewHolder_Logs();
				convertView = inflater.inflate(R.layout.item_orderdetail_logs, null);
				holder_Logs.flowTitleTV = (TextView) convertView.findViewById(R.id.flowTitleTV);
				holder_Logs.flowView = (FlowView) convertView.findViewById(R.id.flowView);
				convertView.setTag(holder_Logs);
				break;
			default:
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
				holder_Logs = (ViewHolder_Logs) convertView.getTag();
				break;
			default:
				break;
			}
		}

		// Binding step; exactly one holder is non-null here, chosen by the same type value used
		// above.
		switch (type) {
		case 0:
			// Resets the divider before any branch runs, because a recycled view may last have
			// shown a pay-record row with the thicker 5dp divider.
			holder.line.setLayoutParams(holder.lineParams);
			if (list.get(position).getContentPosition() == 0) {
				OrderDetailResponseNew.OrderDetailNew.OrderDetailShop shop = (OrderDetailResponseNew.OrderDetailNew.OrderDetailShop) list.get(position);
				// Uses the pixel unit because leftTextSize came from getTextSize, which returns
				// pixels; the base-data branches overwrite the size with fixed values.
				holder.tv_left.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.leftTextSize);
				holder.cb.setVisibility(View.GONE);
				holder.tv_des.setVisibility(View.GONE);
				holder.tv_left.setText(shop.getShopName());
				holder.tv_right.setVisibility(View.GONE);
			} else if (list.get(position).getContentPosition() == 1) {
				OrderDetailResponseNew.OrderDetailNew.OrderDetailBaseData baseData = (OrderDetailResponseNew.OrderDetailNew.OrderDetailBaseData) list.get(position);
				// The type string decides which label, value and side views appear; a string
				// matching no branch leaves the recycled row's text and visibility as they were
				// last bound.
				if (baseData.getType().equals("switch")) {
					holder.tv_left.setTextSize(12);
					holder.tv_left.setText(baseData.getValue());
					holder.cb.setVisibility(View.VISIBLE);
					// Toggling the checkbox reports the new state to the hosting activity, which
					// must be an OrderDetailActivity for this cast to succeed.
					holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton view, boolean isChecked) {
							((OrderDetailActivity) activity).isUseCredit(isChecked);

						}
					});
					holder.tv_right.setText("");
				} else if (baseData.getType().equals("cusCredits")) {
					holder.tv_left.setTextSize(14);
					holder.tv_left.setText("已使用积分抵扣" + baseData.getValue() + "元");
					holder.cb.setVisibility(View.GONE);
					holder.tv_des.setVisibility(View.GONE);
					holder.tv_right.setVisibility(View.VISIBLE);
					// The same value feeds both sides. For example, a value of 5 shows it inside
					// the left sentence and "-5" on the right.
					holder.tv_right.setText("-" + baseData.getValue());
				} else if (baseData.getType().equals("payMode")) {
					holder.tv_left.setTextSize(14);
					holder.tv_left.setText("支付方式");
					holder.cb.setVisibility(View.GONE);
					holder.tv_des.setVisibility(View.GONE);
					holder.tv_right.setVisibility(View.VISIBLE);
					holder.tv_right.setText(baseData.getValue());
				} else if (baseData.getType().equals("payMoney")) {
					holder.tv_left.setTextSize(14);
					holder.tv_left.setText("商品总额");
					holder.cb.setVisibility(View.GONE);
					holder.tv_des.setVisibility(View.GONE);
					holder.iv_jiantou.setVisibility(View.GONE);
					holder.tv_right.setVisibility(View.VISIBLE);
					holder.tv_right.setText(baseData.getValue());
				} else if (baseData.getType().equals("cusCoupon")) {
					holder.tv_left.setTextSize(14);
					holder.cb.setVisibility(View.GONE);
					holder.tv_right.setText("");
					holder.tv_des.setVisibility(View.VISIBLE);
					holder.tv_left.setText("优惠券");
					// The value must be a whole-number string. For example, "3" shows the arrow
					// and a count message on a red background, while "0" shows the no-coupon text
					// on grey.
					int count = Integer.valueOf(baseData.getValue());
					if (count > 0) {
						holder.iv_jiantou.setVisibility(View.VISIBLE);
						holder.tv_des.setText(count + "张优惠券可用");
						holder.tv_des.setBackgroundColor(Color.parseColor("#ff0000"));
					} else {
						holder.tv_des.setText("无优惠券可用");
						holder.tv_des.setBackgroundColor(Color.parseColor("#cacaca"));
					}

				} else if (baseData.getType().equals("reach")) {
					holder.tv_left.setTextSize(14);
					holder.tv_left.setText("送达时间");
					holder.cb.setVisibility(View.GONE);
					holder.tv_right.setVisibility(View.VISIBLE);
					holder.tv_right.setText(baseData.getValue());

				} else if (baseData.getType().equals("freight")) {
					holder.tv_left.setTextSize(14);
					holder.tv_left.setText("运费");
					holder.cb.setVisibility(View.GONE);
					holder.tv_right.setVisibility(View.VISIBLE);
					// Freight is shown with a leading plus; the discount branches below and above
					// use a leading minus.
					holder.tv_right.setText("+" + baseData.getValue());

				} else if (baseData.getType().equals("couponMoney")) {
					holder.tv_left.setTextSize(14);
					holder.tv_left.setText("优惠价格");
					holder.tv_right.setVisibility(View.VISIBLE);
					holder.tv_right.setText("-" + baseData.getValue());
					holder.cb.setVisibility(View.GONE);

				} else if (baseData.getType().equals("realMoney")) {
					holder.tv_left.setTextSize(14);
					holder.tv_left.setText("实付金额");
					holder.tv_right.setVisibility(View.VISIBLE);
					holder.tv_right.setText(baseData.getValue());
					holder.cb.setVisibility(View.GONE);

				} else if (baseData.getType().equals("payTime")) {
					holder.tv_left.setTextSize(14);
					holder.tv_left.setText("下单时间");
					holder.tv_right.setVisibility(View.VISIBLE);
					holder.tv_right.setText(baseData.getValue());
					holder.cb.setVisibility(View.GONE);

				} else if (baseData.getType().equals("realTime")) {
					holder.tv_left.setTextSize(14);
					holder.tv_left.setText("实际支付时间");
					holder.tv_right.setVisibility(View.VISIBLE);
					holder.tv_right.setText(baseData.getValue());
					holder.cb.setVisibility(View.GONE);

				} else if (baseData.getType().equals("appointmentTime")) {
					holder.tv_left.setTextSize(14);
					holder.tv_left.setText("预约时间");
					holder.tv_right.setVisibility(View.VISIBLE);
					holder.tv_right.setText(baseData.getValue());
					holder.cb.setVisibility(View.GONE);

				} else if (baseData.getType().equals("failureTime")) {
					holder.tv_left.setTextSize(14);
					holder.tv_left.setText("失效时间");
					holder.tv_right.setVisibility(View.VISIBLE);
					holder.tv_right.setText(baseData.getValue());
					holder.cb.setVisibility(View.GONE);

				}
			} else if (list.get(position).getContentPosition() == 2) {
				// Heading line for a payment record: "NO." followed by the record id on the left
				// and the state name on the right. It is the only row that swaps in the thicker
				// divider.
				OrderDetailResponseNew.OrderDetailNew.OrderDetailInfo detailInfo = (OrderDetailResponseNew.OrderDetailNew.OrderDetailInfo) list.get(position);
				holder.tv_left.setTextSize(14);
				holder.tv_left.setText("NO." + detailInfo.getPayRecordId());
				holder.tv_right.setText(detailInfo.getPayStateName());
				holder.tv_right.setVisibility(View.VISIBLE);
				holder.line.setLayoutParams(params);
			}
			break;
		case 1:
			// The area and detail parts of the address are joined with no separator between them.
			OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress orderDetailAddress = (OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress) list.get(position);
			holder1.tv_name.setText(orderDetailAddress.getAddressPerson());
			holder1.tv_phone_number.setText(orderDetailAddress.getAddressPhone());
			holder1.tv_address.setText(orderDetailAddress.getAddressArea() + orderDetailAddress.getAddressDetail());
			break;
		case 2:
			ProductResponse.Product product = (ProductResponse.Product) list.get(position);
			// The image path from the product is appended to a fixed host prefix, and default_icon
			// is passed as the placeholder resource.
			bitmapTools.display(holder2.riv_goods_pic, "http://images.sample-shop.example" + product.getProductImg(),
					R.drawable.default_icon);
			holder2.tv_name.setText(product.getProductName());

			holder2.tv_good_count.setText("数量：" + product.getBuyNum());
			// Price text is the currency sign followed by the shared DecimalFormat output.
			holder2.tv_price.setText("¥" + df.format(product.getProductPrice()));
			// Both views are set in each branch so a recycled product row never keeps the previous
			// visibility.
			if (show) {
				holder2.tv_price_min.setVisibility(View.VISIBLE);
				holder2.tipsTV.setVisibility(View.VISIBLE);
			} else {
				holder2.tv_price_min.setVisibility(View.GONE);
				holder2.tipsTV.setVisibility(View.GONE);
			}
			break;

		case 3:
			OrderDetailResponseNew.OrderDetailLog orderDetailLog = (OrderDetailResponseNew.OrderDetailLog) list.get(position);

			// An empty log list hides the title and timeline entirely instead of showing an empty
			// flow.
			if (orderDetailLog.getLogs().size() == 0) {
				holder_Logs.flowTitleTV.setVisibility(View.GONE);
				holder_Logs.flowView.setVisibility(View.GONE);
			} else {
				holder_Logs.flowTitleTV.setVisibility(View.VISIBLE);
				holder_Logs.flowView.setVisibility(View.VISIBLE);

				List<FlowPoint> flowPointList = new ArrayList<FlowPoint>();
				// Each log map becomes one flow point, with "logState" as its title and "user" and
				// "logTime" joined by a space as its content. For example, logState "Paid", user
				// "u1" and logTime "10:00" give the title "Paid" and the content "u1 10:00"; a
				// missing user or time appears as "null".
				for (Map<String, String> logsMap : orderDetailLog.getLogs()) {
					// 流程点标题
					String nodeTitle = logsMap.get("logState");
					// 操作人与时间
					String nodeTime = logsMap.get("user") + " " + logsMap.get("logTime");
					// 创建流程点
					FlowPoint flowPoint = new FlowPoint.Builder().setTitle(nodeTitle).setContent(nodeTime).build();

					flowPointList.add(flowPoint);
				}

				// 设置流程节点

				holder_Logs.flowView.setFlowPointList(flowPointList);
			}

			break;

		}

		return convertView;
	}

	/**
	 * Replaces the list reference and asks the list view to rebind every visible row.
	 */
	public void setList(List<ViewBaseBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Besides the child views, this holder keeps the layout's original text size and divider
	 * params so binds can undo changes made for an earlier row.
	 */
	class ViewHolder {
		TextView tv_left, tv_des, tv_right;
		CheckBox cb;
		ImageView iv_jiantou;
		View line;
		float leftTextSize;
		ViewGroup.LayoutParams lineParams;
	}

	class ViewHolder1 {
		TextView tv_name, tv_phone_number, tv_address;
	}

	class ViewHolder2 {

		TextView tv_name, tv_good_count, tv_price, tv_price_min, tipsTV;
		RoundImageView riv_goods_pic;
	}

	class ViewHolder_Logs {
		private TextView flowTitleTV;
		private FlowView flowView;
	}

}
