/*
 * Parses a country-code response into two lists of Country objects, each holding an area name, a
 * code and the mcc strings of its rule. initFromJsonObject resets both lists, then fills countries
 * from the "all" object, whose keys are area names, and after that fills commonCountries from the
 * "common" array, whose entries carry their own area. Entries without a rule object are left out
 * of either list.
 */
package com.weibo.planetvideo.account.models;

import com.weibo.planetvideo.framework.account.model.BaseAuthModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国家码列表
 */
public class CountryList extends BaseAuthModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Filled from the "all" object in its key iteration order, and rebuilt on every
     * initFromJsonObject call.
     */
    public List<Country> countries;
    public List<Country> commonCountries;

    public CountryList(String uid) {
        super(uid);
    }

    @Override
    public BaseAuthModel initFromJsonObject(JSONObject jsonData) {
        JSONObject item;
        try {
            countries = new ArrayList<>();
            commonCountries = new ArrayList<>();
            final String ALL = "all";
            item = jsonData.optJSONObject(ALL);
            if (item != null) {
                fillAllCountries(item);
            }
            final String COMMON = "common";
            JSONArray jsonArray = jsonData.optJSONArray(COMMON);
            if (jsonArray != null) {
                fillCommonCountries(jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    private void fillCommonCountries(JSONArray jsonArray) {
        String area, code;
        String[] mccs;
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null) {
                area = item.optString("area");
                code = item.optString("code");
                JSONObject ruleObject = item.optJSONObject("rule");
                if (ruleObject != null) {
                    JSONArray mccArray = ruleObject.optJSONArray("mcc");
                    // A rule with no mcc array yields an empty mccs array, not null; a missing
                    // area or code becomes an empty string through optString.
                    if (mccArray == null) mccArray = new JSONArray();
                    mccs = new String[mccArray.length()];
                    for (int k = 0; k < mccArray.length(); k++) {
                        mccs[k] = mccArray.optString(k);
                    }
                    Country country = new Country(area, code);
                    country.setMccs(mccs);
                    commonCountries.add(country);
                }
            }
        }
    }


    public void fillAllCountries(JSONObject jsonObject) throws JSONException {
        Iterator<String> areas = jsonObject.keys();
        while (areas.hasNext()) {
            // i advances together with j, so getString(i++) reads index 0, 1, 2 and so on, just as
            // j does; it restarts at 0 for each area.
            int i = 0;
            String area = areas.next();
            JSONObject item = jsonObject.optJSONObject(area);
            if (item == null) continue;
            String code = item.optString("code");
            JSONObject ruleObject = item.optJSONObject("rule");
            if (ruleObject != null) {
                JSONArray mccArray = ruleObject.optJSONArray("mcc");
                if (mccArray == null) mccArray = new JSONArray();
                String[] mccs = new String[mccArray.length()];
                for (int j = 0; j < mccArray.length(); j++) {
                    mccs[j] = mccArray.getString(i++);
                }
                Country country = new Country(area, code);
                country.setMccs(mccs);
                countries.add(country);
            }
        }
    }
}
