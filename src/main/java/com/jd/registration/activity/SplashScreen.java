/*
 * Shows the splash layout, then after a fixed delay opens the login screen if the licence has been
 * agreed, or the licence agreement screen if not, and closes itself. It also works out the screen
 * size density through Utility at start-up and logs which resource folder the device resolves.
 */
package com.jd.registration.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.wellatec.jdlinkdealer.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

/**
 * Splash screen shown before the login or licence agreement screen
 */
public class SplashScreen extends Activity {

    private static final String TAG = SplashScreen.class.getSimpleName();

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Writes a fixed breadcrumb to the Crashlytics log.
        FirebaseCrashlytics.getInstance().log("Crash Message");

        setContentView(R.layout.splash_layout);

        mContext = this;

        // Any exception from scheduling or screen sizing is printed and the splash stays open, so
        // a failure here means no next screen opens.
        try {
            startNextActivityAfterDelay();
            findScreenSize();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startNextActivityAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The licence choice is read when the delay ends, not at onCreate.
                if (Utility.getIsLicenceAgreed(mContext)) {
                    LogUtil.v(TAG, "in startNextActivityAfterDelay. not DEBUG_LOGIN - proceding Login");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, LicenseAgreementActivity.class);
                    startActivity(intent);
                }
                // Finishing removes the splash from the back stack.
                finish();

            }
        }, Constants.SPLASH_SCREEN_TIME_OUT_DELAY);
    }

    private void findScreenSize() {
        // Called after navigation is scheduled, so it runs before the delayed switch fires.
        Utility.findScreenSizeDensity(getResources());
        LogUtil.v(TAG, "res folder: " + mContext.getString(R.string.screen_size_resource_folder));
        LogUtil.e(TAG, "res folder: " + mContext.getString(R.string.screen_size_resource_folder));
    }

}
