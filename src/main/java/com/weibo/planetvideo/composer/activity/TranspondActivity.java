/*
 * Lets the user repost an item identified by the intent's mid, with optional text, while showing
 * the reposted video's cover, author, title and duration. onCreate installs a keyboard-height
 * listener, binds the views and then calls initViews, which parses the intent and finishes at once
 * when no valid mid is present. A three-value panel state (nothing shown, keyboard, emotion panel)
 * is shared by the keyboard listener, the toggle icon, the blank area and the back key. The
 * listener lifts the root view by the keyboard height and reconciles that state whenever the
 * keyboard opens or closes. publish enforces the 140 display-length limit and sends the text
 * through ApiRequests.shareToWeibo, closing the screen on success.
 */
package com.weibo.planetvideo.composer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.model.TranspondResultData;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.InputMethodLeakFixer;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.BundleUtils;
import com.weibo.planetvideo.framework.utils.StringUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.emotion.Emotion;
import com.weibo.planetvideo.framework.widget.emotion.EmotionManager;
import com.weibo.planetvideo.framework.widget.emotion.view.EmotionMixturePanel;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.utils.spannableparse.SpannableParser;

import java.io.Serializable;
import java.util.ArrayList;

public class TranspondActivity extends StatisticsActivity {

    private View rootView, titleBar;
    private TextView cancelButton, publishButton, titleView, subTitleView;
    private EditText contentEdit;
    private CardView videoInfoCard;
    private ImageView coverView;
    private TextView authorView, videoTitleView, durationView;
    private CheckBox withCommentCheck;
    private TextView lengthRemindView;
    private View remindContainer, actionPanel, blankActiveView;
    private ImageView panelActionIcon;
    private EmotionMixturePanel emotionPanel;

    /**
     * Filled from the launch intent by parseIntent; mid must be positive or the screen closes
     * during initViews.
     */
    private long mid, mediaId;
    private String authorName, mediaTitle, mediaDesc, mediaCover;
    private double mediaDuration;
    private VideoInfo videoInfo;
    private boolean withComment = false;
    /**
     * basePanelMargin is the root view's bottom margin from the layout, captured in bindViews, and
     * the keyboard listener adds the keyboard height to it. panelState starts in keyboard state;
     * setPanelState copies the old value into lastPanelState and points nextPanelState at the
     * opposite of keyboard or emotion.
     */
    private int basePanelMargin, lastPanelState = -1, panelState = Panel_State_Keyboard, nextPanelState = Panel_State_Keyboard;

    private ArrayList<Emotion> recentEmotions = new ArrayList<>();

