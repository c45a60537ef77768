/*
 * Shows a full-screen comment input dialog and sends its text as a new comment, a reply or
 * feedback. Callers use showComposer, which calls show() first so that onCreate inflates the
 * keyboard-aware root layout before setupViews looks up the child views and wires them. Keyboard
 * show and hide callbacks, the emotion button and the emotion panel share the emotionPanelShown
 * and emotionSelected flags, so hiding the keyboard to open the panel does not close the dialog.
 * Every dismissal path goes through dismiss, which saves recent emotions, clears the shared
 * dialog-visible flag and posts a PlaceholderEvent.
 */
package com.weibo.planetvideo.interaction.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.comment.CheckedCommentReplier;
import com.weibo.planetvideo.feed.comment.CommentCreator;
import com.weibo.planetvideo.feed.comment.CommentReplier;
import com.weibo.planetvideo.feed.comment.CommentSubmitter;
import com.weibo.planetvideo.feed.comment.FeedbackPoster;
import com.weibo.planetvideo.feed.model.ComposerCommentData;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.emotion.Emotion;
import com.weibo.planetvideo.framework.widget.emotion.EmotionManager;
import com.weibo.planetvideo.framework.widget.emotion.view.EmotionMixturePanel;
import com.weibo.planetvideo.interaction.view.NewDetectKeyboardLayout;
import com.weibo.planetvideo.utils.spannableparse.SpannableParser;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.model.AutoNextState;

import java.util.ArrayList;

/**
 * Desc:    评论框
 */

public class CommentComposerDialog extends AlertDialog {

    private NewDetectKeyboardLayout keyboardLayout;
    private EditText inputEdit;
    private ImageButton sendButton;
    private ComposerCommentData composerData;
    private DismissListener dismissListener;
    private ArrayList<Emotion> recentEmotions = new ArrayList<>();
    private ImageView emotionButton;
    /**
     * Starts true and flips on each emotion-button click: true means the next click opens the
     * panel and hides the keyboard, false means it closes the panel and brings the keyboard back.
     */
    private boolean emotionPanelShown = true;
    /**
     * Set by an emotion-button click and cleared when the keyboard next appears, so the
     * keyboard-hidden callback can tell a hide caused by that button from one that should close
     * the dialog.
     */
    private boolean emotionSelected;
    private EmotionMixturePanel emotionPanel;
    /**
     * Chosen from composerData.type on each send; it is a field, so a type with no matching case
     * keeps whatever value it already holds.
     */
    private CommentSubmitter sender;
    /**
     * Must be set before any text is typed, because the text watcher and the keyboard-hidden tint
     * both read its source context.
     */
    private StatisticsContext host;



    public interface DismissListener {
        void onDismissed();
    }

    public CommentComposerDialog(Context context) {
        super(context, R.style.CommentDialogTheme);
    }

    public void showComposer(ComposerCommentData commentData, StatisticsContext statisticsContext) {
        // show() must run first: on the first show it triggers onCreate, which inflates
        // keyboardLayout, and setupViews needs that layout and its child views.
        show();
        // Marks the comment dialog as open in the shared AutoNextState; the posted event lets
        // subscribers read the new state, and dismiss undoes both.
        AutoNextState.getInstance().isShowCommentDialog = true;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
        composerData = commentData;
        host = statisticsContext;
        setupViews();
    }

