/*
 * Pairs a grid view with the presenter that drives it. The presenter loads the filter, track
 * counts and user lists, and pushes the results to the view through its show and set methods. The
 * view reports its own loading and refresh state back to the presenter. The view receives its
 * presenter through the setPresenter call it inherits from ResultCallback, which GridPresenter
 * makes in its constructor.
 */
package com.quadaren.hotmale.grid;

import android.content.Context;

import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.grid.adapters.GridItem;
import com.quadaren.hotmale.model.TracksCount;
import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

import java.util.List;
import java.util.Map;

/**
 * Contract for the grid MVP
 */
public interface GridContract {

  /**
   * View
   */
  interface View extends ResultCallback<Presenter> {

    /**
     * Called by the presenter on the main thread with each filter fetched from the database.
     */
    void showFilter(UserFilterEntity filter);

    void setFilter(UserFilterEntity filter, boolean update);

    void showTracksCount(TracksCount tracksCount);

    void showItems(List<Object> items);

    /**
     * listType is the value the presenter's loadTrackList received.
     */
    void showGridItems(List<GridItem> items, int listType);

    /**
     * state loading changed
     * @param loading loading state
     */
    void setLoading(boolean loading);

    Context getContext();

    void setEmptyVisible(boolean visible);

    void setRefreshing(boolean refresh);

    /**
     * Read by the presenter in onLoadStart, and only when users are already loaded.
     */
    boolean isNeedRefresh();

    void setProgressVisible(boolean visible);

    boolean isGridLoading();
  }

  /**
   * Component which coordinates between Model and View
   */
  interface Presenter extends LoadListener {

    /**
     * A null dbStore loads nothing.
     */
    void loadFilter(io.requery.rx.SingleEntityStore<Object> dbStore);

    void stop();

    void loadTracksCount();

    void loadTrackList(int listType);

    void loadBlockedList();

    void loadWhoFindsMeHot(String userId);

    void loadGridRadar(String latitude, String longitude, String lang, String source);

    void loadFilterRadar(String latitude, String longitude, Map<String, String> filter);

    void requestRefresh();

    /**
     * GridPresenter returns null here until a nonempty user list has been turned into ad items.
     */
    List<Integer> getAdPositions();

    void loadMyHotList();

    void loadFavoriteList();
  }
}
