/*
 * Runs caption posts one page at a time for the signed-in profile: the post reply sets the header
 * image, the closed-vote banner and the caption input, then requests that post's captions. Swipes
 * on the header change the page, the send button posts a caption, and each like toggle sends an
 * up-vote whose reply keeps or undoes the toggle and reloads the captions. postId and votingClosed
 * carry state from the post reply into sending, voting and building captions. page and pageEnded
 * are shared by the swipe handlers and CaptionOkClickListener, which together decide whether
 * forward paging is allowed.
 */
package com.valtatec.duterte.activities;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.like.LikeButton;
import com.valtatec.duterte.R;
import com.valtatec.duterte.activities.network.CaptionBaseActivity;
import com.valtatec.duterte.adapters.CaptionAdapter;
import com.valtatec.duterte.adapters.CommentAdapter2;
import com.valtatec.duterte.listeners.SwipeGestureListener;
import com.valtatec.duterte.models.Caption;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network2.DialogUtils;
import com.valtatec.duterte.network2.JsonUtils;
import com.valtatec.duterte.utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Shows one caption post per page; swiping the header image pages through posts.
 * onCaptionArticleResponse applies a post object and then asks for its captions, and
 * onCaptionMessagesResponse fills the list from the caption array.
 */
public class CaptionThisActivity extends CaptionBaseActivity {

    SessionManager session;
    RelativeLayout enterCaptionLayout;
    TextView charCountView, closedVoteView;
    ListView commentsList;

    /**
     * Created before the first request because every response handler clears it; both adapters
     * wrap this same list.
     */
    private List<Caption> captions;
    /**
     * Stays null until a caption reply with at least one item arrives, hence the null check in
     * refreshAdapter.
     */
    private CommentAdapter2 commentAdapter;
    private CaptionAdapter captionAdapter;

    /**
     * Current page, sent as text to getCaptionArticle; every decrement is guarded, so it never
     * goes below 1.
     */
    int page = 1;
    int pageLimit = 2;
    /**
     * Set only by CaptionOkClickListener and cleared only by a right swipe; while it is true, left
     * swipes are ignored.
     */
    private boolean pageEnded;
    HashMap<String, String> profile;
    /**
     * postId and votingClosed come from the latest post reply; the profile values come from the
     * session and go with every caption and vote.
     */
    String profileId, profileName, image, postId, birthday, gender, votingClosed;
    EditText captionInput;
    ImageView headerImage;
    ImageButton sendButton;
    Caption caption;
    private MediaPlayer notifPlayer;

