/*
 * Lets a user create a customer, then edit it and manage the tractors and combines attached to it.
 * Save validates the three fields and inserts or updates the customer row through CustomerDBUtils.
 * It then switches the screen to a read-only view and loads both machine lists; a later number
 * change is pushed to every listed machine on a background task. Long-pressing a machine offers
 * delete or unpair. Unpair checks SEND_SMS permission, sends an SMS to the machine's device
 * number, and follows the outcome through a progress dialog, two countdown timers, SMS sent and
 * delivered receivers, and a reply value shared through ETController. Receivers registered in
 * onStart, and the unpaired receivers registered once an SMS goes out, reload the lists when
 * registration or unpair is reported elsewhere.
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
 * State lives in instance fields shared by the click listeners, dialogs, timers and receivers. The
 * framework calls all of these on the main thread; only AsyncUpdateMachinesList.doInBackground
 * runs on another thread.
 */
public class CustomerAddActivity extends AppCompatActivity {
    private static final String TAG = CustomerAddActivity.class.getSimpleName();
    private Button saveBtn;
    private RelativeLayout list_relative_layout;
    /**
     * Set to null at the start of each fail handler, so only a toast built during that pass is
     * positioned and shown.
     */
    private Toast mDuplicateToast;
    private Context mContext;
    private EditText mEtCustName, mEtCustMobNo, mEtCustLocation;
    private ImageView mEditImageAboveCA, callImgAbove;
    private LinearLayout mCustDetailLLayout;
    private RelativeLayout mRlHeaderEdit;
    private TextView mHeaderTitleCustAdd, mHeaderTitleCustAddBefore;
    /**
     * Set to true by any text change in the three fields and cleared at the start of
     * saveBtnClicked. onBackPressed shows the save-or-leave popup only while it is true.
     */
    private boolean FLAG_SHOW_POPUP_ON_BACK_PRESS = false;
    /**
     * Set to true on each tick of the unpair reply timer and to false in its onFinish. cancelTimer
     * cancels timerMachine only while this is true.
     */
    private boolean FLAG_IS_TIMER_RUNNING = false;
    private CustomerDBUtils mCustomerDBUtils;
    private TractorDBUtils mTractorDBUtils;
    private CombineDBUtils mCombineDBUtils;
    private ListView mListViewTractor, mListViewCombine;
    private Handler mHandler;
    private ArrayList<Tractor> mListTractorOfSelectedCust;
    private ArrayList<Combine> mListCombineOfSelectedCust;
    /**
     * The customer row re-read from the database after each successful save. getTractorsOfCust and
     * getCombinesOfCust query with it, and it is the owner published to ETController for the add
     * screens.
     */
    private Customer mSelectedCustomer;
    private TractorListAdapter mTractorListAdapter;
    private CombineListAdapter mCombineListAdapter;
    /**
     * Null until the first save succeeds, which is why the add-machine icon checks it. saveInDb
     * copies its id into updates, and the call icon dials its stored number.
     */
    private Customer mAddedCustomer;
    /**
     * Set on each long press of a tractor row and read by delete, unpair, the SMS receivers, the
     * reply timer and the result handlers. A later long press replaces it, so all of those act on
     * the most recently pressed tractor.
     */
    private Tractor mSelectedTractorAfterLongClick;
    private Dialog mDialogDeleteUnpair, mCustDialogUnpairTractor,
            mCustDialogRequirePermissionTractor, mCustDialogTractorDelete;
    private Dialog mDialogSelectMachine, mCustDialogUnpairCombine,
            mCustDialogRequirePermissionCombine, mCustDialogCombineDelete;
    /**
     * Null until the first insert succeeds.
     */
    private String mOldCustNo;
    private Combine mSelectedCombineAfterLongClick;
    private ImageView mIvMachineAdd;
    /**
     * Watches for the SMS sent report of the current unpair. The sent receivers cancel it on
     * success, and startCountDownTimer15Sec replaces it for each new unpair.
     */
    private static CountDownTimer mCountDownTimer15Sec;
    private Resources mResources;
    private LinearLayout custNameLinearLayout, mobileNumberLinearLayout;
    /**
     * Float accumulator behind the horizontal progress bar. It is reset to 0 when a dialog opens
     * or is cancelled, raised by a fixed step on each reply-timer tick, and truncated to int for
     * setProgress.
     */
    private float pdProgress;
    private ProgressDialog mProgressDialog;
    /**
     * The task whose progress dialog is showing. The cancelProgressDialog methods compare against
     * it, so a result for a different task leaves the dialog open.
     */
    private Task mProgressDialogTask;
    private Activity mActivity;
    /**
     * Holds the most recent unpair reply timer, tractor or combine; cancelTimer acts only on this
     * one.
     */
    private CountDownTimer timerMachine;
    /**
     * Captured before call() so the number survives the permission round trip. continueCall reads
     * it whether it is reached directly or from onRequestPermissionsResult.
     */
    private String phoneNoToCall;
    /**
     * Actions for the PendingIntents that SmsManager fires when the unpair SMS is sent or
     * delivered. onStart registers the matching receivers with the same strings, so each action
     * must match in both places.
     */
    private final String UNPAIR_SMS_SENT_BROADCAST_TRACTOR = "UNPAIR_SMS_SENT_BROADCAST_TRACTOR";
    private final String UNPAIR_SMS_DELIVER_BROADCAST_TRACTOR = "UNPAIR_SMS_DELIVER_BROADCAST_TRACTOR";
    private final String UNPAIR_SMS_SENT_BROADCAST_COMBINE = "UNPAIR_SMS_SENT_BROADCAST_COMBINE";
    private final String UNPAIR_SMS_DELIVER_BROADCAST_COMBINE = "UNPAIR_SMS_DELIVER_BROADCAST_COMBINE";

