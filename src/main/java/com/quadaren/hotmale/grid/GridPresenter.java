/*
 * Fetches user lists, track lists and track counts from the API client on the io scheduler and
 * turns each result into grid items that the view shows on the main thread. The radar, filter
 * radar, who-finds-me-hot, hot, favorite and blocked loads all go through subscribeUserList, which
 * on completion feeds createAdItems into subscribeItems. loadTracksCount completes into
 * loadTrackList(0), which feeds createGridItems into subscribeGridItems. Response handlers write
 * statusCode and users and completion handlers read them, so the last response handled decides
 * what gets built. Every subscription joins one CompositeSubscription, which stop and onLoadEnd
 * clear.
 */
package com.quadaren.hotmale.grid;

import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.grid.adapters.GridItem;
import com.quadaren.hotmale.http.ApiClientFactory;
import com.quadaren.hotmale.model.GridUsersHTTP;
import com.quadaren.hotmale.model.TracksCount;
import com.quadaren.hotmale.model.User;
import com.quadaren.hotmale.services.utils.EventBus;
import com.quadaren.hotmale.utils.RxRetryWithDelay;
import com.quadaren.hotmale.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * GridPresenter
 */

public class GridPresenter implements GridContract.Presenter {

  private final String TAG = "GridPresenter";

  /**
   * Status code of the last list response handled by any load; completion builds items only when
   * it equals "0000".
   */
  private String statusCode;

  /**
   * User list from the last list response handled; null until one arrives, then whatever
   * getUserList returned.
   */
  private List<User> users;
  /**
   * Grid indices that get an ad slot. createAdItems replaces the whole list from the io thread
   * while getAdPositions reads it from the main thread, hence volatile. Null until a nonempty user
   * list has been processed.
   */
  private volatile List<Integer> adPositions;
  private GridContract.View view;
  /**
   * Holds every pending load; clearing it unsubscribes them so their callbacks stop, and new loads
   * can still be added afterwards.
   */
  private CompositeSubscription subscriptions;


  public GridPresenter(GridContract.View view) {
    this.view = view;
    view.setPresenter(this);
    // subscriptions is created after setPresenter hands this presenter to the view. Loads must not
    // start inside setPresenter.
    subscriptions = new CompositeSubscription();
  }

  @Override
  public List<Integer> getAdPositions() {
    return adPositions;
  }

  /**
   * Asks the view to reload through setFilter(null, false) in two cases: no users are held and the
   * grid is not already loading, or users are held and the view reports that it needs a refresh,
   * in which case the refresh indicator is switched off first.
   */
  @Override
  public void onLoadStart() {
    if (users == null || users.isEmpty()) {
      if (view != null) {
        if (!view.isGridLoading()) {
          Log.e(TAG, "subscribe.isGridLoading: false -> requestData");
          view.setFilter(null, false);
        }
      }
    } else {
      if (view != null) {
        if (view.isNeedRefresh()) {
          Log.e(TAG, "subscribe.needRefresh: true -> requestData");
          view.setRefreshing(false);
          view.setFilter(null, false);
        }
      }
    }
  }

  /**
   * Resets the loading and progress indicators and drops every pending load; the null check guards
   * only the subscription set.
   */
  @Override
  public void onLoadEnd() {
    if (subscriptions != null) {
      view.setLoading(false);
      view.setProgressVisible(false);
      subscriptions.clear();
    }
  }

  /**
   * Same as onLoadEnd without the null check, which holds once the constructor has created the
   * set.
   */
  @Override
  public void stop() {
    view.setLoading(false);
    view.setProgressVisible(false);
    subscriptions.clear();
  }

  /**
   * Starts no request itself; it only publishes a LocationEvent built from null, false and true on
   * the push sender.
   */
  @Override
  public void requestRefresh() {
    MainApplication.getPushSender().publish(new EventBus.LocationEvent(null, false, true));
  }