    /**
     * Notifies both adapters because they share the captions list and would otherwise show stale
     * rows.
     */
    private void refreshAdapter() {
        captionAdapter.notifyDataSetChanged();
        if (commentAdapter != null)
            commentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Called before super.onCreate so vector drawables from resources work in the views
        // inflated next.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caption_this2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.action_back_black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        session = new SessionManager(getApplicationContext());
        // Reads the stored profile map once; the values taken from it are reused for every request
        // this screen sends.
        profile = session.getUserData();
        profileId = profile.get("profile_id");
        profileName = profile.get("name");
        birthday = profile.get("birthday");
        gender = profile.get("gender");

        headerImage = (ImageView)findViewById(R.id.imgCaptionThis);
        captionInput = (EditText)findViewById(R.id.editTextCaption);
        charCountView = (TextView)findViewById(R.id.charCount);
        closedVoteView = (TextView)findViewById(R.id.tv_closedVote);
        enterCaptionLayout = (RelativeLayout)findViewById(R.id.rlEnterCaption);
        captionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length over 500, for example 12 characters gives "12/500";
                // this only displays the count.
                String str = captionInput.getText().toString().length() + "/500";
                charCountView.setText(str);
            }
        });
        sendButton = (ImageButton)findViewById(R.id.btnSend);
        // Played on every like and unlike toggle and released in onDestroy.
        notifPlayer = MediaPlayer.create(this,
                R.raw.notif);

        headerImage.setOnTouchListener(new SwipeGestureListener(CaptionThisActivity.this) {
            @Override
            public void onSwipeTop() {

            }

            @Override
            public void onSwipeRight() {
                // Cleared on every right swipe, even at page 1, so forward paging works again
                // after a stop.
                pageEnded = false;
                // At page 1 nothing is reloaded; from page 3 it empties the list, moves to page 2
                // and requests "2".
                if (page > 1) {
                    page--;
                    captions.clear();
                    refreshAdapter();
                    CaptionThisActivity.this.getCaptionArticle(CaptionThisActivity.this, Integer.toString(page), profileId, new CaptionOkClickListener());
                }
            }

            @Override
            public void onSwipeLeft() {
                // The list is emptied before the request so the old post's captions never mix with
                // the new post's.
                if (!pageEnded) {
                    page++;
                    captions.clear();
                    refreshAdapter();
                    CaptionThisActivity.this.getCaptionArticle(CaptionThisActivity.this, Integer.toString(page), profileId, new CaptionOkClickListener());
                }
            }

            @Override
            public void onSwipeBottom() {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String caption = JsonUtils.valueOrDefault(captionInput.getText().toString(), "");
                // Empty input sends nothing; the field is cleared as soon as the request is made,
                // before any reply arrives.
                if(!"".equals(caption)){
                    CaptionThisActivity.this.sendCaption(CaptionThisActivity.this, postId, profileId, profileName, caption, birthday, gender, Constants.latitude, Constants.longitude, new PostOkClickListener());
                    captionInput.setText("");
                }
            }
        });

        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        captions = new ArrayList<Caption>();

        // Starts at page 1, matching the initial value of page.
        getCaptionArticle(CaptionThisActivity.this, "1", profileId, new CaptionOkClickListener());

        // Like and unlike both play the sound and send an up-vote for the caption id, true to add
        // and false to remove, using the current postId.
        captionAdapter = new CaptionAdapter(getApplicationContext(), captions) {
            @Override
            public void onCaptionLiked(LikeButton likeButton, String id) {

                notifPlayer.start();
                CaptionThisActivity.this.sendUpVote(CaptionThisActivity.this, profileId, profileName, postId, id, true, likeButton, birthday, gender, Constants.latitude, Constants.longitude, new PostOkClickListener());

            }

            @Override
            public void onCaptionUnliked(LikeButton likeButton, String id) {

                notifPlayer.start();
                CaptionThisActivity.this.sendUpVote(CaptionThisActivity.this, profileId, profileName, postId, id, false, likeButton, birthday, gender, Constants.latitude, Constants.longitude, new PostOkClickListener());

            }

        };
        commentsList = (ListView)findViewById(R.id.lvComments);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MediaPlayer.create gives null when the sound could not be opened.
        if (notifPlayer != null)
            notifPlayer.release();
    }

    @Override
    public void onCaptionArticleResponse(String responseText) {

        Log.d("onGetCaptionThisArticle", "HERE");
        // Clears the old captions at once so a failed parse leaves an empty list rather than the
        // previous post's captions.
        captions.clear();
        refreshAdapter();
        try {
            JSONObject jsonResponse = (JSONObject) new JSONParser().parse(responseText);
            if (jsonResponse != null) {
                image = JsonUtils.valueOrDefault(jsonResponse.get("image"), "").toString();
                postId = JsonUtils.valueOrDefault(jsonResponse.get("id"), "").toString();
                try {
                    // The image path is appended to Constants.decryptedKey; a Glide failure is
                    // caught so the flags and the caption request below still run.
                    Glide.with(this).load(Constants.decryptedKey + image)
                        .into(headerImage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String closedComment = JsonUtils.valueOrDefault(jsonResponse.get("comment-closed"), "").toString();
                // Kept in a field because onCaptionMessagesResponse passes it into every Caption it builds.
                votingClosed = JsonUtils.valueOrDefault(jsonResponse.get("voting-closed"), "").toString();
                // voting-closed is matched ignoring case, so "TRUE" shows the banner, while
                // comment-closed below must be exactly "true" to hide the input; a missing key
                // becomes "" and leaves the input visible.
                if(votingClosed.equalsIgnoreCase("true")){
                    closedVoteView.setVisibility(View.VISIBLE);
                }else{
                    closedVoteView.setVisibility(View.GONE);
                }
                Log.d("comment-closed", closedComment);
                if(closedComment.equals("true")){
                    enterCaptionLayout.setVisibility(View.GONE);
                }else{
                    enterCaptionLayout.setVisibility(View.VISIBLE);
                }

                // Chained here so captions load only after postId and votingClosed hold the new
                // post's values, which the caption reply and the votes rely on.
                getCaptionMessages(CaptionThisActivity.this, postId, profileId, new CaptionOkClickListener());
            }
        } catch (ParseException jpe) {
            jpe.printStackTrace();
        }
    }

    @Override
    public void onSendCaptionResponse(String responseText) {

        Log.d("onSendCaptionResponse", "HERE");
        try {
            JSONObject jsonResponse = (JSONObject) new JSONParser().parse(responseText);
            if (jsonResponse != null) {
                // A missing code becomes "" and shows the FAILED dialog; only "0" counts as
                // success, and the server's message is shown either way.
                String statusCode = JsonUtils.valueOrDefault(jsonResponse.get("code"), "").toString();
                String message = JsonUtils.valueOrDefault(jsonResponse.get("message"), "").toString();
                if (statusCode.equals("0")) {
                    DialogUtils.showAlertDialog(this, "Success", message, false, new PostOkClickListener());
                } else {
                    DialogUtils.showAlertDialog(this, "FAILED", message, false, new PostOkClickListener());
                }
            }
        } catch (ParseException jpe) {
            jpe.printStackTrace();
        }
    }

    @Override
    public void onCaptionMessagesResponse(String responseText) {
        Log.d("onGetCaptionMessages", "HERE");
        captions.clear();
        refreshAdapter();
        try {
            // An empty array leaves the list as cleared above, with no new adapter made.
            JSONArray jsonResponse = (JSONArray) new JSONParser().parse(responseText);
            if (jsonResponse.size() > 0) {

                for (int i = 0; i < jsonResponse.size(); i++) {
                    Log.d("caotion", "caption" + i);
                    JSONObject jsonCaption = (JSONObject) jsonResponse.get(i);
                    // already-voted defaults to "false" when absent; votingClosed is the same
                    // value for every caption of the post.
                    caption = new Caption(JsonUtils.valueOrDefault(jsonCaption.get("caption-id"), "").toString(),
                            JsonUtils.valueOrDefault(jsonCaption.get("caption"), "").toString(),
                            JsonUtils.valueOrDefault(jsonCaption.get("upvotes"), "").toString(),
                            JsonUtils.valueOrDefault(jsonCaption.get("already-voted"), "false").toString(),
                            votingClosed);
                    captions.add(caption);
                    // A new adapter is made and set for each element, so after the loop the list
                    // view holds the one from the last element; it wraps the whole captions list,
                    // so all items show.
                    commentAdapter = new CommentAdapter2(getApplicationContext(), captions) {
                        @Override
                        public void onCommentLiked(LikeButton likeButton, String pos) {

                            notifPlayer.start();
                            // The pos argument is sent in the caption id position of sendUpVote.
                            CaptionThisActivity.this.sendUpVote(CaptionThisActivity.this, profileId, profileName, postId, pos, true, likeButton, birthday, gender, Constants.latitude, Constants.longitude, new PostOkClickListener());

                        }
                        @Override
                        public void onCommentUnliked(LikeButton likeButton, String pos) {

                            notifPlayer.start();
                            CaptionThisActivity.this.sendUpVote(CaptionThisActivity.this, profileId, profileName, postId, pos, false, likeButton, birthday, gender, Constants.latitude, Constants.longitude, new PostOkClickListener());

                        }
                    };
                    commentsList.setAdapter(commentAdapter);
                }
                // One notification after the loop updates both adapters with the full set.
                refreshAdapter();
            }
        } catch (ParseException jpe) {
            jpe.printStackTrace();
        }
    }

    @Override
    public void onLikeChanged(String responseText, LikeButton likeButton, boolean isLiked) {
        Log.d("onSendUpVoteResponse", "HERE");
        try {
            // A reply that is not JSON undoes the toggle like a "null" reply does.
            JSONObject jsonResponse = (JSONObject) new JSONParser().parse(responseText);
            if (jsonResponse != null) {
                String statusCode = JsonUtils.valueOrDefault(jsonResponse.get("code"), "").toString();
                String message = JsonUtils.valueOrDefault(jsonResponse.get("message"), "").toString();
                // Codes "0" and "1" keep the toggle as the user left it; any other code flips it
                // back, e.g. isLiked true with code "2" sets it to unliked.
                if (statusCode.equals("0")) {
                    likeButton.setLiked(isLiked);
                } else if(statusCode.equals("1")){
                    likeButton.setLiked(isLiked);
                } else{
                    likeButton.setLiked(isLiked ? false : true);
                }
                // Reloads the captions after any coded reply so upvote counts and voted flags
                // match the server.
                getCaptionMessages(CaptionThisActivity.this, postId, profileId, new CaptionOkClickListener());
            } else {
                // A body that parses to null, such as the text "null", undoes the toggle and shows
                // the connection failure dialog.
                likeButton.setLiked(isLiked ? false : true);
                DialogUtils.showAlertDialog(CaptionThisActivity.this, "FAILED", "Unable to connect to the server. Please check your internet connection and try again.", false, new PostOkClickListener());
            }
        } catch (ParseException jpe) {
            jpe.printStackTrace();
            likeButton.setLiked(isLiked ? false : true);
            DialogUtils.showAlertDialog(CaptionThisActivity.this, "FAILED", "Unable to connect to the server. Please check your internet connection and try again.", false, new PostOkClickListener());
        }
    }

    public class PostOkClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only logs; used where a dialog needs no follow-up.
            Log.d("OnPostOKClickDialog", "OnPostOKClickDialog");
        }
    }

    // Stops further paging and steps back to the previous page.
    public class CaptionOkClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d("OnOKClickDialog", "OnOKClickDialog");
            // For example, on page 3 pressing OK sets pageEnded and moves back to page 2, so the
            // next left swipe does nothing until a right swipe.
            pageEnded = true;
            if(page > 1){
                page--;
            }
        }
    }



}
