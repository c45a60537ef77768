/*
 * A two-picture card that takes part in exposure detection and playback callbacks, offering itself
 * as the view whose exposure is measured and marking highlight by switching its background color.
 */
package com.weibo.planet.cardlist.card;

import android.content.Context;
import android.view.View;

import com.weibo.planet.cardlist.BaseCardView;
import com.weibo.planet.cardlist.model.CardInfo;
import com.weibo.planet.video.model.VideoInfo;
import com.weibo.planet.video.playback.exposure.Exposable;
import com.weibo.planet.video.playback.PlaybackListener;

public class CardTwoPicView extends BaseCardView implements Exposable<String>, PlaybackListener {
    public CardTwoPicView(Context context) {
        super(context);
    }

    @Override
    public void setCardInfo(CardInfo info) {
        super.setCardInfo(info);
    }

    @Override
    public View getDetectedView() {
        return this;
    }

    @Override
    public String getExposedData() {
        return "";
    }

    @Override
    public String getExposureId() {
        return "";
    }

    @Override
    public void highlight() {
        // highlight and unhighlight set two different solid background colors in place of the
        // card's current background.
        this.setBackgroundColor(-65536);
    }

    @Override
    public void unhighlight() {
        this.setBackgroundColor(-1);
    }

    @Override
    public void bindVideo(VideoInfo info, String id) {
    }
}
