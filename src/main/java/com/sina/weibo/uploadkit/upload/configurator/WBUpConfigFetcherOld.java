/*
 * Runs on the creating looper thread. start checks that the file exists, then runs DiscoveryTask
 * and, once it completes, InitTask, one after the other on the Loader's single-thread executor.
 * InitTask works out the md5 and tries a saved init answer, keeping it only if the check call
 * reports chunks the server holds; otherwise it calls init and saves the raw response.
 * notifyConfig then turns the discovery item, init result, md5 and received indexes into an
 * uploader and a binary processor for the listener. mDiscovery, mMd5 and mReceived are written
 * during the tasks and read later, so this order must hold.
 */
package com.sina.weibo.uploadkit.upload.configurator;

import android.os.Looper;

import com.sina.weibo.uploadkit.Uploadkit;
import com.sina.weibo.uploadkit.upload.UploadClient;
import com.sina.weibo.uploadkit.upload.UploadParam;
import com.sina.weibo.uploadkit.upload.api.WBApi;
import com.sina.weibo.uploadkit.upload.api.v1.CheckApi;
import com.sina.weibo.uploadkit.upload.api.v1.InitApi;
import com.sina.weibo.uploadkit.upload.api.v1.MultiDiscoveryApi;
import com.sina.weibo.uploadkit.upload.api.v2.DispatchApi;
import com.sina.weibo.uploadkit.upload.log.UploadDetailLog;
import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.log.UploadLogUtils;
import com.sina.weibo.uploadkit.upload.processor.Processor;
import com.sina.weibo.uploadkit.upload.uploader.RealSegmentUploader;
import com.sina.weibo.uploadkit.upload.uploader.RealUploadChecker;
import com.sina.weibo.uploadkit.upload.uploader.RealUploader;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.uploader.impl.WBUploadApi;
import com.sina.weibo.uploadkit.upload.uploader.impl.binary.BinaryUploadProgressCalculator;
import com.sina.weibo.uploadkit.upload.uploader.impl.binary.api.BinaryCheckApiOld;
import com.sina.weibo.uploadkit.upload.uploader.impl.binary.api.BinaryUploadApiOld;
import com.sina.weibo.uploadkit.upload.utils.Asserts;
import com.sina.weibo.uploadkit.upload.utils.CancelHelper;
import com.sina.weibo.uploadkit.upload.utils.L;
import com.sina.weibo.uploadkit.upload.utils.MD5;
import com.sina.weibo.uploadkit.upload.utils.NetUtils;
import com.sina.weibo.uploadkit.upload.utils.concurrent.Loader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * The first API's way: multidiscovery, then init (or check of a saved file token), then chunks
 * sent as they are and merged.
 */
public class WBUpConfigFetcherOld implements ConfigFetcher {
    /**
     * Last fallback for the discovery URL, after the param's dispatchUrl and the system property.
     */
    private static final String DEFAULT_DISCOVERY_URL = "https://fileplatform.api.weibo.com/2/multimedia/multidiscovery.json";

    private final ConfigSaver mConfigSaver;
    private final UploadParam mParam;
    private final Loader mLoader;
    private final UploadLog mLog;
    private final UploadClient mClient;
    /**
     * Entry for the param's discovery type. It supplies the init, check, merge and upload URLs,
     * the upload_urls list and the bypass flag.
     */
    private DispatchApi.DispatchApiResult.Item mDiscovery;
    private InitApi.InitApiResult mInitResult;
    /**
     * Chunk indexes the server already holds. It is null unless a saved file token passed check.
     */
    private List<Integer> mReceived;
    /**
     * Written by InitTask.load on the loader thread and read later by notifyConfig and the checker
     * factory.
     */
    private String mMd5;
    private OnConfigFetchListener mListener;
    /**
     * Set by cancel. When false, a load cancel is swallowed rather than reported.
     */
    private volatile boolean mNotify = true;
    private volatile boolean mCanceling;

    private WBUpConfigFetcherOld(UploadClient client, ConfigSaver configSaver, UploadParam param, UploadLog log) {
        // Fails fast off a looper thread. The Loader is bound to this looper with a one-thread
        // executor, so the two tasks never overlap.
        Asserts.checkNotNull(Looper.myLooper());
        Asserts.checkNotNull(param.inputFile());
        mClient = client;
        mConfigSaver = configSaver;
        mParam = param;
        mLog = log;
        mLoader = new Loader(Looper.myLooper(), client.executorFactory().create(1));
    }

