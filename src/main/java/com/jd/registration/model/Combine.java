/*
 * Holds one combine's row data behind plain getters and setters: identity (combine_id,
 * combine_name, tele_device_no), customer details, timestamps and integer status flags. TABLE_NAME
 * and the nested Columns labels give the table and column names, and most labels equal the field
 * names. equals treats two combines as the same when combine_id, tele_device_no and combine_name
 * all match, and it logs the first difference through LogUtil.v. No accessor reads another field,
 * so setters may be called in any order.
 */
package com.jd.registration.model;

import com.jd.registration.utils.LogUtil;

/* ******************************************
 Model class used for creating a model object to hold combine data
 ****************************************** */
public class Combine {

    /**
     * Status and flag values are kept as ints, not booleans; unseen_alert_count has no label in
     * Columns, so it is held only in the object.
     */
    private int iSmsStatus, combine_id, unseen_alert_count, cust_id, registration_status, registerStatusWithDealer, unpair_status, isFactoryFit;
    private long unix_time;
    /**
     * hourMeterValue and threshingHoursValue are stored as text, not numbers; combineType has no
     * label in Columns.
     */
    private String combine_name, date, tele_device_no, time, combineType, cust_name, cust_phone_no, hourMeterValue, threshingHoursValue;
    /**
     * Has no column label either, so it lives only in the object and starts as false.
     */
    private boolean isSelected;

    /**
     * TAG is the simple class name and serves as the log tag in equals; TABLE_NAME holds the same
     * text.
     */
    public static final String
            TAG = Combine.class.getSimpleName(),
            TABLE_NAME = "Combine";

    /** A token that contains the column labels of the combine table **/
    public static class Columns {

        /**
         * Each label matches the field it names, e.g. KEY_COMBINE_I_SMS_STATUS is "iSmsStatus", so
         * the strings must change together with the field names.
         */
        public static final String
                KEY_COMBINE_ID = "combine_id",
                KEY_COMBINE_NAME = "combine_name",

                KEY_COMBINE_DATE = "date",
                KEY_COMBINE_TIME = "time",
                KEY_COMBINE_UNIX_TIME = "unix_time",
                KEY_COMBINE_TELE_DEVICE_NO = "tele_device_no",


                KEY_COMBINE_CUST_ID = "cust_id",
                KEY_COMBINE_CUST_NAME = "cust_name",
                KEY_COMBINE_CUST_PHONE_NO = "cust_phone_no",
                KEY_COMBINE_REGISTRATION_STATUS = "registration_status",
                KEY_COMBINE_REGISTER_WITH_DEALER_STATUS="registerStatusWithDealer",
                KEY_COMBINE_UNPAIR_STATUS = "unpair_status",
                KEY_COMBINE_I_SMS_STATUS = "iSmsStatus",
                KEY_COMBINE_IS_FACTORY_FIT = "isFactoryFit",
                KEY_COMBINE_HOUR_METER_VALUE = "hourMeterValue",
                KEY_COMBINE_THRESHING_HOURS_VALUE = "threshingHoursValue";
    }

    /**
     * isEqual starts as the reference test but is kept only when obj is not a Combine. null fails
     * instanceof, so equals(null) returns false. For any Combine, this one included, the three
     * field checks below decide the result.
     */
    @Override
    public boolean equals(Object obj) {

        // determines whether object has same reference
        boolean isEqual = obj == this;
        // determines whether an object is an instance of that class
        if (obj instanceof Combine) {
            // represent an object as same object of that class
            Combine that = (Combine) obj;
            // use actual comparison members to compare
            if (this.combine_id == that.combine_id) {

                // Reached only when the ids match. this.tele_device_no is dereferenced here, so it
                // must be non-null; a null that.tele_device_no simply compares unequal.
                if (this.tele_device_no.equals(that.tele_device_no)) {

                    // e.g. ids 7 and 7 with devices "A" and "A" but names "X" and "Y" log the name
                    // difference and return false.
                    if (!this.combine_name.equals(that.combine_name)) {
                        LogUtil.v(TAG, "### in equals. combine_name diff. combine_name: " + this.combine_name + "& that.combine_name: " + that.combine_name);
                        isEqual = false;
                    }
                    else {
                        isEqual = true;
                    }
                }
                else {
                    LogUtil.v(TAG, "### in equals. tele_device_no diff. tele_device_no: " + this.tele_device_no + "& that.tele_device_no: " + that.tele_device_no);
                    isEqual = false;
                }
            }
            else {
                LogUtil.v(TAG, "### in equals. combine_id diff. combine_id: " + this.combine_id + "& that.combine_id: " + that.combine_id);
                isEqual = false;
            }
        }

        // Every call logs its result once here, after at most one mismatch line.
        LogUtil.v(TAG, "### in equals. returning: " + isEqual);

        return isEqual;
    }

    public int getCombine_id() {
        return combine_id;
    }

    public void setCombine_id(int combine_id) {
        this.combine_id = combine_id;
    }



    public long getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(long unix_time) {
        this.unix_time = unix_time;
    }

    public String getCombine_name() {
        return combine_name;
    }

    public void setCombine_name(String combine_name) {
        this.combine_name = combine_name;
    }

    /**
     * Static, so it can be called without an instance; returns the same constant as TAG.
     */
    public static String getTag() {
        return TAG;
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

    public int getUnseen_alert_count() {
        return unseen_alert_count;
    }

    public void setUnseen_alert_count(int unseen_alert_count) {
        this.unseen_alert_count = unseen_alert_count;
    }

    public String getTele_device_no() {
        return tele_device_no;
    }

    public void setTele_device_no(String tele_device_no) {
        this.tele_device_no = tele_device_no;
    }

    public String getCombineType() {
        return combineType;
    }

    public void setCombineType(String combineType) {
        this.combineType = combineType;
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

    public int getRegistration_status() {
        return registration_status;
    }

    public void setRegistration_status(int registration_status) {
        this.registration_status = registration_status;
    }

    public int getRegisterStatusWithDealer() {
        return registerStatusWithDealer;
    }

    public void setRegisterStatusWithDealer(int registerStatusWithDealer) {
        this.registerStatusWithDealer = registerStatusWithDealer;
    }

    public int getUnpair_status() {
        return unpair_status;
    }

    public void setUnpair_status(int unpair_status) {
        this.unpair_status = unpair_status;
    }

    public int getiSmsStatus() {
        return iSmsStatus;
    }

    public void setiSmsStatus(int iSmsStatus) {
        this.iSmsStatus = iSmsStatus;
    }

    public int getIsFactoryFit() {
        return isFactoryFit;
    }

    public void setIsFactoryFit(int isFactoryFit) {
        this.isFactoryFit = isFactoryFit;
    }

    public String getHourMeterValue() {
        return hourMeterValue;
    }

    public void setHourMeterValue(String hourMeterValue) {
        this.hourMeterValue = hourMeterValue;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getThreshingHoursValue() {
        return threshingHoursValue;
    }

    public void setThreshingHoursValue(String threshingHoursValue) {
        this.threshingHoursValue = threshingHoursValue;
    }
}
