// Stand-in for the platform's operation service: runs an operation of an entity on the objects
// given, without a form. Its kind comes from the entity's metadata ("operations", else the key):
// save writes the objects to the store, delete removes them; the entity's "opplugins" hear
// beginOperationTransaction first, and a KDBizException there fails the operation with its message.
package kd.bos.servicehelper.operation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.host.Meta;
import kd.bos.host.Store;

public class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        JSONObject meta = Meta.form(entityNumber);
        JSONObject operations = meta.getJSONObject("operations");
        String type = operations == null || operations.getString(operationKey) == null ? operationKey : operations.getString(operationKey);
        OperationResult result = new OperationResult();
        try {
            JSONArray plugins = meta.getJSONArray("opplugins");
            for (Object className : plugins == null ? new JSONArray() : plugins) {
                AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(className.toString()).getDeclaredConstructor().newInstance();
                plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, dataEntities));
            }
        } catch (KDBizException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (DynamicObject data : dataEntities) {
            if ("save".equals(type)) {
                result.getSuccessPkIds().add(Store.save(data));
            } else if ("delete".equals(type) && Store.delete(entityNumber, data.getPkValue())) {
                result.getSuccessPkIds().add(data.getPkValue());
            }
        }
        return result;
    }
}
