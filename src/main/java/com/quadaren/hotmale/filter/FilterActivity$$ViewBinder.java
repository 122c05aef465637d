/*
 * Binds FilterActivity's toolbar and its title TextView from the inflated layout by id;
 * ButterKnife.bind(this) in FilterActivity runs bind, and findRequiredView fails the whole bind if
 * either view is missing. unbind sets both fields back to null.
 */
package com.quadaren.hotmale.filter;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class FilterActivity$$ViewBinder<T extends com.quadaren.hotmale.filter.FilterActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbarFilter, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbarFilter, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.filterToolbarTitle, "field 'tv_FilterToolbarTitle'");
        target.tv_FilterToolbarTitle = finder.castView(view, R.id.filterToolbarTitle, "field 'tv_FilterToolbarTitle'");
    }

    @Override public void unbind(T target) {
        target.mToolbar = null;
        target.tv_FilterToolbarTitle = null;
    }
}
