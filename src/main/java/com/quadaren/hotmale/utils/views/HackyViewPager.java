/*
 * A ViewPager that catches IllegalArgumentException from touch interception, prints it and treats
 * the event as not intercepted, so the exception does not propagate.
 */
package com.quadaren.hotmale.utils.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        }
        // Swallow IllegalArgumentException thrown while intercepting and do not intercept
        catch (IllegalArgumentException x) {
            // The pager keeps working while the error is still logged for debugging.
            x.printStackTrace();
            return false;
        }
    }

}
