/*
 * Runs a progress dialog for a scheduled job. The job description arrives as a JSON custom
 * parameter. On the first progress tick, if the opener passed no task id, the plugin dispatches
 * the job. After that, each tick polls the schedule service to move the bar and update the label.
 * Task id, started flag and finished flag are kept in the page cache. The parsed job and the
 * canClose flag are instance fields. The stop button, the background button and a close attempt
 * each open a confirm dialog, and confirmCallBack then either stops the task or hands it to a
 * background monitor thread. On completion the task info is returned to the parent form.
 */
package kd.hr.hbss.formplugin.web.hrbu;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.BackgroundTaskSubscriber;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.threads.ThreadPools;

public class HRBUTaskProgressFormEdit extends AbstractFormPlugin implements ProgresssListener {
    /**
     * Filled lazily by getJobFormInfo. It stays null when the custom parameter is blank, and
     * callers then skip dispatching and button setup.
     */
    private JobFormInfo jobFormInfo;
    /**
     * Set only by closeForm, so that beforeClosed lets the plugin's own close through instead of
     * turning it into a confirm dialog.
     */
    private boolean canClose = false;

    /**
     * The system property wins when it equals "true". Otherwise the cached public parameter
     * "showstacktrace" decides, and a missing or empty parameter map gives false.
     */
    private static boolean isShowStackTrace() {
        String showStackTrace = System.getProperty("exception_showstacktrace");
        if ("true".equals(showStackTrace)) {
            return true;
        } else {
            Map<String, Object> cache = SystemParamServiceHelper.loadPublicParametersFromCache();
            if (cache != null && cache.size() > 0) {
                Object isShowStackTrace = cache.get("showstacktrace");
                if (isShowStackTrace != null) {
                    return (Boolean)isShowStackTrace;
                }
            }

            return false;
        }
    }

    /**
     * A blank parameter returns null without caching anything, so each later call reads the show
     * parameter again.
     */
    private JobFormInfo getJobFormInfo() {
        if (this.jobFormInfo == null) {
            String jobInfoJson = this.getView().getFormShowParameter().getCustomParam("sch_clientjobinfo");
            if (StringUtils.isBlank(jobInfoJson)) {
                return null;
            }

            this.jobFormInfo = SerializationUtils.fromJsonString(jobInfoJson, JobFormInfo.class);
        }

        return this.jobFormInfo;
    }

    /**
     * A task id passed in the show parameter takes precedence, meaning the opener already
     * dispatched the task. Otherwise the id stored by dispatchTask in the page cache is used.
     */
    private String getTaskId() {
        return this.getView().getFormShowParameter().getCustomParams().containsKey("sch_taskid") ? this.getView().getFormShowParameter().getCustomParam("sch_taskid") : this.getPageCache().get("sch_taskid");
    }

    private void setTaskId(String taskId) {
        this.getPageCache().put("sch_taskid", taskId);
    }

    /**
     * An absent or blank cache entry counts as not started, which is the state before the first
     * progress tick.
     */
    private boolean isStart() {
        String start = this.getPageCache().get("isstart");
        return StringUtils.isBlank(start) ? false : Boolean.parseBoolean(start);
    }

    private void setStart(boolean start) {
        this.getPageCache().put("isstart", String.valueOf(start));
    }

    private boolean isFinished() {
        String finished = this.getPageCache().get("isfinished");
        return StringUtils.isBlank(finished) ? false : Boolean.parseBoolean(finished);
    }

    private void setFinished(boolean finished) {
        this.getPageCache().put("isfinished", String.valueOf(finished));
    }

