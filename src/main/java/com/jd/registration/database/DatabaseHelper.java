/*
 * Defines and maintains the app's local SQLite database. It holds five tables: machine, alert,
 * customer, Combine and alert_combine. A new install creates all of them at the current schema in
 * onCreate. An existing install goes through onUpgrade, which adds the Combine tables, copies
 * customer names and phone numbers into machine and Combine rows, and adds newer machine columns
 * with ALTER TABLE. The Combine create strings live in static fields, which
 * createCombineStatements fills and which must be built before they are executed. The
 * cursor-to-model readers serve only the upgrade step that syncs customer data.
 */
package com.jd.registration.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.utils.LogUtil;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    
    // db versions:
    // 3- Updated Combine Table and Alert_Combine Table
    // 4- Updated machine and Combine tables with customer name and phone no from customer table
    // 5- added 2 columns namely i12SmsStatus and ulsd_status to the machine table
    // 6- added machineVersion column to the machine table

    private static final int DATABASE_VERSION = 6;

    /**
     * Each SQL fragment is padded with spaces so plain concatenation keeps tokens apart. For
     * example, CREATE_TABLE + "machine" + QUERY_START yields "CREATE TABLE machine ( ".
     */
    private static final String AUTO_INCREMENT = " AUTOINCREMENT ";
    private static final String PRIMARY_KEY = " PRIMARY KEY ";
    private static final String CREATE_TABLE = "CREATE TABLE ";
    private static final String TYPE_INTEGER = " INTEGER ";
    private static final String TYPE_TEXT = " TEXT ";
    private static final String TYPE_REAL = " REAL ";
    private static final String UNIQUE = " unique ";
    private static final String NOT_NULL = " NOT NULL ";
    private static final String DEFAULT = " DEFAULT ";

    private static final String QUERY_START = " ( ";
    private static final String QUERY_END = " ) ";
    private static final String SEMICOLON = " ; ";
    private static final String COMMA_SEP = " , ";

    private static final String ALTER_TABLE=" ALTER TABLE ";
    private static final String ADD_COLUMN=" ADD COLUMN ";

    /**
     * Machine (tractor) schema at the current version, with every upgrade column included. Here
     * "isFactoyFit" is spelled as getTractorObjFromCursor reads it, and the Combine table uses
     * "isFactoryFit" instead, so the two spellings must stay paired with their readers. SQLite
     * UNIQUE on serial_no and tele_device_no still allows several NULL values.
     */
    private static final String CREATE_MACHINE_TABLE = CREATE_TABLE + "machine" + QUERY_START
            + "machine_id" + TYPE_INTEGER + PRIMARY_KEY + AUTO_INCREMENT + COMMA_SEP
            + "serial_no" + TYPE_TEXT + UNIQUE + COMMA_SEP
            + "tele_device_no" + TYPE_TEXT + UNIQUE + COMMA_SEP
            + "date" + TYPE_TEXT + COMMA_SEP
            + "time" + TYPE_TEXT + COMMA_SEP
            + "unix_time" + TYPE_REAL + COMMA_SEP
            + "cust_id" + TYPE_INTEGER + NOT_NULL + COMMA_SEP
            + "cust_name" + TYPE_TEXT + COMMA_SEP
            + "cust_phone_no" + TYPE_TEXT + COMMA_SEP
            + "registration_status" + TYPE_INTEGER + COMMA_SEP
            + "unpair_status" + TYPE_INTEGER + COMMA_SEP
            + "registerStatusWithDealer" + TYPE_INTEGER + COMMA_SEP
            + "iSmsStatus" + TYPE_INTEGER + COMMA_SEP
            + "i12SmsStatus" + TYPE_INTEGER + COMMA_SEP
            + "hourMeterValue" + TYPE_TEXT + COMMA_SEP
            + "ulsd_Status" + TYPE_INTEGER + COMMA_SEP// isULSDOn
            + "isFactoyFit" + TYPE_INTEGER + COMMA_SEP// isFactory
            + "machineVersion" + TYPE_TEXT
            + QUERY_END;

    /**
     * Alert rows copy the machine's ids, serial and device numbers, all NOT NULL, so every insert
     * must supply them. seen_status starts at 0 when an insert omits it.
     */
    private static final String CREATE_ALERT_TABLE = CREATE_TABLE + "alert" + QUERY_START
            + "alert_id" + TYPE_INTEGER + PRIMARY_KEY + AUTO_INCREMENT + COMMA_SEP
            + "alert_type" + TYPE_TEXT + COMMA_SEP
            + "date" + TYPE_TEXT + COMMA_SEP
            + "time" + TYPE_TEXT + COMMA_SEP
            + "hour_meter_value" + TYPE_TEXT + COMMA_SEP
            + "alert_status" + TYPE_INTEGER + COMMA_SEP
            + "machine_id" + TYPE_INTEGER + NOT_NULL + COMMA_SEP
            + "serial_no" + TYPE_TEXT + NOT_NULL + COMMA_SEP
            + "tele_device_no" + TYPE_TEXT + NOT_NULL + COMMA_SEP
            + "cust_id" + TYPE_INTEGER + NOT_NULL + COMMA_SEP
            + "cust_name" + TYPE_TEXT + COMMA_SEP
            + "unix_time" + TYPE_REAL + COMMA_SEP
            + "seen_status" + TYPE_INTEGER + DEFAULT + "0" + COMMA_SEP
            + "sim_card_tamper" + TYPE_TEXT + COMMA_SEP
            + "engine_oil_pressure_low" + TYPE_TEXT + COMMA_SEP
            + "engine_coolant_temperature_high" + TYPE_TEXT + COMMA_SEP
            + "service_due" + TYPE_TEXT + COMMA_SEP
            + "gps_antena_tampered" + TYPE_TEXT
            + QUERY_END;

    /**
     * cust_id is the key that machine and Combine rows point to, and the upgrade sync looks
     * customers up by it. Names and phone numbers are each UNIQUE, so a second customer with an
     * existing name or phone breaks the constraint.
     */
    private static final String CREATE_CUSTOMER_TABLE = CREATE_TABLE + "customer" + QUERY_START
            + "cust_id" + TYPE_INTEGER + PRIMARY_KEY + AUTO_INCREMENT + COMMA_SEP
            + "cust_name" + TYPE_TEXT + UNIQUE + COMMA_SEP
            + "date" + TYPE_TEXT + COMMA_SEP
            + "time" + TYPE_TEXT + COMMA_SEP
            + "unix_time" + TYPE_REAL + COMMA_SEP
            + "cust_phone_no" + TYPE_TEXT + UNIQUE + COMMA_SEP
            + "location" + TYPE_TEXT + COMMA_SEP
            + "no_of_tractors" + TYPE_INTEGER
            + QUERY_END;

    /**
     * These stay null until createCombineStatements runs, so every path that executes them calls
     * that method first.
     */
    private static String CREATE_COMBINE_TABLE;
    private static String CREATE_ALERT_COMBINE_TABLE;

    // builds the create statements of the Combine and alert_combine tables
    private void createCombineStatements() {
        LogUtil.v(TAG, "in createStatements");

        // Unlike the machine table, most status columns here are declared TEXT. An integer stored
        // into them, such as registration_status = 1 in the upgrade sync, is kept as the text "1"
        // by SQLite's type affinity. getCombineObjFromCursor reads it back as an int.
        CREATE_COMBINE_TABLE = CREATE_TABLE + "Combine" + QUERY_START
                + "combine_id" + TYPE_INTEGER + PRIMARY_KEY + AUTO_INCREMENT + COMMA_SEP
                + "combine_name" + TYPE_TEXT + UNIQUE + NOT_NULL + COMMA_SEP
                + "tele_device_no" + TYPE_TEXT + NOT_NULL + UNIQUE + COMMA_SEP
                + "date" + TYPE_TEXT + COMMA_SEP
                + "time" + TYPE_TEXT + COMMA_SEP
                + "unix_time" + TYPE_REAL + COMMA_SEP
                + "cust_id" + TYPE_TEXT + COMMA_SEP
                + "cust_name" + TYPE_TEXT + COMMA_SEP
                + "cust_phone_no" + TYPE_TEXT + COMMA_SEP
                + "registration_status" + TYPE_TEXT + COMMA_SEP
                + "unpair_status" + TYPE_TEXT + COMMA_SEP
                + "registerStatusWithDealer" + TYPE_TEXT + COMMA_SEP
                + "iSmsStatus" + TYPE_TEXT + COMMA_SEP
                + "i12SmsStatus" + TYPE_INTEGER + COMMA_SEP
                + "isFactoryFit" + TYPE_TEXT + COMMA_SEP
                + "hourMeterValue" + TYPE_TEXT + COMMA_SEP
                + "threshingHoursValue" + TYPE_TEXT
                + QUERY_END;

        // Among the machine-linking columns, only cust_id is NOT NULL here. combine_id is declared
        // REAL even though the Combine table's key is an INTEGER.
        CREATE_ALERT_COMBINE_TABLE = CREATE_TABLE + "alert_combine" + QUERY_START
                + "alert_id" + TYPE_INTEGER + PRIMARY_KEY + AUTO_INCREMENT + COMMA_SEP
                + "alert_type" + TYPE_TEXT + COMMA_SEP
                + "date" + TYPE_TEXT + COMMA_SEP
                + "time" + TYPE_TEXT + COMMA_SEP
                + "hour_meter_value" + TYPE_TEXT + COMMA_SEP
                + "alert_status" + TYPE_INTEGER + COMMA_SEP
                + "combine_id" + TYPE_REAL + COMMA_SEP
                + "tele_device_no" + TYPE_TEXT + COMMA_SEP
                + "cust_id" + TYPE_INTEGER + NOT_NULL + COMMA_SEP
                + "unix_time" + TYPE_REAL + COMMA_SEP
                + "seen_status" + TYPE_INTEGER + DEFAULT + "0" + COMMA_SEP
                + "sim_card_tamper" + TYPE_TEXT + COMMA_SEP
                + "engine_oil_pressure_low" + TYPE_TEXT + COMMA_SEP
                + "engine_coolant_temperature_high" + TYPE_TEXT + COMMA_SEP
                + "service_due" + TYPE_TEXT + COMMA_SEP
                + "gps_antena_tampered" + TYPE_TEXT
                + QUERY_END;
    }


    /**
     * The null factory gives default cursors. SQLiteOpenHelper opens the file lazily, so onCreate
     * or onUpgrade run on the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is the file name SQLiteOpenHelper opens. Changing it points the app at a new empty
     * database rather than renaming the old one.
     */
    public static final String DATABASE_NAME = "e_t_r_db";

    /**
     * Runs only when no database file exists yet. The create strings already hold every column
     * from versions 3 to 6, so no ALTER step is needed afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "in onCreate");

        db.execSQL(CREATE_MACHINE_TABLE);

        db.execSQL(CREATE_ALERT_TABLE);

        db.execSQL(CREATE_CUSTOMER_TABLE);

        // Fills the two static Combine strings. They must be built before the two execSQL calls
        // below.
        createCombineStatements();
        db.execSQL(CREATE_COMBINE_TABLE);
        db.execSQL(CREATE_ALERT_COMBINE_TABLE);

    }


    /**
     * Steps run in source order inside the single transaction SQLiteOpenHelper wraps around this
     * call. An exception not caught here aborts the upgrade and leaves the stored version
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, "in onUpgrade. oldVersion: " + oldVersion + "  .newVersion: " + newVersion);

        // Each step runs when the upgrade passes its version, so an older database goes through
        // every later step in turn. For version 4 the oldVersion must also match.
        if (newVersion == 3) {
            // Runs only when the target is exactly 3. With DATABASE_VERSION at 6, an upgrade from
            // 2 creates these tables in the oldVersion == 2 branch below instead.
            createCombineStatements();
            db.execSQL(CREATE_COMBINE_TABLE);
            db.execSQL(CREATE_ALERT_COMBINE_TABLE);

        }

        // The sync runs for databases coming from 3, which already have Combine. Databases coming
        // from 2 first get the Combine tables so the sync can read them.
        if(newVersion>=4 && oldVersion==3){
            updateMachineTablesAsPerCustomerTableInfo(db);
        } else if (newVersion>=4 && oldVersion==2){

            // Errors from creating the tables are printed and swallowed, so the sync below still
            // runs, for example when a table already exists.
            try {
                createCombineStatements();
                db.execSQL(CREATE_COMBINE_TABLE);
                db.execSQL(CREATE_ALERT_COMBINE_TABLE);
            } catch (Exception err){
                err.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            updateMachineTablesAsPerCustomerTableInfo(db);
        }
        // ALTER TABLE ADD COLUMN fails if the column already exists. The oldVersion < 5 bound
        // limits it to databases whose stored version predates these columns. Fresh installs never
        // come here, since CREATE_MACHINE_TABLE has them.
        if (oldVersion < 5 && newVersion >= 5) {
            // add 2 columns namely i12SmsStatus and ulsd_status to the machine table
            String ADD_I12SmsStatus_To_Table= ALTER_TABLE+"machine"+ADD_COLUMN+"i12SmsStatus"+TYPE_INTEGER+SEMICOLON;
            String ADD_ULSD_Status_To_Table= ALTER_TABLE+"machine"+ADD_COLUMN+"ulsd_Status"+TYPE_INTEGER+SEMICOLON;
            db.execSQL(ADD_I12SmsStatus_To_Table);
            db.execSQL(ADD_ULSD_Status_To_Table);
        }
        // For example, an upgrade from 4 to 6 runs both this block and the one above, in that
        // order. An upgrade from 5 to 6 runs only this one.
        if(oldVersion<6 && newVersion>=6){
            // add a new column in MachineTable, which is- machineVersion
            String ADD_MACHINE_VERSION_To_Table= ALTER_TABLE+"machine"+ADD_COLUMN+"machineVersion"+TYPE_TEXT+SEMICOLON;
            db.execSQL(ADD_MACHINE_VERSION_To_Table);
        }

    }

    /**
     * Copies each customer's current name and phone number onto the machine and Combine rows that
     * reference that customer. It also marks those rows registration_status = 1, but only where
     * the stored phone differs. Every error is printed and swallowed, so a failing row or table
     * never stops the upgrade.
     */
    private void updateMachineTablesAsPerCustomerTableInfo(SQLiteDatabase db){
        Cursor customerCursor = null;

        try{
            LogUtil.i(TAG, "in updateMachineTablesAsPerCustomerTableInfo");

            // Reads every customer row with all columns. No filter or order is needed, since the
            // rows go into a map keyed by cust_id.
            customerCursor = db.query("customer", null, null, null, null,null,null,null);
            Customer customer;
            SparseArray<Customer> customerSparseArray = null;
            // With an empty customer table, moveToFirst is false and the map stays null. The whole
            // sync is then skipped and only the log below runs.
            if(customerCursor.moveToFirst()){

                customerSparseArray = new SparseArray<>();
                do {
                    customer = getCustomerObjFromCursor(customerCursor);
                    customerSparseArray.put(customer.getCust_id(), customer);
                } while(customerCursor.moveToNext());
            }

            // customer1 and noOfRowsAffected are declared once and reused by both the machine loop
            // and the Combine loop.
            if(customerSparseArray!=null){

                Cursor machineCursor = null;
                Tractor tempTractor = null;
                Customer customer1 = null;
                int noOfRowsAffected = 0;

                try {

                    // Each machine row is handled inside its own try. A bad row is logged and the
                    // loop moves on to the next one instead of ending the scan.
                    machineCursor = db.query("machine", null, null, null, null, null, null, null);

                    if(machineCursor.moveToFirst()){
                        do {
                            try {
                                tempTractor = getTractorObjFromCursor(machineCursor);
                                // in this code, i assume all customers data is present in SparseArray, so not doing sparse array null check here
                                customer1 = customerSparseArray.get(tempTractor.getCust_id());
                                // A null result means the row's cust_id has no customer. That row
                                // is left unchanged.
                                if (customer1!=null){
                                    // only if there is a difference in phone nos, i update machine table data by calling customer data.
                                    if(!tempTractor.getCust_phone_no().equals(customer1.getCust_phone_no())){
                                        // A null phone in the row throws at the equals call above,
                                        // so that row is skipped by the per-row catch. For
                                        // example, with customer 7 holding phone P and a machine
                                        // with cust_id 7 holding phone Q, P differs from Q, so the
                                        // row receives customer 7's name and P.
                                        ContentValues contentValues = new ContentValues();

                                        contentValues.put("cust_name", customer1.getCust_name());
                                        contentValues.put("cust_phone_no", customer1.getCust_phone_no());
                                        // Marks the changed row as registered alongside the
                                        // corrected contact data.
                                        contentValues.put("registration_status", 1);

                                        // Matches by primary key, so the logged count should be 1
                                        // for an existing row.
                                        noOfRowsAffected = db.update("machine", contentValues, "machine_id" + " = ? ", new String[]{String.valueOf(tempTractor.getTractor_id())});
                                        LogUtil.i(TAG, "For tractor "+tempTractor.getCust_name()+" - noOfROwsAffectedTractor: " + noOfRowsAffected);

                                    } else{
                                        LogUtil.i(TAG, "in updateMachineTablesAsPerCustomerTableInfo. custPhoneNo: "+tempTractor.getCust_phone_no() +" of tractor: "+tempTractor.getSerial_no()+" is correct, so no update");
                                    }
                                } else{
                                    LogUtil.e(TAG, "in updateMachineTablesAsPerCustomerTableInfo. no Customer in database for id: "+tempTractor.getCust_id());
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }

                        } while (machineCursor.moveToNext());
                    }

                } catch (Exception err) {
                    err.printStackTrace();
                } finally {
                    // Closing in finally frees the cursor even when the scan throws part way
                    // through.
                    if ((machineCursor != null) && (!machineCursor.isClosed())) {
                        machineCursor.close();
                    }
                }


                Cursor combineCursor = null;
                Combine combine = null;

                try {

                    // Same pass as the machine loop, applied to the Combine table and keyed by
                    // combine_id. Combine stores cust_id as TEXT, and getInt turns it into the int
                    // the map lookup needs.
                    combineCursor = db.query("Combine", null, null, null, null, null, null, null);

                    if (combineCursor.moveToFirst()) {
                        do {
                            try {
                                combine = getCombineObjFromCursor(combineCursor);
                                // in this code, i assume all customers data is present in SparseArray, so not doing sparse array null check here
                                customer1 = customerSparseArray.get(combine.getCust_id());
                                if (customer1 != null) {
                                    // only if there is a difference in phone nos, i update combine table data by calling customer data.
                                    if (!combine.getCust_phone_no().equals(customer1.getCust_phone_no())) {
                                        ContentValues contentValues = new ContentValues();

                                        contentValues.put("cust_name", customer1.getCust_name());
                                        contentValues.put("cust_phone_no", customer1.getCust_phone_no());
                                        // On Combine this column has TEXT affinity, so the 1 is
                                        // stored as "1".
                                        contentValues.put("registration_status", 1);

                                        noOfRowsAffected = db.update("Combine", contentValues, "combine_id" + " = ? ", new String[]{String.valueOf(combine.getCombine_id())});
                                        LogUtil.i(TAG, "For combine " + combine.getCust_name() + " - noOfROwsAffectedCombine: " + noOfRowsAffected);

                                    } else {
                                        LogUtil.i(TAG, "in updateMachineTablesAsPerCustomerTableInfo. custPhoneNo: " + combine.getCust_phone_no() + " of combine: " + combine.getCombine_name() + " is correct, so no update");
                                    }
                                } else {
                                    LogUtil.e(TAG, "in updateMachineTablesAsPerCustomerTableInfo. no Customer in database for id: " + combine.getCust_id());
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }

                        } while (combineCursor.moveToNext());

                    }

                } catch (Exception err) {
                    err.printStackTrace();
                } finally {
                    if ((combineCursor != null) && (!combineCursor.isClosed())) {
                        combineCursor.close();
                    }
                }
            } else{
                // Reached only when the customer table had no rows, so neither table is touched.
                LogUtil.e(TAG, "in updateMachineTablesAsPerCustomerTableInfo. customerSparseArray null");
            }

        } catch (Exception err) {
            err.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The customer cursor stays open through both loops, and this finally block closes it
            // on every path.
            if (customerCursor != null && !customerCursor.isClosed()) {
                customerCursor.close();
            }
        }
    }

    /**
     * Builds a Tractor from the cursor's current row, or returns null with a log line when the
     * cursor is null or empty. The caller must have moved the cursor to a row. The three identity
     * columns use getColumnIndexOrThrow, which throws if the column is absent. The rest use
     * getColumnIndex, which returns -1 for an absent column.
     */
    private Tractor getTractorObjFromCursor(Cursor cursor){
        Tractor tractor = null;
        if(cursor!=null && cursor.getCount()>0){
            tractor = new Tractor();

            tractor.setTractor_id(cursor.getInt(cursor.getColumnIndexOrThrow("machine_id")));
            tractor.setSerial_no(cursor.getString(cursor.getColumnIndexOrThrow("serial_no")));
            tractor.setTele_device_no(cursor.getString(cursor.getColumnIndexOrThrow("tele_device_no")));
            tractor.setDate(cursor.getString(cursor.getColumnIndex("date")));
            tractor.setTime(cursor.getString(cursor.getColumnIndex("time")));
            // unix_time is a REAL column read as a long, so any fractional part is dropped.
            tractor.setUnix_time(cursor.getLong(cursor.getColumnIndex("unix_time")));
            tractor.setCust_id(cursor.getInt(cursor.getColumnIndex("cust_id")));
            tractor.setCust_name(cursor.getString(cursor.getColumnIndex("cust_name")));
            tractor.setCust_phone_no(cursor.getString(cursor.getColumnIndex("cust_phone_no")));
            tractor.setRegistration_status(cursor.getInt(cursor.getColumnIndex("registration_status")));
            tractor.setUnpair_status(cursor.getInt(cursor.getColumnIndex("unpair_status")));
            tractor.setRegisterStatusWithDealer(cursor.getInt(cursor.getColumnIndex("registerStatusWithDealer")));
            tractor.setISmsStatus(cursor.getInt(cursor.getColumnIndex("iSmsStatus")));
            tractor.setI12SmsStatus(cursor.getInt(cursor.getColumnIndex("i12SmsStatus")));
            // The column name here is "isFactoyFit", matching CREATE_MACHINE_TABLE. It differs
            // from the Combine table's "isFactoryFit".
            tractor.setIsFactoryFit(cursor.getInt(cursor.getColumnIndex("isFactoyFit")));
            tractor.setHourMeterValue(cursor.getString(cursor.getColumnIndex("hourMeterValue")));
            tractor.setIsULSDFuelSenderOn(cursor.getInt(cursor.getColumnIndex("ulsd_Status")));
            tractor.setMachineVersion(cursor.getString(cursor.getColumnIndex("machineVersion"))); // last MachineTable column
        } else{
            LogUtil.e(TAG, "cursor null or 0 size");
        }
        return tractor;
    }

    /**
     * Builds a Combine from the cursor's current row, or returns null when the cursor is null or
     * empty. The id, name, device, customer and several status columns must exist, or
     * getColumnIndexOrThrow throws. The caller's per-row catch then skips that row.
     */
    private Combine getCombineObjFromCursor(Cursor cursor) {
        Combine combine = null;
        if (cursor != null && cursor.getCount() > 0) {
            combine = new Combine();


            combine.setCombine_id(cursor.getInt(cursor.getColumnIndexOrThrow("combine_id")));
            combine.setCombine_name(cursor.getString(cursor.getColumnIndexOrThrow("combine_name")));
            combine.setTele_device_no(cursor.getString(cursor.getColumnIndexOrThrow("tele_device_no")));
            combine.setDate(cursor.getString(cursor.getColumnIndex("date")));
            combine.setTime(cursor.getString(cursor.getColumnIndex("time")));
            combine.setUnix_time(cursor.getLong(cursor.getColumnIndex("unix_time")));
            // cust_id is a TEXT column on Combine, and getInt converts its stored text to an int
            // for the customer map lookup.
            combine.setCust_id(cursor.getInt(cursor.getColumnIndexOrThrow("cust_id")));
            combine.setCust_name(cursor.getString(cursor.getColumnIndexOrThrow("cust_name")));
            combine.setCust_phone_no(cursor.getString(cursor.getColumnIndexOrThrow("cust_phone_no")));
            combine.setRegistration_status(cursor.getInt(cursor.getColumnIndex("registration_status")));
            combine.setUnpair_status(cursor.getInt(cursor.getColumnIndex("unpair_status")));
            combine.setRegisterStatusWithDealer(cursor.getInt(cursor.getColumnIndexOrThrow("registerStatusWithDealer")));
            combine.setiSmsStatus(cursor.getInt(cursor.getColumnIndexOrThrow("iSmsStatus")));
            // The Combine schema spells this column "isFactoryFit", unlike the machine table's
            // "isFactoyFit".
            combine.setIsFactoryFit(cursor.getInt(cursor.getColumnIndex("isFactoryFit")));
            combine.setHourMeterValue(cursor.getString(cursor.getColumnIndex("hourMeterValue")));
            combine.setThreshingHoursValue(cursor.getString(cursor.getColumnIndex("threshingHoursValue")));
        } else {
            LogUtil.e(TAG, "cursor null or 0 size");
        }
        return combine;
    }

    /**
     * Builds a Customer from the cursor's current row, or returns null when the cursor is null or
     * empty. Only cust_id and cust_name must exist. cust_id becomes the map key in the upgrade
     * sync, so each customer needs a readable integer id there.
     */
    private Customer getCustomerObjFromCursor(Cursor cursor) {
        Customer customer = null;
        if (cursor != null && cursor.getCount() > 0) {
            customer = new Customer();

            customer.setCust_id(cursor.getInt(cursor.getColumnIndexOrThrow("cust_id")));
            customer.setCust_name(cursor.getString(cursor.getColumnIndexOrThrow("cust_name")));
            customer.setDate(cursor.getString(cursor.getColumnIndex("date")));
            customer.setTime(cursor.getString(cursor.getColumnIndex("time")));
            customer.setUnix_time(cursor.getLong(cursor.getColumnIndex("unix_time")));
            customer.setCust_name(cursor.getString(cursor.getColumnIndex("cust_name")));
            customer.setCust_phone_no(cursor.getString(cursor.getColumnIndex("cust_phone_no")));
            customer.setLocation(cursor.getString(cursor.getColumnIndex("location")));
            customer.setNo_of_tractors(cursor.getInt(cursor.getColumnIndex("no_of_tractors")));
        } else{
            LogUtil.e(TAG, "cursor null or 0 size");
        }
        return customer;
    }

    /**
     * Keeps the SQLiteOpenHelper lock by staying synchronized, closes any open database through
     * super.close and then logs.
     */
    @Override
    public synchronized void close() {
        super.close();
        LogUtil.i(TAG, "in close");
    }
}
