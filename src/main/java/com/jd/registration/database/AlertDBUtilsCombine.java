/*
 * Stores, reads, deletes and formats rows of the alert_combine table for combines and customers,
 * always going through the shared DBUtils instance. getInstance builds one instance, keeps the
 * first Context it gets, and reads the localized status labels once. The static getAlertStatus
 * uses those labels, so getInstance must run before it. Each query method runs a parameterized
 * query, turns rows into AlertCombine objects through getAlertObjFromCursor, and closes its cursor
 * in finally. Exceptions are printed and swallowed, so callers get -1, null, or whatever map was
 * built before the failure.
 */
package com.jd.registration.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.model.AlertCombine;
import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.utils.DateTimeUtils;
import com.jd.registration.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AlertDBUtilsCombine
{
	private static final String TAG = AlertDBUtilsCombine.class.getSimpleName();
	
	// Never assigned, so queries using it return every column.
	private static String[] allColumns;
	
	/**
	 * Set once, by the first getInstance call, and kept for the life of the process; a context
	 * passed in any later call is ignored.
	 */
	private static Context mContext;
	private static AlertDBUtilsCombine mAlertDBUtilsCombineObj;
	
	/**
	 * Each public method fetches this from DBUtils.getInstance before using it, so no method
	 * depends on a value left behind by another call.
	 */
	private DBUtils dbUtilsObj;
	/**
	 * These six labels are static so the static getAlertStatus can use them, but they stay null
	 * until the private constructor has run through getInstance.
	 */
	private static String activeLabel;
	private static String deActivatedLabel;
	
	private static String activeSimCard;
	private static String deActiveSimCard;
	
	private static String mServiceDueStr;
	private static String mServiceDoneStr;
	
	/**
	 * Reads mContext, so it works only when called from getInstance after mContext has been set.
	 */
	private AlertDBUtilsCombine()
	{
		activeLabel = mContext.getString(R.string.active_label);
		deActivatedLabel = mContext.getString(R.string.deactivated_label);
		
		activeSimCard = mContext.getString(R.string.active_sim_card_label);
		deActiveSimCard = mContext.getString(R.string.deactive_sim_card_label);
		
		mServiceDueStr = mContext.getString(R.string.service_due);
		mServiceDoneStr = mContext.getString(R.string.service_done);
	}
	
	/**
	 * Synchronized so two threads can't both see a null instance and build two objects. The
	 * context check comes first because the constructor reads mContext.
	 */
	public synchronized static AlertDBUtilsCombine getInstance(Context context) 
	{
		if(mContext == null)
		{
			mContext = context;
		}
		if (mAlertDBUtilsCombineObj == null) 
		{
			mAlertDBUtilsCombineObj = new AlertDBUtilsCombine();
		}
		return mAlertDBUtilsCombineObj;
	}
	
	/**
	 * Returns the row id reported by DBUtils.insert, or -1 when building the values or the insert
	 * throws.
	 */
	public  long insertAlert(AlertCombine alert) 
	{
		long rowIDOfNewlyInsertedRow = -1;
		try
		{
			dbUtilsObj = DBUtils.getInstance(mContext);
			ContentValues contentValuesFromAlert_WithoutId = getContentValuesFromAlert_WithoutId(alert);
			rowIDOfNewlyInsertedRow = dbUtilsObj.insert("alert_combine", null,contentValuesFromAlert_WithoutId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		LogUtil.v(TAG, "in addAlert. rowIDOfNewlyInsertedRow: "+ rowIDOfNewlyInsertedRow);
		return rowIDOfNewlyInsertedRow;
	}
	
	/**
	 * 
	 * Gets the latest alert of the combine for every alert type.
	 * 
	 * @param combineObj
	 * 
	 */
	public  HashMap<String, AlertCombine> getLatestAlertOfCombineForAllAlertTypes(Combine combineObj) 
	{
		// Stays null only if DBUtils.getInstance throws before the map is made. After that, a
		// failure returns the map with the types handled so far.
		HashMap<String, AlertCombine> latestAlertOfEveryAlertType = null;
		
		Cursor latestAlertsCursor = null;
		try
		{
			dbUtilsObj = DBUtils.getInstance(mContext);
			latestAlertOfEveryAlertType = new HashMap<String, AlertCombine>();
			
			// Runs one query per entry of AlertCombine.alertTypeArray, and each type gets a key
			// even when it has no alert.
			for (int i=0;i<AlertCombine.alertTypeArray.length; i++)
			{
				// Closes the previous type's cursor before the variable is reused. The finally
				// block closes only the last one.
				if(latestAlertsCursor != null && !latestAlertsCursor.isClosed())
				{
					latestAlertsCursor.close();
				}
				// Limit "1" with newest unix_time first keeps a single row. alert_id DESC breaks
				// ties between alerts with the same unix_time, so the most recently inserted one
				// wins.
				latestAlertsCursor = dbUtilsObj.query("alert_combine", allColumns, "combine_id = ?  and alert_type = ? ", new String[]{String.valueOf(combineObj.getCombine_id()),AlertCombine.alertTypeArray[i]}, null, null, "unix_time DESC  , alert_id DESC ",String.valueOf(1));
				
				AlertCombine alertObjFromCursor =null;
				if(latestAlertsCursor.moveToFirst())
				{
					do
					{
						alertObjFromCursor = getAlertObjFromCursor(latestAlertsCursor);
					}
					while(latestAlertsCursor.moveToNext());
				}
				// Stores null for a type with no alert, so callers must check each value.
				latestAlertOfEveryAlertType.put(AlertCombine.alertTypeArray[i], alertObjFromCursor);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(latestAlertsCursor != null && !latestAlertsCursor.isClosed())
			{
				latestAlertsCursor.close();
			}
		}
		return latestAlertOfEveryAlertType;
	}
	
	
	/**
	 * 
	 * Gets Unseen Alerts Data.
	 * 
	 * 
	 */
	public HashMap<Combine, ArrayList<AlertCombine>> getUnseenAlertsForAllCombines(ArrayList<Combine> combinesList) 
	{
		// Every combine that is processed without error gets an entry. A combine whose query
		// throws is left out of the map entirely, because the put is skipped.
		HashMap<Combine, ArrayList<AlertCombine>> mapOfCombineAndUnseenAlertList = new HashMap<Combine, ArrayList<AlertCombine>>();
		
		try
		{
			dbUtilsObj = DBUtils.getInstance(mContext);
			
			for (Combine combineObj : combinesList)
			{
				Cursor latestAlertsCursor = null;
				try
				{
					// A seen_status of 0 means unseen; updateAllAlertAsSeenByTypeForCombine sets
					// it to 1. No ORDER BY is given, so the row order is whatever the database
					// returns.
					latestAlertsCursor = dbUtilsObj.query("alert_combine", allColumns, "combine_id = ?  and seen_status = ? ", new String[]{String.valueOf(combineObj.getCombine_id()),String.valueOf(0)}, null, null, null);
					
					ArrayList<AlertCombine> listOfAlerts =null;
					if(latestAlertsCursor.moveToFirst())
					{
						listOfAlerts = new ArrayList<AlertCombine>();
						
						do
						{
							AlertCombine alertObjFromCursor = getAlertObjFromCursor(latestAlertsCursor);
							
							if(alertObjFromCursor !=null)
							{
								listOfAlerts.add(alertObjFromCursor);
							}
						}
						while(latestAlertsCursor.moveToNext());
					}
					// The value is null, not an empty list, when the combine has no unseen alerts.
					mapOfCombineAndUnseenAlertList.put(combineObj, listOfAlerts);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(latestAlertsCursor != null && !latestAlertsCursor.isClosed())
					{
						latestAlertsCursor.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return mapOfCombineAndUnseenAlertList;
	}
	/**
	 * 
	 * Gets Unseen Alerts Data.
	 * 
	 * 
	 */
	public HashMap<Customer, ArrayList<AlertCombine>> getUnseenAlertsForAllCusts(ArrayList<Customer> alCustomers) 
	{
		// Same flow as the combine version, but keyed by customer and ordered newest first. A
		// customer with no unseen alerts maps to null.
		HashMap<Customer, ArrayList<AlertCombine>> mapOfCustomerAndUnseenAlertList = new HashMap<Customer, ArrayList<AlertCombine>>();
		
		try
		{
			dbUtilsObj = DBUtils.getInstance(mContext);
			
			for (Customer customerObj : alCustomers)
			{
				Cursor latestAlertsCursor = null;
				try
				{
					latestAlertsCursor = dbUtilsObj.query("alert_combine", allColumns, "cust_id = ?  and seen_status = ? ", new String[]{String.valueOf(customerObj.getCust_id()),String.valueOf(0)}, null, null, "unix_time DESC  , alert_id DESC ");
					
					ArrayList<AlertCombine> listOfAlerts =null;
					if(latestAlertsCursor.moveToFirst())
					{
						listOfAlerts = new ArrayList<AlertCombine>();
						
						do
						{
							AlertCombine alertObjFromCursor = getAlertObjFromCursor(latestAlertsCursor);
							
							if(alertObjFromCursor !=null)
							{
								listOfAlerts.add(alertObjFromCursor);
							}
						}
						while(latestAlertsCursor.moveToNext());
					}
					mapOfCustomerAndUnseenAlertList.put(customerObj, listOfAlerts);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(latestAlertsCursor != null && !latestAlertsCursor.isClosed())
					{
						latestAlertsCursor.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return mapOfCustomerAndUnseenAlertList;
	}
	
	/**
	 * 
	 * Gets Unseen Alerts Data.
	 * 
	 * 
	 */
	public HashMap<String, ArrayList<AlertCombine>> getUnseenAlertsOfCombineForAllAlertTypes(Combine combineObj) 
	{
		// Unlike the two methods above, a type with no unseen alerts maps to an empty list, not
		// null.
		HashMap<String, ArrayList<AlertCombine>> mapOfAlertTypeAndUnseenAlertList = null;
		
		Cursor latestAlertsCursor = null;
		try
		{
			dbUtilsObj = DBUtils.getInstance(mContext);
			mapOfAlertTypeAndUnseenAlertList = new HashMap<String, ArrayList<AlertCombine>>();
			
			for (int i=0;i<AlertCombine.alertTypeArray.length; i++)
			{
				if(latestAlertsCursor != null && !latestAlertsCursor.isClosed())
				{
					latestAlertsCursor.close();
				}
				latestAlertsCursor = dbUtilsObj.query("alert_combine", allColumns, "combine_id = ?  and seen_status = ?  and alert_type = ? ", new String[]{String.valueOf(combineObj.getCombine_id()),String.valueOf(0),AlertCombine.alertTypeArray[i]}, null, null, null);
				
				ArrayList<AlertCombine> listOfAlerts = new ArrayList<AlertCombine>();
				if(latestAlertsCursor.moveToFirst())
				{
					do
					{
						AlertCombine alertObjFromCursor = getAlertObjFromCursor(latestAlertsCursor);
						
						if(alertObjFromCursor !=null)
						{
							listOfAlerts.add(alertObjFromCursor);
						}
					}
					while(latestAlertsCursor.moveToNext());
				}
				mapOfAlertTypeAndUnseenAlertList.put(AlertCombine.alertTypeArray[i], listOfAlerts);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(latestAlertsCursor != null && !latestAlertsCursor.isClosed())
			{
				latestAlertsCursor.close();
			}
		}
		return mapOfAlertTypeAndUnseenAlertList;
	}
	
	public int deleteAlertsOfCust(Customer customer) 
	{
		int rowsdeleted = -1;
		
		try
		{
			dbUtilsObj = DBUtils.getInstance(mContext);
			// Removes every alert row with this cust_id. Returns the count from DBUtils.delete, or
			// -1 if it throws.
			rowsdeleted = dbUtilsObj.delete ("alert_combine", "cust_id = ? ", new String[]{String.valueOf(customer.getCust_id())});	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rowsdeleted;
	}
	
	/**
	 * Deletes {@link AlertCombine} of the {@link Combine} from DB.
	 * 
	 * @param combine
	 * @return rows deleted
	 */
	public int deleteAlertsOfCombine(Combine combine) 
	{
		int rowsdeleted = -1;
		
		try
		{
			dbUtilsObj = DBUtils.getInstance(mContext);
			rowsdeleted = dbUtilsObj.delete ("alert_combine", "combine_id = ? ", new String[]{String.valueOf(combine.getCombine_id())});	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rowsdeleted;
	}
	
	/**
	 * gets {@link AlertCombine} for a {@link Combine} by {@link AlertCombine}'s type.
	 * 
	 * @param combineObj
	 * @param alertType {@link AlertCombine}'s type
	 * @return list of {@link AlertCombine}
	 */
	public  ArrayList<AlertCombine> getAlertsOfCombineByType(Combine combineObj, String alertType)
	{
		// Returns null, not an empty list, when the combine has no alerts of this type.
		ArrayList<AlertCombine> list=null;
		Cursor cursor = null;
		try
		{
			dbUtilsObj = DBUtils.getInstance(mContext);
			cursor = dbUtilsObj.query("alert_combine", allColumns, "combine_id = ?  and alert_type = ? ", new String[]{String.valueOf(combineObj.getCombine_id()),alertType}, null, null, "unix_time DESC  , alert_id DESC ");
			
			if(cursor.moveToFirst())
			{
				list = new ArrayList<AlertCombine>();
				
				do
				{
					// Can't be null here: getAlertObjFromCursor returns null only for an empty
					// cursor, and moveToFirst has already succeeded.
					AlertCombine alert =	getAlertObjFromCursor (cursor);
					list.add(alert);
					
				}
				while(cursor.moveToNext());
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		
		return list;	
	}
	
	/**
	 * Update {@link AlertCombine} of the {@link Combine} by {@link AlertCombine}'s type as "Seen".
	 * 
	 * @param combineObj
	 * @param alertType {@link AlertCombine}'s type
	 * @return number of rows updated
	 */
	public int updateAllAlertAsSeenByTypeForCombine(Combine combineObj, String alertType) 
	{
		// Stays -1 only if an exception happens before or during the update.
		int rowsUpdated = -1;
		try
		{
			dbUtilsObj = DBUtils.getInstance(mContext);
			ContentValues cv =new ContentValues();
			cv.put("seen_status", 1);
			
			// Matches only rows that are still unseen, so the result counts alerts that changed.
			// Example: 3 unseen and 2 seen alerts of the type give 3.
			rowsUpdated = dbUtilsObj.update("alert_combine", cv, "combine_id = ?  and alert_type = ?  and seen_status = ? ", new String[]{String.valueOf(combineObj.getCombine_id()), alertType, String.valueOf(0)});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return rowsUpdated;
	}
	
	/**
	 * Maps the cursor's current row to an AlertCombine. Returns null if the cursor is null or has
	 * no rows. getColumnIndex gives -1 for a missing column, so every column named here must be in
	 * the projection.
	 */
	private  AlertCombine getAlertObjFromCursor (Cursor cursor)
	{
		AlertCombine alertObject = null;
		
		if (cursor!=null && cursor.getCount()>0)
		{
			alertObject = new AlertCombine();
			
			alertObject.setAlert_id(cursor.getInt(cursor.getColumnIndex("alert_id")));
			alertObject.setAlert_type(cursor.getString(cursor.getColumnIndex("alert_type")));
			alertObject.setDate(cursor.getString(cursor.getColumnIndex("date")));
			alertObject.setTime(cursor.getString(cursor.getColumnIndex("time")));
			alertObject.setHour_meter_value(cursor.getString(cursor.getColumnIndex("hour_meter_value")));
			alertObject.setAlert_status(cursor.getInt(cursor.getColumnIndex("alert_status")));
			alertObject.setCombine_id(cursor.getInt(cursor.getColumnIndex("combine_id")));
			alertObject.setTele_device_no(cursor.getString(cursor.getColumnIndex("tele_device_no")));
			alertObject.setUnix_time(cursor.getLong(cursor.getColumnIndex("unix_time")));
			alertObject.setSeen_status(cursor.getString(cursor.getColumnIndex("seen_status")));
			alertObject.setCust_id(cursor.getInt(cursor.getColumnIndex("cust_id")));
			
			alertObject.setSim_card_tamper(cursor.getString(cursor.getColumnIndex("sim_card_tamper")));
			
			alertObject.setEngine_oil_pressure_low(cursor.getString(cursor.getColumnIndex("engine_oil_pressure_low")));
			alertObject.setEngine_coolant_temperature_high(cursor.getString(cursor.getColumnIndex("engine_coolant_temperature_high")));
			alertObject.setService_due(cursor.getString(cursor.getColumnIndex("service_due")));
			// The column name read here matches the one written in
			// getContentValuesFromAlert_WithoutId, so values round-trip.
			alertObject.setGps_antenna_tampered(cursor.getString(cursor.getColumnIndex("gps_antena_tampered")));
		}
		return alertObject;
	}
	
	/**
	 * alert_id is left out so the insert doesn't set it. Every other key must match the column
	 * names read back in getAlertObjFromCursor.
	 */
	private  ContentValues getContentValuesFromAlert_WithoutId(AlertCombine alert)
	{
		ContentValues cv = new ContentValues();
		
		cv.put("alert_type", alert.getAlert_type());
		cv.put("date", alert.getDate());
		cv.put("time", alert.getTime());
		cv.put("hour_meter_value", alert.getHour_meter_value());
		cv.put("alert_status", alert.getAlert_status());
		cv.put("combine_id", alert.getCombine_id());
		cv.put("tele_device_no", alert.getTele_device_no());
		cv.put("unix_time", alert.getUnix_time());
		cv.put("seen_status", alert.getSeen_status());
		cv.put("cust_id", alert.getCust_id());
		cv.put("sim_card_tamper", alert.getSim_card_tamper());
		
		cv.put("gps_antena_tampered", alert.getGps_antenna_tampered());
		
		cv.put("engine_oil_pressure_low", alert.getEngine_oil_pressure_low());
		cv.put("service_due", alert.getService_due());
		cv.put("engine_coolant_temperature_high", alert.getEngine_coolant_temperature_high());
		
		return cv;
	}
	
	/**
	 * Groups all alerts of the combine by their date string, newest first. The LinkedHashMap keeps
	 * dates in the order they are first met, so dates follow their newest alert. Example: rows
	 * (d2, 9), (d1, 8), (d2, 7) by unix_time give d2 = [9, 7] and then d1 = [8].
	 */
	public  LinkedHashMap<String, ArrayList<AlertCombine>>  getAlertDataToExportOfCombine(Combine combineObj)  
	{
		LogUtil.v(TAG, "in getAlertDataToExportOfCombine");
		
		Cursor alertsCursor = null;
		ArrayList<String> listOfDate = new ArrayList<String>();
		LinkedHashMap<String, ArrayList<AlertCombine>> mapOfDateAlertList = new LinkedHashMap<String, ArrayList<AlertCombine>>(); 
		
		try
		{
			dbUtilsObj = DBUtils.getInstance(mContext);
			alertsCursor = dbUtilsObj.query("alert_combine", allColumns, "combine_id = ? ", new String[]{String.valueOf(combineObj.getCombine_id())}, null, null, "unix_time DESC ");
			if(alertsCursor.moveToFirst())
			{
				do
				{
					AlertCombine alertObjFromCursor = getAlertObjFromCursor(alertsCursor);
					
					String date = alertObjFromCursor.getDate();
					
					// listOfDate holds the same dates as the map's keys, so this test is the same
					// as checking whether the map already has the date.
					if(listOfDate.contains(date))
					{
						ArrayList<AlertCombine> listOfAlert = mapOfDateAlertList.get(date);
						listOfAlert.add(alertObjFromCursor);
						// Putting again under an existing key keeps its place in the
						// LinkedHashMap's order.
						mapOfDateAlertList.put(date, listOfAlert);
						
						LogUtil.v(TAG, "in if "+date+" present. alert - "+alertObjFromCursor.getAlert_type());
					}
					else
					{
						listOfDate.add(date);
						
						ArrayList<AlertCombine> listOfAlert = new ArrayList<AlertCombine>();
						listOfAlert.add(alertObjFromCursor);
						mapOfDateAlertList.put(date, listOfAlert);
						
						LogUtil.v(TAG, "in else "+date+" added. alert - "+alertObjFromCursor.getAlert_type());
					}
				}
				while(alertsCursor.moveToNext());	
			}
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
		finally
		{
			if(alertsCursor != null && !alertsCursor.isClosed())
			{
				alertsCursor.close();
			}	
		}
		return mapOfDateAlertList;
	}
	
	/**
	 * For each given date, builds a table of that date's alerts in rows of five cells: serial
	 * number, display name, 12-hour time, hour meter value and status label. A date with no alerts
	 * maps to null. Example: three alerts on a date give a 3x5 array with serials "1", "2", "3",
	 * earliest first.
	 */
	public  HashMap<String, String[][]>  getAllAlertDataOfCombineOfAllType(Combine combine, HashMap<String, String> listSensorNameHashMap, String[] allDatesWithin45Days)
	{
		Cursor logSheetMasterCursor = null;
		// Capacity 90 is twice the 45 dates the parameter name suggests, which keeps the map from
		// resizing for that many entries.
		HashMap<String, String[][]> mMapOfDateAndLogSheetArrays = new HashMap<String, String[][]>(45*2); 
	    try
	    {
	    	dbUtilsObj =DBUtils.getInstance(mContext);
		    
		    for (String selectedDate : allDatesWithin45Days)
		    {
		    	String[][] arrayOfLogSheet = null;
		    	if (logSheetMasterCursor != null && !logSheetMasterCursor.isClosed())
		    	{
		    		logSheetMasterCursor.close();
		    	}
		    	// A null projection returns every column, which getAlertObjFromCursor needs.
		    	logSheetMasterCursor = dbUtilsObj.query("alert_combine", null, "combine_id = ?  and date = ? ", new String[] { String.valueOf(combine.getCombine_id()), selectedDate}, null, null, "unix_time ASC ");
			    
			    if (logSheetMasterCursor.moveToFirst())
			    {
			    	// We need the size of Log Sheet Array to be {size} x 5;
			    	arrayOfLogSheet = new String[logSheetMasterCursor.getCount()][5];
			    	// Every position below getCount can be reached, so srNo ends up as i + 1 on
			    	// each row.
			    	int srNo = 0;
		            
		            // Every alert of the date fills one row, earliest first.
		            for (int i = 0; i < logSheetMasterCursor.getCount(); i++)
		            {
		            	if (logSheetMasterCursor.moveToPosition(i))
		            	{
		            		AlertCombine alertEntryDB = getAlertObjFromCursor(logSheetMasterCursor);
		            		
		            		String sensor_id_name = alertEntryDB.getAlert_type();
			                
			                arrayOfLogSheet[i][0] = Integer.valueOf(++srNo).toString(); // sr No
		                    // The cell is null if the alert type has no entry in
		                    // listSensorNameHashMap.
		                    arrayOfLogSheet[i][1] = listSensorNameHashMap.get(sensor_id_name);  // Type
		                    arrayOfLogSheet[i][2] = DateTimeUtils.get12HourTimeFormatTime(alertEntryDB.getTime());  // Time
		                    arrayOfLogSheet[i][3] = alertEntryDB.getHour_meter_value();  // Hour Meter value
		                    // Uses the static labels, which are set because this instance exists.
		                    arrayOfLogSheet[i][4] = getAlertStatus(sensor_id_name, alertEntryDB.getAlert_status());
		            	}
		            }
			    }
			    mMapOfDateAndLogSheetArrays.put(selectedDate, arrayOfLogSheet);
			    
		    }
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	    finally
	    {
	    	if (logSheetMasterCursor != null && !logSheetMasterCursor.isClosed())
		    {
	    		logSheetMasterCursor.close();
		    }
	    }
	    return mMapOfDateAndLogSheetArrays;
	}
	
	/**
	 * Builds an unsaved, unseen alert (seen_status "0") holding the combine's id, tele device
	 * number and customer id. The alert type and sensor fields are left unset for the caller to
	 * fill. Integer.parseInt throws NumberFormatException for a non-numeric status, and nothing
	 * here catches it.
	 */
	public AlertCombine getReadyAlert(Combine combine, String date, String time, long unixTime, String hourMeterValue, String alert_status)
	{
		AlertCombine latestCombineAlert = new AlertCombine();
		latestCombineAlert.setCombine_id(combine.getCombine_id());
		latestCombineAlert.setSeen_status(String.valueOf(0));
		latestCombineAlert.setTele_device_no(combine.getTele_device_no());
		latestCombineAlert.setCust_id(combine.getCust_id());
		
		latestCombineAlert.setDate(date);
		latestCombineAlert.setTime(time);
		latestCombineAlert.setUnix_time(unixTime);
		latestCombineAlert.setHour_meter_value(hourMeterValue);
		latestCombineAlert.setAlert_status(Integer.parseInt(alert_status));
		
		return latestCombineAlert;
	}
	
	/**
	 * Deletes each alert by alert_id. It removes the alert from the list only when the delete
	 * reports at least one row, so the returned list, which is the same object passed in, holds
	 * only the alerts that weren't deleted.
	 */
	public ArrayList<AlertCombine> clearAlerts(ArrayList<AlertCombine> list)
	{
		// Iterate over a copy, as deleted alerts are removed from the list itself
		for(AlertCombine obj: new ArrayList<AlertCombine>(list))
		{
			dbUtilsObj = DBUtils.getInstance(mContext);
			
			try
			{
				int deletedRows = dbUtilsObj.delete("alert_combine", "alert_id = ? ", new String[]{String.valueOf(obj.getAlert_id())});
				
				 if(deletedRows > 0)
				 {
					 // List.remove matches with AlertCombine.equals. If that doesn't match the
					 // same instance, the row is deleted but the object stays in the list, which
					 // is logged below.
					 boolean removed = list.remove(obj);
					 
					 if(!removed)
					 {
						 LogUtil.e(TAG, "unable to clear alert from list but deleted from db");
					 }
				 }
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * For gps_antena_tampered a raw 0 means active. For the three other named types, 1 means
	 * active. Any other type gives false.
	 */
	private static boolean isAlertActive(String alertTypeRequired, int alert_status_raw_value)
	{
		boolean isActive = false;
		
		if("gps_antena_tampered".equalsIgnoreCase(alertTypeRequired))
		{
			isActive = (alert_status_raw_value==0)?true:false;
		}
		else if("engine_oil_pressure_low".equalsIgnoreCase(alertTypeRequired))
		{
			isActive = (1==alert_status_raw_value)?true:false;
		}
		else if("engine_coolant_temperature_high".equalsIgnoreCase(alertTypeRequired))
		{
			isActive = (1==alert_status_raw_value)?true:false;
		}
		else if("service_due".equalsIgnoreCase(alertTypeRequired))
		{
			isActive = (1==alert_status_raw_value)?true:false;
		}
		
		return isActive;
	}
	
	/**
	 * sim_card_tamper and service_due use their own label pairs; every other type goes through
	 * isAlertActive. Example: ("service_due", 0) gives the service done label,
	 * ("gps_antena_tampered", 0) gives activeLabel, and ("engine_oil_pressure_low", 0) gives
	 * deActivatedLabel.
	 */
	public static String getAlertStatus(String type, int raw_alert_status)
	{
		String alertStatus;
		if("sim_card_tamper".equalsIgnoreCase(type))
		{
			alertStatus=(raw_alert_status==0)? activeSimCard:deActiveSimCard;
		}
		else if("service_due".equalsIgnoreCase(type))
		{
			alertStatus=(raw_alert_status==0)? mServiceDoneStr:mServiceDueStr;
		}
		else
		{
			alertStatus=isAlertActive(type, raw_alert_status)? activeLabel:deActivatedLabel;
		}
		return alertStatus;
		
	}
	
	/**
	 * Gets the latest non-null value of the given column for a tele device.
	 * 
	 * @param teleDeviceNo
	 * @param columnName
	 * @return the value as text, or null if none was found
	 */
	public String getLatestNotNullValueForType_COLUMN_ByTeleDeviceNo(String teleDeviceNo, String columnName)
	{
		Object value = null;
		Cursor cursor = null;
		try
		{
			dbUtilsObj = DBUtils.getInstance(mContext);
			// columnName is placed in the SQL text, not passed as an argument, so it must be an
			// existing column name. Limit "1" with newest-first order gives the latest non-null
			// row for the device.
			cursor = dbUtilsObj.query("alert_combine", new String[]{columnName}, "tele_device_no = ?  and " + columnName + " IS NOT NULL ", new String[]{String.valueOf(teleDeviceNo)}, null, null, "unix_time DESC  , alert_id DESC ", String.valueOf(1));
			
			if(cursor.moveToFirst())
			{
				int columnIndex = cursor.getColumnIndex(columnName);
				// Because of the IS NOT NULL filter the type is never FIELD_TYPE_NULL, so one of
				// the branches below sets the value.
				int type = cursor.getType(columnIndex);
				
				if(type == Cursor.FIELD_TYPE_INTEGER)
				{
					value = cursor.getInt(columnIndex);
				}
				else if(type == Cursor.FIELD_TYPE_FLOAT)
				{
					value = cursor.getFloat(columnIndex);
				}
				else if(type == Cursor.FIELD_TYPE_STRING)
				{
					value = cursor.getString(columnIndex);
				}
				else if(type == Cursor.FIELD_TYPE_BLOB)
				{
					value = cursor.getBlob(columnIndex);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		
		// Integers and floats come back in their Java string form; null means no matching row or a
		// caught exception.
		return value == null ? null : value.toString();
	}
}
