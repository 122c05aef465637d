/*
 * Binds and releases the activity's toolbar field: bind finds the view with id basicInfoToolbar in
 * the given source, casts it to Toolbar and stores it in mToolbar, and unbind sets that field back
 * to null.
 */
package com.quadaren.hotmale.basic_info;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class BasicInfoActivity$$ViewBinder<T extends BasicInfoActivity> implements ButterKnife.ViewBinder<T> {
    public BasicInfoActivity$$ViewBinder() {
    }

    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mToolbar = (Toolbar)((Toolbar)finder.castView((View)finder.findRequiredView(source, R.id.basicInfoToolbar, "field 'mToolbar'"), R.id.basicInfoToolbar, "field 'mToolbar'"));
    }

    public void unbind(T target) {
        target.mToolbar = null;
    }
}
