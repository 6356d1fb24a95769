/*
 * Plays one fixed audio stream through LibVLC, with a play/pause button and a surface for any
 * video output. startPlayer builds a LibVLC instance, a MediaPlayer and a video output attached to
 * the surface, and releasePlayer tears all of them down again. A non-null libVlc marks a live
 * player, and every use of mediaPlayer outside those two methods sits behind that test. A player
 * is built in onResume and released in onPause, onDestroy, at the end of the stream and on a
 * hardware-acceleration error. Video sizes reported by the output pass through onNewLayout to
 * resizeVideo, which scales the surface to fit the window.
 */
package com.valtatec.duterte.activities;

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
import android.widget.TextView;
import android.widget.Toast;

import com.valtatec.duterte.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class DzrbStream extends AppCompatActivity implements IVLCVout.Callback {

    private Toolbar toolbar;
    private String streamUrl;
    private SurfaceHolder surfaceHolder;
    private LibVLC libVlc;

    private TextView playText;
    private ImageView playButton;

    private MediaPlayer mediaPlayer = null;
    /**
     * Created once and handed to every player that startPlayer builds, so all of them report to
     * the same listener.
     */
    private MediaPlayer.EventListener eventListener = new PlayerEventListener(this);
    /**
     * Last video size reported by the output, 0 when there is none; releasePlayer resets it and
     * onConfigurationChanged reuses it.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    private SurfaceView surfaceView;

    /**
     * Fits the surface inside the window while keeping the video's aspect ratio. Example in
     * portrait with a 1080x1920 window and a 640x360 video: videoAspect is about 1.778 and
     * screenAspect is 0.5625, which is smaller, so the height becomes (int)(1080 / 1.778) = 607
     * and the surface is laid out at 1080x607.
     */
    private void resizeVideo(int width, int height){
        videoWidth = width;
        videoHeight = height;
        // The size is stored before this check, so a size that arrives before the surface is ready
        // is still applied by a later call. An area of 0 or 1 is treated as no video.
        if(videoWidth * videoHeight <= 1 || surfaceHolder == null || surfaceView == null){
            return;
        }
        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // The decor view can still report the old orientation's size, so the sides are swapped
        // until the longer side matches the orientation from the configuration.
        if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight && !isPortrait) {
            int i = screenWidth;
            screenWidth = screenHeight;
            screenHeight = i;
        }
        float videoAspect = videoWidth / (float) videoHeight;
        float screenAspect = screenWidth / (float) screenHeight;
        if (screenAspect < videoAspect) {
            screenHeight = (int) (screenWidth / videoAspect);
        } else {
            screenWidth = (int) (screenHeight * videoAspect);
        }
        // The buffer keeps the video's own size while the layout params below scale the view on
        // screen.
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenHeight;
        surfaceView.setLayoutParams(lp);
        surfaceView.invalidate();
    }

    /**
     * Holds the activity only through a weak reference, so the listener alone does not keep the
     * activity reachable.
     */
    private static class PlayerEventListener implements MediaPlayer.EventListener {

        private WeakReference<DzrbStream> activityRef;

        public PlayerEventListener(DzrbStream activity){
            activityRef = new WeakReference<DzrbStream>(activity);
        }
        public void handleEvent(MediaPlayer.Event event) {
            DzrbStream activity = activityRef.get();
            switch(event.type){
                case MediaPlayer.Event.EndReached:
                    Log.d("DzrbStream", "MediaPlayerEndReached");
                    // The player is released at the end of the stream; a tap on play or the next
                    // onResume builds a new one.
                    activity.releasePlayer();
                    break;
            }
        }

        @Override
        public void onEvent(VLCEvent event) {
            PlayerEventListener.this.handleEvent((MediaPlayer.Event) event);
        }
    }

    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Zero-sized layouts are ignored, so the last real size stays in place.
        if (width * height == 0) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        resizeVideo(videoWidth, videoHeight);
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vout) {
        Log.e("DzrbStream", "Error with hardware acceleration");
        // Once released, playback restarts on the next onResume or tap on play.
        this.releasePlayer();
        Toast.makeText(this, "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }

    /**
     * Releases any existing player first, so only one LibVLC instance exists at a time. The steps
     * run in order: LibVLC, surface holder, MediaPlayer with its listener, video output, media,
     * then play. An exception in any step is caught and shown as a toast.
     */
    private void startPlayer(String path) {
        releasePlayer();
        try {
            if (path.length() > 0) {
            }

            // Create LibVLC
            ArrayList<String> options = new ArrayList<String>();
            // Audio is sent out through OpenSL ES.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            libVlc = new LibVLC(this, options);
            // the holder is cleared when the player is released
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setKeepScreenOn(true);

            // Create media player
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(eventListener);

            // Set up video output
            final IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.addCallback(this);
            // The views are attached after the surface and the callback are set, so layout
            // callbacks from this output reach this activity.
            vout.attachViews();

            Media m = new Media(libVlc, Uri.parse(path));
            mediaPlayer.setMedia(m);
            // The local Media handle is released as soon as it has been handed to the player.
            m.release();
            mediaPlayer.play();
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
            playText.setText("PAUSE");
        } catch (Exception e) {
            Toast.makeText(this, "Error in creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns at once when libVlc is null, so repeated calls, such as onPause followed by
     * onDestroy, do nothing. The callback is removed and the views are detached before the player
     * is released, and LibVLC is released last.
     */
    private void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        mediaPlayer = null;
        surfaceHolder = null;
        libVlc.release();
        libVlc = null;

        // Resetting the size keeps a size from an old player from being applied again on a
        // configuration change.
        videoWidth = 0;
        videoHeight = 0;

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Set up video
        resizeVideo(videoWidth, videoHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dzrb_stream);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("DZRB Radyo ng Bayan");

        streamUrl = "http://ice.audionow.com/4714DZRBManilaRadyongBayanopus.ogg";
        Log.d("DzrbStream", "Playing: "+streamUrl);

        surfaceView = (SurfaceView) findViewById(R.id.surface);
        // Read again by startPlayer, and cleared by releasePlayer.
        surfaceHolder = surfaceView.getHolder();

        playText = (TextView)findViewById(R.id.tvPlay);
        playButton = (ImageView)findViewById(R.id.ivPlay);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("isPlaying?", String.valueOf(libVlc != null && mediaPlayer.isPlaying()));
                // Pauses or resumes, and the icon and label then show what the next tap will do. A
                // player released at the end of the stream or after an error, or never built, is
                // built again.
                if (libVlc != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_button));
                    playText.setText("PLAY");
                } else {
                    if (libVlc == null) startPlayer(streamUrl); else mediaPlayer.play();
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
                    playText.setText("PAUSE");
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.releasePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback starts each time the activity comes to the foreground, pairing with the release
        // in onPause.
        this.startPlayer(streamUrl);
    }


}
