/*
 * Robolectric tests for the Messages, Hotline and Public Eye tabs and for the message details
 * screen. showTab hosts one fragment in a fresh AppCompatActivity, commits it at once and drains
 * the main looper. It keeps that activity in host so tests can read its started activities and
 * permission requests through the shadow. Server bodies go straight into onMessagesLoaded and
 * handleResponse, and camera results into onActivityResult, so no network or camera is involved.
 * The static PublicEyeFragment.locationReady flag is reset before every test because it outlives
 * each fragment.
 */
package com.valtatec.duterte;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatec.duterte.activities.MessagesDetails;
import com.valtatec.duterte.fragments.HotlineFragment;
import com.valtatec.duterte.fragments.MessagesFragment;
import com.valtatec.duterte.fragments.PublicEyeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesAndHotlineTest {

    /**
     * Replaced on each showTab call, so it always refers to the activity hosting the most recently
     * shown tab.
     */
    private AppCompatActivity host;

    @Before
    public void reset() {
        PublicEyeFragment.locationReady = false;
    }

    private View showTab(Fragment tab) {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is non-null when showTab
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
        return tab.getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Two messages with the older one first; the list shows them newest first, so the second entry
     * lands in row 0 and the first in row 1.
     */
    private static final String MESSAGES = "[{\"subject\":\"Old\",\"message\":\"first\",\"timestamp\":\"2018-01-15 08:00:00\",\"status\":\"1\"},"
            + "{\"subject\":\"New\",\"message\":\"second\",\"timestamp\":\"2018-02-20 09:30:00\",\"status\":\"0\"}]";

    // The tab opens, a server body fills the rows; a tap stops at Color.parseColor("") (hidden value)
    @Test
    public void messagesTabShowsLoadedMessages() {
        MessagesFragment tab = new MessagesFragment();
        View root = showTab(tab);
        assertEquals("Message from the President", text(root, R.id.toolbar_title));
        tab.onMessagesLoaded(MESSAGES);
        idle();
        // Rows can be read through getChildAt because idling has let the RecyclerView lay out its
        // children.
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("New", text(first, R.id.rowMessageSubject));
        assertEquals("second", text(first, R.id.rowMessageText));
        // The timestamp is rewritten as short weekday, short month, day and four-digit year, and
        // the time of day is dropped.
        assertEquals("Tue Feb 20, 2018", text(first, R.id.rowMessageDate));
        try {
            first.performClick();
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
        }
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    // Rules of onMessagesLoaded: newest last in the body, date format, refresh spinner, empty body
    @Test
    public void messageLoadingRules() {
        MessagesFragment tab = new MessagesFragment();
        View root = showTab(tab);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        // Setting the spinner on first shows that onMessagesLoaded turns it off, both for a full
        // body and for an empty array.
        refresh.setRefreshing(true);
        tab.onMessagesLoaded(MESSAGES);
        idle();
        assertFalse(refresh.isRefreshing());
        assertEquals("Old", text(list.getChildAt(1), R.id.rowMessageSubject));
        assertEquals("Mon Jan 15, 2018", text(list.getChildAt(1), R.id.rowMessageDate));
        refresh.setRefreshing(true);
        // An empty JSON array empties both the adapter and the laid-out rows, so nothing from the
        // earlier load remains.
        tab.onMessagesLoaded("[]");
        idle();
        assertFalse(refresh.isRefreshing());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, list.getChildCount());
    }

    // Message details from the extras the Messages tab sends; home goes back
    @Test
    public void messageDetailsShowExtras() {
        // The details screen takes its title, body and date from the SUBJECT, MESSAGE and
        // CREATED_TIME extras and shows the date text exactly as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesDetails.class)
                .putExtra("", "").putExtra("SUBJECT", "Greetings").putExtra("MESSAGE", "Hello all")
                .putExtra("CREATED_TIME", "Tue Feb 20, 2018");
        MessagesDetails details = Robolectric.buildActivity(MessagesDetails.class, intent).setup().get();
        assertEquals("Greetings", details.getSupportActionBar().getTitle());
        assertEquals("Hello all", text(details.getWindow().getDecorView(), R.id.tvmessage));
        assertEquals("Tue Feb 20, 2018", text(details.getWindow().getDecorView(), R.id.tvDate));
        // The action-bar home item finishes the activity.
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
    }

    // Each call button asks for CALL_PHONE, and once it is granted starts ACTION_CALL
    @Test
    public void hotlineCallsWithPermissionFlow() {
        // Each button gets a fresh tab and host, so the shadow's recorded requests and started
        // intents start empty.
        for (int id : new int[]{R.id.dial8888, R.id.dial911}) {
            View root = showTab(new HotlineFragment());
            assertEquals("Tap to Call", text(root, R.id.toolbar_title));
            ShadowActivity shadow = shadowOf(host);
            // With CALL_PHONE denied, the first click requests it with code 2. The request also
            // appears as a started ACTION_REQUEST_PERMISSIONS intent, which is read here so the
            // next read sees the call.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
            root.findViewById(id).performClick();
            assertEquals(2, shadow.getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadow.getLastRequestedPermission().requestedPermissions);
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
            // Once the permission is granted, the same click starts ACTION_CALL directly with no
            // further request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            root.findViewById(id).performClick();
            Intent call = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("", call.getDataString());
        }
    }

    /**
     * Builds a camera-style result whose data extra holds a 4x4 bitmap, the extra an
     * ACTION_IMAGE_CAPTURE thumbnail result is read from.
     */
    private static Intent photo() {
        return new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    // Camera permission, photo result shows the report buttons, disclaimer, Submit stops at the hidden encoder
    @Test
    public void publicEyePhotoToReport() {
        View root = showTab(PublicEyeFragment.newInstance());
        // The report buttons and the report prompt stay invisible until a photo arrives.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.pubButtons).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.reportnow).getVisibility());
        ShadowActivity shadow = shadowOf(host);
        // Camera permission is not granted yet, so the first tap requests it with code 1205
        // instead of opening the camera.
        root.findViewById(R.id.imgCam).performClick();
        assertEquals(1205, shadow.getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        root.findViewById(R.id.imgCam).performClick();
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent result = photo();
        // receiveResult routes the result to the fragment's onActivityResult. The preview then
        // holds the very same bitmap object, and both hidden views become visible.
        shadow.receiveResult(camera, Activity.RESULT_OK, result);
        idle();
        assertSame(result.getExtras().get("data"), ((BitmapDrawable) ((ImageView) root.findViewById(R.id.preview)).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, root.findViewById(R.id.pubButtons).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.reportnow).getVisibility());
        // The good-report button opens the disclaimer dialog, whose message is the
        // disclaimer_message string.
        root.findViewById(R.id.btnGood).performClick();
        idle();
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PLEASE READ: DISCLAIMER", shadowOf(disclaimer).getTitle().toString());
        assertEquals(host.getString(R.string.disclaimer_message), shadowOf(disclaimer).getMessage().toString());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        try {
            idle();
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    // Report types, cancelled/empty camera results, server answers, preview tap and permission answers
    @Test
    public void publicEyeRules() {
        PublicEyeFragment tab = PublicEyeFragment.newInstance();
        View root = showTab(tab);
        // With request code 1888, neither a cancelled result nor an OK result lacking a data
        // bitmap shows the buttons; only the third call, carrying a photo, does.
        tab.onActivityResult(1888, Activity.RESULT_CANCELED, photo());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.pubButtons).getVisibility());
        tab.onActivityResult(1888, Activity.RESULT_OK, new Intent());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.pubButtons).getVisibility());
        tab.onActivityResult(1888, Activity.RESULT_OK, photo());
        // The theft button offers eight report types. Picking index 1 sets type CRIME and subtype
        // Robbery, then shows the disclaimer.
        root.findViewById(R.id.btnTheft).performClick();
        idle();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(8, types.getListView().getAdapter().getCount());
        shadowOf(types).clickOnItem(1);
        idle();
        assertEquals("CRIME", ReflectionHelpers.getField(tab, "reportType"));
        assertEquals("Robbery", ReflectionHelpers.getField(tab, "reportSubtype"));
        assertEquals("PLEASE READ: DISCLAIMER", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Bad and Good set COMPLAIN and COMMEND directly, and Bad also clears the subtype left
        // over from the theft choice.
        root.findViewById(R.id.btnBad).performClick();
        assertEquals("COMPLAIN", ReflectionHelpers.getField(tab, "reportType"));
        assertEquals("", ReflectionHelpers.getField(tab, "reportSubtype"));
        root.findViewById(R.id.btnGood).performClick();
        assertEquals("COMMEND", ReflectionHelpers.getField(tab, "reportType"));
        // handleResponse branches on the code field. Code 1 shows a FAILED dialog and keeps the
        // buttons visible; code 0 shows SUCCESS with the server message and hides both the buttons
        // and the prompt.
        tab.handleResponse("{\"code\":\"1\",\"message\":\"Try later\"}");
        assertEquals("FAILED", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.pubButtons).getVisibility());
        tab.handleResponse("{\"code\":\"0\",\"message\":\"Sent\"}");
        assertEquals("SUCCESS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Sent", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.pubButtons).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.reportnow).getVisibility());

        ShadowActivity shadow = shadowOf(host);
        // With locationReady false, a preview tap requests nothing. With it true, the tap first
        // asks for coarse location, and once that is granted it asks for the camera.
        PublicEyeFragment.locationReady = false;
        root.findViewById(R.id.preview).performClick();
        assertNull(shadow.getLastRequestedPermission());
        PublicEyeFragment.locationReady = true;
        root.findViewById(R.id.preview).performClick();
        // Only the low 16 bits are compared, because a request sent through a fragment reaches the
        // activity with the fragment's index packed into the upper bits of the code.
        assertEquals(1201, shadow.getLastRequestedPermission().requestCode & 0xffff);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        root.findViewById(R.id.preview).performClick();
        assertEquals(1205, shadow.getLastRequestedPermission().requestCode);
        // A denied answer of -1 toasts Permission denied, and a granted answer of 0 toasts
        // Permission granted. With the camera now allowed, the next preview tap opens the camera
        // for a result.
        tab.onRequestPermissionsResult(1205, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tab.onRequestPermissionsResult(1201, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.preview).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivityForResult().intent.getAction());
    }
}
