/*
 * Holds a master list of items and a filtered copy that the RecyclerView actually shows. Every
 * add, addAll, clear and clearFilter rebuilds the copy through applyFilter, which then runs the
 * onFilterChanged hook. Subclasses narrow the copy by overriding matchesFilter. getItem,
 * getItemCount and the bound click listener all index the filtered copy, not the master list.
 */
package com.quadaren.hotmale.utils.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseListAdapter<M, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * Master list of everything added; filteredItems is rebuilt from it and is the list that
     * positions refer to.
     */
    protected ArrayList<M> items = new ArrayList<>();
    protected ArrayList<M> filteredItems = new ArrayList<>();
    protected ItemClickListener<M> itemClickListener;

    private View emptyView;
    protected String filterText = "";

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }

    };

    /**
     * The default accepts every item, so a non-empty filter keeps the whole list until a subclass
     * overrides this.
     */
    protected boolean matchesFilter(M item, String filter) {
        return true;
    }

    /**
     * Runs after each rebuild of filteredItems; the base version does nothing.
     */
    protected void onFilterChanged() {
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // Shows the empty view only when the filtered count is zero.
            emptyView.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void setItemClickListener(ItemClickListener<M> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void clearFilter() {
        this.filterText = "";
        applyFilter();
    }

    // Rebuilds filteredItems from items using the current filter text
    private void applyFilter(){
        // A null filterText is treated as an empty filter here.
        if (filterText == null) {
            filterText = "";
        }
        // Example: items [a, b, c] with a non-empty filter that only b matches gives filteredItems
        // [b]; an empty filter copies all three.
        if (!filterText.isEmpty()){
            filteredItems.clear();
            for (M item: items) {
                if (matchesFilter(item, filterText)){
                    filteredItems.add(item);
                }
            }
        } else {
            filteredItems.clear();
            filteredItems.addAll(items);
        }
        onFilterChanged();
    }

    public void add(M item){
        items.add(item);
        applyFilter();
    }

    public void addAll(Collection<? extends M> items) {
        // A null collection is ignored and leaves both lists untouched.
        if (items != null) {
            this.items.addAll(items);
            applyFilter();
        }
    }

    public void clear() {
        // Everything is emptied first; clearFilter then reruns the filter and calls
        // onFilterChanged on the empty lists.
        items.clear();
        filteredItems.clear();
        filterText = null;
        clearFilter();
    }

    /**
     * Positions index the filtered list, matching getItemCount.
     */
    public M getItem(int position){
        return filteredItems.get(position);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {

        // Item click listener
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time, so the item is looked up in the
                    // filtered list as it stands when the click happens.
                    itemClickListener.onItemClick(v, getItem(position), position);
                }
            });
        }
    }

    public interface ItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }
}
