/*
 * Binds one User into a grid cell of a FastAdapter list. withUser stores the user, getViewHolder
 * wraps the inflated item_grid_user layout in a ViewHolder that finds its four views once, and
 * bindView fills those views each time the cell is bound. user must therefore be set before the
 * item reaches the adapter. The photo is loaded through Glide from a URL built from username and
 * seed. A tap starts ProfileActivity with the member's id under the "userId" extra.
 */
package com.quadaren.hotmale.grid.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.User;
import com.quadaren.hotmale.user_profile_grid.ProfileActivity;
import com.quadaren.hotmale.utils.Utils;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

/**
 * One member cell of the grid: photo, name, online state and distance. A tap opens the member's
 * profile.
 */
public class GridItem extends AbstractItem<GridItem, GridItem.ViewHolder> {

    /**
     * Must be non-null by the time bindView runs, because bindView and the click listener read it
     * directly.
     */
    public User user;

    /**
     * Returns this so creation chains: new GridItem().withUser(u).
     */
    public GridItem withUser(User user) {
        this.user = user;
        return this;
    }

    @Override
    public int getType() {
        // FastAdapter tells item kinds apart by this id, so it must differ from the ids of other
        // item types in the same adapter.
        return R.id.grid_item_id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_grid_user;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        // Taken from the item view, so the string lookup, Glide and the click listener all use the
        // context hosting the grid.
        final Context context = viewHolder.itemView.getContext();
        viewHolder.txtUserName.setText(user.getUsername());
        viewHolder.imgOnline.setImageResource(user.isOnline() ? R.drawable.ic_online : R.drawable.ic_offline);
        viewHolder.txtDistance.setText(context.getString(R.string.grid_distance, user.getDistance()));

        // Without a seed there is no photo URL; the placeholder is shown instead.
        if (Utils.isEmptyValue(user.getSeed())) {
            Glide.with(context)
                    .load(R.drawable.ic_user_h)
                    .centerCrop()
                    .into(viewHolder.imgPhoto);
        } else {
            // SMALL is the size used for a grid cell. DiskCacheStrategy.ALL keeps the image on
            // disk, so rebinding a recycled cell while scrolling does not download it again.
            Glide.with(context)
                    .load(Utils.getPhotoUrl(user.getUsername(), user.getSeed(), Utils.Size.SMALL))
                    .centerCrop()
                    .placeholder(R.drawable.ic_user_h)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.imgPhoto);
        }

        // A new listener replaces the one left by whichever item this recycled view showed before,
        // so a tap always opens the user currently bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ProfileActivity.class)
                        .putExtra("userId", user.getId()));
            }
        });
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected ImageView imgPhoto;
        protected ImageView imgOnline;
        protected TextView txtUserName;
        protected TextView txtDistance;

        public ViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused across binds, which is why
            // bindView never calls findViewById.
            imgPhoto = (ImageView) itemView.findViewById(R.id.grid_img_photo);
            imgOnline = (ImageView) itemView.findViewById(R.id.grid_img_online);
            txtUserName = (TextView) itemView.findViewById(R.id.grid_txt_username);
            txtDistance = (TextView) itemView.findViewById(R.id.grid_txt_distance);
        }
    }
}
