/*
 * Runs a scan-and-pay checkout screen for one shop, with the shop id, name and device name taken
 * from the launching intent. The scanner opens as soon as the screen is built. Each scanned code
 * is posted to the server, and the product returned is merged into listProducts. listProducts is
 * the one list the adapter also shows. Every change to the list goes through
 * calculateCountAndPrice, which also sets the bottom button's label. That label decides what a tap
 * does: with a non-empty list it places the order and opens the pay-type screen under request
 * 1006. With an empty list it opens the door through DoorOpener, or simply leaves when there is no
 * device name.
 */
package com.solnerix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midalor.adapter.ShoppingListAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.bluetooth.DoorOpener;
import com.midalor.entity.NoPersonShopOrderResponse;
import com.midalor.entity.ShoppingListProductResponse;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.ToastUtil;
import com.midalor.view.CustomProgress;
import com.midalor.view.NormalDialog;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.SharedPreferencesUtil;

public class ShoppingListActivity extends MyBaseActivity implements View.OnClickListener {
    TextView tvTitle;
    String shopName, shopId, deviceName;
    PullToRefreshListView lv;
    Button btn_to_pay;
    TextView tvCount, tvTotalPrice;
    ShoppingListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so the code edits it in place and only
     * clears it, never replaces it.
     */
    List<ShoppingListProductResponse.ShoppingListProduct> listProducts = new ArrayList<>();

    @Override
    protected int setContent() {
        return R.layout.activity_shopping_list;
    }

    @Override
    protected String setTitleStr() {
        return "";
    }

