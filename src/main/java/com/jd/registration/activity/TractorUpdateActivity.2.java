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
import android.util.Log;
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
import com.jd.registration.task.I10TaskTractor;
import com.jd.registration.task.I12TaskTractor;
import com.jd.registration.task.TractorRegisterTask;
import com.jd.registration.task.TractorUnRegisterTask;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that registers the selected tractor through a chain of SMS steps: customer registration,
 * dealer registration, then the I10 or I12 information message. Each step has three kinds of
 * receiver. A "sent" receiver handles the SmsManager send result, a "deliver" receiver handles the
 * delivery report, and a local-broadcast receiver handles the outcome for one tractor id. Every
 * outcome receiver ignores broadcasts whose id differs from mSelectedTractor, so mSelectedTractor
 * must be set before any of them is registered.
 */
public class TractorUpdateActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
    private static final String TAG = TractorUpdateActivity.class.getSimpleName();

    private Tractor mSelectedTractor;
    private Context mContext;
    private Button mPairBtn;

    private TractorDBUtils mTractorDBUtils;

    /**
     * This field is static, so one timer is shared by every instance of this activity and outlives
     * any single instance. A cancel in one place stops whatever countdown the previous instance
     * started.
     */
    private static CountDownTimer mCountDownTimer15Sec;
    private Boolean FLAG_BACK_NOT_ALLOWED = false;

    private boolean FLAG_IS_RUNNING = false;

    private Boolean FLAG_MSG_NOT_RECEIVED = false;
