/*
 * Holds one page of chats as received: a status code, the total count across pages and this page's
 * list. isEmpty treats a missing list like an empty one, so callers need no null check.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of the chat list. Read by Gson reflection.
 */
public class ChatsHTTP {

    @Expose
    private String statusCode;
    @Expose
    private int totalCount;
    @Expose
    private List<Chat> chatList;

    public String getStatusCode() {
        return statusCode;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<Chat> getChatList() {
        return chatList;
    }

    public boolean isEmpty() {
        return chatList == null || chatList.isEmpty();
    }
}
