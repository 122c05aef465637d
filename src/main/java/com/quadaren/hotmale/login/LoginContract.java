/*
 * Defines the contract between the login presenter and its view. The presenter accepts username
 * checks, token registration, registration, login and saving a new password. The view shows a
 * username, receives each result tagged with a Response_Type together with a status code and user
 * data, and is told when loading starts or stops.
 */
package com.quadaren.hotmale.login;

import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

public interface LoginContract {

    /**
     * Tells handleResponse which presenter request a reply belongs to.
     */
    enum Response_Type {
        LOGIN, CHECK_USERNAME, REGISTER, NEED_NEW_PASWORD, REGISTER_TOKEN
    }

    interface LoginPresenter extends LoadListener {

        void checkUsername(String username, String lang);
        void registerWithToken(String username, String token);

        void register(String username, String password, String passwordConfirm,
                      String email, String lang, String source);

        void login(String username, String password, String lang, String source);

        void saveNewPassword(String username, String newPassword, String token);

    }

    interface LoginView extends ResultCallback<LoginPresenter> {

        void showUsername(String username);
        /**
         * type identifies the request that produced httpHandler's reply; code is the status code
         * of that reply.
         */
        void handleResponse(Response_Type type, String code, UserHTTP httpHandler);

        /**
         * True while a request is in progress, false once it ends.
         */
        void onLoadingChanged(boolean isLoading);
    }

}
