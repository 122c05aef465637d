/*
 * Runs a step-by-step login form. The user enters a name and the presenter checks it;
 * handleResponse then moves the form to the password, register or new-password step, depending on
 * the returned code. onClick reads the fields of the current step and calls the matching presenter
 * method, and each reply comes back through handleResponse with a Response_Type naming the request
 * it answers. step and username are kept in fields, so onCreateView can restore the form after its
 * view is rebuilt. A successful login, registration or password change ends in openApp, which
 * hands over the user, saves it and finishes the activity.
 */
package com.quadaren.hotmale.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.MainPresenter;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.basic_info.BasicInfoActivity;
import com.quadaren.hotmale.http.ApiClientFactory;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.services.main_service.MainService;

/**
 * The login screen's view. The username is checked first; a known name gets the password field, a
 * free one the register fields, and an old account that must set a new password gets that field.
 */
public class LoginFragment extends Fragment implements LoginContract.LoginView, View.OnClickListener {

    /**
     * Decides which fields are visible and what the button sends. It is changed only through
     * showStep, which keeps the visibility and the step in sync.
     */
    private enum Step {
        USERNAME, LOGIN, REGISTER, NEW_PASSWORD
    }

    @Bind(R.id.loginMessage)            protected TextView tvMessage;
    @Bind(R.id.loginUsername)           protected EditText etUsername;
    @Bind(R.id.loginPassword)           protected EditText etPassword;
    @Bind(R.id.loginPasswordConfirm)    protected EditText etPasswordConfirm;
    @Bind(R.id.loginEmail)              protected EditText etEmail;
    @Bind(R.id.loginNewPassword)        protected EditText etNewPassword;
    @Bind(R.id.loginButton)             protected Button btnGo;
    @Bind(R.id.loginProgress)           protected ProgressBar pbLoading;

