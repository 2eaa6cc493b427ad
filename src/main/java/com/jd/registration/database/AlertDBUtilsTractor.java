/*
 * Reads and writes rows of the alert table for tractors and customers through the shared DBUtils
 * instance, converting rows to AlertTractor objects and grouping them into maps keyed by date,
 * alert type, customer or tractor. Callers get the single instance through getInstance, which
 * keeps the first Context it is given and, on first construction, loads the display labels that
 * the static getAlertStatus returns. Until getInstance has run, getAlertStatus returns null
 * labels. insertAlert turns an AlertTractor, such as one built by getReadyAlert, into
 * ContentValues without alert_id, and updateAllAlertAsSeenByTypeForMachine moves seen_status from
 * 0 to 1. The public methods that touch the database catch their exceptions, print them, and
 * return whatever they had built so far, or -1 or null.
 */
package com.jd.registration.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.model.AlertTractor;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.utils.DateTimeUtils;
import com.jd.registration.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Utility tailored to read/write/fetch from Alert table only
 */
public class AlertDBUtilsTractor {
    /** tag string to be used to log to LogCat*/
    private static final String TAG = "AlertDBUtilsTractor";
    /**
     * Reassigned from DBUtils.getInstance at the start of each database method, so no method
     * depends on an earlier call having set it.
     */
    private DBUtils dbUtilsObj;
    /**
     * Static and set only by the first getInstance call that finds it null; later contexts are
     * ignored. The constructor reads its strings from it, so it must be set before construction.
     */
    private static Context mContext;
    /**
     * Passed as the column list to every query whose rows go through getAlertObjFromCursor, which
     * reads columns such as alert_id, date and service_due by name, so those queries must return
     * full rows.
     */
    private static final String[] allColumns = null; //Columns to return
    private static AlertDBUtilsTractor mAlertDBUtilsTractorObj = null;
    /**
     * These labels are static and filled once by the constructor; the static getAlertStatus reads
     * them without an instance, so they hold null until getInstance has constructed the object.
     */
    private static String activeLabel;
    private static String deActivatedLabel;
    private static String activeSimCard;
    private static String deActiveSimCard;
    private static String mServiceDueStr;
    private static String mServiceDoneStr;


    /**
     * make constructor private so no one can accidentally initialize an instance of this class
     */
    private AlertDBUtilsTractor(){
        // getInstance assigns mContext before calling this constructor; if mContext were null,
        // these getString calls would throw a NullPointerException.
        activeLabel = mContext.getString(R.string.active_label);
        deActivatedLabel = mContext.getString(R.string.deactivated_label);
        activeSimCard = mContext.getString(R.string.active_sim_card_label);
        deActiveSimCard = mContext.getString(R.string.deactive_sim_card_label);
        mServiceDueStr = mContext.getString(R.string.service_due);
        mServiceDoneStr = mContext.getString(R.string.service_done);

    }//end constructor


    /**
     * The order matters: getAllAlertDataOfMachineOfAllType reads the cursor by position, using 0
     * for alert_type, 1 for time, 2 for hour_meter_value and 3 for alert_status.
     */
    private static final String[] exportColumns = { "alert_type", "time", "hour_meter_value" , "alert_status" };
    /**
     * Groups all alerts of the tractor by their date string. The LinkedHashMap keeps keys in
     * first-seen order, and rows arrive newest unix_time first, so the newest date comes first.
     */
    public LinkedHashMap<String,ArrayList<AlertTractor>> getAlertDataToExportOfTractor(Tractor tractor){
        LogUtil.v(TAG,"in getAlertDataToExportOfTractor");
        ArrayList<String> alertDate = new ArrayList<>();
        ArrayList<AlertTractor> alertList;
        LinkedHashMap<String, ArrayList<AlertTractor>> map = new LinkedHashMap<>();
        Cursor cursor = null;
        try{
            dbUtilsObj = DBUtils.getInstance(mContext);
            cursor = dbUtilsObj.query("alert",
                    allColumns,
                    "machine_id = ? " ,
                    new String[]{String.valueOf(tractor.getTractor_id())},
                    null,
                    null,
                    "unix_time DESC "
            );

            // An empty cursor leaves the map empty rather than null.
            if(cursor.moveToFirst()){
                do {
                    AlertTractor alert = getAlertObjFromCursor(cursor);
                    // Example: rows dated D2, D2, D1 in that order give {D2: [first, second], D1:
                    // [third]}. The date list and the map always hold the same keys.
                    String date = alert.getDate();
                    //check if already added
                    if(alertDate.contains(date)){
                        alertList = map.get(date);
                        alertList.add(alert);
                        map.put(date, alertList);
                        LogUtil.v(TAG, "in if " + date + " present. alert - " + alert.getAlert_type());
                    }else {//else create new
                        alertDate.add(date);
                        alertList = new ArrayList<>();
                        alertList.add(alert);
                        map.put(date, alertList);
                        LogUtil.v(TAG,"in else "+date+" added. alert - "+alert.getAlert_type());
                    }
                } while (cursor.moveToNext());
            }//end if


        }catch(Exception e){
            // On failure, the map is returned holding the groups built before the exception.
            e.printStackTrace();
        }finally {
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }


        return map;
    }

