/*
 * Plays one fixed live stream with LibVLC on a SurfaceView, below a toolbar and four image buttons
 * that open external pages in a viewer. onResume builds a new player through startPlayback.
 * onPause and onDestroy tear it down through releasePlayer, and so do the end of the stream and a
 * hardware acceleration error. VLC reports the video size through onNewLayout, which stores it and
 * sizes the surface with updateVideoLayout, and a configuration change repeats that with the
 * stored size.
 */
package com.valtatec.duterte.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtatec.duterte.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

/**
 * Handles the image button clicks itself and receives video output callbacks from VLC as
 * IVLCVout.Callback.
 */
public class Ptv4Stream extends AppCompatActivity implements View.OnClickListener, IVLCVout.Callback{


    private SurfaceView surfaceView;

    private MediaPlayer vlcPlayer = null;
    /**
     * Created once with the activity and reused by every player built in startPlayback. It holds
     * the activity only weakly.
     */
    private MediaPlayer.EventListener eventListener = new MediaEventHandler(this);
    private LibVLC libVlc;

    /**
     * videoHeight and videoWidth hold the last size VLC reported, and releasePlayer resets both to
     * 0.
     */
    private int videoHeight;
    private int videoWidth;

    /**
     * Null after releasePlayer until startPlayback fetches it again. updateVideoLayout returns
     * early while it is null.
     */
    private SurfaceHolder surfaceHolder;

    private Toolbar toolbar;
    private String streamUrl;


    /**
     * Layout the SurfaceView
     *
     * @param displayWidth  The display width of the output
     * @param displayHeight The display height of the output
     */
    private void updateVideoLayout(int displayWidth, int displayHeight) {
        // Stored before the early return so onConfigurationChanged can reuse the size later.
        videoWidth = displayWidth;
        videoHeight = displayHeight;
        // A product of 1 or less covers a zero or negative size before VLC has reported one.
        if(videoWidth * videoHeight <= 1 || surfaceHolder == null || surfaceView == null)
            return;

        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // If the decor view's sides do not match the current orientation yet, they are swapped. In
        // portrait, 1920x1080 becomes 1080x1920.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            int tmpWidth = sw;
            sw = sh;
            sh = tmpWidth;
        }

        float screenAr = (float) sw / sh;
        float videoAr = (float) videoWidth / videoHeight;

        // Fits the video inside the screen and keeps its aspect ratio. With a 1080x1920 screen
        // (0.5625) and a 1280x720 video (1.778), the screen ratio is smaller, so the height
        // becomes 1080 / 1.778, about 607, for a 1080x607 surface.
        if (screenAr < videoAr)
            sh = (int) (sw / videoAr);
        else
            sw = (int) (sh * videoAr);

