/*
 * Full-screen placeholder that shows one of three panels (loading, error or empty) and records
 * which one is showing in currentState. Construction inflates the base layout, finds the three
 * panels, refills the error and empty panels from their own layouts, and binds the empty panel's
 * image and two texts. The static scenes table maps an integer key to an image and two strings.
 * setScene picks a key, and refreshScene copies that entry into the empty panel. setSelfView swaps
 * in a caller's view for the empty or loading panel and keeps the old panel's visibility.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;

public class DefaultViewState extends FrameLayout implements IViewState {
    /**
     * Updated only by the four show methods, so getCurrentState reports LOADING until one of them
     * runs.
     */
    private IViewState.VIEW_STATE currentState = VIEW_STATE.LOADING;

    /**
     * Key into scenes; 0 by default, so the empty panel shows the key-0 entry unless setScene
     * picks another.
     */
    private int scene = 0;

    private View loadingLayout;
    private ViewGroup errorLayout;
    private ViewGroup emptyLayout;

    private ImageView emptyImage;
    private TextView emptyMessage;
    private TextView emptyDesc;
    /**
     * Shared by every instance and filled once when the class loads. Because initScenes reads app
     * resources, BaseApp.getApp() must already return the application before this class is first
     * used.
     */
    public final static SparseArray<SceneContent> scenes = new SparseArray<>();
    static {
        initScenes();
    }

    public DefaultViewState(@NonNull Context context) {
        this(context, null);
    }

    public DefaultViewState(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultViewState(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public static class SceneContent {
        public int imageRes;
        public String title;
        public String desc;

        public SceneContent(int r, String t, String desc) {
            imageRes = r;
            title = t;
            this.desc = desc;
        }
    }

    /**
     * SparseArray.append keeps keys sorted even when a key arrives below the last one, as 0 does
     * here, by falling back to put, which replaces any value already stored under that key.
     */
    private static void initScenes() {
        scenes.append(1, new SceneContent(R.drawable.image_no_comment, "暂无评论", "还没有人评论，快来抢坐沙发吧"));
        scenes.append(2, new SceneContent(R.drawable.image_no_content, "暂无专辑", getString(R.string.msg_profile_album_empty)));
        scenes.append(3, new SceneContent(R.drawable.image_no_like, "没赞过", getString(R.string.msg_profile_like_empty)));
        scenes.append(4, new SceneContent(R.drawable.image_no_video, "暂无作品", getString(R.string.msg_profile_artwork_empty)));
        scenes.append(5, new SceneContent(R.drawable.image_no_fans, "暂无粉丝", "你还没有关注过其他人，快去加关注建立你的兴趣圈吧"));
        scenes.append(6, new SceneContent(R.drawable.image_no_follow, "暂无关注人", getString(R.string.msg_follow_empty)));
        scenes.append(7, new SceneContent(R.drawable.image_no_favorite, "暂无收藏", getString(R.string.msg_my_fav_empty)));
        scenes.append(8, new SceneContent(R.drawable.image_watch_later, "暂无视频", getString(R.string.msg_watch_later_empty)));
        scenes.append(9, new SceneContent(R.drawable.image_no_message, "暂无消息", "暂时还没有消息通知，快与好友互动起来吧"));
        scenes.append(10, new SceneContent(R.drawable.image_no_history, "暂无历史记录", getString(R.string.msg_play_history_empty)));
        scenes.append(11, new SceneContent(R.drawable.image_no_video, "暂无视频", getString(R.string.msg_publish_empty)));
        scenes.append(12, new SceneContent(R.drawable.image_no_content, "搜索为空", getString(R.string.msg_search_empty)));
        scenes.append(0, new SceneContent(R.drawable.image_no_content, "无内容", "没找到相关内容"));
        scenes.append(13, new SceneContent(R.drawable.image_no_video, "暂无视频", "缓存后可离线观看"));
        scenes.append(14, new SceneContent(R.drawable.image_no_video, "暂无内容", ""));
        scenes.append(1, new SceneContent(R.drawable.image_no_comment, "暂无评论", "还没有人评论，快来抢坐沙发吧"));
        scenes.append(15, new SceneContent(R.drawable.image_no_comment, "暂无评论", ""));
        scenes.append(16, new SceneContent(R.drawable.image_no_video, "暂无内容", ""));
    }

    /**
     * Resolves strings through the application's resources rather than a view context, which lets
     * the static initializer run before any view exists.
     */
    static String getString(int resId) {
        return BaseApp.getApp().getResources().getString(resId);
    }

    /**
     * Order matters: the panels can only be found after inflation, and initChildViews needs
     * errorLayout and emptyLayout to be non-null because it clears and refills them.
     */
    private void init() {
        initView();
        loadingLayout = this.findViewById(R.id.loading_layout);
        errorLayout = (ViewGroup) this.findViewById(R.id.load_error_layout);
        emptyLayout = (ViewGroup) this.findViewById(R.id.empty_data_layout);
        initChildViews();
    }

    @Override
    public View getView() {
        return this;
    }

    private void initView() {
        // Inflates into this view itself, so the panels become descendants of this FrameLayout and
        // findViewById on this finds them.
        inflate(getContext(), R.layout.default_view_state, this);
    }

    @Override
    public VIEW_STATE getCurrentState() {
        return currentState;
    }

    @Override
    public void showLoading() {
        currentState = VIEW_STATE.LOADING;
        loadingLayout.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);
    }

    @Override
    public void showEmpty() {
        currentState = VIEW_STATE.EMPTY;
        loadingLayout.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        emptyLayout.setVisibility(VISIBLE);
    }

    @Override
    public void showError() {
        currentState = VIEW_STATE.ERROR;
        loadingLayout.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
        emptyLayout.setVisibility(GONE);
    }

    @Override
    public void showNormal() {
        currentState = VIEW_STATE.NORMAL;
        loadingLayout.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);
    }

    @Override
    public void setSelfView(View view, VIEW_STATE viewState) {
        // Only EMPTY and LOADING are handled; any other state leaves the view unchanged. The new
        // panel is added last, so it draws above the other children of this FrameLayout.
        switch (viewState) {
            case EMPTY:
                // The replacement inherits the old panel's visibility. A view swapped in while the
                // empty state is showing appears at once, and one swapped in while hidden stays
                // hidden.
                int visibility = emptyLayout.getVisibility();
                getChildCount();
                removeView(emptyLayout);
                emptyLayout = null;

                // The cast requires the EMPTY replacement to be a ViewGroup; any other View throws
                // ClassCastException here.
                emptyLayout = (ViewGroup) view;
                emptyLayout.setVisibility(visibility);
                // These params replace whatever layout params the caller's view carried, so it
                // always fills this container and is centered.
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                addView(view, params);
                requestLayout();
                break;
            case LOADING:
                int visibility1 = loadingLayout.getVisibility();
                removeView(loadingLayout);
                loadingLayout = null;
                loadingLayout = view;
                loadingLayout.setVisibility(visibility1);
                LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params1.gravity = Gravity.CENTER;
                addView(view, params1);
                requestLayout();
                break;
        }
    }

    private void initChildViews() {
        errorLayout.removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.default_full_view_net_error, errorLayout);
        // Only the error panel is hidden here; the loading and empty panels keep the visibility
        // their layouts give them.
        errorLayout.setVisibility(GONE);

        emptyLayout.removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.default_full_view_no_content, emptyLayout);

        emptyImage = findViewById(R.id.default_empty_image);
        emptyMessage = findViewById(R.id.default_empty_message);
        emptyDesc = findViewById(R.id.default_empty_desc);

        // Applies the current scene, which is 0 at construction, as soon as the empty-panel views
        // are bound.
        refreshScene();
    }

    public void setScene(int scene) {
        this.scene = scene;
        refreshScene();
    }

    private void refreshScene() {
        // Covers the case where the inflated empty layout has no description view.
        if(emptyDesc == null)
            return;
        SceneContent sc = scenes.get(scene);
        // A key with no entry, such as 17, leaves the empty panel showing whatever it showed
        // before.
        if(sc == null)
            return;
        emptyImage.setImageDrawable(getContext().getDrawable(sc.imageRes));
        emptyMessage.setText(sc.title);
        emptyDesc.setText(sc.desc);
    }
}
