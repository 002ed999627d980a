// Stand-in for the platform's base of background task classes. The host (kd.bos.host.Jobs) runs
// execute on a thread of its own one step at a time: each feedbackProgress reports the progress
// and waits for the next step; a stop asked for meanwhile ends the task there.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.host.Jobs;

public abstract class AbstractTask {

    private Jobs.Job job;

    /** The host hands the task its job. */
    public void setJob(Jobs.Job job) {
        this.job = job;
    }

    public abstract void execute(RequestContext requestContext, Map<String, Object> params);

    /** Reports the progress (and, given, the task's data), then waits for the job's next step. */
    public void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        if (customData != null) {
            feedbackCustomdata(customData);
        }
        job.progress(progress, desc);
    }

    /** Leaves the task's data, kept as JSON in its TaskInfo. */
    public void feedbackCustomdata(Map<String, Object> customData) {
        job.data(customData);
    }

    public boolean isStop() {
        return job.isStop();
    }
}
