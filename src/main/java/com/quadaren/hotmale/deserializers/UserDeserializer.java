/*
 * Gson deserializer that copies one short-keyed user object into a new User, one field per key,
 * via Utils.getJsonValue. A failure is printed and swallowed, so the User comes back with every
 * field before the failure set and the rest left at their defaults.
 */
package com.quadaren.hotmale.deserializers;

import com.quadaren.hotmale.model.User;
import com.quadaren.hotmale.utils.Utils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Deserialize the json content to Model classes by using GSON Library
 */

public class UserDeserializer implements JsonDeserializer {

    /**
     * Ignores typeOfT and context and always builds a User.
     */
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseUser(json, typeOfT, context);
    }


    /**
     * Parses a single user from its short-keyed json form.
     */
    public User parseUser(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        User user = new User();

        try {
            user.setUsername((String) Utils.getJsonValue(json, "u", Utils.TypeOfResult.STRING));
            user.setId((String) Utils.getJsonValue(json, "i", Utils.TypeOfResult.STRING));
            user.setSeed((String) Utils.getJsonValue(json, "s", Utils.TypeOfResult.STRING));
            user.setType((String) Utils.getJsonValue(json, "t", Utils.TypeOfResult.STRING));

            // Each cast must match what getJsonValue returns for its TypeOfResult, or a
            // ClassCastException ends parsing in the catch.
            user.setOnline((Boolean) Utils.getJsonValue(json, "o", Utils.TypeOfResult.BOOLEAN));
            user.setFavorite((Boolean) Utils.getJsonValue(json, "f", Utils.TypeOfResult.BOOLEAN));
            user.setHot((Boolean) Utils.getJsonValue(json, "h", Utils.TypeOfResult.BOOLEAN));
            user.setDistance((Float) Utils.getJsonValue(json, "d", Utils.TypeOfResult.FLOAT));
            user.setBlocked((Boolean) Utils.getJsonValue(json, "b", Utils.TypeOfResult.BOOLEAN));
            user.setCanSendHeart((Boolean) Utils.getJsonValue(json, "csh", Utils.TypeOfResult.BOOLEAN));

            user.setSentDate((String) Utils.getJsonValue(json, "ds", Utils.TypeOfResult.STRING));
        }catch(Exception e){
            // The partly filled User below is returned instead of an error.
            e.printStackTrace();
        }
        return user;
    }

}
