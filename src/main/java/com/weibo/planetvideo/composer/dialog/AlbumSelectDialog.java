/*
 * Presents a full-width dialog listing the user's albums with multi-select checkmarks, fed by an
 * AlbumListLoader that reports numeric states through onStateChanged. The dialog registers itself
 * as the loader's listener between onStart and onStop, and it reacts to each state by starting a
 * load, showing a loading or error layer, or copying the loaded albums into its own list. The
 * content container's height follows the album count, and it animates between heights when the
 * list replaces the loading or error layer. The selection can be set before the albums arrive, and
 * it is rebound to the loaded objects by id once they do. Creating an album through
 * CreateAlbumHelper prepends it, selects it and scrolls to the top, and OK passes a copy of the
 * selection to the listener.
 */
package com.weibo.planetvideo.composer.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.loader.AlbumListLoader;
import com.weibo.planetvideo.composer.loader.LoadStateListener;
import com.weibo.planetvideo.composer.util.TouchAlphaHelper;
import com.weibo.planetvideo.composer.model.ComposerAlbumInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectDialog extends Dialog implements AdapterView.OnItemClickListener, LoadStateListener {

    private AlbumAdapter adapter;
    private AbsListView listView;
    private StatisticsContext host;

    private AlbumListLoader albumManager;

    private OnAlbumSelectedListener listener;

    //refresh层
    private View loadingView;
    private TextView errorView;

    //list内容
    private final List<ComposerAlbumInfo> albums = new ArrayList<>();
    /**
     * Guards albums and selectedAlbums in setSelectedAlbums, toggleSelection and the loaded-state
     * branch of onStateChanged.
     */
    private final Object lock = new Object();

    /**
     * Entries are matched against albums with contains and remove, so they rely on
     * ComposerAlbumInfo equality; the loaded-state branch swaps them for the loaded instances so
     * that these checks match.
     */
    private List<ComposerAlbumInfo> selectedAlbums = new ArrayList<>();

    private View contentContainer;

    public void setHost(StatisticsContext host) { this.host = host; }

    private View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener gets a copy, so later toggles in this dialog do not change the list it
            // received; with no albums loaded it is not called, but the dialog still closes.
            if (listener != null && albums.size()>0) {
                listener.onAlbumSelected(new ArrayList<>(selectedAlbums));
            }
            dismiss();
        }
    };

    public AlbumSelectDialog(Context context, OnAlbumSelectedListener listener, AlbumListLoader albumManager) {
        super(context, R.style.AlbumSelectDialogTheme);
        this.listener = listener;
        this.albumManager = albumManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is cleared again in onStop, so loader callbacks reach this dialog only
        // while it is started.
        albumManager.setListener(this);

        contentContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loading layer appears only if the loader is still in state 1 after 100 ms,
                // so a load that ends within that delay never shows it.
                if (albumManager.getState() == 1) {
                    //此时表示网络请求过程中, 需要暂时显示加载指示器
                    loadingView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                }
            }
        }, 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        albumManager.setListener(null);
    }

    private void initViews() {
        setContentView(R.layout.composer_video_dialog_album_select);
        contentContainer = findViewById(R.id.container_content);

        loadingView = findViewById(R.id.view_loading);
        // On Android, setting a click listener, even null, makes the view clickable, so taps on
        // the loading layer are consumed instead of reaching the root view's dismiss handler.
        loadingView.setOnClickListener(null);

        errorView = findViewById(R.id.view_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //retry: hide error and list, show loading, then start load
                errorView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                // The retry passes null params, the same call onStateChanged makes for state 0.
                albumManager.loadWithParams(host, null);
            }
        });

        findViewById(R.id.bt_ok).setOnClickListener(onOkClickListener);

        View addButton = findViewById(R.id.bt_add_album);
        TouchAlphaHelper.setTouchAlpha(addButton, 0.6f);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateAlbumHelper helper = new CreateAlbumHelper(getContext(), new CreateAlbumHelper.Callback() {
                    @Override
                    public void onAlbumCreated(ComposerAlbumInfo info) {
                        if(info == null) { return; }
                        // The album is prepended to both this list and the loader's list, so a
                        // later loaded state copying the loader's list still contains it.
                        albums.add(0, info);
                        albumManager.getAlbums().add(0, info);
                        //顺手把新增的Album设置为选中
                        selectedAlbums.add(info);
                        // Animates the container to the height for one more row, then refreshes
                        // and scrolls to the new first item.
                        refreshList(true, true);
                    }

                    @Override
                    public boolean isDuplicate(String name) {
                        // Matching is exact and case-sensitive against the names already in
                        // albums; an empty name never counts as a duplicate.
                        if (TextUtils.isEmpty(name)) { return false; }
                        for (ComposerAlbumInfo album: albums) {
                            if (name.equals(album.getName())) { return true; }
                        }

                        return false;
                    }
                });

                helper.setHost(host);
                helper.show();

            }
        });

        listView = findViewById(R.id.lv_album);

        adapter = new AlbumAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Tapping the root view outside any clickable child closes the dialog without calling the
        // listener.
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Height is the screen height minus the status bar, so the dialog fills the area below
            // it; the container is then resized to fit the current album count.
            params.height = DeviceUtils.getScreenHeight() - getStatusBarHeight();
            window.setAttributes(params);
        }

        adjustContainerHeight();
    }

    @Override
    public void hide() {
        super.hide();

        // Resets the list scroll so the dialog opens at the top when it is shown again.
        listView.scrollTo(0, 0);
    }

    private int getStatusBarHeight() {
        Resources resources = getContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 0 when the platform dimension is not found, so the window then takes the
        // full screen height.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 设置已选的Album条目, 不论Albums数据有没有下载完毕, 都可以试着设置已选
     */
    public void setSelectedAlbums(List<ComposerAlbumInfo> selectedAlbums) {
        synchronized (lock) {
            if (selectedAlbums != null) {
                this.selectedAlbums.clear();
                // An empty albums list is treated as not yet loaded, so every given album is kept
                // until the loaded state rebinds or keeps them.
                if (albums.size() == 0) {
                    //album数据还没下载完毕, 保留所有传入的album, 下载完毕后check
                    this.selectedAlbums.addAll(selectedAlbums);
                } else {
                    //下载完毕, 此时已知所有的album数据, 不保留拿不到的album
                    for (ComposerAlbumInfo album: selectedAlbums) {
                        if (albums.contains(album)) {
                            this.selectedAlbums.add(album);
                        }
                    }
                }
            }
        }
    }

    private void showErrorTip(int resId) {
        // The container is resized first so the error layer gets the height for the current count,
        // or the minimum height when there are no albums.
        adjustContainerHeight();
        errorView.setText(resId);
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void adjustContainerHeight() {
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.height = computeListHeight();
        contentContainer.setLayoutParams(params);
    }

    /**
     * anim chooses between an immediate refresh and a 500 ms height animation; scrollTop smoothly
     * scrolls to the first row after the refresh.
     */
    private void refreshList(boolean anim, final boolean scrollTop) {
        int currentHeight = contentContainer.getLayoutParams().height;
        int targetHeight = computeListHeight();

        //这个refresh方法用于在合适的时候刷新ListView， 但ListView需要一段时间加载内容(异步)，
        //所以将真正的内容返回显示时机放到显示出完整内容高度之后。
        Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                if (scrollTop) {
                    listView.smoothScrollToPosition(0);
                }
            }
        };

        //高度不变或不需要动画时直接刷新
        if (currentHeight == targetHeight || (!anim)) {
            refreshRunnable.run();
            return;
        }

        ValueAnimator heightAnimator = ValueAnimator.ofInt(currentHeight, targetHeight);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();
                layoutParams.height = (Integer) anim.getAnimatedValue();
                contentContainer.requestLayout();
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The adapter is notified and the list revealed only after the height animation
                // ends, so rows appear once the container is at full size.
                refreshRunnable.run();
            }
        });
        heightAnimator.setDuration(500);
        heightAnimator.start();
    }

    /**
     * Row count times item height, capped at the max dimension; if the product is 0 the min
     * dimension is used. With a 50 px item height and a 300 px cap, 4 albums give 200 px, 10 give
     * 300 px, and 0 give the min height.
     */
    private int computeListHeight() {
        int itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.composer_album_select_item_height);
        int minContentHeight = getContext().getResources().getDimensionPixelSize(R.dimen.composer_album_select_content_min_height);
        int maxContentHeight = getContext().getResources().getDimensionPixelSize(R.dimen.composer_album_select_content_max_height);
        int targetHeight = albums.size() * itemHeight;
        targetHeight = targetHeight <= maxContentHeight ? targetHeight : maxContentHeight;
        return targetHeight!=0 ? targetHeight : minContentHeight;
    }

    @Override
    public void onStateChanged(int newState) {
        // State 0 starts a load with null params and state 1 does nothing; 2 and 3 are handled
        // below, and any other value shows the generic loading-failed tip.
        switch (newState) {
            case 0:
                albumManager.loadWithParams(host, null);
                break;

            case 1:
                break;

            case 3:
                showErrorTip(R.string.composer_video_error_tips_no_network);
                break;

            case 2:
                List<ComposerAlbumInfo> loadedAlbums = albumManager.getAlbums();
                // An empty result shows the no-album tip and leaves the albums and selection
                // unchanged.
                if (loadedAlbums == null || loadedAlbums.size() == 0) {
                    showErrorTip(R.string.composer_manage_no_album);
                    break;
                }

                synchronized (lock) {
                    albums.clear();
                    albums.addAll(loadedAlbums);
                    //如果已经有选中的状态, 那么需要刷一下已选列表, 替换一下正常的专辑对象
                    for (ComposerAlbumInfo loaded : albums) {
                        for (ComposerAlbumInfo selected : selectedAlbums) {
                            if (TextUtils.equals(loaded.getId(), selected.getId())) {
                                int i = selectedAlbums.indexOf(selected);
                                selectedAlbums.set(i, loaded);
                                break;
                            }
                        }
                    }
                }
                // When the loading or error layer is visible, the height change is animated before
                // the list appears; otherwise the list is already showing and refreshes in place.
                if (loadingView.getVisibility() != View.VISIBLE && errorView.getVisibility() != View.VISIBLE) {
                    //listView显示中, 直接刷新
                    refreshList(false, false);
                } else {
                    //加载或错误视图显示中, 动画过渡高度
                    refreshList(true, false);
                }
                break;
            default:
                showErrorTip(R.string.composer_video_error_tips_loading_failed);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Index lookup on albums; a null entry is ignored, and any other row flips its membership
        // in the selection and redraws the checkmarks.
        ComposerAlbumInfo album = adapter.getAlbum(position);

        if (album != null) {
            toggleSelection(album);
            adapter.notifyDataSetChanged();
        }
    }

    private void toggleSelection(ComposerAlbumInfo album) {
        synchronized (lock) {
            if (selectedAlbums.contains(album)) {
                selectedAlbums.remove(album);
            } else {
                selectedAlbums.add(album);
            }
        }
    }

    public interface OnAlbumSelectedListener {
        void onAlbumSelected(List<ComposerAlbumInfo> albums);
    }

    /**
     * Rows read directly from the dialog's albums list and selectedAlbums, so notifyDataSetChanged
     * must be called after either one changes.
     */
    private class AlbumAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getAlbum(position);
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        public ComposerAlbumInfo getAlbum(int position) {
            return albums.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            ComposerAlbumInfo album = getAlbum(position);

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.composer_video_album_select_item, null);
                // Each row is fixed at the same item-height dimension that computeListHeight
                // multiplies, so the computed container height matches the rows.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , getContext().getResources().getDimensionPixelSize(R.dimen.composer_album_select_item_height)));

                viewHolder.checkIcon = convertView.findViewById(R.id.iv_check);
                viewHolder.nameText = convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The checkmark's selected state shows whether this album is in selectedAlbums, using
            // equality-based contains.
            viewHolder.checkIcon.setSelected(selectedAlbums.contains(album));
            viewHolder.nameText.setText(album.getName());

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids change when an album is prepended.
            return position;
        }
    }

    private class ViewHolder {
        ImageView checkIcon;
        TextView nameText;
    }
}
