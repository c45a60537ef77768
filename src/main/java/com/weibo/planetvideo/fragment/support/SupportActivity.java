package com.weibo.planetvideo.fragment.support;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.weibo.planetvideo.fragment.debug.DebugHierarchyViewContainer;
import com.weibo.planetvideo.fragment.debug.HierarchyNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity base for pages built from fragments: adds root fragments into a container and can show
 * the fragment tree for debugging.
 */
public abstract class SupportActivity extends FragmentActivity {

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
