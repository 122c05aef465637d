package com.quadaren.hotmale.own_profile.edit_profile.whatyousee;

import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

import java.util.List;

import rx.Observable;

public interface WhatYouSeeContract {

    interface Presenter extends LoadListener {
        void saveEdits(List<Observable> saves);
    }

    /**
     * The presenter constructor hands itself to the view through setPresenter.
     */
    interface View extends ResultCallback<Presenter> {
        void finishWithResult();
    }
}
