/*
 * Drives a one-to-one chat screen between the own profile and the partner in userInfo, keeping two
 * parallel caches: messages, which holds the ChatMessage models, and chatItems, which holds the
 * list items handed to the view. Server pages arrive through the API client, are turned into items
 * by buildItems, and are stored and shown by appendItems. Live traffic goes out and comes in over
 * SocketManager, and onMessageReceived appends incoming items one at a time. lastMsgId, the
 * highest partner message id seen, decides which ids loadNewMessages asks for and which of its
 * results are kept. A picture goes through addPictureMessage, compressPicture and uploadPicture,
 * and positionMap matches its socket confirmation back to a list position by umid.
 */
package com.quadaren.hotmale.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.chat.adapters.ChatItem;
import com.quadaren.hotmale.model.ChatMessage;
import com.quadaren.hotmale.model.ChatMessages;
import com.quadaren.hotmale.model.ChatPicture;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.model.UserInfo;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.socket.SocketManager;
import com.quadaren.hotmale.socket.message.ChatMessage2;
import com.quadaren.hotmale.utils.RxRetryWithDelay;
import com.quadaren.hotmale.utils.Utils;

import io.reactivex.functions.Consumer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Rx callbacks here are observed on the Android main thread. The list building inside buildItems
 * runs on the io scheduler chosen by appendItems and updates messages and lastMsgId there.
 */
public class ChatPresenter implements ChatContract.Presenter  {

    private final String TAG = "ChatPresenter";
    private ChatContract.View view;
    private UserInfo userInfo;
    /**
     * Holds the API request and item-building subscriptions. release clears them all at once, and
     * the composite stays usable for later requests.
     */
    private CompositeSubscription subscriptions;
    private UserOwnProfile ownProfile;

    private Subscription subscription;

    /**
     * Total count taken from the last successful history or new-messages response.
     */
    private int totalCount = 0;
    /**
     * True from the start of a history or new-messages request until appendItems finishes, the
     * request fails, or a page comes back empty or null; isBusy reports it.
     */
    private boolean loadingMore;
    private boolean refreshing;
    /**
     * Set only by loadInitial while items are rebuilt from the cached messages, and cleared when
     * appendItems completes or fails.
     */
    private boolean cacheLoading;
    /**
     * lastMsgId is a numeric string compared with Integer.parseInt in isNewerMsgId. statusCode
     * holds the code of whichever request answered last. firstMessageId comes from the latest
     * non-empty history page and is passed to the view.
     */
    private String lastMsgId, statusCode, firstMessageId;

    /**
     * Older pages are inserted at index 0, and new or live messages are appended, so the list
     * follows the order the view shows.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * Items already given to the view, kept in the same order so that loadInitial can show them
     * again without a request.
     */
    private List<ChatItem> chatItems = new ArrayList<>();
    /**
     * Maps a picture's umid to the adapter position that view.addItem returned for it.
     * addPictureMessage fills it, onMessageReceived reads it, and reloadMessages replaces it with
     * an empty map.
     */
    private Map<Long, Integer> positionMap = new HashMap<>();

