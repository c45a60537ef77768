package com.weibo.planetvideo.feed.cardlist;

import com.weibo.planetvideo.card.CardList;
import com.weibo.planetvideo.card.CardListInfo;

/**
 * 卡片列表监听接口
 */
public interface CardListListener {
    /**
     * 显示card list
     */
    void showCardList(CardList cardList);

    /**
     * 显示card list info
     */
    void showCardListInfo(CardListInfo cardListInfo);

    /**
     * 清空数据
     */
    void clearCards();
}
