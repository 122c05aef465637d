/*
 * Hosts a single user's profile screen. onCreate reads the "userId" extra, puts a ProfileFragment
 * for it into fl_MainFrame and creates a ProfilePresenter that registers itself with that
 * fragment. From onResume until onDestroy, the screen and the id are published through
 * MainApplication. Back and up both go through navigateBack: it pops normally when
 * MainActivity.isInstantiated() is true, and otherwise starts MainActivity first and then finishes
 * this screen.
 */
package com.quadaren.hotmale.user_profile_grid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import butterknife.ButterKnife;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.utils.FragmentTransactions;

public class ProfileActivity extends AppCompatActivity {

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_grid);
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        ButterKnife.bind(this);
        // The extra may be absent, and then null is handed on to the fragment and the presenter as
        // it is.
        userId = getIntent().getStringExtra("userId");

        ProfileFragment fragment = ProfileFragment.newInstance(userId);
        FragmentTransactions.replaceFragment(this.getSupportFragmentManager(), fragment, R.id.fl_MainFrame);

        // The presenter is not kept in a field here; its constructor registers it with the
        // fragment through setPresenter.
        new ProfilePresenter(fragment, userId);
    }

    public void navigateBack() {
        if (MainActivity.isInstantiated()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the task and drops what
            // sits above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
            // Runs after startActivity, so MainActivity is already requested when this screen
            // finishes.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        navigateBack();
        return true;
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onResume() {
        // Publishing happens before super.onResume, and again on every resume, so the id stays
        // current after returning from another screen.
        MainApplication.setCurrentActivity(this);
        MainApplication.setOpenProfileId(userId);
        Log.e("ProfileActivity", "onResume.userID: " + userId);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The open profile id is cleared only here, not in onStop, so it stays set while the screen is
        // stopped.
        MainApplication.setOpenProfileId(null);
        Log.e("ProfileActivity", "onDestroy.userID: " + userId);
        super.onDestroy();
    }

}
