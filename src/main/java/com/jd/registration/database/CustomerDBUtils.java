/*
 * Maps Customer objects to and from rows of the customer table, with insert, lookup by phone
 * number or id, a full listing, update and delete. Each public method fetches the shared DBUtils
 * singleton using the context kept by getInstance, so getInstance must have been called with a
 * context first or a null context is handed on. Writes turn a Customer into ContentValues through
 * getContentValuesFromCustomer, and reads fill a Customer from the current cursor row through
 * getCustomerObjFromCursor. Exceptions are caught and printed, so callers see -1 or null instead.
 */
package com.jd.registration.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jd.registration.model.Customer;
import com.jd.registration.utils.LogUtil;

import java.util.ArrayList;

public class CustomerDBUtils {

    private static final String TAG = CustomerDBUtils.class.getSimpleName();

    /**
     * Keeps the first non-null context passed to getInstance, and later contexts are ignored;
     * being static, it is shared by the singleton and outlives any one caller.
     */
    private static Context mContext;
    /**
     * Reassigned from DBUtils.getInstance at the start of every public operation, so it always
     * holds the same DBUtils singleton.
     */
    private DBUtils dbUtils;
    private static CustomerDBUtils customerDBUtils;

    private CustomerDBUtils()
    {

    }

    /**
     * Synchronized so that two threads cannot both see a null instance and build two singletons.
     */
    public static synchronized CustomerDBUtils getInstance(Context context) {
        if (CustomerDBUtils.mContext == null) {
            mContext = context;
        }
        if (customerDBUtils == null)
            customerDBUtils = new CustomerDBUtils();
        return customerDBUtils;
    }

    /**
     * Columns fetched by the single-row lookups and the full listing; getCustomerObjFromCursor
     * reads each one by name, so their order here does not matter.
     */
    private String[] allColumns = new String[]{
            "cust_id",
            "cust_name",
            "date",
            "time",
            "unix_time",
            "cust_phone_no",
            "location",
            "no_of_tractors"
    };

    /**
     * Reads only the row the cursor is on now, so the caller must already have moved it to a row.
     * Returns null after logging when the cursor is null or has no rows.
     */
    private Customer getCustomerObjFromCursor(Cursor cursor) {
        Customer customer = null;
        if (cursor != null && cursor.getCount() > 0) {
            int columnIndex;
            customer = new Customer();
            // A missing cust_id or cust_name column throws IllegalArgumentException here, which
            // the calling methods catch, leaving their result null.
            columnIndex = cursor.getColumnIndexOrThrow("cust_id");
            customer.setCust_id(cursor.getInt(columnIndex));

            columnIndex = cursor.getColumnIndexOrThrow("cust_name");
            customer.setCust_name(cursor.getString(columnIndex));

            customer.setDate(cursor.getString(cursor.getColumnIndex("date")));

            customer.setTime(cursor.getString(cursor.getColumnIndex("time")));

            customer.setUnix_time(cursor.getLong(cursor.getColumnIndex("unix_time")));

            customer.setCust_name(cursor.getString(cursor.getColumnIndex("cust_name")));

            customer.setCust_phone_no(cursor.getString(cursor.getColumnIndex("cust_phone_no")));

            customer.setLocation(cursor.getString(cursor.getColumnIndex("location")));

            customer.setNo_of_tractors(cursor.getInt(cursor.getColumnIndex("no_of_tractors")));
        } else {
            LogUtil.e(TAG, "cursor null or 0 size");
        }
        return customer;
    }

    /**
     * cust_id is not put, so insert never sets it and update never changes it; update uses it only
     * in its WHERE clause. A null customer gives null values.
     */
    private ContentValues getContentValuesFromCustomer(Customer customer) {
        ContentValues contentValues = null;
        if (customer != null) {
            contentValues = new ContentValues();
            contentValues.put("cust_name", customer.getCust_name());
            contentValues.put("date", customer.getDate());
            contentValues.put("time", customer.getTime());
            contentValues.put("unix_time", customer.getUnix_time());
            contentValues.put("cust_phone_no", customer.getCust_phone_no());
            contentValues.put("location", customer.getLocation());
            contentValues.put("no_of_tractors", customer.getNo_of_tractors());
        } else {
            LogUtil.e(TAG, "customer null");
        }
        return contentValues;

    }

