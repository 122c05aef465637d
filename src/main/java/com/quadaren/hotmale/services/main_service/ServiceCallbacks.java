/*
 * Declares the callback contracts for the main service package: ServiceListener only inherits
 * LoadListener, while ServiceResultListener lists the results MainService implements.
 */
package com.quadaren.hotmale.services.main_service;

import android.location.Location;

import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.model.LocationUpdateHTTP;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.utils.LoadListener;

interface ServiceCallbacks {

    interface ServiceListener extends LoadListener {

    }

    /**
     * Carries profile loads with a result code, remote profile responses with a silent-login flag,
     * location updates and changes, filter and local setting.
     */
    interface ServiceResultListener {
        void onOwnProfileLoaded(String result, UserHTTP userHTTP);
        void onOwnProfileResponse(String result, UserHTTP userHTTP, boolean isSilentLogin);
        void onLocationUpdate(LocationUpdateHTTP result);
        void onLocationChanged(Location location);
        void onUserFilterLoaded(UserFilterEntity userFilter);
        void onLocalSettingLoaded(LocalSettingEntity localSetting);
    }
}
