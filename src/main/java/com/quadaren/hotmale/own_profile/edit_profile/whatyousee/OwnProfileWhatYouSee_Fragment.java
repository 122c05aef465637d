/*
 * Shows eight spinners for the profile's appearance details, preselected from the shared profile,
 * and on save sends only the ones the user changed. onActivityCreated fills the spinners and
 * records each field's original string. onClick compares each spinner's value to send against that
 * string, builds one API observable per difference, and hands the list to the presenter, or just
 * goes back when nothing changed. The presenter subscribes to them and calls finishWithResult when
 * every reply succeeds, while onResume and onPause open and cancel the presenter's subscription
 * set.
 */
package com.quadaren.hotmale.own_profile.edit_profile.whatyousee;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.UserProfileData;
import com.quadaren.hotmale.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class OwnProfileWhatYouSee_Fragment extends Fragment implements View.OnClickListener, WhatYouSeeContract.View {
    private final String tag = OwnProfileWhatYouSee_Fragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and outlives them; newInstance must store it
     * before the fragment reaches onActivityCreated, and a later newInstance call replaces it for
     * any instance still showing.
     */
    private static UserProfileData profile;
    @Bind(R.id.profileEditToolbarTitle) protected TextView tv_ToolbarTitle;
    @Bind(R.id.toolbarBtnSave) protected ImageButton ib_SaveEdit;
    @Bind(R.id.spnHeightProfile) protected Spinner spnHeight;
    @Bind(R.id.spnWeightProfile) protected Spinner spnWeight;
    @Bind(R.id.spnBuildProfile) protected Spinner spnBuild;
    @Bind(R.id.spnRaceProfile) protected Spinner spnRace;
    @Bind(R.id.spnPiercingsProfile) protected Spinner spnPiercing;
    @Bind(R.id.spnTattoesProfile) protected Spinner spnTattoo;
    @Bind(R.id.spnBestAttrProfile) protected Spinner spnBestAttr;
    @Bind(R.id.spnOccupationProfile) protected Spinner spnOccupation;

    private WhatYouSeeContract.Presenter presenter;
    /**
     * These defaults are exactly what untouched spinners send: position 0 gives height "150",
     * weight "35" and "0" for the rest.
     */
    private String originalHeight = "150", originalWeight = "35", originalBuild = "0", originalRace = "0";
    private String originalPiercings = "0", originalTattoos = "0", originalBestAttribute = "0", originalOccupation = "0";

    /**
     * Normally already set through setPresenter from the presenter constructor; this only creates one
     * if that never happened.
     */
    protected WhatYouSeeContract.Presenter getPresenter() {
        if(presenter == null) {
            presenter = new WhatYouSeePresenter(this);
        }
        return presenter;
    }

    public static OwnProfileWhatYouSee_Fragment newInstance(UserProfileData p) {
        // The profile is kept in the static field rather than in the fragment's arguments.
        profile = p;
        return new OwnProfileWhatYouSee_Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_own_profile_whayousee, container, false);
        ButterKnife.bind(this, v);
        tv_ToolbarTitle.setText(getString(R.string.profile_edit) + ": " + getString(R.string.what_you_see));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        populateSpinners();

        // With a null profile the original fields keep what the untouched spinners send, so only
        // changed values get saved.
        if(profile != null) {
            originalHeight = profile.getHeight();
            originalWeight = profile.getWeight();
            originalBuild = profile.getBuild();
            originalRace = profile.getRace();
            originalPiercings = profile.getPiercings();
            originalTattoos = profile.getTattoos();
            originalBestAttribute = profile.getBestattribute();
            originalOccupation = profile.getOccupation();
        }

        // The save listener is attached only after the originals are set, so a tap cannot compare
        // against the defaults when a profile exists.
        ib_SaveEdit.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbarBtnSave:
                // Building the list calls saveNewInfoValue for each changed field, but nothing is
                // sent until the presenter subscribes.
                List<Observable> saves = buildSaveObservables();
                if(saves.size() != 0) {
                    getPresenter().saveEdits(saves);

                } else {
                    // With no changes the screen closes through the activity's back path, so no
                    // RESULT_OK is set.
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void finishWithResult() {
        // Sets RESULT_OK for the activity that started this screen, then finishes with the same
        // exit slide as back.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
    }

    @Override
    public void setPresenter(WhatYouSeeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * One save observable per spinner whose value to send differs from its original value; none
     * is subscribed here.
     */
    private List<Observable> buildSaveObservables() {
        // Each field is sent with its own key string; keys and values are strings, and an equal
        // string means no request for that field.
        List<Observable> saveObservables = new ArrayList<>();

        // Height example: original "172" with position 25 selected gives "175", which differs, so
        // "175" is queued, while position 22 gives "172" and nothing is sent. A profile height
        // that gave 0 when parsed preselects position 0, and "150" then differs from the raw
        // string, so height is queued.
        if(!((spnHeight.getSelectedItemPosition()+150)+"").equals(originalHeight)) {
            saveObservables.add(
                    MainApplication.getApiClient().saveNewInfoValue("2", (spnHeight.getSelectedItemPosition()+150)+""));
        }

        if(!((spnWeight.getSelectedItemPosition()+35)+"").equals(originalWeight)) {
            saveObservables.add(
                    MainApplication.getApiClient().saveNewInfoValue("1", (spnWeight.getSelectedItemPosition()+35)+""));
        }

        // The remaining six spinners send their position as is, so their original strings must
        // hold plain positions, for example "3" for the fourth item.
        if(!(spnBuild.getSelectedItemPosition()+"").equals(originalBuild)) {
            saveObservables.add(
                    MainApplication.getApiClient().saveNewInfoValue("8", spnBuild.getSelectedItemPosition()+""));
        }

        if(!(spnRace.getSelectedItemPosition()+"").equals(originalRace)) {
            saveObservables.add(
                    MainApplication.getApiClient().saveNewInfoValue("3", spnRace.getSelectedItemPosition()+""));
        }

        if(!(spnPiercing.getSelectedItemPosition()+"").equals(originalPiercings)) {
            saveObservables.add(
                    MainApplication.getApiClient().saveNewInfoValue("9", spnPiercing.getSelectedItemPosition()+""));
        }

        if(!(spnTattoo.getSelectedItemPosition()+"").equals(originalTattoos)) {
            saveObservables.add(
                    MainApplication.getApiClient().saveNewInfoValue("10", spnTattoo.getSelectedItemPosition()+""));
        }

        if(!(spnBestAttr.getSelectedItemPosition()+"").equals(originalBestAttribute)) {
            saveObservables.add(
                    MainApplication.getApiClient().saveNewInfoValue("21", spnBestAttr.getSelectedItemPosition()+""));
        }

        if(!(spnOccupation.getSelectedItemPosition()+"").equals(originalOccupation)) {
            saveObservables.add(
                    MainApplication.getApiClient().saveNewInfoValue("20", spnOccupation.getSelectedItemPosition()+""));
        }

        return saveObservables;
    }

    private void populateSpinners() {
        if(profile != null) {
            // The height spinner starts at 150 and the weight spinner at 35
            int spnHeightSelection = Utils.parseIntOrZero(profile.getHeight());
            // Example: "172" gives 172 and then position 22; a parse result of 0 skips the
            // subtraction and selects position 0.
            if(spnHeightSelection > 0) spnHeightSelection -= 150;
            spnHeight.setSelection(spnHeightSelection);

            int spnWeightSelection = Utils.parseIntOrZero(profile.getWeight());
            if(spnWeightSelection > 0) spnWeightSelection -= 35;
            spnWeight.setSelection(spnWeightSelection);

            // These six store the position directly, with no offset.
            spnRace.setSelection(Utils.parseIntOrZero(profile.getRace()));
            spnBuild.setSelection(Utils.parseIntOrZero(profile.getBuild()));
            spnPiercing.setSelection(Utils.parseIntOrZero(profile.getPiercings()));
            spnTattoo.setSelection(Utils.parseIntOrZero(profile.getTattoos()));
            spnBestAttr.setSelection(Utils.parseIntOrZero(profile.getBestattribute()));
            spnOccupation.setSelection(Utils.parseIntOrZero(profile.getOccupation()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the host activity as current, as the activity's own onResume does.
        MainApplication.setCurrentActivity(getActivity());
        // Starts a fresh subscription set each time this runs; onPause() cancels it, stopping any save
        // still in flight.
        getPresenter().onLoadStart();
    }
    @Override
    public void onPause() {
        getPresenter().onLoadEnd();
        super.onPause();
    }
}
