/*
 * Combines a gesture crop image view, an overlay frame and a TextureView video surface into one
 * widget for choosing and cropping a cover frame. If a video source is set before the texture
 * surface becomes available, the surface callback sizes the video view to the video's aspect ratio
 * and then, after a short delay, builds a player that seeks to the start time. Once the player is
 * ready, the frame shown on the texture is copied as a bitmap into the crop image view, which
 * replaces the video. setVideoMs switches back to the video surface for scrubbing, and
 * resetToImage captures the shown frame again.
 */
package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;
import com.weibo.planetvideo.framework.utils.ThreadUtils;

import java.io.File;

public class UCropView extends FrameLayout {

    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;
    private final TextureView videoView;

    /**
     * Null until the delayed initVideoPlayer runs, so every use checks for null.
     */
    private VideoPlayer videoPlayer;

    /**
     * Read only when the surface becomes available; if it is still null then, no player is made
     * and the view stays in image mode.
     */
    private VideoAttachment videoAttachment;
    private long videoStartSeconds;
    private UCropView.InitFinishListener initFinishListener;

    public UCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.composer_cover_crop_view, this, true);
        cropImageView = (GestureCropImageView) findViewById(R.id.image_view_crop);
        overlayView = (OverlayView) findViewById(R.id.view_overlay);

        videoView = findViewById(R.id.video_view_crop);
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (videoAttachment != null) {
                    LayoutParams params = (LayoutParams) videoView.getLayoutParams();
                    params.width = videoView.getMeasuredWidth();
                    // The height leaves out vertical padding so the video fits the same inner area
                    // the crop frame uses.
                    params.height = videoView.getMeasuredHeight() - videoView.getPaddingBottom() - videoView.getPaddingTop();
                    // For tall targets the width comes from the height, and the height is then
                    // recomputed from the video's own aspect: height 1200 and ratio 0.75 give
                    // width 900, and a 1920x1080 video then gives height 900*1080/1920 = 506.
                    // Otherwise the full width is kept, so width 1080 gives height 607.
                    if (cropImageView.getTargetAspectRatio() <= 0.75f) {
                        params.width = (int) (params.height * cropImageView.getTargetAspectRatio());
                        params.height = (int) (params.width * videoAttachment.height * 1.0f / videoAttachment.width);
                    } else {
                        params.height = (int) (params.width * videoAttachment.height * 1.0f / videoAttachment.width);
                    }
                    // Half the padding difference, taken as a positive value: top 100 and bottom
                    // 40 give a margin of 30.
                    params.topMargin = Math.abs((videoView.getPaddingTop() - videoView.getPaddingBottom()) / 2);
                    params.gravity = Gravity.CENTER;
                    videoView.setLayoutParams(params);

                    // The player is created 75 ms after the new layout params are set, not at
                    // once.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initVideoPlayer();
                        }
                    }, 75L);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false leaves the SurfaceTexture for the app to release, rather than
                // TextureView.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        // Keeps the overlay frame in step with the aspect ratio the crop view reports.
        cropImageView.setCropBoundsChangeListener(new CropImageView.CropBoundsChangeListener() {
            @Override
            public void onCropAspectRatioChanged(float cropRatio) {
                if (overlayView != null) {
                    overlayView.setTargetAspectRatio(cropRatio);
                    overlayView.postInvalidate();
                }
            }
        });

        // The same styled attributes configure both the overlay and the crop image before the
        // array is recycled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ucrop_UCropView);
        overlayView.processStyledAttributes(a);
        cropImageView.processStyledAttributes(a);
        a.recycle();
    }

    private void initVideoPlayer() {
        // Stops any earlier player before its reference is replaced.
        pauseVideo();
        videoPlayer = new VideoPlayer(getContext(), Uri.fromFile(new File(videoAttachment.originalFilePath)), videoView.getSurfaceTexture(), new VideoPlayer.PlayerListener() {
            @Override
            public void onReady() {
                // Seeks to the chosen start time, then after 125 ms captures the displayed frame
                // and reports success.
                videoPlayer.seekTo(videoStartSeconds * 1000L);
                ThreadUtils.postToUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetToImage();
                        if (initFinishListener != null) {
                            initFinishListener.onInitFinish(true);
                        }
                    }
                }, 125L);
            }

            @Override
            public void onFailure() {
                // Falls back to image mode on the UI thread and reports false, while the player is
                // stopped on the calling thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cropImageView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        if (initFinishListener != null) {
                            initFinishListener.onInitFinish(false);
                        }
                    }
                });
                pauseVideo();
            }
        });
    }

    /**
     * Setter for {@link #overlayView}'s showing state.
     */
    public void setOvalDimmedLayer(boolean isOval) {
        overlayView.setOvalDimmedLayer(isOval);
    }

    /**
     * Setter for {@link #overlayView}'s showing state.
     */
    public void setShowCropGrid(boolean show) {
        overlayView.setShowCropGrid(show);
    }

    /**
     * Setter for {@link #overlayView}'s showing state.
     */
    public void setShowCropFrame(boolean show) {
        overlayView.setShowCropFrame(show);
    }

    /**
     * Setter for {@link #overlayView}'s dimmed color.
     */
    public void setDimmedColor(int color) {
        overlayView.setDimmedColor(color);
    }

    /**
     * Setter for {@link #cropImageView}'s rotation.
     */
    public void setRotateEnabled(boolean enabled) {
        cropImageView.setRotateEnabled(enabled);
    }

    /**
     * Setter for {@link #cropImageView}'s target aspect ratio.
     */
    public void setTargetAspectRatio(float ratio) {
        cropImageView.setTargetAspectRatio(ratio);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Not passed to super, so the frame itself has no padding and each child insets its own
        // content.
        overlayView.setPadding(left, top, right, bottom);
        videoView.setPadding(left, top, right, bottom);
        cropImageView.setPadding(left, top, right, bottom);
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    /**
     * Setter for {@link #cropImageView}'s bitmap.
     */
    public void setImageBitmap(Bitmap bitmap, boolean allowScale) {
        // Showing a bitmap always hides the video surface; initImage runs after the bitmap is set.
        cropImageView.setVisibility(View.VISIBLE);
        cropImageView.setScaleEnabled(allowScale);
        cropImageView.setImageBitmap(bitmap);
        cropImageView.initImage();
        videoView.setVisibility(View.GONE);
    }

    /**
     * Switches to video mode; with no player yet, only visibility changes.
     */
    public void setVideoMs(long videoMs) {
        cropImageView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        if (videoPlayer != null) {
            videoPlayer.seekTo(videoMs * 1000L);
        }
    }

    /**
     * Pauses playback, then shows the texture's current frame with scaling turned off;
     * TextureView.getBitmap returns null when no frame is available.
     */
    public void resetToImage() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        setImageBitmap(videoView.getBitmap(), false);
    }

    /**
     * This method sets cropping bounds max size - result cropped image width or height must not exceed specified value
     *
     * @param maxResultImageSize - max width/height for cropped image
     */
    public void setMaxResultImageSize(int maxResultImageSize) {
        cropImageView.setMaxResultImageSizeX(maxResultImageSize);
        cropImageView.setMaxResultImageSizeY(maxResultImageSize);
    }

    /**
     * Only stores the values; they take effect at the next onSurfaceTextureAvailable.
     */
    public void setVideoSource(VideoAttachment videoAttachment, long videoStartSeconds) {
        this.videoAttachment = videoAttachment;
        this.videoStartSeconds = videoStartSeconds;
    }

    /**
     * Exceptions from cropping go to the caller.
     */
    public Bitmap cropBitmap() throws Exception {
        return cropImageView.cropImage();
    }

    /**
     * Calls stop rather than pause, and the player reference is kept.
     */
    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    public void setInitFinish(InitFinishListener l) {
        initFinishListener = l;
    }

    /**
     * Called with true after the first frame is captured, or with false when the player fails.
     */
    public interface InitFinishListener {
        void onInitFinish(boolean isSuccess);
    }
}
