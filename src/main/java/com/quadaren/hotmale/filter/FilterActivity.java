/*
 * Opens the filter screen. It inflates the layout, binds the toolbar and installs it as the action
 * bar with an up arrow and a fixed title. It then puts a new FilterFragment into the main frame
 * and attaches a FilterPresenter to it. The activity keeps only the fragment and reaches the
 * presenter later through filterFragment.getPresenter().
 */
package com.quadaren.hotmale.filter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.utils.FragmentTransactions;

/**
 * Hosts FilterFragment and wires its presenter. The filter is saved through the presenter whenever
 * the screen is left by back or by onSupportNavigateUp().
 */
public class FilterActivity extends AppCompatActivity {

    private FilterFragment filterFragment;
    @Bind(R.id.toolbarFilter)
    protected Toolbar mToolbar;
    @Bind(R.id.filterToolbarTitle)
    protected TextView tv_FilterToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, because bind looks the toolbar and
        // title up in it.
        setContentView(R.layout.activity_filter);
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            tv_FilterToolbarTitle.setText(getString(R.string.action_filter));
        }

        filterFragment = FilterFragment.newInstance();
        FragmentTransactions.replaceFragment(getSupportFragmentManager(), filterFragment, R.id.fl_MainFrame);
        new FilterPresenter(filterFragment);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Saving runs before super.onBackPressed(), so a changed filter is posted while the
        // activity is still open. The exit transition is set afterwards so it replaces the default
        // finish animation.
        filterFragment.getPresenter().saveFilter();
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
    }

    @Override
    protected void onResume() {
        MainApplication.setCurrentActivity(this);
        super.onResume();
    }
}
