/*
 * Small static helpers over ContextCompat and ViewCompat for colours, drawables and backgrounds,
 * plus window colour setters that do nothing below Lollipop, a colour selector builder, a dp to
 * pixel conversion and HTML text formatting. None of them keeps state, so they can be called in
 * any order.
 */
package com.quadaren.hotmale.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;

/**
 * Colours, drawables and window colours across platform versions.
 */
public class DrawableUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int getColorCompat(Activity activity, int colorRes) {
        return ContextCompat.getColor(activity, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Status and navigation bar colours exist only from API 21; on older versions the call is
        // skipped silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    /**
     * Gives the screen's action bar the elevation; the dark colour is the status bar's, set apart.
     */
    public static void applyStatusBarElevation(Activity activity, int colorDark, float elevation) {
        // Any other activity type, or one without a support action bar, is left unchanged.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(elevation);
            }
        }
    }

    /**
     * normalColor at rest, pressedColor while pressed or selected; animate fades between them.
     */
    public static StateListDrawable createSelectorDrawable(Context context, int normalColor, int pressedColor, boolean animate) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, and the empty set matches
        // everything, so it must stay last or the pressed and selected colours would never show.
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressedColor));
        states.addState(new int[]{}, new ColorDrawable(normalColor));
        if (animate) {
            // The system short animation time is used for both fading in and fading out.
            int duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            states.setEnterFadeDuration(duration);
            states.setExitFadeDuration(duration);
        }
        return states;
    }

    public static Drawable getSelectableBackground(Context context, int normalColor, int pressedColor, boolean animate) {
        return createSelectorDrawable(context, normalColor, pressedColor, animate);
    }

    public static void setBackground(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }

    public static int dpToPx(float dp, Context context) {
        // Rounds to the nearest pixel, e.g. 48 dp at density 2.625 gives 126.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Server texts carry simple HTML markup.
     */
    public static CharSequence formatText(String text) {
        // null gives an empty string rather than an exception.
        return text == null ? "" : Html.fromHtml(text);
    }
}
