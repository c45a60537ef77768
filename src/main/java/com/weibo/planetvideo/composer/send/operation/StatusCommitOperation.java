/*
 * Sends the final publish request for a draft as a POST to the status commit endpoint. The request
 * carries the draft id, optional text content and a JSON "media" array describing the video, its
 * albums, contribution data, cover and title. configure must run before doOperation, since it
 * supplies the draft, the statistics context and the attachment. The request relies on earlier
 * steps having filled the attachment's media id and cover pid and url. doOperation returns null on
 * success and a PublishResult holding the SendException on failure.
 */
package com.weibo.planetvideo.composer.send.operation;

import android.text.TextUtils;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.model.ComposerAlbumInfo;
import com.weibo.planetvideo.composer.send.data.Draft;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;
import com.weibo.planetvideo.composer.send.model.PublishResult;
import com.weibo.planetvideo.composer.send.model.SendException;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.utils.BundleJsonUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusCommitOperation extends BaseOperation {

    VideoAttachment attachment;
    private Draft draft;
    private StatisticsContext context;

    /**
     * The draft must be non-null. The attachment read here is used for the content field, while
     * addMediaParam reads it again from the draft.
     */
    public void configure(Draft draft, StatisticsContext context) {
        this.draft = draft;
        this.context = context;
        attachment = draft.getVideoAttachment();
    }

    @Override
    public final OperationType getOperationType() {
        return OperationType.OPERATION_MAIN;
    }

    @Override
    public PublishResult doOperation() {
        try {
            commitStatus(draft, context);
        } catch (SendException e) {
            return new PublishResult(e, null);
        }
        return null;
    }

    private void commitStatus(Draft draft, StatisticsContext context) throws SendException {
        try {
            RequestParam.Builder builder = new RequestParam.Builder(context)
                    .setShortUrl("api/publish/status_commit")
                    .disableCheckUserValid();
            builder.addPostParam("client_mblogid", draft.getId());
            if (attachment != null && !TextUtils.isEmpty(attachment.content)) {
                builder.addPostParam("content", attachment.content);
            }
            addMediaParam(draft, builder);

            RequestParam param = builder.build();
            IRequestService requestService = AppCore.getInstance().getService(IRequestService.class);
            String resultJson = requestService.post(param).getString();

            String errMsg = BaseApp.getApp().getString(R.string.publish_failed);
            JSONObject object = new JSONObject(resultJson);
            // The response counts as success if it has an id, statuses, or a true result. For
            // example, {"result":false,"errmsg":"x"} fails with message x, and {} fails with the
            // localized publish_failed text.
            if (object.isNull("id") &&
                    object.isNull("statuses") &&
                    (object.isNull("result") || !object.getBoolean("result"))) {
                throw new Exception(object.isNull("errmsg") ? errMsg : object.get("errmsg").toString());
            }
        } catch (Throwable e) {
            LogUtils.log("SendLog.weibo", e.getMessage());
            throw new SendException(e.getMessage());
        }
    }

    /**
     * Adds nothing when the draft has no video attachment. Any exception while building the JSON
     * is printed, the media param is left out, and the request still goes ahead.
     */
    private void addMediaParam(Draft draft, RequestParam.Builder builder) {
        VideoAttachment attachment = draft.getVideoAttachment();
        if (attachment == null) {
            return;
        }
        try {
            JSONObject mediaObject = new JSONObject();
            mediaObject.put("fid", attachment.fid);
            mediaObject.put("media_id", attachment.mediaId);
            mediaObject.put("sync_send", false);
            mediaObject.put("type", "video");
            mediaObject.put("duration", attachment.duration);
            mediaObject.put("bypass", attachment.bypass);
            mediaObject.put("create_type", "localfile");

            // Only original videos ask for the watermark transcoding option.
            if (attachment.isOriginalVideo()) {
                JSONObject transConfig = new JSONObject();
                transConfig.put("social_video_watermark", 1);
                mediaObject.put("trans_config", transConfig);
            }

            // album ids & contribution
            Map<String, Object> params = new HashMap<>();
            StringBuilder albumIdsBuilder = new StringBuilder();
            int start = 0;
            List<ComposerAlbumInfo> albums = attachment.albums;
            if (albums != null) {
                int albumSize = albums.size();
                if (attachment.albums != null && albumSize > 0) {
                    for (ComposerAlbumInfo albumInfo : attachment.albums) {
                        // start counts the ids appended so far, so a comma goes only between
                        // entries: albums with ids a, b and c yield "a,b,c". album_ids is omitted
                        // when the list is null or empty.
                        ++start;
                        albumIdsBuilder.append(albumInfo.getId());
                        if (start < albumSize) {
                            albumIdsBuilder.append(",");
                        }
                    }
                    params.put("album_ids", albumIdsBuilder.toString());
                }
            }

            // 视频是否在播单
            params.put("playlist_video", true);
            // 播单卫星数据
            String satelliteInfo = attachment.getContributeInfo();
            // The playlist map always holds playlist_video=true, plus album_ids when there are
            // albums.
            mediaObject.put("playlist", BundleJsonUtils.mapToJson(params));
            // parseJson gives null for empty or invalid contribute info, and putting null leaves
            // the contribution key out.
            mediaObject.put("contribution", parseJson(satelliteInfo));

            // Pid and url come from the cover upload step; width and height are sent as stored on
            // the attachment.
            if (attachment.hasCover()) {
                JSONObject coverObject = new JSONObject();
                coverObject.put("pid", attachment.cover.pid);
                coverObject.put("url", attachment.cover.url);
                coverObject.put("width", attachment.cover.width);
                coverObject.put("height", attachment.cover.height);
                JSONArray array = new JSONArray();
                array.put(coverObject);
                mediaObject.put("covers", array);
            }
            // Exactly one title entry is sent, flagged as the default.
            JSONObject titleObject = new JSONObject();
            titleObject.put("title", attachment.title);
            titleObject.put("default", true);
            JSONArray arr = new JSONArray();
            arr.put(titleObject);
            mediaObject.put("titles", arr);

            JSONArray arrMedia = new JSONArray();
            arrMedia.put(mediaObject);
            // The server gets media as a JSON array string holding this single object.
            builder.addPostParam("media", arrMedia.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed contribution object, or null for empty input or text that does not parse
     * as a JSON object.
     */
    private static JSONObject parseJson(String satelliteInfo) {
        // 返回播单卫星信息
        if (!TextUtils.isEmpty(satelliteInfo)) {
            try {
                return new JSONObject(satelliteInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
