/*
 * Declares the two sides of the chat list screen. The presenter loads pages, deletes chats,
 * schedules refreshes and keeps the converted items. The view shows items, the empty state and
 * loading indicators, and it tracks which page was last loaded.
 */
package com.quadaren.hotmale.chat_list;

import android.content.Context;

import com.quadaren.hotmale.chat_list.adapters.SwipeableChatListItem;
import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

import java.util.List;

/**
 * Contract for chat list
 */
public interface ChatListContract {
    interface PresenterContract extends LoadListener {
        void loadChatList(int page, boolean showProgress);

        void deleteChats(String userIds, int refreshDelay);

        void refreshChatList(boolean showProgress);

        int getTotalCount();

        List<SwipeableChatListItem> getChatItems();

        void cancelRefresh();
    }

    /**
     * View side of the chat list. The presenter hands itself to the view through setPresenter.
     */
    interface ViewContract extends ResultCallback<PresenterContract> {
        void showChatItems(List<SwipeableChatListItem> items, boolean replace);

        void showEmptyView(boolean empty);

        /**
         * The presenter passes footer as true for every page after 0, so only page 0 uses the main
         * progress indicator.
         */
        void setLoading(boolean loading, boolean footer);

        Context getContext();

        void showDeleteError();

        void setLastLoadedPage(int page);

        void resetCurrentPage();
    }
}
