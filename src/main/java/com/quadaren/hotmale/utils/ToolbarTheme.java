/*
 * Recolors an activity's toolbar and status bar for a numbered theme. A position from 1 to 6
 * selects a primary and darker color pair, and any other position keeps the default primary pair.
 * The toolbar background and the status bar color are rewritten only when the toolbar's current
 * color differs from the chosen primary. The status bar elevation is applied on every call. A null
 * toolbar makes the call do nothing.
 */
package com.quadaren.hotmale.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;

import com.quadaren.hotmale.R;

public class ToolbarTheme {

    public static void applyToolbarTheme(Activity activity, int themePosition, float cardViewElevation, Toolbar mToolbar) {
        if (mToolbar != null) {
            int primaryColor = DrawableUtils.getColorCompat(activity, R.color.primary);
            int primaryColorDark = DrawableUtils.getColorCompat(activity, R.color.primary_dark);

            // Case 1 repeats the defaults, so position 0 or 7 matches no case and ends with the
            // same pair as position 1.
            switch (themePosition) {
                case 1:
                    primaryColor = DrawableUtils.getColorCompat(activity, R.color.primary);
                    primaryColorDark = DrawableUtils.getColorCompat(activity, R.color.primary_dark);
                    break;
                case 2:
                    primaryColor = DrawableUtils.getColorCompat(activity, R.color.pink_700);
                    primaryColorDark = DrawableUtils.getColorCompat(activity, R.color.pink_800);
                    break;
                case 3:
                    primaryColor = DrawableUtils.getColorCompat(activity, R.color.red_500);
                    primaryColorDark = DrawableUtils.getColorCompat(activity, R.color.red_800);
                    break;
                case 4:
                    primaryColor = DrawableUtils.getColorCompat(activity, R.color.orange_500);
                    primaryColorDark = DrawableUtils.getColorCompat(activity, R.color.orange_800);
                    break;
                case 5:
                    primaryColor = DrawableUtils.getColorCompat(activity, R.color.purple_500);
                    primaryColorDark = DrawableUtils.getColorCompat(activity, R.color.purple_800);
                    break;
                case 6:
                    primaryColor = DrawableUtils.getColorCompat(activity, R.color.red_700);
                    primaryColorDark = DrawableUtils.getColorCompat(activity, R.color.red_900);
                    break;
            }

            // The cast assumes the toolbar background is a plain ColorDrawable; any other
            // background type throws ClassCastException to the caller.
            ColorDrawable toolbarColor = (ColorDrawable) mToolbar.getBackground();
            if (toolbarColor.getColor() != primaryColor) {
                mToolbar.setBackgroundColor(primaryColor);
                DrawableUtils.setStatusBarColor(activity, primaryColorDark);
            }
            // Runs even when the color already matched, using the dark color of the selected pair.
            DrawableUtils.applyStatusBarElevation(activity, primaryColorDark, cardViewElevation);
        }
    }
}
