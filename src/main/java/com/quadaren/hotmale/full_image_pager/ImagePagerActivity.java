/*
 * Shows a user's photos full screen in a swipeable pager, with a counter in the toolbar and
 * optional main-picture and delete buttons. The photos, the start index, flags and user details
 * all arrive as intent extras in onCreate. Each page shows either a blurred placeholder with a
 * request button for hidden or vault photos, or a zoomable image loaded through Glide. Page
 * changes update currentPosition, which the result buttons and the report action read. Access
 * requests go through a lazily created presenter, which reports back through showRequestResult and
 * showAccessDenied.
 */
package com.quadaren.hotmale.full_image_pager;

import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.Photo;
import com.quadaren.hotmale.own_profile.OwnProfileContract;
import com.quadaren.hotmale.report.ReportDialog;
import com.quadaren.hotmale.utils.CounterBus;
import com.quadaren.hotmale.utils.DrawableUtils;
import com.quadaren.hotmale.utils.Utils;
import com.quadaren.hotmale.utils.views.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The activity itself is the page-change listener, the click handler for both action buttons and
 * the presenter's view.
 */
public class ImagePagerActivity extends AppCompatActivity implements ComponentCallbacks2, ViewPager.OnPageChangeListener, View.OnClickListener, ImagePagerContract.ImagePagerView {

    @Bind(R.id.toolbar_ImageViewPagerActivity)
    protected Toolbar mToolbar;

    @Bind(R.id.simpleToolbarTitle)
    protected TextView tv_ToolbarTitle;

    @Bind(R.id.view_pager)
    protected HackyViewPager mViewPager;

    @Bind(R.id.rl_profile_img_action_buttons)
    protected RelativeLayout rl_ActionButtons;

    @Bind(R.id.btnMainPic)
    protected Button btn_MainPic;

    @Bind(R.id.btnDelete)
    protected Button btn_DeletePic;

    /**
     * Replaced in onCreate by the intent's list, which can be null, so later reads check for null
     * or emptiness first.
     */
    private ArrayList<Photo> photos = new ArrayList<>();

    private int initialPosition = 0;
    /**
     * Index of the page on screen; onClick and reportPicture act on the photo at this index.
     */
    private int currentPosition = 0;
    private boolean hasMainPic = false;
    private boolean showButtons = false;
    private boolean ownProfile = false;

    /**
     * Holds only the most recent listener built by getHiddenClickListener.
     */
    private View.OnClickListener hiddenClickListener;
    private View.OnClickListener vaultClickListener;

    /**
     * Kept so that a new result can cancel a toast that is still showing.
     */
    private Toast toast;
    private String userId;
    private String userName;

    private ImagePagerContract.ImagePagerPresenter presenter;


    /**
     * Created lazily. The presenter's constructor calls setPresenter(this), which stores the same
     * instance back in this field.
     */
    public ImagePagerContract.ImagePagerPresenter getPresenter() {
        if (presenter == null) {
            presenter = new ImagePagerPresenterImpl(this);
        }
        return presenter;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);

        // Must come after setContentView, because the binder looks the views up in the content
        // just set; every bound field is null until this runs.
        ButterKnife.bind(this);

        Intent incomingIntent = getIntent();

        if (incomingIntent != null) {
            showButtons = incomingIntent.getBooleanExtra("showButtons", false);
            ownProfile = incomingIntent.getBooleanExtra("ownProfile", false);
            hasMainPic = incomingIntent.getBooleanExtra("hasMainPic", false);

            // Missing extras leave the defaults: position 0, buttons hidden, no report menu
            // restriction beyond the flags.
            photos = incomingIntent.getParcelableArrayListExtra("imagesList");

            initialPosition = incomingIntent.getIntExtra("actualPosition", 0);

            userId = incomingIntent.getStringExtra("userId");
            userName = incomingIntent.getStringExtra("userName");


            // Starts equal to the opening index, so a button pressed before any swipe acts on the
            // photo shown first.
            currentPosition = initialPosition;
        }


