/*
 * Binds and releases the toolbar of a LoginActivity: bind finds the required toolbar view in the
 * source, casts it and stores it in mToolbar, and unbind clears that field.
 */
package com.quadaren.hotmale.login;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field description is used in the error that Butter Knife raises if the view is absent.
    view = finder.findRequiredView(source, R.id.toolbar_LoginActivity, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar_LoginActivity, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
  }
}
