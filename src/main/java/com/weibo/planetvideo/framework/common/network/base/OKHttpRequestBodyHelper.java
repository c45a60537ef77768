/*
 * Chooses and builds the OkHttp request body from a request's post bundle, file parts and
 * byte-array parts. A raw byte array stored in the bundle under KEY_PARAM_BODY_BYTE_ARRAY wins
 * over everything else. Otherwise any file or byte-array part forces a multipart form, and only
 * plain bundle values produce a URL-encoded form. In the bundle-based paths, each value is written
 * with String.valueOf and null values are dropped.
 */
package com.weibo.planetvideo.framework.common.network.base;

import android.os.Bundle;

import com.weibo.planetvideo.framework.common.network.IRequestParam;

import java.io.File;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * okhttp requestbody 帮助类
 */
public class OKHttpRequestBodyHelper{
    
    /**
     * Bundle key whose byte array, when present, becomes the entire body as
     * application/octet-stream.
     */
    public static final String KEY_PARAM_BODY_BYTE_ARRAY = "body_byte_array";//param bundle中是否有该key对应的字节数组
    //byte array 的request
    private static final MediaType MEDIA_OBJECT_STREAM = MediaType.parse("application/octet-stream");


    /**
     * 创建okhttprequestbody
     * @param params
     * @return
     */
    public static RequestBody buildRequestBody(IRequestParam params){
        RequestBody body = null;
        byte[] byteArry = params.getPostBundle().getByteArray(KEY_PARAM_BODY_BYTE_ARRAY);
        // In this branch every other bundle entry, file and byte-array part is left out of the
        // request.
        if(byteArry != null){
            //字节数组直接发
            body = buildByteArrayBody(byteArry);
        } else if (isMultipartRequest(params)) {
            //multi request keep boundary
            body = buildMultipartBody(params);
        } else {
            //urlencoded form request
            FormBody.Builder builder =
                    new FormBody.Builder();
            Bundle postBundle = params.getPostBundle();
            Set<String> keys = postBundle.keySet();
            for (String key : keys) {
                Object value = postBundle.get(key);
                if (value == null) {
                    continue;
                }
                // Values of any type become text here; for example an int 3 is sent as "3" and a
                // boolean as "true".
                builder.add(key, String.valueOf(value));
            }
            body = builder.build();
        }
        return body;
    }

    /**
     * byte array 的requestbody
     * @param byteArry
     * @return
     */
    private static RequestBody buildByteArrayBody(byte[] byteArry) {
        return RequestBody.create(MEDIA_OBJECT_STREAM, byteArry);
    }

    /**
     * multi request
     * 
     * @param params
     * @return
     */
    private static RequestBody buildMultipartBody(IRequestParam params){
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        Bundle postBundle = params.getPostBundle();
        Set<String> keys = postBundle.keySet();
        for (String key : keys) {
            Object value = postBundle.get(key);
            if (value == null) {
                continue;
            }
            // Plain bundle values go in first as text parts, ahead of the file and byte-array
            // parts.
            builder.addFormDataPart(key, String.valueOf(value));
        }

        Map<String, IRequestParam.ValuePart<File>> files = params.files();
        for (String fileField : files.keySet()) {
            IRequestParam.ValuePart<File> valuePart = files.get(fileField);
            File file = valuePart.value;
            // The form field name is reused as the part's file name, and the file's own name is
            // not sent.
            builder.addFormDataPart(fileField, fileField,
                    buildFileBody(valuePart.mimeType, file));
        }

        Map<String, byte[]> byteArrays = params.byteArrays();
        for (String key : byteArrays.keySet()) {
            byte[] byteArray = byteArrays.get(key);
            // Byte arrays are sent as raw bytes in parts with no file name or content type.
            builder.addFormDataPart(key, null, RequestBody.create((MediaType) null, byteArray));
        }
        return builder.build();
    }
    
    private static RequestBody buildFileBody(String mimeType,
            File file) {
        // The part's content type comes from parsing the mime type string stored with the file.
        return RequestBody
                .create(MediaType.parse(mimeType), file);
    }

    /**
     * whether is 'multipart/form-data' request.
     * 
     * @param params
     * @return
     */
    private static boolean isMultipartRequest(IRequestParam params) {
        Map<String, IRequestParam.ValuePart<File>> files = params.files();
        Map<String, byte[]> byteArrays = params.byteArrays();
        // Precondition: files() and byteArrays() must return non-null maps; one non-empty map is
        // enough to switch to multipart.
        return !files.isEmpty() || !byteArrays.isEmpty();
    }
}
