package com.jd.registration.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.CombineDBUtils;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.database.TractorDBUtils;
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

/**
 * Fragment showing the list of customers with search and add/update/delete actions.
 */
public class CustDetailTab extends Fragment {

    private final static String TAG = CustDetailTab.class.getSimpleName();
    private ListView mListViewCust;
    private CustomerListAdapter mCustomerListAdapter;
    private Context mContext;
    private ArrayList<Customer> mAllCustList;

    private TractorDBUtils mTractorDBUtils;
    private CombineDBUtils mCombineDBUtils;
    private CustomerDBUtils mCustomerDBUtils;

    public HashMap<Customer, ArrayList<Tractor>> mHashMap_Cust_TractorList;
    public HashMap<Customer, ArrayList<Combine>> mHashMap_Cust_CombineList;
    public ArrayList<String> categoryStr ;

    /**
     * The list currently bound to the adapter. It is the same object as mAllCustList when no
     * filter is active.
     */
    private ArrayList<Customer> mActualShownListOfCust;

    private String mSearchType;
    private EditText mEtCustTabSearch;
    private TextView mTvCustTabHeader;
    private ImageView mIvSearchCustTabHeader;

    // this is for search by serial number functionality
    // key is Customer and values are Machines. It can be Tractor and Combine
    private HashMap<Customer, ArrayList<Object>> mHM_Customer_SearchedMachines = new HashMap<>();

