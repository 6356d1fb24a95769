/*
 * Robolectric tests for the entry path of the app: the splash screen leading to Login, Facebook
 * sign-in saving a profile through SessionManager and moving on to MainActivity, the offline
 * dialog, and the runtime-permission prompt. Every test builds its activity on the Robolectric
 * application prepared in setUp, then drains the main looper, because posted work and Graph
 * callbacks run only when the looper is idled. Navigation is checked through the shadow's next
 * started activity. Each read consumes that activity, so the following read sees the next launch
 * or null.
 */
package com.valtatec.duterte;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.animation.AlphaAnimation;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.valtatec.duterte.activities.Login;
import com.valtatec.duterte.activities.MainActivity;
import com.valtatec.duterte.activities.SplashActivity;
import com.valtatec.duterte.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Granting both permissions up front keeps Login from raising its permission request; only
		// permissionPromptAndItsResults takes them away to reach that path.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
		// The Facebook SDK has to be initialized on this application before any test builds a
		// GraphRequest or AccessToken.
		FacebookSdk.sdkInitialize(app);
		AppStart.nameNetworks();
	}

	private Login startLogin() {
		// setup() drives the activity through create, start, resume and visible. Idling the main
		// looper afterwards lets work posted during those steps finish before the caller inspects
		// the activity.
		Login login = Robolectric.buildActivity(Login.class, new Intent(app, Login.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	private static String next(android.app.Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call reports the next
		// launch; null means nothing was started since the last read.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	// The splash layout fades in, then Login opens and the splash finishes.
	@Test
	public void splashFadesInThenOpensLogin() {
		// Stopping at resume, without visible(), lets the test check the fade animation and
		// confirm that no launch has happened yet.
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
		SplashActivity splash = controller.get();
		assertTrue(splash.findViewById(R.id.content).getAnimation() instanceof AlphaAnimation);
		assertNull(next(splash));
		controller.visible();
		// Advancing the main looper clock by three seconds runs the delayed launch of Login; the
		// earlier null read shows it had not fired at resume.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(Login.class.getName(), next(splash));
		assertTrue(splash.isFinishing());
	}

	// The login button signs in, saves the profile and opens MainActivity; a signed-in user goes straight on.
	@Test
	public void loginButtonSignsInAndSignedInGoesStraightOn() {
		Login login = startLogin();
		assertNull(next(login));
		// The click runs the sign-in callback, and idling the looper lets the Graph answer arrive
		// and be saved before the session is read back.
		login.findViewById(R.id.login_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		HashMap<String, String> user = new SessionManager(app).getUserData();
		assertEquals("Juan Dela Cruz", user.get("name"));
		assertEquals("100000000000001", user.get("profile_id"));
		assertEquals("https://www.example.com/standin/cover.jpg", user.get("cover_url"));
		assertEquals("https://www.example.com/standin/profile.jpg", user.get("propic_url"));
		assertEquals("male", user.get("gender"));
		assertEquals("06/12/1990", user.get("birthday"));
		assertEquals("juan.delacruz@example.com", user.get("email"));
		assertEquals(MainActivity.class.getName(), next(login));
		assertTrue(login.isFinishing());

		// A second Login, built while the saved session from the first sign-in is still present,
		// starts MainActivity and finishes without any click.
		Login again = startLogin();
		assertEquals(MainActivity.class.getName(), next(again));
		assertTrue(again.isFinishing());
	}

	// Offline shows the SORRY dialog; TRY AGAIN starts Login afresh.
	@Test
	public void offlineShowsSorryDialogAndTryAgainRestarts() {
		ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
		// Marking every network disconnected makes Login's connectivity check fail, so the SORRY
		// dialog is already showing when setup returns.
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		Login login = startLogin();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SORRY :-(", shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.internet_message), shadowOf(dialog).getMessage().toString());
		// The positive button starts a new Login and finishes the current one, which the two
		// assertions below check.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Login.class.getName(), next(login));
		assertTrue(login.isFinishing());
	}

	// The permission prompt asks for the missing permissions; granted, denied and rationale branches.
	@Test
	public void permissionPromptAndItsResults() {
		String[] both = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE};
		int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
		// Denying both permissions overrides the grant from setUp, so Login asks for both at start
		// with request code 0, the code passed back below.
		shadowOf(app).denyPermissions(both);
		Login login = startLogin();
		ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
		assertEquals(0, request.requestCode);
		assertArrayEquals(both, request.requestedPermissions);

		// A mixed answer, one granted and one denied, produces neither a toast nor a dialog.
		login.onRequestPermissionsResult(0, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertNull(ShadowToast.getLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// With every permission denied and no rationale due, Login shows the settings toast but no
		// dialog.
		login.onRequestPermissionsResult(0, both, denied);
		assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// Once the shadow package manager reports that a rationale is due for CALL_PHONE, the same
		// all-denied answer shows a support-library AlertDialog instead of the toast.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
		login.onRequestPermissionsResult(0, both, denied);
		android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(rationale.isShowing());
		// Granting location before the positive click makes the repeated request name only
		// CALL_PHONE, showing that Login asks again only for what is still missing.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(login).getLastRequestedPermission().requestedPermissions);
	}

	// Login's graph callback stores "" for a missing cover/picture/field and ignores an error answer.
	@Test
	public void profileParsingFallbacksAndErrorAnswer() throws Exception {
		Login login = startLogin();
		// Reads the login button's private callback field. The Graph callback is the first
		// anonymous class nested in that callback's class, hence the $1 suffix, and its only
		// constructor takes the enclosing instance.
		Object signIn = ReflectionHelpers.getField(login.findViewById(R.id.login_button), "callback");
		Constructor<?> make = Class.forName(signIn.getClass().getName() + "$1").getDeclaredConstructors()[0];
		make.setAccessible(true);
		GraphRequest.GraphJSONObjectCallback parse = (GraphRequest.GraphJSONObjectCallback) make.newInstance(signIn);

		// A request without a token yields an error response; the callback saves no name and
		// starts nothing.
		parse.onCompleted(null, graph(null, "me"));
		assertNull(new SessionManager(app).getUserData().get("name"));
		assertNull(next(login));

		// For a page with no cover, picture, gender or birthday, those fields are saved as empty
		// strings while the name and id are kept, and MainActivity still opens.
		parse.onCompleted(null, graph(new AccessToken("token", Collections.<String>emptySet()), "StandInPage"));
		HashMap<String, String> user = new SessionManager(app).getUserData();
		assertEquals("Stand-in Page", user.get("name"));
		assertEquals("200000000000001", user.get("profile_id"));
		assertEquals("", user.get("cover_url"));
		assertEquals("", user.get("propic_url"));
		assertEquals("", user.get("gender"));
		assertEquals("", user.get("birthday"));
		assertEquals(MainActivity.class.getName(), next(login));
	}

	/**
	 * Runs a real GraphRequest for the path with a fixed field list and captures its response in a
	 * one-element array, because the anonymous callback can only write through an effectively
	 * final reference. Idling the main looper delivers the async answer before it is returned; if
	 * no answer arrived, null is returned.
	 */
	private static GraphResponse graph(AccessToken token, String path) {
		final GraphResponse[] answer = new GraphResponse[1];
		GraphRequest request = GraphRequest.newGraphPathRequest(token, path, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				answer[0] = response;
			}
		});
		Bundle fields = new Bundle();
		fields.putString("fields", "id,name,cover,picture,gender,birthday");
		request.setParameters(fields);
		request.executeAsync();
		shadowOf(Looper.getMainLooper()).idle();
		return answer[0];
	}
}
