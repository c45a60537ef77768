/*
 * Lets the user fill in title, channel, tags and source for a picked video and submit it. The
 * constructor reads a VideoAttachment from the arguments and at once saves a draft with justSend
 * true. VideoElementView edits the attachment through a VideoComposerCallback. It also asks the
 * page to open the video or topic pages, or to re-check the Done button. Done validates the fields
 * with toast messages, saves the same draft again with justSend false and pops the page. Upload
 * progress arrives through the DraftManager listener, which is registered only between onResume
 * and onPause, and is posted to the main thread.
 */
package com.weibo.planetvideo.composer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.composer.model.ComposerVideoInfo;
import com.weibo.planetvideo.composer.model.VideoSourceType;
import com.weibo.planetvideo.composer.send.data.Draft;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;
import com.weibo.planetvideo.composer.send.job.DraftManager;
import com.weibo.planetvideo.composer.send.job.SendJob;
import com.weibo.planetvideo.composer.send.a.a.ProgressListener;
import com.weibo.planetvideo.composer.send.c.PublishTaskManager;
import com.weibo.planetvideo.composer.util.TextLength;
import com.weibo.planetvideo.composer.util.VideoAttachmentHolder;
import com.weibo.planetvideo.composer.view.InterceptTouchScrollView;
import com.weibo.planetvideo.composer.view.VideoComposerCallback;
import com.weibo.planetvideo.composer.view.VideoElementView;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.TextViewStyler;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.utils.channel.PageNavigator;

public class VideoContributePage extends AbsPage implements ProgressListener {
    private TextView backButton;
    private TextView doneButton;
    private InterceptTouchScrollView scrollContainer;
    private VideoElementView videoElementView;
    private VideoAttachment videoAttachment;
    /**
     * Created on the first save and reused afterwards, so the Done save updates the same draft
     * that the constructor started.
     */
    Draft draft;

    private View.OnClickListener backClickListener = this::onExitClicked;

