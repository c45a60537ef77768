/*
 * Pairs a URL with a CountDownLatch, both final, so code holding the task can wait on or count
 * down the latch for that URL.
 */
package com.sina.weibo.player.logger2.model;

import java.util.concurrent.CountDownLatch;

public class LoadTask {

    public final String url;
    public final CountDownLatch doneLatch;

    public LoadTask(String url, CountDownLatch countDownLatch) {
        this.url = url;
        this.doneLatch = countDownLatch;
    }

}
