/*
 * Uploads one local file to the server in chunks and returns the file id and short URL from the
 * last chunk's response, resuming from a saved record where it can. upload() hashes the file and
 * gets the upload endpoints from the shared discovery cache. It picks the image or video entry by
 * mediaType, then either revalidates a saved FileChunkInfo for the same path and MD5 through the
 * check endpoint or asks the init endpoint for a new chunk strategy. Finally it posts the chunks
 * in order. The chunk record in the "filechunk" database is inserted or updated before sending,
 * advanced after each chunk and deleted after the last. Progress goes 0, then 0.1, then a linear
 * share of the remaining 0.9 per chunk, then 1.0.
 */
package com.weibo.planetvideo.composer.send.upload;

import android.text.TextUtils;

import com.weibo.planetvideo.composer.model.ComposerAlbumInfo;
import com.weibo.planetvideo.composer.send.model.SendException;
import com.weibo.planetvideo.composer.send.upload.db.FileChunkDataBase;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.datebase.DatabaseFactory;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.utils.Md5Utils;
import com.weibo.planetvideo.framework.utils.NetUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责将本地单个文件切分成多个片段，上传到服务器的过程
 */
public class ChunkedFileUploader {
    private StatisticsContext appContext;
    private AppConfig appConfig;
    private String filePath;
    private File file;
    private User user;
    private UploadDiscoveryCache discoveryCache;
    private long fileLength;
    private String fileMd5;
    private UploadProgressListener progressListener;
    private FileChunkDataBase chunkDb;
    /**
     * Once set, prepareChunkInfo returns early, so a second upload on the same instance reuses
     * this record without asking the server again.
     */
    private FileChunkInfo chunkInfo;
    private String fileType;
    /**
     * Chooses which discovery entry is used; any value other than "image" or "video" gives a null
     * entry.
     */
    private String mediaType = "image";//image video
    private int origin;
    private String videoType;
    private String effectId = "-1";
    private long duration;//视频时长
    private int width;//宽度
    private int height;//高度
    private String contribution;
    private List<ComposerAlbumInfo> albumInfos;
    /**
     * Sent as print_mark both in the init or check mediaprops and in every chunk's mediaprops.
     */
    private int printMark = 1;

