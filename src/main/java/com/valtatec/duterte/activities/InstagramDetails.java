/*
 * Shows one Instagram post whose details arrive as Intent extras: a video plays in a VideoView, or
 * else an image fills the backdrop, followed by the caption and a reformatted post date. onCreate
 * copies every extra into fields. igShare later reads shareLink from those fields. The toolbar's
 * navigation icon and the home menu item both close the screen.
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
import com.valtatec.duterte.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InstagramDetails extends AppCompatActivity{
	TextView messageView;
	TextView dateView;
	ImageView backdropView;
	VideoView videoView;
	String story;
	String likes;
	String fullPicture;
	String createdTime;
	String igId;
	String shareLink;
	String type;
	String videoUrl;

	/**
	 * Sends shareLink as plain text through the system chooser. It takes a View so it fits the
	 * signature used by a layout onClick attribute.
	 */
	public void igShare(View v){

		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_instagram_details);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// getExtras() must be non-null. A missing key gives null, and type, createdTime and
		// fullPicture are dereferenced below, so those three must always be supplied.
		igId = getIntent().getExtras().getString("IG_ID");
		createdTime = getIntent().getExtras().getString("IG_CREATED_TIME");
		story = getIntent().getExtras().getString("IG_STORY");
		fullPicture = getIntent().getExtras().getString("IG_FULL_PICTURE");
		likes = getIntent().getExtras().getString("IG_LIKES");
		shareLink = getIntent().getExtras().getString("IG_SHARE_LINK");
		type = getIntent().getExtras().getString("IG_TYPE");
		videoUrl = getIntent().getExtras().getString("IG_VIDEO_URL");
		videoView = (VideoView)findViewById(R.id.myVideoView);
		backdropView = (ImageView) findViewById(R.id.backdrop);

		Log.d("TYPE", type);

		// A "video" type, in any letter case, wins over any picture. Otherwise an empty
		// fullPicture selects the placeholder drawable, and anything else is loaded as an image
		// URL.
		if (type.equalsIgnoreCase("video")){
			// onCreate already runs on the UI thread, so runOnUiThread executes this runnable at
			// once.
			InstagramDetails.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					videoView.setVisibility(View.VISIBLE);
					backdropView.setVisibility(View.GONE);

					// The controller is anchored to the video view so its playback controls appear
					// over it.
					MediaController controller = new MediaController(InstagramDetails.this);
					controller.setAnchorView(videoView);
					controller.setMediaPlayer(videoView);
					Uri video = Uri.parse(videoUrl);
					videoView.setMediaController(controller);
					videoView.setVideoURI(video);
					videoView.start();
				}
			});

		}else if (fullPicture.equals("")){
			// The placeholder is loaded with Glide into the same backdrop view, looked up again by
			// id.
			try{
				Glide.with(InstagramDetails.this).load(R.drawable.null_img).into((ImageView) findViewById(R.id.backdrop));
			}catch (Exception e){
				e.printStackTrace();
			}
		}else{
			try{
				// Load errors are only printed, leaving the backdrop empty.
				Picasso.with(InstagramDetails.this).load(fullPicture).into(backdropView);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		messageView = (TextView) findViewById(R.id.tvmessage);
		messageView.setText(story);

		dateView = (TextView) findViewById(R.id.tvDate);
		// Created time is in seconds; shown as the first ten characters of Date.toString() plus the year
		Date postDate = new Date(Long.parseLong(createdTime)*1000);
		SimpleDateFormat output_format_date= new SimpleDateFormat("yyyy-MM-dd");
		String formattedDate = output_format_date.format(postDate);
		// Holds the plain yyyy-MM-dd text, which is what is shown if parsing below fails.
		String output_date = output_format_date.format(postDate);
		SimpleDateFormat input_format_date = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Parsing the formatted text yields midnight of that day. Example: "1500000000"
			// seconds becomes 1,500,000,000,000 ms, formatted and parsed back.
			Date parseDate=input_format_date.parse(formattedDate);
			String dated = parseDate.toString();
			// Date.toString() starts with weekday, month abbreviation and day of month (each
			// padded), so characters 0–10 hold exactly those three.
			String date = dated.substring(0, 10);
			String year = formattedDate.substring(0, 4);
			output_date = date + ", " + year;
		}
		catch(ParseException e){
			e.printStackTrace();
		}
		dateView.setText(output_date);

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
