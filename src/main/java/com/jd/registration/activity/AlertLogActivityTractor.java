/*
 * Shows the logged alerts of one alert type for the tractor chosen on the alert tab, marks them as
 * seen, and lets the user call that tractor's customer. onCreate reads the type from the launch
 * intent and starts a background load. When the list arrives, showAlertLogList binds it to
 * AlertListAdapter and starts a second task that marks the alerts seen in the database; the count
 * it returns is then subtracted from the stored notification and badge counts. Both tasks share
 * the activity fields that hold the alert list and type, and the call button goes through a
 * CALL_PHONE permission check before dialing.
 */
package com.jd.registration.activity;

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
import com.jd.registration.database.AlertDBUtilsTractor;
import com.jd.registration.model.AlertTractor;
import com.jd.registration.model.Tractor;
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

/**
 * Most state lives in activity fields that AsyncGetData writes on its worker thread and that the
 * adapter and onPostExecute read on the main thread, so the display steps rely on the load having
 * finished first.
 */
public class AlertLogActivityTractor extends AppCompatActivity {
    private static final String TAG = AlertLogActivityTractor.class.getSimpleName();
    private Context mContext;
    private Activity mActivity;
    private AlertDBUtilsTractor mAlertDBUtilsTractor;
    /**
     * Alerts of the selected type for the selected tractor, as loaded by the list task. It is null
     * until that task returns, and it keeps its previous value if the query throws.
     */
    private ArrayList<AlertTractor> mAlertTractorListForMachineByType;

    private ListView mListViewAlert;
    private TextView mTvShowMsg;

     /**
      * Alert type key from the launch extras. It picks the header text and the query, and it
      * decides how getView and isAlertActive word each row's status.
      */
     private String mSelectedAlertTypeOnAlertScreen;
    private String mServiceDueStr, mServiceDoneStr;
    /**
     * Customer phone number captured when the call icon is tapped. continueCall reads it later,
     * possibly after a permission round trip.
     */
    public String phoneNoToCall;
    private Tractor mSelectedTractor;
    /**
     * Number of alerts the seen-update marked, as returned from the database; it is subtracted
     * from the global notification count.
     */
    private int mUpdatedAlertCount;

    private TextView mTvHeader;

