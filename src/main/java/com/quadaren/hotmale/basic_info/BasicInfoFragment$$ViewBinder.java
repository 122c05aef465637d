/*
 * Fills each view field of BasicInfoFragment from the inflated layout and empties those fields
 * again. bind looks up every id as a required view, so a missing id fails at binding time with a
 * message naming the field, and then casts the view to the field's type. unbind nulls the same
 * eight fields. The fragment's null checks rely on this after its view is gone.
 */
package com.quadaren.hotmale.basic_info;

import android.view.View;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class BasicInfoFragment$$ViewBinder<T extends BasicInfoFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field follows the same pair of steps, a required lookup and then a cast. The source is
   * the root view that the fragment inflated.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.basicInfoPhoto, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.basicInfoPhoto, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.basicInfoUploadProgress, "field 'pbUpload'");
    target.pbUpload = finder.castView(view, R.id.basicInfoUploadProgress, "field 'pbUpload'");
    view = finder.findRequiredView(source, R.id.basicInfoUploadText, "field 'tvUpload'");
    target.tvUpload = finder.castView(view, R.id.basicInfoUploadText, "field 'tvUpload'");
    view = finder.findRequiredView(source, R.id.basicInfoDob, "field 'etDob'");
    target.etDob = finder.castView(view, R.id.basicInfoDob, "field 'etDob'");
    view = finder.findRequiredView(source, R.id.basicInfoHeight, "field 'etHeight'");
    target.etHeight = finder.castView(view, R.id.basicInfoHeight, "field 'etHeight'");
    view = finder.findRequiredView(source, R.id.basicInfoWeight, "field 'etWeight'");
    target.etWeight = finder.castView(view, R.id.basicInfoWeight, "field 'etWeight'");
    view = finder.findRequiredView(source, R.id.basicInfoCountry, "field 'spnCountry'");
    target.spnCountry = finder.castView(view, R.id.basicInfoCountry, "field 'spnCountry'");
    view = finder.findRequiredView(source, R.id.basicInfoProgress, "field 'pbSaving'");
    target.pbSaving = finder.castView(view, R.id.basicInfoProgress, "field 'pbSaving'");
  }

  /**
   * Runs through ButterKnife.unbind in onDestroyView, which releases the references to the old
   * view tree.
   */
  @Override public void unbind(T target) {
    target.ivPhoto = null;
    target.pbUpload = null;
    target.tvUpload = null;
    target.etDob = null;
    target.etHeight = null;
    target.etWeight = null;
    target.spnCountry = null;
    target.pbSaving = null;
  }
}
