package com.quadaren.hotmale.db.model;

import java.io.Serializable;

/**
 * This class is the model class for user local location
 */
class UserLocation implements Serializable {
    int id;
    /**
     * These explicit zero initializers equal Java's defaults for double and long.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    long locTime = 0;

}
