package com.quadaren.hotmale.db.model;

import java.io.Serializable;

/**
 * This class is the model class for Local Setting
 */
class LocalSetting implements Serializable {
    /**
     * Package-private so LocalSettingEntity's accessors in this package can reach these fields.
     */
    int id;
    boolean askForGPS;
    boolean gpsInBackground;
    boolean gpsHighAccuracy;
    Integer gpsInterval;
    Integer gpsIntervalIndex;
    boolean passCodeOn;
    String passCode;
}
