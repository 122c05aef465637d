/*
 * Saves lock settings for LockActivity: saveLocalSetting first publishes the changed
 * LocalSettingEntity through the push sender and then writes it to the database. The constructor
 * registers the presenter with its view, and onLoadEnd clears its subscription container.
 */
package com.quadaren.hotmale.app_lock;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.db.model.LocalSettingEntity;

import rx.subscriptions.CompositeSubscription;

public class LockPresenter implements LockContract.Presenter {

    private final String tag = "LockPresenter";
    private LockContract.View view;
    private CompositeSubscription subscriptions;

    public LockPresenter(LockContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        this.subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    @Override
    public void saveLocalSetting(LocalSettingEntity localSetting) {
        MainApplication.getPushSender().publish(localSetting);
        DbHelper.storeLocalSettings(MainApplication.getDatabase(), localSetting);
    }
}
