/*
 * Page that lets a developer pick or type the server host, with HostManager holding the state and
 * the list adapter. The text input and the list stay in sync both ways. Tapping a row makes
 * HostManager call back and copy its host into the input. Typing sets HostManager's current host
 * and schedules a list refresh 500 ms later, so the selection marks catch up. Done saves only when
 * the text parses as a URL with a host, and closing without saving still persists history edits.
 * onCreateView must run before the other methods, because it creates the manager.
 */
package com.weibo.planetvideo.debug;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.utils.ToastUtils;

public class HostSelectPresenter extends AbsPage {

    private HostManager hostManager;
    private EditText hostInput;
    private Runnable refreshRunnable;
    private ListView hostList;
    private View doneButton;
    /**
     * Set only after a successful save, which tells onDestroyView that saveCurrentHost has already
     * written the history.
     */
    private boolean hostChanged;

    public HostSelectPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        hostManager = new HostManager(getContext(), HostSelectPresenter.this::onHostChange);
        bindViews();
    }


    private void onHostChange() {
        loadHostIntoInput();
    }

    private void bindViews() {
        hostInput = (EditText) findViewById(R.id.et_host);
        hostList = (ListView) findViewById(R.id.lv_host_container);
        doneButton = findViewById(R.id.btn_action_done);
        doneButton.setOnClickListener(this::onDoneClick);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        setupTextWatcher();
        hostList.setAdapter(hostManager.getAdapter());
    }

    private void onDoneClick(View view) {
        saveHost();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void setupTextWatcher() {
        // The input is filled before the watcher is added, so loading the initial host does not
        // schedule a refresh.
        loadHostIntoInput();
        refreshRunnable = () -> refreshHostList();
        hostInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A row tap calls loadHostIntoInput, whose setText triggers this watcher with the
                // host just chosen. That host equals the current host, so any pending refresh is
                // cancelled rather than rescheduled.
                String newHost = editable.toString().trim();
                if (!hostManager.getCurrentHost().equals(newHost)) {
                    hostManager.setCurrentHost(newHost);
                    scheduleCheck();
                } else {
                    cancelCheck();
                }
                updateDoneButton();
            }
        });
    }


    private void refreshHostList() {
        // A refresh posted before the page closed can run after onDestroyView: the input is
        // detached by then, so removeCallbacks no longer reaches it.
        if (hostManager == null) {
            return;
        }
        hostManager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Each keystroke drops the pending refresh and posts a new one, so typing three letters
     * quickly refreshes the list once, 500 ms after the last letter.
     */
    private void scheduleCheck() {
        cancelCheck();
        hostInput.postDelayed(refreshRunnable, 500);
    }

    private void cancelCheck() {
        hostInput.removeCallbacks(refreshRunnable);
    }

    private void loadHostIntoInput() {
        hostInput.setText(hostManager.getCurrentHost());
        updateDoneButton();
    }

    private void updateDoneButton() {
        // The Done button follows the current host whether it was typed or tapped.
        boolean enable = isValidUrl(hostManager.getCurrentHost());
        doneButton.setEnabled(enable);
    }

    /**
     * Uri.parse accepts any string, and a host comes out only when there is a scheme followed by
     * "//" and a name. A bare name without a scheme yields a null host, so it fails this check.
     */
    private boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri parse = Uri.parse(url);
        String host = parse.getHost();
        return !TextUtils.isEmpty(host);
    }

    private void saveHost() {
        if (isValidUrl(hostManager.getCurrentHost())) {
            ToastUtils.showShort("服务器地址已更新");
            cancelCheck();
            hostManager.saveCurrentHost();
            hostChanged = true;
            onBackPressed();
        } else {
            ToastUtils.showShort("请输入合法地址");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!hostChanged) { // host not saved: persist only the history
            hostManager.saveHistory();
        }
        // dismissDialog clears the manager's context. The field is then nulled, so a refresh that
        // runs late stops at the null check in refreshHostList.
        hostManager.dismissDialog();
        hostManager = null;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_host_select;
    }
}
