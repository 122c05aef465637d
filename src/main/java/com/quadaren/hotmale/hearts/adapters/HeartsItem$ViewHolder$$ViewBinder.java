/*
 * Looks up the eight views of a heart row by their ids and stores them in the matching ViewHolder
 * fields. The button and image fields are cast to their declared types. unbind sets the same
 * fields back to null.
 */
package com.quadaren.hotmale.hearts.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class HeartsItem$ViewHolder$$ViewBinder<T extends HeartsItem.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing from the
    // row, so a layout without one of these views cannot bind.
    view = finder.findRequiredView(source, R.id.swipe_result_content, "field 'swipeResultContent'");
    target.swipeResultContent = view;
    view = finder.findRequiredView(source, R.id.item_content, "field 'itemContent'");
    target.itemContent = view;
    view = finder.findRequiredView(source, R.id.imgProfile, "field 'imgProfile'");
    // castView converts the found view to the field's declared type, for example the circular
    // image for imgProfile, and reports the field name if the type does not match.
    target.imgProfile = finder.castView(view, R.id.imgProfile, "field 'imgProfile'");
    view = finder.findRequiredView(source, R.id.txtUserName, "field 'txtUserName'");
    target.txtUserName = finder.castView(view, R.id.txtUserName, "field 'txtUserName'");
    view = finder.findRequiredView(source, R.id.txtDate, "field 'txtDate'");
    target.txtDate = finder.castView(view, R.id.txtDate, "field 'txtDate'");
    view = finder.findRequiredView(source, R.id.label_new, "field 'label_new'");
    target.label_new = finder.castView(view, R.id.label_new, "field 'label_new'");
    view = finder.findRequiredView(source, R.id.swiped_text, "field 'swipedText'");
    target.swipedText = finder.castView(view, R.id.swiped_text, "field 'swipedText'");
    view = finder.findRequiredView(source, R.id.swiped_action, "field 'swipedAction'");
    target.swipedAction = finder.castView(view, R.id.swiped_action, "field 'swipedAction'");
  }

  /**
   * Nulling every bound field releases the row's views held by this holder.
   */
  @Override public void unbind(T target) {
    target.swipeResultContent = null;
    target.itemContent = null;
    target.imgProfile = null;
    target.txtUserName = null;
    target.txtDate = null;
    target.label_new = null;
    target.swipedText = null;
    target.swipedAction = null;
  }
}
