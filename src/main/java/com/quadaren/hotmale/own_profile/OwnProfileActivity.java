/*
 * Shows the user's own profile. When the application holds an own profile, it puts that profile's
 * username in the toolbar and places an OwnProfileFragment built from the profile's id and
 * username in the main frame. It then links a new presenter to that fragment; without a profile it
 * shows an error toast and goes back instead. Both the toolbar's up button and back press run the
 * exit slide animation, and each resume registers this activity as the application's current
 * activity.
 */
package com.quadaren.hotmale.own_profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.utils.FragmentTransactions;

public class OwnProfileActivity extends AppCompatActivity {
    @Bind(R.id.toolbarOwnProfile) protected Toolbar mToolbar;
    @Bind(R.id.simpleToolbarTitle) protected TextView tv_ToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_profile);
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        // Must follow setContentView, because the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        if (MainApplication.getOwnProfileOrService() != null) {
            final String PROFILE_ID = MainApplication.getOwnProfileOrService().getId();
            final String PROFILE_NAME = MainApplication.getOwnProfileOrService().getUsername();

            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                tv_ToolbarTitle.setText(PROFILE_NAME);
            }

            OwnProfileFragment ownFragment = OwnProfileFragment.newInstance(PROFILE_ID, PROFILE_NAME);
            FragmentTransactions.replaceFragment(getSupportFragmentManager(), ownFragment, R.id.fl_MainFrame);
            // No field keeps the presenter; its constructor passes itself to the fragment through
            // setPresenter.
            new OwnProfilePresenter(ownFragment);
        } else {
            Toast.makeText(this, getString(R.string.error_unexpected), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
    }

    @Override
    protected void onResume() {
        // The presenter's picture compression takes its context from this current activity, so it
        // must be set before that runs.
        MainApplication.setCurrentActivity(this);
        super.onResume();
    }
}
