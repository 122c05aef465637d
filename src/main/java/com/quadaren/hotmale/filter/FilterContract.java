/*
 * Declares what the filter screen and its presenter expect of each other. The view shows the
 * stored filter, location lists, a login prompt and the spinners' enabled state. The presenter
 * loads, applies and saves the filter, fetches locations and sets up the spinners.
 */
package com.quadaren.hotmale.filter;

import android.widget.Spinner;

import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.model.LocationFilter;
import com.quadaren.hotmale.model.UserListFilter;
import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

import io.requery.rx.SingleEntityStore;

import java.util.List;
import java.util.Map;

public interface FilterContract {
    /**
     * Tells showLocations which list the results fill. Countries are loaded without a parent,
     * regions by a country id and cities by a region id.
     */
    enum LocationFilterEnum {
        COUNTRIES,
        REGIONS,
        CITIES
    }
    interface View extends ResultCallback<Presenter> {
        void showLoginRequired();
        void showFilter(UserFilterEntity filterEntity, UserListFilter filter);
        void showLocations(LocationFilterEnum locationEnum, List<LocationFilter> locationFilters);
        void setSpinnersEnabled(boolean enabled);
    }
    interface Presenter extends LoadListener {
        void saveFilter();
        void applyFilter(UserFilterEntity filterEntity);
        void loadFilter(SingleEntityStore<Object> dbStore);
        UserFilterEntity createDefaultFilter();
        String[] getFilterFieldNames();
        void loadCountries();
        void loadRegions(String countryId);
        void loadCities(String regionId);
        void setupSpinners(Spinner... spinners);
        void setupSpinnerAlignment(Spinner... spinners);
        /**
         * filterFields are names such as those from getFilterFieldNames; values that come out
         * empty are left out of the returned map.
         */
        Map<String, String> buildFilterParams(String[] filterFields, UserListFilter filter);
        boolean isLoggedIn();
    }
}
