/*
 * Shows the profile of one staff member passed in the intent extra CustomerService and offers
 * contact and rating actions. getContent hides the base title, binds the views in initView and
 * then fills them in initData, which needs those views bound first. Clicks dial or text the staff
 * mobile through system intents, or open CommentActivity or CommentListActivity keyed by the staff
 * id with appraisal type STAFF.
 */
package com.solnerix.app;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.CustomerServiceListResponse;
import com.midalor.view.CircleImageView;

public class CustomizeDetailActivity extends MyBaseActivity implements View.OnClickListener {

	private CircleImageView civ_head;
	private TextView tv_user_name;
	private TextView tv_name;
	private TextView tv_phone;
	private RatingBar ratingbar;
	private TextView tv_area;
	private TextView tv_company_name;
	private LinearLayout ll_call;
	private LinearLayout ll_sms;
	private LinearLayout ll_comment;
	private CustomerServiceListResponse.CustomerService customerService;
	private RelativeLayout rl_all_comment;
	private BitmapTools bitmapTools;
	private ImageView iv_back;

	@Override
	protected int setContent() {
		return R.layout.activity_customize_detail;
	}

	@Override
	protected String setTitleStr() {
		return null;
	}

	@Override
	protected void getContent(View view) {
		hideBaseTitleRelative();
		initView();
		initData();
	}

	@Override
	protected void sendIntent(Intent intent) {
	}

	/**
	 * Every clickable area uses this activity as its listener, and onClick branches on the view
	 * id.
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_call.setOnClickListener(this);
		ll_sms = (LinearLayout) findViewById(R.id.ll_sms);
		ll_sms.setOnClickListener(this);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_comment.setOnClickListener(this);
		rl_all_comment = (RelativeLayout) findViewById(R.id.rl_all_comment);
		rl_all_comment.setOnClickListener(this);


		civ_head = (CircleImageView) findViewById(R.id.civ_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
	}

	private void initData() {
		// The extra must be present; a missing one returns null, and the following lines would
		// then throw a NullPointerException.
		customerService = (CustomerServiceListResponse.CustomerService) getIntent().getSerializableExtra("CustomerService");
		bitmapTools = MainApplication.getInstance().getBitmapTools();
		// The staff image path is appended to the image host, with defualt_head_img passed to the
		// loader as the placeholder.
		bitmapTools.display(civ_head, "http://images.appsite.example" + customerService.getStaffImg(),
				R.drawable.defualt_head_img);
		tv_name.setText(customerService.getUserName());
		// The user name fills both the name and user-name fields.
		tv_user_name.setText(customerService.getUserName());
		tv_phone.setText(customerService.getStaffMobile());
		// The star level is cast to float for the rating bar.
		ratingbar.setRating((float) customerService.getStarLevel());
		// The area text depends on nodeVals. When it is empty, the text is the position alone if
		// the community name is empty, otherwise community(position); when it is set, the two
		// strings are joined. For example, community A and position B give B, A(B) or AB
		// respectively.
		if (TextUtils.isEmpty(customerService.getNodeVals())) {
			if (TextUtils.isEmpty(customerService.getCommunityName())) {
				tv_area.setText(customerService.getPosition());
			}else{
				tv_area.setText(customerService.getCommunityName()+"("+customerService.getPosition()+")");
			}
		} else {
			tv_area.setText(customerService.getCommunityName() + customerService.getPosition());
		}

		tv_company_name.setText(customerService.getCompanyName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back: {
				finish();
			}
			break;
			case R.id.ll_call: {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerService.getStaffMobile()));
				startActivity(intent);
			}
			break;
			case R.id.ll_sms: {
				// 向某个联系人发送短信
				Uri smsToUri = Uri.parse("smsto:" + customerService.getStaffMobile());
				// ACTION_SENDTO with an smsto URI opens a messaging app addressed to the staff
				// mobile.
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				startActivity(intent);
			}
			break;
			case R.id.ll_comment: {
				// The rating screen gets the staff id, the type STAFF, the head image path and the
				// name.
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("changeId", customerService.getStaffId());
				intent.putExtra("appraisalType", "STAFF");
				intent.putExtra("headImageUrl", customerService.getStaffImg());
				intent.putExtra("name", customerService.getUserName());
				startActivity(intent);
			}
			break;
			case R.id.rl_all_comment: {
				// The comment list uses the same changeId and appraisalType keys as the rating
				// screen.
				Intent intent = new Intent(this, CommentListActivity.class);
				intent.putExtra("changeId", customerService.getStaffId());
				intent.putExtra("appraisalType", "STAFF");
				startActivity(intent);
			}
			break;
			default:
				break;

		}
	}
}
