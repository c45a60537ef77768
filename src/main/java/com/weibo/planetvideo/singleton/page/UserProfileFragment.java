/*
 * Shows a user's profile page: a collapsing header with avatar, name, counts, gender badge, follow
 * button and vote-pick banner, above a three-tab pager of the user's videos, liked videos and
 * albums. onCreateView reads the user from the arguments, which hold either a serialized UserInfo
 * or a uid or screen name. If a full UserInfo came in, it fills the header at once, then sizes the
 * header and requests the user from the network. On success the fetched UserInfo replaces the
 * field, and the header, vote banner and pager are rebuilt, so several tap handlers do nothing
 * until a UserInfo is present. The app bar's scroll offset drives header fades and the status bar
 * tone. A follow event subscription swaps the intro area for a user recommendation list.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.CircleTransform;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.card.view.MultiUserRecommendView;
import com.weibo.planetvideo.feed.adapter.FeedPagerAdapter;
import com.weibo.planetvideo.feed.model.feedrecommend.PickVoteInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.PlanetGender;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.statistics.SessionLog;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.BundleJsonUtils;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.gallery.GalleryLauncher;
import com.weibo.planetvideo.gallery.model.PicInfo;
import com.weibo.planetvideo.gallery.model.PicItem;
import com.weibo.planetvideo.interaction.event.FollowResultEvent;
import com.weibo.planetvideo.singleton.fragment.AttachCheckFragment;
import com.weibo.planetvideo.singleton.fragment.SwitchablePageFragment;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.AppConstants;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.ActionDialog;
import com.weibo.planetvideo.utils.dialog.VideoActionDialog;
import com.weibo.planetvideo.widgets.MixFollowBtn;
import com.weibo.planetvideo.widgets.magicindicator.MagicIndicator;
import com.weibo.planetvideo.widgets.magicindicator.MagicIndicatorHelper;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.NavigatorAdapter;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A page object built around a host BaseFragment; the tab fragments are added through that host's
 * child fragment manager.
 */
public class UserProfileFragment extends AbsPage implements View.OnClickListener {

    /**
     * Channel values put into each tab fragment's arguments; setupViewPager assigns one per tab
     * index.
     */
    public static String VIDEO_LIST_CHANNEL = "VIDEO_LIST";
    public static String LIKE_VIDEO_LIST_CHANNEL = "LIKE_VIDEO_LIST";
    public static String ALBUM_LIST_CHANNEL = "ALBUM_LIST";

    /**
     * Base tab labels; setupViewPager overwrites each entry in place with "label,count", e.g. a
     * video count of 120 yields "视频,99+", and the navigator displays only the part before the
     * comma.
     */
    private String[] tabTitles = {"视频", "赞过", "专辑"};

    private FeedPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Index of the pager page last marked visible; onPageSelected, onResume and onPause use it to
     * switch that page's hidden state.
     */
    private int currentPage;
    /**
     * Tab fragments built by setupViewPager; null until the user loads, and empty when the loaded
     * uid is 0, which onVideoClick checks for.
     */
    private List<BasePageFragment> fragments;

    /**
     * True when the profile belongs to the active account, matched by uid or, lacking one, by
     * screen name; it hides the follow button and picks fid.
     */
    private boolean isSelf;

