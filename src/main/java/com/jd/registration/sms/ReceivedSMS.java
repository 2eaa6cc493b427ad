/*
 * Holds one parsed incoming SMS: its type, header, status, machine numbers and device number, as
 * plain public fields.
 */
package com.jd.registration.sms;

public class ReceivedSMS {
    public SMSConstants.RECEIVED_SMS_TYPE smsType;
    public String header;
    public int status;
    public int tractorNo;
    public int combineNo;
    public int customerNo;
    public String telDevice;
}
