/*
 * Serializable log of page-session statistics kept as two string maps: contents for top-level keys
 * such as uicode, fid and source_sight, and extras for the nested ext object. It can be filled key
 * by key, merged from another SessionLog, or parsed from a JSON string by create, which splits the
 * ext object off into extras.
 */
package com.weibo.planetvideo.framework.statistics;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.gson.ExtraJSONObject;
import com.weibo.planetvideo.framework.utils.BundleJsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionLog implements Serializable{

    private static final long serialVersionUID = 2606260450607333524L;

    public static final String KEY_UI_CODE = "uicode";
    public static final String KEY_FID = "fid";
    public static final String KEY_EXT = "ext";
    public static final String KEY_SOURCE= "source_sight";

    private Map<String,String> contents = new HashMap<>();
    private Map<String,String> extras = new HashMap<>();

    public SessionLog(){

    }

    public SessionLog(JSONObject jsonObject){
        putJsonObjectLog(jsonObject);
    }

    public void put(String key, String value){
        contents.put(key,value);
    }

    public void putAll(Map<String,String> bundle){
        contents.putAll(bundle);
    }

    /**
     * The putUiCode, putFid and putSource setters skip null or empty values, so an existing entry
     * is kept; put itself stores anything.
     */
    public void putUiCode(String code){
        if(!TextUtils.isEmpty(code)){
            put(KEY_UI_CODE,code);
        }
    }

    public String getUiCode(){
        return contents.get(KEY_UI_CODE);
    }

    public void putFid(String fid){
        if(!TextUtils.isEmpty(fid)){
            put(KEY_FID,fid);
        }
    }

    public void putSource(String source){
        if(!TextUtils.isEmpty(source)){
            put(KEY_SOURCE,source);
        }
    }


    public void putExtras(String key, String value){
        extras.put(key,value);
    }

    public void putAllExtras(Map<String,String> extras){
      this.extras.putAll(extras);
    }
    
    private void putJsonObjectLog(JSONObject object){
        // Example: {"uicode":"10","ext":{"a":"1"}} gives contents {uicode:10} and extras {a:1}.
        // The ext key is removed first so it does not appear in contents.
        Map<String,String> sessions = BundleJsonUtils.jsonToMap(object);
        sessions.remove(KEY_EXT);
        
        //put session log
        putAll(sessions);

        //ext
        JSONObject extObj = object.optJSONObject(KEY_EXT);
        if(extObj != null){
            Map<String,String> extsMap =  BundleJsonUtils.jsonToMap(extObj);
            putAllExtras(extsMap);            
        }
    }

    /**
     * Returns the live map, so a caller's changes alter this log.
     */
    public Map<String,String> content(){
        return contents;
    }

    public Map<String,String> extras(){
        return extras;
    }

    public void merge(SessionLog sessionLog){
        if(sessionLog == null){
            return;
        }

        // On key clashes, the incoming log's values overwrite this one's.
        this.contents.putAll(sessionLog.contents);
        this.extras.putAll(sessionLog.extras);
    }


    /**
     * Declares JSONException for input that does not parse as JSON.
     */
    public static SessionLog create(String sessionLogString) throws JSONException {
        ExtraJSONObject sessionLogObj = new ExtraJSONObject(sessionLogString);
        return new SessionLog(sessionLogObj);
    }


}
