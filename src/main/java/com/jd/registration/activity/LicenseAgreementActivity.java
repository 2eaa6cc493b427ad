/*
 * Shows the licence text from the app's assets in a WebView and lets the user continue only after
 * ticking the agree checkbox. The checkbox listener enables or disables the OK button to match its
 * state. OK checks the box again, stores the agreement through Utility.setIsLicenceAgreed, opens
 * LoginActivity and finishes this screen, so it is not on the back stack.
 */
package com.jd.registration.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

/**
 * {@link LicenseAgreementActivity}
 * class for showing info from asset folder
 */
public class LicenseAgreementActivity extends Activity {

    /** TAG */
    private static final String TAG = LicenseAgreementActivity.class.getSimpleName();

    /** Context */
    public Context mContext;

    /** Web view */
    public WebView mWebView;

    /** Check box */
    public CheckBox mCheckBox;

    /** OK Button */
    public Button mBtnOkLicence;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_layout);
        mContext = this;

        // Any exception while finding views or loading the page is printed, and the screen stays
        // as far as setup got.
        try {
            mWebView = findViewById(R.id.mWebView);
            mWebView.loadUrl("file:///android_asset/JDLink_Dealer_EULA.html");

            mCheckBox = findViewById(R.id.mChkAgree);
            // This listener reads mBtnOkLicence, which is assigned a few lines later. That works
            // because the listener runs only when the box is toggled, after onCreate has finished.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mCheckBox.isChecked()) {
                        mBtnOkLicence.setEnabled(true);
                    } else {
                        mBtnOkLicence.setEnabled(false);
                    }
                }
            });

            mBtnOkLicence = findViewById(R.id.mBtnOkLicence);
            mBtnOkLicence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeats the checkbox test, so a click does nothing while the box is
                    // unticked, whatever the button's enabled state.
                    if (mCheckBox.isChecked()) {
                        Utility.setIsLicenceAgreed(mContext,true);

                        LogUtil.v(TAG, "in startNextActivityAfterDelay. not DEBUG_LOGIN - proceding Login");
                        startActivity(new Intent(mContext, LoginActivity.class));
                        finish();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