    @Override
    public void setOnConfigFetchListener(OnConfigFetchListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        L.i(this, "start");
        // A fetcher is single-use: start only runs while the loader is idle.
        Asserts.checkState(mLoader.isIDLE());
        File inputFile = new File(mParam.inputFile());
        // A missing input is reported with its absolute path before any network call.
        if (!inputFile.exists()) {
            notifyFailed(new FileNotFoundException(inputFile.getAbsolutePath()));
            return;
        }
        mLoader.startLoad(new DiscoveryTask(), new Loader.CallbackAdapter<DiscoveryTask>() {
            @Override
            public void onLoadComplete(DiscoveryTask task) {
                mDiscovery = task.mResult;
                // Init needs the discovery item, so it is only started from here.
                startInit();
            }

            @Override
            public void onLoadCanceled(DiscoveryTask task, String reason) {
                notifyCanceled(reason);
            }

            @Override
            public void onLoadError(DiscoveryTask task, IOException e) {
                notifyFailed(e);
            }
        });
        if (mListener != null) {
            mListener.onFetchConfigStarted();
        }
    }

    private void startInit() {
        mLoader.startLoad(new InitTask(), new Loader.CallbackAdapter<InitTask>() {
            @Override
            public void onLoadComplete(InitTask task) {
                mInitResult = task.mResult;
                // Only set when the saved path was taken. After a fresh init it stays null.
                mReceived = task.mReceived;
                notifyConfig();
            }

            @Override
            public void onLoadCanceled(InitTask task, String reason) {
                notifyCanceled(reason);
            }

            @Override
            public void onLoadError(InitTask task, IOException e) {
                notifyFailed(e);
            }
        });
    }

    private void notifyConfig() {
        File inputFile = new File(mParam.inputFile());
        InitApi.InitApiResult init = Asserts.checkNotNull(mInitResult);
        // init.length is taken as kilobytes and defaults to 512 when it is zero or less. For
        // example, 0 gives 512 × 1024 = 524288 bytes, and 2048 gives 2097152 bytes.
        long chunkSize = (init.length > 0 ? init.length : 512) * 1024L;
        // Zero or negative thread counts from the server become 1.
        int threads = Math.max(1, init.threads);
        // A null or empty init upload_url falls back to the discovery item's upload_url.
        String uploadUrl = init.upload_url != null && !init.upload_url.isEmpty() ? init.upload_url : mDiscovery.upload_url;
        WBUploadApi.RetryPolicy retryPolicy = new WBUploadApi.RetryPolicy(mDiscovery.upload_urls, 2, 1000 * 3);
        Uploader.Config config = new Uploader.Config();
        config.setReceivedIndexes(mReceived);
        // Progress is measured against the input file's current length.
        config.setProgressFactory(new BinaryUploadProgressCalculator.Factory(inputFile.length()));
        // Chunks go out in parallel over the init's thread count. Each one carries the file token,
        // md5 and url tag, so these must come from the same init result.
        config.setUploaderFactory(new RealSegmentUploader.Factory(Looper.myLooper(), mClient.executorFactory(), threads,
                new BinaryUploadApiOld.Factory(mClient.httpClient())
                        .sessionId(mParam.sessionId())
                        .requestUrl(uploadUrl)
                        .source(mParam.source())
                        .gsid(mParam.gsid())
                        .fileType(mParam.fileType())
                        .fileToken(init.fileToken)
                        .fileMd5(mMd5)
                        .urlTag(init.urlTag)
                        .fileSource(String.valueOf(mParam.fileSource()))
                        .encrypt(mParam.encrypt() ? 1 : 0)
                        .retryPolicy(retryPolicy)
                        .log(mLog)));
        // The checker posts to the discovery merge_url using the same file token and md5 as the
        // chunk uploads.
        config.setCheckerFactory(new RealUploadChecker.Factory(Looper.myLooper(), mClient.executorFactory(),
                new BinaryCheckApiOld.Factory(mClient.httpClient())
                        .sessionId(mParam.sessionId())
                        .source(mParam.source())
                        .gsid(mParam.gsid())
                        .requestUrl(mDiscovery.merge_url)
                        .md5(mMd5)
                        .fileType(mParam.fileType())
                        .fileToken(init.fileToken)
                        .byPass(mDiscovery.bypass)
                        .encrypt(mParam.encrypt() ? 1 : 0)
                        .log(mLog)));
        // With no listener, nothing is built. The uploader is handed over first; UploadPipeline
        // waits for both before starting either.
        if (mListener != null) {
            mListener.onUploaderCreated(new RealUploader.Factory().create(config, mLog));
            Processor.Config processorConfig = new Processor.Config.Builder()
                    .inputPath(mParam.inputFile())
                    .binary(chunkSize)
                    .build();
            mListener.onProcessorCreated(mClient.processorFactory().create(processorConfig, mLog));
        }
    }

