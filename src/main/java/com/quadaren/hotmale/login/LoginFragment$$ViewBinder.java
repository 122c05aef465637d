/*
 * Connects LoginFragment's @Bind fields to the views of its layout when ButterKnife.bind(this,
 * view) runs, and clears them again on ButterKnife.unbind. bind looks up each id in the source and
 * casts the view to the field's type. Because each view is required, a missing view stops binding
 * with an exception; the quoted field name appears in that exception. unbind sets every field back
 * to null. After onDestroyView, that is why the fragment checks pbLoading and etUsername for null.
 */
package com.quadaren.hotmale.login;

import android.view.View;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loginMessage, "field 'tvMessage'");
    target.tvMessage = finder.castView(view, R.id.loginMessage, "field 'tvMessage'");
    view = finder.findRequiredView(source, R.id.loginUsername, "field 'etUsername'");
    target.etUsername = finder.castView(view, R.id.loginUsername, "field 'etUsername'");
    view = finder.findRequiredView(source, R.id.loginPassword, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.loginPassword, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.loginPasswordConfirm, "field 'etPasswordConfirm'");
    target.etPasswordConfirm = finder.castView(view, R.id.loginPasswordConfirm, "field 'etPasswordConfirm'");
    view = finder.findRequiredView(source, R.id.loginEmail, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.loginEmail, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.loginNewPassword, "field 'etNewPassword'");
    target.etNewPassword = finder.castView(view, R.id.loginNewPassword, "field 'etNewPassword'");
    view = finder.findRequiredView(source, R.id.loginButton, "field 'btnGo'");
    target.btnGo = finder.castView(view, R.id.loginButton, "field 'btnGo'");
    view = finder.findRequiredView(source, R.id.loginProgress, "field 'pbLoading'");
    target.pbLoading = finder.castView(view, R.id.loginProgress, "field 'pbLoading'");
  }

  /**
   * Runs from the fragment's onDestroyView so it holds no views of a destroyed layout. Any
   * callback that can arrive afterwards must check these fields for null.
   */
  @Override public void unbind(T target) {
    target.tvMessage = null;
    target.etUsername = null;
    target.etPassword = null;
    target.etPasswordConfirm = null;
    target.etEmail = null;
    target.etNewPassword = null;
    target.btnGo = null;
    target.pbLoading = null;
  }
}
