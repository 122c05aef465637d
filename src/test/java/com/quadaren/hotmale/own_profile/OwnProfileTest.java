/*
 * Drives the own profile area end to end. Each test logs a member in, opens the main screen, taps
 * the own profile entry and launches the profile from the intent that tap started, then works on
 * photos through the gallery and the full screen pager, or on the hobbies, what you see and basics
 * edit screens. Screens never run for each other here, so every hand-off is done by hand: started
 * intents are read from the shadow activity, the next screen is launched from them, and its result
 * is fed back with callOnActivityResult or receiveResult. The checks compare what the screens show
 * with the member record on the server replacement, including the main photo seed and the profile
 * fields.
 */
package com.quadaren.hotmale.own_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.TestBase;
import com.quadaren.hotmale.full_image_pager.ImagePagerActivity;
import com.quadaren.hotmale.model.Photo;
import com.quadaren.hotmale.own_profile.edit_profile.basics.OwnProfileBasics_Activity;
import com.quadaren.hotmale.own_profile.edit_profile.hobbies.OwnProfileHobbies_Activity;
import com.quadaren.hotmale.own_profile.edit_profile.whatyousee.OwnProfileWhatYouSee_Activity;
import com.quadaren.hotmale.server.Store;
import com.quadaren.hotmale.utils.views.MultiSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * The own profile opened from the main screen's drawer, its photos and edit screens,
 * against the server replacement.
 */
public class OwnProfileTest extends TestBase {

    /**
     * The same bytes are the content of every stored photo and the picture the gallery returns.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0,
            (byte) 0xFF, (byte) 0xD9};

    /**
     * Logs in, opens main, taps the own profile entry by its label and launches the profile from
     * the intent that tap started.
     */
    private OwnProfileActivity openOwnProfile(Account account) {
        startLoggedIn(account);
        MainActivity main = launch(MainActivity.class);
        click(main, main.getString(R.string.start_own_profile));
        return launch(OwnProfileActivity.class, startedIntent(OwnProfileActivity.class));
    }

    private Intent startedIntent(Class<?> screen) {
        // Takes started intents newest first and skips those for other screens or without a
        // component; skipped intents are used up, and running out of intents fails the test.
        for (Intent intent = nextStartedActivity(); intent != null; intent = nextStartedActivity()) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        fail(screen.getSimpleName() + " not started");
        return null;
    }

    /**
     * The container with one child per photo, so its child count is the number of photos shown.
     */
    private LinearLayout photos(Activity screen) {
        return screen.findViewById(R.id.ownProfilePhotos);
    }

    @Test
    public void ownProfileAndPhotosShown() {
        Account account = newMember();
        // Fields set on the server before the screen opens; height 181 must appear as 181 cm in
        // the details line.
        server().setProfileField(account.id, "height", "181");
        server().setProfileField(account.id, "aboutme", "Likes long walks");
        server().addPhoto(account.id, JPEG, true, false, false);
        server().addPhoto(account.id, JPEG, false, false, false);

        final OwnProfileActivity screen = openOwnProfile(account);
        // The photo count in the title and the about me text appear separately, so each is waited
        // for on its own.
        waitUntil("photos shown", () -> find(screen, "Photos (2)") != null);
        waitUntil("profile shown", () -> find(screen, "Likes long walks") != null);
        assertEquals(2, photos(screen).getChildCount());
        assertTrue(texts(screen).contains(account.username));
        assertTrue(texts(screen).toString(), ((android.widget.TextView) screen.findViewById(R.id.ownProfileDetails))
                .getText().toString().contains("181 cm"));
    }

