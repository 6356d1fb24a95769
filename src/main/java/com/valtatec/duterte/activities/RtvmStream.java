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
 * Shows a fixed channel description and plays one YouTube video. The id comes from
 * Constants.rtvmYoutubeUrl when that value has an "=", otherwise a built-in id is used.
 */
public class RtvmStream extends YouTubePlayerActivity {


    Toolbar toolbar;
    TextView toolbarTitle, messageText, nameText, dateText;

    private YouTubePlayerView youtubeView;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtvm_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameText = (TextView) findViewById(R.id.tvFb);
        messageText = (TextView) findViewById(R.id.tvmessage);
        dateText = (TextView) findViewById(R.id.tvDate);
        youtubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);

        toolbarTitle.setText("RTVM");
        dateText.setText("");
        messageText.setText("PBS-RTVM is involved in television coverage and documentation, and news and public affairs syndication of all the activities of the President.");
        nameText.setText("RTVMalacanang");

        // This activity is the listener, so the video is picked in onInitializationSuccess.
        youtubeView.initialize(Constants.apiKey, this);



    }




    /**
     * Shares Constants.rtvmYoutubeUrl as plain text through the chooser. It is public with a View
     * parameter so a layout onClick can call it.
     */
    public void twShare(View view){

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Constants.rtvmYoutubeUrl);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share via"));

    }








    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // Skips loading when the player was restored, so playback is not restarted.
        if (!wasRestored) {

//            tmQ12Lslpzc
            if(Constants.rtvmYoutubeUrl.contains("=")){

                // Uses the text after the first "=", so "v=abc123" plays "abc123".
                String youtubeId = Constants.rtvmYoutubeUrl.split("=")[1];
                youTubePlayer.cueVideo(youtubeId);

            }else{

//                default link
                youTubePlayer.cueVideo("tmQ12Lslpzc");
            }
        }
    }

    @Override
    protected YouTubePlayer.Provider getPlayer() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

}
