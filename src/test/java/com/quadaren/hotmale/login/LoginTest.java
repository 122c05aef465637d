/*
 * Drives the app's first-run flows end to end under Robolectric. Each test starts the main screen
 * with no session, follows the started intent to the login screen, fills the username, password
 * and email fields and presses the single login button, then checks the form state and what the
 * server replacement recorded. Screens never start each other by themselves here, so the helpers
 * collect started intents and launch the next screen from them by hand. The photo tests accept the
 * rules dialog, pick the camera or the gallery, and feed a generated JPEG back through the content
 * resolver as the picked result.
 */
package com.quadaren.hotmale.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.TestBase;
import com.quadaren.hotmale.basic_info.BasicInfoActivity;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.db.model.UserLoginEntity;
import com.quadaren.hotmale.server.Store;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screen the app opens when nobody is logged in, and the basic info screen after
 * registering, against the server replacement.
 */
public class LoginTest extends TestBase {

    @Before
    public void grantPhotoPermissions() {
        // Granted to the application before every test, since the photo tests take pictures from
        // the camera and read them from storage.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void usernameCheckOpensLoginOrRegisterForm() {
        // A member the server already holds, so its name takes the login branch; the name with
        // free in front is a different name, which takes the register branch.
        Account taken = newMember();

        LoginActivity login = startApp();
        submit(login, R.id.loginUsername, taken.username);
        waitUntil("login form", () -> shown(login, R.id.loginPassword));
        // The email field belongs only to registration, so it staying hidden confirms that the
        // login branch was chosen.
        assertFalse(shown(login, R.id.loginEmail));
        assertEquals("Welcome back, " + taken.username + ". Enter your password.", text(login, R.id.loginMessage));

        // A second login screen, because the first one has already switched to its password step.
        LoginActivity again = launch(LoginActivity.class);
        submit(again, R.id.loginUsername, "free" + taken.username);
        waitUntil("register form", () -> shown(again, R.id.loginEmail));
        // Registration needs both password fields as well as the email field.
        assertTrue(shown(again, R.id.loginPassword) && shown(again, R.id.loginPasswordConfirm));
        assertEquals("free" + taken.username + " is free. Choose a password to register.", text(again, R.id.loginMessage));
    }

    @Test
    public void logInWithWrongThenRightPassword() {
        Account member = newMember();

        LoginActivity login = startApp();
        submit(login, R.id.loginUsername, member.username);
        waitUntil("login form", () -> shown(login, R.id.loginPassword));
        submit(login, R.id.loginPassword, "wrong-pw");
        // A rejected password keeps the user on the login form and sets no session.
        waitUntil("wrong password shown", () -> "Wrong password".equals(text(login, R.id.loginMessage)));
        assertFalse(MainApplication.isLoggedIn());

        submit(login, R.id.loginPassword, member.password);
        // Exactly one screen, main, must be started, and the login screen finishes behind it.
        Intent main = waitForStart(MainActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(MainApplication.isLoggedIn());
        // The session must belong to this member, not just to anyone.
        assertEquals(member.id, MainApplication.getOwnProfileOrService().getId());
        // The credentials reach the local database asynchronously, so the stored row is checked
        // again until it carries both the username and the password that were typed.
        waitUntil("credentials saved", () -> {
            UserLoginEntity saved = DbHelper.fetchUserLogin(MainApplication.getDatabase()).toBlocking().first();
            return saved != null && member.username.equals(saved.getUsername()) && member.password.equals(saved.getPassword());
        });

        // The main screen opened after the login shows the member's grid.
        MainActivity screen = launch(MainActivity.class, main);
        // A null fragment in fl_MainFrame means the grid has not been attached yet.
        waitUntil("grid shown", () -> screen.getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame) != null);
    }

