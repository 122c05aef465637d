/*
 * Builds a Setting from the object under the response's "setting" key, reading each preference
 * through Utils.getJsonValue with an INT or STRING result type and casting to match. Gson calls
 * deserialize, which passes straight to deserializeSetting. Every read, including the lookup of
 * "setting", runs inside one try. A bad root or value therefore prints a stack trace, and the
 * method still returns the Setting, filled only up to the failing read.
 */
package com.quadaren.hotmale.deserializers;

import com.quadaren.hotmale.model.Setting;
import com.quadaren.hotmale.utils.Utils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UserSettingDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return deserializeSetting(json, typeOfT, context);
        }

        public Setting deserializeSetting(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                                        throws JsonParseException {
            Setting setting = new Setting();
            try {
                // getAsJsonObject on the root throws IllegalStateException when the root is not an
                // object, and the member lookup throws ClassCastException when "setting" is not an
                // object. Both land in the catch and yield a Setting with no fields set.
                JsonObject jsonSetting = json.getAsJsonObject().getAsJsonObject("setting");
                setting.setRadarBiz((Integer) Utils.getJsonValue(jsonSetting, "radarBiz", Utils.TypeOfResult.INT));
                setting.setHideAge((Integer) Utils.getJsonValue(jsonSetting, "hideAge", Utils.TypeOfResult.INT));
                setting.setHideDob((Integer) Utils.getJsonValue(jsonSetting, "hideDob", Utils.TypeOfResult.INT));
                setting.setMeasurement((Integer) Utils.getJsonValue(jsonSetting, "measurement", Utils.TypeOfResult.INT));
                setting.setMeasurementweight((Integer) Utils.getJsonValue(jsonSetting, "measurementweight", Utils.TypeOfResult.INT));
                setting.setOnPushHeart((Integer) Utils.getJsonValue(jsonSetting, "onPushHeart", Utils.TypeOfResult.INT));
                setting.setOnPushMessage((Integer) Utils.getJsonValue(jsonSetting, "onPushMessage", Utils.TypeOfResult.INT));
                // preferredLanguage and visibility are the only string settings; all the others
                // are cast to Integer, so the TypeOfResult passed must match each cast or the read
                // ends in the catch.
                setting.setPreferredLanguage((String) Utils.getJsonValue(jsonSetting, "preferredLanguage", Utils.TypeOfResult.STRING));
                setting.setShowDistance((Integer) Utils.getJsonValue(jsonSetting, "showDistance", Utils.TypeOfResult.INT));
                setting.setShowLocation((Integer) Utils.getJsonValue(jsonSetting, "showLocation", Utils.TypeOfResult.INT));
                setting.setTrackMode((Integer) Utils.getJsonValue(jsonSetting, "trackMode", Utils.TypeOfResult.INT));
                setting.setViewMode((Integer) Utils.getJsonValue(jsonSetting, "viewMode", Utils.TypeOfResult.INT));
                setting.setVisibility((String) Utils.getJsonValue(jsonSetting, "visibility", Utils.TypeOfResult.STRING));
            }  catch (Exception exception){
                exception.printStackTrace();
            }
            return setting;
        }
}
