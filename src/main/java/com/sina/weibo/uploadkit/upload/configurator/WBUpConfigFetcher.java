/*
 * Fetches the upload configuration for one file through a chain of steps run one at a time on a
 * single-thread Loader: dispatch, which is retried once against a second host, then a lookup of a
 * saved resume record, then either a restore check of that record or a fresh init request. Each
 * step's task reads the shared UploadParam and dispatch result, and its callback stores the result
 * in a field and starts the next step. notifyConfig combines those fields into an uploader config
 * and a processor config and hands both to the listener. start must be called while the loader is
 * idle, and any failure or cancel drops the listener, so no later event reaches it.
 */
package com.sina.weibo.uploadkit.upload.configurator;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.uploadkit.upload.UploadClient;
import com.sina.weibo.uploadkit.upload.UploadParam;
import com.sina.weibo.uploadkit.upload.api.WBApi;
import com.sina.weibo.uploadkit.upload.api.v2.CheckApi;
import com.sina.weibo.uploadkit.upload.api.v2.DispatchApi;
import com.sina.weibo.uploadkit.upload.api.v2.InitApi;
import com.sina.weibo.uploadkit.upload.log.UploadDetailLog;
import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.log.UploadLogUtils;
import com.sina.weibo.uploadkit.upload.processor.MetaExtractor;
import com.sina.weibo.uploadkit.upload.processor.Processor;
import com.sina.weibo.uploadkit.upload.uploader.RealSegmentUploader;
import com.sina.weibo.uploadkit.upload.uploader.RealUploadChecker;
import com.sina.weibo.uploadkit.upload.uploader.RealUploader;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.uploader.impl.WBUploadApi;
import com.sina.weibo.uploadkit.upload.uploader.impl.binary.BinaryUploadProgressCalculator;
import com.sina.weibo.uploadkit.upload.uploader.impl.binary.api.BinaryCheckApi;
import com.sina.weibo.uploadkit.upload.uploader.impl.binary.api.BinaryUploadApi;
import com.sina.weibo.uploadkit.upload.uploader.impl.sve.StreamUploadProgressCalculator;
import com.sina.weibo.uploadkit.upload.uploader.impl.sve.api.StreamCheckApi;
import com.sina.weibo.uploadkit.upload.uploader.impl.sve.api.StreamUploadApi;
import com.sina.weibo.uploadkit.upload.utils.Asserts;
import com.sina.weibo.uploadkit.upload.utils.CancelHelper;
import com.sina.weibo.uploadkit.upload.utils.L;
import com.sina.weibo.uploadkit.upload.utils.MD5;
import com.sina.weibo.uploadkit.upload.utils.concurrent.Loader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives one configuration fetch. Instances come only from the nested Factory, and the private
 * constructor must run on a thread that has a Looper.
 */
public class WBUpConfigFetcher implements ConfigFetcher {

    /**
     * May be null; then no resume record is read or saved, and every fetch goes through init.
     */
    private final ConfigSaver       mConfigSaver;
    private final UploadParam       mParam;
    /**
     * Built over a one-thread executor, so dispatch, resume, check and init tasks never overlap.
     */
    private final Loader            mLoader;
    private final UploadLog         mLog;
    private final UploadClient      mClient;

    /**
     * Parsed from the saved init response; it is set back to null when the restore check rejects
     * it.
     */
    private InitApi.InitApiResult   mResumeResult;
    /**
     * Set only after a fresh init succeeds; notifyConfig prefers it over the resume pair.
     */
    private InitApi.InitApiResult   mInitResult;
    private CheckApi.CheckApiResult mCheckResult;
    /**
     * The dispatch item chosen for the param's discovery type; the init and check tasks and
     * notifyConfig all read it.
     */
    private DispatchApi.DispatchApiResult.Item mDispatchResult;

    private OnConfigFetchListener   mListener;

    /**
     * When false, only the canceled callback is suppressed; failures are still reported.
     */
    private volatile boolean        mNotify = true;
    /**
     * Set by cancel and returned by isCanceled, whether or not the running step has reported its
     * cancellation yet.
     */
    private volatile boolean        mCanceling;

