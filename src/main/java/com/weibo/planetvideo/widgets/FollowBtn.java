/*
 * A text button that follows or unfollows the UserInfo it is bound to. bind stores the user and
 * sets a login-aware click listener. On click, the listener reports an analytics event with the
 * uid and builds a bundle of action-log fields. It then sends updateFollowWithBundle with the
 * inverted follow state, first asking for confirmation in a bottom dialog when unfollowing and
 * needAlertUnfollow is set. followCallback flips the clicked user's following flag on success,
 * redraws if that user is still bound, optionally shows a toast, and posts a FollowResultEvent for
 * recommend binds. updateState picks the label and size by type and the background and color by
 * style. The appearance setters only change fields, so refresh or bind must run afterwards to show
 * the change.
 */
package com.weibo.planetvideo.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.JsonObject;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.card.actions.CardAction;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.JsonUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.interaction.event.FollowResultEvent;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.dialog.ActionDialog;
import com.weibo.planetvideo.utils.dialog.BottomDialog;
import com.weibo.planetvideo.video.model.FollowResultData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowBtn extends AppCompatTextView {
    /**
     * Notified before each request with the old following state, and after each redraw with the
     * new state plus whether it came from a request result.
     */
    public interface FollowStateListener{
        void onFollowChanged(boolean isFollowing);
        void onFollowChangedAnimated(boolean isFollowing, boolean animated);
    }

    private UserInfo userInfo;
    private StatisticsContext sourcePage;
    private FollowStateListener followListener;
    /**
     * Set on each bind. When true, clicks add recommend_followers to the bundle and successful
     * results are posted on MainThreadBus.
     */
    private boolean isRecommend;
    /**
     * Passed unchanged into FollowResultEvent.
     */
    private int recommendFromCode;

    private Drawable followBgStyle0;
    private Drawable followBgStyle1;
    private Drawable unfollowBgStyle0;
    private Drawable unfollowBgStyle1;
    private int followColorStyle0;
    private int followColorStyle1;
    private int unfollowColorStyle0;
    private int unfollowColorStyle1;
    private float followSize;
    private float unfollowSize;
    private float eachFollowSize;
    /**
     * Label scheme. 0 shows follow or following. 1 also shows a mutual-follow label when the user
     * follows back. Any other value leaves the text as it was.
     */
    private int type;
    /**
     * 0 selects the Style0 drawables and colors; any other value selects Style1.
     */
    private int style;
    /**
     * When false, the three size fields are never applied and the text size from layout or code
     * stays.
     */
    private boolean autoResizeText;
    /**
     * When false, reaching the following state removes the click listener, so the user cannot be
     * unfollowed from this button until bind runs again.
     */
    private boolean clickableWhenFollowing;
    private boolean needAlertUnfollow = true;
    private boolean allowShowToast = true;
    /**
     * The user from the latest click, which followCallback toggles. It is separate from userInfo
     * because bind may switch users before the response arrives.
     */
    private UserInfo requestedInfo;

    public FollowBtn(Context context) {
        this(context, null);
    }

    public FollowBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final Resources.Theme theme = getContext().getTheme();
        // Each drawable attribute falls back to a built-in drawable, and each color falls back to
        // a color resource.
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.FollowBtn, defStyleAttr, 0);
        type = a.getInt(R.styleable.FollowBtn_fbType, 0);
        style = a.getInt(R.styleable.FollowBtn_fbStyle, 0);
        autoResizeText = a.getBoolean(R.styleable.FollowBtn_fbAutoResizeText, false);
        clickableWhenFollowing = a.getBoolean(R.styleable.FollowBtn_fbClickableWhenFollowing, true);
        followBgStyle0 = a.getDrawable(R.styleable.FollowBtn_fbFollowBgStyle0);
        if (followBgStyle0 == null) {
            followBgStyle0 = context.getDrawable(R.drawable.bg_recommend_profile_follow);
        }
        followBgStyle1 = a.getDrawable(R.styleable.FollowBtn_fbFollowBgStyle1);
        if (followBgStyle1 == null) {
            followBgStyle1 = context.getDrawable(R.drawable.bg_follow_button);
        }
        unfollowBgStyle0 = a.getDrawable(R.styleable.FollowBtn_fbUnfollowBgStyle0);
        if (unfollowBgStyle0 == null) {
            unfollowBgStyle0 = context.getDrawable(R.drawable.bg_recommend_profile_unfollow);
        }
        unfollowBgStyle1 = a.getDrawable(R.styleable.FollowBtn_fbUnfollowBgStyle1);
        if (unfollowBgStyle1 == null) {
            unfollowBgStyle1 = context.getDrawable(R.drawable.bg_recommend_profile_unfollow);
        }
        followColorStyle0 = a.getColor(R.styleable.FollowBtn_fbFollowColorStyle0, getResources().getColor(R.color.c_ff4f54));
        followColorStyle1 = a.getColor(R.styleable.FollowBtn_fbFollowColorStyle1, getResources().getColor(R.color.c_white));
        unfollowColorStyle0 = a.getColor(R.styleable.FollowBtn_fbUnfollowColorStyle0, getResources().getColor(R.color.follow_button_unfollow_color_grey));
        unfollowColorStyle1 = a.getColor(R.styleable.FollowBtn_fbUnfollowColorStyle1, getResources().getColor(R.color.follow_button_unfollow_color_grey));
        // Defaults are 12, 11 and 10 dp converted to pixels with the screen density. At density 3
        // they are 36, 33 and 30 px. They are later applied in COMPLEX_UNIT_PX.
        followSize = a.getDimension(R.styleable.FollowBtn_fbFollowSize, 12 * getResources().getDisplayMetrics().density);
        unfollowSize = a.getDimension(R.styleable.FollowBtn_fbUnfollowSize, 11 * getResources().getDisplayMetrics().density);
        eachFollowSize = a.getDimension(R.styleable.FollowBtn_fbEachFollowSize, 10 * getResources().getDisplayMetrics().density);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        // Puts the button in the not-following look after inflation, regardless of the style
        // attributes. updateState replaces this look once bind runs.
        super.onFinishInflate();
        // restore default state
        setBackground(getResources().getDrawable(R.drawable.bg_recommend_profile_follow));
        setTextColor(getResources().getColor(R.color.c_ff4454));
        setText("关注");
    }

    public void bind(final UserInfo info, final StatisticsContext sourcePage) {
        bind(info, sourcePage, false);
    }

    public void bind(final UserInfo info, final StatisticsContext sourcePage, boolean isRecommend) {
        this.sourcePage = sourcePage;
        // sourcePage is stored even for a null user. In that case the listener and look from an
        // earlier bind stay in place.
        if (info == null) return;

        userInfo = info;
        this.isRecommend = isRecommend;
        // The listener captures this bind's info and sourcePage. A later bind replaces it, so
        // clicks always act on the latest bound user.
        setOnClickListener(new LoginAwareClickListener() {
            @Override public void onLoggedIn(View v) {
                // The listener receives the state before the request, not the result.
                if(followListener != null){
                    followListener.onFollowChanged(info.isFollowing());
                }
                Map<String, String> map = new HashMap<>();
                map.put("uid", "" + info.getUid());
                // Reports the click under this event id, with the target uid as the only
                // parameter.
                UmengUtils.onEvent(PlanetApplication.getApp(), "10017", map);
                Bundle bundle = new Bundle();
                String logInfo = getActionLog();
                if(!TextUtils.isEmpty(logInfo)){
                    bundle.putString("actionlog_info", logInfo);
                }
                if (FollowBtn.this.isRecommend) {
                    bundle.putInt("recommend_followers", 1);
                }
                // Recorded before the request so that followCallback toggles the user that was
                // actually clicked.
                requestedInfo = info;
                // Only unfollowing can ask for confirmation. Following, or unfollowing with
                // needAlertUnfollow off, sends the request at once.
                if (info.isFollowing() && needAlertUnfollow) {
                    showUnfollowDialog(sourcePage, info, bundle);
                } else {
                    ApiRequests.updateFollowWithBundle(sourcePage, "" + info.getUid(), !info.isFollowing(), bundle, followCallback);
                }
                // Stops repeat requests. followCallback re-enables the button on success or
                // failure, and the dialog's dismiss listener does it when the dialog is cancelled.
                setEnabled(false);
            }

            // Returns an action log only when the user is not yet followed. It copies cardid,
            // lcardid and featurecode from the follow_action log, when present, into a new JSON
            // object. An unparsable log leaves that object empty, and it is still serialized. With
            // no follow action, or when already following, it returns an empty string.
            protected String getActionLog() {
                JsonObject object = null;
                if (!info.isFollowing()) {
                    CardAction followAction = info.getAction("follow_action");
                    if (followAction != null && !TextUtils.isEmpty(followAction.getActionLog())) {
                        try {
                            object = new JsonObject();
                            JSONObject actionLog = new JSONObject(followAction.getActionLog());
                            if (actionLog.has("cardid")) {
                                object.addProperty("cardid", actionLog.getString("cardid"));
                            }
                            if (actionLog.has("lcardid")) {
                                object.addProperty("lcardid", actionLog.getString("lcardid"));
                            }
                            if (actionLog.has("featurecode")) {
                                object.addProperty("featurecode", actionLog.getString("featurecode"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return (object == null) ? "" : JsonUtils.toJson(object);
            }
        });
        // Draws the bound user's state without animation. It also notifies followListener, so
        // binding alone triggers onFollowChangedAnimated.
        updateState(info, false);
    }

    private void showUnfollowDialog(final StatisticsContext sourcePage, final UserInfo info, final Bundle bundle) {
        List<ActionDialog.ActionItem> items = new ArrayList<>();

        // Builds three items in order: a header with the confirm question, the confirm button, and
        // a blank item. The views are inflated from the source page's context.
        View header = LayoutInflater.from(sourcePage.getSourceContext()).inflate(R.layout.simple_dialog_item_header_white, null);
        ((TextView) header.findViewById(R.id.simple_dialog_item_text)).setText(R.string.make_sure_unfollow_this_blog);
        items.add(new ActionDialog.ActionItem(header));

        View unfollow = LayoutInflater.from(sourcePage.getSourceContext()).inflate(R.layout.simple_dialog_item_normal_white, null);
        ((TextView) unfollow.findViewById(R.id.simple_dialog_item_text)).setText(R.string.ok);
        items.add(new ActionDialog.ActionItem(unfollow));
        items.add(getBlankItemView());
        final BottomDialog dialog = new ActionDialog(
                sourcePage.getSourceContext(), items, R.layout.simple_white_bg_dialog).show();
        // Runs on confirm and on cancel; on cancel it enables the button the click disabled, on
        // confirm followCallback does.
        final boolean[] confirmed = {false};
        // Also runs when the confirm button dismisses the dialog; the flag stops it from
        // re-enabling the button then.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                if (!confirmed[0]) {
                    setEnabled(true);
                }
            }
        });

        unfollow.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Set before dismiss() so the dismiss listener sees the confirmation.
                confirmed[0] = true;
                // The dialog is only shown for a followed user, so this requests an unfollow.
                ApiRequests.updateFollowWithBundle(sourcePage, "" + info.getUid(), !info.isFollowing(), bundle, followCallback);
                dialog.dismiss();
            }
        });
    }

    private ActionDialog.ActionItem getBlankItemView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.simple_dialog_blank_item, null);
        return new ActionDialog.ActionItem(view);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Redraws the bound user without animation. Call it after changing type, style, colors,
     * drawables or sizes. It does nothing before the first non-null bind.
     */
    public void refresh() {
        if (userInfo != null) {
            updateState(userInfo, false);
        }
    }

    /**
     * Two independent choices are made: the label and optional size from type and the following
     * and followed flags, then the background and color from style and the following flag.
     */
    private void updateState(final UserInfo info, boolean animated) {
        if (type == 0) {
            if (info.isFollowing()) {
                setText("已关注");
                if (autoResizeText) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, unfollowSize);
                }
            } else {
                setText("关注");
                if (autoResizeText) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, followSize);
                }
            }
        } else if (type == 1) {
            if (!info.isFollowing()) {
                setText("关注");
                if (autoResizeText) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, followSize);
                }
            } else {
                if (info.isFollowed()) {
                    setText("互相关注");
                    if (autoResizeText) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, eachFollowSize);
                    }
                } else {
                    setText("已关注");
                    if (autoResizeText) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, unfollowSize);
                    }
                }
            }
        }
        // Removes the listener that bind installed. Only a new bind sets one again.
        if (info.isFollowing() && !clickableWhenFollowing) {
            setOnClickListener(null);
        }
        if (style == 0) {
            if (info.isFollowing()) {
                setBackground(unfollowBgStyle0);
                setTextColor(unfollowColorStyle0);
            } else {
                setBackground(followBgStyle0);
                setTextColor(followColorStyle0);
            }
        } else {
            if (info.isFollowing()) {
                setBackground(unfollowBgStyle1);
                setTextColor(unfollowColorStyle1);
            } else {
                setBackground(followBgStyle1);
                setTextColor(followColorStyle1);
            }
        }
        // animated is true only for redraws triggered by a successful request.
        if (followListener != null) {
            followListener.onFollowChangedAnimated(info.isFollowing(), animated);
        }
    }

    /**
     * Shared by every request from this button. It always re-enables the button, but only acts on
     * data when the server reports success.
     */
    private MTarget followCallback = new MTarget<FollowResultData>() {
        @Override public void onRequestSuccess(FollowResultData data) {
            super.onRequestSuccess(data);
            setEnabled(true);
            if (data.success) {
                UserInfo info = requestedInfo;
                // Flips the local flag rather than reading a state from the response. This changes
                // the UserInfo object the caller passed to bind.
                info.setFollowing(!info.isFollowing());
                // Redraws only if the clicked user is still the one bound. Otherwise the button
                // now shows another user and is left alone.
                if (info == userInfo) {
                    updateState(info, true);
                }
                if (allowShowToast) {
                    if(info.isFollowing()){
                        ToastUtils.showShort("关注成功");
                    }else{
                        ToastUtils.showShort("取消关注");
                    }
                }
                // Uses the current bind's isRecommend, which may differ from the one at click time
                // if the button was rebound.
                if (isRecommend) {
                    MainThreadBus.getInstance().post(new FollowResultEvent(data, info, recommendFromCode));
                }
            }
        }

        @Override public void onFailure(Exception e) {
            super.onFailure(e);
            // Re-enables the button so the user can retry. The follow state and look stay
            // unchanged.
            setEnabled(true);
        }
    };

    /**
     * The listener is read at click time and on every updateState, so setting it after bind still
     * affects later events.
     */
    public void setFollowBtnListenrer(FollowStateListener followListener) {
        this.followListener = followListener;
    }

    public void setFollowRecommendFromCode(int recommendFromCode) {
        this.recommendFromCode = recommendFromCode;
    }

    public void setFollowDrawableStyle0(Drawable drawableStyle0) {
        this.followBgStyle0 = drawableStyle0;
    }

    public void setFollowDrawableStyle1(Drawable drawableStyle1) {
        this.followBgStyle1 = drawableStyle1;
    }

    public void setUnfollowDrawableStyle0(Drawable drawableStyle0) {
        this.unfollowBgStyle0 = drawableStyle0;
    }

    public void setUnfollowDrawableStyle1(Drawable drawableStyle1) {
        this.unfollowBgStyle1 = drawableStyle1;
    }

    public void setFollowColorStyle0(int colorStyle0) {
        this.followColorStyle0 = colorStyle0;
    }

    public void setFollowColorStyle1(int colorStyle1) {
        this.followColorStyle1 = colorStyle1;
    }

    public void setUnfollowColorStyle0(int colorStyle0) {
        this.unfollowColorStyle0 = colorStyle0;
    }

    public void setUnfollowColorStyle1(int colorStyle1) {
        this.unfollowColorStyle1 = colorStyle1;
    }

    public void setFollowSize(float followSize) {
        this.followSize = followSize;
    }

    public void setUnfollowSize(float unfollowSize) {
        this.unfollowSize = unfollowSize;
    }

    public void setEachfollowSize(float eachFollowSize) {
        this.eachFollowSize = eachFollowSize;
    }

    /**
     * When false, unfollowing is sent on the first click without a confirm dialog.
     */
    public void setNeedAlertUnfollow(boolean needAlertUnfollow) {
        this.needAlertUnfollow = needAlertUnfollow;
    }

    /**
     * Controls only the success toasts. Failures show no toast here either way.
     */
    public void setAllowShowToast(boolean allowShowToast) {
        this.allowShowToast = allowShowToast;
    }
}
