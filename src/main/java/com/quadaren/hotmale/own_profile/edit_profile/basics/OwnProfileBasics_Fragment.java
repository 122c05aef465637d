/*
 * Edits the about-me text and a three-level location cascade. Loading countries fills the country
 * spinner and selects the stored country. That selection loads its regions, and the chosen region
 * loads its cities, each level preselecting the profile's stored value. The country and region
 * fields remember what was last loaded, so a repeated choice does not reload. On save, each field
 * that differs from the stored profile becomes one save Observable, and the presenter subscribes
 * to them together. If nothing changed, the screen simply closes.
 */
package com.quadaren.hotmale.own_profile.edit_profile.basics;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.filter.FilterContract;
import com.quadaren.hotmale.http.ApiClientFactory;
import com.quadaren.hotmale.model.LocationFilter;
import com.quadaren.hotmale.model.UserProfileData;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Edits the "about me" text and the home country, region and city. Choosing a country loads its
 * regions, choosing a region loads its cities. On save only the changed fields are sent.
 */
public class OwnProfileBasics_Fragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, EditBasicsContract.View {

    private static final String SOURCE = "Android";

    /**
     * Static, so every instance shares whatever profile was last passed to newInstance. It may be
     * null, and every read below checks for that.
     */
    private static UserProfileData profile;

    private EditBasicsContract.Presenter presenter;
    private EditText et_AboutMe;
    private Spinner spnCountry, spnRegion, spnCity;
    /**
     * Values the cascade last loaded children for. A repeated selection of the same value, such as
     * setSelection re-picking an unchanged item, triggers no reload.
     */
    private String country, region;

    public static OwnProfileBasics_Fragment newInstance(UserProfileData dataProfile) {
        profile = dataProfile;
        return new OwnProfileBasics_Fragment();
    }

    /**
     * Creates a presenter lazily when none has attached through setPresenter, so lifecycle calls
     * never run without one.
     */
    protected EditBasicsContract.Presenter getPresenter() {
        if (presenter == null) {
            presenter = new BasicsPresenter(this);
        }
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_own_profile_basics, container, false);
        ((TextView) view.findViewById(R.id.profileEditToolbarTitle)).setText(
                getString(R.string.profile_edit) + ": " + getString(R.string.own_profile_basics));
        et_AboutMe = (EditText) view.findViewById(R.id.etAboutMeProfile);
        spnCountry = (Spinner) view.findViewById(R.id.spnCountryProfile);
        spnRegion = (Spinner) view.findViewById(R.id.spnRegionProfile);
        spnCity = (Spinner) view.findViewById(R.id.spnCityProfile);
        if (profile != null && profile.getAboutme() != null) {
            et_AboutMe.setText(profile.getAboutme());
        }
        spnCountry.setOnItemSelectedListener(this);
        spnRegion.setOnItemSelectedListener(this);
        view.findViewById(R.id.toolbarBtnSave).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainApplication.setCurrentActivity(getActivity());
        getPresenter().onLoadStart();
        // Countries load only while the spinner has no adapter. Returning from another screen
        // therefore keeps the chosen location instead of restarting the cascade.
        if (spnCountry.getAdapter() == null) {
            getPresenter().loadCountries(ApiClientFactory.language, SOURCE);
        }
    }

    @Override
    public void onPause() {
        getPresenter().onLoadEnd();
        super.onPause();
    }

    @Override
    public void setPresenter(EditBasicsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setLocationItems(FilterContract.LocationFilterEnum type, List<LocationFilter> items) {
        // Results can arrive after the fragment has left its activity, and without an activity no
        // adapter can be built.
        if (getActivity() == null) return;
        switch (type) {
            case COUNTRIES:
                // Filling countries returns the preselected country, and chooseCountry then
                // requests its regions. The REGIONS case continues the same way down to the
                // cities.
                chooseCountry(fill(spnCountry, items, profile == null ? null : profile.getCountry()));
                break;
            case REGIONS:
                chooseRegion(fill(spnRegion, items, profile == null ? null : profile.getRegion()));
                break;
            case CITIES:
                fill(spnCity, items, profile == null ? null : profile.getCity());
                break;
        }
    }

    /**
     * Shows the items and selects the one named like the stored value, else the first. Returns the
     * selected name, or null for an empty list.
     */
    private String fill(Spinner spinner, List<LocationFilter> items, String stored) {
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items));
        // Matching ignores case, and the last match wins. For items [A, B, C] with stored "b",
        // index 1 is selected. With no match, or a null stored value (equalsIgnoreCase(null) is
        // false), index 0 is selected.
        int selected = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getValue() != null && items.get(i).getValue().equalsIgnoreCase(stored)) selected = i;
        }
        // The adapter is already set, so an empty list clears the spinner before this returns
        // null.
        if (items.isEmpty()) return null;
        spinner.setSelection(selected);
        return items.get(selected).getValue();
    }

    private void chooseCountry(String value) {
        if (value != null && !value.equals(country)) {
            country = value;
            region = null;
            // Lower levels are emptied while the new regions load, so a save cannot send a city
            // from the previous country. Resetting region makes a same-named region in the new
            // country still load its cities.
            fill(spnRegion, new ArrayList<LocationFilter>(), null);
            fill(spnCity, new ArrayList<LocationFilter>(), null);
            getPresenter().loadRegions(value, ApiClientFactory.language, SOURCE);
        }
    }

    private void chooseRegion(String value) {
        if (value != null && !value.equals(region)) {
            region = value;
            fill(spnCity, new ArrayList<LocationFilter>(), null);
            getPresenter().loadCities(value, ApiClientFactory.language, SOURCE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the country and region spinners have this listener, so any source other than the
        // country spinner is the region spinner.
        String value = ((LocationFilter) parent.getItemAtPosition(position)).getValue();
        if (parent == spnCountry) chooseCountry(value);
        else chooseRegion(value);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View view) {
        List<Observable> saves = new ArrayList<>();
        String aboutMe = et_AboutMe.getText().toString().trim();
        // The trimmed text is compared, and a missing stored value counts as empty, so a blank
        // field with no stored text sends nothing.
        if (!aboutMe.equals(profile == null || profile.getAboutme() == null ? "" : profile.getAboutme())) {
            saves.add(MainApplication.getApiClient().saveNewInfoValue("aboutme", aboutMe));
        }
        addIfChanged(saves, "country", spnCountry, profile == null ? null : profile.getCountry());
        addIfChanged(saves, "region", spnRegion, profile == null ? null : profile.getRegion());
        addIfChanged(saves, "city", spnCity, profile == null ? null : profile.getCity());
        // With no changed field, the screen closes without a request.
        if (saves.size() != 0) {
            getPresenter().subscribeAll(saves);
        } else {
            getActivity().onBackPressed();
        }
    }

    private void addIfChanged(List<Observable> saves, String item, Spinner spinner, String stored) {
        LocationFilter selected = (LocationFilter) spinner.getSelectedItem();
        // An empty spinner has no selected item and contributes no save.
        if (selected != null && !selected.getValue().equals(stored)) {
            saves.add(MainApplication.getApiClient().saveNewInfoValue(item, selected.getValue()));
        }
    }

    @Override
    public void onSaveSuccess() {
        // RESULT_OK is set before finish so the launching screen receives it.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
    }
}
