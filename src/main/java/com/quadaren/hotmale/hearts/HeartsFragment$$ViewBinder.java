/*
 * Fills HeartsFragment's list, empty-state and swipe-refresh fields from the inflated view, and
 * clears them on unbind.
 */
package com.quadaren.hotmale.hearts;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class HeartsFragment$$ViewBinder<T extends HeartsFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each findRequiredView fails with the quoted field name when the id is absent from source, so
     * the layout must hold all five views.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rv_hearts, "field 'rv_hearts'");
        target.rv_hearts = finder.castView(view, R.id.rv_hearts, "field 'rv_hearts'");
        view = finder.findRequiredView(source, R.id.rl_EmptyView, "field 'rl_EmptyView'");
        target.rl_EmptyView = finder.castView(view, R.id.rl_EmptyView, "field 'rl_EmptyView'");
        view = finder.findRequiredView(source, R.id.iv_empty_view, "field 'iv_empty_view'");
        target.iv_empty_view = finder.castView(view, R.id.iv_empty_view, "field 'iv_empty_view'");
        view = finder.findRequiredView(source, R.id.tv_empty_view, "field 'tv_empty_view'");
        target.tv_empty_view = finder.castView(view, R.id.tv_empty_view, "field 'tv_empty_view'");
        view = finder.findRequiredView(source, R.id.srl_HeartsFragment, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.srl_HeartsFragment, "field 'swipeRefreshLayout'");
    }

    /**
     * Nulls every bound field; after this the fragment's view fields must not be touched until
     * bind runs again.
     */
    @Override public void unbind(T target) {
        target.rv_hearts = null;
        target.rl_EmptyView = null;
        target.iv_empty_view = null;
        target.tv_empty_view = null;
        target.swipeRefreshLayout = null;
    }
}
