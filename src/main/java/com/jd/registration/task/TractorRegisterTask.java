/*
 * Represents a pending tractor registration identified by tractor id and tagged
 * Q1_RESPONSE_TRACTOR_REGISTER. getMachine returns the tractor and getCombine always returns null.
 * addTask and removeTask change the shared Task.remainingTaskList, whatever instance they are
 * called on, so addTask adds its argument, not this object.
 */
package com.jd.registration.task;

import com.jd.registration.model.Combine;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSConstants;
import com.jd.registration.utils.LogUtil;

import java.util.Iterator;

public class TractorRegisterTask implements Task {

    /**
     * Must be non-null, since equals reads its tractor id directly.
     */
    private Tractor tractorToRegister;

    private static String TAG = "TractorRegisterTask";


    public TractorRegisterTask(Tractor tractorToRegister) {
        this.tractorToRegister = tractorToRegister;
    }

    public SMSConstants.RECEIVED_SMS_TYPE getType()
    {
        return SMSConstants.RECEIVED_SMS_TYPE.Q1_RESPONSE_TRACTOR_REGISTER;
    }

    public void addTask(Task task){

        Task.remainingTaskList.add(task);

    }

    public void removeTask(Task task){
        // The iterator allows removal during the walk, and the loop continues past a hit, so all
        // entries equal to task are removed. Because task is typed Task, equals(Task) is called,
        // not Object.equals.
        Iterator<Task> iterator = Task.remainingTaskList.iterator();
        while(iterator.hasNext())
        {
            Task eachTask = iterator.next();
            if(eachTask.equals(task))
            {
                iterator.remove();
                LogUtil.v(TAG , "in removeTask. removed TractorRegisterTask");
            }
        }

    }

    public boolean equals(Task task)
    {
        if( task == null ) return false;
        if( task == this ) return true;
        // A TractorUnRegisterTask for the same tractor id fails this check, so register and
        // unregister requests stay distinct.
        if (!(task instanceof TractorRegisterTask))return false;

        TractorRegisterTask otherTractorRegister = (TractorRegisterTask) task;

        return (this.tractorToRegister.getTractor_id() == otherTractorRegister.tractorToRegister.getTractor_id());

    }

    @Override
    public Tractor getMachine() {
        return tractorToRegister;
    }

    @Override
    @Deprecated
    public Combine getCombine() {
        return null;
    }

    @Override
    public void completeTask(Task task) {


    }
}
