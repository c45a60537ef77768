/*
 * Builds the personal "mine" screen: a header sized around the status bar, a horizontal
 * watch-history list, login state and profile, favorite and watch-later counts, the local download
 * count, draft upload status and a customer-service unread dot. onCreateView sizes the header
 * before binding views, because the scroll handler uses the cover view that setupHeader assigns.
 * Binding also registers a download listener that stays until onDestroyView. Each onResume reloads
 * history, user info, publish status and download count, and listens for dot changes until
 * onPause. The QR flow asks for camera permission, starts CaptureActivity for a result, and routes
 * the scanned string as a URI in onActivityResult.
 */
package com.weibo.planetvideo.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.otto.Subscribe;
import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.base.NoAnimationPage;
import com.weibo.planetvideo.composer.send.job.DraftManager;
import com.weibo.planetvideo.composer.send.a.b.DraftsChangedEvent;
import com.weibo.planetvideo.download.manager.DownloadListener2;
import com.weibo.planetvideo.download.manager.DownloadTask;
import com.weibo.planetvideo.download.manager.VideoDownloadManager;
import com.weibo.planetvideo.feed.model.feedrecommend.SmallVideoEntry;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseAsyncTask;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.common.callback.Callback;
import com.weibo.planetvideo.framework.common.callback.EmptyCallback;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.dot.UnreadDotManager;
import com.weibo.planetvideo.framework.dot.models.UnreadDot;
import com.weibo.planetvideo.framework.dot.interfaces.DotObserver;
import com.weibo.planetvideo.framework.dot.utils.DotBadgeUtils;
import com.weibo.planetvideo.framework.permission.PermissionCallback;
import com.weibo.planetvideo.framework.permission.PermissionsUtil;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.SchemeUtils;
import com.weibo.planetvideo.framework.utils.SharedPreferencesUtils;
import com.weibo.planetvideo.message.data.ServiceCenterItem;
import com.weibo.planetvideo.adapter.HistoryAdapter;
import com.weibo.planetvideo.model.FavoriteCounts;
import com.weibo.planetvideo.model.StateInfo;
import com.weibo.planetvideo.qrcode.CaptureActivity;
import com.weibo.planetvideo.singleton.page.SettingPage;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.util.List;

public class MinePage extends NoAnimationPage {

    private static final String TAG = "MinePage";
    /**
     * Counts download tasks off the main thread and reports the total together with whether any
     * task is in state 1, which later decides if the download icon is shown. For example, three
     * tasks with one in state 1 give StateInfo(3, true).
     */
    private static class DownloadCountTask extends BaseAsyncTask<Void, Void, StateInfo> {

        public DownloadCountTask(Context context, Callback<StateInfo> callback) {
            super(context, callback);
        }

        @Override
        protected StateInfo doInBackground(Void... voids) {
            boolean isDowning = false;
            int count = 0;
            try {
                List<DownloadTask> allTasks = VideoDownloadManager.getInstance().getTasks();
                LogUtils.e(TAG, "tasks.size() = " + allTasks.size());
                for (DownloadTask task : allTasks) {
                    // The loop stops at the first task in state 1, but the total still comes from
                    // the full list size assigned after the loop.
                    if (task.getState() == 1) {
                        isDowning = true;
                        break;
                    }
                }
                count = allTasks.size();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            return new StateInfo(count, isDowning);
        }
    }

    private RecyclerView recyclerView;
    private HistoryAdapter videoAdapter;
    private View logoutText;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView describeView;
    private LinearLayout accountTextContainer;
    private View userLoginWrapper;
    private TextView publishStatusView;
    private View customServiceDot;
    private Toolbar toolbar;
    private View topCoverView;
    private AppBarLayout appBarLayout;
    private DownloadListener2 downloadListener;

    private TextView customerServiceView;

    private TextView collectionCountView;
    private TextView laterReadCountView;
    private TextView downloadCountView;
    private ImageView downloadCountIcon;
    private LinearLayout downloadCountContainer;
    /**
     * Holds the service-center dot state. refreshServiceDot passes it to DotBadgeUtils and reads
     * its type and value back, and onServiceClick resets its value to "0".
     */
    ServiceCenterItem serviceItem;
    /**
     * The last count task started; updateDownloadCount checks it so that only one count runs at a
     * time.
     */
    private BaseAsyncTask<Void, Void, StateInfo> downloadCountTask;


