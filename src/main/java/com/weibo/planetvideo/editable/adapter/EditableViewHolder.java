/*
 * Renders one video row for the history, favorite and watch-later lists, and routes taps either to
 * selection toggling or to navigation and a bottom action menu. bind stores the item, channel and
 * selection manager, then render fills text, cover, label and progress and installs listeners, and
 * bindSelector switches between checkbox mode and more-button mode. A removal action in the menu
 * sends a MediaApi request. Its callback removes the item from the adapter's list, drops it from
 * the selection manager and shows a toast chosen by channel.
 */
package com.weibo.planetvideo.editable.adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.editable.model.EditableVideoItemData;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.PlayStartInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.ActionDialog;
import com.weibo.planetvideo.utils.selection.SelectionItem;
import com.weibo.planetvideo.utils.selection.SelectionManager;
import com.weibo.planetvideo.utils.share.ShareLauncher;
import com.weibo.planetvideo.widgets.TagContainerView;

import java.util.ArrayList;

/**
 * Keeps the last bound item. Click and checkbox callbacks read it when they fire, not when they
 * are created. Menu actions keep the item that was bound when the menu opened.
 */
public class EditableViewHolder extends WeiboViewHolder {

    private EditableVideoItemData data;
    private ImageView cover;
    private View coverMask;
    private TextView durationText;
    private TextView titleText;
    private TagContainerView tagContainer;
    private TextView authorText;
    private TextView statsText;
    private ImageView moreButton;
    private ImageView label4k;
    private ProgressBar progressBar;
    /**
     * Converts the 16dp padding in render into pixels; for example, density 3.0 gives 48px.
     */
    private float density;
    /**
     * Null when no manager was passed to bind; the row then never enters selection mode.
     */
    private SelectionManager<EditableVideoItemData> selectionCallback;
    private View selectorContainer;
    private CheckBox selectorCheckBox;
    /**
     * Compared with the EditableAdapter TYPE_ constants; any other value gets top padding, no
     * removal action in the menu and no toast.
     */
    private String channel;

    public EditableViewHolder(View itemView) {
        super(itemView);
        density = BaseApp.getApp().getResources().getDisplayMetrics().density;
        cover = itemView.findViewById(R.id.iv_video_cover);
        coverMask = itemView.findViewById(R.id.v_video_cover);
        durationText = itemView.findViewById(R.id.tv_video_duration);
        titleText = itemView.findViewById(R.id.tv_video_title);
        tagContainer = itemView.findViewById(R.id.ll_video_tag);
        authorText = itemView.findViewById(R.id.tv_sub_title1);
        statsText = itemView.findViewById(R.id.tv_sub_title2);
        moreButton = itemView.findViewById(R.id.iv_menu_more);
        label4k = itemView.findViewById(R.id.video_4k_label);
        progressBar = itemView.findViewById(R.id.pb_history_progress);
        selectorContainer = itemView.findViewById(R.id.fl_edit_selector_container);
        selectorCheckBox = itemView.findViewById(R.id.cb_edit_selector);
    }

    public void bind(final EditableVideoItemData data, String channel,
            SelectionManager<EditableVideoItemData> callback) {
        // Rows with no item or no video info keep their previous content and listeners, because
        // the early return skips render.
        if (data == null || data.getVideoInfo() == null) {
            return;
        }
        // Stored before render, because render and the listeners it installs read these fields.
        selectionCallback = callback;
        this.channel = channel;
        this.data = data;
        render();
    }