    /**
     * The Looper check matters because the Loader here, and the uploader and checker factories
     * built later, capture Looper.myLooper().
     */
    private WBUpConfigFetcher(UploadClient client, ConfigSaver configSaver,
                              UploadParam param, UploadLog log){
        // must be created on a thread with a Looper
        Asserts.checkNotNull(Looper.myLooper());
        // check upload param
        Asserts.checkNotNull(param);
        // Only these four param values are required; md5, outputDir and the hosts may be null and
        // are handled where they are used.
        Asserts.checkNotNull(param.inputFile());
        Asserts.checkNotNull(param.discoveryType());
        Asserts.checkNotNull(param.mediaProps());
        Asserts.checkNotNull(param.fileType());

        this.mClient = client;
        this.mParam = param;
        this.mLog = log;
        this.mConfigSaver = configSaver;
        // A pool of size 1 keeps the steps strictly sequential.
        this.mLoader = new Loader(Looper.myLooper(), client.executorFactory().create(1));
    }

    @Override
    public void setOnConfigFetchListener(OnConfigFetchListener listener) {
        this.mListener = listener;
    }

    @Override
    public void start(){
        L.i(this, "start");
        // Calling start a second time while a step is still loading fails this state check.
        Asserts.checkState(mLoader.isIDLE());

        Asserts.checkNotNull(mParam);
        File inputFile = new File(mParam.inputFile());
        // A missing file fails before any network call. notifyFailed also clears the listener, so
        // the early return never reports a start.
        if(!inputFile.exists()){
            notifyFailed(new FileNotFoundException(inputFile.getAbsolutePath()));
            return;
        }

        // Dispatch is only scheduled here; its result arrives later through the loader callback.
        doDispatch(false);

        notifyStarted();
    }

    @Override
    public void cancel(boolean notify, boolean interrupt, String cause) {
        L.i(this, "cancel", notify, interrupt, cause);
        // The running step's canceled callback ends in notifyCanceled, which decides from mNotify
        // whether the listener hears about it.
        mLoader.cancel(true, interrupt, cause);
        this.mCanceling = true;
        this.mNotify = notify;
    }

    @Override
    public boolean isCanceled() {
        return mCanceling;
    }

    /**
     * The first call passes false. One error retries with true, which makes getDispatchUrl use the
     * mapi host; a second error fails the fetch. Cancellation is never retried.
     */
    private void doDispatch(final boolean isRetry){
        mLoader.startLoad(new DispatchApiTask(isRetry), new Loader.CallbackAdapter<DispatchApiTask>(){
            @Override
            public void onLoadComplete(DispatchApiTask loadable) {
                // A dispatch response with no item for the discovery type leaves the result null
                // and trips this assertion.
                mDispatchResult = Asserts.checkNotNull(loadable.mResult);
                resume();
            }

            @Override
            public void onLoadCanceled(DispatchApiTask loadable, String cancelMessage) {
                notifyCanceled(cancelMessage);
            }

            @Override
            public void onLoadError(DispatchApiTask loadable, IOException e) {
                if(!isRetry){
                    doDispatch(true);
                }else{
                    notifyFailed(e);
                }
            }
        });
    }

    /**
     * Looks for a saved record on the loader thread. A record leads to the restore check; no
     * record, or any error, leads to a fresh init.
     */
    private void resume(){
        mLoader.startLoad(new ResumeTask(), new Loader.CallbackAdapter<ResumeTask>(){
            @Override
            public void onLoadComplete(ResumeTask loadable) {
                // the resume result is validated later by the check api
                mResumeResult = loadable.mResumeResult;
                if(mResumeResult != null){
                    doCheck();
                }else{
                    doInit();
                }
            }

            @Override
            public void onLoadCanceled(ResumeTask loadable, String cancelMessage) {
                notifyCanceled(cancelMessage);
            }

            @Override
            public void onLoadError(ResumeTask loadable, IOException e) {
                doInit();
            }
        });
    }

