/*
 * Shows one ChatMessage as a row in a FastAdapter list, either as a normal chat bubble or as the
 * row that asks for older messages. getType and getLayoutRes split sent from received messages by
 * isMe, so each kind of layout gets its own holders. bindView first subscribes the holder to the
 * message's event bus and then draws one of three states: the load-older button or spinner, a
 * message whose look depends on its type code, or nothing at all. The ViewHolder loads pictures
 * and static maps with Glide and switches progress views on and off. setLoadMoreProgress and
 * enablePictureUploadProgress post events to that bus, and the subscribed holder applies them on
 * the main thread. setMessage has to be called before any other member, because all of them read
 * the message.
 */
package com.quadaren.hotmale.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.Target;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.ChatMessage;
import com.quadaren.hotmale.user_profile_grid.ProfileActivity;
import com.quadaren.hotmale.utils.DrawableUtils;
import com.quadaren.hotmale.utils.EventBus;
import com.quadaren.hotmale.utils.Utils;
import com.quadaren.hotmale.utils.views.CircleProgressBar;
import com.quadaren.hotmale.utils.views.RoundedCornersTransformation;
import com.mikepenz.fastadapter.items.AbstractItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A list item for a single chat message, or for the row that loads older messages.
 */
public class ChatItem extends AbstractItem<ChatItem, ChatItem.ViewHolder> {
    /**
     * Message shown by this item; null until setMessage is called, and most members read it
     * without checking.
     */
    private ChatMessage chatMessage;

    /**
     * One factory per item. It builds the holder for whichever layout getLayoutRes() returns.
     */
    private final ViewHolderFactory factory = new ViewHolderFactory();
    /**
     * Marks this item as the one that can show the load-older row; bindView also needs the
     * message's load_more flag to be set.
     */
    private boolean loadingOlder = false;
    /**
     * Last value passed to setLoadMoreProgress; bindView uses it so a freshly bound row shows the
     * button or the spinner to match.
     */
    private boolean loadMoreProgress = false;
    private boolean pendingFlag = false;

