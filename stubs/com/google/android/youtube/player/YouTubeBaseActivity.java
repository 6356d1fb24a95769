// Stand-in for the YouTube player API's base activity of screens that hold a player view.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
