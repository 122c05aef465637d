package com.quadaren.hotmale.perks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-page pager; back and showNextPage each move one page, and back from the first page leaves the
 * screen.
 */
public class PerksActivity extends AppCompatActivity implements PerksContract.Callback {

    private static final String TAG = "PerksActivity";

    private PerksContract.Callback listener;

    private ViewPager pager;
    private PagerAdapter adapter;

    /**
     * Holds the pages by position, as the page-change listener looks them up: new pages in the
     * order getItem creates them (page 0 first), restored ones where instantiateItem puts them.
     */
    private List<PerksFragment> fragments;


    public PerksActivity() {
        fragments = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_perks);

        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);

        ButterKnife.bind(this);

        listener = this;

        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new PerksPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                Log.e("OnPageChange", "onPageSelected: " + position);

                // Pages may not exist yet when this runs, so an empty list is skipped.
                if(!Utils.isEmptyValue(fragments) && fragments.get(position) != null)
                    fragments.get(position).onSelected();
            }
        });
    }

    private class PerksPagerAdapter extends FragmentPagerAdapter {

        public PerksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Log.e("PerksSlidePagerAdapter", "getItem: "+ position);

            PerksFragment fragment = PerksFragment.newInstance();

            fragment.setCallback(listener);
            fragment.setFirstPage(position == 0);
            // The page keeps its presenter; no reference is kept here.
            new PerksPresenter(fragment);

            fragments.add(fragment);

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PerksFragment fragment = (PerksFragment) super.instantiateItem(container, position);
            // After a recreation the fragment manager restores the pages without getItem: each is
            // wired here and kept at its position, and the page shown is told it is selected, as
            // the pager told that before the page was there.
            if (!fragments.contains(fragment)) {
                fragment.setCallback(listener);
                new PerksPresenter(fragment);
                fragments.add(Math.min(position, fragments.size()), fragment);
                if (position == pager.getCurrentItem()) fragment.onSelected();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        Log.e(TAG, "onSupportNavigateUp: ");

        goBack();
        return true;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    public void goBack() {

        // Back only leaves from the first page; on any other page it steps back one.
        if(pager.getCurrentItem() == 0) {

            if(MainActivity.isInstantiated()) {

                super.onBackPressed();

                overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
            }
            else {

                // With no live MainActivity, start one first so finishing this screen does not
                // close the app.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);

                super.onBackPressed();
            }
        }
        else
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on every resume, so returning to this screen makes it current again.
        MainApplication.setCurrentActivity(this);
    }

    @Override
    public void showNextPage() {
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

}
