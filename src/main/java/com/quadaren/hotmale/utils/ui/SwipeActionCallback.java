/*
 * Supports swipe gestures on RecyclerView rows with dragging turned off, and paints a coloured
 * strip and an icon in the space a row uncovers as it slides. The constructor sets the icon and
 * colour for leftward swipes and the allowed directions, while the builder-style setters configure
 * rightward swipes and the icon margin. onChildDraw paints on each frame, and onSwiped resets the
 * row's offset and reports its adapter position to the listener.
 */
package com.quadaren.hotmale.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.quadaren.hotmale.R;

public class SwipeActionCallback extends ItemTouchHelper.SimpleCallback {

    private Drawable leftIcon;
    private int leftColor;
    private Drawable rightIcon;
    private int rightColor;
    /**
     * Integer.MAX_VALUE marks the margin as unset; the first draw then replaces it with 16dp.
     */
    private int iconMargin = Integer.MAX_VALUE;

    private final SwipeListener listener;
    private Paint paint;

    public SwipeActionCallback(SwipeListener listener, Drawable icon, int direction, int color) {
        super(0, direction);
        this.listener = listener;
        this.leftIcon = icon;
        this.leftColor = color;
    }

    public SwipeActionCallback setRightIcon(Drawable rightIcon) {
        this.rightIcon = rightIcon;
        // With a null holder the override below just returns the current default, so this adds
        // RIGHT to it; for example, LEFT becomes LEFT | RIGHT.
        setDefaultSwipeDirs(getSwipeDirs(null, null) | ItemTouchHelper.RIGHT);
        return this;
    }

    public SwipeActionCallback setIconMarginDp(Context context, int margin) {
        final float scale =  context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels and truncates: 16dp at density 2.0 gives 32px.
        return setIconMargin((int) (margin * scale));
    }

    public SwipeActionCallback setIconMargin(int margin) {
        iconMargin = margin;
        return this;
    }

    public SwipeActionCallback setRightColor(int rightColor) {
        this.rightColor = rightColor;
        return this;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        try {
            if (viewHolder != null && viewHolder.itemView != null) {
                View itemView = viewHolder.itemView.findViewById(R.id.item_content);
                // Swiping is turned off for a row whose item_content child is hidden while the row
                // is still shifted sideways; any exception falls back to the default directions.
                if (itemView != null && itemView.getVisibility() != View.VISIBLE
                        && viewHolder.itemView.getTranslationX() != 0){
                    return 0;
                }
            }
        } catch (Exception ignored) {
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Before Honeycomb setTranslationX is unavailable, so a zero-length animation that fills
        // after is used to put the row back at rest.
        if (android.os.Build.VERSION.SDK_INT
                < android.os.Build.VERSION_CODES.HONEYCOMB) {
            TranslateAnimation anim = new TranslateAnimation(0.0F, 0.0F, 0.0F, 0.0F);
            anim.setFillAfter(true);
            anim.setDuration(0L);
            viewHolder.itemView.startAnimation(anim);
        } else {
            viewHolder.itemView.setTranslationX(0.0F);
            viewHolder.itemView.setTranslationY(0.0F);
        }

        int position = viewHolder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            listener.onSwiped(position, direction);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder viewHolder, float dx, float dy, int state, boolean active) {
        View itemView = viewHolder.itemView;
        int position = viewHolder.getAdapterPosition();
        // -1 is RecyclerView.NO_POSITION; this returns before super.onChildDraw, so nothing is
        // drawn or translated for such a row.
        if (position == -1) {
            return;
        }

        if (Math.abs(dx) > Math.abs(dy)) {
            boolean isLeft = dx < 0;

            // Paint is created on the first draw, which is also the first point where a context is
            // at hand to set the default margin.
            if (paint == null) {
                paint = new Paint();
                if (iconMargin == Integer.MAX_VALUE) {
                    setIconMarginDp(rv.getContext(), 16);
                }
            }

            paint.setColor(isLeft? leftColor : rightColor);
            // A colour of 0 skips the strip. Example: a leftward dx of -120 on a row whose right
            // edge is 1080 fills from 960 to 1080.
            if (paint.getColor() != 0) {
                int left = isLeft? itemView.getRight() + (int) dx : itemView.getLeft();
                int right = isLeft? itemView.getRight() : itemView.getLeft() + (int) dx;
                c.drawRect(left, itemView.getTop(), right, itemView.getBottom(), paint);
            }

            Drawable icon = isLeft? leftIcon : rightIcon;
            if (icon != null) {
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = icon.getIntrinsicWidth();
                int intrinsicHeight = icon.getIntrinsicHeight();

                int iconLeft, iconRight;
                if (isLeft) {
                    // The icon sits iconMargin in from the edge being uncovered; for a left swipe
                    // with right edge 1080, margin 32 and width 48, it spans 1000 to 1048.
                    iconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                    iconRight = itemView.getRight() - iconMargin;
                } else {
                    iconLeft = itemView.getLeft() + iconMargin;
                    iconRight = itemView.getLeft() + iconMargin + intrinsicWidth;
                }
                // Centres the icon vertically: a 160px row and a 48px icon put its top 56px below
                // the row's top.
                int iconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int iconBottom = iconTop + intrinsicHeight;
                icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
                icon.draw(c);
            }
        }
        super.onChildDraw(c, rv, viewHolder, dx, dy, state, active);
    }

    public interface SwipeListener {
        void onSwiped(int position, int direction);
    }
}
