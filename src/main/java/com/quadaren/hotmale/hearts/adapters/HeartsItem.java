/*
 * Represents one heart in a swipeable FastAdapter list and fills its recycled ViewHolder. The item
 * holds the heart, its sender, the current swipe state and an undo action. bindView sets the row's
 * selector background, a relative date, the sender's name and avatar loaded with Glide, and the
 * unread label. It also shows either the normal content or a swipe result panel with an undo
 * button. Binding happens only while a current activity exists and is not finishing; otherwise the
 * holder keeps its previous content. The ViewHolder binds its views with ButterKnife and runs
 * whichever undo action was bound last when the undo button is tapped.
 */
package com.quadaren.hotmale.hearts.adapters;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.Heart;
import com.quadaren.hotmale.model.User;
import com.quadaren.hotmale.utils.DrawableUtils;
import com.quadaren.hotmale.utils.Utils;
import com.mikepenz.fastadapter.items.AbstractItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HeartsItem extends AbstractItem<HeartsItem, HeartsItem.ViewHolder> {

    /**
     * One static factory is shared by all items, since creating a holder needs no per-item state.
     */
    private static final ViewHolderFactory viewHolderFactory = new ViewHolderFactory();
    public User user;
    public Heart heart;
    public int swipeState;
    private Runnable undoAction;

    /**
     * Returns this so an item can be built and filled in one expression. A null heart leaves user
     * as it was.
     */
    public HeartsItem setHeart(Heart heart) {
        this.heart = heart;
        if (this.heart != null) {
            this.user = heart.getSentUser();
        }
        return this;
    }

    public void setSwipeState(int swipeState) {
        this.swipeState = swipeState;
    }

    public void setUndoAction(Runnable undoAction) {
        this.undoAction = undoAction;
    }

    @Override
    public int getType() {
        // FastAdapter uses this id to tell this row type apart from other item types in the same
        // list.
        return R.id.fastadapter_heart_swipable_item_id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_vault_heart_request;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List list) {
        super.bindView(viewHolder, list);

        final Activity currentActivity = MainApplication.getCurrentActivity();
        // Without a live activity nothing is bound, because the colors, strings and Glide loads
        // below all need that activity.
        if (currentActivity != null && !currentActivity.isFinishing()) {

            StateListDrawable selectorDrawable = DrawableUtils.createSelectorDrawable(
                    currentActivity,
                    ContextCompat.getColor(currentActivity, R.color.white),
                    ContextCompat.getColor(currentActivity, R.color.accent),
                    true);

            DrawableUtils.setBackground(viewHolder.itemView, selectorDrawable);

            String dateCreated = "";
            try {
                // The heart's time string is read as a timestamp in the Singapore zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
                Date dateFrom = sdf.parse(heart.getTime());
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
                // sdf2 formats that instant in the device zone and parses it back. The resulting
                // Date's milliseconds are what DateUtils turns into a span relative to now.
                sdf2.setTimeZone(TimeZone.getDefault());
                String sdFMT = sdf2.format(dateFrom);
                Date d = sdf2.parse(sdFMT);
                dateCreated = DateUtils.getRelativeTimeSpanString(currentActivity, d.getTime()).toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            viewHolder.txtDate.setText(dateCreated);

            String userName = null;
            String userSeed = null;
            // Cleared first, so a recycled row never keeps an earlier sender's name.
            viewHolder.txtUserName.setText("");
            if (user != null) {
                userName = user.getUsername();
                userSeed = user.getSeed();
                if (userName != null) {
                    viewHolder.txtUserName.setText(userName);
                }
            }
            // A null or blank seed shows the bundled user icon. Boxing the resource id selects
            // Glide's resource-id overload.
            if (userSeed == null || userSeed.trim().isEmpty()) {
                Glide.with(currentActivity)
                        .load(Integer.valueOf(R.drawable.ic_user_h))
                        .centerCrop()
                        .dontAnimate()
                        .into(viewHolder.imgProfile);
            } else {
                // The thumbnail-size photo is requested alongside the small one, so it can appear
                // first while the larger image is still loading.
                DrawableTypeRequest<String> thumbnailRequest = Glide
                        .with(currentActivity)
                        .load(Utils.getPhotoUrl(userName, userSeed, Utils.Size.THUMBNAIL));

                // The placeholder shows until either photo arrives. DiskCacheStrategy.ALL keeps
                // both the fetched source and the cropped result on disk for later binds.
                Glide
                        .with(currentActivity)
                        .load(Utils.getPhotoUrl(userName, userSeed, Utils.Size.SMALL))
                        .thumbnail(thumbnailRequest)
                        .centerCrop()
                        .placeholder(R.drawable.ic_user_h)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(viewHolder.imgProfile);
            }

            // Only "0" shows the new label; "1", null and any other value hide it.
            String isRead = heart.getIsRead();

            if ("1".equals(isRead)) {
                viewHolder.label_new.setVisibility(View.GONE);
            } else if ("0".equals(isRead)) {
                viewHolder.label_new.setVisibility(View.VISIBLE);
            } else {
                viewHolder.label_new.setVisibility(View.GONE);
            }

            // swipeState: 0 = not swiped, 4 = swiped to remove, 8 = swiped to mark as read
            if (swipeState != ItemTouchHelper.RIGHT || !"1".equals(isRead)) {

                // Exactly one of the swipe result panel and the normal content is visible,
                // depending on whether the row is swiped.
                viewHolder.swipeResultContent.setVisibility(swipeState != 0 ? View.VISIBLE : View.GONE);
                viewHolder.itemContent.setVisibility(swipeState == 0 ? View.VISIBLE : View.GONE);

                String action = null;
                String message = null;
                if (swipeState != 0) {
                    // Any non-zero state other than LEFT is treated as the mark-as-read result,
                    // with a blue background. A left swipe gets red and the removed message.
                    int bgSwipeResultContent = R.color.blue_800;
                    action = viewHolder.itemView.getContext().getString(R.string.action_undo);
                    if (swipeState == ItemTouchHelper.LEFT) {
                        message = currentActivity.getString(R.string.action_result_removed);
                        bgSwipeResultContent = R.color.red_800;
                    } else {
                        message = currentActivity.getString(R.string.action_result_read);
                    }
                    viewHolder.swipeResultContent.setBackgroundColor(ContextCompat.getColor(currentActivity, bgSwipeResultContent));
                }
                viewHolder.swipedText.setTextColor(ContextCompat.getColor(currentActivity, R.color.white));
                viewHolder.swipedAction.setTextColor(ContextCompat.getColor(currentActivity, R.color.yellow_a700));
                // Unswiped rows get empty texts, so a recycled holder does not keep an earlier
                // row's undo label.
                viewHolder.swipedAction.setText(action == null ? "" : action);
                viewHolder.swipedText.setText(message == null ? "" : message);
                // The holder takes this item's undo action, which may be null, so a tap always
                // undoes the row currently bound.
                viewHolder.undoAction = undoAction;
            }
        }
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return viewHolderFactory.create(v);
    }

    protected static class ViewHolderFactory {
        public ViewHolder create(View v) {

            return new ViewHolder(v);
        }
    }

    /**
     * Holds the views of one row, plus the undo action assigned by the most recent bindView.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.item_content)
        protected View itemContent;
        @Bind(R.id.txtUserName)
        protected TextView txtUserName;
        @Bind(R.id.txtDate)
        protected TextView txtDate;
        @Bind(R.id.label_new)
        protected TextView label_new;

        @Bind(R.id.imgProfile)
        protected CircleImageView imgProfile;

        //undo item
        @Bind(R.id.swiped_text)
        protected TextView swipedText;
        @Bind(R.id.swiped_action)
        protected TextView swipedAction;
        @Bind(R.id.swipe_result_content)
        protected View swipeResultContent;

        public Runnable undoAction;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding must run before the listener is set, because swipedAction is null until
            // ButterKnife fills it.
            ButterKnife.bind(this, itemView);

            swipedAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows that were never given an undo action ignore taps on the undo button.
                    if (undoAction != null) {
                        undoAction.run();
                    }
                }
            });
        }
    }
}
