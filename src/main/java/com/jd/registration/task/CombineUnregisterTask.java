/*
 * Represents a pending combine unregistration identified by combine id and tagged
 * Q1_RESPONSE_COMBINE_UN_REGISTER. Its list methods operate on the shared Task.remainingTaskList,
 * not on the instance, and addTask appends whatever task it is given, allowing duplicates.
 * getMachine always returns null since the target is a combine.
 */
package com.jd.registration.task;

import com.jd.registration.model.Combine;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSConstants;
import com.jd.registration.utils.LogUtil;

import java.util.Iterator;

public class CombineUnregisterTask implements Task {

    /**
     * Must be non-null because equals reads its id without a check.
     */
    private Combine combineToUnRegister;

    private static String TAG = "CombineUnregisterTask";

    public CombineUnregisterTask(Combine combineToUnRegister) {
        this.combineToUnRegister = combineToUnRegister;
    }

    @Override
    public SMSConstants.RECEIVED_SMS_TYPE getType() {
        return SMSConstants.RECEIVED_SMS_TYPE.Q1_RESPONSE_COMBINE_UN_REGISTER;
    }

    @Override
    public void addTask(Task task) {

        Task.remainingTaskList.add(task);
    }

    @Override
    public void removeTask(Task task) {

        // Removal goes through the iterator so the list can shrink mid-walk. The loop does not
        // stop at the first hit, so every entry equal to task is removed.
        Iterator<Task> iterator = Task.remainingTaskList.iterator();
        while(iterator.hasNext())
        {
            Task eachTask = iterator.next();
            if(eachTask.equals(task))
            {
                iterator.remove();
                LogUtil.v(TAG , "in removeTask. removed CombineUnRegisterTask");
            }
        }

    }

    @Override
    @Deprecated
    public Tractor getMachine() {
        return null;
    }

    @Override
    public Combine getCombine() {
        return combineToUnRegister;
    }

    @Override
    public void completeTask(Task task) {

    }

    @Override
    public boolean equals(Task task) {

        if( task == null ) return false;
        if( task == this ) return true;
        // A task of another class never matches, even for the same combine id. Two unregister
        // tasks match when their combine ids are equal, for example both 7.
        if (!(task instanceof CombineUnregisterTask))return false;

        CombineUnregisterTask otherCombineUnregister = (CombineUnregisterTask) task;

        return (this.combineToUnRegister.getCombine_id() == otherCombineUnregister.combineToUnRegister.getCombine_id());

    }
}
