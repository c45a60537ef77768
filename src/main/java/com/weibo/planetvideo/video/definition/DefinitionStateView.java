/*
 * Shows a text overlay in the bottom-left corner of the video player, built as a player
 * controller. It is hidden whenever it is attached or detached, and other code sets its text
 * through setStateText. Each time it is shown, its bottom margin is recomputed so it sits higher
 * while the media controller's progress bar is expanded. Player callbacks clear the switching
 * state once the controller reports ready, and hide the overlay on completion if it is not ready.
 */
package com.weibo.planetvideo.video.definition;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.ui.VideoController;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.video.mediaplayer.controller.MediaControllerView;

public class DefinitionStateView extends VideoController {

    private TextView stateText;

    @Override
    public View createView(Context context) {
        // The root of the inflated layout is cast straight to TextView, so the layout's root must
        // be a TextView. Inflating with a null parent leaves the layout params to
        // createLayoutParams.
        View view = LayoutInflater.from(context).inflate(R.layout.video_definition_switch_state, null, false);
        stateText = (TextView) view;
        return view;
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.BOTTOM);
        // These starting 16dp margins equal the collapsed value used in updateMarginBottom, so the
        // first show with the progress bar collapsed finds the margin unchanged and requests no
        // layout.
        lp.leftMargin = (int) AppHelper.dp2px(BaseApp.getApp(), 16.f);
        lp.bottomMargin = (int) AppHelper.dp2px(BaseApp.getApp(), 16.f);
        return lp;
    }

    @Override
    public void showView() {
        super.showView();
        // The margin is refreshed on every show because the progress bar may have expanded or
        // collapsed while the overlay was hidden.
        updateMarginBottom();
    }

    public void updateMarginBottom() {
        // textureView and view are inherited fields. Either can be null before the controller is
        // attached or its view is created, and then the margin is left alone.
        if (textureView == null || view == null) {
            return;
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (lp == null) {
            return;
        }

        // If no MediaControllerView is registered, progress counts as collapsed and the 16dp
        // margin is used.
        MediaControllerView mediaController = textureView.getControllers().findController(MediaControllerView.class);
        boolean progressExpanded = mediaController != null && mediaController.isProgressExpanded();

        boolean layoutNotUpToDate = false;
        // 位置浮层平移
        int bottomMarginPx = (int) AppHelper.dp2px(getContext(), progressExpanded ? 90.f : 16.f);
        // For example, the first call with progress expanded sets a 90dp margin and requests
        // layout. A second call in the same state finds the margin already equal and skips
        // requestLayout.
        if (lp.bottomMargin != bottomMarginPx) {
            lp.bottomMargin = bottomMarginPx;
            layoutNotUpToDate = true;
        }
        if (layoutNotUpToDate) {
            view.requestLayout();
        }
    }

    public void setStateText(CharSequence text) {
        // Null or empty text leaves the previous text on screen rather than clearing it.
        if (stateText != null && !TextUtils.isEmpty(text)) {
            stateText.setText(text);
        }
    }

    @Override
    public void onAttached() {
        hideView();
    }

    @Override
    public void onDetached() {
        hideView();
    }

    @Override
    public void onInfoEnded(VideoPlayer player, int id, int info) {
        // The id and info values are ignored. Any info-ended event clears the switching state, but
        // only while the controller reports ready.
        if (isReady()) {
            setSwitching(false);
        }
    }

    @Override
    public void onCompleted(VideoPlayer player) {
        // When the controller is ready at completion, the overlay is left as it is.
        if (!isReady()) {
            hideView();
        }
    }
}
