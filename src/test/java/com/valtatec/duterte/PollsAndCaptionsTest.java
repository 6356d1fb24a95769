/*
 * Robolectric tests for the polls screen, the caption screen and the caption list. They call the
 * screens' response callbacks directly, passing JSON strings in place of network answers. Helpers
 * open an activity and drain the main looper, read text and visibility by view id, fake horizontal
 * swipes and build poll JSON. Paging counters are read from private fields by reflection. Inside
 * each test the calls must stay in order, because each callback works on the state the previous
 * one left.
 */
package com.valtatec.duterte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.like.LikeButton;
import com.valtatec.duterte.activities.CaptionThis;
import com.valtatec.duterte.activities.CaptionThisActivity;
import com.valtatec.duterte.activities.PollsWatchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PollsAndCaptionsTest {

    @Before
    public void mediaDecoder() {
        // Every data source gets an empty MediaInfo, so the shadow MediaPlayer has info for
        // whatever source a screen sets instead of failing on an unknown one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    private static void idle() {
        // Runs everything queued on the main looper, so posted UI updates and click handlers
        // finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible; the
        // idle afterwards flushes work posted during those steps.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static void swipe(View view, boolean left) {
        long t = SystemClock.uptimeMillis();
        // With left true the finger moves from x=400 to x=100, which is a forward swipe in these
        // tests; with left false it moves from 100 to 400, and y stays at 50 throughout.
        float from = left ? 400 : 100, to = left ? 100 : 400;
        // A down, a move at the midpoint (x=250) and an up, spaced 10 ms apart and sharing the
        // down time t, make up one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 50, 0));
    }

    private static String poll(String voted, int agreed, int against, String hasAgreed) {
        // The title is Base64 with NO_WRAP so no line break lands inside the JSON string; the
        // counts go in as quoted strings.
        return "{\"id\":\"5\",\"image\":\"p.jpg\",\"title\":\"" + Base64.encodeToString("Is traffic better?".getBytes(), Base64.NO_WRAP)
                + "\",\"survey\":{\"already-voted\":\"" + voted + "\",\"agreed\":\"" + agreed + "\",\"against\":\"" + against
                + "\",\"has-agreed\":\"" + hasAgreed + "\"}}";
    }

    private static void assertGauge(PollsWatchActivity a, int max, int progress) {
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekBar);
        assertEquals(max, bar.getMax());
        assertEquals(progress, bar.getProgress());
        // tvCount is expected to show the total, the same number as the bar's max.
        assertEquals("" + max, text(a, R.id.tvCount));
    }

    /**
     * Reads the newest AlertDialog shown by any code, so each check sees the dialog raised by the
     * call just before it.
     */
    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    // The polls screen opens, a poll page fills it, a vote answer shows the user's vote
    @Test
    public void pollsScreenShowsPollAndVote() {
        PollsWatchActivity a = open(PollsWatchActivity.class, new Intent(RuntimeEnvironment.getApplication(), PollsWatchActivity.class));
        // Before any answer arrives, the placeholder text shows and the seek bar is disabled.
        assertEquals("survey", text(a, R.id.tvSurvey));
        assertFalse(a.findViewById(R.id.seekBar).isEnabled());
        // already-voted "0" means no vote yet, so both buttons stay enabled; with agreed 7 and
        // against 3 the gauge expects max 10 (7+3) and progress 9.
        a.onPollArticleResponse(poll("0", 7, 3, "false"));
        assertEquals("Is traffic better?", text(a, R.id.tvSurvey));
        assertEquals(View.GONE, shown(a, R.id.tvUserVote));
        assertTrue(a.findViewById(R.id.yes).isEnabled() && a.findViewById(R.id.no).isEnabled());
        assertGauge(a, 10, 9);
        a.findViewById(R.id.yes).performClick();
        idle();
        // The vote answer carries new totals, agreed 8 and against 3, so the gauge expects max 11
        // and progress 10; has-agreed "true" hides No and disables Yes.
        a.onVoteResponse("{\"code\":\"0\",\"survey\":{\"already-voted\":\"1\",\"agreed\":\"8\",\"against\":\"3\",\"has-agreed\":\"true\"}}");
        assertEquals("You Agreed to this poll", text(a, R.id.tvUserVote));
        assertEquals(View.GONE, shown(a, R.id.no));
        assertFalse(a.findViewById(R.id.yes).isEnabled());
        assertGauge(a, 11, 10);
    }

    // Poll vote display, seek bar clamping, failed answers and the paging lock
    @Test
    public void pollDisplayAndPagingRules() {
        PollsWatchActivity a = open(PollsWatchActivity.class, new Intent(RuntimeEnvironment.getApplication(), PollsWatchActivity.class));
        // A past vote with has-agreed "false" reads as disagreed: Yes is hidden, No is disabled,
        // and with 0 agreed out of 4 the progress is 0.
        a.onPollArticleResponse(poll("1", 0, 4, "false"));
        assertEquals("You Disagreed to this poll", text(a, R.id.tvUserVote));
        assertEquals(View.GONE, shown(a, R.id.yes));
        assertFalse(a.findViewById(R.id.no).isEnabled());
        assertGauge(a, 4, 0);
        // An upper-case "TRUE" still counts as agreed, and 3 out of 3 fills the bar.
        a.onPollArticleResponse(poll("1", 3, 0, "TRUE"));
        assertEquals("You Agreed to this poll", text(a, R.id.tvUserVote));
        assertGauge(a, 3, 3);
        // A poll with no survey object hides the vote line, enables both buttons and zeroes the
        // gauge.
        a.onPollArticleResponse("{\"id\":\"6\",\"title\":\"\"}");
        assertEquals(View.GONE, shown(a, R.id.tvUserVote));
        assertTrue(a.findViewById(R.id.yes).isEnabled() && a.findViewById(R.id.no).isEnabled());
        assertGauge(a, 0, 0);
        // A non-zero code shows the server's message under a FAILED title and leaves the gauge as
        // it was.
        a.onVoteResponse("{\"code\":\"4\",\"message\":\"Poll closed\"}");
        assertEquals("FAILED", dialogTitle());
        assertEquals("Poll closed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertGauge(a, 0, 0);

        View image = a.findViewById(R.id.imgPollsWatch);
        // A back swipe on page 1 keeps currentPage at 1.
        swipe(image, false);
        assertEquals(1, (int) ReflectionHelpers.getField(a, "currentPage"));
        swipe(image, true);
        assertEquals(2, (int) ReflectionHelpers.getField(a, "currentPage"));
        // A "null" body raises a failure dialog, and its positive button steps currentPage back
        // from 2 to 1.
        a.onPollArticleResponse("null");
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, (int) ReflectionHelpers.getField(a, "currentPage"));
        // After that failure a forward swipe is blocked and the page stays at 1; a back swipe
        // unblocks it, so the next forward swipe reaches 2.
        swipe(image, true);
        assertEquals(1, (int) ReflectionHelpers.getField(a, "currentPage"));
        swipe(image, false);
        swipe(image, true);
        assertEquals(2, (int) ReflectionHelpers.getField(a, "currentPage"));
    }

    /**
     * The first caption is already voted with 3 upvotes; the second has 0 upvotes and no
     * already-voted field, so it exercises the default like state.
     */
    private static final String CAPTIONS = "[{\"caption-id\":\"c1\",\"caption\":\"Nice\",\"upvotes\":\"3\",\"already-voted\":\"true\"},"
            + "{\"caption-id\":\"c2\",\"caption\":\"Wow\",\"upvotes\":\"0\"}]";

    private static LikeButton like(ListView list, int row) {
        // Builds a fresh row from the adapter on every call, so the button reflects the adapter's
        // current data rather than a reused view.
        return (LikeButton) list.getAdapter().getView(row, null, list).findViewById(R.id.rowCaptionLike);
    }

    // The caption screen opens, a post and its captions fill it, typing, sending and liking run
    @Test
    public void captionScreenShowsPostAndCaptions() {
        CaptionThisActivity a = open(CaptionThisActivity.class, new Intent(RuntimeEnvironment.getApplication(), CaptionThisActivity.class));
        // With both closed flags "false", the closed label is hidden and the caption entry row is
        // shown.
        a.onCaptionArticleResponse("{\"id\":\"9\",\"image\":\"c.jpg\",\"comment-closed\":\"false\",\"voting-closed\":\"false\"}");
        assertEquals(View.GONE, shown(a, R.id.tv_closedVote));
        assertEquals(View.VISIBLE, shown(a, R.id.rlEnterCaption));
        a.onCaptionMessagesResponse(CAPTIONS);
        idle();
        ListView list = (ListView) a.findViewById(R.id.lvComments);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Nice", ((TextView) row.findViewById(R.id.rowCaptionText)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.rowCaptionUpvotes)).getText().toString());
        // already-voted "true" marks the first row as liked; the second row, which lacks the
        // field, starts unliked and enabled.
        assertTrue(like(list, 0).isLiked());
        LikeButton second = like(list, 1);
        assertFalse(second.isLiked());
        assertTrue(second.isEnabled());
        second.performClick();
        idle();
        // Code "0" keeps the state the user asked for, which is liked here.
        a.onLikeChanged("{\"code\":\"0\"}", second, true);
        assertTrue(second.isLiked());

        EditText input = (EditText) a.findViewById(R.id.editTextCaption);
        input.setText("Hello caption");
        // The counter shows the typed length over the 500 limit: "Hello caption" is 13 characters.
        assertEquals("13/500", text(a, R.id.charCount));
        a.findViewById(R.id.btnSend).performClick();
        idle();
        // Sending empties the field before the server answers.
        assertEquals("", input.getText().toString());
        a.onSendCaptionResponse("{\"code\":\"0\",\"message\":\"Caption sent\"}");
        // Code "0" gives a Success dialog, while any other code gives FAILED.
        assertEquals("Success", dialogTitle());
        a.onSendCaptionResponse("{\"code\":\"3\",\"message\":\"Too long\"}");
        assertEquals("FAILED", dialogTitle());

        // Swiping to the next post empties the shown list and tells it so.
        final boolean[] changed = {false};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // A forward swipe loads the next post, so the old captions must be cleared and the
        // observer notified.
        swipe(a.findViewById(R.id.imgCaptionThis), true);
        assertTrue(changed[0]);
        assertEquals(0, list.getAdapter().getCount());
    }

    // LikeButton state after the vote answer codes "0", "1", other, null body; closed flags
    @Test
    public void captionLikeAndClosedRules() {
        CaptionThisActivity a = open(CaptionThisActivity.class, new Intent(RuntimeEnvironment.getApplication(), CaptionThisActivity.class));
        LikeButton b = new LikeButton(a);
        // Code "1" keeps the requested state: liked on this call, unliked on the next.
        a.onLikeChanged("{\"code\":\"1\"}", b, true);
        assertTrue(b.isLiked());
        a.onLikeChanged("{\"code\":\"1\"}", b, false);
        assertFalse(b.isLiked());
        // Any other code sets the opposite of the request, so asking for false leaves the button
        // liked.
        a.onLikeChanged("{\"code\":\"7\"}", b, false);
        assertTrue(b.isLiked());
        // A body with no code behaves the same way: asking for true leaves the button unliked.
        a.onLikeChanged("{}", b, true);
        assertFalse(b.isLiked());
        // A "null" body also reverses the request and shows a FAILED dialog.
        a.onLikeChanged("null", b, false);
        assertTrue(b.isLiked());
        assertEquals("FAILED", dialogTitle());
        // Unparseable text is expected to leave the button liked.
        a.onLikeChanged("not json", b, false);
        assertTrue(b.isLiked());

        // With comment-closed "true" and voting-closed "TRUE", the closed label shows, the entry
        // row hides, and rows built afterwards have their like button disabled.
        a.onCaptionArticleResponse("{\"id\":\"9\",\"comment-closed\":\"true\",\"voting-closed\":\"TRUE\"}");
        assertEquals(View.VISIBLE, shown(a, R.id.tv_closedVote));
        assertEquals(View.GONE, shown(a, R.id.rlEnterCaption));
        a.onCaptionMessagesResponse(CAPTIONS);
        assertFalse(like((ListView) a.findViewById(R.id.lvComments), 1).isEnabled());
        // With comment-closed "TRUE" and no voting-closed field, the screen is expected back in
        // its open state.
        a.onCaptionArticleResponse("{\"id\":\"9\",\"comment-closed\":\"TRUE\"}");
        assertEquals(View.GONE, shown(a, R.id.tv_closedVote));
        assertEquals(View.VISIBLE, shown(a, R.id.rlEnterCaption));
    }

    // Caption paging: never below page 1, an ended section blocks forward swipes until a back swipe
    @Test
    public void captionPagingGuards() {
        CaptionThisActivity a = open(CaptionThisActivity.class, new Intent(RuntimeEnvironment.getApplication(), CaptionThisActivity.class));
        View image = a.findViewById(R.id.imgCaptionThis);
        // A back swipe on page 1 leaves page at 1.
        swipe(image, false);
        assertEquals(1, (int) ReflectionHelpers.getField(a, "page"));
        swipe(image, true);
        swipe(image, true);
        assertEquals(3, (int) ReflectionHelpers.getField(a, "page"));
        // The listener's OK steps page back by one, from 3 to 2 here, and blocks forward swipes
        // until a back swipe; the back swipe goes to 1 and the forward swipe returns to 2.
        a.new CaptionOkClickListener().onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, (int) ReflectionHelpers.getField(a, "page"));
        swipe(image, true);
        assertEquals(2, (int) ReflectionHelpers.getField(a, "page"));
        swipe(image, false);
        swipe(image, true);
        assertEquals(2, (int) ReflectionHelpers.getField(a, "page"));
        // Two more OK clicks starting from page 2 end at 1, not at 0.
        a.new CaptionOkClickListener().onClick(null, DialogInterface.BUTTON_POSITIVE);
        a.new CaptionOkClickListener().onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, (int) ReflectionHelpers.getField(a, "page"));
    }

    /**
     * Scans only the direct children of the content view, and returns null when no ShowcaseView
     * was added there.
     */
    private static ShowcaseView hint(Activity a) {
        ViewGroup decor = (ViewGroup) a.findViewById(android.R.id.content);
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ShowcaseView) {
                return (ShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    // The CaptionThis list opens from its "ID" extra; its hint shows until dismissed once
    @Test
    public void captionThisListShowsHintOnce() {
        // The "ID" extra selects the list; the RecyclerView starts empty and no refresh spinner
        // runs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptionThis.class).putExtra("ID", 4);
        CaptionThis first = open(CaptionThis.class, intent);
        assertTrue(hint(first).isShowing());
        assertEquals(0, ((RecyclerView) first.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) first.findViewById(R.id.swipe_refresh_layout);
        assertFalse(refresh.isRefreshing());
        // A second screen still shows the hint, because the first one has not been dismissed yet.
        assertTrue(hint(open(CaptionThis.class, intent)).isShowing());
        ShowcaseView shown = hint(first);
        // Clicks every button inside the hint view, which includes its dismiss button.
        for (int i = 0; i < shown.getChildCount(); i++) {
            if (shown.getChildAt(i) instanceof Button) {
                shown.getChildAt(i).performClick();
            }
        }
        idle();
        assertFalse(shown.isShowing());
        // Once the hint is dismissed, a later screen, even one for another ID, has the hint view
        // but does not show it, so the dismissal outlives the activity.
        assertFalse(hint(open(CaptionThis.class, intent.putExtra("ID", 7))).isShowing());
    }
}
