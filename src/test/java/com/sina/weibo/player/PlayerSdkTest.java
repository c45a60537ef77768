/*
 * Exercises the player SDK end to end under Robolectric. It covers playback in a VideoTextureView,
 * position and quality memory, track resolution, DASH manifest parsing, cache downloads, URL
 * expiry and signing, request interception, play-history logging, strategy handling and
 * prefetching. The simpler cases use a local HttpServer on a random port, started before and
 * stopped after each test, serving a fixed video body and a two-track JSON manifest. Later tests
 * start an AppRunner whose own server supplies video details, manifests, media and play history.
 * The main looper is paused, so playback time advances only when a test idles it, while real
 * sleeps give background threads time to run.
 */
package com.sina.weibo.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.player.cache.CacheManager;
import com.sina.weibo.player.core.PlayPositionCache;
import com.sina.weibo.player.core.PlayerPool;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.dash.DashUtils;
import com.sina.weibo.player.expire.ExpireChecker;
import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.net.NetRequest;
import com.sina.weibo.player.play.PlayParamsHelper;
import com.sina.weibo.player.play.VideoResolver;
import com.sina.weibo.player.ui.BlankController;
import com.sina.weibo.player.ui.VideoTextureView;
import com.sina.weibo.player.utils.AntiLeechUtils;
import com.sina.weibo.player.utils.ApiRequestInterceptor;
import com.sina.weibo.player.utils.VideoTrackInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import tv.danmaku.ijk.media.player.cache.WBCacheTaskInfo;

