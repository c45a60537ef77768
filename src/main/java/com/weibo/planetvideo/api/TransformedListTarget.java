/*
 * Variant of PullRefreshTarget that turns the raw response into a model of type T before showing
 * it. On success it clears the first page, calls convert, checks the converted model for emptiness
 * and then calls render, bypassing checkEmpty and onData.
 */
package com.weibo.planetvideo.api;

import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

import java.util.List;

public abstract class TransformedListTarget<E, T> extends PullRefreshTarget<E> {

 public TransformedListTarget(DefaultAdapterManager host, PullToRefreshView refreshView, boolean isFirstPage) {
     super(host, refreshView, isFirstPage);
 }

 @Override
 public void onData(E e) {
 }

 @Override
 public void onRequestSuccess(E e) {
     final AdapterManager.Editor editor = host.getEditor();

     // Clearing happens before convert, so the first page is emptied even when conversion yields
     // nothing.
     if (isFirstPage) {editor.clear().notifyDataSetChanged();}

     final T model = convert(e);

     if (handleEmpty(model)) return;

     render(model);

     updateView();
 }


 public boolean handleEmpty(T model) {
     if (model == null || (model instanceof List && ((List)model).size() == 0)) {
         if (isFirstPage) {refreshView.setEmpty(); return true;}
     }
     return false;
 }

 public abstract T convert(E e);

 public abstract void render(T models);

 @Override
 public boolean isLoadAll() {
     return true;
 }
}
