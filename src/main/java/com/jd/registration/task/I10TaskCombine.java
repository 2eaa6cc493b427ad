/*
 * Represents a pending I10 exchange for a combine, identified by combine id. getType returns
 * I10_RESPONSE_VALUE_ACCEPT, the same value as I10TaskTractor, while getCombine returns the
 * combine and getMachine null. addTask and removeTask operate on the shared
 * Task.remainingTaskList, not on this object.
 */
package com.jd.registration.task;

import com.jd.registration.model.Combine;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSConstants;
import com.jd.registration.utils.LogUtil;

import java.util.Iterator;

public class I10TaskCombine implements Task{

    /**
     * Must be non-null, as equals reads its combine id directly.
     */
    private Combine combineOfInfo;

    private static String TAG = "I10TaskCombine";

    public I10TaskCombine(Combine combineToRegister) {
        this.combineOfInfo = combineToRegister;
    }

    @Override
    public SMSConstants.RECEIVED_SMS_TYPE getType() {
        return SMSConstants.RECEIVED_SMS_TYPE.I10_RESPONSE_VALUE_ACCEPT;
    }

    @Override
    public void addTask(Task task) {
        Task.remainingTaskList.add(task);
    }

    @Override
    public void removeTask(Task task) {

        // Walks the shared list with an iterator so entries can be removed mid-loop. Every entry
        // equal to task is removed, through the equals(Task) overload.
        Iterator<Task> iterator = Task.remainingTaskList.iterator();
        while (iterator.hasNext())
        {
            Task eachTask = iterator.next();
            if (eachTask.equals(task))
            {
                iterator.remove();
                LogUtil.v(TAG, "in removeTask. removed I10TaskCombine");
            }
        }
    }

    @Override
    @Deprecated
    public Tractor getMachine() {
        return null;
    }

    @Override
    @Deprecated
    public Combine getCombine() {
        return combineOfInfo;
    }

    @Override
    public void completeTask(Task task) {

    }

    @Override
    public boolean equals(Task task) {

        if( task == null ) return false;
        if( task == this ) return true;
        // An I10TaskTractor never equals this class, even when the ids coincide, because this
        // check fails first.
        if (!(task instanceof I10TaskCombine))return false;

        I10TaskCombine otherI10TaskCom = (I10TaskCombine) task;

        return (this.combineOfInfo.getCombine_id() == otherI10TaskCom.combineOfInfo.getCombine_id());

    }

}
