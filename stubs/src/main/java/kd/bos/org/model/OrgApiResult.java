// Stand-in for the platform's result of an org call: success, the error, and a result per org
// (name, number, error).
package kd.bos.org.model;

import java.util.ArrayList;
import java.util.List;

public class OrgApiResult {

    private boolean success;
    private String errorMsg;
    private String name;
    private String number;
    private List<OrgApiResult> resultList = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<OrgApiResult> getResultList() {
        return resultList;
    }

    public void setResultList(List<OrgApiResult> resultList) {
        this.resultList = resultList;
    }
}
