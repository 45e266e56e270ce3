/*
 * Shopping cart for the single shop passed in the "shop" extra, and every request uses that shop's
 * id. The server holds the cart: updateShopCarData fetches the products and then asks the server
 * for the total of the checked items, and both changeBuy (quantity) and setProductChooseState
 * (check marks) call updateShopCarData again after a success. The select-all icon follows from the
 * product list, and the pay button is enabled only when the server total is not zero. Paying opens
 * OrderDetailActivity, and on any return from it the cart closes with RESULT_OK.
 */
package com.solnerix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.adapter.ShopCarLvAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.ShopCarProductResponse;
import com.midalor.entity.ShopCarProductResponse.ShopCarProduct;
import com.midalor.entity.ShopResponse.ShopAndLabel.Shop;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.OkHttpClientManager.ResultCallback;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonUtil;

public class ShopCarActivity extends MyBaseActivity implements OnClickListener {

	private static final String TAG = "ShopCarActivity";
	private ListView lv_shop_car;
	/**
	 * Replaced on each refresh; judgeBottomChooseState reads the current contents to decide the
	 * select-all state.
	 */
	private List<ShopCarProduct> list = new ArrayList<ShopCarProduct>();
	private ShopCarLvAdapter adapter;
	private Button btn_to_pay;
	private ImageView iv_back, iv_check;
	private TextView tv_total_money;
	/**
	 * Shared formatter from MainApplication, used to format the money total for display.
	 */
	private DecimalFormat df;
	private LinearLayout ll_all_check;
	private Shop shop;

	@Override
	protected void sendIntent(Intent intent) {
	}

	@Override
	protected int setContent() {
		return R.layout.activity_shop_car;
	}

	@Override
	protected String setTitleStr() {
		return "购物车";
	}

	@Override
	protected void getContent(View parent) {
		hideBaseTitleRelative();
		df = MainApplication.getInstance().getDf();
		// Must be non-null, since every request and the pay intent read its shop id.
		shop = (Shop) getIntent().getSerializableExtra("shop");
		initView();
		initListView();
		updateShopCarData();
	}

	private void initView() {
		ll_all_check = (LinearLayout) findViewById(R.id.ll_all_check);
		ll_all_check.setOnClickListener(this);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		btn_to_pay = (Button) findViewById(R.id.btn_to_pay);
		btn_to_pay.setOnClickListener(this);
	}

	private void initListView() {
		lv_shop_car = (ListView) findViewById(R.id.lv_shop_car);
		adapter = new ShopCarLvAdapter(this, list);
		lv_shop_car.setAdapter(adapter);
	}

	// 请求购物车数据接口
	private void updateShopCarData() {
		Map<String, String> map = new HashMap<String, String>();
		String cusId = MainApplication.getInstance().getUser_2().getCusId();
		map.put("cusId", cusId);
		map.put("shopId", shop.getShopId() + "");
		OkHttpClientManager.postAsyn(this, "https://www.api-service.example/interface/shop/cus-compile-trolley", new ResultCallback<ShopCarProductResponse>() {

			@Override
			public void onError(Request request, Exception exception) {
			}

			@Override
			public void onResponse(ShopCarProductResponse response) {
				if (response.isResult()) {
					// Empties the list the adapter holds now, and then the reference switches to
					// the server's product list.
					list.clear();
					list = response.getProducts();
					adapter.setList(list);
					// The total comes from a separate request and is not summed from the local
					// list.
					getChoosedTotalMoney();
					// 全部商品都已勾选时为true，否则为false
					boolean hasChecked = judgeBottomChooseState();
					iv_check.setImageResource(hasChecked ? R.drawable.choosed : R.drawable.choose_normal);
				}
			}
		}, map);
	}

	// 判断底部勾选是否应该为选中状态
	private boolean judgeBottomChooseState() {
		// Only the exact string "NO" counts as unchecked. An empty cart returns true, so its
		// select-all icon shows checked.
		for (ShopCarProduct shopCarProduct : list) {
			if (shopCarProduct.getChecked().equals("NO")) {
				return false;
			}
		}
		return true;
	}

