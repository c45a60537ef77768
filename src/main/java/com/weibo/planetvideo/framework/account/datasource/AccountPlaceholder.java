/*
 * An empty public class: it declares no fields and no methods.
 */
package com.weibo.planetvideo.framework.account.datasource;

public class AccountPlaceholder {
}
