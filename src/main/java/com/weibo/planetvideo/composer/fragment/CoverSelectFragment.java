/*
 * Lets the user pick a video cover either from a frame of the video or from an album photo, crops
 * it to 16:9 and writes the result back into the VideoAttachment. The page arguments supply the
 * attachment and the update flag. initViews builds the crop view, tabs and sliding panel, and the
 * first onResume then restores the earlier choice by switching to the matching tab. coverMode,
 * cutTimeMs and originalPath are shared state: frame callbacks and photo loads overwrite them, and
 * saveCover reads them to fill the cover fields. Saving crops on the calling thread, writes the
 * image file on a background runner, then posts a VideoAttachmentHolder on the main-thread bus and
 * leaves the page.
 */
package com.weibo.planetvideo.composer.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.composer.adapter.BasePagerAdapter;
import com.weibo.planetvideo.composer.util.VideoAttachmentHolder;
import com.weibo.planetvideo.composer.model.ImageInfo;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;
import com.weibo.planetvideo.composer.send.c.FileCreator;
import com.weibo.planetvideo.composer.send.b.BitmapSaver;
import com.weibo.planetvideo.composer.view.CoverHeaderView;
import com.weibo.planetvideo.composer.view.CoverTabHost;
import com.weibo.planetvideo.composer.view.CoverTabPhoto;
import com.weibo.planetvideo.composer.view.CoverTabVideo;
import com.weibo.planetvideo.composer.view.CoverViewPager;
import com.weibo.planetvideo.composer.view.SlidingUpPanelLayout;
import com.weibo.planetvideo.composer.view.UCropView;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.FileUtils2;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.ThreadUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CoverSelectFragment extends AbsPage {

    private SlidingUpPanelLayout slidingPanel;
    private CoverHeaderView headerView;
    private UCropView cropView;
    private CoverTabHost tabHost;
    private CoverViewPager photoPager;

    private CoverTabVideo videoTab;
    private CoverTabPhoto photoTab;

    private VideoAttachment attachment;

    private Dialog progressDialog;

    /**
     * Set on the first pause and never cleared, so onResume restores the stored cover only on the
     * first resume, not when the user comes back to the page.
     */
    private boolean paused = false;
    /**
     * 0 means a video-frame cover and 1 an album photo; saveCover turns these into the
     * "cover_type_video_frame" and "cover_type_album" type strings.
     */
    private int coverMode = 0;
    /**
     * Used as the cover cut time when coverMode is 0; photo loads reset it to 0.
     */
    private long cutTimeMs = 0;
    /**
     * Used as the cover path when coverMode is 1; it is set to the empty string whenever a video
     * frame is chosen.
     */
    private String originalPath = "";
    /**
     * When true only the photo page exists, the tab host is hidden and coverMode is forced to 1.
     */
    private boolean updateMode;

    public CoverSelectFragment(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        initViews();
    }

    private void initViews() {
        headerView = (CoverHeaderView) findViewById(R.id.cover_header_view);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.cover_sliding_up_layout);
        cropView = (UCropView) findViewById(R.id.cover_crop_view);
        tabHost = (CoverTabHost) findViewById(R.id.cover_tab_host_new);
        photoPager = (CoverViewPager) findViewById(R.id.cover_viewpager);

        headerView.setButtonListener(new CoverHeaderView.ButtonListener() {
            @Override
            public void onCancelClick() {
                onBackPressed();
            }

            @Override
            public void onSaveClick() {
                saveCover();
            }

            @Override
            public void onMaskClick() {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        tabHost.setOnTabClickListener(new CoverTabHost.TabClickListener() {
            @Override
            public void onVideoTabClick() {
                switchToVideoTab(true);
            }

            @Override
            public void onPhotoTabClick() {
                switchToPhotoTab(true);
            }
        });

        parseArguments();
        // attachment stays null when there are no arguments or they hold no entity; the crop view,
        // tabs and panel are then never set up, and onResume also returns early.
        if (attachment == null) {
            return;
        }

        setupCropView();

        setupTabs();

        // The division runs before the multiply, so a 1080-pixel-wide screen gives 1080 / 8 * 5 =
        // 675 pixels plus the tab bar height.
        int panelHeight = DisplayUtils.getCachedScreenWidth(getSourceContext()) / 8 * 5 + getContext().getResources()
                .getDimensionPixelSize(R.dimen.composer_cover_select_tabbar_height);
        slidingPanel.setPanelHeight(panelHeight);
        // photoTab is created in setupTabs, so setupTabs must run before this line.
        slidingPanel.setScrollableView(photoTab.getScrollableView());
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                headerView.setMaskVisible(true, slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                          SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    headerView.setMaskVisible(true, 1.0F);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    headerView.setMaskVisible(false, 0.0F);
                }
            }
        });

        // The crop view takes the height left over after the collapsed panel, a 24dp margin and
        // the title bar.
        ViewGroup.LayoutParams params = cropView.getLayoutParams();
        params.height = DisplayUtils.getScreenHeight(getSourceContext()) - panelHeight
                - KeyboardUtils.dpToPx(24.0F)
                - getContext().getResources().getDimensionPixelSize(
                R.dimen.composer_cover_select_titlebar_height);
        cropView.setLayoutParams(params);
    }

    private void parseArguments() {
        if (arguments != null) {//取进页面的封面参数，是视频封面还是相册封面
            attachment = (VideoAttachment) arguments.getSerializable("video_entity");
            if (attachment == null) {
                ToastUtils.showShort("无效视频");//找不到视频数据则无法显示封面
                onBackPressed();
                return;
            }
            // Creating an empty cover here lets the type and cut-time reads below and the writes
            // in saveCover run without a null check.
            if (attachment.getCover() == null) {
                attachment.setCover(new VideoAttachment.VideoCover());
            }

            // An empty type keeps the defaults (frame mode, cut time 0); any type other than the
            // album one falls through to the video-frame branch.
            if (!TextUtils.isEmpty(attachment.getCover().type)) {
                switch (attachment.getCover().type) {
                    case "cover_type_album":
                        coverMode = 1;
                        originalPath = attachment.getCover().originalPath;
                        break;
                    case "cover_type_video_frame":
                    default:
                        coverMode = 0;
                        cutTimeMs = attachment.getCover().cutTime;
                        break;
                }
            }

            updateMode = arguments.getBoolean("video_update_mode");

            // This overrides the stored type, so even a saved video-frame cover opens on the photo
            // page.
            if (updateMode) {//更新模式只能展示相册
                coverMode = 1;
            }

        }
    }

    /**
     * No grid, frame, oval dim or rotation; output is capped at 1080 and the crop keeps a fixed
     * 16:9 ratio.
     */
    private void setupCropView() {
        cropView.setOvalDimmedLayer(false);
        cropView.setShowCropGrid(false);
        cropView.setShowCropFrame(false);
        cropView.setDimmedColor(getContext().getResources().getColor(R.color.c_black_t50));
        cropView.setMaxResultImageSize(1080);
        cropView.setRotateEnabled(false);
        cropView.setTargetAspectRatio(16f / 9f);
        cropView.setPadding(0, 0, 0, 0);
    }

    private void setupTabs() {
        if (!updateMode) {
            cropView.setVideoSource(attachment, cutTimeMs);//设置裁剪控件的视频源并定好定位
            // The callback reads videoTab, which is assigned a few lines below, so it relies on
            // firing after setupTabs has finished.
            cropView.setInitFinish(new UCropView.InitFinishListener() {
                @Override
                public void onInitFinish(boolean isGlAvailable) {
                    videoTab.setOldMode(!isGlAvailable);
                }

            });

            videoTab = new CoverTabVideo(getSourceContext());
            videoTab.setAttachment(attachment);//设置视频tab的视频源

            videoTab.setSeekToListener(new CoverTabVideo.OnSeekListener() {//监听video时间轴的定位改变
                @Override
                public void onFrame(final Bitmap bitmap, long positionUs) {//裁剪框展示当前帧
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A frame is accepted only while page 0 (the video page) is showing,
                            // so a late frame cannot replace a photo chosen after switching tabs.
                            // The position comes in microseconds: 2,500,000 becomes a cutTimeMs of
                            // 2500.
                            if (bitmap != null && !bitmap.isRecycled() && photoPager.getCurrentItem() == 0) {
                                cropView.setImageBitmap(bitmap, false);
                                coverMode = 0;
                                cutTimeMs = positionUs / 1000;
                                originalPath = "";
                            }
                        }
                    });
                }

                @Override
                public void onSeek(long seekMs) {//裁剪框跳到seek的时间戳
                    coverMode = 0;
                    originalPath = "";
                    // The argument is divided by 1000 into cutTimeMs, as onFrame does with its
                    // microsecond position; a zero result leaves the crop view's position
                    // untouched.
                    cutTimeMs = seekMs / 1000;
                    if (cutTimeMs != 0) {
                        cropView.setVideoMs(cutTimeMs);
                    }
                }

                @Override
                public void onScrollIdle() {
                    cropView.resetToImage();
                }
            });
        } else {
            tabHost.setVisibility(View.INVISIBLE);
        }

        photoTab = new CoverTabPhoto(getSourceContext());
        photoTab.setOnItemClickListener(this::onPhotoSelected);

        // The page order fixes the indexes: the video page is 0 and the photo page 1, which the
        // tab switchers and the frame check use. In update mode only the photo page is added, at
        // index 0.
        List<View> tabs = new ArrayList<>();
        if (!updateMode) {
            tabs.add(videoTab);
        }
        tabs.add(photoTab);

        // createView hands back the views built above rather than new ones, so each page keeps its
        // state across swipes.
        BasePagerAdapter adapter = new BasePagerAdapter<View>(tabs) {
            @Override
            public View createView(int position) {
                return tabs.get(position);
            }
        };

        photoPager.setAdapter(adapter);
    }

    /**
     * The position argument is not used; the panel is collapsed so the crop view is in full sight
     * again.
     */
    private void onPhotoSelected(ImageInfo item, int position) {
        loadPhoto(item.getImagePath());

        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * The bitmap loads asynchronously, and the cover state switches to album mode only when it
     * arrives, so a failed load leaves the previous mode, time and path in place.
     */
    private void loadPhoto(final String photoPath) {
        ImageLoader.with(getSourceContext()).asBitmap().load(photoPath).dontAnimate().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                cropView.setImageBitmap(resource);
                coverMode = 1;
                cutTimeMs = 0;
                originalPath = photoPath;
            }
        });
    }

    /**
     * fromUser is false when onResume restores the page: the timeline then scrolls to the cut time
     * stored in the attachment. A tap scrolls to the current cutTimeMs instead. Panel dragging is
     * turned off while the video page shows.
     */
    private void switchToVideoTab(boolean fromUser) {
        tabHost.selectVideoTab();
        photoPager.setCurrentItem(0, true);

        if (!fromUser) {//如果不是用户主动点的则使用原视频封面资源
            videoTab.scrollToTime(attachment.getCover().cutTime, true);
        } else {
            videoTab.scrollToTime(cutTimeMs, false);
        }


        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        slidingPanel.setTouchEnabled(false);
    }

    private void switchToPhotoTab(boolean fromUser) {//显示相册列表
        tabHost.selectPhotoTab();
        photoPager.setCurrentItem(1, true);

        // The local originalPath hides the field here; on restore the stored photo is loaded into
        // the crop view, while a tap only points the photo list at the current field value.
        if (!fromUser) {//如果不是用户主动点的则使用原始资源
            String originalPath = attachment.getCover().originalPath;
            photoTab.setPhotoDirectory(originalPath);
            loadPhoto(originalPath);
        } else {
            photoTab.setPhotoDirectory(this.originalPath);
        }


        // This is the only place panel dragging is turned on, so the photo grid can be pulled up
        // only on the photo page.
        slidingPanel.setTouchEnabled(true);
    }

    private void saveCover() {
        showProgress();

        final Bitmap bitmap;
        // If cropping throws, the cover is set to null and the page closes without posting any
        // event.
        try {//裁剪封面图
            bitmap = cropView.cropBitmap();
        } catch (Throwable ignore) {
            ToastUtils.showShort("处理失败");
            attachment.setCover(null);
            dismissProgress();
            onBackPressed();
            return;
        }
        // Only the field for the current mode is written; the other keeps whatever value it had
        // before.
        if (coverMode == 0) {
            attachment.getCover().type = "cover_type_video_frame";
            attachment.getCover().cutTime = cutTimeMs;
        } else {
            attachment.getCover().type = "cover_type_album";
            attachment.getCover().originalPath = originalPath;
        }
        // File work runs off the UI thread; the cropped bitmap is captured as a final local for
        // it.
        AsyncTaskRunner.getInstance().execute(new Runnable() {//更新封面数据
            @Override
            public void run() {
                try {
                    System.currentTimeMillis();
                    attachment.getCover().width = bitmap.getWidth();
                    attachment.getCover().height = bitmap.getHeight();
                    // The old cover file is deleted before the path is replaced, so earlier crops
                    // do not pile up on disk.
                    if (FileUtils2.exists(attachment.getCover().path)) {//如果封面文件存在则删除
                        FileUtils2.delete(attachment.getCover().path);
                    }
                    // The path is stored before saving, so if saveBitmap throws, the cover already
                    // points at the new file even though no event is posted.
                    attachment.getCover().path = new FileCreator().createImageFile().getPath();//生成新封面
                    BitmapSaver.saveBitmap(bitmap, attachment.getCover().path);
                } catch (Throwable e) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort("处理失败");
                            dismissProgress();
                            onBackPressed();
                        }
                    });
                    return;
                }

                // The bus is the main-thread bus and the dialog and page calls touch views, so all
                // of them run back on the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Subscribers receive the same attachment object this page changed, not a
                        // copy made here.
                        MainThreadBus.getInstance().post(new VideoAttachmentHolder(attachment));
                        dismissProgress();
                        onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * The dialog is created once on first use and reused by later saves.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(getSourceContext());
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseLayoutActivity) getContext()).applyTransparentStatusBar();
        if (paused || attachment == null) {
            return;
        }

        // The mode comes from the arguments on the first resume; in update mode it is always the
        // photo page.
        if (coverMode == 1) {
            switchToPhotoTab(false);
        } else if (coverMode == 0) {
            switchToVideoTab(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        ((BaseLayoutActivity) getContext()).resetStatusBarStyle();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view is checked for null because setup stops early when the attachment is missing,
        // and videoTab is never created in update mode.
        if (videoTab != null) {
            videoTab.release();
        }

        if (photoTab != null) {
            photoTab.clearSelection();
        }

        if (cropView != null) {
            cropView.pauseVideo();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_cover_select;
    }

    @Override
    protected boolean shouldBeDarkStatusBar() {
        return false;
    }
}
