/*
 * Represents a pending tractor unregistration identified by tractor id and tagged
 * Q1_RESPONSE_TRACTOR_UN_REGISTER. getMachine returns the tractor and getCombine always returns
 * null. Its list methods act on the shared Task.remainingTaskList rather than on the instance, and
 * addTask accepts duplicates.
 */
package com.jd.registration.task;

import com.jd.registration.model.Combine;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSConstants;
import com.jd.registration.utils.LogUtil;

import java.util.Iterator;

public class TractorUnRegisterTask implements Task {

    /**
     * Must be non-null because equals reads its tractor id without a check.
     */
    private Tractor tractorToUnRegister;

    private static String TAG = "TractorUnRegisterTask";

    public TractorUnRegisterTask(Tractor tractorToUnRegister) {
        this.tractorToUnRegister = tractorToUnRegister;
    }

    @Override
    public SMSConstants.RECEIVED_SMS_TYPE getType() {
        return SMSConstants.RECEIVED_SMS_TYPE.Q1_RESPONSE_TRACTOR_UN_REGISTER;
    }

    @Override
    public void addTask(Task task) {

        Task.remainingTaskList.add(task);
    }

    @Override
    public void removeTask(Task task) {

        // Removal goes through the iterator so the shared list can shrink mid-walk. The loop does
        // not stop early, so every entry equal to task is removed, matched through the
        // equals(Task) overload.
        Iterator<Task> iterator = Task.remainingTaskList.iterator();
        while(iterator.hasNext())
        {
            Task eachTask = iterator.next();
            if(eachTask.equals(task))
            {
                iterator.remove();
                LogUtil.v(TAG , "in removeTask. removed TractorUnRegisterTask");
            }
        }

    }

    @Override
    public Tractor getMachine() {
        return tractorToUnRegister;
    }

    @Override
    @Deprecated
    public Combine getCombine() {
        return null;
    }

    @Override
    public void completeTask(Task task) {

    }

    @Override
    public boolean equals(Task task) {

        if( task == null ) return false;
        if( task == this ) return true;
        // Any other class fails here, even with the same tractor id. Two unregister tasks match
        // when their tractor ids are equal, for example both 3.
        if (!(task instanceof TractorUnRegisterTask))return false;

        TractorUnRegisterTask otherTractorUnRegister = (TractorUnRegisterTask) task;

        return (this.tractorToUnRegister.getTractor_id() == otherTractorUnRegister.tractorToUnRegister.getTractor_id());

    }

}
