/*
 * Runs the main screen: a two-tab pager with a side drawer, plus start-up checks for automatic
 * date and time, runtime permissions, device-specific permission prompts and an app update.
 * onCreate calls them in a fixed order. initUi fills the shared fields mContext, mActivity and
 * mResources, which later steps read. createTabs builds the adapter that ifAppFromAlert and
 * onNewIntent reach into. The update path runs CheckUpdateAsyncTask; if the remote version code is
 * newer, a dialog starts DownloadApkAsyncTask, which stores the apk in the static saveFile, and
 * the onComplete receiver checks that file's signature before opening the installer. Dialogs are
 * kept in fields so onActivityResult can reveal their Done buttons and onDestroy can dismiss them.
 */
package com.jd.registration.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.wellatec.jdlinkdealer.R;
import com.google.android.material.tabs.TabLayout;
import com.jd.registration.controller.ETController;
import com.jd.registration.model.ApplicationUpdateDetails;
import com.jd.registration.tab.MyFragmentPagerAdapter;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.DateTimeUtils;
import com.jd.registration.utils.DialogAutoUpdateRecurrence;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainTabActivity extends AppCompatActivity{

	/**
	 * Created in inItActionBarDrawer and synced in onPostCreate, so it must be set during onCreate
	 * before onPostCreate runs.
	 */
	private ActionBarDrawerToggle mActionBarDrawerToggle;
	/**
	 * Set in createTabs; index 1 is the second tab added there, the one labelled
	 * tab_label_activity_log, which onCreate and the notification paths select.
	 */
	public ViewPager             mTabViewPager;
	private DrawerLayout         mDrawerLayoutMainTab;
	private RelativeLayout       mDrawerRlMainTab;
	private MyFragmentPagerAdapter mMyFragmentPagerAdapter;
	private static String TAG = MainTabActivity.class.getSimpleName();
	private Context mContext;
	/**
	 * Request code passed to ActivityCompat.requestPermissions and matched again in
	 * onRequestPermissionsResult.
	 */
	public final int ALL_PERMISSIONS_REQUEST = 91 ;
	private Activity mActivity;
	/**
	 * Each dialog stays null until its show method first runs; onActivityResult and onDestroy
	 * check for null before using them.
	 */
	private Dialog mCustDialogAutoDateTime,mCustDialogLogOut,mCustDialogMiAutoStartPermission, mCustDialogMiSMSPermission;
	/**
	 * Both Done buttons start hidden and are made visible only in onActivityResult, after the user
	 * comes back from the settings screen opened by the matching Enable button.
	 */
	private Button mBtnDoneMiAutoStartPermissionDialog, mBtnDoneMiSMSPermissionDialog;
	/**
	 * Request codes for the two settings screens; onActivityResult uses them to tell which
	 * dialog's Done button to reveal.
	 */
	public final int AUTO_START_ENABLE_REQUEST = 2;
	public final int SMS_PERMISSION_ENABLE_REQUEST = 4479;
	private Resources mResources;

	/**
	 * This method is to initialize Activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// One try wraps every step, so an exception in any step skips all later steps. For
		// example, if createTabs throws, the drawer toggle is never created.
		try
		{
			LogUtil.i(TAG, "in onCreate");
			setContentView(R.layout.main_tab_activity_layout);
			// Must run first: it sets mContext, mActivity and mResources. checkAutoTimeDateZone
			// reads mResources, and createTabs and later steps read mContext.
			initUi();
			checkAutoTimeDateZone();
			inItToolBar();
			// Runs before ifAppFromAlert, which calls into mMyFragmentPagerAdapter.
			createTabs();
			inItActionBarDrawer();
			mTabViewPager.setCurrentItem(1);
			ifAppFromAlert();
			handleMissingPermissions();
			// The inner catches also take Throwable, so even an Error from the device check is
			// logged here and does not reach the outer handler.
			try
			{
				checkIfMIDevice();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				LogUtil.e(TAG, "in onCreate. Exception: "+e.getMessage());
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				LogUtil.e(TAG, "in onCreate. Throwable: "+e.getMessage());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "in onActivityResult");
		// Neither case looks at resultCode, so a Done button appears whenever the user returns
		// from the settings screen, whatever they did there.
		switch (requestCode) {
			case AUTO_START_ENABLE_REQUEST:
			{
				LogUtil.i(TAG, "in AUTO_START_ENABLE_REQUEST case");
				// The Done button is made visible whenever this dialog exists; the isShowing check
				// below only changes which line is logged.
				if(mCustDialogMiAutoStartPermission!=null)
				{
					LogUtil.i(TAG, "in AUTO_START_ENABLE_REQUEST case. in first if");
					mBtnDoneMiAutoStartPermissionDialog.setVisibility(View.VISIBLE);
					if(mCustDialogMiAutoStartPermission.isShowing())
					{
						LogUtil.i(TAG, "in AUTO_START_ENABLE_REQUEST case. in inner if");
						mBtnDoneMiAutoStartPermissionDialog.setVisibility(View.VISIBLE);
					}
					else
					{
						LogUtil.i(TAG, "in AUTO_START_ENABLE_REQUEST case. in if-else");
					}
				}
				else
				{
					LogUtil.i(TAG, "in AUTO_START_ENABLE_REQUEST case. in else");
				}
				break;
			}
			case SMS_PERMISSION_ENABLE_REQUEST:
			{
				LogUtil.i(TAG, "in SMS_PERMISSION_ENABLE_REQUEST case");
				// Unlike the auto-start case, Done is revealed here only while the dialog is still
				// on screen.
				if(mCustDialogMiSMSPermission!=null && mCustDialogMiSMSPermission.isShowing())
				{
					LogUtil.i(TAG, "in SMS_PERMISSION_ENABLE_REQUEST case. in if");
					mBtnDoneMiSMSPermissionDialog.setVisibility(View.VISIBLE);
				}
				else
				{
					LogUtil.i(TAG, "in SMS_PERMISSION_ENABLE_REQUEST case. in else");
				}
				break;
			}
		}



	}

	/**
	 * This method is to check for a device is MI device or not
	 */
	private void checkIfMIDevice()
	{
		try
		{
			String deviceName = Utility.getDeviceName();
			LogUtil.i(TAG, "in checkIfMIDevice. deviceName: "+deviceName);
			// A non-empty value from getMiUiVersionProperty is what selects these prompts; null or
			// empty goes to the else branch and nothing is shown.
			if(!TextUtils.isEmpty(Utility.getMiUiVersionProperty()))
			{
				LogUtil.i(TAG, "in checkIfMIDevice. in if");

					// Below API 23 the SMS prompt comes first. At most one dialog is shown per
					// call, so the auto-start prompt appears on a later launch, once the SMS
					// prompt's Done has stored its flag. Trace: first launch shows the SMS dialog,
					// Done stores the flag, and the next launch shows the auto-start dialog.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
					{
						if(Utility.getIsMiSMSPermissionCheckAsked(mContext))
						{
							LogUtil.i(TAG, "in checkIfMIDevice. SMS permission already asked. checking for AutoStart");
							if(Utility.getIsMiAutoStartPermissionCheckAsked(mContext))
							{
								LogUtil.i(TAG, "in checkIfMIDevice. AutoStart also already asked");
							}
							else if(Utility.getIsMiAutoStartPermissionCheckAsked(mContext))
							{
								LogUtil.i(TAG, "in checkIfMIDevice. MI-Android < 6 Device. AutoStart also already asked");
							}
							else
							{
								LogUtil.i(TAG, "in checkIfMIDevice. MI-Android < 6 Device. AutoStart permission not asked, so asking");
								showAutoStartPermissionCheckDialog();
							}
						}
						else
						{
							LogUtil.i(TAG, "in checkIfMIDevice. SMS permission not asked, so asking");
							showSMSPermissionCheckDialog();
						}
					}
					else
					{
						// From API 23 on only the auto-start prompt is used; it is asked until its
						// Done button stores the flag.
						if(Utility.getIsMiAutoStartPermissionCheckAsked(mContext))
						{
							LogUtil.i(TAG, "in checkIfMIDevice. MI-Android 6 Device. AutoStart also already asked");
						}
						else
						{
							LogUtil.i(TAG, "in checkIfMIDevice. MI-Android 6 Device. Asking AutoStart directly");
							showAutoStartPermissionCheckDialog();
						}
					}
				}


			else
			{
				LogUtil.i(TAG, "in checkForMI. not a MI device");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.e(TAG, "in checkForMI. Exception: "+e.getMessage());
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			LogUtil.e(TAG, "in checkForMI. Throwable: "+e.getMessage());
		}
	}

	/**
	 * This method is to initialize mCustDialogMiSmsPermission to take user with SMS permission
	 */
	private void showSMSPermissionCheckDialog()
	{
		LogUtil.i(TAG, "in showSMSPermissionCheckDialog");
		try
		{
			// mContext is this activity. The check keeps a dialog from being shown for an activity
			// that is already finishing.
			if (!((Activity) mContext).isFinishing()) {

				mCustDialogMiSMSPermission = new Dialog(mContext);
				mCustDialogMiSMSPermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mCustDialogMiSMSPermission.setContentView(R.layout.mi_sms_permission_check_dialog_new);
				// With no cancel and no outside-touch dismiss, the only way out is Done, which
				// stays hidden until onActivityResult shows it.
				mCustDialogMiSMSPermission.setCanceledOnTouchOutside(false);
				mCustDialogMiSMSPermission.setCancelable(false);
				mCustDialogMiSMSPermission.show();
				mBtnDoneMiSMSPermissionDialog = (Button) mCustDialogMiSMSPermission.findViewById(R.id.btnDone);
				Button btnEnable = (Button) mCustDialogMiSMSPermission.findViewById(R.id.btnEnable);

				// Dismissing and storing the flag together is what stops checkIfMIDevice from
				// asking again on later launches.
				mBtnDoneMiSMSPermissionDialog.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mCustDialogMiSMSPermission.dismiss();
						Utility.setIsMiSMSPermissionCheckAsked(mContext,true);
					}
				});




				mBtnDoneMiSMSPermissionDialog.setVisibility(View.GONE);
				btnEnable.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							LogUtil.i(TAG, "in showSMSPermissionCheckDialog. btn enable click");
							// A null intent means nothing resolves the permission editor. A toast
							// with instructions is shown instead, and Done stays hidden because
							// onActivityResult never fires.
							Intent i = getPermissionManagerIntent(mContext) ;
							if(i != null)
							{
								startActivityForResult(i, SMS_PERMISSION_ENABLE_REQUEST);
							}
							else
							{
								Toast.makeText(mContext, mContext.getString(R.string.mi_sms_permission_toast), Toast.LENGTH_LONG).show();
							}
						}
						catch (Exception e)
						{
							LogUtil.e(TAG, "Not able to open settings screen");
							e.printStackTrace();
						}
					}
				});
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.e(TAG, "in showSMSPermissionCheckDialog. Exception: "+e.getMessage());
		}
	}

	/**
	 * This method is to check for Auto Start permission
	 */
	private void showAutoStartPermissionCheckDialog()
	{
		LogUtil.i(TAG, "in showAutoStartPermissionCheckDialog");
		try
		{
			if (!((Activity) mContext).isFinishing())
			{

				// A new dialog replaces the field on each call, so onActivityResult and onDestroy
				// act on the latest one.
				mCustDialogMiAutoStartPermission = new Dialog(mContext);
				mCustDialogMiAutoStartPermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mCustDialogMiAutoStartPermission.setContentView(R.layout.mi_auto_start_permission_check_dialog_new);
				mCustDialogMiAutoStartPermission.setCanceledOnTouchOutside(false);
				// As with the SMS dialog, only Done can close it, and Done is hidden until the
				// user returns from settings.
				mCustDialogMiAutoStartPermission.setCancelable(false);
				mCustDialogMiAutoStartPermission.show();
				LogUtil.i(TAG, "in showAutoStartPermissionCheckDialog. mCustDialogMiAutoStartPermission shown");
				mBtnDoneMiAutoStartPermissionDialog = (Button) mCustDialogMiAutoStartPermission.findViewById(R.id.btnDone);
				Button btnEnable = (Button) mCustDialogMiAutoStartPermission.findViewById(R.id.btnEnable);

				mBtnDoneMiAutoStartPermissionDialog.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						mCustDialogMiAutoStartPermission.dismiss();
						Utility.setIsMiAutoStartPermissionCheckAsked(mContext,true);

					}
				});



				mBtnDoneMiAutoStartPermissionDialog.setVisibility(View.GONE);
				btnEnable.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							LogUtil.i(TAG, "in showAutoStartPermissionCheckDialog. btn enable click");
							// If the auto-start screen cannot be resolved, this returns without
							// starting anything, so Done stays hidden.
							openMiuiAutoStartPermissionActivity(mContext);
						} catch (Exception e)
						{
							LogUtil.e(TAG, "Not able to open settings screen");
							e.printStackTrace();
						}
					}
				});
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.e(TAG, "in showAutoStartPermissionCheckDialog. Exception: "+e.getMessage());
		}
	}

	/**
	 * This Util Method is to open Auto Start permission activity
	 * @param context
	 */
	public void openMiuiAutoStartPermissionActivity(Context context)
	{
		LogUtil.i(TAG, "in openMiuiAutoStartPermissionActivity");
		// The action names the vendor permission editor; the component chosen below decides which
		// screen opens.
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		String miUiVersion = Utility.getMiUiVersionProperty();
		// "V5" targets an editor inside the settings package and passes this app's uid. Every
		// other value, including null, targets the auto-start management screen and passes the
		// package name. The V6–V8 branch and the else branch set the same component and extra.
		if (TextUtils.equals(miUiVersion, "V5"))
		{
			LogUtil.i(TAG, "in openMiuiAutoStartPermissionActivity. in if V5");
			PackageInfo appInfo = null;
			try
			{
				appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
			intent.putExtra("extra_package_uid", appInfo.applicationInfo.uid);
		}
		else if(TextUtils.equals(miUiVersion, "V6") || TextUtils.equals(miUiVersion, "V7") || TextUtils.equals(miUiVersion, "V8"))
		{
			LogUtil.i(TAG, "in openMiuiAutoStartPermissionActivity. in if V6 || V7 || V8");
			intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
			intent.putExtra("extra_pkgname", context.getPackageName());
		}
		else
		{
			LogUtil.i(TAG, "in openMiuiAutoStartPermissionActivity. in else");
			intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
			intent.putExtra("extra_pkgname", context.getPackageName());
		}
		// The activity starts only when something resolves it and the context is an Activity;
		// otherwise nothing happens. The result comes back to onActivityResult under
		// AUTO_START_ENABLE_REQUEST.
		if (isIntentAvailable(context, intent))
		{
			if (context instanceof Activity)
			{
				LogUtil.i(TAG, "in openMiuiAutoStartPermissionActivity. in last if");
				((Activity) context).startActivityForResult(intent, AUTO_START_ENABLE_REQUEST);
			}
		}
	}

	/**
	 * This Util method is to check for intent availability
	 * @param context
	 * @param intent
	 * @return
	 */
	public boolean isIntentAvailable(Context context, Intent intent) {
		LogUtil.i(TAG, "in isIntentAvailable");
		// Null gives false. Otherwise it is true when queryIntentActivities with flags 0 finds at
		// least one matching activity.
		if (intent == null) { return false; }

		final PackageManager mgr = context.getPackageManager();
		List<ResolveInfo> list = mgr.queryIntentActivities(intent, 0);
		return list.size() > 0;
	}

	/**
	 * This Util method is to get Permission manager Intent for SMS
	 * @param context
	 * @return
	 */
	public Intent getPermissionManagerIntent(Context context) {
		LogUtil.i(TAG, "in getPermissionManagerIntent");
		Intent mIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");

		String miuiVersion = Utility.getMiUiVersionProperty();

		// Mirrors openMiuiAutoStartPermissionActivity, but the non-V5 branch targets the
		// permissions editor rather than the auto-start screen.
		if (TextUtils.equals(miuiVersion, "V5")) {
			LogUtil.i(TAG, "in getPermissionManagerIntent. in if V5");
			PackageInfo appInfo = null;
			try {
				appInfo = getPackageManager().getPackageInfo(context.getPackageName(), 0);
				mIntent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
				mIntent.putExtra("extra_package_uid", appInfo.applicationInfo.uid);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.i(TAG, "in getPermissionManagerIntent. in else V5");
			PackageInfo appInfo = null;
			try {
				appInfo = getPackageManager().getPackageInfo("com.miui.securitycenter", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			mIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
			mIntent.putExtra("extra_pkgname", context.getPackageName());
		}
		// Only an intent that resolves is returned. Otherwise it logs the intent and version and
		// returns null, and the caller shows a toast.
		if (isIntentAvailable(context, mIntent)) {
			return mIntent;
		} else {
			LogUtil.e(TAG, "Intent " + mIntent + " version " + miuiVersion);
			return null;
		}
	}


		private void createTabs()
		{

			final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
			// Two tabs are added: index 0 is customer details and index 1 is the activity log.
			// getTabCount therefore passes 2 to the adapter.
			tabLayout.addTab(tabLayout.newTab().setText(mContext.getString(R.string.tab_label_cust_details)));
			tabLayout.addTab(tabLayout.newTab().setText(mContext.getString(R.string.tab_label_activity_log)));
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			mMyFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
			mTabViewPager = (ViewPager) findViewById(R.id.view_pager);
			mTabViewPager.setAdapter(mMyFragmentPagerAdapter);
			// The two listeners keep the tab strip and pager in step both ways: a swipe selects
			// the tab, and a tab tap changes the page.
			mTabViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
			{
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// on changing the page
					// make respected tab selected
					mTabViewPager.setCurrentItem(tab.getPosition());
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab)
				{

				}
			});

	}

	/**
	 * Runs before inItActionBarDrawer, so the toolbar is already the support action bar when the
	 * drawer toggle is created.
	 */
	private void inItToolBar()
	{
	     // set action bar
		handleBar();
		// enable home button for back functionality
		enableActionBarIconForDrawerClose();
	}

	/**
	 * This Method is to set  Toolbar as action bar
	 */
	private void handleBar()
	{
		// set action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
	}

	/**
	 * This Method is to show Navigation icon
	 */
	private void enableActionBarIconForDrawerClose()
	{
		// show back button from here as we want different functionality on button click
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

	private void ifAppFromAlert()
	{
		LogUtil.i(TAG, "in ifAppFromAlert");
		// The key is read with getBoolean, which gives false when it is absent, so a normal launch
		// does nothing here.
		Bundle extrasBundle = getIntent().getExtras();
		if(extrasBundle!=null)
		{
			Boolean mIsAppFromAlert = extrasBundle.getBoolean("KEY_FLAG_STARTED_APP_FROM_NOTIFICATION");
			if(mIsAppFromAlert)
			{
				// ETController.IS_LOGGED_IN is the shared login flag; showShouldExitPopUp sets it
				// to false when the user confirms logout.
				if(ETController.IS_LOGGED_IN)
				{
					LogUtil.i(TAG, "Came here from Notification, and user still logged in");
					try
					{

						// If this call throws, the catch skips the setCurrentItem below and only
						// prints the stack trace.
						mMyFragmentPagerAdapter.activityTab.updateAlertCountAfterComingFromNoti();
						// on changing the page
						// make respected tab selected
						mTabViewPager.setCurrentItem(1);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					LogUtil.i(TAG, "Came here from Noti, but user no longer logged in, so sending back to login and finishing");
					// The extra tells LoginActivity the launch came from a notification. finish()
					// removes this screen so back does not return to it.
					Intent mIntent = new Intent(mContext, LoginActivity.class);
					mIntent.putExtra("KEY_FLAG_STARTED_APP_FROM_NOTIFICATION_RESENT_TO_LOGIN",true);
					startActivity(mIntent);
					finish();

				}

			}
		}
	}

	/**
	 * This Method is to check for missing permissions
	 * and if any then ask those permission
	 */
	private void handleMissingPermissions()
	{
		// An empty list, which is always the result below API 23, means no request is made.
		ArrayList<String> mMissingPermissions = getMissingPermissions();
		if(mMissingPermissions.size()>0)
		{
			askPermissions(mMissingPermissions);
		}
		else
		{
			LogUtil.i(TAG, "no missing permission");
		}
	}

	/**
	 * This Method is to ask permissions
	 * @param missingPermissions Missing permissions
	 */
	private void askPermissions(ArrayList<String> missingPermissions)
	{
		// The list only decides whether to ask. The request always carries the same six
		// permissions, whichever ones were found missing.
		int cnt = missingPermissions.size();
		if(cnt>0)
		{
			String[] permission = {Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
			ActivityCompat.requestPermissions(mActivity, permission, ALL_PERMISSIONS_REQUEST);
		}
	}

	/**
	 * This method to get missing permissions
	 * @return Array List of missing permissions
	 */
	public ArrayList<String> getMissingPermissions()
	{
		// Returns the permissions not yet granted, in array order. For example, on API 23+ with
		// only CALL_PHONE denied, it returns [CALL_PHONE]. Below API 23 it returns an empty list.
		ArrayList<String> missingPermissionList = new ArrayList<>();
		try
		{
			String[] permission = {Manifest.permission.SEND_SMS,Manifest.permission.READ_SMS,Manifest.permission.CALL_PHONE,Manifest.permission.RECEIVE_SMS,Manifest.permission.WRITE_EXTERNAL_STORAGE};
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
			{
				for(int i=0;i<permission.length;i++)
				{
				String permissionToCheck = permission[i];
				if(ContextCompat.checkSelfPermission(mActivity, permissionToCheck) != PackageManager.PERMISSION_GRANTED)
				{
					missingPermissionList.add(permissionToCheck);
						LogUtil.i(TAG, "in getMissingPermissions. missing permission: "+permissionToCheck);
				}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		return missingPermissionList;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
			case ALL_PERMISSIONS_REQUEST:
			{
				// Only the first result is checked, and only to choose a log line; no other
				// behaviour depends on the answer.
				if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					LogUtil.i(TAG, "all permission was granted");
				}
				else
				{
						LogUtil.i(TAG, "some permission denied");
				}

			}
		}
	}

	/**
	 * Created in initUi and shown or cancelled by CheckUpdateAsyncTask through Utility.
	 */
	private ProgressDialog mProgressDialog;

	private TextView mTvVersion;
	private TextView mTvCheckForUpdate;
	private TextView mTvVersionUpdateFrequency;

	/**
	 * This Util Method is to initialize UI
	 */
	private void initUi()
	{
		try
		{
			// Both fields hold this activity. The rest of the class reads them, often casting
			// mContext back to Activity.
			mContext = this;
			mActivity = this;
			mResources = getResources();
			setTitle(mContext.getString(R.string.app_name));
			mProgressDialog  = new ProgressDialog(mContext,R.style.DialogTheme);
			mDrawerLayoutMainTab = (DrawerLayout)findViewById(R.id.drawer_parent_layout_main_tab);
			mDrawerRlMainTab = (RelativeLayout) findViewById(R.id.drawer_rl_main_tab);
			TextView tvTermsOfUse = (TextView)findViewById(R.id.mTvTermsOfUse);
			tvTermsOfUse.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(mContext, LicenseAgreementHelpActivity.class);
					startActivity(i);
				}
			});
			TextView tvDealerShipSettings = (TextView)findViewById(R.id.mTvDealerShipSettings);
			tvDealerShipSettings.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(mContext, DealerDetailsActivity.class);
					startActivity(i);
				}
			});
			mTvVersion = (TextView)findViewById(R.id.mTvVersion);
			// The label is a fixed literal. Tapping it shows the same literal joined with
			// getVersionDate's result and a fixed suffix.
			mTvVersion.setText("1.15");
			mTvVersion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String toastVersionString = "1.15 - " + getVersionDate() + " - release - store";
						LogUtil.i(TAG, "in setToastText. versionString: " + toastVersionString);
						Toast.makeText(mContext, toastVersionString, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			TextView tvExportMenu = (TextView) findViewById(R.id.mTvExportMenu);
			tvExportMenu.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(mContext, ExportActivity.class);
					startActivity(i);
				}
			});

			mTvCheckForUpdate = (TextView)findViewById(R.id.mTvCheckForUpdate);
			// This only opens the recurrence dialog. CheckUpdateAsyncTask.onPreExecute reads the
			// recurrence back through Utility.getAutoCheckUpdateRecurrenceFromSharedPrefs.
			mTvCheckForUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d(TAG, "mTvVersionUpdateFrequency");
					DialogAutoUpdateRecurrence mDialogAutoUpdateRecurrence = new DialogAutoUpdateRecurrence();
					mDialogAutoUpdateRecurrence.show(getSupportFragmentManager(), "Auto check update frequency");
				}
			});
			// opens the downloaded apk for installation once the download finishes
			onComplete = new BroadcastReceiver() {
				public void onReceive(Context ctxt, Intent intent) {

					// This receiver sees every download-complete broadcast, not only this app's.
					// Any download but the queued update is ignored. A null saveFile means no
					// update download was started here, so nothing is opened. The apk is handed
					// to the installer only after the signature check passes; otherwise only a
					// toast is shown.
					if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != Utility.updateDownloadId) {
						return;
					}
					if (saveFile != null && !hasSameSigningAsInstalledApp(saveFile)) {
						LogUtil.e(TAG, "in onReceive. downloaded apk signature does not match installed app");
						Toast.makeText(mContext, "Downloaded apk could not be verified...!", Toast.LENGTH_SHORT).show();
					} else if (saveFile != null) {
						if (Build.VERSION.SDK_INT < 24) {
							saveFile.setReadable(true, false);
							final Intent intent1 = new Intent(Intent.ACTION_VIEW);
							intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent1.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
							mContext.startActivity(intent1);
						} else {
							final Intent intent3 = new Intent(Intent.ACTION_VIEW);
							// The authority must match the FileProvider declared in the app
							// manifest, or getUriForFile throws.
							Uri fileUri = FileProvider.getUriForFile(mContext, "com.wellatec.jdlinkdealer.provider", saveFile);
							intent3.setDataAndType(fileUri, "application/vnd.android.package-archive");
							intent3.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							mContext.startActivity(intent3);
						}
					}

					// The receiver removes itself after the update's completion. onDestroy
					// unregisters again; the resulting IllegalArgumentException is absorbed by its
					// catch.
					unregisterReceiver(this);
				}
			};

			// Registered before any download starts. It stays registered until the update's
			// completion or onDestroy.
			registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			// The field must be assigned before execute. onPreExecute runs synchronously inside
			// execute on this thread and cancels the task through this field.
			checkUpdateAsyncTask = new CheckUpdateAsyncTask();
			checkUpdateAsyncTask.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean hasSameSigningAsInstalledApp(File apkFile)
	{
		try
		{
			PackageManager pm = mContext.getPackageManager();
			// The apk's signatures are read straight from the downloaded file, without installing
			// it, and compared with those of the installed package.
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Any missing data, an empty signature array, or a package name that differs from this
			// app's gives false.
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null || !mContext.getPackageName().equals(archiveInfo.packageName))
			{
				return false;
			}
			List<Signature> archiveSignatures = Arrays.asList(archiveInfo.signatures);
			List<Signature> installedSignatures = Arrays.asList(installedInfo.signatures);
			// containsAll in both directions means the two sets match, ignoring order. For
			// example, archive {A} and installed {A,B} fail the first test, so the result is
			// false.
			return archiveSignatures.containsAll(installedSignatures) && installedSignatures.containsAll(archiveSignatures);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	private String getVersionDate()
	{
		try
		{
			// A fixed epoch-millisecond value, formatted as dd-MMM-yyyy in the device locale, so
			// the month abbreviation follows that locale.
			long buildDateLong = 1624614595307L;
			Date buildDate = new Date(buildDateLong);
			LogUtil.i(TAG, "in getVersionDate. buildDate: "+buildDate);
			String pattern = "dd-MMM-yyyy";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
			String date = simpleDateFormat.format(buildDate);
			date = date.replace(" - ", Constants.SPACE);
			LogUtil.i(TAG, "in getVersionDate. formattedDate: "+date);
			return date;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		// Reached only after an exception; the toast then joins the text "null" into its string.
		return null;
	}

	/**
	 * Set in CheckUpdateAsyncTask.doInBackground; read by onProgressUpdate and by
	 * DownloadApkAsyncTask.
	 */
	private ApplicationUpdateDetails applicationUpdateDetails;
	/**
	 * Written by DownloadApkAsyncTask and read by onComplete. Because it is static, a value set by
	 * one instance of this activity is seen by any later instance.
	 */
	public static File saveFile = null;
	private CheckUpdateAsyncTask checkUpdateAsyncTask = null;
	public BroadcastReceiver onComplete = null;
	public class CheckUpdateAsyncTask extends AsyncTask<Void,Void,Void>
	{
		@Override
		public void onPreExecute()
		{
			// The check is cancelled when today is not the chosen recurrence day and either no
			// check date is stored or the stored one is younger than
			// KEY_AUTO_UPDATE_CHECK_MIN_DAYS. Example: recurrence "Monday", today Friday, last
			// check younger than the limit: cancelled. On a Monday, or once the stored date
			// reaches the limit, it runs. On the very first run no date is stored, so today is
			// recorded and the check is skipped.
			String currentDay = DateTimeUtils.getCurrentDay();
			String updateRecurrence = Utility.getAutoCheckUpdateRecurrenceFromSharedPrefs(mContext);
			String mLastUpdateDate = Utility.getLastUpdateCheckDateFromSharedPrefs(mContext);
			if(!currentDay.equals(updateRecurrence)
					&& (mLastUpdateDate==null || DateTimeUtils.getHowOldDate(mLastUpdateDate)<Constants.KEY_AUTO_UPDATE_CHECK_MIN_DAYS))
			{
				if(mLastUpdateDate==null)
				{
					LogUtil.d(TAG, "set lastUpdateCheckDate and checkUpdateAsyncTask.cancel called");
					Utility.setLastUpdateCheckDateInSharedPrefs(mContext, DateTimeUtils.getTodayDate());
					// Cancelling before the background step means doInBackground and onPostExecute
					// do not run, and no progress dialog was shown.
					checkUpdateAsyncTask.cancel(true);
				}
				else
				{
					LogUtil.d(TAG, "checkUpdateAsyncTask.cancel called");
					checkUpdateAsyncTask.cancel(true);
				}

			}
			else
			{
				LogUtil.d(TAG, "setLastUpdateCheckDateInSharedPrefs set to currentDay");
				// Recording today makes the next non-recurrence-day launch wait until the stored
				// date reaches the minimum age again.
				Utility.setLastUpdateCheckDateInSharedPrefs(mContext, DateTimeUtils.getTodayDate());
				Utility.showProgressDialog(mContext, mProgressDialog, mContext.getString(R.string.checking_for_update));
			}

		}
		@Override
		public Void doInBackground(Void... unused)
		{

			try
			{
				String updateJsonUrl = "https://www.updates.example/assets/app/JDLinkDealerVersionInfo.json";
				// Toasts here go through displayToastMessage, which posts to the UI thread,
				// because this runs on a background thread.
				if(Utility.checkInternetAvailability(mContext))
				{
					LogUtil.d(TAG,"in doInBackground");
					JSONObject response = Utility.getJSONObjectFromURL(updateJsonUrl);
					applicationUpdateDetails = Utility.JSONToApplicationUpdateDetails(response);
					if(applicationUpdateDetails!=null)
					{
						LogUtil.d(TAG, "latestVersionCode:"+applicationUpdateDetails.getUpdateVersionCode()+"\nupdateInfo:"+applicationUpdateDetails.getUpdateVersionInfo());
						long currentappVersionCode = Utility.getCurrentVersionCodeOfApplication(mContext);
						LogUtil.d(TAG, "application current version code:"+currentappVersionCode);
						// A current version code of 0 is treated as unknown, and no dialog is
						// shown. Example: remote 16 and current 15 cancels the spinner and calls
						// publishProgress, which shows the download dialog on the UI thread. Equal
						// codes do nothing, and onPostExecute closes the spinner.
						if(currentappVersionCode!=0){
							if(applicationUpdateDetails.getUpdateVersionCode() > currentappVersionCode)
							{
								Utility.cancelProgressDialog(mContext, mProgressDialog);
								publishProgress();
							}
						}
					}
					else
					{
						displayToastMessage(mContext,"Update information is not available...!");
					}
				}
				else
				{
					displayToastMessage(mContext, "no internet connection...!");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}


		@Override
		public void onPostExecute(Void unused)
		{
			// Runs after every completed doInBackground, so the spinner closes even when there is
			// no update or the fetch failed.
			Utility.cancelProgressDialog(mContext, mProgressDialog);

		}
		@Override
		public void onProgressUpdate(Void... progress)
		{
			super.onProgressUpdate(progress);
			LogUtil.v(TAG,"in AsyncDataDisplay,onProgressUpdate");
			showDownloadDialog(mContext, applicationUpdateDetails);
		}
	}

	public class DownloadApkAsyncTask extends AsyncTask<Void,Void,Void>
	{

		@Override
		public Void doInBackground(Void... params)
		{
			HttpURLConnection con = null;
			try
			{
				if(applicationUpdateDetails!=null)
				{
					// The name is "/" plus a string resource prefix, the update version name and
					// ".apk". For example, version "1.16" gives "/<prefix>1.16.apk". The same
					// string is appended to the base URL.
					String apkName = "/"+getString(R.string.apkInitialName)+applicationUpdateDetails.getUpdateVersionName()+".apk";
					String updateApkUrl = "https://www.updates.example/assets/app"+apkName;
					con = Utility.getHttpURLConnection(updateApkUrl);
					// The download is handed to Utility.update only after an HTTP 200. Its
					// returned file goes into saveFile for the receiver, which matches completions
					// against Utility.updateDownloadId.
					if(con!=null && con.getResponseCode() == HttpURLConnection.HTTP_OK){
						LogUtil.d(TAG,"in DownloadApkAsyncTask, URL exist, con.getResponseCode:"+con.getResponseCode());
						saveFile = Utility.update(mContext, apkName, applicationUpdateDetails);
						displayToastMessage(mContext,"Downloading apk\n"+updateApkUrl);
					}
					else
					{
						// A null connection or a non-200 response leaves saveFile unchanged and
						// only shows a toast.
						if(con!=null)
						{
							LogUtil.d(TAG,"in DownloadApkAsyncTask, con.getResponseCode:"+con.getResponseCode());
						}
						displayToastMessage(mContext,"Application apk URL not exist...!\n"+updateApkUrl);
					}
				}
				else
				{
					displayToastMessage(mContext,"Application details not available...!");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}
	}

	/**
	 * The parameter shadows the field. It is cast to Activity so the toast is posted to the UI
	 * thread, which lets the background tasks call it.
	 */
	private void displayToastMessage(final Context mContext, final  String message) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				LogUtil.v(TAG,message);
			}
		});
	}

	private void showDownloadDialog(Context context, ApplicationUpdateDetails applicationUpdateDetails) {
		try{
			LogUtil.v(TAG,"in showDownloadDialog");
			final Dialog mCustDialogDownload = new Dialog(context);
			mCustDialogDownload.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mCustDialogDownload.setContentView(R.layout.dialog_upadate_app_info);
			mCustDialogDownload.setCanceledOnTouchOutside(false);

			TextView updateHeaderTextView = (TextView) mCustDialogDownload.findViewById(R.id.updateHeaderTextView);
			TextView updateTextView = (TextView) mCustDialogDownload.findViewById(R.id.updateTextView);
			Button mBtnCancel = (Button) mCustDialogDownload.findViewById(R.id.mBtnCancel);
			Button mBtnDownload = (Button) mCustDialogDownload.findViewById(R.id.mBtnDownload);

			// With version info, the header is the layout's own text plus the version name, and
			// the body starts with "What's New". Without it, a generic heading is used and the
			// body is hidden.
			if(applicationUpdateDetails!=null && applicationUpdateDetails.getUpdateVersionInfo()!=null)
			{
				String downloadHeading = updateHeaderTextView.getText()+" "+applicationUpdateDetails.getUpdateVersionName();
				updateHeaderTextView.setText(downloadHeading);
				String downloadInfo = "What's New\n\n"+applicationUpdateDetails.getUpdateVersionInfo();
				updateTextView.setText(downloadInfo);
			}
			else
			{
				String heading = "New Version is available, Please download updated version";
				updateHeaderTextView.setText(heading);
				updateTextView.setVisibility(View.GONE);
			}

			mBtnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCustDialogDownload.dismiss();
				}
			});
			// Cancel stores nothing, so the dialog appears again on the next check that runs.
			// Download dismisses the dialog first, then starts the fetch.
			mBtnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCustDialogDownload.dismiss();
					DownloadApkAsyncTask downloadApkAsyncTask = new DownloadApkAsyncTask();
					downloadApkAsyncTask.execute();
				}
			});
			mCustDialogDownload.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void inItActionBarDrawer()
	{
		LogUtil.i(TAG, "in inItActionBarDrawer");
		try
		{
            mActionBarDrawerToggle = new ActionBarDrawerToggle(
                    this,                  /* host Activity */
                    mDrawerLayoutMainTab,         /* DrawerLayout object */
                    R.string.drawer_open,  /* "open drawer" description */
                    R.string.drawer_close  /* "close drawer" description */
            ) {

                /** Called when a drawer has settled in a completely closed state. */
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    // Rebuilding the menu on open and close lets onPrepareOptionsMenu reflect the
                    // drawer state.
                    invalidateOptionsMenu();        // creates call to onPrepareOptionsMenu()
                }

                /** Called when a drawer has settled in a completely open state. */
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();        // creates call to onPrepareOptionsMenu()

                }
            };

            // Set the drawer toggle as the DrawerListener
            mDrawerLayoutMainTab.addDrawerListener(mActionBarDrawerToggle);
            // This reads the framework action bar, not the support toolbar set in handleBar; when
            // it is null, only an error is logged.
            if(getActionBar()!=null)
            {
				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setHomeButtonEnabled(true);
            }
            else
            {
                LogUtil.e(TAG, "in inItActionBarDrawer. getActionBar() null");
            }



		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showDrawer()
	{
	mDrawerLayoutMainTab.openDrawer(mDrawerRlMainTab);
	}

	private void hideDrawer()
	{
	mDrawerLayoutMainTab.closeDrawer(mDrawerRlMainTab);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mActionBarDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		LogUtil.i(TAG, "in onOptionsItemSelected");
		// Export opens ExportActivity and settings toggles the drawer. Any other item, including
		// home, also toggles the drawer before going to super.
		switch (item.getItemId()) {
			case R.id.action_export:
			{
				// make intent for starting export activity
				Intent intent = new Intent(mContext, ExportActivity.class);
				startActivity(intent);
				return true;
			}
			case R.id.action_settings:
			{
				if (mDrawerLayoutMainTab.isDrawerOpen(mDrawerRlMainTab)) {
					hideDrawer();
				} else {
					showDrawer();
				}
				return true;
			}
		}
		if (mDrawerLayoutMainTab.isDrawerOpen(mDrawerRlMainTab))
		{
			hideDrawer();
		} else {
			showDrawer();
		}
		return super.onOptionsItemSelected(item);
	}



	/**
     * This Method creates menu bar in action bar
     * @param menu Menu object to which item is added
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		LogUtil.i(TAG, "in onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
      	return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		LogUtil.i(TAG, "in onBackPressed");
		// Back never leaves directly: it closes an open drawer, or else asks whether to log out.
		if(mDrawerLayoutMainTab.isDrawerOpen(mDrawerRlMainTab)) {
			LogUtil.i(TAG, "in onBackPressed. drawer open so closing first");
			hideDrawer();
		}else {
			LogUtil.i(TAG, "in onBackPressed. drawer closed. will show logout pop up");
			showShouldExitPopUp();
		}
	}

	private void showShouldExitPopUp()
	{
		try
		{
			// A new dialog is built on each back press and replaces the field that onDestroy
			// dismisses.
			mCustDialogLogOut = new Dialog(mContext);
			mCustDialogLogOut.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mCustDialogLogOut.setContentView(R.layout.logout_dialog);
			mCustDialogLogOut.show();
			Button btnLogout = (Button) mCustDialogLogOut.findViewById(R.id.btnLogout);
			Button btnLogoutCancel = (Button) mCustDialogLogOut.findViewById(R.id.btnCancelLogout);
			btnLogout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mCustDialogLogOut.dismiss();
					// Clearing the shared flag makes a later notification launch route to
					// LoginActivity in ifAppFromAlert or onNewIntent.
					ETController.IS_LOGGED_IN = false;
					finish();

				}
			});
			btnLogoutCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mCustDialogLogOut.dismiss();
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch (Throwable e)
		{
			LogUtil.e(TAG, "in catch Throwable in showShouldExitPopUp");
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent below would still return the intent that first created the
		// activity.
		setIntent(intent);
		LogUtil.i(TAG, "in onNewIntent");
		try
		{
			Bundle extrasBundle = getIntent().getExtras();
			LogUtil.i(TAG, "in onNewIntent. extrasBundle: "+extrasBundle);
			if(extrasBundle!=null)
			{
				Boolean mIsAppFromAlert = extrasBundle.getBoolean("KEY_FLAG_STARTED_APP_FROM_NOTIFICATION");
				// The pager null check stops a notification intent that arrives before createTabs
				// has run from reaching the tabs.
				if(mIsAppFromAlert && mTabViewPager!=null)
				{
					if(ETController.IS_LOGGED_IN)
					{
						try
						{
							LogUtil.i(TAG, "Came here from Noti, and user still logged in");
							mTabViewPager.setCurrentItem(1);
							mMyFragmentPagerAdapter.activityTab.updateAlertCountAfterComingFromNoti();
							// The page is set now and again 400 ms later, via a runnable posted on
							// the pager itself.
							mTabViewPager.postDelayed(new Runnable() {
								@Override
								public void run() {
									LogUtil.i(TAG, "in onNewIntent. in postDelayed-run");
									mTabViewPager.setCurrentItem(1);
								}
							},400);

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						LogUtil.i(TAG, "Came here from Noti, but user no longer logged in, so sending back to login and finishing");
						Intent mIntent = new Intent(mContext, LoginActivity.class);
						mIntent.putExtra("KEY_FLAG_STARTED_APP_FROM_NOTIFICATION_RESENT_TO_LOGIN",true);
						startActivity(mIntent);
						finish();
					}
				}
			}
			else
			{
				// Intents without extras still refresh the alert count on the activity tab.
				LogUtil.i(TAG, "in onNewIntent. intent bundle null. updating cust alert count");
				mMyFragmentPagerAdapter.activityTab.updateAlertCountAfterComingFromNoti();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void checkAutoTimeDateZone()
	{
		try
		{
			// There are four cases. Time and zone both automatic: only a warning log. Time on,
			// zone off: zone message. Time off, zone on: date-time message. Both off: combined
			// message. A missing setting ends the check after printing the stack trace.
			if (Settings.System.getInt(getContentResolver(), Settings.Global.AUTO_TIME) == 1) {
				if (Settings.System.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE) == 1) {
					LogUtil.w(TAG, "checkAutoTimeDateZone: Fatal Error");
				} else {
					showAlertDialog(mResources.getString(R.string.auto_time_zone_alert_dialog_label));
				}
			}
			else {
				if (Settings.System.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE) == 1) {
					showAlertDialog(mResources.getString(R.string.auto_date_time_alert_dialog_label));
				} else {
					showAlertDialog(mResources.getString(R.string.auto_date_time_zone_alert_dialog_label));
				}
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void showAlertDialog(String message)
	{
		try {
			if (!((Activity) mContext).isFinishing()) {
				// Each call builds a new dialog. Because onRestart repeats the check, returning
				// from the date settings screen re-evaluates it.
				mCustDialogAutoDateTime = new Dialog(mContext);
				mCustDialogAutoDateTime.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mCustDialogAutoDateTime.setContentView(R.layout.auto_time_error_dialog);
				TextView title = (TextView) mCustDialogAutoDateTime.findViewById(R.id.tv_dialog);
				title.setText(message);
				mCustDialogAutoDateTime.show();
				Button btnSettings = (Button) mCustDialogAutoDateTime.findViewById(R.id.btn_ok);
				btnSettings.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button opens the system date settings and dismisses the dialog,
						// leaving the activity running.
						Intent i = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
						startActivity(i);
						mCustDialogAutoDateTime.dismiss();
					}
				});
				// Cancelling the dialog, for example with back, finishes this activity, because
				// setCancelable(true) allows cancel.
				mCustDialogAutoDateTime.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mCustDialogAutoDateTime.dismiss();
						finish();
					}
				});
				mCustDialogAutoDateTime.setCancelable(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			LogUtil.e(TAG, "in catch Throwable in showShouldExitPopUp");
		}
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		LogUtil.i(TAG, "in onRestart");
		try
		{
			// Re-checks each time the activity returns from the background, so a setting changed
			// elsewhere is picked up.
			checkAutoTimeDateZone();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Showing dialogs are dismissed so none stays attached to the destroyed activity's
			// window.
			if (mCustDialogMiAutoStartPermission != null && mCustDialogMiAutoStartPermission.isShowing())
			{
				mCustDialogMiAutoStartPermission.dismiss();
			}
			if (mCustDialogAutoDateTime != null && mCustDialogAutoDateTime.isShowing())
			{
				mCustDialogAutoDateTime.dismiss();
			}
			if (mCustDialogLogOut != null && mCustDialogLogOut.isShowing()) {
				mCustDialogLogOut.dismiss();
			}
			if (mCustDialogMiSMSPermission != null && mCustDialogMiSMSPermission.isShowing())
			{
				mCustDialogMiSMSPermission.dismiss();
			}
			unregisterReceiver(onComplete);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
