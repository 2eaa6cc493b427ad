/*
 * Holds the app-wide constants that other classes read by name: debug and feature switches, timing
 * values in milliseconds, preference and extra keys, broadcast action strings, request and result
 * codes, and numeric status codes. There are no methods, so no call order applies. Most members
 * are static final. Several are plain static fields (the selected-item keys, currentMobileNumber,
 * correctedSenderNo, q1Response, FLAG_SHOW_STEPS, FLAG_AFTER_CUSTOMER_IS_REGISTERED,
 * HMV_Default_value, default_channel_id, SPACE), so they act as process-wide shared state. Any
 * class can overwrite them, and every reader sees the last value written.
 */
package com.jd.registration.utils;

/**
 * Has only static members and is used through the class name. It still has Java's implicit public
 * constructor.
 */
public class Constants {
    /**
     * Static final boolean switches. Code guarded by them can be turned on or off by changing the
     * value here alone.
     */
    public static final boolean DEBUG = true;
    public static final boolean FLAG_START_MOBILE_DATA_SILENTLY = false;
    public static final boolean DEBUG_LOGIN = false;
    public static final boolean DEBUG_DB = false;
    /**
     * Pause between progress updates of the dealer registration background thread, in
     * milliseconds.
     */
    public static final int SLEEP_TIME_DEALER_REGISTER_BACK_THREAD_PROGRESS_UPDATE = 1000;
    /**
     * 2 * 60 * 1000 = 120000 ms. This is well inside int range, so int is enough here and for the
     * other two-minute waits below.
     */
    public static final int DEALER_PAIR_WAIT_TIME = 2 * 60 * 1000;// 2 min
    public static final int DEALER_REGISTER_WAIT_TIME = 2 * 60 * 1000;// 2 min
    /**
     * Name of the shared preferences store for pending per-machine tasks. The KEY_ strings below
     * name entries, and readers must use the same string that writers used.
     */
    public static final String PREFS_WAITING_TASKS_OF_MACHINES = "PREFS_WAITING_TASKS_OF_MACHINES";
    public static final String KEY_UNPAIRED_TRACTOR_ID = "KEY_UNREGISTERED_MACHINE_ID";
    public static final String KEY_UNPAIRED_COMBINE_ID = "KEY_UNREGISTERED_COMBINE_ID";
    public static final String KEY_REGISTERED_TRACTOR_ID = "KEY_UNREGISTERED_MACHINE_ID";
    public static final String KEY_REGISTERED_COMBINE_ID = "KEY_REGISTERED_COMBINE_ID";
    public static final String KEY_REGISTERED_FAIL = "KEY_REGISTERED_FAIL";

    /**
     * Platform broadcast action for an incoming SMS. PDUS is the extra key under which that
     * broadcast carries its raw message parts.
     */
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    public static final String PDUS = "pdus";
    /**
     * The same comma is offered as a String for splitting or joining and as a char for
     * per-character scanning. MSG_END_PART marks the end of a message.
     */
    public static final String MSG_PARAMS_SEPARATOR_STR = ",";
    public static final char MSG_PARAMS_SEPARATOR_CHAR = ',';
    public static final String COMMA = ",";
    public static final String MSG_END_PART = ";";

    /**
     * Two-valued registration result: 0 means failed and 1 means succeeded.
     */
    public static final int REGISTRATION_UNSUCCESSFUL = 0;
    public static final int REGISTRATION_SUCCESSFUL = 1;

    /**
     * Three-valued dealer registration state. 0 means not needed for factory-fit machines, 1 means
     * success and 2 means failure, so a boolean could not hold it.
     */
    public static final int DEALER_REGISTRATION_NOT_NEEDED_FACTORY_FIT = 0;
    public static final int DEALER_REGISTRATION_SUCCESSFUL = 1;
    public static final int DEALER_REGISTRATION_UNSUCCESSFUL = 2;

    /**
     * Machine-type strings that callers compare against, for example the value saved under
     * KEY_SELECTED_MACHINE_TYPE.
     */
    public static final String SELECTED_MACHINE_TYPE_TRACTOR = "tractor";
    public static final String SELECTED_MACHINE_TYPE_COMBINE = "combine";

    public static final String COUNTRY_CODE_INDIA = "";
    /**
     * Request code for the add-customer screen. Request codes in this class (1, 11, 121, 122, 999,
     * 5555, 5556, 91–99) are all distinct, which lets a result callback tell them apart.
     */
    public static final int KEY_REQUEST_CODE_OF_ADD_CUSTOMER = 1;
    public static final String KEY_SELECTED_MACHINE_TYPE = "KEY_SELECTED_MACHINE_TYPE";
    public static final String KEY_IS_LICENCE_AGREED = "KEY_IS_LICENCE_AGREED";

