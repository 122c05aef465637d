/*
 * Exercises profiles end to end from the nearby grid. start logs a fresh member in at a random
 * place and opens MainActivity; member places other accounts some kilometres north with four
 * photos each; openProfile taps one on the grid and launches the ProfileActivity intent that the
 * tap queued. Tests then tap actions and poll the server's Store records together with the
 * screen's texts until both agree, since the app answers asynchronously. The me and main fields
 * are set only by start, so start must run before openProfile or anything that reads them. Perks
 * gating, the full-screen pager with reports, and the search filter follow the same pattern.
 */
package com.quadaren.hotmale.user_profile_grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.location.Location;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.TestBase;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.filter.FilterActivity;
import com.quadaren.hotmale.full_image_pager.ImagePagerActivity;
import com.quadaren.hotmale.model.LocationFilter;
import com.quadaren.hotmale.perks.PerksActivity;
import com.quadaren.hotmale.report.ReportDialog;
import com.quadaren.hotmale.server.Store;
import com.quadaren.hotmale.services.main_service.MainService;
import com.quadaren.hotmale.utils.views.HackyViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Profiles, their photos and actions, the full-screen pager with reports, the search filter and
 * the perks screen, from the main screen against the server replacement.
 */
public class ProfileTest extends TestBase {

    /** A tall photo (10 x 60): a page fits it to its height, with room at its sides. */
    private static final byte[] JPEG = tallPhoto();
    /**
     * km * KM gives degrees of latitude: 1 km is 1 / 111.195, about 0.009 degrees, so member(2)
     * sits about 0.018 degrees north of lat.
     */
    private static final double KM = 1 / 111.195;

    /** A place of its own for each test, far from members other tests have placed. */
    private final double lat = -60 + Math.random() * 40, lon = -170 + Math.random() * 60;
    /**
     * me and main are filled by start and read by the helpers and the tests after it.
     */
    private Account me;
    private MainActivity main;

