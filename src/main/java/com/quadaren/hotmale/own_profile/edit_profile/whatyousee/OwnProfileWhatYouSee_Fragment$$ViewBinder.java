/*
 * Binds the fragment's ten view fields to their layout views by id and clears them again;
 * ButterKnife.bind(this, v) in the fragment runs bind with the inflated layout as source. Each
 * findRequiredView fails with an exception naming the field if the id is absent from the layout,
 * and castView converts the found view to the field's declared type.
 */
package com.quadaren.hotmale.own_profile.edit_profile.whatyousee;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class OwnProfileWhatYouSee_Fragment$$ViewBinder<T extends OwnProfileWhatYouSee_Fragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The same local is reused for each lookup, and every field is assigned right after its view
    // is found, so a failure partway leaves the earlier fields set.
    View view;
    // The string argument is only used in the failure message.
    view = finder.findRequiredView(source, R.id.profileEditToolbarTitle, "field 'tv_ToolbarTitle'");
    target.tv_ToolbarTitle = finder.castView(view, R.id.profileEditToolbarTitle, "field 'tv_ToolbarTitle'");
    view = finder.findRequiredView(source, R.id.toolbarBtnSave, "field 'ib_SaveEdit'");
    target.ib_SaveEdit = finder.castView(view, R.id.toolbarBtnSave, "field 'ib_SaveEdit'");
    view = finder.findRequiredView(source, R.id.spnHeightProfile, "field 'spnHeight'");
    target.spnHeight = finder.castView(view, R.id.spnHeightProfile, "field 'spnHeight'");
    view = finder.findRequiredView(source, R.id.spnWeightProfile, "field 'spnWeight'");
    target.spnWeight = finder.castView(view, R.id.spnWeightProfile, "field 'spnWeight'");
    view = finder.findRequiredView(source, R.id.spnBuildProfile, "field 'spnBuild'");
    target.spnBuild = finder.castView(view, R.id.spnBuildProfile, "field 'spnBuild'");
    view = finder.findRequiredView(source, R.id.spnRaceProfile, "field 'spnRace'");
    target.spnRace = finder.castView(view, R.id.spnRaceProfile, "field 'spnRace'");
    view = finder.findRequiredView(source, R.id.spnPiercingsProfile, "field 'spnPiercing'");
    target.spnPiercing = finder.castView(view, R.id.spnPiercingsProfile, "field 'spnPiercing'");
    view = finder.findRequiredView(source, R.id.spnTattoesProfile, "field 'spnTattoo'");
    target.spnTattoo = finder.castView(view, R.id.spnTattoesProfile, "field 'spnTattoo'");
    view = finder.findRequiredView(source, R.id.spnBestAttrProfile, "field 'spnBestAttr'");
    target.spnBestAttr = finder.castView(view, R.id.spnBestAttrProfile, "field 'spnBestAttr'");
    view = finder.findRequiredView(source, R.id.spnOccupationProfile, "field 'spnOccupation'");
    target.spnOccupation = finder.castView(view, R.id.spnOccupationProfile, "field 'spnOccupation'");
  }

  @Override
  public void unbind(T target) {
    // Nulls every field set in bind, so after unbind the fragment's view fields all read as null.
    target.tv_ToolbarTitle = null;
    target.ib_SaveEdit = null;
    target.spnHeight = null;
    target.spnWeight = null;
    target.spnBuild = null;
    target.spnRace = null;
    target.spnPiercing = null;
    target.spnTattoo = null;
    target.spnBestAttr = null;
    target.spnOccupation = null;
  }
}
