/*
 * Finds the five views of the chat list layout in the given source: the swipe refresh container,
 * the RecyclerView, and the empty-state container with its image and text. It stores each one in
 * the fragment's matching field, cast to that field's type. findRequiredView fails with a message
 * naming the field when an id is absent, so a layout without any of these ids cannot be bound.
 */
package com.quadaren.hotmale.chat_list;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class ChatListFragment$$ViewBinder<T extends ChatListFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.srl_ChatListFragment, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.srl_ChatListFragment, "field 'swipeRefreshLayout'");
        view = (View) finder.findRequiredView(source, R.id.rv_chatlist, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.rv_chatlist, "field 'mRecyclerView'");
        view = (View) finder.findRequiredView(source, R.id.rl_EmptyView, "field 'rl_EmptyView'");
        target.rl_EmptyView = (RelativeLayout) finder.castView(view, R.id.rl_EmptyView, "field 'rl_EmptyView'");
        view = (View) finder.findRequiredView(source, R.id.iv_empty_view, "field 'iv_empty_view'");
        target.iv_empty_view = (ImageView) finder.castView(view, R.id.iv_empty_view, "field 'iv_empty_view'");
        view = (View) finder.findRequiredView(source, R.id.tv_empty_view, "field 'tv_empty_view'");
        target.tv_empty_view = (TextView) finder.castView(view, R.id.tv_empty_view, "field 'tv_empty_view'");
    }

    /**
     * Drops all five view references that bind set.
     */
    @Override public void unbind(T target) {
        target.swipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.rl_EmptyView = null;
        target.iv_empty_view = null;
        target.tv_empty_view = null;
    }
}