    @Test
    public void registerThenBasicInfoWithPhotoAndFields() throws Exception {
        // A new name built from an existing member's name, so the username check offers
        // registration.
        String name = "new" + newMember().username;

        LoginActivity login = startApp();
        submit(login, R.id.loginUsername, name);
        waitUntil("register form", () -> shown(login, R.id.loginEmail));
        // The password pair is only typed; the single submit on the email field sends all three
        // values.
        type(login, R.id.loginPassword, "pw-new");
        type(login, R.id.loginPasswordConfirm, "pw-new");
        submit(login, R.id.loginEmail, "new@example.org");
        // Intents come back newest first, so basic info was started after main, and its intent is
        // the one returned.
        Intent basicInfo = waitForStart(BasicInfoActivity.class, MainActivity.class);
        // The record is looked up by name because the test never had the new id; the same object
        // is read again after the upload and the save, so it must reflect those later changes.
        Store.Member member = server().member(server().memberId(name));
        assertEquals("pw-new", member.password);
        assertTrue(MainApplication.isLoggedIn());

        BasicInfoActivity screen = launch(BasicInfoActivity.class, basicInfo);
        Spinner countries = screen.findViewById(R.id.basicInfoCountry);
        // The country list fills asynchronously, and it must be filled before Malaysia can be
        // selected further down.
        waitUntil("countries listed", () -> countries.getCount() > 0);

        // The photo rules, then the picker: the camera leaves its picture at the address it was given.
        pickPhoto(0);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the EXTRA_OUTPUT address it was given instead of returning data, so
        // the stream is registered there and the result comes back with a null intent.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(screen.getContentResolver()).registerInputStream(output, jpeg());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil("photo uploaded", () -> "Photo uploaded".equals(text(screen, R.id.basicInfoUploadText)));
        assertEquals(1, member.photos.size());
        // The first photo goes outside the vault and becomes the main photo, since no other photo
        // exists.
        assertFalse(member.photos.get(0).vault);
        assertEquals(member.photos.get(0).seed, member.mainSeed);

        type(screen, R.id.basicInfoDob, "1990-05-04");
        type(screen, R.id.basicInfoHeight, "181");
        type(screen, R.id.basicInfoWeight, "77");
        // Malaysia is found by its label because its position depends on the list the server
        // returned.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Malaysia".equals(countries.getItemAtPosition(i).toString())) {
                countries.setSelection(i);
            }
        }
        // toolbarGo sends the fields; the screen finishes only after the save.
        screen.findViewById(R.id.toolbarGo).performClick();
        waitUntil("basic info closed", screen::isFinishing);
        assertEquals("1990-05-04", member.profile.get("dob"));
        assertEquals("181", member.profile.get("height"));
        assertEquals("77", member.profile.get("weight"));
        assertEquals("Malaysia", member.profile.get("country"));
    }

    @Test
    public void oldAccountRegistersWithToken() {
        String name = "old" + newMember().username;
        // The account is added through addSsoAccount; logging in with it must set app on the
        // server record and, like a fresh registration, open basic info over main.
        String id = server().addSsoAccount(name, "pw-old");

        LoginActivity login = startApp();
        submit(login, R.id.loginUsername, name);
        waitUntil("login form", () -> shown(login, R.id.loginPassword));
        submit(login, R.id.loginPassword, "pw-old");
        waitForStart(BasicInfoActivity.class, MainActivity.class);
        assertTrue(server().member(id).app);
        assertTrue(MainApplication.isLoggedIn());
    }

    @Test
    public void oldAccountSetsNewPassword() {
        Account member = newMember();
        // With the flag set, the correct password leads to a third form instead of the main
        // screen.
        server().setNeedsNewPassword(member.id, true);

        LoginActivity login = startApp();
        submit(login, R.id.loginUsername, member.username);
        waitUntil("login form", () -> shown(login, R.id.loginPassword));
        submit(login, R.id.loginPassword, member.password);
        waitUntil("new password form", () -> shown(login, R.id.loginNewPassword));
        assertEquals("Your account needs a new password.", text(login, R.id.loginMessage));
        submit(login, R.id.loginNewPassword, "new-pw");
        waitForStart(MainActivity.class);
        // The new password replaces the old one on the server and clears the flag.
        assertEquals("new-pw", server().member(member.id).password);
        assertFalse(server().member(member.id).needsNewPassword);
    }

    @Test
    public void failedUploadIsReported() throws Exception {
        // Already logged in, so basic info opens directly without the login screen.
        Account member = startLoggedIn(newMember());
        BasicInfoActivity screen = launch(BasicInfoActivity.class);

        // Item 1 is the gallery, which answers with the picked address in the result's data.
        pickPhoto(1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, jpeg());
        // The session ends on the server before the picture arrives.
        MainApplication.getApiClient().execLogOut().toBlocking().first();
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil("failure shown", () -> "The photo could not be uploaded".equals(text(screen, R.id.basicInfoUploadText)));
        // Nothing may reach the member's photos after the failure.
        assertTrue(server().member(member.id).photos.isEmpty());
    }

    // HELPERS

    /**
     * The app's start with nobody logged in: MainService finds no session and the main screen
     * hands over to the login screen.
     */
    private LoginActivity startApp() {
        // Main is started without a session and must start the login screen, then finish.
        ActivityController<MainActivity> main = started(MainActivity.class, new Intent(app(), MainActivity.class));
        Intent intent = waitForStart(LoginActivity.class);
        // The main screen finished itself; the system destroys it.
        assertTrue(main.get().isFinishing());
        // The controller plays that part, running pause, stop and destroy in the order the
        // lifecycle requires.
        main.pause().stop().destroy();
        return launch(LoginActivity.class, intent);
    }

    /**
     * Accepts the photo rules shown on the first opening, then picks the camera (0) or the
     * gallery (1).
     */
    private void pickPhoto(int choice) {
        // The rules dialog comes first; accepting it and idling lets the screen show the picker,
        // which must be a different dialog that is showing.
        AlertDialog rules = (AlertDialog) ShadowDialog.getLatestDialog();
        rules.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker != rules && picker.isShowing());
        // The choice is passed as both position and id, so the row is selected the way a tap would
        // select it.
        picker.getListView().performItemClick(null, choice, choice);
        idle();
    }

    /**
     * The screens the app started, the latest first; returns the intent of the latest. Other
     * screens the app asks for on its start (the location permission request) are passed over.
     */
    private Intent waitForStart(Class<?>... screens) {
        // Each check takes one started intent; intents without a component, such as the permission
        // request, are dropped, and collecting stops at exactly as many screens as were asked for.
        List<Intent> started = new ArrayList<>();
        waitUntil("screens started", () -> {
            Intent next = nextStartedActivity();
            if (next != null && next.getComponent() != null) {
                started.add(next);
            }
            return started.size() == screens.length;
        });
        // Because started.get(i) must match screens[i], callers list screens newest first;
        // registration passes BasicInfoActivity, MainActivity because main was started first.
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), started.get(i).getComponent().getClassName());
        }
        return started.get(0);
    }

    /**
     * The picture a camera or gallery app leaves at the address it hands back.
     */
    private static InputStream jpeg() throws Exception {
        // A small RGB image encoded with ImageIO, so the app receives a real JPEG; each call
        // builds a new stream because a stream that has been read is used up.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xC2185B);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return new ByteArrayInputStream(jpeg.toByteArray());
    }

    /**
     * Sets the text only; nothing is submitted.
     */
    private static void type(Activity screen, int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
    }

    /**
     * Types the value, presses the one login button, then idles so the work posted by the click
     * runs before the test checks anything.
     */
    private void submit(LoginActivity login, int field, String value) {
        type(login, field, value);
        login.findViewById(R.id.loginButton).performClick();
        idle();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Turned into a String so it can be compared with equals against the expected messages.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
