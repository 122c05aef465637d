/*
 * setPresenter must run before onCreateView, because that method subscribes to the presenter's
 * progress tracker. The form path goes from submitForm, which builds one save call per field, to
 * the presenter, which answers with onAllFieldsSaved or showRetryMessage. The photo path goes from
 * a tap to the policy dialog, the choice dialog and any permission prompts, then to the camera or
 * gallery. onActivityResult copies the picture to the cache and passes it to
 * presenter.uploadPicture. Upload progress returns as tracker events. cameraUri and
 * photoPickerShown survive recreation through the saved state.
 */
package com.quadaren.hotmale.basic_info;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.LocationFilter;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.utils.EventBus;
import com.quadaren.hotmale.utils.ui.PhotoChoiceAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The first profile details after registering: date of birth, height, weight and country, each
 * saved through profile/update, and a first photo taken or picked, compressed and uploaded.
 */
public class BasicInfoFragment extends Fragment implements BasicInfoContract.View, View.OnClickListener {

    /**
     * Activity-result codes, which tell apart a camera return from a gallery return.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2;
    /**
     * Permission codes, which tell onRequestPermissionsResult whether to open the camera or the
     * gallery once everything is granted.
     */
    private static final int REQUEST_CAMERA_PERMISSIONS = 3, REQUEST_STORAGE_PERMISSIONS = 4;

    /**
     * Filled by ButterKnife.bind and nulled after onDestroyView, which is why the view callbacks
     * check them for null.
     */
    @Bind(R.id.basicInfoPhoto)          protected ImageView ivPhoto;
    @Bind(R.id.basicInfoUploadProgress) protected ProgressBar pbUpload;
    @Bind(R.id.basicInfoUploadText)     protected TextView tvUpload;
    @Bind(R.id.basicInfoDob)            protected EditText etDob;
    @Bind(R.id.basicInfoHeight)         protected EditText etHeight;
    @Bind(R.id.basicInfoWeight)         protected EditText etWeight;
    @Bind(R.id.basicInfoCountry)        protected Spinner spnCountry;
    @Bind(R.id.basicInfoProgress)       protected ProgressBar pbSaving;

    private BasicInfoContract.Presenter presenter;
    private Subscription progressSubscription;
    /**
     * Empty until the presenter delivers the list, and onResume loads only while it is empty.
     */
    private ArrayList<LocationFilter> countries = new ArrayList<>();
    /**
     * The camera result is read from this field rather than from the returned intent. Saved state
     * keeps it while the camera app may recreate this fragment.
     */
    private Uri cameraUri;
    /**
     * The presenter reads this through isPhotoPickerShown.
     */
    private boolean photoPickerShown = false;
    /**
     * While true, taps on the photo are ignored.
     */
    private boolean uploadingPhoto = false;

    public BasicInfoFragment() {
        // Required empty public constructor
    }

    public static BasicInfoFragment newInstance() {
        return new BasicInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera address and the picker flag after recreation.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
            photoPickerShown = savedInstanceState.getBoolean("photoPickerShown");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic_info, container, false);
        ButterKnife.bind(this, view);

