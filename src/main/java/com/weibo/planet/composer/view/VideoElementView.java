/*
 * Composer section for a video post: the video item, a title field with a length counter, album,
 * channel and sub-channel, tags and a source choice. The host's VideoElementCallback supplies the
 * current VideoAttachment and receives events. Each user edit writes into the attachment and sends
 * event 8195, and tapping the video sends 8193. refresh() copies the attachment into local fields
 * and redraws every section. A ContributeManager shared with the channel and tag dialogs supplies
 * contribution info, whose listener swaps the selected channel objects for the full server
 * entries. setVideoElementViewCallBack must be called before refresh or any user input, since the
 * callback is used without a null check.
 */
package com.weibo.planet.composer.view;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weibo.planet.composer.dialog.AlbumSelectDialog;
import com.weibo.planet.composer.dialog.ChannelSelectDialog;
import com.weibo.planet.composer.dialog.TagSelectDialog;
import com.weibo.planet.composer.manager.ContributeListener;
import com.weibo.planet.composer.manager.ContributeManager;
import com.weibo.planet.composer.manager.VideoEditHelper;
import com.weibo.planet.composer.utils.TextCounter;
import com.weibo.planet.composer.model.ChannelInfo;
import com.weibo.planet.composer.model.ComposerAlbumInfo;
import com.weibo.planet.composer.model.ContributeInfo;
import com.weibo.planet.composer.send.data.VideoAttachment;
import com.weibo.planet.framework.utils.ClickUtils;
import com.weibo.planet.framework.utils.DimenUtils;
import com.weibo.planet.framework.utils.ToastUtil;
import com.weibo.planetvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：发布器视频类型的的视图
 */
public class VideoElementView extends FrameLayout {

    private EditVideoItemView videoItemView;

    /**
     * Required before any interaction; handlers call it directly without checking for null.
     */
    private VideoElementCallback callback;

    private View titleArea;
    private EditText titleEdit;
    private TextView titleLength;
    private View albumArea;
    private VideoTagGroupView albumTagGroup;
    private TextView albumHint;

    private View channelArea;
    private TextView channelText;

    private View tagArea;
    private VideoTagGroupView tagGroup;
    private TextView tagHint;

    private View sourceArea;
    private RadioGroup sourceGroup;
    private RadioButton originalRadio;
    private RadioButton recreateRadio;
    private RadioButton copyrightRadio;

    private ContributeManager contributeManager;

    private AlbumSelectDialog albumDialog;
    private ChannelSelectDialog channelDialog;


    /**
     * Last title text typed or loaded, copied into attachment.title on each change.
     */
    private String titleText;

    /**
     * Working copy of the selected albums; refresh replaces it with a fresh list so dialog edits
     * do not clear the attachment's own list.
     */
    private List<ComposerAlbumInfo> albums = new ArrayList<>();
    /**
     * channel and subChannel are null until refresh builds placeholders from the attachment. The
     * channel dialog or the contribute listener then replaces them.
     */
    private ChannelInfo channel = null;
    private ChannelInfo.SubChannelInfo subChannel = null;

    /**
     * The same list instance is cleared and refilled, never reassigned, and it is handed to
     * TagSelectDialog as the current selection.
     */
    private List<String> tags = new ArrayList<>();

    private int contributeSource = -1;
    private VideoEditHelper videoHelper;

    /**
     * 构造函数
     *
     * @param context
     */
    public VideoElementView(Context context) {
        super(context);
        initViews();
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public VideoElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 加载子视图
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.composer_element_video_layout, this);

        // Field initializers run before the constructor body, so contributeListener and
        // sourceCheckedListener are already set when initViews registers them.
        videoHelper = new VideoEditHelper();
        contributeManager = new ContributeManager();
        contributeManager.addListener(contributeListener);

        videoItemView = (EditVideoItemView) findViewById(R.id.edit_video_item_view);

        titleArea = findViewById(R.id.area_title);
        titleEdit = (EditText) findViewById(R.id.edit_video_item_titles);
        titleLength = (TextView) findViewById(R.id.title_length);

        albumArea = findViewById(R.id.area_album);
        albumTagGroup = (VideoTagGroupView) findViewById(R.id.view_album_tags);
        albumTagGroup.setHorizontalSpacing(DimenUtils.dp(16));
        albumHint = (TextView) findViewById(R.id.tv_album_select_hint);

        channelArea = findViewById(R.id.area_channel);
        channelText = (TextView) findViewById(R.id.tv_channel_selected);

        tagArea = findViewById(R.id.area_tag);
        tagGroup = (VideoTagGroupView) findViewById(R.id.view_tag_tags);
        tagHint = (TextView) findViewById(R.id.tv_tags_select_hint);

