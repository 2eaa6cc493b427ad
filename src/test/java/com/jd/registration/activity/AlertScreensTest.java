/*
 * Drives the alert screen, its log screens and the alert notification through Robolectric, with
 * real SMS handling. setUp resets static state, runs AsyncTasks inline and stores a licensed
 * dealer. It then adds a customer with a tractor and a combine and delivers two alert SMS, leaving
 * three unseen alerts: two on the tractor and one on the combine. Helpers start screens from the
 * intents the app starts and read list rows, tiles and icons. The tests follow the unseen counts
 * through the tiles, drawer rows, notification and badge.
 */
package com.jd.registration.activity;

import static com.jd.registration.sms.IncomingSmsTest.COMBINE_DEV;
import static com.jd.registration.sms.IncomingSmsTest.CUST_NO;
import static com.jd.registration.sms.IncomingSmsTest.TRACTOR_DEV;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jd.registration.controller.ETController;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.TestState;
import com.jd.registration.sms.IncomingSmsTest;
import com.jd.registration.utils.BadgeUtils;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.NotificationUtils;
import com.jd.registration.utils.Utility;
import com.wellatec.jdlinkdealer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** The alert screen, the alert logs and the notification. */
@RunWith(RobolectricTestRunner.class)
public class AlertScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // AsyncTasks run at once on the calling thread, so their results are in place when a click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        Utility.setIsLicenceAgreed(app, true);
        Utility.setDealerShipNameInSharedPrefs(app, "Green Fields");
        Utility.setDealerNameInSharedPrefs(app, "Ravi");
        Utility.setDealerNoInSharedPrefs(app, "9000000001");
        // TestState.reset leaves boolean statics alone, so the sign-in flag is cleared here.
        ETController.IS_LOGGED_IN = false;
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IncomingSmsTest.addCustomerWithMachines(app);
        // tractor: SIM and oil pressure alerts; combine: service due
        IncomingSmsTest.deliver(app, CUST_NO, IncomingSmsTest.wire("D:0,1,1,0,9," + TRACTOR_DEV + ",1234,01012024,101010"));
        IncomingSmsTest.deliver(app, CUST_NO, IncomingSmsTest.wire("D:9,9,9,9,1," + COMBINE_DEV + ",300,02012024,080000"));
    }

    /**
     * Runs what is queued on the main looper now, without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a screen from the intent that started it, as the host would. */
    private static ActivityController<? extends Activity> start(Intent intent) {
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            idle();
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next screen
        // started.
        return start(shadowOf(from).getNextStartedActivity()).get();
    }

    /** From the launcher through sign-in to the main screen. */
    private ActivityController<? extends Activity> signIn() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // One second of clock lets the splash screen's delayed start of the next screen run, and
        // that screen in turn starts the one returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return start(shadowOf(next(splash)).getNextStartedActivity());
    }

    private static String row(Activity a, int list, int viewId) {
        ListView l = a.findViewById(list);
        TextView t = l.getAdapter().getView(0, null, l).findViewById(viewId);
        // A hidden count view reads as "", which the tests use to mean no unseen count.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static String tile(Activity a, int id) {
        TextView t = a.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static int icon(Activity a, int id) {
        // The resource id the ImageView's drawable was created from, so the red and green icons
        // can be told apart.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void pick(Activity a, int list) {
        ListView l = a.findViewById(list);
        // The click goes to position 0, the first machine of that list, without any row view.
        l.performItemClick(null, 0, 0);
        idle();
    }

    private Notification notification() {
        // Null once the app has cancelled it, as after the last unseen alert is seen.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999);
    }

    private Activity alertScreen() {
        // Opens the alert screen for the setUp customer, whose id is passed as a String extra.
        String id = String.valueOf(CustomerDBUtils.getInstance(app).getCustomerByPhoneNo(CUST_NO).getCust_id());
        Activity alert = Robolectric.buildActivity(AlertActivity.class, new Intent(app, AlertActivity.class)
                .putExtra(Constants.KEY_SELECTED_CUSTOMER_ID_FROM_ALERT_TAB, id)).setup().get();
        idle();
        return alert;
    }

    @Test
    public void alertScreenShowsUnseenCountsTilesAndCall() {
        Activity alert = alertScreen();
        DrawerLayout drawer = alert.findViewById(R.id.drawer_parent_layout_alert);
        // Before any machine is picked the drawer is open, and each row carries its machine's
        // unseen count from the two setUp messages.
        assertTrue(drawer.isDrawerOpen(alert.findViewById(R.id.drawer_ll_alert)));
        assertEquals("2", row(alert, R.id.mDrawerListViewAlertTractor, R.id.tv_drawer_layout_alert_count));
        assertEquals("1", row(alert, R.id.mDrawerListViewAlertCombine, R.id.tv_drawer_layout_alert_count));

        pick(alert, R.id.mDrawerListViewAlertCombine);
        // A tile shows the chosen machine's unseen count beside a red icon; a tile without alerts
        // hides its count and keeps a green icon.
        assertEquals("1", tile(alert, R.id.txt_service_due));
        assertEquals("", tile(alert, R.id.txt_engine_oil_low));
        assertEquals(R.drawable.service_due_red, icon(alert, R.id.img_service_due));
        assertEquals(R.drawable.engine_oil_pressure_green, icon(alert, R.id.img_engine_oil_low));

        pick(alert, R.id.mDrawerListViewAlertTractor);
        assertEquals("1", tile(alert, R.id.txt_engine_oil_low));
        assertEquals("1", tile(alert, R.id.txt_sim_card_change));
        assertEquals("", tile(alert, R.id.txt_service_due));
        assertEquals(R.drawable.engine_oil_pressure_red, icon(alert, R.id.img_engine_oil_low));
        assertEquals(R.drawable.no_sim_red, icon(alert, R.id.img_sim_card_change));
        assertEquals(R.drawable.coolant_temp_green, icon(alert, R.id.img_eng_coolent_temp));
        assertEquals(R.drawable.gps_antena_tamp_green, icon(alert, R.id.img_gps_ant_tamp));
        assertEquals(R.drawable.service_due_green, icon(alert, R.id.img_service_due));

        // a new alert while the screen is open shows at once, on the tiles of the machine shown
        IncomingSmsTest.deliver(app, CUST_NO, IncomingSmsTest.wire("D:9,9,9,1,9," + TRACTOR_DEV + ",1240,01012024,111010"));
        assertEquals("1", tile(alert, R.id.txt_eng_coolent_temp));
        assertEquals(R.drawable.coolant_temp_red, icon(alert, R.id.img_eng_coolent_temp));
        assertEquals("", tile(alert, R.id.txt_service_due));
        // The tractor's row count goes from 2 to 3 with the new alert.
        assertEquals("3", row(alert, R.id.mDrawerListViewAlertTractor, R.id.tv_drawer_layout_alert_count));

        alert.findViewById(R.id.img_call_customer).performClick();
        // The call button starts ACTION_CALL straight to the customer's number, which the
        // CALL_PHONE permission granted in setUp allows.
        Intent call = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + CUST_NO, call.getDataString());
    }

    private Activity openLog(Activity alert, int list, int tileId) {
        pick(alert, list);
        alert.findViewById(tileId).performClick();
        Activity log = next(alert);
        // Hands RESULT_CANCELED back to the alert screen, as pressing back on the log would, so
        // the alert screen updates its tiles and counts from what the log marked seen.
        shadowOf(alert).receiveResult(log.getIntent(), Activity.RESULT_CANCELED, null);
        idle();
        return log;
    }

    @Test
    public void tileOpensItsLogWhichMarksSeenAndLowersNotificationAndBadge() {
        Activity alert = alertScreen();
        // Worked count: three alerts are unseen at the start, and opening the tractor's
        // oil-pressure log marks one seen, so the notification count, the badge count and the
        // notification's number all go from 3 to 2.
        Activity log = openLog(alert, R.id.mDrawerListViewAlertTractor, R.id.ll_parent_engine_oil_low);
        assertTrue(log instanceof AlertLogActivityTractor);
        ListView rows = log.findViewById(R.id.list_view_alert_detail);
        assertEquals(1, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        // An unseen entry is drawn on this background colour; the last log opened below shows a
        // seen entry with no background.
        assertEquals(0xFFC0C0C0, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(app.getString(R.string.active_label), ((TextView) first.findViewById(R.id.tv_alert_status)).getText());
        assertEquals(2, NotificationUtils.getNotificationCountFromSharedPrefs(app));
        assertEquals(2, BadgeUtils.getBadgeCountFromSharedPrefs(app));
        assertEquals(2, notification().number);
        assertEquals("", tile(alert, R.id.txt_engine_oil_low));
        assertEquals("1", row(alert, R.id.mDrawerListViewAlertTractor, R.id.tv_drawer_layout_alert_count));

        // The combine's service-due log takes the counts from 2 to 1.
        log = openLog(alert, R.id.mDrawerListViewAlertCombine, R.id.ll_parent_service_due);
        assertTrue(log instanceof AlertLogActivityCombine);
        assertEquals(1, ((ListView) log.findViewById(R.id.list_view_alert_detail)).getAdapter().getCount());
        assertEquals(1, BadgeUtils.getBadgeCountFromSharedPrefs(app));
        assertEquals("", row(alert, R.id.mDrawerListViewAlertCombine, R.id.tv_drawer_layout_alert_count));

        // The last unseen alert, the SIM one, brings the counts to 0 and cancels the notification.
        openLog(alert, R.id.mDrawerListViewAlertTractor, R.id.ll_parent_sim_card_change);
        assertEquals(0, NotificationUtils.getNotificationCountFromSharedPrefs(app));
        assertEquals(0, BadgeUtils.getBadgeCountFromSharedPrefs(app));
        assertNull(notification());

        // seen alerts come back on the plain row
        log = openLog(alert, R.id.mDrawerListViewAlertTractor, R.id.ll_parent_engine_oil_low);
        rows = log.findViewById(R.id.list_view_alert_detail);
        assertNull(rows.getAdapter().getView(0, null, rows).getBackground());
        assertEquals(0, BadgeUtils.getBadgeCountFromSharedPrefs(app));
    }

    @Test
    public void notificationOpensTheActivityLogTabAndAfterExitSignInComesFirst() throws Exception {
        // signIn takes the app from the splash screen through login to a running MainTabActivity.
        ActivityController<? extends Activity> controller = signIn();
        MainTabActivity main = (MainTabActivity) controller.get();
        // Tab 0 is selected first, so a move to tab 1 below can only come from the tap.
        main.mTabViewPager.setCurrentItem(0);

        notification().contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), tapped.getComponent().getClassName());
        int toTheRunningScreen = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // These flags make the tap reuse a running MainTabActivity instead of stacking a new one,
        // and newIntent delivers it that way.
        assertEquals(toTheRunningScreen, tapped.getFlags() & toTheRunningScreen);
        controller.newIntent(tapped);
        idle();
        assertEquals(1, main.mTabViewPager.getCurrentItem());
        // With no running screen, a fresh MainTabActivity built from the same intent also opens on
        // tab 1 and stays open.
        MainTabActivity opened = (MainTabActivity) start(tapped).get();
        assertEquals(1, opened.mTabViewPager.getCurrentItem());
        assertFalse(opened.isFinishing());

        main.onBackPressed();
        // Back opens a dialog, and its logout button ends the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLogout).performClick();
        assertTrue(main.isFinishing());
        notification().contentIntent.send();
        // After logout the tapped screen finishes at once and starts LoginActivity, marked as
        // coming from the notification; after signing in, the main screen opens on tab 1 again.
        Activity again = start(shadowOf(app).getNextStartedActivity()).get();
        assertTrue(again.isFinishing());
        Activity login = next(again);
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.getIntent().getBooleanExtra(Constants.KEY_FLAG_STARTED_APP_FROM_NOTIFICATION_RESENT_TO_LOGIN, false));
        assertEquals(1, ((MainTabActivity) next(login)).mTabViewPager.getCurrentItem());
    }
}
