/*
 * A FrameLayout that stacks a gesture crop image view, an overlay and a video TextureView so the
 * user can crop either a still bitmap or a frame grabbed from a video. For video, setVideoSource
 * must be called before the texture's surface becomes available. The surface listener then resizes
 * the texture to the video's aspect and, after a short delay, starts a VideoPlayer. When the
 * player is ready it seeks to the start position, pauses a little later, copies the texture's
 * bitmap into the crop view and reports success through InitFinishListener. On failure it falls
 * back to the image view and reports false, and crop ratio changes are forwarded to the overlay so
 * its frame follows the crop view.
 */
package com.weibo.planet.composer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.weibo.planet.ResourceIds;
import com.weibo.planet.composer.send.data.VideoAttachment;
import com.weibo.planet.framework.utils.ThreadUtils;
import com.weibo.planetvideo.R;

import java.io.File;

/**
 * uCrop View, consist of {@link GestureCropImageView}, {@link OverlayView} and a video {@link TextureView}
 */

public class UCropView extends FrameLayout {

    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;
    private final TextureView videoTextureView;
    /**
     * Null until the first surface is available; startVideoPlayer replaces it and stopVideoPlayer
     * releases it.
     */
    private VideoPlayer player;
    private InitFinishListener initFinishListener;
    /**
     * Read only when the surface becomes available, so a source set afterwards does not start
     * playback on its own.
     */
    private VideoAttachment videoAttachment;
    /**
     * Start position in milliseconds; every seekTo call on the player receives it multiplied by
     * 1000.
     */
    private long videoStartMs;

