/*
 * Starts the app from launch to the main tab activity, opens the image gallery on pictures from
 * app.server, and checks what the subsampling image view shows. The checks cover fit and
 * double-tap zoom, a long picture, a GIF page and saving to the album through MediaStore. main and
 * open set up the screen, while pic and item build the picture records from file names. drawUntil
 * wraps each wait so frames are drawn while it runs. Touches are sent as raw MotionEvents through
 * the root view, so the image view's own gesture handling sees them.
 */
package com.weibo.planetvideo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.gallery.GalleryFragment;
import com.weibo.planetvideo.gallery.GalleryLauncher;
import com.weibo.planetvideo.gallery.model.PicInfo;
import com.weibo.planetvideo.gallery.model.PicItem;
import com.weibo.planetvideo.system.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;


/** The image gallery: opened with a picture from the stand-in server, shown, saved to the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private AppRunner app;

    /**
     * A new runner per test; here the main tab activity is reached through main inside each test,
     * and tearDown stops the runner itself.
     */
    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Launches the splash activity and accepts the agreement dialog only if it is showing. Then it
     * waits up to 10000 ms for the splash to finish and starts the activity it leads to, which
     * must be a MainTabActivity. Finally it idles 500 ms on a condition that never holds.
     */
    public static MainTabActivity main(AppRunner app) {
        Activity splash = app.launch();
        Dialog agreement = AppRunner.latestDialog();
        if (agreement != null && agreement.isShowing()) app.tap(agreement.findViewById(R.id.tv_dialog_btn_one));
        app.runUntil(splash::isFinishing, 10000);
        MainTabActivity main = (MainTabActivity) AppRunner.startNext(splash);
        app.runUntil(() -> false, 500);
        return main;
    }

    /**
     * Walks the manager's fragments depth first, entering child managers of added fragments only.
     * Returns the first fragment of the type, or null.
     */
    static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** A picture on the stand-in server, its size as the feed gives it (64x64 unless the name says). */
    private PicInfo pic(String name) {
        // The URL is app.server's /img/ path plus name. The size comes from a "_WxH." part of the
        // name: "g1_1200x1000.png" gives width "1200" and height "1000", while "u1.png" has none
        // and gets "64" by "64". Both are set as strings before calculateSize runs.
        PicInfo info = new PicInfo();
        info.url = app.server.baseUrl() + "/img/" + name;
        java.util.regex.Matcher size = java.util.regex.Pattern.compile("_(\\d+)x(\\d+)\\.").matcher(name);
        boolean sized = size.find();
        info.width = sized ? size.group(1) : "64";
        info.height = sized ? size.group(2) : "64";
        info.calculateSize();
        return info;
    }

    /**
     * thumbnail and bmiddle share the one PicInfo built from small, and original and large share
     * the one built from original.
     */
    private PicItem item(String small, String original) {
        PicItem item = new PicItem();
        item.thumbnail = pic(small);
        item.bmiddle = item.thumbnail;
        item.original = pic(original);
        item.large = item.original;
        return item;
    }

    /** Opens the gallery on the given pictures and returns its root once the first page is built. */
    private View open(MainTabActivity main, PicItem... items) {
        // Adds the items in order and launches. The wait and the assert accept a GalleryFragment
        // anywhere in the fragment tree, nested ones included.
        GalleryLauncher launcher = new GalleryLauncher(main);
        for (PicItem item : items) launcher.addPicItem(item);
        launcher.launch();
        app.runUntil(() -> find(main.getSupportFragmentManager(), GalleryFragment.class) != null, 5000);
        assertNotNull(find(main.getSupportFragmentManager(), GalleryFragment.class));
        return main.getWindow().getDecorView();
    }

    /**
     * Collects every view of the type under v, v included, into into in depth-first order, and
     * returns it. The long-picture test takes the first page's image view by that order.
     */
    private static <T extends View> java.util.List<T> all(View v, Class<T> type, java.util.List<T> into) {
        if (type.isInstance(v)) into.add(type.cast(v));
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) all(((android.view.ViewGroup) v).getChildAt(i), type, into);
        }
        return into;
    }

    /** Draws the view frame by frame (the image view loads its tiles and animates as it draws) until the condition holds. */
    private boolean drawUntil(View v, java.util.function.BooleanSupplier condition) {
        // One 480x800 bitmap canvas is reused for every frame of the wait, for up to 8000 ms.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        return app.runUntil(() -> {
            v.draw(canvas);
            return condition.getAsBoolean();
        }, 8000);
    }

    /**
     * Sends DOWN at time at and UP 10 ms later at the same point through the root's dispatch,
     * recycling each event. Two calls 100 ms apart make the double tap below.
     */
    private void tap(View root, float x, float y, long at) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(at, at + (action == MotionEvent.ACTION_UP ? 10 : 0), action, x, y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void showsPictureAndSavesItToTheAlbum() throws Exception {
        MainTabActivity main = main(app);
        View root = open(main, item("u1.png", "g1_1200x1000.png"));
        SubsamplingScaleImageView image = root.findViewById(R.id.siv_original);
        // The full picture is fetched from its URL and shown at its own size, fitting the screen.
        assertTrue(drawUntil(image, image::isReady));
        // The source size must match the 1200x1000 the name gives and the spinner must be GONE.
        // The fitted scale must be the view width over 1200: a 480-pixel-wide view, for example,
        // gives 0.4.
        assertEquals(1200, image.getSWidth());
        assertEquals(1000, image.getSHeight());
        assertEquals(View.GONE, root.findViewById(R.id.pb_loading).getVisibility());
        float fit = image.getScale();
        assertEquals(image.getWidth() / 1200f, fit, 0.01f);
        // A double tap zooms in to twice the picture's own size (as far as the page's 120 dpi minimum lets it).
        int[] at = new int[2];
        // The taps go to the middle of the image, in window coordinates.
        image.getLocationInWindow(at);
        float x = at[0] + image.getWidth() / 2f, y = at[1] + image.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        tap(root, x, y, now);
        tap(root, x, y, now + 100);
        // The zoom must settle at 2, or at getMaxScale() when that is lower, and end more than 1.4
        // times the fitted scale.
        assertTrue(drawUntil(image, () -> Math.abs(image.getScale() - Math.min(2f, image.getMaxScale())) < 0.01f));
        assertTrue(image.getScale() > fit * 1.4f);
        AppRunner.screenshot(root, "gallery");

        // Without the storage permission the button asks for it and saves nothing.
        app.tap(root.findViewById(R.id.iv_download));
        // First download tap: the activity's last permission request must carry request code
        // 10086, and the content resolver must hold no insert.
        app.runUntil(() -> false, 500);
        assertEquals(10086, Shadows.shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(Shadows.shadowOf(main.getContentResolver()).getInsertStatements().isEmpty());
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap(root.findViewById(R.id.iv_download));
        // The copy goes through MediaStore (API 29+); its row names the Pictures folder.
        assertTrue(app.runUntil(() -> !Shadows.shadowOf(main.getContentResolver()).getInsertStatements().isEmpty(), 10000));
        // After the grant, the second tap must insert a row within 10000 ms, and that row's
        // RELATIVE_PATH must be the Pictures directory.
        ContentValues values = Shadows.shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(Environment.DIRECTORY_PICTURES, values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }

    @Test
    public void longPictureStartsAtTheTopAcrossTheWidthAndGifPlays() throws Exception {
        MainTabActivity main = main(app);
        View root = open(main, item("u2.png", "long_400x1600.png"), item("u3.png", "anim.gif"));
        // The pager builds the next page too: the long picture is shown, the GIF waits beside it.
        SubsamplingScaleImageView image = all(root, SubsamplingScaleImageView.class, new java.util.ArrayList<>()).get(0);
        // The 400x1600 picture is scaled so its 400-pixel width fills the view; a 480-wide view,
        // for example, gives scale 1.2. The view's top-left must map to source y 0, the picture's
        // top.
        assertTrue(drawUntil(image, image::isReady));
        assertEquals(1600, image.getSHeight());
        assertEquals(image.getWidth(), image.getScale() * 400, 1f);
        assertEquals(0f, image.viewToSourceCoord(0, 0).y, 1f);
        assertTrue(app.runUntil(() -> all(root, android.widget.ImageView.class, new java.util.ArrayList<>()).stream()
                .anyMatch(v -> v.getId() == R.id.iv_gif && v.isShown() && v.getDrawable() instanceof com.bumptech.glide.load.resource.gif.GifDrawable), 8000));
        // The GIF page must show a GifDrawable in its iv_gif view. Of the two subsampling image
        // views, the second, on the GIF page, must be GONE.
        java.util.List<SubsamplingScaleImageView> pages = all(root, SubsamplingScaleImageView.class, new java.util.ArrayList<>());
        assertEquals(2, pages.size());
        assertEquals(View.GONE, pages.get(1).getVisibility());
    }
}
