/*
 * Binds a list of permission entries into a RecyclerView, one row per entry showing an icon, a
 * name and a description. Rows are inflated from permission_item_layout, the holder looks up their
 * three views once, and each bind reads the item at the row position. PermissionDialog creates it
 * with the list it received.
 */
package com.weibo.planetvideo.framework.permission.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.framework.R;

import java.util.List;

/**
 * 权限申请 recyclerView adapter
 */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {
    private List<PermissionItem> permissions;
    private Context context;

    public PermissionAdapter(List<PermissionItem> permissions, Context context) {
        this.context = context;
        this.permissions = permissions;
    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.permission_item_layout, viewGroup, false);
        return new PermissionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder viewHolder, int i) {
        // The icon is applied as a background resource, not as the image source.
        viewHolder.iconView.setBackgroundResource(permissions.get(i).getIconRes());
        viewHolder.nameView.setText(permissions.get(i).getName());
        viewHolder.descriptionView.setText(permissions.get(i).getDescription());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter can be attached before any list exists.
        if (permissions != null && permissions.size() > 0) {
            return permissions.size();
        } else {
            return 0;
        }
    }


    public class PermissionViewHolder extends RecyclerView.ViewHolder {
        private TextView descriptionView;
        private TextView nameView;
        private ImageView iconView;


        /**
         * Looks up the three child views once, so binding does not have to search the row again.
         */
        public PermissionViewHolder(View itemView) {
            super(itemView);
            descriptionView = itemView.findViewById(R.id.tv_description);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }
}
