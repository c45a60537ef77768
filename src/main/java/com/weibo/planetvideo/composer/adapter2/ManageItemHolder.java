/*
 * Row holder for an upload-management list that shows either a local draft still being uploaded or
 * an item already published. bindDraft and bindPublishItem fill the same views according to the
 * record's status and attach the click handlers: cover, duration, title, time, status text and
 * icon, progress bar and two buttons. Cover loads finish asynchronously, so each bind stores a
 * fresh token in coverOwner. A result is applied only while its token is current, which keeps a
 * recycled row from showing an older item's cover. Rows are removed through the AdapterManager
 * from setActionHandler, which must be set before a cancel or delete is confirmed.
 */
package com.weibo.planetvideo.composer.adapter2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sina.weibo.camerakit.utils.VideoFrameUtils;
import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.composer.model.PublishItemInfo;
import com.weibo.planetvideo.composer.send.job.DraftManager;
import com.weibo.planetvideo.composer.send.c.PublishTaskManager;
import com.weibo.planetvideo.composer.send.data.Draft;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.utils.MediaQueryUtils;

public class ManageItemHolder extends WeiboViewHolder  {
    private ImageView cover;
    private TextView durationText;
    private TextView titleText;
    private TextView timeText;
    private TextView statusText;
    private ProgressBar progressBar;
    private TextView reuploadButton;
    private TextView deleteButton;

    /**
     * Gives access to the list's editor and adapter, used to remove this row after a confirmed
     * cancel or delete.
     */
    private AdapterManager actionHandler;

    // Set anew on every bind; a cover result is applied only while it still matches.
    private Object coverOwner;

    public ManageItemHolder(View itemView) {
        super(itemView);

        cover = itemView.findViewById(R.id.iv_item_video_cover);
        durationText = itemView.findViewById(R.id.tv_item_video_duration);
        titleText = itemView.findViewById(R.id.tv_item_video_title);
        timeText = itemView.findViewById(R.id.tv_item_video_time);
        statusText = itemView.findViewById(R.id.tv_item_status);
        progressBar = itemView.findViewById(R.id.pb_item_progress);
        reuploadButton = itemView.findViewById(R.id.tv_item_reupload);
        deleteButton = itemView.findViewById(R.id.tv_item_delete);
    }

    public void setActionHandler(AdapterManager handler) {
        actionHandler = handler;
    }

    public void bindDraft(Draft draft) {
        VideoAttachment attachment = draft.getVideoAttachment();
        final Object owner = new Object();
        coverOwner = owner;
        // A saved cover image is loaded by path; without one, a frame is decoded from the original
        // video file on a background task.
        if (attachment.hasCover()) {
            ImageLoader.with(BaseApp.getApp()).asBitmap().load(attachment.getCover().path)
            .placeholder(R.drawable.common_rec_loading_bg)
           .into(new SimpleTarget<Bitmap>() {
               @Override
               public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                   if (coverOwner == owner) cover.setImageBitmap(bitmap);
               }
            });
        } else {
            // CoverDecodeTask captures coverOwner when it is constructed, which is why the token
            // is set above before this line.
            AsyncTaskRunner.getInstance().execute(new CoverDecodeTask(attachment.originalFilePath));
        }
        durationText.setText(MediaQueryUtils.formatDuration(attachment.duration));
        titleText.setText(attachment.title);

        String dateTime = DateUtils.formatDotDateTime(draft.getCreate_time());
        timeText.setText(dateTime);

