/*
 * Holds one row of the alert table as a mutable bean: an alert tied to a customer and a machine,
 * with its column names in the nested Columns class. Its type keys, action string, seen-status
 * constants and header lookup match those of AlertCombine. Unlike AlertCombine, it adds a customer
 * name, machine id and serial number and has no combine id. compareTo orders instances so the
 * newest unix_time comes first, and getAlertMessageToShowHeader maps a type key to a localized
 * header string.
 */
package com.jd.registration.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.wellatec.jdlinkdealer.R;

public class AlertTractor implements Comparable<Object> {
    public static final String KEY_ALERT_SIM_CARD_TAMPER = "sim_card_tamper";
    /**
     * This spelling is also the column name and the value the header lookup compares against, so
     * changing it changes which type strings match.
     */
    public static final String KEY_ALERT_GPS_ANTENA_TAMPERED = "gps_antena_tampered";
    public static final String KEY_ALERT_ENGINE_OIL_PRESSURE_LOW = "engine_oil_pressure_low";
    public static final String KEY_ALERT_ENGINE_COOLANT_TMP_HIGH = "engine_coolant_temperature_high";
    public static final String KEY_ALERT_SERVICE_DUE = "service_due";

    public static final String ACTION_ALERT_INSERTED = "jd.registration.alert_added_action";

    /**
     * Rows of this class live in the alert table, separate from the alert_combine table used by
     * AlertCombine.
     */
    public static final String TABLE_NAME = "alert";
    public static final int ALERT_SEEN_STATUS_INT_1 = 1;
    public static final int ALERT_SEEN_STATUS_NOT_SEEN_INT_0 = 0;
    /**
     * Same five keys in the same order as AlertCombine.alertTypeArray.
     */
    public static String[] alertTypeArray = {
            KEY_ALERT_SIM_CARD_TAMPER,
            KEY_ALERT_GPS_ANTENA_TAMPERED,
            KEY_ALERT_ENGINE_OIL_PRESSURE_LOW,
            KEY_ALERT_ENGINE_COOLANT_TMP_HIGH,
            KEY_ALERT_SERVICE_DUE
    };
    private int cust_id;
    private String cust_name;
    private int alert_id;
    private String alert_type;
    private String date;
    private String time;
    private String hour_meter_value;
    private int alert_status;
    /**
     * Exposed through getTractor_id and setTractor_id, and stored under the machine_id column.
     */
    private int machine_id;
    private String serial_no;
    private String tele_device_no;
    /**
     * Held as a String even though the seen-status constants above are ints.
     */
    private String seen_status;
    private long unix_time;
    private String sim_card_tamper;
    private String gps_antena_tampered;
    private String engine_oil_pressure_low;
    private String engine_coolant_temperature_high;
    private String service_due;

    /**
     * Returns the other's unix_time minus this one's, so larger timestamps sort first. For
     * example, this = 300 and other = 200 gives -100, so this comes before the other. The
     * subtraction runs in double before the int cast, so gaps beyond the int range clamp instead
     * of wrapping. A non-AlertTractor argument throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return (int) ((double) ((AlertTractor) o).getUnix_time() - (double) this.getUnix_time());
    }

    /**
     * Compares the type against each key ignoring case; null or an unknown type returns the fixed
     * English text "Alert received" rather than a resource string.
     */
    public static String getAlertMessageToShowHeader(Context context, String alert_type) {

        if (KEY_ALERT_SIM_CARD_TAMPER.equalsIgnoreCase(alert_type)) {
            return context.getString(R.string.sim_card);
        } else if (KEY_ALERT_ENGINE_OIL_PRESSURE_LOW.equalsIgnoreCase(alert_type)) {
            return context.getString(R.string.engine_oil);
        } else if (KEY_ALERT_ENGINE_COOLANT_TMP_HIGH.equalsIgnoreCase(alert_type)) {
            return context.getString(R.string.engine_coolant);
        } else if (KEY_ALERT_SERVICE_DUE.equalsIgnoreCase(alert_type)) {
            return context.getString(R.string.service_due);
        } else if (KEY_ALERT_GPS_ANTENA_TAMPERED.equalsIgnoreCase(alert_type)) {
            return context.getString(R.string.gps_antenna_tampered);
        } else {
            return "Alert received";
        }
    }

    public int getCust_id() {
        return cust_id;
    }

