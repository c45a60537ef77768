/*
 * Builds the video detail screen as a two-tab pager, with the intro fragment at index 0 and the
 * comment fragment at index 1, plus a tab strip, a comment-count label and a danmaku input switch.
 * onCreateView reads the arguments, then initFragments creates both fragments from one shared
 * bundle, sets the adapter, hooks page changes and builds the navigator. currentPosition records
 * which child fragment was last told it is visible, and page selection, onResume and onPause all
 * use it to send visibility callbacks. Bus events can switch to the comment tab or update the
 * count label, and onPageRefreshed pushes new arguments into both children.
 */
package com.weibo.planetvideo.video.detail2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.base.RecyclerPage;
import com.weibo.planetvideo.danmaku.widget.DanmakuInputSwitchView;
import com.weibo.planetvideo.feed.adapter.EntityPagerAdapter;
import com.weibo.planetvideo.feed.model.ViewPagerFragmentsEntity;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.interaction.comment.DanmakuComposerDialog;
import com.weibo.planetvideo.interaction.fragment.CommentFragment;
import com.weibo.planetvideo.video.detail.VideoIntroFragment;
import com.weibo.planetvideo.video.event.DelayedAction;
import com.weibo.planetvideo.video.event.IndexEvent;
import com.weibo.planetvideo.video.event.PositionEvent;
import com.weibo.planetvideo.widgets.magicindicator.MagicIndicator;
import com.weibo.planetvideo.widgets.magicindicator.MagicIndicatorHelper;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.NavigatorAdapter;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情页（包含简介页与评论页的Tab页）
 */

public class VideoDetailPage extends RecyclerPage {
    /**
     * Starts at the intro tab. onPageSelected overwrites it only after it has notified the
     * fragment that is leaving, so until then it still names the old tab.
     */
    private int currentPosition = 0;
    private MagicIndicator indicator;
    private VideoInfo videoInfo;
    private ViewPager viewPager;
    private EntityPagerAdapter pagerAdapter;
    private DanmakuInputSwitchView danmakuInputSwitch;
    private TextView commentCountView;
    /**
     * Replaced by a new dialog on every input click that passes the login check.
     */
    private DanmakuComposerDialog composerDialog;

    public VideoDetailPage(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        indicator = (MagicIndicator) findViewById(R.id.video_navigator);
        commentCountView = (TextView) findViewById(R.id.video_navigator_comment_count);
        commentCountView.setOnClickListener(v -> onCommentCountClick(v));

        videoInfo = (VideoInfo) arguments.getSerializable("video_info");
        String destination = arguments.getString("destination");

        // Must run after the views are found and videoInfo is read, because it puts videoInfo into
        // the children's bundle and binds viewPager and indicator. If the host fragment is not
        // added it returns early and pagerAdapter stays null.
        initFragments();

        // Only the exact string "comment" opens on the comment tab. Any other or missing
        // destination stays on the intro tab.
        if ("comment".equals(destination)) {
            viewPager.setCurrentItem(1, true);
        }
        // Reuses the bus handler by wrapping the count in a PositionEvent, so a count of 0 leaves
        // the label empty. videoInfo must be non-null here.
        refreshCommentCount(new PositionEvent(videoInfo.getCommentsCount()));

        danmakuInputSwitch = (DanmakuInputSwitchView) findViewById(R.id.danmakuInputSwitchView);
        danmakuInputSwitch.setCheckViewBkg(0);
        // The onCreateView context is captured for the dialog and for its tip string.
        danmakuInputSwitch.setOnInputClickListener(view -> onDanmakuInputClick(context, view));
        danmakuInputSwitch.setType(2);
    }

    private void onCommentCountClick(View v) {
        viewPager.setCurrentItem(1);
    }