    @Override
    public void cancel(boolean notify, boolean interrupt, String cause) {
        L.i(this, "cancel", notify, interrupt, cause);
        // The loader is always cancelled with notify true, so its onLoadCanceled still reaches
        // notifyCanceled, where mNotify decides whether the listener hears of it.
        mLoader.cancel(true, interrupt, cause);
        mCanceling = true;
        mNotify = notify;
    }

    @Override
    public boolean isCanceled() {
        return mCanceling;
    }

    /**
     * Clearing the listener after the first failure or cancel keeps any later report from reaching
     * it.
     */
    private void notifyFailed(Exception e) {
        if (mListener != null) {
            mListener.onFetchConfigFailed(e);
        }
        mListener = null;
    }

    private void notifyCanceled(String reason) {
        if (mNotify && mListener != null) {
            mListener.onFetchConfigCanceled(reason);
        }
        mListener = null;
    }

    public static final class Factory implements ConfigFetcher.Factory {
        @Override
        public ConfigFetcher create(UploadClient client, ConfigSaver configSaver, UploadParam param, UploadLog log) {
            return new WBUpConfigFetcherOld(client, configSaver, param, log);
        }
    }

    private class DiscoveryTask implements Loader.Loadable {
        private final CancelHelper mCancelHelper = new CancelHelper();
        private DispatchApi.DispatchApiResult.Item mResult;

        @Override
        public void load(Loader.ProgressNotifier notifier) throws IOException {
            // Precedence runs: the param's dispatchUrl, then the "weibo.upload.discovery_url"
            // system property, then the default.
            String url = mParam.dispatchUrl() != null ? mParam.dispatchUrl() : System.getProperty("weibo.upload.discovery_url", DEFAULT_DISCOVERY_URL);
            UploadDetailLog detailLog = UploadLogUtils.startRecordDetail("multidiscovery", url);
            MultiDiscoveryApi.ParamProvider provider = new MultiDiscoveryApi.ParamProvider();
            provider.requestUrl = url;
            provider.sessionId = mParam.sessionId();
            provider.source = mParam.source();
            provider.gsid = mParam.gsid();
            provider.type = mParam.discoveryType();
            MultiDiscoveryApi api = new MultiDiscoveryApi(mClient.httpClient(), provider, new MultiDiscoveryApi.ResultParser());
            MultiDiscoveryApi.MultiDiscoveryApiResult result;
            try {
                // The call is registered while it runs so cancel can abort it. It is cleared on
                // success and removed on error.
                mCancelHelper.add(api);
                result = api.execute();
                mResult = result.get(mParam.discoveryType());
                mCancelHelper.clear();
            } catch (IOException e) {
                mCancelHelper.remove(api);
                UploadLogUtils.recordDetailException(mLog, detailLog, e);
                // Rethrown so the Loader reports onLoadError, which leads to notifyFailed. Success
                // is recorded only after the try block.
                throw e;
            }
            UploadLogUtils.recordDetailSuccess(mLog, detailLog, result);
            UploadLogUtils.recordDiscoveryResult(mLog, mParam.discoveryType(), result);
        }

        @Override
        public void cancel(boolean notify, boolean interrupt, String cause) {
            mCancelHelper.cancel(notify, interrupt, cause);
        }

        @Override
        public boolean isCanceled() {
            return mCancelHelper.isCanceled();
        }
    }

    private class InitTask implements Loader.Loadable {
        private final CancelHelper mCancelHelper = new CancelHelper();
        private InitApi.InitApiResult mResult;
        private List<Integer> mReceived;

