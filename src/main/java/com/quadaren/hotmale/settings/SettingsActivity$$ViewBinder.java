/*
 * Binds SettingsActivity's toolbar and title fields. bind finds each view by id in the source,
 * fails with the quoted field name when a required view is absent, and casts the view to the
 * field's type. unbind nulls both fields.
 */
package com.quadaren.hotmale.settings;

import android.view.View;

import com.quadaren.hotmale.R;

public class SettingsActivity$$ViewBinder<T extends com.quadaren.hotmale.settings.SettingsActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbarSettings, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbarSettings, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.simpleToolbarTitle, "field 'tv_SettingsToolbarTitle'");
    target.tv_SettingsToolbarTitle = finder.castView(view, R.id.simpleToolbarTitle, "field 'tv_SettingsToolbarTitle'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.tv_SettingsToolbarTitle = null;
  }
}
