/*
 * Shows which friends liked a video: a row of up to three overlapping round avatars, a name line
 * and a like button. setData normalises an avatar stack, rebuilds the avatar views, then calls
 * refreshView to set the texts and button state. Pressing the like button sends an attitude
 * request through MediaApi. On success, attitudeCallback flips the video's liked flag and count,
 * and updateOwnerLike animates the viewer's avatar in or out while neighbours slide 14 dp. Tapping
 * the wrapper opens a friends list, sharing state through FriendsLikeStateHolder so changes return
 * through setData, which must run before any click or request result.
 */
package com.weibo.planetvideo.card.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sina.weibo.utils.AppLog;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.model.data.FriendsLikeInfoData;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.view.AnimationView;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.SimpleTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.framework.view.CircleImageView;
import com.weibo.planetvideo.friends.BundleHolder;
import com.weibo.planetvideo.friends.FriendsLikeFragment;
import com.weibo.planetvideo.friends.FriendsLikeStateHolder;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class FriendsLikeView extends FrameLayout {

    private RelativeLayout avatarsLayout;
    private TextView namesView;
    private TextView namesEndView;
    private TextView attitudeTextView;
    private AnimationView likeButton;
    private TextView likeCountView;

    /**
     * Stack last bound by setData; updateOwnerLike edits it in place and refreshView, onLikeClick
     * and the animations read it.
     */
    private FriendsLikeInfoData.AvatarStack avatarStack;

    /**
     * Last animators started; each new add or remove replaces the reference.
     */
    private ValueAnimator appearAnimator;
    private ValueAnimator removeAnimator;

    private VideoInfo videoInfo;
    private StatisticsContext statisticsContext;

    /**
     * Clickable area that opens the friend list through onLikeClick.
     */
    private RelativeLayout touchWrapView;

    public FriendsLikeView(Context context) {
        this(context, null);
    }

    public FriendsLikeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FriendsLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views must be found before setListeners attaches handlers to them.
        initViews();
        setListeners();
    }

    public void setStatisticsContext(StatisticsContext statisticsContext) {
        this.statisticsContext = statisticsContext;
    }

    /**
     * Applies the viewer's own like change to the shown stack after a successful request. Liking
     * puts the viewer first, trims the list to three and animates the new avatar in. Example:
     * count 5 with A, B, C becomes count 6 with viewer, A, B. Unliking lowers the count (not below
     * 0), drops every avatar with the viewer's uid and animates that view out.
     */
    private void updateOwnerLike(boolean liked) {
        if (liked) {
            User owner = getOwner();
            FriendsLikeInfoData.Avatar avatar = new FriendsLikeInfoData.Avatar();
            avatar.url = owner.getPortrait_url();
            avatar.name = owner.getScreen_name();
            avatar.uid = owner.getUid();
            avatarStack.totalCount++;
            avatarStack.avatars.add(0, avatar);
            // Only three avatars are kept, matching the three avatar slots drawn.
            if (avatarStack.avatars.size() > 3) {
                avatarStack.avatars.subList(3, avatarStack.avatars.size()).clear();
            }
            addAvatarView(avatar);
        } else {
            avatarStack.totalCount--;
            if (avatarStack.totalCount < 0) {
                avatarStack.totalCount = 0;
            }
            Iterator<FriendsLikeInfoData.Avatar> it = avatarStack.avatars.listIterator();
            String ownerId = getOwner().getUid();
            while (it.hasNext()) {
                if (TextUtils.equals(ownerId, it.next().uid)) {
                    it.remove();
                }
            }
            // With true, animateRemoveAvatar replaces the empty uid with the viewer's uid before
            // looking up the view.
            animateRemoveAvatar(true, "");
        }
    }

    /**
     * Name of the first avatar, which refreshView shows after an @; empty when there is no stack,
     * no list or an empty list.
     */
    private String getDisplayName() {
        if (avatarStack == null) {
            return "";
        }
        List<FriendsLikeInfoData.Avatar> avatarList = avatarStack.avatars;
        if (avatarList == null || avatarList.isEmpty()) {
            return "";
        }
        return avatarList.get(0).name;
    }

    /**
     * Both the plain click and the animation-start callback disable the button and request the
     * opposite of the current liked flag. Only attitudeCallback re-enables it, on success or
     * failure, so a second tap cannot send another request while one is pending.
     */
    private void setListeners() {
        touchWrapView.setOnClickListener(this::onLikeClick);
        likeButton.setOnViewClickListener(new AnimationView.OnViewClickListener() {
            @Override
            public void onClickSelected() {
                likeButton.setEnabled(false);
                MediaApi.requestAttitudeSimple(statisticsContext, videoInfo.getMediaId(), !videoInfo.isAttitude(), 1, attitudeCallback);
            }

            @Override
            public void onAnimationStarted() {
                likeButton.setEnabled(false);
                MediaApi.requestAttitudeSimple(statisticsContext, videoInfo.getMediaId(), !videoInfo.isAttitude(), 1, attitudeCallback);
            }

            @Override
            public void onAnimationFinished() {

            }
        });
    }

    /**
     * Does nothing when nobody has liked. Otherwise the stack goes to FriendsLikeStateHolder with
     * a listener that re-binds it through setData. If registerListener returns true, navigation
     * stops there. If not, the statistics info, mid and sinceId go into a bundle. In follow mode
     * that bundle opens FriendsLikeFragment; otherwise it is posted on the main-thread bus inside
     * a BundleHolder.
     */
    private void onLikeClick(View v) {
        if (avatarStack.totalCount <= 0) {
            return;
        }
        FriendsLikeStateHolder.getInstance().setData(videoInfo, avatarStack);
        if (FriendsLikeStateHolder.getInstance().registerListener(avatarStack -> {
            bindStack(avatarStack);
        })) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_statisticsInfo", statisticsContext.getFullStatisticsInfo());
        bundle.putLong("MEDIA_ID", videoInfo.getMid());
        bundle.putString("SINCE_ID", avatarStack.sinceId);
        if (ABModeHolder.isFollowMode()) {
            PageNavigator.pushFragment((Fragment) FriendsLikeFragment.newInstance(bundle));
        }  else {
            MainThreadBus.getInstance().post(new BundleHolder(bundle));
        }
    }

    /**
     * Keeps the current video and binds the stack returned by the friends list.
     */
    private void bindStack(FriendsLikeInfoData.AvatarStack avatarStack) {
        setData(videoInfo, avatarStack);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_friends_like,this);
        avatarsLayout = findViewById(R.id.friends_avatars_layout);
        namesView = findViewById(R.id.friends_names_view);
        namesEndView = findViewById(R.id.friends_names_end_view);
        attitudeTextView = findViewById(R.id.fixed_attitude_text_view);
        likeCountView = findViewById(R.id.video_like_count_view);
        likeButton = findViewById(R.id.video_like_btn);
        likeButton.bindClick();
        touchWrapView = findViewById(R.id.wrap_touch_view);
    }

    private User getOwner() {
        return AppCore.getInstance().getService(AccountManager.class).getActiveUser();
    }

    /**
     * Returns without change when the video, the stack or its list is null. The passed stack
     * itself is mutated: its count is raised, the viewer may be inserted and repeated uids are
     * filtered. The stack is stored, the avatar views are rebuilt and the texts are refreshed.
     */
    public void setData(VideoInfo videoInfo, FriendsLikeInfoData.AvatarStack stack) {
        if (videoInfo == null || stack == null || stack.avatars == null) {
            return;
        }
        // The total can never be below the number of listed avatars; e.g. count 1 with two avatars
        // becomes 2.
        if (stack.totalCount < stack.avatars.size()) {
            stack.totalCount = stack.avatars.size();
        }
        // When the viewer liked the video and fewer than four liked in total, the viewer is put at
        // the front if not already listed. Example: liked, count 2, avatars A, B becomes count 3
        // with viewer, A, B. With four or more the stack is used as given.
        if (videoInfo.isAttitude() && stack.totalCount < 4) {
            boolean exist = false;
            for (FriendsLikeInfoData.Avatar avatar : stack.avatars) {
                if (TextUtils.equals(avatar.uid, getOwner().getUid())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                User owner = getOwner();
                FriendsLikeInfoData.Avatar avatar = new FriendsLikeInfoData.Avatar();
                avatar.url = owner.getPortrait_url();
                avatar.name = owner.getScreen_name();
                avatar.uid = owner.getUid();
                stack.totalCount++;
                stack.avatars.add(0, avatar);
                if (stack.avatars.size() > 3) {
                    stack.avatars.subList(3, stack.avatars.size()).clear();
                }
            }
        }
        // compareAvatarUid gives 0 only for equal uids and 1 otherwise. Each avatar therefore
        // lands after those it is compared with, keeping the list order, and an avatar is skipped
        // when a compared one has the same uid.
        TreeSet<FriendsLikeInfoData.Avatar> set = new TreeSet<>((o1, o2) -> {
            return compareAvatarUid(o1, o2);
        });
        set.addAll(stack.avatars);
        stack.avatars.clear();
        stack.avatars.addAll(set);
        // Stored only after normalising, so clicks and callbacks see the adjusted stack.
        this.videoInfo = videoInfo;
        this.avatarStack = stack;

        // With no likes the avatar row is left empty. In the other branch it is cleared before
        // rebuilding so old views never remain.
        if (avatarStack.totalCount <= 0) {
            avatarsLayout.removeAllViews();
        } else {
            avatarsLayout.removeAllViews();
            List<FriendsLikeInfoData.Avatar> avatars = avatarStack.avatars;
            if (avatarStack.avatars.size() > 3) {
                avatars = avatarStack.avatars.subList(0, 3);
            }
            // Adds from last to first so avatar 0 is added last and draws on top. Each view gets
            // margin i × 14 dp, e.g. 0, 14 and 28 dp for three avatars. Each view is tagged with
            // its uid so removal can find it.
            for (int i = avatars.size() - 1 ; i >= 0; i--) {
                CircleImageView imageView = createAvatarView(avatars.get(i), i);
                imageView.setTag(avatars.get(i).uid);
                avatarsLayout.addView(imageView);
            }
        }
        refreshView();
    }

    /**
     * Returns 0 only for matching uids and 1 otherwise, so it defines no ordering. It only serves
     * the duplicate check in setData.
     */
    private static int compareAvatarUid(FriendsLikeInfoData.Avatar o1, FriendsLikeInfoData.Avatar o2) {
        if (TextUtils.equals(o1.uid, o2.uid)) {
            return 0;
        } else {
            return 1;
        }
    }

    private void refreshView() {
        String name = getDisplayName();
        StringBuilder namesSB = new StringBuilder();
        StringBuilder namesEndSB = new StringBuilder();

        attitudeTextView.setText(" 赞过");
        attitudeTextView.setTextColor(Color.parseColor("#FF81838A"));

        if (avatarStack.totalCount == 1 && !avatarStack.avatars.isEmpty()) {
            namesSB.append("@").append(name);
        } else if (avatarStack.totalCount > 1 && !avatarStack.avatars.isEmpty()) {
            namesSB.append("@").append(name);
            namesEndSB.append("等").append(avatarStack.totalCount).append("位好友");
        } else {
            namesEndSB.append("多位朋友");
            attitudeTextView.setText("赞过");
            attitudeTextView.setTextColor(Color.parseColor("#FF393A40"));
        }
        namesView.setText(namesSB.toString());
        namesEndView.setText(namesEndSB.toString());

        // Texts are set even without a video; only the button state needs videoInfo.
        if (videoInfo == null) {
            return;
        }
        // If the viewer's uid is in the list, the video is marked liked so the button matches the
        // avatars. This loop never clears the flag.
        for (FriendsLikeInfoData.Avatar avatar : avatarStack.avatars) {
            if (TextUtils.equals(avatar.uid, getOwner().getUid()) && !videoInfo.isAttitude()) {
                videoInfo.setAttitude(true);
                break;
            }
        }
        int attitudesCount = videoInfo.getAttitudesCount();
        if (attitudesCount <= 0) {
            likeCountView.setVisibility(INVISIBLE);
        } else {
            likeCountView.setVisibility(VISIBLE);
            likeCountView.setText(String.format("%d", videoInfo.getAttitudesCount()));
        }
        // 统一不显示点赞数量
        likeCountView.setVisibility(INVISIBLE);
        // Selection follows the liked flag, including any change made by the loop above.
        likeButton.setSelect(videoInfo.isAttitude());
    }

    /**
     * Builds one 20 dp round avatar with a 1 dp white border, loading its url with a placeholder.
     * Index i sets the left margin to i × 14 dp, so neighbouring 20 dp avatars overlap by 6 dp.
     */
    private CircleImageView createAvatarView(FriendsLikeInfoData.Avatar avatar, int i) {
        CircleImageView view = new CircleImageView(getContext());
        view.setBorderWidth(KeyboardUtils.dipToPx(getContext(), 1));
        view.setBorderColor(Color.WHITE);
        ImageLoader.with(BaseApp.getApp()).load(avatar.url)
                .dontAnimate()
                .placeholder(R.drawable.login_head_log_out)
                .into(view);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(KeyboardUtils.dipToPx(getContext(), 20), KeyboardUtils.dipToPx(getContext(), 20));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = getAvatarMargin(i);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Adds the new avatar at margin 0 as the last child, so it draws on top. Children are in
     * reverse display order: child 0 is rightmost. With two existing children, child 1 moves from
     * 0 to 14 dp and child 0 from 14 to 28 dp. With three, child 0, the rightmost, fades out
     * instead of moving.
     */
    private void addAvatarView(FriendsLikeInfoData.Avatar avatar) {
        int childCount = avatarsLayout.getChildCount();
        CircleImageView imageView = createAvatarView(avatar, 0);
        imageView.setTag(avatar.uid);
        avatarsLayout.addView(imageView);
        switch (childCount) {
            case 0:
                animateAdd(imageView, null, null, null);
                break;
            case 1:
                animateAdd(imageView, avatarsLayout.getChildAt(0), null, null);
                break;
            case 2:
                animateAdd(imageView, avatarsLayout.getChildAt(1), avatarsLayout.getChildAt(0), null);
                break;
            case 3:
                animateAdd(imageView, avatarsLayout.getChildAt(2), avatarsLayout.getChildAt(1), avatarsLayout.getChildAt(0));
                break;
        }
    }

    /**
     * Runs 0 to 1 over 300 ms and shows the avatar row on start if it was gone. On end the texts
     * are refreshed. On cancel the neighbours snap to their shifted margins and the alphas are set
     * to their end values before refreshing.
     */
    private void animateAdd(View newChild, View child1, View child2, View child3) {
        appearAnimator = ValueAnimator.ofFloat(0, 1);
        appearAnimator.setDuration(300);
        appearAnimator.addUpdateListener(animation -> {
            onAddAnimationUpdate(child1, child2, child3, newChild, animation);
        });
        appearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (avatarsLayout.getVisibility() == GONE) {
                    avatarsLayout.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                refreshView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (child1 != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child1.getLayoutParams();
                    layoutParams.leftMargin = getAvatarMargin(0) + KeyboardUtils.dpToPx(14);
                    child1.setLayoutParams(layoutParams);
                }
                if (child2 != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child2.getLayoutParams();
                    layoutParams.leftMargin = getAvatarMargin(1) + KeyboardUtils.dpToPx(14);
                    child2.setLayoutParams(layoutParams);
                }
                if (child3 != null) {
                    child3.setAlpha(0f);
                }
                if (newChild != null) {
                    newChild.setAlpha(1f);
                }
                refreshView();
            }
        });
        appearAnimator.start();
    }

    /**
     * At value v the first two neighbours sit at their slot margin plus 14v dp; e.g. at v = 0.5
     * the slot-1 avatar is at 14 + 7 = 21 dp. child3 fades out as 1 − v while the new avatar fades
     * in as v.
     */
    private void onAddAnimationUpdate(View child1, View child2, View child3, View newChild, ValueAnimator animation) {
        float v = (float) animation.getAnimatedValue();
        if (child1 != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child1.getLayoutParams();
            layoutParams.leftMargin = getAvatarMargin(0) + KeyboardUtils.dpToPx(v * 14);
            child1.setLayoutParams(layoutParams);
        }
        if (child2 != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child2.getLayoutParams();
            layoutParams.leftMargin = getAvatarMargin(1) + KeyboardUtils.dpToPx(14 * v);
            child2.setLayoutParams(layoutParams);
        }
        if (child3 != null) {
            child3.setAlpha(1 - v);
        }
        if (newChild != null) {
            newChild.setAlpha(v);
        }
    }

    /**
     * Finds the view tagged with the uid and collects up to three children before it in layout
     * order, which are drawn to its right. Each collected neighbour gets a tag holding its slot
     * index, used by animateRemove as the margin it starts from. Example: three children, removing
     * child 2 at margin 0. Child 1 gets 3 − 1 − 1 = 1 and child 0 gets 2, so they move from 14 and
     * 28 dp to 0 and 14 dp. Exceptions are logged instead of thrown.
     */
    private void animateRemoveAvatar(boolean isOwner, String uid) {
        int childCount = avatarsLayout.getChildCount();
        if (isOwner) {
            uid = getOwner().getUid();
        }
        try {
            // The lookup runs over this whole view; the index is then taken within the avatar row.
            View view = findViewWithTag(uid);
            int removeIndex = avatarsLayout.indexOfChild(view);
            switch (childCount) {
                case 1:
                    animateRemove(findViewWithTag(uid), null, null, null);
                    break;
                case 2:
                    View child1 = removeIndex > 0 ? avatarsLayout.getChildAt(removeIndex - 1) : null;
                    if (child1 != null) {
                        child1.setTag(R.id.tag_offset_index, (childCount - 1 - (removeIndex - 1)));
                    }
                    animateRemove(findViewWithTag(uid), child1, null, null);
                    break;
                case 3:
                    View child2 = removeIndex > 0 ? avatarsLayout.getChildAt(removeIndex - 1) : null;
                    View child3 = removeIndex > 0 ? avatarsLayout.getChildAt(removeIndex - 2) : null;
                    if (child2 != null) {
                        child2.setTag(R.id.tag_offset_index, (childCount - 1 - (removeIndex - 1)));
                    }
                    if (child3 != null) {
                        child3.setTag(R.id.tag_offset_index, (childCount - 1 - (removeIndex - 2)));
                    }
                    animateRemove(findViewWithTag(uid), child2, child3, null);
                    break;
                case 4:
                    View child4 = removeIndex > 0 ? avatarsLayout.getChildAt(removeIndex - 1) : null;
                    View child5 = removeIndex > 0 ? avatarsLayout.getChildAt(removeIndex - 2) : null;
                    View child6 = removeIndex > 0 ? avatarsLayout.getChildAt(removeIndex - 3) : null;
                    if (child4 != null) {
                        child4.setTag(R.id.tag_offset_index, (childCount - 1 - (removeIndex - 1)));
                    }
                    if (child5 != null) {
                        child5.setTag(R.id.tag_offset_index, (childCount - 1 - (removeIndex - 2)));
                    }
                    animateRemove(findViewWithTag(uid), child4, child5, child6);
                    break;
            }
        } catch (Exception e) {
            AppLog.error("removeOwnerAnimation", e.getMessage());
        }
    }

    /**
     * Left margin of a slot: index × 14 dp, so slot 2 sits at 28 dp.
     */
    private int getAvatarMargin(int index) {
        if (index == 0) {
            return 0;
        }
        return index * KeyboardUtils.dpToPx(14);
    }

    /**
     * Over 300 ms the view fades out and the two tagged neighbours slide 14 dp left from their
     * slot margins, while child3 fades in. On end or cancel the view is removed and the texts
     * refreshed. On cancel the neighbours also snap to their final margins.
     */
    private void animateRemove(View view, View child1, View child2, View child3) {
        removeAnimator = ValueAnimator.ofFloat(0, 1);
        removeAnimator.setDuration(300);
        removeAnimator.addUpdateListener(animation -> {
            onRemoveAnimationUpdate(view, child1, child2, child3, animation);
        });
        removeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (view != null) {
                    avatarsLayout.removeView(view);
                    refreshView();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (view != null) {
                    avatarsLayout.removeView(view);
                    refreshView();
                }
                if (child1 != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child1.getLayoutParams();
                    layoutParams.leftMargin = getAvatarMargin((Integer) child1.getTag(R.id.tag_offset_index)) - KeyboardUtils.dpToPx(14);
                    child1.setLayoutParams(layoutParams);
                }
                if (child2 != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child2.getLayoutParams();
                    layoutParams.leftMargin = getAvatarMargin((Integer) child2.getTag(R.id.tag_offset_index)) - KeyboardUtils.dpToPx(14);
                    child2.setLayoutParams(layoutParams);
                }
                if (child3 != null) {
                    child3.setAlpha(1f);
                }
            }
        });
        removeAnimator.start();
    }

    /**
     * child1 and child2 must carry the tag_offset_index set in animateRemoveAvatar. Each margin is
     * getAvatarMargin(tag) − 14v dp; e.g. tag 2 at v = 0.5 gives 28 − 7 = 21 dp.
     */
    private void onRemoveAnimationUpdate(View view, View child1, View child2, View child3, ValueAnimator animation) {
        float v = (float) animation.getAnimatedValue();
        if (view != null) {
            view.setAlpha(1 - v);
        }
        if (child1 != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child1.getLayoutParams();
            layoutParams.leftMargin = getAvatarMargin((Integer) child1.getTag(R.id.tag_offset_index)) - KeyboardUtils.dpToPx(v * 14);
            child1.setLayoutParams(layoutParams);
        }
        if (child2 != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child2.getLayoutParams();
            layoutParams.leftMargin = getAvatarMargin((Integer) child2.getTag(R.id.tag_offset_index)) - KeyboardUtils.dpToPx(14 * v);
            child2.setLayoutParams(layoutParams);
        }
        if (child3 != null) {
            child3.setAlpha(v);
        }
    }

    // 点赞请求
    private SimpleTarget attitudeCallback = new SimpleTarget() {
        // Flips the liked flag, moves the count by one (not below 0) and updates the viewer's
        // avatar, whose animation refreshes the texts when it ends. Example: not liked with count
        // 10 becomes liked with 11.
        @Override
        public void onRequestSuccess(Object result) {
            likeButton.setEnabled(true);
            videoInfo.setAttitude(!videoInfo.isAttitude());
            int count;
            if (videoInfo.isAttitude()) {
                count = videoInfo.getAttitudesCount() + 1;
                updateOwnerLike(true);
            } else {
                count = videoInfo.getAttitudesCount() - 1;
                if (count < 0) {
                    count = 0;
                }
                updateOwnerLike(false);
            }
            videoInfo.setAttitudesCount(count);
        }

        // The flag is unchanged, so refreshView puts the button back to the state before the tap.
        @Override
        public void onFailure(Exception e) {
            likeButton.setEnabled(true);
            refreshView();
        }
    };
}