    /**
     * Asks the server whether the saved upload can go on. A mismatch or nothing received falls
     * back to init; a network error fails the whole fetch.
     */
    private void doCheck(){
        mLoader.startLoad(new CheckApiTask(), new Loader.CallbackAdapter<CheckApiTask>(){

            @Override
            public void onLoadComplete(CheckApiTask task) {
                InitApi.InitApiResult initApiResult = Asserts.checkNotNull(mResumeResult);
                CheckApi.CheckApiResult checkApiResult = Asserts.checkNotNull(task.mResult);

                List<Integer> received = checkApiResult.received;
                // Example: the saved record has upload_id u1 and media_id m1, and the check
                // returns u1, m1 and received [0, 2]. The upload then resumes, and parts 0 and 2
                // are passed on as already received. A different id, or received empty or null,
                // discards the record.
                boolean uploadIdMismatch = !TextUtils.equals(initApiResult.upload_id, checkApiResult.upload_id) ||
                        !TextUtils.equals(initApiResult.media_id, checkApiResult.media_id);
                boolean successIndexesIsEmpty = received == null || received.isEmpty();
                if(uploadIdMismatch || successIndexesIsEmpty){
                    // Both fields are cleared so that notifyConfig's invariant is met by the init
                    // result alone.
                    mResumeResult = null;
                    mCheckResult = null;
                    doInit();
                }else{
                    mCheckResult = checkApiResult;
                    notifyConfig();
                }
            }

            @Override
            public void onLoadCanceled(CheckApiTask task, String cancelMessage) {
                notifyCanceled(cancelMessage);
            }

            @Override
            public void onLoadError(CheckApiTask loadable, IOException e) {
                notifyFailed(e);
            }
        });
    }

    /**
     * Init is the only step whose progress reaches the listener, through the progress callback of
     * its request.
     */
    private void doInit(){
        mLoader.startLoad(new InitApiTask(), new Loader.CallbackAdapter<InitApiTask>(){

            @Override
            public void onLoadProgressChanged(InitApiTask task, float progress) {
                if(mListener != null){
                    mListener.onFetchConfigProgressChanged(progress);
                }
            }

            @Override
            public void onLoadComplete(InitApiTask task) {
                mInitResult = Asserts.checkNotNull(task.mResult);
                notifyConfig();
            }

            @Override
            public void onLoadCanceled(InitApiTask task, String cancelMessage) {
                notifyCanceled(cancelMessage);
            }

            @Override
            public void onLoadError(InitApiTask task, IOException e) {
                notifyFailed(e);
            }
        });
    }

