package com.jd.registration.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.controller.ETController;
import com.jd.registration.database.CombineDBUtils;
import com.jd.registration.database.CustomerDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSUtils;
import com.jd.registration.task.DealerRegisterTaskTractor;
import com.jd.registration.task.TractorRegisterTask;
import com.jd.registration.task.TractorUnRegisterTask;
import com.jd.registration.utils.DateTimeUtils;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for saving a tractor for the selected customer and pairing its telematics device by SMS.
 */
public class TractorAddActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener
{
    private static final String TAG = TractorAddActivity.class.getSimpleName();

    private Customer mSelectedCustomer;

    private Context mContext;
    private TextView mHeaderMachineProfileMachineAdd;
    private Button mPairBtn;
    private CheckBox mCheckBoxAlreadyPair;

    private EditText mEtTelDeviceNoTA, mEtSrNo;

    private String mDuplicateFieldLabel;

    private Toast mDuplicateToast;

    /**
     * Starts as factory fitted. Saving, the error helpers and the registration branches all depend
     * on it.
     */
    private boolean IS_FACTORY_FITTED = true;

    private Tractor mCreatedTractor;

    private Resources mResources;


    private TractorDBUtils mTractorDBUtils;


    /**
     * Each call to the list builders appends here.
     */
    private ArrayList<String> mAllCustNumbers = new ArrayList<>();

    private List<String> mAllMachinesSerialNumbers = new ArrayList<>();
    private List<String> mAllMachinesDeviceNumbers = new ArrayList<>();


    private SwitchCompat mSwitchFactoryKitMA, mSwitchULSDFuelSender;

    private EditText mEtHourMeterValMA;

    /**
     * Compared against the one_and_four_above and zero_to_three string resources. The empty
     * default matches neither, so registration goes straight to the customer Q1.
     */
    private String selectedMachineVersion = "";
    public boolean IS_ULSD_SWITCH_ON = false;

    private void updateTractorOnly()
    {
        LogUtil.i(TAG, "in updateTractorOnly");
        mCreatedTractor.setCust_name(mSelectedCustomer.getCust_name());
        mCreatedTractor.setTele_device_no(mEtTelDeviceNoTA.getText().toString().trim());
        mCreatedTractor.setSerial_no(mEtSrNo.getText().toString().trim());
        mCreatedTractor.setCust_id(mSelectedCustomer.getCust_id());
        mCreatedTractor.setCust_phone_no(mSelectedCustomer.getCust_phone_no());
        mCreatedTractor.setDate(DateTimeUtils.getTodayDate());
        mCreatedTractor.setTime(DateTimeUtils.getCurrentTimeOnly());
        mCreatedTractor.setUnix_time(DateTimeUtils.getCurrentUnixTime());

        // Every save through this path marks the tractor as registered, whatever the pairing
        // state.
        mCreatedTractor.setRegistration_status(1);

        // The hour meter value is read only for a tractor that is not factory fitted. The dealer
        // status is reset to 0 only for a factory fitted one.
        if (!IS_FACTORY_FITTED)
        {
            LogUtil.i(TAG, "in updateTractorOnly. IS_FACTORY_FITTED is false");
            mCreatedTractor.setIsFactoryFit(0);

            mCreatedTractor.setHourMeterValue(mEtHourMeterValMA.getText().toString().trim());

        } else
        {
            mCreatedTractor.setIsFactoryFit(1);
            mCreatedTractor.setRegisterStatusWithDealer(0);

        }

        // Stored as 1 or 0 from IS_ULSD_SWITCH_ON, not read from the switch itself.
        if(IS_ULSD_SWITCH_ON)
        {
            LogUtil.v(TAG, "in updateTractorAndSendQuery. mSwitchULSDFuelSender checked. setIsULSDFuelSender set 1");
            mCreatedTractor.setIsULSDFuelSenderOn(1);

        } else
        {
            LogUtil.v(TAG, "in updateTractorAndSendQuery. mSwitchULSDFuelSender not checked. setIsULSDFuelSender set 0");
            mCreatedTractor.setIsULSDFuelSenderOn(0);
        }

        // Only a negative result counts as a failed update. Only then are the lists scanned to
        // tell the user which number clashes.
        long updatedTractorID = mTractorDBUtils.updateTractor(mCreatedTractor);
        if (updatedTractorID < 0)
        {
            checkWhyTractorUpdateFailed();

        } else
        {
            LogUtil.i(TAG, "in updateTractorOnly. Tractor inserted in DB");
            // Reloads the tractor by device number, so later steps see the row as stored rather
            // than the fields set above.
            mCreatedTractor = mTractorDBUtils.getTractorByTeleDeviceNo(mEtTelDeviceNoTA.getText().toString().trim());

            mHeaderMachineProfileMachineAdd.setText(mCreatedTractor.getSerial_no());

            finishAfterSaveAlreadyPaired();
        }
    }

