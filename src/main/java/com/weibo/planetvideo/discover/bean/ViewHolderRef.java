/*
 * Mutable holder for one RecyclerView view holder, with a public field and a setter that returns
 * this for chaining.
 */
package com.weibo.planetvideo.discover.bean;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderRef {
    public RecyclerView.ViewHolder holder;

    public ViewHolderRef setHolder(RecyclerView.ViewHolder h) {
        this.holder = h;
        return this;
    }
}