    /**
     * Runs in a loader callback. Its Looper.myLooper() calls give the uploader and checker
     * factories the fetcher's own Looper.
     */
    private void notifyConfig(){
        File inputFile = new File(mParam.inputFile());

        DispatchApi.DispatchApiResult.Item dispatchResult = Asserts.checkNotNull(mDispatchResult);
        InitApi.InitApiResult initResult = mInitResult;
        InitApi.InitApiResult resumeResult = mResumeResult;
        CheckApi.CheckApiResult checkResult = mCheckResult;
        // Either a fresh init happened, or a resume record passed the check; nothing else can
        // produce a config.
        Asserts.checkState(initResult != null || (checkResult != null && resumeResult != null));

        String protocol = "binary";
        List<Integer> successIndexes = null;
        // Defaults used when the server sends no strategy: a 3000 ms chunk delay, 128 KiB chunks,
        // a 3000 ms minimum video piece, 2 retries and 1 thread.
        long chunkDelay = 1000 * 3, chunkSize = 128*1024, minVideoPiece = 1000 * 3;
        int chunkRetry = 2, threadCount = 1;

        String uploadId, authorization, mediaId;
        InitApi.InitApiResult.Strategy strategy;
        // With a fresh init, successIndexes stays null, so the uploader receives no list of
        // already received parts.
        if(initResult != null){
            authorization = initResult.auth;

            uploadId = initResult.upload_id;
            mediaId = initResult.media_id;
            strategy = initResult.strategy;
        }else{
            // Resume path: the received indexes and auth come from the check, while the strategy
            // still comes from the saved init response.
            successIndexes = checkResult.received;
            authorization = checkResult.auth;

            uploadId = checkResult.upload_id;
            mediaId = checkResult.media_id;
            strategy = resumeResult.strategy;
        }

        Processor.Config.CompressStrategy compressStrategy = null;
        if(strategy != null){
            if(!TextUtils.isEmpty(strategy.upload_protocol)){
                protocol = strategy.upload_protocol;
            }
            // The delay, retry count and minimum piece are raised to the defaults but never
            // lowered: chunk_delay 1000 becomes 3000, and chunk_retry 5 stays 5. chunk_size is in
            // KiB, so 256 gives 262144 bytes; it and threads are taken unclamped.
            chunkDelay = Math.max(strategy.chunk_delay, 1000 * 3);
            chunkRetry = Math.max(strategy.chunk_retry, 2);
            chunkSize = strategy.chunk_size * 1024;
            minVideoPiece = Math.max(strategy.min_piece_video_duration, 1000 * 3);
            threadCount = strategy.threads;

            // The compress strategy is built only for video. The keyframe interval comes from
            // max_gop_duration, and bitrate and quality are set only when the encode config is
            // present.
            if(isVideo()){
                Processor.Config.CompressStrategy.Builder compressBuilder = new Processor.Config.CompressStrategy.Builder()
                        .keyframeInterval(strategy.max_gop_duration);

                if(strategy.encode != null && strategy.encode.config != null){
                    compressBuilder.bitrate(strategy.encode.config.bitrate).quality(strategy.encode.config.definition);
                }
                compressStrategy = compressBuilder.build();
            }
        }

        // A single retry policy over the dispatch's upload_urls is shared by the upload API of
        // either protocol.
        WBUploadApi.RetryPolicy retryPolicy = new WBUploadApi.RetryPolicy(dispatchResult.upload_urls, chunkRetry, chunkDelay);

        Uploader.Config config = new Uploader.Config();
        // The protocol comes from the server strategy. An unknown value throws here in the
        // callback instead of going through notifyFailed.
        switch (protocol) {
            case "binary":
                // Only the binary path passes received indexes to the uploader config; the sve
                // path does not.
                config.setReceivedIndexes(successIndexes);
                // Binary progress is measured against the file length in bytes.
                config.setProgressFactory(new BinaryUploadProgressCalculator.Factory(inputFile.length()));
                config.setUploaderFactory(new RealSegmentUploader.Factory(Looper.myLooper(), mClient.executorFactory(), threadCount,
                        new BinaryUploadApi.Factory(mClient.httpClient())
                                .sessionId(mParam.sessionId())
                                .gsid(mParam.gsid())
                                .source(mParam.source())
                                .requestUrl(dispatchResult.upload_url)
                                .uploadId(uploadId)
                                .mediaId(mediaId)
                                .type(mParam.fileType())
                                .auth(authorization)
                                .retryPolicy(retryPolicy)
                                .log(mLog))
                );
                config.setCheckerFactory(new RealUploadChecker.Factory(Looper.myLooper(), mClient.executorFactory(), new BinaryCheckApi.Factory(mClient.httpClient())
                                .sessionId(mParam.sessionId())
                                .gsid(mParam.gsid())
                                .source(mParam.source())
                                .requestUrl(dispatchResult.check_url)
                                .uploadId(uploadId)
                                .mediaId(mediaId)
                                .uploadProtocol(protocol)
                                .fileLength(inputFile.length())
                                .byPass(dispatchResult.bypass)
                                .log(mLog))
                );
                break;

            case "sve":
                // For sve, progress and the check both use the media duration in milliseconds. If
                // the file can't be read or has no duration, it stays 0.
                long duration = 0l;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try{
                    retriever.setDataSource(inputFile.getAbsolutePath());
                    duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                }catch (Exception ignored){
                }finally {
                    try{
                        retriever.release();
                    }catch (Exception ignored){
                    }
                }

                config.setProgressFactory(new StreamUploadProgressCalculator.Factory(duration));
                config.setUploaderFactory(new RealSegmentUploader.Factory(Looper.myLooper(), mClient.executorFactory(), threadCount,
                        new StreamUploadApi.Factory(mClient.httpClient())
                                .sessionId(mParam.sessionId())
                                .gsid(mParam.gsid())
                                .source(mParam.source())
                                .requestUrl(dispatchResult.upload_url)
                                .uploadId(uploadId)
                                .mediaId(mediaId)
                                .auth(authorization)
                                .retryPolicy(retryPolicy)
                                .log(mLog))
                );
                config.setCheckerFactory(new RealUploadChecker.Factory(Looper.myLooper(), mClient.executorFactory(), new StreamCheckApi.Factory(mClient.httpClient())
                                .sessionId(mParam.sessionId())
                                .gsid(mParam.gsid())
                                .source(mParam.source())
                                .requestUrl(dispatchResult.check_url)
                                .uploadId(uploadId)
                                .mediaId(mediaId)
                                .uploadProtocol(protocol)
                                .duration(duration)
                                .byPass(mDispatchResult.bypass)
                                .log(mLog))
                );
                break;

            default:
                throw new IllegalArgumentException("Unsupported protocol!" + protocol);
        }

        // The uploader is delivered before the processor; a listener always gets them in this
        // order.
        notifyUploaderCreated(new RealUploader.Factory().create(config, mLog));

        Processor.Config.Builder processorConfigBuilder = new Processor.Config.Builder().inputPath(mParam.inputFile());
        // Video gets an output dir and a processor chosen by protocol. Non-video is always chunked
        // as binary with chunkSize, whatever the protocol.
        if(isVideo()){
            processorConfigBuilder.outputDir(mParam.outputDir());
            switch (protocol){
                case "binary":
                    processorConfigBuilder.binary(compressStrategy, chunkSize);
                    break;
                case "sve":
                    processorConfigBuilder.sve(compressStrategy, minVideoPiece);
                    break;
            }
        }else{
            processorConfigBuilder.binary(chunkSize);
        }

        notifyProcessorCreated(mClient.processorFactory().create(processorConfigBuilder.build(), mLog));
    }

