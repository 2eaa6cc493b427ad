/*
 * Shared constants for the device SMS protocol: header prefixes, one field enum per message kind,
 * and RECEIVED_SMS_TYPE, which every Task returns from getType. The hour meter scaling factor is
 * not final, so it can be changed at run time. getScaledHourMeterValue divides by it, so a zero
 * would turn every reading into Infinity or NaN.
 */
package com.jd.registration.sms;

public class SMSConstants {

    /**
     * Q1_HEADER includes its '=' while the I10 and I12 headers do not.
     */
    public static final String Q1_HEADER = "Q1=";
    public static final String I10_SMS_HEADER = "I10";
    public static final String I12_SMS_HEADER = "I12";

    /**
     * Scaling factors section
     */

    public static int SCALING_FACTOR_HOUR_METER_VALUE = 1;

    public enum EnumMessageHeader {

        Q1,//response header
        D,//alert header
        I10,//value accept header
        I12
    }

    /**
     * Each field enum ends with CHECKSUM, matching the checksum that getCheckSumAppendString
     * places last.
     */
    public enum EnumD_DeviceRelatedEvent {
        SIM_CARD_TAMPER,
        GPS_ANTENNA_TAMPERED,
        ENGINE_PRESSURE_LOW,
        ENGINE_COOLANT_TEMP_HIGH,
        SERVICE_DUE,
        TELE_DEV_NO,
        HOUR_METER_VALUE,
        DATE,
        TIME,
        CHECKSUM
    }

    public enum EnumQ1_RegistrationEvent {
        REGISTRATION_STATUS,
        MOBILE_NUMBER,
        CHECKSUM
    }

    public enum EnumI10_FIKEvent {
        I_STATUS,
        LAT,
        LONG,
        DATE,
        TIME,
        CHECKSUM
    }

    public enum EnumI_FIKEvent {
        I_STATUS,
        LAT,
        LONG,
        DATE,
        TIME,
        CHECKSUM
    }

    /**
     * I10_RESPONSE_VALUE_ACCEPT is returned by both I10TaskTractor and I10TaskCombine, so this
     * value alone does not tell the machine kind.
     */
    public enum RECEIVED_SMS_TYPE {
        Q1_RESPONSE_TRACTOR_REGISTER,
        Q1_RESPONSE_COMBINE_REGISTER,
        Q1_RESPONSE_TRACTOR_UN_REGISTER,
        Q1_RESPONSE_COMBINE_UN_REGISTER,
        Q1_RESPONSE_DEALER_REGISTER_TRACTOR,
        Q1_RESPONSE_DEALER_REGISTER_COMBINE,
        D_RESPONSE_ALERT,
        I10_RESPONSE_VALUE_ACCEPT,
        I12_RESPONSE_VALUE_ACCEPT
    }

}
