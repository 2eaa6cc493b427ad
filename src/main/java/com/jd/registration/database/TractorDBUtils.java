/*
 * Maps rows of the "machine" table to and from Tractor objects. It inserts and updates rows,
 * deletes them by machine_id or cust_id, and reads them by tele_device_no, machine_id, cust_id or
 * as a whole table. Each public method first fetches DBUtils.getInstance with the context stored
 * by getInstance, so getInstance must have been given a non-null context before any other call.
 * Every read turns rows into Tractors through getTractorObjFromCursor, and insert and update write
 * the same set of columns. Exceptions are caught and printed, so callers see null, -1 or a partly
 * filled map instead of an exception.
 */
package com.jd.registration.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One shared instance reached through getInstance; the private constructor keeps callers from
 * making others.
 */
public class TractorDBUtils {
	
	private static final String TAG = "TractorDBUtils";
	
	/**
	 * Static and shared by every caller; it is only used to obtain DBUtils in each method.
	 */
	private static Context mContext;
	/**
	 * Reassigned at the start of every public method rather than once, so it always holds whatever
	 * DBUtils.getInstance last returned.
	 */
	private DBUtils dbUtilsObj;
	
	private static TractorDBUtils tractorDBUtilsObj;
	
	private TractorDBUtils() {
	}

	
	/**
	 * Synchronized so concurrent first calls cannot create two instances or race on mContext.
	 */
	public synchronized static TractorDBUtils getInstance(Context context) {
		// The context is stored only while none is held: once a non-null context is kept, contexts
		// passed in later calls are ignored. A null passed first leaves the field null, so a later
		// call can still set it.
		if (mContext == null) {
			mContext = context;
		}
		
		if (tractorDBUtilsObj == null) {
			tractorDBUtilsObj = new TractorDBUtils();
		}
		
		return tractorDBUtilsObj;
	}
	
	
	// null projection: queries return every column
	private String[] allColumns = null;

	

	/**
	 * Reads only the row the cursor is currently on, so callers must position it first. It returns
	 * null when the cursor is null or has no rows. Only the first three columns are looked up with
	 * getColumnIndexOrThrow. Column names such as "isFactoyFit" and "ulsd_Status" must match the
	 * spelling used in insertTractor and updateTractor exactly.
	 */
	private Tractor getTractorObjFromCursor(Cursor cursor) {
		Tractor tractor = null;

		if (cursor != null && cursor.getCount() > 0) {

			tractor = new Tractor();

			// The table's machine_id column fills the Tractor's tractor id, which updateTractor
			// and deleteTractor later use as their key.
			tractor.setTractor_id(cursor.getInt(cursor.getColumnIndexOrThrow("machine_id")));
			tractor.setSerial_no(cursor.getString(cursor.getColumnIndexOrThrow("serial_no")));
			tractor.setTele_device_no(cursor.getString(cursor.getColumnIndexOrThrow("tele_device_no")));
			tractor.setDate(cursor.getString(cursor.getColumnIndex("date")));
			tractor.setTime(cursor.getString(cursor.getColumnIndex("time")));
			tractor.setUnix_time(cursor.getLong(cursor.getColumnIndex("unix_time")));
			tractor.setCust_id(cursor.getInt(cursor.getColumnIndex("cust_id")));
			tractor.setCust_name(cursor.getString(cursor.getColumnIndex("cust_name")));
			tractor.setCust_phone_no(cursor.getString(cursor.getColumnIndex("cust_phone_no")));
			tractor.setRegistration_status(cursor.getInt(cursor.getColumnIndex("registration_status")));
			tractor.setUnpair_status(cursor.getInt(cursor.getColumnIndex("unpair_status")));	
			tractor.setRegisterStatusWithDealer(cursor.getInt(cursor.getColumnIndex("registerStatusWithDealer")));
			tractor.setISmsStatus(cursor.getInt(cursor.getColumnIndex("iSmsStatus")));
			tractor.setIsFactoryFit(cursor.getInt(cursor.getColumnIndex("isFactoyFit")));
			tractor.setHourMeterValue(cursor.getString(cursor.getColumnIndex("hourMeterValue")));
			tractor.setIsULSDFuelSenderOn(cursor.getInt(cursor.getColumnIndex("ulsd_Status")));
			tractor.setI12SmsStatus(cursor.getInt(cursor.getColumnIndex("i12SmsStatus")));
			tractor.setMachineVersion(cursor.getString(cursor.getColumnIndex("machineVersion")));
			
		} else {
			LogUtil.e(TAG, "cursor null or 0 size");
		}
		return tractor;
	}

