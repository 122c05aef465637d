/*
 * Looks up blurLockView and blurMask by id in source, casts them and assigns them to the target's
 * fields; findRequiredView fails when a view is missing, and unbind clears both fields so the
 * activity drops its view references.
 */
package com.quadaren.hotmale.app_lock;

import android.view.View;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class LockActivity$$ViewBinder<T extends LockActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.blurLockView, "field 'blurLockView'");
    target.blurLockView = finder.castView(view, R.id.blurLockView, "field 'blurLockView'");
    view = finder.findRequiredView(source, R.id.blurMask, "field 'blurMask'");
    target.blurMask = finder.castView(view, R.id.blurMask, "field 'blurMask'");
  }

  @Override public void unbind(T target) {
    target.blurLockView = null;
    target.blurMask = null;
  }
}
