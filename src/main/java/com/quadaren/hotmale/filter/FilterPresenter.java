/*
 * Drives the filter screen. It loads the saved filter from the database into the view, stores and
 * publishes a filter when it is applied, and turns a UserListFilter into request parameters
 * through reflection on its getters. It also fetches country, region and city lists from the API.
 * Database and location subscriptions share one CompositeSubscription that onLoadEnd clears, and
 * the location callbacks check hasSubscriptions before touching the view. The filterChanged flag,
 * set by applyFilter, decides whether saveFilter posts the filter when the screen is left.
 */
package com.quadaren.hotmale.filter;

import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.http.ApiClientFactory;
import com.quadaren.hotmale.model.LocationFilter;
import com.quadaren.hotmale.model.LocationFilterHTTP;
import com.quadaren.hotmale.model.UserListFilter;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.utils.RxRetryWithDelay;
import com.quadaren.hotmale.utils.Utils;

import io.requery.rx.SingleEntityStore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FilterPresenter implements FilterContract.Presenter {
    private final String tag = "FilterPresenter";
    private FilterContract.View view;
    /**
     * Holds the database and location subscriptions; clear() empties it but leaves it usable for
     * later loads.
     */
    private CompositeSubscription subscriptions;
    /**
     * The filter last loaded or applied; saveFilter posts this value.
     */
    private UserFilterEntity filterEntity;
    private UserOwnProfile ownProfile;
    /**
     * Becomes true only through applyFilter; while it is false, saveFilter posts nothing.
     */
    private boolean filterChanged = false;

    public FilterPresenter(FilterContract.View view) {
        this.view = view;
        // Registering with the view is how FilterActivity later reaches this presenter through
        // filterFragment.getPresenter().
        this.view.setPresenter(this);
        this.filterChanged = false;
        this.ownProfile = MainApplication.getOwnProfileOrService();
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadStart() {
        // Retries the profile lookup when the constructor got null.
        if(ownProfile==null) {
            ownProfile = MainApplication.getOwnProfileOrService();
        }
    }

    @Override
    public void onLoadEnd() {
        // Unsubscribes every pending database and location load and removes them from the set.
        if(subscriptions!=null) {
            subscriptions.clear();
        }
    }

    @Override
    public void loadFilter(SingleEntityStore<Object> dbStore) {
        // A null store starts no load, and the view is never called.
        if(dbStore!=null) {
            subscriptions.add(DbHelper.fetchUserFilter(dbStore)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                            // A failed read is shown as no filter, so the view receives null for
                            // both arguments.
                            FilterPresenter.this.onFilterLoaded(null);
                        }
                        @Override
                        public void onNext(Object o) {
                            onLoaded((UserFilterEntity) o);
                        }
                        public void onLoaded(UserFilterEntity userFilter) {
                            FilterPresenter.this.onFilterLoaded(userFilter);
                        }
                    }));
        }
    }

    /**
     * A non-null filter is remembered and passed to the view together with its UserListFilter. A
     * null filter passes null for both and leaves filterEntity as it was.
     */
    public void onFilterLoaded(UserFilterEntity filter) {
        UserListFilter userListFilter = null;
        if(filter!=null) {
            this.filterEntity = filter;
            userListFilter = filter.getUserFilter();
        }
        view.showFilter(filter, userListFilter);
    }

    @Override
    public void applyFilter(UserFilterEntity filter) {
        // Publishes through the push sender and stores in the database right away. The data-cache
        // post waits for saveFilter when the screen is left.
        this.filterEntity = filter;
        setFilterChanged(true);
        MainApplication.getPushSender().publish(filter);
        DbHelper.storeUserFilter(MainApplication.getDatabase(), filter);
    }

    public void setFilterChanged(boolean changed) {
        this.filterChanged = changed;
    }

    @Override
    public void saveFilter() {
        if(filterChanged) {
            MainApplication.getDataCache().post(filterEntity);
        }
    }

    @Override
    public UserFilterEntity createDefaultFilter() {
        UserFilterEntity filterEntity = new UserFilterEntity();
        UserListFilter listFilter = new UserListFilter();
        listFilter.setMinAge(18);
        listFilter.setMaxAge(100);
        listFilter.setMinHeight(150);
        listFilter.setMaxHeight(219);
        listFilter.setMinWeight(35);
        listFilter.setMaxWeight(140);
        listFilter.setTattoo("0");
        listFilter.setPiercing("0");
        listFilter.setShowOffline(true);

        filterEntity.setUserFilterMap(new HashMap<String, String>());
        filterEntity.setUserFilter(listFilter);

        return filterEntity;
    }

    @Override
    public String[] getFilterFieldNames() {
        // Collects every declared field of UserListFilter except advancedFilter, in whatever order
        // reflection returns them.
        ArrayList<String> fieldsList = new ArrayList<>();
        for(Field f : UserListFilter.class.getDeclaredFields()) {
            if(!("advancedFilter".equals(f.getName()))) {
                fieldsList.add(f.getName());
            }
        }
        return fieldsList.toArray(new String[fieldsList.size()]);
    }


    @Override
    public Map<String, String> buildFilterParams(String[] filterFields, UserListFilter filter) {
        // Each value goes through toParamString, and the pair is kept unless Utils.isEmptyValue
        // reports it empty. For example, with the default filter minAge gives "18" and showOffline
        // gives "1", which is dropped. So showOffline is sent only when false, as "0".
        Map<String, String> filterMap = new HashMap<String, String>();
        String strValue = "";
        for(String field : filterFields) {
            try {
                // Reads each field through its getter by reflection
                Method getter = findGetter(field);
                strValue = toParamString(getter.invoke(filter));
                if("showOffline".equals(field) && "1".equals(strValue)) {
                    strValue = ""; // Default true, no need to send it as param
                }
            } catch(Exception exc) {
                exc.printStackTrace();
            }
            if(!Utils.isEmptyValue(strValue)) {
                filterMap.put(field, strValue);
            }
        }
        return filterMap;
    }

    public Method findGetter(String fieldName) {
        Method getter = null;
        try {
            // showOffline is the only name read through an is-prefixed getter. For example, minAge
            // becomes getMinAge and showOffline becomes isShowOffline.
            String prefix = "showOffline".equals(fieldName) ? "is" : "get";
            String methodName = prefix+String.valueOf(fieldName.charAt(0)).toUpperCase()+fieldName.substring(1);
            // getMethod finds only public methods; a missing getter is logged and null is
            // returned.
            getter = UserListFilter.class.getMethod(methodName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getter;
    }

    public String toParamString(Object fieldValue) {
        String paramValue = "";
        if(fieldValue!=null) {
            if (fieldValue instanceof boolean[]) {
                // Comma-separated indices of the entries that are set
                String multiParams = "";
                ArrayList<Integer> valuesSet = new ArrayList<Integer>();
                boolean[] boolValues = (boolean[]) fieldValue;
                for(int i=0; i<boolValues.length; i++) {
                    if(boolValues[i]) {
                        valuesSet.add(i);
                    }
                }
                // For example, {true, false, true} gives the list [0, 2], and stripping brackets
                // and spaces leaves "0,2". An all-false array gives an empty string.
                multiParams = valuesSet.toString().replaceAll("\\[|\\]|\\s", "");
                return multiParams;
            } else if (fieldValue instanceof Boolean) {
                paramValue = ((Boolean) fieldValue) ? "1" : "0";
            } else if (fieldValue instanceof Integer) {
                // Zero counts as unset and yields an empty string, so it drops out of the
                // parameters. Types not handled here also yield an empty string.
                if(((Integer) fieldValue)!=0) {
                    paramValue = String.valueOf(fieldValue);
                }
            } else if (fieldValue instanceof String) {
                paramValue = String.valueOf(fieldValue);
            }
        }
        return paramValue;
    }

    @Override
    public void loadCountries() {
        // Every location call sends the current language from ApiClientFactory and the platform
        // name. A null observable from the client means no request is made.
        String lang = ApiClientFactory.language;
        String platform = "Android";
        Observable<LocationFilterHTTP> locationResponseObservable = MainApplication.getApiClient().getCountries(lang, platform);
        if(locationResponseObservable!=null) {
            processObservable(FilterContract.LocationFilterEnum.COUNTRIES, locationResponseObservable, lang, platform);
        }
    }

    @Override
    public void loadRegions(String countryId) {
        String lang = ApiClientFactory.language;
        String platform = "Android";
        Observable<LocationFilterHTTP> locationResponseObservable = MainApplication.getApiClient().getRegions(countryId, lang, platform);
        if(locationResponseObservable!=null) {
            processObservable(FilterContract.LocationFilterEnum.REGIONS, locationResponseObservable, lang, platform);
        }
    }

    @Override
    public void loadCities(String regionId) {
        String lang = ApiClientFactory.language;
        String platform = "Android";
        Observable<LocationFilterHTTP> locationResponseObservable = MainApplication.getApiClient().getCities(regionId, lang, platform);
        if(locationResponseObservable!=null) {
            processObservable(FilterContract.LocationFilterEnum.CITIES, locationResponseObservable, lang, platform);
        }
    }

    private void processObservable(final FilterContract.LocationFilterEnum locationFilterEnum, Observable<LocationFilterHTTP> locationResponseObservable, String lang, String platform) {
        // retryWhen lets RxRetryWithDelay, given 16 and 500 ms, decide when a failed request is
        // resubscribed.
        final int numberOfRetries = 16;
        final long retriesDelay = 500L;
        // The request runs on the io scheduler and the callbacks run on the main thread, so they
        // can update the view.
        subscriptions.add(locationResponseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(numberOfRetries, retriesDelay))
                .subscribe(new Subscriber<LocationFilterHTTP>() {
                    // Each load keeps its own response, shown under its own list type.
                    private String statusCode;
                    private LocationFilterHTTP locationResponse;

                    @Override
                    public void onCompleted() {
                        // Data is shown only for status "0000".
                        if(statusCode!=null && "0000".equals(statusCode) && subscriptions.hasSubscriptions()) {
                            // locationResponse is never null here, because handleLocations assigns
                            // it together with statusCode.
                            view.showLocations(locationFilterEnum, locationResponse.getData());
                        }
                        Log.e(tag, "processObservable Completed!");
                    }
                    @Override
                    public void onError(Throwable e) {
                        // An error that gets this far replaces this list type with an empty one,
                        // unless onLoadEnd has already cleared the subscriptions.
                        if(subscriptions.hasSubscriptions()) {
                            view.showLocations(locationFilterEnum, new ArrayList<LocationFilter>());
                        }
                        // HTTP failures log their status code and message; anything else prints
                        // its stack trace.
                        if(e instanceof HttpException) {
                            HttpException exc = (HttpException) e;
                            Log.e(tag, "onError code: "+exc.code()+" - msg: "+exc.message());
                        } else {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onNext(LocationFilterHTTP locationResponseHTTP) {
                        handleLocations(locationResponseHTTP);
                    }
                    public void handleLocations(LocationFilterHTTP locationResponseHTTP) {
                        // A null response leaves this load's status and data unset.
                        if(locationResponseHTTP!=null) {
                            statusCode = locationResponseHTTP.getStatusCode();
                            locationResponse = locationResponseHTTP;
                            Log.e(tag, "Status code: " + statusCode);
                        }
                    }
                })
        );
    }

    @Override
    public void setupSpinners(Spinner... spinners) {
        // Login state is read once here for the view and the clickable flag, but read again on
        // every touch.
        view.setSpinnersEnabled(isLoggedIn());
        for(Spinner spinner : spinners) {
            if(isLoggedIn()) {
                spinner.setClickable(true);
            } else {
                spinner.setClickable(false);
            }
            spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    // When logged out, every touch is consumed so the spinner never opens, and the
                    // prompt appears once per tap, on ACTION_UP. When logged in, returning false
                    // leaves normal touch handling in place.
                    if(!isLoggedIn()) {
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            view.showLoginRequired();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void setupSpinnerAlignment(Spinner... spinners) {
        for(Spinner spinner : spinners) {
            spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Right-aligns the chosen item's text after each selection. A selected
                        // view that is not a TextView throws on the cast, and the exception is
                        // logged.
                        if(parent!=null && parent.getSelectedView()!=null) {
                            ((TextView) parent.getSelectedView()).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public boolean isLoggedIn() {
        // Login here is decided only by MainApplication.hasPerks().
        return MainApplication.hasPerks();
    }

}
