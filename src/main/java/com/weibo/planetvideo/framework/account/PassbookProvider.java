/*
 * Declares a single method that returns a passbook string to its caller.
 */
package com.weibo.planetvideo.framework.account;

public interface PassbookProvider {
    String getPassbook();
}
