package com.quadaren.hotmale.utils;

/**
 * Generic callback interface for delivering a result
 */
public interface ResultCallback<T> {

    /**
     * How often and on which thread this runs is up to each caller.
     */
    void setPresenter(T t);
}
