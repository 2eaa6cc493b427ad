/*
 * Static helpers for an Android app. The update flow first reads an update descriptor from a URL
 * (a HEAD check, then a GET of the body parsed as JSON), then queues the APK download through
 * DownloadManager. Other helpers check connectivity, show and dismiss a caller-owned progress
 * dialog, copy the local database file to the external cache, and re-post stored notification and
 * badge counts. Most remaining methods get and set single keys in the default SharedPreferences,
 * with a fixed default when a key is absent. Waiting tasks per machine live in a map owned by
 * ETController and are mirrored into a separate private preferences file, which getWaitingTask
 * reads back. Failures are mostly caught and printed, and the method then returns null, -1, 0 or
 * false.
 */
package com.jd.registration.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.preference.PreferenceManager;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.activity.MainTabActivity;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.AlertDBUtilsCombine;
import com.jd.registration.database.AlertDBUtilsTractor;
import com.jd.registration.database.CombineDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.ApplicationUpdateDetails;
import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members; the one piece of mutable shared state is updateDownloadId, written by
 * update().
 */
public class Utility {

  private static final String TAG = "Utility";

    /**
     * True only when all three dealer values are stored and non-empty. Each getter returns null
     * until its setter has run, and TextUtils.isEmpty treats null as empty, so a fresh install
     * returns false.
     */
    public static boolean isDealerDataPresent(Context context) {
    return !TextUtils.isEmpty(getDealerShipNameInSharedPrefs(context)) && !TextUtils
        .isEmpty(getDealerNameInSharedPrefs(context)) && !TextUtils
        .isEmpty(getDealerNoInSharedPrefs(context));
  }

  /**
   * Makes two requests. A HEAD connection from getHttpURLConnection must answer 200, and only then
   * is the body fetched by a separate GET through url.openStream(). Any other status returns null.
   * The lines are joined with "\n" and parsed as one JSON object, so a body that is not a JSON
   * object throws JSONException to the caller.
   */
  public static JSONObject getJSONObjectFromURL(String urlString)
      throws IOException, JSONException {
    LogUtil.d(TAG, "urlString:" + urlString);

    HttpURLConnection urlConnection = null;
    urlConnection = getHttpURLConnection(urlString);
    URL url = new URL(urlString);
    // getResponseCode is what actually connects and sends the HEAD request; the check on the next
    // line reuses the code already received.
    LogUtil.v(TAG, "in getJSONObjectFromURL, urlConnection.getResponseCode():" + urlConnection.getResponseCode());
    if (urlConnection != null && urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
      LogUtil.v(TAG, "in getJSONObjectFromURL, URL exist");
      // Opens its own stream just to log the first line of the body; the loop below reads the body
      // again from a new stream.
      LogUtil.v(TAG, "out:" + new Scanner(url.openStream(), "UTF-8").useDelimiter("\\n").next());
      BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
      StringBuilder fileStrBuilder = new StringBuilder();
      String s;
      while ((s = in.readLine()) != null) {
        fileStrBuilder.append(s + "\n");
      }
      in.close();
      LogUtil.v(TAG, "file String:" + fileStrBuilder.toString());
      return new JSONObject(fileStrBuilder.toString());
    } else {
      LogUtil.v(TAG, "in getJSONObjectFromURL, URL not exist");
    }
    return null;
  }

  /**
   * Returns a connection set to HEAD but not yet connected, or null if the URL is malformed or
   * opening fails (MalformedURLException is an IOException). setFollowRedirects(false) is a static
   * setting and applies to every HttpURLConnection the process creates afterwards. With it off, a
   * redirect shows up as a 3xx code instead of being followed, and getJSONObjectFromURL then
   * returns null.
   */
  public static HttpURLConnection getHttpURLConnection(String urlStr) {
    LogUtil.v(TAG, "in getHttpURLConnection, urlStr:" + urlStr);
    HttpURLConnection urlConnection = null;
    try {
      HttpURLConnection.setFollowRedirects(false);
      urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
      urlConnection.setRequestMethod("HEAD");
    } catch (IOException e) {
      e.printStackTrace();
    }
    return urlConnection;
  }

