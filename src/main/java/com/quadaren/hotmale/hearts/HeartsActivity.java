/*
 * Hosts the hearts list. On creation it inflates the screen, binds and installs the toolbar with
 * an up arrow, puts a fresh HeartsFragment into the main frame and builds a HeartsPresenter around
 * it. A user passed in the launch intent is stored in the static currentUser, and its id is
 * published on the push sender. The static instance field tracks the live screen for isActive().
 * Back and up both go through navigateBack, which returns to MainActivity and starts it first when
 * it is not instantiated.
 */
package com.quadaren.hotmale.hearts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.UserInfo;
import com.quadaren.hotmale.services.utils.EventBus;
import com.quadaren.hotmale.utils.FragmentTransactions;

public class HeartsActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy of the same screen, so it is non-null while the
     * latest one lives.
     */
    private static HeartsActivity instance;
    /**
     * Shared by all hearts screens and overwritten on every onCreate, with null when the intent
     * carries no "userInfo" extra.
     */
    protected static UserInfo currentUser;

    public static boolean isActive() {
        return instance != null;
    }

    @Bind(R.id.toolbar_HeartsActivity) protected Toolbar mToolbar;
    @Bind(R.id.simpleToolbarTitle) protected TextView tv_HeartsToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hearts);
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        // Must come before setSupportActionBar, since mToolbar stays null until the binder fills
        // it.
        ButterKnife.bind(this);
        instance = this;

        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            tv_HeartsToolbarTitle.setText(getString(R.string.hearts));
        }

        // Create the fragment
        HeartsFragment fragment = HeartsFragment.newInstance();
        // Runs on every onCreate, so a recreated screen replaces whatever fragment the frame held.
        FragmentTransactions.replaceFragment(getSupportFragmentManager(), fragment, R.id.fl_MainFrame);

        // Not kept in a field here; the fragment's getPresenter() builds its own only while
        // mPresenter is still null.
        new HeartsPresenter(fragment);

        Intent currentIntent = getIntent();
        if (currentIntent != null) {
            currentUser = currentIntent.getParcelableExtra("userInfo");
            if (currentUser != null)
                MainApplication.getPushSender().publish(new EventBus.TextEvent(currentUser.getId()));
        }
    }

    public void navigateBack() {
        if (MainActivity.isInstantiated()) {
            // Calls the superclass directly, because this.onBackPressed() routes back into
            // navigateBack and would recurse.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
        } else {
            Intent upIntent = new Intent(this, MainActivity.class);
            // These flags bring back an existing MainActivity instead of stacking a second one;
            // the screen then closes itself below.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(upIntent);
            overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);

            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        navigateBack();
        // Returning true reports the up press as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so isActive() turns false as teardown begins, unless a newer
        // hearts screen has taken its place.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
