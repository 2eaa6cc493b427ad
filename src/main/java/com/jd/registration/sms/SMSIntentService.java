/*
 * Turns incoming SMS broadcasts into database updates for tractors and combines, and into local
 * broadcasts, a badge count and a notification. Each PDU is decoded and passed through SMSUtils'
 * crypt and checksum checks. The sender is then matched against stored customer and tele-device
 * numbers, and the message is sent by its colon-separated header (I10, I12, D or Q1) to a parser.
 * I10, I12 and Q1 replies are acted on only when a per-machine waiting task, kept through Utility,
 * names the matching response type; that task is cleared on a match. D messages compare each alert
 * field with the last stored value and insert an alert row only when it changes. Results are also
 * published through static fields of Constants and ETController.
 */
package com.jd.registration.sms;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.AlertDBUtilsCombine;
import com.jd.registration.database.AlertDBUtilsTractor;
import com.jd.registration.database.CombineDBUtils;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.AlertCombine;
import com.jd.registration.model.AlertTractor;
import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSConstants.EnumD_DeviceRelatedEvent;
import com.jd.registration.sms.SMSConstants.EnumI10_FIKEvent;
import com.jd.registration.sms.SMSConstants.EnumI_FIKEvent;
import com.jd.registration.sms.SMSConstants.EnumMessageHeader;
import com.jd.registration.sms.SMSConstants.EnumQ1_RegistrationEvent;
import com.jd.registration.sms.SMSConstants.RECEIVED_SMS_TYPE;
import com.jd.registration.utils.BadgeUtils;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.DateTimeUtils;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.NotificationUtils;
import com.jd.registration.utils.Utility;

import java.util.ArrayList;

/**
 * {@link IntentService} that parses received SMS messages from customers and tele-devices and updates the
 * registration and alert state of tractors and combines.
 */
public class SMSIntentService extends IntentService {
	private static final String TAG = SMSIntentService.class.getSimpleName();
	/**
	 * Reassigned only when no customer number matched the sender; otherwise it keeps whatever an
	 * earlier message loaded, or null.
	 */
	public ArrayList<Tractor> tractorList;
	/**
	 * Reloaded from the database on every message by getCorrectedSenderAddress and read again by
	 * getCustHavingNo for the same message, so sender matching must always run before any Q1
	 * parsing.
	 */
	private ArrayList<Customer> custList;
	/**
	 * Loaded only when neither a customer phone nor a tractor tele-device number matched the
	 * sender.
	 */
	public ArrayList<Combine> combineList;
	private Context mContext;
	private TractorDBUtils mTractorDBUtils;
	private CombineDBUtils mCombineDBUtils;
	private CustomerDBUtils mCustomerDBUtils;
	private AlertDBUtilsTractor mAlertDBUtilsTractor;
	private AlertDBUtilsCombine mAlertDBUtilsCombine;
	/**
	 * getCorrectedSenderAddress resets these three sender flags on every call, and at most one
	 * ends true: customer first, then tractor, then combine.
	 */
	public boolean FLAG_IS_MSG_FROM_CUSTOMER = false;
	public boolean FLAG_IS_MSG_FROM_TRACTORS_TEL_DEV = false;
	public boolean FLAG_IS_MSG_FROM_COMBINES_TEL_DEV = false;
	/**
	 * Set to true when an I10 or I12 header is handled, and nothing in this class sets it back to
	 * false. It therefore lasts for the life of this service instance and changes how a later
	 * tractor Q1 failure naming the dealer's number is treated.
	 */
	public boolean FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV = false;

	/**
	 * The platform creates services through this no-arg constructor, and it does not call
	 * setIntentRedelivery, so redelivery stays at the IntentService default.
	 */
	public SMSIntentService() {
		super("SMSIntentService");
	}

	/**
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public SMSIntentService(String name) {
		super(name);
		// Only this constructor asks for redelivery. With it, an intent still being handled is
		// delivered again if the process dies before onHandleIntent returns.
		setIntentRedelivery(true);
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		LogUtil.i(TAG, "in onHandleIntent. Intent: " + intent);
		// Runs on the IntentService worker thread, one intent at a time, so the instance fields
		// below are never touched by two messages at once. The database helpers are fetched from
		// their singletons again on every intent.
		mContext = getApplicationContext();
		mTractorDBUtils = TractorDBUtils.getInstance(mContext);
		mCombineDBUtils = CombineDBUtils.getInstance(mContext);
		mCustomerDBUtils = CustomerDBUtils.getInstance(mContext);
		mAlertDBUtilsTractor = AlertDBUtilsTractor.getInstance(mContext);
		mAlertDBUtilsCombine = AlertDBUtilsCombine.getInstance(mContext);
		try {
			// The received SMS broadcast arrives wrapped as the EXTRA_INTENT parcelable of the
			// service intent. If it is missing, processRequest fails on the null and the catch
			// below only prints the trace.
			Intent smsIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			processRequest(smsIntent);
		} catch (Exception e) {
			// Every failure in processing is swallowed here, so the service never crashes on a bad
			// message; the only trace is the log.
			e.printStackTrace();
		}
	}

	private void processRequest(Intent intent) {
		// ---get the SMS message passed in---
		Bundle bundle = intent.getExtras();
		SmsMessage[] smsMessages = null;

		if (bundle != null) {
			// ---retrieve the SMS message received---
			Object[] pdusObj = (Object[]) bundle.get("pdus");
			// A missing or empty PDU array only logs a warning; nothing is written.
			if (pdusObj != null && pdusObj.length > 0) {

				smsMessages = new SmsMessage[pdusObj.length];
				for (int i = 0; i < pdusObj.length; i++) {
					// From API 23 the "format" extra must be passed with each PDU; older releases
					// only offer the single-argument createFromPdu.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						String format = bundle.getString("format");
						smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i], format);
					} else {
						smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
					}
				}

				// All PDUs are decoded before any is processed, so a PDU that fails to decode
				// stops the whole broadcast before the first message reaches the database.
				for (SmsMessage smsMessage : smsMessages) {
					processMessage(smsMessage);
				}

			} else {
				LogUtil.w(TAG, "pdusObj is null or 0 lenght!");
			}
		} else {
			LogUtil.w(TAG, "bundle is null!");
		}

	}

	private void processMessage(SmsMessage smsMessageObj) {
		try {

			// The raw sender as reported by the network, possibly with a country code;
			// getCorrectedSenderAddress maps it to the form stored in the database.
			String msgSenderNo = smsMessageObj.getDisplayOriginatingAddress();
			String origMsg = smsMessageObj.getMessageBody();

			// The body is transformed by SMSUtils.getCryptedString before every check. The comma,
			// semicolon and checksum tests and all later parsing therefore work on the transformed
			// text, not on the raw SMS.
			String msgBody = SMSUtils.getCryptedString(origMsg);
			LogUtil.i(TAG, "msgSenderNo: " + msgSenderNo + "." + "... msgBody(after crypt): " + msgBody);

			// A cheap shape test runs first: the body needs at least one comma and a trailing
			// semicolon, so "Q1:a,b;" passes and plain text fails before any checksum is computed.
			if (msgBody.contains(",") && msgBody.endsWith(";")) {

				if (SMSUtils.isChecksumValid(msgBody)) {
					// The matched number is kept in the static Constants.correctedSenderNo, which
					// is visible outside this service. It is overwritten for every message that
					// passes the checksum, including senders that turn out unknown (null).
					Constants.correctedSenderNo = getCorrectedSenderAddress(msgSenderNo);
					LogUtil.i(TAG, "correctedSenderNo: " + Constants.correctedSenderNo);
					// An unknown sender, one matching no customer, tractor or combine number, ends
					// processing here.
					if (!TextUtils.isEmpty(Constants.correctedSenderNo)) {
						LogUtil.d(TAG, "in before FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV:" + FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV);
						// Parsing receives the stored form of the number, so the later
						// getTractorByTeleDeviceNo and getCustomerByPhoneNo lookups compare
						// against exactly the text held in the database.
						parseMsgAndInputInDb(msgBody, Constants.correctedSenderNo);
						LogUtil.d(TAG, "in FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV:" + FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV);
					} else {
						LogUtil.e(TAG, "in processMessage(). Sender address not valid!");
					}
				} else {
					LogUtil.i(TAG, "in processMessage(). checksum not valid");
				}

			} else {
				LogUtil.i(TAG, "in processMessage(). Msg don't contain , or ends with ;");
			}
		} catch (Exception e) {
			// Any parsing exception ends only this message, for example a short token array or a
			// non-numeric status that escapes the inner catches. Later PDUs from the same
			// broadcast are still processed.
			e.printStackTrace();
			LogUtil.e(TAG, "in processMessage(). got exception: " + e.getMessage());
		}

	}

	/**
	 * Checks whether the SMS sender no is a customer no, a tractor tele-device no or a combine tele-device no.
	 * 
	 * @param msgSenderNo
	 *            : sender no, with or without country code
	 * @return the matched contact no: custPhoneNo, tractor tele dev no or combine tele dev no; null if nothing matches
	 */
	private String getCorrectedSenderAddress(String msgSenderNo) {
		// The flags are cleared on every call so the sender type of the previous message does not
		// carry over to this one.
		FLAG_IS_MSG_FROM_CUSTOMER = false;
		FLAG_IS_MSG_FROM_TRACTORS_TEL_DEV = false;
		FLAG_IS_MSG_FROM_COMBINES_TEL_DEV = false;

		String correctedSenderNo = null;

		/*************************************** customer Phone No ********************************************************************************/
		custList = mCustomerDBUtils.getAllCustomersFromDB();
		if ((custList != null) && (custList.size() > 0)) {
			for (Customer customer : custList) {
				String custPhoneNo = customer.getCust_phone_no();
				// Customers with an empty stored phone are skipped with a log and can never match.
				if (TextUtils.isEmpty(custPhoneNo) == false) {
					// Exact, case-insensitive equality is tried before PhoneNumberUtils.compare.
					// An exact match returns the sender text; a loose match returns the stored
					// number instead. For example, a sender with a country code against a stored
					// number without one returns the stored number when compare accepts the pair.
					if (msgSenderNo.equalsIgnoreCase(custPhoneNo)) {
						correctedSenderNo = msgSenderNo;
						FLAG_IS_MSG_FROM_CUSTOMER = true;
						break;
					} else if (PhoneNumberUtils.compare(msgSenderNo, custPhoneNo)) {
						FLAG_IS_MSG_FROM_CUSTOMER = true;
						correctedSenderNo = custPhoneNo;
						break;
					}
				} else {
					LogUtil.e(TAG, "getCorrectedSenderAddress. custPhoneNo empty in db");
				}
			}

		} else {
			LogUtil.w(TAG, "in getCorrectedSenderAddress. customer List null or empty");
		}

		// if FLAG_IS_MSG_FROM_CUSTOMER is true, the msg is from a customer no and correctedSenderNo is the customer no

		if (FLAG_IS_MSG_FROM_CUSTOMER == true) {
			LogUtil.i(TAG, "sender no is of the customer no. So not checking from tractor or combine list");
		} else {
			LogUtil.i(TAG, "sender no is not of the customer no. So now checking from tractor and combine list");
			/*************************************** Tractors Tele Device No *************************************************************************/
			tractorList = mTractorDBUtils.getAllTractorsFromDB();
			if ((tractorList != null) && (tractorList.size() > 0)) {
				for (Tractor tractor : tractorList) {
					String teleDevNo = tractor.getTele_device_no();
					if (TextUtils.isEmpty(teleDevNo) == false) {
						if (msgSenderNo.equalsIgnoreCase(teleDevNo)) {
							correctedSenderNo = msgSenderNo;
							FLAG_IS_MSG_FROM_TRACTORS_TEL_DEV = true;
							break;
						} else if (PhoneNumberUtils.compare(msgSenderNo, teleDevNo)) {
							FLAG_IS_MSG_FROM_TRACTORS_TEL_DEV = true;
							correctedSenderNo = teleDevNo;
							break;
						}
					} else {
						LogUtil.e(TAG, "in getCorrectedSenderAddress. tractor teleDevNo empty in db");
					}
				}

			} else {
				LogUtil.w(TAG, "in getCorrectedSenderAddress. tractorList null or empty");
			}

			// A tractor match ends the search, so a tele-device number stored on both a tractor
			// and a combine resolves to the tractor.
			if (FLAG_IS_MSG_FROM_TRACTORS_TEL_DEV == true) {
				LogUtil.i(TAG,
						"in getCorrectedSenderAddress. FLAG_IS_MSG_FROM_TRACTORS_TEL_DEV, true means SMS from tractor's telDevNo, so not checking for combine");
			} else {
				LogUtil.i(TAG,
						"in getCorrectedSenderAddress. FLAG_IS_MSG_FROM_TRACTORS_TEL_DEV, false means SMS not from tractor's telDevNo, so checking for combine");
				/*************************************** COMBINE Tele Device No ************************************************************************/
				combineList = mCombineDBUtils.getAllCombinesFromDB();
				if ((combineList != null) && (combineList.size() > 0)) {
					for (Combine combine : combineList) {
						String teleDevNo = combine.getTele_device_no();
						if (TextUtils.isEmpty(teleDevNo) == false) {
							if (msgSenderNo.equalsIgnoreCase(teleDevNo)) {
								correctedSenderNo = msgSenderNo;
								FLAG_IS_MSG_FROM_COMBINES_TEL_DEV = true;
								break;
							} else if (PhoneNumberUtils.compare(msgSenderNo, teleDevNo)) {
								FLAG_IS_MSG_FROM_COMBINES_TEL_DEV = true;
								correctedSenderNo = teleDevNo;
								break;
							}
						} else {
							LogUtil.e(TAG, "in getCorrectedSenderAddress. combine's teleDevNo empty");
						}
					}
				} else {
					LogUtil.w(TAG, "in getCorrectedSenderAddress. combineList null or empty");
				}
			}
		}

		LogUtil.i(TAG, "in getCorrectedSenderAddress. returning correctedSenderAddress: " + correctedSenderNo);
		// Returns null when nothing matched or all lists were empty; processMessage treats that as
		// an invalid sender.
		return correctedSenderNo;

	}

