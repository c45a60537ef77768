/*
 * Chooses which upload API version handles a file type, and answers whether a version supports a
 * type, using two fixed read-only lists of FileType values. recommend tries the V2 list before the
 * V1 list, while isSupport and capabilityOf look up one version's list directly.
 */
package com.sina.weibo.uploadkit.upload;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 能力检查 <br/>
 */
public class ApiCapability {

  private static final List<String> API_V1_CAPABILITY = Collections.unmodifiableList(
      Arrays.asList(FileType.TYPE_VIDEO, FileType.TYPE_STORY_VIDEO, FileType.TYPE_STORY_IMAGE,
          FileType.TYPE_STORY_COVER, FileType.TYPE_DM_VIDEO, FileType.TYPE_DM_PIC,
          FileType.TYPE_PIC, FileType.TYPE_PANORAMA_IMAGE, FileType.TYPE_3D_POST));

  private static final List<String> API_V2_CAPABILITY = Collections.unmodifiableList(
      Arrays.asList(FileType.TYPE_VIDEO, FileType.TYPE_STORY_VIDEO, FileType.TYPE_STORY_IMAGE,
          FileType.TYPE_STORY_COVER, FileType.TYPE_PLANET, FileType.TYPE_OASIS));

  /**
   * Types listed under both versions, such as video and the story types, get V2 because its list
   * is checked first. "pic" gets V1, and audio or binary throws.
   */
  public static Api recommend(String fileType) {
    if (API_V2_CAPABILITY.contains(fileType)) {
      return Api.V2;
    }
    if (API_V1_CAPABILITY.contains(fileType)) {
      return Api.V1;
    }
    throw new IllegalArgumentException("Unsupported fileType " + fileType);
  }

  public static boolean isSupport(Api api, String fileType) {
    List<String> supportedList = capabilityOf(api);
    return supportedList.contains(fileType);
  }

  public static List<String> capabilityOf(Api api) {
    List<String> array = null;
    // A null api makes this switch throw NullPointerException; any constant other than V1 or V2
    // leaves array null and reaches the exception below.
    switch (api) {
      case V1:
        array = API_V1_CAPABILITY;
        break;
      case V2:
        array = API_V2_CAPABILITY;
        break;
    }
    if (array != null) {
      return array;
    }
    throw new IllegalArgumentException("unsupported api version " + api);
  }
}
