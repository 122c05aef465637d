package com.quadaren.hotmale.own_profile.edit_profile.hobbies;

import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

import java.util.List;

import rx.Observable;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface HobbiesContract {

    /**
     * The presenter attaches to the view through setPresenter.
     */
    interface View extends ResultCallback<Presenter> {

        void onSaveSuccess();

    }

    interface Presenter extends LoadListener {
        /**
         * Each Observable is subscribed as an Observable<StatusCode>.
         */
        void subscribeAll(List<Observable> list);
    }
}
