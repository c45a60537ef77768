/*
 * Renders one selectable interest category tile in a two-column grid and toggles its checked state
 * on tap. The constructor sizes the background and both overlay views from the screen width once
 * per holder. bind applies the category's image, text styling and checked state, and the click
 * handler flips the model flag and asks the adapter to rebind that position so that bind redraws
 * the new state. The selection lives on the model object, so it survives view recycling.
 */
package com.weibo.planetvideo.feed.view;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.sina.weibo.utils.AppLog;
import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.RoundTransformation;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.models.InterestsCategory;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.ColorUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.ItemClickListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;

public class InterestsViewHolder extends WeiboViewHolder {
    private ImageView bgImage;
    private TextView normalIcon;
    private TextView checkedIcon;
    private TextView nameText;
    private ImageView checkBox;

    public InterestsViewHolder(View itemView) {
        super(itemView);

        bgImage = (ImageView) itemView.findViewById(R.id.bgImg);
        checkedIcon = (TextView) itemView.findViewById(R.id.fgCheckedImg);
        normalIcon = (TextView) itemView.findViewById(R.id.fgNormalImg);
        nameText = (TextView) itemView.findViewById(R.id.tvName);
        checkBox = ((ImageView) itemView.findViewById(R.id.chb));
        // two columns with 44dp of total horizontal spacing, 16:10 aspect ratio
        int scnW = KeyboardUtils.getScreenWidth(itemView.getContext());
        // For a screen 1080 px wide at 3x density, 44dp is 132 px, so itemW = (1080 - 132) / 2 =
        // 474 and itemH = (int)(474 * 0.625) = 296.
        int itemW = (scnW - KeyboardUtils.dipToPx(itemView.getContext(), 44)) / 2;
        int itemH = (int) (itemW * 0.625);
        AppLog.debug("InterestsHolder", "itemWidth:" + itemW + ",itemHeight:" + itemH + ",screenWidth:" + scnW);
        bgImage.getLayoutParams().width = itemW;
        bgImage.getLayoutParams().height = itemH;
        checkedIcon.getLayoutParams().width = itemW;
        checkedIcon.getLayoutParams().height = itemH;
        normalIcon.getLayoutParams().width = itemW;
        normalIcon.getLayoutParams().height = itemH;
        // The layout params were changed in place, so a layout pass is requested for the new sizes
        // to take effect.
        itemView.requestLayout();
    }

    public void bind(InterestsCategory data, int position, AdapterManager adapterManager, ItemClickListener clickListener) {
        if (data == null) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            // The background is center-cropped and then rounded with radius 8, matching the
            // 8-corner placeholder.
            ImageLoader.with(BaseApp.getApp())
                    .load(data.bgImg)
                    .transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            new RoundTransformation(8)})
                    .placeholder(R.drawable.common_rec_loading_bg_corner_8)
                    .dontAnimate()
                    .into(bgImage);
            nameText.setText(data.text);
            // Color, size and bold are applied only when the model supplies them; otherwise the
            // TextView keeps whatever it already had from an earlier bind.
            if (!TextUtils.isEmpty(data.textColor)) {
                nameText.setTextColor(ColorUtils.parseColor(data.textColor));
            }

            if (data.textSize > 0) {
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, data.textSize);
            }

            if (data.textStyle > 0) {
                nameText.getPaint().setFakeBoldText(true);
            }

            // Checked shows the check mark and the checked overlay, while unchecked hides the
            // check mark and shows only the normal overlay; in both cases exactly one overlay is
            // visible.
            if (data.isChecked) {
                checkBox.setVisibility(View.VISIBLE);
                checkedIcon.setVisibility(View.VISIBLE);
                normalIcon.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                normalIcon.setVisibility(View.VISIBLE);
                checkedIcon.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(view -> toggleChecked(data, adapterManager, position, clickListener, view));

        }
    }

    /**
     * The flag is flipped before notifyItemChanged so that the rebind sees the new state. Without
     * an adapter the flag still flips, but nothing redraws and clickListener is not called.
     */
    private static void toggleChecked(InterestsCategory data, AdapterManager adapterManager, int position, ItemClickListener clickListener, View view) {
        data.isChecked = !data.isChecked;
        if (adapterManager != null && adapterManager.getAdapter() != null) {
            adapterManager.getAdapter().notifyItemChanged(position);
            if (clickListener != null) {
                clickListener.onItemClick(position);
            }
        }
    }

}
