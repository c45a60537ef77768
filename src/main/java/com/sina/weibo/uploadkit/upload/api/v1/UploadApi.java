/*
 * Builds the query for one chunk send. It names the upload by file token and url tag, and the
 * chunk by index, count, start offset and size, then posts that slice of the file as an octet
 * stream. The answer is read with parseJson, and isSuccess turns the text succ flag into a
 * boolean.
 */
package com.sina.weibo.uploadkit.upload.api.v1;

import com.sina.weibo.net.httpclient.HttpClient;
import com.sina.weibo.net.httpclient.RequestBody;
import com.sina.weibo.uploadkit.upload.api.ApiResult;
import com.sina.weibo.uploadkit.upload.api.WBApi;

import java.io.File;
import java.util.Map;

/**
 * Sends one chunk ("act=send"), the byte range [startloc, startloc + chunksize) of the file. The
 * answer to the last chunk carries the stored file's ids.
 */
public class UploadApi extends WBApi<UploadApi.UploadApiResult> {
    private final ParamProvider mProvider;

    public UploadApi(HttpClient httpClient, ParamProvider provider, ResultParser parser) {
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
        params.put("act", "send");
        params.put("type", mProvider.type);
        params.put("filetoken", mProvider.filetoken);
        params.put("filecheck", mProvider.filecheck);
        params.put("urltag", mProvider.urlTag);
        // file_source is sent as the given text, unlike InitApi's integer fileSource.
        params.put("file_source", mProvider.file_source);
        params.put("auth", mProvider.auth);
        params.put("chunkindex", String.valueOf(mProvider.chunkindex));
        params.put("chunkcount", String.valueOf(mProvider.chunkcount));
        params.put("startloc", String.valueOf(mProvider.startloc));
        params.put("chunksize", String.valueOf(mProvider.chunksize));
        // filelength is read from disk each time the query is built, not taken from the provider;
        // java.io.File.length returns 0 for a missing file.
        params.put("filelength", String.valueOf(new File(mProvider.filePath).length()));
        params.put("is_encrypt", String.valueOf(mProvider.is_encrypt));
        params.put("status", mProvider.status);
        return params;
    }

    @Override
    protected RequestBody requestBody() {
        // Only chunksize bytes from startloc are sent, e.g. startloc 1048576 and chunksize 524288
        // send bytes 1048576 to 1572863. The query's startloc and chunksize come from the same two
        // fields, so they match the body.
        return RequestBody.create("application/octet-stream", new File(mProvider.filePath), mProvider.startloc, mProvider.chunksize);
    }

    public static class ParamProvider {
        public String sessionId;
        public String requestUrl;
        public String source;
        public String gsid;
        public String type;
        public String filetoken;
        public String filecheck;
        public String urlTag;
        public String file_source;
        public String auth;
        public int chunkindex;
        public int chunkcount;
        public long startloc;
        public long chunksize;
        public String filePath;
        public int is_encrypt;
        public String status;
    }

    public static class UploadApiResult extends ApiResult {
        public String succ;
        public String media_id;
        public String fid;
        public String pic_id;
        public String short_url;
        public int keyversion;
        public boolean encrypted;

        public boolean isSuccess() {
            // "true" in any letter case, or exactly "1", counts as success; for example "TRUE"
            // passes, while "0", "yes" and null fail.
            return "true".equalsIgnoreCase(succ) || "1".equals(succ);
        }
    }

    public static class ResultParser implements WBApi.ResultParser<UploadApiResult> {
        @Override
        public UploadApiResult parse(String response) throws ParseException {
            return parseJson(response, UploadApiResult.class);
        }
    }
}
