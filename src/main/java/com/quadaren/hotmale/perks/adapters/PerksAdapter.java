/*
 * Shows a selectable list of Perk items in a RecyclerView, each row with a name, a USD price and a
 * radio button. A single selectedPosition marks the highlighted row; bind styles each row from it,
 * and a row tap first notifies the inherited item click listener, then moves the selection and
 * rebinds the whole list so only one row stays highlighted.
 */
package com.quadaren.hotmale.perks.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.Perk;
import com.quadaren.hotmale.utils.DrawableUtils;
import com.quadaren.hotmale.utils.ui.BaseListAdapter;

import java.util.Currency;
import java.util.Locale;

public class PerksAdapter extends BaseListAdapter {

    private Context context;
    /**
     * Starts at 0, so the first row is selected before any tap.
     */
    private int selectedPosition = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ViewHolder) holder, position);
    }

    public PerksAdapter(Context c) { this.context = c; }

    protected boolean isSelected(int position) {
        return position == selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void bind(final ViewHolder h, final int p) {
        Perk item = (Perk) getItem(p);
        h.txtPromoName.setText(DrawableUtils.formatText(item.getName()));
        // The symbol always comes from US dollars, whatever the default locale; for example a
        // symbol "US$" becomes "$", and a price of 4.99 shows as "$ 4.99".
        Currency currencies = Currency.getInstance(new Locale("en", "US"));
        // drop the "US" prefix some locales put in front of the dollar sign
        String symbol = currencies.getSymbol().replace("US", "");
        String price = String.format(Locale.getDefault(), "%s %s", symbol, item.getPriceUsd());
        h.txtPromoPrice.setText(price);
        // Both branches set every styled property because rows are recycled, so a row that was
        // selected keeps none of its highlight when rebound.
        if (isSelected(p)) {
            h.rb_perk_item.setChecked(true);
            h.rl_perk_item.setBackgroundColor(DrawableUtils.getColor(context, R.color.blue_grey_100));
            h.txtPromoName.setTextColor(DrawableUtils.getColor(context, R.color.primary_text_black));
            h.txtPromoPrice.setTextColor(DrawableUtils.getColor(context, R.color.primary_text_black));
            h.txtPromoName.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            h.txtPromoPrice.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            h.rb_perk_item.setChecked(false);
            h.rl_perk_item.setBackgroundColor(DrawableUtils.getColor(context, R.color.transparent));
            h.txtPromoName.setTextColor(DrawableUtils.getColor(context, R.color.secondary_text_black));
            h.txtPromoPrice.setTextColor(DrawableUtils.getColor(context, R.color.secondary_text_black));
            h.txtPromoName.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            h.txtPromoPrice.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        // The listener captures p from this bind; itemClickListener runs before
        // setSelectedPosition, so during that callback selectedPosition still holds the previous
        // row.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, items.get(p), p);
                setSelectedPosition(p);
                // notifyDataSetChanged rebinds all rows so the old selection loses its highlight
                // and the new one gains it.
                notifyDataSetChanged();
            }
        });
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_perks, parent, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.perk_item) RelativeLayout rl_perk_item;
        @Bind(R.id.rb_perk_item) RadioButton rb_perk_item;
        @Bind(R.id.txtPromoName) TextView txtPromoName;
        @Bind(R.id.txtPromoPrice) TextView txtPromoPrice;
        ViewHolder(View v) {
            super(v);
            // Populates the @Bind fields through PerksAdapter$ViewHolder$$ViewBinder.
            ButterKnife.bind(this, v);
        }
    }

}
