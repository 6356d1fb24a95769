/*
 * Drives a paged poll screen. getPollArticle from PollBaseActivity requests the page in
 * currentPage, and votePollArticle sends a yes or no vote. onPollArticleResponse and
 * onVoteResponse read the same survey object into the shared fields alreadyVoted, hasAgreed,
 * agreedCount and againstCount, set the buttons from them, and call updateCountDisplay last.
 * currentPage and votingLocked are shared by the swipe handlers and ErrorDialogOkListener, so a
 * failed page load is stepped back and further forward swipes are blocked until a backward swipe.
 */
package com.valtatec.duterte.activities;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtatec.duterte.R;
import com.valtatec.duterte.activities.network.PollBaseActivity;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network2.DialogUtils;
import com.valtatec.duterte.network2.JsonUtils;
import com.valtatec.duterte.listeners.SwipeGestureListener;
import com.valtatec.duterte.utils.SessionManager;

import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Shows one poll per page and lets the user vote yes or no on it. Swipes on the image move between
 * pages. onPollArticleResponse parses a poll page and onVoteResponse parses the result of a vote.
 */
public class PollsWatchActivity extends PollBaseActivity {


    /**
     * Shown in userVoteText when the survey says the user voted and has-agreed is "true".
     */
    private static String AGREED_MESSAGE = "You Agreed to this poll";
    /**
     * Shown in userVoteText when the user voted and has-agreed is anything other than "true".
     */
    private static String DISAGREED_MESSAGE = "You Disagreed to this poll";
    private MediaPlayer mediaPlayer;

    /**
     * Kept as the raw strings from the response. alreadyVoted is compared with "1" and hasAgreed
     * with "true", both ignoring case.
     */
    private String pollId, pollTitle, imageUrl, alreadyVoted, hasAgreed;
    /**
     * Read from the survey's agreed and against values, which default to "0" when absent, and
     * turned into the seek bar and count text by updateCountDisplay.
     */
    private int agreedCount, againstCount;
    /**
     * Set by ErrorDialogOkListener after a failed page load. While it is true a left swipe loads
     * nothing, and a right swipe clears it.
     */
    private boolean votingLocked;

    ImageView pollImage;
    ImageButton noButton, yesButton;
    TextView surveyText, countText, userVoteText;
    SeekBar voteSeekBar;

    SessionManager sessionHelper;
    HashMap<String, String> userInfo;
    String profileId;
    String userName;
    String birthday;
    String gender;
    /**
     * Starts at 1 and is sent as a string. The right swipe guard keeps it at 1 or above, and no
     * upper bound is checked here.
     */
    int currentPage = 1;
    int lastPage = 0;
    /**
     * totalVotes and voteDifference are written only by updateCountDisplay.
     */
    int totalVotes;
    int minPage = 0;
    int maxPage = 0;
    int voteDifference = 0;

    /**
     * Maps the counts onto the read-only seek bar, centred at half the total and shifted by the
     * difference. For example, agreed 7 and against 3 give max 10 and progress 5 + 4 = 9. Agreed
     * 10 and against 0 give 5 + 10 = 15, which SeekBar clamps to its max of 10. No votes give max
     * 0 and progress 0.
     */
    private void updateCountDisplay(){
        totalVotes = agreedCount + againstCount;
        voteDifference = (agreedCount - againstCount);
        voteSeekBar.setMax(totalVotes);
        voteSeekBar.setProgress((totalVotes/2) + voteDifference);
        // The empty string turns the int into text. setText with a bare int would treat it as a
        // string resource id.
        countText.setText(totalVotes + "");

    }


