/*
 * A vertical chat widget that stacks a message list, an input bar inflated from a layout, and an
 * options grid that starts hidden. Construction creates a ChatSession and a ChatAdapter over it,
 * so the list shows that session's messages, and update refreshes the adapter and scrolls to the
 * end. The input bar toggles between text entry and a voice-record button, and swaps its more and
 * send buttons as the text empties or fills. Clicks and finished recordings go out through
 * listeners set from outside. Tapping a voice message plays its file and animates its indicator
 * until playback ends.
 */
package com.solnerix.library.ui.im;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solnerix.library.R;
import util.CommonUtil;
import com.solnerix.library.voice.AudioRecordButton;
import com.solnerix.library.voice.MediaManager;
import com.solnerix.library.voice.Recorder;

public class ChatView extends LinearLayout implements View.OnClickListener, TextWatcher, AudioRecordButton.AudioFinishRecorderListener, AdapterView.OnItemClickListener {
    /**
     * Counts taps on the switch button; only its parity matters. Even (including the initial 0)
     * means text mode, odd means voice mode.
     */
    private int flag = 0;
    private ImageView switchInputButton;
    private ImageView moreButton;
    private EditText inputEditText;
    private FrameLayout inputFrame;
    private AudioRecordButton voiceButton;
    private GridView optsGrid;
    private OnChoosePhotoBtnClickListener choosePhotoBtnClickListener;
    private OnGetVoiceFinishListener getVoiceFinishListener;
    private OnSendBtnClickListener sendBtnClickListener;
    private OnSoftKeyboardListener onSoftKeyboardListener;
    private LinearLayout ll_input;
    private Button sendBtn;
    private RelativeLayout rl_input;
    public ListView listView;
    public ChatSession chatSession;
    private ChatAdapter adapter;

    /**
     * Indicator view of the voice message last tapped, kept so the next tap can reset its
     * background before animating another.
     */
    private View viewanim;



