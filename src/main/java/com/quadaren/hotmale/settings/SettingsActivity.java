/*
 * Hosts the settings screen: it inflates the layout, binds the toolbar views, and shows the title
 * with an up arrow. It places a SettingsFragment in the main frame, wires it to a new
 * SettingsPresenterImpl, and that presenter then loads the user's settings. Up navigation and back
 * both play the exit slide animation.
 */
package com.quadaren.hotmale.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.utils.FragmentTransactions;

public class SettingsActivity extends AppCompatActivity{

    @Bind(R.id.toolbarSettings)
    protected Toolbar mToolbar;
    @Bind(R.id.simpleToolbarTitle)
    protected TextView tv_SettingsToolbarTitle;

    private SettingsPresenterImpl presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            tv_SettingsToolbarTitle.setText(getString(R.string.action_settings));
        }

        SettingsFragment fragment = SettingsFragment.newInstance();
        FragmentTransactions.replaceFragment(getSupportFragmentManager(),
                fragment, R.id.fl_MainFrame);

        // The constructor makes itself the fragment's presenter and creates its subscriptions, so
        // loadUserSettings has to come after it.
        presenter = new SettingsPresenterImpl(fragment);
        presenter.loadUserSettings();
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
        MainApplication.setCurrentActivity(this);
        super.onResume();
    }
}
