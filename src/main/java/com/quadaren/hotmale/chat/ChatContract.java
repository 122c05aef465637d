package com.quadaren.hotmale.chat;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.quadaren.hotmale.chat.adapters.ChatItem;
import com.quadaren.hotmale.model.UserInfo;
import com.quadaren.hotmale.socket.message.ChatMessage2;
import com.quadaren.hotmale.utils.ResultCallback;

import java.util.List;

/**
 * Contract between the chat screen and its presenter.
 */
public interface ChatContract {

    interface Presenter {
        UserInfo getUserInfo();

        void loadInitial();

        void release();

        boolean isBusy();

        /**
         * An empty id loads the newest page; a message id loads the page before it.
         */
        void loadHistory(String beforeMsgId);

        void loadNewMessages();

        boolean isOwnOrPartner(String senderId);

        void sendText(String text);

        void onMessageReceived(ChatMessage2 chatMessage);

        void sendPicture(Context context, Uri uri, boolean isRealPath);

        void sendLocation(Location location);

        void sendHeart();

        void approveRequest();

        void setBlocked(boolean blocked);
    }

    /**
     * The presenter hands itself to the view through setPresenter.
     */
    interface View extends ResultCallback<Presenter> {
        /**
         * isHistory marks an older page, which goes above the shown messages; scrollable asks for
         * a scroll to the newest message; replaceAll re-shows a whole list in place of the shown
         * one.
         */
        void showItems(List<ChatItem> items, boolean scrollable, boolean isHistory, boolean replaceAll);

        /**
         * Adds one message at the end and returns its list position.
         */
        int addItem(ChatItem item);

        void setLoading(boolean loading);

        void setFirstMessageId(String firstMessageId);

        void setPictureUploading(boolean uploading, int position, long umid);

        void setHeartSent(boolean sent);

        void showUserUnavailable();

        void showStatusError();

        void showError(int messageRes);
    }
}
