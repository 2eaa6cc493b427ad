/*
 * Drives the app under Robolectric from its launcher through sign-in to the main tab screen, and
 * checks the tabs, navigation drawer, toolbar menu, exit dialog, customer tab and activity tab
 * against a seeded database. Each test clears shared state in setUp, routes AsyncTask work to a
 * paused executor, seeds customers, machines and alerts through the database singletons, and then
 * calls openMain. Background tasks and main-looper messages only move when the test drains them,
 * so the helpers settle, type and chooseCategory run both before any list is read. Lists are
 * checked through their adapter's Customer items, not through the text on screen.
 */
package com.jd.registration.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.jd.registration.TestState;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.AlertDBUtilsCombine;
import com.jd.registration.database.AlertDBUtilsTractor;
import com.jd.registration.database.CombineDBUtils;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.AlertCombine;
import com.jd.registration.model.AlertTractor;
import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.Utility;
import com.wellatec.jdlinkdealer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** The main screen, its drawer and menu, the customer tab and the activity-log tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Application context from Robolectric, used for every preference and database singleton, so
     * all of them share one store per test.
     */
    private Context app;
    /**
     * Holds every AsyncTask submitted after setUp until runAll is called, so the test decides when
     * database loads and their results land.
     */
    private PausedExecutorService background;
    /**
     * Kept after seeding so later assertions can look up database rows by the ids assigned on
     * insert.
     */
    private Customer anil, suresh;

    @Before
    public void setUp() {
        // IS_LOGGED_IN is static and outlives a test, so it is cleared here; the exit-dialog
        // checks can then tell that sign-in set it to true.
        TestState.reset();
        ETController.IS_LOGGED_IN = false;
        app = RuntimeEnvironment.getApplication();
        StartAndSignInTest.grantPermissions();
        background = new PausedExecutorService();
        // Must run before any activity is built, or the main screen's first loads would go to the
        // normal executor instead of the paused one.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Utility.setIsLicenceAgreed(app, true);
        // The dealership settings check later reads these preset values back from the settings
        // screen's fields.
        Utility.setDealerShipNameInSharedPrefs(app, "Green Farm Machines");
        Utility.setDealerNameInSharedPrefs(app, "Ravi Kumar");
        Utility.setDealerNoInSharedPrefs(app, "9876543210");
    }

    /** Runs the app from its launcher through sign-in to the main screen. */
    private MainTabActivity openMain() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // Advances the paused main looper's clock by one second, so delayed work posted by the
        // splash runs before next looks for the activity it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // next is applied twice, following the activity each step starts; the cast below fails
        // unless the second one is the main tab screen.
        Activity main = StartAndSignInTest.next(StartAndSignInTest.next(splash));
        settle();
        return (MainTabActivity) main;
    }

    private void settle() {
        // A task's result is posted to the main looper, and that handler may submit another task,
        // so each round runs queued tasks and then drains the looper; a chain longer than four
        // rounds would still be pending afterwards.
        for (int i = 0; i < 4; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Customer customer(String name, String location, String phone) {
        Customer c = new Customer();
        c.setCust_name(name);
        c.setLocation(location);
        c.setCust_phone_no(phone);
        // insertCustomer returns the new row id as a long, which is narrowed to int; the machines
        // seeded next take this id as their owner.
        c.setCust_id((int) CustomerDBUtils.getInstance(app).insertCustomer(c));
        return c;
    }

    private void tractor(Customer c, String serial, int registered, int alerts) {
        Tractor t = new Tractor();
        t.setSerial_no(serial);
        // The device number is built from the serial with a fixed prefix, so each tractor gets a
        // distinct one: "SR100" gives "99SR100".
        t.setTele_device_no("99" + serial);
        t.setCust_id(c.getCust_id());
        t.setCust_name(c.getCust_name());
        // 0 seeds an unregistered tractor, which is what puts the not-registered icon on its
        // owner's row in the customer tab.
        t.setRegistration_status(registered);
        t.setTractor_id((int) TractorDBUtils.getInstance(app).insertTractor(t));
        for (int i = 0; i < alerts; i++) {
            // Adding i to the time argument gives each alert of one machine a different value, so
            // two alerts for SR100 are stored as two entries.
            AlertTractor a = AlertDBUtilsTractor.getInstance(app).getReadyAlert(t, "01-01-2024", "10:00", 1700000000L + i, "5", "1");
            a.setAlert_type("service_due");
            AlertDBUtilsTractor.getInstance(app).insertAlert(a);
        }
    }

    private void combine(Customer c, String name, int alerts) {
        Combine m = new Combine();
        m.setCombine_name(name);
        m.setTele_device_no("88" + name);
        m.setCust_id(c.getCust_id());
        m.setCust_name(c.getCust_name());
        m.setRegistration_status(1);
        m.setCombine_id((int) CombineDBUtils.getInstance(app).insertCombine(m));
        for (int i = 0; i < alerts; i++) {
            AlertCombine a = AlertDBUtilsCombine.getInstance(app).getReadyAlert(m, "01-01-2024", "10:00", 1700000100L + i, "5", "1");
            a.setAlert_type("service_due");
            AlertDBUtilsCombine.getInstance(app).insertAlert(a);
        }
    }

    /** Anil: unregistered tractor SR100 (2 alerts), combine CMB1 (1 alert); ravi: nothing; Suresh: tractor SR200 (1 alert). */
    private void seed() {
        // Customers are inserted in an order that is neither alphabetical nor by alert count, so
        // the list orders the tests expect cannot come from insertion order; the lowercase name
        // checks that sorting ignores case.
        suresh = customer("Suresh", "Pune", "9000000003");
        customer("ravi", "Pune", "9000000002");
        anil = customer("Anil", "Nashik", "9000000001");
        tractor(anil, "SR100", 0, 2);
        combine(anil, "CMB1", 1);
        tractor(suresh, "SR200", 1, 1);
    }

    /**
     * Reads adapter items rather than child views, so rows scrolled off screen are counted too.
     */
    private ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Customer) list.getItemAtPosition(i)).getCust_name());
        }
        return names;
    }

    private View row(ListView list, int position) {
        // Draining the looper lets a pending layout pass create the child views. getChildAt
        // indexes visible children, which match adapter positions only while the list is at its
        // top.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    private void type(EditText field, String text) {
        // setText fires the field's text watchers at once; settle then lets any filtering work
        // they queued finish.
        field.setText(text);
        settle();
    }

    /** Long-press on the search field, then pick a category in the list it opens. */
    private void chooseCategory(EditText field, String category) {
        // The long click must be handled, or getLatestDialog below would return whatever dialog
        // was shown before.
        assertTrue(field.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position is looked up in the controller's own category list, so the test does not
        // depend on the order in which categories are offered.
        choices.performItemClick(null, ETController.getSearchItemListCust().indexOf(category), 0);
        settle();
    }

    /** Robolectric draws no frames; the drawer's slide moves on in computeScroll, as a frame would do. */
    private void frames(DrawerLayout drawer) {
        // 40 steps of 20 ms give 800 ms of fake time, and computeScroll moves the drawer's slide
        // one step each time.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private String startedClass(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so successive calls
        // see successive starts.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenTabsDrawerMenuAndExit() {
        seed();
        MainTabActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The main screen opens on the second tab, the activity tab.
        assertEquals(1, main.mTabViewPager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        tabs.getTabAt(0).view.performClick();
        assertEquals(0, main.mTabViewPager.getCurrentItem());
        tabs.getTabAt(1).view.performClick();
        assertEquals(1, main.mTabViewPager.getCurrentItem());

        DrawerLayout drawer = main.findViewById(R.id.drawer_parent_layout_main_tab);
        View panel = main.findViewById(R.id.drawer_rl_main_tab);
        // Opened without animation so its items can be clicked at once; the drawer stays open
        // through the menu checks, as asserted before Back is pressed.
        drawer.openDrawer(panel, false);
        main.findViewById(R.id.mTvTermsOfUse).performClick();
        Activity terms = StartAndSignInTest.next(main);
        assertTrue(terms instanceof LicenseAgreementHelpActivity);
        // A licence screen is built on its own so its loaded URL can be compared with the
        // terms-of-use screen's; both must load the same page.
        Activity licence = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        assertEquals(shadowOf((WebView) licence.findViewById(R.id.mWebView)).getLastLoadedUrl(),
                shadowOf((WebView) terms.findViewById(R.id.mWebView)).getLastLoadedUrl());

        main.findViewById(R.id.mTvDealerShipSettings).performClick();
        Activity settings = StartAndSignInTest.next(main);
        EditText dealerName = settings.findViewById(R.id.mEtDealerName);
        assertEquals("Ravi Kumar", dealerName.getText().toString());
        assertEquals("Green Farm Machines", ((EditText) settings.findViewById(R.id.mEtDealerShipName)).getText().toString());
        dealerName.setText("Mohan Rao");
        settings.findViewById(R.id.mBtnSaveDealerDetails).performClick();
        assertEquals("Mohan Rao", Utility.getDealerNameInSharedPrefs(app));
        // Saving writes the new name to preferences and finishes settings without starting another
        // screen.
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());

        main.findViewById(R.id.mTvExportMenu).performClick();
        assertEquals(ExportActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.mTvCheckForUpdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The update dialog is found by the tag the main screen shows it under; it is dismissed so
        // later getLatestDialog calls see only the exit dialog.
        DialogFragment update = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Auto check update frequency");
        assertTrue(update.getDialog().isShowing());
        update.dismiss();
        main.findViewById(R.id.mTvVersion).performClick();
        assertEquals("1.15 - 25-Jun-2021 - release - store", ShadowToast.getTextOfLatestToast());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_export, 0));
        assertEquals(ExportActivity.class.getName(), startedClass(main));

        // Back closes the open drawer; the menu's settings item opens it again
        assertTrue(drawer.isDrawerOpen(panel));
        main.onBackPressed();
        // Closing the drawer animates, so its frames are advanced before the closed state is
        // checked.
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(panel));
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(panel));
        main.onBackPressed();
        frames(drawer);

        // with the drawer closed, Back asks to exit; cancel stays, exit logs out and finishes
        main.onBackPressed();
        // With the drawer closed, Back shows this exit dialog instead of leaving.
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btnCancelLogout).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(ETController.IS_LOGGED_IN);
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLogout).performClick();
        assertFalse(ETController.IS_LOGGED_IN);
        assertTrue(main.isFinishing());
    }

    @Test
    public void customerTabListsSearchesByCategoryAndDeletesWithMachinesAndAlerts() {
        seed();
        MainTabActivity main = openMain();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).view.performClick();
        ListView list = main.findViewById(R.id.mListViewCust);
        // Sorted by name without regard to case, so the lowercase name falls between the other
        // two.
        assertEquals("[Anil, ravi, Suresh]", names(list).toString());
        // The first row's customer owns an unregistered tractor, so the icon has a drawable; the
        // third row's only tractor is registered, so it has none.
        assertNotNull(((ImageView) row(list, 0).findViewById(R.id.mIVNotRegister)).getDrawable());
        assertNull(((ImageView) row(list, 2).findViewById(R.id.mIVNotRegister)).getDrawable());

        main.findViewById(R.id.mIvSearchCustTabHeader).performClick();
        EditText search = main.findViewById(R.id.mEtCustTabSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The default category matches names ignoring case: "an" is found in "Anil" only.
        type(search, "an");
        assertEquals("[Anil]", names(list).toString());
        chooseCategory(search, "Search by Location");
        type(search, "pune");
        assertEquals("[ravi, Suresh]", names(list).toString());
        chooseCategory(search, "Search by Serial Number");
        // Serial search covers tractor serials, and the "cmb" step below shows it covers combine
        // names too.
        type(search, "sr2");
        assertEquals("[Suresh]", names(list).toString());
        type(search, "cmb");
        assertEquals("[Anil]", names(list).toString());
        chooseCategory(search, "Search by Mobile Number");
        // Every phone contains long runs of zeros, but "0002" appears only in the number ending in
        // 2.
        type(search, "0002");
        assertEquals("[ravi]", names(list).toString());
        // Clearing the text hides the field again and brings back all three customers.
        type(search, "");
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(3, list.getCount());
        // the serial number search ended with its category: a tap opens the customer
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(CustomerUpdateActivity.class.getName(), startedClass(main));

        // Long-pressing the first row, the customer in anil, opens the delete confirmation.
        assertTrue(row(list, 0).performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_delete_machine).performClick();
        settle();
        assertEquals("[ravi, Suresh]", names(list).toString());
        // The activity tab is refreshed by the delete too; the remaining customers are ordered
        // with 1 unseen alert ahead of 0.
        assertEquals("[Suresh, ravi]", names((ListView) main.findViewById(R.id.drawer_list_view_alert)).toString());
        assertNull(CustomerDBUtils.getInstance(app).getCustomerByID(String.valueOf(anil.getCust_id())));
        // These lookups return null, not an empty list, once a customer has no machines.
        assertNull(TractorDBUtils.getInstance(app).getTractorsOfCust(anil));
        assertNull(CombineDBUtils.getInstance(app).getCombinesOfCust(anil));
        ArrayList<Customer> both = new ArrayList<>();
        both.add(anil);
        both.add(suresh);
        // The map from getUnseenAlertsForAllCusts has no entry for the deleted customer, while the
        // other customer keeps its one alert and tractor, so the delete reaches only the deleted
        // customer's machines and alerts.
        assertNull(AlertDBUtilsTractor.getInstance(app).getUnseenAlertsForAllCusts(both).get(anil));
        assertNull(AlertDBUtilsCombine.getInstance(app).getUnseenAlertsForAllCusts(both).get(anil));
        assertEquals(1, AlertDBUtilsTractor.getInstance(app).getUnseenAlertsForAllCusts(both).get(suresh).size());
        assertEquals(1, TractorDBUtils.getInstance(app).getTractorsOfCust(suresh).size());
    }

    @Test
    public void activityTabShowsUnseenCountsSearchesAndOpensTheTappedCustomer() {
        seed();
        MainTabActivity main = openMain();
        ListView list = main.findViewById(R.id.drawer_list_view_alert);
        // Ordered by unseen alerts, highest first: 2 tractor alerts plus 1 combine alert give 3,
        // then 1, then 0.
        assertEquals("[Anil, Suresh, ravi]", names(list).toString());
        assertEquals("3", ((TextView) row(list, 0).findViewById(R.id.tv_drawer_layout_alert_count)).getText().toString());
        assertEquals("1", ((TextView) row(list, 1).findViewById(R.id.tv_drawer_layout_alert_count)).getText().toString());
        // A count of 0 hides the badge with INVISIBLE rather than GONE, so the row's layout keeps
        // the badge's space.
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.tv_drawer_layout_alert_count).getVisibility());

        main.findViewById(R.id.img_search_alert_tab_header).performClick();
        EditText search = main.findViewById(R.id.mEtAlertSearchCust);
        type(search, "su");
        assertEquals("[Suresh]", names(list).toString());
        chooseCategory(search, "Search by Serial Number");
        // "1" matches SR100 and CMB1, which share one owner, but not SR200.
        type(search, "1");
        assertEquals("[Anil]", names(list).toString());
        type(search, "sr2");
        assertEquals("[Suresh]", names(list).toString());

        // After the "sr2" filter, row 0 is the customer in suresh.
        list.performItemClick(row(list, 0), 0, 0);
        // peekNextStartedActivity leaves the intent queued, so next can still start the alert
        // screen from it.
        Intent alerts = shadowOf(main).peekNextStartedActivity();
        assertEquals(String.valueOf(suresh.getCust_id()), alerts.getStringExtra(Constants.KEY_SELECTED_CUSTOMER_ID_FROM_ALERT_TAB));
        Activity shown = StartAndSignInTest.next(main);
        assertTrue(shown instanceof AlertActivity);
        assertFalse(shown.isFinishing());
    }
}
