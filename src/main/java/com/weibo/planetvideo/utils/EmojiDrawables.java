/*
 * Maps bracketed text tokens to drawable resource ids and turns a token into a Drawable. The
 * static initializer fills one shared map through putEmoji when the class loads, before any lookup
 * can run. getEmojiDrawable then resolves a token against that map using the application's
 * resources. The map is public, so callers can also iterate it directly, for example to list every
 * supported token.
 */
package com.weibo.planetvideo.utils;

import android.graphics.drawable.Drawable;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.base.BaseApp;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class EmojiDrawables {
    /**
     * Declared as HashMap but built as a LinkedHashMap, so iteration returns tokens in the order
     * the static block inserts them, starting with the first putEmoji call below. Lookups by token
     * are exact string matches, including the square brackets and letter case: "[ok]" matches, but
     * "ok" or "[OK]" does not.
     */
    public final static HashMap<String, Integer> emojiResources = new LinkedHashMap<>();

    static {
        // Insertion order here is the public iteration order of emojiResources. Adding, removing
        // or reordering lines changes what callers see when they walk the map, not only which
        // tokens resolve.
        putEmoji("[微笑]", R.mipmap.d_hehe);
        putEmoji("[可爱]", R.mipmap.d_keai);
        putEmoji("[太开心]", R.mipmap.d_taikaixin);
        putEmoji("[鼓掌]", R.mipmap.d_guzhang);
        putEmoji("[嘻嘻]", R.mipmap.d_xixi);
        putEmoji("[哈哈]", R.mipmap.d_haha);
        putEmoji("[笑cry]", R.mipmap.d_xiaoku);
        putEmoji("[挤眼]", R.mipmap.d_jiyan);
        putEmoji("[馋嘴]", R.mipmap.d_chanzui);
        putEmoji("[黑线]", R.mipmap.d_heixian);
        putEmoji("[汗]", R.mipmap.d_han);
        putEmoji("[挖鼻]", R.mipmap.d_wabishi);
        putEmoji("[哼]", R.mipmap.d_heng);
        putEmoji("[怒]", R.mipmap.d_nu);
        putEmoji("[委屈]", R.mipmap.d_weiqu);
        putEmoji("[可怜]", R.mipmap.d_kelian);
        putEmoji("[失望]", R.mipmap.d_shiwang);
        putEmoji("[悲伤]", R.mipmap.d_beishang);
        putEmoji("[泪]", R.mipmap.d_lei);
        putEmoji("[允悲]", R.mipmap.d_yunbei);
        putEmoji("[害羞]", R.mipmap.d_haixiu);
        putEmoji("[污]", R.mipmap.d_wu);
        putEmoji("[爱你]", R.mipmap.d_aini);
        putEmoji("[亲亲]", R.mipmap.d_qinqin);
        putEmoji("[色]", R.mipmap.d_huaxin);
        putEmoji("[舔屏]", R.mipmap.d_tian);
        putEmoji("[憧憬]", R.mipmap.d_xingxingyan);
        putEmoji("[doge]", R.mipmap.d_doge);
        putEmoji("[喵喵]", R.mipmap.d_miao);
        putEmoji("[二哈]", R.mipmap.d_erha);
        putEmoji("[坏笑]", R.mipmap.d_huaixiao);
        putEmoji("[阴险]", R.mipmap.d_yinxian);
        putEmoji("[笑而不语]", R.mipmap.d_heiheihei);
        putEmoji("[偷笑]", R.mipmap.d_touxiao);
        putEmoji("[酷]", R.mipmap.d_ku);
        putEmoji("[并不简单]", R.mipmap.d_bingbujiandan);
        putEmoji("[思考]", R.mipmap.d_sikao);
        putEmoji("[疑问]", R.mipmap.d_yiwen);
        putEmoji("[费解]", R.mipmap.d_feijie);
        putEmoji("[晕]", R.mipmap.d_yun);
        putEmoji("[衰]", R.mipmap.d_shuai);
        putEmoji("[骷髅]", R.mipmap.d_kulou);
        putEmoji("[嘘]", R.mipmap.d_xu);
        putEmoji("[闭嘴]", R.mipmap.d_bizui);
        putEmoji("[傻眼]", R.mipmap.d_shayan);
        putEmoji("[吃惊]", R.mipmap.d_chijing);
        putEmoji("[吐]", R.mipmap.d_tu);
        putEmoji("[感冒]", R.mipmap.d_ganmao);
        putEmoji("[生病]", R.mipmap.d_shengbing);
        putEmoji("[拜拜]", R.mipmap.d_baibai);
        putEmoji("[鄙视]", R.mipmap.d_bishi);
        putEmoji("[白眼]", R.mipmap.d_landelini);
        putEmoji("[左哼哼]", R.mipmap.d_zuohengheng);
        putEmoji("[右哼哼]", R.mipmap.d_youhengheng);
        putEmoji("[抓狂]", R.mipmap.d_zhuakuang);
        putEmoji("[怒骂]", R.mipmap.d_numa);
        putEmoji("[打脸]", R.mipmap.d_dalian);
        putEmoji("[顶]", R.mipmap.d_ding);
        putEmoji("[互粉]", R.mipmap.f_hufen);
        putEmoji("[钱]", R.mipmap.d_qian);
        putEmoji("[哈欠]", R.mipmap.d_dahaqi);
        putEmoji("[困]", R.mipmap.d_kun);
        putEmoji("[睡]", R.mipmap.d_shuijiao);
        putEmoji("[吃瓜]", R.mipmap.d_chigua);
        putEmoji("[抱抱]", R.mipmap.d_baobao);
        putEmoji("[摊手]", R.mipmap.d_tanshou);
        putEmoji("[跪了]", R.mipmap.d_guile);
        putEmoji("[心]", R.mipmap.l_xin);
        putEmoji("[伤心]", R.mipmap.l_shangxin);
        putEmoji("[鲜花]", R.mipmap.w_xianhua);
        putEmoji("[男孩儿]", R.mipmap.d_nanhaier);
        putEmoji("[女孩儿]", R.mipmap.d_nvhaier);
        putEmoji("[握手]", R.mipmap.h_woshou);
        putEmoji("[作揖]", R.mipmap.h_zuoyi);
        putEmoji("[赞]", R.mipmap.h_zan);
        putEmoji("[耶]", R.mipmap.h_ye);
        putEmoji("[good]", R.mipmap.h_good);
        putEmoji("[弱]", R.mipmap.h_ruo);
        putEmoji("[NO]", R.mipmap.h_buyao);
        putEmoji("[ok]", R.mipmap.h_ok);
        putEmoji("[haha]", R.mipmap.h_haha);
        putEmoji("[来]", R.mipmap.h_lai);
        putEmoji("[拳头]", R.mipmap.h_quantou);
        putEmoji("[加油]", R.mipmap.h_jiayou);
        putEmoji("[熊猫]", R.mipmap.d_xiongmao);
        putEmoji("[兔子]", R.mipmap.d_tuzi);
        putEmoji("[猪头]", R.mipmap.d_zhutou);
        putEmoji("[草泥马]", R.mipmap.d_shenshou);
        putEmoji("[奥特曼]", R.mipmap.d_aoteman);
        putEmoji("[太阳]", R.mipmap.w_taiyang);
        putEmoji("[月亮]", R.mipmap.w_yueliang);
        putEmoji("[浮云]", R.mipmap.w_fuyun);
        putEmoji("[下雨]", R.mipmap.w_xiayu);
        putEmoji("[沙尘暴]", R.mipmap.w_shachenbao);
        putEmoji("[微风]", R.mipmap.w_weifeng);
        putEmoji("[围观]", R.mipmap.o_weiguan);
        putEmoji("[飞机]", R.mipmap.o_feiji);
        putEmoji("[照相机]", R.mipmap.o_zhaoxiangji);
        putEmoji("[话筒]", R.mipmap.o_huatong);
        putEmoji("[音乐]", R.mipmap.o_yinyue);
        putEmoji("[蜡烛]", R.mipmap.o_lazhu);
        putEmoji("[喜]", R.mipmap.f_xi);
        putEmoji("[给力]", R.mipmap.f_geili);
        putEmoji("[威武]", R.mipmap.f_v5);
        putEmoji("[干杯]", R.mipmap.o_ganbei);
        putEmoji("[蛋糕]", R.mipmap.o_dangao);
        putEmoji("[礼物]", R.mipmap.o_liwu);
        putEmoji("[钟]", R.mipmap.o_zhong);
        putEmoji("[肥皂]", R.mipmap.d_feizao);
        putEmoji("[绿丝带]", R.mipmap.o_lvsidai);
        putEmoji("[围脖]", R.mipmap.o_weibo);
        putEmoji("[浪]", R.mipmap.d_lang);
        putEmoji("[最右]", R.mipmap.d_zuiyou);
    }

    /**
     * Keeps the first mapping for a key: a later putEmoji with the same token is silently ignored
     * rather than overwriting it. Reordering entries with repeated keys would change which
     * resource wins.
     */
    private static void putEmoji(String key, int resId) {
        if (!emojiResources.containsKey(key)) {
            emojiResources.put(key, resId);
        }
    }

    /**
     * Returns null for any token not in the map, including null. The containsKey check comes
     * before get, so the Integer from get is never null when it is unboxed into the resource id.
     */
    public static Drawable getEmojiDrawable(String emojiKey) {
        if (emojiResources.containsKey(emojiKey)) {
            // Loads through the application-wide Resources from BaseApp.getApp(), so no activity
            // theme is applied. Each call loads the drawable again through Resources rather than
            // returning one kept in this class.
            return BaseApp.getApp().getResources().getDrawable(emojiResources.get(emojiKey));
        }
        return null;
    }
}
