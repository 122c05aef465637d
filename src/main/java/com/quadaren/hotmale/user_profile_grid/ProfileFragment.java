/*
 * Shows another member's profile and acts on it, as the view side of ProfileContract: the
 * presenter, set through setPresenter, loads data and calls back into showUserProfile, showPhotos,
 * onButtonActionDone, setActionButtonState and the error methods. The favorite, hot, blocked and
 * canSendHeart flags hold the last known server state. onClick reads them to pick the add or the
 * delete action, and onButtonActionDone flips them once the presenter reports success, after which
 * updateButtons redraws the labels. onResume starts loading and listens for grant events until
 * onPause, and a tapped thumbnail opens ImagePagerActivity over the same photo list.
 */
package com.quadaren.hotmale.user_profile_grid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.full_image_pager.ImagePagerActivity;
import com.quadaren.hotmale.model.Photo;
import com.quadaren.hotmale.model.PhotoHTTP;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.model.UserProfileData;
import com.quadaren.hotmale.model.UserProfileHTTP;
import com.quadaren.hotmale.utils.TextBus;
import com.quadaren.hotmale.utils.Utils;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Another member's profile: details, photos (a tap opens ImagePagerActivity), the action buttons
 * of ProfileContract.ButtonAction and the hidden and private photo requests.
 */
public class ProfileFragment extends Fragment implements ProfileContract.ProfileView, View.OnClickListener {

    /**
     * Set by setPresenter before onResume; onResume, onPause and every click use it without a null
     * check.
     */
    private ProfileContract.Presenter presenter;
    /**
     * Exists only between onResume and onPause, so grant events stop reaching the presenter while
     * the screen is paused.
     */
    private Subscription grantSubscription;
    private String userId, userName;
    /**
     * Replaced on each successful showPhotos; openPhoto hands this list to the pager, so a
     * thumbnail's position indexes the same list it was built from.
     */
    private ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Mirror the server's answer from showUserProfile; onClick reads them to decide between the
     * add and the delete action.
     */
    private boolean favorite, hot, blocked, canSendHeart;

    private ImageView iv_MainPhoto;
    private TextView tv_Error, tv_Name, tv_Details, tv_About;
    private LinearLayout ll_Buttons, ll_Photos;
    private Button btn_Favorite, btn_Hot, btn_Heart, btn_Block, btn_Hidden, btn_Vault;
    private View lyt_Hidden;

