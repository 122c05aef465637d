/*
 * onCreate builds the toolbar, account header and drawer, creates the presenter with this activity
 * as its view, and subscribes to the application event bus. Each bus event is delivered on the
 * main thread to onLoginEvent, which routes it to onUserUpdated, logOut, a presenter call or
 * finish. Drawer clicks go through openItem, which either swaps a GridFragment of the chosen mode
 * into fl_MainFrame or starts another activity on top. A static instance lets services reach this
 * screen for the permission request and the GPS dialog. onResume and onPause bracket the
 * presenter's loading and tell MainApplication whether the main screen is visible.
 */
package com.quadaren.hotmale;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.quadaren.hotmale.chat_list.ChatListActivity;
import com.quadaren.hotmale.filter.FilterActivity;
import com.quadaren.hotmale.grid.GridFragment;
import com.quadaren.hotmale.hearts.HeartsActivity;
import com.quadaren.hotmale.login.LoginActivity;
import com.quadaren.hotmale.model.UnreadCount;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.own_profile.OwnProfileActivity;
import com.quadaren.hotmale.perks.PerksActivity;
import com.quadaren.hotmale.services.LocationService;
import com.quadaren.hotmale.services.main_service.MainService;
import com.quadaren.hotmale.settings.SettingsActivity;
import com.quadaren.hotmale.utils.FragmentTransactions;
import com.quadaren.hotmale.utils.LoginBus;
import com.quadaren.hotmale.vault_requests.VaultActivity;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The launcher and hub. It shows the grid in fl_MainFrame once a member is logged in, opens every
 * other screen from its drawer, follows the login state posted on the LoginBus (a member who is
 * not logged in gets the login screen) and answers the location service's requests.
 */
public class MainActivity extends AppCompatActivity implements MainCallbacks.View {

    /**
     * LocationService asks for the location-settings resolution under this request code.
     */
    public static final int REQUEST_LOCATION_SETTINGS = 0x12;
    /**
     * Checked in onRequestPermissionsResult, so that only the answer to this request restarts the
     * location service.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0x13;

    /**
     * openItem dispatches on these identifiers and onUnreadCountChanged targets badges by them, so
     * each value must stay unique.
     */
    private static final long ITEM_NEARBY = 1, ITEM_FILTER_RESULTS = 2, ITEM_VISITORS = 3,
            ITEM_FAVORITES = 4, ITEM_BLOCKED = 5, ITEM_HOT_ME = 6, ITEM_MY_HOT = 7,
            ITEM_SEARCH_FILTER = 8, ITEM_CHATS = 9, ITEM_HEARTS = 10, ITEM_VAULT = 11,
            ITEM_PERKS = 12, ITEM_PROFILE = 13, ITEM_SETTINGS = 14, ITEM_LOGOUT = 15;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen, so a
     * newer instance created before the old one is destroyed stays registered.
     */
    private static MainActivity instance;

    /**
     * Set when showGpsDialog opens the dialog and reset only by the dialog's dismiss listener.
     */
    public boolean gpsDialogShowing = false;

    private MainPresenter presenter;
    private Drawer drawer;
    private AccountHeader header;
    private Subscription loginSubscription;
    /**
     * Stays true between a request and its result, so repeated calls from the service don't stack
     * permission dialogs.
     */
    private boolean permissionRequested = false;
    /**
     * Makes openLogin act once: a logout and a login-needed user can both arrive, and without this
     * flag the login screen would start twice.
     */
    private boolean loginOpened = false;

    public static boolean isInstantiated() {
        return instance != null;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Published after the content view is set, so a service that reaches this screen through
        // getInstance finds its views in place.
        instance = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_MainActivity);
        setSupportActionBar(toolbar);
        setTitle(R.string.start_nearby);

