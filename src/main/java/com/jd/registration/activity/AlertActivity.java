/*
 * Shows the alert status of one customer's tractors and combines: a side drawer lists each machine
 * with its unseen-alert count, and five tiles show a red or green image and an unseen count per
 * alert type for the machine picked in the drawer. onCreate looks up the customer from an intent
 * extra, then AsyncGetData tasks read the machine lists and the per-machine unseen alerts in the
 * background and fill the drawer in onPostExecute. Picking a drawer row stores the machine, sets
 * IS_TRACTOR_SELECTED and queues per-type queries whose results drive the setAlertCount and
 * setImages methods. Tapping a tile opens a log screen for that alert type, and returning from it,
 * a new intent or a local broadcast runs the queries again. All loaded data lives in activity
 * fields that background tasks write and the main thread reads.
 */
package com.jd.registration.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.AlertDBUtilsCombine;
import com.jd.registration.database.AlertDBUtilsTractor;
import com.jd.registration.database.CombineDBUtils;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.AlertCombine;
import com.jd.registration.model.AlertTractor;
import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlertActivity extends AppCompatActivity {

    /**
     * Log tag shared by the activity and its inner classes, so their log lines all carry the
     * activity's simple name.
     */
    private static String TAG = AlertActivity.class.getSimpleName();
    /**
     * Extra key under which a tile click sends the per-type count map of the shown machine to the
     * log activity.
     */
    public static final String KEY_HASH_MAP = "KEY_HASH_MAP";
    /**
     * Customer looked up in onCreate from the id extra; its name heads the header text and its
     * phone number is dialed from the call icon.
     */
    private Customer mSelectedCustomerFromTab;
    /**
     * Set only by a tractor drawer click and null until then. Picking a combine does not clear it,
     * so both selections can be non-null at once; IS_TRACTOR_SELECTED decides which one the tiles
     * use.
     */
    private Tractor mSelectedTractor;
    /**
     * Set only by a combine drawer click and null until then; kept when a tractor is picked later.
     */
    private Combine mSelectedCombine;
    private DrawerLayout mDrawerLayoutAlert;
    /**
     * The drawer panel that holds both list views; opening, closing and the open test all target
     * this view.
     */
    private RelativeLayout mDrawerLlAlert;
    private ListView mDrawerListViewAlertTractor;
    private ListView mDrawerListViewAlertCombine;
    /**
     * Tile images shared by both machine types: the tractor and combine image setters write the
     * same five views.
     */
    private ImageView imgEngOilPresLow, imgEngCoolTempHigh, imgGpsAntennaTampered, imgServiceDue, imgSimCardRemove;
    /**
     * Count badges shared by both machine types, one per alert type, hidden when the count is
     * zero.
     */
    private TextView tvEngOilPresLow, tvEngCoolTempHigh, tvGpsAntenaTampered, tvServiceDue, tvSimCardRemove;
    private Context mContext;
    private Activity mActivity;
    private TextView mTvShowMsg, mTvHeader;
    /**
     * Written on a background thread by GET_TRACTOR_LIST_OF_CUST; null until that task ends, and
     * still null if its query throws.
     */
    private ArrayList<Tractor> mTractorListOfCust;
    /**
     * Written on a background thread by GET_COMBINE_LIST_OF_CUST; null until that task ends, and
     * still null if its query throws.
     */
    private ArrayList<Combine> mCombineListOfCust;
    private TractorDBUtils mTractorDBUtils;
    private CombineDBUtils mCombineDBUtils;
    private AlertDBUtilsTractor mAlertDBUtilsTractor;
    private AlertDBUtilsCombine mAlertDBUtilsCombine;
    /**
     * Unseen alerts of each tractor of the customer, keyed by the tractor objects. The list sizes
     * are copied onto those tractors as the counts the drawer rows show, and isNeedToShowDrawer
     * scans it on back press.
     */
    private HashMap<Tractor, ArrayList<AlertTractor>> mHashMap_Tractor_UnseenAlertList;
    private HashMap<Combine, ArrayList<AlertCombine>> mHashMap_Combine_UnseenAlertList;
    /**
     * Latest alert of each alert type for the shown tractor, keyed by the alert-type string; its
     * status picks the red or green tile image.
     */
    private HashMap<String, AlertTractor> mHashMap_AlertType_LatestAlertTractor;
    private HashMap<String, AlertCombine> mHashMap_AlertType_LatestAlertCombine;
    /**
     * Unseen alerts of each type for the shown tractor, keyed by the alert-type string; list sizes
     * become the badge counts.
     */
    private HashMap<String, ArrayList<AlertTractor>> mHashMap_AlertType_UnseenAlertListTractor;
    private HashMap<String, ArrayList<AlertCombine>> mHashMap_AlertType_UnseenAlertListCombine;
    /**
     * Rebuilt by each setAlertCountTractor call with an entry for every one of the five type keys,
     * 0 where there are no unseen alerts, and sent as a Serializable extra to the tractor log
     * activity.
     */
    private HashMap<String, Integer> mHashMap_AlertType_AlertCountTractor;
    private HashMap<String, Integer> mHashMap_AlertType_AlertCountCombine;
    /**
     * Captured when the call icon is tapped and read by continueCall, which may run later from
     * onRequestPermissionsResult.
     */
    private String phoneNoToCall;
    /**
     * Set on return from a log activity so that the drawer does not pop up; cleared by whichever
     * drawer adapter setup runs next.
     */
    private boolean FLAG_CAME_BACK_FROM_LOG_ACTIVITY = false;
    /**
     * Starts true and is set false at the end of onCreate.
     */
    private boolean NEED_SHOW_DRAWER = true;
    private Dialog custDialogRequirePermission;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    /**
     * Set when the tractor query yields no tractors; together with FLAG_COMBINE_LIST_EMPTY it
     * decides that the no-machine message is shown.
     */
    private boolean FLAG_TRACTOR_LIST_EMPTY = false;
    private boolean FLAG_COMBINE_LIST_EMPTY = false;
    /**
     * True after a tractor row is clicked, false after a combine row, and false before any click.
     * It picks which machine type the tile clicks open and which per-type refresh may run.
     */
    private boolean IS_TRACTOR_SELECTED;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_activity_layout);
        LogUtil.i(TAG, "in onCreate");
        mContext = this;
        mActivity = this;
        // The caller must pass the customer id under
        // Constants.KEY_SELECTED_CUSTOMER_ID_FROM_ALERT_TAB.
        Bundle bundle = getIntent().getExtras();
        String selectedCustomerId = bundle.getString(Constants.KEY_SELECTED_CUSTOMER_ID_FROM_ALERT_TAB);
        mSelectedCustomerFromTab = CustomerDBUtils.getInstance(mContext).getCustomerByID(selectedCustomerId);
        if (null == mSelectedCustomerFromTab) {
            LogUtil.e(TAG, "in onCreate. mSelectedCustomerFromTab null, so finishing");
            finish();
        }
        // initUi must run first: it finds the drawer layout and the DB helpers that the drawer
        // setup and the background tasks use, and createToolbar must set the action bar before the
        // drawer toggle enables the home button on it.
        initUi();
        createToolbar();
        inItActionBarDrawer();
        // getting list of ALL machines of Cust. list used in drawer, click in drawer also show data of selected machine
        new AsyncGetData(EnumAsyncTask.GET_TRACTOR_LIST_OF_CUST).execute();
        // AsyncTask.execute() runs tasks one at a time in the order they were queued, so the
        // tractor list is read before the combine list. Each list's unseen-alert query is queued
        // only from that list task's onPostExecute, after the list field has been set.
        new AsyncGetData(EnumAsyncTask.GET_COMBINE_LIST_OF_CUST).execute();
        NEED_SHOW_DRAWER = false;
    }

    /**
     * Refreshes both machine types. Each refresh always re-reads the per-machine unseen lists and
     * reads per-type data only for the machine shown.
     */
    private BroadcastReceiver mAlertAddReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compared case-insensitively; onResume registers for the same action string.
            if ("jd.registration.alert_added_action".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() in BroadcastReceiver. intent: " + intent);
                getAlertsForTractorAndShow();
                getAlertsForCombineAndShow();
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    private void inItActionBarDrawer() {
        LogUtil.i(TAG, "in inItActionBarDrawer");
        try {
            // Opening or closing the drawer invalidates the options menu so that it is rebuilt for
            // the new drawer state.
            mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayoutAlert, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();
                }
            };
            // Registering the toggle as a drawer listener lets the home icon follow the drawer as
            // it slides; onPostCreate then syncs the icon once.
            mDrawerLayoutAlert.addDrawerListener(mActionBarDrawerToggle);
            // The action bar is null unless createToolbar has already set the toolbar.
            if (null != getSupportActionBar()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            } else {
                LogUtil.e(TAG, "in enableActionBarIconForDrawerClose. getSupportActionBar() null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "in inItActionBarDrawer. got exception: " + e.getMessage());
        }
    }

    private void createToolbar() {
        LogUtil.i(TAG, "in createToolbar");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtil.i(TAG, "in onOptionsItemSelected");
        // any menu item, the home button included, toggles the drawer
        if (mDrawerLayoutAlert.isDrawerOpen(mDrawerLlAlert)) {
            hideDrawer();
        } else {
            showDrawer();
        }
        // The toggle is not asked to handle the item and the method returns the superclass result
        // rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle's icon in line with the drawer's open or closed state once the
        // activity's state is restored; needs the toggle built in onCreate.
        mActionBarDrawerToggle.syncState();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.i(TAG, "in onNewIntent");
        // The customer is not read again from the new intent; both machine types are refreshed for
        // the customer already shown.
        getAlertsForTractorAndShow();
        getAlertsForCombineAndShow();
    }

    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "in onBackPressed");
        // With the drawer open, back goes to the default handling, which leaves the screen. With
        // it closed, back first opens the drawer if another machine has unseen alerts, e.g.
        // tractor A shown and tractor B with 2 unseen alerts opens the drawer, and leaves only
        // when no such machine exists.
        if (mDrawerLayoutAlert.isDrawerOpen(mDrawerLlAlert)) {
            super.onBackPressed();
        } else {
            if (isNeedToShowDrawer()) {
                showDrawer();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Returns true as soon as one machine other than the selected one of its type has a non-empty
     * unseen list; if no machine of a type is selected, every machine of that type counts.
     * Example: tractors A (3 unseen, selected) and B (0), no combines loaded, gives false; B with
     * 1 gives true.
     */
    private boolean isNeedToShowDrawer() {
        LogUtil.i(TAG, "in isNeedToShowDrawer");
        boolean shouldOpenDrawer = false;
        try {
            // The map is null until the first unseen-alert query for tractors has finished, in
            // which case tractors are skipped.
            if (null != mHashMap_Tractor_UnseenAlertList) {
                LogUtil.i(TAG, "in isNeedToShowDrawer. in if(null != mHashMap_Tractor_UnseenAlertList)");
                for (Map.Entry<Tractor, ArrayList<AlertTractor>> entry : mHashMap_Tractor_UnseenAlertList.entrySet()) {
                    Tractor tractorKey = entry.getKey();
                    if (null == mSelectedTractor) {
                        LogUtil.i(TAG, "in isNeedToShowDrawer. mSelectedTractor null");
                        ArrayList<AlertTractor> logsList = entry.getValue();
                        if (null != logsList && logsList.size() > 0) {
                            shouldOpenDrawer = true;
                            return shouldOpenDrawer;
                        }
                    } else if (!(tractorKey.equals(mSelectedTractor))) {
                        LogUtil.i(TAG, "in isNeedToShowDrawer. mSelectedTractor not null and for diff tractor");
                        ArrayList<AlertTractor> logsList = entry.getValue();
                        if (null != logsList && logsList.size() > 0) {
                            shouldOpenDrawer = true;
                            return shouldOpenDrawer;
                        }
                    }
                }
            }
            // Combines are checked only when no tractor made the method return early.
            if (null != mHashMap_Combine_UnseenAlertList) {
                LogUtil.i(TAG, "in isNeedToShowDrawer. in if(null != mHashMap_Combine_UnseenAlertList)");
                for (Map.Entry<Combine, ArrayList<AlertCombine>> entry : mHashMap_Combine_UnseenAlertList.entrySet()) {
                    Combine combineKey = entry.getKey();
                    if (null == mSelectedCombine) {
                        LogUtil.i(TAG, "in isNeedToShowDrawer. mSelectedCombine null");
                        ArrayList<AlertCombine> logsList = entry.getValue();
                        if (null != logsList && logsList.size() > 0) {
                            shouldOpenDrawer = true;
                            return shouldOpenDrawer;
                        }
                    } else if (!(combineKey.equals(mSelectedCombine))) {
                        LogUtil.i(TAG, "in isNeedToShowDrawer. mSelectedCombine not null and for diff combine");
                        ArrayList<AlertCombine> logsList = entry.getValue();
                        if (null != logsList && logsList.size() > 0) {
                            shouldOpenDrawer = true;
                            return shouldOpenDrawer;
                        }
                    }
                }
            }
            LogUtil.i(TAG, "in isNeedToShowDrawer. after both ifs");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shouldOpenDrawer;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // LocalBroadcastManager delivers on the main thread, so onReceive may queue tasks
            // directly. The action string must match the one checked in mAlertAddReceiver. It is
            // removed first so that it is registered once.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlertAddReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(mAlertAddReceiver, new IntentFilter("jd.registration.alert_added_action"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAlertsForTractorAndShow() {
        LogUtil.i(TAG, "in getAlertsForTractorAndShow");
        // The per-tractor unseen lists and the drawer counts are refreshed whether or not a
        // tractor is shown.
        new AsyncGetData(EnumAsyncTask.GET_UNSEEN_ALERT_LIST_FOR_TRACTOR_LIST).execute();
        // Per-type counts and images are read only for a selected tractor that is shown, as both
        // types write the same tiles. Otherwise only the drawer counts are refreshed.
        if (null != mSelectedTractor && IS_TRACTOR_SELECTED) {
            new AsyncGetData(EnumAsyncTask.GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_TRACTOR).execute();
            new AsyncGetData(EnumAsyncTask.GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_TRACTOR).execute();
        } else {
            LogUtil.w(TAG, "in getAlertsForTractorAndShow. GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_TRACTOR & " +
                    "GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_TRACTOR not called as mSelectedTractor null or not shown");
        }
    }

    private void getAlertsForCombineAndShow() {
        LogUtil.i(TAG, "in getAlertsForCombineAndShow");
        // The per-combine unseen lists and the drawer counts are refreshed whether or not a
        // combine is shown.
        new AsyncGetData(EnumAsyncTask.GET_UNSEEN_ALERT_LIST_FOR_COMBINE_LIST).execute();
        // Per-type counts and images are read only for a selected combine that is shown.
        // Otherwise only the drawer counts are refreshed.
        if (null != mSelectedCombine && !IS_TRACTOR_SELECTED) {
            new AsyncGetData(EnumAsyncTask.GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_COMBINE).execute();
            new AsyncGetData(EnumAsyncTask.GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_COMBINE).execute();
        } else {
            LogUtil.w(TAG, "in getAlertsForCombineAndShow. GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_COMBINE & " +
                    "GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_COMBINE not called as mSelectedCombine null or not shown");
        }
    }

    /**
     * Only shows the message; hiding the main layout is left to the caller.
     */
    private void showErrMsg(String msg) {
        mTvShowMsg.setText(msg);
        mTvShowMsg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, " in onActivityResult");
        switch (requestCode) {
            case Constants.REQUEST_CODE_SHOW_LOG_TRACTOR:
                // Set before the refresh so that the drawer adapter setup run by the queued task
                // sees it and does not open the drawer.
                FLAG_CAME_BACK_FROM_LOG_ACTIVITY = true;
                LogUtil.i(TAG, " in onActivityResult. in REQUEST_CODE_SHOW_LOG_TRACTOR casse");
                hideDrawer();
                getAlertsForTractorAndShow();
                break;
            case Constants.REQUEST_CODE_SHOW_LOG_COMBINE:
                FLAG_CAME_BACK_FROM_LOG_ACTIVITY = true;
                LogUtil.i(TAG, " in onActivityResult. in REQUEST_CODE_SHOW_LOG_COMBINE case");
                hideDrawer();
                getAlertsForCombineAndShow();
                break;
            default:
                break;
        }
    }

    /**
     * A new adapter instance is set on each call, so the list redraws from the current
     * mTractorListOfCust and the unseen counts stored on its tractors. Both the unseen map and the
     * list must be non-null; otherwise only an error is logged and the old adapter stays.
     */
    public void initializeDrawerAdapterTractor() {
        LogUtil.i(TAG, "in initializeDrawerAdapterTractor");
        if (null != mHashMap_Tractor_UnseenAlertList && null != mTractorListOfCust) {
            final BaseAdapter DrawerListAdapter = new AlertDrawerHashMapAdapterTractor(mContext);
            mDrawerListViewAlertTractor.setAdapter(DrawerListAdapter);
            DrawerListAdapter.notifyDataSetChanged();
            // FLAG_CAME_BACK_FROM_LOG_ACTIVITY is shared by both adapter setups, so whichever runs
            // first after a return consumes it.
            if (!FLAG_CAME_BACK_FROM_LOG_ACTIVITY) { // if came back from log activity drawer will not show
                if (NEED_SHOW_DRAWER) {
                    showDrawer();
                }
            } else {
                FLAG_CAME_BACK_FROM_LOG_ACTIVITY = false;
            }
        } else {
            LogUtil.e(TAG, "in initializeDrawerAdapterTractor. mHashMap_Tractor_UnseenAlertList is " +
                    "null or mTractorListOfCust is null");
        }
    }

    /**
     * Same flow as the tractor setup, with the two null checks split so that each logs its own
     * message.
     */
    public void initializeDrawerAdapterCombine() {
        LogUtil.i(TAG, "in initializeDrawerAdapterCombine");
        if (null != mHashMap_Combine_UnseenAlertList) {
            if (null != mCombineListOfCust) {
                final BaseAdapter DrawerListAdapter = new AlertDrawerHashMapAdapterCombine(mContext);
                mDrawerListViewAlertCombine.setAdapter(DrawerListAdapter);
                DrawerListAdapter.notifyDataSetChanged();
                if (!FLAG_CAME_BACK_FROM_LOG_ACTIVITY) { // if came back from log activity drawer will not show
                    if (NEED_SHOW_DRAWER) {
                        showDrawer();
                    }
                } else {
                    FLAG_CAME_BACK_FROM_LOG_ACTIVITY = false;
                }
            } else {
                LogUtil.e(TAG, "in initializeDrawerAdapterCombine. mCombineListOfCust is null");
            }
        } else {
            LogUtil.e(TAG, "in initializeDrawerAdapterCombine. mHashMap_Combine_UnseenAlertList is null");
        }
    }

    /**
     * For each of the five alert-type keys, takes the size of the shown tractor's unseen list,
     * stores it in a fresh count map and shows it on the badge, hiding the badge when it is zero.
     * Example: service_due with 2 unseen alerts and no sim_card_tamper entry gives service_due=2
     * with badge "2" and sim_card_tamper=0 with the badge hidden. Needs
     * mHashMap_AlertType_UnseenAlertListTractor non-null, which onPostExecute checks.
     */
    private void setAlertCountTractor() {
        LogUtil.i(TAG, "in setAlertCountTractor");
        // The old map is replaced rather than cleared, so a map already put into a log intent is
        // not changed afterwards.
        mHashMap_AlertType_AlertCountTractor = new HashMap<String, Integer>(AlertTractor.alertTypeArray.length);
        int alertCount = 0;
        ArrayList<AlertTractor> alertTractorList = mHashMap_AlertType_UnseenAlertListTractor.get("engine_oil_pressure_low");
        if (null != alertTractorList) {
            LogUtil.i(TAG, "in setAlertCountTractor. in if(null != alertTractorList)");
            alertCount = alertTractorList.size();
            mHashMap_AlertType_AlertCountTractor.put("engine_oil_pressure_low", alertCount);
            if (alertCount > 0) {
                tvEngOilPresLow.setText(String.valueOf(alertCount));
                tvEngOilPresLow.setVisibility(View.VISIBLE);
            } else {
                tvEngOilPresLow.setVisibility(View.INVISIBLE);
            }
        } else {
            LogUtil.i(TAG, "in setAlertCountTractor. in else of (null != alertTractorList)");
            mHashMap_AlertType_AlertCountTractor.put("engine_oil_pressure_low", 0);
            tvEngOilPresLow.setVisibility(View.INVISIBLE);
        }
        ArrayList<AlertTractor> alertTractorList_1 = mHashMap_AlertType_UnseenAlertListTractor.get("engine_coolant_temperature_high");
        if (null != alertTractorList_1) {
            alertCount = alertTractorList_1.size();
            mHashMap_AlertType_AlertCountTractor.put("engine_coolant_temperature_high", alertCount);
            if (alertCount > 0) {
                tvEngCoolTempHigh.setText(String.valueOf(alertCount));
                tvEngCoolTempHigh.setVisibility(View.VISIBLE);
            } else {
                tvEngCoolTempHigh.setVisibility(View.INVISIBLE);
            }
        } else {
            mHashMap_AlertType_AlertCountTractor.put("engine_coolant_temperature_high", 0);
            tvEngCoolTempHigh.setVisibility(View.INVISIBLE);
        }
        ArrayList<AlertTractor> alertTractorList_2 = mHashMap_AlertType_UnseenAlertListTractor.get("gps_antena_tampered");
        if (null != alertTractorList_2) {
            alertCount = alertTractorList_2.size();
            mHashMap_AlertType_AlertCountTractor.put("gps_antena_tampered", alertCount);
            if (alertCount > 0) {
                tvGpsAntenaTampered.setText(String.valueOf(alertCount));
                tvGpsAntenaTampered.setVisibility(View.VISIBLE);
            } else {
                tvGpsAntenaTampered.setVisibility(View.INVISIBLE);
            }
        } else {
            mHashMap_AlertType_AlertCountTractor.put("gps_antena_tampered", 0);
            tvGpsAntenaTampered.setVisibility(View.INVISIBLE);
        }
        ArrayList<AlertTractor> alertTractorList_3 = mHashMap_AlertType_UnseenAlertListTractor.get("service_due");
        if (null != alertTractorList_3) {
            alertCount = alertTractorList_3.size();
            mHashMap_AlertType_AlertCountTractor.put("service_due", alertCount);
            if (alertCount > 0) {
                tvServiceDue.setText(String.valueOf(alertCount));
                tvServiceDue.setVisibility(View.VISIBLE);
            } else {
                tvServiceDue.setVisibility(View.INVISIBLE);
            }
        } else {
            mHashMap_AlertType_AlertCountTractor.put("service_due", 0);
            tvServiceDue.setVisibility(View.INVISIBLE);
        }
        ArrayList<AlertTractor> alertTractorList_4 = mHashMap_AlertType_UnseenAlertListTractor.get("sim_card_tamper");
        // A missing list and an empty list both give a count of 0, and both branches store the
        // count, so the map always has this key.
        alertCount = (null != alertTractorList_4) ? alertTractorList_4.size() : 0;
        if (alertCount > 0) {
            mHashMap_AlertType_AlertCountTractor.put("sim_card_tamper", alertCount);
            tvSimCardRemove.setText(String.valueOf(alertCount));
            tvSimCardRemove.setVisibility(View.VISIBLE);
        } else {
            mHashMap_AlertType_AlertCountTractor.put("sim_card_tamper", alertCount);
            tvSimCardRemove.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same rules as setAlertCountTractor, writing the same five badges, so whichever machine type
     * was set last is what the tiles show.
     */
    private void setAlertCountCombine() {
        LogUtil.i(TAG, "in setAlertCountCombine");
        // Built fresh each call for the same reason as the tractor map: a map already sent in a
        // log intent is left as it was.
        mHashMap_AlertType_AlertCountCombine = new HashMap<String, Integer>(AlertCombine.alertTypeArray.length);
        int alertCount = 0;
        ArrayList<AlertCombine> alertCombineList = mHashMap_AlertType_UnseenAlertListCombine.get("engine_oil_pressure_low");
        if (null != alertCombineList) {
            alertCount = alertCombineList.size();
            mHashMap_AlertType_AlertCountCombine.put("engine_oil_pressure_low", alertCount);
            if (alertCount > 0) {
                tvEngOilPresLow.setText(String.valueOf(alertCount));
                tvEngOilPresLow.setVisibility(View.VISIBLE);
            } else {
                tvEngOilPresLow.setVisibility(View.INVISIBLE);
            }
        } else {
            mHashMap_AlertType_AlertCountCombine.put("engine_oil_pressure_low", 0);
            tvEngOilPresLow.setVisibility(View.INVISIBLE);
        }
        ArrayList<AlertCombine> alertCombineList_1 = mHashMap_AlertType_UnseenAlertListCombine.get("engine_coolant_temperature_high");
        if (null != alertCombineList_1) {
            alertCount = alertCombineList_1.size();
            mHashMap_AlertType_AlertCountCombine.put("engine_coolant_temperature_high", alertCount);
            if (alertCount > 0) {
                tvEngCoolTempHigh.setText(String.valueOf(alertCount));
                tvEngCoolTempHigh.setVisibility(View.VISIBLE);
            } else {
                tvEngCoolTempHigh.setVisibility(View.INVISIBLE);
            }
        } else {
            mHashMap_AlertType_AlertCountCombine.put("engine_coolant_temperature_high", 0);
            tvEngCoolTempHigh.setVisibility(View.INVISIBLE);
        }
        ArrayList<AlertCombine> alertCombineList_2 = mHashMap_AlertType_UnseenAlertListCombine.get("gps_antena_tampered");
        if (null != alertCombineList_2) {
            alertCount = alertCombineList_2.size();
            mHashMap_AlertType_AlertCountCombine.put("gps_antena_tampered", alertCount);
            if (alertCount > 0) {
                tvGpsAntenaTampered.setText(String.valueOf(alertCount));
                tvGpsAntenaTampered.setVisibility(View.VISIBLE);
            } else {
                tvGpsAntenaTampered.setVisibility(View.INVISIBLE);
            }
        } else {
            mHashMap_AlertType_AlertCountCombine.put("gps_antena_tampered", 0);
            tvGpsAntenaTampered.setVisibility(View.INVISIBLE);
        }
        ArrayList<AlertCombine> alertCombineList_3 = mHashMap_AlertType_UnseenAlertListCombine.get("service_due");
        if (null != alertCombineList_3) {
            alertCount = alertCombineList_3.size();
            mHashMap_AlertType_AlertCountCombine.put("service_due", alertCount);
            if (alertCount > 0) {
                tvServiceDue.setText(String.valueOf(alertCount));
                tvServiceDue.setVisibility(View.VISIBLE);
            } else {
                tvServiceDue.setVisibility(View.INVISIBLE);
            }
        } else {
            mHashMap_AlertType_AlertCountCombine.put("service_due", 0);
            tvServiceDue.setVisibility(View.INVISIBLE);
        }
        ArrayList<AlertCombine> alertCombineList_4 = mHashMap_AlertType_UnseenAlertListCombine.get("sim_card_tamper");
        alertCount = (null != alertCombineList_4) ? alertCombineList_4.size() : 0;
        if (alertCount > 0) {
            mHashMap_AlertType_AlertCountCombine.put("sim_card_tamper", alertCount);
            tvSimCardRemove.setText(String.valueOf(alertCount));
            tvSimCardRemove.setVisibility(View.VISIBLE);
        } else {
            mHashMap_AlertType_AlertCountCombine.put("sim_card_tamper", alertCount);
            tvSimCardRemove.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This method is called to set Alert item Image According to the status.
     */
    private void setImagesTractor() {
        // For oil pressure, coolant temperature and service due, a latest alert with status 1
        // shows the red image; for GPS antenna and SIM card, status 0 shows red. Any other status,
        // or no latest alert of that type, shows green. Example: service_due with status 1 is red,
        // gps_antena_tampered with status 1 is green.
        LogUtil.i(TAG, "in setImagesTractor");
        AlertTractor alertTractor = mHashMap_AlertType_LatestAlertTractor.get("engine_oil_pressure_low");
        if (null != alertTractor) {
            if (alertTractor.getAlert_status() == 1) {
                imgEngOilPresLow.setImageResource(R.drawable.engine_oil_pressure_red);
            } else {
                imgEngOilPresLow.setImageResource(R.drawable.engine_oil_pressure_green);
            }
        } else {
            imgEngOilPresLow.setImageResource(R.drawable.engine_oil_pressure_green);
        }
        AlertTractor alertTractor_1 = mHashMap_AlertType_LatestAlertTractor.get("engine_coolant_temperature_high");
        if (null != alertTractor_1) {
            if (alertTractor_1.getAlert_status() == 1) {
                imgEngCoolTempHigh.setImageResource(R.drawable.coolant_temp_red);
            } else {
                imgEngCoolTempHigh.setImageResource(R.drawable.coolant_temp_green);
            }
        } else {
            imgEngCoolTempHigh.setImageResource(R.drawable.coolant_temp_green);
        }
        AlertTractor alertTractor_2 = mHashMap_AlertType_LatestAlertTractor.get("gps_antena_tampered");
        if (null != alertTractor_2) {
            if (alertTractor_2.getAlert_status() == 0) {
                imgGpsAntennaTampered.setImageResource(R.drawable.gps_antena_tamp_red);
            } else {
                imgGpsAntennaTampered.setImageResource(R.drawable.gps_antena_tamp_green);
            }
        } else {
            imgGpsAntennaTampered.setImageResource(R.drawable.gps_antena_tamp_green);
        }
        AlertTractor alertTractor_3 = mHashMap_AlertType_LatestAlertTractor.get("service_due");
        if (null != alertTractor_3) {
            if (alertTractor_3.getAlert_status() == 1) {
                imgServiceDue.setImageResource(R.drawable.service_due_red);
            } else {
                imgServiceDue.setImageResource(R.drawable.service_due_green);
            }
        } else {
            imgServiceDue.setImageResource(R.drawable.service_due_green);
        }
        AlertTractor alertTractor_4 = mHashMap_AlertType_LatestAlertTractor.get("sim_card_tamper");
        // Both conditions share one test: a missing alert or a status other than 0 gives the green
        // SIM image.
        if (null != alertTractor_4 && alertTractor_4.getAlert_status() == 0) {
            imgSimCardRemove.setImageResource(R.drawable.no_sim_red);
        } else {
            imgSimCardRemove.setImageResource(R.drawable.sim_green);
        }
    }

    /**
     * This method is called to set Alert item Image According to the status.
     */
    private void setImagesCombine() {
        // Applies the same status rules as setImagesTractor to the combine's latest alerts,
        // writing the same five image views.
        LogUtil.i(TAG, "in setImagesCombine");
        AlertCombine alertCombine = mHashMap_AlertType_LatestAlertCombine.get("engine_oil_pressure_low");
        if (null != alertCombine) {
            if (alertCombine.getAlert_status() == 1) {
                imgEngOilPresLow.setImageResource(R.drawable.engine_oil_pressure_red);
            } else {
                imgEngOilPresLow.setImageResource(R.drawable.engine_oil_pressure_green);
            }
        } else {
            imgEngOilPresLow.setImageResource(R.drawable.engine_oil_pressure_green);
        }
        AlertCombine alertCombine_1 = mHashMap_AlertType_LatestAlertCombine.get("engine_coolant_temperature_high");
        if (null != alertCombine_1) {
            if (alertCombine_1.getAlert_status() == 1) {
                imgEngCoolTempHigh.setImageResource(R.drawable.coolant_temp_red);
            } else {
                imgEngCoolTempHigh.setImageResource(R.drawable.coolant_temp_green);
            }
        } else {
            imgEngCoolTempHigh.setImageResource(R.drawable.coolant_temp_green);
        }
        AlertCombine alertcombine_2 = mHashMap_AlertType_LatestAlertCombine.get("gps_antena_tampered");
        if (null != alertcombine_2) {
            if (alertcombine_2.getAlert_status() == 0) {
                imgGpsAntennaTampered.setImageResource(R.drawable.gps_antena_tamp_red);
            } else {
                imgGpsAntennaTampered.setImageResource(R.drawable.gps_antena_tamp_green);
            }
        } else {
            imgGpsAntennaTampered.setImageResource(R.drawable.gps_antena_tamp_green);
        }
        AlertCombine alertCombine_3 = mHashMap_AlertType_LatestAlertCombine.get("service_due");
        if (null != alertCombine_3) {
            if (alertCombine_3.getAlert_status() == 1) {
                imgServiceDue.setImageResource(R.drawable.service_due_red);
            } else {
                imgServiceDue.setImageResource(R.drawable.service_due_green);
            }
        } else {
            imgServiceDue.setImageResource(R.drawable.service_due_green);
        }
        AlertCombine alertCombine_4 = mHashMap_AlertType_LatestAlertCombine.get("sim_card_tamper");
        if (null != alertCombine_4 && alertCombine_4.getAlert_status() == 0) {
            imgSimCardRemove.setImageResource(R.drawable.no_sim_red);
        } else {
            imgSimCardRemove.setImageResource(R.drawable.sim_green);
        }
    }

    /**
     * Runs on the background thread inside doInBackground and stores each tractor's unseen-list
     * size on the tractor object itself, which the drawer adapter later reads. Example: list [A,
     * B] and map {A: [x, y]} gives A a count of 2 and B a count of 0. A null list or map throws,
     * and the task's catch swallows it.
     */
    private void setUnseenAlertCountOfTractors() {
        LogUtil.i(TAG, "in setUnseenAlertCountOfTractors");
        for (Tractor tractor : mTractorListOfCust) {
            // Lookup by tractor object, so the map's keys must equal the entries of
            // mTractorListOfCust under equals and hashCode.
            ArrayList<AlertTractor> alertTractorList = mHashMap_Tractor_UnseenAlertList.get(tractor);
            if (null != alertTractorList) {
                LogUtil.i(TAG, "in setUnseenAlertCountOfTractors. for tractor " +
                        tractor.getSerial_no() + " alertTractorList not null. " + alertTractorList.size());
                tractor.setUnseen_alert_count(alertTractorList.size());
            } else {
                LogUtil.i(TAG, "in setUnseenAlertCountOfTractors. for tractor " +
                        tractor.getSerial_no() + " alertTractorList is null");
                tractor.setUnseen_alert_count(0);
            }
        }
    }

    /**
     * Same as setUnseenAlertCountOfTractors for combines: runs in the background, copies list
     * sizes onto the combine objects, and 0 where a combine has no list.
     */
    private void setUnseenAlertCountOfCombines() {
        LogUtil.i(TAG, "in setUnseenAlertCountOfCombines");
        for (Combine combine : mCombineListOfCust) {
            ArrayList<AlertCombine> alertCombineList = mHashMap_Combine_UnseenAlertList.get(combine);
            if (null != alertCombineList) {
                LogUtil.i(TAG, "in setUnseenAlertCountOfCombines. for combine " +
                        combine.getCust_name() + " alertCombineList not null. " + alertCombineList.size());
                combine.setUnseen_alert_count(alertCombineList.size());
            } else {
                LogUtil.i(TAG, "in setUnseenAlertCountOfCombines. for combine " +
                        combine.getCust_name() + " alertTractorList is null");
                combine.setUnseen_alert_count(0);
            }
        }
    }

    /**
     * Opens the drawer.
     */
    private void showDrawer() {
        LogUtil.i(TAG, "in showDrawer");
        // Has no visible effect while the drawer is already locked open.
        mDrawerLayoutAlert.openDrawer(mDrawerLlAlert);
    }

    /**
     * Three outcomes: permission held places the call at once; a previously denied request first
     * shows the explanation dialog; otherwise the system permission prompt is shown and the answer
     * arrives in onRequestPermissionsResult.
     */
    private void checkCallPermission() {
        LogUtil.i(TAG, "in checkCallPermission");
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            continueCall();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CALL_PHONE)) {
            LogUtil.i(TAG, "in checkCallPermission. in shouldShowRequestPermissionRationale");
            showRequirePermissionPopUp();
        } else {
            LogUtil.i(TAG, "in checkCallPermission. else shouldShowRequestPermissionRationale");
            requestPermission();
        }
    }

    /**
     * The request code Constants.PERMISSIONS_REQUEST_CALL_PHONE is what onRequestPermissionsResult
     * checks to match this request.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CALL_PHONE}, Constants.PERMISSIONS_REQUEST_CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constants.PERMISSIONS_REQUEST_CALL_PHONE) {
            // An empty grantResults array, as the platform returns when the request is
            // interrupted, is treated like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.i(TAG, "READ_CONTACTS permission was granted");
                continueCall();
            } else {
                LogUtil.w(TAG, "READ_CONTACTS permission denied. in else in onRequestPermissionsResult. Finishing activity");
                // A denial closes the whole alert screen, not only the call attempt.
                this.finish();
            }
        }
    }

    private void showRequirePermissionPopUp() {
        LogUtil.i(TAG, "in showRequirePermissionPopUp. showing dialog");
        try {
            // Kept in a field so that onDestroy can dismiss it if it is still showing.
            custDialogRequirePermission = new Dialog(mContext);
            custDialogRequirePermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custDialogRequirePermission.setContentView(R.layout.require_permission_dialog);
            // set the custom dialog components - text & button
            TextView text = custDialogRequirePermission.findViewById(R.id.tv_dialog_message);
            text.setText(mContext.getString(R.string.require_call_phone_permission_text));
            custDialogRequirePermission.show();

            Button btnNoIamSure = (Button) custDialogRequirePermission.findViewById(R.id.btn_no_iam_sure);
            Button btnYesRetry = (Button) custDialogRequirePermission.findViewById(R.id.btn_yes_retry);

            // handle the listener for the buttons
            btnNoIamSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                    custDialogRequirePermission.dismiss();
                    requestPermission();
                }
            });

            // The btn_yes_retry button only dismisses the dialog; no call is made.
            btnYesRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                    custDialogRequirePermission.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to call customer.
     */
    private void continueCall() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNoToCall));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // DIAL opens dial screen wherein user have to click call button to place the call
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phoneNoToCall));
                startActivity(callIntent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Closes the drawer.
     */
    private void hideDrawer() {
        // Also closes a drawer that is locked open, since the lock only stops the user from
        // closing it.
        mDrawerLayoutAlert.closeDrawer(mDrawerLlAlert);
    }

    /**
     * Gets the DB helpers used by every AsyncGetData task, so it must run before the first task is
     * queued. It also finds all views and attaches every click listener.
     */
    private void initUi() {
        LogUtil.i(TAG, "in initUi");
        mTractorDBUtils = TractorDBUtils.getInstance(mContext);
        mCombineDBUtils = CombineDBUtils.getInstance(mContext);
        mAlertDBUtilsTractor = AlertDBUtilsTractor.getInstance(mContext);
        mAlertDBUtilsCombine = AlertDBUtilsCombine.getInstance(mContext);
        ImageView imgCallCustomer = (ImageView) findViewById(R.id.img_call_customer);
        imgEngOilPresLow = (ImageView) findViewById(R.id.img_engine_oil_low);
        imgEngCoolTempHigh = (ImageView) findViewById(R.id.img_eng_coolent_temp);
        imgServiceDue = (ImageView) findViewById(R.id.img_service_due);
        imgSimCardRemove = (ImageView) findViewById(R.id.img_sim_card_change);
        imgGpsAntennaTampered = (ImageView) findViewById(R.id.img_gps_ant_tamp);
        tvEngOilPresLow = (TextView) findViewById(R.id.txt_engine_oil_low);
        tvEngCoolTempHigh = (TextView) findViewById(R.id.txt_eng_coolent_temp);
        tvServiceDue = (TextView) findViewById(R.id.txt_service_due);
        tvSimCardRemove = (TextView) findViewById(R.id.txt_sim_card_change);
        tvGpsAntenaTampered = (TextView) findViewById(R.id.txt_gps_ant_tamp);
        mDrawerLayoutAlert = (DrawerLayout) findViewById(R.id.drawer_parent_layout_alert);
        mDrawerLlAlert = (RelativeLayout) findViewById(R.id.drawer_ll_alert);
        mDrawerListViewAlertTractor = (ListView) findViewById(R.id.mDrawerListViewAlertTractor);
        mDrawerListViewAlertCombine = (ListView) findViewById(R.id.mDrawerListViewAlertCombine);
        // The two drawer lists have separate listeners so that each click knows its machine type
        // and sets IS_TRACTOR_SELECTED to match.
        mDrawerListViewAlertTractor.setOnItemClickListener(new DrawerItemClickListenerTractor());
        mDrawerListViewAlertCombine.setOnItemClickListener(new DrawerItemClickListenerCombine());

        LinearLayout ll_parent_engine_oil_low = (LinearLayout) findViewById(R.id.ll_parent_engine_oil_low);
        LinearLayout ll_parent_eng_coolent_temp = (LinearLayout) findViewById(R.id.ll_parent_eng_coolent_temp);
        LinearLayout ll_parent_gps_ant_tamp = (LinearLayout) findViewById(R.id.ll_parent_gps_ant_tamp);
        LinearLayout ll_parent_service_due = (LinearLayout) findViewById(R.id.ll_parent_service_due);
        LinearLayout ll_parent_sim_card_change = (LinearLayout) findViewById(R.id.ll_parent_sim_card_change);

        imgCallCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read at tap time; a null number does nothing and gives no message.
                phoneNoToCall = mSelectedCustomerFromTab.getCust_phone_no();
                if (null != phoneNoToCall) {
                    checkCallPermission();
                }
            }
        });

        // Each tile opens the log screen of the machine type that IS_TRACTOR_SELECTED names. The
        // machine is passed through the static ETController field, the count map through
        // KEY_HASH_MAP and the tile's alert-type key as a string extra, and the request code lets
        // onActivityResult refresh the matching type.
        ll_parent_engine_oil_low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IS_TRACTOR_SELECTED) {
                    Intent intent = new Intent(mContext, AlertLogActivityTractor.class);
                    ETController.SELECTED_TRACTOR_FROM_ALERT_TAB = mSelectedTractor;
                    intent.putExtra(KEY_HASH_MAP, mHashMap_AlertType_AlertCountTractor);
                    intent.putExtra("KEY_SELECTED_ALERT_ON_ALERT_SCREEN", "engine_oil_pressure_low");
                    startActivityForResult(intent, Constants.REQUEST_CODE_SHOW_LOG_TRACTOR);
                }
                else {
                    Intent intent = new Intent(mContext, AlertLogActivityCombine.class);
                    ETController.SELECTED_COMBINE_FROM_ALERT_TAB = mSelectedCombine;
                    intent.putExtra(KEY_HASH_MAP, mHashMap_AlertType_AlertCountCombine);
                    intent.putExtra("KEY_SELECTED_ALERT_ON_ALERT_SCREEN", "engine_oil_pressure_low");
                    startActivityForResult(intent, Constants.REQUEST_CODE_SHOW_LOG_COMBINE);
                }

            }
        });

        // Same as the oil tile, with the coolant temperature key.
        ll_parent_eng_coolent_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IS_TRACTOR_SELECTED) {
                    Intent intent = new Intent(mContext, AlertLogActivityTractor.class);
                    ETController.SELECTED_TRACTOR_FROM_ALERT_TAB = mSelectedTractor;
                    intent.putExtra(KEY_HASH_MAP, mHashMap_AlertType_AlertCountTractor);
                    intent.putExtra("KEY_SELECTED_ALERT_ON_ALERT_SCREEN", "engine_coolant_temperature_high");
                    startActivityForResult(intent, Constants.REQUEST_CODE_SHOW_LOG_TRACTOR);
                }
                else {
                    Intent intent = new Intent(mContext, AlertLogActivityCombine.class);
                    ETController.SELECTED_COMBINE_FROM_ALERT_TAB = mSelectedCombine;
                    intent.putExtra(KEY_HASH_MAP, mHashMap_AlertType_AlertCountCombine);
                    intent.putExtra("KEY_SELECTED_ALERT_ON_ALERT_SCREEN", "engine_coolant_temperature_high");
                    startActivityForResult(intent, Constants.REQUEST_CODE_SHOW_LOG_COMBINE);
                }
            }
        });

        // Same as the oil tile, with the GPS antenna key.
        ll_parent_gps_ant_tamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IS_TRACTOR_SELECTED) {
                    Intent intent = new Intent(mContext, AlertLogActivityTractor.class);
                    ETController.SELECTED_TRACTOR_FROM_ALERT_TAB = mSelectedTractor;
                    intent.putExtra(KEY_HASH_MAP, mHashMap_AlertType_AlertCountTractor);
                    intent.putExtra("KEY_SELECTED_ALERT_ON_ALERT_SCREEN", "gps_antena_tampered");
                    startActivityForResult(intent, Constants.REQUEST_CODE_SHOW_LOG_TRACTOR);
                }
                else {
                    Intent intent = new Intent(mContext, AlertLogActivityCombine.class);
                    ETController.SELECTED_COMBINE_FROM_ALERT_TAB = mSelectedCombine;
                    intent.putExtra(KEY_HASH_MAP, mHashMap_AlertType_AlertCountCombine);
                    intent.putExtra("KEY_SELECTED_ALERT_ON_ALERT_SCREEN", "gps_antena_tampered");
                    startActivityForResult(intent, Constants.REQUEST_CODE_SHOW_LOG_COMBINE);
                }
            }
        });

        // Same as the oil tile, with the service-due key.
        ll_parent_service_due.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IS_TRACTOR_SELECTED) {
                    Intent intent = new Intent(mContext, AlertLogActivityTractor.class);
                    ETController.SELECTED_TRACTOR_FROM_ALERT_TAB = mSelectedTractor;
                    intent.putExtra(KEY_HASH_MAP, mHashMap_AlertType_AlertCountTractor);
                    intent.putExtra("KEY_SELECTED_ALERT_ON_ALERT_SCREEN", "service_due");
                    startActivityForResult(intent, Constants.REQUEST_CODE_SHOW_LOG_TRACTOR);
                }
                else {
                    Intent intent = new Intent(mContext, AlertLogActivityCombine.class);
                    ETController.SELECTED_COMBINE_FROM_ALERT_TAB = mSelectedCombine;
                    intent.putExtra(KEY_HASH_MAP, mHashMap_AlertType_AlertCountCombine);
                    intent.putExtra("KEY_SELECTED_ALERT_ON_ALERT_SCREEN", "service_due");
                    startActivityForResult(intent, Constants.REQUEST_CODE_SHOW_LOG_COMBINE);
                }
            }
        });
        // Same as the oil tile, with the SIM card key.
        ll_parent_sim_card_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IS_TRACTOR_SELECTED) {
                    Intent intent = new Intent(mContext, AlertLogActivityTractor.class);
                    ETController.SELECTED_TRACTOR_FROM_ALERT_TAB = mSelectedTractor;
                    intent.putExtra(KEY_HASH_MAP, mHashMap_AlertType_AlertCountTractor);
                    intent.putExtra("KEY_SELECTED_ALERT_ON_ALERT_SCREEN", "sim_card_tamper");
                    startActivityForResult(intent, Constants.REQUEST_CODE_SHOW_LOG_TRACTOR);
                }
                else {
                    Intent intent = new Intent(mContext, AlertLogActivityCombine.class);
                    ETController.SELECTED_COMBINE_FROM_ALERT_TAB = mSelectedCombine;
                    intent.putExtra(KEY_HASH_MAP, mHashMap_AlertType_AlertCountCombine);
                    intent.putExtra("KEY_SELECTED_ALERT_ON_ALERT_SCREEN", "sim_card_tamper");
                    startActivityForResult(intent, Constants.REQUEST_CODE_SHOW_LOG_COMBINE);
                }
            }
        });

        mTvShowMsg = (TextView) findViewById(R.id.tv_show_msg_alert_activity);
        mTvHeader = (TextView) findViewById(R.id.tv_alert_activity_header);
        setTitle(getResources().getString(R.string.alert_status));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onResume registered; unregistering is also done at the
        // start of each onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlertAddReceiver);
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (null != custDialogRequirePermission && custDialogRequirePermission.isShowing()) {
            custDialogRequirePermission.dismiss();
        }
    }

    /***************************************************
     ********************** classes *******************
     **************************************************/

    /**
     * Custom adapter for List
     */
    public class AlertDrawerHashMapAdapterTractor extends BaseAdapter {

        private Context mContext;
        public LayoutInflater inflater;

        public AlertDrawerHashMapAdapterTractor(Context context) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Expects mTractorListOfCust non-null, which initializeDrawerAdapterTractor checks
            // before setting the adapter.
            return mTractorListOfCust.size();
        }

        @Override
        public Tractor getItem(int position) {
            return mTractorListOfCust.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; the click listener also indexes the list by
            // position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View rowView = inflater.inflate(R.layout.drawer_item_alert_layout, parent, false);
            // Locate the views in drawer_item_alert_layout.xml
            ImageView ivIcon = (ImageView) rowView.findViewById(R.id.iv_drawer_layout);
            TextView tvTitle = (TextView) rowView.findViewById(R.id.tv_drawer_layout_machine_name);
            TextView tvCount = (TextView) rowView.findViewById(R.id.tv_drawer_layout_alert_count);
            Tractor tractor = mTractorListOfCust.get(position);
            ivIcon.setImageResource(R.drawable.tractor);
            tvTitle.setText(tractor.getSerial_no());
            LogUtil.i(TAG, "in getView. tractorName: " + tractor.getSerial_no() + "    AlertCount(): " + tractor.getUnseen_alert_count());
            Integer alertCount = tractor.getUnseen_alert_count();
            // Unboxes the stored count; a count of 0 hides the badge with INVISIBLE so the row
            // keeps its layout.
            if (alertCount > 0) {
                LogUtil.i(TAG, "in getView. for tractor " + tractor.getSerial_no() + " in if made VISIBLE");
                tvCount.setText(String.valueOf(alertCount));
                tvCount.setVisibility(View.VISIBLE);
            } else {
                LogUtil.i(TAG, "in getView. for tractor " + tractor.getSerial_no() + " in else made INVISIBLE");
                tvCount.setVisibility(View.INVISIBLE);
            }
            return rowView;
        }
    }

    /**
     * Drawer rows for combines, built the same way as the tractor rows but with the combine icon
     * and the combine name as title.
     */
    public class AlertDrawerHashMapAdapterCombine extends BaseAdapter {

        private Context mContext;
        public LayoutInflater inflater;

        public AlertDrawerHashMapAdapterCombine(Context context) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Expects mCombineListOfCust non-null, which initializeDrawerAdapterCombine checks
            // before setting the adapter.
            return mCombineListOfCust.size();
        }

        @Override
        public Combine getItem(int position) {
            return mCombineListOfCust.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = inflater.inflate(R.layout.drawer_item_alert_layout, parent, false);
            // Locate the views in drawer_item_alert_layout.xml
            ImageView ivIcon = (ImageView) rowView.findViewById(R.id.iv_drawer_layout);
            TextView tvTitle = (TextView) rowView.findViewById(R.id.tv_drawer_layout_machine_name);
            TextView tvCount = (TextView) rowView.findViewById(R.id.tv_drawer_layout_alert_count);
            Combine combine = mCombineListOfCust.get(position);
            ivIcon.setImageResource(R.drawable.combine_icon);
            tvTitle.setText(combine.getCombine_name());
            LogUtil.i(TAG, "in getView. combine combineName: " + combine.getCombine_name() + "  AlertCount(): " + combine.getUnseen_alert_count());
            Integer alertCount = combine.getUnseen_alert_count();
            // A positive count shows the badge with its number; 0 hides it.
            if (alertCount > 0) {
                tvCount.setText(String.valueOf(alertCount));
                tvCount.setVisibility(View.VISIBLE);
            } else {
                tvCount.setVisibility(View.INVISIBLE);
            }
            return rowView;
        }
    }

    /**
     * Custom class for item click in drawer.
     */
    public class DrawerItemClickListenerTractor implements ListView.OnItemClickListener {
        private DrawerItemClickListenerTractor() {}

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.i(TAG, "in DrawerItemClickListenerTractor");
            // Must be set before getAlertsForTractorAndShow, whose guard reads it to decide
            // whether the per-type queries run.
            IS_TRACTOR_SELECTED = true;
            // Releases the LOCKED_OPEN mode set when the machine lists loaded, so hideDrawer can
            // close it and the user can open and close it freely.
            mDrawerLayoutAlert.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Position indexes the same list the adapter draws, so the tapped row and the stored
            // tractor match.
            mSelectedTractor = mTractorListOfCust.get(position);
            // Header shows the customer name and, on a second line, the tractor's serial number.
            mTvHeader.setText(mSelectedCustomerFromTab.getCust_name() + "\n" + mSelectedTractor.getSerial_no());
            hideDrawer();
            getAlertsForTractorAndShow();
        }
    }

    /**
     * Custom class for item click in drawer.
     */
    public class DrawerItemClickListenerCombine implements ListView.OnItemClickListener {
        private DrawerItemClickListenerCombine() {}

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.i(TAG, "in DrawerItemClickListenerCombine");
            // Set before getAlertsForCombineAndShow, whose guard needs it false to run the
            // per-type queries.
            IS_TRACTOR_SELECTED = false;
            mDrawerLayoutAlert.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mSelectedCombine = mCombineListOfCust.get(position);
            // Header shows the customer name and, on a second line, the combine name.
            mTvHeader.setText(mSelectedCustomerFromTab.getCust_name() + "\n" + mSelectedCombine.getCombine_name());
            hideDrawer();
            getAlertsForCombineAndShow();
        }
    }

    /**
     * This class is methods which are used to get data in different scenario's using AsyncTask.
     */
    public class AsyncGetData extends AsyncTask<AlertActivity.EnumAsyncTask, Void, Object> {

        /**
         * Chooses both the query in doInBackground and the UI update in onPostExecute.
         */
        private EnumAsyncTask mEnumAsyncTask;

        public AsyncGetData(EnumAsyncTask enumAsyncTask) {
            mEnumAsyncTask = enumAsyncTask;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(EnumAsyncTask... enumAsyncTasks) {
            Object response = null;
            try {
                switch (mEnumAsyncTask) {
                    case GET_TRACTOR_LIST_OF_CUST: {
                        // Queued first in onCreate, so the follow-up unseen-alert query always
                        // finds this field set once it runs.
                        mTractorListOfCust = mTractorDBUtils.getTractorsOfCust(mSelectedCustomerFromTab);
                        response = mTractorListOfCust;
                        break;
                    }
                    case GET_COMBINE_LIST_OF_CUST: {
                        mCombineListOfCust = mCombineDBUtils.getCombinesOfCust(mSelectedCustomerFromTab);
                        response = mCombineListOfCust;
                        break;
                    }
                    case GET_UNSEEN_ALERT_LIST_FOR_TRACTOR_LIST: {
                        // Uses mTractorListOfCust as loaded by the earlier list task, then copies
                        // the counts onto the tractors before the main thread draws the drawer.
                        mHashMap_Tractor_UnseenAlertList = mAlertDBUtilsTractor.getUnseenAlertsForAllTractors(mTractorListOfCust);
                        setUnseenAlertCountOfTractors();
                        response = mHashMap_Tractor_UnseenAlertList;
                        break;
                    }
                    case GET_UNSEEN_ALERT_LIST_FOR_COMBINE_LIST: {
                        // Same as the tractor case, for the customer's combines.
                        mHashMap_Combine_UnseenAlertList = mAlertDBUtilsCombine.getUnseenAlertsForAllCombines(mCombineListOfCust);
                        setUnseenAlertCountOfCombines();
                        response = mHashMap_Tractor_UnseenAlertList;
                        break;
                    }
                    case GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_TRACTOR: {
                        // Reads the tractor selected when the task runs; the guard in
                        // getAlertsForTractorAndShow made sure one was selected when it was
                        // queued.
                        mHashMap_AlertType_UnseenAlertListTractor = mAlertDBUtilsTractor.getUnseenAlertsOfTractorForAllAlertTypes(mSelectedTractor);
                        response = mHashMap_AlertType_UnseenAlertListTractor;
                        break;
                    }
                    case GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_COMBINE: {
                        mHashMap_AlertType_UnseenAlertListCombine = mAlertDBUtilsCombine.getUnseenAlertsOfCombineForAllAlertTypes(mSelectedCombine);
                        response = mHashMap_AlertType_UnseenAlertListTractor;
                        break;
                    }
                    case GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_TRACTOR: {
                        mHashMap_AlertType_LatestAlertTractor = mAlertDBUtilsTractor.getLatestAlertOfTractorForAllAlertTypes(mSelectedTractor);
                        response = mHashMap_AlertType_LatestAlertTractor;
                        break;
                    }
                    case GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_COMBINE: {
                        mHashMap_AlertType_LatestAlertCombine = mAlertDBUtilsCombine.getLatestAlertOfCombineForAllAlertTypes(mSelectedCombine);
                        response = mHashMap_AlertType_LatestAlertCombine;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "in Exception in AsyncGetData");
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPostExecute(Object response) {
            super.onPostExecute(response);
            switch (mEnumAsyncTask) {
                case GET_TRACTOR_LIST_OF_CUST: {
                    // A null list, from a failed query, and an empty list are handled the same
                    // way.
                    if (null == mTractorListOfCust || mTractorListOfCust.size() <= 0) {
                        LogUtil.w(TAG, "Tractor list empty");
                        FLAG_TRACTOR_LIST_EMPTY = true;
                        // Whichever list turns out empty second shows the message. Example: 0
                        // tractors sets the tractor flag; if the combine query then also gives 0,
                        // the combine branch sees the flag, shows the no-machine text and hides
                        // the main layout.
                        if (FLAG_COMBINE_LIST_EMPTY) {
                            showErrMsg(mContext.getString(R.string.no_machine_msg));
                            findViewById(R.id.ll_main_alert_activity).setVisibility(View.GONE);
                        }
                    } else { // if no machines come, get all alerts etc not called
                        // Only a non-empty list gets its unseen-alert query. LOCKED_OPEN opens the
                        // drawer and keeps the user from closing it until a machine row is tapped.
                        new AsyncGetData(EnumAsyncTask.GET_UNSEEN_ALERT_LIST_FOR_TRACTOR_LIST).execute();
                        mDrawerLayoutAlert.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                    }
                    break;
                }
                case GET_COMBINE_LIST_OF_CUST: {
                    if (null == mCombineListOfCust || mCombineListOfCust.size() <= 0) {
                        LogUtil.w(TAG, "combine list empty");
                        FLAG_COMBINE_LIST_EMPTY = true;
                        if (FLAG_TRACTOR_LIST_EMPTY) {
                            showErrMsg(mContext.getString(R.string.no_machine_msg));
                            findViewById(R.id.ll_main_alert_activity).setVisibility(View.GONE);
                        }
                    } else { // if no machines come, get all alerts etc not called
                        // Same as the tractor branch: queries unseen alerts for the combines and
                        // opens the drawer in locked mode.
                        new AsyncGetData(EnumAsyncTask.GET_UNSEEN_ALERT_LIST_FOR_COMBINE_LIST).execute();
                        mDrawerLayoutAlert.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                    }
                    break;
                }
                case GET_UNSEEN_ALERT_LIST_FOR_TRACTOR_LIST: {
                    // Rebuilds the tractor drawer list with the counts just stored on each
                    // tractor.
                    initializeDrawerAdapterTractor();
                    break;
                }
                case GET_UNSEEN_ALERT_LIST_FOR_COMBINE_LIST: {
                    initializeDrawerAdapterCombine();
                    break;
                }
                // A null map, as left by a failed first query, leaves the badges as they were.
                case GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_TRACTOR: {
                    if (null != mHashMap_AlertType_UnseenAlertListTractor) {
                        setAlertCountTractor();
                    } else {
                        LogUtil.e(TAG, "in onPostExecute. mHashMap_AlertType_UnseenAlertListTractor empty");
                    }
                    break;
                }
                case GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_COMBINE: {
                    if (null != mHashMap_AlertType_UnseenAlertListCombine) {
                        setAlertCountCombine();
                    } else {
                        LogUtil.e(TAG, "in onPostExecute. mHashMap_AlertType_UnseenAlertListCombine empty");
                    }
                    break;
                }
                // A null map leaves the tile images as they were.
                case GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_TRACTOR: {
                    if (null != mHashMap_AlertType_LatestAlertTractor) {
                        setImagesTractor();
                    } else {
                        LogUtil.e(TAG, "in onPostExecute. mHashMap_AlertType_LatestAlertTractor empty");
                    }
                    break;
                }
                case GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_COMBINE: {
                    if (null != mHashMap_AlertType_LatestAlertCombine) {
                        setImagesCombine();
                    } else {
                        LogUtil.e(TAG, "in onPostExecute. mHashMap_AlertType_LatestAlertCombine empty");
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * One constant per query AsyncGetData can run; each constant has a matching case in
     * doInBackground and in onPostExecute.
     */
    public enum EnumAsyncTask {
        GET_TRACTOR_LIST_OF_CUST,
        GET_COMBINE_LIST_OF_CUST,
        GET_UNSEEN_ALERT_LIST_FOR_TRACTOR_LIST,
        GET_UNSEEN_ALERT_LIST_FOR_COMBINE_LIST,
        GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_TRACTOR,
        GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_COMBINE,
        GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_TRACTOR,
        GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_COMBINE
    }
}