    private Dialog exitDialog;
    /**
     * Posted with a 100 ms delay from initViews and removed in onDestroy, so it cannot open the
     * keyboard after teardown.
     */
    private Runnable showKeyboardTask;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_transpond);
        getWindow().setStatusBarColor(getResources().getColor(R.color.c_white));
        unlockScreenOrientation();
        // bindViews must run before initViews, because initViews and the panel logic read the
        // bound views and basePanelMargin.
        bindViews();
        initViews();
    }

    // Keeps the root view above the soft keyboard and syncs the panel state with it
    private void unlockScreenOrientation() {
        com.weibo.planetvideo.utils.KeyboardUtils.addKeyboardListener(this, new com.weibo.planetvideo.utils.KeyboardUtils.OnKeyboardHeightListener() {
            @Override
            public void onHeightChanged(int height) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                // Example: with a base margin of 0 and a 700 px keyboard, the margin becomes 700
                // so the content sits above the keyboard; height 0 restores the base margin.
                layoutParams.bottomMargin = basePanelMargin + height;
                rootView.setLayoutParams(layoutParams);

                // Height 0 means the keyboard closed. If the state was still keyboard, it was
                // closed from outside, so the state becomes nothing shown. If the toggle had
                // already switched the state to emotion, the panel is shown only now, once the
                // keyboard is gone.
                if (height == 0) {
                    if (panelState == Panel_State_Keyboard) {
                        setPanelState(Panel_State_Emotion_Dismiss);
                    } else if (panelState == Panel_State_Emotion) {
                        showEmotionPanel();
                    }
                } else {
                    // Any nonzero height means the keyboard is open, so the state is forced to
                    // keyboard and the emotion panel is hidden; the two are never on screen
                    // together.
                    if (panelState != Panel_State_Keyboard) {
                        setPanelState(Panel_State_Keyboard);
                    }
                    hideEmotionPanel();
                }
            }
        });
    }

    @Override protected void onDestroy() {
        // Removes the listener, any open dialog and the pending keyboard task before the
        // superclass teardown, so none of them acts on a destroyed activity.
        com.weibo.planetvideo.utils.KeyboardUtils.removeKeyboardListener(getWindow());
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        contentEdit.removeCallbacks(showKeyboardTask);
        InputMethodLeakFixer.clearInputMethodLeaks(this);
        super.onDestroy();
    }

    @Override public void onBackPressed() {
        // Back first closes an open emotion panel. Only when the panel is not open does back
        // consider leaving, and non-empty text opens the exit dialog instead of finishing.
        if (panelState == Panel_State_Emotion) {
            setPanelState(Panel_State_Emotion_Dismiss);
            hideEmotionPanel();
        } else {
            if (buildSessionLog()) {
                return;
            }
            super.onBackPressed();
        }
    }

    // Asks before discarding typed text; returns true when the dialog is shown
    private boolean buildSessionLog() {
        // getContentText drops leading whitespace, so text made only of spaces or newlines counts
        // as empty and the screen closes without asking.
        if (!TextUtils.isEmpty(getContentText())) {
            showExitDialog();
            return true;
        }
        return false;
    }

    private void showExitDialog() {
        // The dialog is built once and cached; later calls only show it again if it is hidden. The
        // right button hides the keyboard and finishes, while the left one just dismisses the
        // dialog.
        if (exitDialog == null) {
            exitDialog = DialogUtils.createButtonDialog(this, new DialogUtils.OnButtonClickListener() {
                @Override
                public void onLeftClick() {
                    exitDialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    hideKeyboard();
                    finish();
                }
            }).setContent("你确定放弃编辑吗？").setLeftButtonText("取消").setRightButtonText("放弃").show();
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    private void initViews() {
        // Without a valid mid the activity toasts and finishes, skipping all listener setup.
        if (!parseIntent()) {
            ToastUtils.showShort("找不到该微博");
            finish();
            return;
        }

        cancelButton.setOnClickListener(v -> onCancelClick(v));
        publishButton.setOnClickListener(v -> onPublishClick(v));
        panelActionIcon.setOnClickListener(v -> onPanelActionClick(v));
        blankActiveView.setOnClickListener(v -> onBlankClick(v));

        User activeUser = getAppService(AccountManager.class).getActiveUser();
        // With no active user the subtitle keeps whatever the layout gives it.
        if (activeUser != null) {
            subTitleView.setText(activeUser.getScreen_name());
        }

        // fill data to views
        ImageLoader.with(this).load(mediaCover).applyCoverStyle().into(coverView);
        // authorName defaults to an empty string, so a missing extra shows just "@".
        authorView.setText("@" + authorName);
        videoTitleView.setText(mediaTitle);
        durationView.setText(DateUtils.formatDurationSeconds(mediaDuration));

        // init simple input
        withComment = withCommentCheck.isChecked();
        withCommentCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                withComment = isChecked;
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-highlights only the changed range start..start+count. The cast holds because
                // an EditText's text is an Editable, which is Spannable.
                SpannableParser.highlightSpannable(TranspondActivity.this, (Spannable) s, false, start, count);

            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refreshes the length counter and the edit box's height cap.
                updateLengthRemind();
                adjustEditHeight();
            }
        });

        initEmotionPanel();

        // Created once and run after 100 ms, putting the state into keyboard and requesting the
        // keyboard.
        if (showKeyboardTask == null) {
            showKeyboardTask = new Runnable() {
                @Override
                public void run() {
                    setPanelState(Panel_State_Keyboard);
                    showKeyboard();
                }
            };
        }
        contentEdit.postDelayed(showKeyboardTask, 100);

        // Before layout, getTop and getBottom are 0, so the gap is not positive and this call
        // returns without setting a cap.
        adjustEditHeight();
    }

    private void onCancelClick(View v) {
        // Works like back without the emotion-panel step: it asks when there is text, otherwise it
        // hides the keyboard and finishes.
        if (!buildSessionLog()) {
            hideKeyboard();
            finish();
        }
    }

    private void onPublishClick(View v) {
        publish();
    }

    private void onPanelActionClick(View v) {
        // From keyboard state the panel is normally shown by the keyboard listener when height 0
        // arrives, after the keyboard closes. From emotion state the keyboard is reopened and its
        // listener hides the panel. From nothing-shown state, nextPanelState, left over from the
        // last keyboard or emotion state, decides which one opens; after keyboard, then nothing
        // shown, it opens the emotion panel.
        if (panelState == Panel_State_Keyboard) {
            setPanelState(Panel_State_Emotion);
            hideKeyboard();
            // With no keyboard up (the listener left the base margin), no height 0 will come.
            if (((FrameLayout.LayoutParams) rootView.getLayoutParams()).bottomMargin == basePanelMargin) {
                showEmotionPanel();
            }
        } else if (panelState == Panel_State_Emotion) {
            setPanelState(Panel_State_Keyboard);
            showKeyboard();
        } else {
            if (nextPanelState == Panel_State_Keyboard) {
                setPanelState(Panel_State_Keyboard);
                showKeyboard();
            } else {
                setPanelState(Panel_State_Emotion);
                showEmotionPanel();
            }
        }
    }

    private void onBlankClick(View v) {
        // Tapping the blank area opens the keyboard when nothing is shown, and otherwise closes
        // whichever of the keyboard or emotion panel is open.
        if (panelState == Panel_State_Emotion_Dismiss) {
            setPanelState(Panel_State_Keyboard);
            showKeyboard();
        } else if (panelState == Panel_State_Keyboard) {
            setPanelState(Panel_State_Emotion_Dismiss);
            hideKeyboard();
        } else {
            setPanelState(Panel_State_Emotion_Dismiss);
            hideEmotionPanel();
        }
    }

    private boolean parseIntent() {
        // Returns false when the intent or its extras are missing, or when mid is zero or less.
        // String extras default to empty, and video_info is kept only when it is a VideoInfo.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mid = BundleUtils.getLong(intent.getExtras(), "mid");
            if (mid <= 0) {
                return false;
            }
            authorName = intent.getExtras().getString("author_name", "");
            mediaId = BundleUtils.getLong(intent.getExtras(), "media_id");
            mediaTitle = intent.getExtras().getString("media_title", "");
            mediaDesc = intent.getExtras().getString("media_desc", "");
            mediaCover = intent.getExtras().getString("media_cover", "");
            mediaDuration = BundleUtils.getDouble(intent.getExtras(), "media_duration");
            Serializable serializable = intent.getSerializableExtra("video_info");
            if (serializable instanceof VideoInfo) {
                videoInfo = (VideoInfo) serializable;
            }
            return true;
        }
        return false;
    }

    private void adjustEditHeight() {
        // The free space is the gap from the title bar's bottom to the remind row's top. When
        // nothing is shown, the video card's measured height is also taken off; for example, a 900
        // px gap and a 300 px card cap the edit at 600 px. If the card fills the whole gap, the
        // previous cap stays.
        int emptyHeight = remindContainer.getTop() - titleBar.getBottom();
        if (emptyHeight <= 0) {
            return;
        }
        switch (panelState) {
            case Panel_State_Keyboard:
            case Panel_State_Emotion:
                contentEdit.setMaxHeight(emptyHeight);
                break;
            case Panel_State_Emotion_Dismiss:
                emptyHeight = emptyHeight - videoInfoCard.getMeasuredHeight();
                if (emptyHeight > 0) {
                    contentEdit.setMaxHeight(emptyHeight);
                }
                break;
        }
    }

    // Shows the remaining character count once 10 or fewer of 140 are left
    protected void updateLengthRemind() {
        // Uses the length from StringUtils.getHalfDisplayLength. For example, 135 leaves 5, shown
        // in grey; 150 gives -10, shown in red; publish refuses anything above 140.
        int contentLength = StringUtils.getHalfDisplayLength(getContentText());
        int remindCount = 140 - contentLength;
        if (remindCount <= 10) {
            lengthRemindView.setVisibility(View.VISIBLE);
            lengthRemindView.setText(String.valueOf(remindCount));
            if (remindCount < 0) {
                lengthRemindView.setTextColor(getResources().getColor(R.color.follow_button_follow_color_red));
            } else {
                lengthRemindView.setTextColor(getResources().getColor(R.color.input_hint_text_color_grey));
            }
        } else {
            lengthRemindView.setVisibility(View.GONE);
        }
    }

    private void insertEmotion(int iconRes, String text, byte type) {
        // Acts on the current selection or cursor; type is not read.
        int start = contentEdit.getSelectionStart();
        int end = contentEdit.getSelectionEnd();
        // The delete icon removes a selection; with a bare cursor past position 0 it calls
        // SpannableParser.deleteEmotionBefore at the cursor, and at position 0 it does nothing.
        if (iconRes == R.drawable.emotion_delete_icon) {
            Editable editable = contentEdit.getText();
            int length = editable.length();
            if (length > 0) {
                if (end != start) {
                    editable.delete(start, end);
                } else if (start > 0) {
                    SpannableParser.deleteEmotionBefore(editable, end);
                }
            }
        } else if (iconRes == R.mipmap.d_zuiyou) {
            // This icon inserts a fixed text instead of the text passed in.
            if (end > start) {
                contentEdit.getText().replace(start, end, "→_→");
            } else {
                contentEdit.getText().insert(start, "→_→");
            }
        } else {
            // Any other emotion's text replaces the selection or is inserted at the cursor.
            if (end > start) {
                contentEdit.getText().replace(start, end, text);
            } else {
                contentEdit.getText().insert(start, text);
            }
        }
    }

    private void onEmotionClicked(int iconRes, String text, byte type) {
        insertEmotion(iconRes, text, type);
    }

    private void initEmotionPanel() {
        emotionPanel.setOnEmotionClickedListener((iconRes, text, type) -> onEmotionClicked(iconRes, text, type));
        // Copies at most the first 16 entries (indices 0 to 15, because of the break at i > 15); a
        // null or empty source leaves the list empty.
        ArrayList<Emotion> emotions = EmotionManager.recentEmotions;
        if (emotions != null && emotions.size() > 0) {
            for (int i = 0; i < emotions.size(); i++) {
			    if (i > 15) {
					break;
				}
                recentEmotions.add(emotions.get(i));
            }
        }
    }

    private void publish() {
        String content = getContentText();
        int length = StringUtils.getHalfDisplayLength(content);
        // Over 140 stops with a toast and sends no request.
        if (length > 140) {
            ToastUtils.showShortRes(R.string.content_length_overrun_remind);
            return;
        }

        // Disabled while the request is in flight and re-enabled on every outcome, which blocks
        // duplicate submissions; only a non-null result whose isSuccess is true closes the screen.
        publishButton.setEnabled(false);
        ApiRequests.shareToWeibo(this, content, mid, withComment, new MTarget<TranspondResultData>() {
            @Override
            public void onRequestSuccess(TranspondResultData data) {
                handleResult(data);
            }

            @Override
            public void onFailure(Exception e) {
                publishButton.setEnabled(true);
                LogUtils.e(e);
                ToastUtils.showShortRes(R.string.transpond_faild);
            }

            public void handleResult(TranspondResultData data) {
                publishButton.setEnabled(true);
                if (data != null && data.isSuccess()) {
                    ToastUtils.showShortRes(R.string.transpond_success);
                    hideKeyboard();
                    finish();
                    return;
                }
                ToastUtils.showShortRes(R.string.transpond_faild);
            }
        });
    }

    private String getContentText() {
        // Length checks, the exit prompt and the published text all use this leading-trimmed text;
        // trailing whitespace is kept.
        return trimLeading(contentEdit.getText().toString());
    }

    private String trimLeading(String source) {
        int len = source.length();
        int st = 0;
        // Skips leading characters with code <= ' ' (space and control characters), like
        // String.trim but only at the start; an all-whitespace string becomes empty.
        while ((st < len) && (source.charAt(st) <= ' ')) {
            st++;
        }
        return (st > 0 ? source.substring(st, len) : source);
    }

    // Input panel states: nothing shown, soft keyboard shown, emotion panel shown
    private static final int Panel_State_Emotion_Dismiss = 0;
    private static final int Panel_State_Keyboard = 1;
    private static final int Panel_State_Emotion = 2;

    private void setPanelState(int state) {
        // The icon and nextPanelState change only for keyboard and emotion, so the nothing-shown
        // state keeps those of the state before it.
        lastPanelState = panelState;
        panelState = state;
        if (panelState == Panel_State_Keyboard) {
            panelActionIcon.setImageResource(R.drawable.icon_publish_expression);
            nextPanelState = Panel_State_Emotion;
        } else if (panelState == Panel_State_Emotion) {
            panelActionIcon.setImageResource(R.drawable.icon_publish_keyboard);
            nextPanelState = Panel_State_Keyboard;
        }
    }

    private void showEmotionPanel() {
        emotionPanel.setVisibility(View.VISIBLE);
    }

    private void hideEmotionPanel() {
        emotionPanel.setVisibility(View.GONE);
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(contentEdit);
    }

    private void hideKeyboard() {
        KeyboardUtils.hideActivityKeyboard(this);
    }

    private void bindViews() {
        rootView = findViewById(R.id.root_view);
        titleBar = findViewById(R.id.rl_title_bar);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        publishButton = (TextView) findViewById(R.id.tv_publish);
        titleView = (TextView) findViewById(R.id.tv_title);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        contentEdit = (EditText) findViewById(R.id.et_publish_comment_content);
        coverView = (ImageView) findViewById(R.id.iv_video_cover);
        authorView = (TextView) findViewById(R.id.tv_video_author);
        videoTitleView = (TextView) findViewById(R.id.tv_video_title);
        durationView = (TextView) findViewById(R.id.tv_druation);
        withCommentCheck =(CheckBox) findViewById(R.id.cb_publish_with_comment);
        lengthRemindView = (TextView) findViewById(R.id.tv_content_length_remind);
        remindContainer = findViewById(R.id.rl_remind_container);
        actionPanel = findViewById(R.id.fl_panel_action);
        panelActionIcon = (ImageView) findViewById(R.id.iv_panel_action);
        blankActiveView = findViewById(R.id.v_blank_active);
        emotionPanel = (EmotionMixturePanel) findViewById(R.id.emotion_mixture_panel);
        videoInfoCard = (CardView) findViewById(R.id.cv_video_info_intro);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // Read before any keyboard offset is added. The cast requires the root view's parent to be
        // a FrameLayout.
        basePanelMargin = layoutParams.bottomMargin;
    }
}
