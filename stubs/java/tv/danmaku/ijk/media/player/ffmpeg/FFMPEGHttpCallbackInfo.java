// Stand-in for the ijkplayer fork's FFMPEGHttpCallbackInfo (tv.danmaku.ijk.media.player.ffmpeg), which
// no registry serves: one HTTP request of the engine, and the URL, header and key the app hands back.
package tv.danmaku.ijk.media.player.ffmpeg;

public class FFMPEGHttpCallbackInfo {
    private String requestUrl;
    private String requestHeader;
    private String requestKey;
    private String userInfo;
    private int cacheType;
    private String responseString;
    private boolean engineSupportsDnsCallback;
    private String newRequestUrl;
    private String newRequestHeader;
    private String newRequestKey;
    private String[] resolvedAddresses;

    public FFMPEGHttpCallbackInfo() {
    }

    public FFMPEGHttpCallbackInfo(String requestUrl, String requestHeader, String requestKey, String userInfo, int cacheType) {
        this.requestUrl = requestUrl;
        this.requestHeader = requestHeader;
        this.requestKey = requestKey;
        this.userInfo = userInfo;
        this.cacheType = cacheType;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getRequestHeader() {
        return requestHeader;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public String getUserInfo() {
        return userInfo;
    }

    /**
     * 1 for playback, 2 for prefetch, 3 for download.
     */
    public int getCacheType() {
        return cacheType;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public boolean getEngineSupportsDnsCallback() {
        return engineSupportsDnsCallback;
    }

    public String getNewRequestUrl() {
        return newRequestUrl;
    }

    public void setNewRequestUrl(String url) {
        newRequestUrl = url;
    }

    public String getNewRequestHeader() {
        return newRequestHeader;
    }

    public void setNewRequetsHeader(String header) {
        newRequestHeader = header;
    }

    public String getNewRequestKey() {
        return newRequestKey;
    }

    public void setNewRequestKey(String key) {
        newRequestKey = key;
    }

    public String[] getResolvedAddresses() {
        return resolvedAddresses;
    }

    public void setResolvedAddresses(String[] addresses) {
        resolvedAddresses = addresses;
    }

    public String getHostname() {
        try {
            return new java.net.URL(requestUrl).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    public String getKey() {
        return requestKey;
    }
}
