/*
 * Wraps one fragment replace or add into its own begun-and-committed transaction, and does nothing
 * when the manager or fragment is null.
 */
package com.quadaren.hotmale.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentTransactions {

    /**
     * Replace removes the fragments already in containerId before adding fg.
     */
    public static void replaceFragment(FragmentManager fm, Fragment fg, int containerId) {
        if (fm != null && fg != null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(containerId, fg);
            fragmentTransaction.commit();
        }
    }

    /**
     * Add keeps the existing fragments, so repeated calls stack fragments in the container.
     */
    public static void addFragment(FragmentManager fm, Fragment fg, int containerId) {
        if (fm != null && fg != null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(containerId, fg);
            fragmentTransaction.commit();
        }
    }
}
