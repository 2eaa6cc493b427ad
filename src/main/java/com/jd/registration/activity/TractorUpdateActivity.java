package com.jd.registration.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Tractor;
import com.jd.registration.task.Task;

import java.util.ArrayList;
import java.util.List;

// Constants and state fields of the tractor update screen: SMS broadcast action names,
// countdown timers, widget references, and flags tracking the registration and pairing steps.
public class TractorUpdateActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener {

    // Tag used for logging.
    private static final String TAG = TractorUpdateActivity.class.getSimpleName();

    private TractorDBUtils mTractorDBUtils;
    private CustomerDBUtils mCustomerDBUtils;
    private List<String> mAllMachinesSerialNumbers;
    private List<String> mAllMachinesDeviceNumbers;
    private Tractor mSelectedTractor;
    private EditText mEtHourMeterValMU;
    private EditText mETSrNoMU;
    private TextView mTvBottomMsgBoxMU;

    private LinearLayout ll_4th_row_below_box_tractor_update;

    private ETController mETController;
    private boolean FLAG_QUERY_SEND_REQUIRED;
    private Button mPairBtn;
    private boolean FLAG_WAIT_PAIR_DEALER;
    private Handler mHandler;
    private Runnable mMyRunnable;
    /**
     * Boxed Boolean, so it starts as null rather than false; reading it as a boolean before it is
     * assigned throws NullPointerException.
     */
    private Boolean FLAG_MSG_NOT_RECEIVED;
    /**
     * Boxed Boolean like the flag above, so it must be assigned before any unboxed test.
     */
    private Boolean FLAG_BACK_NOT_ALLOWED;
    private EditText mEtTelDevNoTU;
    private boolean FLAG_IS_RUNNING;
    /**
     * Static, so the timer is shared by every instance of this activity and outlives a recreated
     * instance; a new instance sees the previous one's timer.
     */
    private static CountDownTimer mCountDownTimer = null;
    private static CountDownTimer mCountDownTimer15Sec = null;
    private Context mContext;
    private Activity mActivity;
    private String mPairStr;
    private String mNextStr;
    private String mDeviceNumber;
    private String mSerialNumber;
    private Resources mResources;
    private boolean FLAG_SMS_SENT;
    private ProgressDialog mProgressDialog;
    private Task mProgressDialogTask;
    private float pdProgress;
    /**
     * Null until a status is assigned.
     */
    private String smsStatusMsg ;
    private boolean CUST_REGISTER_SMS_DELIVERED;
    private boolean DEALER_REGISTER_SMS_DELIVERED;
    private boolean DEALER_REGISTER_SMS_DELIVERED_BeforeI12;
    private boolean I12_SMS_DELIVERED;
    private boolean I10_SMS_DELIVERED;
    private boolean FLAG_WAIT_I12_SMS;
    private boolean FLAG_WAIT_I_SMS;
    private SwitchCompat mSwitchULSDFuelSender;
    private SwitchCompat mSwitchFieldKit;
    private boolean IS_FACTORY_FITTED;
    /**
     * Public, unlike the other flags, so code outside this class can read and set it.
     */
    public boolean FLAG_IS_MSG_AFTER_I10_I12_TEL_DEV;


    /**
     * Each message kind has its own sent and delivered action pair. The strings must stay
     * distinct, because a receiver registered for one action does not get intents sent with
     * another.
     */
    private static final String BROADCAST_SMS_SENT_DEALER = "BROADCAST_SMS_SENT_DEALER";
    private static final String BROADCAST_SMS_DELIVER_DEALER = "BROADCAST_SMS_DELIVER_DEALER";


    private static final String BROADCAST_SMS_SENT_CUST = "BROADCAST_SMS_SENT_CUST";
    private static final String BROADCAST_SMS_DELIVER_CUST = "BROADCAST_SMS_DELIVER_CUST";

    private static final String BROADCAST_SMS_SENT_I = "BROADCAST_SMS_SENT_I";
    private static final String BROADCAST_SMS_DELIVER_I = "BROADCAST_SMS_DELIVER_I";

    private static final String BROADCAST_SMS_SENT_I12 = "BROADCAST_SMS_SENT_I12";
    private static final String BROADCAST_SMS_DELIVER_I12 = "BROADCAST_SMS_DELIVER_I12";

    /**
     * Separate pair for the dealer message sent before I12, so its status is tracked apart from
     * the regular dealer message.
     */
    private static final String BROADCAST_SMS_SENT_DEALER_BeforeI12 = "BROADCAST_SMS_SENT_DEALER_BeforeI12";
    private static final String BROADCAST_SMS_DELIVER_DEALER_BeforeI12 = "BROADCAST_SMS_DELIVER_DEALER_BeforeI12";


    public boolean IS_ULSD_SWITCH_ON;
    private boolean IS_ULSD_OFF;
    private boolean IS_FIELD_KIT_SWITCH_OFF;
    /**
     * Public and starts at 0 until assigned.
     */
    public int ULSD_VALUE;
    

    private ArrayList<String> mAllCustPhoneNumbers;

    private boolean FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION;
    private BroadcastReceiver mRegisteredFail,
            mTractorRegisteredBR,
            mDealerRegisteredBR,
            mISuccessBR,
            mDealerRegisteredBR_BeforeI12,
            mI12SuccessBR,
            mIReceivedWrongHMVBR,
            mI12ReceivedWrongHMVBR,
            mI10FailBR,
            mI12FailBR
            ,mTractorUnpairedBR
    ;

    public BroadcastReceiver
            smsSentReceiverCust,
            smsDeliverCust,
            smsSentReceiverDealer,
            smsDeliverDealer,
            smsSentI10,
            smsDeliverI10,
            smsSentDealer_BeforeI12,
            smsDeliverDealer_BeforeI12,
            smsSentI12,
            smsDeliverI12
            ;
    private List<String> machineVersionArrayList;
    private Spinner machineVersionSpinner;
    private String selectedMachineVersion;


}
