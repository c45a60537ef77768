package com.weibo.planetvideo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the app launched as a device would, on the stand-in server, through to the
 * main tab screen; each screen is written to target/start/ and its texts printed. Not part of the
 * test run (pom.xml leaves it out); run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String[] TABS = {"home", "discover", "message", "me"};

    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        System.out.println("stand-in server: " + app.server.baseUrl());
        Activity splash = app.launch();
        show(splash.getWindow().getDecorView(), "1-splash");
        Dialog agreement = AppRunner.latestDialog();
        show(splash.getWindow().getDecorView(), agreement, "2-agreement");
        app.tap(agreement.findViewById(R.id.tv_dialog_btn_one));
        app.runUntil(splash::isFinishing, 10000);
        Activity main = AppRunner.startNext(splash);
        app.runUntil(() -> false, 2000);
        ViewGroup bar = main.findViewById(R.id.bottom_navigation_bar);
        for (int i = 0; i < TABS.length; i++) {
            app.tap(bar.getChildAt(i));
            app.runUntil(() -> false, 1500);
            show(main.getWindow().getDecorView(), (3 + i) + "-" + TABS[i]);
        }
        app.stop();
    }

    private static void show(View root, String name) throws Exception {
        System.out.println(name + ": " + AppRunner.screenshot(root, name) + "\n  " + AppRunner.texts(root));
    }

    /** A dialog as a phone shows it: its window at its own size and place over the dimmed screen beneath. */
    private static void show(View under, Dialog dialog, String name) throws Exception {
        View top = dialog.getWindow().getDecorView();
        WindowManager.LayoutParams at = dialog.getWindow().getAttributes();
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        under.draw(canvas);
        if ((at.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            canvas.drawColor(Color.argb(Math.round(255 * at.dimAmount), 0, 0, 0));
        }
        Rect place = new Rect();
        Gravity.apply(at.gravity, top.getWidth(), top.getHeight(), new Rect(0, 0, 1080, 1920), at.x, at.y, place);
        canvas.translate(place.left, place.top);
        top.draw(canvas);
        File file = new File("target/start/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": " + file + " (" + top.getWidth() + "x" + top.getHeight() + " at " + place.left + "," + place.top + ")\n  " + AppRunner.texts(top));
    }
}
