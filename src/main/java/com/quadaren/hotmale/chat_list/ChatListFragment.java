package com.quadaren.hotmale.chat_list;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.e;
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
import com.mikepenz.a.a.d;
import com.mikepenz.a.b_2;
import com.mikepenz.a.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.Observer;

/**
 * View side of the chat list contract: paged list with pull-to-refresh, swipe-to-delete with a
 * 3000 ms undo window, multi-select delete in action mode, and a username search filter.
 */
public class ChatListFragment extends Fragment
        implements
            ActionMode.Callback,
            SwipeRefreshLayout.OnRefreshListener,
            ChatListContract.ViewContract,
            SwipeActionCallback.SwipeListener,
            d.b {

    private final String logTag = "ChatListFragment";

    /**
     * Given through setPresenter, or built lazily by getPresenter if none was given.
     */
    private ChatListContract.PresenterContract presenter;

    ////============================================================================================
    ////============================================================================================

    private UndoHelper undoHelper;
    private ItemTouchHelper itemTouchHelper;
    private SwipeActionCallback swipeCallback;

    private LinearLayoutManager layoutManager;
    private com.mikepenz.a.a.a_2<SwipeableChatListItem> fastAdapter;
    private com.mikepenz.a.a.b<com.mikepenz.b.a.a_2> progressAdapter;

    /**
     * ActionMode
     */
    private boolean inActionMode = false;
    private com.mikepenz.b.a_2 actionModeHelper;

    /**
     * SearchView
     */
    private boolean searchFocused;

    /**
     * Scroll paging counter, raised by 2 per load-more request and turned into an offset of
     * currentPage*10.
     */
    private int currentPage = 0;
    /**
     * Last value reported by the presenter through setCurrentPage; -1 until the first report.
     */
    private int lastLoadedPage = -1;

    /**
     * ENDLESS LIST SCROLL
     */
    private com.mikepenz.b.b.a_2 endlessScrollListener;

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
     * Creates a presenter bound to this fragment only when none was set, so callers never see
     * null.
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
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        e(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /**
         * Inflate the layout for this fragment
         */
        View view = inflater.inflate(R.layout.fragment_chatlist, container, false);
        // Must run before the bus subscription and setupRecyclerView, which both use the bound
        // views.
        ButterKnife.bind(this, view);

        /**
         * Register a Notification Bus Observer to constantly
         * check for pushed bus events
         */
        MainApplication.getNotificationBus()
                .observe()
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object genericBusTargetPath) {
                        if ( genericBusTargetPath instanceof ProgressBus.ChangeEvent) {

                            Log.e(logTag, "ChatListBus().NewMessage");

                            // A pushed change reloads with false; a pull-to-refresh (onRefresh)
                            // uses true.
                            getPresenter().refreshChatList(false);

                        } else if(genericBusTargetPath instanceof ProgressBus.ValueEvent) {

                            long senderId = ((ProgressBus.ValueEvent)genericBusTargetPath).getLongValue();
                            // The event carries a user id and the list position it was sent for.
                            int senderPosition = ((ProgressBus.ValueEvent)genericBusTargetPath).getCode();

                            int listSize = fastAdapter.m();

                            // Position and id are both checked, so a stale position in a list that
                            // changed since the event leaves the heart flag of a different user
                            // untouched. Ids 0 and -1 are never matched.
                            if ( senderPosition != -1 && fastAdapter != null && ( senderPosition < listSize ) && fastAdapter.r( senderPosition ) != null) {
                                if ( senderId != 0 && senderId != -1 && ((SwipeableChatListItem)fastAdapter.r( senderPosition )).j() == senderId) {

                                    /**
                                     * The event matches the user at this position:
                                     * no more hearts can be sent to this user
                                     */
                                    ((SwipeableChatListItem)fastAdapter.r( senderPosition )).chat.getSentUser().setCanSendHeart( false );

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

        return h();
    }

    /**
     * Not animated uses the pull-to-refresh spinner; animated shows or hides a progress row at the
     * bottom of the list. Both changes are posted to the RecyclerView's queue instead of applied
     * in the current call.
     */
    @Override
    public void setLoading(final boolean loading, final boolean animated) {
        if (!animated) {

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
                        if (loading) {
                            progressAdapter.f();
                            progressAdapter.b(new com.mikepenz.b.a.a_2[]{
                                    (com.mikepenz.b.a.a_2) new com.mikepenz.b.a.a_2().f(false)});
                        } else {
                            progressAdapter.f();
                        }
                    }
                });
            }
        }
    }

    /**
     * Always stops the spinner, then shows either the list or the empty view; INVISIBLE keeps the
     * hidden one's layout space.
     */
    @Override
    public void setRefreshing(boolean empty) {

        swipeRefreshLayout.setRefreshing( false );

        if ( empty ) {

            mRecyclerView.setVisibility( View.INVISIBLE );

            updateEmptyView();

            rl_EmptyView.setVisibility( View.VISIBLE );

        } else {

            rl_EmptyView.setVisibility( View.INVISIBLE );
            mRecyclerView.setVisibility( View.VISIBLE );
        }

    }

    public void updateEmptyView() {

        if ( l() ) {

            // Text and image tell apart an empty chat list and a missing network connection.
            if (Utils.isNetworkAvailable( h() )) {
                iv_empty_view.setImageResource(R.drawable.empty_chat);
                tv_empty_view.setText(a(R.string.empty_chatlist));
            } else {
                iv_empty_view.setImageResource(R.drawable.empty_no_internet);
                tv_empty_view.setText(a(R.string.empty_no_internet));
            }

        }

    }

    @Override
    public void showDeleteError() {

        // The previous toast is cancelled so repeated failures replace it rather than queue up.
        if (deleteErrorToast != null) {
            deleteErrorToast.cancel();
        }
        deleteErrorToast = Toast.makeText(h(), R.string.chat_delete_error, Toast.LENGTH_SHORT);
        deleteErrorToast.show();
    }

    /*
     * The main logic of the ChatList-RecyclerView work can be seen in this method!
     */
    public void setupRecyclerView() {

        swipeRefreshLayout.setColorSchemeResources(
                R.color.accent,
                R.color.orange_500,
                R.color.red_500,
                R.color.purple_500,
                R.color.green_500
        );
        swipeRefreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(h());

        // Item changes do not resize the RecyclerView itself, so layout can skip remeasuring it.
        mRecyclerView.setHasFixedSize(true);

        // Set the layoutManager
        mRecyclerView.setLayoutManager(layoutManager);

        // Set the Item Animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        /**
         *  ProgressBar adapter
         */
        progressAdapter = new com.mikepenz.a.a.b<>();

        fastAdapter = new com.mikepenz.a.a.a_2<>();

        fastAdapter.c(true);
        fastAdapter.e(true);
        fastAdapter.b(true);

        actionModeHelper = new com.mikepenz.b.a_2( fastAdapter, R.menu.cab_message_list, this);

        // Single Item Click
        fastAdapter.a(new b_2.c<SwipeableChatListItem>() {
            @Override
            public boolean a(View view, c_2<SwipeableChatListItem> adapter, SwipeableChatListItem item, int position) {
                // Taps only open a chat outside action mode; in action mode the selection handler
                // below takes them.
                if ( !inActionMode ) {

                    UserInfo sentUserInfo = createUserInfo(item.chat.getSentUser(), position);

                    // No chat is opened when the row has no user or the user id is empty.
                    if (sentUserInfo != null) {

                        Intent chatActivity = new Intent(h(), ChatActivity.class);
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
        fastAdapter.a(new com.mikepenz.a.h.a_2<SwipeableChatListItem>() {
            @Override
            public boolean a(SwipeableChatListItem item, CharSequence constraint) {
                // Case-insensitive substring test on the username; the predicate is true for names
                // that do not contain the query. Query "an" matches "Dana" and "ANDY" but not
                // "Bob".
                return (!item.chat.getSentUser().getUsername().toLowerCase().contains(constraint.toString().toLowerCase()));
            }
        });

        // Register this fragment as listener
        fastAdapter.l().a(this);

        /**
         * Pass item clicks to the action mode helper
         */
        fastAdapter.b(new b_2.c<SwipeableChatListItem>() {
            @Override
            public boolean a(View v, c_2<SwipeableChatListItem> adapter, SwipeableChatListItem item, int position) {
                // A null answer from the helper is treated as not handled.
                Boolean res = actionModeHelper.a( item );
                if (res != null) {
                    return res;
                }
                return false;
            }
        });

        /**
         * Long Item Click
         */
        fastAdapter.b(new b_2.f<SwipeableChatListItem>() {

            @Override
            public boolean a(View v, c_2<SwipeableChatListItem> adapter, SwipeableChatListItem item, int position) {

                ActionMode actionMode = actionModeHelper.a((e) h(), position);
                if ( actionMode != null ) {

                    // The action mode bar is recoloured only when a mode was really started.
                    h().findViewById(R.id.action_mode_bar).setBackgroundColor(ContextCompat.c(h(), R.color.primary_dark));
                }

                return actionMode != null;
            }
        });

        /**
         * Endless Scrolling
         */
        mRecyclerView.b(endlessScrollListener);

        endlessScrollListener = new com.mikepenz.b.b.a_2(layoutManager, 20 ) {

            @Override
            public void a(int page) {

                // Only load more pages while the search view is not focused
                if ( !searchFocused ) {

                    currentPage += 2;
                    // currentPage 0 becomes 2 and asks for 20; the next call gives 4 and 40.
                    // currentPage advances even when the load below is skipped.
                    int nextPage = currentPage*10;

                    int totalCount = getPresenter().getTotalCount();

                    // Loads only while the offset is within the presenter's total and above the
                    // last page it reported. With totalCount 35, 20 loads and 40 is skipped.
                    if (nextPage <= totalCount && lastLoadedPage < nextPage) {

                        Log.e(logTag, "onLoadMore.nextPage: " + nextPage + " - totalCount: " + totalCount);


                        getPresenter().loadChatList(nextPage, false);
                    }
                }
            }

        };
        mRecyclerView.a(endlessScrollListener);

        /*
         * Wrap the Fast Adapter with the Progress Adapter
         */
        mRecyclerView.setAdapter(progressAdapter.a(fastAdapter));

        /**
         * SwipeDismiss with FastAdapter (swipe to the left)
         */
        swipeCallback = new SwipeActionCallback(
                this,
                DrawableUtils.getDrawable((Context) h(), R.drawable.ic_delete),
                4,
                ContextCompat.c(h(), R.color.red_800))
                .withSwipeBackgroundColor(ContextCompat.c(h(), R.color.red_800))
                .withSwipeDrawable(DrawableUtils.getDrawable((Context) h(), R.drawable.ic_delete));

        itemTouchHelper = new ItemTouchHelper(swipeCallback);

        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Server deletion for multi-select happens only when onItemsRemoved commits, not when the
        // snackbar appears.
        undoHelper = new UndoHelper<>(fastAdapter, layoutManager, new UndoHelper.UndoCallback<SwipeableChatListItem>() {
            @Override
            public void onItemsRemoved(Set<Integer> positions, ArrayList<b_2.h<SwipeableChatListItem>> removed) {
                Log.e(logTag, "UndoHelper - Positions: " + positions.toString() + "Commit Removed: " + removed.size());

                List<String> toBeRemovedChats = new ArrayList<>();
                int sizei = removed.size();

                for (int i = 0; i < sizei; i++) {
                    toBeRemovedChats.add(removed.get(i).b.chat.getSentUser().getId());
                }

                // Sent user ids joined with commas, for example "12,34" for two removed chats.
                String idList = TextUtils.join(",", toBeRemovedChats);

                getPresenter().deleteChat2( idList, 500 );

                if ( actionModeHelper != null && actionModeHelper.a() != null) {
                    // The action mode ends once a multi-select delete has been committed.
                    actionModeHelper.a().c();
                }

                Log.e(logTag, "UndoHelper - idList: " + idList + " Apply Commit Remove: " + toBeRemovedChats.size());

            }

            @Override
            public void onItemsMarked(Set<Integer> positions, ArrayList<b_2.h<SwipeableChatListItem>> removed) {
            }

            @Override
            public void onItemsUpdated(Set<Integer> positions, ArrayList<b_2.h<SwipeableChatListItem>> removed, Boolean undu) {

                Log.e(logTag, "UndoHelper - Positions: " + positions.toString() + " Preview Updates: " + removed.size() + " Undu: " + undu);
                
                int removedListSize = removed.size();

                // After an undo that brought items back, action mode is reopened so the restored
                // selection can be acted on again.
                if (undu && removedListSize != 0) {

                    restoreActionMode(removed);

                }


            }
        });
    }

    /**
     * Reopens action mode only if it is closed, at the position of the first restored item, or 0
     * when none was given.
     */
    public void restoreActionMode(ArrayList<b_2.h<SwipeableChatListItem>> removed)
    {
        // Reopen the action mode if it was closed
        if (actionModeHelper != null && actionModeHelper.a() == null ) {

            int commitedPosition = removed.size() > 0 ? fastAdapter.b(removed.get(0).b) : 0;

            ActionMode actionMode = actionModeHelper.a(
                (e)h(),
                commitedPosition
            );

            if ( actionMode != null ) {

                h().findViewById(R.id.action_mode_bar).setBackgroundColor(ContextCompat.c(h(), R.color.primary_dark));
            }

        }
    }

    /**
     * Safe to call with no helper or no open action mode; it then does nothing.
     */
    public void finishActionMode() {

        if ( actionModeHelper != null && actionModeHelper.a() != null) {
            actionModeHelper.a().c();
        }
    }

    @Override
    public void showChatItems(List<SwipeableChatListItem> chatItems, boolean empty) {

        // Builds the adapter if items arrive before setupRecyclerView has run.
        if ( fastAdapter == null ) {
            setupRecyclerView();
        }

        // Existing items are cleared only when the caller flags the result as empty and the
        // adapter still holds some.
        if ( empty && ( fastAdapter.m() > 0 ) ) {

            fastAdapter.n().clear();
            fastAdapter.o();

        }

        fastAdapter.a(chatItems);

        fastAdapter.k_();
    }

    /**
     * Stores into lastLoadedPage, not currentPage: currentPage stays the scroll counter, and this
     * value gates the next load-more.
     */
    @Override
    public void setCurrentPage( int currentPage ) {

        this.lastLoadedPage = currentPage;
    }

    /**
     * Returns null when the user is missing or has an empty id. The list position travels along in
     * pos.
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

    /**
     * Only the scroll counter restarts; lastLoadedPage keeps its value until the presenter reports
     * again.
     */
    @Override
    public void resetList() {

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

        this.presenter = presenter;
    }

    /**
     * Registers the host as the current activity and starts presenter loading; d() below ends it
     * with onLoadEnd.
     */
    @Override
    public void p()
    {
        super.p();

        MainApplication.setCurrentActivity(h());
        getPresenter().onLoadStart();
    }

    @Override
    public void d()
    {
        super.d();
        getPresenter().onLoadEnd();
    }

    @Override
    public void r()
    {
        super.r();
    }

    /**
     * Saves adapter selection state and both paging values; the keys must match those read back in
     * h(Bundle).
     */
    @Override
    public void e(Bundle outState) {

        /**
         * Save the current status of FastAdapter (Selections, positions etc)
         */
        //noinspection unchecked
        outState = fastAdapter.b(outState);

        // Save the current paging state
        outState.putInt("listCurrentPage", currentPage);
        outState.putInt("listPageLoaded", lastLoadedPage);

        super.e(outState);
    }

    @Override
    public void h(Bundle savedInstanceState) {
        super.h( savedInstanceState );

        // Without saved state the paging fields keep their defaults of 0 and -1.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("listCurrentPage");
            lastLoadedPage = savedInstanceState.getInt("listPageLoaded");
            // Restore the state of the adapter
            //noinspection unchecked
            fastAdapter.a(savedInstanceState);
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

        // Passes true here, unlike the bus-triggered refresh, which passes false.
        getPresenter().refreshChatList(true);
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {

            // Removal goes through the undo snackbar; the server delete is sent from
            // onItemsRemoved once the removal commits.
            case R.id.item_delete:
                if (undoHelper != null) {
                    undoHelper.showRemoveSnackbar(
                            h().findViewById(android.R.id.content),
                            a( R.string.action_result_removed),
                            a(R.string.action_undo),
                            ContextCompat.c(h(), R.color.yellow_a700),
                            0,
                            fastAdapter.f()
                    );
                }
                break;
        }
        return true;
    }

    /**
     * Action mode starts here: taps stop opening chats, and on Lollipop and later, where
     * setStatusBarColor exists, the status bar turns darker.
     */
    @Override
    public boolean a(ActionMode mode, Menu menu) {
        inActionMode = true;

        // darken the status bar while in action mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            h().getWindow().setStatusBarColor( ContextCompat.c(h(), R.color.primary_darker) );

        return true;
    }

    @Override
    public boolean b(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Undoes what the action mode start set: taps open chats again and the status bar gets its
     * normal colour back.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        inActionMode = false;

        // restore the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            h().getWindow().setStatusBarColor( ContextCompat.c(h(), R.color.primary_dark) );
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

        final SwipeableChatListItem swipeItem = fastAdapter.f(itemPosition);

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

                // The position is looked up again because the list may have changed during the
                // 3000 ms wait; -1 means the item is gone and nothing is deleted.
                int position = fastAdapter.c(swipeItem);

                if (position != -1) {

                    String chatUserId = swipeItem.chat.getSentUser().getId();

                    //will dismiss the item
                    fastAdapter.s(position);

                    // A single sent user id, unlike the comma-joined list used for multi-select
                    // deletion.
                    getPresenter().deleteChat2( chatUserId, 3000 );

                    // When the last item has been removed, an open action mode is closed.
                    if (fastAdapter.n().size() == 0) {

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
            @Override
            public void run() {
                //get rid of the postDelayed runnable
                mRecyclerView.removeCallbacks(runnable);

                //flag it as "normal" item
                swipeItem.setSwipeState(0);
                //look for the position again ...
                int position = fastAdapter.c(swipeItem);
                //check if the position makes sense
                if (position != -1) {
                    //revert swiping
                    fastAdapter.h_(position);
                }
            }
        });

        //we need to notify the adapter about the change
        fastAdapter.h_(itemPosition);
    }

    @Override
    public void ab() {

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

        // Clears items left from earlier menu inflation so the search item is not added twice.
        menu.clear();

        inflater.inflate(R.menu.search, menu);

        // SearchView as an action view needs Honeycomb; older versions hide the search item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            final MenuItem searchItem = menu.findItem(R.id.search);

            final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean a(String query) {
                    // The filter runs both on submit and on every text change.
                    fastAdapter.a(query);
                    return true;
                }

                @Override
                public boolean b(String newText) {
                    fastAdapter.a(newText);
                    return true;
                }
            });
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    Log.e(logTag, "searchView.onFocusChange: " + hasFocus);

                    // Also controls paging: no load-more while the search field has focus.
                    searchFocused = hasFocus;

                    /*
                     * If the SearchView is being closed, rebuild the list
                     * and hide Search View
                     */
                    if (hasFocus == false) {
                        searchView.setIconifiedByDefault(true);
                        searchItem.collapseActionView();

                        // Closing search rebuilds the list and refills it from the presenter,
                        // which also drops the active filter.
                        setupRecyclerView();

                        fastAdapter.a( getPresenter().getChatItems() );
                        fastAdapter.k_();

                    }
                }
            });

        } else {

            menu.findItem(R.id.search).setVisible(false);

        }

        super.onCreateOptionsMenu(menu, inflater);

    }


}