    /**
     * Exact match on the literal value; a null media type counts as not video.
     */
    private boolean isVideo(){
        return "video".equals(mParam.mediaType());
    }

    private void notifyStarted(){
        if(mListener != null){
            mListener.onFetchConfigStarted();
        }
    }

    private void notifyProcessorCreated(Processor processor){
        if(mListener != null){
            mListener.onProcessorCreated(processor);
        }
    }

    private void notifyUploaderCreated(Uploader uploader){
        if(mListener != null){
            mListener.onUploaderCreated(uploader);
        }
    }

    /**
     * Reports failure whatever mNotify holds, then ends the fetch.
     */
    private void notifyFailed(Exception e){
        if(mListener != null){
            mListener.onFetchConfigFailed(e);
        }
        finish();
    }

    /**
     * Only cancellation obeys the notify flag from cancel; the listener is still cleared either
     * way.
     */
    private void notifyCanceled(String msg){
        if(mNotify){
            if(mListener != null){
                mListener.onFetchConfigCanceled(msg);
            }
        }
        finish();
    }

    /**
     * Dropping the listener turns every later notify call into a no-op, so each fetch reports at
     * most one outcome.
     */
    private void finish(){
        mListener = null;
    }

    public static final class Factory implements ConfigFetcher.Factory{

        @Override
        public ConfigFetcher create(UploadClient client, ConfigSaver configSaver, UploadParam param, UploadLog log) {
            return new WBUpConfigFetcher(client, configSaver, param, log);
        }

    }

    /**
     * Runs the dispatch request. The flag set at construction picks which host is asked.
     */
    private class DispatchApiTask implements Loader.Loadable{

        private final boolean mIsRetry;
        private DispatchApi.DispatchApiResult.Item mResult;

        private final CancelHelper mCancelHelper = new CancelHelper();

        public DispatchApiTask(boolean isRetry) {
            this.mIsRetry = isRetry;
        }

