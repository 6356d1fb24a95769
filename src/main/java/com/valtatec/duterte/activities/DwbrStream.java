/*
 * Plays a fixed network stream with LibVLC, sending video to a SurfaceView whose size is fitted to
 * the stream's aspect ratio. startPlayback releases any previous player before building a new one,
 * and releasePlayer clears libVlc, mediaPlayer and the surface holder together, so a null libVlc
 * marks that no player is held. The end-of-stream event, a hardware acceleration error, onPause
 * and onDestroy all release. The play button pauses a playing player, resumes a paused one, or
 * builds a new one when none is held, and onNewLayout stores the video size that
 * onConfigurationChanged reuses to lay the surface out again.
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

/**
 * Plays a fixed stream through LibVLC. The player is built in onResume and released in onPause, so
 * every return to the foreground starts a new player, and the button then offers pause.
 */
public class DwbrStream extends AppCompatActivity implements IVLCVout.Callback {

    private String streamUrl;
    private MediaPlayer mediaPlayer = null;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private LibVLC libVlc;

    /**
     * Last size from onNewLayout, kept so a configuration change can redo the layout; reset to 0
     * on release, which makes that re-layout return early.
     */
    private int videoWidth;
    private int videoHeight;

    private ImageView playButton;
    private TextView playLabel;
    private Toolbar toolbar;

    /**
     * Holds the activity through a WeakReference so the listener handed to the player does not
     * keep the activity reachable.
     */
    private MediaPlayer.EventListener eventListener = new PlayerEventListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dwbr_stream);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("DWBR Business Radio");
        streamUrl = "http://ice.audionow.com/4800DWBRBusinessRadioopus.ogg";

        Log.d("DwbrStream", "Playing: " + streamUrl);

        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();

        playLabel = (TextView)findViewById(R.id.tvPlay);
        playButton = (ImageView)findViewById(R.id.ivPlay);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A player released at the end of the stream or after an error, or never built, is
                // built again.
                Log.d("isPlaying?", String.valueOf(libVlc != null && mediaPlayer.isPlaying()));
                // isPlaying is reached only when libVlc is set, and releasePlayer clears libVlc
                // together with mediaPlayer.
                if(libVlc != null && mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_button));
                    playLabel.setText("PLAY");
                }else{
                    if (libVlc == null) startPlayback(streamUrl); else mediaPlayer.play();
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
                    playLabel.setText("PAUSE");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds a fresh player on every resume, since onPause released the old one, and sets the
        // button to PAUSE.
        startPlayback(streamUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here covers going to the background; the second call from onDestroy returns at
        // once because libVlc is then null.
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    private static class PlayerEventListener implements MediaPlayer.EventListener {
        private WeakReference<DwbrStream> ownerRef;

        public PlayerEventListener(DwbrStream owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(VLCEvent event) {
            handleEvent((MediaPlayer.Event) event);
        }

        public void handleEvent(MediaPlayer.Event event) {
            DwbrStream owner = ownerRef.get();

            // Only EndReached is acted on; releasing then lets the next button press build a new
            // player.
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    Log.d("DwbrStream", "MediaPlayerEndReached");
                    owner.releasePlayer();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcOut) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcOut) {
    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vlcOut) {
        Log.e("DwbrStream", "Error with hardware acceleration");
        this.releasePlayer();
        Toast.makeText(this, "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNewLayout(IVLCVout vlcOut, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // A zero width or height is ignored so the stored size is only replaced by a usable one.
        if (width * height == 0)
            return;

        // store video size
        this.videoWidth = width;
        this.videoHeight = height;
        this.updateVideoSize(this.videoWidth, this.videoHeight);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateVideoSize(this.videoWidth, this.videoHeight);
    }

    private void updateVideoSize(int sw, int sh) {
        this.videoWidth = sw;
        this.videoHeight = sh;

        // Products of 0 or 1 mean no usable size, and a released player leaves surfaceHolder null,
        // so nothing is laid out in either case.
        if (this.videoWidth * this.videoHeight <= 1 || this.surfaceHolder == null || this.surfaceView == null) {
            return;
        }

        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();
        // horizontal is true when the configuration is portrait.
        boolean horizontal = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps the decor sizes with three XORs when they disagree with the orientation, e.g.
        // portrait with a 1920x1080 decor becomes 1080x1920.
        if ((screenWidth > screenHeight && horizontal) || (screenWidth < screenHeight && !horizontal)) {
            screenWidth = screenWidth ^ screenHeight;
            screenHeight = screenWidth ^ screenHeight;
            screenWidth = screenWidth ^ screenHeight;
        }

        float videoAspectRatio = (float) this.videoWidth / (float) this.videoHeight;
        float screenAspectRatio = (float) screenWidth / (float) screenHeight;
        // Fits the video inside the screen: a 1280x720 video (about 1.78) on 1080x1920 (0.5625)
        // keeps the width and sets height to 1080/1.78, truncated to 607, giving 1080x607.
        if (screenAspectRatio < videoAspectRatio)
            screenHeight = (int) (screenWidth / videoAspectRatio);
        else
            screenWidth = (int) (screenHeight * videoAspectRatio);

        // The buffer takes the video's own size while the view's layout params take the fitted
        // screen size.
        this.surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);

        ViewGroup.LayoutParams lp = this.surfaceView.getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenHeight;
        this.surfaceView.setLayoutParams(lp);
        this.surfaceView.invalidate();
    }

    private void releasePlayer() {
        if (libVlc == null)
            return;

        // Stops playback and removes the callback and views before releasing the player and then
        // LibVLC, the reverse of the build order in startPlayback.
        mediaPlayer.stop();
        IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        mediaPlayer = null;
        surfaceHolder = null;
        libVlc.release();
        libVlc = null;
        videoWidth = 0;
        videoHeight = 0;
    }

    private void startPlayback(String mediaToPlay) {
        // Releasing first means at most one player and LibVLC instance are held at a time.
        releasePlayer();

        // The holder is cleared whenever the player is released
        if (surfaceHolder == null) {
            surfaceHolder = surfaceView.getHolder();
        }

        try {
            if (mediaToPlay.length() > 0) {
            }

            // Create arguments for the VLC object
            ArrayList<String> options = new ArrayList<String>();
            // OpenSL ES audio output, audio time stretching and the most verbose logging.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv");

            // Create the stuff needed for playback
            libVlc = new LibVLC(this, options);
            // Keeps the screen on while this surface is shown.
            surfaceHolder.setKeepScreenOn(true);

            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(eventListener);

            // Bind the player to the surface view
            final IVLCVout vlcOut = mediaPlayer.getVLCVout();
            vlcOut.setVideoView(surfaceView);
            vlcOut.addCallback(this);
            vlcOut.attachViews();

            // Start playing
            Media m = new Media(libVlc, Uri.parse(mediaToPlay));
            mediaPlayer.setMedia(m);
            m.release();
            mediaPlayer.play();
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
            playLabel.setText("PAUSE");
        } catch (Exception e) {
            Toast.makeText(this, "Error in creating player!", Toast.LENGTH_LONG).show();
        }
    }

}
