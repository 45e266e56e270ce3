/*
 * Voice message whose row width reflects the length of the recording. The constructor reads the
 * display width from the WindowManager and keeps 15% and 70% of it as the minimum and maximum row
 * widths. fillView scales between them by the Recorder's getTime, shows the rounded time followed
 * by a double quote, and sets the sender's avatar. Own and other messages each inflate their own
 * voice layout.
 */
package com.solnerix.library.ui.im;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnerix.library.R;
import com.solnerix.library.voice.Recorder;

/**
 * 语音消息
 */
public class ChatMessageVoice extends ChatMessage {
    public Recorder recordor;
    private int mMinItemWith;// 设置对话框的最大宽度和最小宽度
    private int mMaxItemWith;
    private Context context;
    /**
     * Hides the inherited sender field; both hold the same actor passed to the constructor.
     */
    private ChatActor sender;

    public ChatMessageVoice(ChatActor sender, long messageId, long sendTime, Recorder recordor, Context context) {
        super( sender, messageId, sendTime);
        this.recordor = recordor;
        this.sender = sender;
        this.context = context;

        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);
        // Both bounds are truncated to whole pixels; a 720 px wide screen gives a maximum of 504
        // and a minimum of 108.
        mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
        mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
    }



    @Override
    public int getMsgType() {
        return ChatMessage.MSG_TYPE_VOICE;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view;
        if(sender.isMe) {
            view = inflater.inflate( R.layout.item_chat_voice_me, null);
        } else {
            view = inflater.inflate( R.layout.item_chat_voice_other, null);
        }
        return view;
    }

    @Override
    public void fillView(View view) {
        FrameLayout recorder_length = (FrameLayout) view.findViewById(R.id.recorder_length);
        // 获取长度
        ViewGroup.LayoutParams lParams = recorder_length.getLayoutParams();
        // The width grows linearly with recording time. On a 1080 px screen, getTime() of 10 gives
        // 162 + (756 - 162) / 60 × 10 = 261, and 60 or more gives 756, so the max caps the width.
        lParams.width = (int) (mMinItemWith + (mMaxItemWith - mMinItemWith) / 60f
                * Math.min(recordor.getTime(), 60f));
        // Setting the params back makes the new width take effect on the next layout pass.
        recorder_length.setLayoutParams(lParams);
        TextView recorder_time = (TextView) view.findViewById(R.id.recorder_time);
        // The time is rounded to a whole number before the double quote mark is appended.
        recorder_time.setText(Math.round(recordor.getTime()) + "\"");
        ImageView item_icon = (ImageView) view.findViewById(R.id.item_icon);
        item_icon.setImageDrawable(sender.getAvatar());
    }

    public Recorder getRecordor() {
        return recordor;
    }
}