        // The buffer keeps the video's own size, and the layout params below set the on-screen
        // size it is scaled to.
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = sw;
        lp.height = sh;
        surfaceView.setLayoutParams(lp);
        surfaceView.invalidate();
    }

    private void startPlayback(String url){

        // Tears down any existing player first so two never play at once.
        releasePlayer();
        // the holder is cleared when the player is released
        surfaceHolder = surfaceView.getHolder();

        try{
            if (url.length() > 0) {
            }

            // Create a new media player
            ArrayList<String> options = new ArrayList<String>();
            // Selects OpenSL ES audio output, enables audio time stretching and turns on verbose
            // logging.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv");
            libVlc = new LibVLC(this, options);
            // Keeps the display awake while this surface is shown.
            surfaceHolder.setKeepScreenOn(true);
            vlcPlayer = new MediaPlayer(libVlc);
            vlcPlayer.setEventListener(eventListener);

            // Seting up video output
            final IVLCVout vout = vlcPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.addCallback(this);
            // The video view and this callback are attached before play starts, so the first
            // layout report reaches onNewLayout.
            vout.attachViews();

            Media m = new Media(libVlc, Uri.parse(url));
            vlcPlayer.setMedia(m);
            // The player keeps its own reference after setMedia, so the local Media is released at
            // once.
            m.release();
            vlcPlayer.play();
        }
        catch (Exception e) {
            // Any failure during setup is reported with a toast only, and no retry is made.
            Toast.makeText(this, "Error in creating player!", Toast.LENGTH_LONG).show();
        }
    }

    // clean up the instance of the video player; vlc
    private void releasePlayer() {
        // With no LibVLC instance there is nothing to release, so a second call, such as onDestroy
        // after onPause, returns at once.
        if (libVlc == null)
            return;
        vlcPlayer.stop();
        final IVLCVout vout = vlcPlayer.getVLCVout();
        // The callback is removed and the views detached before the player is released, so no
        // layout callbacks arrive for a released player.
        vout.removeCallback(this);
        vout.detachViews();
        vlcPlayer.release();
        vlcPlayer = null;
        surfaceHolder = null;
        libVlc.release();
        libVlc = null;

        // Resets the size so a later updateVideoLayout call does nothing until VLC reports a new
        // size.
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * Static, and holds the activity through a WeakReference, so the listener stored in the field
     * does not keep a finished activity alive.
     */
    private static class MediaEventHandler implements MediaPlayer.EventListener {

        private WeakReference<Ptv4Stream> streamRef;

        public MediaEventHandler(Ptv4Stream streamRef) {
            this.streamRef = new WeakReference<Ptv4Stream>(streamRef);
        }

        @Override
        public void onEvent(VLCEvent event) {
            handleEvent((MediaPlayer.Event) event);
        }

        public void handleEvent(MediaPlayer.Event event) {
            Ptv4Stream activity = streamRef.get();
            switch (event.type) {

                // Only end of stream is handled. It releases the player, and playback starts again
                // only on the next onResume.
                case MediaPlayer.Event.EndReached:

                    Log.d("Ptv4Stream", "MediaPlayerEndReached");
                    activity.releasePlayer();
                    break;

            }
        }
    }

    @Override
    public void onNewLayout(IVLCVout vlcvout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

        // Zero sizes are ignored so the last valid layout stays in place.
        if (width * height == 0)
            return;

        // store video size
        videoWidth = width;
        videoHeight = height;
        updateVideoLayout(videoWidth, videoHeight);
    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {

    }

    @Override
    public void onHardwareAccelerationError(IVLCVout ivlcVout) {

        // The player is torn down and the user told, and playback is not restarted here.
        Log.e("Ptv4Stream", "Error with hardware acceleration");

        this.releasePlayer();
        Toast.makeText(this, "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the stored video size, because the screen size and orientation have changed but the
        // video has not.
        updateVideoLayout(videoWidth, videoHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptv4_stream);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // Shows the up arrow on the action bar.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("People's Television");

        ImageView fbButton = (ImageView) findViewById(R.id.imgFb);
        fbButton.setOnClickListener(this);

        ImageView twButton = (ImageView) findViewById(R.id.imgTW);
        twButton.setOnClickListener(this);

        ImageView gButton = (ImageView) findViewById(R.id.imgG);
        gButton.setOnClickListener(this);

        ImageView ytButton = (ImageView) findViewById(R.id.imgYt);
        ytButton.setOnClickListener(this);


        // The fixed stream address that onResume plays.
        streamUrl = "rtmp://202.90.137.27:1935/ptvstream/live1";
        Log.d("Ptv4Stream", "Playing: " + streamUrl);

        surfaceView = (SurfaceView) findViewById(R.id.surface);
        // Taken early. It is fetched again in startPlayback because releasePlayer clears it.
        surfaceHolder = surfaceView.getHolder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing in onPause and rebuilding in onResume gives each return to the foreground a
        // fresh player.
        this.releasePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.startPlayback(streamUrl);
    }

    @Override
    public void onClick(View v) {
        // One ACTION_VIEW intent whose URI depends on the tapped button. Any other id does
        // nothing.
        Intent it =  new Intent(android.content.Intent.ACTION_VIEW);
        switch(v.getId()){
            case R.id.imgFb:
                it.setData(Uri.parse("https://www.facebook.com/PTVph"));
                startActivity(it);
                break;
            case R.id.imgTW:
                it.setData(Uri.parse("https://twitter.com/ptvph"));
                startActivity(it);
                break;
            case R.id.imgG:
                it.setData(Uri.parse("https://plus.google.com/+PTVPhilippines"));
                startActivity(it);
                break;
            case R.id.imgYt:
                it.setData(Uri.parse("https://www.youtube.com/channel/UCJCUbMaY593_4SN1QPG7NFQ"));
                startActivity(it);
                break;

            default:
                break;
        }
    }
}
