package com.jd.registration.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.model.Tractor;
import com.jd.registration.task.DealerRegisterTaskTractor;
import com.jd.registration.task.I10TaskTractor;
import com.jd.registration.task.I12TaskTractor;
import com.jd.registration.task.TractorRegisterTask;
import com.jd.registration.task.TractorUnRegisterTask;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

/**
 * <h1>Add Tractor Activity</h1> This Activity
 * shows the created Tractor and runs its registration.
 */
public class TractorAddActivity extends AppCompatActivity  implements
		AdapterView.OnItemSelectedListener {

  private static final String TAG = TractorAddActivity.class.getSimpleName();
  private Context mContext;

  private Tractor mCreatedTractor;
  /**
   * Starts true. Only the unpaired receiver clears it.
   */
  private boolean FLAG_BACK_NOT_ALLOWED = true;
  /**
   * Timer used for SMS sent
   */
  private CountDownTimer mCountDownTimer15Sec;

  /**
   * Set true on any RESULT_OK sent report and false on every other result code, for both the
   * customer SMS and the dealer SMS.
   */
  private boolean FLAG_SMS_SENT = false;
  private boolean CUST_REGISTER_SMS_DELIVERED = false;
  private boolean DEALER_REGISTER_SMS_DELIVERED = false;

  private String smsStatusMsg;

  private ProgressDialog mProgressDialog;


  /**
   * TextView used to display message here like if registration failed then a
   * message is set in this text view
   */
  private TextView mTvBottomMsgBoxMA;


  /**
   * Receives the machine unpaired broadcast. If it is for the created tractor,
   * waiting stops and the activity is finished after a delay.
   */
  private BroadcastReceiver mTractorUnpairedBR = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String s = intent.getAction();
      // equalsIgnoreCase returns false for a null action, so such an intent falls through to the
      // warning log.
      if ("com_jd_dealer.ACTION_MACHINE_UNPAIRED".equalsIgnoreCase(s)) {
        LogUtil.i(TAG,
            "in onReceive() of mQ1Received in ACTION_TRACTOR_REGISTERED BroadcastReceiver. intent: "
                + intent);
        try {
          if(intent.getExtras() != null) {
            int unpairedTractorId = intent.getExtras()
                .getInt("KEY_UNREGISTERED_MACHINE_ID");
            // Only a broadcast for the created tractor is acted on. A bundle without the key
            // yields 0 from getInt, so a tractor whose id is 0 would also match.
            if (mCreatedTractor.getTractor_id() == unpairedTractorId) {
              TractorUnRegisterTask task = new TractorUnRegisterTask(mCreatedTractor);
              cancelTimer();
              cancelProgressDialogTractor(task);

              // Back navigation stays blocked from creation until the tractor is reported
              // unpaired.
              FLAG_BACK_NOT_ALLOWED = false;
              LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false");
              // The delayed finish is queued before the toast, so the toast shows while the
              // activity is still alive.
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
            // Unregisters after the first matching failure, so a repeated broadcast for this
            // tractor is not handled twice.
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
   * Receives the I12 failure broadcast and hands it to handleI12Fail when it is for the created
   * tractor, then stops listening.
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
          // A missing extras bundle is only logged; the activity keeps waiting.
          if(intent.getExtras() != null) {
            int unregisteredTractorId = intent.getExtras()
                .getInt("KEY_UNREGISTERED_MACHINE_ID");
            if (mCreatedTractor.getTractor_id() == unregisteredTractorId) {
              I12TaskTractor i12Task = new I12TaskTractor(mCreatedTractor);
              handleI12Fail(i12Task);
              // Unregisters after handling, so later I12 failures for this tractor are ignored.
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
   * Receives the wrong-HMV broadcast for I12 and hands it to handleI12ReceivedWrongHMV when it is
   * for the created tractor.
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
            // Unlike the fail receivers, this one stays registered, so every matching broadcast
            // calls the handler again.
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
        // The result is set before finish() so the caller receives RESULT_OK with an empty intent.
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
      // Built for every result code, but only the failure branches pass it to
      // cancelProgressDialogTractor.
      TractorRegisterTask task = new TractorRegisterTask(mCreatedTractor);
      switch (getResultCode()) {
        case Activity.RESULT_OK:
          FLAG_SMS_SENT = true;
          // The sent result arrived, so the send timer is stopped before it can fire.
          if (mCountDownTimer15Sec != null) {
            mCountDownTimer15Sec.cancel();
          }
          LogUtil.i(TAG, "in smsSentReceiverCustTractor. in RESULT_OK in sms Sent for Cust register");
          // Set just before the registration countdown starts. The dealer path sets its own field
          // to 0 rather than -1.
          ETController.Q1_RESPONSE_TRACTOR_REGISTER = -1;
          startRegistrationCountdownTimerTractor();
          try {
            // Unregistering first keeps each receiver registered only once if another RESULT_OK
            // arrives for a resent SMS.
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
          // Cleared after the sent report. smsDeliverCustTractor sets it back to true when the
          // delivery report comes in.
          CUST_REGISTER_SMS_DELIVERED = false;
          if (Constants.FLAG_SHOW_STEPS) {
            mProgressDialog.setMessage(mContext.getString(R.string.customer_registration)
                + " - " + mContext.getString(R.string.sms_step1_complete));
          }
          break;
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
          FLAG_SMS_SENT = false;
          smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
          LogUtil.i(TAG, "in smsSentReceiverCust. in RESULT_ERROR_GENERIC_FAILURE. SMS not sent");
          // On each send failure, waiting stops: the dialog and timer are cancelled, and the
          // reason goes both to smsStatusMsg and the bottom message box.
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
        // Any other result code only clears FLAG_SMS_SENT. The dialog, the timer and the message
        // box are left as they are.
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
          // The step text changes only while the dialog is up and a waiting task is still recorded
          // for this tractor, so a late delivery report does not overwrite a finished state.
          if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing()
              && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mCreatedTractor.getTractor_id()))) {
            mProgressDialog.setMessage(mContext.getString(R.string.customer_registration)
                + " - " + mContext.getString(R.string.sms_step2_complete));
          }
          break;
        // A failed delivery is only logged. CUST_REGISTER_SMS_DELIVERED keeps its last value.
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
      DealerRegisterTaskTractor task = new DealerRegisterTaskTractor(mCreatedTractor);
      switch (getResultCode()) {
        case Activity.RESULT_OK:
          FLAG_SMS_SENT = true;
          if (mCountDownTimer15Sec != null) {
            mCountDownTimer15Sec.cancel();
          }
          LogUtil.i(TAG, "in smsSentReceiverDealerTractor. RESULT_OK in smsSentReceiverDealer");
          // Cleared here so a delivery report from an earlier send is not counted for this one.
          DEALER_REGISTER_SMS_DELIVERED = false;
          // Set before pairing starts, so the pairing step begins from this value.
          ETController.Q1_RESPONSE_DEALER_REGISTER = 0;
          // Pairing with the dealer starts only once the dealer SMS is reported sent.
          new AsyncPairWithDealerTractor().execute();
          if (Constants.FLAG_SHOW_STEPS) {
            mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration)
                + " - " + mContext.getString(R.string.sms_step1_complete));
          }
          break;
        // Dealer send failures are handled like the customer ones: the dialog and timer are
        // cancelled and the reason is shown.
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
        // Other result codes only clear FLAG_SMS_SENT and leave the dialog and timer running.
        default:
          FLAG_SMS_SENT = false;
          break;
      }
    }
  };
}
