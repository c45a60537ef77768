/*
 * Covers camerakit's track probing, cover extraction, quality presets, segment and binary export,
 * and background-music player under Robolectric, and provides helpers that CameraKitGlJobsTest
 * reuses. mp4, clip and dir build inputs in the application's cache folder: mp4 writes synthetic
 * files through another test class's writer, and clip copies real fixture clips from the test
 * resources. Recorder collects what an export reports to its segment listener, and await pumps the
 * main looper until an end callback has set end. read returns each segment's bytes, so a test can
 * join them and compare the result with the source.
 */
package com.weibo.planetvideo.camerakit;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.sina.weibo.camerakit.decoder.WBTrackInfo;
import com.sina.weibo.camerakit.session.SegmentExport;
import com.sina.weibo.camerakit.session.WBCameraBgmPlayer;
import com.sina.weibo.camerakit.session.WBBinaryExport;
import com.sina.weibo.camerakit.session.WBSegmentExport;
import com.sina.weibo.camerakit.utils.VideoFrameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.support.Matrix;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** camerakit's jobs as uploadkit's WBVideoProcessor and the composer use them, on small MP4s the test writes. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class CameraKitJobsTest {

    static File mp4(String name, int w, int h, int frames, Matrix rot) throws Exception {
        // The writer is looked up by class and method name through reflection. A rename or
        // signature change there fails at run time with ClassNotFoundException or
        // NoSuchMethodException.
        Method make = Class.forName("com.sina.weibo.media.TrackInfoProbeTest").getDeclaredMethod("makeMp4", File.class, int.class, int.class, int.class, Matrix.class);
        make.setAccessible(true);
        // A static invoke with a null receiver; the File returned is the one makeMp4 wrote under
        // the cache folder.
        return (File) make.invoke(null, new File(RuntimeEnvironment.getApplication().getCacheDir(), name), w, h, frames, rot);
    }

    /** A copy of test data camerakit/NAME: a real MP4 made once with ffmpeg, 160x90 H.264 at 5 fps, 3 s, with 16 kHz mono AAC (clip.mp4, and clip-keys.mp4 with a key frame each second) or without (clip-silent.mp4). */
    static File clip(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // getResourceAsStream gives null for a missing resource, and Files.copy then throws
        // NullPointerException. REPLACE_EXISTING lets several tests copy the same fixture.
        try (java.io.InputStream in = CameraKitJobsTest.class.getResourceAsStream("/camerakit/" + name)) {
            Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    static File dir(String name) {
        File d = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // mkdirs runs every time and its result is ignored, so the folder may still hold files an
        // earlier test in the same run wrote there.
        d.mkdirs();
        return d;
    }

    /** Records what an export hands its listener, as WBVideoProcessor's TranscodeTask receives it. */
    static class Recorder implements SegmentExport.WBSegmentExportListener {
        /**
         * Appends synchronize on the list itself; the tests read it only after await.
         */
        final List<SegmentExport.SegmentOutParam> segments = new ArrayList<>();
        final List<Float> progress = new ArrayList<>();
        /**
         * volatile, so an end value set by a callback on another thread is seen by await's loop.
         */
        volatile String end;
        /**
         * Only onError stores the info map; the other end callbacks leave it null.
         */
        HashMap<String, Object> log;
        public void startExport() { }
        public void onError(HashMap<String, Object> info) { log = info; end = "error"; }
        public void onSegmentExport(SegmentExport.SegmentOutParam p) { synchronized (segments) { segments.add(p); } }
        public void onExportProgress(float p) { progress.add(p); }
        public void onExportCancel(HashMap<String, Object> info) { end = "cancel"; }
        public void onFinish(HashMap<String, Object> info) { end = "finish"; }

        Recorder await() throws InterruptedException {
            // Up to 500 turns of one looper pass plus a 10 ms sleep, about 5 s. The extra looper
            // pass after the loop runs whatever was posted together with the end callback.
            for (int i = 0; i < 500 && end == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            ShadowLooper.idleMainLooper();
            return this;
        }
    }

    static byte[] read(SegmentExport.SegmentOutParam p) throws Exception {
        // A size of 0 means the segment is the whole file. Otherwise it is size bytes starting at
        // startLoc inside filePath.
        if (p.size == 0) return Files.readAllBytes(new File(p.filePath).toPath());
        try (RandomAccessFile f = new RandomAccessFile(p.filePath, "r")) {
            // The int cast limits one segment to 2 GB, and readFully throws EOFException if the
            // file ends before size bytes.
            byte[] b = new byte[(int) p.size];
            f.seek(p.startLoc);
            f.readFully(b);
            return b;
        }
    }

    static SegmentExport.SegmentInParam in(File src, File out, boolean skip, String quality) {
        // Only the input file, output folder, skip flag and quality name are set; each test adds
        // protocol, size and ffmpeg settings itself.
        SegmentExport.SegmentInParam p = new SegmentExport.SegmentInParam();
        p.inputPath = src.getAbsolutePath();
        p.outPathDir = out.getAbsolutePath();
        p.isSkipTranscode = skip;
        p.compressStrategy = quality;
        return p;
    }

    @Test
    public void probeOfMissingOrBrokenFileHasNoVideo() throws Exception {
        // x.mp4 is never written, so probing a missing file must report no video rather than
        // throw.
        assertFalse(new WBTrackInfo(new File(dir("none"), "x.mp4").getAbsolutePath()).hasVideo);
        File junk = new File(dir("junk"), "j.mp4");
        // A nine-byte file must also probe as no video, with a width of 0.
        Files.write(junk.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9});
        WBTrackInfo info = new WBTrackInfo(junk.getAbsolutePath());
        assertFalse(info.hasVideo);
        assertEquals(0, info.video_width);
    }

    @Test
    public void coverFrameIsTurnedByTheVideosRotation() throws Exception {
        String path = mp4("rot.mp4", 64, 36, 25, Matrix.ROTATE_90).getAbsolutePath();
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame); // Robolectric's getFrameAtTime() reads the frame at 1 us
        // The rotation metadata of 90 makes the 64x36 frame come out 36 wide and 64 tall.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        Bitmap cover = VideoFrameUtils.extractVideoFrame(path);
        assertNotNull(cover);
        assertEquals(36, cover.getWidth());
        assertEquals(64, cover.getHeight());
        // a file with no frame gives no cover
        assertNull(VideoFrameUtils.extractVideoFrame(new File(dir("none"), "y.mp4").getAbsolutePath()));
    }

    @Test
    public void qualityPresetsSizeAndRateTheTranscode() throws Exception {
        File src = mp4("hd.mp4", 1280, 720, 50, Matrix.ROTATE_90);
        SegmentExport.StreamVideoSegmentParam p = new SegmentExport.StreamVideoSegmentParam(src.getAbsolutePath(), "480p");
        // getUploadSegmentOutputParam fills p's target fields in place. The 0 asks for no bitrate,
        // so the preset's rate applies.
        WBSegmentExport.getUploadSegmentOutputParam(false, p, 0);
        // The short side takes the preset's 480 and the width is a multiple of 16. The target
        // carries no rotation, while originRotation records the source's 90.
        assertEquals(480, Math.min(p.targetWidth, p.targetHeight));
        assertEquals(0, p.targetWidth % 16);
        assertEquals(0, p.targetRotation);
        assertEquals(2620000, p.target_video_bitrate, 1);
        assertEquals(90, p.originRotation);
        assertEquals(25, p.target_video_framerate);
        // a bitrate asked for wins over the preset's; an unknown name takes 720p
        p = new SegmentExport.StreamVideoSegmentParam(src.getAbsolutePath(), "what");
        WBSegmentExport.getUploadSegmentOutputParam(false, p, 1234567);
        assertEquals(720, Math.min(p.targetWidth, p.targetHeight));
        assertEquals(1234567, p.target_video_bitrate, 1);
        // skipping the transcode keeps the source as it is
        p = new SegmentExport.StreamVideoSegmentParam(src.getAbsolutePath(), "480p");
        // With skip true, the target keeps the source's rotation of 90 and its probed video_width,
        // so nothing is resized.
        WBSegmentExport.getUploadSegmentOutputParam(true, p, 0);
        assertEquals(90, p.targetRotation);
        assertEquals(new WBTrackInfo(src.getAbsolutePath()).video_width, p.targetWidth);
    }

    @Test
    public void segmentExportCutsTheVideoIntoOrderedSegments() throws Exception {
        File src = mp4("sve.mp4", 640, 360, 125, Matrix.ROTATE_0);
        SegmentExport.SegmentInParam param = in(src, dir("sve"), true, "720p");
        param.uploadProtocol = "sve";
        // 125 frames at makeMp4's pace make a 5 s file. The test expects three segments with the
        // last ending at 5.0, which matches cuts every 2 s: 0–2, 2–4 and 4–5.
        param.gopSize = 2;
        Recorder r = new Recorder();
        new WBSegmentExport(RuntimeEnvironment.getApplication(), param, r).export();
        assertEquals("finish", r.await().end);
        assertEquals(3, r.segments.size());
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            assertEquals(i, r.segments.get(i).index);
            assertEquals(2, r.segments.get(i).mediaType);
            all.write(read(r.segments.get(i)));
        }
        // Joined in index order, the segments' bytes must equal the source byte for byte, so no
        // byte is lost, repeated or reordered.
        assertArrayEquals(Files.readAllBytes(src.toPath()), all.toByteArray());
        assertEquals(5.0, r.segments.get(2).stopPts, 0.01);
        assertEquals(100f, r.progress.get(r.progress.size() - 1), 0.01f);
        // no segment length, or no output folder: the export reports an error
        SegmentExport.SegmentInParam bad = in(src, dir("sve"), true, "720p");
        Recorder e = new Recorder();
        // bad has no protocol or gopSize set. The error must be reported by the constructor
        // itself, since export() is never called.
        new WBSegmentExport(RuntimeEnvironment.getApplication(), bad, e);
        assertEquals("error", e.end);
        // cancelled before it starts: the export reports the cancel and cuts nothing
        param.outPathDir = dir("sve2").getAbsolutePath();
        Recorder c = new Recorder();
        WBSegmentExport cancelled = new WBSegmentExport(RuntimeEnvironment.getApplication(), param, c);
        cancelled.cancel();
        cancelled.export();
        assertEquals("cancel", c.end);
        assertEquals(0, dir("sve2").list().length);
    }

    @Test
    public void binaryExportTranscodesThenHandsOnChunks() throws Exception {
        File src = clip("clip.mp4");
        // skip false with 480p forces a transcode, ffmpegEnabled true allows the ffmpeg path, and
        // size 1000 asks for 1000-byte chunks.
        SegmentExport.SegmentInParam param = in(src, dir("bin"), false, "480p");
        param.uploadProtocol = "binary";
        param.ffmpegEnabled = true;
        param.size = 1000;
        Recorder r = new Recorder();
        new WBBinaryExport(RuntimeEnvironment.getApplication(), param, r).export();
        assertEquals("finish", r.await().end);
        SegmentExport.SegmentOutParam first = r.segments.get(0);
        // The chunks must point at a newly transcoded file, not at the source.
        assertNotEquals(src.getAbsolutePath(), first.filePath);
        long len = new File(first.filePath).length();
        // The chunk count is the file length over 1000, rounded up. A 12345-byte file makes 13
        // chunks, the last holding 345 bytes.
        assertEquals((int) Math.ceil(len / 1000.0), r.segments.size());
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (SegmentExport.SegmentOutParam p : r.segments) {
            // Every chunk carries the total chunk count.
            assertEquals(r.segments.size(), p.count);
            all.write(read(p));
        }
        assertArrayEquals(Files.readAllBytes(new File(first.filePath).toPath()), all.toByteArray());
        // ffmpeg wrote it at the size asked, as long as the source and with its sound
        WBTrackInfo in = new WBTrackInfo(src.getAbsolutePath());
        WBTrackInfo out = new WBTrackInfo(first.filePath);
        assertEquals(param.targetParam.targetWidth, out.video_natural_width);
        assertEquals(param.targetParam.targetHeight, out.video_natural_height);
        assertEquals(in.video_duration, out.video_duration);
        assertEquals(in.video_frames, out.video_frames);
        assertEquals(1, out.audio_track_count);
        assertEquals(in.audio_duration, out.audio_duration, 1024 * 1000 / in.audio_samplerate);
    }

    @Test
    public void recordingMusicStartsWhenReadyAndResumesWhereItPaused() throws Exception {
        WBCameraBgmPlayer.CameraBgmPlayerParam param = new WBCameraBgmPlayer.CameraBgmPlayerParam();
        // 250 frames at 40 ms make a 10 s file, long enough to play from 1.5 s for 2 s and more.
        param.musicUrl = mp4("bgm.mp4", 64, 36, 250, Matrix.ROTATE_0).getAbsolutePath();
        param.currentPositionMs = 1500;
        WBCameraBgmPlayer bgm = new WBCameraBgmPlayer(param);
        bgm.playMusic();                       // asked before the player is ready
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // pauseMusic returns the position, in ms, at which the music stopped.
        long paused = bgm.pauseMusic();
        assertEquals(2000, paused - 1500, 100); // it started once prepared and ran 2 s
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // A second pause after another second must return the same position, which shows the first
        // pause really stopped playback.
        assertEquals(paused, bgm.pauseMusic());
        param.currentPositionMs = 500;         // the recorder moved back: the next play seeks there
        // resetParam hands over the new start of 500 ms, so the next play seeks there and one
        // second later stands near 1500.
        bgm.resetParam(param);
        bgm.playMusic();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1500, bgm.pauseMusic(), 100);
        bgm.releaseMusicPlayer();
        // After release, the player's data source must be null.
        assertNull(bgm.getDataSource());
    }
}
