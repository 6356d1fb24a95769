// Stand-in for the Facebook SDK's like view: a button that toggles between Like and Liked (no like service here).
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class LikeView extends Button {
    public enum Style { STANDARD }

    public enum AuxiliaryViewPosition { INLINE }

    public enum ObjectType { OPEN_GRAPH }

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

    /**
     * These setters ignore their arguments, which the SDK's view uses for its style and the object
     * it likes.
     */
    public void setLikeViewStyle(Style style) {
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }

    public void setObjectIdAndType(String objectId, ObjectType type) {
    }
}
