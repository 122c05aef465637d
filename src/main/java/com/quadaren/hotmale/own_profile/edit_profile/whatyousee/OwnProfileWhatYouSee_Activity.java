/*
 * Hosts the screen for editing the profile's appearance fields: onCreate reads the serialized
 * UserProfileData extra "profile", puts a new fragment built from it into fl_MainFrame and
 * attaches a presenter that the fragment drives. The toolbar's up arrow and the back button both
 * end in onBackPressed, which plays the exit slide.
 */
package com.quadaren.hotmale.own_profile.edit_profile.whatyousee;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.UserProfileData;
import com.quadaren.hotmale.utils.FragmentTransactions;

public class OwnProfileWhatYouSee_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_profile_whatyousee);
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        ButterKnife.bind(this);
        // A missing extra yields null, which the fragment treats as having no profile to prefill.
        OwnProfileWhatYouSee_Fragment frag = OwnProfileWhatYouSee_Fragment.newInstance((UserProfileData) getIntent().getSerializableExtra("profile"));
        FragmentTransactions.replaceFragment(getSupportFragmentManager(), frag, R.id.fl_MainFrame);
        // The presenter registers itself with the fragment
        new WhatYouSeePresenter(frag);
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
        // Registers this activity as current each time it returns to the foreground.
        MainApplication.setCurrentActivity(this);
    }
}