    private void setupViews() {
        keyboardLayout.setKeyboardListener(new NewDetectKeyboardLayout.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                CommentComposerDialog.this.onKeyboardShown(height);
            }

            @Override
            public void onKeyboardHidden() {
                CommentComposerDialog.this.onKeyboardHidden();
            }
        });
        inputEdit = findViewById(R.id.input_edit);
        sendButton = findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this::onSendClick);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-highlights only the changed range (start to start + count) on each edit; the
                // cast relies on the EditText handing the watcher Spannable text.
                SpannableParser.highlightSpannable(host.getSourceContext(), (Spannable) s, false, start, count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The short delay lets the dialog window gain focus before the soft keyboard is requested.
        KeyboardUtils.showKeyboardDelayed(inputEdit, 100);
        if (composerData != null) {
            // Types 1 and 2 are replies, so the hint is rebuilt as "回复" + the replied user's
            // screen name + ":"; with no user the name part is empty and the hint is "回复:".
            if (composerData.type == 1 || composerData.type == 2) {
                UserInfo userInfo = composerData.relpyCommentData.user;
                String screenName = "";
                if (userInfo != null) {
                    screenName = userInfo.getScreen_name();
                }
                composerData.hint = "回复" + screenName + ":";
            }
            inputEdit.setHint(composerData.hint);
        }

        // The root fills the whole window, so a tap outside the input controls hides the keyboard
        // and closes the dialog.
        findViewById(R.id.composer_root_layout).setOnClickListener(this::onRootClick);
        setupEmotionButton();
    }

    private void onSendClick(View v) {
        sendComment();
    }

    private void onRootClick(View v) {
        KeyboardUtils.hideKeyboard(inputEdit);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent so it can be the whole content view; setupViews later attaches
        // its keyboard listener.
        keyboardLayout = (NewDetectKeyboardLayout) LayoutInflater.from(getContext()).inflate(R.layout.fragment_comment_composer_layout, null, false);

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        setContentView(keyboardLayout);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams params = window.getAttributes();
        // Gravity plus MATCH_PARENT in both directions make the window cover the whole screen, so
        // the root layout receives taps outside the input area.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;// 设置对话框位置
        params.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置对话框占满宽度
        params.height = WindowManager.LayoutParams.MATCH_PARENT;// 设置对话框占满高度


        // A transparent background and no window animation, so only the inflated layout is visible
        // and the dialog appears without a transition.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWindowAnimations(0);
        window.setAttributes(params);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the input method connect to the EditText inside this
        // AlertDialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setupEmotionButton() {
        emotionButton = findViewById(R.id.emotion_btn);
        emotionButton.setOnClickListener(this::onEmotionClick);
        // Copies at most the first 16 entries (indices 0 to 15) of the shared recent list; an
        // empty or null list leaves recentEmotions empty.
        ArrayList<Emotion> items = EmotionManager.recentEmotions;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // 保留16个最近使用的表情
                if (i > 15) {
                    break;
                }
                recentEmotions.add(items.get(i));
            }
        }
    }

    private void onEmotionClick(View v) {
        ensureEmotionPanel();
        // Set before the keyboard is hidden so that the resulting onKeyboardHidden callback does
        // not dismiss the dialog.
        emotionSelected = true;
        if (emotionPanelShown) {
            emotionPanelShown = false;
            KeyboardUtils.hideKeyboard(inputEdit);
            emotionPanel.setVisibility(View.VISIBLE);
        } else {
            emotionPanelShown = true;
            emotionPanel.setVisibility(View.GONE);
            // Reopening the keyboard triggers onKeyboardShown, which clears emotionSelected again.
            KeyboardUtils.showKeyboardDelayed(inputEdit, 10);
        }
    }

    private void ensureEmotionPanel() {
        // Looked up on the first click only, and the pick listener is attached once.
        if (emotionPanel == null) {
            emotionPanel = findViewById(R.id.composer_emotion_page);
            emotionPanel.setOnEmotionClickedListener(this::onEmotionPicked);
        }
    }

    private void onEmotionPicked(int emotionId, String emotionValue, byte emotionType) {
        insertEmotion(emotionId, emotionValue, emotionType);
    }

    private void sendComment() {
        String content = inputEdit.getText().toString();
        // 评论为空
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.replaceAll("\n", "").replaceAll(" ", ""))) {
            ToastUtils.showShort("评论不能为空");
            return;
        }
        // 无网络
        if (!NetUtils.isAnyConnected(getContext())) {
            ToastUtils.showShort(BaseApp.getApp().getString(R.string.NoSignalException));
            return;
        }
        // 没有评论数据关闭输入
        if (composerData == null) {
            ToastUtils.showShort("数据错误，请重试");
            dismiss();
            return;
        }

        // 评论了字数不超过140
        if (content.length() > 140) {
            ToastUtils.showShort("最多可评论140了字");
            return;
        }
        //选择评论类型
            switch (composerData.type) {
                case 0:
                    sender = new CommentCreator(host);
                    break;
                case 1:
                    sender = new CommentReplier(host);
                    break;
                case 2:
                    sender = new CheckedCommentReplier(host);
                    break;
                case 3:
                    sender = new FeedbackPoster(host);
                    break;
            }
        composerData.content = content;
        //检测类型成功
        if (sender != null) {
            sender.submit(composerData);
            KeyboardUtils.hideKeyboard(inputEdit);
            dismiss();
        }
    }


    protected void onKeyboardHidden() {
        // The accent tint shows that the emotion panel, not the keyboard, is now active.
        emotionButton.setColorFilter(host.getSourceContext().getResources().getColor(R.color.c_ff595e));
        // A keyboard hide not caused by the emotion button, such as the user closing the keyboard,
        // closes the whole dialog.
        if (!emotionSelected) {
            dismiss();
        }
    }

    protected void onKeyboardShown(int height) {
        // Makes sure the layout is visible once the keyboard is up; the grey tint marks keyboard
        // mode and the flag reset means the next hide closes the dialog.
        keyboardLayout.setVisibility(View.VISIBLE);
        emotionButton.setColorFilter(0xff6e7581);
        emotionSelected = false;
    }


    private void insertEmotion(int emotionId, String emotionValue, byte emotionType) {
        int realStart = inputEdit.getSelectionStart();
        int realEnd = inputEdit.getSelectionEnd();

        if (emotionId == R.drawable.emotion_delete_icon) {
            Editable editable = inputEdit.getText();
            // Deletion needs non-empty text. A selection is removed whole; otherwise, with the
            // cursor after position 0, deleteEmotionBefore removes what precedes the cursor.
            if(editable.length() > 0){
                if (realEnd != realStart) {
                    editable.delete(realStart, realEnd);
                } else if (realStart > 0) {
                    SpannableParser.deleteEmotionBefore(editable, realEnd);
                }
            }
        } else {
            // This emotion id inserts a fixed text instead of emotionValue; like every other
            // emotion it replaces a non-empty selection or is inserted at the cursor.
            if (emotionId == R.mipmap.d_zuiyou) {
                if (realEnd > realStart) {
                    inputEdit.getText().replace(realStart, realEnd, "\u2192_\u2192");
                } else {
                    inputEdit.getText().insert(realStart, "\u2192_\u2192");
                }
            } else {
                if (realEnd > realStart) {
                    inputEdit.getText().replace(realStart, realEnd, emotionValue);
                } else {
                    inputEdit.getText().insert(realStart, emotionValue);
                }

            }
        }
    }

    @Override
    public void dismiss() {
        // Runs for every close path: root tap, keyboard hide, back press, a successful send and a
        // send without data.
        super.dismiss();
        EmotionManager.saveRecentEmotions();
        AutoNextState.getInstance().isShowCommentDialog = false;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes back presses through the dismiss override so its cleanup and listener callback
        // always run.
        dismiss();
    }
}
