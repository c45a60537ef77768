package shadows.camerakit;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for the device's hardware codecs where Robolectric's ShadowMediaCodec (buffers passed
 * from input to output) has no surfaces: an encoder's createInputSurface gives a Surface, and
 * each frame swapped onto it through EGL (see ShadowWindowEGL14) comes out as one output buffer
 * stamped with the frame's time, a key frame each configured i-frame interval;
 * signalEndOfInputStream ends the stream. A decoder that
 * renders a buffer to its output Surface tells that Surface's SurfaceTexture a frame is available.
 * As a device's codec does, each configured codec's buffers hold the format's max-input-size, a
 * raw frame of its size (video) or a raw frame of 1024 samples (audio), so a real file's samples
 * fit them.
 */
@Implements(MediaCodec.class)
public class ShadowSurfaceMediaCodec extends ShadowMediaCodec {
    private static final long INPUT_WAIT_US = 1_000_000;
    private static final Map<Surface, ShadowSurfaceMediaCodec> INPUT_SURFACES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private Surface outputSurface;
    private int width;
    private int height;
    private float keyIntervalS;
    private long lastKeyUs = -1;

    @Implementation(minSdk = 27)
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                    @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
        outputSurface = surface;
        int maxInputSize = 0;
        int channels = 0;
        for (int i = 0; i < keys.length; i++) {
            if (MediaFormat.KEY_WIDTH.equals(keys[i])) {
                width = (Integer) values[i];
            } else if (MediaFormat.KEY_HEIGHT.equals(keys[i])) {
                height = (Integer) values[i];
            } else if (MediaFormat.KEY_I_FRAME_INTERVAL.equals(keys[i])) {
                keyIntervalS = ((Number) values[i]).floatValue();
            } else if (MediaFormat.KEY_MAX_INPUT_SIZE.equals(keys[i])) {
                maxInputSize = (Integer) values[i];
            } else if (MediaFormat.KEY_CHANNEL_COUNT.equals(keys[i])) {
                channels = (Integer) values[i];
            }
        }
        int size = Math.max(maxInputSize, Math.max(width * height * 3 / 2, 1024 * 2 * Math.max(channels, 1)));
        for (String field : new String[]{"inputBuffers", "outputBuffers"}) {
            ByteBuffer[] buffers = ReflectionHelpers.getField(this, field);
            for (int i = 0; i < buffers.length; i++) {
                if (buffers[i].capacity() < size) {
                    buffers[i] = ByteBuffer.allocateDirect(size).order(ByteOrder.LITTLE_ENDIAN);
                }
            }
        }
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(0));
        INPUT_SURFACES.put(surface, this);
        return surface;
    }

    /** The encoder whose input surface this is, or null. */
    static ShadowSurfaceMediaCodec forInputSurface(Object surface) {
        return surface instanceof Surface ? INPUT_SURFACES.get(surface) : null;
    }

    int width() {
        return width;
    }

    int height() {
        return height;
    }

    /** A frame drawn on the input surface: it comes out encoded, 8 bytes holding its time. */
    void onFrameSwapped(long presentationTimeUs) {
        boolean key = lastKeyUs < 0 || keyIntervalS == 0
                || keyIntervalS > 0 && presentationTimeUs - lastKeyUs >= keyIntervalS * 1_000_000L;
        if (key) {
            lastKeyUs = presentationTimeUs;
        }
        queueFromSurface(presentationTimeUs, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0, 8);
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queueFromSurface(0, MediaCodec.BUFFER_FLAG_END_OF_STREAM, 0);
    }

    private void queueFromSurface(long presentationTimeUs, int flags, int size) {
        int index = native_dequeueInputBuffer(INPUT_WAIT_US);
        if (index < 0) {
            return; // the codec holds every buffer: the frame is dropped, as a busy encoder drops it
        }
        ByteBuffer input = getBuffer(true, index);
        input.clear();
        if (size > 0) {
            input.putLong(presentationTimeUs);
        }
        native_queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }

    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
        super.releaseOutputBuffer(index, render);
        if (render && outputSurface != null) {
            ShadowSurface surface = Shadow.extract(outputSurface);
            SurfaceTexture texture = surface.getSurfaceTexture();
            if (texture != null) {
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                        ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
            }
        }
    }
}
