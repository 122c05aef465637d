/*
 * Converts a UserListFilter to and from its JSON text with Gson so requery can keep the whole
 * object in one String column; a new Gson is made for each call.
 */
package com.quadaren.hotmale.db.converter;

import com.quadaren.hotmale.model.UserListFilter;
import com.google.gson.Gson;

import io.requery.Converter;

public class UserListFilterConverter implements Converter<UserListFilter, String> {
    public UserListFilterConverter() {

    }

    @Override
    public Class<UserListFilter> getMappedType() {
        return UserListFilter.class;
    }

    @Override
    public Class<String> getPersistedType() {
        return String.class;
    }

    @Override
    public Integer getPersistedSize() {
        return null;
    }

    @Override
    public String convertToPersisted(UserListFilter userListFilter) {
        Gson gson = new Gson();
        // Stays null if toJson throws, so a failed write hands requery null rather than text.
        String strJson = null;
        try {
            strJson = gson.toJson(userListFilter, UserListFilter.class);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return strJson;
    }

    @Override
    public UserListFilter convertToMapped(Class<? extends UserListFilter> type, String strJson) {
        Gson gson = new Gson();
        UserListFilter userFilter = null;
        try {
            // Any parse failure is printed and yields null, so code reading the mapped value has
            // to expect null for column text Gson cannot read.
            userFilter = gson.fromJson(strJson, UserListFilter.class);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return userFilter;
    }
}
