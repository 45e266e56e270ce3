/*
 * Empty event type; only its class carries meaning, no data.
 */
package com.midalor.eventbean;

public class NoticeEvent {
}
