/*
 * Runs a home-screen widget that shows a flipper of news items plus several buttons. onUpdate
 * reuses one Volley queue, and initData fetches the first page of information news and requests
 * each item's image. Each image callback, whether it succeeds or fails, builds an item view in
 * setImage and passes it to performUpdate, which rebuilds every widget with all items collected so
 * far. Items therefore appear in the order their images finish, not in list order. Next and
 * previous taps come back as broadcasts to onReceive, which flips the ViewFlipper through a
 * partial update.
 */
package com.midalor.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.midalor.app.MainApplication;
import com.midalor.entity.InformationResponse;
import com.midalor.util.ActivityStack;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.app.DialogActivityNew;
import com.solnerix.app.LocAddActivity;
import com.solnerix.app.MainActivity;
import com.solnerix.app.R;
import com.solnerix.app.WelcomeActivity;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAppWidgetProvider extends AppWidgetProvider {
    /**
     * Broadcast actions attached to the flipper buttons in performUpdate and told apart in
     * onReceive.
     */
    public static final String ACTION_NEXT_CLICK = "android.appwidget.action.BTN_NEXT_CLICK";
    public static final String ACTION_PREVIOUS_CLICK = "android.appwidget.action.BTN_PREVIOUS_CLICK";
    private RemoteViews views;
    private ComponentName componentName;
    private List<InformationResponse.InformationInfo> list;
    private RequestQueue mQueue;
    /**
     * Static, so later provider instances reuse one queue. It is built on the application context,
     * so it does not hold the receiver's context.
     */
    private static RequestQueue sQueue;
    /**
     * Cleared when a new news list arrives, then grows by one view for each image callback.
     */
    private final List<RemoteViews> itemViews = new ArrayList<RemoteViews>();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // 创建ComponentName对象: 上下文与对应的组件名对应
        componentName = new ComponentName(context, MyAppWidgetProvider.class);
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        mQueue = sQueue;
        initData(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        System.out.println("onDeleted");
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        System.out.println("onEnabled");
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        System.out.println("onDisabled");
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("onReceive");
        // super.onReceive dispatches the standard widget broadcasts, such as the update that leads
        // to onUpdate. The code below then runs for every broadcast, including those.
        super.onReceive(context, intent); // 将延后的责任传递给父类。
        AppWidgetManager appWidgetmanager = AppWidgetManager.getInstance(context);
        // Without the extra, the id is INVALID_APPWIDGET_ID.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.app_widget_layout);

        String action = intent.getAction();
        int viewIndex;
        switch (action) {
            case MyAppWidgetProvider.ACTION_NEXT_CLICK:
                viewIndex = 0;
                break;
            case MyAppWidgetProvider.ACTION_PREVIOUS_CLICK:
                viewIndex = 1;
                break;
            default:
                viewIndex = -1;
        }

        // Any action other than the two button actions leaves the views with no operations, so the
        // partial update below changes nothing.
        switch (viewIndex) {
            case 0:
                views.showNext(R.id.vf_appwidget);
                break;

            case 1:
                views.showPrevious(R.id.vf_appwidget);
                break;

            default:

                break;
        }

        // A partial update applies only the flip to the existing widget and keeps the items and
        // click intents set in performUpdate. A full update with this bare layout would replace
        // them.
        appWidgetmanager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * 处理点击事件和数据加载
     */
    private void performUpdate(RemoteViews remoteViews, Context context,
                               AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        int appWidgetId;

        // Each call rebuilds every widget from a fresh layout that holds every item loaded so far.
        itemViews.add(remoteViews);
        for (int i = 0; i < appWidgetIds.length; i++) {
            appWidgetId = appWidgetIds[i];
            views = new RemoteViews(context.getPackageName(),
                    R.layout.app_widget_layout);

            // The two activity intents share request code 0 but target different components, so
            // they stay separate PendingIntents.
            Intent intent = new Intent(context, DialogActivityNew.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);
            views.setOnClickPendingIntent(R.id.btn_opendoor, pendingIntent);

            intent = new Intent(context, LocAddActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);
            views.setOnClickPendingIntent(R.id.btn_share, pendingIntent);

            intent = new Intent(ACTION_NEXT_CLICK);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The two broadcast intents differ by action, and the widget id as request code keeps
            // each widget's intents apart.
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btn_show_next, pendingIntent);

            intent = new Intent(ACTION_PREVIOUS_CLICK);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btn_show_previous, pendingIntent);

            // Clears any children the layout defines in the flipper before the collected items are
            // added in order.
            views.removeAllViews(R.id.vf_appwidget);
            for (RemoteViews item : itemViews) {
                views.addView(R.id.vf_appwidget, item);
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);

        }
    }

    /**
     * 初始化数据
     */
    private void initData(final Context context,
                          final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Only page 1 is requested, and cusId is sent only when it is non-null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "1");
        params.put("newsType", "INFORMATION");
        String cusId = MainApplication.getInstance().getUser_2().getCusId();
        if (cusId != null) {
            params.put("cusId", cusId);
        }
        OkHttpClientManager.postAsyn(context,
                "https://www.community-app.example/interface/community/community-news-list",
                new OkHttpClientManager.ResultCallback<InformationResponse>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        Log.i("资讯-------", e.toString());
                    }

                    @Override
                    public void onResponse(InformationResponse informationResponse) {
                        if (informationResponse.isResult()) {
                            // Kept in a field because setImage later looks up each item's newsId
                            // by index.
                            list = informationResponse.getData();
                            // Starts a new set of views, so a refresh does not add to the items of
                            // an earlier load.
                            itemViews.clear();
                            for (int i = 0; i < list.size(); i++) {
                                final int finalI = i;
                                // The image URL is the image host followed by the item's newsImg
                                // path. In Volley, a maximum width and height of 0 mean no
                                // downscaling, and RGB_565 uses half the memory of ARGB_8888.
                                ImageRequest imageRequest = new ImageRequest("http://images.community-app.example" + list.get(i).getNewsImg(), new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap bitmap) {
                                        setImage(context, list.get(finalI), bitmap, finalI, appWidgetManager, appWidgetIds);
                                    }
                                },
                                        0,
                                        0,
                                        Bitmap.Config.RGB_565,
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // On failure the item is still added, with the
                                                // default icon and a blank title, so the flipper
                                                // keeps one entry per news item.
                                                setImage(context, null, null, finalI, appWidgetManager, appWidgetIds);
                                            }
                                        });
                                mQueue.add(imageRequest);
                            }
                        }
                    }
                }, params);
    }


    /**
     * Builds one flipper item for the news at index, then triggers a full widget rebuild.
     */
    private void setImage(Context context, InformationResponse.InformationInfo information, Bitmap bitmap, int index,
                          AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.item_appwidget_viewflipper);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.iv_icon, bitmap);
        } else {
            remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.default_icon);
        }

        if (information == null) {
            remoteViews.setTextViewText(R.id.tv_listview_name, "");
        } else {
            remoteViews.setTextViewText(R.id.tv_listview_name, information.getTitle());
        }

        Intent intent;
        // With no activity open, the tap starts from the welcome screen; otherwise MainActivity
        // receives the newsId.
        if (ActivityStack.top()==null){
            intent = new Intent(context, WelcomeActivity.class);
        }else{
            intent = new Intent(context, MainActivity.class);
        }

        // The newsId comes from the list by index, so even an item whose image failed (information
        // null) opens its own news when tapped.
        intent.putExtra("newsId", list.get(index).getNewsId());
        // 每条资讯使用不同的requestCode，保证各自携带自己的newsId
        PendingIntent pendingIntent = PendingIntent.getActivity(context, index,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.ll_item, pendingIntent);

        // Each item rebuilds every widget. With 3 news items, the widgets are updated with 1, then
        // 2, then 3 items as their images arrive.
        performUpdate(remoteViews, context, appWidgetManager, appWidgetIds);
    }
}
