/*
 * Counts display width of a string: each code point above 255 counts 2, every other counts 1, and
 * null, empty or all space/newline strings count 0.
 */
package com.weibo.planetvideo.composer.util;

import android.text.TextUtils;

/**
 * 文字显示长度统计
 * 非英文字符算2个长度，英文/半角符号算1个长度
 */

public class TextLength {

    public static int displayLength(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int length = str.length();
        int count = 0;
        boolean allSpace = true;
        // Stepping by charCount treats a surrogate pair as one code point, so "ab中" is 4 and an
        // emoji counts 2, not 4. A tab is not treated as space.
        for (int i = 0; i < length; i += Character.charCount(str.codePointAt(i))) {
            int tmp = str.codePointAt(i);
            allSpace = allSpace && (tmp == ' ' || tmp == '\n');
            if (tmp > 255) {
                count += 2;
            } else {
                count += 1;
            }
        }
        if (allSpace) { // 判断是否全是空格或换行
            count = 0;
        }
        return count;
    }

}
