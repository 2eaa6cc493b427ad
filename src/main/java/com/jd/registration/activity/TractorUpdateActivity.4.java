package com.jd.registration.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.database.CombineDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Combine;
import com.jd.registration.model.Tractor;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a tractor's serial and telematics device numbers, checks them against the dealer,
 * customers and other machines, and sends a registration SMS when pairing is needed.
 */
public class TractorUpdateActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = TractorUpdateActivity.class.getSimpleName();
    private Context mContext;
    private Activity mActivity;
    private Handler mHandler;
    private Resources mResources;
    private TractorDBUtils mTractorDBUtils;
    private ArrayList<String> mAllCustPhoneNumbers;
    private List<String> mAllMachinesSerialNumbers, mAllMachinesDeviceNumbers;
    private Tractor mSelectedTractor;
    private boolean FLAG_IS_RUNNING;
    private static CountDownTimer mCountDownTimer;
    /**
     * FLAG_QUERY_SEND_REQUIRED is set by isValuesChanged when a change needs a new registration
     * query.
     */
    private boolean IS_FIELD_KIT_SWITCH_OFF, FLAG_QUERY_SEND_REQUIRED;
    public boolean IS_ULSD_SWITCH_ON;
    private Button mPairBtn;
    private TextView mTvBottomMsgBoxMU;
    private SwitchCompat mSwitchFieldKit;
    private Spinner machineVersionSpinner;
    private String selectedMachineVersion;
    private String mSerialNumber, mDeviceNumber;
    private EditText mETSrNoMU, mEtTelDevNoTU, mEtHourMeterValMU;
    private LinearLayout ll_4th_row_below_box_tractor_update;

/**
 * Sets up the field kit controls from the stored factory-fit flag. The switch, row and hour meter
 * box are disabled in both branches, so the user cannot change them here.
 */
