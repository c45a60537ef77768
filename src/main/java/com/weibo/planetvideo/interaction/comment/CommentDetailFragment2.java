/*
 * Shows the reply thread of one comment in a pull-to-refresh list and lets the user reply to it or
 * to any reply in it. onCreateView builds the list, its adapter delegates and a ReplyPresenter,
 * and the presenter then drives loading, paging and replying through the list, arguments and
 * adapter it was handed. Otto bus events feed back into the page: posted comments are inserted
 * into the list, reply requests go to the presenter, and sort changes are written into the
 * arguments. While resumed the page sets a shared AutoNextState flag, which is cleared again when
 * it is closed by the close button or by the drag-down gesture.
 */
package com.weibo.planetvideo.interaction.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.ImmediatePage;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.LoadMoreRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.NoContentDelegate;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.interaction.adapter.CommentAdapter;
import com.weibo.planetvideo.interaction.adapter.CommentHeaderAdapter;
import com.weibo.planetvideo.interaction.adapter.SubCommentAdapter;
import com.weibo.planetvideo.interaction.comment2.ReplyPresenter;
import com.weibo.planetvideo.interaction.event.CommentEvent;
import com.weibo.planetvideo.interaction.event.CommentPositionEvent;
import com.weibo.planetvideo.interaction.event.SortEvent;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.model.AutoNextState;
import com.weibo.planetvideo.widgets.DragDismissLayout;

public class CommentDetailFragment2 extends ImmediatePage implements View.OnClickListener {
    private PullToRefreshRecyclerView recyclerView;
    /**
     * Shared with the presenter and also edited directly by commentDone, so both write into the
     * same item list.
     */
    private CardListAdapterManager adapter;
    /**
     * Created only in onCreateView; the refresh listeners, onClick and the bus handlers all call
     * it, so they rely on onCreateView having got past the comment check.
     */
    private ReplyPresenter presenter;
    private ImageView avatarView;

    public CommentDetailFragment2(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        TextView inputView = (TextView) findViewById(R.id.content_input);
        inputView.setOnClickListener(this);
        // Guests get a log-in prompt as the input hint; signed-in users see a reply hint naming
        // the author of the comment, with an empty name when that comment has no user.
        if (AccountUtils.isGuest()) {
            inputView.setText("登录后才能发表评论呦~");
        } else {
            Comment comment = (Comment) arguments.getSerializable("comments");
            // With no comment in the arguments, setup stops here, so the list, adapter, presenter,
            // close button, avatar and drag handling are never wired for this page.
            if (comment == null) {
                return;
            }
            UserInfo user = comment.user;
            inputView.setText("回复" + (user != null ? user.getScreen_name() : "") + ":");
        }
        recyclerView = (PullToRefreshRecyclerView) findViewById(R.id.comment_listview);
        recyclerView.setViewStateView(LayoutInflater.from(getContext()).inflate(R.layout.feed_list_loading_view, null),
                IViewState.VIEW_STATE.LOADING);
        // Pull-to-refresh, load-more and retry all go to the presenter; a retry simply asks for
        // the next page again.
        recyclerView.setRefreshAndLoadMoreListener(new RefreshListener() {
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
        // Delegates are added inside init in this order: the header with its sort tab hidden,
        // sub-comment rows, comment rows, then an empty-content row.
        adapter = new CardListAdapterManager(this) {
            @Override
            protected void init() {
                CommentHeaderAdapter headerAdapter = new CommentHeaderAdapter(false);
                headerAdapter.setSortTabVisible(false);
                addDelegate(headerAdapter);
                addDelegate(new SubCommentAdapter());
                addDelegate(new CommentAdapter(true));
                addDelegate(new NoContentDelegate());
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
        // The presenter must be built after the adapter is attached, because it works on the same
        // list, arguments and adapter instance.
        presenter = new ReplyPresenter(recyclerView, arguments, this, adapter);

        // Shows the loading view and turns off pull-to-refresh before the first page is requested.
        recyclerView.setLoading();
        recyclerView.setRefreshEnable(false);
        presenter.refresh();

        findViewById(R.id.close_button).setOnClickListener(this::onCloseClicked);
        avatarView = (ImageView) findViewById(R.id.account_avatar);
        AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
        // The account service passes the user's full info to updateAvatar, which also covers the
        // signed-out case.
        accountManager.getFullUserInfo(this::updateAvatar);

        DragDismissLayout dragLayout = (DragDismissLayout) findViewById(R.id.ddl_pull_down_container);
        dragLayout.setCallBack(new DragDismissLayout.OnDragDismissListener() {
            @Override
            public void onDragDismiss() {
                closeDetail();
            }
        });

        // A pull-down on the list is handed to the drag layout, so the same gesture can drag the
        // whole page down and end in closeDetail.
        recyclerView.setPullDownListener(new LoadMoreRecyclerView.PullDownListener() {
            @Override
            public void onPullDown(MotionEvent event) {
                dragLayout.startDrag(event);
            }
        });
    }

    private void onCloseClicked(View v) {
        closeDetail();
    }

    /**
     * A null user shows the logged-out image; a user whose large avatar URL is empty leaves the
     * view unchanged; otherwise the avatar loads as a circle with the logged-out image as
     * placeholder.
     */
    private void updateAvatar(UserInfo userInfo) {
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getAvatar_large())) {
                ImageLoader.with(getSourceContext())
                        .load(userInfo.getAvatar_large())
                        .asCircle()
                        .placeholder(R.drawable.login_head_log_out)
                        .into(avatarView);
            }
        } else {
            avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.login_head_log_out));
        }
    }

    /**
     * Navigates back, then clears the flag that onResume set and posts PlaceholderEvent so bus
     * subscribers see the change.
     */
    private void closeDetail() {
        PageNavigator.goBack();
        AutoNextState.getInstance().isShowSecCommentDetail = false;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        AutoNextState.getInstance().isShowSecCommentDetail = true;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Only the input box is handled here; guests are sent to the login route, others start a
        // reply with null rather than a specific comment.
        if (view.getId() == R.id.content_input) {
            if (AccountUtils.isGuest()) {
                Router.getInstance().build("login").navigate(this);
            } else {
                presenter.replyToComment(null);
            }
        }
    }

    @Subscribe
    public void commentDone(CommentPositionEvent event) {
        Comment comment = event.getComment();
        // Positions 1 and 2 are treated alike: the comment's content is parsed for its type and it
        // is inserted at adapter index 2; any other position, or a null comment, leaves the list
        // untouched.
        if (comment != null && event.getPosition() == 2) {
            comment.parseContent(comment.type);
            adapter.getEditor()
                    .insert(comment, 2)
                    .notifyDataSetChanged();
        } else if (comment != null && event.getPosition() == 1) {
            comment.parseContent(comment.type);
            adapter.getEditor()
                    .insert(comment, 2)
                    .notifyDataSetChanged();
        }
    }

    @Subscribe
    public void doComment(CommentEvent event) {
        // Same guest check as the input box, but the reply targets the comment carried by the
        // event.
        if (AccountUtils.isGuest()) {
            Router.getInstance().build("login").navigate(this);
        } else {
            presenter.replyToComment(event.getComment());
        }
    }

    @Subscribe
    public void onSwitchTab(SortEvent event) {
        // Writes the chosen sort type into the arguments bundle that the presenter was also given,
        // then calls replyToRoot.
        arguments.putInt("switch_btn_type", event.getType());
        presenter.replyToRoot();
    }

    @Override
    protected int getContentView() {
        return R.layout.video_sec_comment_detail_layout;
    }

    @Override
    public String getUICode() {
        return "30000479";
    }
}
