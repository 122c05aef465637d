/*
 * Sets up the login screen. It inflates the layout, binds the toolbar as the action bar, and
 * copies an optional username from the launching intent into a static field. It then reuses or
 * adds the login fragment in the main frame and hands that fragment to a new presenter. On resume,
 * it registers itself with the application as the current activity.
 */
package com.quadaren.hotmale.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.utils.FragmentTransactions;

public class LoginActivity extends AppCompatActivity {

    @Bind(R.id.toolbar_LoginActivity)
    protected Toolbar mToolbar;

    /**
     * Static, so the value is shared across instances and survives a new activity. It holds the
     * last non-null USERNAME extra and starts empty.
     */
    protected static String username = "";

    public static String getUsername() {
        return username;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // use the bound toolbar as the action bar
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        Intent intent = getIntent();
        // A missing extra leaves the earlier value in place rather than clearing it.
        if(intent.getStringExtra("USERNAME") != null){
            username = intent.getStringExtra("USERNAME");
        }

        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame);
        // After a configuration change, the fragment manager restores the existing fragment, so a
        // new one is added only when none is present.
        if (loginFragment == null) {
            // Create the fragment
            loginFragment = LoginFragment.newInstance();
            FragmentTransactions.replaceFragment(getSupportFragmentManager(), loginFragment,R.id.fl_MainFrame);
        }

        // create presenter
        new LoginPresenter(loginFragment, username);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }
}
