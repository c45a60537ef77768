/*
 * Plain data for one row of the hierarchy view: its label, two flags that add markers to that
 * label, and nested child nodes, where a null or empty children list makes it a leaf.
 */
package com.weibo.planetvideo.fragment.debug;

import java.util.List;

public class HierarchyNode {

    public CharSequence title;
    public boolean committed;
    public boolean highlighted;
    public List<HierarchyNode> children;

    public HierarchyNode(CharSequence title, boolean committed, boolean highlighted, List<HierarchyNode> children) {
        this.title = title;
        this.committed = committed;
        this.highlighted = highlighted;
        this.children = children;
    }
}
