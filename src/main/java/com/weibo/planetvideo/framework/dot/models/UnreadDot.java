package com.weibo.planetvideo.framework.dot.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The unread dots by node id, as GET api/message/unread_dot returns them.
 */
public class UnreadDot implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<DotNode> dots = new ArrayList<>();

    public static class DotNode implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public int type;
        public String value;
        public int valid;
    }

    public DotNode find(String id) {
        for (DotNode node : dots) {
            if (node.id != null && node.id.equals(id)) {
                return node;
            }
        }
        return null;
    }
}
