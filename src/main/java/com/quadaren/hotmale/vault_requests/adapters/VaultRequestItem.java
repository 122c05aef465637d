/*
 * Models one vault request row for a FastAdapter list: it holds the requesting user and the swipe
 * state, and binds them into a recycled ViewHolder. bindView shows the normal content when
 * swipeAction is zero. That content is the user name, the profile photo and a relative "requested"
 * time. Once swipeAction is non-zero, a coloured result panel with undo text takes its place. The
 * undo Runnable is copied into the holder on every bind, and a click on the undo text runs
 * whatever the holder holds at that moment.
 */
package com.quadaren.hotmale.vault_requests.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quadaren.hotmale.R;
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

public class VaultRequestItem extends AbstractItem<VaultRequestItem, VaultRequestItem.ViewHolder> {
    /**
     * One stateless factory is shared by all items, since creating a holder needs only the
     * inflated view.
     */
    private static final ViewHolderFactory viewHolderFactory = new ViewHolderFactory();
    public User user;
    /**
     * Zero means the row has not been swiped; any other value is treated as an ItemTouchHelper
     * direction by bindView.
     */
    public int swipeAction;
    // Save the undo action for use in ViewHolder.
    private Runnable undoAction;

    public VaultRequestItem() {
    }

    /**
     * Returns this so callers can chain it, as the presenter's toRequestItems does when building
     * the list.
     */
    public VaultRequestItem withUser(User user) {
        this.user = user;

        return this;
    }

    public void setSwipeAction(int swipeAction) {
        this.swipeAction = swipeAction;
    }

    public void setUndoAction(Runnable undoAction) {
        this.undoAction = undoAction;
    }

    @Override
    public int getType() {
        // A fixed resource id identifies this item type to the adapter, so all request rows share
        // holders.
        return R.id.fastadapter_request_swipable_item_id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_vault_heart_request;
    }

    @Override
    public void bindView(ViewHolder holder, List payloads) {
        super.bindView(holder, payloads);

        Context ctx = holder.itemView.getContext();
        // Each bind sets a selectable background from white to the accent colour, so a recycled
        // row never keeps a previous background.
        DrawableUtils.setBackground(holder.itemView, DrawableUtils.getSelectableBackground(ctx, ContextCompat.getColor(ctx, R.color.white), ContextCompat.getColor(ctx, R.color.accent), true));

        String dateLbl = "";
        try {
            // The sent date is parsed in the Asia/Singapore zone, then formatted and parsed again
            // in the device's default zone before being turned into milliseconds.
            SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dbDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
            Date serverDate = dbDateFormat.parse(user.getSentDate());

            SimpleDateFormat localDateFormat = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
            localDateFormat.setTimeZone(TimeZone.getDefault());
            String localDateStr = localDateFormat.format(serverDate);
            Date localDate = localDateFormat.parse(localDateStr);
            long timeInMilis = localDate.getTime();
            // DateUtils turns the millisecond value into a relative phrase measured from the
            // current time.
            CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(ctx, timeInMilis);
            dateLbl = relativeTimeSpanString.toString();
        } catch (Exception e) {
            // Any parse failure leaves dateLbl empty, so the row shows the requested label
            // followed by a single space.
            e.printStackTrace();
        }

        String dateInString = ctx.getString(R.string.label_info_requested) + " " + dateLbl;
        holder.txtDate.setText(dateInString);

        final String name = user.getUsername();
        final String seed = user.getSeed();
        if (name != null)
            holder.txtUserName.setText(name);

        // Only a seed with non-blank text gets a photo request; otherwise the placeholder drawable
        // itself is loaded as the image.
        if (seed != null && !seed.trim().isEmpty()) {
            // The thumbnail-size request shows while the small-size photo loads, with the
            // placeholder displayed before either arrives.
            DrawableTypeRequest<String> thumbnailRequest = Glide.with(ctx).load(Utils.getPhotoUrl(name, seed, Utils.Size.THUMBNAIL));
            Glide.with(ctx)
                    .load(Utils.getPhotoUrl(name, seed, Utils.Size.SMALL))
                    .thumbnail(thumbnailRequest)
                    .centerCrop()
                    .placeholder(R.drawable.ic_user_h)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(holder.imgProfile);
        } else {
            Glide.with(ctx)
                    .load(Integer.valueOf(R.drawable.ic_user_h))
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.imgProfile);
        }

        // Hide "New" label.
        holder.label_new.setVisibility(View.GONE);

        // Exactly one of the two panels is visible: the result panel when swiped, the normal
        // content otherwise.
        holder.swipeResultContent.setVisibility((swipeAction != 0) ? View.VISIBLE : View.GONE);
        holder.itemContent.setVisibility((swipeAction == 0) ? View.VISIBLE : View.GONE);
        String undoActionText = null;
        String actionResultText = null;
        if (swipeAction != 0) {
            undoActionText = holder.itemView.getContext().getString(R.string.action_undo);

            // If ignored, swipe action is 4.
            // Else request approved
            if (swipeAction == ItemTouchHelper.LEFT) {
                actionResultText = ctx.getString(R.string.action_result_ignored);
            } else {
                actionResultText = ctx.getString(R.string.action_result_approved);
            }
            holder.swipeResultContent.setBackgroundColor(ContextCompat.getColor(ctx, (swipeAction == ItemTouchHelper.LEFT) ? R.color.red_800 : R.color.blue_800));
        }
        holder.swipedText.setTextColor(ContextCompat.getColor(ctx, R.color.white));
        holder.swipedAction.setTextColor(ContextCompat.getColor(ctx, R.color.yellow_a700));

        // Unswiped rows get empty strings, which clears any text left over from the row that last
        // used this recycled holder.
        holder.swipedAction.setText(undoActionText == null ? "" : undoActionText);
        holder.swipedText.setText(actionResultText == null ? "" : actionResultText);

        // Attach the undo action to the holder.
        holder.undoAction = undoAction;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        // Holders come from the shared factory, which binds the views and sets up the undo click.
        return viewHolderFactory.create(v);
    }

    /**
     * Holds the row's views for recycling; its fields are filled by ButterKnife.bind in the
     * constructor.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.imgProfile)
        protected CircleImageView imgProfile;
        @Bind(R.id.txtUserName)
        protected TextView txtUserName;
        @Bind(R.id.txtDate)
        protected TextView txtDate;
        // "New" label.
        @Bind(R.id.label_new)
        protected TextView label_new;
        @Bind(R.id.swiped_text)
        protected TextView swipedText;
        @Bind(R.id.swiped_action)
        protected TextView swipedAction;
        @Bind(R.id.swipe_result_content)
        protected View swipeResultContent;
        @Bind(R.id.item_content)
        protected View itemContent;
        // Save the undo action for use in onClick.
        public Runnable undoAction;

        public ViewHolder(View view) {
            super(view);
            // Binding must come before the listener below, because swipedAction is null until
            // ButterKnife fills it.
            ButterKnife.bind(this, view);

            swipedAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // undoAction is read when the click happens, so it runs the action from the
                    // latest bind; a null action makes the click do nothing.
                    if (undoAction != null) {
                        undoAction.run();
                    }
                }
            });
        }
    }

    protected static class ViewHolderFactory {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }
}