    // if this flag is set, then on list or item click, do machine update, else customer update
    private boolean FLAG_SR_NO_SEARCH_GOING_ON = false;
    private Spinner mSpinnerSelectSearchBy;


    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public CustDetailTab(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.customer_tab_layout, container, false);
        mContext = rootView.getContext();
        // Views must exist and the DB helpers must be set before showCustData, which uses both.
        // The text watcher added in initFragUI tolerates mAllCustList still being null.
        initFragUI(rootView);
        mTractorDBUtils = TractorDBUtils.getInstance(mContext);
        mCombineDBUtils = CombineDBUtils.getInstance(mContext);
        mCustomerDBUtils = CustomerDBUtils.getInstance(mContext);
        // now call method to show current cust data
        showCustData();
        return rootView;
    }


    /**
     * method to load the customers and their machines from DB and show them
     */
    private void showCustData(){
        LogUtil.i(TAG, "in showCustData");
        // A null result is treated as "no customers". A non-null empty list still takes the first
        // branch and shows an empty list with the search icon.
        mAllCustList = mCustomerDBUtils.getAllCustomersFromDB();

        if(mAllCustList != null){
            LogUtil.i(TAG, "in showCustData. mAllCustList.size()"+mAllCustList.size());
            // only go for below method if list is available
            mHashMap_Cust_TractorList = mTractorDBUtils.getAllTractorsFromDBOfAllCust(mAllCustList);
            mHashMap_Cust_CombineList = mCombineDBUtils.getAllCombinesFromDBOfAllCust(mAllCustList);

            // now invoke listview load
            showList();

            // The search icon is only shown once a customer list has loaded.
            mIvSearchCustTabHeader.setVisibility(View.VISIBLE);
        } else {
            LogUtil.w(TAG, "in showCustData. mAllCustList empty");
            // no customers available, so change tab to machine tab
            // as tabs are swipable, change the view pager current tab
            try{
            FragmentActivity fragmentActivity = getActivity();
            // If the fragment is not attached, getActivity() returns null and the instanceof check
            // skips the tab switch.
            if (fragmentActivity instanceof MainTabActivity){
                // cast fragmentActivity to mainTabActivity and get the views
                MainTabActivity mainTabActivity = (MainTabActivity) fragmentActivity;
                // Page 0 is the tab this code moves to when there are no customers.
                mainTabActivity.mTabViewPager.setCurrentItem(0);
            }

            } catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * method used to invoke cust list
     */
    private void showList(){

        LogUtil.i(TAG, "in showList");
        if(mAllCustList != null){

            // call adapter and fill list view
            showCustListViewNew(mAllCustList);

        } else{
            LogUtil.e(TAG, "in else in showList. mAllCustList or mHashMapCustMachine is null");
        }
    }


    /**
     * method to display customers in ListView
     * @param passedListCust : customer list passed
     */
    public void showCustListViewNew(ArrayList<Customer> passedListCust){
        LogUtil.i(TAG, "in showCustListViewNew");
        // sort the customers in list sorted by name
        if(passedListCust != null){
            // This sorts the passed list in place, so mAllCustList itself is reordered when it is
            // shown. Adapter positions follow this order. The comparison ignores case, so "adams"
            // sorts before "Baker".
            Collections.sort(passedListCust, new Comparator<Customer>(){
                @Override
                public int compare(final Customer custObj1, final Customer custObj2) {
                    return custObj1.getCust_name().compareToIgnoreCase(custObj2.getCust_name());
                }
            });

            // list adapter
            mCustomerListAdapter = new CustomerListAdapter(mContext, passedListCust);
            mListViewCust.setAdapter(mCustomerListAdapter);

        } else {
            LogUtil.w(TAG, "in showCustListViewNew. mAllCustList null");
        }
    }

    /**
     * method for checking if the customer machines are there and if they are registered or not
     * @param tempCustomer : the customer object for which to check if machines are registered or not
     * @return : returns true if any of the machines of the customer are not registered
     */
    private boolean isCustomerMachineNotRegistered(Customer tempCustomer){

        // A customer missing from both maps counts as having no machines.
        ArrayList<Tractor> mListTractor = mHashMap_Cust_TractorList.get(tempCustomer);
        ArrayList<Combine> mListCombine = mHashMap_Cust_CombineList.get(tempCustomer);
        if (mListTractor == null && mListCombine == null){
            // no machines for this customer
            return false;
        } else {
            // filter thru tractor list and check if even one tractor is not registered
            if(mListTractor != null){
                for(Tractor tempTractor : mListTractor){
                    // A registration status of 0 marks a machine as not registered. One such
                    // machine is enough to return true.
                    if (tempTractor.getRegistration_status() == 0){
                        // tractor not registered, so return true
                        return true;
                    }
                }
            }

            // filter thru combine list and check if even one combine is not registered
            if (mListCombine != null){
                for (Combine tempCombine : mListCombine){
                    if(tempCombine.getRegistration_status() == 0)
                        return true;
                }
            }
        }

        return false;
    }


    /**
     * method to initialize UI views and events of the fragment
     *
     * @param rootView : fragment view parent passed
     */
    public void initFragUI(View rootView) {
        categoryStr = ETController.getSearchItemListCust();
        mSpinnerSelectSearchBy = (Spinner) rootView.findViewById(R.id.mSpinnerSelectSearchByCust);

        mListViewCust = (ListView) rootView.findViewById(R.id.mListViewCust);
        // While FLAG_SR_NO_SEARCH_GOING_ON is set, clicks open machine update; otherwise they open
        // customer update.
        mListViewCust.setOnItemClickListener(mListViewItemClickListenerSearchBySrNo);

        // button add
        ImageView mBtnCustAdd = (ImageView) rootView.findViewById(R.id.mImgCustAdd);

        // adding click listener
        mBtnCustAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add customers
                Intent custIntent = new Intent(v.getContext(), CustomerAddActivity.class);
                // request code 1: add customer
                startActivityForResult(custIntent, Constants.KEY_REQUEST_CODE_OF_ADD_CUSTOMER);
            }
        });

        mListViewCust.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // delete customer after confirmation click
                showCustDeleteDialog(position);
                // Returning true consumes the long click, so the item click listener does not also
                // fire.
                return true;
            }
        });

        // mTvCustTabHeader
        mTvCustTabHeader = (TextView) rootView.findViewById(R.id.mTvCustTabHeader);

        // edit text for search
        mEtCustTabSearch = (EditText) rootView.findViewById(R.id.mEtCustTabSearch);

        mIvSearchCustTabHeader = (ImageView) rootView.findViewById(R.id.mIvSearchCustTabHeader);

        // adding click listener to search image view header
        mIvSearchCustTabHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide tv and show edit text with keyboard
                mTvCustTabHeader.setVisibility(View.GONE);
                mEtCustTabSearch.setVisibility(View.VISIBLE);
                // request focus to Et
                mEtCustTabSearch.requestFocus();
                // The false flag is passed where the search field is shown; true is passed where
                // it is hidden again.
                Utility.showHideKeyboard(mContext, false);
            }
        });

        mEtCustTabSearch.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSpinnerCust();
                // Consuming the long click opens the category spinner instead of the default text
                // selection.
                return true;
            }
        });

        // retrieve the saved search type
        mSearchType = Utility.getSelectedSearchCategoryCust(mContext);

        LogUtil.i(TAG, "in initFragUI. mSearchType from prefs: " + mSearchType);
        // if search category empty, then make it search by name
        if (TextUtils.isEmpty(mSearchType)){
            LogUtil.e(TAG, "in initFragUI. mSearchType-search category empty, so assigned default Constants.SEARCH_BY_NAME: Search by Name");
            mSearchType = "Search by Name";
            mEtCustTabSearch.setHint("Search by Name");
        }

        // categories
        if ("Search by Name".equals(mSearchType)){
            mEtCustTabSearch.setHint(mContext.getString(R.string.search_hint_name));
        } else if ("Search by Location".equals(mSearchType)){
            mEtCustTabSearch.setHint(mContext.getString(R.string.search_hint_location));
        } else if ("Search by Serial Number".equals(mSearchType)){
            mEtCustTabSearch.setHint(mContext.getString(R.string.search_hint_serial_no));
        } else if ("Search by Mobile Number".equals(mSearchType)){
            mEtCustTabSearch.setHint(mContext.getString(R.string.search_hint_mob_no));
        }



        addTextWatcherToEditTextCustNameEditText();
    }



    /**
     * method for showing spinner on long click of edit text and allow user to select new search category
     */
    private void showSpinnerCust(){

        LogUtil.i(TAG, "in showSpinnerCust");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, categoryStr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSelectSearchBy.setAdapter(adapter);
        mSpinnerSelectSearchBy.setPrompt(mContext.getResources().getString(R.string.change_select_category));

        // now call performClick to show dropdown spinner
        mSpinnerSelectSearchBy.performClick();

        mSpinnerSelectSearchBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // the first selection event is fired on setting the listener, so it is skipped
            public int count = 0;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                LogUtil.i(TAG, "before count: "+count);
                // Only selections after the skipped initial event are saved to preferences. The
                // hint is set to the raw category text, not the string resources used in
                // initFragUI.
                if(count >= 1){
                    LogUtil.i(TAG, "in onItemSelected in showSpinnerCust. position: "+position);
                    Utility.setSelectedSearchCategoryCust(mContext, categoryStr.get(position));

                    // hints
                    mEtCustTabSearch.setHint(categoryStr.get(position));
                    // set the mSearchType
               mSearchType = categoryStr.get(position);
                    LogUtil.i(TAG, "in onItemSelected in showSpinnerCust. mSearchType: "+mSearchType);
                    // any serial number search ends with its category
                    FLAG_SR_NO_SEARCH_GOING_ON = false;
                    // showList rebinds mAllCustList, so any active filter is dropped and the rows
                    // are redrawn with the property for the new category.
                    showList();
                }
                count++;
                LogUtil.i(TAG, "after count: "+count);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Cust Delete Dialog
     * @param mSelectedPosition : current position to delete
     */
    private void showCustDeleteDialog(final int mSelectedPosition){

        LogUtil.i(TAG, "in showCustDeleteDialog");
        final Dialog mCustdialogDelete = new Dialog(mContext);
        mCustdialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCustdialogDelete.setContentView(R.layout.delete_customer_layout);

        // initializing views
        final Button btnYesDelete = (Button) mCustdialogDelete.findViewById(R.id.btn_yes_delete_machine);
        final Button btnCancel = (Button) mCustdialogDelete.findViewById(R.id.btn_cancel_delete_machine);

        // adding click listeners
        btnYesDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // dismiss the dialog
                    mCustdialogDelete.dismiss();
                    // position refers to the currently shown (possibly filtered) list
                    Customer deletedCust = mActualShownListOfCust.get(mSelectedPosition);
                    int deleteResult = mCustomerDBUtils.deleteCustomer(deletedCust);
                    LogUtil.i(TAG, "in setOnItemLongClickListener. deleteResult: " + deleteResult);
                    // Local lists and the adapter change only when the DB reports at least one
                    // deleted row. Otherwise the list stays as shown.
                    if(deleteResult > 0){
                        mAllCustList.remove(deletedCust);
                        // When no filter is active, the shown list and mAllCustList are the same
                        // object. The identity check avoids a second remove on that one list; a
                        // filtered list is a separate object and needs its own remove.
                        if (mActualShownListOfCust != mAllCustList) {
                            mActualShownListOfCust.remove(deletedCust);
                        }
                        mCustomerListAdapter.notifyDataSetChanged();
                        // also check if the deleted customer is the selected one in home tab, if so remove it
                        Utility.handleCustDelete(mContext, deletedCust);

                        // send broadcast to MainActivityTab
                        sendCustChangeBroadcastToActivityTab();
                    } else {
                        LogUtil.i(TAG, "in setOnItemLongClickListener. Delete Tractor Failed!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss the dialog
                mCustdialogDelete.dismiss();
            }
        });

        mCustdialogDelete.show();
    }


    /**
     * Method used to send a local broadcast when customer is added/updated/deleted
     */
    private void sendCustChangeBroadcastToActivityTab(){
        LogUtil.i(TAG, "in sendCustChangeBroadcastToActivityTab");
        // Receivers must register for this exact action string. LocalBroadcastManager keeps it
        // inside this app's process.
        Intent intent = new Intent("ACTION_CUSTOMER_CHANGE");
        boolean broadcastSent = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // LocalBroadcastManager returns false when no receiver is registered for the action.
        LogUtil.i(TAG, "in sendCustChangeBroadcastToActivityTab. broadcastSent: "+broadcastSent);
    }

    /**
     * refreshes the customer data after a customer was added or updated
     * @param requestCode : 1 for add customer, 11 for update customer
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add (1) and update (11) results reload data. Results for 121 and 122 from the
        // machine update screens match no case, so they cause no refresh.
        switch (requestCode){
            case Constants.KEY_REQUEST_CODE_OF_ADD_CUSTOMER:
                LogUtil.i(TAG, "case KEY_REQUEST_CODE_OF_ADD_CUSTOMER");
                if(resultCode == FragmentActivity.RESULT_OK){
                    // refresh customer list
                    LogUtil.i(TAG, "case KEY_REQUEST_CODE_OF_ADD_CUSTOMER. result code RESULT_OK, calling showCustData() to refresh data");
                    // Reloads customers and machine maps from the DB and shows the full list, even
                    // if search text is still in the field.
                    showCustData();
                    // send broadcast to update in main activity
                    sendCustChangeBroadcastToActivityTab();
                } else{
                    LogUtil.w(TAG, "case KEY_REQUEST_CODE_OF_ADD_CUSTOMER. result code not RESULT_OK");
                }
                break;

            case Constants.KEY_REQUEST_CODE_OF_UPDATE_CUSTOMER:
                LogUtil.i(TAG, "case KEY_REQUEST_CODE_OF_UPDATE_CUSTOMER");
                if(resultCode == FragmentActivity.RESULT_OK){
                    // refresh customer list
                    LogUtil.i(TAG, "case KEY_REQUEST_CODE_OF_UPDATE_CUSTOMER. result code RESULT_OK, calling showCustData() to refresh data");
                    showCustData();
                    // send broadcast to update in main activity
                    sendCustChangeBroadcastToActivityTab();
                } else{
                    LogUtil.w(TAG, "case KEY_REQUEST_CODE_OF_UPDATE_CUSTOMER. result code not RESULT_OK");
                }
                break;
        }
    }


    /**
     * method used to add text change listener to customer search edit text (mEtCustTabSearch)
     */
    private void addTextWatcherToEditTextCustNameEditText(){
        mEtCustTabSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                LogUtil.i(TAG, "in onTextChanged");
                try{

                    // With no customers loaded, typing changes nothing in the list.
                    if(mAllCustList != null   && mAllCustList.size() > 0){
                        // change list
                        ArrayList<Customer> tempMatchList = new ArrayList<>();

                        // search condition
                        String inputSearchString = mEtCustTabSearch.getText().toString();
                        // Clearing the text is how search mode ends. The full list returns, the
                        // field hides and serial-number mode is switched off.
                        if(inputSearchString.length() > 0){
                            LogUtil.i(TAG, "in onTextChanged. in if searchString.length() > 0");
                            // logic for matching
                            for(Customer custIter : mAllCustList){

                                    LogUtil.i(TAG, "in onTextChanged in addTextWatcherToEditTextCustNameEditText. mSearchType: "+mSearchType);
                                    // add to list based on various categories
                                    Locale mLocale = Locale.getDefault();

                                    if ("Search by Name".equals(mSearchType)){

                                        LogUtil.i(TAG, "in onTextChanged. in SEARCH_BY_NAME");
                                        if (custIter.getCust_name().toLowerCase(mLocale).contains(inputSearchString.toLowerCase(mLocale)))
                                        {
                                            // adding customer to list
                                            tempMatchList.add(custIter);
                                            LogUtil.i(TAG, "in onTextChanged. in SEARCH_BY_NAME. added customer "+custIter.getCust_name());
                                        }
                                    }
                                    else if ("Search by Location".equals(mSearchType)){

                                        LogUtil.i(TAG, "in onTextChanged. in SEARCH_BY_LOCATION");
                                        if (custIter.getLocation().toLowerCase(mLocale).contains(inputSearchString.toLowerCase(mLocale))){
                                            // adding customer to list
                                            tempMatchList.add(custIter);
                                            LogUtil.i(TAG, "in onTextChanged. in SEARCH_BY_LOCATION. added customer "+custIter.getCust_name());
                                        }
                                    }

                                    else if ("Search by Serial Number".equals(mSearchType)){
                                        // this is to know that Search by Serial Number is going on. So, when clicked going to
                                        // machine update, not customer update
                                        FLAG_SR_NO_SEARCH_GOING_ON = true;
                                        LogUtil.i(TAG, "in onTextChanged. in SEARCH_BY_SR_NO. FLAG_SR_NO_SEARCH_GOING_ON made true");

                                        boolean IS_CUST_TO_ADD = false;
                                        ArrayList<Object> mSearchedMachineList = new ArrayList<>();

                                        LogUtil.i(TAG, "in onTextChanged. in SEARCH_BY_SR_NO for customer "+custIter.getCust_name());
                                        // tractor
                                        ArrayList<Tractor> mListTractor = mHashMap_Cust_TractorList.get(custIter);
                                        if(mListTractor !=  null && mListTractor.size() > 0){

                                            // filter on tractor list
                                            for(Tractor mTractor : mListTractor){

                                                if (mTractor.getSerial_no().toLowerCase(mLocale).contains(inputSearchString.toLowerCase(mLocale))){
                                                    LogUtil.i(TAG, "in onTextChanged. in SEARCH_BY_SR_NO. mSearchedMachineList added tractor:"+mTractor.getSerial_no());
                                                    mSearchedMachineList.add(mTractor);
                                                    IS_CUST_TO_ADD = true;
                                                }
                                            }
                                        }

                                        // combine
                                        ArrayList<Combine> mListCombine = mHashMap_Cust_CombineList.get(custIter);
                                        if (mListCombine != null && mListCombine.size() > 0){

                                            // filter on combine list
                                            for(Combine mCombine : mListCombine){

                                                // In serial-number search, combines are matched on
                                                // their name and tractors on their serial number.
                                                if (mCombine.getCombine_name().toLowerCase(mLocale).contains(inputSearchString.toLowerCase(mLocale))){
                                                    LogUtil.i(TAG, "in onTextChanged. in SEARCH_BY_SR_NO. mSearchedMachineList added combine:"+mCombine.getCombine_name());
                                                    mSearchedMachineList.add(mCombine);
                                                    IS_CUST_TO_ADD = true;
                                                }
                                            }
                                        }

                                        // if IS_CUST_TO_ADD, then add customer to mHM_Customer_SearchedMachines along with his searched machine list
                                        if(IS_CUST_TO_ADD){
                                            tempMatchList.add(custIter);
                                            LogUtil.i(TAG, "in onTextChanged. customer added as IS_CUST_TO_ADD is true");
                                            // This map is never cleared. A customer only joins the
                                            // filtered list right after this put, so the entry
                                            // getView reads for a shown customer always comes from
                                            // the current query.
                                            mHM_Customer_SearchedMachines.put(custIter, mSearchedMachineList);
                                            LogUtil.i(TAG, "in onTextChanged. mHM_Customer_SearchedMachines added "+tempMatchList.size()+" machines for this customer");
                                        } else {
                                            LogUtil.i(TAG, "in onTextChanged. customer not added as IS_CUST_TO_ADD is false");
                                        }

                                    }

                                    else if ("Search by Mobile Number".equals(mSearchType)){

                                        LogUtil.i(TAG, "in onTextChanged. in SEARCH_BY_MOB_NO");
                                        if (custIter.getCust_phone_no().toLowerCase(mLocale).contains(inputSearchString.toLowerCase(mLocale))){
                                            // adding customer to list
                                            tempMatchList.add(custIter);
                                            LogUtil.i(TAG, "in onTextChanged. in SEARCH_BY_MOB_NO. added customer "+custIter.getCust_name());
                                        }
                                    } else {
                                        LogUtil.e(TAG, "in onTextChanged. no search category present");
                                    }
                            }

                            // show filtered list
                            showCustListViewNew(tempMatchList);
                        } else {
                            LogUtil.i(TAG, "in onTextChanged. in else of - searchString.length() > 0");
                            // show all customers
                            showCustListViewNew(mAllCustList);
                            // hide edit text and show tv
                            mEtCustTabSearch.setVisibility(View.GONE);
                            mTvCustTabHeader.setVisibility(View.VISIBLE);
                            Utility.showHideKeyboard(mContext, true);

                            // serial number search ended, so switch off the flag
                            if("Search by Serial Number".equals(mSearchType)) {
                                LogUtil.i(TAG, "in onTextChanged. searchString empty. So setting flag off. FLAG_SR_NO_SEARCH_GOING_ON made false");
                                FLAG_SR_NO_SEARCH_GOING_ON = false;
                            }
                        }

                    } else{
                        LogUtil.w(TAG, "no customers to search");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "Exception: "+e.getMessage());
                    // On failure the search field closes, but the list keeps whatever was last
                    // shown.
                    mEtCustTabSearch.setVisibility(View.GONE);
                    mTvCustTabHeader.setVisibility(View.VISIBLE);
                    Utility.showHideKeyboard(mContext, true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Custom CustomerListAdapter Class Implementation.
     */
    public class CustomerListAdapter extends BaseAdapter {

        private Context mContext;
        public LayoutInflater inflater;

        private ArrayList<Customer> customerList;

        public CustomerListAdapter(Context paramContext, ArrayList<Customer> paramCustomerList) {
            this.mContext = paramContext;
            customerList = paramCustomerList;
            // Every new adapter also becomes mActualShownListOfCust, so long-click delete and item
            // click always index the list the ListView currently shows. Each call to
            // showCustListViewNew replaces it.
            mActualShownListOfCust = customerList;

            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return customerList.size();
        }

        @Override
        public Customer getItem(int position) {
            return customerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated every time and convertView is ignored. That is why the
            // not-registered icon below only ever needs setting, never clearing.
            View vi = inflater.inflate(R.layout.customer_list_row_layout, parent, false);
            TextView mTvCustName;
            ImageView mIVNotRegister;
            TextView mTvCustProperty;

            // init list item layout views
            mTvCustName = (TextView) vi.findViewById(R.id.mTvCustName);
            mIVNotRegister = (ImageView) vi.findViewById(R.id.mIVNotRegister);
            mTvCustProperty = (TextView) vi.findViewById(R.id.mTvCustProperty);

            Customer tempCust = customerList.get(position);
            mTvCustName.setText(tempCust.getCust_name());

            // based on search category, change the display data in list item
            // when search by name display phone no, by location display location, else by SrNo, display the searched SrNo's
            if("Search by Name".equals(mSearchType)){
                // show customer phone no
                mTvCustProperty.setText(tempCust.getCust_phone_no());
            } else if ("Search by Location".equals(mSearchType)){
                mTvCustProperty.setText(tempCust.getLocation());
            } else if ("Search by Serial Number".equals(mSearchType)){

                ArrayList<Tractor> mListTractor = mHashMap_Cust_TractorList.get(tempCust);
                ArrayList<Combine> mListCombine = mHashMap_Cust_CombineList.get(tempCust);
                // make sr no list, display this list in property
                try{

                    StringBuilder searchSrNoList = new StringBuilder();
                    // fill searchSrNoList with Tractor and Combine sr no


                    ArrayList<Object> mSearchedMachineList = mHM_Customer_SearchedMachines.get(tempCust);
                    if(mSearchedMachineList != null && mSearchedMachineList.size() > 0){
                    for (Object tempIter : mSearchedMachineList){
                        // A searched machine is only listed if the customer's list for that
                        // machine type is non-empty.
                        if( tempIter instanceof Tractor && mListTractor != null && mListTractor.size() > 0){
                            Tractor mTractor = (Tractor)tempIter;
                            // Every entry gets a trailing separator, so two matches display as
                            // "A1, B2, ".
                            searchSrNoList.append(mTractor.getSerial_no()).append(", ");
                        } else if (tempIter instanceof Combine && mListCombine != null && mListCombine.size() > 0){
                            Combine mCombine = (Combine) tempIter;
                            searchSrNoList.append(mCombine.getCombine_name()).append(", ");
                        } else{
                            LogUtil.e(TAG, "in getView. instance of failed, in last else");
                        }

                    }
                    } else {
                        LogUtil.w(TAG, "in getView. mSearchedMachineList is empty or zero elements");
                    }

                    LogUtil.w(TAG, "in getView. searchSrNoList: "+searchSrNoList);
                    // With no searched machines the property text is empty.
                    mTvCustProperty.setText(searchSrNoList);

                } catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e(TAG, "Exception in getView: "+e.getMessage());
                }

            } else if ("Search by Mobile Number".equals(mSearchType)){
                // display customer mobile
                mTvCustProperty.setText(tempCust.getCust_phone_no());
                LogUtil.i(TAG, "in getView. mTvCustProperty set text : "+tempCust.getCust_phone_no());
            }

            // Flags the row if any tractor or combine of this customer has registration status 0.
            if (isCustomerMachineNotRegistered(tempCust)) {
                mIVNotRegister.setImageResource(R.drawable.not_registered);
            }

            return vi;
        }
    }

    public AdapterView.OnItemClickListener mListViewItemClickListener_ = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Customer tempCust = mActualShownListOfCust.get(position);
            // invoking customer update
            Intent custIntent = new Intent(mContext, CustomerUpdateActivity.class);
            // The customer id is passed as a string extra.
            custIntent.putExtra(Constants.KEY_SELECTED_CUSTOMER_ID_FROM_CUSTOMER_TAB, String.valueOf(tempCust.getCust_id()));
            LogUtil.i(TAG, "mAllCustList.get(position).getCust_id(): "+mAllCustList.get(position).getCust_id());
            // request code 11: update customer
            startActivityForResult(custIntent, Constants.KEY_REQUEST_CODE_OF_UPDATE_CUSTOMER);
        }
    };

    // update machine when Serial number search is in it, else by click, go to customer update
    public AdapterView.OnItemClickListener mListViewItemClickListenerSearchBySrNo = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Customer tempCust = mActualShownListOfCust.get(position);

            // In serial-number mode the click opens the customer's first tractor from the full
            // list, not the machine that matched. Tractors take precedence over combines. A
            // customer with neither gets no action.
            if (FLAG_SR_NO_SEARCH_GOING_ON){
                // go to tractor/combine machine update
                LogUtil.i(TAG, "in mListViewItemClickListenerSearchBySrNo. in if. setting machine update intent");
                ArrayList<Tractor> tractors = mHashMap_Cust_TractorList.get(tempCust);
                if(tractors != null && tractors.size() > 0){
                    Tractor firstTractorFromList = tractors.get(0);
                    Intent tractorIntent = new Intent(mContext, TractorUpdateActivity.class);
                    tractorIntent.putExtra(Constants.KEY_SELECTED_TRACTOR_ID_FROM_CUSTOMER_DETAIL, String.valueOf(firstTractorFromList.getTractor_id()));
                    LogUtil.i(TAG, "mListViewCust.onItemClick. selected trac name: "+tempCust.getCust_name());
                    // request code 121: update tractor
                    startActivityForResult(tractorIntent, Constants.KEY_REQUEST_CODE_OF_TRACTOR_UPDATE_FROM_MAIN_SR_NO_SEARCH);
                } else {
                    // now check combine list
                    ArrayList<Combine> combines = mHashMap_Cust_CombineList.get(tempCust);
                    if (combines != null && combines.size() > 0){
                        // invoking combine update
                        Combine firstCombineFromList = combines.get(0);
                        Intent combineIntent = new Intent(mContext, CombineUpdateActivity.class);
                        combineIntent.putExtra(Constants.KEY_SELECTED_COMBINE_ID_FROM_CUSTOMER_DETAIL, String.valueOf(firstCombineFromList.getCombine_id()));
                        LogUtil.i(TAG, "mListViewCust.onItemClick. selected tractor name: "+tempCust.getCust_name());
                        // request code 122: update combine
                        startActivityForResult(combineIntent, Constants.KEY_REQUEST_CODE_OF_COMBINE_UPDATE_FROM_MAIN_SR_NO_SEARCH);
                    }
                }

            } else {
                // invoking customer update
                LogUtil.i(TAG, "in mListViewItemClickListenerSearchBySrNo. in else. setting customer update intent");
                Intent custIntent = new Intent(mContext, CustomerUpdateActivity.class);
                custIntent.putExtra(Constants.KEY_SELECTED_CUSTOMER_ID_FROM_CUSTOMER_TAB, String.valueOf(tempCust.getCust_id()));
                LogUtil.i(TAG, "mAllCustList.get(position).getCust_id(): "+mAllCustList.get(position).getCust_id());
                // Request code 11 reloads customers on RESULT_OK.
                startActivityForResult(custIntent, Constants.KEY_REQUEST_CODE_OF_UPDATE_CUSTOMER);
            }

        }
    };
}
