/*
 * Drives the app's publishing flows end to end under Robolectric against AppRunner's stub server.
 * The flows are picking and filling in a video, managing, re-uploading and deleting published
 * videos, reposting, uploading through the upload kit, choosing covers, and creating albums and
 * custom tags. setUp points the upload hosts at the stub server, launches the app to the main
 * activity, signs in a guest and clears drafts, so each test starts signed in with no pending
 * uploads. video() writes test videos and registers their metadata with the retriever shadow, and
 * MediaStoreProvider serves them to the app's album queries. Results are checked on the server
 * through mine() and albums(), and list rows are found with row().
 */
package com.weibo.planetvideo.composer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import com.sina.weibo.uploadkit.upload.UploadParam;
import com.sina.weibo.uploadkit.upload.UploadResult;
import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.send.c.UploadParamsFactory;
import com.weibo.planetvideo.composer.send.upload.UploadKitManager;
import com.weibo.planetvideo.composer.send.upload.model.MediaFile;
import com.weibo.planetvideo.framework.account.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;


import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.login.GuestLoginHelper;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.composer.activity.TranspondActivity;
import com.weibo.planetvideo.composer.dialog.TagSelectDialog;
import com.weibo.planetvideo.composer.model.ChannelInfo;
import com.weibo.planetvideo.composer.send.c.PublishTaskManager;
import com.weibo.planetvideo.composer.send.data.Draft;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.framework.base.StatisticsContext;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.lang.reflect.Method;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PublishTest {
    private AppRunner app;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        // The upload host, API host and discovery url are pointed at this test's stub server
        // before the app is launched.
        System.setProperty("weibo.upload.host", app.server.baseUrl());
        System.setProperty("weibo.upload.mapi_host", app.server.baseUrl());
        System.setProperty("weibo.upload.discovery_url", app.server.baseUrl() + "/2/multimedia/multidiscovery.json");
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
                .copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4)); // native graphics' JNI set up on the main thread, before the app's threads decode
        Activity splash = app.launch();
        // The launch dialog is tapped only when one is showing.
        if (AppRunner.latestDialog() != null) app.tap(AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_one));
        app.runUntil(splash::isFinishing, 10000);
        main = AppRunner.startNext(splash);
        // runUntil with a condition that never holds simply runs the app for the given time, here
        // 500 ms; later tests use the same idiom.
        app.runUntil(() -> false, 500);
        guest();
        com.weibo.planetvideo.composer.send.job.DraftManager.getInstance().clearAll(); // a fresh process holds no earlier test's uploads
        // a background crash is printed rather than ending the test VM through the app's crash reporter
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace(System.out));
    }

    /** A guest session with this test's server, as the app's guest login makes one (app state outlives a test's server). */
    void guest() throws Exception {
        // The guest login request runs on a separate single-thread executor, and get() blocks
        // until it returns the User, so the request is not made on the test's main thread.
        User u = Executors.newSingleThreadExecutor().submit(() -> AppCore.getInstance().getService(IRequestService.class)
                .post(GuestLoginHelper.buildGuestLoginParam(new DefaultStatisticsContext(com.weibo.planetvideo.framework.base.BaseApp.getAppContext())), User.class)).get();
        u.setUserType(1);
        // The tests read this account back through AccountUtils.getActiveUser for uids and gsids.
        AppCore.getInstance().getService(AccountManager.class).addActiveUser(u);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A small MP4 (the probe test's writer) that the media framework reports as a 35 s 640x360 video. */
    static File video(String name, long durationMs) throws Exception {
        // Frames are 40 ms apart, so 35000 ms gives 875 frames and 70000 ms gives 1750.
        int frames = (int) (durationMs / 40);
        Method make = Class.forName("com.sina.weibo.media.TrackInfoProbeTest").getDeclaredMethod("makeMp4", File.class, int.class, int.class, int.class,
                org.mp4parser.support.Matrix.class);
        make.setAccessible(true);
        File f = (File) make.invoke(null, new File(RuntimeEnvironment.getApplication().getCacheDir(), name), 640, 360, frames, org.mp4parser.support.Matrix.ROTATE_0);
        String p = f.getAbsolutePath();
        // The shadow retriever answers only what is registered for the path, so width, height,
        // rotation, duration and mime type are added by hand.
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        return f;
    }

    /** The device's media store: answers video queries with the files the test made. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static maps shared by every instance and test: VIDEOS answers video queries and IMAGES
         * image queries, each file mapped to its duration in ms. LinkedHashMap keeps insertion
         * order in the cursor rows.
         */
        static final java.util.Map<File, Long> VIDEOS = new java.util.LinkedHashMap<>(), IMAGES = new java.util.LinkedHashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Any uri whose text contains images reads IMAGES; every other uri reads VIDEOS.
            java.util.Map<File, Long> files = uri.toString().contains("images") ? IMAGES : VIDEOS;
            for (File f : files.keySet()) {
                List<Object> row = new ArrayList<>();
                // Each requested column gets a value. Mime type, width and height are fixed at
                // video/mp4 and 640x360 for every row, image rows included.
                for (String col : projection) {
                    switch (col) {
                        case "_data": row.add(f.getAbsolutePath()); break;
                        case "mime_type": row.add("video/mp4"); break;
                        case "duration": row.add(files.get(f)); break;
                        case "_size": row.add(f.length()); break;
                        case "width": row.add(640); break;
                        case "height": row.add(360); break;
                        case "bucket_display_name": row.add("Camera"); break;
                        // Unknown columns get 1, except those starting with count, which get the
                        // number of files, so a grouped count sees all of them.
                        default: row.add(col.startsWith("count") ? files.size() : 1);
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Follows a wbplanet:// link through the app's Router, as SchemeDispatchActivity does once signed in. */
    void open(String link) {
        // The main activity acts as the StatisticsContext for navigation, after which the app runs
        // for 1 s.
        Router.getInstance().build(Uri.parse(link)).navigate((StatisticsContext) main);
        app.runUntil(() -> false, 1000);
    }

    /** The signed-in user's publish list as the server holds it. */
    String mine() {
        // Reads the stub server's management list for the active user's gsid. Any failure yields
        // an empty string, so a runUntil that polls contains() just keeps waiting.
        try (java.io.InputStream in = new java.net.URL(app.server.baseUrl() + "/api/publish/management?gsid="
                + AccountUtils.getActiveUser().getDecryptGsid()).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void publishesVideoFromAlbum() throws Exception {
        // Clearing earlier tests' videos leaves the album with only this 70 s file, shown as
        // 01:10.
        MediaStoreProvider.VIDEOS.clear();
        MediaStoreProvider.VIDEOS.put(video("long.mp4", 70000), 70000L);
        // Registers the provider under the media authority, so the app's album queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        open("wbplanet://compose");
        View root = main.getWindow().getDecorView();
        assertTrue(app.runUntil(() -> AppRunner.texts(root).contains("01:10"), 3000));
        RecyclerView album = root.findViewById(R.id.video_album_list);
        // The album list's last visible child is tapped to pick the video.
        app.tap(album.getChildAt(album.getChildCount() - 1));
        app.runUntil(() -> false, 1000);
        app.tap(root.findViewById(R.id.video_preview_header_done));
        app.runUntil(() -> false, 1000);
        ((EditText) root.findViewById(R.id.edit_video_item_titles)).setText("洱海边的一次日落散步");
        app.tap(root.findViewById(R.id.area_channel));
        Dialog channels = AppRunner.latestDialog();
        ListView list = channels.findViewById(R.id.lv_channel);
        // The channel and subchannel lists fill from the server, so each one waits up to 3 s for a
        // row before its first row is tapped.
        assertTrue(app.runUntil(() -> list.getChildCount() > 0, 3000));
        app.tap(list.getChildAt(0));
        ListView subs = channels.findViewById(R.id.lv_subchannel);
        assertTrue(app.runUntil(() -> subs.getChildCount() > 0, 3000));
        app.tap(subs.getChildAt(0));
        app.tap(root.findViewById(R.id.area_tag));
        Dialog tags = AppRunner.latestDialog();
        ViewGroup recommended = tags.findViewById(R.id.tag_group_recommend);
        assertTrue(app.runUntil(() -> recommended.getChildCount() > 1, 3000));
        app.tap(recommended.getChildAt(1)); // the first is the custom-tag creator
        app.tap(tags.findViewById(R.id.bt_ok));
        app.tap(root.findViewById(R.id.area_type));
        // The first entry of the source list sets the contribution type.
        app.tap(((ViewGroup) AppRunner.latestDialog().findViewById(R.id.source_select_list)).getChildAt(0));
        app.runUntil(() -> false, 500);
        System.out.println("filled: " + AppRunner.texts(root));
        AppRunner.screenshot(root, "publish_form");
        EditText title = root.findViewById(R.id.edit_video_item_titles);
        title.setText("日落散步"); // 4 characters: under the 6 a title needs
        app.tap(root.findViewById(R.id.video_contribute_header_done));
        // Done with the short title must show the minimum-length toast instead of publishing.
        assertEquals("标题请至少输入6个字", ShadowToast.getTextOfLatestToast());
        title.setText("洱海边的一次日落散步");
        app.tap(root.findViewById(R.id.video_contribute_header_done));
        // With a long enough title, Done publishes, and the test polls the server's list for up to
        // 8 s.
        assertTrue(app.runUntil(() -> mine().contains("洱海边的一次日落散步"), 8000));
    }

    @Test
    public void managesPublishedVideos() throws Exception {
        // The 70 s video is published through a saved draft before the manage page opens.
        VideoAttachment a = publishThenOpenManagePage("m.mp4", 70000, "管理页里的一段测试视频");
        View root = main.getWindow().getDecorView();
        assertTrue(app.runUntil(() -> AppRunner.texts(root).contains(a.title), 5000));
        assertTrue(AppRunner.texts(root).contains("01:10")); // the 70 s video's length
        AppRunner.screenshot(root, "publish_manage");
        app.tap(row(root, a.title).findViewById(R.id.tv_item_video_title)); // plays it
        // Waits until a video detail fragment is among the main activity's fragments.
        assertTrue(app.runUntil(() -> ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .anyMatch(p -> p instanceof com.weibo.planetvideo.video.detail.VideoDetailPageFragment), 3000));
        // Popping the page returns to the manage list before the delete.
        PageNavigator.popPage();
        app.runUntil(() -> false, 500);
        app.tap(row(root, a.title).findViewById(R.id.tv_item_delete));
        // The confirm dialog's right button confirms. The server's list must then drop the title,
        // and the page must stop showing it.
        app.tap(AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_right));
        assertTrue(app.runUntil(() -> !mine().contains(a.title), 5000));
        assertFalse(AppRunner.texts(root).contains(a.title));
    }

    @Test
    public void manageListEndsWithNoMoreData() throws Exception {
        VideoAttachment a = publishThenOpenManagePage("e.mp4", 35000, "列表末尾的一段测试视频");
        View root = main.getWindow().getDecorView();
        assertTrue(app.runUntil(() -> row(root, a.title) != null, 5000));
        // The row's parent is the list whose footer views are checked.
        View list = (View) row(root, a.title).getParent();
        // one page only: its footer says there is no more, not that loading failed
        assertTrue(list.findViewById(R.id.tv_end_data_text).isShown());
        // The load-more error view must stay hidden.
        assertFalse(list.findViewById(R.id.tv_load_more_error).isShown());
    }

    /** Publishes a video of that length and title as a saved draft, then opens the manage page as the Me tab does. */
    private VideoAttachment publishThenOpenManagePage(String file, long durationMs, String title) throws Exception {
        // Channel 501 and source 0 are set on the attachment directly, the same values commit()
        // uses, so no dialog is needed.
        VideoAttachment a = VideoAttachment.createVideoAttachment(video(file, durationMs).getAbsolutePath());
        a.title = title;
        a.channelId = a.subChannelId = 501;
        a.contributeSource = 0;
        Draft draft = new Draft(AccountUtils.getActiveUser().getUid());
        draft.setVideoAttachment(a);
        // After the draft is saved, the helper waits up to 8 s for the server to list the title.
        PublishTaskManager.getInstance().saveDraft((StatisticsContext) main, draft, false);
        assertTrue(app.runUntil(() -> mine().contains(a.title), 8000));
        PageNavigator.openComposerLocationPage(new android.os.Bundle());
        return a;
    }

    @Test
    public void repostsVideo() throws Exception {
        // The repost link carries mid, media_id, author name and title, and AppRunner.startNext
        // hands back the activity it starts.
        open("wbplanet://repost?mid=4002&media_id=4002&author_name=x&media_title=t");
        Activity repost = AppRunner.startNext(main);
        assertTrue(repost instanceof TranspondActivity);
        EditText text = repost.findViewById(R.id.et_publish_comment_content);
        app.runUntil(() -> false, 500);
        // The emotion button opens the panel, whose bundled emotions go into the text as images.
        app.tap(repost.findViewById(R.id.iv_panel_action));
        android.widget.GridView grid = (android.widget.GridView) ((android.view.ViewGroup) repost.findViewById(R.id.emotion_mixture_panel)).getChildAt(0);
        assertTrue(grid.isShown());
        app.tap(com.weibo.planetvideo.interaction.CommentJobsTest.emotionCell(grid, "[微笑]"));
        // Tapping the emotion cell must insert exactly one ImageSpan into the text.
        assertEquals(1, text.getText().getSpans(0, text.length(), android.text.style.ImageSpan.class).length);
        AppRunner.screenshot(repost.getWindow().getDecorView(), "repost_emotion");
        text.setText("好看");
        app.tap(repost.findViewById(R.id.tv_publish));
        assertTrue(app.runUntil(repost::isFinishing, 5000));
    }

    @Test
    public void uploadsVideoThroughUploadKit() throws Exception {
        File f = video("up.mp4", 35000);
        MediaFile file = new MediaFile("video/mp4", f.getAbsolutePath());
        file.meta = UploadParamsFactory.getMediaMeta(file);
        // The upload param takes the file's meta from UploadParamsFactory, a cache folder under
        // the activity's cache dir, and two JSON strings: an empty array and an empty object.
        UploadParam param = UploadParamsFactory.buildUploadParam(file, AccountUtils.getActiveUser(), main.getCacheDir().getPath() + "/upload_cache", "[]", "{}");
        UploadKitManager.init(main);
        float[] last = new float[1];
        // execute returns the result once the upload ends. Its progress callback keeps only the
        // latest value, which must reach 100.
        UploadResult result = UploadKitManager.newSession(param).execute((p, progress) -> last[0] = progress);
        assertNotNull(result.mediaId());
        assertEquals(100f, last[0], 0.01f);
    }

    /** Opens the contribute form on this attachment, as the preview's Done does. */
    View form(VideoAttachment a) {
        // The attachment goes to the contribute form through the bundle, and 1 s of running lets
        // the form appear.
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable("key_video_attachment", a);
        PageNavigator.openComposerImagePage(args);
        app.runUntil(() -> false, 1000);
        return main.getWindow().getDecorView();
    }

    /** Completes the form's other fields, presses Done and waits for the server to list the video. */
    void commit(View root, VideoAttachment a, String title) {
        // Channel, one tag and source are set on the attachment directly, so only the title goes
        // through the form's EditText.
        a.channelId = a.subChannelId = 501;
        com.weibo.planetvideo.composer.model.RecomTag tag = new com.weibo.planetvideo.composer.model.RecomTag();
        tag.setTag("日落");
        a.recomTagList = new ArrayList<>(List.of(tag));
        a.contributeSource = 0;
        ((EditText) root.findViewById(R.id.edit_video_item_titles)).setText(title);
        app.tap(root.findViewById(R.id.video_contribute_header_done));
        assertTrue(app.runUntil(() -> mine().contains(title), 8000));
    }

    /** Taps the form's "edit cover" label and waits for the cover page. */
    View openCover(View root) {
        // The edit-cover label is the item view's last child.
        ViewGroup item = root.findViewById(R.id.edit_video_item_view);
        app.tap(item.getChildAt(item.getChildCount() - 1));
        app.runUntil(() -> false, 1000);
        // Returns the crop view, or null if the cover page has not appeared.
        return root.findViewById(R.id.cover_crop_view);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // frames are drawn and cropped
    public void choosesCoverFromVideoFrameAndPhoto() throws Exception {
        File f = video("c.mp4", 35000);
        // Steps of 350000 µs from 0 to 35,000,000 inclusive register 101 frames.
        for (long t = 0; t <= 35000000; t += 350000) { // a frame at each step of the strip (350 ms for 35 s)
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(160, 90, android.graphics.Bitmap.Config.ARGB_8888);
            // Each step adds 0x020202 to the grey, so the frames differ; step 100 reaches
            // 0xffc8c8c8.
            b.eraseColor(0xff000000 | (int) (t / 350000) * 0x020202);
            ShadowMediaMetadataRetriever.addFrame(f.getAbsolutePath(), t, b);
            if (t == 0) b.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(b.getByteCount())); // native graphics' JNI set up on the main thread, before the frame threads use it
        }
        VideoAttachment a = VideoAttachment.createVideoAttachment(f.getAbsolutePath());
        View root = form(a), crop = openCover(root);
        // the device hands the crop view's video surface over; the media player can't play it here, so frames come from the retriever
        android.view.TextureView surface = crop.findViewById(R.id.video_view_crop);
        android.graphics.SurfaceTexture texture = new android.graphics.SurfaceTexture(1);
        surface.setSurfaceTexture(texture);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 608);
        app.runUntil(() -> false, 1000);
        RecyclerView strip = root.findViewById(R.id.rv_video_cover_frame);
        // Scrolling the strip 300 px moves the chosen time away from 0, which the cutTime > 0
        // check below needs.
        strip.scrollBy(300, 0);
        app.runUntil(() -> false, 1000);
        app.tap(root.findViewById(R.id.tv_cover_select_save));
        // Save closes the cover page. The cover must then be a video frame with a positive cut
        // time and a non-empty file.
        assertTrue(app.runUntil(() -> root.findViewById(R.id.cover_crop_view) == null, 5000));
        assertEquals("cover_type_video_frame", a.getCover().type);
        assertTrue(a.getCover().cutTime > 0);
        assertTrue(new File(a.getCover().path).length() > 0);
        ViewGroup item = root.findViewById(R.id.edit_video_item_view);
        // The item's first child shows the new cover once its image has loaded.
        assertTrue(app.runUntil(() -> ((android.widget.ImageView) item.getChildAt(0)).getDrawable() != null, 3000));

        File photo = new File(main.getCacheDir(), "p.png");
        android.graphics.Bitmap p = android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888);
        p.eraseColor(0xff3366cc);
        // A 400x400 PNG photo is written and offered through IMAGES with a duration of 0.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) { p.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
        MediaStoreProvider.IMAGES.put(photo, 0L);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        openCover(root);
        app.tap(root.findViewById(R.id.cover_tab_photo_container));
        RecyclerView photos = root.findViewById(R.id.rv_photo_list);
        assertTrue(app.runUntil(() -> photos.getChildCount() > 0, 3000));
        AppRunner.screenshot(root, "publish_cover_photos"); // the tab's page slides in as the screen is drawn
        app.tap(photos.getChildAt(0));
        app.runUntil(() -> false, 1000);
        app.tap(root.findViewById(R.id.tv_cover_select_save));
        assertTrue(app.runUntil(() -> root.findViewById(R.id.cover_crop_view) == null, 5000));
        assertEquals("cover_type_album", a.getCover().type);
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(a.getCover().path);
        // The square photo must be saved at 16:9 within 0.02, so the saved cover is wider than it
        // is tall.
        assertEquals(16f / 9f, saved.getWidth() / (float) saved.getHeight(), 0.02f);
        // publishing uploads the cover (ChunkedFileUploader) and commits its url
        commit(root, a, "换了封面的一段测试视频");
        // The server's list must hold a url ending in /media/ and digits; (?s) lets .* span line
        // breaks in the JSON.
        assertTrue(mine().matches("(?s).*\"url\":\"[^\"]*/media/\\d+\".*"));
    }

    /** The manage list's row showing this title. */
    static View row(View root, String title) {
        // Searches depth first. Inside a RecyclerView, a direct child whose title view text equals
        // the title is the row. Otherwise every child of any ViewGroup is searched in turn, and
        // null means no such row is on screen.
        if (root instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) root).getChildCount(); i++) {
                View c = ((RecyclerView) root).getChildAt(i), t = c.findViewById(R.id.tv_item_video_title);
                if (t != null && title.equals(((android.widget.TextView) t).getText().toString())) return c;
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View c = row(((ViewGroup) root).getChildAt(i), title);
            if (c != null) return c;
        }
        return null;
    }

    @Test
    public void reuploadsAndCancelsFailedUploads() throws Exception {
        // The file is moved aside before the drafts are saved so both uploads fail, then moved
        // back so a reupload can read it.
        File f = video("r.mp4", 70000), away = new File(f.getPath() + ".away");
        String[] titles = {"重新上传的一段测试视频", "取消上传的一段测试视频"};
        List<VideoAttachment> all = new ArrayList<>();
        for (String t : titles) {
            VideoAttachment a = VideoAttachment.createVideoAttachment(f.getAbsolutePath());
            a.title = t;
            a.channelId = a.subChannelId = 501;
            a.contributeSource = 0;
            all.add(a);
        }
        assertTrue(f.renameTo(away)); // the file is gone while the uploads run: both fail
        for (VideoAttachment a : all) {
            Draft draft = new Draft(AccountUtils.getActiveUser().getUid());
            draft.setVideoAttachment(a);
            PublishTaskManager.getInstance().saveDraft((StatisticsContext) main, draft, false);
        }
        // Both failed uploads must remain as this user's drafts.
        assertTrue(app.runUntil(() -> com.weibo.planetvideo.composer.send.job.DraftManager.getInstance().getUserDrafts().size() == 2, 8000));
        assertTrue(away.renameTo(f));
        PageNavigator.openComposerLocationPage(new android.os.Bundle());
        View root = main.getWindow().getDecorView();
        app.runUntil(() -> row(root, titles[1]) != null, 5000);
        assertNotNull(row(root, titles[1]));
        // The reupload of the first title must reach the server within 8 s.
        app.tap(row(root, titles[0]).findViewById(R.id.tv_item_reupload));
        assertTrue(app.runUntil(() -> mine().contains(titles[0]), 8000));
        AppRunner.screenshot(root, "publish_failed_uploads");
        // Deleting the second failed upload asks for confirmation. Afterwards its row, its draft
        // and any server entry must be gone.
        app.tap(row(root, titles[1]).findViewById(R.id.tv_item_delete));
        app.tap(AppRunner.latestDialog().findViewById(R.id.tv_dialog_btn_right));
        assertTrue(app.runUntil(() -> row(root, titles[1]) == null, 8000));
        // An empty draft list means the reupload also cleared its own draft.
        assertTrue(com.weibo.planetvideo.composer.send.job.DraftManager.getInstance().getUserDrafts().isEmpty());
        assertFalse(mine().contains(titles[1]));
    }

    /** The signed-in user's albums as the server holds them. */
    String albums() throws Exception {
        // Unlike mine(), this throws on any failure instead of returning an empty string.
        try (java.io.InputStream in = new java.net.URL(app.server.baseUrl() + "/api/publish/playlist?gsid="
                + AccountUtils.getActiveUser().getDecryptGsid()).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void createsAlbumThatTheFormCarries() throws Exception {
        VideoAttachment a = VideoAttachment.createVideoAttachment(video("al.mp4", 70000).getAbsolutePath());
        View root = form(a);
        app.tap(root.findViewById(R.id.area_album));
        // The album selection dialog stays open beneath the create dialog and is used again once
        // that dialog closes.
        Dialog select = AppRunner.latestDialog();
        app.runUntil(() -> false, 1000);
        app.tap(select.findViewById(R.id.bt_add_album));
        Dialog create = AppRunner.latestDialog();
        EditText name = create.findViewById(R.id.composer_video_dialog_edittext);
        name.setText("洱海合辑");
        app.tap(create.findViewById(R.id.tv_dialog_btn_right));
        assertTrue(app.runUntil(() -> !create.isShowing(), 5000));
        assertTrue(albums().contains("洱海合辑"));
        app.runUntil(() -> false, 1000);
        app.tap(select.findViewById(R.id.bt_add_album)); // a second album of the same name is refused
        Dialog again = AppRunner.latestDialog();
        ((EditText) again.findViewById(R.id.composer_video_dialog_edittext)).setText("洱海合辑");
        app.tap(again.findViewById(R.id.tv_dialog_btn_right));
        // The duplicate is refused inside the dialog, whose hint shows the repeat message.
        assertEquals(main.getString(R.string.composer_video_create_album_repeat),
                ((android.widget.TextView) again.findViewById(R.id.composer_video_dialog_edittext_hint)).getText().toString());
        // The left button closes the refused create dialog.
        app.tap(again.findViewById(R.id.tv_dialog_btn_left));
        app.tap(select.findViewById(R.id.bt_ok)); // the new album comes selected
        assertTrue(AppRunner.texts(root.findViewById(R.id.view_album_tags)).contains("洱海合辑"));
        assertEquals("洱海合辑", a.albums.get(0).getName());
        commit(root, a, "放进新合辑的一段测试视频");
        // After publishing, the server's album must count one video.
        assertTrue(albums().matches("(?s).*\"video_count\":1.*"));
    }

    @Test
    public void customTagHoldsAtMostTwentyUnits() throws Exception {
        VideoAttachment a = VideoAttachment.createVideoAttachment(video("tg.mp4", 70000).getAbsolutePath());
        a.channelId = a.subChannelId = 501;
        a.channelName = a.subChannelName = "旅行";
        View root = form(a);
        ((EditText) root.findViewById(R.id.edit_video_item_titles)).setText("洱海边的一次日落散步");
        app.tap(root.findViewById(R.id.area_tag));
        Dialog tags = AppRunner.latestDialog();
        ViewGroup recommended = tags.findViewById(R.id.tag_group_recommend);
        assertTrue(app.runUntil(() -> recommended.getChildCount() > 0, 3000));
        // The recommend group's first child is the custom-tag creator, which opens the name
        // dialog.
        app.tap(recommended.getChildAt(0));
        Dialog create = AppRunner.latestDialog();
        EditText name = create.findViewById(R.id.composer_video_dialog_edittext);
        android.widget.TextView hint = create.findViewById(R.id.composer_video_dialog_edittext_hint);
        name.setText("洱海日落散步abcdefghi"); // 12 + 9 = 21 units
        app.tap(create.findViewById(R.id.tv_dialog_btn_right));
        // A name that is too long keeps the dialog open and shows the too-long hint; counted as in
        // the comment above, the six CJK characters are two units each.
        assertTrue(create.isShowing());
        assertEquals(main.getString(R.string.composer_video_create_tag_toolong), hint.getText().toString());
        name.setText("洱海日落散步abcdefgh"); // 20 units
        app.tap(create.findViewById(R.id.tv_dialog_btn_right));
        assertFalse(create.isShowing());
        app.tap(tags.findViewById(R.id.bt_ok));
        assertEquals("洱海日落散步abcdefgh", a.recomTagList.get(0).getTag());
    }

    @Test
    public void subChannelTagsAreRecommended() throws Exception {
        // A subchannel carrying its own tag list.
        ChannelInfo.SubChannelInfo sub = new ChannelInfo.SubChannelInfo(501, "旅行");
        sub.tags = List.of("洱海");
        TagSelectDialog tags = new TagSelectDialog(main, "洱海边的一次日落散步", "",
                null, new ChannelInfo(501, "旅行"), sub, null);
        tags.setHost((StatisticsContext) main);
        tags.show();
        ViewGroup recommended = tags.findViewById(R.id.tag_group_recommend);
        assertEquals(2, recommended.getChildCount()); // the custom-tag creator, then the local tag
        assertEquals("洱海", ((android.widget.TextView) recommended.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void tagCreatorStaysWhenNoTagIsRecommended() throws Exception {
        // Reflection opens StubServer's private channels map so it can be cleared.
        java.lang.reflect.Field field = com.weibo.planetvideo.stubserver.StubServer.class.getDeclaredField("channels");
        field.setAccessible(true);
        ((java.util.Map<?, ?>) field.get(app.server)).clear(); // the server answers an empty tag list
        TagSelectDialog tags = new TagSelectDialog(main, "洱海边的一次日落散步", "",
                null, new ChannelInfo(501, "旅行"), new ChannelInfo.SubChannelInfo(501, "旅行"), null);
        tags.setHost((StatisticsContext) main);
        tags.show();
        ViewGroup recommended = tags.findViewById(R.id.tag_group_recommend);
        assertTrue(app.runUntil(recommended::isShown, 3000));
        app.tap(recommended.getChildAt(0)); // the custom-tag creator opens
        // Finding the name field shows that the creator's dialog opened.
        assertNotNull(AppRunner.latestDialog().findViewById(R.id.composer_video_dialog_edittext));
    }
}
