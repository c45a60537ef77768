/*
 * A player listener that can also build its own view and the layout params used to place it.
 */
package com.sina.weibo.player.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.weibo.player.core.PlayerListener;

public interface ControllerView extends PlayerListener {
    View createView(Context context);

    FrameLayout.LayoutParams createLayoutParams();
}
