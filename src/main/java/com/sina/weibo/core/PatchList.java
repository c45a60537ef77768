/*
 * Holds the patch entries parsed from a JSON array, one PatchModel for each array element.
 */
package com.sina.weibo.core;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchList extends ApiResponse {

    public static ChangeQuickRedirect quickRedirect;
    /**
     * Null until parse(JSONArray) runs; after that it is a list, which may be empty.
     */
    private List<PatchModel> patches;

    public List<PatchModel> getPatches() {
        return patches;
    }

    public PatchList(String response) throws ConfigParseException {
        super(response);
    }

    /**
     * An object response fills nothing, so patches stays as it was.
     */
    @Override
    public ApiResponse parse(JSONObject response) {
        return this;
    }

    @Override
    public ApiResponse parse(JSONArray response) throws ConfigParseException {
        if (PatchProxy.isSupport(new Object[]{response}, this, quickRedirect, false, 86, new Class[]{JSONArray.class}, ApiResponse.class)) {
            return (ApiResponse) PatchProxy.accessDispatch(new Object[]{response}, this, quickRedirect, false, 86, new Class[]{JSONArray.class}, ApiResponse.class);
        }
        // A new list replaces any earlier one, so parsing again does not append to it.
        patches = new ArrayList<>();
        if (response != null) {
            try {
                // A JSONException, for example from an element that is not an object, ends the
                // loop. Models parsed before that element are kept.
                for (int i = 0; i < response.length(); i++) {
                    JSONObject addObj = response.getJSONObject(i);
                    if (addObj != null) {
                        PatchModel model = new PatchModel(addObj);
                        patches.add(model);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }


}
