/*
 * Runs camerakit's export, recording, image-edit and editor-preview jobs under Robolectric, then
 * probes the files they write again with WBTrackInfo. Each test takes its inputs from the fixture
 * clips and cache folders that CameraKitJobsTest.clip and dir provide, then starts a job. It then
 * pumps the main looper with ShadowLooper while sleeping in real time, so the jobs' worker threads
 * can progress and post their callbacks. The shared export helper wraps a WBVideoExport in a
 * listener that records progress and the last end event. The tests compare the output's size,
 * durations, frame counts and audio fields with the source or the builder's parameters.
 */
package com.weibo.planetvideo.camerakit;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.TextureView;

import com.sina.weibo.camerakit.config.EncoderConfigBuilder;
import com.sina.weibo.camerakit.decoder.WBMediaSource;
import com.sina.weibo.camerakit.decoder.WBTrackInfo;
import com.sina.weibo.camerakit.decoder.hardware.MediaSampleFeeder;
import com.sina.weibo.camerakit.decoder.hardware.WBSampleInfo;
import com.sina.weibo.camerakit.effectfilter.WBEffectFrame;
import com.sina.weibo.camerakit.encoder.WBAudioEncoderParam;
import com.sina.weibo.camerakit.encoder.WBVideoEncoderParam;
import com.sina.weibo.camerakit.session.SegmentExport;
import com.sina.weibo.camerakit.session.WBBinaryExport;
import com.sina.weibo.camerakit.session.WBCameraRecorder;
import com.sina.weibo.camerakit.session.WBOnExportListener;
import com.sina.weibo.camerakit.session.WBVideoEditor;
import com.sina.weibo.camerakit.session.WBVideoExport;
import com.sina.weibo.camerakit.session.image.ImageInfo;
import com.sina.weibo.camerakit.session.image.WBImageBuilder;
import com.sina.weibo.camerakit.session.image.WBImageEditor;
import com.sina.weibo.camerakit.session.image.WBImageEditorInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** camerakit's jobs that draw through GL and the hardware codecs: export, record, image edit, edit preview. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class CameraKitGlJobsTest {

    /** Runs the export as its caller does, cancelled at once if asked; what its listener heard last. */
    static String export(WBVideoExport export, List<Integer> progress, boolean cancel) throws Exception {
        // A one-element array lets the anonymous listener hand back the outcome. It stays null
        // until an end callback runs, and each end callback overwrites it, so it holds the last
        // one heard.
        final String[] end = new String[1];
        // The listener is set before export() so no early callback is missed. Progress goes into
        // the caller's list, which the cancelled run in the first test shares.
        export.setExportListener(new WBOnExportListener() {
            public void onExportStart() { }
            public void onExportProgress(int p) { progress.add(p); }
            public void onExportFailed(Exception e) { end[0] = "failed " + e; }
            public void onExportFinished(String path) { end[0] = path; }
            public void onExportCancel() { end[0] = "cancel"; }
        });
        // cancel() follows export() with no looper turn in between, so the caller expects the
        // cancel path rather than a finished file.
        export.export();
        if (cancel) {
            export.cancel();
        }
        // Polls up to 1000 times, each turn running queued main-looper work and then sleeping 10
        // ms, which gives a job about 10 s of real time. If nothing ends by then the method
        // returns null, and the caller's assertEquals fails with the log as its message.
        for (int i = 0; i < 1000 && end[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return end[0];
    }

    @Test
    public void exportOfAnEditedVideoWritesTheWholeVideo() throws Exception {
        File src = CameraKitJobsTest.clip("clip.mp4");
        WBTrackInfo in = new WBTrackInfo(src.getAbsolutePath());
        File dst = new File(CameraKitJobsTest.dir("export"), "out.mp4");
        EncoderConfigBuilder builder = new EncoderConfigBuilder(src.getAbsolutePath(), dst.getAbsolutePath());
        WBVideoExport export = new WBVideoExport(builder, RuntimeEnvironment.getApplication());
        List<Integer> progress = new ArrayList<>();
        // The export's log map is the assertion message, so a failed or cancelled run shows what
        // the job recorded.
        assertEquals(String.valueOf(export.getLog()), dst.getAbsolutePath(), export(export, progress, false));
        assertEquals(1, export.getLog().get("final_trans_strategy")); // the hardware codecs did it, no retry
        WBTrackInfo out = new WBTrackInfo(dst.getAbsolutePath());
        // The expected size comes from the builder's video parameters rather than the 160x90
        // source, so the check holds whatever size the builder derives.
        assertEquals(builder.getVideoParam().getWidth(), out.video_natural_width);
        assertEquals(builder.getVideoParam().getHeight(), out.video_natural_height);
        assertEquals(in.video_duration, out.video_duration);
        assertEquals(in.video_frames, out.video_frames);
        // the source's sound is kept, as long as the source shows it (its last AAC frame, shorter
        // in the source, lasts a whole frame here)
        assertEquals(1, out.audio_track_count);
        assertEquals(in.audio_samplerate, out.audio_samplerate);
        // The tolerance is one AAC frame of 1024 samples at the source rate. With integer division
        // that is 1024 * 1000 / 16000 = 64 ms for the 16 kHz fixture.
        assertEquals(in.audio_duration, out.audio_duration, 1024 * 1000 / in.audio_samplerate);
        // The last progress value must lie in 92..100, since the int arguments widen to the double
        // overload with a delta of 4 around 96.
        assertEquals(96, progress.get(progress.size() - 1), 4);
        // cancelled, the export reports the cancel and leaves no file
        File cancelled = new File(CameraKitJobsTest.dir("export"), "cancelled.mp4");
        // The second export writes to another path and reuses the same progress list; only its end
        // event is checked.
        builder = new EncoderConfigBuilder(src.getAbsolutePath(), cancelled.getAbsolutePath());
        assertEquals("cancel", export(new WBVideoExport(builder, RuntimeEnvironment.getApplication()), progress, true));
        // A cancelled export must leave no file at its output path.
        assertFalse(cancelled.exists());
        // a file with no video is refused before anything starts
        try {
            // none.mp4 is never written in the export folder, so the builder's constructor itself
            // must throw. Reaching fail() means it accepted the missing file.
            new EncoderConfigBuilder(new File(CameraKitJobsTest.dir("export"), "none.mp4").getAbsolutePath(), dst.getAbsolutePath());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void trimmedExportFromAKeyFrameWritesTheTrimmedPart() throws Exception {
        File src = CameraKitJobsTest.clip("clip-keys.mp4"); // key frames at 0, 1 and 2 s
        File dst = new File(CameraKitJobsTest.dir("trim"), "out.mp4");
        // The trim range is in milliseconds. 1000..3000 starts on the 1 s key frame and spans 2000
        // ms, which at the fixture's 5 fps gives the 10 frames checked below.
        EncoderConfigBuilder builder = new EncoderConfigBuilder(src.getAbsolutePath(), dst.getAbsolutePath()).setTrimRange(1000, 3000);
        WBVideoExport export = new WBVideoExport(builder, RuntimeEnvironment.getApplication());
        assertEquals(String.valueOf(export.getLog()), dst.getAbsolutePath(), export(export, new ArrayList<>(), false));
        assertEquals(1, export.getLog().get("final_trans_strategy")); // the hardware codecs did it, no retry
        WBTrackInfo out = new WBTrackInfo(dst.getAbsolutePath());
        assertEquals(builder.getVideoParam().getWidth(), out.video_natural_width);
        assertEquals(builder.getVideoParam().getHeight(), out.video_natural_height);
        assertEquals(2000, out.video_duration);
        assertEquals(10, out.video_frames);
        assertEquals(1, out.audio_track_count);
        // The sound is trimmed to the same 2000 ms, give or take one AAC frame at the output's
        // sample rate.
        assertEquals(2000, out.audio_duration, 1024 * 1000 / out.audio_samplerate);
    }

    @Test
    public void keptSoundSeeksToTheTrimStart() throws Exception {
        // the hardware path rewinds the source's sound to the trim start (µs) before reading it
        WBMediaSource source = new WBMediaSource(CameraKitJobsTest.clip("clip.mp4").getAbsolutePath());
        // The feeder reads only the source's audio samples. seek takes microseconds, resume starts
        // the reading, and the loop below treats a null from takeSample as nothing queued yet.
        MediaSampleFeeder feeder = new MediaSampleFeeder(source, WBSampleInfo.SampleType.AUDIO);
        feeder.seek(1_000_000);
        feeder.resume();
        WBSampleInfo first = null;
        // Tries up to 300 times. The 10 ms sleep sits in the for-update, so it runs after each
        // empty take.
        for (int i = 0; i < 300 && first == null; i++, Thread.sleep(10)) {
            first = feeder.takeSample();
        }
        // The first sample must start within one AAC frame of 1 s: 1024 * 1_000_000 / 16000 =
        // 64000 µs for the 16 kHz fixture. A null sample ends the test with a NullPointerException
        // here.
        assertEquals(1_000_000, first.getBufferInfo().presentationTimeUs, 1024 * 1_000_000 / 16000);
        // a seek while it reads drops what it had queued from before
        Thread.sleep(100);
        feeder.seek(2_000_000);
        WBSampleInfo next = null;
        for (int i = 0; i < 300 && next == null; i++, Thread.sleep(10)) {
            next = feeder.takeSample();
        }
        // The feeder is paused before the assertion, so its reading stops even when the check
        // fails.
        feeder.pause();
        assertEquals(2_000_000, next.getBufferInfo().presentationTimeUs, 1024 * 1_000_000 / 16000);
    }

    @Test
    public void exportRetriesWithFfmpegWhenTheHardwareDecoderFails() throws Exception {
        // a phone whose H.264 decoder can't be set up
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512, new ShadowMediaCodec.CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) { }
            // Throwing from onConfigured makes configuring the registered video/avc decoder fail,
            // which is what sends the export to its retry.
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                throw new IllegalStateException("no H.264 decoder");
            }
        }));
        File src = CameraKitJobsTest.clip("clip.mp4");
        WBTrackInfo in = new WBTrackInfo(src.getAbsolutePath());
        File dst = new File(CameraKitJobsTest.dir("retry"), "out.mp4");
        EncoderConfigBuilder builder = new EncoderConfigBuilder(src.getAbsolutePath(), dst.getAbsolutePath());
        WBVideoExport export = new WBVideoExport(builder, RuntimeEnvironment.getApplication());
        assertEquals(String.valueOf(export.getLog()), dst.getAbsolutePath(), export(export, new ArrayList<>(), false));
        assertEquals(0, export.getLog().get("final_trans_strategy")); // ffmpeg did it
        // Exactly one retry: the hardware attempt failed once, and the ffmpeg pass succeeded on
        // its first try.
        assertEquals(1, export.getLog().get("final_retry_count"));
        WBTrackInfo out = new WBTrackInfo(dst.getAbsolutePath());
        assertEquals(builder.getVideoParam().getWidth(), out.video_natural_width);
        assertEquals(builder.getVideoParam().getHeight(), out.video_natural_height);
        // The ffmpeg path must keep the same duration and frame count as the hardware path in the
        // first test.
        assertEquals(in.video_duration, out.video_duration);
        assertEquals(in.video_frames, out.video_frames);
        assertEquals(1, out.audio_track_count);
        assertEquals(in.audio_duration, out.audio_duration, 1024 * 1000 / in.audio_samplerate);
    }

    @Test
    public void binaryExportReencodesThroughTheHardwareCodec() throws Exception {
        // clip-silent.mp4 has no audio track, so the output is checked for zero audio tracks.
        File src = CameraKitJobsTest.clip("clip-silent.mp4");
        SegmentExport.SegmentInParam param = CameraKitJobsTest.in(src, CameraKitJobsTest.dir("hw"), false, "480p");
        param.uploadProtocol = "binary";
        // ffmpegEnabled false confines the transcode to the hardware codecs. The size of 1000 is
        // the chunk length in bytes that the other binary test checks.
        param.ffmpegEnabled = false;
        param.size = 1000;
        CameraKitJobsTest.Recorder r = new CameraKitJobsTest.Recorder();
        new WBBinaryExport(RuntimeEnvironment.getApplication(), param, r).export();
        // await returns once an end callback has set end, or after about 5 s. The log that onError
        // stored is the assertion message.
        r.await();
        assertEquals(String.valueOf(r.log), "finish", r.end);
        // The first chunk's filePath names the transcoded file that is probed here.
        WBTrackInfo out = new WBTrackInfo(r.segments.get(0).filePath);
        assertEquals(param.targetParam.targetWidth, out.video_natural_width);
        assertEquals(param.targetParam.targetHeight, out.video_natural_height);
        assertEquals(3000, out.video_duration); // whole: no slice is cut where nobody hears of it
        assertEquals(15, out.video_frames);
        assertEquals(0, out.audio_track_count);
    }

    @Test
    public void recordingWritesTheCameraFramesAndTheMicrophone() throws Exception {
        // a quiet microphone: 16-bit mono PCM at the pace it is recorded
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeps as long as size bytes of 16-bit mono audio last at 44100 Hz. That is
                    // size / 2 samples, so 4096 bytes take 4096 * 1000 / 2 / 44100 = 46 ms.
                    // Returning size reports a full read and leaves data untouched.
                    Thread.sleep(size * 1000L / 2 / 44100);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 bytes.
                    return 0;
                }
                return size;
            }
        });
        // The test passes null as the first argument and feeds frames itself through
        // drawToEncoderSurface.
        WBCameraRecorder recorder = new WBCameraRecorder(null, RuntimeEnvironment.getApplication());
        WBCameraRecorder.CameraRecorderParam param = new WBCameraRecorder.CameraRecorderParam();
        param.outPutPath = new File(CameraKitJobsTest.dir("rec"), "rec.mp4").getAbsolutePath();
        param.isHardWareEncoder = true;
        param.videoEncoderParam = new WBVideoEncoderParam(368, 640);
        param.videoEncoderParam.setFps(25);
        // The 44100 given here is the value the output's audio_samplerate is checked against
        // below.
        param.audioEncoderParam = new WBAudioEncoderParam(44100, 1024, 64000, 25);
        assertTrue(recorder.startRecord(param));
        assertTrue(recorder.isRecording());
        assertFalse(recorder.startRecord(param)); // one recording at a time
        // 25 frames 40 ms apart make 1 s at 25 fps. That is why the output is expected to hold 25
        // ± 2 frames over 1000 ± 200 ms.
        for (int i = 0; i < 25; i++) {
            recorder.drawToEncoderSurface(new WBEffectFrame(1, 368, 640));
            Thread.sleep(40); // the camera's next frame, 40 ms on (the microphone keeps real time)
            // Advances the looper clock by the same 40 ms, so timed main-thread work keeps pace
            // with the real sleep.
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        }
        assertTrue(recorder.stopRecord());
        WBTrackInfo out = new WBTrackInfo(param.outPutPath);
        assertEquals(368, out.video_natural_width);
        assertEquals(640, out.video_natural_height);
        assertEquals(25, out.video_frames, 2);
        assertEquals(1000, out.video_duration, 200);
        assertEquals(1, out.audio_track_count);
        assertEquals(44100, out.audio_samplerate);
        // Only more than half a second of sound is required, because the microphone source runs in
        // real time and its start and stop need not line up with the frames.
        assertTrue(out.audio_duration > 500);
    }

    @Test
    public void editorPreviewPlaysPausesAndSeeks() throws Exception {
        File src = CameraKitJobsTest.clip("clip.mp4");
        TextureView view = new TextureView(RuntimeEnvironment.getApplication());
        // Setting a SurfaceTexture on the view gives the editor a surface to draw its preview into
        // without any window.
        view.setSurfaceTexture(new SurfaceTexture(0));
        // The builder needs an output path; this test only previews and never checks that path.
        EncoderConfigBuilder builder = new EncoderConfigBuilder(src.getAbsolutePath(), src.getAbsolutePath() + ".out");
        WBVideoEditor editor = new WBVideoEditor(RuntimeEnvironment.getApplication(), view);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the editor takes no start within 500 ms of the clock's start
        editor.start(builder, 0);
        // Waits until playback has moved past 0, up to 300 turns of 10 ms of both real time and
        // looper time.
        for (int i = 0; i < 300 && editor.getPosition() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // Half a second more of looper time must move the position by at least that much, so it
        // reads 500 ms or more.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(editor.getPosition() >= 500);
        editor.pause();
        int paused = editor.getPosition();
        // While the editor is paused, another 500 ms of looper time must leave the position
        // unchanged.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(paused, editor.getPosition());
        editor.seek(2000);
        // One looper pass runs the seek, after which the position must read exactly 2000 ms.
        ShadowLooper.idleMainLooper();
        assertEquals(2000, editor.getPosition());
        editor.release();
    }

    @Test
    public void imageEditWritesAnImageOfTheBuildersSize() throws Exception {
        // The expected size is whatever the builder computes, so the checks read getOutputWidth
        // and getOutputHeight rather than assuming 400x200.
        ImageInfo source = new ImageInfo(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        String path = new File(CameraKitJobsTest.dir("image"), "edit.jpg").getAbsolutePath();
        WBImageBuilder builder = new WBImageBuilder(source, path, null);
        WBImageEditor editor = new WBImageEditor(RuntimeEnvironment.getApplication());
        // The same one-slot end marker as the export helper: it stays null until either listener
        // callback runs.
        final String[] end = new String[1];
        editor.setListener(new WBImageEditorInterface.WBImageEditorListener() {
            public void onProcessFinish() { end[0] = "finish"; }
            public void onProcessFailed() { end[0] = "failed"; }
        });
        editor.start(builder);
        for (int i = 0; i < 300 && end[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("finish", end[0]);
        ImageInfo out = new ImageInfo(path);
        assertEquals(builder.getOutputWidth(), out.getWidth());
        assertEquals(builder.getOutputHeight(), out.getHeight());
        // Besides the finish callback, the editor's log must record a success state.
        assertEquals("success", editor.getLog().get("final_state"));
        editor.release();
    }
}