    /**
     * Maps a stored alert_status to a display label. For sim_card_tamper, 0 gives the active SIM
     * label and any other value the deactivated one. For service_due, 0 gives the done label and
     * any other value the due label. For example, engine_oil_pressure_low with status 1 gives
     * activeLabel.
     */
    public static String getAlertStatus(String alertType, int status){
        if("sim_card_tamper".equalsIgnoreCase(alertType)){
            if(status == 0)
                return activeSimCard;
            else
                return deActiveSimCard;
        }else if("service_due".equalsIgnoreCase(alertType)){
            if(status == 0)
                return mServiceDoneStr;
            else
                return mServiceDueStr;
        }else{
            // All other types are decided by isAlertActive. A type it does not know is treated as
            // inactive, so it gets deActivatedLabel.
            if(isAlertActive(alertType, status))
                return activeLabel;
            else
                return deActivatedLabel;
        }
    }

    /**
     * The active value differs by type: gps_antena_tampered is active at 0, and the oil pressure,
     * coolant temperature and service_due types are active at 1. For example, gps_antena_tampered
     * with status 1 returns false. Any other type returns false.
     */
    private static boolean isAlertActive(String alertType, int status){
        boolean isActive = false;
        if("gps_antena_tampered".equalsIgnoreCase(alertType)){ //active if 0
            if(status == 0)
                isActive = true;
        }else if("engine_oil_pressure_low".equalsIgnoreCase(alertType)){ //active if 1
            if(1 ==status)
                isActive = true;
        }else if("engine_coolant_temperature_high".equalsIgnoreCase(alertType)){ //active if 1
            if(1 ==status)
                isActive = true;
        }else if("service_due".equalsIgnoreCase(alertType)){ //non-active OR SERVICE DONE if 0, active if 1
            if(1 ==status)
                isActive = true;
        }
        return isActive;
    }


