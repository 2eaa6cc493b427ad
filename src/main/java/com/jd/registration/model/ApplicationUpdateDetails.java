/*
 * Plain holder for an available update's version name, integer version code and description text.
 * It has no logic: every field stays null or 0 until its setter is called, and nothing is checked
 * or derived, so callers keep the name and code consistent themselves.
 */
package com.jd.registration.model;

/* ******************************************
 Model class used for holding the details of an available application update
 ****************************************** */
public class ApplicationUpdateDetails {

    private String updateVersionName;
    private int updateVersionCode;
    private String updateVersionInfo;

    public String getUpdateVersionName() {
        return updateVersionName;
    }

    public void setUpdateVersionName(String updateVersionName) {
        this.updateVersionName = updateVersionName;
    }

    public int getUpdateVersionCode() {
        return updateVersionCode;
    }

    public void setUpdateVersionCode(int updateVersionCode) {
        this.updateVersionCode = updateVersionCode;
    }

    public String getUpdateVersionInfo() {
        return updateVersionInfo;
    }

    public void setUpdateVersionInfo(String updateVersionInfo) {
        this.updateVersionInfo = updateVersionInfo;
    }
}
