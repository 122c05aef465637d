/*
 * Connects each view field of VaultRequestItem.ViewHolder to the view with the matching id in a
 * row layout, and later releases those references. ButterKnife.bind in the holder's constructor
 * uses it, so the fields are set before the holder attaches its click listener.
 */
package com.quadaren.hotmale.vault_requests.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class VaultRequestItem$ViewHolder$$ViewBinder<T extends VaultRequestItem.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the field when an id is missing from the layout;
   * castView then casts the found view to the field's declared type.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_result_content, "field 'swipeResultContent'");
    target.swipeResultContent = view;
    view = finder.findRequiredView(source, R.id.item_content, "field 'itemContent'");
    target.itemContent = view;
    view = finder.findRequiredView(source, R.id.imgProfile, "field 'imgProfile'");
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
   * Setting every field to null drops the holder's references to the views it was bound to.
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
