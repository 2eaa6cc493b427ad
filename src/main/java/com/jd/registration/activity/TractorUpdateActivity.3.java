package com.jd.registration.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.helper.NetworkUtils;
import com.jd.registration.model.Tractor;
import com.jd.registration.task.DealerRegisterTaskTractor;
import com.jd.registration.task.Task;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.LogUtil;
import java.util.List;

/**
 * Tractor registration activity
 */
public class TractorUpdateActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = TractorUpdateActivity.class.getSimpleName();
    private TextView mTvBottomMsgBoxMU;
    private boolean FLAG_WAIT_I_SMS, FLAG_WAIT_I12_SMS;
    private EditText mEtTelDevNoTU;
    private EditText mEtHourMeterValMU;
    private SwitchCompat mSwitchFieldKit;
    private SwitchCompat mSwitchULSDFuelSender;
    private boolean IS_FACTORY_FITTED;
    private boolean IS_FIELD_KIT_SWITCH_OFF;
    public boolean IS_ULSD_SWITCH_ON;
    private Boolean FLAG_BACK_NOT_ALLOWED;

    private EditText mETSrNoMU;
    private Button mPairBtn;


    private Context mContext;
    private Activity mActivity;

    private TractorDBUtils mTractorDBUtils;
    private CustomerDBUtils mCustomerDBUtils;
    private Tractor mSelectedTractor;


    private Handler mHandler;
    private LinearLayout ll_4th_row_below_box_tractor_update;

    private String mNextStr;
    private String mPairStr;

    private Resources mResources;
    private Spinner machineVersionSpinner;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Nothing below can stand in for the tractor loaded here: initUI reads mSelectedTractor
        // throughout, and its own catch absorbs any failure.
        setContentView(R.layout.tractor_update_layout);
        try {
            mContext = this;
            mActivity = this;
            mETController = ETController.getInstance();
            mHandler = new Handler();

            mResources = mContext.getResources();

            mTractorDBUtils = TractorDBUtils.getInstance(mContext);
            mCustomerDBUtils = CustomerDBUtils.getInstance(mContext);
            try {
                Bundle bundleRecd = getIntent().getExtras();
                String selectedTractorID = bundleRecd.getString(Constants.KEY_SELECTED_TRACTOR_ID_FROM_CUSTOMER_DETAIL);
                mSelectedTractor = mTractorDBUtils.getTractorByID(selectedTractorID);
            } catch (final Exception exception) {
                exception.printStackTrace();
                LogUtil.e(TAG, "in onCreate. Exception: " + exception.getMessage());
                finish();
            }
            initUI();

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    private ETController mETController;


    private void handleISuccess(final Task task) {
        LogUtil.i(TAG, "in handleISuccess");
        // Both statuses are set to 1 together, so a reopened screen with ULSD on still reads as
        // send-info complete.
        mSelectedTractor.setISmsStatus(1);
        mSelectedTractor.setI12SmsStatus(1);

        LogUtil.i(TAG, "I registration with Tele Dev no successful, so now will register Tele-Device with Customer");

        mTractorDBUtils.updateTractor(mSelectedTractor);


        // The ULSD switch decides the next step. When it is on, I12 must succeed before customer
        // registration; when it is off, this goes straight to Q1.
        if (IS_ULSD_SWITCH_ON) {
            LogUtil.v(TAG, "in handleI10SuccessTractor. ULSD_SWITCH_ON so going to I12");
            ETController.getInstance().setFlagI12Status(-1);

            sendI12SMS();
        } else {
            LogUtil.v(TAG, "in handleI10SuccessTractor. ULSD SWITCH ON so going to Q1 - customer register");
            sendQ1SmsForCustNoToPairTractor();
        }

        // The wait flag and dialog are cleared only after the next SMS has been started.
        FLAG_WAIT_I_SMS = false;
        cancelProgressDialog(task);
    }

    private void handleI12Success(final Task task) {
        LogUtil.i(TAG, "in handleI12Success");
        mSelectedTractor.setI12SmsStatus(1);

        LogUtil.i(TAG, "I registration with Tele Dev no successful, so now will register Tele-Device with Customer");
        mTractorDBUtils.updateTractor(mSelectedTractor);

        // Here the wait state is cleared before customer registration starts, the reverse of the
        // order in handleISuccess.
        FLAG_WAIT_I12_SMS = false;
        cancelProgressDialog(task);

        LogUtil.i(TAG, "in handleI12Success. FIELD_KIT_SWITCH_ON, so going for Q1 - custRegister");
        sendSMSForRegistration();
    }

    private void handleI10Fail(final Task task) {
        LogUtil.e(TAG, "in handleIReceivedWrongHMV");
        // Status 0 is saved so that initUI does not report send-info complete when the screen is
        // reopened.
        mSelectedTractor.setISmsStatus(0);
        mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_failed));
        mTractorDBUtils.updateTractor(mSelectedTractor);

        FLAG_WAIT_I_SMS = false;
        cancelProgressDialog(task);
    }


    private void handleI12Fail(final Task task) {
        LogUtil.e(TAG, "in handleI12Fail");
        mSelectedTractor.setI12SmsStatus(0);
        mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_failed));
        mTractorDBUtils.updateTractor(mSelectedTractor);

        FLAG_WAIT_I12_SMS = false;
        cancelProgressDialog(task);
    }


    private void handleTractorRegistered(final Task task) {
        LogUtil.i(TAG, "in handleTractorRegistered()");
        try {
            // All of the work is posted to the UI thread because it touches views and the progress
            // dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearErrorIndicatingNotSuccessful();

                    // Back is allowed again before the screen closes itself after a delay.
                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false");
                    cancelProgressDialog(task);
                    cancelTimer();
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_customer));
                    finishActivityAfterSomeTime();
                }
            });
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleDealerRegistered(final DealerRegisterTaskTractor task) {
        LogUtil.i(TAG, "in handleDealerRegistered()");
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dealer step is marked done while the overall registration_status stays
                    // 0. On reopen, initUI still treats the tractor as unregistered and shows the
                    // dealer-registered message.
                    mSelectedTractor.setRegisterStatusWithDealer(1);
                    mSelectedTractor.setRegistration_status(0);

                    int updateVal;
                    updateVal = mTractorDBUtils.updateTractor(mSelectedTractor);
                    // A failed database update is only logged. The flow still continues to I10.
                    if (updateVal < 1) {
                        LogUtil.e(TAG, "failed to update setRegisterStatusWithDealer(1) in Db");
                    }

                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false in handleDealerRegistered");
                    cancelProgressDialog(task);
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_dealer));
                    mPairBtn.setText(mNextStr);

                    LogUtil.i(TAG, "Registration with Dealer complete. Now ");
                    mETController.setFLAG_I_STATUS(-1);
                    sendI10SMS();
                }
            });
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * This does the same as handleDealerRegistered, but it chains to I12 instead of I10.
     */
    private void handleDealerRegistered_BeforeI12(final DealerRegisterTaskTractor task) {
        LogUtil.i(TAG, "in handleDealerRegistered_BeforeI12()");
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSelectedTractor.setRegisterStatusWithDealer(1);
                    mSelectedTractor.setRegistration_status(0);

                    int updateVal;
                    updateVal = mTractorDBUtils.updateTractor(mSelectedTractor);
                    if (updateVal < 1) {
                        LogUtil.e(TAG, "in handleDealerRegistered_BeforeI12. failed to update setRegisterStatusWithDealer(1) in Db");
                    }

                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "in handleDealerRegistered_BeforeI12. FLAG_BACK_NOT_ALLOWED made false");
                    cancelProgressDialog(task);
                    mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_dealer));
                    mPairBtn.setText(mNextStr);

                    LogUtil.i(TAG, "in handleDealerRegistered_BeforeI12. Registration with Dealer complete. Now ");
                    mETController.setFlagI12Status(-1);
                    sendI12SMS();
                }
            });
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

    }

    private void showHourMeter() {

        // These two flags always change together, in both showHourMeter and hideHourMeter.
        IS_FIELD_KIT_SWITCH_OFF = false;
        IS_FACTORY_FITTED = false;
        ll_4th_row_below_box_tractor_update.setVisibility(View.VISIBLE);
        mEtHourMeterValMU.requestFocus();
        if (mSelectedTractor.getIsFactoryFit() == 1) {
            mPairBtn.setVisibility(View.VISIBLE);
            mPairBtn.setEnabled(true);
        }

        // NEXT lets the keyboard move on to the hour-meter field that is now visible.
        // hideHourMeter switches back to DONE.
        mEtTelDevNoTU.setImeOptions(EditorInfo.IME_ACTION_NEXT);

    }

    private void hideHourMeter() {

        IS_FIELD_KIT_SWITCH_OFF = true;
        IS_FACTORY_FITTED = true;
        ll_4th_row_below_box_tractor_update.setVisibility(View.GONE);

        // The Pair button is hidden only for non-factory-fit tractors. The label is reset to the
        // pair text in every case.
        if (mSelectedTractor.getIsFactoryFit() == 0) {
            mPairBtn.setVisibility(View.GONE);
            mPairBtn.setEnabled(true);
        }
        mPairBtn.setText(mPairStr);

        mEtTelDevNoTU.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private void initUI() {
        try {
            setTitle(mResources.getString(R.string.tractor_profile));

             machineVersionSpinner = (Spinner) findViewById(R.id.machineVersionSpinner);
            machineVersionArrayList = getMachineVersionArrayList();
            ArrayAdapter machineVersionAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, machineVersionArrayList);
            machineVersionSpinner.setAdapter(machineVersionAdapter);
            machineVersionSpinner.setEnabled(false);
            final int machineVersionIndex = machineVersionAdapter.getPosition(mSelectedTractor.getMachineVersion());
            machineVersionSpinner.setSelection(machineVersionIndex);


            mPairBtn = (Button) findViewById(R.id.pair_Button);

            mPairBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Back is re-enabled on every tap, even when the network checks below stop the
                    // pairing.
                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "in onClick. FLAG_BACK_NOT_ALLOWED made false");

                    // Airplane mode is checked first, so its dialog (code 1) takes precedence over
                    // the no-network dialog (code 0).
                    if (!NetworkUtils.isAirplaneModeOn(mContext)) {
                        if (isNetworkAvailable()) {
                            pairClicked();
                        } else {
                            showCustNetworkDialog(mContext, getString(R.string.dialog_title_pairing_require_network), 0);
                            Log.i(TAG, "Internet Not Available");
                        }
                    } else {
                        showCustNetworkDialog(mContext, getString(R.string.dialog_title_airplane_mode_on), 1);
                        Log.i(TAG, "AirplaneMode On");
                    }

                }
            });

            mTvBottomMsgBoxMU = (TextView) findViewById(R.id.mTvBottomMsgBoxMU);

            mEtTelDevNoTU = (EditText) findViewById(R.id.mEtTelDevNoTU);
            addTextWatcherToEditTextTeleDeviceNumberEditText();

            mETSrNoMU = (EditText) findViewById(R.id.mETSrNoMU);

            mEtHourMeterValMU = (EditText) findViewById(R.id.mEtHourMeterValMU);
            addTextWatcherToeditTextSerialNumberEditText();

            final ImageView imageViewEdit = (ImageView) findViewById(R.id.mIvEdit);
            imageViewEdit.setVisibility(View.VISIBLE);
            imageViewEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FLAG_BACK_NOT_ALLOWED = true;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made true");
                    enableAllFields();
                    // After enableAllFields, these controls are disabled again so they stay
                    // read-only in edit mode.
                    machineVersionSpinner.setEnabled(false);
                    mETSrNoMU.setEnabled(false);
                    mETSrNoMU.setBackgroundResource(R.drawable.active_underline);
                    mEtTelDevNoTU.setBackgroundResource(R.drawable.active_underline);
                    mSwitchULSDFuelSender.setEnabled(false);
                    mEtHourMeterValMU.setEnabled(false);
                    mSwitchFieldKit.setEnabled(false);
                }
            });

            TextView tvHeader = (TextView) findViewById(R.id.mHeaderMachineProfile);
            ll_4th_row_below_box_tractor_update = (LinearLayout) findViewById(R.id.ll_4th_row_below_box_machine_update);

            mSwitchFieldKit = (SwitchCompat) findViewById(R.id.mSwitchFieldKit);
            mSwitchULSDFuelSender = (SwitchCompat) findViewById(R.id.mSwitchULSDFuelSenderTU);

            LogUtil.i(TAG, "in initUI. mSelectedTractor.getIsULSDFuelSender(): " + mSelectedTractor.getIsULSDFuelSenderOn());
            // The switch is checked before its listener is attached further down. Setting the
            // initial state therefore neither writes to the tractor nor changes the IME option.
            if (mSelectedTractor.getIsULSDFuelSenderOn() == 1) {
                LogUtil.i(TAG, "in initUI. getIsULSDFuelSender 1, so mSwitchULSDFuelSender checked");
                mSwitchULSDFuelSender.setChecked(true);
                IS_ULSD_SWITCH_ON = true;
            } else {
                LogUtil.i(TAG, "in initUI. getIsULSDFuelSender 0, so mSwitchULSDFuelSender checked");
                mSwitchULSDFuelSender.setChecked(false);
                IS_ULSD_SWITCH_ON = false;
            }


            // This runs before the field-kit listener is attached, so any check change made here
            // does not call showHourMeter or hideHourMeter.
            setIfFactorySet();

            mSwitchFieldKit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        showHourMeter();
                    } else {
                        hideHourMeter();
                    }
                }
            });


            // The tractor value is changed here but not saved. It reaches the database only
            // through a later updateTractor call.
            mSwitchULSDFuelSender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mSelectedTractor.setIsULSDFuelSenderOn(1);
                        mEtTelDevNoTU.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        IS_ULSD_SWITCH_ON = true;

                    } else {
                        mSelectedTractor.setIsULSDFuelSenderOn(0);
                        mEtTelDevNoTU.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        IS_ULSD_SWITCH_ON = false;

                    }

                }
            });



            tvHeader.setText(mSelectedTractor.getSerial_no());
            mEtTelDevNoTU.setText(mSelectedTractor.getTele_device_no());

            mETSrNoMU.setText(mSelectedTractor.getSerial_no());

            // Status 0 means not registered, and the form stays open. Any other value locks every
            // input and hides Pair.
            if (mSelectedTractor.getRegistration_status() == 0) {
                setErrorIndicatingNotSuccessful();
                mPairBtn.setVisibility(View.VISIBLE);
            } else {
                mPairBtn.setVisibility(View.INVISIBLE);
                mEtTelDevNoTU.setEnabled(false);
                mETSrNoMU.setEnabled(false);
                mSwitchFieldKit.setEnabled(false);
                mSwitchULSDFuelSender.setEnabled(false);
                mEtHourMeterValMU.setEnabled(false);
            }

            mNextStr = mContext.getString(R.string.next);
            mPairStr = mContext.getString(R.string.pair_label);

            if (mSelectedTractor.getIsFactoryFit() == 0) {

                mEtHourMeterValMU.setText(mSelectedTractor.getHourMeterValue());

                if (mSelectedTractor.getRegistration_status() != 1) {

                    if (mSelectedTractor.getISmsStatus() == 1) {
                        if (mSelectedTractor.getIsULSDFuelSenderOn() == 0) {
                            LogUtil.i(TAG, "no-factory fit, not registered. sending i10 info complete");
                            mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_complete));
                        } else if (mSelectedTractor.getI12SmsStatus() == 1) {
                            LogUtil.i(TAG, "no-factory fit, not registered. sending i10 info complete");
                            mTvBottomMsgBoxMU.setText(mContext.getString(R.string.send_info_complete));
                        }
                    } else if (mSelectedTractor.getRegisterStatusWithDealer() == 1) {
                        LogUtil.i(TAG, "in initUI. Pair made Next. only dealer register complete");
                        mTvBottomMsgBoxMU.setText(mContext.getString(R.string.registered_with_dealer));

                    }
                    LogUtil.i(TAG, "no-factory fit, not registered. Pair made Next");
                    mPairBtn.setText(mNextStr);

                }
            }


            // This runs after the non-factory-fit block, so for status 0 the Next label set there
            // is replaced by the pair label.
            if (mSelectedTractor.getRegistration_status() == 0) {
                // not registered yet: open the fields for editing
                imageViewEdit.setVisibility(View.GONE);
                mPairBtn.setText(getString(R.string.pair_label));

                // Back stays blocked until pairing is tapped or a registration handler completes.
                FLAG_BACK_NOT_ALLOWED = true;
                LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made true");
                enableAllFields();
                machineVersionSpinner.setEnabled(true);
                mETSrNoMU.setEnabled(true);
                mETSrNoMU.setBackgroundResource(R.drawable.active_underline);
                mEtTelDevNoTU.setBackgroundResource(R.drawable.active_underline);
                mSwitchULSDFuelSender.setEnabled(true);
                mEtHourMeterValMU.setEnabled(true);
                mSwitchFieldKit.setEnabled(true);
                // Selection changes are listened to only while the tractor is unregistered and the
                // spinner is editable.
                machineVersionSpinner.setOnItemSelectedListener(this);

                // A checked field-kit switch means the tractor is not factory fitted, which
                // matches what showHourMeter sets.
                if (mSwitchFieldKit.isChecked()) {
                    IS_FACTORY_FITTED = false;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<String> machineVersionArrayList;


}
