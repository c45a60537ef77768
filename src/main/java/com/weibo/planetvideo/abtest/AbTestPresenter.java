/*
 * Page that lists every A/B switch from ABService and lets the user add a boolean switch, search
 * switch names and clear local overrides. The adapter is built from abConfig.getAll() in
 * onCreateView. Edits go through the adapter into ABService. Clearing calls clearOverrides and
 * reloads the adapter from getAll. abConfig.save() runs when the page pauses or when the user
 * takes the restart action shown in a snackbar after each change.
 */
package com.weibo.planetvideo.abtest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.framework.abtest.ABService;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;

public class AbTestPresenter extends AbsPage {

    private ABService abConfig;
    private AbTestAdapter adapter;
    private FloatingActionButton addFab;
    private AbTestConfigDialog configDialog;

    private RecyclerView recyclerView;
    private ImageView restoreButton;
    private View backButton;
    private ImageView searchButton;

    public AbTestPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(@NonNull Context context) {
        super.onCreateView(context);

        recyclerView = findViewById(R.id.ab_test_rv);
        addFab = findViewById(R.id.ab_test_fab);
        // The add, restore and search controls start hidden; their click handlers are wired below
        // regardless.
        addFab.hide();
        backButton = findViewById(R.id.iv_ab_back);
        restoreButton = findViewById(R.id.iv_ab_restore);
        restoreButton.setVisibility(View.GONE); // 清除本地所有配置
        searchButton = findViewById(R.id.iv_ab_search);
        searchButton.setVisibility(View.GONE);

        // get AB service instance
        abConfig = AppCore.getInstance().getService(ABService.class);
        //set adapter
        adapter = new AbTestAdapter(abConfig.getAll());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        addFab.setOnClickListener(v -> {
            showAddDialog(context, v);
        });
        backButton.setOnClickListener(v -> {
            onBackClick(v);
        });
        restoreButton.setOnClickListener(v -> {
            onClearClick(context, v);
        });
        searchButton.setOnClickListener(v -> {
            onSearchClick(v);
        });
    }

    private void showAddDialog(Context context, View v) {
        // An open dialog is dismissed before a new one is built, so at most one add dialog shows
        // and configDialog always refers to the current one.
        if (configDialog != null && configDialog.isShowing()) {
            configDialog.dismiss();
        }
        configDialog = new AbTestConfigDialog(context);
        // Confirm results go to saveConfig, which both validates the input and dismisses this
        // dialog.
        configDialog.setListener((key, defValue) -> saveConfig(key, defValue));
        configDialog.show();
    }

    private void saveConfig(String key, String defValue) {
        // An empty name keeps the dialog open with a toast so the user can correct the input.
        if (TextUtils.isEmpty(key)) {
            ToastUtils.showShort("开关名不能为空");
            return;
        }
        configDialog.dismiss();
        if (adapter == null) {
            return;
        }

        // putValue refreshes the list and stores the pair in ABService; a repeated key overwrites
        // its value in place.
        adapter.putValue(key, defValue);
        showRestartHint();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onClearClick(Context context, View v) {
        // Asks for confirmation first: only the positive button runs clearAll, and the negative
        // one just closes the dialog.
        new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Material_Dialog_Alert))
                .setTitle("确定清除所有本地 AB 开关？")
                .setPositiveButton("确定", (dialog, which) -> clearAll(dialog, which))
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    private void clearAll(DialogInterface dialog, int which) {
        // The adapter is reloaded from getAll after clearOverrides, so the list shows the
        // service's state after clearing.
        abConfig.clearOverrides();
        adapter.setData(abConfig.getAll());

        showRestartHint();
    }

    private void onSearchClick(View v) {
        showSearchDialog();
    }

    private void showRestartHint() {
        // The snackbar is anchored to the page root, and its action saves the config and restarts
        // the app.
        Snackbar.make(getRoot(), "建议重新启动", Snackbar.LENGTH_SHORT)
                .setAction("重新启动", view -> restartApp(view))
                .show();
    }

    private void restartApp(View view) {
        // save runs before AppHelper.restartApp so the configuration is stored before the app
        // restarts.
        abConfig.save();
        AppHelper.restartApp(getContext());
    }

    private void showSearchDialog() {
        // The EditText is built in code as the dialog's only content; both buttons hide the
        // keyboard for it.
        EditText editText = new EditText(getContext());
        editText.setHint("开关名称");
        new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_Material_Dialog_Alert))
                .setTitle("搜索开关名称")
                .setView(editText)
                .setPositiveButton("确定", (dialog, which) -> searchConfig(editText, dialog, which))
                .setNegativeButton("取消", (dialog, which) -> onSearchCancel(editText, dialog, which))
                .create()
                .show();
    }

    private void searchConfig(EditText editText, DialogInterface dialogInterface, int i) {
        KeyboardUtils.hideKeyboard(editText);
        String str = editText.getText().toString();
        // An empty query is rejected with a toast. Otherwise findPosition highlights the matches
        // and the list scrolls to the first one, while -1 (no match) leaves the scroll position
        // unchanged.
        if (TextUtils.isEmpty(str)) {
            ToastUtils.showShort("不能为空");
            return;
        }
        int position = adapter.findPosition(editText.getText().toString());
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
    }

    private static void onSearchCancel(EditText editText, DialogInterface dialogInterface, int i) {
        KeyboardUtils.hideKeyboard(editText);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause stores the changes made on this page even when the user leaves without
        // taking the restart action.
        abConfig.save();
    }

    @Override
    protected int getContentView() {
        // Layout resource the page's views, such as ab_test_rv and the header buttons, are looked
        // up in.
        return R.layout.fragment_abtest;
    }
}
