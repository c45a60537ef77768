/*
 * Shows one gallery photo, either as a zoomable tiled still or as an animated GIF, with a cached
 * low-resolution preview shown first when one exists. PhotoPresenter restores the PhotoInit from
 * the page arguments and calls back into onPhotoChanged, which picks the still or GIF path. The
 * loading bar stays up from restore until the still image is ready or the GIF load ends. Taps ask
 * the gallery to refresh, a drag past 20dp toggles the gallery's loading state, and the pan
 * group's close gesture goes back. The fallbackPending flag links the tall-image path to a single
 * retry in the load error handler.
 */
package com.weibo.planetvideo.gallery.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.ImmediatePage;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.view.FingerPanGroup;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.weibo.planetvideo.gallery.contract.GalleryContract;
import com.weibo.planetvideo.gallery.model.GalleryMediaData;
import com.weibo.planetvideo.gallery.photo.contract.PhotoContract;
import com.weibo.planetvideo.gallery.photo.model.PhotoInit;

/**
 * 图片预览视图
 */
public class PhotoPageView extends ImmediatePage implements PhotoContract.Callback {
    private SubsamplingScaleImageView imageView;
    private ImageView gifView;

    private PhotoContract.PhotoView presenter;
    private ProgressBar loadingBar;
    private FingerPanGroup panGroup;
    private GalleryContract.GalleryView callback;


    public PhotoPageView(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // Order matters: the presenter needs the gallery callback before it restores, and the
        // views must exist first because onRestore at once calls onSelectionChanged and
        // onPhotoChanged.
        presenter = new PhotoPresenter(this, this);
        presenter.attachView(callback);
        initViews();
        presenter.onRestore(arguments);
    }

