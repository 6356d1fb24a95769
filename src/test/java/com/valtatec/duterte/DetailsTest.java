/*
 * Robolectric tests for the detail screens: headline, Facebook post and comments, Instagram,
 * Twitter and YouTube. Each test builds an activity from the extras another screen would send and
 * idles the main looper so posted work finishes. It then checks texts, visibility, toasts,
 * dialogs, and the intents the screen's buttons start. Static helpers build those intents from key
 * and value pairs, click buttons by label, and unwrap share choosers. The before and after hooks
 * pin shared global state, so results depend on neither the machine nor the test order.
 */
package com.valtatec.duterte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.valtatec.duterte.activities.FacebookComments;
import com.valtatec.duterte.activities.FacebookDetails;
import com.valtatec.duterte.activities.HeadlineDetails;
import com.valtatec.duterte.activities.InstagramDetails;
import com.valtatec.duterte.activities.TwitterDetails;
import com.valtatec.duterte.activities.YoutubeDetails;
import com.valtatec.duterte.network2.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * Captured when the test instance is created, before reset changes it, so restoreZone can put
     * the machine's zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void reset() {
        // Date text depends on the default zone. Pinning it keeps the expected weekdays and days
        // the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Manila"));
        // Constants.apiKey is static and youtubeDetailsAndShare changes it, so each test starts
        // from the same value.
        Constants.apiKey = "";
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // Every test starts signed in with a token granting public_profile.
        // commentsErrorsAndRefresh clears it to force the error path.
        AccessToken.setCurrentAccessToken(new AccessToken("standin-token", Collections.singleton("public_profile")));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Extras come as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException, and a
     * null value is stored as a null string extra.
     */
    static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup runs create, start, postCreate, resume and visible. The idle then runs the work
        // those callbacks posted, so the returned activity has processed everything queued so far.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * findViewsWithText matches any text that contains the label, ignoring case, and every
     * matching Button is clicked. The result is the next started intent, or null if none was
     * started, and reading it removes it from the queue.
     */
    static Intent click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    static String shared(Intent chooser) {
        // Fails unless the intent is a chooser. The shared text sits in the wrapped EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static HeadlineDetails headline() {
        // Built with id 7, an empty image, and a title and published date that the tests read
        // back.
        return start(HeadlineDetails.class, "HL_ID", "7", "HL_IMAGE", "", "HL_TITLE", "Cabinet meets", "HL_PUBLISHED", "Mar 05, 2017");
    }

    static String title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    /** Headline details from HomeFragment's extras; the article request stops at a hidden value. */
    @Test
    public void headlineDetailsShowsItsExtras() {
        HeadlineDetails activity = headline();
        assertEquals("Cabinet meets", title(activity));
        assertEquals("Cabinet meets", text(activity, R.id.tvTitle));
        assertEquals("Mar 05, 2017", text(activity, R.id.tvDate));
        // Before any article response arrives, the body view is empty.
        assertEquals("", text(activity, R.id.tvmessage));
    }

    /** HeadlineDetails.onArticleDetails: Base64 article body, missing article, unparsable body, null body. */
    @Test
    public void articleResponseIsDecodedOrReported() {
        HeadlineDetails activity = headline();
        // A Base64 article field is decoded before display, and the assertion gives the expected
        // plain text.
        activity.onArticleDetails("{\"id\":\"7\",\"article\":\"VGhlIENhYmluZXQgbWV0IHRvZGF5Lg==\"}");
        assertEquals("The Cabinet met today.", text(activity, R.id.tvmessage));
        // A response without an article clears the body and opens no dialog.
        activity.onArticleDetails("{\"id\":\"7\"}");
        assertEquals("", text(activity, R.id.tvmessage));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Both unparsable text and a JSON null end in the same connection-error dialog.
        for (String body : new String[]{"not json", "null"}) {
            activity.onArticleDetails(body);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Unable to connect to the server. Please check your internet connection and try again.",
                    shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
        }
        // Failed responses leave the body as the last good response set it, which is empty here.
        assertEquals("", text(activity, R.id.tvmessage));
    }

    static FacebookDetails facebookPost(String type) {
        // FB_TYPE varies per test. All other extras describe one post with counts, a message and a
        // share link.
        return start(FacebookDetails.class, "FB_ID", "300000000000001", "FB_CREATED_TIME", "Sun Mar 05, 2017",
                "FB_STORY", "", "FB_FULL_PICTURE", "", "FB_LIKES", "2", "FB_COMMENTS", "1", "FB_SHARES", "1",
                "FB_MESSAGE", "Good morning!", "FB_SHARE_LINK", "https://www.example.com/standin/posts/300000000000001",
                "FB_TYPE", type, "FB_SOURCE", "https://www.example.com/standin/video.mp4");
    }

    /** Facebook post from extras; Comments opens the post's comments, Share sends its link. */
    @Test
    public void facebookPostCommentsAndShare() {
        FacebookDetails activity = facebookPost("photo");
        assertEquals("Good morning!", title(activity));
        assertEquals("Good morning!", text(activity, R.id.tvmessage));
        assertEquals("Sun Mar 05, 2017", text(activity, R.id.tvDate));
        // A photo post shows the backdrop picture view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backdrop).getVisibility());
        Intent comments = click(activity, "Comments");
        assertEquals(FacebookComments.class.getName(), comments.getComponent().getClassName());
        assertEquals("300000000000001", comments.getStringExtra("FB_ID"));
        assertEquals("https://www.example.com/standin/posts/300000000000001", shared(click(activity, "Share")));
    }

    /** Video posts (Facebook and Instagram, type matched in any case) play the video instead of the picture. */
    @Test
    public void videoPostsShowThePlayer() {
        // "Video" and "VIDEO" both count as video, so the type check ignores case. The player
        // shows and the picture view is gone.
        Activity fb = facebookPost("Video");
        assertEquals(View.VISIBLE, fb.findViewById(R.id.myVideoView).getVisibility());
        assertEquals(View.GONE, fb.findViewById(R.id.backdrop).getVisibility());
        Activity ig = instagram("VIDEO", "1488715200");
        assertEquals(View.VISIBLE, ig.findViewById(R.id.myVideoView).getVisibility());
        assertEquals(View.GONE, ig.findViewById(R.id.backdrop).getVisibility());
    }

    /**
     * RecyclerView creates row views only during layout, so the list is measured and laid out at
     * 480 by 800 before its children are read. Without that, getChildAt(0) would be null.
     */
    static RecyclerView commentList(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Comments of the stand-in's post, the like count in the title, close menu. */
    @Test
    public void facebookCommentsListAndClose() {
        FacebookComments activity = start(FacebookComments.class, "FB_ID", "300000000000001");
        // The title shows the post's like total followed by "like this".
        assertEquals("2 like this", text(activity, R.id.toolbar_title));
        RecyclerView list = commentList(activity);
        // Exactly one comment comes back for this post, and it is rendered as the first row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Maria Santos", ((TextView) list.getChildAt(0).findViewById(R.id.rowCommentName)).getText().toString());
        assertEquals("Thank you for the update.", ((TextView) list.getChildAt(0).findViewById(R.id.rowCommentMessage)).getText().toString());
        // The close menu item finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.action_close);
        assertTrue(activity.isFinishing());
    }

    /** Comments: a graph error leaves the list empty and stops the spinner; refresh replaces, empty data keeps. */
    @Test
    public void commentsErrorsAndRefresh() {
        // Clearing the token makes the comment request end in an error.
        AccessToken.setCurrentAccessToken(null);
        FacebookComments activity = start(FacebookComments.class, "FB_ID", "300000000000001");
        assertEquals(0, commentList(activity).getAdapter().getItemCount());
        // The refresh spinner must be stopped even though loading failed.
        assertTrue(!((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        // Two comments and a like total of 5. The second comment has no from or likes block and
        // still becomes a row.
        String two = "{\"likes\":{\"summary\":{\"total_count\":5}},\"comments\":{\"data\":["
                + "{\"id\":\"1\",\"message\":\"a\",\"from\":{\"name\":\"A\",\"picture\":{\"data\":{\"url\":\"\"}}},\"likes\":{\"summary\":{\"total_count\":0}}},"
                + "{\"id\":\"2\",\"message\":\"b\"}]}}";
        // Parsing the same data twice leaves 2 rows, not 4, because each successful parse replaces
        // the list rather than appending to it.
        activity.parseComments(two);
        activity.parseComments(two);
        assertEquals("5 like this", text(activity, R.id.toolbar_title));
        assertEquals(2, commentList(activity).getAdapter().getItemCount());
        // An empty data array and broken JSON both keep the previous 2 rows and the title's count
        // of 5.
        activity.parseComments("{\"comments\":{\"data\":[]}}");
        activity.parseComments("{broken");
        assertEquals(2, commentList(activity).getAdapter().getItemCount());
        assertEquals("5 like this", text(activity, R.id.toolbar_title));
    }

    /**
     * IG_CREATED_TIME takes a count of seconds, and IG_TYPE decides picture or video.
     */
    static InstagramDetails instagram(String type, String seconds) {
        return start(InstagramDetails.class, "IG_ID", "9", "IG_CREATED_TIME", seconds, "IG_STORY", "Island visit",
                "IG_FULL_PICTURE", "", "IG_LIKES", "3", "IG_SHARE_LINK", "https://www.example.com/p/9/",
                "IG_TYPE", type, "IG_VIDEO_URL", "https://www.example.com/v/9.mp4");
    }

    /** Instagram post from extras, Share sends its link. */
    @Test
    public void instagramPostAndShare() {
        InstagramDetails activity = instagram("image", "1488715200");
        assertEquals("Island visit", text(activity, R.id.tvmessage));
        // "image" is not a video type, so the backdrop shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backdrop).getVisibility());
        assertEquals("https://www.example.com/p/9/", shared(click(activity, "Share")));
    }

    static TwitterDetails tweet() {
        // TW_FULL_PICTURE is null, so TwitterDetails has to handle a tweet without a picture.
        return start(TwitterDetails.class, "TW_ID", "1", "TW_CREATED_TIME", "Wed Oct 10 20:19:24 +0000 2018",
                "TW_STORY", "Press briefing at 10", "TW_FULL_PICTURE", null, "TW_LIKES", "4", "TW_SHARE_LINK", "https://www.example.com/t/1");
    }

    /** Tweet from extras, Share sends its link. */
    @Test
    public void tweetAndShare() {
        TwitterDetails activity = tweet();
        assertEquals("Press briefing at 10", title(activity));
        assertEquals("Press briefing at 10", text(activity, R.id.tvmessage));
        assertEquals("https://www.example.com/t/1", shared(click(activity, "Share")));
    }

    static YoutubeDetails video(String published) {
        // Only YT_CREATED_TIME varies, so one helper serves both the display checks and the
        // date-parsing checks.
        return start(YoutubeDetails.class, "YT_ID", "abc123", "YT_TITLE", "Briefing", "YT_DESCRIPTION", "Full briefing",
                "YT_THUMB_URL", "https://www.example.com/t.jpg", "YT_CREATED_TIME", published, "YT_CHANNEL_TITLE", "PCOO");
    }

    /** YouTube details from extras; with no key the player reports its failure; Share sends the watch link. */
    @Test
    public void youtubeDetailsAndShare() {
        YoutubeDetails activity = video("2018-10-10T12:00:00.000Z");
        assertEquals("Briefing", text(activity, R.id.toolbar_title));
        assertEquals("PCOO", text(activity, R.id.tvFb));
        assertEquals("Full briefing", text(activity, R.id.tvmessage));
        // Player set-up with the key from reset fails, and the failure reason is shown in a toast.
        assertEquals("There was an error initializing the YouTubePlayer: DEVELOPER_KEY_INVALID", ShadowToast.getTextOfLatestToast());
        // The share text is the watch URL built from YT_ID.
        assertEquals("https://www.youtube.com/watch?v=abc123", shared(click(activity, "Share")));
        Constants.apiKey = "key";
        // Once a key is set, a new screen's player cues the video id, which the test reads as the
        // player view's text. A date-only YT_CREATED_TIME does not stop this.
        assertEquals("Cued video: abc123", text(video("2018-10-10"), R.id.youtube_view));
    }

    /** Dates: YouTube and Instagram become "Day Mon dd, yyyy", Twitter keeps day and year, an unparsable YouTube date stays. */
    @Test
    public void datesAreReformatted() {
        // A full ISO timestamp with milliseconds and Z becomes weekday, month, day and year.
        assertEquals("Wed Oct 10, 2018", text(video("2018-10-10T12:00:00.000Z"), R.id.tvDate));
        // A seconds count is converted to the same weekday, month, day and year form in the pinned
        // zone.
        assertEquals("Sun Mar 05, 2017", text(instagram("image", "1488715200"), R.id.tvDate));
        // Twitter's own created_at form keeps its weekday, month and day and takes the year from
        // the end, dropping the time and offset.
        assertEquals("Wed Oct 10, 2018", text(tweet(), R.id.tvDate));
        // A YouTube date that does not parse is shown exactly as given.
        assertEquals("10/10/2018", text(video("10/10/2018"), R.id.tvDate));
    }
}
