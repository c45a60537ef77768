/*
 * Shows a promotion popup whose image and link come from CommonPopWindowData. showIfNeeded reads
 * the stored pop data from PopDialogHelper, checks its display rule and that the activity is still
 * usable, then creates the dialog, hands it the data, shows it and marks the data's uuid as shown.
 * onCreate inflates the layout, wires both views to onClick, loads the picture and logs a display
 * event. Clicking the image opens the data's scheme and clicking close only logs; either click
 * dismisses. Back presses and outside touches are ignored, so a user closes it through one of its
 * two views.
 */
package com.weibo.planetvideo.system.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.RoundTransformation;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.model.CommonPopWindowData;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.PopDialogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动推广弹窗
 */
public class PromoDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be set before the first show(), because onCreate reads it through loadImage; if it is
     * still null, no image loads and an image click only logs and dismisses.
     */
    CommonPopWindowData popData;

    ImageView imageView;
    Button closeButton;

    public void setPopData(CommonPopWindowData data){
        this.popData = data;
    }

    public PromoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_common_pop_dialog);
        imageView = findViewById(R.id.img);
        imageView.setOnClickListener(this);
        closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        // Runs after the views are found, since loading targets imageView.
        loadImage();
        UmengUtils.onEvent(BaseApp.getApp(), "10038");
    }

    /**
     * Returns without loading when there is no data or activity_pic is empty, leaving the layout's
     * default image.
     */
    public void loadImage(){
        if(popData == null){
            return;
        }
        String url = popData.activity_pic;
        if(TextUtils.isEmpty(url)){
            return;
        }
        // Transformations apply in array order, so the picture is center-cropped first and the
        // rounded corners, radius 16, are cut from the cropped frame.
        ImageLoader.with(BaseApp.getApp()).asBitmap()
                .transforms(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundTransformation(16)})
                .load(url)
                .into(imageView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //不让dialog响应返回键取消
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key stops the default cancel; all other keys keep the Dialog
            // behaviour.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each check returns early, so markShown runs only after show() has been called.
     */
    public static void showIfNeeded(Activity activity){
        CommonPopWindowData data = PopDialogHelper.getPopData();
        if(data == null){
            return;
        }
        //如果不符合显示规则，则不弹出
        if(!PopDialogHelper.shouldShow(data)){
            return;
        }
        if(activity == null || activity.isFinishing()){
            return;
        }
        PromoDialog dialog = new PromoDialog(activity, R.style.PromptDialogTheme);
        dialog.setPopData(data);
        dialog.show();
        PopDialogHelper.markShown(data.uuid);
    }

    @Override
    public void onClick(View v) {
        Map<String, String> extras = new HashMap<>();
        // Both branches log the same event with click_type "0" for the image and "1" for close;
        // any other view id reaches dismiss without logging.
        switch (v.getId()){
            case R.id.btnClose:
                extras.clear();
                extras.put("click_type", "1");
                UmengUtils.onEvent(BaseApp.getApp(), "10039", extras);
                break;
            case R.id.img:
                openScheme();
                extras.clear();
                extras.put("click_type", "0");
                UmengUtils.onEvent(BaseApp.getApp(), "10039", extras);
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Does nothing when there is no data or the scheme is empty; otherwise the scheme is parsed as
     * a Uri and routed with an app-level statistics context.
     */
    void openScheme(){
        if(popData == null){
            return;
        }
        String scheme = popData.activity_scheme;
        if(TextUtils.isEmpty(scheme)){
            return;
        }
        Router.getInstance().build(Uri.parse(scheme)).navigate(new DefaultStatisticsContext(BaseApp.getApp()));
    }

}
