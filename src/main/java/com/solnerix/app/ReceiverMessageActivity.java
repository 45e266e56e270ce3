/*
 * Collects a recipient's name, phone, area, street address, package weight, remark and courier
 * choices, then posts them as a shipment order. getContent wires the views, downloads area data
 * when none is cached, and asks the server whether the drop-in row should show. Tapping the
 * company row or the type row sets isChooseExpressType, fetches that list into strList and opens
 * the right drawer; onItemClick reads the same flag to index the matching typed list. Picking a
 * company, picking an area or changing the weight asks for a new price estimate, which needs both
 * a company and a county code. sendExpress checks the fields in a fixed order and closes the page
 * with RESULT_OK when the server accepts the order.
 */
package com.solnerix.app;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.midalor.adapter.ExpressChooseListAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.ExpressCompanyResponse;
import com.midalor.entity.ExpressTypeResponse;
import com.midalor.util.NoDoubleClickListener;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.KeyBoardUtil;
import util.SharedPreferencesUtil;

import widget.citypicker.widget.CityPicker;

/**
 * 填写收件人信息页
 */
public class ReceiverMessageActivity extends MyBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Matched in onActivityResult to recognise the contact picker's result; results with any other
	 * request code are ignored.
	 */
	private static final int TO_GET_PHONENUMBER_REQUESTCODE = 1000; // 获取联系人请求码
	private DrawerLayout drawerLayout;
	private EditText et_name; // 收件人姓名
	private EditText et_phone; // 收件人手机

	private String destinationArea; // 收件区域
	private String countyCode; // 收货地代码
	private EditText et_detail_address; // 详细地址

	private TextView tv_area_content;
	private TextView tv_type; // 快送类型内容

	private RelativeLayout rl_isdropin; // 代领布局

	private ListView lv_right_drawer;
	private TextView tv_price;
	/**
	 * Rows for the drawer, each a map with a "name" key, plus "url" and "des" for companies. The
	 * adapter is built over this same list object, so the list is cleared and refilled in place
	 * rather than replaced.
	 */
	private List<Map<String, String>> strList = new ArrayList<Map<String, String>>();
	private ExpressChooseListAdapter expressChooseListAdapter; // 快送公司与快送类型适配器

	private Button btn_next;

	private EditText et_express_weight;// 快递重量
	private EditText et_remark;// 备注

	private TextView tv_company_name;// 配送公司名称
	private ImageView iv_express_company;// 配送公司头像
	private CheckBox cb_get_sth;// 是否需要代领

	/**
	 * True while the drawer holds express types and false while it holds companies. A row tap sets
	 * it before fetching, and it is read again both when the response arrives and when a row is
	 * picked.
	 */
	private boolean isChooseExpressType;// 当前选择快递公司还是快递类型
	/**
	 * Incremented on each list fetch. A response whose captured id no longer matches this value is
	 * dropped, so after several quick taps only the latest request fills the drawer.
	 */
	private int expressChooseRequestId;
	private ExpressCompanyResponse.ExpressCompany currentExpressCompany;// 当前快递公司
	private ExpressTypeResponse.ExpressType currentExpressType;// 当前快递类型

	/**
	 * Each list is reset at the start of a fetch for its mode and replaced with the server list on
	 * success. onItemClick indexes it by drawer position, which lines up because the rows are
	 * added in the same order.
	 */
	private List<ExpressTypeResponse.ExpressType> expressTypeList;// 快递类型集合
	private List<ExpressCompanyResponse.ExpressCompany> expressCompanyList;// 快递公司集合

	/**
	 * Last known valid weight, starting at 1; used as the fallback when the weight field holds
	 * text that is not an integer.
	 */
	private int expressWeight = 1;// 快递重量

	/**
	 * 填写收件人信息页
	 */
	@Override
	protected int setContent() {
		return R.layout.activity_receiver_message;
	}

	/**
	 * 收件人信息
	 */
	@Override
	protected String setTitleStr() {
		return "收件人信息";
	}

	@Override
	protected void getContent(View view) {
		// Image loader used later to show the chosen company's picture.
		bitmapTools = MainApplication.getInstance().getBitmapTools();

		// Area data is downloaded only when nothing is cached under the "PROVINCE_JOSN" key;
		// getAreasData stores it under that key.
		String provinceJson = (String) SharedPreferencesUtil.getData(this,
				"PROVINCE_JOSN", "");
		if (TextUtils.isEmpty(provinceJson))
			getAreasData();

		findViewById(R.id.rl_express_company).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						// Company mode must be set before the fetch, because the fetch picks its
						// URL and the response picks its parser from this flag.
						isChooseExpressType = false;
						KeyBoardUtil.closeKeybord(btn_next,
								ReceiverMessageActivity.this);
						getExpressChooseData();
					}
				});
		// 获取联系人
		findViewById(R.id.iv_get_phonenumber).setOnClickListener(this);
		findViewById(R.id.rl_area_choose).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						KeyBoardUtil.closeKeybord(btn_next,
								ReceiverMessageActivity.this);
						chooseArea();
					}
				});

		findViewById(R.id.rl_choose_express_type).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						isChooseExpressType = true;
						KeyBoardUtil.closeKeybord(btn_next,
								ReceiverMessageActivity.this);
						getExpressChooseData();
					}
				});
		findViewById(R.id.iv_reduce).setOnClickListener(this);
		findViewById(R.id.iv_add).setOnClickListener(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.dl);
		rl_isdropin = (RelativeLayout) findViewById(R.id.rl_isdropin);
		cb_get_sth = (CheckBox) findViewById(R.id.cb_get_sth);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_detail_address = (EditText) findViewById(R.id.et_detail_address);
		et_express_weight = (EditText) findViewById(R.id.et_express_weight);
		et_remark = (EditText) findViewById(R.id.et_remark);

		iv_express_company = (ImageView) findViewById(R.id.iv_express_company);

		tv_area_content = (TextView) findViewById(R.id.tv_area_content);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_price = (TextView) findViewById(R.id.tv_price);

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		lv_right_drawer = (ListView) findViewById(R.id.lv_right_drawer);
		expressChooseListAdapter = new ExpressChooseListAdapter(
				ReceiverMessageActivity.this, strList);
		lv_right_drawer.setAdapter(expressChooseListAdapter);
		lv_right_drawer.setOnItemClickListener(this);

		// Asks the server at startup whether the drop-in row should be shown.
		isDropIn();
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	/**
	 * Posts the communityId from the launching intent. The row is shown only when the reply's
	 * success flag is true and is hidden when it is false; a reply that does not parse as JSON
	 * leaves the row unchanged.
	 */
	private void isDropIn() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("communityId", getIntent().getStringExtra("communityId"));

		OkHttpClientManager.postAsyn(this,
				"https://app.service.example:1443/interface/express/station-send-config",
				new OkHttpClientManager.ResultCallback<String>() {
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							boolean success = object.getBoolean("success");
							rl_isdropin.setVisibility(success ? View.VISIBLE
									: View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next: // 提交
			sendExpress();
			break;
		case R.id.iv_get_phonenumber: // 获取联系人
			// Opens the system contact picker; the chosen contact comes back in onActivityResult
			// under TO_GET_PHONENUMBER_REQUESTCODE.
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, TO_GET_PHONENUMBER_REQUESTCODE);
			break;
		case R.id.iv_reduce: // 减少快递重量
			// Reads the field text, so typed edits count; unreadable text falls back to the last
			// weight. This button never lowers the weight below 1: 1 stays 1, 3 becomes 2.
			expressWeight = readExpressWeight();
			if (expressWeight > 1) {
				expressWeight--;
			}
			// The field is rewritten so it shows the adjusted value, and the price request reads
			// the weight back from this field.
			et_express_weight.setText(expressWeight + "");
			calculateExpressPrice();
			break;
		case R.id.iv_add: // 增加快递重量
			// Parses the field the same way as reduce, but with no upper bound: an empty field
			// with a last weight of 4 gives 5.
			expressWeight = readExpressWeight();
			expressWeight++;
			et_express_weight.setText(expressWeight + "");
			calculateExpressPrice();
			break;
		default:
			break;
		}

	}

	/**
	 * Parses the weight field as an integer. For text such as "" or "2.5", parseInt throws, and
	 * the stored expressWeight is returned instead.
	 */
	private int readExpressWeight() {
		try {
			return Integer.parseInt(et_express_weight.getText().toString());
		} catch (NumberFormatException e) {
			return expressWeight;
		}
	}

	/**
	 * 得到联系人
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 联系人返回
		 */
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_GET_PHONENUMBER_REQUESTCODE) {
				// Reads the picked contact's id and display name, then queries the phone table by
				// that id and takes the first number.
				Uri contactData = data.getData();
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				if (cursor.moveToFirst()) {
					String contactId = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cursor
							.getString(cursor
									.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
					// Written to the phone field when the contact has no number.
					String phonenum = "此联系人暂未输入电话号码";
					Cursor phones = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=" + contactId, null, null);
					/**
					 * 当前联系人的电话号码
					 */
					if (phones.moveToFirst()) {
						phonenum = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}

					// Dashes are stripped, so "555-0100" becomes "5550100"; other separators, such
					// as spaces, stay.
					if (phonenum.contains("-")) {
						phonenum = phonenum.replace("-", "");
					}
					et_name.setText(name);
					et_phone.setText(phonenum);

					phones.close();
				}
				// The managedQuery cursor is closed by hand only below API level 14.
				if (android.os.Build.VERSION.SDK_INT < 14) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * 获取集合数据
	 */
	private void getExpressChooseData() {
		// Clears the shared row list right away and increments the request id, so any older
		// request still in flight is ignored when it returns.
		strList.clear();
		final int requestId = ++expressChooseRequestId;
		String url;
		if (isChooseExpressType) {
			url = "https://app.service.example:1443/interface/express/express-type-data";
			// Only the typed list for the chosen mode is reset; the other mode's list is kept.
			expressTypeList = new ArrayList<ExpressTypeResponse.ExpressType>();
		} else {
			url = "https://app.service.example:1443/interface/express/express-company-data";
			expressCompanyList = new ArrayList<ExpressCompanyResponse.ExpressCompany>();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("communityId", getIntent().getStringExtra("communityId"));

		OkHttpClientManager.postAsyn(this, url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						// A response from an earlier tap is dropped before it touches strList.
						if (requestId != expressChooseRequestId)
							return;
						Gson gson = MainApplication.getInstance().getGson();
						JSONObject object;
						try {
							object = new JSONObject(response);
							boolean success = object.getBoolean("success");
							if (success) {
								// The mode is read again at response time. The id check above
								// ensures that no later fetch has changed it since this request
								// was sent.
								if (isChooseExpressType) {
									ExpressTypeResponse expressTypeResponse = gson
											.fromJson(response,
													ExpressTypeResponse.class);
									expressTypeList = expressTypeResponse
											.getExpressTypes();
									for (ExpressTypeResponse.ExpressType type : expressTypeList) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("name",
												type.getExpressTypeName());
										strList.add(map);
									}
								} else {
									ExpressCompanyResponse expressCompanyResponse = gson
											.fromJson(response,
													ExpressCompanyResponse.class);
									expressCompanyList = expressCompanyResponse
											.getExpressCompanies();
									for (ExpressCompanyResponse.ExpressCompany company : expressCompanyList) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("name",
												company.getExpressCompanyName());
										// The picture path is joined with "", so a null path is
										// stored as the text "null" rather than as a null map
										// value.
										map.put("url",
												company.getFullPath() + "");
										map.put("des", company
												.getExpressCompanyDescribe());
										strList.add(map);
									}
								}

								// On success the adapter gets the refilled rows and the right
								// drawer is opened and unlocked. When success is false, the
								// server's msg is shown instead.
								expressChooseListAdapter.setList(strList);
								drawerLayout.openDrawer(Gravity.RIGHT);
								drawerLayout
										.setDrawerLockMode(
												DrawerLayout.LOCK_MODE_UNLOCKED,
												Gravity.RIGHT);
							} else {
								Toast.makeText(ReceiverMessageActivity.this,
										object.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, map);
	}

	private void getAreasData() {
		OkHttpClientManager.postAsyn(this, "https://app.service.example:1443/interface/express/city-area-data",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						// Replies of 100 characters or fewer are not cached. The key then stays
						// empty, so the next visit to the page downloads again.
						if (response.length() > 100) {
							SharedPreferencesUtil.saveData(
									ReceiverMessageActivity.this,
									"PROVINCE_JOSN", response);
						}
					}

				});
	}

	/**
	 * 选择收件人所在区域
	 */
	private void chooseArea() {
		// The picker opens on a fixed default province, city and district; only the province wheel
		// wraps around.
		final CityPicker cityPicker = new CityPicker.Builder(this).title(
				"地址选择").backgroundPop(0xa0000000)
				.titleBackgroundColor("#ffffff").titleTextColor("#000000")
				.backgroundPop(0xa0000000).confirTextColor("#000000")
				.cancelTextColor("#000000").province("四川省").city("成都市")
				.district("武侯区").textColor(Color.parseColor("#000000"))
				.provinceCyclic(true).cityCyclic(false).districtCyclic(false)
				.visibleItemsCount(5).itemPadding(10)
				.onlyShowProvinceAndCity(false).build();
		cityPicker.show();
		// 监听选择点击事件及返回结果
		cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
			@Override
			public void onSelected(String... citySelected) {
				// The listener receives province, city, district and a county code at indexes 0 to
				// 3. The label separates the first three with two spaces, while destinationArea
				// joins them with no separator.
				tv_area_content.setText(citySelected[0] + "  "
						+ citySelected[1] + "  " + citySelected[2]);// 省市区
				// 拼接区域
				destinationArea = citySelected[0] + citySelected[1]
						+ citySelected[2];
				// countyCode feeds both the price estimate and the order. The estimate is only
				// requested once a company has also been chosen.
				countyCode = citySelected[3];// 得到code
				// 计算一下价格
				calculateExpressPrice();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isChooseExpressType) {
			// position indexes the typed list of the current mode. Picking a type updates only its
			// label and does not request a new price.
			currentExpressType = expressTypeList.get(position);
			tv_type.setText(currentExpressType.getExpressTypeName());
		} else {
			// Choosing a company requests a new price, which still needs an area to have been
			// picked.
			currentExpressCompany = expressCompanyList.get(position);
			calculateExpressPrice();
			// 获取图片
			bitmapTools.display(iv_express_company,
					currentExpressCompany.getFullPath(),
					R.drawable.default_icon);
		}
		drawerLayout.closeDrawer(lv_right_drawer);
	}

	/**
	 * 提交订单，发货
	 */
	private void sendExpress() {
		// The launching intent's extras supply the sender's own name, mobile number and
		// communityId.
		Bundle bundle = getIntent().getExtras();
		String receiverName = et_name.getText().toString().trim();// 收件人姓名
		String receiverPhone = et_phone.getText().toString().trim();// 收件人手机号码
		String sendAddress = et_detail_address.getText().toString().trim();// 详细地址
		String sendExpressRemarks = et_remark.getText().toString().trim();// 备注
		// Checks run in this order and stop at the first failure, showing one toast: name, phone,
		// area, address, express type, then company. The remark and the weight are not checked.
		if (TextUtils.isEmpty(receiverName)) {
			Toast.makeText(this, "收件人姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(receiverPhone)) {
			Toast.makeText(this, "收件人手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(destinationArea)) {
			Toast.makeText(this, "请选择收件人所在区域", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(sendAddress)) {
			Toast.makeText(this, "收件人详细地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (currentExpressType == null) {
			Toast.makeText(this, "请选择快递类型", Toast.LENGTH_SHORT).show();
			return;
		} else if (currentExpressCompany == null) {
			Toast.makeText(this, "请选择快递公司", Toast.LENGTH_SHORT).show();
			return;
		}

		// 封装数据
		Map<String, String> params = new HashMap<String, String>();
		params.put("receiverName", receiverName);// 收件人姓名
		params.put("receiverPhone", receiverPhone);// 收件人手机
		params.put("destinationArea", destinationArea);// 目的地区域
		params.put("countyCode", countyCode);// 目的地收货地代码
		params.put("sendAddress", sendAddress);// 收件人详细地址
		params.put("expressType", currentExpressType.getExpressTypeId() + "");// 收件人快递类型

		// The weight is sent as the raw field text, not as expressWeight, so a typed value is used
		// even if no weight button was pressed.
		params.put("packagesWeight", et_express_weight.getText().toString()
				.trim());// 快递重量

		// The remark key is left out entirely when the remark is blank.
		if (!TextUtils.isEmpty(sendExpressRemarks))
			params.put("sendExpressRemarks", sendExpressRemarks);// 快递备注

		// 是否需要代领
		params.put("isDropIn", cb_get_sth.isChecked() ? "YES" : "NO");
		params.put("expressCompanyCode",
				currentExpressCompany.getExpressCompanyCode());// 快递公司code
		params.put("recipientsName", bundle.getString("recipientsName"));// 用户本人姓名
		params.put("recipientsMobile", bundle.getString("recipientsMobile"));// 用户本人手机号码
		params.put("communityId", bundle.getString("communityId"));// 用户本人communityId
		// 添加用户id
		params.put("solnerixUid", MainApplication.getInstance().getUser_2()
				.getCusId());

		OkHttpClientManager.postAsyn(this,
				"https://app.service.example:1443/interface/express/send-express",
				new OkHttpClientManager.ResultCallback<String>() {
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						JSONObject object;
						try {
							object = new JSONObject(response);
							boolean success = object.getBoolean("success");
							// On success the caller receives RESULT_OK and the page closes. The
							// server's msg is shown in both cases.
							if (success) {
								setResult(RESULT_OK);
								ReceiverMessageActivity.this.finish();
							}
							Toast.makeText(ReceiverMessageActivity.this,
									object.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, params);
	}

	/**
	 * 计算快递金额
	 */
	private void calculateExpressPrice() {
		Map<String, String> params = new HashMap<String, String>();
		// 首先判断有没有这两个东西
		if (currentExpressCompany == null || TextUtils.isEmpty(countyCode)) {
			return;
		}
		params.put("expressCompanyCode",
				currentExpressCompany.getExpressCompanyCode());// 快递公司code
		params.put("packagesWeight", et_express_weight.getText().toString()
				.trim());// 快递重量
		params.put("countyCode", countyCode);// 目的地收货地代码
		params.put("communityId", getIntent().getStringExtra("communityId"));// communityId

		OkHttpClientManager.postAsyn(this,
				"https://app.service.example:1443/interface/express/estimated-price",
				new OkHttpClientManager.ResultCallback<String>() {
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						Log.i("express_price", response);
						try {
							JSONObject object = new JSONObject(response);
							boolean success = object.getBoolean("success");
							// Only a successful reply updates the price label, prefixed with the ¥
							// sign; otherwise the previous price stays.
							if (success) {
								tv_price.setText("¥"
										+ object.getString("cusMoney"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, params);
	}
}
