/*
 * Adds a combine for the customer held in ETController and pairs its device by SMS. The pair
 * button validates the form and checks its numbers against customers, the dealer and all stored
 * combines and tractors. It then saves or updates the row and sends commands, or only saves when
 * the already-paired box is checked. Factory-fitted devices get a customer Q1 at once; field kits
 * go dealer Q1, then I10, then customer Q1, resuming at the first unfinished step. Replies are
 * awaited by polling static ETController fields from two background tasks and a timer, while late
 * ones arrive as local broadcasts filtered by combine id.
 */
package com.jd.registration.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSUtils;
import com.jd.registration.task.CombineRegisterTask;
import com.jd.registration.task.DealerRegisterTaskCombine;
import com.jd.registration.task.I10TaskCombine;
import com.jd.registration.task.Task;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.DateTimeUtils;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all state for one add-and-pair session. mCreatedCombine stays null until the first
 * successful insert. After that, every later click, retry or confirm updates that same row instead
 * of inserting a second one.
 */
public class CombineAddActivity extends AppCompatActivity {
    private static final String TAG = CombineAddActivity.class.getSimpleName();
    /**
     * Action names for the PendingIntents handed to SMSUtils.sendSMS. Each message kind (customer
     * Q1, dealer Q1, I10) has its own sent and delivered action, so its results reach a separate
     * receiver registered in onStart.
     */
    private static final String BROADCAST_SMS_SENT_CUST_COMBINE = "SMS_SENT_CUST_COMBINE";
    private static final String BROADCAST_SMS_DELIVER_CUST_COMBINE = "SMS_DELIVER_CUST_COMBINE";
    private static final String BROADCAST_SMS_SENT_DEALER_COMBINE = "SMS_SENT_DEALER_COMBINE";
    private static final String BROADCAST_SMS_DELIVER_DEALER_COMBINE = "SMS_DELIVER_DEALER_COMBINE";
    private static final String BROADCAST_SMS_SENT_I_COMBINE = "SMS_SENT_I_COMBINE";
    private static final String BROADCAST_SMS_DELIVER_I_COMBINE = "SMS_DELIVER_I_COMBINE";
    /**
     * Back-press confirmation dialog, kept in a field so onDestroy can dismiss it if it is still
     * showing.
     */
    private Dialog mCustDialogSettingSaveCombine;
    private TextView mTvBottomMsgBoxMA;
    private EditText mEtTelDeviceNoCA;
    private EditText editTextSerialNumber, mEtHourMeterValMA, mEtThreshingHourValue;
    private ImageView mEditImg;
    private TextView mHeaderMachineProfileMachineAdd;
    private SwitchCompat mSwitchFactoryKitMA;
    private LinearLayout mLL4thRowHourMeter, mLL5thRowThreshingHour;
    private Button mPairBtn;
    private CheckBox mCheckBoxAlreadyPair;
    private Customer mSelectedCustomer;
    /**
     * Phone numbers of every stored customer, including the selected one. Entries are appended on
     * each uniqueness check and only membership is tested, so repeated entries do not change the
     * outcome.
     */
    private ArrayList<String> mAllCustNumbers = new ArrayList<>();
    /**
     * True while the factory-kit switch is unchecked. When false, the hour meter and threshing
     * fields are validated and stored, and pairing runs the dealer Q1 and I10 steps before the
     * customer Q1.
     */
    private boolean IS_FACTORY_FITTED = true;
    private Context mContext;
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    /**
     * The task that opened the current progress dialog; both cancel methods close the dialog only
     * when handed a task equal to this one.
     */
    private Task mProgressDialogTask;
    private static final int PERMISSIONS_REQUEST_SEND_SMS = 99;
    private CombineDBUtils mCombineDBUtils;
    private TractorDBUtils mTractorDBUtils;
    /**
     * Each flag is cleared when its SMS is reported sent and set when the delivery report arrives.
     * When a wait ends with no reply, it picks between the delivered-but-no-reply text and the
     * out-of-coverage text.
     */
    private boolean CUST_REGISTER_SMS_DELIVERED = false, DEALER_REGISTER_SMS_DELIVERED = false, I10_SMS_DELIVERED = false;
    /**
     * Counters that are only incremented and logged.
     */
    public int GLOBAL_COUNT_REGISTER_C = 0;
    public int GLOBAL_COUNT_C = 0;
    /**
     * The row as re-read from the database after each insert or update, including its stored id.
     * Every local broadcast receiver compares the incoming combine id against it, and every SMS is
     * addressed to its device number.
     */
    private Combine mCreatedCombine;
    private Handler mHandler;
    /**
     * Set on every timer tick while ETController.Q1_RESPONSE_COMBINE_REGISTER is still -1, and
     * cleared once a reply value appears; onFinish reports a timeout only when it is true.
     */
    private Boolean FLAG_MSG_NOT_RECEIVED = Boolean.FALSE;
    private Resources mResources;
    private CountDownTimer mCountDownTimer;
    /**
     * Becomes true on the first countdown tick and false in onFinish. Cancel calls check it, so no
     * cancel is attempted before a timer has ticked.
     */
    private boolean FLAG_IS_RUNNING = false;
    /**
     * While true, back press opens a confirmation dialog instead of leaving. It starts true and is
     * cleared by pairClicked and by successful pairing. The edit icon and a negative customer
     * reply set it again.
     */
    private Boolean FLAG_BACK_NOT_ALLOWED = Boolean.TRUE;
    private ETController mETController;
    /**
     * Pair button label shown once dealer pairing has succeeded.
     */
    private String mNextStr;
    /**
     * Serial numbers (combine names) and device numbers of every other combine and of all
     * tractors. They are filled by appending and never cleared here, so only membership tests are
     * meaningful.
     */
    private List<String> mAllSerialNumbersExcludingSelf = new ArrayList<String>();
    private List<String> mAllDeviceNumbersExcludingSelf = new ArrayList<String>();
    private ArrayList<Combine> mCombineList;
    private ArrayList<Tractor> mTractorList;
    /**
     * Short error text put on a field when a database write fails on a duplicate.
     */
    private String mDuplicateFieldLabel;
    private Toast mDuplicateToast;
    /**
     * Loop conditions for the dealer and I10 polling tasks; a timeout runnable or a handler clears
     * them so the background loop ends.
     */
    private boolean FLAG_WAIT_PAIR_DEALER, FLAG_WAIT_I_SMS;
    /**
     * Fractional progress: each wait step adds 0.8333333 and the dialog shows its truncated int,
     * so 120 steps reach about 100. It is reset to 0 whenever a dialog is shown or cancelled.
     */
    private float pdProgress;
    /**
     * Text of the last failed send, recorded by the sent receivers; shown in the bottom box when
     * the customer reply is 0.
     */
    private String smsStatusMsg;

    /**
     * Sets the layout, takes the customer and controller from ETController, then wires the views.
     * mContext and mActivity are this activity and must be set before initUI, which reads
     * resources through mContext.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.combine_add_layout);
            mContext = this;
            mActivity = this;
            // Read from a static field with no null check. If it is null, the save methods throw
            // inside their callers' try blocks and the click only prints the exception.
            mSelectedCustomer = ETController.SELECTED_COMBINE_BELONGS_TO_CUSTOMER;
            mETController = ETController.getInstance();
            initUI();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "Exception in onCreate. " + e.getMessage());
            finish();
        }
    }

    /**
     * Builds the form. Each text watcher is attached right after its EditText is found, since the
     * helper methods use the fields directly. The hour meter rows are hidden and the switch
     * unchecked before its listener exists, matching IS_FACTORY_FITTED starting true.
     */
    private void initUI() {
        mHandler = new Handler();
        mResources = mContext.getResources();
        mTractorDBUtils = TractorDBUtils.getInstance(mContext);
        mCombineDBUtils = CombineDBUtils.getInstance(mContext);
        mDuplicateFieldLabel = mContext.getString(R.string.duplicate_field_label);
        CombineAddActivity.this.setTitle(mResources.getString(R.string.combine_profile));
        mPairBtn = (Button) findViewById(R.id.pair_Button);
        mSwitchFactoryKitMA = (SwitchCompat) findViewById(R.id.mSwitchFactoryKitMA);
        mCheckBoxAlreadyPair = (CheckBox) findViewById(R.id.mCheckBoxAlreadyPair);
        mCheckBoxAlreadyPair.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Already-paired is only allowed for factory-fitted devices. Checking it with the
                // switch on shows a toast and unchecks the box. That calls this listener again
                // with false, which restores the switch and the pair label.
                if (isChecked) {
                    LogUtil.i(TAG, "in onCheckedChanged-Checked. in if");
                    if (mSwitchFactoryKitMA.isChecked()) {
                        LogUtil.w(TAG, "in onCheckedChanged-Checked. in if-if");
                        Toast.makeText(mContext, mContext.getString(R.string.cant_pair_if_not_field_kit), Toast.LENGTH_SHORT).show();
                        mCheckBoxAlreadyPair.setChecked(false);
                    } else {
                        LogUtil.w(TAG, "in onCheckedChanged-Checked. in if-else, making SAVE");
                        // In save mode the switch is locked so the fit type cannot change under
                        // the save-only path.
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
        mPairBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pairClicked();
            }
        });
        mTvBottomMsgBoxMA = (TextView) findViewById(R.id.mTvBottomMsgBoxMA);
        mEtTelDeviceNoCA = (EditText) findViewById(R.id.mEtTelDeviceNoCA);
        addTextWatcherToEditTextTeleDeviceNumberEditText();
        editTextSerialNumber = (EditText) findViewById(R.id.cust_edit_text_serial_number);
        mEtHourMeterValMA = (EditText) findViewById(R.id.mEtHourMeterValMA);

