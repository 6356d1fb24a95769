// Stand-in for libVLC's media: the address of a stream (which the stand-in never opens).
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    /**
     * The URI is ignored.
     */
    public Media(LibVLC libVlc, Uri uri) {
    }

    public void release() {
    }
}