    @Override
    public void onPollArticleResponse(String responseStr) {
        Log.d("onGetPollArticle", responseStr);

        try {
            // A malformed body throws ParseException and goes to the catch below. A body that is
            // the JSON literal null parses to null and takes the failure-dialog branch.
            JSONObject mData = (JSONObject) new JSONParser().parse(responseStr);
            if(mData != null) {
                // The title arrives Base64 encoded. An absent title decodes from "" to an empty
                // string.
                byte[] titleBytes = Base64.decodeBase64(JsonUtils.valueOrDefault(mData.get("title"), "").toString().getBytes());
                pollTitle = new String(titleBytes);
                // Only the suffix is stored here. Constants.decryptedKey is put in front of it
                // when the image is loaded.
                imageUrl = JsonUtils.valueOrDefault(mData.get("image"), "").toString();
                pollId = JsonUtils.valueOrDefault(mData.get("id"), "").toString();
                // Logged before the survey is read, so it shows the previous page's value, or
                // "null" on the first load.
                Log.d("already_voted", "" + alreadyVoted);
                JSONObject mDataSurvey = null;
                // Without a survey object the else branch below resets the poll to an unvoted
                // state with zero counts.
                if (mData.get("survey") != null) mDataSurvey = (JSONObject) mData.get("survey");

                if (mDataSurvey != null) {

                    alreadyVoted = JsonUtils.valueOrDefault(mDataSurvey.get("already-voted"), "").toString();
                    // A non-numeric count throws NumberFormatException, which the ParseException
                    // catch does not handle.
                    agreedCount = Integer.parseInt(JsonUtils.valueOrDefault(mDataSurvey.get("agreed"), "0").toString());
                    againstCount = Integer.parseInt(JsonUtils.valueOrDefault(mDataSurvey.get("against"), "0").toString());
                    hasAgreed = JsonUtils.valueOrDefault(mDataSurvey.get("has-agreed"), "").toString();

                    // If the user already voted, only the button they chose stays visible, and it
                    // is disabled so the vote cannot be repeated.
                    if(alreadyVoted.equalsIgnoreCase("1")){

                        if(hasAgreed.equalsIgnoreCase("true")){
                            noButton.setVisibility(View.GONE);
                            yesButton.setVisibility(View.VISIBLE);
                            userVoteText.setVisibility(View.VISIBLE);
                            userVoteText.setText(AGREED_MESSAGE);
                            yesButton.setEnabled(false);
                        }else{
                            yesButton.setVisibility(View.GONE);
                            noButton.setVisibility(View.VISIBLE);
                            userVoteText.setVisibility(View.VISIBLE);
                            userVoteText.setText(DISAGREED_MESSAGE);
                            noButton.setEnabled(false);
                        }

                    }else{
                        // Both buttons are shown and enabled again, because a previous page may
                        // have hidden or disabled one of them.
                        userVoteText.setVisibility(View.GONE);
                        yesButton.setVisibility(View.VISIBLE);
                        noButton.setVisibility(View.VISIBLE);
                        yesButton.setEnabled(true);
                        noButton.setEnabled(true);
                    }


                } else{

                    // A poll with no survey is shown as unvoted with no votes, so the values left
                    // from the previous page do not carry over.
                    alreadyVoted = "0";
                    agreedCount = 0;
                    againstCount = 0;
                    hasAgreed = "false";

                    userVoteText.setVisibility(View.GONE);
                    yesButton.setVisibility(View.VISIBLE);
                    noButton.setVisibility(View.VISIBLE);
                    yesButton.setEnabled(true);
                    noButton.setEnabled(true);

                }

                // Glide ties the request to this activity, and the image replaces the previous
                // poll's picture in pollImage.
                Glide.with(this).load(Constants.decryptedKey + imageUrl).into(pollImage);
                surveyText.setText(pollTitle);
                Log.d("COUNT", Integer.toString(againstCount) + Integer.toString(agreedCount));

                // Runs after both branches so the bar reflects the counts just set, including the
                // zeroed case.
                updateCountDisplay();
            }
            else{
                // ErrorDialogOkListener undoes the page step that led to this request once the
                // dialog is acknowledged.
                DialogUtils.showAlertDialog(PollsWatchActivity.this, "FAILED", "Unable to connect to the server. Please check your internet connection and try again.", false, new ErrorDialogOkListener());
            }

        } catch (ParseException e) {
            // Only the stack trace is printed, and the screen keeps showing the previous poll.
            e.printStackTrace();
        }



    }

