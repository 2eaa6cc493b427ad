package com.jd.registration.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.CombineDBUtils;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.helper.NetworkUtils;
import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSUtils;
import com.jd.registration.task.DealerRegisterTaskTractor;
import com.jd.registration.task.I10TaskTractor;
import com.jd.registration.task.I12TaskTractor;
import com.jd.registration.task.Task;
import com.jd.registration.task.TractorRegisterTask;
import com.jd.registration.task.TractorUnRegisterTask;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.DateTimeUtils;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemSelectedListener for the machine-version spinner. initUI attaches this activity
 * as the spinner's listener only when the loaded record's registration_status is 0, so version
 * changes can switch the two option switches on or off only for an unpaired tractor.
 */
public class TractorUpdateActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener {

    // Tag used for logging.
    private static final String TAG = TractorUpdateActivity.class.getSimpleName();

    /**
     * Both database helpers come from getInstance(mContext) in onCreate. Every read and write of
     * the tractor and customer tables here goes through them; the combine list is read through
     * CombineDBUtils in getListMachineSerialDeviceNumberListExcludingSelfTractor.
     */
    private TractorDBUtils mTractorDBUtils;
    private CustomerDBUtils mCustomerDBUtils;
    /**
     * Filled by getListMachineSerialDeviceNumberListExcludingSelfTractor during isNumDuplicate and
     * read again by checkWhyUpdateFailed, so that method depends on isNumDuplicate having run
     * earlier in the same click. Entries are only appended, and contains() gives the same answer
     * when a number appears more than once.
     */
    private List<String> mAllMachinesSerialNumbers = new ArrayList<>(), mAllMachinesDeviceNumbers = new ArrayList<>();
    /**
     * Loaded in onCreate from the id in the launch extras. Every broadcast receiver compares its
     * intent's tractor id with this record's id before acting, and the step handlers change its
     * status fields in place and persist them with updateTractor.
     */
    private Tractor mSelectedTractor;
    // widgets from machineUpdate
    private EditText mEtHourMeterValMU;
    /**
     * Serial number field; isNumDuplicate trims its text into mSerialNumber, and
     * sendSMSForRegistration disables it once a pairing sequence starts.
     */
    private EditText mETSrNoMU;
    private TextView mTvBottomMsgBoxMU; // message box at the bottom of
// the screen. Needed
    // to update message after
    // sending SMS

    private LinearLayout ll_4th_row_below_box_tractor_update;

    /**
     * Singleton whose I10 and I12 flags are polled by AsyncI10SMS and AsyncI12SMS. Each caller
     * sets the matching flag to -1 right before sending I10 or I12, so the poll loop waits for a
     * fresh reply rather than reusing an old one.
     */
    private ETController mETController; // to check the flag status
    /**
     * Reset at the start of every isValuesChanged call and set there when the device number or the
     * ULSD setting changed. When it is set, continuePairClicked starts the SMS sequence without
     * looking at the stored registration status.
     */
    private boolean FLAG_QUERY_SEND_REQUIRED = false;
    /**
     * Its label moves between mPairStr and mNextStr as steps finish; finishActivityAfterSomeTime
     * and disablePairBtnFor3Sec toggle whether it is enabled.
     */
    private Button mPairBtn;
    /**
     * Created in onCreate on the main thread, so every runnable posted here, such as the wait
     * timeouts, the delayed finish, the button re-enable and the second timer cancel, runs on the
     * UI thread.
     */
    private Handler mHandler;
    /**
     * Boxed Boolean; it starts as false, so reading it as a boolean before a reply is safe.
     */
    private Boolean FLAG_MSG_NOT_RECEIVED = false;
    /**
     * Boxed Boolean like the flag above; it also starts as false.
     */
    private Boolean FLAG_BACK_NOT_ALLOWED = false;
    private EditText mEtTelDevNoTU;
    /**
     * Set true by a tick of mCountDownTimer and false by its onFinish. cancelTimer and
     * continuePairClicked call cancel only when it is true, so they do not touch mCountDownTimer
     * before a registration timer has ticked in this instance.
     */
    private boolean FLAG_IS_RUNNING = false;
    /**
     * Static, so the timer is shared by every instance of this activity and outlives a recreated
     * instance; a new instance sees the previous one's timer.
     * Static, so it is shared by every instance of this activity. FLAG_IS_RUNNING is per instance
     * and guards each cancel.
     * Static, so the timer is shared by every instance of this activity rather than owned by one.
     */
    private static CountDownTimer mCountDownTimer = null;
    /**
     * Replaced by each startCountDownTimer15Sec call and cancelled by every sent-result receiver
     * on RESULT_OK. If it reaches onFinish while FLAG_SMS_SENT is still false, the send is
     * reported as not sent and the step's dialog is closed.
     */
    private static CountDownTimer mCountDownTimer15Sec = null;
    // members from machineUpdate
    private Context mContext;
    private Activity mActivity;
    /**
     * Button labels read in initUI; hideHourMeter restores mPairStr, and the dealer-step handlers
     * switch the button to mNextStr.
     */
    private String mPairStr;
    private String mNextStr;
    /**
     * Trimmed field values captured by isNumDuplicate. isValuesChanged compares the stored record
     * against them, and sendI10SMS and sendI12SMS send to mDeviceNumber, so those sends expect
     * isNumDuplicate to have run during an earlier pair click in this instance.
     */
    private String mDeviceNumber;
    private String mSerialNumber;
    private Resources mResources;
    /**
     * Cleared by startCountDownTimer15Sec when a send starts and set by a sent-result receiver on
     * RESULT_OK; the 15-second timer's onFinish reads it to decide whether to report the message
     * as not sent.
     */
    private boolean FLAG_SMS_SENT = false;
    /**
     * The dialog and the Task that opened it. cancelProgressDialog closes the dialog only when its
     * argument equals this task, so a late timeout from an earlier step leaves a later step's
     * dialog open, provided Task.equals tells the two tasks apart.
     */
    private ProgressDialog mProgressDialog;
    private Task mProgressDialogTask;
    /**
     * Holds the fractional progress between ticks. Only the int cast is shown, so fractions add up
     * instead of being lost on each tick.
     * Shared by both tasks. Only UI-thread runnables change it.
     */
    private float pdProgress; // cant use int as float is required for accurate figures
    /**
     * Text of the last failed send result; the registration timer shows it in the message box when
     * the customer reply reports failure.
     */
    private String smsStatusMsg ;
    /**
     * The *_DELIVERED flags are cleared when the matching send is confirmed and set by the
     * matching delivery report. After a wait with no reply they choose between the
     * delivered-but-no-reply text and the out-of-coverage text. IS_FACTORY_FITTED is set by
     * showHourMeter, hideHourMeter and initUI.
     */
    private boolean CUST_REGISTER_SMS_DELIVERED = false, DEALER_REGISTER_SMS_DELIVERED = false,
            DEALER_REGISTER_SMS_DELIVERED_BeforeI12 = false, I10_SMS_DELIVERED = false,
            I12_SMS_DELIVERED = false, IS_FACTORY_FITTED = true;
    /**
     * Loop guard for AsyncI12SMS: set true in its onPreExecute and cleared by its timeout
     * runnable, its onPostExecute, handleI12Success and handleI12Fail.
     */
    private boolean FLAG_WAIT_I12_SMS;
    /**
     * Loop guards for AsyncI10SMS and the two dealer-pairing tasks, set and cleared in the same
     * way as FLAG_WAIT_I12_SMS.
     */
    private boolean FLAG_WAIT_I_SMS, FLAG_WAIT_PAIR_DEALER;
    /**
     * The field-kit and ULSD switches. Their checked state is mirrored into
     * IS_FIELD_KIT_SWITCH_OFF and IS_ULSD_SWITCH_ON, and the send and validation code reads those
     * fields rather than the switches.
     */
    private SwitchCompat mSwitchULSDFuelSender;
    private SwitchCompat mSwitchFieldKit;
    public boolean FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV=false;


    /**
     * Action names for the sent and delivered PendingIntents. The send methods and onStart repeat
     * these names as literals, so a change here has to be matched there, or the receivers no
     * longer fire.
     */
    private static final String BROADCAST_SMS_SENT_DEALER = "BROADCAST_SMS_SENT_DEALER";
    private static final String BROADCAST_SMS_DELIVER_DEALER = "BROADCAST_SMS_DELIVER_DEALER";


    /**
     * Customer Q1 pair: sent by sendQ1SmsForCustNoToPairTractor and received by
     * smsSentReceiverCust and smsDeliverCust.
     */
    private static final String BROADCAST_SMS_SENT_CUST = "BROADCAST_SMS_SENT_CUST";
    private static final String BROADCAST_SMS_DELIVER_CUST = "BROADCAST_SMS_DELIVER_CUST";

    /**
     * I10 pair: sent by sendI10SMS and received by smsSentI10 and smsDeliverI10.
     */
    private static final String BROADCAST_SMS_SENT_I = "BROADCAST_SMS_SENT_I";
    private static final String BROADCAST_SMS_DELIVER_I = "BROADCAST_SMS_DELIVER_I";

    /**
     * I12 pair: sent by sendI12SMS and received by smsSentI12 and smsDeliverI12.
     */
    private static final String BROADCAST_SMS_SENT_I12 = "BROADCAST_SMS_SENT_I12";
    private static final String BROADCAST_SMS_DELIVER_I12 = "BROADCAST_SMS_DELIVER_I12";

    /**
     * Dealer Q1 pair for the order in which I12 follows the dealer step; received by
     * smsSentDealer_BeforeI12 and smsDeliverDealer_BeforeI12.
     */
    private static final String BROADCAST_SMS_SENT_DEALER_BeforeI12 = "BROADCAST_SMS_SENT_DEALER_BeforeI12";
    private static final String BROADCAST_SMS_DELIVER_DEALER_BeforeI12 = "BROADCAST_SMS_DELIVER_DEALER_BeforeI12";


    /**
     * Mirrors the ULSD switch, set in initUI from the stored value and by the switch listener. It
     * picks the I12 payload, decides whether a successful I10 goes on to I12, and chooses between
     * message wordings.
     */
    public boolean IS_ULSD_SWITCH_ON = false;
    private boolean IS_ULSD_OFF = true;
    /**
     * True while the field-kit switch is off. When it is false, areValuesProper also validates the
     * hour meter field, and some progress and status texts use their second wording.
     */
    private boolean IS_FIELD_KIT_SWITCH_OFF = true;
    public int ULSD_VALUE = 0;
    

    /**
     * Phone numbers of all stored customers, filled by
     * getListCustPhoneNumberIncludingCurrentCustomer and checked by isNumDuplicate so the device
     * number cannot equal a customer's number.
     */
    private ArrayList<String> mAllCustPhoneNumbers = new ArrayList<>();

    /**
     * Set true after a settings screen has been started for result from the network dialog.
     */
    private boolean FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = false;
    /**
     * Spinner entries built by getMachineVersionArrayList. onItemSelected reads the entry at the
     * chosen position and compares its text with the same string resources.
     */
    private List<String> machineVersionArrayList;
    private Spinner machineVersionSpinner;
    /**
     * Empty until continuePairClicked stores the spinner's choice. sendSMSForRegistration compares
     * it with the one_and_four_above string, so while it is empty that test fails and only the
     * customer Q1 is sent.
     */
    private String selectedMachineVersion = "";

