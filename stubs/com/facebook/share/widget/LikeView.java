// Stand-in for the Facebook SDK's like view: a button that toggles between Like and Liked (no like service here).
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class LikeView extends Button {
    public enum g { STANDARD }

    public enum a_2 { INLINE }

    public enum e { OPEN_GRAPH }

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Like");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
                setText(isSelected() ? "Liked" : "Like");
            }
        });
    }

    public void setLikeViewStyle(g style) {
    }

    public void setAuxiliaryViewPosition(a_2 position) {
    }

    public void a(String objectId, e type) {
    }
}
