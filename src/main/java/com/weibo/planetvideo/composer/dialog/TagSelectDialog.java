/*
 * A full-screen dialog for choosing up to 10 tags for a video. Selected tags are shown in one
 * wrapping group, and recommended tags in a second group that starts with a create-tag button.
 * Recommended tags come either from the sub-channel's own tag names or from a server request built
 * from the title, content and channel ids. Every add or remove edits selectedTags and then calls
 * refreshViews, which rebuilds both groups from the lists. The OK button passes selectedTags to
 * the listener; tapping outside the content dismisses without a callback.
 */
package com.weibo.planetvideo.composer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.composer.util.TouchAlphaHelper;
import com.weibo.planetvideo.composer.model.ChannelInfo;
import com.weibo.planetvideo.composer.model.RecomTag;
import com.weibo.planetvideo.composer.model.RecomTagsResponse;
import com.weibo.planetvideo.composer.view.VideoTagGroupView;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class TagSelectDialog extends Dialog {

    private VideoTagGroupView  selectedGroup;
    private VideoTagGroupView  recommendGroup;
    private View               rootView;
    private View               createTagView;
    private View               loadingView;
    private TextView           errorView;
    /**
     * Holds a copy of the caller's list, so removals here do not change it. addTag refuses to grow
     * it past 10. The OK button hands over this same list object.
     */
    private List<RecomTag>     selectedTags   = new LinkedList<>();
    /**
     * Replaced as a whole by applyLocalTags or by a non-empty server response, never appended to.
     */
    private List<RecomTag>     recommendTags  = new ArrayList<>();
    private OnTagsSelectedListener listener;
    private ChannelInfo.SubChannelInfo subChannelInfo;
    /**
     * requestTags needs both channel objects and returns silently if either is null.
     */
    private ChannelInfo channelInfo;

    //传入视频标题和描述
    private String title;
    private String content;

    /**
     * Passed to ApiRequests.getChannelTags; the request sent from onStart uses whatever setHost
     * stored before the dialog started.
     */
    private StatisticsContext host;

    public TagSelectDialog(Context context, String title, String content,
                           List<RecomTag> selectedTags,
                           ChannelInfo channelInfo,
                           ChannelInfo.SubChannelInfo subChannelInfo,
                           OnTagsSelectedListener listener) {
        super(context, R.style.AlbumSelectDialogTheme);
        if (selectedTags != null) {
            this.selectedTags.addAll(selectedTags);
        }
        this.listener = listener;
        this.channelInfo = channelInfo;
        this.subChannelInfo = subChannelInfo;
        this.title = title;
        this.content = content;
    }

    public void setHost(StatisticsContext host) {
        this.host = host;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, after onCreate has created the views, so a fresh recommendation
        // request is sent each time the dialog is shown.
        requestTags();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * postData is the JSON string from requestTags. The target's onStart shows the loading view,
     * success refreshes the groups, and failure shows the retryable error view.
     */
    private void loadRecommendTags(String postData) {
        ApiRequests.getChannelTags(host, postData, new MTarget<RecomTagsResponse>() {

            // All three state views are hidden first. On a null or empty response the previous
            // recommendTags stay unchanged and the group is shown again, with the create button.
            public void handleTagsResponse(RecomTagsResponse response) {
                // 隐藏
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (recommendGroup != null) {
                    recommendGroup.setVisibility(View.GONE);
                }

                if (response == null) {
                    refreshViews();
                    return;
                }

                List<RecomTag> tags = response.data;
                if (tags == null || tags.isEmpty()) {
                    refreshViews();
                    return;
                }
                // Done only for a non-empty list, so an empty reply keeps whatever local or
                // earlier tags were shown.
                recommendTags.clear();
                recommendTags.addAll(tags);

                // refreshViews makes recommendGroup visible again after it was hidden above.
                refreshViews();
            }

            @Override
            public void onRequestSuccess(RecomTagsResponse dataObject) {
                handleTagsResponse(dataObject);
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                // Leaves recommendTags untouched; tapping the error view calls requestTags again.
                showError(R.string.composer_video_error_tips_loading_failed);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (recommendGroup != null) {
                    recommendGroup.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run first, because checkArguments and refreshViews use the views it
        // finds. checkArguments may fill recommendTags with local tags before refreshViews draws
        // them.
        initViews();
        checkArguments();
        refreshViews();
    }

    private void initViews() {
        setContentView(R.layout.composer_video_dialog_tag_select);

        selectedGroup = (VideoTagGroupView) findViewById(R.id.tag_group_selected);
        selectedGroup.setHorizontalSpacing(DeviceUtils.dpToPx(12));
        selectedGroup.setVerticalSpacing(DeviceUtils.dpToPx(12));

        recommendGroup = (VideoTagGroupView) findViewById(R.id.tag_group_recommend);
        recommendGroup.setHorizontalSpacing(DeviceUtils.dpToPx(12));
        recommendGroup.setVerticalSpacing(DeviceUtils.dpToPx(12));
        // Caps how many rows of recommended tags the group lays out.
        recommendGroup.setMaxRow(8);

        rootView = findViewById(R.id.view_root);
        // A tap on the dimmed area closes the dialog without calling the listener.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagsSelected(selectedTags);
                }
                dismiss();
            }
        });
        // Setting a listener, even null, makes the content clickable, so taps inside it are
        // consumed and do not reach rootView's dismiss handler.
        findViewById(R.id.video_tag_dialog_content).setOnClickListener(null);

        // Created once and re-added to recommendGroup on every refresh.
        createTagView = createAddTagView();
        TouchAlphaHelper.setTouchAlpha(createTagView, 0.45f);
        createTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same limit as addTag. The 0.3 alpha matches what refreshViews sets when 10 tags
                // are selected.
                if (selectedTags.size() >= 10) {
                    showTagLimitTip();
                    createTagView.setAlpha(0.3f);
                    return;
                }

                // TagCreator receives selectedTags. The new tag goes through addTag, which repeats
                // the empty, duplicate and limit checks.
                new TagCreator(getContext(), selectedTags, new TagCreator.TagCreatedListener() {
                    @Override
                    public void onTagCreated(RecomTag tag) {
                        addTag(tag);
                    }
                }).show();
            }
        });

        loadingView = findViewById(R.id.view_loading);
        errorView = (TextView) findViewById(R.id.view_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTags();
            }
        });
    }

    private void showTagLimitTip() {
        ToastUtils.showShort(getContext().getResources().getString(R.string.composer_video_error_tags_too_much));
    }

    @Override
    public void show() {
        super.show();
        // Size is set after super.show: full width, and screen height minus the status bar. For
        // example, 1920 − 63 gives 1857 px.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.height = DeviceUtils.getScreenHeight() - getStatusBarHeight();
            window.setAttributes(attrs);
        }
    }

    private int getStatusBarHeight() {
        Context context = getContext();
        int result = 0;
        Resources resources = context.getResources();
        // Looks up the system status bar dimension; if no id is found, the result stays 0 and the
        // dialog uses the full screen height.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void requestTags() {
        // When offline, the error text is shown and no request is sent.
        if (!NetUtils.isAnyConnected(BaseApp.getApp())){
            if (errorView != null) {
                showError(R.string.composer_video_error_tips_loading_failed);
            }

            return;
        }

        try {
            JSONObject response = new JSONObject();
            if (channelInfo == null || subChannelInfo == null) {
                return;
            }
            // Ids are sent as strings, so channel_id 5 becomes "5". The names come from
            // channelInfo.desc and subChannelInfo.name.
            response.put("title", title);
            response.put("cluster_name", channelInfo.desc);
            response.put("cluster_id", String.valueOf(channelInfo.channel_id));
            response.put("subcluster_name", subChannelInfo.name);
            response.put("subcluster_id", String.valueOf(subChannelInfo.sub_channel_id));
            response.put("text", content);
            loadRecommendTags(response.toString());
        } catch (Exception e) {
            // A JSON failure is only printed; the views keep their current state.
            e.printStackTrace();
        }

    }

    private void checkArguments() {
        // A zero channel or sub-channel id shows the error view. Otherwise local tag names are
        // used if present, else the server is asked.
        if (channelInfo.channel_id == 0 || subChannelInfo.sub_channel_id == 0) {
            showError(R.string.composer_video_error_tips_loading_failed);
            return;
        }
        if (applyLocalTags()) {
            return;
        } else {
            requestTags();
        }
    }

    /**
     * Returns true whenever the sub-channel has a non-null tag list, even an empty one, so no
     * request is made in that case. Each name becomes a RecomTag with only its name set. It sets
     * view visibility without null checks, so it relies on initViews having run.
     */
    private boolean applyLocalTags() {
        if (subChannelInfo == null || subChannelInfo.tags == null) {
            return false;
        }

        recommendTags.clear();
        for (String name : subChannelInfo.tags) {
            RecomTag tag = new RecomTag();
            tag.setTag(name);
            recommendTags.add(tag);
        }
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        recommendGroup.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Puts the error view in place of both the loading view and the recommendation group.
     */
    private void showError(int errMsgResId) {
        if (errorView != null) {
            errorView.setText(errMsgResId);
            errorView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (recommendGroup != null) {
            recommendGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by selected and recommended tag views. The clicked view's tag holds its RecomTag. A
     * tag whose name is already selected is removed; any other tag is added.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RecomTag tag = (RecomTag) v.getTag();
            if (containsTag(tag)) {
                toggleTag(tag);
            } else {
                addTag(tag);
            }
        }
    };

    private void addTag(RecomTag tag) {
        if (tag == null || TextUtils.isEmpty(tag.getTag())) {
            return;
        }
        // This duplicate test uses List.contains, so RecomTag.equals decides, while containsTag
        // compares names.
        if (selectedTags.contains(tag)) {//已添加过
            return;
        }
        if (selectedTags.size() >= 10) {
            showTagLimitTip();
            return;
        }
        selectedTags.add(tag);
        // With 9 tags selected, the tenth is still accepted; once 10 are selected, the next call
        // shows the toast instead.
        refreshViews();
    }

    /**
     * Only ever removes; it does nothing if the name is not selected. Empty names are ignored.
     */
    private void toggleTag(RecomTag tag) {
        if (tag == null) {
            return;
        }
        if (TextUtils.isEmpty(tag.getTag())) {
            return;
        }

        if (containsTag(tag)) {
            removeTag(tag);
            refreshViews();
        }
    }

    public void removeTag(RecomTag tag) {
        // Uses the iterator's remove, which avoids a ConcurrentModificationException. It drops
        // every entry with the same name, so duplicates by name are all cleared. tag.getTag() must
        // be non-null.
        Iterator<RecomTag> iterator = selectedTags.iterator();
        while (iterator.hasNext()) {
            RecomTag nextTag = iterator.next();
            String nextTagString = nextTag.getTag();
            String tagString = tag.getTag();
            if (tagString.equals(nextTagString)) {
                iterator.remove();
            }
        }
    }

    /**
     * Matches on tag name, not object identity; each selected tag's name must be non-null.
     */
    private boolean containsTag(RecomTag tag) {
        for (RecomTag selectedTag : selectedTags) {
            String selectedTagString = selectedTag.getTag();
            String tagString = tag.getTag();
            if (selectedTagString.equals(tagString)) {
                return true;
            }
        }
        return false;
    }

    private void refreshViews() {
        // The selected group is hidden when empty and otherwise rebuilt from scratch, so view
        // order follows list order.
        if (selectedTags.size() == 0) {
            selectedGroup.setVisibility(View.GONE);
        } else {
            selectedGroup.setVisibility(View.VISIBLE);
            selectedGroup.removeAllViews();
            for (RecomTag tag : selectedTags) {
                View view = createSelectedTagView(tag);
                selectedGroup.addView(view);
            }
        }

        // Clearing first is needed because createTagView already has this parent from the last
        // refresh, and a view cannot be added to a second parent. The create button always comes
        // first.
        recommendGroup.removeAllViews();
        if (recommendGroup.getVisibility() != View.VISIBLE) {
            recommendGroup.setVisibility(View.VISIBLE);
        }
        recommendGroup.addView(createTagView);
        for (RecomTag tag : recommendTags) {
            View view = createRecommendTagView(tag);
            recommendGroup.addView(view);
        }

        // Fewer than 10 tags gives alpha 1f; 10 or more gives 0.3f. For example, 9 gives 1f and 10
        // gives 0.3f.
        boolean enableCreate = selectedTags.size() < 10;
        createTagView.setAlpha(enableCreate ? 1f : 0.3f);
    }

    public interface OnTagsSelectedListener {
        /**
         * Receives the dialog's own selectedTags list, not a copy.
         */
        void onTagsSelected(List<RecomTag> tags);
    }

    private View createAddTagView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.composer_video_tag_create, null);
    }

    private View createSelectedTagView(RecomTag tag) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.composer_video_tag_selected, null);
        view.setTag(tag);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText(tag.getTag());
        view.setOnClickListener(tagClickListener);
        TouchAlphaHelper.setTouchAlpha(view, 0.9f);
        return view;
    }

    private View createRecommendTagView(RecomTag tag) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.composer_video_tag_recommend, null);
        view.setTag(tag);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText(tag.getTag());

        // A recommended tag that is already selected is shown in grey; tapping it still goes
        // through tagClickListener and removes it.
        if (containsTag(tag)) {//已添加过
            tvName.setTextColor(Color.parseColor("#A5A5A5"));
        }
        view.setOnClickListener(tagClickListener);
        return view;
    }

}