    private void onDanmakuInputClick(Context context, View view) {
        // Logged-out users are routed to login and no dialog is built.
        if (!AccountUtils.isLoggedIn()) {
            Router.getInstance().build("login").navigate(this);
            return;
        }
        // The composer is not opened here. It is wrapped in a DelayedAction and posted on
        // MainThreadBus, which leaves running it to that event's subscriber.
        Runnable r = () -> startDanmakuInput(context);
        MainThreadBus.getInstance().post(new DelayedAction(0, r));
    }

    private void startDanmakuInput(Context context) {
        composerDialog = new DanmakuComposerDialog(context);
        // When the dialog is dismissed, the input-in-progress tip set below is replaced by the
        // default tip resource.
        composerDialog.setDismissListener(
                () -> showDanmakuInputTips(context));
        // With no videoInfo, both ids are sent as empty strings. Otherwise the media id and mid
        // are converted with String.valueOf.
        composerDialog.showDanmaku(videoInfo == null ? "" : String.valueOf(videoInfo.getMediaId()),
                videoInfo == null ? "" : String.valueOf(videoInfo.getMid()), true, this);
        danmakuInputSwitch.setTips("弹幕输入中");
    }

    private void showDanmakuInputTips(Context context) {
        danmakuInputSwitch.setTips(context.getString(R.string.video_danmaku_input_switch_tips));
    }

    private void initFragments() {
        // getChildFragmentManager cannot be used on a detached fragment, so nothing is built in
        // that case.
        if (!getFragment().isAdded()) {
            return;
        }

        pagerAdapter = new EntityPagerAdapter(getFragment().getChildFragmentManager());
        List<ViewPagerFragmentsEntity> entityList = new ArrayList<>();

        // One bundle serves both children, so they share the same video_info and
        // key_statisticsInfo.
        Bundle b = new Bundle();
        b.putSerializable("video_info", videoInfo);
        b.putSerializable("key_statisticsInfo", getLastStatisticsInfo());

        VideoIntroFragment introFragment = VideoIntroFragment.newInstance(b);
        introFragment.setVideoView(videoView);
        // Entry order fixes the indices: intro is 0 and comments are 1. Every hard-coded 1 in this
        // class means the comment tab.
        entityList.add(new ViewPagerFragmentsEntity(introFragment, "简介", 0));

        // Temporary arguments go to the intro fragment once and are then removed, so a later
        // rebuild does not apply them again.
        if (arguments.containsKey("key_temp_arguments")){
            introFragment.refreshPage(arguments.getBundle("key_temp_arguments"));
            arguments.remove("key_temp_arguments");
        }

        CommentFragment commentFragment = CommentFragment.newInstance(b);
        commentFragment.setVideoView(videoView);
        entityList.add(new ViewPagerFragmentsEntity(commentFragment, "评论", 1));

        pagerAdapter.setEntities(entityList);
        bindPagerAdapter(pagerAdapter);
    }

