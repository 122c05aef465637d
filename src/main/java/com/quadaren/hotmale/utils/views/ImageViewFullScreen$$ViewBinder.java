/*
 * Binds the photo view and the loading progress bar of ImageViewFullScreen to the views with
 * matching ids in the given source, and clears both fields on unbind.
 */
package com.quadaren.hotmale.utils.views;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

import uk.co.senab.photoview.PhotoView;

public class ImageViewFullScreen$$ViewBinder<T extends ImageViewFullScreen> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This lookup fails if the id is missing from the source; the field description names that
    // field in the error message.
    view = finder.findRequiredView(source, R.id.iv_photo, "field 'photoView'");
    target.photoView = finder.<PhotoView>castView(view, R.id.iv_photo, "field 'photoView'");
    view = finder.findRequiredView(source, R.id.pb_loadingPicture, "field 'pb_loadingPicture'");
    target.pb_loadingPicture = finder.<ProgressBar>castView(view, R.id.pb_loadingPicture, "field 'pb_loadingPicture'");
  }

  @Override public void unbind(T target) {
    // Dropping the references keeps the target from holding views after unbinding.
    target.photoView = null;
    target.pb_loadingPicture = null;
  }
}