    public MinePage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // Must be created before initViews, because initViews ends with refreshServiceDot, whose
        // callback uses this item.
        serviceItem = new ServiceCenterItem();
        // Runs before initViews so that topCoverView is set before any app bar offset callback
        // reaches onOffsetChanged.
        setupHeader();
        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getSourceContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        videoAdapter = new HistoryAdapter(getSourceContext());
        // The clicked position indexes the adapter's current data, which loadSmallVideos replaces
        // on each resume.
        videoAdapter.setOnItemClickListener((itemView, position) -> playVideo(itemView, position));
        recyclerView.setAdapter(videoAdapter);

        logoutText = findViewById(R.id.logout_text);
        logoutText.setOnClickListener(v -> onLoginClick(v));

        userLoginWrapper = findViewById(R.id.user_login_wrapper);
        avatarView = findViewById(R.id.account_avatar);
        accountTextContainer = findViewById(R.id.ll_account_text_container);
        nicknameView = findViewById(R.id.account_nickname);
        describeView = findViewById(R.id.account_describe);

        publishStatusView = findViewById(R.id.publish_manage_status);

        findViewById(R.id.watch_history_all).setOnClickListener(v -> onHistoryClick(v));
        findViewById(R.id.lateread_video).setOnClickListener(v -> onLaterReadClick(v));
        // Opens the same editable page as history and watch-later, with channel "fav", from
        // onLoggedIn.
        findViewById(R.id.collection_video).setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                Bundle args = getStatisticsInfoArgs();
                args.putString("channel", "fav");
                PageNavigator.openEditablePage(args);
                UmengUtils.onEvent(PlanetApplication.getApp(), "10009");
            }
        });
        findViewById(R.id.publish_manage_all).setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                PageNavigator.openComposerLocationPage(getStatisticsInfoArgs());
            }
        });
        findViewById(R.id.mine_service).setOnClickListener(v -> onServiceClick(v));
        findViewById(R.id.video_download).setOnClickListener(v -> onDownloadClick(v));
        findViewById(R.id.goto_setting).setOnClickListener(v -> onSettingClick(v));
        findViewById(R.id.channelSubscribe).setOnClickListener(v -> onChannelClick(v));
        findViewById(R.id.goto_qrcode).setOnClickListener(v -> onScanClick(v));

        appBarLayout = findViewById(R.id.main_appbar);
        // The cast selects the OnOffsetChangedListener overload, since a bare lambda would match
        // both addOnOffsetChangedListener overloads.
        appBarLayout.addOnOffsetChangedListener(
                (AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> onOffsetChanged(appBarLayout, i));
        customServiceDot = findViewById(R.id.customServiceDot);
        customerServiceView = findViewById(R.id.tvCustomerService);
        collectionCountView = findViewById(R.id.tv_collection_count);
        laterReadCountView = findViewById(R.id.tv_lateread_count);
        downloadCountView = findViewById(R.id.tv_video_download_count);
        downloadCountIcon = findViewById(R.id.iv_video_download_count_icon);
        downloadCountContainer = findViewById(R.id.ll_video_download_count_container);
        // The listener is built once and kept in a field so that onDestroyView can remove the same
        // instance. Every download event it receives leads to updateDownloadCount.
        initDownloadListener();
        VideoDownloadManager.getInstance().addListener(downloadListener);
        // Loads the dot once at creation; later updates arrive through dotListener, but only while
        // the page is resumed.
        refreshServiceDot();
    }

    private void playVideo(View itemView, int position) {
        PageNavigator.openVideo(getWeiboContext(), videoAdapter.getItem(position).getVideoInfo());
    }

    private void onLoginClick(View v) {
        // When a user is already logged in, the click does nothing.
        if (!AccountUtils.isLoggedIn()) {
            Router.getInstance().build("login").navigate(MinePage.this);
        }

    }

    private void onHistoryClick(View v) {
        Bundle args = getStatisticsInfoArgs();
        args.putString("channel", "history");
        PageNavigator.openEditablePage(args);
        UmengUtils.onEvent(PlanetApplication.getApp(), "10025");
    }

    private void onLaterReadClick(View v) {
        Bundle args = getStatisticsInfoArgs();
        args.putString("channel", "later");
        PageNavigator.openEditablePage(args);
        UmengUtils.onEvent(PlanetApplication.getApp(), "10024");
    }

    private void onServiceClick(View v) {
        Router.getInstance().build(SchemeUtils.buildSchemeUri("customer_service")).navigate(MinePage.this);
        UmengUtils.onEvent(PlanetApplication.getApp(), "10022");
        // Clears the dot on several levels at once: the view, the local serviceItem value, the
        // "ServiceCenter" dot node, and the "meself" count. This keeps a later refreshServiceDot
        // from showing it again with stale data.
        if (customServiceDot != null) {
            customServiceDot.setVisibility(View.GONE);
        }
        if (serviceItem != null) {
            serviceItem.setDotValue("0");
        }
        UnreadDotManager.getInstance().deleteDotNode(BaseApp.getApp(), "ServiceCenter");
        // 清除dot，重置未读dot
        UnreadDotManager.getInstance().setDotCount(BaseApp.getApp(), "meself", 0);
    }

    private void onDownloadClick(View v) {
        Bundle bundle = getStatisticsInfoArgs();
        PageNavigator.openDownloadPage(bundle);
    }

    private void onSettingClick(View v) {
        PageNavigator.pushPage(SettingPage.class, getStatisticsInfoArgs());
    }

    private void onChannelClick(View v) {
        Router.getInstance().build(Uri.parse("wbplanet://channel/channel_management")).navigate(MinePage.this);
    }

    /**
     * The code sent with the scanner intent; onActivityResult handles only results that carry it.
     */
    private final int scanRequestCode = 1001;
    private void onScanClick(View v) {
        // The scanner starts through the fragment, so its result comes back to onActivityResult. A
        // denied camera permission does nothing.
        PermissionsUtil.requestPermissions(getContext(), new PermissionCallback() {
            @Override
            public void onGranted(String[] permission) {
                Intent intent = new Intent(getSourceContext(), CaptureActivity.class);
                getFragment().startActivityForResult(intent, scanRequestCode);
            }

            @Override
            public void onDenied(String[] deniedPermission) {

            }
        }, false, Manifest.permission.CAMERA);
    }

    /**
     * Fades the top cover in as the app bar collapses: alpha is |offset| / totalScrollRange,
     * capped at 1. For example, range 300 and offset -150 give 0.5, and offset -300 gives 1. A
     * range of 0 takes the first branch, so there is no division by zero.
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        float max = appBarLayout.getTotalScrollRange();
        float appBarOffsetAlpha;
        float abs = Math.abs(offset);
        if (abs >= max) {
            appBarOffsetAlpha = 1;
        } else {
            appBarOffsetAlpha = abs / max;
        }
        topCoverView.setAlpha(appBarOffsetAlpha);
    }

    private void initDownloadListener() {
        // The null check keeps one instance, so a second call cannot leave an earlier registered
        // listener unreachable for removal.
        if (downloadListener == null) {
            downloadListener = new DownloadListener2() {
                @Override
                public void onIdle() {
                    LogUtils.e(TAG, "onInitStateChanged_1");
                    updateDownloadCount();
                }

                @Override
                public void onStateChanged(DownloadTask downloadTaskItem, int state) {
                    LogUtils.e(TAG, "onTaskStateChanged_2");
                    updateDownloadCount();
                }

                @Override
                public void onRefresh() {
                    LogUtils.e(TAG, "onTaskListChanged_3");
                    updateDownloadCount();
                }
            };
        }
    }

    private void setupHeader() {
        // The status bar height plus the 10 dp from getCustomTopPadding, in pixels. The toolbar,
        // the white cover and the user info block are all positioned from this value.
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getContext()) + getCustomTopPadding();
        toolbar = findViewById(R.id.toolbar);
        ViewGroup.MarginLayoutParams margin =
                (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        margin.topMargin = statusBarHeight;
        toolbar.setLayoutParams(margin);
        topCoverView = findViewById(R.id.top_white_cover);
        ViewGroup.LayoutParams coverParams = topCoverView.getLayoutParams();
        // The cover spans the toolbar's layout height plus the top offset, so it hides both the
        // toolbar area and the status bar strip once fully opaque.
        coverParams.height = margin.height + statusBarHeight;
        topCoverView.setLayoutParams(coverParams);

        View mineBackground = findViewById(R.id.mine_background);
        // Converts the screen width to dp, scales it by 234/375 and converts back to px, which
        // amounts to width * 234 / 375 px. For example, 1080 px at density 3 gives 360 dp, then
        // 224.64 dp, then 673.92, truncated to 673 px.
        int residHeight =
                (int) (DisplayUtils.getCachedScreenWidth(getContext()) / DisplayUtils.getDensity(getContext())
                        / 375f * 234f * DisplayUtils.getDensity(getContext()));
        mineBackground
                .setLayoutParams(
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                residHeight));

        final View userInfoWrapper = findViewById(R.id.user_info_wrapper);
        // The profile opens with the active user's uid parsed as a long. Long.parseLong throws if
        // the uid string is not numeric.
        userInfoWrapper.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                Bundle args = getStatisticsInfoArgs();
                args.putLong("uid", Long.parseLong(
                        AppCore.getInstance().getService(AccountManager.class).getActiveUser().getUid()));
                args.putBoolean("isMine", true);
                PageNavigator.openUserProfilePage(args);
            }
        });
        userInfoWrapper.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on the first global layout and does nothing
                        // else.
                        userInfoWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        FrameLayout.LayoutParams userParam =
                (FrameLayout.LayoutParams) userInfoWrapper.getLayoutParams();
        // Places the user info block directly below the status bar offset and the toolbar height.
        userParam.setMargins(0, statusBarHeight + margin.height, 0, 0);
        userInfoWrapper.setLayoutParams(userParam);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes every data-backed section on each return to the page, because logins,
        // favorites, drafts and downloads can change on other screens.
        loadSmallVideos();
        refreshUserInfo();
        updatePublishStatus();
        updateDownloadCount();
        // Added here and removed in onPause, so dot changes are applied only while the page is
        // visible.
        UnreadDotManager.getInstance().addListener(dotListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        UnreadDotManager.getInstance().removeListener(dotListener);
    }

    private DotObserver.DotChangeListener dotListener =
            new DotObserver.DotChangeListener() {
                @Override
                public void onDotChanged() {
                    refreshServiceDot();
                }
            };

    private void refreshServiceDot() {
        UnreadDotManager.getInstance()
                .requestUnreadDot(BaseApp.getApp(), new EmptyCallback<UnreadDot>() {
                    @Override
                    public void onSuccess(UnreadDot unreadDot) {
                        super.onSuccess(unreadDot);
                        // The dot is shown only when three conditions hold: applyDotState reports
                        // a change, the dot type is 2, and the value parses to a number above 0.
                        // Any other outcome hides it, including an unchanged state, another type,
                        // or a value like "abc" that fails to parse. For example, "3" shows the
                        // dot and "0" hides it.
                        boolean isChanged = DotBadgeUtils.applyDotState(unreadDot, serviceItem, serviceItem);
                        if(isChanged) {
                            serviceItem.setValid(0);
                            if(serviceItem.getDotType() == 2) {
                                try {
                                    int number = Integer.parseInt(serviceItem.getDotValue());
                                    if(number > 0) {
                                        if(customServiceDot != null) {
                                            customServiceDot.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if(customServiceDot != null) {
                                            customServiceDot.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    if(customServiceDot != null) {
                                        customServiceDot.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                if(customServiceDot != null) {
                                    customServiceDot.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if(customServiceDot != null) {
                                customServiceDot.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    @Override
    protected int getCustomTopPadding() {
        // 10 dp converted to pixels; setupHeader adds it to the status bar height.
        return KeyboardUtils.dipToPx(getContext(), 10);
    }

    private void loadSmallVideos() {   // 获取播放列表
        ApiRequests.getPlayHistoryList(this,
                new com.weibo.planetvideo.framework.common.network.target.MTarget<SmallVideoEntry>() {
                    @Override
                    public void onRequestSuccess(SmallVideoEntry data) {
                        super.onRequestSuccess(data);
                        // A null response or list leaves the previous history in place. The list
                        // is hidden when the new data is empty.
                        if (data != null && data.getShowList() != null) {
                            videoAdapter.setData(data.getShowList());
                            videoAdapter.notifyDataSetChanged();
                            if (videoAdapter.getItemCount() == 0) {
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                    }
                });
    }

    /**
     * Set by showUserInfo once real user info is displayed, and cleared when a logout is seen.
     * While it is true, each resume skips the user request and only reloads the counts.
     */
    private boolean userInfoLoaded;

    private void refreshUserInfo() {
        if (AccountUtils.isLoggedIn()) {
            if (!userInfoLoaded) {
                User activeUser = AppCore.getInstance().getService(AccountManager.class).getActiveUser();
                // Shows the locally held user info at once, then requests fresh data. On this
                // path, counts are loaded only from the success callback.
                updateLoginState(true);
                ApiRequests.getUser(this, Long.parseLong(activeUser.getUid()),
                        activeUser.getScreen_name(),
                        new MTarget<UserInfo>() {
                            @Override
                            public void onRequestSuccess(UserInfo data) {
                                saveUserInfo(data);
                            }

                            public void saveUserInfo(UserInfo data) {
                                // Stores the fetched info in AccountManager and preferences, then
                                // renders again from AccountManager so the view matches what was
                                // saved.
                                AppCore.getInstance().getService(AccountManager.class).setFullUserInfo(data);
                                SharedPreferencesUtils.put(BaseApp.getApp(), "user_name", data.getScreen_name());
                                SharedPreferencesUtils.put(BaseApp.getApp(), "user_id", data.getUid());
                                SharedPreferencesUtils.put(BaseApp.getApp(), "user_avatar", data.getAvatar_large());
                                // Any reader of these values must use these key strings exactly as
                                // written.
                                SharedPreferencesUtils.put(BaseApp.getApp(), "user _describe", data.getDescription());
                                updateLoginState(true);
                                loadVideoCounts();
                            }
                        });
            } else {
                loadVideoCounts();
            }
        } else {
            userInfoLoaded = false;
            updateLoginState(false);
        }
    }


    public void updateLoginState(boolean isLogin) {
        if (isLogin) {
            // The full user info arrives through a callback. showUserInfo falls back to the
            // default avatar when that info is null.
            AppCore.getInstance().getService(AccountManager.class).getFullUserInfo(userInfo -> {
                showUserInfo(userInfo);
            });
        } else {
            showDefaultAvatar();
        }
    }

    private void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            userInfoLoaded = true;
            userLoginWrapper.setVisibility(View.VISIBLE);
            logoutText.setVisibility(View.GONE);
            nicknameView.setText(userInfo.getScreen_name());
            String describe = userInfo.getDescription();
            // With a description, the text block aligns to the top; without one, the name alone is
            // centered vertically.
            if (!TextUtils.isEmpty(describe)) {
                describeView.setText(describe);
                describeView.setVisibility(View.VISIBLE);
                accountTextContainer.setGravity(Gravity.TOP);
            } else {
                describeView.setVisibility(View.GONE);
                accountTextContainer.setGravity(Gravity.CENTER_VERTICAL);
            }
            // With an empty avatar URL no load is started, so the view keeps whatever image it
            // already shows.
            if (!TextUtils.isEmpty(userInfo.getAvatar_large())) {
                ImageLoader.with(BaseApp.getApp()).load(userInfo.getAvatar_large()).circleCrop()
                        .placeholder(R.drawable.login_head_log_out)
                        .into(avatarView);
            }
        } else {
            showDefaultAvatar();
        }
    }

    private void loadVideoCounts() {
        ApiRequests.getProfilePageCount(this, new MTarget<FavoriteCounts>() {
            @Override
            public void onRequestSuccess(FavoriteCounts data) {
                showCounts(data);
            }

            public void showCounts(FavoriteCounts data) {
                showVideoCounts(data);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.logException(e);
            }
        });
    }

    private void showVideoCounts(FavoriteCounts data) {
        // A null response hides both labels. Otherwise each label appears only for a positive
        // count, for example 1500 shown as "999+个视频".
        if (data == null) {
            collectionCountView.setVisibility(View.GONE);
            laterReadCountView.setVisibility(View.GONE);
            return;
        }
        if (data.getMyFavoritesCount() > 0) {
            collectionCountView.setVisibility(View.VISIBLE);
            collectionCountView.setText(formatCount(data.getMyFavoritesCount()).concat("个视频"));
        } else {
            collectionCountView.setVisibility(View.GONE);
        }
        if (data.getWatchLaterCount() > 0) {
            laterReadCountView.setVisibility(View.VISIBLE);
            laterReadCountView.setText(formatCount(data.getWatchLaterCount()).concat("个视频"));
        } else {
            laterReadCountView.setVisibility(View.GONE);
        }
    }

    private void updateDownloadCount() {
        // While a count task is running, new requests are dropped, and the running task's result
        // stands for them. This collapses bursts of download events into one count.
        if (downloadCountTask != null && downloadCountTask.isExecuting()) {
            return;
        }
        LogUtils.e(TAG, "updateDownloadCount_4");

        downloadCountTask = new DownloadCountTask(BaseApp.getApp(), new EmptyCallback<StateInfo>() {
            @Override
            public void onSuccess(StateInfo entry) {
                // A zero total hides the whole download row. Otherwise the icon appears only when
                // some task was in state 1.
                if (entry.value == 0) {
                    downloadCountContainer.setVisibility(View.GONE);
                } else {
                    downloadCountContainer.setVisibility(View.VISIBLE);
                    downloadCountView.setVisibility(View.VISIBLE);
                    downloadCountIcon.setVisibility(entry.enabled ? View.VISIBLE : View.GONE);
                    downloadCountView.setText(formatCount(entry.value).concat("个视频"));
                }
            }
        });
        AsyncTaskRunner.getInstance().execute(downloadCountTask);
    }

    private String formatCount(int count) {
        // Caps the display at three digits: 999 gives "999" and 1000 gives "999+". Values of 999
        // or less, including negative ones, are printed unchanged.
        if (count > 999) {
            return "999+";
        }
        return String.valueOf(count);
    }

    @Override
    public void refresh() {
    }

    @Override
    public String getUICode() {
        return "30000477";
    }

    @Override
    public void onDestroyView() {
        if (downloadListener != null) {
            // Unregisters the listener added in initViews, so the download manager no longer calls
            // back into this page.
            VideoDownloadManager.getInstance().removeListener(downloadListener);
        }
        super.onDestroyView();
    }

    private void showDefaultAvatar() {
        logoutText.setVisibility(View.VISIBLE);
        userLoginWrapper.setVisibility(View.GONE);
        // Shows the same drawable that serves as the placeholder for the logged-in avatar.
        avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.login_head_log_out));
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_mine_layout_new;
    }

    @Override
    protected boolean autoLayoutStatusBar() {
        return false;
    }


    /**
     * 处理草稿箱item状态
     */
    @Subscribe
    public void handleQueueChanged(DraftsChangedEvent event) {
        // Re-reads the state from DraftManager instead of the event, so it always shows the
        // current state.
        updatePublishStatus();
    }

    private void updatePublishStatus() {
        int state = DraftManager.getInstance().getState();
        // State 0 hides the label, 1 shows uploading and 2 shows failure. Any other value leaves
        // the label as it was.
        if (state == 0) {
            publishStatusView.setVisibility(View.GONE);
        } else if (state == 1) {
            publishStatusView.setVisibility(View.VISIBLE);
            publishStatusView.setText("视频上传中");
        } else if (state == 2) {
            publishStatusView.setVisibility(View.VISIBLE);
            publishStatusView.setText("上传失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan started with scanRequestCode is handled. The scanned string is
        // parsed as a URI and routed with "key_browser_launch_model" set to 2.
        if (resultCode == Activity.RESULT_OK && requestCode == scanRequestCode) {
            String result = data.getStringExtra(CaptureActivity.DATA_KEY);
            Bundle bundle = new Bundle();
            bundle.putInt("key_browser_launch_model", 2);
            Router.getInstance().build(Uri.parse(result)).setExtras(bundle).navigate(MinePage.this);
        }
    }
}
