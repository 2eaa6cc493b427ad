/*
 * Shows one stored customer, lets the dealer edit that customer's name, phone and location, and
 * lists the customer's tractors and combines with open, add, delete and unpair actions. Editing
 * follows a snapshot rule: storeOldValues records the trimmed field texts, areValuesSame compares
 * the fields against them, and a successful save rewrites the customer row, then copies the new
 * name and phone onto each listed machine on a background thread. Unpairing sends an SMS to the
 * machine's device number through SMSUtils. It then passes through a 15-second send watchdog, the
 * sent and delivered receivers, and a longer countdown that polls a reply code held in
 * ETController until success, failure or timeout. ETController also carries the selected customer
 * to the machine screens started for a result, and each result reloads the matching list from the
 * database.
 */
package com.jd.registration.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.CombineDBUtils;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSUtils;
import com.jd.registration.task.CombineUnregisterTask;
import com.jd.registration.task.Task;
import com.jd.registration.task.TractorUnRegisterTask;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.DateTimeUtils;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

import java.util.ArrayList;

/**
 * Many fields are shared across callbacks. mSelectedTractor and mSelectedCombine are overwritten
 * by every click or long press and are the targets of later delete, unpair and broadcast handling,
 * so the machine touched most recently is the one acted on.
 */
public class CustomerUpdateActivity extends AppCompatActivity {

    /**
     * Action strings for the SMS sent and delivered PendingIntents. continueUnpairTractor and
     * continueUnpairCombine broadcast them and onResume registers receivers for the same strings,
     * so each value must stay identical in both places.
     */
    public static final String BROADCAST_SMS_DELIVER_COMBINE_CU = "BROADCAST_SMS_DELIVER_COMBINE_CU";
    public static final String BROADCAST_SMS_DELIVER_TRACTOR_CU = "BROADCAST_SMS_DELIVER_TARCTOR_CU";
    public static final String BROADCAST_SMS_SENT_COMBINE_CU = "BROADCAST_SMS_SENT_COMBINE_CU";
    public static final String BROADCAST_SMS_SENT_TRACTOR_CU = "BROADCAST_SMS_SENT_TRACTOR_CU";
    private static final String TAG = CustomerUpdateActivity.class.getSimpleName();
    private EditText mEtCustLocation, mEtCustName;
    private EditText mEtCustMobNo;
    /**
     * Trimmed snapshot of the three fields taken by storeOldValues. areValuesSame compares against
     * it and updateCorrespondingMachines reads the old phone from it, so it has to be retaken
     * after each save.
     */
    private String mOldMobNo, mOldLocation, mOldName;
    private Context mContext;
    private Activity mActivity;
    private Resources mResources;
    private ListView mListViewTractor;
    private ListView mListViewCombine;
    private CustomerDBUtils mCustomerDBUtils;
    private TractorDBUtils mTractorDBUtils;
    private CombineDBUtils mCombineDBUtils;
    /**
     * Customer loaded in onCreate from the id in the launching intent. The activity finishes when
     * it cannot be loaded, so code reached after initUI assumes it is non-null.
     */
    private Customer mSelectedCustomer;
    /**
     * Lists read from the database for the selected customer. The adapters hold these same list
     * objects, so removing an item here and calling notifyDataSetChanged updates the rows; each
     * field is set to null when its database read returns null.
     */
    private ArrayList<Tractor> mTractorListOfSelectedCust;
    private ArrayList<Combine> mCombineListOfSelectedCust;
    /**
     * Built by the duplicate checks and shown centred. It is reset to null at the start of
     * handleCustUpdateFail so a toast from an earlier attempt is not shown again.
     */
    private Toast mDuplicateToast;


    /**
     * Machine last clicked or long-pressed; delete, unpair, the unpaired receiver and the
     * countdown timers all act on this value.
     */
    private Tractor mSelectedTractor;
    /**
     * Chooser with delete and unpair buttons, and the confirmation dialogs it opens; each
     * confirmation listener dismisses the chooser after showing its own dialog.
     */
    private Dialog mDialogDeleteUnpairTractor;
    private Dialog mCustDialogTractorDelete, mCustDialogUnpairMachine;


    /**
     * Machine type chooser opened by the add icon; a new one is built on every tap.
     */
    private Dialog mDialogSelectMachine;
    private TractorListAdapter mTractorListAdapter;
    private CombineListAdapter mCombineListAdapter;
    private Combine mSelectedCombine;
    private Dialog mDialogDeleteUnpairCombine;
    private Dialog mCustDialogCombineDelete, mCustDialogUnpairCombine;

