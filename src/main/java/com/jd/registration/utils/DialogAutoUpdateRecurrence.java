/*
 * Shows a dialog where the user picks a weekday for the automatic update check, saves that choice
 * through Utility's shared-preference helpers, or starts an immediate check. The check runs in
 * CheckUpdateAsyncTask. It fetches version JSON and turns it into ApplicationUpdateDetails, kept
 * in a fragment field. When the remote version code is higher, it opens a second dialog built by
 * showDownloadDialog, whose download button starts DownloadApkAsyncTask. That task reads the same
 * shared field, probes the APK URL and hands the download to Utility.update. Both tasks and the
 * toast helper use mContext and mProgressDialog, which are set only in onCreateDialog, so that
 * method must run before either task starts.
 */
package com.jd.registration.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.activity.MainTabActivity;
import com.jd.registration.model.ApplicationUpdateDetails;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DialogAutoUpdateRecurrence extends AppCompatDialogFragment {
    private Activity mActivity = null;
    private static final String TAG = DialogAutoUpdateRecurrence.class.getSimpleName();
    /**
     * One progress dialog shared by the check task: shown in onPreExecute, then cancelled either
     * when an update is found or in onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Written by CheckUpdateAsyncTask on a background thread and read later by showDownloadDialog
     * and DownloadApkAsyncTask; it stays null until a check has parsed version data.
     */
    private ApplicationUpdateDetails applicationUpdateDetails;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured into fields because the Check Now handler dismisses this fragment right after
        // starting its task, and the task keeps using these references.
        mContext = getContext();
        mActivity = getActivity();
        mProgressDialog = new ProgressDialog(mContext, R.style.DialogTheme);

        LogUtil.d(TAG, "in onCreateDialog, DialogAutoUpdateRecurrence, ");
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        try {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_auto_check_update_recurrence, null);

            final Spinner daySpinner = (Spinner) view.findViewById(R.id.daySpinner);
            // The spinner shows the seven localized weekday sentences, Monday first, and the same
            // strings are what gets stored, so the saved preference is a display sentence, not a
            // day number.
            List<String> daysArraylist = getDayArrayList();
            ArrayAdapter dayArrayAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, daysArraylist);
            daySpinner.setAdapter(dayArrayAdapter);

            String previouslySetReCurrenceSentence = Utility.getAutoCheckUpdateRecurrenceFromSharedPrefs(mContext);
            // Preselection works only when the stored sentence equals one of these strings
            // exactly; for example the text of every_friday gives index 4.
            int indexOF = daysArraylist.indexOf(previouslySetReCurrenceSentence);
            daySpinner.setSelection(indexOF);

            Button Btn_ok = (Button) view.findViewById(R.id.btnOk);
            Btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the spinner's current display text, so the next opening of this dialog
                    // finds the same position.
                    String selectedDay = daySpinner.getSelectedItem().toString();
                    LogUtil.d(TAG, "in onCreateDialog, selectedDay:" + selectedDay);
                    Utility.setAutoCheckUpdateRecurrenceInSharedPrefs(mContext, selectedDay);
                    dismiss();
                }
            });

            Button Btn_Cancel = (Button) view.findViewById(R.id.btnCancel);
            Btn_Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            Button Btn_checkNow = (Button) view.findViewById(R.id.btn_checkNow);
            Btn_checkNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task is started before dismiss and reports through toasts and the update
                    // dialog, never through this fragment's views.
                    CheckUpdateAsyncTask checkUpdateAsyncTask = new CheckUpdateAsyncTask();
                    checkUpdateAsyncTask.execute();
                    dismiss();
                }
            });

            alertDialogBuilder.setView(view);
        } catch (Exception ex) {
            // A failure while building the view is only printed; the dialog is still created, just
            // without the custom view.
            ex.printStackTrace();
        }
        return alertDialogBuilder.create();
    }

    /**
     * Order matters: index 0 is Monday and 6 is Sunday, and the stored preference is matched
     * against these exact strings.
     */
    private List<String> getDayArrayList() {

        List<String> daysArraylist = new ArrayList<String>();
        daysArraylist.add(getString(R.string.every_monday));
        daysArraylist.add(getString(R.string.every_tuesday));
        daysArraylist.add(getString(R.string.every_wednesday));
        daysArraylist.add(getString(R.string.every_thursday));
        daysArraylist.add(getString(R.string.every_friday));
        daysArraylist.add(getString(R.string.every_saturday));
        daysArraylist.add(getString(R.string.every_sunday));
        return daysArraylist;
    }

    /**
     * new dialog to show update information
     */
    private void showDownloadDialog(final Context contextActivity, ApplicationUpdateDetails applicationUpdateDetails) {
        try {
            LogUtil.v(TAG, "in showDownloadDialog");
            // Built as a plain Dialog on the given context rather than as a fragment; touching
            // outside does not close it, so the buttons are the normal way out.
            final Dialog updateDialog = new Dialog(contextActivity);
            updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateDialog.setContentView(R.layout.dialog_upadate_app_info);
            updateDialog.setCanceledOnTouchOutside(false);

            TextView updateHeaderTextView = (TextView) updateDialog.findViewById(R.id.updateHeaderTextView);
            TextView updateTextView = (TextView) updateDialog.findViewById(R.id.updateTextView);
            Button cancel_Btn = (Button) updateDialog.findViewById(R.id.mBtnCancel);
            Button download_Btn = (Button) updateDialog.findViewById(R.id.mBtnDownload);
            // Release notes are shown only when they exist, and the header keeps its layout text
            // with the version name appended, e.g. a version name 2.1 adds " 2.1". Otherwise a
            // generic message replaces the header and the notes view is hidden.
            if (applicationUpdateDetails != null && applicationUpdateDetails.getUpdateVersionInfo() != null) {
                String headMsg = updateHeaderTextView.getText().toString();
                headMsg = headMsg + " " + applicationUpdateDetails.getUpdateVersionName();
                updateHeaderTextView.setText(headMsg);

                String update_Info = "What's New" + "\n" + "\n" + applicationUpdateDetails.getUpdateVersionInfo();
                updateTextView.setText(update_Info);
            } else {
                updateHeaderTextView.setText("New Version is available, Please download updated version");
                updateTextView.setVisibility(View.GONE);
            }

            cancel_Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateDialog.dismiss();
                }
            });

            download_Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes first; the download task then reads
                    // applicationUpdateDetails from the field, the same object passed in here by
                    // onProgressUpdate.
                    updateDialog.dismiss();
                    new DownloadApkAsyncTask().execute();
                }
            });
            updateDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set only in onCreateDialog; it must be an Activity because displayToastMessage casts it.
     */
    private Context mContext;

    /**
     * Callable from background threads because the toast is posted to the activity's UI thread; a
     * non-Activity context makes the cast throw ClassCastException.
     */
    private void displayToastMessage(final Context mContext, final String msg) {
        // display toast
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                LogUtil.v(TAG, msg);
            }
        });

    }


    /**
     * Runs one update check: onPreExecute shows the shared progress dialog on the UI thread,
     * doInBackground does the network work, and publishProgress signals that the update dialog
     * should be shown back on the UI thread.
     */
    public class CheckUpdateAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            LogUtil.v(TAG, "in onPreExecute in CheckUpdateAsyncTask");
            Utility.showProgressDialog(mContext, mProgressDialog, mContext.getString(R.string.checking_for_update));
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Each failing step ends in a toast instead of an exception, and onPostExecute
                // still cancels the progress dialog.
                boolean isNetConnected = Utility.checkInternetAvailability(mContext);
                if (isNetConnected) {
                    LogUtil.d(TAG, "in doInBackground");
                    JSONObject jsonObject = Utility.getJSONObjectFromURL("https://downloads.example/assets/app/JDLinkDealerVersionInfo.json");
                    applicationUpdateDetails = Utility.JSONToApplicationUpdateDetails(jsonObject);
                    if (applicationUpdateDetails != null) {
                        LogUtil.d(TAG, "latestVersionCode:" + applicationUpdateDetails.getUpdateVersionCode() + "\n" + "updateInfo:" + applicationUpdateDetails.getUpdateVersionInfo());
                        long currentVersionCode = Utility.getCurrentVersionCodeOfApplication(mContext);

                        // A current version code of 0 is treated as unknown and never offers an
                        // update. Example: installed 12 and remote 13 opens the update dialog,
                        // while remote 12 or lower gives the up-to-date toast.
                        if (currentVersionCode != 0 && (applicationUpdateDetails.getUpdateVersionCode() > currentVersionCode)) {
                            // The progress dialog is closed before the update dialog appears;
                            // onPostExecute cancels it again afterwards.
                            Utility.cancelProgressDialog(mContext, mProgressDialog);
                            publishProgress();
                        } else {
                            displayToastMessage(mContext, "You have latest version of Application.");
                        }
                    } else {
                        displayToastMessage(mContext, "Update information is not available...!");
                    }
                } else {
                    displayToastMessage(mContext, "no internet connection...!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            Utility.cancelProgressDialog(mContext, mProgressDialog);
        }

        @Override
        public void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
            LogUtil.v(TAG, "in AsyncDataDisplay,onProgressUpdate");
            // Runs on the UI thread, which is why the update dialog is created here and not in
            // doInBackground.
            showDownloadDialog(mContext, applicationUpdateDetails);
        }
    }

    /**
     * Has no onPreExecute, so no progress is shown while the URL is probed; it depends on
     * applicationUpdateDetails set by an earlier check.
     */
    public class DownloadApkAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            try {
                LogUtil.v(TAG, "in doInBackground");
                if (applicationUpdateDetails != null) {
                    // The file name is a slash, the apkInitialName string, the version name and
                    // ".apk"; a version name 2.1 gives the prefix followed by "2.1.apk", which is
                    // then appended to the download base path.
                    String apkName = "/" + mContext.getString(R.string.apkInitialName) + applicationUpdateDetails.getUpdateVersionName() + ".apk";
                    String apkURLText = "https://downloads.example/assets/app" + apkName;
                    HttpURLConnection httpURLConnection = Utility.getHttpURLConnection(apkURLText);
                    // Only an HTTP 200 response counts as existing; a null connection or any other
                    // code leads to the not-found toast with the full URL.
                    if(httpURLConnection != null && httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                        LogUtil.d(TAG, "in DownloadApkAsyncTask, URL exist, con.getResponseCode:" + httpURLConnection.getResponseCode());
                        LogUtil.d(TAG, "in DownloadApkAsyncTask, con.getResponseCode:" + httpURLConnection.getResponseCode());
                        // The value returned by Utility.update goes into the static
                        // MainTabActivity.saveFile, where other code can read it; the toast only
                        // reports that the download was started.
                        MainTabActivity.saveFile = Utility.update(mContext, apkName, applicationUpdateDetails);
                        displayToastMessage(mContext, "Downloading apk" + "\n" + apkURLText);
                    }else{
                        if(httpURLConnection != null)
                        LogUtil.d(TAG, "in DownloadApkAsyncTask, con.getResponseCode:" + httpURLConnection.getResponseCode());
                        displayToastMessage(mContext, "Application apk URL not exist...!" + "\n" + "https://downloads.example/assets/app" + apkName);
                    }
                }else {
                    displayToastMessage(mContext, "Application details not available...!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

}
