// Stand-in for the Unity engine, which is not served and not rebuilt here: only the member the
// launcher reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
