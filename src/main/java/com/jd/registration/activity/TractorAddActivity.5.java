package com.jd.registration.activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.utils.DateTimeUtils;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class TractorAddActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = TractorAddActivity.class.getSimpleName();
    private Context mContext;
    private Resources mResources;
    private boolean IS_FACTORY_FITTED = true;// whether the kit is factory fitted

    private Button mPairBtn;
    private CheckBox mCheckBoxAlreadyPair;
    private EditText mEtSrNo, mEtTelDeviceNoTA, mEtHourMeterValMA;
    private SwitchCompat mSwitchFactoryKitMA, mSwitchULSDFuelSender;

    private Handler mHandler;

    private TractorDBUtils mTractorDBUtils;
    private Tractor mCreatedTractor;
    private Customer mSelectedCustomer;
    private Tractor mSelectedTractor;
    private CountDownTimer mCountDownTimer;
    private boolean FLAG_IS_RUNNING = false;
    private Spinner machineVersionSpinner;
    private String selectedMachineVersion = "";
    private Toast mDuplicateToast;
    private String mDuplicateFieldLabel;//whether duplicate filed is serial number or device number
    public boolean IS_ULSD_SWITCH_ON = false;
    private ImageView mEditImg;
    private TextView mHeaderMachineProfileMachineAdd;

    // if a number is already used as a customer's mobile number (a registered dealer's number is one of them),
    //then we will NOT allow user to register tractor with that number
    private ArrayList<String> mAllCustNumbers = new ArrayList<String>();
    //check if any machine has duplicate serial number or tele device number
    private List<String> mAllMachinesSerialNumbers = new ArrayList<String>();
    private List<String> mAllMachinesDeviceNumbers = new ArrayList<String>();

    private boolean isNumUnique() {
        try {
            LogUtil.i(TAG, "in isNumUnique");
            String deviceNumber = mEtTelDeviceNoTA.getText().toString().trim();
            LogUtil.i(TAG, "in isNumUnique. deviceNumber: " + deviceNumber);

            // if tel dev no of machine = sr no of machine
            if (deviceNumber.equals(mEtSrNo.getText().toString().trim())) {
                mEtTelDeviceNoTA.setError(mResources.getString(R.string.numbers_equal_error));
                mEtSrNo.setError(mResources.getString(R.string.numbers_equal_error));
                return false;
            }

            // if tele dev no = dealer number
            if (deviceNumber.equals(Utility.getDealerNoInSharedPrefs(mContext))) {
                mEtTelDeviceNoTA.setError(mResources.getString(R.string.toast_number_already_use_of_dealer));
                mEtTelDeviceNoTA.requestFocus();
                return false;
            }

            //get all the cust_list_mob_nos and then check if this number exist in it
            //if it exists, then this number can't be used as a tractor's tel dev number
            getListCustNameNumberIncludingCurrentCustomer();//get customer list including current customer
            if (mAllCustNumbers.contains(deviceNumber)) {
                mEtTelDeviceNoTA.setError(mResources.getString(R.string.number_exist_as_cust_mob_number));
                mEtTelDeviceNoTA.requestFocus();
                return false;
            } else
                LogUtil.i(TAG, "tel dev no not equal to any of cust mob no");
            //@deviceNumber is not used as any other customer's mobile number, so now check if any other
            //machine has same  serial or device number
            LogUtil.i(TAG, "in isNumUnique. now next will check for machines' tel dev no and serail no");
            // This refills both machine lists just before they are checked.
            // checkWhyTractorInsertFailed later reuses these same lists.
            getListMachineSerialDeviceNumberListExcludingSelf();//get machineList


            //check if machininelist contians tractors' input sr and tel dev no, if it does,
            //meaning some like this machine already exists, so cant create this machine
            if (mAllMachinesSerialNumbers.contains(mEtSrNo.getText().toString().trim()) &&
                    mAllMachinesDeviceNumbers.contains(mEtTelDeviceNoTA.getText().toString().trim())) {
                mEtTelDeviceNoTA.setError(mContext.getString(R.string.toast_serial_tele_device_number_duplicate));
                mEtTelDeviceNoTA.requestFocus();
                return false;
            } else if (mAllMachinesSerialNumbers.contains(mEtSrNo.getText().toString().trim())) {
                mEtSrNo.setError(mContext.getString(R.string.toast_serial_number_duplicate));
                mEtSrNo.requestFocus();
                return false;
            } else if (mAllMachinesDeviceNumbers.contains(mEtTelDeviceNoTA.getText().toString().trim())) {
                mEtTelDeviceNoTA.setError(mContext.getString(R.string.toast_tele_device_number_duplicate));
                mEtTelDeviceNoTA.requestFocus();
                return false;
            } else
                LogUtil.i(TAG, "in isNumUnique. at last, nothing matched, returning true");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "in isNumUnique. Exception: " + e.getMessage());
            return false;
        }
        return true;
    }

    private void disablePairBtnFor4Sec() {

        try {
            mPairBtn.setEnabled(false);
            mCheckBoxAlreadyPair.setEnabled(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPairBtn.setEnabled(true);
                    LogUtil.i(TAG, "pair & save buttons enabled after 4 secs");
                    mCheckBoxAlreadyPair.setEnabled(true);
                }
            }, 3000);

            mSwitchFactoryKitMA.setEnabled(false);
            mSwitchULSDFuelSender.setEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
            mPairBtn.setEnabled(true);
            mCheckBoxAlreadyPair.setEnabled(true);
        }
    }

    /**
     * Validate all the values of the fields in the ui and returns if all fields have proper values
     *
     * @return true if all values are proper, else false
     */
    private boolean areValuesProper() {
        // There is no early return, so every bad field shows its own error. Focus ends on the last
        // failing field.
        boolean isValid = true;
        LogUtil.i(TAG, "in areValuesProper");
        List<EditText> list = new ArrayList<>();
        list.add(mEtSrNo);
        list.add(mEtTelDeviceNoTA);
        // The hour meter is required only for non-factory-fitted kits.
        if (!IS_FACTORY_FITTED) {
            list.add(mEtHourMeterValMA);
        }
        for (EditText editText : list) {
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                isValid = false;
                editText.requestFocus();
                editText.setError(mContext.getString(R.string.field_cannot_be_empty_label));
            } else if (editText == mEtTelDeviceNoTA) {
                // tele device number must have 10 digits
                if (10 != editText.getText().toString().trim().length()) {
                    isValid = false;
                    editText.requestFocus();
                    editText.setError(mContext.getString(R.string.mobile_number_invalid_label));
                }
            }
        }


        if (!IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "in areValuesProper. in if(!IS_FACTORY_FITTED)");
            String hVal = mEtHourMeterValMA.getText().toString().trim();
            if (TextUtils.isEmpty(hVal)) {
                isValid = false;
                mEtHourMeterValMA.requestFocus();
                mEtHourMeterValMA.setError(mContext.getString(R.string.field_cannot_be_empty_label));
            } else if (hVal.endsWith(".") || hVal.startsWith(".")) {
                isValid = false;
                mEtHourMeterValMA.requestFocus();
                mEtHourMeterValMA.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
            } else if (hVal.contains(".")) {
                String hVal_arr[] = hVal.split("\\.");
                if (hVal_arr.length != 2) {
                    isValid = false;
                    mEtHourMeterValMA.requestFocus();
                    mEtHourMeterValMA.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                } else if (hVal_arr[1].length() > 1) {
                    isValid = false;
                    mEtHourMeterValMA.requestFocus();
                    mEtHourMeterValMA.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
                }

            } else if (!hVal.contains(".")) {
                isValid = false;
                mEtHourMeterValMA.requestFocus();
                mEtHourMeterValMA.setError(mContext.getString(R.string.value_should_contain_atleast_one_dot));
            }

            // Parsing runs even after a format error above. A parse failure then replaces that
            // field's error with proper_value_needed.
            try {
                double hmv = Double.parseDouble(hVal);
                // The limit is a strict greater-than: "99999.0" passes and "99999.5" fails.
                if (hmv > 99999) {
                    LogUtil.i(TAG, "wrong hmv value more than 99999");
                    isValid = false;
                    mEtHourMeterValMA.requestFocus();
                    mEtHourMeterValMA.setError(mContext.getString(R.string.value_cant_b_more_than));
                }
            } catch (Exception e) {
                e.printStackTrace();
                isValid = false;
                mEtHourMeterValMA.requestFocus();
                mEtHourMeterValMA.setError(mContext.getString(R.string.proper_value_needed));
            }
        } else
            LogUtil.i(TAG, "in areValuesProper. in else of if(!IS_FACTORY_FITTED)");
        return isValid;
    }


    /**
     * Creates and saves a new tractor with values in fields of ui and then sends a query to server
     */
    private void saveIntoTractorAndSendQuery() {
        LogUtil.i(TAG, "in saveIntoTractorAndSendQuery");
        // Registration status is 0 here and 1 in saveIntoTractorOnly. That value tells apart a
        // tractor awaiting the server query from one saved as already paired.
        Tractor tractor = new Tractor();
        tractor.setCust_name(mSelectedCustomer.getCust_name());
        tractor.setTele_device_no(mEtTelDeviceNoTA.getText().toString().trim());
        tractor.setSerial_no(mEtSrNo.getText().toString().trim());
        tractor.setCust_id(mSelectedCustomer.getCust_id());
        tractor.setCust_phone_no(mSelectedCustomer.getCust_phone_no());
        tractor.setDate(DateTimeUtils.getTodayDate());
        tractor.setTime(DateTimeUtils.getCurrentTimeOnly());
        tractor.setUnix_time(DateTimeUtils.getCurrentUnixTime());
        tractor.setRegistration_status(0);
        tractor.setMachineVersion(selectedMachineVersion);

        if (!IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "### in saveIntoTractorAndSendQuery. IS_FACTORY_FITTED is false");
            tractor.setIsFactoryFit(0);
            tractor.setHourMeterValue(mEtHourMeterValMA.getText().toString().trim());
            // A non-factory kit starts with dealer status 2, a factory kit with 0. The update
            // paths never change this value.
            tractor.setRegisterStatusWithDealer(2);
        } else {
            LogUtil.i(TAG, "### in saveIntoTractorAndSendQuery. IS_FACTORY_FITTED is true");
            tractor.setIsFactoryFit(1);
            tractor.setRegisterStatusWithDealer(0);
            LogUtil.i(TAG, "### in saveIntoTractorAndSendQuery. status:" + tractor.getRegisterStatusWithDealer() + ":" + tractor.getRegistration_status());
        }
        if (IS_ULSD_SWITCH_ON) {
            LogUtil.v(TAG, "in saveIntoTractorAndSendQuery. mSwitchULSDFuelSender checked. setIsULSDFuelSender set 1");
            tractor.setIsULSDFuelSenderOn(1);
        } else {
            LogUtil.v(TAG, "in saveIntoTractorAndSendQuery. mSwitchULSDFuelSender not checked. setIsULSDFuelSender set 0");
            tractor.setIsULSDFuelSenderOn(0);
        }

        // The I12 flag is reset before the insert, whatever the ULSD switch says.
        ETController.getInstance().setFlagI12Status(-1);

        long iid = mTractorDBUtils.insertTractor(tractor);
        // A negative id means the insert failed. The cause is then guessed from the duplicate
        // lists.
        if (iid < 0) {
            checkWhyTractorInsertFailed();
        } else {
            LogUtil.i(TAG, "in saveIntoTractorAndSendQuery. Tractor inserted in DB");
            // The row is re-read by device number, so mCreatedTractor holds the stored record with
            // its id. Because it is now non-null, later clicks take the update path instead of
            // inserting again.
            mCreatedTractor = mTractorDBUtils.getTractorByTeleDeviceNo(mEtTelDeviceNoTA.getText().toString().trim());

            mHeaderMachineProfileMachineAdd.setText(mCreatedTractor.getSerial_no());

            LogUtil.i(TAG, "in saveIntoTractorAndSendQuery. before sendQueryForRegistrationTractor, mCreatedTractor:" + mCreatedTractor.getTractor_id() +
                    ",Q1 in db:" + mCreatedTractor.getRegisterStatusWithDealer() + ",I12 in db:" + mCreatedTractor.getI12SmsStatus());
            sendQueryForRegistrationTractor();
        }
    }

    /**
     * Creates and saves a new tractor with values in fields of ui but does not send query to server
     */
    private void saveIntoTractorOnly() {
        LogUtil.i(TAG, "in saveIntoTractorOnly");
        Tractor tractor = new Tractor();
        tractor.setCust_name(mSelectedCustomer.getCust_name());
        tractor.setTele_device_no(mEtTelDeviceNoTA.getText().toString().trim());
        tractor.setSerial_no(mEtSrNo.getText().toString().trim());
        tractor.setCust_id(mSelectedCustomer.getCust_id());
        tractor.setCust_phone_no(mSelectedCustomer.getCust_phone_no());
        tractor.setDate(DateTimeUtils.getTodayDate());
        tractor.setTime(DateTimeUtils.getCurrentTimeOnly());
        tractor.setUnix_time(DateTimeUtils.getCurrentUnixTime());
        // Status 1 marks the tractor as saved without a server query.
        tractor.setRegistration_status(1);

        if (!IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "in saveIntoTractorOnly. IS_FACTORY_FITTED is false");
            tractor.setIsFactoryFit(0);
            tractor.setHourMeterValue(mEtHourMeterValMA.getText().toString().trim());
            tractor.setRegisterStatusWithDealer(2);
        } else {
            LogUtil.i(TAG, "in saveIntoTractorOnly. IS_FACTORY_FITTED is true");
            tractor.setIsFactoryFit(1);
            tractor.setRegisterStatusWithDealer(0);
        }
        if (IS_ULSD_SWITCH_ON) {
            LogUtil.v(TAG, "in saveIntoTractorOnly. mSwitchULSDFuelSender checked. setIsULSDFuelSender set 1");
            tractor.setIsULSDFuelSenderOn(1);
            // Both branches reset the I12 flag the same way. Only the ULSD value differs.
            ETController.getInstance().setFlagI12Status(-1);
        } else {
            LogUtil.v(TAG, "in saveIntoTractorOnly. mSwitchULSDFuelSender not checked. setIsULSDFuelSender set 0");
            tractor.setIsULSDFuelSenderOn(0);
            ETController.getInstance().setFlagI12Status(-1);
        }
        long iid = mTractorDBUtils.insertTractor(tractor);
        if (iid < 0) {
            checkWhyTractorInsertFailed();
        } else {
            LogUtil.i(TAG, "in saveIntoTractorOnly. Tractor inserted in DB");
            mCreatedTractor = mTractorDBUtils.getTractorByTeleDeviceNo(mEtTelDeviceNoTA.getText().toString().trim());

            mHeaderMachineProfileMachineAdd.setText(mCreatedTractor.getSerial_no());
            finishAfterSaveAlreadyPaired();
        }
    }

    /**
     * Both controls are disabled so no second save can start during the 300 ms before the activity
     * finishes.
     */
    private void finishAfterSaveAlreadyPaired() {
        mPairBtn.setEnabled(false);
        mCheckBoxAlreadyPair.setEnabled(false);
        LogUtil.i(TAG, "in finishAfterSaveAlreadyPaired. calling finishing");
        mHandler.postDelayed(mRunnableFinishActivity, 300);
    }


    /**
     * This relies on the lists filled by the last isNumUnique call. A clash with a row added after
     * that call is not found, and only "FATAL ERROR" is logged.
     */
    private void checkWhyTractorInsertFailed() {
        LogUtil.i(TAG, "in checkWhyTractorInsertFailed");
        if (mAllMachinesSerialNumbers.contains(mEtSrNo.getText().toString().trim()) &&
                mAllMachinesDeviceNumbers.contains(mEtTelDeviceNoTA.getText().toString().trim())) {
            mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_serial_tele_device_number_duplicate), Toast.LENGTH_LONG);
            // The field error uses mDuplicateFieldLabel, while the toast carries the specific
            // message.
            mEtTelDeviceNoTA.setError(mDuplicateFieldLabel);
            mEtTelDeviceNoTA.requestFocus();
        } else if (mAllMachinesSerialNumbers.contains(mEtSrNo.getText().toString().trim())) {
            mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_serial_number_duplicate), Toast.LENGTH_LONG);
            mEtSrNo.setError(mDuplicateFieldLabel);
            mEtSrNo.requestFocus();
        } else if (mAllMachinesDeviceNumbers.contains(mEtTelDeviceNoTA.getText().toString().trim())) {
            mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_tele_device_number_duplicate), Toast.LENGTH_LONG);
            mEtTelDeviceNoTA.setError(mDuplicateFieldLabel);
            mEtTelDeviceNoTA.requestFocus();
        } else {
            LogUtil.i(TAG, "FATAL ERROR");
        }
        // The toast is shown in all cases, including when no branch above matched.
        mDuplicateToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        mDuplicateToast.show();
        LogUtil.i(TAG, "in checkWhyTractorInsertFailed. Failed to insert Tractor Details");
    }

    /**
     * Save the tractor information and send query to server for validating this tractor
     */
    private void continuePairClickedTractor() {
        LogUtil.i(TAG, "in continuePairClickedTractor");
        mEditImg.setVisibility(View.VISIBLE);
        try {
            // A running countdown is stopped before validating, so it cannot fire while the
            // tractor is being saved.
            if (FLAG_IS_RUNNING) {
                mCountDownTimer.cancel();
            }
            boolean fieldsValuesProper;
            fieldsValuesProper = areValuesProper();

            // The version is read from the spinner before saving because both save paths write
            // selectedMachineVersion into the tractor.
            selectedMachineVersion = machineVersionSpinner.getSelectedItem().toString();
            LogUtil.i(TAG, "in continuePairClickedTractor. validCheck:" + fieldsValuesProper + ",selectedMachineVersion:" + selectedMachineVersion);
            // When editing an existing tractor (mSelectedTractor set), isNumUnique is skipped.
            // Uniqueness is then left to the database update.
            if ((fieldsValuesProper) && mSelectedTractor != null) {
                Log.d(TAG, "In isValid && mSelectedTractor != null : ");
                updateTractorAndSendQuery();
            } else if (fieldsValuesProper && isNumUnique()) {
                if (mCreatedTractor == null) {
                    LogUtil.i(TAG, "in continuePairClickedTractor. before saveIntoTractorAndSendQuery");
                    saveIntoTractorAndSendQuery();
                } else {// if i have already created the tractor once, and came back here again, i want to 'update' this tractor now cos i am re-entering some field values
                    LogUtil.i(TAG, "in continuePairClickedTractor. before updateTractorAndSendQuery, mCreatedTractor:" + mCreatedTractor.getTractor_id() +
                            ",Q1 in db:" + mCreatedTractor.getRegisterStatusWithDealer() + ",I12 in db:" + mCreatedTractor.getI12SmsStatus());
                    updateTractorAndSendQuery();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save the tractor information and don't send query to server
     */
    private void saveClickedTractor() {
        LogUtil.i(TAG, "in saveClickedTractor");
        mEditImg.setVisibility(View.VISIBLE);
        try {
            if (FLAG_IS_RUNNING) {
                mCountDownTimer.cancel();
            }
            boolean fieldsValuesProper, numberNotEqual;
            // Both checks run before the test, unlike the pair path, so field errors and
            // uniqueness errors can show together.
            fieldsValuesProper = areValuesProper();
            numberNotEqual = isNumUnique();
            LogUtil.i(TAG, "in saveClickedTractor. validCheck" + fieldsValuesProper + "   numberNotEqual: " + numberNotEqual);
            if (fieldsValuesProper && numberNotEqual) {
                // The first save inserts. Later saves in the same session update the tractor
                // created by that first save.
                if (mCreatedTractor == null) {
                    saveIntoTractorOnly();
                } else {
                    updateTractorOnly();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTractorAndSendQuery() {
        LogUtil.i(TAG, "in updateTractorAndSendQuery");
        // With no tractor created in this session, the selected tractor is edited in place. The
        // same object is then saved.
        if (mCreatedTractor == null) {
            mCreatedTractor = mSelectedTractor;
        }
        mCreatedTractor.setCust_name(mSelectedCustomer.getCust_name());
        mCreatedTractor.setTele_device_no(mEtTelDeviceNoTA.getText().toString().trim());
        mCreatedTractor.setSerial_no(mEtSrNo.getText().toString().trim());
        mCreatedTractor.setCust_id(mSelectedCustomer.getCust_id());
        mCreatedTractor.setCust_phone_no(mSelectedCustomer.getCust_phone_no());
        mCreatedTractor.setDate(DateTimeUtils.getTodayDate());
        mCreatedTractor.setTime(DateTimeUtils.getCurrentTimeOnly());
        mCreatedTractor.setUnix_time(DateTimeUtils.getCurrentUnixTime());
        mCreatedTractor.setRegistration_status(0);
        mCreatedTractor.setMachineVersion(selectedMachineVersion);

        // Factory-fitted tractors keep whatever hour meter value they already had. Only the flag
        // is set.
        if (!IS_FACTORY_FITTED) {
            LogUtil.i(TAG, "in updateTractorAndSendQuery. IS_FACTORY_FITTED is false");
            mCreatedTractor.setIsFactoryFit(0);
            mCreatedTractor.setHourMeterValue(mEtHourMeterValMA.getText().toString().trim());
        } else
            mCreatedTractor.setIsFactoryFit(1);
        if (IS_ULSD_SWITCH_ON) {
            LogUtil.v(TAG, "in updateTractorAndSendQuery. mSwitchULSDFuelSender checked. setIsULSDFuelSender set 1");
            mCreatedTractor.setIsULSDFuelSenderOn(1);
        } else {
            LogUtil.v(TAG, "in updateTractorAndSendQuery. mSwitchULSDFuelSender not checked. setIsULSDFuelSender set 0");
            mCreatedTractor.setIsULSDFuelSenderOn(0);
        }
        long flag = mTractorDBUtils.updateTractor(mCreatedTractor);
        // A negative result from updateTractor is treated as failure.
        if (flag < 0) {
            checkWhyTractorUpdateFailed();
        } else {
            LogUtil.i(TAG, "in updateTractorAndSendQuery. Tractor inserted in DB");
            // The row is re-read by the new device number, so a changed number must already be
            // stored by the update above.
            mCreatedTractor = mTractorDBUtils.getTractorByTeleDeviceNo(mEtTelDeviceNoTA.getText().toString().trim());
            LogUtil.i(TAG, "in updateTractorAndSendQuery.Q1:" + mCreatedTractor.getRegisterStatusWithDealer() + ",I12:" + mCreatedTractor.getI12SmsStatus());
            mHeaderMachineProfileMachineAdd.setText(mCreatedTractor.getSerial_no());

            sendQueryForRegistrationTractor();
        }
    }

}
