/*
 * Checks that MFLaunchActivity, once created, either starts the Unity activity and finishes, or
 * only finishes when UnityPlayer.currentActivity is already set. The first test clears that static
 * to force the launch path. The second builds a UnityPlayerActivity first, whose creation sets it.
 */
package com.beldevel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MFLaunchActivityTest {

    @Test
    public void startsTheUnityActivityByActionAndFinishes() {
        // The static may still hold an activity from an earlier test, so clearing it forces the
        // launch branch.
        UnityPlayer.currentActivity = null;
        MFLaunchActivity launcher = Robolectric.buildActivity(MFLaunchActivity.class).create().get();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        // The launcher starts the activity by action string rather than by class, and
        // resolveActivity confirms that the manifest maps that action to UnityPlayerActivity.
        assertEquals("com.beldevel.base.UnityPlayerActivity", started.getAction());
        assertEquals(UnityPlayerActivity.class.getName(),
                launcher.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void onlyFinishesWhenAUnityActivityIsCurrent() {
        // Only created, not started: having currentActivity set is enough to skip the launch.
        Robolectric.buildActivity(UnityPlayerActivity.class).create();
        MFLaunchActivity launcher = Robolectric.buildActivity(MFLaunchActivity.class).create().get();

        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
    }
}