    /** The app started logged in at this test's place, the main screen open on the nearby grid. */
    private void start(boolean perks) {
        me = newMember();
        // Perks are granted on the server before login, so hasPerks reflects them by the check
        // below.
        if (perks) server().setPerksCode(me.id, "P1M", "2030-01-01");
        final Location here = new Location("gps");
        here.setLatitude(lat);
        here.setLongitude(lon);
        // Stored before login, and the wait below checks that MainService restored it, so the grid
        // is fetched around lat and lon.
        DbHelper.storeUserLocation(MainApplication.getDatabase(), here);
        startLoggedIn(me);
        waitUntil("last location restored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainService.getLastLocation().getLatitude() == lat;
            }
        });
        assertEquals(perks, MainApplication.hasPerks());
        main = launch(MainActivity.class);
    }

    /** A member km kilometres north with a main photo, a second public one, a private and a hidden one. */
    private Account member(double km) {
        Account account = newMember();
        // Placed due north on lon, so the member's distance from this test's place is km.
        server().setLocation(account.id, lat + km * KM, lon);
        // Added in the order the comment above lists; openProfile's count of 4 and the pager's "4
        // of 4" on child 3 rely on it.
        server().addPhoto(account.id, JPEG, true, false, false);
        server().addPhoto(account.id, JPEG, false, false, false);
        server().addPhoto(account.id, JPEG, false, true, false);
        server().addPhoto(account.id, JPEG, false, false, true);
        return account;
    }

    /** The profile opened the way the grid opens it: a tap on the member. */
    private ProfileActivity openProfile(final Account other) {
        waitUntil("grid shows " + other.username, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid fills from the server, so the name is awaited before the tap.
                return find(main, other.username) != null;
            }
        });
        click(main, other.username);
        // The tap's intent is taken as the very next one, so no other activity may have been
        // queued since the queue was last drained.
        Intent intent = nextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        final ProfileActivity profile = launch(ProfileActivity.class, intent);
        waitUntil("photos shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All four photos, private and hidden included, get a child in the photo row.
                return ((LinearLayout) profile.findViewById(R.id.profile_ll_photos)).getChildCount() == 4;
            }
        });
        return profile;
    }

    private static byte[] tallPhoto() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // An empty 10 x 60 RGB image encoded with ImageIO; its 1:6 shape makes a page fit it
            // to its height, which the zoom test measures.
            ImageIO.write(new BufferedImage(10, 60, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            // A failed encode is a setup fault, so it surfaces as an AssertionError while JPEG is
            // initialised.
            throw new AssertionError(e);
        }
    }

    private Store.Member stored(Account account) {
        return server().member(account.id);
    }

    /**
     * Clicks by visible text, then polls the given condition, which in the tests checks the server
     * record and the button's new label together.
     */
    private void tap(Activity activity, String text, String what, Callable<Boolean> stored) {
        click(activity, text);
        waitUntil(what, stored);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Checks that the perks prompt is showing, accepts it and returns the perks screen it starts. */
    private Intent acceptPerksPrompt() {
        // idle first so the dialog shown by the click exists; the message is compared exactly, and
        // accepting must queue PerksActivity as the next intent.
        idle();
        assertTrue(dialog().isShowing());
        assertEquals("Become a perks member to use this.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = nextStartedActivity();
        assertEquals(PerksActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void profileWithPhotosAndEachActionStoredOnTheServer() {
        final Account other = member(1);
        start(false);
        final ProfileActivity profile = openProfile(other);
        assertTrue(texts(profile).containsAll(Arrays.asList(other.username, "Favourite", "Hot", "Heart", "Block",
                "Request hidden photos", "Request private photos")));

        tap(profile, "Favourite", "favourite stored", new Callable<Boolean>() {
            public Boolean call() {
                return stored(me).favorites.containsKey(other.id) && find(profile, "Unfavourite") != null;
            }
        });
        tap(profile, "Unfavourite", "favourite removed", new Callable<Boolean>() {
            public Boolean call() {
                return !stored(me).favorites.containsKey(other.id) && find(profile, "Favourite") != null;
            }
        });
        tap(profile, "Hot", "hot stored", new Callable<Boolean>() {
            public Boolean call() {
                return stored(me).hots.containsKey(other.id) && find(profile, "Not hot") != null;
            }
        });
        tap(profile, "Heart", "heart sent", new Callable<Boolean>() {
            public Boolean call() {
                // hearts is a list shared by all members, so only a non-empty list and the new
                // label are awaited, and the last heart is then checked to go from me to other.
                return server().hearts().size() > 0 && find(profile, "Heart sent") != null;
            }
        });
        Store.Heart heart = server().hearts().get(server().hearts().size() - 1);
        assertEquals(Arrays.asList(me.id, other.id), Arrays.asList(heart.from, heart.to));
        // Heart sent stays disabled, so a second heart cannot be sent from this screen.
        assertFalse(find(profile, "Heart sent").isEnabled());
        tap(profile, "Block", "block stored", new Callable<Boolean>() {
            public Boolean call() {
                return stored(me).blocked.containsKey(other.id) && find(profile, "Unblock") != null;
            }
        });
        tap(profile, "Unblock", "block removed", new Callable<Boolean>() {
            public Boolean call() {
                return !stored(me).blocked.containsKey(other.id) && find(profile, "Block") != null;
            }
        });
        tap(profile, "Request private photos", "vault request stored", new Callable<Boolean>() {
            public Boolean call() {
                // A private photo request is stored in the other member's vaultRequests, keyed by
                // me.
                return stored(other).vaultRequests.containsKey(me.id) && find(profile, "Waiting for access") != null;
            }
        });
    }

    @Test
    public void withoutPerksHiddenPhotosAndLocationsOfferPerksWhosePurchaseStaysUnpaid() {
        Account other = member(1);
        start(false);
        ProfileActivity profile = openProfile(other);
        click(profile, "Request hidden photos");
        Intent intent = acceptPerksPrompt();
        // Showing the prompt grants nothing: hiddenGranted stays empty.
        assertTrue(stored(other).hiddenGranted.isEmpty());

        // The location spinners of the filter are perks-gated too: a tap shows the same prompt and
        // the spinner stays shut, so no location goes into the saved filter.
        FilterActivity filter = launch(FilterActivity.class);
        Spinner country = filter.findViewById(R.id.filter_spn_country);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A DOWN and an UP are dispatched instead of performClick, so the spinner's touch
            // handling gets the gesture; both events are at (1, 1) with time 0.
            country.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        acceptPerksPrompt();
        // Applying now saves the filter with no country, which proves the gated spinner never
        // opened.
        click(filter, "Apply filter");
        waitUntil("filter saved without a location", new Callable<Boolean>() {
            public Boolean call() {
                UserFilterEntity saved = DbHelper.fetchUserFilter(MainApplication.getDatabase()).toBlocking().first();
                return saved != null && !saved.getUserFilterMap().containsKey("country");
            }
        });

        // The profile prompt's intent is launched only now; the filter prompt's intent was already
        // consumed by its acceptPerksPrompt call.
        PerksActivity first = launch(PerksActivity.class, intent);
        click(first, "See prices");
        // The screen recreated (a turn of the device) on the prices page: the restored pages keep
        // their kind and load and buy as before.
        final PerksActivity perks = screen(first).recreate().get();
        assertTrue(find(perks, "See prices") != null);
        waitUntil("prices shown", new Callable<Boolean>() {
            public Boolean call() {
                // The prices are awaited before 3 months is selected and bought.
                return texts(perks).containsAll(Arrays.asList("1 month", "$ 9.99", "3 months", "$ 24.99"));
            }
        });
        click(perks, "3 months");
        click(perks, "Buy");
        waitUntil("purchase answered", new Callable<Boolean>() {
            public Boolean call() {
                return find(perks, "The purchase was not completed. No payment was taken.") != null;
            }
        });
        // The unpaid purchase leaves perksCode as "" and hasPerks false, so nothing was granted on
        // either side.
        assertEquals("", stored(me).perksCode);
        assertFalse(MainApplication.hasPerks());
    }

    @Test
    public void withPerksHiddenPhotosAreRequestedAndThePagerSwipesAndReports() {
        // Two members, so the pager can ask for a hidden photo of one not yet requested from the
        // profile.
        final Account other = member(1), second = member(2);
        start(true);
        final ProfileActivity profile = openProfile(other);
        tap(profile, "Request hidden photos", "hidden access stored", new Callable<Boolean>() {
            public Boolean call() {
                return stored(other).hiddenGranted.containsKey(me.id) && find(profile, "Waiting for access") != null;
            }
        });

        // The pager on another member's hidden photo: asked and confirmed there.
        final ProfileActivity secondProfile = openProfile(second);
        ((LinearLayout) secondProfile.findViewById(R.id.profile_ll_photos)).getChildAt(3).performClick();
        // Child 3 is the hidden photo, so the pager opens on page 4 of 4.
        final ImagePagerActivity pager = launch(ImagePagerActivity.class, nextStartedActivity());
        assertEquals("4 of 4", ((TextView) pager.findViewById(R.id.simpleToolbarTitle)).getText().toString());
        click(pager, "Request hidden photos");
        // Confirms the request dialog opened by the pager's button.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("hidden request sent from the pager", new Callable<Boolean>() {
            public Boolean call() {
                return stored(second).hiddenGranted.containsKey(me.id) && "Request sent".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Swiped back to the second public photo, which is reported.
        HackyViewPager viewPager = pager.findViewById(R.id.view_pager);
        // Stepped to index 2, then 1, ending on the second public photo, shown as "2 of 4".
        viewPager.setCurrentItem(2);
        viewPager.setCurrentItem(1);
        idle();
        assertEquals("2 of 4", ((TextView) pager.findViewById(R.id.simpleToolbarTitle)).getText().toString());
        // Counted first, so the wait sees this report rather than one stored earlier.
        final int reportsBefore = server().reports().size();
        shadowOf(pager).clickMenuItem(R.id.report_picture);
        ((EditText) dialog().findViewById(R.id.dg_report_comment)).setText("not his photo");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("report stored", new Callable<Boolean>() {
            public Boolean call() {
                return server().reports().size() > reportsBefore && "Report sent".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Store.Report report = server().reports().get(server().reports().size() - 1);
        // A photo report carries type "f", the owner's id and the photo's seed as content id, here
        // photos.get(1), the second public photo.
        assertEquals(Arrays.asList(me.id, "f", second.id, stored(second).photos.get(1).seed, "not his photo"),
                Arrays.asList(report.reporter, report.type, report.id, report.contentId, report.notes));

        // One report dialog shown again for another target reports that one, under its title.
        ReportDialog reportDialog = new ReportDialog();
        // One ReportDialog instance is shown twice: first for a photo and confirmed with no
        // comment, then for a chat with type "m" and an empty content id, whose title must read
        // Report chat; the wait checks that the last report targets other.
        reportDialog.show(pager, "f", second.id, stored(second).photos.get(0).seed);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reportDialog.show(pager, "m", other.id, "");
        assertEquals("Report chat", ((TextView) dialog().findViewById(R.id.tv_report_title)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("chat report stored", () -> other.id.equals(server().reports().get(server().reports().size() - 1).id));
        assertEquals("m", server().reports().get(server().reports().size() - 1).type);
    }

    @Test
    public void pagerZoomsTheFirstPhotoAroundADoubleTap() throws InterruptedException {
        Account other = member(1);
        start(false);
        ProfileActivity profile = openProfile(other);
        ((LinearLayout) profile.findViewById(R.id.profile_ll_photos)).getChildAt(0).performClick();
        ImagePagerActivity pager = launch(ImagePagerActivity.class, nextStartedActivity());
        // The first photo is shown after the second page was made; a double tap in its middle
        // zooms it around its middle, also when the zoom's first frame comes after its 200 ms.
        final ImageView photo = ((HackyViewPager) pager.findViewById(R.id.view_pager)).getChildAt(0)
                .findViewById(R.id.iv_photo);
        // The photo loads asynchronously, so its drawable is awaited before any touch.
        waitUntil("first photo shown", () -> photo.getDrawable() != null);
        // All events share one down time and come 100 ms apart: DOWN at 0, UP at 100, DOWN at 200,
        // UP at 300, so the two taps at the view's centre form a double tap.
        long now = SystemClock.uptimeMillis();
        int[] taps = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < taps.length; i++) {
            photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i, taps[i], photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
        }
        // A real sleep past the zoom's 200 ms, so its first frame runs after that time has already
        // elapsed, the case the comment above names.
        Thread.sleep(250);
        final RectF shown = new RectF();
        waitUntil("photo zoomed", () -> {
            // The drawable's bounds mapped through the image matrix give its shown rectangle;
            // zoomed means taller than 1.7 times the view.
            shown.set(0, 0, photo.getDrawable().getIntrinsicWidth(), photo.getDrawable().getIntrinsicHeight());
            photo.getImageMatrix().mapRect(shown);
            return shown.height() > 1.7f * photo.getHeight();
        });
        // A centre x within 1 pixel of the view's middle shows the zoom was around the tapped
        // point.
        assertEquals(photo.getWidth() / 2f, shown.centerX(), 1);
    }

    @Test
    public void filterSavedWithItsLocationAndAppliedToTheGrid() {
        // Each member differs in one field: abroad by country, older by date of birth, so a 20 to
        // 30 filter in Singapore should keep only young.
        Account young = member(1), abroad = member(2), older = member(3);
        for (Account account : new Account[]{young, abroad, older}) {
            server().setProfileField(account.id, "dob", account == older ? "1970-01-01" : "2000-01-01");
            server().setProfileField(account.id, "country", account == abroad ? "Malaysia" : "Singapore");
        }
        start(true);
        click(main, main.getString(R.string.start_search_filter));
        Intent intent = nextStartedActivity();
        assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
        final FilterActivity filter = launch(FilterActivity.class, intent);
        final EditText minAge = filter.findViewById(R.id.filter_et_min_age);
        // The minimum age field starts at 18.
        assertEquals("18", minAge.getText().toString());
        minAge.setText("20");
        ((EditText) filter.findViewById(R.id.filter_et_max_age)).setText("30");
        // Chosen in order country, region, city, each waiting until its entry has been listed.
        choose(filter, R.id.filter_spn_country, "Singapore");
        choose(filter, R.id.filter_spn_region, "Central");
        choose(filter, R.id.filter_spn_city, "Orchard");
        click(filter, "Apply filter");
        // Apply finishes the screen at once; the saved filter is awaited below.
        assertTrue(filter.isFinishing());
        waitUntil("filter saved", new Callable<Boolean>() {
            public Boolean call() {
                UserFilterEntity saved = DbHelper.fetchUserFilter(MainApplication.getDatabase()).toBlocking().first();
                return saved != null && "Orchard".equals(saved.getUserFilterMap().get("city"));
            }
        });
        UserFilterEntity saved = DbHelper.fetchUserFilter(MainApplication.getDatabase()).toBlocking().first();
        assertEquals(Arrays.asList("20", "30", "Singapore", "Central"), Arrays.asList(saved.getUserFilterMap().get("minAge"),
                saved.getUserFilterMap().get("maxAge"), saved.getUserFilterMap().get("country"), saved.getUserFilterMap().get("region")));

        // The saved filter is applied to the grid from the main screen; the three names are then
        // polled until only young remains.
        click(main, main.getString(R.string.start_filter_results));
        waitUntil("grid shows only the young member in Singapore", new Callable<Boolean>() {
            public Boolean call() {
                return find(main, young.username) != null && find(main, abroad.username) == null && find(main, older.username) == null;
            }
        });

        // Opened again, the screen shows the saved filter.
        final FilterActivity again = launch(FilterActivity.class);
        // The reopened screen fills its spinners asynchronously, so the saved city is awaited
        // before the age field is read.
        waitUntil("saved city selected", new Callable<Boolean>() {
            public Boolean call() {
                Object city = ((Spinner) again.findViewById(R.id.filter_spn_city)).getSelectedItem();
                return city != null && "Orchard".equals(((LocationFilter) city).getValue());
            }
        });
        assertEquals("20", ((EditText) again.findViewById(R.id.filter_et_min_age)).getText().toString());
    }

    /** Waits for the spinner's list from the server, then selects the entry. */
    private void choose(Activity activity, int spinnerId, final String value) {
        final Spinner spinner = activity.findViewById(spinnerId);
        waitUntil(value + " listed", new Callable<Boolean>() {
            public Boolean call() {
                // Greater than 0, not 0 or more: a match at position 0 does not end the wait.
                return position(spinner, value) > 0;
            }
        });
        spinner.setSelection(position(spinner, value));
        // idle runs the work the selection queued before the next spinner is chosen.
        idle();
    }

    /**
     * Linear scan comparing LocationFilter values; -1 when absent, and an item that is not a
     * LocationFilter makes the cast throw.
     */
    private static int position(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(((LocationFilter) spinner.getItemAtPosition(i)).getValue())) return i;
        }
        return -1;
    }
}
