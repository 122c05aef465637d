/*
 * Serializable base holding a login's id, username and password.
 */
package com.quadaren.hotmale.db.model;

import java.io.Serializable;

class UserLogin implements Serializable {

    int id;
    String username;
    String password;
}