  /**
   * Returns null only for null input. The object is created before any field is read, so a missing
   * key stops filling partway and still returns it. For example, with "updateVersionCode" absent,
   * the version name is set while the code and info keep their defaults.
   */
  public static ApplicationUpdateDetails JSONToApplicationUpdateDetails(
      JSONObject JSONUpdateDetails) {
    LogUtil.v(TAG, "in JSONToApplicationUpdateDetails");
    ApplicationUpdateDetails applicationUpdateDetails = null;
    try {
      if (JSONUpdateDetails != null) {
        applicationUpdateDetails = new ApplicationUpdateDetails();
        applicationUpdateDetails
            .setUpdateVersionName(JSONUpdateDetails.getString("updateVersionName"));
        applicationUpdateDetails
            .setUpdateVersionCode(JSONUpdateDetails.getInt("updateVersionCode"));
        applicationUpdateDetails
            .setUpdateVersionInfo(JSONUpdateDetails.getString("updateVersionInfo"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return applicationUpdateDetails;
  }

  /**
   * On API 23 and above, counts only cellular or Wi-Fi transports, so an active network carried
   * only by another transport returns false. Older releases check NetworkInfo's type the same way.
   * No active network, or no ConnectivityManager, gives false.
   */
  public static boolean checkInternetAvailability(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean isConnected = false;
    if (connectivityManager != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Network network = connectivityManager.getActiveNetwork();
        if (network != null) {
          NetworkCapabilities networkCapabilities = connectivityManager
              .getNetworkCapabilities(network);
          return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
              networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
      } else {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        isConnected = networkInfo != null && networkInfo.isConnected();
        if (isConnected) {
          int activeNetworkSelection = networkInfo.getType();
          isConnected =
              activeNetworkSelection == ConnectivityManager.TYPE_WIFI || activeNetworkSelection ==
                  ConnectivityManager.TYPE_MOBILE;
        }
      }
    }
    return isConnected;
  }

  /** The DownloadManager id of the last queued update download, or -1 before one is queued. */
  public static long updateDownloadId = -1;

  /**
   * Deletes any file of the same name in the public Downloads directory, then queues a download of
   * the fixed base URL plus fileName to that path. The File is returned at once, before the
   * download has finished, so it will not exist yet. The queued id goes into updateDownloadId so a
   * completion handler can match it. If anything throws, updateDownloadId keeps its previous
   * value, and the return is the File, or null if the failure came before it was assigned.
   */
  public static File update(Context context, String fileName,
      ApplicationUpdateDetails applicationUpdateDetails) {
    File outputFile = null;
    try {
      DownloadManager mgr = null;
      {
        String downloadDirPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        String destinationPath = downloadDirPath + fileName;
        Uri destinationUri = Uri.parse("file://" + destinationPath);
        outputFile = new File(destinationPath);
        // Clears a copy left at this exact path by an earlier download.
        if (outputFile.exists()) {
          outputFile.delete();
        }
        LogUtil.i(TAG, "file path:" + outputFile.getPath() + " fileName:" + fileName);
        DownloadManager.Request request = new DownloadManager.Request(
            Uri.parse("https://www.vendor.example/assets/app/" + fileName));
        // The notification title is "Update " + the apkInitialName string + the version name from
        // the descriptor.
        request.setTitle(
            "Update " + context.getString(R.string.apkInitialName) + applicationUpdateDetails
                .getUpdateVersionName());
        request
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(destinationUri);
        mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        updateDownloadId = mgr.enqueue(request);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return outputFile;
  }


  /**
   * Acts only when context is an Activity that is not finishing and the dialog exists and is not
   * already showing, so repeated calls do not re-show it. A non-Activity context throws
   * ClassCastException, which is caught, and nothing appears. The caller owns the dialog and must
   * pass the same instance to cancelProgressDialog.
   */
  public static void showProgressDialog(Context context, ProgressDialog mProgressDialog,
      String message) {
    LogUtil.v(TAG, "in showProgressDialog");
    try {
      if (!((Activity) context).isFinishing()) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
          mProgressDialog.setMessage(message);
          mProgressDialog.setCancelable(true);
          mProgressDialog.setCanceledOnTouchOutside(false);
          mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          // Null formats hide the "n/m" count and the percent text that a progress dialog would
          // otherwise draw.
          mProgressDialog.setProgressNumberFormat(null);
          mProgressDialog.setProgressPercentFormat(null);
          mProgressDialog.setIndeterminate(false);
          mProgressDialog.setTitle(context.getString(R.string.progress_dialog_title));
          mProgressDialog.setCanceledOnTouchOutside(false);
          mProgressDialog.show();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Dismisses only a dialog that is showing, and only while the Activity is not finishing. A
   * non-Activity context is caught the same way as in showProgressDialog.
   */
  public static void cancelProgressDialog(Context context, ProgressDialog mProgressDialog) {
    LogUtil.v(TAG, "in cancelProgressDialog");
    try {
      if (!((Activity) context).isFinishing()) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
        } else {
          LogUtil.v(TAG, "in cancelProgressDialog, mProgressDialog is null");
        }
      } else {
        LogUtil.v(TAG, "in cancelProgressDialog, Activity is finished");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Both branches call toggleSoftInput, which flips the current keyboard state rather than setting
   * it. The hide branch passes HIDE_IMPLICIT_ONLY, so a keyboard the user opened explicitly stays
   * open. A null context only logs.
   */
  public static void showHideKeyboard(Context context, boolean show) {
    LogUtil.v(TAG, "in showHideKeyboard");
    if (context != null) {
      InputMethodManager inputMgr = (InputMethodManager) context
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      if (show) {
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
      } else {
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
      }

    } else {
      LogUtil.v(TAG, "in hideKeyboard. context null");
    }
  }

  /**
   * Only logs. Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size bits from the
   * other layout flags, and an undefined size falls to the default branch.
   */
  public static void findScreenSizeDensity(Resources mResources) {
    int screenSize = mResources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    float scrDensity = mResources.getDisplayMetrics().density;
    switch (screenSize) {
      case Configuration.SCREENLAYOUT_SIZE_LARGE:
        LogUtil.v(TAG, "screen density:" + scrDensity + " screen size: Large screen");
        break;
      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        LogUtil.v(TAG, "screen density:" + scrDensity + " screen size: Normal screen");
        break;
      case Configuration.SCREENLAYOUT_SIZE_SMALL:
        LogUtil.v(TAG, "screen density:" + scrDensity + " screen size: Small screen");
        break;
      case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        LogUtil.v(TAG, "screen density:" + scrDensity + " screen size: Xlarge screen");
        break;
      default:
        LogUtil.v(TAG, "Screen size is neither large, normal or small");
        break;
    }
  }

  /**
   * Copies the database file "e_t_r_db" from the app's private databases directory into
   * getExternalCacheDir(), overwriting an earlier copy. If the cache directory is not writable or
   * the source file is absent, nothing is copied and a warning is logged. getExternalCacheDir
   * returns null when external storage is unavailable; sd.canWrite() then throws, and the catch
   * block logs it.
   */
  public static void copyDbFile(Context context) {
    FileChannel src = null;
    FileChannel dst = null;
    File sd = null;
    try {
      LogUtil.v(TAG, "in copyDbFile");
      sd = context.getExternalCacheDir();
      String backupDBPath;
      File backupDB;
      if (sd.canWrite()) {
        LogUtil.v(TAG, "in copyDbFile. in SDK_INT >= 17");
        String dataDir = context.getApplicationInfo().dataDir;
        backupDBPath =
            dataDir + "/databases/" + "e_t_r_db";
        File currentDB = new File(backupDBPath);
        backupDB = new File(sd, "e_t_r_db");
        if (currentDB.exists()) {
          src = new FileInputStream(currentDB).getChannel();
          dst = new FileOutputStream(backupDB).getChannel();
          // Copies the whole file in one call, from position 0 for src.size() bytes.
          dst.transferFrom(src, 0, src.size());
          LogUtil
              .v(TAG, "in copyDbFile. transferFrom complete from " + backupDBPath + " to " + backupDB
                  .getPath());
        } else {
          LogUtil.w(TAG, "in copyDbFile. currentDB.exists() not @ " + backupDBPath);
        }
      } else {
        LogUtil.w(TAG, "in copyDbFile. sd.canWrite() not available");
      }
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.v(TAG, "in copyDbFile. Got exception:" + e.getMessage());
    } finally {
      // Closes both channels on every path, including when the copy throws halfway.
      try {
        if (src != null) {
          src.close();
        }
        if (dst != null) {
          dst.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Re-posts the ongoing alert notification and the launcher badge from counts stored in
   * SharedPreferences. A count of 0 or less leaves that part untouched. Each part has its own try,
   * so a notification failure does not stop the badge update. For a stored count of 3, the message
   * is "3 " followed by the notification_msg string.
   */
  public static void showBadgeNoti(Context context) {
    LogUtil.v(TAG, "in showBadgeNoit");
    //Notification icon handling
    try {
      int notificationCountFromSharedPrefs = NotificationUtils
          .getNotificationCountFromSharedPrefs(context);
      if (notificationCountFromSharedPrefs > 0) {
        String notificationTitle = context.getString(R.string.alert_received_title);
        String notificationMessage =
            notificationCountFromSharedPrefs + " " + context.getString(R.string.notification_msg);
        NotificationUtils.postOnGoingNotification(context,
            NotificationUtils.NOTIFICATION_ID_INTEGER_ALERT, notificationMessage,
            notificationTitle, notificationMessage, false, true,
            getNotificationIntent(context), notificationCountFromSharedPrefs,
            true, true, false);
        // Writes back the same count just shown, so the stored and displayed values agree.
        NotificationUtils
            .setNotificationCountInSharedPrefs(context, notificationCountFromSharedPrefs);
        LogUtil.v(TAG, "Notification count shown in showBadgeNoti" + notificationCountFromSharedPrefs);
      }
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.e(TAG, "Exception from NotificationUtils" + e.getLocalizedMessage());
    }
    //Badge Handling
    try {
      int countFromSharedPrefs = BadgeUtils.getBadgeCountFromSharedPrefs(context);
      if (countFromSharedPrefs > 0) {
        BadgeUtils.showBadge(context, countFromSharedPrefs);
        BadgeUtils.setBadgeCountInSharedPrefs(context, countFromSharedPrefs);
        LogUtil.v(TAG, "Badge count shown in showBadgeNoti" + countFromSharedPrefs);
      }
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.e(TAG, "Exception from BadgeUtils" + e.getLocalizedMessage());
    }
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK is required to start an Activity from a non-Activity context such as a
   * notification. The intent carries a fixed action and a true flag under
   * KEY_FLAG_STARTED_APP_FROM_NOTIFICATION for the opened activity to read.
   */
  public static Intent getNotificationIntent(Context context) {
    Intent alertActivityIntent = new Intent(context, MainTabActivity.class);
    alertActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    alertActivityIntent.setAction("com_jd_activity.ACTION_ALERT_RECEIVED");
    alertActivityIntent
        .putExtra("KEY_FLAG_STARTED_APP_FROM_NOTIFICATION", true);
    return alertActivityIntent;
  }


  /**
   * Returns 0 if the package info cannot be read. On API 28 and above, getLongVersionCode packs
   * versionCodeMajor into the upper 32 bits. The int cast keeps only the lower 32 bits, the plain
   * versionCode, so both branches yield the same kind of number.
   */
  public static long getCurrentVersionCodeOfApplication(Context context) {
    PackageInfo pInfo = null;
    long versionNumber = 0;
    try {
      pInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        versionNumber = (int) pInfo.getLongVersionCode();
      } else {
        versionNumber = pInfo.versionCode;
      }
    } catch (Exception e) {
      e.printStackTrace();
      versionNumber = 0;
    }
    return versionNumber;
  }

  /**
   * Stores the string as given with no check; the getter returns "Every Monday" until the first
   * call.
   */
  public static void setAutoCheckUpdateRecurrenceInSharedPrefs(Context context,
      String autoUpdateDay) {
    LogUtil.v(TAG, "in setAutoCheckUpdateRecurrenceInSharedPrefs: " + autoUpdateDay);
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("KEY_AUTO_CHECK_UPDATE_FREQUENCY", autoUpdateDay);
    editor.apply();
  }

  public static String getAutoCheckUpdateRecurrenceFromSharedPrefs(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // Defaults to "Every Monday" until a value is stored.
    String autoUpdateDay = settings.getString("KEY_AUTO_CHECK_UPDATE_FREQUENCY",
        "Every Monday");
    LogUtil.v(TAG, "in getAutoCheckUpdateRecurrenceFromSharedPrefs. autoUpdateDay: " + autoUpdateDay);
    return autoUpdateDay;
  }

  /**
   * The date string's format is whatever the caller passes. The getter returns null until the
   * first call, so callers must handle null.
   */
  public static void setLastUpdateCheckDateInSharedPrefs(Context context, String date_time) {
    LogUtil.v(TAG, "in setLastUpdateCheckDateInSharedPrefs: " + date_time);
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("KEY_LAST_UPDATE_CHECK_DATE", date_time);
    editor.apply();
  }

  public static String getLastUpdateCheckDateFromSharedPrefs(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    String date_time = settings.getString("KEY_LAST_UPDATE_CHECK_DATE", null);
    LogUtil.v(TAG, "in getLastUpdateCheckDateFromSharedPrefs. date_time: " + date_time);
    return date_time;
  }

  /**
   * This and the dealer name and number setters feed isDealerDataPresent; all three must be
   * non-empty for it to return true.
   */
  public static void setDealerShipNameInSharedPrefs(Context context, String dealerShipName) {
    LogUtil.v(TAG, "in setDealerShipNameInSharedPrefs: " + dealerShipName);
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("DEALER_SHIP_NAME", dealerShipName);
    editor.apply();
  }

  public static String getDealerShipNameInSharedPrefs(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    String dealerShipName = settings.getString("DEALER_SHIP_NAME", null);
    LogUtil.v(TAG, "getDealerShipNameInSharedPrefs. dealership name: " + dealerShipName);
    return dealerShipName;
  }

  public static void setDealerNameInSharedPrefs(Context context, String dealerName) {
    LogUtil.v(TAG, "in setDealerNameInSharedPrefs: " + dealerName);
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("DEALER_NAME", dealerName);
    editor.apply();
  }

  public static String getDealerNameInSharedPrefs(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    String dealerName = settings.getString("DEALER_NAME", null);
    LogUtil.v(TAG, "getDealerNameInSharedPrefs. dealer name: " + dealerName);
    return dealerName;
  }

  public static void setDealerNoInSharedPrefs(Context context, String dealerMobNo) {
    LogUtil.v(TAG, "in setDealerNoInSharedPrefs: " + dealerMobNo);
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("DEALER_MOB_NO", dealerMobNo);
    editor.apply();
  }

  public static String getDealerNoInSharedPrefs(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    String dealerMobNo = settings.getString("DEALER_MOB_NO", null);
    LogUtil.v(TAG, "getDealerNoInSharedPrefs. dealer no: " + dealerMobNo);
    return dealerMobNo;
  }

  public static void setSelectedSearchCategoryCust(Context context, String selectCategory) {
    LogUtil.v(TAG, "in setSelectCategoryCust: " + selectCategory);
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(Constants.KEY_SELECTED_SEARCH_CATEGORY_CUST, selectCategory);
    editor.apply();
  }

  /**
   * Customer search and alert search keep separate keys. Both default to "Search by Name".
   */
  public static String getSelectedSearchCategoryCust(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    String selectCategory = settings.getString(Constants.KEY_SELECTED_SEARCH_CATEGORY_CUST, "Search by Name");
    LogUtil.v(TAG, "getSelectCategoryCust. selectCategory" + selectCategory);
    return selectCategory;
  }

  public static void setSelectCategoryCustAlert(Context context, String selectCategoryAlert) {
    LogUtil.v(TAG, "in setSelectCategoryCust: " + selectCategoryAlert);
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(Constants.KEY_SELECTED_SEARCH_CATEGORY_ALERT, selectCategoryAlert);
    editor.apply();
  }

  public static String getSelectCategoryCustAlert(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    String selectCategoryAlert = settings.getString(Constants.KEY_SELECTED_SEARCH_CATEGORY_ALERT, "Search by Name");
    LogUtil.v(TAG, "getSelectCategoryCust. selectCategoryAlert" + selectCategoryAlert);
    return selectCategoryAlert;
  }

  /**
   * Deletes the customer's tractors, combines, tractor alerts and combine alerts, in that order,
   * inside one try. If a step throws, the later steps are skipped, and their counts stay -1 in the
   * log line. The customer record itself is not deleted here, and the counts are only logged,
   * never returned.
   */
  public static void handleCustDelete(Context context, Customer customer) {
    LogUtil.v(TAG, "in handleCustDelete");
    int numOfTractorsDel = -1;
    int numOfCombinesDel = -1;
    int noOfTractorAlertsDel = -1;
    int noOfCombinesAlertsDel = -1;

    try {
      //Delete tractor for this customer id
      numOfTractorsDel = TractorDBUtils.getInstance(context).deleteTractorsOfCust(customer);
      //Delete combines for this customer id
      numOfCombinesDel = CombineDBUtils.getInstance(context).deleteCombinesOfCust(customer);
      //Delete tractor alerts for this customer id
      noOfTractorAlertsDel = AlertDBUtilsTractor.getInstance(context).deleteAlertsOfCust(customer);
      noOfCombinesAlertsDel = AlertDBUtilsCombine.getInstance(context).deleteAlertsOfCust(customer);
    } catch (Exception e) {
      e.printStackTrace();
    }
    LogUtil.v(TAG, "in handleCustDelete. totalTractorsDeleted: " + numOfTractorsDel + "  " +
        "totalCombinesDeleted:" + numOfCombinesDel + " totalTractorAlertsDeleted" +
        noOfTractorAlertsDel + " totalCombineAlertsDeleted" + noOfCombinesAlertsDel);
  }

  /**
   * Deletes only this tractor's alerts, not the tractor. Returns the count from the delete, or -1
   * if it threw.
   */
  public static int handleTractorDelete(Context context, Tractor tractor) {
    int noOfAlertsDel = -1;
    try {
      //Delete Tractor alerts for this Machine Id
      noOfAlertsDel = AlertDBUtilsTractor.getInstance(context).deleteAlertsOfMachine(tractor);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return noOfAlertsDel;
  }

  /**
   * Deletes only this combine's alerts, not the combine. Returns the count from the delete, or -1
   * if it threw.
   */
  public static int handleCombineDelete(Context context, Combine combine) {
    int noOfAlertsDel = -1;
    try {
      //Delete Combines alerts for this Machine Id
      noOfAlertsDel = AlertDBUtilsCombine.getInstance(context).deleteAlertsOfCombine(combine);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return noOfAlertsDel;
  }

  public static void setIsLicenceAgreed(Context context, boolean isAgreed) {
    LogUtil.v(TAG, "in setIsLicenceAgreed. isAgreed: " + isAgreed);
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("KEY_IS_LICENCE_AGREED", isAgreed);
    editor.apply();
  }

  /**
   * False until setIsLicenceAgreed(context, true) has been applied.
   */
  public static boolean getIsLicenceAgreed(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    boolean isAgreed = settings.getBoolean("KEY_IS_LICENCE_AGREED", false);
    LogUtil.v(TAG, "in getIsLicenceAgreed. isAgreed: " + isAgreed);
    return isAgreed;
  }

  /**
   * Requires the whole string to be one or more ASCII digits. "" gives false, as do "-5" and
   * "1.5". "99999999999" gives true even though it does not fit in an int. A null str throws
   * NullPointerException.
   */
  public static boolean isStringNumeric(String str)
  {
    boolean isNumeric = str.matches("[0-9]+");
    LogUtil.v(TAG, "in isStringNumeric. isNumeric: " + isNumeric);
    return isNumeric;
  }

  /**
   * Updates the shared in-memory map from ETController first, then rewrites every entry of that
   * map into the private file "PREFS_WAITING_TASKS_OF_MACHINES", keyed by the id's decimal string.
   * Entries that are no longer in the map are never removed from the file. A null task is accepted
   * by the map but then throws at toString().
   */
  public static void setWaitingTask(Context context, Integer machineId, String task)
  {
    ETController.getHashMap_MachineId_WaitingTask().put(machineId,task);
    SharedPreferences prefs = context.getSharedPreferences(
        "PREFS_WAITING_TASKS_OF_MACHINES", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    for (java.util.Map.Entry<Integer, String> entry : ETController.getHashMap_MachineId_WaitingTask().entrySet()) {
      editor.putString(entry.getKey().toString(), entry.getValue().toString());
    }
    editor.apply();
  }

  /**
   * Reads only the preferences file, not the in-memory map. It scans each stored key parsed as an
   * int and returns the first match; machineId 42 matches key "42". Returns null when no key
   * matches. A key that is not a decimal integer throws NumberFormatException.
   */
  public static String getWaitingTask(Context context, int machineId)
  {
    SharedPreferences prefs = context.getSharedPreferences(
        "PREFS_WAITING_TASKS_OF_MACHINES", Context.MODE_PRIVATE);

    Map<String,?> keys = prefs.getAll();
    for(Map.Entry<String,?> entry : keys.entrySet()) {
      if (machineId == Integer.parseInt(entry.getKey().toString())) {
        return entry.getValue().toString();
      }
    }
    return null;
  }

    /**
     * Same steps as setWaitingTask plus logging. Tractor and combine ids share one map and one
     * file, so a tractor and a combine with the same id overwrite each other's task.
     */
    public static void setWaitingTaskTractor(Context context, Integer tractorId, String task)
  {
    LogUtil.v(TAG,"in setWaitingTaskTractor. tractorId: " + tractorId + ", task: " + task);
    ETController.getHashMap_MachineId_WaitingTask().put(tractorId, task);
    SharedPreferences prefs = context.getSharedPreferences(
        "PREFS_WAITING_TASKS_OF_MACHINES", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    for (java.util.Map.Entry<Integer, String> entry : ETController.getHashMap_MachineId_WaitingTask().entrySet()) {
      editor.putString(entry.getKey().toString(), entry.getValue().toString());
    }

    editor.apply();
  }

  /**
   * Same steps as setWaitingTaskTractor, writing into the same shared map and file.
   */
  public static void setWaitingTaskCombine(Context context, Integer combineId, String task)
  {
    LogUtil.v(TAG,"in setWaitingTaskCombine. combineId: " + combineId + ", task: " + task);
    ETController.getHashMap_MachineId_WaitingTask().put(combineId, task);
    SharedPreferences prefs = context.getSharedPreferences(
        "PREFS_WAITING_TASKS_OF_MACHINES", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    for (java.util.Map.Entry<Integer, String> entry : ETController.getHashMap_MachineId_WaitingTask().entrySet()) {
      editor.putString(entry.getKey().toString(), entry.getValue().toString());
    }

    editor.apply();
  }

  /**
   * False until the matching setter stores true; the value only records whether the prompt was
   * already shown.
   */
  public static boolean getIsMiSMSPermissionCheckAsked(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    boolean isAsked = settings.getBoolean("KEY_IS_MI_SMS_PERMISSION_ASKED", false);
    LogUtil.v(TAG, "in getIsMiSMSPermissionCheckAsked. isAsked: " + isAsked);
    return isAsked;
  }

  public static void setIsMiSMSPermissionCheckAsked(Context context, boolean val) {
    LogUtil.v(TAG, "in setIsMiSMSPermissionCheckAsked: " + val);
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("KEY_IS_MI_SMS_PERMISSION_ASKED", val);
    editor.apply();
  }

  /**
   * False until the matching setter stores true; it is kept under its own key, separate from the
   * SMS flag.
   */
  public static boolean getIsMiAutoStartPermissionCheckAsked(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    boolean isAsked = settings.getBoolean("KEY_IS_MI_AUTO_START_PERMISSION_ASKED", false);
    LogUtil.v(TAG, "in getIsMiAutoStartPermissionCheckAsked. isAsked: " + isAsked);
    return isAsked;
  }

  public static void setIsMiAutoStartPermissionCheckAsked(Context context, boolean val) {
    LogUtil.v(TAG, "in setIsMiAutoStartPermissionCheckAsked: " + val);
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("KEY_IS_MI_AUTO_START_PERMISSION_ASKED", val);
    editor.apply();
  }

  /**
   * startsWith is case-sensitive. With manufacturer "abc" and model "abc x1", the result is "Abc
   * X1". With model "X1", the result is "abc X1", and the manufacturer is left uncapitalized.
   */
  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.startsWith(manufacturer)) {
      return capitalize(model);
    } else {
      return manufacturer + " " + model;
    }
  }

  /**
   * Upper-cases the first letter at the start of the string and after each whitespace run. A
   * non-letter does not clear the flag, so "9abc" becomes "9Abc". Null or empty input is returned
   * unchanged.
   */
  private static String capitalize(String s) {
    if (TextUtils.isEmpty(s)) {
      return s;
    }
    char[] arr = s.toCharArray();
    StringBuilder sb = new StringBuilder();
    boolean capitalizeNext = true;
    for (char c : arr) {
      if (capitalizeNext && Character.isLetter(c)) {
        sb.append(Character.toUpperCase(c));
        capitalizeNext = false;
        continue;
      } else if (Character.isWhitespace(c)) {
        capitalizeNext = true;
      }
      sb.append(c);
    }
    return sb.toString();
  }

  //Reads the MIUI version name system property; returns null if reading it fails
  public static String getMiUiVersionProperty(){
    // Runs getprop as a child process and reads only the first line of its output. If the process
    // writes nothing, readLine returns null. The reader is closed again in finally, which does
    // nothing on an already closed reader.
    LogUtil.i(TAG, "in getMiUiVersionProperty");
    String versionName = null;
    BufferedReader reader = null;
    try{
    reader  = new BufferedReader(new InputStreamReader(Runtime.getRuntime()
        .exec("getprop ro.miui.ui.version.name").getInputStream()), 1024);
      versionName= reader.readLine();
      reader.close();
      LogUtil.i(TAG, "in getMiUiVersionProperty. returning versionName:" + versionName);
    } catch (IOException e) {
      versionName = null;
      e.printStackTrace();
      LogUtil.e(TAG, "in getMiUiVersionProper. Got Exception: " + e.getMessage());
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
        LogUtil.e(TAG, "in getMiUiVersionProper. Got Exception in finally: " + e.getMessage());
      }
    }
    return versionName;
  }

  //Check the package is installed or not
  public static boolean appInstalledOrNot(String packageName, Context context) {
    // On API 30 and above, a package hidden by package-visibility rules also throws
    // NameNotFoundException, so false can mean "not visible" as well as "not installed".
    PackageManager pm = context.getPackageManager();
    boolean app_installed = false;
    try {
      // NameNotFoundException is the only signal for not installed.
      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      app_installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      app_installed = false;
    }
    return app_installed ;
  }
}
