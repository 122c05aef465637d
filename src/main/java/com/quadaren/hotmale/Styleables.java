package com.quadaren.hotmale;

/**
 * Attribute sets read by the app's custom views, in the index order the views read them.
 */
public final class Styleables {

    public static final class Styleable {
        /** 0: entries. */
        public static final int[] MultiSpinner = {android.R.attr.entries};
        /** 0: min, 1: max, 2: progress, 3: color, 4: thickness (res/values/start.xml). */
        public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
    }
}
