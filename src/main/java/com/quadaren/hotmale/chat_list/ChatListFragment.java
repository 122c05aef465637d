/*
 * Shows the user's chats in a RecyclerView and forwards user actions to a presenter through
 * ChatListContract; the presenter calls back showChatItems, setLoading, showEmptyView,
 * setLastLoadedPage and resetCurrentPage. setupRecyclerView builds the list machinery: a
 * FastItemAdapter of chat rows with a progress adapter after it as a footer, pull-to-refresh,
 * endless-scroll paging, multi-select action mode, swipe-left deletion and an undo snackbar. It
 * runs again when search closes or when items arrive before any adapter exists. Swipe and
 * action-mode deletions both end in getPresenter().deleteChats with one id or comma-joined ids.
 * The fields currentPage, lastLoadedPage, searchFocused and inActionMode are shared by these
 * callbacks to gate paging, clicks and mode changes.
 */
package com.quadaren.hotmale.chat_list;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.chat.ChatActivity;
import com.quadaren.hotmale.chat_list.adapters.SwipeableChatListItem;
import com.quadaren.hotmale.model.User;
import com.quadaren.hotmale.model.UserInfo;
import com.quadaren.hotmale.utils.DrawableUtils;
import com.quadaren.hotmale.utils.ProgressBus;
import com.quadaren.hotmale.utils.Utils;
import com.quadaren.hotmale.utils.ui.SwipeActionCallback;
import com.quadaren.hotmale.utils.ui.UndoHelper;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItemAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.ItemFilterListener;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter.listeners.OnLongClickListener;
import com.mikepenz.fastadapter_extensions.ActionModeHelper;
import com.mikepenz.fastadapter_extensions.items.ProgressItem;
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.Observer;
import rx.Subscription;

