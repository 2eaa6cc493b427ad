package com.jd.registration.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.helper.NetworkUtils;
import com.jd.registration.model.Tractor;
import com.jd.registration.task.Task;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TractorAddActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = TractorAddActivity.class.getSimpleName();

    private Context mContext;
    private Activity mActivity;
    private Resources mResources;
    private ImageView mEditImg;
    private TextView mHeaderMachineProfileMachineAdd, mTvBottomMsgBoxMA;//tvMessage
    private String mDuplicateFieldLabel;
    private EditText mEtTelDeviceNoTA, mEtSrNo, mEtHourMeterValMA;
    private Button mPairBtn;
    private CheckBox mCheckBoxAlreadyPair;
    private SwitchCompat mSwitchFactoryKitMA, mSwitchULSDFuelSender;
    private LinearLayout mLL4thRowHourMeter;
    private Spinner machineVersionSpinner;
    private TractorDBUtils mTractorDBUtils;
    private Tractor mCreatedTractor, mSelectedTractor;
    private ETController mETController;
    private String mNextStr;
    /**
     * IS_FACTORY_FITTED is the inverse of the factory kit switch: showHourMeter sets it false and
     * hideHourMeter sets it true. It starts true to match the switch starting off and the hour
     * meter row starting hidden.
     */
    private boolean IS_FACTORY_FITTED = true, FLAG_WAIT_I_SMS, FLAG_WAIT_I12_SMS;
    /**
     * Starts true. It is cleared when Pair is pressed and when a registration step completes, and
     * set again when the edit icon reopens the fields.
     */
    private boolean FLAG_BACK_NOT_ALLOWED = true;
    public int ULSD_Status = 0;
    public boolean IS_ULSD_SWITCH_ON = false;
    private List<String> machineVersionArrayList = new ArrayList<>();

    /**
     * When already-paired is checked, the tractor is saved without any SMS or permission step.
     * Otherwise pairing goes through the SEND_SMS permission check.
     */
    private void pairClicked() {
        LogUtil.i(TAG, "in pairClicked");
        FLAG_BACK_NOT_ALLOWED = false;
        if (mCheckBoxAlreadyPair.isChecked()) {
            LogUtil.i(TAG, "mCheckBoxAlreadyPair checkbox checked, so considering already pair");
            saveClickedTractor();
        } else {
            pairClickedTractor();
        }
    }

    /**
     * The permission result may arrive later through onRequestPermissionsResult, so the button is
     * disabled right away regardless of the outcome.
     */
    private void pairClickedTractor() {
        LogUtil.i(TAG, "in pairClickedTractor");
        checkSMSPermissionTractor();
        disablePairBtnFor4Sec();
    }

    private void initUI() {

        mDuplicateFieldLabel = mContext.getString(R.string.duplicate_field_label);

        setTitle(mResources.getString(R.string.tractor_profile));

        mPairBtn = (Button) findViewById(R.id.pair_Button);
        mSwitchFactoryKitMA = (SwitchCompat) findViewById(R.id.mSwitchFactoryKitMA);
        mSwitchULSDFuelSender = (SwitchCompat) findViewById(R.id.mSwitchULSDFuelSenderTA);

        mCheckBoxAlreadyPair = findViewById(R.id.mCheckBoxAlreadyPair);

        // Already-paired is only allowed while the factory kit switch is off. While checked, the
        // switch is locked so it cannot be turned on, and the button reads Save instead of Pair.
        // Unchecking restores both.
        mCheckBoxAlreadyPair.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LogUtil.i(TAG, "in onCheckedChanged-Checked. in if");
                    if (mSwitchFactoryKitMA.isChecked()) {
                        Toast.makeText(mContext, mContext.getString(R.string.cant_pair_if_not_field_kit), Toast.LENGTH_SHORT).show();
                        mCheckBoxAlreadyPair.setChecked(false);
                    } else {
                        mSwitchFactoryKitMA.setEnabled(false);
                        mPairBtn.setText(mContext.getString(R.string.save_label));
                    }
                } else {
                    LogUtil.i(TAG, "in onCheckedChanged-UnChecked. in else");
                    mSwitchFactoryKitMA.setEnabled(true);
                    mPairBtn.setText(mContext.getString(R.string.pair_label));
                }
            }
        });

        machineVersionSpinner = findViewById(R.id.machineVersionSpinner);
        machineVersionArrayList = getMachineVersionArrayList();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, machineVersionArrayList);
        machineVersionSpinner.setAdapter(dataAdapter);
        machineVersionSpinner.setOnItemSelectedListener(this);

        // Airplane mode is checked before connectivity so the user gets the more specific dialog.
        // The last argument picks the dialog variant: 0 for no network, 1 for airplane mode.
        mPairBtn.setOnClickListener(v -> {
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
        });
        mTvBottomMsgBoxMA = (TextView) findViewById(R.id.tvMessage);
        mEtTelDeviceNoTA = (EditText) findViewById(R.id.mEtTelDeviceNoTA);
        addTextWatcherToEditTextTeleDeviceNumberEditText();
        mEtSrNo = (EditText) findViewById(R.id.cust_edit_text_serial_number);
        mEtHourMeterValMA = (EditText) findViewById(R.id.mEtHourMeterValMA);
        addTextWatcherToEditTextSerialNumberEditText();
        mEditImg = (ImageView) findViewById(R.id.mEditImg);

        mEditImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FLAG_BACK_NOT_ALLOWED = true;
                enableAllFields();
                mEtSrNo.setBackgroundResource(R.drawable.active_underline);
                mEtTelDeviceNoTA.setBackgroundResource(R.drawable.active_underline);
            }
        });

        mHeaderMachineProfileMachineAdd = (TextView) findViewById(R.id.mHeaderMachineProfileMachineAdd);
        mLL4thRowHourMeter = (LinearLayout) findViewById(R.id.ll_4th_row_below_box);
        mLL4thRowHourMeter.setVisibility(View.GONE);

        mSwitchFactoryKitMA.setChecked(false);
        mSwitchULSDFuelSender.setChecked(false);

        // Checking the switch means not factory fitted: the hour meter row is shown and the device
        // number field's IME action becomes Next so the keyboard moves on. Unchecking hides the
        // row and uses Done.
        mSwitchFactoryKitMA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showHourMeter();
                    mEtTelDeviceNoTA.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    LogUtil.i(TAG, "in onCheckedChanged. in if-checked");
                } else {
                    hideHourMeter();
                    mEtTelDeviceNoTA.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    LogUtil.i(TAG, "in onCheckedChanged. in else-checked");
                }
            }
        });

        mSwitchULSDFuelSender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtTelDeviceNoTA.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    LogUtil.v(TAG, "in onCheckedChanged. in if-checked");
                    // Calling setChecked with the state the switch already has does not fire this
                    // listener again, so this cannot recurse. ULSD_Status (1 or 0) and
                    // IS_ULSD_SWITCH_ON always follow the switch.
                    mSwitchULSDFuelSender.setChecked(true);
                    IS_ULSD_SWITCH_ON = true;
                    ULSD_Status = 1;
                } else {
                    mEtTelDeviceNoTA.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    LogUtil.v(TAG, "in onCheckedChanged. in else-checked");
                    mSwitchULSDFuelSender.setChecked(false);
                    ULSD_Status = 0;
                    IS_ULSD_SWITCH_ON = false;
                }
            }
        });

        mNextStr = mContext.getString(R.string.next);

        // Requires the launching intent to carry an extras bundle.
        Bundle extras = getIntent().getExtras();

        String tractorIdFromCustomerDetailFrag = extras.getString(Constants.KEY_SELECTED_TRACTOR_ID_FROM_CUSTOMER_DETAIL);
        Log.d(TAG, "Tractor Id : " + tractorIdFromCustomerDetailFrag);

        // A non-empty tractor id means an existing tractor opened from customer details, so the
        // already-paired option is hidden. Fields are prefilled only when its unpair_status is 1.
        if (!TextUtils.isEmpty(tractorIdFromCustomerDetailFrag)) {
            mCheckBoxAlreadyPair.setVisibility(View.GONE);
            mSelectedTractor = mTractorDBUtils.getTractorByID(tractorIdFromCustomerDetailFrag);
            if (1 == mSelectedTractor.getUnpair_status()) {
                Log.d(TAG, "In mSelectedTractor.getUnpair_status() : ");
                mEtSrNo.setText(mSelectedTractor.getSerial_no());
                mEtTelDeviceNoTA.setText(mSelectedTractor.getTele_device_no());
                int spinnerPosition = dataAdapter.getPosition(mSelectedTractor.getMachineVersion());
                machineVersionSpinner.setSelection(spinnerPosition);
                // The factory kit switch starts unchecked, and setChecked only fires its listener
                // when the state changes. So the explicit hideHourMeter/showHourMeter below is
                // what sets IS_FACTORY_FITTED and the hour meter row in every case. The hour meter
                // text is filled before showHourMeter so the focused field already holds the
                // stored value.
                mSwitchFactoryKitMA.setChecked((mSelectedTractor.getIsFactoryFit() == 0));
                if (mSelectedTractor.getIsULSDFuelSenderOn() == 1) {
                    mSwitchULSDFuelSender.setChecked(true);
                }
                if (mSelectedTractor.getIsFactoryFit() == 1) {
                    mSwitchFactoryKitMA.setChecked(false);
                    hideHourMeter();
                } else {
                    mEtHourMeterValMA.setText(mSelectedTractor.getHourMeterValue());
                    showHourMeter();
                }

            }
        }
    }

    /**
     * Posted with runOnUiThread because it touches views. The try only covers posting the
     * Runnable; an exception thrown inside run() is not caught here.
     */
    private void handleTractorRegistered(final Task task) {
        LogUtil.i(TAG, "in handleTractorRegistered()");
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearErrorIndicatingSuccessful();
                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false in handleTractorRegistered");

                    cancelProgressDialogTractor(task);
                    cancelTimer();

                    // Resets I12 to -1 once customer registration is done, before the screen
                    // closes after a delay.
                    mCreatedTractor.setI12SmsStatus(-1);
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_customer));
                    finishActivityAfterSomeTime();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleDealerRegisteredTractor(final Task task) {
        LogUtil.i(TAG, "in handleDealerRegistered()");
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCreatedTractor.setRegisterStatusWithDealer(1);
                    mCreatedTractor.setRegistration_status(0);
                    int result = mTractorDBUtils.updateTractor(mCreatedTractor);
                    if (result < 1) {
                        LogUtil.e(TAG, "in handleDealerRegisteredTractor, failed to update setRegisterStatusWithDealer(1) in Db");

                    }

                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.i(TAG, "FLAG_BACK_NOT_ALLOWED made false in handleDealerRegisteredTractor");

                    cancelProgressDialogTractor(task);
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_dealer));
                    mPairBtn.setText(mNextStr);
                    LogUtil.i(TAG, "Registration with Dealer complete. Now ");
                    mETController.setFLAG_I_STATUS(-1);
                    mETController.setFlagI12Status(-1);
                    sendI10SMSTractor();
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as handleDealerRegisteredTractor, but it goes straight to I12. Only the I12 flag is
     * reset.
     */
    private void handleDealerRegisteredTractor_BeforeI12(final Task task) {
        LogUtil.v(TAG, "in handleDealerRegistered_BeforeI12()");
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCreatedTractor.setRegisterStatusWithDealer(1);
                    mCreatedTractor.setRegistration_status(0);
                    int result = mTractorDBUtils.updateTractor(mCreatedTractor);
                    if (result < 1) {
                        LogUtil.e(TAG, "in handleDealerRegistered_BeforeI12, failed to update setRegisterStatusWithDealer(1) in Db");

                    }

                    FLAG_BACK_NOT_ALLOWED = false;
                    LogUtil.v(TAG, "FLAG_BACK_NOT_ALLOWED made false in handleDealerRegistered_BeforeI12");

                    cancelProgressDialogTractor(task);
                    mTvBottomMsgBoxMA.setText(mContext.getString(R.string.registered_with_dealer));
                    mPairBtn.setText(mNextStr);
                    LogUtil.v(TAG, "in handleDealerRegistered_BeforeI12. Registration with Dealer complete. Now ");
                    mETController.setFlagI12Status(-1);
                    sendI12SMSTractor();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleISuccessTractor(Task task) {
        LogUtil.i(TAG, "in handleISuccessTractor");
        if (IS_FACTORY_FITTED == true) {// FIELD_KIT_SWITCH_OFF
            LogUtil.e(TAG, "in handleI10Success in if(IS_FACTORY_FITTED). Somethings wrong. Shouldn't have come here when FIELD_KIT_SWITCH_OFF, so redirecting sending to I12");
            sendI12SMSTractor();
        }

        mCreatedTractor.setISmsStatus(1);
        mCreatedTractor.setI12SmsStatus(-1);
        LogUtil.i(TAG, "I registration with Tele Dev no successful, so now will register Tele-Device with Customer");
        mTractorDBUtils.updateTractor(mCreatedTractor);

        LogUtil.v(TAG, "in handleI10Success. ULSD_SWITCH_ON so going to I12");
        ETController.getInstance().setFlagI12Status(-1);
        sendI12SMSTractor();
        FLAG_WAIT_I_SMS = false;

        cancelProgressDialogTractor(task);
    }

    /**
     * Every failure handler records its status, clears the matching wait flag and dismisses the
     * progress dialog. None of them retries.
     */
    private void handleIReceivedWrongHMVTractor(Task task) {
        LogUtil.i(TAG, "in handleIReceivedWrongHMVTractor");
        mCreatedTractor.setISmsStatus(2);
        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.wrong_hr_meter_val));
        mTractorDBUtils.updateTractor(mCreatedTractor);

        FLAG_WAIT_I_SMS = false;
        cancelProgressDialogTractor(task);
    }


    private void handleI10FailTractor(Task task) {
        LogUtil.e(TAG, "in handleI10FailTractor");
        mCreatedTractor.setISmsStatus(0);
        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_failed));
        mTractorDBUtils.updateTractor(mCreatedTractor);

        FLAG_WAIT_I_SMS = false;
        cancelProgressDialogTractor(task);
    }

    /**
     * A successful I12 moves on to Q1, which registers the device with the customer.
     */
    private void handleI12Success(Task task) {
        LogUtil.v(TAG, "in handleI12Success. task: " + task + "");
        mCreatedTractor.setI12SmsStatus(1);
        LogUtil.v(TAG, "I registration with Tele Dev no successful, so now will register Tele-Device with Customer");
        mTractorDBUtils.updateTractor(mCreatedTractor);
        FLAG_WAIT_I12_SMS = false;

        cancelProgressDialogTractor(task);
        LogUtil.i(TAG, "in handleI12Success. FIELD_KIT_SWITCH_ON, so going for Q1 - custRegister");
        sendQ1SmsForCustNoToPairTractor();

    }

    private void handleI12Fail(Task task) {
        LogUtil.e(TAG, "in handleI12Fail. task: " + task + "");
        mCreatedTractor.setI12SmsStatus(0);
        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.send_info_failed));
        mTractorDBUtils.updateTractor(mCreatedTractor);

        FLAG_WAIT_I12_SMS = false;
        cancelProgressDialogTractor(task);
    }

    private void handleI12ReceivedWrongHMV(Task task) {
        LogUtil.v(TAG, "in handleI12ReceivedWrongHMV. task: " + task + "");
        mCreatedTractor.setI12SmsStatus(2);
        mTvBottomMsgBoxMA.setText(mContext.getString(R.string.wrong_hr_meter_val));
        mTractorDBUtils.updateTractor(mCreatedTractor);
        FLAG_WAIT_I12_SMS = false;

        cancelProgressDialogTractor(task);
    }

    /**
     * Must match the case in onRequestPermissionsResult; any other request code is ignored there.
     */
    private static final int PERMISSIONS_REQUEST_SEND_SMS_TRACTOR = 98;

    private void checkSMSPermissionTractor() {
        int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            continuePairClickedTractor();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mActivity, Manifest.permission.SEND_SMS)) {
                LogUtil.i(TAG, "in checkSMSPermissionTractor. in shouldShowRequestPermissionRationale");
                // Explain to the user why the permission is needed before asking again
                showRequirePermissionPopUp();
            } else {
                LogUtil.i(TAG, "in checkSMSPermissionTractor. else shouldShowRequestPermissionRationale");
                // No explanation needed, we can request the permission.
                requestPermission();
            }
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions((Activity) mActivity, new String[]
                {Manifest.permission.SEND_SMS}, PERMISSIONS_REQUEST_SEND_SMS_TRACTOR);
    }

    /**
     * An empty result array (request cancelled) is treated like a denial, and either way the
     * screen is closed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_SEND_SMS_TRACTOR: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    LogUtil.i(TAG, "in case PERMISSIONS_REQUEST_SEND_SMS_TRACTOR. SMS permission was granted");
                    continuePairClickedTractor();
                } else {
                    LogUtil.w(TAG, "SMS permission denied. in else in onRequestPermissionsResult. Finishing activity");
                    finish();
                }
            }
        }
    }

    /**
     * The button with id btn_no_iam_sure asks for the permission again. The button with id
     * btn_yes_retry closes the screen.
     */
    private void showRequirePermissionPopUp() {
        LogUtil.i(TAG, "in showRequirePermissionPopUp");
        final Dialog custDialogRequirePermission = new Dialog(mContext);
        custDialogRequirePermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custDialogRequirePermission.setContentView(R.layout.require_permission_dialog);
        TextView dialogMessage = (TextView) custDialogRequirePermission.findViewById(R.id.tv_dialog_message);

        dialogMessage.setText(mContext.getString(R.string.require_permission_text));
        custDialogRequirePermission.show();

        Button btnNo = (Button) custDialogRequirePermission.findViewById(R.id.btn_no_iam_sure);
        Button btnYes = (Button) custDialogRequirePermission.findViewById(R.id.btn_yes_retry);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                custDialogRequirePermission.dismiss();
                requestPermission();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                custDialogRequirePermission.dismiss();
                finish();
            }
        });
    }

    private void showHourMeter() {
        LogUtil.i(TAG, "in showHourMeter");
        IS_FACTORY_FITTED = false;
        mLL4thRowHourMeter.setVisibility(View.VISIBLE);
        mEtHourMeterValMA.requestFocus();
    }

    private void hideHourMeter() {
        LogUtil.i(TAG, "in hideHourMeter");
        IS_FACTORY_FITTED = true;
        mLL4thRowHourMeter.setVisibility(View.GONE);
        // Clearing the value keeps a stale hour meter reading from being kept once the row is
        // hidden.
        mEtHourMeterValMA.getText().clear();
    }

}
