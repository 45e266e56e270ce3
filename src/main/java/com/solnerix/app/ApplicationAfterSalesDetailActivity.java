/*
 * Shows one ordered product passed in the intent and lets the user submit an after-sale question
 * about it. getContent builds the views, fills them from the product extra, then calls loadData
 * with null, which posts the order and customer ids to a query endpoint and only logs the reply.
 * The commit button, when the text is not blank, calls loadData with the product id and the
 * question, which posts to the submit endpoint and shows the server message. When the result flag
 * is true, the screen then finishes with RESULT_OK. The product extra and a logged-in user must be
 * present, since both are dereferenced.
 */
package com.solnerix.app;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.ShopCarProductResponse;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.RoundImageView;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationAfterSalesDetailActivity extends MyBaseActivity implements View.OnClickListener {
	
	private static final String TAG = "AfterSalesDetail";
	private RoundImageView riv_goods_pic;
	private TextView tv_name;
	private TextView tv_good_count;
	private TextView tv_price;
	private EditText et_question;
	private Button btn_commit;
	private ShopCarProductResponse.ShopCarProduct product;
	private BitmapTools bitmapTools;
	private RadioGroup.LayoutParams layoutParams;
	private String payRecordId;

	@Override
	protected int setContent() {
		return R.layout.activity_after_sales_detail;
	}

	@Override
	protected String setTitleStr() {
		return "申请售后服务";
	}

	@Override
	protected void getContent(View view) {
		initView();
		initData();
		loadData(null);
	}

	private void initView() {
		layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1);
		layoutParams.setMargins(40, 0, 40, 0);
		riv_goods_pic = (RoundImageView) findViewById(R.id.riv_goods_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_good_count = (TextView) findViewById(R.id.tv_good_count);
		tv_price = (TextView) findViewById(R.id.tv_price);
		et_question = (EditText) findViewById(R.id.et_question);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
	}

	private void initData() {
		// The "product" extra must be a serialized ShopCarProduct, and a missing extra makes the
		// following lines throw NullPointerException.
		product = (ShopCarProductResponse.ShopCarProduct) getIntent().getSerializableExtra("product");
		bitmapTools = MainApplication.getInstance().getBitmapTools();
		// The image address is the product's image path appended to a fixed host prefix, with
		// default_icon shown while loading or on failure.
		bitmapTools.display(riv_goods_pic, "http://images.community-app.example" + product.getProductImg(), R.drawable.default_icon);
		tv_name.setText(product.getProductName());
		tv_good_count.setText("数量：" + product.getBuyNum());
		tv_price.setText("¥" + product.getProductPrice());
		payRecordId = getIntent().getStringExtra("payRecordId");
	}

	// params 为空时查询售后信息，否则提交售后申请（商品ID、申请原因）
	private void loadData(final String[] params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("payRecordId", payRecordId);
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		String url;
		if(params == null){
			url = "https://www.community-app.example/interface/cash/into-after-sale";
		}else{
			url = "https://www.community-app.example/interface/cash/add-after-sale";
			map.put("productId", params[0]);
			map.put("applyCause", params[1]);
		}
		OkHttpClientManager.postAsyn(ApplicationAfterSalesDetailActivity.this, url,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(final String response) {
						Log.i(TAG, response);
						try {
							JSONObject json = new JSONObject(response);
							// Only a submission with a true result closes the screen, while a
							// query reply leaves it open whatever its flag.
							if (json.getBoolean("result") && params != null) {
								setResult(RESULT_OK);
								finish();
							}
							// The server message is shown only for submissions, and query replies
							// are only logged.
							if(params != null)
								Toast.makeText(ApplicationAfterSalesDetailActivity.this,
									json.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, map);
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// Trimming makes a whitespace-only question count as empty, so no request is sent for
			// it.
			String question = et_question.getText().toString().trim();
			if (TextUtils.isEmpty(question)) {
				Toast.makeText(ApplicationAfterSalesDetailActivity.this, "您还未填写售后问题", Toast.LENGTH_SHORT).show();
			} else {
				loadData(new String[]{ product.getProductId(), question });
			}
			break;

		default:
			break;
		}
	}
	
}
