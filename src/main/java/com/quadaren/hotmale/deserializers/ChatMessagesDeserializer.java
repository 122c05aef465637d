/*
 * Gson deserializer that builds a ChatMessages from a conversation payload. Top-level short keys
 * give the avatar seed, total count, vault flag and status code, and each element of the "cv"
 * array becomes a ChatMessage. A message counts as the current user's when its sender id equals
 * the own profile's id; that decides whose avatar seed it gets. Its type code picks which extra
 * field is read. Exceptions are printed and swallowed, so callers receive a partly filled object
 * instead of an error.
 */
package com.quadaren.hotmale.deserializers;

import android.location.Location;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.model.ChatMessage;
import com.quadaren.hotmale.model.ChatMessages;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Deserialize the json content to Model classes by using GSON Library
 */

public class ChatMessagesDeserializer implements JsonDeserializer {

    /**
     * typeOfT and context are unused; every call yields a ChatMessages.
     */
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseChatMessages(json, typeOfT, context);
    }

    /**
     * Parses a conversation; a page of 20 or more messages is preceded by a load-more marker.
     */
    public ChatMessages parseChatMessages(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<ChatMessage> messages = new ArrayList<>();

        ChatMessages chatMessages = new ChatMessages();

        // own must be non-null once a message has a non-empty sender id; otherwise the comparison
        // below throws, and the catch leaves the conversation unset.
        UserOwnProfile own = MainApplication.getOwnProfileOrService();
        try {
            chatMessages.setAvatarSeed((String)Utils.getJsonValue(json, "s", Utils.TypeOfResult.STRING));
            chatMessages.setTotalCount((Integer) Utils.getJsonValue(json, "tc", Utils.TypeOfResult.INT));
            chatMessages.setVaultApproved((Integer) Utils.getJsonValue(json, "va", Utils.TypeOfResult.INT));
            chatMessages.setStatusCode((String) Utils.getJsonValue(json, "statusCode", Utils.TypeOfResult.STRING));


            // Gson returns null when "cv" is absent, which leaves the conversation unset. A
            // non-array value throws and is caught.
            JsonArray arrays = json.getAsJsonObject().getAsJsonArray("cv");

            if(arrays != null) {
                int arraySize = arrays.size();

                // Example: 20 elements yield 21 entries with the marker first, while 19 yield 19
                // with no marker. Apart from load_more, the marker is left as a new ChatMessage.
                if (arraySize >= 20) {
                    ChatMessage loadMoreMarker = new ChatMessage();
                    loadMoreMarker.setLoad_more(true);
                    messages.add(loadMoreMarker);
                }

                for (int i = 0; i < arraySize; i++) {
                    JsonElement chat = arrays.get(i);

                    ChatMessage msg = new ChatMessage();
                    msg.setLoad_more(false);
                    msg.setMsgId((String) Utils.getJsonValue(chat, "mi", Utils.TypeOfResult.STRING));
                    msg.setType((String) Utils.getJsonValue(chat, "t", Utils.TypeOfResult.STRING));
                    msg.setSendTime((String) Utils.getJsonValue(chat, "st", Utils.TypeOfResult.STRING));


                    msg.setSentUserId((String) Utils.getJsonValue(chat, "suid", Utils.TypeOfResult.STRING));
                    msg.setSentUserName((String) Utils.getJsonValue(chat, "sun", Utils.TypeOfResult.STRING));

                    // An empty or missing sender id always takes the else branch, so such messages
                    // get the conversation's seed rather than the own one.
                    if (!Utils.isEmptyValue(msg.getSentUserId()) && msg.getSentUserId().equals(own.getId())) {
                        msg.setMe(true);
                        if (!Utils.isEmptyValue(own.getSeed())) {
                            msg.setAvatarSeed(own.getSeed());
                        }
                    } else {
                        msg.setMe(false);
                        if (!Utils.isEmptyValue(chatMessages.getAvatarSeed())) {
                            msg.setAvatarSeed(chatMessages.getAvatarSeed());
                        }
                    }
                    // A missing "t" gives a null type, and switching on null throws
                    // NullPointerException, which ends the loop in the catch. Unknown codes keep
                    // only the common fields.
                    switch (msg.getType()) {
                        case "t":
                            msg.setContent((String) Utils.getJsonValue(chat, "ct", Utils.TypeOfResult.STRING));
                            break;
                        case "p":
                            msg.setSeed((String) Utils.getJsonValue(chat, "s", Utils.TypeOfResult.STRING));
                            break;
                        case "l":
                            // The provider name is empty. A null coordinate from getJsonValue
                            // would fail on unboxing.
                            Location location = new Location("");
                            location.setLatitude((Double)Utils.getJsonValue(chat, "lt", Utils.TypeOfResult.DOUBLE));
                            location.setLongitude((Double)Utils.getJsonValue(chat, "ln", Utils.TypeOfResult.DOUBLE));

                            msg.setLocation(location);
                            break;
                        default:
                            break;
                    }
                    messages.add(msg);
                }

                // Reached only when every message has parsed, so the list is all or nothing, while
                // the top-level fields set earlier remain.
                chatMessages.setConversation(messages);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return chatMessages;
    }
}
