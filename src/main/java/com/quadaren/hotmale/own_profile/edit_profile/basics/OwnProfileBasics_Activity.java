/*
 * Opens the basics editor. onCreate reads the profile from the launching intent, builds the
 * fragment with it, places the fragment in the main frame and creates a BasicsPresenter bound to
 * it. Both the toolbar's up arrow and the back key leave through onBackPressed, so the exit slide
 * animation plays either way.
 */
package com.quadaren.hotmale.own_profile.edit_profile.basics;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.UserProfileData;
import com.quadaren.hotmale.utils.FragmentTransactions;

/**
 * Hosts the basics edit fragment. The profile arrives as the Serializable extra "profile".
 */
public class OwnProfileBasics_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_profile_basics);
        // Enter animation; onBackPressed plays the matching exit pair after the activity is
        // popped.
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);

        OwnProfileBasics_Fragment fragment = OwnProfileBasics_Fragment.newInstance(
                (UserProfileData) getIntent().getSerializableExtra("profile"));
        FragmentTransactions.replaceFragment(getSupportFragmentManager(), fragment, R.id.fl_MainFrame);

        // The presenter attaches itself through setPresenter.
        new BasicsPresenter(fragment);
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
        super.onResume();
        // Registers this screen as the current activity every time it returns to the front, not
        // only on creation.
        MainApplication.setCurrentActivity(this);
    }
}