    /**
     * Resolves the app config, the shared discovery cache and the "filechunk" chunk database up
     * front; the file itself is only read when upload runs.
     */
    public ChunkedFileUploader(StatisticsContext context, String file, User user) {
        this.filePath = file;
        this.appContext = context;
        this.user = user;
        this.discoveryCache = UploadDiscoveryCache.getInstance();
        this.appConfig = (AppConfig) context.getAppService(ConfigRegistry.class).getConfig(0);
        this.chunkDb = context.getAppService(DatabaseFactory.class).getDatabase(FileChunkDataBase.class, "filechunk");
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public void setPrintMark(int printMark) {
        this.printMark = printMark;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public UploadOutcome upload() throws SendException {
        return doUpload(false);
    }

    private UploadOutcome doUpload(boolean fromProgress) throws SendException {
        // Existence, length and MD5 are recomputed on every call, so a file changed since an
        // earlier attempt gets a new MD5 and will not match its saved record.
        file = new File(filePath);
        if (!file.exists()) {
            throw new SendException("文件不存在");
        }
        fileLength = file.length();
        UploadDiscoveryInfoList infoList;
        UploadDiscoveryInfo info;
        //文件md5
        fileMd5 = computeFileMd5(file);
        //上传进度监听
        if (progressListener != null) {
            progressListener.onProgress(0);
        }
        //获取不同上传类型信息
        infoList = fetchDiscoveryInfo(fromProgress);
        // fetchCached either returns a list holding both the video and image entries or throws, so
        // a null here comes only from an unrecognised mediaType.
        info = selectDiscoveryInfo(infoList);
        //准备分块信息
        prepareChunkInfo(info);
        //上传进度监听
        if (progressListener != null) {
            progressListener.onProgress(0.1f);
        }
        //开始分块上传
        UploadOutcome outcome = uploadChunks();

        return outcome;
    }

    /**
     * 获取不同上传类型信息（优先使用未过期的缓存）
     */
    private UploadDiscoveryInfoList fetchDiscoveryInfo(boolean forceRemote) throws SendException {
        // Any failure in the cache, including a remote list missing its image or video entry, is
        // turned into a SendException.
        UploadDiscoveryInfoList infoList;
        try {
            infoList = discoveryCache.fetchCached(appContext);
        } catch (Exception e) {
            throw new SendException("获取发布类型失败");
        }
        return infoList;
    }

    private UploadDiscoveryInfo selectDiscoveryInfo(UploadDiscoveryInfoList infoList) {
        if (infoList == null) {
            return null;
        }
        if ("video".equals(mediaType)) {
            return infoList.getVideoInfo();
        } else if ("image".equals(mediaType)) {
            return infoList.getImageInfo();
        } else {
            return null;
        }
    }

    private void prepareChunkInfo(UploadDiscoveryInfo info) throws SendException {
        if (chunkInfo != null) {
            return;
        }
        // A saved record is reused only when its MD5 equals the current file's and it carries a
        // non-empty file token.
        FileChunkInfo savedInfo = chunkDb.getFileChunkDao().findByFilePath(filePath);
        if (savedInfo != null && fileMd5.equals(savedInfo.getFileMd5())) {
            String fileToken = savedInfo.getFileToken();
            if (!TextUtils.isEmpty(fileToken)) {
                //key一样，对文件进行起始位置有效验证
                UploadCheckResult checkResult = checkChunkStrategy(savedInfo, info);
                //获取有效的起始点，与起始点进行更新操作
                String t = checkResult.getFileToken();
                // The server confirms a resume by echoing the same token. The saved
                // currentChunkIndex is left as stored and is where uploadChunks restarts; the
                // offset from the check is only recorded.
                if (TextUtils.equals(t, fileToken)) {
                    chunkInfo = applyCheckResult(savedInfo, checkResult, info);
                    //更新数据，从有效的起始点上传
                    chunkDb.getFileChunkDao().update(chunkInfo);
                    return;
                }
            }
            // Reached when the MD5 differs, the token is empty or the check returned another
            // token; the stale record is removed before a fresh init.
            chunkDb.getFileChunkDao().delete(savedInfo);
        }
        //没有可续传的记录，从头部上传，发起初始化获取分块策略和上传地址
        UploadInitResult initResult = requestInit(info);
        chunkInfo = applyInitResult(initResult, info);
        chunkDb.getFileChunkDao().insert(chunkInfo);
    }

    /**
     * Posts the same fields as requestInit, including act "init", plus the saved filetoken, to the
     * discovery entry's check URL; any network or parse failure becomes a SendException.
     */
    private UploadCheckResult checkChunkStrategy(FileChunkInfo oldInfo, UploadDiscoveryInfo discoveryInfo) throws SendException {
        String mediaProps = buildMediaProps();
        //组装请求参数
        IRequestService requestService = appContext.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(appContext);
        builder.setShortUrl(discoveryInfo.getCheckUrl())
                .disableCheckUserValid()
                .addHeader("x-proto", "SSL")
                .addPostParam("need_https", 1)
                .addPostParam("act", "init")
                .addPostParam("uid", user.getUid())
                .addPostParam("name", file.getName())
                .addPostParam("length", String.valueOf(fileLength))
                .addPostParam("check", fileMd5)
                .addPostParam("status", String.valueOf(NetUtils.getNetworkDescription(BaseApp.getApp())))
                .addPostParam("type", fileType)
                .addPostParam("source", appConfig.getAppKey())
                .addPostParam("mediaprops", mediaProps)
                .addPostParam("filetoken", oldInfo.getFileToken());
        UploadCheckResult result;
        try {
            IResponse response = requestService.post(builder.build());
            result = new UploadCheckResult(response.getString());
        } catch (Throwable throwable) {
            throw new SendException("分块策略校验失败");
        }
        return result;
    }

    /**
     * Asks the init URL for a token, chunk length, concurrency, URL tag and hosts for a fresh
     * upload; any failure becomes a SendException.
     */
    private UploadInitResult requestInit(UploadDiscoveryInfo discoveryInfo) throws SendException {
        String mediaProps = buildMediaProps();
        //组装请求参数
        IRequestService requestService = appContext.getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(appContext);
        builder.setShortUrl(discoveryInfo.getInitUrl())
                .disableCheckUserValid()
                .addHeader("x-proto", "SSL")
                .addPostParam("need_https", 1)
                .addPostParam("act", "init")
                .addPostParam("uid", user.getUid())
                .addPostParam("name", file.getName())
                .addPostParam("length", String.valueOf(fileLength))
                .addPostParam("check", fileMd5)
                .addPostParam("status", String.valueOf(NetUtils.getNetworkDescription(BaseApp.getApp())))
                .addPostParam("type", fileType)
                .addPostParam("source", appConfig.getAppKey())
                .addPostParam("mediaprops", mediaProps);
        UploadInitResult result;
        try {
            IResponse response = requestService.post(builder.build());
            result = new UploadInitResult(response.getString());
        } catch (Throwable throwable) {
            throw new SendException("分块策略获取失败");
        }
        return result;
    }

    /**
     * Builds the mediaprops JSON shared by init and check. putOpt skips null values, so edit_info
     * and live_details never appear and video_type is left out while null.
     */
    private String buildMediaProps() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("ori", origin);
            json.putOpt("print_mark", printMark);
            json.putOpt("createtype", "localfile");
            json.putOpt("raw_md5", fileMd5);
            json.putOpt("video_type", videoType);
            json.putOpt("effect_id", effectId);
            json.putOpt("duration", duration);
            json.putOpt("width", width);
            json.putOpt("height", height);
            json.putOpt("edit_info", null);
            json.putOpt("live_details", null);
            json.putOpt("business_type", "composer");

            JSONArray playlistids = new JSONArray();
            // playlist_ids is added only when at least one album is set.
            if (albumInfos != null && albumInfos.size() > 0) {
                for (ComposerAlbumInfo info : albumInfos) {
                    playlistids.put(info.getId());
                }
                json.putOpt("playlist_ids", playlistids);
            }
            // contribution must be a JSON object string; if it fails to parse, the JSONException
            // is swallowed and the result simply lacks that key, since every other key was already
            // added.
            if (contribution != null) {
                JSONObject contribution = new JSONObject(this.contribution);
                json.putOpt("contribution", contribution);
            }
        } catch (JSONException e) {

        }
        return json.toString();
    }

