/*
 * Maps a FileType value to a discovery type string; UploadParam.Builder calls it when no discovery
 * type was given. Some constants repeat the FileType strings, while the direct-message ones use
 * shorter strings.
 */
package com.sina.weibo.uploadkit.upload;

public class DiscoveryType {
  public static final String TYPE_VIDEO = "video";
  public static final String TYPE_LIVEPHOTO = "livephoto";
  public static final String TYPE_PIC = "pic";
  public static final String TYPE_PANORAMA_IMAGE = "panorama_image";
  public static final String TYPE_TRANS_VIDEO = "trans_video";

  public static final String TYPE_IMAGE = "image";

  public static final String TYPE_DM_PIC = "dm_pic";
  public static final String TYPE_DM_VIDEO = "dm_video";

  public static final String TYPE_POST_3D_OBJECT = "post_3d_object";

  public static String fileType2DiscoveryType(String fileType) {

    // Story, planet and oasis types all become "video". Audio, binary and unknown types throw
    // IllegalArgumentException, and a null fileType makes the string switch throw
    // NullPointerException.
    switch (fileType) {
      case FileType.TYPE_VIDEO:
      case FileType.TYPE_STORY_VIDEO:
      case FileType.TYPE_STORY_IMAGE:
      case FileType.TYPE_STORY_COVER:
      case FileType.TYPE_PLANET:
      case FileType.TYPE_OASIS:
        return TYPE_VIDEO;
      case FileType.TYPE_3D_POST:
        return TYPE_POST_3D_OBJECT;
      case FileType.TYPE_PANORAMA_IMAGE:
        return TYPE_PANORAMA_IMAGE;
      case FileType.TYPE_DM_VIDEO:
        return TYPE_DM_VIDEO;
      case FileType.TYPE_DM_PIC:
        return TYPE_DM_PIC;
      case FileType.TYPE_PIC:
        return TYPE_PIC;
      default:
        throw new IllegalArgumentException("not support! " + fileType);
    }
  }
}
