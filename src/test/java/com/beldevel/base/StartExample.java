/*
 * Walks the app through one launch and prints each stage. It installs a printing listener, creates
 * and destroys the launcher, and resolves the Intent the launcher started to a class. It then sets
 * that activity up, stops it and brings it back. Finally it prints BaseApplication's flags, the
 * SystemInfo values and a two-item waterfall as JSON. A settle pause follows each lifecycle change
 * so that the listener's output lands before the flags are reported.
 */
package com.beldevel.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brilabex.nativebridge.SystemInfo;
import com.mopub.network.WaterfallRequestInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start: Robolectric, the Android host, creates the Application that the manifest names and
 * launches the app as Android's launcher would. Run by the README's start command; it prints what
 * happened and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // What the Unity scripts hand in.
        BaseApplication.setApplicationLifecycleListener(new ILifecycleListener() {
            public void onMainActivityFirstStart() { say("onMainActivityFirstStart"); }
            public void onMainActivityStart() { say("onMainActivityStart"); }
            public void onMainActivityStop() { say("onMainActivityStop"); }
            public void onAdActivityStart(String className) { say("onAdActivityStart " + className); }
            public void onAdActivityStop(String className) { say("onAdActivityStop " + className); }
            public void onApplicationFromBackgroundToForeground(String className) { say("onApplicationFromBackgroundToForeground " + className); }
            public void onApplicationFromForegroundToBackground(String className) { say("onApplicationFromForegroundToBackground " + className); }
        });

        // The launcher's started Intent is recorded by Robolectric and read back from the
        // application's shadow on the next line.
        Robolectric.buildActivity(MFLaunchActivity.class).create().destroy();
        // This is null when a Unity activity is already current, as MFLaunchActivityTest shows,
        // and resolveActivity below would then throw.
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("launcher started: " + started);
        String target = app.getPackageManager().resolveActivity(started, 0).activityInfo.name;
        System.out.println("resolved to: " + target);
        ActivityController<? extends Activity> unity =
                Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), started).setup();
        settle();
        // Pausing and then stopping the only activity should move the app to the background.
        unity.pause().stop();
        settle();
        report();
        // restart and resume bring the app back; the foreground callback waits on the main looper,
        // so idling 150 ms lets it run before the second report.
        unity.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        settle();
        report();
        System.out.println("getGoogleAdvertisingId: " + BaseApplication.getGoogleAdvertisingId());
        System.out.println("getSimCountryCode: " + SystemInfo.getSimCountryCode(app));
        System.out.println("getSettingCountryCode: " + SystemInfo.getSettingCountryCode());
        System.out.println("getLanguage: " + SystemInfo.getLanguage());
        System.out.println("getUserAgent: " + SystemInfo.getUserAgent(app));

        // As the ad SDK would: one waterfall request with two items.
        WaterfallRequestInfo waterfall = WaterfallRequestInfo.generateWaterfallRequest();
        waterfall.setWaterfallRequestId("waterfall-1");
        for (String vendor : new String[]{"first", "second"}) {
            // WaterfallRequestItem is an inner class, so each item is created through its owning
            // request with waterfall.new.
            WaterfallRequestInfo.WaterfallRequestItem item = waterfall.new WaterfallRequestItem();
            item.setVendorName(vendor);
            item.setRequestStatus(WaterfallRequestInfo.WAITING);
            waterfall.addRequestItem(item);
        }
        System.out.println("waterfall: " + waterfall.toJsonString());
    }

    private static void say(String callback) {
        System.out.println("listener heard: " + callback);
    }

    private static void report() {
        System.out.println("isOnForeground: " + BaseApplication.isOnForeground()
                + ", isMainActivityShowing: " + BaseApplication.isMainActivityShowing());
    }

    /** Gives the callbacks, each on its own thread, time to print. */
    private static void settle() throws InterruptedException {
        // A fixed wait, not a join: output that takes longer than 200 ms prints after the report.
        Thread.sleep(200);
    }
}
