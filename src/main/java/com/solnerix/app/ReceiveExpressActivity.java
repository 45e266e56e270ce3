/*
 * Confirms pickup of a parcel in a plain Activity that reads everything from its launch intent.
 * The shelf number is shown on open. The receive button posts businessId to the sign-express
 * endpoint and closes with RESULT_OK when the server reports success. The question button opens
 * the dialer with the intent's phone number, and cancel simply closes. All three buttons use
 * NoDoubleClickListener.
 */
package com.solnerix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.util.NoDoubleClickListener;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveExpressActivity extends Activity {
    private TextView tv_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_express);

        findViewById(R.id.iv_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_receive).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Map<String,String> map=new HashMap<>();
                // Read from the intent at tap time; the value is null if the extra was never set.
                map.put("businessId",getIntent().getStringExtra("businessId"));
                OkHttpClientManager.postAsyn(ReceiveExpressActivity.this, "https://app.shop.example:1443/interface/express/sign-express", new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(ReceiveExpressActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("",response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // This endpoint reports its outcome under "success", not the "result"
                            // key used by the other order endpoints.
                            boolean success=jsonObject.getBoolean("success");
                            if(success){
                                // setResult before finish, so the caller receives RESULT_OK.
                                setResult(RESULT_OK);
                                finish();
                            }
                            // The server's msg is toasted in both outcomes, after finish on
                            // success. If msg is missing, getString throws and only the stack
                            // trace is printed.
                            Toast.makeText(ReceiveExpressActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },map);
            }
        });
        findViewById(R.id.btn_question).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +getIntent().getStringExtra("phone")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        tv_number= (TextView) findViewById(R.id.tv_number);
        // Shows the shelf number exactly as passed in the goodsShelvesNum extra.
        tv_number.setText(getIntent().getStringExtra("goodsShelvesNum"));
    }
}
