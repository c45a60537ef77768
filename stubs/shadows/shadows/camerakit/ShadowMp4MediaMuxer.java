/*
 * Keeps each added track's format and written samples in memory, keyed by the native muxer handle.
 * At stop it writes ftyp, one mdat and a moov in which each track's samples form a single chunk,
 * and then runs Robolectric's own stop, which closes the output.
 */
package shadows.camerakit;

import android.media.MediaMuxer;

import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MediaInformationBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox;
import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SampleToChunkBox;
import org.mp4parser.boxes.iso14496.part12.SoundMediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.StaticChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.SyncSampleBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.iso14496.part12.VideoMediaHeaderBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.support.Matrix;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the device's MP4 muxer: Robolectric's ShadowMediaMuxer opens the file and hands
 * out tracks; here the samples written are kept and stop() writes them as a real MP4 (ftyp, mdat,
 * moov with each track's times, sizes, key frames and format), so the file can be probed.
 */
@Implements(MediaMuxer.class)
public class ShadowMp4MediaMuxer extends ShadowMediaMuxer {
    private static final Map<Long, List<Track>> TRACKS = new ConcurrentHashMap<>();
    private static final Map<Long, Integer> ORIENTATION = new ConcurrentHashMap<>();

    private static final class Track {
        final Map<String, Object> format = new java.util.HashMap<>();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final List<long[]> samples = new ArrayList<>(); // size, ptsUs, flags
    }

    @Implementation
    protected static int nativeAddTrack(long nativeObject, String[] keys, Object[] values) {
        int index = ShadowMediaMuxer.nativeAddTrack(nativeObject, keys, values);
        Track track = new Track();
        for (int i = 0; i < keys.length; i++) {
            track.format.put(keys[i], values[i]);
        }
        List<Track> tracks = TRACKS.computeIfAbsent(nativeObject, k -> Collections.synchronizedList(new ArrayList<>()));
        while (tracks.size() <= index) {
            tracks.add(null);
        }
        tracks.set(index, track);
        return index;
    }

    @Implementation
    protected static void nativeSetOrientationHint(long nativeObject, int degrees) {
        ORIENTATION.put(nativeObject, degrees);
    }

    @Implementation
    protected static void nativeWriteSampleData(long nativeObject, int trackIndex, ByteBuffer byteBuf,
                                                int offset, int size, long presentationTimeUs, int flags) {
        Track track = TRACKS.get(nativeObject).get(trackIndex);
        synchronized (track) {
            byte[] bytes = new byte[size];
            ByteBuffer src = byteBuf.duplicate();
            src.position(offset);
            src.get(bytes);
            track.data.write(bytes, 0, size);
            track.samples.add(new long[]{size, presentationTimeUs, flags});
        }
    }

    @Implementation
    protected static void nativeStop(long nativeObject) {
        List<Track> tracks = TRACKS.remove(nativeObject);
        Integer degrees = ORIENTATION.remove(nativeObject);
        Map<Long, FileOutputStream> streams = ReflectionHelpers.getStaticField(ShadowMediaMuxer.class, "outputStreams");
        FileOutputStream out = streams.get(nativeObject);
        if (tracks != null && out != null) {
            try {
                write(out, tracks, degrees == null ? 0 : degrees);
            } catch (Exception e) {
                throw new IllegalStateException("mp4 not written", e);
            }
        }
        ShadowMediaMuxer.nativeStop(nativeObject);
    }

    private static void write(FileOutputStream out, List<Track> tracks, int degrees) throws Exception {
        WritableByteChannel channel = Channels.newChannel(out);
        FileTypeBox ftyp = new FileTypeBox("isom", 512, Arrays.asList("isom", "iso2", "avc1", "mp41"));
        ftyp.getBox(channel);
        long mdatSize = 8;
        for (Track t : tracks) {
            mdatSize += t.data.size();
        }
        ByteBuffer header = ByteBuffer.allocate(8);
        header.putInt((int) mdatSize).put("mdat".getBytes("ISO-8859-1")).flip();
        channel.write(header);
        long offset = ftyp.getSize() + 8;
        MovieBox moov = new MovieBox();
        MovieHeaderBox mvhd = new MovieHeaderBox();
        mvhd.setTimescale(1000);
        mvhd.setCreationTime(new Date(0));
        mvhd.setModificationTime(new Date(0));
        mvhd.setNextTrackId(tracks.size() + 1);
        moov.addBox(mvhd);
        long movieDuration = 0;
        for (int i = 0; i < tracks.size(); i++) {
            Track t = tracks.get(i);
            // Each track's samples are written as one contiguous run, in track order. Android's
            // muxer interleaves the tracks' samples in chunks.
            out.write(t.data.toByteArray());
            long duration = trackDuration(t);
            movieDuration = Math.max(movieDuration, duration * 1000 / timescale(t));
            moov.addBox(trackBox(t, i + 1, offset, duration, degrees));
            offset += t.data.size();
        }
        mvhd.setDuration(movieDuration);
        moov.getBox(channel);
        out.flush();
    }

    /** Video's time runs in 90 kHz units, audio's in its sample rate's. */
    private static long timescale(Track t) {
        int rate = intValue(t.format.get("sample-rate"));
        return String.valueOf(t.format.get("mime")).startsWith("audio/") && rate > 0 ? rate : 90000;
    }

    /** Each sample lasts until the next one's time; the last as long as the one before it. */
    private static long[] deltas(Track t) {
        int n = t.samples.size();
        long scale = timescale(t);
        long[] deltas = new long[n];
        for (int i = 0; i + 1 < n; i++) {
            // Sample times are stored only as decode deltas: a step backwards is clipped to 0 and
            // no ctts box is written. Frames whose presentation times go out of order therefore
            // lose those times, whereas Android's muxer records composition offsets.
            deltas[i] = Math.max(0, Math.round(t.samples.get(i + 1)[1] * scale / 1e6) - Math.round(t.samples.get(i)[1] * scale / 1e6));
        }
        if (n > 1) {
            deltas[n - 1] = deltas[n - 2];
        }
        return deltas;
    }

    private static long trackDuration(Track t) {
        long sum = 0;
        for (long d : deltas(t)) {
            sum += d;
        }
        return sum;
    }

    private static TrackBox trackBox(Track t, int id, long chunkOffset, long duration, int degrees) {
        String mime = String.valueOf(t.format.get("mime"));
        boolean video = mime.startsWith("video/");
        TrackBox trak = new TrackBox();
        TrackHeaderBox tkhd = new TrackHeaderBox();
        tkhd.setTrackId(id);
        tkhd.setDuration(duration * 1000 / timescale(t));
        tkhd.setCreationTime(new Date(0));
        tkhd.setModificationTime(new Date(0));
        tkhd.setEnabled(true);
        tkhd.setInMovie(true);
        if (video) {
            tkhd.setWidth(intValue(t.format.get("width")));
            tkhd.setHeight(intValue(t.format.get("height")));
            tkhd.setMatrix(degrees == 90 ? Matrix.ROTATE_90 : degrees == 180 ? Matrix.ROTATE_180
                    : degrees == 270 ? Matrix.ROTATE_270 : Matrix.ROTATE_0);
        } else {
            tkhd.setVolume(1);
        }
        trak.addBox(tkhd);
        MediaBox mdia = new MediaBox();
        MediaHeaderBox mdhd = new MediaHeaderBox();
        mdhd.setTimescale(timescale(t));
        mdhd.setDuration(duration);
        mdhd.setCreationTime(new Date(0));
        mdhd.setModificationTime(new Date(0));
        mdia.addBox(mdhd);
        HandlerBox hdlr = new HandlerBox();
        hdlr.setHandlerType(video ? "vide" : "soun");
        mdia.addBox(hdlr);
        MediaInformationBox minf = new MediaInformationBox();
        minf.addBox(video ? new VideoMediaHeaderBox() : new SoundMediaHeaderBox());
        SampleTableBox stbl = new SampleTableBox();
        SampleDescriptionBox stsd = new SampleDescriptionBox();
        if (video) {
            // The sample entries get no avcC, hvcC or esds child box. Android's muxer writes that
            // decoder configuration from the track's csd buffers.
            VisualSampleEntry entry = new VisualSampleEntry(mime.equals("video/hevc") ? "hvc1" : "avc1");
            entry.setWidth(intValue(t.format.get("width")));
            entry.setHeight(intValue(t.format.get("height")));
            stsd.addBox(entry);
        } else {
            AudioSampleEntry entry = new AudioSampleEntry("mp4a");
            entry.setSampleRate(intValue(t.format.get("sample-rate")));
            entry.setChannelCount(intValue(t.format.get("channel-count")));
            entry.setSampleSize(16);
            stsd.addBox(entry);
        }
        stbl.addBox(stsd);
        List<TimeToSampleBox.Entry> stts = new ArrayList<>();
        for (long d : deltas(t)) {
            TimeToSampleBox.Entry last = stts.isEmpty() ? null : stts.get(stts.size() - 1);
            if (last != null && last.getDelta() == d) {
                last.setCount(last.getCount() + 1);
            } else {
                stts.add(new TimeToSampleBox.Entry(1, d));
            }
        }
        TimeToSampleBox sttsBox = new TimeToSampleBox();
        sttsBox.setEntries(stts);
        stbl.addBox(sttsBox);
        long[] sizes = new long[t.samples.size()];
        List<Long> sync = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = t.samples.get(i)[0];
            if ((t.samples.get(i)[2] & 1) != 0) {
                sync.add((long) i + 1);
            }
        }
        if (video && sync.size() < sizes.length) {
            SyncSampleBox stss = new SyncSampleBox();
            stss.setSampleNumber(sync.stream().mapToLong(Long::longValue).toArray());
            stbl.addBox(stss);
        }
        SampleSizeBox stsz = new SampleSizeBox();
        stsz.setSampleSizes(sizes);
        stbl.addBox(stsz);
        SampleToChunkBox stsc = new SampleToChunkBox();
        stsc.setEntries(Collections.singletonList(new SampleToChunkBox.Entry(1, sizes.length, 1)));
        stbl.addBox(stsc);
        StaticChunkOffsetBox stco = new StaticChunkOffsetBox();
        stco.setChunkOffsets(new long[]{chunkOffset});
        stbl.addBox(stco);
        minf.addBox(stbl);
        mdia.addBox(minf);
        trak.addBox(mdia);
        return trak;
    }

    private static int intValue(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
