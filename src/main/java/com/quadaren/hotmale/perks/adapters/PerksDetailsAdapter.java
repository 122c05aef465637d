/*
 * Shows PerkDetail items in a RecyclerView, each row an icon, a title and a detail text. bind
 * loads the icon with Glide and tints it only when the item says it is tintable.
 */
package com.quadaren.hotmale.perks.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.PerkDetail;
import com.quadaren.hotmale.utils.DrawableUtils;
import com.quadaren.hotmale.utils.ui.BaseListAdapter;

public class PerksDetailsAdapter extends BaseListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ViewHolder) holder, position);
    }

    public void bind(final ViewHolder h, int position) {
        final Context c = h.itemView.getContext();
        PerkDetail item = (PerkDetail) getItem(position);
        // The icon value is passed as an Integer, which Glide loads as a drawable resource id.
        Glide.with(c).load(Integer.valueOf(item.getPerkIcon())).into(h.iv_perk_icon);
        // The tint is a color resource resolved through ContextCompat; clearing the filter in the
        // other branch matters because rows are recycled, and without it an untinted item would
        // keep the tint of the row bound before it.
        if (item.isTintable()) {
            h.iv_perk_icon.setColorFilter(ContextCompat.getColor(c, item.getTintColor()));
        } else {
            h.iv_perk_icon.clearColorFilter();
        }
        // Title and detail go through DrawableUtils.formatText before display, as perk names do in
        // PerksAdapter.
        h.txt_perk_title.setText(DrawableUtils.formatText(item.getPerkTitle()));
        h.txt_perk_detail.setText(DrawableUtils.formatText(item.getPerkDetail()));
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_perks_detail, parent, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.perk_detail_item) RelativeLayout perk_detail_item;
        @Bind(R.id.iv_perk_icon) ImageView iv_perk_icon;
        @Bind(R.id.txt_perk_title) TextView txt_perk_title;
        @Bind(R.id.txt_perk_detail) TextView txt_perk_detail;
        ViewHolder(View v) {
            super(v);
            // Populates the @Bind fields through PerksDetailsAdapter$ViewHolder$$ViewBinder.
            ButterKnife.bind(this, v);
        }
    }

}