    @Override
    public void onVoteResponse(String responseStr) {
        Log.d("onVotePollResponse", "response");

        try {
            JSONObject mData = (JSONObject) new JSONParser().parse(responseStr);

            if(mData != null) {
                // Both values default to "" when absent, so a missing code counts as failure.
                String code = JsonUtils.valueOrDefault(mData.get("code"), "").toString();
                String message = JsonUtils.valueOrDefault(mData.get("message"), "").toString();

                // Code "0" is success. The survey is then handled exactly as in
                // onPollArticleResponse, but the title and image stay as they are. Any other code
                // shows the server message with PostErrorDialogListener.
                if(code.equals("0")){

                    JSONObject mDataSurvey = null;
                    if (mData.get("survey") != null) mDataSurvey = (JSONObject) mData.get("survey");

                    if (mDataSurvey != null) {

                        alreadyVoted = JsonUtils.valueOrDefault(mDataSurvey.get("already-voted"), "").toString();
                        agreedCount = Integer.parseInt(JsonUtils.valueOrDefault(mDataSurvey.get("agreed"), "0").toString());
                        againstCount = Integer.parseInt(JsonUtils.valueOrDefault(mDataSurvey.get("against"), "0").toString());
                        hasAgreed = JsonUtils.valueOrDefault(mDataSurvey.get("has-agreed"), "").toString();

                        if(alreadyVoted.equalsIgnoreCase("1")){

                            if(hasAgreed.equalsIgnoreCase("true")){
                                noButton.setVisibility(View.GONE);
                                yesButton.setVisibility(View.VISIBLE);
                                userVoteText.setVisibility(View.VISIBLE);
                                userVoteText.setText(AGREED_MESSAGE);
                                yesButton.setEnabled(false);
                            }else{
                                yesButton.setVisibility(View.GONE);
                                noButton.setVisibility(View.VISIBLE);
                                userVoteText.setVisibility(View.VISIBLE);
                                userVoteText.setText(DISAGREED_MESSAGE);
                                noButton.setEnabled(false);
                            }

                        }else{
                            userVoteText.setVisibility(View.GONE);
                            yesButton.setVisibility(View.VISIBLE);
                            noButton.setVisibility(View.VISIBLE);
                            yesButton.setEnabled(true);
                            noButton.setEnabled(true);
                        }


                    } else{

                        alreadyVoted = "0";
                        agreedCount = 0;
                        againstCount = 0;
                        hasAgreed = "false";

                        userVoteText.setVisibility(View.GONE);
                        yesButton.setVisibility(View.VISIBLE);
                        noButton.setVisibility(View.VISIBLE);
                        yesButton.setEnabled(true);
                        noButton.setEnabled(true);
                    }


                    Log.d("COUNT", Integer.toString(againstCount) + Integer.toString(agreedCount));
                    // Refreshes the bar and total with the counts returned after the vote.
                    updateCountDisplay();

                }else{
//                    failed
                    DialogUtils.showAlertDialog(PollsWatchActivity.this, "FAILED", message, false, new PostErrorDialogListener());
                }
            }

        } catch (ParseException e) {
            // An unparsable vote response changes nothing on screen.
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so vector drawables from resources, such as the back
        // icon, can be inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polls_watch);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow just closes the screen.
                finish();
            }
        });

        pollImage = (ImageView) findViewById(R.id.imgPollsWatch);
        noButton = (ImageButton) findViewById(R.id.no);
        yesButton = (ImageButton) findViewById(R.id.yes);
        voteSeekBar = (SeekBar) findViewById(R.id.seekBar);
        // Disabled so the user cannot drag it. It only displays the vote split.
        voteSeekBar.setEnabled(false);
        surveyText = (TextView) findViewById(R.id.tvSurvey);
        countText = (TextView) findViewById(R.id.tvCount);
        userVoteText = (TextView) findViewById(R.id.tvUserVote);
        // Played on every yes or no tap.
        mediaPlayer = MediaPlayer.create(PollsWatchActivity.this, R.raw.notif);

        // Placeholder until the first poll response replaces it with the title.
        surveyText.setText("survey");

        sessionHelper = new SessionManager(this);
        // The user's profile id, name, birthday and gender are read once here and sent with every
        // page request and vote. A missing key leaves its field null.
        userInfo =  sessionHelper.getUserData();
        profileId = userInfo.get("profile_id");
        userName =  userInfo.get("name");
        birthday =  userInfo.get("birthday");
        gender =  userInfo.get("gender");

        pollImage.setOnTouchListener(new SwipeGestureListener(PollsWatchActivity.this) {
            @Override
            public void onSwipeTop() {

            }

            @Override
            public void onSwipeRight() {
//                swipe right
                votingLocked = false;
                // Goes back one page and reloads it, but never below page 1. The lock is cleared
                // even when already on page 1.
                if(currentPage > 1){
                    currentPage--;
                    getPollArticle(PollsWatchActivity.this, Integer.toString(currentPage), profileId, new ErrorDialogOkListener());
                }
            }

            @Override
            public void onSwipeLeft() {
//                swipe left
                if(!votingLocked){
                    // Advances and fetches the next page. If that page fails, the error dialog's
                    // OK steps currentPage back and sets the lock.
                    currentPage++;
                    getPollArticle(PollsWatchActivity.this, Integer.toString(currentPage), profileId, new ErrorDialogOkListener());
                }

            }

            @Override
            public void onSwipeBottom() {

            }
        });

        pollImage.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });

        yesButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mediaPlayer.start();
                // true marks a yes vote. It uses the pollId of the last loaded page, which is null
                // before the first response, and the location values in Constants.
                votePollArticle(PollsWatchActivity.this, pollId, profileId, userName, true, birthday, gender, Constants.latitude, Constants.longitude, new PostErrorDialogListener());


            }
        });

        noButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mediaPlayer.start();
                // false marks a no vote, with otherwise the same arguments as the yes button.
                votePollArticle(PollsWatchActivity.this, pollId, profileId, userName, false, birthday, gender, Constants.latitude, Constants.longitude, new PostErrorDialogListener());
            }
        });

//        get poll article
        getPollArticle(PollsWatchActivity.this, Integer.toString(currentPage), profileId, new ErrorDialogOkListener());


    }

    @Override
    protected void onDestroy() {
        // The player created in onCreate is released here.
        super.onDestroy();
        // MediaPlayer.create gives null when the sound could not be opened.
        if (mediaPlayer != null)
            mediaPlayer.release();
    }


    /**
     * Used for failed page loads. For example, a left swipe from page 3 requests page 4, it fails,
     * and OK sets currentPage back to 3 and blocks left swipes. A right swipe then clears the lock
     * and loads page 2.
     */
    public class ErrorDialogOkListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d("OnOKClickDialog", "OnOKClickDialog");
            // Blocks left swipes so a failing next page is not requested again.
            votingLocked = true;
            if(currentPage > 1){
                currentPage--;
            }



        }

    }

    /**
     * Used for failed votes. It only logs, so the page, the counts and the lock are left
     * unchanged.
     */
    public class PostErrorDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d("OnPostOKClickDialog", "OnPostOKClickDialog");


        }

    }




}
