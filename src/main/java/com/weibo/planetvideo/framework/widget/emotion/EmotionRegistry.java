/*
 * Keeps a process-wide catalog of emotions: a fixed built-in list plus extra ones read from local
 * storage, with an index for finding one by name. load() builds the built-in list, indexes it,
 * then merges stored packages; getEmotions() builds only the built-in list and index.
 * findEmotion() removes square brackets from the query and looks it up, calling load() first if no
 * index exists yet. The two static fields are shared state: the list is the ordered catalog and
 * the map points names at entries in it, so the two are filled together.
 */
package com.weibo.planetvideo.framework.widget.emotion;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.storage.StorageManager;

import java.util.ArrayList;
import java.util.HashMap;

public class EmotionRegistry {

    /**
     * Null means nothing has been built yet; load() and getEmotions() both test this field, not
     * the map, to decide whether to build. Built-in entries come first in declaration order and
     * stored ones are appended after them.
     */
    private static ArrayList<Emotion> emotions;
    // Keys are the simplified and traditional names without the surrounding brackets
    private static HashMap<String, Emotion> emotionsByName;

    /**
     * Runs its body only while the list is null, so it builds at most once. If getEmotions() ran
     * first, the list already exists and this returns at once, so stored emotions are never merged
     * for the rest of the process.
     */
    public synchronized static void load() {
        if (emotions == null) {
            initDefaultEmotions();
            // The index must exist before the stored emotions are merged, because the merge uses
            // it to skip names that are already present.
            buildNameMap();
            loadRemoteEmotions();
        }
    }

    /**
     * Returns the registry's own list object, not a copy, so any change a caller makes to it
     * changes the catalog. This path builds the built-in set only and never reads storage.
     */
    public synchronized static ArrayList<Emotion> getEmotions() {
        if (emotions == null) {
            initDefaultEmotions();
            buildNameMap();
        }
        return emotions;
    }

    /**
     * Replaces the whole map. Each emotion gives one key from getChsName() and, if non-empty, a
     * second from getChtName(), both with every '[' and ']' removed; for example "[可爱]" becomes
     * "可爱". When two entries produce the same key, the later one wins. getChsName() must not be
     * null here, or replace() throws.
     */
    private static void buildNameMap() {
        emotionsByName = new HashMap<>();

        for (Emotion e : emotions) {
            String wantKey = e.getChsName();
            wantKey = wantKey.replace("[", "").replace("]", "");
            emotionsByName.put(wantKey, e);

            if (!TextUtils.isEmpty(e.getChtName())) {
                wantKey = e.getChtName();
                wantKey = wantKey.replace("[", "").replace("]", "");
                emotionsByName.put(wantKey, e);
            }
        }
    }

    /**
     * Adds one emotion's keys with the same bracket-stripping rule as buildNameMap(), creating the
     * map if needed. Existing keys are overwritten, not kept.
     */
    private static void registerEmotion(Emotion emotion) {
        if (emotionsByName == null) {
            emotionsByName = new HashMap<>();
        }
        String wantKey = emotion.getChsName();
        wantKey = wantKey.replace("[", "").replace("]", "");
        emotionsByName.put(wantKey, emotion);

        if (!TextUtils.isEmpty(emotion.getChtName())) {
            wantKey = emotion.getChtName();
            wantKey = wantKey.replace("[", "").replace("]", "");
            emotionsByName.put(wantKey, emotion);
        }
    }

    /**
     * Null or empty input returns null without triggering any loading.
     */
    public static Emotion findEmotion(String emotionName) {
        if (TextUtils.isEmpty(emotionName)) {
            return null;
        }
        // Triggers a full load only when the index is missing; if getEmotions() already built it,
        // lookups see just the built-in set.
        if (emotionsByName == null) {
            load();
        }
        // Brackets anywhere in the query are dropped, so "[哈哈]" and "哈哈" both find the same entry,
        // and "[可愛]" finds the entry that also answers to "可爱".
        String wantKey = "" + emotionName;
        wantKey = wantKey.replace("[", "").replace("]", "");
        return emotionsByName.get(wantKey);
    }

