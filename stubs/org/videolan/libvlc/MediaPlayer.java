// Stand-in for libVLC's media player: keeps its play/pause state but opens no stream, so it shows and sounds nothing.
package org.videolan.libvlc;

import android.view.SurfaceView;

public class MediaPlayer {
    public interface EventListener {
        void onEvent(VLCEvent event);
    }

    public static class Event extends VLCEvent {
        public static final int EndReached = 0x109;

        protected Event(int type) {
            super(type);
        }
    }

    private boolean playing;
    private final IVLCVout vout = new IVLCVout() {
        public void setVideoView(SurfaceView view) {
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public void attachViews() {
        }

        public void detachViews() {
        }
    };

    public MediaPlayer(LibVLC libVlc) {
    }

    /**
     * The listener is dropped, so no event such as EndReached ever arrives.
     */
    public void setEventListener(EventListener listener) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
    }

    /**
     * Only sets the flag; nothing is decoded or drawn.
     */
    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
