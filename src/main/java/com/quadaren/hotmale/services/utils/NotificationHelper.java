/*
 * Turns pending push messages, grouped by chat key, into one grouped summary notification and the
 * screen a tap opens. show and refresh each build a base builder and pass it to buildNotification,
 * which fills the inbox lines, title and text. They cancel older notifications when needed and
 * then post under id 0 for several chats or under the sender's numeric user id for one chat.
 * buildNotification passes the chosen push and message type to buildPendingIntent, which wraps the
 * routing that buildIntent does by login state and push type.
 */
package com.quadaren.hotmale.services.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.chat.ChatActivity;
import com.quadaren.hotmale.chat_list.ChatListActivity;
import com.quadaren.hotmale.hearts.HeartsActivity;
import com.quadaren.hotmale.login.LoginActivity;
import com.quadaren.hotmale.model.PushMessage;
import com.quadaren.hotmale.model.UserInfo;
import com.quadaren.hotmale.user_profile_grid.ProfileActivity;
import com.quadaren.hotmale.utils.Utils;
import com.quadaren.hotmale.vault_requests.VaultActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class NotificationHelper {


    /**
     * Posts the notification with sound, vibration and high priority. size counts chats, not
     * messages, so one chat holding five messages gives size 1. Any exception, including a user id
     * that Integer.parseInt rejects, is printed and the rest is skipped.
     */
    public static void show(Context context, HashMap<String, ArrayList<PushMessage>> notifications,
                            boolean chatCountChanged, PushMessage push){
        try {
            int size = 0;
            NotificationCompat.Builder builder;
            NotificationManagerCompat resultNotification;
            if (notifications != null && notifications.size() > 0) {
                size = notifications.size();
                Log.e("NotificationHelper", "send.notifications.size: " + notifications.size());
            }

            Uri defaultSound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
            // The vibrate pattern alternates off and on times in milliseconds, starting with a 0
            // ms wait. setLights takes a color, 1000 ms on and 5000 ms off.
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_hotmale_push)
                    .setColor(Color.parseColor("#df393b"))
                    .setAutoCancel(true)
                    .setGroup("FRIDAE_CHAT_GROUP")
                    .setGroupSummary(true)
                    .setSound(defaultSound)
                    .setPriority(1)
                    .setVibrate(new long[]{0, 100, 200, 300})
                    .setLights(-2148037, 1000, 5000);
            builder = buildNotification(builder, context, notifications, push, size);

        resultNotification = NotificationManagerCompat.from(context);

        // When the chat count changed or nothing is pending, every shown notification goes first.
        if (chatCountChanged || size == 0) {
            resultNotification.cancelAll();
        }

        if (size > 0){
            // Every multi-chat summary shares id 0, so a later one replaces the earlier one. A
            // single chat with a known sender uses that sender's id, so a push with user id "42"
            // is posted as notification 42.
            if (size > 1 || push == null || Utils.isEmptyValue((Object) push.getUserId())){
                resultNotification.notify(0, builder.build());
            }else {
                resultNotification.notify(Integer.parseInt(push.getUserId()), builder.build());
            }
        }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the same summary silently, with no sound, vibration or priority set. Every shown
     * notification is cancelled before reposting, so a null or empty map simply clears them.
     * Unlike show, exceptions here reach the caller.
     */
    public static void refresh(Context context, HashMap<String, ArrayList<PushMessage>> notifications, PushMessage push){
        int size = 0;
        if (notifications != null && notifications.size() > 0) {
            size = notifications.size();
            Log.e("NotificationHelper", "refresh.notifications.size: " + notifications.size());
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_hotmale_push)
                .setColor(Color.parseColor("#df393b"))
                .setAutoCancel(true)
                .setGroup("FRIDAE_CHAT_GROUP")
                .setGroupSummary(true)
                .setLights(-2148037, 1000, 5000);
        builder = buildNotification(builder, context, notifications, push, size);

        NotificationManagerCompat resultNotification = NotificationManagerCompat.from(context);

        resultNotification.cancelAll();

        if (size > 0){
            if (size > 1 || push == null || Utils.isEmptyValue((Object) push.getUserId())){
                resultNotification.notify(0, builder.build());
            }else {
                resultNotification.notify(Integer.parseInt(push.getUserId()), builder.build());
            }
        }
    }

    /**
     * Fills the builder's title, text, inbox style and tap intent from the map and returns the
     * same builder. type ends as the type of the last message iterated, or the empty string when
     * no message is seen. Which message is last depends on HashMap iteration order, which is
     * unspecified.
     */
    private static NotificationCompat.Builder buildNotification (NotificationCompat.Builder builder, Context context, HashMap<String, ArrayList<PushMessage>> notifications, PushMessage push, int size){

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        Iterator iterator;
        String type = "";

        if (size > 0) {

              // With several chats, every message of every chat becomes one "name: message" line.
              // For two chats holding 3 and 2 messages, messages ends at 5 and the summary string
              // receives 5 and 2.
              if (size > 1) {

                  int messages = 0;
                  // The caller's push is the shown one; without it, the last message iterated.
                  PushMessage shown = push;

                  iterator = notifications.keySet().iterator();
                  while (iterator.hasNext()) {
                      String chat_key = (String) iterator.next();
                      ArrayList<PushMessage> list = notifications.get(chat_key);

                      if (list != null && !list.isEmpty()) {
                          for (int i = 0; i < list.size(); i++) {
                              PushMessage item = list.get(i);
                              type = item.getType();
                              if (push == null) {
                                  shown = item;
                              }
                              style.addLine(String.format("%s: %s", item.getUserName(), item.getMessage()));
                              messages++;
                          }
                      }

                  }
                  builder.setContentTitle(context.getResources().getString(R.string.app_name));
                    // A message-type push shows as "name: message", and any other type shows its
                    // message alone. With push null and every list empty, shown stays null and no
                    // content text is set.
                    if (shown != null && PushMessage.PushType.MESSAGE.toString().equals(shown.getType())){
                        builder.setContentText(String.format("%s: %s", shown.getUserName(), shown.getMessage()));
                    }else if (shown != null) {
                        builder.setContentText(String.format("%s", shown.getMessage()));
                    }
                  style.setSummaryText(context.getResources().getString(R.string.messages_of_chats, messages, size));
                  
              } else {
                  // A single chat: the latest message of that chat becomes the shown push
                  int messages = 0;
                  PushMessage lastPush = push;

                  iterator = notifications.keySet().iterator();
                  while (iterator.hasNext()){
                      String chat_key = (String) iterator.next();
                      ArrayList<PushMessage> list = notifications.get(chat_key);
                      PushMessage actualPush = null;
                      if (list != null && !list.isEmpty()){
                          for (int i = 0; i < list.size(); i++){
                              actualPush = list.get(i);
                              type = actualPush.getType();
                              // Each message overwrites the big title, so the last message's
                              // sender wins, while every message still adds its own line.
                              style.setBigContentTitle(actualPush.getUserName());
                              style.addLine(actualPush.getMessage());
                              messages++;
                          }
                      }

                      // Only a chat with at least one message updates the title, text and
                      // lastPush; a null or empty list keeps the caller's push.
                      if (actualPush != null){
                          lastPush = actualPush;
                          builder.setContentTitle(actualPush.getUserName());
                          builder.setContentText(actualPush.getMessage());
                      }

                  }
                  // With three messages, the text becomes the last message and the summary reads 3
                  // followed by the new-messages string. With one message, no summary text is set.
                  if (messages > 1){
                      builder.setContentText(lastPush.getMessage());
                      style.setSummaryText(String.format(Locale.getDefault(), "%d %s", messages, context.getResources().getString(R.string.new_messages_number)));
                  }
                  // Reassigned so the tap intent opens the chat of the latest message rather than
                  // the caller's push.
                  push = lastPush;
              }
        }

        builder.setContentIntent(buildPendingIntent(context, push, size, type));

        builder.setStyle(style);

        return builder;
    }

    /**
     * A push with a user id drives the intent with its own id, name and type. Otherwise an empty
     * UserInfo is paired with the type collected by buildNotification. Request code 0 with
     * FLAG_CANCEL_CURRENT cancels the previous matching pending intent, and FLAG_ONE_SHOT lets the
     * new one fire only once.
     */
    private static PendingIntent buildPendingIntent (Context context, PushMessage push, int size, String pendingType){

        PendingIntent pendingIntent;

        if (push != null && !Utils.isEmptyValue((Object) push.getUserId())) {
            pendingIntent = PendingIntent.getActivity(context,
                    0,
                    buildIntent(context, size, new UserInfo(push.getUserId(), push.getUserName()), push.getType()),
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(context,
                    0,
                    buildIntent(context, size, new UserInfo("", ""), pendingType),
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        }

        return pendingIntent;
    }
    /**
     * Chooses the screen a tap opens. A logged-out user goes to login with no extras. A logged-in
     * user is routed by push type, and a null or unknown type goes to MainActivity with the user
     * info and type attached. Exceptions are printed, and the intent reached so far, possibly
     * null, is returned.
     */
    public static Intent buildIntent (Context context, int size, UserInfo userInfo, String pendingType){
        Intent intent = null;

        try {
            Log.i("NotificationHelper", "type!!!: "+pendingType);
            if (MainApplication.isLoggedIn()) {

                if (PushMessage.PushType.MESSAGE.toString().equals(pendingType)) {

                    // Several chats, or no user info, open the chat list. A single chat opens that
                    // chat with hearts allowed.
                    if (size > 1 || userInfo == null) {
                        intent = new Intent(context, ChatListActivity.class);
                    } else {
                        userInfo.setCanSendHeart(true);
                        intent = new Intent(context, ChatActivity.class);
                    }
                    intent.setAction("newMessage");
                    // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target
                    // activity and hands it the intent instead of stacking a new copy. Every
                    // branch below uses the same four flags.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Tells the chat screens whether the user was on a profile, using the activity
                    // last registered with MainApplication.setCurrentActivity, as SettingsActivity
                    // does in onResume.
                    if (MainApplication.getCurrentActivity() instanceof ProfileActivity) {
                        intent.putExtra("fromProfile", true);
                    } else {
                        intent.putExtra("fromProfile", false);
                    }
                    intent.putExtra("userInfo", userInfo);

                } else if (PushMessage.PushType.HEART.toString().equals(pendingType)) {
                    intent = new Intent(context, HeartsActivity.class);
                    intent.putExtra("userInfo", userInfo);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                } else if (PushMessage.PushType.VAULTR.toString().equals(pendingType)) {
                    intent = new Intent(context, VaultActivity.class);
                    intent.putExtra("userInfo", userInfo);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else if (PushMessage.PushType.VAULTG.toString().equals(pendingType)) {
                    // VAULTG and ADULTG both open the sender's profile by id. The empty UserInfo
                    // from buildPendingIntent passes an empty id.
                    intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("userId", userInfo.getId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else if (PushMessage.PushType.ADULTG.toString().equals(pendingType)) {
                    intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("userId", userInfo.getId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }else {
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("userInfo", userInfo);
                    intent.putExtra("type", pendingType);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }

            } else {
                intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return intent;
    }

}
