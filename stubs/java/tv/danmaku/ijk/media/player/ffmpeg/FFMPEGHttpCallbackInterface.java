// Stand-in for the ijkplayer fork's FFMPEGHttpCallbackInterface (tv.danmaku.ijk.media.player.ffmpeg),
// which no registry serves: what the engine asks the app around each HTTP request it makes.
package tv.danmaku.ijk.media.player.ffmpeg;

import android.os.Bundle;

public interface FFMPEGHttpCallbackInterface {
    void FFMPEGHttpRequestCallback(FFMPEGHttpCallbackInfo callbackInfo);

    void FFMPEGHttpAsyncRequestCallback(FFMPEGHttpCallbackInfo callbackInfo, FFMPEGHttpCallbackCompletion completion);

    void FFMPEGHttpResponseCallback(FFMPEGHttpCallbackInfo callbackInfo);

    void FFMPEGHttpHostResolutionCallback(FFMPEGHttpDnsCallbackInfo callbackInfo, FFMPEGHttpCallbackCompletion completion);

    void urlKeyCallback(FFMPEGHttpCallbackInfo callbackInfo);

    String FFMPEGHttpGetProxyPathCallback();

    void storageDownloadCallback(Bundle info);

    void storageFinishCallback(Bundle info);
}
