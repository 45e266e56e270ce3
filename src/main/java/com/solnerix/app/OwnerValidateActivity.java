/*
 * Collects an owner's phone number and an SMS code, then binds the current user to a community
 * node on the server. The phone can be typed or picked from contacts. Requesting a code starts a
 * sixty-second countdown, driven by a Timer that posts ticks to a main-thread Handler. A
 * successful bind marks the user as bound and starts two requests: one caches the lock list in
 * shared preferences, the other reloads the user, then the community list, then picks the first
 * community and finishes with RESULT_OK.
 */
package com.solnerix.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.google.gson.Gson;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.entity.DoorLocksResponse;
import com.midalor.entity.ProprietorListResponse;
import com.midalor.entity.User;
import com.midalor.entity.UserResponse;
import com.midalor.util.HttpUtil;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.business.util.GsonUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import util.LogUtils;
import util.SharedPreferencesUtil;

/**
 * 填写验证信息界面
 */
public class OwnerValidateActivity extends MyBaseActivity implements View.OnClickListener {
	
	/**
	 * Community, node, node customer type and optional bind record come from intent extras and are
	 * sent with the bind request.
	 */
	private String communityId;
	private String nodeId;
	private EditText smsNumEdit;
	/**
	 * Read from the intent, but every request below sends the cusId of the application's current
	 * user instead.
	 */
	private String cusId;
	private Button takeCodeBTN;
	private Button completeBTN;
	private String type;
	private String bindId;
	private boolean firstBind;
	private List<ProprietorListResponse.Proprietor> list = new ArrayList<>();
	/**
	 * A new Timer is created on each code request. It is cancelled when the countdown reaches
	 * zero, when the code request fails, or when the activity is destroyed.
	 */
	private Timer timer;
	private EditText et_phone;
	private ImageView iv_get_phonenumber;
	private RelativeLayout rl_parent, rl_choose_proprietor;
	/**
	 * Ties the contact-picker result in onActivityResult to the request started by the contact
	 * icon.
	 */
	private static final int TO_GET_PHONENUMBER_REQUESTCODE = 1000;
	private boolean timecancel = false; // 计时停止的标志
	
	@Override
	protected int setContent() {
		return R.layout.activity_owner_validate;
	}

	@Override
	protected String setTitleStr() {
		return "用户验证";
	}

	@Override
	protected void getContent(View view) {
		Intent intent = getIntent();
		communityId = intent.getStringExtra("communityId");
		nodeId = intent.getStringExtra("nodeId");
		cusId = intent.getStringExtra("cusId");
		type = intent.getStringExtra("type");
		bindId = intent.getStringExtra("bindId");
		firstBind = intent.getBooleanExtra("firstBind", false);

		smsNumEdit = (EditText) view.findViewById(R.id.enter_vailcodevaild);
		et_phone = (EditText) findViewById(R.id.et_phone);
		findViewById(R.id.iv_get_phonenumber).setOnClickListener(this);
		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
		takeCodeBTN = (Button) view.findViewById(R.id.btn_sms_codevaild);
		takeCodeBTN.setOnClickListener(this);
		completeBTN = (Button) view.findViewById(R.id.completeBTN);
		completeBTN.setOnClickListener(this);
	}

	@Override
	protected void sendIntent(Intent intent) {
	}
	