    private void render() {
        // History rows get 16dp at the bottom and the other channels 16dp at the top; setPadding
        // writes all four sides, so padding left by a recycled row is always replaced.
        if (EditableAdapter.TYPE_HISTORY.equals(channel)) {
            itemView.setPadding(0, 0, 0, (int) (density * 16f));
        } else {
            itemView.setPadding(0, (int) (density * 16f), 0, 0);
        }
        final VideoInfo videoInfo = data.getVideoInfo();
        durationText.setText(DateUtils.formatDurationSeconds(videoInfo.getOriginDuration()));
        // A null or empty title falls back to a fixed placeholder string resource.
        if (TextUtils.isEmpty(videoInfo.getTitle())) {
            titleText.setText(R.string.a_mysterious_video);
        } else {
            titleText.setText(videoInfo.getTitle());
        }

        String authorName = videoInfo.getAuthor() != null ? videoInfo.getAuthor().getScreen_name()
                : "";
        authorText.setText(authorName);

        String count = AppHelper.formatCount(videoInfo.getPlayCount());
        String time = DateUtils.formatRelativeTime(videoInfo.getCreateTime());
        // Joins the play count formatted by AppHelper and the relative creation time into one
        // stats line.
        String playCountWithTimeStr = count + "次观看 · " + time;
        statsText.setText(playCountWithTimeStr);

        // The rounded default background sits behind the cover image; when the cover info is
        // missing, an empty URL is passed to the loader.
        cover.setBackground(DrawableUtils.createRoundedDefaultDrawable(8f));
        Cover coverInfo = videoInfo.getCover();
        String coverUrl = coverInfo != null ? coverInfo.getUrl() : "";
        ImageLoader.with(BaseApp.getApp()).load(coverUrl).defaultOptions().into(cover);

        coverMask.setBackgroundResource(R.drawable.video_cover_mask_no_corners);

        // The label image shows only when the tag exists, is marked shown and has an image URL;
        // every other case sets GONE, so a recycled row never keeps an old label.
        CoverTag tag = videoInfo.getCoverTag();
        if (tag != null) {
            String label = tag.getImgUrl();
            if (tag.isShown() && !TextUtils.isEmpty(label)) {
                label4k.setVisibility(View.VISIBLE);
                ImageLoader.with(BaseApp.getApp()).load(label).defaultOptions().into(label4k);
            } else {
                label4k.setVisibility(View.GONE);
            }
        } else {
            label4k.setVisibility(View.GONE);
        }

        // The navigation target is the videoInfo captured at this render, while selection mode is
        // checked from the fields when the click fires.
        itemView.setOnClickListener(v -> onItemClick(videoInfo, v));

        PlayStartInfo playStartInfo = videoInfo.getPlayStartInfo();
        // Progress is the start time as a percentage of the original duration. For example, start
        // 30 of duration 120 gives (30.0 / 120) * 100 = 25. A missing info or a start time of 0 or
        // less hides the bar.
        if (playStartInfo != null && playStartInfo.getPlayStartTime() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            int progress = (int) ((playStartInfo.getPlayStartTime() * 1d
                    / videoInfo.getOriginDuration()) * 100);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // A method reference on this holder, so the menu is built from the fields at click time.
        moreButton.setOnClickListener(this::onMoreClick);
        bindSelector();
    }

    /**
     * In selection mode a tap only toggles the checkbox. Otherwise a non-empty scheme is parsed
     * and sent through the Router, and without one PageNavigator opens the video from its info.
     */
    private void onItemClick(VideoInfo videoInfo, View v) {
        if (handleSelectionMode()) {
            return;
        }
        if (!TextUtils.isEmpty(videoInfo.getScheme())) {
            Uri uri = Uri.parse(videoInfo.getScheme());
            Router.getInstance().build(uri).navigate(getWeiboContext());
        } else {
            PageNavigator.openVideo(getWeiboContext(), videoInfo);
        }
    }

    private void onMoreClick(View v) {
        if (handleSelectionMode()) {
            return;
        }
        showMenu();
    }

    /**
     * Toggling the checkbox fires the change listener set in bindSelector, which writes the new
     * state to the manager. Returning true tells both click handlers to skip their normal action.
     */
    private boolean handleSelectionMode() {
        if (selectionCallback != null && selectionCallback.getSelectable()) {
            boolean isSelected = selectorCheckBox.isChecked();
            selectorCheckBox.setChecked(!isSelected);
            return true;
        }
        return false;
    }

    /**
     * Selection mode replaces the more button with the checkbox. getOrCreateItem gives the
     * manager's entry for this item, and its stored state is restored onto the checkbox.
     */
    private void bindSelector() {
        if (selectionCallback != null && selectionCallback.getSelectable()) {
            selectorContainer.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            SelectionItem<EditableVideoItemData> item = selectionCallback.getOrCreateItem(data);
            // This runs while the previous listener may still be attached. That listener reads the
            // data field, which already holds the new item, so any callback it fires only writes
            // back the stored state.
            selectorCheckBox.setChecked(item.isSelected());
            selectorCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            selectionCallback.setSelected(data, isChecked);
                        }
                    });
        } else {
            moreButton.setVisibility(View.VISIBLE);
            selectorContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the action list: share first, then at most one removal action picked by channel, then
     * a blank spacer. menuData and videoInfo are captured now, so a request that finishes after
     * the row is rebound still acts on the item the menu was opened for.
     */
    private void showMenu() {
        final EditableVideoItemData menuData = this.data;
        final VideoInfo videoInfo = this.data.getVideoInfo();
        ArrayList<ActionDialog.ActionItem> outputList = new ArrayList<>();
        // 分享
        outputList.add(new ActionDialog.ActionItem(
                BaseApp.getApp().getString(R.string.share), v -> share(videoInfo, v),
                BaseApp.getApp().getDrawable(R.drawable.icon_bottom_sheet_share)));
        // One target is shared by the removal actions. On success it removes the item from the
        // adapter's list and from the selection manager, then shows a success toast; on failure it
        // shows a failure toast after the base handling.
        MTarget<Object> target = new MTarget<Object>() {

            @Override
            public void onRequestSuccess(Object object) {
                super.onRequestSuccess(object);
                removeFromList(menuData);
                if (selectionCallback != null) {
                    selectionCallback.removeItem(menuData);
                }
                toastResult(true);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                toastResult(false);
            }
        };
        // Generic delete icon for the watch-later and history actions; favorites use their own
        // icon.
        Drawable drawable = BaseApp.getApp()
                .getDrawable(R.drawable.icon_bottom_sheet_delete);
        if (EditableAdapter.TYPE_FAVORITE.equals(channel)) {
            Drawable favDrawable = BaseApp.getApp()
                    .getDrawable(R.drawable.icon_bottom_sheet_delete_fav);
            outputList.add(new ActionDialog.ActionItem(
                    BaseApp.getApp().getString(R.string.cancel_the_collection),
                    (v) -> cancelCollection(videoInfo, target, v),
                    favDrawable));
        } else if (EditableAdapter.TYPE_LATER.equals(channel)) {
            // Watch-later removal goes through LoginAwareClickListener, whose onLoggedIn sends the
            // request with the media id and play-history id.
            outputList.add(new ActionDialog.ActionItem(
                    BaseApp.getApp().getString(R.string.delete_from_later_watch_list),
                    new LoginAwareClickListener() {
                        @Override
                        public void onLoggedIn(View v) {
                            MediaApi.requestWatchLater(
                                    getWeiboContext(),
                                    videoInfo.getMediaId(),
                                    videoInfo.getPlayHistoryId(), false, target);
                        }
                    }, drawable));
        } else if (EditableAdapter.TYPE_HISTORY.equals(channel)) {
            outputList.add(new ActionDialog.ActionItem(
                    BaseApp.getApp().getString(R.string.delete),
                    (v) -> deleteHistory(videoInfo, target, v),
                    drawable));
        }
        // A blank item is appended last, inflated from its own layout with no parent.
        outputList.add(createBlankItem());
        ActionDialog actionDialog = new ActionDialog(
                getWeiboContext().getSourceContext(), outputList,
                R.layout.simple_white_bg_dialog);
        actionDialog.show();
    }

    private void share(VideoInfo videoInfo, View v) {
        ShareLauncher.shareVideo(getWeiboContext().getSourceContext(), videoInfo, 0);
    }

    /**
     * Unfavorites by media id and mid; the shared target handles the result.
     */
    private void cancelCollection(VideoInfo videoInfo, MTarget<Object> target, View v) {
        MediaApi.requestFavorite(getWeiboContext(), videoInfo.getMediaId(),
                videoInfo.getMid(), false, target);
    }

    /**
     * Deletes the history entry by media id and play-history id; the shared target handles the
     * result.
     */
    private void deleteHistory(VideoInfo videoInfo, MTarget<Object> target, View v) {
        MediaApi.deletePlayHistory(
                getWeiboContext(),
                videoInfo.getMediaId(),
                videoInfo.getPlayHistoryId(),
                false, target);
    }

    private ActionDialog.ActionItem createBlankItem() {
        final FrameLayout blankView = (FrameLayout) LayoutInflater.from(
                getWeiboContext().getSourceContext())
                .inflate(R.layout.simple_dialog_blank_item, null);
        return new ActionDialog.ActionItem(blankView);
    }

    /**
     * Favorite and watch-later share the generic success and failure strings, and history uses the
     * delete-specific ones.
     */
    private void toastResult(boolean result) {
        if (result) {
            if (EditableAdapter.TYPE_FAVORITE.equals(channel)) {
                ToastUtils.showShortRes(R.string.operation_success);
            } else if (EditableAdapter.TYPE_LATER.equals(channel)) {
                ToastUtils.showShortRes(R.string.operation_success);
            } else if (EditableAdapter.TYPE_HISTORY.equals(channel)) {
                ToastUtils.showShortRes(R.string.delete_success);
            }
        } else {
            if (EditableAdapter.TYPE_FAVORITE.equals(channel)) {
                ToastUtils.showShortRes(R.string.operation_failure);
            } else if (EditableAdapter.TYPE_LATER.equals(channel)) {
                ToastUtils.showShortRes(R.string.operation_failure);
            } else if (EditableAdapter.TYPE_HISTORY.equals(channel)) {
                ToastUtils.showShortRes(R.string.delete_failed);
            }
        }
    }

    /**
     * Looks the item up in the delegate's shared list instead of using the adapter position,
     * because the list may have changed since the menu opened. An item that is no longer present
     * (index below 0) is ignored.
     */
    private void removeFromList(EditableVideoItemData item) {
        if (item == null) {
            return;
        }
        AdapterManager.Editor editor = getDelegate().edit();
        int index = editor.indexOf(item);
        if (index >= 0) {
            editor.removeAt(index);
            editor.notifyItemRemoved(index);
        }
    }
}
