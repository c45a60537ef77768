/*
 * A serializable country or region record holding its name, dialling code, mcc list and a pinyin
 * form of the name. getPinyin computes the pinyin from the current name on its first call and
 * caches it. setName clears that cache so the next call recomputes it, while setCode and setMccs
 * leave it alone.
 */
package com.weibo.planetvideo.account.models;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.Serializable;

/**
 * 国家或地区：名称、区号和 mcc
 */
public class Country implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String code;
    private String[] mccs;
    /**
     * Cache for getPinyin, where null means not yet computed. It is not transient, so it is
     * serialized with the other fields.
     */
    private String pinyin;

    public Country() {
    }

    public Country(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Clearing the cache keeps getPinyin in step with the new name.
        this.pinyin = null;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String[] getMccs() {
        return mccs;
    }

    public void setMccs(String[] mccs) {
        this.mccs = mccs;
    }

    /**
     * The name in lowercase pinyin without tones, e.g. "日本" gives "riben"; other characters are
     * kept lowercased.
     */
    public String getPinyin() {
        if (pinyin == null) {
            pinyin = toPinyin(name);
        }
        return pinyin;
    }

    private static String toPinyin(String text) {
        // A null or empty name gives "", which getPinyin then caches like any other result.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // A character with several readings contributes only its first one. Characters
                // with no Hanyu reading, such as digits and Latin letters, give no readings and
                // fall through to the lowercase branch.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The error is only logged and readings stays null, so this character is kept
                // lowercased instead of the whole conversion failing.
                e.printStackTrace();
            }
            if (readings != null && readings.length > 0) {
                builder.append(readings[0]);
            } else {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }
}
