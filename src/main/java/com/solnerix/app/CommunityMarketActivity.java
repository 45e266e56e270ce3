/*
 * Shows one community shop, with a category list on the left, that category's products on the
 * right and a cart summary bar below. On start it fetches the shop and its labels for the
 * community held by MainApplication, then loads products for the first label and the cart totals.
 * Tapping a label reloads products, and tapping a product opens its detail page. Cart changes go
 * through changeBuy, which on server success refreshes the totals and the local buy count.
 * Returning from the detail, cart or order screens reloads the checked label's products and the
 * totals; the shop field must be loaded before the checkout, cart and totals requests can build
 * their parameters.
 */
package com.solnerix.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.adapter.GoodsLvAdapter;
import com.midalor.adapter.TypeLvAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.ProductResponse;
import com.midalor.entity.ShopResponse;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.FloatListView;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonUtil;

/**
 * Receives item clicks from both FloatListViews and clicks from the back, pay and cart views;
 * onItemClick and onClick tell the sources apart by view id.
 */
public class CommunityMarketActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private LinearLayout ll_content;
	private ImageView iv;
	private ImageView iv_back;
	private TextView tv_shop_name;
	private FloatListView lv_goods;
	private FloatListView lv_type;
	private LinearLayout container;
	/**
	 * 分类
	 */
	private List<ShopResponse.ShopAndLabel.Label> labelList = new ArrayList<>();
	/**
	 * 商品
	 */
	private List<ProductResponse.Product> productList = new ArrayList<>();
	private TypeLvAdapter typeLvAdapter;
	private GoodsLvAdapter goodsLvAdapter;
	private RelativeLayout rl_title;
	/**
	 * Shared formatter from MainApplication, used to render the cart total amount.
	 */
	private DecimalFormat df;
	/**
	 * Set by the home-page response and null until then; checkProduct and onActivityResult return
	 * early while it is null.
	 */
	private ShopResponse.ShopAndLabel.Shop shop;
	private TextView tv_total_count;
	private TextView tv_total_money;
	private Button btn_to_pay;
	/**
	 * The three request codes only tag the child launches; onActivityResult refreshes the same way
	 * whichever one comes back.
	 */
	private static final int TO_SHOP_CAR_REQUESTCODE = 1000;
	private BitmapTools bitmapTools;
	private static final int TO_PAY_REQUESTCODE = 1001;
	private FrameLayout fl_shop_car;
	private RelativeLayout rl_total_count;
	private static final int TO_GOODS_DETAIL = 1002;
	/**
	 * Label of the most recent product request. A product response is applied only if its label is
	 * this same object, so a slow reply for an earlier tapped label cannot overwrite the current
	 * one.
	 */
	private ShopResponse.ShopAndLabel.Label loadingLabel;

	@Override
	protected int setContent() {
		return R.layout.activity_community_market;
	}

	@Override
	protected String setTitleStr() {
		return null;
	}

	@Override
	protected void getContent(View view) {
		hideBaseTitleRelative();
		// The formatter and image loader must be set before initData, since its callbacks use
		// both.
		df = MainApplication.getInstance().getDf();
		bitmapTools = MainApplication.getInstance().getBitmapTools();
		initView();
		initData();
	}

	private void initView() {
		iv = (ImageView) findViewById(R.id.iv);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		lv_goods = (FloatListView) findViewById(R.id.lv_goods);
		lv_type = (FloatListView) findViewById(R.id.lv_type);
		container = (LinearLayout) findViewById(R.id.container);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);

		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		// The title bar and shop name start fully transparent; both views are then handed to the
		// two FloatListViews.
		rl_title.getBackground().setAlpha(0);
		tv_shop_name.setAlpha(0);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		btn_to_pay = (Button) findViewById(R.id.btn_to_pay);
		btn_to_pay.setOnClickListener(this);

		fl_shop_car = (FrameLayout) findViewById(R.id.fl_shop_car);
		fl_shop_car.setOnClickListener(this);

		rl_total_count = (RelativeLayout) findViewById(R.id.rl_total_count);
		tv_total_count = (TextView) findViewById(R.id.tv_total_count);
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);

		WindowManager wm = this.getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		int tv_height = (int) getResources().getDimension(R.dimen.tv_height);
		int title_height = (int) getResources().getDimension(R.dimen.title_height);

		// The category list gets a quarter of the screen width and the goods list three quarters,
		// and both are as tall as the screen minus the status bar, one tv_height and two title
		// heights. For example, a 1080 by 1920 screen with 60, 100 and 150 pixel values gives
		// lists 270 and 810 wide, each 1920 - 60 - 100 - 300 = 1460 tall.
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(CommonUtil.getWidth(this) / 4, height - getStatusBarHeight() - tv_height - title_height * 2);
		lv_type.setLayoutParams(param1);

		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(CommonUtil.getWidth(this) * 3 / 4, height - getStatusBarHeight() - tv_height - title_height * 2);
		lv_goods.setLayoutParams(param2);

		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - tv_height);
		// The content column is the screen height minus one tv_height.
		ll_content.setLayoutParams(param3);

		// Both adapters start on the empty lists and are later given the server lists through
		// setList.
		typeLvAdapter = new TypeLvAdapter(this, labelList);
		lv_type.setAdapter(typeLvAdapter);
		lv_type.setOnItemClickListener(this);

		goodsLvAdapter = new GoodsLvAdapter(this, productList);
		lv_goods.setAdapter(goodsLvAdapter);
		lv_goods.setOnItemClickListener(this);

		lv_goods.setRl_title(rl_title);
		lv_goods.setTv_shop_name(tv_shop_name);

		lv_type.setRl_title(rl_title);
		lv_type.setTv_shop_name(tv_shop_name);
	}

	private void initData() {
		// The community id comes from the app-wide community info, which
		// ConvenienceServiceActivityNew replaces when the user swipes to another community.
		OkHttpClientManager.Param param = new OkHttpClientManager.Param("communityId", MainApplication.getInstance().getCommunityInfo().getCommunityId());
		OkHttpClientManager.postAsyn(this, "https://www.appsite.example/interface/shop/shop-home-page", new OkHttpClientManager.ResultCallback<ShopResponse>() {

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(CommunityMarketActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(ShopResponse response) {
				// A false result changes nothing, leaving no labels, products or totals on screen.
				if (response.isResult()) {
					shop = response.getData().getShop();
					tv_shop_name.setText(shop.getShopName());
					bitmapTools.display(iv, "http://images.appsite.example" + shop.getShopImg(), R.drawable.default_icon);
					// The field now points to the response list, so position lookups in
					// onItemClick and onActivityResult index the list passed to the adapter.
					labelList = response.getData().getLabels();
					typeLvAdapter.setList(labelList);
					// With no labels no product request is made, but the totals are still fetched.
					if (labelList.size() > 0) {
						loadGoodsData(shop, labelList.get(0));
					}
					getTotalCountAndTotalMoney();
				}
			}

		}, param);
	}

	private void loadGoodsData(ShopResponse.ShopAndLabel.Shop shop, final ShopResponse.ShopAndLabel.Label label) {
		loadingLabel = label;
		Map<String, String> map = new HashMap<>();
		map.put("shopId", shop.getShopId() + "");
		map.put("productLabelId", label.getProductLabelId() + "");
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		// Only page 1 is requested; no further pages are fetched here.
		map.put("page", "1");
		OkHttpClientManager.postAsyn(this, "https://www.appsite.example/interface/shop/product-list", new OkHttpClientManager.ResultCallback<ProductResponse>() {

			// Failures are ignored, leaving the previous products shown.
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(ProductResponse response) {
				if (response.isResult() && label == loadingLabel) {
					productList.clear();
					// productList now refers to the response list, which onItemClick and
					// setBuyNumber read by position.
					productList = response.getData();
					goodsLvAdapter.setList(productList);
				}
			}

		}, map);
	}

	@Override
	protected void sendIntent(Intent intent) {
	}

	/**
	 * 获得系统顶部状态栏的高度，若获取不到，就直接返回0
	 */
	protected int getStatusBarHeight() {
		int result = 0;
		// getIdentifier returns 0 when the platform has no such dimension, so the size is read
		// only for a positive id.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		switch (adapterView.getId()) {
		case R.id.lv_type:
			// Marks the tapped label, then loads its products; onActivityResult reloads from this
			// same check position.
			typeLvAdapter.setCheckPosition(position);
			loadGoodsData(shop, labelList.get(position));
			break;
		case R.id.lv_goods:
			Intent intent = new Intent(CommunityMarketActivity.this, GoodsDetailActivity.class);
			Bundle bundle = new Bundle();
			// The detail page gets the product-info address with the tapped product's id, post set
			// to false, and the product and shop objects; it is started for a result so that its
			// return refreshes products and totals.
			bundle.putString("url", "https://www.appsite.example/interface/shop/product-info?productId=" + productList.get(position).getProductId());
			bundle.putBoolean("post", false);
			bundle.putSerializable("product", productList.get(position));
			bundle.putSerializable("shop",shop);
			intent.putExtras(bundle);
			startActivityForResult(intent,TO_GOODS_DETAIL);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_to_pay:// 结算
			checkProduct();
			break;
		case R.id.fl_shop_car:// 购物车列表
			// The cart screen receives the shop; returning from it triggers the refresh in
			// onActivityResult.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("shop", shop);
			intent.putExtras(bundle);
			intent.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent, TO_SHOP_CAR_REQUESTCODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server whether the cart can be checked out: result true opens OrderDetailActivity
	 * with goType shop, otherwise ShopCarActivity opens, both carrying the shop. Network or JSON
	 * errors open nothing.
	 */
	private void checkProduct() {
		if (shop == null) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		map.put("shopId", shop.getShopId() + "");
		OkHttpClientManager.postAsyn(this, "https://www.appsite.example/interface/shop/check-product", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("shop", shop);
					intent.putExtras(bundle);
					if (object.getBoolean("result")) {
						intent.putExtra("goType", "shop");
						intent.setClass(CommunityMarketActivity.this, OrderDetailActivity.class);
						startActivityForResult(intent, TO_PAY_REQUESTCODE);
					} else {
						intent.setClass(CommunityMarketActivity.this, ShopCarActivity.class);
						startActivityForResult(intent, TO_SHOP_CAR_REQUESTCODE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, map);
	}

	/**
	 * 改变购物车里面的商品数量
	 *
	 * @param type       提交给服务器的state参数
	 * @param product
	 * @param counttype  0为-,1为+
	 * @param position   商品在列表中的位置
	 */
	public void changeBuy(String type, final ProductResponse.Product product, final int counttype, final int position) {
		// state carries the type argument as given, while counttype is applied locally only after
		// a true result, so the row changes only once the server has accepted the change. A false
		// result shows the server's msg and leaves the count as it was.
		Map<String, String> map = new HashMap<>();
		map.put("shopId", product.getShopId() + "");
		map.put("productId", product.getProductId());
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		map.put("state", type);

		OkHttpClientManager.postAsyn(this, "https://www.appsite.example/interface/shop/change-trolley", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(CommunityMarketActivity.this, "网络异常，修改数量失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Log.i("result-----", response);
				try {
					JSONObject object = new JSONObject(response);
					if (object.getBoolean("result")) {
						getTotalCountAndTotalMoney();
						setBuyNumber(counttype, product, position);
					} else {
						Toast.makeText(CommunityMarketActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, map);
	}

	/**
	 * Fetches the cart amount and item count for this customer and shop: data.amounts is formatted
	 * with df and passed through CommonUtil before display, and data.num drives changeBottomState.
	 * shop must be non-null here or getShopId throws.
	 */
	private void getTotalCountAndTotalMoney() {
		Map<String, String> map = new HashMap<>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		map.put("shopId", shop.getShopId() + "");
		OkHttpClientManager.postAsyn(this, "https://www.appsite.example/interface/shop/cus-home-money", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				Log.i("total_money----", response);
				try {
					JSONObject object = new JSONObject(response);
					if (object.getBoolean("result")) {
						tv_total_money.setText(Html.fromHtml(CommonUtil.makeTextViewColorDifferent(df.format(object.getJSONObject("data").getDouble("amounts")))));
						int totalCount = object.getJSONObject("data").getInt("num");
						changeBottomState(totalCount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, map);
	}

	/**
	 * A zero count hides the badge and makes the cart and pay views unclickable; any other count,
	 * negative included, shows them and makes them clickable. For example, num 3 shows 3 and
	 * enables checkout.
	 */
	private void changeBottomState(int totalCount) {
		tv_total_count.setText(totalCount + "");
		if (totalCount == 0) {
			rl_total_count.setVisibility(View.GONE);
			fl_shop_car.setBackgroundResource(R.drawable.shop_car_gray);
			fl_shop_car.setClickable(false);
			btn_to_pay.setBackgroundColor(Color.parseColor("#cacaca"));
			btn_to_pay.setClickable(false);
		} else {
			rl_total_count.setVisibility(View.VISIBLE);
			fl_shop_car.setBackgroundResource(R.drawable.shop_car);
			fl_shop_car.setClickable(true);
			btn_to_pay.setBackgroundColor(Color.parseColor("#ff4d64"));
			btn_to_pay.setClickable(true);

		}
	}

	/**
	 * Type 0 lowers the count but never below zero, type 1 raises it, and any other type leaves it
	 * as it is; for example buyNum 0 with type 0 stays 0.
	 */
	public void setBuyNumber(int type, ProductResponse.Product product, int position) {
		int count = product.getBuyNum();
		switch (type) {
		case 0:
			if (count > 0) {
				count--;
			}
			break;
		case 1:
			count++;
			break;
		default:
			break;
		}

		// The count starts from the product argument and is written back to that product.
		// For example, buyNum 2 with type 0 stores 1.
		product.setBuyNum(count);
		// Passing productList again and notifying redraws the rows with the new count.
		goodsLvAdapter.setList(productList);
		goodsLvAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs for every request code and result code, a cancelled return included, reloading the
	 * checked label's products and the totals.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Skipped while the shop has not loaded or the check position is outside labelList.
		if (shop == null) {
			return;
		}
		if (typeLvAdapter.getCheckPosition() < labelList.size()) {
			loadGoodsData(shop, labelList.get(typeLvAdapter.getCheckPosition()));
		}
		getTotalCountAndTotalMoney();
	}

}
