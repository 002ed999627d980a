// Stand-in for the platform's operation-log entry: the operation, its description, the business
// object and app, and the user.
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo {

    private String opKey;
    private MultiLangEnumBridge opName;
    private MultiLangEnumBridge opDesc;
    private String bizObjID;
    private String bizAppID;
    private long userID;

    public void setOpName(String opKey, MultiLangEnumBridge opName) {
        this.opKey = opKey;
        this.opName = opName;
    }

    public void setOpDesc(MultiLangEnumBridge opDesc) {
        this.opDesc = opDesc;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getOpKey() {
        return opKey;
    }

    public MultiLangEnumBridge getOpName() {
        return opName;
    }

    public MultiLangEnumBridge getOpDesc() {
        return opDesc;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public String getBizAppID() {
        return bizAppID;
    }

    public long getUserID() {
        return userID;
    }
}
