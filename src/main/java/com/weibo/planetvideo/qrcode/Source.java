package com.weibo.planetvideo.qrcode;

/**
 * Where the scan was started from.
 */
enum Source {
  NATIVE_APP_INTENT,
  ZXING_LINK,
  NONE
}
