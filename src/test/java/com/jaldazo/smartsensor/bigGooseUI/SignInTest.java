/*
 * Tests cover the sign-in screens. GetEmail rejects empty or malformed addresses and stores a
 * valid one trimmed. The terms screen either logs off, blanking the stored email and password, or
 * accepts, which refills the store from the server and opens the home screen. Account values go
 * through NetworkUtil's shared-preference helpers, so each test sets only the keys it needs.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jaldazo.smartsensor.ContentProvider.*;
import com.jaldazo.smartsensor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServerStandIn;

import static com.jaldazo.smartsensor.utils.NetworkUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void getEmailRefusesAnEmptyOrMalformedEmailAndKeepsAValidOne() {
        GetEmail screen = Robolectric.setupActivity(GetEmail.class);
        EditText field = screen.findViewById(R.id.editTextEmail);
        String errors = "";
        for (String entry : new String[]{"", "user@example", " user@example.com "}) {
            // Clearing the error before each entry keeps a leftover message from showing through.
            // A null error prints as "null" in the result.
            field.setError(null);
            field.setText(entry);
            screen.findViewById(R.id.btnEmailContinue).performClick();
            errors += field.getError() + "/" + getEmail(app) + "/";
        }
        assertEquals("This field is required//This email address is not valid//null/user@example.com/", errors);
        assertOpened(screen, TermsAndConditionActivity.class);
    }

    @Test
    public void logOffBlanksTheAccountAndAcceptRefillsTheStoreAndOpensTheHomeWithTheAccountsSensors() throws Exception {
        storeEmailPasswordSharedPref(app, "secret", CUR_PSWD);
        storeEmailPasswordSharedPref(app, "user@example.com", CUR_EMAIL);
        assertOpened(terms(R.id.btn_log_off_terms), introActivity.class);
        // An empty result means the email is "" and the password is "" too. A removed password key
        // would have given "?".
        assertEquals("", getEmail(app) + app.getSharedPreferences("JaldazoPrefsFile", 0).getString(CUR_PSWD, "?"));
        ServerStandIn server = HomeScreenTest.serve();
        try {
            // A blank device row is added first. The check after accept requires that no sensors
            // are available, so this row must either be gone or not count.
            app.getContentResolver().insert(DeviceContentContract.Notes.CONTENT_URI, new Devices().toContentValues());
            Activity terms = terms(R.id.btn_accept_terms);
            GetDataIntoDB store = new GetDataIntoDB(app);
            assertFalse(store.areSensorsAvailable() || alreadyCheckedIn(app));
            // Two seconds of looper time let the check-in finish and the home screen start.
            HomeScreenTest.idle(2000);
            assertTrue(alreadyCheckedIn(app));
            assertOpened(terms, NavigationDrawerActivity.class);
            // Ten notifications mark the refill as done, the same count fillStore waits for.
            HomeScreenTest.await(() -> store.getAllNotifications().size() == 10);
            RecyclerView sensors = HomeScreenTest.tapSensorsTile().findViewById(R.id.recycler_view_list);
            assertEquals(2, sensors.getAdapter().getItemCount());
        } finally {
            // This also closes the home opened by tapSensorsTile inside the try.
            HomeScreenTest.closeHomes();
            server.stop();
        }
    }

    /** Opens the terms over their dialog, checks the text and taps the button. */
    private static Activity terms(int button) {
        Activity terms = Robolectric.setupActivity(TermsAndConditionActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Fails before the button is pressed if no dialog is showing or the terms text is missing.
        assertTrue(HomeScreenTest.texts(terms.getWindow().getDecorView(), R.id.txt_terms).startsWith("Terms of Use"));
        terms.findViewById(button).performClick();
        return terms;
    }

    private static void assertOpened(Activity from, Class<?> screen) {
        // This reads the first activity the screen started, and also requires that the screen is
        // finishing.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }
}
