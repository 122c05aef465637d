/*
 * Holds the grid's age, height and weight bounds, the tattoo and piercing choices and the offline
 * switch as one plain bean. Because it is stored as JSON and turned into request parameters by
 * reflecting on its declared fields, the field and getter names together form its external format.
 * Renaming a field therefore renames both the parameter and the stored key.
 */
package com.quadaren.hotmale.model;

/**
 * The grid filter. Stored as Gson JSON (UserListFilterConverter) and sent field by field:
 * FilterPresenter turns every declared field into a request parameter named like the field, read
 * through its public getter (isShowOffline for showOffline). So declare no other fields here.
 */
public class UserListFilter {

    /**
     * Ints default to 0 and the strings to null until a setter runs, so an untouched filter holds
     * 0 for every bound and null for both choices.
     */
    private int minAge;
    private int maxAge;
    private int minHeight;
    private int maxHeight;
    private int minWeight;
    private int maxWeight;
    private String tattoo;
    private String piercing;
    private boolean showOffline;

    public int getMinAge() {
        return minAge;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMinWeight() {
        return minWeight;
    }

    public void setMinWeight(int minWeight) {
        this.minWeight = minWeight;
    }

    public int getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(int maxWeight) {
        this.maxWeight = maxWeight;
    }

    public String getTattoo() {
        return tattoo;
    }

    public void setTattoo(String tattoo) {
        this.tattoo = tattoo;
    }

    public String getPiercing() {
        return piercing;
    }

    public void setPiercing(String piercing) {
        this.piercing = piercing;
    }

    public boolean isShowOffline() {
        return showOffline;
    }

    public void setShowOffline(boolean showOffline) {
        this.showOffline = showOffline;
    }
}
