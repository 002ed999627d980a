// Stand-in for the platform's form operation: its key and the kind of work it does (save,
// newentry, ...), from the form's metadata.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate {

    private final String operateKey;
    private final String type;
    private final OperateOption option;

    public FormOperate(String operateKey, String type, OperateOption option) {
        this.operateKey = operateKey;
        this.type = type;
        this.option = option;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }
}
