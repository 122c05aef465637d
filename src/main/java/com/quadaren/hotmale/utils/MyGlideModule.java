package com.quadaren.hotmale.utils;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;

public class MyGlideModule implements com.bumptech.glide.e.a_2 {

    /**
     * This overload leaves the builder as it is.
     */
    @Override
    public void a(Context context, e_2 glideBuilder) {}

    @Override
    public void a(Context context, f_2 glideBuilder) {

        // Both sizes come from one calculator on the context and go to the builder unchanged.
        com.bumptech.glide.load.engine.b.i calculator = new com.bumptech.glide.load.engine.b.i(context);
        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();

        glideBuilder.a(new com.bumptech.glide.load.engine.b.f(context, defaultMemoryCacheSize));
        glideBuilder.a(new com.bumptech.glide.load.engine.a.f(defaultBitmapPoolSize));

    }

}
