/*
 * Contract for a pending machine request tied to one RECEIVED_SMS_TYPE, with pending requests kept
 * in one shared list.
 */
package com.jd.registration.task;

import com.jd.registration.model.Combine;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSConstants;

import java.util.ArrayList;

public interface Task {

    /**
     * Interface fields are implicitly static and final, so every Task class shares this one list,
     * which stays modifiable.
     */
    public static ArrayList<Task> remainingTaskList = new ArrayList<Task>();


    public SMSConstants.RECEIVED_SMS_TYPE getType();


    public Tractor getMachine();

    public Combine getCombine();


    public void addTask(Task task);

    public void removeTask(Task task);

    public void completeTask(Task task);

    public boolean equals(Task task);

}