        mEtThreshingHourValue = (EditText) findViewById(R.id.mEtThreshingHourValue);
        addTextWatcherToEditTextSerialNumberEditText();
        mEditImg = (ImageView) findViewById(R.id.mEditImg);
        mEditImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the form for editing after a send disabled it, and blocks plain back
                // until the user pairs again or confirms leaving.
                FLAG_BACK_NOT_ALLOWED = true;
                enableAllFields();
                editTextSerialNumber.setBackgroundResource(R.drawable.active_underline);
                mEtTelDeviceNoCA.setBackgroundResource(R.drawable.active_underline);
            }
        });
        mHeaderMachineProfileMachineAdd = (TextView) findViewById(R.id.mHeaderMachineProfileMachineAdd);
        mLL4thRowHourMeter = (LinearLayout) findViewById(R.id.ll_4th_row_below_box);
        mLL5thRowThreshingHour = (LinearLayout) findViewById(R.id.mLL5thRowThreshingHour);
        // Both rows start hidden and the switch unchecked before the listener below is attached,
        // so this initial setChecked triggers no handler.
        mLL4thRowHourMeter.setVisibility(View.GONE);
        mLL5thRowThreshingHour.setVisibility(View.GONE);
        mSwitchFactoryKitMA.setChecked(false);
        mSwitchFactoryKitMA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means a field kit: the hour meter rows appear and IS_FACTORY_FITTED
                // becomes false.
                if (isChecked) {
                    showHourMeter();
                    LogUtil.i(TAG, "in onCheckedChanged. in if-checked");
                } else {
                    hideHourMeter();
                    LogUtil.i(TAG, "in onCheckedChanged. in else-checked");
                }
            }
        });
        // Cached once for the pair button label after dealer pairing.
        mNextStr = mContext.getString(R.string.next);
    }

    /**
     * Handles a late customer pairing reply, called by mCombineRegisteredBR. It runs on the UI
     * thread because it edits views and stops the timer. It closes the dialog if the fresh
     * CombineRegisterTask equals the stored one, then finishes with RESULT_OK after a delay.
     */
    private void handleCombineRegistered(final Task task) {
        LogUtil.i(TAG, "in handleCombineRegistered()");
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearErrorIndicatingSuccessful();
                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false in handleCombineRegistered");
                    cancelProgressDialogCombine(task);
                    // Stops the countdown started by the customer Q1 send, so its ticks and
                    // onFinish no longer act on this attempt.
                    cancelTimer();
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_customer));
                    finishActivityAfterSomeTime();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a late dealer pairing reply. It stores dealer status 1 so a retry skips the dealer
     * step, keeps registration at 0, then moves on to the I10 step.
     */
    private void handleDealerRegisteredCombine(final Task task) {
        LogUtil.i(TAG, "in handleDealerRegisteredCombine()");
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCreatedCombine.setRegisterStatusWithDealer(1);
                    mCreatedCombine.setRegistration_status(0);
                    int response = mCombineDBUtils.updateCombine(mCreatedCombine);
                    if (response < 1)
                        LogUtil.e(TAG, "in handleDealerRegisteredCombine. failed to update setRegisterStatusWithDealer(1) in Db");
                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false in handleDealerRegistered");
                    cancelProgressDialogCombine(task);
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_dealer));
                    mPairBtn.setText(mNextStr);
                    LogUtil.i(TAG, "Registration with Dealer complete. Now ");
                    // -1 is the value AsyncI10SMSCombine polls on, so it is reset before the I10
                    // is sent; a status left from an earlier attempt would otherwise end the wait
                    // at once.
                    mETController.setFLAG_I_STATUS(-1);
                    // The I10 carries the hour meter and threshing values still in the form
                    // fields.
                    sendI10SMSCombine();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleISuccessCombine(Task task) {
        LogUtil.i(TAG, "in handleISuccessCombine");
        mCreatedCombine.setiSmsStatus(1);
        LogUtil.i(TAG, "I registration with Tele Dev no successful, so now will register Tele-Device with Customer");
        mCombineDBUtils.updateCombine(mCreatedCombine);
        sendQ1SmsForCustNoToPairCombine();
        FLAG_WAIT_I_SMS = false;
        cancelProgressDialogCombine(task);
    }

    private void handleIReceivedWrongHMVCombine(Task task) {
        LogUtil.i(TAG, "in handleIReceivedWrongHMVCombine");
        mCreatedCombine.setiSmsStatus(2);
        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.wrong_hr_meter_val_combine));
        mCombineDBUtils.updateCombine(mCreatedCombine);
        FLAG_WAIT_I_SMS = false;
        cancelProgressDialogCombine(task);
    }

    private void handleI10FailCombine(Task task) {
        LogUtil.e(TAG, "in handleI10FailCombine");
        mCreatedCombine.setiSmsStatus(0);
        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_failed));
        mCombineDBUtils.updateCombine(mCreatedCombine);
        FLAG_WAIT_I_SMS = false;
        cancelProgressDialog(task);
    }

    /**
     * Local receivers for late replies, registered only after a send or a wait. Each reads
     * KEY_REGISTERED_COMBINE_ID and acts only when it matches mCreatedCombine. Bundle.getInt
     * yields 0 for a missing key, and a missing extras bundle throws, which is caught and logged.
     */
    private BroadcastReceiver mCombineRegisteredBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, case-insensitively, even though the filter already
            // limits it.
            if ("com_jd_dealer.ACTION_COMBINE_REGISTERED".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mCombineRegisteredBR in ACTION_COMBINE_REGISTERED BroadcastReceiver. intent: " + intent);
                try {
                    Bundle bundle = intent.getExtras();
                    int registeredCombineId = bundle.getInt("KEY_REGISTERED_COMBINE_ID");
                    if (mCreatedCombine.getCombine_id() == registeredCombineId) {
                        // A new task built for the same combine; closing the dialog depends on
                        // Task.equals matching it with the task stored when the dialog opened.
                        CombineRegisterTask task = new CombineRegisterTask(mCreatedCombine);
                        handleCombineRegistered(task);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mCombineRegisteredBR in ACTION_COMBINE_REGISTERED BroadcastReceiver. registered machineId: " + registeredCombineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() of mCombineRegisteredBR in ACTION_COMBINE_REGISTERED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Registered in AsyncPairWithDealerCombine.onPostExecute when the dealer wait ends without a
     * positive reply.
     */
    private BroadcastReceiver mDealerRegisteredBRCombine = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_COMBINE".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBRCombine in ACTION_DEALER_REGISTERED_COMBINE BroadcastReceiver. intent: " + intent);
                try {
                    Bundle bundle = intent.getExtras();
                    int registeredCombineId = bundle.getInt("KEY_REGISTERED_COMBINE_ID");
                    if (mCreatedCombine.getCombine_id() == registeredCombineId) {
                        DealerRegisterTaskCombine task = new DealerRegisterTaskCombine(mCreatedCombine);
                        handleDealerRegisteredCombine(task);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBRCombine in ACTION_DEALER_REGISTERED_COMBINE BroadcastReceiver. registered combineId: " + registeredCombineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_DEALER_REGISTERED_COMBINE mDealerRegisteredBRCombine. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in ACTION_DEALER_REGISTERED_COMBINE mDealerRegisteredBRCombine. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Registered together with the other two I10 receivers in AsyncI10SMSCombine.onPostExecute
     * when the I10 wait ends with no reply.
     */
    private BroadcastReceiver mI10SuccessBRCombine = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Counts every broadcast before the action check; the value is only logged.
            ++GLOBAL_COUNT_C;
            LogUtil.i(TAG, "in onReceive() of mI10SuccessBRCombine in ACTION_I10_RECEIVED_1_SUCCESS_. GLOBAL_COUNT_C: " + GLOBAL_COUNT_C);
            if ("com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_COMBINE".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mI10SuccessBRCombine in ACTION_I10_RECEIVED_1_SUCCESS_COMBINE BroadcastReceiver. intent: " + intent);
                try {
                    Bundle bundle = intent.getExtras();
                    int registeredCombineId = bundle.getInt("KEY_REGISTERED_COMBINE_ID");
                    if (mCreatedCombine.getCombine_id() == registeredCombineId) {
                        I10TaskCombine task = new I10TaskCombine(mCreatedCombine);
                        handleISuccessCombine(task);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mI10SuccessBRCombine in ACTION_I10_RECEIVED_1_SUCCESS_COMBINE BroadcastReceiver. registered combineId: " + registeredCombineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I10_RECEIVED_1_SUCCESS_COMBINE BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in ACTION_I10_RECEIVED_1_SUCCESS_COMBINE BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Handles a late report that the device rejected the hour meter value.
     */
    private BroadcastReceiver mIReceivedWrongHMVBRCombine = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_COMBINE".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mIReceivedWrongHMVBRCombine in ACTION_I10_RECEIVED_WRONG_HMV_COMBINE BroadcastReceiver. intent: " + intent);
                try {
                    Bundle bundle = intent.getExtras();
                    int registeredCombineId = bundle.getInt("KEY_REGISTERED_COMBINE_ID");
                    if (mCreatedCombine.getCombine_id() == registeredCombineId) {
                        I10TaskCombine task = new I10TaskCombine(mCreatedCombine);
                        handleIReceivedWrongHMVCombine(task);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mIReceivedWrongHMVBRCombine in ACTION_I10_RECEIVED_WRONG_HMV_COMBINE BroadcastReceiver. registered machineId: " + registeredCombineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I10_RECEIVED_WRONG_HMV_COMBINE BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in ACTION_I10_RECEIVED_WRONG_HMV_COMBINE BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Handles a late I10 failure report.
     */
    private BroadcastReceiver mI10FailBRCombine = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I10_FAIL_COMBINE".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mI10FailBR in ACTION_I10_FAIL_COMBINE BroadcastReceiver. intent: " + intent);
                try {
                    Bundle bundle = intent.getExtras();
                    int registeredCombineId = bundle.getInt("KEY_REGISTERED_COMBINE_ID");
                    if (mCreatedCombine.getCombine_id() == registeredCombineId) {
                        I10TaskCombine task = new I10TaskCombine(mCreatedCombine);
                        handleI10FailCombine(task);
                        // Unregisters itself after handling, so one failure is handled once per
                        // registration; the other receivers stay registered until onDestroy.
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI10FailBRCombine);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mI10FailBR in ACTION_I10_FAIL_COMBINE BroadcastReceiver. registered combineId: " + registeredCombineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I10_FAIL_COMBINE BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in ACTION_I10_FAIL_COMBINE BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * SMS permission gate. If granted, the validate-save-send flow runs at once. Otherwise a
     * rationale dialog or the system request is shown, and the flow resumes in
     * onRequestPermissionsResult.
     */
    private void checkSMSPermissionCombine() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            continuePairClickedCombine();
        } else {
            // Ask for permissionCombine
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.SEND_SMS)) {
                LogUtil.i(TAG, "in checkSMSPermissionCombine. in shouldShowRequestPermissionRationale");

                // Show an explanation to the user
                showRequirePermissionPopUp();
            } else {
                // No explanation need, simply request the permissionCombine
                LogUtil.i(TAG, "in checkSMSPermissionCombine. else shouldShowRequestPermissionRationale");

                requestPermission();
            }
        }
    }

    /**
     * Request code 99 lets onRequestPermissionsResult recognise this request.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.SEND_SMS}, PERMISSIONS_REQUEST_SEND_SMS);
    }

    /**
     * A granted SEND_SMS resumes the pair flow. Denial finishes the activity, and so does a
     * cancelled request with empty results; any row saved earlier remains in the database.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_SEND_SMS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permissionCombine was granted
                    LogUtil.i(TAG, "in case PERMISSIONS_REQUEST_SEND_SMS_COMBINE. SMS permission was granted");
                    continuePairClickedCombine();
                } else {
                    // permissionCombine denied
                    LogUtil.w(TAG, "SMS permission denied. in else in onRequestPermissionsResult. Finishing activity");
                    finish();
                }
                // Returns only from this case; other request codes fall out of the switch and
                // nothing happens.
                return;
        }

    }

    /**
     * Rationale dialog. Its btn_no_iam_sure button dismisses it and asks for the permission again;
     * its btn_yes_retry button dismisses it and finishes the activity.
     */
    private void showRequirePermissionPopUp() {
        LogUtil.i(TAG, "in showRequirePermissionPopUp");
        final Dialog mCustDialogRequirePermission = new Dialog(mContext);
        mCustDialogRequirePermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCustDialogRequirePermission.setContentView(R.layout.require_permission_dialog);
        TextView mTvDialogMessage = (TextView) mCustDialogRequirePermission.findViewById(R.id.tv_dialog_message);
        mTvDialogMessage.setText(mContext.getString(R.string.require_permission_text));
        mCustDialogRequirePermission.show();

        Button btnNoIamSure = (Button) mCustDialogRequirePermission.findViewById(R.id.btn_no_iam_sure);
        Button btnYesRetry = (Button) mCustDialogRequirePermission.findViewById(R.id.btn_yes_retry);

        btnNoIamSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                mCustDialogRequirePermission.dismiss();
                requestPermission();
            }
        });
        btnYesRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                mCustDialogRequirePermission.dismiss();
                finish();
            }
        });
    }

    /**
     * Switches the form to field kit: rows shown, focus moved to the hour meter, and the
     * device-number keyboard action set to Next since more fields now follow.
     */
    private void showHourMeter() {
        LogUtil.i(TAG, "in showHourMeter");
        IS_FACTORY_FITTED = false;
        mLL4thRowHourMeter.setVisibility(View.VISIBLE);
        mEtHourMeterValMA.requestFocus();
        mLL5thRowThreshingHour.setVisibility(View.VISIBLE);
        mEtTelDeviceNoCA.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    /**
     * Switches the form back to factory fit: rows hidden and the device-number keyboard action set
     * to Done.
     */
    private void hideHourMeter() {
        LogUtil.i(TAG, "in hideHourMeter");
        IS_FACTORY_FITTED = true;
        mLL4thRowHourMeter.setVisibility(View.GONE);
        mLL5thRowThreshingHour.setVisibility(View.GONE);
        mEtTelDeviceNoCA.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Checks in order: device number equal to the serial, equal to the dealer number, equal to any
     * customer phone, then duplicates among other machines. The first failing check sets an error
     * and returns false; an exception also returns false.
     */
    private boolean isNumUnique() {
        try {
            LogUtil.i(TAG, "in isNumUnique");
            String telephoneNumberString = mEtTelDeviceNoCA.getText().toString().trim();
            LogUtil.i(TAG, "in isNumUnique. deviceNumber: " + telephoneNumberString);
            // A device number equal to its own serial, e.g. both "12345", flags both fields.
            if (telephoneNumberString.equals(editTextSerialNumber.getText().toString().trim())) {
                mEtTelDeviceNoCA.setError(mResources.getString(R.string.numbers_equal_error));
                editTextSerialNumber.setError(mResources.getString(R.string.numbers_equal_error));
                return false;
            }
            // The device number may not be the dealer's own number stored in shared preferences.
            if (telephoneNumberString.equals(Utility.getDealerNoInSharedPrefs(mContext))) {
                mEtTelDeviceNoCA.setError(mResources.getString(R.string.toast_number_already_use_of_dealer));
                mEtTelDeviceNoCA.requestFocus();
                return false;
            }
            getListCustNameNumberIncludingCurrentCustomer();
            // The selected customer's phone is in this list too, so the device number may not be
            // the owner's own number.
            if (mAllCustNumbers.contains(telephoneNumberString)) {
                mEtTelDeviceNoCA.setError(mResources.getString(R.string.number_exist_as_cust_mob_number));
                mEtTelDeviceNoCA.requestFocus();
                return false;
            } else {
                LogUtil.i(TAG, "tel dev no not equal to any of cust mob no");
                // Both-match is checked first so a machine matching on serial and device number
                // gets one combined message. Example: serial "S1" and device "D1", where a tractor
                // has serial "S1" and another device number, fails only the serial-only check and
                // marks the serial field.
                LogUtil.i(TAG, "in isNumUnique. now next will check for machines' tel dev no and serail no");
                // fills the lists of serial no & tele-device no of the other machines
                getListMachineSerialDeviceNumberListExcludingSelf();
                // now checking
                if (mAllSerialNumbersExcludingSelf.contains(editTextSerialNumber.getText().toString().trim()) && mAllDeviceNumbersExcludingSelf.contains(mEtTelDeviceNoCA.getText().toString().trim())) {
                    mEtTelDeviceNoCA.setError(mContext.getString(R.string.toast_serial_tele_device_number_duplicate));
                    mEtTelDeviceNoCA.requestFocus();
                    return false;
                }
                if (mAllSerialNumbersExcludingSelf.contains(editTextSerialNumber.getText().toString().trim())) {
                    editTextSerialNumber.setError(mContext.getString(R.string.toast_serial_number_duplicate));
                    editTextSerialNumber.requestFocus();
                    return false;
                }
                if (mAllDeviceNumbersExcludingSelf.contains(mEtTelDeviceNoCA.getText().toString().trim())) {
                    mEtTelDeviceNoCA.setError(mContext.getString(R.string.toast_tele_device_number_duplicate));
                    mEtTelDeviceNoCA.requestFocus();
                    return false;
                }
                LogUtil.i(TAG, "in isNumUnique. at last, nothing matched, returning true");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "in isNumUnique. Exception: " + e.getMessage());
        }
        // Reached only through the catch block.
        return false;
    }

    /**
     * Clears the back block first, so even if validation then fails, back leaves without the
     * confirmation dialog. The checkbox chooses between save-only and the SMS path.
     */
    private void pairClicked() {
        LogUtil.i(TAG, "in pairClicked");
        FLAG_BACK_NOT_ALLOWED = false;
        if (mCheckBoxAlreadyPair.isChecked()) {
            LogUtil.i(TAG, "mCheckBoxAlreadyPair checkbox checked, so considering already pair");
            saveClickedCombine();
        } else {
            pairClickedCombine();
        }
    }

    /**
     * Save-only path, used when the device is marked already paired. Both validators run before
     * the check, so every field gets its errors in one pass.
     */
    private void saveClickedCombine() {
        LogUtil.i(TAG, "in saveClickedCombine");
        mEditImg.setVisibility(View.VISIBLE);
        try {
            // Stops a customer wait still running from an earlier pair attempt.
            if (FLAG_IS_RUNNING) {
                mCountDownTimer.cancel();
            }
            boolean validCheck =
                    areValuesProper();
            boolean numberNotEqual = isNumUnique();
            LogUtil.i(TAG, "in saveClickedCombine. validCheck: " + validCheck + "   numberNotEqual: " + numberNotEqual);
            if (validCheck && numberNotEqual) {
                // Null means nothing is saved yet, so insert; otherwise update the row from the
                // earlier attempt.
                if (mCreatedCombine == null) {
                    saveIntoCombineOnly();
                } else {
                    updateCombineOnly();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the saved row with the form and marks it registered (status 1) without any SMS.
     * Factory fit resets the dealer status to 0; a field kit keeps the dealer status already
     * stored.
     */
    private void updateCombineOnly() {
        LogUtil.i(TAG, "in updateCombineOnly");
        mCreatedCombine.setCust_name(mSelectedCustomer.getCust_name());
        mCreatedCombine.setTele_device_no(mEtTelDeviceNoCA.getText().toString().trim());
        mCreatedCombine.setCombine_name(editTextSerialNumber.getText().toString().trim());

        mCreatedCombine.setCust_id(mSelectedCustomer.getCust_id());
        mCreatedCombine.setCust_phone_no(mSelectedCustomer.getCust_phone_no());
        // populating date time lines
        mCreatedCombine.setDate(DateTimeUtils.getTodayDate());
        mCreatedCombine.setTime(DateTimeUtils.getCurrentTimeOnly());
        mCreatedCombine.setUnix_time(DateTimeUtils.getCurrentUnixTime());
        mCreatedCombine.setRegistration_status(1);

        if (!IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "in updateCombineOnly. IS_FACTORY_FITTED is false");
            mCreatedCombine.setIsFactoryFit(0);
            mCreatedCombine.setHourMeterValue(mEtHourMeterValMA.getText().toString());
            mCreatedCombine.setThreshingHoursValue(mEtThreshingHourValue.getText().toString().trim());
        } else {
            mCreatedCombine.setIsFactoryFit(1);
            mCreatedCombine.setRegisterStatusWithDealer(0);
        }

        // Only a negative result counts as failure. On success the row is re-read by its device
        // number to pick up the stored state; isNumUnique has just checked that number against all
        // other machines.
        if (mCombineDBUtils.updateCombine(mCreatedCombine) < 0) {
            checkWhyCombineUpdateFailed();

        } else {
            LogUtil.i(TAG, "in updateCombineOnly. Combine inserted in DB");
            mCreatedCombine = mCombineDBUtils.getCombineByTeleDeviceNo(mEtTelDeviceNoCA.getText().toString().trim());
            mHeaderMachineProfileMachineAdd.setText(mCreatedCombine.getCombine_name());
            finishAfterSaveAlreadyPaired();
        }
    }

    /**
     * Inserts a new row marked registered without SMS. A field kit stores dealer status 2, the
     * same value AsyncPairWithDealerCombine writes when the dealer wait ends without a positive
     * reply.
     */
    private void saveIntoCombineOnly() {
        LogUtil.i(TAG, "in saveIntoCombineOnly");

        // insert
        Combine combine = new Combine();
        combine.setCust_name(mSelectedCustomer.getCust_name());
        combine.setTele_device_no(mEtTelDeviceNoCA.getText().toString().trim());
        combine.setCombine_name(editTextSerialNumber.getText().toString().trim());

        combine.setCust_id(mSelectedCustomer.getCust_id());
        combine.setCust_phone_no(mSelectedCustomer.getCust_phone_no());
        // populating date time lines
        combine.setDate(DateTimeUtils.getTodayDate());
        combine.setTime(DateTimeUtils.getCurrentTimeOnly());
        combine.setUnix_time(DateTimeUtils.getCurrentUnixTime());
        combine.setRegistration_status(1);

        if (!IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "in saveIntoCombineOnly. IS_FACTORY_FITTED is false");
            combine.setIsFactoryFit(0);
            combine.setHourMeterValue(mEtHourMeterValMA.getText().toString());
            combine.setThreshingHoursValue(mEtThreshingHourValue.getText().toString().trim());
            combine.setRegisterStatusWithDealer(2);
        } else {
            LogUtil.i(TAG, "in saveIntoCombineOnly. IS_FACTORY_FITTED is true");
            combine.setIsFactoryFit(1);
            combine.setRegisterStatusWithDealer(0);
        }

        // The lists consulted on failure were filled by isNumUnique earlier in this click, not
        // refreshed.
        if (mCombineDBUtils.insertCombine(combine) < 0) {
            checkWhyCombineInsertFailed();
        } else {
            LogUtil.i(TAG, "in saveIntoCombineOnly. Combine inserted in DB");
            mCreatedCombine = mCombineDBUtils.getCombineByTeleDeviceNo(mEtTelDeviceNoCA.getText().toString().trim());
            mHeaderMachineProfileMachineAdd.setText(mCreatedCombine.getCombine_name());
            finishAfterSaveAlreadyPaired();
        }
    }

    /**
     * SMS path. The permission check may run the whole validate-save-send flow synchronously, and
     * the button is then disabled for a fixed time. The delayed re-enable runs even if sending has
     * disabled the button meanwhile.
     */
    private void pairClickedCombine() {
        LogUtil.i(TAG, "in pairClickedCombine");
        checkSMSPermissionCombine();
        disablePairBtnFor3Sec();
    }

    /**
     * Blocks double taps for Constants.MILLI_SEC_PAIR_BTN_WILL_DISABLE milliseconds; if posting
     * fails, both controls are re-enabled at once so the form is not stuck.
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
        } catch (Exception e) {
            e.printStackTrace();
            mPairBtn.setEnabled(true);
            mCheckBoxAlreadyPair.setEnabled(true);
        }
    }

    /**
     * Returns false if any field fails; each failing field gets an error and focus, so the last
     * failure keeps focus. Field-kit values need exactly one dot with one digit after it and must
     * stay within the maximum. Threshing may not exceed the hour meter.
     */
    private boolean areValuesProper() {
        LogUtil.i(TAG, "in areValuesProper");
        boolean validValues = true; // by default, true

        // Serial and device number are always required; the two hour fields only for a field kit.
        List<EditText> editTexts = new ArrayList<>();
        editTexts.add(editTextSerialNumber);
        editTexts.add(mEtTelDeviceNoCA);

        if (!IS_FACTORY_FITTED) {
            editTexts.add(mEtHourMeterValMA);
            editTexts.add(mEtThreshingHourValue);
        }

        for (EditText editText : editTexts) {
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                validValues = false;
                editText.requestFocus();
                editText.setError(mContext.getString(R.string.field_cannot_be_empty_label));
            } else if (editText == mEtTelDeviceNoCA) {
                // The device number must have exactly Constants.MOBILE_NUMBER_LENGTH characters
                // after trimming.
                if (Constants.MOBILE_NUMBER_LENGTH != editText.getText().toString().trim().length()) {
                    validValues = false;
                    editText.requestFocus();
                    editText.setError(mContext.getString(R.string.mobile_number_invalid_label));
                }
            }
        }


        // Stays null when the hour meter is empty or unparsable; the threshing check below treats
        // null as a failure.
        Double parsedHourMeterValue = null;
        if (!IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "in areValuesProper. in if(!IS_FACTORY_FITTED)");
            // Format examples: "1234.5" passes, while "1234", ".5", "5.", "12.34" and "1..2" all
            // fail with the one-dot message.
            String hourMeterValue = mEtHourMeterValMA.getText().toString();
            if (TextUtils.isEmpty(hourMeterValue)) {
                validValues = false;
                mEtHourMeterValMA.requestFocus();
                mEtHourMeterValMA.setError(mContext.getString(R.string.field_cannot_be_empty_label));
            } else if (hourMeterValue.endsWith(".") || hourMeterValue.startsWith(".")) {
                //Value must contain at least one and atmost one  '.'
                validValues = false;
                mEtHourMeterValMA.requestFocus();
                mEtHourMeterValMA.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
            } else if (hourMeterValue.contains(".")) {
                // split drops trailing empty strings, but leading and trailing dots were rejected
                // above, so length 2 means exactly one dot; "1..2" splits into three parts and
                // fails.
                String[] afterDot = hourMeterValue.split("\\.");
                if (afterDot.length != 2) {
                    validValues = false;
                    mEtHourMeterValMA.requestFocus();
                    mEtHourMeterValMA.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                } else {
                    // At most one digit after the dot: "12.34" leaves "34" and fails.
                    if (afterDot[1].length() > 1) {
                        validValues = false;
                        mEtHourMeterValMA.requestFocus();
                        mEtHourMeterValMA.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                    }
                }
            } else if (!hourMeterValue.contains(".")) {
                validValues = false;
                mEtHourMeterValMA.requestFocus();
                mEtHourMeterValMA.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
            }
            // Parsing runs even after a format error, so "abc" first gets the one-dot message and
            // then the proper-value message replaces it.
            if (!TextUtils.isEmpty(hourMeterValue)) {
                try {
                    parsedHourMeterValue = Double.parseDouble(hourMeterValue);
                    // The limit is compared on the parsed number, so it applies whatever the digit
                    // count.
                    if (parsedHourMeterValue > Constants.MAX_THRESHING_OR_HOUR_METER_VALUE_ALLOWED) {
                        LogUtil.i(TAG, "wrong hmv value, more than 999999");
                        validValues = false;
                        mEtHourMeterValMA.requestFocus();
                        mEtHourMeterValMA.setError(mContext.getString(R.string.value_cant_b_more_than));
                    }
                } catch (Exception e) {
                    validValues = false;
                    e.printStackTrace();
                    mEtHourMeterValMA.requestFocus();
                    mEtHourMeterValMA.setError(mContext.getString(R.string.proper_value_needed));
                }
            }

            LogUtil.i(TAG, "in areValuesProper. in if(!IS_FACTORY_FITTED). in if(!IS__SELECTED)");
            // The threshing value is trimmed, then held to the same format rules as the hour
            // meter.
            String threshingHoursValue = mEtThreshingHourValue.getText().toString().trim();
            if (TextUtils.isEmpty(threshingHoursValue)) {
                validValues = false;
                mEtThreshingHourValue.requestFocus();
                mEtThreshingHourValue.setError(mContext.getString(R.string.field_cannot_be_empty_label));
            } else if (threshingHoursValue.endsWith(".") || threshingHoursValue.startsWith(".")) {
                //Value must contain at least one and atmost one  '.'
                validValues = false;
                mEtThreshingHourValue.requestFocus();
                mEtThreshingHourValue.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
            } else if (threshingHoursValue.contains(".")) {
                String[] afterDot = threshingHoursValue.split("\\.");
                if (afterDot.length != 2) {
                    validValues = false;
                    mEtThreshingHourValue.requestFocus();
                    mEtThreshingHourValue.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                } else {
                    if (afterDot[1].length() > 1) {
                        validValues = false;
                        mEtThreshingHourValue.requestFocus();
                        mEtThreshingHourValue.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                    }
                }
            } else if (!threshingHoursValue.contains(".")) {
                validValues = false;
                mEtThreshingHourValue.requestFocus();
                mEtThreshingHourValue.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
            }
            // Also check that the threshing hour value is not greater than the hour meter value
            if (!TextUtils.isEmpty(threshingHoursValue)) {
                try {
                    Double parsedThreshingHoursValue = Double.parseDouble(threshingHoursValue);
                    if (parsedThreshingHoursValue > Constants.MAX_THRESHING_OR_HOUR_METER_VALUE_ALLOWED) {
                        LogUtil.i(TAG, "wrong thv value more than 999999");
                        validValues = false;
                        mEtThreshingHourValue.requestFocus();
                        mEtThreshingHourValue.setError(mContext.getString(R.string.value_cant_b_more_than));
                    }
                    // Equal values pass: with hour meter 100.5, a threshing value of 100.5 is
                    // accepted and 120.0 is rejected. A null hour meter also rejects the threshing
                    // field.
                    if (parsedHourMeterValue == null || parsedThreshingHoursValue > parsedHourMeterValue) {
                        LogUtil.i(TAG, "in isThreshingValueGreaterThanHMValue. wrong value 1");
                        validValues = false;
                        mEtThreshingHourValue.requestFocus();
                        mEtThreshingHourValue.setError(mContext.getString(R.string.value_cant_b_more_hmv));
                    }
                } catch (Exception e) {
                    validValues = false;
                    e.printStackTrace();
                    mEtThreshingHourValue.requestFocus();
                    mEtThreshingHourValue.setError(mContext.getString(R.string.proper_value_needed));
                    LogUtil.i(TAG, "in isThreshingValueGreaterThanHMValue. wrong value 2");
                }
            }

        } else {
            LogUtil.i(TAG, "in areValuesProper. in else of if(!IS_FACTORY_FITTED)");
        }
        return validValues;
    }

    /**
     * Save-only finish: the controls are disabled, then the shared runnable sets RESULT_OK and
     * finishes 300 ms later.
     */
    private void finishAfterSaveAlreadyPaired() {
        mPairBtn.setEnabled(false);
        mCheckBoxAlreadyPair.setEnabled(false);
        LogUtil.i(TAG, "in finishAfterSaveAlreadyPaired. calling finishing");
        // Posted on mHandler, so the finish runs on the UI thread after the current click returns.
        mHandler.postDelayed(mRunnableFinishActivity, 300);
    }

    /**
     * Pair-path insert. The registration status stays 0 until the customer reply. After the insert
     * the row is re-read for its id and the SMS chain starts.
     */
    private void saveIntoCombineAndSendQuery() {
        LogUtil.i(TAG, "in saveIntoCombineAndSendQuery");
        // insert
        Combine combine = new Combine();
        combine.setCust_name(mSelectedCustomer.getCust_name());
        combine.setTele_device_no(mEtTelDeviceNoCA.getText().toString().trim());
        combine.setCombine_name(editTextSerialNumber.getText().toString().trim());

        // next member/fields are populated because they are mandatory parameters to be send in Q1 SMS
        combine.setCust_id(mSelectedCustomer.getCust_id());
        combine.setCust_phone_no(mSelectedCustomer.getCust_phone_no());
        // populating date time lines
        combine.setDate(DateTimeUtils.getTodayDate());
        combine.setTime(DateTimeUtils.getCurrentTimeOnly());
        combine.setUnix_time(DateTimeUtils.getCurrentUnixTime());
        combine.setRegistration_status(0);

        if (!IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "### in saveIntoCombineAndSendQuery. IS_FACTORY_FITTED is false");
            combine.setIsFactoryFit(0);
            combine.setHourMeterValue(mEtHourMeterValMA.getText().toString());
            combine.setThreshingHoursValue(mEtThreshingHourValue.getText().toString().trim());
            // A field kit starts at dealer status 2, which is not 1, so
            // sendQueryForRegistrationCombine begins with the dealer Q1.
            combine.setRegisterStatusWithDealer(2);
        } else {
            LogUtil.i(TAG, "in saveIntoCombineAndSendQuery. IS_FACTORY_FITTED is true");
            combine.setIsFactoryFit(1);
            combine.setRegisterStatusWithDealer(0);
        }

        // On a negative insert result no SMS is sent; only the duplicate explanation is shown.
        if (mCombineDBUtils.insertCombine(combine) < 0) {
            checkWhyCombineInsertFailed();
        } else {
            LogUtil.i(TAG, "in saveIntoCombineAndSendQuery. Combine inserted in DB");
            mCreatedCombine = mCombineDBUtils.getCombineByTeleDeviceNo(mEtTelDeviceNoCA.getText().toString().trim());
            mHeaderMachineProfileMachineAdd.setText(mCreatedCombine.getCombine_name());
            sendQueryForRegistrationCombine();
        }
    }

    /**
     * Explains a failed insert with the same priority as isNumUnique: both numbers, then serial,
     * then device. The chosen message appears as a centred long toast, and the field gets the
     * short duplicate label.
     */
    private void checkWhyCombineInsertFailed() {
        LogUtil.i(TAG, "in checkWhyCombineInsertFailed");
        if (mAllSerialNumbersExcludingSelf.contains(editTextSerialNumber.getText().toString().trim()) && mAllDeviceNumbersExcludingSelf.contains(mEtTelDeviceNoCA.getText().toString().trim())) {
            mDuplicateToast = Toast.makeText(mContext,
                    mContext.getString(R.string.toast_serial_tele_device_number_duplicate), Toast.LENGTH_LONG);
            mEtTelDeviceNoCA.setError(mDuplicateFieldLabel);
            mEtTelDeviceNoCA.requestFocus();
        } else if (mAllSerialNumbersExcludingSelf.contains(editTextSerialNumber.getText().toString().trim())) {
            mDuplicateToast = Toast.makeText(mContext,
                    mContext.getString(R.string.toast_serial_number_duplicate), Toast.LENGTH_LONG);
            editTextSerialNumber.setError(mDuplicateFieldLabel);
            editTextSerialNumber.requestFocus();
        } else if (mAllDeviceNumbersExcludingSelf.contains(mEtTelDeviceNoCA.getText().toString().trim())) {
            mDuplicateToast = Toast.makeText(mContext,
                    mContext.getString(R.string.toast_tele_device_number_duplicate), Toast.LENGTH_LONG);
            mEtTelDeviceNoCA.setError(mDuplicateFieldLabel);
            mEtTelDeviceNoCA.requestFocus();
        } else {
            LogUtil.i(TAG, "FATAL ERROR");
        }
        mDuplicateToast.setGravity(Gravity.CENTER, 0, 0);
        mDuplicateToast.show();
        LogUtil.i(TAG, "in checkWhyCombineInsertFailed. Failed to insert  Details");
    }

    /**
     * Continues the pair flow once SMS permission is held: it cancels any running customer wait,
     * validates all fields, then inserts or updates the row and sends.
     */
    private void continuePairClickedCombine() {
        LogUtil.i(TAG, "in continuePairClickedCombine");
        mEditImg.setVisibility(View.VISIBLE);
        try {
            if (FLAG_IS_RUNNING) {
                mCountDownTimer.cancel();
            }
            // Both checks run before combining, so errors from each appear together.
            boolean validCheck =
                    areValuesProper();
            boolean numberNotEqual = isNumUnique();
            LogUtil.i(TAG, "in continuePairClickedCombine. validCheck: " + validCheck + "   numberNotEqual: " + numberNotEqual);
            if (validCheck && numberNotEqual) {
                // save into DB (Combine table), then send the registration query
                if (mCreatedCombine == null) {
                    saveIntoCombineAndSendQuery();
                } else {
                    updateCombineAndSendQuery();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCombineAndSendQuery() {
        LogUtil.i(TAG, "in updateCombineAndSendQuery");
        mCreatedCombine.setCust_name(mSelectedCustomer.getCust_name());
        mCreatedCombine.setTele_device_no(mEtTelDeviceNoCA.getText().toString().trim());
        mCreatedCombine.setCombine_name(editTextSerialNumber.getText().toString().trim());

        // next member/fields are populated because they are mandatory parameters to be send in Q1 SMS
        mCreatedCombine.setCust_id(mSelectedCustomer.getCust_id());
        mCreatedCombine.setCust_phone_no(mSelectedCustomer.getCust_phone_no());
        // populating date time lines
        mCreatedCombine.setDate(DateTimeUtils.getTodayDate());
        mCreatedCombine.setTime(DateTimeUtils.getCurrentTimeOnly());
        mCreatedCombine.setUnix_time(DateTimeUtils.getCurrentUnixTime());
        mCreatedCombine.setRegistration_status(0);

        // Factory fit resets the dealer status to 0 since no dealer step applies.
        if (!IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "in updateCombineAndSendQuery. IS_FACTORY_FITTED is false");
            mCreatedCombine.setIsFactoryFit(0);
            mCreatedCombine.setHourMeterValue(mEtHourMeterValMA.getText().toString());
            mCreatedCombine.setThreshingHoursValue(mEtThreshingHourValue.getText().toString().trim());
        } else {
            mCreatedCombine.setIsFactoryFit(1);
            mCreatedCombine.setRegisterStatusWithDealer(0);
        }

        // After a successful update the row is re-read by device number, so mCreatedCombine holds
        // the stored row before the send.
        if (mCombineDBUtils.updateCombine(mCreatedCombine) < 0) {
            checkWhyCombineUpdateFailed();
        } else {
            LogUtil.i(TAG, "in updateCombineAndSendQuery. Combine inserted in DB");
            mCreatedCombine = mCombineDBUtils.getCombineByTeleDeviceNo(mEtTelDeviceNoCA.getText().toString().trim());
            mHeaderMachineProfileMachineAdd.setText(mCreatedCombine.getCombine_name());
            sendQueryForRegistrationCombine();
        }
    }

    /**
     * Explains a failed update. It refills the machine lists first, skipping this combine's own
     * id, then applies the same priority as checkWhyCombineInsertFailed.
     */
    private void checkWhyCombineUpdateFailed() {
        LogUtil.i(TAG, "in checkWhyCombineUpdateFailed");
        String teleNumberToAdd = mEtTelDeviceNoCA.getText().toString().trim();
        String serialNoToAdd = editTextSerialNumber.getText().toString().trim();
        // fills the lists of serial no & tele-device no of the other machines
        getListMachineSerialDeviceNumberListExcludingSelf();
        if (mAllSerialNumbersExcludingSelf.contains(serialNoToAdd) && mAllDeviceNumbersExcludingSelf.contains(teleNumberToAdd)) {
            mDuplicateToast = Toast.makeText(mContext,
                    mContext.getString(R.string.toast_serial_tele_device_number_duplicate), Toast.LENGTH_LONG);
            mEtTelDeviceNoCA.setError(mDuplicateFieldLabel);
            mEtTelDeviceNoCA.requestFocus();
        } else if (mAllSerialNumbersExcludingSelf.contains(serialNoToAdd)) {
            mDuplicateToast = Toast.makeText(mContext,
                    mContext.getString(R.string.toast_serial_number_duplicate), Toast.LENGTH_LONG);
            editTextSerialNumber.setError(mDuplicateFieldLabel);
            editTextSerialNumber.requestFocus();
        } else if (mAllDeviceNumbersExcludingSelf.contains(teleNumberToAdd)) {
            mDuplicateToast = Toast.makeText(mContext,
                    mContext.getString(R.string.toast_tele_device_number_duplicate), Toast.LENGTH_LONG);
            mEtTelDeviceNoCA.setError(mDuplicateFieldLabel);
            mEtTelDeviceNoCA.requestFocus();
        } else {
            LogUtil.e(TAG, "FATAL ERROR");
        }
        mDuplicateToast.setGravity(Gravity.CENTER, 0, 0);
        mDuplicateToast.show();
        LogUtil.i(TAG, "in updateCombineAndSendQuery. Failed to update Combine Details");
    }

    /**
     * Appends every customer's phone number from the database; nothing is added when the query
     * returns null.
     */
    private void getListCustNameNumberIncludingCurrentCustomer() {
        LogUtil.i(TAG, "in getListCustNameNumberIncludingCurrentCustomer");
        ArrayList<Customer> customerArrayList = CustomerDBUtils.getInstance(mContext).getAllCustomersFromDB();
        if (customerArrayList != null) {
            for (Customer cust : customerArrayList) {
                mAllCustNumbers.add(cust.getCust_phone_no());
                LogUtil.i(TAG, "in getListCustNameNumberExcludingCurrent. added: " + cust.getCust_phone_no());
            }
        }
    }

    /**
     * Appends serials and device numbers of every combine except the one whose id equals
     * mCreatedCombine, so an update does not clash with itself. It then adds those of all
     * tractors. Combine names serve as serials, and an exception leaves the lists partly filled.
     */
    private void getListMachineSerialDeviceNumberListExcludingSelf() {
        LogUtil.i(TAG, "in getListSerialDeviceNumberListExcludingSelf");
        try {
            mCombineList = mCombineDBUtils.getAllCombinesFromDB();
            if (mCombineList != null) {
                for (int i = 0; i < mCombineList.size(); i++) {
                    if (mCreatedCombine != null && mCombineList.get(i).getCombine_id() == mCreatedCombine.getCombine_id()) {
                        LogUtil.i(TAG, "in getListSerialDeviceNumberListExcludingSelf. same machine");
                    } else {
                        LogUtil.i(TAG, mCombineList.size() + mCombineList.get(i).getCust_name() + " " + mCombineList.get(i).getTele_device_no() + mCombineList.get(i).getCombine_name());
                        mAllSerialNumbersExcludingSelf.add(mCombineList.get(i).getCombine_name());
                        mAllDeviceNumbersExcludingSelf.add(mCombineList.get(i).getTele_device_no());
                    }
                }
            } else {
                LogUtil.i(TAG, "Database is empty");
            }
            // Tractors are never skipped, because mCreatedCombine can only match a combine row.
            mTractorList = mTractorDBUtils.getAllTractorsFromDB();
            if (mTractorList != null) {
                for (int i = 0; i < mTractorList.size(); i++) {
                    mAllSerialNumbersExcludingSelf.add(mTractorList.get(i).getSerial_no());
                    mAllDeviceNumbersExcludingSelf.add(mTractorList.get(i).getTele_device_no());
                }
            } else {
                LogUtil.i(TAG, "Database is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendQueryForRegistrationCombine() {
        LogUtil.i(TAG, "in sendQueryForRegistrationCombine");
        if (IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "in sendQueryForRegistrationCombine. in if(IS_FACTORY_FITTED) IS_FACTORY_FITTED, pairing with customer");
            sendQ1SmsForCustNoToPairCombine();
        } else {
            LogUtil.i(TAG, "in sendQueryForRegistrationCombine. else of if(IS_FACTORY_FITTED)");

            if (mCreatedCombine.getRegisterStatusWithDealer() != 1) {
                sendQ1SmsForDealerNoPairCombine();
                // Now on callback (successful) we will do next things
            } else if (mCreatedCombine.getiSmsStatus() != 1) {
                // The -1 reset makes AsyncI10SMSCombine wait for a fresh reply.
                LogUtil.i(TAG, "in sendQueryForRegistrationCombine. in inner else. for send I SMS");
                ETController.getInstance().setFLAG_I_STATUS(-1);
                sendI10SMSCombine();
            } else {
                LogUtil.i(TAG, "in sendQueryForRegistrationCombine. I-SMS complete, trying to register with Customer");
                sendQ1SmsForCustNoToPairCombine();
            }
            // The hour fields lock once sending starts, so the I10 values match what was stored.
            mEtHourMeterValMA.setEnabled(false);
            mEtThreshingHourValue.setEnabled(false);
        }
        // anyway, disabling all fields.
        mSwitchFactoryKitMA.setEnabled(false);
        // The form stays locked until the edit icon, a failed or timed-out customer wait, or the
        // end of the dealer wait re-enables some of these controls.
        mPairBtn.setEnabled(false);
        mCheckBoxAlreadyPair.setEnabled(false);
        mEtTelDeviceNoCA.setEnabled(false);
        editTextSerialNumber.setEnabled(false);
    }

    /**
     * Dealer pairing: sends a Q1 to the device number carrying the dealer number from shared
     * preferences. Its sent result reaches smsSentReceiverDealerCombine.
     */
    private void sendQ1SmsForDealerNoPairCombine() {
        LogUtil.i(TAG, "in sendQ1SmsForDealerNoPairCombine. in dealer pair not complete");
        // Both PendingIntents use request code 0; their different actions keep them distinct.
        PendingIntent piSentQ1 = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_SENT_DEALER_COMBINE), 0);
        PendingIntent piDeliverQ1 = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_DELIVER_DEALER_COMBINE), 0);
        // Format: Q1=<dealer number>,<date>,<HH:mm>,<time zone>, the same fields as the customer
        // Q1 with the dealer number first.
        String Q1SMS = "Q1=" + Utility.getDealerNoInSharedPrefs(mContext) + "," + DateTimeUtils.getCurrentDate() + "," + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + "," + DateTimeUtils.getCurrentTimeZone();
        SMSUtils.sendSMS(mCreatedCombine.getTele_device_no(), null, Q1SMS, piSentQ1, piDeliverQ1);
        // The dialog opens after the send call and records a DealerRegisterTaskCombine as the
        // waiting task for this combine id.
        showProgressDialogCombine(new DealerRegisterTaskCombine(mCreatedCombine), mContext.getString(R.string.registering_with_dealer));
    }

    /**
     * Final step on both paths. Its sent result reaches smsSentReceiverCustCombine, which starts
     * the countdown that waits for the reply.
     */
    private void sendQ1SmsForCustNoToPairCombine() {
        try {
            LogUtil.i(TAG, "in sendQ1SmsForCustNoToPairCombine");
            PendingIntent piSentQ1 = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_SENT_CUST_COMBINE), 0);
            PendingIntent piDeliverQ1 = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_DELIVER_CUST_COMBINE), 0);
            // Q1=<customer phone no>,<date>,<HH:mm>,<time zone>
            String Q1SMS = "Q1=" + mCreatedCombine.getCust_phone_no() + "," + DateTimeUtils.getCurrentDate() + "," + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + "," + DateTimeUtils.getCurrentTimeZone();

            LogUtil.i(TAG, "in sendQueryForRegistration. sending SMS: " + Q1SMS);

            SMSUtils.sendSMS(mCreatedCombine.getTele_device_no(), null, Q1SMS, piSentQ1, piDeliverQ1);
            // Any exception while building or sending is only printed; no dialog opens and no wait
            // starts.
            showProgressDialogCombine(new CombineRegisterTask(mCreatedCombine), mContext.getString(R.string.registering_with_customer));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every error marker, including the hour fields when they are in use.
     */
    private void clearErrorIndicatingSuccessful() {
        mEtTelDeviceNoCA.setError(null);
        editTextSerialNumber.setError(null);
        if (!IS_FACTORY_FITTED) {
            mEtHourMeterValMA.setError(null);
            mEtThreshingHourValue.setError(null);
        }
    }

    /**
     * Marks the form as not registered.
     */
    private void setErrorIndicatingNotSuccessful() {
        mEtTelDeviceNoCA.setError(mResources.getString(R.string.not_registered_label));
        // Only the device field reopens; the serial field stays disabled until the edit icon is
        // used.
        mEtTelDeviceNoCA.setEnabled(true);
        editTextSerialNumber.setError(mResources.getString(R.string.not_registered_label));
        if (!IS_FACTORY_FITTED) {
            mEtHourMeterValMA.setError(mResources.getString(R.string.not_registered_label));
            mEtThreshingHourValue.setError(mResources.getString(R.string.not_registered_label));
        }
    }

    /**
     * Success finish: controls are disabled, then RESULT_OK is set and the activity finishes after
     * Constants.MILI_SEC_BEFORE_FINISH milliseconds.
     */
    private void finishActivityAfterSomeTime() {
        mPairBtn.setEnabled(false);
        mCheckBoxAlreadyPair.setEnabled(false);
        LogUtil.i(TAG, "in finishActivityAfterSomeTime. calling finishing");
        mHandler.postDelayed(mRunnableFinishActivity, Constants.MILI_SEC_BEFORE_FINISH);
    }

    /**
     * Shared by both finish paths; it returns RESULT_OK with an empty intent.
     */
    private Runnable mRunnableFinishActivity = new Runnable() {
        @Override
        public void run() {
            try {
                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                LogUtil.i(TAG, "### in mRunnableFinishActivity. finishing Activity");
                CombineAddActivity.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Registers the six receivers for sent and delivered reports; onStop unregisters them, so
     * reports arriving while the activity is stopped are not seen here.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            registerReceiver(smsSentReceiverCustCombine, new IntentFilter(BROADCAST_SMS_SENT_CUST_COMBINE));
            registerReceiver(smsDeliverCustCombine, new IntentFilter(BROADCAST_SMS_DELIVER_CUST_COMBINE));
            registerReceiver(smsSentReceiverDealerCombine, new IntentFilter(BROADCAST_SMS_SENT_DEALER_COMBINE));
            registerReceiver(smsDeliverDealerCombine, new IntentFilter(BROADCAST_SMS_DELIVER_DEALER_COMBINE));
            registerReceiver(smsSentICombine, new IntentFilter(BROADCAST_SMS_SENT_I_COMBINE));
            registerReceiver(smsDeliverICombine, new IntentFilter(BROADCAST_SMS_DELIVER_I_COMBINE));

            LogUtil.i(TAG, "in onStart. all 4 Cust-Dealer for combine sent-deliver Registered");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // SMS BR for Cust/Dealer Sent-Deliver
    public BroadcastReceiver smsSentReceiverCustCombine = new BroadcastReceiver() {
        // Sent report for the customer Q1. On success it marks the reply pending, starts the
        // countdown and registers the late-reply receiver. On a send error it records the message,
        // closes the dialog, stops the timer and shows the text; other result codes are ignored.
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Built before the switch so every error branch can close the dialog opened by
            // sendQ1SmsForCustNoToPairCombine.
            CombineRegisterTask registerTaskCombine = new CombineRegisterTask(mCreatedCombine);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    LogUtil.i(TAG, "in smsSentReceiverCustCombine. in RESULT_OK in sms Sent for Cust register");
                    // -1 means no reply yet to the countdown ticks.
                    ETController.Q1_RESPONSE_COMBINE_REGISTER = -1;
                    startRegistrationCountdownTimerCombine();
                    //adding mCombineRegisteredBR
                    try {
                        // Unregisters first so a retry never registers the receiver twice; any
                        // exception here is caught and logged.
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCombineRegisteredBR);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "in catch in smsSentReceiverCustCombine. in RESULT_OK in sms Sent for Cust register");
                        e.printStackTrace();
                    }
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mCombineRegisteredBR, new IntentFilter("com_jd_dealer.ACTION_COMBINE_REGISTERED"));
                    LogUtil.i(TAG, "in smsSentReceiverCustCombine. in RESULT_OK of smsSentReceiverCust. mCombineRegisteredBR  Registered");
                    // Cleared here because the delivered report for this message follows the sent
                    // report.
                    CUST_REGISTER_SMS_DELIVERED = false;
                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.customer_registration) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;

                // Send errors end the attempt here without starting the countdown; smsStatusMsg
                // keeps the text for a later negative reply.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiverCust. in RESULT_ERROR_GENERIC_FAILURE. SMS not sent");
                    cancelProgressDialogCombine(registerTaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.data_not_sent_label));
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentReceiverCust. in RESULT_ERROR_NO_SERVICE. SMS not sent");
                    cancelProgressDialogCombine(registerTaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.no_service_label));
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiverCust. in RESULT_ERROR_NULL_PDU. SMS not sent");
                    cancelProgressDialogCombine(registerTaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.data_not_sent_label));

                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentReceiverCust. in RESULT_ERROR_RADIO_OFF. SMS not sent");
                    cancelProgressDialogCombine(registerTaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.airplane_mode_label));
                    break;
            }
        }
    };


    public BroadcastReceiver smsDeliverCustCombine = new BroadcastReceiver() {
        // Delivery report for the customer Q1. The dialog text only changes while the dialog is
        // showing and a waiting task is still recorded for this combine.
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "in smsDeliverCustCombine. SMS delivered for customer registration");
                    CUST_REGISTER_SMS_DELIVERED = true;
                    if (Constants.FLAG_SHOW_STEPS) {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            if (!TextUtils.isEmpty(Utility.getWaitingTask(mContext, mCreatedCombine.getCombine_id()))) {
                                mProgressDialog.setMessage(mContext.getString(R.string.customer_registration) + " - " + mContext.getString(R.string.sms_step2_complete));
                            }
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    // SMS not delivered
                    LogUtil.i(TAG, "in smsDeliverCustCombine. SMS not delivered Cust registration");
                    break;
                default:
                    LogUtil.i(TAG, "something went wrong");
                    break;
            }

        }
    };

    public BroadcastReceiver smsSentReceiverDealerCombine = new BroadcastReceiver() {
        // Sent report for the dealer Q1. On success it starts AsyncPairWithDealerCombine to poll
        // for the reply; errors are handled as in the customer receiver.
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            // Built first so the error branches can close the dialog opened by
            // sendQ1SmsForDealerNoPairCombine.
            DealerRegisterTaskCombine registerTaskCombine = new DealerRegisterTaskCombine(mCreatedCombine);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    LogUtil.i(TAG, "in smsSentReceiverDealerCombine. in RESULT_OK in smsSentReceiverDealer");
                    DEALER_REGISTER_SMS_DELIVERED = false;
                    // The dealer wait loops while this is 0, whereas the customer timer waits on
                    // -1, so each reset uses the value its own waiter checks.
                    ETController.Q1_RESPONSE_DEALER_REGISTER = 0;
                    // AsyncTask.execute must be called on the UI thread, which is where this
                    // receiver runs.
                    new AsyncPairWithDealerCombine().execute();
                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }

                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiverDealerCombine. in RESULT_ERROR_GENERIC_FAILURE. SMS not sent");
                    cancelProgressDialogCombine(registerTaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.data_not_sent_label));
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentReceiverDealer. in RESULT_ERROR_NO_SERVICE. SMS not sent");
                    cancelProgressDialogCombine(registerTaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.no_service_label));
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiverDealer. in RESULT_ERROR_NULL_PDU. SMS not sent");
                    cancelProgressDialogCombine(registerTaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.data_not_sent_label));
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentReceiverDealer. in RESULT_ERROR_RADIO_OFF. SMS not sent");
                    cancelProgressDialogCombine(registerTaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.airplane_mode_label));

                    break;
            }

        }
    };


    /**
     * Delivery report for the dealer Q1; it sets DEALER_REGISTER_SMS_DELIVERED, which is read when
     * the dealer wait ends without a reply.
     */
    public BroadcastReceiver smsDeliverDealerCombine = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "in smsDeliverDealerCombine. SMS delivered for dealer registration");
                    DEALER_REGISTER_SMS_DELIVERED = true;
                    if (Constants.FLAG_SHOW_STEPS) {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            if (!TextUtils.isEmpty(Utility.getWaitingTask(mContext, mCreatedCombine.getCombine_id())))
                                mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration) + " - " + mContext.getString(R.string.sms_step2_complete));
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    // SMS not delivered
                    LogUtil.i(TAG, "smsDeliverDealerCombine not delivered");
                    break;
                default:
                    LogUtil.i(TAG, "something went wrong");
                    break;
            }

        }
    };

    /**
     * Polls ETController.Q1_RESPONSE_DEALER_REGISTER off the UI thread, advancing the dialog bar.
     * It stops when the value leaves 0 or a timeout clears FLAG_WAIT_PAIR_DEALER, then acts on the
     * value on the UI thread.
     */
    public class AsyncPairWithDealerCombine extends AsyncTask<Void, Void, Void> {
        private final String TAG = AsyncPairWithDealerCombine.class.getSimpleName();
        public DealerRegisterTaskCombine dealerRegisterTaskCombine;

        /**
         * Built from mCreatedCombine at creation, so its task matches the
         * DealerRegisterTaskCombine that opened the dialog.
         */
        private AsyncPairWithDealerCombine() {
            dealerRegisterTaskCombine = new DealerRegisterTaskCombine(mCreatedCombine);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.i(TAG, "in onPreExecute in AsyncPairWithDealerCombine");
            // Set on the UI thread before doInBackground starts, so the loop sees it true.
            FLAG_WAIT_PAIR_DEALER = true;
            // This timeout is not removed in onPostExecute, so it still fires later; it closes the
            // dialog only if the current task equals this one.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(TAG, "in AsyncPairWithDealerCombine. code after timeout");
                    FLAG_WAIT_PAIR_DEALER = false;
                    cancelProgressDialogCombine(dealerRegisterTaskCombine);
                }
            }, Constants.DEALER_PAIR_WAIT_TIME);
        }

        @Override
        public Void doInBackground(Void... params) {
            // Exits when a reply changes the value or the timeout clears the flag. Each pass adds
            // 0.8333333 to the bar on the UI thread.
            while (ETController.Q1_RESPONSE_DEALER_REGISTER == 0 && FLAG_WAIT_PAIR_DEALER) {
                try {
                    Thread.sleep(Constants.SLEEP_TIME_DEALER_REGISTER_BACK_THREAD_PROGRESS_UPDATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pdProgress = pdProgress + 0.8333333f;
                        mProgressDialog.setProgress((int) pdProgress);
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (ETController.Q1_RESPONSE_DEALER_REGISTER == 1) {
                LogUtil.i(TAG, "in onPostExecute in AsyncPairWithDealerCombine in if");
                mCreatedCombine.setRegisterStatusWithDealer(1);
                int response = mCombineDBUtils.updateCombine(mCreatedCombine);
                if (response < 1)
                    LogUtil.e(TAG, "failed to update AsyncPairWithDealerCombine(in if) 1 in Db");
                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_dealer));
                mPairBtn.setText(mNextStr);
                cancelProgressDialogCombine(dealerRegisterTaskCombine);
                mETController.setFLAG_I_STATUS(-1);
                sendI10SMSCombine();
            } else {
                // Any other value, including a timeout: listen for a late reply and store dealer
                // status 2 with registration 0. The message then depends on whether the SMS was
                // delivered.
                LogUtil.i(TAG, "in onPostExecute in AsyncPairWithDealerCombine in else");

                // no reply yet: keep listening for a late dealer registration response
                try {
                    // Unregisters before registering, so repeated timeouts never add the receiver
                    // twice.
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBRCombine);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncPairWithDealerCombine in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mDealerRegisteredBRCombine, new IntentFilter("com_jd_dealer.ACTION_DEALER_REGISTERED_COMBINE"));
                // Dealer status 2 is not 1, so the next pair click sends the dealer Q1 again.
                mCreatedCombine.setRegisterStatusWithDealer(2);
                mCreatedCombine.setRegistration_status(0);
                int response = mCombineDBUtils.updateCombine(mCreatedCombine);
                if (response < 1)
                    LogUtil.e(TAG, "failed to update AsyncPairWithDealerCombine(in else) 0 in Db");
                // A delivered but unanswered SMS gets a different message from one never
                // delivered.
                if (DEALER_REGISTER_SMS_DELIVERED)
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.sms_deliver_but_no_reply_combine));
                else
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.out_of_coverage_label_combine));
                DealerRegisterTaskCombine dealerRegisterTaskCombine = new DealerRegisterTaskCombine(mCreatedCombine);
                cancelProgressDialogCombine(dealerRegisterTaskCombine);
            }
            // Both outcomes end the wait and re-enable the button and checkbox for a retry.
            FLAG_WAIT_PAIR_DEALER = false;
            mPairBtn.setEnabled(true);
            mCheckBoxAlreadyPair.setEnabled(true);
            LogUtil.i(TAG, "in AsyncPairWithDealerCombine. in onPostExecute. end");
        }
    }

    /**
     * Unregisters the six sent and delivered receivers; they share one try, so an exception skips
     * the rest.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            unregisterReceiver(smsSentReceiverCustCombine);
            unregisterReceiver(smsDeliverCustCombine);
            unregisterReceiver(smsSentReceiverDealerCombine);
            unregisterReceiver(smsDeliverDealerCombine);
            unregisterReceiver(smsSentICombine);
            unregisterReceiver(smsDeliverICombine);

            LogUtil.i(TAG, "in onStop. all 4 Cust-Dealer for combine sent-deliver unRegistered");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the late-reply local receivers and dismisses any dialogs still showing, so no
     * window outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // One try covers all four calls; if one throws, the ones after it are skipped.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCombineRegisteredBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDealerRegisteredBRCombine);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI10SuccessBRCombine);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mIReceivedWrongHMVBRCombine);
            LogUtil.i(TAG, "in onDestroy. mRegisteredBR & mDealerRegisteredBR mISuccessBR mIReceivedWrongHMVBR unRegistered");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                LogUtil.d(TAG, "in onDestroy. mProgressDialog.dismiss calling");
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mCustDialogSettingSaveCombine != null && mCustDialogSettingSaveCombine.isShowing()) {
                LogUtil.d(TAG, "in onDestroy. mProgressDialog.dismiss calling");
                mCustDialogSettingSaveCombine.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the device-number error on any edit; the serial field has a matching watcher below.
     */
    private void addTextWatcherToEditTextTeleDeviceNumberEditText() {
        mEtTelDeviceNoCA.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mEtTelDeviceNoCA.setError(null);
            }
        });
    }

    private void addTextWatcherToEditTextSerialNumberEditText() {
        editTextSerialNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editTextSerialNumber.setError(null);
            }
        });
    }


    /**
     * Cancels the countdown now and again from a posted runnable, which runs after the current
     * message, such as a tick in progress, has finished.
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
     * Re-enables the form after a send locked it. The factory-kit switch stays disabled, so the
     * fit type cannot change once sending has begun.
     */
    private void enableAllFields() {
        LogUtil.i(TAG, "in enableAllFields");
        mEtTelDeviceNoCA.setEnabled(true);
        editTextSerialNumber.setEnabled(true);
        mPairBtn.setEnabled(true);
        mCheckBoxAlreadyPair.setEnabled(true);
        mCheckBoxAlreadyPair.setVisibility(View.VISIBLE);
        mPairBtn.setVisibility(View.VISIBLE);
        if (!IS_FACTORY_FITTED) {
            mEtHourMeterValMA.setEnabled(true);
            mEtThreshingHourValue.setEnabled(true);
        }
    }

    /**
     * Back is intercepted while FLAG_BACK_NOT_ALLOWED is true.
     */
    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "in onBackPressed");
        if (FLAG_BACK_NOT_ALLOWED) {
            LogUtil.i(TAG, "in FLAG_BACK_NOT_ALLOWED");
            showPopUpCombine();

        } else {
            LogUtil.i(TAG, "in onBackPressed. in else");
            super.onBackPressed();
        }
    }

    /**
     * Back-press dialog: yes pairs, no finishes with RESULT_CANCELED. Nothing is shown while the
     * activity is finishing.
     */
    private void showPopUpCombine() {
        LogUtil.d(TAG, "in showPopUpCombine");
        try {
            if (!((Activity) mContext).isFinishing()) {

                mCustDialogSettingSaveCombine = new Dialog(mContext);
                mCustDialogSettingSaveCombine.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mCustDialogSettingSaveCombine.setContentView(R.layout.save_dialog_back_press);
                TextView tvDialog = (TextView) mCustDialogSettingSaveCombine.findViewById(R.id.tv_dialog);
                tvDialog.setText(mContext.getString(R.string.machine_back_pressed_pop_up_label));
                mCustDialogSettingSaveCombine.show();
                Button btnYesSettingSave = (Button) mCustDialogSettingSaveCombine.findViewById(R.id.btn_yes_setting_save);
                Button btnNoSettingSave = (Button) mCustDialogSettingSaveCombine.findViewById(R.id.btn_no_setting_save);

                btnYesSettingSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustDialogSettingSaveCombine.dismiss();
                        // Calls pairClickedCombine directly, so it always takes the SMS path even
                        // if the already-paired box is checked.
                        pairClickedCombine();
                    }
                });

                btnNoSettingSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustDialogSettingSaveCombine.dismiss();

                        Intent resultIntent = new Intent();
                        // Any row already saved is left in the database.
                        setResult(RESULT_CANCELED, resultIntent);
                        CombineAddActivity.this.finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Waits for the customer reply. Each tick advances the bar and reads
     * ETController.Q1_RESPONSE_COMBINE_REGISTER: 1 marks success and finishes, 0 marks failure and
     * reopens the buttons. Any value other than -1 stops the timer, and onFinish reports a timeout
     * only if the last tick still saw -1.
     */
    private void startRegistrationCountdownTimerCombine() {
        LogUtil.i(TAG, "in startRegistrationCountdownTimerCombine");
        mCountDownTimer = new CountDownTimer(Constants.TOTAL_WAIT_MILLI_SEC_CUST_PAIR, Constants.ON_TICK_INTERVAL_MILLI_SEC_CUST_REGISTER) {
            public void onTick(long millisUntilFinished) {
                // showing progress for 2 min while waiting for the registration result
                try {
                    pdProgress = pdProgress + 0.8333333f;//120 secs, in each sec, 100/120 = 0.8333333
                    mProgressDialog.setProgress((int) pdProgress);
                    // Set on ticks, so a cancel attempted before the first tick sees false and
                    // skips.
                    FLAG_IS_RUNNING = true;
                    if (ETController.Q1_RESPONSE_COMBINE_REGISTER != -1) {
                        FLAG_MSG_NOT_RECEIVED = false;
                        if (ETController.Q1_RESPONSE_COMBINE_REGISTER == 1) {
                            LogUtil.e(TAG, "in startRegistrationCountdownTimerCombine. in if. ETController.Q1_RESPONSE_COMBINE_REGISTER: " + ETController.Q1_RESPONSE_COMBINE_REGISTER);
                            // registration successful
                            mCreatedCombine.setRegistration_status(1);
                            mCreatedCombine.setUnpair_status(0);
                            mCreatedCombine.setRegisterStatusWithDealer(2);
                            mCreatedCombine.setiSmsStatus(0);
                            int response = mCombineDBUtils.updateCombine(mCreatedCombine);
                            if (response < 1) {
                                LogUtil.e(TAG, "in startRegistrationCountdownTimerCombine. REGISTRATION_SUCCESSFUL status failed to update on DB");
                            }

                            clearErrorIndicatingSuccessful();
                            FLAG_BACK_NOT_ALLOWED = false;
                            LogUtil.i(TAG, "in startRegistrationCountdownTimerCombine. FLAG_BACK_NOT_ALLOWED made false");
                            CombineRegisterTask registerTaskCombine = new CombineRegisterTask(mCreatedCombine);
                            cancelProgressDialogCombine(registerTaskCombine);
                            cancelTimer();
                            mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_customer));
                            // Finishes with RESULT_OK after a delay, through the shared runnable.
                            finishActivityAfterSomeTime();

                        } else if (ETController.Q1_RESPONSE_COMBINE_REGISTER == 0) {
                            // registration unsuccessful
                            LogUtil.e(TAG, "in startRegistrationCountdownTimerCombine. in else. ETController.Q1_RESPONSE_COMBINE_REGISTER: " + ETController.Q1_RESPONSE_COMBINE_REGISTER);
                            mCreatedCombine.setRegistration_status(0);
                            int response = mCombineDBUtils.updateCombine(mCreatedCombine);
                            if (response < 1)
                                LogUtil.e(TAG, "in startRegistrationCountdownTimerCombine. REGISTRATION_UNSUCCESSFUL status failed to update on DB");
                            setErrorIndicatingNotSuccessful();
                            mPairBtn.setEnabled(true);
                            mCheckBoxAlreadyPair.setEnabled(true);
                            // After a negative reply, back needs confirmation again, whereas a
                            // timeout in onFinish leaves back allowed.
                            FLAG_BACK_NOT_ALLOWED = true;
                            CombineRegisterTask registerTaskCombine = new CombineRegisterTask(mCreatedCombine);
                            cancelProgressDialogCombine(registerTaskCombine);
                            LogUtil.e(TAG, "just look here what's happening. smsStatusMsg: " + smsStatusMsg);
                            // Shows smsStatusMsg, the text most recently stored by a sent
                            // receiver's error branch.
                            mTvBottomMsgBoxMA.setText(smsStatusMsg);
                            cancelTimer();
                        }
                        // Any reply stops the timer, both now and again from a posted runnable.
                        mCountDownTimer.cancel();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCountDownTimer.cancel();
                            }
                        });
                    } else {
                        // No reply yet; onFinish reads this flag.
                        FLAG_MSG_NOT_RECEIVED = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFinish() {
                LogUtil.i(TAG, "in onFinish startRegistrationCountdownTimerCombine. in onFinish()");
                FLAG_IS_RUNNING = false;
                // Only a reply still missing at the last tick counts as a timeout. Status 0 is
                // then stored and the form reopens, with a message that depends on whether the SMS
                // was delivered.
                if (FLAG_MSG_NOT_RECEIVED) {
                    // registration unsuccessful
                    mCreatedCombine.setRegistration_status(0);
                    int response = mCombineDBUtils.updateCombine(mCreatedCombine);
                    if (response < 1)
                        LogUtil.i(TAG, "Registration status failed to update on DB");
                    setErrorIndicatingNotSuccessful();
                    mPairBtn.setEnabled(true);
                    mCheckBoxAlreadyPair.setEnabled(true);
                    FLAG_BACK_NOT_ALLOWED = false;
                    cancelTimer();
                    CombineRegisterTask registerTaskCombine = new CombineRegisterTask(mCreatedCombine);
                    cancelProgressDialogCombine(registerTaskCombine);
                    if (CUST_REGISTER_SMS_DELIVERED)
                        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.sms_deliver_but_no_reply_combine));
                    else
                        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.out_of_coverage_label_combine));
                }
            }
        }.start();
    }

    /**
     * Sends the hour meter and threshing values to the device with the dots removed. Validation
     * allows one digit after the dot, so "1234.5" and "100.0" become "I10=12345,1000", each value
     * times ten.
     */
    private void sendI10SMSCombine() {
        try {
            String hmv = mEtHourMeterValMA.getText().toString();
            String thv = mEtThreshingHourValue.getText().toString().trim();
            // Removes every dot; validation allows only one.
            if (hmv.contains(".")) {
                hmv = hmv.replace(".", "");
            }
            if (thv.contains(".")) {
                thv = thv.replace(".", "");
                LogUtil.d(TAG, "in sendISMS. sending threshingHoursValue " + thv);
            }
            // Request code 0 again; these intents are kept apart from the Q1 intents by their
            // actions.
            PendingIntent piSentI10 = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_SENT_I_COMBINE), 0);
            PendingIntent piDeliverI10 = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_DELIVER_I_COMBINE), 0);
            String I10SMS = "I10=" + hmv + "," + thv;
            SMSUtils.sendSMS(mCreatedCombine.getTele_device_no(), null, I10SMS, piSentI10, piDeliverI10);
            // The waiting task for this combine becomes an I10TaskCombine.
            showProgressDialogCombine(new I10TaskCombine(mCreatedCombine), mContext.getString(R.string.sending_information));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BroadcastReceiver smsSentICombine = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            I10TaskCombine task = new I10TaskCombine(mCreatedCombine);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // Cleared because the delivered report follows.
                    I10_SMS_DELIVERED = false;
                    new AsyncI10SMSCombine().execute();
                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.sending_information) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentICombine. RESULT_ERROR_GENERIC_FAILURE not sent");
                    cancelProgressDialogCombine(task);
                    cancelTimer();
                    mTvBottomMsgBoxMA.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentICombine. in AsyncI10SMS. RESULT_ERROR_NO_SERVICE not sent");
                    cancelProgressDialogCombine(task);
                    cancelTimer();
                    mTvBottomMsgBoxMA.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentICombine. in AsyncI10SMS. RESULT_ERROR_NULL_PDU not sent");
                    cancelProgressDialogCombine(task);
                    cancelTimer();
                    mTvBottomMsgBoxMA.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentICombine. in AsyncI10SMS. RESULT_ERROR_RADIO_OFF not sent");
                    cancelProgressDialogCombine(task);
                    cancelTimer();
                    mTvBottomMsgBoxMA.setText(smsStatusMsg);
                    break;
            }
        }
    };

    /**
     * Delivery report for the I10; I10_SMS_DELIVERED picks the message if the I10 wait ends
     * without a reply.
     */
    public BroadcastReceiver smsDeliverICombine = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered for smsDeliverICombine send info");
                    I10_SMS_DELIVERED = true;
                    if (Constants.FLAG_SHOW_STEPS) {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            if (!TextUtils.isEmpty(Utility.getWaitingTask(mContext, mCreatedCombine.getCombine_id())))
                                mProgressDialog.setMessage(mContext.getString(R.string.sending_information) + " - " + mContext.getString(R.string.sms_step2_complete));
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    // SMS not delivered
                    LogUtil.i(TAG, "SMS I10 not delivered");
                    break;
                default:
                    LogUtil.i(TAG, "in smsDeliverICombine. something went wrong");
                    break;
            }

        }
    };


    public class AsyncI10SMSCombine extends AsyncTask<Void, Void, Void> {
        private final String TAG = AsyncI10SMSCombine.class.getSimpleName();
        public I10TaskCombine i10TaskCombine;
        /**
         * Kept so onPostExecute can remove the timeout once the wait ends.
         */
        private Runnable mTimeoutRunnable;

        private AsyncI10SMSCombine() {
            i10TaskCombine = new I10TaskCombine(mCreatedCombine);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.i(TAG, "in AsyncI10SMSCombine. onPreExecute");
            // Set on the UI thread before the loop starts.
            FLAG_WAIT_I_SMS = true;
            mTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    FLAG_WAIT_I_SMS = false;
                    LogUtil.i(TAG, "in AsyncI10SMSCombine. in code after timeout");
                    cancelProgressDialogCombine(i10TaskCombine);
                }
            };
            // After Constants.I_SMS_WAIT_TIME this stops the loop and closes the dialog if its
            // task still matches.
            mHandler.postDelayed(mTimeoutRunnable, Constants.I_SMS_WAIT_TIME);
        }

        @Override
        public Void doInBackground(Void... params) {
            LogUtil.i(TAG, "in doInBackground for AsyncI10SMSCombine");
            // Each pass sleeps, then adds 0.8333333 to the dialog bar on the UI thread.
            while (mETController.getFLAG_I_STATUS() == -1 && FLAG_WAIT_I_SMS) {
                try {
                    Thread.sleep(Constants.SLEEP_TIME_I_10_BACK_THREAD_PROGRESS_UPDATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pdProgress = pdProgress + 0.8333333f;
                        mProgressDialog.setProgress((int) pdProgress);
                    }
                });
            }
            LogUtil.i(TAG, "in doInBackground for AsyncI10SMSCombine. After while. mETController.getFLAG_I_STATUS(): " + mETController.getFLAG_I_STATUS());
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (mETController.getFLAG_I_STATUS() == 1) {   // 1 is SUCCESSFUL RECEPTION OF I10 SMS RESPONSE
                LogUtil.i(TAG, "in onPostExecute in AsyncI10SMSCombine in if(getFLAG_I_STATUS=1)");
                mCreatedCombine.setiSmsStatus(1);
                LogUtil.i(TAG, "I registration with Tele Dev no successful, so now will register Tele-Device with Customer");
                mCombineDBUtils.updateCombine(mCreatedCombine);
                cancelProgressDialogCombine(i10TaskCombine);
                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_complete));
                // Last step: the customer Q1 opens its own dialog and countdown.
                sendQ1SmsForCustNoToPairCombine();

            } else if (mETController.getFLAG_I_STATUS() == -1) {   // -1 is no response received
                LogUtil.i(TAG, "in onPostExecute in AsyncI10SMSCombine in if(getFLAG_I_STATUS= -1)");
                mCreatedCombine.setiSmsStatus(0);
                if (I10_SMS_DELIVERED)
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.sms_deliver_but_no_reply_combine));
                else
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.out_of_coverage_label_combine));
                mCombineDBUtils.updateCombine(mCreatedCombine);
                cancelProgressDialogCombine(i10TaskCombine);
                GLOBAL_COUNT_REGISTER_C++;
                LogUtil.i(TAG, "in AsyncI10SMSCombine. in onPostExecute . GLOBAL_COUNT_REGISTER_C: " + GLOBAL_COUNT_REGISTER_C);

                // Each receiver is unregistered before registering, so repeated timeouts never add
                // a duplicate.
                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI10SuccessBRCombine);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncI10SMSCombine in else");
                    e.printStackTrace();
                }
                // listening for a late I10 response
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI10SuccessBRCombine, new IntentFilter("com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_COMBINE"));
                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mIReceivedWrongHMVBRCombine);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncI10SMSCombine in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mIReceivedWrongHMVBRCombine, new IntentFilter("com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_COMBINE"));
                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI10FailBRCombine);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncI10SMSCombine in else");
                    e.printStackTrace();
                }
                // The failure receiver removes itself after one report, unlike the other two.
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI10FailBRCombine, new IntentFilter("com_jd_dealer.ACTION_I10_FAIL_COMBINE"));


            } else if (mETController.getFLAG_I_STATUS() == 0) {   // 0 means the I10 response reported failure
                LogUtil.i(TAG, "in onPostExecute in V in if(getFLAG_I_STATUS=0) SMS have flag 0 i.e. failed");
                mCreatedCombine.setiSmsStatus(0);
                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_failed));
                mCombineDBUtils.updateCombine(mCreatedCombine);

            } else if (mETController.getFLAG_I_STATUS() == 2) {   // 2 means a wrong hour meter value was reported
                LogUtil.i(TAG, "in onPostExecute in AsyncI10SMSCombine in if(getFLAG_I_STATUS=2)");
                mCreatedCombine.setiSmsStatus(2);
                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.wrong_hr_meter_val_combine));
                mCombineDBUtils.updateCombine(mCreatedCombine);
                cancelProgressDialogCombine(i10TaskCombine);
            }
            // The pending timeout is removed so it cannot fire against a later dialog, and the
            // flag is cleared for the next wait.
            mHandler.removeCallbacks(mTimeoutRunnable);
            FLAG_WAIT_I_SMS = false;
            LogUtil.i(TAG, "in AsyncI10SMSCombine. in onPostExe.. end");
        }
    }

    /**
     * Opens a new horizontal dialog and records the task in mProgressDialogTask.
     * Utility.setWaitingTask also records it under the combine id and task type name; delivery
     * receivers only update the text while that record is non-empty. Nothing happens while the
     * activity is finishing.
     */
    private void showProgressDialogCombine(Task task, String msg) {
        LogUtil.i(TAG, "in showProgressDialogCombine");

        try {
            if (!((Activity) mContext).isFinishing()) {
                pdProgress = 0f;
                mProgressDialog = new ProgressDialog(new ContextThemeWrapper(mContext, androidx.appcompat.R.style.Theme_AppCompat_Dialog));
                if (msg == null)
                    mProgressDialog.setMessage(mContext.getString(R.string.progress_dialog_msg));
                else
                    mProgressDialog.setMessage(msg);
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Neither back nor outside taps close it, so only the cancel methods do.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgress(0);
                // Number and percent labels are hidden, leaving only the bar.
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setProgressPercentFormat(null);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setTitle(mContext.getString(R.string.progress_dialog_title));

                LogUtil.i(TAG, "in showProgressDialog. id: " + task.getCombine().getCombine_id() + "...... task.getType().toString(): " + task.getType().toString());
                // The record is keyed by combine id, which is how the delivery receivers find it
                // through mCreatedCombine.
                Utility.setWaitingTask(mContext, task.getCombine().getCombine_id(), task.getType().toString());
                mProgressDialogTask = task;
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog only if the given task equals mProgressDialogTask and the dialog is
     * showing, then resets progress and calls removeTask on the task. It applies the same check as
     * cancelProgressDialogCombine with less logging.
     */
    private void cancelProgressDialog(Task task) {
        LogUtil.i(TAG, "in cancelProgressDialog");
        try {
            if (!((Activity) mContext).isFinishing()) {
                // The match uses Task.equals against the task stored when the dialog opened.
                if (task.equals(mProgressDialogTask)) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        pdProgress = 0f;
                        mProgressDialog.cancel();
                        task.removeTask(task);
                    }
                } else {
                    LogUtil.w(TAG, "PD not canceled as tasks are different");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by every wait path. A different task leaves the dialog open, so a stale timeout or
     * receiver cannot close a newer step's dialog.
     */
    private void cancelProgressDialogCombine(Task task) {
        LogUtil.i(TAG, "in cancelProgressDialogCombine");
        try {
            if (!((Activity) mContext).isFinishing()) {
                if (task.equals(mProgressDialogTask)) {
                    LogUtil.i(TAG, "in if task equals");
                    // If the dialog has already closed, nothing is cancelled and only an error is
                    // logged.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        LogUtil.i(TAG, "in inner if");
                        pdProgress = 0f;
                        mProgressDialog.cancel();
                        task.removeTask(task);
                    } else {
                        LogUtil.e(TAG, "in inner else in if, shouldn't have come here");
                    }
                } else {
                    LogUtil.i(TAG, "PD not canceled as tasks are different");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
