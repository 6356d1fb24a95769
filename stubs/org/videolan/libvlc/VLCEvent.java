// Stand-in for libVLC's event.
package org.videolan.libvlc;

public class VLCEvent {
    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }
}
