/*
 * Serializable stack of StatisticsInfo entries, one per page in navigation order, with the current
 * page on top. getInfo merges the top entry with the page below it, renamed to luicode/lfid.
 * getExtras can join uicode and fid values from several lower levels into luicode and lfid chains.
 */
package com.weibo.planetvideo.framework.statistics;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

@SuppressWarnings("unused")
public class StackStatisticsInfo implements Serializable {

    protected Stack<StatisticsInfo> mInfoStack = new Stack<>();

    public void push(StatisticsInfo info) {
        mInfoStack.push(info);
    }

    /**
     * Appends the other stack's entries on top of this one, bottom first, so their order is kept;
     * null is ignored.
     */
    public void push(StackStatisticsInfo info) {
        if (info == null) {
            return;
        }
        Stack<StatisticsInfo> stack = info.mInfoStack;
        mInfoStack.addAll(stack);
    }

    /**
     * pop and peek come from java.util.Stack and throw EmptyStackException on an empty stack.
     */
    public StatisticsInfo pop() {
        return mInfoStack.pop();
    }

    public StatisticsInfo peek() {
        return mInfoStack.peek();
    }

    /**
     * Returns the top entry only when at least two are held; with zero or one it returns null.
     */
    public StatisticsInfo getCurrentStatisticsInfo(){
        int size = mInfoStack.size();
        //当前持有的statisticsInfo
        if(size > 1){
            return mInfoStack.get(size-1);
        }
        return null;
    }


    /**
     * 获得当前页统计数据(uicode,fid)+栈中上一条数据统计数据(uicode,fid -> luicode,lfid)
     */
    public Map<String, String> getInfo() {
        Map<String, String> info = new HashMap<>();
        int size = mInfoStack.size();
        //自己是root，获取自己的后，返回
        if(size == 1){
            StatisticsInfo selfInfo = mInfoStack.get(size-1);
            Map<String, String> contentInfo = selfInfo.getInfo();
            if(contentInfo != null){
                info.putAll(contentInfo);
            }
        }else if(size > 1){
            // Example: bottom {uicode:A,fid:F} under top {uicode:B} gives
            // {luicode:A,lfid:F,uicode:B}. The top's own map is applied last, so its keys win. An
            // empty stack gives an empty map.
            StatisticsInfo lastInfo = mInfoStack.get(size-2);
            Map<String, String> lastInfoContent = createLaseStatisticsInfo(lastInfo);
            if(lastInfoContent != null){
                info.putAll(lastInfoContent);
            }

            //若持有获取自己的
            StatisticsInfo selfInfo = mInfoStack.get(size-1);
            Map<String, String> contentInfo = selfInfo.getInfo();
            if(contentInfo != null){
                info.putAll(contentInfo);
            }
        }
        return info;
    }


    public Map<String, String> getExtras() {
        return getExtras(0);
    }

    /**
     * With a single entry, extLevel is ignored. The luicode and lfid chains are added only when
     * two or more entries exist and extLevel is above 0, and they overwrite same-named keys from
     * the top's extras.
     */
    public Map<String, String> getExtras(int extLevel) {
        Map<String, String> extras = new HashMap<>();
        int size = mInfoStack.size();
        //自己是root，获取自己的后，返回
        if (size == 1) {
            StatisticsInfo selfInfo = mInfoStack.get(size - 1);
            Map<String, String> contentInfo = selfInfo.getExtras();
            if (contentInfo != null) {
                extras.putAll(contentInfo);
            }

        } else if (size > 1) {
            //若持有获取自己的
            StatisticsInfo selfInfo = mInfoStack.get(size - 1);
            Map<String, String> selfExtra = selfInfo.getExtras();
            if(selfExtra != null){
                extras.putAll(selfExtra);
            }

            //若持有获取循环上一层的
            if(extLevel > 0){
                extras.put("luicode", getExtCode(extLevel, size, SessionLog.KEY_UI_CODE, "_"));
                extras.put("lfid", getExtCode(extLevel, size, SessionLog.KEY_FID, "$$"));
            }
        }
        return extras;
    }


    /**
     * Walks down from the entry just below the top for up to levelTimes entries, prepending each
     * value so the deepest comes first. Example: uicodes u0,u1,u2,u3 with levelTimes 2 read u2
     * then u1 and give u1_u2; two entries with levelTimes 3 stop after u0. A missing value adds an
     * empty string, but the separator is still inserted.
     */
    private String getExtCode(int levelTimes, int maxSize, String keyCode, String split) {
        StringBuilder catCode = new StringBuilder();

        for (int i = 1; i <= levelTimes; i++) {
            int index = maxSize - i - 1;
            if (index < 0) {
                break;
            }

            Map<String, String> targetMap = mInfoStack.get(index).getInfo();
            String lastLevelCode = targetMap.get(keyCode);
            if (i > 1) {
                catCode.insert(0, split);
            }
            catCode.insert(0, lastLevelCode == null ? "" : lastLevelCode);

        }

        return catCode.toString();

    }


    /**
     * Returns an empty map for a null entry but null when the entry's info map is null; empty
     * uicode or fid values are left out.
     */
    private Map<String,String> createLaseStatisticsInfo(StatisticsInfo info){
        Map<String, String> lastInfo = new HashMap<>();
        if(info == null){
            return lastInfo;
        }

        Map<String, String> map = info.getInfo();
        if(map == null){
            return null;
        }
        String uicode = map.get(SessionLog.KEY_UI_CODE);
        String fid = map.get(SessionLog.KEY_FID);
        if(!TextUtils.isEmpty(uicode)){
            lastInfo.put("luicode",uicode);
        }

        if(!TextUtils.isEmpty(fid)){
            lastInfo.put("lfid",fid);
        }

        return lastInfo;
    }

}
