/*
 * Shows a fragment that lists customers, with customers who have unseen tractor or combine alerts
 * placed first and a count of those alerts on each row, and opens AlertActivity for a tapped
 * customer. Loading runs as a chain of AsyncGetData tasks. The customer list is read on a
 * background thread, then the unseen alerts are read and counted, and then the list is sorted and
 * drawn on the UI thread. Local broadcasts and the return from AlertActivity restart all or part
 * of this chain. A search box filters mCustomerList by a category chosen from a spinner on long
 * press, and that same mSearchType also picks the second text shown on each row.
 */
package com.jd.registration.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import com.jd.registration.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class ActivityTab extends Fragment {

    /**
     * Used as the log tag by every method and inner class here, including the receivers and the
     * adapter.
     */
    private static String TAG = ActivityTab.class.getSimpleName();
    private ListView mListView;
    private Context mContext;
    /**
     * Static, so every instance of this fragment shares it. showCustList reloads it from the
     * database, and the search watcher sorts it by name.
     */
    private static ArrayList<Customer> mListCust;
    private TractorDBUtils mTractorDBUtils;
    private CombineDBUtils mCombineDBUtils;
    private ArrayList<String> catStr;
    /**
     * mCustomerList is the main list: AsyncGetData writes it on a background thread, and the UI
     * thread sorts, filters and displays it. mSearchCustList is one reused list that the search
     * watcher clears and refills on each keystroke.
     */
    private ArrayList<Customer> mSearchCustList, mCustomerList;
    private TextView mTvHeader;
    private Activity mActivity;
    /**
     * Set in onActivityResult before the counts are reloaded, and cleared again by showCustList
     * when the list is redrawn.
     */
    private boolean FLAG_CAME_BACK_FROM_ALERT_ACTIVITY = false;
    /**
     * Passed to startActivityForResult in goToAlertActivity and matched again in onActivityResult.
     */
    public final int REQUEST_CODE_SHOW_ALERT_ACTIVITY = 5559;
    private CustomerDBUtils mCustomerDBUtils;
    private AlertDBUtilsTractor mAlertDBUtilsTractor;
    private AlertDBUtilsCombine mAlertDBUtilsCombine;
    private Customer mSelectedCustomer;
    /**
     * Built by showCustList for the customers in mCustomerList. The serial number search and the
     * rows' property column both read it.
     */
    private HashMap<Customer, ArrayList<Tractor>> mHashMap_Cust_TractorList;
    private HashMap<Customer, ArrayList<Combine>> mHashMap_Cust_CombineList;
    /**
     * Filled by the GET_UNSEEN_ALERT_LIST_FOR_CUST_LIST task. setUnseenAlertCountOfCusts turns
     * these lists into per-customer counts and latest times.
     */
    private HashMap<Customer, ArrayList<AlertTractor>> mHashMap_Cust_UnseenAlertListTractor;
    private HashMap<Customer, ArrayList<AlertCombine>> mHashMap_Cust_UnseenAlertListCombine;
    /**
     * True while the search box is shown in place of the header. The search icon uses it to choose
     * between opening and closing the search.
     */
    public boolean IS_SEARCH_ON = false;
    private Spinner mSpinnerSelectSearchBy;
    /**
     * Holds one of the four "Search by ..." category strings. It starts from the value saved
     * through Utility and changes when the spinner selection changes. Any other value makes the
     * search match nothing and leaves the row property text empty.
     */
    private String mSearchType;
    private EditText mEtAlertSearchCust;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The DB helpers for tractors and combines are fetched here. The customer and alert
        // helpers are fetched inside inItFragmentUi.
        LogUtil.i(TAG, "in onCreateView");
        View myInflatedView = inflater.inflate(R.layout.alert_tab_layout, container, false);
        mContext = getActivity();
        mActivity = getActivity();
        mTractorDBUtils = TractorDBUtils.getInstance(mContext);
        mCombineDBUtils = CombineDBUtils.getInstance(mContext);
        inItFragmentUi(myInflatedView);
        // inItFragmentUi must run before this task, because it creates mCustomerDBUtils and the
        // alert helpers that the task reads. If mCustomerDBUtils were still null, mCustomerList
        // would stay null and the list would be cleared.
        new AsyncGetData(EnumAsyncTask.GET_CUSTOMER_LIST).execute();
        return myInflatedView;
    }

    /**
     * Selects which step of the loading chain an AsyncGetData instance runs. GET_CUSTOMER_LIST, on
     * success, starts GET_UNSEEN_ALERT_LIST_FOR_CUST_LIST.
     */
    public enum EnumAsyncTask {
        GET_CUSTOMER_LIST,
        GET_UNSEEN_ALERT_LIST_FOR_CUST_LIST,

    }

    /**
     * Only recounts unseen alerts for the customers already loaded in mCustomerList. The customer
     * list itself is not reloaded.
     */
    public void updateAlertCountAfterComingFromNoti() {
        LogUtil.i(TAG, "in updateAlertCountAfterComingFromNoti");
        try {
            new AsyncGetData(EnumAsyncTask.GET_UNSEEN_ALERT_LIST_FOR_CUST_LIST).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The step comes from the constructor, not from the execute arguments, which are ignored.
     * doInBackground does the database work off the UI thread, and onPostExecute touches the views
     * on it.
     */
    public class AsyncGetData extends AsyncTask<EnumAsyncTask, Void, Void> {
        private EnumAsyncTask mEnumAsyncTask;

        public AsyncGetData(EnumAsyncTask enumAsyncTask) {
            mEnumAsyncTask = enumAsyncTask;
        }

        /**
         * Any exception is logged and swallowed here, and onPostExecute still runs for the same
         * step afterwards.
         */
        @Override
        public Void doInBackground(EnumAsyncTask... params) {
            LogUtil.i(TAG, "in doInBackground of AsyncGetData. mEnumAsyncTask: " + mEnumAsyncTask);
            try {
                switch (mEnumAsyncTask) {
                    case GET_CUSTOMER_LIST:
                        LogUtil.i(TAG, "in doInBackground of AsyncGetData. case GET_CUSTOMER_LIST");
                        // mCustomerList is only replaced when the helper exists. Otherwise the
                        // previous value stays in place and onPostExecute branches on it.
                        if (mCustomerDBUtils != null) {
                            mCustomerList = mCustomerDBUtils.getAllCustomersFromDB();
                        } else {
                            LogUtil.w(TAG, "mCustomerDBUtils null");
                        }
                        break;

                    case GET_UNSEEN_ALERT_LIST_FOR_CUST_LIST:
                        LogUtil.i(TAG, "in doInBackground of AsyncGetData. case GET_UNSEEN_ALERT_LIST_FOR_CUST_LIST");
                        // Both maps are keyed by the Customer objects in mCustomerList, and
                        // setUnseenAlertCountOfCusts looks them up with those same objects. The
                        // counting therefore has to follow these two reads on the same thread.
                        mHashMap_Cust_UnseenAlertListTractor = mAlertDBUtilsTractor.getUnseenAlertsForAllCusts(mCustomerList);
                        mHashMap_Cust_UnseenAlertListCombine = mAlertDBUtilsCombine.getUnseenAlertsForAllCusts(mCustomerList);
                        setUnseenAlertCountOfCusts();
                        break;

                    default:
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "in Exception in AsyncGetData");
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread, so it can set adapters and sort the list that the adapter
         * displays.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            LogUtil.i(TAG, "in onPostExecute of AsyncGetData. case GET_UNSEEN_ALERT_LIST_FOR_CUST_LIST");
            switch (mEnumAsyncTask) {
                case GET_CUSTOMER_LIST:
                    LogUtil.i(TAG, "in onPostExecute of AsyncGetData. case GET_CUSTOMER_LIST");
                    // A non-null list, even an empty one, moves on to the alert step. A null list
                    // clears the ListView.
                    if (mCustomerList != null) {
                        new AsyncGetData(EnumAsyncTask.GET_UNSEEN_ALERT_LIST_FOR_CUST_LIST).execute();
                    } else {
                        LogUtil.w(TAG, "customer list empty");
                        try {
                            mListView.setAdapter(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, "Exception: " + e.getMessage());
                        }
                    }
                    break;

                case GET_UNSEEN_ALERT_LIST_FOR_CUST_LIST:
                    LogUtil.i(TAG, "in onPostExecute of AsyncGetData. case GET_UNSEEN_ALERT_LIST_FOR_CUST_LIST");
                    // This sort is by unseen count, highest first. Collections.sort is stable, so
                    // this order survives the next sort wherever that sort compares two customers
                    // as equal. For example, A has 2 unseen alerts at time 100, B has 0 at time 50
                    // and C has 1 at time 300. The second sort gives C, A, B, and count order only
                    // decides between customers whose times are the same.
                    Collections.sort(mCustomerList, new Comparator<Customer>() {
                        @Override
                        public int compare(Customer customer1, Customer customer2) {
                            return Integer.valueOf(customer2.getUnseen_alert_count()).compareTo(Integer.valueOf(customer1.getUnseen_alert_count()));
                        }
                    });
                    // customers with unseen alerts first, then newest alert time first
                    Collections.sort(mCustomerList, new Comparator<Customer>() {
                        @Override
                        public int compare(Customer customer1, Customer customer2) {
                            // Any customer with unseen alerts sorts before any customer without
                            // them. Inside each group, the larger unseen_latest_alert_unix_time
                            // comes first.
                            if (customer1.getUnseen_alert_count() > 0) {
                                if (customer2.getUnseen_alert_count() > 0) {
                                    return customer2.unseen_latest_alert_unix_time.compareTo(customer1.unseen_latest_alert_unix_time);
                                } else {
                                    return -1;
                                }
                            } else if (customer2.getUnseen_alert_count() > 0) {
                                return 1;
                            } else {
                                return customer2.unseen_latest_alert_unix_time.compareTo(customer1.unseen_latest_alert_unix_time);
                            }
                        }
                    });
                    // Rebuilds the adapter from the newly sorted mCustomerList.
                    showCustList();
                    break;

                default:
            }
        }
    }

    /**
     * Runs when AlertActivity closes. Matching the request code starts the unseen-alert task
     * again, so the counts and the order are refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, " in onActivityResult. in if");
        if (REQUEST_CODE_SHOW_ALERT_ACTIVITY == requestCode) {
            FLAG_CAME_BACK_FROM_ALERT_ACTIVITY = true;
            LogUtil.i(TAG, " in onActivityResult. in if");
            getAlertsForCustAndShow();
        }
    }

    /**
     * Also called from the spinner after the search category changes, so the rows redraw with the
     * matching property column. It reloads mListCust and the machine maps from the database on the
     * calling thread.
     */
    public void showCustList() {
        LogUtil.i(TAG, "in showCustList");
        try {
            // Lookups in the tractor and combine maps use Customer objects from mCustomerList, and
            // Customer has no hashCode, so the maps are keyed by those same objects.
            mListCust = mCustomerDBUtils.getAllCustomersFromDB();
            // These maps are rebuilt on every call, so the rows and the serial number search see
            // the current machines of each customer.
            mHashMap_Cust_TractorList = mTractorDBUtils.getAllTractorsFromDBOfAllCust(mCustomerList);
            mHashMap_Cust_CombineList = mCombineDBUtils.getAllCombinesFromDBOfAllCust(mCustomerList);
            // The adapter is set only after at least one unseen-alert map has been loaded. Before
            // the first alert step finishes, the list stays as it was.
            if (mHashMap_Cust_UnseenAlertListTractor == null && mHashMap_Cust_UnseenAlertListCombine == null) {
                LogUtil.w(TAG, "in showCustList. mHashMap_Tractor_UnseenAlertList and mHashMap_Cust_UnseenAlertListCombine is null");
            } else {
                LogUtil.i(TAG, "in showCustList. in if");
                if (mCustomerList != null && mCustomerList.size() > 0) {
                    LogUtil.i(TAG, "in showCustList. in inner if");
                    // mCustomerList keeps its unseen-alerts-first order.
                    // The adapter keeps a reference to mCustomerList, not a copy, so later sorts
                    // of that list reorder the rows once notifyDataSetChanged is called.
                    AlertListAdapter alertListAdapter = new AlertListAdapter(mContext, mCustomerList);
                    mListView.setAdapter(alertListAdapter);
                    alertListAdapter.notifyDataSetChanged();
                } else {
                    LogUtil.w(TAG, "in showCustList. mCustomerList empty");
                }
                // Because this reset happens here, only the next redraw after returning from
                // AlertActivity sees the flag as true.
                if (FLAG_CAME_BACK_FROM_ALERT_ACTIVITY) {
                    FLAG_CAME_BACK_FROM_ALERT_ACTIVITY = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered in onStart and the one below in onResume, each removed
        // first so that it is registered once. Both are removed in onDestroy.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCustChangeBroadcastReceiver);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mCustChangeBroadcastReceiver, new IntentFilter("ACTION_CUSTOMER_CHANGE"));
    }

    /**
     * Both receivers are removed here rather than in onStop or onPause, so they stay active while
     * the fragment is stopped but not yet destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCustChangeBroadcastReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAlertAddReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAlertAddReceiver);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAlertAddReceiver, new IntentFilter("jd.registration.alert_added_action"));
    }

    /**
     * A customer change reloads the whole chain, first the customers and then their unseen alerts.
     * The action is compared without regard to case.
     */
    private BroadcastReceiver mCustChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_CUSTOMER_CHANGE".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() in BroadcastReceiver. intent: " + intent);
                new AsyncGetData(EnumAsyncTask.GET_CUSTOMER_LIST).execute();
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };
    /**
     * A new alert keeps the current customer list and reruns only the unseen-alert step, which
     * recounts and re-sorts.
     */
    private BroadcastReceiver mAlertAddReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "in onReceive in mAlertAddReceiver");
            if ("jd.registration.alert_added_action".equalsIgnoreCase(intent.getAction())) {
                LogUtil.i(TAG, "in onReceive() in BroadcastReceiver. intent: " + intent);
                getAlertsForCustAndShow();
            } else {
                LogUtil.w(TAG, "in onReceive in BroadcastReceiver. intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Each call builds a new adapter and a new selection listener, so the listener's count starts
     * again at 0. performClick opens the dropdown at once.
     */
    private void showSpinnerAlert() {
        LogUtil.i(TAG, "in showSpinnerAlert");
        try {
            catStr = ETController.getSearchItemListAlert();
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, catStr);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerSelectSearchBy.setAdapter(dataAdapter);
            mSpinnerSelectSearchBy.setPrompt(mContext.getResources().getString(R.string.change_select_category));
            mSpinnerSelectSearchBy.performClick();
            mSpinnerSelectSearchBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public int count = 0;

                public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                    LogUtil.i(TAG, "before count: " + count);
                    // the first callback comes from setting the adapter, not from the user
                    if (count >= 1) {
                        LogUtil.i(TAG, "in onItemSelected in showSpinnerCust. position: " + position);
                        // The choice is saved through Utility, so inItFragmentUi reads it back as
                        // the starting mSearchType the next time the fragment's view is created.
                        Utility.setSelectCategoryCustAlert(mContext, catStr.get(position));
                        // Here the hint is the category string itself. inItFragmentUi, by
                        // contrast, maps the four English category names to localized hint
                        // strings.
                        mEtAlertSearchCust.setHint(catStr.get(position));
                        mSearchType = catStr.get(position);
                        LogUtil.i(TAG, "in onItemSelected in showSpinnerCust. mSearchType: " + mSearchType);
                        showCustList();

                    }
                    count++;
                    LogUtil.i(TAG, "after count: " + count);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views and the customer and alert DB helpers, sets the starting search category,
     * and wires the search icon, the text filter and the long press that opens the category
     * spinner.
     */
    private void inItFragmentUi(View myInflatedView) {
        LogUtil.i(TAG, "in inItFragmentUi");
        mSpinnerSelectSearchBy = (Spinner) myInflatedView.findViewById(R.id.mSpinnerSelectSearchBy);
        mListView = (ListView) myInflatedView.findViewById(R.id.drawer_list_view_alert);
        mListView.setOnItemClickListener(new DrawerItemClickListener());
        mCustomerDBUtils = CustomerDBUtils.getInstance(mContext);
        mAlertDBUtilsTractor = AlertDBUtilsTractor.getInstance(mContext);
        mAlertDBUtilsCombine = AlertDBUtilsCombine.getInstance(mContext);
        mTvHeader = (TextView) myInflatedView.findViewById(R.id.tv_alert_tab_header);
        mEtAlertSearchCust = (EditText) myInflatedView.findViewById(R.id.mEtAlertSearchCust);
        // May be empty. In that case no hint is set here, and none of the four category branches
        // below matches.
        mSearchType = Utility.getSelectCategoryCustAlert(mContext);
        if (!TextUtils.isEmpty(mSearchType)) {
            mEtAlertSearchCust.setHint(mSearchType);
        }
        ImageView imgSearch = (ImageView) myInflatedView.findViewById(R.id.img_search_alert_tab_header);
        mSearchCustList = new ArrayList<>();
        // The search icon toggles on IS_SEARCH_ON: one tap shows the search box and focuses it,
        // and the next tap calls stopSearching.
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IS_SEARCH_ON) {
                    stopSearching();
                } else {
                    mTvHeader.setVisibility(View.GONE);
                    mEtAlertSearchCust.setVisibility(View.VISIBLE);
                    mEtAlertSearchCust.requestFocus();
                    Utility.showHideKeyboard(mContext, false);
                    IS_SEARCH_ON = true;
                }
            }
        });
        String searchByName = mContext.getString(R.string.search_hint_name);
        String searchByLocation = mContext.getString(R.string.search_hint_location);
        String searchBySerialNumber = mContext.getString(R.string.search_hint_serial_no);
        String searchByMobile = mContext.getString(R.string.search_hint_mob_no);
        // The stored category is compared against fixed English strings, and the hint shown is the
        // localized resource string for that category.
        if ("Search by Name".equals(mSearchType)) {
            mEtAlertSearchCust.setHint(searchByName);
        } else if ("Search by Location".equals(mSearchType)) {
            mEtAlertSearchCust.setHint(searchByLocation);
        } else if ("Search by Serial Number".equals(mSearchType)) {
            mEtAlertSearchCust.setHint(searchBySerialNumber);
        } else if ("Search by Mobile Number".equals(mSearchType)) {
            mEtAlertSearchCust.setHint(searchByMobile);
        }

        // Adding the TextWatcher to Edit Text for searching Customer
        mEtAlertSearchCust.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Filters on every text change. With no loaded customers, typing only logs and
                    // nothing changes.
                    if (mCustomerList != null && mCustomerList.size() > 0) {
                        String textSearch = mEtAlertSearchCust.getText().toString();
                        // Non-empty text rebuilds the filtered list from scratch. Empty text
                        // restores the full list.
                        if (textSearch.length() > 0) {
                            mSearchCustList.clear();
                            for (Customer customer : mCustomerList) {
                                // Both the field value and the typed text are lowercased with the
                                // default locale, so the match is a case-insensitive substring
                                // test. For example, typing "ab" matches a name containing "Cab".
                                Locale locale = Locale.getDefault();
                                if ("Search by Name".equals(mSearchType)) {
                                    if (customer.getCust_name().toLowerCase(locale).contains(textSearch.toLowerCase(locale)))
                                        mSearchCustList.add(customer);
                                } else if ("Search by Location".equals(mSearchType)) {
                                    if (customer.getLocation().toLowerCase(locale).contains(textSearch.toLowerCase(locale)))
                                        mSearchCustList.add(customer);
                                } else if ("Search by Serial Number".equals(mSearchType)) {
                                    // A serial number search checks tractor serial numbers and
                                    // also combine names, and lists each customer once.
                                    ArrayList<Tractor> tractors = mHashMap_Cust_TractorList.get(customer);
                                    ArrayList<Combine> combines = mHashMap_Cust_CombineList.get(customer);
                                    if (tractors != null && tractors.size() > 0) {
                                        for (Tractor tractor : tractors) {
                                            // The break stops at the first matching tractor, so a
                                            // customer is added at most once from the tractor
                                            // loop.
                                            if (tractor.getSerial_no().toLowerCase(locale).contains(textSearch.toLowerCase(locale))) {
                                                mSearchCustList.add(customer);
                                                break;
                                            }
                                        }
                                    }

                                    // The combine loop runs only for a customer not already added
                                    // from the tractors, so a customer matching both is still
                                    // listed once.
                                    if (combines != null && combines.size() > 0 && !mSearchCustList.contains(customer)) {
                                        for (Combine combine : combines) {
                                            if (combine.getCombine_name().toLowerCase(locale).contains(textSearch.toLowerCase(locale))) {
                                                mSearchCustList.add(customer);
                                                break;
                                            }
                                        }
                                    }

                                } else if ("Search by Mobile Number".equals(mSearchType)) {
                                    if (customer.getCust_phone_no().toLowerCase(locale).contains(textSearch.toLowerCase(locale)))
                                        mSearchCustList.add(customer);
                                }
                            }
                            // A new adapter is bound to the shared mSearchCustList, so the next
                            // keystroke's clear and refill changes that adapter's data in place.
                            if (mSearchCustList != null) {
                                Collections.sort(mListCust, new Comparator<Customer>() {
                                    @Override
                                    public int compare(Customer customer1, Customer customer2) {
                                        return customer1.getCust_name().compareToIgnoreCase(customer2.getCust_name());
                                    }
                                });
                                AlertListAdapter alertListAdapter = new AlertListAdapter(mContext, mSearchCustList);
                                mListView.setAdapter(alertListAdapter);
                                alertListAdapter.notifyDataSetChanged();
                            } else {
                                LogUtil.i(TAG, "in onTextChanged. mSearchCustList empty");
                            }

                        } else {
                            // Clearing the text shows the full mCustomerList again and closes the
                            // search box.
                            if (mCustomerList != null) {
                                AlertListAdapter alertListAdapter = new AlertListAdapter(mContext, mCustomerList);
                                mListView.setAdapter(alertListAdapter);
                                alertListAdapter.notifyDataSetChanged();
                                stopSearching();
                            } else {
                                LogUtil.i(TAG, "in onTextChanged. mCustomerList empty");
                            }
                        }
                    } else {
                        LogUtil.w(TAG, "no customers to search");
                    }
                } catch (Exception e) {
                    // Any failure while filtering is logged and closes the search box. The list
                    // keeps whatever adapter it had.
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    stopSearching();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Returning true consumes the long press, so no other long-press handling on the field
        // runs after the spinner opens.
        mEtAlertSearchCust.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSpinnerAlert();
                return true;
            }
        });
    }

    /**
     * Switches the header back in place of the search box and clears IS_SEARCH_ON. It passes true
     * to Utility.showHideKeyboard, the opposite of the false used when the search opens. The typed
     * text and the adapter currently set are left as they are.
     */
    public void stopSearching() {
        LogUtil.i(TAG, "in stopSearching");
        mEtAlertSearchCust.setVisibility(View.GONE);
        mTvHeader.setVisibility(View.VISIBLE);
        Utility.showHideKeyboard(mContext, true);
        IS_SEARCH_ON = false;
    }

    /**
     * Runs on the background thread inside the alert step, and writes each Customer's count and
     * latest time before onPostExecute sorts by them.
     */
    private void setUnseenAlertCountOfCusts() {
        LogUtil.i(TAG, "in setUnseenAlertCountOfCusts");
        for (Customer customer : mCustomerList) {
            int ala_tractor_count = 0;
            long latest_ala_unix_time_tractor = 0;
            // A customer missing from the map, or mapped to an empty list, counts as zero tractor
            // alerts with time 0.
            ArrayList<AlertTractor> alarmListForTractor = mHashMap_Cust_UnseenAlertListTractor.get(customer);
            if (alarmListForTractor != null) {
                ala_tractor_count = alarmListForTractor.size();
                if (ala_tractor_count > 0) {
                    // The first element's time is taken as the tractor side's latest. The list is
                    // used in the order the DB helper returned it.
                    latest_ala_unix_time_tractor = alarmListForTractor.get(0).getUnix_time();
                }
            }
            int ala_combine_count = 0;
            long latest_ala_unix_time_combine = 0;
            ArrayList<AlertCombine> alarmListForCombine = mHashMap_Cust_UnseenAlertListCombine.get(customer);
            if (alarmListForCombine != null) {
                ala_combine_count = alarmListForCombine.size();
                if (ala_combine_count > 0) {
                    latest_ala_unix_time_combine = alarmListForCombine.get(0).getUnix_time();
                }
            }
            // The count is the sum of both sides, and the time is the larger of the two. For
            // example, 3 tractor alerts at 500 and 1 combine alert at 900 give a count of 4 and a
            // time of 900. When the two times are equal, the combine value is used, which is the
            // same number.
            if (ala_tractor_count > 0 || ala_combine_count > 0) {
                customer.setUnseen_alert_count(ala_tractor_count + ala_combine_count);
                if (latest_ala_unix_time_tractor > latest_ala_unix_time_combine) {
                    customer.unseen_latest_alert_unix_time = latest_ala_unix_time_tractor;
                } else {
                    customer.unseen_latest_alert_unix_time = latest_ala_unix_time_combine;
                }
            } else {
                // With no unseen alerts, only the count is reset. unseen_latest_alert_unix_time
                // keeps whatever value the Customer already held, and the second sort in
                // onPostExecute orders these customers by it.
                customer.setUnseen_alert_count(0);
            }
        }
    }

    private void goToAlertActivity() {
        LogUtil.i(TAG, "in goToAlertActivity");
        Intent intent = new Intent(mActivity, AlertActivity.class);
        // The customer id is sent as a String extra under the key from Constants.
        intent.putExtra(Constants.KEY_SELECTED_CUSTOMER_ID_FROM_ALERT_TAB, String.valueOf(mSelectedCustomer.getCust_id()));
        startActivityForResult(intent, REQUEST_CODE_SHOW_ALERT_ACTIVITY);
    }

    // getting alerts for each customer
    private void getAlertsForCustAndShow() {
        LogUtil.i(TAG, "in getAlertsForCustAndShow");
        new AsyncGetData(EnumAsyncTask.GET_UNSEEN_ALERT_LIST_FOR_CUST_LIST).execute();
    }

    /**
     * Reads the tapped row through the adapter's getItem, so it works the same for the full list
     * and for the filtered one.
     */
    public class DrawerItemClickListener implements ListView.OnItemClickListener {
        private DrawerItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The null check is on mCustomerList, even while a search shows mSearchCustList.
            if (mCustomerList != null) {
                // the row's own customer, from the filtered list while a search shows it
                mSelectedCustomer = (Customer) adapterView.getItemAtPosition(position);
                if (mSelectedCustomer != null) {
                    goToAlertActivity();
                } else {
                    LogUtil.i(TAG, "in onItemClick in DrawerItemClickListener. mSelectedCustomer null");
                }
            } else {
                LogUtil.i(TAG, "in onItemClick in DrawerItemClickListener. mCustomerList null");
            }
        }
    }

    /**
     * Holds a reference to the list it is given, not a copy. The row count and rows always reflect
     * that list's current contents.
     */
    public class AlertListAdapter extends BaseAdapter {
        private ArrayList<Customer> customerList;
        private Context mContext;
        /**
         * Obtained from the context's system service in the constructor and used to inflate every
         * row.
         */
        public LayoutInflater inflater = null;

        public AlertListAdapter(Context baseContext, ArrayList<Customer> list) {
            this.mContext = baseContext;
            this.customerList = list;
            inflater = (LayoutInflater) baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return customerList.size();
        }

        @Override
        public Customer getItem(int position) {
            return customerList.get(position);
        }

        /**
         * The id is simply the position, so ids change whenever the list is re-sorted or filtered.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, final ViewGroup viewGroup) {
            // A new row is inflated on each call and the recycled view argument is not used, so
            // each row starts from a fresh layout.
            final View vi = inflater.inflate(R.layout.list_row_alert_tab, viewGroup, false);
            TextView mCustName = (TextView) vi.findViewById(R.id.tv_drawer_layout_machine_name);
            TextView mCount = (TextView) vi.findViewById(R.id.tv_drawer_layout_alert_count);
            Customer customer = customerList.get(position);
            mCustName.setText(customer.getCust_name());
            TextView mCustomerProperty = (TextView) vi.findViewById(R.id.mTvCustProperty);
            // Autoboxed from the Customer getter. The comparison with 0 below unboxes it again.
            Integer count = customer.getUnseen_alert_count();
            if (count > 0) {
                mCount.setText(String.valueOf(count));
            } else {
                // INVISIBLE rather than GONE keeps the count's space, so customer names line up
                // across rows.
                mCount.setVisibility(View.INVISIBLE);
            }

            // The second text follows the search category: a phone number for name or mobile
            // search, the location for location search, and for serial number search the first
            // tractor's serial number, else the first combine's name. A customer with no machines
            // keeps the layout's default text.
            if ("Search by Name".equals(mSearchType)) {
                mCustomerProperty.setText(customer.getCust_phone_no());
            } else if ("Search by Location".equals(mSearchType)) {
                mCustomerProperty.setText(customer.getLocation());
            } else if ("Search by Serial Number".equals(mSearchType)) {
                // Needs showCustList to have built both maps first, because rows can only be drawn
                // after the adapter is set there or by the search watcher.
                ArrayList<Tractor> tractors = mHashMap_Cust_TractorList.get(customer);
                ArrayList<Combine> combines = mHashMap_Cust_CombineList.get(customer);
                if (tractors != null && tractors.size() > 0) {
                    mCustomerProperty.setText(tractors.get(0).getSerial_no());
                } else if (combines != null && combines.size() > 0) {
                    mCustomerProperty.setText(combines.get(0).getCombine_name());
                }
            } else if ("Search by Mobile Number".equals(mSearchType)) {
                mCustomerProperty.setText(customer.getCust_phone_no());
            }

            return vi;
        }
    }
}