    private UserInfo userInfo;
    private TextView nameText;
    private TextView introductionText;
    private TextView titleUsername;
    private TextView followCountText, fansCountText, videoCountText;
    private ImageView avatarView;
    private ImageView backButton, backButtonBlack;
    private ImageView moreButton, moreButtonBlack;
    private MagicIndicator magicIndicator;
    /**
     * Page id returned by getFid; initData switches it to the mine value on the user's own
     * profile.
     */
    private String fid = "profile_others";
    private AppBarLayout appBarLayout;
    /**
     * Set once the header is more than half collapsed and returned by shouldBeDarkStatusBar.
     */
    private boolean darkStatusBar;
    private ImageView genderIcon;
    private PlanetGender gender;
    /**
     * Must be set through setPageDataProvider before the network user arrives, since
     * setupViewPager asks it whether the host is still attached.
     */
    private AttachCheckFragment.AttachChecker pageDataProvider;
    private MixFollowBtn followButton;
    private View votePickContainer;
    private ImageView votePickIcon;
    private TextView votePickTitle;
    private Toolbar toolbar;
    private View mineBackground;
    private View userInfoWrapper;
    private View userInfoAlphaCover;
    private FrameLayout avatarIntroLayout;
    private MultiUserRecommendView multiUserRecommendView;
    /**
     * User id and screen name used for the profile request; either may be unknown, shown as 0 or
     * null.
     */
    private long uid;
    private String screenName;
    LayoutInflater inflater;

    public UserProfileFragment(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * Runs the whole setup chain once the base page has created its view.
     */
    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // Inflater from the source context, reused later by the more menu to build its dialog
        // items.
        inflater = LayoutInflater.from(getSourceContext());
        initData();
    }

    private void initData() {
        // A full UserInfo in the arguments takes priority; its uid and screen name then feed the
        // request at the end.
        userInfo = (UserInfo) arguments.getSerializable("user");
        if (userInfo != null) {
            uid = userInfo.getUid();
            isSelf = TextUtils.equals(String.valueOf(uid), AccountUtils.getActiveUser().getUid());
            screenName = this.userInfo.getScreen_name();
        } else {
            // Without a UserInfo, the uid may arrive as a long or as a string; a missing or
            // non-numeric string leaves uid at 0.
            uid = arguments.getLong("uid");
            if (uid == 0) {
                try {
                    uid = Long.valueOf(arguments.getString("uid"));
                } catch (NumberFormatException e) {
                }
            }
            screenName = arguments.getString("screen_name");
            // The ownership check falls back to the screen name only when no uid is known; with
            // neither, isSelf stays false.
            if (uid != 0) {
                isSelf = TextUtils.equals(String.valueOf(uid), AccountUtils.getActiveUser().getUid());
            } else if (!TextUtils.isEmpty(screenName)) {
                isSelf = TextUtils.equals(screenName, AccountUtils.getActiveUser().getScreen_name());
            }
        }
        fid = isSelf ? "profile_mine" : "profile_others";
        // Reports a page event carrying the uid as text, e.g. "0" when only a screen name was
        // given.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        UmengUtils.onEvent(PlanetApplication.getApp(), "10015", params);
        // Views are bound before bindUserInfo and adjustHeaderLayout touch them, and the request
        // comes last so its callback finds every view ready.
        bindViews();
        // With a passed-in UserInfo the header shows at once instead of waiting for the request.
        if (userInfo != null) {
            bindUserInfo();
        }
        adjustHeaderLayout();
        loadUserFromNetwork();
    }