    public static final int KEY_REQUEST_CODE_OF_UPDATE_CUSTOMER = 11;
    public static final String EXPORT_MAIL_SUBJECT = "Exporting Entry telematics data as xls";
    public static final String EXPORT_MAIL_BODY = "PFA below is the Entry telematics' data in xls form";
    public static final int REQUEST_ENABLE_DATA_CONNECTION = 999;
    /**
     * These keys are not final, so code can reassign them at runtime, unlike the other KEY_
     * constants.
     */
    public static String KEY_SELECTED_CUSTOMER_ID_FROM_CUSTOMER_TAB = "KEY_SELECTED_CUSTOMER_ID_FROM_CUSTOMER_TAB";
    public static String KEY_SELECTED_CUSTOMER_ID_FROM_ALERT_TAB = "KEY_SELECTED_CUSTOMER_ID_FROM_ALERT_TAB";
    public static String KEY_SELECTED_SEARCH_CATEGORY_ALERT = "KEY_SELECTED_SEARCH_CATEGORY_ALERT";
    public static String KEY_SELECTED_SEARCH_CATEGORY_CUST ="KEY_SELECTED_SEARCH_CATEGORY_CUST";
    public static String KEY_SELECTED_COMBINE_ID_FROM_CUSTOMER_DETAIL = "KEY_SELECTED_COMBINE_ID_FROM_CUSTOMER_DETAIL";
    public static String KEY_SELECTED_TRACTOR_ID_FROM_CUSTOMER_DETAIL = "KEY_SELECTED_TRACTOR_ID_FROM_CUSTOMER_DETAIL";
    /**
     * A 1000 ms tick over a 120000 ms total gives a countdown of 120 ticks when the customer
     * pairing wait runs for its full length.
     */
    public static final int ON_TICK_INTERVAL_MILLI_SEC_CUST_REGISTER = 1000;
    public static final int TOTAL_WAIT_MILLI_SEC_CUST_PAIR = 2 * 60 * 1000;// 2 min
    public static final String ACTION_CUSTOMER_CHANGE = "ACTION_CUSTOMER_CHANGE";
    public static final String EXPORT_FILE_EXTENSION = ".xls";
    /**
     * Factory-fit flag: 0 means not factory fit and 1 means factory fit.
     */
    public static final int NOT_FACTORY_FIT_VALUE = 0;
    public static final int FACTORY_FIT_VALUE = 1;
    /**
     * -1 marks a response value that has not been set. Real responses use non-negative values.
     */
    public static final int DEFAULT_GARBAGE_VALUE_Q1_RESPONSE = -1;
    /**
     * Number of digits expected in a mobile number. The ten-zero defaults below have exactly this
     * length.
     */
    public static final int MOBILE_NUMBER_LENGTH = 10;
    public static final String EXPORTED_FOLDER_NAME = "Exported";
    public static final String apkURL = "https://downloads.vendor.example/assets/app";
    public static final String ACTION_ET_SMS_BROADCAST = "com_jd_activity.BROADCAST";
    public static final String ACTION_ALERT_RECEIVED = "com_jd_activity.ACTION_ALERT_RECEIVED";
    public static final String KEY_UPDATE_VERSION_CODE = "updateVersionCode";
    public static final String KEY_UPDATE_VERSION_NAME = "updateVersionName";
    public static final String KEY_UPDATE_VERSION_INFO = "updateVersionInfo";
    /**
     * Starts as ten zeros. Because it is not final, it holds whatever number was last assigned
     * anywhere in the process. correctedSenderNo behaves the same way, while unpairMobileNumber is
     * fixed.
     */
    public static String currentMobileNumber = "0000000000";
    public static final String unpairMobileNumber = "0000000000";
    public static String correctedSenderNo = "0000000000";


    /**
     * Two-minute (120000 ms) waits for the two SMS exchanges named by the prefixes.
     */
    public static final int I12_SMS_WAIT_TIME = 2 * 60 * 1000;// 2 min
    public static final int I_SMS_WAIT_TIME = 2 * 60 * 1000;// 2 min

    /**
     * Result codes for registration with the device. -1 means no result yet, 1 means success, 0
     * means failure and 2 means wrong MMV. The I12 set uses the same numbers, so results from
     * either exchange can be compared against either set.
     */
    public static final int I_REGISTER_WITH_TELE_DEVICE_DEFAULT_VALUE = -1;
    public static final int I12_REGISTER_WITH_TELE_DEVICE_DEFAULT_VALUE = -1;
    public static final int I_REGISTER_WITH_TELE_DEVICE_SUCCESSFUL = 1;
    public static final int I_REGISTER_WITH_TELE_DEVICE_FAIL = 0;

