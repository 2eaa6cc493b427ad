/*
 * Tests the customer screens and holds the shared helpers that the other screen tests import.
 * signIn resets static state, queues AsyncTasks on a paused executor and stores a dealer on a
 * phone with a ready SIM and service. Screens are built with Robolectric and chained by follow and
 * back, which pass intents and results as the host would. SMS traffic is simulated both ways: sent
 * decodes and acknowledges what the app sent, reply builds a received PDU and runs it through
 * SMSReceiver and SMSIntentService, and step combines the two with a run of the queued tasks.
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
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.android.internal.telephony.GsmAlphabet;
import com.jd.registration.TestState;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.AlertDBUtilsTractor;
import com.jd.registration.database.CombineDBUtils;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSIntentService;
import com.jd.registration.sms.SMSUtils;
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
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest {

    /**
     * The dealer number stored by signIn; the validation cases show that neither a customer nor a
     * device may use it.
     */
    static final String DEALER = "9000000001";
    /** Runs the screens' AsyncTasks only when a test says so, after the device has replied. */
    static PausedExecutorService background;

    static final String CUST = "9800000001";
    static final String CUST2 = "9800000002";

    @Test
    public void customerIsSavedAndItsPlusAddsATractorOrACombine() {
        // Saving keeps the screen open, now showing the customer's name in its header and a + for
        // machines.
        CustomerAddActivity screen = addCustomer("Asha Patil", CUST, "Pune");
        assertEquals(app().getString(R.string.save_data_label), ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Patil", text(screen, R.id.mHeaderTitleCustAdd));
        Customer saved = CustomerDBUtils.getInstance(app()).getCustomerByPhoneNo(CUST);
        assertEquals("Pune", saved.getLocation());
        addMachine(screen, R.id.radio_btn_tractor, TractorAddActivity.class);
        // Choosing a machine type stores the owning customer in ETController before the add screen
        // starts.
        assertEquals(saved.getCust_id(), ETController.SELECTED_TRACTOR_BELONGS_TO_CUSTOMER.getCust_id());
        addMachine(screen, R.id.radio_btn_combine, CombineAddActivity.class);
        assertEquals(saved.getCust_id(), ETController.SELECTED_COMBINE_BELONGS_TO_CUSTOMER.getCust_id());
        // Back finishes the screen with RESULT_OK once a customer has been saved.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aNameChangeAfterANumberChangeKeepsTheMachinesPaired() {
        CustomerAddActivity screen = addCustomer("Asha Patil", CUST, "Pune");
        click(screen, R.id.mEditImageAboveCA);
        type(screen, R.id.mEtCustMobNo, CUST2);
        click(screen, R.id.save_Button);
        // The save queues an AsyncTask on the paused executor; it runs only here, and idle then
        // delivers its result to the screen.
        background.runAll();
        idle();
        // A tractor is added and stored as already paired under the new number.
        TractorScreensTest.alreadyPaired(screen, TractorScreensTest.tractor(screen, "TR1", "9700000001", 1, false, false, null));
        click(screen, R.id.mEditImageAboveCA);
        type(screen, R.id.mEtCustName, "Asha Pawar");
        click(screen, R.id.save_Button);
        background.runAll();
        idle();
        // Unlike the number change in customerIsViewedCalledAndEditedWithItsMachines, a name
        // change keeps registration at 1 and only renames the customer on the tractor.
        Tractor tractor = TractorDBUtils.getInstance(app()).getTractorByTeleDeviceNo("9700000001");
        assertEquals("Asha Pawar", tractor.getCust_name());
        assertEquals(1, tractor.getRegistration_status());
    }

    @Test
    public void invalidOrDuplicateCustomerIsRefusedWithTheAppsMessage() {
        addCustomer("Asha Patil", CUST, "Pune");
        // One fresh add screen serves all cases, and each case retypes all three fields.
        CustomerAddActivity screen = Robolectric.buildActivity(CustomerAddActivity.class,
                new Intent(app(), CustomerAddActivity.class)).setup().get();
        int name = R.id.mEtCustName, number = R.id.mEtCustMobNo, location = R.id.mEtCustLocation;
        // Columns: name, number, location, the field that carries the error, its message, and the
        // toast expected for duplicates (null when there is none). Duplicates are checked against
        // the customer saved above.
        Object[][] cases = {
                {"", CUST2, "Pune", name, R.string.field_cannot_be_empty_label, null},
                {"Ravi Kale", CUST2, "", location, R.string.field_cannot_be_empty_label, null},
                {"Ravi Kale", "", "Pune", number, R.string.field_cannot_be_empty_label, null},
                {"Ravi Kale", "980000000", "Pune", number, R.string.mobile_number_invalid_label, null},
                {"Ravi Kale", DEALER, "Pune", number, R.string.toast_number_already_use_of_dealer, null},
                {"Asha Patil", CUST2, "Pune", name, R.string.duplicate_field_label, R.string.toast_cust_name_duplicate},
                {"Ravi Kale", CUST, "Pune", number, R.string.duplicate_field_label, R.string.toast_cust_number_duplicate},
        };
        for (Object[] c : cases) {
            type(screen, name, (String) c[0]);
            type(screen, number, (String) c[1]);
            type(screen, location, (String) c[2]);
            click(screen, R.id.save_Button);
            assertEquals(app().getString((Integer) c[4]), String.valueOf(error(screen, (Integer) c[3])));
            if (c[5] != null) {
                assertEquals(app().getString((Integer) c[5]), ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(1, CustomerDBUtils.getInstance(app()).getAllCustomersFromDB().size());
    }

    /** A customer with an already paired tractor and combine, opened from the customer tab's list. */
    static CustomerUpdateActivity customerWithMachines() {
        CustomerAddActivity added = addCustomer("Asha Patil", CUST, "Pune");
        // The combine below is stored as already paired without any SMS, and later(1) lets its
        // screen finish.
        TractorScreensTest.alreadyPaired(added, TractorScreensTest.tractor(added, "TR1", "9700000001", 1, false, false, null));
        CombineAddActivity combine = CombineScreensTest.combine(added, "CB1", "9600000001", null, null);
        ((CheckBox) combine.findViewById(R.id.mCheckBoxAlreadyPair)).setChecked(true);
        click(combine, R.id.pair_Button);
        later(1);
        Customer customer = CustomerDBUtils.getInstance(app()).getCustomerByPhoneNo(CUST);
        Intent fromTab = new Intent(app(), CustomerUpdateActivity.class);
        // The customer tab passes the id as a String extra.
        fromTab.putExtra(Constants.KEY_SELECTED_CUSTOMER_ID_FROM_CUSTOMER_TAB, String.valueOf(customer.getCust_id()));
        return Robolectric.buildActivity(CustomerUpdateActivity.class, fromTab).setup().get();
    }

    static int rows(Activity a, int list) {
        return ((ListView) a.findViewById(list)).getAdapter().getCount();
    }

    @Test
    public void customerIsViewedCalledAndEditedWithItsMachines() throws Exception {
        CustomerUpdateActivity screen = customerWithMachines();
        assertEquals("Asha Patil", text(screen, R.id.mTVCustomerHeader));
        assertEquals(1, rows(screen, R.id.mListViewTractorCU));
        assertEquals(1, rows(screen, R.id.mListViewCombineCU));

        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(screen, R.id.callImgAbove);
        assertEquals("tel:" + CUST, shadowOf(screen).getNextStartedActivity().getDataString());

        click(screen, R.id.mEditImgAboveCU);
        type(screen, R.id.mEtCustMobNo, CUST2);
        // Threads alive before the save, so that only the threads the save starts are joined
        // below.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        click(screen, R.id.save_Button);
        background.runAll();
        // the save's AsyncTask writes the machines on a thread of its own: wait for that one, not
        // for the executor's worker that ran the task
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(t) && !Arrays.toString(t.getStackTrace()).contains("ThreadPoolExecutor")) {
                t.join();
            }
        }
        idle();
        Tractor tractor = TractorDBUtils.getInstance(app()).getTractorByTeleDeviceNo("9700000001");
        assertEquals(CUST2, CustomerDBUtils.getInstance(app()).getAllCustomersFromDB().get(0).getCust_phone_no());
        assertEquals(CUST2, tractor.getCust_phone_no());
        // A number change stores the new number on both machines and resets their registration to
        // 0.
        assertEquals(0, tractor.getRegistration_status());
        Combine combine = CombineDBUtils.getInstance(app()).getCombineByTeleDeviceNo("9600000001");
        assertEquals(CUST2, combine.getCust_phone_no());
        assertEquals(0, combine.getRegistration_status());
    }

    @Test
    public void longPressedMachineIsUnpairedThenDeletedWithItsAlerts() throws Exception {
        CustomerUpdateActivity screen = customerWithMachines();
        // A service-due alert SMS from the customer's number gives the tractor one stored alert,
        // which the deletion below must remove.
        reply(CUST, "D:9,9,9,9,1,9700000001,100,01012024,101010");
        Tractor tractor = TractorDBUtils.getInstance(app()).getTractorByTeleDeviceNo("9700000001");
        assertEquals(1, AlertDBUtilsTractor.getInstance(app()).getAlertsOfMachineByType(tractor, "service_due").size());

        // with no service the send fails: a toast, and the progress dialog closes at once
        unpair(screen, R.id.mListViewTractorCU);
        sent("9700000001", SmsManager.RESULT_ERROR_NO_SERVICE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        unpair(screen, R.id.mListViewTractorCU);
        // The retry sends Q1 with ten zeros to the device, and the device's matching reply leaves
        // the tractor unpaired and unregistered.
        assertEquals("Q1=0000000000", sent("9700000001"));
        reply("9700000001", "Q1:1,0000000000");
        assertEquals(app().getString(R.string.unpair_successful_label), ShadowToast.getTextOfLatestToast());
        tractor = TractorDBUtils.getInstance(app()).getTractorByTeleDeviceNo("9700000001");
        assertEquals(1, tractor.getUnpair_status());
        assertEquals(0, tractor.getRegistration_status());

        unpair(screen, R.id.mListViewCombineCU);
        // The same for the combine, this time failing with the radio off instead of with no
        // service.
        sent("9600000001", SmsManager.RESULT_ERROR_RADIO_OFF);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        unpair(screen, R.id.mListViewCombineCU);
        assertEquals("Q1=0000000000", sent("9600000001"));
        reply("9600000001", "Q1:1,0000000000");
        assertEquals(1, CombineDBUtils.getInstance(app()).getCombineByTeleDeviceNo("9600000001").getUnpair_status());

        // Deleting takes the long-press dialog's delete button and then the confirm button.
        row(screen, R.id.mListViewTractorCU, 0, true);
        clickInDialog(R.id.btnDelete);
        clickInDialog(R.id.btn_delete);
        row(screen, R.id.mListViewCombineCU, 0, true);
        clickInDialog(R.id.btnDelete);
        clickInDialog(R.id.btn_delete);
        assertNull(TractorDBUtils.getInstance(app()).getTractorByTeleDeviceNo("9700000001"));
        assertNull(CombineDBUtils.getInstance(app()).getCombineByTeleDeviceNo("9600000001"));
        // Once the tractor and its alerts are gone, the alert lookup returns null rather than an
        // empty list.
        assertNull(AlertDBUtilsTractor.getInstance(app()).getAlertsOfMachineByType(tractor, "service_due"));
        assertEquals(0, rows(screen, R.id.mListViewTractorCU));
        assertEquals(0, rows(screen, R.id.mListViewCombineCU));
    }

    /** Long-press on the list's first machine, then unpair in both dialogs. */
    private static void unpair(Activity screen, int list) {
        row(screen, list, 0, true);
        clickInDialog(R.id.btnUnpair);
        clickInDialog(R.id.btnUnpair);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A dealer who accepted the licence and entered his details, on a phone in service. */
    @Before
    public void setUp() throws Exception {
        signIn();
    }

    static void signIn() throws Exception {
        TestState.reset();
        // Tasks stay queued until a test calls background.runAll, so the device can reply first;
        // the executor is kept in the static field so the helpers and the other test classes share
        // it.
        ShadowPausedAsyncTask.overrideExecutor(background = new PausedExecutorService());
        Utility.setIsLicenceAgreed(app(), true);
        Utility.setDealerShipNameInSharedPrefs(app(), "Patil Motors");
        Utility.setDealerNameInSharedPrefs(app(), "Ravi Patil");
        Utility.setDealerNoInSharedPrefs(app(), DEALER);
        // The phone reports a ready SIM and an in-service state, and the app holds the permissions
        // to send SMS and read the phone state.
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = app().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(tm).setServiceState(inService);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(int seconds) {
        // Advances the main looper's clock, running the posts that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // Fails on a disabled view and on a view with no click listener, since performClick
        // returns true only when a listener ran.
        assertTrue(a.findViewById(id).isEnabled());
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    static void clickInDialog(int id) {
        // Always the most recent dialog, so when two dialogs are stacked the second one is
        // clicked.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        idle();
    }

    static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /**
     * The intent of the last screen that follow started; back passes it to receiveResult to match
     * that request.
     */
    static Intent lastStarted;

    /** Starts the screen that the given one asked for, with its intent, as the host would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = lastStarted = shadowOf(from).getNextStartedActivity();
        // Fails if the screen started anything other than the expected screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return started;
    }

    /** The finished screen's result goes back to the screen that started it. */
    static void back(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished screen's result code and data are passed on exactly as it set them.
        shadowOf(to).receiveResult(lastStarted, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Taps (or long-presses) a row of a list. */
    static void row(Activity a, int list, int position, boolean longPress) {
        ListView lv = a.findViewById(list);
        View v = lv.getAdapter().getView(position, null, lv);
        if (longPress) {
            // A long press calls the list's long-click listener directly, with a row view freshly
            // built by the adapter; a tap goes through performItemClick.
            lv.getOnItemLongClickListener().onItemLongClick(lv, v, position, position);
        } else {
            lv.performItemClick(v, position, position);
        }
        idle();
    }

    /**
     * Checks that the last SMS went to the device, reports it sent (and delivered), and returns its
     * text after undoing the XOR and checking the checksum: Q1 without its date, time and zone.
     */
    static String sent(String device) throws Exception {
        return sent(device, Activity.RESULT_OK);
    }

    static String sent(String device, int result) throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
        // Cleared so that a later call cannot see this SMS again; if nothing was sent, p is null
        // and the next line fails.
        sms.clearLastSentTextMessageParams();
        assertEquals(device, p.getDestinationAddress());
        // The same call encodes and decodes, and reply uses it the other way round.
        String body = SMSUtils.getCryptedString(p.getText());
        assertTrue(body, SMSUtils.isChecksumValid(body));
        // Fires the app's sent PendingIntent with the given result; a failure result skips the
        // delivery report.
        p.getSentIntent().send(result);
        idle();
        if (result == Activity.RESULT_OK) {
            p.getDeliveryIntent().send(Activity.RESULT_OK);
            idle();
        }
        // Cuts the text at the last comma before its final character, which drops the appended
        // checksum; a Q1 body is then cut again at its first comma.
        body = body.substring(0, body.lastIndexOf(',', body.length() - 2));
        return body.startsWith("Q1=") ? body.split(",")[0] : body;
    }

    /** The device answers: an SMS_RECEIVED broadcast through the app's receiver and service. */
    static void reply(String device, String text) throws Exception {
        Intent received = new Intent(Constants.SMS_RECEIVED_ACTION);
        // The text gets its checksum first and is then encoded, the reverse of what sent does.
        received.putExtra(Constants.PDUS, new Object[]{pdu(device,
                SMSUtils.getCryptedString(SMSUtils.getCheckSumAppendString(text)))});
        // The format extra tells the receiving code to parse the pdu as 3GPP, which is how pdu()
        // builds it.
        received.putExtra("format", "3gpp");
        app().sendBroadcast(received);
        idle();
        // Robolectric records the service start without running it, so the test builds the service
        // and handles the intent itself.
        Intent started = shadowOf(app()).getNextStartedService();
        Robolectric.buildIntentService(SMSIntentService.class, started).create().get().onHandleIntent(started);
        idle();
    }

    /** One step of a pairing chain: the SMS sent, the device's reply, the screen's next second. */
    static void step(String device, String command, String reply) throws Exception {
        assertEquals(command, sent(device));
        reply(device, reply);
        // Tasks that the reply queued run now, and the extra second lets the screen move on so the
        // next step finds the next SMS.
        background.runAll();
        later(1);
    }

    /** SMS-DELIVER PDU: no SMSC, the sender's number, GSM 7-bit text. */
    static byte[] pdu(String from, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 4, (byte) from.length(), (byte) 0x81});
        // Digits are packed two per byte with the second digit in the high nibble, and an odd
        // count is padded with F, so 9700000001 starts with 0x79.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        out.write(new byte[]{0, 0, 0x42, 0x10, 0x10, 0, 0, 0, 0});
        out.write(GsmAlphabet.stringToGsm7BitPacked(text));
        return out.toByteArray();
    }

    /** Customer tab, +: the add screen, with a saved customer. */
    static CustomerAddActivity addCustomer(String name, String number, String location) {
        CustomerAddActivity screen = Robolectric.buildActivity(CustomerAddActivity.class,
                new Intent(app(), CustomerAddActivity.class)).setup().get();
        type(screen, R.id.mEtCustName, name);
        type(screen, R.id.mEtCustMobNo, number);
        type(screen, R.id.mEtCustLocation, location);
        // The new customer is already in the database when this returns, since the first test
        // reads it straight away.
        click(screen, R.id.save_Button);
        return screen;
    }

    /** The + of a saved customer, then the machine type in radio_btn_dialog. */
    static <T extends Activity> T addMachine(Activity customer, int radio, Class<T> screen) {
        click(customer, R.id.mIvMachineAdd);
        // Picks the machine type and confirms, then starts the screen that the customer screen
        // asked for.
        clickInDialog(radio);
        clickInDialog(R.id.btnOk);
        return follow(customer, screen);
    }
}