    /**
     * The presenter registers itself on the view before anything loads. ownProfile may still be
     * null here; in that case onMessageReceived ignores socket messages, and addPictureMessage
     * tries to fetch the profile again.
     */
    public ChatPresenter(ChatContract.View view, UserInfo userInfo) {
        this.view = view;
        this.userInfo = userInfo;
        this.view.setPresenter(this);
        this.ownProfile = MainApplication.getOwnProfileOrService();
        this.positionMap = new HashMap<>();
        this.subscriptions = new CompositeSubscription();
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Picks the cheapest source. Cached items are shown again with replaceAll set. Cached messages
     * without items are rebuilt with both buildItems flags false, which leaves messages and
     * lastMsgId untouched and keeps cacheLoading on until appendItems ends. The server is asked
     * for the first page only when both caches are empty.
     */
    @Override
    public void loadInitial() {
        if (chatItems != null && !chatItems.isEmpty()) {
            view.showItems(chatItems, false, false, true);
        } else if (messages != null && !messages.isEmpty()) {
            cacheLoading = true;
            appendItems(buildItems(messages, false, false), false, false, true);
        } else {
            reloadMessages();
        }
    }

    /**
     * Pending work is cancelled first, then every subscription in the composite is unsubscribed.
     * cancelPending nulls its fields, so a second call does nothing extra there.
     */
    @Override
    public void release() {
        cancelPending();
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    /**
     * A message id counts only when it is non-empty and not "0"; for example "17" is valid, while
     * "0" and an empty string are not.
     */
    public boolean isValidMsgId(String msgId) {
        boolean result = false;
        if (!Utils.isEmptyValue(msgId) && !"0".equals(msgId)) {
            result = true;
        }
        return result;
    }

    /**
     * Without a stored lastMsgId, any valid id is newer. Otherwise both strings are parsed as
     * ints, and only a strictly larger id wins: with lastMsgId "42", "43" is newer, while "42" and
     * "41" are not. An invalid id is never newer, and a non-numeric id makes parseInt throw
     * NumberFormatException.
     */
    public boolean isNewerMsgId(String msgId) {
        boolean result = true;
        boolean isValid = isValidMsgId(msgId);
        if (Utils.isEmptyValue(lastMsgId) && isValid) {
            return true;
        } else {
            if (!isValid) {
                result = false;
            } else {
                int lastID = Integer.parseInt(lastMsgId);
                int cID = Integer.parseInt(msgId);
                if (cID <= lastID) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Busy while cached items are rebuilt or a server page is loading; refreshing is also part of
     * the check.
     */
    @Override
    public boolean isBusy() {
        return cacheLoading || refreshing || loadingMore;
    }

    /**
     * Requests the page before beforeMsgId. Without a partner id, the view is told the user is
     * unavailable and nothing is requested.
     */
    @Override
    public void loadHistory(String beforeMsgId) {
        if (userInfo == null || Utils.isEmptyValue(userInfo.getId())) {
            view.showUserUnavailable();
            return;
        }
        // Set before subscribing, so isBusy stays true through both the request and the item build
        // that follows it.
        loadingMore = true;
        Observable<ChatMessages> observable = MainApplication.getApiClient().getChatWith(userInfo.getId(), beforeMsgId);
        // The request runs on io and its result is handled on the main thread. Failures are
        // resubscribed as RxRetryWithDelay(16, 500L) decides before onError is reached.
        subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500L))
                .subscribe(new Subscriber<ChatMessages>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only once retrying gives up. It clears the busy flag and the
                        // view's loading state, and no items change.
                        loadingMore = false;
                        view.setLoading(false);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ChatMessages chatMessages) {
                        handleMessages(chatMessages);
                    }

                    // Only "0000" and "0600" are acted on. Any other status code updates
                    // statusCode and leaves loadingMore as it was.
                    public void handleMessages(ChatMessages chatMessages) {
                        if (chatMessages != null) {
                            statusCode = chatMessages.getStatusCode();
                            if ("0000".equals(statusCode)) {
                                totalCount = chatMessages.getTotalCount();
                                // A partner without an avatar seed takes the one from the
                                // response, and the updated userInfo is stored through
                                // MainApplication.setUserInfo.
                                if (Utils.isEmptyValue(userInfo.getSeed())) {
                                    // update seed
                                    userInfo.setSeed(chatMessages.getAvatarSeed());
                                    MainApplication.setUserInfo(userInfo);
                                }
                                if (messages == null) {
                                    messages = new ArrayList<>();
                                }
                                if (chatItems == null) {
                                    chatItems = new ArrayList<>();
                                }
                                if (!chatMessages.isEmpty()) {
                                    firstMessageId = chatMessages.getFirstMessageId();
                                    view.setFirstMessageId(firstMessageId);
                                    // An empty beforeMsgId requests the first page. The cache is
                                    // cleared and rebuilt as history, which also sets lastMsgId to
                                    // the highest partner id.
                                    if (!Utils.isEmptyValue(beforeMsgId)) { // load more

                                        // The old front placeholder is removed before the older
                                        // page is put in front. Any load_more message inside the
                                        // new page becomes the placeholder item instead.
                                        removeLoadMoreItems();
                                        // The models are prepended here because buildItems adds
                                        // nothing to messages when both of its flags are false.
                                        // appendItems with isHistory then puts the items at the
                                        // front of chatItems.
                                        messages.addAll(0, chatMessages.getConversation());
                                        appendItems(buildItems(chatMessages.getConversation(), false, false), false, true, false);
                                    } else {
                                        // Both caches are emptied before the rebuild so that a
                                        // reload does not keep the previous first page twice.
                                        messages.clear();
                                        chatItems.clear();

                                        appendItems(buildItems(chatMessages.getConversation(), false, true), true, false, false);
                                    }

                                } else {
                                    // An empty page ends the load here, because appendItems, which
                                    // would otherwise clear the flag, is not called.
                                    loadingMore = false;
                                }
                            } else if ("0600".equals(statusCode)) {
                                // A "0600" reply hides the loading state and shows the status
                                // error instead of items.
                                view.setLoading(false);
                                view.showStatusError();
                                loadingMore = false;
                            }
                        }else {
                            // A null response also ends the load with no change to the caches.
                            loadingMore = false;
                        }
                    }
                }));
    }

