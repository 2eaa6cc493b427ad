/*
 * Drives the export screen through Robolectric. It seeds customers, a tractor and that tractor's
 * alerts into the app's databases, clicks the selection and export controls, and reads the written
 * spreadsheet back with Apache POI to check sheet order, header cells and alert rows. setUp resets
 * shared test state, marks the licence as agreed, grants storage permission and makes paused
 * AsyncTasks run inline, so export work finishes inside each click plus a main-looper idle. The
 * second test refuses the permission instead, which reaches the rationale dialog and its two
 * buttons.
 */
package com.jd.registration.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.registration.TestState;
import com.jd.registration.activity.ExportActivity;
import com.jd.registration.database.AlertDBUtilsTractor;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.AlertTractor;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.wellatec.jdlinkdealer.R;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestState.reset();
        Utility.setIsLicenceAgreed(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tasks now run synchronously on the calling thread, but anything they post to the paused
        // main looper still needs an explicit idle, which is why each export click is followed by
        // one.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The customer is read back by phone after the insert so that the returned object carries the
     * database-assigned id, which the tractor later links to through setCust_id.
     */
    private Customer customer(String name, String phone, String location) {
        Customer c = new Customer();
        c.setCust_name(name);
        c.setCust_phone_no(phone);
        c.setLocation(location);
        c.setUnix_time(1700000000000L);
        CustomerDBUtils.getInstance(app).insertCustomer(c);
        return CustomerDBUtils.getInstance(app).getCustomerByPhoneNo(phone);
    }

    /**
     * The hour-meter argument is "120" plus the status, so status "1" stores 1201 and "0" stores
     * 1200, which is what the Hour Meter Value column shows below. The alert type is set after
     * getReadyAlert builds the record and before it is inserted.
     */
    private void alert(Tractor t, String type, String date, String time, long unix, String status) {
        AlertDBUtilsTractor db = AlertDBUtilsTractor.getInstance(app);
        AlertTractor a = db.getReadyAlert(t, date, time, unix, "120" + status, status);
        a.setAlert_type(type);
        db.insertAlert(a);
    }

    private void tap(ListView list, int row) {
        // Idling first lets the ListView lay out its rows; getChildAt indexes visible children, so
        // row 0 is the first row on screen.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(row).performClick();
    }

    private String cell(HSSFSheet sheet, int row, int col) {
        // Assumes both the row and the cell exist; a missing row fails the test with a
        // NullPointerException rather than an assertion message.
        return sheet.getRow(row).getCell(col).getStringCellValue();
    }

    @Test
    public void chosenCustomersAreExportedToXlsAndShared() throws Exception {
        Customer asha = customer("Asha Patil", "9876543210", "Pune");
        customer("Ravi Kumar", "9123456780", "Nashik");
        Tractor t = new Tractor();
        t.setSerial_no("SN100");
        t.setTele_device_no("9000000001");
        t.setCust_id(asha.getCust_id());
        t.setCust_name(asha.getCust_name());
        TractorDBUtils.getInstance(app).insertTractor(t);
        t = TractorDBUtils.getInstance(app).getTractorsOfCust(asha).get(0);
        alert(t, "engine_oil_pressure_low", "01032024", "093000", 1709285400000L, "1");
        alert(t, "service_due", "01032024", "101500", 1709288100000L, "1");
        alert(t, "gps_antena_tampered", "02032024", "143000", 1709389800000L, "0");

        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        ListView list = export.findViewById(R.id.mListViewExport);
        // The empty-selection case is checked by this folder never being created, so it must not
        // exist before the first export.
        File dir = new File(app.getExternalCacheDir(), "JDLink_Dealer");

        // select all, then deselect all: nothing chosen, so a toast and no file
        export.findViewById(R.id.mTvSelectAll).performClick();
        export.findViewById(R.id.mTvDeselectAll).performClick();
        export.findViewById(R.id.mIvExport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.select_customer)));
        assertFalse(dir.exists());
        assertNull(shadowOf(export).getNextStartedActivity());

        // select all, tap Asha off and on again: Ravi is first, Asha second
        export.findViewById(R.id.mTvSelectAll).performClick();
        // Two taps on the same row toggle its selection off and back on. The sheet assertions
        // below show that sheet order follows selection order, which puts the re-selected row
        // after the other customer.
        tap(list, 0);
        tap(list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.mCBExport)).isChecked());
        export.findViewById(R.id.mIvExport).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.showedToast(app.getString(R.string.data_exported)));
        TextView msg = export.findViewById(R.id.mTvMsgExportBottom);
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertEquals(app.getString(R.string.data_exported), msg.getText().toString());
        // The share uses ACTION_SEND_MULTIPLE even for a single file, and its URI comes from the
        // app's FileProvider authority rather than a file: path.
        Intent share = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("com.wellatec.jdlinkdealer.provider", uris.get(0).getAuthority());
        String[] files = dir.list();
        assertEquals(1, files.length);
        // The name is eight digits, an underscore, six digits and .xls; the file name is passed as
        // the assertion message so a mismatch shows it.
        assertTrue(files[0], files[0].matches("\\d{8}_\\d{6}\\.xls"));

        // Ties the shared URI to the very file written, not just to some file in the folder.
        assertEquals(files[0], uris.get(0).getLastPathSegment());

        HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(new File(dir, files[0])));
        assertEquals(2, book.getNumberOfSheets());
        assertEquals("Ravi Kumar", book.getSheetName(0));
        HSSFSheet ravi = book.getSheetAt(0);
        assertEquals(" Location: Nashik", cell(ravi, 2, 0));
        // Ravi has no tractor, so his sheet ends before row 7, where Asha's machine section
        // begins.
        assertNull(ravi.getRow(7));

        HSSFSheet sheet = book.getSheet("Asha Patil");
        assertEquals(" Customer information", cell(sheet, 0, 0));
        assertEquals(" Name: Asha Patil", cell(sheet, 1, 0));
        assertEquals(" Location: Pune", cell(sheet, 2, 0));
        assertEquals(" Mobile Number: 9876543210", cell(sheet, 3, 0));
        assertEquals("Machine type: Tractor", cell(sheet, 7, 0));
        // Rows 4 to 6 are not checked. Row 8 is the serial number and the device number joined by
        // " : ", and the alert block starts at row 10.
        assertEquals("SN100 : 9000000001", cell(sheet, 8, 0));
        // newest date first; each date: its date row, the label row, then its alerts
        String[][] rows = {
                {"02-Mar-2024"},
                {"Sr. No.", "Alert Type", "Time", "Hour Meter Value", "Status"},
                {"1", "GPS antenna tampered", "02:30 PM", "1200", "Active"},
                {"01-Mar-2024"},
                {"Sr. No.", "Alert Type", "Time", "Hour Meter Value", "Status"},
                {"1", "Service due", "10:15 AM", "1201", "Service due"},
                {"2", "Engine oil pressure low", "09:30 AM", "1201", "Active"}};
        // Trace: three alerts fall on two dates. The later date's single alert comes first. Under
        // the earlier date, 10:15 precedes 09:30, and Sr. No. restarts at 1. Stored codes such as
        // 143000 print as 02:30 PM, and type keys become readable labels.
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                // The message carries the sheet row index so a failure names the row.
                assertEquals("row " + (10 + r), rows[r][c], cell(sheet, 10 + r, c));
            }
        }

        // 90 s after the share, the file is moved to Exported/
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(new File(dir, "Exported/" + files[0]).exists());
    }

    /** Export tapped for all customers while storage was refused before: the rationale dialog. */
    private Dialog rationale(ExportActivity export) {
        export.findViewById(R.id.mTvSelectAll).performClick();
        // With the permission refused and the rationale flag set, export shows an explanation
        // dialog instead of writing anything.
        export.findViewById(R.id.mIvExport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void storageRationaleRetryAsksAgainAndImSureCloses() {
        customer("Asha Patil", "9876543210", "Pune");
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        Button retry = rationale(export).findViewById(R.id.btn_no_iam_sure);
        assertEquals(app.getString(R.string.retry_label), retry.getText().toString());
        // Retry keeps the activity open and requests the storage permission again, which the
        // shadow records as the last request.
        retry.performClick();
        assertFalse(export.isFinishing());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(export).getLastRequestedPermission().requestedPermissions[0]);

        export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        Button sure = rationale(export).findViewById(R.id.btn_yes_retry);
        assertEquals(app.getString(R.string.im_sure_label), sure.getText().toString());
        sure.performClick();
        assertTrue(export.isFinishing());
        assertNull(shadowOf(export).getLastRequestedPermission());
    }
}
