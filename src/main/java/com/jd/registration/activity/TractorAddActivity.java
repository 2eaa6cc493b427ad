/*
 * Lets a dealer enter a tractor's serial number, telematics device number, machine version, kit
 * and ULSD fuel sender switches and, for a field-fitted kit, an hour meter reading, then either
 * stores the tractor as already paired or registers it by SMS. Pairing inserts or updates the row
 * in the local tractor table, and sendQueryForRegistrationTractor picks the first unfinished step
 * from the stored statuses: dealer Q1, I12, I10 or customer Q1. Each send attaches sent and
 * delivery PendingIntents whose reports reach the receivers registered in onStart; a RESULT_OK
 * sent report starts a timer or AsyncTask that polls reply codes held in ETController and chains
 * to the next step. When a wait times out, LocalBroadcastManager receivers are registered so a
 * late reply for the same tractor id can still move the flow on or fail it. mCreatedTractor, the
 * single progress dialog with its recorded task, pdProgress and the wait flags are shared by all
 * these paths, and onDestroy removes the local receivers.
 */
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import android.widget.CheckBox;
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
 * The activity is its own spinner listener, so onItemSelected receives every machine version
 * change and turns the factory kit and ULSD switches on or off to suit the chosen version before
 * anything is saved.
 */
public class TractorAddActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener {
    //region THINGS USED FOR REFERENCE/UTILS/DATA ETC
    public int GLOBAL_COUNT_T = 0;
    //region FUNCTIONAL THINGS
    private static final String TAG = TractorAddActivity.class.getSimpleName();
    /**
     * These values equal the action strings written as literals in the send methods and in
     * onStart. A sent or delivery action must be spelled the same in the PendingIntent and in the
     * IntentFilter, or the matching receiver never fires and the 15 second timer reports the SMS
     * as not sent.
     */
    private static final String BROADCAST_SMS_SENT_DEALER_TRACTOR_BeforeI12 = "BROADCAST_SMS_SENT_DEALER_TRACTOR_BeforeI12";
    private static final String BROADCAST_SMS_DELIVER_I_TRACTOR = "SMS_DELIVER_I_TRACTOR";
    private static final String BROADCAST_SMS_DELIVER_DEALER_TRACTOR = "SMS_DELIVER_DEALER_TRACTOR";
    private static final String BROADCAST_SMS_DELIVER_DEALER_TRACTOR_BeforeI12 = "BROADCAST_SMS_DELIVER_DEALER_TRACTOR_BeforeI12";
    private static final String BROADCAST_SMS_DELIVER_I12_TRACTOR = "SMS_DELIVER_I12_AFTER_Q1_TRACTOR";
    private static final String BROADCAST_SMS_SENT_I_TRACTOR = "SMS_SENT_I_TRACTOR";
    private static final String BROADCAST_SMS_SENT_I12_TRACTOR = "SMS_SENT_I12_AFTER_Q1_TRACTOR";
    private static final String BROADCAST_SMS_SENT_DEALER_TRACTOR = "SMS_SENT_DEALER_TRACTOR";
    private static final String BROADCAST_SMS_DELIVER_CUST_TRACTOR = "SMS_DELIVER_CUST_TRACTOR";
    private static final String BROADCAST_SMS_SENT_CUST_TRACTOR = "SMS_SENT_CUST_TRACTOR";
    /**
     * Holds the text of the last failed sent report; the customer registration timer shows it in
     * the message box when the reply code turns to 0.
     */
    private String smsStatusMsg;
    /**
     * mContext and mActivity both refer to this activity. They are set first in onCreate because
     * initUI, the dialogs and every receiver read them.
     */
    private Context mContext;
    private Resources mResources;
    private Activity mActivity;
    /**
     * Back navigation starts out blocked. The failure path sets this to false.
     * Starts true. Only the unpaired receiver clears it.
     * Starts true. It is cleared when Pair is pressed and when a registration step completes, and
     * set again when the edit icon reopens the fields.
     */
    private boolean FLAG_BACK_NOT_ALLOWED = true;
    /**
     * The Task whose progress dialog is on screen, set by showProgressDialogTractor.
     * cancelProgressDialogTractor closes the dialog only for a task that equals this one, so a
     * late timeout from an earlier step does not close the dialog of a later step.
     */
    private Task mProgressDialogTask;
    /**
     * Set by the I10 delivery report. When the I10 wait ends with no reply, true shows the
     * delivered but no reply text and false shows the out of coverage text.
     */
    private boolean I10_SMS_DELIVERED = false;
    /**
     * Set by the I12 delivery report and read by AsyncI12SMS to choose between the delivered but
     * no reply text and the out of coverage text after a timeout.
     */
    private boolean I12_SMS_DELIVERED = false;
    /**
     * Customer registration timer made by startRegistrationCountdownTimerTractor. It stays null
     * until the first customer Q1 is reported as sent, which is why the cancel calls check
     * FLAG_IS_RUNNING first.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Shared controller read by the I10 and I12 waits; its reply codes are polled from background
     * threads and reset to -1 before each send.
     */
    private ETController mETController;
    /**
     * Built by the two checkWhy methods with the message for whichever number clashed, then
     * centred and shown.
     */
    private Toast mDuplicateToast;
    public static SharedPreferences sharedPreferences;
    /**
     * Set true on each tick of the customer registration timer and false in its onFinish; it
     * guards the cancel calls so a timer that was never created is not touched.
     */
    private boolean FLAG_IS_RUNNING = false;
    /**
     * Timer used for SMS sent
     */
    private CountDownTimer mCountDownTimer15Sec;
    /**
     * Created in onCreate on the main thread, so the delayed finish, the button re-enable, the
     * wait timeouts and the second timer cancel all run on the UI thread.
     */
    private Handler mHandler;
    /**
     * Set true on each tick of the customer registration timer that finds no reply and false once
     * a reply is seen; onFinish reports failure only while it is still true.
     */
    private boolean FLAG_MSG_NOT_RECEIVED = false;
    //endregion
    /**
     * Starts true; the ULSD step texts are chosen only when this is false and IS_ULSD_SWITCH_ON is
     * true.
     * IS_FACTORY_FITTED is the inverse of the factory kit switch: showHourMeter sets it false and
     * hideHourMeter sets it true. It starts true to match the switch starting off and the hour
     * meter row starting hidden.
     * Starts as factory fitted. Saving, the error helpers and the registration branches all depend
     * on it.
     */
    private boolean IS_FACTORY_FITTED = true;// whether the kit is factory fitted
    /**
     * Set when the customer Q1 delivery report is RESULT_OK and cleared again on each successful
     * sent report; when the timer ends it chooses between the no reply and out of coverage
     * messages.
     */
    private boolean CUST_REGISTER_SMS_DELIVERED = false;
    /**
     * Plays the same part as DEALER_REGISTER_SMS_DELIVERED for the dealer Q1 that leads to I12;
     * AsyncPairWithDealer_BeforeI12 reads it when its wait ends without a reply.
     */
    private boolean DEALER_REGISTER_SMS_DELIVERED_BeforeI12 = false;
    /**
     * Set by the dealer Q1 delivery report and cleared on each successful sent report;
     * AsyncPairWithDealerTractor reads it to pick its failure text.
     */
    private boolean DEALER_REGISTER_SMS_DELIVERED = false;
    /**
     * Text of the Next label, loaded once in initUI and put on the Pair button after a dealer
     * registration succeeds.
     */
    private String mNextStr;
    private String mDuplicateFieldLabel;//whether duplicate filed is serial number or device number
    /**
     * 1 while the ULSD switch is on and 0 while it is off; in this class only the switch listener
     * writes it.
     */
    public int ULSD_Status = 0;
    /**
     * Loop conditions for AsyncI12SMS, AsyncI10SMSTractor and the two dealer pairing tasks. Each
     * is set true in onPreExecute and cleared by the timeout runnable, by onPostExecute or by a
     * late success or failure handler, and clearing it ends the matching background loop on its
     * next round.
     */
    private boolean FLAG_WAIT_I12_SMS;
    private boolean FLAG_WAIT_I_SMS;
    private boolean FLAG_WAIT_PAIR_DEALER;
    /**
     * Raised by one each time an I10 or I12 wait ends with no reply; the value is only logged.
     */
    public int GLOBAL_COUNT_REGISTER_T = 0;
    //endregion

    //region MODELS
    private Customer mSelectedCustomer;
    /**
     * Tractor loaded from the id passed by the customer detail screen. While it is not null,
     * continuePairClickedTractor skips the uniqueness check and updates this row instead of
     * inserting a new one.
     */
    private Tractor mSelectedTractor;
    /**
     * The tractor being registered, reloaded from the database by device number after every insert
     * or update so it carries the database id. Every receiver compares the broadcast machine id
     * with this id; while it is still null that access throws and the receiver's catch only logs
     * it.
     */
    private Tractor mCreatedTractor;
    //endregion

    private Button mPairBtn;

    /**
     * Serial number, telematics device number and hour meter inputs; the hour meter value is
     * validated, saved and sent only while IS_FACTORY_FITTED is false.
     */
    private EditText mEtSrNo, mEtTelDeviceNoTA, mEtHourMeterValMA;
    /**
     * TextView used to display message here like if registration failed then a
     * message is set in this text view
     */
    private TextView mHeaderMachineProfileMachineAdd, mTvBottomMsgBoxMA;//tvMessage
    /**
     * Made visible on each Pair or Save; tapping it calls enableAllFields so the entries can be
     * changed and sent again, and blocks back navigation again.
     */
    private ImageView mEditImg;
    /**
     * The factory kit switch drives IS_FACTORY_FITTED through showHourMeter and hideHourMeter, so
     * checked means a field-fitted kit; the ULSD switch drives IS_ULSD_SWITCH_ON and ULSD_Status.
     */
    private SwitchCompat mSwitchFactoryKitMA, mSwitchULSDFuelSender;
    private TractorDBUtils mTractorDBUtils;
    private LinearLayout mLL4thRowHourMeter;
    private Spinner machineVersionSpinner;
    /**
     * When checked, the Pair button reads Save and pairClicked stores the tractor as paired
     * without any SMS; its listener refuses a check while the factory kit switch is on.
     */
    private CheckBox mCheckBoxAlreadyPair;
    /**
     * This is empty until a spinner item is chosen.
     * Compared against the one_and_four_above and zero_to_three string resources. The empty
     * default matches neither, so registration goes straight to the customer Q1.
     */
    private String selectedMachineVersion = "";
    public boolean IS_ULSD_SWITCH_ON = false;

    //region REGISTRATION AND CUST LIST, MACHINE LIST ETC FOR VALIDATION AND DUPLICATES
    // if a number is already used as a customer's mobile number (a registered dealer's number is one of them),
    //then we will NOT allow user to register tractor with that number
    private ArrayList<String> mAllCustNumbers = new ArrayList<>();
    //check if any machine has duplicate serial number or tele device number
    private List<String> mAllMachinesSerialNumbers = new ArrayList<>();
    /**
     * Filled alongside mAllMachinesSerialNumbers by
     * getListMachineSerialDeviceNumberListExcludingSelf from every tractor except mCreatedTractor
     * and from every combine, whose names go into the serial list.
     */
    private List<String> mAllMachinesDeviceNumbers = new ArrayList<>();
    //List of the Spinner
    private List<String> machineVersionArrayList = new ArrayList<String>();
    //endregion

    private ProgressDialog mProgressDialog = null;
    /**
     * Progress of the dialog bar, from 0 to 100. It is reset to 0 whenever a dialog is shown or
     * closed, and each wait round adds 100/120, about 0.8333, so 120 rounds fill the bar; after 60
     * rounds it reads 50.
     */
    private float pdProgress;
    /**
     * Nothing has been sent until this is set.
     * Set true on any RESULT_OK sent report and false on every other result code, for both the
     * customer SMS and the dealer SMS.
     * Set true only by a RESULT_OK "sent" report. Every other result code sets it false.
     */
    private boolean FLAG_SMS_SENT = false;
    /**
     * Set true once one of the settings screens has been started from the network dialog.
     */
    private boolean FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = false;

    //region FOR TRACTOR
    private BroadcastReceiver mTractorRegisteredBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The receiver is registered with a filter for exactly this action, so the else branch
            // only logs anything unexpected.
            if ("com_jd_dealer.ACTION_MACHINE_REGISTERED".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. intent: " + intent);

                try {
                    // A broadcast without an extras bundle makes this line throw; the catch below
                    // logs it and the broadcast is dropped.
                    int machineId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    // Broadcasts for any other machine id are only logged, so replies meant for
                    // other tractors never change this screen.
                    if (mCreatedTractor.getTractor_id() == machineId) {
                        TractorRegisterTask tractorRegisterTask = new TractorRegisterTask(mCreatedTractor);
                        handleTractorRegistered(tractorRegisterTask);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. registered machineId: " + machineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Handles the registration failed broadcast for this tractor: it stores registration status 0,
     * marks the fields as not registered, re-enables Pair and the already paired checkbox, allows
     * back navigation, stops the timer and dialog and shows the dealer or customer failure text.
     */
    private BroadcastReceiver mRegisteredFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_FAIL".equalsIgnoreCase(intent.getAction())) {
                LogUtil.v(TAG, "in onReceive() of mRegisteredFail in ACTION_REGISTERED_FAIL BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int machineId = intent.getExtras().getInt("KEY_REGISTERED_FAIL");
                        if (mCreatedTractor.getTractor_id() == machineId) {
                            mCreatedTractor.setRegistration_status(0);
                            // A result below 1 means no row changed; that is only logged and the
                            // screen is still reset for another try.
                            long noOfTractorsUpdated = mTractorDBUtils.updateTractor(mCreatedTractor);
                            if (noOfTractorsUpdated < 1) {
                                LogUtil.v(TAG, "Registration status failed to update on DB");
                            }
                            setErrorIndicatingNotSuccessful();
                            // Pair and the checkbox come back at once so the dealer can retry or
                            // save the tractor as already paired.
                            mPairBtn.setEnabled(true);
                            mCheckBoxAlreadyPair.setEnabled(true);
                            FLAG_BACK_NOT_ALLOWED = false;
                            cancelTimer();
                            // The same phone number test that sendQ1SmsForCustNoToPairTractor used
                            // to choose the dialog's task type, so the task built here matches the
                            // recorded one and the open dialog is closed.
                            if (mCreatedTractor.getCust_phone_no().contains("0000000000")) {
                                TractorUnRegisterTask tractorUnRegisterTask = new TractorUnRegisterTask(mCreatedTractor);
                                cancelProgressDialogTractor(tractorUnRegisterTask);
                            } else {
                                TractorRegisterTask tractorRegisterTask = new TractorRegisterTask(mCreatedTractor);
                                cancelProgressDialogTractor(tractorRegisterTask);
                            }
                            // Static failure codes kept in ETController pick the message, dealer
                            // first; when neither is 0 the message box keeps its current text.
                            if (ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED == 0) {
                                mTvBottomMsgBoxMA.setText(getString(R.string.dealer_registration_unsuccessful));

                            } else if (ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED == 0) {
                                mTvBottomMsgBoxMA.setText(getString(R.string.customer_registration_unsuccessful));
                            }
                            Log.d(TAG, "ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED " + ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED + "ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED " + ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED);

                        } else {
                            LogUtil.v(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. registered machineId: " + machineId);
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
     * Catches a dealer registration reply that arrives after AsyncPairWithDealerTractor timed out
     * and registered it. On a field-fitted kit it goes on to I10 and unregisters itself; with the
     * factory-fitted flag set it takes the I12 path instead and stays registered until onDestroy.
     */
    private BroadcastReceiver mDealerRegisteredBRTractor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBRTractor intent: " + intent);
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED_TRACTOR BroadcastReceiver. intent: " + intent);
                try {
                    int machineId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mCreatedTractor.getTractor_id() == machineId) {
                        DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mCreatedTractor);
                        if (IS_FACTORY_FITTED) {
                            LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED_TRACTOR. in if. Ideally shoildn't come here is FieldKitSwitchOff, so calling handleDealerRegistered_BeforeI12 to go to I12 instead of I10");
                            handleDealerRegisteredTractor_BeforeI12(dealerRegisterTaskTractor);
                        } else {
                            LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED_TRACTOR. in else");
                            handleDealerRegisteredTractor(dealerRegisterTaskTractor);
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBRTractor);

                        }

                    } else {
                        LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED_TRACTOR BroadcastReceiver. registered machineId: " + machineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_DEALER_REGISTERED_TRACTOR BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in ACTION_DEALER_REGISTERED_TRACTOR BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Late dealer reply receiver for the factory-fitted path, registered by
     * AsyncPairWithDealer_BeforeI12 on timeout. It listens for the same action as
     * mDealerRegisteredBRTractor, so if both are registered both react; on a match it stores the
     * dealer success, sends I12 and unregisters itself.
     */
    private BroadcastReceiver mDealerRegisteredBR_BeforeI12 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12 intent: " + intent);
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12 BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int machineId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        if (mCreatedTractor.getTractor_id() == machineId) {
                            DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mCreatedTractor);
                            handleDealerRegisteredTractor_BeforeI12(dealerRegisterTaskTractor);
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBR_BeforeI12);
                        } else {
                            LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12 in ACTION_DEALER_REGISTERED_TRACTOR BroadcastReceiver. registered machineId: " + machineId);
                        }
                    } else {
                        LogUtil.e(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12. intent.getExtras()null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in mDealerRegisteredBR_BeforeI12 BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in mDealerRegisteredBR_BeforeI12 BroadcastReceiver. intent action:" + intent.getAction());
            }

        }
    };


    /**
     * Late I10 success receiver, registered by AsyncI10SMSTractor when its wait ends with no
     * reply; a match runs the same next steps as an on-time success through handleISuccessTractor.
     */
    private BroadcastReceiver mI10SuccessBRTractor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Counted before the action check, so any broadcast reaching this receiver is counted
            // whether or not it is handled.
            GLOBAL_COUNT_T++;
            LogUtil.i(TAG, "in onReceive() of mI10SuccessBRTractor in ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR. GLOBAL_COUNT_T: " + GLOBAL_COUNT_T);
            if ("com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mI10SuccessBRTractor in ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. intent: " + intent);
                try {
                    int machineId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mCreatedTractor.getTractor_id() == machineId) {
                        I10TaskTractor i10Task = new I10TaskTractor(mCreatedTractor);
                        handleISuccessTractor(i10Task);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mI10SuccessBRTractor in ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. registered machineId: " + machineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Late I12 success receiver registered by AsyncI12SMS on timeout; a match records I12 as done
     * and sends the customer Q1 through handleI12Success. It does not unregister itself, so it
     * stays until AsyncI12SMS registers it again or onDestroy removes it.
     */
    private BroadcastReceiver mI12SuccessBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GLOBAL_COUNT_T++;
            LogUtil.v(TAG, "in onReceive() of mI12SuccessBR in ACTION_I11_RECEIVED_1_SUCCESS_TRACTOR. GLOBAL_COUNT_T: " + GLOBAL_COUNT_T);
            if ("com_jd_dealer.ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.v(TAG, "in onReceive() of mI12SuccessBR in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int machineId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        if (mCreatedTractor.getTractor_id() == machineId) {
                            I12TaskTractor i12Task = new I12TaskTractor(mCreatedTractor);
                            handleI12Success(i12Task);
                        } else {
                            LogUtil.v(TAG, "in onReceive() of mI12SuccessBR in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. registered machineId: " + machineId);
                        }
                    } else {
                        LogUtil.e(TAG, "in onReceive() of mI12SuccessBR. intent.getExtras()null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Late wrong hour meter reply to I10, registered by AsyncI10SMSTractor on timeout; a match
     * stores I10 status 2, shows the wrong hour meter text and ends the wait.
     */
    private BroadcastReceiver mIReceivedWrongHMVBRTractor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mIReceivedWrongHMVBRTractor in ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR BroadcastReceiver. intent: " + intent);
                try {
                    int machineId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mCreatedTractor.getTractor_id() == machineId) {
                        I10TaskTractor i10TaskTractor = new I10TaskTractor(mCreatedTractor);
                        handleIReceivedWrongHMVTractor(i10TaskTractor);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mIReceivedWrongHMVBRTractor in ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR BroadcastReceiver. registered machineId: " + machineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };
    //endregion

  /**
   * Receives the machine unpaired broadcast. If it is for the created tractor,
   * waiting stops and the activity is finished after a delay.
   */
  private BroadcastReceiver mTractorUnpairedBR = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String s = intent.getAction();
      // An unpair for this tractor ends all waiting: the timer and dialog stop, back is allowed, a
      // toast confirms it and the screen finishes with RESULT_OK after
      // Constants.MILI_SEC_BEFORE_FINISH.
      if ("com_jd_dealer.ACTION_MACHINE_UNPAIRED".equalsIgnoreCase(s)) {
        LogUtil.i(TAG,
            "in onReceive() of mQ1Received in ACTION_TRACTOR_REGISTERED BroadcastReceiver. intent: "
                + intent);
        try {
          if(intent.getExtras() != null) {
            int unpairedTractorId = intent.getExtras()
                .getInt("KEY_UNREGISTERED_MACHINE_ID");
            if (mCreatedTractor.getTractor_id() == unpairedTractorId) {
              // This task type is the one recorded when the customer number contains 0000000000,
              // so the dialog opened for that case is the one this cancel targets.
              TractorUnRegisterTask task = new TractorUnRegisterTask(mCreatedTractor);
              cancelTimer();
              cancelProgressDialogTractor(task);

              FLAG_BACK_NOT_ALLOWED = false;
              LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false");
              finishActivityAfterSomeTime();
              showToast(mContext.getString(R.string.unpair_successful_label));

            } else {
              LogUtil.i(
                  TAG,
                  "in onReceive() of mTractorUnpairedBR in ACTION_TRACTOR_UNPAIRED BroadcastReceiver. unpairedTractorId: "
                      + unpairedTractorId);
            }
          }else{
            LogUtil.e(
                TAG,
                "in onReceive() of mTractorUnpairedBR in ACTION_TRACTOR_UNPAIRED BroadcastReceiver. intent.getExtras() null");
          }
        } catch (Exception e) {
          e.printStackTrace();
          LogUtil.e(
              TAG,
              "in onReceive() of mTractorUnpairedBR in ACTION_TRACTOR_UNPAIRED BroadcastReceiver. got exception "
                  + e.getMessage());
        }
      } else {
        LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:"
            + intent.getAction());
      }
    }
  };

  /**
   * Receives the I10 failure broadcast and hands it to handleI10FailTractor
   * when it is for the created tractor.
   */
  private BroadcastReceiver mI10FailBRTractor = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      String s = intent.getAction();
      // The action string ends with a space, exactly as the IntentFilter registered in
      // AsyncI10SMSTractor.onPostExecute; the two must stay equal character for character or this
      // branch never runs.
      if ("com_jd_dealer.ACTION_I10_FAIL_TRACTOR ".equalsIgnoreCase(s)) {
        LogUtil.i(TAG,
            "in onReceive() of mI10FailBR in ACTION_I10_FAIL_TRACTOR BroadcastReceiver. intent: "
                + intent);
        try {
          int unregisteredTractorId = intent.getExtras().getInt(
              "KEY_UNREGISTERED_MACHINE_ID");
          if (mCreatedTractor.getTractor_id() == unregisteredTractorId) {
            I10TaskTractor i10Task =new I10TaskTractor(mCreatedTractor);
            handleI10FailTractor(i10Task);
            // Unregistered after one match so a repeated failure broadcast is not handled twice;
            // AsyncI10SMSTractor registers it again on its next timeout.
            LocalBroadcastManager
                .getInstance(mContext).unregisterReceiver(mI10FailBRTractor);

          } else {
            LogUtil.i(
                TAG,
                "in onReceive() of mI10FailBR in ACTION_I10_FAIL_TRACTOR BroadcastReceiver. registered machineId: "
                    + unregisteredTractorId);
          }
        } catch (Exception e) {
          e.printStackTrace();
          LogUtil.e(
              TAG,
              "in onReceive() in ACTION_I10_FAIL_TRACTOR BroadcastReceiver. got exception "
                  + e.getMessage());
        }
      } else {
        LogUtil.w(TAG, "in onReceive in ACTION_I10_FAIL_TRACTOR BroadcastReceiver. intent action:"
            + intent.getAction());
      }
    }
  };
  
