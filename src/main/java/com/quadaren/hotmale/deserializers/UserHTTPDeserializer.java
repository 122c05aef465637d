/*
 * Gson deserializer that turns an account response into a UserHTTP. An "error" key wins over
 * "requires_register". When neither sets an error or a true registration flag, the nested
 * "profile" object is copied into a UserOwnProfile and the top-level "setting" object into a
 * Setting; both are attached together with the auth token, message and SSO flag. The status code
 * is read at the end of the try block. Exceptions are printed and swallowed, so a failure yields a
 * partly filled result.
 */
package com.quadaren.hotmale.deserializers;

import com.quadaren.hotmale.model.Setting;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Deserialize the json content to Model classes by using GSON Library
 */

public class UserHTTPDeserializer implements JsonDeserializer {

    /**
     * Ignores typeOfT and context and always builds a UserHTTP.
     */
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseUserHttp(json, typeOfT, context);
    }


    /**
     * Parses a login/profile response: an error, a registration request, or the own profile with its settings.
     */
    public UserHTTP parseUserHttp(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // All three objects exist from the start, but profile and setting are attached only on the
        // profile path below.
        UserHTTP userHTTP = new UserHTTP();
        UserOwnProfile profile = new UserOwnProfile();
        Setting setting = new Setting();
        try {
            // Gson's getAsJsonObject throws IllegalStateException for a non-object, and the catch
            // then returns an empty UserHTTP.
            if(json.getAsJsonObject().has("error")){
                userHTTP.setError((String) Utils.getJsonValue(json, "error", Utils.TypeOfResult.STRING));
                userHTTP.setStatusCode((String) Utils.getJsonValue(json, "statusCode", Utils.TypeOfResult.STRING));
            }else if(json.getAsJsonObject().has("requires_register")){
                // Reached only when "error" is absent, so a response carrying both keys is treated
                // as an error and its token is not read.
                userHTTP.setRequiresRegister((Boolean) Utils.getJsonValue(json, "requires_register", Utils.TypeOfResult.BOOLEAN));
                userHTTP.setToken((String) Utils.getJsonValue(json, "token", Utils.TypeOfResult.STRING));
            }

            // Example: {"requires_register": false} also enters this path, as does any response
            // with neither key. Only a non-null error or a true flag skips it.
            if(!userHTTP.isRequiresRegister() && userHTTP.getError() == null) {
                // This is null when "profile" is absent. At the latest, the seeking lookup below
                // then throws on it, and the catch leaves the result without profile, setting or
                // status code.
                JsonElement profile_detail = json.getAsJsonObject().getAsJsonObject("profile");

                profile.setUsername((String) Utils.getJsonValue(profile_detail, "username", Utils.TypeOfResult.STRING));
                profile.setPassword((String) Utils.getJsonValue(profile_detail, "password", Utils.TypeOfResult.STRING));
                profile.setId((String) Utils.getJsonValue(profile_detail, "id", Utils.TypeOfResult.STRING));
                profile.setHome((String) Utils.getJsonValue(profile_detail, "home", Utils.TypeOfResult.STRING));
                profile.setHeight((String) Utils.getJsonValue(profile_detail, "height", Utils.TypeOfResult.STRING));
                profile.setWeight((String) Utils.getJsonValue(profile_detail, "weight", Utils.TypeOfResult.STRING));
                profile.setDob((String) Utils.getJsonValue(profile_detail, "dob", Utils.TypeOfResult.STRING));
                // Integer casts must match what getJsonValue returns for INT, or a
                // ClassCastException ends the profile here.
                profile.setRace((Integer) Utils.getJsonValue(profile_detail, "race", Utils.TypeOfResult.INT));
                profile.setGender((Integer) Utils.getJsonValue(profile_detail, "gender", Utils.TypeOfResult.INT));
                profile.setBuild((Integer) Utils.getJsonValue(profile_detail, "build", Utils.TypeOfResult.INT));
                profile.setPiercings((Integer) Utils.getJsonValue(profile_detail, "piercings", Utils.TypeOfResult.INT));
                profile.setPlace((Integer) Utils.getJsonValue(profile_detail, "place", Utils.TypeOfResult.INT));
                profile.setTattoos((Integer) Utils.getJsonValue(profile_detail, "tattoos", Utils.TypeOfResult.INT));


                profile.setShoeSize((String) Utils.getJsonValue(profile_detail, "shoeSize", Utils.TypeOfResult.STRING));
                profile.setPosition((String) Utils.getJsonValue(profile_detail, "position", Utils.TypeOfResult.STRING));
                profile.setCity((String) Utils.getJsonValue(profile_detail, "city", Utils.TypeOfResult.STRING));

                profile.setCountry((String) Utils.getJsonValue(profile_detail, "country", Utils.TypeOfResult.STRING));
                profile.setRegion((String) Utils.getJsonValue(profile_detail, "region", Utils.TypeOfResult.STRING));

                profile.setCurrentCityName((String) Utils.getJsonValue(profile_detail, "currentCityName", Utils.TypeOfResult.STRING));
                profile.setCurrentCountryName((String) Utils.getJsonValue(profile_detail, "currentCountryName", Utils.TypeOfResult.STRING));
                profile.setCurrentRegionName((String) Utils.getJsonValue(profile_detail, "currentRegionName", Utils.TypeOfResult.STRING));
                profile.setSexuality((Integer) Utils.getJsonValue(profile_detail, "sexuality", Utils.TypeOfResult.INT));


                // The three lists follow one pattern: filter with Utils.removeEmptyStrings, then
                // convert with a new Gson to List<Integer>. When the filtered array is null, the
                // list stays unset. Example: [2, 5] becomes a list of 2 and 5, while an element
                // Gson cannot read as an int throws into the catch.
                JsonArray seeking = Utils.removeEmptyStrings(profile_detail.getAsJsonObject().getAsJsonArray("seeking"));
                if (seeking != null && !seeking.isJsonNull()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Integer>>() {
                    }.getType();
                    List<Integer> arraySelectedItems = gson.fromJson(seeking, type);
                    profile.setSeeking(arraySelectedItems);
                }

                JsonArray interestedin = Utils.removeEmptyStrings(profile_detail.getAsJsonObject().getAsJsonArray("interestedin"));
                if (interestedin != null && !interestedin.isJsonNull()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Integer>>() {
                    }.getType();
                    List<Integer> arraySelectedItems = gson.fromJson(interestedin, type);
                    profile.setInterestedin(arraySelectedItems);
                }

                JsonArray imInto = Utils.removeEmptyStrings(profile_detail.getAsJsonObject().getAsJsonArray("imInto"));
                if (imInto != null && !imInto.isJsonNull()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Integer>>() {
                    }.getType();
                    List<Integer> arraySelectedItems = gson.fromJson(imInto, type);
                    profile.setImInto(arraySelectedItems);
                }

                profile.setSeed((String) Utils.getJsonValue(profile_detail, "seed", Utils.TypeOfResult.STRING));
                profile.setSeedtype((String) Utils.getJsonValue(profile_detail, "seedtype", Utils.TypeOfResult.STRING));
                profile.setVaultPhotoCount((Integer) Utils.getJsonValue(profile_detail, "vaultPhotoCount", Utils.TypeOfResult.INT));
                profile.setIntroduction((String) Utils.getJsonValue(profile_detail, "introduction", Utils.TypeOfResult.STRING));
                profile.setRelationship((String) Utils.getJsonValue(profile_detail, "relationship", Utils.TypeOfResult.STRING));
                profile.setAvailability((Integer) Utils.getJsonValue(profile_detail, "availability", Utils.TypeOfResult.INT));
                profile.setDistance((Integer) Utils.getJsonValue(profile_detail, "distance", Utils.TypeOfResult.INT));
                profile.setPerksCode((String) Utils.getJsonValue(profile_detail, "perksCode", Utils.TypeOfResult.STRING));
                profile.setPerksend((String) Utils.getJsonValue(profile_detail, "perksend", Utils.TypeOfResult.STRING));

                // Attached before the settings are read, so a failure in the settings block still
                // returns the profile.
                userHTTP.setOwnProfile(profile);



                // Read from the top level of the response, beside "profile", not inside it.
                JsonObject settings = json.getAsJsonObject().getAsJsonObject("setting");

                setting.setRadarBiz((Integer) Utils.getJsonValue(settings, "radarBiz", Utils.TypeOfResult.INT));
                setting.setHideAge((Integer) Utils.getJsonValue(settings, "hideAge", Utils.TypeOfResult.INT));
                setting.setHideDob((Integer) Utils.getJsonValue(settings, "hideDob", Utils.TypeOfResult.INT));
                setting.setMeasurement((Integer) Utils.getJsonValue(settings, "measurement", Utils.TypeOfResult.INT));
                setting.setMeasurementweight((Integer) Utils.getJsonValue(settings, "measurementweight", Utils.TypeOfResult.INT));
                setting.setOnPushHeart((Integer) Utils.getJsonValue(settings, "onPushHeart", Utils.TypeOfResult.INT));
                setting.setOnPushMessage((Integer) Utils.getJsonValue(settings, "onPushMessage", Utils.TypeOfResult.INT));
                // preferredLanguage and visibility are read as strings; every other setting is
                // read as an Integer.
                setting.setPreferredLanguage((String) Utils.getJsonValue(settings, "preferredLanguage", Utils.TypeOfResult.STRING));
                setting.setShowDistance((Integer) Utils.getJsonValue(settings, "showDistance", Utils.TypeOfResult.INT));
                setting.setShowLocation((Integer) Utils.getJsonValue(settings, "showLocation", Utils.TypeOfResult.INT));
                setting.setTrackMode((Integer) Utils.getJsonValue(settings, "trackMode", Utils.TypeOfResult.INT));
                setting.setViewMode((Integer) Utils.getJsonValue(settings, "viewMode", Utils.TypeOfResult.INT));
                setting.setVisibility((String) Utils.getJsonValue(settings, "visibility", Utils.TypeOfResult.STRING));

                // Attached only after every setting has parsed.
                userHTTP.setSetting(setting);


                // The auth token, message and SSO flag are read only on this path, and only if the
                // profile and settings parsed.
                userHTTP.setAuthtoken((String) Utils.getJsonValue(json, "authtoken", Utils.TypeOfResult.STRING));
                userHTTP.setShowMessage((String) Utils.getJsonValue(json, "showmessage", Utils.TypeOfResult.STRING));

                userHTTP.setRequiresSso((Boolean) Utils.getJsonValue(json, "requires_sso", Utils.TypeOfResult.BOOLEAN));
            }

            // Runs for the error and registration paths too. For errors it repeats the lookup
            // already done, so the value is the same.
            userHTTP.setStatusCode((String) Utils.getJsonValue(json, "statusCode", Utils.TypeOfResult.STRING));
        }catch(Exception e){
            // No exception reaches the caller; the partly filled result below is returned instead.
            e.printStackTrace();
        }
        return userHTTP;
    }
}
