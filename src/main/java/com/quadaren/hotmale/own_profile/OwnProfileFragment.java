/*
 * Shows the member's own profile and photos and drives photo upload, main-photo choice, deletion
 * and editing through a presenter that does the loading work. The fragment takes userId and
 * userName from its arguments. In onResume it subscribes to upload progress and starts loading,
 * and onPause stops both. Requests leave through startActivityForResult or requestPermissions and
 * come back in onActivityResult and onRequestPermissionsResult, which call the presenter; the
 * presenter answers through View methods such as showUserProfile and showPhotos, while
 * userProfile, photos and seedFromProfile carry state between those calls.
 */
package com.quadaren.hotmale.own_profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.full_image_pager.ImagePagerActivity;
import com.quadaren.hotmale.model.Photo;
import com.quadaren.hotmale.model.PhotoHTTP;
import com.quadaren.hotmale.model.UserProfileData;
import com.quadaren.hotmale.model.UserProfileHTTP;
import com.quadaren.hotmale.own_profile.edit_profile.basics.OwnProfileBasics_Activity;
import com.quadaren.hotmale.own_profile.edit_profile.hobbies.OwnProfileHobbies_Activity;
import com.quadaren.hotmale.own_profile.edit_profile.whatyousee.OwnProfileWhatYouSee_Activity;
import com.quadaren.hotmale.utils.EventBus;
import com.quadaren.hotmale.utils.Utils;
import com.quadaren.hotmale.utils.ui.PhotoChoiceAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The member's own profile: details, photos, photo upload with progress, main photo and delete
 * through ImagePagerActivity's result, and the buttons that open the edit screens.
 */
public class OwnProfileFragment extends Fragment implements OwnProfileContract.View, View.OnClickListener {

    /**
     * Request codes for the activity results handled in onActivityResult; permission requests use
     * the dialog choice, 0 or 1, instead, which comes back on a separate callback.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2, REQUEST_PHOTO = 3, REQUEST_EDIT = 4;

    private OwnProfileContract.Presenter presenter;
    private Subscription progressSubscription;
    private String userId, userName;
    /**
     * Holds the last profile from showUserProfile; it is null until the first load, and onClick
     * and hasMainPhoto both check for that.
     */
    private UserProfileHTTP userProfile;
    /** After a delete the server may make another photo main; the reloaded profile tells which. */
    private boolean seedFromProfile;
    /**
     * Photos from the last showPhotos, in server order; thumbnail positions and the position
     * returned by ImagePagerActivity index into this list.
     */
    private ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Records which picker the user chose, 0 for camera and 1 for gallery, so the permission
     * result can open the same picker; -1 means nothing has been chosen yet.
     */
    private int pendingChoice = -1;

    private ImageView iv_MainPhoto;
    private TextView tv_Name, tv_Details, tv_AboutMe, tv_Offline, tv_Photos, tv_Upload;
    private LinearLayout ll_Photos;
    private ProgressBar pb_Upload;

