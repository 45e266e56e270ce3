/*
 * Lets the user pick a payment method for the order passed in the intent and start paying for it.
 * getContent wires the views and then calls initData, which reads the order, shows its amount and
 * fetches the available methods into the list the adapter displays. Tapping an item only moves the
 * adapter's checked position. The confirm button runs toPay, which posts the checked method's
 * configId and hands the server's data to the matching payment helper. Results come back through
 * the handler or, for request code 1006, through onActivityResult.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.adapter.PayTypeListViewAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.NoPersonShopOrderResponse;
import com.midalor.entity.PayTypesResponse;
import com.midalor.pay.AliPayUtil;
import com.midalor.pay.WXPayUtil;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.CustomProgress;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.SharedPreferencesUtil;

public class NoPersonShopPayTypeActivity extends MyBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Read from the "object" extra with no null check, so the launching screen must always supply
     * it.
     */
    private NoPersonShopOrderResponse.NoPersonShopOrder order;
    private CustomProgress dialog;
    /**
     * The same list instance the adapter was built with; fetched methods are added here and toPay
     * indexes it with the adapter's checked position, so the two must stay in step.
     */
    private List<PayTypesResponse.PayType> list = new ArrayList<>();
    private PayTypeListViewAdapter adapter;
    /**
     * Copied from the order; payRecordId goes into both requests, while payType only filters the
     * method list.
     */
    private String payRecordId,payType;

    ListView lv_pay_type;
    TextView tv_price;
    Button btn_confirm_pay;

    @Override
    protected int setContent() {
        return R.layout.activity_pay_type;
    }

    @Override
    protected String setTitleStr() {
        return null;
    }

    @Override
    protected void getContent(View v) {
        // The base title bar is hidden because this layout has its own back view, handled in
        // onClick.
        hideBaseTitleRelative();
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_price = (TextView) findViewById(R.id.tv_price);
        btn_confirm_pay = (Button) findViewById(R.id.btn_confirm_pay);
        btn_confirm_pay.setOnClickListener(this);
        lv_pay_type = (ListView) findViewById(R.id.lv_pay_type);
        adapter = new PayTypeListViewAdapter(this, list);
        lv_pay_type.setAdapter(adapter);
        lv_pay_type.setOnItemClickListener(this);
        // Runs last so that tv_price, btn_confirm_pay and adapter exist before initData touches
        // them.
        initData();
    }

    @Override
    protected void sendIntent(Intent mIntent) {

    }

    private void initData() {
        order = (NoPersonShopOrderResponse.NoPersonShopOrder) getIntent().getSerializableExtra("object");
        payRecordId = order.getPayRecordId();
        payType = order.getPayType();
        tv_price.setText("¥" + order.getPayMoney());
        btn_confirm_pay.setText("确定支付  ¥" + order.getPayMoney());

        //  获取支付方式列表
        String url = "https://www.service-a.example/interface/mode-payment-list";
        Map<String,String> map = new HashMap<>();
        map.put("payRecordId",payRecordId);
        // payType is sent only when it is non-empty, so a null or empty type requests the
        // unfiltered list.
        if (!TextUtils.isEmpty(payType)){
            map.put("payType",payType);
        }
        // The dialog field is shared with toPay and the handler; each request path dismisses
        // whichever instance the field holds at that moment.
        dialog = CustomProgress.show(this, "", false, null);
        OkHttpClientManager.postAsyn(this, url, new OkHttpClientManager.ResultCallback<PayTypesResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(PayTypesResponse response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (response.isResult()) {
                    // Fills the shared list, and setList then refreshes the adapter with it.
                    list.addAll(response.getData());
                    adapter.setList(list);
                } else {
                    // A false result leaves the list empty, so a later confirm tap in toPay shows
                    // this same retry toast.
                    Toast.makeText(NoPersonShopPayTypeActivity.this, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

        }, map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_pay:
                toPay();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only records the selection; nothing is sent until the confirm button is tapped.
        adapter.setCheckPosition(position);
    }


    private void toPay() {
        dialog = CustomProgress.show(this, "", true, null);
        // An empty list means the method fetch failed or returned nothing, so there is no configId
        // to send.
        if (list.size() == 0) {
            Toast.makeText(this, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        } else {
            // The adapter's checked index picks which entry's configId is posted.
            int position = adapter.getPosition();
            final PayTypesResponse.PayType toPayType = list.get(position);
            String url = "https://www.service-a.example/interface/cash/choose-pay-mode";
            Map<String, String> map = new HashMap<>();
            String configId = toPayType.getConfigId();
            map.put("configId", configId);
            map.put("payRecordId",payRecordId);
            // cusId comes from the logged-in user held by MainApplication, next to the payment
            // record and the chosen method.
            map.put("cusId",MainApplication.getInstance().getUser_2().getCusId());
            OkHttpClientManager.postAsyn(this, url, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dialog.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    Log.i("result-----", response);
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("result")) {
                            // Branches on the configId chosen here, trimmed of whitespace; an id
                            // matching neither case does nothing beyond the dialog already
                            // dismissed.
                            switch (toPayType.getConfigId().trim()) {
                                case "pay.alipay":       //支付宝支付
                                    // For "pay.alipay", data is a plain string passed to
                                    // AliPayUtil along with handler, which later receives the
                                    // result as SDK_PAY_FLAG.
                                    String alipayInfo = jsonObject.getString("data");
                                    new AliPayUtil(NoPersonShopPayTypeActivity.this, handler, alipayInfo);
                                    break;

                                case "pay.weChat":     //微信支付
                                    // For "pay.weChat", data is an object: an unfinished flag and
                                    // its buyRecordId are saved to shared preferences first, then
                                    // the helper is launched with the whole object and the
                                    // "no_person_shop" tag.
                                    SharedPreferencesUtil.saveData(NoPersonShopPayTypeActivity.this, "weChat_pay_isFinshed", false);
                                    SharedPreferencesUtil.saveData(NoPersonShopPayTypeActivity.this,"buyRecordId",jsonObject.getJSONObject("data").getString("buyRecordId"));
                                    WXPayUtil.newInstance()
                                            .pay(NoPersonShopPayTypeActivity.this,
                                                    jsonObject.getJSONObject("data").toString(),
                                                    "no_person_shop");
                                    break;
                                default:

                            }
                        } else {
                            // A false result shows the server's own msg text.
                            Toast.makeText(NoPersonShopPayTypeActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached when the body is not JSON or lacks result, data or buyRecordId.
                        Toast.makeText(NoPersonShopPayTypeActivity.this, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }

            }, map);
        }
    }

    /**
     * Message 100 only dismisses the progress dialog, while SDK_PAY_FLAG carries the payment
     * result string to AliPayUtil.manageResultMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;

                case AliPayUtil.SDK_PAY_FLAG:
                    String resultInfo = (String) msg.obj;
                    AliPayUtil.manageResultMessage(NoPersonShopPayTypeActivity.this, resultInfo);
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1006 is passed back to the caller, after which this screen
        // closes; other results leave it open.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 1006:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
}