        @Override
        public void load(Loader.ProgressNotifier notifier) throws WBApi.HttpException, WBApi.ParseException {
            String dispatchApi = getDispatchUrl();
            String uploadType = mParam.discoveryType();
            String source = mParam.source();
            String gsid = mParam.gsid();
            File inputFile = new File(mParam.inputFile());
            mParam.fileType();

            // Records the start of the detail log entry, which is later closed as a success or an
            // exception.
            UploadDetailLog detailLog = UploadLogUtils.startRecordDetail("dispatch", dispatchApi);
            DispatchApi.DispatchParamProvider provider = new DispatchApi.DispatchParamProvider();
            provider.dispatchUrl = dispatchApi;
            provider.sessionId = mParam.sessionId();
            provider.source = source;
            provider.gsid = gsid;
            // The size sent is the file length at the moment the task runs.
            provider.size = inputFile.length();
            provider.type = uploadType;
            provider.isContribute = false;

            DispatchApi api = new DispatchApi(mClient.httpClient(), provider, new DispatchApi.ResultParser(uploadType));
            DispatchApi.DispatchApiResult result;
            try{
                // Registering the request lets cancel abort it while it is in flight. It is
                // cleared after success and removed after an error.
                mCancelHelper.add(api);
                result = api.execute();
                // Picks the item keyed by the discovery type; a null item here becomes an
                // assertion failure in the callback.
                mResult = result.get(uploadType);
                mCancelHelper.clear();
            }catch (IOException e){
                mCancelHelper.remove(api);
                UploadLogUtils.recordDetailException(mLog, detailLog, e);
                throw e;
            }
            // Success is logged only after the result is stored; the error path logs and rethrows,
            // so it never reaches these lines.
            UploadLogUtils.recordDetailSuccess(mLog, detailLog, result);
            UploadLogUtils.recordDispatchApiResult(mLog, uploadType, result);
        }

        @Override
        public void cancel(boolean async, boolean interrupt, String cause) {
            mCancelHelper.cancel(async, interrupt, cause);
        }

        @Override
        public boolean isCanceled() {
            return mCancelHelper.isCanceled();
        }

        /**
         * The first attempt uses the param's dispatchUrl, or the system property host with the
         * fixed path. The retry uses the mapi host, taken from the param or the system property.
         * Each property falls back to the default in the code when it is unset.
         */
        private String getDispatchUrl(){
            if(mIsRetry){
                return mParam.mapiHost() == null ? System.getProperty("weibo.upload.mapi_host", "https://api.weibo.cn") + "/2/!/multimedia/dispatch" : mParam.mapiHost() + "/2/!/multimedia/dispatch";
            }
            return mParam.dispatchUrl() == null ? System.getProperty("weibo.upload.host", "https://fileplatform.api.weibo.com") + "/2/fileplatform/dispatch.json" : mParam.dispatchUrl();
        }
    }

    /**
     * Reads local storage only. Cancel just sets a flag; the read is not interrupted.
     */
    private class ResumeTask implements Loader.Loadable{
        private InitApi.InitApiResult mResumeResult;
        private boolean mCanceled;

        @Override
        public void load(Loader.ProgressNotifier notifier) {
            mResumeResult = findResumeAble();
        }

        @Override
        public void cancel(boolean async, boolean interrupt, String cause) {
            mCanceled = true;
        }

        @Override
        public boolean isCanceled() {
            return mCanceled;
        }