    public static final int I_REGISTER_NOT_SUCCESS_WRONG_MMV = 2;
    public static final int I12_REGISTER_WITH_TELE_DEVICE_SUCCESSFUL = 1;
    public static final int I12_REGISTER_WITH_TELE_DEVICE_FAIL = 0;
    public static final int I12_REGISTER_NOT_SUCCESS_WRONG_MMV = 2;

    /**
     * UI delays in milliseconds: 1 s splash, 5 s before finishing, 3 s during which the pair
     * button is disabled.
     */
    public static final int SPLASH_SCREEN_TIME_OUT_DELAY = 1000;
    public static final int MILI_SEC_BEFORE_FINISH = 5000;
    public static final int MILLI_SEC_PAIR_BTN_WILL_DISABLE = 3000;
    public static final int SLEEP_TIME_I_10_BACK_THREAD_PROGRESS_UPDATE = 1000;
    public static final int SLEEP_TIME_I_BACK_THREAD_PROGRESS_UPDATE = 1000;
    public static final String KEY_SELECTED_ALERT_TYPE_ON_ALERT_SCREEN = "KEY_SELECTED_ALERT_ON_ALERT_SCREEN";


    /**
     * Request codes for the log screens. RETURN_VALUE constants (2, 3, 22, 23) are result values
     * that tell an add result from an update result, for both tractors and combines.
     */
    public static final int REQUEST_CODE_SHOW_LOG_TRACTOR = 5555;
    public static final int REQUEST_CODE_SHOW_LOG_COMBINE = 5556;
    public static final int KEY_REQUEST_CODE_OF_TRACTOR_UPDATE_FROM_MAIN_SR_NO_SEARCH = 121;
    public static final int KEY_REQUEST_CODE_OF_COMBINE_UPDATE_FROM_MAIN_SR_NO_SEARCH = 122;
    public static final int KEY_RETURN_VALUE_OF_ADD_TRACTOR = 2;
    public static final int KEY_RETURN_VALUE_OF_ADD_COMBINE = 3;
    public static final int KEY_RETURN_VALUE_OF_UPDATE_TRACTOR = 22;
    public static final int KEY_RETURN_VALUE_OF_UPDATE_COMBINE = 23;

    /**
     * Broadcast action names. A receiver only gets a broadcast whose action string matches
     * exactly, so sender and receiver must both use these constants.
     */
    public static final String ACTION_REGISTERED_FAIL = "com_jd_dealer.ACTION_DEALER_REGISTERED_FAIL";
    public static final String ACTION_DEALER_REGISTERED_TRACTOR = "com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR";
    public static final String ACTION_TRACTOR_UNPAIRED = "com_jd_dealer.ACTION_MACHINE_UNPAIRED";
    public static final String ACTION_DEALER_REGISTERED_COMBINE = "com_jd_dealer.ACTION_DEALER_REGISTERED_COMBINE";
    public static final String ACTION_COMBINE_UNPAIRED = "com_jd_dealer.ACTION_COMBINE_UNPAIRED";
    public static final String ACTION_TRACTOR_REGISTERED = "com_jd_dealer.ACTION_MACHINE_REGISTERED";
    public static final String ACTION_COMBINE_REGISTERED = "com_jd_dealer.ACTION_COMBINE_REGISTERED";


    public static final String ACTION_I10_FAIL_COMBINE = "com_jd_dealer.ACTION_I10_FAIL_COMBINE";
    public static final String ACTION_I10_FAIL_TRACTOR = "com_jd_dealer.ACTION_I10_FAIL_TRACTOR ";
    public static final String ACTION_I10_RECEIVED_1_SUCCESS_COMBINE = "com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_COMBINE";
    public static final String ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR = "com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR";
    public static final String ACTION_I10_RECEIVED_WRONG_HMV_COMBINE = "com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_COMBINE";
    public static final String ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR = "com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR";
    public static final String ACTION_I12_FAIL_TRACTOR = "com_jd_dealer.ACTION_I12_FAIL_TRACTOR";
    public static final String ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR = "com_jd_dealer.ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR";
    public static final String ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR = "com_jd_dealer.ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR";

