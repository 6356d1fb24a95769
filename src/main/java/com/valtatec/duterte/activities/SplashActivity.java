/*
 * Splash screen that sets up the Facebook SDK and Crashlytics, fades in the content layout with
 * its fonts applied, and at the end of the fade opens Login and closes itself. Each onResume
 * starts the fade again, and onPause clears it.
 */
package com.valtatec.duterte.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.valtatec.duterte.R;
import com.valtatec.duterte.network2.FontUtils;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends Activity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDK is initialized with the application context before super.onCreate.
		FacebookSdk.sdkInitialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		// Registers Crashlytics with Fabric for this app.
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.splash_screen);


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starting in onResume means a return from the background plays the fade again.
		startFadeAnimation();
	}

	@Override
	protected void onPause() {
		super.onPause();

		RelativeLayout r = (RelativeLayout) findViewById(R.id.content);
		// Stops the fade while the screen is not visible.
		r.clearAnimation();
	}

	private void startFadeAnimation(){

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.content);
		// Fonts are applied to the layout's views before it becomes visible.
		FontUtils.applyFonts(this,relativeLayout);
		Animation fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		relativeLayout.startAnimation(fadeAnimation);
		// The listener is attached right after startAnimation, and it still gets the end event.
		fadeAnimation.setAnimationListener( new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Login opens only when the fade finishes.
				startActivity(new Intent(SplashActivity.this, Login.class));
				// Finishing the splash means back from Login does not return here.
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			}
		});

	}


}