    @Override
    protected void getContent(View view) {
        hideBaseTitleRelative();
        tvTitle = (TextView) findViewById(R.id.tv_title);
        shopId = getIntent().getStringExtra("shopId");
        shopName = getIntent().getStringExtra("shopName");
        deviceName = getIntent().getStringExtra("deviceName");
        tvTitle.setText(shopName);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_scan).setOnClickListener(this);
        btn_to_pay = (Button) findViewById(R.id.btn_to_pay);
        btn_to_pay.setOnClickListener(this);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvCount = (TextView) findViewById(R.id.tv_count);
        lv = (PullToRefreshListView) findViewById(R.id.lv);
        adapter = new ShoppingListAdapter(this, listProducts);
        lv.setAdapter(adapter);
        // Called at the end of setup, so the scanner screen opens right away on entry. Its result
        // arrives under request code 1000.
        goScan();

    }

    private void goScan() {
        Intent mIntent = new Intent(this, QRActivity.class);
        startActivityForResult(mIntent, 1000);
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_to_pay:
                // The branch is chosen by the button's current text. calculateCountAndPrice sets
                // the pay text only when listProducts has at least one row and sets the leave text
                // when it is empty.
                if (btn_to_pay.getText().toString().equals("去支付")) {
                    toPay();
                } else {
                    if (TextUtils.isEmpty(deviceName)) {
                        ToastUtil.show("欢迎下次光临");
                        finish();
                        break;
                    }
                    // One progress dialog is created on first use and kept in the field, so later
                    // taps show the same instance again.
                    if (dialog == null)
                        dialog = CustomProgress.show(this, "", true, null);
                    else
                        dialog.show();
                    // Every callback path dismisses the shared dialog. Only doorOpened closes the
                    // screen, and it must qualify finish() with the activity because the callback
                    // declares its own finish().
                    DoorOpener.scanNoPersonShop(deviceName, new DoorOpener.DoorOpenCallback() {
                        @Override
                        public void finish() {
                            dialog.dismiss();
                        }

                        @Override
                        public void doorOpened() {
                            ToastUtil.show("欢迎下次光临");
                            dialog.dismiss();
                            ShoppingListActivity.this.finish();
                        }

                        @Override
                        public void doorOpenFailed(int responseCode) {
                            ToastUtil.show("开门失败");
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.rl_scan:
                goScan();
                break;
        }
    }

    CustomProgress dialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A request-1000 result with result_type 1 carries the scanned text, which is looked up as
        // a product code. A result_type of 2 only shows a failure toast, and other types are
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            if (bundle.getInt("result_type") == 1) {//显示扫描到的内容
                                getProductInfo(bundle.getString("result_string"));
                            } else if (bundle.getInt("result_type") == 2) {
                                ToastUtil.show("扫描失败");
                            }
                        }
                    }
                    break;
                // A successful return from the pay-type screen means the order went through, so
                // the cart is emptied. That also turns the button back to its leave label.
                case 1006:
                    listProducts.clear();
                    calculateCountAndPrice();
                    adapter.setList(listProducts);
                    break;
            }
        }
        // A cancelled pay-type screen still clears the cart when the stored pay-finished flag is
        // true. The flag defaults to false when it was never written.
        if (resultCode == RESULT_CANCELED && requestCode == 1006) {
            boolean wxPayIsFinished = (Boolean) SharedPreferencesUtil.getData(this, "weChat_pay_isFinshed", false);
            if (wxPayIsFinished) {
                listProducts.clear();
                calculateCountAndPrice();
                adapter.setList(listProducts);
            }
        }
    }

    /**
     * Posts the customer id, shop id and scanned code, then merges the returned product into the
     * list on the response callback.
     */
    private void getProductInfo(String productCode) {
        Map<String, String> map = new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("shopId", shopId);
        map.put("productCode", productCode);

        OkHttpClientManager.postAsyn(this, "https://www.shop-api.example/interface/shop/scan-bar-code", new OkHttpClientManager.ResultCallback<ShoppingListProductResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.show(e.toString());
            }

            @Override
            public void onResponse(ShoppingListProductResponse response) {
                // When the response reports no result, nothing changes and no message is shown.
                if (response.isResult()) {
                    boolean isNeedAdd = true;
                    for (ShoppingListProductResponse.ShoppingListProduct sp : listProducts) {
                        // Rows are matched by product code, so scanning the same item twice raises
                        // that row's count from 1 to 2 instead of adding a second row.
                        if (sp.getProductCode().equals(response.getData().getProductCode())) {
                            sp.setBuyCount(sp.getBuyCount() + 1);
                            adapter.notifyDataSetChanged();
                            isNeedAdd = false;
                            break;
                        }
                    }
                    // Only a code not yet in the list adds a new row, and the adapter is given the
                    // list again to redraw.
                    if (isNeedAdd) {
                        listProducts.add(response.getData());
                        adapter.setList(listProducts);
                    }
                    calculateCountAndPrice();
                }
            }
        }, map);
    }

    /**
     * Plus always adds one. Minus on a count of 1 asks for confirmation instead of reaching zero,
     * so while that dialog is open the count and the totals stay unchanged.
     */
    public void changeCount(boolean isAdd, int position, ShoppingListProductResponse.ShoppingListProduct shoppingListProduct) {
        if (isAdd) {
            shoppingListProduct.setBuyCount(shoppingListProduct.getBuyCount() + 1);
        } else {
            if (shoppingListProduct.getBuyCount() == 1)
                showRemoveProductDialog(position);
            else
                shoppingListProduct.setBuyCount(shoppingListProduct.getBuyCount() - 1);
        }
        calculateCountAndPrice();
        adapter.notifyDataSetChanged();
    }

    /**
     * The position is captured when the dialog is built, and the row at that index is removed only
     * if the user confirms.
     */
    private void showRemoveProductDialog(final int position) {
        // 构建NormalDialog
        NormalDialog.Builder builder = new NormalDialog.Builder(this);
        builder.setMessage("确定移除" + listProducts.get(position).getProductName() + "吗？");
        builder.setSUREBtn(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listProducts.remove(position);
                adapter.notifyDataSetChanged();
                calculateCountAndPrice();
                dialog.dismiss();
            }
        });
        builder.setCHACELBtn(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.create().show();
    }

    private void calculateCountAndPrice() {
        // This label drives the pay-or-leave choice in onClick, so it must be refreshed on every
        // list change.
        btn_to_pay.setText(listProducts.size() == 0 ? "离开" : "去支付");
        int count = 0;
        double totalPrice = 0;
        for (ShoppingListProductResponse.ShoppingListProduct sp : listProducts) {
            count += sp.getBuyCount();
            // Example: prices 2.5 × 3 and 1.0 × 2 give a count of 5 and a total of 9.5, shown as
            // "9.50".
            totalPrice += sp.getProductPrice() * sp.getBuyCount();
        }
        tvCount.setText("数量：" + count + "     合计：¥");
        // The total is formatted by the application-wide number formatter rather than by string
        // concatenation.
        tvTotalPrice.setText(MainApplication.getInstance().getDf().format(totalPrice));
    }

    /**
     * Builds one entry per row as product id, underscore, count, each followed by a comma. For
     * example, ids 7 and 9 with counts 2 and 1 give "7_2,9_1,".
     */
    private void toPay() {
        String products = "";
        for (ShoppingListProductResponse.ShoppingListProduct sp : listProducts) {
            products += sp.getProductId() + "_" + sp.getBuyCount() + ",";
        }

        Map<String, String> map = new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("shopId", shopId);
        // Drops the trailing comma, so the example is sent as "7_2,9_1". The pay branch that calls
        // this is only reachable with the pay label, which needs a non-empty list.
        map.put("products", products.substring(0, products.length() - 1) + "");

        OkHttpClientManager.postAsyn(this, "https://www.shop-api.example/interface/shop/generate-unmanned-order", new OkHttpClientManager.ResultCallback<NoPersonShopOrderResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.show(e.toString());
            }

            @Override
            public void onResponse(NoPersonShopOrderResponse response) {
                if (response.isResult()) {
                    Intent mIntent = new Intent(ShoppingListActivity.this, NoPersonShopPayTypeActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("object", response.getData());
                    mIntent.putExtras(mBundle);
                    // The created order is passed on serialized under "object". Request code 1006
                    // is what onActivityResult checks to clear the cart afterwards.
                    startActivityForResult(mIntent, 1006);
                }
            }
        }, map);

    }
}
