/*
 * Gson model for one video message, with the payload held in the nested Data. The @SerializedName
 * annotations map snake_case JSON keys such as cover_url and message_type onto the camelCase
 * fields. MessageVideoAdapter reads messageType to choose between the types 1 to 4 in its switch.
 * It treats a videoDuration of 0 as a missing video, and it uses srcComment and who for the
 * comment text and the sender. Any key absent from the JSON leaves its field at the Java default:
 * null, 0 or 0.0f.
 */
package com.weibo.planetvideo.message.data;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.feed.model.feedrecommend.MessageListItem;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.framework.base.BaseType;

public class MessageItem extends MessageListItem{
    /**
     * Can be null after parsing, and MessageVideoAdapter.bindData returns early in that case.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data extends BaseType{
        @SerializedName("cover_url")
        private String coverUrl;
        @SerializedName(value = "media_id")
        private long mediaId;
        private int unread;
        private long addtime;
        private UserInfo who;
        @SerializedName(value = "src_comment")
        private Comment srcComment;
        /**
         * Only a getter is provided, so this value comes solely from deserialization.
         */
        @SerializedName(value = "video_title")
        private String videoTitle;
        @SerializedName(value = "message_type")
        private int messageType;
        @SerializedName(value = "video_duration")
        private float videoDuration;

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public long getMediaId() {
            return mediaId;
        }

        public void setMediaId(long mediaId) {
            this.mediaId = mediaId;
        }

        public int getUnread() {
            return unread;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }

        public long getAddtime() {
            return addtime;
        }

        public void setAddtime(long addtime) {
            this.addtime = addtime;
        }

        public UserInfo getWho() {
            return who;
        }

        public void setWho(UserInfo who) {
            this.who = who;
        }

        public Comment getSrcComment() {
            return srcComment;
        }

        public void setSrcComment(Comment srcComment) {
            this.srcComment = srcComment;
        }

        public String getVideoTitle() {
            return videoTitle;
        }

        public int getMessageType() {
            return messageType;
        }

        public void setMessageType(int messageType) {
            this.messageType = messageType;
        }

        public float getVideoDuration() {
            return videoDuration;
        }

        public void setVideoDuration(float videoDuration) {
            this.videoDuration = videoDuration;
        }
    }
}
