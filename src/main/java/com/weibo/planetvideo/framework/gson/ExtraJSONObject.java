package com.weibo.planetvideo.framework.gson;

import com.google.gson.annotations.JsonAdapter;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Gson converts this type through ExtraJSONObjectParser instead of reflecting over its fields.
 * Serializable lets instances go through Java serialization: the parent holds the entries and is
 * not serializable, so they are written as the JSON text and parsed back.
 */
@JsonAdapter(ExtraJSONObjectParser.class)
public class ExtraJSONObject extends JSONObject implements Serializable {
    /**
     * compatibility for Serializable
     * if the signature was changed, this field should be changed.
     * if not, this field should not be changed
     */
    private static final long serialVersionUID = -7210135431942090192L;

    public ExtraJSONObject() {
    }

    public ExtraJSONObject(Map copyFrom) {
        super(copyFrom);
    }

    public ExtraJSONObject(JSONTokener x) throws JSONException {
        super(x);
    }

    public ExtraJSONObject(String json) throws JSONException {
        super(json);
    }

    public ExtraJSONObject(JSONObject copyFrom, String[] names) throws JSONException {
        super(copyFrom, names);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            JSONObject read = new JSONObject((String) in.readObject());
            Iterator<String> keys = read.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(key, read.get(key));
            }
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ExtraJSONObject)) {
            return false;
        }

        ExtraJSONObject anotherExtra = (ExtraJSONObject) o;
        String thisJsonStr = this.toString();
        String anotherJsonStr = anotherExtra.toString();

        boolean isEquals = false;
        if (thisJsonStr != null) {
            isEquals = thisJsonStr.equals(anotherJsonStr);
        } else if (anotherJsonStr == null) {
            isEquals = true;
        }
        return isEquals;
    }
}
