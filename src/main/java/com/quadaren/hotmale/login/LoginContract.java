package com.quadaren.hotmale.login;

import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

public interface LoginContract {

    /**
     * Tells handleResponse which request a reply belongs to, so the same handler can serve every
     * call.
     */
    enum Response_Type {
        LOGIN, CHECK_USERNAME, REGISTER, NEED_NEW_PASWORD, REGISTER_TOKEN
    }

    interface LoginPresenter extends LoadListener {

        void showUsernameError(String message, String usernameInput);
        void showPasswordError(String message, String usernameInput);

        void showRegisterDetails(String message, String usernameInput, String oldPass,
                                 String newPass, String email, String token);

        void showLoginResult(String message, String usernameInput, String passwordInput, String jsonToken);

        void showRegisterResult(String message, String usernameInput, String jsonToken);

    }

    interface LoginView extends ResultCallback<LoginPresenter> {

        void checkUsername(String username);
        /**
         * type identifies the request that produced httpHandler's reply; usernameInput is the name
         * that request was made for.
         */
        void handleResponse(Response_Type type, String usernameInput, UserHTTP httpHandler);

        void onLoadingChanged(boolean isLoading);
    }

}
