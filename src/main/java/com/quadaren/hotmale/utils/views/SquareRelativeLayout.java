package com.quadaren.hotmale.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The children are measured inside a square whose side comes from the width constraint, and the
 * height constraint never affects measuring.
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SquareRelativeLayout(Context context, AttributeSet attr, int defstyle) {
        super(context, attr, defstyle);
    }

    // Uses the width spec for the height as well, keeping the layout square
    @Override
    protected void onMeasure(int width, int height) {
        super.onMeasure(width, width);
    }
}
