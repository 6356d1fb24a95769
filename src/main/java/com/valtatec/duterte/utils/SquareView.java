/*
 * Measures as a RelativeLayout but hands the width constraint to both dimensions, so the parent's
 * height constraint is ignored.
 */
package com.valtatec.duterte.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height always equals its width.
 */
public class SquareView extends RelativeLayout {

    public SquareView(Context context) {
        super(context);
    }

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under an exact width, both sides come out equal.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
