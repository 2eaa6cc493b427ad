/*
 * Represents a pending I12 exchange for a tractor, identified by tractor id and tagged
 * I12_RESPONSE_VALUE_ACCEPT. getMachine returns the tractor and getCombine always returns null.
 * addTask and removeTask act on the shared Task.remainingTaskList, and addTask accepts duplicates.
 */
package com.jd.registration.task;

import com.jd.registration.model.Combine;
import com.jd.registration.model.Tractor;
import com.jd.registration.sms.SMSConstants;
import com.jd.registration.utils.LogUtil;

import java.util.Iterator;

public class I12TaskTractor implements Task {

    /**
     * Must be non-null, because equals reads its tractor id directly.
     */
    private Tractor tractorOfInfo;

    private static String TAG = "I12TaskTractor";

    public I12TaskTractor(Tractor tractorOfInfo) {
        this.tractorOfInfo = tractorOfInfo;
    }

    @Override
    public SMSConstants.RECEIVED_SMS_TYPE getType() {
        return SMSConstants.RECEIVED_SMS_TYPE.I12_RESPONSE_VALUE_ACCEPT;
    }

    @Override
    public void addTask(Task task) {
        Task.remainingTaskList.add(task);
    }

    @Override
    public void removeTask(Task task) {

        // Removes every entry equal to task through the iterator, so a duplicate added twice goes
        // in one call. The equals(Task) overload is chosen because task is typed Task.
        Iterator<Task> iterator = Task.remainingTaskList.iterator();
        while (iterator.hasNext()) {
            Task eachTask = iterator.next();
            if (eachTask.equals(task)) {
                iterator.remove();
                LogUtil.v(TAG, "in removeTask. removed I12TaskTractor");
            }
        }
    }

    @Override
    public Tractor getMachine() {
        return tractorOfInfo;
    }

    @Override
    public Combine getCombine() {
        return null;
    }

    @Override
    public void completeTask(Task task) {

    }

    @Override
    public boolean equals(Task task) {

        if (task == null) return false;
        if (task == this) return true;
        // Class and tractor id decide equality, so an I10TaskTractor for the same tractor does not
        // match.
        if (!(task instanceof I12TaskTractor)) return false;

        I12TaskTractor otherI12TaskTractor = (I12TaskTractor) task;

        return (this.tractorOfInfo.getTractor_id() == otherI12TaskTractor.tractorOfInfo.getTractor_id());

    }

}
