package com.quadaren.hotmale.utils;

/**
 * Generic callback interface for delivering a result
 */
public interface ResultCallback<T> {

    /**
     * How often and on which thread this runs is up to each caller.
     * Presenters call it under either name; an implementation overrides one of the two.
     */
    default void onResult(T t) {
        setPresenter(t);
    }

    default void setPresenter(T t) {
        onResult(t);
    }
}
