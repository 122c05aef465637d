/*
 * Loads the chat list page by page from the API client, turns each page's chats into list items
 * and pushes them to the view; it also deletes chats and then refreshes after a delay. Network
 * calls run on the io scheduler and report on the main thread, where the callbacks share the
 * stored response status and total count. chats keeps the raw chats and chatItems the converted
 * ones, so onLoadStart can show them again without a request. onLoadEnd cancels pending loads,
 * deletes and the refresh timer. A page is recorded with the view only when its response status is
 * "0000".
 */
package com.quadaren.hotmale.chat_list;

import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.chat_list.adapters.SwipeableChatListItem;
import com.quadaren.hotmale.model.Chat;
import com.quadaren.hotmale.model.ChatsHTTP;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.utils.RxRetryWithDelay;
import com.quadaren.hotmale.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Chat list presenter
 */
public class ChatListPresenter implements ChatListContract.PresenterContract {
    private final String TAG = "ChatListPresenter";

    private ChatListContract.ViewContract view;
    /**
     * Holds page loads and deletes; onLoadEnd clears it, which cancels them but leaves the
     * container usable for later calls.
     */
    private CompositeSubscription subscriptions;
    /**
     * Holds only the delayed refresh timers started by scheduleRefresh.
     */
    private CompositeSubscription refreshSubscriptions;

    /**
     * Written by onChatsReceived and read afterwards in onCompleted of the same load to decide
     * whether the page is recorded.
     */
    private String statusCode;
    private String deleteStatusCode;

    /**
     * Taken from the latest non-null response, whatever its status, and returned by getTotalCount.
     */
    private int totalCount = 0;
    /**
     * Raw chats of every page loaded since the last page 0, in load order; chatItems mirrors them
     * as converted items.
     */
    private List<Chat> chats = new ArrayList<>();
    private List<SwipeableChatListItem> chatItems = new ArrayList<>();

    /**
     * The view receives the presenter before the subscription containers exist, so the view must
     * not start a load from inside setPresenter.
     */
    public ChatListPresenter(ChatListContract.ViewContract view) {
        this.view = view;
        this.view.setPresenter(this);
        subscriptions = new CompositeSubscription();
        refreshSubscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadStart() {
        if (chatItems != null && !chatItems.isEmpty()) {
            view.showChatItems(chatItems, true);
        } else if (chats != null && !chats.isEmpty()) {
            Observable<List<SwipeableChatListItem>> items = toChatItems(chats);
            showItems(items, true);
        } else {
            refreshChatList(true);
        }
    }

    @Override
    public void onLoadEnd() {
        if (refreshSubscriptions != null) {
            refreshSubscriptions.clear();
        }
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    @Override
    public void loadChatList(final int page, boolean showProgress) {
        Log.e(TAG, "getChatList: " + page);
        Observable<ChatsHTTP> observable = MainApplication.getApiClient().getChatList(page);
        // With no observable from the API client nothing happens, not even the loading indicator.
        if (observable != null) {
            // Offline only shows the empty view; the request below is still made.
            if (!Utils.isNetworkAvailable(view.getContext())) {
                view.showEmptyView(true);
            }
            // Example: loadChatList(3, true) calls setLoading(true, true), the footer indicator.
            view.setLoading(showProgress, page != 0);
            // retryWhen resubscribes after an error according to RxRetryWithDelay(16, 500), so
            // onError runs only for errors the retry handler passes on.
            subscriptions.add(observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(4 * 4, 500))
                    .subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {
                            view.setLoading(false, page != 0);
                            // setLastLoadedPage already ran in onChatsReceived for a "0000"
                            // status, so this second call repeats the same page.
                            if ("0000".equals(statusCode)) {
                                view.setLastLoadedPage(page);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            view.setLoading(false, page != 0);
                            view.showEmptyView(true);
                        }

                        @Override
                        public void onNext(Object o) {
                            onChatsReceived((ChatsHTTP) o);
                        }

                        // Items are applied only when the status equals "0000" and the response is
                        // not empty. Every other outcome, including a null response, just shows
                        // the empty view; a null response also clears statusCode.
                        public void onChatsReceived(ChatsHTTP chatsResponse) {
                            if (chatsResponse != null) {
                                // Status and total are stored before the status check, so a failed
                                // status still updates totalCount.
                                statusCode = chatsResponse.getStatusCode();
                                totalCount = chatsResponse.getTotalCount();
                                if ("0000".equals(statusCode)) {
                                    view.setLastLoadedPage(page);

                                    if (!chatsResponse.isEmpty()) {
                                        // Guards keep the later clear and addAll from failing if
                                        // either list was dropped.
                                        if (chats == null) {
                                            chats = new ArrayList<>();
                                        }
                                        if (chatItems == null) {
                                            chatItems = new ArrayList<>();
                                        }
                                        // The page-0 branch converts the whole cached list and
                                        // shows it in place of the shown ones. Later pages
                                        // convert only the new chats and append them.
                                        if (page == 0) {
                                            chats.clear();
                                            chatItems.clear();
                                            chats.addAll(chatsResponse.getChatList());
                                            // Example: page 0 with 20 chats leaves chats at 20 and
                                            // converts all 20; page 1 with 20 more makes chats 40
                                            // but converts and appends only those 20.
                                            showItems(toChatItems(chats), true);
                                            Log.e(TAG, "start: " + page + " clear -> list.size: " + chats.size());
                                        } else if (page != 0) {
                                            chats.addAll(chatsResponse.getChatList());
                                            showItems(toChatItems(chatsResponse.getChatList()), false);
                                            Log.e(TAG, "start: " + page + " list.size: " + chats.size());
                                        }
                                    } else {
                                        view.showEmptyView(true);
                                    }
                                } else {
                                    view.showEmptyView(true);
                                }
                            } else {
                                statusCode = null;
                                view.showEmptyView(true);
                            }
                        }
                    }));
        }
    }

