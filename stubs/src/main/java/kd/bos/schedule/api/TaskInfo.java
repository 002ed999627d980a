// Stand-in for the platform's state of a dispatched job: its task id, status (SCHEDULED, RUNNING, COMPLETED,
// FAILED, STOPPED), progress, description, the data the task left (a JSON text) and why it failed.
package kd.bos.schedule.api;

public class TaskInfo {

    private String id;
    private String status = "SCHEDULED";
    private int progress;
    private String desc;
    private String data;
    private String failureReason;
    private boolean taskEnd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(boolean taskEnd) {
        this.taskEnd = taskEnd;
    }
}
