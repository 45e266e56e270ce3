/*
 * Plays one voice clip at a time through a single static MediaPlayer. The player is created on
 * first use, reset and reused for later clips, and dropped by release. playSound prepares the
 * player synchronously and then starts it. If setup fails, notifyFailed resets the player and
 * calls the completion listener, so callers can treat a failure like the end of playback. isPause
 * records whether pause stopped the player, and resume restarts it only in that case.
 */
package com.solnerix.library.voice;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 语音播放，同一时间只播放一段
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;
    private static boolean isPause;

    /**
     * 播放本地文件或网络地址的语音，播完或播放失败时回调onCompletionListener
     */
    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // On a playback error the player is reset so the next playSound can set a new
                    // source. Returning false makes MediaPlayer also call the completion listener.
                    mp.reset();
                    return false;
                }
            });
        } else {
            // reset stops any clip still playing and returns the player to the idle state, which
            // setDataSource requires.
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(filePath);
            // prepare blocks the calling thread until the source is ready to play.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            isPause = false;
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailed(onCompletionListener);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            notifyFailed(onCompletionListener);
        }
    }

    private static void notifyFailed(MediaPlayer.OnCompletionListener onCompletionListener) {
        // The reset leaves the player idle, so the next playSound can use it again.
        mMediaPlayer.reset();
        isPause = false;
        if (onCompletionListener != null) {
            // The listener receives the reset player, not one that finished playing.
            onCompletionListener.onCompletion(mMediaPlayer);
        }
    }

    /**
     * 暂停正在播放的语音
     */
    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    /**
     * 继续播放onPause时暂停的语音
     */
    public static void resume() {
        // isPause stops resume from restarting a clip that ended or was never paused.
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            isPause = false;
        }
    }
}
