/*
 * Collects the sender's name, phone and community before moving on to ReceiverMessageActivity. The
 * phone field can be filled by picking a contact, and the community is chosen from a dialog built
 * from the application's community list; that dialog sets communityId. next checks the three
 * values and opens the receiver screen for a result. A successful receiver result is passed back
 * to this screen's caller and this page closes.
 */
package com.solnerix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.CusCommunityResponse;

import java.util.List;

import util.KeyBoardUtil;

import widget.citypicker.widget.CityPicker;

public class SenderMessageActivity extends MyBaseActivity implements View.OnClickListener {
	@Override
	protected int setContent() {
		return R.layout.activity_sender_message;
	}

	/**
	 * These codes tell apart the contact picker's result and the receiver screen's result in
	 * onActivityResult.
	 */
	private static final int TO_GET_PHONENUMBER_REQUESTCODE = 1000, TO_SEND_REQUESTCODE = 1001;

	@Override
	protected String setTitleStr() {
		return "发件人信息";
	}

	@Override
	protected void getContent(View view) {
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		findViewById(R.id.rl_area).setOnClickListener(this);
		findViewById(R.id.iv_get_phonenumber).setOnClickListener(this);
		tv_area_content = (TextView) findViewById(R.id.tv_area_content);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
	}

	@Override
	protected void sendIntent(Intent intent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_get_phonenumber:
				// Opens the system contact picker; the chosen contact's URI comes back in
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, TO_GET_PHONENUMBER_REQUESTCODE);

				break;
			case R.id.btn_submit:
				next();
				break;
			case R.id.rl_area:
				KeyBoardUtil.closeKeybord(btn_submit, this);
				// The list is stored in a field so the dialog's item index maps back to the same
				// entry when choosing communityId.
				list = MainApplication.getInstance().getCommunityList();
				String[] itemStrings = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					itemStrings[i] = list.get(i).getCommunityName();
				}
				showCommunitiesDialog(itemStrings);
				break;

			default:
				break;
		}
	}

	private List<CusCommunityResponse.CusCommunity> list;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_GET_PHONENUMBER_REQUESTCODE) {
				// Reads the picked contact's _ID and display name from the first row. If the
				// cursor is empty, the fields are left unchanged.
				Uri contactData = data.getData();
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				if (cursor.moveToFirst()) {
					String contactId = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cursor.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
					// If the contact has no phone row, this message text is put into et_phone in
					// place of a number.
					String phonenum = "此联系人暂未输入电话号码";
					// 获得DATA表中的电话号码，条件为联系人ID,因为手机号码可能会有多个
					Cursor phone = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							"contact_id=?", new String[] { contactId }, null);
					if (phone.moveToFirst()) {
						phonenum = phone.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					// Hyphens are removed, so "12-34-56" becomes "123456".
					if (phonenum.contains("-")) {
						phonenum = phonenum.replace("-", "");
					}
					et_name.setText(name);
					et_phone.setText(phonenum);
					phone.close();
				}
				if (Build.VERSION.SDK_INT < 14) {
					cursor.close();
				}
			} else if (requestCode == TO_SEND_REQUESTCODE) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	private static final String TAG = "SenderMessageActivity";

	/**
	 * Builds a province, city and district picker with preset defaults and black text. It shows
	 * the picker before attaching the selection listener.
	 */
	private void chooseArea() {
		CityPicker cityPicker = new CityPicker.Builder(this).title("地址选择")
				.backgroundPop(0xa0000000).titleBackgroundColor("#ffffff").titleTextColor("#000000")
				.backgroundPop(0xa0000000).confirTextColor("#000000").cancelTextColor("#000000")
				.province("四川省").city("成都市").district("武侯区").textColor(Color.parseColor("#000000"))
				.provinceCyclic(true).cityCyclic(false).districtCyclic(false).visibleItemsCount(5)
				.itemPadding(10).onlyShowProvinceAndCity(false).build();

		cityPicker.show();

		// 监听方法，获得选择结果
		cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
			@Override
			public void onSelected(String... citySelected) {
				// The three selected parts are joined with two spaces each into the area label.
				tv_area_content.setText(citySelected[0] + "  " + citySelected[1] + "  "
						+ citySelected[2]);
			}
		});
	}

	private EditText et_name, et_phone;

	private TextView tv_area_content;

	private Button btn_submit;

	/**
	 * Set only by the community dialog and null until a choice is made, so next refuses to proceed
	 * before one is picked.
	 */
	private String communityId;

	/**
	 * Checks run in order: name, then phone, then community. Only the first missing value gets a
	 * toast. Values are trimmed, so input made only of spaces counts as empty.
	 */
	private void next() {
		String recipientsName = et_name.getText().toString().trim();
		String recipientsMobile = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(recipientsName)) {
			Toast.makeText(this, "发件人不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(recipientsMobile)) {
			Toast.makeText(this, "发件人手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(communityId)) {
			Toast.makeText(this, "请选择小区", Toast.LENGTH_SHORT).show();
		} else {
			Bundle bundle = new Bundle();
			// The sender's data is passed under these recipients-prefixed keys, which the receiver
			// screen reads.
			bundle.putString("recipientsName", recipientsName);
			bundle.putString("recipientsMobile", recipientsMobile);
			bundle.putString("communityId", communityId);
			Intent intent = new Intent(this, ReceiverMessageActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, TO_SEND_REQUESTCODE);
		}

	}

	private String recipientsAddress;

	private void showCommunitiesDialog(String[] itemStrings) {
		new AlertDialog.Builder(this).setTitle("请选择小区").setItems(itemStrings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes both the shown names and list, because itemStrings was built from
				// list in the same order.
				tv_area_content.setText(list.get(which).getCommunityName());
				communityId = list.get(which).getCommunityId();
				dialog.dismiss();
			}
		}).create().show();
	}

}
