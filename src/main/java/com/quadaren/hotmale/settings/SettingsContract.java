/*
 * Pairs the settings presenter, which also receives load start and end calls, with the settings
 * view. The view shows the loaded setting and the boolean results of a value change and an account
 * deletion.
 */
package com.quadaren.hotmale.settings;

import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.model.Setting;
import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

public interface SettingsContract {

    interface SettingsPresenter extends LoadListener {
        void saveLocalSetting (LocalSettingEntity localSetting);
        void saveSetting (Setting setting);
        void deleteAccount (String password);
        void changeSettingValue (String key, String value);

    }

    /**
     * SettingsPresenterImpl passes itself to setPresenter from its constructor.
     */
    interface SettingsView extends ResultCallback<SettingsPresenter> {
        void showSetting(Setting setting);
        void showChangeResult(boolean result);
        void showDeleteResult(boolean result);
    }
}
