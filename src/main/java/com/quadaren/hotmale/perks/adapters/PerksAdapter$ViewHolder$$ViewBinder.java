/*
 * Fills a PerksAdapter.ViewHolder's four view fields from its row layout and clears them again on
 * unbind.
 */
package com.quadaren.hotmale.perks.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class PerksAdapter$ViewHolder$$ViewBinder<T extends PerksAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent, and
        // castView fails the same way when the view is not the field's type; the row root
        // R.id.perk_item goes into rl_perk_item.
        view = finder.findRequiredView(source, R.id.perk_item, "field 'rl_perk_item'");
        target.rl_perk_item = finder.castView(view, R.id.perk_item, "field 'rl_perk_item'");
        view = finder.findRequiredView(source, R.id.rb_perk_item, "field 'rb_perk_item'");
        target.rb_perk_item = finder.castView(view, R.id.rb_perk_item, "field 'rb_perk_item'");
        view = finder.findRequiredView(source, R.id.txtPromoName, "field 'txtPromoName'");
        target.txtPromoName = finder.castView(view, R.id.txtPromoName, "field 'txtPromoName'");
        view = finder.findRequiredView(source, R.id.txtPromoPrice, "field 'txtPromoPrice'");
        target.txtPromoPrice = finder.castView(view, R.id.txtPromoPrice, "field 'txtPromoPrice'");
    }

    @Override public void unbind(T target) {
        // Nulling the fields drops the holder's references to the row's views.
        target.rl_perk_item = null;
        target.rb_perk_item = null;
        target.txtPromoName = null;
        target.txtPromoPrice = null;
    }
}
