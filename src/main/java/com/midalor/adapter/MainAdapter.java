/*
 * Builds the rows of a ListView from a list of ViewBaseBean items, choosing one of three layouts
 * by each item's view type: a block of shortcut views, an empty second block, or an event card.
 * Event cards are rebound on every getView call: switchView first sets which sections of the card
 * are visible for the event type, then the fields for that type are filled, and a MyClickListener
 * tied to that event opens the matching screen. Taps on the shortcut views go to the adapter's own
 * onClick. It only navigates for a logged-in user with a bound room; otherwise it opens login or
 * offers a binding dialog. setList swaps the backing list and makes the ListView request its rows
 * again.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.entity.MainBottomView;
import com.midalor.entity.ViewBaseBean;
import com.midalor.view.NormalDialog;
import com.solnerix.app.CommunityMarketActivity;
import com.solnerix.app.ConvenienceServiceActivityNew;
import com.solnerix.app.ExclusiveCustomerServiceActivity;
import com.solnerix.app.LoginActivity;
import com.solnerix.app.MyExpressActivity;
import com.solnerix.app.MyOrderListActivity;
import com.solnerix.app.MyPlaceManagerActivity;
import com.solnerix.app.OneKeyOpenDoorActivityNew;
import com.solnerix.app.R;
import com.solnerix.app.RepairProptryActivity;
import com.solnerix.app.RepairStateAndDetaisActivity;
import com.solnerix.app.SelfIndulgencePayActivity;
import com.solnerix.app.TemenemtComplainActivity;
import com.solnerix.app.ViallageNoticeActivityNew;
import com.solnerix.app.WebViewActivity;

import java.text.DecimalFormat;
import java.util.List;

import util.CommonUtil;

public class MainAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Must cover every value getItemViewType can return, since ListView expects types from 0 to
     * VIEW_TYPE - 1; items here may therefore only use 0, 1 or 2.
     */
    private  final int VIEW_TYPE = 3;

    private LayoutInflater inflater;
    private List<ViewBaseBean> list;
    private Activity activity;
    /**
     * Image loader shared through the application object, used for the advertisement and courier
     * images.
     */
    private BitmapTools bitmapTools;
    /**
     * Shared formatter from the application object; its pattern decides how many decimals the RXF
     * amount shows after the ¥ sign.
     */
    private DecimalFormat decimalFormat;
    private LinearLayout.LayoutParams params;

    /**
     * Keeps the list reference it is given, so changes made to that same list appear after
     * notifyDataSetChanged; setList swaps in a different list.
     */
    public MainAdapter(Activity activity, List<ViewBaseBean> list) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.list = list;
        bitmapTools = MainApplication.getInstance().getBitmapTools();
        decimalFormat = MainApplication.getInstance().getDf();
        // Built once and reused for every advertisement image, so each ad is as wide as
        // CommonUtil.getWidth reports and half as tall; a width of 1080 gives 1080×540.
        params = new LinearLayout.LayoutParams(CommonUtil.getWidth(activity), CommonUtil.getWidth(activity) / 2);
    }


    /**
     * Reads the type stored on each bean; it decides which layout getView inflates and which
     * recycled views the ListView offers back for that position.
     */
    @Override
    public int getItemViewType(int position) {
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

    /**
     * The position doubles as the id, so an id names a place in the list, not a particular event,
     * and shifts when setList changes the contents.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        // Computed once and used by all three switches below: inflate, reuse and bind.
        int type = getItemViewType(position);
        // A new view is inflated only when none is offered. The ListView only hands back a view
        // created for the same type, so the tag read in the else branch is the holder class set
        // here.
        if (convertView == null) {
            switch (type) {
                case 0:
                    // Type-0 rows get no tag or holder. Their click listeners are attached once at
                    // inflation and stay with the view when it is recycled, all routed to this
                    // adapter's onClick.
                    convertView = inflater.inflate(R.layout.main_first, null);
                    //便民功能监听
                    convertView.findViewById(R.id.property_noticTV).setOnClickListener(this);
                    convertView.findViewById(R.id.property_repairTV).setOnClickListener(this);
                    convertView.findViewById(R.id.property_payTV).setOnClickListener(this);
                    convertView.findViewById(R.id.property_serviceTV).setOnClickListener(this);
                    convertView.findViewById(R.id.property_customer_serviceTV).setOnClickListener(this);
                    convertView.findViewById(R.id.property_complaintTV).setOnClickListener(this);
                    convertView.findViewById(R.id.property_parcel_postTV).setOnClickListener(this);
                    convertView.findViewById(R.id.property_openTV).setOnClickListener(this);

                    break;
                case 1:
                    // Type-1 rows only carry an empty holder; nothing in them is bound per
                    // position.
                    holder1 = new ViewHolder1();
                    convertView = inflater.inflate(R.layout.main_second, null);
                    convertView.setTag(holder1);
                    break;
                case 2:
                    holder2 = new ViewHolder2();
                    convertView = inflater.inflate(R.layout.main_third, null);
                    // Every sub-view of the event card is looked up once and kept in the holder,
                    // so rebinding a recycled card needs no findViewById calls.
                    holder2.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                    holder2.rl_top = (RelativeLayout) convertView.findViewById(R.id.rl_top);
                    holder2.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder2.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                    holder2.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    holder2.iv_content = (ImageView) convertView.findViewById(R.id.iv_content);
                    //公告
                    holder2.ll_notice = (LinearLayout) convertView.findViewById(R.id.ll_notice);
                    holder2.tv_notice_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
                    holder2.tv_notice_content = (TextView) convertView.findViewById(R.id.tv_notice_content);
                    //账单
                    holder2.rl_rxf = (RelativeLayout) convertView.findViewById(R.id.rl_rxf);
                    holder2.tv_rxf_title = (TextView) convertView.findViewById(R.id.tv_rxf_title);
                    holder2.tv_rxf_content = (TextView) convertView.findViewById(R.id.tv_rxf_content);
                    holder2.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
                    //便民超市
                    holder2.ll_shop = (LinearLayout) convertView.findViewById(R.id.ll_shop);
                    holder2.tv_shop_nopay = (TextView) convertView.findViewById(R.id.tv_shop_nopay);
                    holder2.tv_shop_waitreceive = (TextView) convertView.findViewById(R.id.tv_shop_waitreceive);
                    holder2.tv_shop_waitcomment = (TextView) convertView.findViewById(R.id.tv_shop_waitcomment);
                    holder2.tv_shop_saled = (TextView) convertView.findViewById(R.id.tv_shop_saled);
                    //报事报修
                    holder2.rl_repair = (RelativeLayout) convertView.findViewById(R.id.rl_repair);
                    holder2.tv_repair_title = (TextView) convertView.findViewById(R.id.tv_repair_title);
                    holder2.tv_repair_content = (TextView) convertView.findViewById(R.id.tv_repair_content);
                    //业主投诉建议
                    holder2.rl_complain = (RelativeLayout) convertView.findViewById(R.id.rl_complain);
                    holder2.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
                    holder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder2.tv_complain_content = (TextView) convertView.findViewById(R.id.tv_complain_content);
                    holder2.tv_complain_count = (TextView) convertView.findViewById(R.id.tv_complain_count);
                    //我的快递
                    holder2.rl_send_express = (RelativeLayout) convertView.findViewById(R.id.rl_send_express);
                    holder2.iv_express = (ImageView) convertView.findViewById(R.id.iv_express);
                    holder2.tv_send_express_name = (TextView) convertView.findViewById(R.id.tv_send_express_name);
                    holder2.tv_send_express_num = (TextView) convertView.findViewById(R.id.tv_send_express_num);
                    holder2.tv_send_express_state = (TextView) convertView.findViewById(R.id.tv_send_express_state);
                    convertView.setTag(holder2);
                    break;
            }
        } else {
            // Reused views already hold their listeners (type 0) or their holder in the tag (types
            // 1 and 2), so only the holder is fetched.
            switch (type) {
                case 0:
                    break;
                case 1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case 2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;

            }
        }
        switch (type) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                // Type-2 entries must be MainBottomView.MainEvent objects; any other bean that
                // reports view type 2 fails this cast.
                final MainBottomView.MainEvent mainEvent = (MainBottomView.MainEvent) list.get(position);

                holder2.tv_date.setText(mainEvent.getEventTime());
                // A new listener is created on each pass so that a recycled card opens the event
                // now at this position, not the one it showed before.
                holder2.ll_item.setOnClickListener(new MyClickListener(activity, mainEvent));
                // Visibility is reset before any field is filled because a recycled card may still
                // show the section of a different event type.
                switchView(mainEvent.getEventType(), holder2);
                switch (mainEvent.getEventType()) {
                    case "NEWS":// 公告
                        holder2.iv_icon.setImageResource(R.drawable.main_item_notice_icon);
                        holder2.tv_type.setText("小区公告");
                        holder2.tv_notice_title.setText(mainEvent.getParam().getTitle());
                        // The leading spaces indent the first line of the notice body.
                        holder2.tv_notice_content.setText("      " + mainEvent.getParam().getContent());

                        break;
                    case "REPAIR":// 报事报修
                        holder2.iv_icon.setImageResource(R.drawable.main_item_repair_icon);
                        holder2.tv_type.setText("报事报修");
                        holder2.tv_repair_title.setText(mainEvent.getParam().getTitle());
                        holder2.tv_repair_content.setText(mainEvent.getParam().getContent());

                        break;
                    case "RXF":  // 睿性付
                        holder2.iv_icon.setImageResource(R.drawable.main_item_rxf_icon);
                        holder2.tv_type.setText("睿性付");
                        // The amount goes through the shared DecimalFormat and gets a ¥ prefix.
                        holder2.tv_rxf_content.setText("¥" + decimalFormat.format(mainEvent.getParam().getRxfMoney()));
                        // Only the exact string YES counts as overdue and shows the warning text
                        // in the first colour; any other value shows the new-bill text in the
                        // second colour. Both branches set the colour so that a recycled card does
                        // not keep the previous one.
                        if (mainEvent.getParam().getRxfOverdue().equals("YES")) {
                            holder2.tv_des.setText("有账单已逾期，请尽快还款");
                            holder2.tv_des.setTextColor(Color.parseColor("#ff4f01"));
                        } else {
                            holder2.tv_des.setText("有新帐单，请点击查看");
                            holder2.tv_des.setTextColor(Color.parseColor("#646464"));
                        }

                        break;
                    case "COMPLAIN": // 投诉留言
                        holder2.iv_icon.setImageResource(R.drawable.main_item_complain_icon);
                        holder2.tv_type.setText("投诉建议");
                        holder2.tv_name.setText(mainEvent.getParam().getTitle());
                        holder2.tv_complain_content.setText(mainEvent.getParam().getContent());
                        // The unread count is shown as text and the badge is hidden when the count
                        // is zero or below; for example, 0 unread hides it and 4 shows "4".
                        holder2.tv_complain_count.setText(mainEvent.getParam().getUnRead() + "");
                        holder2.tv_complain_count.setVisibility(mainEvent.getParam().getUnRead() > 0 ? View.VISIBLE : View.GONE);
                        break;
                    case "SHOPORDER": //超市订单
                        holder2.iv_icon.setImageResource(R.drawable.main_item_shop_icon);
                        holder2.tv_type.setText("小区超市");
                        // Each shop count is wrapped as (n) with only n coloured through
                        // Html.fromHtml; for example, 3 unpaid orders show as (3) with just the 3
                        // coloured. The same pattern follows for paid, not-yet-rated and sold
                        // counts.
                        String paystr = "(<font color='#fe582e'>" + mainEvent.getParam().getNoPay() + "</font>)";
                        holder2.tv_shop_nopay.setText(Html.fromHtml(paystr));
                        String receivestr = "(<font color='#fe582e'>" + mainEvent.getParam().getPayed() + "</font>)";
                        holder2.tv_shop_waitreceive.setText(Html.fromHtml(receivestr));
                        String commentstr = "(<font color='#fe582e'>" + mainEvent.getParam().getNoAppraise() + "</font>)";
                        holder2.tv_shop_waitcomment.setText(Html.fromHtml(commentstr));
                        String saledtstr = "(<font color='#fe582e'>" + mainEvent.getParam().getSale() + "</font>)";
                        holder2.tv_shop_saled.setText(Html.fromHtml(saledtstr));

                        break;
                    case "ADVERTISEMENT": //广告
                        // Ad images get the shared width-by-half-width params before loading. The
                        // image path from the event is appended to a fixed host, and default_icon
                        // is passed as the fallback resource.
                        holder2.iv_content.setLayoutParams(params);
                        bitmapTools.display(holder2.iv_content, "http://images.community.example" + mainEvent.getNewsImg(), R.drawable.default_icon);

                        break;
                    case "SENDEXPRESS": //寄快递
                        holder2.iv_icon.setImageResource(R.drawable.main_item_express_icon);
                        holder2.tv_type.setText("我的快递");
                        // The courier logo is loaded from the URL carried in the event, with the
                        // same fallback resource as the ad.
                        bitmapTools.display(holder2.iv_express, mainEvent.getParam().getExpressCompanyUrl(), R.drawable.default_icon);
                        holder2.tv_send_express_name.setText("收件人：" + mainEvent.getParam().getReceiverName());
                        String orderNum = mainEvent.getParam().getWaybillNum();
                        // Long waybill numbers are cut to keep the line short. A 15-character
                        // number shows its first 12 characters followed by "...", while 12
                        // characters or fewer show whole.
                        if (orderNum.length() > 12) {
                            orderNum = orderNum.substring(0, 12) + "...";
                        }
                        holder2.tv_send_express_num.setText(mainEvent.getParam().getExpressCompanyCode() + "：" + orderNum);
                        // TextUtils.isEmpty treats null and "" alike, so both show the "none"
                        // status text instead of a blank.
                        if (TextUtils.isEmpty(mainEvent.getParam().getDeliverStatus())) {

                            holder2.tv_send_express_state.setText("物流状态：暂无");
                        } else {

                            holder2.tv_send_express_state.setText("物流状态：" + mainEvent.getParam().getDeliverStatus());
                        }

                        break;
                    case "RECEIVEEXPRESS": //到件
                        holder2.iv_icon.setImageResource(R.drawable.main_item_express_icon);
                        holder2.tv_type.setText("我的快递");
                        // Arrival cards draw a fixed drawable into the large content image instead
                        // of loading one; switchView keeps both the header and this image visible
                        // for this type.
                        holder2.iv_content.setImageResource(R.drawable.main_item_express_receive);


                        break;
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Holds the activity and the single event it was built for. On click it picks the target
     * screen from the event type; for a type with no case, nothing is started.
     */
    class MyClickListener implements View.OnClickListener {
        private Activity activity;
        private MainBottomView.MainEvent mainEvent;

        public MyClickListener(Activity activity, MainBottomView.MainEvent mainEvent) {
            this.activity = activity;
            this.mainEvent = mainEvent;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (mainEvent.getEventType()) {
                case "NEWS":  // 公告详情
                    intent.setClass(activity, WebViewActivity.class);
                    // The news detail page opens in a WebViewActivity. Its URL carries the event's
                    // change id and the customer id of the current user, read from the application
                    // at click time.
                    intent.putExtra("url", "https://www.community.example/interface/community/community-news-details" + "?newsId=" + mainEvent.getEventChangeId() + "&cusId=" + MainApplication.getInstance().getUser_2().getCusId());
                    intent.putExtra("title", "公告详情");
                    activity.startActivity(intent);
                    break;
                case "REPAIR":    // 报修详情
                    intent.setClass(activity, RepairStateAndDetaisActivity.class);
                    Bundle bundle = new Bundle();
                    // The repair detail screen receives the event's change id under the key
                    // "changeId".
                    bundle.putString("changeId", mainEvent.getEventChangeId());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    break;
                case "RXF": //睿性付
                    intent.setClass(activity, SelfIndulgencePayActivity.class);
                    activity.startActivity(intent);
                    break;
                case "COMPLAIN": //投诉
                    intent.setClass(activity, TemenemtComplainActivity.class);
                    activity.startActivity(intent);
                    break;
                case "SHOPORDER": // 超市订单
                    intent.setClass(activity, MyOrderListActivity.class);
                    activity.startActivity(intent);
                    break;
                case "ADVERTISEMENT": //广告
                    intent.setClass(activity, WebViewActivity.class);
                    // The ad opens the event's own URL with its newsId appended as a query
                    // parameter.
                    intent.putExtra("url", mainEvent.getNewsUrl() + "?newsId=" + mainEvent.getNewsId());
                    // A title of 12 characters or more is shown as its first 10 characters plus
                    // "..."; shorter titles are passed whole.
                    intent.putExtra("title", mainEvent.getNewsTitle().length() > 11 ? mainEvent.getNewsTitle().substring(0, 10) + "..." : mainEvent.getNewsTitle());
                    activity.startActivity(intent);
                    break;
                case "SENDEXPRESS": //寄快递
                    intent.setClass(activity, MyExpressActivity.class);
                    activity.startActivity(intent);
                    break;
                // Sent and received parcels both open the same express screen.
                case "RECEIVEEXPRESS": //到件
                    intent.setClass(activity, MyExpressActivity.class);
                    activity.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Handles the type-0 shortcut views only. The checks run in order: a user who is not logged in
     * is sent to login; a logged-in user without a bound room gets the binding dialog; otherwise
     * the view id picks the screen.
     */
    @Override
    public void onClick(View v) {

        if (MainApplication.getInstance().getUser_2().isLogin()) {
            if (MainApplication.getInstance().getUser_2().isBindState()) {
                //业主绑定
                if (v.getId() == R.id.property_noticTV) {//小区公告
                    Intent intent = new Intent(activity, ViallageNoticeActivityNew.class);
                    activity.startActivity(intent);

                } else if (v.getId() == R.id.property_repairTV) {///报事报修
                    Intent intent = new Intent(activity, RepairProptryActivity.class);
                    activity.startActivity(intent);

                } else if (v.getId() == R.id.property_payTV) {///我的快递
                    Intent intent = new Intent(activity, MyExpressActivity.class);
                    activity.startActivity(intent);

                } else if (v.getId() == R.id.property_serviceTV) {///便民服务

                    Intent intent = new Intent(activity, ConvenienceServiceActivityNew.class);
                    activity.startActivity(intent);

                } else if (v.getId() == R.id.property_customer_serviceTV) {//专属客服
                    Intent intent = new Intent(activity, ExclusiveCustomerServiceActivity.class);
                    activity.startActivity(intent);
                } else if (v.getId() == R.id.property_complaintTV) {//物业投诉
                    Intent intent = new Intent(activity, TemenemtComplainActivity.class);
                    activity.startActivity(intent);
                } else if (v.getId() == R.id.property_parcel_postTV) {//便民超市
                    //跳有web链接
                    CusCommunityResponse.CusCommunity cusCommunity = MainApplication.getInstance().getCommunityInfo();
                    // A shop state that is present and not NO opens the in-app market. An empty,
                    // null or NO state falls back to a web page built from the community's shop
                    // path and community id.
                    if (!TextUtils.isEmpty(cusCommunity.getShopState()) && !cusCommunity.getShopState().equals("NO")) {
                        Intent intent = new Intent(activity, CommunityMarketActivity.class);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("title", "小区超市");
                        intent.putExtra("url", "https://www.community.example/interface/" + cusCommunity.getShopUrl() + "?communityId=" + cusCommunity.getCommunityId());
                        activity.startActivity(intent);
                    }
                } else if (v.getId() == R.id.property_openTV) {//一键开门
                    Intent intent = new Intent(activity, OneKeyOpenDoorActivityNew.class);
                    activity.startActivity(intent);
                }

            } else {
                gobunding();
            }
        } else {
            goLogin();
        }

    }

    private void goLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Asks whether to bind a room now. Confirming dismisses the dialog and opens the place
     * manager; cancelling only dismisses it.
     */
    private void gobunding() {
        NormalDialog.Builder builder = new NormalDialog.Builder(activity);
        builder.setMessage("您还未绑定房间，是否现在绑定?");
        builder.setSUREBtn(new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(activity, MyPlaceManagerActivity.class);
                activity.startActivity(intent);
            }
        }).setCHACELBtn(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the ListView requests every
     * row again; the new list's view types must still stay within 0 to 2.
     */
    public void setList(List<ViewBaseBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ViewHolder {
    }


    /**
     * Empty marker tagged onto type-1 rows; no views are cached or bound for them.
     */
    public class ViewHolder1 {
    }

    /**
     * Caches the views of the event card layout, grouped into a shared header (icon, type, date),
     * a large content image and one section per event type; switchView decides which of these are
     * shown.
     */
    public class ViewHolder2 {
        LinearLayout ll_item;
        RelativeLayout rl_top, rl_repair, rl_complain, rl_rxf, rl_send_express;
        LinearLayout ll_notice, ll_shop;
        ImageView iv_icon, iv_content, iv_head, iv_express;
        TextView tv_type, tv_date;
        TextView tv_notice_title, tv_notice_content;
        TextView tv_rxf_title, tv_rxf_content, tv_des;
        TextView tv_shop_nopay, tv_shop_waitreceive, tv_shop_waitcomment, tv_shop_saled;
        TextView tv_repair_title, tv_repair_content;
        TextView tv_name, tv_complain_content, tv_complain_count;
        TextView tv_send_express_name, tv_send_express_num, tv_send_express_state;
    }

    /**
     * NEWS, REPAIR, RXF, COMPLAIN, SHOPORDER and SENDEXPRESS each show the header and their own
     * section. ADVERTISEMENT shows only iv_content, and RECEIVEEXPRESS shows the header plus
     * iv_content. Every listed case sets all eight views, so the result does not depend on what a
     * recycled card showed before.
     */
    private void switchView(String type, ViewHolder2 viewHolder) {
        switch (type) {
            case "NEWS":// 公告
                viewHolder.rl_top.setVisibility(View.VISIBLE);
                viewHolder.iv_content.setVisibility(View.GONE);
                viewHolder.ll_notice.setVisibility(View.VISIBLE);
                viewHolder.rl_repair.setVisibility(View.GONE);
                viewHolder.rl_rxf.setVisibility(View.GONE);
                viewHolder.rl_complain.setVisibility(View.GONE);
                viewHolder.ll_shop.setVisibility(View.GONE);
                viewHolder.rl_send_express.setVisibility(View.GONE);
                break;
            case "REPAIR":// 报事报修
                viewHolder.rl_top.setVisibility(View.VISIBLE);
                viewHolder.iv_content.setVisibility(View.GONE);
                viewHolder.ll_notice.setVisibility(View.GONE);
                viewHolder.rl_repair.setVisibility(View.VISIBLE);
                viewHolder.rl_rxf.setVisibility(View.GONE);
                viewHolder.rl_complain.setVisibility(View.GONE);
                viewHolder.ll_shop.setVisibility(View.GONE);
                viewHolder.rl_send_express.setVisibility(View.GONE);
                break;
            case "RXF":  // 睿性付
                viewHolder.rl_top.setVisibility(View.VISIBLE);
                viewHolder.iv_content.setVisibility(View.GONE);
                viewHolder.ll_notice.setVisibility(View.GONE);
                viewHolder.rl_repair.setVisibility(View.GONE);
                viewHolder.rl_rxf.setVisibility(View.VISIBLE);
                viewHolder.rl_complain.setVisibility(View.GONE);
                viewHolder.ll_shop.setVisibility(View.GONE);
                viewHolder.rl_send_express.setVisibility(View.GONE);
                break;
            case "COMPLAIN": // 投诉留言
                viewHolder.rl_top.setVisibility(View.VISIBLE);
                viewHolder.iv_content.setVisibility(View.GONE);
                viewHolder.ll_notice.setVisibility(View.GONE);
                viewHolder.rl_repair.setVisibility(View.GONE);
                viewHolder.rl_rxf.setVisibility(View.GONE);
                viewHolder.rl_complain.setVisibility(View.VISIBLE);
                viewHolder.ll_shop.setVisibility(View.GONE);
                viewHolder.rl_send_express.setVisibility(View.GONE);
                break;
            case "SHOPORDER": //超市订单
                viewHolder.rl_top.setVisibility(View.VISIBLE);
                viewHolder.iv_content.setVisibility(View.GONE);
                viewHolder.ll_notice.setVisibility(View.GONE);
                viewHolder.rl_repair.setVisibility(View.GONE);
                viewHolder.rl_rxf.setVisibility(View.GONE);
                viewHolder.rl_complain.setVisibility(View.GONE);
                viewHolder.ll_shop.setVisibility(View.VISIBLE);
                viewHolder.rl_send_express.setVisibility(View.GONE);
                break;
            case "ADVERTISEMENT": //广告
                viewHolder.rl_top.setVisibility(View.GONE);
                viewHolder.iv_content.setVisibility(View.VISIBLE);
                viewHolder.ll_notice.setVisibility(View.GONE);
                viewHolder.rl_repair.setVisibility(View.GONE);
                viewHolder.rl_rxf.setVisibility(View.GONE);
                viewHolder.rl_complain.setVisibility(View.GONE);
                viewHolder.ll_shop.setVisibility(View.GONE);
                viewHolder.rl_send_express.setVisibility(View.GONE);
                break;
            case "SENDEXPRESS": //寄快递
                viewHolder.rl_top.setVisibility(View.VISIBLE);
                viewHolder.iv_content.setVisibility(View.GONE);
                viewHolder.ll_notice.setVisibility(View.GONE);
                viewHolder.rl_repair.setVisibility(View.GONE);
                viewHolder.rl_rxf.setVisibility(View.GONE);
                viewHolder.rl_complain.setVisibility(View.GONE);
                viewHolder.ll_shop.setVisibility(View.GONE);
                viewHolder.rl_send_express.setVisibility(View.VISIBLE);
                break;
            case "RECEIVEEXPRESS": //到件
                viewHolder.rl_top.setVisibility(View.VISIBLE);
                viewHolder.iv_content.setVisibility(View.VISIBLE);
                viewHolder.ll_notice.setVisibility(View.GONE);
                viewHolder.rl_repair.setVisibility(View.GONE);
                viewHolder.rl_rxf.setVisibility(View.GONE);
                viewHolder.rl_complain.setVisibility(View.GONE);
                viewHolder.ll_shop.setVisibility(View.GONE);
                viewHolder.rl_send_express.setVisibility(View.GONE);
                break;
        }
    }


}
