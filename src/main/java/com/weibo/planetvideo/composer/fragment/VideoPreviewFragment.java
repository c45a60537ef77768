/*
 * Plays a picked video in a looping preview with a seek bar, then either goes back or passes the
 * video on to the composer. The player is built and prepared in the constructor from the
 * arguments' video path, before any view exists. onResume and onPrepared each call startPlayback,
 * which starts at once if the TextureView's surface is ready and otherwise sets pendingStart for
 * the surface callback to act on. While playing, a handler loop copies the player position into
 * the time labels and seek bar. A background task reads the video's natural size and rotation and
 * sets a matrix on the TextureView to fit the picture without distortion.
 */
package com.weibo.planetvideo.composer.fragment;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sina.weibo.camerakit.decoder.WBTrackInfo;
import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.composer.host.ComposerCopyArgsFragment;
import com.weibo.planetvideo.composer.model.ComposerVideoInfo;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;
import com.weibo.planetvideo.feed.fragment.ContentFragment;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.utils.MediaQueryUtils;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.io.IOException;
import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPreviewFragment extends AbsPage {

    private ComposerVideoInfo videoInfo;
    /**
     * Entry mode from the arguments: 1 shows a cancel icon and makes done just go back, 0 shows a
     * back icon and makes done open the composer, and other values take neither branch.
     */
    private int sourceFrom;

    private ImageView backButton;
    private TextView doneButton;

    private TextureView textureView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;

    /**
     * Created in the constructor and released in onDestroyView; after release only the released
     * flag keeps pause and surface detaching away from it.
     */
    private IjkMediaPlayer mediaPlayer;

    /**
     * Bound to the looper of the thread that builds the page and used only for the progress loop,
     * so cancelProgressUpdate can clear everything on it.
     */
    private Handler handler = new Handler();

    /**
     * True while the thumb is held, so the progress loop keeps running without moving the thumb
     * under the finger.
     */
    private boolean userSeeking;
    /**
     * Set when a start is asked for before the TextureView has a surface;
     * onSurfaceTextureAvailable then starts playback and clears it.
     */
    private boolean pendingStart = false;
    private boolean released = false;
    /**
     * Follows onResume and onPause so onPrepared knows whether preparation finished on a visible
     * page.
     */
    private boolean resumed = false;

    /**
     * Wraps the TextureView's SurfaceTexture; owned here and released when that texture is
     * destroyed.
     */
    private Surface playerSurface;

    public VideoPreviewFragment(BaseFragment fragment) {
        super(fragment);
        // Without arguments sourceFrom stays 0 and videoInfo stays null, so the player is created
        // but never given a source.
        if (arguments != null) {
            sourceFrom = arguments.getInt("key_from");
            videoInfo = (ComposerVideoInfo) arguments.getSerializable("key_video_info");
        }
        // Runs after the arguments are read so initPlayer sees videoInfo.
        initPlayer();
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);

        backButton = (ImageView) findViewById(R.id.video_preview_header_back);
        doneButton = (TextView) findViewById(R.id.video_preview_header_done);

        textureView = (TextureView) findViewById(R.id.video_preview_texture);
        currentTimeView = (TextView) findViewById(R.id.tv_progress_current);
        totalTimeView = (TextView) findViewById(R.id.tv_progress_total);
        progressBar = (SeekBar) findViewById(R.id.sb_progress_bar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Dragging only updates the labels; the seek itself waits for release.
                    // Example: max 100, progress 25 and a duration of 8000 ms show 2000 ms.
                    float percent = (float) progress / seekBar.getMax();
                    long total = mediaPlayer.getDuration();
                    long seekPos = Math.round(total * percent);
                    currentTimeView.setText(MediaQueryUtils.formatDuration(seekPos));
                    totalTimeView.setText(MediaQueryUtils.formatDuration(total));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                // One seek on release, clamped to the duration; with max 100 and progress 100 the
                // target equals the duration.
                float percent = (float) seekBar.getProgress() / seekBar.getMax();
                long total = mediaPlayer.getDuration();
                long seekPos = Math.min(total, Math.round(total * percent));
                mediaPlayer.seekTo(seekPos);
            }
        });

        int padding = KeyboardUtils.dpToPx(8f);
        progressBar.setPadding(padding, 0, padding, 0);

        // Any other sourceFrom keeps the icon set by the layout.
        if (sourceFrom == 1) {
            backButton.setImageResource(R.drawable.common_button_cancel_white);
        } else if (sourceFrom == 0) {
            backButton.setImageResource(R.drawable.common_button_back_white);
        }
        backButton.setOnClickListener(view -> VideoPreviewFragment.this.onBackClick(view));
        doneButton.setOnClickListener(view -> VideoPreviewFragment.this.onDoneClick(view));

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The Surface is kept so it can be released with the texture; a start deferred by
                // startPlayback happens here.
                playerSurface = new Surface(surface);
                mediaPlayer.setSurface(playerSurface);
                if (pendingStart) {
                    mediaPlayer.start();
                    scheduleProgressUpdate();
                    pendingStart = false;
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets TextureView release the SurfaceTexture itself.
                if (!released) {
                    mediaPlayer.setSurface(null);
                }
                if (playerSurface != null) {
                    playerSurface.release();
                    playerSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // Runs after the TextureView is found because the task keeps a reference to it and applies
        // its transform when it finishes.
        loadVideoSize();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onDoneClick(View view) {
        if (videoInfo == null) {
            ToastUtils.showShort("无效视频");
            return;
        }

        if (sourceFrom == 1) {
            onBackPressed();
        } else if (sourceFrom == 0) {
            Bundle composerBundle = getStatisticsInfoArgs();
            VideoAttachment attachment = VideoAttachment.createVideoAttachment(videoInfo.getVideoPath());
            composerBundle.putSerializable("key_video_attachment", attachment);
            // In follow mode two pages are popped and the composer is opened as a page; otherwise
            // a copy-args fragment carrying the same bundle goes to navigateTo with
            // ContentFragment as target class.
            if (ABModeHolder.isFollowMode()) {
                PageNavigator.popPages(2);
                PageNavigator.openComposerImagePage(composerBundle);
            }
            else {
                getFragment().navigateTo(ComposerCopyArgsFragment.newInstance(composerBundle), ContentFragment.class,
                        false);
            }
        }
    }

    private void initPlayer() {
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setVolume(1, 1);
        // Looping makes the preview repeat, and the screen is kept on only while it plays.
        mediaPlayer.setLooping(true);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnPreparedListener(iMediaPlayer -> VideoPreviewFragment.this.onPrepared(iMediaPlayer));
        mediaPlayer.setOnErrorListener((iMediaPlayer, i, i1, s) -> onPlayerError(iMediaPlayer, i, i1, s));

        // Preparation is asynchronous; onPrepared then starts playback only if the page is already
        // resumed. If setDataSource throws, the player stays unprepared.
        if (videoInfo != null) {
            try {
                mediaPlayer.setDataSource(videoInfo.getVideoPath());
                mediaPlayer.prepareAsync();
            } catch (IOException e) {}
        }
    }

    /**
     * Returns false, so the player is told the error was not handled here.
     */
    private static boolean onPlayerError(IMediaPlayer iMediaPlayer, int i, int i1, String s) {
        return false;
    }

    private void onPrepared(IMediaPlayer iMediaPlayer) {
        if (resumed) {
            startPlayback();
        }
    }

    private void startPlayback() {
        // Starts now only when the view exists and its surface is ready; otherwise the start waits
        // in pendingStart.
        if (textureView != null && textureView.isAvailable()) {
            mediaPlayer.start();
            scheduleProgressUpdate();
        } else {
            pendingStart = true;
        }
    }

    private void pausePlayback() {
        // After releasePlayer the player is left alone, so a late onPause does nothing.
        if (!released) {
            mediaPlayer.pause();
            cancelProgressUpdate();
        }
    }

    private void scheduleProgressUpdate() {
        // 1000 / 30 is integer division, so each update comes 33 ms later, about 30 per second;
        // every run reschedules itself until cancelProgressUpdate.
        handler.postDelayed(() -> updateProgress(), 1000 / 30);
    }

    private void updateProgress() {
        // Keeps the loop alive but skips the update so the thumb stays where the user holds it.
        if (userSeeking) {
            scheduleProgressUpdate();
            return;
        }
        long time = mediaPlayer.getCurrentPosition();
        String curTimeTxt = MediaQueryUtils.formatDuration(time);
        currentTimeView.setText(curTimeTxt);

        long total = mediaPlayer.getDuration();
        String totalTimeTxt = MediaQueryUtils.formatDuration(total);
        totalTimeView.setText(totalTimeTxt);

        // Capped at 1 so a position past the reported duration fills the bar at most. Example:
        // 3000 of 12000 ms with max 100 sets progress 25.
        float percent = (float) time / total;
        percent = percent > 1 ? 1 : percent;

        progressBar.setProgress((int) (percent * progressBar.getMax()));
        scheduleProgressUpdate();
    }

    private void cancelProgressUpdate() {
        // The null token removes every pending callback on this handler, ending the progress loop.
        handler.removeCallbacksAndMessages(null);
    }

    private void releasePlayer() {
        mediaPlayer.stop();
        mediaPlayer.release();
        released = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before startPlayback so a preparation finishing later also starts playback.
        resumed = true;
        startPlayback();
        ((BaseLayoutActivity) getContext()).applyTransparentStatusBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so a preparation finishing while paused does not start playback.
        resumed = false;
        pausePlayback();
        ((BaseLayoutActivity) getContext()).resetStatusBarStyle();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePlayer();
    }

    private void loadVideoSize() {
        if (videoInfo == null) return;
        VideoSizeTask task = new VideoSizeTask(textureView, videoInfo.getVideoPath());
        AsyncTaskRunner.getInstance().execute(task);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_video_preview;
    }

    @Override
    protected boolean shouldBeDarkStatusBar() {
        return false;
    }

    @Override
    protected int getCustomNavigationBarColor() {
        return getContext().getResources().getColor(R.color.c_222222);
    }

    /**
     * Reads the video's natural width, height and rotation off the main thread, then fits the
     * TextureView to them; the view is held weakly so the task does not keep it reachable.
     */
    private static class VideoSizeTask extends ExtendedAsyncTask<Void, Void, Boolean> {

        private WeakReference<TextureView> viewRef;

        private String videoPath;
        private int videoWidth;
        private int videoHeight;
        private int videoRotation;

        public VideoSizeTask(TextureView textureView, String path) {
            videoPath = path;
            viewRef = new WeakReference<>(textureView);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // An empty path reports failure and leaves the view untransformed.
            if (TextUtils.isEmpty(videoPath)) return false;

            WBTrackInfo trackInfo = new WBTrackInfo(videoPath);
            videoWidth = trackInfo.video_natural_width;
            videoHeight = trackInfo.video_natural_height;
            videoRotation = trackInfo.video_rotation;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                TextureView view = viewRef.get();
                if (view == null) return;
                // Runs from the view's queue; if the view still has no size, applyTransform finds
                // a zero and returns without change.
                view.post(() -> {
                    applyTransform(view);
                });
            }
        }

        private void applyTransform(TextureView textureView) {
            int vw = videoWidth;
            int vh = videoHeight;

            int tw = textureView.getWidth();
            int th = textureView.getHeight();

            if (th == 0 || tw == 0 || vh == 0 || vw == 0) return;

            // view size the scaled content is measured against; swapped when the video is rotated
            int baseW;
            int baseH;
            // For a quarter turn the video sides and the base sides swap. Example: view 1080x1920,
            // video 1920x1080 at 90 degrees gives vw 1080, vh 1920, base 1920x1080.
            if (videoRotation % 180 != 0) {
                int temp = vw;
                vw = vh;
                vh = temp;
                baseW = th;
                baseH = tw;
            } else {
                baseW = tw;
                baseH = th;
            }
            float tanvas_scale_w = (float) tw;
            float tanvas_scale_h = (float) th;
            float video_scale =  (float) vw / vh;

            // Fits the video inside the view keeping its ratio. Example: view 1080x1920, unrotated
            // 1920x1080 video: ratio 1.78 is above 0.56, so th becomes 607 and the scale is 1 by
            // 607/1920, a centred letterbox.
            if (video_scale >= tanvas_scale_w / tanvas_scale_h) {
                if (video_scale != 0) th = (int) (tanvas_scale_w / video_scale);
            } else {
                tw = (int) (tanvas_scale_h * video_scale);
            }
            Matrix m = new Matrix();
            // Rotates about the centre first, then scales the rotated box to the fitted size. In
            // the rotated example tw 1080, th 1920 give scales 1080/1920 and 1920/1080.
            m.postRotate(videoRotation, tanvas_scale_w / 2f, tanvas_scale_h / 2f);
            m.postScale(tw / (float) baseW, th / (float) baseH, tanvas_scale_w / 2f, tanvas_scale_h / 2f);
            textureView.setTransform(m);
        }
    }
}
