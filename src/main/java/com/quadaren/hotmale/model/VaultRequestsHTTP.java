/*
 * Holds a page of vault access requests: a status code, the total count and the requesting users,
 * plus a transient list of adapter items made from them.
 */
package com.quadaren.hotmale.model;

import com.quadaren.hotmale.vault_requests.adapters.VaultRequestItem;

import java.util.List;

/**
 * Vault access requests, built by VaultRequestsDeserializer ("uc", "statusCode", "ul").
 * vaultRequestItemList is built locally for the adapter.
 */
public class VaultRequestsHTTP {

    private String statusCode;
    private int totalCount;
    private List<User> vaultRequests;
    /**
     * transient keeps both Gson and Java serialization from writing or reading this list, so it is
     * null after parsing until setVaultRequestItemList is called.
     */
    private transient List<VaultRequestItem> vaultRequestItemList;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<User> getVaultRequests() {
        return vaultRequests;
    }

    public void setVaultRequests(List<User> vaultRequests) {
        this.vaultRequests = vaultRequests;
    }

    public List<VaultRequestItem> getVaultRequestItemList() {
        return vaultRequestItemList;
    }

    public void setVaultRequestItemList(List<VaultRequestItem> vaultRequestItemList) {

        this.vaultRequestItemList = vaultRequestItemList;
    }

    /**
     * A null list and an empty one both count as empty; totalCount is not consulted.
     */
    public boolean isEmpty() {
        return vaultRequests == null || vaultRequests.isEmpty();
    }
}