    /**
     * Unsubscribes and nulls timerSubscriber and subscription, so calling it again finds nothing
     * to stop.
     */
    public void cancelPending() {
        if (timerSubscriber != null) {
            timerSubscriber.unsubscribe();
            timerSubscriber = null;
        }
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Fetches messages after lastMsgId. The request is made only when nothing is cached yet or
     * lastMsgId is valid. With cached messages but lastMsgId empty or "0", the call does nothing
     * and loadingMore is left as it was.
     */
    @Override
    public void loadNewMessages() {
        if (userInfo == null || Utils.isEmptyValue(userInfo.getId())) return;
        if (messages == null || messages.isEmpty() || isValidMsgId(lastMsgId)) {
            loadingMore = true;
            // When nothing is cached, lastMsgId may still be empty here, and it is passed on as it
            // is.
            Observable<ChatMessages> observable = MainApplication.getApiClient().getNewMessagesWith(userInfo.getId(), lastMsgId);
            subscriptions.add(observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Subscriber<ChatMessages>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Retrying has given up: the flags and loading state are reset, and
                            // nothing is added.
                            view.setLoading(false);
                            loadingMore = false;
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(ChatMessages chatMessages) {
                            handleMessages(chatMessages);
                        }

                        // Unlike the history handler, this one neither updates the partner seed
                        // nor removes the load-more placeholder, and its items only go to the end.
                        public void handleMessages(ChatMessages chatMessages) {
                            if (chatMessages != null) {
                                statusCode = chatMessages.getStatusCode();
                                if ("0000".equals(statusCode)) {
                                    totalCount = chatMessages.getTotalCount();
                                    if (messages == null) {
                                        messages = new ArrayList<>();
                                    }
                                    if (chatItems == null) {
                                        chatItems = new ArrayList<>();
                                    }
                                    if (!chatMessages.isEmpty()) {
                                        // With newMessages true, buildItems keeps only partner
                                        // messages with ids above lastMsgId, advances lastMsgId
                                        // and appends them to messages. The items go to the end of
                                        // chatItems with scrolling on.
                                        appendItems(buildItems(chatMessages.getConversation(), true, false), true, false, false);
                                    } else {
                                        loadingMore = false;
                                    }
                                } else if ("0600".equals(statusCode)) {
                                    view.setLoading(false);
                                    view.showStatusError();
                                    loadingMore = false;
                                }
                            }else {
                                loadingMore = false;
                            }
                        }
                    }));
        }
    }

    /**
     * True when senderId equals the own profile id or the partner id; a null senderId gives false.
     * ownProfile and userInfo must be non-null, and onMessageReceived checks ownProfile before
     * calling this.
     */
    @Override
    public boolean isOwnOrPartner(String senderId) {
        if ((ownProfile.getId() != null && ownProfile.getId().equals(senderId)) ||
                (userInfo.getId() != null && userInfo.getId().equals(senderId))) {
            return true;
        }
        return false;
    }

    /**
     * A random 64-bit umid is sent with the text, and no item is added here. In this class, an own
     * text item is added only when onMessageReceived gets a sent, non-picture message.
     */
    @Override
    public void sendText(String text) {
        long umid = UUID.randomUUID().getMostSignificantBits();
        SocketManager.getInstance().sendMessage(userInfo.getId(), text, umid);
    }

    /**
     * Builds a local ChatMessage from a socket message and appends it at once to messages,
     * chatItems and the view, without going through buildItems. lastMsgId is not changed here, so
     * only server loads move it.
     */
    @Override
    public void onMessageReceived(ChatMessage2 chatMessage) {
        if (ownProfile == null) {
            return;
        }
        // isOwnOrPartner accepts the own id or this chat partner's id. Socket messages from any
        // other user are dropped here.
        if (!isOwnOrPartner(chatMessage.getUserId()))
            return;

        Log.e(TAG, "loadMessage.umid:  " + chatMessage.getUmid());

        // A sent picture already has a local item from addPictureMessage. The confirmation only
        // clears its upload indicator at the position stored under the same umid; a umid this
        // chat did not store (a picture sent from an earlier chat) changes nothing.
        if (chatMessage.isSent() && "p".equals(chatMessage.getType())) {
            if (positionMap != null && positionMap.containsKey(chatMessage.getUmid())) {
                int pos = positionMap.get(chatMessage.getUmid());
                Log.e(TAG, "loadMessage.pos: " + pos);
                view.setPictureUploading(false, pos, chatMessage.getUmid());
            }
        } else {
            ChatMessage message = new ChatMessage().setLoad_more(false);
            // The send time is the local clock at arrival, formatted as day, unpadded month, year
            // and time of day in the default zone. setLocalTime marks it as such.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getDefault());
            message.setSendTime(sdf.format(new Date()));
            message.setLocalTime(true);
            message.setType(chatMessage.getType());
            // The payload depends on type. "l" carries a location, "p" carries the picture seeds
            // with the content as the main seed, and any other type is treated as text taken from
            // getData.
            if ("l".equals(chatMessage.getType())) {
                message.setLocation(chatMessage.getLocation());
            } else if ("p".equals(chatMessage.getType())) { // picture
                message.setSeed(chatMessage.getContent());
                message.setSeedBig(chatMessage.getSeedBig());
                message.setSeedThumb(chatMessage.getSeedThumb());
            } else {
                message.setContent(chatMessage.getData()); // text message
            }
            // isSent decides both which side the message belongs to and whose id, name and avatar
            // seed are attached.
            message.setMe(chatMessage.isSent());
            if (chatMessage.isSent()) {
                message.setSentUserId(ownProfile.getId()); // from me
                message.setSentUserName(ownProfile.getUsername());
                message.setAvatarSeed(ownProfile.getSeed());
            } else {
                message.setSentUserId(userInfo.getId()); // from current user
                message.setSentUserName(userInfo.getUsername());
                message.setAvatarSeed(userInfo.getSeed());
            }

            messages.add(message);
            // These items get a random identifier and no positionMap entry; only pictures added
            // through addPictureMessage are looked up there.
            long identifier = UUID.randomUUID().getMostSignificantBits();
            ChatItem chatItem = new ChatItem().setMessage(message).withIdentifier(identifier);
            chatItem.setLoadingOlder(false);
            chatItems.add(chatItem);
            view.addItem(chatItem);
        }
    }

    /**
     * Resolves a file path for the picture, either the Uri's own path or one looked up through
     * Utils.getRealPathFromUri, then builds a thumbnail and a fresh umid. An empty path shows an
     * error and nothing is sent.
     */
    @Override
    public void sendPicture(Context context, Uri uri, boolean isRealPath) {
        if (userInfo == null || Utils.isEmptyValue(userInfo.getId())) return;
        String stringPath = "";
        if (isRealPath) {
            if (uri != null && uri.getPath() != null && !uri.getPath().isEmpty()) {
                stringPath = uri.getPath();
            }
        } else {
            if (uri != null) {
                stringPath = Utils.getRealPathFromUri(uri, context);
            }
        }
        Bitmap bitmap = Utils.getImageThumbnail(context.getContentResolver(), stringPath);
        ChatPicture chatPicture = new ChatPicture().setPath(stringPath).setThumbnail(bitmap);
        long umid = UUID.randomUUID().getMostSignificantBits();
        if (!Utils.isEmptyValue(chatPicture.getPath())) {
            addPictureMessage(chatPicture, umid, true);
        } else {
            view.showError(R.string.error_unexpected);
        }
    }

    /**
     * Adds the picture to both caches and the view at once, using the local path and thumbnail. It
     * then stores the returned position under umid and marks it as uploading before compression
     * starts. The same umid is the item identifier and is sent with the upload, so the later
     * confirmation finds this position.
     */
    public void addPictureMessage(ChatPicture p, long umid, boolean fromMe) {
        // A missing own profile is fetched again. If it is still null, only an error is shown.
        if (ownProfile == null) {
            ownProfile = MainApplication.getOwnProfileOrService();
        }
        if (ownProfile != null) {
            ChatMessage message = new ChatMessage().setLoad_more(false);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getDefault());
            message.setSendTime(sdf.format(new Date()));
            message.setLocalTime(true);
            message.setType("p");
            message.setLocalSeed(p.getPath());
            message.setLocalThumb(p.getThumbnail());
            // fromMe true shows the picture as sent by the own profile. False attributes it
            // to the chat partner.
            if (fromMe) {
                message.setMe(true); // force as sent
                message.setSentUserId(ownProfile.getId()); // from me
                message.setSentUserName(ownProfile.getUsername());
                message.setAvatarSeed(ownProfile.getSeed());
            } else {
                message.setMe(false);
                message.setSentUserId(userInfo.getId());
                message.setSentUserName(userInfo.getUsername());
                message.setAvatarSeed(userInfo.getSeed());
            }
            messages.add(message);
            ChatItem chatItem = new ChatItem().setMessage(message).withIdentifier(umid);
            chatItem.setLoadingOlder(false);
            chatItems.add(chatItem);
            // The position comes from the view, so positionMap holds what the adapter reported at
            // insertion time.
            int pos = view.addItem(chatItem);
            File file = new File(p.getPath());
            positionMap.put(umid, pos);
            view.setPictureUploading(true, pos, umid);
            compressPicture(file, pos, umid);
        } else {
            view.showError(R.string.error_unexpected);
        }
    }

    private Subscriber<Long> timerSubscriber;
    /**
     * Compresses the file on the RxJava 2 io scheduler and uploads the result on the main thread.
     * If compression fails, the original file is uploaded instead, so the upload is still
     * attempted. A null file only shows an error.
     */
    public void compressPicture(File f, final int pos, final long umid) {
        if (f != null) {
            Log.e("ChatPresenter", "compressPicture.init: " + f.getAbsolutePath());
            // The compressor is built with the current activity taken from MainApplication.
            new id.zelory.compressor.Compressor(MainApplication.getCurrentActivity())
                    .compressToFileAsFlowable(f)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) {
                            Log.e("ChatPresenter", "compressPicture.accept: " + file.getAbsolutePath());
                            uploadPicture(file, pos, umid);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {

                            throwable.printStackTrace();
                            Log.e("ChatPresenter", "compressPicture.onError: " + throwable.getMessage());
                            uploadPicture(f, pos, umid);
                        }
                    });

        } else {
            view.showError(R.string.error_unexpected);
        }

    }

    /**
     * Reads the whole file into a byte array sized by f.length() and sends it over the socket with
     * umid. Any exception is only printed, and nothing clears the item's uploading mark in that
     * case. It runs on the caller's thread, which is the main thread when compressPicture calls
     * it.
     */
    public void uploadPicture(File f, int pos, long umid) {
        byte[] bytes = new byte[(int) f.length()];
        try {
            DataInputStream dis = new DataInputStream(new FileInputStream(f));
            dis.readFully(bytes);
            dis.close();
            SocketManager.getInstance().sendPicture(userInfo.getId(), bytes, umid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each location gets its own random umid; sendLocationWithId lets a caller pass one instead.
     */
    @Override
    public void sendLocation(Location location) {
        long umid = UUID.randomUUID().getMostSignificantBits();
        sendLocationWithId(location, umid);
    }


    /**
     * Without a partner id, an error is shown. Otherwise only the latitude and longitude go over
     * the socket, together with umid.
     */
    public void sendLocationWithId(Location location, long umid) {
        if (userInfo == null || Utils.isEmptyValue(userInfo.getId())) {
            view.showError(R.string.error_unexpected);
            return;
        }
        SocketManager.getInstance().sendLocation(userInfo.getId(), location.getLatitude(), location.getLongitude(), umid);
    }

    /**
     * Sends a heart through the API with the same retry as the message loads. Only a "0000" reply
     * marks the heart as sent in the view. HTTP errors are logged with their code, and other
     * errors are printed.
     */
    @Override
    public void sendHeart() {
        if (userInfo == null || Utils.isEmptyValue(userInfo.getId())) return;

        Observable<StatusCode> observable = MainApplication.getApiClient().sendHeart(userInfo.getId());
        subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500L))
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            HttpException http = (HttpException) e;
                            Log.e(TAG, "onError code: " + http.code() + " - msg: " + http.message());
                        } else {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        handleStatus(statusCode);
                    }

                    public void handleStatus(StatusCode status) {
                        if (status != null) {
                            ChatPresenter.this.statusCode = status.getCode();
                            if ("0000".equals(ChatPresenter.this.statusCode)) {
                                view.setHeartSent(true);
                            }
                        }
                    }
                }));
    }

    /**
     * Uses the same request pattern as sendHeart, but the reply only updates statusCode and
     * nothing is shown.
     */
    @Override
    public void approveRequest() {
        if (userInfo == null || Utils.isEmptyValue(userInfo.getId())) return;

        Observable<StatusCode> observable = MainApplication.getApiClient().approveRequest(userInfo.getId());
        subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500L))
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            HttpException http = (HttpException) e;
                            Log.e(TAG, "onError code: " + http.code() + " - msg: " + http.message());
                        } else {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        handleStatus(statusCode);
                    }

                    public void handleStatus(StatusCode status) {
                        if (status != null) {
                            ChatPresenter.this.statusCode = status.getCode();
                            if ("0000".equals(ChatPresenter.this.statusCode)) {
                            }
                        }
                    }
                }));
    }

    /**
     * blocked chooses the add or delete endpoint. As with approveRequest, the reply only updates
     * statusCode, and completion is logged with the requested value.
     */
    @Override
    public void setBlocked(final boolean blocked) {

        if (userInfo == null || Utils.isEmptyValue(userInfo.getId())) return;

        Observable<StatusCode> observable;
        if (blocked)
            observable = MainApplication.getApiClient().setBlockAdd(userInfo.getId());
        else
            observable = MainApplication.getApiClient().setBlockDelete(userInfo.getId());
        subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500L))
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                        Log.e(TAG, "blockUser " + blocked + " Completed!");
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            HttpException http = (HttpException) e;
                            Log.e(TAG, "onError code: " + http.code() + " - msg: " + http.message());
                        } else {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        handleStatus(statusCode);
                    }

                    public void handleStatus(StatusCode status) {
                        if (status != null) {
                            ChatPresenter.this.statusCode = status.getCode();
                            if ("0000".equals(ChatPresenter.this.statusCode)) {
                            }
                        }
                    }
                }));
    }

    /**
     * A new map drops all stored picture positions, so confirmations for pictures sent before the
     * reload no longer match. The first page is then requested with an empty beforeMsgId.
     */
    public void reloadMessages() {
        positionMap = new HashMap<>();
        loadHistory("");
    }

    /**
     * Returns a cold Observable that builds one ChatItem list when subscribed. With newMessages,
     * only newer partner messages are kept and appended to messages. With firstPage, every message
     * is kept, put at the front of messages, and lastMsgId is advanced. With both false, every
     * message becomes an item and messages is left alone.
     */
    public Observable<List<ChatItem>> buildItems(final List<ChatMessage> msgs, final boolean newMessages, final boolean firstPage) {

        return Observable.create(new Observable.OnSubscribe<List<ChatItem>>() {

            @Override
            public void call(Subscriber<? super List<ChatItem>> subscriber) {
                // This local list shadows the field; the field is filled later by appendItems from
                // what is emitted here.
                List<ChatItem> chatItems = new ArrayList<>();
                List<ChatMessage> chatMessages = new ArrayList<>();
                try {
                    int tpSize = msgs.size();
                    // carried over between iterations: own messages reuse the previous id
                    boolean isNewer = false;
                    String msgId = "";
                    for (int i = 0; i < tpSize; i++) {
                        ChatMessage chatMessage = msgs.get(i);
                        // Traced in new-messages mode with lastMsgId "42" and a batch of partner
                        // 43, own, partner 44: 43 is newer and becomes lastMsgId; the own message
                        // reuses "43", which is no longer newer, and is dropped; 44 is kept. Own
                        // messages are therefore never kept in this mode.
                        if (newMessages || firstPage) {
                            if (!chatMessage.isMe()) {
                                msgId = chatMessage.getMsgId();
                            }
                            isNewer = isNewerMsgId(msgId);
                            if (isNewer) {
                                setLastMsgId(msgId); // important
                            }
                        }
                        if (!firstPage && newMessages) {
                            if (isNewer) {
                                chatMessages.add(chatMessage);
                                ChatItem chatItem = new ChatItem().setMessage(chatMessage).setLoadingOlder(false);
                                chatItems.add(chatItem);
                            }
                        } else {
                            chatMessages.add(chatMessage);
                            // A load_more message becomes the placeholder item with
                            // setLoadingOlder(true). In new-messages mode, every kept item gets
                            // false.
                            if (chatMessage.isLoad_more()) {
                                ChatItem chatItem = new ChatItem().setMessage(chatMessage).setLoadingOlder(true);
                                chatItems.add(chatItem);
                            } else {
                                ChatItem chatItem = new ChatItem().setMessage(chatMessage).setLoadingOlder(false);
                                chatItems.add(chatItem);
                            }
                        }
                    }
                    Log.e("ChatPresenter", "call.lastMsgID: " + lastMsgId);
                    // New messages go to the end of the cache and the first history page to its
                    // front. An older page is put in front by loadHistory itself, and a rebuild
                    // from the cache adds nothing, so each message is cached once.
                    if (!chatMessages.isEmpty()) {
                        if (newMessages) {
                            messages.addAll(chatMessages);
                        } else if (firstPage) {
                            messages.addAll(0, chatMessages);
                        }
                    }
                } catch (Exception e) {
                    // An exception, such as a failed parseInt, ends the build through onError. The
                    // check below skips onNext and onCompleted for a subscriber that is already
                    // unsubscribed.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(chatItems);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Removes at most one placeholder from the front of each cache, checking messages and
     * chatItems separately, and does nothing on empty lists.
     */
    public void removeLoadMoreItems() {
        if (!messages.isEmpty()) {
            if (messages.get(0) != null && messages.get(0).isLoad_more()) {
                messages.remove(0);
            }
        }
        if (!chatItems.isEmpty()) {
            if (chatItems.get(0) != null && chatItems.get(0).getMessage() != null && chatItems.get(0).getMessage().isLoad_more()) {
                chatItems.remove(0);
            }
        }
    }

    /**
     * Items are built on the io scheduler and delivered on the main thread. loadingMore and
     * cacheLoading are cleared on completion or error, even when the built list is empty and the
     * view is left untouched.
     */
    public void appendItems(Observable<List<ChatItem>> observable, final boolean scrollable, final boolean isHistory, final boolean replaceAll) {
        subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ChatItem>>() {
                    @Override
                    public void onCompleted() {
                        loadingMore = false;
                        cacheLoading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingMore = false;
                        cacheLoading = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<ChatItem> chatItems) {
                        handleItems(chatItems);
                    }

                    public void handleItems(List<ChatItem> items) {
                        // An empty batch leaves both chatItems and the view unchanged. An older
                        // page goes in front, like the view shows it.
                        if (items != null && !items.isEmpty()) {
                            ChatPresenter.this.chatItems.addAll(isHistory ? 0 : ChatPresenter.this.chatItems.size(), items);

                            // The view gets only the new batch plus the three flags, not the whole
                            // cached list.
                            view.showItems(items, scrollable, isHistory, replaceAll);
                        }
                    }
                }));
    }

}
