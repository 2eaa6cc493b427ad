package com.jd.registration.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.task.DealerRegisterTaskTractor;
import com.jd.registration.task.I10TaskTractor;
import com.jd.registration.task.I12TaskTractor;
import com.jd.registration.task.Task;
import com.jd.registration.task.TractorRegisterTask;
import com.jd.registration.task.TractorUnRegisterTask;
import com.jd.registration.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

// This file is one piece of a larger class that is split across several files. It holds the
// broadcast receivers used by the tractor add screen and the fields they share. The methods
// below are declared elsewhere in the class and are called from these receivers:
//   private void handleTractorRegistered(Task task)
//   private void handleDealerRegisteredTractor(Task task)
//   private void handleDealerRegisteredTractor_BeforeI12(Task task)
//   private void handleISuccessTractor(Task task)
//   private void handleIReceivedWrongHMVTractor(Task task)
//   private void handleI12Success(Task task)
//   private void setErrorIndicatingNotSuccessful()
//   private void cancelTimer()
//   private void cancelProgressDialogTractor(Task task)
public class TractorAddActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener {
    //region THINGS USED FOR REFERENCE/UTILS/DATA ETC
    public int GLOBAL_COUNT_T = 0;
    //region FUNCTIONAL THINGS
    private static final String TAG = TractorAddActivity.class.getSimpleName();
    /**
     * These are the action strings for SMS sent and delivery broadcasts. Each value is distinct,
     * so a receiver matching one action never sees another.
     */
    private static final String BROADCAST_SMS_SENT_DEALER_TRACTOR_BeforeI12 = "BROADCAST_SMS_SENT_DEALER_TRACTOR_BeforeI12";
    private static final String BROADCAST_SMS_DELIVER_I_TRACTOR = "SMS_DELIVER_I_TRACTOR";
    private static final String BROADCAST_SMS_DELIVER_DEALER_TRACTOR = "SMS_DELIVER_DEALER_TRACTOR";
    private static final String BROADCAST_SMS_DELIVER_DEALER_TRACTOR_BeforeI12 = "BROADCAST_SMS_DELIVER_DEALER_TRACTOR_BeforeI12";
    private static final String BROADCAST_SMS_DELIVER_I12_TRACTOR = "SMS_DELIVER_I12_AFTER_Q1_TRACTOR";
    private static final String BROADCAST_SMS_SENT_I_TRACTOR = "SMS_SENT_I_TRACTOR";
    private static final String BROADCAST_SMS_SENT_I12_TRACTOR = "SMS_SENT_I12_AFTER_Q1_TRACTOR";
    private static final String BROADCAST_SMS_SENT_DEALER_TRACTOR = "SMS_SENT_DEALER_TRACTOR";
    private static final String BROADCAST_SMS_DELIVER_CUST_TRACTOR = "SMS_DELIVER_CUST_TRACTOR";
    private static final String BROADCAST_SMS_SENT_CUST_TRACTOR = "SMS_SENT_CUST_TRACTOR";
    private String smsStatusMsg;
    private Context mContext;
    private Resources mResources;
    private Activity mActivity;
    /**
     * Back navigation starts out blocked. The failure path sets this to false.
     */
    private boolean FLAG_BACK_NOT_ALLOWED = true;
    private Task mProgressDialogTask;
    /**
     * The delivery flags start false and are meant to be set once the matching SMS delivery is
     * seen.
     */
    private boolean I10_SMS_DELIVERED = false;
    private boolean I12_SMS_DELIVERED = false;
    private CountDownTimer mCountDownTimer;
    private ETController mETController;
    private Toast mDuplicateToast;
    /**
     * This field is static, so it is shared by every instance of this activity.
     */
    public static SharedPreferences sharedPreferences;
    private boolean FLAG_IS_RUNNING = false;
    private CountDownTimer mCountDownTimer15Sec;
    private Handler mHandler;
    private boolean FLAG_MSG_NOT_RECEIVED = false;
    //endregion
    private boolean IS_FACTORY_FITTED = true;
    /**
     * The registration delivery flags start false, separately for the customer, the dealer, and
     * the dealer before I12.
     */
    private boolean CUST_REGISTER_SMS_DELIVERED = false;
    private boolean DEALER_REGISTER_SMS_DELIVERED_BeforeI12 = false;
    private boolean DEALER_REGISTER_SMS_DELIVERED = false;
    private String mNextStr;
    private String mDuplicateFieldLabel;
    /**
     * This starts at 0, and IS_ULSD_SWITCH_ON starts off.
     */
    public int ULSD_Status = 0;
    private boolean FLAG_WAIT_I12_SMS;
    private boolean FLAG_WAIT_I_SMS;
    private boolean FLAG_WAIT_PAIR_DEALER;
    public int GLOBAL_COUNT_REGISTER_T = 0;
    //endregion

