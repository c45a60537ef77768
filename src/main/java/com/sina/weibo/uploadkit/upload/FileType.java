/*
 * String constants naming each kind of uploadable file. They decide the API version in
 * ApiCapability, the discovery type in DiscoveryType and the default media type in UploadParam.
 */
package com.sina.weibo.uploadkit.upload;

public class FileType {

  public static final String TYPE_VIDEO = "video";                  // 视频
  public static final String TYPE_OASIS = "oasis";
  public static final String TYPE_AUDIO = "audio";                  // 音频类型
  public static final String TYPE_PIC = "pic";                      // 图片
  public static final String TYPE_DM_PIC = "dm_attachment_pic";     // 私信图片
  public static final String TYPE_DM_VIDEO = "dm_attachment_video"; // 私信视频
  /**
   * Same string as DiscoveryType.TYPE_POST_3D_OBJECT, so this type keeps its value when mapped to
   * a discovery type.
   */
  public static final String TYPE_3D_POST = "post_3d_object";       // 3D 对象
  public static final String TYPE_PLANET = "planet";
  public static final String TYPE_COMMFILE = "binary";              // 通用文件
  public static final String TYPE_STORY_VIDEO = "story_video";      // story 视频
  public static final String TYPE_STORY_IMAGE = "story_image";      // story 图片
  public static final String TYPE_STORY_COVER = "story_cover";      // story 封面
  public static final String TYPE_PANORAMA_IMAGE = "panorama_image";// 全景图
}