	/**
	 * 得到返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 返回成功
		if (resultCode==Activity.RESULT_OK && requestCode==TO_GET_PHONENUMBER_REQUESTCODE) {
			// The picked contact's URI is queried for its _ID, which then selects rows in the
			// phone table. Only the first phone row is used.
			Uri conatctData = data.getData();
			Cursor cursor = managedQuery(conatctData, null, null, null, null);
			if (cursor.moveToFirst()) {
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
				// This placeholder stays in the field when the contact has no phone row.
				String phonenum = "此联系人暂未输入电话号码";
				Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
				if (phones.moveToFirst()) {
					phonenum = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				// Dashes are stripped, so a picked number such as 138-0000-0000 is shown as
				// 13800000000.
				if (phonenum.contains("-")) {
					phonenum = phonenum.replace("-", "");
				}
				et_phone.setText(phonenum);
				
				// 非托管游标，需要自行关闭
				phones.close();
			}
			if(Build.VERSION.SDK_INT < 14){				
				cursor.close();
			}
		}
	}


	/**
	 * 提交信息
	 */
	private void submit() {
		// These checks match getSmsCode. Blank input, or anything under eleven characters, stops
		// the submit with a toast, so a ten-digit entry never reaches the server. Longer input is
		// not rejected.
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入业主手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(phone.length()<11){			
			 Toast.makeText(this,"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			 return;
		}
		String smsNum = smsNumEdit.getText().toString().trim();
		if (TextUtils.isEmpty(smsNum)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The bind request sends the application user's cusId, not the one stored from the intent.
		// bindId is added only when the intent supplied one.
		RequestInfo requestInfo = new RequestInfo();
		LogUtils.e("nodeId:"+nodeId);
		requestInfo.url = "https://www.community-service.example/interface/community/bind-community";
		requestInfo.params.put("nodeCusType",type);
		requestInfo.params.put("nodeId", nodeId);
		requestInfo.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		requestInfo.params.put("communityId", communityId);
		requestInfo.params.put("valicode", smsNum);
		requestInfo.params.put("phone", phone);
		if (!TextUtils.isEmpty(bindId)) {
			requestInfo.params.put("bindId",bindId);
		}
		HttpUtil.post(this, MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {
			// Runs only when the bind call succeeds. onError and onFinish do nothing, so a failed
			// bind leaves the screen open with no state changed.
			@Override
			public void onSuccess(String response, Map<String, Object> result) {
				try {
					// Bind state is set before the body is parsed. An unreadable body only skips
					// the message; the refresh calls below still run.
					MainApplication.getInstance().getUser_2().setBindState(true);
					JSONObject object = new JSONObject(response);
					String msg = object.optString("msg");
					if(!TextUtils.isEmpty(msg)){						
						Toast.makeText(OwnerValidateActivity.this,msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				//重新请求用户信息
				getUserInfo();
				//保存当前用户蓝牙锁数据信息
				saveDoorOfBluetoothData();
			}

			@Override
			public void onError() {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 保存蓝牙数据信息
	 */
	private void saveDoorOfBluetoothData() {
		// Fetches the user's node locks and stores the raw JSON under the doorLockList key, but
		// only when the parsed result flag is true. A failed request or a false flag leaves any
		// earlier cached list as it was.
		Map<String,String> map = new HashMap<>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());

		OkHttpClientManager.postAsyn(this, "https://www.community-service.example/interface/lock/bind-node-lock", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				Log.i("result----", response);
				Gson gson = new Gson();
				DoorLocksResponse doorLocksResponse = gson.fromJson(response, DoorLocksResponse.class);
				if (doorLocksResponse.isResult()) {
					SharedPreferencesUtil.saveData(OwnerValidateActivity.this, "doorLockList", response);
				}
			}
		},map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sms_codevaild:
			getSmsCode();
			break;
		case R.id.completeBTN:
			submit();
			break;
		case R.id.iv_get_phonenumber:		// 去得到联系人手机号码
			// Opens the system contact picker. The chosen contact comes back through
			// onActivityResult under this request code.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, TO_GET_PHONENUMBER_REQUESTCODE);
			break;
		default:
			break;
		}
	}

	private void getSmsCode() {
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入业主手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(phone.length()<11){			
			 Toast.makeText(this,"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			 return;
		}
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.url = "https://www.community-service.example/interface/community/send-validcode";
		requestInfo.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		requestInfo.params.put("nodeId", nodeId);
		requestInfo.params.put("cusPhone", phone);
		// The countdown starts before the request is sent, so the button is locked while the
		// request is pending.
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			/** 开始的秒数 **/
			int i = 60;

			@Override
			public void run() {
				// Timer threads cannot touch views, so each tick goes to handler as a Message. The
				// counter is decremented after it is read, so ticks carry 60, 59, ... 0, one per
				// second from the start. The button shows 60秒 first and is released on the tick
				// carrying 0, about sixty seconds later.
				Message msg = new Message();
				msg.what = i--;
				handler.sendMessage(msg);
			}
		};
		timer.schedule(timerTask, 0, 1000);
		HttpUtil.post(this, MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {
			@Override
			public void onSuccess(String response, Map<String, Object> result) {
			}

			@Override
			public void onError() {
				// A failed code request stops the countdown and restores the button at once. A
				// successful response changes nothing, so the countdown runs out on its own.
				timer.cancel();
				takeCodeBTN.setText("获取验证码");
				takeCodeBTN.setClickable(true);
				takeCodeBTN.setBackgroundResource(R.drawable.bg_btn);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it runs on the
	 * main looper and may update takeCodeBTN. A positive tick shows the remaining seconds and
	 * disables the button, unless timecancel is set, in which case the button is shown as ready. A
	 * tick of zero or less cancels the timer and restores the label and background.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				if (timecancel) {
					takeCodeBTN.setText("获取验证码");
					takeCodeBTN.setClickable(true);
					takeCodeBTN.setBackgroundResource(R.drawable.bg_btn);
				} else {
					takeCodeBTN.setText(msg.what + "秒");
					takeCodeBTN.setClickable(false);
					takeCodeBTN.setBackgroundResource(R.drawable.bg_cancel_btn);
				}
			} else {
				timer.cancel();
				takeCodeBTN.setText("获取验证码");
				takeCodeBTN.setClickable(true);
				takeCodeBTN.setBackgroundResource(R.drawable.bg_btn);
			}
		}
	};


	@Override
	protected void onDestroy() {
		// Stopping the timer and clearing queued ticks keeps the handler from touching the button
		// after the activity is gone. timer is still null if no code was ever requested.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Second step after a bind: replaces the application's user with the freshly fetched one,
	 * marked as logged in, then reloads the community list. A failed request ends the chain and
	 * the activity stays open.
	 */
	private void getUserInfo() {
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.url = "https://www.community-service.example/interface/auth/current-cus";
		requestInfo.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		HttpUtil.post(this, MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {
			@Override
			public void onSuccess(String response, Map<String, Object> result) {
				UserResponse userResponse = GsonUtil.getInstance().fromJson(response, UserResponse.class);
				User user = userResponse.getCus();
				user.setLogin(true);
				MainApplication.getInstance().setUser(user);
				updateCommunityList();
			}

			@Override
			public void onError() {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 更新小区列表
	 */
	private void updateCommunityList() {
		// Stores the returned communities and continues to locate. When the server reports
		// failure, or the request fails, a message is shown and the activity finishes without
		// setting RESULT_OK, so the caller gets the default cancelled result.
		Map<String,String> params = new HashMap<>();
		params.put("cusId",MainApplication.getInstance().getUser_2().getCusId());
		OkHttpClientManager.postAsyn(this, "https://www.community-service.example/interface/community/cus-community-list", new OkHttpClientManager.ResultCallback<CusCommunityResponse>() {
			@Override
			public void onResponse(CusCommunityResponse response) {
				if(response.isResult()){
					MainApplication.getInstance().setCommunityList(response.getData());
					locate();
				} else {
					Toast.makeText(OwnerValidateActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
					finish();
				}
			}

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(OwnerValidateActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
				finish();
			}
		},params);
	}

	/**
	 * 进入小区信息定位
	 */
	private void locate() {
		// The first community becomes the current one, and a null or empty list clears it. For
		// example, a list of three communities makes index 0 current. In every case the activity
		// then finishes with RESULT_OK.
		List<CusCommunityResponse.CusCommunity> commnunityList = MainApplication.getInstance().getCommunityList();
		if(commnunityList==null||commnunityList.size()==0){
			MainApplication.getInstance().setCommunityInfo(null);
		} else if(commnunityList.size()>=1){
			MainApplication.getInstance().setCommunityInfo(commnunityList.get(0));
		}
		setResult(Activity.RESULT_OK);
		finish();
	}

}