    @Override
    public void deleteChats(String userIds, final int refreshDelay) {
        // userIds is passed to the API client unchanged; the presenter does not split it.
        Observable<StatusCode> observable = MainApplication.getApiClient().deleteChat(userIds);
        if (observable != null) {
            // Sharing the load container means onLoadEnd also cancels a delete still in flight.
            subscriptions.add(observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(4 * 4, 500))
                    .subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {
                            // The delete succeeded only if onNext delivered a status with code
                            // "0000". A null status clears deleteStatusCode, so it counts as failed.
                            if ("0000".equals(deleteStatusCode)) {
                                // After a successful delete the list is reloaded from page 0 once
                                // refreshDelay milliseconds pass.
                                scheduleRefresh(refreshDelay, TimeUnit.MILLISECONDS);
                            } else {
                                view.showDeleteError();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            view.showDeleteError();
                        }

                        @Override
                        public void onNext(Object o) {
                            onStatusReceived((StatusCode) o);
                        }

                        public void onStatusReceived(StatusCode status) {
                            if (status != null) {
                                deleteStatusCode = status.getCode();
                            } else {
                                deleteStatusCode = null;
                            }
                        }
                    }));
        }
    }

    /**
     * The last loaded page is set to -1 and the scroll counter to 0 before page 0 loads, so paging
     * starts again from the page-0 response.
     */
    @Override
    public void refreshChatList(boolean showProgress) {
        view.setLastLoadedPage(-1);
        view.resetCurrentPage();
        loadChatList(0, showProgress);
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Conversion runs only when the returned observable is subscribed, on the io thread chosen in
     * showItems. Each item's identifier is the sender's id parsed as a long, for example "42"
     * gives 42. A null sender or a non-numeric id throws inside the loop.
     */
    public Observable<List<SwipeableChatListItem>> toChatItems(final List<Chat> chats) {
        return Observable.create(new Observable.OnSubscribe<List<SwipeableChatListItem>>() {
            @Override
            public void call(Subscriber<? super List<SwipeableChatListItem>> subscriber) {
                emitChatItems(subscriber);
            }

            void emitChatItems(Subscriber<? super List<SwipeableChatListItem>> subscriber) {
                List<SwipeableChatListItem> items = new ArrayList<>();
                try {
                    // A null or empty list emits an empty item list, which showItems turns into
                    // the empty view.
                    if (chats != null && !chats.isEmpty()) {
                        for (int position = 0, size = chats.size(); position < size; position++) {
                            Chat chat = chats.get(position);
                            long identifier = Long.parseLong(chat.getSentUser().getId());
                            items.add(new SwipeableChatListItem().setChat(chat).withIdentifier(identifier));

                        }
                    }
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
                // Nothing is emitted once the subscriber has unsubscribed.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(items);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * This subscription is not added to any container, so onLoadEnd does not cancel it. An empty
     * result shows the empty view. Otherwise the items replace chatItems (replace, the page-0
     * flag) or are added to them on the main thread before they are shown.
     */
    public void showItems(Observable<List<SwipeableChatListItem>> observable, final boolean replace) {
        // Converted items reach chatItems on the main thread, the same thread as the load
        // callbacks.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        onItemsReceived((List<SwipeableChatListItem>) o);
                    }

                    public void onItemsReceived(List<SwipeableChatListItem> items) {
                        if (items == null || items.isEmpty()) {
                            view.showEmptyView(true);
                        } else {
                            if (replace) {
                                chatItems.clear();
                            }
                            chatItems.addAll(items);
                            view.showEmptyView(false);
                            // The view receives only this batch plus the replace flag, not the
                            // full chatItems list.
                            view.showChatItems(items, replace);
                        }
                    }
                });
    }

    @Override
    public List<SwipeableChatListItem> getChatItems() {
        return chatItems;
    }

    /* region Refresh Action */

    private Subscriber<Long> refreshSubscriber = null;

    /**
     * @return the subscriber that refreshes the chat list when the timer fires
     */
    public Subscriber<Long> createRefreshSubscriber() {
        // Unsubscribing the previous subscriber cancels its pending timer. Example: two deletes in
        // quick succession with a 3000 ms delay lead to only one refresh, 3000 ms after the
        // second.
        if (refreshSubscriber != null && !refreshSubscriber.isUnsubscribed()) {
            refreshSubscriber.unsubscribe();
        }
        refreshSubscriber = new Subscriber() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                onRefresh((Long) o);
            }

            public void onRefresh(Long tick) {
                Log.e(TAG, "getRefreshSubscriber.onNext: Triggered");
                // Refreshes without the progress indicator, so the list reloads quietly.
                refreshChatList(false);
            }
        };

        return refreshSubscriber;
    }

    public void scheduleRefresh(long delay, TimeUnit timeUnit) {
        // Observable.timer emits once after the delay, which fires the refresh subscriber a single
        // time.
        refreshSubscriptions.add(Observable.timer(delay, timeUnit)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createRefreshSubscriber()));
    }

    @Override
    public void cancelRefresh() {
        if (refreshSubscriber != null && !refreshSubscriber.isUnsubscribed()) {
            refreshSubscriber.unsubscribe();
        }

        if (refreshSubscriptions != null) {
            refreshSubscriptions.clear();
        }
    }

    /* endregion Refresh Action */
}
