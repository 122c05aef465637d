/*
 * Copies view references from an inflated chat row into the fields of a ChatItem.ViewHolder, and
 * clears them again. bind looks up each of the sixteen view ids in the source and casts it to the
 * field's type before assigning it. unbind sets the same sixteen fields back to null so the holder
 * no longer keeps those views.
 */
package com.quadaren.hotmale.chat.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;
import com.quadaren.hotmale.utils.views.CircleProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Works for ChatItem.ViewHolder and any subclass of it, since it only touches the fields that
 * ChatItem.ViewHolder declares.
 */
public class ChatItem$ViewHolder$$ViewBinder<T extends ChatItem.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so every one of these ids must exist in the layout being
   * bound, and castView makes the found view match the field's declared type. The quoted text
   * names the target field, so a failed lookup or cast reports that field rather than only the
   * numeric id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.btnLoadOlder = (Button) finder.castView((View) finder.findRequiredView(source, R.id.btnLoadOlder, "field 'btnLoadOlder'"), R.id.btnLoadOlder, "field 'btnLoadOlder'");
    target.pb_LoadMoreLoading = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.pb_LoadMoreLoading, "field 'pb_LoadMoreLoading'"), R.id.pb_LoadMoreLoading, "field 'pb_LoadMoreLoading'");
    target.message_container = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.message_container, "field 'message_container'"), R.id.message_container, "field 'message_container'");
    target.info_container = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.info_container, "field 'info_container'"), R.id.info_container, "field 'info_container'");
    target.lytTxtMessage = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.lytTxtMessage, "field 'lytTxtMessage'"), R.id.lytTxtMessage, "field 'lytTxtMessage'");
    target.lytImgMessaging = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.lytImgMessaging, "field 'lytImgMessaging'"), R.id.lytImgMessaging, "field 'lytImgMessaging'");
    // From here the ids no longer match the field names: txtMessage fills text, txtDate fills
    // date, imgTxtDate fills imgDate, avatar fills imgAvatar and imgMessaging fills img.
    target.text = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtMessage, "field 'text'"), R.id.txtMessage, "field 'text'");
    target.txtInfo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtInfo, "field 'txtInfo'"), R.id.txtInfo, "field 'txtInfo'");
    target.date = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtDate, "field 'date'"), R.id.txtDate, "field 'date'");
    target.imgDate = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.imgTxtDate, "field 'imgDate'"), R.id.imgTxtDate, "field 'imgDate'");
    target.imgAvatar = (CircleImageView) finder.castView((View) finder.findRequiredView(source, R.id.avatar, "field 'imgAvatar'"), R.id.avatar, "field 'imgAvatar'");
    target.img = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.imgMessaging, "field 'img'"), R.id.imgMessaging, "field 'img'");
    target.pb_loadingPicture = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.pb_loadingPicture, "field 'pb_loadingPicture'"), R.id.pb_loadingPicture, "field 'pb_loadingPicture'");
    target.img_pic_error = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_pic_error, "field 'img_pic_error'"), R.id.img_pic_error, "field 'img_pic_error'");
    target.circular_progressBar = (CircleProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.circular_progressBar, "field 'circular_progressBar'"), R.id.circular_progressBar, "field 'circular_progressBar'");
    target.pb_custom_percent = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.pb_custom_percent, "field 'pb_custom_percent'"), R.id.pb_custom_percent, "field 'pb_custom_percent'");
  }

  /**
   * Nulls the same fields that bind filled, one for one, so no bound view stays reachable through
   * the holder.
   */
  @Override public void unbind(T target) {
    target.btnLoadOlder = null;
    target.pb_LoadMoreLoading = null;
    target.message_container = null;
    target.info_container = null;
    target.lytTxtMessage = null;
    target.lytImgMessaging = null;
    target.text = null;
    target.txtInfo = null;
    target.date = null;
    target.imgDate = null;
    target.imgAvatar = null;
    target.img = null;
    target.pb_loadingPicture = null;
    target.img_pic_error = null;
    target.circular_progressBar = null;
    target.pb_custom_percent = null;
  }
}
