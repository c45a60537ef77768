/*
 * Hosts the danmaku report dialog as a player controller layer over the video. The constructor
 * parses a built-in JSON menu of report classes and tags into ReportData once. createView inflates
 * two DanmakuReportView variants, and show picks one by the fullScreen flag, binds it and plays
 * the matching enter animation. Close, submit and backdrop taps all go through hideAnimated, which
 * plays the exit animation and then posts hideView, and hideView posts a DanmakuStateEvent that
 * mirrors the one posted in show. Submitting shows a success toast for TimedDanmaku, or sends the
 * selected class and tag ids to the server and shows a toast based on the response.
 */
package com.weibo.planetvideo.danmaku.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.ui.VideoController;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.danmaku.item.BaseDanmaku;
import com.weibo.planetvideo.danmaku.event.DanmakuStateEvent;
import com.weibo.planetvideo.danmaku.item.TimedDanmaku;
import com.weibo.planetvideo.danmaku.model.ReportData;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.target.BaseTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.utils.JsonUtils;
import com.weibo.planetvideo.utils.CubicBezierInterpolator;

import org.json.JSONException;
import org.json.JSONObject;

public class DanmakuReportPanel extends VideoController {
    /**
     * Set by the owner before show. When true, the vertical view and the dialog animations are
     * used; when false, the horizontal view and the right-side animations.
     */
    private boolean fullScreen;
    private boolean inputEnabled;
    /**
     * The view bound by the latest show; submitReport reads the selection from it.
     */
    private DanmakuReportView currentView;

    private DanmakuReportView verticalView;
    private DanmakuReportView horizontalView;

    /**
     * Posted to the texture view when the exit animation ends, so hideView runs on a later pass of
     * the UI queue rather than inside the animation callback.
     */
    private Runnable hideRunnable = () -> onHideAnimationEnd();
    /**
     * Set by show and cleared by hideView; submitReport does nothing while it is null.
     */
    private BaseDanmaku danmaku;
    private ReportData reportData;

    public DanmakuReportPanel() {
        // Parsing here works even though reportConfigJson is declared further down, because Java
        // runs instance field initializers before the constructor body.
        reportData = JsonUtils.fromJson(reportConfigJson, ReportData.class);
    }

    private void onHideAnimationEnd() {
        hideView();
    }

    /**
     * The built-in report menu: each class has a title, an id and a list of tags, and each tag has
     * an id, a tip and a title. The class and tag ids are what submitReport sends.
     */
    private String reportConfigJson = "{\n" +
            "\t\"classes\": [{\n" +
            "\t\t\t\"title\": \"垃圾营销\",\n" +
            "\t\t\t\"id\": \"1\",\n" +
            "\t\t\t\"tags\": [{\n" +
            "\t\t\t\t\t\"id\": \"106\",\n" +
            "\t\t\t\t\t\"tip\": \"评论内容是广告内容\",\n" +
            "\t\t\t\t\t\"title\": \"广告信息\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"101\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"卖粉丝认证\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"107\",\n" +
            "\t\t\t\t\t\"tip\": \"评论图是广告内容\",\n" +
            "\t\t\t\t\t\"title\": \"图片广告\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"102\",\n" +
            "\t\t\t\t\t\"tip\": \"受到广告信息的@骚扰\",\n" +
            "\t\t\t\t\t\"title\": \"广告信息@我\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"108\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"其他广告\"\n" +
            "\t\t\t\t}\n" +
            "\t\t\t]\n" +
            "\t\t},\n" +
            "\t\t{\n" +
            "\t\t\t\"title\": \"涉黄信息\",\n" +
            "\t\t\t\"id\": \"2\",\n" +
            "\t\t\t\"tags\": [{\n" +
            "\t\t\t\t\t\"id\": \"201\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"售卖色情资源\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"202\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"低俗信息\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"203\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"招嫖信息\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"204\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"色情图文\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"205\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"侵害未成年人\"\n" +
            "\t\t\t\t}\n" +
            "\t\t\t]\n" +
            "\t\t},\n" +
            "\t\t{\n" +
            "\t\t\t\"title\": \"有害信息\",\n" +
            "\t\t\t\"id\": \"8\",\n" +
            "\t\t\t\"tags\": [{\n" +
            "\t\t\t\t\t\"id\": \"801\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"暴恐血腥\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"802\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"宗教民族问题\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"803\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"侮辱英烈\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"804\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"其他有害信息\"\n" +
            "\t\t\t\t}\n" +
            "\t\t\t]\n" +
            "\t\t},\n" +
            "\t\t{\n" +
            "\t\t\t\"title\": \"违法信息\",\n" +
            "\t\t\t\"id\": \"15\",\n" +
            "\t\t\t\"tags\": [{\n" +
            "\t\t\t\t\t\"id\": \"1501\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"涉枪爆刀\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"1502\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"毒品\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"1503\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"赌博\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"1504\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"假证\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"id\": \"1505\",\n" +
            "\t\t\t\t\t\"tip\": \"\",\n" +
            "\t\t\t\t\t\"title\": \"其他违禁品\"\n" +
            "\t\t\t\t}\n" +
            "\t\t\t]\n" +
            "\t\t}\n" +
            "\t]\n" +
            "}";

