/*
 * Shows one appraisal by the customer, plus a list of further appraisal entries, for the ids
 * passed in the launching intent. getContent binds the views first, and then initData posts the
 * customer id, change id, appraisal type and optional pay-record id. On a successful result, the
 * main appraisal fills the header views through setData2View, and each entry in the appraisals
 * list is added as a CommentRelativeLayout row. A result carrying UPDATE_COMMENT_REQUESTCODE and
 * RESULT_OK reruns initData.
 */
package com.solnerix.app;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.SelfCommetHistoryResponse;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.CircleImageView;
import com.midalor.view.CommentRelativeLayout;
import com.squareup.okhttp.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.CommonUtil;

/**
 * 我的评价
 * 
 */
public class MyCommentActivity extends MyBaseActivity implements View.OnClickListener {

	private CircleImageView civ_head;
	private TextView tv_name, tv_date, tv_score, tv_content;
	private ImageView iv_score;
	private Button btn_operation_comment;
	private LinearLayout ll_add_comment;
	/**
	 * These three ids are read from intent extras in initData and sent with each request.
	 */
	private String appraisalType;
	private String changeId;
	private String payRecordId;
	/**
	 * Request code that onActivityResult checks before triggering a reload.
	 */
	private static final int UPDATE_COMMENT_REQUESTCODE = 1000;

	@Override
	protected int setContent() {
		return R.layout.activity_my_comment;
	}

	@Override
	protected String setTitleStr() {
		return "我的评价";
	}

	@Override
	protected void getContent(View view) {
		initView();
		initData();
	}

	private void initView(){
		// bitmapTools is inherited and must be set here before setData2View uses it to load the
		// head image.
		bitmapTools = MainApplication.getInstance().getBitmapTools();
		civ_head = (CircleImageView) findViewById(R.id.civ_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_date = (TextView) findViewById(R.id.tv_date);
		iv_score = (ImageView) findViewById(R.id.iv_score);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_operation_comment = (Button) findViewById(R.id.btn_operation_comment);
		btn_operation_comment.setOnClickListener(this);
		ll_add_comment = (LinearLayout) findViewById(R.id.ll_add_comment);
	}

	private void initData(){
		appraisalType = getIntent().getStringExtra("appraisalType");
		changeId = getIntent().getStringExtra("changeId");
		payRecordId = getIntent().getStringExtra("payRecordId");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		paramsMap.put("changId", changeId);
		paramsMap.put("appraisalType", appraisalType);
		// payRecordId is sent only when the extra is present and non-empty.
		if(!TextUtils.isEmpty(payRecordId)){
			paramsMap.put("payRecordId", payRecordId);
		}
		OkHttpClientManager.postAsyn(this, "https://www.app-host.example/interface/cus-appraisal-list", new OkHttpClientManager.ResultCallback<SelfCommetHistoryResponse>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(MyCommentActivity.this, "评价加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(SelfCommetHistoryResponse response) {
				// A false result leaves the views unchanged and shows no message; only onError
				// shows a toast.
				if (response.isResult()){
					setData2View(response.getData().getAppraisal());
					List<SelfCommetHistoryResponse.SelfCommetHistory.AppraisalHistory> appraisalHistories = response.getData().getAppraisals();
					// Each entry becomes one row appended to ll_add_comment in the order returned,
					// and existing rows are not removed first.
					for (SelfCommetHistoryResponse.SelfCommetHistory.AppraisalHistory app:appraisalHistories){
						CommentRelativeLayout relativeLayout = new CommentRelativeLayout(MyCommentActivity.this);
						relativeLayout.setDate(app.getDateTime());
						relativeLayout.setLevel(app.getSatisfaction());
						relativeLayout.setContent(app.getContent());
						ll_add_comment.addView(relativeLayout);
					}
				}
			}
		},paramsMap);
	}

	private void setData2View(SelfCommetHistoryResponse.SelfCommetHistory.Appraisal appraisal){
		// The stored head image path is appended to the image host, and the default head drawable
		// is passed as the fallback.
		bitmapTools.display(civ_head, "http://images.app-host.example" + appraisal.getCusHeadImg(), R.drawable.defualt_head_img);
		tv_name.setText(appraisal.getCusLogName());
		String datetime = appraisal.getDateTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// The text is parsed in the device's default time zone into milliseconds since the
			// epoch.
			long time = sdf.parse(datetime).getTime();
			String second = String.valueOf(time);
			// A 13-digit millisecond count is cut to its first 10 digits, which turns it into
			// whole seconds, so 1234567890123 becomes 1234567890; that seconds string is what
			// getStandardDate receives.
			if(second.length()==13){
				second = second.substring(0,10);
			}
			tv_date.setText(CommonUtil.getStandardDate(second));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String satisfaction = appraisal.getSatisfaction();
		// The label is mapped to a level first; any other label keeps -1, which matches no case
		// below, so the icon and text stay as laid out.
		int level = -1;
		switch (satisfaction){
			case "GOOD":
				level = 0;
				break;
			case "GENERAL":
				level = 1;
				break;
			case "NEGATIVE":
				level = 2;
				break;
		}
		switch (level){
			case 0:
				iv_score.setImageResource(R.drawable.positive_checked);
				tv_score.setText("满意");
				break;
			case 1:
				iv_score.setImageResource(R.drawable.neutral_checked);
				tv_score.setText("一般");
				break;
			case 2:
				iv_score.setImageResource(R.drawable.negative_checked);
				tv_score.setText("不满意");
				break;
		}
		tv_content.setText(appraisal.getContent());
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the result carries UPDATE_COMMENT_REQUESTCODE and RESULT_OK; other
		// results are ignored.
		if (requestCode == UPDATE_COMMENT_REQUESTCODE && resultCode == RESULT_OK) {
			initData();
		}
	}
}
