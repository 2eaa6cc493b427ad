/*
 * Tests the combine screens using CustomerScreensTest's helpers and static state: setUp is its
 * signIn, and SMS are read and answered with its step. A combine is added from a saved customer's
 * +, filled in, and paired through a chain of SMS to its device number. The stored Combine is then
 * checked through CombineDBUtils. One test edits a listed combine and pairs it again, and the last
 * one feeds each validation error in turn.
 */
package com.jd.registration.activity;

import static com.jd.registration.activity.CustomerScreensTest.DEALER;
import static com.jd.registration.activity.CustomerScreensTest.addCustomer;
import static com.jd.registration.activity.CustomerScreensTest.addMachine;
import static com.jd.registration.activity.CustomerScreensTest.app;
import static com.jd.registration.activity.CustomerScreensTest.back;
import static com.jd.registration.activity.CustomerScreensTest.click;
import static com.jd.registration.activity.CustomerScreensTest.error;
import static com.jd.registration.activity.CustomerScreensTest.follow;
import static com.jd.registration.activity.CustomerScreensTest.later;
import static com.jd.registration.activity.CustomerScreensTest.row;
import static com.jd.registration.activity.CustomerScreensTest.step;
import static com.jd.registration.activity.CustomerScreensTest.text;
import static com.jd.registration.activity.CustomerScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;
import android.widget.CheckBox;

import androidx.appcompat.widget.SwitchCompat;

