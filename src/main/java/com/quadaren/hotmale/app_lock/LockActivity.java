/*
 * Shows a blurred passcode pad over the current activity and runs one of four flows chosen by the
 * "ACTION" intent extra: unlock, enable, disable or change the passcode. onCreate reads the stored
 * LocalSettingEntity and sets the pad's expected password. The pad calls correct or incorrect, and
 * both go to handlePasscode, which walks the flow's steps using newPasscode, oldPasscode and
 * confirmed. Finished flows save the setting through LockPresenter and end in finishLock, which
 * reports the outcome for every flow except unlock.
 */
package com.quadaren.hotmale.app_lock;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.utils.DrawableUtils;
import com.quadaren.hotmale.utils.LoginBus;
import com.quadaren.hotmale.utils.ToggleBus;
import com.quadaren.hotmale.utils.Utils;
import com.nightonke.blurlockview.BlurLockView;
import com.nightonke.blurlockview.Directions.HideType;
import com.nightonke.blurlockview.Directions.ShowType;
import com.nightonke.blurlockview.Eases.EaseType;
import com.nightonke.blurlockview.Password;

public class LockActivity extends AppCompatActivity implements LockContract.View,
        BlurLockView.OnPasswordInputListener, BlurLockView.OnLeftButtonClickListener {

    private final String tag = "LockActivity";
    private LockContract.Presenter presenter;
    @Bind(R.id.blurLockView)
    protected BlurLockView blurLockView;
    @Bind(R.id.blurMask)
    protected ImageView blurMask;
    /**
     * Static reference to the live activity, used as the Context for toasts and as the left-button
     * listener; set in onCreate and cleared in onDestroy.
     */
    protected static LockActivity instance;

    /**
     * Zero matches no case in handlePasscode or setupTitles, so an intent without "ACTION" sets no
     * title and ignores every entry.
     */
    private final int defaultAction = 0;
    private final int animDuration = 500;

    private int action = defaultAction;
    private String oldPasscode;
    private String newPasscode;

    private LocalSettingEntity localSetting;
    private boolean passcodeEmpty = false;
    /**
     * Set once the old passcode has been entered correctly while changing it; the next entry is
     * then taken as the new passcode.
     */
    private boolean confirmed = false;

    /**
     * Created lazily; LockPresenter's constructor also registers itself here through setPresenter.
     */
    protected LockContract.Presenter getPresenter() {
        if (presenter == null) {
            presenter = new LockPresenter(this);
        }
        return presenter;
    }

    public LockActivity() {
        this.oldPasscode = "";
        this.newPasscode = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock);

        ButterKnife.bind(this);

        instance = this;
        // Flow state is reset on every create, so a recreated activity starts its flow from the
        // first step.
        this.action = getIntent().getIntExtra("ACTION", defaultAction);
        this.passcodeEmpty = false;
        this.confirmed = false;
        this.newPasscode = "";
        localSetting = MainApplication.getLocalSettingOrService();

        // The pad blurs the root view of the current activity; with no such activity there is
        // nothing to blur and this one closes at once.
        if (MainApplication.getCurrentActivity() != null) {
            blurLockView.setBlurredView(MainApplication.getCurrentActivity().getWindow().getDecorView().getRootView());

            setupTitles(action, false);
            // When enabling with no stored passcode, passcodeEmpty makes incorrect() pass entries
            // on as accepted; when changing, the stored passcode is kept in oldPasscode and
            // handlePasscode checks entries against it itself.
            if (Utils.isEmptyValue(localSetting.getPassCode()) && action == 2) {
                passcodeEmpty = true;
                blurLockView.setCorrectPassword("....");
            } else if (action == 4) {
                this.oldPasscode = localSetting.getPassCode();
                blurLockView.setCorrectPassword("....");
            } else {
                blurLockView.setCorrectPassword(localSetting.getPassCode());
            }
            blurLockView.setRightButton(getString(R.string.action_delete));
            blurLockView.setTypeface(Typeface.DEFAULT);
            blurLockView.setType(Password.NUMBER, false);
            blurLockView.setDownsampleFactor(10);
            blurLockView.setBlurRadius(10);
            blurLockView.setOverlayColor(DrawableUtils.getColor((Context) this, R.color.app_lock_overlay));
            blurLockView.setOnPasswordInputListener(this);
        } else {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onClick() {
        finishLock(false);
    }

    @Override
    public void correct(String password) {
        Log.e(tag, "correct");
        handlePasscode(action, true, password);
    }

    @Override
    public void incorrect(String password) {
        Log.e(tag, "incorrect -passcode_empty: " + passcodeEmpty);
        if (passcodeEmpty && action == 2) {
            handlePasscode(action, true, password);
        } else {
            handlePasscode(action, false, password);
        }
    }

    @Override
    public void input(String password) {
        Log.e(tag, "input");
    }

    /**
     * Cases 2 and 4 ignore correct and compare password with newPasscode or oldPasscode
     * themselves.
     */
    public void handlePasscode(int action, boolean correct, String password) {
        switch (action) {
            // unlock
            case 1:
                if (correct) {
                    blurLockView.setTitle(getString(R.string.passcode_correct));
                    finishLock(true);
                } else {
                    blurLockView.setTitle(getString(R.string.passcode_incorrect));
                }
                break;

            // enable passcode lock: enter, then confirm
            case 2:
                // Enable example: a first entry 1234 is kept in newPasscode and the title asks for
                // confirmation; a second 1234 saves the passcode and closes, while 5678 clears
                // newPasscode so the next entry starts over.
                if (!Utils.isEmptyValue(this.newPasscode)) {
                    if (this.newPasscode.equals(password)) {
                        localSetting.setPassCodeOn(true);
                        localSetting.setPassCode(password);
                        getPresenter().saveLocalSetting(localSetting);

                        Toast.makeText(instance, R.string.lock_app_enabled, Toast.LENGTH_SHORT).show();

                        finishLock(true);
                    } else {
                        this.newPasscode = "";
                        blurLockView.setTitle(getString(R.string.passcode_didnt_match_retry));
                    }
                } else {
                    this.newPasscode = password;
                    setupTitles(action, true);
                }
                break;

            // disable passcode lock
            case 3:
                // Disabling turns the lock off and blanks the stored passcode before saving.
                if (correct) {
                    blurLockView.setTitle(getString(R.string.passcode_correct));

                    localSetting.setPassCodeOn(false);
                    localSetting.setPassCode("");
                    getPresenter().saveLocalSetting(localSetting);

                    Toast.makeText(instance, R.string.lock_app_disabled, Toast.LENGTH_SHORT).show();

                    finishLock(true);
                } else {
                    blurLockView.setTitle(getString(R.string.passcode_didnt_match_retry));
                }
                break;

            // change passcode: old one first, then the new one
            case 4:
                // A wrong old passcode keeps confirmed false, so the old passcode can be retried
                // any number of times.
                if (!confirmed && !Utils.isEmptyValue(this.oldPasscode)) {
                    if (this.oldPasscode.equals(password)) {
                        confirmed = true;
                        setupTitles(action, true);
                    } else {
                        blurLockView.setTitle(getString(R.string.passcode_didnt_match_retry));
                    }
                } else if (confirmed) {
                    // Once confirmed, the next entry becomes the passcode with no second
                    // confirmation step.
                    localSetting.setPassCodeOn(true);
                    localSetting.setPassCode(password);
                    getPresenter().saveLocalSetting(localSetting);

                    Toast.makeText(instance, R.string.passcode_changed, Toast.LENGTH_SHORT).show();

                    finishLock(true);
                }
                break;
        }
    }

    /**
     * afterConfirmation picks the second-step title for enabling and changing; only the first step
     * sets the Cancel left button and its listener.
     */
    public void setupTitles(int action, boolean afterConfirmation) {
        switch (action) {
            case 1:
                blurLockView.setTitle(getString(R.string.enter_passcode));
                // Unlock gets an empty left button and no click listener, so it offers no cancel.
                blurLockView.setLeftButton("");
                break;

            case 2:
                if (!afterConfirmation) {
                    blurLockView.setTitle(getString(R.string.enter_a_passcode));
                    blurLockView.setLeftButton(getString(R.string.cancel));
                    blurLockView.setOnLeftButtonClickListener(instance);
                } else {
                    blurLockView.setTitle(getString(R.string.confirm_passcode));
                }
                break;

            case 3:
                blurLockView.setTitle(getString(R.string.enter_passcode_to_proceed));
                blurLockView.setLeftButton(getString(R.string.cancel));
                blurLockView.setOnLeftButtonClickListener(instance);
                break;

            case 4:
                if (!afterConfirmation) {
                    blurLockView.setTitle(getString(R.string.enter_old_passcode));
                    blurLockView.setLeftButton(getString(R.string.cancel));
                    blurLockView.setOnLeftButtonClickListener(instance);
                } else {
                    blurLockView.setTitle(getString(R.string.enter_new_passcode));
                }
                break;
        }
    }

    public void finishLock(boolean done) {
        if (blurLockView != null) {
            blurLockView.hide(animDuration, HideType.FADE_OUT, EaseType.EaseOutSine);
        }
        // The SwitchEvent goes out for enable, disable and change, with done false when the flow
        // was cancelled; unlock posts nothing.
        if (this.action != 1) {
            MainApplication.getSearchStore().post(new ToggleBus.SwitchEvent(done));
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out of unlock posts a CancelEvent and, from Jelly Bean on, finishes this
        // activity and those below it with the same affinity; below Jelly Bean unlock falls to
        // finishLock(false), and the other flows always end there as cancelled.
        if (this.action == 1) {
            MainApplication.getEventBus().post(new LoginBus.CancelEvent());
        }
        if (this.action == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finishLock(false);
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        if (blurLockView != null) {
            // The pad is shown again with no animation time each time the activity resumes.
            blurLockView.show(0, ShowType.FADE_IN, EaseType.EaseInSine);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared so the static field no longer refers to the destroyed activity.
        instance = null;
        Log.e(tag, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void setPresenter(LockContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
