/*
 * Records one login operation per call as a new hbss_loginoplog row, copying the user, operation
 * type, detail type and client type from the DTO and stamping the server's current time.
 */
package kd.hr.hbss.bussiness.application.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.web.dto.LoginOpDTO;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 访客登录服务 (IHBSSLoginService, reached by name): keeps the log of login operations (hbss_loginoplog).
 */
public class HBSSLoginService {

    public void insertLoginOpLog(LoginOpDTO loginOpDTO) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("hbss_loginoplog");
        log.set("userid", loginOpDTO.getUserId());
        log.set("optype", loginOpDTO.getOpType());
        log.set("opdetailtype", loginOpDTO.getOpDetailType());
        log.set("clienttype", loginOpDTO.getClientType());
        // The time comes from the server clock at save time, not from the DTO.
        log.set("optime", new Date());
        // Saved straight away, so each call adds exactly one row.
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
