/*
 * Loads the top-level comments of one video page by page into a shared card list, and opens the
 * comment composer. loadComments resets or keeps the cursor, then requests root comments. The
 * anonymous callback then turns each response into a list of comments, adding a count header on
 * the first page. It also tracks the next cursor and adds the rows, or a no-content row when the
 * list stays empty. The arguments bundle holds the video info and the current switch type, and a
 * switch triggers a reload with a progress dialog.
 */
package com.weibo.planetvideo.interaction.comment2;

import android.app.Dialog;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.TransformedListTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.feed.model.ComposerCommentData;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.feed.model.vlog.CommentDataParser;
import com.weibo.planetvideo.feed.model.vlog.CommentEntry;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.NoContentDelegate;
import com.weibo.planetvideo.interaction.comment.CommentComposerDialog;
import com.weibo.planetvideo.interaction.model.CommentHeaderData;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;
import com.weibo.planetvideo.video.event.PositionEvent;

import java.util.ArrayList;

/**
 * 评论Presener
 */

public class CommentPresenter implements LifeCycleListener {

    /**
     * Created on the first mode 2 load and reused by later ones; onFinish dismisses it.
     */
    private Dialog loadingDialog;
    private Bundle arguments;
    private StatisticsContext host;
    /**
     * Paging cursor shared by loadComments and its callback. Zero means the next response is a
     * first page; after each response it holds the server's next cursor, and hasMore stays true
     * while it is positive.
     */
    private long nextCursor;
    private PullToRefreshRecyclerView recyclerView;
    private CardListAdapterManager dataHolder;
    private VideoInfo videoInfo;
    private long mediaId;

    public CommentPresenter(
            PullToRefreshRecyclerView recyclerView,
            Bundle arguments,
            StatisticsContext host,
            CardListAdapterManager dataHolder
    ) {
        this.recyclerView = recyclerView;
        this.arguments = arguments;
        this.host = host;
        this.dataHolder = dataHolder;
        // The bundle must carry a VideoInfo under "video_info"; its media id is cached because
        // every request uses it.
        this.videoInfo = (VideoInfo) arguments.getSerializable("video_info");
        this.mediaId = this.videoInfo.getMediaId();
    }

