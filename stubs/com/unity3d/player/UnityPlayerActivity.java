// Stand-in for the Unity engine's player activity, which is not rebuilt here. It is a plain
// Activity: SurvivalActivity uses only what Activity already gives (onCreate,
// getSharedPreferences, MODE_PRIVATE), and no game runs behind it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
