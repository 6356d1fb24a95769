/*
 * Robolectric tests for the home tab hosted by MainActivity and for the About and open-source
 * screens. setUp clears the API key and page name in Constants, starts the Facebook SDK and calls
 * LoginManager.signIn before any MainActivity is built. Each test then takes the home fragment
 * from R.id.container after MainScreenTest.startMain. Several checks read or set HomeFragment's
 * private fields through ReflectionHelpers, so renaming those fields breaks these tests.
 */
package com.valtatec.duterte;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.valtatec.duterte.activities.DwbrStream;
import com.valtatec.duterte.activities.DzrbStream;
import com.valtatec.duterte.activities.GovPhDetails;
import com.valtatec.duterte.activities.InformationActivity;
import com.valtatec.duterte.activities.MainActivity;
import com.valtatec.duterte.activities.OpenSourceActivity;
import com.valtatec.duterte.fragments.HomeFragment;
import com.valtatec.duterte.network2.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Constants.apiKey = "";
		Constants.facebookUsername = "";
		FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
		LoginManager.signIn(Arrays.asList("public_profile"), null);
	}

	/**
	 * Depth-first search of the view tree for any TextView whose text starts with the given
	 * prefix, so a title followed by more text still matches. The loop condition also ends the
	 * search at a leaf that is not a ViewGroup.
	 */
	private static boolean showsText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text))
			return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (showsText(((ViewGroup) view).getChildAt(i), text))
				return true;
		}
		return false;
	}

	/**
	 * Clicks the view and drains the main looper so the launch is recorded, then returns the
	 * started class name; it throws NullPointerException if nothing was started.
	 */
	private static String opened(MainActivity main, View home, int id) {
		home.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	// Carousels show placeholders; PTV/RTVM ask to retry without a key; DWBR, DZRB and gov.ph open their screens.
	@Test
	public void homePlaceholdersSquaresAndGovLink() {
		MainActivity main = MainScreenTest.startMain();
		View home = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		assertTrue(showsText(home, "President Rody Duterte"));
		for (int image : new int[]{R.id.imgFB, R.id.imgIG, R.id.imgTW, R.id.imgYT})
			assertNotNull(home.findViewById(image));
		// Both squares show a retry dialog instead of opening a screen. Closing it with the
		// positive button dismisses it and still starts nothing.
		for (int square : new int[]{R.id.sqPtv4, R.id.sqRmtv}) {
			home.findViewById(square).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("The page is currently loading. Please try again in a few seconds.", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		assertEquals(DwbrStream.class.getName(), opened(main, home, R.id.sqDwbr));
		assertEquals(DzrbStream.class.getName(), opened(main, home, R.id.sqDzrb));
		assertEquals(GovPhDetails.class.getName(), opened(main, home, R.id.llgov));
	}

	// The headline carousel has one page per headline the server sent.
	@Test
	public void headlineCarouselPagesFollowHeadlines() {
		MainActivity main = MainScreenTest.startMain();
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		String[] three = {"1", "2", "3"};
		// All four headline arrays get three entries, so the page count asserted below traces
		// straight to their length.
		for (String field : new String[]{"headlineIds", "headlineImages", "headlineTitles", "headlinePublished"})
			ReflectionHelpers.setField(home, field, three);
		home.setupHeadlineCarousel(main.getLayoutInflater());
		// The pager is read as the first child of the private headlineCarousel view group.
		ViewPager pager = (ViewPager) ((ViewGroup) ReflectionHelpers.getField(home, "headlineCarousel")).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
	}

	// The feeds go on to Facebook after a failed Twitter token request, and a post without actions is still read.
	@Test
	public void failedTwitterGoesOnToFacebookPosts() throws Exception {
		MainActivity main = MainScreenTest.startMain();
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		Constants.facebookUsername = "StandInPage";
		home.fetchTweets(main.getLayoutInflater());
		// Polls for up to ten seconds, because the fetch completes off the main thread. Each pass
		// idles the main looper so results posted back are delivered, and the loop ends once
		// fbMessages has been set.
		for (long end = System.currentTimeMillis() + 10000; ReflectionHelpers.getField(home, "fbMessages") == null; Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Good morning! Today's schedule is now posted.", ((String[]) ReflectionHelpers.getField(home, "fbMessages"))[0]);

		// A post with message, time, likes and comments but no actions entry still parses, and its
		// share-link slot stays null.
		home.parseFacebookPosts("{\"posts\":{\"data\":[{\"message\":\"No actions\",\"created_time\":\"2017-03-05T10:00:00+0000\","
				+ "\"likes\":{\"summary\":{\"total_count\":0}},\"comments\":{\"summary\":{\"total_count\":0}}}]}}", main.getLayoutInflater());
		assertEquals("No actions", ((String[]) ReflectionHelpers.getField(home, "fbMessages"))[0]);
		assertNull(((String[]) ReflectionHelpers.getField(home, "fbShareLinks"))[0]);
	}

	// About shows the version and toasts on exactly the 20th tap.
	@Test
	public void aboutShowsVersionAndToastsOnTwentiethTap() {
		InformationActivity about = Robolectric.buildActivity(InformationActivity.class, new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class)).setup().get();
		TextView version = about.findViewById(R.id.tvAppVersion);
		assertEquals("1.0", version.getText().toString());
		// Nineteen taps show no toast and the twentieth shows one; a twenty-first adds none, so
		// exactly one toast has been shown in total.
		for (int tap = 1; tap < 20; tap++)
			version.performClick();
		assertNull(ShadowToast.getLatestToast());
		version.performClick();
		assertEquals("This is my Toast message!", ShadowToast.getTextOfLatestToast());
		version.performClick();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	// The open-source page opens with its licence list.
	@Test
	public void openSourcePageOpens() {
		OpenSourceActivity page = Robolectric.buildActivity(OpenSourceActivity.class).setup().get();
		assertTrue(showsText(page.getWindow().getDecorView(), "Open-source software used in this app:"));
	}
}
