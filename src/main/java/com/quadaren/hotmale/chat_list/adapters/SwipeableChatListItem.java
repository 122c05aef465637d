/*
 * Represents one chat as a row in a FastAdapter list and fills the row's views from that chat.
 * bindView draws the sender's photo or a default icon, the name, the last message and its relative
 * time, the online state and the unread count. The row is bold when messages are unread. A nonzero
 * swipeState hides the chat content and shows a removed strip. Clicking its undo text runs the
 * swipeAction passed to the holder.
 */
package com.quadaren.hotmale.chat_list.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.Chat;
import com.quadaren.hotmale.utils.DrawableUtils;
import com.quadaren.hotmale.utils.Utils;
import com.mikepenz.fastadapter.items.AbstractItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SwipeableChatListItem extends AbstractItem<SwipeableChatListItem, SwipeableChatListItem.ViewHolder> {
    /**
     * One shared factory creates every holder for this item type.
     */
    private static final ViewHolderFactory FACTORY = new ViewHolderFactory();

    /**
     * bindView reads chat without a null check, so setChat must run before the item is bound.
     */
    public Chat chat;

    /**
     * 0 shows the normal chat content; any other value shows the swiped strip instead.
     */
    public int swipeState;

    /**
     * Copied onto the holder at each bind, so an undo click runs the action of the item currently
     * bound to that holder.
     */
    private Runnable swipeAction;

    /**
     * Returns this so creation can chain, as toChatItems does with withIdentifier.
     */
    public SwipeableChatListItem setChat(Chat chat) {
        this.chat = chat;

        return this;
    }

    public void setSwipeState(int swipeState) {
        this.swipeState = swipeState;
    }

    public void setSwipeAction(Runnable action) {
        this.swipeAction = action;
    }

    @Override
    public int getType() {
        return R.id.fastadapter_messages_swipable_item_id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.message_item;
    }

    @Override
    public void bindView(final ViewHolder viewHolder, List list) {
        super.bindView(viewHolder, list);
        // All drawing uses the current activity as its context, and happens only while that
        // activity exists and is not finishing; otherwise the holder's views are left untouched.
        Activity activity = MainApplication.getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            DrawableUtils.setBackground(viewHolder.itemView, DrawableUtils.getSelectableBackground(activity, ContextCompat.getColor(activity, R.color.white), ContextCompat.getColor(activity, R.color.accent), true));

            // A photo URL built from username and seed at thumbnail size is loaded only when a
            // seed is present; a failed load falls back to ic_user_h.
            if (chat.getSentUser() != null && !Utils.isEmptyValue(chat.getSentUser().getSeed())) {
                String imageUrl = Utils.getPhotoUrl(chat.getSentUser().getUsername(), chat.getSentUser().getSeed(), Utils.Size.THUMBNAIL);
                Glide.with(activity).load(imageUrl).centerCrop().error(R.drawable.ic_user_h).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.imgUser);
            } else {
                Glide.with(activity).load(Integer.valueOf(R.drawable.ic_user_h)).centerCrop().fitCenter().into(viewHolder.imgUser);
            }

            // Without a user or a name the name is cleared, so a recycled holder does not keep the
            // previous chat's name.
            if (chat.getSentUser() != null && chat.getSentUser().getUsername() != null) {
                viewHolder.userName.setText(chat.getSentUser().getUsername());
            } else {
                viewHolder.userName.setText("");
            }

            // Both branches set the typeface and date color, so a recycled holder never keeps the
            // style of a previous chat.
            if (chat.getCountUnread() > 0) {
                viewHolder.userName.setTypeface(null, Typeface.BOLD);
                viewHolder.lastMessage.setTypeface(null, Typeface.BOLD);
                viewHolder.lastMessageDate.setTextColor(ContextCompat.getColor(activity, R.color.primary));
                viewHolder.lastMessage.setText(chat.getContent());
            } else {
                viewHolder.userName.setTypeface(null, Typeface.NORMAL);
                viewHolder.lastMessage.setTypeface(null, Typeface.NORMAL);
                viewHolder.lastMessageDate.setTextColor(ContextCompat.getColor(activity, R.color.secondary_text_message_grey));
                viewHolder.lastMessage.setText(chat.getContent());

            }

            if (chat.getSentUser() != null && chat.getSentUser().isOnline()) {
                viewHolder.imgOnline.setImageResource(R.drawable.ic_online);
            } else {
                viewHolder.imgOnline.setImageResource(R.drawable.ic_offline);
            }

            String lastDate = "";

            try {
                // Server times are read with the pattern yyyy-MM-dd HH:mm:ss in the Asia/Singapore
                // zone. Text that does not parse, or a null datelast, ends in the catch and leaves
                // the date text empty.
                SimpleDateFormat serverFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                serverFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));

                Date inputDate = serverFormatter.parse(chat.getDatelast());

                SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getDefault());

                String ans = sdf.format(inputDate);
                Date selectedDate = sdf.parse(ans);

                // The span is relative to now and worded for the device locale.
                CharSequence relativeLastDate = DateUtils.getRelativeTimeSpanString(activity, selectedDate.getTime());
                lastDate = relativeLastDate.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.lastMessageDate.setText(lastDate);

            // A positive count is shown with locale digits; zero or less hides the badge and
            // clears its text.
            if (chat.getCountUnread() > 0) {
                viewHolder.messagesCount.setVisibility(View.VISIBLE);
                viewHolder.messagesCount.setText(String.format(Locale.getDefault(), "%d", chat.getCountUnread()));
            } else {
                viewHolder.messagesCount.setVisibility(View.GONE);
                viewHolder.messagesCount.setText("");
            }

            // Exactly one of the two containers is visible for any swipeState.
            viewHolder.swipeResultContent.setVisibility(swipeState != 0 ? View.VISIBLE : View.GONE);
            viewHolder.itemContent.setVisibility(swipeState == 0 ? View.VISIBLE : View.GONE);

            String actionName = null;
            String actionResult = null;

            // Strip texts are filled only when swiped; otherwise the empty strings below clear
            // texts left by a recycled holder.
            if (swipeState != 0) {
                actionName = viewHolder.itemView.getContext().getString(R.string.action_undo);
                actionResult = activity.getString(R.string.action_result_removed);
                viewHolder.swipeResultContent.setBackgroundColor(ContextCompat.getColor(activity, R.color.red_800));
            }

            viewHolder.swipedText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            viewHolder.swipedAction.setTextColor(ContextCompat.getColor(activity, R.color.yellow_a700));
            viewHolder.swipedAction.setText(actionName == null ? "" : actionName);
            viewHolder.swipedText.setText(actionResult == null ? "" : actionResult);

            viewHolder.swipeAction = swipeAction;
        }
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return FACTORY.createViewHolder(v);
    }

    protected static class ViewHolderFactory {
        public ViewHolder createViewHolder(View v) {
            return new ViewHolder(v);
        }
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.swipe_result_content)
        View swipeResultContent;
        @Bind(R.id.swiped_text)
        TextView swipedText;
        @Bind(R.id.swiped_action)
        TextView swipedAction;
        @Bind(R.id.item_content)
        View itemContent;

        @Bind(R.id.imgProfile)
        CircleImageView imgUser;
        @Bind(R.id.iconOnLine)
        ImageView imgOnline;
        @Bind(R.id.txtMessageUserName)
        TextView userName;
        @Bind(R.id.txtMessageDate)
        TextView lastMessageDate;
        @Bind(R.id.txtMessage)
        TextView lastMessage;
        @Bind(R.id.tvMessagesCount)
        TextView messagesCount;

        Runnable swipeAction;

        /**
         * Fields are bound before the listener is set, because the listener is attached to
         * swipedAction. The click reads swipeAction at click time, so each later bind changes what
         * it runs.
         */
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            swipedAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (swipeAction != null) {
                        swipeAction.run();
                    }
                }
            });
        }
    }
}
