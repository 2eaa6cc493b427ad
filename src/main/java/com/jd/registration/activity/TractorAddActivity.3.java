package com.jd.registration.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.task.DealerRegisterTaskTractor;
import com.jd.registration.task.I10TaskTractor;
import com.jd.registration.task.I12TaskTractor;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

/**
 * Adds a tractor and registers it over SMS in up to three messages: dealer registration, I10 and
 * I12. Each message has one receiver for the "sent" result and one for the "delivered" result. The
 * receivers are public fields so they can be registered with the matching PendingIntents.
 */
public class TractorAddActivity extends AppCompatActivity implements
		AdapterView.OnItemSelectedListener {

	private Handler mHandler;
	private Context mContext;
	private Activity mActivity;
	private Resources mResources;
	private final static String TAG = TractorAddActivity.class
			.getSimpleName();
	private Tractor mCreatedTractor;
	private TractorDBUtils mTractorDBUtils;
	/**
	 * Starts true; the ULSD step texts are chosen only when this is false and IS_ULSD_SWITCH_ON is
	 * true.
	 */
	private boolean IS_FACTORY_FITTED = true;
	private boolean DEALER_REGISTER_SMS_DELIVERED = false;
	private boolean DEALER_REGISTER_SMS_DELIVERED_BeforeI12 = false;
	private boolean I10_SMS_DELIVERED = false;
	private boolean I12_SMS_DELIVERED = false;
	
	
	/**
	 * Handles the "sent" report for the dealer registration SMS that goes out before I12. Only
	 * RESULT_OK moves the flow on. The listed radio errors end the attempt and show their message
	 * in the bottom box.
	 */
	public BroadcastReceiver smsSentReceiverDealer_BeforeI12 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext,
				Intent paramAnonymousIntent) {
			// The task is built on every report but is used only on the failure paths, where it is
			// handed to cancelProgressDialogTractor.
			DealerRegisterTaskTractor task = new DealerRegisterTaskTractor(mCreatedTractor);
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				
				FLAG_SMS_SENT = true;
				// Once the SMS has left the device, the 15 second timer is stopped so it cannot
				// fire while the pairing task runs.
				if (mCountDownTimer15Sec != null) {
					mCountDownTimer15Sec.cancel();
				}
				
				LogUtil.v(TAG,"in smsSentReceiverDealer. RESULT_OK in smsSentReceiverDealer");
				// Cleared for each new send, so only a delivery report for this message can set it
				// true again.
				DEALER_REGISTER_SMS_DELIVERED_BeforeI12 = false;
				// The shared dealer registration response is reset to 0 before the pairing task
				// starts.
				ETController.Q1_RESPONSE_DEALER_REGISTER = 0;
				AsyncPairWithDealer_BeforeI12 asyncPairWithN = new AsyncPairWithDealer_BeforeI12();
				asyncPairWithN.execute();
				if (Constants.FLAG_SHOW_STEPS) {
					mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration)+" - "+mContext.getString(R.string.sms_step1_complete));
				}
				break;
			// Every listed error does the same three things: close the progress dialog, stop the
			// timer and show a status text. Only the text differs.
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
			// Any other result code marks the SMS as unsent but leaves the dialog and the timer
			// running.
			default:
				FLAG_SMS_SENT = false;
				break;
			}

		}
	};

	/**
	 * Delivery reports only set a flag and update the step text. RESULT_CANCELED and unknown codes
	 * are just logged and change no state.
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
				// The step text is updated only while the dialog is still showing and a waiting
				// task is stored for this tractor. A late report after the flow has ended then
				// leaves the UI alone.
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
	 * Same as the pre-I12 delivery receiver, but it sets DEALER_REGISTER_SMS_DELIVERED instead.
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
	 * "Sent" report for the I10 SMS. It follows the same rules as the dealer receiver but starts
	 * AsyncI10SMSTractor, and its failure paths hand an I10TaskTractor to
	 * cancelProgressDialogTractor.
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
				// Reset on each successful send, so only the delivery report for this send can set
				// it true.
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
	 * "Sent" report for the I12 SMS. On success it resets the delivered flag and the controller's
	 * I12 status before starting AsyncI12SMS.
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
				// -1 is written before the I12 task starts, so the task begins from this value
				// rather than a status left by an earlier run.
				ETController.getInstance().setFlagI12Status(-1);
				AsyncI12SMS asyncI12SMS = new AsyncI12SMS();
				asyncI12SMS.execute();
				if (Constants.FLAG_SHOW_STEPS) {
					// With the ULSD switch on and the unit not factory fitted, the step text uses
					// sending_information2 here. The delivery receiver uses sending_information1
					// for the same case.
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
					// Same condition as in smsSentI12, but this branch shows sending_information1.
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

	private String smsStatusMsg;
	private TextView mTvBottomMsgBoxMA;
	private CountDownTimer mCountDownTimer15Sec;
	private ProgressDialog mProgressDialog = null;
	private ETController mETController;
	private Customer mSelectedCustomer;
	public boolean IS_ULSD_SWITCH_ON = false;
	/**
	 * Set true only by a RESULT_OK "sent" report. Every other result code sets it false.
	 */
	private boolean FLAG_SMS_SENT = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup closes the activity instead of leaving it half built.
		try {
			setContentView(R.layout.tractor_add_layout);
			mContext = this;
			mActivity = this;
			mETController = ETController.getInstance();
			mHandler = new Handler();
			mResources = mContext.getResources();
			// The customer comes from a static field on ETController and must be set before this
			// activity starts.
			mSelectedCustomer = ETController.SELECTED_TRACTOR_BELONGS_TO_CUSTOMER;
			mTractorDBUtils = TractorDBUtils.getInstance(mContext);
			// Resets a global default on every creation. Every class that reads
			// Constants.HMV_Default_value sees the new value.
			Constants.HMV_Default_value = 1;
			
			initUI();
			
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

}
