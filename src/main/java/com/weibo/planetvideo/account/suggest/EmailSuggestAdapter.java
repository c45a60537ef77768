/*
 * Adapter for a login account field. It lists saved User accounts and suggests e-mail completions.
 * Rows come from items, which starts as the caller's list and is replaced by each filter result.
 * The first filter run copies items into originalItems, and every later run filters that snapshot.
 * Input containing @ is matched against a fixed domain list. Other input is matched against
 * account names. Each row shows a name, a round portrait and a delete button. The button removes
 * the account from the adapter and from AccountManager.
 */
package com.weibo.planetvideo.account.suggest;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.CircleTransform;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱登录建议选择
 */

public class EmailSuggestAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * Domains offered for completion. Suggestions come out in this array's order.
     */
    private String[] emailSuffixes = {"@sina.com", "@3g.sina.cn", "@163.com", "@qq.com", "@gmail.com", "@126.com", "@sina.cn", "@hotmail.com", "@sohu.com", "@yahoo.com", "@tom.com", "@sogou.com", "@vip.sina.com", "@vip.qq.com", "@vip.163.com", "@vip.sohu.com", "@189.cn", "@etang.com", "@eyou.com", "@56.com", "@21cn.com", "@yeah.net", "@139.com"};
    private LayoutInflater inflater;
    /**
     * The caller's list as passed in, until publishResults replaces it with a filter result.
     */
    private List<T> items;
    private Context context;
    private int layoutRes;
    private SuggestFilter filter;
    /**
     * Stays null until the first filter run. After that it holds the full set the filters search.
     */
    private ArrayList<T> originalItems;
    /**
     * Guards the copies to and from originalItems, because filtering runs on a worker thread while
     * removals run on the UI thread.
     */
    private final Object lock = new Object();
    /**
     * Every notifyDataSetChanged sets this to true, and removeItem only notifies while it is true.
     */
    private boolean needsRefresh = true;

    private CountListener countListener;

    public EmailSuggestAdapter(Context context, int layoutRes, List<T> items) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = layoutRes;
        this.items = items;
    }

    /**
     * After filtering has begun, the item is removed from the snapshot as well, so the next filter
     * run cannot bring it back.
     */
    public void removeItem(T item) {
        synchronized (lock) {
            if (originalItems != null) {
                originalItems.remove(item);
                items.remove(item);
            } else {
                items.remove(item);//remove from items directly
            }
        }
        if (needsRefresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        needsRefresh = true;
    }

    public Context getContext() {
        return context;
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when rows are removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent, layoutRes);
    }

    /**
     * Recycled rows reuse the ViewHolder stored in the view's tag, which saves repeating the
     * findViewById lookups. Only User items are bound.
     */
    private View createItemView(int position, View convertView, ViewGroup parent, int layoutRes) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.portraitView = convertView.findViewById(R.id.iv_portrait);
            holder.deleteView = convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final T item = getItem(position);
        if (item instanceof User) {
            User user = (User) item;
            holder.nameView.setText(user.getName());
            String portraitUrl = user.getPortrait_url();
            // Shows the logged-out head image until the portrait loads, or instead of it when
            // loading fails. The portrait is cropped to a circle.
            ImageLoader.with(getContext()).load(portraitUrl).placeholder(R.drawable.login_head_log_out).transform(new CircleTransform()).into(holder.portraitView);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First removes the item from the visible list and the snapshot, then deletes
                    // the account through AccountManager.
                    removeItem(item);
                    if (item instanceof User) {
                        AccountManager accountService = AppCore.getInstance().getService(AccountManager.class);
                        accountService.deleteUser((User) item);
                        items.remove(item);
                        notifyDataSetChanged();
                    }
                }
            });
            // A row with neither a portrait URL nor a uid gets no portrait and no delete button.
            if(TextUtils.isEmpty(portraitUrl) && TextUtils.isEmpty(user.getUid())) {
                holder.deleteView.setVisibility(View.GONE);
                holder.portraitView.setVisibility(View.GONE);
            } else {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.portraitView.setVisibility(View.VISIBLE);
            }
        } else {
            return null;
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent, layoutRes);
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused afterwards, so every caller shares one SuggestFilter.
        if (filter == null) {
            filter = new SuggestFilter();
        }
        return filter;
    }

    private class SuggestFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<T>(items);
                }
            }

            // An empty or null prefix returns a copy of the whole snapshot, and countListener is
            // not called.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (lock) {
                    list = new ArrayList<T>(originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<T> values;
                ArrayList<T> newValues = new ArrayList<T>();
                //邮箱域名提示
                if(prefixString.contains("@")){
                    int index = prefixString.indexOf("@");
                    String emailSuffix = prefixString.substring(index);
                    String emailPrefix =  prefixString.substring(0, index);
                    for(String es : emailSuffixes) {
                        if(es.startsWith(emailSuffix)) {
                            String newEmail = emailPrefix + es;
                            // Each suggestion is a new User holding only the typed address as its
                            // name. Saved accounts are not searched in this branch.
                            User user = new User();
                            user.setName(newEmail);
                            newValues.add((T)user);
                        }
                    }
                }else{
                    synchronized (lock) {
                        values = new ArrayList<T>(originalItems);
                    }
                    for (int i = 0, count = values.size(); i < count; i++) {
                        T value = values.get(i);
                        if(value instanceof User) {
                            String nickname = ((User)value).getName();
                            if (!TextUtils.isEmpty(nickname)) {
                                // A name matches when it starts with the prefix or when any
                                // space-separated word in it does. For example, "li" matches "Wang
                                // Li". The else branch and the break add each account at most
                                // once.
                                if (nickname.toLowerCase().startsWith(prefixString)) {
                                    newValues.add(value);
                                } else {
                                    final String[] words = nickname.toLowerCase().split(" ");
                                    for (String word : words) {
                                        if (word.startsWith(prefixString)) {
                                            newValues.add(value);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
                // Called on the filtering thread, and only when the prefix is not empty.
                if (countListener != null) {
                    countListener.onCountChanged(newValues.size());
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // Runs on the UI thread. From here on the rows come from the filter's own list, not
            // the caller's. With no results the data is marked invalid instead of changed.
            items = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    static class ViewHolder {
        public TextView nameView;
        public ImageView portraitView;
        public ImageView deleteView;
    }

    public interface CountListener {
        void onCountChanged(int count);
    }
}
