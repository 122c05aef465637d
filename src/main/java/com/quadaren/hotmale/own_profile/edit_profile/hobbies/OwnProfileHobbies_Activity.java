/*
 * Hosts the hobby edit screen: it places a fragment built from the "profile" extra into
 * fl_MainFrame and attaches a HobbiesPresenter to it, then runs a matching exit animation when the
 * user navigates back.
 */
package com.quadaren.hotmale.own_profile.edit_profile.hobbies;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.UserProfileData;
import com.quadaren.hotmale.utils.FragmentTransactions;

public class OwnProfileHobbies_Activity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_profile_hobbies);
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);

        ButterKnife.bind(this);

        OwnProfileHobbies_Fragment fragment = OwnProfileHobbies_Fragment.newInstance(
                (UserProfileData) getIntent().getSerializableExtra("profile"));
        FragmentTransactions.replaceFragment(getSupportFragmentManager(), fragment, R.id.fl_MainFrame);

        // The instance is kept only by the fragment, which the presenter's constructor reaches
        // through setPresenter.
        new HobbiesPresenter(fragment);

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
        // Registered on every resume so that the application's current activity is this screen
        // whenever it is in front.
        MainApplication.setCurrentActivity(this);
    }
}