private void setIfFactorySet() {
        try {

            // A factory-fit tractor (1) hides the hour meter row and sets IS_FIELD_KIT_SWITCH_OFF,
            // which turns off hour meter validation.
            if(mSelectedTractor.getIsFactoryFit()==1){
                mSwitchFieldKit.setChecked(false);
                IS_FIELD_KIT_SWITCH_OFF=true;
                ll_4th_row_below_box_tractor_update.setVisibility(View.GONE);
                mSwitchFieldKit.setEnabled(false);
                ll_4th_row_below_box_tractor_update.setEnabled(false);
                mEtHourMeterValMU.setEnabled(false);
            }else {
                mSwitchFieldKit.setChecked(true);
                IS_FIELD_KIT_SWITCH_OFF=false;
                ll_4th_row_below_box_tractor_update.setVisibility(View.VISIBLE);
                mSwitchFieldKit.setEnabled(false);
                mEtHourMeterValMU.setEnabled(false);
                ll_4th_row_below_box_tractor_update.setEnabled(false);

                LogUtil.i(TAG, "in initUi. hourMeterValue: "+mSelectedTractor.getHourMeterValue());
                // A null stored value leaves the box empty, which areValuesProper then rejects.
                if (null != mSelectedTractor.getHourMeterValue()) {
                    mEtHourMeterValMU.setText(mSelectedTractor.getHourMeterValue());
                }

                // A tractor already registered with the dealer shows Next instead of Pair on the
                // button.
                if (mSelectedTractor.getRegisterStatusWithDealer() == 1) {
                    LogUtil.i(TAG, "in initUI. As IS_FIELD_KIT_SWITCH_OFF = false and getRegisterStatusWithDealer=1. Making Pair as Next");
                    mPairBtn.setText(mContext.getString(R.string.next_label));
                } else {
                    LogUtil.i(TAG, "in initUI. As IS_FIELD_KIT_SWITCH_OFF = false but getRegisterStatusWithDealer: "+mSelectedTractor.getRegisterStatusWithDealer());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean areValuesProper() {
        LogUtil.i(TAG, "in areValuesProper");
        boolean isProper = true;
        try {
            List<EditText> editTexts = new ArrayList<>();
            editTexts.add(mETSrNoMU);
            editTexts.add(mEtTelDevNoTU);

            // Every field is checked rather than stopping at the first error, so several errors
            // can show at once and the last requestFocus wins.
            for (EditText editText : editTexts) {
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    editText.requestFocus();
                    editText.setError(mContext.getString(R.string.field_cannot_be_empty_label));
                    isProper = false;

                } else if (editText == mEtTelDevNoTU) {
                    // The device number must be exactly 10 characters after trimming. Other
                    // lengths get the invalid-number error.
                    if (10 != editText.getText().toString().trim().length()) {   /***** Important Check for device number *******/
                        editText.requestFocus();
                        editText.setError(mContext.getString(R.string.mobile_number_invalid_label));
                        isProper = false;
                    }

                }
            }//end FOR



            // The hour meter value is required only when the field kit switch is on. Factory-fit
            // tractors skip this block.
            if (!IS_FIELD_KIT_SWITCH_OFF) {

                String hmvValue = mEtHourMeterValMU.getText().toString().trim();

                if (TextUtils.isEmpty(hmvValue)) {
                    mEtHourMeterValMU.requestFocus();
                    mEtHourMeterValMU.setError(mContext.getString(R.string.field_cannot_be_empty_label));
                    isProper = false;
                } else {
                    // hour meter value needs a dot with exactly one digit after it
                    if (hmvValue.endsWith(".") || hmvValue.startsWith(".")) {
                        mEtHourMeterValMU.requestFocus();
                        mEtHourMeterValMU.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                        isProper = false;
                    } else {

                        if (hmvValue.contains(".")) {
                            // Passes only one dot with exactly one digit after it: "1234.5"
                            // passes, but "1234.56", "1.2.3" (three parts) and "1234" (no dot)
                            // fail.
                            String tmpArr[] = hmvValue.split("\\.");
                            if (tmpArr.length == 2) {
                                if (tmpArr[1].length() > 1) {
                                    mEtHourMeterValMU.requestFocus();
                                    mEtHourMeterValMU.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                                    isProper = false;
                                }
                            } else {
                                mEtHourMeterValMU.requestFocus();
                                mEtHourMeterValMU.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                                isProper = false;
                            }
                        } else if (!hmvValue.contains(".")) {
                            mEtHourMeterValMU.requestFocus();
                            mEtHourMeterValMU.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                            isProper = false;
                        }

                    }

                    if (hmvValue.length() > 0) {
                        try {
                            // Parsed only for the upper bound, so a string such as "12a.5" that
                            // got past the dot checks ends up in the catch with
                            // proper_value_needed. 99999.9 fails here.
                            if (Double.parseDouble(hmvValue) > 99999) {
                                LogUtil.i(TAG, "wrong hmv value more than 999999");
                                mEtHourMeterValMU.requestFocus();
                                mEtHourMeterValMU.setError(mContext.getString(R.string.value_cant_b_more_than));
                                isProper = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mEtHourMeterValMU.requestFocus();
                            mEtHourMeterValMU.setError(mContext.getString(R.string.proper_value_needed));
                            isProper = false;
                        }
                    }


                }// else for hmv not empty ends here

            }

            LogUtil.i(TAG, "in areValuesProper. returning : " + isProper);
            return isProper;
        } catch (Exception e) {
            e.printStackTrace();
            return isProper;
        }
    }

    private boolean isNumDuplicate() {
        LogUtil.i(TAG, "in isNumDuplicate");
        try {
            // Stores the trimmed entries in fields that isValuesChanged reads later.
            // isNumDuplicate must run before isValuesChanged on every pair attempt.
            mDeviceNumber = mEtTelDevNoTU.getText().toString().trim();
            mSerialNumber = mETSrNoMU.getText().toString().trim();

            // if number already exist as dealer number. also if done with any customer
            if ((mDeviceNumber).equals(mSerialNumber)) {
                mEtTelDevNoTU.setError(mResources.getString(R.string.numbers_equal_error));
                mETSrNoMU.setError(mResources.getString(R.string.numbers_equal_error));
                LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 0");
                return true;

            } else if (mDeviceNumber.equals(Utility.getDealerNoInSharedPrefs(mContext))) {
                mEtTelDevNoTU.setError(mResources.getString(R.string.toast_number_already_use_of_dealer));
                mEtTelDevNoTU.requestFocus();
                LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 1");
                return true;
            }

            getListCustPhoneNumberIncludingCurrentCustomer();
            if (mAllCustPhoneNumbers.contains(mDeviceNumber)) {
                mEtTelDevNoTU.setError(mResources.getString(R.string.number_exist_as_cust_mob_number));
                mEtTelDevNoTU.requestFocus();
                LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 2");
                return true;
            } else {
                mTvBottomMsgBoxMU.setText("");
                LogUtil.i(TAG, "in isNumDuplicate. now next will check for machines' tel dev no and serial no");
                getListMachineSerialDeviceNumberListExcludingSelfTractor();
                // Order matters: a number found in both machine lists must get the combined
                // message before the single-list branches below.
                if (mAllMachinesSerialNumbers.contains(mEtTelDevNoTU.getText().toString().trim()) && mAllMachinesDeviceNumbers.contains(mEtTelDevNoTU.getText().toString().trim())) {
                    mEtTelDevNoTU.setError(mContext.getString(R.string.toast_serial_tele_device_number_duplicate));
                    mEtTelDevNoTU.requestFocus();
                    LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 3");
                    return true;
                } else if (mAllMachinesSerialNumbers.contains(mEtTelDevNoTU.getText().toString().trim())) {
                    mEtTelDevNoTU.setError(mContext.getString(R.string.toast_serial_number_duplicate));
                    mEtTelDevNoTU.requestFocus();
                    LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 4");
                    return true;
                } else if (mAllMachinesDeviceNumbers.contains(mEtTelDevNoTU.getText().toString().trim())) {
                    mEtTelDevNoTU.setError(mContext.getString(R.string.toast_tele_device_number_duplicate));
                    mEtTelDevNoTU.requestFocus();
                    LogUtil.i(TAG, "in isNumDuplicate. duplicate returning true 5");
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "in isNumDuplicate. Exception: " + e.getMessage());
            // Any failure counts as a duplicate, so pairing is blocked rather than going ahead on
            // an unchecked number.
            return true;
        }
        LogUtil.i(TAG, "in isNumDuplicate. at last, nothing matched, returning false");
        return false;

    }

    private void getListMachineSerialDeviceNumberListExcludingSelfTractor() {
        LogUtil.i(TAG, "in getListMachineSerialDeviceNumberListExcludingSelf");
        ArrayList<Tractor> mAllTractors = mTractorDBUtils.getAllTractorsFromDB();
        ArrayList<Combine> mAllCombines = CombineDBUtils.getInstance(mContext).getAllCombinesFromDB();

        if (mAllTractors != null) {

            for (int i = 0; i < mAllTractors.size(); i++) {
                Tractor tractor = mAllTractors.get(i);
                // Leaves out the tractor being edited, so keeping its own serial or device number
                // does not count as a duplicate.
                if (tractor.getTractor_id() != mSelectedTractor.getTractor_id()) {
                    mAllMachinesSerialNumbers.add(tractor.getSerial_no());
                    mAllMachinesDeviceNumbers.add(tractor.getTele_device_no());
                } else {
                    LogUtil.i(TAG, "same tractor, so not adding in list");
                }
            }
        }

        if (mAllCombines != null) {
            for (int i = 0; i < mAllCombines.size(); i++) {
                Combine combine = mAllCombines.get(i);
                // A combine adds its combine_name to the serial list, so a device number equal to
                // a combine's name is reported as a serial duplicate.
                mAllMachinesSerialNumbers.add(combine.getCombine_name());
                mAllMachinesDeviceNumbers.add(combine.getTele_device_no());
            }

        }
    }

    // checks the SMS permission before pairing
    private void pairClicked() {
        // if the device number is unchanged and the tractor is already paired, don't pair again
        if (mSelectedTractor.getTele_device_no().equals(mEtTelDevNoTU.getText().toString().trim()) && mSelectedTractor.getRegistration_status() != 0) {
            mEtTelDevNoTU.setError(mContext.getString(R.string.toast_tele_device_number_duplicate));
        } else {
            LogUtil.i(TAG, "in pairClicked");
            checkSMSPermission();

            // Runs even when a permission dialog was shown instead of pairing, so repeated taps
            // cannot start several requests.
            disablePairBtnFor4Sec();
        }
    }

    private void showPopUpForDeviceNoNotChanged() {
        try {
            LogUtil.d(TAG, "in showPopUpForDeviceNoNotChanged");
            final Dialog custDialogDeviceNoNotChange = new Dialog(mContext);
            custDialogDeviceNoNotChange.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custDialogDeviceNoNotChange.setContentView(R.layout.no_change_dialog);
            TextView tv_dialog_text = custDialogDeviceNoNotChange.findViewById(R.id.tv_dialog);
            tv_dialog_text.setText(mContext.getString(R.string.device_no_not_changed_pop_up_label));
            custDialogDeviceNoNotChange.show();

            Button btn_okay = custDialogDeviceNoNotChange.findViewById(R.id.btn_okay);
            btn_okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK returns RESULT_OK to the caller and closes this screen.
                    custDialogDeviceNoNotChange.dismiss();
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        } catch (Throwable e) {
            LogUtil.e(TAG, "in catch Throwable in showPopUp");
        }

    }


    private void disablePairBtnFor4Sec() {
        try {
            mPairBtn.setEnabled(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPairBtn.setEnabled(true);
                    LogUtil.i(TAG, "pair btn enable after 4 secs");
                }
            }, 3 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            // Re-enables the button at once if scheduling fails, so it never stays disabled.
            mPairBtn.setEnabled(true);
        }
    }

    private void checkSMSPermission() {
        int permissionSeanSMS = ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS);
        if (permissionSeanSMS == PackageManager.PERMISSION_GRANTED) {

            continuePairClicked();
        } else {
            // When the user has already refused once, an explanation popup is shown instead of
            // asking again directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.SEND_SMS)) {
                LogUtil.i(TAG, "in checkSMSPermission. in shouldShowRequestPermissionRationale");
                showRequirePermissionPopUp();
            } else {
                LogUtil.i(TAG, "in checkSMSPermission. else shouldShowRequestPermissionRationale");
                requestPermission();
            }
        }
    }

    private void continuePairClicked() {
        LogUtil.i(TAG, "in continuePairClicked");
        try {
            // A running countdown is cancelled before validation. The timer is static, so it is
            // shared by every instance of this activity.
            if (FLAG_IS_RUNNING) {
                mCountDownTimer.cancel();
            }
            // The && short-circuits, so isNumDuplicate, and the fields it fills, run only when
            // areValuesProper passes.
            if (areValuesProper() && !isNumDuplicate()) {
                selectedMachineVersion = machineVersionSpinner.getSelectedItem().toString();

                if (isValuesChanged()) {
                    LogUtil.i(TAG, "in continuePairClicked. values changed. updating");
                    boolean isUpdated = updateTractorInDb();
                    if (isUpdated) {
                        // A serial-only change saves without a query for an already paired
                        // tractor. An unpaired tractor is still queried.
                        if (FLAG_QUERY_SEND_REQUIRED) {
                            sendSMSForRegistration();
                        } else {
                            if (mSelectedTractor.getRegistration_status() != 0) {
                                LogUtil.i(TAG, "in continuePairClicked. all values same as old. Already paired toast showing");
                                Toast.makeText(mContext, mContext.getString(R.string.changes_saved), Toast.LENGTH_LONG).show();
                            } else {
                                sendSMSForRegistration();
                            }
                        }

                    } else {
                        checkWhyUpdateFailed();
                    }
                } else if (mSelectedTractor.getRegistration_status() == 0) {
                    LogUtil.i(TAG, "in continuePairClicked. No value change, but REGISTRATION_UNSUCCESSFUL so sending query");
                    sendSMSForRegistration();
                } else {
                    LogUtil.i(TAG, "in continuePairClicked. No value change. Also REGISTRATION_SUCCESSFUL");
                    Toast.makeText(mContext, mResources.getString(R.string.pair_already_done), Toast.LENGTH_SHORT).show();
                }
            } else {
                LogUtil.i(TAG, "in continuePairClicked. Validity Check not passed");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isValuesChanged() {
        LogUtil.i(TAG, "in isValuesChanged");
        boolean valuesChanged = false;
        // Reset on each call so a query flag set by an earlier click cannot carry over.
        FLAG_QUERY_SEND_REQUIRED = false;

        try {
            // mSelectedTractor is changed in place here. updateTractorInDb then saves these new
            // values, including the reset statuses.
            if (!mSelectedTractor.getSerial_no().equals(mSerialNumber)) {
                LogUtil.i(TAG, "in isValuesChanged. mSerialNumber diff. returning false");
                valuesChanged = true;
                mSelectedTractor.setSerial_no(mSerialNumber);

            }
            if (!mSelectedTractor.getTele_device_no().equals(mDeviceNumber)) {
                LogUtil.i(TAG, "in isValuesChanged. mDeviceNumber diff. returning false");
                valuesChanged = true;
                mSelectedTractor.setTele_device_no(mDeviceNumber);
                // A new device number drops the tractor back to unpaired and forces a new
                // registration query.
                mSelectedTractor.setRegistration_status(0);
                FLAG_QUERY_SEND_REQUIRED = true;
            }

                if(IS_ULSD_SWITCH_ON){
                    //ULSD is opt in
                    LogUtil.i(TAG, "Current value of ULSD "+IS_ULSD_SWITCH_ON);
                    LogUtil.i(TAG, "in areValuesChanged. mSwitchULSDFuelSender currently checked");
                    if (mSelectedTractor.getIsULSDFuelSenderOn() != 1) {
                        LogUtil.i(TAG, "but previously not checked, so there's change. set valuesChanged = true");
                        valuesChanged = true;
                        mSelectedTractor.setIsULSDFuelSenderOn(1);
                        // Turning ULSD on sets the I12 SMS status to 0, and turning it off sets it
                        // to -1. Either way a query is required.
                        mSelectedTractor.setI12SmsStatus(0);
                        FLAG_QUERY_SEND_REQUIRED = true;
                    } else {
                        LogUtil.i(TAG, "and also previously was checked. so no change");
                    }

                }else {
                    //ULSD is opt out
                    LogUtil.i(TAG, "in areValuesChanged. mSwitchULSDFuelSender currently not checked");
                    if (mSelectedTractor.getIsULSDFuelSenderOn() != 0) {
                        LogUtil.i(TAG, "but previously checked, so there's change. set valuesChanged = true");
                        valuesChanged = true;
                        mSelectedTractor.setIsULSDFuelSenderOn(0);
                        mSelectedTractor.setI12SmsStatus(-1);
                        FLAG_QUERY_SEND_REQUIRED = true;
                    } else {
                        LogUtil.i(TAG, "and also previously was not checked. so no change");
                    }

                }

            LogUtil.i(TAG, "in isValuesChanged. at End, returning : " + valuesChanged);
            return valuesChanged;
        } catch (Exception e) {
            e.printStackTrace();
            return valuesChanged;
        }
    }

    private void requestPermission() {
        // Request code 98 identifies this SEND_SMS request in the permission result callback.
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.SEND_SMS}, 98);
    }


}