/** The player SDK's jobs as the app joins them, through a VideoTextureView in an activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlayerSdkTest {
    /**
     * A 64 KiB response body that setUp fills with the byte 7. The cache test compares downloaded
     * files against it byte for byte.
     */
    private static final byte[] VIDEO = new byte[64 * 1024];
    /**
     * Lists 480p before 720p, so the parsed tracks show both the reordering by quality and the
     * index each track keeps within details.
     */
    private static final String MANIFEST = "{\"details\":["
            + "{\"quality_label\":\"480p\",\"url\":\"http://h/480.mp4\"},"
            + "{\"quality_label\":\"720p\",\"url\":\"http://h/720.mp4\"}]}";
    private HttpServer server;
    private String base;
    /**
     * Names of the controller callbacks heard by views built in this test. JUnit gives each test a
     * new instance, so the list starts empty for every test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Arrays.fill(VIDEO, (byte) 7);
        // Port 0 lets the system pick a free port. base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v.mp4", ex -> send(ex, VIDEO));
        server.createContext("/v.mpd", ex -> send(ex, MANIFEST.getBytes("UTF-8")));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Declares the exact body length before writing it. Closing the response stream in
     * try-with-resources ends the exchange.
     */
    private static void send(com.sun.net.httpserver.HttpExchange ex, byte[] body) throws java.io.IOException {
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private VideoTextureView viewInActivity() {
        // setup() moves the activity through create, start and resume, so the view is attached to
        // a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoTextureView view = new VideoTextureView(activity);
        activity.setContentView(view);
        // Records only start, progress and pause. The tests check these through events.
        view.getControllers().addController(new BlankController() {
            @Override public void onStarted(VideoPlayer p) { events.add("started"); }
            @Override public void onProgress(VideoPlayer p, int position, int duration) { events.add("progress"); }
            @Override public void onPaused(VideoPlayer p) { events.add("paused"); }
        });
        // The TextureView gets its surface as on a device once drawn.
        SurfaceTexture texture = new SurfaceTexture(1);
        ((android.view.TextureView) view.getPlayerView()).setSurfaceTexture(texture);
        // Hands the view the surface-available callback directly, with a 1080x608 size, so it has
        // a surface to render into.
        view.onSurfaceTextureAvailable(texture, 1080, 608);
        return view;
    }

    /**
     * The video id doubles as the play-position key, which is why the position test can read back
     * its saved value under its id.
     */
    private VideoPlayer play(VideoTextureView view, String id, String url) {
        VideoSource source = VideoSource.create(id);
        source.setPath(url);
        source.setPlayPositionKey(id);
        source.setVideoType("video");
        view.setSource(source);
        view.startPlayback();
        // Polls at most 50 times. Each round sleeps 20 ms of real time for background work, then
        // runs 100 ms of main-looper time. That is at most 1 s of wall clock and 5 s of looper
        // time, and the method returns null if no player was ever attached.
        for (int i = 0; i < 50 && view.getSharedPlayer() == null; i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return view.getSharedPlayer();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure instead of carrying on with a shorter wait.
            throw new AssertionError(e);
        }
    }

    @Test
    public void setUpJoinsTheAppsInterceptorAndResolver() {
        // PlanetApplication set the SDK up through com.sina.weibo.PlayerSetup as the app started.
        PlayerManager m = PlayerManager.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), m.getContext());
        // The app's ApiRequestInterceptor must be the first interceptor registered.
        assertTrue(m.getInterceptors().get(0) instanceof ApiRequestInterceptor);
        assertNotNull(m.getVideoResolver());
    }

    @Test
    public void playsASourceInAViewAndControllersHearIt() {
        VideoTextureView view = viewInActivity();
        VideoPlayer player = play(view, "play1", base + "/v.mp4");
        assertNotNull(player);
        // The playing player is the one PlayerPool holds for this source.
        assertSame(player, PlayerPool.getInstance().findPlayer(view.getSource()));
        // Three seconds of looper time give playback room to start and report progress.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(player.isPlaying());
        assertTrue(events.toString(), events.contains("started") && events.contains("progress"));
        view.stopPlayback();
        // Stopping detaches the shared player from the view.
        assertNull(view.getSharedPlayer());
    }

    @Test
    public void controlsPauseSeekSpeedAndRemembersPosition() {
        VideoTextureView view = viewInActivity();
        VideoPlayer player = play(view, "ctl1", base + "/v.mp4");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // At double speed, seeking to 10 s and then running 1 s of looper time should reach about
        // 10000 + 2 × 1000 = 12000 ms. The check allows 500 ms of slack with 11500.
        player.setSpeed(2f);
        player.seekTo(10_000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(player.getCurrentPosition() >= 11_500);
        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPaused() && events.contains("paused"));
        int at = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // While paused, two further seconds of looper time must not move the position.
        assertEquals(at, player.getCurrentPosition());
        // Saving through the source stores under its play-position key, "ctl1".
        PlayPositionCache.savePosition(view.getSource(), at);
        assertEquals(at, PlayPositionCache.getPosition("ctl1"));
        // Rules: empty keys and negative positions are not stored; unknown keys start at 0.
        PlayPositionCache.savePosition("ctl1", -5);
        PlayPositionCache.savePosition("", 99);
        assertEquals(at, PlayPositionCache.getPosition("ctl1"));
        assertEquals(0, PlayPositionCache.getPosition(""));
        assertEquals(0, PlayPositionCache.getPosition("nobody"));
    }

    @Test
    public void qualitySelectionIsKeptPerNetworkAndPicksTheTrack() {
        // The first argument selects which network's choice is stored. Each network keeps its own
        // value.
        PlayParamsHelper.saveSelectedQuality(true, 720);
        PlayParamsHelper.saveSelectedQuality(false, 480);
        assertEquals(720, PlayParamsHelper.getSelectedQuality(true));
        assertEquals(480, PlayParamsHelper.getSelectedQuality(false));
        PlayParamsHelper.saveSelectedQuality(true, 0);
        // Saving 0 clears the stored choice, and reading it back then gives -1.
        assertEquals(-1, PlayParamsHelper.getSelectedQuality(true));
        // A plain path resolves to one track that plays that url; a local path is "local".
        VideoSource remote = VideoSource.create("q1");
        remote.setPath(base + "/v.mp4");
        // With a null context and null extra arguments, resolveSource still builds play params and
        // a single track for the source's path.
        VideoResolver.ResolveResult r = VideoResolver.resolveSource(null, remote, null, null);
        assertEquals(base + "/v.mp4", r.playTrack.videoUrl);
        assertNotNull(remote.getPlayParams());
        VideoSource local = VideoSource.create("q2");
        local.setPath("/sdcard/v.mp4");
        assertEquals("local", VideoResolver.resolveSource(null, local, null, null).playTrack.resourceType);
        // A source with no path resolves to nothing.
        assertNull(VideoResolver.resolveSource(null, VideoSource.create("q3"), null, null));
        // The app hands tracks as "video_tracks"; the saved choice picks the track that plays.
        VideoSource video = VideoSource.create("q4");
        VideoTrackInfo info = new VideoTrackInfo();
        info.tracks = DashUtils.parseTrackList(MANIFEST);
        video.putBusinessInfo("video_tracks", info);
        PlayParams params = PlayParamsHelper.createPlayParams("feed");
        // The mobile-network choice, 480, decides which of the two manifest tracks resolve picks.
        params.userSelectedQuality = PlayParamsHelper.getSelectedQuality(false);
        video.setPlayParams(params);
        VideoResolver.resolve(video);
        assertEquals("http://h/480.mp4", video.getPath());
        assertEquals(480, video.getPlayTrack().qualityLabelInt);
        // Resolving also gives the source a non-empty cache key.
        assertFalse(TextUtils.isEmpty(video.getCacheKey()));
    }

    @Test
    public void dashManifestFromServerGivesTracksByQuality() throws Exception {
        // Reads the manifest from the local server, so parsing is tested on what came over HTTP.
        String mpd = new String(new java.net.URL(base + "/v.mpd").openStream().readAllBytes(), "UTF-8");
        List<VideoTrack> tracks = DashUtils.parseTrackList(mpd);
        assertEquals(2, tracks.size());
        // Highest quality first, each keeping its index in details.
        assertEquals(720, tracks.get(0).qualityLabelInt);
        // 720p was the second entry in details, so it keeps index 1 even though it sorts first.
        assertEquals(1, tracks.get(0).qualityItemIndex);
        assertEquals("http://h/480.mp4", tracks.get(1).videoUrl);
        // Empty input, and a details array with no entries, both give null rather than an empty
        // list.
        assertNull(DashUtils.parseTrackList(""));
        assertNull(DashUtils.parseTrackList("{\"details\":[]}"));
        assertNull(DashUtils.getUiObject("not json"));
    }

    @Test
    public void cacheTaskDownloadsIntoTheCacheDir() throws Exception {
        WBCacheTaskInfo task = new WBCacheTaskInfo();
        task.key = "offline1";
        task.url = base + "/v.mp4";
        CacheManager cache = CacheManager.getInstance();
        // A negative return means the task was not created.
        assertTrue(cache.createCacheTask(task) >= 0);
        // The cache entry is a folder under the cache root holding the downloaded bytes.
        File dir = cache.getCacheFile("offline1");
        assertTrue(dir.getPath().startsWith(new File(cache.getCacheRoot()).getPath()));
        boolean found = false;
        // Polls up to 100 times at 50 ms intervals, about 5 s in all, for a file in the entry
        // folder whose bytes equal VIDEO. listFiles gives null until the folder exists, so that
        // case counts as no files.
        for (int i = 0; i < 100 && !found; i++) {
            File[] files = dir.listFiles();
            for (File f : files != null ? files : new File[0]) {
                found |= f.length() == VIDEO.length && Arrays.equals(VIDEO, Files.readAllBytes(f.toPath()));
            }
            Thread.sleep(50);
        }
        // On failure, the cache's trace log for the key becomes the assertion message.
        assertTrue(cache.getCacheTraceLog("offline1"), found);
    }

    @Test
    public void signedUrlsExpireByTheirExpiresOnListedHostsOnly() {
        // Both times are Unix seconds: 5 s and one hour from now.
        long soon = System.currentTimeMillis() / 1000 + 5;
        long later = System.currentTimeMillis() / 1000 + 3600;
        List<String> hosts = ExpireChecker.getHosts();
        String signed = "http://" + hosts.get(0) + "/o0/v.mp4?ssig=x&Expires=";
        // An Expires value of 1000 seconds after the epoch is long past.
        assertTrue(ExpireChecker.isExpired(signed + "1000"));
        // On a listed host, a URL with no Expires parameter counts as expired.
        assertTrue(ExpireChecker.isExpired("http://" + hosts.get(0) + "/o0/v.mp4"));
        assertFalse(ExpireChecker.isExpired(signed + later));
        // The local server is not a listed host, so even a past Expires value is ignored there.
        assertFalse(ExpireChecker.isExpired(base + "/v.mp4?Expires=1"));
        assertFalse(ExpireChecker.isExpired(""));
        // AntiLeechUtils refreshes 10 s ahead, on the hosts the app hands PlayerManager.
        PlayerManager.getInstance().setExtraHosts(hosts);
        try {
            // The 10 s lead means a URL expiring in 5 s is treated as expiring soon.
            assertTrue(AntiLeechUtils.isExpiringSoon(signed + soon));
            assertFalse(AntiLeechUtils.isExpiringSoon(signed + later));
            assertTrue(AntiLeechUtils.isExpiringSoon("http://" + hosts.get(0) + "/o0/v.mp4"));
            assertFalse(AntiLeechUtils.isExpiringSoon(base + "/v.mp4?Expires=1"));
        } finally {
            // Clears the hosts again so other tests see none.
            PlayerManager.getInstance().setExtraHosts(null);
        }
        assertFalse(AntiLeechUtils.isRemotePath("/sdcard/v.mp4"));
    }

    @Test
    public void requestsGoThroughTheInterceptorAndNeverTheMissingTransport() throws Exception {
        // The path starts with "!/statuses/get_ssig_url", which the app's interceptor claims.
        NetRequest<String> req = new NetRequest<String>().setUrl("https://api", "!/statuses/get_ssig_url");
        req.addParam("url", base + "/v.mp4");
        // Handled by the app's interceptor (no signing host here gives no response), not the transport.
        assertNull(req.execute());
        // A path no interceptor claims has no transport of its own.
        NetRequest<String> other = new NetRequest<String>().setUrl("https://api", "unknown/path");
        try {
            other.execute();
            // Reaching this line means the request returned instead of throwing.
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void theSigningHostSignsAUrlThroughTheSdk() throws Exception {
        com.weibo.planetvideo.AppRunner runner = new com.weibo.planetvideo.AppRunner();
        try {
            // The request goes through the app's interceptor to the signing host (LogConfig.baseUrl, the stand-in).
            String url = runner.server.baseUrl() + "/media/4001_720.mp4";
            String signed = AntiLeechUtils.fetchSignedUrl(url, null);
            // The signed form is the original URL with an Expires query parameter followed by an
            // ssig parameter.
            assertTrue(signed, signed.startsWith(url + "?Expires=") && signed.contains("&ssig="));
            // A URL the host won't sign gives no signed URL.
            try {
                AntiLeechUtils.fetchSignedUrl("http://other.example/v.mp4", null);
                fail();
            } catch (com.sina.weibo.player.net.NetException expected) {
            }
        } finally {
            runner.stop();
        }
    }

    @Test
    public void dashSourcePlaysTheChosenQualityFromTheServerWithItsManifestCachedAndSwept() throws Exception {
        com.weibo.planetvideo.AppRunner runner = new com.weibo.planetvideo.AppRunner();
        try {
            // Saving 360 for both networks makes the pick independent of whichever network the
            // test sees.
            PlayParamsHelper.saveSelectedQuality(true, 360);
            PlayParamsHelper.saveSelectedQuality(false, 360);
            com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo info = new com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo();
            info.setMediaId(4001);
            info.setOid("1034:4001");
            // Marking the video as dash makes resolution go through a manifest fetch rather than a
            // plain URL.
            info.setProtocols(new String[]{"dash"});
            VideoTextureView view = viewInActivity();
            view.setSource(com.weibo.planetvideo.utils.VideoSourceUtils.createVideoSource(info, false));
            view.startPlayback();
            String media = runner.server.baseUrl() + "/media/4001_";
            // runUntil waits up to 5000 ms for a player with a current track.
            assertTrue(runner.runUntil(() -> view.getSharedPlayer() != null && view.getSharedPlayer().getCurrentTrack() != null, 5000));
            VideoPlayer player = view.getSharedPlayer();
            // The manifest was fetched through the app's request service and saved; the player opened it.
            String manifest = view.getSource().getPath();
            // The source path is now a file: URI pointing at the manifest saved on disk.
            assertTrue(manifest, manifest.startsWith("file:") && new File(java.net.URI.create(manifest)).isFile());
            assertEquals(media + "360.mp4", player.getCurrentTrack().videoUrl);
            assertEquals(2, player.getTracks().size());
            // Choosing 720p switches the stream in the running player.
            player.selectTrack(player.getTracks().get(0));
            assertTrue(runner.runUntil(() -> (media + "720.mp4").equals(player.getCurrentTrack().videoUrl), 3000));
            view.stopPlayback();
            // A second resolve reads the saved manifest, not the server.
            VideoSource again = com.weibo.planetvideo.utils.VideoSourceUtils.createVideoSource(info, false);
            VideoResolver.resolve(again);
            assertEquals(manifest, again.getPath());
            // A manifestCacheType of "1" marks a read from the saved manifest.
            assertEquals("1", again.getBusinessInfo("resolve_info", com.sina.weibo.player.logger2.model.ResolveInfo.class).manifestCacheType);
            // An expired manifest is fetched again.
            File saved = new File(java.net.URI.create(manifest));
            // Rewrites every expire_time in the saved file to 1, a moment long past, so the next
            // resolve must refetch.
            Files.write(saved.toPath(), new String(Files.readAllBytes(saved.toPath()), "UTF-8")
                    .replaceAll("\"expire_time\":\\d+", "\"expire_time\":1").getBytes("UTF-8"));
            VideoSource expired = com.weibo.planetvideo.utils.VideoSourceUtils.createVideoSource(info, false);
            VideoResolver.resolve(expired);
            // "0" marks a fresh fetch. The path stays the same because the new manifest is saved
            // to the same file.
            assertEquals("0", expired.getBusinessInfo("resolve_info", com.sina.weibo.player.logger2.model.ResolveInfo.class).manifestCacheType);
            assertEquals(manifest, expired.getPath());
            // A video the server has no manifest for plays the tracks the app handed it.
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(read(runner.server.baseUrl()
                    + "/api/video/show_detail?media_id=4001")).getAsJsonObject().getAsJsonObject("result");
            // Reuses 4001's details under an id the server has no manifest for, so the tracks in
            // that JSON, which point at 4001's media, are what play.
            json.addProperty("media_id", 9999);
            json.add("protocols", com.google.gson.JsonParser.parseString("[\"dash\"]"));
            VideoSource unknown = com.weibo.planetvideo.utils.VideoSourceUtils.createVideoSource(new com.google.gson.Gson()
                    .fromJson(json, com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo.class), false);
            VideoResolver.resolve(unknown);
            assertTrue(unknown.getPath(), unknown.getPath().startsWith(media));
            // Clearing the player's caches sweeps the manifests.
            com.sina.weibo.player.cache.CacheCleaner.getInstance().clearAll();
            // The saved manifest file is gone after clearAll.
            assertFalse(new File(java.net.URI.create(manifest)).exists());
        } finally {
            runner.stop();
        }
    }

    @Test
    public void aFinishedPlaybackIsLoggedThroughTheAppsLoggerAsPlayHistory() throws Exception {
        com.weibo.planetvideo.AppRunner runner = new com.weibo.planetvideo.AppRunner();
        try {
            Activity splash = runner.launch();
            // Taps the first button of the latest dialog shown on the splash screen. The test then
            // waits up to 10 s for the splash to finish.
            runner.tap(com.weibo.planetvideo.AppRunner.latestDialog().findViewById(com.weibo.planetvideo.R.id.tv_dialog_btn_one));
            assertTrue(runner.runUntil(splash::isFinishing, 10000));
            VideoTextureView view = viewInActivity();
            view.setSource(com.weibo.planetvideo.utils.VideoSourceUtils.createVideoSource(video(runner, 4001), false));
            view.startPlayback();
            assertTrue(runner.runUntil(() -> view.getSharedPlayer() != null && view.getSharedPlayer().isPlaying(), 5000));
            // Played to its end (62.5 s): the log goes out through VideoLogSender and becomes play history.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(65));
            String gsid = com.weibo.planetvideo.framework.account.AccountUtils.getActiveUser().getDecryptGsid();
            String history = runner.server.baseUrl() + "/api/play_history/query_list?gsid=" + gsid;
            // The play-history query is keyed by the active user's decrypted gsid. The finished
            // clip shows a played_time of 62.
            assertTrue(runner.runUntil(() -> read(history).contains("\"played_time\":62"), 5000));
            // One stopped part-way is logged as such.
            view.setSource(com.weibo.planetvideo.utils.VideoSourceUtils.createVideoSource(video(runner, 4004), false));
            view.startPlayback();
            // Also matching the unique id 4004 ensures the player checked is the new one, not the
            // one left from 4001.
            assertTrue(runner.runUntil(() -> view.getSharedPlayer() != null && view.getSharedPlayer().isPlaying()
                    && "4004".equals(view.getSharedPlayer().getVideoSource().getUniqueId()), 5000));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
            view.stopPlayback();
            // Stopping after 20 s records 20 seconds played and play_finish 0.
            assertTrue(runner.runUntil(() -> read(history).contains("\"played_time\":20,\"play_finish\":0"), 5000));
        } finally {
            runner.stop();
        }
    }

    /**
     * Fetches the video's details from the AppRunner server and converts the "result" object into
     * the app's VideoInfo.
     */
    private static com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo video(com.weibo.planetvideo.AppRunner runner, long id) {
        String api = runner.server.baseUrl() + "/api/video/show_detail?media_id=" + id;
        return new com.google.gson.Gson().fromJson(com.google.gson.JsonParser.parseString(read(api)).getAsJsonObject().get("result"),
                com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo.class);
    }

    @Test
    public void theManifestReplysPlayStrategyIsAppliedCarriedOnAndKeysTheSavedManifest() throws Exception {
        com.weibo.planetvideo.AppRunner runner = new com.weibo.planetvideo.AppRunner();
        try {
            com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo info = video(runner, 4002);
            VideoSource first = com.weibo.planetvideo.utils.VideoSourceUtils.createVideoSource(info, false);
            VideoResolver.resolve(first);
            assertTrue(first.getPath(), first.getPath().startsWith(runner.server.baseUrl() + "/media/4002_"));
            // The server's strategy is the one the player holds, and the next manifest request carries it.
            com.sina.weibo.player.strategy.Strategy strategy = com.sina.weibo.player.strategy.StrategyManager.getInstance().getGlobalStrategy();
            // The strategy the server sent is named "local", and it is now the player's global
            // strategy.
            assertEquals("local", new org.json.JSONObject(strategy.toString()).getString("name"));
            org.json.JSONObject clientInfo = new org.json.JSONObject(com.sina.weibo.player.strategy.VideoStrategyUtils.requestStrategy());
            // The client info sent with manifest requests carries that same strategy under
            // "strategy".
            assertEquals(strategy.toString(), clientInfo.getJSONObject("strategy").toString());
            // The manifest saved under this strategy is read back while it holds.
            VideoSource second = com.weibo.planetvideo.utils.VideoSourceUtils.createVideoSource(info, false);
            VideoResolver.resolve(second);
            assertEquals("1", second.getBusinessInfo("resolve_info", com.sina.weibo.player.logger2.model.ResolveInfo.class).manifestCacheType);
            assertEquals(first.getPath(), second.getPath());
        } finally {
            runner.stop();
        }
    }

    @Test
    public void prefetcherCachesTheOpeningBytesOnWifiOnlyWithTheHttpHooksHeaders() throws Exception {
        com.weibo.planetvideo.AppRunner runner = new com.weibo.planetvideo.AppRunner();
        // Copy-on-write lists, because the HTTP hooks report from other threads while the test
        // reads them.
        List<tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInfo> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
        List<android.os.Bundle> finished = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.sina.weibo.PlayerSetup.addObserver(new com.sina.weibo.player.engine.HttpCallbackHandler.CallbackListener() {
            @Override public void onRequest(tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInfo info) { requests.add(info); }
            @Override public void onResponse(tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInfo info) { }
            @Override public void onStorageDownload(android.os.Bundle bundle) { }
            @Override public void onStorageFinish(android.os.Bundle bundle) { finished.add(bundle); }
        });
        try {
            List<com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo> feed = Arrays.asList(video(runner, 4003), video(runner, 4004));
            // Prefetch params for the "default" page, using the page id the app passes.
            PlayParams params = PlayParamsHelper.createPlayParams("default", "30000472");
            // On a mobile network nothing is prefetched.
            com.weibo.planetvideo.utils.VideoPrefetcher.getInstance().prefetchVideos(feed, params);
            // Half a second of real time for any prefetch to start. None must start on a mobile
            // network.
            sleep(500);
            assertTrue(requests.isEmpty());
            com.weibo.planetvideo.AppRunner.wifi();
            com.weibo.planetvideo.utils.VideoPrefetcher.getInstance().prefetchVideos(feed, params);
            // Waits up to 8 s for both prefetches to report that their storage finished.
            assertTrue(runner.runUntil(() -> finished.size() == 2, 8000));
            for (int i = 0; i < 2; i++) {
                assertEquals(0, finished.get(i).getInt("retcode"));
                // Each request went through the player's HTTP hooks, which marked it as a prefetch of its video.
                tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInfo request = requests.get(i);
                // Requests may arrive in either order, so the expected oid is chosen from the URL.
                String oid = request.getRequestUrl().contains("/media/4003_") ? feed.get(0).getOid() : feed.get(1).getOid();
                assertTrue(request.getRequestUrl().startsWith(runner.server.baseUrl() + "/media/400"));
                assertTrue(request.getNewRequestHeader(), request.getNewRequestHeader().contains("X-Log-VideoType: prefetch")
                        && request.getNewRequestHeader().contains("X-Log-Oid: " + oid));
                // The opening bytes (at most 512 KiB) are in the cache under the task's key.
                File cached = new File(CacheManager.getInstance().getCacheFile(finished.get(i).getString("cachekey")), "data");
                assertTrue(cached.length() > 0 && cached.length() <= 512 * 1024);
            }
            // Exactly one of the two requests is for 4003, so the two requests are for different
            // videos.
            assertTrue(requests.get(0).getRequestUrl().contains("/media/4003_") != requests.get(1).getRequestUrl().contains("/media/4003_"));
        } finally {
            // Drops the last observer in PlayerManager's list, where the one added above is
            // expected to be. Otherwise later tests would keep filling this test's lists.
            PlayerManager.getInstance().getObservers().remove(PlayerManager.getInstance().getObservers().size() - 1);
            runner.stop();
        }
    }

    /**
     * Any failure gives an empty string, so runUntil conditions built on it stay false until the
     * server answers.
     */
    private static String read(String url) {
        try {
            return new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