    private void bindViews() {
        nameText = findViewById(R.id.name);
        introductionText = findViewById(R.id.introduction);
        titleUsername = findViewById(R.id.title_username);
        followButton = findViewById(R.id.mix_follow_btn);
        backButton = findViewById(R.id.back_btn);
        backButtonBlack = findViewById(R.id.back_btn_black);
        moreButton = findViewById(R.id.more_btn);
        moreButtonBlack = findViewById(R.id.more_btn_black);
        genderIcon = findViewById(R.id.imgGender);
        viewPager = findViewById(R.id.viewpager);
        magicIndicator = findViewById(R.id.magic_indicator);
        avatarView = findViewById(R.id.profile_avatar);
        avatarView.setOnClickListener(this);
        followCountText = findViewById(R.id.user_follow_count);
        fansCountText = findViewById(R.id.user_fans_count);
        videoCountText = findViewById(R.id.user_video_count);
        appBarLayout = findViewById(R.id.main_appbar);
        toolbar = findViewById(R.id.toolbar);
        votePickContainer = findViewById(R.id.ll_vote_pick_container);
        votePickIcon = findViewById(R.id.iv_vote_pick_icon);
        votePickTitle = findViewById(R.id.tv_vote_pick_title);
        avatarIntroLayout = findViewById(R.id.fl_avatar_intro_layout);
        multiUserRecommendView = findViewById(R.id.multi_user_recommend_view);

        // The gender badge, avatar and back button are all routed through onClick.
        genderIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Keeps two pages offscreen so all three tabs stay alive while switching.
        viewPager.setOffscreenPageLimit(2);

        // Deferred with post; the behavior is read from the app bar's CoordinatorLayout params
        // inside disableAppBarDrag.
        appBarLayout.post(this::disableAppBarDrag);
        // Every offset change reruns the fade and status bar logic in onAppBarOffsetChanged.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onAppBarOffsetChanged);

        userInfoAlphaCover = findViewById(R.id.userinfo_alpha_cover);

        // Binds the follow button to the current userInfo, which is null when only a uid or screen
        // name was passed; updateFollowButton rebinds it after the load.
        followButton.bindUserSimple(this, userInfo, true);
        followButton.setFollowRecommendFromCode(FollowResultEvent.ACTION_FOLLOW);
        // Guests get no handlers on the follow and fans counts, while the video count stays
        // tappable.
        if (!AccountUtils.isGuest()) {
            findViewById(R.id.follow_wrapper).setOnClickListener(this::onFollowClick);
            findViewById(R.id.fans_wrapper).setOnClickListener(this::onFansClick);
        }
        findViewById(R.id.video_wrapper).setOnClickListener(this::onVideoClick);

        multiUserRecommendView.setStatisticsProvider(this);
        // When the recommendation list reports empty, the avatar and intro area is shown in its
        // place.
        multiUserRecommendView.setListener(new MultiUserRecommendView.EmptyListener() {
            @Override
            public void onEmpty() {
                avatarIntroLayout.setVisibility(View.VISIBLE);
                multiUserRecommendView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Installs a drag callback whose canDrag returns true, so dragging on the app bar itself is
     * allowed in every state. It requires the app bar to sit in a CoordinatorLayout whose params
     * hold an AppBarLayout.Behavior.
     */
    private void disableAppBarDrag() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) params.getBehavior();
        appBarLayoutBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return true;
            }
        });
    }


    /**
     * Turns collapse distance into a progress value from 0 to 1. With a total range of 400 and an
     * offset of -300, progress is 0.75: the title and black icons get 0.75 alpha, the white icons
     * 0.25, and darkStatusBar becomes true since 0.75 exceeds 0.5.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        float overall = (float) appBarLayout.getTotalScrollRange();
        float offset = (float) Math.abs(verticalOffset);
        // Clamps at 1, and a zero scroll range also yields 1 here instead of 0/0.
        float progress = offset >= overall ? 1f : offset / overall;
        darkStatusBar = progress > .5f;
        titleUsername.setAlpha(progress);
        backButtonBlack.setAlpha(progress);
        backButton.setAlpha(1f - progress);
        // The more icons are left alone while hidden, as on the user's own profile.
        if (moreButton.getVisibility() == View.VISIBLE) {
            moreButtonBlack.setAlpha(progress);
            moreButton.setAlpha(1f - progress);
        }
        // darkStatusBar is assigned before this call, so updateStatusBar sees the new tone.
        updateStatusBar();
        userInfoAlphaCover.setAlpha(progress);
    }

    private void onFollowClick(View view) {
        openFollowList();
    }

    private void onFansClick(View view) {
        openFansList();
    }

    private void onVideoClick(View view) {
        // Acts only once tabs exist; it collapses the header and jumps to the video tab at index
        // 0.
        if (fragments != null && fragments.size() > 0) {
            appBarLayout.setExpanded(false);
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Pushes the toolbar below the status bar, sizes the background to the screen width at a
     * 375:250 ratio, and places the user info block below the toolbar.
     */
    private void adjustHeaderLayout() {
        ViewGroup.MarginLayoutParams toolbarLayoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        final int statusbarHeight = DisplayUtils.getStatusBarHeightCompat(getSourceContext());
        toolbarLayoutParams.topMargin = statusbarHeight;
        toolbar.setLayoutParams(toolbarLayoutParams);

        mineBackground = findViewById(R.id.mine_background);
        int toolbarOffset = DisplayUtils.getStatusBarHeight(getContext()) + getCustomTopPadding();
        FrameLayout.LayoutParams backgroundLayoutParams = (FrameLayout.LayoutParams) mineBackground.getLayoutParams();
        // Converts the width to dp, scales by 250/375 and converts back to px, giving two thirds
        // of the width: 1080 px at density 3 is 360 dp, then 240 dp, then 720 px.
        backgroundLayoutParams.height = (int) ((DisplayUtils.getCachedScreenWidth(getContext()) / DisplayUtils.getDensity(getContext())) / 375f * 250 * DisplayUtils.getDensity(getContext()));
        mineBackground.setLayoutParams(backgroundLayoutParams);

        userInfoWrapper = findViewById(R.id.user_info_wrapper);
        userInfoWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                userInfoWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        CollapsingToolbarLayout.LayoutParams userInfoLayoutParams = (CollapsingToolbarLayout.LayoutParams) userInfoWrapper.getLayoutParams();
        // The top margin is the status bar height plus the 10 dp custom padding plus the toolbar's
        // layout height, e.g. 24 + 10 + 56 dp with a fixed 56 dp toolbar.
        userInfoLayoutParams.setMargins(0, toolbarOffset + toolbarLayoutParams.height, 0, 0);
        userInfoWrapper.setLayoutParams(userInfoLayoutParams);
    }


    @Override
    protected int getCustomTopPadding() {
        // 10 dp of extra top space, also added into the user info block's offset in
        // adjustHeaderLayout.
        return KeyboardUtils.dipToPx(getContext(), 10);
    }

    /**
     * Needs the loaded UserInfo for its uid, so a tap before it arrives is ignored; opens the
     * status page on the fans channel with this page's statistics info.
     */
    private void openFansList() {
        if (userInfo == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_statisticsInfo", getFullStatisticsInfo());
        bundle.putString("channel", "fans");
        bundle.putLong("uid", userInfo.getUid());
        PageNavigator.openStatusPage(bundle);
    }

    /**
     * Same as openFansList, but for the follow channel.
     */
    private void openFollowList() {
        if (userInfo == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_statisticsInfo", getFullStatisticsInfo());
        bundle.putString("channel", "follow");
        bundle.putLong("uid", userInfo.getUid());
        PageNavigator.openStatusPage(bundle);
    }

    /**
     * Fills the header from userInfo. It runs once for a passed-in user and again after each
     * network load, so each view is set explicitly. The exception is the gender badge, which keeps
     * its prior visibility when gender is null.
     */
    private void bindUserInfo() {
        gender = userInfo.getPlanetGender();
        if (gender != null) {
            final String icon_url = gender.getIcon_url();
            if (!TextUtils.isEmpty(icon_url)) {
                genderIcon.setVisibility(View.VISIBLE);
                ImageLoader.with(getContext())
                        .load(icon_url)
                        .into(genderIcon);
            } else {
                genderIcon.setVisibility(View.GONE);
            }
        }
        // The avatar is center-cropped, then made circular; with no URL, the logged-out head image
        // is used.
        if (!TextUtils.isEmpty(userInfo.getAvatar_large())) {
            ImageLoader.with(BaseApp.getApp())
                    .load(userInfo.getAvatar_large())
                    .placeholder(R.drawable.login_head_log_out)
                    .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new CircleTransform()})
                    .dontAnimate()
                    .into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.login_head_log_out);
        }
        // The more menu is only shown on other users' profiles
        if (userInfo != null && !AccountUtils.isCurrentUser(userInfo.getUid())) {
            moreButton.setVisibility(View.VISIBLE);
            moreButtonBlack.setVisibility(View.VISIBLE);
        }
        nameText.setText(userInfo.getScreen_name());
        introductionText.setText(userInfo.getDescription());
        titleUsername.setText(userInfo.getScreen_name());
        // Follow and fans use the short count format while videos use the full one; formatCount
        // then shrinks any trailing unit character.
        String followCount = AppHelper.formatCountShort(userInfo.getFriends_count());
        followCountText.setText(formatCount(followCount));
        String fansCount = AppHelper.formatCountShort(userInfo.getFollowers_count());
        fansCountText.setText(formatCount(fansCount));
        String videoCount = AppHelper.formatCount(userInfo.getUser_video_count());
        videoCountText.setText(formatCount(videoCount));

        // Set here rather than in bindViews because showMoreMenu reads userInfo, which is non-null
        // by this point.
        moreButton.setOnClickListener(this::showMoreMenu);
        updateFollowButton();
    }

    /**
     * Builds an action sheet for the profile user with the report, block or unblock, and blank
     * items, in that order.
     */
    private void showMoreMenu(View view) {
        List<ActionDialog.ActionItem> actionItems = new ArrayList<>();

        actionItems.add(VideoActionDialog.getInstance().createReportItem(inflater, getWeiboContext(), String.valueOf(userInfo.getUid())));

        actionItems.add(createBlockItem(inflater, this, userInfo)); // 拉黑用户

        actionItems.add(VideoActionDialog.getInstance().createBlankItem(inflater));

        new ActionDialog(getSourceContext(), actionItems, R.layout.simple_white_bg_dialog)
                .show();
    }

    /**
     * Builds the block menu item, with its label and icon taken from the user's current blacklist
     * flag. A logged-in tap opens a confirmation dialog; a logged-out tap routes to login with a
     * toast. Either way the item is dismissed right after.
     */
    public ActionDialog.ActionItem createBlockItem(LayoutInflater inflater, StatisticsContext statisticsContext, UserInfo userInfo) {
        FrameLayout itemLayout = (FrameLayout) inflater.inflate(R.layout.simple_dialog_item_left_with_icon, null);
        ActionDialog.ActionItem itemBlock = new ActionDialog.ActionItem(itemLayout);
        ImageView block_item_image = itemLayout.findViewById(R.id.simple_dialog_item_image);
        block_item_image.setImageResource(userInfo.isBlack_user() ? R.drawable.icon_bottom_sheet_remove_black_user : R.drawable.icon_bottom_sheet_add_black_user);
        TextView block_item_text = itemLayout.findViewById(R.id.simple_dialog_item_text);
        block_item_text.setText(userInfo.isBlack_user() ? "移除黑名单" : "加入黑名单");
        block_item_text.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                DialogUtils.createButtonDialog(getContext(), new DialogUtils.OnButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        // The current flag is sent unchanged, so the request describes the state
                        // before the change; the local flag flips only on success.
                        ApiRequests.updateBlacklist(getWeiboContext(), userInfo.isBlack_user(), "" + userInfo.getUid(), new MTarget<Object>() {
                            @Override
                            public void onRequestSuccess(Object response) {
                                super.onRequestSuccess(response);
                                // Reads the old flag, so false means the user was just blocked:
                                // both follow relations are cleared and the follow button rebound
                                // to show it.
                                if (!userInfo.isBlack_user()) {
                                    ToastUtils.showShort("已将对方加入黑名单");
                                    userInfo.setFollowing(false);
                                    userInfo.setFollowed(false);
                                    followButton.bindUserSimple(getWeiboContext(), userInfo, true);
                                } else {
                                    ToastUtils.showShort("已将对方移除黑名单");
                                }
                                // Flipped last so the branch above reads the old state and the
                                // next menu build reads the new one.
                                userInfo.setBlack_user(!userInfo.isBlack_user());
                            }

                            @Override
                            public void onFailure(Exception e) {
                                ToastUtils.showShort("请求失败");
                            }
                        });
                    }
                })
                        .setLeftButtonText("取消")
                        .setRightButtonText(userInfo.isBlack_user() ? "移除" : "确认拉黑")
                        .setContent(userInfo.isBlack_user() ? "" : "拉黑后将禁止该用户与我进行互动并自动取消对该用户的关注")
                        .setTitle(userInfo.isBlack_user() ? "确认移除黑名单" : "确认加入黑名单")
                        .setCancelable(true)
                        .show();
                // Closes the action sheet as soon as the confirmation dialog is shown.
                itemBlock.dismiss();
            }

            @Override
            public void onNotLoggedIn(View v) {
                Router.getInstance().build("login").navigate(statisticsContext);
                ToastUtils.showShort("请先登录");
                itemBlock.dismiss();
            }
        });
        return itemBlock;
    }

    /**
     * Shrinks a trailing 万 or 亿 unit to 12 sp. For example, "3.5万" keeps "3.5" at the view's size
     * and draws "万" smaller. Other strings, including an empty one, are returned unchanged.
     */
    private CharSequence formatCount(String str) {
        if (str.endsWith("万") || str.endsWith("亿")) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
            spannableString.setSpan(new AbsoluteSizeSpan(12, true), str.length() - 1, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
        return str;
    }

    /**
     * Requests the user by uid and screen name. On success the response replaces userInfo, and
     * heavy rendering then rebinds the header, binds the vote-pick banner and builds the pager.
     */
    private void loadUserFromNetwork() {
        ApiRequests.getUser(this, uid, screenName, new MTarget<UserInfo>() {
            @Override
            public void onRequestSuccess(UserInfo response) {
                onUserLoaded(response);
            }

            public void onUserLoaded(UserInfo userInfo) {
                // Replaced before rendering so every bind call that follows reads the fetched
                // user.
                UserProfileFragment.this.userInfo = userInfo;
                doInitHeavyRendering(this::refreshViews);
            }

            private void refreshViews() {
                bindUserInfo();
                bindVotePick();
                setupViewPager();
            }
        });
    }

    /**
     * Hides the banner when the user has no pick-vote info; otherwise it loads the image and text
     * and routes taps to the scheme.
     */
    private void bindVotePick() {
        PickVoteInfo pickVoteInfo = userInfo.getPickVoteInfo();
        if (pickVoteInfo == null) {
            votePickContainer.setVisibility(View.GONE);
        } else {
            votePickContainer.setVisibility(View.VISIBLE);
            ImageLoader.with(getContext())
                    .load(pickVoteInfo.getImage())
                    .into(votePickIcon);
            votePickTitle.setText(pickVoteInfo.getText());
            votePickContainer.setOnClickListener(v -> onVotePickClicked(pickVoteInfo, v));
        }
    }

    private void onVotePickClicked(PickVoteInfo pickVoteInfo, View v) {
        // An empty scheme makes the banner tap a no-op.
        if (TextUtils.isEmpty(pickVoteInfo.getScheme())) {
            return;
        }
        Uri scheme = Uri.parse(pickVoteInfo.getScheme());
        Router.getInstance().build(scheme).navigate(this);
    }

    /**
     * Hides the button on the user's own profile. Either way it rebinds the button to the current
     * userInfo object, the same instance onFollowWithRecommend compares events against.
     */
    private void updateFollowButton() {
        if (isSelf) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
        followButton.bindUserSimple(this, userInfo, true);
    }

    /**
     * Rebuilds the tab fragments from the loaded user, giving each of the three tabs its channel
     * and count label. Fragments are created only for a non-zero uid, so a uid of 0 leaves the
     * list empty while the labels still change.
     */
    private void setupViewPager() {
        fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            String channel = VIDEO_LIST_CHANNEL;
            if (i == 0) {
                tabTitles[i] = "视频" + "," + (userInfo.getUser_video_count() > 99 ? "99+" : userInfo.getUser_video_count());
            } else if (i == 1) {
                channel = LIKE_VIDEO_LIST_CHANNEL;
                tabTitles[i] = "赞过" + "," + (userInfo.getAttitude_video_count() > 99 ? "99+" : userInfo.getAttitude_video_count());
            } else if (i == 2) {
                channel = ALBUM_LIST_CHANNEL;
                tabTitles[i] = "专辑" + "," + (userInfo.getPlaylist_count() > 99 ? "99+" : userInfo.getPlaylist_count());
            }

            if (userInfo.getUid() != 0) {
                SessionLog sessionLog = getSessionLog();
                Bundle arguments = new Bundle();
                arguments.putSerializable("session_logs", sessionLog);
                arguments.putSerializable("key_statisticsInfo", getLastStatisticsInfo());
                arguments.putString("feature", "profile");
                arguments.putString("channel", channel);
                arguments.putString("uid", userInfo.getUid() + "");
                // Only the video tab uses the card list path, with the uid also packed into a JSON
                // extra; the other tabs are flagged as non-card.
                if (i == 0) {
                    // 卡片信息流接口
                    arguments.putString("path", "api/profile/portfolio/timeline_card_list");
                    arguments.putBoolean(AppConstants.keyIsCard, true);

                    Bundle extra = new Bundle();
                    extra.putString("uid", userInfo.getUid() + "");
                    arguments.putString("extra", BundleJsonUtils.bundleToJson(extra).toString());
                } else {
                    arguments.putBoolean(AppConstants.keyIsCard, false);
                }
                SwitchablePageFragment fragment = SwitchablePageFragment.newInstance(arguments);
                fragments.add(fragment);
            }
        }
        // If the host is no longer attached, it stops before using the child fragment manager; the
        // fragment list stays built but no adapter is set.
        if (!pageDataProvider.isAttached()) {
            return;
        }
        pagerAdapter = new FeedPagerAdapter(getFragment().getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves visibility from the page at currentPage to the selected one, hint first
                // and then hidden state, before recording the new index.
                Fragment newFragment = pagerAdapter.getItem(position);
                Fragment oldFragment = pagerAdapter.getItem(currentPage);
                if (newFragment == null || oldFragment == null)
                    return;

                oldFragment.setUserVisibleHint(false);
                newFragment.setUserVisibleHint(true);
                oldFragment.onHiddenChanged(true);
                newFragment.onHiddenChanged(false);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupNavigator(pagerAdapter);
    }

    /**
     * Builds the tab strip with one custom title per adapter page, a fixed 30 dp line indicator,
     * and 60 dp spacers between titles, then binds it to the pager.
     */
    public void setupNavigator(FeedPagerAdapter pagerAdapter) {
        CommonNavigator commonNavigator = new CommonNavigator(getSourceContext());
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public PagerTitleView getTitleView(Context context, int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                // Titles arrive as "label,count"; only the label before the comma is shown, and
                // the count view is hidden.
                String titleData = pagerAdapter.getPageTitle(index) + "";

                View customLayout = LayoutInflater.from(context).inflate(R.layout.item_profile_tab, null);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, KeyboardUtils.dpToPx(11), 0, KeyboardUtils.dpToPx(8));
                commonPagerTitleView.setContentView(customLayout, lp);
                final TextView text = customLayout.findViewById(R.id.tv_item_profile_tab_label);
                text.setTextSize(16f);
                View dot = customLayout.findViewById(R.id.tv_item_profile_tab_count);

                dot.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(titleData)) {
                    String[] arr = titleData.split(",");
                    if (arr.length > 0) {
                        text.setText(arr[0]);
                    }
                }

                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        // The selected tab is bold and dark; deselected tabs return to normal
                        // weight and grey.
                        text.setTextColor(getContext().getResources().getColor(R.color.appbar_title_text_color_black));
                        text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        text.setTextColor(getContext().getResources().getColor(R.color.c_a1a1a6));
                        text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                    }
                });
                // Tapping a title switches the pager to that index.
                commonPagerTitleView.setOnClickListener(v -> onTitleClick(index, v));
                return commonPagerTitleView;
            }

            private void onTitleClick(int index, View v) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(KeyboardUtils.dpToPx(3f));
                indicator.setLineWidth(KeyboardUtils.dpToPx(30f));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setGravity(Gravity.CENTER_HORIZONTAL);
                indicator.setYOffset(0);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setRoundRadius(KeyboardUtils.dpToPx(1.5f));
                indicator.setColors(context.getResources().getColor(R.color.c_ff4f54));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        if (titleContainer != null) {
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            // A ColorDrawable with the default color and an intrinsic width of 60 dp serves as a
            // blank spacer between titles.
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return KeyboardUtils.dpToPx(60f);
                }
            });
        }
        // Binding keeps the indicator in step with pager scrolling and selection.
        MagicIndicatorHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Must be called before the user request completes, because setupViewPager dereferences the
     * checker.
     */
    public void setPageDataProvider(AttachCheckFragment.AttachChecker attachChecker) {
        this.pageDataProvider = attachChecker;
    }

    @Override
    protected boolean needUnregisteredOnPause() {
        return false;
    }

    /**
     * Forwards resume and pause to the current tab as a hidden-state change, so only that tab
     * reacts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null && !pagerAdapter.isEmpty()) {
            pagerAdapter.getItem(currentPage).onHiddenChanged(false);
        }
    }

    @Override
    protected boolean shouldBeDarkStatusBar() {
        // Reports the tone chosen in onAppBarOffsetChanged.
        return darkStatusBar;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pagerAdapter != null && !pagerAdapter.isEmpty()) {
            pagerAdapter.getItem(currentPage).onHiddenChanged(true);
        }
    }

    @Override
    protected boolean autoLayoutStatusBar() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_user_profile_layout;
    }

    @Override
    public String getUICode() {
        return "30000478";
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public String getFid() {
        return fid;
    }

    /**
     * The back button, gender badge and avatar are routed here. The badge opens its HD icon and
     * the avatar its original image, each skipped when the data is missing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.imgGender:
                if (gender == null)
                    return;
                openImage(gender.getIcon_hd_url());
                break;
            case R.id.profile_avatar:
                if (userInfo == null)
                    return;
                openImage(userInfo.getOriginProfileUrl());
                break;
        }
    }

    /**
     * Opens the gallery with one picture whose original URL is the given one; an empty URL is
     * ignored.
     */
    void openImage(String url) {
        if (TextUtils.isEmpty(url))
            return;
        PicItem picItem = new PicItem();
        PicInfo original = new PicInfo();
        original.url = url;
        picItem.original = original;
        new GalleryLauncher(getWeiboContext())
                .addPicItem(picItem)
                .launch();
    }

    /**
     * Handles follow results that carry recommendations. It ignores incomplete events, non-follow
     * actions and any user object other than this page's userInfo instance, compared by reference.
     * An empty recommendation list restores the intro area; otherwise the list replaces it.
     */
    @com.squareup.otto.Subscribe
    public void onFollowWithRecommend(FollowResultEvent event) {
        if (event == null || event.result == null || event.user == null)
            return;
        if (event.action != FollowResultEvent.ACTION_FOLLOW)
            return;
        if (event.user != userInfo)
            return;
        if (event.result.data == null || event.result.data.isEmpty()) {
            avatarIntroLayout.setVisibility(View.VISIBLE);
            multiUserRecommendView.setVisibility(View.GONE);
        } else {
            avatarIntroLayout.setVisibility(View.GONE);
            multiUserRecommendView.setVisibility(View.VISIBLE);
            multiUserRecommendView.setData(event.result.data);
        }
    }
}