    /**
     * Arguments keep the id and name when the fragment is re-created, where constructor parameters
     * would be lost.
     */
    public static OwnProfileFragment newInstance(String userId, String userName) {
        OwnProfileFragment fragment = new OwnProfileFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("userName", userName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString("userId");
        userName = getArguments().getString("userName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_own_profile, container, false);
        iv_MainPhoto = (ImageView) view.findViewById(R.id.ownProfileMainPhoto);
        tv_Name = (TextView) view.findViewById(R.id.ownProfileName);
        tv_Details = (TextView) view.findViewById(R.id.ownProfileDetails);
        tv_AboutMe = (TextView) view.findViewById(R.id.ownProfileAboutMe);
        tv_Offline = (TextView) view.findViewById(R.id.ownProfileOffline);
        tv_Photos = (TextView) view.findViewById(R.id.ownProfilePhotosTitle);
        tv_Upload = (TextView) view.findViewById(R.id.ownProfileUploadText);
        ll_Photos = (LinearLayout) view.findViewById(R.id.ownProfilePhotos);
        pb_Upload = (ProgressBar) view.findViewById(R.id.ownProfileUploadProgress);
        tv_Name.setText(userName);
        for (int id : new int[]{R.id.ownProfileUpload, R.id.ownProfileEditBasics, R.id.ownProfileEditWhatYouSee,
                R.id.ownProfileEditHobbies}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Progress is posted from the upload's thread.
        progressSubscription = presenter.getProgressState().observe().onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                // onBackpressureBuffer above holds events that arrive faster than the main thread
                // takes them. A CountEvent's count goes both to the bar and into the text; a
                // FlagEvent resets the bar to 0 and leaves the text as it is.
                if (event instanceof EventBus.CountEvent) {
                    pb_Upload.setProgress(((EventBus.CountEvent) event).getCount());
                    tv_Upload.setText(getString(R.string.own_profile_upload_progress, ((EventBus.CountEvent) event).getCount()));
                } else if (event instanceof EventBus.FlagEvent) {
                    pb_Upload.setProgress(0);
                }
            }
        });
        // Loading starts only after the subscription exists, and onPause ends it, so loading runs
        // only while the fragment is resumed.
        presenter.onLoadStart();
    }