    private void checkWhyTractorUpdateFailed()
    {
        LogUtil.i(TAG, "in checkWhyTractorUpdateFailed");

        String strTeleNo = mEtTelDeviceNoTA.getText().toString().trim();
        String strSerNo = mEtSrNo.getText().toString().trim();

        // Rebuilds the lists without the tractor being edited, so its own serial and device
        // numbers do not count as duplicates.
        getListMachineSerialDeviceNumberListExcludingSelf();

        // The case where both numbers are taken is checked first, so it wins over the single-field
        // cases, and focus goes to the device number field.
        if (mAllMachinesSerialNumbers.contains(strSerNo) && mAllMachinesDeviceNumbers.contains(strTeleNo))
        {
            mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_serial_tele_device_number_duplicate), Toast.LENGTH_LONG);
            mEtTelDeviceNoTA.setError(mDuplicateFieldLabel);
            mEtTelDeviceNoTA.requestFocus();

        } else if (mAllMachinesSerialNumbers.contains(strSerNo))
        {
            mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_serial_number_duplicate), Toast.LENGTH_LONG);
            mEtSrNo.setError(mDuplicateFieldLabel);
            mEtSrNo.requestFocus();

        } else if (mAllMachinesDeviceNumbers.contains(strTeleNo))
        {
            mDuplicateToast = Toast.makeText(mContext, mContext.getString(R.string.toast_tele_device_number_duplicate), Toast.LENGTH_LONG);
            mEtTelDeviceNoTA.setError(mDuplicateFieldLabel);
            mEtTelDeviceNoTA.requestFocus();

        } else
        {
            //SHOULD NEVER COME HERE
            LogUtil.e(TAG, "FATAL ERROR");
        }

        mDuplicateToast.setGravity(Gravity.CENTER, 0, 0);
        mDuplicateToast.show();

        LogUtil.i(TAG, "in updateTractorAndSendQuery. Failed to update Tractor Details");
    }

    /**
     * Appends every customer's phone number, including the selected customer's. A null list adds
     * nothing.
     */
    private void getListCustNameNumberIncludingCurrentCustomer()
    {
        LogUtil.i(TAG, "in getListCustNameNumberIncludingCurrentCustomer");

        ArrayList<Customer> allCustList = CustomerDBUtils.getInstance(mContext).getAllCustomersFromDB();

        if (allCustList != null)
        {
            for (Customer customer : allCustList)
            {
                mAllCustNumbers.add(customer.getCust_phone_no());
                LogUtil.i(TAG, "in getListCustNameNumberExcludingCurrent. added: " + customer.getCust_phone_no());
            }
        }
    }

    /**
     * Appends the serial and device numbers of every tractor except the one being edited, and of
     * every combine. A null list from either table adds nothing.
     */
    private void getListMachineSerialDeviceNumberListExcludingSelf()
    {
        LogUtil.i(TAG, "in getListTractorSerialDeviceNumberListExcludingSelf");
        try
        {
            ArrayList<Tractor> allTractorList = mTractorDBUtils.getAllTractorsFromDB();
            ArrayList<Combine> allCombineList = CombineDBUtils.getInstance(mContext).getAllCombinesFromDB();

            if (allTractorList != null)
            {
                for (int i = 0; i < allTractorList.size(); i++)
                {
                    // When no tractor is loaded yet, nothing is skipped.
                    if (mCreatedTractor != null)
                    {
                        // Skip the tractor being edited
                        if (allTractorList.get(i).getTractor_id() == mCreatedTractor.getTractor_id())
                        {
                            LogUtil.i(TAG, "in getListTractorSerialDeviceNumberListExcludingSelf. same machine");
                            continue;
                        }
                    }

                    LogUtil.i(TAG, allTractorList.size() + allTractorList.get(i).getCust_name() + " " + allTractorList.get(i).getTele_device_no() + allTractorList.get(i).getSerial_no());

                    mAllMachinesSerialNumbers.add(allTractorList.get(i).getSerial_no());
                    mAllMachinesDeviceNumbers.add(allTractorList.get(i).getTele_device_no());
                }
            } else
            {
                LogUtil.i(TAG, "Database is empty");
            }

            if (allCombineList != null)
            {
                for (int i = 0; i < allCombineList.size(); i++)
                {
                    // For combines the combine name fills the serial number list.
                    mAllMachinesSerialNumbers.add(allCombineList.get(i).getCombine_name());
                    mAllMachinesDeviceNumbers.add(allCombineList.get(i).getTele_device_no());
                }
            } else
            {
                LogUtil.i(TAG, "Database is empty");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Advances registration by one step per call and sends at most one SMS. A status of 1 means
     * that step is done. Factory fitted on 1.4 and above goes dealer, then I12, then customer;
     * other versions go straight to customer. Otherwise, 1.4 and above goes dealer, I12, I10,
     * customer; zero to three goes dealer, I10, customer; any other version goes straight to
     * customer.
     */
    private void sendQueryForRegistrationTractor()
    {
        LogUtil.i(TAG, "in sendQueryForRegistrationTractor");

        if (IS_FACTORY_FITTED)
        {
            LogUtil.v(TAG, "DEALER FINAL TESTING: FIELD KIT IS OFF, status:" + mCreatedTractor.getRegisterStatusWithDealer());

            //1.4 and above
            if(selectedMachineVersion.equals(getString(R.string.one_and_four_above)))
            {

                if (mCreatedTractor.getRegisterStatusWithDealer() != 1)
                {
                    LogUtil.v(TAG, "DEALER FINAL TESTING: DEALER IS NOT REGISTERED");
                    LogUtil.v(TAG, "in sendSMSForRegistration. in IS_FIELD_KIT_OFF + IS_ULSD_SWITCH_ON. getRegisterStatusWithDealer not SUCCESSFUL(Not 1). So pairing with dealer-BeforeI12");
                    sendQ1SmsForDealerNoPairTractor_BeforeI12();

                } else
                {
                    //I12 send
                    if (mCreatedTractor.getI12SmsStatus() != 1)
                    {
                        LogUtil.v(TAG, "DEALER FINAL TESTING: I12 IS PENDING");

                        LogUtil.v(TAG, "in sendSMSForRegistration. in IS_FIELD_KIT_OFF + IS_ULSD_SWITCH_ON. getI12SmsStatus not SUCCESSFUL. So calling sendI12SMS");
                        // The I12 flag is reset to -1 just before the I12 send.
                        ETController.getInstance().setFlagI12Status(-1);
                        sendI12SMSTractor();

                    } else
                    {
                        LogUtil.v(TAG, "in sendQueryForRegistrationTractor. in IS_FIELD_KIT_SWITCH_OFF + IS_ULSD_SWITCH_ON. getI12SmsStatus SUCCESSFUL. So going to final: Q1-Cust");

                        sendQ1SmsForCustNoToPairTractor();//normal process
                    }
                }
            }else
            {
                LogUtil.v(TAG, "in sendQueryForRegistrationTractor. in IS_FIELD_KIT_SWITCH_OFF + IS_ULSD_SWITCH_ON. getI12SmsStatus SUCCESSFUL. So going to final: Q1-Cust");
                sendQ1SmsForCustNoToPairTractor();//normal process
            }

        } else
        {
                LogUtil.v(TAG, "DEALER FINAL TESTING: FIELD KIT IS ON, status:" + mCreatedTractor.getRegisterStatusWithDealer());

                LogUtil.i(TAG, "in sendQueryForRegistrationTractor. else IS_FACTORY_FITTED");

                if (selectedMachineVersion.equals(getString(R.string.one_and_four_above)))
                {
                    LogUtil.v(TAG, "in sendQueryForRegistrationTractor. in FIELD KIT ON + ULSD SWITCH ON, pairing with customer. only Q1");

                    //Dealer Not Completed
                    if(mCreatedTractor.getRegisterStatusWithDealer() != 1)
                    {
                        LogUtil.v(TAG, "DEALER FINAL TESTING: DEALER REG DONE");
                        sendQ1SmsForDealerNoPairTractor();

                    }else {
                        //I12 not completed
                        if (mCreatedTractor.getI12SmsStatus() != 1)
                        {
                            LogUtil.v(TAG, "in sendQueryForRegistrationTractor. in inner else. for send I12 SMS");
                            ETController.getInstance().setFlagI12Status(-1);
                            sendI12SMSTractor();

                        } else
                        {
                            //I10 not completed
                            if (mCreatedTractor.getISmsStatus() != 1)
                            {
                                LogUtil.v(TAG, "DEALER FINAL TESTING: I10 DONE");

                                LogUtil.v(TAG, "in sendQueryForRegistrationTractor. in inner else. for send I10 SMS");
                                ETController.getInstance().setFLAG_I_STATUS(-1);
                                sendI10SMSTractor();

                            } else
                            {
                                LogUtil.v(TAG, "DEALER FINAL TESTING: I12 AND CUSTOMER REG IS ONGOING");

                                LogUtil.v(TAG, "in sendQueryForRegistration. I-SMS complete, trying to register with Customer");
                                sendQ1SmsForCustNoToPairTractor();
                            }
                        }
                    }
                }else if (selectedMachineVersion.equals(getString(R.string.zero_to_three)))
                {
                    LogUtil.v(TAG, "in sendI10SMSTractor & IS_FIELD_KIT_SWITCH_ON So Going to send I10SMSTractor");

                    //Dealer Not Completed
                    if(mCreatedTractor.getRegisterStatusWithDealer() != 1)
                    {
                        LogUtil.v(TAG, "DEALER FINAL TESTING: DEALER REG DONE");
                        sendQ1SmsForDealerNoPairTractor();

                    } else{
                        //I10 not completed
                        if (mCreatedTractor.getISmsStatus() != 1)
                        {
                            LogUtil.v(TAG, "DEALER FINAL TESTING: I10 DONE");

                            LogUtil.v(TAG, "in sendQueryForRegistrationTractor. in inner else. for send I10 SMS");
                            ETController.getInstance().setFLAG_I_STATUS(-1);
                            sendI10SMSTractor();

                        } else
                        {
                            LogUtil.v(TAG, "DEALER FINAL TESTING: I12 AND CUSTOMER REG IS ONGOING");

                            LogUtil.v(TAG, "in sendQueryForRegistration. I-SMS complete, trying to register with Customer");
                            sendQ1SmsForCustNoToPairTractor();
                        }
                    }
                }
                else{

                    LogUtil.v(TAG, "DEALER FINAL TESTING: I12 AND CUSTOMER REG IS ONGOING");
                    LogUtil.v(TAG, "in sendQueryForRegistration. I-SMS complete, trying to register with Customer");
                    sendQ1SmsForCustNoToPairTractor();
                }
            }

        // Runs after whichever branch was taken, so the switches, pair controls and number fields
        // cannot be changed while the task runs.
        mSwitchFactoryKitMA.setEnabled(false);
        mSwitchULSDFuelSender.setEnabled(false);
        mPairBtn.setEnabled(false);
        mCheckBoxAlreadyPair.setEnabled(false);


        mEtTelDeviceNoTA.setEnabled(false);
        mEtSrNo.setEnabled(false);
    }

    private void sendQ1SmsForDealerNoPairTractor()
    {
        LogUtil.i(TAG, "in sendQ1SmsForDealerNoPairTractor. in dealer pair not complete");

        // These action strings must match the IntentFilters registered in onStart. If either side
        // is renamed alone, the sent and delivered results never reach their receivers.
        PendingIntent piSend = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "SMS_SENT_DEALER_TRACTOR"), 0);

        PendingIntent piDelivered = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "SMS_DELIVER_DEALER_TRACTOR"), 0);

        // Body is "Q1=" followed by the dealer number, date, time without seconds and time zone,
        // separated by commas. It goes to the tractor's telematics device number, not to a phone.
        String smsBody = "Q1=" + Utility.getDealerNoInSharedPrefs(mContext) + ","
                + DateTimeUtils.getCurrentDate() + ","
                + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + ","
                + DateTimeUtils.getCurrentTimeZone();

        SMSUtils.sendSMS(mCreatedTractor.getTele_device_no(),
                null,
                smsBody,
                piSend, piDelivered);

        DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mCreatedTractor);

        showProgressDialogTractor(dealerRegisterTaskTractor, mContext.getString(R.string.registering_with_dealer));

        startCountDownTimer15Sec(dealerRegisterTaskTractor);
    }

    private void sendQ1SmsForCustNoToPairTractor()
    {
        try
        {
            LogUtil.i(TAG, "in sendQ1SmsForCustNoToPairTractor");
            PendingIntent piSend = PendingIntent.getBroadcast(mContext, 0, new Intent("SMS_SENT_CUST_TRACTOR"), 0);
            PendingIntent piDelivered = PendingIntent.getBroadcast(mContext, 0, new Intent("SMS_DELIVER_CUST_TRACTOR"), 0);

            // Same layout as the dealer Q1, but it carries the customer's phone number instead of
            // the dealer number.
            String smsBody = "Q1=" + mCreatedTractor.getCust_phone_no() + ","
                    + DateTimeUtils.getCurrentDate() + ","
                    + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + ","
                    + DateTimeUtils.getCurrentTimeZone();

            LogUtil.i(TAG, "in sendQueryForRegistration. sending SMS: " + smsBody);

            SMSUtils.sendSMS(mCreatedTractor.getTele_device_no(),
                    null,
                    smsBody,
                    piSend, piDelivered);

            // A customer phone number containing ten zeros runs the unregister task instead of the
            // register task. Both use the same progress text and the 15 second timer.
            if (mCreatedTractor.getCust_phone_no().contains("0000000000"))
            {
                TractorUnRegisterTask tractorUnRegisterTask = new TractorUnRegisterTask(mCreatedTractor);

                showProgressDialogTractor(tractorUnRegisterTask, mContext.getString(R.string.registering_with_customer));

                startCountDownTimer15Sec(tractorUnRegisterTask);

            } else
            {
                TractorRegisterTask tractorRegisterTask = new TractorRegisterTask(mCreatedTractor);

                showProgressDialogTractor(tractorRegisterTask, mContext.getString(R.string.registering_with_customer));

                startCountDownTimer15Sec(tractorRegisterTask);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same dealer Q1 body as sendQ1SmsForDealerNoPairTractor, but with the BeforeI12
     * actions, so the results reach the separate BeforeI12 receivers.
     */
    private void sendQ1SmsForDealerNoPairTractor_BeforeI12()
    {
        LogUtil.v(TAG, "in sendQ1SmsForDealerNoPairTractor_BeforeI12. in dealer pair not complete");

        PendingIntent piSend_dealer = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "BROADCAST_SMS_SENT_DEALER_TRACTOR_BeforeI12"), 0);

        PendingIntent piDelivered_dealer = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "BROADCAST_SMS_DELIVER_DEALER_TRACTOR_BeforeI12"), 0);

        String smsBody = "Q1=" + Utility.getDealerNoInSharedPrefs(mContext) + ","
                + DateTimeUtils.getCurrentDate() + ","
                + DateTimeUtils.getCurrentTimeOnly_WithoutSecond() + ","
                + DateTimeUtils.getCurrentTimeZone();

        SMSUtils.sendSMS(mCreatedTractor.getTele_device_no(),
                null,
                smsBody,
                piSend_dealer, piDelivered_dealer);

        DealerRegisterTaskTractor dealerRegisterTaskTractor = new DealerRegisterTaskTractor(mCreatedTractor);

        showProgressDialogTractor(dealerRegisterTaskTractor, mContext.getString(R.string.registering_with_dealer));

        startCountDownTimer15Sec(dealerRegisterTaskTractor);
    }

    private void clearErrorIndicatingSuccessful()
    {
        mEtTelDeviceNoTA.setError(null);
        mEtSrNo.setError(null);

        // The hour meter error is touched only when the tractor is not factory fitted.
        if (!IS_FACTORY_FITTED)
        {
            mEtHourMeterValMA.setError(null);
        }
    }

    private void setErrorIndicatingNotSuccessful()
    {
        // Only the device number field is re-enabled, so the user can correct it. The serial
        // number field stays disabled.
        mEtTelDeviceNoTA.setError(mResources.getString(R.string.not_registered_label));
        mEtTelDeviceNoTA.setEnabled(true);

        mEtSrNo.setError(mResources.getString(R.string.not_registered_label));

        if (!IS_FACTORY_FITTED)
        {
            mEtHourMeterValMA.setError(mResources.getString(R.string.not_registered_label));
        }
    }

    private Handler mHandler;
    /**
     * Disables the pair controls first so no second pairing can start during the 5000 ms (5
     * second) delay. mHandler must be set before this is called.
     */
    private void finishActivityAfterSomeTime()
    {
        mPairBtn.setEnabled(false);
        mCheckBoxAlreadyPair.setEnabled(false);

        LogUtil.i(TAG, "in finishActivityAfterSomeTime. calling finishing");
        mHandler.postDelayed(mRunnableFinishActivity, 5000);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        try
        {
            // Registered in onStart and unregistered in onStop. SMS results that arrive while the
            // activity is stopped are not seen here.
            registerReceiver(smsSentReceiverCustTractor, new IntentFilter("SMS_SENT_CUST_TRACTOR"));
            registerReceiver(smsDeliverCustTractor, new IntentFilter("SMS_DELIVER_CUST_TRACTOR"));

            registerReceiver(smsSentReceiverDealerTractor, new IntentFilter("SMS_SENT_DEALER_TRACTOR"));
            registerReceiver(smsDeliverDealerTractor, new IntentFilter("SMS_DELIVER_DEALER_TRACTOR"));

            registerReceiver(smsSentITractor, new IntentFilter("SMS_SENT_I_TRACTOR"));
            registerReceiver(smsDeliverITractor, new IntentFilter("SMS_DELIVER_I_TRACTOR"));

            registerReceiver(smsSentReceiverDealer_BeforeI12, new IntentFilter("BROADCAST_SMS_SENT_DEALER_TRACTOR_BeforeI12"));
            registerReceiver(smsDeliverDealer_BeforeI12, new IntentFilter("BROADCAST_SMS_DELIVER_DEALER_TRACTOR_BeforeI12"));

            registerReceiver(smsSentI12, new IntentFilter("SMS_SENT_I12_AFTER_Q1_TRACTOR"));
            registerReceiver(smsDeliverI12, new IntentFilter("SMS_DELIVER_I12_AFTER_Q1_TRACTOR"));

            LogUtil.i(TAG, "in onStart. all 4 Cust-Dealer for tractor sent-deliver Registered");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        try
        {
            // Pairs one to one with the registrations in onStart. Exceptions are printed and
            // onStop still returns normally.
            unregisterReceiver(smsSentReceiverCustTractor);
            unregisterReceiver(smsDeliverCustTractor);

            unregisterReceiver(smsSentReceiverDealerTractor);
            unregisterReceiver(smsDeliverDealerTractor);

            unregisterReceiver(smsSentITractor);
            unregisterReceiver(smsDeliverITractor);


            unregisterReceiver(smsSentReceiverDealer_BeforeI12);
            unregisterReceiver(smsDeliverDealer_BeforeI12);

            unregisterReceiver(smsSentI12);
            unregisterReceiver(smsDeliverI12);

            LogUtil.i(TAG, "in onStop. all 4 Cust-Dealer for tractor sent-deliver unRegistered");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
