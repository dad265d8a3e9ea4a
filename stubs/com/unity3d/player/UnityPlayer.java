// Stand-in for the Unity engine's UnityPlayer, which the game brings and no registry here serves.
// It holds only the member the plug-in reads; the game (or a test) sets it before the plug-in starts.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
