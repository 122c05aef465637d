package com.mikepenz.fastadapter_extensions.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

/**
 * Stand-in: fastadapter-extensions' ProgressItem (not served at a support-library version). A list
 * row holding a centred spinner, built in code.
 */
public class ProgressItem extends AbstractItem<ProgressItem, ProgressItem.ViewHolder> {
    private static final int TYPE = 0x7f0fa001;

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public int getLayoutRes() {
        // Returns no layout because the row is built in getViewHolder(ViewGroup); the library's
        // item returns its own layout resource here and lets the base class inflate it.
        return 0;
    }

    @Override
    public ViewHolder getViewHolder(ViewGroup parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        return getViewHolder(frame);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
