/*
 * Shows and edits the metadata of one video attachment in the composer: title, description,
 * albums, channel and sub-channel, recommended tags, and source type with an optional repost
 * source. The view reads and writes the VideoAttachment returned by the callback. Each user edit
 * updates a local field and the attachment, then calls dispatchAction(8195, null). refresh()
 * copies the attachment back into the fields and widgets and starts the album and contribution
 * loaders. setVideoElementViewCallBack must run before refresh() or any user interaction, because
 * most handlers use callback without a null check. updateUploadStatus renders a Draft's upload
 * state, speed, remaining time and progress.
 */
package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.dialog.AlbumSelectDialog;
import com.weibo.planetvideo.composer.dialog.ChannelSelectDialog;
import com.weibo.planetvideo.composer.dialog.TagSelectDialog;
import com.weibo.planetvideo.composer.dialog.VideoSourceDialog;
import com.weibo.planetvideo.composer.loader.AlbumListLoader;
import com.weibo.planetvideo.composer.loader.ContributeLoader;
import com.weibo.planetvideo.composer.loader.LoadStateListener;
import com.weibo.planetvideo.composer.util.TextLength;
import com.weibo.planetvideo.composer.model.ChannelInfo;
import com.weibo.planetvideo.composer.model.ComposerAlbumInfo;
import com.weibo.planetvideo.composer.model.ContributeInfo;
import com.weibo.planetvideo.composer.model.RecomTag;
import com.weibo.planetvideo.composer.model.VideoSourceType;
import com.weibo.planetvideo.composer.send.data.Draft;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.FileUtils2;
import com.weibo.planetvideo.framework.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoElementView extends FrameLayout {

    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * Host passed to the loaders and dialogs. The album dialog gets it again on every open. The
     * channel dialog gets it only once, when it is first created.
     */
    private StatisticsContext weiboContext;
    private AlbumListLoader albumManager;
    private ContributeLoader contributeManager;
    private EditVideoItemView videoItemView;
    private View titleArea;
    private EditText titleEdit;
    private TextView titleLength;
    /**
     * Mirrors the title text. The tag area uses it to refuse opening while it is empty, and it is
     * passed to TagSelectDialog.
     */
    private String title;
    private View contentArea;//内容的整个布局
    private EditText contentEdit;//内容的文字区域
    private TextView contentLength;//内容的长度
    private String content;
    private View albumArea;
    private VideoTagGroupView albumTagGroup;
    private TextView albumSelectHint;
    /**
     * refresh() replaces this with a fresh copy of the attachment's albums. The album dialog
     * receives this same list as its current selection.
     */
    private List<ComposerAlbumInfo> albums = new ArrayList<>();
    private View channelArea;
    private TextView channelSelected;
    /**
     * After refresh() this is never null, because it is rebuilt from the attachment's id and name.
     * contributeListener may swap it for the loaded ChannelInfo with the same channel_id.
     */
    private ChannelInfo channel = null;
    private ChannelInfo.SubChannelInfo subChannel = null;
    private View tagArea;
    private VideoTagGroupView tagGroup;
    private TextView tagSelectHint;
    /**
     * The same list instance is kept for the view's lifetime and is only cleared and refilled. The
     * attachment gets copies of it.
     */
    private List<RecomTag> recomTags = new ArrayList<>();
    private View typeArea;
    private TextView videoTypeSelected;
    private View sourceArea;
    private EditText sourceEdit;
    private TextView sourceLength;
    /**
     * Holds -1 until refresh() or a source selection sets it. refreshSourceType matches it against
     * VideoSourceType values.
     */
    private int sourceType = -1;

    private AlbumSelectDialog albumSelectDialog;
    private ChannelSelectDialog channelSelectDialog;
    private VideoSourceDialog videoSourceSelectDialog;

    private VideoComposerCallback callback;

    public VideoElementView(Context context) {
        super(context);
        initViews();
    }

    public VideoElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StatisticsContext getWeiboContext() {
        return weiboContext;
    }

    public void setWeiboContext(StatisticsContext weiboContext) {
        this.weiboContext = weiboContext;
    }


    /**
     * The views must be found before bindListeners and initContentViews run, because both attach
     * listeners to these fields. contributeListener is registered here so that loaded channel data
     * can update the selection.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.composer_element_video_layout, this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusText = (TextView) findViewById(R.id.tvStatus);
        albumManager = new AlbumListLoader();
        contributeManager = new ContributeLoader();
        contributeManager.setListener(contributeListener);
        videoItemView = (EditVideoItemView) findViewById(R.id.edit_video_item_view);
        titleArea = findViewById(R.id.area_title);
        titleEdit = (EditText) findViewById(R.id.edit_video_item_titles);
        titleLength = (TextView) findViewById(R.id.title_length);
        albumArea = findViewById(R.id.area_album);
        albumTagGroup = (VideoTagGroupView) findViewById(R.id.view_album_tags);
        // Spacing between album chips is 16dp, converted to pixels for the current screen density.
        albumTagGroup.setHorizontalSpacing(DeviceUtils.dpToPx(16));
        albumSelectHint = (TextView) findViewById(R.id.tv_album_select_hint);
        channelArea = findViewById(R.id.area_channel);
        channelSelected = (TextView) findViewById(R.id.tv_channel_selected);
        tagArea = findViewById(R.id.area_tag);
        tagGroup = (VideoTagGroupView) findViewById(R.id.view_tag_tags);
        tagSelectHint = (TextView) findViewById(R.id.tv_tags_select_hint);
        typeArea = findViewById(R.id.area_type);
        videoTypeSelected = (TextView) findViewById(R.id.tv_video_type_selected);
        sourceArea = findViewById(R.id.area_source);
        sourceEdit = (EditText) findViewById(R.id.et_video_source);
        sourceLength = (TextView) findViewById(R.id.source_length);

        bindListeners();

        //初始化内容相关的view
        initContentViews();
    }

    private void initContentViews() {
        contentArea = findViewById(R.id.ll_content);
        contentEdit = (EditText) findViewById(R.id.et_video_item_content);
        contentLength = (TextView) findViewById(R.id.tv_content_length);

        // Tapping anywhere in the content block focuses the description field and opens the
        // keyboard.
        contentArea.setOnClickListener(v -> onContentClick(v));

        //触摸输入框时禁止父布局拦截滑动事件
        contentEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusContent();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    requestIntercept(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    requestIntercept(false);
                }
                return false;
            }

            private void requestIntercept(boolean intercept) {
                contentEdit.getParent().requestDisallowInterceptTouchEvent(intercept);
                // getScrollView() may return null, so the scroll lock is applied only when a
                // scroll view exists. callback itself is assumed to be set.
                if (callback.getScrollView() != null) {
                    callback.getScrollView().setScrollLocked(intercept);
                }
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Uses a 15sp size while the field is empty, when the hint is showing, and 16sp
                // once there is text.
                if (s.length() == 0) {
                    contentEdit.setTextSize(15);
                } else {
                    contentEdit.setTextSize(16);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without an attachment the counter is not updated and nothing is stored or
                // dispatched.
                VideoAttachment attachment = callback.getAttachment();
                if (attachment == null) {
                    return;
                }

                // Text is trimmed before counting and storing, so whitespace-only input counts as
                // 0 and is saved as an empty string.
                String textStr = s.toString().trim();
                // The length is displayLength halved and rounded up; for example, a displayLength
                // of 5 gives 3. At 0 the counter is blank. Up to 2000 it shows the length in grey.
                // Above 2000 it shows the overflow as a negative number in orange, so 2003 shows
                // "-3". A non-null tag marks the over-limit state, and clearAllFocus reads that
                // tag.
                int len = (int) Math.ceil(TextLength.displayLength(textStr) / 2.0D);
                contentLength.setText(String.valueOf(len));
                if (len == 0) {
                    contentLength.setText("");
                } else if (len <= 2000) {
                    contentLength.setTextColor(getResources().getColor(R.color.c_a3a3a3));
                    contentLength.setTag(null);
                } else {
                    contentLength.setText(String.valueOf(2000 - len));
                    contentLength.setTextColor(getResources().getColor(R.color.c_ff7e5d));
                    contentLength.setTag(new Object());
                }

                // The trimmed text goes into both the field and the attachment. The title, by
                // contrast, is stored untrimmed.
                content = textStr;
                attachment.content = textStr;
                callback.dispatchAction(8195, null);
            }
        });
    }

    private void onContentClick(View v) {
        focusContent();

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(contentEdit, 0);
        }
    }

    private void bindListeners() {
        videoItemView.setOnClickListener(v -> onVideoItemClick(v));
        titleArea.setOnClickListener(v -> onTitleAreaClick(v));
        // Returns true only for a key event with the Enter key code, which consumes it. IME action
        // callbacks with a null event return false and get default handling.
        titleEdit.setOnEditorActionListener((v, actionId, event) -> isEnterKey(v, actionId, event));
        //触摸输入框时禁止父布局拦截滑动事件
        titleEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the title focuses it and shows its counter, then applies the same
                // intercept and scroll-lock handling as the description field.
                focusTitle();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    requestIntercept(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    requestIntercept(false);
                }
                return false;
            }

            private void requestIntercept(boolean intercept) {
                titleEdit.getParent().requestDisallowInterceptTouchEvent(intercept);
                if (callback.getScrollView() != null) {
                    callback.getScrollView().setScrollLocked(intercept);
                }
            }
        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 0) {
                    titleEdit.setTextSize(15);
                } else {
                    titleEdit.setTextSize(16);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without an attachment, the title counter and the title field are left unchanged.
                VideoAttachment attachment = callback.getAttachment();
                if (attachment == null) {
                    return;
                }
                // Valid titles are 6 to 30 units long, in units of halved displayLength rounded
                // up. A short title shows its own length in orange, so 4 shows "4". A long one
                // shows 30 minus the length, so 33 shows "-3". From 6 to 30 the counter is grey
                // with a null tag. A non-null tag keeps the counter visible after focus is
                // cleared.
                int len = (int) Math.ceil(TextLength.displayLength(s.toString()) / 2.0D);
                if (len == 0) {
                    titleLength.setText("");
                } else if (len < 6 || len > 30) {
                    if (len >= 6) {
                        len = 30 - len;
                    }
                    titleLength.setText(String.valueOf(len));
                    titleLength.setTextColor(getResources().getColor(R.color.c_ff7e5d));
                    titleLength.setTag(new Object());
                } else {
                    titleLength.setText(String.valueOf(len));
                    titleLength.setTextColor(getResources().getColor(R.color.c_a3a3a3));
                    titleLength.setTag(null);
                }

                // Stored untrimmed. This is the value the tag area checks for emptiness.
                title = s.toString();
                attachment.title = title;
                callback.dispatchAction(8195, null);
            }
        });
        albumArea.setOnClickListener(v -> onAlbumAreaClick(v));
        channelArea.setOnClickListener(v -> onChannelAreaClick(v));
        tagArea.setOnClickListener(v -> onTagAreaClick(v));
        // The type row opens the source-type picker, not the source text field.
        typeArea.setOnClickListener(v -> onSourceAreaClick(v));
        //触摸输入框时禁止父布局拦截滑动事件
        sourceEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusSource();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    requestIntercept(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    requestIntercept(false);
                }
                return false;
            }

            private void requestIntercept(boolean intercept) {
                sourceEdit.getParent().requestDisallowInterceptTouchEvent(intercept);
                if (callback.getScrollView() != null) {
                    callback.getScrollView().setScrollLocked(intercept);
                }
            }
        });
        sourceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the other watchers, this one tolerates a missing callback. With a
                // callback but no attachment, the counter is still updated and 8195 is still
                // dispatched.
                if (callback == null) {
                    return;
                }
                // The repost source allows 200 units. For example, 205 shows "-5" in orange and
                // sets the over-limit tag.
                int len = (int) Math.ceil(TextLength.displayLength(s.toString()) / 2.0D);
                if (len == 0) {
                    sourceLength.setText("");
                } else if (len <= 200) {
                    sourceLength.setText(String.valueOf(len));
                    sourceLength.setTextColor(getResources().getColor(R.color.c_a3a3a3));
                    sourceLength.setTag(null);
                } else {
                    sourceLength.setText(String.valueOf(200 - len));
                    sourceLength.setTextColor(getResources().getColor(R.color.c_ff7e5d));
                    sourceLength.setTag(new Object());
                }

                if (callback.getAttachment() != null) {
                    callback.getAttachment().reprintFrom = s.toString();
                }
                callback.dispatchAction(8195, null);
            }
        });
    }

    private void onVideoItemClick(View view) {
        // Repeated rapid taps are ignored.
        if (AppHelper.isDoubleClick()) {
            return;
        }
        if (callback.getAttachment() != null) {
            // Action 8193 is sent only when an attachment exists. Focus is cleared in either case.
            callback.dispatchAction(8193, null);
        }
        clearAllFocus();
    }

    private void onTitleAreaClick(View v) {
        focusTitle();

        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(titleEdit, 0);
        }
    }

    private static boolean isEnterKey(TextView v, int actionId, KeyEvent event) {
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    private void onAlbumAreaClick(View view) {
        clearAllFocus();
        // Passes the live albums list so the dialog can mark the current selection before it is
        // shown.
        getAlbumSelectDialog().setSelectedAlbums(albums);
        getAlbumSelectDialog().show();
    }

    private void onChannelAreaClick(View view) {
        clearAllFocus();
        // Uses -1 when no channel or sub-channel object exists. After refresh() both objects
        // always exist, so their stored ids are used.
        long id = channel == null ? -1 : channel.channel_id;
        long sid = subChannel == null ? -1 : subChannel.sub_channel_id;
        ContributeInfo info = contributeManager.getContributeInfo();
        // Only an id of exactly 0, not -1, falls back to the selected_channel_id from the loaded
        // contribution info. This requires that info to have loaded.
        if (id == 0 && info != null && info.contribution != null) {
            id = info.contribution.selected_channel_id;
        }
        getChannelSelectDialog().setSelectedIds(id, sid);
        getChannelSelectDialog().show();
    }

    private void onTagAreaClick(View view) {
        // A non-empty title is required first. Then a channel and a sub-channel with non-zero ids
        // are required, because tag recommendation is given the title, content and both channels.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showLongRes(R.string.composer_video_titles_msg);
            return;
        }
        clearAllFocus();
        if (channel == null || channel.channel_id == 0 || subChannel == null || subChannel.sub_channel_id == 0) {
            ToastUtils.showLongRes(R.string.composer_video_select_tag_error);
            return;
        }

        // A new tag dialog is built on every open, seeded with the current tags. On selection, the
        // shared list's contents are replaced, a copy goes to the attachment with a dispatch, and
        // the chips are rebuilt.
        TagSelectDialog dialog = new TagSelectDialog(getContext(), title,
                content, recomTags, channel, subChannel,
                new TagSelectDialog.OnTagsSelectedListener() {
                    @Override
                    public void onTagsSelected(List<RecomTag> tags) {
                        recomTags.clear();
                        recomTags.addAll(tags);

                        VideoAttachment attachment = callback.getAttachment();
                        if (attachment != null) {
                            attachment.recomTagList = new ArrayList<>(recomTags);
                            callback.dispatchAction(8195, null);
                        }

                        refreshTags();
                    }
                });
        dialog.setHost(weiboContext);
        // When the dialog closes, contributeListener is set again as the ContributeLoader's
        // listener, so later loads keep updating the channel selection.
        dialog.setOnDismissListener(dialog1 -> onTagDialogDismiss(dialog1));
        dialog.show();
    }

    private void onTagDialogDismiss(DialogInterface dialog) {
        //重新注册投稿信息的加载监听
        contributeManager.setListener(contributeListener);
    }

    private void onSourceAreaClick(View view) {
        // Preselects the current sourceType, which may be -1, before the dialog is shown.
        getVideoSourceSelectDialog().setSelectedSource(sourceType);
        getVideoSourceSelectDialog().show();
    }

    private void focusTitle() {
        titleEdit.requestFocus();
        titleLength.setVisibility(VISIBLE);
    }

    /**
     * Clears focus from all three text fields. Each counter is hidden only if its tag is null,
     * meaning its text is within the limit, so over-limit counters stay visible as a warning.
     */
    private void clearAllFocus() {
        titleEdit.clearFocus();
        if (titleLength.getTag() == null) {
            titleLength.setVisibility(INVISIBLE);
        }
        contentEdit.clearFocus();
        if (contentLength.getTag() == null) {
            contentLength.setVisibility(INVISIBLE);
        }
        sourceEdit.clearFocus();
        if (sourceLength.getTag() == null) {
            sourceLength.setVisibility(INVISIBLE);
        }
    }

    private void focusContent() {
        contentEdit.requestFocus();
        contentLength.setVisibility(VISIBLE);
    }

    private void focusSource() {
        sourceEdit.requestFocus();
        sourceLength.setVisibility(VISIBLE);
    }

    /**
     * The album dialog is created lazily and reused, sharing albumManager. The host is set again
     * on every call, so a later setWeiboContext is picked up.
     */
    private AlbumSelectDialog getAlbumSelectDialog() {
        if (albumSelectDialog == null) {
            albumSelectDialog = new AlbumSelectDialog(getContext(), albums -> onAlbumsSelected(albums), albumManager);
        }
        albumSelectDialog.setHost(weiboContext);
        return albumSelectDialog;
    }

    /**
     * The parameter shadows the field. The field list is refilled in place and the chips are
     * redrawn, even when there is no attachment to receive the copy.
     */
    private void onAlbumsSelected(List<ComposerAlbumInfo> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        refreshAlbums();

        VideoAttachment attachment = callback.getAttachment();
        if (attachment == null) {
            return;
        }
        attachment.albums = new ArrayList<>(this.albums);
        callback.dispatchAction(8195, null);
    }

    /**
     * The channel dialog is created lazily and shares contributeManager. Its dismiss listener
     * restores contributeListener, and its page host is fixed at creation.
     */
    private ChannelSelectDialog getChannelSelectDialog() {
        if (channelSelectDialog == null) {
            channelSelectDialog = new ChannelSelectDialog(
                    getContext(), (channel, subChannel) -> onChannelSelected(channel, subChannel), contributeManager);
            channelSelectDialog.setOnDismissListener(dialog -> onChannelDialogDismiss(dialog));
            channelSelectDialog.setPageHost(weiboContext);
        }
        return channelSelectDialog;
    }

    /**
     * The chosen pair is always stored and displayed. The attachment is updated, with a dispatch,
     * only when an attachment exists and both values are non-null.
     */
    private void onChannelSelected(ChannelInfo channel, ChannelInfo.SubChannelInfo subChannel) {
        this.channel = channel;
        this.subChannel = subChannel;
        refreshChannel();

        VideoAttachment attachment = callback.getAttachment();
        if (attachment != null && this.channel != null && this.subChannel != null) {
            attachment.channelId = this.channel.channel_id;
            attachment.channelName = this.channel.desc;
            attachment.subChannelId = this.subChannel.sub_channel_id;
            attachment.subChannelName = this.subChannel.name;

            callback.dispatchAction(8195, null);
        }
    }

    /**
     * Puts contributeListener back on the shared loader after the channel dialog closes.
     */
    private void onChannelDialogDismiss(DialogInterface dialog) {
        contributeManager.setListener(contributeListener);
    }

    private VideoSourceDialog getVideoSourceSelectDialog() {
        if (videoSourceSelectDialog == null) {
            // The source dialog is created lazily and reused. Its selection callback goes to
            // onSourceSelected.
            videoSourceSelectDialog = new VideoSourceDialog(getContext(), sourceType -> onSourceSelected(sourceType));
        }
        return videoSourceSelectDialog;
    }

    /**
     * The attachment is updated only if one exists, but 8195 is dispatched in either case.
     * refreshSourceType shows or hides the repost-source row.
     */
    private void onSourceSelected(int sourceType) {
        this.sourceType = sourceType;
        VideoAttachment attachment = callback.getAttachment();
        if (attachment != null) {
            attachment.contributeSource = this.sourceType;
        }
        refreshSourceType();
        callback.dispatchAction(8195, null);
    }

    public void setVideoElementViewCallBack(VideoComposerCallback callback) {
        this.callback = callback;
    }

    /**
     * With no attachment, the whole view is hidden and nothing else is touched. Otherwise both
     * loaders start again on every call, and the video item is bound before the fields are filled.
     */
    public void refresh() {
        VideoAttachment attachment = callback.getAttachment();
        if (attachment == null) {
            setVisibility(GONE);
            return;
        } else if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }

        albumManager.load(weiboContext);
        contributeManager.load(weiboContext);
        videoItemView.bindData(attachment, callback);

        // The fields are assigned before setText. setText fires the text watchers, which write the
        // values back to the attachment and dispatch 8195.
        title = attachment.title;
        setTitleText();

        content = attachment.content;
        setContentText();

        if (attachment.albums != null) {
            // Copies the attachment's album list, or starts an empty one, so local edits do not
            // change the attachment's list directly.
            albums = new ArrayList<>(attachment.albums);
        } else {
            albums = new ArrayList<>();
        }
        refreshAlbums();

        // Both objects are always non-null here, even when the attachment has no channel. In that
        // case refreshChannel shows empty text if either name is empty.
        channel = new ChannelInfo(attachment.channelId, attachment.channelName);
        subChannel = new ChannelInfo.SubChannelInfo(attachment.subChannelId, attachment.subChannelName);
        refreshChannel();

        recomTags.clear();
        List<RecomTag> attachTags = attachment.recomTagList;
        if (attachTags != null && attachTags.size() > 0) {
            recomTags.addAll(attachTags);
        }
        refreshTags();

        // The attachment's value may match no VideoSourceType, and refreshSourceType handles that
        // case.
        sourceType = attachment.contributeSource;
        refreshSourceType();
    }

    private void setTitleText() {
        titleEdit.setText(title);
    }
    private void setContentText() {
        contentEdit.setText(content);
    }

    /**
     * The album row is always visible. When there are no albums, only the hint shows. Otherwise
     * one inflated chip per album is added, each tagged with its ComposerAlbumInfo, and the hint
     * is hidden.
     */
    private void refreshAlbums() {
        albumTagGroup.removeAllViews();
        albumArea.setVisibility(VISIBLE);

        if (albums == null || albums.size() == 0) {
            albumSelectHint.setVisibility(VISIBLE);
            return;
        }

        for (ComposerAlbumInfo info : albums) {
            View tagView = LayoutInflater.from(getContext()).inflate(R.layout.composer_video_tag_album, null);
            tagView.setTag(info);
            TextView tv = (TextView) tagView.findViewById(R.id.tv_tag_name);
            tv.setText(info.getName());
            albumTagGroup.addView(tagView);
        }

        albumSelectHint.setVisibility(GONE);
    }

    private void refreshChannel() {
        // A label appears only when both the channel description and the sub-channel name are
        // non-empty, as "desc-name"; otherwise the label is cleared.
        if (channel == null || TextUtils.isEmpty(channel.desc) || subChannel == null || TextUtils.isEmpty(subChannel.name)) {
            channelSelected.setText("");
        } else {
            String name = "" + channel.desc + "-" + subChannel.name;
            channelSelected.setText(name);
        }
    }

    /**
     * Rebuilds the tag chips from recomTags, each tagged with its RecomTag. The select hint shows
     * only when the list is empty.
     */
    private void refreshTags() {
        tagGroup.removeAllViews();

        if (recomTags.size() == 0) {
            tagSelectHint.setVisibility(VISIBLE);
            return;
        }

        for (RecomTag tag : recomTags) {
            View tagView = LayoutInflater.from(getContext()).inflate(R.layout.composer_video_tag_recommend, null);
            tagView.setTag(tag);
            TextView tv = (TextView) tagView.findViewById(R.id.tv_name);
            tv.setText(tag.getTag());
            tagGroup.addView(tagView);
        }

        tagSelectHint.setVisibility(GONE);
    }

    /**
     * Searches the enum values linearly for a matching value. With no match, for example -1, the
     * previous label is left as it is and the source row is hidden. Only FORWARD shows the
     * repost-source input.
     */
    private void refreshSourceType() {
        VideoSourceType type = null;
        for (VideoSourceType item : VideoSourceType.values()) {
            if (item.getValue() == sourceType) {
                type = item;
                break;
            }
        }
        if (type != null) {
            videoTypeSelected.setText(type.getName());
        }

        if (type == VideoSourceType.FORWARD) {
            sourceArea.setVisibility(VISIBLE);
        } else {
            sourceArea.setVisibility(GONE);
        }
    }

    /**
     * Acts only on state 2, and only when contribution details are present. Each id-matching step
     * stops at the first match.
     */
    private LoadStateListener contributeListener = new LoadStateListener() {
        @Override
        public void onStateChanged(int state) {
            if (state == 2) {
                ContributeInfo info = contributeManager.getContributeInfo();
                if (info == null || info.contribution == null || info.contribution.details == null) {
                    return;
                }

                // 用最新加载的频道数据替换当前选中的频道和子频道

                if (channel != null) {
                    // Replaces the current channel with the loaded ChannelInfo that has the same
                    // channel_id, which supplies its sub_channels list. If no id matches, the
                    // channel stays as it was.
                    for (ChannelInfo item : info.contribution.details) {
                        if (item.channel_id == channel.channel_id) {
                            channel = item;
                            break;
                        }
                    }
                }
                // Without a sub-channel, a channel or a loaded sub_channels list, the sub-channel
                // is left as it is.
                if (subChannel == null || channel == null || channel.sub_channels == null) {
                    return;
                }
                // Replaces the sub-channel with the loaded entry that has the same sub_channel_id,
                // so later lookups use the loaded data.
                for (ChannelInfo.SubChannelInfo item : channel.sub_channels) {
                    if (item.sub_channel_id == subChannel.sub_channel_id) {
                        subChannel = item;
                        break;
                    }
                }
            }
        }
    };

    // 显示上传状态、速度、剩余时间和进度
    public void updateUploadStatus(Draft session) {
        // Adds 5 to the reported progress before use. A draft at 0 becomes 5, which shows the bar,
        // and a draft at 95 reaches 100.
        int progress = session.getProgress();
        progress = progress + 5;
        long left = session.getRemainTime();
        float speed = session.getSpeed();
        String state;
        // Status 0, 1 and 2 map to uploading, waiting and failed. Any other status is shown as
        // complete.
        switch (session.getStatus()) {
            case 0:
                state = "上传中";
                break;
            case 2:
                state = "上传失败";
                break;
            case 1:
                state = "等待上传";
                break;
            default:
                state = "上传完成";
                break;
        }

        String speedStr = String.format("%s/s", FileUtils2.formatSize(speed));

        // The remaining time is in milliseconds and is converted to whole seconds by integer
        // division before formatting, so 2500 becomes 2.
        String timeStr = String.format(" 预计还需%s", DateUtils.formatDurationSeconds((double) (left / 1000)));
        // The status line joins the state word, the speed and the remaining time with no separator
        // between state and speed.
        statusText.setText(state + speedStr + timeStr);
        // The bar is shown and updated only when the offset progress is positive. Otherwise the
        // bar is left as it is.
        if (progress > 0) {
            if (progressBar.getVisibility() != VISIBLE) {
                progressBar.setVisibility(VISIBLE);
            }
            progressBar.setProgress(progress);
            // Once the offset progress reaches 100, the status line is replaced with the
            // completion text.
            if (progress >= 100) {
                statusText.setText("上传完成");
            }
        }
    }
}
