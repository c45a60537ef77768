package com.weibo.planetvideo.framework.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.weibo.planetvideo.framework.permission.a.PermissionDialog;
import com.weibo.planetvideo.framework.permission.a.PermissionGuideDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the granted and the denied ones.
 */
public class PermissionsUtil {
    private static final int REQUEST_CODE = 0x5150;
    private static final String FRAGMENT_TAG = "permissions_request";

    public static void request(Activity activity, PermissionCallback callback, boolean showGuide, String... permissions) {
        requestPermissions(activity, callback, showGuide, permissions);
    }

    /**
     * Permissions already held are reported at once; the others are asked for through the
     * activity. With showGuide, a denial opens the guide to the app's settings.
     */
    public static void requestPermissions(Context context, PermissionCallback callback, boolean showGuide, String... permissions) {
        List<String> denied = deniedOf(context, permissions);
        if (denied.isEmpty()) {
            callback.onGranted(permissions);
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            callback.onDenied(denied.toArray(new String[0]));
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.showGuide = showGuide;
        fragment.permissions = permissions;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Explains with the given message first; opening the dialog asks for the permissions.
     */
    public static void requestPermissions(String message, final Activity activity, final String[] permissions) {
        final PermissionGuideDialog dialog = new PermissionGuideDialog(activity, message, permissions);
        dialog.setListener(new PermissionDialog.PermissionDialogListener() {
            @Override
            public void onOpen() {
                dialog.dismiss();
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
            }

            @Override
            public void onClose() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the guide for refused permissions; opening it leads to the app's settings page.
     */
    public static Dialog showPermissionDialog(final Context context, String[] permissions) {
        final PermissionGuideDialog dialog = new PermissionGuideDialog(context, permissions);
        dialog.setListener(new PermissionDialog.PermissionDialogListener() {
            @Override
            public void onOpen() {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onClose() {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    private static List<String> deniedOf(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Headless fragment that carries one request and its result.
     */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        boolean showGuide;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < requested.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(requested[i]);
                } else {
                    denied.add(requested[i]);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                callback.onGranted(granted.toArray(new String[0]));
            } else {
                callback.onDenied(denied.toArray(new String[0]));
                if (showGuide && getActivity() != null) {
                    showPermissionDialog(getActivity(), denied.toArray(new String[0]));
                }
            }
        }
    }
}
