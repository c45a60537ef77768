/*
 * A tree node that wraps one DownloadTask, with a selection flag and a list of child nodes that
 * starts empty.
 */
package com.weibo.planetvideo.download.model;

import com.weibo.planetvideo.download.manager.DownloadTask;

import java.util.LinkedList;
import java.util.List;

public class DownloadNode {
    private List<DownloadNode> children = new LinkedList<>();
    public DownloadTask task;
    private boolean selected;

    public DownloadNode(DownloadTask task) {
        this.task = task;
    }

    /**
     * A null list is ignored, so children is never null and getChildCount cannot throw; the
     * caller's own list is kept, so later changes to it show through.
     */
    public void setChildren(List<DownloadNode> children) {
        if (children != null)
            this.children = children;
    }

    public List<DownloadNode> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
