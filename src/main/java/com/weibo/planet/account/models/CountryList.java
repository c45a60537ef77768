/*
 * Parses a country list from JSON into two lists: each key of the "all" object becomes an entry in
 * countries, and each object in the "common" array becomes an entry in commonContries. Each
 * Country gets an area name, a code and the strings from its rule.mcc array, with a missing mcc
 * array giving an empty one. Entries without a rule object are skipped.
 */
package com.weibo.planet.account.models;

import com.weibo.planet.framework.account.model.BaseModel;
import com.weibo.planet.framework.exception.WeiboParseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryList extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<Country> countries;
	public List<Country> commonContries;

	public CountryList(String json) throws WeiboParseException {
		super(json);
	}

	@Override
	public BaseModel initFromJsonObject(JSONObject json) {
		try {
			countries = new ArrayList<Country>();
			commonContries = new ArrayList<Country>();
			JSONObject all = json.optJSONObject("all");
			if (all != null) {
				fillAllCountries(all);
			}
			JSONArray contriesArray = json.optJSONArray("common");
			if (contriesArray != null) {
				fillCommonContries(contriesArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * In common entries the area name comes from the "area" field, null array elements are
	 * skipped, and optString turns bad mcc values into empty strings.
	 */
	private void fillCommonContries(JSONArray contriesArray) {
		JSONObject object;
		JSONArray mccJsonArrayObject;
		int length = contriesArray.length();
		for (int i = 0; i < length; i++) {
			object = contriesArray.optJSONObject(i);
			if (object != null) {
				String currentAreaStr = object.optString("area");
				JSONObject rule;
				String code = object.optString("code");
				rule = object.optJSONObject("rule");
				if (rule != null) {
					mccJsonArrayObject = rule.optJSONArray("mcc");
					if (mccJsonArrayObject == null) {
						mccJsonArrayObject = new JSONArray();
					}
					String[] mcc = new String[mccJsonArrayObject.length()];
					for (int j = 0; j < mccJsonArrayObject.length(); j++) {
						mcc[j] = mccJsonArrayObject.optString(j);
					}
					Country country = new Country(currentAreaStr, code);
					country.setMccs(mcc);
					commonContries.add(country);
				}
			}
		}
	}

	/**
	 * Here the area name is the key itself. getString throws JSONException where optString would
	 * not, and that exception aborts the rest of the parse.
	 */
	public void fillAllCountries(JSONObject all) throws JSONException {

		Iterator<String> keys = all.keys();
		String currentAreaStr;
		JSONObject object;
		JSONArray mccJsonArrayObject;
		JSONObject rule;
		String code;
		while (keys.hasNext()) {
			currentAreaStr = keys.next();
			object = all.optJSONObject(currentAreaStr);
			code = object.optString("code");
			rule = object.optJSONObject("rule");
			if (rule != null) {
				mccJsonArrayObject = rule.optJSONArray("mcc");
				if (mccJsonArrayObject == null) {
					mccJsonArrayObject = new JSONArray();
				}
				String[] mcc = new String[mccJsonArrayObject.length()];
				for (int i = 0; i < mccJsonArrayObject.length(); i++) {
					mcc[i] = mccJsonArrayObject.getString(i);
				}
				Country country = new Country(currentAreaStr, code);
				country.setMccs(mcc);
				countries.add(country);
			}
		}
	}

}
