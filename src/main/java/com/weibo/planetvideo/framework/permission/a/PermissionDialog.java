/*
 * Modal dialog that lists the requested permissions in a vertical RecyclerView and offers an open
 * button and a close area. The list and listener come in through the constructor and are used once
 * onCreate lays out the content. Taps on either control are forwarded to the listener, and after
 * the first forwarded tap any further taps do nothing.
 */
package com.weibo.planetvideo.framework.permission.a;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.framework.R;

import java.util.List;

public class PermissionDialog extends Dialog implements View.OnClickListener {
    private RecyclerView recyclerView;
    private Button openButton;
    private RelativeLayout closeLayout;
    private List<PermissionItem> permissions;
    private Context context;
    /**
     * Set after the first tap reaches the listener, and it blocks any later open or close tap from
     * calling it again.
     */
    private boolean clicked;
    private PermissionAdapter adapter;

    private PermissionDialogListener listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before initViews, since findViewById only finds views once the
        // layout is inflated.
        setContentView(R.layout.ly_permission_dialog);
        //设置点击对话框之外的区域不会取消对话框显示
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view_permission_list);
        openButton = findViewById(R.id.btn_open);
        closeLayout = findViewById(R.id.rl_close);

        openButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

        adapter = new PermissionAdapter(permissions, context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Rows are separated with the app's divider drawable instead of the default list divider.
        DividerItemDecoration didv = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        didv.setDrawable(context.getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(didv);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onClick(View view) {
        if (clicked) return;
        int id = view.getId();
        if (id == R.id.btn_open) {
            listener.onOpen();
            clicked = true;
        } else if (id == R.id.rl_close) {
            listener.onClose();
            clicked = true;
        }
    }

    protected PermissionDialog() {
        super(null);
    }

    public PermissionDialog(Context context, List<PermissionItem> permissions, PermissionDialogListener listener) {
        super(context);
        this.context = context;
        this.permissions = permissions;
        this.listener = listener;
    }


    /**
     * Receives the user's choice from the permission dialogs; PermissionGuideDialog reuses this
     * interface too.
     */
    public interface PermissionDialogListener {
        void onOpen();

        void onClose();
    }
}