    @Override
    public View createView(Context context) {
        // Inflated without a parent, so the layout params of the XML root are not applied here.
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.controller_video_danmaku_report_full_screen, null);
        // A tap on the root backdrop dismisses the panel with the exit animation.
        contentView.setOnClickListener(view -> onRootClick(view));
        horizontalView = contentView.findViewById(R.id.selector_view_h);
        // In DanmakuReportView, style 2 picks the horizontal layouts and style 3 the vertical
        // ones; both views are built here, and show toggles which one is visible.
        horizontalView.applyStyle(2);
        verticalView = contentView.findViewById(R.id.selector_view_v);
        verticalView.applyStyle(3);
        return contentView;
    }

    private void onRootClick(View view) {
        hideAnimated();
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Whether the panel may open the keyboard while it is shown. */
    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void show(BaseDanmaku danmaku) {
        // A null danmaku leaves the panel as it is and posts no event.
        if (danmaku == null) {
            return;
        }
        this.danmaku = danmaku;
        super.showView();
        // State 1 is posted on each show that passes the null check, and hideView posts state 2,
        // so listeners receive them in pairs.
        MainThreadBus.getInstance().post(new DanmakuStateEvent(1));
        Animation animation;
        // Full screen uses the vertical view with the dialog enter animation; otherwise the
        // horizontal view slides in with a cubic-bezier easing.
        if (fullScreen) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_enter_anim);
            verticalView.setVisibility(View.VISIBLE);
            currentView = verticalView;
            horizontalView.setVisibility(View.GONE);
        } else {
            verticalView.setVisibility(View.GONE);
            horizontalView.setVisibility(View.VISIBLE);
            currentView = horizontalView;
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.video_dialog_right_enter_anim);
            animation.setInterpolator(new CubicBezierInterpolator(0.210, 0.610, 0.350, 1.000));
        }

        // bind resets any earlier selection, and the listeners are set again on each show because
        // currentView may have switched.
        currentView.bind(danmaku, reportData);
        currentView.setOnCloseClickListener(this::onCloseClick);
        currentView.setOnSubmitClick(this::onSubmitClick);
        view.startAnimation(animation);
    }

    private void onCloseClick(View view) {
        hideAnimated();
    }

    private void onSubmitClick(View view) {
        // The report is sent before the exit starts, while currentView still holds the selection.
        submitReport();
        hideAnimated();
    }

    @Override
    public void hideAnimated() {
        // A pending base-class animation is cancelled first, and if no view is attached there is
        // nothing to animate out.
        cancelPendingAnimation();
        if (!isViewAttached() || view == null) {
            return;
        }
        Animation exitAnimation = AnimationUtils.loadAnimation(getContext(),
                fullScreen ? R.anim.dialog_exit_anim : R.anim.video_dialog_right_exit_anim);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // animating is a base-class flag, held true for as long as the exit animation
                // runs.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                if (textureView != null) {
                    textureView.post(hideRunnable);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(exitAnimation);
    }

    @Override
    public void hideView() {
        // Reached after the exit animation, on buffer end and on player errors; each call posts
        // state 2 and clears the danmaku.
        super.hideView();
        MainThreadBus.getInstance().post(new DanmakuStateEvent(2));
        danmaku = null;
    }

    @Override
    public void onBufferEnd(VideoPlayer player) {
        // The panel closes without animation when buffering ends.
        super.onBufferEnd(player);
        hideView();
    }

    @Override
    public void onError(VideoPlayer player, int errorType, int errorExtra, String errorMsg) {
        // A player error also closes the panel without animation.
        super.onError(player, errorType, errorExtra, errorMsg);
        hideView();
    }

    private void submitReport() {
        // Nothing is sent unless a view has been bound and a danmaku is set.
        if (currentView == null || danmaku == null) {
            return;
        }

        // 该类弹幕不请求接口，直接提示举报成功
        if (danmaku instanceof TimedDanmaku) {
            // The success toast waits 500 ms on the base-class handler.
            handler.postDelayed(() -> showReportSuccess(), 500);
            return;
        }

        ReportData.IComplaintItem selectedClass = currentView.getSelectedClass();
        ReportData.IComplaintItem selectedTag = currentView.getSelectedTag();
        // Nothing is sent without both selections or when the source time is 0; the submit button
        // already requires both selections.
        if (selectedClass == null || selectedTag == null || danmaku.getSourceTime() == 0) {
            return;
        }

        // The danmaku is identified by its source time as a string, followed by the chosen class
        // and tag ids.
        ApiRequests.reportDanmakuSpam(String.valueOf(danmaku.getSourceTime()), selectedClass.getId(), selectedTag.getId(),
                new BaseTarget() {

                    @Override
                    public void onRequestSuccess(Object object) {
                        // The cast relies on transResponse below producing either a JSONObject or
                        // null.
                        handleResponse((JSONObject) object);
                    }

                    @Override
                    public Object transResponse(IResponse response) throws JSONException {
                        return this.toJsonObject(response);
                    }

                    public void handleResponse(JSONObject json) {
                        // error_code defaults to -1 when it is absent, so only an explicit 0
                        // counts as success. A non-empty error_msg is shown as it is, and anything
                        // else, including a null body, gets the generic failure text.
                        if (json != null && json.optInt("error_code", -1) == 0) {
                            ToastUtils.showShortResFormat(R.string.video_danmaku_report_success, 0);
                        } else if (json != null && !TextUtils.isEmpty(json.optString("error_msg"))) {
                            ToastUtils.showShortFormat(json.optString("error_msg"), 0);
                        } else {
                            ToastUtils.showShortResFormat(R.string.video_danmaku_report_fail, 0);
                        }
                    }

                    public JSONObject toJsonObject(IResponse response) throws JSONException {
                        // An empty or missing body yields null instead of a parse error, while
                        // malformed JSON still throws JSONException.
                        if (response != null && !TextUtils.isEmpty(response.getString())) {
                            return new JSONObject(response.getString());
                        }
                        return null;
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failed request shows the generic failure toast.
                        ToastUtils.showShortResFormat(R.string.video_danmaku_report_fail, 0);
                    }
                });
    }

    /**
     * Static because it only shows a toast and reads no panel state.
     */
    private static void showReportSuccess() {
        ToastUtils.showShortRes(R.string.video_danmaku_report_success);
    }
}
