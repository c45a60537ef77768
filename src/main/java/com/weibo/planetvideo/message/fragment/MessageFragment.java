/*
 * Hosts the attitude message page. newInstance guarantees non-null arguments by substituting an
 * empty Bundle for null, and createPage builds a MessageAttitudeFragment with this fragment as its
 * host.
 */
package com.weibo.planetvideo.message.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.message.page.MessageAttitudeFragment;

public class MessageFragment extends BasePageFragment {
    public static Fragment newInstance(Bundle arg) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = arg == null ? new Bundle() : arg;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new MessageAttitudeFragment(this);
    }
}
