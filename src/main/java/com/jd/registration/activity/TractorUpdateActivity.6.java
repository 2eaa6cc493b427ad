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
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.util.List;

public class TractorUpdateActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = TractorUpdateActivity.class.getSimpleName();

    // widgets from machineUpdate
    private EditText mETSrNoMU, mEtHourMeterValMU;
    private EditText mEtTelDevNoTU;
    private TextView  mTvBottomMsgBoxMU;
    private Button mPairBtn;

    // members from machineUpdate
    private Context mContext;
    private Activity mActivity;
    private Tractor mSelectedTractor;
    private Handler mHandler;
    private Task mProgressDialogTask;
    private TractorDBUtils mTractorDBUtils;

    private ProgressDialog mProgressDialog;
    private String mDeviceNumber;
    private List<String> machineVersionArrayList;
    /**
     * Static, so the timer is shared by every instance of this activity rather than owned by one.
     */
    private static CountDownTimer mCountDownTimer ;
    private float pdProgress;
    public boolean IS_ULSD_SWITCH_ON;
    private String smsStatusMsg;
    private boolean FLAG_IS_RUNNING;
    private boolean CUST_REGISTER_SMS_DELIVERED;
    private Boolean FLAG_MSG_NOT_RECEIVED;
    private boolean FLAG_SMS_SENT;
    private BroadcastReceiver mTractorRegisteredBR;
    private SwitchCompat mSwitchFieldKit;
    private SwitchCompat mSwitchULSDFuelSender;
    private Boolean FLAG_BACK_NOT_ALLOWED;
    private static CountDownTimer mCountDownTimer15Sec;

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
                // Any edit clears the validation error shown on the serial number field.
                mETSrNoMU.setError(null);

            }
        });
    }

    private void enableAllFields() {
        mEtTelDevNoTU.setEnabled(true);
        mETSrNoMU.setEnabled(true);
        mPairBtn.setVisibility(View.VISIBLE);
    }

    //**************** back press handling ************************************
    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "in onBackPressed");
        // FLAG_BACK_NOT_ALLOWED is a Boolean object and is unboxed here, so it must have been
        // assigned before the first back press.
        if (FLAG_BACK_NOT_ALLOWED) {
            LogUtil.i(TAG, "in FLAG_BACK_NOT_ALLOWED");
            showPopUp();
        } else {
            LogUtil.i(TAG, "in onBackPressed.in else");
            super.onBackPressed();
        }
    }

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
                    // "Yes" retries pairing instead of leaving the screen.
                    pairClicked();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    custDialogSettingSave.dismiss();
                    Intent result = new Intent();
                    // "No" still returns RESULT_OK to the caller, even though pairing did not
                    // complete.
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
        LogUtil.i(TAG, "in startRegistrationCountdownTimer");
        try{
            // Waits up to two minutes for the registration reply, polling the shared response once
            // a second.
            mCountDownTimer = new CountDownTimer(120000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    FLAG_IS_RUNNING = true;
                    // The timer runs 120000 ms with 1000 ms ticks, so about 120 ticks; 120 ×
                    // 0.8333333 ≈ 100, which brings the horizontal bar to roughly full when the
                    // two minutes run out.
                    pdProgress = pdProgress + 0.8333333F;
                    mProgressDialog.setProgress((int) pdProgress);
                    // -1 means no reply has arrived yet. Any other value stops the wait. Only 1
                    // (success) and 0 (failure) update the tractor; any other value still cancels
                    // the timer with no status change.
                    if(ETController.Q1_RESPONSE_TRACTOR_REGISTER!=-1){
                        FLAG_MSG_NOT_RECEIVED = false;
                        if(ETController.Q1_RESPONSE_TRACTOR_REGISTER==1){
                            mSelectedTractor.setRegistration_status(1);
                            mSelectedTractor.setUnpair_status(0);
                            mSelectedTractor.setRegisterStatusWithDealer(2); // registration successful
                            mSelectedTractor.setISmsStatus(0);
                            mSelectedTractor.setI12SmsStatus(-1);
                            // A result below 1 means no row was updated. This is only logged, and
                            // the flow continues as if the save had succeeded.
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
                            mSelectedTractor.setRegistration_status(0);
                            if(mTractorDBUtils.updateTractor(mSelectedTractor)<1){
                                LogUtil.i(TAG, "in onTick. REGISTRATION_UNSUCCESSFUL status failed to update in DB");
                            }
                            setErrorIndicatingNotSuccessful();
                            // A failed reply blocks back navigation, so onBackPressed shows the
                            // retry/leave dialog instead of closing.
                            FLAG_BACK_NOT_ALLOWED = true;
                            LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made true");
                            TractorRegisterTask task = new TractorRegisterTask(mSelectedTractor);
                            cancelProgressDialog(task);
                            cancelTimer();
                            LogUtil.w(TAG, "in else. smsStatusMsg is "+smsStatusMsg);
                            mTvBottomMsgBoxMU.setText(smsStatusMsg);
                        }
                        // The timer is cancelled once from inside onTick and again from a posted
                        // Runnable. The posted cancel runs after this tick returns, so the timer
                        // stays stopped even if tick handling queues another message.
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
                    // Only a timeout with no reply is handled here. After a 1 or 0 reply the flag
                    // is false and onFinish does nothing.
                    if(FLAG_MSG_NOT_RECEIVED){
                        try {
                            // Unregistering first keeps the receiver from being registered twice.
                            // A failure to unregister, for example when it was never registered,
                            // is caught and logged, and registration still goes ahead.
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
                        setErrorIndicatingNotSuccessful();
                        // After a timeout, back is allowed again. After an explicit failure reply
                        // (the 0 branch), back stays blocked so showPopUp can offer a retry.
                        FLAG_BACK_NOT_ALLOWED = false;
                        LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false");
                        cancelTimer();
                        TractorRegisterTask task = new TractorRegisterTask(mSelectedTractor);
                        cancelProgressDialog(task);
                        // Separates "SMS delivered but the device never replied" from "SMS
                        // apparently never reached the device".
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
        // The selected list entry is compared against localized resource strings. The ULSD switch
        // is enabled only for the one_and_four_above entry, and an entry matching neither string
        // disables both switches.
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
        try {
            String mEtHoursVal = mEtHourMeterValMU.getText().toString().trim();
            // Decimal points are removed from the hour meter value, so "12.5" is sent as
            // "I10=125".
            mEtHoursVal = mEtHoursVal.replace(".", "");
            // Both PendingIntents use request code 0. They remain distinct only because their
            // action strings differ.
            PendingIntent sentI = PendingIntent.getBroadcast(mContext, 0, new Intent("BROADCAST_SMS_SENT_I"), 0);
            PendingIntent deliveredI = PendingIntent.getBroadcast(mContext, 0, new Intent("BROADCAST_SMS_DELIVER_I"), 0);
            String message = "I10=" + mEtHoursVal;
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
            LogUtil.v(TAG, "in sendISMS. sending I12");
            PendingIntent sentI12 = PendingIntent.getBroadcast(mContext, 0, new Intent("BROADCAST_SMS_SENT_I12"), 0);
            PendingIntent deliveredI12 = PendingIntent.getBroadcast(mContext, 0, new Intent("BROADCAST_SMS_DELIVER_I12"), 0);
            // The ULSD switch state is sent as a single digit, "I12=1" when on and "I12=0" when
            // off.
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
        LogUtil.i(TAG, "in showProgressDialog");
        try {
            // This cast requires mContext to be an Activity. If the activity is finishing, no
            // dialog is created and the task is not recorded.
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
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setProgressPercentFormat(null);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setTitle(mContext.getString(R.string.progress_dialog_title));
                LogUtil.i(TAG, "in showProgressDialog. id: " + task.getMachine().getTractor_id() + "...... task.getType().toString(): " + task.getType().toString());
                // The tractor id and task type are passed on so the pending task can be matched
                // when its reply arrives.
                Utility.setWaitingTask(mContext, task.getMachine().getTractor_id(), task.getType().toString());
                // Remembered so cancelProgressDialog closes the dialog only for the same task.
                mProgressDialogTask = task;

                mProgressDialog.show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void cancelProgressDialog(final Task task) {
        LogUtil.i(TAG, "in cancelProgressDialog");
        try {
            if (!((Activity) mContext).isFinishing()) {
                // The dialog closes only when the given task equals the one it was opened for.
                // Otherwise it stays open and the task is not removed.
                if (task.equals(mProgressDialogTask)) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        // The progress counter is reset here so the next dialog's bar starts from
                        // zero.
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
        // The flag is reset before each 15 s wait. Unless it becomes true before the timer ends,
        // the bottom box reports that the data was not sent and the dialog for this task is
        // closed.
        FLAG_SMS_SENT = false;
        mCountDownTimer15Sec = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Cancelled at finish so this timer instance does nothing further.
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
        boolean isSIMState_NETWORK_READY_FLAG = false;

        TelephonyManager telecomManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Before Android O, a ready SIM alone counts as available. From O onward, the service
        // state must also be in service, which needs READ_PHONE_STATE.
        if (telecomManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // The permission is requested asynchronously, so this call returns false. The
                    // check has to run again after the permission is granted.
                    requestReadPhoneState();
                } else {
                    if (telecomManager.getServiceState().getState() == ServiceState.STATE_IN_SERVICE) {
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
        // 92 identifies this request in the permission result callback.
        ActivityCompat.requestPermissions(mActivity, permissionRequest, 92);
    }

    //************************CUSTOMISED DIALOG Network checker ************************************
    private void showCustNetworkDialog(Context context, String strMessage, int typeDataNetwork) {
        LogUtil.i(TAG, "in showCustNetworkDialog");

        final Dialog custDialogDataConn = new Dialog(context);
        custDialogDataConn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custDialogDataConn.setContentView(R.layout.data_conn_on_dialog);
        custDialogDataConn.show();

        final Button mButton_dataConnOk = (Button) custDialogDataConn.findViewById(R.id.btn_no);
        final Button mButton_dataConnYes = (Button) custDialogDataConn.findViewById(R.id.btn_yes);
        TextView msg = (TextView) custDialogDataConn.findViewById(R.id.tv_dialog);
        // Width 0 lets the layout weight decide the button width. Weight 2 lets the single OK
        // button take the row when "yes" is hidden.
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
        mButton_dataConnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custDialogDataConn.dismiss();
                try {
                    // 999 identifies the settings result. If the settings screen cannot be opened,
                    // navigateToSettings is tried instead.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 999);
                    navigateToSettingForDataConnection();
                } catch (Exception e) {
                    LogUtil.e(TAG, "Not able to start data connection");
                    e.printStackTrace();
                    navigateToSettings();
                }
            }
        });
    }


}
