/*
 * Drives MainActivity's grid end to end. start stores a location and logs a fresh member in;
 * member places other members at set distances north of this test's random spot; and shown filters
 * the grid's texts down to the names this test created, so members placed by other tests never
 * disturb the assertions. Each mode is opened from the drawer by its label and checked with
 * waitShown, which polls until the grid lists exactly the expected names in order. Lists that sort
 * newest first rely on letTheClockMoveOn between server calls.
 */
package com.quadaren.hotmale.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.TestBase;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.db.model.UserLocationEntity;
import com.quadaren.hotmale.model.GridUsersHTTP;
import com.quadaren.hotmale.model.User;
import com.quadaren.hotmale.server.Store;
import com.quadaren.hotmale.services.main_service.MainService;
import com.quadaren.hotmale.user_profile_grid.ProfileActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The main screen's grid in each of its modes, against the server replacement.
 */
public class GridTest extends TestBase {

    /**
     * Degrees of latitude per kilometre, taking one degree as 111.195 km, so member(1.5) sits 1.5
     * / 111.195, about 0.0135 degrees, north.
     */
    private static final double KM = 1 / 111.195;

    /** A place of its own for each test, far from members other tests have placed. */
    private final double lat = -60 + Math.random() * 40, lon = -170 + Math.random() * 60;
    /**
     * Usernames created by member, in creation order; shown keeps only the grid texts found here.
     */
    private final List<String> names = new ArrayList<>();
    private Account me;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * The member's last fix stored as the location service stores it, then the app started
     * logged in and the main screen opened on the nearby grid.
     */
    private void start() {
        me = newMember();
        Location here = new Location("gps");
        here.setLatitude(lat);
        here.setLongitude(lon);
        DbHelper.storeUserLocation(MainApplication.getDatabase(), here);
        // Only the main looper runs here: the services start in startLoggedIn, after the login is saved.
        UserLocationEntity stored;
        // The store lands later, so the loop idles the main looper and rereads until the row holds
        // this latitude; a non-null row alone could hold a different fix.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            stored = DbHelper.fetchUserLocation(MainApplication.getDatabase()).toBlocking().first();
        } while (stored == null || stored.getLatitude() != lat);
        startLoggedIn(me);
        // MainService restores the last location from the database; the screen opens only once it
        // has done so, so the grid loads for this place.
        waitUntil("last location restored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainService.getLastLocation().getLatitude() == lat;
            }
        });
        controller = started(MainActivity.class, new Intent(app(), MainActivity.class));
        main = controller.get();
        idle();
    }

    /** A member placed km kilometres north of this test's place. */
    private Account member(double km) {
        Account account = newMember();
        names.add(account.username);
        server().setLocation(account.id, lat + km * KM, lon);
        return account;
    }

    /** The members of this test the grid shows, in grid order. */
    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        // Every text in the recycler is collected, and names not created by this test are dropped,
        // which keeps the grid order.
        for (String text : texts(main.findViewById(R.id.grid_recycler))) {
            if (names.contains(text)) {
                shown.add(text);
            }
        }
        return shown;
    }

    private void waitShown(final Account... accounts) {
        final List<String> expected = new ArrayList<>();
        for (Account account : accounts) {
            expected.add(account.username);
        }
        waitUntil("grid shows " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The lists must be exactly equal, so an extra member, a missing one or another
                // order keeps the wait going until the deadline.
                return shown().equals(expected);
            }
        });
    }

    private void open(String drawerItem) {
        click(main, drawerItem);
    }

    @Test
    public void nearbyMembersNearestFirstWithAdSlotsAndATapOpensTheProfile() {
        // 17 members without perks: the presenter reserves an ad slot after the 15th; no ad is
        // served, so the grid shows every member in order.
        Account[] nearest = new Account[17];
        // Members are created farthest first, so the grid's nearest-first order cannot come from
        // creation order: nearest[0] is at 1 km and nearest[16] at 1 + 16 × 0.5 = 9 km.
        for (int i = 16; i >= 0; i--) {
            nearest[i] = member(1 + i * 0.5);
        }
        start();
        waitShown(nearest);
        View first = row(find(main, nearest[0].username));
        // A row's texts are the name and the distance with one decimal, so 1 km shows as "1.0 km"
        // and the next member as "1.5 km".
        assertEquals(Arrays.asList(nearest[0].username, "1.0 km"), texts(first));
        assertEquals(Arrays.asList(nearest[1].username, "1.5 km"), texts(row(find(main, nearest[1].username))));
        // The presenter is read by reflection from the fragment's "presenter" field.
        GridPresenter presenter = (GridPresenter) field(grid(), "presenter");
        assertEquals(Integer.valueOf(15), presenter.getAdPositions().get(0));
        // A listed user of another type takes no grid place: after one, 15 members leave no member
        // after the 15th, so no ad slot.
        List<User> listed = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            listed.add(new User());
            listed.get(i).setType(i == 0 ? "A" : User.UserType.P.toString());
        }
        // 16 users go in and 15 items come out, the one of type "A" dropped, and the ad position
        // computed before is cleared.
        assertEquals(15, presenter.createAdItems(listed).toBlocking().first().size());
        assertTrue(presenter.getAdPositions().isEmpty());

        // A tap on a grid member starts ProfileActivity with that member's id under "userId";
        // launched from that intent, the profile shows the name once it loads.
        click(main, nearest[2].username);
        Intent intent = nextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(nearest[2].id, intent.getStringExtra("userId"));
        final ProfileActivity profile = launch(ProfileActivity.class, intent);
        final String name = nearest[2].username;
        waitUntil("profile of " + name + " shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(profile, name) != null;
            }
        });
    }

    @Test
    public void firstStartWithoutALocationLoadsOnTheFirstFix() {
        Account near = member(1), far = member(2);
        // No location is stored for this member, so the grid stays empty until the first GPS fix
        // arrives.
        me = startLoggedIn(newMember());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller = started(MainActivity.class, new Intent(app(), MainActivity.class));
        main = controller.get();
        // The fix is sent only after the location service has registered on GPS, because a fix
        // sent earlier would reach no listener.
        waitUntil("LocationService listens to the GPS",
                () -> !shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(shown().isEmpty());

        // That one fix at this test's place triggers the first load: near at 1 km comes before far
        // at 2 km.
        shadowOf(manager).simulateLocation(fix(lat, lon, 0));
        waitShown(near, far);
        assertEquals(Arrays.asList(near.username, "1.0 km"), texts(row(find(main, near.username))));
    }

    @Test
    public void filterResultsFollowTheSavedFilterAndItsChanges() {
        Account young = member(1), middle = member(2), old = member(3);
        // Birth dates of 2000, 1985 and 1965 put the three in different age bands for the filters
        // below.
        server().setProfileField(young.id, "dob", "2000-01-01");
        server().setProfileField(middle.id, "dob", "1985-01-01");
        server().setProfileField(old.id, "dob", "1965-01-01");
        start();
        waitShown(young, middle, old);

        // An age range of 30 to 50 keeps only middle; the later range of 18 to 45 admits young and
        // middle but not old.
        saveFilter("30", "50");
        open(main.getString(R.string.start_filter_results));
        waitShown(middle);

        // Back from the filter screen with a changed filter: the filter results follow it.
        saveFilter("18", "45");
        // Pausing and resuming the activity is enough to make the grid reread the stored filter.
        controller.pause().resume();
        waitShown(young, middle);
    }

    private void saveFilter(final String minAge, String maxAge) {
        // Only the map is set, no UserListFilter; the wait checks minAge in the stored map, so the
        // next screen sees this filter and not the one before.
        UserFilterEntity filter = new UserFilterEntity();
        Map<String, String> params = new HashMap<>();
        params.put("minAge", minAge);
        params.put("maxAge", maxAge);
        filter.setUserFilterMap(params);
        DbHelper.storeUserFilter(MainApplication.getDatabase(), filter);
        waitUntil("filter saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                UserFilterEntity saved = DbHelper.fetchUserFilter(MainApplication.getDatabase()).toBlocking().first();
                return saved != null && minAge.equals(saved.getUserFilterMap().get("minAge"));
            }
        });
    }

    @Test
    public void visitorsAreCountedPerPeriodAndListed() {
        Account first = member(1), second = member(2);
        member(3);
        start();
        // Two visits to me, with the clock moved on between them; the third member never visits,
        // so each period counts 2.
        api(session(first), "profile/get", "userId", me.id);
        letTheClockMoveOn();
        api(session(second), "profile/get", "userId", me.id);

        open(main.getString(R.string.start_visitors));
        waitUntil("counts shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(main).containsAll(Arrays.asList("Last day (2)", "Last 7 days (2)", "Last 30 days (2)"));
            }
        });
        // The visitors list is newest first, so second comes before first.
        waitShown(second, first);

        // Tapping the 30-day count reloads the list for that period, which still holds the same
        // two.
        click(main, "Last 30 days (2)");
        waitShown(second, first);
    }

    @Test
    public void favouriteBlockedAndHotListsShowWhoWasAdded() {
        Account fav = member(1), blocked = member(2), hot = member(3), admirer = member(4), other = member(5);
        start();
        String session = session(me);
        // fav is added before other, so the favourites list, newest first, shows other and then
        // fav.
        api(session, "list/favorite/add", "userId", fav.id);
        letTheClockMoveOn();
        api(session, "list/favorite/add", "userId", other.id);
        api(session, "list/block/add", "userId", blocked.id);
        api(session, "list/hot/add", "hottedUid", hot.id);

        open(main.getString(R.string.start_hot_me));
        waitUntil("loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The progress view going GONE marks the end of loading; only then does the empty
                // view's visibility mean anything.
                return main.findViewById(R.id.grid_progress).getVisibility() == View.GONE;
            }
        });
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.grid_empty_view).getVisibility());
        assertTrue(shown().isEmpty());

        // The admirer's hot mark comes after the first hot-me load, so it shows only when that
        // list is opened again at the end.
        api(session(admirer), "list/hot/add", "hottedUid", me.id);
        open(main.getString(R.string.start_favorites));
        waitShown(other, fav);
        // A success reply without a list, on a reload, shows no members rather than the ones before.
        GridPresenter presenter = (GridPresenter) field(grid(), "presenter");
        presenter.subscribeUserList(Observable.just(new Gson().fromJson("{\"statusCode\":\"0000\"}", GridUsersHTTP.class)), "test");
        waitUntil("grid emptied", () -> shown().isEmpty());
        // Each remaining list shows only the member added to it: blocked, my hot, and then hot me.
        open(main.getString(R.string.start_blocked));
        waitShown(blocked);
        open(main.getString(R.string.start_my_hot));
        waitShown(hot);
        open(main.getString(R.string.start_hot_me));
        waitShown(admirer);
    }

    @Test
    public void pullToRefreshResendsTheLocationAndReloads() throws Exception {
        final Account fav = member(1), later = member(2);
        start();
        api(session(me), "list/favorite/add", "userId", fav.id);
        open(main.getString(R.string.start_favorites));
        waitShown(fav);

        // The member's record moved elsewhere meanwhile, and a favourite was added elsewhere.
        server().setLocation(me.id, 1, 1);
        letTheClockMoveOn();
        api(session(me), "list/favorite/add", "userId", later.id);

        SwipeRefreshLayout swipe = main.findViewById(R.id.grid_swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        // The refresh sends the stored location again, so the member's server record moves back
        // from 1,1 to this test's place.
        waitUntil("location resent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Store.Member record = server().member(me.id);
                return record.lat == lat && record.lon == lon;
            }
        });
        waitShown(later, fav);
        // The refresh indicator is cleared once the reload has ended.
        assertTrue(!swipe.isRefreshing());

        // Both removed elsewhere: the next refresh empties the grid.
        api(session(me), "list/favorite/delete", "idList", fav.id + "," + later.id);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        // Both ids were deleted in one call as a comma-joined list, so after the refresh none of
        // this test's members remain and the empty view shows.
        waitUntil("grid emptied", () -> shown().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.grid_empty_view).getVisibility());
    }

    /** Lets the server's clock move on, so the lists' newest-first order is defined. */
    private static void letTheClockMoveOn() {
        // Sleeps 5 ms so that two server calls get different times; an interrupt fails the test.
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private GridFragment grid() {
        // The grid is the fragment in fl_MainFrame; the cast holds only while a grid mode is open
        // there.
        return (GridFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame);
    }
}
