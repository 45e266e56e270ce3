/*
 * Implements a hold-to-talk button. A touch down starts a MediaRecorder that writes AAC into a new
 * file under a voice cache folder, and moving the finger far enough outside the button switches to
 * a cancel state. Lifting the finger then cancels the take, rejects it as too short, or finishes
 * it and passes the duration and path to the listener. A main-thread Runnable adds 0.1 s every 100
 * ms, updates the level bar in a floating dialog and ends the take at 60 s. The touch handler and
 * that Runnable share isRecording, mTime, mRecorder and mCurrentFilePath, and every ending path
 * calls stopRecorder before it cleans up the dialog or the file.
 */
package com.solnerix.library.voice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 按住说话的录音按钮：按下开始录音，松开结束并回调，上滑松开取消。
 * 录音文件以.mp3结尾（聊天接口按后缀区分语音与图片），内容为AAC编码。
 */
public class AudioRecordButton extends Button {

    /** 录音完成的回调 */
    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    /** 上滑超过该距离（dp）即为取消 */
    private static final int DISTANCE_Y_CANCEL_DP = 50;
    /** 最短录音时长（秒） */
    private static final float MIN_SECONDS = 0.6f;
    /** 最长录音时长（秒），到时自动结束 */
    private static final float MAX_SECONDS = 60f;
    private static final int TICK_MS = 100;

