/*
 * Lets the user pick customers stored in the local database and export the picked ones in a
 * background task. initUI loads every customer into a checkbox list, and row taps and the
 * select-all and deselect-all labels keep each Customer's selected flag and mExportCustomerList in
 * step. Tapping the export image copies the database file, then, if anything is picked, goes
 * through the storage permission path (check, optional rationale dialog, system request) and ends
 * in continueStorage, which starts AsyncExportData. That task disables the export image and shows
 * a progress dialog around ExportUtils.exportSelectedCustomers, then restores both on the UI
 * thread.
 */
package com.jd.registration.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.helper.NetworkUtils;
import com.jd.registration.model.Customer;
import com.jd.registration.utils.ExportUtils;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

import java.util.ArrayList;

/**
 * {@link ExportActivity}
 * class to handle export functionality
 */
public class ExportActivity extends AppCompatActivity {

    /** TAG */
    private static final String TAG = ExportActivity.class.getSimpleName();

    /** Request code for the storage permission */
    private static final int PERMISSIONS_REQ_CODE_WRITE_EXTERNAL_STORAGE = 95;

    /** Activity Context */
    private static Context mContext;
    /**
     * Same instance as mContext, typed as Activity for the ActivityCompat permission calls.
     * mContext itself is static and is overwritten by each onCreate, so the static showInfo
     * reaches the most recently created screen.
     */
    private Activity mActivity;

    /** List View */
    private ListView mListViewExport;

    /** Progress dialog */
    private ProgressDialog mProgressDialog;

    /** Customer list */
    private ArrayList<Customer> mListCustomers;

    /** Customer list to export */
    private ArrayList<Customer> mExportCustomerList;

    /** Adapter */
    private CustomerListExportAdapter customerListExportAdapter;

    /** Export image */
    private ImageView mIvExport;

    /** handler */
    private Handler mHandler;

