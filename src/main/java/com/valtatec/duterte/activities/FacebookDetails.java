/*
 * Shows one Facebook post whose fields all arrive as FB_* intent extras. The title comes from the
 * story, or from the message when the story is empty. A video post plays in a VideoView with media
 * controls, and any other post shows its picture. fbComment and fbShare take a View, as click
 * handlers do: fbComment opens FacebookComments with the same post id, and fbShare sends the share
 * link through the system chooser.
 */
package com.valtatec.duterte.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.facebook.share.widget.LikeView;
import com.valtatec.duterte.R;

public class FacebookDetails extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * All of these are read from intent extras in onCreate and are not changed afterwards.
     */
    String postId, createdTime, story, fullPictureUrl, likes, commentCount, shares, message, shareLink, postType, sourceUrl;

    TextView messageView;
    TextView dateView;
    ImageView backdropView;
    VideoView videoView;
    LikeView likeView;

    /**
     * Passes the post id under FB_ID, the key that FacebookComments reads.
     */
    public void fbComment(View view){
        Intent commentIntent = new Intent(getApplicationContext(), FacebookComments.class);
        commentIntent.putExtra("FB_ID", postId);
        startActivity(commentIntent);
    }

    /**
     * Shares the post's link as plain text through a chooser titled "Share via".
     */
    public void fbShare(View view){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
        startActivity(Intent.createChooser(sharingIntent,"Share via"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_details);
        postId = getIntent().getExtras().getString("FB_ID");
        createdTime = getIntent().getExtras().getString("FB_CREATED_TIME");
        story = getIntent().getExtras().getString("FB_STORY");
        fullPictureUrl = getIntent().getExtras().getString("FB_FULL_PICTURE");
        likes = getIntent().getExtras().getString("FB_LIKES");
        commentCount = getIntent().getExtras().getString("FB_COMMENTS");
        shares = getIntent().getExtras().getString("FB_SHARES");
        message = getIntent().getExtras().getString("FB_MESSAGE");
        shareLink = getIntent().getExtras().getString("FB_SHARE_LINK");
        postType = getIntent().getExtras().getString("FB_TYPE");
        sourceUrl = getIntent().getExtras().getString("FB_SOURCE");

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extras must include FB_STORY, or equals throws here; an empty story makes the
        // message the title.
        if(story.equals(""))
            getSupportActionBar().setTitle(message);
        else
            getSupportActionBar().setTitle(story);

        videoView = (VideoView)findViewById(R.id.myVideoView);
        backdropView = (ImageView)findViewById(R.id.backdrop);

        likeView = (LikeView)findViewById(R.id.like_view);
        likeView.setLikeViewStyle(LikeView.Style.STANDARD);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        // The like button points at the share link as an Open Graph object, though both branches
        // below hide it.
        likeView.setObjectIdAndType(shareLink, LikeView.ObjectType.OPEN_GRAPH);

        Log.d("TYPE", postType);
        // A type of "video" in any letter case takes the video branch; any other type shows the
        // picture.
        if(postType.equalsIgnoreCase("video")){
            // onCreate already runs on the UI thread, so runOnUiThread runs this block at once.
            runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    likeView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    backdropView.setVisibility(View.GONE);
                    // The controller is anchored to the video view and gives it play, pause and
                    // seek controls.
                    MediaController mediaController = new MediaController(FacebookDetails.this);

                    mediaController.setAnchorView(videoView);
                    mediaController.setMediaPlayer(videoView);
                    Uri video = Uri.parse(sourceUrl);
                    videoView.setMediaController(mediaController);
                    videoView.setVideoURI(video);
                    // Playback starts without a tap, and onDestroy stops it.
                    videoView.start();
                }});

        }else{
            Log.d("PHOTO", fullPictureUrl);

            likeView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            backdropView.setVisibility(View.VISIBLE);

            // An empty picture URL shows the bundled placeholder through Glide; otherwise Picasso
            // loads the URL into the backdrop. Exceptions from either load are caught and printed.
            if(fullPictureUrl.equals("")){
                try{
                    Glide.with(this).load(R.drawable.null_img).into((ImageView) findViewById(R.id.backdrop));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else{
                try {
                    Picasso.with(this).load(fullPictureUrl).into(backdropView);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }

        messageView = (TextView)findViewById(R.id.tvmessage);
        messageView.setText(message);

        dateView = (TextView)findViewById(R.id.tvDate);
        dateView.setText(createdTime);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs for every post type, including photo posts whose video view was never started.
        videoView.stopPlayback();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow in the toolbar ends the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
