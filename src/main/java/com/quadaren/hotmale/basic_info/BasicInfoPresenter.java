/*
 * Drives the basic-info form's network work with RxJava: a photo upload with progress events, an
 * ordered chain of field-save requests, and the country list. Requests run on the io scheduler and
 * report on the main thread, and each response is judged by its status code, where "0000" means
 * success. Every network subscription goes into one CompositeSubscription, which onLoadEnd clears.
 * The view learns results through BasicInfoContract.View calls, and the activity is told when an
 * upload starts and stops so it can block resubmission.
 */
package com.quadaren.hotmale.basic_info;

import android.os.Handler;
import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.http.ApiClientFactory;
import com.quadaren.hotmale.http.ProgressRequestBody;
import com.quadaren.hotmale.model.LocationFilter;
import com.quadaren.hotmale.model.LocationFilterHTTP;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.utils.EventBus;
import com.quadaren.hotmale.utils.RxRetryWithDelay;

import id.zelory.compressor.Compressor;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter for {@link BasicInfoFragment}.
 */
public class BasicInfoPresenter implements BasicInfoContract.Presenter {
    private final String TAG = BasicInfoPresenter.class.getSimpleName();
    /**
     * Holds the upload, field and country subscriptions so onLoadEnd can cancel them together; the
     * image compression subscription is not added here.
     */
    private CompositeSubscription subscriptions;
    /**
     * Receives the FlagEvent and CountEvent posts made during a photo upload; other code reaches
     * it through getProgressTracker.
     */
    private EventBus progressTracker;
    private BasicInfoContract.View view;
    private BasicInfoContract.ActivityListener activityListener;
    private LocationFilterHTTP locationFilters;
    /**
     * Number of successful field saves at which processFieldFrom calls onAllFieldsSaved; it stays
     * 4 until setNeededFields changes it.
     */
    private int neededFields = 4;
    /**
     * Index of the operation being processed, which equals the number already saved; processFields
     * resets it.
     */
    private int updatedFields = 0;
    /**
     * Counts consecutive non-success completions of the current operation; each success and each
     * processFields call resets it.
     */
    private int retryCount = 0;
    /**
     * Set by the progress listener once a callback reaches 100%, and cleared at the start of each
     * uploadFile.
     */
    private boolean photoUploadComplete = false;

    /**
     * Passing this to setPresenter hands the presenter to the view, so the caller need not keep a
     * reference; the view must be ready to accept it while this constructor runs.
     */
    public BasicInfoPresenter(BasicInfoContract.View view, BasicInfoContract.ActivityListener activityListener) {
        this.view = view;
        this.activityListener = activityListener;
        this.view.setPresenter(this);

        this.progressTracker = new EventBus();
        this.subscriptions = new CompositeSubscription();
    }

    @Override
    public EventBus getProgressTracker() {
        if (progressTracker == null) {
            progressTracker = new EventBus();
        }

        return progressTracker;
    }

    @Override
    public void onLoadStart() {
        // If the picker is already shown, the progress indicator is hidden. Otherwise the picker
        // opens, unless a photo upload is running, in which case nothing changes.
        if (view.isPhotoPickerShown()) {
            view.setProgressVisible(false);
        } else if (!view.isUploadingPhoto()) {
            view.showPhotoPicker();
        }
    }

