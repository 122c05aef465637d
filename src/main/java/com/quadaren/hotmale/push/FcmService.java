/*
 * Turns each incoming Firebase data message into a PushMessage, files it under the sender in the
 * application's pending push map, and then decides how to show it. Chat-type messages are not
 * shown when the main activity exists and the socket is connected. Other messages go to the push
 * sender when MainService is ready, or straight to a notification when it is not. Any parsing
 * failure drops the whole message.
 */
package com.quadaren.hotmale.push;

import android.util.Log;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.model.PushMessage;
import com.quadaren.hotmale.services.main_service.MainService;
import com.quadaren.hotmale.services.utils.NotificationHelper;
import com.quadaren.hotmale.socket.SocketManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FcmService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage remoteMessage) {
        try {
            String from = remoteMessage.getFrom();
            Map data = remoteMessage.getData();
            // The pushid value needs at least three dot-separated parts with an integer third
            // part; for example "a.b.42" gives 42. Fewer parts, a non-number or any missing key
            // throws, and the catch below drops the message.
            int pushID = Integer.parseInt(data.get("pushid").toString().split("\\.")[2]);
            String userID = data.get("sender_id").toString();
            String userName = data.get("sender_name").toString();
            String type = data.get("type").toString().trim();
            String message = data.get("body").toString();
            Log.e("FcmService", "Push.onMessageReceived.from: " + from + " - pushID: " + pushID + " - userID: " + userID + " - userName: " + userName + " - type: " + type + " - message: " + message);
            HashMap<String, ArrayList<PushMessage>> pushes = MainApplication.getPushMessages();
            ArrayList<PushMessage> userPushes = new ArrayList<>();
            // An existing non-empty list for this sender is appended to; otherwise a new list is
            // created and put into the map under the sender id.
            if (pushes.get(userID) != null && !pushes.get(userID).isEmpty()) {
                userPushes = pushes.get(userID);
            }
            PushMessage pushMessage = new PushMessage();
            pushMessage.setUserId(userID);
            pushMessage.setUserName(userName);
            pushMessage.setType(type);
            pushMessage.setMessage(message);
            userPushes.add(pushMessage);
            pushes.put(userID, userPushes);
            MainService.setPendingPushMessages(pushes);
            // The message is already stored as pending before this check, so a suppressed chat
            // message still stays in the map handed to MainService.
            boolean messengerIsForeground = MainActivity.isInstantiated() && SocketManager.getInstance().isConnected();
            if (messengerIsForeground && PushMessage.PushType.MESSAGE.toString().equals(type)) {
                return;
            }

            Log.e("FcmService", "Push.onMessageReceived.from: " + from + " - pushID: " + pushID + " - userID: " + userID + " - userName: " + userName + " - type: " + type + " - message: " + message);
            // Shows the message through exactly one route: the push sender's publish while
            // MainService is ready, or NotificationHelper otherwise, which gets the full pending
            // map along with this message.
            if (MainService.isReady()) {
                MainApplication.getPushSender().publish(pushMessage);
            } else {
                NotificationHelper.show(this, pushes, false, pushMessage);
            }
        } catch (Exception ex) {
            // Nothing is retried; a failed message is only logged.
            ex.printStackTrace();
        }
    }
}
