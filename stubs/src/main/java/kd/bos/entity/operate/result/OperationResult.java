// Stand-in for the platform's operation result.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    private kd.bos.entity.validate.ValidateResultCollection validateResult = new kd.bos.entity.validate.ValidateResultCollection();

    public kd.bos.entity.validate.ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public void setValidateResult(kd.bos.entity.validate.ValidateResultCollection validateResult) {
        this.validateResult = validateResult;
    }

    /** The errors of every validator, in order. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> infos = new ArrayList<>();
        for (kd.bos.entity.validate.ValidateResult result : validateResult.getValidateErrors().values()) {
            infos.addAll(result.getAllErrorInfo());
        }
        return infos;
    }
}