import com.jd.registration.database.CombineDBUtils;
import com.jd.registration.model.Combine;
import com.wellatec.jdlinkdealer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CombineScreensTest {

    static final String CUST = "9800000001";
    static final String DEVICE = "9600000001";

    @Before
    public void setUp() throws Exception {
        CustomerScreensTest.signIn();
    }

    /** The customer's + opens CombineAddActivity, filled in; null hours means factory fitted. */
    static CombineAddActivity combine(Activity customer, String serial, String device, String hours, String threshing) {
        CombineAddActivity screen = addMachine(customer, R.id.radio_btn_combine, CombineAddActivity.class);
        type(screen, R.id.cust_edit_text_serial_number, serial);
        type(screen, R.id.mEtTelDeviceNoCA, device);
        if (hours != null) {
            ((SwitchCompat) screen.findViewById(R.id.mSwitchFactoryKitMA)).setChecked(true);
            type(screen, R.id.mEtHourMeterValMA, hours);
            type(screen, R.id.mEtThreshingHourValue, threshing);
        }
        return screen;
    }

    static Combine saved(String device) {
        return CombineDBUtils.getInstance(app()).getCombineByTeleDeviceNo(device);
    }

    @Test
    public void addedCombineIsPairedByDealerQ1I10AndCustomerQ1() throws Exception {
        CustomerAddActivity customer = addCustomer("Asha Patil", CUST, "Pune");
        CombineAddActivity screen = combine(customer, "CB1", DEVICE, "1234.5", "678.9");
        click(screen, R.id.pair_Button);
        // With the switch on, the chain is the dealer Q1, then I10 with both hours written without
        // their dots (1234.5 and 678.9 become 12345,6789), then the customer Q1. Each step waits
        // for the device's reply before the next SMS goes out.
        step(DEVICE, "Q1=" + DEALER, "Q1:1," + DEALER);
        step(DEVICE, "I10=12345,6789", "I10:1");
        step(DEVICE, "Q1=" + CUST, "Q1:1," + CUST);
        assertEquals(app().getString(R.string.registered_with_customer), text(screen, R.id.mTvBottomMsgBoxMA));
        // Six seconds of looper time let the screen finish on its own with RESULT_OK after the
        // success message.
        later(6);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result goes to the customer screen before the stored combine is checked.
        back(customer, screen);
        Combine combine = saved(DEVICE);
        assertEquals(1, combine.getRegistration_status());
        assertEquals("678.9", combine.getThreshingHoursValue());
    }

    @Test
    public void combineOpenedFromTheListIsEditedAndPairedAgain() throws Exception {
        CustomerAddActivity customer = addCustomer("Asha Patil", CUST, "Pune");
        CombineAddActivity added = combine(customer, "CB1", DEVICE, null, null);
        ((CheckBox) added.findViewById(R.id.mCheckBoxAlreadyPair)).setChecked(true);
        click(added, R.id.pair_Button);
        later(1);
        back(customer, added);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(1, saved(DEVICE).getRegistration_status());

        // A tap on the first combine row opens CombineUpdateActivity, and the edit icon unlocks
        // its fields.
        row(customer, R.id.mListViewCombineCA, 0, false);
        CombineUpdateActivity screen = follow(customer, CombineUpdateActivity.class);
        click(screen, R.id.mIvEdit);
        ((SwitchCompat) screen.findViewById(R.id.mSwitchFieldKit)).setChecked(true);
        type(screen, R.id.mEtHourMeterValMU, "500.0");
        type(screen, R.id.mEtThreshingHourValue, "200.0");
        click(screen, R.id.pair_Button);
        step(DEVICE, "Q1=" + DEALER, "Q1:1," + DEALER);
        // Here 500.0 and 200.0 become 5000,2000.
        step(DEVICE, "I10=5000,2000", "I10:1");
        step(DEVICE, "Q1=" + CUST, "Q1:1," + CUST);
        assertEquals(app().getString(R.string.registered_with_customer), text(screen, R.id.mTvBottomMsgBoxMU));
        later(6);
        back(customer, screen);
        assertEquals(1, saved(DEVICE).getRegistration_status());
        assertEquals("500.0", saved(DEVICE).getHourMeterValue());
    }

    @Test
    public void invalidInputIsRefusedWithTheAppsMessage() throws Exception {
        CustomerAddActivity customer = addCustomer("Asha Patil", CUST, "Pune");
        CombineAddActivity first = combine(customer, "CB1", DEVICE, null, null);
        click(first, R.id.pair_Button);
        // Without the hour-meter switch, the chain is only the customer Q1.
        step(DEVICE, "Q1=" + CUST, "Q1:1," + CUST);
        later(6);
        back(customer, first);
        // Passing "" instead of null turns the hour switch on, so the hour fields are validated
        // too.
        CombineAddActivity screen = combine(customer, "", "", "", "");
        int serial = R.id.cust_edit_text_serial_number, device = R.id.mEtTelDeviceNoCA;
        int hours = R.id.mEtHourMeterValMA, threshing = R.id.mEtThreshingHourValue;
        String other = "9600000002";
        // Each row holds the serial, device number, hours and threshing hours, then the field that
        // should carry the error and its message. Every row breaks one rule against the saved CB1
        // at DEVICE: for example 105 has no dot, 1.05 gets the same message, and 11.0 threshing
        // hours exceed 10.5 hours.
        Object[][] cases = {
                {"", other, "10.5", "1.0", serial, R.string.field_cannot_be_empty_label},
                {"CB2", "960000000", "10.5", "1.0", device, R.string.mobile_number_invalid_label},
                {other, other, "10.5", "1.0", device, R.string.numbers_equal_error},
                {"CB2", DEALER, "10.5", "1.0", device, R.string.toast_number_already_use_of_dealer},
                {"CB2", CUST, "10.5", "1.0", device, R.string.number_exist_as_cust_mob_number},
                {"CB2", DEVICE, "10.5", "1.0", device, R.string.toast_tele_device_number_duplicate},
                {"CB1", other, "10.5", "1.0", serial, R.string.toast_serial_number_duplicate},
                {"CB2", other, "105", "1.0", hours, R.string.value_should_contain_atleast_one_dot},
                {"CB2", other, "10.5", "1.05", threshing, R.string.value_should_contain_atleast_one_dot},
                {"CB2", other, "10.5", "", threshing, R.string.field_cannot_be_empty_label},
                {"CB2", other, "10.5", "11.0", threshing, R.string.value_cant_b_more_hmv},
        };
        for (Object[] c : cases) {
            type(screen, serial, (String) c[0]);
            type(screen, device, (String) c[1]);
            type(screen, hours, (String) c[2]);
            type(screen, threshing, (String) c[3]);
            click(screen, R.id.pair_Button);
            // Each refusal appears as the EditText error on the named field; all four fields are
            // retyped for every case, so no earlier case carries into the next.
            assertEquals(app().getString((Integer) c[5]), String.valueOf(error(screen, (Integer) c[4])));
            later(3);
        }
        // No refused case sent an SMS or stored a combine, so only the first combine remains.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(1, CombineDBUtils.getInstance(app()).getAllCombinesFromDB().size());
    }
}