    /**
     * Returns the new row id, or -1 when the insert fails or throws.
     */
    public long insertCustomer(Customer customer) {
        long rowIDOfNewlyInsertedRow = -1;
        try {
            dbUtils = DBUtils.getInstance(mContext);
            ContentValues contentValues = getContentValuesFromCustomer(customer);
            rowIDOfNewlyInsertedRow = dbUtils.insert("customer", null, contentValues);
            if(rowIDOfNewlyInsertedRow>-1)
            {
                LogUtil.v(TAG, "in insertCustomer. Customer added at row. rowIDOfNewlyInsertedRow: " + rowIDOfNewlyInsertedRow+" inserting initial values in AlertTractor");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowIDOfNewlyInsertedRow;
    }
    /**
     * Returns the first matching customer, or null when nothing matches or the query throws; if
     * several rows share the phone number, only the first is read.
     */
    public Customer getCustomerByPhoneNo(String customerPhoneNo) {
        Cursor cursor = null;
        Customer customer = null;

        try {
            dbUtils = DBUtils.getInstance(mContext);
            cursor = dbUtils.query("customer", allColumns,
                    "cust_phone_no = ? ",
                    new String[]{String.valueOf(customerPhoneNo)}, null, null, null, null);

            if (cursor != null) {
                // The cursor must be on its first row before getCustomerObjFromCursor reads it;
                // with no rows, the count check there returns null.
                cursor.moveToFirst();
            }

            customer = getCustomerObjFromCursor(cursor);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return customer;
    }
    /**
     * customerID is bound as a string against cust_id; the first-row and null rules are the same
     * as in getCustomerByPhoneNo.
     */
    public Customer getCustomerByID(String customerID) {
        Cursor cursor = null;
        Customer customer = null;

        try {
            dbUtils = DBUtils.getInstance(mContext);
            cursor = dbUtils.query("customer", allColumns,
                    "cust_id = ? ",
                    new String[]{customerID}, null, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
            }

            customer = getCustomerObjFromCursor(cursor);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return customer;
    }
    /**
     * Returns null, not an empty list, when the table is empty or the query throws, so callers
     * must check for null.
     */
    public ArrayList<Customer> getAllCustomersFromDB()
    {
        Cursor cursor = null;
        ArrayList<Customer> customers = null;

        try {
            dbUtils = DBUtils.getInstance(mContext);
            cursor = dbUtils.query("customer", allColumns,
                    null,
                    null, null, null, null, null);
            if (cursor.moveToFirst()) {
                customers= new ArrayList<>();
                // A do-while is used because moveToFirst has already put the cursor on the first
                // row; each pass converts the current row and then advances.
                do {
                    Customer customer = getCustomerObjFromCursor(cursor);
                    customers.add(customer);
                }while(cursor.moveToNext());
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return customers;
    }
    /**
     * Returns the number of rows changed, 0 when no row has the customer's cust_id, or -1 on
     * error. A null customer throws at getCust_id, which is caught, giving -1.
     */
    public int updateCustomer(Customer customer) {
        int rowsUpdated =-1;
        try {
            dbUtils = DBUtils.getInstance(mContext);
            ContentValues contentValues = getContentValuesFromCustomer(customer);
            rowsUpdated = dbUtils.update("customer", contentValues, "cust_id = ?",
                    new String[]{String.valueOf(customer.getCust_id())});
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.v(TAG, "in updateCustomer. rowsUpdated: " + rowsUpdated);
        return rowsUpdated;
    }
    /**
     * Returns rows removed: 0 when no row has that cust_id, or -1 if the call throws, as it does
     * for a null customer.
     */
    public int deleteCustomer(Customer customer) {
        int rowsDeleted = -1;
        try {
            dbUtils = DBUtils.getInstance(mContext);
            rowsDeleted = dbUtils.delete("customer", "cust_id = ?",
                    new String[]{String.valueOf(customer.getCust_id())});
            if(rowsDeleted>0)
            {
                LogUtil.v(TAG, "in deleteCustomer. delete successful");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsDeleted;
    }
}
