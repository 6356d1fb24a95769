/*
 * Fills a fixed channel description, then hands the YouTubePlayerView to the player library with
 * Constants.apiKey and this activity as the listener. The library then calls
 * onInitializationSuccess, which cues the chosen video. getPlayer returns the same view as the
 * provider for YouTubePlayerActivity.
 */
package com.valtatec.duterte.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.valtatec.duterte.R;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.utils.YouTubePlayerActivity;

/**
 * Shows a fixed channel description and plays one YouTube video. The video id comes from
 * Constants.ptvYoutubeUrl when that value has an "=", otherwise a built-in id is used.
 */
public class PtvYoutubeStream extends YouTubePlayerActivity {


    Toolbar toolbar;
    TextView toolbarTitle, messageText, nameText, dateText;

    private YouTubePlayerView youtubeView;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so vector drawables from resources, such as the back
        // icon, can be inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptv_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow just closes the screen.
                finish();
            }
        });

        nameText = (TextView) findViewById(R.id.tvFb);
        messageText = (TextView) findViewById(R.id.tvmessage);
        dateText = (TextView) findViewById(R.id.tvDate);
        youtubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);

        toolbarTitle.setText("PTV");
        dateText.setText("");
        // The description is fixed in code, and the date line is left empty.
        messageText.setText("Being the Philippines' primary state media, it is the channel to turn to for vital information about the country, its people and its government.\n" +
                "\n" +
                "Whether you live here, you're a Filipino living abroad, or simply looking to take your vacation or do business in the Philippines, PTV brings the low-down that could positively impact your life, or your stay.\n" +
                "\n" +
                "Consistent with our corporate mission to be the primary source of information about the Philippines, PTV delivers news you can use. Our programming arms viewers with knowledge and information that can improve their quality of life, or entertain them in a way that imbues values that are transformative. In every program or story we air, we explore what people here believe in, how they express those beliefs and put it all in perspective; we strive to look at the ethical underpinnings in news events and in everyday life, and share them with our viewers.");
        nameText.setText("PTV");

        // This activity is passed as the listener, and the video is chosen in onInitializationSuccess.
        youtubeView.initialize(Constants.apiKey, this);


    }




    /**
     * Shares Constants.ptvYoutubeUrl as plain text through the system chooser. It is public and takes a
     * View so a layout onClick attribute can call it.
     */
    public void twShare(View view){

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Constants.ptvYoutubeUrl);
        sendIntent.setType("text/plain");
        // createChooser shows the app picker on every share instead of using a saved default.
        startActivity(Intent.createChooser(sendIntent, "Share via"));

    }







    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // When the player was restored it keeps its current video, so nothing is cued again.
        if (!wasRestored) {

//            bHi0q_vynHk
            if(Constants.ptvYoutubeUrl.contains("=")){

                // Takes the text after the first "=". For example, "watch?v=abc123" gives
                // "abc123", but "watch?v=abc123&t=30" gives "abc123&t", because split cuts at
                // every "=".
                String youtubeId = Constants.ptvYoutubeUrl.split("=")[1];
                // cueVideo loads the video without starting playback.
                youTubePlayer.cueVideo(youtubeId);

            }else{

//                default link
                youTubePlayer.cueVideo("bHi0q_vynHk");
            }
        }
    }

    @Override
    protected YouTubePlayer.Provider getPlayer() {
        // Gives the base activity the same view that onCreate initialized.
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

}
