package com.jd.registration.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSUtils;
import com.jd.registration.task.I10TaskTractor;
import com.jd.registration.task.I12TaskTractor;
import com.jd.registration.task.Task;
import com.jd.registration.task.TractorRegisterTask;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class TractorAddActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = TractorAddActivity.class.getSimpleName();
    private TextView mTvBottomMsgBoxMA;
    private Button mPairBtn;
    private EditText mEtTelDeviceNoTA, mEtSrNo, mEtHourMeterValMA;
    private CheckBox mCheckBoxAlreadyPair;
    private SwitchCompat mSwitchFactoryKitMA, mSwitchULSDFuelSender;
    private boolean IS_FACTORY_FITTED = true, CUST_REGISTER_SMS_DELIVERED = false, FLAG_BACK_NOT_ALLOWED = true, FLAG_MSG_NOT_RECEIVED = false, FLAG_IS_RUNNING = false;
    public boolean IS_ULSD_SWITCH_ON = false;
    private CountDownTimer mCountDownTimer, mCountDownTimer15Sec;
    private ProgressDialog mProgressDialog;
    private Handler mHandler;
    private float pdProgress;
    private Context mContext;
    private Activity mActivity;
    private Task mProgressDialogTask;
    private TractorDBUtils mTractorDBUtils;
    private Tractor mCreatedTractor;
    private List<String> machineVersionArrayList = new ArrayList<>();
    private String smsStatusMsg;
    private boolean FLAG_SMS_SENT = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All receivers are unregistered inside one try block. If one call throws, the later ones
        // and the dialog dismissal are skipped.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mTractorRegisteredBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDealerRegisteredBRTractor);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI10SuccessBRTractor);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mIReceivedWrongHMVBRTractor);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDealerRegisteredBR_BeforeI12);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDealerRegisteredBR_BeforeI12);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI12SuccessBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI12ReceivedWrongHMVBRTractor);
            LogUtil.i(TAG, "in onDestroy. mTractorRegisteredBR & mDealerRegisteredBR mISuccessBR mIReceivedWrongHMVBR unRegistered");
            // A dialog still showing is dismissed so it does not outlive the activity's window.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                LogUtil.d(TAG, "in onDestroy. mProgressDialog.dismiss calling");
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
                // Any edit clears the validation error shown on the field.
                mEtTelDeviceNoTA.setError(null);
            }
        });
    }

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
                // Any edit clears the validation error shown on the field.
                mEtSrNo.setError(null);
            }
        });
    }

    private void cancelTimer() {
        LogUtil.i(TAG, "in cancelTimer");
        try {
            // Cancels now and again after the current main-thread callback. Calling it before the
            // first tick leaves the registration timer running.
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
        // The hour meter value can be edited only when the kit is not factory fitted.
        if (!IS_FACTORY_FITTED) {
            mEtHourMeterValMA.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "in onBackPressed");
        // While registration is not confirmed, back asks the user first instead of leaving.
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
            // The dialog is not shown while the activity is finishing. This relies on mContext
            // being this Activity.
            if (!((Activity) mContext).isFinishing()) {
                final Dialog custDialogSettingSave = new Dialog(mContext);
                custDialogSettingSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
                custDialogSettingSave.setContentView(R.layout.save_dialog_back_press);
                final TextView dialogDesign = (TextView) custDialogSettingSave.findViewById(R.id.tv_dialog);
                dialogDesign.setText(mContext.getString(R.string.machine_back_pressed_pop_up_label));
                custDialogSettingSave.show();
                Button yes = (Button) custDialogSettingSave.findViewById(R.id.btn_yes_setting_save);
                Button no = (Button) custDialogSettingSave.findViewById(R.id.btn_no_setting_save);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        custDialogSettingSave.dismiss();
                        // Yes runs pairing again instead of leaving. No returns RESULT_CANCELED to
                        // the caller and closes the screen.
                        pairClickedTractor();
                    }
                });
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

    private void startCountDownTimer15Sec(final Task task) {
        // Reset so a send from an earlier attempt does not count for this one. If it is still
        // false after 15 seconds, the send is treated as failed.
        FLAG_SMS_SENT = false;
        mCountDownTimer15Sec = new CountDownTimer(15000, 1000) {

            public void onTick(long millisUntilFinished) {
                //Do nothing.
            }

            // The 15-second timer only acts on finish. Its ticks are ignored.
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
        mCountDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // Each one-second tick of the 120-second timer adds 100/120 of a percent, so
                    // the bar reaches about 100 on the last tick. After 60 ticks pdProgress is
                    // 50.0. The float is truncated when set, so 0.83 shows as 0.
                    pdProgress = pdProgress + (100f / (120f));
                    mProgressDialog.setProgress((int) pdProgress);
                    // Set on the first tick. Until then cancelTimer does not touch
                    // mCountDownTimer.
                    FLAG_IS_RUNNING = true;
                    // A value of -1 means no reply has arrived yet. Any other value ends the wait
                    // on this tick.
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
                            // A failed database update is only logged. The screen still moves on
                            // as if it was stored.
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
                            // After a failed reply, pairing is enabled again and back still asks
                            // before leaving.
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
                        // The second cancel is posted so it runs after this tick has returned.
                        // That stops the timer even if the cancel made inside the callback does
                        // not take effect.
                        mCountDownTimer.cancel();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCountDownTimer.cancel();
                            }
                        });
                    }//If a response was received
                    else {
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
                // The work here runs only if the last tick still saw no reply. If a reply was
                // handled, the timer was already cancelled.
                if (FLAG_MSG_NOT_RECEIVED) {
                    mCreatedTractor.setRegistration_status(0);
                    final long result = mTractorDBUtils.updateTractor(mCreatedTractor);
                    if (result < 1) {
                        LogUtil.i(TAG, "Registration status failed to update on DB");
                    }
                    setErrorIndicatingNotSuccessful();
                    mPairBtn.setEnabled(true);
                    mCheckBoxAlreadyPair.setEnabled(true);
                    // After a timeout, back no longer shows the retry pop-up and leaves directly.
                    FLAG_BACK_NOT_ALLOWED = false;
                    cancelTimer();
                    //to stop progress dialog
                    final Task task = new TractorRegisterTask(mCreatedTractor);
                    cancelProgressDialogTractor(task);
                    // The message depends on whether a delivery report came in for the customer
                    // register SMS.
                    if (CUST_REGISTER_SMS_DELIVERED) {
                        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                    } else {
                        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.out_of_coverage_label_tractor));
                    }
                }
            }
        }.start();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The position i indexes machineVersionArrayList, so that list must be in the same order
        // as the spinner's adapter.
        Log.i(TAG, "in onItemSelected of machinVersionSpinner (Selected Version) : " + (machineVersionArrayList.get(i)));
        // For the zero-to-three version, the ULSD fuel sender is disabled and turned off. For
        // one-and-four-and-above both switches are enabled. Any other entry disables both
        // switches, clears them and hides the hour meter.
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

    private void sendI10SMSTractor() {
        try {
            String hourMeterVal = mEtHourMeterValMA.getText().toString().trim();
            // All dots are removed, not just the first one. "12.5" is sent as I10=125, and "1.2.3"
            // as I10=123.
            if (hourMeterVal.contains(".")) {
                hourMeterVal = hourMeterVal.replace(".", "");
            }
            // for broadcast after Send
            final Intent smsSentIntent = new Intent("SMS_SENT_I_TRACTOR");
            // Both PendingIntents use request code 0. They stay distinct only because their
            // actions differ.
            final PendingIntent sentPendingIntent = PendingIntent.getBroadcast(mContext, 0, smsSentIntent, 0);
            final Intent smsDeliverIntent = new Intent("SMS_DELIVER_I_TRACTOR");
            final PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(mContext, 0, smsDeliverIntent, 0);
            String hmValQuerySMS = "I10=" + hourMeterVal;
            SMSUtils.sendSMS(mCreatedTractor.getTele_device_no(), null, hmValQuerySMS, sentPendingIntent, deliverPendingIntent);
            final Task task = new I10TaskTractor(mCreatedTractor);
            showProgressDialogTractor(task, mContext.getString(R.string.sending_information));
            startCountDownTimer15Sec(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendI12SMSTractor() {
        LogUtil.v(TAG, "in sendI12SMS");
        final Intent smsSentIntent = new Intent("SMS_SENT_I12_AFTER_Q1_TRACTOR");
        final PendingIntent sentPendingIntent = PendingIntent.getBroadcast(mContext, 0, smsSentIntent, 0);
        final Intent smsDeliverIntent = new Intent("SMS_DELIVER_I12_AFTER_Q1_TRACTOR");
        final PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(mContext, 0, smsDeliverIntent, 0);
        String querySMS;
        // The ULSD switch picks the payload: on sends I12=1, off sends I12=0.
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
                // The user cannot dismiss this dialog. Only the timers and the reply handling
                // close it, so each path that shows it must also cancel it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgress(0);
                // Null formats hide the numeric and percent text and leave only the bar.
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setProgressPercentFormat(null);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setTitle(mContext.getString(R.string.progress_dialog_title));
                LogUtil.i(TAG, "in showProgressDialog. id: " + task.getMachine().getTractor_id()
                        + "...... task.getType().toString(): " + task.getType().toString());
                // The waiting task is stored by tractor id and task type before the dialog shows.
                Utility.setWaitingTask(mContext, task.getMachine().getTractor_id(), task.getType().toString());
                mProgressDialogTask = task;
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelProgressDialogTractor(Task task) {
        LogUtil.i(TAG, "in cancelProgressDialogTractor");
        try {
            if (!((Activity) mContext).isFinishing()) {
                // Only the task that opened the current dialog may close it. A late timer for an
                // older task then leaves a newer dialog open.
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

    private boolean isNetworkAvailable() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns true only if the SIM is ready. On API 26 and above, READ_PHONE_STATE must also
        // be granted and the service state must be in service. Below API 26 a ready SIM is enough.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // A missing permission is requested and false is returned at once. The caller
                    // has to try again after the user grants it.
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
        ActivityCompat.requestPermissions(mActivity,
                                          new String[]{Manifest.permission.READ_PHONE_STATE},
                                          92);
    }
}
