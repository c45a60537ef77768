/*
 * Reads each track's sample table from an MP4 file with mp4parser and hands out samples from the
 * selected tracks in time order. Android's MediaExtractor throws IOException for a source it
 * cannot open or parse. Here, a path that is not a file, has no moov box or fails while being
 * parsed just leaves zero tracks.
 */
package shadows.camerakit;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.ChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SampleToChunkBox;
import org.mp4parser.boxes.iso14496.part12.SyncSampleBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the device's MP4 demuxer: a file path with a moov box is read sample by sample
 * from its real sample table (offsets, sizes, times, key frames) with mp4parser; any other source
 * has no tracks. Times are decode times, moved by the edit list so that the shown part starts at 0
 * (an AAC encoder's priming frame comes before it). Any number of tracks may be selected; samples come in time order.
 */
@Implements(MediaExtractor.class)
public class ShadowMp4MediaExtractor {
    private static final class Mp4Track {
        MediaFormat format;
        long[] offsets;
        long[] sizes;
        long[] timesUs;
        boolean[] sync;
        int next;
    }

    private String path;
    private final List<Mp4Track> tracks = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();

    @Implementation
    protected void setDataSource(String path) {
        if (new File(path).isFile()) {
            try (IsoFile iso = new IsoFile(path)) {
                MovieBox moov = iso.getMovieBox();
                if (moov != null) {
                    for (TrackBox trak : moov.getBoxes(TrackBox.class)) {
                        Mp4Track track = read(trak);
                        if (track != null) {
                            tracks.add(track);
                        }
                    }
                    this.path = path;
                }
            } catch (Exception e) {
                tracks.clear();
            }
        }
    }

    private static Mp4Track read(TrackBox trak) {
        SampleTableBox stbl = trak.getSampleTableBox();
        SampleEntry entry = stbl.getSampleDescriptionBox().getSampleEntry();
        long timescale = trak.getMediaBox().getMediaHeaderBox().getTimescale();
        Mp4Track t = new Mp4Track();
        int n = (int) stbl.getSampleSizeBox().getSampleCount();
        t.sizes = new long[n];
        for (int i = 0; i < n; i++) {
            t.sizes[i] = stbl.getSampleSizeBox().getSampleSizeAtIndex(i);
        }
        t.timesUs = new long[n];
        long time = -Mp4Probe.startShift(trak);
        int i = 0;
        for (TimeToSampleBox.Entry e : stbl.getTimeToSampleBox().getEntries()) {
            for (long c = 0; c < e.getCount() && i < n; c++, i++) {
                t.timesUs[i] = time * 1_000_000L / timescale;
                time += e.getDelta();
            }
        }
        t.sync = new boolean[n];
        SyncSampleBox stss = stbl.getSyncSampleBox();
        if (stss == null) {
            Arrays.fill(t.sync, true);
        } else {
            for (long number : stss.getSampleNumber()) {
                t.sync[(int) number - 1] = true;
            }
        }
        t.offsets = new long[n];
        ChunkOffsetBox stco = stbl.getChunkOffsetBox();
        SampleToChunkBox stsc = stbl.getSampleToChunkBox();
        if (stco != null && stsc != null) {
            long[] chunks = stco.getChunkOffsets();
            List<SampleToChunkBox.Entry> runs = stsc.getEntries();
            int sample = 0;
            for (int chunk = 0; chunk < chunks.length && sample < n; chunk++) {
                long perChunk = 0;
                for (SampleToChunkBox.Entry run : runs) {
                    if (run.getFirstChunk() <= chunk + 1) {
                        perChunk = run.getSamplesPerChunk();
                    }
                }
                long offset = chunks[chunk];
                for (long s = 0; s < perChunk && sample < n; s++, sample++) {
                    t.offsets[sample] = offset;
                    offset += t.sizes[sample];
                }
            }
        }
        long durationUs = n == 0 ? 0 : t.timesUs[n - 1];
        long max = 0;
        for (long size : t.sizes) {
            max = Math.max(max, size);
        }
        if (entry instanceof VisualSampleEntry) {
            String type = entry.getType();
            // Any visual sample entry that is not hvc/hev is reported as video/avc, and every
            // audio track as audio/mp4a-latm. Android's extractor reports the mime type that
            // matches the sample entry.
            t.format = MediaFormat.createVideoFormat(type.startsWith("hvc") || type.startsWith("hev") ? "video/hevc" : "video/avc",
                    ((VisualSampleEntry) entry).getWidth(), ((VisualSampleEntry) entry).getHeight());
        } else if (entry instanceof AudioSampleEntry) {
            t.format = MediaFormat.createAudioFormat("audio/mp4a-latm",
                    (int) ((AudioSampleEntry) entry).getSampleRate(), Mp4Probe.channels((AudioSampleEntry) entry));
        } else {
            return null;
        }
        // The format carries only mime, size or rate and channels, duration and max input size. It
        // has no csd-0 or csd-1 codec config buffers, which Android's extractor adds for AVC and
        // AAC tracks.
        t.format.setLong(MediaFormat.KEY_DURATION, durationUs);
        t.format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, (int) max);
        return t;
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return tracks.get(index).format;
    }

    @Implementation
    protected void selectTrack(int index) {
        if (!selected.contains(index)) {
            selected.add(index);
        }
    }

    @Implementation
    protected void unselectTrack(int index) {
        selected.remove(Integer.valueOf(index));
    }

    /** The selected track whose next sample comes first, or -1 at the end. */
    @Implementation
    protected int getSampleTrackIndex() {
        int best = -1;
        for (int index : selected) {
            Mp4Track t = tracks.get(index);
            if (t.next < t.sizes.length && (best < 0 || t.timesUs[t.next] < tracks.get(best).timesUs[tracks.get(best).next])) {
                best = index;
            }
        }
        return best;
    }

    @Implementation
    protected int readSampleData(ByteBuffer byteBuf, int offset) {
        int index = getSampleTrackIndex();
        if (index < 0) {
            return -1;
        }
        Mp4Track t = tracks.get(index);
        int size = (int) t.sizes[t.next];
        byte[] bytes = new byte[size];
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            in.seek(t.offsets[t.next]);
            in.readFully(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        byteBuf.position(offset);
        byteBuf.put(bytes);
        byteBuf.position(offset);
        byteBuf.limit(offset + size);
        return size;
    }

    @Implementation
    protected boolean advance() {
        int index = getSampleTrackIndex();
        if (index < 0) {
            return false;
        }
        tracks.get(index).next++;
        return getSampleTrackIndex() >= 0;
    }

    @Implementation
    protected long getSampleTime() {
        int index = getSampleTrackIndex();
        return index < 0 ? -1 : tracks.get(index).timesUs[tracks.get(index).next];
    }

    @Implementation
    protected int getSampleFlags() {
        int index = getSampleTrackIndex();
        if (index < 0) {
            return -1;
        }
        return tracks.get(index).sync[tracks.get(index).next] ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    /** Moves each selected track to the last key frame at or before timeUs. */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // The mode argument is ignored, so this always lands on the last key frame at or before
        // timeUs, or on sample 0 if none comes before it. Android's extractor also honours
        // SEEK_TO_NEXT_SYNC and SEEK_TO_CLOSEST_SYNC.
        for (int index : selected) {
            Mp4Track t = tracks.get(index);
            int at = 0;
            for (int i = 0; i < t.sizes.length && t.timesUs[i] <= timeUs; i++) {
                if (t.sync[i]) {
                    at = i;
                }
            }
            t.next = at;
        }
    }

    @Implementation
    protected void release() {
        path = null;
        tracks.clear();
        selected.clear();
    }
}
