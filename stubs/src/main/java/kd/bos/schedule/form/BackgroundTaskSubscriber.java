// Stand-in for the platform's watcher of a task sent to the background: when the task ends, the
// user is told (the runner prints "task: CAPTION STATUS").
package kd.bos.schedule.form;

import kd.bos.context.RequestContext;
import kd.bos.host.Host;
import kd.bos.host.Jobs;

public class BackgroundTaskSubscriber implements Runnable {

    private final JobFormInfo jobFormInfo;
    private final String taskId;

    public BackgroundTaskSubscriber(RequestContext requestContext, JobFormInfo jobFormInfo, String taskId) {
        this.jobFormInfo = jobFormInfo;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        String caption = jobFormInfo.getCaption() != null ? jobFormInfo.getCaption() : jobFormInfo.getJobInfo().getName();
        Jobs.onEnd(taskId, () -> Host.out("task: " + caption + " " + Jobs.task(taskId).getStatus()));
    }
}
