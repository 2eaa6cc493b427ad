/*
 * Exercises the tractor add and update screens under Robolectric, reached from a customer screen
 * built with CustomerScreensTest's helpers. tractor() fills the add form; a Pair click then sends
 * a chain of SMS commands to the tractor's device number, and each step() call takes the expected
 * outgoing text and a reply for that number, so step calls must follow the order the screen sends
 * in. later() moves time on to reach timeouts between rounds, and back() returns to the customer
 * screen so its tractor list and the database, read through saved(), can be checked.
 */
package com.jd.registration.activity;

import static com.jd.registration.activity.CustomerScreensTest.DEALER;
import static com.jd.registration.activity.CustomerScreensTest.addCustomer;
import static com.jd.registration.activity.CustomerScreensTest.addMachine;
import static com.jd.registration.activity.CustomerScreensTest.app;
import static com.jd.registration.activity.CustomerScreensTest.back;
import static com.jd.registration.activity.CustomerScreensTest.background;
import static com.jd.registration.activity.CustomerScreensTest.click;
import static com.jd.registration.activity.CustomerScreensTest.error;
import static com.jd.registration.activity.CustomerScreensTest.follow;
import static com.jd.registration.activity.CustomerScreensTest.idle;
import static com.jd.registration.activity.CustomerScreensTest.later;
import static com.jd.registration.activity.CustomerScreensTest.reply;
import static com.jd.registration.activity.CustomerScreensTest.row;
import static com.jd.registration.activity.CustomerScreensTest.sent;
import static com.jd.registration.activity.CustomerScreensTest.step;
import static com.jd.registration.activity.CustomerScreensTest.text;
import static com.jd.registration.activity.CustomerScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Tractor;
import com.wellatec.jdlinkdealer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TractorScreensTest {

    /**
     * Customer mobile number; the refusal cases also type it as a device number to check that
     * clash.
     */
    static final String CUST = "9800000001";
    /**
     * Two device numbers so one test can pair two tractors, or move a tractor from one number to
     * the other.
     */
    static final String DEVICE = "9700000001";
    static final String DEVICE2 = "9700000002";

    /**
     * Runs CustomerScreensTest's shared sign-in before each test; the throws clause passes on
     * whatever it declares.
     */
    @Before
    public void setUp() throws Exception {
        CustomerScreensTest.signIn();
    }

    /** The customer's + opens TractorAddActivity, filled in; version is the spinner position. */
    static TractorAddActivity tractor(Activity customer, String serial, String device, int version,
                                      boolean fieldKit, boolean ulsd, String hours) {
        // Opens the add screen by choosing the tractor radio button in the customer's add-machine
        // flow.
        TractorAddActivity screen = addMachine(customer, R.id.radio_btn_tractor, TractorAddActivity.class);
        ((Spinner) screen.findViewById(R.id.machineVersionSpinner)).setSelection(version);
        // The spinner's selection callback is posted, so the looper is drained before the switches
        // and text are set.
        idle();
        ((SwitchCompat) screen.findViewById(R.id.mSwitchFactoryKitMA)).setChecked(fieldKit);
        ((SwitchCompat) screen.findViewById(R.id.mSwitchULSDFuelSenderTA)).setChecked(ulsd);
        type(screen, R.id.cust_edit_text_serial_number, serial);
        type(screen, R.id.mEtTelDeviceNoTA, device);
        // A null hours leaves the hour-meter box untouched; every caller passing null also has the
        // field-fitted kit switch off.
        if (hours != null) {
            type(screen, R.id.mEtHourMeterValMA, hours);
        }
        return screen;
    }

    /**
     * Marks the tractor as already paired and clicks Pair, then after later(1) returns to the
     * customer screen so the saved row is listed.
     */
    static void alreadyPaired(Activity customer, TractorAddActivity screen) {
        ((CheckBox) screen.findViewById(R.id.mCheckBoxAlreadyPair)).setChecked(true);
        click(screen, R.id.pair_Button);
        later(1);
        back(customer, screen);
    }

    /**
     * Reads a tractor back by device number; null when none is stored, which the update test
     * relies on for the old number.
     */
    static Tractor saved(String device) {
        return TractorDBUtils.getInstance(app()).getTractorByTeleDeviceNo(device);
    }

    @Test
    public void addedTractorIsPairedByTheSmsChainOfItsVersionAndSwitches() throws Exception {
        CustomerAddActivity customer = addCustomer("Asha Patil", CUST, "Pune");
        String paired = app().getString(R.string.registered_with_customer);

        // 1.4 and above, field-fitted kit, ULSD: dealer Q1, I10 with the hour meter, I12, customer Q1
        TractorAddActivity screen = tractor(customer, "TR1", DEVICE, 1, true, true, "1234.5");
        click(screen, R.id.pair_Button);
        step(DEVICE, "Q1=" + DEALER, "Q1:1," + DEALER);
        // The hour meter 1234.5 is sent with its dot removed, as 12345; the third tractor below
        // sends 20.0 as 200.
        step(DEVICE, "I10=12345", "I10:1");
        // I12 carries 1 because the ULSD switch is on; the next tractor has it off and sends
        // I12=0.
        step(DEVICE, "I12=1", "I12:1");
        step(DEVICE, "Q1=" + CUST, "Q1:1," + CUST);
        assertEquals(paired, text(screen, R.id.tvMessage));
        // After later(6) the screen has set RESULT_OK; back() then returns to the customer screen
        // before the saved row is read.
        later(6);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        back(customer, screen);
        Tractor tractor = saved(DEVICE);
        // Registration status 1 marks a completed pairing, and the version is stored as the
        // spinner's label string, not its position.
        assertEquals(1, tractor.getRegistration_status());
        assertEquals(app().getString(R.string.one_and_four_above), tractor.getMachineVersion());
        assertEquals("1234.5", tractor.getHourMeterValue());

        // 1.4 and above, factory fitted, no ULSD: dealer Q1, I12=0, customer Q1
        screen = tractor(customer, "TR2", DEVICE2, 1, false, false, null);
        click(screen, R.id.pair_Button);
        step(DEVICE2, "Q1=" + DEALER, "Q1:1," + DEALER);
        step(DEVICE2, "I12=0", "I12:1");
        step(DEVICE2, "Q1=" + CUST, "Q1:1," + CUST);
        assertEquals(paired, text(screen, R.id.tvMessage));

        // 0 to 3, field-fitted kit: dealer Q1, I10, customer Q1
        screen = tractor(customer, "TR3", "9700000003", 0, true, false, "20.0");
        click(screen, R.id.pair_Button);
        step("9700000003", "Q1=" + DEALER, "Q1:1," + DEALER);
        step("9700000003", "I10=200", "I10:1");
        step("9700000003", "Q1=" + CUST, "Q1:1," + CUST);
        assertEquals(paired, text(screen, R.id.tvMessage));

        // 0 to 3, factory fitted: the customer Q1 alone
        screen = tractor(customer, "TR4", "9700000004", 0, false, false, null);
        click(screen, R.id.pair_Button);
        step("9700000004", "Q1=" + CUST, "Q1:1," + CUST);
        assertEquals(paired, text(screen, R.id.tvMessage));
        later(6);
        back(customer, screen);
        // All four tractors appear in the customer's list once the last screen is left.
        assertEquals(4, ((ListView) customer.findViewById(R.id.mListViewTractorCA)).getAdapter().getCount());
    }

    @Test
    public void alreadyPairedTractorIsSavedAsRegisteredWithoutAnSms() {
        CustomerAddActivity customer = addCustomer("Asha Patil", CUST, "Pune");
        alreadyPaired(customer, tractor(customer, "TR1", DEVICE, 1, false, true, null));
        // Nothing at all went out through the default SmsManager.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        Tractor tractor = saved(DEVICE);
        assertEquals(1, tractor.getRegistration_status());
        assertEquals(1, tractor.getIsULSDFuelSenderOn());
        assertEquals(app().getString(R.string.one_and_four_above), tractor.getMachineVersion());
        assertEquals(1, ((ListView) customer.findViewById(R.id.mListViewTractorCA)).getAdapter().getCount());
    }

    @Test
    public void tractorOpenedFromTheListIsEditedAndPairedAgain() throws Exception {
        CustomerAddActivity customer = addCustomer("Asha Patil", CUST, "Pune");
        alreadyPaired(customer, tractor(customer, "TR1", DEVICE, 1, false, false, null));
        row(customer, R.id.mListViewTractorCA, 0, false);
        // The list row opens TractorUpdateActivity, picked up from the customer screen with
        // follow().
        TractorUpdateActivity screen = follow(customer, TractorUpdateActivity.class);
        assertEquals("TR1", text(screen, R.id.mETSrNoMU));
        click(screen, R.id.mIvEdit);
        type(screen, R.id.mEtTelDevNoTU, DEVICE2);
        click(screen, R.id.pair_Button);
        step(DEVICE2, "Q1=" + DEALER, "Q1:1," + DEALER);
        // The version 1.4-and-above tractor with ULSD off sends I12=0, as on the add screen.
        step(DEVICE2, "I12=0", "I12:1");
        step(DEVICE2, "Q1=" + CUST, "Q1:1," + CUST);
        assertEquals(app().getString(R.string.registered_with_customer), text(screen, R.id.mTvBottomMsgBoxMU));
        later(6);
        back(customer, screen);
        assertEquals(1, saved(DEVICE2).getRegistration_status());
        // No tractor is left under the old device number.
        assertNull(saved(DEVICE));
    }

    @Test
    public void sendErrorsRefusalsAndLateRepliesFromTheDeviceAreShown() throws Exception {
        CustomerAddActivity customer = addCustomer("Asha Patil", CUST, "Pune");
        TractorAddActivity screen = tractor(customer, "TR1", DEVICE, 0, false, false, null);
        click(screen, R.id.pair_Button);
        // The second argument to sent() is the result reported for the send; radio-off is shown as
        // the airplane-mode message.
        assertEquals("Q1=" + CUST, sent(DEVICE, SmsManager.RESULT_ERROR_RADIO_OFF));
        assertEquals(app().getString(R.string.airplane_mode_label), text(screen, R.id.tvMessage));
        later(3);
        click(screen, R.id.pair_Button);
        // Q1:0 is a refusal; 130 seconds later the unsuccessful message shows and Pair is enabled
        // again.
        step(DEVICE, "Q1=" + CUST, "Q1:0," + CUST);
        later(130);
        assertEquals(app().getString(R.string.customer_registration_unsuccessful), text(screen, R.id.tvMessage));
        assertTrue(screen.findViewById(R.id.pair_Button).isEnabled());
        // The tractor row is stored with status 0 even though pairing failed.
        assertEquals(0, saved(DEVICE).getRegistration_status());

        // I10 refused, then on the next Pair (resuming at I10) the hour meter is not accepted
        screen = tractor(customer, "TR2", DEVICE2, 0, true, false, "100.5");
        click(screen, R.id.pair_Button);
        step(DEVICE2, "Q1=" + DEALER, "Q1:1," + DEALER);
        // 100.5 goes out as 1005, and I10:0 refuses it, shown as the send-info failure.
        step(DEVICE2, "I10=1005", "I10:0");
        assertEquals(app().getString(R.string.send_info_failed), text(screen, R.id.tvMessage));
        later(3);
        click(screen, R.id.pair_Button);
        // The retry resumes at I10 without repeating the dealer Q1, and I10:2 is the reply that
        // the hour meter value was not accepted.
        step(DEVICE2, "I10=1005", "I10:2");
        assertEquals(app().getString(R.string.wrong_hr_meter_val), text(screen, R.id.tvMessage));

        // the hour meter corrected; the device answers only after the 2-minute wait, and pairing goes on
        type(screen, R.id.mEtHourMeterValMA, "100.0");
        later(3);
        click(screen, R.id.pair_Button);
        // The corrected 100.0 is sent as 1000.
        assertEquals("I10=1000", sent(DEVICE2));
        // the earlier rounds' 2-minute waits end first; this round goes on waiting
        later(118);
        // At 118 seconds this round's dialog is still up; the next three seconds take it past its
        // two-minute wait, 121 seconds in all.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        later(3);
        // runAll() runs the work queued on CustomerScreensTest's background, and draining the
        // looper then shows the delivered-but-no-reply message.
        background.runAll();
        idle();
        assertEquals(app().getString(R.string.sms_deliver_but_no_reply_tractor), text(screen, R.id.tvMessage));
        // A late I10:1 still moves the chain on to the customer Q1, ending registered.
        reply(DEVICE2, "I10:1");
        step(DEVICE2, "Q1=" + CUST, "Q1:1," + CUST);
        assertEquals(app().getString(R.string.registered_with_customer), text(screen, R.id.tvMessage));
    }

    @Test
    public void invalidInputIsRefusedWithTheAppsMessage() {
        CustomerAddActivity customer = addCustomer("Asha Patil", CUST, "Pune");
        // TR1 on DEVICE is stored first so the duplicate serial and duplicate device cases have
        // something to clash with.
        alreadyPaired(customer, tractor(customer, "TR1", DEVICE, 0, false, false, null));
        // The field-fitted kit switch is on, so the hour meter is validated too.
        TractorAddActivity screen = tractor(customer, "", "", 0, true, false, "");
        int serial = R.id.cust_edit_text_serial_number, device = R.id.mEtTelDeviceNoTA, hours = R.id.mEtHourMeterValMA;
        // Columns are serial, device number, hour meter, the box expected to show the error, and
        // its message. A nine-digit device number is refused, as is one equal to the serial, the
        // dealer's, the customer's or a stored device's; hour meter 105 has no dot, 10.55 has two
        // decimals, 100000.0 is over the limit and 1a.5 is not a number.
        Object[][] cases = {
                {"", DEVICE2, "10.5", serial, R.string.field_cannot_be_empty_label},
                {"TR2", "970000000", "10.5", device, R.string.mobile_number_invalid_label},
                {DEVICE2, DEVICE2, "10.5", device, R.string.numbers_equal_error},
                {"TR2", DEALER, "10.5", device, R.string.toast_number_already_use_of_dealer},
                {"TR2", CUST, "10.5", device, R.string.number_exist_as_cust_mob_number},
                {"TR2", DEVICE, "10.5", device, R.string.toast_tele_device_number_duplicate},
                {"TR1", DEVICE2, "10.5", serial, R.string.toast_serial_number_duplicate},
                {"TR2", DEVICE2, "105", hours, R.string.value_should_contain_atleast_one_dot},
                {"TR2", DEVICE2, "10.55", hours, R.string.value_should_contain_atleast_one_dot},
                {"TR2", DEVICE2, "100000.0", hours, R.string.value_cant_b_more_than},
                {"TR2", DEVICE2, "1a.5", hours, R.string.proper_value_needed},
        };
        for (Object[] c : cases) {
            type(screen, serial, (String) c[0]);
            type(screen, device, (String) c[1]);
            type(screen, hours, (String) c[2]);
            click(screen, R.id.pair_Button);
            assertEquals(app().getString((Integer) c[4]), String.valueOf(error(screen, (Integer) c[3])));
            // later(3) separates the rounds, as between Pair clicks in the other tests.
            later(3);
        }
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(1, TractorDBUtils.getInstance(app()).getAllTractorsFromDB().size());
    }
}