	/**
	 * Splits off the header before the first colon and dispatches on it. For I10 and Q1 the sender
	 * is looked up as a tractor tele-device first, then as a combine; I12 is handled for tractors
	 * only, and D is dispatched without a lookup.
	 */
	private void parseMsgAndInputInDb(String msgBody, String msgSenderNo) {
		LogUtil.i(TAG, "in parseMsgAndInputInDb");
		// Fewer than two colon-separated parts means there is no header, so a body such as
		// "abc,1;" yields one part and is ignored.
		if (msgBody.split(":").length < 2) {
			LogUtil.i(TAG, "SMS not for dealer app");
			return;
		}
		String strPrefix = msgBody.split(":")[0];
		// Only the text between the first and second colon is kept: "Q1:a,b;" gives "a,b;", but
		// "Q1:a:b;" would give just "a".
		String msgWithoutHeader = msgBody.split(":")[1];
		EnumMessageHeader headerEnum = null;
		try {
			// valueOf is case-sensitive and needs the exact constant name. Any other prefix throws
			// IllegalArgumentException, and the message is dropped here.
			headerEnum = EnumMessageHeader.valueOf(strPrefix);
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, strPrefix + " is not a valid header tag");
			return;
		}

		switch (headerEnum) {
		case I10: {
			// Set before the machine lookup, so it becomes true even when the sender matches
			// neither a tractor nor a combine.
			FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV = true;
			Tractor t = null;
			Combine c = null;
			// Both tables are queried; if the number is on a tractor and a combine, the tractor
			// branch wins.
			t = mTractorDBUtils.getTractorByTeleDeviceNo(msgSenderNo);
			c = mCombineDBUtils.getCombineByTeleDeviceNo(msgSenderNo);
			if (t != null) {
				LogUtil.d(TAG, "in parseMsgAndInputInDb. msgSenderNo is of Tractor's telDe");
				parseI10_FIKTractor(msgWithoutHeader, msgSenderNo);
			} else if (c != null) {
				LogUtil.d(TAG, "in parseMsgAndInputInDb. msgSenderNo is of Combine's telDe");
				parseI10_FIKCombine(msgWithoutHeader, msgSenderNo);
			} else {
				LogUtil.e(TAG, "in parseMsgAndInputInDb. neither tractor nor combine");
			}
			// Each case ends with break, so one message updates at most one machine type.
			break;
		}
		case I12: {
			// I12 sets the same flag as I10.
			FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV = true;
			// Only a tractor is looked up, so an I12 from a combine's tele-device falls into the
			// error log below.
			Tractor t = mTractorDBUtils.getTractorByTeleDeviceNo(msgSenderNo);
			if (t != null && msgSenderNo != null) {
				LogUtil.d(TAG, "in parseMsgAndInputInDb. msgSenderNo is of Tractor's telDe");
				parseI12_FIKTractor(msgWithoutHeader, t);
			} else {
				LogUtil.e(TAG, "in parseMsgAndInputInDb. neither tractor nor combine");
			}
			break;
		}
		case D: {
			// D messages find their machine from a tele-device number inside the body, not from
			// the sender, because the sender must be a customer phone.
			parseD_Alert(msgWithoutHeader, msgSenderNo);
			break;
		}

		case Q1: {
			Tractor t = null;
			Combine c = null;
			// Unlike D, a Q1 must come from the tele-device itself; a Q1 sent from a customer
			// phone matches neither table and is only logged.
			t = mTractorDBUtils.getTractorByTeleDeviceNo(msgSenderNo);
			LogUtil.d(TAG, "in parseMsgAndInputInDb. msgSenderNo:" + msgSenderNo);
			c = mCombineDBUtils.getCombineByTeleDeviceNo(msgSenderNo);
			if (t != null) {
				LogUtil.d(TAG, "in parseMsgAndInputInDb. msgSenderNo is of Tractor's telDe");
				parseQ1_RegistrationTractor(msgWithoutHeader, msgSenderNo, t);
			} else if (c != null) {
				LogUtil.d(TAG, "in parseMsgAndInputInDb. msgSenderNo is of Combine's telDe");
				parseQ1_RegistrationCombine(msgWithoutHeader, msgSenderNo, c);
			} else {
				LogUtil.e(TAG, "in parseMsgAndInputInDb. neither tractor nor combine");
			}
			break;
		}

		default:
			// Reached for any EnumMessageHeader constant that has no case here.
			LogUtil.e(TAG, "SMS Header not matching any pattern in switch in processMessage!");
			break;
		}
	}

	private void parseD_Alert(String msgWithoutHeader, String msgSenderNo) {
		LogUtil.i(TAG, "in parseD_Alert");
		// Field positions come from EnumD_DeviceRelatedEvent ordinals, so the order of that enum
		// must match the token order in the SMS body. A body with too few tokens throws
		// ArrayIndexOutOfBoundsException, which processMessage catches.
		String[] mMsgTokensArray = msgWithoutHeader.split(",");
		String date = mMsgTokensArray[EnumD_DeviceRelatedEvent.DATE.ordinal()];
		String time = mMsgTokensArray[EnumD_DeviceRelatedEvent.TIME.ordinal()];
		// One timestamp is built from the message's own date and time and reused for every alert
		// row this message creates.
		long currentUnixTime = DateTimeUtils.getUnixTimeFromDateTime(date, time);
		LogUtil.i(TAG, "in parseD_Alert. date: " + date + "....." + "time: " + time);
		LogUtil.i(TAG, "in parseD_Alert. currentUnixTime: " + currentUnixTime);

		// Here the sender must be a stored customer phone; a D SMS from a tele-device number finds
		// no customer and returns.
		String custPhoneNo = msgSenderNo;
		LogUtil.i(TAG, "in parseD_Alert. custPhoneNo = msgSenderNo: " + custPhoneNo);

		Customer custFromDb = mCustomerDBUtils.getCustomerByPhoneNo(custPhoneNo);
		// The customer is used only as a gate; the machine found later is not checked against it.
		if (custFromDb == null) {
			LogUtil.w(TAG,
					"in parseD_Alert. sms is not from any customers' no present, so ignoring the sms and returning");
			return;
		}

		String hourMeterValue = mMsgTokensArray[EnumD_DeviceRelatedEvent.HOUR_METER_VALUE.ordinal()];
		// The raw hour-meter token is scaled by SMSUtils before it goes on every alert built from
		// this message.
		hourMeterValue = SMSUtils.getScaledHourMeterValue(hourMeterValue);
		String teleDevNo = mMsgTokensArray[EnumD_DeviceRelatedEvent.TELE_DEV_NO.ordinal()];
		LogUtil.i(TAG, "in parseD_Alert. teleDevNo: " + teleDevNo);
		// Tractor first, then combine, matching the precedence used for sender resolution.
		Tractor tractor = mTractorDBUtils.getTractorByTeleDeviceNo(teleDevNo);
		if (tractor != null) {
			parseD_AlertTractor(mMsgTokensArray, tractor, date, time, currentUnixTime, hourMeterValue, teleDevNo);
		} else {
			LogUtil.i(TAG, "in parseD_Alert. tractor null. Checking for combine");
			Combine combine = mCombineDBUtils.getCombineByTeleDeviceNo(teleDevNo);
			if (combine != null) {
				parseD_AlertCombine(mMsgTokensArray, combine, date, time, currentUnixTime, hourMeterValue, teleDevNo);
			} else {
				LogUtil.w(TAG, "in parseD_Alert. combine null!");
				LogUtil.w(
						TAG,
						"this means tele-device no in customer app from which you got D sms(also which is present in above sms body) is not present under this customer in dealer app");
			}
		}

	}

	/**
	 * Runs five independent checks in a fixed order: SIM tamper, GPS antenna, oil pressure,
	 * coolant temperature and service due. One SMS can therefore add up to five alert rows, each
	 * with its own broadcast, badge increment and notification update.
	 */
	private void parseD_AlertTractor(String[] mMsgTokensArray, Tractor tractor, String date, String time,
			long currentUnixTime, String hourMeterValue, String teleDevNo) {
		LogUtil.i(TAG, "in parseD_AlertTractor");

		/********************************************** SIM_CARD_TAMPER **************************************************************************************/

		String SIM_CARD_TAMPER = mMsgTokensArray[EnumD_DeviceRelatedEvent.SIM_CARD_TAMPER.ordinal()];
		// A token of "9" skips this field entirely: no database read and no alert.
		if (!"9".equalsIgnoreCase(SIM_CARD_TAMPER)) {
			// Reads the most recent non-null value of this column for the tele-device, which is
			// the state reported by the last stored alert of this type.
			String valueFromDB_SIM_CARD_TAMPER = mAlertDBUtilsTractor
					.getLatestNotNullValueForType_COLUMN_ByTeleDeviceNo(teleDevNo, "sim_card_tamper");

			// With no history, only "0" is recorded for the two tamper fields and any other first
			// value is dropped. Trace: no history and token "0" passes both tests and is inserted
			// with the activation flag true. A repeat "0" then equals the stored value and is
			// skipped, and a later "1" differs and is inserted with the flag false.
			if (valueFromDB_SIM_CARD_TAMPER == null && !SIM_CARD_TAMPER.equalsIgnoreCase("0")) {
				LogUtil.i(TAG, "in else valueFromDB_SIM_CARD_TAMPER db empty");
			} else if (!SIM_CARD_TAMPER.equalsIgnoreCase(valueFromDB_SIM_CARD_TAMPER)) {
				AlertTractor simCardTamperAlert = mAlertDBUtilsTractor.getReadyAlert(tractor, date, time,
						currentUnixTime, hourMeterValue, SIM_CARD_TAMPER);
				simCardTamperAlert.setAlert_type("sim_card_tamper");
				simCardTamperAlert.setSim_card_tamper(SIM_CARD_TAMPER);
				// The boolean tells getMessageTractor whether this value switches the alert on;
				// for the tamper fields that value is "0".
				insertAlertTractor(simCardTamperAlert, SIM_CARD_TAMPER.equals("0") ? true : false);
			} else {
				LogUtil.i(TAG, "in else valueFromMSG_SIM_CARD_TAMPER same as db value");
			}
		} else {
			LogUtil.i(TAG, "in else valueFromMSG_SIM_CARD_TAMPER: " + SIM_CARD_TAMPER);
		}

		/********************************************** GPS_ANTENA_TAMPERED **************************************************************************************/

		String GPS_ANTENNA_TAMPERED = mMsgTokensArray[EnumD_DeviceRelatedEvent.GPS_ANTENNA_TAMPERED.ordinal()];
		// GPS antenna tamper follows the SIM tamper rules exactly: "9" skips, "0" is the only
		// value recorded with no history, and "0" activates.
		if (!"9".equalsIgnoreCase(GPS_ANTENNA_TAMPERED)) {
			String valueFromDB_GPS_ANTENA_TAMPERED = mAlertDBUtilsTractor
					.getLatestNotNullValueForType_COLUMN_ByTeleDeviceNo(teleDevNo, "gps_antena_tampered");

			if (valueFromDB_GPS_ANTENA_TAMPERED == null && !GPS_ANTENNA_TAMPERED.equalsIgnoreCase("0")) {
				LogUtil.i(TAG, "in else valueFromDB_GPS_ANTENA_TAMPERED db empty");
			} else if (!GPS_ANTENNA_TAMPERED.equalsIgnoreCase(valueFromDB_GPS_ANTENA_TAMPERED)) {
				AlertTractor gpsAntTamperedAlert = mAlertDBUtilsTractor.getReadyAlert(tractor, date, time,
						currentUnixTime, hourMeterValue, GPS_ANTENNA_TAMPERED);
				gpsAntTamperedAlert.setAlert_type("gps_antena_tampered");
				gpsAntTamperedAlert.setGps_antena_tampered(GPS_ANTENNA_TAMPERED);
				insertAlertTractor(gpsAntTamperedAlert, GPS_ANTENNA_TAMPERED.equals("0") ? true : false);
			} else {
				LogUtil.i(TAG, "in else valueFromMSG_GPS_ANTENA_TAMPERED same as db value");
			}
		} else {
			LogUtil.i(TAG, "in else valueFromMSG_GPS_ANTENA_TAMPERED: " + GPS_ANTENNA_TAMPERED);
		}

		/********************************************** ENGINE_PRESSURE_LOW **************************************************************************************/

		String ENGINE_PRESSURE_LOW = mMsgTokensArray[EnumD_DeviceRelatedEvent.ENGINE_PRESSURE_LOW.ordinal()];
		if (!"9".equalsIgnoreCase(ENGINE_PRESSURE_LOW)) {
			String valueFromDBENGINE_PRESSURE_LOW = mAlertDBUtilsTractor
					.getLatestNotNullValueForType_COLUMN_ByTeleDeviceNo(teleDevNo, "engine_oil_pressure_low");

			// For the engine and service fields the roles flip: with no history only "1" is
			// recorded, and "1" is the activating value passed to insertAlertTractor.
			if (valueFromDBENGINE_PRESSURE_LOW == null && !ENGINE_PRESSURE_LOW.equalsIgnoreCase("1")) {
				LogUtil.i(TAG, "in else valueFromDBENGINE_PRESSURE_LOW db empty");
			} else if (!ENGINE_PRESSURE_LOW.equalsIgnoreCase(valueFromDBENGINE_PRESSURE_LOW)) {
				AlertTractor enginePressureLowAlert = mAlertDBUtilsTractor.getReadyAlert(tractor, date, time,
						currentUnixTime, hourMeterValue, ENGINE_PRESSURE_LOW);
				enginePressureLowAlert.setAlert_type("engine_oil_pressure_low");
				enginePressureLowAlert.setEngine_oil_pressure_low(ENGINE_PRESSURE_LOW);
				insertAlertTractor(enginePressureLowAlert, ENGINE_PRESSURE_LOW.equals("1") ? true : false);
			} else {
				LogUtil.i(TAG, "in else valueFromMSGENGINE_PRESSURE_LOW same as db value");
			}
		} else {
			LogUtil.i(TAG, "in else valueFromMSGENGINE_PRESSURE_LOW: " + ENGINE_PRESSURE_LOW);
		}

		/********************************************** ENGINE_COOLANT_TEMP_HIGH **************************************************************************************/

		String ENGINE_COOLANT_TEMP_HIGH = mMsgTokensArray[EnumD_DeviceRelatedEvent.ENGINE_COOLANT_TEMP_HIGH.ordinal()];
		// Coolant temperature uses the same "1"-activates rule as oil pressure; the column name
		// passed here must match the alert_type set below, or every message would look like a
		// change.
		if (!"9".equalsIgnoreCase(ENGINE_COOLANT_TEMP_HIGH)) {
			String valueFromDB_ENGINE_COOLANT_TEMP_HIGH = mAlertDBUtilsTractor
					.getLatestNotNullValueForType_COLUMN_ByTeleDeviceNo(teleDevNo,
							"engine_coolant_temperature_high");

			if (valueFromDB_ENGINE_COOLANT_TEMP_HIGH == null && !ENGINE_COOLANT_TEMP_HIGH.equalsIgnoreCase("1")) {
				LogUtil.i(TAG, "in else valueFromDB_ENGINE_COOLANT_TEMP_HIGH db empty");
			} else if (!ENGINE_COOLANT_TEMP_HIGH.equalsIgnoreCase(valueFromDB_ENGINE_COOLANT_TEMP_HIGH)) {
				AlertTractor engineCoolantTempHighAlert = mAlertDBUtilsTractor.getReadyAlert(tractor, date, time,
						currentUnixTime, hourMeterValue, ENGINE_COOLANT_TEMP_HIGH);
				engineCoolantTempHighAlert.setAlert_type("engine_coolant_temperature_high");
				engineCoolantTempHighAlert.setEngine_coolant_temperature_high(ENGINE_COOLANT_TEMP_HIGH);
				insertAlertTractor(engineCoolantTempHighAlert, ENGINE_COOLANT_TEMP_HIGH.equals("1") ? true : false);
			} else {
				LogUtil.i(TAG, "in else valueFromMSG_ENGINE_COOLANT_TEMP_HIGH same as db value");
			}
		} else {
			LogUtil.i(TAG, "in else valueFromMSG_ENGINE_COOLANT_TEMP_HIGH: " + ENGINE_COOLANT_TEMP_HIGH);
		}

		/********************************************** SERVICE_DUE **************************************************************************************/

		String SERVICE_DUE = mMsgTokensArray[EnumD_DeviceRelatedEvent.SERVICE_DUE.ordinal()];
		// Service due also uses "1", but getMessageTractor takes its text from the alert status
		// rather than from this boolean.
		if (!"9".equalsIgnoreCase(SERVICE_DUE)) {
			String valueFromDB_SERVICE_DUE = mAlertDBUtilsTractor.getLatestNotNullValueForType_COLUMN_ByTeleDeviceNo(
					teleDevNo, "service_due");

			if (valueFromDB_SERVICE_DUE == null && !SERVICE_DUE.equalsIgnoreCase("1")) {
				LogUtil.i(TAG, "in else valueFromDB_SERVICE_DUE db empty");
			} else if (!SERVICE_DUE.equalsIgnoreCase(valueFromDB_SERVICE_DUE)) {
				AlertTractor serviceDueAlert = mAlertDBUtilsTractor.getReadyAlert(tractor, date, time, currentUnixTime,
						hourMeterValue, SERVICE_DUE);
				serviceDueAlert.setAlert_type("service_due");
				serviceDueAlert.setService_due(SERVICE_DUE);
				insertAlertTractor(serviceDueAlert, SERVICE_DUE.equals("1") ? true : false);
			} else {
				LogUtil.i(TAG, "in else valueFromMSG_SERVICE_DUE same as db value");
			}
		} else {
			LogUtil.i(TAG, "in else valueFromMSG_SERVICE_DUE: " + SERVICE_DUE);
		}

	}

	/**
	 * Mirror of parseD_AlertTractor against the combine alert table. The same "9" skip,
	 * empty-history and change-only rules apply field by field, with "0" activating the tamper
	 * fields and "1" the others.
	 */
	private void parseD_AlertCombine(String[] mMsgTokensArray, Combine combine, String date, String time,
			long currentUnixTime, String hourMeterValue, String teleDevNo) {

		/********************************************** SIM_CARD_TAMPER **************************************************************************************/

		String SIM_CARD_TAMPER = mMsgTokensArray[EnumD_DeviceRelatedEvent.SIM_CARD_TAMPER.ordinal()];
		// The history is read from the combine alert table, so tractor and combine alerts for the
		// same tele-device number never affect each other.
		if (!"9".equalsIgnoreCase(SIM_CARD_TAMPER)) {
			String valueFromDB_SIM_CARD_TAMPER = mAlertDBUtilsCombine
					.getLatestNotNullValueForType_COLUMN_ByTeleDeviceNo(teleDevNo, "sim_card_tamper");

			if (valueFromDB_SIM_CARD_TAMPER == null && !SIM_CARD_TAMPER.equalsIgnoreCase("0")) {
				LogUtil.i(TAG, "in else valueFromDB_SIM_CARD_TAMPER db empty");
			} else if (!SIM_CARD_TAMPER.equalsIgnoreCase(valueFromDB_SIM_CARD_TAMPER)) {
				AlertCombine simCardTamperAlert = mAlertDBUtilsCombine.getReadyAlert(combine, date, time,
						currentUnixTime, hourMeterValue, SIM_CARD_TAMPER);
				simCardTamperAlert.setAlert_type("sim_card_tamper");
				simCardTamperAlert.setSim_card_tamper(SIM_CARD_TAMPER);
				insertAlertCombine(simCardTamperAlert, SIM_CARD_TAMPER.equals("0") ? true : false);
			} else {
				LogUtil.i(TAG, "in else valueFromMSG_SIM_CARD_TAMPER same as db value");
			}
		} else {
			LogUtil.i(TAG, "in else valueFromMSG_SIM_CARD_TAMPER: " + SIM_CARD_TAMPER);
		}

		/********************************************** GPS_ANTENA_TAMPERED **************************************************************************************/

		String GPS_ANTENNA_TAMPERED = mMsgTokensArray[EnumD_DeviceRelatedEvent.GPS_ANTENNA_TAMPERED.ordinal()];
		if (!"9".equalsIgnoreCase(GPS_ANTENNA_TAMPERED)) {
			String valueFromDB_GPS_ANTENA_TAMPERED = mAlertDBUtilsCombine
					.getLatestNotNullValueForType_COLUMN_ByTeleDeviceNo(teleDevNo, "gps_antena_tampered");

			if (valueFromDB_GPS_ANTENA_TAMPERED == null && !GPS_ANTENNA_TAMPERED.equalsIgnoreCase("0")) {
				LogUtil.i(TAG, "in else valueFromDB_GPS_ANTENA_TAMPERED db empty");
			} else if (!GPS_ANTENNA_TAMPERED.equalsIgnoreCase(valueFromDB_GPS_ANTENA_TAMPERED)) {
				AlertCombine gpsAntTamperedAlert = mAlertDBUtilsCombine.getReadyAlert(combine, date, time,
						currentUnixTime, hourMeterValue, GPS_ANTENNA_TAMPERED);
				gpsAntTamperedAlert.setAlert_type("gps_antena_tampered");
				// The combine model's setter is named setGps_antenna_tampered, while the
				// alert_type string stays "gps_antena_tampered" to match the column read above.
				gpsAntTamperedAlert.setGps_antenna_tampered(GPS_ANTENNA_TAMPERED);
				insertAlertCombine(gpsAntTamperedAlert, GPS_ANTENNA_TAMPERED.equals("0") ? true : false);
			} else {
				LogUtil.i(TAG, "in else valueFromMSG_GPS_ANTENA_TAMPERED same as db value");
			}
		} else {
			LogUtil.i(TAG, "in else valueFromMSG_GPS_ANTENA_TAMPERED: " + GPS_ANTENNA_TAMPERED);
		}

		/********************************************** ENGINE_PRESSURE_LOW **************************************************************************************/

		String ENGINE_PRESSURE_LOW = mMsgTokensArray[EnumD_DeviceRelatedEvent.ENGINE_PRESSURE_LOW.ordinal()];
		if (!"9".equalsIgnoreCase(ENGINE_PRESSURE_LOW)) {
			String valueFromDBENGINE_PRESSURE_LOW = mAlertDBUtilsCombine
					.getLatestNotNullValueForType_COLUMN_ByTeleDeviceNo(teleDevNo, "engine_oil_pressure_low");

			if (valueFromDBENGINE_PRESSURE_LOW == null && !ENGINE_PRESSURE_LOW.equalsIgnoreCase("1")) {
				LogUtil.i(TAG, "in else valueFromDBENGINE_PRESSURE_LOW db empty");
			} else if (!ENGINE_PRESSURE_LOW.equalsIgnoreCase(valueFromDBENGINE_PRESSURE_LOW)) {
				AlertCombine enginePressureLowAlert = mAlertDBUtilsCombine.getReadyAlert(combine, date, time,
						currentUnixTime, hourMeterValue, ENGINE_PRESSURE_LOW);
				enginePressureLowAlert.setAlert_type("engine_oil_pressure_low");
				enginePressureLowAlert.setEngine_oil_pressure_low(ENGINE_PRESSURE_LOW);
				insertAlertCombine(enginePressureLowAlert, ENGINE_PRESSURE_LOW.equals("1") ? true : false);
			} else {
				LogUtil.i(TAG, "in else valueFromMSGENGINE_PRESSURE_LOW same as db value");
			}
		} else {
			LogUtil.i(TAG, "in else valueFromMSGENGINE_PRESSURE_LOW: " + ENGINE_PRESSURE_LOW);
		}

		/********************************************** ENGINE_COOLANT_TEMP_HIGH **************************************************************************************/

		String ENGINE_COOLANT_TEMP_HIGH = mMsgTokensArray[EnumD_DeviceRelatedEvent.ENGINE_COOLANT_TEMP_HIGH.ordinal()];
		if (!"9".equalsIgnoreCase(ENGINE_COOLANT_TEMP_HIGH)) {
			String valueFromDB_ENGINE_COOLANT_TEMP_HIGH = mAlertDBUtilsCombine
					.getLatestNotNullValueForType_COLUMN_ByTeleDeviceNo(teleDevNo,
							"engine_coolant_temperature_high");

			if (valueFromDB_ENGINE_COOLANT_TEMP_HIGH == null && !ENGINE_COOLANT_TEMP_HIGH.equalsIgnoreCase("1")) {
				LogUtil.i(TAG, "in else valueFromDB_ENGINE_COOLANT_TEMP_HIGH db empty");
			} else if (!ENGINE_COOLANT_TEMP_HIGH.equalsIgnoreCase(valueFromDB_ENGINE_COOLANT_TEMP_HIGH)) {
				AlertCombine engineCoolantTempHighAlert = mAlertDBUtilsCombine.getReadyAlert(combine, date, time,
						currentUnixTime, hourMeterValue, ENGINE_COOLANT_TEMP_HIGH);
				engineCoolantTempHighAlert.setAlert_type("engine_coolant_temperature_high");
				engineCoolantTempHighAlert.setEngine_coolant_temperature_high(ENGINE_COOLANT_TEMP_HIGH);
				insertAlertCombine(engineCoolantTempHighAlert, ENGINE_COOLANT_TEMP_HIGH.equals("1") ? true : false);
			} else {
				LogUtil.i(TAG, "in else valueFromMSG_ENGINE_COOLANT_TEMP_HIGH same as db value");
			}
		} else {
			LogUtil.i(TAG, "in else valueFromMSG_ENGINE_COOLANT_TEMP_HIGH: " + ENGINE_COOLANT_TEMP_HIGH);
		}

		/********************************************** SERVICE_DUE **************************************************************************************/

		String SERVICE_DUE = mMsgTokensArray[EnumD_DeviceRelatedEvent.SERVICE_DUE.ordinal()];
		// Last check for combines; the whole method returns nothing, so insert failures are
		// visible only in the log.
		if (!"9".equalsIgnoreCase(SERVICE_DUE)) {
			String valueFromDB_SERVICE_DUE = mAlertDBUtilsCombine
					.getLatestNotNullValueForType_COLUMN_ByTeleDeviceNo(teleDevNo, "service_due");

			if (valueFromDB_SERVICE_DUE == null && !SERVICE_DUE.equalsIgnoreCase("1")) {
				LogUtil.i(TAG, "in else valueFromDB_SERVICE_DUE db empty");
			} else if (!SERVICE_DUE.equalsIgnoreCase(valueFromDB_SERVICE_DUE)) {
				AlertCombine serviceDueAlert = mAlertDBUtilsCombine.getReadyAlert(combine, date, time, currentUnixTime,
						hourMeterValue, SERVICE_DUE);
				serviceDueAlert.setAlert_type("service_due");
				serviceDueAlert.setService_due(SERVICE_DUE);
				insertAlertCombine(serviceDueAlert, SERVICE_DUE.equals("1") ? true : false);
			} else {
				LogUtil.i(TAG, "in else valueFromMSG_SERVICE_DUE same as db value");
			}
		} else {
			LogUtil.i(TAG, "in else valueFromMSG_SERVICE_DUE: " + SERVICE_DUE);
		}

	}

	/**
	 * Records in ETController's static fields which side a failed Q1 was for: the failing side
	 * gets the received status and the other side gets 2. When the number is neither the dealer's
	 * nor the tractor's own customer, neither field changes, but the fail broadcast is still sent.
	 */
	private void tractorRegistrationUnSuccessfulThenSetMsg(String mobileNumber, Tractor currentTractor, int flagResponseQ1) {

		Customer matchedCustomer = null;
		// getCustHavingNo scans custList as loaded by getCorrectedSenderAddress for this same
		// message.
		matchedCustomer = getCustHavingNo(mobileNumber);
		// Uses exact string equality with the stored dealer number, whereas the success path in
		// parseQ1_RegistrationTractor uses PhoneNumberUtils.compare.
		if(mobileNumber.equals(Utility.getDealerNoInSharedPrefs(mContext))) {
			Log.d(TAG, "tractorRegistrationUnSuccessfulThenSetMsg if");
			ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED = flagResponseQ1;
			ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED =2;
		}else {
			if (matchedCustomer != null && isCustTractorRelated(matchedCustomer, currentTractor)) {
				Log.d(TAG, "tractorRegistrationUnSuccessfulThenSetMsg else");
				ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED = flagResponseQ1;
				ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED =2;
			}
		}
		Log.d(TAG, "ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED "+ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED
				+"ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED "+ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED);
		// Always runs, whichever branch above was taken.
		handleRegisterFailTask(currentTractor, flagResponseQ1);
	}

	private void parseQ1_RegistrationTractor(String msgWithoutHeader, String msgSenderNo, Tractor currentTractor) {
		try {
			// The mobile number and the status are the only tokens read; their positions come from
			// EnumQ1_RegistrationEvent ordinals.
			String[] mMsgTokensArray = msgWithoutHeader.split(",");
			String mobileNumber = mMsgTokensArray[EnumQ1_RegistrationEvent.MOBILE_NUMBER.ordinal()];
			// parseInt throws NumberFormatException on a non-numeric status; the catch at the end
			// of this method swallows it, and nothing is recorded.
			int flagResponseQ1 = Integer
					.parseInt(mMsgTokensArray[EnumQ1_RegistrationEvent.REGISTRATION_STATUS.ordinal()]);
			LogUtil.i(TAG, "parseQ1_RegistrationTractor. flagResponseQ1: " + flagResponseQ1 + "......" + "mobileNumber: "
					+ mobileNumber);

			// Status 0 is the failure path. Any other status is treated as success and classified
			// by the mobile number in the body.
			if (flagResponseQ1 == 0) {
				// Constants.q1Response is a one-shot latch shared across messages: a non-zero Q1
				// sets it, and the next status-0 Q1 only clears it and is dropped. For example,
				// replies 1 then 0 ignore the 0, while 0 then 0 both go to failure handling.
				if(Constants.q1Response){
					Constants.q1Response =false;
					LogUtil.d(TAG, "Received Duplicate Message and Is Skipped");
				}else {
					Log.d(TAG, "parseQ1_RegistrationTractor if");
					// Once any I10 or I12 has been seen, a failure that names the dealer's number
					// is ignored; failures for other numbers are still reported.
					if (FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV) {
						Log.d(TAG, "parseQ1_RegistrationTractor if FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV " + FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV);
						if (mobileNumber.equals(Utility.getDealerNoInSharedPrefs(mContext))) {
							Log.d(TAG, "parseQ1_RegistrationTractor if return " + FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV);
							return;
						} else {
							Log.d(TAG, "parseQ1_RegistrationTractor else return " + FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV);
							tractorRegistrationUnSuccessfulThenSetMsg(mobileNumber, currentTractor, flagResponseQ1);
						}
					} else {
						Log.d(TAG, "parseQ1_RegistrationTractor else FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV " + FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV);
						tractorRegistrationUnSuccessfulThenSetMsg(mobileNumber, currentTractor, flagResponseQ1);
					}
				}
			} else {
				// Set before classification, so even a success that matches no case below arms the
				// duplicate latch.
				Constants.q1Response = true;
				// A ReceivedSMS is appended to the shared ETController list for each recognised
				// case. This happens before the waiting-task check, so the record is added even
				// when no task is waiting.
				ReceivedSMS receivedSMS = new ReceivedSMS();
				receivedSMS.customerNo = currentTractor.getCust_id();
				receivedSMS.header = "Q1=";
				receivedSMS.tractorNo = currentTractor.getTractor_id();
				receivedSMS.status = flagResponseQ1;
				receivedSMS.telDevice = msgSenderNo;

				String dealerMobileNo = Utility.getDealerNoInSharedPrefs(mContext);
				// Uses contains rather than equals, so any number holding ten consecutive zeros
				// selects unregister; this test runs before the dealer comparison.
				if (mobileNumber.contains("0000000000")) {
					LogUtil.i(TAG, "in parseQ1_RegistrationTractor. case-Unregister");
					receivedSMS.smsType = RECEIVED_SMS_TYPE.Q1_RESPONSE_TRACTOR_UN_REGISTER;
					ETController.getReceivedSMSList().add(receivedSMS);
					handleUnpairTaskTractor(currentTractor, flagResponseQ1);
					LogUtil.i(TAG, "I am inside 1" + mobileNumber);
				} else if (PhoneNumberUtils.compare(dealerMobileNo, mobileNumber)) {
					// MobileNumber is the dealer's, this is a dealer registration
					LogUtil.i(TAG, "in parseQ1_RegistrationTractor. case-DealerRegistration");
					receivedSMS.smsType = RECEIVED_SMS_TYPE.Q1_RESPONSE_DEALER_REGISTER_TRACTOR;
					ETController.getReceivedSMSList().add(receivedSMS);
					handleDealerRegisterTaskTractor(currentTractor, flagResponseQ1);
					LogUtil.i(TAG, "I am inside 2" + mobileNumber);
				}
				// MobileNumber is a customer's, this is a customer registration
				else {
					Customer matchedCustomer = null;
					matchedCustomer = getCustHavingNo(mobileNumber);
					// The customer must exist and be the one stored on this tractor.
					// isCustTractorRelated compares the phone strings exactly.
					if (matchedCustomer != null && isCustTractorRelated(matchedCustomer, currentTractor)) {
						LogUtil.i(TAG, "case-CustomerRegistration");
						receivedSMS.smsType = RECEIVED_SMS_TYPE.Q1_RESPONSE_TRACTOR_REGISTER;
						ETController.getReceivedSMSList().add(receivedSMS);
						handleCustomerRegisterTaskTractor(currentTractor, flagResponseQ1);
						LogUtil.i(TAG, "I am inside 3.1" + mobileNumber);
						// Stores the number and raises FLAG_AFTER_CUSTOMER_IS_REGISTERED in
						// Constants even when handleCustomerRegisterTaskTractor found no matching
						// waiting task.
						Constants.currentMobileNumber = mobileNumber;
						Constants.FLAG_AFTER_CUSTOMER_IS_REGISTERED = true;
					} else {
						LogUtil.e(TAG, "in parseQ1_RegistrationTractor. No customer have this contact no. May be no case match, something wrong");
						LogUtil.i(TAG, "I am inside 3.2" + mobileNumber);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Same classification as the tractor version but without the duplicate latch or failure
	 * handling, and with combine-specific response types and handlers.
	 */
	private void parseQ1_RegistrationCombine(String msgWithoutHeader, String msgSenderNo, Combine currentCombine) {
		try {
			String[] mMsgTokensArray = msgWithoutHeader.split(",");
			String mobileNumber = mMsgTokensArray[EnumQ1_RegistrationEvent.MOBILE_NUMBER.ordinal()];
			int flagResponseQ1 = Integer
					.parseInt(mMsgTokensArray[EnumQ1_RegistrationEvent.REGISTRATION_STATUS.ordinal()]);
			LogUtil.i(TAG, "parseQ1_RegistrationCombine. flagResponseQ1: " + flagResponseQ1 + "......" + "mobileNumber: "
					+ mobileNumber);

			// Status 0 is always dropped for combines, so no failure broadcast or ETController
			// field is ever set for them.
			if (flagResponseQ1 == 0) {
				// Dealer always neglects Q1 responses with status 0 for combines.
				LogUtil.w(TAG, "Dealer should always neglect Q1=0, so returning");
				return;
			}

			ReceivedSMS receivedSMS = new ReceivedSMS();
			receivedSMS.customerNo = currentCombine.getCust_id();
			receivedSMS.header = "Q1=";
			receivedSMS.combineNo = currentCombine.getCombine_id();
			receivedSMS.status = flagResponseQ1;
			receivedSMS.telDevice = msgSenderNo;

			String dealerMobileNo = Utility.getDealerNoInSharedPrefs(mContext);
			// Ten consecutive zeros select unregister before the dealer check, as for tractors.
			if (mobileNumber.contains("0000000000")) {
				LogUtil.i(TAG, "in parseQ1_RegistrationCombine. case-Unregister");
				receivedSMS.smsType = RECEIVED_SMS_TYPE.Q1_RESPONSE_COMBINE_UN_REGISTER;
				ETController.getReceivedSMSList().add(receivedSMS);
				handleUnpairTaskCombine(currentCombine, flagResponseQ1);
			}
			// MobileNumber is the dealer's, this is a dealer registration
			else if (PhoneNumberUtils.compare(dealerMobileNo, mobileNumber)) {
				LogUtil.i(TAG, "in parseQ1_RegistrationCombine. case-DealerRegistration");
				receivedSMS.smsType = RECEIVED_SMS_TYPE.Q1_RESPONSE_DEALER_REGISTER_COMBINE;
				ETController.getReceivedSMSList().add(receivedSMS);
				handleDealerRegisterTaskCombine(currentCombine, flagResponseQ1);
			}
			// MobileNumber is a customer's, this is a customer registration
			else {
				Customer matchedCustomer = null;
				matchedCustomer = getCustHavingNo(mobileNumber);
				// isCustCombineRelated compares the combine's stored customer phone exactly with
				// the matched customer's phone.
				if (matchedCustomer != null && isCustCombineRelated(matchedCustomer, currentCombine)) {
					LogUtil.i(TAG, "case-CustomerRegistration");
					receivedSMS.smsType = RECEIVED_SMS_TYPE.Q1_RESPONSE_COMBINE_REGISTER;
					ETController.getReceivedSMSList().add(receivedSMS);
					handleCustomerRegisterTaskCombine(currentCombine, flagResponseQ1);
				} else {
					LogUtil.e(TAG, "in parseQ1_RegistrationCombine. No customer have this contact no. May be no case match, something wrong");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only sends the failure broadcast; no database row or waiting task is changed on failure, so
	 * a later success reply can still match the task.
	 */
	private void handleRegisterFailTask(Tractor currentTractor, int flagResponseQ1) {
		LogUtil.v(TAG, "in handleRegisterFailTask");
			sendRegisterFailBroadcast(currentTractor);
	}

	private void parseI10_FIKTractor(String msgWithoutHeader, String msgSenderNo) {
		// The status index comes from EnumI10_FIKEvent; a non-numeric token throws, and
		// processMessage catches it.
		String[] mMsgTokensArray = msgWithoutHeader.split(",");
		int flagIStatus = Integer.parseInt(mMsgTokensArray[EnumI10_FIKEvent.I_STATUS.ordinal()]);
		LogUtil.i(TAG, "in parseI10_FIKTractor. flagIStatus " + flagIStatus);
		// The tractor is fetched again by tele-device number; parseMsgAndInputInDb already found
		// it non-null, which handleI10TaskTractor relies on.
		Tractor currentTractor = mTractorDBUtils.getTractorByTeleDeviceNo(msgSenderNo);
		handleI10TaskTractor(currentTractor, flagIStatus);
	}

	private void parseI10_FIKCombine(String msgWithoutHeader, String msgSenderNo) {
		String[] mMsgTokensArray = msgWithoutHeader.split(",");
		int flagIStatus = Integer.parseInt(mMsgTokensArray[EnumI10_FIKEvent.I_STATUS.ordinal()]);
		LogUtil.i(TAG, "in parseI10_FIKCombine. flagIStatus " + flagIStatus);
		// Same re-lookup for combines; the caller has already confirmed a combine exists for this
		// number.
		Combine currentCombine = mCombineDBUtils.getCombineByTeleDeviceNo(msgSenderNo);
		handleI10TaskCombine(currentCombine, flagIStatus);
	}

	private void parseI12_FIKTractor(String msgWithoutHeader, Object obj) {
		String[] mMsgTokensArray = msgWithoutHeader.split(",");
		// The status index comes from EnumI_FIKEvent, not EnumI10_FIKEvent as for I10.
		int flagI12Status = Integer.parseInt(mMsgTokensArray[EnumI_FIKEvent.I_STATUS.ordinal()]);
		LogUtil.v(TAG, "in parseI12_FIKTractor. flagI12Status " + flagI12Status);
		// The caller passes the Tractor it already looked up, so this cast always holds on the
		// shown path.
		Tractor currentTractor = (Tractor) obj;
		handleI12TaskTractor(currentTractor, flagI12Status);
	}

	/**
	 * Order matters here. The waiting task is checked and cleared first, then the status is
	 * written, and broadcasts and the ETController flag follow only when the update touched a row.
	 */
	private void handleI12TaskTractor(Tractor currentTractor, int flagI12Status) {
		LogUtil.v(TAG, "in handleI12TaskTractor");

		// Get Current Task from Preference
		String savedTask = Utility.getWaitingTask(mContext, currentTractor.getTractor_id());
		// An empty or missing task means nothing awaits a reply for this tractor, so unsolicited
		// or repeated replies stop here.
		if (TextUtils.isEmpty(savedTask)) {
			LogUtil.v(TAG, "in handleI12TaskTractor. no waiting task so returning");
			return;
		}
		// Validating the received SMS against the waiting task, rejects duplicate or wrong sms
		if (isValidTaskTractor(currentTractor, savedTask, RECEIVED_SMS_TYPE.I12_RESPONSE_VALUE_ACCEPT)) {

			// updating status in local variable
			currentTractor.setI12SmsStatus(flagI12Status);

			// updating status in database
			long numberOfRowsAffected = mTractorDBUtils.updateTractor(currentTractor);
			// When the update affects no rows, the waiting task has already been cleared, so a
			// resent reply will not be applied.
			if (numberOfRowsAffected > 0) {

				// 0 = failed, 1 = accepted, 2 = wrong hour meter value
				switch (flagI12Status) {
				case 0:
					sendI12FailBroadcastTractor(currentTractor.getTractor_id());
					break;

				case 1:
					sendI12AcceptBroadcastTractor(currentTractor.getTractor_id());
					break;

				case 2:
					sendI12WrongHMVBroadcastTractor(currentTractor.getTractor_id());

					break;

				default:
					LogUtil.e(TAG, "in handleI12TaskTractor. something wrong case");
					break;
				}
				// Set only after a successful update; an unknown status also reaches this line,
				// after the error log.
				ETController.getInstance().setFlagI12Status(flagI12Status);
			} else {
				LogUtil.e(TAG, "in handleI12TaskTractor. failed to update setiSmsStatus in db");

			}
		} else {
			LogUtil.e(TAG, "in handleI12TaskTractor. not valid task");
		}
	}

	/**
	 * Same flow as handleI12TaskTractor: the task must equal I10_RESPONSE_VALUE_ACCEPT, and the
	 * status is stored through setISmsStatus.
	 */
	private void handleI10TaskTractor(Tractor currentTractor, int flagIStatus) {
		LogUtil.i(TAG, "in handleI10TaskTractor");
		// Get Current Task from Preference
		String savedTask = Utility.getWaitingTask(mContext, currentTractor.getTractor_id());
		if (TextUtils.isEmpty(savedTask)) {
			LogUtil.i(TAG, "in handleI10TaskTractor. no waiting task so returning");
			return;
		}
		// Validating the received SMS against the waiting task, rejects duplicate or wrong sms
		if (isValidTaskTractor(currentTractor, savedTask, RECEIVED_SMS_TYPE.I10_RESPONSE_VALUE_ACCEPT)) {
			// updating status in local variable
			currentTractor.setISmsStatus(flagIStatus);

			// updating status in database
			long numberOfRowsAffected = mTractorDBUtils.updateTractor(currentTractor);
			// Broadcast and ETController state change only when the database write succeeded.
			if (numberOfRowsAffected > 0) {

				// 0 = failed, 1 = accepted, 2 = wrong hour meter value
				switch (flagIStatus) {
				case 0:
					sendI10FailBroadcastTractor(currentTractor.getTractor_id());
					break;

				case 1:
					sendI10AcceptBroadcastTractor(currentTractor.getTractor_id());

					break;

				case 2:
					sendI10WrongHMVBroadcastTractor(currentTractor.getTractor_id());
					break;

				default:
					LogUtil.e(TAG, "in handleI10Task. something wrong case");
					break;
				}
				// ETController receives the raw status even for values outside 0 to 2.
				ETController.getInstance().setFLAG_I_STATUS(flagIStatus);
			} else {
				LogUtil.e(TAG, "in parseI_FIK. failed to update setiSmsStatus in db");
			}
		} else {
			LogUtil.i(TAG, "in handleI10TaskTractor. not valid task");
		}
	}

	/**
	 * Combine counterpart of handleI10TaskTractor, keyed by combine id and written with
	 * updateCombine.
	 */
	private void handleI10TaskCombine(Combine currentCombine, int flagIStatus) {
		LogUtil.i(TAG, "in handleI10TaskCombine");
		// Get Current Task from Preference
		String savedTask = Utility.getWaitingTask(mContext, currentCombine.getCombine_id());
		if (TextUtils.isEmpty(savedTask)) {
			LogUtil.i(TAG, "in handleI10TaskCombine. no waiting task so returning");
			return;
		}
		// Validating the received SMS against the waiting task, rejects duplicate or wrong sms
		if (isValidTaskCombine(currentCombine, savedTask, RECEIVED_SMS_TYPE.I10_RESPONSE_VALUE_ACCEPT)) {
			// updating status in local variable
			currentCombine.setiSmsStatus(flagIStatus);

			// updating status in database
			long numberOfRowsAffected = mCombineDBUtils.updateCombine(currentCombine);
			if (numberOfRowsAffected > 0) {

				// 0 = failed, 1 = accepted, 2 = wrong hour meter value
				switch (flagIStatus) {
				case 0:
					sendI10FailBroadcastCombine(currentCombine.getCombine_id());
					break;

				case 1:
					sendI10AcceptBroadcastCombine(currentCombine.getCombine_id());
					break;

				case 2:
					sendI10WrongHMVBroadcastCombine(currentCombine.getCombine_id());
					break;

				default:
					LogUtil.e(TAG, "in handleI10TaskCombine. something wrong case");
					break;
				}
				// Shares the ETController I-status field with the tractor path, so the last I10
				// handled of either kind wins.
				ETController.getInstance().setFLAG_I_STATUS(flagIStatus);
			} else {
				LogUtil.e(TAG, "in parseI_FIK. failed to update setiSmsStatus in db");
			}
		} else {
			LogUtil.i(TAG, "in handleI10TaskCombine. not valid task");
		}
	}

	/**
	 * Stores the Q1 status itself as the dealer registration status, then broadcasts and publishes
	 * it to ETController only if the row was updated.
	 */
	private void handleDealerRegisterTaskTractor(Tractor currentTractor, int flagResponseQ1) {
		LogUtil.i(TAG, "in handleDealerRegisterTaskTractor");
		// Get Current Task from Preference
		String savedTask = Utility.getWaitingTask(mContext, currentTractor.getTractor_id());
		if (TextUtils.isEmpty(savedTask)) {
			LogUtil.i(TAG, "no waiting task so returning");
			return;
		}
		// Validating the received SMS against the waiting task, rejects duplicate or wrong sms
		if (isValidTaskTractor(currentTractor, savedTask, RECEIVED_SMS_TYPE.Q1_RESPONSE_DEALER_REGISTER_TRACTOR)) {

			// updating status in local variable
			currentTractor.setRegisterStatusWithDealer(flagResponseQ1);

			LogUtil.i(TAG,
					"case-DealerRegistration.flag:" + flagResponseQ1 + ","
							+ "status:" + currentTractor.getRegisterStatusWithDealer() + ","
							+ ":" + currentTractor.getRegistration_status() + ","
							+ "num:" + currentTractor.getTele_device_no());

			// updating status in database
			long numberOfRowsAffected = mTractorDBUtils.updateTractor(currentTractor);
			LogUtil.i(TAG, "case-DealerRegistration. numberOfRowsAffected: " + numberOfRowsAffected);
			LogUtil.i(TAG, "in handleDealerRegisterTaskTractor. mCreatedTractor:" + currentTractor.getTractor_id() + ",Q1:"
					+ currentTractor.getRegisterStatusWithDealer() +",I12:"+ currentTractor.getI12SmsStatus());
			// The ETController field is written after the broadcast call returns; both happen only
			// on a successful update.
			if (numberOfRowsAffected > 0) {
				sendDealerRegisterBroadcastTractor(currentTractor);
				ETController.Q1_RESPONSE_DEALER_REGISTER = flagResponseQ1;

			}
		}
		else LogUtil.e(TAG, "in handleDealerRegisterTaskTractor. Not valid task");
	}

	/**
	 * Combine counterpart of handleDealerRegisterTaskTractor, validated against
	 * Q1_RESPONSE_DEALER_REGISTER_COMBINE.
	 */
	private void handleDealerRegisterTaskCombine(Combine currentCombine, int flagResponseQ1) {
		LogUtil.i(TAG, "in handleDealerRegisterTaskCombine");

		// Get Current Task from Preference
		String savedTask = Utility.getWaitingTask(mContext, currentCombine.getCombine_id());
		if (TextUtils.isEmpty(savedTask)) {
			LogUtil.i(TAG, "no waiting task so returning");
			return;
		}
		// Validating the received SMS against the waiting task, rejects duplicate or wrong sms
		if (isValidTaskCombine(currentCombine, savedTask, RECEIVED_SMS_TYPE.Q1_RESPONSE_DEALER_REGISTER_COMBINE)) {
			// updating status in local variable
			currentCombine.setRegisterStatusWithDealer(flagResponseQ1);

			// updating status in database
			long numberOfRowsAffected = mCombineDBUtils.updateCombine(currentCombine);
			LogUtil.i(TAG, "case-DealerRegistration. numberOfRowsAffected: " + numberOfRowsAffected);
			if (numberOfRowsAffected > 0) {
				sendDealerRegisterBroadcastCombine(currentCombine);
				// Tractor and combine dealer registrations share this one static field.
				ETController.Q1_RESPONSE_DEALER_REGISTER = flagResponseQ1;
			}
		} else
			LogUtil.e(TAG, "in handleDealerRegisterTaskCombine. Not valid task");
	}


	private void handleCustomerRegisterTaskTractor(Tractor currentTractor, int flagResponseQ1) {
		LogUtil.i(TAG, "in handleCustomerRegisterTaskTractor");
		// Get Current Task from Preference
		String savedTask = Utility.getWaitingTask(mContext, currentTractor.getTractor_id());
		if (TextUtils.isEmpty(savedTask)) {
			LogUtil.i(TAG, "in handleCustomerRegisterTaskTractor. no waiting task for tractor id- "
					+ currentTractor.getTractor_id() + ", name- " + currentTractor.getSerial_no() + ", so returning");
			return;
		}
		// Validating the received SMS against the waiting task, rejects duplicate or wrong sms
		if (isValidTaskTractor(currentTractor, savedTask, RECEIVED_SMS_TYPE.Q1_RESPONSE_TRACTOR_REGISTER)) {

			// updating status in local variable
			currentTractor.setRegistration_status(1);// this is registered with customer.
			// All five fields are set before the single updateTractor call, so they reach the
			// database together or not at all.
			currentTractor.setUnpair_status(0);
			currentTractor.setRegisterStatusWithDealer(2);
			currentTractor.setISmsStatus(0);
			currentTractor.setI12SmsStatus(-1);
			// updating status in database
			long numberOfRowsAffected = mTractorDBUtils.updateTractor(currentTractor);
			LogUtil.i(TAG, "in handleCustomerRegisterTaskTractor. numberOfRowsAffected: " + numberOfRowsAffected);
			if (numberOfRowsAffected > 0) {
				sendCustomerRegisterBroadcastTractor(currentTractor);
                // Published only after a successful write, and the value is the received Q1
                // status.
                ETController.Q1_RESPONSE_TRACTOR_REGISTER = flagResponseQ1;
			}
		} else {
			LogUtil.i(TAG, "in handleCustomerRegisterTaskTractor. not valid task");
		}
	}

	/**
	 * Same reset as for tractors, except there is no I12 field for combines.
	 */
	private void handleCustomerRegisterTaskCombine(Combine currentCombine, int flagResponseQ1) {
		LogUtil.i(TAG, "in handleCustomerRegisterTaskCombine");
		// Get Current Task from Preference
		String savedTask = Utility.getWaitingTask(mContext, currentCombine.getCombine_id());
		if (TextUtils.isEmpty(savedTask)) {
			LogUtil.i(TAG, "in handleCustomerRegisterTaskCombine. no waiting task for tractor id- "
					+ currentCombine.getCombine_id() + ", name- " + currentCombine.getCombine_name() + ", so returning");
			return;
		}
		// Validating the received SMS against the waiting task, rejects duplicate or wrong sms
		if (isValidTaskCombine(currentCombine, savedTask, RECEIVED_SMS_TYPE.Q1_RESPONSE_COMBINE_REGISTER)) {

			// updating status in local variable
			currentCombine.setRegistration_status(1);// this is registered with customer.
			currentCombine.setUnpair_status(0);
			currentCombine.setRegisterStatusWithDealer(2);
			currentCombine.setiSmsStatus(0);

			// updating status in database
			long numberOfRowsAffected = mCombineDBUtils.updateCombine(currentCombine);
			LogUtil.i(TAG, "in handleCustomerRegisterTaskCombine. numberOfRowsAffected: " + numberOfRowsAffected);
			if (numberOfRowsAffected > 0) {
				sendCustomerRegisterBroadcastCombine(currentCombine);
				ETController.Q1_RESPONSE_COMBINE_REGISTER = flagResponseQ1;
			}
		} else {
			LogUtil.i(TAG, "in handleCustomerRegisterTaskCombine. not valid task");
		}
	}

	/**
	 * Exact equals on the stored phone strings, unlike the loose compare that found
	 * matchedCustomer, so formatting differences between the customer and tractor records make
	 * this false. A null phone on the tractor throws, and the Q1 parser's catch absorbs it.
	 */
	private boolean isCustTractorRelated(Customer matchedCustomer, Tractor currentTractor) {
		if (currentTractor.getCust_phone_no().equals(matchedCustomer.getCust_phone_no()) == true)
			return true;
		else {
			LogUtil.e(TAG, "in isCustTractorRelated. tractor's customer no not matches with no came in SMS");
			return false;
		}
	}

	/**
	 * Same exact-string rule for combines.
	 */
	private boolean isCustCombineRelated(Customer matchedCustomer, Combine currentCombine) {
		if (currentCombine.getCust_phone_no().equals(matchedCustomer.getCust_phone_no()) == true)
			return true;
		else {
			LogUtil.e(TAG, "in isCustCombineRelated. cmobine's customer no not matches with no came in SMS");
			return false;
		}
	}


	/**
	 * On unpair, the unpair status takes the Q1 status, registration becomes 0, and the dealer,
	 * I10 and I12 statuses all become 2.
	 */
	private void handleUnpairTaskTractor(Tractor currentTractor, int flagResponseQ1) {
		LogUtil.i(TAG, "in handleUnpairTaskTractor");
		// Get Current Task from Preference
		String savedTask = Utility.getWaitingTask(mContext, currentTractor.getTractor_id());
		if (TextUtils.isEmpty(savedTask)) {
			LogUtil.i(TAG, "in handleUnpairTaskTractor. no waiting task so returning");
			return;
		}
		// Validating the received SMS against the waiting task, rejects duplicate or wrong sms
		if (isValidTaskTractor(currentTractor, savedTask, RECEIVED_SMS_TYPE.Q1_RESPONSE_TRACTOR_UN_REGISTER)) {

			// updating status in local variable
			currentTractor.setUnpair_status(flagResponseQ1);

			// when a tractor unpairs from customer, then all registration and service flags are UNSUCCESSFUL.
			LogUtil.i(TAG, "in isValidTask. making all 3 registration status - Unsuccessful");
			currentTractor.setRegistration_status(0);
			currentTractor.setRegisterStatusWithDealer(2);
			currentTractor.setISmsStatus(2);
			currentTractor.setI12SmsStatus(2);

			// updating status in database
			long numberOfRowsAffected = mTractorDBUtils.updateTractor(currentTractor);
			LogUtil.i(TAG, "in handleUnpairTaskTractor. case-UnRegister. numberOfRowsAffected: " + numberOfRowsAffected);
			// Broadcast and ETController update only follow a successful write.
			if (numberOfRowsAffected > 0) {
				sendUnpairBroadcastTractor(currentTractor);
				ETController.Q1_RESPONSE_TRACTOR_UNREGISTER = flagResponseQ1;
			}
		} else
			LogUtil.e(TAG, "in handleUnpairTaskTractor. Not valid task");

	}

	/**
	 * Combine counterpart; the same reset is applied without an I12 field.
	 */
	private void handleUnpairTaskCombine(Combine currentCombine, int flagResponseQ1) {
		LogUtil.i(TAG, "in handleUnpairTaskCombine");
		// Get Current Task from Preference
		String savedTask = Utility.getWaitingTask(mContext, currentCombine.getCombine_id());
		if (TextUtils.isEmpty(savedTask)) {
			LogUtil.i(TAG, "in handleUnpairTaskCombine. no waiting task so returning");
			return;
		}
		// Validating the received SMS against the waiting task, rejects duplicate or wrong sms
		if (isValidTaskCombine(currentCombine, savedTask, RECEIVED_SMS_TYPE.Q1_RESPONSE_COMBINE_UN_REGISTER)) {
			// updating status in local variable
			currentCombine.setUnpair_status(flagResponseQ1);

			// when a combine unpairs from customer, then all registration and service flags are UNSUCCESSFUL.
			LogUtil.i(TAG, "in handleUnpairTaskCombine. making all 3 registration status - Unsuccessful");
			// Registration 0 with dealer and I10 statuses at 2, as for tractors.
			currentCombine.setRegistration_status(0);
			currentCombine.setRegisterStatusWithDealer(2);
			currentCombine.setiSmsStatus(2);

			// updating status in database
			long numberOfRowsAffected = mCombineDBUtils.updateCombine(currentCombine);
			LogUtil.i(TAG, "in handleUnpairTaskCombine. case-UnRegister. numberOfRowsAffected: " + numberOfRowsAffected);
			if (numberOfRowsAffected > 0) {
				sendUnpairBroadcastCombine(currentCombine);
				ETController.Q1_RESPONSE_COMBINE_UNREGISTER = flagResponseQ1;
			}
		} else
			LogUtil.e(TAG, "in handleUnpairTaskCombine. Not valid task");
	}

	/**
	 * Local broadcasts reach only receivers registered in this process. Tractor events carry the
	 * id under "KEY_UNREGISTERED_MACHINE_ID" whatever the event, so receivers must read that key.
	 */
	private void sendDealerRegisterBroadcastTractor(Tractor currentTractor) {
		Intent intent = new Intent("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR");
		intent.putExtra("KEY_UNREGISTERED_MACHINE_ID", currentTractor.getTractor_id());
		// sendBroadcast returns true only when at least one registered receiver matched the
		// action, so false here means no screen was listening.
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.i(TAG, "in sendDealerRegisterBroadcastTractor. broadcastSent: " + broadcastSent);
	}

	/**
	 * Combine events carry the id under "KEY_REGISTERED_COMBINE_ID", except the unpair event,
	 * which uses "KEY_UNREGISTERED_COMBINE_ID".
	 */
	private void sendDealerRegisterBroadcastCombine(Combine currentCombine) {
		Intent intent = new Intent("com_jd_dealer.ACTION_DEALER_REGISTERED_COMBINE");
		intent.putExtra("KEY_REGISTERED_COMBINE_ID", currentCombine.getCombine_id());
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.i(TAG, "in sendDealerRegisterBroadcastCombine. broadcastSent: " + broadcastSent);
	}

	/**
	 * The failure broadcast carries the tractor id under "KEY_REGISTERED_FAIL"; the ETController
	 * fields logged here were set by the caller.
	 */
	private void sendRegisterFailBroadcast(Tractor currentTractor) {
		Intent intent = new Intent("com_jd_dealer.ACTION_DEALER_REGISTERED_FAIL");
		intent.putExtra("KEY_REGISTERED_FAIL", currentTractor.getTractor_id());
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.v(TAG, "in sendRegisterFailBroadcast. broadcastSent: " + broadcastSent);
		Log.d(TAG, "ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED "+ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED
				+"ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED "+ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED);
	}

	/**
	 * savedTask must be the exact name of a RECEIVED_SMS_TYPE constant, or valueOf throws. A match
	 * clears the task to an empty string, so the next identical reply fails the empty check in the
	 * callers.
	 */
	private boolean isValidTaskTractor(Tractor currentTractor, String savedTask, RECEIVED_SMS_TYPE taskResponse) {
		if (taskResponse == RECEIVED_SMS_TYPE.valueOf(savedTask)) {
			Utility.setWaitingTask(mContext, currentTractor.getTractor_id(), "");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same one-shot rule for combines, keyed by combine id.
	 */
	private boolean isValidTaskCombine(Combine currentCombine, String savedTask, RECEIVED_SMS_TYPE taskResponse) {
		if (taskResponse == RECEIVED_SMS_TYPE.valueOf(savedTask)) {
			Utility.setWaitingTask(mContext, currentCombine.getCombine_id(), "");
			return true;
		} else {
			return false;
		}
	}

	private void sendUnpairBroadcastTractor(Tractor currentTractor) {
		// Unpair uses its own action string; receivers tell events apart by action, not by the
		// extra.
		Intent intent = new Intent("com_jd_dealer.ACTION_MACHINE_UNPAIRED");
		intent.putExtra("KEY_UNREGISTERED_MACHINE_ID", currentTractor.getTractor_id());
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.i(TAG, "in sendUnpairBroadcastTractor. broadcastSent: " + broadcastSent);
	}

	private void sendUnpairBroadcastCombine(Combine currentCombine) {
		Intent intent = new Intent("com_jd_dealer.ACTION_COMBINE_UNPAIRED");
		intent.putExtra("KEY_UNREGISTERED_COMBINE_ID", currentCombine.getCombine_id());
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.i(TAG, "in sendUnpairBroadcastCombine. broadcastSent: " + broadcastSent);
	}

	private void sendCustomerRegisterBroadcastTractor(Tractor currentTractor) {
		Intent intent = new Intent("com_jd_dealer.ACTION_MACHINE_REGISTERED");
		intent.putExtra("KEY_UNREGISTERED_MACHINE_ID", currentTractor.getTractor_id());
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.i(TAG, "in sendCustomerRegisterBroadcastTractor. broadcastSent: " + broadcastSent);
	}

	private void sendCustomerRegisterBroadcastCombine(Combine currentCombine) {
		Intent intent = new Intent("com_jd_dealer.ACTION_COMBINE_REGISTERED");
		intent.putExtra("KEY_REGISTERED_COMBINE_ID", currentCombine.getCombine_id());
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.i(TAG, "in sendCustomerRegisterBroadcastCombine. broadcastSent: " + broadcastSent);
	}

	/**
	 * Each I10 and I12 outcome, whether accept, wrong hour meter or fail, has its own action
	 * string, and the handlers pick one per status value.
	 */
	private void sendI10AcceptBroadcastTractor(int tractorId) {
		Intent intent = new Intent("com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR");
		intent.putExtra("KEY_UNREGISTERED_MACHINE_ID", tractorId);
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.i(TAG, "in sendI10AcceptBroadcastTractor. broadcastSent: " + broadcastSent);
	}

	private void sendI10AcceptBroadcastCombine(int combineId) {
		Intent intent = new Intent("com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_COMBINE");
		intent.putExtra("KEY_REGISTERED_COMBINE_ID", combineId);
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.i(TAG, "in sendI10AcceptBroadcastCombine. broadcastSent: " + broadcastSent);
	}

	private void sendI12AcceptBroadcastTractor(int tractorId) {
		Intent intent = new Intent("com_jd_dealer.ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR");
		intent.putExtra("KEY_UNREGISTERED_MACHINE_ID", tractorId);
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.v(TAG, "in sendI12AcceptBroadcastTractor. broadcastSent: " + broadcastSent);
	}

	private void sendI10WrongHMVBroadcastTractor(int tractorId) {
		Intent intent = new Intent("com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR");
		intent.putExtra("KEY_UNREGISTERED_MACHINE_ID", tractorId);
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.i(TAG, "in sendI10WrongHMVBroadcastTractor. broadcastSent: " + broadcastSent);
	}

	private void sendI10WrongHMVBroadcastCombine(int combineId) {
		Intent intent = new Intent("com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_COMBINE");
		intent.putExtra("KEY_REGISTERED_COMBINE_ID", combineId);
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.i(TAG, "in sendI10WrongHMVBroadcastCombine. broadcastSent: " + broadcastSent);
	}

	private void sendI12WrongHMVBroadcastTractor(int tractorId) {
		Intent intent = new Intent("com_jd_dealer.ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR");
		intent.putExtra("KEY_UNREGISTERED_MACHINE_ID", tractorId);
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.v(TAG, "in sendI12WrongHMVBroadcastTractor. broadcastSent: " + broadcastSent);
	}

	private void sendI10FailBroadcastTractor(int tractorId) {
		Intent intent = new Intent("com_jd_dealer.ACTION_I10_FAIL_TRACTOR ");
		intent.putExtra("KEY_UNREGISTERED_MACHINE_ID", tractorId);
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.i(TAG, "in sendI10FailBroadcastTractor. broadcastSent: " + broadcastSent);
	}

	private void sendI10FailBroadcastCombine(int combineId) {
		Intent intent = new Intent("com_jd_dealer.ACTION_I10_FAIL_COMBINE");
		intent.putExtra("KEY_REGISTERED_COMBINE_ID", combineId);
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.i(TAG, "in sendI10FailBroadcastCombine. broadcastSent: " + broadcastSent);
	}

	private void sendI12FailBroadcastTractor(int tractorId) {
		Intent intent = new Intent("com_jd_dealer.ACTION_I12_FAIL_TRACTOR");
		intent.putExtra("KEY_UNREGISTERED_MACHINE_ID", tractorId);
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.v(TAG, "in sendI12FailBroadcastTractor. broadcastSent: " + broadcastSent);
	}

	/************************************************************************************************************************************/
	private Customer getCustHavingNo(String phoneNumber) {
		// Returns the first customer whose number compare accepts, or null. It scans custList as
		// loaded for the current message, so a customer added to the database since then is not
		// seen.
		for (Customer customer : custList) {
			if (PhoneNumberUtils.compare(customer.getCust_phone_no(), phoneNumber)) {
				return customer;
			}
		}
		return null;
	}

	/**
	 * A negative row id counts as failure and skips the broadcast, badge and notification. On
	 * success all three run in this order, and failures inside them do not change the true result.
	 */
	private boolean insertAlertTractor(AlertTractor alertObj, boolean isAlertComingBecauseOfActivatingTheParticularAlertType) {

		long res = mAlertDBUtilsTractor.insertAlert(alertObj);
		if (res < 0) {
			LogUtil.e(TAG, "record not added in AlertTractor!");
			return false;
		}

		LogUtil.i(TAG, "record added in AlertTractor at row id: " + res);

		// broadcast that an alert was added
		sendAlertAddBroadcast();

		// showBadge
		showBadge();

		// showNotificationTractor
		showNotificationTractor(alertObj, isAlertComingBecauseOfActivatingTheParticularAlertType);
		return true;
	}

	/**
	 * Combine counterpart of insertAlertTractor, writing to the combine alert table but sharing
	 * the same badge and notification counters.
	 */
	private boolean insertAlertCombine(AlertCombine alertObj, boolean isAlertComingBecauseOfActivatingTheParticularAlertType) {

		long res = mAlertDBUtilsCombine.insertAlert(alertObj);
		if (res < 0) {
			LogUtil.e(TAG, "record not added in AlertTractor!");
			return false;
		}

		LogUtil.i(TAG, "record added in AlertCombine at row id: " + res);

		// broadcast that an alert was added
		sendAlertAddBroadcast();

		// showBadge
		showBadge();

		// showNotificationCombine
		showNotificationCombine(alertObj, isAlertComingBecauseOfActivatingTheParticularAlertType);
		return true;
	}

	private void sendAlertAddBroadcast() {
		// Sent with no extras, so receivers have to reload alerts themselves.
		Intent intent = new Intent("jd.registration.alert_added_action");
		boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LogUtil.i(TAG, "in sendAlertAddBroadcast. broadcastSent: " + broadcastSent);
	}

	/**
	 * Read, increment, display, then persist, so the stored counter grows by one per inserted
	 * alert: a stored 3 becomes 4. An exception before the final write leaves the stored count
	 * unchanged.
	 */
	private void showBadge() {
		try {
			int currentBadgeCount = BadgeUtils.getBadgeCountFromSharedPrefs(mContext);
			currentBadgeCount++;
			BadgeUtils.showBadge(mContext, currentBadgeCount);
			BadgeUtils.setBadgeCountInSharedPrefs(mContext, currentBadgeCount);
			LogUtil.i(TAG, "Badge count made " + currentBadgeCount);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "Exception from BadgeUtils" + e.getLocalizedMessage());
		}
	}

	private void showNotificationTractor(AlertTractor alertObj, boolean isAlertComingBecauseOfActivatingTheParticularAlertType) {
		final String tickerText = getMessageTractor(alertObj, isAlertComingBecauseOfActivatingTheParticularAlertType);
		LogUtil.i(TAG, "in showNotificationTractor. tickerText: " + tickerText);
		// The title is the same for every alert; only the ticker text varies by alert type.
		String title = mContext.getString(R.string.alert_received_title);
		try {
			int currentNotificationCount = NotificationUtils.getNotificationCountFromSharedPrefs(this.mContext);
			currentNotificationCount++;
			// Every alert posts under the same NOTIFICATION_ID_INTEGER_ALERT with the running
			// count in its text. A stored count of 2 produces "3 " followed by the
			// notification_msg string, and 3 is then saved.
			String contentText = currentNotificationCount + " " + this.mContext.getString(R.string.notification_msg);
			NotificationUtils.postOnGoingNotification(mContext, NotificationUtils.NOTIFICATION_ID_INTEGER_ALERT, tickerText, title, contentText,
					false, true, Utility.getNotificationIntent(mContext), currentNotificationCount, true,
					true, false);
			// The count is saved only after posting succeeds, so a failure while posting does not
			// advance it.
			NotificationUtils.setNotificationCountInSharedPrefs(this.mContext, currentNotificationCount);
			LogUtil.i(TAG, "Notification count made " + currentNotificationCount);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "Exception from NotificationUtils" + e.getLocalizedMessage());
		}
	}

	/**
	 * Same counter and notification id as showNotificationTractor, so tractor and combine alerts
	 * add to one shared count.
	 */
	private void showNotificationCombine(AlertCombine alertObj, boolean isAlertComingBecauseOfActivatingTheParticularAlertType) {
		final String tickerText = getMessageCombine(alertObj, isAlertComingBecauseOfActivatingTheParticularAlertType);
		LogUtil.i(TAG, "in showNotificationCombine. tickerText: " + tickerText);
		String title = mContext.getString(R.string.alert_received_title);
		try {
			int currentNotificationCount = NotificationUtils.getNotificationCountFromSharedPrefs(this.mContext);
			currentNotificationCount++;
			String contentText = currentNotificationCount + " " + this.mContext.getString(R.string.notification_msg);
			NotificationUtils.postOnGoingNotification(mContext, NotificationUtils.NOTIFICATION_ID_INTEGER_ALERT, tickerText, title, contentText,
					false, true, Utility.getNotificationIntent(mContext), currentNotificationCount, true,
					true, false);
			NotificationUtils.setNotificationCountInSharedPrefs(this.mContext, currentNotificationCount);
			LogUtil.i(TAG, "Notification count made " + currentNotificationCount);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "Exception from NotificationUtils" + e.getLocalizedMessage());
		}
	}

	/**
	 * SIM tamper and service due texts depend on the alert status set by getReadyAlert: 0 gives
	 * the active-SIM or service-done label. The other types use the activation boolean with a
	 * header looked up from the alert type.
	 */
	private String getMessageTractor(AlertTractor alertObj, boolean isAlertComingBecauseOfActivatingTheParticularAlertType) {
		String alertType = alertObj.getAlert_type();
		String msgToShow = "";
		int msgInt = alertObj.getAlert_status();
		if ("sim_card_tamper".equalsIgnoreCase(alertType)) {// if sim card
			msgToShow = (msgInt == 0) ? mContext.getString(R.string.active_sim_card_label) : mContext
					.getString(R.string.deactive_sim_card_label);
		} else if ("service_due".equalsIgnoreCase(alertType)) {// if service due
			msgToShow = (msgInt == 0) ? mContext.getString(R.string.service_done) : mContext
					.getString(R.string.service_due);
		} else {
			// For oil pressure, coolant and GPS antenna, true appends the activated label and
			// false the de-activated label.
			if (isAlertComingBecauseOfActivatingTheParticularAlertType) {
				msgToShow = AlertTractor.getAlertMessageToShowHeader(mContext, alertType) + " "
						+ mContext.getString(R.string.activated_label);
			} else {
				msgToShow = AlertTractor.getAlertMessageToShowHeader(mContext, alertType) + " "
						+ mContext.getString(R.string.de_activated_label);
			}
		}
		return msgToShow;
	}

	/**
	 * Same rules as getMessageTractor, with headers taken from AlertCombine.
	 */
	private String getMessageCombine(AlertCombine alertObj, boolean isAlertComingBecauseOfActivatingTheParticularAlertType) {
		String alertType = alertObj.getAlert_type();
		String msgToShow = "";
		int msgInt = alertObj.getAlert_status();
		if ("sim_card_tamper".equalsIgnoreCase(alertType)) {// if sim card
			msgToShow = (msgInt == 0) ? mContext.getString(R.string.active_sim_card_label) : mContext
					.getString(R.string.deactive_sim_card_label);
		} else if ("service_due".equalsIgnoreCase(alertType)) {// if service due
			msgToShow = (msgInt == 0) ? mContext.getString(R.string.service_done) : mContext
					.getString(R.string.service_due);
		} else {
			if (isAlertComingBecauseOfActivatingTheParticularAlertType) {
				msgToShow = AlertCombine.getAlertMessageToShowHeader(mContext, alertType) + " "
						+ mContext.getString(R.string.activated_label);
			} else {
				msgToShow = AlertCombine.getAlertMessageToShowHeader(mContext, alertType) + " "
						+ mContext.getString(R.string.de_activated_label);
			}
		}
		return msgToShow;
	}
}
