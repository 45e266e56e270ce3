/*
 * Event type carrying one private int position field, nothing else.
 */
package com.midalor.eventbean;

public class AppWidgetEvent {
    private int position;
}
