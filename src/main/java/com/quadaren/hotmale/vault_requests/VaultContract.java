/*
 * Declares the two halves of the private-photo request screen. VaultView shows loading, empty and
 * list states and exposes its current items. VaultPresenter loads requests, approves or denies one
 * requester, and starts or cancels a repeating refresh.
 */
package com.quadaren.hotmale.vault_requests;

import com.quadaren.hotmale.model.VaultRequestsHTTP;
import com.quadaren.hotmale.utils.ResultCallback;
import com.quadaren.hotmale.vault_requests.adapters.VaultRequestItem;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Contract between the private-photo request list and its presenter.
 */
public interface VaultContract {

    /**
     * The presenter hands itself to the view through setPresenter.
     */
    interface VaultView extends ResultCallback<VaultPresenter> {
        List<VaultRequestItem> getRequestItems();

        void showEmptyView(boolean show);

        void showLoading(boolean loading);

        /**
         * Null clears the list.
         */
        void showVaultRequests(VaultRequestsHTTP data);
    }

    interface VaultPresenter {
        void start();

        void stop();

        void loadVaultRequests();

        /**
         * userId is the requesting member's id.
         */
        void approve(String userId, boolean doRefresh);

        void deny(String userId, boolean doRefresh);

        /**
         * period and timeUnit together give the interval, for example 30 with TimeUnit.SECONDS.
         */
        void scheduleRefresh(long period, TimeUnit timeUnit);

        void cancelScheduledRefresh();
    }
}
