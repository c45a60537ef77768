// Stand-in for the ijkplayer fork's FFMPEGHttpCallbackCompletion (tv.danmaku.ijk.media.player.ffmpeg),
// which no registry serves: answers an asynchronous callback.
package tv.danmaku.ijk.media.player.ffmpeg;

public interface FFMPEGHttpCallbackCompletion {
    void invoke(FFMPEGHttpCallbackInfo info);
}