        @Override
        public void load(Loader.ProgressNotifier notifier) throws IOException {
            File inputFile = new File(mParam.inputFile());
            // A caller-supplied md5 skips hashing the whole file on the loader thread.
            mMd5 = mParam.md5() != null ? mParam.md5() : MD5.getMD5(inputFile);
            mLog.setOriginMd5(mMd5);
            InitApi.InitApiResult saved = readSaved();
            // The saved answer is reused only if it parses with both ids and check finds received
            // chunks. In that case no init call is made and nothing is saved again.
            if (saved != null && check(inputFile, saved)) {
                mResult = saved;
                return;
            }
            UploadDetailLog detailLog = UploadLogUtils.startRecordDetail("init", mDiscovery.init_url);
            InitApi.ParamProvider provider = new InitApi.ParamProvider();
            provider.requestUrl = mDiscovery.init_url;
            provider.sessionId = mParam.sessionId();
            provider.source = mParam.source();
            provider.gsid = mParam.gsid();
            provider.name = inputFile.getName();
            provider.length = inputFile.length();
            provider.check = mMd5;
            provider.type = mParam.fileType();
            provider.status = NetUtils.getNetworkClass(Uploadkit.context());
            provider.mediaProps = mParam.mediaProps();
            provider.fileSource = mParam.fileSource();
            provider.encrypt = mParam.encrypt() ? 1 : 0;
            InitApi api = new InitApi(mClient.httpClient(), provider, new InitApi.ResultParser());
            try {
                mCancelHelper.add(api);
                mResult = api.execute();
                mCancelHelper.clear();
            } catch (IOException e) {
                mCancelHelper.remove(api);
                UploadLogUtils.recordDetailException(mLog, detailLog, e);
                throw e;
            }
            if (mConfigSaver != null) {
                // The raw response is saved under the resume tag. UploadPipeline removes it only
                // on success, so failed or cancelled uploads can resume. A null tag is ignored by
                // SimpleConfigSaver.
                mConfigSaver.save(mParam.resumeTag(), mResult.getHttpResult().response());
            }
            UploadLogUtils.recordDetailSuccess(mLog, detailLog, mResult);
            UploadLogUtils.recordInitApiV1Result(mLog, mResult);
        }

        private InitApi.InitApiResult readSaved() {
            // With no saver, or no entry for the tag, this returns null and a fresh init follows.
            String saved = mConfigSaver == null ? null : mConfigSaver.read(mParam.resumeTag());
            if (saved == null) {
                return null;
            }
            try {
                return new InitApi.ResultParser().parse(saved);
            } catch (WBApi.ParseException e) {
                return null;
            }
        }

        /**
         * Asks which chunks of the saved file token the server holds; false starts over.
         */
        private boolean check(File inputFile, InitApi.InitApiResult saved) {
            String url = mDiscovery.check_url;
            UploadDetailLog detailLog = UploadLogUtils.startRecordDetail("check_restore", url);
            CheckApi.ParamProvider provider = new CheckApi.ParamProvider();
            provider.requestUrl = url;
            provider.sessionId = mParam.sessionId();
            provider.source = mParam.source();
            provider.gsid = mParam.gsid();
            provider.name = inputFile.getName();
            provider.length = inputFile.length();
            provider.check = mMd5;
            provider.type = mParam.fileType();
            provider.fileToken = saved.fileToken;
            CheckApi api = new CheckApi(mClient.httpClient(), provider, new CheckApi.ResultParser());
            try {
                mCancelHelper.add(api);
                CheckApi.CheckApiResult result = api.execute();
                mCancelHelper.clear();
                UploadLogUtils.recordDetailSuccess(mLog, detailLog, result);
                UploadLogUtils.recordCheckApiV1Result(mLog, result);
                // A successful check with no received indexes still forces a fresh init.
                if (result.received == null || result.received.isEmpty()) {
                    return false;
                }
                // Stored on the task; startInit's callback copies it into the fetcher's mReceived.
                mReceived = result.received;
                return true;
            } catch (IOException e) {
                mCancelHelper.remove(api);
                UploadLogUtils.recordDetailException(mLog, detailLog, e);
                return false;
            }
        }

        @Override
        public void cancel(boolean notify, boolean interrupt, String cause) {
            mCancelHelper.cancel(notify, interrupt, cause);
        }

        @Override
        public boolean isCanceled() {
            return mCancelHelper.isCanceled();
        }
    }
}
