package com.jd.registration.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSUtils;
import com.jd.registration.task.DealerRegisterTaskTractor;
import com.jd.registration.task.TractorRegisterTask;
import com.jd.registration.task.TractorUnRegisterTask;
import com.jd.registration.utils.DateTimeUtils;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for editing a tractor record and re-pairing it by SMS. SMS sent and delivered results
 * come back through the public receivers, and registration outcomes come through the
 * LocalBroadcastManager receivers.
 */
public class TractorUpdateActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = TractorUpdateActivity.class.getSimpleName();

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private Resources mResources;
    private Handler mHandler;

    /**
     * Static, so it is shared by every instance of this activity. FLAG_IS_RUNNING is per instance
     * and guards each cancel.
     */
    private static CountDownTimer mCountDownTimer;
    private boolean FLAG_IS_RUNNING;

    private EditText mETSrNoMU;
    private EditText mEtTelDevNoTU;

    private Button mPairBtn;

    private String mSerialNumber;
    private String mDeviceNumber;
    private String selectedMachineVersion;

    private TractorDBUtils mTractorDBUtils;
    private CustomerDBUtils mCustomerDBUtils;
    private Tractor mSelectedTractor;
    private ArrayList<String> mAllCustPhoneNumbers;
    private List<String> mAllMachinesSerialNumbers;
    private List<String> mAllMachinesDeviceNumbers;

    private BroadcastReceiver
            mTractorRegisteredBR, mDealerRegisteredBR, mISuccessBR, mDealerRegisteredBR_BeforeI12, mI12SuccessBR,
            mIReceivedWrongHMVBR, mI12ReceivedWrongHMVBR, mI12FailBR;

    private Runnable mMyRunnable;

    public BroadcastReceiver smsSentReceiverCust;
    public BroadcastReceiver smsDeliverCust;
    public BroadcastReceiver smsSentReceiverDealer;
    public BroadcastReceiver smsDeliverDealer;
    public BroadcastReceiver smsSentI10;
    public BroadcastReceiver smsDeliverI10;
    public BroadcastReceiver smsSentDealer_BeforeI12;
    public BroadcastReceiver smsDeliverDealer_BeforeI12;
    public BroadcastReceiver smsSentI12;
    public BroadcastReceiver smsDeliverI12;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 98 is handled. Results for any other code are ignored.
        switch (requestCode) {
            case 98: {
                // An empty grantResults array counts as a denial, so the activity finishes rather
                // than pairing without SMS permission.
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

    private void showRequirePermissionPopUp() {
        try {
            LogUtil.i(TAG, "in showRequirePermissionPopUp");
            final Dialog custDialogRequirePermission = new Dialog(mContext);
            custDialogRequirePermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custDialogRequirePermission.setContentView(R.layout.require_permission_dialog);

            TextView tvDialogMessage = (TextView) custDialogRequirePermission.findViewById(R.id.tv_dialog_message);

            tvDialogMessage.setText(mContext.getString(R.string.require_permission_text));

            custDialogRequirePermission.show();

            // The view with id btn_no_iam_sure asks for the permission again, and btn_yes_retry
            // closes the activity.
            Button btnYesLock = (Button) custDialogRequirePermission.findViewById(R.id.btn_no_iam_sure);
            Button btnNoNotSure = (Button) custDialogRequirePermission.findViewById(R.id.btn_yes_retry);

            btnYesLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog YES clicked" );
                    custDialogRequirePermission.dismiss();
                    requestPermission();
                }
            });
            btnNoNotSure.setOnClickListener(new View.OnClickListener() {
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
     * Returns true only when updateTractor reports 1 or more. Zero, a negative value or any
     * exception all count as failure.
     */
    private boolean updateTractorInDb() {
        try {
            LogUtil.i(TAG, "in updateTractorInDb");

            long addedTractorID = mTractorDBUtils.updateTractor(mSelectedTractor);

            if (addedTractorID < 1) {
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
     * The serial number is checked first. If both serial and device numbers already exist, only
     * the device field is flagged, with the combined message. If neither is found, no toast or
     * field error is shown and only the log line is written.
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
     * Appends to mAllCustPhoneNumbers without clearing it, so calling this twice lists each number
     * twice. The list must already exist. A null result from the database adds nothing.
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
     * Each call sends one SMS step, chosen from the statuses stored on the tractor. A status
     * counts as done only when it is exactly 1. For the one_and_four_above version the order is:
     * dealer Q1 first, then I12, then customer Q1. Every other version goes straight to customer
     * Q1.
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

            // Reached only when the chosen send did not throw. Otherwise both fields stay
            // editable.
            mEtTelDevNoTU.setEnabled(false);
            mETSrNoMU.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendQ1SmsForDealerNoPairTractor_BeforeI12() {
        try {
            LogUtil.v(TAG, "in sendQ1SmsForDealerNoPairTractor_BeforeI12. in dealer pair not complete");
            // if reached here means dealer pair not completed. So pair with dealer.
            //SEND Q1 to dealer
            Intent intentSend = new Intent("BROADCAST_SMS_SENT_DEALER_BeforeI12");
            // These action strings must match the IntentFilters registered in onStart, or the sent
            // and delivered results never arrive. Every PendingIntent here uses request code 0, so
            // only the action string tells them apart.
            PendingIntent pendingIntentSMSSend = PendingIntent.getBroadcast(mContext, 0, intentSend, 0);

            Intent intentDelv = new Intent("BROADCAST_SMS_DELIVER_DEALER_BeforeI12");
            final PendingIntent pendingIntentSMSDelv = PendingIntent.getBroadcast(mContext, 0, intentDelv, 0);

            // Message layout is "Q1=" then dealer number, date, time without seconds and time
            // zone, separated by commas.
            String smsMessage = "Q1=" +
                    Utility.getDealerNoInSharedPrefs(mContext) + ","
                    + DateTimeUtils.getCurrentDate() + ","
                    + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + ","
                    + DateTimeUtils.getCurrentTimeZone();

            String tel_device_no = mSelectedTractor.getTele_device_no();

            SMSUtils.sendSMS(tel_device_no, null, smsMessage, pendingIntentSMSSend, pendingIntentSMSDelv);

            // The progress dialog and the timer are given the same task object as the SMS step
            // they track.
            DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mSelectedTractor);
            showProgressDialog(dealerRegisterTaskTractor, mContext.getString(R.string.registering_with_dealer));
            startCountDownTimer15Sec(dealerRegisterTaskTractor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same message as the BeforeI12 variant. Only the actions differ, so the results reach
     * smsSentReceiverDealer and smsDeliverDealer instead.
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

    private void sendQ1SmsForCustNoToPairTractor() {
        try {
            LogUtil.v(TAG, "in sendQ1SmsForCustNoToPairTractor");

            //SEND Q1 to customer.
            Intent intentSend = new Intent("BROADCAST_SMS_SENT_CUST");
            PendingIntent pendingIntentSMSSend = PendingIntent.getBroadcast(mContext, 0, intentSend, 0);

            Intent intentDelv = new Intent("BROADCAST_SMS_DELIVER_CUST");
            final PendingIntent pendingIntentSMSDelv = PendingIntent.getBroadcast(mContext, 0, intentDelv, 0);

            // Same layout as the dealer Q1, with the customer phone number in place of the dealer
            // number.
            String smsMessage = "Q1=" +
                    mSelectedTractor.getCust_phone_no() + ","
                    + DateTimeUtils.getCurrentDate() + ","
                    + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + ","
                    + DateTimeUtils.getCurrentTimeZone();

            LogUtil.v(TAG, "in sendQ1SmsForCustNoToPairTractor. sending SMS: " + smsMessage);

            String tel_device_no = mSelectedTractor.getTele_device_no();

            // The SMS goes out before the unregister check below. If that check throws, no dialog
            // or timer is started for the message already sent.
            SMSUtils.sendSMS(tel_device_no, null, smsMessage, pendingIntentSMSSend, pendingIntentSMSDelv);

            // A customer number of zeros means the tractor is being unregistered
            if (mSelectedTractor.getCust_phone_no().contains("0000000000")) {
                // The test uses contains, so any number holding ten consecutive zeros takes this
                // path, not only an all-zero one.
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

    private void addTextWatcherToEditTextTeleDeviceNumberEditText() {
        mEtTelDevNoTU.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                // this space intentionally left blank
            }

            // Any edit clears the error on the device number field, including a duplicate error
            // set by checkWhyUpdateFailed.
            public void afterTextChanged(Editable s) {
                mEtTelDevNoTU.setError(null);
            }
        });
    }

    private void clearErrorIndicatingNotSuccessful() {
        mEtTelDevNoTU.setError(null);
        mETSrNoMU.setError(null);
    }

    /**
     * Marks both fields, since a failed pairing is not tied to either one alone.
     */
    private void setErrorIndicatingNotSuccessful() {
        mEtTelDevNoTU.setError(mResources.getString(R.string.not_registered_label));
        mETSrNoMU.setError(mResources.getString(R.string.not_registered_label));
    }

    /**
     * Cancels now and again later from mHandler's queue, each time only if FLAG_IS_RUNNING is set.
     * This method does not reset the flag.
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
        // Disabled first so no new pairing can start during the 5000 ms wait before mMyRunnable
        // runs.
        mPairBtn.setEnabled(false);
        LogUtil.i(TAG, "in finishActivityAfterSomeTime");
        mHandler.postDelayed(mMyRunnable, 5000);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            LogUtil.i(TAG, "in inOnStart. all 4 Cust-Dealer sent-deliver Registered");
            // Every action string must match the Intent actions used when the SMS is sent. The I10
            // receivers listen on BROADCAST_SMS_SENT_I and BROADCAST_SMS_DELIVER_I.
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

    @Override
    public void onStop() {
        super.onStop();
        try {
            LogUtil.i(TAG, "in onStop. all 4 Cust-Dealer sent-deliver unRegistered");
            // Mirrors onStart, so SMS sent and delivered results are received only while the
            // activity is started.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LogUtil.i(TAG, "in onDestroy. mTractorRegisteredBR, mTractorRegisteredBR mISuccessBR mIReceivedWrongHMVBR " +
                    "mI10FailBR unRegistered");
            // These receivers are released only here, so registration outcomes are still received
            // while the activity is stopped.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mTractorRegisteredBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDealerRegisteredBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDealerRegisteredBR_BeforeI12);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mISuccessBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI12SuccessBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mIReceivedWrongHMVBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI12ReceivedWrongHMVBR);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mI12FailBR);

            // Dismissed so the dialog's window is not left attached to a destroyed activity.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                LogUtil.d(TAG, "in onDestroy. mProgressDialog.dismiss calling");
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