public class ChatListFragment extends Fragment
        implements
            ActionMode.Callback,
            SwipeRefreshLayout.OnRefreshListener,
            ChatListContract.ViewContract,
            SwipeActionCallback.SwipeListener,
            ItemFilterListener<SwipeableChatListItem> {

    /**
     * Tag for every Log.e call in this class.
     */
    private final String logTag = "ChatListFragment";

    /**
     * Set by setPresenter or built lazily by getPresenter; every presenter call in this class
     * reads it through getPresenter.
     */
    private ChatListContract.PresenterContract presenter;

    ////============================================================================================
    ////============================================================================================

    private UndoHelper undoHelper;
    /**
     * Rebuilt on each setupRecyclerView call; the previous helper is detached there before the new
     * one is attached.
     */
    private ItemTouchHelper itemTouchHelper;
    private SwipeActionCallback swipeCallback;

    /**
     * Shared by the RecyclerView, the endless scroll listener and the undo helper; a new one is
     * made on each setup.
     */
    private LinearLayoutManager layoutManager;
    private FastItemAdapter<SwipeableChatListItem> fastAdapter;
    /**
     * Holds at most one ProgressItem, shown as a footer row while setLoading reports footer
     * loading.
     */
    private ItemAdapter progressAdapter;

    /**
     * ActionMode
     */
    private boolean inActionMode = false;
    /**
     * Drives multi-select action mode over fastAdapter with the cab_message_list menu, with this
     * fragment as its ActionMode.Callback.
     */
    private ActionModeHelper actionModeHelper;

    /**
     * SearchView
     */
    private boolean searchFocused;

    /**
     * Advanced by 2 on each onLoadMore; times 10 it gives the offset asked of the presenter, so 2
     * gives 20 and 4 gives 40. resetCurrentPage sets it back to 0, and it is saved and restored
     * with the instance state.
     */
    private int currentPage = 0;
    /**
     * Last value reported by the presenter through setLastLoadedPage; -1 until the first report.
     */
    private int lastLoadedPage = -1;

    /**
     * ENDLESS LIST SCROLL
     */
    private EndlessRecyclerOnScrollListener endlessScrollListener;

    ////============================================================================================
    ////============================================================================================

    //////////// BUTTERKNIFED views (including Fragment's layout's views) ||===||===||===||===|////

    @Bind(R.id.srl_ChatListFragment)
    protected SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.rv_chatlist)
    protected RecyclerView mRecyclerView;

    @Bind(R.id.rl_EmptyView)
    protected RelativeLayout rl_EmptyView;
    @Bind(R.id.iv_empty_view)
    protected ImageView iv_empty_view;
    @Bind(R.id.tv_empty_view)
    protected TextView tv_empty_view;

    /**
     * Toast for delete error
     */
    private Toast deleteErrorToast;

    /**
     * The notification bus subscription of the current view; dropped in onDestroyView.
     */
    private Subscription busSubscription;

    /**
     * Returns the presenter given through setPresenter, or builds a ChatListPresenter for this
     * fragment the first time one is needed and none was set.
     */
    protected ChatListContract.PresenterContract getPresenter() {
        if (presenter == null) {
            presenter = new ChatListPresenter(this);
        }
        return presenter;
    }

    public static ChatListFragment newInstance() {
        return new ChatListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag onCreateOptionsMenu is not called and the search item is never added.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /**
         * Inflate the layout for this fragment
         */
        View view = inflater.inflate(R.layout.fragment_chatlist, container, false);
        // Fills the @Bind fields from the inflated layout; this must come before
        // setupRecyclerView, which uses those views.
        ButterKnife.bind(this, view);

        /**
         * Register a Notification Bus Observer to constantly
         * check for pushed bus events
         */
        busSubscription = MainApplication.getNotificationBus()
                .observe()
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Under the Rx contract no events follow onError, so bus-driven refreshes
                        // stop until a new view subscribes again.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object event) {
                        // A ChangeEvent reloads the list with refreshChatList(false);
                        // pull-to-refresh passes true instead.
                        if ( event instanceof ProgressBus.ChangeEvent) {

                            Log.e(logTag, "ChatListBus().NewMessage");

                            getPresenter().refreshChatList(false);

                        } else if(event instanceof ProgressBus.ValueEvent) {

                            // The event carries a sender id as its long value and a list position
                            // as its code.
                            long senderId = ((ProgressBus.ValueEvent)event).getLongValue();
                            int senderPosition = ((ProgressBus.ValueEvent)event).getCode();

                            int listSize = fastAdapter.getItemCount();

                            // The heart flag is cleared only when the position lies inside the
                            // list and the row there still belongs to the sender, and ids 0 and -1
                            // are ignored. For example, id 42 with code 3 changes row 3 only if
                            // that row's identifier is 42; if the list has shifted and row 3 holds
                            // id 17, nothing changes.
                            if ( senderPosition != -1 && fastAdapter != null && ( senderPosition < listSize ) && fastAdapter.getAdapterItem( senderPosition ) != null) {
                                if ( senderId != 0 && senderId != -1 && fastAdapter.getAdapterItem( senderPosition ).getIdentifier() == senderId) {

                                    /**
                                     * The event matches the user at this position:
                                     * no more hearts can be sent to this user
                                     */
                                    fastAdapter.getAdapterItem( senderPosition ).chat.getSentUser().setCanSendHeart( false );

                                }
                            }


                        }
                    }
                });

        /**
         * Setup the Main ChatList RecyclerView
         */
        setupRecyclerView();

        return view;
    }

    @Override
    public Context getContext() {

        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    /**
     * footer false uses the pull-to-refresh spinner; true shows or hides a progress row at the
     * bottom of the list. Both changes are posted to the RecyclerView's queue instead of applied
     * in the current call.
     */
    @Override
    public void setLoading(final boolean loading, final boolean footer) {
        if (!footer) {

            /**
             * Show normal progress
             */
            mRecyclerView.post(new Runnable() {
                public void run() {

                    swipeRefreshLayout.setRefreshing( loading );

                }
            });

        } else {

            /**
             * Show or hide the progress item at the bottom of the list
             */
            if (progressAdapter != null) {
                mRecyclerView.post(new Runnable() {
                    public void run() {
                        // Clearing before adding keeps at most one progress row, even if loading
                        // is reported true twice in a row.
                        if (loading) {
                            progressAdapter.clear();
                            progressAdapter.add(new ProgressItem[]{
                                    new ProgressItem().withEnabled(false)});
                        } else {
                            progressAdapter.clear();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void showEmptyView(boolean empty) {

        // The pull-to-refresh spinner stops whichever of the two views ends up shown.
        swipeRefreshLayout.setRefreshing( false );

        if ( empty ) {

            mRecyclerView.setVisibility( View.INVISIBLE );

            // The empty image and text are chosen before the empty view becomes visible.
            updateEmptyView();

            rl_EmptyView.setVisibility( View.VISIBLE );

        } else {

            rl_EmptyView.setVisibility( View.INVISIBLE );
            mRecyclerView.setVisibility( View.VISIBLE );
        }

    }

    public void updateEmptyView() {

        // getString needs an attached fragment, so nothing is updated while the fragment is
        // detached.
        if ( isAdded() ) {

            // Network availability picks the message: the empty chat list message when online, the
            // no-internet message when offline.
            if (Utils.isNetworkAvailable( getActivity() )) {
                iv_empty_view.setImageResource(R.drawable.empty_chat);
                tv_empty_view.setText(getString(R.string.empty_chatlist));
            } else {
                iv_empty_view.setImageResource(R.drawable.empty_no_internet);
                tv_empty_view.setText(getString(R.string.empty_no_internet));
            }

        }

    }

    @Override
    public void showDeleteError() {

        // Cancelling the previous toast stops repeated delete errors from queuing one toast after
        // another.
        if (deleteErrorToast != null) {
            deleteErrorToast.cancel();
        }
        deleteErrorToast = Toast.makeText(getActivity(), R.string.chat_delete_error, Toast.LENGTH_SHORT);
        deleteErrorToast.show();
    }

    /*
     * The main logic of the ChatList-RecyclerView work can be seen in this method!
     */
    public void setupRecyclerView() {

        // Each call replaces the adapters, helpers and listeners made by an earlier call, so items
        // shown before are dropped. Callers that need them must add them again afterwards, as the
        // search focus listener does.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.accent,
                R.color.orange_500,
                R.color.red_500,
                R.color.purple_500,
                R.color.green_500
        );
        // This fragment's onRefresh receives the pull gesture.
        swipeRefreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setHasFixedSize(true);

        // Set the layoutManager
        mRecyclerView.setLayoutManager(layoutManager);

        // Set the Item Animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        /**
         *  ProgressBar adapter
         */
        progressAdapter = new ItemAdapter<>();

        // A fresh adapter starts empty; selection, multi-select and long-click selection are
        // turned on so the action mode can select rows.
        fastAdapter = new FastItemAdapter<>();

        fastAdapter.withSelectable(true);
        fastAdapter.withMultiSelect(true);
        fastAdapter.withSelectOnLongClick(true);

        // The helper is created after selection is enabled on the adapter it manages.
        actionModeHelper = new ActionModeHelper( fastAdapter, R.menu.cab_message_list, this);

        // Single Item Click
        fastAdapter.withOnClickListener(new OnClickListener<SwipeableChatListItem>() {
            @Override
            public boolean onClick(View view, IAdapter<SwipeableChatListItem> adapter, SwipeableChatListItem item, int position) {
                // While action mode is open, a click only changes the selection, so a chat is
                // opened only outside that mode. createUserInfo returns null for rows without a
                // usable user id, and then nothing opens.
                if ( !inActionMode ) {

                    UserInfo sentUserInfo = createUserInfo(item.chat.getSentUser(), position);

                    if (sentUserInfo != null) {

                        Intent chatActivity = new Intent(getActivity(), ChatActivity.class);
                        // With SINGLE_TOP and REORDER_TO_FRONT, an existing ChatActivity is
                        // brought forward instead of another one being stacked; the extras carry
                        // fromProfile false and the built UserInfo.
                        chatActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        chatActivity.putExtra("fromProfile", false);
                        chatActivity.putExtra("userInfo", sentUserInfo );
                        startActivity(chatActivity);

                    }
                }
                return false;
            }
        });

        // Setup Search Filter
        fastAdapter.getItemFilter().withFilterPredicate(new IItemAdapter.Predicate<SwipeableChatListItem>() {
            @Override
            public boolean filter(SwipeableChatListItem item, CharSequence constraint) {
                // Case-insensitive substring test on the username; the predicate is true for names
                // that contain the query, which stay listed. Query "an" matches "Dana" and "ANDY"
                // but not "Bob".
                return (item.chat.getSentUser().getUsername().toLowerCase().contains(constraint.toString().toLowerCase()));
            }
        });

        // Register this fragment as listener
        fastAdapter.getItemFilter().withItemFilterListener(this);

        /**
         * Pass item clicks to the action mode helper
         */
        fastAdapter.withOnPreClickListener(new OnClickListener<SwipeableChatListItem>() {
            @Override
            public boolean onClick(View v, IAdapter<SwipeableChatListItem> adapter, SwipeableChatListItem item, int position) {
                // actionModeHelper.onClick returns null when it leaves the click alone, and that
                // is mapped to false so the normal click listener still runs; a non-null result is
                // returned unchanged.
                Boolean res = actionModeHelper.onClick( item );
                if (res != null) {
                    return res;
                }
                return false;
            }
        });

        /**
         * Long Item Click
         */
        fastAdapter.withOnPreLongClickListener(new OnLongClickListener<SwipeableChatListItem>() {

            @Override
            public boolean onLongClick(View v, IAdapter<SwipeableChatListItem> adapter, SwipeableChatListItem item, int position) {

                // A non-null mode means action mode has started. Its bar is then recolored and the
                // long click is reported as handled; a null mode leaves the long click unhandled.
                ActionMode actionMode = actionModeHelper.onLongClick((AppCompatActivity) getActivity(), position);
                if ( actionMode != null ) {

                    getActivity().findViewById(R.id.action_mode_bar).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));
                }

                return actionMode != null;
            }
        });

        /**
         * Endless Scrolling
         */
        mRecyclerView.removeOnScrollListener(endlessScrollListener);

        // A new listener is made on each setup after the previous one is removed, so only one of
        // them triggers paging.
        endlessScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, 20 ) {

            @Override
            public void onLoadMore(int page) {

                // Only load more pages while the search view is not focused
                if ( !searchFocused ) {

                    // currentPage is bumped before any check. From 0, the first call gives 2 and
                    // offset 20; the next call gives 4 and offset 40.
                    currentPage += 2;
                    int nextPage = currentPage*10;

                    int totalCount = getPresenter().getTotalCount();

                    // Both tests must pass. With getTotalCount 35 and lastLoadedPage -1, offset 20
                    // loads, but offset 40 exceeds 35 and loads nothing. An offset the presenter
                    // has already reported through setLastLoadedPage is also skipped.
                    if (nextPage <= totalCount && lastLoadedPage < nextPage) {

                        Log.e(logTag, "onLoadMore.nextPage: " + nextPage + " - totalCount: " + totalCount);


                        getPresenter().loadChatList(nextPage, false);
                    }
                }
            }

        };
        mRecyclerView.addOnScrollListener(endlessScrollListener);

        /*
         * Wrap the Fast Adapter with the Progress Adapter
         */
        mRecyclerView.setAdapter(fastAdapter.addAdapter(1, progressAdapter));

        /**
         * SwipeDismiss with FastAdapter (swipe to the left)
         */
        swipeCallback = new SwipeActionCallback(
                this,
                DrawableUtils.getDrawable(getActivity(), R.drawable.ic_delete),
                ItemTouchHelper.LEFT,
                ContextCompat.getColor(getActivity(), R.color.red_800));

        // The helper of an earlier setup is detached first, so only one handles the swipes.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        // The new helper gets the SwipeActionCallback built above, whose swipe listener is this
        // fragment's onSwiped.
        itemTouchHelper = new ItemTouchHelper(swipeCallback);

        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // The callbacks below receive the rows touched by the undo snackbar; the only deleteChats
        // call for them is in onItemsRemoved.
        undoHelper = new UndoHelper<>(fastAdapter, layoutManager, new UndoHelper.UndoCallback<SwipeableChatListItem>() {
            @Override
            public void onItemsRemoved(Set<Integer> positions, ArrayList<FastAdapter.RelativeInfo<SwipeableChatListItem>> removed) {
                Log.e(logTag, "UndoHelper - Positions: " + positions.toString() + "Commit Removed: " + removed.size());

                // The removed rows' user ids are joined with commas, so rows for users 7 and 12
                // give "7,12". They are sent in one deleteChats call with 500.
                List<String> toBeRemovedChats = new ArrayList<>();
                int sizei = removed.size();

                for (int i = 0; i < sizei; i++) {
                    toBeRemovedChats.add(removed.get(i).item.chat.getSentUser().getId());
                }

                String idList = TextUtils.join(",", toBeRemovedChats);

                getPresenter().deleteChats( idList, 500 );

                // Once the selected chats are gone, any open action mode is closed.
                if ( actionModeHelper != null && actionModeHelper.getActionMode() != null) {
                    actionModeHelper.getActionMode().finish();
                }

                Log.e(logTag, "UndoHelper - idList: " + idList + " Apply Commit Remove: " + toBeRemovedChats.size());

            }

            @Override
            public void onItemsMarked(Set<Integer> positions, ArrayList<FastAdapter.RelativeInfo<SwipeableChatListItem>> removed) {
            }

            @Override
            public void onItemsUpdated(Set<Integer> positions, ArrayList<FastAdapter.RelativeInfo<SwipeableChatListItem>> removed, Boolean undu) {

                Log.e(logTag, "UndoHelper - Positions: " + positions.toString() + " Preview Updates: " + removed.size() + " Undu: " + undu);
                
                int removedListSize = removed.size();

                // Only an undo that brought back at least one row reopens action mode.
                if (undu && removedListSize != 0) {

                    restoreActionMode(removed);

                }


            }
        });
    }

    /**
     * Reopens action mode after an undo if it has closed. It starts at the current adapter
     * position of the first restored row, or at 0 when removed is empty, and recolors the bar when
     * a mode starts.
     */
    public void restoreActionMode(ArrayList<FastAdapter.RelativeInfo<SwipeableChatListItem>> removed)
    {
        // Reopen the action mode if it was closed
        if (actionModeHelper != null && actionModeHelper.getActionMode() == null ) {

            int commitedPosition = removed.size() > 0 ? fastAdapter.getPosition(removed.get(0).item) : 0;

            ActionMode actionMode = actionModeHelper.onLongClick(
                (AppCompatActivity)getActivity(),
                commitedPosition
            );

            if ( actionMode != null ) {

                getActivity().findViewById(R.id.action_mode_bar).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));
            }

        }
    }

    /**
     * Ends action mode if one is open; otherwise it does nothing.
     */
    public void finishActionMode() {

        if ( actionModeHelper != null && actionModeHelper.getActionMode() != null) {
            actionModeHelper.getActionMode().finish();
        }
    }

    @Override
    public void showChatItems(List<SwipeableChatListItem> chatItems, boolean replace) {

        // When no adapter exists yet, the list is set up before items are added to it.
        if ( fastAdapter == null ) {
            setupRecyclerView();
        }

        // Existing items are cleared only when the caller asks to replace them and the
        // adapter still holds some.
        if ( replace && ( fastAdapter.getItemCount() > 0 ) ) {

            fastAdapter.getAdapterItems().clear();
            fastAdapter.clear();

        }

        // Without replace, new items are appended to the existing ones, so page results
        // accumulate. With replace, the backing list and the adapter were both cleared above, so
        // only these items remain.
        fastAdapter.add(chatItems);

        fastAdapter.notifyAdapterDataSetChanged();
    }

    @Override
    public void setLastLoadedPage( int page ) {

        // onLoadMore compares this value with the next offset to skip offsets already loaded.
        this.lastLoadedPage = page;
    }

    /**
     * Copies the user fields ChatActivity receives into a UserInfo, together with the row
     * position. It returns null when sentUser is null or its id is empty by Utils.isEmptyValue;
     * the click listener then opens nothing.
     */
    public UserInfo createUserInfo( User sentUser, int position ) {

        UserInfo mUserInfo = null;

        if (sentUser != null && !Utils.isEmptyValue(sentUser.getId())) {
            mUserInfo = new UserInfo();
            mUserInfo.setId(sentUser.getId());
            mUserInfo.setUsername(sentUser.getUsername());
            mUserInfo.setSeed(sentUser.getSeed());
            mUserInfo.setPos(position);
            mUserInfo.setCanSendHeart(sentUser.canSendHeart());
            mUserInfo.setBlocked(sentUser.isBlocked());
        }

        return mUserInfo;
    }

    @Override
    public void resetCurrentPage() {

        // The next onLoadMore starts over at currentPage 2, offset 20.
        currentPage = 0;

    }


    /**
     * =============================================================================================
     * =============================================================================================
     *  ANDROID LIFECYCLE METHODS
     * =============================================================================================
     * =============================================================================================
     */



    @Override
    public void setPresenter(ChatListContract.PresenterContract presenter) {

        // Replaces any presenter that getPresenter built earlier.
        this.presenter = presenter;
    }

    /**
     * Registers the host as the current activity and starts presenter loading; onStop below ends it
     * with onLoadEnd.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Registers the host activity as the application's current activity before the presenter
        // starts loading.
        MainApplication.setCurrentActivity(getActivity());
        getPresenter().onLoadStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        getPresenter().onLoadEnd();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // A new view subscribes again in onCreateView.
        busSubscription.unsubscribe();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Saves adapter selection state and both paging values; the keys must match those read back in
     * onViewStateRestored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        /**
         * Save the current status of FastAdapter (Selections, positions etc)
         */
        //noinspection unchecked
        outState = fastAdapter.saveInstanceState(outState);

        // Save the current paging state
        outState.putInt("listCurrentPage", currentPage);
        outState.putInt("listPageLoaded", lastLoadedPage);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored( savedInstanceState );

        if (savedInstanceState != null) {
            // getInt returns 0 for a missing key, so a bundle without these keys sets
            // lastLoadedPage to 0 and not to its starting value of -1.
            currentPage = savedInstanceState.getInt("listCurrentPage");
            lastLoadedPage = savedInstanceState.getInt("listPageLoaded");
            // Restore the state of the adapter
            //noinspection unchecked
            fastAdapter.withSavedInstanceState(savedInstanceState);
        }
    }


    /**
     * =============================================================================================
     * =============================================================================================
     * ON REFRESH LISTENER FOR SwipeRefreshLayout, ACTION MODE and Swipe/Undo behaviour
     * =============================================================================================
     * =============================================================================================
     */

    @Override
    public void onRefresh() {

        getPresenter().refreshChatList(true);
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {

            // Delete passes the current selections to the undo snackbar; the chats are deleted on
            // the server only through onItemsRemoved.
            case R.id.item_delete:
                if (undoHelper != null) {
                    undoHelper.showRemoveSnackbar(
                            getActivity().findViewById(android.R.id.content),
                            getString( R.string.action_result_removed),
                            getString(R.string.action_undo),
                            ContextCompat.getColor(getActivity(), R.color.yellow_a700),
                            0,
                            fastAdapter.getSelections()
                    );
                }
                break;
        }
        // Every item is reported as handled, including ids other than delete.
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // inActionMode stops the click listener from opening chats. It also lets a swipe deletion
        // that empties the list finish the mode.
        inActionMode = true;

        // darken the status bar while in action mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getActivity().getWindow().setStatusBarColor( ContextCompat.getColor(getActivity(), R.color.primary_darker) );

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false reports that the menu was not changed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the flag makes single clicks open chats again.
        inActionMode = false;

        // restore the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getActivity().getWindow().setStatusBarColor( ContextCompat.getColor(getActivity(), R.color.primary_dark) );
    }

    /**
     * Called when user swipes an item
     * Sets the swipeAction and refreshes the view to put to the "swiped state"
     * Implementation of Swipe Callback
     */
    @Override
    public void onSwiped(int itemPosition, int direction) {

        /**
         * Cancel any pending refresh while the item is swiped
         */
        getPresenter().cancelRefresh();

        // The row stays in place in a swiped state for 3000 ms before the delayed runnable below
        // removes it. The swipe action set after that, when run, cancels the runnable and restores
        // the row.
        final SwipeableChatListItem swipeItem = fastAdapter.getItem(itemPosition);

        //set the item to swipe / unswipe
        swipeItem.setSwipeState(direction);

        //the runnable
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                /**
                 * Runs shortly after the swipe: removes the item
                 * and schedules the chat for deletion on the server.
                 */
                swipeItem.setSwipeAction(null);

                // The position is looked up again because rows may have moved or been removed
                // during the 3000 ms wait. -1 means the row is no longer in the adapter, and
                // nothing is deleted.
                int position = fastAdapter.getAdapterPosition(swipeItem);

                if (position != -1) {

                    String chatUserId = swipeItem.chat.getSentUser().getId();

                    //will dismiss the item
                    fastAdapter.remove(position);

                    // The single user id is sent with 3000, compared with 500 for action-mode
                    // deletions.
                    getPresenter().deleteChats( chatUserId, 3000 );

                    // When the last row is gone, an open action mode is closed, since nothing is
                    // left to select.
                    if (fastAdapter.getAdapterItems().size() == 0) {

                        if ( inActionMode )
                            finishActionMode();

                    }
                }
            }
        };

        //we will remove the item after the animations
        mRecyclerView.postDelayed(runnable, 3000L);

        // callback to cancel awaiting deletion while stuff is undoable
        swipeItem.setSwipeAction(new Runnable() {
            // Removes the pending runnable so no deletion happens, resets the swipe state to 0,
            // and redraws the row if it is still listed.
            @Override
            public void run() {
                //get rid of the postDelayed runnable
                mRecyclerView.removeCallbacks(runnable);

                //flag it as "normal" item
                swipeItem.setSwipeState(0);
                //look for the position again ...
                int position = fastAdapter.getAdapterPosition(swipeItem);
                //check if the position makes sense
                if (position != -1) {
                    //revert swiping
                    fastAdapter.notifyAdapterItemChanged(position);
                }
            }
        });

        //we need to notify the adapter about the change
        fastAdapter.notifyAdapterItemChanged(itemPosition);
    }

    /**
     * No work is done when filtering finishes or is reset.
     */
    @Override
    public void itemsFiltered(CharSequence constraint, List<SwipeableChatListItem> results) {

    }

    @Override
    public void onReset() {
    }


    /**
     * =============================================================================================
     * =============================================================================================
     * MAIN SearchView SEARCH implementation
     * =============================================================================================
     * =============================================================================================
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Items already in the menu are dropped first, so only the inflated search item remains.
        menu.clear();

        inflater.inflate(R.menu.search, menu);

        // Below Honeycomb the search item is hidden instead of wired up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            final MenuItem searchItem = menu.findItem(R.id.search);

            final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting and every text change both filter the adapter with the current
                    // query.
                    fastAdapter.filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    fastAdapter.filter(newText);
                    return true;
                }
            });
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    Log.e(logTag, "searchView.onFocusChange: " + hasFocus);

                    // searchFocused gates onLoadMore, so paging pauses while the search field has
                    // focus.
                    searchFocused = hasFocus;

                    /*
                     * If the SearchView is being closed, rebuild the list
                     * and hide Search View
                     */
                    if (hasFocus == false) {
                        searchView.setIconifiedByDefault(true);
                        searchItem.collapseActionView();

                        // Losing focus rebuilds the list from scratch, which discards the filtered
                        // adapter. The list is then refilled with getPresenter().getChatItems().
                        setupRecyclerView();

                        fastAdapter.add( getPresenter().getChatItems() );
                        fastAdapter.notifyAdapterDataSetChanged();


                    }
                }
            });

        } else {

            menu.findItem(R.id.search).setVisible(false);

        }

        super.onCreateOptionsMenu(menu, inflater);

    }


}