        sourceArea = findViewById(R.id.area_source);
        sourceGroup = (RadioGroup) findViewById(R.id.rg_video_source_type);
        originalRadio = (RadioButton) findViewById(R.id.rb_video_source_original);
        recreateRadio = (RadioButton) findViewById(R.id.rb_video_source_recreate);
        copyrightRadio = (RadioButton) findViewById(R.id.rb_video_source_copyright);

        bindListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        // Title focus is cleared even on a rejected fast click, and event 8193 is sent only when
        // an attachment exists.
        videoItemView.setOnClickListener(v -> {
            clearTitleFocus();
            if (ClickUtils.isFastClick()) {
                return;
            }
            if (null != callback.getVideoAttachment()) {
                callback.sendEvent(8193, null);
            }
        });

        // Tapping anywhere in the title area focuses the field, shows the counter and asks for the
        // soft keyboard.
        titleArea.setOnClickListener((view) -> {
            focusTitleInput();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.showSoftInput(titleEdit, 0);
            }
        });
        // Consumes editor actions that arrive with an Enter key event so they do nothing; actions
        // without a key event return false and keep their default handling.
        titleEdit.setOnEditorActionListener((v, actionId, event) -> event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);

        titleEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down, the parent and the host's touch callback are told not to
                // intercept, so a scrolling container does not steal drags inside the text. Up or
                // cancel releases that, and returning false leaves normal EditText handling
                // intact.
                focusTitleInput();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setParentInterceptTouch(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setParentInterceptTouch(false);
                }

                return false;
            }

            private void setParentInterceptTouch(boolean intercept) {
                titleEdit.getParent().requestDisallowInterceptTouchEvent(intercept);
                if (null != callback.getTouchCallback()) {
                    callback.getTouchCallback().onTouchIntercept(intercept);
                }
            }
        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text size switches between 15 when empty and 16 with text.
                if (s.length() == 0) {
                    titleEdit.setTextSize(15f);
                } else {
                    titleEdit.setTextSize(16f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without an attachment the counter is not updated and the title is not saved.
                VideoAttachment attachment = callback.getVideoAttachment();
                if (null == attachment) {
                    return;
                }

                //标题字数统计
                int length = (int) Math.ceil(TextCounter.count(s.toString()) / 2d);
                // The counted length is halved and rounded up, so a count of 11 shows 6. Lengths
                // of 6 to 30 show grey with a null tag. Below 6 the length shows in red (3 shows
                // 3), and above 30 the overflow shows as a negative number (33 shows -3). A
                // non-null tag marks the error so clearTitleFocus keeps the counter visible.
                if (0 == length) {
                    titleLength.setText("");
                } else if (length >= 6 && length <= 30) {
                    titleLength.setText(String.valueOf(length));
                    titleLength.setTextColor(getResources().getColor(R.color.common_color_a3a3a3));
                    titleLength.setTag(null);
                } else {
                    if (length >= 6) {
                        length = 30 - length;
                    }

                    titleLength.setText(String.valueOf(length));
                    titleLength.setTextColor(getResources().getColor(R.color.common_color_ff7e5d));
                    titleLength.setTag(new Object());
                }
                // The title is saved and 8195 sent even when the length is out of range.
                titleText = s.toString();
                attachment.title = titleText;
                callback.sendEvent(8195, null);
            }
        });

        // The lazily created dialog is reused, and it receives the current albums list each time
        // before showing.
        albumArea.setOnClickListener((view) -> {
            clearTitleFocus();
            getAlbumSelectDialog().setSelectedAlbums(albums);
            getAlbumSelectDialog().show();
        });

        channelArea.setOnClickListener((view) -> {
            clearTitleFocus();

            // Ids default to -1 when nothing is selected. A channel id of 0 is replaced by the
            // contribution's selected_channel_id when contribution info is loaded, while the
            // sub-channel id is passed as is.
            long c_id = (channel == null ? -1 : channel.channel_id);
            long c_sub_id = (subChannel == null ? -1 : subChannel.sub_channel_id);

            //频道为0时使用投稿信息中选中的频道
            ContributeInfo contributeInfo = contributeManager.getContributeInfo();
            if (c_id == 0
                    && contributeInfo != null
                    && contributeInfo.contribution != null) {
                c_id = contributeInfo.contribution.selected_channel_id;
            }

            getChannelSelectDialog().setSelected(c_id, c_sub_id);
            getChannelSelectDialog().show();

        });

        tagArea.setOnClickListener((view) -> {
            clearTitleFocus();


            // Tags can be chosen only after a channel and a sub-channel with non-zero ids are
            // selected; otherwise a toast is shown and no dialog opens.
            if (channel == null
                    || channel.channel_id == 0
                    || subChannel == null
                    || subChannel.sub_channel_id == 0) {
                ToastUtil.show(R.string.composer_video_select_tag_error);
                return;
            }

            // A new dialog is built on each tap with the shared contributeManager and the live
            // tags list.
            TagSelectDialog dialog = new TagSelectDialog(getContext(), contributeManager, tags, channel, subChannel,
                    new TagSelectDialog.OnTagsSelectedListener() {
                        @Override
                        public void onTagsSelected(List<String> newTags) {
                            // Refilled in place so the list object held elsewhere stays valid; the
                            // attachment gets its own copy.
                            tags.clear();
                            tags.addAll(newTags);

                            VideoAttachment attachment = callback.getVideoAttachment();
                            if (null != attachment) {
                                attachment.new_tags = new ArrayList(tags);
                                callback.sendEvent(8195, null);
                            }
                            refreshTags();
                        }
                    });

            //关闭时重新设置监听器
            dialog.setOnDismissListener(dialogInterface -> contributeManager.addListener(contributeListener));
            dialog.show();

        });

        sourceArea.setOnClickListener(null);
        sourceGroup.setOnCheckedChangeListener(sourceCheckedListener);
    }

    private void focusTitleInput() {
        titleEdit.requestFocus();
        titleLength.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the counter's space. It is hidden only when its tag is null, so an
     * out-of-range count stays visible after focus leaves.
     */
    private void clearTitleFocus() {
        titleEdit.clearFocus();
        if (null == titleLength.getTag()) {
            titleLength.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Built once. Its callback replaces the working albums and redraws them even without an
     * attachment, and only then writes a copy to the attachment and sends 8195.
     */
    private AlbumSelectDialog getAlbumSelectDialog() {
        if (null == albumDialog) {
            albumDialog = new AlbumSelectDialog(getContext(), albumInfoList -> {
                //设置选中的数据
                albums.clear();
                albums.addAll(albumInfoList);

                refreshAlbums();

                VideoAttachment attachment = callback.getVideoAttachment();
                if (null == attachment) {
                    return;
                }
                attachment.albums = new ArrayList<ComposerAlbumInfo>(albums);
                callback.sendEvent(8195, null);
            }, videoHelper);
        }
        return albumDialog;
    }

    /**
     * Built once, and the dismiss listener is attached only at creation. A selection updates and
     * redraws the fields even if null, but the attachment is written only when the attachment,
     * channel and sub-channel are all present.
     */
    private ChannelSelectDialog getChannelSelectDialog() {
        if (null == channelDialog) {
            channelDialog = new ChannelSelectDialog(getContext(),
                    new ChannelSelectDialog.OnChannelSelectedListener() {
                        @Override
                        public void onChannelSelected(ChannelInfo channelInfo, ChannelInfo.SubChannelInfo subChannelInfo) {
                            channel = channelInfo;
                            subChannel = subChannelInfo;
                            refreshChannel();

                            VideoAttachment attachment = callback.getVideoAttachment();
                            if (null == attachment || channel == null || subChannel == null) {
                                return;
                            }
                            attachment.channelId = channel.channel_id;
                            attachment.channelName = channel.desc;
                            attachment.subChannelId = subChannel.sub_channel_id;
                            attachment.subChannelName = subChannel.name;

                            callback.sendEvent(8195, null);
                        }
                    }
                    , contributeManager);

            //关闭时重新设置监听
            channelDialog.setOnDismissListener(dialog -> contributeManager.addListener(contributeListener));
        }
        return channelDialog;
    }

    /**
     * An id matching none of the three radios leaves contributeSource unchanged but still writes
     * it to the attachment and sends 8195.
     */
    private RadioGroup.OnCheckedChangeListener sourceCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            clearTitleFocus();
            if (checkedId == originalRadio.getId()) {
                contributeSource = 0;
            } else if (checkedId == recreateRadio.getId()) {
                contributeSource = 2;
            } else if (checkedId == copyrightRadio.getId()) {
                contributeSource = 3;
            }
            callback.getVideoAttachment().contributeSource = contributeSource;
            callback.sendEvent(8195, null);

            refreshSource();

        }
    };

    //投稿信息回调，更新当前选中的频道和子频道
    private ContributeListener contributeListener = new ContributeListener() {
        @Override
        public void onContributeStatus(int status) {
            // Only status 2 is handled. The selected channel is replaced by the entry with the
            // same id in the contribution details, and the sub-channel is then looked up in that
            // entry's sub_channels. Without a match the old object stays, and nothing is redrawn
            // here.
            if (status == 2) {
                ContributeInfo info = contributeManager.getContributeInfo();
                if (info == null
                        || info.contribution == null
                        || info.contribution.details == null) {
                    return;
                }

                //更新当前选中频道
                if (channel != null) {
                    for (ChannelInfo channelInfo : info.contribution.details) {
                        if (channelInfo.channel_id == channel.channel_id) {
                            channel = channelInfo;
                            break;
                        }

                    }
                }


                //更新子频道
                if (subChannel != null && channel != null && channel.sub_channels != null) {
                    for (ChannelInfo.SubChannelInfo subChannelInfo : channel.sub_channels) {
                        if (subChannelInfo.sub_channel_id == subChannel.sub_channel_id) {
                            subChannel = subChannelInfo;
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * 设置子视图刷新时回调
     *
     * @param callback
     */
    public void setVideoElementViewCallBack(VideoElementCallback callback) {
        this.callback = callback;
    }

    /**
     * 刷新当前视图
     */
    public void refresh() {
        // With no attachment the whole section is hidden and nothing else is reset.
        VideoAttachment attachment = callback.getVideoAttachment();
        if (null == attachment) {
            setVisibility(View.GONE);
            return;
        } else if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        // Both helpers are reset before rebinding, so state from an earlier attachment is not
        // carried over.
        videoHelper.reset();
        contributeManager.reset();

        videoItemView.bind(attachment, callback);

        titleText = attachment.title;
        // setText fires the TextWatcher, so loading a title also recomputes the counter and sends
        // 8195.
        applyTitleText();

        if (null != attachment.albums) {
            albums = new ArrayList<>(attachment.albums);
        } else {
            albums = new ArrayList<>();
        }
        refreshAlbums();


        // Placeholders carry only an id and a name and have no sub_channels until the contribute
        // listener swaps in full entries.
        channel = new ChannelInfo(attachment.channelId, attachment.channelName);
        subChannel = new ChannelInfo.SubChannelInfo(attachment.subChannelId, attachment.subChannelName);
        refreshChannel();

        tags.clear();
        List<String> tag_list = attachment.new_tags;
        if (tag_list != null && tag_list.size() > 0) {
            tags.addAll(tag_list);
        }
        refreshTags();

        contributeSource = attachment.contributeSource;
        // Checking a radio here fires sourceCheckedListener when the state changes, which writes
        // the same value back and sends 8195.
        refreshSource();
    }

    private void applyTitleText() {
        titleEdit.setText(titleText);
    }

    /**
     * Rebuilds the album chips from scratch; the hint shows only when the list is empty, and the
     * area is always made visible.
     */
    private void refreshAlbums() {
        albumTagGroup.removeAllViews();
        albumArea.setVisibility(View.VISIBLE);
        if (null == albums || albums.size() == 0) {
            albumHint.setVisibility(View.VISIBLE);
        } else {
            for (ComposerAlbumInfo albumInfo : albums) {
                View albumItem = LayoutInflater.from(getContext()).inflate(R.layout.composer_video_tag_album, null);
                albumItem.setTag(albumInfo);
                ((TextView) albumItem.findViewById(R.id.tv_tag_name)).setText(albumInfo.getName());
                albumTagGroup.addView(albumItem);
            }
            albumHint.setVisibility(View.GONE);
        }
    }

    /**
     * Text appears only when both names are non-empty: desc "A" and name "B" show "A-B", and
     * anything else clears the label.
     */
    private void refreshChannel() {
        if (channel == null
                || TextUtils.isEmpty(channel.desc)
                || subChannel == null
                || TextUtils.isEmpty(subChannel.name)) {
            channelText.setText("");
        } else {
            String str = "";
            str = str + channel.desc;
            str = str + "-";
            str = str + subChannel.name;
            channelText.setText(str);
        }
    }

    private void refreshTags() {
        tagGroup.removeAllViews();
        if (tags.size() == 0) {
            tagHint.setVisibility(VISIBLE);
        } else {
            for (String tag : tags) {
                View tagItem = LayoutInflater.from(getContext()).inflate(R.layout.composer_video_tag_recommend, null);
                tagItem.setTag(tag);
                ((TextView) tagItem.findViewById(R.id.tv_name)).setText(tag);
                tagGroup.addView(tagItem);
            }
            tagHint.setVisibility(GONE);
        }
    }

    /**
     * For -1 or any other value the listener is detached around clearCheck, because clearing fires
     * onCheckedChanged and would otherwise write to the attachment and send 8195.
     */
    private void refreshSource() {
        if (contributeSource == 0) {
            originalRadio.setChecked(true);
        } else if (contributeSource == 2) {
            recreateRadio.setChecked(true);
        } else if (contributeSource == 3) {
            copyrightRadio.setChecked(true);
        } else {
            sourceGroup.setOnCheckedChangeListener(null);
            sourceGroup.clearCheck();
            sourceGroup.setOnCheckedChangeListener(sourceCheckedListener);
        }
    }
}
