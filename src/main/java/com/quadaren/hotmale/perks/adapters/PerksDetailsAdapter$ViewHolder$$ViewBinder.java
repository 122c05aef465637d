/*
 * Fills a PerksDetailsAdapter.ViewHolder's four view fields from its row layout and clears them
 * again on unbind.
 */
package com.quadaren.hotmale.perks.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class PerksDetailsAdapter$ViewHolder$$ViewBinder<T extends PerksDetailsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each field is looked up by the id of the same name; findRequiredView fails with the
        // quoted description when that id is absent, and castView when the view does not match the
        // field's type.
        view = finder.findRequiredView(source, R.id.perk_detail_item, "field 'perk_detail_item'");
        target.perk_detail_item = finder.castView(view, R.id.perk_detail_item, "field 'perk_detail_item'");
        view = finder.findRequiredView(source, R.id.iv_perk_icon, "field 'iv_perk_icon'");
        target.iv_perk_icon = finder.castView(view, R.id.iv_perk_icon, "field 'iv_perk_icon'");
        view = finder.findRequiredView(source, R.id.txt_perk_title, "field 'txt_perk_title'");
        target.txt_perk_title = finder.castView(view, R.id.txt_perk_title, "field 'txt_perk_title'");
        view = finder.findRequiredView(source, R.id.txt_perk_detail, "field 'txt_perk_detail'");
        target.txt_perk_detail = finder.castView(view, R.id.txt_perk_detail, "field 'txt_perk_detail'");
    }

    @Override public void unbind(T target) {
        // Setting the fields to null drops the holder's references to the row's views.
        target.perk_detail_item = null;
        target.iv_perk_icon = null;
        target.txt_perk_title = null;
        target.txt_perk_detail = null;
    }
}
