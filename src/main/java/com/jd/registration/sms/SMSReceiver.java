/*
 * Filters incoming SMS broadcasts: only an intent with the SMS-received action and a non-null pdus
 * extra is passed on, unchanged, to SMSIntentService, so all parsing happens in the service and
 * not in onReceive. Any other intent, and any failure to start the service, is only logged.
 */
package com.jd.registration.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jd.registration.utils.Constants;
import com.jd.registration.utils.LogUtil;

/**
 * Receives incoming SMS and hands the whole broadcast intent to SMSIntentService under
 * Intent.EXTRA_INTENT, where its pdus and format extras are read.
 */
public class SMSReceiver extends BroadcastReceiver {
	private static final String TAG = SMSReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i(TAG, "in onReceive. intent: " + intent);
		if (Constants.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			// A missing extras bundle and a bundle without pdus both end in the warning below.
			if (bundle != null && bundle.get(Constants.PDUS) != null) {
				try {
					Intent serviceIntent = new Intent(context, SMSIntentService.class);
					serviceIntent.putExtra(Intent.EXTRA_INTENT, intent);
					context.startService(serviceIntent);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "in onReceive. failed to start SMSIntentService: " + e.getMessage());
				}
			} else {
				LogUtil.w(TAG, "in onReceive. no pdus in intent");
			}
		} else {
			LogUtil.w(TAG, "in onReceive. intent action:" + intent.getAction());
		}
	}
}