    //region MODELS
    private Customer mSelectedCustomer;
    private Tractor mSelectedTractor;
    /**
     * This is the tractor every receiver compares incoming machine ids against. It must be set
     * before any of these broadcasts arrive, or the comparison throws inside the catch block.
     */
    private Tractor mCreatedTractor;
    //endregion

    private Button mPairBtn;

    private EditText mEtSrNo, mEtTelDeviceNoTA, mEtHourMeterValMA;
    private TextView mTvBottomMsgBoxMA, mHeaderMachineProfileMachineAdd;
    private ImageView mEditImg;
    private SwitchCompat mSwitchFactoryKitMA, mSwitchULSDFuelSender;
    private TractorDBUtils mTractorDBUtils;
    private LinearLayout mLL4thRowHourMeter;
    private Spinner machineVersionSpinner;
    private CheckBox mCheckBoxAlreadyPair;
    /**
     * This is empty until a spinner item is chosen.
     */
    private String selectedMachineVersion = "";
    public boolean IS_ULSD_SWITCH_ON = false;

    //region REGISTRATION AND CUST LIST, MACHINE LIST ETC FOR VALIDATION AND DUPLICATES
    private ArrayList<String> mAllCustNumbers = new ArrayList<>();
    private List<String> mAllMachinesSerialNumbers = new ArrayList<>();
    private List<String> mAllMachinesDeviceNumbers = new ArrayList<>();
    //List of the Spinner
    private List<String> machineVersionArrayList = new ArrayList<String>();
    //endregion

    private ProgressDialog mProgressDialog;
    private float pdProgress;
    /**
     * Nothing has been sent until this is set.
     */
    private boolean FLAG_SMS_SENT = false;
    private boolean FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = false;