    public void setCust_id(int cust_id) {
        this.cust_id = cust_id;
    }

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public int getAlert_id() {
        return alert_id;
    }

    public void setAlert_id(int alert_id) {
        this.alert_id = alert_id;
    }

    public String getAlert_type() {
        return alert_type;
    }

    public void setAlert_type(String alert_type) {
        this.alert_type = alert_type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHour_meter_value() {
        return hour_meter_value;
    }

    public void setHour_meter_value(String hour_meter_value) {
        this.hour_meter_value = hour_meter_value;
    }

    public int getAlert_status() {
        return alert_status;
    }

    public void setAlert_status(int alert_status) {
        this.alert_status = alert_status;
    }

    /**
     * The accessor is named for a tractor but reads the machine_id field.
     */
    public int getTractor_id() {
        return machine_id;
    }

    public void setTractor_id(int tractor_id) {
        this.machine_id = tractor_id;
    }

    public String getSerial_no() {
        return serial_no;
    }

    public void setSerial_no(String serial_no) {
        this.serial_no = serial_no;
    }

    public String getTele_device_no() {
        return tele_device_no;
    }

    public void setTele_device_no(String tele_device_no) {
        this.tele_device_no = tele_device_no;
    }

    public long getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(long unix_time) {
        this.unix_time = unix_time;
    }

    public String getSeen_status() {
        return seen_status;
    }

    public void setSeen_status(String seen_status) {
        this.seen_status = seen_status;
    }

    /**
     * The accessor names here keep the single-n spelling, unlike AlertCombine's
     * getGps_antenna_tampered.
     */
    public String getGps_antena_tampered() {
        return gps_antena_tampered;
    }

    public void setGps_antena_tampered(String gps_antena_tampered) {
        this.gps_antena_tampered = gps_antena_tampered;
    }

    public String getSim_card_tamper() {
        return sim_card_tamper;
    }

    public void setSim_card_tamper(String sim_card_tamper) {
        this.sim_card_tamper = sim_card_tamper;
    }

    public String getEngine_oil_pressure_low() {
        return engine_oil_pressure_low;
    }

    public void setEngine_oil_pressure_low(String engine_oil_pressure_low) {
        this.engine_oil_pressure_low = engine_oil_pressure_low;
    }

    public String getEngine_coolant_temperature_high() {
        return engine_coolant_temperature_high;
    }

    public void setEngine_coolant_temperature_high(String engine_coolant_temperature_high) {
        this.engine_coolant_temperature_high = engine_coolant_temperature_high;
    }

    public String getService_due() {
        return service_due;
    }

    public void setService_due(String service_due) {
        this.service_due = service_due;
    }

    /**
     * Column names of the alert table. Compared with AlertCombine.Columns, it lacks combine_id and
     * adds customer name, machine id and serial number; the alert-type columns reuse the top-level
     * key strings.
     */
    public static class Columns {
        public static final String KEY_ALERT_ID = "alert_id";
        public static final String KEY_ALERT_TYPE = "alert_type";
        public static final String KEY_ALERT_DATE = "date";
        public static final String KEY_ALERT_TIME = "time";
        public static final String KEY_ALERT_HOUR_METER_VALUE = "hour_meter_value";
        public static final String KEY_ALERT_STATUS = "alert_status";
        public static final String KEY_ALERT_CUST_ID = "cust_id";
        public static final String KEY_ALERT_CUST_NAME = "cust_name";
        /**
         * This column backs the field that the getTractor_id and setTractor_id accessors read and
         * write.
         */
        public static final String KEY_ALERT_MACHINE_ID = "machine_id";
        public static final String KEY_ALERT_SERIAL_NO = "serial_no";
        public static final String KEY_ALERT_TELE_DEVICE_NO = "tele_device_no";
        public static final String KEY_ALERT_SEEN_STATUS = "seen_status";
        public static final String KEY_ALERT_UNIX_TIME = "unix_time";
        public static final String KEY_ALERT_SIM_CARD_TAMPER = "sim_card_tamper";
        public static final String KEY_ALERT_GPS_ANTENA_TAMPERED = "gps_antena_tampered";
        public static final String KEY_ALERT_ENGINE_OIL_PRESSURE_LOW = "engine_oil_pressure_low";
        public static final String KEY_ALERT_ENGINE_COOLANT_TMP_HIGH = "engine_coolant_temperature_high";
        public static final String KEY_ALERT_SERVICE_DUE = "service_due";

    }


}// class
