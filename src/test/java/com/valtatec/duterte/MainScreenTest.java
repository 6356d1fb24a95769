/*
 * Robolectric tests for MainActivity: bottom-bar tab switching, the options menu, reading the
 * device location into Constants, the Facebook publish-permission request, FragmentTabManager's
 * tab stacks and the session fields read at start. startMain is shared with HomeTest; it builds
 * the activity fully and then drains the main looper. setUp resets region and locale, grants
 * location permissions and signs in, because those static values and the login state carry over
 * between activities within a test.
 */
package com.valtatec.duterte;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.valtatec.duterte.activities.InformationActivity;
import com.valtatec.duterte.activities.Login;
import com.valtatec.duterte.activities.MainActivity;
import com.valtatec.duterte.fragments.HomeFragment;
import com.valtatec.duterte.fragments.HotlineFragment;
import com.valtatec.duterte.fragments.MessagesFragment;
import com.valtatec.duterte.fragments.PublicEyeFragment;
import com.valtatec.duterte.fragments.WeatherFragment;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.utils.FragmentTabManager;
import com.valtatec.duterte.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private Application app;

	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "Rizal Park");
			address.setAddressLine(1, "Ermita");
			address.setAddressLine(2, "Manila");
			address.setAddressLine(3, "Philippines");
			return Collections.singletonList(address);
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Constants.region = "";
		Constants.locale = "";
		FacebookSdk.sdkInitialize(app);
		LoginManager.signIn(Arrays.asList("public_profile", "email"), null);
	}

	static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Returns whichever fragment currently sits in the container, or null if there is none.
	 */
	private static Fragment shown(FragmentActivity activity, int container) {
		return activity.getSupportFragmentManager().findFragmentById(container);
	}

	/**
	 * Depth-first search for the first Button whose whole text equals the title; it returns null
	 * when none matches, so a renamed tab makes callers fail with NullPointerException.
	 */
	private static Button tab(View view, String title) {
		if (view instanceof Button && title.equals(((Button) view).getText().toString()))
			return (Button) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = tab(((ViewGroup) view).getChildAt(i), title);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * clickMenuItem runs the activity's menu handling for the item. The returned intent is the
	 * next started one, or null when the item starts nothing, as with Exit.
	 */
	private static Intent menu(MainActivity main, int item) {
		shadowOf(main).clickMenuItem(item);
		return shadowOf(main).getNextStartedActivity();
	}

	// The five bottom-bar tabs switch the container's fragment; re-tapping Home keeps its root.
	@Test
	public void bottomBarTabsSwitchFragments() {
		MainActivity main = startMain();
		Fragment home = shown(main, R.id.container);
		assertTrue(home instanceof HomeFragment);
		String[] titles = {"Weather", "Messages", "Hotline", "Public Eye", "Home"};
		Class<?>[] types = {WeatherFragment.class, MessagesFragment.class, HotlineFragment.class, PublicEyeFragment.class, HomeFragment.class};
		View root = main.getWindow().getDecorView();
		// Tabs are clicked in this order so each switch leaves a different fragment, ending back
		// on Home.
		for (int i = 0; i < titles.length; i++) {
			tab(root, titles[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(types[i], shown(main, R.id.container).getClass());
		}
		// Tapping Home while Home is already shown keeps the instance captured at start, and it
		// stays visible.
		tab(root, "Home").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(home, shown(main, R.id.container));
		assertTrue(home.isVisible());
	}

	// Options menu About, licence and powered-by pages, Logout and Exit.
	@Test
	public void optionsMenuItems() {
		MainActivity main = startMain();
		assertEquals(InformationActivity.class.getName(), menu(main, R.id.action_about).getComponent().getClassName());
		Intent licence = menu(main, R.id.open_source_license);
		assertEquals(Intent.ACTION_VIEW, licence.getAction());
		assertEquals(Uri.parse("http://www.app-site.example/legal/"), licence.getData());
		Intent poweredBy = menu(main, R.id.action_powered_by);
		assertEquals(Intent.ACTION_VIEW, poweredBy.getAction());
		assertEquals(Uri.parse("https://www.payment-provider.example/"), poweredBy.getData());
		assertFalse(main.isFinishing());

		// Logout starts Login, clears the current access token and finishes MainActivity.
		assertEquals(Login.class.getName(), menu(main, R.id.action_logout).getComponent().getClassName());
		assertNull(AccessToken.getCurrentAccessToken());
		assertTrue(main.isFinishing());

		// Logout cleared the token, so signing in again is needed before the second MainActivity
		// is built.
		LoginManager.signIn(Arrays.asList("public_profile"), null);
		MainActivity other = startMain();
		assertNull(menu(other, R.id.action_exit));
		assertTrue(other.isFinishing());
	}

	// The last known location is geocoded into Constants.region and Constants.locale.
	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void locationFillsRegion() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(14.58);
		location.setLongitude(120.98);
		// Setting a last known GPS location before start lets MainActivity read it during setup;
		// the latitude of 14.58 is then read back from Constants.
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		startMain();
		assertEquals("Rizal Park, Ermita, Manila, Philippines", Constants.region);
		assertEquals("Ermita, Manila", Constants.locale);
		assertEquals(14.58, Constants.latitude, 0);
	}

	// Without the location permission it is asked for and no location is read or followed; a position without an address leaves the region.
	@Test
	public void locationWaitsForPermissionAndAddress() {
		// Denying both location permissions means MainActivity asks for them and reads no
		// location. Latitude is zeroed first, so any read would show up.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = app.getSystemService(LocationManager.class);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(14.58);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Constants.latitude = 0;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing and resuming runs the resume path again, showing that it too registers no
		// location listener while permission is missing.
		MainActivity main = controller.pause().resume().get();
		assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
				shadowOf(main).getLastRequestedPermission().requestedPermissions);
		assertEquals(0, Constants.latitude, 0);
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

		// After the grant, a new MainActivity reads the latitude. Without the PlaceGeocoder shadow
		// no address comes back, so region keeps the value setUp gave it.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		startMain();
		assertEquals(14.58, Constants.latitude, 0);
		assertEquals("", Constants.region);
	}

	// A user signed in without the publish permission is asked for it.
	@Test
	public void publishPermissionAskedWhenMissing() {
		// setUp signed in with public_profile and email only, so starting MainActivity must
		// request and add publish_actions.
		assertFalse(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
		startMain();
		assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
	}

	// Tab stacks keep one instance per tab with distinct tags, detach rather than remove, ignore a re-select, reject a bad index.
	@Test
	public void tabManagerStacks() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentManager manager = host.getSupportFragmentManager();
		Fragment first = new HotlineFragment();
		Fragment second = new HotlineFragment();
		// Two instances of the same class show that tags are distinct per tab position, not per
		// fragment class.
		FragmentTabManager tabs = new FragmentTabManager(manager, android.R.id.content, Arrays.asList(first, second));
		tabs.switchTab(0);
		tabs.switchTab(1);
		// Transactions are committed asynchronously, so pending ones are executed before the
		// container is inspected.
		manager.executePendingTransactions();
		assertSame(second, shown(host, android.R.id.content));
		assertTrue(first.isDetached());
		assertNotEquals(first.getTag(), second.getTag());

		// Selecting tab 1 while it is current does nothing. Switching to tab 0 reattaches the
		// first fragment and detaches the second, which the manager still holds under its tag.
		tabs.switchTab(1);
		tabs.switchTab(0);
		manager.executePendingTransactions();
		assertSame(first, shown(host, android.R.id.content));
		assertFalse(first.isDetached());
		assertTrue(second.isDetached());
		assertSame(second, manager.findFragmentByTag(second.getTag()));

		// popToRoot on the current tab leaves its root fragment, the first one, in the container.
		tabs.popToRoot();
		manager.executePendingTransactions();
		assertSame(first, shown(host, android.R.id.content));
		try {
			// Index 2 is past the two-element list, and switchTab throws IndexOutOfBoundsException
			// rather than ignoring it.
			tabs.switchTab(2);
			fail();
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	// MainActivity reads the saved session's fields, and null for a session never saved.
	@Test
	public void sessionFieldsAsMainActivityReadsThem() {
		// A MainActivity started before any saveSession leaves all four fields null.
		MainActivity fresh = startMain();
		for (String field : new String[]{"user_id", "name", "birthday", "gender"})
			assertNull(ReflectionHelpers.getField(fresh, field));

		// The saveSession arguments are positional: the assertions show the first is the name, the
		// third the user id, the fifth the gender and the sixth the birthday.
		new SessionManager(app).saveSession("Ana", "c", "42", "p", "female", "01/02/1990", "");
		MainActivity main = startMain();
		assertEquals("42", ReflectionHelpers.getField(main, "user_id"));
		assertEquals("Ana", ReflectionHelpers.getField(main, "name"));
		assertEquals("01/02/1990", ReflectionHelpers.getField(main, "birthday"));
		assertEquals("female", ReflectionHelpers.getField(main, "gender"));
	}
}
