package com.quadaren.hotmale.db.converter;

import com.quadaren.hotmale.model.UserListFilter;
import com.google.gson.Gson;

import io.requery.b_2;

/**
 * Stores a UserListFilter as its Gson JSON text. Failures are printed, not thrown.
 */
public class UserListFilterConverter implements b_2<UserListFilter, String> {
    public UserListFilterConverter() {

    }

    @Override
    public Class<UserListFilter> a() {
        return UserListFilter.class;
    }

    @Override
    public Class<String> b() {
        return String.class;
    }

    @Override
    public Integer c() {
        return null;
    }

    @Override
    public String a(UserListFilter userListFilter) {
        Gson gson = new Gson();
        String strJson = null;
        try {
            strJson = gson.toJson(userListFilter, UserListFilter.class);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Unlike MapJsonConverter, this yields null rather than "" when writing throws.
        return strJson;
    }

    @Override
    public UserListFilter a(Class<? extends UserListFilter> type, String strJson) {
        Gson gson = new Gson();
        UserListFilter userFilter = null;
        try {
            userFilter = gson.fromJson(strJson, UserListFilter.class);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Null when strJson cannot be parsed. The type argument is ignored; UserListFilter.class
        // is always used.
        return userFilter;
    }
}
