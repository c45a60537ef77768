/*
 * Pairs one video with a stack of friend avatars. Gson fills the fields from the keys named in
 * @SerializedName, and fields without it by their own names. genAvatarStack gives callers a stack
 * they can change without touching the parsed one.
 */
package com.weibo.planetvideo.card.model.data;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendsLikeInfoData {

    @SerializedName("video_info")
    public VideoInfo videoInfo;

    @SerializedName("avatar_stack")
    public AvatarStack avatarStack;

    public static class AvatarStack {
        @SerializedName("tag_count")
        public String tagCount;
        @SerializedName("total_count")
        public int totalCount;
        @SerializedName("since_id")
        public String sinceId;

        /**
         * Starts as an empty list, so it is non-null unless parsed data or a caller replaces it
         * with null.
         */
        public List<Avatar> avatars = new ArrayList<>();

        /**
         * 复制一份不跟原对象绑定的 AvatarStack
         */
        public static AvatarStack genAvatarStack(AvatarStack source) {
            AvatarStack avatarStack = new AvatarStack();
            avatarStack.totalCount = source.totalCount;
            avatarStack.tagCount = source.tagCount;
            // The new list holds the same Avatar objects: adding or removing avatars in the copy
            // leaves the source list alone, but editing an Avatar's fields shows in both. A null
            // source or source list throws NullPointerException.
            avatarStack.avatars = new ArrayList<>(source.avatars);
            return avatarStack;
        }
    }

    public static class Avatar {
        public String uid;
        public String name;
        public String url;
    }
}
