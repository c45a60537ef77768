/*
 * Previews a video file with effects and optional background music: an IjkMediaPlayer decodes into
 * a Surface built on the renderer's SurfaceTextureEffect, a SurfaceRenderer draws the effects onto
 * the TextureView, and a MediaPlayer plays the music. start builds the renderer, whose
 * onRenderCreate callback creates the texture source and then posts startPlayer to the main
 * thread. startPlayer opens the players only once both the view and the source exist. The Status
 * field gates every transition: pause needs Start or Resume, stop tears down the players and
 * schedules the renderer's release, and after release start does nothing. While a trim end time is
 * set, handler message 0 polls every 20 ms and restarts both players at the start time once the
 * end is reached.
 */
package com.sina.weibo.camerakit.session;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.sina.weibo.camerakit.config.EncoderConfigBuilder;
import com.sina.weibo.camerakit.effectfilter.InputSize;
import com.sina.weibo.camerakit.effectfilter.RenderCallback;
import com.sina.weibo.camerakit.effectfilter.SurfaceRenderer;
import com.sina.weibo.camerakit.effectfilter.WBEffect;
import com.sina.weibo.camerakit.effectfilter.WBEffectFrame;
import com.sina.weibo.camerakit.effectfilter.WBGLRenderer;
import com.sina.weibo.camerakit.effectfilter.input.SurfaceTextureEffect;
import com.sina.weibo.camerakit.utils.LogHelper;
import com.sina.weibo.camerakit.utils.ThreadUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class WBVideoEditor implements WBVideoEditorInterface {
    private Context mContext;

    /**
     * 预览控件
     */
    private final TextureView mTextureView;
    private SurfaceTextureEffect surfaceTextureSource;

    private WBVideoEditorListener mListener;
    private SurfaceRenderer mEditRender;
    private IjkMediaPlayer mMediaPlayer;
    private Surface mVideoSurface;
    private MediaPlayer mMusicPlayer;
    private EncoderConfigBuilder mBuilder;
    /**
     * Default until the first start. Release is terminal, because both start and release return
     * early on it.
     */
    private Status status = Status.Default;
    /**
     * startTime is set on each accepted start or in-place resume. Together with PLAY_INTERVAL it
     * debounces calls: start is ignored within 500 ms of the last one, and resume from Pause needs
     * at least 500 ms.
     */
    private long startTime;
    private long PLAY_INTERVAL = 500;
    /**
     * initRender sets this to true and onFinishSwap clears it, so onFinishFirstFrame fires once
     * per renderer built.
     */
    private boolean firstFrame;

    private enum Status {
        Default,
        Start,
        Pause,
        Resume,
        Stop,
        Release
    }

    /**
     * The loop only re-posts itself while the player is playing and the end time is positive, so
     * pausing ends it until playVideo or resume sends message 0 again. For example, with end time
     * 5000 and position 5010, playVideo seeks back to the start time, the music restarts, and the
     * next check runs 20 ms later.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    long endTime = mBuilder.getSource().getEndTime();
                    if (endTime > 0) {
                        if (mMediaPlayer.getCurrentPosition() >= endTime) {
                            playVideo();
                            playMusic(mBuilder);
                        }
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 20);
                    }
                }
            }
            return false;
        }
    });

    private final RenderCallback mRenderCallback = new RenderCallback() {

        @Override
        public WBEffect onRenderCreate() {
            // The input source takes the builder's rotation. The players are started from here
            // because startPlayer returns early while surfaceTextureSource is still null.
            surfaceTextureSource = new SurfaceTextureEffect();
            surfaceTextureSource.init(mContext);
            surfaceTextureSource.setRotation(mBuilder.getRotation());

            ThreadUtils.postToMainThread(mContext, new Runnable() {
                @Override
                public void run() {
                    try {
                        startPlayer();
                    } catch (IOException e) {

                    }
                }
            });
            return surfaceTextureSource;
        }

        @Override
        public void onRequestRender(WBEffectFrame frame) {
            // Frames are pulled only while playing, so a paused renderer stops redrawing. seek
            // calls requestFrame itself to show the frame it seeked to.
            if (status == Status.Start || status == Status.Resume) {
                mEditRender.requestFrame();
            }
        }

        @Override
        public void onFinishSwap() {
            if (mListener != null && firstFrame) {
                firstFrame = false;
                ThreadUtils.postToMainThread(mContext, new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFinishFirstFrame();
                    }
                });

            }
        }

        @Override
        public List<WBEffect> getEffects() {
            return mBuilder.getEffects();
        }
    };

    public WBVideoEditor(Context mContext, TextureView mTextureView) {
        this.mContext = mContext;
        this.mTextureView = mTextureView;
    }

    @Override
    public void setListener(WBVideoEditorListener listener) {
        this.mListener = listener;
    }

    @Override
    public void start(EncoderConfigBuilder builder, int position) {
        // Example: a start at t=1000 followed by one at t=1300 gives 300 < 500, so the second call
        // is ignored.
        if (status == Status.Release || System.currentTimeMillis() - startTime < PLAY_INTERVAL) {
            return;
        }
        // The path is compared against the new builder. If the renderer and player already
        // hold the same file, the renderer is kept and playback restarts from the new builder's
        // start time. Otherwise everything is rebuilt.
        if (mEditRender != null && mMediaPlayer != null && TextUtils.equals(mMediaPlayer.getDataSource(), builder.getSource().getPath())) {
            startTime = System.currentTimeMillis();
            mBuilder = builder;
            status = Status.Start;
            try {
                startPlayer();
            } catch (IOException e) {

            }
        } else {
            // stop releases both players and the video Surface and schedules the renderer's
            // release. releaseEnv then tears down the old environment before a new renderer is
            // built. An InterruptedException here is ignored.
            stop();
            if (mEditRender != null) {
                try {
                    mEditRender.releaseEnv();
                } catch (InterruptedException e) {
                }
            }
            startTime = System.currentTimeMillis();
            mBuilder = builder;
            status = Status.Start;
            // The players are not created here. They start later, from onRenderCreate, once the
            // renderer's input source exists.
            updateRender();
        }
    }

    /**
     * initRender must run first because initRenderMode configures the mEditRender it creates.
     * Fit_XY is the default, and Center_Crop replaces it using the source width and height.
     */
    private void updateRender() {
        initRender();
        initRenderMode();
        mEditRender.startLog();
    }

    private void initRenderMode() {
        if (mBuilder.getRenderMode() == WBGLRenderer.Render_Mode.Center_Crop) {
            InputSize inputSize = new InputSize();
            inputSize.setSize(mBuilder.getSource().getWidth(), mBuilder.getSource().getHeight());
            mEditRender.setInputSize(inputSize);
            mEditRender.setRenderMode(WBGLRenderer.Render_Mode.Center_Crop);
        }
    }

    private void initRender() {
        firstFrame = true;
        mEditRender = new SurfaceRenderer(mContext, mRenderCallback);
        mEditRender.setInputSize(null);
        mEditRender.setRenderMode(WBGLRenderer.Render_Mode.Fit_XY);
        // If the view already has its SurfaceTexture, the GL environment is created now. Otherwise
        // this waits for the texture to become available.
        if (mTextureView.getSurfaceTexture() != null) {
            mEditRender.createEnv(mTextureView.getSurfaceTexture());
        } else {
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    mEditRender.createEnv(mTextureView.getSurfaceTexture());
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    stop();
                    // Returning false tells TextureView not to release the SurfaceTexture itself.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        }
    }

    /**
     * Seeking always leaves the editor in Pause, even when it was in Default or Stop, but unlike
     * pause it does not pause surfaceTextureSource. mEditRender must already exist.
     */
    public void seek(int seek) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(seek);
        }
        if (status != Status.Pause) {
            status = Status.Pause;
            handler.removeMessages(0);
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
            if (mMusicPlayer != null) {
                mMusicPlayer.pause();
            }
        }
        mEditRender.requestFrame();
    }

    public int getPosition() {
        if (mMediaPlayer != null) {
            return (int) mMediaPlayer.getCurrentPosition();
        }
        // With no video player there is no position, so 0 is returned.
        return 0;
    }

    /**
     * In Resume the existing players and the end-time polling are restarted. In Start a player
     * already holding the same path is replayed, and otherwise a new one is created. Music is
     * restarted when a BGM source is set and stopped when it is not. In Default, Pause and Stop
     * this does nothing.
     */
    private void startPlayer() throws IOException {
        if (!mTextureView.isAvailable() || surfaceTextureSource == null) {
            return;
        }
        if (status == Status.Start || status == Status.Resume) {
            surfaceTextureSource.resume();
            mEditRender.requestFrame();
            if (status == Status.Resume) {
                // A non-positive end time means there is no trim end, so polling is not started.
                if ((int) mBuilder.getSource().getEndTime() > 0) {
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                }
                if (mMediaPlayer != null && mBuilder.getSource() != null) {
                    mMediaPlayer.start();
                }
                if (mMusicPlayer != null && mBuilder.getBgmSource() != null) {
                    mMusicPlayer.start();
                }
            } else {
                if (mMediaPlayer != null && TextUtils.equals(mMediaPlayer.getDataSource(), mBuilder.getSource().getPath())) {
                    playVideo();
                } else if (mBuilder.getSource() != null) {
                    startVideoPlayer(mBuilder);
                }
                if (mBuilder.getBgmSource() != null) {
                    startMusicPlayer(mBuilder);
                } else {
                    if (mMusicPlayer != null) {
                        mMusicPlayer.stop();
                    }
                }
            }
        }
    }

    /**
     * The else branch rebuilds everything when the view or the player is gone. Clearing the
     * listener first stops the listener set by initRender from calling stop when the old texture
     * is destroyed. Because resume already checked that 500 ms have passed, the inner start passes
     * its own debounce check.
     */
    public void resume() throws IOException {
        if (status == Status.Pause && System.currentTimeMillis() - startTime >= PLAY_INTERVAL) {
            status = Status.Resume;
            if (mTextureView.isAvailable() && mMediaPlayer != null) {
                startTime = System.currentTimeMillis();
                startPlayer();
            } else {
                try {
                    mTextureView.setSurfaceTextureListener(null);
                    stop();
                    start(mBuilder, 0);
                } catch (Exception e) {

                }
            }
        } else if (status == Status.Stop) {
            try {
                start(mBuilder, 0);
            } catch (Exception e) {
            }
        }
    }

    public void pause() {
        if (status != Status.Start && status != Status.Resume) {
            return;
        }
        status = Status.Pause;
        // The log is handed out before pausing. getLog also calls stopLog on the renderer.
        if (mEditRender != null && mListener != null) {
            mListener.onHandleLog(getLog());
        }
        handler.removeMessages(0);
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        if (mMusicPlayer != null) {
            mMusicPlayer.pause();
        }
        if (surfaceTextureSource != null) {
            surfaceTextureSource.pause();
        }
    }

    @Override
    public void stop() {
        stop(false);
    }

    /**
     * pause runs first so the log is reported and playback halts, and it only acts from Start or
     * Resume. The players are set to null so the next start creates new ones. With removeAll,
     * clearSurface is called before the renderer's release is scheduled.
     */
    @Override
    public void stop(boolean removeAll) {
        if (status == Status.Stop || status == Status.Release) {
            return;
        }
        pause();
        status = Status.Stop;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVideoSurface != null) {
            mVideoSurface.release();
            mVideoSurface = null;
        }
        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
        if (mEditRender != null) {
            mEditRender.removeAllMessages();
            if (removeAll) {
                mEditRender.clearSurface();
            }
            mEditRender.scheduleRelease();
        }
    }

    /**
     * The status is set only after stop has run, because stop returns early once the status is
     * Release.
     */
    public void release() {
        if (status == Status.Release) {
            return;
        }
        stop();
        status = Status.Release;
    }

    @Override
    public void setVideoVolume(float left, float right) {
        if (mMediaPlayer != null) {
            // Only the left value is recorded in the builder. The call does nothing while no video
            // player exists.
            mBuilder.setOriginAudioVolume(left);
            mMediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public void setMusicVolume(float left, float right) {
        if (mMusicPlayer != null) {
            mBuilder.setBgmVolume(left);
            mMusicPlayer.setVolume(left, right);
        }
    }

    /**
     * The Surface wraps surfaceTextureSource's texture, so decoded frames go to the renderer.
     * startPlayer calls this only after that source exists. Hardware decoding is switched on only
     * when the config's isMediacodecDecoderEnable flag is set.
     */
    private void startVideoPlayer(EncoderConfigBuilder builder) throws IOException {
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 0);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "drop_nonref_frame_opt", 1);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "open_seek_optimization", 1);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable_accurate_seek", 1);
        if (mBuilder.getConfig() != null && mBuilder.getConfig().isMediacodecDecoderEnable) {
            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        }
        mVideoSurface = new Surface(surfaceTextureSource.getSurfaceTexture());
        mMediaPlayer.setSurface(mVideoSurface);
        mMediaPlayer.setDataSource(builder.getSource().getPath());
        mMediaPlayer.prepareAsync();
        mMediaPlayer.setOnPreparedListener(iMediaPlayer -> playVideo());

    }

    private void startMusicPlayer(EncoderConfigBuilder builder) throws IOException {
        if (builder.getBgmSource() == null) {
            return;
        }
        // An existing music player is reset and reused, not replaced.
        if (mMusicPlayer == null) {
            mMusicPlayer = new MediaPlayer();
        } else {
            mMusicPlayer.reset();
        }
        mMusicPlayer.setDataSource(builder.getBgmSource().getPath());
        mMusicPlayer.prepareAsync();
        mMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playMusic(builder);
            }
        });
    }

    /**
     * Completion loops both players back to their start times. Example: start 2000 and end 8000
     * seek the player to 2000, and the handler restarts it once the position reaches 8000. The
     * volume is taken from the builder's audio params when they are present.
     */
    private void playVideo() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(iMediaPlayer -> {
                playVideo();
                playMusic(mBuilder);
            });
            int start = (int) mBuilder.getSource().getStartTime();
            int duration = (int) mBuilder.getSource().getEndTime();
            mMediaPlayer.seekTo(start);
            mMediaPlayer.start();
            if (duration > 0) {
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            }
            if (mBuilder.getAudioParam() != null) {
                mMediaPlayer.setVolume(
                        (float) mBuilder.getAudioParam().getOriginAudioVolume(),
                        (float) mBuilder.getAudioParam().getOriginAudioVolume()
                );
            }
        }
    }

    /**
     * The music loops on its own, and it is also re-sought to its start time each time the video
     * loops.
     */
    private void playMusic(EncoderConfigBuilder builder) {
        if (mMusicPlayer != null && builder.getBgmSource() != null) {
            int musicStart = (int) builder.getBgmSource().getStartTime();
            mMusicPlayer.seekTo(musicStart);
            mMusicPlayer.setLooping(true);
            mMusicPlayer.start();
            if (builder.getAudioParam() != null) {
                mMusicPlayer.setVolume(
                        (float) builder.getAudioParam().getBgmVolume(),
                        (float) builder.getAudioParam().getBgmVolume()
                );
            }
        }
    }

    @Override
    public void setEffects(List<WBEffect> effectList) {
        if (effectList == null) {
            return;
        }
        mBuilder.setEffects(effectList);
        if (mEditRender != null) {
            mEditRender.setEffectList(effectList);
        }
    }

    public List<WBEffect> getEffects() {
        return mBuilder.getEffects();
    }

    @Override
    public void addEffect(WBEffect effect) {
        if (effect == null) {
            return;
        }
        mBuilder.addEffect(effect);
        if (mEditRender != null) {
            mEditRender.addEffect(effect);
        }
    }

    /**
     * mBuilder and mEditRender must both be set. stopLog ends the log session that updateRender
     * began with startLog.
     */
    public HashMap<String, Object> getLog() {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(LogHelper.toTrackInfoMap("input_", mBuilder.getSource().getPath()));

        mEditRender.stopLog();
        params.putAll(mEditRender.getLog());

        return params;
    }

    /**
     * With the same path, start keeps the renderer and restarts playback at the new start time.
     * Calls within 500 ms of the last start are ignored.
     */
    public void updateTimeRange(int start, int end) {
        mBuilder.setTrimRange(start, end);
        start(mBuilder, 0);
    }
}