    /**
     * Reads a stored list of emotion packages from StorageManager and appends new emotions to both
     * the list and the index. Any exception, including a failed cast or a missing service, is
     * swallowed and leaves the catalog as it was built so far.
     */
    private static void loadRemoteEmotions() {
        StorageManager sm = AppCore.getInstance().getService(StorageManager.class);
        try {
            ArrayList<EmotionPackage> remotes = (ArrayList<EmotionPackage>) sm
                    .loadObject("wcffemotion", "remoteEmotion", StorageManager.STRATEGY.KEEP,
                            EmotionPackage.class.getClassLoader());
            // A null or empty stored list means nothing to merge.
            if (remotes != null && remotes.size() > 0) {
                for (EmotionPackage pack : remotes) {
                    // Null packages and packages with no emotions are skipped instead of stopping
                    // the merge.
                    if (pack == null || pack.getEmotions() == null || pack.getEmotions().size() == 0)
                        continue;
                    for (Emotion e : pack.getEmotions()) {
                        // Only the simplified name is checked for duplicates, after bracket
                        // removal. Built-in entries therefore win over stored ones with the same
                        // simplified name, and earlier stored packages win over later ones. A
                        // stored emotion whose traditional name matches an existing key still
                        // passes this test and then takes over that key in registerEmotion(); for
                        // example, one with simplified "新表情" and traditional "可愛" would make "可愛"
                        // resolve to it instead of the built-in entry.
                        if (!TextUtils.isEmpty(e.getChsName())
                                && !emotionsByName.containsKey(e.getChsName().replace("[", "")
                                .replace("]", ""))) {
                            // The list and the index are updated together so every appended
                            // emotion can also be found by name.
                            emotions.add(e);
                            registerEmotion(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a fresh list on each call, discarding any earlier contents, including merged stored
     * emotions. The order of the calls below is the order callers of getEmotions() receive. Where
     * the second argument is empty, buildNameMap() adds only one key for that entry.
     */
    private static void initDefaultEmotions() {
        emotions = new ArrayList<>();
        emotions.add(new Emotion("微笑", "微笑", "", R.mipmap.d_hehe));
        emotions.add(new Emotion("可爱", "可愛", "", R.mipmap.d_keai));
        emotions.add(new Emotion("太开心", "太開心", "", R.mipmap.d_taikaixin));
        emotions.add(new Emotion("鼓掌", "鼓掌", "", R.mipmap.d_guzhang));
        emotions.add(new Emotion("嘻嘻", "", "", R.mipmap.d_xixi));
        emotions.add(new Emotion("哈哈", "", "", R.mipmap.d_haha));
        emotions.add(new Emotion("笑cry", "", "", R.mipmap.d_xiaoku));
        emotions.add(new Emotion("挤眼", "擠眼", "", R.mipmap.d_jiyan));
        emotions.add(new Emotion("馋嘴", "饞嘴", "", R.mipmap.d_chanzui));
        emotions.add(new Emotion("黑线", "黑線", "", R.mipmap.d_heixian));
        emotions.add(new Emotion("汗", "", "", R.mipmap.d_han));
        emotions.add(new Emotion("挖鼻", "", "", R.mipmap.d_wabishi));
        emotions.add(new Emotion("哼", "", "", R.mipmap.d_heng));
        emotions.add(new Emotion("怒", "", "", R.mipmap.d_nu));
        emotions.add(new Emotion("委屈", "", "", R.mipmap.d_weiqu));
        emotions.add(new Emotion("可怜", "可憐", "", R.mipmap.d_kelian));
        emotions.add(new Emotion("失望", "", "", R.mipmap.d_shiwang));
        emotions.add(new Emotion("悲伤", "悲傷", "", R.mipmap.d_beishang));
        emotions.add(new Emotion("泪", "淚", "", R.mipmap.d_lei));
        emotions.add(new Emotion("允悲", "", "", R.mipmap.d_yunbei));
        emotions.add(new Emotion("害羞", "", "", R.mipmap.d_haixiu));
        emotions.add(new Emotion("污", "", "", R.mipmap.d_wu));
        emotions.add(new Emotion("爱你", "愛你", "", R.mipmap.d_aini));
        emotions.add(new Emotion("亲亲", "親親", "", R.mipmap.d_qinqin));
        emotions.add(new Emotion("色", "", "", R.mipmap.d_huaxin));
        emotions.add(new Emotion("舔屏", "", "", R.mipmap.d_tian));
        emotions.add(new Emotion("憧憬", "憧憬", "", R.mipmap.d_xingxingyan));
        emotions.add(new Emotion("doge", "", "", R.mipmap.d_doge));
        emotions.add(new Emotion("喵喵", "", "", R.mipmap.d_miao));
        emotions.add(new Emotion("二哈", "", "", R.mipmap.d_erha));
        emotions.add(new Emotion("坏笑", "壞笑", "", R.mipmap.d_huaixiao));
        emotions.add(new Emotion("阴险", "", "", R.mipmap.d_yinxian));
        emotions.add(new Emotion("笑而不语", "笑而不語", "", R.mipmap.d_heiheihei));
        emotions.add(new Emotion("偷笑", "", "", R.mipmap.d_touxiao));
        emotions.add(new Emotion("酷", "", "", R.mipmap.d_ku));
        emotions.add(new Emotion("并不简单", "並不簡單", "", R.mipmap.d_bingbujiandan));
        emotions.add(new Emotion("思考", "", "", R.mipmap.d_sikao));
        emotions.add(new Emotion("疑问", "疑問", "", R.mipmap.d_yiwen));
        emotions.add(new Emotion("费解", "費解", "", R.mipmap.d_feijie));
        emotions.add(new Emotion("晕", "暈", "", R.mipmap.d_yun));
        emotions.add(new Emotion("衰", "", "", R.mipmap.d_shuai));
        emotions.add(new Emotion("骷髅", "骷髏", "", R.mipmap.d_kulou));
        emotions.add(new Emotion("嘘", "噓", "", R.mipmap.d_xu));
        emotions.add(new Emotion("闭嘴", "閉嘴", "", R.mipmap.d_bizui));
        emotions.add(new Emotion("傻眼", "", "", R.mipmap.d_shayan));
        emotions.add(new Emotion("吃惊", "吃驚", "", R.mipmap.d_chijing));
        emotions.add(new Emotion("吐", "", "", R.mipmap.d_tu));
        emotions.add(new Emotion("感冒", "", "", R.mipmap.d_ganmao));
        emotions.add(new Emotion("生病", "", "", R.mipmap.d_shengbing));
        emotions.add(new Emotion("拜拜", "", "", R.mipmap.d_baibai));
        emotions.add(new Emotion("鄙视", "鄙視", "", R.mipmap.d_bishi));
        emotions.add(new Emotion("白眼", "白眼", "", R.mipmap.d_landelini));
        emotions.add(new Emotion("左哼哼", "", "", R.mipmap.d_zuohengheng));
        emotions.add(new Emotion("右哼哼", "", "", R.mipmap.d_youhengheng));
        emotions.add(new Emotion("抓狂", "", "", R.mipmap.d_zhuakuang));
        emotions.add(new Emotion("怒骂", "怒罵", "", R.mipmap.d_numa));
        emotions.add(new Emotion("打脸", "打臉", "", R.mipmap.d_dalian));
        emotions.add(new Emotion("顶", "頂", "", R.mipmap.d_ding));
        emotions.add(new Emotion("互粉", "", "", R.mipmap.f_hufen));
        emotions.add(new Emotion("钱", "錢", "", R.mipmap.d_qian));
        emotions.add(new Emotion("哈欠", "哈欠", "", R.mipmap.d_dahaqi));
        emotions.add(new Emotion("困", "", "", R.mipmap.d_kun));
        emotions.add(new Emotion("睡", "睡", "", R.mipmap.d_shuijiao));
        emotions.add(new Emotion("吃瓜", "吃瓜", "", R.mipmap.d_chigua));
        emotions.add(new Emotion("抱抱", "", "", R.mipmap.d_baobao));
        emotions.add(new Emotion("摊手", "攤手", "", R.mipmap.d_tanshou));
        emotions.add(new Emotion("跪了", "跪了", "", R.mipmap.d_guile));
        emotions.add(new Emotion("心", "", "", R.mipmap.l_xin));
        emotions.add(new Emotion("伤心", "傷心", "", R.mipmap.l_shangxin));
        emotions.add(new Emotion("鲜花", "鮮花", "", R.mipmap.w_xianhua));
        emotions.add(new Emotion("男孩儿", "", "", R.mipmap.d_nanhaier));
        emotions.add(new Emotion("女孩儿", "", "", R.mipmap.d_nvhaier));
        emotions.add(new Emotion("握手", "", "", R.mipmap.h_woshou));
        emotions.add(new Emotion("作揖", "作揖", "", R.mipmap.h_zuoyi));
        emotions.add(new Emotion("赞", "贊", "", R.mipmap.h_zan));
        emotions.add(new Emotion("耶", "", "", R.mipmap.h_ye));
        emotions.add(new Emotion("good", "", "", R.mipmap.h_good));
        emotions.add(new Emotion("弱", "", "", R.mipmap.h_ruo));
        emotions.add(new Emotion("NO", "NO", "", R.mipmap.h_buyao));
        emotions.add(new Emotion("ok", "", "", R.mipmap.h_ok));
        emotions.add(new Emotion("haha", "", "", R.mipmap.h_haha));
        emotions.add(new Emotion("来", "來", "", R.mipmap.h_lai));
        emotions.add(new Emotion("拳头", "拳頭", "", R.mipmap.h_quantou));
        emotions.add(new Emotion("加油", "", "", R.mipmap.h_jiayou));
        emotions.add(new Emotion("熊猫", "熊貓", "", R.mipmap.d_xiongmao));
        emotions.add(new Emotion("兔子", "兔子", "", R.mipmap.d_tuzi));
        emotions.add(new Emotion("猪头", "豬頭", "", R.mipmap.d_zhutou));
        emotions.add(new Emotion("草泥马", "草泥馬", "", R.mipmap.d_shenshou));
        emotions.add(new Emotion("奥特曼", "奧特曼", "", R.mipmap.d_aoteman));
        emotions.add(new Emotion("太阳", "太陽", "", R.mipmap.w_taiyang));
        emotions.add(new Emotion("月亮", "", "", R.mipmap.w_yueliang));
        emotions.add(new Emotion("浮云", "浮雲", "", R.mipmap.w_fuyun));
        emotions.add(new Emotion("下雨", "", "", R.mipmap.w_xiayu));
        emotions.add(new Emotion("沙尘暴", "沙塵暴", "", R.mipmap.w_shachenbao));
        emotions.add(new Emotion("微风", "微風", "", R.mipmap.w_weifeng));
        emotions.add(new Emotion("围观", "圍觀", "", R.mipmap.o_weiguan));
        emotions.add(new Emotion("飞机", "飛機", "", R.mipmap.o_feiji));
        emotions.add(new Emotion("照相机", "", "", R.mipmap.o_zhaoxiangji));
        emotions.add(new Emotion("话筒", "話筒", "", R.mipmap.o_huatong));
        emotions.add(new Emotion("音乐", "音樂", "", R.mipmap.o_yinyue));
        emotions.add(new Emotion("蜡烛", "蠟燭", "", R.mipmap.o_lazhu));
        emotions.add(new Emotion("喜", "", "", R.mipmap.f_xi));
        emotions.add(new Emotion("给力", "給力", "", R.mipmap.f_geili));
        emotions.add(new Emotion("威武", "", "", R.mipmap.f_v5));
        emotions.add(new Emotion("干杯", "乾杯", "", R.mipmap.o_ganbei));
        emotions.add(new Emotion("蛋糕", "", "", R.mipmap.o_dangao));
        emotions.add(new Emotion("礼物", "禮物", "", R.mipmap.o_liwu));
        emotions.add(new Emotion("钟", "鐘", "", R.mipmap.o_zhong));
        emotions.add(new Emotion("肥皂", "", "", R.mipmap.d_feizao));
        emotions.add(new Emotion("绿丝带", "綠絲帶", "", R.mipmap.o_lvsidai));
        emotions.add(new Emotion("围脖", "圍脖", "", R.mipmap.o_weibo));
        emotions.add(new Emotion("浪", "", "", R.mipmap.d_lang));
        // Last built-in entry; any stored emotions merged by loadRemoteEmotions() are appended
        // after it.
        emotions.add(new Emotion("最右", "", "", R.mipmap.d_zuiyou));
    }
}
