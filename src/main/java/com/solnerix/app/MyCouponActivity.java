/*
 * Lists the customer's coupons in one of two modes, chosen by the useable intent extra. In browse
 * mode it shows every coupon and a title-bar button that opens ExchangeCouponActivity for a
 * result. In choose mode it asks for coupons usable at the given shop and address, and tapping one
 * posts the choice and, on success, returns the coupon id to the caller and closes. initCouponList
 * reloads the list after a successful exchange and whenever a CouponEvent arrives while the
 * activity is started, since the EventBus registration spans onStart to onStop.
 */
package com.solnerix.app;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.adapter.MyCouponLvAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.CouponsResponse;
import com.midalor.eventbean.CouponEvent;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.HaveBtnEmptyView;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**我的优惠券
 *
 */

public class MyCouponActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code for the exchange screen, checked in onActivityResult.
     */
    private static final int EXCHANGE_COUPON_REQUESTCODE = 1000;
    private PullToRefreshListView lv_my_coupon;
    private MyCouponLvAdapter adapter;
    /**
     * Replaced by each successful non-null response, so list positions match the adapter's rows
     * when a row is tapped.
     */
    private List<CouponsResponse.Coupon> list = new ArrayList<>();
    private HaveBtnEmptyView emptyView;
    private String title;
    private String shopId;
    private String addressId;
    /**
     * True for choose mode; getContent reads it from the intent before initCouponList uses it.
     */
    private boolean useable = false;

    @Override
    protected int setContent() {
        return R.layout.activity_my_coupon;
    }

    @Override
    protected String setTitleStr() {
        // The caller may supply a title; a null or empty one falls back to the default.
        title = getIntent().getStringExtra("title");
        return (!TextUtils.isEmpty(title))?title:"我的优惠券";
    }

    @Override
    protected void getContent(View view) {
        useable = getIntent().getBooleanExtra("useable", false);
        shopId = getIntent().getStringExtra("shopId");
        addressId = getIntent().getStringExtra("addressId");
        // Only browse mode gets the exchange button, so a screen that is picking a coupon offers
        // no exchange.
        if (!useable){
            TextView tv_right = getbtn_right();
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText("兑换优惠券");
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //兑换优惠券
                    Intent intent = new Intent(MyCouponActivity.this, ExchangeCouponActivity.class);
                    startActivityForResult(intent,EXCHANGE_COUPON_REQUESTCODE);
                }
            });
        }
        lv_my_coupon = (PullToRefreshListView) findViewById(R.id.lv_my_coupon);
        adapter = new MyCouponLvAdapter(this,list);
        lv_my_coupon.setAdapter(adapter);
        lv_my_coupon.setOnItemClickListener(this);
        emptyView = new HaveBtnEmptyView(this);
        // The empty view starts with a no-coupons notice, and its button is hidden.
        emptyView.getNoticeTv().setText("暂无优惠券");
        emptyView.getDefaultBtn().setVisibility(View.INVISIBLE);
        lv_my_coupon.setEmptyView(emptyView);
        initCouponList();
    }

    //初始化列表
    private void initCouponList(){
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        String url;
        // Choose mode uses a different endpoint and adds shopId and addressId from the intent.
        if(useable){
            url = "https://www.app-host.example/interface/coupon/cus-usable-coupon-list";
            paramsMap.put("shopId",shopId);
            paramsMap.put("addressId",addressId);
        }else{
            url = "https://www.app-host.example/interface/coupon/cus-coupon-list";
        }
        OkHttpClientManager.postAsyn(this, url, new OkHttpClientManager.ResultCallback<CouponsResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                emptyView.getProgressBar().setVisibility(View.INVISIBLE);
                emptyView.getImage().setVisibility(View.VISIBLE);
                emptyView.setNoticeStr("加载失败");
            }

            @Override
            public void onResponse(CouponsResponse response) {
                if(response.isResult()){
                    List<CouponsResponse.Coupon> data = response.getData();
                    // A null data field leaves list and adapter as they were, but the no-data
                    // notice below is still shown.
                    if(data != null){
                        list = data;
                        adapter.setList(list);
                    }
                    if(data == null || data.size()==0){
                        emptyView.getProgressBar().setVisibility(View.INVISIBLE);
                        emptyView.getImage().setVisibility(View.VISIBLE);
                        emptyView.setNoticeStr("暂无数据");
                    }
                }else{
                    // A false result is shown the same way as a request error.
                    emptyView.getProgressBar().setVisibility(View.INVISIBLE);
                    emptyView.getImage().setVisibility(View.VISIBLE);
                    emptyView.setNoticeStr("加载失败");
                }

            }
        },paramsMap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, whatever its request code.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            case EXCHANGE_COUPON_REQUESTCODE:
                initCouponList();
                break;
        }
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing in browse mode.
        if(useable){
            // Row positions are one ahead of list indices here, so position 1 selects list.get(0).
            chooseUseCoupon(list.get(position-1).getCouponId());
        }
    }

    //选择使用优惠券
    private void chooseUseCoupon(final int couponId){
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        paramsMap.put("couponId", couponId+"");
        // The response is parsed by hand as JSON with a boolean result and, on failure, a msg
        // text.
        OkHttpClientManager.postAsyn(this, "https://www.app-host.example/interface/shop/select-coupon", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(MyCouponActivity.this,"选择失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if(json.getBoolean("result")){
                        Intent intent = new Intent();
                        // The chosen id goes back to the caller as the couponId extra with
                        // RESULT_OK, and then the activity finishes.
                        intent.putExtra("couponId",couponId);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else{
                        // A rejected choice keeps the screen open and shows the server's msg.
                        Toast.makeText(MyCouponActivity.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; no toast or result follows.
                    e.printStackTrace();
                }
            }
        },paramsMap);

    }

    /**
     * Runs on the main thread, so the reload may touch views directly; it fires only between
     * onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponEvent(CouponEvent event){
        initCouponList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps events from reaching a stopped
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