	/**
	 * machine_id is not put into the values, so the new row's id is not taken from tractorObj. The
	 * method returns the value from DBUtils.insert, or -1 if anything throws, including a null
	 * tractorObj.
	 */
	public long insertTractor(Tractor tractorObj) {
		long rowIDOfNewlyInsertedRow = -1;

		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			ContentValues values  = new ContentValues();
			
			values.put("serial_no", tractorObj.getSerial_no());
			values.put("tele_device_no", tractorObj.getTele_device_no());
			values.put("date", tractorObj.getDate());
			values.put("time", tractorObj.getTime());
			values.put("unix_time", tractorObj.getUnix_time());
			values.put("cust_id",  tractorObj.getCust_id());
			values.put("cust_name",  tractorObj.getCust_name());
			values.put("cust_phone_no",  tractorObj.getCust_phone_no());
			values.put("registration_status",  tractorObj.getRegistration_status());	
			values.put("unpair_status",  tractorObj.getUnpair_status());
			values.put("registerStatusWithDealer",  tractorObj.getRegisterStatusWithDealer());
			values.put("iSmsStatus",  tractorObj.getISmsStatus());
			values.put("i12SmsStatus",  tractorObj.getI12SmsStatus());
			values.put("isFactoyFit",  tractorObj.getIsFactoryFit());
			values.put("hourMeterValue",  tractorObj.getHourMeterValue());
			values.put("ulsd_Status",  tractorObj.getIsULSDFuelSenderOn());
			values.put("machineVersion",  tractorObj.getMachineVersion());
			
			rowIDOfNewlyInsertedRow = dbUtilsObj.insert("machine", null, values);

			// Only logs; the method returns the same value whether or not this branch runs.
			if (rowIDOfNewlyInsertedRow > -1) {
				LogUtil.v(TAG, "in insertTractor. Tractor added at row. rowIDOfNewlyInsertedRow: " + rowIDOfNewlyInsertedRow
								+ " inserting initial values in AlertTractor");	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rowIDOfNewlyInsertedRow;
	}

	
	/**
	 * If several rows share the device number, only the first is returned. A null argument becomes
	 * the text "null" through String.valueOf, so it matches only a row holding that literal text.
	 */
	public Tractor getTractorByTeleDeviceNo(String teleDeviceNo) {

		Tractor tractor = null;
		Cursor cursor = null;
		
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			// The first null leaves allColumns to return every column, which
			// getTractorObjFromCursor needs.
			cursor = dbUtilsObj.query("machine", 
										allColumns, 
										"tele_device_no = ? ", 
										new String[] { String.valueOf(teleDeviceNo) }, 
										null, 
										null, 
										null, 
										null);
			if(cursor != null) {
				if (cursor.moveToFirst()) {
					tractor = getTractorObjFromCursor(cursor);
				} else {
					LogUtil.i(TAG, "in getTractorByTeleDeviceNo. no record");
				}
			} else {
				LogUtil.w(TAG, "in getTractorByTeleDeviceNo. cursor null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return tractor;
	}

	
	/**
	 * The result of moveToFirst is ignored: on an empty result getTractorObjFromCursor sees a
	 * count of 0 and returns null. The cursor is closed in the finally block either way.
	 */
	public Tractor getTractorByID(String tractorID) {
		Tractor tractor = null;
		Cursor cursor = null;

		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			
			cursor = dbUtilsObj.query("machine", 
										allColumns, 
										"machine_id = ? ", 
										new String[] { tractorID }, 
										null, 
										null, 
										null, 
										null);

			if (cursor != null)
				cursor.moveToFirst();

			tractor = getTractorObjFromCursor(cursor);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return tractor;
	}

	
	/**
	 * Returns null rather than an empty list when the table has no rows. A null cursor makes
	 * moveToFirst throw, and the caught exception also leads to null.
	 */
	public ArrayList<Tractor> getAllTractorsFromDB() {

		ArrayList<Tractor> machinesList = null;
		Cursor cursor = null;
		Tractor tractor = null;
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			cursor = dbUtilsObj.query("machine", 
									allColumns, 
									null, 
									null, 
									null, 
									null, 
									null, 
									null); // Null: to return every thing
			if (cursor.moveToFirst()) {
				machinesList = new ArrayList<Tractor>();
				// do-while because moveToFirst has already placed the cursor on the first row; a
				// plain while on moveToNext would skip it.
				do {
					tractor = getTractorObjFromCursor(cursor);
					machinesList.add(tractor);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return machinesList;
	}

	
	/**
	 * Writes every column except machine_id into the row whose machine_id equals tractorObj's
	 * tractor id. It returns the affected row count, which is 0 when no row has that id and -1
	 * when an exception occurs.
	 */
	public int updateTractor(Tractor tractorObj) {
		int numberOfRowsAffected = -1;
		
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			ContentValues values  = new ContentValues();
			
			values.put("serial_no", tractorObj.getSerial_no());
			values.put("tele_device_no", tractorObj.getTele_device_no());
			values.put("date", tractorObj.getDate());
			values.put("time", tractorObj.getTime());
			values.put("unix_time", tractorObj.getUnix_time());
			values.put("cust_id",  tractorObj.getCust_id());
			values.put("cust_name",  tractorObj.getCust_name());
			values.put("cust_phone_no",  tractorObj.getCust_phone_no());
			values.put("registration_status",  tractorObj.getRegistration_status());	
			values.put("unpair_status",  tractorObj.getUnpair_status());
			values.put("registerStatusWithDealer",  tractorObj.getRegisterStatusWithDealer());
			values.put("iSmsStatus",  tractorObj.getISmsStatus());
			values.put("i12SmsStatus",  tractorObj.getI12SmsStatus());
			values.put("isFactoyFit",  tractorObj.getIsFactoryFit());
			values.put("hourMeterValue",  tractorObj.getHourMeterValue());
			values.put("ulsd_Status",  tractorObj.getIsULSDFuelSenderOn());
			values.put("machineVersion",  tractorObj.getMachineVersion());
		
			numberOfRowsAffected = dbUtilsObj.update(
											"machine",
											values,
											"machine_id = ? ",
											new String[] { String.valueOf(tractorObj.getTractor_id()) });
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs on both the success and the failure path, so the log also records the -1 case.
		LogUtil.v(TAG, "in updateTractor. numberOfRowsAffected: " + numberOfRowsAffected);
		
		return numberOfRowsAffected;
	}
	

	/**
	 * Runs one query per customer. A customer with no tractors is stored with a null value, not an
	 * empty list. Because put replaces earlier entries, a customer equal to an earlier one
	 * overwrites its entry. An exception stops the loop and returns whatever entries were already
	 * added.
	 */
	public HashMap<Customer, ArrayList<Tractor>> getAllTractorsFromDBOfAllCust(
			ArrayList<Customer> customersList) {
		
		HashMap<Customer, ArrayList<Tractor>> machinesMap = new HashMap<Customer, ArrayList<Tractor>>();
		Cursor cursor = null;
		ArrayList<Tractor> tractorsList = null;
		
		try {
			for(Customer customer : customersList) {
				dbUtilsObj = DBUtils.getInstance(mContext);
				cursor = dbUtilsObj.query("machine", 
											allColumns, 
											"cust_id = ? ", 
											new String[] { String.valueOf(customer.getCust_id()) }, 
											null, 
											null, 
											null);
				if (cursor.moveToFirst()) {
					// A fresh list for each customer keeps the map's values from sharing one list.
					tractorsList = new ArrayList<Tractor>();
					do {
						tractorsList.add(getTractorObjFromCursor(cursor));
					} while (cursor.moveToNext());
				} else {
					tractorsList = null;
				}
				
				machinesMap.put(customer, tractorsList);
				// Each cursor is closed before the next query reassigns the variable, so only the
				// last one can still be open when the finally block runs.
				cursor.close();
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return machinesMap;
	}

	
	/**
	 * Removes every tractor whose cust_id matches the customer's. It returns the deleted count, or
	 * -1 if an exception occurs, for example when customer is null.
	 */
	public int deleteTractorsOfCust(Customer customer) {
		int numberOfRowsDeleted = -1;
		
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			numberOfRowsDeleted = dbUtilsObj.delete(
										"machine", 
										"cust_id = ? ",
										new String[] { String.valueOf(customer.getCust_id()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return numberOfRowsDeleted;
	}


	/**
	 * Only the tractor id is read from tractorObj; other fields play no part in choosing the row.
	 */
	public int deleteTractor(Tractor tractorObj) {
		int numberOfRowsDeleted = -1;
		
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			
			numberOfRowsDeleted = dbUtilsObj.delete(
											"machine", 
											"machine_id = ?",
											new String[] { String.valueOf(tractorObj.getTractor_id()) });
			
			if(numberOfRowsDeleted > 0) {
				LogUtil.v(TAG, "in deleteTractor. delete successful");
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return numberOfRowsDeleted;
	}


	/**
	 * Returns null when the customer has no tractors or the query fails, so callers must check for
	 * null before iterating.
	 */
	public ArrayList<Tractor> getTractorsOfCust(Customer customerObj) {
		ArrayList<Tractor> machinesList = null;
		Cursor cursor = null;
		Tractor tractor = null;
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			cursor = dbUtilsObj.query("machine", 
										allColumns, 
										"cust_id = ? ", 
										new String[] { String.valueOf(customerObj.getCust_id()) }, 
										null, 
										null, 
										null); 

			if (cursor.moveToFirst()) {
				machinesList = new ArrayList<Tractor>();
				
				do {
					tractor = getTractorObjFromCursor(cursor);
					machinesList.add(tractor);
				} while (cursor.moveToNext());
			} 

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return machinesList;
	}

}
