// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity (Unity is not available
// here): a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
