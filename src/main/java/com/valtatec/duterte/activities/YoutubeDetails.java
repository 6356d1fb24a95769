/*
 * Plays and describes one YouTube video whose fields arrive as Intent extras. onCreate stores the
 * YT_ values, starts the player view with the API key and this activity as its listener, and fills
 * the title, channel, description and date. When the player is ready it calls
 * onInitializationSuccess, which cues the same videoId that twShare later puts into a watch URL.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YoutubeDetails extends YouTubePlayerActivity {

    private String videoId, title, description, thumbUrl, createdTime, channelTitle;
    TextView messageView, dateView, channelView, titleView;
    Toolbar toolbar;

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // On a fresh start the video is only cued, meaning it is loaded but not played. When the
        // player reports it restored its own state, nothing is cued again.
        if (!wasRestored) {
            player.cueVideo(videoId);
        }
    }

    @Override
    protected YouTubePlayer.Provider getPlayer() {
        // Returns the same YouTubePlayerView that onCreate initializes.
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate and setContentView, so the setting is already in place when
        // the layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);

        // The toolbar is never made the action bar, so its navigation icon needs its own click
        // listener, which finishes the screen.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // videoId has to be set before initialize is called below, because onInitializationSuccess
        // reads it once the player is ready.
        videoId = getIntent().getExtras().getString("YT_ID");
        title = getIntent().getExtras().getString("YT_TITLE");
        description = getIntent().getExtras().getString("YT_DESCRIPTION");
        thumbUrl = getIntent().getExtras().getString("YT_THUMB_URL");
        createdTime = getIntent().getExtras().getString("YT_CREATED_TIME");
        channelTitle = getIntent().getExtras().getString("YT_CHANNEL_TITLE");

        YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        playerView.initialize(Constants.apiKey, this);

        titleView.setText(title);

        channelView = (TextView) findViewById(R.id.tvFb);
        channelView.setText(channelTitle);

        messageView = (TextView) findViewById(R.id.tvmessage);
        messageView.setText(description);

        dateView = (TextView) findViewById(R.id.tvDate);
        // The pattern matches only the leading yyyy-MM-dd part of createdTime. Date.toString
        // begins with the weekday, month and day of month, so its first ten characters hold those
        // three, and the year is then taken from the first four characters of createdTime.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = formatter.parse(createdTime);
            createdTime = (date.toString()).substring(0, 10) + ", " + createdTime.substring(0, 4);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        dateView.setText(createdTime);
    }

    /**
     * Shares a YouTube watch URL built from videoId, as plain text through the "Share via"
     * chooser.
     */
    public void twShare(View view) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + videoId);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
}
