/*
 * Shows a translucent screen holding one fragment. On a fresh start it takes the bundle stored
 * under select_country_arguments in the launching intent and adds an AccountTabFragment built from
 * it to the base content layout.
 */
package com.weibo.planetvideo.account;

import android.content.Intent;
import android.os.Bundle;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.fragment.AccountTabFragment;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;

public class SelectCountryActivity extends BaseLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores its fragments itself, so the fragment is
        // only added on a fresh start.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        Bundle bundle = intent != null ? intent.getBundleExtra("select_country_arguments") : null;
        addFragment(R.id.base_root_content_layout, AccountTabFragment.newInstance(bundle));
    }

    @Override
    protected boolean isTranslucentActivity() {
        return true;
    }

}