    /**
     * The id travels in the arguments bundle, which the framework keeps across re-creation, so
     * onCreate can read it back; creating the fragment any other way leaves getArguments null and
     * onCreate fails.
     */
    public static ProfileFragment newInstance(String userId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString("userId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // The host activity must be an AppCompatActivity, or these casts throw.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.profile_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        iv_MainPhoto = (ImageView) view.findViewById(R.id.profile_img_main);
        tv_Error = (TextView) view.findViewById(R.id.profile_tv_error);
        tv_Name = (TextView) view.findViewById(R.id.profile_tv_name);
        tv_Details = (TextView) view.findViewById(R.id.profile_tv_details);
        tv_About = (TextView) view.findViewById(R.id.profile_tv_about);
        ll_Buttons = (LinearLayout) view.findViewById(R.id.profile_ll_buttons);
        ll_Photos = (LinearLayout) view.findViewById(R.id.profile_ll_photos);
        btn_Favorite = (Button) view.findViewById(R.id.profile_btn_favorite);
        btn_Hot = (Button) view.findViewById(R.id.profile_btn_hot);
        btn_Heart = (Button) view.findViewById(R.id.profile_btn_heart);
        btn_Block = (Button) view.findViewById(R.id.profile_btn_block);
        btn_Hidden = (Button) view.findViewById(R.id.profile_btn_hidden);
        btn_Vault = (Button) view.findViewById(R.id.profile_btn_vault);
        lyt_Hidden = view.findViewById(R.id.profile_lyt_hidden);
        // One listener serves all six buttons; onClick tells them apart by view id.
        for (View button : new View[]{btn_Favorite, btn_Hot, btn_Heart, btn_Block, btn_Hidden, btn_Vault}) {
            button.setOnClickListener(this);
        }
        // The buttons stay hidden until showUserProfile knows whether the profile is the user's
        // own.
        ll_Buttons.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MainService posts a TitleEvent when this member grants private or hidden photos.
        grantSubscription = MainApplication.getProfileStore().observe().onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        if (event instanceof TextBus.TitleEvent) presenter.loadPhotos();
                    }
                });
        // Loading starts after the grant subscription is in place, and onPause ends it again.
        presenter.onLoadStart();
    }

    @Override
    public void onPause() {
        // Ends the presenter's loading before dropping the subscription, the reverse of the order
        // in onResume.
        presenter.onLoadEnd();
        if (grantSubscription != null) grantSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_btn_favorite:
                // Example: with favorite true this sends FAVORITE_DELETE; when the presenter
                // reports it done, onButtonActionDone sets favorite false and the label turns back
                // to the add text, so the next tap sends FAVORITE_ADD. Hot and block toggle the
                // same way.
                presenter.performButtonAction(favorite ? ProfileContract.ButtonAction.FAVORITE_DELETE
                        : ProfileContract.ButtonAction.FAVORITE_ADD, userId);
                break;
            case R.id.profile_btn_hot:
                presenter.performButtonAction(hot ? ProfileContract.ButtonAction.HOT_DELETE
                        : ProfileContract.ButtonAction.HOT_ADD, userId);
                break;
            case R.id.profile_btn_heart:
                // Heart and vault are one-way sends with no delete counterpart; the heart button
                // is disabled once canSendHeart is false.
                presenter.performButtonAction(ProfileContract.ButtonAction.HEART_SEND, userId);
                break;
            case R.id.profile_btn_block:
                presenter.performButtonAction(blocked ? ProfileContract.ButtonAction.BLOCK_DELETE
                        : ProfileContract.ButtonAction.BLOCK_ADD, userId);
                break;
            case R.id.profile_btn_vault:
                presenter.performButtonAction(ProfileContract.ButtonAction.VAULT_SEND, userId);
                break;
            case R.id.profile_btn_hidden:
                // Hidden photos are for perks members only, as in the image pager.
                if (MainApplication.hasPerks()) {
                    presenter.requestHiddenAccess(userId, lyt_Hidden, btn_Hidden);
                } else {
                    showAccessDenied();
                }
                break;
        }
    }

    @Override
    public void showUserProfile(UserProfileHTTP userProfile) {
        tv_Error.setVisibility(View.GONE);
        UserProfileData data = userProfile.getUserProfileData();
        // The id from the server replaces the one from the arguments and is used for every later
        // action and for isOwn.
        userId = data.getId();
        userName = data.getUsername();
        getActivity().setTitle(userName);
        tv_Name.setText(userName);
        // Example: height 180 and weight 75 with only a city set add ", 180 cm, 75 kg, " and then
        // the city after the age; each empty part is skipped.
        StringBuilder details = new StringBuilder();
        if (!Utils.isEmptyValue(data.getDob())) {
            details.append(Utils.getAgeString(Utils.parseBirthdayCalendar(data.getDob()).getTime()));
        }
        if (!Utils.isEmptyValue(data.getHeight())) details.append(", ").append(data.getHeight()).append(" cm");
        if (!Utils.isEmptyValue(data.getWeight())) details.append(", ").append(data.getWeight()).append(" kg");
        for (String place : new String[]{data.getCity(), data.getRegion(), data.getCountry()}) {
            if (!Utils.isEmptyValue(place)) details.append(", ").append(place);
        }
        // Distance is checked against null only, not with isEmptyValue, and is formatted through
        // the browse_profile_distance string.
        if (data.getDistance() != null) details.append(", ").append(getString(R.string.browse_profile_distance, data.getDistance()));
        tv_Details.setText(details);
        tv_About.setText(data.getAboutme());
        // With no seed no request is made, so the main image keeps whatever it showed before.
        if (!Utils.isEmptyValue(data.getSeed())) {
            Glide.with(this).load(Utils.getPhotoUrl(userName, data.getSeed(), Utils.Size.BIG))
                    .error(R.drawable.ic_user_h).into(iv_MainPhoto);
        }
        // The server sends favorite and hot as numbers; only 1 counts as set.
        favorite = userProfile.getFavorite() == 1;
        hot = userProfile.getHot() == 1;
        blocked = userProfile.isBlocked();
        canSendHeart = userProfile.canSendHeart();
        updateButtons();
        // loadPhotos says whether this is the own profile, which shows no action buttons.
        ll_Buttons.setVisibility(presenter.loadPhotos() ? View.GONE : View.VISIBLE);
    }

    private void updateButtons() {
        // Each label names the action the next tap will perform, matching onClick's choice.
        btn_Favorite.setText(favorite ? R.string.browse_favorite_delete : R.string.browse_favorite_add);
        btn_Hot.setText(hot ? R.string.browse_hot_delete : R.string.browse_hot_add);
        btn_Heart.setText(canSendHeart ? R.string.browse_heart_send : R.string.browse_heart_sent);
        // Once a heart is sent the button stays disabled until a later showUserProfile reports
        // canSendHeart again.
        btn_Heart.setEnabled(canSendHeart);
        btn_Block.setText(blocked ? R.string.browse_block_delete : R.string.browse_block_add);
    }

    @Override
    public void showPhotos(PhotoHTTP httpObject, boolean is_ok) {
        // A failed or empty answer leaves the previous thumbnails and the photos list untouched.
        if (!is_ok || httpObject == null) return;
        photos = httpObject.getPhotos();
        ll_Photos.removeAllViews();
        // 96 dp in pixels; at density 2.0 each thumbnail is 192 by 192.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < photos.size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            Photo photo = photos.get(i);
            ImageView thumb = new ImageView(getActivity());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhoto(position);
                }
            });
            ll_Photos.addView(thumb, new LinearLayout.LayoutParams(size, size));
            // Thumbnails flagged isAvThumb get a local blurred placeholder chosen by isMale
            // instead of a network load.
            if (photo.isAvThumb()) {
                thumb.setImageResource(photo.isMale() ? R.drawable.av_blurry_pic_m : R.drawable.av_blurry_pic_f);
            } else {
                Glide.with(this).load(photo.getUrl()).error(R.drawable.ic_image_error).into(thumb);
            }
        }
        boolean own = isOwn();
        // The request buttons show only while such photos exist and access is missing.
        lyt_Hidden.setVisibility(!own && httpObject.getHidden().isAvailable() && !httpObject.getHidden().haveAccess()
                ? View.VISIBLE : View.GONE);
        ((ImageView) lyt_Hidden.findViewById(R.id.profile_img_hidden)).setImageResource(R.drawable.browse_ic_hidden);
        btn_Vault.setVisibility(!own && httpObject.getVault().isAvailable() && !httpObject.getVault().haveAccess()
                ? View.VISIBLE : View.GONE);
        // An already pending request reuses the VAULT_SEND branch of onButtonActionDone, which
        // disables the button and shows the waiting text.
        if (httpObject.getVault().isAvWaiting()) onButtonActionDone(ProfileContract.ButtonAction.VAULT_SEND);
    }

    private boolean isOwn() {
        UserOwnProfile own = MainApplication.getOwnProfileOrService();
        // False when the own profile or its id is not known yet, so the screen then treats the
        // profile as someone else's.
        return own != null && own.getId() != null && own.getId().equals(userId);
    }

    private void openPhoto(int position) {
        // The pager gets the full list plus the tapped index, so it can page from that photo to
        // the others.
        startActivity(new Intent(getActivity(), ImagePagerActivity.class)
                .putParcelableArrayListExtra("imagesList", photos)
                .putExtra("actualPosition", position)
                .putExtra("showButtons", false)
                .putExtra("ownProfile", isOwn())
                .putExtra("userId", userId)
                .putExtra("userName", userName));
    }

    @Override
    public void onButtonActionDone(ProfileContract.ButtonAction action) {
        switch (action) {
            case FAVORITE_ADD:
            case FAVORITE_DELETE:
                // The flag takes the state the completed action produced, e.g. FAVORITE_ADD sets
                // favorite true.
                favorite = action == ProfileContract.ButtonAction.FAVORITE_ADD;
                break;
            case HOT_ADD:
            case HOT_DELETE:
                hot = action == ProfileContract.ButtonAction.HOT_ADD;
                break;
            case BLOCK_ADD:
            case BLOCK_DELETE:
                blocked = action == ProfileContract.ButtonAction.BLOCK_ADD;
                break;
            case HEART_SEND:
                canSendHeart = false;
                break;
            case VAULT_SEND:
                // The vault button is changed directly here; updateButtons does not touch it.
                btn_Vault.setEnabled(false);
                btn_Vault.setText(R.string.av_waiting_access);
                break;
        }
        // Runs for every action, so the labels always match the flags afterwards.
        updateButtons();
    }

    @Override
    public void setActionButtonState(boolean locked, View thumb, View button) {
        // thumb and button come from the presenter, here lyt_Hidden and btn_Hidden as passed to
        // requestHiddenAccess; button must be a Button for the cast below.
        thumb.setEnabled(!locked);
        button.setEnabled(!locked);
        ((Button) button).setText(locked ? R.string.av_waiting_access : R.string.browse_request_hidden);
    }

    @Override
    public void showAccessDenied() {
        // Reached for a tap on the hidden button without perks and whenever the presenter reports
        // denied access.
        Utils.showBecomePerksDialog(getActivity());
    }

    @Override
    public void showLoadError() {
        // The error stays visible until the next showUserProfile hides it.
        tv_Error.setVisibility(View.VISIBLE);
    }
}