    @Override
    public void onPause() {
        // Ends loading before unsubscribing, the reverse of the order in onResume; the null check
        // covers a pause with no subscription made.
        presenter.onLoadEnd();
        if (progressSubscription != null) progressSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    public void setPresenter(OwnProfileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Only four views get this listener in onCreateView, and the upload case returns early, so
        // the three edit buttons are the only ones that reach the startActivityForResult below.
        Class<?> editScreen = null;
        switch (v.getId()) {
            case R.id.ownProfileUpload:
                if (presenter.shouldShowPolicies()) showPolicies();
                else showPhotoChoice();
                return;
            case R.id.ownProfileEditBasics:
                editScreen = OwnProfileBasics_Activity.class;
                break;
            case R.id.ownProfileEditWhatYouSee:
                editScreen = OwnProfileWhatYouSee_Activity.class;
                break;
            case R.id.ownProfileEditHobbies:
                editScreen = OwnProfileHobbies_Activity.class;
                break;
        }
        // Until the first profile load, nothing opens. The profile data goes in as a Serializable
        // extra named "profile", and the REQUEST_EDIT result reloads the profile.
        if (userProfile != null && userProfile.getUserProfileData() != null) {
            startActivityForResult(new Intent(getActivity(), editScreen)
                    .putExtra("profile", userProfile.getUserProfileData()), REQUEST_EDIT);
        }
    }

    private void showPolicies() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.own_profile_policies_title)
                .setMessage(R.string.own_profile_policies)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Turns the policy flag off so later uploads skip this dialog, then goes
                        // straight on to the picker; Cancel does neither, so the dialog appears
                        // again next time.
                        presenter.setShowPolicies(false);
                        showPhotoChoice();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showPhotoChoice() {
        new AlertDialog.Builder(getActivity())
                .setAdapter(new PhotoChoiceAdapter(getActivity(), 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera and any other item the gallery, matching
                        // openPicker; the choice also serves as the permission request code, so
                        // the result can be matched against it.
                        pendingChoice = which;
                        String[] permissions = which == 0 ? OwnProfileContract.CAMERA_PERMISSIONS
                                : OwnProfileContract.STORAGE_PERMISSIONS;
                        // If any permission is missing, all of them are requested together and the
                        // picker waits for onRequestPermissionsResult; with every permission
                        // granted, it opens at once.
                        for (String permission : permissions) {
                            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(permissions, which);
                                return;
                            }
                        }
                        openPicker(which);
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single denial stops everything. An empty result array, which Android gives when the
        // request is interrupted, passes the loop but fails the length check, so no picker opens.
        // For example, choice 1 with every permission granted opens the gallery.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        if (grantResults.length > 0 && requestCode == pendingChoice) openPicker(requestCode);
    }

    private void openPicker(int choice) {
        if (choice == 0) {
            // The camera intent carries no output uri, so the photo comes back only as the small
            // bitmap in the "data" extra that pictureFile reads.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of every kind end here, so nothing is uploaded, changed or
        // reloaded.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CAMERA:
            case REQUEST_GALLERY:
                // pictureFile returns null on any exception, and a null intent gives null as well,
                // so compressAndUpload may receive null.
                File file = data == null ? null : pictureFile(requestCode, data);
                // The new photo becomes the main one only when there is no main photo yet.
                presenter.compressAndUpload(file, !hasMainPhoto());
                break;
            case REQUEST_PHOTO:
                // ImagePagerActivity returns the position it showed; a missing or out-of-range
                // position, such as 5 with four photos, ends handling without any presenter call.
                int position = data.getIntExtra("position", -1);
                if (position < 0 || position >= photos.size()) return;
                String seed = photos.get(position).getSeed();
                String action = data.getStringExtra("actionButton");
                // Setting the main photo is skipped when the pager reports that this picture is
                // already main, so no request goes out for a change that would do nothing; the
                // chosen seed is passed as both arguments of setMainPic.
                if (OwnProfileContract.PhotoAction.SET_MAIN_PIC.name().equals(action)
                        && !data.getBooleanExtra("sameMainPic", false)) {
                    presenter.setMainPic(seed, seed);
                } else if (OwnProfileContract.PhotoAction.DELETE_PIC.name().equals(action)) {
                    presenter.deletePic(seed);
                }
                break;
            case REQUEST_EDIT:
                // An edit screen reported success, so the profile is fetched again to show the
                // changes.
                presenter.loadUserProfile(userId);
                break;
        }
    }

    /**
     * The camera hands back a small bitmap, the gallery a uri; either is written to a file in the
     * cache unless the uri names a readable file already.
     */
    private File pictureFile(int requestCode, Intent data) {
        try {
            // The timestamp gives each copy a distinct name, so a new upload does not overwrite an
            // earlier cache file.
            File file = new File(getActivity().getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            if (requestCode == REQUEST_CAMERA) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                OutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                return file;
            }
            Uri uri = data.getData();
            String path = Utils.getRealPathFromUri(uri, getActivity());
            // If the uri resolves to a readable path, the original file is used without copying;
            // otherwise the content is streamed through an 8 KB buffer into the cache file.
            if (!Utils.isEmptyValue((Object) path) && new File(path).canRead()) return new File(path);
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            in.close();
            out.close();
            return file;
        } catch (Exception e) {
            // Any failure, such as a missing bitmap or an unreadable uri, gives null instead of
            // throwing into onActivityResult.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void showUploadProgress(boolean display) {
        pb_Upload.setVisibility(display ? View.VISIBLE : View.GONE);
        tv_Upload.setVisibility(display ? View.VISIBLE : View.GONE);
        // Each new upload starts from an empty bar and the generic uploading text until progress
        // events replace them.
        if (display) {
            pb_Upload.setProgress(0);
            tv_Upload.setText(R.string.uploading);
        }
    }

    @Override
    public void showError(int errorStringRes) {
        Toast.makeText(getActivity(), errorStringRes, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showUserProfile(UserProfileHTTP profile) {
        userProfile = profile;
        UserProfileData data = profile.getUserProfileData();
        if (data == null) return;
        // After a delete, the stored seed is taken from this fresh profile exactly once; the flag
        // clears here so later loads leave the seed alone.
        if (seedFromProfile) {
            seedFromProfile = false;
            presenter.updateSeed(data.getSeed());
        }
        tv_Name.setText(data.getUsername());
        // Age always comes first, and height, weight and each place are appended only when not
        // empty. For example, height 180, an empty weight and city Lyon give "<age>, 180 cm,
        // Lyon".
        StringBuilder details = new StringBuilder(Utils.getAgeString(Utils.parseBirthdayCalendar(data.getDob()).getTime()));
        if (!Utils.isEmptyValue((Object) data.getHeight())) details.append(", ").append(data.getHeight()).append(" cm");
        if (!Utils.isEmptyValue((Object) data.getWeight())) details.append(", ").append(data.getWeight()).append(" kg");
        for (String place : new String[]{data.getCity(), data.getRegion(), data.getCountry()}) {
            if (!Utils.isEmptyValue((Object) place)) details.append(", ").append(place);
        }
        tv_Details.setText(details);
        tv_AboutMe.setText(data.getAboutme());
    }

    @Override
    public void showPhotos(PhotoHTTP photoHttp) {
        // Replaces the list that pager positions refer to, so a later ImagePagerActivity result is
        // read against the newest photos.
        photos = photoHttp.getPhotos();
        tv_Photos.setText(getString(R.string.own_profile_photos, photos.size()));
        ll_Photos.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.own_profile_thumb);
        // Resets the main image first, so it keeps the placeholder when the list is empty or the
        // first photo is a vault photo.
        iv_MainPhoto.setImageResource(R.drawable.ic_user_h);
        for (int i = 0; i < photos.size(); i++) {
            final int position = i;
            ImageView thumb = new ImageView(getActivity());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhoto(position);
                }
            });
            ll_Photos.addView(thumb, new LinearLayout.LayoutParams(size, size));
            Glide.with(this).load(photos.get(i).getUrl()).error(R.drawable.ic_image_error).into(thumb);
            // The server lists the main photo first.
            if (i == 0 && !photos.get(i).isVault()) {
                Glide.with(this).load(photos.get(i).getUrl()).error(R.drawable.ic_image_error).into(iv_MainPhoto);
            }
        }
    }

