/*
 * Runs an Okta browser sign-in and, once authorized, routes the user to the main tabs or to dealer
 * details. onCreate checks connectivity first: with no connection a dialog offers the system
 * settings, and onRestart re-checks the connection after a delay when the user returns. With a
 * connection, proceedToOkta builds the web client, registers the result callback and starts
 * sign-in. An AUTHORIZED result triggers an immediate Okta sign-out, and navigation happens only
 * in that sign-out's success callback. The context, activity, progress dialog and handler are
 * static, so every instance shares them and the most recent onCreate overwrites them.
 */
package com.jd.registration.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.helper.NetworkUtils;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;
import com.okta.oidc.AuthorizationStatus;
import com.okta.oidc.OIDCConfig;
import com.okta.oidc.Okta;
import com.okta.oidc.RequestCallback;
import com.okta.oidc.ResultCallback;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.util.AuthorizationException;

import java.util.Objects;

public class LoginActivity extends Activity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Static, so the static helpers below (progress dialog, finishActivity) can reach the current
     * activity; each onCreate replaces it.
     */
    private static Context mContext;
    private static Activity mActivity;
    public  OIDCConfig      mOidcConfig;
    public  SessionClient   mSessionClient;
    /**
     * Set only after a settings screen was actually started, so that onRestart knows to re-check
     * the connection and does so once per trip to settings.
     */
    private boolean FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = false;
    public  WebAuthClient   mWebAuth                               = null;
    private static final String CHROME = "com.android.chrome";
    /**
     * Once set, the sign-out started on cancel cannot open the next screen; nothing in this class
     * resets it.
     */
    private boolean mSignInCancelled = false;

    /**
     * Shared by showProgressDialog and cancelProgressDialog, and reused for both the "Authorizing"
     * and the wait messages.
     */
    private static ProgressDialog mProgressDialog;
    private static boolean FLAG_FIRST_TIME_LOAD = false;

    private static Handler mHandler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        LogUtil.i(TAG, "in onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_wv_layout);
        mActivity = this;
        mContext = this;

        // Wrapped in the AppCompat dialog theme so the dialog is styled independently of the
        // activity theme.
        mProgressDialog = new ProgressDialog(new ContextThemeWrapper(mContext, androidx.appcompat.R.style.Theme_AppCompat_Dialog));

        mHandler = new Handler();

        continueOnCreate();

    }

    private void continueOnCreate() {

        // With no connection, sign-in is not started and mWebAuth stays null until checkConnection
        // later succeeds.
        if (!NetworkUtils.isConnectingToInternet(mContext)) {
            showCustNetworkDialog(mContext);
        } else {
            showProgressDialog("Authorizing");
            proceedToOkta();
        }
    }

    private void proceedToOkta() {
        LogUtil.i(TAG, "in proceedToOkta");

        // The client settings come from the raw okta_oidc_config JSON resource.
        mOidcConfig = new OIDCConfig.Builder().withJsonFile(this, R.raw.okta_oidc_config).create();

                        /* Create a WebAuthClient instance */
        mWebAuth = new Okta.WebAuthBuilder().withConfig(mOidcConfig).withContext(getApplicationContext())
                .browserMatchAll(true)
                .withTabColor(getResources().getColor(R.color.jd_green))
                .create();

        // Kept so that callers can reach the session, although this class signs out through
        // mWebAuth.
        mSessionClient = mWebAuth.getSessionClient();
        // The callback must be registered before signIn so the browser result has a receiver.
        setupCallback();

        mWebAuth.signIn(this, null);
    }


    public void setupCallback() {
        ResultCallback<AuthorizationStatus, AuthorizationException> callback = new ResultCallback<AuthorizationStatus, AuthorizationException>() {
            @Override
            public void onSuccess(@NonNull AuthorizationStatus status) {

                Log.d(TAG, "AUTHORIZED");
                // An AUTHORIZED status does not navigate directly; it signs out first, and
                // proceedToSignOutOkta's success path opens the next screen. SIGNED_OUT is
                // ignored.
                if (status == AuthorizationStatus.AUTHORIZED) {

                    proceedToSignOutOkta();

                } else if (status == AuthorizationStatus.SIGNED_OUT) {
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "CANCELED!");

                // Set before signing out so that the sign-out success callback skips
                // handleLoginSuccess.
                mSignInCancelled = true;
                proceedToSignOutOkta();
                if (mProgressDialog.isShowing()) {
                    cancelProgressDialog();
                }
                finishActivity();
            }

            @Override
            public void onError(@Nullable String msg, AuthorizationException ex) {
                Log.d("LoginActivity", ex.error + " onError " + msg + "mwebauth session: " + mWebAuth.getSessionClient(), ex);
                if (mProgressDialog.isShowing()) {
                    cancelProgressDialog();
                }
                // Only code 10 with exactly this description gets the localized browser message;
                // for example, code 5 with description "bad request" shows "5: BAD REQUEST", and a
                // null error or description falls back to the generic error string.
                if (ex.code == 10 && Objects.equals(ex.errorDescription, "No compatible browser found")) {
                    showBrowserAlert(getResources().getString(R.string.browser_alert_message));
                } else if (ex.errorDescription != null && ex.error != null) {
                    showBrowserAlert(ex.code + ": " + ex.errorDescription.toUpperCase());
                } else {
                    showBrowserAlert(ex.code + ": " + getString(R.string.error_found).toUpperCase());
                }
            }
        };

        mWebAuth.registerCallback(callback, this);
    }


    private void proceedToSignOutOkta() {
        mWebAuth.signOut(this, new RequestCallback<Integer, AuthorizationException>() {
            @Override
            public void onSuccess(@NonNull  Integer flags) {
                // Navigation happens only on a clean sign-out (flags 0) after a sign-in that was
                // not cancelled; any set bit leaves the user on this screen and is only logged
                // below.
                if (flags == 0 && !mSignInCancelled) {
                    Log.d(TAG, "signed out");
                    if (mProgressDialog.isShowing()) {
                        cancelProgressDialog();
                    }
                    handleLoginSuccess();
                }
                // Each bit is tested separately, so a combined value such as 9 logs both the
                // session message and the access-token message.
                if ((flags & 8) == 8) {
                    Log.d(TAG, "session not cleared");
                }
                if ((flags & 1) == 1) {
                    Log.d(TAG, "access token revocation failed");
                }
                if ((flags & 2) == 2) {
                    Log.d(TAG, "refresh token revocation failed");
                }
                if ((flags & 4) == 4) {
                    Log.d(TAG, "failed to remove data");
                }
            }

            @Override
            public void onError(@Nullable String msg, @Nullable AuthorizationException ex) {
                // A failed sign-out is only logged, so the progress dialog stays up and no next
                // screen opens.
                Log.d(TAG, "onError: " + msg);
            }
        });
    }

    private void cleanCookies() {
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieManager.removeExpiredCookie();
        } else {
            cookieManager.removeAllCookies(null);
            cookieManager.removeSessionCookies(null);
        }
    }

    private void showBrowserAlert(String errorMessage) {
        // Reuses the data-connection dialog layout, replacing its text and button labels, so both
        // buttons do the same thing: close the dialog and finish the activity.
        final Dialog custDialogDataConn = new Dialog(LoginActivity.this);
        custDialogDataConn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custDialogDataConn.setContentView(R.layout.data_conn_on_dialog);
        custDialogDataConn.show();

        TextView textView = (TextView) custDialogDataConn.findViewById(R.id.tv_dialog);
        Button btn_no = (Button) custDialogDataConn.findViewById(R.id.btn_no);
        Button btn_yes = (Button) custDialogDataConn.findViewById(R.id.btn_yes);

        textView.setText(errorMessage);
        btn_no.setText(R.string.cancel_label);
        btn_yes.setText(R.string.ok_label);
        btn_no.setOnClickListener(view -> {
            custDialogDataConn.dismiss();
            finish();
        });
        btn_yes.setOnClickListener(view -> {
            custDialogDataConn.dismiss();
            finish();
        });
    }


    @Override
    public void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        Log.d(TAG, "onActivityRes");
        // Forwards every result, including the settings request codes, to the Okta client; the
        // null check covers the path where sign-in was never started because the device was
        // offline.
        if (mWebAuth != null)
            mWebAuth.handleActivityResult(requestCode, resultCode, data);
    }

    private void showCustNetworkDialog(final Context mContext_) {
        LogUtil.i(TAG, "in showCustNetworkDialog");

        final Dialog custDialogDataConn = new Dialog(mContext_);
        custDialogDataConn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custDialogDataConn.setContentView(R.layout.data_conn_on_dialog);
        custDialogDataConn.show();

        Button btn_no = (Button) custDialogDataConn.findViewById(R.id.btn_no);
        Button btn_yes = (Button) custDialogDataConn.findViewById(R.id.btn_yes);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                custDialogDataConn.dismiss();
                LoginActivity.this.finish();
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                custDialogDataConn.dismiss();
                try {
                    // If this first launch throws, the fallback opens the phone app's roaming
                    // settings; otherwise navigateToSettingForDataConnection launches settings
                    // again and sets the re-check flag.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), Constants.REQUEST_ENABLE_DATA_CONNECTION);
                    navigateToSettingForDataConnection();
                } catch (Exception e) {
                    LogUtil.e(TAG, "Not able to start data connection");
                    e.printStackTrace();
                    navigateToSettings();
                }
            }
        });

    }

    @Override
    public void onRestart() {
        super.onRestart();
        LogUtil.i(TAG, "in onRestart");
        if (FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION) {
            LogUtil.i(TAG, "in onRestart. inside FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION");
            // Cleared at once so that later restarts, for example after the Okta browser tab
            // closes, do not repeat the connection check.
            FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = false;

            if (!((Activity) mContext).isFinishing()) {
                showProgressDialog(mContext.getString(R.string.wait_pd_msg));

            }

            try {
                // Re-check the connection after giving the settings change time to apply
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This clears every pending callback and message on the shared handler
                        // before the check, not only this runnable.
                        if (mHandler != null)
                            mHandler.removeCallbacksAndMessages(null);

                        checkConnection();
                    }
                }, Constants.DELAY_WAIT_DATA_CONNECTION);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void checkConnection() {
        LogUtil.i(TAG, "in checkConnection");
        if (!((Activity) mContext).isFinishing()) {
            LogUtil.w(TAG, "in checkConnection. activity finishing so doing anything");
            if (NetworkUtils.isOnline(mContext)) {
                // The wait dialog is cancelled first because showProgressDialog does nothing while
                // a dialog is showing, so the "Authorizing" message would otherwise never appear.
                if (mProgressDialog.isShowing()) {
                    cancelProgressDialog();
                }
                showProgressDialog("Authorizing");
                proceedToOkta();
            } else {
                // Still offline: the dialog is offered again, which can lead to another trip to
                // settings and another delayed check.
                showCustNetworkDialog(mContext);
            }
        }

    }

    private void navigateToSettingForDataConnection() {
        try {
            LogUtil.i(TAG, "in navigateToSettingForDataConnection");
            Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
            // setFlags replaces rather than adds, so the intent ends up with only
            // FLAG_ACTIVITY_SINGLE_TOP set.
            myIntent.setFlags(0);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(myIntent, Constants.REQUEST_ENABLE_DATA_CONNECTION);
            // Reached only if the launch did not throw, so a failed launch leaves onRestart
            // without a re-check.
            FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void navigateToSettings() {
        try {
            LogUtil.i(TAG, "in navigateToSettings");
            Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
            // The explicit component targets the phone app's settings screen, so this launch
            // throws if that component is absent; the exception is caught and the flag stays
            // false.
            intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
            startActivityForResult(intent, Constants.REQUEST_ENABLE_DATA_CONNECTION);
            FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void finishActivity(){
        Log.v(TAG, "in finishActivity");
        // Static, so it finishes whatever activity the most recent onCreate stored.
        mActivity.finish();
    }

    public void handleLoginSuccess() {
        Log.i(TAG, "in handleLoginSuccess");

        try {
            // Sets the shared static login flag before the next screen starts.
            ETController.IS_LOGGED_IN = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dealer data already saved leads to the main tabs; otherwise the user must first enter
        // dealer details.
        if (Utility.isDealerDataPresent(mContext)) {
            LogUtil.i(TAG, "in startNextActivityAfterDelay. in isDealerDataPresent. starting MainTabActivity");
            Intent intent = new Intent(mContext, MainTabActivity.class);
            mContext.startActivity(intent);
        } else {
            LogUtil.i(TAG, "in startNextActivityAfterDelay. isDealerDataPresent absent. starting DealerDetailsActivity");
            Intent intent = new Intent(mContext, DealerDetailsActivity.class);
            startActivity(intent);
        }

        // Finishing removes the login screen from the back stack, so Back from the next screen
        // does not return to it.
        finishActivity();
    }

    private static void showProgressDialog(String msg) {
        try {
            LogUtil.i(TAG, "in showProgressDialog");
            // A dialog that is already showing keeps its old message; callers that need a new
            // message cancel it first.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.setMessage(msg);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setTitle(mContext.getString(R.string.progress_dialog_title));
                mProgressDialog.show();
            } else {
                LogUtil.w(TAG, "mProgressDialog null or already showing");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void cancelProgressDialog() {
        LogUtil.i(TAG, "in cancelProgressDialog");
        try {
            // Skipped while the activity is finishing, so the dialog is not cancelled once the
            // activity is closing.
            if (!((Activity) mContext).isFinishing()) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, "in onBackPressed in if");

    }

    private void proceedToLogin() {}
}
