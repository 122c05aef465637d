/*
 * Lets requery keep a Map<String, String> attribute in one String column by writing it as JSON
 * text with Gson and parsing it back on read. Each conversion builds its own Gson, so the
 * converter holds no state and one instance can serve every call.
 */
package com.quadaren.hotmale.db.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.requery.Converter;

import java.util.Map;

public class MapJsonConverter implements Converter<Map<String, String>, String> {
    public MapJsonConverter() {
    }

    @Override
    public Class<Map<String, String>> getMappedType() {
        // Map.class is only a Class<Map>, so it is cast through the raw Class to reach the
        // parameterized type; the cast is unchecked.
        return (Class<Map<String, String>>) (Class) Map.class;
    }

    @Override
    public Class getPersistedType() {
        return String.class;
    }

    @Override
    public Integer getPersistedSize() {
        return null;
    }

    @Override
    public Map<String, String> convertToMapped(Class type, String json) {
        Gson gson = new Gson();
        Map<String, String> userFilterMap = null;
        try {
            // The anonymous TypeToken subclass gives Gson the full Map<String, String> type; if
            // parsing throws, the stack trace is printed and null is returned.
            userFilterMap = gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return userFilterMap;
    }

    @Override
    public String convertToPersisted(Map<String,String> userFilterMap) {
        Gson gson = new Gson();
        // Stays the empty string when toJson throws, whereas UserListFilterConverter returns null
        // in that case.
        String strJson = "";
        try {
            strJson = gson.toJson(userFilterMap, new TypeToken<Map<String,String>>() {}.getType());
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return strJson;
    }
}
