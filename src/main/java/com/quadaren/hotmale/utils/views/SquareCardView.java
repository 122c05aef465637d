package com.quadaren.hotmale.utils.views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * A {@link CardView} that is measured with its width for both dimensions, keeping it square.
 */
public class SquareCardView extends CardView {

    public SquareCardView(Context context) {
        super(context);
    }

    public SquareCardView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SquareCardView(Context context, AttributeSet attr, int defstyle) {
        super(context, attr, defstyle);
    }

    @Override
    protected void onMeasure(int width, int height) {
        // The height follows the width constraint. For example, a 120dp-wide card is measured
        // 120dp tall, whatever height the parent offers.
        super.onMeasure(width, width);
    }
}
