/*
 * Dialog that explains why some Android permissions are needed and shows one guide image per
 * permission. In onCreate the permission strings given to the constructor are turned into name and
 * icon pairs, and a tip message is composed from the names unless one was supplied. initViews then
 * adds the images, with thin dividers, to a container. Open and close taps go to the listener set
 * with setListener, on every tap.
 */
package com.weibo.planetvideo.framework.permission.a;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.utils.DimenUtils;

import java.util.ArrayList;

/**
 * 权限指导弹框
 */
public class PermissionGuideDialog extends Dialog implements View.OnClickListener {
    private Button openButton;
    private RelativeLayout closeLayout;
    private TextView tipView;
    private LinearLayout permissionContainer;
    /**
     * One pair per non-empty permission string: first is the display name, second is the drawable
     * id.
     */
    private ArrayList<Pair<String, Integer>> permissionItems;
    private Context context;
    private String[] permissions;
    private PermissionDialog.PermissionDialogListener listener;
    private String message;
    /**
     * Icons of the first two permissions, filled only while the default message is being composed.
     */
    private int firstIconRes, secondIconRes;

    public PermissionGuideDialog(@NonNull Context context, String... permissions) {
        super(context);
        this.context = context;
        this.permissions = permissions;
    }

    /**
     * With a non-empty message, that text is shown as the tip and no message is composed.
     */
    public PermissionGuideDialog(@NonNull Context context, String message, String... permissions) {
        super(context);
        this.context = context;
        this.message = message;
        this.permissions = permissions;
    }


    /**
     * 创建对话框
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_permission_guide_dialog);
        //设置点击对话框之外的区域不会取消对话框显示
        setCanceledOnTouchOutside(false);
        // Parsing must come before initViews, which reads both permissionItems and message.
        parsePermissions();
        initViews();
    }

    private void parsePermissions() {
        permissionItems = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (TextUtils.isEmpty(permission)) continue;
            permissionItems.add(toPermissionItem(permission));
        }

        // A caller-supplied message wins, and the loop below, including the icon fields, is then
        // skipped.
        if (!TextUtils.isEmpty(message)) return;

        StringBuilder sb = new StringBuilder();

        sb.append("需要");
        // Names are joined with a comma, except the last, which is joined with "和". For CAMERA,
        // RECORD_AUDIO, READ_CONTACTS: i=0 appends 相机; i=1 is not last, so it appends "," then
        // 麦克风; i=2 is last, so it appends "和" then 通讯录, giving "需要相机,麦克风和通讯录" before the suffix. A
        // single permission gets no separator.
        for (int i = 0; i < permissionItems.size(); i++) {
            if (i > 0) {
                if (i < permissionItems.size() - 1) {
                    sb.append(",");
                } else {
                    sb.append("和");
                }
            }
            Pair<String, Integer> item = permissionItems.get(i);
            sb.append(item.first);
            if (i == 0) {
                firstIconRes = item.second;
            } else if (i == 1) {
                secondIconRes = item.second;
            }
        }
        sb.append("\n访问权限开启此功能");
        message = sb.toString();
    }

    /**
     * Maps a permission string to its label and guide icon. Both location permissions share one
     * entry, and any other string yields an empty name and icon id 0.
     */
    private Pair<String, Integer> toPermissionItem(String permission) {
        String permissionName = "";
        int iconId = 0;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionName = "存储";
                iconId = R.drawable.permission_icon_storage_guide;
                break;
            case Manifest.permission.CAMERA:
                permissionName = "相机";
                iconId = R.drawable.permission_icon_camera;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                permissionName = "定位";
                iconId = R.drawable.permission_icon_location;
                break;
            case Manifest.permission.READ_CONTACTS:
                permissionName = "通讯录";
                iconId = R.drawable.permission_icon_contacts;
                break;
            case Manifest.permission.RECORD_AUDIO:
                permissionName = "麦克风";
                iconId = R.drawable.permission_icon_microphone;
                break;
        }

        return new Pair<>(permissionName, iconId);
    }

    private void initViews() {
        openButton = findViewById(R.id.btn_open);
        closeLayout = findViewById(R.id.rl_close);
        permissionContainer = findViewById(R.id.llPermission);
        tipView = findViewById(R.id.tv_tip);

        openButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        tipView.setText(message);
        // Each item is preceded by a 0.5 dp divider and a trailing divider closes the list, so n
        // items produce n+1 dividers.
        for (int i = 0; i < permissionItems.size(); i++) {
            Pair<String, Integer> item = permissionItems.get(i);
            View view = new View(getContext());
            view.setBackgroundColor(getContext().getResources().getColor(R.color.c_e0e0e0));
            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(0.5f));
            permissionContainer.addView(view, vlp);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(item.second);
            // Images stretch to the container width and keep their own height.
            LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            permissionContainer.addView(imageView, ilp);
        }
        View view = new View(getContext());
        view.setBackgroundColor(getContext().getResources().getColor(R.color.c_e0e0e0));
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(0.5f));
        permissionContainer.addView(view, vlp);
    }


    public void setListener(PermissionDialog.PermissionDialogListener listener) {
        this.listener = listener;
    }

    /**
     * There is no once-only guard here, unlike PermissionDialog, so each tap on open or close
     * calls the listener again.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_open) {
            listener.onOpen();
        } else if (id == R.id.rl_close) {
            listener.onClose();
        }
    }
}
