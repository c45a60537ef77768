/*
 * Parses the reply to an upload request: a success flag, the resulting file id, a short URL, and
 * error details when the upload failed. uploadedSize is not read from the JSON and is set only
 * through its setter.
 */
package com.weibo.planetvideo.composer.send.upload;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.account.model.BaseAuthModel;

import java.io.Serializable;

import org.json.JSONObject;

public class UploadResult extends BaseAuthModel implements Serializable {
	private static final long serialVersionUID = -8162590962527883205L;
	public static final String UNKONW_ERROR = "10000";
	public static final String FID_EXPIRED = "20310";

	private String isSuccessed;
	private String picId;
	private String fid;
	private String shortUrl;
	// 以下是返回不成功的错误码
	private String http_code;
	private String error_info;
	private String error_code;
	// 下面这个是请求参数
	private String request;

	private int uploadedSize = 0;

	public UploadResult(String jsonString) {
		super(jsonString);
	}

	public UploadResult(JSONObject obj) {
		super(obj);
	}

	public UploadResult() {
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public String getFid() {
		// picId wins over fid, and with both empty the result is "" rather than null: a pic_id of
		// "" with a fid of "f1" gives "f1".
		if (!TextUtils.isEmpty(picId)) {
			return picId;
		}
		return !TextUtils.isEmpty(fid) ? fid : "";
	}

	public boolean isSuccessed() {
		// Any one signal is enough: "succ" reading "true", which a JSON boolean true also yields
		// through optString, or a non-empty pic_id or fid. A "succ" of "false" with a fid still
		// counts as success.
		return "true".equals(isSuccessed) || !TextUtils.isEmpty(picId) || !TextUtils.isEmpty(fid);
	}

	// 以下是返回不成功的错误码
	public String getHttp_code() {
		return http_code;
	}

	public String getError_info() {
		return error_info;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_info(String error_info) {
		this.error_info = error_info;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getRequest() {
		return request;
	}

	@Override
	public BaseAuthModel initFromJsonObject(JSONObject jsonObject) {
		if (jsonObject != null) {
			// Every field is read with optString, so after parsing a non-null object none of them
			// is null.
			isSuccessed = jsonObject.optString("succ");
			picId = jsonObject.optString("pic_id");
			fid = jsonObject.optString("fid");
			shortUrl = jsonObject.optString("short_url");
			http_code = jsonObject.optString("http_code");
			error_info = jsonObject.optString("error");
			error_code = jsonObject.optString("error_code");
			request = jsonObject.optString("request");
		}
		return this;
	}

	public int getUploadedSize() {
		return uploadedSize;
	}

	public void setUploadedSize(int uploadedSize) {
		this.uploadedSize = uploadedSize;
	}
}
