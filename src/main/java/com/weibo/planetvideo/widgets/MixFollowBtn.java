/*
 * Combines a follow button, inflated from the layout given by the mixFollowLayout attribute, with
 * a chase control for subscribing to a followed user's updates and an icon that opens an unfollow
 * confirmation dialog. bindUser must run before any click or refresh, because userInfo and
 * sourcePage drive every handler, and refreshState then recomputes chase visibility, follow
 * visibility and margins in that order. Follow and chase requests go through ApiRequests; their
 * callbacks flip local flags on success and post FollowEvent or ChaseEvent on MainThreadBus. While
 * attached, this view also receives those events and adopts state for the same uid unless the
 * event's extra is this view. Style 1 or 2 selects sizes, icons and which chase control shows, and
 * a successful animated follow plays a shake followed by a tip popup that each style shows only
 * once.
 */
package com.weibo.planetvideo.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.card.actions.CardAction;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.JsonUtils;
import com.weibo.planetvideo.framework.utils.SharedPrefs;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.interaction.event.ChaseEvent;
import com.weibo.planetvideo.interaction.event.FollowEvent;
import com.weibo.planetvideo.interaction.event.FollowResultEvent;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.dialog.ActionDialog;
import com.weibo.planetvideo.utils.dialog.ActionDialog.ActionItem;
import com.weibo.planetvideo.utils.dialog.BottomDialog;
import com.weibo.planetvideo.video.model.ChaseResultData;
import com.weibo.planetvideo.video.model.FollowResultData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixFollowBtn extends FrameLayout {

    /**
     * Read from mixFollowStyle with default 1; any value other than 1 or 2 leaves icon sizes as
     * laid out and skips every visibility branch.
     */
    private int style;
    /**
     * When true, a successful request from the unfollow dialog also posts a FollowResultEvent
     * carrying recommendFromCode.
     */
    private boolean fromRecommend;
    private FollowBtn followBtn;
    private UserInfo userInfo;
    private FrameLayout followBtnContainer;
    private View chaseBtnContainer;
    private View textChaseBtn;
    private ImageView textChaseIcon;
    private ImageView imageChaseBtn;
    private ImageView imageFollowBtn;
    private StatisticsContext sourcePage;
    /**
     * Created on the first shake and released on detach, so a later shake builds a fresh animator
     * with its listeners.
     */
    private ValueAnimator shakeAnimator;
    private PopupWindow chasePopup;
    /**
     * Created once, then reposted each time the popup shows, so that at most one pending dismissal
     * exists.
     */
    private Runnable dismissPopupTask;
    /**
     * Only read in style 2, where it hides the whole follow container once the user is followed;
     * bus events that change the follow state clear it.
     */
    private boolean hideFollowBtnWhenFollowed;
    private int recommendFromCode;
    /**
     * Captured when the dialog's confirm item is tapped, so followCallback updates the user the
     * request was made for.
     */
    private UserInfo requestedInfo;

    public MixFollowBtn(Context context) {
        this(context, null);
    }

    public MixFollowBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base layout must be inflated first so that the findViewById calls below resolve.
        LayoutInflater.from(context).inflate(R.layout.view_mix_follow_btn, this);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MixFollowBtn, 0, 0);
        style = a.getInt(R.styleable.MixFollowBtn_mixFollowStyle, 1);
        int followLayoutRes = a.getResourceId(R.styleable.MixFollowBtn_mixFollowLayout, -1);
        a.recycle();
        // The resource id defaults to -1, so a missing mixFollowLayout attribute throws; the
        // inflated root must also be a FollowBtn or the cast below fails.
        if (followLayoutRes <= 0) {
            throw new IllegalArgumentException("need a FollowBtn here!");
        }
        // Inflated with attachToRoot false and then added to followBtnContainer, not to this view
        // directly.
        followBtn = (FollowBtn) LayoutInflater.from(context).inflate(followLayoutRes, this, false);
        chaseBtnContainer = findViewById(R.id.fl_chase_btn_container);
        followBtnContainer = findViewById(R.id.fl_follow_btn_container);
        textChaseBtn = findViewById(R.id.fl_text_chase_btn);
        textChaseIcon = findViewById(R.id.iv_text_chase_btn_icon);
        imageChaseBtn = findViewById(R.id.iv_image_chase_btn);
        imageFollowBtn = findViewById(R.id.iv_image_follow_btn);

        followBtnContainer.addView(followBtn);
        applyIconSize();
        setupListeners();
    }

    private void setupListeners() {
        followBtn.setFollowBtnListenrer(new FollowBtn.FollowStateListener() {
            @Override
            public void onFollowChanged(boolean followed) {

            }

            @Override
            public void onFollowChangedAnimated(boolean followed, boolean success) {
                // Chasing is cleared on any successful change, so after a new follow refreshState
                // shows the unchased text or icon, and the shake only plays for a follow.
                if (success) {
                    userInfo.setChasing(false);
                    refreshState();
                    if (followed && success) {
                        // playback shake animation
                        playShakeAnimation();
                    }

                    MainThreadBus.getInstance().post(new FollowEvent(userInfo, this));
                }
            }
        });
        // FollowBtn's own toasts are turned off.
        followBtn.setAllowShowToast(false);
        imageFollowBtn.setOnClickListener(this::onImageFollowClick);
        imageChaseBtn.setOnClickListener(this::onImageChaseClick);
        textChaseBtn.setOnClickListener(this::onTextChaseClick);
    }

    /**
     * Reports an analytics event with the uid, attaches actionlog_info only when getActionLogInfo
     * returns text, then opens the unfollow dialog; userInfo must already be bound because its uid
     * is read before the dialog's null check.
     */
    private void onImageFollowClick(View view) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", "" + userInfo.getUid());
        UmengUtils.onEvent(PlanetApplication.getApp(), "10017", map);

        Bundle extras = new Bundle();
        String actionLogInfo = getActionLogInfo();
        if (!TextUtils.isEmpty(actionLogInfo)) {
            extras.putString("actionlog_info", actionLogInfo);
        }
        showUnfollowDialog(sourcePage, userInfo, extras);
    }

    private void onImageChaseClick(View view) {
        toggleChase();
    }

    private void onTextChaseClick(View view) {
        toggleChase();
    }

    /**
     * Any click first hides the tip popup and its pending dismissal. Starting a chase disables
     * both chase controls until chaseCallback re-enables them, while stopping one goes through the
     * confirmation dialog.
     */
    private void toggleChase() {
        dismissChasePopup();
        if (userInfo == null) {
            return;
        }

        if (!userInfo.isChasing()) {
            textChaseBtn.setEnabled(false);
            imageChaseBtn.setEnabled(false);

            // The negated flag is always true in this branch, so this call starts a chase.
            ApiRequests.updateChase(sourcePage, "" + userInfo.getUid(), !userInfo.isChasing(), chaseCallback);
            Map<String, String> map = new HashMap<>();
            map.put("is_subscribe", "1");
            UmengUtils.onEvent(BaseApp.getApp(), "10040", map);
        } else {
            showUnchaseDialog(sourcePage, userInfo);
        }
    }

    /**
     * 获取操作透出
     */
    protected String getActionLogInfo() {
        // Returns an empty string when the user is already followed or when follow_action has no
        // log. Otherwise only cardid, lcardid and featurecode are copied from the log JSON; for
        // example a log of {"cardid":"a","x":1} yields {"cardid":"a"}. If the log cannot be
        // parsed, the stack trace is printed and the empty object is serialized.
        if (userInfo.isFollowing()) {
            return "";
        }
        CardAction action = userInfo.getAction("follow_action");
        if (action == null || TextUtils.isEmpty(action.getActionLog())) {
            return "";
        }
        JsonObject mExtInfoObject = null;
        try {
            mExtInfoObject = new JsonObject();
            JSONObject obj = new JSONObject(action.getActionLog());
            if (obj.has("cardid")) {
                mExtInfoObject.addProperty("cardid", obj.getString("cardid"));
            }
            if (obj.has("lcardid")) {
                mExtInfoObject.addProperty("lcardid", obj.getString("lcardid"));
            }
            if (obj.has("featurecode")) {
                mExtInfoObject.addProperty("featurecode", obj.getString("featurecode"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mExtInfoObject == null ? "" : JsonUtils.toJson(mExtInfoObject);
    }

    /**
     * Used only by the unfollow dialog. On success it flips the local following flag instead of
     * reading it from the result, clears chasing and broadcasts the change. A FollowResultEvent
     * goes out only for recommend placements. Success and failure re-enable the icon the dialog
     * disabled, and the flag flipped is that of the user the request was sent for.
     */
    private MTarget followCallback = new MTarget<FollowResultData>() {

        @Override
        public void onRequestSuccess(FollowResultData s) {
            handleFollowResult(s);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            imageFollowBtn.setEnabled(true);
        }

        public void handleFollowResult(FollowResultData data) {
            super.onRequestSuccess(data);
            imageFollowBtn.setEnabled(true);
            if (data.success) {
                // requestedInfo is set just before the request is sent, so it reflects the
                // dialog's user and not whatever bindUser bound later.
                UserInfo userInfo = requestedInfo;
                // Example: a followed user becomes unfollowed, and the second toast is shown.
                userInfo.setFollowing(!userInfo.isFollowing());
                if (userInfo.isFollowing()) {
                    ToastUtils.showShort("关注成功");
                } else {
                    ToastUtils.showShort("取消关注");
                }

                userInfo.setChasing(false);
                MainThreadBus.getInstance().post(new FollowEvent(userInfo, this));

                if (fromRecommend) {
                    MainThreadBus.getInstance().post(new FollowResultEvent(data, userInfo, recommendFromCode));
                }
                refreshState();
            }
        }
    };

    /**
     * Unlike followCallback, this flips the flags of the currently bound userInfo. Success means
     * the integer field equals 1. Both success and failure re-enable the two chase controls that
     * toggleChase or showUnchaseDialog disabled.
     */
    private MTarget chaseCallback = new MTarget<ChaseResultData>() {
        @Override
        public void onRequestSuccess(ChaseResultData s) {
            handleChaseResult(s);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            textChaseBtn.setEnabled(true);
            imageChaseBtn.setEnabled(true);
            AppLog.logException(e);
        }

        public void handleChaseResult(ChaseResultData data) {
            super.onRequestSuccess(data);
            textChaseBtn.setEnabled(true);
            imageChaseBtn.setEnabled(true);
            if (data.success == 1) {
                // The flag is flipped locally instead of being read from the response, which
                // assumes the server applied exactly the toggle that was sent.
                userInfo.setChasing(!userInfo.isChasing());
                if (userInfo.isChasing()) {
                    ToastUtils.showShortRes(R.string.receive_update_from_this_bloger);
                } else {
                    ToastUtils.showShortRes(R.string.donot_receive_update_from_this_bloger);
                }

                MainThreadBus.getInstance().post(new ChaseEvent(userInfo, this));
                refreshState();
            }
        }
    };

    /**
     * Disables both chase controls while the dialog is open, and its dismiss listener turns them
     * back on. The items are a header, a confirm item and a blank spacer; sourcePage must be
     * non-null because its context inflates them.
     */
    private void showUnchaseDialog(StatisticsContext sourcePage, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        textChaseBtn.setEnabled(false);
        imageChaseBtn.setEnabled(false);

        List<ActionItem> itemList = new ArrayList<>();
        View headerItem = LayoutInflater.from(sourcePage.getSourceContext()).inflate(R.layout.simple_dialog_item_header_white, null);
        TextView titleText = headerItem.findViewById(R.id.simple_dialog_item_text);
        titleText.setText(R.string.make_sure_unchase_this_blog);
        itemList.add(new ActionItem(headerItem));

        View normalItem = LayoutInflater.from(sourcePage.getSourceContext()).inflate(R.layout.simple_dialog_item_normal_white, null);
        titleText = normalItem.findViewById(R.id.simple_dialog_item_text);
        titleText.setText(R.string.ok);
        itemList.add(new ActionItem(normalItem));

        itemList.add(getBlankItemView());

        BottomDialog dialog = new ActionDialog(sourcePage.getSourceContext(), itemList, R.layout.simple_white_bg_dialog).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                textChaseBtn.setEnabled(true);
                imageChaseBtn.setEnabled(true);
            }
        });

        normalItem.setOnClickListener(v -> {
            Map<String, String> map = new HashMap<>();
            map.put("is_subscribe", "0");
            UmengUtils.onEvent(BaseApp.getApp(), "10040", map);

            // The negated flag is false here, so this ends the chase. The dismiss listener remains
            // set, so both controls are enabled again before the response arrives.
            ApiRequests.updateChase(sourcePage, "" + userInfo.getUid(), !userInfo.isChasing(), chaseCallback);

            dialog.dismiss();
        });
    }

    /**
     * Disables the follow icon while the dialog is open. Dismissing without confirming re-enables
     * it through the dismiss listener.
     */
    private void showUnfollowDialog(StatisticsContext sourcePage, UserInfo userInfo, Bundle extras) {
        if (userInfo == null) {
            return;
        }

        imageFollowBtn.setEnabled(false);

        List<ActionItem> itemList = new ArrayList<>();
        View headerItem = LayoutInflater.from(sourcePage.getSourceContext()).inflate(R.layout.simple_dialog_item_header_white, null);
        TextView titleText = headerItem.findViewById(R.id.simple_dialog_item_text);
        titleText.setText(R.string.make_sure_unfollow_this_blog);
        itemList.add(new ActionItem(headerItem));

        View normalItem = LayoutInflater.from(sourcePage.getSourceContext()).inflate(R.layout.simple_dialog_item_normal_white, null);
        titleText = normalItem.findViewById(R.id.simple_dialog_item_text);
        titleText.setText(R.string.ok);
        itemList.add(new ActionItem(normalItem));

        itemList.add(getBlankItemView());

        BottomDialog dialog = new ActionDialog(sourcePage.getSourceContext(), itemList, R.layout.simple_white_bg_dialog).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                imageFollowBtn.setEnabled(true);
            }
        });
        // The dismiss listener is removed before dismissing, so the icon stays disabled until
        // followCallback re-enables it on success or failure.
        normalItem.setOnClickListener(v -> {
            requestedInfo = userInfo;
            ApiRequests.updateFollowWithBundle(sourcePage, "" + userInfo.getUid(), !userInfo.isFollowing(), extras, followCallback);
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        });
    }

    /**
     * A blank spacer row inflated with this view's context, appended last in both dialogs.
     */
    private ActionItem getBlankItemView() {
        View normalItem = LayoutInflater.from(getContext()).inflate(R.layout.simple_dialog_blank_item, null);
        return new ActionItem(normalItem);
    }

    /**
     * Style 1 sets both icons to 32dp and style 2 to 28dp, truncated to whole pixels; at density 3
     * that is 96px and 84px.
     */
    private void applyIconSize() {
        float density = getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams chaseLayoutParams = (LayoutParams) imageChaseBtn.getLayoutParams();
        FrameLayout.LayoutParams followLayoutParams = (LayoutParams) imageFollowBtn.getLayoutParams();
        if (style == 1) {
            int size = ((int) (32 * density));
            chaseLayoutParams.width = size;
            chaseLayoutParams.height = size;
            followLayoutParams.width = size;
            followLayoutParams.height = size;
        } else if (style == 2) {
            int size = ((int) (28 * density));
            chaseLayoutParams.width = size;
            chaseLayoutParams.height = size;
            followLayoutParams.width = size;
            followLayoutParams.height = size;
        }
        imageChaseBtn.setLayoutParams(chaseLayoutParams);
        imageFollowBtn.setLayoutParams(followLayoutParams);
    }

    public void bindUserSimple(StatisticsContext sourcePage, UserInfo user, boolean fromRecommend) {
        // Keeps the follow button visible after following.
        bindUser(sourcePage, user, fromRecommend, false);
    }

    /**
     * Stores the user and flags, binds the inner FollowBtn with the same user and source, then
     * refreshes. It must run before any click, because the click handlers dereference userInfo and
     * sourcePage.
     */
    public void bindUser(StatisticsContext sourcePage, UserInfo user, boolean fromRecommend, boolean hideFollowBtnWhenFollowed) {
        userInfo = user;
        this.sourcePage = sourcePage;
        this.fromRecommend = fromRecommend;
        this.hideFollowBtnWhenFollowed = hideFollowBtnWhenFollowed;
        followBtn.bind(user, sourcePage, fromRecommend);
        refreshState();
    }

    public void setFollowRecommendFromCode(int followRecommendFromCode) {
        this.recommendFromCode = followRecommendFromCode;
        // Kept here for FollowResultEvent and also forwarded to the inner FollowBtn.
        followBtn.setFollowRecommendFromCode(followRecommendFromCode);
    }

    private void refreshState() {
        // The order matters: updateMargins reads the container visibility that the two refresh
        // calls set.
        refreshChaseVisibility();
        refreshFollowVisibility();
        updateMargins();
    }

    private void refreshFollowVisibility() {
        if (userInfo == null) {
            return;
        }
        // Style 1 swaps the text follow button for the followed icon but never changes
        // followBtnContainer, so updateMargins still sees that container as visible.
        if (style == 1) {
            if (userInfo.isFollowing()) {
                followBtn.setVisibility(GONE);
                imageFollowBtn.setVisibility(VISIBLE);
                imageFollowBtn.setImageResource(R.drawable.icon_mix_follow_profile_followed);
            } else {
                followBtn.setVisibility(VISIBLE);
                imageFollowBtn.setVisibility(GONE);
                followBtn.refresh();
            }
        } else if (style == 2) {
            // Style 2 hides the whole container only when the user is followed and the hide flag
            // is set; the image follow icon is never shown in this style.
            if (!userInfo.isFollowing() || !hideFollowBtnWhenFollowed) {
                followBtnContainer.setVisibility(VISIBLE);
                followBtn.setVisibility(VISIBLE);
                followBtn.refresh();
            } else {
                followBtnContainer.setVisibility(GONE);
            }
            imageFollowBtn.setVisibility(GONE);
        }
    }

    private void refreshChaseVisibility() {
        if (userInfo == null) {
            return;
        }

        /**
         * 如果没有Follow，则肯定不显示此按钮
         */
        if (userInfo.isFollowing()) {
            chaseBtnContainer.setVisibility(VISIBLE);

            // In style 1 the text chase button shows until chasing starts and is then replaced by
            // the chased icon. In style 2 the image button always shows, with its icon picked by
            // the chasing state.
            if (style == 1) {
                if (userInfo.isChasing()) {
                    imageChaseBtn.setVisibility(VISIBLE);
                    textChaseBtn.setVisibility(GONE);
                    imageChaseBtn.setImageResource(R.drawable.icon_mix_follow_profile_chased);
                } else {
                    imageChaseBtn.setVisibility(GONE);
                    textChaseBtn.setVisibility(VISIBLE);
                }
            } else if (style == 2) {
                textChaseBtn.setVisibility(GONE);
                imageChaseBtn.setVisibility(VISIBLE);
                if (userInfo.isChasing()) {
                    imageChaseBtn.setImageResource(R.drawable.icon_mix_follow_detail_chased);
                } else {
                    imageChaseBtn.setImageResource(R.drawable.icon_mix_follow_detail_unchase);
                }
            }

        } else {
            chaseBtnContainer.setVisibility(GONE);
        }
    }

    /**
     * When both containers are visible, the follow container is shifted right past the chase
     * control: the margin plus 80dp for the text button, or the margin plus the icon width for the
     * image button. For example, style 2 at density 2 gives 24 + 56 = 80px, and style 1 with the
     * text button at density 2 gives 32 + 160 = 192px. Otherwise a visible follow container is
     * reset to a zero start margin.
     */
    public void updateMargins() {
        float density = getResources().getDisplayMetrics().density;
        int defaultMarginStart = 0;
        int chaseBtnWidth = 0;
        if (style == 1) {
            defaultMarginStart = (int) (16 * density);
            chaseBtnWidth = (int) (32 * density);
        } else if (style == 2) {
            defaultMarginStart = (int) (12 * density);
            chaseBtnWidth = (int) (28 * density);
        }

        int chaseVisibility = chaseBtnContainer.getVisibility();
        int followVisibility = followBtnContainer.getVisibility();

        FrameLayout.LayoutParams chaseBtnParam = (LayoutParams) chaseBtnContainer.getLayoutParams();
        FrameLayout.LayoutParams followBtnParam = (LayoutParams) followBtnContainer.getLayoutParams();

        chaseBtnContainer.getWidth();
        followBtnContainer.getWidth();

        // 两个都显示
        if (chaseVisibility == VISIBLE && followVisibility == VISIBLE) {
            int marginPx = 0;
            if (textChaseBtn.getVisibility() == VISIBLE) {
                marginPx = (int) (defaultMarginStart + 80 * density);
            } else if (imageChaseBtn.getVisibility() == VISIBLE) {
                marginPx = defaultMarginStart + chaseBtnWidth;
            }

            // Only the left margin is set; the top, right and bottom margins are zeroed.
            followBtnParam.setMargins(marginPx, 0, 0, 0);
        } else {
            if (followVisibility == VISIBLE) {
                followBtnParam.setMargins(0, 0, 0, 0);
            }
        }
        chaseBtnContainer.setLayoutParams(chaseBtnParam);
        followBtnContainer.setLayoutParams(followBtnParam);
    }

    @Subscribe
    public void onFollowStateChange(FollowEvent event) {
        if (event.user == null || userInfo == null) {
            return;
        }

        if (event.extra == this) {
            return;
        }

        if (event.uid != userInfo.getUid()) {
            return;
        }

        if (userInfo.isFollowing() != event.following) {
            userInfo.setFollowing(event.following);
            userInfo.setChasing(event.user.isChasing());

            if (style == 2) {
                hideFollowBtnWhenFollowed = false;
            }
            refreshState();
        }
    }

    @Subscribe
    public void onChaseStateChange(ChaseEvent event) {
        if (event.user == null || userInfo == null) {
            return;
        }

        if (event.extra == this) {
            return;
        }

        if (event.uid != userInfo.getUid()) {
            return;
        }

        if (userInfo.isFollowing() != event.user.isFollowing()) {
            userInfo.setFollowing(event.user.isFollowing());
            userInfo.setChasing(event.chasing);

            if (style == 2) {
                hideFollowBtnWhenFollowed = false;
            }
            refreshState();
        } else if (userInfo.isChasing() != event.chasing) {
            userInfo.setChasing(event.chasing);
            refreshState();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach means bus events arrive only while the view
        // is in a window.
        MainThreadBus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MainThreadBus.getInstance().unregister(this);
        dismissChasePopup();
        // For a running animator, its listeners are removed before end() so that onAnimationEnd
        // cannot show the popup on a detached view. The chase controls are then re-enabled by hand
        // because the listeners no longer will.
        if (shakeAnimator != null) {
            if (shakeAnimator.isRunning()) {
                shakeAnimator.removeAllListeners();
                textChaseIcon.setEnabled(true);
                textChaseBtn.setEnabled(true);
                shakeAnimator.end();
            }
            shakeAnimator.cancel();
            shakeAnimator = null;
        }
    }

    /**
     * Runs for 800ms from 0 to 1. Start disables the text chase button and its icon, end shows the
     * popup and re-enables them, and cancel only re-enables them. A running shake is ended first,
     * which triggers its end listener, and then restarted.
     */
    private void playShakeAnimation() {
        if (shakeAnimator == null) {
            shakeAnimator = ValueAnimator.ofFloat(0.0F, 1.0f).setDuration(800);
            shakeAnimator.addUpdateListener(this::onShakeUpdate);
            shakeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    textChaseIcon.setEnabled(false);
                    textChaseBtn.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showChasePopup();
                    textChaseIcon.setEnabled(true);
                    textChaseBtn.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    textChaseIcon.setEnabled(true);
                    textChaseBtn.setEnabled(true);
                }
            });
        }

        if (shakeAnimator.isRunning()) {
            shakeAnimator.end();
        }
        shakeAnimator.start();
    }

    private void onShakeUpdate(ValueAnimator v) {
        applyShakeOffset(v);
    }

    /**
     * For progress up to 0.6 the offset is (0.6 - p) * 96 pixels truncated to an int, and after
     * that it is 0. For example, p = 0 gives 57, p = 0.1 gives 48 and p = 0.6 gives 0, so the
     * chase container slides left to x = 0 over the first 480ms.
     */
    private void applyShakeOffset(ValueAnimator v) {
        float x = 0.0F;
        double rate = 0.6;
        double percent = (float) v.getAnimatedValue();
        if (percent <= rate) {
            x = (int) ((rate - percent) * 96);
        }

        chaseBtnContainer.setX(x);
    }

    /**
     * Skips the popup once this style's preference flag is set, and creates it lazily, measuring
     * it unspecified so that its width is known. The x offset of -width + anchorWidth/2 + 18dp
     * places the popup's right edge 18dp past the anchor's center, 3dp below it. For example, at
     * density 2 with a 200px popup and a 64px anchor, ax = -200 + 32 + 36 = -132. The flag is
     * written after showing, so each style shows the popup once.
     */
    private void showChasePopup() {
        if (isChasePopupShown()) {
            return;
        }
        if (chasePopup == null) {
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.popup_chase_alert_layout,null);
            chasePopup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            chasePopup.setOutsideTouchable(true);
            chasePopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } else if (chasePopup.isShowing()) {
            return;
        }

        float density = getResources().getDisplayMetrics().density;

        int width = chasePopup.getContentView().getMeasuredWidth();
        int y = (int) (3 * density);
        int xOffset = (int) (18 * density);
        if (style == 1) {
            int ax = -(width) + textChaseBtn.getMeasuredWidth() / 2 + xOffset;
            chasePopup.showAsDropDown(textChaseBtn, ax, y);
            scheduleDismissPopup();
            SharedPrefs.getDefaultInstance(getContext()).putBoolean("FIRST_SHOW_CHASE_POP_IN_PROFILE", true);
        } else {
            int ax = -(width) + imageChaseBtn.getMeasuredWidth() / 2 + xOffset;
            chasePopup.showAsDropDown(imageChaseBtn, ax, y);
            scheduleDismissPopup();
            SharedPrefs.getDefaultInstance(getContext()).putBoolean("FIRST_SHOW_CHASE_POP_IN_DETAIL", true);
        }
    }

    /**
     * Style 1 and style 2 each read their own preference key.
     */
    private boolean isChasePopupShown() {
        String key = "";
        if (style == 1) {
            key = "FIRST_SHOW_CHASE_POP_IN_PROFILE";
        } else if (style == 2) {
            key = "FIRST_SHOW_CHASE_POP_IN_DETAIL";
        }
        return SharedPrefs.getDefaultInstance(getContext()).getBoolean(key, false);
    }

    /**
     * Any pending dismissal is removed before the task is reposted, so the 3-second timer restarts
     * from the latest show.
     */
    private void scheduleDismissPopup() {
        if (dismissPopupTask == null) {
            dismissPopupTask = new Runnable() {
                @Override
                public void run() {
                    dismissChasePopup();
                }
            };
            postDelayed(dismissPopupTask, 3000);
        } else {
            removeCallbacks(dismissPopupTask);
            postDelayed(dismissPopupTask, 3000);
        }
    }

    /**
     * Also removes the pending auto-dismiss so that it cannot fire later.
     */
    private void dismissChasePopup() {
        if (chasePopup != null && chasePopup.isShowing()) {
            chasePopup.dismiss();
        }
        if (dismissPopupTask != null) {
            removeCallbacks(dismissPopupTask);
        }
    }
}