    @Override
    public void onLoadEnd() {
        // clear unsubscribes every pending request but keeps the container usable for later
        // additions.
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    @Override
    public void uploadPicture(final File pictureFile, final boolean profilePhoto) {
        // Compression runs on RxJava 2's io scheduler and reports on the main thread. On success
        // the compressed file is uploaded; on failure the uncompressed original is uploaded
        // instead, so a compression error still leads to an upload. The Compressor gets
        // MainApplication's current activity as its Context, which BasicInfoActivity sets in
        // onResume.
        if (pictureFile != null) {
            Log.e(TAG, "compressPicture.init: " + pictureFile.getAbsolutePath());
            new Compressor(MainApplication.getCurrentActivity())
                    .compressToFileAsFlowable(pictureFile)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) {
                            Log.e(TAG, "compressPicture.accept: " + file.getAbsolutePath());
                            uploadFile(file, profilePhoto);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                            Log.e(TAG, "compressPicture.onError: " + throwable.getMessage());
                            uploadFile(pictureFile, profilePhoto);
                        }
                    });
        } else {
            // A null file starts no upload and shows only the unexpected-error message.
            view.showErrorMessage(R.string.error_unexpected);
        }
    }

    public void uploadFile(final File pictureFile, final boolean profilePhoto) {
        photoUploadComplete = false;
        // Makes the activity show an uploading toast on the go button until onCompleted or onError
        // resets the flag.
        activityListener.setUploading(true);

        RequestBody fileRequestBody = new ProgressRequestBody(pictureFile, "image/*", new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long progress) {
                // Integer percent of bytes written so far. For example, 512 of 1024 bytes gives
                // 100*512/1024 = 50, and 1023 of 1024 truncates to 99.
                int progressPercentage = (int) (100 * progress / pictureFile.length());
                if (progressPercentage == 100) {
                    photoUploadComplete = true;
                }

                // Events are posted only once photoUploadComplete is true, which the first 100%
                // callback sets. From then on a 100% callback posts CountEvent(100) followed by
                // FlagEvent(false).
                if (photoUploadComplete) {
                    if (progressPercentage == 0) {
                        getProgressTracker().post(new EventBus.FlagEvent(true));
                    } else if (progressPercentage < 100) {
                        getProgressTracker().post(new EventBus.CountEvent(progressPercentage));
                    } else if (progressPercentage == 100) {
                        getProgressTracker().post(new EventBus.CountEvent(progressPercentage));
                        getProgressTracker().post(new EventBus.FlagEvent(false));
                    }
                }
            }
        });

        // Multipart part named "file" that carries the file's name; the profile flag travels as
        // plain text "1" or "0".
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", pictureFile.getName(), fileRequestBody);
        RequestBody profilePhotoRequestBody = RequestBody.create(MediaType.parse("text/plain"), profilePhoto ? "1" : "0");
        final Observable<StatusCode> statusCodeObservable = MainApplication.getApiClient().uploadPhoto(filePart, profilePhotoRequestBody);
        // retryWhen resubscribes according to an RxRetryWithDelay built with 3*4+4 = 16 and 500;
        // onError runs only when the retry handler passes the error on.
        subscriptions.add(statusCodeObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(3 * 4 + 4, 500))
                .subscribe(new Observer<StatusCode>() {
                    // Each request keeps its own code. Only "0000" is treated as success.
                    private String lastStatusCode;

                    @Override
                    public void onCompleted() {
                        view.setUploading(false);

                        // showResult receives true only when this upload's code is "0000".
                        if ("0000".equals(lastStatusCode)) {
                            view.showResult(true);
                        } else {
                            view.showResult(false);
                        }

                        activityListener.setUploading(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();

                        view.setUploading(false);
                        view.showResult(false);
                        activityListener.setUploading(false);
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        lastStatusCode = statusCode.getCode();
                    }
                }));
    }

    @Override
    public void setNeededFields(int neededFields) {
        this.neededFields = neededFields;
    }

    @Override
    public void processFields(final List<Observable<StatusCode>> operations) {
        // An empty list does nothing: no progress is shown and no callback fires.
        if (operations.size() != 0) {
            this.updatedFields = 0;
            this.retryCount = 0;
            // updatedFields was just reset to 0, so this is the first operation in the list.
            Observable<StatusCode> firstOperation = operations.get(updatedFields);
            view.setProgressVisible(true);
            processFieldFrom(operations, firstOperation);
        }
    }

    /**
     * Runs one operation and, on success, calls itself from onCompleted on the main thread for the
     * next one, so operations run one at a time in list order.
     */
    public void processFieldFrom(final List<Observable<StatusCode>> operations, final Observable<StatusCode> operation) {
        subscriptions.add(operation
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(3 * 4 + 4, 500))
                .subscribe(new Subscriber<StatusCode>() {
                    private String lastStatusCode;

                    @Override
                    public void onCompleted() {
                        Log.e(TAG, "onCompleted.updatedFields: " + updatedFields);
                        // The code checked is the one this operation's onNext stored. An operation
                        // that completes without emitting is judged a failure.
                        if ("0000".equals(lastStatusCode)) {
                            // A success resets retries and advances updatedFields. With 3
                            // operations, the three successes move it to 1, 2 and 3, and the third
                            // one requests nothing further.
                            retryCount = 0;
                            boolean requestMore = operations.size() > ++updatedFields;
                            if (requestMore) {
                                Log.e(TAG, "repeatWhen.processFieldFrom.updatedFields: " + updatedFields);
                                processFieldFrom(operations, operations.get(updatedFields));
                            }
                        } else {
                            if (!"0000".equals(lastStatusCode)) {
                                // Reruns the same index after 500 ms while ++retryCount stays
                                // below 16. Failures 1 through 15 each schedule a rerun, and the
                                // 16th hides progress and shows the retry message, so there are 16
                                // attempts in all.
                                boolean requestMore = operations.size() > updatedFields && ++retryCount < 3 * 4 + 4;
                                if (requestMore) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            Log.e(TAG, "repeatWhen.processFieldFrom.retry.updatedFields: " + updatedFields);
                                            processFieldFrom(operations, operations.get(updatedFields));
                                        }
                                    }, 500);
                                } else {
                                    view.setProgressVisible(false);
                                    view.showRetryMessage();
                                }
                            }
                        }

                        // Checked after every completion, success or not. With the default
                        // neededFields of 4 and four operations, the fourth success triggers
                        // onAllFieldsSaved.
                        if (neededFields == updatedFields) {
                            Log.e(TAG, "repeatWhen.processFieldFrom.AllOK.updatedFields: " + updatedFields + " - neededFields: " + neededFields);
                            view.setProgressVisible(false);
                            view.onAllFieldsSaved();
                        } else {
                            Log.e(TAG, "repeatWhen.processFieldFrom.WARNING.updatedFields: " + updatedFields + " - neededFields: " + neededFields);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e(TAG, "processFieldFrom.onError: " + String.valueOf(throwable.getClass()));
                        view.setProgressVisible(false);
                        view.showRetryMessage();

                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        // A null item leaves lastStatusCode as it was, so the completion check
                        // then depends on earlier items of the same operation.
                        if (statusCode != null) {
                            lastStatusCode = statusCode.getCode();
                            Log.e(TAG, "onNext: " + lastStatusCode);
                        }
                    }
                }));
    }

    /**
     * Loads a batch of filter details of currently available countries.
     */
    @Override
    public void loadCountries() {
        // The request carries ApiClientFactory.language and the platform string "Android".
        Observable<LocationFilterHTTP> statusCodeObservable = MainApplication.getApiClient().getCountries(ApiClientFactory.language, "Android");

        subscriptions.add(statusCodeObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(3 * 4 + 4, 500))
                .subscribe(new Subscriber<LocationFilterHTTP>() {
                    private String lastStatusCode;

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // An error, like a non-"0000" code, gives the view an empty list.
                        view.showLocationFilters(new ArrayList<LocationFilter>());
                    }

                    @Override
                    public void onNext(LocationFilterHTTP locationFiltersHTTP) {
                        handleLocationFilters(locationFiltersHTTP);
                    }

                    /**
                     * Processes and updates location filters after loading them.
                     *
                     * @param locationFilters {@link LocationFilterHTTP} object containing a request status and
                     *                        available location filters.
                     */
                    public void handleLocationFilters(LocationFilterHTTP locationFilters) {
                        // A null payload makes no view call at all, unlike an error or a failure
                        // code.
                        if (locationFilters != null) {
                            lastStatusCode = locationFilters.getStatusCode();

                            if ("0000".equals(lastStatusCode)) {
                                // Stored on the presenter only when the code is "0000".
                                BasicInfoPresenter.this.locationFilters = locationFilters;
                                view.showLocationFilters(locationFilters.getData());
                                Log.e(TAG, "Status code: " + lastStatusCode);
                            } else {
                                view.showLocationFilters(new ArrayList<LocationFilter>());
                            }
                        }
                    }
                }));
    }

    @Override
    public void setShowPolicies(boolean show) {
        // Both policy methods store and read the flag through DbHelper, using the view's Context.
        DbHelper.setShowPolicies(view.getContext(), show);
    }

    @Override
    public boolean shouldShowPolicies() {
        return DbHelper.shouldShowPolicies(view.getContext());
    }
}
