/*
 * Shows the user's hearts in a RecyclerView backed by a FastItemAdapter and keeps it in step with
 * a lazily obtained presenter. Swipe-to-refresh and every ProgressBus.ResetEvent on the
 * notification bus call loadHearts, and the presenter answers through onHeartsLoaded, showRefresh
 * and showEmptyState. Swiping an item left deletes it and swiping right marks it read, each
 * committed only after a 3 second delay that its undo action can cancel. A long press opens a
 * multi-select contextual action bar whose delete and read actions go through UndoHelper snackbars
 * and their callbacks. Views are bound in onCreateView, the adapter and helpers are built in
 * onActivityCreated, loading starts in onResume and ends in onStop.
 */
package com.quadaren.hotmale.hearts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.hearts.adapters.HeartsItem;
import com.quadaren.hotmale.model.HeartsHTTP;
import com.quadaren.hotmale.services.utils.EventBus;
import com.quadaren.hotmale.user_profile_grid.ProfileActivity;
import com.quadaren.hotmale.utils.DrawableUtils;
import com.quadaren.hotmale.utils.ProgressBus;
import com.quadaren.hotmale.utils.Utils;
import com.quadaren.hotmale.utils.ui.SwipeActionCallback;
import com.quadaren.hotmale.utils.ui.UndoHelper;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter.listeners.OnLongClickListener;
import com.mikepenz.fastadapter_extensions.ActionModeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.Subscription;

public class HeartsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, HeartsContract.HeartsView, SwipeActionCallback.SwipeListener {
    /**
     * Set by setPresenter or, failing that, created on first use by getPresenter.
     */
    private HeartsContract.HeartsPresenter mPresenter;

    /**
     * Lazy, so calls made before any setPresenter still get a presenter for this view; a later
     * setPresenter replaces it.
     */
    protected HeartsContract.HeartsPresenter getPresenter() {
        if (mPresenter == null)
            mPresenter = new HeartsPresenter(this);

        return mPresenter;
    }

    @Bind(R.id.rv_hearts) protected RecyclerView rv_hearts;
    @Bind(R.id.rl_EmptyView) protected RelativeLayout rl_EmptyView;
    @Bind(R.id.iv_empty_view) protected ImageView iv_empty_view;
    @Bind(R.id.tv_empty_view) protected TextView tv_empty_view;
    @Bind(R.id.srl_HeartsFragment) protected SwipeRefreshLayout swipeRefreshLayout;

    private final String TAG = "HeartsFragment";
    private LinearLayoutManager layoutManager;
    private FastItemAdapter<HeartsItem> adapter;
    private SwipeActionCallback swipeCallback;
    private ItemTouchHelper touchHelper;
    private UndoHelper undoHelper;
    private ActionModeHelper actionModeHelper;
    private Subscription busSubscription;
    /**
     * True from onCreateActionMode to onDestroyActionMode; the click listeners and the swipe
     * commit read it.
     */
    private boolean inActionMode = false;

    public static HeartsFragment newInstance() {
        return new HeartsFragment();
    }

