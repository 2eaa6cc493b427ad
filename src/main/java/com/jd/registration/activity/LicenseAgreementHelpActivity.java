/*
 * Displays the same licence asset in a WebView for reading only, with no agree control or
 * navigation; an exception during setup is just printed.
 */
package com.jd.registration.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.wellatec.jdlinkdealer.R;

/**
 * {@link LicenseAgreementHelpActivity}
 * class for showing info from asset folder
 */
public class LicenseAgreementHelpActivity extends Activity {

    /** Context */
    public Context mContext;

    /** Web view */
    public WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_help_layout);
        mContext = this;

        try {
            mWebView = findViewById(R.id.mWebView);
            // Uses the same asset path as LicenseAgreementActivity, so both screens show the same
            // text.
            mWebView.loadUrl("file:///android_asset/JDLink_Dealer_EULA.html");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
