package com.jd.registration.activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Tractor;
import com.jd.registration.task.DealerRegisterTaskTractor;
import com.jd.registration.task.I12TaskTractor;
import com.jd.registration.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that drives tractor registration by SMS: first dealer pairing, then the I12 exchange,
 * then customer pairing. Each wait polls a shared status, is capped at 120 s, and falls back to
 * broadcast receivers for late replies.
 */
public class TractorUpdateActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = TractorUpdateActivity.class.getSimpleName();

    private Context mContext;

    private TextView mTvBottomMsgBoxMU;

    private ProgressDialog mProgressDialog;

    /**
     * Holds the fractional progress between ticks. Only the int cast is shown, so fractions add up
     * instead of being lost on each tick.
     */
    private float pdProgress; // cant use int as float is required for accurate figures

    private Handler mHandler;

    private ETController mETController;

    private TractorDBUtils mTractorDBUtils;

    private String mNextStr;

    private boolean I12_SMS_DELIVERED, DEALER_REGISTER_SMS_DELIVERED_BeforeI12;

    public boolean IS_ULSD_SWITCH_ON;

    private boolean
            FLAG_WAIT_PAIR_DEALER,
            FLAG_WAIT_I12_SMS,
            FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION;

    private Button mPairBtn;

    private Tractor mSelectedTractor;

    private boolean IS_FIELD_KIT_SWITCH_OFF;

    private BroadcastReceiver mDealerRegisteredBR_BeforeI12, mI12SuccessBR, mI12ReceivedWrongHMVBR, mI12FailBR;

    private void navigateToSettings () {
        try {
            LogUtil.i(TAG, "in navigateToSettings");
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
            // Request code 999 is shared with navigateToSettingForDataConnection, so a result
            // handler cannot tell the two screens apart by this code.
            startActivityForResult(intent, 999);
            // The flag is set only after startActivityForResult returns. If the explicit component
            // is missing, the exception skips this line and the flag keeps its earlier value.
            FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is only here to deal with the issue of data connection being off
     */
    private void navigateToSettingForDataConnection () {
        try {
            LogUtil.i(TAG, "in navigateToSettingForDataConnection");
            // This opens the default settings window.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.setFlags(0);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); //to avoid duplicate creation of activity
            startActivityForResult(intent, 999);
            FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast (final String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The list order fixes the position of each machine version entry.
     */
    private List<String> getMachineVersionArrayList(){
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.zero_to_three));
        list.add(getString(R.string.one_and_four_above));
        list.add(getString(R.string.bs4));
        return list;
    }

    @Override
    public void onNothingSelected (AdapterView<?> parent) {
    }

    public class AsyncI12SMS extends AsyncTask<Void, Void, Void> {
        private final String TAG = AsyncI12SMS.class.getSimpleName();
        /**
         * Built when the task is created, so it uses the tractor that is selected at that moment.
         */
        public I12TaskTractor i12TaskTractor = new I12TaskTractor(mSelectedTractor);

        private AsyncI12SMS () {
            super();
        }

        @Override
        public void onPreExecute () {
            super.onPreExecute();
            LogUtil.i(TAG, "in onPreExecute for AsyncI12SMS");

            FLAG_WAIT_I12_SMS = true;

            //timeout to make asynctask finish after the given time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run () {
                    FLAG_WAIT_I12_SMS = false;
                    LogUtil.i(TAG, "in AsyncI12SMS. in code after timeout");
                    cancelProgressDialog(i12TaskTractor);
                }
            }, 120000L);
        }

        @Override
        public Void doInBackground (Void... params) {
            LogUtil.i(TAG, "in doInBackground for AsyncI12SMS");
            // Keeps polling while no reply has set the status away from -1 and the timeout has not
            // cleared the flag. Whichever happens first ends the wait.
            while (((mETController.getFlagI12Status() == -1) && (FLAG_WAIT_I12_SMS))) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Update the progress bar
                runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        // Each tick adds 100/120 ≈ 0.833, so 120 one-second ticks reach 100 just
                        // as the 120000 ms timeout fires. The float cast matters: integer 100 /
                        // 120 is 0 and the bar would never move. After 60 ticks pdProgress is 50.0
                        // and the bar shows 50.
                        pdProgress = pdProgress + ((float) 100 / 120);
                        mProgressDialog.setProgress((int) pdProgress);
                    }
                });
            }
            LogUtil.i(TAG, "in doInBackground for AsyncI12SMS. After while. mETController.getFLAG_I_STATUS(): " + mETController.getFlagI12Status());
            return null;
        }

        @Override
        public void onPostExecute (Void result) {
            super.onPostExecute(result);

            // Below is the condition when SMS is received from tel dev with flag=1
            if (mETController.getFlagI12Status() == 1) {
                LogUtil.i(TAG, "in onPostExecute in AsyncI12SMS in if(getFLAG_I_STATUS=1)");
                mSelectedTractor.setI12SmsStatus(1);
                LogUtil.i(TAG, "I registration with Tele Dev No successful, so now will register Tele-Device with Customer");
                mTractorDBUtils.updateTractor(mSelectedTractor);
                cancelProgressDialog(i12TaskTractor);
                // The ULSD switch being on while the field kit switch is not off selects the
                // alternate completion message.
                if (IS_ULSD_SWITCH_ON && !IS_FIELD_KIT_SWITCH_OFF) {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_complete2));
                } else {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_complete));
                }
                // Customer pairing starts only after the I12 success has been saved to the
                // database.
                sendQ1SmsForCustNoToPairTractor();

            } else if (mETController.getFlagI12Status() == -1) {  // this is when i SMS not received at all
                LogUtil.i(TAG, " in if(getFLAG_I_STATUS= -1) i.e. SMS not received from tel dev");
                mSelectedTractor.setI12SmsStatus(0);
                if (I12_SMS_DELIVERED) {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                } else {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.out_of_coverage_label_tractor));
                }
                mTractorDBUtils.updateTractor(mSelectedTractor);
                cancelProgressDialog(i12TaskTractor);

                try {
                    // Unregistering before registering keeps one registration per receiver.
                    // LocalBroadcastManager keeps one record per registerReceiver call, so
                    // registering twice would deliver each broadcast twice.
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12SuccessBR);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncI12SMS");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI12SuccessBR,
                        new IntentFilter("com_jd_dealer.ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR"));

                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12ReceivedWrongHMVBR);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncI12SMS");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI12ReceivedWrongHMVBR,
                        new IntentFilter("com_jd_dealer.ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR"));

                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12FailBR);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncI12SMS");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI12FailBR,
                        new IntentFilter("com_jd_dealer.ACTION_I12_FAIL_TRACTOR"));

            } else if (mETController.getFlagI12Status() == 0) {  // SMS received with flag 0 i.e. failed
                LogUtil.i(TAG, "in onPostExecute in AsyncI12SMS in if(getFLAG_I_STATUS=0) SMS have flag 0 i.e. failed");
                mSelectedTractor.setI12SmsStatus(0);
                mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_failed));
                mTractorDBUtils.updateTractor(mSelectedTractor);
                cancelProgressDialog(i12TaskTractor);
            } else if (mETController.getFlagI12Status() == 2) {  // SMS received reporting a wrong hour meter value
                LogUtil.i(TAG, "in onPostExecute in AsyncI12SMS in if(getFLAG_I_STATUS=2)");
                mSelectedTractor.setI12SmsStatus(2);
                mTvBottomMsgBoxMU.setText(mContext.getString(R.string.wrong_hr_meter_val));
                mTractorDBUtils.updateTractor(mSelectedTractor);
                cancelProgressDialog(i12TaskTractor);
            }
            FLAG_WAIT_I12_SMS = false;
            LogUtil.i(TAG, "in AsyncI12SMS. in onPostExe.. end");
        }
    }

    public class AsyncPairWithDealer_BeforeI12 extends AsyncTask<Void, Void, Void> {
        private final String TAG_INNER = " "+AsyncPairWithDealer_BeforeI12.class.getSimpleName();
        public DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mSelectedTractor);

        private AsyncPairWithDealer_BeforeI12 () {
            super();
        }

        @Override
        public void onPreExecute () {
            super.onPreExecute();
            LogUtil.i(TAG + TAG_INNER, "in onPreExecute in AsyncPairWithDealer_BeforeI12");
            // Status 2 marks pairing as pending while the wait runs. The else branch below writes
            // 2 again to the database when no success arrives.
            mSelectedTractor.setRegisterStatusWithDealer(2);

            FLAG_WAIT_PAIR_DEALER = true;
            //timeout to make asynctask finish after the given time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run () {
                    LogUtil.i(TAG + TAG_INNER, "in AsyncPairWithDealer_BeforeI12. code after timeout");
                    FLAG_WAIT_PAIR_DEALER = false;
                    cancelProgressDialog(dealerRegisterTaskTractor);
                }
            }, 120000L);
        }

        @Override
        public Void doInBackground (Void... params) {
            LogUtil.i(TAG + TAG_INNER, "in doInBackground in AsyncPairWithDealer_BeforeI12");
            // Wait while no dealer registration response has arrived and FLAG_WAIT_PAIR_DEALER is still true
            while (((ETController.Q1_RESPONSE_DEALER_REGISTER == 0)) && (FLAG_WAIT_PAIR_DEALER)) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Update the progress bar
                runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        pdProgress = pdProgress + ((float) 100 / 120);
                        mProgressDialog.setProgress((int) pdProgress);
                    }
                });
            }
            LogUtil.i(TAG, "in doInBackground in AsyncPairWithDealer_BeforeI12. After while");
            return null;
        }

        @Override
        public void onPostExecute (Void result) {
            super.onPostExecute(result);
            LogUtil.i(TAG + TAG_INNER, "in onPostExecute in AsyncPairWithDealer_BeforeI12");
            if (ETController.Q1_RESPONSE_DEALER_REGISTER == 1) {
                LogUtil.i(TAG + TAG_INNER, "in onPostExecute in AsyncPairWithDealer_BeforeI12 in if");
                // Below is the condition when the dealer registration response is received with flag=1
                mSelectedTractor.setRegisterStatusWithDealer(1);
                /** set registration status 0 i.e. not registered */
                mSelectedTractor.setRegistration_status(0);
                // updateTractor returns fewer than 1 when no row was written. This is only logged,
                // and the flow continues as if it had been saved.
                if (mTractorDBUtils.updateTractor(mSelectedTractor) < 1) {
                    LogUtil.e(TAG + TAG_INNER, "in AsyncPairWithDealer_BeforeI12. failed to update setRegisterStatusWithDealer(1) in Db");
                }
                mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_dealer));
                LogUtil.i(TAG + TAG_INNER, "Registration with Dealer complete. Now ");
                mPairBtn.setText(mNextStr);
                cancelProgressDialog(dealerRegisterTaskTractor);
                // The status is reset to -1 before sending, so AsyncI12SMS waits for a new reply
                // rather than ending on a value left from an earlier run.
                mETController.setFlagI12Status(-1);
                sendI12SMS();
            } else {
                // Below is the condition when no successful dealer registration response was received
                LogUtil.i(TAG, "in onPostExecute in AsyncPairWithDealer_BeforeI12 in else");
                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBR_BeforeI12);
                } catch (Exception e) {
                    LogUtil.e(TAG, "in catch in onPostExecute in AsyncPairWithDealer_BeforeI12 in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mDealerRegisteredBR_BeforeI12,
                        new IntentFilter("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR"));

                mSelectedTractor.setRegisterStatusWithDealer(2);
                mSelectedTractor.setRegistration_status(0);
                if (mTractorDBUtils.updateTractor(mSelectedTractor) < 1) {
                    LogUtil.e(TAG + TAG_INNER, "in AsyncPairWithDealer_BeforeI12. failed to update setRegisterStatusWithDealer(in else) in Db");
                }
                if (DEALER_REGISTER_SMS_DELIVERED_BeforeI12) {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                } else {
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.out_of_coverage_label_tractor));
                }
                cancelProgressDialog(dealerRegisterTaskTractor);
            }
            FLAG_WAIT_PAIR_DEALER = false;
            LogUtil.i(TAG + TAG_INNER, "in AsyncPairWithDealer_BeforeI12. in onPostExecute. end");
        }
    }

}
