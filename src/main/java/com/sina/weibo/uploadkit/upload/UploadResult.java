/*
 * Carries the identifiers and flags returned after a successful upload. It is built from either a
 * v1 upload result or a v2 check result, and can cross process boundaries as a Parcelable or be
 * stored through Java serialization. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.sina.weibo.uploadkit.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.weibo.uploadkit.upload.api.v1.UploadApi;
import com.sina.weibo.uploadkit.upload.api.v2.CheckApi;

import java.io.Serializable;

/**
 * 上传成功后拿到的结果, 对应 {@link UploadApi.UploadApiResult}
 */
public class UploadResult implements Parcelable, Serializable {

  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 8132873761474512671L;

  private String mediaId;

  private String fid;

  // 服务端 pic_id
  private String picId;

  private String shortUrl;
  private String byPass;

  private boolean encrypted;
  private int keyVersion;

  @Deprecated
  public UploadResult(UploadApi.UploadApiResult apiResult, String byPass) {
    this.mediaId = apiResult.media_id;
    this.fid = apiResult.fid;
    this.picId = apiResult.pic_id;
    this.shortUrl = apiResult.short_url;
    this.keyVersion = apiResult.keyversion;
    this.encrypted = apiResult.encrypted;
    this.byPass = byPass;
  }

  /**
   * Only mediaId and byPass come from a v2 check result; fid, picId and shortUrl stay null,
   * encrypted stays false and keyVersion stays 0.
   */
  public UploadResult(CheckApi.CheckApiResult checkResult, String byPass) {
    this.mediaId = checkResult.media_id;
    this.byPass = byPass;
  }

  /**
   * Must read in the same order and with the same types as writeToParcel, so adding a field means
   * changing both.
   */
  protected UploadResult(Parcel in) {
    mediaId = in.readString();
    fid = in.readString();
    picId = in.readString();
    shortUrl = in.readString();
    byPass = in.readString();
    // The boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte reads back
    // as true.
    encrypted = in.readByte() != 0;
    keyVersion = in.readInt();
  }

  public static final Creator<UploadResult> CREATOR = new Creator<UploadResult>() {
    @Override
    public UploadResult createFromParcel(Parcel in) {
      return new UploadResult(in);
    }

    @Override
    public UploadResult[] newArray(int size) {
      return new UploadResult[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mediaId);
    dest.writeString(fid);
    dest.writeString(picId);
    dest.writeString(shortUrl);
    dest.writeString(byPass);
    dest.writeByte((byte) (encrypted ? 1 : 0));
    dest.writeInt(keyVersion);
  }

  public String mediaId() {
    return mediaId;
  }

  public String picId() {
    return picId;
  }

  public String fid() {
    return fid;
  }

  public String shortUrl() {
    return shortUrl;
  }

  /**
   * 自定义附带信息
   */
  public String byPass() {
    return byPass;
  }

  public int keyVersion() {
    return keyVersion;
  }

  public boolean encrypted() {
    return encrypted;
  }

  @Override
  public String toString() {
    return "UploadResult{" +
        "mediaId='" + mediaId + '\'' +
        ", fid='" + fid + '\'' +
        ", picId='" + picId + '\'' +
        ", shortUrl='" + shortUrl + '\'' +
        ", byPass='" + byPass + '\'' +
        ", encrypted=" + encrypted +
        ", keyVersion=" + keyVersion +
        '}';
  }
}
