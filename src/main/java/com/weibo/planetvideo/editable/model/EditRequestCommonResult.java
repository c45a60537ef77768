/*
 * Result of an edit request, reduced to one success flag that the attached Gson deserializer
 * fills.
 */
package com.weibo.planetvideo.editable.model;

import com.google.gson.annotations.JsonAdapter;
import com.weibo.planetvideo.framework.base.BaseType;

@JsonAdapter(EditRequestCommonResultDataParser.class)
public class EditRequestCommonResult extends BaseType{
    public boolean success;
}
