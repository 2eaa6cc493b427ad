/*
 * Holds one customer's row data (id, name, phone, location, timestamps, tractor count) behind
 * getters and setters, with TABLE_NAME and Columns naming the table and its columns. equals
 * identifies a customer by cust_id and cust_name together.
 */
package com.jd.registration.model;

/* ******************************************
 Model class used for creating a model object to hold customer data
 ****************************************** */
public class Customer {

    private int cust_id;
    private String cust_name, date, time, cust_phone_no, location;
    private long unix_time;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Declared below its accessors but behaves like any other field: it starts false and has no
     * column label.
     */
    private boolean isSelected;

    private int no_of_tractors;

    public static final String TAG = Customer.class.getSimpleName();
    /**
     * Public boxed Long starting at 0L, read and written directly rather than through accessors,
     * and it has no column label.
     */
    public Long unseen_latest_alert_unix_time = 0L;
    /**
     * Starts at 0 explicitly, has no column label, and changes only through setUnseen_alert_count.
     */
    private int unseen_alert_count = 0;
    public static final String TABLE_NAME = "customer";

    public static class Columns {

        /**
         * Each label equals the name of the field it stands for.
         */
        public static final String KEY_CUST_LOCATION = "location",
        KEY_CUST_ID = "cust_id",
                KEY_CUST_NAME = "cust_name",
                KEY_CUST_NO_OF_TRACTORS = "no_of_tractors",
                KEY_CUST_DATE = "date", KEY_CUST_TIME = "time", KEY_CUST_UNIX_TIME = "unix_time",
                KEY_CUST_PHONE_NO="cust_phone_no";

    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public String getCust_phone_no() {
        return cust_phone_no;
    }

    public void setCust_phone_no(String cust_phone_no) {
        this.cust_phone_no = cust_phone_no;
    }

    public int getNo_of_tractors() {
        return no_of_tractors;
    }

    public void setNo_of_tractors(int no_of_tractors) {
        this.no_of_tractors = no_of_tractors;
    }

    /**
     * The same reference returns true at once, and null or any non-Customer returns false. For
     * another Customer, cust_name is compared only after the ids match, so this.cust_name must be
     * non-null then. e.g. ids 5 and 6 return false without reading the names, while ids 5 and 5
     * with names "A" and "A" return true.
     */
    @Override
    public boolean equals(Object obj) {

        // determines whether object has same reference
        if (obj == this) {
            return true;
        }
        // determines whether an object is an instance of that class
        if (obj instanceof Customer) {
            // represent an object as same object of that class
            Customer that = (Customer) obj;
            // use actual comparison members to compare
            return this.cust_id == that.cust_id &&
                    this.cust_name.equals(that.cust_name);
        }

        return false;
    }


}