  @Override
  public void loadFilter(io.requery.rx.SingleEntityStore<Object> dbStore) {
    // A null dbStore starts no query.
    if (dbStore != null) {
      subscriptions.add(DbHelper.fetchUserFilter(dbStore)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<Object>() {
            @Override
            public void onNext(Object userFilterEntity) {
              // The store is typed to Object, so this cast relies on fetchUserFilter emitting
              // UserFilterEntity values.
              handleFilter((UserFilterEntity) userFilterEntity);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
              // A failed fetch is only printed, and the view keeps whatever filter it already
              // showed.
              e.printStackTrace();
            }


            public void handleFilter(UserFilterEntity userFilter) {
              if (view != null) {
                view.showFilter(userFilter);
              }
            }
          })
      );
    }
  }

  /**
   * Returns a cold Observable that does its work on each subscription: it keeps only users of type
   * P as GridItems and records ad slots into adPositions. Example without perks: 40 P users give
   * items at indices 0 to 39 and slots [15, 30], because the check sees 15 items before user 15
   * and 30 items before user 30. A non-P user at a multiple of 15 moves the slot to the next P
   * user. No index is added twice, since each recorded slot is followed by an added item.
   */
  public Observable<List<Object>> createAdItems(final List<User> userList) {
    return Observable.create(new Observable.OnSubscribe<List<Object>>() {
      @Override
      public void call(Subscriber<? super List<Object>> subscriber) {
        List<Object> items = new ArrayList<>();
        try {
          if (!Utils.isEmptyValue(userList)) {
            int len = userList.size();
            // Filled on the io thread and then published whole, as getAdPositions reads it from
            // the main thread. An empty userList leaves the previous positions in place.
            List<Integer> positions = new ArrayList<>();
            for (int i = 0; i < len; i++) {
              // every 15th grid item gets an ad slot before it unless the user has perks; users
              // dropped below take no grid place, so the slot is the grid item's index
              if (!MainApplication.hasPerks() && items.size() % 15 == 0 && items.size() != 0
                  && User.UserType.P.toString().equals(userList.get(i).getType())) {
                Log.e(TAG, "call:ad check at pos: " + i + " -> " + (items.size() - 1));
                positions.add(items.size());
              }
              User user = userList.get(i);
              if (User.UserType.P.toString().equals(user.getType())) {
                items.add(new GridItem()
                    .withUser(user));
              }
            }
            adPositions = positions;
          }
        } catch (Exception e) {
          if (!subscriber.isUnsubscribed()) subscriber.onError(e);
        }
        if (!subscriber.isUnsubscribed()) {
          subscriber.onNext(items);
          subscriber.onCompleted();
        }
      }
    });
  }

  /**
   * Subscribes on io and delivers on the main thread; an error is only printed, leaving the grid
   * and the empty view as they were.
   */
  public void subscribeItems(Observable<List<Object>> observable) {
    subscriptions.add(observable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Object>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
          }

          @Override
          public void onNext(Object oList) {
            handleItems((List<Object>) oList);
          }

          public void handleItems(List<Object> result) {
            // A null or empty result shows the empty view and empties the grid.
            if (result != null && !result.isEmpty()) {
              view.setEmptyVisible(false);
              view.showItems(result);
            } else {
              view.setEmptyVisible(true);
              view.showItems(new ArrayList<Object>());
            }
          }
        })
    );
  }

  /**
   * Like createAdItems but without ad slots: it keeps only users of type P and leaves adPositions
   * unchanged. When Utils.isEmptyValue reports the list empty, the observable emits an empty list.
   */
  public Observable<List<GridItem>> createGridItems(final List<User> userList) {
    return Observable.create(new Observable.OnSubscribe<List<GridItem>>() {
      @Override
      public void call(Subscriber<? super List<GridItem>> subscriber) {
        List<GridItem> items = new ArrayList<>();
        try {
          if (!Utils.isEmptyValue(userList)) {
            int len = userList.size();
            for (int i = 0; i < len; i++) {
              User user = userList.get(i);
              if (User.UserType.P.toString().equals(user.getType())) {
                items.add(new GridItem()
                    .withUser(user));
              }
            }
          }
        } catch (Exception e) {
          if (!subscriber.isUnsubscribed()) subscriber.onError(e);
        }
        if (!subscriber.isUnsubscribed()) {
          subscriber.onNext(items);
          subscriber.onCompleted();
        }
      }
    });
  }

  /**
   * Unlike subscribeItems, this hides the empty view on every emission, even for an empty list,
   * and hands listType to the view untouched; errors are only printed.
   */
  public void subscribeGridItems(Observable<List<GridItem>> observable, final int listType) {
    subscriptions.add(observable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Object>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
          }

          @Override
          public void onNext(Object oList) {
            handleGridItems((List<GridItem>) oList);
          }

          public void handleGridItems(List<GridItem> gridItems) {
            view.setEmptyVisible(false);
            view.showGridItems(gridItems, listType);
          }
        })
    );
  }

  /**
   * A null observable from the API client skips the load, leaving the loading and progress
   * indicators as they were. The same holds for the other user-list loads below.
   */
  @Override
  public void loadGridRadar(String latitude, String longitude, String lang, String source) {
    Observable<GridUsersHTTP> observable = MainApplication.getApiClient()
        .getGridRadar(latitude, longitude, lang, source);
    if (observable != null) {
      subscribeUserList(observable, "getGridRadar");
    }
  }

  /**
   * The language comes from ApiClientFactory.language and the platform argument is fixed as
   * "Android".
   */
  @Override
  public void loadFilterRadar(String latitude, String longitude, Map<String, String> filters) {
    Observable<GridUsersHTTP> observable = MainApplication.getApiClient()
        .getFilterRadar(latitude, longitude, filters, ApiClientFactory.language, "Android");
    if (observable != null) {
      subscribeUserList(observable, "getFilterRadar");
    }
  }

  @Override
  public void loadWhoFindsMeHot(String userId) {
    Observable<GridUsersHTTP> observable = MainApplication.getApiClient().getWhoFindsMeHot(userId);
    if (observable != null) {
      subscribeUserList(observable, "getWhoFindsMeHot");
    }
  }

  @Override
  public void loadMyHotList() {
    Observable<GridUsersHTTP> observable = MainApplication.getApiClient().getMyHotList();
    if (observable != null) {
      subscribeUserList(observable, "getMyHotList");
    }
  }

  @Override
  public void loadFavoriteList() {
    Observable<GridUsersHTTP> observable = MainApplication.getApiClient().getFavoriteList();
    if (observable != null) {
      subscribeUserList(observable, "getFavoriteList");
    }
  }

  /**
   * Unlike the user-list loads, this one neither checks the observable for null nor touches the
   * loading, progress or empty indicators. retryWhen resubscribes after an error as
   * RxRetryWithDelay(16, 500L) decides, so only an error it gives up on reaches onError.
   */
  @Override
  public void loadTrackList(final int listType) {
    Observable<GridUsersHTTP> observable = MainApplication.getApiClient()
        .getTrackList(String.valueOf(listType));
    subscriptions.add(observable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .retryWhen(new RxRetryWithDelay(16, 500L))
        .subscribe(new Subscriber<Object>() {
          @Override
          public void onCompleted() {
            // Grid items are built only when the last handled response's status is "0000"; any
            // other status ends the load with the grid unchanged.
            if ("0000".equals(statusCode)) {
              subscribeGridItems(createGridItems(users), listType);
            }
            Log.e(TAG, "getTrackList Completed.statusCode: " + statusCode);
          }

          @Override
          public void onError(Throwable e) {
            if (e instanceof HttpException) {
              HttpException error = (HttpException) e;
              int errorCode = error.code();
              String errorMsg = error.message();
              Log.e(TAG, "getTrackList.onError code: " + errorCode + " - msg: " + errorMsg);
            } else {
              e.printStackTrace();
            }
          }

          @Override
          public void onNext(Object o) {
            handleTrackList((GridUsersHTTP) o);
          }

          public void handleTrackList(GridUsersHTTP result) {
            if (result != null) {
              statusCode = result.getStatusCode();
              Log.e(TAG, "getTrackList.Status code: " + statusCode);
              // A response without a list stands for no users, not for the previous ones.
              users = result.getUserList();
            }
          }
        })
    );
  }

  /**
   * Turns on the loading and progress indicators, and turns on the empty view when
   * Utils.isEmptyValue judges the context non-empty, before the count is requested.
   */
  @Override
  public void loadTracksCount() {
    Observable<TracksCount> countObservable = MainApplication.getApiClient().getTracksCount();
    if (!Utils.isEmptyValue(view.getContext())) {
      view.setEmptyVisible(true);
    }
    view.setLoading(true);
    view.setProgressVisible(true);
    if (countObservable != null) {
      subscriptions.add(countObservable
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .retryWhen(new RxRetryWithDelay(16, 500L))
          .subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
              Log.e(TAG, "getTracksCount Completed!");
              view.setEmptyVisible(false);
              view.setLoading(false);
              view.setProgressVisible(false);
              // The track list is requested only after the count stream completes, and always with
              // list type 0.
              loadTrackList(0);
            }

            @Override
            public void onError(Throwable e) {
              view.setLoading(false);
              view.setProgressVisible(false);
              // On failure the view still receives counts: a new TracksCount, with whatever
              // defaults its constructor gives.
              view.showTracksCount(new TracksCount());
              if (e instanceof HttpException) {
                HttpException error = (HttpException) e;
                int errorCode = error.code();
                String errorMsg = error.message();
                Log.e(TAG, "onError code: " + errorCode + " - msg: " + errorMsg);
              } else {
                e.printStackTrace();
              }
            }

            @Override
            public void onNext(Object o) {
              handleTracksCount((TracksCount) o);
            }

            public void handleTracksCount(TracksCount result) {
              // A null count is skipped without reaching the view.
              if (result != null) {
                view.showTracksCount(result);
                Log.e(TAG, "Status code: " + result.getStatusCode());
              }
            }
          })
      );
    }
  }

  @Override
  public void loadBlockedList() {
    Observable<GridUsersHTTP> observable = MainApplication.getApiClient().getBlockedList();
    if (observable != null) {
      subscribeUserList(observable, "getBlockedList");
    }
  }

  /**
   * Shared path for the user-list loads. It turns on the indicators, subscribes with retries as
   * loadTrackList does, and on completion builds ad items from the stored users; area only labels
   * log lines. Unlike loadTrackList, an error here shows the empty view.
   */
  public void subscribeUserList(Observable<GridUsersHTTP> observable, final String area) {
    if (!Utils.isEmptyValue(view.getContext())) {
      view.setEmptyVisible(true);
    }
    view.setLoading(true);
    view.setProgressVisible(true);
    subscriptions.add(observable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .retryWhen(new RxRetryWithDelay(16, 500L))
        .subscribe(new Subscriber<Object>() {
          @Override
          public void onCompleted() {
            view.setLoading(false);
            view.setProgressVisible(false);
            // statusCode is read from the shared field, so if this load handled no response, the
            // value left by an earlier load decides whether items are built.
            if ("0000".equals(statusCode)) {
              subscribeItems(createAdItems(users));
            }
            Log.e(TAG, area + " Completed.statusCode: " + statusCode);
          }

          @Override
          public void onError(Throwable e) {
            view.setLoading(false);
            view.setProgressVisible(false);
            view.setEmptyVisible(true);
            if (e instanceof HttpException) {
              HttpException error = (HttpException) e;
              int errorCode = error.code();
              String errorMsg = error.message();
              Log.e(TAG, area + ".onError code: " + errorCode + " - msg: " + errorMsg);
            } else {
              e.printStackTrace();
            }
          }

          @Override
          public void onNext(Object o) {
            handleUserList((GridUsersHTTP) o);
          }

          public void handleUserList(GridUsersHTTP result) {
            // A null response is ignored, leaving statusCode and users as they were.
            if (result != null) {
              statusCode = result.getStatusCode();
              Log.e(TAG, area + ".Status code: " + statusCode);
              // A response without a list stands for no users, not for the previous ones.
              users = result.getUserList();
            }
          }
        })
    );
  }

}
