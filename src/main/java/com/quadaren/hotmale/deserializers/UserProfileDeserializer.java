/*
 * Turns a profile response into a UserProfileHTTP that holds a nested UserProfileData, reading
 * single fields by name through Utils.getJsonValue and list fields through Gson as integer lists.
 * Gson calls deserialize, which hands the element to deserializeUserProfile. That method fills the
 * inner object field by field, attaches it to the outer one, then copies status fields from the
 * root object. Nothing is read unless the root has a non-null "profile" member. All reads after
 * that check run in one try block whose catch prints the stack trace and returns whatever was
 * filled so far.
 */
package com.quadaren.hotmale.deserializers;

import com.quadaren.hotmale.model.UserProfileData;
import com.quadaren.hotmale.model.UserProfileHTTP;
import com.quadaren.hotmale.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Implements the raw JsonDeserializer, so deserialize is typed Object; the typed result comes from
 * deserializeUserProfile, which is public and can also be called directly.
 */
public class UserProfileDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeUserProfile(json, typeOfT, context);
    }

    /**
     * Both result objects are created up front, so every path that does not throw returns a
     * non-null UserProfileHTTP, even when no profile is present.
     */
    public UserProfileHTTP deserializeUserProfile(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                                                                    throws JsonParseException {
        UserProfileHTTP userProfileHTTP = new UserProfileHTTP();
        UserProfileData userProfileData = new UserProfileData();
        // This check runs outside the try, so a root that is not a JSON object throws
        // IllegalStateException to the caller instead of being caught. A missing "profile" key and
        // an explicit JSON null are both treated as absent and give an empty result.
        if(json.getAsJsonObject().get("profile") != null && !json.getAsJsonObject().get("profile").isJsonNull()) {
            // Also outside the try: a "profile" value that is present but not an object, such as a
            // string, makes the cast inside getAsJsonObject throw ClassCastException to the
            // caller.
            JsonElement profileJson = json.getAsJsonObject().getAsJsonObject("profile");
            try {
                userProfileData.setUsername((String) Utils.getJsonValue(profileJson, "username", Utils.TypeOfResult.STRING));
                userProfileData.setId((String) Utils.getJsonValue(profileJson, "id", Utils.TypeOfResult.STRING));
                // getAsJsonArray gives null when "home" is missing, and the same null check guards
                // each list field below. When the guard fails the setter is skipped, so that field
                // keeps whatever UserProfileData starts with.
                JsonArray homeArray = Utils.removeEmptyStrings(profileJson.getAsJsonObject().getAsJsonArray("home"));
                // One holder is reused by every list field, but each fromJson call builds a new
                // list, so no two fields share a list instance.
                List<Integer> listOfValues = null;
                if(homeArray != null && !homeArray.isJsonNull()){
                    // Gson reads each element as an Integer and accepts numeric strings such as
                    // "12". An element it cannot read, such as "abc", throws JsonSyntaxException;
                    // the catch takes it, and every later field stays unset.
                    listOfValues = new Gson().fromJson(homeArray, new TypeToken<List<Integer>>() {
                    }.getType());
                    userProfileData.setHome(listOfValues);
                }
                userProfileData.setHeight((String) Utils.getJsonValue(profileJson, "height", Utils.TypeOfResult.STRING));
                userProfileData.setWeight((String) Utils.getJsonValue(profileJson, "weight", Utils.TypeOfResult.STRING));
                userProfileData.setHeightft((String) Utils.getJsonValue(profileJson, "heightft", Utils.TypeOfResult.STRING));
                userProfileData.setWeightlb((String) Utils.getJsonValue(profileJson, "weightlb", Utils.TypeOfResult.STRING));
                userProfileData.setDob((String) Utils.getJsonValue(profileJson, "dob", Utils.TypeOfResult.STRING));
                userProfileData.setRace((String) Utils.getJsonValue(profileJson, "race", Utils.TypeOfResult.STRING));
                userProfileData.setGender((String) Utils.getJsonValue(profileJson, "gender", Utils.TypeOfResult.STRING));
                userProfileData.setCut((String) Utils.getJsonValue(profileJson, "cut", Utils.TypeOfResult.STRING));
                userProfileData.setBuild((String) Utils.getJsonValue(profileJson, "build", Utils.TypeOfResult.STRING));
                userProfileData.setPiercings((String) Utils.getJsonValue(profileJson, "piercings", Utils.TypeOfResult.STRING));
                userProfileData.setTattoos((String) Utils.getJsonValue(profileJson, "tattoos", Utils.TypeOfResult.STRING));
                userProfileData.setShoeSize((String) Utils.getJsonValue(profileJson, "shoeSize", Utils.TypeOfResult.STRING));
                userProfileData.setPosition((String) Utils.getJsonValue(profileJson, "position", Utils.TypeOfResult.STRING));
                userProfileData.setCity((String) Utils.getJsonValue(profileJson, "city", Utils.TypeOfResult.STRING));
                userProfileData.setCountry((String) Utils.getJsonValue(profileJson, "country", Utils.TypeOfResult.STRING));
                userProfileData.setRegion((String) Utils.getJsonValue(profileJson, "region", Utils.TypeOfResult.STRING));
                userProfileData.setCurrentCityName((String) Utils.getJsonValue(profileJson, "currentCityName", Utils.TypeOfResult.STRING));
                userProfileData.setCurrentCountryName((String) Utils.getJsonValue(profileJson, "currentCountryName", Utils.TypeOfResult.STRING));
                userProfileData.setCurrentRegionName((String) Utils.getJsonValue(profileJson, "currentRegionName", Utils.TypeOfResult.STRING));
                userProfileData.setSexuality((String) Utils.getJsonValue(profileJson, "sexuality", Utils.TypeOfResult.STRING));
                JsonArray seekingArray = Utils.removeEmptyStrings(profileJson.getAsJsonObject().getAsJsonArray("seeking"));
                if(seekingArray != null && !seekingArray.isJsonNull()){
                    listOfValues = new Gson().fromJson(seekingArray, new TypeToken<List<Integer>>() {
                    }.getType());
                    userProfileData.setSeeking(listOfValues);
                }
                JsonArray imIntoArray = Utils.removeEmptyStrings(profileJson.getAsJsonObject().getAsJsonArray("imInto"));
                if(imIntoArray != null && !imIntoArray.isJsonNull()){
                    listOfValues = new Gson().fromJson(imIntoArray, new TypeToken<List<Integer>>() {
                    }.getType());
                    userProfileData.setImInto(listOfValues);
                }
                userProfileData.setSeed((String) Utils.getJsonValue(profileJson, "seed", Utils.TypeOfResult.STRING));
                userProfileData.setSeedtype((String) Utils.getJsonValue(profileJson, "seedtype", Utils.TypeOfResult.STRING));
                userProfileData.setVaultPhotoCount((String) Utils.getJsonValue(profileJson, "vaultPhotoCount", Utils.TypeOfResult.STRING));
                userProfileData.setIntroduction((String) Utils.getJsonValue(profileJson, "introduction", Utils.TypeOfResult.STRING));
                userProfileData.setOccupation((String) Utils.getJsonValue(profileJson, "occupation", Utils.TypeOfResult.STRING));
                userProfileData.setBestattribute((String) Utils.getJsonValue(profileJson, "bestattribute", Utils.TypeOfResult.STRING));
                userProfileData.setRelationship((String) Utils.getJsonValue(profileJson, "relationship", Utils.TypeOfResult.STRING));
                userProfileData.setAboutme((String) Utils.getJsonValue(profileJson, "aboutme", Utils.TypeOfResult.STRING));
                JsonArray languagesArray = Utils.removeEmptyStrings(profileJson.getAsJsonObject().getAsJsonArray("languages"));
                if(languagesArray != null && !languagesArray.isJsonNull()){
                    listOfValues = new Gson().fromJson(languagesArray, new TypeToken<List<Integer>>() {
                    }.getType());
                    userProfileData.setLanguages(listOfValues);
                }
                JsonArray musicArray = Utils.removeEmptyStrings(profileJson.getAsJsonObject().getAsJsonArray("music"));
                if(musicArray != null && !musicArray.isJsonNull()){
                    listOfValues = new Gson().fromJson(musicArray, new TypeToken<List<Integer>>() {
                    }.getType());
                    userProfileData.setMusic(listOfValues);
                }
                JsonArray healthArray = Utils.removeEmptyStrings(profileJson.getAsJsonObject().getAsJsonArray("health"));
                if(healthArray != null && !healthArray.isJsonNull()){
                    listOfValues = new Gson().fromJson(healthArray, new TypeToken<List<Integer>>() {
                    }.getType());
                    userProfileData.setHealth(listOfValues);
                }
                JsonArray entertainmentArray = Utils.removeEmptyStrings(profileJson.getAsJsonObject().getAsJsonArray("entertainment"));
                if(entertainmentArray != null && !entertainmentArray.isJsonNull()){
                    listOfValues = new Gson().fromJson(entertainmentArray, new TypeToken<List<Integer>>() {
                    }.getType());
                    userProfileData.setEntertainment(listOfValues);
                }
                JsonArray activityArray = Utils.removeEmptyStrings(profileJson.getAsJsonObject().getAsJsonArray("activity"));
                if(activityArray != null && !activityArray.isJsonNull()){
                    listOfValues = new Gson().fromJson(activityArray, new TypeToken<List<Integer>>() {
                    }.getType());
                    userProfileData.setActivity(listOfValues);
                }
                // distance is the only float field. If Utils.getJsonValue returns anything other
                // than a Float here, the cast throws ClassCastException into the catch before the
                // profile is attached to the outer object.
                userProfileData.setDistance((Float) Utils.getJsonValue(profileJson, "distance", Utils.TypeOfResult.FLOAT));
                userProfileData.setPerksCode((String) Utils.getJsonValue(profileJson, "perksCode", Utils.TypeOfResult.STRING));
                // The inner object is attached only here, after all its fields are read, so a
                // failure anywhere above returns a UserProfileHTTP that was never given the
                // profile data.
                userProfileHTTP.setUserProfileData(userProfileData);
                // From here on, values come from the root json rather than profileJson, so they
                // sit beside "profile" in the response. They are read only when a profile was
                // present.
                userProfileHTTP.setLastActivityTime((String) Utils.getJsonValue(json, "lastActivityTime", Utils.TypeOfResult.STRING));
                userProfileHTTP.setFavorite((Integer) Utils.getJsonValue(json, "favorite", Utils.TypeOfResult.INT));
                userProfileHTTP.setHot((Integer) Utils.getJsonValue(json, "hot", Utils.TypeOfResult.INT));
                // The Integer and Boolean casts in this block depend on the TypeOfResult passed. A
                // mismatch throws ClassCastException into the catch and leaves the remaining
                // status fields unset.
                userProfileHTTP.setBlocked((Boolean) Utils.getJsonValue(json, "blocked", Utils.TypeOfResult.BOOLEAN));
                userProfileHTTP.setCanSendHeart((Boolean) Utils.getJsonValue(json, "canSendHeart", Utils.TypeOfResult.BOOLEAN));
                userProfileHTTP.setStatus((String) Utils.getJsonValue(json, "status", Utils.TypeOfResult.STRING));
                userProfileHTTP.setWebStatus((Integer) Utils.getJsonValue(json, "webStatus", Utils.TypeOfResult.INT));
                userProfileHTTP.setMobileStatus((Integer) Utils.getJsonValue(json, "mobileStatus", Utils.TypeOfResult.INT));
                userProfileHTTP.setStatusCode((String) Utils.getJsonValue(json, "statusCode", Utils.TypeOfResult.STRING));
            }  catch (Exception exception){
                // The exception is printed and not rethrown, so the caller receives the partly
                // filled object: fields up to the failing read are set and the rest are left as
                // constructed.
                exception.printStackTrace();
            }
        }
        return userProfileHTTP;
    }
}
