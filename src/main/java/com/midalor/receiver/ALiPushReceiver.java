/*
 * Handles callbacks from the Alibaba push SDK and turns them into in-app reactions. When a
 * notification arrives, onNotification reads the saved user and the top activity. For a matching
 * "type" it posts an EventBus event so the open screen reloads; for "node" it re-fetches the user,
 * which then starts the door-lock and community-list requests. When a notification is tapped,
 * onNotificationOpened picks a target screen from the same type and the login state, and starts
 * nothing if that screen is already on top. The other callbacks only log.
 */
package com.midalor.receiver;

import Config.BasePathConstants;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.midalor.app.MainApplication;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.entity.DoorLocksResponse;
import com.midalor.entity.User;
import com.midalor.eventbean.ChatEvent;
import com.midalor.eventbean.ComplainEvent;
import com.midalor.eventbean.CouponEvent;
import com.midalor.eventbean.ExpressEvent;
import com.midalor.eventbean.HouseEvent;
import com.midalor.eventbean.MessageEvent;
import com.midalor.eventbean.NoticeEvent;
import com.midalor.eventbean.RepairEvent;
import com.midalor.util.ActivityStack;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.app.MyCouponActivity;
import com.solnerix.app.MyExpressActivity;
import com.solnerix.app.MyOrderListActivity;
import com.solnerix.app.PersonalMessageActivity;
import com.solnerix.app.RepairProptryActivity;
import com.solnerix.app.TemenemtComplainActivity;
import com.solnerix.app.ViallageNoticeActivityNew;
import com.solnerix.app.WelcomeActivity;
import com.solnerix.business.Business;
import com.solnerix.business.activity.BusinessOrderListActivity;
import com.solnerix.business.been.BusinessUser;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import util.SharedPreferencesUtil;

/**
 * 继承这个类，编写自定义的消息接收器
 */
