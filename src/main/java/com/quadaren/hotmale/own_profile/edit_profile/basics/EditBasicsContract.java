/*
 * Defines the two sides of the basics edit screen. The View receives its presenter through
 * ResultCallback, receives location lists for each level and is told when saving succeeds. The
 * Presenter loads countries, then regions for a country value, then cities for a region value, and
 * subscribes to the batch of save requests the View builds.
 */
package com.quadaren.hotmale.own_profile.edit_profile.basics;

import com.quadaren.hotmale.filter.FilterContract;
import com.quadaren.hotmale.model.LocationFilter;
import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

import java.util.List;

import rx.Observable;

/**
 * Contract between the basics edit screen and BasicsPresenter.
 */
public interface EditBasicsContract {

    interface View extends ResultCallback<Presenter> {

        void onSaveSuccess();

        void setLocationItems(FilterContract.LocationFilterEnum type, List<LocationFilter> items);
    }

    interface Presenter extends LoadListener {
        /**
         * Each Observable is subscribed as an Observable<StatusCode>.
         */
        void subscribeAll(List<Observable> list);

        void loadCountries(String lang, String source);

        void loadRegions(String country, String lang, String source);

        void loadCities(String region, String lang, String source);
    }
}