    /**
     * 用校验结果更新已保存的分块信息：机房、已存储的偏移量和上传地址
     */
    private FileChunkInfo applyCheckResult(FileChunkInfo chunkInfo, UploadCheckResult result, UploadDiscoveryInfo discoveryInfo) {
        // Updates the saved record in place and returns it. Upload and check hosts come from the
        // server when non-empty and otherwise from discovery; the merge host always comes from
        // discovery.
        chunkInfo.setIdc(result.getIdc());
        chunkInfo.setStoredOffset(result.getStoredOffset());
        chunkInfo.setByPass(discoveryInfo.getByPass());
        String uploadHost = result.getUploadUrl();
        chunkInfo.setUploadHost(TextUtils.isEmpty(uploadHost) ? discoveryInfo.getUploadUrl() : uploadHost);
        String checkHost = result.getCheckUrl();
        chunkInfo.setCheckHost(TextUtils.isEmpty(checkHost) ? discoveryInfo.getCheckUrl() : checkHost);
        chunkInfo.setMergeHost(discoveryInfo.getMergeUrl());
        return chunkInfo;
    }

    /**
     * 根据初始化结果生成分块信息，并补充上传地址
     */
    private FileChunkInfo applyInitResult(UploadInitResult result, UploadDiscoveryInfo discoveryInfo) {
        // Applies the same host fallback as applyCheckResult to a newly built record.
        FileChunkInfo chunkInfo = buildChunkInfo(result);
        chunkInfo.setByPass(discoveryInfo.getByPass());
        String uploadHost = result.getUploadUrl();
        chunkInfo.setUploadHost(TextUtils.isEmpty(uploadHost) ? discoveryInfo.getUploadUrl() : uploadHost);
        String checkHost = result.getCheckUrl();
        chunkInfo.setCheckHost(TextUtils.isEmpty(checkHost) ? discoveryInfo.getCheckUrl() : checkHost);
        chunkInfo.setMergeHost(discoveryInfo.getMergeUrl());
        return chunkInfo;
    }