    private int mCurState = STATE_NORMAL;
    private boolean isRecording;
    /**
     * Duration in seconds, counted in 0.1 s ticks rather than read from a clock, so it is always a
     * multiple of the tick length.
     */
    private float mTime;
    private String mCurrentFilePath;
    private MediaRecorder mRecorder;
    private AudioFinishRecorderListener mListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Dialog mDialog;
    private TextView mDialogText;
    private ProgressBar mVoiceLevel;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!isRecording) {
                return;
            }
            mTime += TICK_MS / 1000f;
            // Scales the amplitude to 0..100 with integer arithmetic, e.g. 16384 * 100 / 32767
            // gives 50.
            if (mVoiceLevel != null && mRecorder != null) {
                // getMaxAmplitude 取值 0~32767
                mVoiceLevel.setProgress(Math.min(100, mRecorder.getMaxAmplitude() * 100 / 32767));
            }
            if (mTime >= MAX_SECONDS) {
                finishRecording();
                // After an automatic finish, isRecording is false, so the later ACTION_UP skips
                // the take and only resets the state again.
                reset();
                return;
            }
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The state changes only if the recorder really started. On failure isRecording
                // stays false, so later moves are ignored and the up event only resets.
                if (startRecording()) {
                    changeState(STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    changeState(wantToCancel(x, y) ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isRecording) {
                    // A cancel gesture is checked before the length check. A take under 0.6 s
                    // (fewer than six ticks counted) is discarded and a short notice is shown.
                    if (mCurState == STATE_WANT_TO_CANCEL) {
                        cancelRecording();
                    } else if (mTime < MIN_SECONDS) {
                        cancelRecording();
                        showTooShort();
                    } else {
                        finishRecording();
                    }
                }
                // reset runs on every up, whether or not anything was recorded, and returns the
                // text and state to normal.
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isRecording) {
                    cancelRecording();
                }
                reset();
                break;
        }
        // super still receives the event so the button's pressed look updates, and returning true
        // keeps this view receiving the rest of the gesture.
        super.onTouchEvent(event);
        return true;
    }

    private boolean wantToCancel(int x, int y) {
        // Leaving the button sideways counts as a cancel at once. Vertically the finger must go 50
        // dp past an edge: at density 2 that is y below -100 or above height + 100.
        if (x < 0 || x > getWidth()) {
            return true;
        }
        float cancel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DISTANCE_Y_CANCEL_DP,
                getResources().getDisplayMetrics());
        return y < -cancel || y > getHeight() + cancel;
    }

    private boolean startRecording() {
        // getExternalCacheDir can return null when shared storage is unavailable, so the internal
        // cache dir is used instead.
        File dir = getContext().getExternalCacheDir();
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        dir = new File(dir, "voice");
        // Checking exists first lets an existing folder be used, because mkdirs returns false for
        // a folder that is already there.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // A random UUID name gives each take its own file.
        mCurrentFilePath = new File(dir, UUID.randomUUID().toString() + ".mp3").getAbsolutePath();
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start. The ADTS format wraps the raw AAC stream.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(mCurrentFilePath);
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            // A recorder that failed to start is released and not stored, so mRecorder is left
            // unchanged.
            recorder.release();
            return false;
        } catch (RuntimeException e) {
            // 没有录音权限或麦克风被占用
            recorder.release();
            return false;
        }
        mRecorder = recorder;
        isRecording = true;
        mTime = 0;
        showDialog();
        // The tick is posted only after recording has started, and its first run counts the first
        // 100 ms.
        mHandler.postDelayed(mTick, TICK_MS);
        return true;
    }

    /**
     * 停止录音，返回文件是否有效
     */
    private boolean stopRecorder() {
        // Removing the tick first stops it from reading a recorder that is about to be released.
        mHandler.removeCallbacks(mTick);
        isRecording = false;
        boolean ok = true;
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // 录音太短时stop会失败，文件无效
                ok = false;
            }
            // release runs whether or not stop succeeded, and setting mRecorder to null keeps the
            // tick and later calls from using it.
            mRecorder.release();
            mRecorder = null;
        }
        return ok;
    }

    private void finishRecording() {
        boolean ok = stopRecorder();
        dismissDialog();
        // A good take is not deleted here, even with no listener set. Only a failed stop deletes
        // the file.
        if (ok && mListener != null) {
            mListener.onFinished(mTime, mCurrentFilePath);
        } else if (!ok) {
            deleteCurrentFile();
        }
    }

    private void cancelRecording() {
        // The result of stopRecorder is ignored because a cancelled file is deleted either way.
        stopRecorder();
        dismissDialog();
        deleteCurrentFile();
    }

    private void deleteCurrentFile() {
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            if (file.exists()) {
                file.delete();
            }
            // Clearing the path after deleting the file makes a second call do nothing.
            mCurrentFilePath = null;
        }
    }

    private void reset() {
        // reset does not stop the recorder; every caller has already ended the take before calling
        // it.
        isRecording = false;
        mTime = 0;
        changeState(STATE_NORMAL);
    }

    private void changeState(int state) {
        // Repeated moves within the same zone return here, so the texts are not set again on every
        // move.
        if (mCurState == state) {
            return;
        }
        mCurState = state;
        switch (state) {
            case STATE_NORMAL:
                setText("按住 说话");
                break;
            case STATE_RECORDING:
                setText("松开 结束");
                if (mDialogText != null) {
                    mDialogText.setText("手指上滑，取消发送");
                    mDialogText.setTextColor(Color.WHITE);
                }
                break;
            case STATE_WANT_TO_CANCEL:
                setText("松开手指，取消发送");
                if (mDialogText != null) {
                    mDialogText.setText("松开手指，取消发送");
                    mDialogText.setTextColor(Color.parseColor("#ff4d64"));
                }
                break;
        }
    }

    private void showDialog() {
        // Any earlier dialog is closed first, so mDialog holds at most one dialog.
        dismissDialog();
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (20 * density);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xb0000000);
        bg.setCornerRadius(8 * density);
        layout.setBackground(bg);

        // The horizontal style turns the bar into a level meter whose maximum of 100 matches the
        // tick's scaling.
        mVoiceLevel = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mVoiceLevel.setMax(100);
        layout.addView(mVoiceLevel, new LinearLayout.LayoutParams((int) (120 * density),
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mDialogText = new TextView(context);
        mDialogText.setTextColor(Color.WHITE);
        mDialogText.setText("手指上滑，取消发送");
        mDialogText.setPadding(0, (int) (10 * density), 0, 0);
        layout.addView(mDialogText);

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        // A transparent window background lets the rounded panel's corners show.
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        mDialog.show();
    }

    private void showTooShort() {
        showDialog();
        mDialogText.setText("录音时间过短");
        // Captures this dialog so the delayed dismiss closes it only if no newer dialog has
        // replaced it, for example when a new take starts within the second.
        final Dialog tooShortDialog = mDialog;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDialog == tooShortDialog) {
                    dismissDialog();
                }
            }
        }, 1000);
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // The fields are cleared even if the dialog was already hidden, so the tick and
        // changeState skip their null-checked updates.
        mDialog = null;
        mDialogText = null;
        mVoiceLevel = null;
    }
}
