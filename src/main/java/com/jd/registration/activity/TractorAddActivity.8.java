package com.jd.registration.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
 * Screen that adds a tractor and walks it through dealer pairing, then the I12 SMS, then the Q1
 * SMS. Each step waits for its reply behind mProgressDialog, with a 120 s timeout.
 */
public class TractorAddActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = TractorAddActivity.class.getSimpleName();

    private ETController mETController;
    private TractorDBUtils mTractorDBUtils;
    private Context mContext;
    private Tractor mCreatedTractor;

    private Button mPairBtn;
    private CheckBox mCheckBoxAlreadyPair;
    private TextView mTvBottomMsgBoxMA;
    private String mNextStr;

    private Handler mHandler;
    private ProgressDialog mProgressDialog;


    private float pdProgress;
    public boolean IS_ULSD_SWITCH_ON = false;
    private boolean DEALER_REGISTER_SMS_DELIVERED_BeforeI12 = false;
    private boolean I12_SMS_DELIVERED = false;
    private boolean IS_FACTORY_FITTED = true;


    /**
     * Each wait flag is set in onPreExecute, cleared by its timeout runnable or in onPostExecute,
     * and polled by the matching doInBackground loop.
     */
    private boolean FLAG_WAIT_PAIR_DEALER;
    private boolean FLAG_WAIT_I12_SMS;
    private boolean FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = false;

    /**
     * Counts only the I12 attempts that ended with no reply (status -1).
     */
    public int GLOBAL_COUNT_REGISTER_T = 0;

    /**************************************************************************************************
     * For dialog
     **********************************************************************************************/
    /** Simple Custom Dialog to inform user to enable Data Connection.**/
    private void showCustNetworkDialog(Context context, String msg, final int type){
        LogUtil.i(TAG,"in showCustNetworkDialog");
        Button btn_ok,btn_cancel;
        TextView tv_dialog;

        final Dialog custDialogDataConn=new Dialog(context);
        custDialogDataConn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custDialogDataConn.setContentView(R.layout.data_conn_on_dialog);
        custDialogDataConn.show();

        btn_cancel=(Button)custDialogDataConn.findViewById(R.id.btn_no);
        btn_ok=(Button)custDialogDataConn.findViewById(R.id.btn_yes);
        tv_dialog=(TextView)custDialogDataConn.findViewById(R.id.tv_dialog);

        // Width 0 with a weight lets the weight set the width: 1.0 each for two buttons, 2.0 for
        // the lone button so it fills the row.
        LinearLayout.LayoutParams btnParams= new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

        if(type==1){
            btn_ok.setVisibility(View.VISIBLE);
            btn_cancel.setText(R.string.no_label);
            btnParams.weight = 1.0f;
            btn_cancel.setLayoutParams(btnParams);
        }else{
            btn_ok.setVisibility(View.GONE);
            btn_cancel.setText(R.string.ok_label);
            btnParams.weight = 2.0f;
            btn_cancel.setLayoutParams(btnParams);
        }

        tv_dialog.setText(msg);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custDialogDataConn.dismiss();

            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custDialogDataConn.dismiss();
                try {
                    // If opening settings throws, fall back to the phone app's settings screen in
                    // navigateToSettings.
                    startActivityForResult(new Intent("android.settings.SETTINGS"), 999);
                    navigateToSettingForDataConnection();
                } catch (Exception e) {
                    LogUtil.e(TAG, "Not able to start data connection");
                    e.printStackTrace();
                    navigateToSettings();
                }

            }
        });
    }

    /**
     * The explicit com.android.phone component may not exist on every device, so the exception is
     * caught. The flag is set only when the start did not throw.
     */
    private void navigateToSettings(){
        try {
            LogUtil.i(TAG, "in navigateToSettings");
            Intent in = new Intent("android.settings.DATA_ROAMING_SETTINGS");
            in.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
            startActivityForResult(in, 999);
            FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = true;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void navigateToSettingForDataConnection(){
        try {
            LogUtil.i(TAG, "in navigateToSettingForDataConnection");
            Intent n = new Intent("android.settings.SETTINGS");
            n.setFlags(0);
            n.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(n, 999);
            FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = true;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**************************************************************************************************
     * For Utilities
     **********************************************************************************************/

    private void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Entries are returned in a fixed order, so their positions in the list stay the same between
     * calls.
     */
    private List<String> getMachineVersionArrayList() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.zero_to_three));
        list.add(getString(R.string.one_and_four_above));
        list.add(getString(R.string.bs4));
        return list;
    }


    /**
     * Required by OnItemSelectedListener; no selection needs no action.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Polls the I12 status once a second until it leaves -1 or the 120 s timeout clears
     * FLAG_WAIT_I12_SMS.
     */
    public class AsyncI12SMS extends AsyncTask<Void,Void,Void> {
        private final String TAG=AsyncI12SMS.class.getSimpleName();
        /**
         * Built when the task is constructed, so mCreatedTractor must already be set before the
         * task is created.
         */
        public final I12TaskTractor i12TaskTractor=new I12TaskTractor(mCreatedTractor);

        private AsyncI12SMS() {

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.v(TAG,"in onPreExecute in AsyncI12SMS");
            // Set here on the UI thread before doInBackground starts, so the loop does not exit on
            // its first check.
            FLAG_WAIT_I12_SMS =true;
            // Stop waiting for the reply after the timeout
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FLAG_WAIT_I12_SMS =false;
                    LogUtil.v(TAG,"in AsyncI12SMS. in code after timeout");
                    cancelProgressDialogTractor(i12TaskTractor);
                }
            },120000L);
        }

        @Override
        public Void doInBackground(Void... params) {
            LogUtil.v(TAG,"in doInBackground for AsyncI12SMS");
            // Exits when a reply changes the status from -1, or when the timeout clears the flag.
            while((mETController.getFlagI12Status()==-1)&&(FLAG_WAIT_I12_SMS)){
                try{
                    Thread.sleep(1000);
                }catch(Exception e){
                    e.printStackTrace();
                }
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // 0.8333333 per second over 120 s adds up to about 100 (120 × 0.8333 ≈
                        // 100), so the bar nears full as the timeout fires.
                        pdProgress += (0.8333333f);
                        mProgressDialog.setProgress((int) pdProgress);
                    }
                });
            }
            LogUtil.v(TAG,"in doInBackground for AsyncI12SMS. After while. mETController.getFlagI12Status(): " +mETController.getFlagI12Status());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Status 1 ends in success, -1 means no reply before the timeout, 0 means failed and 2
            // shows wrong_hr_meter_val. Any other value takes no branch and only clears the wait
            // flag.
            if(mETController.getFlagI12Status()==1){
                LogUtil.v(TAG,"in onPostExecute in AsyncI12SMS in if(getFlagI12Status=1)");

                mCreatedTractor.setI12SmsStatus(1);
                mTractorDBUtils.updateTractor(mCreatedTractor);
                cancelProgressDialogTractor(i12TaskTractor);
                // The alternate completion text is shown only when the ULSD switch is on and the
                // device is not factory fitted.
                if(IS_ULSD_SWITCH_ON && !IS_FACTORY_FITTED){
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_complete2));
                }else{
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_complete));
                }

                LogUtil.v(TAG,"in AsyncI12SMS. I registration with TeleDevNumber successful. And ULSD SWITCH OFF, so now will register Tele-Device with Customer");
                // The next step, the Q1 SMS, starts only after I12 succeeded.
                sendQ1SmsForCustNoToPairTractor();
            }else if (mETController.getFlagI12Status()==-1){
                LogUtil.v(TAG,"in AsyncI12SMS. in onPostExecute in if(getFlagI12Status= -1)");
                mCreatedTractor.setI12SmsStatus(0);
                // The message depends on whether the SMS was reported delivered: delivered but no
                // reply, versus out of coverage.
                if(I12_SMS_DELIVERED)
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                else
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.out_of_coverage_label_tractor));
                mTractorDBUtils.updateTractor(mCreatedTractor);
                cancelProgressDialogTractor(i12TaskTractor);

                GLOBAL_COUNT_REGISTER_T++;
                LogUtil.v(TAG,"in AsyncI12SMS. in onPostExecute . GLOBAL_COUNT_REGISTER_T: " +GLOBAL_COUNT_REGISTER_T);


                // Each receiver is unregistered before it is registered, so it is held once even
                // after repeated timeouts. Any exception from unregistering is logged and ignored.
                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12SuccessBR);
                }catch (Exception e){
                    LogUtil.e(TAG,"in catch in onPostExecute in AsyncI12SMS in else");
                    e.printStackTrace();
                }
                // These receivers stay registered after the timeout, so a late I12 success,
                // wrong-value or fail broadcast still reaches them.
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI12SuccessBR,
                        new IntentFilter("com_jd_dealer.ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR"));


                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12ReceivedWrongHMVBRTractor);
                }catch (Exception e){
                    LogUtil.e(TAG,"in catch in onPostExecute in AsyncI12SMS in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI12ReceivedWrongHMVBRTractor,
                        new IntentFilter("com_jd_dealer.ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR"));


                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12FailBRTractor);
                }catch (Exception e){
                    LogUtil.e(TAG,"in catch in onPostExecute in AsyncI12SMS in else");
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mI12FailBRTractor,
                        new IntentFilter("com_jd_dealer.ACTION_I12_FAIL_TRACTOR"));

            }else if (mETController.getFlagI12Status()==0){
                LogUtil.v(TAG,"in onPostExecute in AsyncI12SMS in if(getFLAG_I_STATUS=0) SMS have flag 0 i.e. failed");
                mCreatedTractor.setI12SmsStatus(0);
                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_failed));
                mTractorDBUtils.updateTractor(mCreatedTractor);
                cancelProgressDialogTractor(i12TaskTractor);
            }else if (mETController.getFlagI12Status()==2){
                LogUtil.v(TAG,"in onPostExecute in AsyncI12SMS in if(getFLAG_I_STATUS=2)");
                mCreatedTractor.setI12SmsStatus(2);
                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.wrong_hr_meter_val));
                mTractorDBUtils.updateTractor(mCreatedTractor);
                cancelProgressDialogTractor(i12TaskTractor);

            }
            FLAG_WAIT_I12_SMS =false;
            LogUtil.v(TAG,"in AsyncI12SMS. in onPostExe.. end");
        }
    }

    /**
     * Polls the dealer registration reply once a second until it leaves 0 or the 120 s timeout
     * clears FLAG_WAIT_PAIR_DEALER.
     */
    public class AsyncPairWithDealer_BeforeI12 extends AsyncTask<Void,Void,Void> {
        private final String TAG=AsyncPairWithDealer_BeforeI12.class.getSimpleName();
        public DealerRegisterTaskTractor dealerRegisterTaskTractor=new DealerRegisterTaskTractor(mCreatedTractor);

        private AsyncPairWithDealer_BeforeI12() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.v(TAG,"in onPreExecute in AsyncPairWithDealer_BeforeI12");
            FLAG_WAIT_PAIR_DEALER =true;
            // Stop waiting for the dealer reply after the timeout
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.v(TAG,"in AsyncPairWithDealer_BeforeI12. code after timeout");
                    FLAG_WAIT_PAIR_DEALER =false;
                    cancelProgressDialogTractor(dealerRegisterTaskTractor);
                }
            },120000L);
        }

        @Override
        public Void doInBackground(Void... params) {
            // A value of 0 means no reply yet. The loop ends on any other value, or when the flag
            // is cleared.
            while((ETController.Q1_RESPONSE_DEALER_REGISTER==0)&&(FLAG_WAIT_PAIR_DEALER)){
                try{
                    Thread.sleep(1000);
                }catch(Exception e){
                    e.printStackTrace();
                }
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        pdProgress += (0.8333333f);
                        mProgressDialog.setProgress((int) pdProgress);
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only 1 counts as paired. A timeout, which leaves the value at 0, or any other value
            // goes to the else branch.
            if(ETController.Q1_RESPONSE_DEALER_REGISTER==1){
                LogUtil.v(TAG,"in onPostExecute in AsyncPairWithDealer_BeforeI12 in if");

                mCreatedTractor.setRegisterStatusWithDealer(1);
                LogUtil.d(TAG, "in AsyncPairWithDealer_BeforeI12. status:"+mCreatedTractor.getRegisterStatusWithDealer()+",,:"+mCreatedTractor.getRegistration_status());
                int result = mTractorDBUtils.updateTractor(mCreatedTractor);
                // A result below 1 means no row was updated. It is logged only, and the flow
                // continues.
                if(result < 1) LogUtil.e(TAG,"in AsyncPairWithDealer_BeforeI12. failed to update setRegisterStatusWithDealer(in if) 1 in Db");

                mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_dealer));
                mPairBtn.setText(mNextStr);
                cancelProgressDialogTractor(dealerRegisterTaskTractor);

                // Reset to -1 before sending, so AsyncI12SMS waits for a new reply instead of
                // reading a stale one.
                mETController.setFlagI12Status(-1);
                sendI12SMSTractor();
            }else{
                LogUtil.v(TAG,"in onPostExecute in AsyncPairWithDealer_BeforeI12 in else");

                try {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBR_BeforeI12);
                }catch (Exception e){
                    LogUtil.e(TAG,"in catch in onPostExecute in AsyncPairWithDealer_BeforeI12 in else");
                    e.printStackTrace();
                }
                // Kept registered so a dealer reply that arrives after the timeout can still be
                // handled.
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mDealerRegisteredBR_BeforeI12,
                        new IntentFilter("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR"));
                LogUtil.e(TAG,"in onPostExecute in AsyncPairWithDealer_BeforeI12, registerReceiver mDealerRegisteredBR_BeforeI12 ");


                // Register status 2 together with registration status 0 records the unanswered
                // pairing in the database.
                mCreatedTractor.setRegisterStatusWithDealer(2);
                mCreatedTractor.setRegistration_status(0);
                int result = mTractorDBUtils.updateTractor(mCreatedTractor);
                if(result < 1) LogUtil.e(TAG,"in AsyncPairWithDealer_BeforeI12. failed to update setRegisterStatusWithDealer(in else) 0 in Db");

                if (DEALER_REGISTER_SMS_DELIVERED_BeforeI12)
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                else
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.out_of_coverage_label_tractor));

                DealerRegisterTaskTractor dealerRegisterTaskTractor=new DealerRegisterTaskTractor(mCreatedTractor);
                cancelProgressDialogTractor(dealerRegisterTaskTractor);
            }
            // Runs on both branches, so the pair button and the checkbox are usable again whatever
            // the outcome.
            FLAG_WAIT_PAIR_DEALER =false;
            mPairBtn.setEnabled(true);
            mCheckBoxAlreadyPair.setEnabled(true);
            LogUtil.v(TAG,"in AsyncPairWithDealer_BeforeI12. in onPostExecute. end");
        }
    }
}
