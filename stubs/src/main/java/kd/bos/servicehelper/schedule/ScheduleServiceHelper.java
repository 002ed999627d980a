// Stand-in for the platform's scheduling service, on the host's scheduler (kd.bos.host.Jobs).
package kd.bos.servicehelper.schedule;

import kd.bos.host.Jobs;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;

public class ScheduleServiceHelper {

    private ScheduleServiceHelper() {
    }

    /** Dispatches the job; returns its task id. */
    public static String dispatch(JobInfo jobInfo) {
        return Jobs.dispatch(jobInfo);
    }

    public static TaskInfo queryTask(String taskId) {
        return Jobs.task(taskId);
    }

    public static void stopTask(String taskId) {
        Jobs.stop(taskId);
    }
}
