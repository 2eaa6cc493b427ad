/*
 * Holds one machine's row data behind getters and setters: identity (machine_id, serial_no,
 * tele_device_no), customer details, timestamps, version text and integer status flags. TABLE_NAME
 * and the nested Columns labels name its table and columns. equals and hashCode both read exactly
 * machine_id, tele_device_no and serial_no, so equal tractors get equal hash codes and can serve
 * as keys in hash-based collections. Setters change those fields freely, so changing one after the
 * object is stored in such a collection moves it to a different hash bucket.
 */
package com.jd.registration.model;

/* ******************************************
 Model class used for creating a model object to hold machine data
 ****************************************** */
public class Tractor {

    /**
     * Status and flag values are ints, not booleans; machine_id is read and written through
     * getTractor_id and setTractor_id.
     */
    private int iSmsStatus, i12SmsStatus, registerStatusWithDealer, machine_id, unpair_status, isFactoryFit, ulsd_value, isULSDFuelSenderOn;

    private int unseen_alert_count, cust_id, registration_status;
    private long unix_time;
    /**
     * hourMeterValue is kept as text; machineVersion pairs with the KEY_VERSION_NUMBER label.
     */
    private String machineVersion, serial_no, date, tele_device_no, time, cust_name, cust_phone_no, hourMeterValue;

    public String getHourMeterValue() {
        return hourMeterValue;
    }

    public void setHourMeterValue(String hourMeterValue) {
        this.hourMeterValue = hourMeterValue;
    }

    /**
     * TAG is the simple class name "Tractor", while TABLE_NAME is "machine", so the two differ
     * here.
     */
    public static final String TAG = Tractor.class.getSimpleName(), TABLE_NAME = "machine";


    /** A token that contains the column labels of the machine table **/
    public static class Columns {

        /**
         * KEY_MACHINE_REGISTRATION_STATUS and KEY_REGISTRATION_STATUS hold the same label, so
         * either one names the same column.
         */
        public static final String
                KEY_MACHINE_ID = "machine_id",
                KEY_MACHINE_SERIAL_NO = "serial_no",
                KEY_MACHINE_DATE = "date",
                KEY_MACHINE_TIME = "time",
                KEY_MACHINE_UNIX_TIME = "unix_time",
                KEY_MACHINE_TELE_DEVICE_NO = "tele_device_no",


                KEY_MACHINE_CUST_ID = "cust_id",
                KEY_MACHINE_CUST_NAME = "cust_name",
                KEY_MACHINE_CUST_PHONE_NO = "cust_phone_no",
                KEY_MACHINE_REGISTRATION_STATUS = "registration_status",
                KEY_MACHINE_REGISTER_WITH_DEALER_STATUS = "registerStatusWithDealer",
                KEY_MACHINE_UNPAIR_STATUS = "unpair_status",
                KEY_MACHINE_I_SMS_STATUS = "iSmsStatus",
                KEY_REGISTRATION_STATUS = "registration_status",
                KEY_MACHINE_I12_SMS_STATUS = "i12SmsStatus",
                KEY_MACHINE_IS_FACTORY_FIT = "isFactoyFit",
                KEY_VERSION_NUMBER = "machineVersion",
        KEY_ULSD_STATUS = "ulsd_Status",
                KEY_MACHINE_HOUR_METER_VALUE = "hourMeterValue";
    }

