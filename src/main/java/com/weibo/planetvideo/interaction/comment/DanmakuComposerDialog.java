/*
 * Lets the user type a danmaku line for a video and post it at the player's current playback
 * position. showDanmaku first shows the dialog, which runs onCreate and inflates the
 * keyboard-aware layout, then registers on the Otto bus, loads any saved draft for the media id
 * from shared preferences and wires the views in initViews. The text is capped at 30 characters
 * with a countdown from 20, and an emotion panel can be swapped with the soft keyboard; hiding the
 * keyboard without having asked for the panel dismisses the dialog. The send result is broadcast
 * locally as a success or failure action, drafts are kept per media id across dismissals, and an
 * AutoNextState flag tracks whether the dialog is showing.
 */
package com.weibo.planetvideo.interaction.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sina.weibo.player.core.PlayerPool;
import com.sina.weibo.player.core.VideoPlayer;
import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.target.BaseTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.utils.SharedPreferencesUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.emotion.Emotion;
import com.weibo.planetvideo.framework.widget.emotion.EmotionManager;
import com.weibo.planetvideo.framework.widget.emotion.view.EmotionMixturePanel;
import com.weibo.planetvideo.interaction.view.NewDetectKeyboardLayout;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.spannableparse.SpannableParser;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.mediaplayer.controller.MediaControllerView;
import com.weibo.planetvideo.video.model.AutoNextState;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DanmakuComposerDialog extends AlertDialog {
    private EditText inputEdit;
    private TextView lengthLimitHint;
    private ImageView emotionButton;
    /**
     * Set at the start of every send attempt, even one that fails a check; once true the
     * SaveDanmakuEvent handler no longer saves drafts.
     */
    private boolean sent = false;

    private EmotionMixturePanel emotionPanel;
    /**
     * Filled by initEmotionButton with at most 16 recent emotions.
     */
    private ArrayList<Emotion> emotions = new ArrayList<>();
    private NewDetectKeyboardLayout keyboardLayout;
    private boolean emotionPanelVisible = false;
    /**
     * True from an emotion button press until the next keyboard-shown callback; onKeyboardHidden
     * uses it to tell a panel switch apart from the user closing the keyboard.
     */
    private boolean emotionRequested;
    /**
     * Unique id used to look up the playing VideoPlayer in PlayerPool when sending.
     */
    private String targetId;
    /**
     * Sent with the danmaku and also part of the preference key for the draft, so each media keeps
     * its own draft.
     */
    private String mediaId;
    private boolean lightTheme;
    private DismissListener dismissListener;
    private AppProvider sourceHolder;
    private String hintText = "";
    /**
     * Keeps bus registration to one at a time, since the dialog can be shown and dismissed
     * repeatedly.
     */
    private boolean registered;
    private String savedDraft;

    public DanmakuComposerDialog(Context context) {
        super(context, R.style.CommentDialogTheme);
    }

    public void showDanmaku(String targetId, String mediaId, boolean lightTheme, AppProvider sourceHolder) {
        // super.show() must come first: the first show runs onCreate, which inflates
        // keyboardLayout and sets the content view that initViews and its findViewById calls
        // depend on.
        super.show();

        if (!registered) {
            registered = true;
            MainThreadBus.getInstance().register(this);
        }
        AutoNextState.getInstance().isShowDanmakuComposerDialog = true;
        MainThreadBus.getInstance().post(new PlaceholderEvent());

        this.targetId = targetId;
        this.sourceHolder = sourceHolder;
        this.mediaId = mediaId;
        this.lightTheme = lightTheme;

        // Reset on each show so a draft from another media id is not reused; a stored value that
        // is not a String, or is empty, is ignored.
        this.savedDraft = null;
        Object object = SharedPreferencesUtils.get(getContext(), "danmaku_" + mediaId, "");
        if (object instanceof String) {
            String danmaku = (String) object;
            if (!TextUtils.isEmpty(danmaku)) {
                this.savedDraft = danmaku;
            }
        }

        hintText = PlanetApplication.getApp().getString(R.string.video_food_channel_danmu_box_tips);

        initViews();
    }

    public DanmakuComposerDialog setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    private void initViews() {
        keyboardLayout.setKeyboardListener(new NewDetectKeyboardLayout.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                DanmakuComposerDialog.this.onKeyboardShown(keyboardHeight);
            }

            @Override
            public void onKeyboardHidden() {
                DanmakuComposerDialog.this.onKeyboardHidden();
            }
        });

        inputEdit = findViewById(R.id.input_edit);
        lengthLimitHint = findViewById(R.id.length_limit_hint);
        inputEdit.setOnEditorActionListener(this::onEditorAction);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change re-highlights the changed range through SpannableParser; the cast
                // relies on the EditText handing over Spannable text.
                SpannableParser.highlightSpannable(sourceHolder.getSourceContext(),
                        (Spannable) s, false, start, count);
                // From 20 characters the remaining count against 30 is shown, e.g. 24 characters
                // shows "6" and 33 shows "-3"; below 20 the hint is hidden.
                if (s.length() >= 20) {
                    lengthLimitHint.setVisibility(View.VISIBLE);
                    lengthLimitHint.setText(String.valueOf(30 - s.length()));
                } else {
                    lengthLimitHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEdit.setOnClickListener(this::onEditClicked);
        inputEdit.setOnTouchListener(this::onEditTouch);

        KeyboardUtils.showKeyboardDelayed(inputEdit, 100);

        // The EditText keeps its text between shows, so a restored draft puts the cursor at its
        // end, and with no draft the leftover text is cleared.
        if (!TextUtils.isEmpty(savedDraft)) {
            inputEdit.setText(savedDraft);
            inputEdit.setSelection(savedDraft.length());
        } else {
            inputEdit.setText("");
        }

        if (!TextUtils.isEmpty(hintText)) {
            inputEdit.setHint(hintText);
        }

        // Tapping the root layout around the content hides the keyboard and dismisses the dialog.
        findViewById(R.id.composer_root_layout)
                .setOnClickListener(this::onRootClicked);

        initEmotionButton();
        // Light and dark themes only swap backgrounds, divider and text colours and the emotion
        // button icon.
        if (lightTheme) {
            findViewById(R.id.composer_content_layout).setBackgroundResource(R.color.c_white);
            findViewById(R.id.input_container).setBackgroundResource(R.drawable.bg_input_corner_4);
            findViewById(R.id.input_comment_line).setBackgroundColor(getContext().getResources().getColor(R.color.c_cccccc));
            inputEdit.setTextColor(getContext().getResources().getColor(R.color.c_222222));
            emotionButton.setImageResource(R.drawable.compose_emoticonbutton_background);
        } else {
            findViewById(R.id.composer_content_layout).setBackgroundResource(R.color.c_262626);
            findViewById(R.id.input_container).setBackgroundResource(R.drawable.bg_input_corner_4_black);
            findViewById(R.id.input_comment_line).setBackgroundColor(getContext().getResources().getColor(R.color.c_262626));
            inputEdit.setTextColor(getContext().getResources().getColor(R.color.c_white));
            emotionButton.setImageResource(R.drawable.compose_emoticonbutton_background_white);
        }
    }

    /**
     * Only the IME send action posts; returning false leaves the key event to the default
     * handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendComment();
        }
        return false;
    }

    /**
     * Tapping the field hides an open emotion panel so the keyboard can take its place.
     */
    private void onEditClicked(View v) {
        if (emotionPanelVisible) {
            emotionPanelVisible = false;
            emotionPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Same as a click, but on touch; returning false keeps normal focus and cursor handling.
     */
    private boolean onEditTouch(View v, MotionEvent event) {
        if (emotionPanelVisible) {
            emotionPanelVisible = false;
            emotionPanel.setVisibility(View.GONE);
        }
        return false;
    }

    private void onRootClicked(View v) {
        KeyboardUtils.hideKeyboard(inputEdit);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and then set as the whole content view; initViews later
        // attaches the keyboard listener to it.
        keyboardLayout = (NewDetectKeyboardLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_danmaku_composer_layout, null, false);

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        setContentView(keyboardLayout);
        setCanceledOnTouchOutside(true);

        // Centred, full-width and full-height window, so the root layout covers the screen and can
        // catch outside taps.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // set background-color transparent
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // no animation
        window.setWindowAnimations(0);
        window.setAttributes(lp);

        // let the soft keyboard show for the input field
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // always hide statusbar
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initEmotionButton() {
        emotionButton = findViewById(R.id.emotion_btn);
        emotionButton.setOnClickListener(this::onEmotionButtonClick);

        ArrayList<Emotion> recentEmotions = EmotionManager.recentEmotions;
        if (recentEmotions != null && recentEmotions.size() > 0) {
            int count = recentEmotions.size();
            // The i <= 15 bound copies at most 16 entries, indices 0 to 15, even when more recent
            // emotions exist.
            for (int i = 0; i < count && i <= 15; i++) {
                emotions.add(recentEmotions.get(i));
            }
        }
    }

    private void onEmotionButtonClick(View v) {
        ensureEmotionPanel();

        // Set before either branch so the keyboard hide that follows showing the panel does not
        // dismiss the dialog; when the panel was open, the keyboard comes back after 10 ms and the
        // panel hides.
        emotionRequested = true;
        if (emotionPanelVisible) {
            KeyboardUtils.showKeyboardDelayed(inputEdit, 10);
            emotionPanel.setVisibility(View.GONE);
        } else {
            emotionPanel.setVisibility(View.VISIBLE);
            KeyboardUtils.hideKeyboard(inputEdit);
        }
        emotionPanelVisible = !emotionPanelVisible;
    }

    /**
     * Looks up the panel and attaches its click listener once, on first use.
     */
    private void ensureEmotionPanel() {
        if (emotionPanel == null) {
            emotionPanel = findViewById(R.id.composer_emotion_page);
            emotionPanel.setOnEmotionClickedListener(this::onEmotionClicked);
        }
    }

    private void onEmotionClicked(int id, String chsName, byte position) {
        insertEmotion(id, chsName, position);
    }

    private void sendComment() {
        sent = true;
        // A guest attempt hides the keyboard, posts a FullScreenEvent with full screen off and
        // routes to login only when the context is a StatisticsContext; the dialog stays open.
        if (AccountUtils.isGuest()) {
            KeyboardUtils.hideKeyboard(inputEdit);

            MainThreadBus.getInstance().post(new MediaControllerView.FullScreenEvent().setFullScreen(false));
            if (getContext() instanceof StatisticsContext) {
                Router.getInstance().build("login").navigate((StatisticsContext) getContext());
            }
            return;
        }

        // The trimmed text is checked, so it must be non-empty and at most 30 characters after
        // leading and trailing spaces are removed.
        String comment = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.showShort(BaseApp.getApp().getString(R.string.danmaku_text_null_error));
            return;
        }

        if (comment.length() > 30) {
            ToastUtils.showShort(String.format(BaseApp.getApp().getResources().getString(R.string.danmaku_text_overflow), "30"));
            return;
        }

        if (!NetUtils.isAnyConnected(BaseApp.getApp())) {
            ToastUtils.showShort(BaseApp.getApp().getString(R.string.NoSignalException));
            return;
        }

        VideoPlayer activePlayer = PlayerPool.getInstance().findPlayerByUniqueId(targetId);
        // With no player found for targetId the method returns without a message and the dialog
        // stays open.
        if (activePlayer == null) return;

        // The playback position of that player is sent as the danmaku's time in the video.
        long currentPosition = activePlayer.getPlaybackPosition();

        ApiRequests.createDanmaku(mediaId,
                comment,
                currentPosition,
                new BaseTarget() {
                    public JSONObject parseResponse(IResponse response) throws JSONException {
                        // A null response yields null, which handleSuccess turns into
                        // handleFailure(0, null).
                        if (null == response) {
                            return null;
                        }

                        String string = response.getString();
                        return new JSONObject(string);
                    }

                    public void handleSuccess(JSONObject data) {
                        if (null != data) {
                            long id = data.optLong("id");

                            // A non-zero id counts as success: the draft for this media is cleared
                            // and ACTION_POST_DANMAKU is broadcast with the id and text; an id of
                            // 0, including a missing one, is a failure using the errno and errmsg
                            // from the body.
                            if (id != 0) {
                                saveDraft(null);

                                Intent intent = new Intent("ACTION_POST_DANMAKU");
                                intent.putExtra("DMID", id);
                                intent.putExtra("DANMAKU_TEXT", comment);
                                LocalBroadcastManager.getInstance(DanmakuComposerDialog.this.getContext()).sendBroadcast(intent);
                            } else {
                                handleFailure(data.optInt("errno"), data.optString("errmsg"));
                            }
                        } else {
                            handleFailure(0, null);
                        }
                    }

                    private void handleFailure(int errno, String errmsg) {
                        // On failure the sent text is stored as the draft so the next open
                        // restores it, and ACTION_POST_FAILED is broadcast with the code and
                        // message.
                        saveDraft(comment);

                        Intent intent = new Intent("ACTION_POST_FAILED");
                        intent.putExtra("ERROR_CODE", errno);
                        intent.putExtra("ERROR_MESSAGE", errmsg);
                        LocalBroadcastManager.getInstance(DanmakuComposerDialog.this.getContext()).sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Request exceptions report error code 0 with the exception's message.
                        handleFailure(0, e.getMessage());
                    }

                    @Override
                    public Object transResponse(IResponse response) throws JSONException {
                        return parseResponse(response);
                    }

                    @Override
                    public void onRequestSuccess(Object o) {
                        handleSuccess((JSONObject) o);
                    }
                });

        // The dialog closes as soon as the request is issued, without waiting for its result.
        KeyboardUtils.hideKeyboard(inputEdit);
        dismiss();
    }

    protected void onKeyboardHidden() {
        // Switches the button to the keyboard icon, and dismisses the dialog unless the emotion
        // button caused the keyboard to hide.
        emotionButton.setImageResource(lightTheme ? R.drawable.compose_keyboardbutton_background : R.drawable.compose_keyboardbutton_white);
        if (!emotionRequested) {
            dismiss();
        }
    }

    protected void onKeyboardShown(int keyboardHeight) {
        // Makes the layout visible, restores the emoticon icon and resets emotionRequested so a
        // later plain keyboard hide dismisses again.
        keyboardLayout.setVisibility(View.VISIBLE);
        emotionButton.setImageResource(lightTheme ? R.drawable.compose_emoticonbutton_background : R.drawable.compose_emoticonbutton_background_white);
        emotionRequested = false;
    }

    private void insertEmotion(int resId, String chsName, byte pos) {
        int selectionStart = inputEdit.getSelectionStart();
        int selectionEnd = inputEdit.getSelectionEnd();

        // The delete icon removes the selected range, or otherwise the emotion before the cursor
        // through SpannableParser; empty text or a cursor at 0 does nothing.
        if (resId == R.drawable.emotion_delete_icon) {
            Editable editable = inputEdit.getText();
            if (editable.length() > 0) {
                if (selectionEnd != selectionStart) {
                    editable.delete(selectionStart, selectionEnd);
                } else if (selectionStart > 0) {
                    SpannableParser.deleteEmotionBefore(editable, selectionEnd);
                }
            }
        } else if (resId == R.mipmap.d_zuiyou) {
            if (selectionEnd > selectionStart) {
                inputEdit.getText().replace(selectionStart, selectionEnd, "→_→");
            } else {
                inputEdit.getText().insert(selectionStart, "→_→");
            }
        } else {
            // Every other emotion puts its chsName at the cursor, replacing the selection when
            // there is one.
            if (selectionEnd > selectionStart) {
                inputEdit.getText().replace(selectionStart, selectionEnd, chsName);
            } else {
                inputEdit.getText().insert(selectionStart, chsName);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters from the bus once, saves recent emotions and stores the current text as the
        // draft (empty text removes it), then clears the AutoNextState flag, posts
        // PlaceholderEvent and notifies the listener.
        if (registered) {
            registered = false;
            MainThreadBus.getInstance().unregister(this);
        }
        EmotionManager.saveRecentEmotions();
        saveDraft(inputEdit.getText().toString());

        AutoNextState.getInstance().isShowDanmakuComposerDialog = false;
        MainThreadBus.getInstance().post(new PlaceholderEvent());

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void saveDraft(String draft) {
        // Empty or null text removes the key "danmaku_" plus mediaId; anything else is stored
        // under it.
        if (TextUtils.isEmpty(draft)) {
            SharedPreferencesUtils.remove(getContext(), "danmaku_" + mediaId);
        } else {
            SharedPreferencesUtils.put(getContext(), "danmaku_" + mediaId, draft);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through dismiss so the same cleanup and draft saving run.
        dismiss();
    }

    @Subscribe
    public void handleSaveDanmakuEvent(SaveDanmakuEvent event) {
        // Saves the current text on request, but only while no send has been attempted.
        if (!sent) {
            saveDraft(inputEdit.getText().toString());
        }
    }

    /**
     * Called at the end of every dismiss, after the draft and flag are updated.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Event with no data; receiving it only triggers a draft save.
     */
    public static class SaveDanmakuEvent {

    }
}