        // Only these three statuses are handled; for any other value the status views keep
        // whatever a previous bind left in them.
        switch (draft.getStatus()) {
            case Draft.DRAFT_STATUS_SENDING: {// uploading
                statusText.setText("上传中");
                statusText.setTextColor(Color.parseColor("#525252"));
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.composer_management_icon_upload, 0, 0, 0);
                deleteButton.setVisibility(View.VISIBLE);
                reuploadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // showUploadProgress replaces the label set just above with one that includes the
                // percentage.
                showUploadProgress(draft.getProgress());
                break;
            }
            case Draft.DRAFT_STATUS_WAITING: { // waiting
                statusText.setText("等待上传");
                statusText.setTextColor(Color.parseColor("#525252"));
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.composer_management_icon_wait, 0, 0, 0);
                deleteButton.setVisibility(View.VISIBLE);
                reuploadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // A waiting upload shows the bar empty.
                progressBar.setProgress(0);
                break;
            }
            case Draft.DRAFT_STATUS_FAILED: {// error
                statusText.setText("上传失败");
                statusText.setTextColor(Color.parseColor("#AA4F4F"));
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.composer_management_icon_failure, 0, 0, 0);
                deleteButton.setVisibility(View.VISIBLE);
                reuploadButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            }
        }
        // Button labels and handlers are set on every bind because bindPublishItem gives the
        // delete button a different label and handler on the same views.
        reuploadButton.setText("重新上传");
        reuploadButton.setOnClickListener(v -> onReuploadClicked(draft, v));
        deleteButton.setText("取消上传");
        deleteButton.setOnClickListener(v -> onCancelUploadClicked(draft, v));
    }

    private void onReuploadClicked(final Draft draft, View v) {
        // Hands the draft to PublishTaskManager.saveDraft with false, then hides the button at
        // once. The button returns on a later bind only if the draft is in the failed status
        // again.
        PublishTaskManager.getInstance().saveDraft(getWeiboContext(), draft, false);
        reuploadButton.setVisibility(View.GONE);
    }

    private void onCancelUploadClicked(final Draft draft, View v) {
        // Without a context and its source context no dialog can be built, so the click is
        // ignored.
        if (getWeiboContext() == null || getWeiboContext().getSourceContext() == null) return;
        DialogUtils.OnButtonClickListener b = new DialogUtils.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                // A draft that is sending is removed through the two-argument removeTask, and a
                // draft in any other status through the three-argument form with false.
                if (draft.getStatus() == Draft.DRAFT_STATUS_SENDING) {
                    DraftManager.getInstance().removeTask(draft.getId(), true);
                } else {
                    DraftManager.getInstance().removeTask(draft.getId(), true, false);
                }
                AdapterManager.Editor e = actionHandler.getEditor();
                // The row is found by the draft object itself in the editor's list; if it is
                // already gone, nothing more happens.
                int pos = e.getItems().indexOf(draft);
                if (pos < 0) return;
                e.removeAt(pos);
                // When exactly one item remains after the removal, it is removed too and the whole
                // list is redrawn. A list of two rows that loses the draft therefore ends empty.
                if (e.getItems().size() == 1) {
                    e.removeAt(0);
                    actionHandler.getAdapter().notifyDataSetChanged();
                } else {
                    e.notifyItemRemoved(pos);
                }
            }
        };
        DialogUtils.createButtonDialog(getWeiboContext().getSourceContext(), b).setContent("取消上传？").setLeftButtonText("不取消").setRightButtonText("取消上传").setCancelable(true).show();
    }

    public void bindPublishItem(PublishItemInfo item) {
        // One listener opens the player from both the cover and the title.
        View.OnClickListener l = (v) -> onPlayClicked(item, v);
        final Object owner = new Object();
        coverOwner = owner;
        if (item.getCover() != null && !TextUtils.isEmpty(item.getCover().getUrl())) {
            ImageLoader.with(BaseApp.getApp()).asBitmap().load(item.getCover().getUrl())
                    .placeholder(R.drawable.common_rec_loading_bg)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            if (coverOwner == owner) cover.setImageBitmap(bitmap);
                        }
                    });
        } else {
            // With no cover URL the image is cleared, so a recycled row does not keep an older
            // cover. The token set above also stops a pending load from a previous bind.
            cover.setImageDrawable(null);
        }
        cover.setOnClickListener(l);
        titleText.setText(item.getTitle());
        titleText.setOnClickListener(l);
        // The published duration is multiplied by 1000 before formatting, while a draft's duration
        // is passed as is. The cast to long comes first, so the product is computed in long
        // arithmetic.
        durationText.setText(MediaQueryUtils.formatDuration((long) item.getOriginDuration() * 1000L));

        // Create time is scaled by 1000 before formatting, unlike a draft's create time, which is
        // formatted directly.
        String dateTime = DateUtils.formatDotDateTime(item.getCreateTime() * 1000L);
        timeText.setText(dateTime);

        // Each handled status shows the delete button and hides the reupload button and the
        // progress bar; any other status leaves the views as the previous bind set them.
        switch (item.publish_status) {
            case PublishItemInfo.PROCESSING: {// publishing
                statusText.setText("上传完成，处理中");
                statusText.setTextColor(Color.parseColor("#525252"));
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.composer_management_icon_manage, 0, 0, 0);
                deleteButton.setVisibility(View.VISIBLE);
                reuploadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            }
            case PublishItemInfo.AUDIT_FAILURE: {// failed
                statusText.setText("已发布，投稿审核未通过");
                statusText.setTextColor(Color.parseColor("#525252"));
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.composer_management_icon_notpass, 0, 0, 0);
                deleteButton.setVisibility(View.VISIBLE);
                reuploadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            }
            case PublishItemInfo.AUDIT_SUCCESS: { // pass
                statusText.setText("已发布，审核通过");
                statusText.setTextColor(Color.parseColor("#525252"));
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.composer_management_icon_pass, 0, 0, 0);
                deleteButton.setVisibility(View.VISIBLE);
                reuploadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            }
            case PublishItemInfo.AUDIT_IN_PROGRESS: {// checking
                statusText.setText("已发布，投稿审核中");
                statusText.setTextColor(Color.parseColor("#525252"));
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.composer_management_icon_check, 0, 0, 0);
                deleteButton.setVisibility(View.VISIBLE);
                reuploadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            }
        }
        deleteButton.setText("删除");
        deleteButton.setOnClickListener(v -> onDeleteClicked(item, v));
    }

    private void onPlayClicked(PublishItemInfo item, View v) {
        // Playback opens only for approved items with a positive media id; clicks in any other
        // state do nothing.
        if (item.publish_status == PublishItemInfo.AUDIT_SUCCESS && item.getMediaId() > 0) {
            String uriString = "wbplanet://video/youtube_player?media_id=" + item.getMediaId();
            Router.getInstance()
                    .build(Uri.parse(uriString))
                    .navigate(getWeiboContext());
        }
    }

    private void onDeleteClicked(final PublishItemInfo item, View v) {
        if (getWeiboContext() == null || getWeiboContext().getSourceContext() == null) return;
        DialogUtils.OnButtonClickListener b = new DialogUtils.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                // The row is removed right after the delete request is issued; the code here does
                // not look at the request's result.
                ApiRequests.deletePublish(getWeiboContext(), item.getMediaId());
                //更新本地显示
                int pos = actionHandler.getEditor().getItems().indexOf(item);
                if (pos < 0) return;
                actionHandler.getEditor().removeAt(pos);
                // Only the deleted row is removed; the one-item-left cleanup done when cancelling
                // a draft is not applied here.
                actionHandler.getEditor().notifyItemRemoved(pos);
            }
        };
        DialogUtils.createButtonDialog(getWeiboContext().getSourceContext(), b).setContent("删除视频？").setLeftButtonText("取消").setRightButtonText("删除").setCancelable(true).show();
    }

    public void showUploadProgress(int progress) {
        // Progress 37 displays 上传中 37%, and the same value sets the bar.
        statusText.setText(String.format("上传中 %d%%", progress));
        progressBar.setProgress(progress);
    }

    /**
     * Decodes a frame from the video file in the background and shows it only if the holder has
     * not been rebound since the task was created.
     */
    private class CoverDecodeTask extends ExtendedAsyncTask<String, Void, Bitmap> {

        private String path;
        /**
         * Captured at construction, so it holds the token of the bind that started the task.
         */
        private final Object owner = coverOwner;

        CoverDecodeTask(String path) {
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return VideoFrameUtils.extractVideoFrame(path);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (coverOwner == owner) cover.setImageBitmap(bitmap);
        }
    }
}