    public Tractor mSelectedTractorFromAlert;
    /**
     * Localized status labels fetched once in inItUi, so getView can set row text without a
     * resource lookup per row.
     */
    private String activeLabel, deActivatedLabel, activeSimCard, deActiveSimCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_log_layout);
        // mContext must be assigned before inItUi runs, because inItUi reads strings through it.
        mContext = this;
        mActivity = this;
        inItUi();
        mAlertDBUtilsTractor = AlertDBUtilsTractor.getInstance(mContext);
        Bundle extras = getIntent().getExtras();
        // The tractor comes from a static field on ETController, not from the intent; each
        // AsyncGetData captures it when constructed.
        mSelectedTractor = ETController.SELECTED_TRACTOR_FROM_ALERT_TAB;
         if (extras != null) {
            mSelectedAlertTypeOnAlertScreen = extras.getString("KEY_SELECTED_ALERT_ON_ALERT_SCREEN");
            // An empty or absent type makes the activity finish. A missing extras bundle leaves
            // the type null and skips this check.
            if(TextUtils.isEmpty(mSelectedAlertTypeOnAlertScreen)){
                LogUtil.e(TAG, "finishing as alert type null");
                finish();
            }
        }

        setTitle(getResources().getString(R.string.alert_log));
        // Loading runs off the main thread. Its result drives showAlertLogList in onPostExecute,
        // which in turn starts the seen-update task.
        new AsyncGetData(EnumAsyncTask.GET_ALERT_LIST_FOR_MACHINE,mSelectedAlertTypeOnAlertScreen).execute();

        setHeader(mSelectedAlertTypeOnAlertScreen);
    }

    /**
     * There are three outcomes. If the permission is already granted, the call is placed at once;
     * if it was denied before and a rationale is advised, the custom explanation dialog appears;
     * otherwise the system prompt is shown and its result arrives in onRequestPermissionsResult.
     */
    private void checkCallPermission() {
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            continueCall();
        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, android.Manifest.permission.CALL_PHONE)) {
                LogUtil.v(TAG, "in checkCallPermission. in shouldShowRequestPermissionRationale");
                showRequirePermissionPopUp();
            } else {
                LogUtil.v(TAG, "in checkCallPermission. else shouldShowRequestPermissionRationale");
                requestCallPermission();
            }
        }
    }

    /**
     * The request code lets onRequestPermissionsResult tell this request apart from others.
     */
    private void requestCallPermission() {
        String[] mRequestPermissionsList;
        mRequestPermissionsList = new String[]{android.Manifest.permission.CALL_PHONE};
        ActivityCompat.requestPermissions(mActivity, mRequestPermissionsList, Constants.PERMISSIONS_REQUEST_CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constants.PERMISSIONS_REQUEST_CALL_PHONE) {
            // Only one permission is requested, so only the first result is checked. An empty
            // array, as from an interrupted request, counts as a denial, and after a denial
            // nothing further happens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.v(TAG, "READ_CONTACTS permission was granted");
                continueCall();
            } else {
                LogUtil.w(TAG, "READ_CONTACTS permission denied. in else in onRequestPermissionsResult");
            }
        }
    }

    /**
     * The button with id btn_no_iam_sure dismisses the dialog and asks the system for the
     * permission again; btn_yes_retry dismisses it and closes this activity. Any failure while
     * building the dialog is only printed.
     */
    private void showRequirePermissionPopUp() {
        try {

            LogUtil.v(TAG, "in showRequirePermissionPopUp. showing dialog");
            final Dialog custDialogRequirePermission = new Dialog(mContext);
            custDialogRequirePermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custDialogRequirePermission.setContentView(R.layout.require_permission_dialog);
            TextView tvDialogMessage = (TextView) custDialogRequirePermission.findViewById(R.id.tv_dialog_message);
            tvDialogMessage.setText((mContext.getString(R.string.require_call_phone_permission_text)));
            // The dialog is shown before the listeners are attached; the listeners only need the
            // views, which exist once the content view is set.
            custDialogRequirePermission.show();

            Button btnNoIamSure = (Button) custDialogRequirePermission.findViewById(R.id.btn_no_iam_sure);
            Button btnYesRetry = (Button) custDialogRequirePermission.findViewById(R.id.btn_yes_retry);
            btnNoIamSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.v(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                    custDialogRequirePermission.dismiss();
                    requestCallPermission();
                }
            });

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
        }
    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE. If starting it throws, for example a
     * SecurityException or no handling activity, ACTION_DIAL opens the dialer prefilled with the
     * number, which needs no permission. A second failure is only printed.
     */
    private void continueCall() {
        try {
             Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNoToCall));
           startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
              Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phoneNoToCall));
                startActivity(callIntent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Subtracts the alerts just marked seen from the stored global count and syncs the
     * notification and badge. For example, stored 5 minus updated 3 gives 2, so prefs hold 2, the
     * notification message starts with 2 and the badge shows 2. Stored 3 minus 3 gives 0, which
     * cancels the notification and zeroes the badge. Stored 2 minus 3 gives -1, which is stored as
     * 0 and clears the badge.
     */
    private void handleAlertCount_NOTI_BADGE(int updatedAlertCount) {
         int globalNotiCount = NotificationUtils.getNotificationCountFromSharedPrefs(mContext);
        LogUtil.v(TAG, "in handleAlertCount_NOTI_BADGE. updatedAlertCount:" + updatedAlertCount+"\t\tglobalNotiCount:"+globalNotiCount);
        int remainingNotiCount = globalNotiCount - updatedAlertCount;
         LogUtil.v(TAG, "in handleAlertCount_NOTI_BADGE. remainingNotiCount" + remainingNotiCount);
        if (remainingNotiCount > 0) {
            NotificationUtils.setNotificationCountInSharedPrefs(mContext, remainingNotiCount);
            String notiTitle = mContext.getString(R.string.alert_received_title);
            String notiMsg = remainingNotiCount +" "+mContext.getString(R.string.notification_msg);
            // Uses the same alert notification ID that the other two branches cancel.
            NotificationUtils.postOnGoingNotification(mContext, NotificationUtils.NOTIFICATION_ID_INTEGER_ALERT, null, notiTitle, notiMsg, false, true, Utility.getNotificationIntent(mContext), remainingNotiCount, false, false, false);
            BadgeUtils.setBadgeCountInSharedPrefs(mContext, remainingNotiCount);
            BadgeUtils.showBadge(mContext, remainingNotiCount);
        } else if (remainingNotiCount == 0) {
            NotificationUtils.setNotificationCountInSharedPrefs(mContext, 0);
            NotificationUtils.cancelNotification(mContext, NotificationUtils.NOTIFICATION_ID_INTEGER_ALERT);
            BadgeUtils.setBadgeCountInSharedPrefs(mContext, 0);
            BadgeUtils.showBadge(mContext, remainingNotiCount);

        } else {
            NotificationUtils.setNotificationCountInSharedPrefs(mContext, 0);
            NotificationUtils.cancelNotification(mContext, NotificationUtils.NOTIFICATION_ID_INTEGER_ALERT);
            LogUtil.e(TAG, "in handleAlertCount_NOTI_BADGE. Remaining notification count is < 0 - "
                    +remainingNotiCount+"  Setting 0 in prefs");
            BadgeUtils.setBadgeCountInSharedPrefs(mContext, 0);
            BadgeUtils.clearBadge(mContext);
        }

    }

    /**
     * Runs one database operation, chosen by EnumAsyncTask, on a worker thread, then updates the
     * UI for that operation on the main thread.
     */
    public class AsyncGetData extends AsyncTask<Void, Void, Object> {

        private EnumAsyncTask mEnumAsyncTask;
        private Tractor selectedTractor;
        private String mSelectedAlertType;

        public AsyncGetData(EnumAsyncTask enumAsyncTask, String mySelectedAlert) {
            mEnumAsyncTask = enumAsyncTask;
            mSelectedAlertType= mySelectedAlert;
            // The tractor is captured at construction, so later changes to mSelectedTractor do not
            // affect a task that already exists.
            selectedTractor = mSelectedTractor;
        }

        @Override
        public Object doInBackground(Void... voids) {
            // Any exception below is logged and leaves this result null.
            Object object = null;
            try {
                switch (mEnumAsyncTask) {
                    case GET_ALERT_LIST_FOR_MACHINE:
                        // Writes the shared list field directly from the worker thread; the
                        // adapter is only attached to it once onPostExecute runs.
                        mAlertTractorListForMachineByType = mAlertDBUtilsTractor.getAlertsOfMachineByType(selectedTractor,
                                mSelectedAlertType);
                        object = mAlertTractorListForMachineByType;
                        break;

                    case UPDATE_ALERT_AS_SEEN_IN_DB:
                        // This case reads the activity's alert type field rather than the
                        // constructor argument. showAlertLogList passes that same field, so the
                        // two agree.
                        mUpdatedAlertCount = mAlertDBUtilsTractor.updateAllAlertAsSeenByTypeForMachine(selectedTractor,
                                mSelectedAlertTypeOnAlertScreen);
                        LogUtil.v(TAG, "in doInBackground UPDATE_ALERT_AS_SEEN_IN_DB. mUpdatedAlertCount: " + mUpdatedAlertCount);
                        object = mUpdatedAlertCount;
                        break;

                    case CLEAR_ALERTS_FOR_MACHINE_OF_TYPE:
                        LogUtil.v(TAG, "in doInBackground CLEAR_ALERTS_FOR_MACHINE_OF_TYPE");
                        // Passes the loaded in-memory list to clearAlerts; whatever that returns
                        // becomes the task result.
                        object = mAlertDBUtilsTractor.clearAlerts(mAlertTractorListForMachineByType);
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
                case GET_ALERT_LIST_FOR_MACHINE:
                    showAlertLogList();
                    break;
                case UPDATE_ALERT_AS_SEEN_IN_DB:
                    // The count boxed as an Object in doInBackground is unboxed back to an int
                    // here.
                    mUpdatedAlertCount = (int) object;
                    LogUtil.v(TAG, "in onPostExecute UPDATE_ALERT_AS_SEEN_IN_DB");
                    handleAlertCount_NOTI_BADGE(mUpdatedAlertCount);
                    break;

                case CLEAR_ALERTS_FOR_MACHINE_OF_TYPE:
                    LogUtil.v(TAG, "in onPostExecute CLEAR_ALERTS_FOR_MACHINE_OF_TYPE");
                    // If the list still has entries, it is rendered again, which also re-runs the
                    // seen-update; otherwise the cleared message is shown.
                    if (mAlertTractorListForMachineByType != null && mAlertTractorListForMachineByType.size() > 0) {
                        LogUtil.e(TAG, "in onPostExecute CLEAR_ALERTS_FOR_MACHINE_OF_TYPE. in mAlertTractorListForMachineByType.size() > 0");
                        showAlertLogList();
                    } else {
                        showErrMsg(mContext.getString(R.string.alerts_cleared));
                    }
                    break;
            }
        }
    }

    /**
     * The adapter is set from the list as loaded, and only then is the seen-update started, so
     * that update runs once for each non-empty render.
     */
    private void showAlertLogList() {
        if (mAlertTractorListForMachineByType != null && mAlertTractorListForMachineByType.size() > 0) {
            LogUtil.v(TAG, "in showAlertLogList. in if");
            AlertListAdapter mAlertListAdapter = new AlertListAdapter();
            mListViewAlert.setAdapter(mAlertListAdapter);
            //update in DB and reset global notification and badge count
             new AsyncGetData(EnumAsyncTask.UPDATE_ALERT_AS_SEEN_IN_DB, mSelectedAlertTypeOnAlertScreen).execute();
        } else {
            LogUtil.v(TAG, "No alerts! in showAlertLogList. in else");
            showErrMsg(mContext.getString(R.string.no_alert_msg));
            // With no alerts, the included header layout is hidden and only the message remains.
            findViewById(R.id.heder_layout_included).setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Selects which branch AsyncGetData runs in both doInBackground and onPostExecute.
     */
    public enum EnumAsyncTask {
        GET_ALERT_LIST_FOR_MACHINE,
        UPDATE_ALERT_AS_SEEN_IN_DB,
        CLEAR_ALERTS_FOR_MACHINE_OF_TYPE;
    }

    /**
     * Caches the labels and views; it must run after mContext is set.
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
         mSelectedTractorFromAlert = ETController.SELECTED_TRACTOR_FROM_ALERT_TAB;

        // The listener reads mSelectedTractor at click time, so it sees the value onCreate assigns
        // after inItUi returns. With no tractor or no phone number, a tap does nothing.
        imgCallCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectedTractor != null) {
                    phoneNoToCall = mSelectedTractor.getCust_phone_no();
                    if (phoneNoToCall != null) {
                        checkCallPermission();
                    }
                }
            }
        });

    }

    private void setHeader(String mSelectedAlertTypeOnAlertScreen) {
        // The header text is derived from the type key by AlertTractor.
        mTvHeader.setText(AlertTractor.getAlertMessageToShowHeader(mContext, mSelectedAlertTypeOnAlertScreen));
    }


    /**
     * Reads the shared alert list directly rather than holding its own copy, so that list must be
     * non-null while the adapter is attached. showAlertLogList only attaches it when the list is
     * non-empty.
     */
    public class AlertListAdapter extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /**
         * These row view references are fields overwritten on every getView call, so each is valid
         * only within that call.
         */
        private TextView tv_sr_no;
        private TextView tv_date;
        private TextView tv_time;
        private TextView tv_alert_status;
        private TextView tv_home_meter;
        /**
         * Stored dates are parsed with the compact day-month-year pattern and redisplayed with
         * dashes. SimpleDateFormat is not thread-safe, and here both formats are used only from
         * getView on the main thread.
         */
        private SimpleDateFormat sDFDATE_FORMAT = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
        private SimpleDateFormat sDFDATE_FORMAT_TO_DISPLAY = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        @Override
        public int getCount() {
            return mAlertTractorListForMachineByType.size();
        }

        @Override
        public AlertTractor getItem(int i) {
            return mAlertTractorListForMachineByType.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the ID, so IDs do not stay stable if the list changes.
            return i;
        }

        /**
         * convertView is never reused; each call inflates a fresh row. It uses the silver layout
         * when seen_status is the string "0" and the plain layout otherwise.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            AlertTractor alertTractor = mAlertTractorListForMachineByType.get(pos);
            View viewRow = null;

                if( String.valueOf(0).equalsIgnoreCase(alertTractor.getSeen_status())){
                    LogUtil.v(TAG, "in if unseen event");
                    viewRow = inflater.inflate(R.layout.alert_log_list_row_silver, mListViewAlert, false);
                }else{
                    LogUtil.v(TAG, "in else unseen event");
                    viewRow = inflater.inflate(R.layout.alert_log_list_row, mListViewAlert, false);
            }

            tv_sr_no = (TextView) viewRow.findViewById(R.id.tv_sr_no);
            tv_date = (TextView) viewRow.findViewById(R.id.tv_date);
            tv_time = (TextView) viewRow.findViewById(R.id.tv_time);
            tv_home_meter = (TextView) viewRow.findViewById(R.id.tv_home_meter);

            tv_alert_status = (TextView) viewRow.findViewById(R.id.tv_alert_status);

            String sFormatedDate = null;
            String sTime = null;
            try{
                Date date1 = sDFDATE_FORMAT.parse(alertTractor.getDate());
                sFormatedDate = sDFDATE_FORMAT_TO_DISPLAY.format(date1);
              }catch(Exception e){
                e.printStackTrace();
            }
            // A parse failure leaves sFormatedDate null, so the raw stored date string is shown
            // instead.
            if(TextUtils.isEmpty(sFormatedDate)){
                tv_date.setText(alertTractor.getDate());
            }else{
                tv_date.setText(sFormatedDate);
            }



            try {
                // If the conversion throws, sTime stays null and the time cell is given null,
                // which a TextView shows as empty.
                sTime = DateTimeUtils.convertTo12HourTimeFormat(alertTractor.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The serial number is one-based: position 0 shows 1.
            tv_sr_no.setText(String.valueOf(pos + 1));
            tv_time.setText(sTime);

            tv_home_meter.setText(alertTractor.getHour_meter_value());
            LogUtil.v(TAG, "in getView(). HourMeterValue: " + alertTractor.getHour_meter_value());

            // On the SIM tamper screen, only rows whose own type is sim_card_tamper get a status
            // text. Status 0 reads as the active SIM label and any other value as deactivated;
            // other rows keep whatever text the layout defines.
            if ("sim_card_tamper".equalsIgnoreCase(mSelectedAlertTypeOnAlertScreen)) {
                if ("sim_card_tamper".equalsIgnoreCase(alertTractor.getAlert_type())) {

                    if (alertTractor.getAlert_status() == 0) {
                        tv_alert_status.setText(activeSimCard);
                    } else {
                        tv_alert_status.setText(deActiveSimCard);
                    }
                }
            } else  if ("service_due".equalsIgnoreCase(mSelectedAlertTypeOnAlertScreen)) {

                // For service_due, status 0 means done and any other value means due.
                if (alertTractor.getAlert_status() == 0) {
                    tv_alert_status.setText(mServiceDoneStr);
                } else {
                    tv_alert_status.setText(mServiceDueStr);
                }
            } else {

                // All remaining types are mapped to the active or deactivated label through
                // isAlertActive.
                if (isAlertActive(alertTractor)) {
                    tv_alert_status.setText(activeLabel);
                } else {
                    tv_alert_status.setText(deActivatedLabel);
                }
            }
            return viewRow;
        }

        /**
         * Each type defines which status value means active: gps_antena_tampered when it is 0, and
         * the oil pressure, coolant temperature and service_due types when it is 1. Any other type
         * yields false, so its rows read as deactivated.
         */
        private boolean isAlertActive(AlertTractor alertTractor) {
             boolean isActive = false;
            if ("gps_antena_tampered".equalsIgnoreCase(mSelectedAlertTypeOnAlertScreen)) {
                if (alertTractor.getAlert_status() == 0) {
                    isActive = true;
                } else {
                    isActive = false;
                }
            } else if ("engine_oil_pressure_low".equalsIgnoreCase(mSelectedAlertTypeOnAlertScreen)) {
                if (1 == alertTractor.getAlert_status()) {
                    isActive = true;
                } else {
                    isActive = false;
                }
            }
            else if ("engine_coolant_temperature_high".equalsIgnoreCase(mSelectedAlertTypeOnAlertScreen)) {
                if (1 == alertTractor.getAlert_status()) {
                    isActive = true;
                } else {
                    isActive = false;
                }
            } else if ("service_due".equalsIgnoreCase(mSelectedAlertTypeOnAlertScreen)) {
                if (1 == alertTractor.getAlert_status()) {
                    isActive = true;
                } else {
                    isActive = false;
                }
            }

            return isActive;
        }

    }

    /**
     * Sets and shows the message text without hiding the list view.
     */
    private void showErrMsg(String errMsg) {
        mTvShowMsg.setText(errMsg);
        mTvShowMsg.setVisibility(View.VISIBLE);


    }
}
