/*
 * Launches UmengOEMChannelPushActivity under Robolectric with an optional "body" extra, then reads
 * which activity it started before finishing. The click helper builds and sets up the activity,
 * waits up to two seconds for it to finish, and returns the next started intent, or null when none
 * was started. The cases are a JSON message with a scheme under extra, a body that is not JSON or
 * is absent, and a message whose extra holds no scheme.
 */
package com.weibo.planetvideo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.weibo.planetvideo.AppRunner;
import com.weibo.planetvideo.system.SchemeDispatchActivity;
import com.weibo.planetvideo.system.SplashActivity;
import com.weibo.planetvideo.system.UmengOEMChannelPushActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A vendor-channel push clicked: UmengOEMChannelPushActivity opens the message's scheme, or the splash. */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {
    /**
     * Created fresh for each test and stopped in tearDown.
     */
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * A null body leaves the extra out entirely, and the test expects that to end like a body that
     * is not JSON.
     */
    private Intent click(String body) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), UmengOEMChannelPushActivity.class);
        if (body != null) {
            push.putExtra("body", body);
        }
        Activity activity = Robolectric.buildActivity(UmengOEMChannelPushActivity.class, push).setup().get();
        app.runUntil(activity::isFinishing, 2000);
        // Runs on for another 100 ms after the finish, so a start queued around the finish is
        // still seen by getNextStartedActivity.
        app.runUntil(() -> false, 100);
        assertTrue(activity.isFinishing());
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void clickedMessageOpensItsSchemeThroughTheDispatcher() {
        Intent next = click("{\"msg_id\":\"m1\",\"body\":{\"title\":\"t\"},\"extra\":{\"scheme\":\"wbplanet://mainpage/home?tab=recom\"}}");
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("wbplanet://mainpage/home?tab=recom", next.getDataString());
        // The started intent is implicit, so the package manager resolves it, and the dispatcher
        // must be the activity registered for this scheme.
        assertEquals(SchemeDispatchActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void bodyThatIsNoMessageOpensTheSplash() {
        assertEquals(SplashActivity.class.getName(), click("not json").getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), click(null).getComponent().getClassName());
    }

    @Test
    public void messageWithoutSchemeOpensNothing() {
        // Not even the splash starts here: a parsed message with no scheme yields a null next
        // intent.
        assertEquals(null, click("{\"msg_id\":\"m2\",\"extra\":{}}"));
    }
}