    public ChatView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs,
                      int defStyle) {
        context.obtainStyledAttributes(attrs,
                R.styleable.ChatView, defStyle, 0).recycle();

        setOrientation(VERTICAL);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(getResources().getDrawable(R.drawable.chat_divider));

        // Height 0 with weight 1 makes the list take all space left over by the input bar and grid
        // below, which use weight 0 and wrap their content.
        listView = new ListView(context, null, defStyle);
        listView.setSelector(R.color.transparent);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1F);
        listView.setLayoutParams(params);
        listView.setOnItemClickListener(this);
        // Must follow the list's creation, because it installs the adapter on listView; it also
        // sets the adapter field that update relies on.
        initChat();
        addView(listView);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, so the params set below apply; addView order puts the list
        // on top, then input, then grid.
        LinearLayout inputView = (LinearLayout) inflater.inflate(R.layout.chat_input_view, this, false);
        ll_input = ((LinearLayout) inputView.findViewById(R.id.ll_input));
        switchInputButton = (ImageView) inputView.findViewById(R.id.chat_switch_input_button);
        switchInputButton.setOnClickListener(this);
        moreButton = (ImageView) inputView.findViewById(R.id.chat_more_button);
        moreButton.setOnClickListener(this);
        sendBtn = (Button) inputView.findViewById(R.id.btn_send);
        sendBtn.setOnClickListener(this);
        inputFrame = (FrameLayout) inputView.findViewById(R.id.chat_input_frame);
        voiceButton = (AudioRecordButton) inputView.findViewById(R.id.chat_voice_button);
        voiceButton.setAudioFinishRecorderListener(this);
        rl_input = (RelativeLayout) inputView.findViewById(R.id.rl_input);
        inputEditText = (EditText) inputView.findViewById(R.id.chat_input_edit_text);
        inputEditText.addTextChangedListener(this);
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0f);
        inputView.setLayoutParams(params1);
        addView(inputView);


        optsGrid = new GridView(context, null, defStyle);
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0f);
        optsGrid.setLayoutParams(params2);
        optsGrid.setVisibility(View.GONE);
        addView(optsGrid);

    }

    /**
     * Only the list's adapter changes; the adapter field keeps the one from initChat, and update
     * notifies that one.
     */
    public void setChatAdapter(ChatAdapter adapter) {
        listView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        // Trace: the first tap sets flag to 1 and shows the keyboard icon and voice button, hides
        // the text row and closes the soft keyboard; the second tap sets flag to 2 and reverses
        // all of that.
        if (v == switchInputButton) {
            flag++;
            switchInputButton.setImageResource(flag % 2 == 0 ? R.drawable.voice_icon
                    : R.drawable.keyboard_icon);
            rl_input.setVisibility(flag % 2 == 0 ? VISIBLE : GONE);
            voiceButton.setVisibility(flag % 2 != 0 ? VISIBLE : GONE);

            if (flag % 2 == 0) {
                CommonUtil.showSoftInput(getContext(), inputEditText);
            } else {
                CommonUtil.hideSoftInput(getContext(), inputEditText);
            }

        }
        if (v == moreButton) {
            // The matching listener has to be set before the button is tapped, since it is called
            // without a null check.
            choosePhotoBtnClickListener.onChoosePhotoBtnClick();
        }
        if (v == sendBtn) {
            sendBtnClickListener.onSendBtnClick();
        }

    }

    private void initChat() {

        chatSession = new ChatSession();

        this.adapter = new ChatAdapter(getContext(), chatSession);

        this.setChatAdapter(adapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.i("result----", "beforeTextChanged");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i("result----", "onTextChanged");
        // s is the whole current text, so whitespace alone also shows send, even though getMessage
        // trims it to an empty message.
        if (s.length() != 0) {
            moreButton.setVisibility(GONE);
            sendBtn.setVisibility(VISIBLE);
        } else {
            moreButton.setVisibility(VISIBLE);
            sendBtn.setVisibility(GONE);
        }


    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.i("result----", "afterTextChanged");
    }


    public void update() {
        adapter.notifyDataSetChanged();
        // The last index is count minus one; with three messages the list scrolls to position 2.
        listView.smoothScrollToPosition(chatSession.getMessageCount() - 1);
    }

    private ChatMessage getMessage() {
        String messageContent = inputEditText.getText().toString().trim();

        // The id comes from the session and marks the message as not yet confirmed.
        long tempMessageId = chatSession.requestTempMessageId();

        ChatMessage message = new ChatMessageText(
                chatSession.me(),
                tempMessageId,
                System.currentTimeMillis(),
                messageContent,
                getContext()
        );
        // Setting empty text also fires onTextChanged with a zero length, which makes the same
        // button change as the next two lines.
        inputEditText.setText(null);
        moreButton.setVisibility(VISIBLE);
        sendBtn.setVisibility(GONE);
        return message;
    }

    /**
     * Clears the input the same way as getMessage but returns only the trimmed text, without
     * building a message or taking an id.
     */
    public String getMessagePause() {
        String messageContent = inputEditText.getText().toString().trim();

        inputEditText.setText(null);
        moreButton.setVisibility(VISIBLE);
        sendBtn.setVisibility(GONE);

        return messageContent;
    }

    @Override
    public void onFinished(float seconds, String filePath) {
        Recorder recordor = new Recorder(seconds, filePath);
        // The slot that getMessage fills with a temp id gets the current time here, from a
        // separate clock call from the timestamp.
        ChatMessageVoice message = new ChatMessageVoice(chatSession.me(), System.currentTimeMillis()
                , System.currentTimeMillis(), recordor, getContext());
        // The voice listener must be set before any recording finishes.
        getVoiceFinishListener.onGetVoiceFinish(message);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // message type 3 is a voice message
        if (chatSession.getMessage(position).getMsgType() == ChatMessage.MSG_TYPE_VOICE) {
            // The type was checked just above, so this cast matches the message at that list
            // position.
            ChatMessageVoice voice = (ChatMessageVoice) chatSession.getMessage(position);
            seeVoiceDetail(view, position, voice.getRecordor());
        }
    }


    private void seeVoiceDetail(View view, int position, Recorder recordor) {
        // Putting the previous indicator back to its still background means only one message
        // animates at a time.
        if (viewanim != null) {
            viewanim.setBackgroundResource(R.drawable.adj);
            viewanim = null;
        }
        viewanim = view.findViewById(R.id.id_recorder_anim);
        viewanim.setBackgroundResource(R.drawable.play);
        // The cast requires the play drawable to be an animation list.
        AnimationDrawable animation = (AnimationDrawable) viewanim.getBackground();
        animation.start();
        MediaManager.playSound(recordor.getFilePathString(), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resets whatever view viewanim holds when playback ends, which is a newer
                // message's view if another was tapped meanwhile.
                viewanim.setBackgroundResource(R.drawable.adj);
            }
        });
    }

    private int tempCount = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a shrinking height means the soft keyboard has been shown
        if (onSoftKeyboardListener != null) {
            // Compares the height offered now with the last measured one; for example 1800 then
            // 1100 reports the keyboard. On the first pass the old height is 0, so nothing fires.
            // Every shrinking pass reports again.
            int newSpec = MeasureSpec.getSize(heightMeasureSpec);
            int oldSpec = this.getMeasuredHeight();
            if (oldSpec > newSpec) {
                onSoftKeyboardListener.onShown();
            }
        }

        // Runs after the comparison, because once super has measured, getMeasuredHeight already
        // returns the new height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnChoosePhotoBtnClickListener(OnChoosePhotoBtnClickListener onChoosePhotoBtnClickListener) {
        this.choosePhotoBtnClickListener = onChoosePhotoBtnClickListener;
    }

    public void setOnSendBtnClickListener(OnSendBtnClickListener onSendBtnClickListener) {
        this.sendBtnClickListener = onSendBtnClickListener;
    }

    public void setOnGetVoiceFinishListener(OnGetVoiceFinishListener getVoiceFinishListener) {
        this.getVoiceFinishListener = getVoiceFinishListener;
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener softKeyboardListener) {
        this.onSoftKeyboardListener = softKeyboardListener;
    }

    public interface OnChoosePhotoBtnClickListener {
        void onChoosePhotoBtnClick();
    }

    public interface OnSendBtnClickListener {
        void onSendBtnClick();
    }

    public interface OnGetVoiceFinishListener {
        void onGetVoiceFinish(ChatMessageVoice message);
    }

    public interface OnSoftKeyboardListener {
        void onShown();
    }

}
