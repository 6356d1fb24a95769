/*
 * Shows one tweet whose fields arrive as Intent extras: onCreate reads the TW_ values into fields
 * and fills the toolbar title, backdrop image, message text and date. The up arrow in the action
 * bar closes the screen through onOptionsItemSelected, and twShare later sends the stored
 * shareLink through a share chooser.
 */
package com.valtatec.duterte.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtatec.duterte.R;
import com.valtatec.duterte.network2.JsonUtils;

public class TwitterDetails extends AppCompatActivity {

    TextView messageView;
    TextView dateView;

    String tweetId;
    String createdTime;
    String story;
    String fullPicture;
    String likes;
    String shareLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs after setSupportActionBar, so the up arrow is enabled on the toolbar just installed
        // as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every extra is read through getExtras(), so the launching Intent must carry a Bundle.
        tweetId = getIntent().getExtras().getString("TW_ID");
        createdTime = getIntent().getExtras().getString("TW_CREATED_TIME");
        story = getIntent().getExtras().getString("TW_STORY");
        fullPicture = JsonUtils.valueOrDefault(getIntent().getExtras().getString("TW_FULL_PICTURE"), "");
        likes = getIntent().getExtras().getString("TW_LIKES");
        shareLink = getIntent().getExtras().getString("TW_SHARE_LINK");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        getSupportActionBar().setTitle(story);

        // An empty picture value loads the bundled placeholder drawable instead of a URL. A Glide
        // error in either branch is only printed, and the backdrop keeps whatever the layout gave
        // it.
        if (fullPicture.equals("")) {
            try {
                Glide.with(this).load(R.drawable.null_img).into((ImageView) this.findViewById(R.id.backdrop));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Glide.with(this).load(fullPicture).into((ImageView) this.findViewById(R.id.backdrop));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        messageView = (TextView) findViewById(R.id.tvmessage);
        messageView.setText(story);
        dateView = (TextView) findViewById(R.id.tvDate);
        // Keeps the first ten characters and the last four, so a 30-character createdTime shows
        // characters 0 to 9, a comma and a space, then characters 26 to 29. A value shorter than
        // ten characters throws StringIndexOutOfBoundsException here.
        dateView.setText(createdTime.substring(0, 10) + ", " + createdTime.substring(createdTime.length() - 4));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // The home id is the up arrow enabled in onCreate: it finishes the activity and reports
        // the event handled. Every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Sends shareLink as plain text through the system chooser titled "Share via". The View
     * argument is not read.
     */
    public void twShare(View view) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
}