    private void initViews() {
        ViewGroup root = getRoot();
        imageView = root.findViewById(R.id.siv_original);
        // -1 makes SubsamplingScaleImageView take the rotation from the image's EXIF data;
        // decoding goes through UrlImageDecoder for both full images and tiled regions.
        imageView.setOrientation(-1);
        imageView.setMinimumDpi(120);
        imageView.setDoubleTapZoomScale(2);
        imageView.setDoubleTapZoomDuration(200);
        imageView.setBitmapDecoderClass(UrlImageDecoder.class);
        imageView.setRegionDecoderClass(UrlImageDecoder.Region.class);
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onReady() {
                super.onReady();
                // Once the first image is decoded, the loading bar is hidden and pan and zoom,
                // disabled since initViews, are turned on.
                onSelectionChanged(false);
                setInteractionEnabled(true);
            }

            @Override
            public void onImageLoadError(Exception e) {
                super.onImageLoadError(e);

                if (TextUtils.equals(e.getMessage(), "Image format not supported")) {
                    GalleryMediaData media = presenter.getPhotoInit().nextMedia;
                    // Only the tall-image path sets fallbackPending, so only those images get one
                    // retry without tiling and with scale type 1; clearing the flag first keeps a
                    // second format error from looping. A format error on any other image shows
                    // nothing.
                    if (fallbackPending) {
                        fallbackPending = false;
                        // do fallback
                        ImageSource source = ImageSource.uri(media.getUrl()).tiling(false);
                        imageView.setMinimumScaleType(1);
                        imageView.setImage(source);
                    }

                } else {
                    ToastUtils.showShort("图片加载失败");
                }
            }
        });

        // A confirmed single tap only forwards to the gallery once the image is decoded, so taps
        // during loading are ignored.
        GestureDetector detector  =new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if(imageView.isReady()) {
                    callback.refresh();
                }
                return false;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned as is; when it is false the image view's own
                // touch handling still runs, so pan and zoom keep working.
                return detector.onTouchEvent(event);
            }
        });
        setInteractionEnabled(false);
        gifView = root.findViewById(R.id.iv_gif);
        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.refresh();
            }
        });
        loadingBar = root.findViewById(R.id.pb_loading);
        panGroup = root.findViewById(R.id.fingerGroup);

        panGroup.setOnCloseListener(() -> PhotoPageView.this.closeActivity());
        panGroup.setOnAlphaChangeListener(new FingerPanGroup.OnAlphaChangeListener() {
            @Override
            public void onDragOffset(float dragOffset) {
                // Past 20dp of drag in either direction the gallery is told to show its loading
                // state, and it is cleared again when the drag comes back inside that range.
                if (Math.abs(dragOffset) > KeyboardUtils.dpToPx(20)) {
                    presenter.setLoading(true);
                } else {
                    presenter.setLoading(false);
                }
            }

            @Override
            public void onAlphaChanged(float alpha) {
            }
        });

    }

    private void closeActivity() {
        super.onBackPressed();
    }

    private void setInteractionEnabled(boolean b) {
        imageView.setPanEnabled(b);
        imageView.setZoomEnabled(b);
        imageView.setQuickScaleEnabled(b);
    }

    @Override
    protected boolean autoLayoutStatusBar() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.gallery_photo_fragment;
    }

    /**
     * true shows the loading bar and false hides it; onRestore shows it, and a ready still image
     * or a finished GIF load hides it.
     */
    @Override
    public void onSelectionChanged(boolean on) {
        if (on) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPhotoChanged(PhotoInit photo) {
        // nextMedia holds the full image and prevMedia the optional preview; without nextMedia
        // there is nothing to show, so a toast is shown and the loading bar stays visible.
        GalleryMediaData media = photo.nextMedia;
        if (media == null) {
            ToastUtils.showShort("original pic can not be null!");
            return;
        }
        GalleryMediaData preview = photo.prevMedia;
        if (media.getMediaType() == GalleryMediaData.WB_MEDIA_TYPE.GIF) {
            showGifOrImage(preview, media);
        } else {
            showImage(preview, media);
        }
    }


    /**
     * Set when a tall image is shown with a custom start scale, and read and cleared by
     * onImageLoadError to retry that image once.
     */
    private boolean fallbackPending;

    private void showImage(GalleryMediaData preview, GalleryMediaData media) {
        gifView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        if (preview != null && !TextUtils.isEmpty(preview.getUrl())) {
            // The preview is taken only from the cache, never fetched, so it can only speed up
            // display; if it is not cached, onLoadFailed still loads the original with no preview.
            ImageLoader.with(BaseApp.getApp())
                    .asBitmap()
                    .onlyRetrieveFromCache(true)
                    .load(preview.getUrl())
                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            applyBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            super.onLoadFailed(drawable);
                            applyBitmap(null);
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }

                        private void applyBitmap(Bitmap resource) {
                            ImageSource originSource = ImageSource.uri(media.getUrl());
                            // SubsamplingScaleImageView needs the full dimensions whenever a
                            // preview bitmap is given, and a recycled bitmap is dropped so it is
                            // never drawn.
                            originSource.dimensions(media.getWidth(), media.getHeight());
                            ImageSource previewSource = null;
                            if (resource != null && !resource.isRecycled()) {
                                previewSource = ImageSource.bitmap(resource);
                            }
                            if (media.getHeight() > 0) {
                                // Integer division, so only images at least three times taller
                                // than wide count as tall: 1000x3200 gives 3 and takes this path,
                                // while 1000x2999 gives 2 and does not.
                                int ratio = media.getHeight() / media.getWidth();
                                if (ratio >= 3) {
                                    // The start scale makes the image fill the screen width,
                                    // anchored at the top-left corner; on a 1080px-wide screen and
                                    // a 1000px-wide image the scale is 1.08 and double tap zooms
                                    // to 2.16.
                                    float scale = DeviceUtils.getScreenWidth() * 1.f / media.getWidth();
                                    fallbackPending = true;
                                    imageView.setMinimumScaleType(4);
                                    imageView.setDoubleTapZoomScale(2 * scale);
                                    imageView.setImage(originSource, previewSource, new ImageViewState(scale, new PointF(0, 0), 0));
                                    return;
                                }
                            }
                            imageView.setImage(originSource, previewSource);
                        }
                    });
        } else {
            // Without a preview URL the original loads straight away, with no declared dimensions
            // and none of the tall-image handling.
            imageView.setImage(ImageSource.uri(media.getUrl()));
        }
    }

    private void showGifOrImage(GalleryMediaData preview, GalleryMediaData media) {
        imageView.setVisibility(View.GONE);
        // With a preview, the preview bitmap and the GIF load at the same time and the GIF view
        // stays hidden until one of them arrives; without one, the view is shown empty while the
        // GIF loads.
        if (preview != null && !TextUtils.isEmpty(preview.getUrl())) {
            gifView.setVisibility(View.GONE);
            loadGifPreview(preview);
            loadGif(media);
        } else {
            gifView.setVisibility(View.VISIBLE);
            loadGif(media);
        }
    }

    private void loadGifPreview(GalleryMediaData preview) {
        ImageLoader.with(BaseApp.getApp())
                .asBitmap()
                .load(preview.getUrl())
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // A visible GIF view means the GIF has already arrived, so a late preview
                        // is ignored and cannot replace the animation.
                        if (gifView.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        gifView.setVisibility(View.VISIBLE);
                        gifView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                });

    }

    private void loadGif(GalleryMediaData media) {
        ImageLoader.with(BaseApp.getApp())
                .asGif()
                .load(media.getUrl())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                .listener(new RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
                        // Failure and success both hide the loading bar and show the view, which
                        // after a failure still holds the preview if it arrived; returning false
                        // lets Glide go on to update the target.
                        onSelectionChanged(false);
                        gifView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        onSelectionChanged(false);
                        gifView.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(gifView);
    }



    public void setCallback(GalleryContract.GalleryView callback) {
        this.callback = callback;
    }

    /**
     * Asks the presenter to hand the current image to the gallery's loader; the fragment calls
     * this when the page becomes visible.
     */
    public void refresh() {
        presenter.refresh();
    }

    public void onHide() {

    }
}
