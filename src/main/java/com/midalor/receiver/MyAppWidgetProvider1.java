/*
 * Keeps a home-screen widget showing a flipper of news items, each with an image, a title and a
 * tap target into the app. onUpdate makes sure the shared Volley queue exists and calls initData,
 * which posts for the news list and, on success, queues one image request per item. Every image
 * callback, success or failure, reaches setImage, which builds that item's view and passes it to
 * performUpdate to redraw all widget ids with the items loaded so far. The next and previous
 * buttons broadcast back to this provider with their widget id, and onReceive flips only that
 * widget's flipper.
 */
package com.midalor.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.midalor.app.MainApplication;
import com.midalor.entity.InformationResponse;
import com.midalor.task.DownloadTask;
import com.midalor.util.ActivityStack;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.app.DialogActivityNew;
import com.solnerix.app.LocAddActivity;
import com.solnerix.app.MainActivity;
import com.solnerix.app.R;
import com.solnerix.app.WelcomeActivity;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAppWidgetProvider1 extends AppWidgetProvider {

    /**
     * Broadcast action carried by each widget's next-button PendingIntent; onReceive matches it to
     * move that widget's flipper forward.
     */
    public static final String ACTION_NEXT_CLICK = "android.appwidget.action.BTN_NEXT_CLICK";// 下一个的广播

    /**
     * Counterpart of ACTION_NEXT_CLICK that moves the flipper backward.
     */
    public static final String ACTION_PREVIOUS_CLICK = "android.appwidget.action.BTN_PREVIOUS_CLICK";// 上一个的广播

    /**
     * Static so one queue serves every provider instance; onUpdate creates it lazily from the
     * application context.
     */
    private static RequestQueue mQueue;

    private ComponentName componentName;

    /**
     * Latest news list from initData; setImage and ImageDownloadTask look items up in it by
     * position, so it must stay set until every image callback has run.
     */
    private List<InformationResponse.InformationInfo> list;

    private RemoteViews views;

    /**
     * Item views in the order the image callbacks arrive, not in list order; filled by one entry
     * per callback and cleared only when a new news list is received.
     */
    private final List<RemoteViews> itemViews = new ArrayList<RemoteViews>();

    /**
     * All updates share one Volley queue, and each update starts a new fetch. Widget views change
     * only after the news list arrives.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        componentName = new ComponentName(context, MyAppWidgetProvider1.class);

        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        initData(context, appWidgetManager, appWidgetIds);
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        System.out.println("onDeleted");
        super.onDeleted(context, appWidgetIds);
    }


    public void onEnabled(Context context) {
        System.out.println("onEnabled");
        super.onEnabled(context);
    }


    public void onDisabled(Context context) {
        System.out.println("onDisabled");
        super.onDisabled(context);
    }

    /**
     * Calling super first keeps the standard widget broadcasts, such as updates, dispatching to
     * onUpdate and the other callbacks.
     */
    public void onReceive(Context context, Intent intent) {
        System.out.println("onReceive");
        super.onReceive(context, intent);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // The extra is set per widget by performUpdate; without it the id defaults to 0.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        // A fresh layout holding only the flip action: partiallyUpdateAppWidget merges it into the
        // views already shown, so the items added by performUpdate stay in place.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.app_widget_layout);

        // Any other action, such as the standard update broadcast, matches no case and changes
        // nothing here.
        switch (intent.getAction()) {
            case ACTION_NEXT_CLICK:
                rv.showNext(R.id.vf_appwidget);
                mgr.partiallyUpdateAppWidget(appWidgetId, rv);
                break;
            case ACTION_PREVIOUS_CLICK:
                rv.showPrevious(R.id.vf_appwidget);
                mgr.partiallyUpdateAppWidget(appWidgetId, rv);
                break;
        }
    }

    /**
     * Called once per loaded item. It fully updates every id, wiring the buttons and putting
     * every item loaded so far in the flipper.
     */
    private void performUpdate(RemoteViews remoteViews, Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Appending first means the loop below shows this item too; after the third callback each
        // widget holds three items.
        itemViews.add(remoteViews);

        for (int appWidgetId : appWidgetIds) {
            // A new RemoteViews per widget id keeps one id's actions out of another id's update.
            views = new RemoteViews(context.getPackageName(), R.layout.app_widget_layout);

            Intent dialogIntent = new Intent(context, DialogActivityNew.class);
            PendingIntent dialogIntent_PI = PendingIntent.getActivity(context, 0, dialogIntent, 0);
            views.setOnClickPendingIntent(R.id.btn_opendoor, dialogIntent_PI);// 这里是id   不是view.id

            Intent shareIntent = new Intent(context, LocAddActivity.class);
            PendingIntent sharePendingIntent = PendingIntent.getActivity(context, 0, shareIntent, 0);
            views.setOnClickPendingIntent(R.id.btn_share, sharePendingIntent);

            Intent intentNext = new Intent(ACTION_NEXT_CLICK);
            intentNext.setClass(context, MyAppWidgetProvider1.class);
            intentNext.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // 单击定义的Action则启动本类，更新数据和视图
            PendingIntent pi_next = PendingIntent.getBroadcast(context, appWidgetId, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btn_show_next, pi_next);

            Intent intentPrevious = new Intent(ACTION_PREVIOUS_CLICK);
            intentPrevious.setClass(context, MyAppWidgetProvider1.class);
            intentPrevious.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // 单击定义的Action则启动本类，更新数据和视图
            PendingIntent pi_previous = PendingIntent.getBroadcast(context, appWidgetId, intentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btn_show_previous, pi_previous);

            // Removing first leaves the flipper holding just the entries of itemViews, in their
            // arrival order.
            views.removeAllViews(R.id.vf_appwidget);
            for (RemoteViews item : itemViews) {
                views.addView(R.id.vf_appwidget, item);
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Fetches page 1 of the INFORMATION news list, then queues one image request per item; widget
     * views are built only in the image callbacks.
     */
    private void initData(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", "1");
        map.put("newsType", "INFORMATION");

        String cusId;
        // The customer id is sent only when the current user has one; a null id leaves the
        // parameter out.
        cusId = MainApplication.getInstance().getUser_2().getCusId();
        if (cusId != null) {
            map.put("cusId", cusId);
        }

        OkHttpClientManager.postAsyn(context, "https://www.community.example/interface/community/community-news-list",
                new OkHttpClientManager.ResultCallback<InformationResponse>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed request is only logged, so the widget keeps whatever it showed
                        // before.
                        Log.i("资讯-------", e.toString());
                    }


                    @Override
                    public void onResponse(InformationResponse response) {
                        // A response with result false is ignored, leaving earlier items in place.
                        if (response.isResult()) {
                            list = response.getData();
                            // Clearing here drops items from an earlier fetch before the new
                            // images start arriving.
                            itemViews.clear();
                            // An empty list queues nothing, so performUpdate never runs and the
                            // widget is not redrawn.
                            for (int position = 0; position < list.size(); position++) {
                                // Copied into a final local so each callback keeps its own index.
                                final int finalPosition = position;
                                // A max width and height of 0 ask Volley not to scale the image;
                                // RGB_565 stores two bytes per pixel instead of four.
                                ImageRequest imgRequest = new ImageRequest(context, "https://images.community.example" + list.get(position).getNewsImg(),
                                        new Response.Listener<Bitmap>() {
                                            @Override
                                            public void onResponse(Bitmap response) {
                                                setImage(context, list.get(finalPosition), response, finalPosition, appWidgetManager, appWidgetIds);
                                            }
                                        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed image still yields an item: null info gives a
                                        // blank title and the default icon, while the click target
                                        // still comes from the list by position.
                                        setImage(context, null, null, finalPosition, appWidgetManager, appWidgetIds);
                                    }
                                });
                                mQueue.add(imgRequest);
                            }
                        }
                    }
                }, map);
    }

    /**
     * Builds one flipper item and hands it to performUpdate, so each call redraws every widget
     * with one more item.
     */
    private void setImage(Context context, InformationResponse.InformationInfo info, Bitmap bitmap, int position, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_appwidget_viewflipper);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.iv_icon, bitmap);
        } else {
            remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.default_icon);
        }
        if (info == null) {
            remoteViews.setTextViewText(R.id.tv_listview_name, "");
        } else {
            remoteViews.setTextViewText(R.id.tv_listview_name, info.getTitle());
        }

        // 应用未运行时先进入欢迎页
        Intent intent;
        if (ActivityStack.top() == null) {
            intent = new Intent(context, WelcomeActivity.class);
        }else {
            intent = new Intent(context, MainActivity.class);
        }
        // The news id is read from list rather than from info, so an item whose image failed still
        // opens the right news.
        intent.putExtra("newsId", list.get(position).getNewsId());
        // Using position as the request code keeps each item's PendingIntent separate. Intents
        // that differ only in extras would otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one.
        PendingIntent item_PI = PendingIntent.getActivity(context, position, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_item, item_PI);

        performUpdate(remoteViews, context, appWidgetManager, appWidgetIds);
    }

    /**
     * Variant of the item builder that reads a file cached by DownloadTask instead of a Volley
     * bitmap; it opens MainActivity directly and also passes the position.
     */
    public class ImageDownloadTask extends DownloadTask {
        private int position;
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int[] appWidgetIds;

        public ImageDownloadTask(int position, Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetIds = appWidgetIds;
            this.position = position;
        }

        protected void onPostExecute(String result) {
            Log.i("file_name------", result);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_appwidget_viewflipper);
            // result is the bare file name from doInBackground, resolved against the same cache
            // directory it was saved in.
            File file = new File(MainApplication.getInstance().getFileCacheDir(), result);
            // A missing file, as after a failed download, falls back to the default icon.
            if (file.exists()) {
                remoteViews.setImageViewUri(R.id.iv_icon, Uri.fromFile(file));
            } else {
                remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.default_icon);
            }

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("newsId", list.get(position).getNewsId());
            intent.putExtra("position", position);
            PendingIntent item_PI = PendingIntent.getActivity(context, position, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.ll_item, item_PI);

            performUpdate(remoteViews, context, appWidgetManager, appWidgetIds);
        }
    }
}