        /**
         * An unparsable saved record is printed and treated as missing, which leads the fetch to a
         * fresh init.
         */
        private InitApi.InitApiResult findResumeAble(){
            InitApi.InitApiResult resumeResult = null;
            if(mConfigSaver != null){
                String resume = mConfigSaver.read(mParam.resumeTag());
                if(resume != null){
                    try {
                        resumeResult = new InitApi.ResultParser().parse(resume);
                    } catch (WBApi.ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            return resumeResult;
        }
    }

    /**
     * Runs the init request. Before sending, it may compute the file MD5 and extract the video
     * meta.
     */
    private class InitApiTask implements Loader.Loadable{

        private InitApi.InitApiResult mResult;
        private final CancelHelper mCancelHelper = new CancelHelper();

        @Override
        public void load(final Loader.ProgressNotifier notifier) throws IOException {
            File inputFile = new File(mParam.inputFile());
            // File existence is checked again, since the file may have gone away after start.
            if(!inputFile.exists()){
                throw new FileNotFoundException(inputFile.getAbsolutePath());
            }

            Processor.Capability capability = mClient.processorFactory().capability();
            MetaExtractor.Factory extractorFactory = mClient.extractorFactory();
            String inputMd5 = mParam.md5();
            String compressQuality = mParam.compressQuality();
            String source = mParam.source();
            String gsid = mParam.gsid();
            String fileType = mParam.fileType();

            UploadDetailLog detailLog = UploadLogUtils.startRecordDetail("init", mDispatchResult.init_url);

            File moov = null;
            String mediaProps = mParam.mediaProps();
            String md5 = inputMd5;
            // Hashing the whole file is skipped when the param supplies the md5. When computed, it
            // is timed in the trace log.
            if(md5 == null){
                mLog.traceLog().recordTraceStart("trace_video_raw_file_md5");
                md5 = MD5.getMD5(inputFile);
                mLog.traceLog().recordTraceEnd("trace_video_raw_file_md5");

                L.i(this, "md5:" + mLog.traceLog().duration("trace_video_raw_file_md5"));
            }
            mLog.setOriginMd5(md5);

            // Meta extraction happens only for video and only when the client has an extractor
            // factory; its time and size are logged.
            if(isVideo() && extractorFactory != null){
                long startExtraceTime = System.currentTimeMillis();
                moov = extractFileMeta(inputFile, extractorFactory);
                long extractTime = System.currentTimeMillis() - startExtraceTime;
                mLog.setMoovSize(moov != null ? moov.length() : 0, extractTime);
                detailLog.setMetaExtractTime(extractTime);
                detailLog.setMetaLength(moov != null ? moov.length() : 0);
            }
            detailLog.setMetaLength(moov != null ? moov.length() : 0);

            InitApi.ParamProvider provider = new InitApi.ParamProvider();
            provider.sessionId = mParam.sessionId();
            provider.source = source;
            provider.gsid = gsid;
            provider.requestUrl = mDispatchResult.init_url;
            provider.file = inputFile;
            provider.check = md5;
            provider.moovFile = moov;
            provider.type = fileType;
            provider.mediaProps = mediaProps;
            // Tells the server which protocols and encoders this client's processor supports,
            // together with the requested compress quality.
            provider.availability = createClientAbility(capability, compressQuality);

            InitApi api = new InitApi(mClient.httpClient(), provider, new InitApi.ResultParser());
            try{
                mCancelHelper.add(api);
                // Request progress flows through the notifier to doInit's progress callback, and
                // from there to the listener.
                mResult = api.execute(new WBApi.WBNetworkCallback(){
                    @Override
                    protected void onProgressChanged(float progress) {
                        notifier.notifyProgressChanged(progress);
                    }
                });
                mCancelHelper.clear();
            }catch (IOException e){
                mCancelHelper.remove(api);
                UploadLogUtils.recordDetailException(mLog, detailLog, e);
                throw e;
            }

            // The raw response is saved under the resume tag before logging, so a later fetch's
            // ResumeTask can parse it back.
            saveResumeAble(mResult);
            UploadLogUtils.recordDetailSuccess(mLog, detailLog, mResult);
            UploadLogUtils.recordInitApiResult(mLog, mResult);
        }

        @Override
        public void cancel(boolean async, boolean interrupt, String cause) {
            mCancelHelper.cancel(async, interrupt, cause);
        }

        @Override
        public boolean isCanceled() {
            return mCancelHelper.isCanceled();
        }

        /**
         * Returns a meta file only when outputDir is set, the file is at least 10 MiB (10485760
         * bytes) and extraction succeeds. An 8 MiB file, for example, returns null and is sent
         * without meta.
         */
        private File extractFileMeta(File inputFile, MetaExtractor.Factory extractorFactory){
            String outDir = mParam.outputDir();
            File moov = null;
            if(outDir != null){
                if(inputFile.length() >= (1 << 20) * 10){
                    File outDirFile = new File(outDir);
                    if(!outDirFile.exists()){
                        outDirFile.mkdirs();
                    }
                    // The timestamp in the name keeps repeated extractions of the same input from
                    // writing to the same path.
                    File outFile = new File(outDirFile, "moov_" + inputFile.getName() + "_" + System.currentTimeMillis() + ".mp4");

                    boolean ret = extractorFactory.create().extractMeta(mParam.inputFile(), outFile.getAbsolutePath());
                    if(ret){
                        moov = outFile;
                    }
                }
            }
            return moov;
        }

        /**
         * Stores the unparsed HTTP response body, which is the same form findResumeAble parses.
         */
        private void saveResumeAble(InitApi.InitApiResult result){
            if(mConfigSaver != null){
                mConfigSaver.save(mParam.resumeTag(), result.getHttpResult().response());
            }
        }
        

        /**
         * Encoders are added only when the capability lists at least one; otherwise the field is
         * left unset. The setting always carries the compress quality with false.
         */
        private InitApi.InitBizFile.Availability createClientAbility(Processor.Capability capability, String compressQuality){
            InitApi.InitBizFile.Availability availability = new InitApi.InitBizFile.Availability();
            availability.upload_protocols = capability.protocols();

            List<Processor.Capability.Encoder> capabilityEncoders = capability.encoders();
            if(capabilityEncoders != null && !capabilityEncoders.isEmpty()){
                ArrayList<InitApi.InitBizFile.Encoder> apiEncoders = new ArrayList<>();

                for (Processor.Capability.Encoder encoder : capabilityEncoders) {
                    apiEncoders.add(new InitApi.InitBizFile.Encoder(encoder.name, encoder.version));
                }
                availability.encoders = apiEncoders;
            }

            availability.setting = new InitApi.InitBizFile.Setting(compressQuality, false);

            return availability;
        }

    }

    /**
     * Sends the restore check for the saved upload and stores the server's view of it.
     */
    private class CheckApiTask implements Loader.Loadable{

        private final CancelHelper mCancelHelper = new CancelHelper();
        private CheckApi.CheckApiResult mResult;

        @Override
        public void load(Loader.ProgressNotifier notifier) throws WBApi.HttpException {
            File inputFile = new File(mParam.inputFile());

            InitApi.InitApiResult resumeResult = Asserts.checkNotNull(mResumeResult);
            // The protocol is chosen the same way as in notifyConfig: the strategy's
            // upload_protocol when present, else binary.
            String upProtocol = "binary";
            InitApi.InitApiResult.Strategy strategy = resumeResult.strategy;
            if(strategy != null && !TextUtils.isEmpty(strategy.upload_protocol)){
                upProtocol = strategy.upload_protocol;
            }

            String url = mDispatchResult.check_url;
            UploadDetailLog detailLog = UploadLogUtils.startRecordDetail("check_restore", url);
            CheckApi.ParamProvider param = new CheckApi.ParamProvider();
            param.sessionId = mParam.sessionId();
            param.source = mParam.source();
            param.gsid = mParam.gsid();
            // The restore action asks for the upload's current state. The request carries the
            // saved ids and the current file size.
            param.action = "restore";
            param.requestUrl = url;
            param.uploadId = resumeResult.upload_id;
            param.mediaId = resumeResult.media_id;
            param.uploadProtocol = upProtocol;
            param.size = inputFile.length();

            CheckApi.ResultParser resultParser = new CheckApi.ResultParser();
            CheckApi api = new CheckApi(mClient.httpClient(), param, resultParser);
            try{
                mCancelHelper.add(api);
                mResult = api.execute();
                mCancelHelper.clear();
            }catch (IOException e){
                mCancelHelper.remove(api);
                UploadLogUtils.recordDetailException(mLog, detailLog, e);
                throw e;
            }
            UploadLogUtils.recordDetailSuccess(mLog, detailLog, mResult);
            UploadLogUtils.recordCheckRestoreApiResult(mLog, mResult);
        }

        @Override
        public void cancel(boolean async, boolean interrupt, String cause) {
            mCancelHelper.cancel(async, interrupt, cause);
        }

        @Override
        public boolean isCanceled() {
            return mCancelHelper.isCanceled();
        }
    }

}