        mToolbar.setBackgroundColor(Color.TRANSPARENT);


        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Set here because the page listener is only added in onResume, so the initial
            // setCurrentItem does not call onPageSelected; opening at index 2 of 5 photos passes 3
            // and 5 to the format string.
            if (photos != null && !photos.isEmpty()) {
                tv_ToolbarTitle.setText(getResources().getString(R.string.image_of_images, (initialPosition + 1), photos.size()));
            }
        }

        // Without showButtons the two buttons stay in their layout state and never reach onClick.
        if (showButtons) {
            rl_ActionButtons.setVisibility(View.VISIBLE);

            btn_MainPic.setOnClickListener(this);
            btn_DeletePic.setOnClickListener(this);
        }


        // setup viewpager
        mViewPager.setAdapter(new ImagePagerAdapter());

        // set the current position first
        mViewPager.setCurrentItem(initialPosition);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.setCurrentActivity(this);


        // The status bar and navigation bar colour calls are only made on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            DrawableUtils.setStatusBarColor(this, Color.BLACK);
            DrawableUtils.setNavigationBarColor(this, Color.BLACK);
        }

        // Added here and removed in onPause, so there is one registration per visible period and
        // no updates while paused.
        if (mViewPager != null)
            mViewPager.addOnPageChangeListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (mViewPager != null)
            mViewPager.removeOnPageChangeListener(this);
    }


    @Override
    protected void onStop() {
        try {
            // Puts back the app's primary dark bars when leaving. The try means super.onStop still
            // runs if the colour calls throw.
            if (Build.VERSION.SDK_INT >= 21) {
                int color = DrawableUtils.getColor(this, R.color.primary_dark);
                DrawableUtils.setNavigationBarColor(this, color);
                DrawableUtils.setStatusBarColor(this, color);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Drops Glide's in-memory images, since every page held a full-size picture.
        Glide.get(this).clearMemory();


        System.gc();
        super.onDestroy();
    }


    @Override
    public void onTrimMemory(int level) {
        // Passes the system's memory level straight to Glide so that it trims its caches to match.
        Glide.get(this).trimMemory(level);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!showButtons && !ownProfile) {
            // The report item only appears for another user's photos, that is, when neither action
            // buttons nor own-profile mode was requested.
            getMenuInflater().inflate(R.menu.report_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.report_picture:
                reportPicture();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back key and closes the pager without setting a
        // result.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the index in step for onClick and reportPicture.
        currentPosition = position;

        // Shows a one-based counter; moving to index 4 of 6 photos shows 5 of 6.
        tv_ToolbarTitle.setText(getResources().getString(R.string.image_of_images, (position + 1), photos.size()));

        // Broadcasts the new index on the user store's bus as an IndexEvent.
        MainApplication.getUserStore().post(new CounterBus.IndexEvent(currentPosition));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Reads the activity's photos list directly, so pages always reflect that field.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages rather than failing.
            return photos != null ? photos.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page layout itself as the key, so identity is enough
            // here.
            return view == object;
        }

        public View createPageView(ViewGroup container, final int position) {

            // Inflated without a parent and then added below with explicit match-parent size, so
            // the page fills the pager.
            View imageLayout = View.inflate(container.getContext(), R.layout.item_imageview_viewpager, null);


            final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.iv_photo);
            final ImageView errorView = (ImageView) imageLayout.findViewById(R.id.img_pic_error);
            final ImageButton hiddenView = (ImageButton) imageLayout.findViewById(R.id.btnHiddenPicture);
            final ProgressBar progressView = (ProgressBar) imageLayout.findViewById(R.id.pb_loadingPicture);

            final RelativeLayout vThumbLayout = (RelativeLayout) imageLayout.findViewById(R.id.lyt_vThumb);
            final RelativeLayout aThumbLayout = (RelativeLayout) imageLayout.findViewById(R.id.lyt_aThumb);

            final ImageView vaultThumb = (ImageView) imageLayout.findViewById(R.id.img_vThumb);
            final ImageView avThumb = (ImageView) imageLayout.findViewById(R.id.img_aThumb);

            final Button btnRequestAv = (Button) imageLayout.findViewById(R.id.btnRequestHidden);
            final Button btnRequestVaultAccess = (Button) imageLayout.findViewById(R.id.btnVaultRequest);


            container.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Picks one of three displays: a blurred placeholder for a hidden thumbnail, a vault
            // placeholder, or the full image. A thumbnail that is neither hidden nor vault changes
            // no visibility, so the layout's defaults show.
            if (!photos.isEmpty()) {
                Photo photo = photos.get(position);

                if (photo.isAvThumb()) {
                    if (photo.isHidden()) {                                                 // AV Thumbnail

                        photoView.setVisibility(View.GONE);
                        vThumbLayout.setVisibility(View.GONE);
                        aThumbLayout.setVisibility(View.VISIBLE);

                        // The blurred placeholder drawable is picked by the photo's isMale flag.
                        if (photo.isMale()) {
                            avThumb.setImageResource(R.drawable.av_blurry_pic_m);
                        } else {
                            avThumb.setImageResource(R.drawable.av_blurry_pic_f);
                        }

                        // While a request is pending, the button is only relabelled and gets no
                        // listener, so tapping does nothing.
                        if (photo.isAvWaiting()) {                                       // Waiting for access
                            btnRequestAv.setText(getString(R.string.av_waiting_access));

                        } else {                                                                // Not waiting for access
                            // Both views get their own new listener, each built around
                            // aThumbLayout so that the dialog can find and update the request
                            // button inside it.
                            aThumbLayout.setOnClickListener(getHiddenClickListener(aThumbLayout));
                            btnRequestAv.setOnClickListener(getHiddenClickListener(aThumbLayout));
                        }

                    } else if (photo.isVault()) {                                           // Vault Thumbnail

                        photoView.setVisibility(View.GONE);
                        aThumbLayout.setVisibility(View.GONE);
                        vThumbLayout.setVisibility(View.VISIBLE);

                        if (photo.isMale()) {
                            vaultThumb.setImageResource(R.drawable.av_blurry_pic_m);
                        } else {
                            vaultThumb.setImageResource(R.drawable.av_blurry_pic_f);
                        }

                        // Vault taps need no per-page view, so every vault page shares one
                        // listener.
                        vThumbLayout.setOnClickListener(getVaultClickListener());
                        btnRequestVaultAccess.setOnClickListener(getVaultClickListener());
                    }

                } else {                                                                    // High Resolution

                    aThumbLayout.setVisibility(View.GONE);
                    vThumbLayout.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);

                    // The hidden marker overlays the full image when the photo is flagged hidden.
                    if (photo.isHidden()) {
                        hiddenView.setVisibility(View.VISIBLE);
                    } else {
                        hiddenView.setVisibility(View.GONE);
                    }

                    // Each page has its own attacher, which the load listener below updates.
                    final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
                    // Cleared when this page's load ends; each page has its own.
                    final boolean[] progressVisible = {true};
                    // Shows the spinner only if the load is still running after 150 ms, so images
                    // that come quickly, for example from cache, never flash it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressVisible[0]) progressView.setVisibility(View.VISIBLE);
                        }
                    }, 150);

                    // Caches both the source and the resized image on disk, so revisiting a page
                    // can avoid the network.
                    Glide.with(ImagePagerActivity.this)
                            .load(photo.getUrl())
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    progressVisible[0] = false;

                                    errorView.setVisibility(View.VISIBLE);
                                    progressView.setVisibility(View.GONE);

                                    // Returning false lets Glide go on with its normal failure
                                    // handling for the target after the error icon is shown.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    progressVisible[0] = false;

                                    errorView.setVisibility(View.GONE);
                                    progressView.setVisibility(View.GONE);

                                    // Glide shows the image only after this listener returns, so
                                    // the attacher is updated for it once it is shown.
                                    photoView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            attacher.update();
                                        }
                                    });
                                    return false;
                                }
                            })
                            .into(photoView);
                }
            } else {
                progressView.setVisibility(View.VISIBLE);
            }

            return imageLayout;
        }

        /**
         * Removes the same view that instantiateItem added and returned.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    public void reportPicture() {
        // Needs both a non-empty list and a user id; the photo then also needs a non-empty seed,
        // or nothing is shown.
        if (!Utils.isEmptyValue(photos) && !Utils.isEmptyValue(userId)) {
            Photo photo = photos.get(currentPosition);
            if (photo != null && !Utils.isEmptyValue(photo.getSeed())) {
                String seed = photo.getSeed();
                ReportDialog reportDialog = new ReportDialog();
                reportDialog.show(this, "f", userId, seed);
            }
        }
    }


    public void showVaultRequestDialog() {
        String message;
        // Falls back to a message without a name when userName is null or empty.
        if (!Utils.isEmptyValue(userName)) {
            message = getString(R.string.send_vault_request, userName);
        } else {
            message = getString(R.string.send_vault_request_nn);
        }

        // The dialog is themed through a ContextThemeWrapper with AppTheme rather than the
        // activity's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        builder.setTitle(getString(R.string.title_vault_request))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The presenter is created here on first use if needed; its outcome
                        // arrives later through showRequestResult.
                        getPresenter().requestVaultAccess(userId);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    public void showHiddenRequestDialog(final View thumb, final View button) {
        String message;
        if (!Utils.isEmptyValue(userName)) {
            message = getString(R.string.send_hidden_request, userName);
        } else {
            message = getString(R.string.send_hidden_request_nn);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        builder.setTitle(getString(R.string.title_hidden_request))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Perks are checked again when confirming; without them the request is not
                        // sent and the become-perks dialog opens instead.
                        if (MainApplication.hasPerks()) {
                            getPresenter().requestHiddenAccess(userId);

                            // Disabling both views stops a second request from the same page. The
                            // cast to Button is wrapped, and any exception is ignored.
                            try {
                                thumb.setEnabled(false);
                                button.setEnabled(false);
                                ((Button) button).setText(getString(R.string.av_waiting_access));
                            } catch (Exception ex) {
                            }
                        } else {
                            showAccessDenied();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .show();
    }


    @Override
    public void showRequestResult(boolean wasSuccessful) {
        // Cancelling first makes a new result replace a toast still on screen instead of queueing
        // behind it.
        if (toast != null) toast.cancel();

        if (wasSuccessful) {
            toast = Toast.makeText(this, getString(R.string.av_request_sent), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(this, getString(R.string.av_request_failed), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Built for each page with that page's thumb, whose request button the dialog disables and
     * relabels, whether the thumb or the button was tapped.
     */
    public View.OnClickListener getHiddenClickListener(final View thumb) {
        // A new listener is made on every call, and the field keeps only the newest one.
        hiddenClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without perks the request dialog is skipped and the become-perks dialog shows
                // straight away.
                if (MainApplication.hasPerks()) {
                    showHiddenRequestDialog(thumb, thumb.findViewById(R.id.btnRequestHidden));
                } else {
                    showAccessDenied();
                }
            }
        };

        return hiddenClickListener;
    }

    public View.OnClickListener getVaultClickListener() {
        // Built once and reused by every vault page, because it depends on no page view.
        if (vaultClickListener == null) {
            vaultClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVaultRequestDialog();
                }
            };
        }

        return vaultClickListener;
    }

    @Override
    public void showAccessDenied() {
        Utils.showBecomePerksDialog(this);
    }


    @Override
    public void onClick(View v) {
        // Handles only the two action buttons; the caller reads the outcome from the returned
        // intent extras.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btnMainPic:
                // With hasMainPic true and the first photo shown (index 0), sameMainPic is added
                // to the SET_MAIN_PIC result.
                if (hasMainPic && currentPosition == 0) intent.putExtra("sameMainPic", true);
                intent.putExtra("actionButton", OwnProfileContract.PhotoAction.SET_MAIN_PIC.name());
                break;
            case R.id.btnDelete:
                intent.putExtra("actionButton", OwnProfileContract.PhotoAction.DELETE_PIC.name());
                break;
            default:
                break;
        }

        // The position is always included, even for an unknown view id, in which case no action
        // extra is set.
        intent.putExtra("position", currentPosition);

        // Closes the pager immediately with RESULT_OK, so each button press ends the screen.
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void setPresenter(ImagePagerContract.ImagePagerPresenter presenter) {
        // Called from the presenter's constructor, which is how the lazy getPresenter ends up
        // holding the same instance.
        this.presenter = presenter;
    }
}