private String smsStatusMsg;

    private boolean FLAG_QUERY_SEND_REQUIRED = false;
    /**
     * The *_DELIVERED flags are set only by the deliver receivers on RESULT_OK. Each matching sent
     * receiver clears its own flag first, so a flag reflects only the most recent attempt.
     */
    private boolean CUST_REGISTER_SMS_DELIVERED = false, DEALER_REGISTER_SMS_DELIVERED = false,
            DEALER_REGISTER_SMS_DELIVERED_BeforeI12 = false, I10_SMS_DELIVERED = false,
            I12_SMS_DELIVERED = false, IS_FACTORY_FITTED = true;
    public boolean FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV=false;

    private boolean IS_FIELD_KIT_SWITCH_OFF = true;
    private boolean IS_ULSD_OFF = true;

    private String selectedMachineVersion = "";


    private ArrayList<String> mAllCustPhoneNumbers = new ArrayList<>();
    private List<String> mAllMachinesSerialNumbers = new ArrayList<>(), mAllMachinesDeviceNumbers = new ArrayList<>();

    private TextView mTvBottomMsgBoxMU;

    private ProgressDialog mProgressDialog;
    private boolean FLAG_SMS_SENT = false;

    public boolean IS_ULSD_SWITCH_ON = false;
    public int ULSD_VALUE = 0;

    private boolean FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = false;

    private BroadcastReceiver mRegisteredFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_FAIL".equalsIgnoreCase(intent.getAction())) {
                LogUtil.v(TAG, "in onReceive() of mRegisteredFail in ACTION_REGISTERED_FAIL BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int failedTractorId = intent.getExtras().getInt("KEY_REGISTERED_FAIL");
                        // A failure for another tractor id falls to the else branch and only logs.
                        // The receiver stays registered, and this screen keeps waiting.
                        if (mSelectedTractor.getTractor_id() == failedTractorId) {
                            // Status 0 is written to the model and then persisted. If no row is
                            // updated, the failure is only logged, and the screen still shows the
                            // unsuccessful state below.
                            mSelectedTractor.setRegistration_status(0);
                            long updatedRows = mTractorDBUtils.updateTractor(mSelectedTractor);
                            if (updatedRows < 1) {
                                LogUtil.v(TAG, "Registration status failed to update on DB");
                            }
                            // Order here: mark the screen as failed, re-enable pairing, allow back
                            // again, and stop the countdown. The dialog is closed only after that,
                            // so the user gets a usable screen once the dialog goes away.
                            setErrorIndicatingNotSuccessful();
                            mPairBtn.setEnabled(true);
                            FLAG_BACK_NOT_ALLOWED = false;
                            cancelTimer();

                            // This uses contains, not equals. Any customer number that includes
                            // ten zeros in a row is treated as the unregister flow and closes the
                            // unregister task's dialog. All other numbers close the register
                            // task's dialog.
                            if (mSelectedTractor.getCust_phone_no().contains("0000000000")) {
                                TractorUnRegisterTask tractorUnRegisterTask = new TractorUnRegisterTask(mSelectedTractor);
                                cancelProgressDialog(tractorUnRegisterTask);

                            } else {
                                TractorRegisterTask tractorRegisterTask = new TractorRegisterTask(mSelectedTractor);
                                cancelProgressDialog(tractorRegisterTask);

                            }
                            // The dealer check comes first. When both FAILED codes are 0, the
                            // dealer message is shown. When neither is 0, the bottom message is
                            // left as it was.
                            if (ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED == 0) {
                                mTvBottomMsgBoxMU.setText(getString(R.string.dealer_registration_unsuccessful));

                            } else if (ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED == 0) {
                                mTvBottomMsgBoxMU.setText(getString(R.string.customer_registration_unsuccessful));
                            }
                            Log.d(TAG, "ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED " + ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED + "ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED " + ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED);
                        } else {
                            LogUtil.v(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. registered machineId: " + failedTractorId);
                        }
                    } else {
                        LogUtil.e(TAG, "in onReceive() of mTractorRegisteredBR. intent.getExtras()null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in mTractorRegisteredBR. intent action:" + intent.getAction());
            }
        }
    };

    private BroadcastReceiver mTractorRegisteredBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively. The IntentFilter used to register
            // receivers matches the exact string, so in practice only that exact string arrives
            // here.
            if ("com_jd_dealer.ACTION_MACHINE_REGISTERED".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. intent: " + intent);
                try {
                    // Extras are read without a null check. A missing bundle throws into the catch
                    // below, which leaves this receiver registered for a later broadcast.
                    int registeredTractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mSelectedTractor.getTractor_id() == registeredTractorId) {
                        TractorRegisterTask tractorRegisterTask = new TractorRegisterTask(mSelectedTractor);
                        handleTractorRegistered(tractorRegisterTask);
                        // Unregistered only after a matching id has been handled, so a repeat
                        // broadcast for this tractor does not run handleTractorRegistered a second
                        // time.
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTractorRegisteredBR);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. registered tractorId: " + registeredTractorId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_TRACTOR_REGISTERED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };


    private BroadcastReceiver mDealerRegisteredBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int inetentTractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        if (mSelectedTractor.getTractor_id() == inetentTractorId) {

                            DealerRegisterTaskTractor dealerRegisterTask = new DealerRegisterTaskTractor(mSelectedTractor);
                            // IS_FIELD_KIT_SWITCH_OFF starts as true, so unless something clears
                            // it, a dealer registration always continues down the I12 branch, not
                            // the I10 branch.
                            if (IS_FIELD_KIT_SWITCH_OFF) {
                                LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED_TRACTOR. in if. Ideally shoildn't come here is FieldKitSwitchOff, so calling handleDealerRegisteredTractor_BeforeI12 to go to I12 instead of I10");
                                handleDealerRegistered_BeforeI12(dealerRegisterTask);
                            } else {
                                LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED_TRACTOR. in else");
                                handleDealerRegistered(dealerRegisterTask);
                                // Only the I10 path unregisters here. When IS_FIELD_KIT_SWITCH_OFF
                                // is true, this receiver stays registered after handing off to
                                // handleDealerRegistered_BeforeI12, and a repeat broadcast for the
                                // same id is handled again.
                                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBR);
                            }
                        } else {
                            LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED BroadcastReceiver. registered tractorId: " + inetentTractorId);
                        }
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR. intent.getExtras() is null");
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
     * Handles a successful I10 reply for the selected tractor and then stops listening.
     */
    private BroadcastReceiver mISuccessBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mISuccessBR in ACTION_I_RECEIVED BroadcastReceiver. intent: " + intent);
                try {
                    // Same pattern as the registered receiver: no extras check, so a missing
                    // bundle ends in the catch, and only a matching id unregisters the receiver.
                    int tractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mSelectedTractor.getTractor_id() == tractorId) {
                        I10TaskTractor I10TaskTractor = new I10TaskTractor(mSelectedTractor);
                        handleISuccess(I10TaskTractor);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mISuccessBR);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mISuccessBR in ACTION_I_RECEIVED BroadcastReceiver. registered tractorId: " + tractorId);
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

    private BroadcastReceiver mDealerRegisteredBR_BeforeI12 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver listens for the same action as mDealerRegisteredBR.
            // LocalBroadcastManager delivers to every matching registration, so if both are
            // registered, one broadcast runs handleDealerRegistered_BeforeI12 twice or runs both
            // handlers.
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12 in ACTION_DEALER_REGISTERED BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int inetentTractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        if (mSelectedTractor.getTractor_id() == inetentTractorId) {
                            DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mSelectedTractor);
                            handleDealerRegistered_BeforeI12(dealerRegisterTaskTractor);
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBR_BeforeI12);
                        } else {
                            LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12 in ACTION_DEALER_REGISTERED BroadcastReceiver. registered tractorId: " + inetentTractorId);
                        }
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12. intent.getExtras() is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_DEALER_REGISTERED mDealerRegisteredBR_BeforeI12. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in mDealerRegisteredBR_BeforeI12. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Handles a successful I12 reply for the selected tractor and then stops listening.
     */
    private BroadcastReceiver mI12SuccessBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mISuccessBR in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int inetentTractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        if (mSelectedTractor.getTractor_id() == inetentTractorId) {
                            I12TaskTractor I12TaskTractor = new I12TaskTractor(mSelectedTractor);
                            handleI12Success(I12TaskTractor);
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12SuccessBR);
                        } else {
                            LogUtil.i(TAG, "in onReceive() of mI12SuccessBR in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. registered tractorId: " + inetentTractorId);
                        }
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mI12SuccessBR in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR. intent.getExtras() is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR mI12SuccessBR. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Listens for an I10 reply carrying the wrong HMV for the selected tractor.
     */
    private BroadcastReceiver mIReceivedWrongHMVBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mIReceivedWrongHMVBR in ACTION_I_RECEIVED_WRONG_HMV BroadcastReceiver. intent: " + intent);
                try {
                    // A matching id only unregisters this receiver. No handler is called from
                    // here.
                    int tractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mSelectedTractor.getTractor_id() == tractorId) {
                        I10TaskTractor I10TaskTractor = new I10TaskTractor(mSelectedTractor);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mIReceivedWrongHMVBR);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mIReceivedWrongHMVBR in ACTION_I_RECEIVED_WRONG_HMV BroadcastReceiver. registered tractorId: " + tractorId);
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
     * Listens for an I12 reply carrying the wrong HMV for the selected tractor.
     */
    private BroadcastReceiver mI12ReceivedWrongHMVBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I12_RECEIVED_WRONG_HMV_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mI12ReceivedWrongHMVBR in ACTION_I_RECEIVED_WRONG_HMV BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int tractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        // A matching id only unregisters this receiver. No handler is called from
                        // here.
                        if (mSelectedTractor.getTractor_id() == tractorId) {
                            I12TaskTractor I12Task = new I12TaskTractor(mSelectedTractor);
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12ReceivedWrongHMVBR);
                        } else {
                            LogUtil.i(TAG, "in onReceive() of mI12ReceivedWrongHMVBR in ACTION_I_RECEIVED_WRONG_HMV BroadcastReceiver. registered tractorId: " + tractorId);
                        }
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mI12ReceivedWrongHMVBR. intent.getExtras() is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I_RECEIVED_WRONG_HMV mI12ReceivedWrongHMVBR. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in mI12ReceivedWrongHMVBR. intent action:" + intent.getAction());
            }
        }
    };

    private BroadcastReceiver mI10FailBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I10_FAIL_TRACTOR ".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mI10FailBR in ACTION_I10_FAIL BroadcastReceiver. intent: " + intent);
                try {
                    // A missing extras bundle throws into the catch, and the receiver remains
                    // registered.
                    int tractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mSelectedTractor.getTractor_id() == tractorId) {
                        I10TaskTractor I10Task = new I10TaskTractor(mSelectedTractor);
                        handleI10Fail(I10Task);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI10FailBR);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mI10FailBR in ACTION_I10_FAIL BroadcastReceiver. registered tractorId: " + tractorId);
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

    private BroadcastReceiver mI12FailBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I12_FAIL_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mI12FailBR in ACTION_I_FAIL BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int tractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        // A matching id hands off to handleI12Fail and then stops listening, so
                        // one failure broadcast is handled at most once per registration.
                        if (mSelectedTractor.getTractor_id() == tractorId) {
                            I12TaskTractor I12Task = new I12TaskTractor(mSelectedTractor);
                            handleI12Fail(I12Task);
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mI12FailBR);
                        } else {
                            LogUtil.i(TAG, "in onReceive() of mI12FailBR in ACTION_I_FAIL BroadcastReceiver. registered tractorId: " + tractorId);
                        }
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mI12FailBR. intent.getExtras() is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I_FAIL mI12FailBR. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in mI12FailBR. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Returns RESULT_OK with an empty intent to the caller and closes the screen. The try keeps an
     * exception from escaping run().
     */
    private Runnable mMyRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public BroadcastReceiver smsSentReceiverCust = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The task object is built on every callback, but it is only used by
            // cancelProgressDialog in the error branches.
            TractorRegisterTask tractorRegisterTask = new TractorRegisterTask(mSelectedTractor);

            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    FLAG_SMS_SENT = true;
                    // Once the SMS has left the device, the pending mCountDownTimer15Sec is
                    // stopped before the registration countdown starts, so only one countdown is
                    // running.
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }
                    // Cleared on every successful send. The delivery report that follows sets it
                    // back to true, so a stale true from an earlier attempt is not carried over.
                    CUST_REGISTER_SMS_DELIVERED = false;
                    // The register response is reset to -1 before the countdown starts, so the
                    // wait that follows begins from a cleared state.
                    ETController.Q1_RESPONSE_TRACTOR_REGISTER = -1;
                    startRegistrationCountdownTimer();

                    // Removing any earlier registration first keeps a single registration of
                    // mTractorRegisteredBR when this sent callback fires more than once. The catch
                    // keeps a failed removal from skipping the register call below.
                    try {
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTractorRegisteredBR);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "in catch in RESULT_OK of smsSent Receiver Cust");
                        e.printStackTrace();
                    }

                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mTractorRegisteredBR,
                            new IntentFilter("com_jd_dealer.ACTION_MACHINE_REGISTERED"));
                    LogUtil.i(TAG, "in RESULT_OK of smsSent Receiver Cust");

                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.customer_registration) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;

                // Every send error closes the customer register dialog, stops the countdown and
                // shows the matching label. FLAG_SMS_SENT stays false.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiverCust. SMS not sent RESULT_ERROR_GENERIC_FAILURE");
                    cancelProgressDialog(tractorRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.data_not_sent_label));
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentReceiverCust. SMS not sent RESULT_ERROR_NO_SERVICE");
                    cancelProgressDialog(tractorRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.no_service_label));
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiverCust. SMS not sent RESULT_ERROR_NULL_PDU");
                    cancelProgressDialog(tractorRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.no_service_label));
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentReceiverCust. SMS not sent RESULT_ERROR_RADIO_OFF");
                    cancelProgressDialog(tractorRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.airplane_mode_label));
                    break;
                // Any other result code only clears FLAG_SMS_SENT. The dialog and the timer are
                // left running.
                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };


    public BroadcastReceiver smsDeliverCust = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered for customer registration");
                    CUST_REGISTER_SMS_DELIVERED = true;

                    // The step message is updated only while the dialog is showing and a waiting
                    // task is still stored for this tractor. A delivery report that arrives after
                    // the flow has ended does not rewrite the dialog.
                    if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedTractor.getTractor_id()))) {
                        mProgressDialog.setMessage(mContext.getString(R.string.customer_registration) + " - " + mContext.getString(R.string.sms_step2_complete));
                    }
                    break;

                // A failed delivery is only logged. CUST_REGISTER_SMS_DELIVERED stays false, and
                // the flow is not cancelled from here.
                case Activity.RESULT_CANCELED:
                    LogUtil.i(TAG, "in smsDeliver Cust Register. SMS not delivered");
                    break;
                default:
                    LogUtil.i(TAG, "in smsDeliverCust. Cust Register something went wrong");
                    break;
            }
        }
    };

    public BroadcastReceiver smsSentReceiverDealer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DealerRegisterTaskTractor dealerRegisterTask = new DealerRegisterTaskTractor(mSelectedTractor);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    FLAG_SMS_SENT = true;
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }
                    LogUtil.i(TAG, "in RESULT_OK in smsSentReceiverDealer");
                    // Cleared on a successful send so that only the delivery report for this
                    // attempt can set it to true.
                    DEALER_REGISTER_SMS_DELIVERED = false;
                    // Unlike the customer path, the dealer response is reset to 0 here, and no
                    // countdown is started. AsyncPairWithDealer takes over the waiting.
                    ETController.Q1_RESPONSE_DEALER_REGISTER = 0;
                    AsyncPairWithDealer asyncPairWithDealer = new AsyncPairWithDealer();
                    asyncPairWithDealer.execute();

                    // setMessage is called without the showing check used in the deliver
                    // receivers, so mProgressDialog must already exist when this send succeeds.
                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;

                // Send errors cancel the dealer task's dialog and the timer, and show
                // smsStatusMsg, which is set just above in each case.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiver Dealer Register. RESULT_ERROR_GENERIC_FAILURE");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentReceiver Dealer Register. RESULT_ERROR_NO_SERVICE");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentReceiver Dealer Register. RESULT_ERROR_NULL_PDU");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentReceiver Dealer Register. RESULT_ERROR_RADIO_OFF");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };

    public BroadcastReceiver smsDeliverDealer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered for dealer registration");
                    DEALER_REGISTER_SMS_DELIVERED = true;

                    // The step-two message is shown only while the dialog is up and a waiting task
                    // is stored for this tractor.
                    if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedTractor.getTractor_id()))) {
                        mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration) + " - " + mContext.getString(R.string.sms_step2_complete));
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

    public BroadcastReceiver smsSentI10 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            I10TaskTractor I10Task = new I10TaskTractor(mSelectedTractor);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // A successful I10 send stops mCountDownTimer15Sec and starts AsyncI10SMS.
                    // I10_SMS_DELIVERED is cleared so that only this attempt's delivery report can
                    // set it.
                    FLAG_SMS_SENT = true;
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }
                    I10_SMS_DELIVERED = false;
                    LogUtil.i(TAG, "in smsSentI10. SMS sent for sending info");
                    AsyncI10SMS asyncI10SMS = new AsyncI10SMS();
                    asyncI10SMS.execute();

                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.sending_information) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;

                // Any I10 send error closes the I10 task's dialog, stops the timer and shows the
                // status label.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentI10. I10 not sent RESULT_ERROR_GENERIC_FAILURE");
                    cancelProgressDialog(I10Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentI10. I10 not sent RESULT_ERROR_NO_SERVICE");
                    cancelProgressDialog(I10Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentI10. I10 not sent RESULT_ERROR_NULL_PDU");
                    cancelProgressDialog(I10Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentI10. I10 not sent RESULT_ERROR_RADIO_OFF");
                    cancelProgressDialog(I10Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };

    public BroadcastReceiver smsDeliverI10 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered for I10 send info");
                    // Only RESULT_OK marks the I10 message as delivered. A cancelled or unknown
                    // delivery result is only logged.
                    I10_SMS_DELIVERED = true;

                    if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedTractor.getTractor_id()))) {
                        mProgressDialog.setMessage(mContext.getString(R.string.sending_information) + " - " + mContext.getString(R.string.sms_step2_complete));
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

    public BroadcastReceiver smsSentDealer_BeforeI12 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DealerRegisterTaskTractor dealerRegisterTask = new DealerRegisterTaskTractor(mSelectedTractor);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // The dealer SMS sent before I12 follows the dealer path: it stops the timer,
                    // resets the dealer response to 0, and starts AsyncPairWithDealer_BeforeI12.
                    FLAG_SMS_SENT = true;
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }
                    LogUtil.i(TAG, "in RESULT_OK in smsSentDealer_BeforeI12");
                    DEALER_REGISTER_SMS_DELIVERED_BeforeI12 = false;
                    ETController.Q1_RESPONSE_DEALER_REGISTER = 0;
                    AsyncPairWithDealer_BeforeI12 asyncPairWithDealer_BeforeI12 = new AsyncPairWithDealer_BeforeI12();
                    asyncPairWithDealer_BeforeI12.execute();

                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }

                    // The failure and unpaired receivers are removed and then added again, so each
                    // stays registered once even if this callback runs repeatedly. The same pair
                    // is also re-registered when the I12 SMS is sent.
                    try {
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRegisteredFail);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTractorUnpairedBR);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "in catch in smsSentReceiverCust. in RESULT_OK in sms Sent for Cust register");
                        e.printStackTrace();
                    }
                    // From here on, a dealer registration failure or an unpair broadcast for this
                    // tractor can end the flow.
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mRegisteredFail,
                            new IntentFilter("com_jd_dealer.ACTION_DEALER_REGISTERED_FAIL"));
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mTractorUnpairedBR,
                            new IntentFilter("com_jd_dealer.ACTION_MACHINE_UNPAIRED"));
                    break;

                // Send errors close the dealer task's dialog, stop the timer and show the matching
                // label.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentDealer_BeforeI12 Dealer Register. RESULT_ERROR_GENERIC_FAILURE");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentDealer_BeforeI12 Dealer Register. RESULT_ERROR_NO_SERVICE");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentDealer_BeforeI12 Dealer Register. RESULT_ERROR_NULL_PDU");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentDealer_BeforeI12 Dealer Register. RESULT_ERROR_RADIO_OFF");
                    cancelProgressDialog(dealerRegisterTask);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };

    public BroadcastReceiver smsDeliverDealer_BeforeI12 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "in smsDeliverDealer_BeforeI12. SMS delivered for dealer registration");
                    // Set only on a RESULT_OK delivery report. The sent receiver cleared it for
                    // this attempt.
                    DEALER_REGISTER_SMS_DELIVERED_BeforeI12 = true;

                    if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedTractor.getTractor_id()))) {
                        mProgressDialog.setMessage(mContext.getString(R.string.dealer_registration) + " - " + mContext.getString(R.string.sms_step2_complete));
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    LogUtil.i(TAG, "in smsDeliverDealer_BeforeI12. SMS not delivered");
                    break;

                default:
                    LogUtil.i(TAG, "in smsDeliverDealer_BeforeI12. something went wrong");
                    break;
            }
        }
    };

    public BroadcastReceiver smsSentI12 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            I12TaskTractor I12Task = new I12TaskTractor(mSelectedTractor);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    FLAG_SMS_SENT = true;
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }
                    // Cleared on a successful send so that only this attempt's delivery report can
                    // mark the I12 message as delivered.
                    I12_SMS_DELIVERED = false;
                    LogUtil.i(TAG, "in smsSentI12. SMS sent for sending info");
                    AsyncI12SMS asyncI12SMS = new AsyncI12SMS();
                    asyncI12SMS.execute();

                    if (Constants.FLAG_SHOW_STEPS) {
                        // The second "sending information" text is used only when ULSD is switched
                        // on and the field kit switch is not off. Every other combination shows
                        // the plain text.
                        if (IS_ULSD_SWITCH_ON && !IS_FIELD_KIT_SWITCH_OFF) {
                            mProgressDialog.setMessage(mContext.getString(R.string.sending_information2) + " - " + mContext.getString(R.string.sms_step1_complete));
                        } else {
                            mProgressDialog.setMessage(mContext.getString(R.string.sending_information) + " - " + mContext.getString(R.string.sms_step1_complete));
                        }
                    }
                    // Same remove-then-add as in the dealer sent-before-I12 receiver, so the
                    // failure and unpaired receivers stay registered once through the I12 step.
                    try {
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRegisteredFail);
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTractorUnpairedBR);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "in catch in smsSentReceiverCust. in RESULT_OK in sms Sent for Cust register");
                        e.printStackTrace();
                    }
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mRegisteredFail,
                            new IntentFilter("com_jd_dealer.ACTION_DEALER_REGISTERED_FAIL"));
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mTractorUnpairedBR,
                            new IntentFilter("com_jd_dealer.ACTION_MACHINE_UNPAIRED"));
                    break;

                // I12 send errors close the I12 task's dialog, stop the timer and show the status
                // label.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentI12. I not sent RESULT_ERROR_GENERIC_FAILURE");
                    cancelProgressDialog(I12Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.no_service_label);
                    LogUtil.i(TAG, "in smsSentI12. I not sent RESULT_ERROR_NO_SERVICE");
                    cancelProgressDialog(I12Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.data_not_sent_label);
                    LogUtil.i(TAG, "in smsSentI12. I not sent RESULT_ERROR_NULL_PDU");
                    cancelProgressDialog(I12Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    smsStatusMsg = mContext.getString(R.string.airplane_mode_label);
                    LogUtil.i(TAG, "in smsSentI12. I not sent RESULT_ERROR_RADIO_OFF");
                    cancelProgressDialog(I12Task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(smsStatusMsg);
                    break;
                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };

    public BroadcastReceiver smsDeliverI12 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "in smsDeliverI12. SMS delivered for I send info");
                    I12_SMS_DELIVERED = true;

                    if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedTractor.getTractor_id()))) {
                        // The text chosen here uses the same ULSD and field kit condition as
                        // smsSentI12, so steps one and two show matching wording.
                        if (IS_ULSD_SWITCH_ON && !IS_FIELD_KIT_SWITCH_OFF) {
                            mProgressDialog.setMessage(mContext.getString(R.string.sending_information2) + " - " + mContext.getString(R.string.sms_step2_complete));
                        } else {
                            mProgressDialog.setMessage(mContext.getString(R.string.sending_information) + " - " + mContext.getString(R.string.sms_step2_complete));
                        }
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    LogUtil.i(TAG, "in smsDeliverI12. SMS I not delivered");
                    break;

                default:
                    LogUtil.i(TAG, "in smsDeliverI12. I deliver something went wrong");
                    break;
            }
        }
    };

    /**
     * Ends the registration flow when the selected tractor is reported as unpaired.
     */
    private BroadcastReceiver mTractorUnpairedBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_MACHINE_UNPAIRED".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mQ1Received in ACTION_TRACTOR_REGISTERED BroadcastReceiver. intent: " + intent);
                try {
                    if (intent.getExtras() != null) {
                        int unpairedTractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        // An unpair broadcast for this tractor ends the flow. The timer is
                        // cancelled, the unregister task's dialog is closed, back is allowed
                        // again, and the screen is scheduled to close.
                        if (mSelectedTractor.getTractor_id() == unpairedTractorId) {
                            TractorUnRegisterTask tractorUnRegisterTask = new TractorUnRegisterTask(mSelectedTractor);
                            cancelTimer();
                            cancelProgressDialog(tractorUnRegisterTask);

                            // Back must be allowed again before the delayed finish, or the user
                            // would stay blocked on a flow that has already ended.
                            FLAG_BACK_NOT_ALLOWED = false;
                            LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false");

                            finishActivityAfterSomeTime();
                            showToast(mContext.getString(R.string.unpair_successful_label));
                        } else {
                            // An unpair broadcast for another tractor is only logged. This
                            // receiver stays registered.
                            LogUtil.i(TAG, "in onReceive() of mTractorUnpairedBR in ACTION_TRACTOR_UNPAIRED BroadcastReceiver. unpairedTractorId: " + unpairedTractorId);
                        }
                    } else {
                        LogUtil.e(TAG, "in onReceive() of mTractorUnpairedBR in ACTION_TRACTOR_UNPAIRED BroadcastReceiver. intent.getExtras() null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() of mTractorUnpairedBR in ACTION_TRACTOR_UNPAIRED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };
}
