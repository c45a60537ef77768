/*
 * Checks that WBTrackInfo reads a bundled MP4's video and audio properties from a file path, and
 * that WBFFmpegUtils.nativeExtractMoov writes a smaller file that can still be probed. The clip is
 * first copied from test resources into the Robolectric application's cache directory, because
 * both calls take filesystem paths. makeMp4 can write a minimal single-video-track MP4 from
 * mp4parser boxes. It writes an ftyp box, then a moov tree describing frames samples of 100 bytes
 * each, then an mdat holding that many zero bytes.
 */
package com.sina.weibo.media;

import static org.junit.Assert.*;

import com.sina.weibo.camerakit.decoder.WBTrackInfo;
import com.sina.weibo.camerakit.session.WBFFmpegUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.boxes.iso14496.part12.*;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.support.Matrix;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class TrackInfoProbeTest {
    /**
     * Writes to f and returns it. w and h go into both the track header and the avc1 sample entry,
     * and rot becomes the track header's display matrix. Creation and modification times are fixed
     * at epoch zero, so the written bytes do not depend on the clock.
     */
    static File makeMp4(File f, int w, int h, int frames, Matrix rot) throws Exception {
        MovieBox moov = new MovieBox();
        // Timescale 1000 makes every duration a count of milliseconds, and each frame lasts 40 ms.
        // So 25 frames give 1000 ms, which is 25 fps. nextTrackId is 2 because the only track uses
        // id 1.
        MovieHeaderBox mvhd = new MovieHeaderBox(); mvhd.setTimescale(1000); mvhd.setDuration(frames * 40L); mvhd.setNextTrackId(2); mvhd.setCreationTime(new java.util.Date(0)); mvhd.setModificationTime(new java.util.Date(0));
        moov.addBox(mvhd);
        TrackBox trak = new TrackBox();
        TrackHeaderBox tkhd = new TrackHeaderBox(); tkhd.setTrackId(1); tkhd.setWidth(w); tkhd.setHeight(h); tkhd.setDuration(frames * 40L); tkhd.setMatrix(rot); tkhd.setCreationTime(new java.util.Date(0)); tkhd.setModificationTime(new java.util.Date(0));
        trak.addBox(tkhd);
        MediaBox mdia = new MediaBox();
        MediaHeaderBox mdhd = new MediaHeaderBox(); mdhd.setTimescale(1000); mdhd.setDuration(frames * 40L); mdhd.setCreationTime(new java.util.Date(0)); mdhd.setModificationTime(new java.util.Date(0));
        mdia.addBox(mdhd);
        HandlerBox hdlr = new HandlerBox(); hdlr.setHandlerType("vide"); mdia.addBox(hdlr);
        MediaInformationBox minf = new MediaInformationBox(); minf.addBox(new VideoMediaHeaderBox());
        SampleTableBox stbl = new SampleTableBox();
        SampleDescriptionBox stsd = new SampleDescriptionBox();
        VisualSampleEntry avc1 = new VisualSampleEntry("avc1"); avc1.setWidth(w); avc1.setHeight(h); stsd.addBox(avc1);
        stbl.addBox(stsd);
        // A single time-to-sample entry covers all frames with the same 40-tick delta, which
        // matches the frames * 40 durations set on the headers above.
        TimeToSampleBox stts = new TimeToSampleBox(); stts.setEntries(Collections.singletonList(new TimeToSampleBox.Entry(frames, 40))); stbl.addBox(stts);
        SampleSizeBox stsz = new SampleSizeBox(); long[] sizes = new long[frames]; Arrays.fill(sizes, 100); stsz.setSampleSizes(sizes); stbl.addBox(stsz);
        minf.addBox(stbl); mdia.addBox(minf); trak.addBox(mdia); moov.addBox(trak);
        try (FileOutputStream o = new FileOutputStream(f); WritableByteChannel c = Channels.newChannel(o)) {
            new FileTypeBox("isom", 0, Arrays.asList("isom", "avc1")).getBox(c);
            moov.getBox(c);
            // The mdat box is an 8-byte header plus frames * 100 payload bytes, matching the sizes
            // in stsz. For 10 frames that is 1008 bytes.
            byte[] mdat = new byte[frames * 100 + 8];
            // The first four bytes hold the box's total size as a big-endian 32-bit integer, and
            // the four-character type follows them.
            mdat[0] = (byte) (mdat.length >> 24); mdat[1] = (byte) (mdat.length >> 16); mdat[2] = (byte) (mdat.length >> 8); mdat[3] = (byte) mdat.length;
            mdat[4] = 'm'; mdat[5] = 'd'; mdat[6] = 'a'; mdat[7] = 't';
            o.write(mdat);
        }
        return f;
    }

    @Test
    public void probesRealBoxes() throws Exception {
        // a real MP4 made with ffmpeg: 160x90 H.264 at 5 fps and 16 kHz mono AAC, 3 s
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The resource is written out to a real file, replacing any copy left by an earlier run.
        try (java.io.InputStream in = getClass().getResourceAsStream("/camerakit/clip.mp4")) {
            java.nio.file.Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        WBTrackInfo info = new WBTrackInfo(f.getAbsolutePath());
        assertEquals(160, info.video_natural_width);
        assertEquals(90, info.video_natural_height);
        assertEquals(0, info.video_rotation);
        assertEquals(3000, info.video_duration);
        assertEquals(3000, info.file_duration);
        // Three seconds at 5 fps gives the 15 video frames. Durations above are in milliseconds.
        assertEquals(15, info.video_frames);
        assertEquals(5, info.video_framerate);
        assertEquals("h264", info.video_codec);
        assertTrue(info.hasVideo);
        assertTrue(info.hasAudio);
        assertEquals("aac", info.audio_codec);
        assertEquals(16000, info.audio_samplerate);
        assertEquals(1, info.audio_channel);
        assertEquals(48, info.audio_frames);
        File moov = new File(f.getParent(), "moov.mp4");
        // A return of 0 is taken as success. The output must be non-empty but shorter than the
        // source clip.
        assertEquals(0, WBFFmpegUtils.nativeExtractMoov(f.getAbsolutePath(), moov.getAbsolutePath()));
        assertTrue(moov.length() > 0 && moov.length() < f.length());
        // The extracted file still yields the 160-pixel width, so the boxes it keeps are enough
        // for probing.
        assertEquals(160, new WBTrackInfo(moov.getAbsolutePath()).video_natural_width);
    }
}
