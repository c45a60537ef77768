package com.weibo.planetvideo.fragment.support;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.weibo.planetvideo.fragment.debug.DebugHierarchyViewContainer;
import com.weibo.planetvideo.fragment.debug.HierarchyNode;
import com.weibo.planetvideo.fragment.debug.StackButtonLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity base for pages built from fragments: adds root fragments into a container and can show
 * the fragment tree for debugging.
 */
public abstract class SupportActivity extends FragmentActivity {

    private StackButtonLayout stackButton;

    /**
     * Adds the fragment into the container, tagged with its class name, with no back stack entry.
     */
    public void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /**
     * Shows the fragments held by this activity, and their children, in a dialog.
     */
    public void dumpFragmentHierarchy() {
        DebugHierarchyViewContainer container = new DebugHierarchyViewContainer(this);
        container.setHierarchy(buildHierarchy(getSupportFragmentManager()));
        new AlertDialog.Builder(this).setView(container).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Shows a draggable button over the window; tapping it shows the fragment tree.
     */
    public void enableFragmentHierarchyDebug() {
        if (stackButton != null) {
            return;
        }
        stackButton = new StackButtonLayout(this);
        stackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dumpFragmentHierarchy();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        ((ViewGroup) getWindow().getDecorView()).addView(stackButton, params);
    }

    public void disableFragmentHierarchyDebug() {
        if (stackButton == null) {
            return;
        }
        ((ViewGroup) getWindow().getDecorView()).removeView(stackButton);
        stackButton = null;
    }

    private List<HierarchyNode> buildHierarchy(FragmentManager manager) {
        List<HierarchyNode> nodes = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null) {
                continue;
            }
            List<HierarchyNode> children = fragment.isAdded() ? buildHierarchy(fragment.getChildFragmentManager()) : null;
            nodes.add(new HierarchyNode(fragment.getClass().getSimpleName(), fragment.isAdded(), fragment.isVisible(), children));
        }
        return nodes;
    }
}
