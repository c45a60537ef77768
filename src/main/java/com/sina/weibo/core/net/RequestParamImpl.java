/*
 * Holds the inputs of one request: the URL, query and body bundles, file parts, raw byte-array
 * parts and two timeouts, all assembled through the nested Builder. Builder methods route each
 * typed value to the matching Bundle put method and send byte[] values to a separate map. build()
 * copies the top-level entries of every collection into the new instance, so later changes to the
 * Builder do not reach an already built request. NetworkManagerImpl reads getParams for the query
 * string, postParams for the form body, and the timeouts for each connection.
 */
package com.sina.weibo.core.net;

import android.os.Bundle;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:用于构建RequestParam的class
 */

public class RequestParamImpl implements RequestParam {

    private String url;
    private Bundle getParams;
    private Bundle postParams;
    /**
     * Keyed by form field name; each part pairs a File with its MIME type and is filled only by
     * addBodyParam(key, file, mimeType).
     */
    private Map<String, ValuePart<File>> files;
    /**
     * byte[] values passed to either addGetParam or addBodyParam land here rather than in a
     * bundle, so they share one key space no matter which method added them.
     */
    private Map<String, byte[]> byteArrays;
    /**
     * Both timeouts are in milliseconds and are passed straight to HttpURLConnection; the defaults
     * are 30000 and 60000.
     */
    private int connectTimeout;
    private int readTimeout;

    public static final String KEY_PARAM_BODY_BYTE_ARRAY = "body_byte_array";
    private static final int DEFAULT_CONNECTION_TIMEOUT = 30 * 1000;
    private static final int DEFAULT_READ_TIMEOUT = 60 * 1000;

    /**
     * Pairs a value with the MIME type it should be sent under; both fields are public and are set
     * directly by the Builder.
     */
    public static class ValuePart<T> {
        public String mimeType;
        public T value;
    }

    public static final class Builder {
        String url;
        Bundle getParams;
        Bundle postParams;
        Map<String, ValuePart<File>> files;
        Map<String, byte[]> byteArrays;
        int connectTimeout;
        int readTimeout;

        /**
         * Starts with the default timeouts and empty collections, so build() on a fresh Builder
         * gives a request with a null URL and only the defaults.
         */
        public Builder() {
            connectTimeout = DEFAULT_CONNECTION_TIMEOUT;
            readTimeout = DEFAULT_READ_TIMEOUT;
            getParams = new Bundle();
            postParams = new Bundle();
            files = new HashMap<String, ValuePart<File>>();
            byteArrays = new HashMap<String, byte[]>();
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder addGetParam(String key, Object value) {
            addKeyValue(getParams, key, value);
            return this;
        }

        /**
         * putAll copies the mappings in as they are, bypassing addKeyValue's type routing and null
         * skipping; byte[] entries added this way stay in the bundle.
         */
        public Builder addGetParam(Bundle bundle) {
            getParams.putAll(bundle);
            return this;
        }

        public Builder addBodyParam(String key, Object value) {
            addKeyValue(postParams, key, value);
            return this;
        }

        public Builder addBodyParam(Bundle bundle) {
            postParams.putAll(bundle);
            return this;
        }

        /**
         * The file goes only into files and no Bundle entry is made; a second call with the same
         * key replaces the first part.
         */
        public Builder addBodyParam(String key, File file, String mimeType) {
            ValuePart<File> valuePart = new ValuePart<File>();
            valuePart.value = file;
            valuePart.mimeType = mimeType;
            files.put(key, valuePart);
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Null values are ignored. Types are matched by exact class before the Serializable
         * fallback: an Integer 5 goes to putInt, an ArrayList goes to putSerializable, and a plain
         * Object throws IllegalArgumentException.
         */
        private void addKeyValue(Bundle bundle, String key, Object value) {
            if (null == value) {
                return;
            }

            Class<?> paramType = value.getClass();

            if (paramType == String.class) {
                bundle.putString(key, String.valueOf(value));
            } else if (paramType == Integer.class) {
                bundle.putInt(key, (Integer) value);
            } else if (paramType == Short.class) {
                bundle.putShort(key, (Short) value);
            } else if (paramType == Character.class) {
                bundle.putChar(key, (Character) value);
            } else if (paramType == Byte.class) {
                bundle.putByte(key, (Byte) value);
            } else if (paramType == Long.class) {
                bundle.putLong(key, (Long) value);
            } else if (paramType == Float.class) {
                bundle.putFloat(key, (Float) value);
            } else if (paramType == Double.class) {
                bundle.putDouble(key, (Double) value);
            } else if (paramType == Boolean.class) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (paramType == byte[].class) {
                // byte[] values skip the bundle that was passed in and go into byteArrays.
                byteArrays.put(key, (byte[]) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else {
                throw new IllegalArgumentException("Unsupported params type!");
            }
        }

        /**
         * Removes the key from both bundles but leaves files and byteArrays untouched.
         */
        public Builder deleteParam(String key) {
            postParams.remove(key);
            getParams.remove(key);
            return this;
        }

        public RequestParamImpl build() {
            return new RequestParamImpl(this);
        }
    }

    /**
     * Each collection is a new container filled with the Builder's entries, so the instance does
     * not share maps or bundles with its Builder.
     */
    public RequestParamImpl(Builder builder) {
        this.url = builder.url;
        getParams = new Bundle();
        getParams.putAll(builder.getParams);
        postParams = new Bundle();
        postParams.putAll(builder.postParams);
        files = new HashMap<String, ValuePart<File>>();
        files.putAll(builder.files);
        byteArrays = new HashMap<String, byte[]>();
        byteArrays.putAll(builder.byteArrays);
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Returns the internal Bundle itself, so changes made by a caller are seen by later reads,
     * including NetworkManagerImpl's.
     */
    @Override
    public Bundle getParams() {
        return getParams;
    }

    @Override
    public Bundle postParams() {
        return postParams;
    }

    @Override
    public boolean needGzip() {
        return false;
    }

    @Override
    public Map<String, ValuePart<File>> files() {
        return files;
    }

    @Override
    public Map<String, byte[]> byteArrays() {
        return byteArrays;
    }

    @Override
    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    @Override
    public int getReadTimeout() {
        return this.readTimeout;
    }
}
