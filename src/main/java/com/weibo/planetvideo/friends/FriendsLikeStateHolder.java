/*
 * Keeps process-wide state for the friend-likes feature: the current video, its avatar stack and
 * at most one listener. Callers store data with setData and read the stack and its count. After a
 * change they push a new stack through dispatchUpdate, which notifies the listener once and then
 * unregisters it.
 */
package com.weibo.planetvideo.friends;

import com.weibo.planetvideo.card.model.data.FriendsLikeInfoData;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;

public class FriendsLikeStateHolder {
    private static FriendsLikeStateHolder instance;
    private VideoInfo video;
    private FriendsLikeInfoData.AvatarStack avatarStack;
    private StackListener listener;

    private FriendsLikeStateHolder() {
    }

    /**
     * Creates the single instance on first use, checking again inside the lock before creating it.
     */
    public static FriendsLikeStateHolder getInstance() {
        if (instance == null) {
            synchronized (FriendsLikeStateHolder.class) {
                if (instance == null) {
                    instance = new FriendsLikeStateHolder();
                }
            }
        }
        return instance;
    }

    public FriendsLikeInfoData.AvatarStack getAvatarStack() {
        return avatarStack;
    }

    /**
     * Returns 0 when no avatar stack has been set.
     */
    public int getTotalCount() {
        if (avatarStack != null) {
            return avatarStack.totalCount;
        }
        return 0;
    }

    public void setData(VideoInfo video, FriendsLikeInfoData.AvatarStack avatarStack) {
        this.video = video;
        this.avatarStack = avatarStack;
    }

    /**
     * Returns true if a listener was already registered; the new one is then ignored.
     */
    public boolean registerListener(StackListener listener) {
        boolean hasRegistered = this.listener != null;
        if (!hasRegistered) {
            this.listener = listener;
        }
        return hasRegistered;
    }

    /**
     * With no listener registered the update is dropped; after a dispatch, a listener must
     * register again to hear later updates.
     */
    public void dispatchUpdate(FriendsLikeInfoData.AvatarStack avatarStack) {
        if (listener != null) {
            listener.update(avatarStack);
            clearListener();
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    public interface StackListener {
        void update(FriendsLikeInfoData.AvatarStack avatarStack);
    }
}
