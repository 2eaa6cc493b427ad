package com.jd.registration.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class CombineUpdateActivity extends AppCompatActivity {
    private static final String TAG = CombineUpdateActivity.class.getSimpleName();
    /**
     * Action strings for the PendingIntents of the three SMS steps, with one sent action and one
     * delivered action per step. onStart registers a receiver for each action, so the send and
     * delivery results of the dealer, I10 and customer messages reach separate handlers.
     */
    private static final String BROADCAST_SMS_DELIVER_DEALER = "BROADCAST_SMS_DELIVER_DEALER";
    private static final String BROADCAST_SMS_DELIVER_CUST = "BROADCAST_SMS_DELIVER_CUST";
    private static final String BROADCAST_SMS_SENT_DEALER = "BROADCAST_SMS_SENT_DEALER";
    private static final String BROADCAST_SMS_SENT_I = "BROADCAST_SMS_SENT_I";
    private static final String BROADCAST_SMS_DELIVER_I = "BROADCAST_SMS_DELIVER_I";
    /**
     * Both hold this activity. mActivity is used where an Activity is required, such as the
     * permission request and the rationale check.
     */
    private Context mContext;
    private Activity mActivity;
    private static final String BROADCAST_SMS_SENT_CUST = "BROADCAST_SMS_SENT_CUST";
    /**
     * Record being edited, loaded in onCreate. Validation and the SMS steps change its fields in
     * place and persist them with CombineDBUtils.updateCombine.
     */
    private Combine mSelectedCombine;
    private SwitchCompat mSwitchFieldKit;
    private EditText mETSrNoCU, mEtTelDevNoCU, mEtHourMeterValMU, mEtThreshingHourValue;
    private LinearLayout mLL4thRowHourMeterValueCU;
    private LinearLayout mLL5thRowThreshingHour;
    private ProgressDialog mProgressDialog;
    private TextView mTvBottomMsgBoxMU;
    private Button mPairBtn;
    private CombineDBUtils mCombineDBUtils;
    private CustomerDBUtils mCustomerDBUtils;
    private Handler mHandler;
    /**
     * Customer-step timer created by startRegistrationCountdownTimer. Because it is static, it is
     * shared by every instance of this activity.
     */
    private static CountDownTimer mCountDownTimer;
    /**
     * Progress accumulator shared by the timer and both polling tasks. Each tick or poll adds
     * 0.8333333, so about 120 increments take the bar from 0 to about 100. It is reset to 0
     * whenever a dialog is shown or dismissed.
     */
    private float pdProgress;
    /**
     * Text of the last SMS send failure. The customer timer shows it when the device replies with
     * 0.
     */
    private String smsStatusMsg;
    /**
     * Set on every timer tick that finds no customer reply and cleared when a reply arrives.
     * onFinish does its timeout handling only while this is true.
     */
    private Boolean FLAG_MSG_NOT_RECEIVED = false;
    /**
     * Set true by each tick of the customer timer and false in onFinish. Every cancel call on
     * mCountDownTimer outside the tick handler is guarded by it.
     */
    private boolean FLAG_IS_RUNNING = false;
    /**
     * While true, pressing back opens the pair-or-discard dialog instead of leaving. It is set by
     * the edit icon and by a customer reply of 0, and cleared by the pair button and by most other
     * outcomes.
     */
    private Boolean FLAG_BACK_NOT_ALLOWED = false;
    /**
     * Lookup lists filled by the getList helpers and read by isNumDuplicate and
     * checkWhyUpdateFailed. The helpers only append to them.
     */
    private ArrayList<String> mAllCustNumbers = new ArrayList<>();
    private List<String> mAllSerialNumbers = new ArrayList<>();
    private List<String> mAllDeviceNumbers = new ArrayList<>();
    private String mNextStr, mPairStr;
    /**
     * Mirrors the field kit switch. True means the factory-fit path: hour values are hidden, not
     * validated and not sent, and pairing consists of the customer Q1 alone.
     */
    private boolean IS_FIELD_KIT_SWITCH_OFF = true;
    /**
     * Set by isValuesChanged when a saved change means the device must be queried again, for
     * example a new tele device number.
     */
    private boolean FLAG_QUERY_SEND_REQUIRED = false;
    /**
     * Trimmed field values captured by isNumDuplicate. isValuesChanged compares against them, and
     * every SMS is sent to mDeviceNumber.
     */
    private String mSerialNumber, mDeviceNumber;
    /**
     * Delivery flags for the customer, dealer and I10 steps. Each is cleared when its send
     * succeeds and set by its delivery report. On timeout it chooses between the
     * delivered-but-no-reply message and the out-of-coverage message.
     */
    private boolean CUST_REGISTER_SMS_DELIVERED = false;
    private boolean DEALER_REGISTER_SMS_DELIVERED = false;
    private boolean I10_SMS_DELIVERED = false;
    /**
     * Loop conditions for AsyncPairWithDealer and AsyncI10SMS. The timeout runnables and
     * onPostExecute clear them to end the waits.
     */
    private boolean FLAG_WAIT_PAIR_DEALER, FLAG_WAIT_I_SMS;
    private ETController mETController;
    private Resources mResources;
    /**
     * Task whose progress dialog is on screen. cancelProgressDialog dismisses only for a task
     * equal to this one, so an outcome of an earlier step cannot close the dialog of the current
     * step.
     */
    private Task mProgressDialogTask;

    @SuppressLint("LongLogTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.combine_update_layout);
        try {
            // The context and helpers are set before the record is loaded, because the DB helpers
            // are built from mContext and initUI reads mResources.
            mContext = this;
            mActivity = this;
            mETController = ETController.getInstance();
            mHandler = new Handler();
            mResources = mContext.getResources();
            mCombineDBUtils = CombineDBUtils.getInstance(mContext);
            mCustomerDBUtils = CustomerDBUtils.getInstance(mContext);

            try {
                Bundle BundleData = getIntent().getExtras();
                // The id comes from the extras under
                // Constants.KEY_SELECTED_COMBINE_ID_FROM_CUSTOMER_DETAIL. Missing extras throw
                // here and lead to finish().
                mSelectedCombine = mCombineDBUtils.getCombineByID(BundleData.getString(Constants.KEY_SELECTED_COMBINE_ID_FROM_CUSTOMER_DETAIL));
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "in onCreate. Exception: " + e.getMessage());
                // finish() only schedules the close, so initUI below still runs. Its own try block
                // catches failures caused by a missing record.
                finish();   //kill this activity
            }

            initUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a late I10 success broadcast for this combine. It stores iSmsStatus 1 and moves
     * straight on to the customer Q1, as AsyncI10SMS does when the reply arrives in time.
     * sendQ1SmsForCustNoToPair shows its own dialog before the wait flag is cleared and the
     * dismissal for the I10 task is attempted.
     */
    private void handleISuccess(Task task) {
        LogUtil.i(TAG, "in handleISuccess");
        mSelectedCombine.setiSmsStatus(1);
        LogUtil.i(TAG, "I registration with Tele Dev no successful, so now will register Tele-Device with Customer");
        mCombineDBUtils.updateCombine(mSelectedCombine);
        sendQ1SmsForCustNoToPair();
        FLAG_WAIT_I_SMS = false;
        cancelProgressDialog(task);
    }

    /**
     * Late I10 reply reporting a wrong hour meter value. iSmsStatus 2 is stored, so a later pair
     * that reaches sendQueryForRegistration with dealer status 1 sends the I10 again.
     */
    private void handleIReceivedWrongHMV(Task task) {
        LogUtil.i(TAG, "in handleIReceivedWrongHMV");
        mSelectedCombine.setiSmsStatus(2);
        mTvBottomMsgBoxMU.setText(mContext.getString(R.string.wrong_hr_meter_val_combine));
        mCombineDBUtils.updateCombine(mSelectedCombine);
        FLAG_WAIT_I_SMS = false;
        cancelProgressDialog(task);
    }

    /**
     * Late I10 failure. iSmsStatus 0 is stored and the failure text is shown; no further step is
     * started.
     */
    private void handleI10Fail(Task task) {
        LogUtil.e(TAG, "in handleIReceivedWrongHMV");
        mSelectedCombine.setiSmsStatus(0);
        mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_failed));
        mCombineDBUtils.updateCombine(mSelectedCombine);
        FLAG_WAIT_I_SMS = false;
        cancelProgressDialog(task);
    }

    /**
     * Late customer registration delivered by mCombineRegisteredBR after the timer ran out. It
     * clears the not-registered marks, allows back, stops the dialog and the timer, and closes the
     * screen with RESULT_OK after the finish delay.
     */
    @SuppressLint("LongLogTag")
    private void handleCombineRegistered(final Task task) {
        LogUtil.i(TAG, "in handleCombineRegistered()");
        try {
            runOnUiThread(new Runnable() {
                @SuppressLint("LongLogTag")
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Late dealer success delivered by mDealerRegisteredBR after AsyncPairWithDealer gave up. It
     * records dealer status 1 and keeps registration at 0, because the I10 and customer steps
     * remain, then continues with the I10 SMS.
     */
    private void handleDealerRegistered(final DealerRegisterTaskCombine task) {
        LogUtil.i(TAG, "in handleDealerRegistered()");
        try {
            runOnUiThread(new Runnable() {
                @SuppressLint("LongLogTag")
                @Override
                public void run() {
                    mSelectedCombine.setRegisterStatusWithDealer(1);
                    mSelectedCombine.setRegistration_status(0);
                    // updateCombine returns the number of changed rows. A result below 1 is only
                    // logged, and the in-memory status still drives the flow.
                    if (mCombineDBUtils.updateCombine(mSelectedCombine) < 1) {
                        LogUtil.e(TAG, "failed to update setRegisterStatusWithDealer(1) in Db");
                    }
                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false in handleDealerRegistered");
                    cancelProgressDialog(task);
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_dealer));
                    mPairBtn.setText(mNextStr);
                    LogUtil.i(TAG, "Registration with Dealer complete now ");
                    // send Query for I10-Tele Dev no.
                    mETController.setFLAG_I_STATUS(-1);
                    // The -1 set just above marks the I10 reply as pending. AsyncI10SMS, started
                    // once this send is reported successful, keeps waiting until a new status
                    // arrives.
                    sendI10SMS();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switch turned on: the hour rows appear, and hour values become part of validation and
     * sending. For a record stored as factory fit, the pair button is shown and enabled so the
     * conversion can be saved. The tele device field's keyboard action becomes Next so input moves
     * on to the hour fields.
     */
    private void showHourMeter() {
        IS_FIELD_KIT_SWITCH_OFF = false;
        mLL4thRowHourMeterValueCU.setVisibility(View.VISIBLE);
        mLL5thRowThreshingHour.setVisibility(View.VISIBLE);
        mEtHourMeterValMU.requestFocus();
        if (mSelectedCombine.getIsFactoryFit() == 1) {
            mPairBtn.setVisibility(View.VISIBLE);
            mPairBtn.setEnabled(true);
        }
        mEtTelDevNoCU.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    /**
     * Switch turned off: the factory-fit path. For a record stored as non factory fit, the pair
     * button is shown so the conversion can be saved. The label returns to Pair because the
     * customer Q1 is the only step, and the keyboard action becomes Done because the tele device
     * field is now the last input.
     */
    private void hideHourMeter() {
        IS_FIELD_KIT_SWITCH_OFF = true;
        mLL4thRowHourMeterValueCU.setVisibility(View.GONE);
        mLL5thRowThreshingHour.setVisibility(View.GONE);
        if (mSelectedCombine.getIsFactoryFit() == 0) {
            mPairBtn.setVisibility(View.VISIBLE);
            mPairBtn.setEnabled(true);
        }
        mPairBtn.setText(mPairStr);
        mEtTelDevNoCU.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Finds the views, wires the listeners and fills the fields from mSelectedCombine. The button
     * state and the bottom message reflect how far registration has got.
     */
    private void initUI() {
        try {
            setTitle(mResources.getString(R.string.combine_profile));

            mPairBtn = (Button) findViewById(R.id.pair_Button);
            mPairBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Tapping pair allows back again; the outcome of the new attempt sets the flag
                    // again if needed.
                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false");
                    pairClicked();
                }
            });

            mTvBottomMsgBoxMU = (TextView) findViewById(R.id.mTvBottomMsgBoxMU);
            mEtTelDevNoCU = (EditText) findViewById(R.id.mEtTelDevNoCU);
            // Each watcher clears its field's error on any edit.
            addTextWatcherToEditTextTeleDeviceNumberEditText();
            mETSrNoCU = (EditText) findViewById(R.id.mETSrNoCU);
            mEtHourMeterValMU = (EditText) findViewById(R.id.mEtHourMeterValMU);
            mEtThreshingHourValue = (EditText) findViewById(R.id.mEtThreshingHourValue);
            addTextWatcherToeditTextSerialNumberEditText();

            ImageView iv_edit = (ImageView) findViewById(R.id.mIvEdit);
            iv_edit.setVisibility(View.VISIBLE);
            iv_edit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The edit icon unlocks all inputs and blocks plain back, so leaving asks
                    // whether to pair or discard the changes.
                    FLAG_BACK_NOT_ALLOWED = true;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made true");
                    mEtTelDevNoCU.setEnabled(true);
                    mETSrNoCU.setEnabled(true);
                    mPairBtn.setVisibility(View.VISIBLE);
                    mEtHourMeterValMU.setEnabled(true);
                    mEtThreshingHourValue.setEnabled(true);
                    mETSrNoCU.setBackgroundResource(R.drawable.active_underline);
                    mEtTelDevNoCU.setBackgroundResource(R.drawable.active_underline);
                    mSwitchFieldKit.setEnabled(true);
                }
            });

            TextView tvHeader = (TextView) findViewById(R.id.mHeaderCombineProfile);

            mLL4thRowHourMeterValueCU = (LinearLayout) findViewById(R.id.mLL4thRowHourMeterValueCU);
            // The hour rows start hidden; setIfFactorySet shows them for a non factory fit record.
            mLL4thRowHourMeterValueCU.setVisibility(View.GONE);
            mLL5thRowThreshingHour = (LinearLayout) findViewById(R.id.mLL5thRowThreshingHour);
            mLL5thRowThreshingHour.setVisibility(View.GONE);
            mSwitchFieldKit = (SwitchCompat) findViewById(R.id.mSwitchFieldKit);
            // Called before the switch listener is attached below, so its setChecked call does not
            // run showHourMeter or hideHourMeter; it sets the rows and the flag itself. It needs
            // mSwitchFieldKit and both rows to have been found above.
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

            // The combine name doubles as the serial number. The serial field shows it, and
            // isValuesChanged writes the edited serial back into combine_name.
            tvHeader.setText(mSelectedCombine.getCombine_name());
            mEtTelDevNoCU.setText(mSelectedCombine.getTele_device_no());
            mETSrNoCU.setText((mSelectedCombine.getCombine_name()));

            if (mSelectedCombine.getRegistration_status() == 0) {
                // registration_status 0 means not registered. The marks are set after the setText
                // calls above because the text watchers clear errors whenever the text changes.
                setErrorIndicatingNotSuccessful();
                mPairBtn.setVisibility(View.VISIBLE);
            } else {
                // A registered record has its inputs locked and the pair button hidden until the
                // edit icon is tapped. The hour inputs are locked only for non factory fit
                // records, whose hour rows are visible.
                mPairBtn.setVisibility(View.INVISIBLE);
                mEtTelDevNoCU.setEnabled(false);
                mETSrNoCU.setEnabled(false);
                mSwitchFieldKit.setEnabled(false);
                if (mSelectedCombine.getIsFactoryFit() == 0) {
                    mEtHourMeterValMU.setEnabled(false);
                    mEtThreshingHourValue.setEnabled(false);
                }
            }

            mNextStr = mContext.getString(R.string.next);
            mPairStr = mContext.getString(R.string.pair_label);

            // For a non factory fit record that is not yet registered, the message shows the
            // furthest finished step. I10 is checked first because it comes after the dealer step,
            // and the button reads Next in every such case.
            if (mSelectedCombine.getIsFactoryFit() == 0) {
                mEtHourMeterValMU.setText(mSelectedCombine.getHourMeterValue());
                mEtThreshingHourValue.setText(mSelectedCombine.getThreshingHoursValue());
                if (mSelectedCombine.getRegistration_status() != 1) {
                    if (mSelectedCombine.getiSmsStatus() == 1) {
                        LogUtil.i(TAG, "no-factory fit, not registered. sending i10 info complete");
                        mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_complete));
                    } else if (mSelectedCombine.getRegisterStatusWithDealer() == 1) {
                        LogUtil.i(TAG, "in initUI. Pair made Next. only dealer register complete");
                        mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_dealer));
                    }
                    LogUtil.i(TAG, "no-factory fit, not registered. Pair made Next");
                    mPairBtn.setText(mNextStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the switch from isFactoryFit. With 1 the switch stays off and IS_FIELD_KIT_SWITCH_OFF
     * keeps its default of true. With 0 the switch turns on, the hour rows appear and the stored
     * hour values are restored; null values are skipped so those fields stay empty.
     */
    @SuppressLint("LongLogTag")
    private void setIfFactorySet() {
        try {
            if (mSelectedCombine.getIsFactoryFit() == 1) {
                mSwitchFieldKit.setChecked(false);
            } else {
                mSwitchFieldKit.setChecked(true);
                IS_FIELD_KIT_SWITCH_OFF = false;
                mLL4thRowHourMeterValueCU.setVisibility(View.VISIBLE);
                mLL5thRowThreshingHour.setVisibility(View.VISIBLE);

                LogUtil.i(TAG, "in initUi. hourMeterValue: " + mSelectedCombine.getHourMeterValue());
                if (mSelectedCombine.getHourMeterValue() != null) {
                    mEtHourMeterValMU.setText(mSelectedCombine.getHourMeterValue());
                }
                if (mSelectedCombine.getThreshingHoursValue() != null) {
                    mEtThreshingHourValue.setText(mSelectedCombine.getThreshingHoursValue());
                }

                // if dealer registration is already done, show Next as the button text
                if (mSelectedCombine.getRegisterStatusWithDealer() == 1) {
                    LogUtil.i(TAG, "in initUI. As IS_FIELD_KIT_SWITCH_OFF = false and " +
                            "getRegisterStatusWithDealer=1. " +
                            "Making Pair as Next");
                    mPairBtn.setText(mContext.getString(R.string.next_label));
                } else {
                    LogUtil.i(TAG, "in initUI. As IS_FIELD_KIT_SWITCH_OFF = false " +
                            "but getRegisterStatusWithDealer: " + mSelectedCombine.getRegisterStatusWithDealer());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * code to check fields to whether they are input or not, validities
     */
    @SuppressLint("LongLogTag")
    private boolean areValuesProper() {
        LogUtil.i(TAG, "in areValuesProper");
        // Checks every field without stopping at the first failure, so each bad field gets its own
        // error, and focus ends on the last field that failed. FLAG_VALID starts true and is only
        // ever set to false.
        boolean FLAG_VALID = true;
        try {
            Double hourMeterValue = null, threshingHourValue = null;
            // for non EmptyEditText
            List<EditText> myEditTextViewList = new ArrayList<>();
            // Serial and tele device number must not be blank. The tele device number must also be
            // exactly Constants.MOBILE_NUMBER_LENGTH characters after trimming.
            myEditTextViewList.add(mETSrNoCU);
            myEditTextViewList.add(mEtTelDevNoCU);
            for (EditText editText : myEditTextViewList) {
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    editText.requestFocus();
                    editText.setError(mContext.getString(R.string.field_cannot_be_empty_label));
                    FLAG_VALID = false;
                } else {
                    // field not empty, now to check length of Tel Dev no
                    if (editText == mEtTelDevNoCU) {
                        if (Constants.MOBILE_NUMBER_LENGTH != editText.getText().toString().trim().length()) {
                            editText.requestFocus();
                            editText.setError(mContext.getString(R.string.mobile_number_invalid_label));
                            FLAG_VALID = false;
                        }
                    }
                }
            }

            // if Combine is FactoryFit, no need to check HMV & ThresholdVal, etc.
            if (IS_FIELD_KIT_SWITCH_OFF) {
                LogUtil.i(TAG, "in areValuesProper. returning : " + FLAG_VALID);
                return FLAG_VALID;
            }
            LogUtil.i(TAG, "in areValuesProper. in if (!IS_FIELD_KIT_SWITCH_OFF)");
            // for hourMeterValStr
            String hourMeterValStr = mEtHourMeterValMU.getText().toString().trim();
            if (TextUtils.isEmpty(hourMeterValStr)) {
                mEtHourMeterValMU.requestFocus();
                mEtHourMeterValMU.setError(mContext.getString(R.string.field_cannot_be_empty_label));
                FLAG_VALID = false;
            } else {
                // Format rule: digits before a single dot and one digit after it. For example
                // 1250.5 passes, while 1250, 1250.55, .5 and 1250. each get the dot error.
                if (hourMeterValStr.endsWith(".") || hourMeterValStr.startsWith(".")) {
                    LogUtil.i(TAG, "in areValuesProper. for hourMeterValStr. in if (!IS_FIELD_KIT_SWITCH_OFF). ends with or starts with .");
                    mEtHourMeterValMU.requestFocus();
                    mEtHourMeterValMU.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                    FLAG_VALID = false;
                } else if (hourMeterValStr.contains(".")) {
                    LogUtil.i(TAG, "in areValuesProper. for hourMeterValStr. in if (!IS_FIELD_KIT_SWITCH_OFF). contains .");
                    String[] tokens = hourMeterValStr.split("\\.");
                    if (tokens.length != 2) {
                        mEtHourMeterValMU.requestFocus();
                        mEtHourMeterValMU.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                    } else if (tokens[1].length() > 1) {
                        mEtHourMeterValMU.requestFocus();
                        mEtHourMeterValMU.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                        FLAG_VALID = false;
                    }
                } else if (!hourMeterValStr.contains(".")) {
                    mEtHourMeterValMU.requestFocus();
                    mEtHourMeterValMU.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                    FLAG_VALID = false;
                }

                // The number is parsed even after a format error, so text such as abc.d passes the
                // dot checks but then gets the proper-value error. hourMeterValue stays null when
                // parsing fails, and the threshing check below treats that as an error too.
                try {
                    hourMeterValue = Double.parseDouble(hourMeterValStr);
                    // The upper limit is Constants.MAX_THRESHING_OR_HOUR_METER_VALUE_ALLOWED; a
                    // value equal to it passes.
                    if (hourMeterValue > Constants.MAX_THRESHING_OR_HOUR_METER_VALUE_ALLOWED) {
                        LogUtil.i(TAG, "wrong hmv value more than 999999");
                        mEtHourMeterValMU.requestFocus();
                        mEtHourMeterValMU.setError(mContext.getString(R.string.value_cant_b_more_than));
                        FLAG_VALID = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mEtHourMeterValMU.requestFocus();
                    mEtHourMeterValMU.setError(mContext.getString(R.string.proper_value_needed));
                    FLAG_VALID = false;
                }
            }

            // for threshingHourValue
            String threshingHourValueStr = mEtThreshingHourValue.getText().toString().trim();
            if (TextUtils.isEmpty(threshingHourValueStr)) {
                mEtThreshingHourValue.requestFocus();
                mEtThreshingHourValue.setError(mContext.getString(R.string.field_cannot_be_empty_label));
                FLAG_VALID = false;
            } else {
                // Same format rules as the hour meter, plus a check that threshing hours do not
                // exceed the hour meter value.
                if (threshingHourValueStr.endsWith(".") || threshingHourValueStr.startsWith(".")) {
                    LogUtil.i(TAG, "in areValuesProper. for threshingHourValue. in if (!IS_FIELD_KIT_SWITCH_OFF). ends with or starts with .");
                    mEtThreshingHourValue.requestFocus();
                    mEtThreshingHourValue.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                    FLAG_VALID = false;
                } else if (isThreshingValueGreaterThanHMValue(threshingHourValueStr)) {
                    mEtThreshingHourValue.requestFocus();
                    mEtThreshingHourValue.setError(mContext.getString(R.string.field_cannot_be_empty_label));
                    FLAG_VALID = false;
                } else if (threshingHourValueStr.contains(".")) {
                    LogUtil.i(TAG, "in areValuesProper. for threshingHourValue. in if (!IS_FIELD_KIT_SWITCH_OFF). contains .");
                    String[] tokens = threshingHourValueStr.split("\\.");
                    if (tokens.length != 2) {
                        mEtThreshingHourValue.requestFocus();
                        mEtThreshingHourValue.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                    } else if (tokens[1].length() > 1) {
                        mEtThreshingHourValue.requestFocus();
                        mEtThreshingHourValue.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                        FLAG_VALID = false;
                    }
                } else if (!threshingHourValueStr.contains(".")) {
                    mEtThreshingHourValue.requestFocus();
                    mEtThreshingHourValue.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                    FLAG_VALID = false;
                }
            }

            // Runs even when the threshing field is empty. parseDouble then throws, and the field
            // shows the proper-value error, which replaces the empty-field error set above.
            try {
                threshingHourValue = Double.parseDouble(threshingHourValueStr);
                if (threshingHourValue > Constants.MAX_THRESHING_OR_HOUR_METER_VALUE_ALLOWED) {
                    LogUtil.i(TAG, "wrong thv value more than 999999");
                    mEtThreshingHourValue.requestFocus();
                    mEtThreshingHourValue.setError(mContext.getString(R.string.value_cant_b_more_than));
                    FLAG_VALID = false;
                }
                // Example: hour meter 1200.5 and threshing 1300.0 gives 1300.0 > 1200.5, so the
                // threshing field gets the cannot-exceed-hour-meter error. A null hourMeterValue,
                // left by a failed hour parse, fails the same way.
                if (hourMeterValue == null || threshingHourValue > hourMeterValue) {
                    LogUtil.i(TAG, "in isThreshingValueGreaterThanHMValue. wrong value 1");
                    mEtThreshingHourValue.requestFocus();
                    mEtThreshingHourValue.setError(mContext.getString(R.string.value_cant_b_more_hmv));
                    FLAG_VALID = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mEtThreshingHourValue.requestFocus();
                mEtThreshingHourValue.setError(mContext.getString(R.string.proper_value_needed));
                LogUtil.i(TAG, "in isThreshingValueGreaterThanHMValue. wrong value 2");
                FLAG_VALID = false;
            }

            LogUtil.i(TAG, "in areValuesProper. returning : " + FLAG_VALID);
            return FLAG_VALID;
        } catch (Exception e) {
            e.printStackTrace();
            return FLAG_VALID;
        }
    }

    /**
     * Compares the given threshing text with the hour meter field as doubles. It returns true when
     * threshing is larger, for example 900.5 against 850.0, and also when either value fails to
     * parse. Equal values return false.
     */
    private boolean isThreshingValueGreaterThanHMValue(String threshingHourValueStr) {
        try {
            // The hour meter text is not trimmed here; Double.parseDouble ignores leading and
            // trailing whitespace itself.
            String hourMeterValueStr = mEtHourMeterValMU.getText().toString();
            double threshingHourValue = Double.parseDouble(threshingHourValueStr);
            double hourMeterValue = Double.parseDouble(hourMeterValueStr);
            if (threshingHourValue > hourMeterValue) {
                LogUtil.i(TAG, "in isThreshingValueGreaterThanHMValue. wrong value 1");
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "in isThreshingValueGreaterThanHMValue. wrong value 2");
        return true;
    }

    /**
     * code to check if SerialNumber & Tele Device Number are different here
     * Also whether mobile number already registered as customer
     */
    @SuppressLint("LongLogTag")
    private boolean isNumDuplicate() {
        LogUtil.i(TAG, "in isNumDuplicate");
        try {

            // Also captures the trimmed inputs into mDeviceNumber and mSerialNumber, which
            // isValuesChanged and every SMS send read, so this must run before them.
            // continuePairClicked calls it only after areValuesProper passes.
            mDeviceNumber = mEtTelDevNoCU.getText().toString().trim();
            mSerialNumber = mETSrNoCU.getText().toString().trim();
            // Checks run in a fixed order and stop at the first match. The order is: serial equals
            // device number, dealer number from shared preferences, any customer's phone, another
            // combine's device number, then tractor and combine serial and device numbers.
            if (mDeviceNumber.equals(mSerialNumber)) {
                mEtTelDevNoCU.setError(mResources.getString(R.string.numbers_equal_error));
                mETSrNoCU.setError(mResources.getString(R.string.numbers_equal_error));
                LogUtil.i(TAG, "in checkNumDuplicate. duplicate returning true 0");
                return true;
            }

            // check if Tel Dev No matches Dealer No
            if (mDeviceNumber.equals(Utility.getDealerNoInSharedPrefs(mContext))) {
                mEtTelDevNoCU.setError(mResources.getString(R.string.toast_number_already_use_of_dealer));
                mEtTelDevNoCU.requestFocus();
                LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 1");
                return true;
            }

            // Both helpers append to the member lists. The customer list includes the owner of
            // this combine, so the owner's phone is rejected as the device number.
            getListCustNameNumberIncludingCurrentCustomer();
            getListCombineSerialDeviceNumberListExcludingSelf();
            if (mAllCustNumbers.contains(mDeviceNumber)) {
                mEtTelDevNoCU.setError(mResources.getString(R.string.number_exist_as_cust_mob_number));
                mEtTelDevNoCU.requestFocus();
                LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 2");
                return true;
            }
            // Reached only when the customer check passes; the bottom message is cleared here
            // before the remaining checks.
            mTvBottomMsgBoxMU.setText("");
            if (mAllDeviceNumbers.contains(mDeviceNumber)) {
                mEtTelDevNoCU.setError(mContext.getString(R.string.toast_tele_device_number_duplicate));
                mEtTelDevNoCU.requestFocus();
                LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 3");
                return true;
            }

            LogUtil.i(TAG, "in isNumDuplicate. now next will check for machines' tel dev no and serail no");
            // Adds every tractor and, again, every other combine to the same lists, then compares
            // the entered tele device number with both. A hit in both lists gives the combined
            // message; otherwise the message names the list that matched.
            getListMachineSerialDeviceNumberListExcludingSelfCombine();
            if (mAllSerialNumbers.contains(mEtTelDevNoCU.getText().toString().trim())
                    && mAllDeviceNumbers.contains(mEtTelDevNoCU.getText().toString().trim())) {
                mEtTelDevNoCU.setError(mContext.getString(R.string.toast_serial_tele_device_number_duplicate));
                mEtTelDevNoCU.requestFocus();
                LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 4");
                return true;
            } else if (mAllSerialNumbers.contains(mEtTelDevNoCU.getText().toString().trim())) {
                mEtTelDevNoCU.setError(mContext.getString(R.string.toast_serial_number_duplicate));
                mEtTelDevNoCU.requestFocus();
                LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 5");
                return true;
            } else if (mAllDeviceNumbers.contains(mEtTelDevNoCU.getText().toString().trim())) {
                mEtTelDevNoCU.setError(mContext.getString(R.string.toast_tele_device_number_duplicate));
                mEtTelDevNoCU.requestFocus();
                LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 6");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "in isNumDuplicate. Exception: " + e.getMessage());
            // Any exception counts as a duplicate, so pairing stops rather than going ahead with
            // numbers that were not checked.
            return true;
        }
        LogUtil.i(TAG, "in isNumDuplicate. at last, nothing matched, returning false");
        return false;
    }

    /**
     * Collects the serial and tele device numbers of every tractor and of every combine except the
     * one being edited, matched by combine id. For combines the name is used as the serial number,
     * and null result lists are skipped.
     */
    private void getListMachineSerialDeviceNumberListExcludingSelfCombine() {
        LogUtil.i(TAG, "in getListMachineSerialDeviceNumberList");
        TractorDBUtils tractorDBUtils = TractorDBUtils.getInstance(mContext);
        ArrayList<Tractor> tractors = tractorDBUtils.getAllTractorsFromDB();

        ArrayList<Combine> combines = mCombineDBUtils.getAllCombinesFromDB();
        if (tractors != null) {
            for (int i = 0; i < tractors.size(); i++) {
                Tractor tractor = tractors.get(i);
                mAllSerialNumbers.add(tractor.getSerial_no());
                mAllDeviceNumbers.add(tractor.getTele_device_no());
            }
        }
        if (combines != null) {
            for (int i = 0; i < combines.size(); i++) {
                Combine combine = combines.get(i);
                if (combine.getCombine_id() != mSelectedCombine.getCombine_id()) {
                    mAllSerialNumbers.add(combine.getCombine_name());
                    mAllDeviceNumbers.add(combine.getTele_device_no());
                }
            }
        }
    }

    // handling Pair click
    @SuppressLint("LongLogTag")
    private void pairClicked() {
        // The permission check may continue pairing at once, or later through the rationale dialog
        // or the system prompt. Either way, the button is disabled for
        // Constants.MILLI_SEC_PAIR_BTN_WILL_DISABLE so repeated taps do not start overlapping
        // sends.
        LogUtil.i(TAG, "in pairClicked");
        // check permission
        checkSMSPermission();
        disablePairBtnFor3Sec();
    }

    /**
     * Re-enabling is posted on mHandler. If posting throws, the button is enabled again at once so
     * it does not stay disabled.
     */
    private void disablePairBtnFor3Sec() {
        try {
            mPairBtn.setEnabled(false);
            mHandler.postDelayed(new Runnable() {
                @SuppressLint("LongLogTag")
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

    // checked on every click, so permission changes after the first grant or denial are picked up
    @SuppressLint("LongLogTag")
    private void checkSMSPermission() {
        // Of the three outcomes, only the first continues within this call. The other two
        // continue, if at all, through showRequirePermissionPopUp or onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            // You can use the API that requires the permission.
            continuePairClicked();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.SEND_SMS)) {
            // permission was denied before, explain why it is needed
            LogUtil.i(TAG, "in checkSMSPermission. in shouldShowRequestPermissionRationale");
            showRequirePermissionPopUp();
        } else {
            // otherwise ask directly
            LogUtil.i(TAG, "in checkSMSPermission. else shouldShowRequestPermissionRationale");
            requestPermission();
        }
    }

    @SuppressLint("LongLogTag")
    private void continuePairClicked() {
        // Main pairing decision once the permission is in place: validate, check duplicates, apply
        // changes to mSelectedCombine, save, then choose between a toast and
        // sendQueryForRegistration.
        LogUtil.i(TAG, "in continuePairClicked");
        try {
            // A customer countdown still running from an earlier attempt is stopped first, so its
            // ticks cannot act on the new attempt.
            if (FLAG_IS_RUNNING) {
                mCountDownTimer.cancel();
            }
            // The order of the && matters. isNumDuplicate runs only when the values are valid, and
            // it refreshes mSerialNumber and mDeviceNumber, which isValuesChanged compares with.
            if (areValuesProper() && !isNumDuplicate()) {
                if (isValuesChanged()) {
                    LogUtil.i(TAG, "in pairClicked. values changed. updating");
                    // The record is saved before any SMS is sent. When the update touches no row,
                    // checkWhyUpdateFailed explains the failure from the duplicate lists and
                    // nothing is sent.
                    if (updateCombineInDb()) {
                        // Example: on a registered combine, renaming only the serial leaves
                        // FLAG_QUERY_SEND_REQUIRED false and the status at 1, so the change is
                        // just saved with a toast. Changing the tele device number sets the status
                        // to 0 and sets the flag, so the query is sent.
                        if (!FLAG_QUERY_SEND_REQUIRED && mSelectedCombine.getRegistration_status() != 0) {
                            LogUtil.i(TAG, "in pairClicked. all values same as old. Already paired toast showing");
                            Toast.makeText(mContext, mContext.getString(R.string.changes_saved), Toast.LENGTH_LONG).show();
                        } else {
                            sendQueryForRegistration();
                        }
                    } else {
                        checkWhyUpdateFailed();
                    }
                } else {
                    // no value changed; send the query again only if not registered yet
                    if (mSelectedCombine.getRegistration_status() == 0) {
                        LogUtil.i(TAG, "in pairClicked. No value change, but REGISTRATION_UNSUCCESSFUL so sending query");
                        sendQueryForRegistration();
                    } else {
                        LogUtil.i(TAG, "in updateIntoCombineAndSendQuery. No value change. Also REGISTRATION_SUCCESSFUL");
                        Toast.makeText(mContext, mResources.getString(R.string.pair_already_done), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                LogUtil.i(TAG, "in pairClicked. Validity Check not passed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("LongLogTag")
    private boolean isValuesChanged() {
        // Compares the inputs with mSelectedCombine, writes every difference into it, and returns
        // whether anything changed. Status fields are reset whenever a change needs the device to
        // be queried again, and FLAG_QUERY_SEND_REQUIRED records this. The flag is reset at entry
        // so a previous call cannot carry over.
        LogUtil.i(TAG, "in isValuesChanged");
        boolean FLAG_VALUE_CHANGED = false; // initially said no values change
        FLAG_QUERY_SEND_REQUIRED = false;
        try {

            // check change in serial number
            if (!mSelectedCombine.getCombine_name().equals(mSerialNumber)) {
                LogUtil.i(TAG, "in isValuesChanged. mSerialNumber diff. returning false");
                // A serial change alone does not require a query.
                FLAG_VALUE_CHANGED = true;
                mSelectedCombine.setCombine_name(mSerialNumber);
            }

            // check change in device number
            if (!mSelectedCombine.getTele_device_no().equals(mDeviceNumber)) {
                LogUtil.i(TAG, "in isValuesChanged. mDeviceNumber diff. returning false");
                // A new tele device number means the device must be paired from the start, so
                // registration goes to 0 and a query is required.
                FLAG_VALUE_CHANGED = true;
                mSelectedCombine.setTele_device_no(mDeviceNumber);
                mSelectedCombine.setRegistration_status(0);
                FLAG_QUERY_SEND_REQUIRED = true;
            }

            if (IS_FIELD_KIT_SWITCH_OFF) {
                // Switch off on a record stored as non factory fit: the record becomes factory fit
                // and all three step statuses return to 0.
                if (mSelectedCombine.getIsFactoryFit() == 0) {
                    LogUtil.i(TAG, "in isValuesChanged. FactoryFit value changed to 1");
                    FLAG_VALUE_CHANGED = true;
                    mSelectedCombine.setIsFactoryFit(1);
                    mSelectedCombine.setiSmsStatus(0);
                    mSelectedCombine.setRegisterStatusWithDealer(0);
                    mSelectedCombine.setRegistration_status(0);
                    FLAG_QUERY_SEND_REQUIRED = true;
                }
            } else {
                // field kit switch is on
                if (mSelectedCombine.getIsFactoryFit() == 1) {
                    // Switch on for a record stored as factory fit: the record becomes non factory
                    // fit and takes the entered hour values. If it was registered, dealer status
                    // becomes 2, which sendQueryForRegistration treats like any value other than
                    // 1, so the dealer Q1 is sent first.
                    LogUtil.i(TAG, "in isValuesChanged. FactoryFitValueChanged value changed to 0");
                    FLAG_VALUE_CHANGED = true;
                    mSelectedCombine.setIsFactoryFit(0);
                    mSelectedCombine.setHourMeterValue(mEtHourMeterValMU.getText().toString().trim());
                    mSelectedCombine.setThreshingHoursValue(mEtThreshingHourValue.getText().toString().trim());
                    if (mSelectedCombine.getRegistration_status() == 1) {
                        LogUtil.i(TAG, "in isValuesChanged. FactoryFitValueChanged value changed to 0. in if previous register success block");
                        mSelectedCombine.setRegistration_status(0);
                        mSelectedCombine.setRegisterStatusWithDealer(2);
                        mSelectedCombine.setiSmsStatus(0);
                    }
                    FLAG_QUERY_SEND_REQUIRED = true;
                } else {
                    // factory-fit flag unchanged, so only comparing hrMeterVal and ThrHrsVal
                    LogUtil.i(TAG, "in isValuesChanged. in last else");
                    // Both sides are non factory fit, so any difference in either hour text counts
                    // as a change, including a stored null. Example: stored 1200.5, entered
                    // 1201.0. iSmsStatus becomes 2, which is not 1, so once the dealer step is
                    // done the I10 SMS is sent again with the new values.
                    String hourMeterValStr = mEtHourMeterValMU.getText().toString().trim();
                    String threshingHour = mEtThreshingHourValue.getText().toString().trim();
                    if (!hourMeterValStr.equals(mSelectedCombine.getHourMeterValue())
                            || !threshingHour.equals(mSelectedCombine.getThreshingHoursValue())) {
                        LogUtil.i(TAG, "in updateInto.... hourMeterValue null/diff. DB hourMeterValue: "
                                + mSelectedCombine.getHourMeterValue());
                        FLAG_VALUE_CHANGED = true;
                        mSelectedCombine.setHourMeterValue(hourMeterValStr);
                        mSelectedCombine.setThreshingHoursValue(threshingHour);
                        mSelectedCombine.setRegistration_status(0);
                        mSelectedCombine.setiSmsStatus(2);
                        FLAG_QUERY_SEND_REQUIRED = true;
                    }
                }
            }

            LogUtil.i(TAG, "in isValuesChanged. at End, returning : " + FLAG_VALUE_CHANGED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FLAG_VALUE_CHANGED;
    }

    /**
     * The answer arrives in onRequestPermissionsResult under
     * Constants.PERMISSIONS_REQUEST_SEND_SMS_COMBINE.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.SEND_SMS}, Constants.PERMISSIONS_REQUEST_SEND_SMS_COMBINE);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are ignored. grantResults can be empty when the request is
        // interrupted; that case is treated like a denial and closes the screen.
        if (requestCode == Constants.PERMISSIONS_REQUEST_SEND_SMS_COMBINE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted, send SMS
                LogUtil.i(TAG, "SMS permission was granted");
                continuePairClicked();
            } else {
                // permission denied, close the screen
                LogUtil.w(TAG, "SMS permission denied. in else in onRequestPermissionsResult. Finishing activity");
                finish();
            }
        }
    }

    @SuppressLint("LongLogTag")
    private void showRequirePermissionPopUp() {
        try {
            // Explains why the SMS permission is needed. The buttons are found after show(). The
            // button with id btn_no_iam_sure asks for the permission again, and the one with id
            // btn_yes_retry closes the screen.
            LogUtil.i(TAG, "in showRequirePermissionPopUp");
            final Dialog custDialogRequirePermission = new Dialog(mContext);
            custDialogRequirePermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custDialogRequirePermission.setContentView(R.layout.require_permission_dialog);
            TextView tvDialogMessage = (TextView) custDialogRequirePermission.findViewById(R.id.tv_dialog_message);
            tvDialogMessage.setText(mContext.getString(R.string.require_permission_text));
            custDialogRequirePermission.show();
            Button btnNoIamSure = (Button) custDialogRequirePermission.findViewById(R.id.btn_no_iam_sure);
            Button btnRetry = (Button) custDialogRequirePermission.findViewById(R.id.btn_yes_retry);
            btnNoIamSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                    custDialogRequirePermission.dismiss();
                    requestPermission();
                }
            });

            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                    custDialogRequirePermission.dismiss();
                    // permission denied, close the screen
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("LongLogTag")
    private boolean updateCombineInDb() {
        // Returns true only when updateCombine reports at least one changed row; an exception also
        // returns false.
        try {
            LogUtil.i(TAG, "in updateCombineInDb");
            final long rowsUpdated = mCombineDBUtils.updateCombine(mSelectedCombine);
            if (rowsUpdated < 1) {
                return false; // update Failed
            } else {
                LogUtil.i(TAG, "in updateCombineInDb. in else. combine in DB updated");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * check and show matching reason why it was failed
     */
    @SuppressLint("LongLogTag")
    private void checkWhyUpdateFailed() {
        try {
            LogUtil.i(TAG, "in checkWhyUpdateFailed. in if. update Failed");
            final Toast failedToast;

            // Reads the lists filled by isNumDuplicate during the same click. The order is serial
            // and device both taken, then serial only, then device only; with no match, nothing is
            // shown apart from the log. The chosen toast is centred on screen.
            if (mAllSerialNumbers.contains(mSerialNumber)) {
                if (mAllDeviceNumbers.contains(mDeviceNumber)) {
                    failedToast = Toast.makeText(mContext, mContext.getString(R.string.toast_serial_tele_device_number_duplicate), Toast.LENGTH_LONG);
                    mEtTelDevNoCU.setError(mContext.getString(R.string.duplicate_field_label));
                    mEtTelDevNoCU.requestFocus();
                } else {
                    failedToast = Toast.makeText(mContext, mContext.getString(R.string.toast_serial_number_duplicate), Toast.LENGTH_LONG);
                    mETSrNoCU.setError(mContext.getString(R.string.duplicate_field_label));
                    mETSrNoCU.requestFocus();
                }
            } else if (mAllDeviceNumbers.contains(mDeviceNumber)) {
                failedToast = Toast.makeText(mContext, mContext.getString(R.string.toast_tele_device_number_duplicate), Toast.LENGTH_LONG);
                mEtTelDevNoCU.setError(mContext.getString(R.string.duplicate_field_label));
                mEtTelDevNoCU.requestFocus();
            } else {
                failedToast = null;
            }
            if (failedToast != null) {
                failedToast.setGravity(Gravity.CENTER, 0, 0);
                failedToast.show();
            }
            LogUtil.i(TAG, "Failed to insert Combine Details");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * get all Customers along with their phone nos from DB to check whether mTel dev number already exists
     */
    @SuppressLint("LongLogTag")
    private void getListCustNameNumberIncludingCurrentCustomer() {
        try {
            // A null result from getAllCustomersFromDB is only logged. Otherwise every customer's
            // phone is appended, including that of the current combine's owner.
            ArrayList<Customer> dbCustomers = mCustomerDBUtils.getAllCustomersFromDB();
            if (dbCustomers != null) {
                for (int i = 0; i < dbCustomers.size(); i++) {
                    Customer customer = dbCustomers.get(i);
                    LogUtil.i(TAG, "in getListCustNameNumberIncludingCurrentCustomer. size: " + dbCustomers.size()
                            + " Name: " + customer.getCust_name() + " PhoneNo:" + customer.getCust_phone_no());
                    mAllCustNumbers.add(customer.getCust_phone_no());
                }
            } else {
                LogUtil.i(TAG, "Database is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects other combines only, skipping the one with the same combine id, so the record under
     * edit never conflicts with its own numbers. The combine name goes into the serial list.
     */
    @SuppressLint("LongLogTag")
    private void getListCombineSerialDeviceNumberListExcludingSelf() {
        LogUtil.i(TAG, "in getListCombineSerialDeviceNumberListExcludingSelf");
        try {
            // Reading all CombineSerialNumbers ad their Device Numbers from sqlite
            ArrayList<Combine> dbCombine = mCombineDBUtils.getAllCombinesFromDB();
            if (dbCombine != null) {
                for (int i = 0; i < dbCombine.size(); i++) {
                    Combine combine = dbCombine.get(i);
                    // skip the combine that's being updated itself
                    if (combine.getCombine_id() == mSelectedCombine.getCombine_id()) {
                        LogUtil.i(TAG, "in getListCombineSerialDeviceNumberListExcludingSelf. same tel dev, so not adding");
                        continue;
                    }
                    LogUtil.i(TAG, "in getListCombineSerialDeviceNumberListExcludingSelf. size: " + dbCombine.size()
                            + " Name: " + combine.getCust_name() + " TelDevNo: " + combine.getTele_device_no()
                            + " CombineName: " + combine.getCombine_name());
                    mAllSerialNumbers.add(combine.getCombine_name());
                    mAllDeviceNumbers.add(combine.getTele_device_no());
                }
            } else {
                LogUtil.i(TAG, "Database is empty");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // the query is being SMSed to TelDeviceNo
    @SuppressLint("LongLogTag")
    private void sendQueryForRegistration() {
        // Starts the first unfinished step; the rest follow by chaining, since dealer success
        // sends the I10 and I10 success sends the customer Q1. Each step begins with an SMS and a
        // progress dialog, and the step's sent receiver then starts the wait for the reply.
        try {
            LogUtil.i(TAG, "in sendQueryForRegistration");

            // Factory-fit path: the customer Q1 is the only step.
            if (IS_FIELD_KIT_SWITCH_OFF) {
                LogUtil.i(TAG, "in sendQueryForRegistration. in IS_FIELD_KIT_SWITCH_OFF, pairing with customer");
                sendQ1SmsForCustNoToPair();
            } else {
                LogUtil.i(TAG, "in sendQueryForRegistration. in else IS_FIELD_KIT_SWITCH_OFF");

                // register first with dealer
                if (mSelectedCombine.getRegisterStatusWithDealer() != 1) {
                    LogUtil.i(TAG, "in sendQueryForRegistration. in else. in dealer pair not complete");
                    // Every PendingIntent here uses request code 0 and no flags; their actions
                    // differ, so each result goes to its own receiver. A dealer status of 0 or of
                    // 2 both lead to this branch.
                    PendingIntent sentPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_SENT_DEALER), 0);
                    PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_DELIVER_DEALER), 0);

                    // building Q1= message
                    // The message is "Q1=", the dealer number, the date, the time without seconds
                    // and the time zone, separated by commas. The customer step uses the same
                    // layout with the customer's phone number.
                    String sendQueryMsg = "Q1=" + Utility.getDealerNoInSharedPrefs(mContext) + "," + DateTimeUtils.getCurrentDate() + "," + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + "," + DateTimeUtils.getCurrentTimeZone();
                    SMSUtils.sendSMS(mDeviceNumber, null, sendQueryMsg, sentPendingIntent, deliverPendingIntent);
                    // The dialog is tagged with a DealerRegisterTaskCombine, so only dealer-step
                    // outcomes can dismiss it.
                    showProgressDialog(new DealerRegisterTaskCombine(mSelectedCombine), mContext.getString(R.string.registering_with_dealer));
                } else if (mSelectedCombine.getiSmsStatus() != 1) {
                    // Dealer step done but I10 not yet successful: an iSmsStatus of 0 or 2 both
                    // resend the hour values.
                    LogUtil.i(TAG, "in sendQueryForRegistration. in inner else. for// send I SMS");
                    // if dealer done, but yet not sent HMV and THV
                    // send Query for I10-Tele Dev no.
                    ETController.getInstance().setFLAG_I_STATUS(-1);
                    sendI10SMS();
                } else {
                    // dealer registration and I10 done, so pair with customer
                    sendQ1SmsForCustNoToPair();
                }
            }

            // disabling functionality to enter value after pairing is started
            mEtTelDevNoCU.setEnabled(false);
            // Only the serial and device inputs are locked; the hour inputs and the switch stay as
            // they were.
            mETSrNoCU.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of sending the customer Q1. On success, the countdown timer waits for the reply. On
     * any of the listed send errors, the dialog and timer are stopped and the error text is shown.
     * Result codes that are not listed are ignored.
     */
    public BroadcastReceiver smsSentReceiverCust = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // A new task built from the same record is used to dismiss the dialog; it closes the
            // dialog only if it equals the task stored by showProgressDialog.
            final CombineRegisterTask task = new CombineRegisterTask(mSelectedCombine);
            switch (getResultCode()) {
                case Activity.RESULT_OK: {
                    CUST_REGISTER_SMS_DELIVERED = false;
                    // -1 marks the customer reply as pending; the timer's ticks wait for it to
                    // change to 1 or 0.
                    ETController.Q1_RESPONSE_COMBINE_REGISTER = -1;
                    startRegistrationCountdownTimer();
                    LogUtil.d(TAG, "in RESULT_OK of smsSent Receiver Cust");
                    if (Constants.FLAG_SHOW_STEPS) {
                        // With Constants.FLAG_SHOW_STEPS set, the dialog text names the step: step
                        // 1 after sending, step 2 after delivery.
                        mProgressDialog.setMessage(mContext.getString(R.string.customer_registration) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;
                }
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.w(TAG, "in smsSentReceiverCust. SMS not sent RESULT_ERROR_GENERIC_FAILURE");
                    cancelProgressDialog(task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.w(TAG, "in smsSentReceiverCust. SMS not sent RESULT_ERROR_NO_SERVICE");
                    cancelProgressDialog(task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.w(TAG, "in smsSentReceiverCust. SMS not sent RESULT_ERROR_NULL_PDU");
                    cancelProgressDialog(task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.no_service_label));
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.w(TAG, "in smsSentReceiverCust. SMS not sent RESULT_ERROR_RADIO_OFF");
                    cancelProgressDialog(task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
            }
        }
    };

    /**
     * Delivery report for the customer Q1. The flag set here decides the timeout message in the
     * timer's onFinish. The step text changes only while a dialog is showing and
     * showProgressDialog has stored a waiting task for this combine.
     */
    public BroadcastReceiver smsDeliverCust = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered for customer registration");
                    CUST_REGISTER_SMS_DELIVERED = true;
                    if (Constants.FLAG_SHOW_STEPS) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            if (!TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedCombine.getCombine_id()))) {
                                mProgressDialog.setMessage(mContext.getString(R.string.customer_registration) + " - " + mContext.getString(R.string.sms_step2_complete));
                            }
                        }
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
     * Result of sending the dealer Q1, with the same error handling as the customer receiver.
     */
    public BroadcastReceiver smsSentReceiverDealer = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            final DealerRegisterTaskCombine dealerRegisterTaskCombine = new DealerRegisterTaskCombine(mSelectedCombine);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    LogUtil.i(TAG, "in RESULT_OK in smsSentReceiverDealer");
                    DEALER_REGISTER_SMS_DELIVERED = false;
                    // The dealer wait uses 0 as its pending value, unlike the customer step's -1;
                    // AsyncPairWithDealer loops while the value stays 0.
                    ETController.Q1_RESPONSE_DEALER_REGISTER = 0;
                    new AsyncPairWithDealer().execute(); // waits for the dealer registration reply
                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiver Dealer Register. RESULT_ERROR_GENERIC_FAILURE");
                    cancelProgressDialog(dealerRegisterTaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentReceiver Dealer Register. RESULT_ERROR_NO_SERVICE");
                    cancelProgressDialog(dealerRegisterTaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiver Dealer Register. RESULT_ERROR_NULL_PDU");
                    cancelProgressDialog(dealerRegisterTaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentReceiver Dealer Register. RESULT_ERROR_RADIO_OFF");
                    cancelProgressDialog(dealerRegisterTaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
            }
        }
    };

    /**
     * Delivery report for the dealer Q1. AsyncPairWithDealer reads the flag when no reply came.
     */
    public BroadcastReceiver smsDeliverDealer = new BroadcastReceiver() {
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered for dealer registration");
                    DEALER_REGISTER_SMS_DELIVERED = true;
                    if (Constants.FLAG_SHOW_STEPS) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            if (!TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedCombine.getCombine_id()))) {
                                mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration) + " - " + mContext.getString(R.string.sms_step2_complete));
                            }
                        }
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
     * Result of sending the I10 SMS. FLAG_I_STATUS was set to -1 before the send, so the
     * AsyncI10SMS started on success waits for a new status.
     */
    public BroadcastReceiver smsSentI10BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            final I10TaskCombine i10TaskCombine = new I10TaskCombine(mSelectedCombine);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    I10_SMS_DELIVERED = false;
                    LogUtil.i(TAG, "in smsSentI10BroadcastReceiver. SMS sent for sending info");
                    new AsyncI10SMS().execute();   // waits up to 120 sec for the I10 reply
                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.sending_information) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentI10BroadcastReceiver. I10 not sent RESULT_ERROR_GENERIC_FAILURE");
                    cancelProgressDialog(i10TaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentI10BroadcastReceiver. I10 not sent RESULT_ERROR_NO_SERVICE");
                    cancelProgressDialog(i10TaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentI10BroadcastReceiver. I10 not sent RESULT_ERROR_NULL_PDU");
                    cancelProgressDialog(i10TaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentI10BroadcastReceiver. I10 not sent RESULT_ERROR_RADIO_OFF");
                    cancelProgressDialog(i10TaskCombine);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
            }
        }
    };

    /**
     * Delivery report for the I10 SMS. AsyncI10SMS.onPostExecute reads it when the status is still
     * -1.
     */
    public BroadcastReceiver smsDeliverI10 = new BroadcastReceiver() {
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered to telDev for I10 send info");
                    I10_SMS_DELIVERED = true;
                    if (Constants.FLAG_SHOW_STEPS) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            if (!TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedCombine.getCombine_id()))) {
                                mProgressDialog.setMessage(mContext.getString(R.string.sending_information) + " - " + mContext.getString(R.string.sms_step2_complete));
                            }
                        }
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
     * Builds I10=hour,threshing from the two inputs with their dots removed, sends it to the tele
     * device and shows the I10 dialog. The wait for the reply starts only when the sent receiver
     * reports success.
     */
    private void sendI10SMS() {
        try {

            String hourMeterValStr = mEtHourMeterValMU.getText().toString().trim();
            String threshingHourValStr = mEtThreshingHourValue.getText().toString().trim();
            // Example: 1250.5 and 980.0 become I10=12505,9800. For values in the one-decimal
            // format that areValuesProper accepts, the numbers sent are the values times ten.
            hourMeterValStr = hourMeterValStr.replace(".", "");
            threshingHourValStr = threshingHourValStr.replace(".", "");
            PendingIntent sentPendingIntentI = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_SENT_I), 0);
            PendingIntent deliverPendingIntentI = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_DELIVER_I), 0);

            String sendQueryMsg = "I10=" + hourMeterValStr + "," + threshingHourValStr;
            // mDeviceNumber is the destination, so isNumDuplicate has to have set it beforehand.
            SMSUtils.sendSMS(mDeviceNumber, null, sendQueryMsg, sentPendingIntentI, deliverPendingIntentI);
            showProgressDialog(new I10TaskCombine(mSelectedCombine), mContext.getString(R.string.sending_information));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //    send SMS with Registered User Phone Number to Tel Device of this combine
    @SuppressLint("LongLogTag")
    private void sendQ1SmsForCustNoToPair() {
        // Uses the same Q1 layout as the dealer step, with the phone number stored on the combine.
        // The reply is awaited by the countdown timer, which smsSentReceiverCust starts.
        try {
            LogUtil.i(TAG, "in sendQ1SmsWithCustNoToPair");
            PendingIntent sentPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_SENT_CUST), 0);

            PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_DELIVER_CUST), 0);
            String currentDate = DateTimeUtils.getCurrentDate();
            String currentTime = DateTimeUtils.getCurrentTimeOnly_WithoutSecond();
            String currentTimeZone = DateTimeUtils.getCurrentTimeZone();
            String message = "Q1=" + mSelectedCombine.getCust_phone_no() + "," + currentDate + "," + currentTime + "," + currentTimeZone;
            SMSUtils.sendSMS(mDeviceNumber, null, message, sentPendingIntent, deliverPendingIntent);
            showProgressDialog(new CombineRegisterTask(mSelectedCombine), mContext.getString(R.string.registering_with_customer));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // clears if setErrorIndicatingNotSuccessful indicating not Successful
    private void clearErrorIndicatingNotSuccessful() {
        mEtTelDevNoCU.setError(null);
        mETSrNoCU.setError(null);
    }

    //    set Error indications to these two fields
    private void setErrorIndicatingNotSuccessful() {
        mEtTelDevNoCU.setError(mResources.getString(R.string.not_registered_label));
        mETSrNoCU.setError(mResources.getString(R.string.not_registered_label));
    }

    @SuppressLint("LongLogTag")
    private void cancelTimer() {
        // Cancels the customer timer now and again from a runnable posted to mHandler. Both calls
        // are guarded by FLAG_IS_RUNNING, which turns true only on the timer's first tick, and any
        // exception is only printed.
        LogUtil.i(TAG, "in cancelTimer");
        try {
            // to cancel countdown timer if running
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
        // Disables pair so no new attempt starts during the delay, then finishes after
        // Constants.MILI_SEC_BEFORE_FINISH.
        mPairBtn.setEnabled(false);
        LogUtil.i(TAG, "in finishActivityAfterSomeTime");
        mHandler.postDelayed(mRunnableFinishActivity, Constants.MILI_SEC_BEFORE_FINISH);
    }

    /**
     * Finishes with RESULT_OK, so the caller can tell a completed registration from the
     * RESULT_CANCELED that showPopUp returns on discard.
     */
    private Runnable mRunnableFinishActivity = new Runnable() {
        @SuppressLint("LongLogTag")
        @Override
        public void run() {
            try {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onStart() {
        // The six SMS result receivers are registered for the visible lifetime only; results that
        // arrive while the activity is stopped reach none of them.
        super.onStart();
        try {
            LogUtil.i(TAG, "in inOnStart. all 4 Cust-Dealer sent-deliver Registered");
            registerReceiver(smsSentReceiverCust, new IntentFilter(BROADCAST_SMS_SENT_CUST));
            registerReceiver(smsDeliverCust, new IntentFilter(BROADCAST_SMS_DELIVER_CUST));
            registerReceiver(smsSentReceiverDealer, new IntentFilter(BROADCAST_SMS_SENT_DEALER));
            registerReceiver(smsDeliverDealer, new IntentFilter(BROADCAST_SMS_DELIVER_DEALER));
            registerReceiver(smsSentI10BroadcastReceiver, new IntentFilter(BROADCAST_SMS_SENT_I));
            registerReceiver(smsDeliverI10, new IntentFilter(BROADCAST_SMS_DELIVER_I));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Mirror of onStart. The calls share one try block, so a failure while unregistering one
        // receiver skips the rest.
        super.onStop();
        try {
            LogUtil.i(TAG, "in onStop. all 4 Cust-Dealer sent-deliver unRegistered");
            unregisterReceiver(smsSentReceiverCust);
            unregisterReceiver(smsDeliverCust);
            unregisterReceiver(smsSentReceiverDealer);
            unregisterReceiver(smsDeliverDealer);
            unregisterReceiver(smsSentI10BroadcastReceiver);
            unregisterReceiver(smsDeliverI10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // onDestroy, all Receiver and progressDialog being canceled
    @SuppressLint("LongLogTag")
    @Override
    public void onDestroy() {
        // The five local receivers are registered only after timeouts. All of them are
        // unregistered here in one try block, then any open progress dialog is dismissed.
        super.onDestroy();
        try {
            LogUtil.d(TAG, "in onDestroy. mCombineRegisteredBR, mCombineRegisteredBR " +
                    "mISuccessBR mIReceivedWrongHMVBR mI10FailBR unRegistered");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCombineRegisteredBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDealerRegisteredBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mISuccessBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mIReceivedWrongHMVBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI10FailBR);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                LogUtil.d(TAG, "in onDestroy. mProgressDialog.dismiss calling");
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the field's error as soon as its text changes, so the not-registered mark and
     * validation errors disappear once the user edits.
     */
    private void addTextWatcherToEditTextTeleDeviceNumberEditText() {
        mEtTelDevNoCU.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEtTelDevNoCU.setError(null);
            }
        });
    }

    /**
     * Same behaviour for the serial field.
     */
    private void addTextWatcherToeditTextSerialNumberEditText() {
        mETSrNoCU.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mETSrNoCU.setError(null);
            }
        });
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBackPressed() {
        // While FLAG_BACK_NOT_ALLOWED is set, back opens the pair-or-discard dialog instead of
        // leaving.
        LogUtil.i(TAG, "in onBackPressed");
        if (FLAG_BACK_NOT_ALLOWED) {
            LogUtil.i(TAG, "in FLAG_BACK_NOT_ALLOWED");
            showPopUp();
        } else {
            LogUtil.i(TAG, "in onBackPressed.in else");
            super.onBackPressed();
        }
    }

    //    show popup to either pair the changes or exit discarding them

    @SuppressLint("LongLogTag")
    private void showPopUp() {
        // Yes runs the full pair click, permission and validation included. No finishes with
        // RESULT_CANCELED without saving the edits. Throwables other than Exceptions are caught as
        // well and only logged.
        try {
            LogUtil.d(TAG, "in showPopUp");
            final Dialog custDialogSettingSave = new Dialog(mContext);
            custDialogSettingSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custDialogSettingSave.setContentView(R.layout.save_dialog_back_press);

            TextView tv_popUp = (TextView) custDialogSettingSave.findViewById(R.id.tv_dialog);
            tv_popUp.setText(mContext.getString(R.string.combine_back_pressed_pop_up_label));
            custDialogSettingSave.show();
            Button btnYes = (Button) custDialogSettingSave.findViewById(R.id.btn_yes_setting_save);
            Button btnNo = (Button) custDialogSettingSave.findViewById(R.id.btn_no_setting_save);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    custDialogSettingSave.dismiss();
                    pairClicked();
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    custDialogSettingSave.dismiss();
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            LogUtil.e(TAG, "in catch Throwable in showPopUp");
        }
    }

    @SuppressLint("LongLogTag")
    private void startRegistrationCountdownTimer() {
        // Waits for the customer reply. The timer runs for
        // Constants.TOTAL_WAIT_MILLI_SEC_CUST_PAIR and checks
        // ETController.Q1_RESPONSE_COMBINE_REGISTER on every tick of
        // Constants.ON_TICK_INTERVAL_MILLI_SEC_CUST_REGISTER.
        LogUtil.i(TAG, "in startRegistrationCountdownTimer");
        try {
            mCountDownTimer = new CountDownTimer(Constants.TOTAL_WAIT_MILLI_SEC_CUST_PAIR, Constants.ON_TICK_INTERVAL_MILLI_SEC_CUST_REGISTER) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick advances the bar by about 0.83. A reply of 1 or 0 is handled and
                    // the timer is cancelled, so onFinish only acts when no reply came.
                    FLAG_IS_RUNNING = true;
                    pdProgress = pdProgress + 0.8333333f;
                    mProgressDialog.setProgress((int) pdProgress);
                    if (ETController.Q1_RESPONSE_COMBINE_REGISTER != -1) {
                        FLAG_MSG_NOT_RECEIVED = false;
                        if (ETController.Q1_RESPONSE_COMBINE_REGISTER == 1) {
                            // Success: the record is marked registered and not unpaired, and
                            // dealer status becomes 2 with iSmsStatus 0. Any later re-pair on the
                            // field-kit path therefore starts again with the dealer Q1.
                            mSelectedCombine.setRegistration_status(1);
                            mSelectedCombine.setUnpair_status(0);
                            mSelectedCombine.setRegisterStatusWithDealer(2);
                            mSelectedCombine.setiSmsStatus(0);
                            if (mCombineDBUtils.updateCombine(mSelectedCombine) < 1) {
                                LogUtil.i(TAG, "in onTick. REGISTRATION_SUCCESSFUL status failed to update in DB");
                            }
                            clearErrorIndicatingNotSuccessful();
                            FLAG_BACK_NOT_ALLOWED = false;
                            LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false");
                            CombineRegisterTask task = new CombineRegisterTask(mSelectedCombine);
                            cancelProgressDialog(task);
                            cancelTimer();
                            mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_customer));
                            finishActivityAfterSomeTime();
                        } else if (ETController.Q1_RESPONSE_COMBINE_REGISTER == 0) {
                            // Reply 0: the record is not registered. Back is blocked so that
                            // leaving asks about pairing again, and the last stored send error
                            // text is shown.
                            mSelectedCombine.setRegistration_status(0);
                            if (mCombineDBUtils.updateCombine(mSelectedCombine) < 1) {
                                LogUtil.i(TAG, "in onTick. REGISTRATION_UNSUCCESSFUL status failed to update in DB");
                            }
                            setErrorIndicatingNotSuccessful();
                            FLAG_BACK_NOT_ALLOWED = true;
                            LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made true");
                            CombineRegisterTask task = new CombineRegisterTask(mSelectedCombine);
                            cancelProgressDialog(task);
                            cancelTimer();
                            LogUtil.w(TAG, "in else. smsStatusMsg is " + smsStatusMsg);
                            mTvBottomMsgBoxMU.setText(smsStatusMsg);
                        }
                        // After a handled reply, the timer is cancelled both directly and from a
                        // posted runnable.
                        mCountDownTimer.cancel();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCountDownTimer.cancel();
                            }
                        });
                    } else {
                        FLAG_MSG_NOT_RECEIVED = true;
                    }
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onFinish() {
                    // Reached only when the timer ran out without being cancelled.
                    FLAG_IS_RUNNING = false;
                    if (FLAG_MSG_NOT_RECEIVED) {
                        try {
                            // The receiver is unregistered first so the register below does not
                            // add it twice. It then handles a later registration broadcast for
                            // this combine through handleCombineRegistered.
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCombineRegisteredBR);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "in catch n onFinish. Finally msg not received");
                            e.printStackTrace();
                        }
                        LocalBroadcastManager.getInstance(mContext).registerReceiver(mCombineRegisteredBR, new IntentFilter("com_jd_dealer.ACTION_COMBINE_REGISTERED"));
                        LogUtil.i(TAG, "in onFinish. Finally msg not received");
                        mSelectedCombine.setRegistration_status(0);
                        if (mCombineDBUtils.updateCombine(mSelectedCombine) < 1) {
                            LogUtil.e(TAG, "in onFinish. REGISTRATION_UNSUCCESSFUL status failed to update on DB");
                        }
                        setErrorIndicatingNotSuccessful();
                        // Back stays allowed. The message depends on whether the Q1 was reported
                        // delivered.
                        FLAG_BACK_NOT_ALLOWED = false;
                        LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false");
                        cancelTimer();
                        CombineRegisterTask task = new CombineRegisterTask(mSelectedCombine);
                        cancelProgressDialog(task);
                        if (CUST_REGISTER_SMS_DELIVERED) {
                            mTvBottomMsgBoxMU.setText(mContext.getString(R.string.sms_deliver_but_no_reply_combine));
                        } else {
                            mTvBottomMsgBoxMU.setText(mContext.getString(R.string.out_of_coverage_label_combine));
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits in the background for the I10 reply, tracked in ETController's FLAG_I_STATUS, then
     * applies the outcome on the UI thread. It is started by smsSentI10BroadcastReceiver after the
     * SMS is sent.
     */
    @SuppressLint("LongLogTag")
    public class AsyncI10SMS extends AsyncTask<Void, Void, Void> {
        private final String TAG = AsyncI10SMS.class.getSimpleName();
        /**
         * Task matching the dialog shown by sendI10SMS, used to dismiss that dialog.
         */
        public I10TaskCombine i10TaskCombine = new I10TaskCombine(mSelectedCombine);
        private Runnable mTimeoutRunnable;

        private AsyncI10SMS() {
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.i(TAG, "in AsyncI10SMS-onPreExecute");
            // Set before the background loop starts. The timeout runnable clears it after
            // Constants.I_SMS_WAIT_TIME, which ends the loop and dismisses the dialog; the
            // runnable is kept so onPostExecute can remove it.
            FLAG_WAIT_I_SMS = true;
            mTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // the following code will execute after 120 seconds
                    // Its a timeout function
                    FLAG_WAIT_I_SMS = false;
                    LogUtil.i(TAG, "in AsyncI10SMS. in code after timeout. FLAG_WAIT_I_SMS made false");
                    cancelProgressDialog(i10TaskCombine);
                }
            };
            mHandler.postDelayed(mTimeoutRunnable, Constants.I_SMS_WAIT_TIME);
            LogUtil.i(TAG, "in AsyncI10SMS-onPreExecute. after timeout code written");
        }

        @Override
        public Void doInBackground(Void... voids) {
            LogUtil.i(TAG, "in doInBackground for AsyncI10SMS");
            // Polls every Constants.SLEEP_TIME_I_10_BACK_THREAD_PROGRESS_UPDATE until the status
            // leaves -1 or the wait flag is cleared. Progress updates are posted to the UI thread
            // because the dialog belongs to it.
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
            LogUtil.i(TAG, "in doInBackground for AsyncI10SMS. After while. mETController.getFLAG_I_STATUS(): "
                    + mETController.getFLAG_I_STATUS());
            return null;
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Status 1 means success: it is stored as iSmsStatus 1 and followed at once by the
            // customer Q1.
            if (mETController.getFLAG_I_STATUS() == 1) {
                LogUtil.i(TAG, "in onPostExecute in AsyncI10SMS in if(getFLAG_I_STATUS=1)");
                mSelectedCombine.setiSmsStatus(1);
                LogUtil.i(TAG, "I registration with Tele Dev successful, so now will register the Tele-Device with Customer");
                mCombineDBUtils.updateCombine(mSelectedCombine);
                cancelProgressDialog(i10TaskCombine);
                mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_complete));
                sendQ1SmsForCustNoToPair();
            } else if (mETController.getFLAG_I_STATUS() == -1) {
                LogUtil.i(TAG, "in onPostExecute in AsyncI10SMS in if(getFLAG_I_STATUS= -1) i.e. SMS not received from tel dev");
                // Status -1 means no reply before the timeout. Status 0 is stored, and three local
                // receivers are registered, each unregistered first to avoid a double
                // registration, so a late success, wrong-value or failure broadcast for this
                // combine still updates the record.
                mSelectedCombine.setiSmsStatus(0);
                if (I10_SMS_DELIVERED) {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.sms_deliver_but_no_reply_combine));
                } else {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.out_of_coverage_label_combine));
                }
                mCombineDBUtils.updateCombine(mSelectedCombine);
                cancelProgressDialog(i10TaskCombine);
                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mISuccessBR);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncI10SMS");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mISuccessBR, new IntentFilter("com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_COMBINE"));

                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mIReceivedWrongHMVBR);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in in onPostExecute in AsyncI10SMS");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mIReceivedWrongHMVBR, new IntentFilter("com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_COMBINE"));

                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI10FailBR);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in in onPostExecute in AsyncI10SMS");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI10FailBR, new IntentFilter("com_jd_dealer.ACTION_I10_FAIL_COMBINE"));
            } else if (mETController.getFLAG_I_STATUS() == 0) {
                LogUtil.i(TAG, "in onPostExecute in AsyncI10SMS in if(getFLAG_I_STATUS=0) SMS have flag 0 i.e. failed");
                // Status 0 means the device reported failure.
                mSelectedCombine.setiSmsStatus(0);
                mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_failed));
                mCombineDBUtils.updateCombine(mSelectedCombine);
                cancelProgressDialog(i10TaskCombine);
            } else if (mETController.getFLAG_I_STATUS() == 2) {
                LogUtil.i(TAG, "in onPostExecute in AsyncI10SMS in if(getFLAG_I_STATUS=2)");
                // Status 2 means the device rejected the hour meter value. Any other status
                // matches no branch, and only the cleanup below runs.
                mSelectedCombine.setiSmsStatus(2);
                mTvBottomMsgBoxMU.setText(mContext.getString(R.string.wrong_hr_meter_val_combine));
                mCombineDBUtils.updateCombine(mSelectedCombine);
                cancelProgressDialog(i10TaskCombine);
            }
            // Removing the timeout keeps it from dismissing a later dialog or clearing the flag of
            // a later wait.
            mHandler.removeCallbacks(mTimeoutRunnable);
            FLAG_WAIT_I_SMS = false;
            LogUtil.i(TAG, "in AsyncI10SMS. in onPostExe.. end");
        }
    }

    // waits for the dealer registration reply from the tele device
    public class AsyncPairWithDealer extends AsyncTask<Void, Void, Void> {
        private final String TAG = AsyncPairWithDealer.class.getSimpleName();
        /**
         * Task matching the dialog shown for the dealer step.
         */
        public DealerRegisterTaskCombine dealerRegisterTaskCombine = new DealerRegisterTaskCombine(mSelectedCombine);

        private AsyncPairWithDealer() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.i(TAG, "in onPreExecute in AsyncPairWithDealer");
            // Dealer status 2 marks the step as started; it is written to the DB only in
            // onPostExecute.
            mSelectedCombine.setRegisterStatusWithDealer(2);
            FLAG_WAIT_PAIR_DEALER = true;
            // The timeout runnable is not kept, so it always runs after
            // Constants.DEALER_PAIR_WAIT_TIME. By then, the dialog is dismissed only if the dealer
            // task is still the one shown.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // the following code will execute after 120 seconds
                    LogUtil.i(TAG, "in AsyncPairWithDealer. code after timeout");
                    FLAG_WAIT_PAIR_DEALER = false;
                    cancelProgressDialog(dealerRegisterTaskCombine);
                }
            }, Constants.DEALER_PAIR_WAIT_TIME);
        }

        @Override
        public Void doInBackground(Void... voids) {
            LogUtil.i(TAG, "in doInBackground in AsyncPairWithDealer");
            // Loops while the dealer reply is still 0 and the wait flag holds, posting a progress
            // increment to the UI thread after each sleep of
            // Constants.SLEEP_TIME_DEALER_REGISTER_BACK_THREAD_PROGRESS_UPDATE.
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
            LogUtil.i(TAG, "in doInBackground in AsyncPairWithDealer. After while");
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Reply 1 means the dealer step is done. The I10 status is set to -1 and the I10 SMS
            // is sent, which continues the chain.
            if (ETController.Q1_RESPONSE_DEALER_REGISTER == 1) {
                LogUtil.i(TAG, "in onPostExecute in AsyncPairWithDealer in if");
                mSelectedCombine.setRegisterStatusWithDealer(1);
                mSelectedCombine.setRegistration_status(0);
                if (mCombineDBUtils.updateCombine(mSelectedCombine) < 1) {
                    LogUtil.e(TAG, "failed to update setRegisterStatusWithDealer in Db");
                }
                mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_dealer));
                LogUtil.i(TAG, "Combine registration with Dealer complete now ");
                mPairBtn.setText(mNextStr);
                cancelProgressDialog(dealerRegisterTaskCombine);

                // send 2nd Query for I10-Tele Dev no.
                mETController.setFLAG_I_STATUS(-1);
                sendI10SMS();
            } else { // no dealer registration reply
                // Any other value, including the 0 left by a timeout, lands here.
                // mDealerRegisteredBR is registered, after an unregister to avoid doubling, so a
                // late dealer reply for this combine still continues the chain through
                // handleDealerRegistered.
                LogUtil.i(TAG, "in onPostExecute in AsyncPairWithDealer in else");
                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBR);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncPairWithDealer in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mDealerRegisteredBR, new IntentFilter("com_jd_dealer.ACTION_DEALER_REGISTERED_COMBINE"));
                mSelectedCombine.setRegisterStatusWithDealer(2);
                mSelectedCombine.setRegistration_status(0);
                if (mCombineDBUtils.updateCombine(mSelectedCombine) < 1) {
                    LogUtil.e(TAG, "failed to update setRegisterStatusWithDealer(in else) in Db");
                }
                if (DEALER_REGISTER_SMS_DELIVERED) {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.sms_deliver_but_no_reply_combine));
                } else {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.out_of_coverage_label_combine));
                }
                cancelProgressDialog(dealerRegisterTaskCombine);
            }
            FLAG_WAIT_PAIR_DEALER = false;
            LogUtil.i(TAG, "in AsyncPairWithDealer. in onPostExecute. end");
        }

    }

    /**
     * Catches a late customer registration broadcast. The combine id in the extras must match this
     * record; other ids are logged, and the receiver stays registered. After handling a match, it
     * unregisters itself so one reply is handled only once.
     */
    private BroadcastReceiver mCombineRegisteredBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "in onReceive() of mCombineRegisteredBR");
            if ("com_jd_dealer.ACTION_COMBINE_REGISTERED".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mCombineRegisteredBR in ACTION_COMBINE_REGISTERED BroadcastReceiver. intent: " + intent);
                try {
                    // Missing extras throw here; the exception is caught and logged.
                    int registeredCombineId = intent.getExtras().getInt("KEY_REGISTERED_COMBINE_ID");
                    if (mSelectedCombine.getCombine_id() == registeredCombineId) {
                        CombineRegisterTask task = new CombineRegisterTask(mSelectedCombine);
                        handleCombineRegistered(task);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCombineRegisteredBR);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mCombineRegisteredBR in ACTION_COMBINE_REGISTERED BroadcastReceiver. registered combineId: " + registeredCombineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_COMBINE_REGISTERED BroadcastReceiver- got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Same pattern for a late dealer reply, registered by AsyncPairWithDealer after it gave up. A
     * match continues with handleDealerRegistered, which sends the I10.
     */
    private BroadcastReceiver mDealerRegisteredBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR");
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_COMBINE".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED BroadcastReceiver. intent: " + intent);
                try {
                    int registeredCombineId = intent.getExtras().getInt("KEY_REGISTERED_COMBINE_ID");
                    if (mSelectedCombine.getCombine_id() == registeredCombineId) {
                        DealerRegisterTaskCombine task = new DealerRegisterTaskCombine(mSelectedCombine);
                        handleDealerRegistered(task);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBR);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED BroadcastReceiver. registered combineId: " + registeredCombineId);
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
     * Late I10 success, registered by AsyncI10SMS on timeout together with the two receivers
     * below. Each unregisters only itself, so the other two stay registered until onDestroy.
     */
    private BroadcastReceiver mISuccessBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "in onReceive() of mISuccessBR");
            if ("com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_COMBINE".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mISuccessBR in ACTION_I_RECEIVED BroadcastReceiver. intent: " + intent);
                try {
                    int registeredCombineId = intent.getExtras().getInt("KEY_REGISTERED_COMBINE_ID");
                    if (mSelectedCombine.getCombine_id() == registeredCombineId) {
                        I10TaskCombine task = new I10TaskCombine(mSelectedCombine);
                        handleISuccess(task);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mISuccessBR);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mISuccessBR in ACTION_I_RECEIVED BroadcastReceiver. registered combineId: " + registeredCombineId);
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
     * Late I10 reply rejecting the hour meter value, handled by handleIReceivedWrongHMV.
     */
    private BroadcastReceiver mIReceivedWrongHMVBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "in onReceive() of mIReceivedWrongHMVBR");
            if ("com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_COMBINE".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mIReceivedWrongHMVBR in ACTION_I_RECEIVED_WRONG_HMV BroadcastReceiver. intent: " + intent);
                try {
                    int registeredCombineId = intent.getExtras().getInt("KEY_REGISTERED_COMBINE_ID");
                    if (mSelectedCombine.getCombine_id() == registeredCombineId) {
                        I10TaskCombine task = new I10TaskCombine(mSelectedCombine);
                        handleIReceivedWrongHMV(task);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mIReceivedWrongHMVBR);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mIReceivedWrongHMVBR in ACTION_I_RECEIVED_WRONG_HMV BroadcastReceiver. registered combineId: " + registeredCombineId);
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
     * Late I10 failure reply, handled by handleI10Fail.
     */
    private BroadcastReceiver mI10FailBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "in onReceive() of mI10FailBR");
            if ("com_jd_dealer.ACTION_I10_FAIL_COMBINE".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mI10FailBR in ACTION_I10_FAIL BroadcastReceiver. intent: " + intent);
                try {
                    int registeredCombineId = intent.getExtras().getInt("KEY_REGISTERED_COMBINE_ID");
                    if (mSelectedCombine.getCombine_id() == registeredCombineId) {
                        I10TaskCombine task = new I10TaskCombine(mSelectedCombine);
                        handleI10Fail(task);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI10FailBR);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mI10FailBR in ACTION_I10_FAIL BroadcastReceiver. registered combineId: " + registeredCombineId);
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
     * Creates a new progress dialog for one SMS step. It stores the task type for the combine
     * through Utility.setWaitingTask and remembers the task, so only the same step can dismiss the
     * dialog. It does nothing while the activity is finishing.
     */
    @SuppressLint("LongLogTag")
    private void showProgressDialog(Task task, String msgToShow) {
        LogUtil.i(TAG, "in showProgressDialog");
        try {
            if (((Activity) mContext).isFinishing()) {
                // do nothing
            } else {
                // A fresh dialog is created each time. The bar starts at 0, and the null formats
                // hide the number and percent labels.
                mProgressDialog = new ProgressDialog(new ContextThemeWrapper(mContext, androidx.appcompat.R.style.Theme_AppCompat_Dialog));
                pdProgress = 0;
                LogUtil.d(TAG, "in showProgressDialog. pdProgress: " + pdProgress);
                if (msgToShow == null) {
                    mProgressDialog.setMessage(mContext.getString(R.string.progress_dialog_msg));
                } else {
                    mProgressDialog.setMessage(msgToShow);
                }
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Cannot be cancelled by touch or back, so the dialog stays until its step
                // finishes or times out.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgress(0);
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setProgressPercentFormat(null);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setTitle(mContext.getString(R.string.progress_dialog_title));

                LogUtil.i(TAG, "in showProgressDialog. combine-id: " + task.getCombine().getCombine_id() + "...... task.getType().toString(): " + task.getType().toString());
                // The delivery receivers check this stored waiting task before changing the step
                // text.
                Utility.setWaitingTask(mContext, task.getCombine().getCombine_id(), task.getType().toString());

                mProgressDialogTask = task;
                mProgressDialog.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog only for the step it belongs to. Callers usually pass a newly built
     * task, so a match depends on how Task.equals compares tasks. On a match with a visible
     * dialog, progress resets, the dialog closes and removeTask is called; otherwise only a
     * warning is logged.
     */
    @SuppressLint("LongLogTag")
    private void cancelProgressDialog(Task task) {
        LogUtil.i(TAG, "in cancelProgressDialog");
        try {
            // Skipped while the activity is finishing.
            if (((Activity) mContext).isFinishing()) {
                // do nothing
            } else {
                if (task.equals(mProgressDialogTask)) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        pdProgress = 0;
                        mProgressDialog.dismiss();
                        task.removeTask(task);
                        LogUtil.i(TAG, "in cancelProgressDialog. in if, task removed");
                    } else {
                        LogUtil.w(TAG, "in inner else in if, shouldn't have come here. Trying PD dismiss but not showing already");
                    }
                } else {
                    LogUtil.w(TAG, "in cancelProgressDialog. PD not canceled as tasks are different");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
