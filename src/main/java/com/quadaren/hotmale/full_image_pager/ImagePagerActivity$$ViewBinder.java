/*
 * Attaches ImagePagerActivity's six @Bind fields to their views when ButterKnife.bind(this) runs,
 * and nulls them again in unbind. Each view is looked up as required, so a missing id fails
 * binding at once, and the quoted field name is used in that failure's message.
 */
package com.quadaren.hotmale.full_image_pager;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;
import com.quadaren.hotmale.utils.views.HackyViewPager;

public class ImagePagerActivity$$ViewBinder<T extends ImagePagerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for each lookup; every view is found first and then cast to
    // the target field's declared type.
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_ImageViewPagerActivity, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar_ImageViewPagerActivity, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.simpleToolbarTitle, "field 'tv_ToolbarTitle'");
    target.tv_ToolbarTitle = finder.castView(view, R.id.simpleToolbarTitle, "field 'tv_ToolbarTitle'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.rl_profile_img_action_buttons, "field 'rl_ActionButtons'");
    target.rl_ActionButtons = finder.castView(view, R.id.rl_profile_img_action_buttons, "field 'rl_ActionButtons'");
    view = finder.findRequiredView(source, R.id.btnMainPic, "field 'btn_MainPic'");
    target.btn_MainPic = finder.castView(view, R.id.btnMainPic, "field 'btn_MainPic'");
    view = finder.findRequiredView(source, R.id.btnDelete, "field 'btn_DeletePic'");
    target.btn_DeletePic = finder.castView(view, R.id.btnDelete, "field 'btn_DeletePic'");
  }

  @Override
  public void unbind(T target) {
    // Nulling these drops the target's references to its views once unbinding happens.
    target.mToolbar = null;
    target.tv_ToolbarTitle = null;
    target.mViewPager = null;
    target.rl_ActionButtons = null;
    target.btn_MainPic = null;
    target.btn_DeletePic = null;
  }
}
