/*
 * Binds the hearts screen's toolbar and its title TextView into HeartsActivity's fields by view
 * id, and clears them again. bind has to run after the layout is set, because both views are
 * looked up in the given source.
 */
package com.quadaren.hotmale.hearts;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class HeartsActivity$$ViewBinder<T extends HeartsActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar_HeartsActivity, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar_HeartsActivity, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.simpleToolbarTitle, "field 'tv_HeartsToolbarTitle'");
        target.tv_HeartsToolbarTitle = finder.castView(view, R.id.simpleToolbarTitle, "field 'tv_HeartsToolbarTitle'");
    }

    /**
     * Drops both view references so the activity no longer holds them.
     */
    @Override public void unbind(T target) {
        target.mToolbar = null;
        target.tv_HeartsToolbarTitle = null;
    }
}