    @Test
    public void photoUploadedMadeMainAndDeleted() {
        // Only storage is granted, because this test takes its picture from the gallery.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Account account = newMember();
        server().addPhoto(account.id, JPEG, true, false, false);
        final Store.Member member = server().member(account.id);
        // Kept from before any change, to prove that the upload does not take over the main photo
        // and that deleting the new main photo hands it back.
        final String firstSeed = member.mainSeed;
        final OwnProfileActivity screen = openOwnProfile(account);
        waitUntil("photo shown", () -> photos(screen).getChildCount() == 1);

        // The photo rules once, then the gallery.
        click(screen, screen.getString(R.string.own_profile_add_photo));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button accepted the rules; item 1 of the list that follows is the gallery.
        idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        idle();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(JPEG));
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil("upload stored and shown", () -> member.photos.size() == 2 && photos(screen).getChildCount() == 2);
        // The progress bar must stand at 100 once the upload is done.
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.ownProfileUploadProgress)).getProgress());
        assertEquals(firstSeed, member.mainSeed);
        assertFalse(member.photos.get(1).vault);

        // The second photo made main on the full screen pager.
        final String newSeed = member.photos.get(1).seed;
        // Position 1 holds the uploaded photo; the pager result names its action in the
        // actionButton extra.
        Intent pagerResult = pagerButton(screen, 1, newSeed, R.id.btnMainPic);
        assertEquals(OwnProfileContract.PhotoAction.SET_MAIN_PIC.name(), pagerResult.getStringExtra("actionButton"));
        waitUntil("main photo set", () -> newSeed.equals(member.mainSeed));

        // The app's own profile copy must take the new seed as well, not only the server.
        waitUntil("own main photo set", () -> newSeed.equals(MainApplication.getUserHttpOrService().getOwnProfile().getSeed()));

        // The main photo, listed first after the reload, deleted; the server makes the other
        // one main and the app takes it as its own main photo.
        pagerButton(screen, 0, newSeed, R.id.btnDelete);
        waitUntil("photo deleted", () -> member.photos.size() == 1 && photos(screen).getChildCount() == 1);
        // The server made the first photo main again.
        assertEquals(firstSeed, member.mainSeed);
        waitUntil("own main photo follows the server",
                () -> firstSeed.equals(MainApplication.getUserHttpOrService().getOwnProfile().getSeed()));
    }

    /**
     * A second photo made main and a third deleted before the first answer is back; each
     * answer is taken for its own action.
     */
    @Test
    public void mainPhotoSetWhileAnotherIsDeleted() {
        Account account = newMember();
        server().addPhoto(account.id, JPEG, true, false, false);
        // Three photos, so one can be made main and another deleted without touching the current
        // main photo.
        final String second = server().addPhoto(account.id, JPEG, false, false, false);
        String third = server().addPhoto(account.id, JPEG, false, false, false);
        final Store.Member member = server().member(account.id);
        final OwnProfileActivity screen = openOwnProfile(account);
        waitUntil("photos shown", () -> photos(screen).getChildCount() == 3);

        ShadowActivity.IntentForResult setMain = pagerPress(screen, 1, second, R.id.btnMainPic);
        ShadowActivity.IntentForResult delete = pagerPress(screen, 2, third, R.id.btnDelete);
        // Both pager results are collected before either is delivered, so the second action is
        // sent before the first answer arrives; each result carries its own request code.
        shadowOf(screen).callOnActivityResult(setMain.requestCode, Activity.RESULT_OK, setMain.intent);
        shadowOf(screen).callOnActivityResult(delete.requestCode, Activity.RESULT_OK, delete.intent);
        waitUntil("both done and shown", () -> member.photos.size() == 2 && second.equals(member.mainSeed)
                && photos(screen).getChildCount() == 2);
        // Both toasts must have shown, which proves that neither answer was taken for the other
        // action.
        assertTrue("main photo set reported", ShadowToast.showedToast(screen.getString(R.string.own_profile_main_set)));
        assertTrue("delete reported", ShadowToast.showedToast(screen.getString(R.string.own_profile_photo_deleted)));
    }

    /**
     * Taps the photo at the position once the profile lists the expected one there, presses the
     * pager's button and hands the pager's result back to the profile.
     */
    private Intent pagerButton(final OwnProfileActivity screen, final int position, final String seed, int button) {
        ShadowActivity.IntentForResult pressed = pagerPress(screen, position, seed, button);
        // Delivers the pager's result with the request code the profile used, as the system would,
        // then idles so the action's server call can start.
        shadowOf(screen).callOnActivityResult(pressed.requestCode, Activity.RESULT_OK, pressed.intent);
        idle();
        return pressed.intent;
    }

    /** The pager's result for the button pressed on the photo at the position, with the request code it answers. */
    private ShadowActivity.IntentForResult pagerPress(final OwnProfileActivity screen, final int position, final String seed, int button) {
        // A one-element array, because the lambda can only assign to effectively final locals; it
        // keeps the last request made.
        final ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // Each check taps the photo again and reads the new request, because the list handed to
        // the pager may still be from before a reload; it repeats until the photo at the position
        // has the expected seed.
        waitUntil("photo listed at " + position, () -> {
            photos(screen).getChildAt(position).performClick();
            request[0] = shadowOf(screen).getNextStartedActivityForResult();
            ArrayList<Photo> shown = request[0].intent.getParcelableArrayListExtra("imagesList");
            return seed.equals(shown.get(position).getSeed());
        });
        assertEquals(ImagePagerActivity.class.getName(), request[0].intent.getComponent().getClassName());
        // A button press must finish the pager at once with RESULT_OK; its result intent is paired
        // with the request code of the original request.
        ImagePagerActivity pager = launch(ImagePagerActivity.class, request[0].intent);
        pager.findViewById(button).performClick();
        assertTrue(pager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        return new ShadowActivity.IntentForResult(shadowOf(pager).getResultIntent(), request[0].requestCode);
    }

    @Test
    public void hobbiesWhatYouSeeAndBasicsSaved() {
        Account account = newMember();
        // A music value already stored, so the hobbies screen opens with a selection to change.
        server().setProfileField(account.id, "music", "1");
        final Store.Member member = server().member(account.id);
        final OwnProfileActivity screen = openOwnProfile(account);
        waitUntil("profile loaded", () -> find(screen, "Photos (0)") != null
                && ((android.widget.TextView) screen.findViewById(R.id.ownProfileDetails)).length() > 0);

        // Two hobby lists changed, both saved.
        final OwnProfileHobbies_Activity hobbies = launch(OwnProfileHobbies_Activity.class,
                edit(screen, R.string.up_hobbies, OwnProfileHobbies_Activity.class));
        ((MultiSpinner) hobbies.findViewById(R.id.mspActivitiesProfile)).setSelected(new boolean[]{true, false, true});
        ((MultiSpinner) hobbies.findViewById(R.id.mspMusicProfile)).setSelected(new boolean[]{false, true, false, true});
        // Each selection is saved as the indexes of its true flags joined by commas:
        // true,false,true gives 0,2 and false,true,false,true gives 1,3.
        hobbies.findViewById(R.id.toolbarBtnSave).performClick();
        waitUntil("hobbies saved", hobbies::isFinishing);
        assertEquals("0,2", member.profile.get("activity"));
        assertEquals("1,3", member.profile.get("music"));
        assertEquals(Activity.RESULT_OK, shadowOf(hobbies).getResultCode());

        // Height and build.
        final OwnProfileWhatYouSee_Activity whatYouSee = launch(OwnProfileWhatYouSee_Activity.class,
                edit(screen, R.string.what_you_see, OwnProfileWhatYouSee_Activity.class));
        ((Spinner) whatYouSee.findViewById(R.id.spnHeightProfile)).setSelection(30);
        ((Spinner) whatYouSee.findViewById(R.id.spnBuildProfile)).setSelection(3);
        // Height position 30 is saved as 180 and build position 3 as 3, as the checks below show.
        whatYouSee.findViewById(R.id.toolbarBtnSave).performClick();
        waitUntil("what you see saved", whatYouSee::isFinishing);
        assertEquals("180", member.profile.get("height"));
        assertEquals("3", member.profile.get("build"));

        // About me and the home town, country by country.
        Intent basicsIntent = edit(screen, R.string.own_profile_basics, OwnProfileBasics_Activity.class);
        // The intent is kept so the basics result can be fed back to the profile afterwards.
        final OwnProfileBasics_Activity basics = launch(OwnProfileBasics_Activity.class, basicsIntent);
        // Country, region and city are chosen in that order because each list loads for the choice
        // above it.
        choose(basics, R.id.spnCountryProfile, "Malaysia");
        choose(basics, R.id.spnRegionProfile, "Selangor");
        choose(basics, R.id.spnCityProfile, "Petaling Jaya");
        ((EditText) basics.findViewById(R.id.etAboutMeProfile)).setText("New in town");
        basics.findViewById(R.id.toolbarBtnSave).performClick();
        waitUntil("basics saved", basics::isFinishing);
        assertEquals("Malaysia", member.profile.get("country"));
        assertEquals("Selangor", member.profile.get("region"));
        assertEquals("Petaling Jaya", member.profile.get("city"));
        assertEquals("New in town", member.profile.get("aboutme"));

        // Back on the profile, the saved values are shown.
        shadowOf(screen).receiveResult(basicsIntent, Activity.RESULT_OK, null);
        // The profile must reload after the basics result before it shows the new about me text.
        waitUntil("profile reloaded", () -> find(screen, "New in town") != null);
        String details = ((android.widget.TextView) screen.findViewById(R.id.ownProfileDetails)).getText().toString();
        // The details line carries the height and ends with the town as city, region, country.
        assertTrue(details, details.contains("180 cm") && details.endsWith("Petaling Jaya, Selangor, Malaysia"));
    }

    /**
     * The member taps save, leaves the screen before the answer comes, and on return taps
     * save again; that save is sent and the screen closes.
     */
    @Test
    public void editsSavedAgainAfterAPause() {
        Account account = newMember();
        final Store.Member member = server().member(account.id);
        final OwnProfileActivity screen = openOwnProfile(account);
        waitUntil("profile loaded", () -> ((android.widget.TextView) screen.findViewById(R.id.ownProfileDetails)).length() > 0);

        OwnProfileHobbies_Activity hobbies = launch(OwnProfileHobbies_Activity.class,
                edit(screen, R.string.up_hobbies, OwnProfileHobbies_Activity.class));
        ((MultiSpinner) hobbies.findViewById(R.id.mspMusicProfile)).setSelected(new boolean[]{false, true});
        // Flags false,true are saved as the index list 1.
        saveAcrossPause(hobbies);
        assertEquals("1", member.profile.get("music"));

        OwnProfileWhatYouSee_Activity whatYouSee = launch(OwnProfileWhatYouSee_Activity.class,
                edit(screen, R.string.what_you_see, OwnProfileWhatYouSee_Activity.class));
        ((Spinner) whatYouSee.findViewById(R.id.spnBuildProfile)).setSelection(2);
        // Build position 2 is saved as 2.
        saveAcrossPause(whatYouSee);
        assertEquals("2", member.profile.get("build"));

        OwnProfileBasics_Activity basics = launch(OwnProfileBasics_Activity.class,
                edit(screen, R.string.own_profile_basics, OwnProfileBasics_Activity.class));
        ((EditText) basics.findViewById(R.id.etAboutMeProfile)).setText("Back again");
        saveAcrossPause(basics);
        assertEquals("Back again", member.profile.get("aboutme"));
    }

    /**
     * First press, then a pause and resume before anything posted has run, then a second press
     * that must go through: the screen has to finish with RESULT_OK, so a save held up by the
     * pause cannot block the next one.
     */
    private void saveAcrossPause(Activity edit) {
        edit.findViewById(R.id.toolbarBtnSave).performClick();
        screen(edit).pause().resume();
        edit.findViewById(R.id.toolbarBtnSave).performClick();
        waitUntil("saved after the pause", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /**
     * Taps the edit entry by its label and checks that the intent started for a result targets the
     * expected edit screen.
     */
    private Intent edit(OwnProfileActivity screen, int button, Class<?> editScreen) {
        click(screen, screen.getString(button));
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(editScreen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Picks the value once it is listed and the lists below it have loaded for the current choice,
     * as a member would.
     */
    private void choose(final Activity screen, int spinnerId, String value) {
        final Spinner spinner = screen.findViewById(spinnerId);
        final Spinner cities = screen.findViewById(R.id.spnCityProfile);
        waitUntil(value + " listed", () -> {
            // For country and region the check also waits for a non-empty city list, so a choice
            // is made only after the lists below have filled; the city itself needs no such wait.
            if (spinnerId != R.id.spnCityProfile && cities.getCount() == 0) return false;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (value.equals(spinner.getItemAtPosition(i).toString())) {
                    spinner.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        // Idles after the selection so the loads it sets off for the next list start before the
        // next choose call.
        idle();
    }
}
