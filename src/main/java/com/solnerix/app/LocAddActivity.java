/*
 * Shows the customer's bound rooms in a list, lets the user check one, and shares a temporary
 * visitor password for that room. onCreate binds the views, attaches an initially empty adapter,
 * and then asks the server for the room list, which getData swaps into both deviceList and the
 * adapter. A share tap reads the adapter's checked position and requests the password for that
 * room's node. The reply is drawn into a bitmap and saved as HOME/<visitorPwd>.jpg in the app's
 * files directory, then sent by WeiXin, by QQ, or by SMS. The QQ path depends on that saved file,
 * because it uploads the file and shares the returned image URL.
 */
package com.solnerix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.midalor.adapter.LocAddAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.HousesInfo;
import com.midalor.entity.TempPwdResponse;
import com.midalor.util.ImageUtil;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.QQShareManager;
import com.midalor.util.ShareSMSUtil;
import com.midalor.util.WeiXinShareUtil;
import com.midalor.view.CustomProgress;
import com.squareup.okhttp.Request;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonUtil;
import util.SharedPreferencesUtil;

public class LocAddActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private ListView lv_house;
    /**
     * Each of the three share views maps to a type code in onClick: 1 for WeiXin, 2 for QQ and 3
     * for SMS.
     */
    private TextView weixinShare,qqShare,duanxinShare;
    private RelativeLayout chacelRL;
    //房间的设备
    private List<HousesInfo.HouseInfo> deviceList;
    /**
     * The adapter, not this activity, owns the checked row; shareTempPwd reads it back by
     * position.
     */
    private LocAddAdapter locAddAdapter;
    /**
     * A new dialog is created on each share request and replaces this reference; every callback
     * branch of that request dismisses it.
     */
    private CustomProgress dialog;//提示对话框

    /**
     * Set only after a successful QQ upload, so onActivityResult forwards results only once a QQ
     * share has started.
     */
    private QQShareManager qsm;

    // 初始化界面和数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView assigns lv_house before initHouseListView uses it, and the
        // adapter must exist before getData's response calls setList on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_pwd);
        initView();
        initHouseListView();
        initData();
    }

    private void initData() {
        //请求设备列表
        getData();
    }

    private void initView() {
        lv_house = (ListView) findViewById(R.id.lv_house);

        weixinShare = (TextView) findViewById(R.id.weixinShare);
        qqShare = (TextView) findViewById(R.id.qqShare);
        duanxinShare = (TextView) findViewById(R.id.duanxinShare);
        chacelRL = (RelativeLayout) findViewById(R.id.chacelRL);

        weixinShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        duanxinShare.setOnClickListener(this);
        chacelRL.setOnClickListener(this);
    }

    private void initHouseListView() {
        deviceList = new ArrayList<>();
        // The adapter starts with an empty list, so no rows appear until getData's response
        // arrives.
        locAddAdapter = new LocAddAdapter(LocAddActivity.this, deviceList);
        lv_house.setAdapter(locAddAdapter);
        lv_house.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.weixinShare:
                shareTempPwd(1);
                break;
            case R.id.qqShare:
                //调用QQ分享
                shareTempPwd(2);
                break;
            case R.id.duanxinShare:
                shareTempPwd(3);
                break;
            case R.id.chacelRL:
                finish();
                break;
        }
    }
    //1:微信 2:QQ 3:短信
    private void shareTempPwd(final int type) {

        // -1 means no row is checked yet; onItemClick is the only place in this activity that sets
        // it.
        final int position = locAddAdapter.getCheckedPosition();

        if (position == -1) {
            Toast.makeText(LocAddActivity.this, "请选择您需要分享的房间密码", Toast.LENGTH_SHORT).show();
            return;
        }


        // If the list is shorter than the checked position, for example after getData replaced it,
        // the tap does nothing and shows no message.
        if (deviceList != null && deviceList.size() > position) {
            dialog = CustomProgress.show(LocAddActivity.this, "", true, null);
            Map<String, String> map = new HashMap<>();
            // The cusId comes from the in-memory user here, while getData reads it from
            // SharedPreferences.
            map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
            map.put("nodeId", deviceList.get(position).getNodeId());
            OkHttpClientManager.postAsyn(this, "https://www.service-host.example/interface/lock/get-node-pwd", new OkHttpClientManager.ResultCallback<TempPwdResponse>() {
                @Override
                public void onError(Request request, Exception e) {
                    dialog.dismiss();
                }

                @Override
                public void onResponse(TempPwdResponse response) {
                    if (response.isResult()) {
                        dialog.dismiss();
                        // The bitmap combines the room entry with the returned password data, and
                        // it is saved before the switch so that case 2 can find it on disk.
                        final Bitmap bitmap = ImageUtil.mergeBitmap(LocAddActivity.this, deviceList.get(position), response.getData());
                        saveBitmapFile(bitmap,response.getData().getVisitorPwd());
                        // Cases 1 to 3 follow onClick's codes; any other value only saves the
                        // image.
                        switch (type) {
                            case 1:

                                // The WeiXin client is checked before the app registers with it
                                // and sends the bitmap; if it is missing, only a toast is shown.
                                if(CommonUtil.isWeixinAvilible(LocAddActivity.this)){

                                    //将该app注册到微信
                                    WeiXinShareUtil.req2WX(LocAddActivity.this);
                                    WeiXinShareUtil.shareToWX(bitmap);
                                    }else{
                                    Toast.makeText(LocAddActivity.this,"请安装微信",Toast.LENGTH_SHORT).show();

                                    }

                                break;
                            case 2:

                                if (CommonUtil.isQQClientAvailable(LocAddActivity.this)) {
                                    // Only the password data is passed on; the image is read back
                                    // from the file written at 138.
                                    uploadImageAndShareToQQ(response.getData());
                                } else {
                                    Toast.makeText(LocAddActivity.this,"请安装手机QQ",Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case 3:
                                // SMS sends the room and password data rather than the image.
                                ShareSMSUtil.sendSMS(LocAddActivity.this, deviceList.get(position), response.getData());
                                break;
                        }

                    } else {
                        Toast.makeText(LocAddActivity.this, "获取访客密码失败", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                }
            }, map);
        }

    }

    //上传图片，然后用返回的URL分享到QQ
    private void uploadImageAndShareToQQ(TempPwdResponse.TempPwdInfo tempPwdInfo) {

        // The path must match what saveBitmapFile builds (files dir + "/HOME/" + password +
        // ".jpg"); if the file is absent, nothing is uploaded and no message is shown.
        File file = new File(getFilesDir() + "/HOME/" + tempPwdInfo.getVisitorPwd() + ".jpg");
        if (file.exists()) {
            // The file is sent under the form field "imageUpload"; onError is empty, so a failed
            // upload gives no feedback.
            OkHttpClientManager.postFileAysn(this, "https://www.service-host.example/interface/upload-new", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        // The returned imgUrl is a path appended to a fixed image host; for a
                        // reply {"imgUrl":"/p/a.jpg"} the shared URL ends in "/p/a.jpg".
                        String imgUrl = "http://images.service-host.example" + jo.get("imgUrl");
                        //分享图文到QQ
                        qsm=new QQShareManager(LocAddActivity.this);
                        // The same imgUrl is passed twice, with the title "访客密码" (visitor
                        // password) and an empty second text.
                        QQShareManager.ShareContentWebpage webpage = new QQShareManager.ShareContentWebpage("访客密码", "",
                                imgUrl,imgUrl);
                        qsm.shareByQQ(LocAddActivity.this,webpage,1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, file,"imageUpload");
        }

    }

    private void getData(){
        Map<String,String> map=new HashMap<>();
        // Reads the cusId that LoginActivity saves after login, with an empty string as the
        // default.
        String cusId=(String) SharedPreferencesUtil.getData(this,"cusId","");
        map.put("cusId",cusId);
        OkHttpClientManager.postAsyn(this, "https://www.service-host.example/interface/lock/bind-node-list", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(LocAddActivity.this, "获取房间列表失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                Log.i("获取房间---",response);
                Gson gson = MainApplication.getInstance().getGson();
                // The whole reply is parsed with the app's shared Gson; when result is false, the
                // current list stays as it is.
                HousesInfo housesInfo=gson.fromJson(response, HousesInfo.class);

                if (housesInfo.isResult()){
                    Log.i("分享密码","");
                    // The field now refers to the server's list, so deviceList and the adapter
                    // index the same rows that shareTempPwd uses.
                    deviceList=housesInfo.getData();
                    locAddAdapter.setList(deviceList);
                }
            }
        },
                map);
    }
    /*
     * 将返回结果交给腾讯SDK处理，以获得QQ分享的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (qsm != null) {
            // The QQ SDK delivers share outcomes through this activity result, so it is forwarded
            // before the superclass call.
            qsm.getmTencent().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only records the checked row; the actual share starts from the share buttons.
        locAddAdapter.setCheckedPosition(position);
    }
    //保存图片到应用私有目录
    public void saveBitmapFile(Bitmap bitmap,String pwd){

                // The HOME directory under the app's files directory is created on first use.
                String path = getFilesDir() + File.separator + "HOME";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file is named after the visitor password, so the same password overwrites
                // the earlier image.
                File boxFile = new File(path + "/" + pwd + ".jpg");

                try {
                    if (!boxFile.exists()) {
                        file.createNewFile();
                    }
                    // JPEG at quality 100; an IOException only prints a stack trace, and the
                    // caller continues with the share.
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(boxFile));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
    }
}
