package com.sina.weibo.camerakit.encoder.utils;

import com.sina.weibo.camerakit.decoder.WBMediaSource;
import com.sina.weibo.camerakit.decoder.hardware.WBAudioDecoder;
import com.sina.weibo.camerakit.decoder.hardware.WBSampleInfo;
import com.sina.weibo.camerakit.encoder.WBAudioEncoderParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Mixes a video's own 16-bit PCM (at the original volume) with background music decoded from
 * another file (at the music volume), sample by sample, clipped to 16 bits. The music is taken
 * to share the video's sample rate and channels.
 */
public class WBAudioMixUtils {
    private final double originVolume;
    private final double bgmVolume;
    private final String bgmPath;
    private final WBAudioEncoderParam param;
    private WBAudioDecoder bgmDecoder;
    private final ByteArrayOutputStream bgmPending = new ByteArrayOutputStream();
    private boolean bgmEnded;

    public WBAudioMixUtils(String srcPath, String bgmPath, WBAudioEncoderParam param) throws IOException {
        originVolume = param == null ? 1.0 : param.getOriginAudioVolume();
        bgmVolume = param == null ? 0.0 : param.getBgmVolume();
        this.bgmPath = bgmPath;
        this.param = param;
        reset();
    }

    /**
     * Starts the music again from its start point.
     */
    public void reset() throws IOException {
        release();
        bgmPending.reset();
        bgmEnded = false;
        if (bgmPath != null && bgmVolume > 0) {
            bgmDecoder = new WBAudioDecoder(new WBMediaSource(bgmPath), null);
            bgmDecoder.prepare();
            bgmDecoder.start();
            if (param.getBgmStartSeek() > 0) {
                bgmDecoder.seek((long) (param.getBgmStartSeek() * 1_000_000)); // seconds
            }
        } else {
            bgmEnded = true;
        }
    }

    /**
     * size bytes of pcm at ptsUs mixed with as many bytes of music.
     */
    public byte[] mix(byte[] pcm, int size, long ptsUs) {
        byte[] bgm = nextBgm(size);
        ByteBuffer src = ByteBuffer.wrap(pcm, 0, size).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer music = ByteBuffer.wrap(bgm).order(ByteOrder.LITTLE_ENDIAN);
        byte[] out = new byte[size];
        ByteBuffer dst = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 1 < size; i += 2) {
            double value = src.getShort(i) * originVolume + music.getShort(i) * bgmVolume;
            dst.putShort(i, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value)));
        }
        return out;
    }

    /**
     * No more music is mixed in; the rest of the video keeps only its own sound.
     */
    public void stop(boolean immediately) {
        bgmEnded = true;
        bgmPending.reset();
    }

    public void release() {
        if (bgmDecoder != null) {
            bgmDecoder.release();
            bgmDecoder = null;
        }
    }

    private byte[] nextBgm(int size) {
        while (!bgmEnded && bgmPending.size() < size) {
            try {
                WBSampleInfo sample = bgmDecoder.readSample();
                if (sample == null) {
                    continue;
                }
                ByteBuffer buffer = sample.getBuffer();
                if (buffer != null && buffer.remaining() > 0) {
                    byte[] bytes = new byte[buffer.remaining()];
                    buffer.get(bytes);
                    bgmPending.write(bytes, 0, bytes.length);
                }
                if (sample.isEndOfStream()) {
                    bgmEnded = true;
                }
            } catch (Exception e) {
                bgmEnded = true;
            }
        }
        byte[] all = bgmPending.toByteArray();
        byte[] result = new byte[size];
        int n = Math.min(size, all.length);
        System.arraycopy(all, 0, result, 0, n);
        bgmPending.reset();
        if (all.length > n) {
            bgmPending.write(all, n, all.length - n);
        }
        if (bgmEnded && bgmDecoder != null && bgmPending.size() == 0) {
            bgmDecoder.release();
            bgmDecoder = null;
        }
        return result;
    }
}