    //region FOR TRACTOR
    private BroadcastReceiver mTractorRegisteredBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared case-insensitively. Any other action only produces a warning
            // and is otherwise ignored.
            if ("com_jd_dealer.ACTION_MACHINE_REGISTERED".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. intent: " + intent);

                try {
                    // getExtras() is not null-checked here. A broadcast without extras, or a null
                    // mCreatedTractor, throws, and the catch below only logs it. getInt returns 0
                    // when the key is missing.
                    int machineId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    // Only broadcasts for the tractor created on this screen are acted on. Ids for
                    // other machines are logged and ignored.
                    if (mCreatedTractor.getTractor_id() == machineId) {
                        TractorRegisterTask tractorRegisterTask = new TractorRegisterTask(mCreatedTractor);
                        handleTractorRegistered(tractorRegisterTask);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. registered machineId: " + machineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * This receiver handles a failed registration for the created tractor. It rolls back the
     * stored status, dismisses the progress dialog and shows which side failed.
     */
    private BroadcastReceiver mRegisteredFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_FAIL".equalsIgnoreCase(intent.getAction())) {
                LogUtil.v(TAG, "in onReceive() of mRegisteredFail in ACTION_REGISTERED_FAIL BroadcastReceiver. intent: " + intent);
                try {
                    // Extras are checked for null explicitly here, so a bare intent is logged as
                    // an error instead of reaching the catch block.
                    if (intent.getExtras() != null) {
                        // This receiver reads the id from KEY_REGISTERED_FAIL, not
                        // KEY_UNREGISTERED_MACHINE_ID. getInt returns 0 when the key is absent, so
                        // an intent without the key only matches a tractor whose id is 0.
                        int machineId = intent.getExtras().getInt("KEY_REGISTERED_FAIL");
                        if (mCreatedTractor.getTractor_id() == machineId) {
                            // A failed registration sets the status back to 0 and saves it. If the
                            // database update touches no rows, this is only logged, and the screen
                            // is still reset below.
                            mCreatedTractor.setRegistration_status(0);
                            long noOfTractorsUpdated = mTractorDBUtils.updateTractor(mCreatedTractor);
                            if (noOfTractorsUpdated < 1) {
                                LogUtil.v(TAG, "Registration status failed to update on DB");
                            }
                            // These steps put the screen back into an editable state. Pairing and
                            // the already-paired checkbox are enabled again, back navigation is
                            // allowed, and the timer is stopped so it cannot report on this
                            // attempt later.
                            setErrorIndicatingNotSuccessful();
                            mPairBtn.setEnabled(true);
                            mCheckBoxAlreadyPair.setEnabled(true);
                            FLAG_BACK_NOT_ALLOWED = false;
                            cancelTimer();
                            // Which task is handed to cancelProgressDialogTractor depends only on
                            // whether the customer phone number contains ten consecutive zeros.
                            // Such tractors go through the unregister task, and every other
                            // tractor goes through the register task.
                            if (mCreatedTractor.getCust_phone_no().contains("0000000000")) {
                                TractorUnRegisterTask tractorUnRegisterTask = new TractorUnRegisterTask(mCreatedTractor);
                                cancelProgressDialogTractor(tractorUnRegisterTask);
                            } else {
                                TractorRegisterTask tractorRegisterTask = new TractorRegisterTask(mCreatedTractor);
                                cancelProgressDialogTractor(tractorRegisterTask);
                            }
                            // The dealer check runs first, so the dealer message wins when both
                            // flags are 0. If neither flag is 0, the bottom message box keeps
                            // whatever text was there before.
                            if (ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED == 0) {
                                mTvBottomMsgBoxMA.setText(getString(R.string.dealer_registration_unsuccessful));

                            } else if (ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED == 0) {
                                mTvBottomMsgBoxMA.setText(getString(R.string.customer_registration_unsuccessful));
                            }
                            Log.d(TAG, "ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED " + ETController.Q1_RESPONSE_DEALER_REGISTER_FAILED + "ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED " + ETController.Q1_RESPONSE_CUSTOMER_REGISTER_FAILED);

                        } else {
                            LogUtil.v(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. registered machineId: " + machineId);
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

    /**
     * This receiver handles the dealer registered broadcast. The path taken depends on whether the
     * kit is factory fitted.
     */
    private BroadcastReceiver mDealerRegisteredBRTractor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBRTractor intent: " + intent);
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED_TRACTOR BroadcastReceiver. intent: " + intent);
                try {
                    int machineId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mCreatedTractor.getTractor_id() == machineId) {
                        DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mCreatedTractor);
                        // When factory fitted, the BeforeI12 handler is used and this receiver
                        // stays registered. Only the else branch unregisters it, so in the factory
                        // fitted case it keeps firing on later broadcasts for the same machine.
                        if (IS_FACTORY_FITTED) {
                            LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED_TRACTOR. in if. Ideally shoildn't come here is FieldKitSwitchOff, so calling handleDealerRegistered_BeforeI12 to go to I12 instead of I10");
                            handleDealerRegisteredTractor_BeforeI12(dealerRegisterTaskTractor);
                        } else {
                            LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED_TRACTOR. in else");
                            handleDealerRegisteredTractor(dealerRegisterTaskTractor);
                            // Unregistering right after handling makes this path one-shot, so a
                            // repeated broadcast for the same machine is not handled twice.
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBRTractor);

                        }

                    } else {
                        LogUtil.i(TAG, "in onReceive() of mDealerRegisteredBR in ACTION_DEALER_REGISTERED_TRACTOR BroadcastReceiver. registered machineId: " + machineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_DEALER_REGISTERED_TRACTOR BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in ACTION_DEALER_REGISTERED_TRACTOR BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    private BroadcastReceiver mDealerRegisteredBR_BeforeI12 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12 intent: " + intent);
            // This receiver filters on the same action string as mDealerRegisteredBRTractor. If
            // both are registered, one broadcast for the created tractor reaches both.
            if ("com_jd_dealer.ACTION_DEALER_REGISTERED_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12 BroadcastReceiver. intent: " + intent);
                try {
                    // A missing extras bundle is logged and the receiver stays registered.
                    if (intent.getExtras() != null) {
                        int machineId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        if (mCreatedTractor.getTractor_id() == machineId) {
                            DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mCreatedTractor);
                            handleDealerRegisteredTractor_BeforeI12(dealerRegisterTaskTractor);
                            // Unregistering after the first match makes this receiver one-shot.
                            // Broadcasts for other machine ids leave it registered.
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDealerRegisteredBR_BeforeI12);
                        } else {
                            LogUtil.v(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12 in ACTION_DEALER_REGISTERED_TRACTOR BroadcastReceiver. registered machineId: " + machineId);
                        }
                    } else {
                        LogUtil.e(TAG, "in onReceive() of mDealerRegisteredBR_BeforeI12. intent.getExtras()null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in mDealerRegisteredBR_BeforeI12 BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in mDealerRegisteredBR_BeforeI12 BroadcastReceiver. intent action:" + intent.getAction());
            }

        }
    };


    /**
     * This receiver passes an I10 success for the created tractor on to handleISuccessTractor.
     */
    private BroadcastReceiver mI10SuccessBRTractor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The counter is incremented before the action check, so it counts every delivery to
            // this receiver, including wrong actions and other machines' ids. The I12 receiver
            // increments the same field.
            GLOBAL_COUNT_T++;
            LogUtil.i(TAG, "in onReceive() of mI10SuccessBRTractor in ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR. GLOBAL_COUNT_T: " + GLOBAL_COUNT_T);
            if ("com_jd_dealer.ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mI10SuccessBRTractor in ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. intent: " + intent);
                try {
                    int machineId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mCreatedTractor.getTractor_id() == machineId) {
                        I10TaskTractor i10Task = new I10TaskTractor(mCreatedTractor);
                        handleISuccessTractor(i10Task);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mI10SuccessBRTractor in ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. registered machineId: " + machineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in ACTION_I10_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * This receiver passes an I12 success for the created tractor on to handleI12Success.
     */
    private BroadcastReceiver mI12SuccessBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This shares GLOBAL_COUNT_T with the I10 receiver and is likewise counted before any
            // filtering.
            GLOBAL_COUNT_T++;
            LogUtil.v(TAG, "in onReceive() of mI12SuccessBR in ACTION_I11_RECEIVED_1_SUCCESS_TRACTOR. GLOBAL_COUNT_T: " + GLOBAL_COUNT_T);
            if ("com_jd_dealer.ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.v(TAG, "in onReceive() of mI12SuccessBR in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. intent: " + intent);
                try {
                    // A missing extras bundle is logged, and no I12 handling happens.
                    if (intent.getExtras() != null) {
                        int machineId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                        if (mCreatedTractor.getTractor_id() == machineId) {
                            I12TaskTractor i12Task = new I12TaskTractor(mCreatedTractor);
                            handleI12Success(i12Task);
                        } else {
                            LogUtil.v(TAG, "in onReceive() of mI12SuccessBR in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. registered machineId: " + machineId);
                        }
                    } else {
                        LogUtil.e(TAG, "in onReceive() of mI12SuccessBR. intent.getExtras()null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in ACTION_I12_RECEIVED_1_SUCCESS_TRACTOR BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * This receiver passes an I10 report of a wrong hour meter value for the created tractor on to
     * handleIReceivedWrongHMVTractor.
     */
    private BroadcastReceiver mIReceivedWrongHMVBRTractor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mIReceivedWrongHMVBRTractor in ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR BroadcastReceiver. intent: " + intent);
                try {
                    // Like the I10 success receiver, this relies on the catch block when extras
                    // are missing.
                    int machineId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mCreatedTractor.getTractor_id() == machineId) {
                        I10TaskTractor i10TaskTractor = new I10TaskTractor(mCreatedTractor);
                        handleIReceivedWrongHMVTractor(i10TaskTractor);
                    } else {
                        LogUtil.i(TAG, "in onReceive() of mIReceivedWrongHMVBRTractor in ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR BroadcastReceiver. registered machineId: " + machineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() in ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in ACTION_I10_RECEIVED_WRONG_HMV_TRACTOR BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };
    //endregion

}