        header = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.color.primary_dark)
                .withSelectionListEnabledForSingleProfile(false)
                .build();

        // Items that start another activity are not selectable, so the highlighted item keeps
        // matching the grid that is shown. withSavedInstance hands the bundle to the drawer so it
        // can restore its state after recreation.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(header)
                .addDrawerItems(
                        item(ITEM_NEARBY, R.string.start_nearby),
                        item(ITEM_FILTER_RESULTS, R.string.start_filter_results),
                        item(ITEM_VISITORS, R.string.start_visitors),
                        item(ITEM_FAVORITES, R.string.start_favorites),
                        item(ITEM_BLOCKED, R.string.start_blocked),
                        item(ITEM_HOT_ME, R.string.start_hot_me),
                        item(ITEM_MY_HOT, R.string.start_my_hot),
                        new DividerDrawerItem(),
                        item(ITEM_SEARCH_FILTER, R.string.start_search_filter).withSelectable(false),
                        item(ITEM_CHATS, R.string.chats).withSelectable(false),
                        item(ITEM_HEARTS, R.string.hearts).withSelectable(false),
                        item(ITEM_VAULT, R.string.start_vault_requests).withSelectable(false),
                        item(ITEM_PERKS, R.string.start_perks).withSelectable(false),
                        item(ITEM_PROFILE, R.string.start_own_profile).withSelectable(false),
                        item(ITEM_SETTINGS, R.string.action_settings).withSelectable(false),
                        item(ITEM_LOGOUT, R.string.start_logout).withSelectable(false))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        openItem(drawerItem.getIdentifier());
                        // Returning false leaves the drawer's own click handling in place.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();

        // The presenter calls back into this activity through MainCallbacks.View, for example
        // onUnreadCountChanged and onUserUpdated.
        presenter = new MainPresenter(this);

        // Login state, refreshes, forced logout and new pushes, posted from any thread.
        loginSubscription = MainApplication.getEventBus().observe()
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After an error Rx delivers nothing more, so this screen stops receiving
                        // login events for the rest of its life.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object event) {
                        // observeOn has moved delivery to the main thread, so onLoginEvent may
                        // touch views and start activities.
                        onLoginEvent(event);
                    }
                });
    }

    /**
     * The identifier links the item both to openItem and to the badge updates.
     */
    private static PrimaryDrawerItem item(long identifier, int name) {
        return new PrimaryDrawerItem().withIdentifier(identifier).withName(name);
    }

    /**
     * A bare UserHTTP counts as a fresh login or start, so firstRun is true and the push token is
     * sent. A UserEvent wraps a refresh and passes false. Event types not listed are ignored.
     */
    private void onLoginEvent(Object event) {
        if (event instanceof UserHTTP) {
            onUserUpdated((UserHTTP) event, true);
        } else if (event instanceof LoginBus.UserEvent) {
            onUserUpdated(((LoginBus.UserEvent) event).getUser(), false);
        } else if (event instanceof LoginBus.SkipEvent) {
            // A skipped login is handled exactly like a logout.
            logOut();
        } else if (event instanceof LoginBus.DismissEvent) {
            presenter.loadUnreadCount();
        } else if (event instanceof LoginBus.MessageEvent) {
            presenter.showServerMessage(((LoginBus.MessageEvent) event).getMessage());
        } else if (event instanceof LoginBus.CancelEvent) {
            // A cancelled login closes the hub itself.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the current activity and marks it visible before loading
        // starts.
        MainApplication.setCurrentActivity(this);
        MainApplication.markMainScreenVisible();
        // Paired with onLoadEnd in onPause.
        presenter.onLoadStart();
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause, the reverse of the order used in onResume.
        MainApplication.markMainScreenHidden();
        presenter.onLoadEnd();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the bus from delivering events to a destroyed activity.
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
        if (instance == this) {
            instance = null;
            // The grid flag is cleared together with the instance, because no grid exists without
            // this screen.
            MainApplication.setGridStarted(false);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // If the drawer is open, Back closes it. Otherwise Back leaves the activity as usual.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Grid items swap the fragment in place. The other items start a separate activity over this
     * one. An identifier not listed does nothing.
     */
    private void openItem(long identifier) {
        if (identifier == ITEM_NEARBY) {
            showGrid(GridFragment.MODE_NEARBY, R.string.start_nearby);
        } else if (identifier == ITEM_FILTER_RESULTS) {
            showGrid(GridFragment.MODE_FILTER, R.string.start_filter_results);
        } else if (identifier == ITEM_VISITORS) {
            showGrid(GridFragment.MODE_VISITORS, R.string.start_visitors);
        } else if (identifier == ITEM_FAVORITES) {
            showGrid(GridFragment.MODE_FAVORITES, R.string.start_favorites);
        } else if (identifier == ITEM_BLOCKED) {
            showGrid(GridFragment.MODE_BLOCKED, R.string.start_blocked);
        } else if (identifier == ITEM_HOT_ME) {
            showGrid(GridFragment.MODE_HOT_ME, R.string.start_hot_me);
        } else if (identifier == ITEM_MY_HOT) {
            showGrid(GridFragment.MODE_MY_HOT, R.string.start_my_hot);
        } else if (identifier == ITEM_SEARCH_FILTER) {
            startActivity(new Intent(this, FilterActivity.class));
        } else if (identifier == ITEM_CHATS) {
            startActivity(new Intent(this, ChatListActivity.class));
        } else if (identifier == ITEM_HEARTS) {
            startActivity(new Intent(this, HeartsActivity.class));
        } else if (identifier == ITEM_VAULT) {
            startActivity(new Intent(this, VaultActivity.class));
        } else if (identifier == ITEM_PERKS) {
            startActivity(new Intent(this, PerksActivity.class));
        } else if (identifier == ITEM_PROFILE) {
            startActivity(new Intent(this, OwnProfileActivity.class));
        } else if (identifier == ITEM_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (identifier == ITEM_LOGOUT) {
            logOut();
        }
    }

    /**
     * Sets the title first so it matches the chosen item, then replaces the frame with a new grid
     * in that mode and records that a grid has started.
     */
    private void showGrid(int mode, int title) {
        setTitle(title);
        FragmentTransactions.replaceFragment(getSupportFragmentManager(), GridFragment.newInstance(mode), R.id.fl_MainFrame);
        MainApplication.setGridStarted(true);
    }

    /**
     * Ends the session here and on the server, then hands over to the login screen.
     */
    private void logOut() {
        // The profile is read before the presenter ends the session, so its username can prefill
        // the login screen.
        UserOwnProfile profile = MainApplication.getOwnProfileOrService();
        presenter.logOut(MainApplication.getDatabase(), profile);
        openLogin(profile);
    }

    /**
     * Finishing right after the start means Back on the login screen does not return to this hub.
     */
    private void openLogin(UserOwnProfile profile) {
        if (!loginOpened) {
            loginOpened = true;
            Intent intent = new Intent(this, LoginActivity.class);
            // The USERNAME extra is added only when a username is known.
            if (profile != null && profile.getUsername() != null) {
                intent.putExtra("USERNAME", profile.getUsername());
            }
            startActivity(intent);
            finish();
        }
    }

    // VIEW

    @Override
    public void onUnreadCountChanged(UnreadCount unread) {
        // Each unread count feeds the badge of its own drawer item, looked up by identifier.
        drawer.updateBadge(ITEM_CHATS, badge(unread.getMessages()));
        drawer.updateBadge(ITEM_HEARTS, badge(unread.getHearts()));
        drawer.updateBadge(ITEM_VAULT, badge(unread.getVaultRequests()));
        drawer.updateBadge(ITEM_VISITORS, badge(unread.getViews()));
    }

    /**
     * A positive count shows as its digits, for example 3 shows "3". Zero or less gives null text
     * instead of "0".
     */
    private static StringHolder badge(int count) {
        return new StringHolder(count > 0 ? String.valueOf(count) : null);
    }

    /**
     * A user that needs a login opens the login screen; a logged-in one gets the grid, and on a new
     * login or start the push token is sent for the session.
     */
    @Override
    public void onUserUpdated(UserHTTP user, boolean firstRun) {
        // A null user leaves the screen unchanged.
        if (user == null) {
            return;
        }
        // This status code is checked before the profile, so such a user is sent to login even
        // when a profile is present.
        if ("0005".equals(user.getStatusCode())) {
            openLogin(user.getOwnProfile());
        } else if (user.getOwnProfile() != null) {
            // The header is cleared before the profile is added, so repeated updates don't stack
            // profiles.
            header.clear();
            header.addProfiles(new ProfileDrawerItem().withName(user.getOwnProfile().getUsername()));
            // A refresh keeps whatever grid mode was picked from the drawer. Only an empty frame
            // gets the nearby grid.
            if (!isGridShown()) {
                FragmentTransactions.replaceFragment(getSupportFragmentManager(),
                        GridFragment.newInstance(GridFragment.MODE_NEARBY), R.id.fl_MainFrame);
            }
            MainApplication.setGridStarted(true);
            // Only a fresh login or start sends the push token, not every refresh.
            if (firstRun) {
                presenter.sendPushToken();
            }
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * True once a grid is in the main frame.
     */
    @Override
    public boolean isGridShown() {
        // Any fragment in the frame counts, and only grids are placed there.
        return getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame) != null;
    }

    @Override
    public void startMainService() {
        startService(new Intent(this, MainService.class));
    }

    @Override
    public void startLocationService() {
        startService(new Intent(this, LocationService.class));
    }

    // LOCATION SERVICE REQUESTS

    /**
     * May be called from any thread; asks once at a time.
     */
    public void checkLocationPermission() {
        // Services call this off the main thread, and permission dialogs must start on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asks only when no request is pending and fine location is not yet granted.
                if (!permissionRequested && ActivityCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionRequested = true;
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Reset whatever the answer was, so a later check may ask again.
            permissionRequested = false;
            // Only the first result is read, which belongs to fine location, the first permission
            // in the request. An empty result array starts nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationService();
            }
        }
    }

    /**
     * Offers the location settings; "don't ask again" is stored in the local settings.
     */
    public void showGpsDialog() {
        // Set before the dialog shows, so the service sees it is up straight away.
        gpsDialogShowing = true;
        new AlertDialog.Builder(this)
                .setTitle(R.string.start_gps_title)
                .setMessage(R.string.start_gps_message)
                .setPositiveButton(R.string.start_gps_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings. Closing the dialog then clears
                        // gpsDialogShowing through the dismiss listener.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.start_gps_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The presenter stores the "never" choice in the local settings.
                        presenter.stopAskingForGps();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        gpsDialogShowing = false;
                    }
                })
                .show();
    }

    /**
     * The location-settings resolution started by LocationService returns here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            // Cleared for any outcome of the resolution, not only for success.
            MainApplication.clearResolutionShown();
            if (resultCode == RESULT_OK) {
                // The service is restarted only when the resolution succeeded.
                startLocationService();
            }
        }
    }
}
