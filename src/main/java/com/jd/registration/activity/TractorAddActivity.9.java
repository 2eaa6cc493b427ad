package com.jd.registration.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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

public class TractorAddActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener {
    private static final String TAG = TractorAddActivity.class.getSimpleName();
    private boolean FLAG_WAIT_I_SMS;
    private boolean FLAG_WAIT_PAIR_DEALER;
    private Context mContext;
    private TextView mTvBottomMsgBoxMA;
    private Button mPairBtn;
    private String mNextStr;
    private TractorDBUtils mTractorDBUtils;
    private boolean IS_FACTORY_FITTED = true;
    private Tractor mCreatedTractor;
    private boolean DEALER_REGISTER_SMS_DELIVERED = false;
    private boolean I10_SMS_DELIVERED = false;
    public int GLOBAL_COUNT_REGISTER_T = 0;
    private Handler mHandler;
    private ETController mETController;
    private float pdProgress;
    private ProgressDialog mProgressDialog;
    private CheckBox mCheckBoxAlreadyPair;
    private String selectedMachineVersion = "";
    public boolean IS_ULSD_SWITCH_ON = false;

    /**
     * Class having coded which runs on bacground thread.
     * This class waits for the dealer registration reply of the Tractor.
     */
    public class AsyncPairWithDealerTractor extends AsyncTask<Void, Void, Void> {
        public DealerRegisterTaskTractor dealerRegisterTaskTractor;
        private final String TAG = AsyncPairWithDealerTractor.class.getSimpleName();

        /**
         * Needs mCreatedTractor to be set before the task is constructed.
         */
        private AsyncPairWithDealerTractor() {
            dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mCreatedTractor);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.i(TAG, "in onPreExecute in AsyncPairWithDealerTractor");
            // Set here, on the UI thread before doInBackground starts, so the wait loop does not
            // exit on its first check.
            FLAG_WAIT_PAIR_DEALER = true;
            // The timeout clears the wait flag, which ends the polling loop and leads to
            // onPostExecute.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(TAG, "in AsyncPairWithDealerTractor. code after timeout");
                    FLAG_WAIT_PAIR_DEALER = false;
                    cancelProgressDialogTractor(dealerRegisterTaskTractor);
                }
            }, 120000); // time period 120000 = 120 sec = 2 min
        }

        @Override
        public Void doInBackground(Void... voids) {
            // wait until the dealer reply arrives or the timeout clears the flag
            while (ETController.Q1_RESPONSE_DEALER_REGISTER == 0 && FLAG_WAIT_PAIR_DEALER) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each one-second tick adds 100/120, so the bar nears 100 just as the
                        // 120-second timeout fires; after 60 ticks it shows about 50, truncated by
                        // the int cast.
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
            // Only 1 counts as registered. Any other value, including 0 left by the timeout, takes
            // the else branch, which keeps the tractor waiting and listens for a late reply.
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
                // The I10 wait loop polls while this status is -1. It is reset here, before
                // sending I10, so a value left from an earlier run cannot end that wait at once.
                mETController.setFLAG_I_STATUS(-1);
                if (IS_ULSD_SWITCH_ON) {
                    mETController.setFlagI12Status(-1);
                }
                sendI10SMSTractor();
            } else {
                LogUtil.i(TAG, "in onPostExecute in AsyncPairWithDealerTractor in else");
                // Unregister before registering so the receiver is held once even if this branch
                // runs again for the same activity.
                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBRTractor);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncPairWithDealerTractor in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mDealerRegisteredBRTractor,
                        new IntentFilter("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR"));

                LogUtil.e(TAG, "in onPostExecute in AsyncPairWithDealerTractor, registerReceiver mDealerRegisteredBRTractor ");

                // Status 2 marks the tractor as still waiting for the dealer reply, and
                // registration_status goes back to 0.
                mCreatedTractor.setRegisterStatusWithDealer(2); //2---wait
                mCreatedTractor.setRegistration_status(0);
                int resultUpdate = mTractorDBUtils.updateTractor(mCreatedTractor);
                if (resultUpdate < 1) {
                    LogUtil.e(TAG, "failed to update setRegisterStatusWithDealer(in else) 0 in Db");
                }
                // The delivery flag tells a delivered message with no reply apart from one that
                // never left coverage.
                if (DEALER_REGISTER_SMS_DELIVERED) {
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                } else {
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.out_of_coverage_label_tractor));
                }
                DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mCreatedTractor);
                cancelProgressDialogTractor(dealerRegisterTaskTractor);
            }
            // Cleared on every outcome, then the pair controls are enabled again for another
            // attempt.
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

        private AsyncI10SMSTractor() {
            i10TaskTractor = new I10TaskTractor(mCreatedTractor);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.i(TAG, "in onPreExecute in AsyncI10SMSTractor");
            // Set before doInBackground starts so the I10 loop waits until a reply or the timeout.
            FLAG_WAIT_I_SMS = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FLAG_WAIT_I_SMS = false;
                    LogUtil.i(TAG, "in AsyncI10SMSTractor. in code after timeout");
                    cancelProgressDialogTractor(i10TaskTractor);
                }
            }, 120000); // time period 120000 = 120 sec = 2 min
        }

        @Override
        public Void doInBackground(Void... voids) {
            LogUtil.i(TAG, "in doInBackground for AsyncI10SMSTractor");
            // Status stays -1 until a reply sets it. A timeout ends the loop with -1 still in
            // place, and onPostExecute treats that as no reply.
            while (mETController.getFLAG_I_STATUS() == -1 && FLAG_WAIT_I_SMS) {
                try {
                    Thread.sleep(1000);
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
            // Handled values: 1 success, -1 no reply before timeout, 0 failed, 2 wrong hour meter
            // value. Any other value saves nothing and only clears the wait flag.
            if (mETController.getFLAG_I_STATUS() == 1) {
                LogUtil.i(TAG, "in onPostExecute in AsyncI10SMSTractor in if(getFLAG_I_STATUS=1)");
                mCreatedTractor.setISmsStatus(1);
                mCreatedTractor.setI12SmsStatus(-1);
                LogUtil.i(TAG, "in AsyncI10SMSTractor. I registration with Tele Dev no " +
                        "successful, so now will register Tele-Device with Customer");
                mTractorDBUtils.updateTractor(mCreatedTractor);
                cancelProgressDialogTractor(i10TaskTractor);
                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_complete));
                // This text replaces the one set just above when the ULSD switch is on and the
                // device is not factory fitted.
                if (IS_ULSD_SWITCH_ON && !IS_FACTORY_FITTED) {
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_complete1));
                } else {
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_complete));
                }
                // Reset before the next step, so a later I12 wait starts from "no reply yet".
                ETController.getInstance().setFlagI12Status(-1);
                // The selected machine version picks the next message: I12 for the
                // one_and_four_above choice, otherwise the Q1 customer pairing message.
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
                // Incremented only when I10 ends without a reply.
                GLOBAL_COUNT_REGISTER_T++;
                LogUtil.i(TAG, "in AsyncI10SMSTractor. in onPostExecute . GLOBAL_COUNT_REGISTER_T: " +
                        GLOBAL_COUNT_REGISTER_T);
                // The success, wrong hour meter and failure receivers are each unregistered and
                // then registered again, so a reply that arrives after the timeout can still be
                // handled and no receiver is held twice.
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
            // Cleared on every outcome, so a pending timeout finds the wait already over.
            FLAG_WAIT_I_SMS = false;
            LogUtil.i(TAG, "in AsyncI10SMSTractor. in onPostExe.. end");
        }
    }

}