    /**
     * Cancel only closes the dialog. Exit removes the draft's task by id from DraftManager, then
     * pops the page.
     */
    private void onExitClicked(View v) {
        DialogUtils.createButtonDialog(getSourceContext(), new DialogUtils.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                if (draft != null) {
                    DraftManager.getInstance().removeTask(draft.getId(), true);
                }
                PageNavigator.popPage();
            }
        }).setCancelable(true).setTitle("确定退出当前页面？").setLeftButtonText("取消").setRightButtonText("退出").show();
    }

    public VideoContributePage(BaseFragment fragment) {
        super(fragment);

        // The send starts here in the constructor, before any view exists.
        if (arguments != null) {
            videoAttachment = (VideoAttachment) arguments.getSerializable("key_video_attachment");
            if (videoAttachment != null) {
                saveDraftAndSend(videoAttachment, true);
            }
        }
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        backButton = (TextView) findViewById(R.id.video_contribute_header_back);
        doneButton = (TextView) findViewById(R.id.video_contribute_header_done);
        backButton.setOnClickListener(this.backClickListener);
        doneButton.setOnClickListener(this::onDoneClicked);
        scrollContainer = (InterceptTouchScrollView) findViewById(R.id.scroll_container);
        videoElementView = (VideoElementView) findViewById(R.id.video_element_view);
        videoElementView.setWeiboContext(this);
        videoElementView.setVideoElementViewCallBack(new VideoComposerCallback() {
            @Override
            public void dispatchAction(int action, Bundle args) {
                // Every action that opens a page also passes the page's statistics arguments
                // along.
                Bundle data = getStatisticsInfoArgs();
                switch (action) {
                    // 8193 opens the composer video page for the attachment's original file, with
                    // key_from set to 1.
                    case 8193:
                        args = new Bundle();
                        args.putAll(data);
                        args.putSerializable("key_video_info", new ComposerVideoInfo(videoAttachment.originalFilePath));
                        args.putSerializable("key_from", 1);
                        PageNavigator.openComposerVideoPage(args);
                        break;
                    // 8194 opens the topic page with the whole attachment.
                    case 8194:
                        args = new Bundle();
                        args.putAll(data);
                        args.putSerializable("video_entity", videoAttachment);
                        PageNavigator.openComposerTopicPage(args);
                        break;
                    // 8195 re-checks readiness and restyles Done as enabled or disabled.
                    case 8195:
                        TextViewStyler.setEnabledStyle(doneButton, isContributeReady());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public VideoAttachment getAttachment() {
                return videoAttachment;
            }

            @Override
            public InterceptTouchScrollView getScrollView() {
                return scrollContainer;
            }
        });
    }

    private void onDoneClicked(View v) {
        if (validateInput()) {
            saveDraftAndSend(videoAttachment, false);
            PageNavigator.popPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DraftManager.getInstance().addListener(this);
        videoElementView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        DraftManager.getInstance().removeListener(this);
        KeyboardUtils.hideActivityKeyboard(getActivity());
    }

    /**
     * Repeats the presence checks of validateInput without toasts or length limits, so an enabled
     * Done button can still be rejected on length.
     */
    private boolean isContributeReady() {
        if (videoAttachment == null) {
            return false;
        }

        final String title = videoAttachment.title;
        if (TextUtils.isEmpty(title)) {
            return false;
        }

        // A channel or sub-channel id of 0 counts as not chosen.
        if (videoAttachment.channelId == 0 || videoAttachment.subChannelId == 0) {
            return false;
        }

        if (videoAttachment.recomTagList == null || videoAttachment.recomTagList.size() == 0) {
            return false;
        }

        if (videoAttachment.contributeSource == -1) {
            return false;
        }

        // A forwarded video is ready only when its source text is filled in.
        if (videoAttachment.contributeSource == VideoSourceType.FORWARD.getValue()) {
            return !TextUtils.isEmpty(videoAttachment.reprintFrom);
        }

        return true;
    }

    @Override
    public boolean onBackPressed() {
        backClickListener.onClick(null);
        return true;
    }

    private boolean validateInput() {
        if (videoAttachment == null) {
            showToast("视频异常");
            return false;
        }

        final String title = videoAttachment.title;
        if (TextUtils.isEmpty(title)) {
            showToast("请输入视频标题");
            return false;
        }

        if (videoAttachment.channelId == 0 || videoAttachment.subChannelId == 0) {
            showToast("请选择合适的频道");
            return false;
        }

        if (videoAttachment.recomTagList == null || videoAttachment.recomTagList.size() == 0) {
            showToast("请选择合适的标签");
            return false;
        }

        if (videoAttachment.contributeSource == -1) {
            showToast("请选择类型");
            return false;
        }

        if (videoAttachment.contributeSource == VideoSourceType.FORWARD.getValue()
                && TextUtils.isEmpty(videoAttachment.reprintFrom)) {
            showToast("请输入来源");
            return false;
        }

        // The display length is halved and rounded up. For example, 11 becomes 6 and passes, while
        // 10 becomes 5 and fails.
        int titleLength = (int) Math.ceil(TextLength.displayLength(title) / 2.0);
        if (titleLength < 6) {
            showToast("标题请至少输入6个字");
            return false;
        }

        if (titleLength > 30) {
            showToast("标题最多输入30个字");
            return false;
        }

        int contentLength = (int) Math.ceil(TextLength.displayLength(videoAttachment.content) / 2.0);
        if (contentLength > 2000) {
            showToast("正文最多输入2000个字");
            return false;
        }

        // The source text is compared against 200 without halving, unlike the title and body.
        if (TextLength.displayLength(videoAttachment.reprintFrom) > 200) {
            showToast("来源最多输入200个字");
            return false;
        }

        return true;
    }

    private void showToast(String text) {
        ToastUtils.showShort(text);
    }

    /**
     * The constructor calls this with justSend true and Done calls it with false. Both calls go
     * through the same draft object.
     */
    private void saveDraftAndSend(VideoAttachment videoAttachment, boolean justSend) {
        if (draft == null) {
            AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
            // The draft belongs to the active user's uid.
            draft = new Draft(accountManager.getActiveUser().getUid());
        }

        draft.setVideoAttachment(videoAttachment);

        PublishTaskManager.getInstance().saveDraft(this, draft, justSend);
    }

    /**
     * A null event, or an event without an attachment, leaves the current attachment in place.
     */
    @Subscribe
    public void handleVideoAttachment(VideoAttachmentHolder event) {
        if (event == null) {
            return;
        }

        if (event.getAttachment() != null) {
            // The new attachment reaches the draft only at the next saveDraftAndSend.
            videoAttachment = event.getAttachment();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_composer_video_contribute;
    }

    @Override
    public void onProgress(SendJob job, float progress) {
        postUploadProgress(job);
    }

    private void postUploadProgress(final SendJob job) {
        // The update is posted to the main looper, so the view work runs on the UI thread
        // whichever thread reports progress.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> updateUploadProgress(job));
    }

    private void updateUploadProgress(SendJob job) {
        videoElementView.updateUploadStatus(job.getDraft());
    }

    @Override
    public void onSpeed(SendJob job, float speed, long speedTime) {
        postUploadProgress(job);
    }
}
