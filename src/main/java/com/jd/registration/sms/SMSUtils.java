/*
 * Prepares outgoing device SMS text and checks incoming text. sendSMS appends a comma, a checksum
 * and ';' to the body, then flips every ASCII byte and hands the result to SmsManager. Flipping
 * twice restores the text, so an incoming message must pass through getCryptedString before
 * isChecksumValid can find its comma and digits. getScaledHourMeterValue divides a reading by the
 * shared scaling factor.
 */
package com.jd.registration.sms;

import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.jd.registration.utils.Constants;
import com.jd.registration.utils.LogUtil;

import java.nio.charset.Charset;

public class SMSUtils {

    private static final String TAG = "SMSUtils";

    /**
     * Adds each char value to Constants.CHECKSUM_OFFSET and takes the total modulo
     * Constants.CHECKSUM_MAX_VALUE. For "AB," the total is the offset plus 65 + 66 + 44. The -1
     * start value is always overwritten.
     */
    public static int getCheckSumForString(String str) {

        int checkSumValue = -1;

        int ascii = 0;
        char cArr[] = str.toCharArray();

        ascii = Constants.CHECKSUM_OFFSET;

        for (char value : cArr) {
            ascii = ascii + value;
        }

        checkSumValue = ascii % Constants.CHECKSUM_MAX_VALUE;

        return checkSumValue;

    }

    /**
     * The checksum is taken over the plain text before flipping. Any exception is printed and
     * swallowed, so the caller never sees a send failure from this method.
     */
    public static void sendSMS(String deviceSimNo, String deviceSmsCenter, String sms  , PendingIntent sentIntent, PendingIntent deliveryIntent) {

        try {
            String textCheckSumAppended = getCheckSumAppendString(sms);

            LogUtil.i(TAG , "in sendSMS. destinationAddress: "+deviceSimNo+"....textCheckSumAppended: "+textCheckSumAppended);

            String textAfterEncryption = getCryptedString(textCheckSumAppended);

            String destinationAddress = "" + deviceSimNo;

            SmsManager.getDefault().sendTextMessage(destinationAddress, deviceSmsCenter, textAfterEncryption, sentIntent, deliveryIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCheckSumAppendString(String smsText) {

        String smsWithCheckSum = "";

        // The comma is part of the summed text, so "Q1=1" becomes "Q1=1," followed by the checksum
        // of "Q1=1," and ";". A trailing comma that is already there is not doubled.
        if (!smsText.endsWith(",")) {
            smsText += ",";
        }

        smsWithCheckSum = smsText + getCheckSumForString(smsText) + ";";

        return smsWithCheckSum;

    }

    public static String getCryptedString(String strToEncrypt) {
        Charset charsetUsAscii = Charset.forName("US-ASCII");

        // The US-ASCII encoder replaces non-ASCII characters, so every byte is in 0..127 and the
        // XOR keeps it there. Calling the method again undoes it.
        byte asciiBytes[] = strToEncrypt.getBytes(charsetUsAscii);

        byte encryptedBytes[] = new byte[asciiBytes.length];

        // inverts the 7 bits of each ASCII byte
        for (int i = 0; i < asciiBytes.length; i++) {
            encryptedBytes[i] = (byte) (asciiBytes[i] ^ 127);
        }

        return new String(encryptedBytes, charsetUsAscii);
    }

    public static boolean isChecksumValid(String smsWithCheckSum) {

        boolean isValid = false;

        try {
            if (!TextUtils.isEmpty(smsWithCheckSum)) {
                // The body keeps its last comma, as it was summed when sending, and the final
                // character, the ';', is cut off. For example, "A,12;" checks "12" against the
                // checksum of "A,". Empty digits, non-digits or a comma in last place throw, and
                // the catch turns that into false.
                int posLastComma = smsWithCheckSum.lastIndexOf(',');
                if (-1 != posLastComma) {
                    String bodyOnly = null;

                    bodyOnly = smsWithCheckSum.substring(0, posLastComma + 1);

                    String checkSumFromSmsStr = smsWithCheckSum.substring(posLastComma + 1, smsWithCheckSum.length() - 1);

                    int checkSumFromSms = Integer.parseInt(checkSumFromSmsStr);

                    int smsBodyCheckSum = getCheckSumForString(bodyOnly);

                    isValid = (checkSumFromSms == smsBodyCheckSum);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isValid;
    }

    public static String getScaledHourMeterValue(String hoursUsedCumulativeWithoutScaling) {
        String hoursUsedCumulativeWithScaling = null;

        try {

            // Unparsable text is returned unchanged. With factor 1, "12.5" gives "12.5" and "10"
            // gives "10.0" through Float.toString.
            Float hoursUsedCumulativeFloat = Float.parseFloat(hoursUsedCumulativeWithoutScaling);

            LogUtil.v(TAG, "in getScaledHourMeterValue(). hourMeterValue: " + hoursUsedCumulativeFloat);

            Float hoursUsedCumulativeFloatScaled = hoursUsedCumulativeFloat / SMSConstants.SCALING_FACTOR_HOUR_METER_VALUE;

            LogUtil.v(TAG, "in getScaledHourMeterValue(). hourMeterValueScaled: " + hoursUsedCumulativeFloatScaled);

            hoursUsedCumulativeWithScaling = hoursUsedCumulativeFloatScaled.toString();

        } catch (NumberFormatException e) {
            e.printStackTrace();
            hoursUsedCumulativeWithScaling = hoursUsedCumulativeWithoutScaling;
            LogUtil.e(TAG, "in getScaledHourMeterValue(). Exception: " + e.getMessage());
        }

        return hoursUsedCumulativeWithScaling;

    }

}
