/*
 * Builds statistics stacks for a page from how it was reached. fromIntent and fromSavedBundle
 * start from a stack saved in the extras, or a new one-entry stack. They then merge luicode, lfid
 * and source_sight from a URI or the bundle into the top entry, stored there as uicode, fid and
 * source_sight. fromProvider and stackFromProvider build the same kinds of objects from a
 * StatisticsContext instead.
 */
package com.weibo.planetvideo.framework.statistics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.base.StatisticsContext;

public class StatisticsInfoFactory {

    /**
     *
     * @param intent 跳转的intent，先取intent.getData()，为空时取extras中的scheme_data_uri
     *
     * @return 以intent构造的Stack<StatisticsInfo>
     */
    @SuppressWarnings("JavaDoc")

    public static StackStatisticsInfo fromIntent(Intent intent){
        //null point check
        if(intent == null){
            return null;
        }
        Bundle args = intent.getExtras();
        StackStatisticsInfo statisticsInfo = fromSavedBundle(args);
        // fromSavedBundle returns null only for null extras, so this branch covers intents without
        // extras; a null top entry gets a fresh one pushed.
        if(statisticsInfo == null){
            statisticsInfo = new StackStatisticsInfo();
            statisticsInfo.push(new SessionStatisticsInfo());
        }else if(statisticsInfo.peek() == null){
            statisticsInfo.push(new SessionStatisticsInfo());
        }
        // When the intent has no data, the extras' scheme_data_uri is used. In that case
        // fromSavedBundle has already merged the same values, so merging again only rewrites them.
        Uri uri = intent.getData();
        //intent无data时从bundle取
        if(uri == null && args != null){
            String dataUri = args.getString("scheme_data_uri");
            if(!TextUtils.isEmpty(dataUri)){
                uri = Uri.parse(dataUri);
            }
        }

        SessionStatisticsInfo currentInfo = fromUri(uri);
        StatisticsInfo  peeked = statisticsInfo.peek();
        if(peeked != null){
            // fromUri yields null for a missing or opaque URI, and SessionStatisticsInfo.merge
            // then changes nothing.
            peeked.merge(currentInfo);
        }
        return statisticsInfo;
    }

    /**
     * 从uri中取出特定值
     *
     * @param uri uri
     *
     * @return StatisticsInfo
     */
    @SuppressWarnings("JavaDoc")

    private static SessionStatisticsInfo fromUri(Uri uri) {
        // Opaque URIs are rejected first because Uri.getQueryParameter throws
        // UnsupportedOperationException on them.
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        String luicode = uri.getQueryParameter("luicode");
        String lfid = uri.getQueryParameter("lfid");
        String source = uri.getQueryParameter(SessionLog.KEY_SOURCE);
        SessionStatisticsInfo statisticsInfo = new SessionStatisticsInfo();
        // The incoming luicode and lfid become this entry's uicode and fid. For example, the query
        // luicode=100&lfid=abc gives {uicode:100, fid:abc}. Empty parameters are skipped.
        if(!TextUtils.isEmpty(luicode)){
            statisticsInfo.put(SessionLog.KEY_UI_CODE,luicode);
        }
        if(!TextUtils.isEmpty(lfid)){
            statisticsInfo.put(SessionLog.KEY_FID,lfid);
        }
        if(!TextUtils.isEmpty(source)){
            statisticsInfo.put(SessionLog.KEY_SOURCE,source);
        }
        return statisticsInfo;
    }

    /**
     * 从Bundle中取出特定值
     *
     * @param arg Intent跳转时携带的Bundle参数
     * @return StatisticsInfo
     */

    @SuppressWarnings("JavaDoc")
    private static SessionStatisticsInfo fromBundle(Bundle arg) {
        // arg must be non-null; the only caller checks it first.
        String luicode = arg.getString("luicode");
        String lfid = arg.getString("lfid");
        String source = arg.getString(SessionLog.KEY_SOURCE);
        SessionStatisticsInfo statisticsInfo = new SessionStatisticsInfo();
        if(!TextUtils.isEmpty(luicode)){
            statisticsInfo.put(SessionLog.KEY_UI_CODE,luicode);
        }
        if(!TextUtils.isEmpty(lfid)){
            statisticsInfo.put(SessionLog.KEY_FID,lfid);
        }

        if(!TextUtils.isEmpty(source)){
            statisticsInfo.put(SessionLog.KEY_SOURCE,source);
        }
        return statisticsInfo;
    }


    /**
     * Returns the stack saved under "key_statisticsInfo", or a new one-entry stack when there is
     * none; null only for null args. A non-empty scheme_data_uri is read in preference to plain
     * luicode/lfid extras.
     */
    public static StackStatisticsInfo fromSavedBundle(Bundle args){
        //null point check
        if(args == null){
            return null;
        }
        // The saved stack is used as is, so the merge below modifies the deserialized stack's top
        // entry.
        StackStatisticsInfo popedStatisticsInfo = (StackStatisticsInfo) args.getSerializable("key_statisticsInfo");
        String dataUri = args.getString("scheme_data_uri");

        SessionStatisticsInfo currentInfo;
        if(!TextUtils.isEmpty(dataUri)){
           currentInfo = fromUri(Uri.parse(dataUri));
        }else {
            currentInfo = fromBundle(args);
        }
        StatisticsInfo peeked = null;
        if(popedStatisticsInfo != null){
             peeked = popedStatisticsInfo.peek();
        }

        if(peeked == null) {
            peeked = new SessionStatisticsInfo();
            if(popedStatisticsInfo == null){
                popedStatisticsInfo = new StackStatisticsInfo();
            }
            popedStatisticsInfo.push(peeked);
        }
        peeked.merge(currentInfo);
        return popedStatisticsInfo;
    }

    /**
     * 提取出Provider中的统计信息
     *
     * @param provider provider
     * @return StatisticsInfo
     */

    @SuppressWarnings("JavaDoc")
    public static StatisticsInfo fromProvider(StatisticsContext provider) {
        SessionStatisticsInfo data = new SessionStatisticsInfo();
        // Copies the provider's session log into the info and extras maps; a null log gives an
        // empty info.
        SessionLog statisticsLog = provider.getSessionLog();
        if(statisticsLog != null){
            data.put(statisticsLog.content());
            data.putExtras(statisticsLog.extras());
        }
        return data;
    }

    public static StackStatisticsInfo stackFromProvider(StatisticsContext provider){
        StackStatisticsInfo info = new StackStatisticsInfo();
        // getLastStatisticsInfo returns a StackStatisticsInfo, so this call picks the overload
        // that appends its entries and skips null. The provider's current info then goes on top.
        info.push(provider.getLastStatisticsInfo());
        info.push(provider.getStatisticsInfo());
        return info;

    }
}
