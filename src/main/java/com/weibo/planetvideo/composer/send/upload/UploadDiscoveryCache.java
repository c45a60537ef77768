/*
 * Holds the discovery list of upload endpoints, per media type, in a process-wide, lazily created
 * singleton. fetchCached returns the held list while it is unexpired. Otherwise it fetches a new
 * one and keeps it only when it has both video and image entries; a failed or incomplete fetch
 * throws and leaves the previous list in place. The base host of the remote request can be
 * overridden by a system property.
 */
package com.weibo.planetvideo.composer.send.upload;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;

public class UploadDiscoveryCache {
    private static UploadDiscoveryCache instance;
    private UploadDiscoveryInfoList cachedList;

    private UploadDiscoveryCache() {
    }

    public synchronized static UploadDiscoveryCache getInstance() {
        if (instance == null) {
            instance = new UploadDiscoveryCache();
        }
        return instance;
    }

    public boolean isCacheExpired() {
        // No list yet counts as expired, so the first call always fetches.
        return cachedList != null ? cachedList.isExpired() : true;
    }

    public UploadDiscoveryInfoList fetchCached(StatisticsContext context) throws Exception {
        if (isCacheExpired()) {
            UploadDiscoveryInfoList infoList = fetchRemote(context);
            if (isValid(infoList)) {
                cachedList = infoList;
            } else {
                throw new Exception();
            }
        }
        return cachedList;
    }

    /**
     * Always contacts the server, bypassing the cache; any failure is rethrown as a plain
     * Exception with a fixed message.
     */
    public UploadDiscoveryInfoList fetchRemote(StatisticsContext context) throws Exception {
        UploadDiscoveryInfoList infoList;
        try {
            IRequestService requestService = context.getAppService(IRequestService.class);
            RequestParam.Builder builder = new RequestParam.Builder(context);
            // The host comes from a system property with a built-in default, and the discovery
            // path is appended to it.
            builder.setShortUrl(System.getProperty("weibo.upload.host", "https://fileplatform.api.example") + "/2/multimedia/multidiscovery.json")
                    .disableCheckUserValid()
                    .addHeader("x-proto", "SSL");
            IResponse response = requestService.post(builder.build());
            infoList = new UploadDiscoveryInfoList(response.getString());
        } catch (Throwable throwable) {
            throw new Exception("getDiscoveryInfoListDirectly error");
        }
        return infoList;
    }

    public static boolean isValid(UploadDiscoveryInfoList infoList) {
        // Both entries are required, since ChunkedFileUploader may select either.
        return infoList != null && infoList.getVideoInfo() != null && infoList.getImageInfo() != null;
    }
}
