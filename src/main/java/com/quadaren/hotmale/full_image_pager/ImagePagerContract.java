package com.quadaren.hotmale.full_image_pager;

import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

/**
 * Presenter and view pair for the pager. The view receives its presenter through setPresenter.
 */
public interface ImagePagerContract {

    interface ImagePagerPresenter extends LoadListener {
        void requestHiddenAccess(String userId);
        void requestVaultAccess(String userId);
    }

    interface ImagePagerView extends ResultCallback<ImagePagerPresenter> {
        void showRequestResult(boolean wasSuccessful);
        void showAccessDenied();
    }
}
