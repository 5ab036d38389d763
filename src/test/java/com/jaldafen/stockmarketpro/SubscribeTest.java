/*
 * Drives the subscribe flow through the UI. Each test opens the home screen, picks Subscribe from
 * its menu and fills in the form. A local HTTP server runs on a free port for each test, and
 * AppConfig.AD_MANAGER_URL points the app at it. The tests then check the toast shown, what the
 * server received, the user id stored on the device, and how the screen looks when it is opened
 * again.
 */
package com.jaldafen.stockmarketpro;

import static com.jaldafen.stockmarketpro.MainActivityTest.launch;
import static com.jaldafen.stockmarketpro.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jaldafen.stockmarketpro.ads.AdManagerDatabaseHandler;

import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AdManagerServer;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    private AdManagerServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick any free port, and url() reports the port it chose.
        server = new AdManagerServer(0);
        AppConfig.AD_MANAGER_URL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the Subscribe screen from a new home screen. */
    private static SubscribeActivity open() {
        MainActivity main = launch();
        // Runs the main looper's pending tasks so the home screen has settled before its menu is
        // clicked.
        ShadowLooper.idleMainLooper();
        return open(main);
    }

    /** Opens the Subscribe screen from the home screen's menu, as the user does. */
    static SubscribeActivity open(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.actionSubscribe);
        // Robolectric only records the intent from the menu handler, so the activity is built from
        // that intent, and setup() takes it through create, start and resume.
        return Robolectric.buildActivity(SubscribeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void submit(SubscribeActivity activity, String name, String email) {
        ((EditText) activity.findViewById(R.id.editTextName)).setText(name);
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
        activity.findViewById(R.id.buttonSave).performClick();
    }

    @Test
    public void formChecksEachField() {
        SubscribeActivity activity = open();
        // Each row holds a name, an email and the expected toast. One activity is reused, so each
        // check reads the toast left by the submit just before it.
        String[][] cases = {{"", "a@b.example", "Please enter your name!"}, {"Al", "a@b.example", "Please enter valid name!"},
                {"Alice", "", "Please enter Email ID!"}, {"Alice", "alice.example", "Please enter valid Email ID!"}};
        for (String[] c : cases) {
            submit(activity, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No case that fails a check may reach the server.
        assertEquals(0, server.subscribers.size());
    }

    @Test
    public void validFormSubscribesWithThePushToken() {
        SubscribeActivity activity = open();
        submit(activity, "Alice", "alice@mail.example");
        // A valid form ends with the activity finishing itself, so the test waits for that before
        // checking the result.
        waitFor(activity::isFinishing);
        assertEquals("Thank you for subscribing with us!", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.subscribers.get("alice@mail.example");
        assertEquals("Alice", sent.get("name"));
        assertEquals("com.jaldafen.stockmarketpro", sent.get("app"));
        // FirebaseMessaging keeps a single instance with one token, so this call returns the same
        // token the activity sent.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), sent.get("fcmToken"));
        // The server numbers subscribers in insertion order from 1, so the first email gets user
        // id 1, which the activity saves.
        assertEquals(1, new AdManagerDatabaseHandler(RuntimeEnvironment.getApplication()).getUser().USER_ID);

        // A fresh home screen still finds the saved user. The name field is therefore locked, the
        // email is filled in and the report section is shown.
        SubscribeActivity again = open();
        assertFalse(again.findViewById(R.id.editTextName).isEnabled());
        assertEquals("alice@mail.example", ((EditText) again.findViewById(R.id.editTextEmail)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.constraintLayoutReport).getVisibility());
    }

    @Test
    public void noServerAsksToCheckConnectivity() {
        // With the server stopped before the form is sent, the request cannot connect.
        server.stop();
        SubscribeActivity activity = open();
        submit(activity, "Alice", "alice@mail.example");
        // On that failure the activity shows a connectivity toast and does not finish, so the test
        // waits for the toast instead.
        waitFor(() -> "Please check connectivity!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new AdManagerDatabaseHandler(RuntimeEnvironment.getApplication()).isSubscribed());
    }
}
