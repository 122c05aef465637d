package com.quadaren.hotmale.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.filter.adapter.LocationFilterAdapter;
import com.quadaren.hotmale.model.LocationFilter;
import com.quadaren.hotmale.model.UserListFilter;
import com.quadaren.hotmale.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The search filter: ranges, tattoo and piercing, offline members and, for perks members, country,
 * region and city. Apply stores it through the presenter and leaves the screen.
 */
public class FilterFragment extends Fragment implements FilterContract.View, AdapterView.OnItemSelectedListener {

    /**
     * Keys of the location values in the entity's filter map, next to the UserListFilter fields.
     */
    private static final String[] LOCATION_KEYS = {"country", "region", "city"};

    private FilterContract.Presenter presenter;
    private UserFilterEntity filterEntity;

    private EditText et_MinAge, et_MaxAge, et_MinHeight, et_MaxHeight, et_MinWeight, et_MaxWeight;
    private Spinner spn_Tattoo, spn_Piercing;
    private CheckBox cb_ShowOffline;
    private Spinner[] spn_Locations;
    // The position each location spinner was last handled at; a spinner may report it twice.
    private final int[] handledPositions = {-1, -1, -1};

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    public FilterContract.Presenter getPresenter() {
        if (presenter == null) {
            new FilterPresenter(this);
        }
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        et_MinAge = (EditText) view.findViewById(R.id.filter_et_min_age);
        et_MaxAge = (EditText) view.findViewById(R.id.filter_et_max_age);
        et_MinHeight = (EditText) view.findViewById(R.id.filter_et_min_height);
        et_MaxHeight = (EditText) view.findViewById(R.id.filter_et_max_height);
        et_MinWeight = (EditText) view.findViewById(R.id.filter_et_min_weight);
        et_MaxWeight = (EditText) view.findViewById(R.id.filter_et_max_weight);
        spn_Tattoo = (Spinner) view.findViewById(R.id.filter_spn_tattoo);
        spn_Piercing = (Spinner) view.findViewById(R.id.filter_spn_piercing);
        cb_ShowOffline = (CheckBox) view.findViewById(R.id.filter_cb_show_offline);
        spn_Locations = new Spinner[]{(Spinner) view.findViewById(R.id.filter_spn_country),
                (Spinner) view.findViewById(R.id.filter_spn_region), (Spinner) view.findViewById(R.id.filter_spn_city)};
        for (Spinner spinner : spn_Locations) {
            spinner.setAdapter(locationAdapter(new ArrayList<LocationFilter>()));
        }
        view.findViewById(R.id.filter_btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter();
            }
        });
        getPresenter().setupSpinnerAlignment(spn_Tattoo, spn_Piercing);
        getPresenter().setupSpinners(spn_Locations);
        getPresenter().loadFilter(MainApplication.getDatabase());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onLoadStart();
    }

    @Override
    public void onPause() {
        getPresenter().onLoadEnd();
        super.onPause();
    }

    @Override
    public void setPresenter(FilterContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoginRequired() {
        Utils.showBecomePerksDialog(getActivity());
    }

    @Override
    public void showFilter(UserFilterEntity entity, UserListFilter filter) {
        filterEntity = entity != null && filter != null ? entity : getPresenter().createDefaultFilter();
        if (filterEntity.getUserFilterMap() == null) filterEntity.setUserFilterMap(new java.util.HashMap<String, String>());
        UserListFilter f = filterEntity.getUserFilter();
        et_MinAge.setText(String.valueOf(f.getMinAge()));
        et_MaxAge.setText(String.valueOf(f.getMaxAge()));
        et_MinHeight.setText(String.valueOf(f.getMinHeight()));
        et_MaxHeight.setText(String.valueOf(f.getMaxHeight()));
        et_MinWeight.setText(String.valueOf(f.getMinWeight()));
        et_MaxWeight.setText(String.valueOf(f.getMaxWeight()));
        spn_Tattoo.setSelection(Utils.parseIntOrZero(f.getTattoo()));
        spn_Piercing.setSelection(Utils.parseIntOrZero(f.getPiercing()));
        cb_ShowOffline.setChecked(f.isShowOffline());
        getPresenter().loadCountries();
    }

    @Override
    public void showLocations(FilterContract.LocationFilterEnum locationEnum, List<LocationFilter> locationFilters) {
        int index = locationEnum.ordinal();
        ArrayList<LocationFilter> items = new ArrayList<>(locationFilters);
        Spinner spinner = spn_Locations[index];
        spinner.setAdapter(locationAdapter(items));
        handledPositions[index] = -1;
        // The spinner reports its selection to onItemSelected; the stored choice is selected again
        // (the adapter has put "Any" first).
        spinner.setOnItemSelectedListener(this);
        String stored = filterEntity == null ? null : filterEntity.getUserFilterMap().get(LOCATION_KEYS[index]);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getValue() != null && items.get(i).getValue().equals(stored)) spinner.setSelection(i, false);
        }
    }

    private LocationFilterAdapter locationAdapter(ArrayList<LocationFilter> items) {
        final String any = getString(R.string.browse_filter_any);
        items.add(0, new LocationFilter() {
            @Override
            public String getValue() {
                return any;
            }

            @Override
            public String toString() {
                return getValue();
            }
        });
        LocationFilterAdapter adapter = new LocationFilterAdapter(getActivity(), android.R.layout.simple_spinner_item,
                android.R.id.text1, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * A country loads its regions and a region its cities; the lists below are emptied first.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int index = parent == spn_Locations[0] ? 0 : parent == spn_Locations[1] ? 1 : 2;
        if (handledPositions[index] == position) return;
        handledPositions[index] = position;
        for (int i = index + 1; i < spn_Locations.length; i++) {
            spn_Locations[i].setAdapter(locationAdapter(new ArrayList<LocationFilter>()));
            handledPositions[i] = 0;
        }
        if (position <= 0 || index == 2) return;
        String value = ((LocationFilter) parent.getItemAtPosition(position)).getValue();
        if (index == 0) {
            getPresenter().loadRegions(value);
        } else {
            getPresenter().loadCities(value);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void setSpinnersEnabled(boolean enabled) {
        for (Spinner spinner : spn_Locations) {
            // Dimmed, not disabled: a disabled view never reaches the presenter's touch listener,
            // which shows the perks prompt.
            spinner.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    private void applyFilter() {
        if (filterEntity == null) filterEntity = getPresenter().createDefaultFilter();
        UserListFilter f = new UserListFilter();
        f.setMinAge(Utils.parseIntOrZero(et_MinAge.getText().toString()));
        f.setMaxAge(Utils.parseIntOrZero(et_MaxAge.getText().toString()));
        f.setMinHeight(Utils.parseIntOrZero(et_MinHeight.getText().toString()));
        f.setMaxHeight(Utils.parseIntOrZero(et_MaxHeight.getText().toString()));
        f.setMinWeight(Utils.parseIntOrZero(et_MinWeight.getText().toString()));
        f.setMaxWeight(Utils.parseIntOrZero(et_MaxWeight.getText().toString()));
        f.setTattoo(String.valueOf(spn_Tattoo.getSelectedItemPosition()));
        f.setPiercing(String.valueOf(spn_Piercing.getSelectedItemPosition()));
        f.setShowOffline(cb_ShowOffline.isChecked());
        Map<String, String> params = getPresenter().buildFilterParams(getPresenter().getFilterFieldNames(), f);
        // Location is a perks feature, so it goes into the filter only for perks members.
        for (int i = 0; i < spn_Locations.length && getPresenter().isLoggedIn(); i++) {
            if (spn_Locations[i].getSelectedItemPosition() > 0) {
                params.put(LOCATION_KEYS[i], ((LocationFilter) spn_Locations[i].getSelectedItem()).getValue());
            }
        }
        filterEntity.setUserFilter(f);
        filterEntity.setUserFilterMap(params);
        getPresenter().applyFilter(filterEntity);
        getActivity().onBackPressed();
    }
}