    /**
     * Static so that the static showInfo can set the export message without an instance. It is
     * reassigned in every initUI, so it points at the bottom text view of the latest created
     * screen.
     */
    @SuppressLint("StaticFieldLeak")
    private static TextView mTvMsgExportBottom = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.export_layout);

        // Both must be set before initUI, which uses mContext for the database lookup, the
        // progress dialog theme and the toasts.
        mContext = this;
        mActivity = this;

        initUI();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the storage request code is handled; results for any other code are ignored.
        switch (requestCode) {
            case PERMISSIONS_REQ_CODE_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults array, which the platform can deliver when a request is
                // interrupted, is treated like a denial, and a denial finishes the activity.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    LogUtil.i(TAG, "WRITE_EXTERNAL_STORAGE permission was granted");
                    // Goes straight on to the export that was asked for before the system prompt.
                    continueStorage();
                } else {
                    LogUtil.w(TAG, "WRITE_EXTERNAL_STORAGE permission denied. in else in onRequestPermissionsResult. Finishing activity");
                    finish();
                }
            }
        }
    }

    /**
     * Common end point of every permission path. It hides the previous exported message and starts
     * a new AsyncExportData; any exception while starting it is only printed.
     */
    private void continueStorage() {
        try {
            mTvMsgExportBottom.setVisibility(View.INVISIBLE);
            new AsyncExportData().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show customer list of export screen
     */
    public void showCustomerList() {
        // The adapter keeps this same list object, so selection changes made through it are seen
        // by the select-all and deselect-all handlers.
        if (null != mListCustomers) {
            customerListExportAdapter = new CustomerListExportAdapter(mContext, mListCustomers);
            mListViewExport.setAdapter(customerListExportAdapter);
        } else {
            LogUtil.w(TAG, "in showCustomerList. mListCustomers null");
        }
    }

    /**
     * initialize UI components
     */
    private void initUI() {

        // Created on the UI thread, so it is bound to the main looper; it is passed to
        // ExportUtils.exportSelectedCustomers from the background thread.
        mHandler = new Handler();

        // Built once here with an AppCompat dialog theme and reconfigured each time
        // showProgressDialog runs.
        mProgressDialog = new ProgressDialog(new ContextThemeWrapper(mContext,
                androidx.appcompat.R.style.Theme_AppCompat_Dialog));

        // May be null. In that case the list is never bound, both select labels only log, and a
        // no-customer toast is shown at the end of this method.
        mListCustomers = CustomerDBUtils.getInstance(mContext).getAllCustomersFromDB();
        TextView mTvSelectAll = findViewById(R.id.mTvSelectAll);

        mTvMsgExportBottom = findViewById(R.id.mTvMsgExportBottom);

        mTvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "in onClick mTvSelectAll");
                // Marks every customer selected and adds each one that contains does not already
                // find, so pressing it twice does not duplicate entries. The adapter is then
                // rebuilt to redraw every checkbox.
                if (null != mListCustomers) {
                    for (Customer customer : mListCustomers) {
                        customer.setSelected(true);
                        if (!mExportCustomerList.contains(customer)) {
                            mExportCustomerList.add(customer);
                        }
                        LogUtil.i(TAG, "in onClick mTvSelectAll. " + customer.isSelected());
                    }
                    LogUtil.i(TAG, "in onClick mTvSelectAll.get(0) " + mListCustomers.get(0).isSelected());
                    customerListExportAdapter = new CustomerListExportAdapter(mContext, mListCustomers);
                    mListViewExport.setAdapter(customerListExportAdapter);
                } else {
                    LogUtil.w(TAG, "mListCustomers null");
                }
            }
        });

        TextView mTvDeselectAll = findViewById(R.id.mTvDeselectAll);
        mTvDeselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "in onClick mTvDeselectAll");
                if (null != mListCustomers) {
                    for (Customer customer : mListCustomers) {
                        customer.setSelected(false);
                    }
                    // Entries only ever come from mListCustomers, so this empties the export list.
                    // The list is then redrawn through the existing adapter.
                    mExportCustomerList.removeAll(mListCustomers);
                    customerListExportAdapter.notifyDataSetChanged();
                } else {
                    LogUtil.w(TAG, "mListCustomers null");
                }
            }
        });

        // Created after the listeners above are registered, which works because they only read it
        // when clicked, after initUI has returned.
        mExportCustomerList = new ArrayList<>();

        setTitle(getResources().getString(R.string.export_label));

        mListViewExport = findViewById(R.id.mListViewExport);

        mIvExport = findViewById(R.id.mIvExport);
        mIvExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The database copy runs on every tap, before the selection is checked, so it also
                // happens when nothing is exported.
                Utility.copyDbFile(mContext);
                mTvMsgExportBottom.setText("");

                // With no customer picked only a toast is shown. Otherwise the permission path
                // decides whether the export starts now, after the system prompt or after the
                // rationale dialog.
                if (null == mExportCustomerList || mExportCustomerList.size() < 1) {
                    Toast.makeText(mContext, mContext.getString(R.string.select_customer),
                            Toast.LENGTH_SHORT).show();
                } else {
                    checkStoragePermission();
                }

                // This connectivity warning does not depend on the branch above and is shown
                // whether or not an export was started.
                if (!NetworkUtils.isConnectingToInternet(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.data_connection_not_enabled),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        if (null != mListCustomers) {
            showCustomerList();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_customer_message),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void checkStoragePermission() {
        // Three outcomes: an already granted permission exports at once; a permission for which
        // the platform asks for a rationale gets the custom dialog; otherwise the system prompt is
        // shown and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            continueStorage();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user asynchronously
                LogUtil.i(TAG, "in checkWRITE_EXTERNAL_STORAGEPermission. in shouldShowRequestPermissionRationale");
                showRequirePermissionPopUp();
            } else {
                LogUtil.i(TAG, "in checkWRITE_EXTERNAL_STORAGEPermission. else shouldShowRequestPermissionRationale");
                requestPermission();
            }
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSIONS_REQ_CODE_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Works through the static mContext and mTvMsgExportBottom, so it acts on the most recently
     * created screen. It shows the message that continueStorage hides at the start of each run;
     * any exception, such as the view not yet being set, is logged instead of thrown.
     */
    public static void showInfo() {
        try {
            mTvMsgExportBottom.setText(mContext.getString(R.string.data_exported));
            mTvMsgExportBottom.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void showRequirePermissionPopUp() {
        LogUtil.i(TAG, "in showRequirePermissionPopUp");
        try {
            // No dialog is created while the activity is finishing.
            if (!((Activity) mContext).isFinishing()) {
                // A plain Dialog without a title bar whose message text is replaced with the
                // storage rationale string.
                final Dialog custDialogRequirePermission = new Dialog(mContext);
                // Hide the window title.
                custDialogRequirePermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
                custDialogRequirePermission.setContentView(R.layout.require_permission_dialog);

                TextView tv_dialog_message = custDialogRequirePermission.findViewById(R.id.tv_dialog_message);
                tv_dialog_message.setText(mContext.getString(R.string.require_external_storage_permission_text));

                custDialogRequirePermission.show();
                // The buttons are looked up after show(). btn_no_iam_sure dismisses the dialog and
                // asks for the permission again, while btn_yes_retry dismisses it and closes the
                // activity.
                Button btnNoIAmSure = custDialogRequirePermission.findViewById(R.id.btn_no_iam_sure);
                Button btnRetry = custDialogRequirePermission.findViewById(R.id.btn_yes_retry);
                btnNoIAmSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                        custDialogRequirePermission.dismiss();
                        requestPermission();
                    }
                });
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.i(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                        custDialogRequirePermission.dismiss();
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void showProgressDialog() {
        LogUtil.i(TAG, "in showProgressDialog");
        try {
            // Shown only while the activity is alive and the dialog is not already up, so a second
            // call during an export does nothing. Null number and percent formats hide the
            // progress counters and leave the title and message. Back can cancel it, but a touch
            // outside cannot.
            if (!((Activity) mContext).isFinishing()
                    && null != mProgressDialog
                    && !mProgressDialog.isShowing()) {
                mProgressDialog.setProgress(0);
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setProgressPercentFormat(null);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMessage(mContext.getString(R.string.progress_dialog_title));
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setProgressPercentFormat(null);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setTitle(mContext.getString(R.string.progress_dialog_title));
                mProgressDialog.show();
                LogUtil.i(TAG, "in showProgressDialog. mProgressDialog shown");
                mProgressDialog.setProgress(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel progress dialog
     */
    private void cancelProgressDialog() {
        LogUtil.i(TAG, "in cancelProgressDialog");
        try {
            // Cancels only a dialog that is showing on an activity that is not finishing;
            // otherwise the dialog is left as it is.
            if (!((Activity) mContext).isFinishing() && null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@link AsyncExportData}
     * Async task to export data
     */
    public class AsyncExportData extends AsyncTask<Void, Void, Void> {

        /**
         * Private, so only code inside ExportActivity, such as continueStorage, can create an
         * export task.
         */
        private AsyncExportData() {
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work. A disabled export image cannot
            // start a second export until onPostExecute enables it again.
            mIvExport.setEnabled(false);
            showProgressDialog();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Void doInBackground(Void... params) {

            // Runs off the UI thread with the live mExportCustomerList, not a copy. Exception,
            // Error and any other Throwable are all caught and logged, so onPostExecute still runs
            // after a failure.
            try {
                ExportUtils exportUtils = ExportUtils.getInstance(mContext);
                exportUtils.exportSelectedCustomers(mHandler, mExportCustomerList);
            } catch (Exception e) {
                LogUtil.d(TAG, "in doInBackground in AsyncExportData");
                e.printStackTrace();
            } catch (Error err) {
                LogUtil.e(TAG, "in Error in doInBackground in AsyncExportData. Exception:" + err.getLocalizedMessage());
                err.printStackTrace();
            } catch (Throwable t) {
                LogUtil.e(TAG, "in Throwable in doInBackground in AsyncExportData. Exception:" + t.getLocalizedMessage());
                t.printStackTrace();
            }

            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread after doInBackground returns, whether or not the export
            // succeeded.
            cancelProgressDialog();
            mIvExport.setEnabled(true);
        }
    }

    /**
     * {@link CustomerListExportAdapter}
     */
    public class CustomerListExportAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        private Context mContext;

        private ArrayList<Customer> customerList;

        /**
         * Explicit constructor
         *
         * @param context
         * @param customerList
         */
        public CustomerListExportAdapter(Context context, ArrayList<Customer> customerList) {
            // Holds the list it is given rather than a copy, so it sees later changes to that
            // list. The inflater comes from the passed context.
            mContext = context;
            this.customerList = customerList;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The id is the row position, not anything taken from the customer.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LogUtil.i(TAG, "in getView");
            // A new row is inflated on every call and convertView is not reused, so each row
            // always gets fresh views and a fresh click listener.
            View vi = inflater.inflate(R.layout.list_row_export, parent, false);

            TextView tvCustomerName = vi.findViewById(R.id.tvCustomerName);
            tvCustomerName.setText(customerList.get(position).getCust_name());

            final CheckBox mCBExport = vi.findViewById(R.id.mCBExport);
            // The checkbox mirrors the Customer's selected flag, the same flag that select-all and
            // deselect-all change.
            if (customerList.get(position).isSelected()) {
                mCBExport.setChecked(true);
            } else {
                mCBExport.setChecked(false);
            }

            RelativeLayout mRlExportListItem = vi.findViewById(R.id.mRlExportListItem);
            mRlExportListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The checkbox state decides the direction. Unchecked adds the customer to
                        // mExportCustomerList and marks it selected. Checked removes the first
                        // match found by indexOf and clears the flag. Either way the outer adapter
                        // is redrawn, and any exception during the toggle is printed and
                        // swallowed.
                        if (!mCBExport.isChecked()) {
                            mExportCustomerList.add(customerList.get(position));
                            customerList.get(position).setSelected(true);
                            mCBExport.setChecked(true);
                            customerListExportAdapter.notifyDataSetChanged();
                        } else {
                            int index = mExportCustomerList.indexOf(customerList.get(position));
                            LogUtil.i(TAG, "in onCheckedChanged else. removing @position:" + index);
                            mExportCustomerList.remove(index);
                            customerList.get(position).setSelected(false);
                            mCBExport.setChecked(false);
                            customerListExportAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return vi;
        }

    }

}
