/*
 * Shows one image full screen in a PhotoView, loaded with Glide from the path passed in the
 * intent. A spinner appears only if loading is still running after 300 ms. When the image is not a
 * file, a thumbnail from a second path is loaded first as a preview. Each load listener clears the
 * loading flag, which the delayed task reads, and hides the spinner. On Lollipop and up the window
 * draws behind transparent system bars while resumed, and onStop sets the bars back to the primary
 * dark color.
 */
package com.quadaren.hotmale.utils.views;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.utils.DrawableUtils;

import uk.co.senab.photoview.PhotoView;

public class ImageViewFullScreen extends AppCompatActivity {
    @Bind(R.id.iv_photo)
    protected PhotoView photoView;
    @Bind(R.id.pb_loadingPicture)
    protected ProgressBar pb_loadingPicture;
    /**
     * Stays true until a listener reports success or failure; the delayed spinner task checks it.
     */
    private boolean loading = true;
    private String thumbPath, imagePath;
    private boolean isFile;
    private int savedUiVisibility = 0;
    private boolean showPlaceholder = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview_full_screen);
        // Binding has to follow setContentView so the ids exist in the inflated layout.
        ButterKnife.bind(this);
        savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        // The intent is expected to carry the image path, an optional thumbnail path and whether
        // the path is a file; isFile defaults to false.
        thumbPath = getIntent().getStringExtra("imageThumbPath");
        imagePath = getIntent().getStringExtra("imagePath");
        isFile = getIntent().getBooleanExtra("isFile", false);

        // This Handler posts to the main thread, so fast loads finish before the check and the
        // spinner never flashes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loading)
                    pb_loadingPicture.setVisibility(View.VISIBLE);
            }
        }, 300);

        // File images load directly, with no thumbnail preview.
        if (isFile) {
            Glide.with(this)
                    .load(imagePath).fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_image_error)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean
                                isFirstResource) {
                            loading = false;
                            pb_loadingPicture.setVisibility(View.GONE);
                            // Returning false lets Glide still set the error drawable on the view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean
                                isFromMemoryCache, boolean isFirstResource) {
                            loading = false;
                            pb_loadingPicture.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(photoView);
        } else {
            // The thumbnail request is shown in the same view while the full image loads, and it
            // falls back to the same error drawable.
            DrawableRequestBuilder<String> thumb = Glide.with(this).load(thumbPath)
                    .error(R.drawable.ic_image_error);

            Glide.with(this)
                    .load(imagePath).thumbnail(thumb).fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_image_error)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            loading = false;
                            pb_loadingPicture.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            loading = false;
                            pb_loadingPicture.setVisibility(View.GONE);
                            // Returning false lets Glide put the loaded image into the view as
                            // usual.
                            return false;
                        }
                    }).into(photoView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view lays out behind the status and navigation bars, and both bars are made
        // transparent so the image fills the whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This puts the bar color back for the screen underneath; any failure is only
                // printed so that super.onStop still runs.
                int primaryColor = DrawableUtils.getColor(ImageViewFullScreen.this, R.color.primary_dark);
                DrawableUtils.setStatusBarColor(ImageViewFullScreen.this, primaryColor);
                DrawableUtils.setNavigationBarColor(ImageViewFullScreen.this, primaryColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's memory cache, which releases the full-size image once the screen is gone.
        Glide.get(this).clearMemory();

        System.gc();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