    private void bindPagerAdapter(EntityPagerAdapter adapter) {

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Moving from 0 to 1: the intro gets setUserVisibleHint(false) and
                // onHiddenChanged(true), the comment fragment gets the opposite, and then
                // currentPosition becomes 1.
                Fragment f1 = adapter.getItem(i);
                Fragment f2 = adapter.getItem(currentPosition);
                f2.setUserVisibleHint(false);
                f1.setUserVisibleHint(true);
                f2.onHiddenChanged(true);
                f1.onHiddenChanged(false);
                currentPosition = i;
                if (currentPosition == 1) {
                    // Reaching the comment tab posts a DelayedAction that carries no runnable.
                    MainThreadBus.getInstance().post(new DelayedAction(0, null));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Built after the adapter is set, because the navigator reads pagerAdapter for its count
        // and titles.
        initNavigator();

    }

    private void initNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(getSourceContext());
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                // One title per adapter entity, which is two here.
                return pagerAdapter.getCount();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                // Concatenating "" turns the title into a String, and a null title becomes the
                // text "null".
                CharSequence title = pagerAdapter.getPageTitle(index) + "";
                View customLayout = LayoutInflater.from(context).inflate(R.layout.item_profile_tab, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                commonPagerTitleView.setContentView(customLayout, params);
                final TextView labelView = (TextView) customLayout.findViewById(R.id.tv_item_profile_tab_label);
                final TextView countView = customLayout.findViewById(R.id.tv_item_profile_tab_count);

                // The tab layout's own count view stays hidden. The comment count is shown in
                // commentCountView instead.
                countView.setVisibility(View.GONE);

                labelView.setText(title);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        // Selected tabs use the black title color and deselected tabs the grey
                        // hint color. onLeave and onEnter change nothing while a swipe is in
                        // progress.
                        labelView.setTextColor(getContext().getResources().getColor(R.color.appbar_title_text_color_black));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        labelView.setTextColor(getContext().getResources().getColor(R.color.input_hint_text_color_grey));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });

                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index is the captured final parameter, so each title opens its own tab.
                        viewPager.setCurrentItem(index);
                    }
                });

                return commonPagerTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The indicator line is 2dp high and 28dp wide with 1.5dp rounded corners,
                // centered horizontally. It accelerates at the start of a move and decelerates
                // with factor 2 at the end.
                indicator.setLineHeight(KeyboardUtils.dpToPx(2.0f));
                indicator.setLineWidth(KeyboardUtils.dpToPx(28.0f));
                indicator.setMode(2);
                indicator.setGravity(Gravity.CENTER_HORIZONTAL);
                indicator.setRoundRadius(KeyboardUtils.dpToPx(1.5f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(context.getResources().getColor(com.weibo.planetvideo.video.R.color.c_ff4f54));
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        if (titleContainer != null) {
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            // An empty ColorDrawable whose intrinsic width is forced to 28dp, drawn only between
            // titles, acts as a 28dp gap.
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return KeyboardUtils.dpToPx(28.0f);
                }
            });
        }
        // Without this binding, scrolling the pager would not move the indicator.
        MagicIndicatorHelper.bind(indicator, viewPager);
    }

    @Override
    protected int getContentView() {
        return R.layout.video_youtube_detail_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // pagerAdapter is set only by initFragments. The current tab's fragment is told it is
        // shown on resume and hidden on pause, mirroring the page.
        pagerAdapter.getItem(currentPosition).onHiddenChanged(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        pagerAdapter.getItem(currentPosition).onHiddenChanged(true);
    }

    @Override
    public String getUICode() {
        return "30000479";
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the caller.
        return false;
    }

    @Subscribe
    public void onSwitchTab(IndexEvent event) {
        // Only index 1 has an effect. Other indices never return to the intro.
        if (event.getIndex() == 1) {
            viewPager.setCurrentItem(1);
        }
    }

    @Subscribe
    public void refreshCommentCount(PositionEvent event) {
        // The event's position carries the comment count. 0 shows empty text rather than "0", and
        // 12 shows "12".
        if (event.getPosition() == 0) {
            commentCountView.setText("");
        } else {
            commentCountView.setText(event.getPosition() + "");
        }
    }

    @Override
    public void onPageRefreshed(Bundle newBundle) {
        super.onPageRefreshed(newBundle);
        // Every entity is cast to BasePageFragment and refreshed with the page's arguments, and
        // the cast throws for any other fragment type.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ((BasePageFragment) pagerAdapter.getItem(i)).refreshPage(arguments);
        }

        // A comment destination is removed after use so it does not select the comment tab again.
        // refresh_command 0, or a missing one, returns to the intro; 1 (the first load of the
        // video the page already shows) and 2 keep the current tab.
        if ("comment".equals(newBundle.getString("destination"))) {
            viewPager.setCurrentItem(1);
            newBundle.remove("destination");
        } else if(newBundle.getInt("refresh_command", 0) == 0){
            viewPager.setCurrentItem(0);
        }

        // videoInfo is replaced only when the new bundle carries one. Otherwise the old one keeps
        // supplying the ids to the danmaku composer.
        VideoInfo videoInfo = (VideoInfo) newBundle.getSerializable("video_info");
        if(videoInfo != null){
            this.videoInfo = videoInfo;
        }
    }
}