    /**
     * Registered on RESULT_OK of smsSentDealer_BeforeI12 and smsSentI12. For the selected tractor
     * it stores registration status 0, re-enables the pair button, stops the registration timer
     * and closes the progress dialog, then writes which registration failed, based on the static
     * failure fields in ETController.
     */
    private BroadcastReceiver mRegisteredFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_FAIL".equalsIgnoreCase(intent.getAction())) {
                LogUtil.v(TAG, "in onReceive() of mRegisteredFail in ACTION_REGISTERED_FAIL BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        // Bundle.getInt returns 0 when the key is absent, so an intent without
                        // this extra matches only a tractor whose id is 0.
                        int failedTractorId = intent.getExtras().getInt("KEY_REGISTERED_FAIL");
                        // A null mSelectedTractor throws here and lands in the catch below, which
                        // only logs.
                        if (mSelectedTractor.getTractor_id() == failedTractorId) {
                            mSelectedTractor.setRegistration_status(0);
                            long updatedRows = mTractorDBUtils.updateTractor(mSelectedTractor);
                            if (updatedRows < 1) {
                                LogUtil.v(TAG, "Registration status failed to update on DB");
                            }
                            setErrorIndicatingNotSuccessful();
                            mPairBtn.setEnabled(true);
                            FLAG_BACK_NOT_ALLOWED = false;
                            cancelTimer();

                            // Picks the task type the same way sendQ1SmsForCustNoToPairTractor did
                            // when it opened the dialog: a customer number containing ten zeros
                            // means an unregister task. The types have to match, or
                            // cancelProgressDialog leaves the dialog open.
                            if (mSelectedTractor.getCust_phone_no().contains("0000000000")) {
                                TractorUnRegisterTask tractorUnRegisterTask = new TractorUnRegisterTask(mSelectedTractor);
                                cancelProgressDialog(tractorUnRegisterTask);

                            } else {
                                TractorRegisterTask tractorRegisterTask = new TractorRegisterTask(mSelectedTractor);
                                cancelProgressDialog(tractorRegisterTask);

                            }
                            // The dealer failure field is checked first; when it is 0 the customer
                            // text is not shown, and when neither field is 0 the message box keeps
                            // its previous text.
                            if (ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED == 0) {
                                mTvBottomMsgBoxMU.setText(getString(R.string.dealer_registration_unsuccessful));

                            } else if (ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED == 0) {
                                mTvBottomMsgBoxMU.setText(getString(R.string.customer_registration_unsuccessful));
                            }
                            Log.d(TAG, "ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED " + ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED + "ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED " + ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED);
                        } else {
                            LogUtil.v(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. registered machineId: " + failedTractorId);
                        }
                    } else {
                        LogUtil.e(TAG, "in onReceive() of mTractorRegisteredBR. intent.getExtras()null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in mTractorRegisteredBR. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Registered when the customer Q1 send is confirmed and registered again when the registration
     * timer ends with no reply, so a reply that arrives after the timer still completes pairing.
     * It unregisters itself after handling the selected tractor, so one reply is handled once.
     */
    private BroadcastReceiver mTractorRegisteredBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_MACHINE_REGISTERED".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. intent: " + intent);
                try {
                    // There is no null check on the extras here; a missing bundle throws and only
                    // the catch's log runs.
                    int registeredTractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mSelectedTractor.getTractor_id() == registeredTractorId) {
                        // The task passed on must equal the one showProgressDialog stored, so that
                        // handleTractorRegistered can close the customer-registration dialog.
                        TractorRegisterTask tractorRegisterTask = new TractorRegisterTask(mSelectedTractor);
                        handleTractorRegistered(tractorRegisterTask);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTractorRegisteredBR);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. registered tractorId: " + registeredTractorId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_TRACTOR_REGISTERED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };


    /**
     * Registered by AsyncPairWithDealer when no dealer reply arrived in time. With the field kit
     * off it takes the BeforeI12 route and stays registered; with the field kit on it continues
     * with I10 and unregisters itself.
     */
    private BroadcastReceiver mDealerRegisteredBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int intentTractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        if (mSelectedTractor.getTractor_id() == intentTractorId) {

                            DealerRegisterTaskTractor dealerRegisterTask = new DealerRegisterTaskTractor(mSelectedTractor);
                            if (IS_FIELD_KIT_SWITCH_OFF) {
                                LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED_TRACTOR. in if. Ideally shoildn't come here is FieldKitSwitchOff, so calling handleDealerRegisteredTractor_BeforeI12 to go to I12 instead of I10");
                                // This branch does not unregister the receiver, so a repeat of the
                                // same broadcast runs the dealer step again.
                                handleDealerRegistered_BeforeI12(dealerRegisterTask);
                            } else {
                                LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED_TRACTOR. in else");
                                handleDealerRegistered(dealerRegisterTask);
                                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBR);
                            }
                        } else {
                            LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED BroadcastReceiver. registered tractorId: " + intentTractorId);
                        }
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR. intent.getExtras() is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_DEALER_REGISTERED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Registered by AsyncI10SMS when its wait ended with no I10 reply; a later success broadcast
     * for this tractor runs handleISuccess and then unregisters the receiver.
     */
    private BroadcastReceiver mISuccessBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mISuccessBR in ACTION_I_RECEIVED BroadcastReceiver. intent: " + intent);
                try {
                    int tractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mSelectedTractor.getTractor_id() == tractorId) {
                        I10TaskTractor I10TaskTractor = new I10TaskTractor(mSelectedTractor);
                        handleISuccess(I10TaskTractor);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mISuccessBR);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mISuccessBR in ACTION_I_RECEIVED BroadcastReceiver. registered tractorId: " + tractorId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I_RECEIVED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Registered by AsyncPairWithDealer_BeforeI12 when no dealer reply arrived. It listens to the
     * same action as mDealerRegisteredBR, so when both are registered both run for one broadcast.
     */
    private BroadcastReceiver mDealerRegisteredBR_BeforeI12 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12 in ACTION_DEALER_REGISTERED BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int intentTractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        if (mSelectedTractor.getTractor_id() == intentTractorId) {
                            DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mSelectedTractor);
                            handleDealerRegistered_BeforeI12(dealerRegisterTaskTractor);
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBR_BeforeI12);
                        } else {
                            LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12 in ACTION_DEALER_REGISTERED BroadcastReceiver. registered tractorId: " + intentTractorId);
                        }
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12. intent.getExtras() is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_DEALER_REGISTERED mDealerRegisteredBR_BeforeI12. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in mDealerRegisteredBR_BeforeI12. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Registered by AsyncI12SMS after its wait ended with no I12 reply; a later success broadcast
     * for this tractor runs handleI12Success, which continues to the customer Q1.
     */
    private BroadcastReceiver mI12SuccessBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mISuccessBR in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int intentTractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        if (mSelectedTractor.getTractor_id() == intentTractorId) {
                            I12TaskTractor I12TaskTractor = new I12TaskTractor(mSelectedTractor);
                            handleI12Success(I12TaskTractor);
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12SuccessBR);
                        } else {
                            LogUtil.i(TAG, "in onReceive() of mI12SuccessBR in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. registered tractorId: " + intentTractorId);
                        }
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mI12SuccessBR in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR. intent.getExtras() is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR mI12SuccessBR. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Registered by AsyncI10SMS after a wait with no reply, for the I10 wrong-hour-meter
     * broadcast; for the selected tractor it unregisters itself.
     */
    private BroadcastReceiver mIReceivedWrongHMVBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mIReceivedWrongHMVBR in ACTION_I_RECEIVED_WRONG_HMV BroadcastReceiver. intent: " + intent);
                try {
                    int tractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mSelectedTractor.getTractor_id() == tractorId) {
                        I10TaskTractor I10TaskTractor = new I10TaskTractor(mSelectedTractor);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mIReceivedWrongHMVBR);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mIReceivedWrongHMVBR in ACTION_I_RECEIVED_WRONG_HMV BroadcastReceiver. registered tractorId: " + tractorId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I_RECEIVED_WRONG_HMV BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Registered by AsyncI12SMS after a wait with no reply, for the I12 wrong-hour-meter
     * broadcast; for the selected tractor it unregisters itself.
     */
    private BroadcastReceiver mI12ReceivedWrongHMVBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mI12ReceivedWrongHMVBR in ACTION_I_RECEIVED_WRONG_HMV BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int tractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        if (mSelectedTractor.getTractor_id() == tractorId) {
                            I12TaskTractor I12Task = new I12TaskTractor(mSelectedTractor);
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12ReceivedWrongHMVBR);
                        } else {
                            LogUtil.i(TAG, "in onReceive() of mI12ReceivedWrongHMVBR in ACTION_I_RECEIVED_WRONG_HMV BroadcastReceiver. registered tractorId: " + tractorId);
                        }
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mI12ReceivedWrongHMVBR. intent.getExtras() is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I_RECEIVED_WRONG_HMV mI12ReceivedWrongHMVBR. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in mI12ReceivedWrongHMVBR. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Registered by AsyncI10SMS after a wait with no reply; for the selected tractor it runs
     * handleI10Fail and unregisters itself.
     */
    private BroadcastReceiver mI10FailBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I10_FAIL_TRACTOR ".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mI10FailBR in ACTION_I10_FAIL BroadcastReceiver. intent: " + intent);
                try {
                    int tractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mSelectedTractor.getTractor_id() == tractorId) {
                        I10TaskTractor I10Task = new I10TaskTractor(mSelectedTractor);
                        handleI10Fail(I10Task);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI10FailBR);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mI10FailBR in ACTION_I10_FAIL BroadcastReceiver. registered tractorId: " + tractorId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I10_FAIL BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Registered by AsyncI12SMS after a wait with no reply; for the selected tractor it runs
     * handleI12Fail and unregisters itself.
     */
    private BroadcastReceiver mI12FailBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I12_FAIL_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mI12FailBR in ACTION_I_FAIL BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int tractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        if (mSelectedTractor.getTractor_id() == tractorId) {
                            I12TaskTractor I12Task = new I12TaskTractor(mSelectedTractor);
                            handleI12Fail(I12Task);
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12FailBR);
                        } else {
                            LogUtil.i(TAG, "in onReceive() of mI12FailBR in ACTION_I_FAIL BroadcastReceiver. registered tractorId: " + tractorId);
                        }
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mI12FailBR. intent.getExtras() is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I_FAIL mI12FailBR. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in mI12FailBR. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Posted with a delay by finishActivityAfterSomeTime. It returns RESULT_OK with an empty
     * intent to the caller and closes the activity.
     */
    private Runnable mRunnableFinishActivity = new Runnable() {
        @Override
        public void run() {
            try {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Gets the sent result of the customer Q1 through the PendingIntent built in
     * sendQ1SmsForCustNoToPairTractor; it is registered in onStart and unregistered in onStop.
     * RESULT_OK starts the registration wait, each listed error closes the dialog and stops the
     * timer with a message, and any other code only clears FLAG_SMS_SENT.
     */
    public BroadcastReceiver smsSentReceiverCust = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Built before the switch so each error branch can close the dialog;
            // cancelProgressDialog compares it with the stored task through equals.
            TractorRegisterTask tractorRegisterTask = new TractorRegisterTask(mSelectedTractor);

            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    FLAG_SMS_SENT = true;
                    // The send is confirmed, so the 15-second not-sent timer is stopped before it
                    // can report a failure.
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }
                    CUST_REGISTER_SMS_DELIVERED = false;
                    // Reset to -1 before the timer starts, because every tick treats any other
                    // value as the customer's reply; a value left over from an earlier attempt
                    // would end the wait at once.
                    ETController.Q1_RESPONSE_TRACTOR_REGISTER = -1;
                    startRegistrationCountdownTimer();

                    try {
                        // Unregistering first keeps a second confirmed send from registering the
                        // same receiver twice, which would deliver each later broadcast to it
                        // twice.
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTractorRegisteredBR);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "in catch in RESULT_OK of smsSent Receiver Cust");
                        e.printStackTrace();
                    }

                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mTractorRegisteredBR,
                            new IntentFilter("com_jd_dealer.ACTION_MACHINE_REGISTERED"));
                    LogUtil.i(TAG, "in RESULT_OK of smsSent Receiver Cust");

                    // mProgressDialog was created by showProgressDialog right after the send,
                    // before this result can be delivered on the main thread.
                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.customer_registration) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiverCust. SMS not sent RESULT_ERROR_GENERIC_FAILURE");
                    cancelProgressDialog(tractorRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.data_not_sent_label));
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentReceiverCust. SMS not sent RESULT_ERROR_NO_SERVICE");
                    cancelProgressDialog(tractorRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.no_service_label));
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiverCust. SMS not sent RESULT_ERROR_NULL_PDU");
                    cancelProgressDialog(tractorRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.no_service_label));
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentReceiverCust. SMS not sent RESULT_ERROR_RADIO_OFF");
                    cancelProgressDialog(tractorRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.airplane_mode_label));
                    break;
                // Other codes leave the dialog open; the 15-second timer, which is not cancelled
                // here, then shows data_not_sent_label and closes the dialog.
                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };


    /**
     * Delivery report for the customer Q1. It records delivery, shows a toast and, while a dialog
     * for a waiting task is still showing, updates its text; the timer's onFinish reads
     * CUST_REGISTER_SMS_DELIVERED to pick its message.
     */
    public BroadcastReceiver smsDeliverCust = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered for customer registration");
                    CUST_REGISTER_SMS_DELIVERED = true;

                    // The dialog text changes only when step messages are on, the dialog is still
                    // showing and a waiting task is stored for this tractor, since the report can
                    // arrive after the step has ended.
                    if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedTractor.getTractor_id()))) {
                        mProgressDialog.setMessage(mContext.getString(R.string.customer_registration) + " - " + mContext.getString(R.string.sms_step2_complete));
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    LogUtil.i(TAG, "in smsDeliver Cust Register. SMS not delivered");
                    break;
                default:
                    LogUtil.i(TAG, "in smsDeliverCust. Cust Register something went wrong");
                    break;
            }
        }
    };

    /**
     * Sent result of the dealer Q1 from sendQ1SmsForDealerNoPairTractor. On RESULT_OK it starts
     * AsyncPairWithDealer, whose success leads to I10; each listed error closes the dialog with
     * the matching message.
     */
    public BroadcastReceiver smsSentReceiverDealer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DealerRegisterTaskTractor dealerRegisterTask = new DealerRegisterTaskTractor(mSelectedTractor);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    FLAG_SMS_SENT = true;
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }
                    LogUtil.i(TAG, "in RESULT_OK in smsSentReceiverDealer");
                    DEALER_REGISTER_SMS_DELIVERED = false;
                    // For the dealer step 0 is the waiting value, not -1 as for the customer step:
                    // the AsyncPairWithDealer loop runs while this field is 0.
                    ETController.Q1_RESPONSE_DEALER_REGISTER = 0;
                    AsyncPairWithDealer asyncPairWithDealer = new AsyncPairWithDealer();
                    asyncPairWithDealer.execute();

                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiver Dealer Register. RESULT_ERROR_GENERIC_FAILURE");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentReceiver Dealer Register. RESULT_ERROR_NO_SERVICE");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiver Dealer Register. RESULT_ERROR_NULL_PDU");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentReceiver Dealer Register. RESULT_ERROR_RADIO_OFF");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };

    /**
     * Delivery report for the dealer Q1; DEALER_REGISTER_SMS_DELIVERED later picks the message
     * when AsyncPairWithDealer gets no reply.
     */
    public BroadcastReceiver smsDeliverDealer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered for dealer registration");
                    DEALER_REGISTER_SMS_DELIVERED = true;

                    if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedTractor.getTractor_id()))) {
                        mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration) + " - " + mContext.getString(R.string.sms_step2_complete));
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    LogUtil.i(TAG, "in smsDeliverDealer. SMS not delivered");
                    break;

                default:
                    LogUtil.i(TAG, "in smsDeliverDealer. something went wrong");
                    break;
            }
        }
    };

    /**
     * Sent result of the I10 message. On RESULT_OK it starts AsyncI10SMS to wait for the reply;
     * the callers of sendI10SMS set FLAG_I_STATUS to -1 beforehand, so the wait starts clean.
     */
    public BroadcastReceiver smsSentI10 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            I10TaskTractor I10Task = new I10TaskTractor(mSelectedTractor);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    FLAG_SMS_SENT = true;
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }
                    I10_SMS_DELIVERED = false;
                    LogUtil.i(TAG, "in smsSentI10. SMS sent for sending info");
                    AsyncI10SMS asyncI10SMS = new AsyncI10SMS();
                    asyncI10SMS.execute();

                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.sending_information) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentI10. I10 not sent RESULT_ERROR_GENERIC_FAILURE");
                    cancelProgressDialog(I10Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentI10. I10 not sent RESULT_ERROR_NO_SERVICE");
                    cancelProgressDialog(I10Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentI10. I10 not sent RESULT_ERROR_NULL_PDU");
                    cancelProgressDialog(I10Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentI10. I10 not sent RESULT_ERROR_RADIO_OFF");
                    cancelProgressDialog(I10Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };

    /**
     * Delivery report for I10; I10_SMS_DELIVERED later picks the message when AsyncI10SMS gets no
     * reply.
     */
    public BroadcastReceiver smsDeliverI10 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered for I10 send info");
                    I10_SMS_DELIVERED = true;

                    if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedTractor.getTractor_id()))) {
                        mProgressDialog.setMessage(mContext.getString(R.string.sending_information) + " - " + mContext.getString(R.string.sms_step2_complete));
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    LogUtil.i(TAG, "in smsDeliverI10. SMS I10 not delivered");
                    break;

                default:
                    LogUtil.i(TAG, "in smsDeliverI10. I10 deliver something went wrong");
                    break;
            }
        }
    };

    /**
     * Sent result of the dealer Q1 sent before I12. Besides starting
     * AsyncPairWithDealer_BeforeI12, RESULT_OK registers mRegisteredFail and mTractorUnpairedBR
     * again, so failure and unpair broadcasts are handled from this step on.
     */
    public BroadcastReceiver smsSentDealer_BeforeI12 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DealerRegisterTaskTractor dealerRegisterTask = new DealerRegisterTaskTractor(mSelectedTractor);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    FLAG_SMS_SENT = true;
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }
                    LogUtil.i(TAG, "in RESULT_OK in smsSentDealer_BeforeI12");
                    DEALER_REGISTER_SMS_DELIVERED_BeforeI12 = false;
                    // 0 is the waiting value for the AsyncPairWithDealer_BeforeI12 loop, set here
                    // so a reply from an earlier attempt does not end the new wait.
                    ETController.Q1_RESPONSE_DEALER_REGISTER = 0;
                    AsyncPairWithDealer_BeforeI12 asyncPairWithDealer_BeforeI12 = new AsyncPairWithDealer_BeforeI12();
                    asyncPairWithDealer_BeforeI12.execute();

                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }

                    // Unregistering first keeps each receiver registered once when this step is
                    // confirmed more than once.
                    try {
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRegisteredFail);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTractorUnpairedBR);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "in catch in smsSentReceiverCust. in RESULT_OK in sms Sent for Cust register");
                        e.printStackTrace();
                    }
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mRegisteredFail,
                            new IntentFilter("com_jd_dealer.ACTION_DEALER_REGISTERED_FAIL"));
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mTractorUnpairedBR,
                            new IntentFilter("com_jd_dealer.ACTION_MACHINE_UNPAIRED"));
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentDealer_BeforeI12 Dealer Register. RESULT_ERROR_GENERIC_FAILURE");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentDealer_BeforeI12 Dealer Register. RESULT_ERROR_NO_SERVICE");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentDealer_BeforeI12 Dealer Register. RESULT_ERROR_NULL_PDU");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentDealer_BeforeI12 Dealer Register. RESULT_ERROR_RADIO_OFF");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };

    /**
     * Delivery report for the BeforeI12 dealer Q1; its flag picks the message when
     * AsyncPairWithDealer_BeforeI12 gets no reply.
     */
    public BroadcastReceiver smsDeliverDealer_BeforeI12 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "in smsDeliverDealer_BeforeI12. SMS delivered for dealer registration");
                    DEALER_REGISTER_SMS_DELIVERED_BeforeI12 = true;

                    if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedTractor.getTractor_id()))) {
                        mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration) + " - " + mContext.getString(R.string.sms_step2_complete));
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    LogUtil.i(TAG, "in smsDeliverDealer_BeforeI12. SMS not delivered");
                    break;

                default:
                    LogUtil.i(TAG, "in smsDeliverDealer_BeforeI12. something went wrong");
                    break;
            }
        }
    };

    /**
     * Sent result of the I12 message. On RESULT_OK it starts AsyncI12SMS and, like the BeforeI12
     * dealer step, registers the failure and unpair receivers again; each listed error closes the
     * dialog with a message.
     */
    public BroadcastReceiver smsSentI12 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            I12TaskTractor I12Task = new I12TaskTractor(mSelectedTractor);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    FLAG_SMS_SENT = true;
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }
                    I12_SMS_DELIVERED = false;
                    LogUtil.i(TAG, "in smsSentI12. SMS sent for sending info");
                    AsyncI12SMS asyncI12SMS = new AsyncI12SMS();
                    asyncI12SMS.execute();

                    if (Constants.FLAG_SHOW_STEPS) {
                        // The second wording is used when ULSD is on and the field kit is on; the
                        // same test picks the delivery and completion texts for I12.
                        if (IS_ULSD_SWITCH_ON && !IS_FIELD_KIT_SWITCH_OFF) {
                            mProgressDialog.setMessage(mContext.getString(R.string.sending_information2) + " - " + mContext.getString(R.string.sms_step1_complete));
                        } else {
                            mProgressDialog.setMessage(mContext.getString(R.string.sending_information) + " - " + mContext.getString(R.string.sms_step1_complete));
                        }
                    }
                    try {
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRegisteredFail);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTractorUnpairedBR);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "in catch in smsSentReceiverCust. in RESULT_OK in sms Sent for Cust register");
                        e.printStackTrace();
                    }
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mRegisteredFail,
                            new IntentFilter("com_jd_dealer.ACTION_DEALER_REGISTERED_FAIL"));
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mTractorUnpairedBR,
                            new IntentFilter("com_jd_dealer.ACTION_MACHINE_UNPAIRED"));
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentI12. I not sent RESULT_ERROR_GENERIC_FAILURE");
                    cancelProgressDialog(I12Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentI12. I not sent RESULT_ERROR_NO_SERVICE");
                    cancelProgressDialog(I12Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentI12. I not sent RESULT_ERROR_NULL_PDU");
                    cancelProgressDialog(I12Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentI12. I not sent RESULT_ERROR_RADIO_OFF");
                    cancelProgressDialog(I12Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };

    /**
     * Delivery report for I12; I12_SMS_DELIVERED later picks the message when AsyncI12SMS gets no
     * reply.
     */
    public BroadcastReceiver smsDeliverI12 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "in smsDeliverI12. SMS delivered for I send info");
                    I12_SMS_DELIVERED = true;

                    if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedTractor.getTractor_id()))) {
                        if (IS_ULSD_SWITCH_ON && !IS_FIELD_KIT_SWITCH_OFF) {
                            mProgressDialog.setMessage(mContext.getString(R.string.sending_information2) + " - " + mContext.getString(R.string.sms_step2_complete));
                        } else {
                            mProgressDialog.setMessage(mContext.getString(R.string.sending_information) + " - " + mContext.getString(R.string.sms_step2_complete));
                        }
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    LogUtil.i(TAG, "in smsDeliverI12. SMS I not delivered");
                    break;

                default:
                    LogUtil.i(TAG, "in smsDeliverI12. I deliver something went wrong");
                    break;
            }
        }
    };

    /**
     * Registered together with mRegisteredFail on confirmed BeforeI12 dealer and I12 sends. For
     * the selected tractor it stops the timer, closes the dialog, allows back again, schedules the
     * delayed finish and shows a toast.
     */
    private BroadcastReceiver mTractorUnpairedBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_MACHINE_UNPAIRED".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mQ1Received in ACTION_TRACTOR_REGISTERED BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int unpairedTractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        if (mSelectedTractor.getTractor_id() == unpairedTractorId) {
                            TractorUnRegisterTask tractorUnRegisterTask = new TractorUnRegisterTask(mSelectedTractor);
                            cancelTimer();
                            // Closes the dialog only if it was opened with a
                            // TractorUnRegisterTask, which sendQ1SmsForCustNoToPairTractor does
                            // when the customer number contains ten zeros.
                            cancelProgressDialog(tractorUnRegisterTask);

                            FLAG_BACK_NOT_ALLOWED = false;
                            LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false");

                            finishActivityAfterSomeTime();
                            showToast(mContext.getString(R.string.unpair_successful_label));
                        } else {
                            LogUtil.i(TAG, "in onReceive() of mTractorUnpairedBR in ACTION_TRACTOR_UNPAIRED BroadcastReceiver. unpairedTractorId: " + unpairedTractorId);
                        }
                    } else {
                        LogUtil.e(TAG, "in onReceive() of mTractorUnpairedBR in ACTION_TRACTOR_UNPAIRED BroadcastReceiver. intent.getExtras() null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() of mTractorUnpairedBR in ACTION_TRACTOR_UNPAIRED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Loads the tractor named in the launch extras and builds the screen. The context fields, the
     * controller, the handler and the database helpers are set first, because initUI and every
     * receiver use them.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.tractor_update_layout);
        try {
            mContext = this;
            mActivity = this;
            mETController = ETController.getInstance();
            mHandler = new Handler();

            mResources = mContext.getResources();

            mTractorDBUtils = TractorDBUtils.getInstance(mContext);
            mCustomerDBUtils = CustomerDBUtils.getInstance(mContext);
            try {
                Bundle bundleRecd = getIntent().getExtras();
                String selectedTractorID = bundleRecd.getString(Constants.KEY_SELECTED_TRACTOR_ID_FROM_CUSTOMER_DETAIL);
                // The id arrives as a String extra. If the extras are missing this throws and
                // finish() is requested, but initUI still runs next, and its own catch takes the
                // failures from the missing record.
                mSelectedTractor = mTractorDBUtils.getTractorByID(selectedTractorID);
            } catch (final Exception exception) {
                exception.printStackTrace();
                LogUtil.e(TAG, "in onCreate. Exception: " + exception.getMessage());
                finish();
            }
            initUI();

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when the I10 success broadcast arrives after AsyncI10SMS stopped waiting. It records
     * I10 and I12 as done, persists the record, and continues with I12 when ULSD is on, or with
     * the customer Q1 otherwise.
     */
    private void handleISuccess(final Task task) {
        LogUtil.i(TAG, "in handleISuccess");
        mSelectedTractor.setISmsStatus(1);
        mSelectedTractor.setI12SmsStatus(1);

        LogUtil.i(TAG, "I registration with Tele Dev no successful, so now will register Tele-Device with Customer");

        mTractorDBUtils.updateTractor(mSelectedTractor);


        if (IS_ULSD_SWITCH_ON) {
            LogUtil.v(TAG, "in handleI10SuccessTractor. ULSD_SWITCH_ON so going to I12");
            // Reset to -1 before the send so AsyncI12SMS waits for a new I12 reply.
            ETController.getInstance().setFlagI12Status(-1);

            sendI12SMS();
        } else {
            LogUtil.v(TAG, "in handleI10SuccessTractor. ULSD SWITCH ON so going to Q1 - customer register");
            sendQ1SmsForCustNoToPairTractor();
        }

        FLAG_WAIT_I_SMS = false;
        // By now the next send has already opened its dialog and replaced mProgressDialogTask, so
        // this call closes that new dialog only if Task.equals treats the I10 task as equal to the
        // new one.
        cancelProgressDialog(task);
    }

    /**
     * Runs when the I12 success broadcast arrives late. After persisting I12 as done it closes the
     * I12 dialog and calls sendSMSForRegistration: for the one_and_four_above version with dealer
     * status 1 and I12 status now 1 that sends the customer Q1, and other versions get the
     * customer Q1 directly.
     */
    private void handleI12Success(final Task task) {
        LogUtil.i(TAG, "in handleI12Success");
        mSelectedTractor.setI12SmsStatus(1);

        LogUtil.i(TAG, "I registration with Tele Dev no successful, so now will register Tele-Device with Customer");
        mTractorDBUtils.updateTractor(mSelectedTractor);

        FLAG_WAIT_I12_SMS = false;
        cancelProgressDialog(task);

        LogUtil.i(TAG, "in handleI12Success. FIELD_KIT_SWITCH_ON, so going for Q1 - custRegister");
        sendSMSForRegistration();
    }

    /**
     * Records an I10 failure reported late, shows the failure text and closes the I10 dialog; no
     * further SMS is sent, so the user has to press pair again.
     */
    private void handleI10Fail(final Task task) {
        LogUtil.e(TAG, "in handleIReceivedWrongHMV");
        mSelectedTractor.setISmsStatus(0);
        mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_failed));
        mTractorDBUtils.updateTractor(mSelectedTractor);

        FLAG_WAIT_I_SMS = false;
        cancelProgressDialog(task);
    }


    /**
     * Records an I12 failure reported late, shows the failure text and closes the I12 dialog;
     * nothing else is sent.
     */
    private void handleI12Fail(final Task task) {
        LogUtil.e(TAG, "in handleI12Fail");
        mSelectedTractor.setI12SmsStatus(0);
        mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_failed));
        mTractorDBUtils.updateTractor(mSelectedTractor);

        FLAG_WAIT_I12_SMS = false;
        cancelProgressDialog(task);
    }


    /**
     * Runs when the customer registration broadcast arrives after the registration timer ended. It
     * clears the field errors, allows back, closes the dialog, stops the timer and schedules the
     * delayed finish.
     */
    private void handleTractorRegistered(final Task task) {
        LogUtil.i(TAG, "in handleTractorRegistered()");
        try {
            // Local broadcasts sent asynchronously are delivered on the main thread, and
            // runOnUiThread called on that thread runs the block at once rather than posting it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearErrorIndicatingNotSuccessful();

                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false");
                    cancelProgressDialog(task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_customer));
                    finishActivityAfterSomeTime();
                }
            });
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when the dealer registration broadcast arrives late and the field kit is on. It
     * persists dealer status 1 with registration status 0, closes the dealer dialog, switches the
     * button to Next and starts the I10 step with a reset flag.
     */
    private void handleDealerRegistered(final DealerRegisterTaskTractor task) {
        LogUtil.i(TAG, "in handleDealerRegistered()");
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSelectedTractor.setRegisterStatusWithDealer(1);
                    // Registration status stays 0 because only the dealer step is done; the
                    // customer step still decides whether the tractor counts as registered.
                    mSelectedTractor.setRegistration_status(0);

                    int updateVal;
                    updateVal = mTractorDBUtils.updateTractor(mSelectedTractor);
                    if (updateVal < 1) {
                        LogUtil.e(TAG, "failed to update setRegisterStatusWithDealer(1) in Db");
                    }

                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false in handleDealerRegistered");
                    cancelProgressDialog(task);
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_dealer));
                    mPairBtn.setText(mNextStr);

                    LogUtil.i(TAG, "Registration with Dealer complete. Now ");
                    mETController.setFLAG_I_STATUS(-1);
                    sendI10SMS();
                }
            });
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Same as handleDealerRegistered, but continues with I12 instead of I10. It is called by
     * mDealerRegisteredBR_BeforeI12 and, with the field kit off, by mDealerRegisteredBR.
     */
    private void handleDealerRegistered_BeforeI12(final DealerRegisterTaskTractor task) {
        LogUtil.i(TAG, "in handleDealerRegistered_BeforeI12()");
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSelectedTractor.setRegisterStatusWithDealer(1);
                    mSelectedTractor.setRegistration_status(0);

                    int updateVal;
                    updateVal = mTractorDBUtils.updateTractor(mSelectedTractor);
                    if (updateVal < 1) {
                        LogUtil.e(TAG, "in handleDealerRegistered_BeforeI12. failed to update setRegisterStatusWithDealer(1) in Db");
                    }

                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "in handleDealerRegistered_BeforeI12. FLAG_BACK_NOT_ALLOWED made false");
                    cancelProgressDialog(task);
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_dealer));
                    mPairBtn.setText(mNextStr);

                    LogUtil.i(TAG, "in handleDealerRegistered_BeforeI12. Registration with Dealer complete. Now ");
                    mETController.setFlagI12Status(-1);
                    sendI12SMS();
                }
            });
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Called when the field-kit switch is turned on. Clearing IS_FIELD_KIT_SWITCH_OFF makes
     * areValuesProper check the hour meter, and the device field's keyboard action moves on to the
     * next field.
     */
    private void showHourMeter() {

        IS_FIELD_KIT_SWITCH_OFF = false;
        IS_FACTORY_FITTED = false;
        ll_4th_row_below_box_tractor_update.setVisibility(View.VISIBLE);
        mEtHourMeterValMU.requestFocus();
        // For a factory-fit record the pair button may have been hidden by hideHourMeter, so it is
        // shown and enabled again here.
        if (mSelectedTractor.getIsFactoryFit() == 1) {
            mPairBtn.setVisibility(View.VISIBLE);
            mPairBtn.setEnabled(true);
        }

        mEtTelDevNoTU.setImeOptions(EditorInfo.IME_ACTION_NEXT);

    }

    /**
     * Called when the field-kit switch is turned off; it hides the hour meter row so the field is
     * no longer validated, and restores the Pair label.
     */
    private void hideHourMeter() {

        IS_FIELD_KIT_SWITCH_OFF = true;
        IS_FACTORY_FITTED = true;
        ll_4th_row_below_box_tractor_update.setVisibility(View.GONE);

        if (mSelectedTractor.getIsFactoryFit() == 0) {
            mPairBtn.setVisibility(View.GONE);
            mPairBtn.setEnabled(true);
        }
        mPairBtn.setText(mPairStr);

        mEtTelDevNoTU.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Builds the screen from mSelectedTractor. Order matters: setIfFactorySet and the ULSD
     * setChecked calls run before the two switch listeners are attached, so loading the stored
     * state does not run showHourMeter, hideHourMeter or the ULSD listener.
     */
    private void initUI() {
        try {
            setTitle(mResources.getString(R.string.tractor_profile));

             machineVersionSpinner = (Spinner) findViewById(R.id.machineVersionSpinner);
            machineVersionArrayList = getMachineVersionArrayList();
            ArrayAdapter machineVersionAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, machineVersionArrayList);
            machineVersionSpinner.setAdapter(machineVersionAdapter);
            // Disabled here and enabled further down only for a record whose registration_status
            // is 0.
            machineVersionSpinner.setEnabled(false);
            // getPosition matches by equals and returns -1 when the stored version is none of the
            // three entries.
            final int machineVersionIndex = machineVersionAdapter.getPosition(mSelectedTractor.getMachineVersion());
            machineVersionSpinner.setSelection(machineVersionIndex);


            mPairBtn = (Button) findViewById(R.id.pair_Button);

            mPairBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Back is unblocked on every click, before any check, so a click that stops at
                    // a network dialog still lets the user leave without the save prompt.
                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "in onClick. FLAG_BACK_NOT_ALLOWED made false");

                    // Airplane mode is checked first and passes dialog type 1, which offers a
                    // settings button; a missing network passes type 0, an OK-only dialog.
                    if (!NetworkUtils.isAirplaneModeOn(mContext)) {
                        if (isNetworkAvailable()) {
                            pairClicked();
                        } else {
                            showCustNetworkDialog(mContext, getString(R.string.dialog_title_pairing_require_network), 0);
                            Log.i(TAG, "Internet Not Available");
                        }
                    } else {
                        showCustNetworkDialog(mContext, getString(R.string.dialog_title_airplane_mode_on), 1);
                        Log.i(TAG, "AirplaneMode On");
                    }

                }
            });

            mTvBottomMsgBoxMU = (TextView) findViewById(R.id.mTvBottomMsgBoxMU);

            mEtTelDevNoTU = (EditText) findViewById(R.id.mEtTelDevNoTU);
            // Each text change clears the error on the device field, so an error set after the
            // initial setText stays until the user's first edit.
            addTextWatcherToEditTextTeleDeviceNumberEditText();

            mETSrNoMU = (EditText) findViewById(R.id.mETSrNoMU);

            mEtHourMeterValMU = (EditText) findViewById(R.id.mEtHourMeterValMU);
            addTextWatcherToeditTextSerialNumberEditText();

            final ImageView imageViewEdit = (ImageView) findViewById(R.id.mIvEdit);
            imageViewEdit.setVisibility(View.VISIBLE);
            // The edit icon opens only the device number for editing: enableAllFields turns on
            // both text fields and shows the pair button, then the serial field, spinner, switches
            // and hour meter are turned off again. Back is blocked, so leaving asks whether to
            // save.
            imageViewEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FLAG_BACK_NOT_ALLOWED = true;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made true");
                    enableAllFields();
                    machineVersionSpinner.setEnabled(false);
                    mETSrNoMU.setEnabled(false);
                    mETSrNoMU.setBackgroundResource(R.drawable.active_underline);
                    mEtTelDevNoTU.setBackgroundResource(R.drawable.active_underline);
                    mSwitchULSDFuelSender.setEnabled(false);
                    mEtHourMeterValMU.setEnabled(false);
                    mSwitchFieldKit.setEnabled(false);
                }
            });

            TextView tvHeader = (TextView) findViewById(R.id.mHeaderMachineProfile);
            ll_4th_row_below_box_tractor_update = (LinearLayout) findViewById(R.id.ll_4th_row_below_box_machine_update);

            mSwitchFieldKit = (SwitchCompat) findViewById(R.id.mSwitchFieldKit);
            mSwitchULSDFuelSender = (SwitchCompat) findViewById(R.id.mSwitchULSDFuelSenderTU);

            LogUtil.i(TAG, "in initUI. mSelectedTractor.getIsULSDFuelSender(): " + mSelectedTractor.getIsULSDFuelSenderOn());
            // A stored ULSD value of 1 turns the switch on; any other value turns it off.
            if (mSelectedTractor.getIsULSDFuelSenderOn() == 1) {
                LogUtil.i(TAG, "in initUI. getIsULSDFuelSender 1, so mSwitchULSDFuelSender checked");
                mSwitchULSDFuelSender.setChecked(true);
                IS_ULSD_SWITCH_ON = true;
            } else {
                LogUtil.i(TAG, "in initUI. getIsULSDFuelSender 0, so mSwitchULSDFuelSender checked");
                mSwitchULSDFuelSender.setChecked(false);
                IS_ULSD_SWITCH_ON = false;
            }


            // Sets the field-kit switch and hour meter row from the stored factory-fit value while
            // no switch listener is attached yet.
            setIfFactorySet();

            mSwitchFieldKit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        showHourMeter();
                    } else {
                        hideHourMeter();
                    }
                }
            });


            // Writes the new ULSD value into mSelectedTractor at once; it reaches the database
            // only through updateTractorInDb on a later pair click.
            mSwitchULSDFuelSender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mSelectedTractor.setIsULSDFuelSenderOn(1);
                        mEtTelDevNoTU.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        IS_ULSD_SWITCH_ON = true;

                    } else {
                        mSelectedTractor.setIsULSDFuelSenderOn(0);
                        mEtTelDevNoTU.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        IS_ULSD_SWITCH_ON = false;

                    }

                }
            });



            tvHeader.setText(mSelectedTractor.getSerial_no());
            // These setText calls run after the text watchers are attached and so clear any field
            // errors; the not-registered errors are set after them.
            mEtTelDevNoTU.setText(mSelectedTractor.getTele_device_no());

            mETSrNoMU.setText(mSelectedTractor.getSerial_no());

            // An unpaired record shows the error markers and the pair button; any other status
            // makes the fields and switches read-only.
            if (mSelectedTractor.getRegistration_status() == 0) {
                setErrorIndicatingNotSuccessful();
                mPairBtn.setVisibility(View.VISIBLE);
            } else {
                mPairBtn.setVisibility(View.INVISIBLE);
                mEtTelDevNoTU.setEnabled(false);
                mETSrNoMU.setEnabled(false);
                mSwitchFieldKit.setEnabled(false);
                mSwitchULSDFuelSender.setEnabled(false);
                mEtHourMeterValMU.setEnabled(false);
            }

            mNextStr = mContext.getString(R.string.next);
            mPairStr = mContext.getString(R.string.pair_label);

            // For a record that is not factory fit and not registered, the message box reports the
            // furthest step reached: I10 done with ULSD off, or I10 and I12 done with ULSD on,
            // gives send_info_complete; when I10 is not done, dealer status 1 gives
            // registered_with_dealer.
            if (mSelectedTractor.getIsFactoryFit() == 0) {

                mEtHourMeterValMU.setText(mSelectedTractor.getHourMeterValue());

                if (mSelectedTractor.getRegistration_status() != 1) {

                    if (mSelectedTractor.getISmsStatus() == 1) {
                        if (mSelectedTractor.getIsULSDFuelSenderOn() == 0) {
                            LogUtil.i(TAG, "no-factory fit, not registered. sending i10 info complete");
                            mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_complete));
                        } else if (mSelectedTractor.getI12SmsStatus() == 1) {
                            LogUtil.i(TAG, "no-factory fit, not registered. sending i10 info complete");
                            mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_complete));
                        }
                    } else if (mSelectedTractor.getRegisterStatusWithDealer() == 1) {
                        LogUtil.i(TAG, "in initUI. Pair made Next. only dealer register complete");
                        mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_dealer));

                    }
                    LogUtil.i(TAG, "no-factory fit, not registered. Pair made Next");
                    // For status 0 this Next label is replaced by the Pair label a few lines
                    // below; it stays only for statuses other than 0 and 1.
                    mPairBtn.setText(mNextStr);

                }
            }


            // An unpaired record opens for full editing and blocks back; only here does the
            // spinner get this activity as its listener.
            if (mSelectedTractor.getRegistration_status() == 0) {
                // not registered yet: open the fields for editing
                imageViewEdit.setVisibility(View.GONE);
                mPairBtn.setText(getString(R.string.pair_label));

                FLAG_BACK_NOT_ALLOWED = true;
                LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made true");
                enableAllFields();
                machineVersionSpinner.setEnabled(true);
                mETSrNoMU.setEnabled(true);
                mETSrNoMU.setBackgroundResource(R.drawable.active_underline);
                mEtTelDevNoTU.setBackgroundResource(R.drawable.active_underline);
                mSwitchULSDFuelSender.setEnabled(true);
                mEtHourMeterValMU.setEnabled(true);
                mSwitchFieldKit.setEnabled(true);
                machineVersionSpinner.setOnItemSelectedListener(this);

                // setIfFactorySet checked the field-kit switch for records that are not factory
                // fit, so a checked switch here marks such a record.
                if (mSwitchFieldKit.isChecked()) {
                    IS_FACTORY_FITTED = false;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/**
 * Both branches disable the switch and the hour meter; initUI enables them again only for an
 * unpaired record. For a record that is not factory fit the stored hour meter value is shown and,
 * with dealer status 1, the button is set to next_label, which later initUI steps may replace.
 */
private void setIfFactorySet() {
        try {

            if(mSelectedTractor.getIsFactoryFit()==1){
                mSwitchFieldKit.setChecked(false);
                IS_FIELD_KIT_SWITCH_OFF=true;
                ll_4th_row_below_box_tractor_update.setVisibility(View.GONE);
                mSwitchFieldKit.setEnabled(false);
                ll_4th_row_below_box_tractor_update.setEnabled(false);
                mEtHourMeterValMU.setEnabled(false);
            }else {
                mSwitchFieldKit.setChecked(true);
                IS_FIELD_KIT_SWITCH_OFF=false;
                ll_4th_row_below_box_tractor_update.setVisibility(View.VISIBLE);
                mSwitchFieldKit.setEnabled(false);
                mEtHourMeterValMU.setEnabled(false);
                ll_4th_row_below_box_tractor_update.setEnabled(false);

                LogUtil.i(TAG, "in initUi. hourMeterValue: "+mSelectedTractor.getHourMeterValue());
                if (null != mSelectedTractor.getHourMeterValue()) {
                    mEtHourMeterValMU.setText(mSelectedTractor.getHourMeterValue());
                }

                if (mSelectedTractor.getRegisterStatusWithDealer() == 1) {
                    LogUtil.i(TAG, "in initUI. As IS_FIELD_KIT_SWITCH_OFF = false and getRegisterStatusWithDealer=1. Making Pair as Next");
                    mPairBtn.setText(mContext.getString(R.string.next_label));
                } else {
                    LogUtil.i(TAG, "in initUI. As IS_FIELD_KIT_SWITCH_OFF = false but getRegisterStatusWithDealer: "+mSelectedTractor.getRegisterStatusWithDealer());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks every field without stopping at the first failure, so each bad field gets its error,
     * and focus ends on the last failing one. The serial and device fields must be non-empty after
     * trimming, and the device number's length must equal Constants.MOBILE_NUMBER_LENGTH.
     */
    private boolean areValuesProper() {
        LogUtil.i(TAG, "in areValuesProper");
        boolean isProper = true;
        try {
            List<EditText> editTexts = new ArrayList<>();
            editTexts.add(mETSrNoMU);
            editTexts.add(mEtTelDevNoTU);

            for (EditText editText : editTexts) {
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    editText.requestFocus();
                    editText.setError(mContext.getString(R.string.field_cannot_be_empty_label));
                    isProper = false;

                } else if (editText == mEtTelDevNoTU) {
                    if (Constants.MOBILE_NUMBER_LENGTH != editText.getText().toString().trim().length()) {   /***** Important Check for device number *******/
                        editText.requestFocus();
                        editText.setError(mContext.getString(R.string.mobile_number_invalid_label));
                        isProper = false;
                    }

                }
            }//end FOR



            // The hour meter is checked only while the field kit is on. The value needs exactly
            // one dot with one digit after it: 123.4 passes, while 123, 123.45, .5 and 12. each
            // fail with the same message.
            if (!IS_FIELD_KIT_SWITCH_OFF) {

                String hmvValue = mEtHourMeterValMU.getText().toString().trim();

                if (TextUtils.isEmpty(hmvValue)) {
                    mEtHourMeterValMU.requestFocus();
                    mEtHourMeterValMU.setError(mContext.getString(R.string.field_cannot_be_empty_label));
                    isProper = false;
                } else {
                    // hour meter value needs a dot with exactly one digit after it
                    if (hmvValue.endsWith(".") || hmvValue.startsWith(".")) {
                        mEtHourMeterValMU.requestFocus();
                        mEtHourMeterValMU.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                        isProper = false;
                    } else {

                        if (hmvValue.contains(".")) {
                            String tmpArr[] = hmvValue.split("\\.");
                            // A value such as 1.2.3 or 1..2 splits into three parts and fails
                            // here.
                            if (tmpArr.length == 2) {
                                if (tmpArr[1].length() > 1) {
                                    mEtHourMeterValMU.requestFocus();
                                    mEtHourMeterValMU.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                                    isProper = false;
                                }
                            } else {
                                mEtHourMeterValMU.requestFocus();
                                mEtHourMeterValMU.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                                isProper = false;
                            }
                        } else if (!hmvValue.contains(".")) {
                            mEtHourMeterValMU.requestFocus();
                            mEtHourMeterValMU.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                            isProper = false;
                        }

                    }

                    // The numeric check runs even after a format error, so its message can replace
                    // the earlier one: for 1.2.3 parseDouble throws and the field shows
                    // proper_value_needed. A value above
                    // Constants.MAX_THRESHING_OR_HOUR_METER_VALUE_ALLOWED also fails.
                    if (hmvValue.length() > 0) {
                        try {
                            if (Double.parseDouble(hmvValue) > Constants.MAX_THRESHING_OR_HOUR_METER_VALUE_ALLOWED) {
                                LogUtil.i(TAG, "wrong hmv value more than 999999");
                                mEtHourMeterValMU.requestFocus();
                                mEtHourMeterValMU.setError(mContext.getString(R.string.value_cant_b_more_than));
                                isProper = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mEtHourMeterValMU.requestFocus();
                            mEtHourMeterValMU.setError(mContext.getString(R.string.proper_value_needed));
                            isProper = false;
                        }
                    }


                }// else for hmv not empty ends here

            }

            LogUtil.i(TAG, "in areValuesProper. returning : " + isProper);
            return isProper;
        } catch (Exception e) {
            e.printStackTrace();
            return isProper;
        }
    }

    /**
     * Returns true, which blocks pairing, when the device number equals the serial number, the
     * dealer number in shared preferences, any stored customer's phone number, or another
     * machine's serial or device number. It also stores the trimmed field values in mDeviceNumber
     * and mSerialNumber, and any exception counts as a duplicate.
     */
    private boolean isNumDuplicate() {
        LogUtil.i(TAG, "in isNumDuplicate");
        try {
            mDeviceNumber = mEtTelDevNoTU.getText().toString().trim();
            mSerialNumber = mETSrNoMU.getText().toString().trim();

            // if number already exist as dealer number. also if done with any customer
            if ((mDeviceNumber).equals(mSerialNumber)) {
                mEtTelDevNoTU.setError(mResources.getString(R.string.numbers_equal_error));
                mETSrNoMU.setError(mResources.getString(R.string.numbers_equal_error));
                LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 0");
                return true;

            } else if (mDeviceNumber.equals(Utility.getDealerNoInSharedPrefs(mContext))) {
                mEtTelDevNoTU.setError(mResources.getString(R.string.toast_number_already_use_of_dealer));
                mEtTelDevNoTU.requestFocus();
                LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 1");
                return true;
            }

            getListCustPhoneNumberIncludingCurrentCustomer();
            if (mAllCustPhoneNumbers.contains(mDeviceNumber)) {
                mEtTelDevNoTU.setError(mResources.getString(R.string.number_exist_as_cust_mob_number));
                mEtTelDevNoTU.requestFocus();
                LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 2");
                return true;
            } else {
                // The message box is cleared once the device number has passed the dealer and
                // customer checks.
                mTvBottomMsgBoxMU.setText("");
                LogUtil.i(TAG, "in isNumDuplicate. now next will check for machines' tel dev no and serial no");
                getListMachineSerialDeviceNumberListExcludingSelfTractor();
                // The device number is looked up in both lists; a match in both gives the combined
                // message, otherwise the message names the list that matched.
                if (mAllMachinesSerialNumbers.contains(mEtTelDevNoTU.getText().toString().trim()) && mAllMachinesDeviceNumbers.contains(mEtTelDevNoTU.getText().toString().trim())) {
                    mEtTelDevNoTU.setError(mContext.getString(R.string.toast_serial_tele_device_number_duplicate));
                    mEtTelDevNoTU.requestFocus();
                    LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 3");
                    return true;
                } else if (mAllMachinesSerialNumbers.contains(mEtTelDevNoTU.getText().toString().trim())) {
                    mEtTelDevNoTU.setError(mContext.getString(R.string.toast_serial_number_duplicate));
                    mEtTelDevNoTU.requestFocus();
                    LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 4");
                    return true;
                } else if (mAllMachinesDeviceNumbers.contains(mEtTelDevNoTU.getText().toString().trim())) {
                    mEtTelDevNoTU.setError(mContext.getString(R.string.toast_tele_device_number_duplicate));
                    mEtTelDevNoTU.requestFocus();
                    LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 5");
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "in isNumDuplicate. Exception: " + e.getMessage());
            return true;
        }
        LogUtil.i(TAG, "in isNumDuplicate. at last, nothing matched, returning false");
        return false;

    }

    /**
     * Adds the serial and device numbers of every tractor except this one, compared by id, so its
     * own saved numbers do not count as duplicates, and of every combine, whose combine name goes
     * into the serial list.
     */
    private void getListMachineSerialDeviceNumberListExcludingSelfTractor() {
        LogUtil.i(TAG, "in getListMachineSerialDeviceNumberListExcludingSelf");
        ArrayList<Tractor> mAllTractors = mTractorDBUtils.getAllTractorsFromDB();
        ArrayList<Combine> mAllCombines = CombineDBUtils.getInstance(mContext).getAllCombinesFromDB();

        // A null list from either helper is skipped.
        if (mAllTractors != null) {

            for (int i = 0; i < mAllTractors.size(); i++) {
                Tractor tractor = mAllTractors.get(i);
                if (tractor.getTractor_id() != mSelectedTractor.getTractor_id()) {
                    mAllMachinesSerialNumbers.add(tractor.getSerial_no());
                    mAllMachinesDeviceNumbers.add(tractor.getTele_device_no());
                } else {
                    LogUtil.i(TAG, "same tractor, so not adding in list");
                }
            }
        }

        if (mAllCombines != null) {
            for (int i = 0; i < mAllCombines.size(); i++) {
                Combine combine = mAllCombines.get(i);
                mAllMachinesSerialNumbers.add(combine.getCombine_name());
                mAllMachinesDeviceNumbers.add(combine.getTele_device_no());
            }

        }
    }

    // checks the SMS permission before pairing
    private void pairClicked() {
        // if the device number is unchanged and the tractor is already paired, don't pair again
        if (mSelectedTractor.getTele_device_no().equals(mEtTelDevNoTU.getText().toString().trim()) && mSelectedTractor.getRegistration_status() != 0) {
            // Reached when the device number is unchanged and the stored registration_status is
            // not 0; no pairing starts.
            mEtTelDevNoTU.setError(mContext.getString(R.string.toast_tele_device_number_duplicate));
        } else {
            LogUtil.i(TAG, "in pairClicked");
            checkSMSPermission();

            // Runs right after checkSMSPermission returns, whether it continued, showed the
            // rationale or opened the system request; the button stays off for
            // Constants.MILLI_SEC_PAIR_BTN_WILL_DISABLE ms so repeated taps cannot start a second
            // pairing meanwhile.
            disablePairBtnFor3Sec();
        }
    }

    /**
     * Shows a one-button dialog whose OK returns RESULT_OK and closes the activity. Throwable is
     * caught after Exception, so an Error while building the dialog is only logged.
     */
    private void showPopUpForDeviceNoNotChanged() {
        try {
            LogUtil.d(TAG, "in showPopUpForDeviceNoNotChanged");
            final Dialog custDialogDeviceNoNotChange = new Dialog(mContext);
            custDialogDeviceNoNotChange.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custDialogDeviceNoNotChange.setContentView(R.layout.no_change_dialog);
            TextView tv_dialog_text = custDialogDeviceNoNotChange.findViewById(R.id.tv_dialog);
            tv_dialog_text.setText(mContext.getString(R.string.device_no_not_changed_pop_up_label));
            custDialogDeviceNoNotChange.show();

            Button btn_okay = custDialogDeviceNoNotChange.findViewById(R.id.btn_okay);
            btn_okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    custDialogDeviceNoNotChange.dismiss();
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        } catch (Throwable e) {
            LogUtil.e(TAG, "in catch Throwable in showPopUp");
        }

    }


    /**
     * Re-enables the button after the delay through the main handler; if posting throws, the
     * button is enabled right away so it is not left off.
     */
    private void disablePairBtnFor3Sec() {
        try {
            mPairBtn.setEnabled(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPairBtn.setEnabled(true);
                    LogUtil.i(TAG, "pair btn enable after 4 secs");
                }
            }, Constants.MILLI_SEC_PAIR_BTN_WILL_DISABLE);
        } catch (Exception e) {
            e.printStackTrace();
            mPairBtn.setEnabled(true);
        }
    }

    /**
     * With SEND_SMS granted it continues at once. Otherwise it shows the rationale dialog when the
     * system says one should be shown, or requests the permission directly; the grant result
     * arrives in onRequestPermissionsResult.
     */
    private void checkSMSPermission() {
        int permissionSendSMS = ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS);
        if (permissionSendSMS == PackageManager.PERMISSION_GRANTED) {

            continuePairClicked();
        } else {
            // The rationale flag is true after an earlier denial that did not block further
            // requests, so a first request goes straight to the system dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.SEND_SMS)) {
                LogUtil.i(TAG, "in checkSMSPermission. in shouldShowRequestPermissionRationale");
                showRequirePermissionPopUp();
            } else {
                LogUtil.i(TAG, "in checkSMSPermission. else shouldShowRequestPermissionRationale");
                requestPermission();
            }
        }
    }

    /**
     * Runs the checks and decides whether to send. A changed device number or ULSD setting updates
     * the record and sends; with nothing changed, an unpaired record sends and a paired one shows
     * pair_already_done; a failed update goes to checkWhyUpdateFailed.
     */
    private void continuePairClicked() {
        LogUtil.i(TAG, "in continuePairClicked");
        try {
            if (FLAG_IS_RUNNING) {
                // A running customer-registration wait from an earlier attempt is stopped before a
                // new one can start.
                mCountDownTimer.cancel();
            }
            // isNumDuplicate runs only when areValuesProper passes, and it fills mDeviceNumber and
            // mSerialNumber, which isValuesChanged and the sends use below.
            if (areValuesProper() && !isNumDuplicate()) {
                // Stored for sendSMSForRegistration, which routes the sequence by this text.
                selectedMachineVersion = machineVersionSpinner.getSelectedItem().toString();

                if (isValuesChanged()) {
                    LogUtil.i(TAG, "in continuePairClicked. values changed. updating");
                    boolean isUpdated = updateTractorInDb();
                    if (isUpdated) {
                        // With FLAG_QUERY_SEND_REQUIRED set the sequence is sent without looking
                        // at the stored registration status.
                        if (FLAG_QUERY_SEND_REQUIRED) {
                            sendSMSForRegistration();
                        } else {
                            if (mSelectedTractor.getRegistration_status() != 0) {
                                LogUtil.i(TAG, "in continuePairClicked. all values same as old. Already paired toast showing");
                                Toast.makeText(mContext, mContext.getString(R.string.changes_saved), Toast.LENGTH_LONG).show();
                            } else {
                                sendSMSForRegistration();
                            }
                        }

                    } else {
                        // Called when updateTractor changed no row; it only explains the failure
                        // with a toast and a field error.
                        checkWhyUpdateFailed();
                    }
                } else if (mSelectedTractor.getRegistration_status() == 0) {
                    LogUtil.i(TAG, "in continuePairClicked. No value change, but REGISTRATION_UNSUCCESSFUL so sending query");
                    sendSMSForRegistration();
                } else {
                    LogUtil.i(TAG, "in continuePairClicked. No value change. Also REGISTRATION_SUCCESSFUL");
                    Toast.makeText(mContext, mResources.getString(R.string.pair_already_done), Toast.LENGTH_SHORT).show();
                }
            } else {
                LogUtil.i(TAG, "in continuePairClicked. Validity Check not passed");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the stored record with the captured field values and the ULSD flag, and writes each
     * difference into mSelectedTractor before any database write, so the record in memory is
     * already changed even if the update later fails. Returns whether anything changed.
     */
    private boolean isValuesChanged() {
        LogUtil.i(TAG, "in isValuesChanged");
        boolean valuesChanged = false;
        FLAG_QUERY_SEND_REQUIRED = false;

        try {
            if (!mSelectedTractor.getSerial_no().equals(mSerialNumber)) {
                LogUtil.i(TAG, "in isValuesChanged. mSerialNumber diff. returning false");
                valuesChanged = true;
                mSelectedTractor.setSerial_no(mSerialNumber);

            }
            if (!mSelectedTractor.getTele_device_no().equals(mDeviceNumber)) {
                LogUtil.i(TAG, "in isValuesChanged. mDeviceNumber diff. returning false");
                valuesChanged = true;
                mSelectedTractor.setTele_device_no(mDeviceNumber);
                // A new device number makes the record unpaired, so the whole SMS sequence has to
                // run again.
                mSelectedTractor.setRegistration_status(0);
                FLAG_QUERY_SEND_REQUIRED = true;
            }

                if(IS_ULSD_SWITCH_ON){
                    //ULSD is opt in
                    LogUtil.i(TAG, "Current value of ULSD "+IS_ULSD_SWITCH_ON);
                    LogUtil.i(TAG, "in areValuesChanged. mSwitchULSDFuelSender currently checked");
                    if (mSelectedTractor.getIsULSDFuelSenderOn() != 1) {
                        LogUtil.i(TAG, "but previously not checked, so there's change. set valuesChanged = true");
                        valuesChanged = true;
                        mSelectedTractor.setIsULSDFuelSenderOn(1);
                        // Turning ULSD on stores I12 status 0, so sendSMSForRegistration sends I12
                        // for the one_and_four_above version; turning it off stores -1 below.
                        mSelectedTractor.setI12SmsStatus(0);
                        FLAG_QUERY_SEND_REQUIRED = true;
                    } else {
                        LogUtil.i(TAG, "and also previously was checked. so no change");
                    }

                }else {
                    //ULSD is opt out
                    LogUtil.i(TAG, "in areValuesChanged. mSwitchULSDFuelSender currently not checked");
                    if (mSelectedTractor.getIsULSDFuelSenderOn() != 0) {
                        LogUtil.i(TAG, "but previously checked, so there's change. set valuesChanged = true");
                        valuesChanged = true;
                        mSelectedTractor.setIsULSDFuelSenderOn(0);
                        mSelectedTractor.setI12SmsStatus(-1);
                        FLAG_QUERY_SEND_REQUIRED = true;
                    } else {
                        LogUtil.i(TAG, "and also previously was not checked. so no change");
                    }

                }

            LogUtil.i(TAG, "in isValuesChanged. at End, returning : " + valuesChanged);
            return valuesChanged;
        } catch (Exception e) {
            e.printStackTrace();
            return valuesChanged;
        }
    }

    private void requestPermission() {
        // The request code comes back in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.SEND_SMS}, Constants.PERMISSIONS_REQUEST_SEND_SMS_TRACTOR);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the SEND_SMS request code is handled; other codes, such as the one used by
        // requestReadPhoneState, fall through with no action. A denied or empty result finishes
        // the activity.
        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_SEND_SMS_TRACTOR: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i(TAG, "SMS permission was granted");
                    continuePairClicked();

                } else { // permission denied
                    LogUtil.w(TAG, "SMS permission denied. in else in onRequestPermissionsResult. Finishing activity");
                    finish();
                }
                break;
            }

        }
    }

    /**
     * Explains why SMS permission is needed. The btn_no_iam_sure button dismisses the dialog and
     * asks for the permission again; btn_yes_retry cancels it and finishes the activity.
     */
    private void showRequirePermissionPopUp() {
        try {
            LogUtil.i(TAG, "in showRequirePermissionPopUp");
            final Dialog custDialogRequirePermission = new Dialog(mContext);
            custDialogRequirePermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custDialogRequirePermission.setContentView(R.layout.require_permission_dialog);

            TextView tvDialogMessage = (TextView) custDialogRequirePermission.findViewById(R.id.tv_dialog_message);

            tvDialogMessage.setText(mContext.getString(R.string.require_permission_text));

            custDialogRequirePermission.show();

            Button btnNoIamSure = (Button) custDialogRequirePermission.findViewById(R.id.btn_no_iam_sure);
            Button btnYesRetry = (Button) custDialogRequirePermission.findViewById(R.id.btn_yes_retry);

            btnNoIamSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog YES clicked" );
                    custDialogRequirePermission.dismiss();
                    requestPermission();
                }
            });
            btnYesRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                    custDialogRequirePermission.cancel();
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when updateTractor reports at least one changed row; zero rows and an
     * exception both give false.
     */
    private boolean updateTractorInDb() {
        try {
            LogUtil.i(TAG, "in updateTractorInDb");

            long updatedRows = mTractorDBUtils.updateTractor(mSelectedTractor);

            if (updatedRows < 1) {
                return false;
            } else {
                LogUtil.i(TAG, "in updateTractorInDb. in else. tractor in DB updated");
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the machine lists filled by isNumDuplicate in the same click to say which number
     * clashes: serial and device both found gives the combined message on the device field, the
     * serial alone marks the serial field, the device alone marks the device field. With no match
     * only the log line is written.
     */
    private void checkWhyUpdateFailed() {
        try {
            LogUtil.i(TAG, "in checkWhyUpdateFailed. in if. update Failed");

            Toast errorMsgToast = null;

            if (mAllMachinesSerialNumbers.contains(mSerialNumber)) {
                if (mAllMachinesDeviceNumbers.contains(mDeviceNumber)) {
                    errorMsgToast = Toast.makeText(mContext,
                            mContext.getString(R.string.toast_serial_tele_device_number_duplicate),
                            Toast.LENGTH_LONG);
                    mEtTelDevNoTU.setError(mContext.getString(R.string.duplicate_field_label));
                    mEtTelDevNoTU.requestFocus();
                } else {
                    errorMsgToast = Toast.makeText(mContext,
                            mContext.getString(R.string.toast_serial_number_duplicate),
                            Toast.LENGTH_LONG);
                    mETSrNoMU.setError(mContext.getString(R.string.duplicate_field_label));
                    mETSrNoMU.requestFocus();
                }
            } else if (mAllMachinesDeviceNumbers.contains(mDeviceNumber)) {
                errorMsgToast = Toast.makeText(mContext,
                        mContext.getString(R.string.toast_tele_device_number_duplicate),
                        Toast.LENGTH_LONG);
                mEtTelDevNoTU.setError(mContext.getString(R.string.duplicate_field_label));
                mEtTelDevNoTU.requestFocus();
            }

            if (errorMsgToast != null) {
                errorMsgToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                errorMsgToast.show();
            }

            LogUtil.i(TAG, "Failed to insert Tractor Details");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the phone number of every stored customer, this tractor's own customer included; a
     * null result from the database is only logged.
     */
    private void getListCustPhoneNumberIncludingCurrentCustomer() {
        try {
            ArrayList<Customer> listAllCustomers = mCustomerDBUtils.getAllCustomersFromDB();

            if (listAllCustomers != null) {
                for (int i = 0; i < listAllCustomers.size(); i++) {
                    LogUtil.i("size", listAllCustomers.size() + listAllCustomers.get(i).getCust_name() + " " +
                            listAllCustomers.get(i).getCust_phone_no());
                    mAllCustPhoneNumbers.add(listAllCustomers.get(i).getCust_phone_no());
                }
            } else {
                LogUtil.i(TAG, "Database is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the first SMS of the pairing. For the one_and_four_above version, dealer status other
     * than 1 sends the BeforeI12 dealer Q1, dealer status 1 with I12 status other than 1 sends
     * I12, and both done sends the customer Q1. Other versions send only the customer Q1. Example:
     * an edited record with dealer status 2 starts with the dealer Q1.
     */
    private void sendSMSForRegistration() {
        try {
            LogUtil.i(TAG, "in sendSMSForRegistration");
            LogUtil.v(TAG, "in sendSMSForRegistration. in IS_FIELD_KIT_OFF + IS_ULSD_SWITCH_ON, SelectedTractor.getI12SmsStatus():"
                    + mSelectedTractor.getI12SmsStatus());

            if (selectedMachineVersion.equals(getString(R.string.one_and_four_above))) {
                // Pair with dealer first, then send I12, then pair with customer (Q1)
                int iRegisterStatusWithDealer = mSelectedTractor.getRegisterStatusWithDealer();

                if (iRegisterStatusWithDealer != 1) {
                    LogUtil.v(TAG, "in sendSMSForRegistration. in IS_FIELD_KIT_OFF + IS_ULSD_SWITCH_ON." +
                            " getRegisterStatusWithDealer not SUCCESSFUL(Not 1). So pairing with dealer-BeforeI12");

                    sendQ1SmsForDealerNoPairTractor_BeforeI12();

                } else {
                    int iI12SmsStatus = mSelectedTractor.getI12SmsStatus();
                    if (iI12SmsStatus != 1) {
                        LogUtil.v(TAG, "in sendSMSForRegistration. in IS_FIELD_KIT_OFF + IS_ULSD_SWITCH_ON." +
                                " getI12SmsStatus not SUCCESSFUL(1) i.e. sending info not complete. So pairing with customer-Q1");

                        // Reset to -1 so AsyncI12SMS waits for a new reply.
                        ETController.getInstance().setFlagI12Status(-1);

                        sendI12SMS();
                    } else {
                        LogUtil.v(TAG, "in sendSMSForRegistration. in IS_FIELD_KIT_OFF + IS_ULSD_SWITCH_ON." +
                                " getI12SmsStatus SUCCESSFUL(1), so first I12 first & then Q1");

                        sendQ1SmsForCustNoToPairTractor();
                    }

                }
            } else {
                // only Q1 SMS
                LogUtil.v(TAG, "in sendSMSForRegistration. in IS_FIELD_KIT_OFF + IS_ULSD_SWITCH_ON." +
                        " getI12SmsStatus SUCCESSFUL(1), so first I12 first & then Q1");

                sendQ1SmsForCustNoToPairTractor();
            }

            // The text fields are locked once a sequence starts, so the numbers cannot be edited
            // while replies for them are pending.
            mEtTelDevNoTU.setEnabled(false);
            mETSrNoMU.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends Q1= followed by the dealer number, date, time without seconds and time zone, comma
     * separated, to the tractor's device number, then opens the dealer dialog and starts the
     * 15-second not-sent timer.
     */
    private void sendQ1SmsForDealerNoPairTractor_BeforeI12() {
        try {
            LogUtil.v(TAG, "in sendQ1SmsForDealerNoPairTractor_BeforeI12. in dealer pair not complete");
            // if reached here means dealer pair not completed. So pair with dealer.
            //SEND Q1 to dealer
            Intent intentSend = new Intent("BROADCAST_SMS_SENT_DEALER_BeforeI12");
            // PendingIntents are told apart by their intent action, so every send here can share
            // request code 0.
            PendingIntent pendingIntentSMSSend = PendingIntent.getBroadcast(mContext, 0, intentSend, 0);

            Intent intentDelv = new Intent("BROADCAST_SMS_DELIVER_DEALER_BeforeI12");
            final PendingIntent pendingIntentSMSDelv = PendingIntent.getBroadcast(mContext, 0, intentDelv, 0);

            String smsMessage = "Q1=" +
                    Utility.getDealerNoInSharedPrefs(mContext) + ","
                    + DateTimeUtils.getCurrentDate() + ","
                    + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + ","
                    + DateTimeUtils.getCurrentTimeZone();

            String tel_device_no = mSelectedTractor.getTele_device_no();

            // The sent result comes back as a broadcast on the main thread after this method
            // returns, so the dialog and task set next are in place when smsSentDealer_BeforeI12
            // runs.
            SMSUtils.sendSMS(tel_device_no, null, smsMessage, pendingIntentSMSSend, pendingIntentSMSDelv);

            DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mSelectedTractor);
            showProgressDialog(dealerRegisterTaskTractor, mContext.getString(R.string.registering_with_dealer));
            startCountDownTimer15Sec(dealerRegisterTaskTractor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same message and dialog as the BeforeI12 variant, but its results go to
     * smsSentReceiverDealer and smsDeliverDealer, whose success path continues with I10.
     */
    private void sendQ1SmsForDealerNoPairTractor() {
        try {
            LogUtil.v(TAG, "in sendQ1SmsForDealerNoPairTractor. in dealer pair not complete");
            // if reached here means dealer pair not completed. So pair with dealer.
            //SEND Q1 to dealer
            Intent intentSend = new Intent("BROADCAST_SMS_SENT_DEALER");
            PendingIntent pendingIntentSMSSend = PendingIntent.getBroadcast(mContext, 0, intentSend, 0);

            Intent intentDelv = new Intent("BROADCAST_SMS_DELIVER_DEALER");
            final PendingIntent pendingIntentSMSDelv = PendingIntent.getBroadcast(mContext, 0, intentDelv, 0);

            String smsMessage = "Q1=" +
                    Utility.getDealerNoInSharedPrefs(mContext) + ","
                    + DateTimeUtils.getCurrentDate() + ","
                    + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + ","
                    + DateTimeUtils.getCurrentTimeZone();

            String tel_device_no = mSelectedTractor.getTele_device_no();

            SMSUtils.sendSMS(tel_device_no, null, smsMessage, pendingIntentSMSSend, pendingIntentSMSDelv);

            DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mSelectedTractor);
            showProgressDialog(dealerRegisterTaskTractor, mContext.getString(R.string.registering_with_dealer));
            startCountDownTimer15Sec(dealerRegisterTaskTractor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends Q1= followed by the tractor's customer phone number, date, time without seconds and
     * time zone to the device number, then opens the customer dialog and the 15-second timer;
     * smsSentReceiverCust takes over once the send is confirmed.
     */
    private void sendQ1SmsForCustNoToPairTractor() {
        try {
            LogUtil.v(TAG, "in sendQ1SmsForCustNoToPairTractor");

            //SEND Q1 to customer.
            Intent intentSend = new Intent("BROADCAST_SMS_SENT_CUST");
            PendingIntent pendingIntentSMSSend = PendingIntent.getBroadcast(mContext, 0, intentSend, 0);

            Intent intentDelv = new Intent("BROADCAST_SMS_DELIVER_CUST");
            final PendingIntent pendingIntentSMSDelv = PendingIntent.getBroadcast(mContext, 0, intentDelv, 0);

            String smsMessage = "Q1=" +
                    mSelectedTractor.getCust_phone_no() + ","
                    + DateTimeUtils.getCurrentDate() + ","
                    + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + ","
                    + DateTimeUtils.getCurrentTimeZone();

            LogUtil.v(TAG, "in sendQ1SmsForCustNoToPairTractor. sending SMS: " + smsMessage);

            String tel_device_no = mSelectedTractor.getTele_device_no();

            SMSUtils.sendSMS(tel_device_no, null, smsMessage, pendingIntentSMSSend, pendingIntentSMSDelv);

            // A customer number of zeros means the tractor is being unregistered
            if (mSelectedTractor.getCust_phone_no().contains("0000000000")) {
                // The task type decides which code can close this dialog: mTractorUnpairedBR uses
                // the unregister type, while the registration timer and mTractorRegisteredBR use
                // the register type.
                TractorUnRegisterTask tractorUnRegisterTask = new TractorUnRegisterTask(mSelectedTractor);
                showProgressDialog(tractorUnRegisterTask, mContext.getString(R.string.registering_with_customer));
                startCountDownTimer15Sec(tractorUnRegisterTask);
            } else {
                TractorRegisterTask tractorRegisterTask = new TractorRegisterTask(mSelectedTractor);
                showProgressDialog(tractorRegisterTask, mContext.getString(R.string.registering_with_customer));
                startCountDownTimer15Sec(tractorRegisterTask);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the device field error on each edit; the other two callbacks do nothing.
     */
    private void addTextWatcherToEditTextTeleDeviceNumberEditText() {
        mEtTelDevNoTU.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                // this space intentionally left blank
            }

            public void afterTextChanged(Editable s) {
                mEtTelDevNoTU.setError(null);
            }
        });
    }

    /**
     * Removes the not-registered markers from both fields when customer registration succeeds.
     */
    private void clearErrorIndicatingNotSuccessful() {
        mEtTelDevNoTU.setError(null);
        mETSrNoMU.setError(null);
    }

    /**
     * Marks both fields as not registered; used in initUI for an unpaired record and whenever a
     * registration attempt fails.
     */
    private void setErrorIndicatingNotSuccessful() {
        mEtTelDevNoTU.setError(mResources.getString(R.string.not_registered_label));
        mETSrNoMU.setError(mResources.getString(R.string.not_registered_label));
    }

    /**
     * Cancels the customer-registration timer at once and again through the main handler; the
     * posted cancel runs after the current callback returns, which covers a call made from inside
     * onTick. cancel() does not reset FLAG_IS_RUNNING, so later calls just cancel the same timer
     * again.
     */
    private void cancelTimer() {
        LogUtil.i(TAG, "in cancelTimer");

        try {
            if (FLAG_IS_RUNNING) {
                mCountDownTimer.cancel();
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (FLAG_IS_RUNNING) {
                            mCountDownTimer.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishActivityAfterSomeTime() {
        // Disabled first so no new pairing can start during the 5000 ms wait before
        // mRunnableFinishActivity runs.
        mPairBtn.setEnabled(false);
        LogUtil.i(TAG, "in finishActivityAfterSomeTime");
        // The message set just before stays on screen until mRunnableFinishActivity returns
        // RESULT_OK after Constants.MILI_SEC_BEFORE_FINISH ms.
        mHandler.postDelayed(mRunnableFinishActivity, Constants.MILI_SEC_BEFORE_FINISH);
    }

    /**
     * Registers the ten context receivers for SMS sent and delivered results. onStop unregisters
     * them, so a result that arrives while the activity is stopped is not seen here, and the
     * 15-second timer then reports the message as not sent.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            LogUtil.i(TAG, "in inOnStart. all 4 Cust-Dealer sent-deliver Registered");
            registerReceiver(smsSentReceiverCust, new IntentFilter("BROADCAST_SMS_SENT_CUST"));
            registerReceiver(smsDeliverCust, new IntentFilter("BROADCAST_SMS_DELIVER_CUST"));
            registerReceiver(smsSentReceiverDealer, new IntentFilter("BROADCAST_SMS_SENT_DEALER"));
            registerReceiver(smsDeliverDealer, new IntentFilter("BROADCAST_SMS_DELIVER_DEALER"));

            registerReceiver(smsSentI10, new IntentFilter("BROADCAST_SMS_SENT_I"));
            registerReceiver(smsDeliverI10, new IntentFilter("BROADCAST_SMS_DELIVER_I"));
            registerReceiver(smsSentDealer_BeforeI12, new IntentFilter("BROADCAST_SMS_SENT_DEALER_BeforeI12"));
            registerReceiver(smsDeliverDealer_BeforeI12, new IntentFilter("BROADCAST_SMS_DELIVER_DEALER_BeforeI12"));

            registerReceiver(smsSentI12, new IntentFilter("BROADCAST_SMS_SENT_I12"));
            registerReceiver(smsDeliverI12, new IntentFilter("BROADCAST_SMS_DELIVER_I12"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the same ten receivers that onStart registered.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            LogUtil.i(TAG, "in onStop. all 4 Cust-Dealer sent-deliver unRegistered");
            unregisterReceiver(smsSentReceiverCust);
            unregisterReceiver(smsDeliverCust);
            unregisterReceiver(smsSentReceiverDealer);
            unregisterReceiver(smsDeliverDealer);

            unregisterReceiver(smsSentI10);
            unregisterReceiver(smsDeliverI10);
            unregisterReceiver(smsSentDealer_BeforeI12);
            unregisterReceiver(smsDeliverDealer_BeforeI12);
            unregisterReceiver(smsSentI12);
            unregisterReceiver(smsDeliverI12);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters every local broadcast receiver the steps may have registered, and dismisses a
     * showing progress dialog so it is not left attached to the destroyed activity's window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LogUtil.i(TAG, "in onDestroy. mTractorRegisteredBR, mTractorRegisteredBR mISuccessBR mIReceivedWrongHMVBR " +
                    "mI10FailBR unRegistered");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mTractorRegisteredBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDealerRegisteredBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDealerRegisteredBR_BeforeI12);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mISuccessBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI12SuccessBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mIReceivedWrongHMVBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI12ReceivedWrongHMVBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI12FailBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI10FailBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegisteredFail);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mTractorUnpairedBR);

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                LogUtil.d(TAG, "in onDestroy. mProgressDialog.dismiss calling");
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the serial field error on each edit.
     */
    private void addTextWatcherToeditTextSerialNumberEditText() {
        mETSrNoMU.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mETSrNoMU.setError(null);

            }
        });
    }

    /**
     * Enables both text fields and shows the pair button; callers turn some fields off again
     * afterwards.
     */
    private void enableAllFields() {
        mEtTelDevNoTU.setEnabled(true);
        mETSrNoMU.setEnabled(true);
        mPairBtn.setVisibility(View.VISIBLE);
    }

    //**************** back press handling ************************************
    @Override
    public void onBackPressed() {
        // While editing, back asks whether to save instead of leaving.
        LogUtil.i(TAG, "in onBackPressed");
        if (FLAG_BACK_NOT_ALLOWED) {
            LogUtil.i(TAG, "in FLAG_BACK_NOT_ALLOWED");
            showPopUp();
        } else {
            LogUtil.i(TAG, "in onBackPressed.in else");
            super.onBackPressed();
        }
    }

    /**
     * Save prompt on back: yes runs pairClicked, the full save-and-pair path; no returns RESULT_OK
     * and finishes without saving.
     */
    private void showPopUp(){
        try {
            LogUtil.d(TAG, "in showPopUp");
            final Dialog custDialogSettingSave = new Dialog(mContext);
            custDialogSettingSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custDialogSettingSave.setContentView(R.layout.save_dialog_back_press);
            TextView tvDialog = (TextView) custDialogSettingSave.findViewById(R.id.tv_dialog);
            tvDialog.setText(mContext.getString(R.string.machine_back_pressed_pop_up_label));
            custDialogSettingSave.show();

            final Button yesButton = (Button) custDialogSettingSave.findViewById(R.id.btn_yes_setting_save);
            Button noButton = (Button) custDialogSettingSave.findViewById(R.id.btn_no_setting_save);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    custDialogSettingSave.dismiss();
                    pairClicked();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    custDialogSettingSave.dismiss();
                    Intent result = new Intent();
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            LogUtil.e(TAG, "in catch Throwable in showPopUp");
        }
    }

    //****************** Registration reply handling ********************************
    private void startRegistrationCountdownTimer() {
        // Each tick adds 0.8333333, which is 100/120, to the progress, so 120 ticks fill the bar,
        // and reads ETController.Q1_RESPONSE_TRACTOR_REGISTER: -1 means no reply yet, 1 stores
        // success and schedules the finish, 0 stores failure and shows smsStatusMsg. The total
        // time and tick length come from Constants.
        LogUtil.i(TAG, "in startRegistrationCountdownTimer");
        try{
            mCountDownTimer = new CountDownTimer(Constants.TOTAL_WAIT_MILLI_SEC_CUST_PAIR, Constants.ON_TICK_INTERVAL_MILLI_SEC_CUST_REGISTER) {
                @Override
                public void onTick(long millisUntilFinished) {
                    FLAG_IS_RUNNING = true;
                    pdProgress = pdProgress + 0.8333333F;
                    mProgressDialog.setProgress((int) pdProgress);
                    // Any reply other than -1 ends the wait: FLAG_MSG_NOT_RECEIVED is cleared so
                    // onFinish does nothing, and the timer is cancelled below.
                    if(ETController.Q1_RESPONSE_TRACTOR_REGISTER!=-1){
                        FLAG_MSG_NOT_RECEIVED = false;
                        if(ETController.Q1_RESPONSE_TRACTOR_REGISTER==1){
                            // On success the record becomes registered and not unpaired, with I10
                            // status 0 and I12 status -1.
                            mSelectedTractor.setRegistration_status(1);
                            mSelectedTractor.setUnpair_status(0);
                            mSelectedTractor.setRegisterStatusWithDealer(2); // registration successful
                            mSelectedTractor.setISmsStatus(0);
                            mSelectedTractor.setI12SmsStatus(-1);
                            if(mTractorDBUtils.updateTractor(mSelectedTractor)<1){
                                LogUtil.i(TAG, "in onTick. REGISTRATION_SUCCESSFUL status failed to update in DB");
                            }
                            clearErrorIndicatingNotSuccessful();
                            FLAG_BACK_NOT_ALLOWED = false;
                            LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false");
                            TractorRegisterTask task = new TractorRegisterTask(mSelectedTractor);
                            cancelProgressDialog(task);
                            cancelTimer();
                            mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_customer));
                            finishActivityAfterSomeTime();
                        } else if(ETController.Q1_RESPONSE_TRACTOR_REGISTER == 0){
                            // On a failed reply the record stays unpaired and back is blocked, so
                            // leaving prompts to retry the pairing.
                            mSelectedTractor.setRegistration_status(0);
                            if(mTractorDBUtils.updateTractor(mSelectedTractor)<1){
                                LogUtil.i(TAG, "in onTick. REGISTRATION_UNSUCCESSFUL status failed to update in DB");
                            }
                            setErrorIndicatingNotSuccessful();
                            FLAG_BACK_NOT_ALLOWED = true;
                            LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made true");
                            TractorRegisterTask task = new TractorRegisterTask(mSelectedTractor);
                            cancelProgressDialog(task);
                            cancelTimer();
                            LogUtil.w(TAG, "in else. smsStatusMsg is "+smsStatusMsg);
                            mTvBottomMsgBoxMU.setText(smsStatusMsg);
                        }
                        // Cancelled directly and again through the handler, the same way
                        // cancelTimer does it.
                        mCountDownTimer.cancel();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCountDownTimer.cancel();
                            }
                        });
                    } else{
                        FLAG_MSG_NOT_RECEIVED = true;
                    }
                }

                @Override
                public void onFinish() {
                    FLAG_IS_RUNNING = false;
                    if(FLAG_MSG_NOT_RECEIVED){
                        try {
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTractorRegisteredBR);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "in catch in onFinish. Finally msg not received");
                            e.printStackTrace();
                        }
                        LocalBroadcastManager.getInstance(mContext).registerReceiver(mTractorRegisteredBR, new IntentFilter("com_jd_dealer.ACTION_MACHINE_REGISTERED"));
                        LogUtil.i(TAG, "in onFinish. Finally msg not received");
                        mSelectedTractor.setRegistration_status(0);
                        if(mTractorDBUtils.updateTractor(mSelectedTractor)<1){
                            LogUtil.i(TAG, "in onFinish. REGISTRATION_UNSUCCESSFUL status failed to update on DB");
                        }
                        // Back stays allowed after a timeout, while a failed reply blocks it.
                        setErrorIndicatingNotSuccessful();
                        FLAG_BACK_NOT_ALLOWED = false;
                        LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false");
                        cancelTimer();
                        TractorRegisterTask task = new TractorRegisterTask(mSelectedTractor);
                        cancelProgressDialog(task);
                        if(CUST_REGISTER_SMS_DELIVERED) {
                            mTvBottomMsgBoxMU.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                        }else{
                            mTvBottomMsgBoxMU.setText(mContext.getString(R.string.out_of_coverage_label_tractor));
                        }
                    }
                }
            }.start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // zero_to_three enables only the field-kit switch, one_and_four_above enables both
        // switches, and any other entry disables both.
        if (machineVersionArrayList.get(position).equals(getString(R.string.zero_to_three))){
            mSwitchFieldKit.setEnabled(true);
            mSwitchULSDFuelSender.setEnabled(false);
        } else if(machineVersionArrayList.get(position).equals(getString(R.string.one_and_four_above))){
            mSwitchULSDFuelSender.setEnabled(true);
            mSwitchFieldKit.setEnabled(true);
        } else{
            mSwitchULSDFuelSender.setEnabled(false);
            mSwitchFieldKit.setEnabled(false);
        }
    }

    //****************** SMS SENDING PART *****************************************************************
    private void sendI10SMS() {
        // Sends I10= followed by the hour meter text with its dot removed, so 123.4 becomes
        // I10=1234; with the field kit on, areValuesProper allows only one digit after the dot, so
        // the sent value is the reading times ten.
        try {
            String hourMeterVal = mEtHourMeterValMU.getText().toString().trim();
            hourMeterVal = hourMeterVal.replace(".", "");
            PendingIntent sentI = PendingIntent.getBroadcast(mContext, 0, new Intent("BROADCAST_SMS_SENT_I"), 0);
            PendingIntent deliveredI = PendingIntent.getBroadcast(mContext, 0, new Intent("BROADCAST_SMS_DELIVER_I"), 0);
            String message = "I10=" + hourMeterVal;
            // mDeviceNumber is the value captured by isNumDuplicate, not the stored record's
            // number.
            SMSUtils.sendSMS(mDeviceNumber, null, message, sentI, deliveredI);
            I10TaskTractor task = new I10TaskTractor(mSelectedTractor);
            showProgressDialog(task, mContext.getString(R.string.sending_information));
            startCountDownTimer15Sec(task);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sendI12SMS() {
        try {
            // Sends I12=1 with ULSD on and I12=0 with it off to mDeviceNumber, then opens the
            // dialog and the 15-second timer; the callers set the I12 flag to -1 first.
            LogUtil.v(TAG, "in sendISMS. sending I12");
            PendingIntent sentI12 = PendingIntent.getBroadcast(mContext, 0, new Intent("BROADCAST_SMS_SENT_I12"), 0);
            PendingIntent deliveredI12 = PendingIntent.getBroadcast(mContext, 0, new Intent("BROADCAST_SMS_DELIVER_I12"), 0);
            String message = IS_ULSD_SWITCH_ON ? "I12=1" : "I12=0";
            SMSUtils.sendSMS(mDeviceNumber, null, message, sentI12, deliveredI12);
            I12TaskTractor taskTractor = new I12TaskTractor(mSelectedTractor);
            showProgressDialog(taskTractor, mContext.getString(R.string.sending_information));
            startCountDownTimer15Sec(taskTractor);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    //***************** progress dialog *******************************************************
    private void showProgressDialog(Task task, String msg) {
        // Creates a fresh non-cancelable horizontal dialog, resets pdProgress to 0, stores the
        // task type as this tractor's waiting task through Utility and remembers the task for
        // cancelProgressDialog. Nothing is shown while the activity is finishing.
        LogUtil.i(TAG, "in showProgressDialog");
        try {
            // mContext is this activity, so the cast always succeeds.
            if (!((Activity) mContext).isFinishing()) {
                mProgressDialog = new ProgressDialog(new ContextThemeWrapper(mContext, androidx.appcompat.R.style.Theme_AppCompat_Dialog));
                pdProgress = 0;
                LogUtil.i(TAG, "in showProgressDialog pdProgress 0 if. pdProgress: " + pdProgress);
                // set message of the dialog
                if (msg == null) {
                    mProgressDialog.setMessage(mContext.getString(R.string.progress_dialog_msg));
                } else {
                    mProgressDialog.setMessage(msg);
                }
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setCancelable(false);
                // set style
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgress(0);
                // Null formats hide the number and percent labels, leaving only the bar.
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setProgressPercentFormat(null);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setTitle(mContext.getString(R.string.progress_dialog_title));
                LogUtil.i(TAG, "in showProgressDialog. id: " + task.getMachine().getTractor_id() + "...... task.getType().toString(): " + task.getType().toString());
                // The delivery receivers check this waiting task before changing the dialog text.
                Utility.setWaitingTask(mContext, task.getMachine().getTractor_id(), task.getType().toString());
                mProgressDialogTask = task;

                mProgressDialog.show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog only when the task equals the one stored by showProgressDialog and the
     * dialog is showing; then it resets pdProgress and removes the task. An equal task with a
     * hidden dialog leaves the task in place.
     */
    private void cancelProgressDialog(final Task task) {
        LogUtil.i(TAG, "in cancelProgressDialog");
        try {
            if (!((Activity) mContext).isFinishing()) {
                if (task.equals(mProgressDialogTask)) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        pdProgress = 0.0F;
                        mProgressDialog.cancel();
                        task.removeTask(task);
                        LogUtil.i(TAG, "in cancelProgressDialog. in if, task removed");
                    }
                } else {
                    LogUtil.i(TAG, "PD not canceled as tasks are different");
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    // 15sec timeout waiting for the SMS sent confirmation
    private void startCountDownTimer15Sec(final Task task) {
        // Cleared so a confirmation from an earlier send does not count. The timer runs 15000 ms
        // with 1000 ms ticks that do nothing; at the end, if no sent receiver has set
        // FLAG_SMS_SENT, the message box shows data_not_sent_label and this task's dialog is
        // closed.
        FLAG_SMS_SENT = false;
        mCountDownTimer15Sec = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                cancel();
                //if at the end of the 15sec count the SMS is still not sent, report it and close the dialog
                if(!FLAG_SMS_SENT){
                    mTvBottomMsgBoxMU.setText(getString(R.string.data_not_sent_label));
                    cancelProgressDialog(task);
                }
            }
        }.start();
    }

    //************************ Network checking check dialog ****************************************

    private boolean isNetworkAvailable() {
        // A ready SIM is required. On Android O and later the service state must also be
        // STATE_IN_SERVICE, which needs READ_PHONE_STATE; without it the permission is requested
        // and false is returned, so the user presses pair again after granting. Before O a ready
        // SIM is enough.
        boolean isSIMState_NETWORK_READY_FLAG = false;

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestReadPhoneState();
                } else {
                    if (telephonyManager.getServiceState().getState() == ServiceState.STATE_IN_SERVICE) {
                        isSIMState_NETWORK_READY_FLAG = true;
                    }
                }
            } else {
                isSIMState_NETWORK_READY_FLAG = true;
            }
        } else {
            isSIMState_NETWORK_READY_FLAG = false;
        }
        return isSIMState_NETWORK_READY_FLAG;
    }

    private void requestReadPhoneState() {
        String[] permissionRequest = {Manifest.permission.READ_PHONE_STATE};
        // Asks for READ_PHONE_STATE so isNetworkAvailable can read the service state on a later
        // click.
        ActivityCompat.requestPermissions(mActivity, permissionRequest, Constants.PERMISSIONS_READ_PHONE_STATE);
    }

    //************************CUSTOMISED DIALOG Network checker ************************************
    private void showCustNetworkDialog(Context context, String strMessage, int typeDataNetwork) {
        // Type 1, passed when airplane mode is on, shows a Yes button for settings beside a No
        // button of equal weight; type 0 hides Yes and lets the OK button fill the row with weight
        // 2.
        LogUtil.i(TAG, "in showCustNetworkDialog");

        final Dialog custDialogDataConn = new Dialog(context);
        custDialogDataConn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custDialogDataConn.setContentView(R.layout.data_conn_on_dialog);
        custDialogDataConn.show();

        final Button mButton_dataConnOk = (Button) custDialogDataConn.findViewById(R.id.btn_no);
        final Button mButton_dataConnYes = (Button) custDialogDataConn.findViewById(R.id.btn_yes);
        TextView msg = (TextView) custDialogDataConn.findViewById(R.id.tv_dialog);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        // type 1: data network off, offer to open the settings
        if (typeDataNetwork == 1) {
            mButton_dataConnYes.setVisibility(View.VISIBLE);
            mButton_dataConnOk.setText(R.string.no_label);
            params.weight = 1.0f;
            mButton_dataConnOk.setLayoutParams(params);
        } else {
            mButton_dataConnYes.setVisibility(View.GONE);
            mButton_dataConnOk.setText(R.string.ok_label);
            params.weight = 2.0f;
            mButton_dataConnOk.setLayoutParams(params);
        }
        msg.setText(strMessage);
        mButton_dataConnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custDialogDataConn.dismiss();
            }
        });
        // Yes starts the general settings screen for result, and
        // navigateToSettingForDataConnection then starts it again with FLAG_ACTIVITY_SINGLE_TOP;
        // if starting throws, navigateToSettings tries the phone settings component instead.
        mButton_dataConnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custDialogDataConn.dismiss();
                try {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), Constants.REQUEST_ENABLE_DATA_CONNECTION);
                    navigateToSettingForDataConnection();
                } catch (Exception e) {
                    LogUtil.e(TAG, "Not able to start data connection");
                    e.printStackTrace();
                    navigateToSettings();
                }
            }
        });
    }

    /**
     * Opens data roaming settings with an explicit component in com.android.phone; the flag is set
     * only after the start succeeds.
     */
    private void navigateToSettings () {
        try {
            LogUtil.i(TAG, "in navigateToSettings");
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
            startActivityForResult(intent, Constants.REQUEST_ENABLE_DATA_CONNECTION);
            FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is only here to deal with the issue of data connection being off
     */
    private void navigateToSettingForDataConnection () {
        try {
            LogUtil.i(TAG, "in navigateToSettingForDataConnection");
            // This opens the default settings window.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            // setFlags replaces the whole flag set, so after the next line only
            // FLAG_ACTIVITY_SINGLE_TOP remains.
            intent.setFlags(0);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); //to avoid duplicate creation of activity
            startActivityForResult(intent, Constants.REQUEST_ENABLE_DATA_CONNECTION);
            FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast (final String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    private List<String> getMachineVersionArrayList(){
        // The entries in spinner order; onItemSelected and sendSMSForRegistration compare against
        // these same resource strings.
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.zero_to_three));
        list.add(getString(R.string.one_and_four_above));
        list.add(getString(R.string.bs4));
        return list;
    }

    /**
     * Required by the listener interface; a cleared selection needs no action.
     */
    @Override
    public void onNothingSelected (AdapterView<?> parent) {
    }

    /**
     * Waits on a background thread for the I12 reply that ETController records, moving the
     * dialog's bar each second, then acts on the final flag on the UI thread. As an inner class it
     * reads and writes the activity's fields directly.
     */
    public class AsyncI12SMS extends AsyncTask<Void, Void, Void> {
        private final String TAG = AsyncI12SMS.class.getSimpleName();
        /**
         * Built when the task object is created, from the record as it is then; its equality with
         * the dialog's task decides whether this task can close that dialog.
         */
        public I12TaskTractor i12TaskTractor = new I12TaskTractor(mSelectedTractor);

        private AsyncI12SMS () {
            super();
        }

        @Override
        public void onPreExecute () {
            super.onPreExecute();
            LogUtil.i(TAG, "in onPreExecute for AsyncI12SMS");

            // The timeout runnable is not kept, so it still runs after onPostExecute; at that
            // point it only clears the flag again and closes a dialog whose task equals
            // i12TaskTractor.
            FLAG_WAIT_I12_SMS = true;

            //timeout to make asynctask finish after the given time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run () {
                    FLAG_WAIT_I12_SMS = false;
                    LogUtil.i(TAG, "in AsyncI12SMS. in code after timeout");
                    cancelProgressDialog(i12TaskTractor);
                }
            }, Constants.I12_SMS_WAIT_TIME);
        }

        @Override
        public Void doInBackground (Void... params) {
            LogUtil.i(TAG, "in doInBackground for AsyncI12SMS");
            // Ends when the I12 flag leaves -1 or the timeout clears FLAG_WAIT_I12_SMS. Each pass
            // sleeps 1000 ms and posts a progress step of 100/120 to the UI thread, where the
            // views and pdProgress are changed.
            while (((mETController.getFlagI12Status() == -1) && (FLAG_WAIT_I12_SMS))) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Update the progress bar
                runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        pdProgress = pdProgress + ((float) 100 / 120);
                        mProgressDialog.setProgress((int) pdProgress);
                    }
                });
            }
            LogUtil.i(TAG, "in doInBackground for AsyncI12SMS. After while. mETController.getFLAG_I_STATUS(): " + mETController.getFlagI12Status());
            return null;
        }

        @Override
        public void onPostExecute (Void result) {
            super.onPostExecute(result);

            // Below is the condition when SMS is received from tel dev with flag=1
            if (mETController.getFlagI12Status() == 1) {
                LogUtil.i(TAG, "in onPostExecute in AsyncI12SMS in if(getFLAG_I_STATUS=1)");
                mSelectedTractor.setI12SmsStatus(1);
                LogUtil.i(TAG, "I registration with Tele Dev No successful, so now will register Tele-Device with Customer");
                mTractorDBUtils.updateTractor(mSelectedTractor);
                cancelProgressDialog(i12TaskTractor);
                // The second wording is used only with ULSD on and the field kit on.
                if (IS_ULSD_SWITCH_ON && !IS_FIELD_KIT_SWITCH_OFF) {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_complete2));
                } else {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_complete));
                }
                // The I12 dialog was closed just before, so this send opens the customer dialog
                // without the I12 task closing it later.
                sendQ1SmsForCustNoToPairTractor();

            } else if (mETController.getFlagI12Status() == -1) {  // this is when i SMS not received at all
                LogUtil.i(TAG, " in if(getFLAG_I_STATUS= -1) i.e. SMS not received from tel dev");
                mSelectedTractor.setI12SmsStatus(0);
                // Delivery without a reply gives a different message from no delivery at all.
                if (I12_SMS_DELIVERED) {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                } else {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.out_of_coverage_label_tractor));
                }
                mTractorDBUtils.updateTractor(mSelectedTractor);
                cancelProgressDialog(i12TaskTractor);

                try {
                    // Each late-reply receiver is unregistered before it is registered, so a
                    // repeated timeout does not register it twice.
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12SuccessBR);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncI12SMS");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI12SuccessBR,
                        new IntentFilter("com_jd_dealer.ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR"));

                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12ReceivedWrongHMVBR);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncI12SMS");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI12ReceivedWrongHMVBR,
                        new IntentFilter("com_jd_dealer.ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR"));

                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12FailBR);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncI12SMS");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI12FailBR,
                        new IntentFilter("com_jd_dealer.ACTION_I12_FAIL_TRACTOR"));

            } else if (mETController.getFlagI12Status() == 0) {  // SMS received with flag 0 i.e. failed
                LogUtil.i(TAG, "in onPostExecute in AsyncI12SMS in if(getFLAG_I_STATUS=0) SMS have flag 0 i.e. failed");
                mSelectedTractor.setI12SmsStatus(0);
                mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_failed));
                mTractorDBUtils.updateTractor(mSelectedTractor);
                cancelProgressDialog(i12TaskTractor);
            } else if (mETController.getFlagI12Status() == 2) {  // SMS received reporting a wrong hour meter value
                LogUtil.i(TAG, "in onPostExecute in AsyncI12SMS in if(getFLAG_I_STATUS=2)");
                mSelectedTractor.setI12SmsStatus(2);
                mTvBottomMsgBoxMU.setText(mContext.getString(R.string.wrong_hr_meter_val));
                mTractorDBUtils.updateTractor(mSelectedTractor);
                cancelProgressDialog(i12TaskTractor);
            }
            FLAG_WAIT_I12_SMS = false;
            LogUtil.i(TAG, "in AsyncI12SMS. in onPostExe.. end");
        }
    }

    /**
     * Dealer pairing wait used before I12. onPreExecute marks dealer status 2 in memory and starts
     * a timeout, the background loop waits while Q1_RESPONSE_DEALER_REGISTER stays 0, and
     * onPostExecute continues with I12 on reply 1, or otherwise stores status 2 and waits for a
     * late broadcast.
     */
    public class AsyncPairWithDealer_BeforeI12 extends AsyncTask<Void, Void, Void> {
        /**
         * Starts with a space so log tags read as TAG followed by this class name.
         */
        private final String TAG_INNER = " "+AsyncPairWithDealer_BeforeI12.class.getSimpleName();
        public DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mSelectedTractor);

        private AsyncPairWithDealer_BeforeI12 () {
            super();
        }

        @Override
        public void onPreExecute () {
            super.onPreExecute();
            LogUtil.i(TAG + TAG_INNER, "in onPreExecute in AsyncPairWithDealer_BeforeI12");
            mSelectedTractor.setRegisterStatusWithDealer(2);

            FLAG_WAIT_PAIR_DEALER = true;
            //timeout to make asynctask finish after the given time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run () {
                    // Clears FLAG_WAIT_PAIR_DEALER so the loop ends, and closes the dealer dialog;
                    // the runnable is not removed in onPostExecute, so it runs later in every
                    // case.
                    LogUtil.i(TAG + TAG_INNER, "in AsyncPairWithDealer_BeforeI12. code after timeout");
                    FLAG_WAIT_PAIR_DEALER = false;
                    cancelProgressDialog(dealerRegisterTaskTractor);
                }
            }, Constants.DEALER_PAIR_WAIT_TIME);
        }

        @Override
        public Void doInBackground (Void... params) {
            LogUtil.i(TAG + TAG_INNER, "in doInBackground in AsyncPairWithDealer_BeforeI12");
            // Wait while no dealer registration response has arrived and FLAG_WAIT_PAIR_DEALER is still true
            while (((ETController.Q1_RESPONSE_DEALER_REGISTER == 0)) && (FLAG_WAIT_PAIR_DEALER)) {
                try {
                    // Sleeps Constants.SLEEP_TIME_DEALER_REGISTER_BACK_THREAD_PROGRESS_UPDATE ms
                    // per pass and adds 100/120 to the bar on the UI thread.
                    Thread.sleep(Constants.SLEEP_TIME_DEALER_REGISTER_BACK_THREAD_PROGRESS_UPDATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Update the progress bar
                runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        pdProgress = pdProgress + ((float) 100 / 120);
                        mProgressDialog.setProgress((int) pdProgress);
                    }
                });
            }
            LogUtil.i(TAG, "in doInBackground in AsyncPairWithDealer_BeforeI12. After while");
            return null;
        }

        @Override
        public void onPostExecute (Void result) {
            super.onPostExecute(result);
            LogUtil.i(TAG + TAG_INNER, "in onPostExecute in AsyncPairWithDealer_BeforeI12");
            // Only a reply of 1 counts as success; a timeout leaves 0, and any other value also
            // takes the else branch.
            if (ETController.Q1_RESPONSE_DEALER_REGISTER == 1) {
                LogUtil.i(TAG + TAG_INNER, "in onPostExecute in AsyncPairWithDealer_BeforeI12 in if");
                // Below is the condition when the dealer registration response is received with flag=1
                mSelectedTractor.setRegisterStatusWithDealer(1);
                /** set registration status 0 i.e. not registered */
                mSelectedTractor.setRegistration_status(0);
                if (mTractorDBUtils.updateTractor(mSelectedTractor) < 1) {
                    LogUtil.e(TAG + TAG_INNER, "in AsyncPairWithDealer_BeforeI12. failed to update setRegisterStatusWithDealer(1) in Db");
                }
                mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_dealer));
                LogUtil.i(TAG + TAG_INNER, "Registration with Dealer complete. Now ");
                mPairBtn.setText(mNextStr);
                cancelProgressDialog(dealerRegisterTaskTractor);
                // Reset to -1 so AsyncI12SMS waits for a new reply.
                mETController.setFlagI12Status(-1);
                sendI12SMS();
            } else {
                // Below is the condition when no successful dealer registration response was received
                LogUtil.i(TAG, "in onPostExecute in AsyncPairWithDealer_BeforeI12 in else");
                try {
                    // Registered so a dealer broadcast that arrives after this wait still runs
                    // handleDealerRegistered_BeforeI12.
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBR_BeforeI12);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncPairWithDealer_BeforeI12 in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mDealerRegisteredBR_BeforeI12,
                        new IntentFilter("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR"));

                mSelectedTractor.setRegisterStatusWithDealer(2);
                mSelectedTractor.setRegistration_status(0);
                if (mTractorDBUtils.updateTractor(mSelectedTractor) < 1) {
                    LogUtil.e(TAG + TAG_INNER, "in AsyncPairWithDealer_BeforeI12. failed to update setRegisterStatusWithDealer(in else) in Db");
                }
                // Delivery without a reply gives a different message from no delivery at all.
                if (DEALER_REGISTER_SMS_DELIVERED_BeforeI12) {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                } else {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.out_of_coverage_label_tractor));
                }
                cancelProgressDialog(dealerRegisterTaskTractor);
            }
            // Cleared in both branches; a later wait of the same kind sets it again in its own
            // onPreExecute.
            FLAG_WAIT_PAIR_DEALER = false;
            LogUtil.i(TAG + TAG_INNER, "in AsyncPairWithDealer_BeforeI12. in onPostExecute. end");
        }
    }

	/**
	 * I10 wait, built like AsyncI12SMS, but it keeps its timeout runnable and removes it in
	 * onPostExecute, so the timeout cannot fire after the task has finished.
	 */
	public class AsyncI10SMS extends AsyncTask<Void, Void, Void> {
		private final String TAG = AsyncI10SMS.class.getSimpleName();
		public I10TaskTractor i10TaskTractor = new I10TaskTractor(
				mSelectedTractor);
		private Runnable mTimeoutRunnable;

		private AsyncI10SMS() {
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			LogUtil.i(TAG, "in onPreExecute for AsyncI10SMS");
			// Set before the background loop starts, since onPreExecute runs on the UI thread
			// ahead of doInBackground.
			FLAG_WAIT_I_SMS = true;

			mTimeoutRunnable = new Runnable() {
				@Override
				public void run() {
					// timeout: stop waiting for the I10 reply and close the
					// progress dialog

					FLAG_WAIT_I_SMS = false;
					LogUtil.i(TAG, "in AsyncI10SMS. in code after timeout");
					cancelProgressDialog(i10TaskTractor);
				}// run
			};
			mHandler.postDelayed(mTimeoutRunnable, Constants.I_SMS_WAIT_TIME); // timeout=120000;
		}

		@Override
		public Void doInBackground(Void... params) {
			LogUtil.i(TAG, "in doInBackground for AsyncI10SMS");
			// Ends when FLAG_I_STATUS leaves -1 or the timeout clears FLAG_WAIT_I_SMS; each pass
			// sleeps Constants.SLEEP_TIME_I_10_BACK_THREAD_PROGRESS_UPDATE ms and adds 100/120 to
			// the bar.
			while ((mETController.getFLAG_I_STATUS() == -1) && (FLAG_WAIT_I_SMS)) {
				try {
					Thread.sleep(Constants.SLEEP_TIME_I_10_BACK_THREAD_PROGRESS_UPDATE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				TractorUpdateActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						float i10Progress = 100F / 120f;
						// pdProgress is shared with the other waits; showProgressDialog resets it
						// to 0 for each new dialog.
						pdProgress += i10Progress;
						mProgressDialog.setProgress((int) pdProgress);
					}
					// updating progress bar
				});
			}// while
			LogUtil.i(TAG,
					"in doInBackground for AsyncI10SMS. After while. mETController.getFLAG_I_STATUS(): "
							+ mETController.getFLAG_I_STATUS());
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Reply 1 stores I10 as done and I12 as -1, saves the record and closes the dialog,
			// then sends I12 when ULSD is on or the customer Q1 otherwise; the dialog is closed
			// before the next send opens its own.
			if (mETController.getFLAG_I_STATUS() == 1) {
				LogUtil.i(TAG,
						"in onPostExecute in AsyncI10SMS in if(getFLAG_I_STATUS=1)");
				// I10 SMS received with success status
				// register the Tele Device with customer
				mSelectedTractor
						.setISmsStatus(1);
				mSelectedTractor
						.setI12SmsStatus(-1);
				LogUtil.i(
						TAG,
						"I registration with Tele Dev no successful, so now will register Tele-Device with Customer");

				mTractorDBUtils.updateTractor(mSelectedTractor);

				// close Progress Dialog for I10SMS
				cancelProgressDialog(i10TaskTractor);

				// setting information, visible at bottom, of completing I10
				// SMS.
				if (IS_ULSD_SWITCH_ON && !IS_FIELD_KIT_SWITCH_OFF) {
					// send_info_complete1 is used only with ULSD on and the field kit on.
					mTvBottomMsgBoxMU.setText(mContext
							.getString(R.string.send_info_complete1));
				} else {
					mTvBottomMsgBoxMU.setText(mContext
							.getString(R.string.send_info_complete));
				}

				if (IS_ULSD_SWITCH_ON) {
					// Reset to -1 so AsyncI12SMS waits for a new I12 reply.
					ETController.getInstance().setFlagI12Status(-1);
					sendI12SMS();
				} else {
					// Without ULSD, only the Q1 SMS for the customer number goes out.
					sendQ1SmsForCustNoToPairTractor();
				}

			} else if (mETController.getFLAG_I_STATUS() == -1) {
				// No reply in time: I10 is stored as 0, the message depends on whether the SMS was
				// delivered, and the success, wrong-hour-meter and fail receivers are registered
				// for a late reply.
				LogUtil.i(TAG,
						"in onPostExecute in AsyncI10SMS in if(getFLAG_I_STATUS= -1) i.e. SMS not received from tel dev");
				// no reply received from the telematics device

				mSelectedTractor
						.setISmsStatus(0);

				if (I10_SMS_DELIVERED) {
					mTvBottomMsgBoxMU.setText(mContext
							.getString(R.string.sms_deliver_but_no_reply_tractor));
				} else {
					mTvBottomMsgBoxMU.setText(mContext
							.getString(R.string.out_of_coverage_label_tractor));
				}
				mTractorDBUtils.updateTractor(mSelectedTractor);

				// close Progress Dialog for I10SMS
				cancelProgressDialog(i10TaskTractor);

				// Register BroadcastReceivers for receiving I SMS call back
				try {
					LocalBroadcastManager.getInstance(mContext)
							.unregisterReceiver(mISuccessBR);
				} catch (Exception e) {
					LogUtil.e(TAG,
							"in catch in onPostExecute in AsyncI10SMS");
					e.printStackTrace();
				}
				LocalBroadcastManager.getInstance(mContext).registerReceiver(
						mISuccessBR,
						new IntentFilter(
								"com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR"));

				try {
					LocalBroadcastManager.getInstance(mContext)
							.unregisterReceiver(mIReceivedWrongHMVBR);
				} catch (Exception e) {
					LogUtil.e(TAG,
							"in catch in onPostExecute in AsyncI10SMS");
					e.printStackTrace();
				}
				LocalBroadcastManager.getInstance(mContext).registerReceiver(
						mIReceivedWrongHMVBR,
						new IntentFilter(
								"com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR"));

				// Register BroadcastReceiver for receiving I10 fail callback
				try {
					LocalBroadcastManager.getInstance(mContext).
							unregisterReceiver(mI10FailBR);
				} catch (Exception e) {
					LogUtil.e(TAG,
							"in catch in onPostExecute in AsyncI10SMS");
					e.printStackTrace();
				}
				LocalBroadcastManager.getInstance(mContext).
						registerReceiver(
								mI10FailBR,
								new IntentFilter(
										"com_jd_dealer.ACTION_I10_FAIL_TRACTOR "));

			} else if (mETController.getFLAG_I_STATUS() == 0) {
				// Reply 0 stores I10 as failed and closes the dialog without sending anything
				// further.
				LogUtil.i(TAG,
						"in onPostExecute in AsyncI10SMS in if(getFLAG_I_STATUS=0) SMS have flag 0 i.e. failed");
				// SMS Received but does not contain success status

				mSelectedTractor
						.setISmsStatus(0);
				// setting information, visible at bottom, of completing
				// processing in case of a failed SEQ.
				mTvBottomMsgBoxMU
						.setText(mContext.getString(R.string.send_info_failed));
				mTractorDBUtils.updateTractor(mSelectedTractor);

				// close Progress Dialog for I10SMS
				cancelProgressDialog(i10TaskTractor);
			} else if (mETController.getFLAG_I_STATUS() == 2) {

				// Reply 2 stores status 2 and shows the wrong hour meter message.
				LogUtil.i(TAG,
						"in onPostExecute in AsyncI10SMS in if(getFLAG_I_STATUS=2)");

				mSelectedTractor
						.setISmsStatus(2);
				mTvBottomMsgBoxMU
						.setText(mContext.getString(R.string.wrong_hr_meter_val));
				mTractorDBUtils.updateTractor(mSelectedTractor);
				// close Progress Dialog for I10SMS
				cancelProgressDialog(i10TaskTractor);
			}

			// Now setting back the FLAG_WAIT_I_SMS
			mHandler.removeCallbacks(mTimeoutRunnable);
			// Cleared after the timeout runnable has been removed, ending the wait state for this
			// step.
			FLAG_WAIT_I_SMS = false;
			LogUtil.i(TAG, "in AsyncI10SMS. in onPostExe.. end");

		}// onPostExecute

	}// AsyncI10SMS

	/**
	 * Dealer pairing wait that leads to I10: the same loop as AsyncPairWithDealer_BeforeI12, but
	 * success resets FLAG_I_STATUS and calls sendI10SMS, and a missing reply registers
	 * mDealerRegisteredBR.
	 */
	public class AsyncPairWithDealer extends AsyncTask<Void, Void, Void> {
		private final String TAG_INNER = AsyncPairWithDealer.class
				.getSimpleName();

		public DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(
				mSelectedTractor);

		private AsyncPairWithDealer() {
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			LogUtil.i(TAG + TAG_INNER,
					"in onPreExecute in AsyncPairWithDealer");
			// Status 2 is set in memory only; onPostExecute either writes it in its else branch or
			// replaces it with 1 on success.
			mSelectedTractor
					.setRegisterStatusWithDealer(2);
			FLAG_WAIT_PAIR_DEALER = true;

			// The timeout runnable is not kept, so it also runs after onPostExecute; it then
			// clears FLAG_WAIT_PAIR_DEALER and closes a dialog only when its task equals this
			// dealer task.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.i(TAG + TAG_INNER,
							"in AsyncPairWithDealer. code after timeout");
					// timeout: stop waiting for the dealer reply and close
					// the progress dialog
					FLAG_WAIT_PAIR_DEALER = false;
					cancelProgressDialog(dealerRegisterTaskTractor);
				}// run
			}, Constants.DEALER_PAIR_WAIT_TIME);// timeout=120000;
		}

		@Override
		public Void doInBackground(Void... params) {
			LogUtil.i(TAG + TAG_INNER, "in doInBackground in AsyncPairWithDealer");
			// Runs while no dealer reply has been recorded, the field still being 0, and the
			// timeout has not cleared the flag.
			while ((ETController.Q1_RESPONSE_DEALER_REGISTER == 0)
					&& (FLAG_WAIT_PAIR_DEALER)) {
				try {
					Thread.sleep(Constants.SLEEP_TIME_DEALER_REGISTER_BACK_THREAD_PROGRESS_UPDATE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				TractorUpdateActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						float dealerRegisterProgress = 100F / 120f;
						pdProgress += dealerRegisterProgress;
						mProgressDialog.setProgress((int) pdProgress);
					}
					// updating progress bar
				});
			}// while
			LogUtil.i(TAG, "in doInBackground in AsyncPairWithDealer. After while");
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Success keeps registration_status 0: only the dealer step is done, and the customer
			// step is still ahead.
			if (ETController.Q1_RESPONSE_DEALER_REGISTER == 1) {
				LogUtil.i(TAG + TAG_INNER,
						"in onPostExecute in AsyncPairWithDealer in if");
				// Dealer Registered
				mSelectedTractor
						.setRegisterStatusWithDealer(1);
				mSelectedTractor
						.setRegistration_status(0);

				if (mTractorDBUtils.updateTractor(mSelectedTractor) < 1) {
					LogUtil.e(TAG
							+ TAG_INNER,
							"failed to update setRegisterStatusWithDealer(1) in Db");
				}

				mTvBottomMsgBoxMU
						.setText(mContext.getString(R.string.registered_with_dealer));

				LogUtil.i(
						TAG + TAG_INNER,
						"Registration with Dealer complete. Now "
				);

				mPairBtn.setText(mNextStr);
				// close Progress Dialog for DealerRegisterTask
				cancelProgressDialog(dealerRegisterTaskTractor);

				// now register with the telematics device via the I10 SMS
				mETController.setFLAG_I_STATUS(-1);
				// FLAG_I_STATUS was set to -1 just before, so AsyncI10SMS waits for a fresh reply.
				sendI10SMS();
			} else {
				LogUtil.i(TAG, "in onPostExecute in AsyncPairWithDealer in else");
				// failed as we never got a Q1 SMS Received
				// dealer register failed

				try {
					LocalBroadcastManager.getInstance(mContext)
							.unregisterReceiver(mDealerRegisteredBR);
				} catch (Exception e) {
					LogUtil.e(
							TAG,
							"in catch in onPostExecute in AsyncPairWithDealer in else");
					e.printStackTrace();
				}
				// A later dealer broadcast is handled by mDealerRegisteredBR, which goes to I10
				// with the field kit on or to I12 with it off.
				LocalBroadcastManager.getInstance(mContext).registerReceiver(
						mDealerRegisteredBR,
						new IntentFilter(
								"com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR"));

				mSelectedTractor
						.setRegisterStatusWithDealer(2);
				mSelectedTractor
						.setRegistration_status(0);

				if (mTractorDBUtils.updateTractor(mSelectedTractor) < 1) {
					LogUtil.e(TAG
							+ TAG_INNER,
							"failed to update setRegisterStatusWithDealer(in else) in Db");
				}

				// Delivery without a reply gives a different message from no delivery at all.
				if (DEALER_REGISTER_SMS_DELIVERED) {
					mTvBottomMsgBoxMU.setText(mContext
							.getString(R.string.sms_deliver_but_no_reply_tractor));
				} else {
					mTvBottomMsgBoxMU.setText(mContext
							.getString(R.string.out_of_coverage_label_tractor));
				}
				// close Progress Dialog for DealerRegisterTask
				cancelProgressDialog(dealerRegisterTaskTractor);

			}// else

			// stop waiting for the dealer reply
			FLAG_WAIT_PAIR_DEALER = false;
			LogUtil.i(TAG + TAG_INNER, "in AsyncPairWithDealer. in onPostExecute. end");
		}// onPostExecute

	}// AsyncPairWithDealer

}
