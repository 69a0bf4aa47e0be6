/*
 * Wraps an Android MediaPlayer that renders into a SurfaceView, keeps a SeekBar in step with
 * playback and forwards player events to a PlayerStateCallback. The player is built only when the
 * surface is created, so callers should wait for onSurfaceCreated before calling playUrl, and
 * after stop() they must call resetMediaPlayer before playing again. playUrl starts asynchronous
 * preparation. onPrepared starts playback and schedules a self-reposting task on the handler,
 * which maps the play position onto the SeekBar once a second. Exceptions thrown by playUrl are
 * not rethrown; they reach callback.onError as the negative codes below.
 */
package com.ralmelio.iliad.newstandard.video;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import java.io.IOException;

public class MyPlayer implements MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    /**
     * Null until surfaceCreated runs and again after stop(); each initMediaPlayer call replaces it
     * with a fresh instance.
     */
    public MediaPlayer mediaPlayer;

    private SurfaceHolder surfaceHolder;
    /**
     * Primary progress is scaled to this bar's getMax(), while secondary progress takes the raw
     * buffering value.
     */
    private SeekBar skbProgress;

    private PlayerStateCallback callback;
    /**
     * Read from the prepared source in onPrepared, along with videoWidth.
     */
    private int videoHeight;
    private int videoWidth;
    /**
     * Created on the constructing thread's Looper, so the progress task runs on that thread and
     * may touch the SeekBar there.
     */
    Handler handler = new Handler();

    /**
     * Codes -444 to -446 are passed as both what and extra to callback.onError when playUrl
     * catches an exception; -447 is sent by the progress task when the duration is not positive.
     */
    public final static int ILLEGAL_ARGUMENT_EX_CODE = -445;
    public final static int ILLEGAL_STATE_EX_CODE = -444;
    public final static int IO_EX_CODE = -446;
    public final static int PLAYIN_ERROR = -447;
    /**
     * Delay in milliseconds between progress updates.
     */
    private static final int UPDATE_SKB_PROGRESS_TIME = 1000;

    public MyPlayer(SurfaceView surfaceView, SeekBar skbProgress,
                    PlayerStateCallback callback) {
        this.skbProgress = skbProgress;
        this.callback = callback;
        surfaceHolder = surfaceView.getHolder();
        // Registering here is what later triggers surfaceCreated, and with it initMediaPlayer.
        surfaceHolder.addCallback(this);
    }

    /**
     * Resumes or starts a player that is already prepared; it does not prepare one.
     */
    public void play() {
        mediaPlayer.start();
    }

    /**
     * reset() returns the player to idle, so setDataSource is accepted even on an instance that
     * has played before.
     */
    public void playUrl(String videoUrl) {
        try {
            mediaPlayer.reset();//状态的恢复
            mediaPlayer.setDataSource(videoUrl); //需要播放的url
            mediaPlayer.prepareAsync();// 准备播放视频，这个方法会开启一个子线程调用到OnPreparedListener 回调方法，
        } catch (IllegalArgumentException e) {
            callback.onError(mediaPlayer, ILLEGAL_ARGUMENT_EX_CODE, ILLEGAL_ARGUMENT_EX_CODE);
            e.printStackTrace();
        } catch (IllegalStateException e) {
            callback.onError(mediaPlayer, ILLEGAL_STATE_EX_CODE, ILLEGAL_STATE_EX_CODE);
            e.printStackTrace();
        } catch (IOException e) {
            callback.onError(mediaPlayer, IO_EX_CODE, IO_EX_CODE);
            e.printStackTrace();
        }
    }

    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * Releases the player and nulls it, and ends the progress task. resetMediaPlayer() must run
     * before the instance can play again.
     */
    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Ends the self-reposting progress loop; this runs even when the player was already null.
        handler.removeCallbacks(updateSkbProgressTask);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.i("myPlayer", "surface changed");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The player is built before the callback is told, so the callback can call playUrl at
            // once; a failure here is only logged and the callback is not notified.
            initMediaPlayer();
            callback.onSurfaceCreated();
        } catch (Exception e) {
            Log.e("myPlayer", "error", e);
        }
        Log.i("myPlayer", "surface created");
    }

    /**
     * Public way back after stop(); any existing player is released first.
     */
    public void resetMediaPlayer() {
        initMediaPlayer();
    }

    /**
     * Releases any previous player, then binds a new one to the surface and routes all five
     * listener types to this object.
     */
    private void initMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("myPlayer", "surface destroyed");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Stored for later; these calls do not change whether playback starts.
        videoWidth = mediaPlayer.getVideoWidth();

        videoHeight = mediaPlayer.getVideoHeight();

        // A source that reports zero width or height (audio only, or a size not known yet) is
        // started too.
        mp.start();

        // The callback runs after start(), so it sees a player that is already playing.
        callback.onPrepared(mp);

        // The task reposts itself every second until stop() removes it.
        handler.postDelayed(updateSkbProgressTask, UPDATE_SKB_PROGRESS_TIME);

        Log.i("myPlayer", "onPrepared");
    }

    /**
     * Maps position onto the bar's range, e.g. max 100, position 30000 ms, duration 120000 ms
     * gives 100 * 30000 / 120000 = 25. The long cast keeps max * position from overflowing an int,
     * e.g. 1000 * 3,000,000 ms.
     */
    Runnable updateSkbProgressTask = new Runnable() {
        public void run() {
            // Skips the update while paused or while the user is pressing the bar, so the user's
            // drag is not overwritten.
            if (mediaPlayer != null && mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();

                if (duration > 0) {
                    long pos = (long) skbProgress.getMax() * position / duration;
                    skbProgress.setProgress((int) pos);
                } else {
                    // A duration of zero or less is reported again on every tick for as long as
                    // playback continues.
                    callback.onError(mediaPlayer, PLAYIN_ERROR, PLAYIN_ERROR);
                }
            }
            // Reposts on every run, whether or not an update happened; only removeCallbacks in
            // stop() ends the loop.
            handler.postDelayed(this, UPDATE_SKB_PROGRESS_TIME);
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i("myPlayer", "onCompletion");
        callback.onCompletion(mp);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
        skbProgress.setSecondaryProgress(bufferingProgress);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The callback's return value goes back to MediaPlayer; per Android, returning false also
        // makes it call onCompletion.
        return callback.onError(mp, what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return callback.onInfo(mp, what, extra);
    }

    /**
     * Events are delivered on the thread MediaPlayer uses for its listeners; onError also gets the
     * negative codes defined above.
     */
    public static interface PlayerStateCallback {

        public void onPrepared(MediaPlayer mediaPlayer);

        public void onSurfaceCreated();

        public void onCompletion(MediaPlayer mediaPlayer);

        public boolean onInfo(MediaPlayer mp, int what, int extra);

        public boolean onError(MediaPlayer mp, int what, int extra);
    }
}
