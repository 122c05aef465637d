/*
 * Declares the two sides of the hearts screen. The view reports its context, empty and refresh
 * states and loaded data, and receives its presenter through ResultCallback. The presenter loads
 * hearts, deletes them or marks them read by one comma-joined id string, and schedules or cancels
 * a delayed update.
 */
package com.quadaren.hotmale.hearts;

import android.content.Context;

import com.quadaren.hotmale.model.HeartsHTTP;
import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

import java.util.concurrent.TimeUnit;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface HeartsContract {
    interface HeartsView extends ResultCallback<HeartsPresenter> {
        Context getHostContext();

        void showEmptyState(boolean show);

        void showRefresh(boolean on);

        void onHeartsLoaded(HeartsHTTP heartsHTTP);
    }

    interface HeartsPresenter extends LoadListener {
        void loadHearts();

        void deleteHearts(String ids, boolean reloadList);

        void markAsRead(String ids, boolean reloadList);

        void scheduleUpdate(long delayed, TimeUnit unit);

        void cancelPending();
    }
}
