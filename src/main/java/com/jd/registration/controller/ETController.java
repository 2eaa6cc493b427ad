/*
 * Holds process-wide state for the registration app in static fields: status flags, a login flag,
 * the received SMS list, a machine-id-to-waiting-task map, the customer and machine selected from
 * the alert tab, and integer response codes. Collections are created lazily on the first call of
 * their getter, and the raw static fields stay null until then. The singleton instance adds no
 * state of its own; its getters and setters read and write the same static values.
 */
package com.jd.registration.controller;

import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.ReceivedSMS;

import java.util.ArrayList;
import java.util.HashMap;

public class ETController {
	private ETController(){

	}
	
	private static ETController etControllerInstance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ETController getInstance() {
		if (etControllerInstance == null) {
			etControllerInstance = new ETController();
		}
		return etControllerInstance;
	}

	public static int FLAG_I_STATUS = 0; // public variable, so any class can update it.
	public int getFLAG_I_STATUS() {
		return FLAG_I_STATUS;
	}
	/**
	 * Writes the static field, so the new value is seen through every reference and by any code
	 * that reads FLAG_I_STATUS directly.
	 */
	public void setFLAG_I_STATUS(int FLAG_I_STATUS) {
		this.FLAG_I_STATUS = FLAG_I_STATUS;
	}
	
	private static int FLAG_I12_STATUS = 0;
	public int getFlagI12Status() {
		return FLAG_I12_STATUS;
	}
	public void setFlagI12Status(int flagI12Status) {
		this.FLAG_I12_STATUS = flagI12Status;
	}
	
	public static boolean IS_LOGGED_IN = false;
	
	private static ArrayList<ReceivedSMS> sReceivedSMSList = null;
	public static ArrayList<ReceivedSMS> getReceivedSMSList(){
		if(sReceivedSMSList == null){
			sReceivedSMSList = new ArrayList<ReceivedSMS>();
		}
		return sReceivedSMSList;
	}
	
	/*
	 *    Maps a machine id to the task waiting for it.
	 */
	public static HashMap<Integer, String> sHashMap_MachineId_WaitingTask;

	private static ArrayList<String> searchArrayList;

	public static Customer SELECTED_COMBINE_BELONGS_TO_CUSTOMER;
	public static Customer SELECTED_TRACTOR_BELONGS_TO_CUSTOMER;
	public static Tractor SELECTED_TRACTOR_FROM_ALERT_TAB;
	public static Combine SELECTED_COMBINE_FROM_ALERT_TAB;

	public static int Q1_RESPONSE_DEALER_REGISTER;
	public static int Q1_RESPONSE_DEALER_REGISTER_FAILED;

	public static int Q1_RESPONSE_COMBINE_REGISTER;

	public static int Q1_RESPONSE_COMBINE_UNREGISTER;

	public static int Q1_RESPONSE_TRACTOR_REGISTER;

	public static int Q1_RESPONSE_TRACTOR_UNREGISTER;
	public static int Q1_RESPONSE_CUSTOMER_REGISTER_FAILED;

	/**
	 * Builds the list once. Index 0 is an empty entry ahead of the four search choices, so a
	 * picker that shows this list starts with a blank item.
	 */
	public static ArrayList<String> getSearchItemListCust(){
		if(searchArrayList == null){
			searchArrayList = new ArrayList<String>();
			searchArrayList.add("");
			searchArrayList.add("Search by Name");
			searchArrayList.add("Search by Location");
			searchArrayList.add("Search by Serial Number");
			searchArrayList.add("Search by Mobile Number");
		}
		return searchArrayList;
	}
	
	/**
	 * Shares the searchArrayList field with getSearchItemListCust, so both methods return the same
	 * list object with the same five entries, whichever one is called first.
	 */
	public static ArrayList<String> getSearchItemListAlert()
	{
		if(searchArrayList == null){
			searchArrayList = new ArrayList<String>();
			searchArrayList.add("");
			searchArrayList.add("Search by Name");
			searchArrayList.add("Search by Location");
			searchArrayList.add("Search by Serial Number");
			searchArrayList.add("Search by Mobile Number");
		}
		return searchArrayList;
	}
	
	/**
	 * Use this getter rather than the public field, which is null until this getter first runs.
	 */
	public static HashMap<Integer, String> getHashMap_MachineId_WaitingTask(){
		if(sHashMap_MachineId_WaitingTask == null){
			sHashMap_MachineId_WaitingTask = new HashMap<Integer, String>();
		}
		return sHashMap_MachineId_WaitingTask;
	}
}
