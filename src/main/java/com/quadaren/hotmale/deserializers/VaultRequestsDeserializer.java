/*
 * Parses a vault-request response into a VaultRequestsHTTP: a total count from "uc", a status
 * code, and the users listed under "ul". Each array entry is turned into a User by a fresh Gson
 * built with UserDeserializer. Each user is then kept or dropped by comparing its id with the
 * profile from MainApplication.getOwnProfileOrService. One try block catches every failure, and
 * the partly filled result is returned.
 */
package com.quadaren.hotmale.deserializers;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.model.User;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.model.VaultRequestsHTTP;
import com.quadaren.hotmale.utils.Utils;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VaultRequestsDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return deserializeVaultRequests(json, typeOfT, context);
        }

        public VaultRequestsHTTP deserializeVaultRequests(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                                                                                    throws JsonParseException {
            // The own profile is fetched once before the loop. When it is null, the condition
            // below fails for every user, so the list is still set but is empty.
            UserOwnProfile userOwnProfile = MainApplication.getOwnProfileOrService();
            VaultRequestsHTTP vaultRequestsHTTP = new VaultRequestsHTTP();
            List<User> responseList = new ArrayList<>();
            try {
                // The count is taken as sent and not derived from the list, so it can exceed the
                // list size. For example, with uc 5 and five users, one of them the viewer,
                // totalCount is 5 while the list holds 4.
                vaultRequestsHTTP.setTotalCount((Integer) Utils.getJsonValue(json, "uc", Utils.TypeOfResult.INT));
                vaultRequestsHTTP.setStatusCode((String) Utils.getJsonValue(json, "statusCode", Utils.TypeOfResult.STRING));
                // getAsJsonArray returns null when "ul" is missing, which makes users.size()
                // throw. The count and status code, already set above, survive that failure.
                JsonArray users = json.getAsJsonObject().getAsJsonArray("ul");
                for(int i = 0; i < users.size(); i++){
                    JsonObject userJsonObject = users.get(i).getAsJsonObject();
                    User user = new GsonBuilder().registerTypeAdapter(User.class, new UserDeserializer())
                            .create().fromJson(userJsonObject, User.class);
                    // Drops the viewer's own entry. A null user id throws here. Because
                    // setVaultRequests follows the loop, any failure leaves the list unset, not
                    // partial.
                    if((userOwnProfile != null) && !user.getId().equals(userOwnProfile.getId())) {
                        responseList.add(user);
                    }
                }
                vaultRequestsHTTP.setVaultRequests(responseList);
            }  catch (Exception exception){
                exception.printStackTrace();
            }
            return vaultRequestsHTTP;
        }
}
