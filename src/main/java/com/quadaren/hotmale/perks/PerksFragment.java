/*
 * Renders one of two pages for PerksActivity, and firstPage, set before the view is created,
 * decides which. The first page shows four fixed perk descriptions, and its button asks the
 * callback to show the next page. The second page stays empty until onSelected asks the presenter
 * for prices. showPerks then fills the list and preselects the first perk, and the buy button
 * sends that perk's code for confirmation. showConfirmResult re-enables the button, shows paid or
 * unpaid, and on success asks MainService to refresh the user data.
 */
package com.quadaren.hotmale.perks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quadaren.hotmale.R;
import com.quadaren.hotmale.http.ApiClientFactory;
import com.quadaren.hotmale.model.Perk;
import com.quadaren.hotmale.model.PerkDetail;
import com.quadaren.hotmale.model.PerkHTTP;
import com.quadaren.hotmale.perks.adapters.PerksAdapter;
import com.quadaren.hotmale.perks.adapters.PerksDetailsAdapter;
import com.quadaren.hotmale.services.main_service.MainService;
import com.quadaren.hotmale.utils.ui.BaseListAdapter;

/**
 * One page of PerksActivity. The first page lists what perks give and moves on to the second,
 * which loads the prices when it is selected and buys the chosen one.
 */
public class PerksFragment extends Fragment implements PerksContract.PerksView {

    private PerksContract.PerksPresenterContract presenter;
    private PerksContract.Callback callback;
    /**
     * Chooses the layout in onCreateView and is saved across recreation, because the setter is not
     * called again for a restored page.
     */
    private boolean firstPage;
    /**
     * Set only by showPerks, so a load that never answered is retried the next time the page is
     * selected.
     */
    private boolean pricesLoaded;
    /**
     * The perk the buy button confirms: the first one after loading, then the last row tapped.
     */
    private Perk selectedPerk;

    private View pb_Loading;
    private TextView tv_Result;
    private Button btn_Action;
    private PerksAdapter perksAdapter;

    public static PerksFragment newInstance() {
        return new PerksFragment();
    }

    public void setCallback(PerksContract.Callback callback) {
        this.callback = callback;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page restored after a recreation keeps its kind; PerksActivity's getItem set it once.
        if (savedInstanceState != null) firstPage = savedInstanceState.getBoolean("firstPage");
        View view = inflater.inflate(R.layout.fragment_perks, container, false);
        pb_Loading = view.findViewById(R.id.perks_progress);
        tv_Result = (TextView) view.findViewById(R.id.perks_tv_result);
        btn_Action = (Button) view.findViewById(R.id.perks_btn_action);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.perks_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        TextView title = (TextView) view.findViewById(R.id.perks_tv_title);
        if (firstPage) {
            title.setText(R.string.browse_perks_title);
            PerksDetailsAdapter detailsAdapter = new PerksDetailsAdapter();
            detailsAdapter.add(detail(R.string.browse_perk_hidden_title, R.string.browse_perk_hidden_detail, R.color.purple_500));
            detailsAdapter.add(detail(R.string.browse_perk_location_title, R.string.browse_perk_location_detail, R.color.blue_800));
            detailsAdapter.add(detail(R.string.browse_perk_ads_title, R.string.browse_perk_ads_detail, R.color.green_500));
            detailsAdapter.add(detail(R.string.browse_perk_lock_title, R.string.browse_perk_lock_detail, R.color.orange_500));
            list.setAdapter(detailsAdapter);
            btn_Action.setText(R.string.browse_perks_see_prices);
            // The first page only forwards to the next page; callback must be set by the host
            // before the button is tapped.
            btn_Action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showNextPage();
                }
            });
        } else {
            title.setText(R.string.browse_perks_prices);
            perksAdapter = new PerksAdapter(getActivity());
            perksAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener<Object>() {
                @Override
                public void onItemClick(View view, Object item, int position) {
                    selectedPerk = (Perk) item;
                }
            });
            list.setAdapter(perksAdapter);
            btn_Action.setText(R.string.browse_perks_buy);
            // Buying stays disabled until showPerks has filled the list and chosen a perk.
            btn_Action.setEnabled(false);
            btn_Action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy();
                }
            });
        }
        return view;
    }

    private PerkDetail detail(int title, int text, int tint) {
        return new PerkDetail().setPerkIcon(R.drawable.browse_ic_perk).setTintable(true).setTintColor(tint)
                .setPerkTitle(getString(title)).setPerkDetail(getString(text));
    }

    /**
     * Called by PerksActivity when this page comes into view; the prices page loads them once.
     */
    public void onSelected() {
        // A page selected before its presenter attaches loads nothing, and a later selection tries
        // again.
        if (!firstPage && !pricesLoaded && presenter != null) {
            presenter.getPerkPrices2("", ApiClientFactory.language, "Android");
        }
    }

    /**
     * No payment provider is reachable from the app, so the server's confirmation decides: without
     * a payment it answers unpaid and no perk is granted.
     */
    private void buy() {
        if (selectedPerk != null) {
            // The button stays disabled until showConfirmResult answers, so only one confirmation
            // is in flight, and the previous result is hidden meanwhile.
            btn_Action.setEnabled(false);
            tv_Result.setVisibility(View.GONE);
            presenter.confirmPerks2(selectedPerk.getCode(), "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("firstPage", firstPage);
    }

    @Override
    public void onPause() {
        // The presenter may not be attached yet, hence the null check.
        if (presenter != null) presenter.onLoadEnd();
        super.onPause();
    }

    @Override
    public void setPresenter(PerksContract.PerksPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showPerks(PerkHTTP models) {
        pricesLoaded = true;
        perksAdapter.clear();
        perksAdapter.addAll(models.getPerks());
        // The adapter's highlight and selectedPerk both point at the first perk, so buying works
        // without a tap.
        perksAdapter.setSelectedPosition(0);
        perksAdapter.notifyDataSetChanged();
        selectedPerk = models.getPerks().get(0);
        btn_Action.setEnabled(true);
    }

    @Override
    public void showLoading(boolean active) {
        pb_Loading.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showConfirmResult(boolean result) {
        // Re-enabled for both outcomes, so an unpaid answer can be retried.
        btn_Action.setEnabled(true);
        tv_Result.setVisibility(View.VISIBLE);
        tv_Result.setText(result ? R.string.browse_perks_paid : R.string.browse_perks_unpaid);
        if (result) {
            // The perks come with the own profile the server sends next.
            getActivity().startService(new Intent(getActivity(), MainService.class).setAction("com.quadaren.hotmale.REFRESH_USER_DATA"));
        }
    }
}