	// 获取购物车数据后计算选中商品后的费用
	private void getChoosedTotalMoney() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		map.put("shopId", shop.getShopId() + "");
		OkHttpClientManager.postAsyn(this, "https://www.api-service.example/interface/shop/cus-trolley-money", new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception exception) {
			}

			@Override
			public void onResponse(String response) {
				Log.i(TAG, response);
				try {
					JSONObject json = new JSONObject(response);
					boolean result = json.getBoolean("result");
					if (result) {
						// The amount is formatted with df and wrapped into HTML by CommonUtil
						// before it is set on the view.
						tv_total_money.setText(Html.fromHtml(CommonUtil.makeTextViewColorDifferent(df.format(json.getDouble("data")))));
						// Exactly 0.0 greys out and disables pay; any other total enables it.
						if (json.getDouble("data") == 0.0) {
							btn_to_pay.setBackgroundColor(Color.parseColor("#cacaca"));
							btn_to_pay.setEnabled(false);
						} else {
							btn_to_pay.setBackgroundColor(Color.parseColor("#ff4d64"));
							btn_to_pay.setEnabled(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, map);
	}

	// 点击 + -的时候
	public void changeBuy(String state, ShopCarProduct productInfo) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopId", productInfo.getShopId() + "");
		map.put("productId", productInfo.getProductId());
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		// Passed to the server unchanged; the new quantity shows only after the reload on success.
		map.put("state", state);
		OkHttpClientManager.postAsyn(this, "https://www.api-service.example/interface/shop/change-trolley", new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception exception) {
				Toast.makeText(ShopCarActivity.this, "网络异常，修改数量失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Log.i("result-----", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					boolean result = jsonObject.getBoolean("result");
					if (result) {
						updateShopCarData();
					} else {
						Toast.makeText(ShopCarActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, map);
	}

	// 修改勾选状态，trolleyId为空时不指定单个商品
	public void setProductChooseState(String trolleyId, int shopId, final String isChecked) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		map.put("shopId", shopId + "");
		map.put("checked", isChecked);
		// The select-all click passes null here, so that request goes out with no trolleyId.
		if (!TextUtils.isEmpty(trolleyId)) {
			map.put("trolleyId", trolleyId);
		}
		OkHttpClientManager.postAsyn(this, "https://www.api-service.example/interface/shop/compile-trolley", new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception exception) {
			}

			@Override
			public void onResponse(String response) {
				Log.i(TAG, response);
				try {
					JSONObject json = new JSONObject(response);
					boolean result = json.getBoolean("result");
					if (result) {
						// Sets the icon at once from the requested value; updateShopCarData then
						// sets it again from the reloaded products.
						switch (isChecked) {
						case "YES":
							iv_check.setImageResource(R.drawable.choosed);
							break;
						case "NO":
							iv_check.setImageResource(R.drawable.choose_normal);
							break;
						}
						updateShopCarData();
					} else {
						Toast.makeText(ShopCarActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The result is set before finish so the caller receives RESULT_OK.
			ShopCarActivity.this.setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.btn_to_pay:
			Intent intent = new Intent(this, OrderDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("shop", shop);
			intent.putExtras(bundle);
			intent.putExtra("goType", "shop");
			startActivityForResult(intent, 1000);
			break;
		case R.id.ll_all_check:
			// Example: if every product is "YES", this posts "NO" to uncheck all; if any product
			// is "NO", it posts "YES".
			boolean hasChecked = judgeBottomChooseState();
			if (hasChecked) {// 当前状态为已经全部选择
				setProductChooseState(null, shop.getShopId(), "NO");
			} else {
				setProductChooseState(null, shop.getShopId(), "YES");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request code and any result, so even a cancelled order detail also closes
		// the cart with RESULT_OK.
		ShopCarActivity.this.setResult(Activity.RESULT_OK);
		finish();
	}

}
