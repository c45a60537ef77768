package com.weibo.planetvideo.framework.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    /**
     * Counts chars above 255 as 2 and all others as 1, so "ab中" gives 4. A string of only spaces
     * and newlines gives 0; tabs count as content.
     */
    public static int getDisplayLength(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }

        int iLength = str.length();
        int iRet = 0;

        boolean isEmpty = true;
        for (int i = 0; i < iLength; i += Character.charCount(str.codePointAt(i))) {
            int charValue = str.codePointAt(i);
            if (isEmpty && (charValue != ' ' && charValue != '\n')) {
                isEmpty = false;
            }
            iRet += (charValue > 255 ? 2 : 1);
        }

        return isEmpty ? 0 : iRet;
    }

    public static int getHalfDisplayLength(String text){
        // Rounds up, so a length of 5 gives 3.
        return (int) Math.ceil(getDisplayLength(text) / 2.0);
    }


    /**
     * 分割字符串并进行过滤
     * 
     * @param textToSplit 待分割过滤的字符串
     * @param regex 分隔符
     * @param filterText 需要过滤掉的字符串 过滤掉空字符串需传入空字符 如：""
     * @return 过滤后的String数组
     */
    public static String[] splitAndFilter(String textToSplit, String regex, String filterText) {
        // A null text or regex returns a one-element array holding the text, which may be null.
        if (textToSplit == null || regex == null) {
            String[] bullet = new String[1];
            bullet[0] = textToSplit;
            return bullet;
        }

        // 一级分割
        String[] firstSplitTags = textToSplit.split(regex);
        // A null filter returns the raw split with empty pieces kept.
        if (filterText == null) {
            return firstSplitTags;
        }
        // 过滤并格式化为集合
        List<String> secondSplitTags = new ArrayList<String>();
        for (int i = 0; i < firstSplitTags.length; i++) {
            // An empty filter drops empty pieces; any other filter drops exact matches only.
            if (TextUtils.isEmpty(filterText)) {
                if (!TextUtils.isEmpty(firstSplitTags[i])) {
                    secondSplitTags.add(firstSplitTags[i]);
                }
            } else {
                if (!filterText.equals(firstSplitTags[i])) {
                    secondSplitTags.add(firstSplitTags[i]);
                }
            }
        }
        // 格式化为String[]
        String[] sectionArray = new String[secondSplitTags.size()];

        for (int i = 0; i < sectionArray.length; i++) {
            sectionArray[i] = secondSplitTags.get(i);
        }
        return sectionArray;
    }
}
