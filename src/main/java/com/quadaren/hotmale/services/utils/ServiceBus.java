package com.quadaren.hotmale.services.utils;

import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.db.model.UserFilterEntity;

/**
 * The bus MainService listens to: the EventBus under the names its senders use, all of them
 * publishing the same way.
 */
public class ServiceBus extends EventBus {

    public void post(Object event) {
        publish(event);
    }

    public void send(Object event) {
        publish(event);
    }

    public void updateLocalSetting(LocalSettingEntity localSetting) {
        publish(localSetting);
    }

    public void pushFilter(UserFilterEntity userFilter) {
        publish(userFilter);
    }
}
