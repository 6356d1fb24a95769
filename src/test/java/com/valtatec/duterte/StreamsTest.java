/*
 * Robolectric tests for the stream screens: the YouTube channel screens, the VLC radio and TV
 * screens, and the gov.ph WebView page. The YouTube screens read the static key and stream links
 * in Constants, so each test starts with them empty and sets only what it needs before opening a
 * screen. Player state is read from private fields by reflection. WebView callbacks are fired by
 * hand through the clients stored on the shadow WebView.
 */
package com.valtatec.duterte;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatec.duterte.activities.DwbrStream;
import com.valtatec.duterte.activities.DzrbStream;
import com.valtatec.duterte.activities.GovPhDetails;
import com.valtatec.duterte.activities.Ptv4Stream;
import com.valtatec.duterte.activities.PtvYoutubeStream;
import com.valtatec.duterte.activities.RtvmStream;
import com.valtatec.duterte.network2.Constants;

import org.videolan.libvlc.IVLCVout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamsTest {

    @Before
    public void reset() {
        // These Constants fields are static and keep their values across tests, so each test
        // begins with no key and no links.
        Constants.apiKey = "";
        Constants.ptvYoutubeUrl = "";
        Constants.rtvmYoutubeUrl = "";
    }

    static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Flushes work the screen posted while starting, such as the toast raised when the player
        // fails to initialise.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String share(Activity activity) {
        ArrayList<View> found = new ArrayList<View>();
        // Finds every view in the window showing "Share" and clicks the Buttons among them.
        activity.getWindow().getDecorView().findViewsWithText(found, "Share", View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, and the share text sits on the intent it wraps under
        // EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** PTV and RTVM screens show their channel; with no key the player reports its failure; Share sends the stream link. */
    @Test
    public void ptvAndRtvmScreens() {
        PtvYoutubeStream ptv = start(PtvYoutubeStream.class);
        assertEquals("PTV", text(ptv, R.id.toolbar_title));
        assertEquals("PTV", text(ptv, R.id.tvFb));
        assertTrue(text(ptv, R.id.tvmessage).startsWith("Being the Philippines' primary state media"));
        // With the empty key the player fails to initialise and the screen toasts the reason.
        assertEquals("There was an error initializing the YouTubePlayer: DEVELOPER_KEY_INVALID", ShadowToast.getTextOfLatestToast());
        // With an empty stream link, the shared text is empty.
        assertEquals("", share(ptv));
        RtvmStream rtvm = start(RtvmStream.class);
        assertEquals("RTVM", text(rtvm, R.id.toolbar_title));
        assertEquals("RTVMalacanang", text(rtvm, R.id.tvFb));
        // Each screen toasted once, so the total is two.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", share(rtvm));
    }

    /** Stream ids: the part after "=" of the stream link, else the built-in video; a retry re-initialises the player. */
    @Test
    public void streamPlayerPicksVideo() {
        Constants.apiKey = "key";
        // With a key set but no stream link, the screen cues its built-in video id.
        assertEquals("Cued video: bHi0q_vynHk", text(start(PtvYoutubeStream.class), R.id.youtube_view));
        Constants.ptvYoutubeUrl = "https://www.youtube.com/watch?v=ptvLive1";
        Constants.rtvmYoutubeUrl = "https://www.youtube.com/watch?v=rtvmLive2";
        // The id is whatever follows "=" in the link, so "...watch?v=ptvLive1" gives "ptvLive1".
        assertEquals("Cued video: ptvLive1", text(start(PtvYoutubeStream.class), R.id.youtube_view));
        assertEquals("Cued video: rtvmLive2", text(start(RtvmStream.class), R.id.youtube_view));
        Constants.rtvmYoutubeUrl = "";
        assertEquals("Cued video: tmQ12Lslpzc", text(start(RtvmStream.class), R.id.youtube_view));
        Constants.apiKey = "";
        RtvmStream rtvm = start(RtvmStream.class);
        // Only this start, made after the key was emptied again, toasted; the earlier starts had a
        // key.
        assertEquals(1, ShadowToast.shownToastCount());
        // onActivityResult is protected, so it is called by reflection; request 1 with result 0
        // makes the screen initialise the player again, which fails and toasts a second time.
        ReflectionHelpers.callInstanceMethod(Activity.class, rtvm, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 1), ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    static void playPause(Class<? extends AppCompatActivity> type, String title) {
        ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(type).setup();
        AppCompatActivity activity = controller.get();
        // The action bar title names the station.
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        View button = activity.findViewById(R.id.ivPlay);
        // The radio starts playing on open, so the button offers PAUSE.
        assertEquals("PAUSE", text(activity, R.id.tvPlay));
        button.performClick();
        assertEquals("PLAY", text(activity, R.id.tvPlay));
        // The drawable is identified by the resource id it was created from.
        assertEquals(R.drawable.play_button, shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals("PAUSE", text(activity, R.id.tvPlay));
        assertEquals(R.drawable.pause_button, shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId());

        // Leaving the screen releases the player.
        controller.pause();
        // Pausing the screen releases the player and sets mediaPlayer to null.
        assertNull(ReflectionHelpers.getField(activity, "mediaPlayer"));
        controller.resume();
        // A player released by an error is built again by the next tap.
        ((IVLCVout.Callback) activity).onHardwareAccelerationError(null);
        button.performClick();
        // The next tap rebuilds libVlc and resumes playing, so the button offers PAUSE again.
        assertNotNull(ReflectionHelpers.getField(activity, "libVlc"));
        assertEquals("PAUSE", text(activity, R.id.tvPlay));
    }

    /** DWBR and DZRB radio start playing on open; the button toggles pause and play. */
    @Test
    public void radioPlayPause() {
        playPause(DwbrStream.class, "DWBR Business Radio");
        playPause(DzrbStream.class, "DZRB Radyo ng Bayan");
    }

    /** PTV4 stream screen with its four links. */
    @Test
    public void ptv4Links() {
        ActivityController<Ptv4Stream> controller = Robolectric.buildActivity(Ptv4Stream.class).setup();
        Ptv4Stream activity = controller.get();
        assertEquals("People's Television", activity.getSupportActionBar().getTitle().toString());
        // The ids and links are paired by index.
        int[] ids = {R.id.imgFb, R.id.imgTW, R.id.imgG, R.id.imgYt};
        String[] links = {"https://www.facebook.com/PTVph", "https://twitter.com/ptvph",
                "https://plus.google.com/+PTVPhilippines", "https://www.youtube.com/channel/UCJCUbMaY593_4SN1QPG7NFQ"};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // Each click starts one VIEW intent carrying its link; getNextStartedActivity removes
            // it from the queue, so each loop pass reads its own intent.
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(links[i], link.getDataString());
        }
        controller.pause();
        // Pausing the screen releases the VLC player and sets vlcPlayer to null.
        assertNull(ReflectionHelpers.getField(activity, "vlcPlayer"));
    }

    /** The gov.ph page loads in the WebView; a load error shows Try Again, which reopens the screen. */
    @Test
    public void govPhPageAndRetry() {
        GovPhDetails activity = start(GovPhDetails.class);
        WebView web = (WebView) activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://www.gov.ph/home", shadow.getLastLoadedUrl());
        // Reaching progress 100 hides the progress bar.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // A followed link loads inside the same WebView.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.gov.ph/about");
        assertEquals("https://www.gov.ph/about", shadow.getLastLoadedUrl());
        // A load error hides the WebView and shows textView1 as the retry prompt.
        shadow.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.gov.ph/home");
        assertEquals(View.GONE, web.getVisibility());
        View retry = activity.findViewById(R.id.textView1);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // Retry starts a fresh GovPhDetails and finishes the current one.
        assertEquals(GovPhDetails.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** gov.ph certificate errors cancel the load and name the fault in a dialog. */
    @Test
    public void govPhCertificateErrors() {
        GovPhDetails activity = start(GovPhDetails.class);
        WebView web = (WebView) activity.findViewById(R.id.webView);
        // The assertions look only at each error's type and the resulting message, not at this
        // certificate's fields.
        SslCertificate certificate = new SslCertificate("www.gov.ph", "Stand-in CA", "2016-01-01", "2017-01-01");
        int[] errors = {SslError.SSL_EXPIRED, SslError.SSL_UNTRUSTED, SslError.SSL_IDMISMATCH, SslError.SSL_NOTYETVALID, SslError.SSL_INVALID};
        String[] messages = {"The certificate has expired.", "The certificate authority is not trusted.",
                "The certificate Hostname mismatch.", "The certificate is not yet valid.", "SSL Certificate error."};
        for (int i = 0; i < errors.length; i++) {
            final boolean[] cancelled = {false};
            // cancel() is overridden to record that it was called.
            SslErrorHandler handler = new SslErrorHandler() {
                @Override
                public void cancel() {
                    cancelled[0] = true;
                }
            };
            shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(errors[i], certificate, "https://www.gov.ph/home"));
            // Every error type is expected to cancel the load.
            assertTrue(cancelled[0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Each type gets its own message, and SSL_INVALID gets the general one.
            assertEquals(messages[i], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Dismissing the dialog leaves the next pass's dialog as the latest one.
            dialog.dismiss();
        }
    }
}
