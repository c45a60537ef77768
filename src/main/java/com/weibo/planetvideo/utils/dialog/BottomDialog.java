/*
 * A Dialog whose window is stretched to the full screen width in pixels when it is created. The
 * window is also pinned to the bottom, given a transparent background and the fullscreen flag. An
 * optional listener then receives the window for further changes. showBottom makes touches outside
 * the sheet cancel it and then shows it.
 */
package com.weibo.planetvideo.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class BottomDialog extends Dialog {
    private Context context;
    private OnDialogCreateListener listener;

    /**
     * Must be set before the first show. onCreate runs then, and the listener is read only there.
     */
    public void setOnDialogCreateListener(OnDialogCreateListener listener) {
        this.listener = listener;
    }


    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Uses the display metrics of the context given to the constructor.
        lp.width = d.widthPixels; // 宽度
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(listener != null){
            listener.onDialogCreate(getWindow());
        }
    }

    public void showBottom() {
        setCanceledOnTouchOutside(true);
        show();
    }

    public interface OnDialogCreateListener{
        void onDialogCreate(Window window);
    }

}
