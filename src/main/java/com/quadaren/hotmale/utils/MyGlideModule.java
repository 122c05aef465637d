/*
 * Configures Glide when it starts. A MemorySizeCalculator built from the context supplies the
 * sizes. The bitmap pool becomes an LruBitmapPool of the calculated default pool size, and the
 * disk cache is set to a factory in the app's internal cache directory. registerComponents adds
 * nothing.
 */
package com.quadaren.hotmale.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class MyGlideModule implements com.bumptech.glide.module.GlideModule {

    @Override
    public void registerComponents(Context context, Glide glideBuilder) {}

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {

        com.bumptech.glide.load.engine.cache.MemorySizeCalculator calculator = new com.bumptech.glide.load.engine.cache.MemorySizeCalculator(context);
        // The calculated memory cache size is used only as the size argument of the disk cache
        // factory, and no memory cache is set here.
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        glideBuilder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, defaultMemoryCacheSize));
        glideBuilder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(defaultBitmapPoolSize));

    }

}
