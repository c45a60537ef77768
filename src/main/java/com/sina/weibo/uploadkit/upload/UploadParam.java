/*
 * Immutable set of inputs for one upload, created only through Builder. Setters wrapped in
 * Asserts.checkNotNull reject null when called, while the others accept null to mean "derive it".
 * build checks that source, gsid and fileType are set. It then fills mediaType, sessionId,
 * discoveryType and resumeTag from fileType, the clock, a random UUID and the input path, and
 * requires outputDir whenever compressQuality is set.
 */
package com.sina.weibo.uploadkit.upload;

import com.sina.weibo.uploadkit.upload.utils.Asserts;
import com.sina.weibo.uploadkit.upload.utils.MD5;

import java.util.UUID;

public class UploadParam {

  public static final String DEFAULT_HOST = "https://api.weibo.cn";

  private final String sessionId;

  private final String source;

  private final String gsid;

  /**
   * Local media file path
   */
  private final String inputFile;

  /**
   * Working directory for output files, MUST specify when compressQuality is set
   */
  private final String outputDir;

  /**
   * resume upload tag
   */
  private final String resumeTag;

  private final String mediaType;
  private final String mapiHost;
  private final String dispatchUrl;
  private final String discoveryType;
  private final String fileType;
  private final String md5;
  private final String compressQuality;
  /**
   * Stays 0 when the builder never sets it, just as encrypt stays false.
   */
  private final int fileSource;
  private final boolean encrypt;
  private final String mediaProps;

  /**
   * Only reached from Builder.build, after its checks and derivations.
   */
  private UploadParam(Builder builder) {
    this.sessionId = builder.sessionId;
    this.source = builder.source;
    this.gsid = builder.gsid;
    this.inputFile = builder.inputFile;
    this.outputDir = builder.outputDir;
    this.resumeTag = builder.resumeTag;
    this.mediaType = builder.mediaType;
    this.dispatchUrl = builder.dispatchUrl;
    this.mapiHost = builder.mapiHost;
    this.discoveryType = builder.discoveryType;
    this.fileType = builder.fileType;
    this.compressQuality = builder.compressQuality;
    this.md5 = builder.md5;
    this.fileSource = builder.fileSource;
    this.encrypt = builder.encrypt;
    this.mediaProps = builder.mediaProps;
  }

  public String source() {
    return source;
  }

  public String gsid() {
    return gsid;
  }

  public String sessionId() {
    return sessionId;
  }

  /**
   * Local media file path
   */
  public String inputFile() {
    return inputFile;
  }

  /**
   * Working directory for output files, MUST specify when compressQuality is set
   */
  public String outputDir() {
    return outputDir;
  }

  /**
   * resume upload tag
   */
  public String resumeTag() {
    return resumeTag;
  }

  public String mediaType() {
    return mediaType;
  }

  public String mapiHost() {
    return mapiHost;
  }

  public String dispatchUrl() {
    return dispatchUrl;
  }

  public String discoveryType() {
    return discoveryType;
  }

  public String fileType() {
    return fileType;
  }

  public String md5() {
    return md5;
  }

  public String compressQuality() {
    return compressQuality;
  }

  public int fileSource() {
    return fileSource;
  }

  public boolean encrypt() {
    return encrypt;
  }

  public String mediaProps() {
    return mediaProps;
  }

  public static final class Builder {

    private String sessionId;
    private String source;
    private String gsid;
    private String inputFile;
    private String outputDir;
    private String resumeTag;
    private String mediaType;
    private String dispatchUrl;
    private String mapiHost;
    private String discoveryType;
    private String fileType;
    private String md5;
    private String compressQuality;
    private boolean encrypt;
    private int fileSource;
    private String mediaProps;

    public Builder() {
    }

    public Builder sessionId(String sessionId) {
      this.sessionId = Asserts.checkNotNull(sessionId);
      return this;
    }

    public Builder source(String source) {
      this.source = Asserts.checkNotNull(source);
      return this;
    }

    public Builder gsid(String gsid) {
      this.gsid = Asserts.checkNotNull(gsid);
      return this;
    }

    public Builder inputFile(String path) {
      this.inputFile = Asserts.checkNotNull(path);
      return this;
    }

    public Builder outputDir(String outputDir) {
      this.outputDir = Asserts.checkNotNull(outputDir);
      return this;
    }

    /**
     * Null is allowed here; build then generates a tag from the time, fileType and inputFile.
     */
    public Builder resumeTag(String resumeTag) {
      this.resumeTag = resumeTag;
      return this;
    }

    public Builder mediaType(String mediaType) {
      this.mediaType = mediaType;
      return this;
    }

    /**
     * @param mapiHost default {@link #DEFAULT_HOST}
     */
    public Builder mapiHost(String mapiHost) {
      this.mapiHost = mapiHost;
      return this;
    }

    public Builder dispatchUrl(String dispatchUrl) {
      this.dispatchUrl = dispatchUrl;
      return this;
    }

    /**
     * Null is allowed; build then derives the value from fileType via DiscoveryType.
     */
    public Builder discoveryType(String discoveryType) {
      this.discoveryType = discoveryType;
      return this;
    }

    public Builder fileType(String fileType) {
      this.fileType = Asserts.checkNotNull(fileType);
      return this;
    }

    public Builder md5(String md5) {
      this.md5 = md5;
      return this;
    }

    public Builder compressQuality(String compressQuality) {
      this.compressQuality = compressQuality;
      return this;
    }

    public Builder fileSource(int fileSource) {
      this.fileSource = fileSource;
      return this;
    }

    public Builder encrypt(boolean encrypt) {
      this.encrypt = encrypt;
      return this;
    }

    public Builder mediaProps(String mediaProps) {
      this.mediaProps = mediaProps;
      return this;
    }

    /**
     * The three required fields are checked before anything is derived, because the derivations
     * below read fileType.
     */
    public UploadParam build() {
      if (source == null) {
        throw new NullPointerException("source == null");
      }
      if (gsid == null) {
        throw new NullPointerException("gsid == null");
      }
      if (fileType == null) {
        throw new NullPointerException("fileType == null");
      }
      // Example: fileType "dm_attachment_video" with no mediaType gives "video", while
      // "story_image" or "pic" gives "binary".
      if (mediaType == null) {
        switch (fileType) {
          case FileType.TYPE_VIDEO:
          case FileType.TYPE_STORY_VIDEO:
          case FileType.TYPE_DM_VIDEO:
            mediaType = "video";
            break;
          default:
            mediaType = "binary";
            break;
        }
      }
      if (sessionId == null) {
        // The result is the current epoch milliseconds, an underscore, then a random UUID string,
        // so two sessions made in the same millisecond still differ.
        sessionId = System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
      }
      if (discoveryType == null) {
        // Throws IllegalArgumentException for audio or binary file types, so those need an
        // explicit discoveryType to build.
        discoveryType = DiscoveryType.fileType2DiscoveryType(fileType);
      }
      // outputDir is only needed for compressed output; without compressQuality it may stay null.
      if (compressQuality != null && outputDir == null) {
        throw new NullPointerException("outputDir == null");
      }
      if (resumeTag == null) {
        // The result is the milliseconds, "_", the fileType, "_", then MD5.bytesToString of the
        // input path's bytes in the platform default charset. inputFile must be set by this point,
        // since calling getBytes on null throws NullPointerException. Because the time is
        // included, two builds for the same file get different generated tags.
        resumeTag = System.currentTimeMillis() + "_" + fileType + "_" + MD5.bytesToString(inputFile.getBytes());
      }
      return new UploadParam(this);
    }
  }
}
