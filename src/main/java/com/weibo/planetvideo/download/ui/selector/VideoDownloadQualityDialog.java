/*
 * Shows a full-width dialog at the bottom of the screen where the user picks a download quality
 * for one video. The caller sets the video source, page info and selection listener before showing
 * it. onCreateView builds the selector view and a presenter whose callback passes picks to the
 * listener and closes the dialog. onStart sizes the window, starts the presenter and raises a
 * shared flag. onStop undoes this by unbinding the presenter, telling the listener and clearing
 * the flag.
 */
package com.weibo.planetvideo.download.ui.selector;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.sina.weibo.player.model.VideoSource;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.danmaku.event.DanmakuStateEvent;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.video.definition.QualityItem;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.model.AutoNextState;

public class VideoDownloadQualityDialog extends DialogFragment {

    /**
     * Receives the picked quality and is notified every time the dialog stops.
     */
    public interface SelectionListener {
        void onQualitySelected(VideoSource prepareActor, QualityItem selectedItem);

        void onDismiss();
    }

    private SelectionListener listener;

    private VideoDownloadQualityPresenter presenter;

    private VideoSource videoSource;
    private StatisticsContext pageInfo;

    /**
     * Read only in onCreateView, so a value set after the view exists never reaches the presenter.
     */
    public void setPageInfo(StatisticsContext pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Must be set before onStart, because with null the dialog dismisses itself at start.
     */
    public void setVideoSource(VideoSource videoActor) {
        this.videoSource = videoActor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PromptDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VideoDownloadQualitySelectorView view = new VideoDownloadQualitySelectorView(getActivity());
        // Style 1 selects the light layouts and the default dot color in the selector view.
        view.setLayoutStyle(1);
        presenter = new VideoDownloadQualityPresenter(view, new VideoDownloadQualityPresenter.PresenterCallback() {
            @Override
            public void onQualityPicked(VideoSource videoSource, QualityItem qualityItem) {
                if (listener != null) {
                    listener.onQualitySelected(videoSource, qualityItem);
                }
            }

            @Override
            public void onClose() {
                dismiss();
            }
        });
        presenter.setPageInfo(this.pageInfo);
        return view;
    }

    @Override
    public void onStart() {
        //对话框已在显示时，去掉界面进入的动画
        int anim = getDialog().isShowing() ? R.style.VideoChoiceDialogAnimWithoutEnter : R.style.ChoiceDialogAnim;
        // The animation is chosen before this call because super.onStart shows the dialog, after
        // which isShowing would be true. A dialog that is not yet showing gets the enter
        // animation, and one that is already visible skips it.
        super.onStart();
        if (videoSource == null) {
            dismiss();
            return;
        }
        Window window = getDialog().getWindow();
        window.setWindowAnimations(anim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        MainThreadBus.getInstance().post(new DanmakuStateEvent(1));
        // The first refresh is delayed by 300 ms only when the enter animation plays, so the list
        // fills after the slide-in; otherwise the delay is 0.
        if (presenter != null) {
            //有进入动画时延迟刷新
            presenter.show(videoSource, anim == R.style.ChoiceDialogAnim ? 300 : 0);
        }
        // The flag stays true from here until onStop, and a PlaceholderEvent is posted after each
        // change of it.
        AutoNextState.getInstance().isShowCacheQualityDialog = true;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinding stops download-manager callbacks and cancels any quality fetch before the
        // listener hears of the dismissal. The presenter is created in onCreateView, so this
        // relies on the view having been built.
        presenter.unbind();
        if (listener != null) {
            listener.onDismiss();
        }
        AutoNextState.getInstance().isShowCacheQualityDialog = false;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
    }
}
