/*
 * Drives the app's start-up screens under Robolectric, from the launcher's splash screen through
 * the licence agreement, sign-in and dealer details to the main tab screen. Each test resets
 * shared state, grants the permissions the main screen asks for, then steps from screen to screen
 * with next(), which builds the activity the previous screen asked to start and drains the main
 * looper. launch() builds the splash screen from the package's launch intent and advances the
 * clock one second so its delayed hand-off fires. Assertions read stored values through Utility
 * and the login flag on ETController, so steps must run in the order the screens would.
 */
package com.jd.registration.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.registration.TestState;
import com.jd.registration.controller.ETController;
import com.jd.registration.utils.Utility;
import com.wellatec.jdlinkdealer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Launcher, licence agreement, sign-in and dealer details. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    /**
     * Application context used by every step, taken again in each setUp after the state reset.
     */
    private Context app;

    /**
     * TestState.reset() runs first, then the static login flag on ETController is cleared by hand,
     * since two tests assert how sign-in changes it.
     */
    @Before
    public void setUp() {
        TestState.reset();
        ETController.IS_LOGGED_IN = false;
        app = RuntimeEnvironment.getApplication();
        grantPermissions();
    }

    /** The user has granted what the main screen asks for. */
    static void grantPermissions() {
        // Grants on the application's shadow, so every activity built afterwards sees these five
        // permissions as already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the screen the given one started last, as the host would, and runs its posted work. */
    static Activity next(Activity from) {
        // Consumes the next start request recorded on the shadow; if the screen started nothing
        // this is null and the next line fails with a NullPointerException rather than an
        // assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Resolves the target class from the intent's component name, so any screen can be
            // followed without the caller naming its type.
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The original intent is passed on so its extras reach the new screen, and setup()
            // takes it through create, start and resume.
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            // Drains work the screen posted during setup, so anything it queues on resume has run
            // before the caller asserts.
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            // A component naming a class not on the classpath fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /**
     * Builds the splash screen exactly as the launcher icon would and checks that it starts
     * nothing at once but moves on within one second of looper time.
     */
    private Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // Right after setup no next screen has been requested; the hand-off waits for the clock.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing the main looper by one second runs the splash screen's delayed task, which
        // requests the next screen and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void firstStartAsksForTheAgreementThenALaterStartGoesToSignIn() {
        Activity licence = next(launch());
        assertTrue(licence instanceof LicenseAgreementActivity);
        CheckBox agree = licence.findViewById(R.id.mChkAgree);
        Button ok = licence.findViewById(R.id.mBtnOkLicence);
        // OK starts disabled, and a click on it then neither starts a screen nor stores the
        // agreement.
        assertFalse(ok.isEnabled());
        ok.performClick();
        assertNull(shadowOf(licence).getNextStartedActivity());
        assertFalse(Utility.getIsLicenceAgreed(app));

        // Three clicks toggle the box on, off and on, checking the button tracks each state, so it
        // ends checked before OK is pressed.
        agree.performClick();
        assertTrue(ok.isEnabled());
        agree.performClick();
        assertFalse(ok.isEnabled());
        agree.performClick();
        ok.performClick();
        assertTrue(Utility.getIsLicenceAgreed(app));
        assertTrue(licence.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(licence).getNextStartedActivity().getComponent().getClassName());

        // A second launch reads the stored agreement and skips the licence screen; the result is
        // only inspected, not built with next().
        Activity splash = launch();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInWithoutDealerDetailsAsksForThemAndRefusesBadOnes() {
        Utility.setIsLicenceAgreed(app, true);
        Activity login = next(launch());
        assertTrue(login instanceof LoginActivity);
        // Sign-in completes during setup and the looper drain, with no click, and has already
        // finished itself.
        assertTrue(login.isFinishing());
        assertTrue(ETController.IS_LOGGED_IN);
        Activity details = next(login);
        assertTrue(details instanceof DealerDetailsActivity);

        EditText shop = details.findViewById(R.id.mEtDealerShipName);
        EditText name = details.findViewById(R.id.mEtDealerName);
        EditText mob = details.findViewById(R.id.mEtDealerMobNo);
        Button save = details.findViewById(R.id.mBtnSaveDealerDetails);
        // The name box is left blank, so the save click puts the empty-field error on that box.
        shop.setText("Green Farm Machines");
        mob.setText("9876543210");
        save.performClick();
        assertEquals(app.getString(R.string.field_cannot_be_empty_label), name.getError().toString());
        name.setText("Ravi Kumar");
        // Nine digits, one short of the ten used elsewhere, is refused as an invalid mobile
        // number; nothing is stored and no screen is started.
        mob.setText("987654321");
        save.performClick();
        assertEquals(app.getString(R.string.mobile_number_invalid_label), mob.getError().toString());
        assertFalse(Utility.isDealerDataPresent(app));
        assertNull(shadowOf(details).getNextStartedActivity());

        // With the ten-digit number restored the save goes through: a toast confirms, both values
        // are stored and the form hands on to the main screen.
        mob.setText("9876543210");
        save.performClick();
        assertEquals(app.getString(R.string.changes_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi Kumar", Utility.getDealerNameInSharedPrefs(app));
        assertEquals("9876543210", Utility.getDealerNoInSharedPrefs(app));
        assertTrue(details.isFinishing());
        assertTrue(next(details) instanceof MainTabActivity);

        // with the details stored, sign-in goes straight to the main screen
        Activity login2 = next(launch());
        // Two hops from the splash: the first next() builds sign-in, and sign-in's own next start
        // is now the main screen.
        assertTrue(next(login2) instanceof MainTabActivity);
    }

    @Test
    public void signInWithoutDataConnectionShowsTheDataConnectionDialog() {
        Utility.setIsLicenceAgreed(app, true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow connectivity manager reports no data connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity login = next(launch());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.data_conn_off_msg),
                ((TextView) dialog.findViewById(R.id.tv_dialog)).getText().toString());
        // While the dialog is up nothing is started and the login flag stays false.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(ETController.IS_LOGGED_IN);
        dialog.findViewById(R.id.btn_no).performClick();
        assertTrue(login.isFinishing());
    }
}