    /**
     * The progress bar's tick events drive onProgress. The two buttons are routed to click.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ProgressBar bar = this.getView().getControl("progressbarap");
        bar.addProgressListener(this);
        this.addClickListeners(new String[]{"btnstop", "btnmin"});
    }

    /**
     * Buttons stay hidden until the job flags are known. With no task id yet, only a preparing
     * message is shown, and dispatching waits for the first tick.
     */
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.startBar();
        this.getView().setVisible(Boolean.FALSE, new String[]{"btnstop", "btnmin"});
        String taskId = this.getTaskId();
        if (StringUtils.isBlank(taskId)) {
            this.setProgressDesc(ResManager.loadKDString("准备启动任务", "TaskProgressFormEdit_1", "bos-schedule-form", new Object[0]));
        } else {
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            int progress = taskInfo.getProgress();
            // Capped at 99 so the bar never looks full before complete has run. For example, a
            // stored 100 is shown as 99.
            if (progress >= 100) {
                progress = 99;
            }

            ProgressBar bar = this.getView().getControl("progressbarap");
            bar.setPercent(progress);
            this.setProgressDesc(taskInfo.getDesc());
            JobFormInfo jobFormInfo = this.getJobFormInfo();
            if (jobFormInfo != null) {
                this.setButtonVisible(jobFormInfo);
            }
        }

    }

    public void click(EventObject e) {
        Control source = (Control)e.getSource();
        if (StringUtils.equals(source.getKey(), "btnstop")) {
            this.stop();
        } else if (StringUtils.equals(source.getKey(), "btnmin")) {
            this.tranBackground();
        }

    }

    /**
     * The started flag is read before it is set. Only the very first tick without a task id
     * therefore dispatches the job, and later ticks never dispatch again. If dispatching produced
     * no task id, later ticks do nothing.
     */
    public void onProgress(ProgressEvent e) {
        String taskId = this.getTaskId();
        boolean start = this.isStart();
        this.setStart(true);
        if (start || !StringUtils.isBlank(taskId)) {
            if (!StringUtils.isBlank(taskId)) {
                TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
                // An ended task is handed to complete, which needs two ended ticks before it
                // closes the form.
                if (taskInfo.isTaskEnd()) {
                    this.complete(taskInfo, e);
                } else {
                    int progress = taskInfo.getProgress();
                    if (progress >= 100) {
                        progress = 99;
                    }

                    String desc = taskInfo.getDesc();
                    e.setProgress(progress);
                    if (StringUtils.isNotBlank(desc)) {
                        this.setProgressDesc(desc);
                    }

                }
            }
        } else {
            this.dispatchTask();
        }
    }

    /**
     * Closing is refused before the first tick. Once started, a close that did not come from
     * closeForm on an unfinished task with a task id is cancelled. It becomes the stop confirm
     * when the job can stop, otherwise the background confirm, otherwise a plain refusal. Without
     * job info or a task id the close goes ahead.
     */
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        if (!this.isStart()) {
            e.setCancel(true);
        } else if (!this.canClose && !this.isFinished()) {
            JobFormInfo jobFormInfo = this.getJobFormInfo();
            if (jobFormInfo != null) {
                String taskId = this.getTaskId();
                if (!StringUtils.isBlank(taskId)) {
                    if (jobFormInfo.isCanStop()) {
                        this.stop();
                        e.setCancel(true);
                    } else if (jobFormInfo.isCanBackground()) {
                        this.tranBackground();
                        e.setCancel(true);
                    } else {
                        e.setCancel(true);
                    }

                }
            }
        }
    }

    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Any answer other than Yes resumes the bar, which stop and tranBackground paused while
        // their dialog was open.
        if (evt.getResult() != MessageBoxResult.Yes) {
            this.startBar();
        } else if (StringUtils.equals(evt.getCallBackId(), "continue_background")) {
            this.doTranBackground();
        } else {
            this.doStop();
            this.closeForm();
        }

    }

    private void startBar() {
        ProgressBar bar = this.getView().getControl("progressbarap");
        bar.start();
    }

    private void stopBar() {
        ProgressBar bar = this.getView().getControl("progressbarap");
        bar.stop();
    }

    /**
     * canClose must be set before close, or beforeClosed would intercept the close again. The
     * task's progress page id is also cleared.
     */
    private void closeForm() {
        this.canClose = true;
        TaskClientProxy.setProgressPageId(this.getTaskId(), "");
        this.getView().close();
    }

    /**
     * A blank app id is filled from the form's service app before dispatching. The returned task
     * id goes to the page cache so that getTaskId finds it on later ticks.
     */
    private void dispatchTask() {
        JobFormInfo jobFormInfo = this.getJobFormInfo();
        if (jobFormInfo != null) {
            if (StringUtils.isBlank(jobFormInfo.getJobInfo().getAppId())) {
                jobFormInfo.getJobInfo().setAppId(this.getView().getFormShowParameter().getServiceAppId());
            }

            String taskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
            this.setTaskId(taskId);
            this.setButtonVisible(jobFormInfo);
        }

    }

    /**
     * The finished flag is read before it is set, which splits the work into passes. A failure
     * shows either the full reason or a generic notice, then halts the bar. Otherwise the first
     * ended tick only shows 99 and the done message. The next tick, seeing finished already true,
     * returns the result, sets 100 and closes the form.
     */
    private void complete(TaskInfo taskInfo, ProgressEvent e) {
        boolean isFinished = this.isFinished();
        this.setFinished(true);
        if (StringUtils.equalsIgnoreCase("FAILED", taskInfo.getStatus())) {
            if (isShowStackTrace()) {
                this.getView().showErrMessage(taskInfo.getFailureReason(), "");
            } else {
                String errMsg =
                    ResManager.loadKDString("任务执行出错，详情请查阅日志。", "TaskProgressFormEdit_2", "hrmp-hbss-formplugin", new Object[0]);
                this.getView().showErrorNotification(errMsg);
            }

            this.stopBar();
        } else if (!isFinished) {
            e.setProgress(99);
            this.setProgressDesc(
                ResManager.loadKDString("任务执行完毕", "TaskProgressFormEdit_3", "hrmp-hbss-formplugin", new Object[0]));
        } else {
            this.returnResult((TaskInfo)null);
            // Only a COMPLETED status returns task data to the parent. Other end statuses close
            // the form without returning data.
            if (StringUtils.equalsIgnoreCase("COMPLETED", taskInfo.getStatus())) {
                this.returnResult(taskInfo);
            }

            this.stopBar();
            e.setProgress(100);
            this.closeForm();
        }

    }

    /**
     * Cancel is labelled as continuing and Yes as terminating. The callback id "continue_stop"
     * sends a Yes to the else branch of confirmCallBack. The bar is paused while the dialog is
     * shown.
     */
    private void stop() {
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_stop", this);
        Map<Integer, String> btnNameMaps = new HashMap<>();
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
            ResManager.loadKDString("继续执行", "TaskProgressFormEdit_4", "hrmp-hbss-formplugin", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(),
            ResManager.loadKDString("终止执行", "TaskProgressFormEdit_5", "hrmp-hbss-formplugin", new Object[0]));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = ResManager.loadKDString("任务还未执行，确认终止执行吗？", "TaskProgressFormEdit_6", "hrmp-hbss-formplugin", new Object[0]);
        this.getView().showConfirm(msg, "", options, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
        this.stopBar();
    }

    /**
     * Nothing is stopped when no task id exists yet. Otherwise the schedule service stops the task
     * and the client proxy suspends it.
     */
    private void doStop() {
        this.stopBar();
        String taskId = this.getTaskId();
        if (!StringUtils.isBlank(taskId)) {
            ScheduleServiceHelper.stopTask(taskId);
            // getJobFormInfo() reads the job from the show parameter when this instance has not yet.
            TaskClientProxy.suspend(this.getJobFormInfo(), taskId);
        }

    }

    /**
     * Uses the same dialog pattern as stop, but the callback id "continue_background" routes a Yes
     * to doTranBackground.
     */
    private void tranBackground() {
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_background", this);
        Map<Integer, String> btnNameMaps = new HashMap<>();
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
            ResManager.loadKDString("取消", "TaskProgressFormEdit_7", "hrmp-hbss-formplugin", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(),
            ResManager.loadKDString("后台执行", "TaskProgressFormEdit_8", "hrmp-hbss-formplugin", new Object[0]));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg =
            ResManager.loadKDString("任务还未执行完成，确认转入后台执行吗？", "TaskProgressFormEdit_9", "hrmp-hbss-formplugin", new Object[0]);
        this.getView().showConfirm(msg, "", options, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
        this.stopBar();
    }

    /**
     * The form closes first and the task keeps running. The isExistTask check means a task already
     * tracked by the client proxy gets no second registration or monitor thread. The monitor runs
     * once on a pool thread and carries the current request context.
     */
    private void doTranBackground() {
        this.closeForm();
        String taskId = this.getTaskId();
        if (!StringUtils.isBlank(taskId)) {
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            if (!TaskClientProxy.isExistTask(taskId)) {
                TaskClientProxy.addTask(this.getView(), this.getJobFormInfo(), taskInfo);
                BackgroundTaskSubscriber subscriber =
                    new BackgroundTaskSubscriber(RequestContext.get(), this.getJobFormInfo(), taskId);
                ThreadPools.executeOnce("task-background-monitor", subscriber);
            }

        }
    }

    private void setProgressDesc(String desc) {
        Label lblDesc = this.getControl("lblprogress");
        lblDesc.setText(desc);
    }

    /**
     * Buttons are only ever made visible here. afterBindData hides them, so a job flag that is
     * false keeps its button hidden.
     */
    private void setButtonVisible(JobFormInfo jobFormInfo) {
        if (jobFormInfo.isCanStop()) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"btnstop"});
        }

        if (jobFormInfo.isCanBackground()) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"btnmin"});
        }

    }

    /**
     * Null input gives null. Otherwise the map holds the task serialized as JSON under "taskinfo"
     * and the end flag as text under "taskend", for example "true".
     */
    public static Map<String, String> packageReturnResult(TaskInfo taskInfo) {
        if (taskInfo == null) {
            return null;
        } else {
            Map<String, String> result = new HashMap();
            String taskInfoStr = SerializationUtils.toJsonString(taskInfo);
            result.put("taskinfo", taskInfoStr);
            result.put("taskend", String.valueOf(taskInfo.isTaskEnd()));
            return result;
        }
    }

    /**
     * A null map is skipped, so nothing is sent to the parent for a null task.
     */
    private void returnResult(TaskInfo taskInfo) {
        Map<String, String> result = packageReturnResult(taskInfo);
        if (result != null) {
            this.getView().returnDataToParent(result);
        }

    }
}
