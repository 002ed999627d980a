// Stand-in for the platform's form operation: its key and the kind of work it does (save,
// newentry, ...), from the form's metadata.
package kd.bos.form.operate;

public class FormOperate {

    private final String operateKey;
    private final String type;

    public FormOperate(String operateKey, String type) {
        this.operateKey = operateKey;
        this.type = type;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }
}