        ivPhoto.setOnClickListener(this);
        // Count events carry a percent for the bar and label. Flag events switch the uploading
        // state on or off.
        progressSubscription = presenter.getProgressTracker().observe()
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        if (event instanceof EventBus.CountEvent) {
                            int percent = ((EventBus.CountEvent) event).getCount();
                            pbUpload.setProgress(percent);
                            // For example, a count of 40 sets the bar to 40 and formats 40 into
                            // the label.
                            tvUpload.setText(getString(R.string.basic_info_upload_progress, percent));
                        } else if (event instanceof EventBus.FlagEvent) {
                            setUploading(((EventBus.FlagEvent) event).getFlag());
                        }
                    }
                });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onLoadStart();
        // The countries are requested only once per fragment instance, not on every resume.
        if (countries.isEmpty()) {
            presenter.loadCountries();
        }
    }

    @Override
    public void onPause() {
        presenter.onLoadEnd();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
        outState.putBoolean("photoPickerShown", photoPickerShown);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribes before unbinding, so no late progress event writes to a released view.
        progressSubscription.unsubscribe();
        ButterKnife.unbind(this);
    }

    @Override
    public void setPresenter(BasicInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Taps during an upload open nothing.
        if (!uploadingPhoto) {
            showPhotoPicker();
        }
    }

    /**
     * Called by the activity's go button: every field is required.
     */
    public void submitForm() {
        String dob = etDob.getText().toString().trim();
        String height = etHeight.getText().toString().trim();
        String weight = etWeight.getText().toString().trim();
        LocationFilter country = (LocationFilter) spnCountry.getSelectedItem();

        // A blank field or no selected country stops the form with one message, and no save call
        // is built.
        if (dob.isEmpty() || height.isEmpty() || weight.isEmpty() || country == null) {
            showErrorMessage(R.string.basic_info_required);
            return;
        }

        List<Observable<StatusCode>> operations = new ArrayList<>();
        operations.add(MainApplication.getApiClient().saveNewInfoValue("dob", dob));
        operations.add(MainApplication.getApiClient().saveNewInfoValue("2", height));
        operations.add(MainApplication.getApiClient().saveNewInfoValue("1", weight));
        operations.add(MainApplication.getApiClient().saveNewInfoValue("country", country.getValue()));

        // The count, 4 here, is given to the presenter before the list is processed.
        presenter.setNeededFields(operations.size());
        presenter.processFields(operations);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (pbSaving != null) {
            pbSaving.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showErrorMessage(int errorMessage) {
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isPhotoPickerShown() {
        return photoPickerShown;
    }

    @Override
    public boolean isUploadingPhoto() {
        return uploadingPhoto;
    }

    /**
     * The photo rules come first until they have been accepted once.
     */
    @Override
    public void showPhotoPicker() {
        // Set before either dialog, so it is already true while the policy dialog is showing.
        photoPickerShown = true;
        if (presenter.shouldShowPolicies()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.basic_info_policies_title)
                    .setMessage(R.string.basic_info_policies)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Once acceptance is stored, the second call skips this branch and
                            // shows the choice list.
                            presenter.setShowPolicies(false);
                            showPhotoPicker();
                        }
                    })
                    .show();
            return;
        }

        new AlertDialog.Builder(getContext())
                .setAdapter(new PhotoChoiceAdapter(getContext(), 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 is the camera and any other position is the gallery. The
                        // camera needs camera and storage permission, while the gallery needs only
                        // storage.
                        if (which == 0) {
                            if (hasPermissions(BasicInfoContract.PERMISSIONS_CAMERA_AND_STORAGE)) {
                                openCamera();
                            } else {
                                requestPermissions(BasicInfoContract.PERMISSIONS_CAMERA_AND_STORAGE, REQUEST_CAMERA_PERMISSIONS);
                            }
                        } else {
                            if (hasPermissions(BasicInfoContract.PERMISSIONS_STORAGE)) {
                                openGallery();
                            } else {
                                requestPermissions(BasicInfoContract.PERMISSIONS_STORAGE, REQUEST_STORAGE_PERMISSIONS);
                            }
                        }
                    }
                })
                .show();
    }

    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            // One missing permission makes the whole set count as missing.
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single denied permission drops the request, and nothing opens.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            openCamera();
        } else if (requestCode == REQUEST_STORAGE_PERMISSIONS) {
            openGallery();
        }
    }

    /**
     * The camera writes the picture into a new media store entry.
     */
    private void openCamera() {
        // Creates an empty media store entry whose address the camera then writes into.
        cameraUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        // Accepts any image type from any app that can provide content.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick ends here with no preview and no upload.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A camera result uses the stored address, and a gallery result uses the address in the
        // returned data.
        Uri uri = (requestCode == REQUEST_CAMERA) ? cameraUri : (data != null ? data.getData() : null);
        if (uri != null) {
            File picture = copyToFile(uri);
            if (picture != null) {
                // The preview is drawn from the local copy, not from the content address.
                Glide.with(this).load(picture).centerCrop().into(ivPhoto);
                setUploading(true);
            }
            // The flag goes out as the "vault" part: the first photo is a public one.
            presenter.uploadPicture(picture, false);
        }
    }

    /**
     * The picture is read from its content address into the app's cache, where it can be
     * compressed and sent; null when it cannot be read.
     */
    private File copyToFile(Uri uri) {
        // The timestamp gives each pick its own cache file, for example basic_info_ followed by
        // the current milliseconds and .jpg.
        File file = new File(getContext().getCacheDir(), "basic_info_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Both streams are closed even when the copy throws.
                in.close();
                out.close();
            }
            return file;
        } catch (Exception e) {
            // Any exception is logged and gives null.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void setUploading(boolean uploading) {
        // The flag changes even when the view is gone, so taps stay blocked while an upload runs.
        this.uploadingPhoto = uploading;
        if (pbUpload != null) {
            pbUpload.setVisibility(uploading ? View.VISIBLE : View.GONE);
            if (uploading) {
                // Starting an upload resets the bar and the label to 0.
                pbUpload.setProgress(0);
                tvUpload.setText(getString(R.string.basic_info_upload_progress, 0));
            }
        }
    }

    /**
     * The presenter passes true when the upload was accepted.
     */
    @Override
    public void showResult(boolean uploaded) {
        if (tvUpload != null) {
            // The label shows the done text or the failed text in place of the percent.
            tvUpload.setText(uploaded ? R.string.basic_info_upload_done : R.string.basic_info_upload_failed);
        }
    }

    @Override
    public void showLocationFilters(ArrayList<LocationFilter> locationFilters) {
        // The list is stored even without a view, so onResume will not ask for it again. The
        // spinner is filled only while it exists.
        countries = locationFilters;
        if (spnCountry != null) {
            spnCountry.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, countries));
        }
    }

    @Override
    public void showRetryMessage() {
        showErrorMessage(R.string.basic_info_retry);
    }

    /**
     * Every field is saved: the screen closes onto the main screen.
     */
    @Override
    public void onAllFieldsSaved() {
        // Closing the activity reveals the screen beneath it.
        getActivity().finish();
        // The transition is set after finish, so it applies to this closing.
        getActivity().overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
    }
}
