// Stand-in for the ijkplayer fork's IjkMediaMeta (tv.danmaku.ijk.media.player), which no registry
// serves: the container's metadata as the engine reports it.
package tv.danmaku.ijk.media.player;

public class IjkMediaMeta {
    public String mFormat;
    public long mBitrate;
    public long mMovHeaderSize;
    public long mMovBufferSize;
    public IjkStreamMeta mVideoStream;

    public static class IjkStreamMeta {
        public int mFpsNum;
        public int mFpsDen;

        public String getFpsInline() {
            if (mFpsNum <= 0 || mFpsDen <= 0) {
                return "N/A";
            }
            return String.valueOf((float) mFpsNum / mFpsDen);
        }
    }
}
