/*
 * Base for config objects that fill themselves from server JSON text. parse(String) first tries to
 * read the text as a JSON object, falls back to a JSON array, and then calls whichever abstract
 * parse overload the subclass implements. The PatchProxy check at the top of a method lets a
 * loaded Robust patch take over the call; otherwise the body below runs.
 */
package com.sina.weibo.core;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponse {
    public static ChangeQuickRedirect changeQuickRedirect;


    protected static String parseErrorMessage = "Problem parsing API response";

    protected static String unknownErrorMessage = "Unknown error";

    /**
     * Parsing runs inside this constructor, before any subclass field initializers. A subclass
     * field that has an explicit initializer would overwrite the value parse gave it.
     */
    public ApiResponse(String data) throws ConfigParseException {
        parse(data);
    }

    public ApiResponse() {

    }


    public ApiResponse(JSONObject json) throws ConfigParseException {
        parse(json);
    }

    public ApiResponse parse(String data) throws ConfigParseException {
        if (PatchProxy.isSupport(new Object[]{data}, this, changeQuickRedirect, false, 17, new Class[]{String.class}, ApiResponse.class)) {
            return (ApiResponse) PatchProxy.accessDispatch(new Object[]{data}, this, changeQuickRedirect, false, 17, new Class[]{String.class}, ApiResponse.class);
        } else {
            JSONObject json;

            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();

                // The array result is ignored and this is returned. Text that is neither an object
                // nor an array prints both traces and ends in ConfigParseException.
                try {
                    JSONArray jsonArray = new JSONArray(data);

                    parse(jsonArray);

                    return this;

                } catch (JSONException f) {
                    f.printStackTrace();

                    throw new ConfigParseException(parseErrorMessage);
                }
            }

            parse(json);

            return this;
        }

    }

    public abstract ApiResponse parse(JSONArray json) throws ConfigParseException;

    public abstract ApiResponse parse(JSONObject json) throws ConfigParseException;
}
