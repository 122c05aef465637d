/*
 * Hosts the basic-info form. It reuses or adds a BasicInfoFragment in fl_MainFrame, creates a
 * BasicInfoPresenter that ties the fragment to this activity, and forwards the toolbar's go button
 * to the fragment's submitForm. The presenter reports upload state back through setUploading, and
 * while that flag is true the go button shows a toast instead of submitting. Back and Up both
 * route to logout, which closes the screen and posts a skip event only on a second tap within two
 * seconds.
 */
package com.quadaren.hotmale.basic_info;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.utils.FragmentTransactions;
import com.quadaren.hotmale.utils.LoginBus;

/**
 * Display basic information of the account being created.
 */
public class BasicInfoActivity extends AppCompatActivity implements BasicInfoContract.ActivityListener {
    /**
     * Set in onCreate to the activity being created and returned by getInstance; nothing in this
     * class clears it.
     */
    protected static BasicInfoContract.ActivityListener instance;
    @Bind(R.id.basicInfoToolbar)
    protected Toolbar mToolbar;
    protected BasicInfoFragment fragment;
    protected Button goButton;
    /**
     * Written by the presenter through setUploading; while true, the go button does not call
     * submitForm.
     */
    private boolean uploading = false;
    private boolean logoutPending = false;
    /**
     * The last uploading toast, kept so the next tap cancels it before showing a new one, which
     * keeps toasts from queuing up.
     */
    private Toast toast;

    public BasicInfoActivity() {
    }

    public static BasicInfoContract.ActivityListener getInstance() {
        return instance;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info);
        instance = this;
        this.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        // Must run after setContentView so mToolbar can be found, and before the next line reads
        // the go button from the toolbar.
        ButterKnife.bind(this);
        this.goButton = this.mToolbar.findViewById(R.id.toolbarGo);
        this.goButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!BasicInfoActivity.this.uploading) {
                    BasicInfoActivity.this.submitForm();
                } else {
                    if (BasicInfoActivity.this.toast != null) {
                        BasicInfoActivity.this.toast.cancel();
                    }

                    BasicInfoActivity.this.toast = Toast.makeText(BasicInfoActivity.this, BasicInfoActivity.this.getString(R.string.uploading), Toast.LENGTH_SHORT);
                    BasicInfoActivity.this.toast.show();
                }

            }
        });
        this.setSupportActionBar(this.mToolbar);
        // After recreation the fragment manager may already hold the fragment in fl_MainFrame, and
        // reusing it avoids adding a second copy; a new fragment is created only when none is
        // found.
        this.fragment = (BasicInfoFragment) this.getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame);
        if (this.fragment == null) {
            this.fragment = BasicInfoFragment.newInstance();
            FragmentTransactions.replaceFragment(this.getSupportFragmentManager(), this.fragment, R.id.fl_MainFrame);
        }

        // The presenter hands itself to the fragment through setPresenter; no reference is kept here.
        new BasicInfoPresenter(this.fragment, this);
    }

    public void logout() {
        // Two taps within 2000 ms are needed. The first sets the flag and shows a hint; the second
        // finishes, marks the main screen visible and posts SkipEvent.
        if (this.logoutPending) {
            this.finish();
            this.overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
            MainApplication.markMainScreenVisible();
            MainApplication.getEventBus().post(new LoginBus.SkipEvent());
        } else {
            this.logoutPending = true;
            Toast.makeText(this, this.getString(R.string.msg_two_taps_logout), Toast.LENGTH_SHORT).show();
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    BasicInfoActivity.this.logoutPending = false;
                }
            }, 2000L);
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        this.logout();
        return true;
    }

    public void onBackPressed() {
        this.logout();
    }

    protected void onResume() {
        // Registered before super.onResume, so code that asks MainApplication for the current
        // activity, such as the presenter's image compression, gets this one.
        MainApplication.setCurrentActivity(this);
        super.onResume();
    }

    /**
     * Called from the go button; does nothing while the fragment is null.
     */
    public void submitForm() {
        if (this.fragment != null) {
            this.fragment.submitForm();
        }

    }

    @Override
    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }
}
