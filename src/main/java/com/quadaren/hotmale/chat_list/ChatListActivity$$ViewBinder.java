/*
 * Looks up the toolbar and its title view in the given source and stores them in the target
 * activity's two fields, casting each one to its field type; findRequiredView fails with a message
 * naming the field when an id is missing. unbind sets both fields back to null.
 */
package com.quadaren.hotmale.chat_list;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quadaren.hotmale.R;

public class ChatListActivity$$ViewBinder<T extends ChatListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.toolbar_ChatListActivity, "field 'mToolbar'");
        target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar_ChatListActivity, "field 'mToolbar'");
        view = (View) finder.findRequiredView(source, R.id.simpleToolbarTitle, "field 'tv_ChatsToolbarTitle'");
        target.tv_ChatsToolbarTitle = (TextView) finder.castView(view, R.id.simpleToolbarTitle, "field 'tv_ChatsToolbarTitle'");
    }

    @Override public void unbind(T target) {
        target.mToolbar = null;
        target.tv_ChatsToolbarTitle = null;
    }
}
