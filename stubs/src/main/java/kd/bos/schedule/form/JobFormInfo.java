// Stand-in for the platform's job shown in a progress form: the job, the form's caption, the pages
// it belongs to, whether it may be stopped or sent to the background, and the close callback of the
// progress form (kept on the show parameter, so it is not part of the JSON form of this object).
package kd.bos.schedule.form;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.form.CloseCallBack;
import kd.bos.schedule.api.JobInfo;

public class JobFormInfo {

    private JobInfo jobInfo;
    private String caption;
    private String rootPageId;
    private String parentPageId;
    private boolean canBackground;
    private boolean canStop;
    private String clickClassName;
    private CloseCallBack closeCallBack;

    public JobFormInfo() {
    }

    public JobFormInfo(JobInfo jobInfo) {
        this.jobInfo = jobInfo;
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    public void setJobInfo(JobInfo jobInfo) {
        this.jobInfo = jobInfo;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public boolean isCanBackground() {
        return canBackground;
    }

    public void setCanBackground(boolean canBackground) {
        this.canBackground = canBackground;
    }

    public boolean isCanStop() {
        return canStop;
    }

    public void setCanStop(boolean canStop) {
        this.canStop = canStop;
    }

    public String getClickClassName() {
        return clickClassName;
    }

    public void setClickClassName(String clickClassName) {
        this.clickClassName = clickClassName;
    }

    @JSONField(serialize = false, deserialize = false)
    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
