// Stand-in for the platform's client-side list of background tasks: the tasks sent to the
// background and the progress page each task reports to.
package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

public class TaskClientProxy {

    private static final Map<String, String> PROGRESS_PAGES = new HashMap<>();
    private static final Map<String, JobFormInfo> TASKS = new HashMap<>();

    private TaskClientProxy() {
    }

    public static void setProgressPageId(String taskId, String pageId) {
        PROGRESS_PAGES.put(taskId, pageId);
    }

    /** A stopped task leaves the client's list. */
    public static void suspend(JobFormInfo jobFormInfo, String taskId) {
        TASKS.remove(taskId);
        PROGRESS_PAGES.remove(taskId);
    }

    public static boolean isExistTask(String taskId) {
        return TASKS.containsKey(taskId);
    }

    public static void addTask(IFormView view, JobFormInfo jobFormInfo, TaskInfo taskInfo) {
        TASKS.put(taskInfo.getId(), jobFormInfo);
    }
}
