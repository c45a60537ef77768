/*
 * Holds the parsed answer as an error code and one segment: its start and end offsets, segment
 * size, cache time and list of entries. Each entry carries an id, text, an offset, a like count
 * and an int icon value. Nothing has setters, and absent values leave numbers at 0 and references
 * at null.
 */
package com.weibo.planetvideo.danmaku.model;

import java.util.List;

/**
 * Answer of barrage/danmaku/list: one segment of a video's danmakus.
 */
public class DanmakuResponse {
    private int error_code;
    private ResponseBean response;

    public int getError_code() {
        return error_code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private long start_offset;
        private long end_offset;
        private long segment_size;
        private long cache_time;
        /**
         * Null rather than empty when nothing was filled in, so check it before iterating.
         */
        private List<ListBean> list;

        public long getStart_offset() {
            return start_offset;
        }

        public long getEnd_offset() {
            return end_offset;
        }

        public long getSegment_size() {
            return segment_size;
        }

        public long getCache_time() {
            return cache_time;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private long dmid;
            private String content;
            private long offset;
            private long like_count;
            private int display_icon;

            public long getDmid() {
                return dmid;
            }

            public String getContent() {
                return content;
            }

            public long getOffset() {
                return offset;
            }

            public long getLike_count() {
                return like_count;
            }

            public int getDisplay_icon() {
                return display_icon;
            }
        }
    }
}