    /**
     * Loads the customer before any view is built. A missing extras bundle or a failed lookup is
     * caught and leads to finish(). Because finish() does not end this method, the null check
     * below is what keeps initUI from running with no customer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_update_layout);
        mContext = this;
        mActivity = this;
        // Created on the main thread here, so runnables posted by cancelTimer run on the main
        // thread.
        mHandler = new Handler();
        mResources = mContext.getResources();
        // All reads and writes on this screen go through these three helpers obtained from
        // getInstance.
        mTractorDBUtils = TractorDBUtils.getInstance(mContext);
        mCombineDBUtils = CombineDBUtils.getInstance(mContext);
        mCustomerDBUtils = CustomerDBUtils.getInstance(mContext);
        try {
            // getExtras() returns null when the intent carries no extras, and the exception that
            // follows lands in the catch below.
            String selectedCustID = getIntent().getExtras().getString(Constants.KEY_SELECTED_CUSTOMER_ID_FROM_CUSTOMER_TAB);
            mSelectedCustomer = mCustomerDBUtils.getCustomerByID(selectedCustID);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "in onCreate. Exception: " + e.getMessage());
            finish();
        }
        if (mSelectedCustomer == null) {
            LogUtil.e(TAG, "mSelectedCustomer is null, finishing this activity");
            finish();
        } else {
            // initUI must run first because it assigns the views that disableAllFields and the
            // list loaders use; the screen then starts in read-only view mode.
            initUI();
            disableAllFields();
            getAllTractorOfCustAndShowList();
            getAllCombineOfCustAndShowList();
        }
    }

    /**
     * The unpaired receivers are registered only after an unpair SMS is reported sent, so this is
     * the only place they are removed. A progress dialog still showing is dismissed so it does not
     * outlive the window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTractorUnpairedBR);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCombineUnpairedBR);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            LogUtil.d(TAG, "in onDestroy. mProgressDialog.dismiss calling");
            mProgressDialog.dismiss();
        }
    }

    /**
     * Unsaved edits bring up the save-or-discard prompt instead of leaving; with no change the
     * activity closes normally.
     */
    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "in onBackPressed");
        // areValuesSame also returns false when it throws, so an error in the comparison shows the
        // prompt rather than leaving silently.
        if (areValuesSame() == false) {
            LogUtil.i(TAG, "in FLAG_SHOW_POPUP_ON_BACK_PRESS");
            showPopUp();
        } else {
            Intent resultIntent = new Intent();
            // The caller receives RESULT_OK with no extras, whether or not a save took place
            // earlier on this screen.
            setResult(Activity.RESULT_OK, resultIntent);
            super.onBackPressed();
        }
    }

    /**
     * Container of the machine lists; hidden while editing and shown again after a successful
     * save.
     */
    private RelativeLayout list_relative_layout;

    /**
     * Binds every view and listener, fills the fields from mSelectedCustomer and takes the first
     * snapshot. The screen has two modes: view mode with the edit and call icons, header and lists
     * visible, and edit mode with the detail panel and save button visible. The edit icon enters
     * edit mode and handleCustUpdateSuccess returns to view mode.
     */
    private void initUI() {
        list_relative_layout = findViewById(R.id.list_relative_layout);
        mRlHeaderEdit = findViewById(R.id.mRlHeaderEdit);
        mCustDetailLLayout = findViewById(R.id.mCustDetailLLayout);
        mEditImgAboveCU = findViewById(R.id.mEditImgAboveCU);
        mEditImgAboveCU.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Edit mode turns off the lists and the add icon, so no machine screen or dialog
                // can open while customer fields are being changed; handleCustUpdateSuccess turns
                // them back on.
                mListViewTractor.setEnabled(false);
                mListViewCombine.setEnabled(false);
                mIvMachineAdd.setEnabled(false);
                mSaveBtn.setVisibility(View.VISIBLE);
                enableAll();
                mEtCustName.setBackgroundResource(R.drawable.active_underline);
                mEtCustMobNo.setBackgroundResource(R.drawable.active_underline);
                mEtCustLocation.setBackgroundResource(R.drawable.active_underline);
                mEditImgAboveCU.setVisibility(View.GONE);
                mCallImgAbove.setVisibility(View.GONE);
                mCustDetailLLayout.setVisibility(View.VISIBLE);
                mRlHeaderEdit.setVisibility(View.GONE);
                list_relative_layout.setVisibility(View.GONE);
                // Retakes the snapshot when editing starts, so later comparisons are against what
                // the fields show at this moment.
                storeOldValues();
            }
        });
        mCallImgAbove = findViewById(R.id.callImgAbove);
        mCallImgAbove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calls the stored customer number, not the text in the field, so an unsaved edit
                // is never dialled; a null number does nothing.
                phoneNoToCall = mSelectedCustomer.getCust_phone_no();
                if (phoneNoToCall != null) {
                    call();
                }
            }
        });
        mSaveBtn = (Button) findViewById(R.id.save_Button);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveBtnClicked();
            }
        });
        custNameLinearLayout = (LinearLayout) findViewById(R.id.ll_1st_row_parent);
        mobileNumberLinearLayout = (LinearLayout) findViewById(R.id.ll_2nd_row_parent);
        mEtCustName = (EditText) findViewById(R.id.mEtCustName);
        addTextWatcherToEditTextCustNameEditText();
        mEtCustMobNo = (EditText) findViewById(R.id.mEtCustMobNo);
        addTextWatcherToEditTextUserMobileNumberEditText();
        mEtCustLocation = (EditText) findViewById(R.id.mEtCustLocation);
        addTextWatcherToEditTextUserLocationEditText();
        mTVCustomerHeader = (TextView) findViewById(R.id.mTVCustomerHeader);
        mListViewTractor = findViewById(R.id.mListViewTractorCU);
        mListViewCombine = findViewById(R.id.mListViewCombineCU);
        mListViewTractor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter displays, so the tapped row and
                // the chosen tractor match.
                mSelectedTractor = mTractorListOfSelectedCust.get(position);
                // A tractor whose unpair status is 1 opens the add screen with request code 2 so
                // it can be set up again; any other tractor opens the update screen with request
                // code 22. Both codes lead to a tractor list reload in onActivityResult.
                if (1 == mSelectedTractor.getUnpair_status()) {
                    Intent intent = new Intent(mContext, TractorAddActivity.class);
                    // The customer reaches the started screen through a static field on
                    // ETController rather than the intent, so it must be set before
                    // startActivityForResult.
                    ETController.SELECTED_TRACTOR_BELONGS_TO_CUSTOMER = mSelectedCustomer;
                    intent.putExtra("KEY_SELECTED_MACHINE_TYPE", "tractor");
                    intent.putExtra(Constants.KEY_SELECTED_TRACTOR_ID_FROM_CUSTOMER_DETAIL, String.valueOf(mSelectedTractor.getTractor_id()));
                    startActivityForResult(intent, 2);
                } else {
                    Intent intent = new Intent(mContext, TractorUpdateActivity.class);
                    intent.putExtra(Constants.KEY_SELECTED_TRACTOR_ID_FROM_CUSTOMER_DETAIL, String.valueOf(mSelectedTractor.getTractor_id()));
                    LogUtil.d(TAG, "mSelectedTractor.getTractor_id(): " + mSelectedTractor.getTractor_id());
                    ETController.SELECTED_TRACTOR_BELONGS_TO_CUSTOMER = mSelectedCustomer;
                    startActivityForResult(intent, 22);
                }
            }
        });
        mListViewCombine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Combines always open the update screen with request code 23; there is no
                // unpair-status branch as there is for tractors.
                mSelectedCombine = mCombineListOfSelectedCust.get(position);
                Intent intent = new Intent(mContext, CombineUpdateActivity.class);
                intent.putExtra(Constants.KEY_SELECTED_COMBINE_ID_FROM_CUSTOMER_DETAIL, String.valueOf(mSelectedCombine.getCombine_id()));
                LogUtil.d(TAG, "mSelectedCombine.getCombine_id(): " + mSelectedCombine.getCombine_id());
                ETController.SELECTED_COMBINE_BELONGS_TO_CUSTOMER = mSelectedCustomer;
                startActivityForResult(intent, 23);
            }
        });
        mListViewTractor.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDialogListItemLongClickTractor(position);
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });
        mListViewCombine.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDialogListItemLongClickCombine(position);
                return true;
            }
        });
        mIvMachineAdd = (ImageView) findViewById(R.id.mIvMachineAdd);
        mIvMachineAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both static customer fields are set because the chooser may start either add
                // screen.
                ETController.SELECTED_TRACTOR_BELONGS_TO_CUSTOMER = mSelectedCustomer;
                ETController.SELECTED_COMBINE_BELONGS_TO_CUSTOMER = mSelectedCustomer;
                showRadioButtonDialog();
            }
        });
        // Fields are filled before storeOldValues so the first snapshot equals the stored customer
        // and an untouched screen counts as unchanged.
        mEtCustName.setText(mSelectedCustomer.getCust_name());
        mEtCustMobNo.setText(mSelectedCustomer.getCust_phone_no());
        mEtCustLocation.setText(mSelectedCustomer.getLocation());
        storeOldValues();
        mTVCustomerHeader.setText(mSelectedCustomer.getCust_name());
    }

    /**
     * OK starts TractorAddActivity with request code 2 or CombineAddActivity with request code 3,
     * then dismisses the dialog; onActivityResult reloads the matching list for each code.
     */
    private void showRadioButtonDialog() {
        mDialogSelectMachine = new Dialog(mActivity);
        mDialogSelectMachine.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogSelectMachine.setContentView(R.layout.radio_btn_dialog);
        RadioGroup radioGroup = (RadioGroup) mDialogSelectMachine.findViewById(R.id.radio_group_machine_type);
        final RadioButton radioBtnTractor = (RadioButton) mDialogSelectMachine.findViewById(R.id.radio_btn_tractor);
        final RadioButton radioBtnCombine = (RadioButton) mDialogSelectMachine.findViewById(R.id.radio_btn_combine);
        Button btnOk = mDialogSelectMachine.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioBtnTractor.isChecked()) {
                    Intent intent = new Intent(mContext, TractorAddActivity.class);
                    intent.putExtra("KEY_SELECTED_MACHINE_TYPE", "tractor");
                    startActivityForResult(intent, 2);
                    mDialogSelectMachine.dismiss();
                } else if (radioBtnCombine.isChecked()) {
                    Intent intent = new Intent(mContext, CombineAddActivity.class);
                    intent.putExtra("KEY_SELECTED_MACHINE_TYPE", "combine");
                    startActivityForResult(intent, 3);
                    mDialogSelectMachine.dismiss();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.select_machine_type), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mDialogSelectMachine.show();
    }


    /**
     * Trimming here and in every comparison means leading or trailing spaces alone never count as
     * a change.
     */
    private void storeOldValues() {
        LogUtil.i(TAG, "in storeOldValues");
        mOldName = mEtCustName.getText().toString().trim();
        mOldLocation = mEtCustLocation.getText().toString().trim();
        mOldMobNo = mEtCustMobNo.getText().toString().trim();
    }

    /**
     * Dials at once when CALL_PHONE is already granted; otherwise the system request is made and
     * onRequestPermissionsResult calls continueCall on a grant.
     */
    private void call() {
        int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            continueCall();
        } else {
            requestCallPermission();
        }
    }

    /**
     * Runs the save checks in a fixed order. No change shows a toast and stops, a phone equal to
     * the dealer number flags the phone field and stops, and then isValuesValid must pass before
     * saveInDb writes the row.
     */
    private void saveBtnClicked() {
        if (areValuesSame()) {
            LogUtil.i(TAG, "in saveBtnClicked. returning as values not changed, same as previous");
            Toast.makeText(mContext, mContext.getString(R.string.values_no_chane), Toast.LENGTH_SHORT).show();
            return;
        }

        // If reading the dealer number throws, the error is logged and the save goes on to
        // validation instead of stopping.
        try {
            String dealerPhNo = Utility.getDealerNoInSharedPrefs(mContext);
            String custMobNo = mEtCustMobNo.getText().toString().trim();
            // The field text is trimmed first, so a number typed with surrounding spaces still
            // matches the dealer number.
            if (custMobNo.equals(dealerPhNo)) {
                mEtCustMobNo.setError(mResources.getString(R.string.toast_number_already_use_of_dealer));
                mEtCustMobNo.requestFocus();
                LogUtil.i(TAG, "in saveBtnClicked. mEtCustMobNo(Customer phone) no same as Dealer no, so returning");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "got exception. " + e.getMessage());
        }

        if (isValuesValid())
            saveInDb();
    }

    /**
     * True only when all three trimmed field texts equal the snapshot. Example: snapshot location
     * "Field 7" and field text "Field 7 " trim to the same value, so with name and phone also
     * unchanged the result is true. Any exception, such as a snapshot value still null, yields
     * false.
     */
    private boolean areValuesSame() {
        boolean result = false;
        try {
            if (mOldName.equals(mEtCustName.getText().toString().trim()) && mOldLocation.equals(mEtCustLocation.getText().toString().trim()) && mOldMobNo
                    .equals(mEtCustMobNo.getText().toString().trim())) {
                result = true;
            }
            LogUtil.i(TAG, "in areValuesSame. returning: " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the trimmed fields and the current date, time and Unix time into the selected
     * customer, then writes it. A negative result from updateCustomer goes to the duplicate
     * handling and zero or more counts as success. Exceptions are only printed, leaving the screen
     * in edit mode.
     */
    private void saveInDb() {
        LogUtil.i(TAG, "in saveInDb");
        long noOfRowsAffected;
        try {
            mRlHeaderEdit = (RelativeLayout) findViewById(R.id.mRlHeaderEdit);
            mSelectedCustomer.setCust_name(mEtCustName.getText().toString().trim());
            mSelectedCustomer.setCust_phone_no(mEtCustMobNo.getText().toString().trim());
            mSelectedCustomer.setLocation(mEtCustLocation.getText().toString().trim());
            mSelectedCustomer.setDate(DateTimeUtils.getTodayDate());
            mSelectedCustomer.setTime(DateTimeUtils.getCurrentTimeOnly());
            mSelectedCustomer.setUnix_time(DateTimeUtils.getCurrentUnixTime());
            // updateCustomer's return value alone decides the branch below.
            noOfRowsAffected = mCustomerDBUtils.updateCustomer(mSelectedCustomer);
            if (noOfRowsAffected < 0) {
                LogUtil.i(TAG, "in saveInDb. Failed to update Customer. noOfRowsAffected :" + noOfRowsAffected);
                handleCustUpdateFail();
            } else {
                LogUtil.i(TAG, "in saveInDb. updated Customer. noOfRowsAffected:" + noOfRowsAffected);
                handleCustUpdateSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains a failed update by searching every other customer for the entered name, then for
     * the entered phone. Only the first match is flagged, and when neither matches, or the
     * customer read returns null, no message appears.
     */
    private void handleCustUpdateFail() {
        LogUtil.i(TAG, "in handleCustUpdateFail");
        mDuplicateToast = null;
        ArrayList<Customer> allCustomersFromDB = mCustomerDBUtils.getAllCustomersFromDB();// get all customers
        if (allCustomersFromDB != null) {
            ArrayList<String> currentAllCustNames = new ArrayList<>();
            ArrayList<String> currentAllCustNumbers = new ArrayList<>();

            for (Customer eachCustomer : allCustomersFromDB) {
                // The selected customer is skipped so its own stored name and number are not
                // reported as duplicates of themselves.
                if (eachCustomer.getCust_id() != mSelectedCustomer.getCust_id()) {
                    currentAllCustNames.add(eachCustomer.getCust_name());//add names to list
                    currentAllCustNumbers.add(eachCustomer.getCust_phone_no());//add numbers to list
                }
            }

            // Name is checked before phone, so when both collide only the name field gets the
            // error.
            if (currentAllCustNames.contains(mEtCustName.getText().toString().trim())) {
                mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_cust_name_duplicate), Toast.LENGTH_LONG);
                mEtCustName.setError(mContext.getString(R.string.duplicate_field_label));
                mEtCustName.requestFocus();
            } else if (currentAllCustNumbers.contains(mEtCustMobNo.getText().toString().trim())) {
                mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_cust_number_duplicate), Toast.LENGTH_LONG);
                mEtCustMobNo.setError(mContext.getString(R.string.duplicate_field_label));
                mEtCustMobNo.requestFocus();
            }
        }
        // Stays null, and nothing is shown, when no duplicate was found.
        if (mDuplicateToast != null) {
            mDuplicateToast.setGravity(Gravity.CENTER, 0, 0);
            mDuplicateToast.show();
        }
    }

    /**
     * Returns to view mode by reversing each change the edit icon made, updates the header to the
     * new name, and starts AsyncUpdateMachinesList to copy the name and phone onto the customer's
     * machines. Any exception is only printed.
     */
    private void handleCustUpdateSuccess() {
        try {
            LogUtil.i(TAG, "in handleCustUpdateSuccess");
            Toast.makeText(mContext, mResources.getString(R.string.save_data_label), Toast.LENGTH_SHORT).show();
            mSaveBtn.setVisibility(View.GONE);
            mListViewTractor.setEnabled(true);
            mListViewCombine.setEnabled(true);
            mIvMachineAdd.setEnabled(true);
            disableAllFields();
            mEditImgAboveCU.setVisibility(View.VISIBLE);
            mCallImgAbove.setVisibility(View.VISIBLE);
            mCustDetailLLayout.setVisibility(View.GONE);
            mRlHeaderEdit.setVisibility(View.VISIBLE);
            list_relative_layout.setVisibility(View.VISIBLE);
            // Refreshes the static customer references so machine screens opened later get the
            // edited customer.
            ETController.SELECTED_TRACTOR_BELONGS_TO_CUSTOMER = mSelectedCustomer;
            ETController.SELECTED_COMBINE_BELONGS_TO_CUSTOMER = mSelectedCustomer;
            mTVCustomerHeader.setText(mSelectedCustomer.getCust_name());
            // A new task object is created for every save, since an AsyncTask instance can be
            // executed only once.
            AsyncUpdateMachinesList asyncUpdateMachinesList = new AsyncUpdateMachinesList();
            asyncUpdateMachinesList.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current name and phone onto each tractor and combine already loaded for the
     * customer and writes each one on a new thread. When the phone differs from the snapshot, any
     * machine with registration status 1 is also set to 0; a name-only edit leaves registration
     * untouched.
     */
    private void updateCorrespondingMachines() {
        LogUtil.i(TAG, "in updateCorrespondingMachines");
        try {
            // The old phone is copied into a final local before the thread starts, so the snapshot
            // refresh in onPostExecute cannot alter the comparison.
            final String oldMobNo = mOldMobNo;
            new Thread(new Runnable() {
                public void run() {
                    boolean isRegistrationToChange = false;
                    // Example: snapshot phone 9876543210 and field 9876500000 differ, so
                    // isRegistrationToChange becomes true; if only the name changed the numbers
                    // match and it stays false.
                    if (oldMobNo.equals(mEtCustMobNo.getText().toString().trim())) {
                        LogUtil.i(TAG, "new mob no + " + mEtCustMobNo.getText().toString().trim() + " is same as old: " + mOldMobNo + " . isRegistrationToChange remains false");
                    } else {
                        LogUtil.i(TAG, "mob no changed from old: " + mOldMobNo + " to " + mEtCustMobNo.getText().toString().trim() + " . isRegistrationToChange made true");
                        isRegistrationToChange = true;
                    }
                    long noOfRowsAffected;
                    try {
                        // A list left null by an empty database read is skipped.
                        if (mTractorListOfSelectedCust != null) {
                            for (Tractor tractor : mTractorListOfSelectedCust) {
                                tractor.setCust_name(mEtCustName.getText().toString().trim());
                                tractor.setCust_phone_no(mEtCustMobNo.getText().toString().trim());
                                // Only a status of exactly 1 is reset; any other registration
                                // status is written back as it was.
                                if (isRegistrationToChange && (tractor.getRegistration_status() == 1)) { // change registration status un-success if it was success previously
                                    tractor.setRegistration_status(0);
                                    LogUtil.i(TAG, "Tractor " + tractor.getSerial_no() + " was registered, so change registration status un-success");
                                }
                                // Each machine is written separately; a failed write is only
                                // logged and the loop moves on to the next machine.
                                noOfRowsAffected = mTractorDBUtils.updateTractor(tractor);
                                if (noOfRowsAffected > 0) {
                                    LogUtil.i(TAG, "Tractor " + tractor.getSerial_no() + " cust no changed to " + tractor.getCust_phone_no());
                                } else {
                                    LogUtil.e(TAG, "Tractor " + tractor.getSerial_no() + " updating failed");
                                }
                            }
                        }
                        if (mCombineListOfSelectedCust != null) {
                            for (Combine combine : mCombineListOfSelectedCust) {
                                combine.setCust_name(mEtCustName.getText().toString().trim());
                                combine.setCust_phone_no(mEtCustMobNo.getText().toString().trim());
                                if (isRegistrationToChange && (combine.getRegistration_status() == 1)) { // change registration status un-success if it was success previously
                                    combine.setRegistration_status(0);
                                    LogUtil.i(TAG, "combine " + combine.getCust_name() + " was registered, so change registration status un-success");
                                }
                                noOfRowsAffected = mCombineDBUtils.updateCombine(combine);
                                if (noOfRowsAffected > 0) {
                                    LogUtil.i(TAG, "Combine " + combine.getCombine_name() + " cust no changed to " + combine.getCust_phone_no());
                                } else {
                                    LogUtil.e(TAG, "Combine " + combine.getCombine_name() + " updating failed");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in order that name, location and phone are non-empty, that the phone length is
     * exactly Constants.MOBILE_NUMBER_LENGTH, and that the phone equals no machine's device
     * number. Only the first failure gets focus and an error, and an exception returns false.
     */
    private boolean isValuesValid() {
        LogUtil.i(TAG, " in isValuesValid");
        try {
            boolean result = true;
            String emptyError = mContext.getString(R.string.field_cannot_be_empty_label);
            String mCustName = mEtCustName.getText().toString().trim();
            String mCustLocation = mEtCustLocation.getText().toString().trim();
            String mobileNumber = mEtCustMobNo.getText().toString().trim();

            if (TextUtils.isEmpty(mCustName)) {
                mEtCustName.requestFocus();
                mEtCustName.setError(emptyError);
                result = false;
            } else if (TextUtils.isEmpty(mCustLocation)) {
                mEtCustLocation.requestFocus();
                mEtCustLocation.setError(emptyError);
                result = false;
            } else if (TextUtils.isEmpty(mobileNumber)) {
                mEtCustMobNo.requestFocus();
                mEtCustMobNo.setError(emptyError);
                result = false;
            } else if (Constants.MOBILE_NUMBER_LENGTH != mobileNumber.length()) {
                mEtCustMobNo.requestFocus();
                mEtCustMobNo.setError(mContext.getString(R.string.mobile_number_invalid_label));
                result = false;
            } else { // all values are not empty
                // Device numbers of every tractor and combine in the database, not only this
                // customer's, so the save is refused when the phone matches any device number.
                ArrayList<String> curAllMachineDeviceNos = getListMachineDeviceNumberList();//adding all tractor's device numbers and combine's device numbers to a list
                // A null list, which occurs only when both machine reads return null, skips this
                // check.
                if (curAllMachineDeviceNos != null && curAllMachineDeviceNos
                        .contains(mobileNumber)) {// check if both customer and machine numbers are same
                    LogUtil.i(TAG, "addCustFirstTime (mAllCustNames.contains(mCustName) else");
                    mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_cust_number_duplicate), Toast.LENGTH_LONG);
                    mEtCustMobNo.setError(mContext.getString(R.string.duplicate_field_label));
                    mEtCustMobNo.requestFocus();
                    mDuplicateToast.setGravity(Gravity.CENTER, 0, 0);
                    mDuplicateToast.show();
                    result = false;
                }
            }
            if (result) {
                LogUtil.i(TAG, "in isValuesValid. returning true");
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Collects the device numbers of all tractors, then all combines. Returns null only when both
     * database reads return null; if either returns a list the result is a list, possibly empty.
     */
    private ArrayList<String> getListMachineDeviceNumberList() {
        ArrayList<Tractor> allTractorsFromDB = mTractorDBUtils.getAllTractorsFromDB();
        ArrayList<String> curAllMachineDeviceNos = null;
        if (allTractorsFromDB != null) {
            curAllMachineDeviceNos = new ArrayList<>();
            for (Tractor eachTractor : allTractorsFromDB) {
                curAllMachineDeviceNos.add(eachTractor.getTele_device_no());
            }
        }

        ArrayList<Combine> allCombinesFromDB = mCombineDBUtils.getAllCombinesFromDB();
        if (allCombinesFromDB != null) {
            if (curAllMachineDeviceNos == null) {
                curAllMachineDeviceNos = new ArrayList<>();
            }
            for (Combine eachCombine : allCombinesFromDB) {
                curAllMachineDeviceNos.add(eachCombine.getTele_device_no());
            }
        }
        return curAllMachineDeviceNos;
    }

    private LinearLayout custNameLinearLayout;
    private LinearLayout mobileNumberLinearLayout;
    /**
     * Number handed from the call icon to continueCall; kept in a field because a permission grant
     * resumes the call later from onRequestPermissionsResult.
     */
    private String phoneNoToCall;
    private ImageView mEditImgAboveCU, mCallImgAbove, mIvMachineAdd;
    private Button mSaveBtn;
    private RelativeLayout mRlHeaderEdit;
    private LinearLayout mCustDetailLLayout;
    private TextView mTVCustomerHeader;

    /**
     * Only turns the inputs on; the edit icon listener sets the underline backgrounds separately.
     */
    private void enableAll() {
        LogUtil.i(TAG, "in enableAll");
        custNameLinearLayout.setEnabled(true);
        mobileNumberLinearLayout.setEnabled(true);
        mEtCustName.setEnabled(true);
        mEtCustMobNo.setEnabled(true);
        mEtCustLocation.setEnabled(true);
    }

    /**
     * Turns every input off and removes its background with resource 0. The edit icon listener
     * restores the underline, and onActivityResult calls this after each machine screen returns.
     */
    private void disableAllFields() {
        custNameLinearLayout.setEnabled(false);
        mobileNumberLinearLayout.setEnabled(false);
        mEtCustName.setEnabled(false);
        mEtCustMobNo.setEnabled(false);
        mEtCustLocation.setEnabled(false); // setting the actual value to false
        LogUtil.i(TAG, "in disableAllFields. setting 0 as background resource for ETs");
        mEtCustMobNo.setBackgroundResource(0);
        mEtCustName.setBackgroundResource(0);
        mEtCustLocation.setBackgroundResource(0);
    }

    /**
     * Reloads one list for each known request code whatever the result code, so a cancelled
     * machine screen still causes a reload. Codes 2 and 22 reload tractors, 3 and 23 reload
     * combines, and any other code does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "in onActivityResult. resultCode: " + resultCode);
        switch (requestCode) {
            case 2:
                LogUtil.i(TAG, "in onActivityResult. case KEY_RETURN_VALUE_OF_ADD_TRACTOR");
                disableAllFields();
                getAllTractorOfCustAndShowList();
                break;
            case 22:
                LogUtil.i(TAG, "in onActivityResult. case KEY_RETURN_VALUE_OF_UPDATE_TRACTOR");
                disableAllFields();
                getAllTractorOfCustAndShowList();
                break;
            case 3:
                LogUtil.i(TAG, "in onActivityResult. case KEY_RETURN_VALUE_OF_ADD_COMBINE");
                disableAllFields();
                getAllCombineOfCustAndShowList();
                break;
            case 23:
                LogUtil.i(TAG, "in onActivityResult. case KEY_RETURN_VALUE_OF_UPDATE_COMBINE");
                disableAllFields();
                getAllCombineOfCustAndShowList();
                break;
        }
    }

    /**
     * A fresh adapter is built over the current list object each time, so the list view shows the
     * latest database read.
     */
    private void showTractorList() {
        LogUtil.i(TAG, "in showTractorList");
        mTractorListAdapter = new TractorListAdapter(mContext, mTractorListOfSelectedCust);
        mListViewTractor.setAdapter(mTractorListAdapter);
    }

    private void showCombineList() {
        LogUtil.i(TAG, "in showCombineList");
        mCombineListAdapter = new CombineListAdapter(mContext, mCombineListOfSelectedCust);
        mListViewCombine.setAdapter(mCombineListAdapter);
    }

    /**
     * A null read only logs a warning and leaves the list view's existing adapter in place,
     * although the field itself is set to the null result.
     */
    private void getAllTractorOfCustAndShowList() {
        LogUtil.i(TAG, "in getAllTractorOfCustAndShowList");
        mTractorListOfSelectedCust = mTractorDBUtils.getTractorsOfCust(mSelectedCustomer);
        if (mTractorListOfSelectedCust != null) {
            showTractorList();
        } else {
            LogUtil.w(TAG, "in getAllTractorOfCustAndShowList. No Tractors present for selected customer");
        }
    }

    private void getAllCombineOfCustAndShowList() {
        LogUtil.i(TAG, "in getAllCombineOfCustAndShowList");
        mCombineListOfSelectedCust = mCombineDBUtils.getCombinesOfCust(mSelectedCustomer);
        if (mCombineListOfSelectedCust != null) {
            showCombineList();
        } else {
            LogUtil.w(TAG, "in getAllCombineOfCustAndShowList. No Combines present for selected customer");
        }
    }

    /**
     * Any edit to the phone clears the errors on all three fields, so a message from the last
     * check disappears as soon as the user types.
     */
    private void addTextWatcherToEditTextUserMobileNumberEditText() {
        mEtCustMobNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mEtCustName.setError(null);
                mEtCustMobNo.setError(null);
                mEtCustLocation.setError(null);
            }
        });
    }

    /**
     * Same clearing rule as for the phone: any change to the location removes all three errors.
     */
    private void addTextWatcherToEditTextUserLocationEditText() {
        mEtCustLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mEtCustLocation.setError(null);
                mEtCustName.setError(null);
                mEtCustMobNo.setError(null);
            }
        });
    }

    /**
     * Same clearing rule for the name field.
     */
    private void addTextWatcherToEditTextCustNameEditText() {
        mEtCustName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mEtCustName.setError(null);
                mEtCustMobNo.setError(null);
                mEtCustLocation.setError(null);
            }
        });
    }

    /**
     * Prompt for leaving with unsaved edits. Yes runs the normal save path, which keeps the screen
     * open whether or not saving succeeds; No returns RESULT_CANCELED and finishes.
     */
    private void showPopUp() {
        try {
            // Nothing is shown once the activity is finishing, so no dialog is attached to a
            // closing window.
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            LogUtil.d(TAG, "in showPopUp");
            final Dialog custDialogSettingSave = new Dialog(mContext);
            custDialogSettingSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custDialogSettingSave.setContentView(R.layout.save_dialog_back_press);
            TextView textView_dialog = (TextView) custDialogSettingSave.findViewById(R.id.tv_dialog);
            textView_dialog.setText(mContext.getString(R.string.customer_back_pressed_pop_up_label));
            custDialogSettingSave.show();
            Button btnYesSetting = (Button) custDialogSettingSave.findViewById(R.id.btn_yes_setting_save);
            Button btnNoSetting = (Button) custDialogSettingSave.findViewById(R.id.btn_no_setting_save);
            btnYesSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    custDialogSettingSave.dismiss();
                    // After Yes, saveBtnClicked runs its usual checks; a failed check leaves the
                    // user on the screen with the field error shown.
                    saveBtnClicked();
                }
            });
            btnNoSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    custDialogSettingSave.dismiss();
                    Intent resultIntent = new Intent();
                    setResult(Activity.RESULT_CANCELED, resultIntent);
                    // The edits are dropped without any database write.
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a delete and unpair chooser for the pressed tractor, which becomes mSelectedTractor
     * for the listeners that follow.
     */
    private void showDialogListItemLongClickTractor(int position) {
        LogUtil.i(TAG, "in showDialogListItemLongClickTractor");
        try {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            // The position indexes mTractorListOfSelectedCust, the list the adapter shows.
            mSelectedTractor = mTractorListOfSelectedCust.get(position);
            mDialogDeleteUnpairTractor = new Dialog(mContext);
            mDialogDeleteUnpairTractor.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialogDeleteUnpairTractor.setContentView(R.layout.delete_unpair_dialog);
            Button btnDelete = mDialogDeleteUnpairTractor.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(deleteBtnClickListenerTractor);
            Button btnUnpair = (Button) mDialogDeleteUnpairTractor.findViewById(R.id.btnUnpair);
            btnUnpair.setOnClickListener(unpairBtnClickListenerTractor);
            // Unpair is switched on and coloured black only for a tractor with registration status
            // 1 and unpair status 0; for any other tractor the button is left as the layout
            // defines it.
            if (mSelectedTractor.getRegistration_status() == 1 && mSelectedTractor.getUnpair_status() == 0) {
                btnUnpair.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                btnUnpair.setEnabled(true);
            }
            mDialogDeleteUnpairTractor.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same chooser for a combine. mSelectedCombine becomes the target of the delete and unpair
     * listeners, and the unpair button follows the same status rule as for tractors.
     */
    private void showDialogListItemLongClickCombine(int position) {
        LogUtil.i(TAG, "in showDialogListItemLongClickCombine");
        try {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            mSelectedCombine = mCombineListOfSelectedCust.get(position);
            mDialogDeleteUnpairCombine = new Dialog(mContext);
            mDialogDeleteUnpairCombine.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialogDeleteUnpairCombine.setContentView(R.layout.delete_unpair_dialog);
            Button btnDelete = mDialogDeleteUnpairCombine.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(deleteBtnClickListenerCombine);
            Button btnUnpair = (Button) mDialogDeleteUnpairCombine.findViewById(R.id.btnUnpair);
            btnUnpair.setOnClickListener(unpairBtnClickListenerCombine);
            if (mSelectedCombine.getRegistration_status() == 1 && mSelectedCombine.getUnpair_status() == 0) {
                btnUnpair.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                btnUnpair.setEnabled(true);
            }
            mDialogDeleteUnpairCombine.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the chooser with a delete confirmation; only its confirm button reaches
     * deleteTractor, and the chooser is dismissed after the confirmation is shown so only the
     * confirmation remains.
     */
    private View.OnClickListener deleteBtnClickListenerTractor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.i(TAG, "in deleteBtnClickListenerTractor");
            try {
                if (((Activity) mContext).isFinishing()) {
                    return;
                }
                mCustDialogTractorDelete = new Dialog(mContext);
                mCustDialogTractorDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mCustDialogTractorDelete.setContentView(R.layout.delete_machine_dialog_layout);
                mCustDialogTractorDelete.show();
                Button btnYesDelete = (Button) mCustDialogTractorDelete.findViewById(R.id.btn_delete);
                Button btnNoDelete = (Button) mCustDialogTractorDelete.findViewById(R.id.btn_cancel_delete);
                btnYesDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustDialogTractorDelete.dismiss();
                        deleteTractor();
                    }
                });
                btnNoDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustDialogTractorDelete.dismiss();
                    }
                });
                // Dismissing the chooser has its own try, so a failure there does not affect the
                // confirmation already on screen.
                try {
                    mDialogDeleteUnpairTractor.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Registered in onStart and removed in onStop, so registration updates reload both lists only
     * while the screen is visible; any other action is logged and ignored.
     */
    private BroadcastReceiver mTractorRegisteredBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_MACHINE_REGISTERED".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. intent: " + intent);
                try {
                    getAllTractorOfCustAndShowList();
                    getAllCombineOfCustAndShowList();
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
     * Same reload as mTractorRegisteredBR for the combine registration action; both lists are
     * reloaded whichever machine changed.
     */
    private BroadcastReceiver mCombineRegisteredBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com_jd_dealer.ACTION_COMBINE_REGISTERED".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mCombineRegisteredBR in ACTION_COMBINE_REGISTERED BroadcastReceiver. intent: " + intent);
                try {
                    getAllTractorOfCustAndShowList();
                    getAllCombineOfCustAndShowList();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG,
                              "in onReceive() of mCombineRegisteredBR in ACTION_COMBINE_REGISTERED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };
    /**
     * Registered only after a tractor unpair SMS is reported sent. When the id in the extras
     * equals mSelectedTractor's id, the unpair is completed at once without waiting for the
     * countdown to poll; other ids are only logged. Missing extras throw and are caught.
     */
    private BroadcastReceiver mTractorUnpairedBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "in onReceive() of mTractorUnpairedBR. intent: " + intent);
            if ("com_jd_dealer.ACTION_MACHINE_UNPAIRED".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mQ1Received in ACTION_TRACTOR_UNPAIRED BroadcastReceiver. intent: " + intent);
                try {
                    // Bundle.getInt returns 0 when the key is absent, and that 0 is then compared
                    // with the selected tractor's id like any other value.
                    int unpairedTractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if (mSelectedTractor.getTractor_id() == unpairedTractorId) {
                        TractorUnRegisterTask task = new TractorUnRegisterTask(mSelectedTractor);
                        handleUnpairSuccessTractor(task);
                    } else {
                        LogUtil.i(TAG,
                                  "in onReceive() of mTractorUnpairedBR in ACTION_TRACTOR_UNPAIRED BroadcastReceiver. unpairedTractorId: " + unpairedTractorId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG,
                              "in onReceive() of mTractorUnpairedBR in ACTION_TRACTOR_UNPAIRED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };
    /**
     * Combine counterpart of mTractorUnpairedBR, matching the extras id against mSelectedCombine
     * before completing the unpair.
     */
    private BroadcastReceiver mCombineUnpairedBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "in onReceive() of mCombineUnpairedBR. intent: " + intent);
            if ("com_jd_dealer.ACTION_COMBINE_UNPAIRED".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() of mQ1Received in ACTION_COMBINE_UNPAIRED BroadcastReceiver. intent: " + intent);
                try {
                    int unpairedCombineId = intent.getExtras().getInt("KEY_UNREGISTERED_COMBINE_ID");
                    if (mSelectedCombine.getCombine_id() == unpairedCombineId) {
                        CombineUnregisterTask task = new CombineUnregisterTask(mSelectedCombine);
                        handleUnpairSuccessCombine(task);
                    } else {
                        LogUtil.i(TAG,
                                  "in onReceive() of mCombineUnpairedBR in ACTION_COMBINE_UNPAIRED BroadcastReceiver. unpairedCombineId: " + unpairedCombineId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG,
                              "in onReceive() of mCombineUnpairedBR in ACTION_COMBINE_UNPAIRED BroadcastReceiver. got exception " + e.getMessage());
                }
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Deletes the selected tractor row, then removes the same object from the shown list and
     * refreshes the adapter. Removal finds it because mSelectedTractor was taken from this list at
     * long press. Utility.handleTractorDelete runs only after both steps succeed, and a delete
     * result of 0 or less leaves list and screen unchanged.
     */
    private void deleteTractor() {
        long deleteResult = mTractorDBUtils.deleteTractor(mSelectedTractor);
        LogUtil.i(TAG, "in deleteTractor. deleteResult: " + deleteResult);
        if (deleteResult > 0) {
            boolean result = mTractorListOfSelectedCust.remove(mSelectedTractor);
            if (result) {
                mTractorListAdapter.notifyDataSetChanged();
                Utility.handleTractorDelete(mContext, mSelectedTractor);
            } else {
                LogUtil.e(TAG, "in deleteTractor. removing Tractor from list Failed!");
            }
        } else {
            LogUtil.i(TAG, "in deleteTractor. Delete Tractor Failed!");
        }
    }

    /**
     * Combine counterpart of deleteTractor with the same order: database delete, list removal,
     * adapter refresh, then Utility.handleCombineDelete.
     */
    private void deleteCombine() {
        long deleteResult = mCombineDBUtils.deleteCombine(mSelectedCombine);
        LogUtil.i(TAG, "in deleteCombine. deleteResult: " + deleteResult);
        if (deleteResult > 0) {
            boolean result = mCombineListOfSelectedCust.remove(mSelectedCombine);
            if (result) {
                mCombineListAdapter.notifyDataSetChanged();
                Utility.handleCombineDelete(mContext, mSelectedCombine);
            } else {
                LogUtil.e(TAG, "in deleteCombine. removing Combine from list Failed!");
            }
        } else {
            LogUtil.i(TAG, "in deleteCombine. Delete Combine Failed!");
        }
    }

    /**
     * Replaces the chooser with an unpair confirmation; its confirm button starts the SMS
     * permission check that leads to the send.
     */
    private View.OnClickListener unpairBtnClickListenerTractor = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtil.i(TAG, "in unpairBtnClickListenerTractor");
            try {
                if (((Activity) mContext).isFinishing()) {
                    return;
                }
                mCustDialogUnpairMachine = new Dialog(mContext);
                mCustDialogUnpairMachine.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mCustDialogUnpairMachine.setContentView(R.layout.unpair_machine_dialog);
                mCustDialogUnpairMachine.show();
                Button btnUnpair = (Button) mCustDialogUnpairMachine.findViewById(R.id.btnUnpair);
                Button btnCancelUnpair = (Button) mCustDialogUnpairMachine.findViewById(R.id.btnCancelUnpair);
                btnUnpair.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustDialogUnpairMachine.dismiss();
                        sendQueryToUnpairTractor();
                    }
                });
                btnCancelUnpair.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustDialogUnpairMachine.dismiss();
                    }
                });
                try {
                    mDialogDeleteUnpairTractor.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Unpairing always passes through the SEND_SMS permission check before any SMS is sent.
     */
    private void sendQueryToUnpairTractor() {
        checkSMSPermissionTractor();
    }

    private void sendQueryToUnpairCombine() {
        checkSMSPermissionCombine();
    }

    /**
     * Sends the unpair SMS for the selected tractor and starts tracking it. The sent and delivered
     * PendingIntents fire the receivers registered in onResume, the progress dialog records the
     * task, and the 15-second watchdog closes the dialog if no successful send report arrives.
     */
    private void continueUnpairTractor() {
        LogUtil.i(TAG, "in continueUnpairTractor");
        PendingIntent sentPI;
        PendingIntent deliverPI;
        // Both PendingIntents carry only an action; the receivers learn the outcome from
        // getResultCode, not from extras.
        sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_SENT_TRACTOR_CU), 0);
        deliverPI = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_DELIVER_TRACTOR_CU), 0);
        // The SMS goes to the machine's device number, not to the customer's phone.
        String destAdd = mSelectedTractor.getTele_device_no();
        // Q1 query with an all-zero customer number unpairs the machine
        String text = "Q1=0000000000," + DateTimeUtils.getCurrentDate() + "," + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + "," + DateTimeUtils
                .getCurrentTimeZone();
        LogUtil.i(TAG, "in continueUnpair. text: " + text + "..... destAdd: " + destAdd);
        SMSUtils.sendSMS(destAdd, null, text, sentPI, deliverPI);
        TractorUnRegisterTask task = new TractorUnRegisterTask(mSelectedTractor);
        // The dialog is shown before the watchdog starts because showProgressDialogTractor stores
        // the task in mProgressDialogTask, and cancelProgressDialogTractor closes the dialog only
        // for a task equal to that one.
        showProgressDialogTractor(task);
        startCountDownTimer15Sec(task);
        disableAllFields( );
    }

    /**
     * Combine counterpart of continueUnpairTractor, using the combine action strings, the combine
     * task and the combine progress dialog, with the same 15-second watchdog.
     */
    private void continueUnpairCombine() {
        LogUtil.i(TAG, "in continueUnpairCombine");
        PendingIntent sentPI;
        PendingIntent deliverPI;
        sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_SENT_COMBINE_CU), 0);
        deliverPI = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_SMS_DELIVER_COMBINE_CU), 0);
        String destAdd = mSelectedCombine.getTele_device_no();
        String text = "Q1=0000000000," + DateTimeUtils.getCurrentDate() + "," + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + "," + DateTimeUtils
                .getCurrentTimeZone();
        LogUtil.i(TAG, "in continueUnpair. text: " + text + "..... destAdd: " + destAdd);
        SMSUtils.sendSMS(destAdd, null, text, sentPI, deliverPI);
        CombineUnregisterTask task = new CombineUnregisterTask(mSelectedCombine);
        showProgressDialogCombine(task);
        startCountDownTimer15Sec(task);
        disableAllFields( );
    }

    private Dialog mCustDialogRequirePermissionTractor, mCustDialogRequirePermissionCombine;

    /**
     * Sends at once when SEND_SMS is granted. Otherwise, when the platform says a rationale should
     * be shown, the custom permission dialog appears first; if not, the system request is made
     * directly and onRequestPermissionsResult continues through the tractor request code.
     */
    private void checkSMSPermissionTractor() {
        LogUtil.i(TAG, "in checkSMSPermissionTractor");
        int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            continueUnpairTractor();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.SEND_SMS)) {
                LogUtil.i(TAG, "in checkSMSPermissionTractor. in shouldShowRequestPermissionRationale");
                showRequirePermissionPopUpTractor();
            } else {
                LogUtil.i(TAG, "in checkSMSPermissionTractor. else shouldShowRequestPermissionRationale");
                requestPermissionTractor();
            }
        }
    }

    /**
     * Same permission flow as the tractor check, ending in continueUnpairCombine or the combine
     * request code.
     */
    private void checkSMSPermissionCombine() {
        LogUtil.i(TAG, "in checkSMSPermissionCombine");
        int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            continueUnpairCombine();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.SEND_SMS)) {
                LogUtil.i(TAG, "in checkSMSPermissionCombine. in shouldShowRequestPermissionRationale");
                showRequirePermissionPopUpCombine();
            } else {
                LogUtil.i(TAG, "in checkSMSPermissionCombine. else shouldShowRequestPermissionRationale");
                requestPermissionCombine();
            }
        }
    }

    /**
     * The request code routes the answer to the tractor branch of onRequestPermissionsResult.
     */
    private void requestPermissionTractor() {
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.SEND_SMS}, Constants.PERMISSIONS_REQUEST_SEND_SMS_TRACTOR);
    }

    private void requestPermissionCombine() {
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.SEND_SMS}, Constants.PERMISSIONS_REQUEST_SEND_SMS_COMBINE);
    }

    /**
     * Tries ACTION_CALL first; if starting it throws, falls back to ACTION_DIAL with the same tel:
     * URI, which opens the dialler without placing the call. A second failure is only printed.
     */
    private void continueCall() {
        LogUtil.i(TAG, "in continueCall");
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNoToCall));
            startActivity(callIntent);
        } catch (Exception e) {
            LogUtil.i(TAG, "in continueCall. Exception: " + e.getMessage());
            e.printStackTrace();
            try {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + phoneNoToCall));
                startActivity(dialIntent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * A call permission denial only logs, while an SMS permission denial for either machine type
     * finishes the activity. Each branch needs a non-empty result whose first entry is granted,
     * since an interrupted request can return empty arrays.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_CALL_PHONE: { // call phone permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i(TAG, "case PERMISSIONS_REQUEST_CALL_PHONE. Call permission was granted");
                    continueCall();
                } else {
                    LogUtil.w(TAG, "case PERMISSIONS_REQUEST_CALL_PHONE. Call permission denied. in else in onRequestPermissionsResult");
                }
                break;
            }
            case Constants.PERMISSIONS_REQUEST_SEND_SMS_TRACTOR: { // send SMS permission for tractor unpair
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i(TAG, "case PERMISSIONS_REQUEST_SEND_SMS_TRACTOR. SMS permission was granted");
                    continueUnpairTractor();
                } else {
                    LogUtil.w(TAG,
                              "case PERMISSIONS_REQUEST_SEND_SMS_TRACTOR. SMS permission denied. in else in onRequestPermissionsResult. Finishing activity");
                    // Denying SEND_SMS closes the whole customer screen, not just the unpair
                    // attempt.
                    finish();
                }
                break;
            }
            case Constants.PERMISSIONS_REQUEST_SEND_SMS_COMBINE: { // send SMS permission for combine unpair
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i(TAG, "case PERMISSIONS_REQUEST_SEND_SMS_COMBINE. SMS permission was granted");
                    continueUnpairCombine();
                } else {
                    LogUtil.w(TAG,
                              "case PERMISSIONS_REQUEST_SEND_SMS_COMBINE. SMS permission denied. in else in onRequestPermissionsResult. Finishing activity");
                    finish();
                }
                break;
            }
        }
    }

    private void requestCallPermission() {
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CALL_PHONE}, Constants.PERMISSIONS_REQUEST_CALL_PHONE);
    }

    /**
     * Explains why SEND_SMS is needed. The button with id btn_no_iam_sure dismisses the dialog and
     * makes the system request, and the one with id btn_yes_retry cancels the dialog and finishes
     * the activity.
     */
    private void showRequirePermissionPopUpTractor() {
        try {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            LogUtil.i(TAG, "in showRequirePermissionPopUp. showing dialog");
            mCustDialogRequirePermissionTractor = new Dialog(mContext);
            mCustDialogRequirePermissionTractor.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mCustDialogRequirePermissionTractor.setContentView(R.layout.require_permission_dialog);
            TextView tvDialog = (TextView) mCustDialogRequirePermissionTractor.findViewById(R.id.tv_dialog_message);
            tvDialog.setText(mContext.getString(R.string.require_permission_text));
            mCustDialogRequirePermissionTractor.show();
            Button btnNo = (Button) mCustDialogRequirePermissionTractor.findViewById(R.id.btn_no_iam_sure);
            Button btnYes = (Button) mCustDialogRequirePermissionTractor.findViewById(R.id.btn_yes_retry);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                    mCustDialogRequirePermissionTractor.dismiss();
                    requestPermissionTractor();
                }
            });
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                    mCustDialogRequirePermissionTractor.cancel();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Combine counterpart of the permission explanation dialog, with the same button roles but
     * requesting through the combine request code.
     */
    private void showRequirePermissionPopUpCombine() {
        try {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            LogUtil.i(TAG, "in showRequirePermissionPopUp");
            mCustDialogRequirePermissionCombine = new Dialog(mContext);
            mCustDialogRequirePermissionCombine.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mCustDialogRequirePermissionCombine.setContentView(R.layout.require_permission_dialog);
            TextView tvDialog = (TextView) mCustDialogRequirePermissionCombine.findViewById(R.id.tv_dialog_message);
            tvDialog.setText(mContext.getString(R.string.require_permission_text));
            mCustDialogRequirePermissionCombine.show();
            Button btnNo = (Button) mCustDialogRequirePermissionCombine.findViewById(R.id.btn_no_iam_sure);
            Button btnYes = (Button) mCustDialogRequirePermissionCombine.findViewById(R.id.btn_yes_retry);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                    mCustDialogRequirePermissionCombine.dismiss();
                    requestPermissionCombine();
                }
            });
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                    mCustDialogRequirePermissionCombine.dismiss();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the combine chooser with an unpair confirmation whose confirm button leads to the
     * combine SMS permission check.
     */
    private View.OnClickListener unpairBtnClickListenerCombine = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtil.i(TAG, "in unpairBtnClickListenerCombine");
            try {
                if (((Activity) mContext).isFinishing()) {
                    return;
                }
                mCustDialogUnpairCombine = new Dialog(mContext);
                mCustDialogUnpairCombine.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mCustDialogUnpairCombine.setContentView(R.layout.unpair_machine_dialog);
                mCustDialogUnpairCombine.show();
                Button btnUnpair = (Button) mCustDialogUnpairCombine.findViewById(R.id.btnUnpair);
                Button btnCancelUnpair = (Button) mCustDialogUnpairCombine.findViewById(R.id.btnCancelUnpair);
                btnUnpair.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustDialogUnpairCombine.dismiss();
                        sendQueryToUnpairCombine();
                    }
                });
                btnCancelUnpair.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustDialogUnpairCombine.dismiss();
                    }
                });
                try {
                    mDialogDeleteUnpairCombine.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Replaces the combine chooser with a delete confirmation; only its confirm button reaches
     * deleteCombine.
     */
    private View.OnClickListener deleteBtnClickListenerCombine = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (((Activity) mContext).isFinishing()) {
                    return;
                }
                mCustDialogCombineDelete = new Dialog(mContext);
                mCustDialogCombineDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mCustDialogCombineDelete.setContentView(R.layout.delete_machine_dialog_layout);
                mCustDialogCombineDelete.show();
                Button btnYesDelete = (Button) mCustDialogCombineDelete.findViewById(R.id.btn_delete);
                Button btnNoDelete = (Button) mCustDialogCombineDelete.findViewById(R.id.btn_cancel_delete);
                btnYesDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustDialogCombineDelete.dismiss();
                        deleteCombine();
                    }
                });
                btnNoDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustDialogCombineDelete.dismiss();
                    }
                });
                try {
                    mDialogDeleteUnpairCombine.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Progress accumulator, kept as a float so the fractional step per tick adds up; it is reset
     * to 0 when a dialog is shown or cancelled.
     */
    private float pdProgress;
    private ProgressDialog mProgressDialog;
    /**
     * Static, so the timers belong to the class rather than one activity instance. mCountDownTimer
     * is the long reply wait and mCountDownTimer15Sec the send watchdog, and each new start
     * overwrites the reference.
     */
    private static CountDownTimer mCountDownTimer, mCountDownTimer15Sec;
    /**
     * Set on every tick of the reply countdown and cleared in its onFinish; cancelTimer cancels
     * only while it is true.
     */
    private boolean FLAG_IS_TIMER_RUNNING = false;
    private Handler mHandler;
    /**
     * Set by a successful delivery report. The reply countdown's onFinish uses it to choose
     * between the no-reply and out-of-coverage messages.
     */
    private boolean UNPAIR_SMS_DELIVERED = false;
    /**
     * Task that opened the current progress dialog; a cancel request for any unequal task leaves
     * the dialog open.
     */
    private Task mProgressDialogTask;
    /**
     * Cleared when the watchdog starts and set by a successful send report; the watchdog closes
     * the dialog at 15 seconds only if it is still false.
     */
    private boolean FLAG_SMS_SENT = false;

    /**
     * Handles the send report for a tractor unpair SMS. On success it stops the watchdog, starts
     * the reply countdown and begins listening for the unpaired broadcast; on each listed error it
     * shows a matching toast and closes the progress dialog.
     */
    public BroadcastReceiver unpairSmsSentReceiverTractor = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // This task is only used to close the dialog. cancelProgressDialogTractor acts only
            // when it equals mProgressDialogTask, the unregister task that opened the dialog.
            TractorUnRegisterTask task = new TractorUnRegisterTask(mSelectedTractor);
            String errorMessage;
            // The result code is the send outcome the system sets on the sent PendingIntent.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    FLAG_SMS_SENT = true;
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }

                    LogUtil.i(TAG, "SMS sent for customer unpair");

                    // Clears any earlier reply before the countdown starts polling, so an old
                    // value cannot end this wait at once.
                    ETController.Q1_RESPONSE_TRACTOR_UNREGISTER = -1;
                    startUnpairCountdownTimerTractor();
                    // The unpaired receiver is registered only here, once the SMS is out, and
                    // stays registered until onDestroy.
                    LocalBroadcastManager.getInstance(mContext)
                            .registerReceiver(mTractorUnpairedBR, new IntentFilter("com_jd_dealer.ACTION_MACHINE_UNPAIRED"));
                    // Resets the delivered flag for this attempt; a later delivery report sets it
                    // again.
                    UNPAIR_SMS_DELIVERED = false;
                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.tractor_un_pair) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    errorMessage = mContext.getString(R.string.data_not_sent_label);
                    showToast(errorMessage);
                    cancelProgressDialogTractor(task);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    errorMessage = mContext.getString(R.string.no_service_label);
                    showToast(errorMessage);
                    cancelProgressDialogTractor(task);
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    errorMessage = mContext.getString(R.string.data_not_sent_label);
                    showToast(errorMessage);
                    cancelProgressDialogTractor(task);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    errorMessage = mContext.getString(R.string.airplane_mode_label);
                    showToast(errorMessage);
                    cancelProgressDialogTractor(task);
                    break;

                // An unlisted result code only clears the flag and leaves the dialog open; the
                // watchdog, not cancelled in this case, closes it when its 15 seconds end.
                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };
    /**
     * Combine counterpart of unpairSmsSentReceiverTractor, using the combine reply field,
     * countdown, unpaired receiver and dialog closer.
     */
    public BroadcastReceiver unpairSmsSentReceiverCombine = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            CombineUnregisterTask task = new CombineUnregisterTask(mSelectedCombine);
            String errorMessage;
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    FLAG_SMS_SENT = true;
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }

                    LogUtil.i(TAG, "SMS sent for customer unpair");

                    ETController.Q1_RESPONSE_COMBINE_UNREGISTER = -1;
                    startUnpairCountdownTimerCombine();
                    LocalBroadcastManager.getInstance(mContext)
                            .registerReceiver(mCombineUnpairedBR, new IntentFilter("com_jd_dealer.ACTION_COMBINE_UNPAIRED"));
                    UNPAIR_SMS_DELIVERED = false;
                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.combine_un_pair) + " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    errorMessage = mContext.getString(R.string.data_not_sent_label);
                    showToast(errorMessage);
                    cancelProgressDialogCombine(task);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    errorMessage = mContext.getString(R.string.no_service_label);
                    showToast(errorMessage);
                    cancelProgressDialogCombine(task);
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    errorMessage = mContext.getString(R.string.data_not_sent_label);
                    showToast(errorMessage);
                    cancelProgressDialogCombine(task);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    errorMessage = mContext.getString(R.string.airplane_mode_label);
                    showToast(errorMessage);
                    cancelProgressDialogCombine(task);
                    break;

                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };
    /**
     * Delivery report for a tractor unpair SMS. RESULT_OK marks delivery, and the dialog text
     * moves to the second step only while the dialog is showing and a waiting task is still stored
     * for the tractor's id; other codes only log.
     */
    public BroadcastReceiver unpairSmsDeliverReceiverTractor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered for customer unpair");
                    UNPAIR_SMS_DELIVERED = true;
                    if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedTractor
                            .getTractor_id()))) {
                        mProgressDialog.setMessage(mContext.getString(R.string.tractor_un_pair) + " - " + mContext.getString(R.string.sms_step2_complete));
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    LogUtil.i(TAG, "SMS not delivered");
                    break;
                default:
                    LogUtil.i(TAG, "something went wrong");
                    break;
            }
        }
    };
    /**
     * Combine counterpart of the delivery receiver, checking the waiting task stored under the
     * combine's id.
     */
    public BroadcastReceiver unpairSmsDeliverReceiverCombine = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered for customer unpair");
                    UNPAIR_SMS_DELIVERED = true;
                    if (Constants.FLAG_SHOW_STEPS && mProgressDialog != null && mProgressDialog.isShowing() && !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedCombine
                            .getCombine_id()))) {
                        mProgressDialog.setMessage(mContext.getString(R.string.combine_un_pair) + " - " + mContext.getString(R.string.sms_step2_complete));
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    LogUtil.i(TAG, "SMS not delivered");
                    break;
                default:
                    LogUtil.i(TAG, "something went wrong");
                    break;
            }
        }
    };

    /**
     * Watchdog for the send report, 15000 ms long with 1000 ms ticks that do nothing. It clears
     * FLAG_SMS_SENT before starting, and at the end shows a toast and closes the dialog for the
     * given task if no successful send report has set the flag.
     */
    private void startCountDownTimer15Sec(final Task task) {
        FLAG_SMS_SENT = false;
        mCountDownTimer15Sec = new CountDownTimer(15000L, 1000L) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                this.cancel();
                // A successful send report cancels this watchdog first, so reaching here with the
                // flag false means no success report came within 15 seconds.
                if (!FLAG_SMS_SENT) {
                    showToast(getString(R.string.data_not_sent_label));
                    cancelProgressDialogTractor(task);
                }
            }
        }.start();
    }

    /**
     * Shows a horizontal progress dialog starting at 0, records the task as mProgressDialogTask
     * and saves the task type via Utility.setWaitingTask under the tractor's id. Nothing is shown
     * when the activity is finishing.
     */
    private void showProgressDialogTractor(Task task) {
        LogUtil.i(TAG, "in showProgressDialogTractor");
        try {
            if (!((Activity) mContext).isFinishing()) {
                pdProgress = 0;
                mProgressDialog = new ProgressDialog(
                        new ContextThemeWrapper(mContext, androidx.appcompat.R.style.Theme_AppCompat_Dialog));
                mProgressDialog.setMessage(mContext.getString(R.string.progress_dialog_msg));
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Neither back nor a touch outside can close it; only the cancel methods below or
                // onDestroy remove it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgress(0);
                // Null formats hide the count and percentage text, leaving only the bar.
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setProgressPercentFormat(null);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setTitle(mContext.getString(R.string.progress_dialog_title));

                // The stored task is what cancelProgressDialogTractor compares against, and the
                // waiting task saved under the machine id is what the delivery receiver checks
                // before updating the message.
                mProgressDialogTask = task;
                Utility.setWaitingTask(mContext, task.getMachine().getTractor_id(), task.getType().toString());

                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Combine counterpart of showProgressDialogTractor, saving the waiting task under the
     * combine's id.
     */
    private void showProgressDialogCombine(Task task) {
        LogUtil.i(TAG, "in showProgressDialogCombine");
        try {
            if (!((Activity) mContext).isFinishing()) {
                pdProgress = 0;
                mProgressDialog = new ProgressDialog(
                        new ContextThemeWrapper(mContext, androidx.appcompat.R.style.Theme_AppCompat_Dialog));
                mProgressDialog.setMessage(mContext.getString(R.string.progress_dialog_msg));
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgress(0);
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setProgressPercentFormat(null);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setTitle(mContext.getString(R.string.progress_dialog_title));

                mProgressDialogTask = task;
                Utility.setWaitingTask(mContext, task.getCombine().getCombine_id(), task.getType().toString());

                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog only when the activity is not finishing, the given task equals
     * mProgressDialogTask and the dialog is showing; it then removes the task and resets the
     * progress. An unequal task only logs, so a request for another task cannot close the current
     * dialog.
     */
    private void cancelProgressDialogTractor(Task task) {
        LogUtil.i(TAG, "in cancelProgressDialog");
        try {
            if (!((Activity) mContext).isFinishing()) {
                if (task.equals(mProgressDialogTask)) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.cancel();
                        // task.removeTask runs only when a dialog was actually closed.
                        task.removeTask(task);
                        pdProgress = 0;
                    }
                } else {
                    LogUtil.i(TAG, "PD not canceled as tasks are different");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Combine counterpart of cancelProgressDialogTractor with the same three conditions.
     */
    private void cancelProgressDialogCombine(Task task) {
        LogUtil.i(TAG, "in cancelProgressDialog");
        try {
            if (!((Activity) mContext).isFinishing()) {
                if (task.equals(mProgressDialogTask)) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.cancel();
                        task.removeTask(task);
                        pdProgress = 0;
                    }
                } else {
                    LogUtil.i(TAG, "PD not canceled as tasks are different");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The four SMS report receivers are registered on the context rather than the local broadcast
     * manager because the PendingIntents broadcast through the system. They are removed in
     * onPause, so reports arriving while the activity is paused are not received here.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(unpairSmsSentReceiverTractor, new IntentFilter(BROADCAST_SMS_SENT_TRACTOR_CU));
        registerReceiver(unpairSmsDeliverReceiverTractor, new IntentFilter(BROADCAST_SMS_DELIVER_TRACTOR_CU));
        registerReceiver(unpairSmsSentReceiverCombine, new IntentFilter(BROADCAST_SMS_SENT_COMBINE_CU));
        registerReceiver(unpairSmsDeliverReceiverCombine, new IntentFilter(BROADCAST_SMS_DELIVER_COMBINE_CU));
    }

    /**
     * Registration broadcasts are local and handled only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mTractorRegisteredBR, new IntentFilter("com_jd_dealer.ACTION_MACHINE_REGISTERED"));
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mCombineRegisteredBR, new IntentFilter("com_jd_dealer.ACTION_COMBINE_REGISTERED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTractorRegisteredBR);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCombineRegisteredBR);
    }

    private void showToast(String toastMsg) {
        Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must mirror onResume exactly, since unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(unpairSmsSentReceiverTractor);
        unregisterReceiver(unpairSmsDeliverReceiverTractor);
        unregisterReceiver(unpairSmsSentReceiverCombine);
        unregisterReceiver(unpairSmsDeliverReceiverCombine);
    }

    /**
     * Waits for the tractor's reply, polling ETController.Q1_RESPONSE_TRACTOR_UNREGISTER on each
     * tick: 1 completes the unpair, 0 fails it with a toast, and any value other than -1 is
     * logged. If no answer comes before the total wait ends, onFinish fails the unpair with a
     * message chosen by whether the SMS was delivered.
     */
    private void startUnpairCountdownTimerTractor() {
        LogUtil.i(TAG, "in startUnpairCountdownTimerTractor");
        // Each start replaces the static mCountDownTimer reference that cancelTimer cancels.
        mCountDownTimer = new CountDownTimer(Constants.TOTAL_WAIT_MILLI_SEC_UNPAIR, Constants.ON_TICK_INTERVAL_MILLI_SEC_UNPAIR) {
            public void onTick(long millisUntilFinished) {
                FLAG_IS_TIMER_RUNNING = true;
                // 100% spread over the 120 one-second ticks
                pdProgress = pdProgress + 0.8333333F;
                // The cast truncates: since the step is slightly under five sixths, a value such
                // as 49.99998 after 60 ticks shows as 49.
                mProgressDialog.setProgress((int) pdProgress);
                if (ETController.Q1_RESPONSE_TRACTOR_UNREGISTER != -1) {
                    TractorUnRegisterTask task = new TractorUnRegisterTask(mSelectedTractor);
                    // Success and failure both call cancelTimer through their handlers, so polling
                    // stops after the first answer.
                    if (ETController.Q1_RESPONSE_TRACTOR_UNREGISTER == 1) {
                        handleUnpairSuccessTractor(task);
                    } else if (ETController.Q1_RESPONSE_TRACTOR_UNREGISTER == 0) {
                        handleUnpairFailTractor(task);
                        showToast(mContext.getString(R.string.unpair_unsuccessful_label));
                    } else {
                        LogUtil.i(TAG, "in startUnpairCountdownTimerTractor. Garbage value!");
                    }
                }
            }

            public void onFinish() {
                LogUtil.i(TAG, "in onFinish of startUnpairCountdownTimer of startUnpairCountdownTimerTractor");
                FLAG_IS_TIMER_RUNNING = false;
                TractorUnRegisterTask task = new TractorUnRegisterTask(mSelectedTractor);
                // Delivered-but-unanswered and never-delivered get different toasts; both end in
                // the fail handler, which writes unpair status 0.
                if (UNPAIR_SMS_DELIVERED) {
                    showToast(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                } else {
                    showToast(mContext.getString(R.string.out_of_coverage_label_tractor));
                }
                handleUnpairFailTractor(task);
            }
        }.start();
        // Clears the reply field again right after starting, so ticks see only replies set from
        // this point on.
        ETController.Q1_RESPONSE_TRACTOR_UNREGISTER = -1;
    }

    /**
     * Combine counterpart of the reply countdown, polling
     * ETController.Q1_RESPONSE_COMBINE_UNREGISTER with the same 1, 0 and timeout handling.
     */
    private void startUnpairCountdownTimerCombine() {
        LogUtil.i(TAG, "in startUnpairCountdownTimerCombine");
        mCountDownTimer = new CountDownTimer(Constants.TOTAL_WAIT_MILLI_SEC_UNPAIR, Constants.ON_TICK_INTERVAL_MILLI_SEC_UNPAIR) {
            public void onTick(long millisUntilFinished) {
                FLAG_IS_TIMER_RUNNING = true;
                pdProgress = pdProgress + 0.8333333F;
                mProgressDialog.setProgress((int) pdProgress);
                if (ETController.Q1_RESPONSE_COMBINE_UNREGISTER != -1) {
                    CombineUnregisterTask task = new CombineUnregisterTask(mSelectedCombine);
                    if (ETController.Q1_RESPONSE_COMBINE_UNREGISTER == 1) {
                        handleUnpairSuccessCombine(task);
                    } else if (ETController.Q1_RESPONSE_COMBINE_UNREGISTER == 0) {
                        handleUnpairFailCombine(task);
                        showToast(mContext.getString(R.string.unpair_unsuccessful_label));
                    } else {
                        LogUtil.i(TAG, "in startUnpairCountdownTimerCombine. Garbage value!");
                    }
                }
            }

            public void onFinish() {
                LogUtil.i(TAG, "in onFinish of startUnpairCountdownTimer of startUnpairCountdownTimerCombine");
                FLAG_IS_TIMER_RUNNING = false;
                CombineUnregisterTask task = new CombineUnregisterTask(mSelectedCombine);
                if (UNPAIR_SMS_DELIVERED) {
                    showToast(mContext.getString(R.string.sms_deliver_but_no_reply_combine));
                } else {
                    showToast(mContext.getString(R.string.out_of_coverage_label_combine));
                }
                handleUnpairFailCombine(task);
            }
        }.start();
        ETController.Q1_RESPONSE_COMBINE_UNREGISTER = -1;
    }

    /**
     * Stops the countdown and closes the dialog, then sets registration status 0, dealer
     * registration status 2, SMS status -1 and unpair status 1 on the selected tractor and writes
     * it. Only a successful write reloads the list and shows the success toast; the adapter then
     * shows the not-registered icon for this tractor.
     */
    private void handleUnpairSuccessTractor(Task task) {
        LogUtil.i(TAG, "in handleUnpairSuccessTractor");
        cancelTimer();
        cancelProgressDialogTractor(task);
        long numberOfRowsAffected;
        LogUtil.i(TAG, "in handleUnpairSuccessTractor. making all three registration status as Unsuccessful");
        mSelectedTractor.setRegistration_status(0);
        mSelectedTractor.setRegisterStatusWithDealer(2);
        mSelectedTractor.setISmsStatus(-1);
        mSelectedTractor.setUnpair_status(1);
        // The list is reloaded only when the write changed at least one row; otherwise the failure
        // is logged and the rows stay as they were.
        numberOfRowsAffected = mTractorDBUtils.updateTractor(mSelectedTractor);
        LogUtil.i(TAG, "in handleUnpairSuccessTractor. numberOfRowsAffected: " + numberOfRowsAffected);
        if (numberOfRowsAffected > 0) {
            getAllTractorOfCustAndShowList();
            showToast(mContext.getString(R.string.unpair_successful_label));
        } else {
            LogUtil.e(TAG, "Unpair status failed to update on DB");
        }
    }

    /**
     * Combine counterpart of handleUnpairSuccessTractor, writing the same four status values to
     * the selected combine.
     */
    private void handleUnpairSuccessCombine(Task task) {
        LogUtil.i(TAG, "in handleUnpairSuccessCombine");
        cancelTimer();
        cancelProgressDialogCombine(task);
        long numberOfRowsAffected;
        LogUtil.i(TAG, "in handleUnpairSuccessCombine. making all three registration status as Unsuccessful");
        mSelectedCombine.setRegistration_status(0);
        mSelectedCombine.setRegisterStatusWithDealer(2);
        mSelectedCombine.setiSmsStatus(-1);
        mSelectedCombine.setUnpair_status(1);
        numberOfRowsAffected = mCombineDBUtils.updateCombine(mSelectedCombine);
        LogUtil.i(TAG, "in handleUnpairSuccessCombine. numberOfRowsAffected: " + numberOfRowsAffected);
        if (numberOfRowsAffected > 0) {
            getAllCombineOfCustAndShowList();
            showToast(mContext.getString(R.string.unpair_successful_label));
        } else {
            LogUtil.e(TAG, "Unpair status failed to update on DB");
        }
    }

    /**
     * Stops the countdown, closes the dialog and writes unpair status 0; the registration fields
     * are left as they were.
     */
    private void handleUnpairFailTractor(Task task) {
        LogUtil.i(TAG, "in handleUnpairFailTractor");
        cancelTimer();
        cancelProgressDialogTractor(task);
        long numberOfRowsAffected;
        mSelectedTractor.setUnpair_status(0);
        numberOfRowsAffected = mTractorDBUtils.updateTractor(mSelectedTractor);
        LogUtil.i(TAG, "in handleUnpairFailTractor. numberOfRowsAffected: " + numberOfRowsAffected);
    }

    /**
     * Combine counterpart of handleUnpairFailTractor.
     */
    private void handleUnpairFailCombine(Task task) {
        LogUtil.i(TAG, "in handleUnpairFailCombine");
        cancelTimer();
        cancelProgressDialogCombine(task);
        long numberOfRowsAffected;
        mSelectedCombine.setUnpair_status(0);
        numberOfRowsAffected = mCombineDBUtils.updateCombine(mSelectedCombine);
        LogUtil.i(TAG, "in handleUnpairFailCombine. numberOfRowsAffected: " + numberOfRowsAffected);
    }

    /**
     * Cancels the reply countdown only when a tick has marked it running, then repeats the same
     * check in a runnable posted to the main handler, which runs after the current message, such
     * as a tick that called this, has finished.
     */
    private void cancelTimer() {
        LogUtil.i(TAG, "in cancelTimer");
        try {
            if (FLAG_IS_TIMER_RUNNING) {
                mCountDownTimer.cancel();
            }
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (FLAG_IS_TIMER_RUNNING) {
                        mCountDownTimer.cancel();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs updateCorrespondingMachines from doInBackground, then on the main thread retakes the
     * snapshot and reloads both lists. The snapshot is retaken only here, after the machines' old
     * phone has been captured, so the next edit compares against the saved values.
     */
    public class AsyncUpdateMachinesList extends AsyncTask<Void, Void, Void> {
        private final String TAG = AsyncUpdateMachinesList.class.getSimpleName();

        /**
         * Private, so only this activity creates the task; as an AsyncTask it must be executed
         * from the main thread.
         */
        private AsyncUpdateMachinesList() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.i(TAG, "in onPreExecute in AsyncUpdateMachinesList");
        }


        @Override
        public Void doInBackground(Void... params) {
            LogUtil.i(TAG, "in doInBackground in AsyncUpdateMachinesList");
            // updateCorrespondingMachines starts its own thread and returns as soon as that thread
            // is started.
            updateCorrespondingMachines();
            return null;
        }


        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            LogUtil.i(TAG, "in onPostExecute in AsyncUpdateMachinesList");
            storeOldValues();
            getAllTractorOfCustAndShowList();
            getAllCombineOfCustAndShowList();
        }
    }

    /**
     * Shows each tractor's serial number with a not-registered icon when its unpair status is 1 or
     * its registration status is 0, and a transparent image otherwise. It holds the activity's
     * list object itself, so changes to that list appear after notifyDataSetChanged.
     */
    public class TractorListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<Tractor> tractorList;

        public LayoutInflater inflater;

        public TractorListAdapter(Context context, ArrayList<Tractor> list) {
            this.mContext = context;
            this.tractorList = list;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        public int getCount() {
            // A null list would throw here; the loaders build an adapter only for a non-null list.
            return tractorList.size();
        }


        public Tractor getItem(int position) {
            return tractorList.get(position);
        }


        /**
         * The row position doubles as the item id.
         */
        public long getItemId(int position) {
            return position;
        }


        /**
         * Inflates a new row on every call and ignores convertView, so each row's icon is set from
         * its own tractor.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = inflater.inflate(R.layout.tractor_list_row_layout, parent, false);
            TextView holder = (TextView) rowView.findViewById(R.id.mTvTractorName);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.mIVNotPairedTractorList);
            Tractor tractor = tractorList.get(position);
            holder.setText(tractor.getSerial_no());
            // Example: registration status 1 with unpair status 0 gets the transparent image,
            // while unpair status 1 shows the icon whatever the registration status.
            if (1 == tractor.getUnpair_status() || tractor.getRegistration_status() == 0) {
                imageView.setImageResource(R.drawable.not_registered);
            } else {
                imageView.setImageResource(android.R.color.transparent);
            }
            return rowView;
        }
    }

    /**
     * Same as TractorListAdapter for combines, showing the combine name with the same icon rule
     * and the same need for a non-null list.
     */
    public class CombineListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<Combine> combineList;

        public LayoutInflater inflater;

        public CombineListAdapter(Context context, ArrayList<Combine> list) {
            this.mContext = context;
            this.combineList = list;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        public int getCount() {
            return combineList.size();
        }


        public Combine getItem(int position) {
            return combineList.get(position);
        }


        public long getItemId(int position) {
            return position;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = inflater.inflate(R.layout.combine_list_row_layout, parent, false);
            TextView holder = (TextView) rowView.findViewById(R.id.mTvCombineName);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.mIVNotPairedCombineList);
            Combine combine = combineList.get(position);
            holder.setText(combine.getCombine_name());
            if (1 == combine.getUnpair_status() || combine.getRegistration_status() == 0) {
                imageView.setImageResource(R.drawable.not_registered);
            } else {
                imageView.setImageResource(android.R.color.transparent);
            }
            return rowView;
        }
    }
}
