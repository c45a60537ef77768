/*
 * Loads the replies under one root comment page by page into a shared card list, and opens the
 * composer to reply. The arguments bundle supplies the video and the root comment. loadComments
 * resets or keeps the cursor and requests the child comments of that root. The callback adds rows
 * while converting: on the first page the root comment and a reply-count header come first, then
 * each page's replies. It also stores the next cursor and dismisses the progress dialog shown for
 * mode 2.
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
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.interaction.comment.CommentComposerDialog;
import com.weibo.planetvideo.interaction.model.CommentHeaderData;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;

import java.util.ArrayList;

public class ReplyPresenter implements LifeCycleListener {

    private CardListAdapterManager dataHolder;
    private long mediaId;
    private VideoInfo videoInfo;
    private Bundle arguments;
    private PullToRefreshRecyclerView recyclerView;
    private StatisticsContext host;
    /**
     * Read from the "comments" argument; its id selects the reply thread. It is also the reply
     * target when replyToComment gets null.
     */
    private Comment replyComment;
    private Dialog loadingDialog;
    private long nextCursor;

    public ReplyPresenter(
            PullToRefreshRecyclerView recyclerView,
            Bundle arguments,
            StatisticsContext host,
            CardListAdapterManager dataHolder
    ) {
        this.recyclerView = recyclerView;
        this.arguments = arguments;
        this.host = host;
        this.dataHolder = dataHolder;
        this.videoInfo = (VideoInfo) arguments.getSerializable("video_info");
        this.mediaId = this.videoInfo.getMediaId();
        // Both "video_info" and "comments" must be present; the constructor reads the first and
        // caches its media id.
        this.replyComment = (Comment) arguments.getSerializable("comments");
    }

    // mode 0: first load, 1: next page, 2: reload with a progress dialog
    private void loadComments(final int mode) {
        // Only next-page loads keep the cursor; modes 0 and 2 restart at the first page.
        if (mode != 1) {
            nextCursor = 0L;
        }
        // Captured so that a response for a superseded switch type can be recognised in
        // extractComments.
        final int switchType = arguments.getInt("switch_btn_type");
        if (loadingDialog == null && mode == 2) {
            loadingDialog = DialogUtils.createProgressDialog(host.getSourceContext());
        }
        if (mode == 2) {
            loadingDialog.show();
        }
        // The root comment's id is sent as a string together with cursor, switch type and media
        // id.
        ApiRequests.getChildComments(
                host,
                nextCursor,
                switchType,
                mediaId,
                String.valueOf(replyComment.id),
                new TransformedListTarget<CommentEntry, Object>(dataHolder, recyclerView, mode != 1) {
                    @Override
                    public void render(Object data) {
                        renderComments((ArrayList<Comment>) data);
                    }

                    @Override
                    public Object convert(CommentEntry object) {
                        return extractComments(object);
                    }


                    // Left empty because extractComments already adds every row to the list.
                    public void renderComments(ArrayList<Comment> comments) {

                    }

                    public ArrayList<Comment> extractComments(CommentEntry commentEntry) {
                        // A response sent under a different switch type than the one now stored is
                        // dropped, and nothing is added.
                        if (arguments.getInt("switch_btn_type") != switchType) {
                            return null;
                        }

                        final ArrayList<Comment> comments;
                        if (commentEntry == null) {
                            comments = null;
                        } else {
                            comments = commentEntry.getComments();
                            // On the first page the root comment, if any, is added first, then the
                            // "共有…条回复" header with the formatted total, so both sit above the
                            // replies.
                            if (nextCursor == 0L) {
                                Comment rootComment = commentEntry.getRootComment();
                                if (rootComment != null) {
                                    dataHolder.getEditor().add(rootComment);
                                }
                                CommentHeaderData headerData = new CommentHeaderData(
                                        "共有" + AppHelper.formatCount(commentEntry.getTotalNumber()) + "条回复",
                                        0
                                );
                                headerData.setSwitchType(switchType);
                                dataHolder.getEditor().add(headerData).notifyDataSetChanged();
                            }
                            // The replies of each page are appended here, during conversion,
                            // rather than in render.
                            dataHolder.getEditor().addAll(comments);
                            dataHolder.getEditor().notifyDataSetChanged();
                            // A positive cursor keeps hasMore true; the server's value decides
                            // whether more pages follow.
                            nextCursor = commentEntry.getNextCursor();
                        }

                        return comments;
                    }

                    @Override
                    public boolean hasMore() {
                        return nextCursor > 0L;
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure and closes the dialog only if a mode 2
                        // load showed it.
                        super.onFinish();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    protected Gson getGson() {
                        // The author's uid, or 0 without an author, configures the parser for
                        // every Comment in the response.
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
                });
    }

    /**
     * With null the composer replies to this thread's root comment using type 1. With a given
     * comment it uses type 2 and that comment's id as cid.
     */
    public void replyToComment(final Comment relpyCommentData) {
        if (relpyCommentData == null) {
            ComposerCommentData data = new ComposerCommentData();
            data.relpyCommentData = replyComment;
            data.type = 1;
            data.cid = replyComment.getId();
            CommentComposerDialog dialog = new CommentComposerDialog(host.getSourceContext());
            dialog.showComposer(data, host);
        } else {
            ComposerCommentData data = new ComposerCommentData();
            data.relpyCommentData = relpyCommentData;
            data.type = 2;
            data.cid = relpyCommentData.getId();
            CommentComposerDialog dialog = new CommentComposerDialog(host.getSourceContext());
            dialog.showComposer(data, host);
        }
    }

    @Override
    public void setAdapterManager(DefaultAdapterManager adapterManager) {
    }

    @Override
    public void refresh() {
        // Reloads from the first page without the dialog.
        loadComments(0);
    }

    @Override
    public void loadNextPage() {
        // Continues from the stored cursor.
        loadComments(1);
    }

    public void replyToRoot() {
        // Reloads the thread from the first page and shows the progress dialog.
        loadComments(2);
    }
}
