// Stand-in for the BottomBar library's badge: a count on a tab, shown with a scale animation.
package com.roughike.bottombar;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class BottomBarBadge extends TextView {
    private long animationDuration;

    BottomBarBadge(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setVisibility(INVISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
        setScaleX(0f);
        setScaleY(0f);
        animate().scaleX(1f).scaleY(1f).setDuration(animationDuration);
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }
}
