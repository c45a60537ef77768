/*
 * Opens an MP4 with mp4parser and fills an Mp4Probe with its video and audio tracks' counts, size,
 * rotation, durations, sample counts, rates, channels and codec names, as read walks each track in
 * the moov box and sorts it by its handler type. A track's duration comes from editedDuration when
 * the edit list shows time, else from the media header. Beside the probe, static helpers give a
 * track's start shift and an AAC stream's channel count, copy the ftyp and moov boxes to a new
 * file by walking the top-level box headers by hand, and copy whole files.
 */
package shadows.camerakit;

import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.AudioSpecificConfig;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.ESDescriptor;
import org.mp4parser.boxes.iso14496.part12.CompositionTimeToSample;
import org.mp4parser.boxes.iso14496.part12.EditBox;
import org.mp4parser.boxes.iso14496.part12.EditListBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox;
import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.support.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Reads an MP4's tracks from its real boxes with mp4parser: what the device's probe would tell.
 * A track's duration is what its edit list shows, as ffmpeg reads it, else its media header's.
 */
final class Mp4Probe {
    /**
     * The track counts add up over every track of their kind, but the other fields hold the values
     * of the last such track that read meets in moov order.
     */
    int videoTracks;
    int audioTracks;
    int width;
    int height;
    int rotation;
    long videoDurationMs;
    long audioDurationMs;
    long videoFrames;
    long audioFrames;
    int frameRate;
    int sampleRate;
    int channels;
    String videoCodec = "";
    String audioCodec = "";

    static Mp4Probe read(String path) throws IOException {
        Mp4Probe probe = new Mp4Probe();
        try (IsoFile iso = new IsoFile(path)) {
            MovieBox moov = iso.getMovieBox();
            if (moov == null) {
                throw new IOException("no moov box in " + path);
            }
            for (TrackBox track : moov.getBoxes(TrackBox.class)) {
                HandlerBox handler = track.getMediaBox().getHandlerBox();
                MediaHeaderBox mdhd = track.getMediaBox().getMediaHeaderBox();
                // Media header duration is in the media's own timescale; for example 270000 at
                // 90000 gives 3000 ms. A zero timescale gives 0 instead of a division by zero.
                long durationMs = mdhd.getTimescale() == 0 ? 0 : mdhd.getDuration() * 1000 / mdhd.getTimescale();
                // Edit list segments are counted in the movie header's timescale, not the media's,
                // so the movie timescale is passed here.
                long edited = editedDuration(track, moov.getMovieHeaderBox().getTimescale());
                if (edited > 0) {
                    durationMs = edited; // as ffmpeg reads it: what the edit list shows (an AAC encoder's priming left out)
                }
                SampleSizeBox stsz = track.getSampleTableBox().getSampleSizeBox();
                // Without a sample size box the track counts as having no samples, which also
                // makes the frame rate 0.
                long samples = stsz == null ? 0 : stsz.getSampleCount();
                SampleDescriptionBox stsd = track.getSampleTableBox().getSampleDescriptionBox();
                SampleEntry entry = stsd == null ? null : stsd.getSampleEntry();
                if ("vide".equals(handler.getHandlerType())) {
                    probe.videoTracks++;
                    TrackHeaderBox tkhd = track.getTrackHeaderBox();
                    // The cast drops any fraction of the track header's width and height.
                    probe.width = (int) tkhd.getWidth();
                    probe.height = (int) tkhd.getHeight();
                    probe.rotation = rotation(tkhd.getMatrix());
                    probe.videoDurationMs = durationMs;
                    probe.videoFrames = samples;
                    // Samples per second from the chosen duration, rounded; for example 300
                    // samples over 10000 ms give round(30.0) = 30.
                    probe.frameRate = durationMs > 0 ? Math.round(samples * 1000f / durationMs) : 0;
                    probe.videoCodec = codec(entry);
                } else if ("soun".equals(handler.getHandlerType())) {
                    probe.audioTracks++;
                    probe.audioDurationMs = durationMs;
                    probe.audioFrames = samples;
                    // A sample entry of another kind leaves sampleRate and channels at the last
                    // values set, or 0.
                    if (entry instanceof AudioSampleEntry) {
                        probe.sampleRate = (int) ((AudioSampleEntry) entry).getSampleRate();
                        probe.channels = channels((AudioSampleEntry) entry);
                    }
                    probe.audioCodec = codec(entry);
                }
            }
        }
        return probe;
    }

    /** The shown part of the track by its edit list, in ms; 0 without one. */
    private static long editedDuration(TrackBox track, long movieTimescale) {
        long sum = 0;
        for (EditBox edts : track.getBoxes(EditBox.class)) {
            for (EditListBox elst : edts.getBoxes(EditListBox.class)) {
                for (EditListBox.Entry entry : elst.getEntries()) {
                    // An entry with media time -1 is an empty edit that shows no media, so its
                    // duration is left out of the sum.
                    if (entry.getMediaTime() != -1) {
                        sum += entry.getSegmentDuration();
                    }
                }
            }
        }
        // For example, segments of 3000 and 2000 at a movie timescale of 1000 sum to 5000, giving
        // 5000 ms.
        return movieTimescale == 0 ? 0 : sum * 1000 / movieTimescale;
    }

