/*
 * Defines a cancelable segment processor. A Factory builds one from a Config and an UploadLog and
 * reports its Capability. start() runs the processor, which reports progress, per-segment results
 * and its outcome to an OnProcessListener. Config is immutable and made only through its Builder:
 * sve and binary pick the protocol and segment size, and build() checks the fields that protocol
 * needs. CompressStrategy holds optional video compression settings, and Capability lists the
 * protocols and encoders a processor supports.
 */
package com.sina.weibo.uploadkit.upload.processor;

import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.utils.Asserts;
import com.sina.weibo.uploadkit.upload.utils.concurrent.Cancelable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface Processor extends Cancelable {
    void start();

    void setOnProcessListener(OnProcessListener onProcessListener);

    @Override
    boolean isCanceled();

    @Override
    void cancel(boolean userCanceld, boolean timeOutCanceld, String cancelReason);

    /**
     * Callbacks for start, each produced segment, progress as loaded out of total, and the
     * finished, failed or canceled outcomes.
     */
    interface OnProcessListener {
        void onProcessStart();

        void onProcessSegmentResult(Uploader.Segment segmentResult);

        void onProcessProgressChanged(float loaded, float total);

        void onProcessFinished();

        void onProcessFailed(Exception e);

        void onProcessCanceled(String reason);
    }

    /**
     * Creates processors for a Config and reports through capability() which protocols and
     * encoders they support.
     */
    interface Factory {
        Processor create(Config config, UploadLog uploadLog);

        Capability capability();
    }

    /**
     * 切片策略配置
     */
    class Config {
        /**
         * 带切片的原始文件路径
         */
        private final String inputPath;

        /**
         * build() requires this for sve, and for binary only when a compress strategy is set and
         * isCompress() is true.
         */
        private final String outputDir;

        /**
         * 分块数据协议 支持 binary sve
         */
        private final String protocol;

        /**
         * binary 文件分块的大小
         */
        private final long segmentBytes;

        /**
         * sve 文件分块大小 按播放时长(ms)切片
         */
        private final long segmentMs;

        private final CompressStrategy compressStrategy;

        /**
         * Copies every field from the Builder. The only caller is Builder.build(), after its
         * protocol checks.
         */
        private Config(Config.Builder builder) {
            inputPath = builder.inputPath;
            outputDir = builder.outputDir;
            protocol = builder.protocol;
            compressStrategy = builder.compressStrategy;
            segmentBytes = builder.segmentBytes;
            segmentMs = builder.segmentMs;
        }

        /**
         * Returns a Builder preloaded with this config's values, so a few fields can be changed
         * and a new Config built. This Config stays unchanged because its fields are final.
         */
        public static Builder newBuilder(Config config) {
            return new Builder(config);
        }

        public String inputPath() {
            return inputPath;
        }

        public String outputDir() {
            return outputDir;
        }

        public String protocol() {
            return protocol;
        }

        public long segmentBytes() {
            return segmentBytes;
        }

        public long segmentMs() {
            return segmentMs;
        }

        public CompressStrategy compressStrategy() {
            return compressStrategy;
        }

        /**
         * 视频压缩策略配置
         */
        public static class CompressStrategy {
            public static final String QUALITY_ORIGINAL = "original";
            public static final String QUALITY_1080P = "1080p";
            public static final String QUALITY_720P = "720p";
            public static final String QUALITY_480P = "480p";
            public static final String QUALITY_360P = "360p";
            private int keyframeInterval; //关键帧间隔时长
            /**
             * 视频码率
             */
            private long bitrate;
            /**
             * 视频最终画质
             */
            private String quality;


            private CompressStrategy(Builder builder) {
                keyframeInterval = builder.keyframeInterval;
                bitrate = builder.bitrate;
                quality = builder.quality;
            }

            public int keyframeInterval() {
                return keyframeInterval;
            }

            public long bitrate() {
                return bitrate;
            }

            public String quality() {
                return quality;
            }

            /**
             * Both conditions must hold. For example, quality "720p" with bitrate 0 gives false,
             * and bitrate 2000000 with a null quality also gives false.
             */
            public boolean isCompress() {
                return quality != null && bitrate > 0;
            }

            public static final class Builder {

                private int keyframeInterval; //关键帧间隔时长
                private long bitrate;
                private String quality;

                public Builder keyframeInterval(int interval) {
                    keyframeInterval = interval;
                    return this;
                }

                public Builder bitrate(long bitrate) {
                    this.bitrate = bitrate;
                    return this;
                }

                public Builder quality(String quality) {
                    this.quality = quality;
                    return this;
                }

                public CompressStrategy build() {
                    return new CompressStrategy(this);
                }

            }
        }

        public static final class Builder {

            private String inputPath;
            private String outputDir;
            /**
             * With no protocol method called, build() treats the builder as binary and checks
             * segmentBytes > 0, which the default of 0 does not meet.
             */
            private String protocol = "binary";
            private long segmentMs;
            private long segmentBytes;
            private CompressStrategy compressStrategy;


            public Builder() {
            }

            /**
             * Used by Config.newBuilder. It reads the fields directly, without the setter checks,
             * because the source Config already passed build().
             */
            public Builder(Config config) {
                inputPath = config.inputPath;
                outputDir = config.outputDir;
                protocol = config.protocol;
                segmentBytes = config.segmentBytes;
                segmentMs = config.segmentMs();
                compressStrategy = config.compressStrategy;
            }

            public Config.Builder inputPath(String inputPath) {
                this.inputPath = Asserts.checkNotNull(inputPath);
                return this;
            }

            public Config.Builder outputDir(String outputDir) {
                this.outputDir = Asserts.checkNotNull(outputDir);
                return this;
            }

            /**
             * Selects sve with a required strategy and a positive segmentMs. For example,
             * sve(strategy, 5000) splits by 5000 ms of playback.
             */
            public Config.Builder sve(CompressStrategy compressStrategy, long segmentMs) {
                return protocol("sve").compressStrategy(Asserts.checkNotNull(compressStrategy)).segmentMs(segmentMs);
            }

            /**
             * Leaves compressStrategy alone, so a strategy carried over from a copied Config stays
             * in place.
             */
            public Config.Builder binary(long segmentBytes) {
                return protocol("binary").segmentBytes(segmentBytes);
            }

            /**
             * Unlike sve, this strategy may be null, which means binary splitting without
             * compression.
             */
            public Config.Builder binary(CompressStrategy compressStrategy, long segmentBytes) {
                return protocol("binary").compressStrategy(compressStrategy).segmentBytes(segmentBytes);
            }

            private Config.Builder protocol(String protocol) {
                // Private, so only the sve and binary methods set the protocol, and only to one of
                // those two values.
                this.protocol = Asserts.checkOneOf(protocol, new String[]{"sve", "binary"});
                return this;
            }

            private Config.Builder compressStrategy(CompressStrategy compressStrategy) {
                this.compressStrategy = compressStrategy;
                return this;
            }

            private Config.Builder segmentBytes(long segmentBytes) {
                Asserts.checkArgument(segmentBytes > 0);
                this.segmentBytes = segmentBytes;
                return this;
            }

            private Config.Builder segmentMs(long segmentMs) {
                this.segmentMs = segmentMs;
                Asserts.checkArgument(segmentMs > 0);
                return this;
            }

            /**
             * The checks depend on the protocol. For example, binary(4194304) with only inputPath
             * set passes. The same builder with a strategy of quality "480p" and bitrate 800000
             * also needs outputDir, because isCompress() is then true.
             */
            public Config build() {
                Asserts.checkNotNull(inputPath);
                Asserts.checkNotNull(protocol);

                if ("binary".equals(protocol)) {
                    if (compressStrategy != null && compressStrategy.isCompress()) {
                        Asserts.checkNotNull(outputDir);
                    }
                    Asserts.checkArgument(segmentBytes > 0);
                } else if ("sve".equals(protocol)) {
                    Asserts.checkNotNull(compressStrategy);
                    Asserts.checkNotNull(outputDir);
                    Asserts.checkArgument(segmentMs > 0);
                } else {
                    throw new IllegalArgumentException("unsupported protocol: " + protocol);
                }
                return new Config(this);
            }
        }
    }

    /**
     * Processor 支持的能力
     */
    final class Capability {
        /**
         * Null when the builder's protocols() was never called or got no values. encoders behaves
         * the same way.
         */
        private final List<String> protocols;
        private final List<Encoder> encoders;

        private Capability(Builder builder) {
            protocols = builder.protocols;
            encoders = builder.encoders;
        }

        public List<String> protocols() {
            return protocols;
        }

        public List<Encoder> encoders() {
            return encoders;
        }

        public static class Encoder {
            public final String name;
            public final int version;

            public Encoder(String name, int version) {
                this.name = name;
                this.version = version;
            }

        }

        public static final class Builder {
            private List<String> protocols;
            private List<Encoder> encoders;


            /**
             * A null or empty argument is ignored and any earlier list is kept. Otherwise the
             * arguments are wrapped in a read-only list.
             */
            public Builder protocols(String... protocols) {
                if (protocols != null && protocols.length > 0) {
                    this.protocols = Collections.unmodifiableList(Arrays.asList(protocols));
                }
                return this;
            }

            public Builder encoders(Encoder... encoders) {
                if (encoders != null && encoders.length > 0) {
                    this.encoders = Collections.unmodifiableList(Arrays.asList(encoders));
                }
                return this;
            }

            public Capability build() {
                return new Capability(this);
            }

        }
    }
}
