/*
 * Shows the logged alerts of one alert type for the combine held in
 * ETController.SELECTED_COMBINE_FROM_ALERT_TAB, with a button to phone that combine's customer.
 * onCreate reads the alert type from the intent extras and starts AsyncGetData to load the list
 * off the main thread; its onPostExecute calls showAlertLogList, which binds AlertListAdapter and
 * starts a second AsyncGetData that marks those alerts as seen. That second task's count then
 * lowers the stored notification total, and handleAlertCount_NOTI_BADGE reposts or cancels the
 * ongoing notification and the launcher badge. The background tasks and the adapter share the list
 * field mAlertCombineListForCombineByType.
 */
package com.jd.registration.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.AlertDBUtilsCombine;
import com.jd.registration.model.AlertCombine;
import com.jd.registration.model.Combine;
import com.jd.registration.utils.BadgeUtils;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.DateTimeUtils;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.NotificationUtils;
import com.jd.registration.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AlertLogActivityCombine extends AppCompatActivity {
    private static final String TAG = AlertLogActivityCombine.class.getSimpleName();

    private ListView mListViewAlert;
    /**
     * Read from the same static ETController field as mSelectedCombine in inItUi; only
     * mSelectedCombine is used for the DB queries and the call button.
     */
    public Combine mSelectedCombineFromAlert;
    private Combine mSelectedCombine;
    /**
     * Alert type key from the intent extras; it picks the DB rows, the header text and the status
     * wording in each row.
     */
    private String mSelectedAlertTypeOnAlertScreen;
    private AlertDBUtilsCombine mAlertDBUtilsCombine;

    /**
     * Written by the GET_ALERT_LIST_FOR_COMBINE task on a worker thread and read by the adapter
     * and by the clear task, so it must be filled before the adapter is set.
     */
    private ArrayList<AlertCombine> mAlertCombineListForCombineByType;
    private Context mContext;
    private Activity mActivity;
    private TextView mTvShowMsg, mTvHeader;
    /**
     * Number of alerts the seen-update marked; it is subtracted from the stored global
     * notification count.
     */
    private int mUpdatedAlertCount;

    /**
     * Set by the call button's click listener just before the permission check, and read by
     * continueCall to build the tel: URI.
     */
    public String phoneNoToCall;
    private String activeLabel, deActivatedLabel, activeSimCard, deActiveSimCard, mServiceDueStr, mServiceDoneStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inItUi runs after mContext is set because it loads label strings through mContext.
        setContentView(R.layout.alert_log_layout);
        mContext = this;
        mActivity = this;
        inItUi();

        mAlertDBUtilsCombine = AlertDBUtilsCombine.getInstance(mContext);
        Bundle bundle = getIntent().getExtras();
        // The combine is taken from a static field that the alert tab fills, not from the intent;
        // each AsyncGetData copies it when constructed.
        mSelectedCombine = ETController.SELECTED_COMBINE_FROM_ALERT_TAB;

        if (bundle != null) {
            // An empty or missing type makes the activity call finish().
            mSelectedAlertTypeOnAlertScreen = bundle.getString("KEY_SELECTED_ALERT_ON_ALERT_SCREEN");
            if (TextUtils.isEmpty(mSelectedAlertTypeOnAlertScreen)) {
                LogUtil.e(TAG, "finishing as alert type null");
                finish();
            }
        }
        setTitle(getResources().getString(R.string.alert_log));
        // Starts the load; the list is shown and the seen-update is chained only from
        // onPostExecute, so these steps always run in this order.
        new AsyncGetData(EnumAsyncTask.GET_ALERT_LIST_FOR_COMBINE, mSelectedAlertTypeOnAlertScreen).execute();
        setHeader(mSelectedAlertTypeOnAlertScreen);

    }

    public enum EnumAsyncTask {
        GET_ALERT_LIST_FOR_COMBINE,
        UPDATE_ALERT_AS_SEEN_IN_DB,
        CLEAR_ALERTS_FOR_COMBINE_OF_TYPE,
    }

    /**
     * One task class serves three jobs picked by EnumAsyncTask: doInBackground does the DB work
     * and returns its result as an Object, and onPostExecute on the main thread switches on the
     * same enum to update the UI.
     */
    public class AsyncGetData extends AsyncTask<Void, Void, Object> {

        private EnumAsyncTask mEnumAsyncTask;
        private Combine selectedCombine;
        private String mSelectedAlertType;


        public AsyncGetData(EnumAsyncTask enumAsyncTask, String selectedAlertType) {
            this.mEnumAsyncTask = enumAsyncTask;
            this.mSelectedAlertType = selectedAlertType;
            // Captures the combine at construction, so later changes to mSelectedCombine do not
            // affect a task already created.
            this.selectedCombine = mSelectedCombine;
        }

        @Override
        public Object doInBackground(Void... params) {

            Object object = null;
            try {

                // Any exception is logged and swallowed, so the result passed to onPostExecute is
                // then null.
                switch (mEnumAsyncTask) {

                    case GET_ALERT_LIST_FOR_COMBINE:

                        // The list is also stored in the shared field because showAlertLogList and
                        // the adapter read it from there, not from the returned object.
                        mAlertCombineListForCombineByType = mAlertDBUtilsCombine.getAlertsOfCombineByType(selectedCombine,mSelectedAlertType);
                        object = mAlertCombineListForCombineByType;
                        break;

                    case UPDATE_ALERT_AS_SEEN_IN_DB:
                        // Uses the activity's alert type field rather than mSelectedAlertType,
                        // which holds the same value when started from showAlertLogList.
                        mUpdatedAlertCount = mAlertDBUtilsCombine.updateAllAlertAsSeenByTypeForCombine(selectedCombine, mSelectedAlertTypeOnAlertScreen);
                        LogUtil.v(TAG, "in doInBack UPDATE_ALERT_AS_SEEN_IN_DB. mUpdatedAlertCount: " + mUpdatedAlertCount);
                        object = mUpdatedAlertCount;
                        break;

                    case CLEAR_ALERTS_FOR_COMBINE_OF_TYPE:
                        LogUtil.v(TAG, "in doInBack CLEAR_ALERTS_FOR_COMBINE_OF_TYPE");
                        // Passes the whole loaded list to the DB helper; afterwards onPostExecute
                        // decides what to show from whatever that field then holds.
                        object = mAlertDBUtilsCombine.clearAlerts(mAlertCombineListForCombineByType);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "in Exception in AsyncGetData");
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public void onPostExecute(Object object) {
            super.onPostExecute(object);
            switch (mEnumAsyncTask) {

                case GET_ALERT_LIST_FOR_COMBINE:
                    showAlertLogList();
                    break;

                case UPDATE_ALERT_AS_SEEN_IN_DB:
                    // Unboxes the count from doInBackground and stores it back into the field
                    // before adjusting the notification and badge.
                    mUpdatedAlertCount = (Integer) object;
                    LogUtil.v(TAG, "in onPostExecute UPDATE_ALERT_AS_SEEN_IN_DB");
                    handleAlertCount_NOTI_BADGE(mUpdatedAlertCount);
                    break;

                case CLEAR_ALERTS_FOR_COMBINE_OF_TYPE:
                    LogUtil.v(TAG, "in onPostExecute CLEAR_ALERTS_FOR_COMBINE_OF_TYPE");

                    // A list that is still non-empty is redrawn through showAlertLogList, which
                    // also triggers another seen-update; an empty or null list shows the cleared
                    // message instead.
                    if (mAlertCombineListForCombineByType != null && mAlertCombineListForCombineByType.size() > 0) {

                        LogUtil.e(TAG, "in onPostExecute CLEAR_ALERTS_FOR_COMBINE_OF_TYPE. in mAlertCombineListForCombineByType.size() > 0");
                        showAlertLogList();

                    } else {
                        showErrMsg(mContext.getString(R.string.alerts_cleared));
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Three outcomes: permission already granted dials at once; a denied-before state shows the
     * explanation dialog first; otherwise the system request dialog appears and
     * onRequestPermissionsResult finishes the flow.
     */
    private void checkCallPermission() {

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            continueCall();

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CALL_PHONE)) {
            // Explain to the user why the permission is needed before asking again
            LogUtil.v(TAG, "in checkCallPermission. in shouldShowRequestPermissionRationale");
            showRequirePermissionPopUp();
        } else {
            LogUtil.v(TAG, "in checkCallPermission. else shouldShowRequestPermissionRationale");
            requestCallPermission();
        }
    }

    /**
     * The request code ties the answer back to the PERMISSIONS_REQUEST_CALL_PHONE case in
     * onRequestPermissionsResult.
     */
    private void requestCallPermission() {
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.CALL_PHONE},
                Constants.PERMISSIONS_REQUEST_CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.v(TAG, "CALL_PHONE permission was granted");
                    continueCall();

                } else {
                    LogUtil.w(TAG, "CALL_PHONE permission denied. in else in onRequestPermissionsResult");
                }
                // A denial only logs; the user must tap the call button again to retry.
                return;
            }
        }
    }

    /**
     * Builds a title-less custom dialog explaining why the call permission is needed; any failure
     * while inflating or wiring it is logged and no dialog is left behind.
     */
    private void showRequirePermissionPopUp() {
        try {
            LogUtil.v(TAG, "in showRequirePermissionPopUp. showing dialog");
            final Dialog custDialogRequirePermission = new Dialog(mContext);
            custDialogRequirePermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custDialogRequirePermission.setContentView(R.layout.require_permission_dialog);
            TextView dialogTextMessage = (TextView) custDialogRequirePermission.findViewById(R.id.tv_dialog_message);
            dialogTextMessage.setText(mContext.getString(R.string.require_call_phone_permission_text));
            custDialogRequirePermission.show();
            Button iamSureButton = (Button) custDialogRequirePermission.findViewById(R.id.btn_no_iam_sure);
            Button btnYesRetry = (Button) custDialogRequirePermission.findViewById(R.id.btn_yes_retry);
            // The button with id btn_no_iam_sure closes the dialog and asks for the permission
            // again.
            iamSureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.v(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                    custDialogRequirePermission.dismiss();
                    requestCallPermission();
                }
            });
            // The button with id btn_yes_retry closes the dialog and finishes the whole activity.
            btnYesRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.v(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                    custDialogRequirePermission.dismiss();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "in showRequirePermissionPopUp. got Exception: " + e.getMessage());
        }
    }

    /**
     * phoneNoToCall is appended unchanged to "tel:", so a number with spaces or symbols is passed
     * as given to Uri.parse.
     */
    private void continueCall() {
        try {
            // Calling directly requires the CALL_PHONE permission.
            Intent dialIntent = new Intent(Intent.ACTION_CALL);
            dialIntent.setData(Uri.parse("tel:" + phoneNoToCall));
            startActivity(dialIntent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Fall back to the "dial" action, which does not
                // require a specific permission.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + phoneNoToCall));
                startActivity(dialIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Subtracts the alerts just marked seen from the count kept in shared preferences, then keeps
     * notification and badge in step with what remains. Example: stored 5, updated 3 gives 2, so 2
     * is saved, the ongoing notification reads "2 " plus the message, and the badge shows 2.
     * Stored 3, updated 3 gives 0, so the notification is cancelled and the badge set to 0. Stored
     * 2, updated 3 gives -1, which is reset to 0 and the badge cleared.
     */
    private void handleAlertCount_NOTI_BADGE(int updatedAlertCount) {

        int globalNotiCount = NotificationUtils.getNotificationCountFromSharedPrefs(mContext);
        LogUtil.v(TAG, "in handleAlertCount_NOTI_BADGE. updatedAlertCount:" + updatedAlertCount + "\t\tglobalNotiCount:" + globalNotiCount);
        int remainingNotiCount = globalNotiCount - updatedAlertCount;
        LogUtil.v(TAG, "in handleAlertCount_NOTI_BADGE. remainingNotiCount" + remainingNotiCount);

        if (remainingNotiCount > 0) {
            NotificationUtils.setNotificationCountInSharedPrefs(mContext, remainingNotiCount);
            //showing notification
            String notificationTitle = mContext.getString(R.string.alert_received_title);
            String notificationMsg = remainingNotiCount + " " + mContext.getString(R.string.notification_msg);

            // Reposting under the same NOTIFICATION_ID_INTEGER_ALERT replaces the existing alert
            // notification rather than adding another.
            NotificationUtils.postOnGoingNotification(mContext, NotificationUtils.NOTIFICATION_ID_INTEGER_ALERT, null, notificationTitle,
                    notificationMsg, false, true, Utility.getNotificationIntent(mContext), remainingNotiCount,false,false, false);
            BadgeUtils.setBadgeCountInSharedPrefs(mContext, remainingNotiCount);
            BadgeUtils.showBadge(mContext,remainingNotiCount);

        }
        //No unseen alerts left: cancel the notification and reset the badge count
        else if (remainingNotiCount == 0) {

            NotificationUtils.setNotificationCountInSharedPrefs(mContext, 0);
            NotificationUtils.cancelNotification(mContext, NotificationUtils.NOTIFICATION_ID_INTEGER_ALERT);
            BadgeUtils.setBadgeCountInSharedPrefs(mContext, 0);
            BadgeUtils.showBadge(mContext, remainingNotiCount);

        } else {
            //Remaining unseen count is < 0: reset counts to 0 and clear the badge
            NotificationUtils.setNotificationCountInSharedPrefs(mContext, 0);
            NotificationUtils.cancelNotification(mContext, NotificationUtils.NOTIFICATION_ID_INTEGER_ALERT);
            LogUtil.e(TAG, "in handleAlertCount_NOTI_BADGE. Remaining notification count is < 0 - " + remainingNotiCount +"  Setting 0 in prefs");
            BadgeUtils.setBadgeCountInSharedPrefs(mContext, 0);
            BadgeUtils.clearBadge(mContext);
        }
    }

    /**
     * With alerts, binds the adapter and then marks them seen, so rows are drawn with their unseen
     * styling before the DB status changes; with none, shows the no-alert message and hides the
     * column header.
     */
    private void showAlertLogList() {
        if (mAlertCombineListForCombineByType != null && mAlertCombineListForCombineByType.size() > 0) {

            LogUtil.v(TAG, "in showAlertLogList. in if");
            AlertListAdapter alertListAdapter = new AlertListAdapter();
            mListViewAlert.setAdapter(alertListAdapter);
            new AsyncGetData(EnumAsyncTask.UPDATE_ALERT_AS_SEEN_IN_DB, mSelectedAlertTypeOnAlertScreen).execute();

        } else {
            LogUtil.v(TAG, "No alerts! in showAlertLogList. in else");
            showErrMsg(mContext.getString(R.string.no_alert_msg));
            findViewById(R.id.heder_layout_included).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads rows straight from the activity's list field; the list must not be swapped while the
     * ListView uses this adapter, since no notifyDataSetChanged is called.
     */
    public class AlertListAdapter extends BaseAdapter {

        /**
         * These views are overwritten on each getView call and only hold the row being built at
         * that moment.
         */
        private TextView tv_sr_no, tv_date, tv_time, tv_home_meter, tv_alert_status;
        private LayoutInflater inflater;
        private SimpleDateFormat sDFDATE_FORMAT, sDFDATE_FORMAT_TO_DISPLAY;

        public AlertListAdapter() {
            super();
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Stored dates are parsed as ddMMyyyy and shown as dd-MM-yyyy, for example "05032021"
            // becomes "05-03-2021".
            sDFDATE_FORMAT = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
            sDFDATE_FORMAT_TO_DISPLAY = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        }

        @Override
        public int getCount() {
            return mAlertCombineListForCombineByType.size();
        }

        @Override
        public AlertCombine getItem(int position) {
            return mAlertCombineListForCombineByType.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is not reused; a fresh row is inflated each call because the row layout
            // differs between seen and unseen alerts.
            AlertCombine alertCombine = mAlertCombineListForCombineByType.get(position);
            View rowView;
            //Fill the rows with the data fetched from DB
            //Show unread events in Silver color

            if (String.valueOf(0).equalsIgnoreCase(alertCombine.getSeen_status())) {
                LogUtil.v(TAG, "in if unseen event");
                // A seen status equal to "0" marks an unseen alert and gets the silver row layout.
                rowView = inflater.inflate(R.layout.alert_log_list_row_silver, mListViewAlert, false);
            }
            //Show previously seen alerts with the default row layout
            else {
                LogUtil.v(TAG, "in else unseen event");
                rowView = inflater.inflate(R.layout.alert_log_list_row, mListViewAlert, false);
            }
            tv_sr_no = (TextView) rowView.findViewById(R.id.tv_sr_no);
            tv_date = (TextView) rowView.findViewById(R.id.tv_date);
            tv_time = (TextView) rowView.findViewById(R.id.tv_time);
            tv_home_meter = (TextView) rowView.findViewById(R.id.tv_home_meter);
            tv_alert_status = (TextView) rowView.findViewById(R.id.tv_alert_status);

            String dateToDisplay = null, time = null;
            try {
                Date date = sDFDATE_FORMAT.parse(alertCombine.getDate());
                dateToDisplay = sDFDATE_FORMAT_TO_DISPLAY.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If parsing failed the raw stored date text is shown instead, so a malformed date
            // still appears.
            if (TextUtils.isEmpty(dateToDisplay)) {
                tv_date.setText(alertCombine.getDate());
            } else {
                tv_date.setText(dateToDisplay);
            }
            try {
                // On a conversion failure time stays null and the time cell is set to null.
                time = DateTimeUtils.convertTo12HourTimeFormat(alertCombine.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The serial number is one-based: position 0 shows "1".
            tv_sr_no.setText(String.valueOf(position + 1));
            tv_time.setText(time);

            tv_home_meter.setText(alertCombine.getHour_meter_value());
            LogUtil.v(TAG, "in getView(). HourMeterValue: " + alertCombine.getHour_meter_value());
            //For sim Card tamper
            if ("sim_card_tamper".equalsIgnoreCase(mSelectedAlertTypeOnAlertScreen) ){
                if("sim_card_tamper".equalsIgnoreCase(alertCombine.getAlert_type())) {
                    if (alertCombine.getAlert_status() == 0) {
                        tv_alert_status.setText(activeSimCard);
                    } else {
                        tv_alert_status.setText(deActiveSimCard);
                    }
                }
            } else if ("service_due".equalsIgnoreCase(mSelectedAlertTypeOnAlertScreen)) {
                // For service_due, status 0 shows the service-done text and any other value the
                // service-due text.
                if (alertCombine.getAlert_status() == 0) {
                    tv_alert_status.setText(mServiceDoneStr);
                } else {
                    tv_alert_status.setText(mServiceDueStr);
                }
            } else if (isAlertActive(alertCombine)) {
                tv_alert_status.setText(activeLabel);
            } else {
                tv_alert_status.setText(deActivatedLabel);
            }

            return rowView;
        }

        /**
         * Which status value means active depends on the screen's alert type: 0 for
         * gps_antena_tampered, 1 for oil pressure low, coolant temperature high and service_due;
         * any other type counts as not active.
         */
        private boolean isAlertActive(AlertCombine alertObj) {

            boolean isActive;

            if ("gps_antena_tampered".equalsIgnoreCase(mSelectedAlertTypeOnAlertScreen)) {
                isActive = alertObj.getAlert_status() == 0 ? true : false;
            } else if ("engine_oil_pressure_low".equalsIgnoreCase(mSelectedAlertTypeOnAlertScreen)) {
                isActive = 1 == alertObj.getAlert_status() ? true : false;
            } else if ("engine_coolant_temperature_high".equalsIgnoreCase(mSelectedAlertTypeOnAlertScreen)) {
                isActive = (1 == alertObj.getAlert_status() ? true : false);
            } else if ("service_due".equalsIgnoreCase(mSelectedAlertTypeOnAlertScreen)){
                isActive = (1 == alertObj.getAlert_status() ? true : false);
            }
            else {
                isActive = false;
            }
            return isActive;

        }

    }

    /**
     * Loads the status label strings once so getView does not look them up per row, finds the
     * views, and wires the call button.
     */
    private void inItUi() {

        ImageView imgCallCustomer = (ImageView) findViewById(R.id.img_call_customer_log);

        activeLabel = mContext.getString(R.string.active_label);
        deActivatedLabel = mContext.getString(R.string.deactivated_label);
        activeSimCard = mContext.getString(R.string.active_sim_card_label);
        deActiveSimCard = mContext.getString(R.string.deactive_sim_card_label);
        mServiceDueStr = mContext.getString(R.string.service_due);
        mServiceDoneStr = mContext.getString(R.string.service_done);

        mTvHeader = (TextView) findViewById(R.id.tv_header_alert_detail);
        mListViewAlert = (ListView) findViewById(R.id.list_view_alert_detail);
        mTvShowMsg = (TextView) findViewById(R.id.tv_show_msg_alert_log);
        mSelectedCombineFromAlert = ETController.SELECTED_COMBINE_FROM_ALERT_TAB;
        imgCallCustomer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Nothing happens when no combine was selected or it has no phone number;
                // otherwise the number is stored before the permission check that may dial it.
                if (mSelectedCombine != null) {
                    phoneNoToCall = mSelectedCombine.getCust_phone_no();
                    if (phoneNoToCall != null) {
                        checkCallPermission();
                    }
                }
            }
        });
    }

    /**
     * The header text comes from AlertCombine's static mapping of the alert type to a display
     * message.
     */
    private void setHeader(String alertType) {
        mTvHeader.setText(AlertCombine.getAlertMessageToShowHeader(mContext,alertType));
    }

    /**
     * Shared by the empty-list and cleared-alerts paths; the message view is made visible here.
     */
    private void showErrMsg(String msg) {
        mTvShowMsg.setText(msg);
        mTvShowMsg.setVisibility(View.VISIBLE);
    }


}
