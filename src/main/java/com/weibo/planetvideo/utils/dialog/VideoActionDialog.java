/*
 * Assembles ActionDialog sheets for a video or a comment from custom-view ActionItems and shows
 * them with the white-background layout. Each create method inflates a row, puts a click handler
 * on its text view and has that handler call ActionItem.dismiss. This works because ActionDialog
 * hands every custom-view item its dialog. Handlers built on LoginAwareClickListener run the
 * action for logged-in users and otherwise route to the login page with a toast. The singleton
 * holds no state, and all data arrives through method parameters.
 */
package com.weibo.planetvideo.utils.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.ForbidInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.utils.SpamReportHelper;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.share.ShareLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频及评论的动作弹框
 */
public class VideoActionDialog {


    private VideoActionDialog() {
    }

    /**
     * volatile is what lets double-checked locking work, so no thread can see a partly constructed
     * instance.
     */
    private volatile static VideoActionDialog instance;

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two racing threads from each creating one.
     */
    public static VideoActionDialog getInstance() {
        if (instance == null) {
            synchronized (VideoActionDialog.class) {
                if (instance == null) {
                    instance = new VideoActionDialog();
                }
            }
        }
        return instance;
    }


    /**
     * Convenience overload that takes the inflater from the source context of the statistics
     * context.
     */
    public void show(StatisticsContext mContext, VideoInfo videoInfo) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext.getSourceContext());
        show(layoutInflater, mContext, videoInfo);
    }

    //有动作可触发（含不喜欢动作）的情况下
    public void show(LayoutInflater layoutInflater, StatisticsContext mContext, VideoInfo videoInfo) {
        // Rows appear in this order: share, watch later, dislike (only when forbid info is
        // present), and a blank row at the bottom.
        List<ActionDialog.ActionItem> tempList = new ArrayList<>();
        //创建分享item
        tempList.add(createShareItem(layoutInflater, mContext, videoInfo));
        //创建稍后观看item
        tempList.add(createLaterWatchItem(layoutInflater, mContext, videoInfo));

        //创建不喜欢item
        if (videoInfo.getForbidInfo() != null) {
            tempList.add(createDislikeItem(layoutInflater, mContext, videoInfo));
        }
        //创建空出来的item
        tempList.add(createBlankItem(layoutInflater));
        // The white-background layout replaces the default one, while the theme stays
        // ShareDialogTheme.
        ActionDialog dialog = new ActionDialog(mContext.getSourceContext(), tempList, R.layout.simple_white_bg_dialog);
        dialog.show();
    }

    /**
     * Public so other callers can pad their own sheets. The blank row has no click handler, so
     * tapping it does nothing.
     */
    public ActionDialog.ActionItem createBlankItem(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.simple_dialog_blank_item, null);
        return new ActionDialog.ActionItem(view);
    }


    //创建分享item
    private ActionDialog.ActionItem createShareItem(LayoutInflater layoutInflater, StatisticsContext mContext, VideoInfo videoInfo) {
        FrameLayout frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.simple_dialog_item_left_with_icon, null);
        ImageView imageView = frameLayout.findViewById(R.id.simple_dialog_item_image);
        imageView.setImageResource(R.drawable.icon_bottom_sheet_share);
        // The item is created before the listener so the lambda can capture it and close the sheet
        // through it.
        ActionDialog.ActionItem item = new ActionDialog.ActionItem(frameLayout);
        TextView itemText = frameLayout.findViewById(R.id.simple_dialog_item_text);
        itemText.setText(R.string.share);
        // Only the text view is clickable, so taps elsewhere in the row do nothing.
        itemText.setOnClickListener(v -> {
            ShareLauncher.shareVideo(mContext.getSourceContext(), videoInfo, 0);
            item.dismiss();
        });
        return item;
    }

    //创建稍后观看item
    private ActionDialog.ActionItem createLaterWatchItem(LayoutInflater layoutInflater, StatisticsContext mContext, VideoInfo videoInfo) {
        FrameLayout frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.simple_dialog_item_left_with_icon, null);
        ImageView imageView = frameLayout.findViewById(R.id.simple_dialog_item_image);
        imageView.setImageResource(R.drawable.icon_bottom_sheet_watch_later);
        ActionDialog.ActionItem item = new ActionDialog.ActionItem(frameLayout);
        TextView itemText = frameLayout.findViewById(R.id.simple_dialog_item_text);
        itemText.setText(R.string.add_to_later_watch_list);
        itemText.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                // The request is asynchronous. The sheet is dismissed at once without waiting, and
                // the success or failure toast appears later from this target.
                MediaApi.requestWatchLater(mContext, videoInfo.getMediaId(), videoInfo.getPlayHistoryId(), true, new MTarget<Object>() {
                    @Override
                    public void onRequestSuccess(Object object) {
                        super.onRequestSuccess(object);
                        ToastUtils.showShort("添加成功");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        ToastUtils.showShort("添加失败");
                    }
                });
                item.dismiss();
            }

            @Override
            public void onNotLoggedIn(View v) {
                // Not-logged-in users are sent to the login route and the sheet closes; the
                // watch-later request is never sent.
                Router.getInstance().build("login").navigate(mContext);
                ToastUtils.showShort("请先登录");
                item.dismiss();
            }
        });
        return item;
    }


    //创建不喜欢item
    private ActionDialog.ActionItem createDislikeItem(LayoutInflater layoutInflater, StatisticsContext mContext, VideoInfo videoInfo) {
        // This layout has four fixed reason views. Only those with a matching forbid entry are
        // made visible and wired, and the rest keep the layout's own visibility.
        FrameLayout frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.simple_dialog_item_dislike_with_icon, null);
        ActionDialog.ActionItem item = new ActionDialog.ActionItem(frameLayout);
        TextView dislikeReason1 = frameLayout.findViewById(R.id.dislike_reason_1);
        TextView dislikeReason2 = frameLayout.findViewById(R.id.dislike_reason_2);
        TextView dislikeReason3 = frameLayout.findViewById(R.id.dislike_reason_3);
        TextView dislikeReason4 = frameLayout.findViewById(R.id.dislike_reason_4);
        ForbidInfo forbidInfo = videoInfo.getForbidInfo();
        // The same feedback extension is sent for every reason; only the forbid type differs
        // between them.
        String feedBackExt = forbidInfo.getFeed_back_ext();
        // Each block runs only when the list is long enough. With two entries, reasons 1 and 2 are
        // shown and wired while 3 and 4 are untouched. Entries past the fourth are ignored.
        // getForbid_content must not return null.
        if (forbidInfo.getForbid_content().size() > 0) {
            // Copied into locals so each listener captures the type of its own entry.
            String forbidType1 = forbidInfo.getForbid_content().get(0).forbid_type;
            String forbidText1 = forbidInfo.getForbid_content().get(0).forbid_text;
            dislikeReason1.setVisibility(View.VISIBLE);
            dislikeReason1.setText(forbidText1);
            dislikeReason1.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    // No callback target is passed, so this handler shows no result message.
                    MediaApi.requestFeedback(mContext, forbidType1, feedBackExt, null);
                    item.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(mContext);
                    ToastUtils.showShort("请先登录");
                    item.dismiss();
                }
            });
        }
        // Second reason, taken from index 1.
        if (forbidInfo.getForbid_content().size() > 1) {
            String forbidType2 = forbidInfo.getForbid_content().get(1).forbid_type;
            String forbidText2 = forbidInfo.getForbid_content().get(1).forbid_text;
            dislikeReason2.setVisibility(View.VISIBLE);
            dislikeReason2.setText(forbidText2);
            dislikeReason2.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(mContext, forbidType2, feedBackExt, null);
                    item.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(mContext);
                    ToastUtils.showShort("请先登录");
                    item.dismiss();
                }
            });
        }
        // Third reason, taken from index 2.
        if (forbidInfo.getForbid_content().size() > 2) {
            String forbidType3 = forbidInfo.getForbid_content().get(2).forbid_type;
            String forbidText3 = forbidInfo.getForbid_content().get(2).forbid_text;
            dislikeReason3.setVisibility(View.VISIBLE);
            dislikeReason3.setText(forbidText3);
            dislikeReason3.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(mContext, forbidType3, feedBackExt, null);
                    item.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(mContext);
                    ToastUtils.showShort("请先登录");
                    item.dismiss();
                }
            });
        }
        // Fourth reason, taken from index 3; this is the last slot the layout offers.
        if (forbidInfo.getForbid_content().size() > 3) {
            String forbidType4 = forbidInfo.getForbid_content().get(3).forbid_type;
            String forbidText4 = forbidInfo.getForbid_content().get(3).forbid_text;
            dislikeReason4.setVisibility(View.VISIBLE);
            dislikeReason4.setText(forbidText4);
            dislikeReason4.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(mContext, forbidType4, feedBackExt, null);
                    item.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(mContext);
                    ToastUtils.showShort("请先登录");
                    item.dismiss();
                }
            });
        }
        return item;
    }

    /**
     * 创建投诉item
     */
    public ActionDialog.ActionItem createReportItem(LayoutInflater layoutInflater, StatisticsContext mContext, String mediaId) {
        FrameLayout frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.simple_dialog_item_left_with_icon, null);
        ActionDialog.ActionItem item = new ActionDialog.ActionItem(frameLayout);
        ImageView imageView = frameLayout.findViewById(R.id.simple_dialog_item_image);
        imageView.setImageResource(R.drawable.icon_bottom_sheet_complaint);
        TextView itemText = frameLayout.findViewById(R.id.simple_dialog_item_text);
        itemText.setText("投诉");
        itemText.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                SpamReportHelper.reportSpam(mContext, mediaId, 3);
                item.dismiss();
            }

            @Override
            public void onNotLoggedIn(View v) {
                Router.getInstance().build("login").navigate(mContext);
                ToastUtils.showShort("请先登录");
                item.dismiss();
            }
        });
        return item;
    }

    /**
     * 创建进入个人主页item
     */
    public ActionDialog.ActionItem createProfileItem(LayoutInflater layoutInflater, StatisticsContext mContext, Bundle bundle) {
        FrameLayout frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.simple_dialog_item_left_with_icon, null);
        ActionDialog.ActionItem item = new ActionDialog.ActionItem(frameLayout);
        ImageView imageView = frameLayout.findViewById(R.id.simple_dialog_item_image);
        imageView.setImageResource(R.drawable.icon_bottom_sheet_profile);
        TextView itemText = frameLayout.findViewById(R.id.simple_dialog_item_text);
        itemText.setText("个人主页");
        itemText.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                PageNavigator.openUserProfilePage(bundle);
                item.dismiss();
            }

            @Override
            public void onNotLoggedIn(View v) {
                Router.getInstance().build("login").navigate(mContext);
                ToastUtils.showShort("请先登录");
                item.dismiss();
            }
        });
        return item;
    }

    /**
     * 对于评论的弹框
     */
    public void showComment(LayoutInflater layoutInflater, StatisticsContext mContext, Comment comment) {
        List<ActionDialog.ActionItem> tempList = new ArrayList<>();
        //创建投诉item
        tempList.add(createCommentReportItem(layoutInflater, mContext, comment));

        //创建空出来的item
        tempList.add(createBlankItem(layoutInflater));
        ActionDialog dialog = new ActionDialog(mContext.getSourceContext(), tempList, R.layout.simple_white_bg_dialog);
        dialog.show();
    }

    /**
     * 创建评论投诉item
     */
    private ActionDialog.ActionItem createCommentReportItem(LayoutInflater layoutInflater, StatisticsContext mContext, Comment comment) {
        FrameLayout frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.simple_dialog_item_left_with_icon, null);
        ActionDialog.ActionItem item = new ActionDialog.ActionItem(frameLayout);
        ImageView imageView = frameLayout.findViewById(R.id.simple_dialog_item_image);
        imageView.setImageResource(R.drawable.icon_bottom_sheet_complaint);
        TextView itemText = frameLayout.findViewById(R.id.simple_dialog_item_text);
        itemText.setText("投诉");
        itemText.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                // The comment id is converted to a string and reported with type 2, where the
                // media report in createReportItem passes 3.
                SpamReportHelper.reportSpam(mContext, String.valueOf(comment.getId()), 2);
                item.dismiss();
            }

            @Override
            public void onNotLoggedIn(View v) {
                // Same login fallback as the other rows: navigate to login, show a toast and close
                // the sheet without reporting.
                Router.getInstance().build("login").navigate(mContext);
                ToastUtils.showShort("请先登录");
                item.dismiss();
            }
        });
        return item;
    }

}