public class ALiPushReceiver extends MessageReceiver{
    // 消息推送tag    
    public static final String REC_TAG = "alipush_receiver";
    /**
     * These type strings serve as switch labels in both handlers, so they must match the "type"
     * value the server sends, character for character.
     */
    public static final String PUSH_cusStoreOrder = "cusStoreOrder";
    public static final String PUSH_storeOrder = "storeOrder";
    /**
     * Rewritten from shared preferences at the start of each notification and tap callback, so it
     * holds whatever the latest callback loaded.
     */
    private User user;
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        if(extraMap != null){
            Gson gson = new Gson();
            // An empty string or the literal "null" means no login is saved. In that case an empty
            // User is created so getCusId below works and yields an empty id.
            String userInfo = (String) SharedPreferencesUtil.getData(context, BasePathConstants.USER_INFO_SP_PATH, "");
            if (TextUtils.isEmpty(userInfo)||userInfo.equals("null")) {
                user = new User();
            }else {
                user = gson.fromJson(userInfo,User.class);
            }
            // An empty cusId means logged out. Only the "node" case checks it; the refresh cases
            // post their events either way.
            String cusId = user.getCusId();
            // Screens are matched by a substring of the top entry's string form, which carries the
            // class name. Renaming an activity class therefore silently stops its refresh. With no
            // activity open the top is null, whose string form matches no screen.
            String top = String.valueOf(ActivityStack.top());
            // type区分  消息来源
            switch (String.valueOf(extraMap.get("type"))) {
                case "coupon":
                    // 更新优惠劵
                    if (top.contains("MyCouponActivity")){
                        EventBus.getDefault().post(new CouponEvent());
                    }
                    break;
                case "node":
                    // 切换小区
                    if (!TextUtils.isEmpty(cusId)){
                        // getUserInfo takes the id from the application's user, not from the
                        // preferences copy read above; this check only gates the call.
                        getUserInfo(context);
                    }
                    break;
                case "center":
                    // 消息中心 刷新
                    if (top.contains("PersonalMessageActivity")){
                        EventBus.getDefault().post(new MessageEvent());
                    }
                    break;
                case "express":
                    // 快递
                    if (top.contains("MyExpressActivity")){
                        EventBus.getDefault().post(new ExpressEvent());
                    }
                    break;
                case "news":
                    // 公告
                    if (top.contains("ViallageNoticeActivityNew")){
                        EventBus.getDefault().post(new NoticeEvent());
                    }
                    break;
                // The complain screen is tested first, so at most one of the two events is posted
                // for a chat push.
                case "chat":
                    // 聊天
                    if (top.contains("TemenemtComplainActivity")){
                        EventBus.getDefault().post(new ComplainEvent());
                    }else if(top.contains("ChatActivityNew")){
                        EventBus.getDefault().post(new ChatEvent());
                    }
                    break;
                case "repair":
                    if (top.contains("RepairProptryActivity")){
                        EventBus.getDefault().post(new RepairEvent());
                    }
                    break;
                case PUSH_cusStoreOrder:
                    // 商家订单变化跟新
                    if (top.contains("MyOrderListActivity")) {
                        // A String event: the order tabs reload on "cusStoreOrder".
                        EventBus.getDefault().post(PUSH_cusStoreOrder);
                    }
                    break;
                // New store orders trigger no refresh here; they are handled only when the
                // notification is tapped.
                case PUSH_storeOrder:
                    // 商家新订单
                    break;
                default:
                    break;
            }
        }else{
            Log.i(REC_TAG, "@收到通知 && 自定义消息为空");
        }
        Log.i(REC_TAG, "收到一条推送通知 ： " + title);
    }
    
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i(REC_TAG, "onNotificationReceivedInApp ： "+" : " + title + " : " +  summary +"  "+extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

    @Override    
    public void onMessage(Context context, CPushMessage cPushMessage){
        try {
            Log.i(REC_TAG, "收到一条推送消息 ： " +  cPushMessage.getTitle());
        } catch (Exception e){
            Log.i(REC_TAG, e.toString());
        }
    }
    
    @Override    
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        PushServiceFactory.getCloudPushService();
        Log.i(REC_TAG, "onNotificationOpened ： "+" : " + title + " : "+ summary + " : " + extraMap);
        try {
            String type = new JSONObject(extraMap).getString("type");
            Gson gson = new Gson();
            String userInfo = (String) SharedPreferencesUtil.getData(context, BasePathConstants.USER_INFO_SP_PATH, "");
            if (TextUtils.isEmpty(userInfo)||userInfo.equals("null")) {
                user = new User();
            }else {
                user = gson.fromJson(userInfo,User.class);
            }
            String cusId = user.getCusId();
            Intent intent = new Intent();
            // "null" when no activity is open, the case that opens WelcomeActivity below.
            String topName = String.valueOf(ActivityStack.top());
            // 根据消息类型和栈顶activity类名，决定跳转的目标
            if (TextUtils.isEmpty(cusId)){
                // 未登录
                if (ActivityStack.size()<1){
                    intent.setClass(context, WelcomeActivity.class);
                }else{// 回到 它之前打开的activity
                    intent.setClass(context, ActivityStack.top().getClass());
                }
                // The context is the receiver's, not an activity, and Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent );
            }else{
                // Logged in but with no open activity, the welcome screen opens whatever the type
                // is, so normal startup runs first.
                if (ActivityStack.size()<1){
                    intent.setClass(context, WelcomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent );
                }else{
                    // Each case sets its screen unless that screen is already on top, in which
                    // case it returns without starting anything; unknown types also return. For
                    // example, "express" with MyExpressActivity on top returns, while with
                    // MainActivity on top it opens MyExpressActivity.
                    switch (type) {
                        case "coupon"://优惠劵 --MyCouponActivity
                            if (!topName.contains("MyCouponActivity")){
                                intent.setClass(context, MyCouponActivity.class);
                            }else {
                                return;
                            }
                            break;
                        case "center"://消息中心
                            if (!topName.contains("PersonalMessageActivity")){
                                intent.setClass(context, PersonalMessageActivity.class);
                            }else {
                                return;
                            }
                            break;
                        case "express":
                            if (!topName.contains("MyExpressActivity")){
                                intent.setClass(context, MyExpressActivity.class);
                            }else {
                                return;
                            }
                            break;
                        case "news":
                            if (!topName.contains("ViallageNoticeActivityNew")){
                                intent.setClass(context, ViallageNoticeActivityNew.class);
                            }else {
                                return;
                            }
                            break;
                        // 聊天
                        case "chat":
                            // Only the complain screen opens for chat. A chat screen on top does
                            // not count as a match, so the complain screen starts over it.
                            if (!topName.contains("TemenemtComplainActivity")){
                                intent.setClass(context, TemenemtComplainActivity.class);
                            }else {
                                return;
                            }
                            break;
                        case "repair":
                            if (!topName.contains("RepairProptryActivity")){
                                intent.setClass(context, RepairProptryActivity.class);
                            }else {
                                return;
                            }
                            break;
                        case PUSH_cusStoreOrder :
                            // 商家订单
                            if (!topName.contains("MyOrderListActivity")){
                                intent.setClass(context, MyOrderListActivity.class);
                            }else {
                                return;
                            }
                            break;
                        case PUSH_storeOrder :
                            // 商家订单
                            if (!topName.contains("BusinessOrderListActivity")){
                                intent.setClass(context,BusinessOrderListActivity.class);
                                // The business module is set up before its order list starts. It
                                // gets a user built from cusId and the saved login token, which is
                                // empty when none is stored, together with the application
                                // instance.
                                String token = (String) SharedPreferencesUtil.getData(context, "loginToken", "");
                                BusinessUser bUser = new BusinessUser.Builder()
                                        .setCusId(cusId)
                                        .setLoginToken(token)
                                        .build();
                                Business.init(MainApplication.getInstance(), "https://www.community-app.example", false, bUser);
                            }else {
                                return;
                            }
                            break;
                        default:
                            return;
                    }
                    // Reached only when a case has set a class, because every path that opens
                    // nothing has already returned.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent );
                }
            }
        }catch (JSONException e) {e.printStackTrace();}
    }
    
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.i(REC_TAG, "onNotificationRemoved ： " + messageId);
    }
    
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationClickedWithNoAction ： "+" : " + title + " : " + summary + " : " + extraMap);
    }


    /**
     * Reloads the current customer from the server. On success it replaces the application's user
     * (still logged in) and starts the door-lock and community-list requests; HouseEvent goes out
     * once the community list has answered, so the screens that follow it show the new list.
     * Network errors are ignored.
     */
    private void getUserInfo(final Context context) {
        Map<String, String> params = new HashMap<String, String>();
        MainApplication user = MainApplication.getInstance();
        // Reads cusId from the application's user rather than from the preferences copy used by
        // the handlers.
        params.put("cusId", user.getUser_2().getCusId());
        String url = "https://www.community-app.example/interface/auth/current-cus";
        OkHttpClientManager.postAsyn(context, url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }
            @Override
            public void onResponse(String response) {

                Log.i("result---", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When "result" is false, the application's user stays as it was and no
                    // follow-up request is made.
                    if (jsonObject.getBoolean("result")) {

                        Gson gson = new Gson();
                        // The user JSON sits under "cus". It is marked as logged in before it
                        // replaces the application's user.
                        User myUser = gson.fromJson(jsonObject.getString("cus"), User.class);
                        myUser.setLogin(true);
                        MainApplication.getInstance().setUser(myUser);
                        // Both follow-ups read cusId from the user just set, so they must run
                        // after setUser.
                        saveDoorOfBluetoothData(context);
                        updateCommunityList(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, params);
    }

    /**
     * 请求蓝牙锁的节点信息
     */
    private void saveDoorOfBluetoothData(final Context context) {
        // Saves the raw response under "doorLockList" only when its result flag is true. A failed
        // or false response leaves the previously stored list untouched.
        Map<String, String> params = new HashMap<String, String>();
        params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        String url = "https://www.community-app.example/interface/lock/bind-node-lock";
        OkHttpClientManager.postAsyn(context, url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Gson gson = MainApplication.getInstance().getGson();
                // The whole response text is stored, not the parsed object, so whoever reads
                // "doorLockList" parses it again.
                DoorLocksResponse doorLockse = gson.fromJson(response, DoorLocksResponse.class);
                if (doorLockse.isResult()) {
                    SharedPreferencesUtil.saveData(context, "doorLockList", response);
                }
            }
        }, params);
    }

    /**
     * 获取小区列表信息
     */
    private void updateCommunityList(final Context context) {
        // Unlike the other two requests, failures here show a toast: a network error shows a fixed
        // message, and a false result shows the server's msg.
        final Map<String, String> params = new HashMap<>();
        final MainApplication mainApplication = MainApplication.getInstance();
        params.put("cusId", mainApplication.getUser_2().getCusId());
        String url = "https://www.community-app.example/interface/community/cus-community-list";
        OkHttpClientManager.postAsyn(context, url, new OkHttpClientManager.ResultCallback<CusCommunityResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(context, "连接服务器失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(CusCommunityResponse response) {
                if (response.isResult()) {
                    List<CusCommunityResponse.CusCommunity> communityList = response.getData();
                    mainApplication.setCommunityList(communityList);
                    // locate must run before HouseEvent is posted so that listeners already see
                    // the newly selected community.
                    locate();
                    EventBus.getDefault().post(new HouseEvent());

                } else {
                    Toast.makeText(context, response.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, params);
    }

    /**
     * Sets the current community from the freshly stored list. With three communities, index 0
     * becomes current; with a null or empty list, the current community is cleared to null.
     */
    private void locate() {
        MainApplication main = MainApplication.getInstance();
        List<CusCommunityResponse.CusCommunity> communityList = main.getCommunityList();
        if (communityList == null || communityList.size() == 0) {
            main.setCommunityInfo(null);
        } else {
            if (communityList.size() >= 1) { // 默认选中第一个小区
                MainApplication.getInstance().setCommunityInfo(communityList.get(0));
            }
        }
    }

}
