/*
 * Collects typed key/value pairs in a Bundle and turns them into a JSONObject whose "act" entry is
 * the fixed action "wb_pass". Each put method writes straight into params, except putString, which
 * first limits the value to MAX_STRING_BYTES bytes. toJson delegates to buildJson, which nests any
 * string value that parses as a JSON object and copies every other value as it is. Putting a key a
 * second time replaces its earlier value, as Bundle does.
 */
package com.sina.weibo.core;

import android.os.Bundle;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PassParams {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 64 * 1024 = 65536 bytes, the largest string that putString stores unchanged.
     */
    private static final int MAX_STRING_BYTES = 64 * 1024;
    protected final String action;
    protected final Bundle params = new Bundle(32);

    public PassParams() {
        action = "wb_pass";
    }

    public void putLong(String key, long val) {
        if (PatchProxy.isSupport(new Object[]{key, new Long(val)}, this, changeQuickRedirect, false, 56, new Class[]{String.class, Long.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{key, new Long(val)}, this, changeQuickRedirect, false, 56, new Class[]{String.class, Long.TYPE}, Void.TYPE);
            return;
        }
        params.putLong(key, val);
    }

    public void putInt(String key, int val) {
        if (PatchProxy.isSupport(new Object[]{key, new Integer(val)}, this, changeQuickRedirect, false, 57, new Class[]{String.class, Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{key, new Integer(val)}, this, changeQuickRedirect, false, 57, new Class[]{String.class, Integer.TYPE}, Void.TYPE);
            return;
        }
        params.putInt(key, val);
    }

    public void putBoolean(String key, boolean val) {
        if (PatchProxy.isSupport(new Object[]{key, new Byte(val ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 58, new Class[]{String.class, Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{key, new Byte(val ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 58, new Class[]{String.class, Boolean.TYPE}, Void.TYPE);
            return;
        }
        params.putBoolean(key, val);
    }

    public void putCharSequence(String key, CharSequence val) {
        if (PatchProxy.isSupport(new Object[]{key, val}, this, changeQuickRedirect, false, 59, new Class[]{String.class, CharSequence.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{key, val}, this, changeQuickRedirect, false, 59, new Class[]{String.class, CharSequence.class}, Void.TYPE);
            return;
        }
        params.putCharSequence(key, val);
    }

    public void putChar(String key, Character val) {
        if (PatchProxy.isSupport(new Object[]{key, val}, this, changeQuickRedirect, false, 60, new Class[]{String.class, Character.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{key, val}, this, changeQuickRedirect, false, 60, new Class[]{String.class, Character.class}, Void.TYPE);
            return;
        }
        params.putChar(key, val);
    }

    public void putFloat(String key, float val) {
        if (PatchProxy.isSupport(new Object[]{key, new Float(val)}, this, changeQuickRedirect, false, 61, new Class[]{String.class, Float.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{key, new Float(val)}, this, changeQuickRedirect, false, 61, new Class[]{String.class, Float.TYPE}, Void.TYPE);
            return;
        }
        params.putFloat(key, val);
    }

    public void putShort(String key, short val) {
        if (PatchProxy.isSupport(new Object[]{key, new Short(val)}, this, changeQuickRedirect, false, 62, new Class[]{String.class, Short.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{key, new Short(val)}, this, changeQuickRedirect, false, 62, new Class[]{String.class, Short.TYPE}, Void.TYPE);
            return;
        }
        params.putShort(key, val);
    }

    public void putString(String key, String val) {
        if (PatchProxy.isSupport(new Object[]{key, val}, this, changeQuickRedirect, false, 63, new Class[]{String.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{key, val}, this, changeQuickRedirect, false, 63, new Class[]{String.class, String.class}, Void.TYPE);
            return;
        }
        // A null value has length 0 and is therefore stored as null without being cut.
        byte[] data = val != null ? val.getBytes() : null;
        int length = data != null ? data.length : 0;
        if (length <= MAX_STRING_BYTES) {
            params.putString(key, val);
            return;
        }
        // Longer values are cut down to at most the first 64 KiB of bytes, ending on a whole character
        int cut = MAX_STRING_BYTES;
        // Steps back over UTF-8 continuation bytes (those of the form 10xxxxxx), so that the cut
        // lands on a character's lead byte. For example, if one character fills bytes 65534 to
        // 65536, then bytes 65536 and 65535 are continuations and cut stops at 65534, so 65534
        // bytes are kept.
        while (cut > 0 && (data[cut] & 0xC0) == 0x80) {
            cut--;
        }
        byte[] sub = new byte[cut];
        System.arraycopy(data, 0, sub, 0, cut);
        try {
            params.putString(key, new String(sub, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJson() throws JSONException {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 64, new Class[0], JSONObject.class)) {
            return (JSONObject) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 64, new Class[0], JSONObject.class);
        }
        return buildJson();
    }

    private JSONObject buildJson() throws JSONException {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 65, new Class[0], JSONObject.class)) {
            return (JSONObject) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 65, new Class[0], JSONObject.class);
        }
        JSONObject param = new JSONObject();
        param.put("act", action);
        JSONObject json = null;
        for (String key : params.keySet()) {
            // Values holding JSON text are nested as objects, others are put as they are
            try {
                // Non-string values throw ClassCastException, and strings that are not a JSON
                // object throw JSONException; either way the catch resets json to null, so the
                // value is copied raw.
                json = new JSONObject((String) params.get(key));
            } catch (Exception e) {
                json = null;
            }
            if (json != null) {
                param.put(key, json);
            } else {
                param.put(key, params.get(key));
            }
        }
        return param;
    }
}
