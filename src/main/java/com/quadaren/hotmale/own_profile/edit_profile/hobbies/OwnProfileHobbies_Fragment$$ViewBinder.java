/*
 * Binds the fragment's toolbar title, save button and six MultiSpinner fields to their views by
 * resource id, and clears them again. bind looks up each id with findRequiredView, which fails
 * with the quoted field name if the layout lacks that view, then casts the view to the field's
 * type with castView. unbind sets every bound field back to null.
 */
package com.quadaren.hotmale.own_profile.edit_profile.hobbies;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;
import com.quadaren.hotmale.utils.views.MultiSpinner;

public class OwnProfileHobbies_Fragment$$ViewBinder<T extends OwnProfileHobbies_Fragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is assigned right after its lookup, so a missing id stops binding with the earlier
   * fields already set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profileEditToolbarTitle, "field 'tv_ToolbarTitle'");
    target.tv_ToolbarTitle = finder.castView(view, R.id.profileEditToolbarTitle, "field 'tv_ToolbarTitle'");
    view = finder.findRequiredView(source, R.id.toolbarBtnSave, "field 'ib_SaveEdit'");
    target.ib_SaveEdit = finder.castView(view, R.id.toolbarBtnSave, "field 'ib_SaveEdit'");
    view = finder.findRequiredView(source, R.id.mspActivitiesProfile, "field 'mspActivities'");
    target.mspActivities = finder.castView(view, R.id.mspActivitiesProfile, "field 'mspActivities'");
    view = finder.findRequiredView(source, R.id.mspEntertainmentProfile, "field 'mspEntertainment'");
    target.mspEntertainment = finder.castView(view, R.id.mspEntertainmentProfile, "field 'mspEntertainment'");
    view = finder.findRequiredView(source, R.id.mspMusicProfile, "field 'mspMusic'");
    target.mspMusic = finder.castView(view, R.id.mspMusicProfile, "field 'mspMusic'");
    view = finder.findRequiredView(source, R.id.mspHealthProfile, "field 'mspHealth'");
    target.mspHealth = finder.castView(view, R.id.mspHealthProfile, "field 'mspHealth'");
    view = finder.findRequiredView(source, R.id.mspHomeProfile, "field 'mspHome'");
    target.mspHome = finder.castView(view, R.id.mspHomeProfile, "field 'mspHome'");
    view = finder.findRequiredView(source, R.id.mspIntoProfile, "field 'mspInto'");
    target.mspInto = finder.castView(view, R.id.mspIntoProfile, "field 'mspInto'");
  }

  /**
   * After this the fragment's bound fields are null, so code touching the spinners or toolbar must
   * run between bind and unbind.
   */
  @Override public void unbind(T target) {
    target.tv_ToolbarTitle = null;
    target.ib_SaveEdit = null;
    target.mspActivities = null;
    target.mspEntertainment = null;
    target.mspMusic = null;
    target.mspHealth = null;
    target.mspHome = null;
    target.mspInto = null;
  }
}
