/*
 * Settings page that chooses single or double column for the home recommendation list. It loads
 * the stored mode once when the view is created, and each row tap writes the new mode to
 * SettingsPrefs before it redraws both checkboxes and preview images.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.utils.SettingsPrefs;

public class HomeRecomItemSettingPage extends AbsPage implements View.OnClickListener {

    /**
     * The views are looked up in onCreateView, so update() must not run before that.
     */
    CheckBox chbSingle;
    CheckBox chbDouble;

    ImageView imgSingle;
    ImageView imgDouble;

    public HomeRecomItemSettingPage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);

        ((LinearLayout) findViewById(R.id.lvDouble)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.lvSingle)).setOnClickListener(this);

        findViewById(R.id.imgBack).setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.settings_home_recom_title);

        chbSingle = (CheckBox) findViewById(R.id.chbSingle);
        chbDouble = (CheckBox) findViewById(R.id.chbDouble);

        imgSingle= (ImageView) findViewById(R.id.imgSingle);
        imgDouble = (ImageView) findViewById(R.id.imgDouble);

        // The stored mode is shown as soon as the views exist.
        update(SettingsPrefs.getDefaultHomeRecomMode());
    }


    // 1 = single column, 2 = double column
    private void update(int mode) {
        // Any value other than 2, including 0 or an unknown mode, falls through to the single
        // column state.
        if (mode == 2) {
            chbDouble.setChecked(true);
            chbSingle.setChecked(false);

            imgSingle.setImageResource(R.drawable.ic_single_item_normal);
            imgDouble.setImageResource(R.drawable.ic_double_item_checked);
        } else {
            chbDouble.setChecked(false);
            chbSingle.setChecked(true);

            imgSingle.setImageResource(R.drawable.ic_single_item_checked);
            imgDouble.setImageResource(R.drawable.ic_double_item_normal);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_home_recom_setting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lvDouble:
                // The mode is written before the views change, so the stored value and the screen
                // agree even if the page closes at once.
                SettingsPrefs.setHomeRecomMode(2);
                update(2);
                break;
            case R.id.lvSingle:
                SettingsPrefs.setHomeRecomMode(1);
                update(1);
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }
}
