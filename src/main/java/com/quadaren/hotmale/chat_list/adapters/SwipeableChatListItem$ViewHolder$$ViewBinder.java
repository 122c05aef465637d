/*
 * Binds the chat row holder's ten view fields to the views of the row layout and releases them
 * again. bind looks each id up in source through the finder. Where a field is narrower than View,
 * it casts the view to the field's type, then assigns it; unbind sets the same fields back to
 * null.
 */
package com.quadaren.hotmale.chat_list.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SwipeableChatListItem$ViewHolder$$ViewBinder<T extends SwipeableChatListItem.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not present in source, and the quoted text names the
    // field in that failure.
    view = finder.findRequiredView(source, R.id.swipe_result_content, "field 'swipeResultContent'");
    target.swipeResultContent = view;
    view = finder.findRequiredView(source, R.id.swiped_text, "field 'swipedText'");
    target.swipedText = (TextView) finder.castView(view, R.id.swiped_text, "field 'swipedText'");
    view = finder.findRequiredView(source, R.id.swiped_action, "field 'swipedAction'");
    target.swipedAction = (TextView) finder.castView(view, R.id.swiped_action, "field 'swipedAction'");
    view = finder.findRequiredView(source, R.id.item_content, "field 'itemContent'");
    target.itemContent = view;
    // The ids imgProfile and iconOnLine map to differently named fields, imgUser and imgOnline. A
    // renamed id must change both here and in the holder's @Bind annotation.
    view = finder.findRequiredView(source, R.id.imgProfile, "field 'imgUser'");
    target.imgUser = (CircleImageView) finder.castView(view, R.id.imgProfile, "field 'imgUser'");
    view = finder.findRequiredView(source, R.id.iconOnLine, "field 'imgOnline'");
    target.imgOnline = (ImageView) finder.castView(view, R.id.iconOnLine, "field 'imgOnline'");
    view = finder.findRequiredView(source, R.id.txtMessageUserName, "field 'userName'");
    target.userName = (TextView) finder.castView(view, R.id.txtMessageUserName, "field 'userName'");
    view = finder.findRequiredView(source, R.id.txtMessageDate, "field 'lastMessageDate'");
    target.lastMessageDate = (TextView) finder.castView(view, R.id.txtMessageDate, "field 'lastMessageDate'");
    view = finder.findRequiredView(source, R.id.txtMessage, "field 'lastMessage'");
    target.lastMessage = (TextView) finder.castView(view, R.id.txtMessage, "field 'lastMessage'");
    view = finder.findRequiredView(source, R.id.tvMessagesCount, "field 'messagesCount'");
    target.messagesCount = (TextView) finder.castView(view, R.id.tvMessagesCount, "field 'messagesCount'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every field drops the holder's references to the row's views.
    target.swipeResultContent = null;
    target.swipedText = null;
    target.swipedAction = null;
    target.itemContent = null;
    target.imgUser = null;
    target.imgOnline = null;
    target.userName = null;
    target.lastMessageDate = null;
    target.lastMessage = null;
    target.messagesCount = null;
  }
}