    /**
     * Declared as float, so an int divided by or multiplied with it yields a float rather than
     * being truncated by integer division.
     */
    public static final float HUNDRED = 100;
    /**
     * Upper bound for an entered meter value: five digits at most.
     */
    public static final int MAX_THRESHING_OR_HOUR_METER_VALUE_ALLOWED = 99999;
    /**
     * Retention window in days. DateTimeUtils.getMaxLastDateAllowed subtracts it from today to
     * find the oldest date allowed.
     */
    public static final int MAX_DAYS_TO_KEEP_RECORDS_IN_DB = 90;
    /**
     * Mutable flags shared across the process. As uninitialised statics they start as false (and
     * HMV_Default_value starts at 0).
     */
    public static boolean q1Response;
    public static String default_channel_id = "ID";
    public static boolean FLAG_SHOW_STEPS = true;
    /**
     * Offset and upper bound used in checksum handling.
     */
    public static final int CHECKSUM_OFFSET = 5;
    public static final int CHECKSUM_MAX_VALUE = 65535;
    /**
     * Wait of 5000 ms for a data connection.
     */
    public static final int DELAY_WAIT_DATA_CONNECTION = 5000;
    public static boolean FLAG_AFTER_CUSTOMER_IS_REGISTERED;
    /**
     * Name of the bundled asset that holds the licence agreement text.
     */
    public static final String LICENSE_AGREEMENT_ASSET_FILE_NAME = "JDLink_Dealer_EULA.html";
    public static final String KEY_AUTO_CHECK_UPDATE_FREQUENCY = "KEY_AUTO_CHECK_UPDATE_FREQUENCY";
    /**
     * Minimum number of days between automatic update checks. The date of the last check is stored
     * under KEY_LAST_UPDATE_CHECK_DATE.
     */
    public static final int KEY_AUTO_UPDATE_CHECK_MIN_DAYS = 1;
    public static final String KEY_LAST_UPDATE_CHECK_DATE = "KEY_LAST_UPDATE_CHECK_DATE";
    public static final String versionJSONFileURL = "https://deployment.storage.example/JDLinkDealerVersionInfo.json";
    public static final String versionFileURL = "https://downloads.vendor.example/assets/app/JDLinkDealerVersionInfo.json";
    public static final String apkAWSURL = "https://deployment.storage.example/JDLinkDealer-V1.6_2July.apk";

    /**
     * Runtime permission request codes. Separate SMS codes for tractor and combine let the
     * permission result say which flow to resume.
     */
    public static final int PERMISSIONS_REQUEST_CALL_PHONE = 91;
    public static final int PERMISSIONS_READ_PHONE_STATE = 92;
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 95;
    public static final int PERMISSIONS_REQUEST_SEND_SMS_TRACTOR = 98;
    public static final int PERMISSIONS_REQUEST_SEND_SMS_COMBINE = 99;
    /**
     * Search category labels. These are also text shown to the user, so changing them changes both
     * the display and any comparison against them.
     */
    public static final String SEARCH_BY_NAME = "Search by Name";
    public static final String SEARCH_BY_MOB_NO = "Search by Mobile Number";
    public static final String SEARCH_BY_SR_NO = "Search by Serial Number";
    public static final String SEARCH_BY_LOCATION = "Search by Location";
    /**
     * Joins displayed parts with " - ". SPACE is not final and can be reassigned.
     */
    public static final String SEPARATOR = " - ";
    public static String SPACE = " ";
    /**
     * Customer list ordering switches: by alert count, by alert count and time, and alphabetical.
     */
    public static final boolean IS_CUST_LIST_SORT_BASED_ALERT_COUNT = true;
    public static final boolean IS_CUST_LIST_SORT_BASED_ALERT_COUNT_TIME = true;
    public static final boolean IS_CUST_LIST_SORT_BASED_ALPHABET = false;
    /**
     * Keys for stored dealer details.
     */
    public static final String DEALER_MOB_NO = "DEALER_MOB_NO";
    public static final String DEALER_NAME = "DEALER_NAME";
    public static final String DEALER_SHIP_NAME = "DEALER_SHIP_NAME";
    public static final String KEY_FLAG_STARTED_APP_FROM_NOTIFICATION = "KEY_FLAG_STARTED_APP_FROM_NOTIFICATION";
    public static final String KEY_FLAG_STARTED_APP_FROM_NOTIFICATION_RESENT_TO_LOGIN = "KEY_FLAG_STARTED_APP_FROM_NOTIFICATION_RESENT_TO_LOGIN";

    public static int HMV_Default_value;
    public static final boolean IS_ENCRYPTION_USED_FLAG = true;
    public static final boolean FLAG_GET_UNIX_TIME_FROM_MSG = true;
    /**
     * Unpair countdown: 1000 ms ticks over 120000 ms, so 120 ticks.
     */
    public static final int ON_TICK_INTERVAL_MILLI_SEC_UNPAIR = 1000;
    public static final int TOTAL_WAIT_MILLI_SEC_UNPAIR = 2 * 60 * 1000;// 2 min
    public static final String KEY_IS_MI_AUTO_START_PERMISSION_ASKED = "KEY_IS_MI_AUTO_START_PERMISSION_ASKED";
    public static final String KEY_IS_MI_SMS_PERMISSION_ASKED = "KEY_IS_MI_SMS_PERMISSION_ASKED";
    /**
     * Switch state: 0 means off and 1 means on.
     */
    public static final int ULSD_SWITCH_OFF_VALUE = 0;
    public static final int ULSD_SWITCH_ON_VALUE = 1;
}
