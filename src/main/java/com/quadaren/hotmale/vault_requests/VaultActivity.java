/*
 * Lists pending private photo requests and lets the user answer them by swiping. The presenter
 * loads the list and drives showLoading, showVaultRequests and showEmptyView. onSwiped marks a
 * row, keeps an undo on it and, after a delay, removes it and sends deny or approve. Pull to
 * refresh and onResume both go through the presenter, and onStop stops it.
 */
package com.quadaren.hotmale.vault_requests;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.UserInfo;
import com.quadaren.hotmale.model.VaultRequestsHTTP;
import com.quadaren.hotmale.services.utils.EventBus;
import com.quadaren.hotmale.utils.DrawableUtils;
import com.quadaren.hotmale.utils.Utils;
import com.quadaren.hotmale.utils.ui.SwipeActionCallback;
import com.quadaren.hotmale.vault_requests.adapters.VaultRequestItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The members asking for the private photos. A swipe to the right approves, to the left refuses;
 * either acts after 3000 ms unless the row's undo is tapped first.
 */
public class VaultActivity extends AppCompatActivity implements VaultContract.VaultView,
        SwipeActionCallback.SwipeListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled through setPresenter; the VaultRequestsPresenter built in onCreate is handed this
     * view, and onResume uses the field without a null check.
     */
    private VaultContract.VaultPresenter presenter;
    private FastItemAdapter<VaultRequestItem> adapter;
    private RecyclerView rv_vault;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View rl_EmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vault);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_VaultActivity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.simpleToolbarTitle)).setText(R.string.chats_vault_title);

        rv_vault = (RecyclerView) findViewById(R.id.rv_vault);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_VaultActivity);
        rl_EmptyView = findViewById(R.id.rl_EmptyView);

        adapter = new FastItemAdapter<>();
        rv_vault.setLayoutManager(new LinearLayoutManager(this));
        rv_vault.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Left swipes show a red delete icon, right swipes a blue check icon.
        SwipeActionCallback swipeCallback = new SwipeActionCallback(this, DrawableUtils.getDrawable(this, R.drawable.ic_delete), ItemTouchHelper.LEFT, ContextCompat.getColor(this, R.color.red_800))
                .setRightColor(ContextCompat.getColor(this, R.color.blue_800))
                .setRightIcon(DrawableUtils.getDrawable(this, R.drawable.ic_read_checked));
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(rv_vault);

        new VaultRequestsPresenter(this);

        // Opened from a notification: that member's notification is cleared.
        UserInfo requester = getIntent().getParcelableExtra("userInfo");
        // null unless the activity was opened with a userInfo extra, in which case nothing is
        // published.
        if (requester != null) {
            MainApplication.getPushSender().publish(new EventBus.TextEvent(requester.getId()));
        }
    }

    @Override
    public void onSwiped(int position, final int direction) {
        // Stops any refresh the presenter has scheduled before a row enters its pending state; a
        // new one is scheduled only after a commit.
        presenter.cancelScheduledRefresh();
        final VaultRequestItem item = adapter.getItem(position);
        // The item remembers the direction so its row can be redrawn as pending, until undo resets
        // it to 0.
        item.setSwipeAction(direction);

        final Runnable commit = new Runnable() {
            @Override
            public void run() {
                // Clearing the undo first stops a late tap from acting on a row that is already
                // committed.
                item.setUndoAction(null);
                // The position is looked up again because rows may have moved or been replaced
                // during the 3000 ms; -1 means the item is gone and nothing is sent.
                int index = adapter.getAdapterPosition(item);
                if (index != -1) {
                    adapter.remove(index);
                    // Any direction other than LEFT counts as approve.
                    if (direction == ItemTouchHelper.LEFT) {
                        presenter.deny(item.user.getId(), false);
                    } else {
                        presenter.approve(item.user.getId(), false);
                    }
                    // Example: a right swipe at time t approves at t + 3000 ms, and the refresh is
                    // scheduled for about t + 6000 ms.
                    presenter.scheduleRefresh(3000L, TimeUnit.MILLISECONDS);
                }
            }
        };
        // The delayed commit is posted on the RecyclerView so undo can take it back with
        // removeCallbacks.
        rv_vault.postDelayed(commit, 3000L);

        item.setUndoAction(new Runnable() {
            @Override
            public void run() {
                // Removing the posted commit means no request is sent for this swipe.
                rv_vault.removeCallbacks(commit);
                item.setSwipeAction(0);
                int index = adapter.getAdapterPosition(item);
                if (index != -1) {
                    adapter.notifyAdapterItemChanged(index);
                }
            }
        });
        // Redraws the swiped row in its pending state with the undo in place.
        adapter.notifyAdapterItemChanged(position);
    }

    @Override
    public void onRefresh() {
        presenter.loadVaultRequests();
    }

    @Override
    public void setPresenter(VaultContract.VaultPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public List<VaultRequestItem> getRequestItems() {
        return adapter.getAdapterItems();
    }

    @Override
    public void showEmptyView(boolean show) {
        // Any refresh spinner stops whether or not the list is empty.
        swipeRefreshLayout.setRefreshing(false);
        if (show) {
            // The empty view tells an empty list apart from missing network.
            boolean online = Utils.isNetworkAvailable(this);
            ((ImageView) findViewById(R.id.iv_empty_view)).setImageResource(online ? R.drawable.empty_hearts : R.drawable.empty_no_internet);
            ((TextView) findViewById(R.id.tv_empty_view)).setText(online ? R.string.chats_vault_empty : R.string.empty_no_internet);
        }
        // INVISIBLE rather than GONE keeps both views' layout space.
        rl_EmptyView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        rv_vault.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void showLoading(boolean loading) {
        swipeRefreshLayout.setRefreshing(loading);
    }

    @Override
    public void showVaultRequests(VaultRequestsHTTP data) {
        if (data == null) {
            // null empties the list rather than keeping the old rows.
            adapter.clear();
        } else {
            adapter.set(data.getVaultRequestItemList());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as current before the presenter starts.
        MainApplication.setCurrentActivity(this);
        presenter.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like back and returns to the previous screen.
        onBackPressed();
        return true;
    }
}