    /**
     * Returns this so the item can be set up in a chained expression.
     */
    public ChatItem setMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
        return this;
    }

    public ChatMessage getMessage() {
        return this.chatMessage;
    }

    public boolean isLoadingOlder(){
        return loadingOlder;
    }

    /**
     * Stores the state for later binds and posts a StateEvent, which makes a holder that is
     * currently subscribed switch right away between the load-older button and its spinner.
     */
    public void setLoadMoreProgress(boolean enabled){
        loadMoreProgress = enabled;
        chatMessage.getRxChatBus().post(new EventBus.StateEvent(enabled));
    }

    public ChatItem setLoadingOlder(boolean enabled) {
        this.loadingOlder = enabled;
        return this;
    }

    /**
     * Stores nothing on the item; only a holder subscribed to this message's bus at that moment
     * reacts, by showing or hiding pb_loadingPicture.
     */
    public void enablePictureUploadProgress(boolean enabled){
        Log.e("ChatItem", "ITEM enablePictureUploadProgress.enabled: " + enabled);
        chatMessage.getRxChatBus().post(new EventBus.FlagEvent(enabled));
    }

    /**
     * Builds a square static-map request centred on the location with one marker on it; for
     * example, size 150 ends the query with size=150x150.
     */
    private String buildStaticMapUrl(Location location, int size){
        return "http://maps.google.com/maps/api/staticmap?center="
                +location.getLatitude() + ","
                +location.getLongitude() + "&zoom=16&scale=false&sensor=false&format=png&visual_refresh=true&markers=size:medium|color:0x0288d1|" + location.getLatitude() + ","
                +location.getLongitude() + "&size=" + size + "x" + size;
    }

    /**
     * Returns an empty string when the text cannot be parsed, because the exception is caught and
     * only printed.
     */
    private String formatServerTime(Context context, String serverTime){
        String dateString = "";
        String myFormat = "dd-M-yyyy HH:mm:ss";
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat serverFormatter = new SimpleDateFormat(format);
        // Server timestamps are in Singapore time
        serverFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        try {
            // Turns text in yyyy-MM-dd HH:mm:ss form, read in the server's zone, into an absolute
            // instant.
            Date serverDate = serverFormatter.parse(serverTime);
            sdf.setTimeZone(TimeZone.getDefault());
            // Writes the instant as local wall-clock text and then parses that text back in the
            // same default zone, so localMessageDate is the same instant, to the second.
            String milliFormed = sdf.format(serverDate);
            Date localMessageDate = sdf.parse(milliFormed);
            dateString = DateUtils.getRelativeTimeSpanString(context, localMessageDate.getTime()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }
    /**
     * Reads text in dd-M-yyyy HH:mm:ss form in the device's default zone; M accepts a one- or
     * two-digit month. Returns an empty string if parsing fails.
     */
    private String formatLocalTime(Context context, String localTime){
        String dateString = "";
        String myFormat = "dd-M-yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        try {
            sdf.setTimeZone(TimeZone.getDefault());
            Date localMessageDate = sdf.parse(localTime);
            dateString = DateUtils.getRelativeTimeSpanString(context, localMessageDate.getTime()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;

    }

    /**
     * Picks the parser from isLocalTime: true means the time was written on the device in local
     * form, false means it came from the server in server form.
     */
    private String formatSendTime(Context context, ChatMessage chatMessage){
        String dateString = "";
        String sendTime = chatMessage.getSendTime();
        if(chatMessage.isLocalTime()) {
            dateString = formatLocalTime(context, sendTime);
        } else {
            dateString = formatServerTime(context, sendTime);
        }
        return dateString;

    }

    /*
     * The unique ID for this type of chat item.
     */
    @Override
    public int getType() {
        // Uses the same isMe test as getLayoutRes, so a holder built for the sent layout is only
        // ever reused for sent messages, and likewise for received ones.
        return chatMessage.isMe() ? R.id.fastadapter_chat_item_send_id : R.id.fastadapter_chat_item_recv_id;
    }

    /*
     * The layout to be used for this type of chat item.
     */
    @Override
    public int getLayoutRes() {
        return chatMessage.isMe() ? R.layout.message_item_send : R.layout.message_item_recv;
    }

    @Override
    public void bindView(final ViewHolder holder, List list){
        super.bindView(holder, list);

        // Nothing is bound without a current, non-finishing activity; in that case the holder
        // keeps its previous views and its previous subscription.
        final Activity activity = MainApplication.getCurrentActivity();
        if(activity == null || activity.isFinishing()) return;
        int normalColor = ContextCompat.getColor(activity, R.color.transparent);
        int pressedColor = ContextCompat.getColor(activity, R.color.control_messaging_cab);
        // Gives the whole row a pressed-state background, transparent normally and tinted while
        // pressed.
        Drawable selectable = DrawableUtils.createSelectorDrawable(activity, normalColor, pressedColor, true);
        DrawableUtils.setBackgroundCompat(holder.itemView, selectable);

        // Every bind subscribes the holder to this message's bus, which carries StateEvent from
        // setLoadMoreProgress and FlagEvent from enablePictureUploadProgress. With latest-only
        // backpressure only the newest flag is delivered, and views are touched only on the main
        // thread. The subscription to the message the holder showed before is dropped first, so a
        // recycled holder hears only the message it shows now.
        if (holder.busSubscription != null) {
            holder.busSubscription.unsubscribe();
        }
        holder.busSubscription = chatMessage.getRxChatBus().observe()
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // After onError the subscription ends, so this holder hears no more events
                        // until it is bound again; hiding the circular progress keeps it from
                        // staying on screen.
                        throwable.printStackTrace();
                        if(holder.circular_progressBar.getVisibility() == View.VISIBLE) {
                            holder.circular_progressBar.setVisibility(View.GONE);
                            holder.pb_custom_percent.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(Object event) {

                        Log.e("ChatItem", "onNext: " + event.getClass().getName());
                        if(event instanceof EventBus.StateEvent){
                            boolean enabled = ((EventBus.StateEvent)event).getFlag();
                            // setLoadMoreState looks at holder.loadOlderRow, so a StateEvent only
                            // shows the button or spinner on a row that is currently the
                            // load-older row.
                            holder.setLoadMoreState(enabled);

                        } else if(event instanceof EventBus.FlagEvent){
                            boolean enabled = ((EventBus.FlagEvent)event).getFlag();
                            Log.e("ChatItem", "RxChatBus enablePictureUploadProgress.enabled: " + enabled);
                            // Toggles pb_loadingPicture, the same spinner that showLoadingDelayed
                            // uses.
                            holder.setUploadingProgress(enabled);

                        }
                    }
                });


            // The load-older row hides both message containers and shows only the button or its
            // spinner. The state is restored from loadMoreProgress, so a rebound row matches the
            // last setLoadMoreProgress call. The holder keeps whether the item it shows is that
            // row, since it may have been created by another item.
            holder.loadOlderRow = isLoadingOlder() && chatMessage.isLoad_more();
            if (isLoadingOlder() && chatMessage.isLoad_more()) {
                holder.message_container.setVisibility(View.GONE);
                holder.info_container.setVisibility(View.GONE);
                // The click only posts a CloseEvent while the button itself is visible, so nothing
                // is posted while the spinner has replaced it.
                holder.btnLoadOlder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getVisibility() == View.VISIBLE) {
                            MainApplication.getMessageStore().post(new EventBus.CloseEvent());
                        }
                    }
                });
                // Sets button or spinner visibility, since a recycled holder may have had both
                // hidden in the message branch.
                holder.setLoadMoreState(loadMoreProgress);

            } else if(!chatMessage.isLoad_more()){
                holder.btnLoadOlder.setVisibility(View.GONE);
                holder.pb_LoadMoreLoading.setVisibility(View.GONE);
                holder.message_container.setVisibility(View.VISIBLE);




                // With no avatar seed the default icon is set directly, so a recycled holder never
                // keeps another user's picture.
                if(chatMessage.getAvatarSeed() != null && !chatMessage.getAvatarSeed().isEmpty()) {


                    // Builds a thumbnail-sized URL from the sender name and avatar seed; Glide
                    // falls back to the default icon if the load fails.
                    String url = Utils.getPhotoOrMessageUrl(chatMessage.getSentUserName(), chatMessage.getAvatarSeed(), Utils.Size.THUMBNAIL, false);
                    Glide.with(activity)
                            .load(url)
                            .centerCrop()
                            .error(R.drawable.ic_user_h)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.imgAvatar);
                } else {
                    holder.imgAvatar.setImageResource(R.drawable.ic_user_h);
                }

                // Only received messages open the sender's profile; since getType keeps sent and
                // received holders apart, a sent-message holder never carries this listener.
                if(!chatMessage.isMe()){
                    holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(activity != null) {
                                // CLEAR_TOP with SINGLE_TOP makes an existing ProfileActivity in
                                // the task receive the intent instead of a new copy being stacked
                                // on top.
                                activity.startActivity(new Intent(MainApplication.getCurrentActivity(), ProfileActivity.class)
                                        .putExtra("userId", chatMessage.getSentUserId())
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                 |Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                 |Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

                                // The custom transition is applied only while a profile is open.
                                if(MainApplication.getOpenProfileId() != null){
                                    MainApplication.getCurrentActivity().overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);

                                }
                            }
                        }
                    });
                }

                // The type code decides which container is shown: the message container for t, p
                // and l, and the info container with a fixed sentence for h, va and vr.
                switch (chatMessage.getType()) {
                    case "t":
                        holder.setContainerVisibility(false, true);
                        holder.bindMessageLayout(activity, chatMessage, false);

                        holder.text.setText(chatMessage.getContent());
                        break;
                    case "p":
                        // A picture with no content, seed or local seed binds nothing further, and
                        // both containers are hidden, so a recycled row shows nothing of the
                        // message it showed before.
                        if (Utils.isEmptyValue(chatMessage.getContent()) && Utils.isEmptyValue(chatMessage.getSeed()) && Utils.isEmptyValue(chatMessage.getLocalSeed())) {
                            holder.setContainerVisibility(false, false);
                            break;
                        }
                        holder.setContainerVisibility(false, true);
                        holder.bindMessageLayout(activity, chatMessage, true);

                        // A local picture that already has a local seed is loaded from that value
                        // with its in-memory thumbnail as placeholder; every other picture goes
                        // through the thumbnail-then-full load.
                        if(chatMessage.isLocalTime() && !Utils.isEmptyValue(chatMessage.getLocalSeed())){
                            holder.loadImageMessage(activity, chatMessage);
                        } else {
                            holder.loadThumbnailImage(activity, chatMessage);
                        }

                        break;
                    case "l":
                        // Without a location nothing in this row is changed, and the containers
                        // stay as the previous bind left them.
                        if (chatMessage.getLocation() != null) {
                            holder.setContainerVisibility(false, true);
                            holder.bindMessageLayout(activity, chatMessage, true);
                            holder.loadLocationMap(activity, chatMessage);
                        }
                        break;
                    case "h":
                        holder.setContainerVisibility(true, false);
                        holder.bindMessageLayout(activity, chatMessage, false);

                        // The sender sees a fixed string; the receiver sees the sender's name
                        // followed by a string, joined by a space.
                        if (chatMessage.isMe()) {
                            holder.txtInfo.setText(activity.getString(R.string.hot_send));
                        } else {
                            holder.txtInfo.setText(chatMessage.getSentUserName() + " " +
                                    activity.getString(R.string.hot_recieve));
                        }
                        break;
                    case "va":
                        holder.setContainerVisibility(true, false);
                        holder.bindMessageLayout(activity, chatMessage, false);

                        if (chatMessage.isMe()) {
                            holder.txtInfo.setText(activity.getString(R.string.vault_send));
                        } else {
                            holder.txtInfo.setText(chatMessage.getSentUserName() + " " +
                                    activity.getString(R.string.vault_recieve));
                        }
                        break;
                    case "vr":
                        holder.setContainerVisibility(true, false);
                        holder.bindMessageLayout(activity, chatMessage, false);

                        // Both strings take the sender's name as a format argument.
                        if (chatMessage.isMe()) {
                            holder.txtInfo.setText(activity.getString(R.string.user_vault_requested, chatMessage.getSentUserName()));
                        } else {
                            holder.txtInfo.setText(activity.getString(R.string.got_user_request, chatMessage.getSentUserName()));
                        }
                        break;
                    default:
                        break;
                }

            } else {
                holder.message_container.setVisibility(View.GONE);
                holder.info_container.setVisibility(View.GONE);
                holder.btnLoadOlder.setVisibility(View.GONE);
                holder.pb_LoadMoreLoading.setVisibility(View.GONE);
            }

    }


    @Override
    public ViewHolder getViewHolder(View v) {
        // Called by FastAdapter with a view inflated from getLayoutRes, so the holder's bound ids
        // must exist in both the send and the receive layout.
        return factory.createViewHolder(v);
    }

    /**
     * Holds no state; it only builds a ViewHolder for the given view.
     */
    private class ViewHolderFactory {
        public ViewHolder createViewHolder(View view) {
            return new ViewHolder(view);
        }
    }

    /**
     * Holds the row's views plus the per-row state that has to survive recycling: the bus
     * subscription, whether the row is the load-older row, and whether a picture is still loading.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder{


        @Bind(R.id.btnLoadOlder) Button btnLoadOlder;
        @Bind(R.id.pb_LoadMoreLoading) ProgressBar pb_LoadMoreLoading;

        @Bind(R.id.message_container) RelativeLayout message_container;
        @Bind(R.id.info_container) RelativeLayout info_container;
        @Bind(R.id.lytTxtMessage) RelativeLayout lytTxtMessage;
        @Bind(R.id.lytImgMessaging) RelativeLayout lytImgMessaging;

        @Bind(R.id.txtMessage) TextView text;
        @Bind(R.id.txtInfo) TextView txtInfo;
        @Bind(R.id.txtDate) TextView date;
        @Bind(R.id.imgTxtDate) TextView imgDate;

        @Bind(R.id.avatar) CircleImageView imgAvatar;

        @Bind(R.id.imgMessaging) ImageView img;
        @Bind(R.id.pb_loadingPicture) ProgressBar pb_loadingPicture;
        @Bind(R.id.img_pic_error) ImageView img_pic_error;
        @Bind(R.id.circular_progressBar) CircleProgressBar circular_progressBar;
        @Bind(R.id.pb_custom_percent) TextView pb_custom_percent;

        /**
         * Cleared by the Glide listeners; the delayed runnable only shows the spinner while this
         * is still true.
         */
        boolean pictureLoading = true;
        /**
         * Written on each bind from the item now shown, because the item that created this holder
         * may be a different one.
         */
        boolean loadOlderRow;
        /**
         * Subscription to the bus of the message now shown; bindView unsubscribes it before making
         * a new one.
         */
        Subscription busSubscription;
        /**
         * Set to the same view passed to super, which is the one ButterKnife binds against.
         */
        View itemView;

        /**
         * Binds the annotated fields first, so every view field is set before any bind code runs.
         */
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.itemView = view;
        }

        // Shows the picture progress only if loading takes longer than 300 ms
        private void showLoadingDelayed(){
            pictureLoading = true;
            // The Handler is created on the calling thread, which is the main thread during
            // binding, so the runnable touches the view on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pictureLoading) pb_loadingPicture.setVisibility(View.VISIBLE);
                }
            }, 300);
        }

        /**
         * Loads the picture from the local seed while the locally held thumbnail bitmap is shown
         * as placeholder. Loading uses no delayed spinner, so only the error icon changes.
         */
        private void loadImageMessage(final Context context, ChatMessage message){
            bindMessageLayout(context, message, true);

            String url = message.getLocalSeed();
            Glide.with(context)
            .load(url)
            .placeholder(new BitmapDrawable(context.getResources(), message.getLocalThumb()))
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    pictureLoading = false;
                    img_pic_error.setVisibility(View.VISIBLE);
                    // Returning false from both callbacks lets Glide still put the error drawable
                    // or the loaded image into the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    pictureLoading = false;
                    img_pic_error.setVisibility(View.GONE);
                    return false;
                }
            })
            .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                new CenterCrop(context),
                new RoundedCornersTransformation(context, 8, 0)})
            .into(img);

        }


        /**
         * Shows a small rounded thumbnail first and replaces it with the larger image once that
         * arrives; the spinner appears only if the full load takes longer than the delay.
         */
        private void loadThumbnailImage(final Context context, ChatMessage message){
            bindMessageLayout(context, message, true);

            String url;
            String url_thumbnail;

            // Local messages carry ready-made locations in seed and seedThumb; server messages
            // have URLs built from the sender name and seed at MEDIUM and THUMBNAIL sizes.
            if(message.isLocalTime()){
                url = message.getSeed();
                url_thumbnail= message.getSeedThumb();
            } else {
                url = Utils.getPhotoOrMessageUrl(message.getSentUserName(), message.getSeed(), Utils.Size.MEDIUM, true);
                url_thumbnail = Utils.getPhotoOrMessageUrl(message.getSentUserName(), message.getSeed(), Utils.Size.THUMBNAIL, true);
            }
            // The thumbnail gets the same center crop and corner rounding as the main image, so
            // swapping one for the other keeps the same shape.
            com.bumptech.glide.DrawableRequestBuilder<String> thumbnailRequest = Glide.with(context)
            .load(url_thumbnail)
            .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                    new CenterCrop(context),
                    new RoundedCornersTransformation(context, 8, 0)
            });

            // Started before the request, so a cache hit that finishes within the delay clears
            // pictureLoading and the spinner never shows.
            showLoadingDelayed();
            Glide.with(context)
            .load(url)
            .thumbnail(thumbnailRequest)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    pictureLoading = false;
                    img_pic_error.setVisibility(View.VISIBLE);
                    pb_loadingPicture.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    pictureLoading = false;
                    img_pic_error.setVisibility(View.GONE);
                    pb_loadingPicture.setVisibility(View.GONE);
                    return false;
                }
            })
            .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                new CenterCrop(context),
                new RoundedCornersTransformation(context, 8, 0)})
            .into(img);

        }


        /**
         * Loads a 150-pixel map as thumbnail and then a larger map of the same spot; no spinner is
         * scheduled here, but the listeners still hide it.
         */
        private void loadLocationMap(final Context context, ChatMessage message){
            int thumbnailSize = 150;
            // A latitude or a longitude of exactly 0.0 is treated like a missing location, and no
            // map is requested.
            if(message.getLocation() != null
                    && message.getLocation().getLatitude() != 0.0
                    && message.getLocation().getLongitude() != 0.0){


                com.bumptech.glide.DrawableRequestBuilder<String> thumbnailRequest = Glide.with(context)
                .load(buildStaticMapUrl(message.getLocation(), thumbnailSize))
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                        new CenterCrop(context),
                        new RoundedCornersTransformation(context, 8, 0)
                });

                // The main map is 300 dp converted to pixels, so its size follows screen density,
                // while the thumbnail stays fixed at 150 pixels.
                int mainSize = DrawableUtils.dpToPx(300f, context);

                Glide.with(context)
                .load(buildStaticMapUrl(message.getLocation(), mainSize))
                .thumbnail(thumbnailRequest)
                .listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        pictureLoading = false;
                        img_pic_error.setVisibility(View.VISIBLE);
                        pb_loadingPicture.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        pictureLoading = false;
                        img_pic_error.setVisibility(View.GONE);
                        pb_loadingPicture.setVisibility(View.GONE);
                        return false;
                    }
                })
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                        new CenterCrop(context),
                        new RoundedCornersTransformation(context, 8, 0)})
                .into(img);

            }

        }

        /**
         * Shows either the picture layout or the text layout and writes the formatted send time
         * into the date view that belongs to it, so the hidden layout's date is left as it was.
         */
        private void bindMessageLayout(Context context, ChatMessage message, boolean isImageMessage){
            if(isImageMessage) {
                lytImgMessaging.setVisibility(View.VISIBLE);
                lytTxtMessage.setVisibility(View.GONE);
                imgDate.setText(formatSendTime(context, message));
            } else {
                lytImgMessaging.setVisibility(View.GONE);
                lytTxtMessage.setVisibility(View.VISIBLE);
                date.setText(formatSendTime(context, message));
            }
        }

        /**
         * Sets both containers in one call, so a type switch never leaves the other container
         * visible from an earlier bind.
         */
        private void setContainerVisibility(boolean showInfo, boolean showMessage){
            info_container.setVisibility(showInfo ? View.VISIBLE : View.GONE);
            message_container.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        }

        /**
         * Outside a load-older row, both controls are hidden no matter what the flag says; inside
         * one, true shows the spinner in place of the button.
         */
        private void setLoadMoreState(boolean enabled){
            if (loadOlderRow) {
                if(enabled){
                    btnLoadOlder.setVisibility(View.GONE);
                    pb_LoadMoreLoading.setVisibility(View.VISIBLE);
                } else {
                    btnLoadOlder.setVisibility(View.VISIBLE);
                    pb_LoadMoreLoading.setVisibility(View.GONE);
                }
            } else {
                btnLoadOlder.setVisibility(View.GONE);
                pb_LoadMoreLoading.setVisibility(View.GONE);
            }

        }

        /**
         * Only the spinner changes; the circular progress and percent views are not touched here.
         */
        public void setUploadingProgress(boolean enabled){
            Log.e("ChatItem", "enableUploadingProgress: " + enabled);
            if(enabled){
                pb_loadingPicture.setVisibility(View.VISIBLE);
            } else {
                pb_loadingPicture.setVisibility(View.GONE);
            }

        }


    }
}
