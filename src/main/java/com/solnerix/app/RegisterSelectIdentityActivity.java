/*
 * Lets the user choose the owner (MASTER) or renter (RENTER) role for a node named by the
 * communityId, nodeId and bindId extras. If bindId is "bind.apply", the choice is posted straight
 * to the bind service by apply(). Otherwise OwnerValidateActivity is opened with the same extras
 * plus the role, and only its OK result is passed back, after which this screen closes.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择身份确认
 */
public class RegisterSelectIdentityActivity extends MyBaseActivity implements View.OnClickListener {

    private Button ownerBtn;

    private Button tenantBtn;
    /**
     * This and the next two fields come from the launching Intent in getContent and are passed on
     * unchanged.
     */
    private String nodeId;

    private String bindId;

    private String communityId;

    /**
     * Set by the button that was tapped, just before it is sent.
     */
    private String type;

    /**
     * Request code for OwnerValidateActivity, checked in onActivityResult.
     */
    private static final int OWNER_VALIADE = 1004;

    @Override
    protected int setContent() {
        return R.layout.activity_register_select_identity;
    }

    @Override
    protected String setTitleStr() {
        return "选择身份";
    }

    @Override
    protected void getContent(View contentView) {
        Intent intent = getIntent();
        communityId = intent.getStringExtra("communityId");
        nodeId = intent.getStringExtra("nodeId");
        bindId = intent.getStringExtra("bindId");
        ownerBtn = (Button) contentView.findViewById(R.id.ownerBTN);
        tenantBtn = (Button) contentView.findViewById(R.id.tenantBTN);
        ownerBtn.setOnClickListener(this);
        tenantBtn.setOnClickListener(this);
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        // Only the two role buttons use this listener, so type is always MASTER or RENTER when the
        // code below runs.
        switch (v.getId()) {
            case R.id.ownerBTN://业主
                type = "MASTER";
                break;
            case R.id.tenantBTN://租客
                type = "RENTER";
                break;
        }
        // The "bindId" extra must be present; if it is null, equals throws a NullPointerException.
        if (bindId.equals("bind.apply")) {
            apply();
        } else {
            Intent intent = new Intent(this, OwnerValidateActivity.class);
            intent.putExtra("communityId", communityId);
            intent.putExtra("nodeId", nodeId);
            intent.putExtra("type", type);
            intent.putExtra("bindId", bindId);
            startActivityForResult(intent, OWNER_VALIADE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, or any other request code, leaves this screen open so the user can choose
        // again.
        if (requestCode == OWNER_VALIADE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Success is read from the "result" field. On true the user is marked bound (as
     * OwnerValidateActivity does), the screen returns OK and closes, and the server's msg is still
     * toasted. On false nothing is shown and the screen stays.
     */
    private void apply() {
        Map<String, String> map = new HashMap<>();
        map.put("bindId", bindId);
        map.put("nodeCusType", type);
        map.put("nodeId", nodeId);
        // The customer id comes from the current user held by MainApplication.
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("communityId", communityId);
        OkHttpClientManager.postAsyn(this, "https://www.community-service.example/interface/community/bind-community", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(RegisterSelectIdentityActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = object.getBoolean("result");
                    if (result) {
                        MainApplication.getInstance().getUser_2().setBindState(true);
                        setResult(RESULT_OK);
                        finish();
                        Toast.makeText(RegisterSelectIdentityActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or has no "result", is only printed; no toast
                    // is shown and the screen stays open.
                    e.printStackTrace();
                }
            }
        }, map);
    }

}