    private void openPhoto(int position) {
        // The pager gets the full list, the tapped position and hasMainPic, and its chosen action
        // comes back under REQUEST_PHOTO.
        startActivityForResult(new Intent(getActivity(), ImagePagerActivity.class)
                .putParcelableArrayListExtra("imagesList", photos)
                .putExtra("actualPosition", position)
                .putExtra("showButtons", true)
                .putExtra("ownProfile", true)
                .putExtra("hasMainPic", hasMainPhoto())
                .putExtra("userId", userId)
                .putExtra("userName", userName), REQUEST_PHOTO);
    }

    @Override
    public void showUploadResult(boolean success) {
        Toast.makeText(getActivity(), success ? R.string.own_profile_upload_done : R.string.own_profile_upload_failed,
                Toast.LENGTH_SHORT).show();
        // After a successful upload, both the profile and the photo list reload, since the seed
        // and the thumbnails may both have changed; a failure only shows the toast.
        if (success) {
            presenter.loadUserProfile(userId);
            presenter.loadOwnPhotos();
        }
    }

    @Override
    public void onPhotoActionDone(OwnProfileContract.PhotoAction action, String id) {
        // A new main photo's seed is known and is stored now. After a delete it is not known, so
        // seedFromProfile defers it to the next showUserProfile, which the reload below triggers.
        if (action == OwnProfileContract.PhotoAction.SET_MAIN_PIC) {
            presenter.updateSeed(id);
            Toast.makeText(getActivity(), R.string.own_profile_main_set, Toast.LENGTH_SHORT).show();
        } else {
            seedFromProfile = true;
            Toast.makeText(getActivity(), R.string.own_profile_photo_deleted, Toast.LENGTH_SHORT).show();
        }
        presenter.loadUserProfile(userId);
        presenter.loadOwnPhotos();
    }

    /**
     * True while the profile has a main photo, so a further upload leaves the stored seed alone.
     */
    @Override
    public boolean hasMainPhoto() {
        // Reads the last loaded profile, so before any load it returns false and an upload started
        // then asks to become the main photo.
        return userProfile != null && userProfile.getUserProfileData() != null
                && !Utils.isEmptyValue((Object) userProfile.getUserProfileData().getSeed());
    }

    @Override
    public void showOffline(boolean offline) {
        tv_Offline.setVisibility(offline ? View.VISIBLE : View.GONE);
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
