/*
 * Styles a rank label: it hides the label for ranks of zero or below, and otherwise shows "No."
 * plus the rank in a color chosen by the rank.
 */
package com.weibo.planetvideo.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class RankBadgeHelper {

    private static String RANK_PREFIX = "No.";

    public static void setRankBadge(TextView rankBadge, int rank) {
        if (rankBadge == null) {
            return;
        }
        if (rank <= 0) {
            rankBadge.setVisibility(View.GONE);
            return;
        }
        rankBadge.setVisibility(View.VISIBLE);
        int color;
        // Ranks 1, 2 and 3 each get their own color; every higher rank shares the default color.
        switch (rank) {
            case 1:
                color = Color.parseColor("#FF8888");
                break;
            case 2:
                color = Color.parseColor("#F7A571");
                break;
            case 3:
                color = Color.parseColor("#EEDE9C");
                break;
            default:
                color = Color.parseColor("#FFFFFF");
        }
        rankBadge.setTextColor(color);
        // For example, rank 12 shows "No.12" in the default color.
        rankBadge.setText(RANK_PREFIX + rank);
    }
}