    public UCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.composer_cover_crop_view, this, true);
        cropImageView = (GestureCropImageView) findViewById(R.id.image_view_crop);
        overlayView = (OverlayView) findViewById(R.id.view_overlay);
        videoTextureView = (TextureView) findViewById(R.id.video_view_crop);
        videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Without a video source nothing is resized or started, so an image-only crop
                // leaves the texture untouched.
                if (videoAttachment != null) {
                    FrameLayout.LayoutParams textureLayoutParams = (FrameLayout.LayoutParams) videoTextureView.getLayoutParams();
                    textureLayoutParams.width = videoTextureView.getMeasuredWidth();
                    // Height available for the video is the measured height minus vertical
                    // padding, because setPadding below pads the texture the same way as the crop
                    // view.
                    textureLayoutParams.height = videoTextureView.getMeasuredHeight() - videoTextureView.getPaddingBottom() -
                            videoTextureView.getPaddingTop();
                    // For ratios of 0.75 or narrower, width is derived from the height: height
                    // 1000 at ratio 0.75 gives width 750, and a 1080x1920 video then gives height
                    // 750*1920/1080 = 1333. Otherwise the measured width is kept, so width 1080
                    // with a 1920x1080 video gives height 607.
                    if (cropImageView.getTargetAspectRatio() <= 0.75f) {
                        textureLayoutParams.width = (int) (textureLayoutParams.height * cropImageView.getTargetAspectRatio());
                        textureLayoutParams.height = (int) (textureLayoutParams.width * videoAttachment.height * 1.0f / videoAttachment.width);
                    } else {
                        textureLayoutParams.height = (int) (textureLayoutParams.width * videoAttachment.height * 1.0f / videoAttachment.width);
                    }
                    // Shifts the centred texture by half the padding difference: top 100 and
                    // bottom 40 give a margin of 30.
                    textureLayoutParams.topMargin = Math.abs((videoTextureView.getPaddingTop() - videoTextureView.getPaddingBottom()) / 2);
                    textureLayoutParams.gravity = Gravity.CENTER;
                    videoTextureView.setLayoutParams(textureLayoutParams);

                    // Playback starts 75 ms later from the view's message queue, after the new
                    // layout params have been set, instead of inside the listener itself.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startVideoPlayer();
                        }
                    }, 75);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself when
                // it is destroyed.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // Keeps the overlay's frame in step with the crop view's ratio; postInvalidate requests
        // the redraw through the view's message queue.
        cropImageView.setCropBoundsChangeListener(new CropImageView.CropBoundsChangeListener() {
            @Override
            public void onCropAspectRatioChanged(float cropRatio) {
                if (overlayView != null) {
                    overlayView.setTargetAspectRatio(cropRatio);
                    overlayView.postInvalidate();
                }
            }
        });

        // One TypedArray feeds both children, so it is recycled only after both have read it.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.ucrop_UCropView);
        overlayView.applyStyledAttributes(a);
        cropImageView.applyStyledAttributes(a);
        a.recycle();
    }

    /**
     * Releases any earlier player first so only the new one draws into the texture's
     * SurfaceTexture, which is passed as the player's output.
     */
    private void startVideoPlayer() {
        stopVideoPlayer();
        player = new VideoPlayer(getContext(), Uri
                .fromFile(new File(videoAttachment.originalFilePath)), videoTextureView
                .getSurfaceTexture(), new VideoPlayer.PlayerCallback() {
            @Override
            public void onReady() {
                player.seekTo(videoStartMs * 1000);

                // The frame is captured 125 ms after the seek. showCapturedFrame pauses the player
                // and swaps the texture for a still bitmap before the listener hears of success.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCapturedFrame();
                        if (null != initFinishListener) {
                            initFinishListener.onInitFinish(true);
                        }
                    }
                }, 125L);
            }

            @Override
            public void onFailed() {
                // The view changes and the listener call are posted to the UI thread, while the
                // release below runs on the thread that invoked onFailed.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cropImageView.setVisibility(VISIBLE);
                        videoTextureView.setVisibility(GONE);
                        if (null != initFinishListener) {
                            initFinishListener.onInitFinish(false);
                        }
                    }
                });

                stopVideoPlayer();
            }
        });
    }

    /**
     * This method enables dimmed layer with oval crop area.
     */
    public void setOvalDimmedLayer(boolean isOval) {
        overlayView.setOvalDimmedLayer(isOval);
    }

    /**
     * This method setups crop grid visibility.
     */
    public void setShowCropGrid(boolean isShow) {
        overlayView.setShowCropGrid(isShow);
    }

    /**
     * This method setups crop bounds visibility.
     */
    public void setShowCropFrame(boolean isShow) {
        overlayView.setShowCropFrame(isShow);
    }

    /**
     * This method sets color for dimmed layer (area outside cropping bounds)
     */
    public void setDimmedColor(int color) {
        overlayView.setDimmedColor(color);
    }

    /**
     * This method setups possibility to rotate image using gestures.
     */
    public void setRotateEnabled(boolean enabled) {
        cropImageView.setRotateEnabled(enabled);
    }

    public void setTargetAspectRatio(float ratio) {
        cropImageView.setTargetAspectRatio(ratio);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Does not call super: the padding goes to each child, so overlay, crop view and texture share
     * one inset, and the texture's padding feeds the size math in the surface listener.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        overlayView.setPadding(left, top, right, bottom);
        videoTextureView.setPadding(left, top, right, bottom);
        cropImageView.setPadding(left, top, right, bottom);
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    /**
     * Shows the crop view, sets its bitmap and rebuilds its crop bounds before hiding the texture;
     * captured video frames pass scaleEnabled false.
     */
    public void setImageBitmap(Bitmap bitmap, boolean scaleEnabled) {
        cropImageView.setVisibility(VISIBLE);
        cropImageView.setScaleEnabled(scaleEnabled);
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setupCropBounds();
        videoTextureView.setVisibility(GONE);
    }

    /**
     * Switches back to the live texture; before a player exists only visibility changes and the
     * position is not stored.
     */
    public void setVideoMs(long ms) {
        cropImageView.setVisibility(GONE);
        videoTextureView.setVisibility(VISIBLE);
        if (null != player) {
            player.seekTo(ms * 1000);
        }
    }

    /**
     * Pauses first so the bitmap read from the texture matches the frame on screen, then hands it
     * over with scaling disabled.
     */
    public void showCapturedFrame() {
        if (null != player) {
            player.pause();
        }
        setImageBitmap(videoTextureView.getBitmap(), false);
    }

    /**
     * The same limit is applied to both axes, so the result fits in a maxSize by maxSize square.
     */
    public void setMaxResultImageSize(int maxSize) {
        cropImageView.setMaxResultImageSizeX(maxSize);
        cropImageView.setMaxResultImageSizeY(maxSize);
    }

    public void setVideoSource(VideoAttachment attachment, long startMs) {
        videoAttachment = attachment;
        videoStartMs = startMs;
    }

    public Bitmap getCroppedBitmap() throws Exception {
        return cropImageView.cropToBitmap();
    }

    /**
     * Releases the player but keeps the reference, and does nothing when no player was ever
     * created.
     */
    public void stopVideoPlayer() {
        if (null != player) {
            player.release();
        }
    }

    public void setInitFinish(InitFinishListener initFinishListener) {
        this.initFinishListener = initFinishListener;
    }

    public interface InitFinishListener {
        void onInitFinish(boolean success);
    }
}
