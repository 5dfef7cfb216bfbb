/*
 * Checks how BaseApplication tracks activity starts and stops under Robolectric and reports them
 * to a registered ILifecycleListener. Before each test, reflection zeroes the static start and
 * stop counters. A listener is then installed that turns each callback into a string in a blocking
 * queue, and after each test the listener is cleared. The expect helper drains that queue and
 * compares what arrived with the wanted callbacks. Between steps the tests drive activities
 * through ActivityController and read the static flags isMainActivityShowing and isOnForeground.
 */
package com.beldevel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    private static final String UNITY = UnityPlayerActivity.class.getName();
    private static final String OTHER = Activity.class.getName();
    /**
     * The tests set this class name on an Intent so that BaseApplication treats the activity as an
     * ad activity, though the activity actually built is a plain Activity.
     */
    private static final String AD = "com.mopub.common.MoPubBrowser";

    /**
     * Filled by the listener's callbacks and drained by expect; LinkedBlockingQueue lets poll wait
     * with a timeout instead of returning at once.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    @Before
    public void freshCountsAndListener() throws Exception {
        // The counters are static and outlive a test: each test starts from none started.
        for (String name : new String[]{"sOnStartActivityCount", "sOnStopActivityCount"}) {
            // getDeclaredField throws NoSuchFieldException if either counter is renamed, which
            // fails every test in setup.
            Field field = BaseApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            // The target object is null because both counters are static fields.
            field.setInt(null, 0);
        }
        BaseApplication.setApplicationLifecycleListener(new ILifecycleListener() {
            public void onMainActivityFirstStart() { heard.add("first start"); }
            public void onMainActivityStart() { heard.add("main start"); }
            public void onMainActivityStop() { heard.add("main stop"); }
            public void onAdActivityStart(String className) { heard.add("ad start " + className); }
            public void onAdActivityStop(String className) { heard.add("ad stop " + className); }
            public void onApplicationFromBackgroundToForeground(String className) { heard.add("foreground " + className); }
            public void onApplicationFromForegroundToBackground(String className) { heard.add("background " + className); }
        });
    }

    @After
    public void noListener() {
        BaseApplication.setApplicationLifecycleListener(null);
    }

    /** Waits for the given callbacks, which come on new threads in any order. */
    private void expect(String... callbacks) throws InterruptedException {
        List<String> got = new ArrayList<>();
        for (int i = 0; i < callbacks.length; i++) {
            // Each callback gets up to five seconds; null means fewer arrived than wanted, and the
            // message lists those that did. Callbacks beyond the wanted count stay queued, which
            // is why the listener test ends by polling for nothing.
            String callback = heard.poll(5, TimeUnit.SECONDS);
            assertNotNull("heard only " + got, callback);
            got.add(callback);
        }
        List<String> wanted = new ArrayList<>(Arrays.asList(callbacks));
        // Sorting both lists ignores order but still counts duplicates, so expecting "main start"
        // twice needs it heard twice.
        Collections.sort(wanted);
        Collections.sort(got);
        assertEquals(wanted, got);
    }

    @Test
    public void applicationFromTheManifestKeepsItsBaseContext() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        // assertSame needs the very context the Application was attached with, not merely an equal
        // one.
        assertSame(app.getBaseContext(), BaseApplication.getContext());
    }

    @Test
    public void advertisingIdStaysUnknownWithoutPlayServices() throws InterruptedException {
        // Snapshot of the live threads, so that only threads started by getGoogleAdInfo are joined
        // below.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ((BaseApplication) RuntimeEnvironment.getApplication()).getGoogleAdInfo();
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(worker)) {
                // Joining each new thread lets the lookup finish before the id is read.
                worker.join(5000);
            }
        }
        // The Robolectric environment has no Play Services, so the test expects the id to remain
        // "unknown".
        assertEquals("unknown", BaseApplication.getGoogleAdvertisingId());
    }

    @Test
    public void listenerHearsMainAndAdActivitiesButNotOthers() throws InterruptedException {
        ActivityController<UnityPlayerActivity> unity = Robolectric.buildActivity(UnityPlayerActivity.class).create().start();
        expect("first start", "main start");
        assertTrue(BaseApplication.isMainActivityShowing());

        Intent adIntent = new Intent().setClassName(RuntimeEnvironment.getApplication(), AD);
        // The Intent carries the ad class name, and the expected callbacks carry that name rather
        // than Activity's.
        ActivityController<Activity> ad = Robolectric.buildActivity(Activity.class, adIntent).create().start();
        expect("ad start " + AD);
        // This third activity is neither main nor ad, so its start raises no callback and nothing
        // is expected here.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).create().start();
        unity.stop();
        // The other two activities are still started, so stopping the main one gives only "main
        // stop" and the app stays in the foreground.
        expect("main stop");
        assertFalse(BaseApplication.isMainActivityShowing());
        ad.stop();
        expect("ad stop " + AD);
        other.stop();
        // The last started activity to stop sends the app to the background, and the callback
        // names that activity's class, here plain Activity.
        expect("background " + OTHER);
        // Confirms that no stray callback, such as one for the plain activity, arrives late.
        assertNull(heard.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void appGoesToBackgroundAndComesBack150msLater() throws InterruptedException {
        ActivityController<UnityPlayerActivity> unity = Robolectric.buildActivity(UnityPlayerActivity.class).create().start();
        expect("first start", "main start");
        assertTrue(BaseApplication.isOnForeground());

        unity.stop();
        // The only started activity stops, so both the main-stop and the background callbacks
        // fire.
        expect("main stop", "background " + UNITY);
        assertFalse(BaseApplication.isOnForeground());
        assertFalse(BaseApplication.isMainActivityShowing());

        // Restarting sets both flags and fires "main start" at once, but the foreground callback
        // is delayed on the main looper.
        unity.start();
        expect("main start");
        assertTrue(BaseApplication.isOnForeground());
        assertTrue(BaseApplication.isMainActivityShowing());
        // Robolectric's paused looper runs posted tasks only when idled. At 149 ms the delayed
        // foreground task is still pending, and one more millisecond reaches 150 ms, when it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(149));
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        expect("foreground " + UNITY);
    }
}
