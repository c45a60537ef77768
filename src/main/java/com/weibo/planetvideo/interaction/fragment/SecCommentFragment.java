/*
 * Fragment for the replies page of one comment on a video. newInstance stores the video info and
 * the parent comment as Serializable arguments, with channel "sec_comments" and the same feature
 * and switch_btn_type values as the root comment page. createPage builds a CommentDetailFragment2
 * presenter bound to this fragment. Unlike the root comment fragment, it does not override
 * refreshPage, so the fixed keys are set only once, at creation.
 */
package com.weibo.planetvideo.interaction.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.PageFragment;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.interaction.comment.CommentDetailFragment2;

public class SecCommentFragment extends PageFragment {
    private CommentDetailFragment2 presenter;
    public static SecCommentFragment newInstance(VideoInfo videoInfo, Comment comments){
        SecCommentFragment fragment = new SecCommentFragment();
        Bundle bundle = new Bundle();
        // putSerializable needs VideoInfo and Comment to be Serializable; either value may be
        // null.
        bundle.putSerializable("video_info", videoInfo);
        bundle.putSerializable("comments", comments);
        bundle.putString("channel","sec_comments");
        bundle.putString("feature", "video_detail");
        bundle.putInt("switch_btn_type", 1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected AbsPage createPage() {
        presenter = new CommentDetailFragment2(this);
        return presenter;
    }


    @Override
    public String getPageType() {
        return "video_detail";
    }


}
