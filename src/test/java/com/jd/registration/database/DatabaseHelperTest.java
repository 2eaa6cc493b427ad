/*
 * Checks that opening an existing version 4 database through the app's helper upgrades its machine
 * table, so a tractor with an I12 status and a machine version can be saved and read back.
 */
package com.jd.registration.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.jd.registration.TestState;
import com.jd.registration.model.Tractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void aVersion4DatabaseGetsTheMachineColumnsOfVersions5And6() {
        Application app = RuntimeEnvironment.getApplication();
        // The file is made at the path DatabaseHelper opens, holding the machine table without the
        // I12 status or version columns, so only the helper's upgrade can add them.
        File file = app.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE machine (machine_id INTEGER PRIMARY KEY AUTOINCREMENT, serial_no TEXT unique,"
                + " tele_device_no TEXT unique, date TEXT, time TEXT, unix_time REAL, cust_id INTEGER NOT NULL,"
                + " cust_name TEXT, cust_phone_no TEXT, registration_status INTEGER, unpair_status INTEGER,"
                + " registerStatusWithDealer INTEGER, iSmsStatus INTEGER, hourMeterValue TEXT, isFactoyFit INTEGER)");
        // Stamping version 4 makes the helper run its upgrade rather than create the schema
        // afresh.
        old.setVersion(4);
        old.close();

        Tractor tractor = new Tractor();
        tractor.setSerial_no("TR1");
        tractor.setTele_device_no("9700000001");
        tractor.setCust_id(1);
        tractor.setI12SmsStatus(1);
        tractor.setMachineVersion("1.4");
        // The first TractorDBUtils access opens the helper, so the upgrade has run before the
        // insert; without the new columns the two values asserted below could not come back.
        TractorDBUtils db = TractorDBUtils.getInstance(app);
        db.insertTractor(tractor);
        Tractor saved = db.getTractorByTeleDeviceNo("9700000001");
        assertEquals(1, saved.getI12SmsStatus());
        assertEquals("1.4", saved.getMachineVersion());
    }
}