    private FileChunkInfo buildChunkInfo(UploadInitResult result) {
        FileChunkInfo chunkInfo = new FileChunkInfo();
        chunkInfo.setFileToken(result.getFileToken());
        //服务端返回的分块长度乘以 1024，溢出时取最大值
        int chunkSize = result.getChunkLength() * 1024;
        if (chunkSize < 0) {
            chunkSize = Integer.MAX_VALUE;
        }
        //每块多大
        chunkInfo.setChunkSize(chunkSize);
        //并发数
        chunkInfo.setConcurrentCount(result.getConcurrentCount());
        // For example, 1,200,000 bytes with 524,288-byte chunks gives ceil(2.29) = 3 chunks.
        chunkInfo.setChunkTotalCount(countChunks(file, chunkSize));
        //标记当前上传任务
        chunkInfo.setUrlTag(result.getUrlTag());
        // A new record always starts at chunk 0.
        chunkInfo.setCurrentChunkIndex(0);
        chunkInfo.setFilePath(filePath);
        //文件md5值
        chunkInfo.setFileMd5(fileMd5);
        //显示文件名
        chunkInfo.setDisplayName(file.getName());
        //文件类型
        chunkInfo.setFileType(fileType);
        //用户id
        chunkInfo.setUid(user.getUid());
        //机房标识
        chunkInfo.setIdc(result.getIdc());
        return chunkInfo;
    }

    private static int countChunks(File file, int chunkSize) {
        long size = file.length();
        // An empty file yields zero chunks, so uploadChunks sends nothing and returns null.
        if (size == 0) {
            return 0;
        }
        int count = (int) Math.ceil((double) size / chunkSize);
        if (count < 1) {
            count = 1;
        }
        return count;
    }