    public CustomerAddActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_add_layout);
        // mContext and mActivity both refer to this activity. Later code casts mContext to
        // Activity to test isFinishing before building dialogs.
        this.mContext = this;
        mActivity = this;
        mResources = getResources();
        // Must follow setContentView, since initUI looks up views in this layout. The DB helpers
        // are fetched afterwards; initUI only installs listeners, and none of them runs until the
        // user acts.
        initUI();
        mTractorDBUtils = TractorDBUtils.getInstance(mContext);
        mCombineDBUtils = CombineDBUtils.getInstance(mContext);
        mCustomerDBUtils = CustomerDBUtils.getInstance(mContext);
    }

    private void initUI() {
        // Created on the main thread, so it posts to the main looper. cancelTimer uses it to queue
        // a second cancel of the reply timer.
        mHandler = new Handler();

        mRlHeaderEdit = (RelativeLayout) findViewById(R.id.mRlHeaderEdit);
        mHeaderTitleCustAdd = (TextView) findViewById(R.id.mHeaderTitleCustAdd);
        mHeaderTitleCustAddBefore = (TextView) findViewById(R.id.mHeaderTitleCustAddBefore);
        list_relative_layout = (RelativeLayout) findViewById(R.id.list_relative_layout);
        mCustDetailLLayout = (LinearLayout) findViewById(R.id.mCustDetailLLayout);
        mEditImageAboveCA = (ImageView) findViewById(R.id.mEditImageAboveCA);
        // Enters edit mode. Both lists and the add icon are disabled so no machine screen opens
        // while the fields hold unsaved edits. The fields are re-enabled with the active
        // underline, and the edit and call icons are hidden. The form is shown while the header
        // and list area are hidden; both success handlers reverse each of these steps.
        mEditImageAboveCA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListViewCombine.setEnabled(false);
                mListViewTractor.setEnabled(false);
                mIvMachineAdd.setEnabled(false);
                saveBtn.setVisibility(View.VISIBLE);
                enableAll();
                mEtCustName.setBackgroundResource(R.drawable.active_underline);
                mEtCustMobNo.setBackgroundResource(R.drawable.active_underline);
                mEtCustLocation.setBackgroundResource(R.drawable.active_underline);
                mEditImageAboveCA.setVisibility(View.GONE);
                callImgAbove.setVisibility(View.GONE);

                mCustDetailLLayout.setVisibility(View.VISIBLE);
                mRlHeaderEdit.setVisibility(View.GONE);
                list_relative_layout.setVisibility(View.GONE);
            }
        });
        callImgAbove = (ImageView) findViewById(R.id.callImgAbove);
        callImgAbove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the saved customer's number, not the text currently in the edit field.
                phoneNoToCall = mAddedCustomer.getCust_phone_no();
                call();
            }
        });

        saveBtn = (Button) findViewById(R.id.save_Button);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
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
        mListViewTractor = (ListView) findViewById(R.id.mListViewTractorCA);
        mListViewCombine = (ListView) findViewById(R.id.mListViewCombineCA);
        // The position indexes mListTractorOfSelectedCust, the same list object the adapter was
        // built on. Request code 22 makes onActivityResult reload the tractor list when the update
        // screen returns.
        mListViewTractor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent updateTractorIntent = new Intent(mContext, TractorUpdateActivity.class);
                Tractor selectedTractor = mListTractorOfSelectedCust.get(position);
                updateTractorIntent.putExtra(Constants.KEY_SELECTED_TRACTOR_ID_FROM_CUSTOMER_DETAIL,
                        String.valueOf(selectedTractor.getTractor_id()));
                startActivityForResult(updateTractorIntent, 22);

            }
        });
        // Same pattern as tractors. Request code 23 makes onActivityResult reload the combine
        // list.
        mListViewCombine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent updateCombineIntent = new Intent(mContext, CombineUpdateActivity.class);
                Combine selectedCombine = mListCombineOfSelectedCust.get(position);
                updateCombineIntent.putExtra(Constants.KEY_SELECTED_COMBINE_ID_FROM_CUSTOMER_DETAIL,
                        String.valueOf(selectedCombine.getCombine_id()));
                startActivityForResult(updateCombineIntent, 23);
            }
        });
        // Returning true consumes the long press, so the ordinary item click does not also open
        // the update screen.
        mListViewTractor.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDialogListItemLongClick(position);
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
                // The icon does nothing useful until a customer has been saved. The ETController
                // statics tell the add screens which customer the new machine belongs to.
                if(null != mAddedCustomer){
                    //set the owning customer before opening the machine add screens
                    ETController.SELECTED_TRACTOR_BELONGS_TO_CUSTOMER = mAddedCustomer;
                    ETController.SELECTED_COMBINE_BELONGS_TO_CUSTOMER = mAddedCustomer;
                    showRadioButtonDialog();
                }
                else {
                    LogUtil.e(TAG, "in setOnClickListener. mAddedCustomer null");
                }
            }
        });
    }

    /**
     * The dialog stays open with a toast until a machine type is checked. Request codes 2 and 3
     * route the return of the add screens to the tractor or combine reload in onActivityResult.
     */
    private void showRadioButtonDialog() {
        mDialogSelectMachine = new Dialog(mActivity);
        mDialogSelectMachine.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogSelectMachine.setContentView(R.layout.radio_btn_dialog);
        final RadioGroup radioGrpMachinesType = (RadioGroup) mDialogSelectMachine.findViewById(R.id.radio_group_machine_type);
        final RadioButton radioBtnTractor = (RadioButton) mDialogSelectMachine.findViewById(R.id.radio_btn_tractor);
        final RadioButton radioBtnCombine = (RadioButton) mDialogSelectMachine.findViewById(R.id.radio_btn_combine);
        Button btnOk  = (Button) mDialogSelectMachine.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioBtnTractor.isChecked()) {
                    Intent addTractorIntent = new Intent(mContext, TractorAddActivity.class);
                    addTractorIntent.putExtra("KEY_SELECTED_MACHINE_TYPE", "tractor");
                    startActivityForResult(addTractorIntent, 2);
                    mDialogSelectMachine.dismiss();
                } else if (radioBtnCombine.isChecked()) {
                    Intent addCombineIntent = new Intent(mContext, CombineAddActivity.class);
                    addCombineIntent.putExtra("KEY_SELECTED_MACHINE_TYPE", "combine");
                    startActivityForResult(addCombineIntent, 3);
                    mDialogSelectMachine.dismiss();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.select_machine_type), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mDialogSelectMachine.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The unpaired receivers are registered with the local manager only after an unpair SMS is
        // reported sent, so they are released here rather than in onStop.
        LocalBroadcastManager.getInstance(CustomerAddActivity.this).unregisterReceiver(mTractorUnpairedBR);
        LocalBroadcastManager.getInstance(CustomerAddActivity.this).unregisterReceiver(mCombineUnpairedBR);

        // Dismisses a still-open unpair progress dialog so it does not outlive this activity's
        // window.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            LogUtil.d(TAG, "in onDestroy. mProgressDialog.dismiss calling");
            mProgressDialog.dismiss();
        }
    }

    private void continueUnpairTractor() {
        LogUtil.i(TAG, "in continueUnpairTractor");
        // Both PendingIntents use request code 0 but carry different actions, so the system keeps
        // them distinct. The sent report reaches unpairSmsSentReceiverTractor, and the delivery
        // report reaches unpairSmsDeliverReceiverTractor.
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent(UNPAIR_SMS_SENT_BROADCAST_TRACTOR), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0, new Intent(UNPAIR_SMS_DELIVER_BROADCAST_TRACTOR), 0);
        String unpairSms;
        // The message is a fixed first field followed by the current date, the time without
        // seconds and the time zone, joined by commas.
        unpairSms = "Q1=0000000000," + DateTimeUtils.getCurrentDate() + ","
                + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + ","
                + DateTimeUtils.getCurrentTimeZone();
        LogUtil.i(TAG, "in continueUnpair. unpairSms: " + unpairSms);
        // Sent to the telematics device number of the long-pressed tractor, which must have been
        // set by showDialogListItemLongClick.
        SMSUtils.sendSMS(mSelectedTractorAfterLongClick.getTele_device_no(), null,
                unpairSms, sentPI, deliveredPI);
        TractorUnRegisterTask tractorUnRegisterTask = new TractorUnRegisterTask(mSelectedTractorAfterLongClick);
        // The dialog is shown before the watch starts. showProgressDialogTractor records the
        // waiting task and sets mProgressDialogTask, which the sent receiver and the timeout later
        // compare against.
        showProgressDialogTractor(tractorUnRegisterTask);
        // Starts the 15-second watch. If no successful sent report arrives in that time, the
        // dialog is closed with a not-sent toast.
        startCountDownTimer15Sec(tractorUnRegisterTask);
        // Locks the customer fields while the unpair runs.
        disableAllFields();
    }
    /**
     * Combine twin of continueUnpairTractor. It uses the combine actions and task, and the
     * selected combine's device number.
     */
    private void continueUnpairCombine() {
        LogUtil.i(TAG, "in continueUnpairCombine");
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent(UNPAIR_SMS_SENT_BROADCAST_COMBINE), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0, new Intent(UNPAIR_SMS_DELIVER_BROADCAST_COMBINE), 0);
        String unpairSms;
        unpairSms = "Q1=0000000000," + DateTimeUtils.getCurrentDate() + ","
                + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + ","
                + DateTimeUtils.getCurrentTimeZone();
        LogUtil.i(TAG, "in continueUnpair. unpairSms: " + unpairSms);
        SMSUtils.sendSMS(mSelectedCombineAfterLongClick.getTele_device_no(), null,
                unpairSms, sentPI, deliveredPI);
        CombineUnregisterTask combineUnregisterTask = new CombineUnregisterTask(mSelectedCombineAfterLongClick);
        showProgressDialogCombine(combineUnregisterTask);
        // The combine path shares startCountDownTimer15Sec, whose timeout calls
        // cancelProgressDialogTractor with this combine task. That method cancels whenever the
        // task equals mProgressDialogTask, whatever the machine type.
        startCountDownTimer15Sec(combineUnregisterTask);
        disableAllFields();
    }
    /**
     * Three outcomes. If SEND_SMS is already granted the unpair continues at once. If the system
     * says a rationale should be shown, an explanation dialog appears first. Otherwise the system
     * prompt opens directly and its answer comes back through onRequestPermissionsResult under the
     * tractor request code.
     */
    private void checkSMSPermissionTractor() {
        LogUtil.i(TAG, "in checkSMSPermissionTractor");
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) ==
                PackageManager.PERMISSION_GRANTED) {
            continueUnpairTractor();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.SEND_SMS)) {
                LogUtil.i(TAG, "in checkSMSPermissionTractor. in shouldShowRequestPermissionRationale");
                showRequirePermissionPopUpTractor();
            } else {
                LogUtil.i(TAG, "in checkSMSPermissionTractor. else shouldShowRequestPermissionRationale");
                requestSMSPermissionTractor();
            }
        }
    }
    /**
     * Combine twin of checkSMSPermissionTractor. The separate request code lets
     * onRequestPermissionsResult resume the combine path rather than the tractor one.
     */
    private void checkSMSPermissionCombine() {
        LogUtil.i(TAG, "in checkSMSPermissionCombine");
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) ==
                PackageManager.PERMISSION_GRANTED) {
            continueUnpairCombine();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.SEND_SMS)) {
                LogUtil.i(TAG, "in checkSMSPermissionCombine. in shouldShowRequestPermissionRationale");
                showRequirePermissionPopUpCombine();
            } else {
                LogUtil.i(TAG, "in checkSMSPermissionCombine. else shouldShowRequestPermissionRationale");
                requestSMSPermissionCombine();
            }
        }
    }
    /**
     * The tractor request code is what routes the answer back to continueUnpairTractor.
     */
    private void requestSMSPermissionTractor() {
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.SEND_SMS},
                Constants.PERMISSIONS_REQUEST_SEND_SMS_TRACTOR);
    }
    private void requestSMSPermissionCombine() {
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.SEND_SMS},
                Constants.PERMISSIONS_REQUEST_SEND_SMS_COMBINE);
    }
    /**
     * The answer resumes at continueCall through the call request code.
     */
    private void requestCallPermission() {
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CALL_PHONE},
                Constants.PERMISSIONS_REQUEST_CALL_PHONE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the first grant result is checked because each request asks for a single
        // permission. Denying SEND_SMS closes the whole screen, while denying CALL_PHONE only
        // logs.
        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_SEND_SMS_TRACTOR: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, send the unpair SMS
                    LogUtil.i(TAG, "in onRequestPermissionsResult. case PERMISSIONS_REQUEST_SEND_SMS_TRACTOR. SMS permission was granted");
                    continueUnpairTractor();
                } else {
                    // permission denied, Finishing this activity.
                    LogUtil.w(TAG, "in onRequestPermissionsResult. case PERMISSIONS_REQUEST_SEND_SMS_TRACTOR. SMS permission denied. Finishing activity");
                    finish();
                }
                break;
            }
            case Constants.PERMISSIONS_REQUEST_SEND_SMS_COMBINE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, send the unpair SMS
                    LogUtil.i(TAG, "in onRequestPermissionsResult. case PERMISSIONS_REQUEST_SEND_SMS_COMBINE. SMS permission was granted");
                    continueUnpairCombine();
                } else {
                    // permission denied, Finishing this activity.
                    LogUtil.w(TAG, "in onRequestPermissionsResult. case PERMISSIONS_REQUEST_SEND_SMS_COMBINE. SMS permission denied. Finishing activity");
                    finish();
                }
                break;
            case Constants.PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, place the call
                    LogUtil.i(TAG, "in onRequestPermissionsResult. case PERMISSIONS_REQUEST_CALL_PHONE. Call permission was granted");
                    continueCall();
                } else {
                    // permission denied
                    LogUtil.w(TAG, "in onRequestPermissionsResult. case PERMISSIONS_REQUEST_CALL_PHONE. Call permission denied");
                }
                break;
            }
        }
    }

    /**
     * Explains why SMS permission is needed. By the code, the btn_no_iam_sure button dismisses the
     * dialog and asks the system again, and the btn_yes_retry button dismisses it and closes the
     * screen. Both listeners are attached after show(), once the content view has supplied the
     * buttons.
     */
    private void showRequirePermissionPopUpTractor() {
        LogUtil.i(TAG, "in showRequirePermissionPopUp. showing dialog");
        mCustDialogRequirePermissionTractor = new Dialog(mContext);
        mCustDialogRequirePermissionTractor.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCustDialogRequirePermissionTractor.setContentView(R.layout.require_permission_dialog);
        ((TextView) mCustDialogRequirePermissionTractor.findViewById(R.id.tv_dialog_message))
                .setText(mContext.getString(R.string.require_sms_permission_text));
        mCustDialogRequirePermissionTractor.show();
        Button btnNoIamSure = (Button) mCustDialogRequirePermissionTractor.findViewById(R.id.btn_no_iam_sure);
        Button btnYesRetry = (Button) mCustDialogRequirePermissionTractor.findViewById(R.id.btn_yes_retry);
        btnNoIamSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                mCustDialogRequirePermissionTractor.dismiss();
                requestSMSPermissionTractor();
            }
        });
        btnYesRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                mCustDialogRequirePermissionTractor.dismiss();
                finish();
            }
        });
    }
    /**
     * Combine twin of the tractor explanation dialog. It uses the same layout and button roles,
     * but re-requests under the combine request code.
     */
    private void showRequirePermissionPopUpCombine() {
        LogUtil.i(TAG, "in showRequirePermissionPopUp. showing dialog");
        mCustDialogRequirePermissionCombine = new Dialog(mContext);
        mCustDialogRequirePermissionCombine.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCustDialogRequirePermissionCombine.setContentView(R.layout.require_permission_dialog);
        ((TextView) mCustDialogRequirePermissionCombine.findViewById(R.id.tv_dialog_message))
                .setText(mContext.getString(R.string.require_sms_permission_text));
        mCustDialogRequirePermissionCombine.show();
        Button btnNoIamSure = (Button) mCustDialogRequirePermissionCombine.findViewById(R.id.btn_no_iam_sure);
        Button btnYesRetry = (Button) mCustDialogRequirePermissionCombine.findViewById(R.id.btn_yes_retry);
        btnNoIamSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                mCustDialogRequirePermissionCombine.dismiss();
                requestSMSPermissionCombine();
            }
        });
        btnYesRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                mCustDialogRequirePermissionCombine.dismiss();
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "in onBackPressed");
            // Unsaved edits bring up the save-or-leave popup. Otherwise the caller receives
            // RESULT_OK with an empty intent.
            if (FLAG_SHOW_POPUP_ON_BACK_PRESS) {
                LogUtil.i(TAG, "in FLAG_SHOW_POPUP_ON_BACK_PRESS");
                showPopUp();
            } else {
                LogUtil.i(TAG, "in FLAG_SHOW_POPUP_ON_BACK_PRESS. setting ");
                this.setResult(RESULT_OK, new Intent());
                super.onBackPressed();
            }
    }

    /**
     * Unlike the SMS path, no rationale dialog is shown; a missing permission goes straight to the
     * system prompt.
     */
    private void call() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED) {
            continueCall();
        } else {
            requestCallPermission();
        }
    }

    /**
     * ACTION_CALL places the call directly. If starting it throws, the code falls back to
     * ACTION_DIAL, which only opens the dialer with the number filled in and needs no CALL_PHONE
     * permission. A failure of the fallback is only printed.
     */
    private void continueCall() {
        LogUtil.i(TAG, "in continueCall");
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNoToCall));
            startActivity(callIntent);
        } catch (Exception e) {
            LogUtil.e(TAG, "in continueCall. in Exception" + e.getLocalizedMessage());
            e.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneNoToCall));
                startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void saveBtnClicked() {
        LogUtil.i(TAG, "in saveBtnClicked");
        // Cleared before validation, so after any save attempt, even a rejected one, back leaves
        // without the popup until the next edit.
        FLAG_SHOW_POPUP_ON_BACK_PRESS = false;
        // The dealer-number lookup sits in its own try, so a failure reading it is logged and
        // validation still runs. If the stored dealer number equals the trimmed entry, the field
        // shows the error and the save stops before isValuesValid.
        try {
            if (mEtCustMobNo.getText().toString().trim().equals(Utility.getDealerNoInSharedPrefs(mContext))) {
                mEtCustMobNo.setError(mResources.getString(R.string.toast_number_already_use_of_dealer));
                mEtCustMobNo.requestFocus();
                LogUtil.i(TAG, "in saveBtnClicked. mEtCustMobNo(Customer phone) no same as Dealer no, so returning");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "got exception. " + e.getMessage());
        }
        if (isValuesValid()) {
            saveInDb();
        }
    }

    /**
     * Checks in this order: name present, location present, number present, number of exactly
     * Constants.MOBILE_NUMBER_LENGTH characters, and number not used as any tractor's device
     * number. It returns at the first failure, so only one field carries an error at a time.
     * Duplicate names or numbers among customers are examined only after the database write fails,
     * in the fail handlers.
     */
    private boolean isValuesValid() {
        LogUtil.i(TAG, " in isValuesValid");
        String mandatoryFieldString = mContext.getString(R.string.field_cannot_be_empty_label);
        if (TextUtils.isEmpty(mEtCustName.getText().toString().trim())) {
            mEtCustName.requestFocus();
            mEtCustName.setError(mandatoryFieldString);
            return false;
        }
        if (TextUtils.isEmpty(mEtCustLocation.getText().toString().trim())) {
            mEtCustLocation.requestFocus();
            mEtCustLocation.setError(mandatoryFieldString);
            return false;
        }
        String mobileNo = mEtCustMobNo.getText().toString().trim();
        if (TextUtils.isEmpty(mobileNo)){
            mEtCustMobNo.requestFocus();
            mEtCustMobNo.setError(mandatoryFieldString);
            return false;
        }
        // Length is measured after trimming. An entry one character shorter or longer than
        // Constants.MOBILE_NUMBER_LENGTH gets the invalid-number error.
        if(Constants.MOBILE_NUMBER_LENGTH != mobileNo.length()){
            mEtCustMobNo.requestFocus();
            mEtCustMobNo.setError(mContext.getString(R.string.mobile_number_invalid_label));
            return false;
        }
        // Compared against the device numbers of every stored tractor, not only this customer's;
        // combine device numbers are not included. A null list skips the check.
        ArrayList<String> listTractorDeviceNumberList = getListTractorDeviceNumberList();
        if (listTractorDeviceNumberList != null && listTractorDeviceNumberList.contains(mobileNo)) {
            LogUtil.i(TAG, "addCustFirstTime (mAllCustNames.contains(mCustName) else");
            mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_cust_number_already_use_teldev_no), Toast.LENGTH_LONG);
            mEtCustMobNo.setError(mContext.getString(R.string.duplicate_field_label));
            mEtCustMobNo.requestFocus();
            mDuplicateToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
            mDuplicateToast.show();
            return false;
        }
        return true;
    }

    private void saveInDb() {
        LogUtil.i(TAG, "in saveInDb");
        // Built fresh from the trimmed fields and stamped with the current date, time and unix
        // time. An update therefore writes this save's timestamps over the earlier ones.
        Customer customer = new Customer();
        customer.setCust_name(mEtCustName.getText().toString().trim());
        customer.setCust_phone_no(mEtCustMobNo.getText().toString().trim());
        customer.setLocation(mEtCustLocation.getText().toString().trim());
        customer.setDate(DateTimeUtils.getTodayDate());
        customer.setTime(DateTimeUtils.getCurrentTimeOnly());
        customer.setUnix_time(DateTimeUtils.getCurrentUnixTime());
        // The first save inserts; once a success handler sets the flag, later saves update the
        // same row.
        if (FLAG_SAVED_ALREADY_NOW_UPDATE) {
            LogUtil.i(TAG, "already saved, now updating");
            // Copying the saved row's id makes updateCustomer target that row instead of creating
            // a new one.
            customer.setCust_id(mAddedCustomer.getCust_id());
            long noOfRowsAffected = mCustomerDBUtils.updateCustomer(customer);
            // Only a negative result counts as failure. An update that returns 0 rows still goes
            // to handleCustUpdateSuccess.
            if (noOfRowsAffected < 0) {
                LogUtil.e(TAG, "in saveInDb. Failed to update Customer. noOfRowsAffected :" + noOfRowsAffected);
                handleCustUpdateFail(customer);
            } else {
                LogUtil.d(TAG, "in saveInDb. updated Customer. noOfRowsAffected:" + noOfRowsAffected);
                handleCustUpdateSuccess(customer);
            }

        } else {
            LogUtil.i(TAG, "not saved, saving");
            long noOfRowsAffected = mCustomerDBUtils.insertCustomer(customer);
            if (noOfRowsAffected < 0) {
                LogUtil.e(TAG, "in saveInDb. Failed to insert Customer. noOfRowsAffected :" + noOfRowsAffected);
                handleCustAddFail(customer);
            } else {
                LogUtil.d(TAG, "in saveInDb. inserted Customer. noOfRowsAffected:" + noOfRowsAffected);
                handleCustAddSuccess(customer);
            }
        }
    }

    /**
     * Switches saveInDb from insert to update once the customer exists. It is set in both success
     * handlers.
     */
    private boolean FLAG_SAVED_ALREADY_NOW_UPDATE = false;

    /**
     * Re-reads the row by the saved phone number, which gives a Customer carrying the database id
     * that later updates reuse. The screen then turns read-only: the form is hidden, the header
     * shows the name, and the lists, add icon, edit icon and call icon are enabled or shown.
     * Setting the flag switches the next save to an update.
     */
    private void handleCustAddSuccess(Customer customer) {
        LogUtil.i(TAG, "in handleCustAddSuccess");
        showSavedDataToast();
        mSelectedCustomer = mCustomerDBUtils.getCustomerByPhoneNo(customer.getCust_phone_no());
        mAddedCustomer = mSelectedCustomer;
        list_relative_layout.setVisibility(View.VISIBLE);

        saveBtn.setVisibility(View.GONE);
        mCustDetailLLayout.setVisibility(View.GONE);

        mListViewTractor.setEnabled(true);
        mListViewCombine.setEnabled(true);
        mIvMachineAdd.setEnabled(true);
        disableAllFields();
        mEditImageAboveCA.setVisibility(View.VISIBLE);
        callImgAbove.setVisibility(View.VISIBLE);
        mCustDetailLLayout.setVisibility( View.GONE);
        mHeaderTitleCustAdd.setText(mAddedCustomer.getCust_name());

        mHeaderTitleCustAddBefore.setVisibility(View.GONE);
        mRlHeaderEdit.setVisibility(View.VISIBLE);
        list_relative_layout.setVisibility(View.VISIBLE);

        FLAG_SAVED_ALREADY_NOW_UPDATE = true;
        ETController.SELECTED_TRACTOR_BELONGS_TO_CUSTOMER = mSelectedCustomer;
        ETController.SELECTED_COMBINE_BELONGS_TO_CUSTOMER = mSelectedCustomer;

        // Loaded synchronously here. After an update the reload runs instead from
        // AsyncUpdateMachinesList.onPostExecute, once the machine rows have been rewritten.
        getAllTractorOfCustAndShowList();
        getAllCombineOfCustAndShowList();
        // Set on the first insert and refreshed after each update. updateCorrespondingMachines
        // compares the edited number against this value to decide whether registrations must be
        // reset.
        mOldCustNo = mAddedCustomer.getCust_phone_no();
        LogUtil.i(TAG, "in handleCustAddSuccess. mOldCustNo set to: " + mOldCustNo);
    }
    /**
     * Performs the same read-only switch as handleCustAddSuccess. Instead of reloading the lists
     * directly, it hands the machine rows to AsyncUpdateMachinesList, which rewrites them off the
     * main thread and then reloads both lists.
     */
    private void handleCustUpdateSuccess(Customer customer) {
        LogUtil.i(TAG, "in handleCustUpdateSuccess");
        showSavedDataToast();
        mSelectedCustomer = mCustomerDBUtils.getCustomerByPhoneNo(customer.getCust_phone_no());
        mAddedCustomer = mSelectedCustomer;
        list_relative_layout.setVisibility(View.VISIBLE);

        saveBtn.setVisibility(View.GONE);
        mCustDetailLLayout.setVisibility(View.GONE);

        mListViewTractor.setEnabled(true);
        mListViewCombine.setEnabled(true);
        mIvMachineAdd.setEnabled(true);
        disableAllFields();
        mEditImageAboveCA.setVisibility(View.VISIBLE);
        callImgAbove.setVisibility(View.VISIBLE);
        mCustDetailLLayout.setVisibility( View.GONE);
        mHeaderTitleCustAdd.setText(mAddedCustomer.getCust_name());

        mHeaderTitleCustAddBefore.setVisibility(View.GONE);
        mRlHeaderEdit.setVisibility(View.VISIBLE);
        list_relative_layout.setVisibility(View.VISIBLE);

        FLAG_SAVED_ALREADY_NOW_UPDATE = true;
        ETController.SELECTED_TRACTOR_BELONGS_TO_CUSTOMER = mSelectedCustomer;
        ETController.SELECTED_COMBINE_BELONGS_TO_CUSTOMER = mSelectedCustomer;

        new AsyncUpdateMachinesList().execute();
    }


    /**
     * Copies the edited name and number into every tractor and combine in the current lists and
     * writes each row back. When the number differs from mOldCustNo, each machine with
     * registration status 1 is reset to 0. For example, with mOldCustNo 1111111111 and the field
     * now 2222222222, a registered tractor goes from 1 to 0, while an unregistered one stays 0 and
     * only gets the new number. A row that fails to update is only logged. Any exception stops the
     * remaining updates and is only printed.
     */
    private void updateCorrespondingMachines() {
        LogUtil.i(TAG, "in updateCorrespondingMachines");
        try {
            boolean isRegistrationToChange;
            if (mOldCustNo.equals(mEtCustMobNo.getText().toString().trim())) {
                LogUtil.i(TAG, "mob no same as old. isRegistrationToChange remains false");
                isRegistrationToChange = false;
            } else {
                LogUtil.i(TAG, "mob no changed. isRegistrationToChange made true");
                isRegistrationToChange = true;
            }
            if (mListTractorOfSelectedCust != null) {
                for (Tractor tractor : mListTractorOfSelectedCust) {
                    tractor.setCust_name(mEtCustName.getText().toString().trim());
                    tractor.setCust_phone_no(mEtCustMobNo.getText().toString().trim());
                    if (isRegistrationToChange && 1 == tractor.getRegistration_status()) {
                        LogUtil.i(TAG, "Tractor " + tractor.getSerial_no() + " was registered, so making unRegister");
                        tractor.setRegistration_status(0);
                    }
                    if (mTractorDBUtils.updateTractor(tractor) > 0) {
                        LogUtil.i(TAG, "Tractor " + tractor.getSerial_no() + " cust no changed to " + tractor.getCust_phone_no());
                    } else {
                        LogUtil.e(TAG, "Tractor " + tractor.getSerial_no() + " updating failed");
                    }
                }
            }
            if (mListCombineOfSelectedCust != null) {
                for (Combine combine : mListCombineOfSelectedCust) {
                    combine.setCust_name(mEtCustName.getText().toString().trim());
                    combine.setCust_phone_no(mEtCustMobNo.getText().toString().trim());
                    if (isRegistrationToChange && 1 == combine.getRegistration_status()) {
                        LogUtil.i(TAG, "Tractor " + combine.getCombine_name() + " was registered, so making unRegister");
                        combine.setRegistration_status(0);
                    }
                    if (mCombineDBUtils.updateCombine(combine) > 0) {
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

    /**
     * Finds which field clashes after an insert failed. On the insert path the flag is false, so
     * every stored customer is compared. The name is checked before the number, so when both clash
     * only the name is flagged. If neither matches, no field error or toast appears. For example,
     * an existing customer "A" makes a new entry "A" with a fresh number fail on the name.
     */
    private void handleCustAddFail(Customer customer) {
        LogUtil.i(TAG, "in handleCustAddFail");
        mDuplicateToast = null;
        ArrayList<Customer> listCust = mCustomerDBUtils.getAllCustomersFromDB();
        if (listCust != null) {
            ArrayList<String> listCustomerNames = new ArrayList<>();
            ArrayList<String> listCustomerNumbers = new ArrayList<>();
            for (Customer cust : listCust) {
                if (FLAG_SAVED_ALREADY_NOW_UPDATE) {
                    if (cust.getCust_id() != mSelectedCustomer.getCust_id()) {
                        listCustomerNames.add(cust.getCust_name());
                        listCustomerNumbers.add(cust.getCust_phone_no());
                    }
                } else {
                    listCustomerNames.add(cust.getCust_name());
                    listCustomerNumbers.add(cust.getCust_phone_no());
                }
            }
            if (listCustomerNames.contains(customer.getCust_name())) {
                mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_cust_name_duplicate), Toast.LENGTH_LONG);
                mEtCustName.setError(mContext.getString(R.string.duplicate_field_label));
                mEtCustName.requestFocus();
            } else if (listCustomerNumbers.contains(customer.getCust_phone_no())) {
                mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_cust_number_duplicate), Toast.LENGTH_LONG);
                mEtCustMobNo.setError(mContext.getString(R.string.duplicate_field_label));
                mEtCustMobNo.requestFocus();
            }
        }
        if (mDuplicateToast != null) {
            mDuplicateToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
            mDuplicateToast.show();
        }
    }
    /**
     * Same lookup after an update failed. Here the flag is true, so the customer's own row is left
     * out by id, and keeping its own name or number does not count as a clash. For example,
     * renaming customer 5 to the name of customer 7 flags the name.
     */
    private void handleCustUpdateFail(Customer customer) {
        LogUtil.i(TAG, "in handleCustUpdateFail");
        mDuplicateToast = null;
        ArrayList<Customer> listCust = mCustomerDBUtils.getAllCustomersFromDB();
        if (listCust != null) {
            ArrayList<String> listCustomerNames = new ArrayList<>();
            ArrayList<String> listCustomerNumbers = new ArrayList<>();
            for (Customer cust : listCust) {
                if (FLAG_SAVED_ALREADY_NOW_UPDATE) {
                    if (cust.getCust_id() != mSelectedCustomer.getCust_id()) {
                        listCustomerNames.add(cust.getCust_name());
                        listCustomerNumbers.add(cust.getCust_phone_no());
                    }
                } else {
                    listCustomerNames.add(cust.getCust_name());
                    listCustomerNumbers.add(cust.getCust_phone_no());
                }
            }
            if (listCustomerNames.contains(customer.getCust_name())) {
                mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_cust_name_duplicate), Toast.LENGTH_LONG);
                mEtCustName.setError(mContext.getString(R.string.duplicate_field_label));
                mEtCustName.requestFocus();
            } else if (listCustomerNumbers.contains(customer.getCust_phone_no())) {
                mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_cust_number_duplicate), Toast.LENGTH_LONG);
                mEtCustMobNo.setError(mContext.getString(R.string.duplicate_field_label));
                mEtCustMobNo.requestFocus();
            }
        }
        if (mDuplicateToast != null) {
            mDuplicateToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
            mDuplicateToast.show();
        }
    }

    private void showSavedDataToast() {
        LogUtil.i(TAG, "in showSavedDataToast");
        Toast toast1 = Toast.makeText(mContext, mResources.getString(R.string.save_data_label), Toast.LENGTH_SHORT);
        toast1.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER, 0, 0);
        toast1.show();
    }

    /**
     * Returns null when getAllTractorsFromDB returns null, and isValuesValid treats that as no
     * conflict. Otherwise it returns one entry per tractor in database order.
     */
    private ArrayList<String> getListTractorDeviceNumberList() {
        LogUtil.i(TAG, "in getListTractorDeviceNumberList");
        ArrayList<Tractor> listTractors = mTractorDBUtils.getAllTractorsFromDB();
        ArrayList<String> listTractorsDeviceNumbers = null;
        if (listTractors != null) {
            listTractorsDeviceNumbers = new ArrayList<>();
            for (Tractor t : listTractors) {
                listTractorsDeviceNumbers.add(t.getTele_device_no());
            }
        }
        return listTractorsDeviceNumbers;
    }

    /**
     * Re-enables the rows and fields only. The active underline is applied separately by the edit
     * click.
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
     * Background resource 0 removes the underline drawable, so locked fields read as plain text.
     */
    private void disableAllFields() {
        LogUtil.i(TAG, "in disableAllFields. setting 0 as background resource for ETs");
        custNameLinearLayout.setEnabled(false);
        mobileNumberLinearLayout.setEnabled(false);
        mEtCustName.setEnabled(false);
        mEtCustMobNo.setEnabled(false);
        mEtCustLocation.setEnabled(false);
        mEtCustMobNo.setBackgroundResource(0);
        mEtCustName.setBackgroundResource(0);
        mEtCustLocation.setBackgroundResource(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "in onActivityResult");
        switch (requestCode) {
            case 2:
                LogUtil.i(TAG, "in onActivityResult in case KEY_RETURN_VALUE_OF_ADD_TRACTOR");
                disableAllFields();
                getAllTractorOfCustAndShowList();
                break;
            case 22:
                LogUtil.i(TAG, "in onActivityResult in case KEY_RETURN_VALUE_OF_UPDATE_TRACTOR");
                disableAllFields();
                getAllTractorOfCustAndShowList();
                break;
            case 23:
                LogUtil.i(TAG, "in onActivityResult in case KEY_RETURN_VALUE_OF_UPDATE_COMBINE");
                disableAllFields();
                getAllCombineOfCustAndShowList();
                break;
            case 3:
                LogUtil.i(TAG, "in onActivityResult in case KEY_RETURN_VALUE_OF_ADD_COMBINE");
                disableAllFields();
                getAllCombineOfCustAndShowList();
                break;
            default:
                LogUtil.e(TAG, "in onActivityResult in case default");
                break;
        }
    }

    /**
     * Queries by mSelectedCustomer and assigns the result even when it is null. A null result only
     * logs and leaves the ListView's existing adapter in place.
     */
    private void getAllTractorOfCustAndShowList() {
        LogUtil.i(TAG, "in getAllTractorOfCustAndShowList");
        mListTractorOfSelectedCust = mTractorDBUtils.getTractorsOfCust(mSelectedCustomer);
        if (mListTractorOfSelectedCust != null) {
            LogUtil.i(TAG, " " + mListTractorOfSelectedCust.size());
            showTractorList();
        } else {
            LogUtil.w(TAG, "in getAllTractorOfCustAndShowList. No Tractors Added");
        }
    }
    /**
     * A new adapter is built because the list object itself was replaced; notifyDataSetChanged on
     * the old adapter would still show the old list.
     */
    private void showTractorList(){
        LogUtil.i(TAG, "in showTractorList");
        mTractorListAdapter = new TractorListAdapter(mContext, mListTractorOfSelectedCust);
        mListViewTractor.setAdapter(mTractorListAdapter);
    }
    private void showCombineList(){
        LogUtil.i(TAG, "in showCombineList");
        mCombineListAdapter = new CombineListAdapter(mContext, mListCombineOfSelectedCust);
        mListViewCombine.setAdapter(mCombineListAdapter);
    }

    private void getAllCombineOfCustAndShowList() {
        LogUtil.i(TAG, "in getAllCombineOfCustAndShowList");
        mListCombineOfSelectedCust = mCombineDBUtils.getCombinesOfCust(mSelectedCustomer);
        if (mListCombineOfSelectedCust != null) {
            LogUtil.i(TAG, " " + mListCombineOfSelectedCust.size());
            showCombineList();
        } else {
            LogUtil.w(TAG, "in getAllCombineOfCustAndShowList. No Combines Added");
        }
    }

    /**
     * Holds the list by reference, so deleteTractor can remove an item from the same list and call
     * notifyDataSetChanged to redraw it.
     */
    public class TractorListAdapter extends BaseAdapter {
        private ArrayList<Tractor> tractorList;
        public LayoutInflater inflater;
        private Context mContext;

        public TractorListAdapter(Context context, ArrayList<Tractor> tractorListParam) {
            mContext = context;
            tractorList = tractorListParam;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return tractorList.size();
        }

        @Override
        public Tractor getItem(int position) {
            return tractorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id; the click listeners look items up by position anyway.
            return position;
        }

        /**
         * Inflates a fresh row on every call and leaves convertView unused. The icon shows
         * not_registered when unpair status is 1, whatever the registration. With unpair status 0
         * it shows not_registered for registration 0, and a transparent blank for any other
         * registration value such as 1.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = inflater.inflate(R.layout.tractor_list_row_layout, parent, false);
            TextView name = (TextView) rowView.findViewById(R.id.mTvTractorName);
            ImageView notPairedImage = (ImageView) rowView.findViewById(R.id.mIVNotPairedTractorList);
            Tractor tractor = tractorList.get(position);
            name.setText(tractor.getSerial_no());
            if (1 == tractor.getUnpair_status()) {
                notPairedImage.setImageResource(R.drawable.not_registered);
            }
            else {
                if(0 == tractor.getRegistration_status()) {
                    notPairedImage.setImageResource(R.drawable.not_registered);
                }
                else {
                    //for blank box
                    notPairedImage.setImageResource(android.R.color.transparent);
                }
            }
            return rowView;
        }

    }
    /**
     * Combine twin of TractorListAdapter. It shows the combine name and applies the same icon
     * rule.
     */
    public class CombineListAdapter extends BaseAdapter {
        private ArrayList<Combine> combineList;
        public LayoutInflater inflater;
        private Context mContext;

        public CombineListAdapter(Context context, ArrayList<Combine> combineListParam) {
            mContext = context;
            combineList = combineListParam;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return combineList.size();
        }

        @Override
        public Combine getItem(int position) {
            return combineList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = inflater.inflate(R.layout.combine_list_row_layout, parent, false);
            TextView name = (TextView) rowView.findViewById(R.id.mTvCombineName);
            ImageView notPairedImage = (ImageView) rowView.findViewById(R.id.mIVNotPairedCombineList);
            Combine combine = combineList.get(position);
            name.setText(combine.getCombine_name());
            if (1 == combine.getUnpair_status()) {
                notPairedImage.setImageResource(R.drawable.not_registered);
            }
            else {
                if(0 == combine.getRegistration_status()) {
                    notPairedImage.setImageResource(R.drawable.not_registered);
                }
                else {
                    //for blank box
                    notPairedImage.setImageResource(android.R.color.transparent);
                }
            }
            return rowView;
        }

    }

    /**
     * Any change marks the screen as having unsaved edits. After each change, errors on all three
     * fields are cleared, so the message from the last failed check disappears on the next
     * keystroke in any field.
     */
    private void addTextWatcherToEditTextUserMobileNumberEditText() {
        mEtCustMobNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
                FLAG_SHOW_POPUP_ON_BACK_PRESS = true;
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
     * Same behaviour for the location field: it marks unsaved edits and clears all three errors.
     */
    private void addTextWatcherToEditTextUserLocationEditText() {
        mEtCustLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
                FLAG_SHOW_POPUP_ON_BACK_PRESS = true;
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
     * Same behaviour for the name field: it marks unsaved edits and clears all three errors.
     */
    private void addTextWatcherToEditTextCustNameEditText() {
        mEtCustName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
                FLAG_SHOW_POPUP_ON_BACK_PRESS = true;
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
     * Shown only while the activity is not finishing. The yes button runs saveBtnClicked, which
     * leaves the screen open and, if validation fails, shows the field error. The no button
     * returns RESULT_CANCELED and closes the screen. Any exception while building the dialog is
     * only printed.
     */
    private void showPopUp() {
        LogUtil.d(TAG, "in showPopUp");
        try {
            if (!((Activity) mContext).isFinishing()) {
                final Dialog custDialogSettingSave = new Dialog(mContext);
                custDialogSettingSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
                custDialogSettingSave.setContentView(R.layout.save_dialog_back_press);
                ((TextView) custDialogSettingSave.findViewById(R.id.tv_dialog)).setText(mContext.getString(R.string.customer_back_pressed_pop_up_label));
                custDialogSettingSave.show();
                Button btnYesSettingSave = (Button) custDialogSettingSave.findViewById(R.id.btn_yes_setting_save);
                Button btnNoSettingSave = (Button) custDialogSettingSave.findViewById(R.id.btn_no_setting_save);

                btnYesSettingSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        custDialogSettingSave.dismiss();
                        saveBtnClicked();
                    }
                });
                btnNoSettingSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        custDialogSettingSave.dismiss();
                        Intent returnIntent = new Intent();
                        setResult(RESULT_CANCELED, returnIntent);
                        finish();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the pressed tractor and builds the delete or unpair choice. The unpair listener is
     * always attached, but the button is enabled and shown in black only for a registered tractor
     * that is not yet unpaired; otherwise it keeps its layout state. The tractor and combine
     * versions share mDialogDeleteUnpair.
     */
    private void showDialogListItemLongClick(int pos) {
        LogUtil.i(TAG, "in showDialogListItemLongClick");
        try {
            if (!((Activity) mContext).isFinishing()) {
                mSelectedTractorAfterLongClick = mListTractorOfSelectedCust.get(pos);
                mDialogDeleteUnpair = new Dialog(mContext);
                mDialogDeleteUnpair.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialogDeleteUnpair.setContentView(R.layout.delete_unpair_dialog);

                Button btnDelete = (Button) mDialogDeleteUnpair
                        .findViewById(R.id.btnDelete);
                btnDelete.setOnClickListener(deleteBtnClickListenerTractor);
                Button btnUnpair = (Button) mDialogDeleteUnpair
                        .findViewById(R.id.btnUnpair);
                btnUnpair.setOnClickListener(unpairBtnClickListenerTractor);
                if (1 == mSelectedTractorAfterLongClick.getRegistration_status()
                        && 0 == mSelectedTractorAfterLongClick.getUnpair_status()) {
                    //unpair is enabled only for a registered tractor that is not unpaired yet
                    btnUnpair.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    btnUnpair.setEnabled(true);
                }
                mDialogDeleteUnpair.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showDialogListItemLongClickCombine(int pos) {
        LogUtil.i(TAG, "in showDialogListItemLongClick");
        try {
            if (!((Activity) mContext).isFinishing()) {
                mSelectedCombineAfterLongClick = mListCombineOfSelectedCust.get(pos);
                mDialogDeleteUnpair = new Dialog(mContext);
                mDialogDeleteUnpair.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialogDeleteUnpair.setContentView(R.layout.delete_unpair_dialog);

                Button btnDelete = (Button) mDialogDeleteUnpair
                        .findViewById(R.id.btnDelete);
                btnDelete.setOnClickListener(deleteBtnClickListenerCombine);
                Button btnUnpair = (Button) mDialogDeleteUnpair
                        .findViewById(R.id.btnUnpair);
                btnUnpair.setOnClickListener(unpairBtnClickListenerCombine);
                if (1 == mSelectedCombineAfterLongClick.getRegistration_status()
                        && 0 == mSelectedCombineAfterLongClick.getUnpair_status()) {
                    //unpair is enabled only for a registered combine that is not unpaired yet
                    btnUnpair.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    btnUnpair.setEnabled(true);
                }
                mDialogDeleteUnpair.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the delete confirmation, then dismisses the choice dialog in its own try so a failure
     * there does not undo the confirmation. Confirming runs deleteTractor; cancelling only closes
     * the confirmation.
     */
    private View.OnClickListener deleteBtnClickListenerTractor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.i(TAG,"in deleteBtnClickListenerTractor");
            try {
                if (!((Activity) mContext).isFinishing()) {
                    mCustDialogTractorDelete = new Dialog(mContext);
                    mCustDialogTractorDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mCustDialogTractorDelete.setContentView(R.layout.delete_machine_dialog_layout);
                    mCustDialogTractorDelete.show();
                    Button btnDelete = (Button) mCustDialogTractorDelete.findViewById(R.id.btn_delete);
                    Button btnCancelDelete = (Button) mCustDialogTractorDelete.findViewById(R.id.btn_cancel_delete);
                        btnDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCustDialogTractorDelete.dismiss();
                                deleteTractor();
                            }
                        });
                        btnCancelDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCustDialogTractorDelete.dismiss();
                            }
                        });
                    try {
                        mDialogDeleteUnpair.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Combine twin of the tractor delete listener. Confirming runs deleteCombine.
     */
    private View.OnClickListener deleteBtnClickListenerCombine = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                LogUtil.i(TAG,"in deleteBtnClickListenerCombine");
                if (!((Activity) mContext).isFinishing()) {
                    mCustDialogCombineDelete = new Dialog(mContext);
                    mCustDialogCombineDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mCustDialogCombineDelete.setContentView(R.layout.delete_machine_dialog_layout);
                    mCustDialogCombineDelete.show();
                    Button btnDelete = (Button) mCustDialogCombineDelete.findViewById(R.id.btn_delete);
                    Button btnCancelDelete = (Button) mCustDialogCombineDelete.findViewById(R.id.btn_cancel_delete);
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCustDialogCombineDelete.dismiss();
                            deleteCombine();
                        }
                    });
                    btnCancelDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCustDialogCombineDelete.dismiss();
                        }
                    });
                    try {
                        mDialogDeleteUnpair.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the unpair confirmation and dismisses the choice dialog. Confirming starts the SMS
     * permission check through sendQueryToUnpairTractor.
     */
    private View.OnClickListener unpairBtnClickListenerTractor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.i(TAG,"in unpairBtnClickListenerTractor");
            try {
                if (!((Activity) mContext).isFinishing()) {
                    LogUtil.i(TAG,"in unpairBtnClickListenerTractor");

                    mCustDialogUnpairTractor = new Dialog(mContext);
                    mCustDialogUnpairTractor.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mCustDialogUnpairTractor.setContentView(R.layout.unpair_machine_dialog);
                    mCustDialogUnpairTractor.show();
                    Button btnUnpair = (Button) mCustDialogUnpairTractor.findViewById(R.id.btnUnpair);
                    Button btnCancelUnpair = (Button) mCustDialogUnpairTractor.findViewById(R.id.btnCancelUnpair);
                    btnUnpair.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCustDialogUnpairTractor.dismiss();
                            sendQueryToUnpairTractor();
                        }
                    });
                    btnCancelUnpair.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCustDialogUnpairTractor.dismiss();
                        }
                    });
                    try {
                        mDialogDeleteUnpair.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Combine twin of the tractor unpair listener. Confirming starts sendQueryToUnpairCombine.
     */
    private View.OnClickListener unpairBtnClickListenerCombine = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!((Activity) mContext).isFinishing()) {
                    LogUtil.i(TAG,"in unpairBtnClickListenerCombine");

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
                        mDialogDeleteUnpair.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * The database row is deleted first. Only when at least one row went does the tractor leave
     * the in-memory list (matched by Tractor.equals), the adapter redraw, and
     * Utility.handleTractorDelete run. A failed delete leaves the list as it was.
     */
    private void deleteTractor() {
        int deleteResult = mTractorDBUtils.deleteTractor(mSelectedTractorAfterLongClick);
        LogUtil.i(TAG, "in deleteTractor. deleteResult: " + deleteResult);
        if (deleteResult > 0) {//deleted
            if (mListTractorOfSelectedCust.remove(mSelectedTractorAfterLongClick)) {
                mTractorListAdapter.notifyDataSetChanged();
                Utility.handleTractorDelete(mContext, mSelectedTractorAfterLongClick);
            } else {
                LogUtil.e(TAG, "in deleteTractor. removing Tractor from list Failed!");
            }

        } else {//not deleted
            LogUtil.i(TAG, "in deleteTractor. Delete Tractor Failed!");
        }

    }
    /**
     * Same order as deleteTractor: database delete first, then list removal, redraw and
     * Utility.handleCombineDelete only on success.
     */
    private void deleteCombine() {
        int deleteResult = mCombineDBUtils.deleteCombine(mSelectedCombineAfterLongClick);
        LogUtil.i(TAG, "in deleteCombine. deleteResult: " + deleteResult);
        if (deleteResult > 0) {//deleted
            if (mListCombineOfSelectedCust.remove(mSelectedCombineAfterLongClick)) {
                mCombineListAdapter.notifyDataSetChanged();
                Utility.handleCombineDelete(mContext, mSelectedCombineAfterLongClick);
            } else {
                LogUtil.e(TAG, "in deleteCombine. removing Combine from list Failed!");

            }

        } else {//not deleted
            LogUtil.i(TAG, "in deleteCombine. Delete Combine Failed!");
        }
    }

    /**
     * The permission check decides whether the SMS goes out now, after the system prompt, or not
     * at all.
     */
    private void sendQueryToUnpairTractor() {
        checkSMSPermissionTractor();
    }
    private void sendQueryToUnpairCombine() {
        checkSMSPermissionCombine();
    }

    /**
     * Set to false at the start of each 15-second watch and to true only by a RESULT_OK in a sent
     * receiver. The watch's onFinish reads it.
     */
    private boolean FLAG_SMS_SENT = false;

    /**
     * Runs 15000 ms with empty one-second ticks. For example, a successful sent report after 3 s
     * cancels the timer and onFinish never runs. With no report, at 15 s the not-sent toast
     * appears and the progress dialog for the given task is cancelled.
     */
    private void startCountDownTimer15Sec(final Task task) {
        FLAG_SMS_SENT = false;
        mCountDownTimer15Sec = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                cancel();
                if (!FLAG_SMS_SENT) {
                    showToast(getString(R.string.data_not_sent_label));
                    cancelProgressDialogTractor(task);
                }
            }
        }.start();
    }

    /**
     * The dialog cannot be cancelled by the user, so only cancelProgressDialogTractor closes it.
     * Null number and percent formats leave just the bar. setWaitingTask records the tractor id
     * with the task type, which the delivery receiver checks before updating the message. If the
     * activity is finishing, the field is returned unchanged, so it may hold an earlier dialog or
     * null.
     */
    private ProgressDialog showProgressDialogTractor(final Task tractorUnRegisterTask) {
        LogUtil.i(TAG, "in showProgressDialogTractor");
        try {
            if (!((Activity) mContext).isFinishing()) {
                pdProgress = 0;
                mProgressDialog = new ProgressDialog(new ContextThemeWrapper(
                        mContext,
                        androidx.appcompat.R.style.Theme_AppCompat_Dialog));
                mProgressDialog.setMessage(mContext.getString(R.string.progress_dialog_msg));
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setTitle(mContext.getString(R.string.progress_dialog_title));
                mProgressDialog.setProgress(0);
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setProgressPercentFormat(null);
                mProgressDialog.setIndeterminate(false);
                Utility.setWaitingTask(mContext, tractorUnRegisterTask.getMachine().getTractor_id(), tractorUnRegisterTask.getType().toString());
                mProgressDialogTask = tractorUnRegisterTask;
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mProgressDialog;
    }
    /**
     * Combine twin of showProgressDialogTractor. It records the waiting task under the combine id.
     */
    private ProgressDialog showProgressDialogCombine(final Task combineUnregisterTask) {
        LogUtil.i(TAG, "in showProgressDialogCombine");
        try {
            if (!((Activity) mContext).isFinishing()) {
                pdProgress = 0;
                mProgressDialog = new ProgressDialog(new ContextThemeWrapper(
                        mContext,
                        androidx.appcompat.R.style.Theme_AppCompat_Dialog));
                mProgressDialog.setMessage(mContext.getString(R.string.progress_dialog_msg));
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setTitle(mContext.getString(R.string.progress_dialog_title));
                mProgressDialog.setProgress(0);
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setProgressPercentFormat(null);
                mProgressDialog.setIndeterminate(false);
                Utility.setWaitingTask(mContext, combineUnregisterTask.getCombine().getCombine_id(), combineUnregisterTask.getType().toString());
                mProgressDialogTask = combineUnregisterTask;
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mProgressDialog;
    }

    /**
     * Cancels only when the activity is not finishing, the task equals mProgressDialogTask by
     * Task.equals, and the dialog is showing. Only then are the task removed and the progress
     * reset. A mismatch logs a warning and leaves the dialog up.
     */
    private void cancelProgressDialogTractor(Task taskToCheck) {
        LogUtil.i(TAG, "in cancelProgressDialogTractor");
        try {
            if (!((Activity) mContext).isFinishing()) {
                if (taskToCheck.equals(mProgressDialogTask)) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.cancel();
                        taskToCheck.removeTask(taskToCheck);
                        pdProgress = 0;
                    }
                } else {
                    LogUtil.w(TAG, "PD not canceled as tasks are different");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Combine twin of cancelProgressDialogTractor, with the same three conditions.
     */
    private void cancelProgressDialogCombine(Task taskToCheck) {
        LogUtil.i(TAG, "in cancelProgressDialogCombine");
        try {
            if (!((Activity) mContext).isFinishing()) {
                if (taskToCheck.equals(mProgressDialogTask)) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.cancel();
                        taskToCheck.removeTask(taskToCheck);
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

    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the sent report of the tractor unpair SMS. RESULT_OK moves the flow to waiting for
     * the machine's reply. Each listed error closes the dialog through a freshly built task for
     * the selected tractor, so the match rests on Task.equals, and shows a reason toast. Any other
     * code only clears the sent flag.
     */
    public BroadcastReceiver unpairSmsSentReceiverTractor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            final TractorUnRegisterTask tractorUnRegisterTask = new TractorUnRegisterTask(mSelectedTractorAfterLongClick);
            switch (getResultCode()) {
                case Activity.RESULT_OK: //when SMS is sent successfully
                    // Marks the send as done and stops the 15-second watch, so its timeout cannot
                    // fire for this unpair.
                    FLAG_SMS_SENT = true;
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }
                    LogUtil.i(TAG, "in unpairSmsSentReceiver. SMS sent for unpair");

                    // -1 means no reply yet. It is reset before the reply timer starts, so a value
                    // left from an earlier unpair is not read on the first tick.
                    ETController.Q1_RESPONSE_TRACTOR_UNREGISTER = -1;
                    startUnpairCountdownTimerTractor();
                    // From here mTractorUnpairedBR can report the unpair from another component.
                    // onDestroy unregisters it.
                    LocalBroadcastManager.
                            getInstance(mContext).registerReceiver(mTractorUnpairedBR,
                            new IntentFilter("com_jd_dealer.ACTION_MACHINE_UNPAIRED"));
                    // Cleared here so the reply timer's timeout message reflects only this SMS's
                    // delivery report.
                    UNPAIR_SMS_DELIVERED = false;
                    // Uses mProgressDialog directly, so it expects continueUnpairTractor to have
                    // created the dialog before the report arrives.
                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.tractor_un_pair) +
                                " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    cancelProgressDialogTractor(tractorUnRegisterTask);
                    showToast(mContext.getString(R.string.data_not_sent_label));
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    cancelProgressDialogTractor(tractorUnRegisterTask);
                    showToast(mContext.getString(R.string.no_service_label));
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    cancelProgressDialogTractor(tractorUnRegisterTask);
                    showToast(mContext.getString(R.string.data_not_sent_label));
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    cancelProgressDialogTractor(tractorUnRegisterTask);
                    showToast(mContext.getString(R.string.airplane_mode_label));
                    break;
                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };

    /**
     * Combine twin of the tractor sent receiver. It uses the combine reply value, reply timer,
     * unpaired receiver and cancel method.
     */
    public BroadcastReceiver unpairSmsSentReceiverCombine = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            final CombineUnregisterTask combineUnregisterTask = new CombineUnregisterTask(mSelectedCombineAfterLongClick);
            switch (getResultCode()) {
                case Activity.RESULT_OK: //when SMS is sent successfully
                    FLAG_SMS_SENT = true;
                    if (mCountDownTimer15Sec != null) {
                        mCountDownTimer15Sec.cancel();
                    }
                    LogUtil.i(TAG, "in unpairSmsSentReceiver. SMS sent for unpair");

                    ETController.Q1_RESPONSE_COMBINE_UNREGISTER = -1;
                    startUnpairCountdownTimerCombine();
                    LocalBroadcastManager.
                            getInstance(mContext).registerReceiver(mCombineUnpairedBR,
                            new IntentFilter("com_jd_dealer.ACTION_COMBINE_UNPAIRED"));
                    UNPAIR_SMS_DELIVERED = false;
                    if (Constants.FLAG_SHOW_STEPS) {
                        mProgressDialog.setMessage(mContext.getString(R.string.combine_un_pair) +
                                " - " + mContext.getString(R.string.sms_step1_complete));
                    }
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    FLAG_SMS_SENT = false;
                    cancelProgressDialogCombine(combineUnregisterTask);
                    showToast(mContext.getString(R.string.data_not_sent_label));
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    FLAG_SMS_SENT = false;
                    cancelProgressDialogCombine(combineUnregisterTask);
                    showToast(mContext.getString(R.string.no_service_label));
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    FLAG_SMS_SENT = false;
                    cancelProgressDialogCombine(combineUnregisterTask);
                    showToast(mContext.getString(R.string.data_not_sent_label));
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    FLAG_SMS_SENT = false;
                    cancelProgressDialogCombine(combineUnregisterTask);
                    showToast(mContext.getString(R.string.airplane_mode_label));
                    break;
                default:
                    FLAG_SMS_SENT = false;
                    break;
            }
        }
    };

    /**
     * Marks the SMS as delivered, which selects the delivered-but-no-reply toast if the reply
     * timer runs out. The step message changes only while the dialog is showing and a waiting task
     * is still recorded for the selected tractor. A cancelled or other result only logs.
     */
    public BroadcastReceiver unpairSmsDeliverReceiverTractor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered to telDevice for unpair");
                    UNPAIR_SMS_DELIVERED = true;
                    if (Constants.FLAG_SHOW_STEPS) {
                        if (null != mProgressDialog && mProgressDialog.isShowing() &&
                                !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedTractorAfterLongClick.getTractor_id()))) {
                            mProgressDialog.setMessage(mContext.getString(R.string.tractor_un_pair) +
                                    " - " + mContext.getString(R.string.sms_step2_complete));
                        }
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    LogUtil.i(TAG, "in unpairSmsDeliverReceiver. unpair SMS not delivered");
                    break;
                default:
                    LogUtil.i(TAG, "in unpairSmsDeliverReceiver. something went wrong");
                    break;
            }
        }
    };
    /**
     * Combine twin of the tractor delivery receiver. It checks the waiting task under the selected
     * combine's id.
     */
    public BroadcastReceiver unpairSmsDeliverReceiverCombine = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, mContext.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    LogUtil.i(TAG, "SMS delivered to delDevice for unpair");
                    UNPAIR_SMS_DELIVERED = true;
                    if (Constants.FLAG_SHOW_STEPS) {
                        if (null != mProgressDialog && mProgressDialog.isShowing() &&
                                !TextUtils.isEmpty(Utility.getWaitingTask(mContext, mSelectedCombineAfterLongClick.getCombine_id()))) {
                            mProgressDialog.setMessage(mContext.getString(R.string.combine_un_pair) +
                                    " - " + mContext.getString(R.string.sms_step2_complete));
                        }
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    LogUtil.i(TAG, "in unpairSmsDeliverReceiver. unpair SMS not delivered");
                    break;
                default:
                    LogUtil.i(TAG, "in unpairSmsDeliverReceiver. something went wrong");
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(unpairSmsSentReceiverTractor, new IntentFilter(UNPAIR_SMS_SENT_BROADCAST_TRACTOR));
        registerReceiver(unpairSmsDeliverReceiverTractor, new IntentFilter(UNPAIR_SMS_DELIVER_BROADCAST_TRACTOR));
        registerReceiver(unpairSmsSentReceiverCombine, new IntentFilter(UNPAIR_SMS_SENT_BROADCAST_COMBINE));
        registerReceiver(unpairSmsDeliverReceiverCombine, new IntentFilter(UNPAIR_SMS_DELIVER_BROADCAST_COMBINE));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mTractorRegisteredBR, new IntentFilter("com_jd_dealer.ACTION_MACHINE_REGISTERED"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mCombineRegisteredBR, new IntentFilter("com_jd_dealer.ACTION_COMBINE_REGISTERED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(unpairSmsSentReceiverTractor);
        unregisterReceiver(unpairSmsDeliverReceiverTractor);
        unregisterReceiver(unpairSmsSentReceiverCombine);
        unregisterReceiver(unpairSmsDeliverReceiverCombine);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTractorRegisteredBR);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCombineRegisteredBR);
    }

    /**
     * Set to false when the SMS is reported sent and to true when it is reported delivered. The
     * reply timer's onFinish picks its toast from it.
     */
    private boolean UNPAIR_SMS_DELIVERED;

    /**
     * Waits for the machine's reply, with the duration and tick interval taken from Constants.
     * Each tick advances the bar and polls ETController's reply value. -1 means keep waiting, 1
     * runs the success handler, 0 runs the fail handler with a toast, and any other value is only
     * logged. Any value other than -1 closes the dialog and cancels the timer. If time runs out, a
     * toast chosen by the delivery flag appears, the dialog closes and the tractor is marked not
     * unpaired.
     */
    private void startUnpairCountdownTimerTractor() {
        LogUtil.i(TAG, "in startUnpairCountdownTimer");
        timerMachine = new CountDownTimer(Constants.TOTAL_WAIT_MILLI_SEC_UNPAIR, Constants.ON_TICK_INTERVAL_MILLI_SEC_UNPAIR) {
            // Built once when the timer is created, from the tractor selected at that moment, and
            // used for both the tick and onFinish cancels.
            public TractorUnRegisterTask tractorUnRegisterTask = new TractorUnRegisterTask(mSelectedTractorAfterLongClick);
            public void onTick(long millisUntilFinished) {
                FLAG_IS_TIMER_RUNNING = true;
                // Example: the value goes 0, 0.833, 1.667, 2.5, and the truncated bar shows 0, 0,
                // 1, 2.
                pdProgress = pdProgress + 0.8333333f;
                mProgressDialog.setProgress((int) pdProgress);
                if (-1 != ETController.Q1_RESPONSE_TRACTOR_UNREGISTER) {
                    if(1 == ETController.Q1_RESPONSE_TRACTOR_UNREGISTER) {
                        handleUnpairSuccessTractor();
                    } else if(0 == ETController.Q1_RESPONSE_TRACTOR_UNREGISTER) {
                        handleUnpairFailTractor();
                        showToast(mContext.getString(R.string.unpair_unsuccessful_label));
                    } else {
                        LogUtil.e(TAG, "in startUnpairCountDownTimer. Garbage value!");
                    }
                    cancelProgressDialogTractor(tractorUnRegisterTask);
                    cancelTimer();

                }
            }
            public void onFinish() {
                LogUtil.i(TAG, "in onFinish of startUnpairCountdownTimerTractor");
                FLAG_IS_TIMER_RUNNING = false;
                if (UNPAIR_SMS_DELIVERED) {
                    showToast(mContext.getString(R.string.sms_deliver_but_no_reply_tractor));
                } else {
                    showToast(mContext.getString(R.string.out_of_coverage_label_tractor));
                }
                cancelProgressDialogTractor(tractorUnRegisterTask);
                handleUnpairFailTractor();
            }
        }.start();
        // start() queues its first tick on the main looper, which runs only after this method
        // returns, so this reset also comes before any poll.
        ETController.Q1_RESPONSE_TRACTOR_UNREGISTER = -1;

    }
    /**
     * Combine twin of the tractor reply timer. It polls
     * ETController.Q1_RESPONSE_COMBINE_UNREGISTER and uses the combine handlers, toasts and cancel
     * method.
     */
    private void startUnpairCountdownTimerCombine() {
        LogUtil.i(TAG, "in startUnpairCountdownTimerCombine");
        timerMachine = new CountDownTimer(Constants.TOTAL_WAIT_MILLI_SEC_UNPAIR, Constants.ON_TICK_INTERVAL_MILLI_SEC_UNPAIR) {
            public CombineUnregisterTask combineUnRegisterTask = new CombineUnregisterTask(mSelectedCombineAfterLongClick);
            public void onTick(long millisUntilFinished) {
                FLAG_IS_TIMER_RUNNING = true;
                pdProgress = pdProgress + 0.8333333f;
                mProgressDialog.setProgress((int) pdProgress);
                if (-1 != ETController.Q1_RESPONSE_COMBINE_UNREGISTER) {
                    LogUtil.i(TAG, "in onTick in if");
                    if(1 == ETController.Q1_RESPONSE_COMBINE_UNREGISTER) {
                        handleUnpairSuccessCombine();
                    } else if(0 == ETController.Q1_RESPONSE_COMBINE_UNREGISTER) {
                        handleUnpairFailCombine();
                        showToast(mContext.getString(R.string.unpair_unsuccessful_label));
                    } else {
                        LogUtil.e(TAG, "in startUnpairCountDownTimer. Garbage value!");
                    }
                    cancelProgressDialogCombine(combineUnRegisterTask);
                    cancelTimer();

                }
            }
            public void onFinish() {
                LogUtil.i(TAG, "in onFinish of startUnpairCountdownTimerCombine");
                FLAG_IS_TIMER_RUNNING = false;
                if (UNPAIR_SMS_DELIVERED) {
                    showToast(mContext.getString(R.string.sms_deliver_but_no_reply_combine));
                } else {
                    showToast(mContext.getString(R.string.out_of_coverage_label_combine));
                }
                cancelProgressDialogCombine(combineUnRegisterTask);
                handleUnpairFailCombine();
            }
        }.start();
        ETController.Q1_RESPONSE_COMBINE_UNREGISTER = -1;

    }

    /**
     * Writes unpair status 0 for the selected tractor and leaves its registration fields
     * untouched. The affected row count is only logged.
     */
    private void handleUnpairFailTractor() {
        //mark this tractor as not unpaired
        mSelectedTractorAfterLongClick.setUnpair_status(0);
        long numberOfRowsAffected = mTractorDBUtils.updateTractor(mSelectedTractorAfterLongClick);
        LogUtil.i(TAG, "in handleUnpairFailTractor. numberOfRowsAffected: " + numberOfRowsAffected);
    }
    private void handleUnpairFailCombine() {
        //mark this combine as not unpaired
        mSelectedCombineAfterLongClick.setUnpair_status(0);
        long numberOfRowsAffected = mCombineDBUtils.updateCombine(mSelectedCombineAfterLongClick);
        LogUtil.i(TAG, "in handleUnpairFailCombine. numberOfRowsAffected: " + numberOfRowsAffected);
    }

    /**
     * Writes registration 0, dealer status 2, SMS status -1 and unpair status 1 in a single
     * update. The list reload, which turns the row icon to not_registered, and the success toast
     * happen only if a row was updated.
     */
    private void handleUnpairSuccessTractor() {
        //mark this tractor unpaired and not registered
        LogUtil.i(TAG, "in handleUnpairSuccessTractor. making all three registration status as Unsuccessful");
        mSelectedTractorAfterLongClick.setRegistration_status(0);
        mSelectedTractorAfterLongClick.setRegisterStatusWithDealer(2);
        mSelectedTractorAfterLongClick.setISmsStatus(-1);
        mSelectedTractorAfterLongClick.setUnpair_status(1);
        long numberOfRowsAffected = mTractorDBUtils.updateTractor(mSelectedTractorAfterLongClick);
        LogUtil.i(TAG, "in handleUnpairSuccessTractor. numberOfRowsAffected: " + numberOfRowsAffected);
        if (numberOfRowsAffected > 0) {
            getAllTractorOfCustAndShowList();
            showToast(mContext.getString(R.string.unpair_successful_label));
        } else {
            LogUtil.e(TAG, "Unpair status failed to update on DB");
        }
    }
    /**
     * Combine twin of handleUnpairSuccessTractor. It writes the same four values through
     * updateCombine.
     */
    private void handleUnpairSuccessCombine() {
        //mark this combine unpaired and not registered
        LogUtil.i(TAG, "in handleUnpairSuccessCombine. making all three registration status as Unsuccessful");
        mSelectedCombineAfterLongClick.setRegistration_status(0);
        mSelectedCombineAfterLongClick.setRegisterStatusWithDealer(2);
        mSelectedCombineAfterLongClick.setiSmsStatus(-1);
        mSelectedCombineAfterLongClick.setUnpair_status(1);
        long numberOfRowsAffected = mCombineDBUtils.updateCombine(mSelectedCombineAfterLongClick);
        LogUtil.i(TAG, "in handleUnpairSuccessCombine. numberOfRowsAffected: " + numberOfRowsAffected);
        if (numberOfRowsAffected > 0) {
            getAllCombineOfCustAndShowList();
            showToast(mContext.getString(R.string.unpair_successful_label));
        } else {
            LogUtil.e(TAG, "Unpair status failed to update on DB");
        }
    }

    /**
     * Lets another component report an unpaired tractor by id. It runs the success handler only
     * when that id matches the selected tractor; another id is only logged. It does not close the
     * progress dialog or cancel timerMachine. Missing extras, or any other exception, are caught
     * and logged.
     */
    private BroadcastReceiver mTractorUnpairedBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com_jd_dealer.ACTION_MACHINE_UNPAIRED".equalsIgnoreCase(intent.getAction())){
                LogUtil.i(TAG, "in onReceive() of mQ1Received in ACTION_TRACTOR_REGISTERED BroadcastReceiver. intent: " + intent);
                try{
                    int unpairedTractorId = intent.getExtras().getInt("KEY_UNREGISTERED_MACHINE_ID");
                    if(mSelectedTractorAfterLongClick.getTractor_id() == unpairedTractorId) {
                        handleUnpairSuccessTractor();
                    }
                    else {
                        LogUtil.i(TAG, "in onReceive() of mTractorUnpairedBR in ACTION_TRACTOR_UNPAIRED BroadcastReceiver." +
                                " unpairedTractorId: " + unpairedTractorId);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() of mTractorUnpairedBR in ACTION_TRACTOR_UNPAIRED BroadcastReceiver." +
                            " got exception " + e.getMessage());
                }
            }
            else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Combine twin of mTractorUnpairedBR. It matches the combine id carried under its own extra
     * key.
     */
    private BroadcastReceiver mCombineUnpairedBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com_jd_dealer.ACTION_COMBINE_UNPAIRED".equalsIgnoreCase(intent.getAction())){
                LogUtil.i(TAG, "in onReceive() of mQ1Received in ACTION_COMBINE_UNPAIRED BroadcastReceiver. intent: " + intent);
                try{
                    int unpairedCombineId = intent.getExtras().getInt("KEY_UNREGISTERED_COMBINE_ID");
                    if(mSelectedCombineAfterLongClick.getCombine_id() == unpairedCombineId) {
                        handleUnpairSuccessCombine();
                    }
                    else {
                        LogUtil.i(TAG, "in onReceive() of mCombineUnpairedBR in ACTION_COMBINE_UNPAIRED BroadcastReceiver." +
                                " unpairedCombineId: " + unpairedCombineId);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() of mCombineUnpairedBR in ACTION_COMBINE_UNPAIRED BroadcastReceiver." +
                            " got exception " + e.getMessage());
                }
            }
            else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Cancels the reply timer at once and again through a post to the main looper. The posted
     * cancel runs after the current timer callback has returned. Both cancels are skipped unless a
     * tick has set FLAG_IS_TIMER_RUNNING. Exceptions are only printed.
     */
    private void cancelTimer() {
        LogUtil.i(TAG, "in cancelTimer");
        try {
            if (FLAG_IS_TIMER_RUNNING) {
                timerMachine.cancel();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (FLAG_IS_TIMER_RUNNING) {
                        timerMachine.cancel();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rewrites the machine rows after a customer update without blocking the main thread. The
     * private constructor is still reachable from the enclosing activity, which creates it in
     * handleCustUpdateSuccess.
     */
    public class AsyncUpdateMachinesList extends AsyncTask<Void, Void, Void> {
        private final String TAG = AsyncUpdateMachinesList.class.getSimpleName();

        private AsyncUpdateMachinesList() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LogUtil.i(TAG, "in onPreExecute in AsyncUpdateMachinesList");
        }

        @Override
        public Void doInBackground(Void... voids) {
            LogUtil.i(TAG,"in doInBackground in AsyncUpdateMachinesList");
            // Runs on a background thread and touches only the database and the in-memory lists;
            // the list views are refreshed in onPostExecute.
            updateCorrespondingMachines();
            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            super.onPostExecute(param);
            LogUtil.i(TAG,"in doInBackground in AsyncUpdateMachinesList");
            // Runs on the main thread, so the views can be replaced here. Setting mOldCustNo to
            // the number just saved makes the next save compare against it. For example, after a
            // change from 1111111111 to 2222222222, saving 2222222222 again resets no
            // registrations.
            getAllTractorOfCustAndShowList();
            getAllCombineOfCustAndShowList();
            mOldCustNo = mEtCustMobNo.getText().toString().trim();
        }
    }
    /**
     * Any machine-registered notice reloads both lists, since registration status drives each
     * row's icon. Failures during the reload are caught and logged.
     */
    private BroadcastReceiver mTractorRegisteredBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com_jd_dealer.ACTION_MACHINE_REGISTERED".equalsIgnoreCase(intent.getAction())){
                LogUtil.i(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver. intent: " + intent);
                try{
                    getAllTractorOfCustAndShowList();
                    getAllCombineOfCustAndShowList();
                }
                catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() of mTractorRegisteredBR in ACTION_TRACTOR_REGISTERED BroadcastReceiver." +
                            " got exception " + e.getMessage());
                }
            }
            else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };
    /**
     * Same reload of both lists for the combine-registered notice.
     */
    private BroadcastReceiver mCombineRegisteredBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com_jd_dealer.ACTION_COMBINE_REGISTERED".equalsIgnoreCase(intent.getAction())){
                LogUtil.i(TAG, "in onReceive() of mCombineRegisteredBR in ACTION_COMBINE_REGISTERED BroadcastReceiver. intent: " + intent);
                try{
                    getAllTractorOfCustAndShowList();
                    getAllCombineOfCustAndShowList();
                }
                catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e(TAG, "in onReceive() of mCombineRegisteredBR in ACTION_COMBINE_REGISTERED BroadcastReceiver." +
                            " got exception " + e.getMessage());
                }
            }
            else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };
}
