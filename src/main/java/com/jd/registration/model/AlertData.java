/*
 * Groups the data for one alert type: its unseen AlertTractor entries, its latest entry and a
 * needs-attention flag. These sit in public mutable fields, and the constructor stores the given
 * list itself without copying it.
 */
package com.jd.registration.model;

import java.util.ArrayList;

public class AlertData {


    public boolean IS_NEED_ATTENTION;
    public String alertType;
    public ArrayList<AlertTractor> unseenAlertTractorList;
    public AlertTractor latestAlertTractor;

    public AlertData(String alertType, ArrayList<AlertTractor> unseenAlertTractorList, AlertTractor latestAlertTractor, boolean isNeedAttention) {
        this.alertType = alertType;
        this.unseenAlertTractorList = unseenAlertTractorList;
        this.latestAlertTractor = latestAlertTractor;
        IS_NEED_ATTENTION = isNeedAttention;
    }
}
