package com.jd.registration.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Tractor;
import com.jd.registration.task.DealerRegisterTaskTractor;
import com.jd.registration.task.I10TaskTractor;
import com.jd.registration.utils.LogUtil;

public class TractorUpdateActivity extends AppCompatActivity implements
		AdapterView.OnItemSelectedListener {

	private static final String TAG = TractorUpdateActivity.class
			.getSimpleName();

	private TextView mTvBottomMsgBoxMU; // message box at the bottom of
// the screen. Needed
	// to update message after
	// sending SMS

	private Context mContext;

	private TractorDBUtils mTractorDBUtils;
	private Tractor mSelectedTractor;
	private ETController mETController; // to check the flag status

	private ProgressDialog mProgressDialog;
	/**
	 * Shared by both tasks. Only UI-thread runnables change it.
	 */
	private float pdProgress;

	private BroadcastReceiver mI10FailBR, mISuccessBR, mIReceivedWrongHMVBR,
			mDealerRegisteredBR;
	private boolean DEALER_REGISTER_SMS_DELIVERED = false,
			I10_SMS_DELIVERED = false;

	private boolean IS_FIELD_KIT_SWITCH_OFF = false;
	public boolean IS_ULSD_SWITCH_ON = false;

	private Handler mHandler;
	/**
	 * The poll loops run while these are true. The timeout runnables and onPostExecute set them
	 * back to false.
	 */
	private boolean FLAG_WAIT_I_SMS, FLAG_WAIT_PAIR_DEALER;

	private Button mPairBtn;
	private String mNextStr;

	public class AsyncI10SMS extends AsyncTask<Void, Void, Void> {
		private final String TAG = AsyncI10SMS.class.getSimpleName();
		/**
		 * Built when the task object is created, so it takes the tractor selected at that time.
		 */
		public I10TaskTractor i10TaskTractor = new I10TaskTractor(
				mSelectedTractor);

		private AsyncI10SMS() {
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			LogUtil.i(TAG, "in onPreExecute for AsyncI10SMS");
			FLAG_WAIT_I_SMS = true;

			// The timeout only clears the wait flag and closes the dialog. The poll loop then ends
			// and onPostExecute still runs, taking the -1 branch if no reply came.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// timeout: stop waiting for the I10 reply and close the
					// progress dialog

					FLAG_WAIT_I_SMS = false;
					LogUtil.i(TAG, "in AsyncI10SMS. in code after timeout");
					cancelProgressDialog(i10TaskTractor);
				}// run
			}, 120000); // timeout=120000;
		}

		@Override
		public Void doInBackground(Void... params) {
			LogUtil.i(TAG, "in doInBackground for AsyncI10SMS");
			while ((mETController.getFLAG_I_STATUS() == -1) && (FLAG_WAIT_I_SMS)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				TractorUpdateActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// Each tick adds 100/120 of a percent, so the bar reaches 100 after 120
						// one-second polls, matching the 120000 ms timeout. For example, after 60
						// polls pdProgress is about 50.
						float i10Progress = 100F / 120f;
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
					mTvBottomMsgBoxMU.setText(mContext
							.getString(R.string.send_info_complete1));
				} else {
					mTvBottomMsgBoxMU.setText(mContext
							.getString(R.string.send_info_complete));
				}

				if (IS_ULSD_SWITCH_ON) {
					ETController.getInstance().setFlagI12Status(-1);
					sendI12SMS();
				} else {
					// Without ULSD, a Q1 SMS for the customer number goes out before the I12 SMS.
					sendQ1SmsForCustNoToPairTractor();
					sendI12SMS();
				}

			} else if (mETController.getFLAG_I_STATUS() == -1) {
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
					// Unregister before registering so the receiver is never registered twice. The
					// catch keeps a failed unregister from stopping the registration below.
					LocalBroadcastManager.getInstance(mContext)
							.unregisterReceiver(mISuccessBR);
				} catch (Exception e) {
					LogUtil.e(TAG,
							"in catch in onPostExecute in AsyncI10SMS");
					e.printStackTrace();
				}
				// With no reply before the timeout, these receivers handle a reply that arrives
				// later.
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
			FLAG_WAIT_I_SMS = false;
			LogUtil.i(TAG, "in AsyncI10SMS. in onPostExe.. end");

		}// onPostExecute

	}// AsyncI10SMS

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
			// 2 marks dealer registration as pending. The failure branch writes 2 again, so the
			// stored status stays pending.
			mSelectedTractor
					.setRegisterStatusWithDealer(2);
			FLAG_WAIT_PAIR_DEALER = true;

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
			}, 120000);// timeout=120000;
		}

		@Override
		public Void doInBackground(Void... params) {
			LogUtil.i(TAG + TAG_INNER, "in doInBackground in AsyncPairWithDealer");
			// Q1_RESPONSE_DEALER_REGISTER is static on ETController. 0 means still waiting, and
			// this task does not reset it before polling.
			while ((ETController.Q1_RESPONSE_DEALER_REGISTER == 0)
					&& (FLAG_WAIT_PAIR_DEALER)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				TractorUpdateActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						float detRegisterProgress = 100F / 120f;
						pdProgress += detRegisterProgress;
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
			// Only 1 counts as registered. Any other value, including 0 after a timeout, takes the
			// failure path.
			if (ETController.Q1_RESPONSE_DEALER_REGISTER == 1) {
				LogUtil.i(TAG + TAG_INNER,
						"in onPostExecute in AsyncPairWithDealer in if");
				// Dealer Registered
				mSelectedTractor
						.setRegisterStatusWithDealer(1);
				mSelectedTractor
						.setRegistration_status(0);

				// A result below 1 is treated as no row updated. That is only logged, and the flow
				// carries on.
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
				// After a failed or timed-out wait, this receiver handles a dealer-registered
				// reply that arrives later.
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

				// The delivery flag chooses between "delivered but no reply" and "out of
				// coverage".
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
