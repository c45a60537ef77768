/*
 * Fragment for a video detail screen's comment page. createPage builds a CommentDetailFragment
 * presenter bound to this fragment. newInstance copies the caller's bundle and then sets fixed
 * channel, feature and switch_btn_type values, so those keys always override what the caller
 * passed. refreshPage writes the same keys again, plus has_comment from the arguments set at
 * creation, before handing the bundle to the base class.
 */
package com.weibo.planetvideo.interaction.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.VideoPageFragment;
import com.weibo.planetvideo.interaction.comment.CommentDetailFragment;

public class CommentFragment extends VideoPageFragment {
    private CommentDetailFragment presenter;

    public static CommentFragment newInstance(Bundle data) {
        // Defaults has_comment to false.
        return newInstance(data, false);
    }

    public static CommentFragment newInstance(Bundle data, boolean toComment) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        if (data != null) {
            // The copy runs first so that the fixed keys below overwrite any caller values with
            // the same names.
            args.putAll(data);
        }
        args.putBoolean("has_comment", toComment);
        args.putString("channel", "comments");
        args.putString("feature", "video_detail");
        args.putInt("switch_btn_type", 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected AbsPage createPage() {
        presenter = new CommentDetailFragment(this);
        return presenter;
    }

    @Override
    public void refreshPage(Bundle bundle) {
        if (getArguments() != null) {
            // Keeps the creation-time has_comment value across refreshes; without arguments the
            // key is simply not set.
            bundle.putBoolean("has_comment", getArguments().getBoolean("has_comment"));
        }
        bundle.putString("channel", "comments");
        bundle.putString("feature", "video_detail");
        bundle.putInt("switch_btn_type", 1);
        super.refreshPage(bundle);
    }

    @Override
    public String getPageType() {
        return "video_detail";
    }

}
