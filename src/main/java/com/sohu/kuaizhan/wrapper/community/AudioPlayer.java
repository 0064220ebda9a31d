/*
 * Plays one local audio file at a time. playAudio releases any earlier player before creating a
 * new one. Completion, playback errors and setup failures all release the player through stopPlay
 * before the listener is told.
 */
package com.sohu.kuaizhan.wrapper.community;

import android.media.MediaPlayer;

/**
 * 播放本地录音文件，回调在主线程
 */
public class AudioPlayer {

    private MediaPlayer mMediaPlayer;

    /**
     * True from the moment a player is created until it is released, so this includes the time
     * spent preparing.
     */
    public boolean isPlaying() {
        return mMediaPlayer != null;
    }

    public void playAudio(String filePath, final PlayListener listener) {
        stopPlay();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Released before the listener runs, so the listener can start a new playback at
                // once.
                stopPlay();
                listener.onPlayFinished();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlay();
                listener.onPlayError();
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(filePath);
            // prepare() is synchronous and blocks the calling thread until the file is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            // 文件不存在或无法解码
            stopPlay();
            listener.onPlayError();
        }
    }

    public void stopPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public interface PlayListener {
        void onPlayFinished();

        void onPlayError();
    }
}