    /**
     * Sends the chunks in order from the record's current index on one reused request builder,
     * setting every parameter again on each pass; any failure stops the loop with a SendException
     * and leaves the record at the next unsent chunk.
     */
    private UploadOutcome uploadChunks() throws SendException {
        final int chunkSize = chunkInfo.getChunkSize();
        final int chunkCount = chunkInfo.getChunkTotalCount();
        int chunkIndex = chunkInfo.getCurrentChunkIndex();
        final FileChunkReader reader = new FileChunkReader(file);
        reader.setChunkSize(chunkSize);
        // Computed as long: 5,000 chunks of 524,288 bytes gives 2,621,440,000, beyond the int
        // range.
        long startLoc = (long) chunkSize * chunkIndex;
        String uploadHost = chunkInfo.getUploadHost();
        RequestParam.Builder builder = new RequestParam.Builder(appContext, false)
                .setShortUrl(uploadHost)
                .addHeader("x-proto", "SSL")
                .disableCheckUserValid();
        UploadOutcome outcome = null;
        while (true) {
            if (chunkIndex < chunkCount) {
                reader.setStoredOffset(startLoc);
                builder.addGetParam("gsid", user.getDecryptGsid());
                builder.addGetParam("act", "send");
                builder.addGetParam("type", chunkInfo.getFileType());
                builder.addGetParam("startloc", String.valueOf(startLoc));
                byte[] data = reader.readChunk();
                // The per-chunk MD5 is sent as sectioncheck; it is "" only for null data, which
                // postChunk then rejects.
                String sectionCheck = computeMd5(data);
                builder.addGetParam("sectioncheck", sectionCheck);
                builder.addGetParam("filetoken", chunkInfo.getFileToken());
                builder.addGetParam("urltag", chunkInfo.getUrlTag());
                builder.addGetParam("source", appConfig.getAppKey());
                builder.addGetParam("status", String.valueOf(NetUtils.getNetworkDescription(BaseApp.getApp())));
                builder.addGetParam("chunkcount", chunkCount);
                builder.addGetParam("chunkindex", chunkIndex);
                // chunksize reports the bytes actually read, so a shorter final chunk sends its
                // real length.
                if (data != null) {
                    builder.addGetParam("chunksize", data.length);
                } else {
                    builder.addGetParam("chunksize", chunkSize);
                }
                builder.addGetParam("filelength", file.length());
                builder.addGetParam("filecheck", fileMd5);
                builder.addGetParam("mediaprops", buildChunkParams());
                builder.addPostParam("body_byte_array", data);
                //检查是否最后一块
                final boolean isLastChunk = ++chunkIndex == chunkCount;
                try {
                    //在此处提交post请求
                    UploadResult result = postChunk(builder, data);
                    if (result.isSuccessed()) {
                        if (isLastChunk) {
                            if (progressListener != null) {
                                progressListener.onProgress(1.0f);
                            }
                            // Only the final chunk's response supplies fid and shortUrl.
                            String fid = result.getFid();
                            outcome = new UploadOutcome();
                            outcome.setFid(fid);
                            outcome.setShortUrl(result.getShortUrl());
                            //上传完成，删除本地保存的分块记录
                            chunkDb.getFileChunkDao().delete(chunkInfo);
                        } else {
                            //监听上传进度
                            if (progressListener != null) {
                                // With 3 chunks, after the first succeeds: 0.1 + 0.9 × 1 / 3 =
                                // 0.4.
                                float percent = 0.1f + 0.9f * chunkIndex * 1.0f / chunkCount;
                                progressListener.onProgress(percent);
                            }
                            startLoc = (long) chunkSize * chunkIndex;
                            // Persisting after each success stores the next chunk to send, so a
                            // later upload of the unchanged file resumes there.
                            chunkInfo.setCurrentChunkIndex(chunkIndex);
                            //更新sqlite
                            chunkDb.getFileChunkDao().update(chunkInfo);
                        }
                    } else {
                        // A response that is not successful aborts the upload; the record keeps
                        // the last good index.
                        throw new SendException("上传无效");
                    }
                } catch (Exception e) {
                    throw e;
                }
            } else {
                break;
            }
        }
        // Null when there were no chunks to send.
        return outcome;
    }

    /**
     * Each chunk carries only the origin and print mark, not the full media props.
     */
    private String buildChunkParams() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("ori", origin);
            json.putOpt("print_mark", printMark);
        } catch (JSONException e) {

        }
        return json.toString();
    }

    private UploadResult postChunk(RequestParam.Builder builder, byte[] data) throws SendException {
        // Empty or missing chunk data fails before any network call.
        if (data == null || data.length == 0) {
            throw new SendException("分片信息错误");
        }
        //在此处提交post请求
        UploadResult result;
        try {
            IRequestService rs = appContext.getAppService(IRequestService.class);
            IResponse response = rs.post(builder.build());
            result = new UploadResult(response.getString());
        } catch (Throwable throwable) {
            throw new SendException("上传网络请求失败");
        }
        return result;
    }

    private static String computeMd5(byte[] data) {
        return data != null ? Md5Utils.md5OfBytes(data) : "";
    }

    private static String computeFileMd5(File file) {
        return Md5Utils.md5OfFile(file);
    }
}
