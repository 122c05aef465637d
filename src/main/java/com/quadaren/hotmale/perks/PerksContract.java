/*
 * Declares the perks screen's view and presenter: the presenter fetches perk prices and confirms a
 * perk, and the view shows perks, a loading state and the confirmation result.
 */
package com.quadaren.hotmale.perks;

import com.quadaren.hotmale.model.PerkHTTP;
import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

public interface PerksContract {

    public interface Callback {
        void showNextPage();
    }

    /**
     * The view receives its presenter through setPresenter, which PerksPresenter calls from its own
     * constructor.
     */
    public interface PerksView extends ResultCallback<PerksPresenterContract> {
        void showPerks(PerkHTTP models);

        void showLoading(boolean active);

        void showConfirmResult(boolean result);
    }

    /**
     * From LoadListener it also takes onLoadStart and onLoadEnd; PerksPresenter uses onLoadEnd to
     * drop pending requests.
     */
    public interface PerksPresenterContract extends LoadListener {
        void getPerkPrices2(String sessionId, String locale, String perk_type);

        void confirmPerks2(String perk_id, String status);
    }

}