    public HeartsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hearts, container, false);
        // Views are bound first, since onActivityCreated and every later use of the view fields
        // rely on them. The bus subscription below reloads only on ProgressBus.ResetEvent, ignores
        // any other event, only prints errors, and is kept so onDestroyView can end it.
        ButterKnife.bind(this, view);

        // Watch for new heart events, until the view is destroyed
        busSubscription = MainApplication.getNotificationBus().observe()
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object event) {
                        if (event instanceof ProgressBus.ResetEvent) {
                            Log.e(TAG, "ChatListBus().NewHeart");

                            // Reload list
                            getPresenter().loadHearts();
                        }
                    }
                });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops reloads once the views are gone; the next onCreateView subscribes anew.
        busSubscription.unsubscribe();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Adapter
        adapter = new FastItemAdapter<>();
        // Multi-select with selection on long click lets the action mode collect several items.
        adapter.withMultiSelect(true);
        adapter.withSelectable(true);
        adapter.withSelectOnLongClick(true);
        // Runs before the normal click listener, and returning true consumes the click.
        adapter.withOnPreClickListener(new OnClickListener<HeartsItem>() {
            @Override
            public boolean onClick(View view, IAdapter<HeartsItem> itemAdapter, HeartsItem heartsItem, int i) {
                Boolean result = null;

                // In action mode, the helper's result decides whether the click is consumed.
                // A null result counts as false, so the normal click handler still runs.
                if (inActionMode)
                    result = actionModeHelper.onClick(heartsItem);


                Log.e(TAG, "1 OnPreClick: position: " + i + " - result: " + result);
                return result != null ? result : false;
            }
        });
        // Starts the action mode through the helper. A non-null result means it came up, so its
        // bar is recolored and the long press is consumed.
        adapter.withOnPreLongClickListener(new OnLongClickListener<HeartsItem>() {
            @Override
            public boolean onLongClick(View v, IAdapter<HeartsItem> itemAdapter, HeartsItem heartsItem, int position) {
                // Handle long presses
                ActionMode abMode = actionModeHelper.onLongClick((AppCompatActivity) getActivity(), position);
                if (abMode != null) {
                    getActivity().findViewById(R.id.action_mode_bar)
                            .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));
                }

                return abMode != null;
            }
        });
        // Outside action mode, a tap on an item with a non-empty user id publishes that id on the
        // push sender and then opens ProfileActivity with it as "userId".
        adapter.withOnClickListener(new OnClickListener<HeartsItem>() {
            @Override
            public boolean onClick(View view, IAdapter<HeartsItem> itemAdapter, HeartsItem heartsItem, int i) {

                // Handle normal item clicks
                if (!inActionMode) {
                    if (heartsItem != null && heartsItem.user != null && !Utils.isEmptyValue(heartsItem.user.getId())) {

                        MainApplication.getPushSender()
                                .publish(new EventBus.TextEvent(heartsItem.user.getId()));
                        HeartsFragment.this.startActivity(new Intent(getActivity(), ProfileActivity.class)
                                .putExtra("userId", heartsItem.user.getId())
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }

                Log.e(TAG, "2 OnClick: position: " + i);
                return false;
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());

        // Recycler View
        rv_hearts.setLayoutManager(layoutManager);
        rv_hearts.setItemAnimator(new DefaultItemAnimator());
        rv_hearts.setAdapter(adapter);

        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setColorSchemeResources(R.color.accent, R.color.orange_500, R.color.red_500, R.color.purple_500, R.color.green_500);
        // Pull-to-refresh calls onRefresh, which asks the presenter for loadHearts.
        swipeRefreshLayout.setOnRefreshListener(this);

        // Setup swipe actions
        swipeCallback = new SwipeActionCallback(this, DrawableUtils.getDrawable(getActivity(), R.drawable.ic_delete), ItemTouchHelper.LEFT, ContextCompat.getColor(getActivity(), R.color.red_800))
                .setRightColor(ContextCompat.getColor(getActivity(), R.color.blue_800))
                .setRightIcon(DrawableUtils.getDrawable(getActivity(), R.drawable.ic_read_checked));

        // The callback holds this fragment as swipe listener, so swipes end in onSwiped. The red
        // delete icon goes with ItemTouchHelper.LEFT and the blue read icon with the right side.
        touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(rv_hearts);

        // Its callbacks receive the affected items as RelativeInfo entries and hand their heart
        // ids to the presenter, or reopen the action mode after an undo.
        undoHelper = new UndoHelper<>(
                adapter,
                layoutManager,
                new UndoHelper.UndoCallback<HeartsItem>() {
                    @Override
                    public void onItemsRemoved(Set<Integer> result, ArrayList<FastAdapter.RelativeInfo<HeartsItem>> itemSet) {
                        String heartIds;
                        List<String> selectedIds = new ArrayList<>();

                        // Skips entries without a heart. For hearts with ids "12" and "15" the
                        // joined string is "12,15", sent with reloadList true.
                        if (itemSet != null) {
                            int selectedSize = itemSet.size();

                            for(int i = 0; i < selectedSize; i++) {
                                if (itemSet.get(i) != null && itemSet.get(i).item != null && itemSet.get(i).item.heart != null) {
                                    selectedIds.add(itemSet.get(i).item.heart.getHeartId());
                                }
                            }

                            heartIds = TextUtils.join(",", selectedIds);
                            getPresenter().deleteHearts(heartIds, true);
                        }

                        // Runs even when itemSet is null, so the bar closes in every case.
                        finishActionMode();
                    }

                    @Override
                    public void onItemsMarked(Set<Integer> result, ArrayList<FastAdapter.RelativeInfo<HeartsItem>> itemSet) {
                        String heartIds;
                        List<String> selectedIds = new ArrayList<>();

                        if (itemSet != null) {
                            int selectedSize = itemSet.size();

                            // An empty set sends nothing to the presenter but still finishes the
                            // action mode below.
                            if (selectedSize != 0) {
                                for(int i = 0; i < selectedSize; i++) {
                                    if (itemSet.get(i) != null && itemSet.get(i).item != null && itemSet.get(i).item.heart != null) {
                                        // Unread ("0") and shown-read ("-1") hearts alike; "1" is read already.
                                        if (!"1".equals(itemSet.get(i).item.heart.getIsRead()))
                                            selectedIds.add(itemSet.get(i).item.heart.getHeartId());

                                        // Done for every entry with a heart, whether or not its id
                                        // was collected.
                                        itemSet.get(i).item.withEnabled(true);
                                    }

                                }

                                // One full refresh after the loop redraws all changed items at
                                // once.
                                adapter.notifyAdapterDataSetChanged();
                                heartIds = TextUtils.join(",", selectedIds);
                                // For selected hearts whose isRead values are "0", "1" and "-1",
                                // only the first and third ids are joined and sent.
                                getPresenter().markAsRead(heartIds, true);
                            }
                        }

                        finishActionMode();
                    }

                    @Override
                    public void onItemsUpdated(Set<Integer> result, ArrayList<FastAdapter.RelativeInfo<HeartsItem>> itemSet, Boolean undoPressed) {
                        int selectedSize = itemSet.size();

                        // Only an undo with at least one item brings the action mode back, opened
                        // at the first of them.
                        if (undoPressed && selectedSize != 0)
                            startActionMode(itemSet);
                    }
                }
        );

        // Initialize Contextual Action Bar
        actionModeHelper = new ActionModeHelper(adapter, R.menu.cab_request_list, new ActionModeCallback());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adapter state goes into the same bundle only when both exist; otherwise the bundle is
        // passed on as is.
        super.onSaveInstanceState(adapter != null && outState != null? adapter.saveInstanceState(outState): outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Skipped on a fresh start, when the bundle is null.
        if (adapter != null && savedInstanceState != null)
            adapter.withSavedInstanceState(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        MainApplication.setCurrentActivity(getActivity());
        // Paired with onLoadEnd in onStop.
        getPresenter().onLoadStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        getPresenter().onLoadEnd();
    }

    @Override
    public void setPresenter(HeartsContract.HeartsPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Context getHostContext() {
        // Null while the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    public void showRefresh(boolean isLoading) {
        swipeRefreshLayout.setRefreshing(isLoading);
    }

    @Override
    public void showEmptyState(boolean showEmptyState) {
        // Stops the spinner whether or not the empty state shows.
        swipeRefreshLayout.setRefreshing(false);

        if (showEmptyState) {
            rv_hearts.setVisibility(View.INVISIBLE);
            // Picks the image and text before the empty view becomes visible.
            updateEmptyView();
            rl_EmptyView.setVisibility(View.VISIBLE);
        } else {
            rl_EmptyView.setVisibility(View.INVISIBLE);
            rv_hearts.setVisibility(View.VISIBLE);
        }
    }

    public void updateEmptyView() {
        // getString needs an attached fragment, so a detached one leaves the empty view untouched.
        if (isAdded()) {
            // With no network, the empty view shows the no-internet image and text instead of the
            // empty-hearts ones.
            if (Utils.isNetworkAvailable(getActivity())) {
                iv_empty_view.setImageResource(R.drawable.empty_hearts);
                tv_empty_view.setText(getString(R.string.empty_flirts));
            } else {
                iv_empty_view.setImageResource(R.drawable.empty_no_internet);
                tv_empty_view.setText(getString(R.string.empty_no_internet));
            }
        }
    }

    @Override
    public void onHeartsLoaded(HeartsHTTP heartsHTTP) {
        // Only status "0000" replaces the list, by clearing it and re-adding every item; a null
        // response or any other code leaves the current items shown.
        if (heartsHTTP != null && "0000".equals(heartsHTTP.getStatusCode())) {
            adapter.clear();
            adapter.add(heartsHTTP.getHeartItemList());
        }
    }

    @Override
    public void onRefresh() {
        getPresenter().loadHearts();
    }

    @Override
    public void onSwiped(final int position, final int direction) {
        // Cancel a pending action
        getPresenter().cancelPending();

        // The position is trusted only now; the delayed commit looks the item up again.
        final HeartsItem heartsItem = adapter.getItem(position);

        // Remember the swipe direction
        heartsItem.setSwipeState(direction);
        Log.e(TAG, "Direction: " + direction);

        // Worked case: a left swipe at t=0 redraws the item in its swiped state. An undo before
        // t=3000 ms cancels this runnable; otherwise it runs once at that point.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Clear the undo action
                heartsItem.setUndoAction(null);
                // -1 when the item is no longer in the adapter, and then nothing is sent,
                // published or scheduled.
                int index = adapter.getAdapterPosition(heartsItem);

                // LEFT is the side given to SwipeActionCallback with the delete icon, RIGHT the read icon's.
                if (index != -1) {
                    // Delete item
                    if (direction == ItemTouchHelper.LEFT) {
                        String heartIds = heartsItem.heart.getHeartId();

                        adapter.remove(index);
                        // reloadList is false because the item is already gone from the list.
                        getPresenter().deleteHearts(heartIds, false);
                    } else if (direction == ItemTouchHelper.RIGHT) {
                        // Mark as read
                        heartsItem.heart.setIsRead("-1");
                        String heartIds = heartsItem.heart.getHeartId();

                        // The item stays in place: clearing its swipe state and redrawing shows it
                        // as read with the "-1" set above, which hasUnreadSelected does not count
                        // as unread.
                        heartsItem.setSwipeState(0);
                        adapter.notifyAdapterItemChanged(index);
                        // Both branches then publish the user's id, schedule the presenter's
                        // update 3000 ms later, and close an action mode that is left with no
                        // items.
                        getPresenter().markAsRead(heartIds, false);
                    }

                    // Publish an event for this user
                    if (heartsItem != null && heartsItem.user != null && !Utils.isEmptyValue(heartsItem.user.getId()))
                        MainApplication.getPushSender().publish(new EventBus.TextEvent(heartsItem.user.getId()));

                    // Schedule an update after a delay
                    getPresenter().scheduleUpdate(3000L, TimeUnit.MILLISECONDS);

                    // If it's empty, finish action mode
                    if (adapter.getAdapterItems().size() == 0 && inActionMode)
                        finishActionMode();
                }
            }
        };

        // Commit the action after a delay
        rv_hearts.postDelayed(runnable, 3000L);

        // Create undo action
        heartsItem.setUndoAction(new Runnable() {
            @Override
            public void run() {
                // Cancels the pending commit. Once the commit has run, it has already cleared this
                // undo action, so this can't fire late.
                rv_hearts.removeCallbacks(runnable);
                // Reset
                heartsItem.setSwipeState(0);
                int index = adapter.getAdapterPosition(heartsItem);
                // Redraws the item out of its swiped state if it is still listed.
                if (index != -1)
                    adapter.notifyAdapterItemChanged(index);
            }
        });

        // Notify the adapter
        adapter.notifyAdapterItemChanged(position);
    }

    /**
     * Called with the items restored by an undo. The action mode opens at the adapter position of
     * the first one, or at 0 for an empty list, and only if none is open.
     */
    private void startActionMode(ArrayList<FastAdapter.RelativeInfo<HeartsItem>> itemSet) {
        int position = 0;

        // Start Contextual Action Bar
        if (actionModeHelper != null && actionModeHelper.getActionMode() == null) {

            if (0 < itemSet.size())
                position = adapter.getPosition(itemSet.get(position).item);

            ActionMode abMode = actionModeHelper.onLongClick((AppCompatActivity) getActivity(), position);
            if (abMode != null) {
                getActivity().findViewById(R.id.action_mode_bar)
                        .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));
            }
        }
    }

    private void finishActionMode() {
        // Finishing calls onDestroyActionMode, which resets inActionMode and the status bar color.
        if (actionModeHelper != null && actionModeHelper.getActionMode() !=  null)
            actionModeHelper.getActionMode().finish();
    }

    /**
     * Scans the current selections and returns at the first item whose isRead is "0". For example,
     * selections at 1 and 4 with "1" and "0" give true at 4. A null adapter or no selection gives
     * false.
     */
    public boolean hasUnreadSelected(FastItemAdapter<HeartsItem> mAdapter) {
        Boolean result = false;

        if (mAdapter != null) {
            Iterator<Integer> selectionIterator = mAdapter.getSelections().iterator();

            while (selectionIterator.hasNext()) {
                int position = selectionIterator.next();

                if (mAdapter.getItem(position) != null && mAdapter.getItem(position).heart != null && "0".equals(mAdapter.getItem(position).heart.getIsRead())) {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Given to the ActionModeHelper with the cab_request_list menu. It keeps inActionMode in step
     * with the bar and darkens the status bar on API 21 and up while the bar is shown.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            inActionMode = true;

            // Change status bar color for 21+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.primary_darker));

            // Returning true lets the action mode start.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Set status bar color back to previous
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));

            inActionMode = false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports the menu as unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Read shows the undo snackbar only when some selected heart is unread; otherwise it
            // just clears the selection. Delete always shows its snackbar for the selections, with
            // the same 3000 ms duration.
            switch (item.getItemId()) {
                case R.id.item_read:
                    // Decide on what the read request should do
                    if (hasUnreadSelected(adapter)) {
                        undoHelper.showMarkReadSnackbar(
                                getActivity().findViewById(android.R.id.content),
                                HeartsFragment.this.getString(R.string.action_result_read),
                                HeartsFragment.this.getString(R.string.action_undo),
                                ContextCompat.getColor(getActivity(), R.color.yellow_a700),
                                3000,
                                adapter.getSelections()
                        );
                    } else
                        adapter.deselect(adapter.getSelections());
                    break;
                case R.id.item_delete:
                    // Show UndoSnackbar
                    undoHelper.showRemoveSnackbar(
                            getActivity().findViewById(android.R.id.content),
                            HeartsFragment.this.getString(R.string.action_result_removed),
                            HeartsFragment.this.getString(R.string.action_undo),
                            ContextCompat.getColor(getActivity(), R.color.yellow_a700),
                            3000,
                            adapter.getSelections()

                    );
                    break;
            }

            // Every menu click counts as handled, even an id matched by neither case.
            return true;
        }
    }
}
