package com.quadaren.hotmale.db.model;

import com.quadaren.hotmale.model.UserListFilter;

import java.io.Serializable;
import java.util.Map;

/**
 * This class is the model class for user filter
 */
public class UserFilter implements Serializable {
    /**
     * Package-private so UserFilterEntity's accessors in this package can reach these fields.
     */
    int id;
    Map<String, String> userFilterMap;
    UserListFilter userFilter;
}
