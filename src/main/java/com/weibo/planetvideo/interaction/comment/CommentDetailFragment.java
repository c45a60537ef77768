/*
 * Shows a video's comment list with pull-to-refresh and paging, plus an input bar that opens the
 * composer or, for guests, the login page. A CommentPresenter owns loading, sending, replying and
 * sort switching; this page wires the list view and adapter delegates to it and forwards bus
 * events to it. Comments posted elsewhere come back as CommentPositionEvent and are inserted
 * directly into the adapter without a reload. Visibility and scroll state are written to the
 * shared AutoNextState, each change followed by a PlaceholderEvent.
 */
package com.weibo.planetvideo.interaction.comment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.weibo.utils.AppLog;
import com.squareup.otto.Subscribe;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.RecyclerPage;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.NoContentDelegate;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.interaction.adapter.CommentAdapter;
import com.weibo.planetvideo.interaction.adapter.CommentHeaderAdapter;
import com.weibo.planetvideo.interaction.comment2.CommentPresenter;
import com.weibo.planetvideo.interaction.event.CommentEvent;
import com.weibo.planetvideo.interaction.event.CommentPositionEvent;
import com.weibo.planetvideo.interaction.event.SortEvent;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.video.event.DelayedAction;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.model.AutoNextState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评论详情页Fragment
 */

public class CommentDetailFragment extends RecyclerPage implements View.OnClickListener {
    private PullToRefreshRecyclerView commentListView;
    private CommentPresenter presenter;
    private ImageView avatarView;
    private CardListAdapterManager commentAdapter;
    /**
     * Makes onResume start the initial load only once; later resumes keep the loaded list.
     */
    private boolean firstLoad = true;
    /**
     * Kept for the analytics event sent when the input bar is tapped.
     */
    private long mediaId;


    public CommentDetailFragment(BaseFragment parent) {
        super(parent);
    }


    @Override
    protected int getContentView() {
        return R.layout.comment_detail_layout;
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // Assumes the arguments always carry a "video_info" VideoInfo.
        VideoInfo videoInfo = (VideoInfo) arguments.getSerializable("video_info");
        mediaId = videoInfo.getMediaId();
        TextView textView = findViewById(R.id.content_input);
        textView.setOnClickListener(this);
        if (AccountUtils.isGuest()) {
            textView.setText("登录后才能发表评论唷~");
        } else {
            textView.setText("说点什么...");
        }
        commentListView = findViewById(R.id.comment_listview);
        // The callbacks read the presenter field when they fire, so they work even though the
        // presenter is created a few lines below.
        commentListView.setRefreshAndLoadMoreListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }

            @Override
            public void onLoadMore() {
                presenter.loadNextPage();
            }

