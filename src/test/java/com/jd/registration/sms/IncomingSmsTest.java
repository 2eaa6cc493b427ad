/*
 * Feeds raw SMS into the app the way the platform would: pdu() builds an SMS-DELIVER PDU,
 * deliver() broadcasts it as SMS_RECEIVED, then builds the SMSIntentService the receiver started
 * and runs its onHandleIntent directly. wire() applies the checksum and XOR coding a device uses.
 * setUp stores one customer with a tractor and a combine and records every local broadcast action
 * the service sends, in order, so tests check both database changes and what a waiting screen
 * would hear. Waiting tasks set through Utility tell the service which reply is expected for a
 * machine.
 */
package com.jd.registration.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jd.registration.TestState;
import com.jd.registration.database.AlertDBUtilsCombine;
import com.jd.registration.database.AlertDBUtilsTractor;
import com.jd.registration.database.CombineDBUtils;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.utils.BadgeUtils;
import com.jd.registration.utils.NotificationUtils;
import com.jd.registration.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** SMS received by the app's receiver, handled by SMSIntentService. */
@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

    public static final String CUST_NO = "9876543210", TRACTOR_DEV = "9111111111", COMBINE_DEV = "9222222222";
    private Application app;
    /**
     * Actions of caught local broadcasts in arrival order; tests take them from the front.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        addCustomerWithMachines(app);
        // Only the action is kept, so tests compare which events arrived and in what order, not
        // their extras.
        BroadcastReceiver ear = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };
        // The filter covers the alert-added action plus the five com_jd_dealer actions the reply
        // tests expect; other broadcasts go unheard.
        IntentFilter filter = new IntentFilter("jd.registration.alert_added_action");
        for (String a : new String[]{"DEALER_REGISTERED_TRACTOR", "I10_RECEIVED_1_SUCCESS_TRACTOR",
                "I12_RECEIVED_1_SUCCESS_TRACTOR", "MACHINE_REGISTERED", "I10_RECEIVED_1_SUCCESS_COMBINE"}) {
            filter.addAction("com_jd_dealer.ACTION_" + a);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(ear, filter);
    }

    /** Customer CUST_NO with tractor "T-1" (device TRACTOR_DEV) and combine "C-1" (device COMBINE_DEV). */
    public static void addCustomerWithMachines(Context app) {
        Customer c = new Customer();
        c.setCust_name("Asha Patil");
        c.setCust_phone_no(CUST_NO);
        c.setLocation("Pune");
        // The customer's row id links both machines to it; the cast assumes the id fits in an int.
        int custId = (int) CustomerDBUtils.getInstance(app).insertCustomer(c);
        Tractor t = new Tractor();
        t.setSerial_no("T-1");
        t.setTele_device_no(TRACTOR_DEV);
        t.setCust_id(custId);
        t.setCust_name("Asha Patil");
        t.setCust_phone_no(CUST_NO);
        TractorDBUtils.getInstance(app).insertTractor(t);
        Combine k = new Combine();
        k.setCombine_name("C-1");
        k.setTele_device_no(COMBINE_DEV);
        k.setCust_id(custId);
        k.setCust_name("Asha Patil");
        k.setCust_phone_no(CUST_NO);
        CombineDBUtils.getInstance(app).insertCombine(k);
    }

    /** An SMS-DELIVER PDU (no SMSC, GSM 7-bit) from the given number. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first byte gives the SMSC part's length; zero leaves that part out.
        out.write(0);
        out.write(0x04);
        // The address length counts digits, not bytes: ten digits give 10 here but take five bytes
        // below.
        out.write(from.length());
        out.write(0x81);
        // An odd digit count is padded with F so the digits pair up; each pair is written with its
        // digits swapped, so 98 becomes the byte 0x89.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);
        out.write(0);
        out.write(new byte[]{0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // The user data length counts characters, not bytes, since 7-bit text packs eight
        // characters into seven bytes.
        out.write(text.length());
        // acc holds bits not yet written and bits their count: each character adds its low seven
        // bits above them and every full byte leaves low bits first. For Q1, fourteen bits gather,
        // one byte goes out in the loop and the last six follow it.
        int acc = 0, bits = 0;
        for (char ch : text.toCharArray()) {
            acc |= (ch & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Leftover bits fill one last byte whose high bits are zero.
        if (bits > 0) {
            out.write(acc);
        }
        return out.toByteArray();
    }

    /** The protocol's text as a device sends it: checksummed and XOR'ed. */
    public static String wire(String text) {
        // The checksum is appended before coding, so it is coded along with the text.
        return SMSUtils.getCryptedString(SMSUtils.getCheckSumAppendString(text));
    }

    /** Broadcasts SMS_RECEIVED to the manifest's receiver, then runs the service it started. */
    public static void deliver(Application app, String from, String wireText) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The extras carry the PDU array and the 3gpp format as the platform's SMS intent does, so
        // the receiver can parse them.
        sms.putExtra("pdus", new Object[]{pdu(from, wireText)});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // Drains the looper so the manifest receiver runs and starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services rather than running them, so the service is built
        // from the recorded intent and handled on this thread; the second idle delivers the local
        // broadcasts it queued.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(SMSIntentService.class, started).create().get().onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Tractor tractor() {
        return TractorDBUtils.getInstance(app).getTractorByTeleDeviceNo(TRACTOR_DEV);
    }

    @Test
    public void deviceRepliesUpdateTheTractorAndTellTheWaitingScreen() {
        // The dealer Q1 reply below carries this same number.
        Utility.setDealerNoInSharedPrefs(app, "9000000001");
        int id = tractor().getTractor_id();
        String[][] steps = {
                {"Q1_RESPONSE_DEALER_REGISTER_TRACTOR", "Q1:1,9000000001", "DEALER_REGISTERED_TRACTOR"},
                {"I10_RESPONSE_VALUE_ACCEPT", "I10:1,18.52,73.85,01012024,101010", "I10_RECEIVED_1_SUCCESS_TRACTOR"},
                {"I12_RESPONSE_VALUE_ACCEPT", "I12:1,18.52,73.85,01012024,101010", "I12_RECEIVED_1_SUCCESS_TRACTOR"},
                {"Q1_RESPONSE_TRACTOR_REGISTER", "Q1:1," + CUST_NO, "MACHINE_REGISTERED"}};
        for (String[] step : steps) {
            Utility.setWaitingTask(app, id, step[0]);
            deliver(app, TRACTOR_DEV, wire(step[1]));
            // The reply text is the assertion message, so a failure names the step.
            assertEquals(step[1], "com_jd_dealer.ACTION_" + step[2], heard.remove(0));
            assertEquals("", Utility.getWaitingTask(app, id));
            if (step[2].startsWith("DEALER")) {
                assertEquals(1, tractor().getRegisterStatusWithDealer());
            } else if (step[2].startsWith("I10")) {
                assertEquals(1, tractor().getISmsStatus());
            } else if (step[2].startsWith("I12")) {
                assertEquals(1, tractor().getI12SmsStatus());
            }
        }
        // Once the customer Q1 reply lands, the tractor is stored as registered.
        assertEquals(1, tractor().getRegistration_status());

        // A combine's I10 reply gives its own combine action and leaves no other broadcast behind.
        Combine combine = CombineDBUtils.getInstance(app).getCombineByTeleDeviceNo(COMBINE_DEV);
        Utility.setWaitingTask(app, combine.getCombine_id(), "I10_RESPONSE_VALUE_ACCEPT");
        deliver(app, COMBINE_DEV, wire("I10:1,18.52,73.85,01012024,101010"));
        assertEquals("com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_COMBINE", heard.remove(0));
        assertEquals(1, CombineDBUtils.getInstance(app).getCombineByTeleDeviceNo(COMBINE_DEV).getiSmsStatus());
        assertEquals(0, heard.size());
    }

    @Test
    public void alertMessagesStoreChangedValuesNotifyAndRaiseTheBadge() {
        // SIM 0 and oil pressure 1 are alarms on a first report; GPS 1 and coolant 0 are not; 9 is no value
        deliver(app, CUST_NO, wire("D:0,1,1,0,9," + TRACTOR_DEV + ",1234,01012024,101010"));
        // An identical second report stores nothing new.
        deliver(app, CUST_NO, wire("D:0,1,1,0,9," + TRACTOR_DEV + ",1240,01012024,111010"));
        deliver(app, CUST_NO, wire("D:0,1,0,0,9," + TRACTOR_DEV + ",1250,01012024,121010"));
        // For the combine, a 1 in the fifth field is stored as a service-due alert, its hour meter
        // 300 read back as 300.0.
        deliver(app, CUST_NO, wire("D:9,9,9,9,1," + COMBINE_DEV + ",300,02012024,080000"));

        AlertDBUtilsTractor alerts = AlertDBUtilsTractor.getInstance(app);
        assertEquals(1, alerts.getAlertsOfMachineByType(tractor(), "sim_card_tamper").size());
        assertEquals(2, alerts.getAlertsOfMachineByType(tractor(), "engine_oil_pressure_low").size());
        assertEquals(0, alerts.getAlertsOfMachineByType(tractor(), "engine_oil_pressure_low").get(0).getAlert_status());
        assertNull(alerts.getAlertsOfMachineByType(tractor(), "gps_antena_tampered"));
        assertNull(alerts.getAlertsOfMachineByType(tractor(), "engine_coolant_temperature_high"));
        Combine combine = CombineDBUtils.getInstance(app).getCombineByTeleDeviceNo(COMBINE_DEV);
        assertEquals("300.0", AlertDBUtilsCombine.getInstance(app).getAlertsOfCombineByType(combine, "service_due")
                .get(0).getHour_meter_value());

        // One SIM, two oil and one service-due alert give the four broadcasts, the last being the
        // alert-added action.
        assertEquals(4, heard.size());
        assertEquals("jd.registration.alert_added_action", heard.get(3));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 999 carries the running count in its number field.
        Notification notification = shadowOf(nm).getNotification(999);
        assertEquals(4, notification.number);
        assertEquals(4, NotificationUtils.getNotificationCountFromSharedPrefs(app));
        assertEquals(4, BadgeUtils.getBadgeCountFromSharedPrefs(app));
    }

    @Test
    public void wrongChecksumMissingEndOrUnknownSenderChangeNothing() {
        String body = "D:0,1,1,0,1," + TRACTOR_DEV + ",1234,01012024,101010,";
        // The wrong checksum is written with a trailing semicolon, so only its value differs from
        // a good message.
        String badSum = body + (SMSUtils.getCheckSumForString(body) + 1) + ";";
        String good = SMSUtils.getCheckSumAppendString(body);
        deliver(app, CUST_NO, SMSUtils.getCryptedString(badSum));
        // Cutting the last character removes the end a complete message carries.
        deliver(app, CUST_NO, SMSUtils.getCryptedString(good.substring(0, good.length() - 1)));
        deliver(app, "9333333333", SMSUtils.getCryptedString(good));
        int id = tractor().getTractor_id();
        Utility.setWaitingTask(app, id, "I10_RESPONSE_VALUE_ACCEPT");
        deliver(app, "9333333333", wire("I10:1,18.52,73.85,01012024,101010"));
        String i10 = "I10:1,18.52,73.85,01012024,101010,";
        deliver(app, TRACTOR_DEV, SMSUtils.getCryptedString(i10 + (SMSUtils.getCheckSumForString(i10) + 1) + ";"));

        assertNull(AlertDBUtilsTractor.getInstance(app).getAlertsOfMachineByType(tractor(), "sim_card_tamper"));
        assertEquals(0, heard.size());
        assertEquals(0, tractor().getISmsStatus());
        // The waiting task is untouched, so a screen still waiting would go on waiting.
        assertEquals("I10_RESPONSE_VALUE_ACCEPT", Utility.getWaitingTask(app, id));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, BadgeUtils.getBadgeCountFromSharedPrefs(app));
    }
}