    // mode 0: first load, 1: next page, 2: reload with a progress dialog
    private void loadComments(final int mode) {
        // Modes 0 and 2 restart from the first page. Only mode 1 continues from the cursor stored
        // by the previous response.
        if (mode != 1) {
            nextCursor = 0L;
        }
        // Captured as a final local so the callback can tell whether the switch type changed while
        // the request was in flight.
        final int switchType = arguments.getInt("switch_btn_type");
        // The dialog exists only for mode 2, so it is built on the first such call and shown on
        // every one.
        if (loadingDialog == null && mode == 2) {
            loadingDialog = DialogUtils.createProgressDialog(host.getSourceContext());
        }
        if (mode == 2) {
            loadingDialog.show();
        }
        // The third constructor argument is true for modes 0 and 2 and false for next-page loads.
        ApiRequests.getRootComments(
                host,
                mediaId,
                nextCursor,
                switchType,
                new TransformedListTarget<CommentEntry, Object>(dataHolder, recyclerView, mode != 1) {

                    // Set once the no-content row has been added for an empty first load.
                    private boolean loadedAll;

                    @Override
                    public void render(Object data) {
                        renderComments((ArrayList<Comment>) data);
                    }

                    @Override
                    public Object convert(CommentEntry object) {
                        return extractComments(object);
                    }

                    @Override
                    public boolean handleEmpty(Object data) {
                        return checkEmptyList((ArrayList<Comment>) data);
                    }

                    public ArrayList<Comment> extractComments(CommentEntry commentEntry) {
                        // If switchCommentType stored a different type after this request was
                        // sent, the response is discarded by returning null. This keeps comments
                        // of the old type out of the list.
                        if (arguments.getInt("switch_btn_type") != switchType) {
                            return null;
                        }
                        final ArrayList<Comment> comments;
                        if (commentEntry == null) {
                            comments = null;
                        } else {
                            comments = commentEntry.getRootComments();
                            // The cursor is still zero only on the first page of a load, so the
                            // header with the formatted total is added once, ahead of that page's
                            // comments.
                            if (nextCursor == 0L) {
                                CommentHeaderData headerData = new CommentHeaderData(
                                        AppHelper.formatCount(commentEntry.getTotalNumber()) + "条" + "评论",
                                        0
                                );
                                headerData.setSwitchType(switchType);
                                dataHolder.getEditor().add(headerData).notifyDataSetChanged();
                            }
                            // Stored before returning, so hasMore and the next loadNextPage use
                            // the new cursor.
                            nextCursor = commentEntry.getNextCursor();
                            // The total count is posted on the main-thread bus only for the first
                            // load, not for switches or further pages.
                            if (mode == 0) {
                                MainThreadBus.getInstance().post(new PositionEvent(commentEntry.getTotalNumber()));
                            }
                        }

                        return comments;
                    }

                    @Override
                    public boolean isLoadAll() {
                        return !loadedAll;
                    }

                    public void renderComments(ArrayList<Comment> comments) {
                        // An empty or null page counts as "no comments" only if the adapter holds
                        // no Comment rows yet. In that case modes 0 and 2 add the no-content row
                        // and open the composer, and every mode returns without adding anything.
                        if (comments == null || comments.size() == 0) {
                            if (dataHolder.getAdapter().getItemsOfType(Comment.class).size() == 0) {
                                // 无评论时显示无内容界面
                                if (mode == 2 || mode == 0) {
                                    loadedAll = true;
                                    dataHolder.getEditor().add(new NoContentDelegate.NoContentStateKey(1));
                                    sendComment();
                                }
                                return;
                            }
                        }
                        // Reached for a non-empty page, or for an empty page while Comment rows
                        // already exist.
                        dataHolder.getEditor().addAll(comments).notifyDataSetChanged();
                    }

                    @Override
                    public boolean hasMore() {
                        return nextCursor > 0L;
                    }

                    @Override
                    public void onFinish() {
                        // The base behaviour runs first; the progress dialog from mode 2 is then
                        // dismissed whether the request succeeded or failed.
                        super.onFinish();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    protected Gson getGson() {
                        // The video author's uid, or 0 when the video has no author, is handed to
                        // the parser used for every Comment in the response.
                        long uid;
                        if (videoInfo.getAuthor() == null) {
                            uid = 0L;
                        } else {
                            uid = videoInfo.getAuthor().getUid();
                        }
                        return new GsonBuilder()
                                .registerTypeAdapter(Comment.class, new CommentDataParser(uid))
                                .create();
                    }

                    public boolean checkEmptyList(ArrayList<Comment> comments) {
                        // Returns false for every input; the empty case is handled in
                        // renderComments instead.
                        return false;
                    }
                });
    }

    /**
     * Opens the composer with type 0 and the video's media id as a string, with no comment id.
     */
    public void sendComment() {
        ComposerCommentData data = new ComposerCommentData();
        data.type = 0;
        data.media_id = videoInfo.getMediaId() + "";
        CommentComposerDialog dialog = new CommentComposerDialog(host.getSourceContext());
        dialog.showComposer(data, host);
    }

    /**
     * Opens the composer with type 1 and the id of the given comment as cid; the comment itself
     * goes with it.
     */
    public void replyToComment(final Comment relpyCommentData) {
        ComposerCommentData data = new ComposerCommentData();
        data.relpyCommentData = relpyCommentData;
        data.type = 1;
        data.cid = relpyCommentData.getId();
        CommentComposerDialog dialog = new CommentComposerDialog(host.getSourceContext());
        dialog.showComposer(data, host);
    }

    @Override
    public void setAdapterManager(DefaultAdapterManager adapterManager) {

    }

    @Override
    public void refresh() {
        // A full reload from the first page without the progress dialog.
        loadComments(0);
    }

    @Override
    public void loadNextPage() {
        // Continues from the cursor left by the previous response.
        loadComments(1);
    }

    /**
     * Replaces the bundle and re-reads the video info and media id; the new bundle must also carry
     * "video_info".
     */
    public void setArguments(Bundle bundle) {
        arguments = bundle;
        videoInfo = (VideoInfo) arguments.getSerializable("video_info");
        mediaId = videoInfo.getMediaId();
    }

    /**
     * The new type is written into the arguments first, so the mode 2 reload sends it and any
     * older in-flight response is dropped by extractComments.
     */
    public void switchCommentType(int targetSwitchType) {
        arguments.putInt("switch_btn_type", targetSwitchType);
        loadComments(2);
    }
}
