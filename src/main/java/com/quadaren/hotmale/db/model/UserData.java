package com.quadaren.hotmale.db.model;

import java.io.Serializable;

/**
 * This class is the model class for user data
 */
class UserData implements Serializable {
    /**
     * Package-private so UserDataEntity's accessors in this package can reach these fields.
     */
    String userId;
    String username;
    String userData;
}