    /**
     * Two tractors are equal only when machine_id, tele_device_no and serial_no all match. They
     * are checked in that order and && stops at the first mismatch. Null fields are compared
     * without being dereferenced: two nulls match, and a null against a value does not.
     * hashCode is built from the same three fields.
     */
    @Override
    public boolean equals(Object obj) {

        // determines whether object has same reference
        if (obj == this) {
            return true;
        }
        // determines whether an object is an instance of that class
        if (obj instanceof Tractor) {
            // represent an object as same object of that class
            Tractor that = (Tractor) obj;
            // use actual comparison members to compare
            return this.machine_id == that.machine_id &&
                    sameText(this.tele_device_no, that.tele_device_no) &&
                    sameText(this.serial_no, that.serial_no);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Starts from machine_id and folds in each text field with the multiplier 31, using 0 for
        // null. e.g. machine_id 2 with both texts null gives 2, then 62, then 1922. It reads the
        // same fields as equals, so equal tractors always hash alike.
        int result = machine_id;
        result = 31 * result + (tele_device_no == null ? 0 : tele_device_no.hashCode());
        result = 31 * result + (serial_no == null ? 0 : serial_no.hashCode());
        return result;
    }

    /**
     * Shared by equals for both text fields; a non-null a delegates to String.equals, so the match
     * is exact and case-sensitive, e.g. "ab" and "AB" differ.
     */
    private static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public int getIsULSDFuelSenderOn() {
        return isULSDFuelSenderOn;
    }

    public void setIsULSDFuelSenderOn(int isULSDFuelSenderOn) {
        this.isULSDFuelSenderOn = isULSDFuelSenderOn;
    }

    public int getIsFactoryFit() {
        return isFactoryFit;
    }

    public int getUlsd_value() {
        return ulsd_value;
    }

    public void setUlsd_value(int ulsd_value) {
        this.ulsd_value = ulsd_value;
    }

    public void setIsFactoryFit(int isFactoryFit) {
        this.isFactoryFit = isFactoryFit;
    }

    public int getISmsStatus() {
        return iSmsStatus;
    }

    public void setISmsStatus(int iSmsStatus) {
        this.iSmsStatus = iSmsStatus;
    }

    public int getI12SmsStatus() {
        return i12SmsStatus;
    }

    public void setI12SmsStatus(int i12SmsStatus) {
        this.i12SmsStatus = i12SmsStatus;
    }

    public int getRegisterStatusWithDealer() {
        return registerStatusWithDealer;
    }

    public void setRegisterStatusWithDealer(int registerStatusWithDealer) {
        this.registerStatusWithDealer = registerStatusWithDealer;
    }

    public int getRegistration_status() {
        return registration_status;
    }

    public void setRegistration_status(int registration_status) {
        this.registration_status = registration_status;
    }

    public int getUnpair_status() {
        return unpair_status;
    }

    public void setUnpair_status(int unpair_status) {
        this.unpair_status = unpair_status;
    }

    /**
     * The accessor names say Tractor_id but read and write machine_id, the first field that equals
     * and hashCode depend on.
     */
    public int getTractor_id() {
        return machine_id;
    }

    public void setTractor_id(int machine_id) {
        this.machine_id = machine_id;
    }

    public String getSerial_no() {
        return serial_no;
    }

    /**
     * Changing serial_no, like tele_device_no, changes the results of equals and hashCode for this
     * object.
     */
    public void setSerial_no(String serial_no) {
        this.serial_no = serial_no;
    }

    public String getTele_device_no() {
        return tele_device_no;
    }

    /**
     * Setting null here is allowed, because equals and hashCode both accept a null tele_device_no.
     */
    public void setTele_device_no(String tele_device_no) {
        this.tele_device_no = tele_device_no;
    }

    public int getUnseen_alert_count() {
        return unseen_alert_count;
    }

    public void setUnseen_alert_count(int unseen_alert_count) {
        this.unseen_alert_count = unseen_alert_count;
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

    public long getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(long unix_time) {
        this.unix_time = unix_time;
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

    public String getCust_phone_no() {
        return cust_phone_no;
    }

    public void setCust_phone_no(String cust_phone_no) {
        this.cust_phone_no = cust_phone_no;
    }

    /**
     * Free text with no format check; it is labelled by KEY_VERSION_NUMBER, not by a name matching
     * the field.
     */
    public String getMachineVersion(){
        return machineVersion;
    }

    public void setMachineVersion(String machineVersion){
        this.machineVersion = machineVersion;
    }


}
