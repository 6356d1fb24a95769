/*
 * Base activity for screens that host a YouTube player; subclasses supply the player through
 * getPlayer. On a recoverable initialization error it shows the library's error dialog with
 * request code 1. When a result for that code returns, the player is initialized again with the
 * app's key. Other errors only produce a toast.
 */
package com.valtatec.duterte.utils;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.valtatec.duterte.network2.Constants;

public abstract class YouTubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
	protected abstract YouTubePlayer.Provider getPlayer();
	
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		if (result.isUserRecoverableError()) {
			result.getErrorDialog(this, 1).show();
		} else {
			Toast.makeText(this, String.format("There was an error initializing the YouTubePlayer: %s", result.toString()), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so the retry happens even if the user dismissed the
		// dialog.
		if (requestCode == 1) {
			getPlayer().initialize(Constants.apiKey, this);
		}
	}
}
