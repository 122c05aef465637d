/*
 * Binds the own-profile activity's toolbar and its title text view by resource id in bind. Each
 * view is looked up with findRequiredView and cast to the field's type, and unbind sets both
 * fields back to null.
 */
package com.quadaren.hotmale.own_profile;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class OwnProfileActivity$$ViewBinder<T extends OwnProfileActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbarOwnProfile, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbarOwnProfile, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.simpleToolbarTitle, "field 'tv_ToolbarTitle'");
        target.tv_ToolbarTitle = finder.castView(view, R.id.simpleToolbarTitle, "field 'tv_ToolbarTitle'");
    }

    @Override public void unbind(T target) {
        target.mToolbar = null;
        target.tv_ToolbarTitle = null;
    }
}
