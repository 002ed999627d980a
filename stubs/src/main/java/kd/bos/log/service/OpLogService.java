// Stand-in for the platform's operation-log service: each entry becomes a row of bos_log_operation.
package kd.bos.log.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;

public class OpLogService implements ILogService {

    @Override
    public void addLog(OpLogAppInfo info) {
        DynamicObject log = new DynamicObject(Meta.entityType("bos_log_operation"));
        log.set("opkey", info.getOpKey());
        log.set("opname", info.getOpName() == null ? null : info.getOpName().loadKDString());
        log.set("opdesc", info.getOpDesc() == null ? null : info.getOpDesc().loadKDString());
        log.set("bizobj", info.getBizObjID());
        log.set("bizapp", info.getBizAppID());
        log.set("user", info.getUserID());
        Store.save(log);
    }
}
