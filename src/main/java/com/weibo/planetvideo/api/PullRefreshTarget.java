/*
 * Base callback for paged lists in a PullToRefreshView. A success runs checkEmpty, then the
 * subclass's onData, then updateView, which picks the footer state from hasMore and isLoadAll. A
 * failure shows a full error page only on a first page with no items, and a load-more error
 * otherwise. onFinish stops the refresh spinner in every case.
 */
package com.weibo.planetvideo.api;

import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

import java.util.List;

public abstract class PullRefreshTarget<E> extends MTarget<E> {
 protected final DefaultAdapterManager host;
 protected final boolean isFirstPage;
 protected PullToRefreshView refreshView;

 public PullRefreshTarget(DefaultAdapterManager host, PullToRefreshView refreshView, boolean isFirstPage) {
     this.host = host;
     this.isFirstPage = isFirstPage;
     this.refreshView = refreshView;
 }

 @Override
 public void onRequestSuccess(E e) {
     if (checkEmpty(e)) {
         return;
     }
     onData(e);
     updateView();
 }

 /**
  * This does more than check: on the first page it clears the adapter even when data is present.
  * It returns true only for a null or empty List on the first page, so empty later pages still
  * reach onData.
  */
 protected boolean checkEmpty(E e) {
     final AdapterManager.Editor editor = host.getEditor();
     if (isFirstPage) {
         editor.clear().notifyDataSetChanged();
     }
     if(e == null || (e instanceof List && ((List)e).size() == 0)){
         if (isFirstPage) {refreshView.setEmpty(); return true;}
     }
     return false;
 }

 public abstract boolean hasMore();

 public boolean isLoadAll() {
     return true;
 }

 protected void updateView(){
     refreshView.setNormal();
     if(hasMore()){
         refreshView.startLoadingMore();
     } else if(isLoadAll()){
         refreshView.showNoMoreData();
     } else {
         refreshView.resetLoadMore();
     }
 }

 public abstract void onData(E e);

 @Override
 public void onFailure(Exception e) {
     if (isFirstPage) {
         // only show the error page when nothing is displayed yet
         List collection = host.getEditor().getItems();
         if (collection == null || collection.size() <= 0) {
             refreshView.setLoadError();
         }
     } else {
         refreshView.showLoadMoreError();
     }
 }

 @Override
 public void onFinish() {
     super.onFinish();
     refreshView.stopRefreshing();
 }
}