    /**
     * Where the shown part of the track starts, in its media time, counted on the samples' decode
     * times: the edit list's start less the first sample's composition offset (an AAC encoder's
     * priming frame lies before it; B-frames' reordering does not move it).
     */
    static long startShift(TrackBox track) {
        long mediaTime = 0;
        for (EditBox edts : track.getBoxes(EditBox.class)) {
            for (EditListBox elst : edts.getBoxes(EditListBox.class)) {
                for (EditListBox.Entry entry : elst.getEntries()) {
                    if (entry.getMediaTime() != -1) {
                        mediaTime = entry.getMediaTime();
                        // The break leaves only the innermost loop, so the first non-empty entry
                        // of a later edit list replaces an earlier one's.
                        break;
                    }
                }
            }
        }
        List<CompositionTimeToSample> ctts = track.getSampleTableBox().getBoxes(CompositionTimeToSample.class);
        // Only the first entry of the first composition offset table is used; with no table or no
        // entries the offset is 0.
        long firstOffset = ctts.isEmpty() || ctts.get(0).getEntries().isEmpty() ? 0 : ctts.get(0).getEntries().get(0).getOffset();
        // For example, an edit starting at 2048 with a first offset of 1024 gives 1024; a result
        // below 0 is clamped to 0.
        return Math.max(0, mediaTime - firstOffset);
    }

    /** The channels an AAC stream's own config names (the sample entry's count is a fixed 2 in MP4), else the entry's. */
    static int channels(AudioSampleEntry entry) {
        for (ESDescriptorBox esds : entry.getBoxes(ESDescriptorBox.class)) {
            ESDescriptor es = esds.getEsDescriptor();
            AudioSpecificConfig config = es == null || es.getDecoderConfigDescriptor() == null ? null
                    : es.getDecoderConfigDescriptor().getAudioSpecificInfo();
            // A channel configuration of 0 gives no count here, so the loop goes on to the next
            // esds box and then falls back to the entry.
            if (config != null && config.getChannelConfiguration() > 0) {
                return config.getChannelConfiguration();
            }
        }
        return entry.getChannelCount();
    }

    private static String codec(SampleEntry entry) {
        if (entry == null) {
            return "";
        }
        // Other sample entry types come back as their own four-letter type, unchanged.
        switch (entry.getType()) {
            case "avc1":
            case "avc3":
                return "h264";
            case "hvc1":
            case "hev1":
                return "hevc";
            case "mp4a":
                return "aac";
            default:
                return entry.getType();
        }
    }

    private static int rotation(Matrix matrix) {
        // Only an exact match with one of the three rotation matrices counts; any other matrix,
        // mirrored or scaled, gives 0.
        if (Matrix.ROTATE_90.equals(matrix)) {
            return 90;
        } else if (Matrix.ROTATE_180.equals(matrix)) {
            return 180;
        } else if (Matrix.ROTATE_270.equals(matrix)) {
            return 270;
        }
        return 0;
    }

    /**
     * Writes the file's ftyp and moov boxes, as they are, to dst. Returns 0, or -1 without a
     * moov box.
     */
    static int extractMoov(String src, String dst) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(src, "r");
             FileOutputStream out = new FileOutputStream(dst)) {
            long pos = 0;
            long length = in.length();
            boolean found = false;
            // Each top-level box starts with a 4-byte size and a 4-byte type, so fewer than 8
            // bytes left ends the walk.
            while (pos + 8 <= length) {
                in.seek(pos);
                // The size is read as an unsigned 32-bit value, so sizes above 2 GiB stay
                // positive.
                long size = in.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                in.readFully(type);
                int header = 8;
                // A size of 1 means a 64-bit size follows the type, which makes the header 16
                // bytes.
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    // A size of 0 means the box runs to the end of the file.
                    size = length - pos;
                }
                // A size below its own header length would not move pos past the header, so the
                // walk stops there.
                if (size < header) {
                    break;
                }
                String name = new String(type, "ISO-8859-1");
                if (name.equals("ftyp") || name.equals("moov")) {
                    // The whole box, header included, is copied, and the boxes land in dst in the
                    // order they sit in src.
                    copy(in, pos, size, out);
                    // Only a moov counts as found, so a file with just an ftyp still has it
                    // written to dst but gives -1.
                    found |= name.equals("moov");
                }
                pos += size;
            }
            return found ? 0 : -1;
        }
    }

    static void copy(RandomAccessFile in, long offset, long length, FileOutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        in.seek(offset);
        long left = length;
        while (left > 0) {
            // The request is at most one buffer and never more than what is left of the box; a
            // read of -1 at the end of the file ends the copy early with no error, leaving the box
            // short.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            left -= n;
        }
    }

    static void copyFile(File src, File dst) throws IOException {
        try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    static boolean isBox(Box box, String type) {
        // A null box gives false rather than throwing.
        return box != null && type.equals(box.getType());
    }
}
