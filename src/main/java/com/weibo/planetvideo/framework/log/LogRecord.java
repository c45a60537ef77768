/*
 * The data LogSender reads from a record to build one analytics event.
 */
package com.weibo.planetvideo.framework.log;

import android.os.Bundle;

public interface LogRecord {

    String getAction();

    Bundle getParams();

    int getActType();

    Bundle getExtras();
}
