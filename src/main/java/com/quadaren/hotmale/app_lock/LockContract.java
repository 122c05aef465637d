/*
 * Pairs the lock screen with its presenter: the view receives its presenter through
 * ResultCallback, and the presenter adds saving of the lock setting to the load callbacks.
 */
package com.quadaren.hotmale.app_lock;

import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

public interface LockContract {

    interface View extends ResultCallback<Presenter> {
    }

    interface Presenter extends LoadListener {
        void saveLocalSetting(LocalSettingEntity localSetting);
    }
}
