/*
 * Binds two kinds of settings to switches. Server settings (hidden age, distance, location, and
 * the two push types) are each sent as a key with "1" or "0". Every sent switch is queued, and
 * showChangeResult either reverts the oldest one on failure or rebuilds and saves the whole
 * Setting. Local GPS settings and the PIN flag are read from and saved through the presenter as a
 * LocalSettingEntity. The PIN switch opens LockActivity, whose answer arrives as a SwitchEvent on
 * the search store and may restore the switch. The updating flag keeps programmatic switch changes
 * from being treated as user input.
 */
package com.quadaren.hotmale.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.app_lock.LockActivity;
import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.model.Setting;
import com.quadaren.hotmale.utils.LoginBus;
import com.quadaren.hotmale.utils.ToggleBus;
import com.quadaren.hotmale.utils.Utils;

import java.util.ArrayDeque;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Settings screen: the server settings (each switch sends its key), the local GPS settings, the app
 * PIN (set, removed or changed on LockActivity) and deleting the account with its password.
 */
public class SettingsFragment extends Fragment implements SettingsContract.SettingsView,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Action codes sent to LockActivity as the ACTION extra and kept in pinAction until the result
     * arrives. 0 means no action is pending.
     */
    private static final int PIN_ON = 2, PIN_OFF = 3, PIN_CHANGE = 4;

    /**
     * Server keys of the switches below, in the same order; showDistance and showLocation are
     * stored inverted (0 means shown).
     */
    private static final String[] KEYS = {"hideAge", "showDistance", "showLocation", "onPushMessage", "onPushHeart"};
    /**
     * Index i here pairs with KEYS[i] and serverSwitches[i]. showSetting and showChangeResult
     * address switches by these positions, so all three must keep the same order.
     */
    private static final int[] SWITCHES = {R.id.settingsHideAge, R.id.settingsShowDistance, R.id.settingsShowLocation,
            R.id.settingsPushMessage, R.id.settingsPushHeart};

    private SettingsContract.SettingsPresenter presenter;
    private Setting setting;
    /**
     * Switches whose change is still waiting for the server, oldest first. showChangeResult takes
     * the head, which assumes answers come back in the order they were sent.
     */
    private final ArrayDeque<SwitchCompat> pendingChanges = new ArrayDeque<>();
    private SwitchCompat[] serverSwitches = new SwitchCompat[KEYS.length];
    private SwitchCompat sw_AskGps, sw_GpsBackground, sw_GpsAccuracy, sw_Pin;
    private Spinner spn_GpsInterval;
    private View btn_ChangePin;
    private Subscription switchSubscription;
    /**
     * True while code sets switches. onCheckedChanged then returns at once, so restoring state is
     * neither saved nor sent.
     */
    private boolean updating;
    private int pinAction;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LockActivity reports while this screen is stopped, so the subscription lives until
        // onDestroy.
        switchSubscription = MainApplication.getSearchStore().observe().subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                // Any SwitchEvent is taken as the PIN outcome, its flag telling whether
                // LockActivity completed.
                if (event instanceof ToggleBus.SwitchEvent) onPinResult(((ToggleBus.SwitchEvent) event).getFlag());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        for (int i = 0; i < SWITCHES.length; i++) {
            serverSwitches[i] = (SwitchCompat) view.findViewById(SWITCHES[i]);
        }
        sw_AskGps = (SwitchCompat) view.findViewById(R.id.settingsAskGps);
        sw_GpsBackground = (SwitchCompat) view.findViewById(R.id.settingsGpsBackground);
        sw_GpsAccuracy = (SwitchCompat) view.findViewById(R.id.settingsGpsAccuracy);
        sw_Pin = (SwitchCompat) view.findViewById(R.id.settingsPin);
        spn_GpsInterval = (Spinner) view.findViewById(R.id.settingsGpsInterval);
        btn_ChangePin = view.findViewById(R.id.settingsChangePin);

        LocalSettingEntity local = MainApplication.getLocalSettingOrService();
        // Local values are applied with updating set. The listeners are registered only
        // afterwards, so these settings are not echoed back as saves.
        updating = true;
        sw_AskGps.setChecked(local.isAskForGPS());
        sw_GpsBackground.setChecked(local.isGpsInBackground());
        sw_GpsAccuracy.setChecked(local.isGpsHighAccuracy());
        sw_Pin.setChecked(local.isPassCodeOn());
        if (local.getGpsIntervalIndex() != null) spn_GpsInterval.setSelection(local.getGpsIntervalIndex());
        updating = false;
        btn_ChangePin.setVisibility(local.isPassCodeOn() ? View.VISIBLE : View.GONE);
        // Applies a Setting that arrived before the view existed.
        showSetting(setting);

        for (SwitchCompat s : serverSwitches) s.setOnCheckedChangeListener(this);
        for (SwitchCompat s : new SwitchCompat[]{sw_AskGps, sw_GpsBackground, sw_GpsAccuracy, sw_Pin}) {
            s.setOnCheckedChangeListener(this);
        }
        spn_GpsInterval.setOnItemSelectedListener(this);
        btn_ChangePin.setOnClickListener(this);
        view.findViewById(R.id.settingsDeleteAccount).setOnClickListener(this);
        return view;
    }

    @Override
    public void onPause() {
        presenter.onLoadEnd();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (switchSubscription != null) switchSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void setPresenter(SettingsContract.SettingsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSetting(Setting setting) {
        // The fallback setting may be missing; the switches then keep their state.
        if (setting == null) return;
        this.setting = setting;
        // Before onCreateView the switches do not exist yet; the setting is kept, and onCreateView
        // applies it.
        if (serverSwitches[0] == null) return;
        updating = true;
        serverSwitches[0].setChecked(setting.getHideAge());
        serverSwitches[1].setChecked(setting.getShowDistance());
        serverSwitches[2].setChecked(setting.getShowLocation());
        serverSwitches[3].setChecked(setting.getOnPushMessage());
        serverSwitches[4].setChecked(setting.getOnPushHeart());
        updating = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Covers every programmatic setChecked: loading values, reverting after a failure, and
        // undoing a PIN change.
        if (updating) return;
        LocalSettingEntity local = MainApplication.getLocalSettingOrService();
        if (button == sw_AskGps) {
            local.setAskForGPS(checked);
            presenter.saveLocalSetting(local);
        } else if (button == sw_GpsAccuracy) {
            local.setGpsHighAccuracy(checked);
            presenter.saveLocalSetting(local);
        } else if (button == sw_GpsBackground || button == sw_Pin) {
            // Background location and the app PIN are perks features.
            if (checked && !MainApplication.hasPerks()) {
                // Reverts without re-entering this method, then offers the perks dialog.
                setChecked((SwitchCompat) button, false);
                Utils.showBecomePerksDialog(getActivity());
            } else if (button == sw_GpsBackground) {
                local.setGpsInBackground(checked);
                presenter.saveLocalSetting(local);
            } else {
                // The PIN switch saves nothing here; the outcome is handled in onPinResult.
                startLock(checked ? PIN_ON : PIN_OFF);
            }
        } else {
            for (int i = 0; i < KEYS.length; i++) {
                if (button == serverSwitches[i]) {
                    // For the inverted keys, a checked switch means shown and is stored as 0.
                    // Showing distance (checked true, inverted true) sends "0", and hiding age
                    // (checked true, inverted false) sends "1".
                    boolean inverted = i == 1 || i == 2;
                    pendingChanges.add(serverSwitches[i]);
                    presenter.changeSettingValue(KEYS[i], checked != inverted ? "1" : "0");
                }
            }
        }
    }

    @Override
    public void showChangeResult(boolean result) {
        // The answer belongs to the oldest queued switch; without one, or without a loaded
        // setting, the result is ignored.
        SwitchCompat changed = pendingChanges.poll();
        if (changed == null || setting == null) return;
        if (!result) {
            // Flips the switch back quietly so no new change is sent for the revert.
            setChecked(changed, !changed.isChecked());
            Toast.makeText(getActivity(), R.string.error_unexpected, Toast.LENGTH_SHORT).show();
            return;
        }
        // The whole Setting is rebuilt from all switches with the same inversion as the sent
        // values, so other switches already confirmed are saved too.
        setting.setHideAge(serverSwitches[0].isChecked() ? 1 : 0);
        setting.setShowDistance(serverSwitches[1].isChecked() ? 0 : 1);
        setting.setShowLocation(serverSwitches[2].isChecked() ? 0 : 1);
        setting.setOnPushMessage(serverSwitches[3].isChecked() ? 1 : 0);
        setting.setOnPushHeart(serverSwitches[4].isChecked() ? 1 : 0);
        presenter.saveSetting(setting);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        LocalSettingEntity local = MainApplication.getLocalSettingOrService();
        // The spinner also reports its initial selection. Comparing with the stored index skips
        // saving an unchanged interval.
        if (local.getGpsIntervalIndex() == null || local.getGpsIntervalIndex() != position) {
            local.setGpsIntervalIndex(position);
            // The position indexes both the spinner entries and this parallel values array, and
            // each entry there is parsed as the interval.
            local.setGpsInterval(Integer.parseInt(getResources().getStringArray(R.array.settings_gps_interval_values)[position]));
            presenter.saveLocalSetting(local);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settingsChangePin) {
            startLock(PIN_CHANGE);
            return;
        }
        // Any other click is the delete-account button, which asks for the password before calling
        // the presenter.
        final EditText password = new EditText(getActivity());
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setHint(R.string.settings_password);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_delete_account)
                .setMessage(R.string.settings_delete_account_confirm)
                .setView(password)
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.deleteAccount(password.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void showDeleteResult(boolean result) {
        if (result) {
            Toast.makeText(getActivity(), R.string.settings_account_deleted, Toast.LENGTH_LONG).show();
            // The main screen logs out on this event, as after a forced logout.
            MainApplication.getEventBus().post(new LoginBus.SkipEvent());
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), R.string.settings_delete_failed, Toast.LENGTH_LONG).show();
        }
    }

    private void startLock(int action) {
        pinAction = action;
        startActivity(new Intent(getActivity(), LockActivity.class).putExtra("ACTION", action));
    }

    /**
     * LockActivity reports whether the PIN was set, removed or changed; a cancelled set or remove
     * puts the switch back.
     */
    private void onPinResult(boolean done) {
        // A cancelled set or remove restores the switch. Cancelled PIN_ON sets it unchecked, and
        // cancelled PIN_OFF sets it checked again. A cancelled change leaves it as it is.
        if (!done && (pinAction == PIN_ON || pinAction == PIN_OFF)) {
            setChecked(sw_Pin, pinAction == PIN_OFF);
        }
        // The change button is shown only while a PIN is on.
        btn_ChangePin.setVisibility(sw_Pin.isChecked() ? View.VISIBLE : View.GONE);
        // Cleared so a later event without a pending action cannot revert the switch.
        pinAction = 0;
    }

    /**
     * Sets a switch with updating raised, so onCheckedChanged ignores it.
     */
    private void setChecked(SwitchCompat s, boolean checked) {
        updating = true;
        s.setChecked(checked);
        updating = false;
    }
}