    /**
     * all alert type data of mTractor, one entry per date.
     * @param map - alert type mapped to its display name
     */
    public HashMap<String, String[][]> getAllAlertDataOfMachineOfAllType(Tractor tractor, HashMap<String,String> map, String[] alertTypes){
        // Builds one table of display rows per entry of alertTypes. An entry whose query yields no
        // rows maps to null, not to an empty array.
        Cursor cursor = null;
        String[][] values = null;
        HashMap<String, String[][]> allAlertsForAllDates = new HashMap<>(90); //3 months at any instance? so 30 days for each of the 3 months = 90
        try{
            dbUtilsObj = DBUtils.getInstance(mContext);

            for (String alertTypeIte : alertTypes){
                // Each entry of alertTypes is bound to the date column of the where clause. Rows
                // come back newest unix_time first, with only the four exportColumns.
                cursor = dbUtilsObj.query("alert",
                        exportColumns,
                        "machine_id = ?  and date = ? ",
                        new String[]{String.valueOf(tractor.getTractor_id()), alertTypeIte},
                        null,
                        null,
                        "unix_time DESC "
                );
                if(cursor.moveToFirst()){
                    int count = cursor.getCount();
                    // Each row has five cells: the serial number followed by one cell for each
                    // exported column.
                    values = new String[count][exportColumns.length + 1]; //+1 for serial number

                    for(int i = 0; i<count; i++){
                        // The loop visits positions 0 to count-1, so the serial numbers run from 1
                        // to count in query order.
                        if(cursor.moveToPosition(i)) {
                            // Example: at i = 0, the row (engine_oil_pressure_low, time t, "1234",
                            // 1) becomes ["1", the display name from map, t in 12-hour form,
                            // "1234", activeLabel]. A type missing from map gives a null name
                            // cell.
                            String alertTypeStr = cursor.getString(0);
                            values[i][0] = Integer.valueOf(i + 1).toString();
                            values[i][1] = map.get(alertTypeStr);
                            values[i][2] = DateTimeUtils.get12HourTimeFormatTime(cursor.getString(1));
                            values[i][3] = cursor.getString(2);
                            values[i][4] = getAlertStatus(alertTypeStr,cursor.getInt(3));
                        }//if ends here
                    }//end for
                } //end if
                else {
                    values = null;
                }
                // values is assigned in both branches, so an entry never carries over the previous
                // entry's table.
                allAlertsForAllDates.put(alertTypeIte, values);
                // Each cursor is closed inside the loop. The finally block only closes the last
                // one if an exception skipped this line.
                cursor.close();
            }//end for

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return allAlertsForAllDates;
    }


    /**
     * get instance
     * @param context app context
     * @return instance of this class
     */
    public static synchronized AlertDBUtilsTractor getInstance(Context context){
        // The context is kept only from the first call; contexts passed later are ignored.
        if(mContext == null){
            mContext = context;
        }
        if(mAlertDBUtilsTractorObj == null){
            // Created once, so the labels read in the constructor come from the first context.
            mAlertDBUtilsTractorObj = new AlertDBUtilsTractor();
        }
        return mAlertDBUtilsTractorObj;
    }//end method(getInstance)


    /**
     * Delete all alerts of the passed machine from the local database
     *
     * @param tractor machine
     * @return number of rows deleted.
     */
    public int deleteAlertsOfMachine(Tractor tractor) {
        // -1 marks that an exception was thrown; otherwise this holds the count from delete, which
        // may be 0 when the machine has no alerts.
        int rowsDeleted = -1;
        try{
            dbUtilsObj = DBUtils.getInstance(mContext);
            rowsDeleted = dbUtilsObj.delete("alert",
                    "machine_id = ? ",
                    new String[]{String.valueOf(tractor.getTractor_id())}
            );
        }catch(Exception e){
            e.printStackTrace();
        }
        return rowsDeleted;
    }//end method

    /**
     * Delete all alerts of the passed customer from the local database
     *
     * @param customer customer
     * @return number of rows deleted.
     */
    public int deleteAlertsOfCust(Customer customer) {
        // Same contract as deleteAlertsOfMachine, matching rows by cust_id instead of machine_id.
        int rowsDeleted = -1;
        try{
            dbUtilsObj = DBUtils.getInstance(mContext);
            rowsDeleted = dbUtilsObj.delete("alert",
                    "cust_id = ? ",
                    new String[]{String.valueOf(customer.getCust_id())}
            );
        }catch(Exception e){
            e.printStackTrace();
        }
        return rowsDeleted;
    }//end method

    //make sure the cursor has moved to the required position
    //before calling this method
    private AlertTractor getAlertObjFromCursor(Cursor cursor){
        // Returns null for a null or empty cursor. Otherwise it reads the row at the cursor's
        // current position and does not move the cursor.
        AlertTractor alertTractor = null;

        if(cursor != null && cursor.getCount() > 0) {
            alertTractor = new AlertTractor();

            // Every column read below must be in the cursor, because a missing name gives an index
            // of -1 to the getter; this is why callers query with allColumns.
            alertTractor.setAlert_id(cursor.getInt(cursor.getColumnIndex("alert_id")));

            alertTractor.setAlert_type(cursor.getString(cursor.getColumnIndex("alert_type")));

            alertTractor.setDate(cursor.getString(cursor.getColumnIndex("date")));

            alertTractor.setTime(cursor.getString(cursor.getColumnIndex("time")));

            alertTractor.setHour_meter_value(cursor.getString(cursor.getColumnIndex("hour_meter_value")));

            alertTractor.setAlert_status(cursor.getInt(cursor.getColumnIndex("alert_status")));

            alertTractor.setTractor_id(cursor.getInt(cursor.getColumnIndex("machine_id")));

            alertTractor.setSerial_no(cursor.getString(cursor.getColumnIndex("serial_no")));

            alertTractor.setTele_device_no(cursor.getString(cursor.getColumnIndex("tele_device_no")));

            alertTractor.setCust_id(cursor.getInt(cursor.getColumnIndex("cust_id")));

            alertTractor.setCust_name(cursor.getString(cursor.getColumnIndex("cust_name")));

            alertTractor.setUnix_time(cursor.getLong(cursor.getColumnIndex("unix_time")));

            alertTractor.setSeen_status(cursor.getString(cursor.getColumnIndex("seen_status")));

            alertTractor.setSim_card_tamper(cursor.getString(cursor.getColumnIndex("sim_card_tamper")));

            alertTractor.setGps_antena_tampered(cursor.getString(cursor.getColumnIndex("gps_antena_tampered")));

            alertTractor.setEngine_oil_pressure_low(cursor.getString(cursor.getColumnIndex("engine_oil_pressure_low")));

            alertTractor.setEngine_coolant_temperature_high(cursor.getString(cursor.getColumnIndex("engine_coolant_temperature_high")));

            alertTractor.setService_due(cursor.getString(cursor.getColumnIndex("service_due")));
        }//end if()

        return alertTractor;
    }//end method()

    /**
     * get ContentValues Object from alert but excluding the primary key
     * (alert_id)
     * @return ContentValues
     */
    private ContentValues getContentValuesFromAlert_WithoutId(AlertTractor alert){
        // alert_id is left out, so the insert never supplies the key from the object. The other
        // columns mirror what getAlertObjFromCursor reads back.
        ContentValues cv = new ContentValues();

        cv.put("alert_type", alert.getAlert_type());
        cv.put("date", alert.getDate());
        cv.put("time", alert.getTime());
        cv.put("hour_meter_value", alert.getHour_meter_value());
        cv.put("alert_status", alert.getAlert_status());
        cv.put("machine_id", alert.getTractor_id());
        cv.put("serial_no", alert.getSerial_no());
        cv.put("tele_device_no", alert.getTele_device_no());
        cv.put("cust_id", alert.getCust_id());
        cv.put("cust_name", alert.getCust_name());
        cv.put("unix_time", alert.getUnix_time());
        cv.put("seen_status", alert.getSeen_status());

        // The per-type value columns are stored as the strings held on the object, and are null
        // when not set.
        cv.put("sim_card_tamper", alert.getSim_card_tamper());
        cv.put("gps_antena_tampered", alert.getGps_antena_tampered());
        cv.put("engine_oil_pressure_low", alert.getEngine_oil_pressure_low());
        cv.put("service_due", alert.getService_due());
        cv.put("engine_coolant_temperature_high", alert.getEngine_coolant_temperature_high());
        return cv;
    }//end method

    /**
     * get HashMap<alertType, alert> where alert is the latest of its type of mTractor.
     */
    public HashMap<String,AlertTractor> getLatestAlertOfTractorForAllAlertTypes(Tractor tractor){
        // Returns one entry per type in AlertTractor.alertTypeArray, holding that type's newest
        // alert or null. If DBUtils.getInstance throws, the map is still null and null is
        // returned.
        Cursor cursor = null;
        AlertTractor alert = null;
        HashMap<String, AlertTractor> map = null;
        try{
            dbUtilsObj = DBUtils.getInstance(mContext);
            map = new HashMap<>();
            for(int i = 0; i<AlertTractor.alertTypeArray.length; i++) {
                // Without this reset, a type with no rows would be mapped to the previous type's
                // alert.
                alert = null; //important
                // The limit of 1 means the do-while below runs at most once. alert_id DESC breaks
                // ties between alerts with the same unix_time.
                cursor = dbUtilsObj.query("alert",
                        allColumns,
                        "machine_id = ?  and alert_type = ? ",
                        new String[]{String.valueOf(tractor.getTractor_id()), AlertTractor.alertTypeArray[i]},
                        null,
                        null,
                        "unix_time DESC  , alert_id DESC ",
                        String.valueOf(1)// limit
                );

                if (cursor.moveToFirst()) {
                    do {
                        alert = getAlertObjFromCursor(cursor);
                    } while (cursor.moveToNext());
                }
                // A type with no stored alert is still put in the map, with a null value.
                map.put(AlertTractor.alertTypeArray[i], alert);
                cursor.close();
            }//end for

        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }//end finally
        return map;
    }//end method


    /**
     * Insert an alert into local database
     *
     * @param alert Alert Object
     * @return row_id of the newly inserted row, or -1 if an error occurred
     */
    public long insertAlert(AlertTractor alert) {
        // Stays -1 if building the values or the insert throws.
        long rowIDOfNewlyInsertedRow = -1;
        try{
            dbUtilsObj = DBUtils.getInstance(mContext);
            ContentValues cv = getContentValuesFromAlert_WithoutId(alert);
            rowIDOfNewlyInsertedRow = dbUtilsObj.insert("alert",
                    null, /*nullColumnHack, inserting an empty row is not needed here*/
                    cv );
        }
        catch (Exception e){
            e.printStackTrace();
        }
        LogUtil.v(TAG,"in addAlert. rowIDOfNewlyInsertedRow: " + rowIDOfNewlyInsertedRow);
        return rowIDOfNewlyInsertedRow;
    }//end method

    /**
     * Prepare Ready Alert to be inserted into Database.
     */
    public AlertTractor getReadyAlert(Tractor tractor, String date, String time, long unix_time, String hour_meter_value, String alert_status){
        // Fills the machine and customer fields from the tractor and marks the alert unseen with
        // seen_status "0". The alert type and per-type value columns are left unset here.
        AlertTractor alertObj = new AlertTractor();

        //set generated properties
        alertObj.setTractor_id(tractor.getTractor_id());
        alertObj.setSerial_no(tractor.getSerial_no());
        alertObj.setSeen_status(String.valueOf(0)); //this is  a new alert, it hasn't been seen yet
        alertObj.setTele_device_no(tractor.getTele_device_no());
        alertObj.setCust_id(tractor.getCust_id());
        alertObj.setCust_name(tractor.getCust_name());

        //set from json response
        alertObj.setDate(date);
        alertObj.setTime(time);
        alertObj.setUnix_time(unix_time);
        alertObj.setHour_meter_value(hour_meter_value);
        // Integer.parseInt throws NumberFormatException for a null or non-numeric status. The
        // exception is not caught here, so it reaches the caller.
        alertObj.setAlert_status(Integer.parseInt(alert_status));
        return alertObj;
    }

    /**
     * Returns HashMap of all customers mapped out to the not-seen alerts of them.
     */
    public HashMap<Customer,ArrayList<AlertTractor>> getUnseenAlertsForAllCusts(ArrayList<Customer> customers){
        // Queries each customer's unseen alerts, where seen_status is 0, newest first.
        ArrayList<AlertTractor> alertList = null;
        HashMap<Customer, ArrayList<AlertTractor>> map = new HashMap<>();
        try{
            dbUtilsObj = DBUtils.getInstance(mContext);
            for (Customer cus : customers){
                Cursor cursor = null;
                alertList = null;
                // The inner try keeps one customer's failure from stopping the loop. A customer
                // whose query throws gets no entry in the map.
                try{
                    cursor = dbUtilsObj.query("alert",
                            allColumns,
                            "cust_id = ?  and seen_status = ? ",
                            new String[]{String.valueOf(cus.getCust_id()), String.valueOf(0)},
                            null,
                            null,
                            "unix_time DESC  , alert_id DESC "
                    );

                    if(cursor.moveToFirst()){
                        alertList = new ArrayList<>();
                        do {
                            AlertTractor alert = getAlertObjFromCursor(cursor);
                            alertList.add(alert);
                        } while (cursor.moveToNext());
                    }//end if
                    // A customer with no unseen alerts maps to null, not to an empty list.
                    map.put(cus, alertList);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(cursor != null && !cursor.isClosed()){
                        cursor.close();
                    }
                }//end finally
            }//end for
        }catch (Exception e){
            e.printStackTrace();
        }

        return map;
    }//end method

    /**
     * Returns oil pressure or coolant temp level for tractor, returns null if all are null
     */
    public String getLatestNotNullValueForType_COLUMN_ByTeleDeviceNo(String teleDeviceNo, String columnName){
        // Reads the named column from the newest row of the device whose value in that column is
        // not NULL, and returns it as text, or null when there is no such row or the read fails.
        Object value = null;
        Cursor cursor = null;
        try {
            dbUtilsObj = DBUtils.getInstance(mContext);
            // columnName is used both as the only projected column and inside the where clause, so
            // it must be a real column of the alert table.
            cursor = dbUtilsObj.query("alert",
                    new String[]{
                            columnName
                    },
                    "tele_device_no = ?  and " + columnName + " IS NOT NULL ",
                    new String[]{String.valueOf(teleDeviceNo)},
                    null,
                    null,
                    "unix_time DESC  , alert_id DESC ",
                    String.valueOf(1)
            );

            if(cursor.moveToFirst()){
                int index = cursor.getColumnIndex(columnName);
                // FIELD_TYPE_NULL cannot occur because of the IS NOT NULL filter, so only the four
                // typed branches remain.
                int type = cursor.getType(index);
                if(type ==  Cursor.FIELD_TYPE_INTEGER){
                    value = cursor.getInt(index);
                }else if(type == Cursor.FIELD_TYPE_FLOAT){
                    value = cursor.getFloat(index);
                }else if(type == Cursor.FIELD_TYPE_STRING){
                    value = cursor.getString(index);
                }else if(type == Cursor.FIELD_TYPE_BLOB){
                    value = cursor.getBlob(index);
                }
            }//end if
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        // Converts the value with toString, so an integer 12 becomes "12" and a float 1.5 becomes
        // "1.5".
        if(value == null){
            return null;
        }else
            return value.toString();
    }//end method


    /**
     * Returns a HashMap<Machine, ArrayList<Alert>> of not-seen alerts of machine passed mapped out to ArrayList of that mTractor alerts
     */
    public HashMap<Tractor,ArrayList<AlertTractor>> getUnseenAlertsForAllTractors(ArrayList<Tractor> tractors){
        // Same structure as getUnseenAlertsForAllCusts, but it matches on machine_id and passes no
        // order clause. A tractor with no unseen alerts maps to null, and one whose query throws
        // gets no entry.
        ArrayList<AlertTractor> alertList = null;
        HashMap<Tractor, ArrayList<AlertTractor>> map = new HashMap<>();
        try{
            dbUtilsObj = DBUtils.getInstance(mContext);
            for (Tractor tractor : tractors){
                Cursor cursor = null;
                alertList = null;
                try{
                    cursor = dbUtilsObj.query("alert",
                            allColumns,
                            "machine_id = ?  and seen_status = ? ",
                            new String[]{String.valueOf(tractor.getTractor_id()), String.valueOf(0)},
                            null,
                            null,
                            null
                    );

                    if(cursor.moveToFirst()){
                        alertList = new ArrayList<>();
                        do {
                            AlertTractor alert = getAlertObjFromCursor(cursor);
                            alertList.add(alert);
                        } while (cursor.moveToNext());
                    }//end if
                    map.put(tractor, alertList);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(cursor != null && !cursor.isClosed()){
                        cursor.close();
                    }
                }//end finally
            }//end for
        }catch (Exception e){
            e.printStackTrace();
        }

        return map;
    }//end method

    /**
     * Return alert of a machine for a specific type
     */
    public ArrayList<AlertTractor> getAlertsOfMachineByType(Tractor tractor, String alertType){
        // Returns all alerts of one type for the machine, newest first. Returns null, not an empty
        // list, when there are none or the query fails.
        Cursor cursor = null;
        ArrayList<AlertTractor> alertList = null;
        try{
            dbUtilsObj = DBUtils.getInstance(mContext);

            cursor = dbUtilsObj.query("alert",
                    allColumns,
                    "machine_id = ?  and "
                         + "alert_type = ? ",
                    new String[]{String.valueOf(tractor.getTractor_id()),
                        alertType
                    },
                    null,
                    null,
                    "unix_time DESC  , "
                            + "alert_id DESC "

            );

            if(cursor.moveToFirst()){
                alertList = new ArrayList<>();
                do {
                    AlertTractor alert = getAlertObjFromCursor(cursor);
                    alertList.add(alert);
                } while (cursor.moveToNext());
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }//end finally

        return alertList;
    }

    /**
     * get a HashMap<alertType, ArrayList<alert>> of not-seen alerts of mTractor passed, one list per alert type
     */
    public HashMap<String,ArrayList<AlertTractor>> getUnseenAlertsOfTractorForAllAlertTypes(Tractor tractor){
        // Unlike getLatestAlertOfTractorForAllAlertTypes, each type maps to a list that is empty
        // rather than null when the type has no unseen alerts.
        Cursor cursor = null;
        AlertTractor alert = null;
        ArrayList<AlertTractor> list = null;
        HashMap<String, ArrayList<AlertTractor>> map = null;
        try{
            dbUtilsObj = DBUtils.getInstance(mContext);
            map = new HashMap<>();
            for(int i = 0; i<AlertTractor.alertTypeArray.length; i++) {
                list = new ArrayList<>();
                alert = null; //important

                cursor = dbUtilsObj.query("alert",
                        allColumns,
                        "machine_id = ? "
                            + "and seen_status = ? "
                            + " and "
                            + "alert_type = ? ",
                        new String[]{String.valueOf(tractor.getTractor_id()),
                            String.valueOf(0),
                            AlertTractor.alertTypeArray[i]
                        },
                        null,
                        null,
                        null
                );

                if (cursor.moveToFirst()) {
                    do {
                        alert = getAlertObjFromCursor(cursor);
                        list.add(alert);
                    } while (cursor.moveToNext());
                }//enf if
                //put this array to map, whether empty or not
                map.put(AlertTractor.alertTypeArray[i], list);
                // Closed every iteration because cursor is reassigned on the next pass; the
                // finally block covers a throw inside the loop.
                cursor.close();
            }//end for

        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }//end finally
        return map;
    }//end method

    /**
     * Clears received alerts list of mTractor passed
     */
    public ArrayList<AlertTractor> clearAlerts(ArrayList<AlertTractor> list){
        // Iterating over a copy lets list.remove run inside the loop without a
        // ConcurrentModificationException on the list being changed.
        for(AlertTractor alert : new ArrayList<>(list)){
            dbUtilsObj = DBUtils.getInstance(mContext);
            try{
                int deleted = dbUtilsObj.delete("alert",
                        "alert_id = ? ",
                        new String[]{String.valueOf(alert.getAlert_id())}
                );
                // An alert is removed from the list only when its row was deleted. Alerts whose
                // delete affected no rows or threw stay in the list.
                if(deleted > 0){
                    // if the alert is not in list
                    if(!list.remove(alert))
                        LogUtil.e(TAG,"unable to clear alertTractor from list but deleted from db");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }//end for

        // The same list passed in is returned, now holding only the alerts that were not cleared
        // from the database.
        return list;
    }//end method

    /**
     * Marks the machine's unseen alerts of one type as seen. Returns the number of rows changed,
     * or -1 if an exception was thrown.
     */
    public int updateAllAlertAsSeenByTypeForMachine(Tractor tractor, String alert_type){
        int updated = -1;
        try{
            dbUtilsObj = DBUtils.getInstance(mContext);
            ContentValues cv = new ContentValues();
            cv.put("seen_status", 1);
            // The seen_status = 0 condition means only still-unseen rows are counted, so a
            // repeated call returns 0.
            updated = dbUtilsObj.update( "alert",
                    cv,
                    "machine_id = ? "
                            + " and "
                            + "alert_type = ? "
                            + " and "
                            + "seen_status = ? ",
                    new String[]{String.valueOf(tractor.getTractor_id()), alert_type, String.valueOf(0)}
            );
        }catch (Exception e){
            e.printStackTrace();
        }
        return updated;
    }
}
