// Stand-in for the ijkplayer fork's WBCacheTaskInfo (tv.danmaku.ijk.media.player.cache), which no
// registry serves: one prefetch or download task for WBCacheManager.
package tv.danmaku.ijk.media.player.cache;

public class WBCacheTaskInfo {
    /** Cache key; the task's files go to a folder of that name. */
    public String key;
    public String url;
    /** Handed to the HTTP callbacks as the request's user info (its first field is the media id). */
    public String userName;
    /** 2 prefetch, 3 download. */
    public int priority;
    public long rangeStart;
    /** Bytes to fetch from rangeStart; 0 or less fetches to the end. */
    public long rangeSize;
    /** Extra request headers, "Name: value" lines ended by CRLF. */
    public String headers;
}
