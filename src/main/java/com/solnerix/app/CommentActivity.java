/*
 * Lets the user rate a person with one of three satisfaction levels plus optional text, then posts
 * the rating to the server. getContent runs initData before initView, because initView needs the
 * bitmap loader and the Intent values that initData reads. Clicks on the three option rows go
 * through onClick to updateViewOfSatisfaction, which rewrites the satisfaction field and the
 * highlighted icon and label. The confirm button calls submitComment, which sends that field with
 * the text. A present appraisalId switches the request from creating a rating to updating one, and
 * a successful reply returns RESULT_OK and closes the screen.
 */
package com.solnerix.app;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends MyBaseActivity implements View.OnClickListener {

    private ImageView civ_head;
    private TextView tv_name;
    private LinearLayout ll_negative_comment;
    private LinearLayout ll_neutral_comment;
    private LinearLayout ll_positive_comment;
    private Button btn_confirm_comment;
    /**
     * Set by initData from the "satisfaction" extra, falling back to "GOOD", and then overwritten
     * by updateViewOfSatisfaction with "NEGATIVE", "GENERAL" or "GOOD".
     */
    private String satisfaction;//满意度
    private EditText et_content;//输入的文本

    private String appraisalType;//评价类型--员工评价:STAFF

    private String changeId;
    private String headImageUrl;//用户头像url
    private String name;//用户姓名
    private String payRecordId;
    private BitmapTools bitmapTools;

    private ImageView iv_negative;
    private ImageView iv_neutral;
    private ImageView iv_positive;
    private TextView tv_negative;
    private TextView tv_neutral;
    private TextView tv_positive;
    private String content;
    /**
     * submitComment tests this against null, not emptiness, so an empty-string extra still selects
     * the update endpoint.
     */
    private String appraisalId;//已有评价的Id，存在时提交为修改

    @Override
    protected int setContent() {
        return R.layout.activity_comment;
    }

    @Override
    protected String setTitleStr() {
        return "评论";
    }

    @Override
    protected void sendIntent(Intent intent) {
    }

    @Override
    protected void getContent(View contentView) {
        // Order matters: initView calls bitmapTools.display and sets name and content, all of
        // which stay null until initData has run.
        initData();
        initView();
    }

    private void initView() {
        civ_head = (ImageView) findViewById(R.id.civ_head);
        // headImageUrl is used as a path appended to the fixed image host, and the drawable id is
        // passed as the default image.
        bitmapTools.display(civ_head, "http://images.app.example" + headImageUrl, R.drawable.defualt_head_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(name);
        ll_negative_comment = (LinearLayout) findViewById(R.id.ll_negative_comment);
        ll_negative_comment.setOnClickListener(this);
        ll_neutral_comment = (LinearLayout) findViewById(R.id.ll_neutral_comment);
        ll_neutral_comment.setOnClickListener(this);
        ll_positive_comment = (LinearLayout) findViewById(R.id.ll_positive_comment);
        ll_positive_comment.setOnClickListener(this);
        iv_negative = (ImageView) findViewById(R.id.iv_negative);
        iv_neutral = (ImageView) findViewById(R.id.iv_neutral);
        iv_positive = (ImageView) findViewById(R.id.iv_positive);
        tv_negative = (TextView) findViewById(R.id.tv_negative);
        tv_neutral = (TextView) findViewById(R.id.tv_neutral);
        tv_positive = (TextView) findViewById(R.id.tv_positive);
        btn_confirm_comment = (Button) findViewById(R.id.btn_confirm_comment);
        btn_confirm_comment.setOnClickListener(this);
        et_content = (EditText) findViewById(R.id.et_content);
        // Prefills the box with text passed in by the caller, e.g. an existing appraisal being
        // edited; with no such extra the field starts blank.
        if (!TextUtils.isEmpty(content)) {
            et_content.setText(content);
        }
    }

    private void initData() {
        bitmapTools = MainApplication.getInstance().getBitmapTools();
        appraisalType = getIntent().getStringExtra("appraisalType");
        changeId = getIntent().getStringExtra("changeId");
        headImageUrl = getIntent().getStringExtra("headImageUrl");
        name = getIntent().getStringExtra("name");
        payRecordId = getIntent().getStringExtra("payRecordId");
        content = getIntent().getStringExtra("content");
        // A missing or empty extra leaves "GOOD" selected as the starting value, which also
        // exempts an untouched form from the text requirement in submitComment.
        if (TextUtils.isEmpty(getIntent().getStringExtra("satisfaction"))) {
            satisfaction = "GOOD";
        } else
            satisfaction = getIntent().getStringExtra("satisfaction");
        appraisalId = getIntent().getStringExtra("appraisalId");
    }

    /**
     * 确认评价
     */
    private void submitComment() {
        // This local variable hides the content field; trimming makes whitespace-only input count
        // as empty.
        String content = et_content.getText().toString().trim();
        // Only a "GOOD" rating may be sent without text. E.g. "GENERAL" with "   " trims to empty,
        // so the request is skipped and the toast at the else branch asks for an opinion.
        if (satisfaction.equals("GOOD") || !TextUtils.isEmpty(content)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
            map.put("content", content + "");
            map.put("appraisalType", appraisalType);
            // The server key is spelled "changId" while the Intent extra is "changeId".
            map.put("changId", changeId);
            map.put("satisfaction", satisfaction);
            // payRecordId is sent only when the caller supplied a non-empty one.
            if (!TextUtils.isEmpty(payRecordId)) {
                map.put("payRecordId", payRecordId);
            }
            String url = "https://www.app.example/interface/cus-appraisal";
            // With an existing appraisal id the request goes to the update endpoint and carries
            // that id as an extra parameter.
            if (appraisalId != null) {
                url = "https://www.app.example/interface/cus-update-appraisal";
                map.put("appraisalId", appraisalId);
            }
            OkHttpClientManager.postAsyn(CommentActivity.this, url, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(CommentActivity.this, "提交失败，请检查网络后重试", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The server's "msg" is shown whether or not "result" is true, but only
                        // success sets RESULT_OK and finishes. A reply lacking either key throws
                        // JSONException and is only logged, so the user sees nothing.
                        if (jsonObject.getBoolean("result")) {
                            CommentActivity.this.setResult(RESULT_OK);
                            finish();
                        }
                        Toast.makeText(CommentActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, map);
        } else {
            Toast.makeText(CommentActivity.this, "意见不能为空，请填写您的意见", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Index 0, 1 and 2 map to NEGATIVE, GENERAL and GOOD. The chosen option gets its checked icon
     * and black text, and the other two get normal icons and the #909090 text colour. Any other
     * index changes nothing.
     */
    private void updateViewOfSatisfaction(int i) {
        switch (i) {
            case 0:
                satisfaction = "NEGATIVE";
                iv_negative.setImageResource(R.drawable.negative_checked);
                iv_neutral.setImageResource(R.drawable.neutral_normal);
                iv_positive.setImageResource(R.drawable.positive_normal);
                tv_negative.setTextColor(Color.BLACK);
                tv_neutral.setTextColor(Color.parseColor("#909090"));
                tv_positive.setTextColor(Color.parseColor("#909090"));
                break;
            case 1:
                satisfaction = "GENERAL";
                iv_negative.setImageResource(R.drawable.negative_normal);
                iv_neutral.setImageResource(R.drawable.neutral_checked);
                iv_positive.setImageResource(R.drawable.positive_normal);
                tv_negative.setTextColor(Color.parseColor("#909090"));
                tv_neutral.setTextColor(Color.BLACK);
                tv_positive.setTextColor(Color.parseColor("#909090"));
                break;
            case 2:
                satisfaction = "GOOD";
                iv_negative.setImageResource(R.drawable.negative_normal);
                iv_neutral.setImageResource(R.drawable.neutral_normal);
                iv_positive.setImageResource(R.drawable.positive_checked);
                tv_negative.setTextColor(Color.parseColor("#909090"));
                tv_neutral.setTextColor(Color.parseColor("#909090"));
                tv_positive.setTextColor(Color.BLACK);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each option row passes its fixed index to updateViewOfSatisfaction, and the confirm
        // button triggers submitComment; other ids fall through with no effect.
        switch (v.getId()) {
            case R.id.ll_negative_comment: {
                updateViewOfSatisfaction(0);
            }
            break;
            case R.id.ll_neutral_comment: {
                updateViewOfSatisfaction(1);
            }
            break;
            case R.id.ll_positive_comment: {
                updateViewOfSatisfaction(2);
            }
            break;
            case R.id.btn_confirm_comment: {
                submitComment();
            }
            break;
        }
    }
}
