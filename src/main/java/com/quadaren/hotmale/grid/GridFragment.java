package com.quadaren.hotmale.grid;

import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.grid.adapters.GridItem;
import com.quadaren.hotmale.http.ApiClientFactory;
import com.quadaren.hotmale.model.TracksCount;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.services.utils.EventBus;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The main screen's member grid, in one of its list modes. Pull to refresh resends the location
 * and reloads.
 */
public class GridFragment extends Fragment implements GridContract.View,
        SwipeRefreshLayout.OnRefreshListener, TabLayout.OnTabSelectedListener {

    public static final int MODE_NEARBY = 0;
    public static final int MODE_FILTER = 1;
    public static final int MODE_VISITORS = 2;
    public static final int MODE_FAVORITES = 3;
    public static final int MODE_BLOCKED = 4;
    public static final int MODE_HOT_ME = 5;
    public static final int MODE_MY_HOT = 6;

    private static final String ARG_MODE = "mode";
    private static final int[] VISITOR_PERIODS = {R.string.grid_visitors_day,
            R.string.grid_visitors_week, R.string.grid_visitors_month};

    private GridContract.Presenter presenter;
    private FastItemAdapter<IItem> adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TabLayout tabs;
    private View emptyView;
    private View progress;
    private int mode;
    private UserFilterEntity filter;
    private boolean gridLoading = false;
    private boolean needRefresh = false;
    private int shownListType = 0;
    private boolean awaitingLocation = false;
    private Subscription locationSubscription;

    public static GridFragment newInstance(int mode) {
        GridFragment fragment = new GridFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getArguments() != null ? getArguments().getInt(ARG_MODE, MODE_NEARBY) : MODE_NEARBY;
        new GridPresenter(this);
        // The nearby and filter lists held back for an unset location load on the first fix.
        locationSubscription = MainApplication.getPushSender().observe().ofType(EventBus.LocationEvent.class)
                .onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EventBus.LocationEvent>() {
                    @Override
                    public void call(EventBus.LocationEvent event) {
                        if (awaitingLocation) {
                            setFilter(filter, true);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        locationSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.grid_swipe_refresh);
        tabs = (TabLayout) view.findViewById(R.id.grid_tabs);
        emptyView = view.findViewById(R.id.grid_empty_view);
        progress = view.findViewById(R.id.grid_progress);

        adapter = new FastItemAdapter<>();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.grid_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);

        if (mode == MODE_VISITORS) {
            tabs.setVisibility(View.VISIBLE);
            for (int period : VISITOR_PERIODS) {
                tabs.addTab(tabs.newTab().setText(getString(period, 0)));
            }
            tabs.addOnTabSelectedListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onLoadStart();
    }

    @Override
    public void onPause() {
        presenter.onLoadEnd();
        super.onPause();
    }

    @Override
    public void setPresenter(GridContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRefresh() {
        presenter.requestRefresh();
        needRefresh = true;
        presenter.onLoadStart();
        needRefresh = false;
    }

    @Override
    public void showFilter(UserFilterEntity filter) {
        setFilter(filter, true);
    }

    /**
     * Requests this mode's list. update: the filter given replaces the current one; otherwise the
     * filter mode first reads the saved filter again.
     */
    @Override
    public void setFilter(UserFilterEntity filter, boolean update) {
        if (update) {
            this.filter = filter;
        } else if (mode == MODE_FILTER) {
            presenter.loadFilter(MainApplication.getDatabase());
            return;
        }
        Location location = MainApplication.getLocation();
        // A 0,0 location is unset, as in MainServicePresenter.updateRemoteLocation.
        awaitingLocation = (mode == MODE_NEARBY || mode == MODE_FILTER)
                && (location.getLatitude() == 0 || location.getLongitude() == 0);
        if (awaitingLocation) {
            return;
        }
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        switch (mode) {
            case MODE_FILTER:
                presenter.loadFilterRadar(latitude, longitude,
                        this.filter != null && this.filter.getUserFilterMap() != null
                                ? this.filter.getUserFilterMap() : new HashMap<String, String>());
                break;
            case MODE_VISITORS:
                presenter.loadTracksCount();
                break;
            case MODE_FAVORITES:
                presenter.loadFavoriteList();
                break;
            case MODE_BLOCKED:
                presenter.loadBlockedList();
                break;
            case MODE_HOT_ME:
                UserOwnProfile own = MainApplication.getOwnProfileOrService();
                presenter.loadWhoFindsMeHot(own != null ? own.getId() : "");
                break;
            case MODE_MY_HOT:
                presenter.loadMyHotList();
                break;
            default:
                presenter.loadGridRadar(latitude, longitude, ApiClientFactory.language, "Android");
        }
    }

    @Override
    public void showTracksCount(TracksCount tracksCount) {
        for (int i = 0; i < VISITOR_PERIODS.length; i++) {
            tabs.getTabAt(i).setText(getString(VISITOR_PERIODS[i], tracksCount.getPeriodCount(i)));
        }
    }

    @Override
    public void showItems(List<Object> items) {
        List<IItem> gridItems = new ArrayList<>();
        for (Object item : items) {
            gridItems.add((IItem) item);
        }
        adapter.set(gridItems);
    }

    @Override
    public void showGridItems(List<GridItem> items, int listType) {
        shownListType = listType;
        TabLayout.Tab tab = tabs.getTabAt(listType);
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
        adapter.set(new ArrayList<IItem>(items));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() != shownListType) {
            presenter.loadTrackList(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void setLoading(boolean loading) {
        gridLoading = loading;
        if (!loading && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setRefreshing(boolean refresh) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refresh);
        }
    }

    /**
     * The filter mode reloads on every return, as the saved filter may have changed meanwhile.
     */
    @Override
    public boolean isNeedRefresh() {
        return needRefresh || mode == MODE_FILTER;
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (progress != null) {
            progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isGridLoading() {
        return gridLoading;
    }
}
