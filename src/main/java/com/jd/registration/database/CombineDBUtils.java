/*
 * Maps Combine objects to and from rows of the Combine table through the DBUtils helper. It
 * inserts, updates and deletes combines, and looks them up by tele_device_no, combine_id,
 * combine_name or cust_id. Each public method fetches DBUtils using the context captured in
 * getInstance. Rows are written with getContentValuesFromCombine and read back with
 * getCombineObjFromCursor, and each cursor is closed in a finally block. Exceptions are caught and
 * printed, not thrown, so callers see -1 from write methods and null from the single and list
 * lookups.
 */
package com.jd.registration.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CombineDBUtils {
	private static final String TAG = CombineDBUtils.class.getSimpleName();
	private static CombineDBUtils combineDBUtilsObj;
	/**
	 * Static context kept from getInstance and used by every method to reach DBUtils.
	 */
	private static Context mContext;
	private DBUtils dbUtilsObj;

	/**
	 * private constructor - use for singleton.
	 */
	private CombineDBUtils() {

	}

	/**
	 * Copies every column except combine_id. Inserts therefore leave the id to the database, and
	 * updates never change it. The id only appears in the where clauses of updateCombine and
	 * deleteCombine.
	 */
	private ContentValues getContentValuesFromCombine(Combine combine) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("combine_name", combine.getCombine_name());
		contentValues.put("tele_device_no", combine.getTele_device_no());
		contentValues.put("date", combine.getDate());
		contentValues.put("time", combine.getTime());
		contentValues.put("unix_time", combine.getUnix_time());
		contentValues.put("cust_id", combine.getCust_id());
		contentValues.put("cust_name", combine.getCust_name());
		contentValues.put("cust_phone_no", combine.getCust_phone_no());
		contentValues.put("registration_status", combine.getRegistration_status());
		contentValues.put("unpair_status", combine.getUnpair_status()); 
		contentValues.put("registerStatusWithDealer", combine.getRegisterStatusWithDealer());
		contentValues.put("iSmsStatus", combine.getiSmsStatus());
		contentValues.put("isFactoryFit", combine.getIsFactoryFit());
		contentValues.put("hourMeterValue", combine.getHourMeterValue()); 
		contentValues.put("threshingHoursValue", combine.getThreshingHoursValue());
		return contentValues;
	}

	/**
	 * @return singleton instance of this class.
	 * @param context
	 *            : context of the calling class.
	 */
	public static synchronized CombineDBUtils getInstance(Context context) {
		// Only the first non-null context is kept. A context passed on any later call is ignored.
		if (mContext == null) {
			mContext = context;
		}
		if (combineDBUtilsObj == null) {
			combineDBUtilsObj = new CombineDBUtils();
		}
		return combineDBUtilsObj;
	}

	/**
	 * Reads the row the cursor is already positioned on, so callers must call moveToFirst or step
	 * with moveToNext first. A null or empty cursor yields null and a log line. Columns read with
	 * getColumnIndexOrThrow raise IllegalArgumentException when they are missing. Every caller
	 * catches this, so a single lookup then also returns null.
	 */
	private Combine getCombineObjFromCursor(Cursor cursor) {
		Combine combine = null;
		if(cursor != null && cursor.getCount() > 0){
			combine = new Combine();
			combine.setCombine_id(cursor.getInt(cursor.getColumnIndexOrThrow("combine_id")));
			combine.setCombine_name(cursor.getString(cursor.getColumnIndexOrThrow("combine_name")));
			combine.setTele_device_no(cursor.getString(cursor.getColumnIndexOrThrow("tele_device_no")));
			combine.setDate(cursor.getString(cursor.getColumnIndex("date")));
			combine.setTime(cursor.getString(cursor.getColumnIndex("time")));
			combine.setUnix_time(cursor.getLong(cursor.getColumnIndex("unix_time")));
			combine.setCust_id(cursor.getInt(cursor.getColumnIndexOrThrow("cust_id")));
			combine.setCust_name(cursor.getString(cursor.getColumnIndexOrThrow("cust_name")));
			combine.setCust_phone_no(cursor.getString(cursor.getColumnIndexOrThrow("cust_phone_no")));
			combine.setRegistration_status(cursor.getInt(cursor.getColumnIndex("registration_status")));
			combine.setUnpair_status(cursor.getInt(cursor.getColumnIndex("unpair_status")));
			combine.setRegisterStatusWithDealer(cursor.getInt(cursor.getColumnIndexOrThrow("registerStatusWithDealer")));
			combine.setiSmsStatus(cursor.getInt(cursor.getColumnIndexOrThrow("iSmsStatus")));
			combine.setIsFactoryFit(cursor.getInt(cursor.getColumnIndex("isFactoryFit")));
			combine.setHourMeterValue(cursor.getString(cursor.getColumnIndex("hourMeterValue")));
			combine.setThreshingHoursValue(cursor.getString(cursor.getColumnIndex("threshingHoursValue")));
		}else{
			LogUtil.e(TAG, "cursor null or 0 size");
		}
		return combine;

	}

	public long insertCombine(Combine combineObj) {
		// Any value above -1 is treated as a new row id. The value stays -1 when an exception is
		// caught before the insert returns.
		long rowIDOfNewlyInsertedRow = -1;
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			ContentValues contentValues = getContentValuesFromCombine(combineObj);
			rowIDOfNewlyInsertedRow = dbUtilsObj.insert("Combine",
					null, contentValues);
			if (rowIDOfNewlyInsertedRow > -1) {
				LogUtil.v(TAG, "in insertCombine. Combine added at row. rowIDOfNewlyInsertedRow: "
								+ rowIDOfNewlyInsertedRow 
								+ " inserting initial values in AlertTractor");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowIDOfNewlyInsertedRow;
	}

	public Combine getCombineByTeleDeviceNo(String teleDeviceNo) {
		Cursor cursor = null;
		Combine combine = null;
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			// String.valueOf on a String argument turns null into the text "null". A null device
			// number therefore searches for that literal value instead of failing.
			cursor = dbUtilsObj.query("Combine", null, "tele_device_no = ? ", new String[]{String.valueOf(teleDeviceNo)}, null, null, null, null);
			if (cursor != null) {
				// Positions on the first match. If several rows share the device number, only that
				// first row is returned. With no match the cursor is empty and the mapper returns
				// null.
				cursor.moveToFirst();
			}
			combine = getCombineObjFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return combine;
	}

	public Combine getCombineByID(String combineID) {
		Cursor cursor = null;
		Combine combine = null;
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			// The id is bound as text; for example, "7" matches the row whose combine_id is 7.
			cursor = dbUtilsObj.query("Combine", null, "combine_id = ? ", new String[]{combineID}, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
			combine = getCombineObjFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return combine;
	}

	public ArrayList<Combine> getAllCombinesFromDB() {
		Cursor cursor = null;
		ArrayList<Combine> listOfCombines = null;
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			cursor = dbUtilsObj.query("Combine", null, null, null, null,
					null, null, null);
			// A null cursor throws here and the exception is caught, leaving the result null. An
			// empty table also returns null rather than an empty list, so callers must check for
			// null.
			if (cursor.moveToFirst()) {
				listOfCombines = new ArrayList<Combine>();
				do {
					Combine combine = getCombineObjFromCursor(cursor);
					listOfCombines.add(combine);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return listOfCombines;
	}
	
	/**
	 * Rewrites every mapped column of the row whose combine_id matches. The whole Combine should
	 * be loaded first, because fields left unset on the object overwrite the stored values.
	 * Returns -1 if an exception is caught.
	 */
	public int updateCombine(Combine combine){
		int rowsAffected = -1;
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			ContentValues contentValues = getContentValuesFromCombine(combine);
			rowsAffected = dbUtilsObj.update(
					"Combine",
					contentValues,
					"combine_id = ? ",
					new String[] { String.valueOf(combine.getCombine_id()) });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowsAffected;
	}

	public Combine getCombine(String combineName) {
		Cursor cursor = null;
		Combine combine = null;
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			// Matches the name exactly. When names repeat, the first matching row is the one
			// returned.
			cursor = dbUtilsObj.query("Combine", null, "combine_name=?",
					new String[]{String.valueOf(combineName)}, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
			combine = getCombineObjFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return combine;
	}


	/**
	 * Only the combine_id of the argument is used. A count of 0 is logged as a failure, and -1
	 * means an exception was caught.
	 */
	public int deleteCombine(Combine combine) {
		int rowsAffected = -1;
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			rowsAffected = dbUtilsObj
					.delete("Combine",
							"combine_id = ? ",
							new String[] { String.valueOf(combine.getCombine_id()) });
			if(rowsAffected > 0){
				LogUtil.v(TAG, "in deleteCombine. delete successful");
			}else{
				LogUtil.e(TAG, "in deleteCombine. delete failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowsAffected;
	}

	/**
	 * Removes every combine whose cust_id equals the customer's id and returns the count. A null
	 * customer throws inside the try, so the method returns -1.
	 */
	public int deleteCombinesOfCust(Customer customer) {
		int rowsAffected = -1;
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			rowsAffected = dbUtilsObj.delete("Combine",
					"cust_id = ? ",
					new String[]{String.valueOf(customer.getCust_id())});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowsAffected;
	}

	public ArrayList<Combine> getCombinesOfCust(Customer customer) {
		Cursor cursor = null;
		ArrayList<Combine> listOfCombines = null;
		try {
			dbUtilsObj = DBUtils.getInstance(mContext);
			cursor = dbUtilsObj.query("Combine", null, "cust_id = ? ",
					new String[]{String.valueOf(customer.getCust_id())}, null, null, null);
			if (cursor.moveToFirst()) {
				listOfCombines = new ArrayList<Combine>();
				do {
					Combine combine = getCombineObjFromCursor(cursor);
					listOfCombines.add(combine);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return listOfCombines;
	}
	
	/**
	 * Runs one query per customer and keys the map by the Customer objects passed in. A customer
	 * with no combines maps to null, not to an empty list. If an exception stops the loop, the map
	 * keeps only the customers handled before it. For example, with three customers where the
	 * second throws, the map holds just the first.
	 */
	public HashMap<Customer, ArrayList<Combine>> getAllCombinesFromDBOfAllCust(ArrayList<Customer> listOfAllCusts) {
		Cursor cursor = null;
		HashMap<Customer, ArrayList<Combine>> customerCombineMap = new HashMap<Customer, ArrayList<Combine>>();
		try {
			for(Customer customerObj : listOfAllCusts){
				dbUtilsObj = DBUtils.getInstance(mContext);
				cursor = dbUtilsObj.query("Combine", null, "cust_id = ? ",
						new String[]{String.valueOf(customerObj.getCust_id())}, null, null, null);
				ArrayList<Combine> listOfCombines = null;
				if (cursor.moveToFirst()) {
					listOfCombines = new ArrayList<Combine>();
					do {
						Combine combine = getCombineObjFromCursor(cursor);
						listOfCombines.add(combine);
					} while (cursor.moveToNext());
				}
				// Closed here because the next iteration reassigns cursor, and the finally block
				// can only reach the last cursor.
				cursor.close();
				customerCombineMap.put(customerObj,
						listOfCombines);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return customerCombineMap;
	}
}