  /**
   * Late I12 failure receiver registered by AsyncI12SMS on timeout; a match stores I12 status 0,
   * shows the failed text, ends the I12 wait and unregisters itself.
   */
  private BroadcastReceiver mI12FailBRTractor = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String s = intent.getAction();
      if ("com_jd_dealer.ACTION_I12_FAIL_TRACTOR".equalsIgnoreCase(s)) {
        LogUtil.v(TAG,
            "in onReceive() of mI12FailBR in ACTION_I_FAIL_TRACTOR BroadcastReceiver. intent: "
                + intent);
        try {
          if(intent.getExtras() != null) {
            int unregisteredTractorId = intent.getExtras()
                .getInt("KEY_UNREGISTERED_MACHINE_ID");
            if (mCreatedTractor.getTractor_id() == unregisteredTractorId) {
              I12TaskTractor i12Task = new I12TaskTractor(mCreatedTractor);
              handleI12Fail(i12Task);
              LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12FailBRTractor);
            } else {
              LogUtil.v(
                  TAG,
                  "in onReceive() of mI12FailBR in ACTION_I_FAIL_TRACTOR BroadcastReceiver. registered machineId: "
                      + unregisteredTractorId);
            }
          }else{
            LogUtil.e(TAG,
                "in onReceive() of mI12FailBR. intent.getExtras()null");
          }
        } catch (Exception e) {
          e.printStackTrace();
          LogUtil.e(
              TAG,
              "in onReceive() in ACTION_I_FAIL_TRACTOR mI12FailBR BroadcastReceiver. got exception "
                  + e.getMessage());
        }
      } else {
        LogUtil.w(TAG, "in onReceive in ACTION_I_FAIL_TRACTOR mI12FailBR. intent action:"
            + intent.getAction());
      }
    }
  };


  /**
   * Late wrong hour meter reply to I12; a match stores I12 status 2 and ends the wait. It stays
   * registered until AsyncI12SMS registers it again or onDestroy removes it.
   */
  private BroadcastReceiver mI12ReceivedWrongHMVBRTractor = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String s = intent.getAction();
      if ("com_jd_dealer.ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR".equalsIgnoreCase(s)) {
        LogUtil.v(TAG,
            "in onReceive() of m I12ReceivedWrongHMVBRTractor in ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR BroadcastReceiver. intent: "
                + intent);
        try {
          if(intent.getExtras() != null) {
            int unregisteredTractorId = intent.getExtras()
                .getInt("KEY_UNREGISTERED_MACHINE_ID");
            if (mCreatedTractor.getTractor_id() == unregisteredTractorId) {
              I12TaskTractor i12Task = new I12TaskTractor(mCreatedTractor);
              handleI12ReceivedWrongHMV(i12Task);
            } else {
              LogUtil.v(
                  TAG,
                  "in onReceive() of m I12ReceivedWrongHMVBRTractor in ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR BroadcastReceiver. registered machineId: "
                      + unregisteredTractorId);
            }
          }else {
            LogUtil.e(TAG, "in onReceive() of m I12ReceivedWrongHMVBRTractor. intent.getExtras()null");
          }
        } catch (Exception e) {
          e.printStackTrace();
          LogUtil.e(
              TAG,
              "in onReceive() in ACT ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR BroadcastReceiver. got exception "
                  + e.getMessage());
        }
      } else {
        LogUtil.w(TAG, "in onReceive in ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR BroadcastReceiver. intent action:"
            + intent.getAction());
      }
    }
  };

  /**
   * Sets RESULT_OK and finishes the activity.
   */
  private Runnable mRunnableFinishActivity = new Runnable() {

    @Override
    public void run() {
      try {
        Intent intent = new Intent();
        // RESULT_OK tells the caller a tractor was saved, registered or unpaired; the No button of
        // the back dialog returns RESULT_CANCELED instead.
        setResult(RESULT_OK, intent);
        LogUtil.i(TAG, "### in mRunnableFinishActivity. finishing Activity");
        finish();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Receives the sent status of the customer registration SMS. On success the
   * registration timer is started and the registration receivers are registered;
   * on failure waiting stops and the reason is shown.
   */
  public BroadcastReceiver smsSentReceiverCustTractor = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Built before the switch so every failure branch can close the dialog that
      // sendQ1SmsForCustNoToPairTractor recorded for a regular customer number.
      TractorRegisterTask task = new TractorRegisterTask(mCreatedTractor);
      switch (getResultCode()) {
        case Activity.RESULT_OK:
          // Marks the SMS as sent so the 15 second timer does not report it as not sent, and
          // cancels that timer at once.
          FLAG_SMS_SENT = true;
          if (mCountDownTimer15Sec != null) {
            mCountDownTimer15Sec.cancel();
          }
          LogUtil.i(TAG, "in smsSentReceiverCustTractor. in RESULT_OK in sms Sent for Cust register");
          // -1 means no reply yet; each tick of the registration timer polls this static until it
          // changes to 1 or 0 or another code.
          ETController.Q1_RESPONSE_TRACTOR_REGISTER = -1;
          // The registration timer moves the progress bar and decides success or failure from the
          // reply code set above.
          startRegistrationCountdownTimerTractor();
          // Each receiver is removed before it is added, so repeated sends leave it registered
          // once; these receivers catch a reply that arrives after the timer gives up.
          try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTractorRegisteredBR);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRegisteredFail);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTractorUnpairedBR);
          } catch (Exception e) {
            LogUtil.e(TAG, "in catch in smsSentReceiverCustTractor. in RESULT_OK in sms Sent for Cust register");
            e.printStackTrace();
          }
          LocalBroadcastManager.getInstance(mContext).registerReceiver(mTractorRegisteredBR,
              new IntentFilter("com_jd_dealer.ACTION_MACHINE_REGISTERED"));
          LocalBroadcastManager.getInstance(mContext).registerReceiver(mRegisteredFail,
              new IntentFilter("com_jd_dealer.ACTION_DEALER_REGISTERED_FAIL"));
          LocalBroadcastManager.getInstance(mContext).registerReceiver(mTractorUnpairedBR,
              new IntentFilter("com_jd_dealer.ACTION_MACHINE_UNPAIRED"));
          LogUtil.i(TAG, "in smsSentReceiverCustTractor. RESULT_OK of smsSentReceiverCust. mTractorRegisteredBR  Registered");
          // Reset for this round; the delivery report may set it again before the timer ends.
          CUST_REGISTER_SMS_DELIVERED = false;
          // Shows step 1 only when steps are enabled; mProgressDialog was created by the send that
          // produced this report.
          if (Constants.FLAG_SHOW_STEPS) {
            mProgressDialog.setMessage(mContext.getString(R.string.customer_registration)
                + " - " + mContext.getString(R.string.sms_step1_complete));
          }
          break;
        // Each failure code stores its message, closes the dialog, stops the registration timer
        // and shows the reason; for example RESULT_ERROR_RADIO_OFF shows the airplane mode label.
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
          FLAG_SMS_SENT = false;
          smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
          LogUtil.i(TAG, "in smsSentReceiverCust. in RESULT_ERROR_GENERIC_FAILURE. SMS not sent");
          cancelProgressDialogTractor(task);
          cancelTimer();
          mTvBottomMsgBoxMA.setText(mContext.getString(R.string.data_not_sent_label));
          break;
        case SmsManager.RESULT_ERROR_RADIO_OFF:
          FLAG_SMS_SENT = false;
          smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
          LogUtil.i(TAG, "in smsSentReceiverCust. in RESULT_ERROR_RADIO_OFF. SMS not sent");
          cancelProgressDialogTractor(task);
          cancelTimer();
          mTvBottomMsgBoxMA.setText(mContext.getString(R.string.airplane_mode_label));
          break;
        case SmsManager.RESULT_ERROR_NULL_PDU:
          FLAG_SMS_SENT = false;
          smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
          LogUtil.i(TAG, "in smsSentReceiverCust. in RESULT_ERROR_NULL_PDU. SMS not sent");
          cancelProgressDialogTractor(task);
          cancelTimer();
          mTvBottomMsgBoxMA.setText(mContext.getString(R.string.data_not_sent_label));
          break;
        case SmsManager.RESULT_ERROR_NO_SERVICE:
          FLAG_SMS_SENT = false;
          smsStatusMsg = mContext.getString(R.string.no_service_label);
          LogUtil.i(TAG, "in smsSentReceiverCust. in RESULT_ERROR_NO_SERVICE. SMS not sent");
          cancelProgressDialogTractor(task);
          cancelTimer();
          mTvBottomMsgBoxMA.setText(mContext.getString(R.string.no_service_label));
          break;
        // Any other code only marks the SMS as not sent; the 15 second timer then shows the not
        // sent text and closes the dialog.
        default:
          FLAG_SMS_SENT = false;
          break;
      }
    }
  };

  /**
   * Receives the delivery status of the customer registration SMS.
   */
  public BroadcastReceiver smsDeliverCustTractor = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch (getResultCode()) {
        case Activity.RESULT_OK:
          Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
          LogUtil.i(TAG, "in smsDeliverCustTractor. SMS delivered for customer registration");
          CUST_REGISTER_SMS_DELIVERED = true;
          // The step 2 text is shown only while the dialog is open and a waiting task is still
          // stored for this tractor, so a report arriving after the wait ended changes nothing on
          // screen.
          if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing()
              && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mCreatedTractor.getTractor_id()))) {
            mProgressDialog.setMessage(mContext.getString(R.string.customer_registration)
                + " - " + mContext.getString(R.string.sms_step2_complete));
          }
          break;
        // A cancelled delivery is only logged; the registration timer alone decides the outcome.
        case Activity.RESULT_CANCELED:
          LogUtil.i(TAG, "in smsDeliverCustTractor. SMS not delivered Cust registration");
          break;
        default:
          LogUtil.i(TAG, "something went wrong");
          break;
      }
    }
  };

  /**
   * Receives the sent status of the dealer registration SMS. On success pairing
   * with the dealer is started; on failure waiting stops and the reason is shown.
   */
  public BroadcastReceiver smsSentReceiverDealerTractor = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Built up front so each failure branch can close the dealer registration dialog recorded by
      // sendQ1SmsForDealerNoPairTractor.
      DealerRegisterTaskTractor task = new DealerRegisterTaskTractor(mCreatedTractor);
      switch (getResultCode()) {
        case Activity.RESULT_OK:
          FLAG_SMS_SENT = true;
          if (mCountDownTimer15Sec != null) {
            mCountDownTimer15Sec.cancel();
          }
          LogUtil.i(TAG, "in smsSentReceiverDealerTractor. RESULT_OK in smsSentReceiverDealer");
          // Reset for this round; smsDeliverDealerTractor sets it again on a RESULT_OK delivery
          // report.
          DEALER_REGISTER_SMS_DELIVERED = false;
          // 0 is the value the AsyncPairWithDealerTractor loop waits on; it is reset before the
          // task starts so a reply code left from an earlier round cannot end the new wait at
          // once.
          ETController.Q1_RESPONSE_DEALER_REGISTER = 0;
          // Waits in the background for the dealer reply; on success it stores the dealer pairing
          // and sends I10, on timeout it registers the late dealer receiver.
          new AsyncPairWithDealerTractor().execute();
          if (Constants.FLAG_SHOW_STEPS) {
            mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration)
                + " - " + mContext.getString(R.string.sms_step1_complete));
          }
          break;
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
          FLAG_SMS_SENT = false;
          smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
          LogUtil.i(TAG, "in smsSentReceiverDealerTractor. in RESULT_ERROR_GENERIC_FAILURE. SMS not sent");
          cancelProgressDialogTractor(task);
          cancelTimer();
          mTvBottomMsgBoxMA.setText(mContext.getString(R.string.data_not_sent_label));
          break;
        case SmsManager.RESULT_ERROR_RADIO_OFF:
          FLAG_SMS_SENT = false;
          smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
          LogUtil.i(TAG, "in smsSentReceiverDealer. in RESULT_ERROR_RADIO_OFF. SMS not sent");
          cancelProgressDialogTractor(task);
          cancelTimer();
          mTvBottomMsgBoxMA.setText(mContext.getString(R.string.airplane_mode_label));
          break;
        case SmsManager.RESULT_ERROR_NULL_PDU:
          FLAG_SMS_SENT = false;
          smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
          LogUtil.i(TAG, "in smsSentReceiverDealer. in RESULT_ERROR_NULL_PDU. SMS not sent");
          cancelProgressDialogTractor(task);
          cancelTimer();
          mTvBottomMsgBoxMA.setText(mContext.getString(R.string.data_not_sent_label));
          break;
        case SmsManager.RESULT_ERROR_NO_SERVICE:
          FLAG_SMS_SENT = false;
          smsStatusMsg = mContext.getString(R.string.no_service_label);
          LogUtil.i(TAG, "in smsSentReceiverDealer. in RESULT_ERROR_NO_SERVICE. SMS not sent");
          cancelProgressDialogTractor(task);
          cancelTimer();
          mTvBottomMsgBoxMA.setText(mContext.getString(R.string.no_service_label));
          break;
        default:
          FLAG_SMS_SENT = false;
          break;
      }
    }
  };

	/**
	 * Sent report for the dealer Q1 on the factory-fitted path. It mirrors
	 * smsSentReceiverDealerTractor except that success starts AsyncPairWithDealer_BeforeI12, which
	 * leads to I12 instead of I10.
	 */
	public BroadcastReceiver smsSentReceiverDealer_BeforeI12 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext,
				Intent paramAnonymousIntent) {
			DealerRegisterTaskTractor task = new DealerRegisterTaskTractor(mCreatedTractor);
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				
				FLAG_SMS_SENT = true;
				if (mCountDownTimer15Sec != null) {
					mCountDownTimer15Sec.cancel();
				}
				
				LogUtil.v(TAG,"in smsSentReceiverDealer. RESULT_OK in smsSentReceiverDealer");
				DEALER_REGISTER_SMS_DELIVERED_BeforeI12 = false;
				ETController.Q1_RESPONSE_DEALER_REGISTER = 0;
				AsyncPairWithDealer_BeforeI12 asyncPairWithDealer_BeforeI12 = new AsyncPairWithDealer_BeforeI12();
				asyncPairWithDealer_BeforeI12.execute();
				if (Constants.FLAG_SHOW_STEPS) {
					mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration)+" - "+mContext.getString(R.string.sms_step1_complete));
				}
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				FLAG_SMS_SENT = false;
				smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
				LogUtil.v(TAG,"in smsSentReceiverDealer. in RESULT_ERROR_GENERIC_FAILURE. SMS not sent");
				cancelProgressDialogTractor(task);
				cancelTimer();
				mTvBottomMsgBoxMA.setText(mContext.getString(R.string.data_not_sent_label));
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				FLAG_SMS_SENT = false;
				smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
				LogUtil.v(TAG,"in smsSentReceiverDealer. in RESULT_ERROR_RADIO_OFF. SMS not sent");
				cancelProgressDialogTractor(task);
				cancelTimer();
				mTvBottomMsgBoxMA.setText(mContext.getString(R.string.airplane_mode_label));
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				FLAG_SMS_SENT = false;
				
				smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
				LogUtil.v(TAG,"in smsSentReceiverDealer. in RESULT_ERROR_NULL_PDU. SMS not sent");
				cancelProgressDialogTractor(task);
				cancelTimer();
				mTvBottomMsgBoxMA.setText(mContext.getString(R.string.data_not_sent_label));
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				FLAG_SMS_SENT = false;
				smsStatusMsg = mContext.getString(R.string.no_service_label);
				LogUtil.v(TAG,"in smsSentReceiverDealer. in RESULT_ERROR_NO_SERVICE. SMS not sent");
				cancelProgressDialogTractor(task);
				cancelTimer();
				mTvBottomMsgBoxMA.setText(mContext.getString(R.string.no_service_label));
				break;
			default:
				FLAG_SMS_SENT = false;
				break;
			}

		}
	};

	/**
	 * Delivery report for that dealer Q1; RESULT_OK sets DEALER_REGISTER_SMS_DELIVERED_BeforeI12
	 * and shows step 2 while the dialog and its waiting task remain.
	 */
	public BroadcastReceiver smsDeliverDealer_BeforeI12 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext,
				Intent paramAnonymousIntent) {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
				LogUtil.v(TAG,"in smsDeliverDealer. SMS delivered for dealer registration");
				DEALER_REGISTER_SMS_DELIVERED_BeforeI12 = true;
				if (Constants.FLAG_SHOW_STEPS && mProgressDialog!=null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext,mCreatedTractor.getTractor_id()))) {
					mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration)+" - "+mContext.getString(R.string.sms_step2_complete));
				}
				break;
			case Activity.RESULT_CANCELED:
				LogUtil.v(TAG, "smsDeliverDealer not delivered");
				break;
			default:
				LogUtil.v(TAG, "something went wrong");
				break;
			}
		}
	};

	/**
	 * Delivery report for the dealer Q1 on the field-kit path; it only records the delivery for
	 * the failure text and updates the step text.
	 */
	public BroadcastReceiver smsDeliverDealerTractor = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext,
				Intent paramAnonymousIntent) {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
				LogUtil.i(TAG,"in smsDeliverDealerTractor. SMS delivered for dealer registration");
				DEALER_REGISTER_SMS_DELIVERED = true;
				if (Constants.FLAG_SHOW_STEPS && mProgressDialog!=null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext,mCreatedTractor.getTractor_id()))) {
					mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration)+" - "+mContext.getString(R.string.sms_step2_complete));
				}
				break;
			case Activity.RESULT_CANCELED:
				LogUtil.i(TAG, "smsDeliverDealerTractor not delivered");
				break;
			default:
				LogUtil.i(TAG, "something went wrong");
				break;
			}
		}
	};

	/**
	 * Sent report for the I10 hour meter SMS. RESULT_OK starts AsyncI10SMSTractor, which waits on
	 * the I10 code that the caller reset to -1 before sending; failure codes close the dialog and
	 * show the reason.
	 */
	public BroadcastReceiver smsSentITractor = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext,
				Intent paramAnonymousIntent) {
			I10TaskTractor task = new I10TaskTractor(mCreatedTractor);
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				FLAG_SMS_SENT = true;
				if (mCountDownTimer15Sec != null) {
					mCountDownTimer15Sec.cancel();
				}
				// Cleared for this round so a delivery report from an earlier I10 does not pick
				// the no reply text.
				I10_SMS_DELIVERED = false;
				
				AsyncI10SMSTractor asyncI10SMSTractor = new AsyncI10SMSTractor();
				asyncI10SMSTractor.execute();
				if (Constants.FLAG_SHOW_STEPS) {
					mProgressDialog.setMessage(mContext.getString(R.string.sending_information)+" - "+mContext.getString(R.string.sms_step1_complete));
				}
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				FLAG_SMS_SENT = false;
				smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
				LogUtil.i(TAG, "in smsSentITractor. RESULT_ERROR_GENERIC_FAILURE not sent");
				cancelProgressDialogTractor(task);
				cancelTimer();
				mTvBottomMsgBoxMA.setText(smsStatusMsg);
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				FLAG_SMS_SENT = false;
				smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
				LogUtil.i(TAG, "in smsSentITractor. in AsyncI10SMS. RESULT_ERROR_RADIO_OFF not sent");
				cancelProgressDialogTractor(task);
				cancelTimer();
				mTvBottomMsgBoxMA.setText(smsStatusMsg);
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				FLAG_SMS_SENT = false;
				smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
				LogUtil.i(TAG, "in smsSentITractor. in AsyncI10SMS. RESULT_ERROR_NULL_PDU not sent");
				cancelProgressDialogTractor(task);
				cancelTimer();
				mTvBottomMsgBoxMA.setText(smsStatusMsg);
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				FLAG_SMS_SENT = false;
				smsStatusMsg = mContext.getString(R.string.no_service_label);
				LogUtil.i(TAG, "in smsSentITractor. in AsyncI10SMS. RESULT_ERROR_NO_SERVICE not sent");
				cancelProgressDialogTractor(task);
				cancelTimer();
				mTvBottomMsgBoxMA.setText(smsStatusMsg);
				break;
			default:
				FLAG_SMS_SENT = false;
				break;
			}

		}
	};

	/**
	 * Delivery report for I10; RESULT_OK sets I10_SMS_DELIVERED, which AsyncI10SMSTractor reads if
	 * no reply comes.
	 */
	public BroadcastReceiver smsDeliverITractor = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext,
				Intent paramAnonymousIntent) {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
				LogUtil.i(TAG,"SMS delivered for smsDeliverITractor send info");
				I10_SMS_DELIVERED = true;
				if (Constants.FLAG_SHOW_STEPS && mProgressDialog!=null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext,mCreatedTractor.getTractor_id()))) {
					mProgressDialog.setMessage(mContext.getString(R.string.sending_information)+" - "+mContext.getString(R.string.sms_step2_complete));
				}
				break;
			case Activity.RESULT_CANCELED:
				LogUtil.i(TAG, "smsDeliverITractor I10 not delivered");
				break;
			default:
				LogUtil.i(TAG, "in smsDeliverITractor. something went wrong");
				break;
			}
		}
	};

	/**
	 * Sent report for the I12 SMS; RESULT_OK resets the I12 code to -1 and starts AsyncI12SMS to
	 * wait for the device's answer, while failure codes close the dialog and show the reason.
	 */
	public BroadcastReceiver smsSentI12 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext,
				Intent paramAnonymousIntent) {
			// I12 sent report
			I12TaskTractor task = new I12TaskTractor(mCreatedTractor);
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				FLAG_SMS_SENT = true;
				if (mCountDownTimer15Sec != null) {
					mCountDownTimer15Sec.cancel();
				}
				LogUtil.v(TAG,"in smsSentI12. RESULT_OK I12 SMS sent");
				
				Toast.makeText(mContext, "I12 SMS sent", Toast.LENGTH_SHORT).show();
				I12_SMS_DELIVERED = false;
				// -1 keeps the AsyncI12SMS loop running until a reply sets another code or the
				// timeout clears FLAG_WAIT_I12_SMS.
				ETController.getInstance().setFlagI12Status(-1);
				AsyncI12SMS asyncI12SMS = new AsyncI12SMS();
				asyncI12SMS.execute();
				if (Constants.FLAG_SHOW_STEPS) {
					// With the ULSD switch on and a field-fitted kit the alternate step text is
					// used; every other combination uses the general sending text.
					if (IS_ULSD_SWITCH_ON && !IS_FACTORY_FITTED) {
						mProgressDialog.setMessage(mContext.getString(R.string.sending_information2)+" - "+mContext.getString(R.string.sms_step1_complete));
					}else{
						mProgressDialog.setMessage(mContext.getString(R.string.sending_information)+" - "+mContext.getString(R.string.sms_step1_complete));
					}
				}
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				FLAG_SMS_SENT = false;
				smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
				LogUtil.v(TAG, "in smsSentI12. RESULT_ERROR_GENERIC_FAILURE not sent");
				cancelProgressDialogTractor(task);
				cancelTimer();
				mTvBottomMsgBoxMA.setText(smsStatusMsg);
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				FLAG_SMS_SENT = false;
				smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
				LogUtil.v(TAG, "in smsSentI12. in AsyncISMS. RESULT_ERROR_RADIO_OFF not sent");
				cancelProgressDialogTractor(task);
				cancelTimer();
				mTvBottomMsgBoxMA.setText(smsStatusMsg);
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				FLAG_SMS_SENT = false;
				smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
				LogUtil.v(TAG, "in smsSentI12. in AsyncISMS. RESULT_ERROR_NULL_PDU not sent");
				cancelProgressDialogTractor(task);
				cancelTimer();
				mTvBottomMsgBoxMA.setText(smsStatusMsg);
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				FLAG_SMS_SENT = false;
				smsStatusMsg = mContext.getString(R.string.no_service_label);
				LogUtil.v(TAG, "in smsSentI12. in AsyncISMS. RESULT_ERROR_NO_SERVICE not sent");
				cancelProgressDialogTractor(task);
				cancelTimer();
				mTvBottomMsgBoxMA.setText(smsStatusMsg);
				break;
			default:
				FLAG_SMS_SENT = false;
				break;
			}

		}
	};

	/**
	 * Delivery report for I12; RESULT_OK sets I12_SMS_DELIVERED, read by AsyncI12SMS if the wait
	 * ends without a reply.
	 */
	public BroadcastReceiver smsDeliverI12 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext,
				Intent paramAnonymousIntent) {
			// I12 Delivery Report
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Toast.makeText(mContext, "I12 SMS delivered", Toast.LENGTH_SHORT).show();
				LogUtil.v(TAG,"SMS delivered for smsDeliverI12 send info");
				I12_SMS_DELIVERED = true;
				if (Constants.FLAG_SHOW_STEPS && mProgressDialog!=null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext,mCreatedTractor.getTractor_id()))) {
					if (IS_ULSD_SWITCH_ON && !IS_FACTORY_FITTED) {
						mProgressDialog.setMessage(mContext.getString(R.string.sending_information1)+" - "+mContext.getString(R.string.sms_step2_complete));
					}else{
						mProgressDialog.setMessage(mContext.getString(R.string.sending_information)+" - "+mContext.getString(R.string.sms_step2_complete));
					}
				}
				break;
			case Activity.RESULT_CANCELED:
				LogUtil.v(TAG, "smsDeliverI12 I not delivered");
				break;
			default:
				LogUtil.v(TAG, "in smsDeliverI12. something went wrong");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup, for example a missing extras bundle read in initUI, closes
		// the screen instead of leaving it half built.
		try {
			setContentView(R.layout.tractor_add_layout);
			mContext = this;
			mActivity = this;
			mETController = ETController.getInstance();
			mHandler = new Handler();
			mResources = mContext.getResources();
			// The owning customer comes from a static on ETController that the caller must set
			// before starting this activity; its name, id and phone number are copied into every
			// saved tractor and its phone number goes into the customer Q1.
			mSelectedCustomer = ETController.SELECTED_TRACTOR_BELONGS_TO_CUSTOMER;
			mTractorDBUtils = TractorDBUtils.getInstance(mContext);
			// Sets a shared static in Constants each time this screen opens.
			Constants.HMV_Default_value = 1;
			
			initUI();
			
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

    /**
     * Back navigation is allowed from the first press. A checked already paired box stores the
     * tractor with no SMS; otherwise the SMS pairing path runs after the permission check.
     */
    private void pairClicked() {
        LogUtil.i(TAG, "in pairClicked");
        FLAG_BACK_NOT_ALLOWED = false;
        if (mCheckBoxAlreadyPair.isChecked()) {
            LogUtil.i(TAG, "mCheckBoxAlreadyPair checkbox checked, so considering already pair");
            saveClickedTractor();
        } else {
            pairClickedTractor();
        }
    }

    /**
     * Checks the SMS permission, which may go straight on to validation and sending, then blocks
     * the button and checkbox for Constants.MILLI_SEC_PAIR_BTN_WILL_DISABLE ms so a quick second
     * tap cannot start another send.
     */
    private void pairClickedTractor() {
        LogUtil.i(TAG, "in pairClickedTractor");
        checkSMSPermissionTractor();
        disablePairBtnFor3Sec();
    }

    /**
     * Binds the views and listeners, fills the version spinner and, when the caller passed a
     * tractor id, loads that tractor and fills the form. The extras bundle must be present;
     * otherwise the catch in onCreate finishes the screen.
     */
    private void initUI() {

        mDuplicateFieldLabel = mContext.getString(R.string.duplicate_field_label);

        setTitle(mResources.getString(R.string.tractor_profile));

        mPairBtn = (Button) findViewById(R.id.pair_Button);
        mSwitchFactoryKitMA = (SwitchCompat) findViewById(R.id.mSwitchFactoryKitMA);
        mSwitchULSDFuelSender = (SwitchCompat) findViewById(R.id.mSwitchULSDFuelSenderTA);

        mCheckBoxAlreadyPair = findViewById(R.id.mCheckBoxAlreadyPair);

        // Checking the box while the factory kit switch is on is refused: a toast is shown and the
        // box is unchecked, which calls this listener again with false and restores the Pair
        // label. Otherwise the kit switch is locked and the button reads Save.
        mCheckBoxAlreadyPair.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LogUtil.i(TAG, "in onCheckedChanged-Checked. in if");
                    if (mSwitchFactoryKitMA.isChecked()) {
                        Toast.makeText(mContext, mContext.getString(R.string.cant_pair_if_not_field_kit), Toast.LENGTH_SHORT).show();
                        mCheckBoxAlreadyPair.setChecked(false);
                    } else {
                        mSwitchFactoryKitMA.setEnabled(false);
                        mPairBtn.setText(mContext.getString(R.string.save_label));
                    }
                } else {
                    LogUtil.i(TAG, "in onCheckedChanged-UnChecked. in else");
                    mSwitchFactoryKitMA.setEnabled(true);
                    mPairBtn.setText(mContext.getString(R.string.pair_label));
                }
            }
        });

        machineVersionSpinner = findViewById(R.id.machineVersionSpinner);
        // The list order is the spinner order, so positions from getPosition and onItemSelected
        // index into this same list.
        machineVersionArrayList = getMachineVersionArrayList();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, machineVersionArrayList);
        machineVersionSpinner.setAdapter(dataAdapter);
        machineVersionSpinner.setOnItemSelectedListener(this);

        // Airplane mode is tested first; the dialog with type 1 offers a settings button, type 0
        // only an OK button. isNetworkAvailable may ask for the phone state permission and return
        // false, so after granting it the user taps Pair again.
        mPairBtn.setOnClickListener(v -> {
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
        });
        mTvBottomMsgBoxMA = (TextView) findViewById(R.id.tvMessage);
        mEtTelDeviceNoTA = (EditText) findViewById(R.id.mEtTelDeviceNoTA);
        addTextWatcherToEditTextTeleDeviceNumberEditText();
        mEtSrNo = (EditText) findViewById(R.id.cust_edit_text_serial_number);
        mEtHourMeterValMA = (EditText) findViewById(R.id.mEtHourMeterValMA);
        addTextWatcherToEditTextSerialNumberEditText();
        mEditImg = (ImageView) findViewById(R.id.mEditImg);

        // Reopens the fields after a Pair or Save so values can be corrected; back navigation is
        // blocked again until the next Pair.
        mEditImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FLAG_BACK_NOT_ALLOWED = true;
                enableAllFields();
                mEtSrNo.setBackgroundResource(R.drawable.active_underline);
                mEtTelDeviceNoTA.setBackgroundResource(R.drawable.active_underline);
            }
        });

        mHeaderMachineProfileMachineAdd = (TextView) findViewById(R.id.mHeaderMachineProfileMachineAdd);
        mLL4thRowHourMeter = (LinearLayout) findViewById(R.id.ll_4th_row_below_box);
        // Hidden at start to match IS_FACTORY_FITTED starting true and the kit switch starting
        // off.
        mLL4thRowHourMeter.setVisibility(View.GONE);

        mSwitchFactoryKitMA.setChecked(false);
        mSwitchULSDFuelSender.setChecked(false);

        // Checked means a field-fitted kit: showHourMeter clears IS_FACTORY_FITTED and shows the
        // hour meter row, and the device field's IME action becomes Next so the keyboard moves on
        // to it. Unchecked reverses both and empties the hour meter.
        mSwitchFactoryKitMA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showHourMeter();
                    mEtTelDeviceNoTA.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    LogUtil.i(TAG, "in onCheckedChanged. in if-checked");
                } else {
                    hideHourMeter();
                    mEtTelDeviceNoTA.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    LogUtil.i(TAG, "in onCheckedChanged. in else-checked");
                }
            }
        });

        // Keeps IS_ULSD_SWITCH_ON and ULSD_Status in step with the switch; setChecked with the
        // value the switch already has does not call this listener again, so there is no loop.
        mSwitchULSDFuelSender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtTelDeviceNoTA.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    LogUtil.v(TAG, "in onCheckedChanged. in if-checked");
                    mSwitchULSDFuelSender.setChecked(true);
                    IS_ULSD_SWITCH_ON = true;
                    ULSD_Status = 1;
                } else {
                    mEtTelDeviceNoTA.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    LogUtil.v(TAG, "in onCheckedChanged. in else-checked");
                    mSwitchULSDFuelSender.setChecked(false);
                    ULSD_Status = 0;
                    IS_ULSD_SWITCH_ON = false;
                }
            }
        });

        mNextStr = mContext.getString(R.string.next);

        Bundle extras = getIntent().getExtras();

        // The tractor id is present only when the screen was opened to edit a tractor from the
        // customer detail screen.
        String tractorIdFromCustomerDetailFrag = extras.getString(Constants.KEY_SELECTED_TRACTOR_ID_FROM_CUSTOMER_DETAIL);
        Log.d(TAG, "Tractor Id : " + tractorIdFromCustomerDetailFrag);

        // Editing an existing tractor hides the already paired box, so Save is not offered until
        // the edit icon shows the box again.
        if (!TextUtils.isEmpty(tractorIdFromCustomerDetailFrag)) {
            mCheckBoxAlreadyPair.setVisibility(View.GONE);
            mSelectedTractor = mTractorDBUtils.getTractorByID(tractorIdFromCustomerDetailFrag);
            // The form is filled only when the stored unpair status is 1; otherwise
            // mSelectedTractor is still set and its row is updated with whatever is typed.
            if (1 == mSelectedTractor.getUnpair_status()) {
                Log.d(TAG, "In mSelectedTractor.getUnpair_status() : ");
                mEtSrNo.setText(mSelectedTractor.getSerial_no());
                mEtTelDeviceNoTA.setText(mSelectedTractor.getTele_device_no());
                int spinnerPosition = dataAdapter.getPosition(mSelectedTractor.getMachineVersion());
                machineVersionSpinner.setSelection(spinnerPosition);
                // The switch is on when the stored factory fit value is 0, the field-kit case; the
                // checks below then set the hour meter row and its value to match.
                mSwitchFactoryKitMA.setChecked((mSelectedTractor.getIsFactoryFit() == 0));
                if (mSelectedTractor.getIsULSDFuelSenderOn() == 1) {
                    mSwitchULSDFuelSender.setChecked(true);
                }
                if (mSelectedTractor.getIsFactoryFit() == 1) {
                    mSwitchFactoryKitMA.setChecked(false);
                    hideHourMeter();
                } else {
                    mEtHourMeterValMA.setText(mSelectedTractor.getHourMeterValue());
                    showHourMeter();
                }

            }
        }
    }

    /**
     * Finishes a customer registration confirmed by broadcast: errors are cleared, back is
     * allowed, the dialog and timer stop, the success text is shown and the screen finishes after
     * a delay. The I12 status set here is changed on the object only and is not written to the
     * database.
     */
    private void handleTractorRegistered(final Task task) {
        LogUtil.i(TAG, "in handleTractorRegistered()");
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearErrorIndicatingSuccessful();
                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false in handleTractorRegistered");

                    cancelProgressDialogTractor(task);
                    cancelTimer();

                    // Changed on the object only; no update follows in this method.
                    mCreatedTractor.setI12SmsStatus(-1);
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_customer));
                    finishActivityAfterSomeTime();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleDealerRegisteredTractor(final Task task) {
        LogUtil.i(TAG, "in handleDealerRegistered()");
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCreatedTractor.setRegisterStatusWithDealer(1);
                    mCreatedTractor.setRegistration_status(0);
                    int result = mTractorDBUtils.updateTractor(mCreatedTractor);
                    if (result < 1) {
                        LogUtil.e(TAG, "in handleDealerRegisteredTractor, failed to update setRegisterStatusWithDealer(1) in Db");

                    }

                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false in handleDealerRegisteredTractor");

                    cancelProgressDialogTractor(task);
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_dealer));
                    mPairBtn.setText(mNextStr);
                    LogUtil.i(TAG, "Registration with Dealer complete. Now ");
                    mETController.setFLAG_I_STATUS(-1);
                    mETController.setFlagI12Status(-1);
                    sendI10SMSTractor();
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as handleDealerRegisteredTractor for the factory-fitted path: after storing the dealer
     * success it resets only the I12 code and sends I12.
     */
    private void handleDealerRegisteredTractor_BeforeI12(final Task task) {
        LogUtil.v(TAG, "in handleDealerRegistered_BeforeI12()");
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCreatedTractor.setRegisterStatusWithDealer(1);
                    mCreatedTractor.setRegistration_status(0);
                    int result = mTractorDBUtils.updateTractor(mCreatedTractor);
                    if (result < 1) {
                        LogUtil.e(TAG, "in handleDealerRegistered_BeforeI12, failed to update setRegisterStatusWithDealer(1) in Db");

                    }

                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.v(TAG, "FLAG_BACK_NOT_ALLOWED made false in handleDealerRegistered_BeforeI12");

                    cancelProgressDialogTractor(task);
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_dealer));
                    mPairBtn.setText(mNextStr);
                    LogUtil.v(TAG, "in handleDealerRegistered_BeforeI12. Registration with Dealer complete. Now ");
                    mETController.setFlagI12Status(-1);
                    sendI12SMSTractor();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the late I10 success broadcast. It stores I10 status 1 and I12 status -1, resets the
     * I12 code and sends I12 for version 1.4 and above or the customer Q1 otherwise, then clears
     * the I10 wait flag.
     */
    private void handleISuccessTractor(Task task) {
        LogUtil.i(TAG, "in handleISuccessTractor");
        if (IS_FACTORY_FITTED == true) {// FIELD_KIT_SWITCH_OFF
            LogUtil.e(TAG, "in handleI10Success in if(IS_FACTORY_FITTED). Somethings wrong. Shouldn't have come here when FIELD_KIT_SWITCH_OFF, so redirecting sending to I12");
            sendI12SMSTractor();
        }

        mCreatedTractor.setISmsStatus(1);
        mCreatedTractor.setI12SmsStatus(-1);
        LogUtil.i(TAG, "I registration with Tele Dev no successful, so now will register Tele-Device with Customer");
        mTractorDBUtils.updateTractor(mCreatedTractor);

        ETController.getInstance().setFlagI12Status(-1);
        // As in AsyncI10SMSTractor: I12 for 1.4 and above, otherwise the customer Q1.
        if (selectedMachineVersion.equals(getString(R.string.one_and_four_above))) {
            sendI12SMSTractor();
        } else {
            sendQ1SmsForCustNoToPairTractor();
        }
        // Ends the AsyncI10SMSTractor loop if it is still waiting.
        FLAG_WAIT_I_SMS = false;

        // The next send has already recorded its own task, so this cancel acts only if Task.equals
        // matches the I10 task with that newer task.
        cancelProgressDialogTractor(task);
    }

    /**
     * Wrong hour meter reply to I10: stores I10 status 2, shows the wrong hour meter text, stops
     * the wait and closes the I10 dialog.
     */
    private void handleIReceivedWrongHMVTractor(Task task) {
        LogUtil.i(TAG, "in handleIReceivedWrongHMVTractor");
        mCreatedTractor.setISmsStatus(2);
        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.wrong_hr_meter_val));
        mTractorDBUtils.updateTractor(mCreatedTractor);

        FLAG_WAIT_I_SMS = false;
        cancelProgressDialogTractor(task);
    }


    /**
     * I10 failure reply: stores I10 status 0, shows the failed text, stops the wait and closes the
     * I10 dialog.
     */
    private void handleI10FailTractor(Task task) {
        LogUtil.e(TAG, "in handleI10FailTractor");
        mCreatedTractor.setISmsStatus(0);
        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_failed));
        mTractorDBUtils.updateTractor(mCreatedTractor);

        FLAG_WAIT_I_SMS = false;
        cancelProgressDialogTractor(task);
    }

    /**
     * Late I12 success: stores I12 status 1, stops the wait, closes the I12 dialog and sends the
     * customer Q1, the last step of every path.
     */
    private void handleI12Success(Task task) {
        LogUtil.v(TAG, "in handleI12Success. task: " + task + "");
        mCreatedTractor.setI12SmsStatus(1);
        LogUtil.v(TAG, "I registration with Tele Dev no successful, so now will register Tele-Device with Customer");
        mTractorDBUtils.updateTractor(mCreatedTractor);
        FLAG_WAIT_I12_SMS = false;

        cancelProgressDialogTractor(task);
        LogUtil.i(TAG, "in handleI12Success. FIELD_KIT_SWITCH_ON, so going for Q1 - custRegister");
        sendQ1SmsForCustNoToPairTractor();

    }

    /**
     * I12 failure reply: stores status 0, shows the failed text and ends the I12 wait.
     */
    private void handleI12Fail(Task task) {
        LogUtil.e(TAG, "in handleI12Fail. task: " + task + "");
        mCreatedTractor.setI12SmsStatus(0);
        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_failed));
        mTractorDBUtils.updateTractor(mCreatedTractor);

        FLAG_WAIT_I12_SMS = false;
        cancelProgressDialogTractor(task);
    }

    /**
     * Wrong hour meter reply to I12: stores status 2, shows the wrong hour meter text and ends the
     * I12 wait.
     */
    private void handleI12ReceivedWrongHMV(Task task) {
        LogUtil.v(TAG, "in handleI12ReceivedWrongHMV. task: " + task + "");
        mCreatedTractor.setI12SmsStatus(2);
        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.wrong_hr_meter_val));
        mTractorDBUtils.updateTractor(mCreatedTractor);
        FLAG_WAIT_I12_SMS = false;

        cancelProgressDialogTractor(task);
    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_SEND_SMS_TRACTOR = 98;

    /**
     * With SEND_SMS already granted, validation and sending start at once. If the user refused
     * before, an explanation dialog is shown first; otherwise the system prompt is shown and the
     * answer comes back in onRequestPermissionsResult.
     */
    private void checkSMSPermissionTractor() {
        int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            continuePairClickedTractor();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.SEND_SMS)) {
                LogUtil.i(TAG, "in checkSMSPermissionTractor. in shouldShowRequestPermissionRationale");
                // Explain to the user why the permission is needed before asking again
                showRequirePermissionPopUp();
            } else {
                LogUtil.i(TAG, "in checkSMSPermissionTractor. else shouldShowRequestPermissionRationale");
                // No explanation needed, we can request the permission.
                requestPermission();
            }
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(mActivity, new String[]
                {Manifest.permission.SEND_SMS}, PERMISSIONS_REQUEST_SEND_SMS_TRACTOR);
    }

    /**
     * A granted SMS permission resumes the pairing that asked for it. A denial, including the
     * empty result of a cancelled prompt, closes the screen; any other request code, such as the
     * phone state request, falls through with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_SEND_SMS_TRACTOR: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    LogUtil.i(TAG, "in case PERMISSIONS_REQUEST_SEND_SMS_TRACTOR. SMS permission was granted");
                    continuePairClickedTractor();
                } else {
                    LogUtil.w(TAG, "SMS permission denied. in else in onRequestPermissionsResult. Finishing activity");
                    finish();
                }
            }
        }
    }

    /**
     * The button found by btn_no_iam_sure asks for the permission again, and the one found by
     * btn_yes_retry closes the screen.
     */
    private void showRequirePermissionPopUp() {
        LogUtil.i(TAG, "in showRequirePermissionPopUp");
        final Dialog custDialogRequirePermission = new Dialog(mContext);
        custDialogRequirePermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custDialogRequirePermission.setContentView(R.layout.require_permission_dialog);
        TextView dialogMessage = (TextView) custDialogRequirePermission.findViewById(R.id.tv_dialog_message);

        dialogMessage.setText(mContext.getString(R.string.require_permission_text));
        custDialogRequirePermission.show();

        Button btnNo = (Button) custDialogRequirePermission.findViewById(R.id.btn_no_iam_sure);
        Button btnYes = (Button) custDialogRequirePermission.findViewById(R.id.btn_yes_retry);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                custDialogRequirePermission.dismiss();
                requestPermission();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                custDialogRequirePermission.dismiss();
                finish();
            }
        });
    }

    /**
     * IS_FACTORY_FITTED false makes validation require the hour meter and makes saving store
     * factory fit 0, the hour meter value and dealer status 2.
     */
    private void showHourMeter() {
        LogUtil.i(TAG, "in showHourMeter");
        IS_FACTORY_FITTED = false;
        mLL4thRowHourMeter.setVisibility(View.VISIBLE);
        mEtHourMeterValMA.requestFocus();
    }

    /**
     * Setting IS_FACTORY_FITTED true drops the hour meter from validation and saving; clearing the
     * text keeps an old reading from being sent later in an I10.
     */
    private void hideHourMeter() {
        LogUtil.i(TAG, "in hideHourMeter");
        IS_FACTORY_FITTED = true;
        mLL4thRowHourMeter.setVisibility(View.GONE);
        mEtHourMeterValMA.getText().clear();
    }

    /**
     * Checks, in order, that the device number differs from the serial number, from the dealer
     * number in shared preferences, from every customer phone number and from the serial and
     * device numbers of other machines. The first clash puts an error on the field and returns
     * false; any exception also returns false.
     */
    private boolean isNumUnique() {
        try {
            LogUtil.i(TAG, "in isNumUnique");
            String deviceNumber = mEtTelDeviceNoTA.getText().toString().trim();
            LogUtil.i(TAG, "in isNumUnique. deviceNumber: " + deviceNumber);

            // if tel dev no of machine = sr no of machine
            if (deviceNumber.equals(mEtSrNo.getText().toString().trim())) {
                mEtTelDeviceNoTA.setError(mResources.getString(R.string.numbers_equal_error));
                mEtSrNo.setError(mResources.getString(R.string.numbers_equal_error));
                return false;
            }

            // if tele dev no = dealer number
            if (deviceNumber.equals(Utility.getDealerNoInSharedPrefs(mContext))) {
                mEtTelDeviceNoTA.setError(mResources.getString(R.string.toast_number_already_use_of_dealer));
                mEtTelDeviceNoTA.requestFocus();
                return false;
            }

            //get all the cust_list_mob_nos and then check if this number exist in it
            //if it exists, then this number can't be used as a tractor's tel dev number
            getListCustNameNumberIncludingCurrentCustomer();//get customer list including current customer
            // The list includes the current customer, so a tractor cannot use its owner's own
            // phone number as its device number.
            if (mAllCustNumbers.contains(deviceNumber)) {
                mEtTelDeviceNoTA.setError(mResources.getString(R.string.number_exist_as_cust_mob_number));
                mEtTelDeviceNoTA.requestFocus();
                return false;
            } else
                LogUtil.i(TAG, "tel dev no not equal to any of cust mob no");
            //@deviceNumber is not used as any other customer's mobile number, so now check if any other
            //machine has same  serial or device number
            LogUtil.i(TAG, "in isNumUnique. now next will check for machines' tel dev no and serail no");
            // Loads other tractors, skipping mCreatedTractor when it exists, and all combines, so
            // a saved tractor being edited does not clash with its own numbers.
            getListMachineSerialDeviceNumberListExcludingSelf();//get machineList


            //check if machininelist contians tractors' input sr and tel dev no, if it does,
            //meaning some like this machine already exists, so cant create this machine
            if (mAllMachinesSerialNumbers.contains(mEtSrNo.getText().toString().trim()) &&
                    mAllMachinesDeviceNumbers.contains(mEtTelDeviceNoTA.getText().toString().trim())) {
                mEtTelDeviceNoTA.setError(mContext.getString(R.string.toast_serial_tele_device_number_duplicate));
                mEtTelDeviceNoTA.requestFocus();
                return false;
            } else if (mAllMachinesSerialNumbers.contains(mEtSrNo.getText().toString().trim())) {
                mEtSrNo.setError(mContext.getString(R.string.toast_serial_number_duplicate));
                mEtSrNo.requestFocus();
                return false;
            } else if (mAllMachinesDeviceNumbers.contains(mEtTelDeviceNoTA.getText().toString().trim())) {
                mEtTelDeviceNoTA.setError(mContext.getString(R.string.toast_tele_device_number_duplicate));
                mEtTelDeviceNoTA.requestFocus();
                return false;
            } else
                LogUtil.i(TAG, "in isNumUnique. at last, nothing matched, returning true");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "in isNumUnique. Exception: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Only the button and checkbox come back after the delay; the two switches stay disabled until
     * enableAllFields runs from the edit icon. If posting fails, the button and checkbox are
     * re-enabled at once.
     */
    private void disablePairBtnFor3Sec() {

        try {
            mPairBtn.setEnabled(false);
            mCheckBoxAlreadyPair.setEnabled(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPairBtn.setEnabled(true);
                    LogUtil.i(TAG, "pair & save buttons enabled after 4 secs");
                    mCheckBoxAlreadyPair.setEnabled(true);
                }
            }, Constants.MILLI_SEC_PAIR_BTN_WILL_DISABLE);

            mSwitchFactoryKitMA.setEnabled(false);
            mSwitchULSDFuelSender.setEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
            mPairBtn.setEnabled(true);
            mCheckBoxAlreadyPair.setEnabled(true);
        }
    }

    /**
     * Validate all the values of the fields in the ui and returns if all fields have proper values
     *
     * @return true if all values are proper, else false
     */
    private boolean areValuesProper() {
        // Every field is checked without stopping at the first error, so all errors show and focus
        // ends on the last bad field.
        boolean isValid = true;
        LogUtil.i(TAG, "in areValuesProper");
        List<EditText> list = new ArrayList<>();
        list.add(mEtSrNo);
        list.add(mEtTelDeviceNoTA);
        if (!IS_FACTORY_FITTED) {
            list.add(mEtHourMeterValMA);
        }
        for (EditText editText : list) {
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                isValid = false;
                editText.requestFocus();
                editText.setError(mContext.getString(R.string.field_cannot_be_empty_label));
            } else if (editText == mEtTelDeviceNoTA) {
                // tele device number must have 10 digits
                if (Constants.MOBILE_NUMBER_LENGTH != editText.getText().toString().trim().length()) {
                    isValid = false;
                    editText.requestFocus();
                    editText.setError(mContext.getString(R.string.mobile_number_invalid_label));
                }
            }
        }


        // The hour meter needs exactly one dot, neither first nor last, with a single character
        // after it: 1234.5 passes, while 1234, .5, 1234., 12.34 and 1.2.3 all fail with the same
        // message.
        if (!IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "in areValuesProper. in if(!IS_FACTORY_FITTED)");
            String hVal = mEtHourMeterValMA.getText().toString().trim();
            if (TextUtils.isEmpty(hVal)) {
                isValid = false;
                mEtHourMeterValMA.requestFocus();
                mEtHourMeterValMA.setError(mContext.getString(R.string.field_cannot_be_empty_label));
            } else if (hVal.endsWith(".") || hVal.startsWith(".")) {
                isValid = false;
                mEtHourMeterValMA.requestFocus();
                mEtHourMeterValMA.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
            } else if (hVal.contains(".")) {
                String hVal_arr[] = hVal.split("\\.");
                if (hVal_arr.length != 2) {
                    isValid = false;
                    mEtHourMeterValMA.requestFocus();
                    mEtHourMeterValMA.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                } else if (hVal_arr[1].length() > 1) {
                    isValid = false;
                    mEtHourMeterValMA.requestFocus();
                    mEtHourMeterValMA.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                }

            } else if (!hVal.contains(".")) {
                isValid = false;
                mEtHourMeterValMA.requestFocus();
                mEtHourMeterValMA.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
            }

            // Parsing runs even after a format error, so its message can replace an earlier one:
            // an empty field ends with the proper value error because parseDouble of an empty
            // string throws. Values above Constants.MAX_THRESHING_OR_HOUR_METER_VALUE_ALLOWED are
            // refused.
            try {
                double hmv = Double.parseDouble(hVal);
                if (hmv > Constants.MAX_THRESHING_OR_HOUR_METER_VALUE_ALLOWED) {
                    LogUtil.i(TAG, "wrong hmv value more than 99999");
                    isValid = false;
                    mEtHourMeterValMA.requestFocus();
                    mEtHourMeterValMA.setError(mContext.getString(R.string.value_cant_b_more_than));
                }
            } catch (Exception e) {
                e.printStackTrace();
                isValid = false;
                mEtHourMeterValMA.requestFocus();
                mEtHourMeterValMA.setError(mContext.getString(R.string.proper_value_needed));
            }
        } else
            LogUtil.i(TAG, "in areValuesProper. in else of if(!IS_FACTORY_FITTED)");
        return isValid;
    }


    /**
     * Creates and saves a new tractor with values in fields of ui and then sends a query to server
     */
    private void saveIntoTractorAndSendQuery() {
        LogUtil.i(TAG, "in saveIntoTractorAndSendQuery");
        // A new row starts unregistered. A field-fitted kit stores factory fit 0, the hour meter
        // and dealer status 2; a factory-fitted kit stores factory fit 1 and dealer status 0.
        // Neither value is 1, so sendQueryForRegistrationTractor starts with the dealer Q1
        // whenever the version calls for it.
        Tractor tractor = new Tractor();
        tractor.setCust_name(mSelectedCustomer.getCust_name());
        tractor.setTele_device_no(mEtTelDeviceNoTA.getText().toString().trim());
        tractor.setSerial_no(mEtSrNo.getText().toString().trim());
        tractor.setCust_id(mSelectedCustomer.getCust_id());
        tractor.setCust_phone_no(mSelectedCustomer.getCust_phone_no());
        tractor.setDate(DateTimeUtils.getTodayDate());
        tractor.setTime(DateTimeUtils.getCurrentTimeOnly());
        tractor.setUnix_time(DateTimeUtils.getCurrentUnixTime());
        tractor.setRegistration_status(0);
        tractor.setMachineVersion(selectedMachineVersion);

        if (!IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "### in saveIntoTractorAndSendQuery. IS_FACTORY_FITTED is false");
            tractor.setIsFactoryFit(0);
            tractor.setHourMeterValue(mEtHourMeterValMA.getText().toString().trim());
            tractor.setRegisterStatusWithDealer(2);
        } else {
            LogUtil.i(TAG, "### in saveIntoTractorAndSendQuery. IS_FACTORY_FITTED is true");
            tractor.setIsFactoryFit(1);
            tractor.setRegisterStatusWithDealer(0);
            LogUtil.i(TAG, "### in saveIntoTractorAndSendQuery. status:" + tractor.getRegisterStatusWithDealer() + ":" + tractor.getRegistration_status());
        }
        if (IS_ULSD_SWITCH_ON) {
            LogUtil.v(TAG, "in saveIntoTractorAndSendQuery. mSwitchULSDFuelSender checked. setIsULSDFuelSender set 1");
            tractor.setIsULSDFuelSenderOn(1);
        } else {
            LogUtil.v(TAG, "in saveIntoTractorAndSendQuery. mSwitchULSDFuelSender not checked. setIsULSDFuelSender set 0");
            tractor.setIsULSDFuelSenderOn(0);
        }

        // The I12 reply code is reset to -1 before any step can wait on it.
        ETController.getInstance().setFlagI12Status(-1);

        long iid = mTractorDBUtils.insertTractor(tractor);
        // A negative id means the insert failed; checkWhyTractorInsertFailed explains it from the
        // lists isNumUnique has just built.
        if (iid < 0) {
            checkWhyTractorInsertFailed();
        } else {
            LogUtil.i(TAG, "in saveIntoTractorAndSendQuery. Tractor inserted in DB");
            // Reloaded by device number because the database assigns the id that every receiver
            // compares with.
            mCreatedTractor = mTractorDBUtils.getTractorByTeleDeviceNo(mEtTelDeviceNoTA.getText().toString().trim());

            mHeaderMachineProfileMachineAdd.setText(mCreatedTractor.getSerial_no());

            LogUtil.i(TAG, "in saveIntoTractorAndSendQuery. before sendQueryForRegistrationTractor, mCreatedTractor:" + mCreatedTractor.getTractor_id() +
                    ",Q1 in db:" + mCreatedTractor.getRegisterStatusWithDealer() + ",I12 in db:" + mCreatedTractor.getI12SmsStatus());
            sendQueryForRegistrationTractor();
        }
    }

    /**
     * Creates and saves a new tractor with values in fields of ui but does not send query to server
     */
    private void saveIntoTractorOnly() {
        LogUtil.i(TAG, "in saveIntoTractorOnly");
        // Already paired: registration status 1 is stored and no SMS is sent. The version is read
        // from the spinner here because selectedMachineVersion is set only on the pairing path.
        Tractor tractor = new Tractor();
        tractor.setCust_name(mSelectedCustomer.getCust_name());
        tractor.setTele_device_no(mEtTelDeviceNoTA.getText().toString().trim());
        tractor.setSerial_no(mEtSrNo.getText().toString().trim());
        tractor.setCust_id(mSelectedCustomer.getCust_id());
        tractor.setCust_phone_no(mSelectedCustomer.getCust_phone_no());
        tractor.setDate(DateTimeUtils.getTodayDate());
        tractor.setTime(DateTimeUtils.getCurrentTimeOnly());
        tractor.setUnix_time(DateTimeUtils.getCurrentUnixTime());
        tractor.setRegistration_status(1);
        tractor.setMachineVersion(machineVersionSpinner.getSelectedItem().toString());

        if (!IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "in saveIntoTractorOnly. IS_FACTORY_FITTED is false");
            tractor.setIsFactoryFit(0);
            tractor.setHourMeterValue(mEtHourMeterValMA.getText().toString().trim());
            tractor.setRegisterStatusWithDealer(2);
        } else {
            LogUtil.i(TAG, "in saveIntoTractorOnly. IS_FACTORY_FITTED is true");
            tractor.setIsFactoryFit(1);
            tractor.setRegisterStatusWithDealer(0);
        }
        if (IS_ULSD_SWITCH_ON) {
            LogUtil.v(TAG, "in saveIntoTractorOnly. mSwitchULSDFuelSender checked. setIsULSDFuelSender set 1");
            tractor.setIsULSDFuelSenderOn(1);
            ETController.getInstance().setFlagI12Status(-1);
        } else {
            LogUtil.v(TAG, "in saveIntoTractorOnly. mSwitchULSDFuelSender not checked. setIsULSDFuelSender set 0");
            tractor.setIsULSDFuelSenderOn(0);
            ETController.getInstance().setFlagI12Status(-1);
        }
        long iid = mTractorDBUtils.insertTractor(tractor);
        if (iid < 0) {
            checkWhyTractorInsertFailed();
        } else {
            LogUtil.i(TAG, "in saveIntoTractorOnly. Tractor inserted in DB");
            mCreatedTractor = mTractorDBUtils.getTractorByTeleDeviceNo(mEtTelDeviceNoTA.getText().toString().trim());

            mHeaderMachineProfileMachineAdd.setText(mCreatedTractor.getSerial_no());
            finishAfterSaveAlreadyPaired();
        }
    }

    /**
     * Locks the button and checkbox so the save cannot run twice, then posts
     * mRunnableFinishActivity to return RESULT_OK after 300 ms.
     */
    private void finishAfterSaveAlreadyPaired() {
        mPairBtn.setEnabled(false);
        mCheckBoxAlreadyPair.setEnabled(false);
        LogUtil.i(TAG, "in finishAfterSaveAlreadyPaired. calling finishing");
        mHandler.postDelayed(mRunnableFinishActivity, 300);
    }


    /**
     * Reports which number clashed, using the lists from the last isNumUnique call: both taken,
     * serial only or device only, each with its own toast and field error. When none match, that
     * case only writes the log line.
     */
    private void checkWhyTractorInsertFailed() {
        LogUtil.i(TAG, "in checkWhyTractorInsertFailed");
        if (mAllMachinesSerialNumbers.contains(mEtSrNo.getText().toString().trim()) &&
                mAllMachinesDeviceNumbers.contains(mEtTelDeviceNoTA.getText().toString().trim())) {
            mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_serial_tele_device_number_duplicate), Toast.LENGTH_LONG);
            mEtTelDeviceNoTA.setError(mDuplicateFieldLabel);
            mEtTelDeviceNoTA.requestFocus();
        } else if (mAllMachinesSerialNumbers.contains(mEtSrNo.getText().toString().trim())) {
            mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_serial_number_duplicate), Toast.LENGTH_LONG);
            mEtSrNo.setError(mDuplicateFieldLabel);
            mEtSrNo.requestFocus();
        } else if (mAllMachinesDeviceNumbers.contains(mEtTelDeviceNoTA.getText().toString().trim())) {
            mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_tele_device_number_duplicate), Toast.LENGTH_LONG);
            mEtTelDeviceNoTA.setError(mDuplicateFieldLabel);
            mEtTelDeviceNoTA.requestFocus();
        } else {
            LogUtil.i(TAG, "FATAL ERROR");
        }
        mDuplicateToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        mDuplicateToast.show();
        LogUtil.i(TAG, "in checkWhyTractorInsertFailed. Failed to insert Tractor Details");
    }

    /**
     * Save the tractor information and send query to server for validating this tractor
     */
    private void continuePairClickedTractor() {
        LogUtil.i(TAG, "in continuePairClickedTractor");
        // The edit icon appears so the fields can be reopened after the send locks them.
        mEditImg.setVisibility(View.VISIBLE);
        try {
            // A customer registration timer still running from an earlier round is stopped before
            // a new send starts.
            if (FLAG_IS_RUNNING) {
                mCountDownTimer.cancel();
            }
            boolean fieldsValuesProper;
            fieldsValuesProper = areValuesProper();

            // selectedMachineVersion is captured here and later read by
            // sendQueryForRegistrationTractor, handleISuccessTractor and AsyncI10SMSTractor to
            // choose the next step.
            selectedMachineVersion = machineVersionSpinner.getSelectedItem().toString();
            LogUtil.i(TAG, "in continuePairClickedTractor. validCheck:" + fieldsValuesProper + ",selectedMachineVersion:" + selectedMachineVersion);
            // An edited tractor skips isNumUnique; for a new tractor isNumUnique runs only when
            // the fields are valid, because the && stops at the first false.
            if ((fieldsValuesProper) && mSelectedTractor != null) {
                Log.d(TAG, "In isValid && mSelectedTractor != null : ");
                updateTractorAndSendQuery();
            } else if (fieldsValuesProper && isNumUnique()) {
                // A second press after a first save updates the same row instead of inserting a
                // duplicate.
                if (mCreatedTractor == null) {
                    LogUtil.i(TAG, "in continuePairClickedTractor. before saveIntoTractorAndSendQuery");
                    saveIntoTractorAndSendQuery();
                } else {// if i have already created the tractor once, and came back here again, i want to 'update' this tractor now cos i am re-entering some field values
                    LogUtil.i(TAG, "in continuePairClickedTractor. before updateTractorAndSendQuery, mCreatedTractor:" + mCreatedTractor.getTractor_id() +
                            ",Q1 in db:" + mCreatedTractor.getRegisterStatusWithDealer() + ",I12 in db:" + mCreatedTractor.getI12SmsStatus());
                    updateTractorAndSendQuery();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save the tractor information and don't send query to server
     */
    private void saveClickedTractor() {
        LogUtil.i(TAG, "in saveClickedTractor");
        mEditImg.setVisibility(View.VISIBLE);
        try {
            if (FLAG_IS_RUNNING) {
                mCountDownTimer.cancel();
            }
            boolean fieldsValuesProper, numberNotEqual;
            // Both checks run even when the first fails, so field errors and duplicate errors show
            // together.
            fieldsValuesProper = areValuesProper();
            numberNotEqual = isNumUnique();
            LogUtil.i(TAG, "in saveClickedTractor. validCheck" + fieldsValuesProper + "   numberNotEqual: " + numberNotEqual);
            if (fieldsValuesProper && numberNotEqual) {
                if (mCreatedTractor == null) {
                    saveIntoTractorOnly();
                } else {
                    updateTractorOnly();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTractorAndSendQuery() {
        LogUtil.i(TAG, "in updateTractorAndSendQuery");
        // On the edit path the loaded tractor becomes the one being registered, so the receivers
        // match its id.
        if (mCreatedTractor == null) {
            mCreatedTractor = mSelectedTractor;
        }
        mCreatedTractor.setCust_name(mSelectedCustomer.getCust_name());
        mCreatedTractor.setTele_device_no(mEtTelDeviceNoTA.getText().toString().trim());
        mCreatedTractor.setSerial_no(mEtSrNo.getText().toString().trim());
        mCreatedTractor.setCust_id(mSelectedCustomer.getCust_id());
        mCreatedTractor.setCust_phone_no(mSelectedCustomer.getCust_phone_no());
        mCreatedTractor.setDate(DateTimeUtils.getTodayDate());
        mCreatedTractor.setTime(DateTimeUtils.getCurrentTimeOnly());
        mCreatedTractor.setUnix_time(DateTimeUtils.getCurrentUnixTime());
        // Registration restarts at 0, but the dealer, I12 and I10 statuses are left as stored, so
        // sendQueryForRegistrationTractor resumes at the first step not yet done.
        mCreatedTractor.setRegistration_status(0);
        mCreatedTractor.setMachineVersion(selectedMachineVersion);

        if (!IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "in updateTractorAndSendQuery. IS_FACTORY_FITTED is false");
            mCreatedTractor.setIsFactoryFit(0);
            mCreatedTractor.setHourMeterValue(mEtHourMeterValMA.getText().toString().trim());
        } else
            mCreatedTractor.setIsFactoryFit(1);
        if (IS_ULSD_SWITCH_ON) {
            LogUtil.v(TAG, "in updateTractorAndSendQuery. mSwitchULSDFuelSender checked. setIsULSDFuelSender set 1");
            mCreatedTractor.setIsULSDFuelSenderOn(1);
        } else {
            LogUtil.v(TAG, "in updateTractorAndSendQuery. mSwitchULSDFuelSender not checked. setIsULSDFuelSender set 0");
            mCreatedTractor.setIsULSDFuelSenderOn(0);
        }
        long updatedRows = mTractorDBUtils.updateTractor(mCreatedTractor);
        // Only a negative result is treated as failure; zero rows changed still goes on to reload
        // and send.
        if (updatedRows < 0) {
            checkWhyTractorUpdateFailed();
        } else {
            LogUtil.i(TAG, "in updateTractorAndSendQuery. Tractor inserted in DB");
            // Reloaded by device number so the object holds what the database stored, including
            // the progress statuses the next step reads.
            mCreatedTractor = mTractorDBUtils.getTractorByTeleDeviceNo(mEtTelDeviceNoTA.getText().toString().trim());
            LogUtil.i(TAG, "in updateTractorAndSendQuery.Q1:" + mCreatedTractor.getRegisterStatusWithDealer() + ",I12:" + mCreatedTractor.getI12SmsStatus());
            mHeaderMachineProfileMachineAdd.setText(mCreatedTractor.getSerial_no());

            sendQueryForRegistrationTractor();
        }
    }

    private void updateTractorOnly()
    {
        LogUtil.i(TAG, "in updateTractorOnly");
        mCreatedTractor.setCust_name(mSelectedCustomer.getCust_name());
        mCreatedTractor.setTele_device_no(mEtTelDeviceNoTA.getText().toString().trim());
        mCreatedTractor.setSerial_no(mEtSrNo.getText().toString().trim());
        mCreatedTractor.setCust_id(mSelectedCustomer.getCust_id());
        mCreatedTractor.setCust_phone_no(mSelectedCustomer.getCust_phone_no());
        mCreatedTractor.setDate(DateTimeUtils.getTodayDate());
        mCreatedTractor.setTime(DateTimeUtils.getCurrentTimeOnly());
        mCreatedTractor.setUnix_time(DateTimeUtils.getCurrentUnixTime());

        // Registration status 1 marks it as paired without any SMS; a factory-fitted kit also
        // resets dealer status to 0.
        mCreatedTractor.setRegistration_status(1);

        if (!IS_FACTORY_FITTED)
        {
            LogUtil.i(TAG, "in updateTractorOnly. IS_FACTORY_FITTED is false");
            mCreatedTractor.setIsFactoryFit(0);

            mCreatedTractor.setHourMeterValue(mEtHourMeterValMA.getText().toString().trim());

        } else
        {
            mCreatedTractor.setIsFactoryFit(1);
            mCreatedTractor.setRegisterStatusWithDealer(0);

        }

        if(IS_ULSD_SWITCH_ON)
        {
            LogUtil.v(TAG, "in updateTractorAndSendQuery. mSwitchULSDFuelSender checked. setIsULSDFuelSender set 1");
            mCreatedTractor.setIsULSDFuelSenderOn(1);

        } else
        {
            LogUtil.v(TAG, "in updateTractorAndSendQuery. mSwitchULSDFuelSender not checked. setIsULSDFuelSender set 0");
            mCreatedTractor.setIsULSDFuelSenderOn(0);
        }

        long updatedRows = mTractorDBUtils.updateTractor(mCreatedTractor);
        if (updatedRows < 0)
        {
            checkWhyTractorUpdateFailed();

        } else
        {
            LogUtil.i(TAG, "in updateTractorOnly. Tractor inserted in DB");
            mCreatedTractor = mTractorDBUtils.getTractorByTeleDeviceNo(mEtTelDeviceNoTA.getText().toString().trim());

            mHeaderMachineProfileMachineAdd.setText(mCreatedTractor.getSerial_no());

            finishAfterSaveAlreadyPaired();
        }
    }

    private void checkWhyTractorUpdateFailed()
    {
        LogUtil.i(TAG, "in checkWhyTractorUpdateFailed");

        String strTeleNo = mEtTelDeviceNoTA.getText().toString().trim();
        String strSerNo = mEtSrNo.getText().toString().trim();

        // Rebuilds the machine lists, now skipping mCreatedTractor, before deciding which number
        // clashed.
        getListMachineSerialDeviceNumberListExcludingSelf();

        if (mAllMachinesSerialNumbers.contains(strSerNo) && mAllMachinesDeviceNumbers.contains(strTeleNo))
        {
            mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_serial_tele_device_number_duplicate), Toast.LENGTH_LONG);
            mEtTelDeviceNoTA.setError(mDuplicateFieldLabel);
            mEtTelDeviceNoTA.requestFocus();

        } else if (mAllMachinesSerialNumbers.contains(strSerNo))
        {
            mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_serial_number_duplicate), Toast.LENGTH_LONG);
            mEtSrNo.setError(mDuplicateFieldLabel);
            mEtSrNo.requestFocus();

        } else if (mAllMachinesDeviceNumbers.contains(strTeleNo))
        {
            mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_tele_device_number_duplicate), Toast.LENGTH_LONG);
            mEtTelDeviceNoTA.setError(mDuplicateFieldLabel);
            mEtTelDeviceNoTA.requestFocus();

        } else
        {
            //SHOULD NEVER COME HERE
            LogUtil.e(TAG, "FATAL ERROR");
        }

        mDuplicateToast.setGravity(Gravity.CENTER, 0, 0);
        mDuplicateToast.show();

        LogUtil.i(TAG, "in updateTractorAndSendQuery. Failed to update Tractor Details");
    }

    /**
     * Adds every customer's phone number to mAllCustNumbers, the current customer's included, for
     * the device number check in isNumUnique.
     */
    private void getListCustNameNumberIncludingCurrentCustomer()
    {
        LogUtil.i(TAG, "in getListCustNameNumberIncludingCurrentCustomer");

        ArrayList<Customer> allCustList = CustomerDBUtils.getInstance(mContext).getAllCustomersFromDB();

        if (allCustList != null)
        {
            for (Customer customer : allCustList)
            {
                mAllCustNumbers.add(customer.getCust_phone_no());
                LogUtil.i(TAG, "in getListCustNameNumberExcludingCurrent. added: " + customer.getCust_phone_no());
            }
        }
    }

    /**
     * Collects the serial and device numbers of every other tractor and every combine, with
     * combine names standing in as serial numbers; a database error is caught and leaves the lists
     * as far as they got.
     */
    private void getListMachineSerialDeviceNumberListExcludingSelf()
    {
        LogUtil.i(TAG, "in getListTractorSerialDeviceNumberListExcludingSelf");
        try
        {
            ArrayList<Tractor> allTractorList = mTractorDBUtils.getAllTractorsFromDB();
            ArrayList<Combine> allCombineList = CombineDBUtils.getInstance(mContext).getAllCombinesFromDB();

            if (allTractorList != null)
            {
                for (int i = 0; i < allTractorList.size(); i++)
                {
                    if (mCreatedTractor != null)
                    {
                        // Skip the tractor being edited
                        if (allTractorList.get(i).getTractor_id() == mCreatedTractor.getTractor_id())
                        {
                            LogUtil.i(TAG, "in getListTractorSerialDeviceNumberListExcludingSelf. same machine");
                            continue;
                        }
                    }

                    LogUtil.i(TAG, allTractorList.size() + allTractorList.get(i).getCust_name() + " " + allTractorList.get(i).getTele_device_no() + allTractorList.get(i).getSerial_no());

                    mAllMachinesSerialNumbers.add(allTractorList.get(i).getSerial_no());
                    mAllMachinesDeviceNumbers.add(allTractorList.get(i).getTele_device_no());
                }
            } else
            {
                LogUtil.i(TAG, "Database is empty");
            }

            if (allCombineList != null)
            {
                for (int i = 0; i < allCombineList.size(); i++)
                {
                    mAllMachinesSerialNumbers.add(allCombineList.get(i).getCombine_name());
                    mAllMachinesDeviceNumbers.add(allCombineList.get(i).getTele_device_no());
                }
            } else
            {
                LogUtil.i(TAG, "Database is empty");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void sendQueryForRegistrationTractor()
    {
        LogUtil.i(TAG, "in sendQueryForRegistrationTractor");

        // Factory fitted: version 1.4 and above runs the dealer Q1 that leads to I12, then I12,
        // then the customer Q1, skipping each step whose stored status is already 1; every other
        // version goes straight to the customer Q1.
        if (IS_FACTORY_FITTED)
        {
            LogUtil.v(TAG, "DEALER FINAL TESTING: FIELD KIT IS OFF, status:" + mCreatedTractor.getRegisterStatusWithDealer());

            //1.4 and above
            if(selectedMachineVersion.equals(getString(R.string.one_and_four_above)))
            {

                if (mCreatedTractor.getRegisterStatusWithDealer() != 1)
                {
                    LogUtil.v(TAG, "DEALER FINAL TESTING: DEALER IS NOT REGISTERED");
                    LogUtil.v(TAG, "in sendSMSForRegistration. in IS_FIELD_KIT_OFF + IS_ULSD_SWITCH_ON. getRegisterStatusWithDealer not SUCCESSFUL(Not 1). So pairing with dealer-BeforeI12");
                    sendQ1SmsForDealerNoPairTractor_BeforeI12();

                } else
                {
                    //I12 send
                    if (mCreatedTractor.getI12SmsStatus() != 1)
                    {
                        LogUtil.v(TAG, "DEALER FINAL TESTING: I12 IS PENDING");

                        LogUtil.v(TAG, "in sendSMSForRegistration. in IS_FIELD_KIT_OFF + IS_ULSD_SWITCH_ON. getI12SmsStatus not SUCCESSFUL. So calling sendI12SMS");
                        ETController.getInstance().setFlagI12Status(-1);
                        sendI12SMSTractor();

                    } else
                    {
                        LogUtil.v(TAG, "in sendQueryForRegistrationTractor. in IS_FIELD_KIT_SWITCH_OFF + IS_ULSD_SWITCH_ON. getI12SmsStatus SUCCESSFUL. So going to final: Q1-Cust");

                        sendQ1SmsForCustNoToPairTractor();//normal process
                    }
                }
            }else
            {
                LogUtil.v(TAG, "in sendQueryForRegistrationTractor. in IS_FIELD_KIT_SWITCH_OFF + IS_ULSD_SWITCH_ON. getI12SmsStatus SUCCESSFUL. So going to final: Q1-Cust");
                sendQ1SmsForCustNoToPairTractor();//normal process
            }

        } else
        {
                LogUtil.v(TAG, "DEALER FINAL TESTING: FIELD KIT IS ON, status:" + mCreatedTractor.getRegisterStatusWithDealer());

                LogUtil.i(TAG, "in sendQueryForRegistrationTractor. else IS_FACTORY_FITTED");

                // Field-fitted kit, version 1.4 and above: dealer Q1, then I12, then I10, then
                // customer Q1. For example dealer 1, I12 1 and I10 0 sends I10, and
                // AsyncI10SMSTractor's success for this version then sends I12 before the customer
                // Q1.
                if (selectedMachineVersion.equals(getString(R.string.one_and_four_above)))
                {
                    LogUtil.v(TAG, "in sendQueryForRegistrationTractor. in FIELD KIT ON + ULSD SWITCH ON, pairing with customer. only Q1");

                    //Dealer Not Completed
                    if(mCreatedTractor.getRegisterStatusWithDealer() != 1)
                    {
                        LogUtil.v(TAG, "DEALER FINAL TESTING: DEALER REG DONE");
                        sendQ1SmsForDealerNoPairTractor();

                    }else {
                        //I12 not completed
                        if (mCreatedTractor.getI12SmsStatus() != 1)
                        {
                            LogUtil.v(TAG, "in sendQueryForRegistrationTractor. in inner else. for send I12 SMS");
                            ETController.getInstance().setFlagI12Status(-1);
                            sendI12SMSTractor();

                        } else
                        {
                            //I10 not completed
                            if (mCreatedTractor.getISmsStatus() != 1)
                            {
                                LogUtil.v(TAG, "DEALER FINAL TESTING: I10 DONE");

                                LogUtil.v(TAG, "in sendQueryForRegistrationTractor. in inner else. for send I10 SMS");
                                ETController.getInstance().setFLAG_I_STATUS(-1);
                                sendI10SMSTractor();

                            } else
                            {
                                LogUtil.v(TAG, "DEALER FINAL TESTING: I12 AND CUSTOMER REG IS ONGOING");

                                LogUtil.v(TAG, "in sendQueryForRegistration. I-SMS complete, trying to register with Customer");
                                sendQ1SmsForCustNoToPairTractor();
                            }
                        }
                    }
                }else if (selectedMachineVersion.equals(getString(R.string.zero_to_three)))
                {
                    // Field-fitted kit, version up to 1.3: no I12 step, so dealer Q1, then I10,
                    // then customer Q1, each skipped once its stored status is 1.
                    LogUtil.v(TAG, "in sendI10SMSTractor & IS_FIELD_KIT_SWITCH_ON So Going to send I10SMSTractor");

                    //Dealer Not Completed
                    if(mCreatedTractor.getRegisterStatusWithDealer() != 1)
                    {
                        LogUtil.v(TAG, "DEALER FINAL TESTING: DEALER REG DONE");
                        sendQ1SmsForDealerNoPairTractor();

                    } else{
                        //I10 not completed
                        if (mCreatedTractor.getISmsStatus() != 1)
                        {
                            LogUtil.v(TAG, "DEALER FINAL TESTING: I10 DONE");

                            LogUtil.v(TAG, "in sendQueryForRegistrationTractor. in inner else. for send I10 SMS");
                            ETController.getInstance().setFLAG_I_STATUS(-1);
                            sendI10SMSTractor();

                        } else
                        {
                            LogUtil.v(TAG, "DEALER FINAL TESTING: I12 AND CUSTOMER REG IS ONGOING");

                            LogUtil.v(TAG, "in sendQueryForRegistration. I-SMS complete, trying to register with Customer");
                            sendQ1SmsForCustNoToPairTractor();
                        }
                    }
                }
                else{

                    // Any other version, such as the third spinner entry, goes straight to the
                    // customer Q1.
                    LogUtil.v(TAG, "DEALER FINAL TESTING: I12 AND CUSTOMER REG IS ONGOING");
                    LogUtil.v(TAG, "in sendQueryForRegistration. I-SMS complete, trying to register with Customer");
                    sendQ1SmsForCustNoToPairTractor();
                }
            }

        // Whatever step was sent, the switches, button, checkbox and both number fields are locked
        // until a result handler or the edit icon reopens them.
        mSwitchFactoryKitMA.setEnabled(false);
        mSwitchULSDFuelSender.setEnabled(false);
        mPairBtn.setEnabled(false);
        mCheckBoxAlreadyPair.setEnabled(false);


        mEtTelDeviceNoTA.setEnabled(false);
        mEtSrNo.setEnabled(false);
    }

    private void sendQ1SmsForDealerNoPairTractor()
    {
        LogUtil.i(TAG, "in sendQ1SmsForDealerNoPairTractor. in dealer pair not complete");

        // Request code 0 and the action string identify the PendingIntent, so each send of this
        // action reuses the same one and its reports land in smsSentReceiverDealerTractor and
        // smsDeliverDealerTractor.
        PendingIntent piSend = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "SMS_SENT_DEALER_TRACTOR"), 0);

        PendingIntent piDelivered = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "SMS_DELIVER_DEALER_TRACTOR"), 0);

        // The body is Q1= followed by the dealer number from shared preferences, the date, the
        // time without seconds and the time zone, separated by commas.
        String smsBody = "Q1=" + Utility.getDealerNoInSharedPrefs(mContext) + ","
                + DateTimeUtils.getCurrentDate() + ","
                + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + ","
                + DateTimeUtils.getCurrentTimeZone();

        // Sent to the tractor's device number. The reports reach receivers on the main thread,
        // which is busy until this method returns, so the dialog and 15 second timer exist before
        // any report is handled.
        SMSUtils.sendSMS(mCreatedTractor.getTele_device_no(),
                null,
                smsBody,
                piSend, piDelivered);

        DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mCreatedTractor);

        showProgressDialogTractor(dealerRegisterTaskTractor, mContext.getString(R.string.registering_with_dealer));

        // If no RESULT_OK sent report arrives within 15 seconds, the not sent text is shown and
        // this dialog is closed.
        startCountDownTimer15Sec(dealerRegisterTaskTractor);
    }

    private void sendQ1SmsForCustNoToPairTractor()
    {
        try
        {
            LogUtil.i(TAG, "in sendQ1SmsForCustNoToPairTractor");
            PendingIntent piSend = PendingIntent.getBroadcast(mContext, 0, new Intent("SMS_SENT_CUST_TRACTOR"), 0);
            PendingIntent piDelivered = PendingIntent.getBroadcast(mContext, 0, new Intent("SMS_DELIVER_CUST_TRACTOR"), 0);

            // Same layout as the dealer Q1 but carrying the customer's phone number, which the
            // device is paired with.
            String smsBody = "Q1=" + mCreatedTractor.getCust_phone_no() + ","
                    + DateTimeUtils.getCurrentDate() + ","
                    + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + ","
                    + DateTimeUtils.getCurrentTimeZone();

            LogUtil.i(TAG, "in sendQueryForRegistration. sending SMS: " + smsBody);

            SMSUtils.sendSMS(mCreatedTractor.getTele_device_no(),
                    null,
                    smsBody,
                    piSend, piDelivered);

            // A customer number containing 0000000000 records the unregister task type; the
            // receivers that close this dialog make the same test so their task matches.
            if (mCreatedTractor.getCust_phone_no().contains("0000000000"))
            {
                TractorUnRegisterTask tractorUnRegisterTask = new TractorUnRegisterTask(mCreatedTractor);

                showProgressDialogTractor(tractorUnRegisterTask, mContext.getString(R.string.registering_with_customer));

                startCountDownTimer15Sec(tractorUnRegisterTask);

            } else
            {
                TractorRegisterTask tractorRegisterTask = new TractorRegisterTask(mCreatedTractor);

                showProgressDialogTractor(tractorRegisterTask, mContext.getString(R.string.registering_with_customer));

                startCountDownTimer15Sec(tractorRegisterTask);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void sendQ1SmsForDealerNoPairTractor_BeforeI12()
    {
        LogUtil.v(TAG, "in sendQ1SmsForDealerNoPairTractor_BeforeI12. in dealer pair not complete");

        // Separate actions route the reports to smsSentReceiverDealer_BeforeI12 and
        // smsDeliverDealer_BeforeI12, whose success leads to I12 rather than I10; the body is the
        // same dealer Q1.
        PendingIntent piSend_dealer = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "BROADCAST_SMS_SENT_DEALER_TRACTOR_BeforeI12"), 0);

        PendingIntent piDelivered_dealer = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "BROADCAST_SMS_DELIVER_DEALER_TRACTOR_BeforeI12"), 0);

        String smsBody = "Q1=" + Utility.getDealerNoInSharedPrefs(mContext) + ","
                + DateTimeUtils.getCurrentDate() + ","
                + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + ","
                + DateTimeUtils.getCurrentTimeZone();

        SMSUtils.sendSMS(mCreatedTractor.getTele_device_no(),
                null,
                smsBody,
                piSend_dealer, piDelivered_dealer);

        DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mCreatedTractor);

        showProgressDialogTractor(dealerRegisterTaskTractor, mContext.getString(R.string.registering_with_dealer));

        startCountDownTimer15Sec(dealerRegisterTaskTractor);
    }

    /**
     * The hour meter error is cleared only while the hour meter is part of the form.
     */
    private void clearErrorIndicatingSuccessful()
    {
        mEtTelDeviceNoTA.setError(null);
        mEtSrNo.setError(null);

        if (!IS_FACTORY_FITTED)
        {
            mEtHourMeterValMA.setError(null);
        }
    }

    /**
     * Only the device field is re-enabled; the serial field stays locked until the edit icon
     * reopens it.
     */
    private void setErrorIndicatingNotSuccessful()
    {
        mEtTelDeviceNoTA.setError(mResources.getString(R.string.not_registered_label));
        mEtTelDeviceNoTA.setEnabled(true);

        mEtSrNo.setError(mResources.getString(R.string.not_registered_label));

        if (!IS_FACTORY_FITTED)
        {
            mEtHourMeterValMA.setError(mResources.getString(R.string.not_registered_label));
        }
    }
    /**
     * Locks the controls and posts mRunnableFinishActivity after Constants.MILI_SEC_BEFORE_FINISH,
     * leaving the result text visible meanwhile.
     */
    private void finishActivityAfterSomeTime()
    {
        mPairBtn.setEnabled(false);
        mCheckBoxAlreadyPair.setEnabled(false);

        LogUtil.i(TAG, "in finishActivityAfterSomeTime. calling finishing");
        mHandler.postDelayed(mRunnableFinishActivity, Constants.MILI_SEC_BEFORE_FINISH);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        try
        {
            // Context receivers for the ten sent and delivery actions are registered here and
            // removed in onStop, so reports that arrive while the screen is stopped are not
            // received.
            registerReceiver(smsSentReceiverCustTractor, new IntentFilter("SMS_SENT_CUST_TRACTOR"));
            registerReceiver(smsDeliverCustTractor, new IntentFilter("SMS_DELIVER_CUST_TRACTOR"));

            registerReceiver(smsSentReceiverDealerTractor, new IntentFilter("SMS_SENT_DEALER_TRACTOR"));
            registerReceiver(smsDeliverDealerTractor, new IntentFilter("SMS_DELIVER_DEALER_TRACTOR"));

            registerReceiver(smsSentITractor, new IntentFilter("SMS_SENT_I_TRACTOR"));
            registerReceiver(smsDeliverITractor, new IntentFilter("SMS_DELIVER_I_TRACTOR"));

            registerReceiver(smsSentReceiverDealer_BeforeI12, new IntentFilter("BROADCAST_SMS_SENT_DEALER_TRACTOR_BeforeI12"));
            registerReceiver(smsDeliverDealer_BeforeI12, new IntentFilter("BROADCAST_SMS_DELIVER_DEALER_TRACTOR_BeforeI12"));

            registerReceiver(smsSentI12, new IntentFilter("SMS_SENT_I12_AFTER_Q1_TRACTOR"));
            registerReceiver(smsDeliverI12, new IntentFilter("SMS_DELIVER_I12_AFTER_Q1_TRACTOR"));

            LogUtil.i(TAG, "in onStart. all 4 Cust-Dealer for tractor sent-deliver Registered");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        try
        {
            // Mirrors onStart; an exception from any call is caught, and the calls after it in
            // this block are skipped.
            unregisterReceiver(smsSentReceiverCustTractor);
            unregisterReceiver(smsDeliverCustTractor);

            unregisterReceiver(smsSentReceiverDealerTractor);
            unregisterReceiver(smsDeliverDealerTractor);

            unregisterReceiver(smsSentITractor);
            unregisterReceiver(smsDeliverITractor);


            unregisterReceiver(smsSentReceiverDealer_BeforeI12);
            unregisterReceiver(smsDeliverDealer_BeforeI12);

            unregisterReceiver(smsSentI12);
            unregisterReceiver(smsDeliverI12);

            LogUtil.i(TAG, "in onStop. all 4 Cust-Dealer for tractor sent-deliver unRegistered");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // LocalBroadcastManager ignores receivers that were never registered, so every late
            // reply receiver can be removed here whether or not its timeout happened.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mTractorRegisteredBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDealerRegisteredBRTractor);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI10SuccessBRTractor);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mIReceivedWrongHMVBRTractor);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDealerRegisteredBR_BeforeI12);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegisteredFail);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mTractorUnpairedBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI10FailBRTractor);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI12FailBRTractor);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI12SuccessBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI12ReceivedWrongHMVBRTractor);
            LogUtil.i(TAG, "in onDestroy. mTractorRegisteredBR & mDealerRegisteredBR mISuccessBR mIReceivedWrongHMVBR unRegistered");
            // Dismissed so the dialog's window does not outlive the activity.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                LogUtil.d(TAG, "in onDestroy. mProgressDialog.dismiss calling");
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any edit of the device number clears its error, so a corrected value no longer shows the old
     * message.
     */
    private void addTextWatcherToEditTextTeleDeviceNumberEditText() {
        mEtTelDeviceNoTA.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mEtTelDeviceNoTA.setError(null);
            }
        });
    }

    /**
     * Any edit of the serial number clears its error in the same way.
     */
    private void addTextWatcherToEditTextSerialNumberEditText() {
        mEtSrNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEtSrNo.setError(null);
            }
        });
    }

    /**
     * Cancels the registration timer now and again from a posted runnable, so the cancel also
     * follows any main thread work already queued.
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

    /**
     * Undoes the locking done by sendQueryForRegistrationTractor and disablePairBtnFor3Sec and
     * shows the already paired box again; the hour meter is enabled only while it is part of the
     * form.
     */
    private void enableAllFields() {
        LogUtil.i(TAG, "in enableAllFields");
        mEtTelDeviceNoTA.setEnabled(true);
        mEtSrNo.setEnabled(true);
        mPairBtn.setEnabled(true);
        mCheckBoxAlreadyPair.setEnabled(true);
        mCheckBoxAlreadyPair.setVisibility(View.VISIBLE);
        mSwitchFactoryKitMA.setEnabled(true);
        mSwitchULSDFuelSender.setEnabled(true);
        mPairBtn.setVisibility(View.VISIBLE);
        if (!IS_FACTORY_FITTED) {
            mEtHourMeterValMA.setEnabled(true);
        }
    }

    /**
     * While FLAG_BACK_NOT_ALLOWED is true, back asks whether to pair first instead of leaving.
     */
    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "in onBackPressed");
        if (FLAG_BACK_NOT_ALLOWED) {
            LogUtil.i(TAG, "in FLAG_BACK_NOT_ALLOWED");
            showPopUpTractor();
        } else {
            LogUtil.i(TAG, "in onBackPressed. in else");
            super.onBackPressed();
        }
    }

    private void showPopUpTractor() {
        LogUtil.i(TAG, "in showPopUpTractor");
        try {
            if (!((Activity) mContext).isFinishing()) {
                final Dialog custDialogSettingSave = new Dialog(mContext);
                custDialogSettingSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
                custDialogSettingSave.setContentView(R.layout.save_dialog_back_press);
                final TextView dialogDesign = (TextView) custDialogSettingSave.findViewById(R.id.tv_dialog);
                dialogDesign.setText(mContext.getString(R.string.machine_back_pressed_pop_up_label));
                custDialogSettingSave.show();
                Button yes = (Button) custDialogSettingSave.findViewById(R.id.btn_yes_setting_save);
                Button no = (Button) custDialogSettingSave.findViewById(R.id.btn_no_setting_save);
                // Yes goes straight to pairClickedTractor, so the already paired box and the Pair
                // button's airplane mode and network checks are not applied.
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        custDialogSettingSave.dismiss();
                        pairClickedTractor();
                    }
                });
                // No leaves with RESULT_CANCELED without saving anything further.
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        custDialogSettingSave.dismiss();
                        Intent returnIntent = new Intent();
                        TractorAddActivity.this.setResult(RESULT_CANCELED, returnIntent);
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_SMS_SENT is cleared first so only a sent report after this send counts. With 15000 ms
     * and 1000 ms ticks, onFinish runs about 15 s later and, if still unsent, shows the not sent
     * text and closes the dialog of the given task.
     */
    private void startCountDownTimer15Sec(final Task task) {
        FLAG_SMS_SENT = false;
        mCountDownTimer15Sec = new CountDownTimer(15000, 1000) {

            public void onTick(long millisUntilFinished) {
                //Do nothing.
            }

            public void onFinish() {
                cancel();
                if (!FLAG_SMS_SENT) {
                    mTvBottomMsgBoxMA.setText(getString(R.string.data_not_sent_label));
                    cancelProgressDialogTractor(task);
                }
            }
        }.start();
    }

    private void startRegistrationCountdownTimerTractor() {
        LogUtil.d(TAG, "in startRegistrationCountdownTimerTractor");
        // Runs for Constants.TOTAL_WAIT_MILLI_SEC_CUST_PAIR, ticking every
        // Constants.ON_TICK_INTERVAL_MILLI_SEC_CUST_REGISTER. Each tick adds 100/120 to the bar
        // and polls Q1_RESPONSE_TRACTOR_REGISTER, which the sent receiver set to -1.
        mCountDownTimer = new CountDownTimer(Constants.TOTAL_WAIT_MILLI_SEC_CUST_PAIR, Constants.ON_TICK_INTERVAL_MILLI_SEC_CUST_REGISTER) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    pdProgress = pdProgress + (100f / (120f));
                    mProgressDialog.setProgress((int) pdProgress);
                    // Set on every tick, so the cancel calls elsewhere know a timer exists.
                    FLAG_IS_RUNNING = true;
                    if (ETController.Q1_RESPONSE_TRACTOR_REGISTER != -1) {
                        FLAG_MSG_NOT_RECEIVED = false;
                        if (ETController.Q1_RESPONSE_TRACTOR_REGISTER == 1) {
                            mCreatedTractor.setRegistration_status(1);
                            mCreatedTractor.setI12SmsStatus(-1);
                            mCreatedTractor.setUnpair_status(0);
                            mCreatedTractor.setRegisterStatusWithDealer(2);
                            mCreatedTractor.setISmsStatus(0);
                            mCreatedTractor.setI12SmsStatus(0);
                            final long result = mTractorDBUtils.updateTractor(mCreatedTractor);
                            if (result < 1) {
                                LogUtil.e(TAG, "in startRegistrationCountdownTimerMachine. REGISTRATION_SUCCESSFUL status failed to update on DB");
                            }
                            clearErrorIndicatingSuccessful();
                            FLAG_BACK_NOT_ALLOWED = false;
                            LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false");
                            //to stop progress dialog
                            final Task task = new TractorRegisterTask(mCreatedTractor);
                            cancelProgressDialogTractor(task);
                            cancelTimer();
                            mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_customer));
                            finishActivityAfterSomeTime();
                        }//Success from task
                        else if (ETController.Q1_RESPONSE_TRACTOR_REGISTER == 0) {
                            mCreatedTractor.setRegistration_status(0);
                            final long result = mTractorDBUtils.updateTractor(mCreatedTractor);
                            if (result < 1) {
                                LogUtil.e(TAG, "in startRegistrationCountdownTimerTractor. REGISTRATION_UNSUCCESSFUL status failed to update on DB");
                            }
                            setErrorIndicatingNotSuccessful();
                            mPairBtn.setEnabled(true);
                            mCheckBoxAlreadyPair.setEnabled(true);
                            FLAG_BACK_NOT_ALLOWED = true;
                            //to stop progress dialog
                            final Task task = new TractorRegisterTask(mCreatedTractor);
                            cancelProgressDialogTractor(task);
                            LogUtil.e(TAG, "in startRegistrationCountdownTimerTractor. just look here what's happening. smsStatusMsg: " + smsStatusMsg);
                            mTvBottomMsgBoxMA.setText(smsStatusMsg);
                            cancelTimer();
                        } else if (ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED == 0) {
                            mTvBottomMsgBoxMA.setText(getString(R.string.dealer_registration_unsuccessful));
                            cancelTimer();
                            mProgressDialog.cancel();
                        } else if (ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED == 0) {
                            mTvBottomMsgBoxMA.setText(getString(R.string.customer_registration_unsuccessful));
                            cancelTimer();
                            mProgressDialog.cancel();
                        }
                        // Any reply ends the timer, both at once and from a posted runnable.
                        mCountDownTimer.cancel();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCountDownTimer.cancel();
                            }
                        });
                    }//If a response was received
                    else {
                        // No reply yet; onFinish reports failure if this is still true after the
                        // last tick.
                        FLAG_MSG_NOT_RECEIVED = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                LogUtil.i(TAG, "in onFinish startRegistrationCountdownTimerTractor. in onFinish");
                FLAG_IS_RUNNING = false;
                // Runs only when the last tick saw no reply: the row is stored as unregistered,
                // the form reopens for a retry, back is allowed and the text depends on whether
                // the SMS was delivered.
                if (FLAG_MSG_NOT_RECEIVED) {
                    mCreatedTractor.setRegistration_status(0);
                    final long result = mTractorDBUtils.updateTractor(mCreatedTractor);
                    if (result < 1) {
                        LogUtil.i(TAG, "Registration status failed to update on DB");
                    }
                    setErrorIndicatingNotSuccessful();
                    mPairBtn.setEnabled(true);
                    mCheckBoxAlreadyPair.setEnabled(true);
                    FLAG_BACK_NOT_ALLOWED = false;
                    cancelTimer();
                    //to stop progress dialog
                    final Task task = new TractorRegisterTask(mCreatedTractor);
                    cancelProgressDialogTractor(task);
                    if (CUST_REGISTER_SMS_DELIVERED) {
                        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                    } else {
                        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.out_of_coverage_label_tractor));
                    }
                }
            }
        }.start();
    }

    /**
     * 0 to 3 disables and clears the ULSD switch; 1.4 and above enables both switches; any other
     * entry disables and clears both and hides the hour meter, which sets IS_FACTORY_FITTED true.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Log.i(TAG, "in onItemSelected of machinVersionSpinner (Selected Version) : " + (machineVersionArrayList.get(i)));
        if (machineVersionArrayList.get(i).equals(getString(R.string.zero_to_three))) {
            mSwitchFactoryKitMA.setEnabled(true);
            mSwitchULSDFuelSender.setEnabled(false);
            mSwitchULSDFuelSender.setChecked(false);
        } else if (machineVersionArrayList.get(i).equals(getString(R.string.one_and_four_above))) {
            mSwitchULSDFuelSender.setEnabled(true);
            mSwitchFactoryKitMA.setEnabled(true);
        } else { // hide hour meter layout
            mSwitchULSDFuelSender.setEnabled(false);
            mSwitchULSDFuelSender.setChecked(false);
            mSwitchFactoryKitMA.setEnabled(false);
            mSwitchFactoryKitMA.setChecked(false);
            hideHourMeter();
        }
    }

    /**
     * The dot is removed before sending, so 1234.5 becomes I10=12345; validation allows exactly
     * one digit after the dot, so the number sent is in tenths.
     */
    private void sendI10SMSTractor() {
        try {
            String hourMeterVal = mEtHourMeterValMA.getText().toString().trim();
            if (hourMeterVal.contains(".")) {
                hourMeterVal = hourMeterVal.replace(".", "");
            }
            // for broadcast after Send
            final Intent smsSentIntent = new Intent("SMS_SENT_I_TRACTOR");
            final PendingIntent sentPendingIntent = PendingIntent.getBroadcast(mContext, 0, smsSentIntent, 0);
            final Intent smsDeliverIntent = new Intent("SMS_DELIVER_I_TRACTOR");
            final PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(mContext, 0, smsDeliverIntent, 0);
            String hmValQuerySMS = "I10=" + hourMeterVal;
            SMSUtils.sendSMS(mCreatedTractor.getTele_device_no(), null, hmValQuerySMS, sentPendingIntent, deliverPendingIntent);
            // The I10 task is recorded with the dialog so its sent report, its timeout and
            // AsyncI10SMSTractor can close it.
            final Task task = new I10TaskTractor(mCreatedTractor);
            showProgressDialogTractor(task, mContext.getString(R.string.sending_information));
            startCountDownTimer15Sec(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body tells the device the ULSD switch state: I12=1 when on and I12=0 when off.
     */
    private void sendI12SMSTractor() {
        LogUtil.v(TAG, "in sendI12SMS");
        final Intent smsSentIntent = new Intent("SMS_SENT_I12_AFTER_Q1_TRACTOR");
        final PendingIntent sentPendingIntent = PendingIntent.getBroadcast(mContext, 0, smsSentIntent, 0);
        final Intent smsDeliverIntent = new Intent("SMS_DELIVER_I12_AFTER_Q1_TRACTOR");
        final PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(mContext, 0, smsDeliverIntent, 0);
        String querySMS;
        if (IS_ULSD_SWITCH_ON) {
            querySMS = "I12=1";
        } else {
            querySMS = "I12=0";
        }
        LogUtil.v(TAG, "in sendI12SMS. sending querySms:" + querySMS);
        SMSUtils.sendSMS(mCreatedTractor.getTele_device_no(), null, querySMS, sentPendingIntent, deliverPendingIntent);
        final Task task = new I12TaskTractor(mCreatedTractor);
        showProgressDialogTractor(task, mContext.getString(R.string.sending_information));
        startCountDownTimer15Sec(task);
    }

    /**
     * Each call builds a new dialog, resets pdProgress and records the task in mProgressDialogTask
     * and with Utility.setWaitingTask under the tractor id and task type; the delivery receivers
     * check that stored entry before changing the text. Nothing is shown while the activity is
     * finishing.
     */
    private void showProgressDialogTractor(Task task, String message) {
        LogUtil.i(TAG, "in showProgressDialogTractor");
        try {
            if (!((Activity) mContext).isFinishing()) {
                pdProgress = 0;
                mProgressDialog = new ProgressDialog(new ContextThemeWrapper(mContext, androidx.appcompat.R.style.Theme_AppCompat_Dialog));
                if (message == null)
                    mProgressDialog.setMessage(mContext.getString(R.string.progress_dialog_msg));
                else
                    mProgressDialog.setMessage(message);
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Not cancelable by the user, so only the result handlers, the timeouts and
                // onDestroy close it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgress(0);
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setProgressPercentFormat(null);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setTitle(mContext.getString(R.string.progress_dialog_title));
                LogUtil.i(TAG, "in showProgressDialog. id: " + task.getMachine().getTractor_id()
                        + "...... task.getType().toString(): " + task.getType().toString());
                Utility.setWaitingTask(mContext, task.getMachine().getTractor_id(), task.getType().toString());
                mProgressDialogTask = task;
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog only when the given task equals the recorded one and the dialog is
     * showing, and only then calls task.removeTask; a different task is logged and ignored.
     */
    private void cancelProgressDialogTractor(Task task) {
        LogUtil.i(TAG, "in cancelProgressDialogTractor");
        try {
            if (!((Activity) mContext).isFinishing()) {
                if (task.equals(mProgressDialogTask)) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        pdProgress = 0;
                        mProgressDialog.cancel();
                        task.removeTask(task);
                    }
                } else
                    LogUtil.w(TAG, "PD not canceled as tasks are different");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a ready SIM. From Android O on, reading the service state needs READ_PHONE_STATE:
     * without it the permission is requested and false returned, so the user must press Pair
     * again; with it, true comes only when the phone is in service. Older versions return true
     * once the SIM is ready.
     */
    private boolean isNetworkAvailable() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestReadPhoneState();
                    return false;
                } else {
                    LogUtil.i(TAG, "11in else ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE");
                }

                if (tm.getServiceState().getState() == ServiceState.STATE_IN_SERVICE) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            LogUtil.i(TAG, "33in else tm.getSimState() == TelephonyManager.SIM_STATE_READY");
        }

        return false;
    }

    /*Runtime permission request for reading phone state*/
    private void requestReadPhoneState() {
        // The answer arrives in onRequestPermissionsResult, whose switch acts only on the SMS
        // request code.
        ActivityCompat.requestPermissions(mActivity,
                                          new String[]{Manifest.permission.READ_PHONE_STATE},
                                          Constants.PERMISSIONS_READ_PHONE_STATE);
    }

    /**************************************************************************************************
     * For dialog
     **********************************************************************************************/
    /** Simple Custom Dialog to inform user to enable Data Connection.**/
    private void showCustNetworkDialog(Context context, String msg, final int type){
        // Type 1 shows both buttons with the cancel button labelled No at weight 1; any other type
        // hides the settings button and gives the single OK button weight 2. The settings button
        // opens the settings screen and falls back to navigateToSettings if that throws.
        LogUtil.i(TAG,"in showCustNetworkDialog");
        Button btn_ok,btn_cancel;
        TextView tv_dialog;

        final Dialog custDialogDataConn=new Dialog(context);
        custDialogDataConn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custDialogDataConn.setContentView(R.layout.data_conn_on_dialog);
        custDialogDataConn.show();

        btn_cancel=(Button)custDialogDataConn.findViewById(R.id.btn_no);
        btn_ok=(Button)custDialogDataConn.findViewById(R.id.btn_yes);
        tv_dialog=(TextView)custDialogDataConn.findViewById(R.id.tv_dialog);

        LinearLayout.LayoutParams btnParams= new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

        if(type==1){
            btn_ok.setVisibility(View.VISIBLE);
            btn_cancel.setText(R.string.no_label);
            btnParams.weight = 1.0f;
            btn_cancel.setLayoutParams(btnParams);
        }else{
            btn_ok.setVisibility(View.GONE);
            btn_cancel.setText(R.string.ok_label);
            btnParams.weight = 2.0f;
            btn_cancel.setLayoutParams(btnParams);
        }

        tv_dialog.setText(msg);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custDialogDataConn.dismiss();

            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custDialogDataConn.dismiss();
                try {
                    startActivityForResult(new Intent("android.settings.SETTINGS"), Constants.REQUEST_ENABLE_DATA_CONNECTION);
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
     * Opens the data roaming settings of the phone app by explicit component; any failure is only
     * logged.
     */
    private void navigateToSettings(){
        try {
            LogUtil.i(TAG, "in navigateToSettings");
            Intent in = new Intent("android.settings.DATA_ROAMING_SETTINGS");
            in.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
            startActivityForResult(in, Constants.REQUEST_ENABLE_DATA_CONNECTION);
            FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = true;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * setFlags replaces earlier flags, so the intent carries only FLAG_ACTIVITY_SINGLE_TOP.
     */
    private void navigateToSettingForDataConnection(){
        try {
            LogUtil.i(TAG, "in navigateToSettingForDataConnection");
            Intent n = new Intent("android.settings.SETTINGS");
            n.setFlags(0);
            n.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(n, Constants.REQUEST_ENABLE_DATA_CONNECTION);
            FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = true;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**************************************************************************************************
     * For Utilities
     **********************************************************************************************/

    private void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The same resource strings are compared by value in onItemSelected and
     * sendQueryForRegistrationTractor, so the spinner shows exactly the values those checks
     * expect.
     */
    private List<String> getMachineVersionArrayList() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.zero_to_three));
        list.add(getString(R.string.one_and_four_above));
        list.add(getString(R.string.bs4));
        return list;
    }


    /**
     * No selection leaves the switches as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Waits for the device's reply to I12 after a RESULT_OK sent report and then either sends the
     * customer Q1, records a failure or registers late reply receivers.
     */
    public class AsyncI12SMS extends AsyncTask<Void,Void,Void> {
        private final String TAG=AsyncI12SMS.class.getSimpleName();
        /**
         * Built when the AsyncTask object is created, from mCreatedTractor at that moment.
         */
        public final I12TaskTractor i12TaskTractor=new I12TaskTractor(mCreatedTractor);

        private AsyncI12SMS() {

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.v(TAG,"in onPreExecute in AsyncI12SMS");
            // The timeout after Constants.I12_SMS_WAIT_TIME clears the wait flag, which ends the
            // loop in doInBackground, and closes the I12 dialog.
            FLAG_WAIT_I12_SMS =true;
            // Stop waiting for the reply after the timeout
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FLAG_WAIT_I12_SMS =false;
                    LogUtil.v(TAG,"in AsyncI12SMS. in code after timeout");
                    cancelProgressDialogTractor(i12TaskTractor);
                }
            }, Constants.I12_SMS_WAIT_TIME);
        }

        @Override
        public Void doInBackground(Void... params) {
            LogUtil.v(TAG,"in doInBackground for AsyncI12SMS");
            // Polls once a second while the I12 code is -1 and the wait flag is set, adding
            // 100/120 to the bar each round; 60 rounds put it at 50.
            while((mETController.getFlagI12Status()==-1)&&(FLAG_WAIT_I12_SMS)){
                try{
                    Thread.sleep(1000);
                }catch(Exception e){
                    e.printStackTrace();
                }
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        pdProgress += (0.8333333f);
                        mProgressDialog.setProgress((int) pdProgress);
                    }
                });
            }
            LogUtil.v(TAG,"in doInBackground for AsyncI12SMS. After while. mETController.getFlagI12Status(): " +mETController.getFlagI12Status());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // 1: I12 is stored as done, the dialog closes, the completion text fits the ULSD and
            // kit state, and the customer Q1 follows.
            if(mETController.getFlagI12Status()==1){
                LogUtil.v(TAG,"in onPostExecute in AsyncI12SMS in if(getFlagI12Status=1)");

                mCreatedTractor.setI12SmsStatus(1);
                mTractorDBUtils.updateTractor(mCreatedTractor);
                cancelProgressDialogTractor(i12TaskTractor);
                if(IS_ULSD_SWITCH_ON && !IS_FACTORY_FITTED){
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_complete2));
                }else{
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_complete));
                }

                LogUtil.v(TAG,"in AsyncI12SMS. I registration with TeleDevNumber successful. And ULSD SWITCH OFF, so now will register Tele-Device with Customer");
                sendQ1SmsForCustNoToPairTractor();
            }else if (mETController.getFlagI12Status()==-1){
                LogUtil.v(TAG,"in AsyncI12SMS. in onPostExecute in if(getFlagI12Status= -1)");
                mCreatedTractor.setI12SmsStatus(0);
                if(I12_SMS_DELIVERED)
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                else
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.out_of_coverage_label_tractor));
                mTractorDBUtils.updateTractor(mCreatedTractor);
                cancelProgressDialogTractor(i12TaskTractor);

                GLOBAL_COUNT_REGISTER_T++;
                LogUtil.v(TAG,"in AsyncI12SMS. in onPostExecute . GLOBAL_COUNT_REGISTER_T: " +GLOBAL_COUNT_REGISTER_T);


                // Each late receiver is removed before it is added so repeated timeouts leave it
                // registered once.
                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12SuccessBR);
                }catch (Exception e){
                    LogUtil.e(TAG,"in catch in onPostExecute in AsyncI12SMS in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI12SuccessBR,
                        new IntentFilter("com_jd_dealer.ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR"));


                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12ReceivedWrongHMVBRTractor);
                }catch (Exception e){
                    LogUtil.e(TAG,"in catch in onPostExecute in AsyncI12SMS in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI12ReceivedWrongHMVBRTractor,
                        new IntentFilter("com_jd_dealer.ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR"));


                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12FailBRTractor);
                }catch (Exception e){
                    LogUtil.e(TAG,"in catch in onPostExecute in AsyncI12SMS in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI12FailBRTractor,
                        new IntentFilter("com_jd_dealer.ACTION_I12_FAIL_TRACTOR"));

            }else if (mETController.getFlagI12Status()==0){
                LogUtil.v(TAG,"in onPostExecute in AsyncI12SMS in if(getFLAG_I_STATUS=0) SMS have flag 0 i.e. failed");
                mCreatedTractor.setI12SmsStatus(0);
                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_failed));
                mTractorDBUtils.updateTractor(mCreatedTractor);
                cancelProgressDialogTractor(i12TaskTractor);
            }else if (mETController.getFlagI12Status()==2){
                LogUtil.v(TAG,"in onPostExecute in AsyncI12SMS in if(getFLAG_I_STATUS=2)");
                mCreatedTractor.setI12SmsStatus(2);
                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.wrong_hr_meter_val));
                mTractorDBUtils.updateTractor(mCreatedTractor);
                cancelProgressDialogTractor(i12TaskTractor);

            }
            // Cleared on every outcome so later handlers and loops do not see a stale wait.
            FLAG_WAIT_I12_SMS =false;
            LogUtil.v(TAG,"in AsyncI12SMS. in onPostExe.. end");
        }
    }

    /**
     * Factory-fitted dealer pairing wait: success stores dealer status 1 and sends I12; a timeout
     * registers the late dealer receiver and stores dealer status 2.
     */
    public class AsyncPairWithDealer_BeforeI12 extends AsyncTask<Void,Void,Void> {
        private final String TAG=AsyncPairWithDealer_BeforeI12.class.getSimpleName();
        public DealerRegisterTaskTractor dealerRegisterTaskTractor=new DealerRegisterTaskTractor(mCreatedTractor);

        private AsyncPairWithDealer_BeforeI12() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.v(TAG,"in onPreExecute in AsyncPairWithDealer_BeforeI12");
            // The timeout after Constants.DEALER_PAIR_WAIT_TIME clears the flag, which ends the
            // loop, and closes the dealer dialog.
            FLAG_WAIT_PAIR_DEALER =true;
            // Stop waiting for the dealer reply after the timeout
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.v(TAG,"in AsyncPairWithDealer_BeforeI12. code after timeout");
                    FLAG_WAIT_PAIR_DEALER =false;
                    cancelProgressDialogTractor(dealerRegisterTaskTractor);
                }
            }, Constants.DEALER_PAIR_WAIT_TIME);
        }

        @Override
        public Void doInBackground(Void... params) {
            // Waits while the dealer code stays at the 0 set by the sent receiver, sleeping
            // Constants.SLEEP_TIME_DEALER_REGISTER_BACK_THREAD_PROGRESS_UPDATE ms and adding
            // 100/120 to the bar per round.
            while((ETController.Q1_RESPONSE_DEALER_REGISTER==0)&&(FLAG_WAIT_PAIR_DEALER)){
                try{
                    Thread.sleep(Constants.SLEEP_TIME_DEALER_REGISTER_BACK_THREAD_PROGRESS_UPDATE);
                }catch(Exception e){
                    e.printStackTrace();
                }
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        pdProgress += (0.8333333f);
                        mProgressDialog.setProgress((int) pdProgress);
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // 1: the dealer pairing is stored, the button reads Next, the dialog closes and I12 is
            // sent with its code reset to -1.
            if(ETController.Q1_RESPONSE_DEALER_REGISTER==1){
                LogUtil.v(TAG,"in onPostExecute in AsyncPairWithDealer_BeforeI12 in if");

                mCreatedTractor.setRegisterStatusWithDealer(1);
                LogUtil.d(TAG, "in AsyncPairWithDealer_BeforeI12. status:"+mCreatedTractor.getRegisterStatusWithDealer()+",,:"+mCreatedTractor.getRegistration_status());
                int result = mTractorDBUtils.updateTractor(mCreatedTractor);
                if(result < 1) LogUtil.e(TAG,"in AsyncPairWithDealer_BeforeI12. failed to update setRegisterStatusWithDealer(in if) 1 in Db");

                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_dealer));
                mPairBtn.setText(mNextStr);
                cancelProgressDialogTractor(dealerRegisterTaskTractor);

                mETController.setFlagI12Status(-1);
                sendI12SMSTractor();
            }else{
                LogUtil.v(TAG,"in onPostExecute in AsyncPairWithDealer_BeforeI12 in else");

                // Any other code: the late dealer receiver is registered once, dealer status 2 and
                // registration 0 are stored, and the text shows whether the dealer SMS was
                // delivered.
                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBR_BeforeI12);
                }catch (Exception e){
                    LogUtil.e(TAG,"in catch in onPostExecute in AsyncPairWithDealer_BeforeI12 in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mDealerRegisteredBR_BeforeI12,
                        new IntentFilter("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR"));
                LogUtil.e(TAG,"in onPostExecute in AsyncPairWithDealer_BeforeI12, registerReceiver mDealerRegisteredBR_BeforeI12 ");


                mCreatedTractor.setRegisterStatusWithDealer(2);
                mCreatedTractor.setRegistration_status(0);
                int result = mTractorDBUtils.updateTractor(mCreatedTractor);
                if(result < 1) LogUtil.e(TAG,"in AsyncPairWithDealer_BeforeI12. failed to update setRegisterStatusWithDealer(in else) 0 in Db");

                if (DEALER_REGISTER_SMS_DELIVERED_BeforeI12)
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                else
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.out_of_coverage_label_tractor));

                DealerRegisterTaskTractor dealerRegisterTaskTractor=new DealerRegisterTaskTractor(mCreatedTractor);
                cancelProgressDialogTractor(dealerRegisterTaskTractor);
            }
            FLAG_WAIT_PAIR_DEALER =false;
            // The button and checkbox are re-enabled on every outcome, so a failed dealer pairing
            // can be retried.
            mPairBtn.setEnabled(true);
            mCheckBoxAlreadyPair.setEnabled(true);
            LogUtil.v(TAG,"in AsyncPairWithDealer_BeforeI12. in onPostExecute. end");
        }
    }

    /**
     * Class having coded which runs on bacground thread.
     * This class waits for the dealer registration reply of the Tractor.
     */
    public class AsyncPairWithDealerTractor extends AsyncTask<Void, Void, Void> {
        public DealerRegisterTaskTractor dealerRegisterTaskTractor;
        private final String TAG = AsyncPairWithDealerTractor.class.getSimpleName();

        private AsyncPairWithDealerTractor() {
            // The task is built in the constructor from mCreatedTractor, so the tractor must
            // already be saved when this AsyncTask is created.
            dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mCreatedTractor);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.i(TAG, "in onPreExecute in AsyncPairWithDealerTractor");
            FLAG_WAIT_PAIR_DEALER = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(TAG, "in AsyncPairWithDealerTractor. code after timeout");
                    FLAG_WAIT_PAIR_DEALER = false;
                    cancelProgressDialogTractor(dealerRegisterTaskTractor);
                }
            }, Constants.DEALER_PAIR_WAIT_TIME); // time period 120000 = 120 sec = 2 min
        }

        @Override
        public Void doInBackground(Void... voids) {
            // wait until the dealer reply arrives or the timeout clears the flag
            while (ETController.Q1_RESPONSE_DEALER_REGISTER == 0 && FLAG_WAIT_PAIR_DEALER) {
                try {
                    Thread.sleep(Constants.SLEEP_TIME_DEALER_REGISTER_BACK_THREAD_PROGRESS_UPDATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pdProgress += 0.8333333F; // update progress
                        mProgressDialog.setProgress((int) pdProgress);
                    }
                });

            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // 1: the dealer pairing is stored, the button reads Next and I10 is sent with its code
            // reset to -1; the I12 code is reset as well only when the ULSD switch is on.
            if (ETController.Q1_RESPONSE_DEALER_REGISTER == 1) {
                LogUtil.i(TAG, "in onPostExecute in AsyncPairWithDealerTractor in if");
                mCreatedTractor.setRegisterStatusWithDealer(1);
                int resultUpdate = mTractorDBUtils.updateTractor(mCreatedTractor);
                if (resultUpdate < 1) {
                    LogUtil.e(TAG, "failed to update setRegisterStatusWithDealer(in if) 1 in Db");
                }
                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_dealer));
                mPairBtn.setText(mNextStr);

                cancelProgressDialogTractor(dealerRegisterTaskTractor);
                mETController.setFLAG_I_STATUS(-1);
                if (IS_ULSD_SWITCH_ON) {
                    mETController.setFlagI12Status(-1);
                }
                sendI10SMSTractor();
            } else {
                LogUtil.i(TAG, "in onPostExecute in AsyncPairWithDealerTractor in else");
                // The late dealer receiver is removed and added again so it is registered once; it
                // carries the flow on if the dealer reply comes after this timeout.
                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBRTractor);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncPairWithDealerTractor in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mDealerRegisteredBRTractor,
                        new IntentFilter("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR"));

                LogUtil.e(TAG, "in onPostExecute in AsyncPairWithDealerTractor, registerReceiver mDealerRegisteredBRTractor ");

                mCreatedTractor.setRegisterStatusWithDealer(2); //2---wait
                mCreatedTractor.setRegistration_status(0);
                int resultUpdate = mTractorDBUtils.updateTractor(mCreatedTractor);
                if (resultUpdate < 1) {
                    LogUtil.e(TAG, "failed to update setRegisterStatusWithDealer(in else) 0 in Db");
                }
                // Delivered with no reply and not delivered get different texts, telling a silent
                // device from one out of coverage.
                if (DEALER_REGISTER_SMS_DELIVERED) {
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                } else {
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.out_of_coverage_label_tractor));
                }
                DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mCreatedTractor);
                cancelProgressDialogTractor(dealerRegisterTaskTractor);
            }
            FLAG_WAIT_PAIR_DEALER = false;
            mPairBtn.setEnabled(true);
            mCheckBoxAlreadyPair.setEnabled(true);
            LogUtil.i(TAG, "in AsyncPairWithDealerTractor. in onPostExecute. end");
        }
    }


    /**
     * Class having coded which runs on bacground thread.
     * This class waits for the reply to the Tractor 'I10' message.
     */
    public class AsyncI10SMSTractor extends AsyncTask<Void, Void, Void> {
        private final String TAG = AsyncI10SMSTractor.class.getSimpleName();
        public final I10TaskTractor i10TaskTractor;
        private Runnable mTimeoutRunnable;

        private AsyncI10SMSTractor() {
            // Built from mCreatedTractor when the AsyncTask object is created, so it refers to the
            // tractor whose I10 was just sent.
            i10TaskTractor = new I10TaskTractor(mCreatedTractor);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.i(TAG, "in onPreExecute in AsyncI10SMSTractor");
            FLAG_WAIT_I_SMS = true;
            mTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    FLAG_WAIT_I_SMS = false;
                    LogUtil.i(TAG, "in AsyncI10SMSTractor. in code after timeout");
                    cancelProgressDialogTractor(i10TaskTractor);
                }
            };
            mHandler.postDelayed(mTimeoutRunnable, Constants.I_SMS_WAIT_TIME); // time period 120000 = 120 sec = 2 min
        }

        @Override
        public Void doInBackground(Void... voids) {
            LogUtil.i(TAG, "in doInBackground for AsyncI10SMSTractor");
            // Polls while the I10 code is -1 and the wait flag is set, sleeping
            // Constants.SLEEP_TIME_I_10_BACK_THREAD_PROGRESS_UPDATE ms and adding 100/120 to the
            // bar each round.
            while (mETController.getFLAG_I_STATUS() == -1 && FLAG_WAIT_I_SMS) {
                try {
                    Thread.sleep(Constants.SLEEP_TIME_I_10_BACK_THREAD_PROGRESS_UPDATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pdProgress += 0.8333333F; // update progress
                        mProgressDialog.setProgress((int) pdProgress);
                    }
                });
            }
            LogUtil.i(TAG, "in doInBackground for AsyncI10SMSTractor. After while. " +
                    "mETController.getFLAG_I_STATUS(): " + mETController.getFLAG_I_STATUS());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // 1: I10 is stored as done and I12 as pending; version 1.4 and above then sends I12,
            // any other version the customer Q1.
            if (mETController.getFLAG_I_STATUS() == 1) {
                LogUtil.i(TAG, "in onPostExecute in AsyncI10SMSTractor in if(getFLAG_I_STATUS=1)");
                mCreatedTractor.setISmsStatus(1);
                mCreatedTractor.setI12SmsStatus(-1);
                LogUtil.i(TAG, "in AsyncI10SMSTractor. I registration with Tele Dev no " +
                        "successful, so now will register Tele-Device with Customer");
                mTractorDBUtils.updateTractor(mCreatedTractor);
                cancelProgressDialogTractor(i10TaskTractor);
                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_complete));
                if (IS_ULSD_SWITCH_ON && !IS_FACTORY_FITTED) {
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_complete1));
                } else {
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_complete));
                }
                ETController.getInstance().setFlagI12Status(-1);
                if (selectedMachineVersion.equals(getString(R.string.one_and_four_above))) {
                    LogUtil.i(TAG, "In onPostExecute in AsyncI10SMSTractor when selected machine " +
                            "version 1.4 above & Field kit is ON");
                    sendI12SMSTractor();
                } else {
                    LogUtil.i(TAG, "In onPostExecute in AsyncI10SMSTractor when selected machine " +
                            "version 1.0 to 1.3 & Field kit is ON  & I10 is sent/Delivered successfully ");
                    sendQ1SmsForCustNoToPairTractor();
                }
            } else if (mETController.getFLAG_I_STATUS() == -1) {
                LogUtil.i(TAG, "in AsyncI10SMSTractor. in onPostExecute in if(getFLAG_I_STATUS= -1)");
                mCreatedTractor.setISmsStatus(0);
                if (I10_SMS_DELIVERED) {
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                } else {
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.out_of_coverage_label_tractor));
                }
                mTractorDBUtils.updateTractor(mCreatedTractor);

                cancelProgressDialogTractor(i10TaskTractor);
                GLOBAL_COUNT_REGISTER_T++;
                LogUtil.i(TAG, "in AsyncI10SMSTractor. in onPostExecute . GLOBAL_COUNT_REGISTER_T: " +
                        GLOBAL_COUNT_REGISTER_T);
                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI10SuccessBRTractor);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncI10SMSTractor in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI10SuccessBRTractor,
                        new IntentFilter("com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR"));

                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mIReceivedWrongHMVBRTractor);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncI10SMSTractor in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mIReceivedWrongHMVBRTractor,
                        new IntentFilter("com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR"));

                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI10FailBRTractor);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncI10SMSTractor in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI10FailBRTractor,
                        new IntentFilter("com_jd_dealer.ACTION_I10_FAIL_TRACTOR "));
            } else if (mETController.getFLAG_I_STATUS() == 0) {
                LogUtil.i(TAG, "in onPostExecute in AsyncI10SMSTractor in if(getFLAG_I_STATUS=0)" +
                        " SMS have flag 0 i.e. failed");
                mCreatedTractor.setISmsStatus(0);
                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_failed));
                mTractorDBUtils.updateTractor(mCreatedTractor);
                cancelProgressDialogTractor(i10TaskTractor);
            } else if (mETController.getFLAG_I_STATUS() == 2) {
                LogUtil.i(TAG, "in onPostExecute in AsyncI10SMSTractor in if(getFLAG_I_STATUS=2)");
                mCreatedTractor.setISmsStatus(2);
                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.wrong_hr_meter_val));
                mTractorDBUtils.updateTractor(mCreatedTractor);
                cancelProgressDialogTractor(i10TaskTractor);
            }
            // Cleared on every outcome, and the pending timeout removed, so it cannot end a later
            // round's wait.
            mHandler.removeCallbacks(mTimeoutRunnable);
            FLAG_WAIT_I_SMS = false;
            LogUtil.i(TAG, "in AsyncI10SMSTractor. in onPostExe.. end");
        }
    }
}
