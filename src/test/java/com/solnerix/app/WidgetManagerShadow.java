package com.solnerix.app;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host part (named in src/test/resources/robolectric.properties): Robolectric's AppWidgetManager
 * as Android's widget service behaves for an update of INVALID_APPWIDGET_ID, which it skips;
 * Robolectric's own shadow throws. MyAppWidgetProvider.onReceive updates that id for every
 * broadcast without a widget id (enable, update).
 */
@Implements(AppWidgetManager.class)
public class WidgetManagerShadow extends ShadowAppWidgetManager {

    @Override
    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            super.updateAppWidget(appWidgetId, views);
        }
    }
}
