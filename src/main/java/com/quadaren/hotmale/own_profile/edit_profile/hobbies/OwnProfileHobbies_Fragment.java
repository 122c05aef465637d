/*
 * Edit screen for six hobby categories shown as multi-select spinners. onActivityCreated fills the
 * spinners from the profile passed to newInstance and records each category's joined values as a
 * baseline. The save button builds one API request for each category whose current selection
 * differs from its baseline and hands them to the presenter, whose success callback finishes the
 * activity with RESULT_OK. If nothing changed, save just goes back. onResume and onPause bracket
 * the presenter's subscriptions through onLoadStart and onLoadEnd.
 */
package com.quadaren.hotmale.own_profile.edit_profile.hobbies;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.UserProfileData;
import com.quadaren.hotmale.utils.Utils;
import com.quadaren.hotmale.utils.views.MultiSpinner;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class OwnProfileHobbies_Fragment extends Fragment implements
        View.OnClickListener, HobbiesContract.View{

    /**
     * Baselines compared with the current selections in buildSaveRequests. Without a profile they
     * stay empty, so only the categories chosen here are sent.
     */
    private String savedActivities = "", savedEntertainment = "", savedMusic = "",
                   savedHealth = "", savedHome = "", savedInto = "";



    /**
     * Bound in onCreateView by ButterKnife.bind and null before that call.
     */
    @Bind(R.id.toolbarBtnSave)              protected ImageButton ib_SaveEdit;
    @Bind(R.id.profileEditToolbarTitle)     protected TextView tv_ToolbarTitle;

    @Bind(R.id.mspActivitiesProfile)        protected MultiSpinner mspActivities;
    @Bind(R.id.mspEntertainmentProfile)     protected MultiSpinner mspEntertainment;
    @Bind(R.id.mspMusicProfile)             protected MultiSpinner mspMusic;
    @Bind(R.id.mspHealthProfile)            protected MultiSpinner mspHealth;
    @Bind(R.id.mspHomeProfile)              protected MultiSpinner mspHome;
    @Bind(R.id.mspIntoProfile)              protected MultiSpinner mspInto;


    /**
     * Normally set by the activity's HobbiesPresenter through setPresenter; getPresenter creates
     * one when it is missing.
     */
    private HobbiesContract.Presenter presenter;
    /**
     * Static, so it is shared by every instance and holds whatever the latest newInstance call
     * stored; it is not kept in the fragment's arguments.
     */
    private static UserProfileData profile;

    private final String TAG = "OwnProfileHobbies_Fragment";

    public OwnProfileHobbies_Fragment() {
        // Required empty public constructor
    }

    protected HobbiesContract.Presenter getPresenter() {
        if (presenter == null) {
            // The HobbiesPresenter constructor calls setPresenter on this fragment, which assigns
            // the same instance again.
            presenter = new HobbiesPresenter(this);
        }
        return presenter;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static OwnProfileHobbies_Fragment newInstance (UserProfileData dataProfile) {
        profile = dataProfile;
        return new OwnProfileHobbies_Fragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_own_profile_hobbies, container, false);
        // Must run before the toolbar title is set, since tv_ToolbarTitle is only assigned by this
        // binding.
        ButterKnife.bind(this, view);

        tv_ToolbarTitle.setText(
                getString(R.string.profile_edit) + ": " +
                getString(R.string.up_hobbies));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        restoreSelections();

        if(profile != null){
            // These strings must equal what Utils.joinTrueIndices returns for an unchanged
            // spinner; otherwise buildSaveRequests would send that category even though the user
            // left it as it was.
            savedActivities = Utils.joinIntegers(profile.getActivity());
            savedEntertainment = Utils.joinIntegers(profile.getEntertainment());
            savedMusic = Utils.joinIntegers(profile.getMusic());
            savedHealth = Utils.joinIntegers(profile.getHealth());
            savedHome = Utils.joinIntegers(profile.getHome());
            savedInto = Utils.joinIntegers(profile.getImInto());
        }

        // The listener is attached only after the baselines are set, so a save always compares
        // against them.
        ib_SaveEdit.setOnClickListener(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.toolbarBtnSave:

                List<Observable> observables = buildSaveRequests();
                // An empty list means no category changed, so the save button just triggers the
                // activity's onBackPressed, and no request is made and no result is set.
                if (observables.size() != 0) {
                    getPresenter().subscribeAll(observables);

                } else {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onSaveSuccess() {
        // Called by the presenter on the main thread when the save stream completes without a
        // refused reply.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
    }

    @Override
    public void setPresenter(HobbiesContract.Presenter presenter) {
        this.presenter = presenter;
    }

    // only categories whose selection changed are sent, keyed by their info field id
    private List<Observable> buildSaveRequests() {
        List<Observable> result = new ArrayList<>();
        String changedData;

        // Each category is compared on its own, so changing only music yields a one-element list
        // holding the "27" request.
        changedData = Utils.joinTrueIndices(mspActivities.getSelectedItem());
        if (!savedActivities.equals(changedData)) {
            result.add(MainApplication.getApiClient().saveNewInfoData("25", changedData));
        }

        changedData = Utils.joinTrueIndices(mspEntertainment.getSelectedItem());
        if (!savedEntertainment.equals(changedData)) {
            result.add(MainApplication.getApiClient().saveNewInfoData("26", changedData));
        }
        changedData = Utils.joinTrueIndices(mspMusic.getSelectedItem());
        if (!savedMusic.equals(changedData)) {
            result.add(MainApplication.getApiClient().saveNewInfoData("27", changedData));
        }
        changedData = Utils.joinTrueIndices(mspHealth.getSelectedItem());
        if (!savedHealth.equals(changedData)) {
            result.add(MainApplication.getApiClient().saveNewInfoData("28", changedData));
        }
        changedData = Utils.joinTrueIndices(mspHome.getSelectedItem());
        if (!savedHome.equals(changedData)) {
            result.add(MainApplication.getApiClient().saveNewInfoData("29", changedData));
        }
        changedData = Utils.joinTrueIndices(mspInto.getSelectedItem());
        if (!savedInto.equals(changedData)) {
            result.add(MainApplication.getApiClient().saveNewInfoData("13", changedData));
        }

        return result;
    }


    private void restoreSelections(){
        if(profile != null){

            // Every item is cleared before the profile's values are selected, so layout defaults
            // never mix with saved choices; without a profile the spinners are left as they are.
            mspActivities.setTrueOrFalseAll(false);
            mspActivities.setSelected(profile.getActivity().toArray(new Integer[profile.getActivity().size()]));

            mspEntertainment.setTrueOrFalseAll(false);
            mspEntertainment.setSelected(profile.getEntertainment().toArray(new Integer[profile.getEntertainment().size()]));

            mspMusic.setTrueOrFalseAll(false);
            mspMusic.setSelected(profile.getMusic().toArray(new Integer[profile.getMusic().size()]));

            mspHealth.setTrueOrFalseAll(false);
            mspHealth.setSelected(profile.getHealth().toArray(new Integer[profile.getHealth().size()]));

            mspHome.setTrueOrFalseAll(false);
            mspHome.setSelected(profile.getHome().toArray(new Integer[profile.getHome().size()]));

            mspInto.setTrueOrFalseAll(false);
            mspInto.setSelected(profile.getImInto().toArray(new Integer[profile.getImInto().size()]));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainApplication.setCurrentActivity(getActivity());
        // Gives the presenter a fresh container each time the screen comes to the front, since
        // onPause unsubscribed the previous one.
        getPresenter().onLoadStart();
    }


    @Override
    public void onPause() {
        // Unsubscribing here cancels a save still in flight, so its onSaveSuccess never arrives
        // and the user stays on this screen after returning.
        getPresenter().onLoadEnd();
        super.onPause();
    }
}