            @Override
            public void onRetryLoadMore() {
                presenter.loadNextPage();
            }
        });

        // Delegates handle the header row, comment rows and the no-content placeholder that
        // commentDone removes.
        commentAdapter = new CardListAdapterManager(this) {
            @Override
            protected void init() {
                addDelegate(new CommentHeaderAdapter(false));
                addDelegate(new CommentAdapter(false));
                addDelegate(new NoContentDelegate());
            }
        };
        commentListView.setAdapter(commentAdapter.getAdapter());
        commentListView.setViewStateView(LayoutInflater.from(getContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        // Created after the adapter and list view exist because the presenter takes both.
        presenter = new CommentPresenter(commentListView, arguments, this, commentAdapter);
        commentListView.setRefreshEnable(true);
        commentListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the "on top" flag mirrors whether load-more is enabled;
                // any drag clears it, and each change is announced with a PlaceholderEvent.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AutoNextState.getInstance().isCommentDetailOnTop = commentListView.isLoadMoreEnabled();
                    MainThreadBus.getInstance().post(new PlaceholderEvent());
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AutoNextState.getInstance().isCommentDetailOnTop = false;
                    MainThreadBus.getInstance().post(new PlaceholderEvent());
                }
            }
        });

        avatarView = findViewById(R.id.account_avatar);
        // Account info arrives through a callback, and updateAvatar handles a null result.
        AppCore.getInstance().getService(AccountManager.class).getFullUserInfo(this::updateAvatar);
        AppLog.d("lastInfo2", getLastStatisticsInfo().getInfo().toString());
    }

    /**
     * 未登录状态下的头像采用默认的
     */
    private void updateAvatar(UserInfo userInfo) {
        // A user with an empty large-avatar URL leaves the current image unchanged; only a null
        // user resets it to the logged-out picture.
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getAvatar_large())) {
                ImageLoader.with(getSourceContext())
                        .load(userInfo.getAvatar_large())
                        .circleCrop()
                        .placeholder(R.drawable.login_head_log_out)
                        .into(avatarView);
            }
        } else {
            avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.login_head_log_out));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> map = new HashMap<>();
        map.put("10037", "10037");
        UmengUtils.onEvent(PlanetApplication.getApp(), "10037", map);
        AutoNextState.getInstance().isShowCommentDetail = true;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
        // The first resume shows the loading state and requests the first page.
        if (firstLoad) {
            commentListView.setLoading();
            presenter.refresh();
            firstLoad = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the flag is cleared here; no PlaceholderEvent is posted on pause.
        AutoNextState.getInstance().isShowCommentDetail = false;
    }


    @Override
    public String getUICode() {
        return "30000479";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.content_input) {
            HashMap<String, String> map = new HashMap<>();
            // The media id is sent as the VideoID attribute of the analytics event.
            map.put("VideoID", "" + mediaId);
            UmengUtils.onEvent(PlanetApplication.getApp(), "10012", map);

            if (AccountUtils.isGuest()) {
                Router.getInstance().build("login").navigate(this);
            } else {
                // Posted through the bus as a zero-delay action, so the presenter's sendComment
                // runs from the bus rather than inside this click handler.
                Runnable runnable = this::reloadComments;
                MainThreadBus.getInstance().post(new DelayedAction(0, runnable));
            }
        }
    }

    private void reloadComments() {
        presenter.sendComment();
    }

    /**
     * 添加发表的评论
     */
    @Subscribe
    public void commentDone(CommentPositionEvent event) {
        // The no-content placeholder is removed first so that a new comment does not sit next to
        // an empty-state row.
        ArrayList<NoContentDelegate.NoContentStateKey> keys = commentAdapter.getAdapter().getItemsOfType(NoContentDelegate.NoContentStateKey.class);
        AdapterManager.Editor editor = commentAdapter.getEditor();
        if (keys != null && keys.size() > 0) {
            editor.remove(keys.get(0));
        }
        Comment comment = event.getComment();
        if (comment != null) {
            if (event.getPosition() == 0) {
                //〈1〉一级评论
                comment.parseContent(comment.type);
                // A top-level comment goes in after the first item; for example [header, c1]
                // becomes [header, new, c1], while a list holding only one item gets the comment
                // appended.
                if (editor.getItems().size() > 1) {
                    editor.insert(comment, 1)
                            .notifyDataSetChanged();
                } else {
                    editor.add(comment)
                            .notifyDataSetChanged();
                }
            } else if (event.getPosition() == 1) {
                //〈2〉二级评论
                List items = editor.getItems();
                // For a reply, the first comment whose id matches reply_comment.id gets the new
                // reply put first in its child list and is re-parsed; without a match, or for any
                // other position, nothing is inserted.
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    if (item instanceof Comment) {
                        if (comment.reply_comment != null && ((Comment) item).id == comment.reply_comment.id) {
                            Comment tmpComment = (Comment) editor.get(i);
                            ArrayList<Comment> comments = tmpComment.getComments();
                            if(comments == null){
                                comments = new ArrayList<>();
                            }
                            comments.add(0, comment);
                            tmpComment.setComments(comments);
                            tmpComment.parseContent(tmpComment.type);
                            editor.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void doComment(CommentEvent event) {
        // Guests are sent to login instead of replying.
        if (AccountUtils.isGuest()) {
            Router.getInstance().build("login").navigate(this);
        } else {
            presenter.replyToComment(event.getComment());
        }
    }

    /**
     * 切换了tab
     */
    @Subscribe
    public void onSwitchTab(SortEvent event) {
        presenter.switchCommentType(event.getType());
    }


    @Override
    protected RecyclerView getRecyclerView() {
        return commentListView.getRecyclerView();
    }

    @Override
    public void onPageRefreshed(Bundle arguments) {
        // The new arguments go to the presenter in every case; only when "refresh_command" is
        // missing or 0 does the list also jump to the top and reload.
        super.onPageRefreshed(arguments);
        presenter.setArguments(arguments);
        if (arguments.getInt("refresh_command", 0) == 0) {
            commentListView.getRecyclerView().scrollToPosition(0);
            presenter.refresh();
        }
    }

}
