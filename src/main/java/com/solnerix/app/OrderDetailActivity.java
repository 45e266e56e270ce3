/*
 * Shows one order as a list of mixed rows with a bottom action bar, either for an existing pay
 * record (goType "order_list") or for an order being built from a shop (goType "shop"). loadData
 * posts to the server, turns the response into typed rows for the list adapter, and calls
 * switchBottomButtonState, which sets the bottom button labels from the pay state. onClick then
 * acts on those same labels. Coupon, address and credit changes each update a value and call
 * loadData again. In shop mode, generatePay creates a pay record and hands off to the payment or
 * result screen, and onActivityResult may then switch the page to order-list mode.
 */
package com.solnerix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.midalor.adapter.AddressListLvAdapter;
import com.midalor.adapter.OrderDetailLvAdapterNew;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.OrderDetailResponseNew;
import com.midalor.entity.ProductResponse;
import com.midalor.entity.ShopResponse;
import com.midalor.entity.ViewBaseBean;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.NormalDialog;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页
 */
public class OrderDetailActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which screen
     * returned. The coupon, pay and comment codes each lead to their own reload or finish path
     * there.
     */
    private static final int ADD_ADDRESS_REQUESTION = 1000;
    private static final int TO_CHOOSE_COUPON_REQUESTION = 1001;
    private static final int TO_PAY_REQUESTION = 1002;
    private static final int TO_COMMENT_REQUESTION = 1003;

    private ImageView iv_back;
    private RelativeLayout rl_parent;
    private ListView lv_order_detail;
    private TextView btn_left;
    private TextView btn_right_1;
    private TextView btn_right;

    /**
     * The adapter draws each ViewBaseBean by its view type. list is its backing list; each
     * successful load clears it and rebuilds it from scratch.
     */
    private OrderDetailLvAdapterNew adapter;
    private List<ViewBaseBean> list = new ArrayList<>();
    /**
     * Filled by getReceiveAddressListData and shown in the address popup. It is cleared before
     * every fetch, so repeated taps on the address row do not stack entries.
     */
    private List<OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress> addressList = new ArrayList<>();
    /**
     * Last successful detail response. switchBottomButtonState reads its pay state, pay type and
     * money, and onItemClick reads the first data entry's address id from it.
     */
    private OrderDetailResponseNew orderDetailResponseNew;

    private DecimalFormat df;

    private PopupWindow mPopupWindow;
    private WindowManager.LayoutParams lp;
    /**
     * Coupon id that generatePay sends. It stays empty until the coupon picker returns, and then
     * holds the returned id as text.
     */
    private String couponId = "";
    /**
     * Read from the launching intent as "order_list" or "shop". It picks loadData's endpoint and
     * decides whether list taps and the pay button work on a new shop order. A payment that
     * returns unpaid switches it to "order_list".
     */
    private String goType;
    private ShopResponse.ShopAndLabel.Shop shop;
    /**
     * Address row from the latest load; if several data entries carry an address, the last one
     * wins. generatePay sends its id as the delivery address.
     */
    private OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress receptAddress;

    private Gson gson;
    /**
     * Id of an existing pay record. It comes from the intent, is replaced when the pay screen
     * returns unpaid, and is sent by the cancel, delete, confirm, after-sales and pay-type calls.
     */
    private String payRecordId;
    /**
     * Credit-use flag that generatePay sends as "employ". It starts as "YES", and isUseCredit sets
     * it to "YES" or "NO".
     */
    private String employ = "YES";

    private static final String TAG = "order_detail";

    @Override
    protected int setContent() {
        return R.layout.activity_orderdetail_new;
    }

    @Override
    protected String setTitleStr() {
        return "订单详情";
    }

    @Override
    protected void getContent(View view) {
        // Shared number format used to write the order total into the bottom bar.
        df = MainApplication.getInstance().getDf();
        // 隐藏基类标题栏
        hideBaseTitleRelative();
        // The window attributes are kept so the address popup can dim the page through alpha and
        // restore it on dismiss.
        lp = getWindow().getAttributes();
        Intent intent = getIntent();

        // Both extras must be read before the first loadData, which branches on goType and sends
        // payRecordId in order-list mode.
        goType = intent.getStringExtra("goType");
        payRecordId = intent.getStringExtra("payRecordId");

        // initView runs first so the adapter exists before any response arrives. The first load
        // that follows sends flush "NO" and employ "YES"; later reloads after a user change send
        // flush "YES".
        initView();
        // 请求网络数据显示
        loadData("NO", "YES");

    }

    /**
     * Binds the list and the three bottom buttons. The activity itself handles their clicks in
     * onClick and list taps in onItemClick.
     */
    private void initView() {
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        lv_order_detail = (ListView) findViewById(R.id.lv_order_detail);
        adapter = new OrderDetailLvAdapterNew(this, list);
        lv_order_detail.setAdapter(adapter);
        lv_order_detail.setOnItemClickListener(this);
        btn_left = (TextView) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        btn_right_1 = (TextView) findViewById(R.id.btn_right_1);
        btn_right_1.setOnClickListener(this);
        btn_right = (TextView) findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);


    }

    /**
     * Posts cusId plus mode-specific parameters and rebuilds the rows when the result is true.
     * isFlush and isEmploy are read only in shop mode, which is why order-list reloads pass null
     * for both. A false result leaves the current rows and buttons unchanged, and a network error
     * only shows a toast.
     */
    private void loadData(final String isFlush, final String isEmploy) {
        Map<String, String> map = new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        String url = "";
        // Order-list mode fetches the existing record by payRecordId. Shop mode asks the server to
        // build an order for the intent's "shop" extra, and caches that shop in the field for the
        // coupon, address and pay calls.
        if (goType.equals("order_list")) {
            // 来自订单列表
            url = "https://www.app.example/interface/cash/pay-record-info";
            map.put("payRecordId", payRecordId);
        } else if (goType.equals("shop")) {
            // 来自店铺下单
            url = "https://www.app.example/interface/shop/order-generate";
            shop = (ShopResponse.ShopAndLabel.Shop) getIntent().getSerializableExtra("shop");
            map.put("shopId", "" + shop.getShopId());
            map.put("flush", isFlush);
            map.put("employ", isEmploy);
        }

        OkHttpClientManager.postAsyn(this, url, new OkHttpClientManager.ResultCallback<OrderDetailResponseNew>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(OrderDetailActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(OrderDetailResponseNew response) {
                // State is replaced only on a true result. The list is cleared first so a reload
                // never duplicates rows.
                if (response.isResult()) {
                    list.clear();

                    orderDetailResponseNew = response;
                    // Button labels are set before the rows are rebuilt. onClick relies entirely
                    // on these labels.
                    switchBottomButtonState();// 切换底部按钮的显示与不显示

                    adapter.setShow(orderDetailResponseNew.isShow());

                    // Each data entry becomes rows through its first non-null part, checked in
                    // this order: order info, address, shop, money entries. View type 0 rows are
                    // told apart by contentPosition: 0 is the shop header, 1 a money entry, 2
                    // order info. View type 1 is the address, 2 a product and 3 the log block. For
                    // example, a shop with two products adds three rows: the header, then both
                    // products.
                    for (int i = 0; i < response.getData().size(); i++) {
                        if (response.getData().get(i).getOrder() != null) {
                            // 订单List
                            OrderDetailResponseNew.OrderDetailNew.OrderDetailInfo orderDetailInfo = response.getData().get(i).getOrder();
                            orderDetailInfo.setViewType(0);
                            orderDetailInfo.setContentPosition(2);
                            list.add(orderDetailInfo);
                        } else if (response.getData().get(i).getAddress() != null) {
                            // Also kept in receptAddress so generatePay can send this address id.
                            receptAddress = response.getData().get(i).getAddress();
                            receptAddress.setViewType(1);
                            list.add(receptAddress);
                        } else if (response.getData().get(i).getShop() != null) {
                            // 确认购物信息List(店铺名+List<Product>)
                            OrderDetailResponseNew.OrderDetailNew.OrderDetailShop shop = response.getData().get(i).getShop();
                            shop.setViewType(0);
                            shop.setContentPosition(0);
                            list.add(shop);
                            for (ProductResponse.Product product : response.getData().get(i).getShop().getProducts()) {
                                product.setViewType(2);
                                list.add(product);
                            }
                        } else if (response.getData().get(i).getElesMap() != null) {
                            // 金额List
                            for (OrderDetailResponseNew.OrderDetailNew.OrderDetailBaseData baseData : response.getData().get(i).getElesMap()) {
                                baseData.setViewType(0);
                                baseData.setContentPosition(1);
                                list.add(baseData);
                            }
                        }
                    }

                    // Logs are read from the top level of the response rather than from a data
                    // entry. When present they always become one final row of view type 3.
                    if (orderDetailResponseNew.getLogs() != null) {
                        // 日志List
                        List<Map<String, String>> logs = orderDetailResponseNew.getLogs();
                        OrderDetailResponseNew.OrderDetailLog orderDetailLog = new OrderDetailResponseNew.OrderDetailLog(3, logs);
                        list.add(orderDetailLog);
                    }
                    // The rebuilt list is handed back to the adapter so it redraws.
                    adapter.setList(list);
                }
            }
        }, map);
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    /**
     * List taps do anything only for a shop order. A money row of type "cusCoupon" opens the
     * coupon picker when its value is above 0: "2" opens it, "0" does nothing. Tapping the address
     * row fetches the customer's addresses for the popup.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (goType.equals("shop")) {
            ViewBaseBean viewBaseBean = (ViewBaseBean) adapter.getItem(position);
            switch (viewBaseBean.getViewType()) {
                case 0:
                    if (viewBaseBean.getContentPosition() == 1) {
                        OrderDetailResponseNew.OrderDetailNew.OrderDetailBaseData detailBaseData = (OrderDetailResponseNew.OrderDetailNew.OrderDetailBaseData) viewBaseBean;
                        String type = detailBaseData.getType();
                        if (type.equals("cusCoupon")) {
                            // 点击优惠券进入选择优惠券页面选择
                            int couponNum = Integer.valueOf(detailBaseData.getValue());
                            if (couponNum > 0) {
                                Intent intent = new Intent(this, MyCouponActivity.class);
                                intent.putExtra("useable", true);
                                intent.putExtra("shopId", "" + shop.getShopId());
                                // The address id comes from the first data entry of the last
                                // response, together with the cached shop id.
                                intent.putExtra("addressId", "" + orderDetailResponseNew.getData().get(0).getAddress().getAddressId());
                                startActivityForResult(intent, TO_CHOOSE_COUPON_REQUESTION);
                            }
                        }
                    }
                    break;
                case 1:
                    // 查询收货地址
                    getReceiveAddressListData();
                    break;
            }
        }

    }

    /**
     * Fetches this customer's addresses for the cached shop, maps each element of "data" onto an
     * address with Gson, and opens the popup with the result. An error or a false result shows
     * nothing.
     */
    private void getReceiveAddressListData() {
        addressList.clear();
        gson = MainApplication.getInstance().getGson();

        Map<String, String> map = new HashMap<>();
        map.put("shopId", "" + shop.getShopId());
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.postAsyn(this, "https://www.app.example/interface/shop/cus-node-address", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = object.getBoolean("result");
                    if (result) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Object object1 = array.get(i);
                            // Each array element is turned back into JSON text so Gson can map it
                            // onto the address type.
                            String data = object1.toString();
                            //解析
                            OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress address = gson.fromJson(data,
                                    OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress.class);
                            addressList.add(address);
                        }
                        changeAddressPopupWindow(addressList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * 切换地址
     */
    private void chooseAddress(final OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress address) {
        // Sends the picked address id. On success it shows a toast and reloads with flush "YES",
        // so the rows, totals and receptAddress reflect the new address. A failure or false result
        // is silent.
        Map<String, String> map = new HashMap<>();
        map.put("addressId", "" + address.getAddressId());
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.postAsyn(this, "https://www.app.example/interface/shop/choose-address", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject String = new JSONObject(response);
                    boolean result = String.getBoolean("result");
                    if (result) {
                        Toast.makeText(OrderDetailActivity.this, "修改收货地址成功", Toast.LENGTH_SHORT).show();
                        loadData("YES", "YES");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * 生成消费单
     */
    private void generatePay() {
        // Creates the pay record for the shop order from the cached shop, receptAddress, couponId
        // and employ. A false result shows the server's "msg"; a network error shows a generic
        // toast.
        Map<String, String> map = new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("shopId", "" + shop.getShopId());
        map.put("addressId", "" + receptAddress.getAddressId());
        map.put("couponId", couponId);
        map.put("employ", employ);

        OkHttpClientManager.postAsyn(this, "https://www.app.example/interface/shop/generate-pay", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(OrderDetailActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.i("order_detail", response);
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = object.getBoolean("result");
                    if (result) {
                        String correctCode = object.getString("correctCode");
                        JSONObject payData = object.getJSONObject("data");
                        Intent intent = new Intent();
                        // A zero amount skips payment: the result page receives buyRecordId and
                        // the paid state it shows. Otherwise the pay-type screen receives payRecordId. Both paths request
                        // TO_PAY_REQUESTION so the outcome returns here.
                        if (correctCode.equals("DO_NOT_HAVE_TO_PAY")) {
                            // 无需调用支付通道
                            intent.setClass(OrderDetailActivity.this, PayResultActivity.class);
                            intent.putExtra("buyRecordId", payData.getString("buyRecordId"));
                            intent.putExtra("payState", "PAYED");
                        } else {
                            // 需要调用支付通道
                            intent.setClass(OrderDetailActivity.this, ChoosePayTypeActivity.class);
                            intent.putExtra("payRecordId", payData.getString("payRecordId"));
                        }
                        // payType and communityId are sent on both paths, whether or not payment
                        // is needed.
                        intent.putExtra("payType", payData.getString("payType"));
                        intent.putExtra("communityId", payData.getString("communityId"));
                        startActivityForResult(intent, TO_PAY_REQUESTION);
                    } else {
                        Toast.makeText(OrderDetailActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, map);
    }

    /**
     * 更改收货地址Popupwindow
     */
    private void changeAddressPopupWindow(final List<OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress> list) {
        // The popup spans the full width at the bottom of the root layout and takes focus. While
        // it shows, the page is dimmed to alpha 0.7; the dismiss listener set below puts it back
        // to 1.
        View popView = inflater.inflate(R.layout.popwindow_change_receive_address, null, false);
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(rl_parent, Gravity.BOTTOM, 0, 0);
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        // Adding an address opens the address screen with ADD_ADDRESS_REQUESTION. Dismissing the
        // popup here also restores the page brightness through the dismiss listener.
        popView.findViewById(R.id.tv_add_new_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加新的收货地址
                Intent intent = new Intent(OrderDetailActivity.this, SelectHomeAddressActivity.class);
                intent.putExtra("communityId", MainApplication.getInstance().getCommunityInfo().getCommunityId());
                intent.putExtra("title", "添加收货地址");
                intent.putExtra("shopId", "" + shop.getShopId());
                startActivityForResult(intent, ADD_ADDRESS_REQUESTION);
                mPopupWindow.dismiss();
            }
        });

        ListView lv_address = (ListView) popView.findViewById(R.id.lv_address);
        AddressListLvAdapter lvAdapter = new AddressListLvAdapter(this, list);
        lv_address.setAdapter(lvAdapter);
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped address goes to chooseAddress, which reloads the order on success,
                // and the popup closes.
                chooseAddress(list.get(position));
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled coupon pick keeps the current
        // couponId.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_CHOOSE_COUPON_REQUESTION:
                    // 更改优惠券
                    couponId = "" + data.getIntExtra("couponId", -1);
                    loadData("YES", "YES");
                    break;
                case TO_PAY_REQUESTION:
                    if (data != null) {
                        // 跳转到支付页面 未支付成功后 点击确认支付 传到后台需更换订单号
                        isPay = data.getBooleanExtra("isPay", true);
                        if (isPay) {
                            if (goType.equals("shop")) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                loadData(null, null);
                            }
                        } else {
                            // 支付未成功
                            // 更换来此
                            goType = "order_list";
                            // 更换订单号
                            payRecordId = data.getStringExtra("payRecordId");
                            loadData(null, null);
                        }
                    } else {
                        // A pay result with no data is treated as finished: report RESULT_OK to
                        // the caller and close.
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case TO_COMMENT_REQUESTION:
                    loadData(null, null); // 获取最新订单状态
                    break;
            }
        }
    }

    /**
     * Last pay outcome read from the pay screen's result; only onActivityResult uses it.
     */
    private boolean isPay = true;

    /**
     * operationType picks the endpoint: 0 cancels (reservations too), 1 deletes, 2 confirms
     * receipt. Each call sends payRecordId and cusId. On success, delete closes the page and the
     * others reload it. The server's "msg" is shown for both success and failure, and a network
     * error is silent.
     */
    private void cancelOrDeleteOrConfirmOrder(final int operationType) {
        Map<String, String> map = new HashMap<>();
        map.put("payRecordId", payRecordId);
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        String url = "";
        switch (operationType) {
            case 0:
                // 取消订单/预约
                url = "https://www.app.example/interface/cash/cancel-order";
                break;
            case 1:
                // 删除订单
                url = "https://www.app.example/interface/cash/delete-order";
                break;
            case 2:
                // 确认收货
                url = "https://www.app.example/interface/cash/cus-confirm";
                break;
        }
        OkHttpClientManager.postAsyn(this, url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = object.getBoolean("result");
                    if (result) {
                        if (operationType == 1) {
                            finish();
                        } else {
                            loadData(null, null);
                        }
                    }
                    Toast.makeText(OrderDetailActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * The bottom buttons act on the label that switchBottomButtonState set, not on the pay state,
     * so a new label there needs a matching case here. btn_left always asks to delete, but it is
     * disabled whenever it shows the total.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back reports RESULT_OK so the caller can refresh.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_left:
                showConfigDialog(btn_left.getText().toString(), "是否确认删除该订单？");
                break;
            case R.id.btn_right_1:
                // The middle button either asks to cancel or opens after-sales, depending on its
                // current label.
                switch (btn_right_1.getText().toString()) {
                    case "取消订单":
                        showConfigDialog(btn_right_1.getText().toString(), "是否确认取消该订单？");
                        break;
                    case "申请售后":
                        Intent afterSales = new Intent(OrderDetailActivity.this, ApplicationAfterSalesActivity.class);
                        afterSales.putExtra("payRecordId", payRecordId);
                        afterSales.putExtra("title", "申请售后");
                        startActivity(afterSales);
                        break;
                }
                break;
            case R.id.btn_right:
                switch (btn_right.getText().toString()) {
                    case "申请售后":
                        Intent intent = new Intent(OrderDetailActivity.this, ApplicationAfterSalesActivity.class);
                        intent.putExtra("payRecordId", payRecordId);
                        intent.putExtra("title", "申请售后");
                        startActivity(intent);
                        break;
                    case "去评价":
                        Intent _intent = new Intent(OrderDetailActivity.this, ApplicationAfterSalesActivity.class);
                        _intent.putExtra("payRecordId", payRecordId);
                        _intent.putExtra("title", "商品评价");
                        // Only the evaluation screen is started for a result, so the order reloads
                        // with its new state after a comment. After-sales and viewing an
                        // evaluation are started without one.
                        startActivityForResult(_intent, TO_COMMENT_REQUESTION);
                        break;
                    case "查看评价":
                        Intent intent1 = new Intent(OrderDetailActivity.this, ApplicationAfterSalesActivity.class);
                        intent1.putExtra("payRecordId", payRecordId);
                        intent1.putExtra("title", "商品评价");
                        startActivity(intent1);
                        break;
                    case "确认":
                        showConfigDialog(btn_right.getText().toString(), "是否确认签收？");
                        break;
                    case "去支付":
                        // A shop order has no pay record yet, so generatePay must create one
                        // first. Order-list mode already has payRecordId and goes straight to
                        // choosing a pay type.
                        if (goType.equals("shop")) {
                            // 生成消费单
                            generatePay();
                        } else {
                            if (goType.equals("order_list")) {
                                // This reuses the intent variable declared in the "申请售后" case; the
                                // whole switch body is a single scope.
                                intent = new Intent(OrderDetailActivity.this, ChoosePayTypeActivity.class);
                                intent.putExtra("payRecordId", payRecordId);
                                startActivityForResult(intent, TO_PAY_REQUESTION);
                            }
                        }
                        break;
                    case "删除订单":
                        showConfigDialog(btn_right.getText().toString(), "是否确认删除该订单？");
                        break;
                    case "取消订单":
                        showConfigDialog(btn_right.getText().toString(), "是否确认取消该订单？");
                        break;
                    case "取消预约":
                        // The reservation label is passed as the dialog type "取消订单", so confirming
                        // calls the cancel endpoint, operation 0.
                        showConfigDialog("取消订单", "是否确认取消预约？");
                        break;
                }
                break;
        }
    }

    /**
     * 切换底部Button显示文字及样式
     */
    private void switchBottomButtonState() {
        // WAITINGLIST 在排队
        // RESERVATION 已预约 取消预约

        if (!TextUtils.isEmpty(orderDetailResponseNew.getPayState())) {
            // Each pay state sets the labels, colours, enabled state and sometimes the visibility
            // of the three buttons. NO_PAY and FAILED set the same layout: the total plus cancel
            // and pay buttons.
            switch (orderDetailResponseNew.getPayState()) {
                case "NO_PAY":  // 未付款状态 取消订单/去付款
                    btn_left.setText("合计：¥" + df.format(orderDetailResponseNew.getRealMoney()));
                    // The total sits on the left button and is disabled, so tapping it cannot
                    // reach onClick's delete dialog.
                    btn_left.setEnabled(false);

                    btn_right_1.setText("取消订单");
                    btn_right.setText("去支付");
                    btn_right.setTextColor(Color.parseColor("#ffffff"));
                    btn_right.setEnabled(true);
                    btn_right.setBackgroundResource(R.drawable.bg_bottom_right_to_pay);
                    break;
                case "FAILED":  // 交易失败
                    btn_left.setText("合计：¥" + df.format(orderDetailResponseNew.getRealMoney()));
                    btn_left.setEnabled(false);

                    btn_right_1.setText("取消订单");
                    btn_right.setText("去支付");
                    btn_right.setTextColor(Color.parseColor("#ffffff"));
                    btn_right.setEnabled(true);
                    btn_right.setBackgroundResource(R.drawable.bg_bottom_right_to_pay);
                    break;
                case "PAYED":   // 已支付
                    btn_left.setVisibility(View.GONE);
                    btn_right_1.setVisibility(View.GONE);
                    // PayType STORE
                    if (orderDetailResponseNew.getPayType().equals("STORE")) {
                        // 到店消费 不显示售后
                        btn_right.setVisibility(View.GONE);
                    } else {
                        btn_right.setVisibility(View.VISIBLE);
                        btn_right.setText("申请售后");
                        btn_right.setTextColor(Color.parseColor("#ffffff"));
                        btn_right.setEnabled(true);
                        btn_right.setBackgroundResource(R.drawable.business_bg_bottom_right_btn);
                    }
                    break;
                case "CANCELLED":   // 已取消  删除订单
                    btn_left.setText("订单已取消");
                    btn_left.setTextColor(Color.parseColor("#909090"));
                    btn_left.setEnabled(false);
                    btn_right_1.setVisibility(View.GONE);

                    btn_right.setText("删除订单");
                    btn_right.setTextColor(Color.parseColor("#323232"));
                    btn_right.setEnabled(true);
                    btn_right.setBackgroundResource(R.drawable.bg_bottom_right_btn_1);
                    break;
                case "EXPIRED": // 已过期  删除订单
                    btn_left.setText("订单已失效");
                    btn_left.setTextColor(Color.parseColor("#909090"));
                    btn_left.setEnabled(false);
                    btn_right_1.setVisibility(View.GONE);

                    btn_right.setText("删除订单");
                    btn_right.setTextColor(Color.parseColor("#323232"));
                    btn_right.setEnabled(true);
                    btn_right.setBackgroundResource(R.drawable.bg_bottom_right_btn_1);
                    break;
                // Unlike PAYED, NOAPPRAISE and FINISH enable the left button as "删除订单" and put
                // after-sales on the middle button. For STORE the middle button is hidden, but its
                // label is still set.
                case "NOAPPRAISE":  // 未评价 申请售后/去评价（未评价时显示左按钮 --> 删除订单）
                    btn_left.setText("删除订单");
                    btn_left.setTextColor(Color.parseColor("#323232"));
                    btn_left.setEnabled(true);
                    // PayType STORE
                    if (orderDetailResponseNew.getPayType().equals("STORE")) {
                        // 到店消费 不显示售后
                        btn_right_1.setVisibility(View.GONE);
                    }
                    btn_right_1.setText("申请售后");

                    btn_right.setText("去评价");
                    btn_right.setTextColor(Color.parseColor("#ffffff"));
                    btn_right.setEnabled(true);
                    btn_right.setBackgroundResource(R.drawable.business_bg_bottom_right_btn);
                    break;
                case "FINISH":  // 已完成 申请售后/查看评价（已完成时显示左按钮 --> 删除订单）
                    btn_left.setText("删除订单");
                    btn_left.setEnabled(true);
                    // PayType STORE
                    if (orderDetailResponseNew.getPayType().equals("STORE")) {
                        // 到店消费 不显示售后
                        btn_right_1.setVisibility(View.GONE);
                    }
                    btn_right_1.setText("申请售后");

                    btn_right.setText("查看评价");
                    btn_right.setTextColor(Color.parseColor("#ffffff"));
                    btn_right.setEnabled(true);
                    btn_right.setBackgroundResource(R.drawable.business_bg_bottom_right_btn);
                    break;
                // A reservation shows only a cancel-reservation button, which onClick routes to
                // the cancel endpoint.
                case "RESERVATION": // 已预约
                    btn_left.setVisibility(View.GONE);
                    btn_right_1.setVisibility(View.GONE);

                    btn_right.setText("取消预约");
                    btn_right.setTextColor(Color.parseColor("#ffffff"));
                    btn_right.setEnabled(true);
                    btn_right.setBackgroundResource(R.drawable.business_bg_bottom_right_btn);
                    break;
                // While in service, every action is hidden.
                case "INSERVICE":   // 服务中
                    btn_left.setVisibility(View.GONE);
                    btn_right_1.setVisibility(View.GONE);
                    btn_right.setVisibility(View.GONE);
                    break;
                // A waiting-list order can only be cancelled; the label matches onClick's "取消订单"
                // case.
                case "WAITINGLIST": // 排队中
                    btn_left.setVisibility(View.GONE);
                    btn_right_1.setVisibility(View.GONE);

                    btn_right.setText("取消订单");
                    btn_right.setTextColor(Color.parseColor("#ffffff"));
                    btn_right.setEnabled(true);
                    btn_right.setBackgroundResource(R.drawable.business_bg_bottom_right_btn);
                    break;
            }
        } else {
            // An empty or missing pay state is shown like an unpaid order: total and pay button,
            // with the middle button hidden.
            btn_left.setText("合计：¥" + df.format(orderDetailResponseNew.getRealMoney()));
            btn_left.setEnabled(false);

            btn_right_1.setVisibility(View.GONE);

            btn_right.setText("去支付");
            btn_right.setTextColor(Color.parseColor("#ffffff"));
            btn_right.setEnabled(true);
            btn_right.setBackgroundResource(R.drawable.bg_bottom_right_to_pay);
        }
    }

    /**
     * @param type    确认类型 如"删除订单"等
     * @param message 提示文字
     */
    private void showConfigDialog(final String type, String message) {
        // The confirm button maps type to an operation: "取消订单" is 0, "删除订单" 1, "确认" 2. Any other
        // type only closes the dialog, and cancel only dismisses it.
        NormalDialog.Builder builder = new NormalDialog.Builder(this);
        builder.setMessage(message);
        builder.setSUREBtn(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (type.equals("取消订单")) {
                    // 取消订单 取消预约
                    cancelOrDeleteOrConfirmOrder(0);
                } else if (type.equals("删除订单")) {
                    // 删除订单
                    cancelOrDeleteOrConfirmOrder(1);
                } else if (type.equals("确认")) {
                    // 确认收货
                    cancelOrDeleteOrConfirmOrder(2);
                }
            }
        }).setCHACELBtn(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    /**
     * Stores the credit choice for generatePay and reloads the shop order with flush "YES" and the
     * new flag, so the totals reflect whether credit is used.
     */
    public void isUseCredit(boolean useCredit) {
        employ = useCredit ? "YES" : "NO";
        loadData("YES", employ);
    }
}
