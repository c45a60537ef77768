/*
 * Parses a JSON array string into a list of Phone entries, throwing ParseException only when the
 * string itself is not a JSON array.
 */
package com.weibo.planetvideo.account.models;

import com.weibo.planetvideo.framework.exception.ParseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneList implements Serializable {

    private List<Phone> lists;

    public PhoneList(String source) throws ParseException {
        try {
            JSONArray jsonArray = new JSONArray(source);
            lists = new ArrayList<>();
            JSONObject phoneObject;
            // Elements that are not JSON objects make getJSONObject throw; the inner catch skips
            // them, so one bad element does not fail the whole list.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    phoneObject = jsonArray.getJSONObject(i);
                    if (phoneObject != null) {
                        lists.add(new Phone(phoneObject));
                    }
                } catch (JSONException e) {

                }
            }
        } catch (JSONException e) {
            throw new ParseException("parse api response");
        }
    }

    /**
     * Returns the internal list itself, so changes made by callers affect it; a fresh empty list
     * is returned only when lists is null.
     */
    public List<Phone> getLists() {
        return lists == null ? new ArrayList<Phone>() : lists;
    }
}