    private LoginContract.LoginPresenter presenter;
    /**
     * Kept outside the EditText so showUsername works before the view exists; onCreateView copies
     * it into the field.
     */
    private String username = "";
    /**
     * Set from a LOGIN reply that asks for a new password, and sent back with saveNewPassword. It
     * stays null until such a reply arrives.
     */
    private String token;
    /**
     * Survives a view rebuild, because onCreateView reapplies it instead of resetting to USERNAME.
     */
    private Step step = Step.USERNAME;

    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);

        etUsername.setText(username);
        btnGo.setOnClickListener(this);
        showStep(step);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setPresenter must have been called before the fragment resumes, since presenter is used
        // here without a null check.
        presenter.onLoadStart();
    }

    @Override
    public void onPause() {
        presenter.onLoadEnd();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The presenter hands over the username the screen was opened with.
     */
    @Override
    public void showUsername(String username) {
        this.username = username;
        // When the view does not exist yet, onCreateView applies the stored value later.
        if (etUsername != null) {
            etUsername.setText(username);
        }
    }

    @Override
    public void onClick(View v) {
        // The name is required at every step and is read again on each click. If the user edits it
        // after the check, the new name goes with the next request.
        String name = etUsername.getText().toString().trim();
        if (name.isEmpty()) {
            etUsername.setError(getString(R.string.login_field_required));
            return;
        }
        username = name;

        switch (step) {
            case USERNAME:
                presenter.checkUsername(name, ApiClientFactory.language);
                break;
            case LOGIN:
                // isFilled marks an empty field with an error and returns false, so nothing is
                // sent until every required field has text.
                if (isFilled(etPassword)) {
                    presenter.login(name, etPassword.getText().toString(), ApiClientFactory.language, "Android");
                }
                break;
            case REGISTER:
                if (isFilled(etPassword) && isFilled(etPasswordConfirm)) {
                    // Email is optional: it is trimmed but never checked for emptiness.
                    presenter.register(name, etPassword.getText().toString(),
                            etPasswordConfirm.getText().toString(), etEmail.getText().toString().trim(),
                            ApiClientFactory.language, "Android");
                }
                break;
            case NEW_PASSWORD:
                if (isFilled(etNewPassword)) {
                    // token comes from the earlier LOGIN reply that switched to this step.
                    presenter.saveNewPassword(name, etNewPassword.getText().toString(), token);
                }
                break;
        }
    }

    @Override
    public void handleResponse(LoginContract.Response_Type type, String code, UserHTTP user) {
        // Every reply ends the loading state first, whatever its type or code.
        onLoadingChanged(false);

        switch (type) {
            case CHECK_USERNAME:
                // A code other than "0000" or "0002" keeps the USERNAME step and only shows the
                // invalid-name message, so the user can edit the name and send it again.
                if ("0000".equals(code)) {
                    showStep(Step.LOGIN);
                    tvMessage.setText(getString(R.string.login_enter_password, username));
                } else if ("0002".equals(code)) {
                    showStep(Step.REGISTER);
                    tvMessage.setText(getString(R.string.login_choose_password, username));
                } else {
                    tvMessage.setText(R.string.login_username_invalid);
                }
                break;
            case LOGIN:
                if ("0000".equals(code)) {
                    openApp(user, false);
                } else if (user.isRequiresRegister() && "0007".equals(code)) {
                    // An old account logs in once more with a new password.
                    token = user.getToken();
                    showStep(Step.NEW_PASSWORD);
                    tvMessage.setText(R.string.login_need_new_password);
                } else if (user.isRequiresRegister()) {
                    // An account from before the app is registered with the token it was given.
                    presenter.registerWithToken(username, user.getToken());
                } else {
                    showError(user);
                }
                break;
            case REGISTER:
            case REGISTER_TOKEN:
                if ("0000".equals(code)) {
                    // registered=true makes openApp also open BasicInfoActivity.
                    openApp(user, true);
                } else {
                    showError(user);
                }
                break;
            case NEED_NEW_PASWORD:
                if ("0000".equals(code)) {
                    openApp(user, false);
                } else {
                    showError(user);
                }
                break;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // After onDestroyView both views are null, so a reply arriving late changes nothing.
        // Checking pbLoading alone is enough because unbind clears pbLoading and btnGo together.
        if (pbLoading != null) {
            pbLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            btnGo.setEnabled(!isLoading);
        }
    }

    /**
     * Only an empty string fails. Whitespace counts as text here, unlike the username, which is
     * trimmed.
     */
    private boolean isFilled(EditText field) {
        if (field.getText().toString().isEmpty()) {
            field.setError(getString(R.string.login_field_required));
            return false;
        }
        return true;
    }

    private void showError(UserHTTP user) {
        // Shows the server's error text when there is one. A null user or a null error falls back
        // to login_failed.
        tvMessage.setText(user != null && user.getError() != null ? user.getError() : getString(R.string.login_failed));
    }

    private void showStep(Step step) {
        this.step = step;
        etPassword.setVisibility(step == Step.LOGIN || step == Step.REGISTER ? View.VISIBLE : View.GONE);
        etPasswordConfirm.setVisibility(step == Step.REGISTER ? View.VISIBLE : View.GONE);
        etEmail.setVisibility(step == Step.REGISTER ? View.VISIBLE : View.GONE);
        etNewPassword.setVisibility(step == Step.NEW_PASSWORD ? View.VISIBLE : View.GONE);
        // Any step other than USERNAME, LOGIN or REGISTER, which is only NEW_PASSWORD, gets
        // login_save_password.
        btnGo.setText(step == Step.USERNAME ? R.string.login_next : step == Step.LOGIN ? R.string.login_log_in
                : step == Step.REGISTER ? R.string.login_register : R.string.login_save_password);
    }

    /**
     * The member is logged in: the service takes the user as after its own login, the credentials
     * are saved for the next start, and the main screen opens (after registering, the basic info
     * screen on top of it).
     */
    private void openApp(UserHTTP user, boolean registered) {
        // A running service receives the user as its own-profile reply. Otherwise the logged-in
        // flag is set and the user is posted on the app's bus.
        if (MainService.isReady()) {
            MainService.getInstance().onOwnProfileResponse("0000", user, true);
        } else {
            MainApplication.setLoggedIn(true);
            MainApplication.getRxBus().post(user);
        }
        // Only the own profile is saved, not the whole reply.
        new MainPresenter(null).saveLogin(MainApplication.getDatabase(), user.getOwnProfile());

        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes the
        // activities above it, instead of stacking another copy.
        startActivity(new Intent(getActivity(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        if (registered) {
            // Started after MainActivity, so it opens on top of it.
            startActivity(new Intent(getActivity(), BasicInfoActivity.class));
        }
        // Finishing the login activity keeps Back from returning to it.
        getActivity().finish();
    }
}
