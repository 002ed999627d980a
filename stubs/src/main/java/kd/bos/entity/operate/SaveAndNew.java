// Stand-in for the platform's save-and-new operation: saves, then the form starts on new data.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.operate.FormOperate;

public class SaveAndNew extends FormOperate {

    public SaveAndNew(String operateKey, String type, OperateOption option) {
        super(operateKey, type, option);
    }
}
