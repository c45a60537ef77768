package com.weibo.planetvideo.framework.gson;

import com.google.gson.annotations.JsonAdapter;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Gson converts this type through ExtraJSONArrayParser instead of reflecting over its fields.
 * Serializable lets instances go through Java serialization: the parent holds the elements and is
 * not serializable, so they are written as the JSON text and parsed back.
 */
@JsonAdapter(ExtraJSONArrayParser.class)
public class ExtraJSONArray extends JSONArray implements Serializable {

    private static final long serialVersionUID = -4982655495177552755L;

    public ExtraJSONArray() {
    }

    public ExtraJSONArray(Collection copyFrom) {
        super(copyFrom);
    }

    public ExtraJSONArray(JSONTokener x) throws JSONException {
        super(x);
    }

    public ExtraJSONArray(String json) throws JSONException {
        super(json);
    }

    public ExtraJSONArray(Object array) throws JSONException {
        super(array);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            JSONArray read = new JSONArray((String) in.readObject());
            for (int i = 0; i < read.length(); i++) {
                put(read.get(i));
            }
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

}
