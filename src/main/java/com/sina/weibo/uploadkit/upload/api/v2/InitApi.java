/*
 * Builds the init request and reads its answer. queryParams copies the ParamProvider's fields into
 * the map from params(), reading the file's name and current length at call time and turning the
 * availability into a JSON string with Gson. requestBody picks the moov file or an empty body.
 * ResultParser turns the response into InitApiResult and rejects it unless both ids are present,
 * so callers can rely on upload_id and media_id being non-null.
 */
package com.sina.weibo.uploadkit.upload.api.v2;

import com.google.gson.Gson;
import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.net.httpclient.RequestBody;
import com.sina.weibo.uploadkit.upload.api.ApiResult;
import com.sina.weibo.uploadkit.upload.api.WBApi;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Opens an upload: sends the file's name, size, md5, type and what this client can do (with the
 * video's moov box as the body when one was extracted); gets the upload id, media id and strategy.
 */
public class InitApi extends WBApi<InitApi.InitApiResult> {
    /**
     * Filled in by the caller and read on every queryParams and requestBody call, so later changes
     * to it show up in the next request.
     */
    private final ParamProvider mProvider;

    public InitApi(HttpClient httpClient, ParamProvider provider, ResultParser parser) {
        super(httpClient, parser);
        mProvider = provider;
    }

    @Override
    protected String requestUrl() {
        return mProvider.requestUrl;
    }

    @Override
    protected Map<String, String> queryParams() {
        Map<String, String> params = params();
        params.put("source", mProvider.source);
        params.put("gsid", mProvider.gsid);
        params.put("session_id", mProvider.sessionId);
        params.put("type", mProvider.type);
        // file must be set. getName and length are called on it directly, so a null file throws
        // here.
        params.put("name", mProvider.file.getName());
        // File.length gives 0 for a missing file, so size would be sent as "0" rather than
        // failing.
        params.put("size", String.valueOf(mProvider.file.length()));
        params.put("check", mProvider.check);
        params.put("mediaprops", mProvider.mediaProps);
        InitBizFile bizFile = new InitBizFile();
        // Only availability is set. With Gson's default of leaving out null fields, a null
        // availability serializes as "{}".
        bizFile.availability = mProvider.availability;
        params.put("biz_file", new Gson().toJson(bizFile));
        return params;
    }

    @Override
    protected RequestBody requestBody() {
        // An empty byte array is sent instead of no body, so this method never returns null.
        if (mProvider.moovFile != null) {
            return RequestBody.create("application/octet-stream", mProvider.moovFile);
        }
        return RequestBody.create("application/octet-stream", new byte[0]);
    }

    /**
     * Plain holder for the request inputs. The moov file is optional; file and requestUrl are used
     * directly.
     */
    public static class ParamProvider {
        public String sessionId;
        public String source;
        public String gsid;
        public String requestUrl;
        public File file;
        public String check;
        public File moovFile;
        public String type;
        public String mediaProps;
        public InitBizFile.Availability availability;
    }

    /**
     * Field names, including the underscored ones, are the JSON keys Gson writes into biz_file, so
     * renaming a field changes the wire format.
     */
    public static class InitBizFile {
        public Availability availability;

        public static class Availability {
            public List<String> upload_protocols;
            public List<Encoder> encoders;
            public Setting setting;
        }

        public static class Encoder {
            public String name;
            public int version;

            public Encoder(String name, int version) {
                this.name = name;
                this.version = version;
            }
        }

        public static class Setting {
            public String compress_quality;
            public boolean original;

            public Setting(String compressQuality, boolean original) {
                this.compress_quality = compressQuality;
                this.original = original;
            }
        }
    }

    /**
     * Gson fills these fields by name from the JSON response, so the field names must match the
     * server's keys.
     */
    public static class InitApiResult extends ApiResult {
        public String upload_id;
        public String media_id;
        public String auth;
        public String idc;
        public String init_log_info;
        public Strategy strategy;

        public static class Strategy {
            public String upload_protocol;
            public long chunk_size;
            public int chunk_retry;
            public long chunk_delay;
            public int threads;
            public long min_piece_video_duration;
            public int max_gop_duration;
            public Encode encode;

            public static class Encode {
                public Config config;

                public static class Config {
                    public long bitrate;
                    public String definition;
                }
            }
        }
    }

    public static class ResultParser implements WBApi.ResultParser<InitApiResult> {
        @Override
        public InitApiResult parse(String response) throws ParseException {
            InitApiResult result = parseJson(response, InitApiResult.class);
            // Either id missing fails the parse, and the raw response goes into the message.
            // WBUpConfigFetcherOld's readSaved relies on this kind of rejection to discard
            // unusable saved answers.
            if (result.upload_id == null || result.media_id == null) {
                throw new ParseException("init without upload_id or media_id: " + response);
            }
            return result;
        }
    }
}
