/*
 * Handles an org reset-root business event by re-parenting organizations across the org version
 * views. It reads the synced views from the event's base_orgchange_resetroot payload and the
 * current root of each view from HRBUExtServiceHelper. When the HR organization view is among the
 * synced views, that view's root becomes a top-level org in every other view, and each other
 * view's old root is moved under it through addOrUpdate. Otherwise the chosen new root is attached
 * beneath each other view's existing root through addDuty. Any failure is logged and thrown on.
 */
package kd.hr.hbss.formplugin.web.hrbu.event;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OperationType;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbss.bussiness.service.hrbu.HRBUValidationService;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;

public class ReRootOrgEventPlugin implements IEventServicePlugin {
    private static final Log LOGGER = LogFactory.getLog(ReRootOrgEventPlugin.class);
    /**
     * Id of the HR organization view. Both branches skip this view when walking versionView, and
     * the sync check compares each entry's viewid with it.
     */
    private static final Long HR_VIEW_ID = 11L;

    @Override
    public Object handleEvent(KDBizEvent evt) {
        LOGGER.info("ReRootOrgEventPlugin.handleEvent(),begin");
        try {
            String variableStr = evt.getVariables();
            JSONObject variablesJson = SerializationUtils.fromJsonString(variableStr, JSONObject.class);
            List<OrgParam> orgParamList = Lists.newArrayList();
            Set<Long> versionView = HRBUValidationService.getVersionView();
            // 获取组织版本视图根节点
            Map<Long, DynamicObject> allChildrenViewRoot = HRBUExtServiceHelper.queryAllChildrenViewRoot(versionView);
            //新的根节点
            JSONObject operationParams = variablesJson.getJSONObject("base_orgchange_resetroot");
            // If base_orgchange_resetroot or synviews is absent, a NullPointerException here or in
            // the log line below fails the event.
            JSONArray synViews = operationParams.getJSONArray("synviews");
            LOGGER.info("ReRootOrgEventPlugin.handleEvent(),synviews:{}", synViews.toJSONString());
            Long newRootId;
            // Throws if any synced entry lacks "viewid"; the catch below logs it and throws it on,
            // so the event fails with nothing written.
            boolean hasSynHROrgView = synViews.stream().anyMatch(json -> ((JSONObject) json).getLong("viewid").longValue() == HR_VIEW_ID.longValue());
            OrgParam orgParamAdd = new OrgParam();
            if (hasSynHROrgView) {
                //同步了人事组织，即人事组织视图，新旧根都需要调用接口
                //新的根节点数据对象
                DynamicObject newRootDy = allChildrenViewRoot.get(HR_VIEW_ID);
                // The new root is whatever root HRBUExtServiceHelper returned for the HR view. If
                // that entry is missing, newRootDy is null and the event fails here.
                long newRootOrgId = newRootDy.getLong("org.id");
                String newRootDyName = newRootDy.getString("name");
                String newRootDyNumber = newRootDy.getString("number");
                long newRootOrgPatternId = newRootDy.getLong("orgpattern.id");
                //封装新的根节点orgparam
                orgParamAdd.setId(newRootOrgId);
                // Parent 0 makes the new root a top-level org.
                orgParamAdd.setParentId(0L);
                orgParamAdd.setName(newRootDyName);
                orgParamAdd.setSimpleName(newRootDyName);
                orgParamAdd.setNumber(newRootDyNumber);
                orgParamAdd.setOrgPatternId(newRootOrgPatternId);
                // A single OrgDutyView with parent 0 is shared by every non-HR view in
                // multiViewMap, so the new root sits at the top of each of those views.
                OrgDutyView orgDutyView = new OrgDutyView(0L);
                TreeMap<String, OrgDutyView> multiViewMap = new TreeMap<>();
                // Keyed by the old root's org id, so an org that is root of several views gets one
                // update param whose multiViewMap lists each of those views.
                Map<Long, OrgParam> updateMap = Maps.newHashMapWithExpectedSize(versionView.size());
                for (Long view : versionView) {
                    if (view.longValue() == HR_VIEW_ID.longValue()) { //过滤人事组织视图
                        continue;
                    }
                    String viewNum = String.valueOf(view);
                    // setDuty is overwritten on every pass, so orgParamAdd keeps the number of the
                    // last non-HR view in versionView's iteration order.
                    orgParamAdd.setDuty(viewNum);
                    multiViewMap.put(viewNum, orgDutyView);
                    DynamicObject childViewRoot = allChildrenViewRoot.get(view);
                    if (childViewRoot != null) {
                        // 旧的根节点
                        OrgParam orgParamUpdate = updateMap.get(childViewRoot.getLong("org.id"));
                        // 更新旧的跟节点
                        if (orgParamUpdate == null) {
                            orgParamUpdate = new OrgParam();
                            orgParamUpdate.setParentId(newRootOrgId);
                            // Duty is the first view this org is found under. Later views only add
                            // entries to its multiViewMap in the else branch.
                            orgParamUpdate.setDuty(String.valueOf(view));
                            orgParamUpdate.setId(childViewRoot.getLong("org.id"));
                            orgParamUpdate.setName(childViewRoot.getString("name"));
                            orgParamUpdate.setNumber(childViewRoot.getString("number"));
                            orgParamUpdate.setSimpleName(childViewRoot.getString("name"));
                            orgParamUpdate.setOrgPatternId(childViewRoot.getLong("orgpattern.id"));
                            TreeMap<String, OrgDutyView> multiViewMapUpdate = new TreeMap<>();
                            multiViewMapUpdate.put(viewNum, new OrgDutyView(newRootOrgId));
                            orgParamUpdate.setMultiViewMap(multiViewMapUpdate);
                        } else {
                            TreeMap<String, OrgDutyView> multiViewMapUpdate = orgParamUpdate.getMultiViewMap();
                            multiViewMapUpdate.put(viewNum, new OrgDutyView(newRootOrgId));
                            orgParamUpdate.setMultiViewMap(multiViewMapUpdate);
                        }
                        // Example: take views {11, 20, 30}, new HR root org 100, and org 500 as
                        // root of both 20 and 30. The first pass creates {500 -> parent 100,
                        // {"20": 100}}. The second pass finds that entry and adds "30": 100,
                        // leaving one update for org 500.
                        updateMap.put(childViewRoot.getLong("org.id"), orgParamUpdate);
                    }
                }
                orgParamAdd.setMultiViewMap(multiViewMap);
                //add  update
                orgParamList.add(orgParamAdd);
                orgParamList.addAll(updateMap.values());
                OrgUnitServiceHelper.addOrUpdate(orgParamList);
            } else {
                //未同步人事组织，只从当前组织版本X挂接下来
                newRootId = synViews.getJSONObject(0).getLong("newrootid");
                // The new root's name, number and pattern are read from bos_org by its id.
                DynamicObject rootDy = new HRBaseServiceHelper("bos_org").queryOriginalOne("name,number,orgpattern.id", new QFilter("id", "=", newRootId));
                //组装参数
                orgParamAdd.setOperationType(OperationType.addDuty);
                orgParamAdd.setId(newRootId);
                orgParamAdd.setName(rootDy.getString("name"));
                orgParamAdd.setSimpleName(rootDy.getString("name"));
                orgParamAdd.setNumber(rootDy.getString("number"));
                orgParamAdd.setOrgPatternId(rootDy.getLong("orgpattern.id"));
                TreeMap<String, OrgDutyView> multiViewMap = new TreeMap<>();
                // 挂接除人事组织视图以外其他组织版本视图的子根节点（依旧保留人事组织下原组织）
                for (Long viewId : versionView) {
                    if (HR_VIEW_ID.longValue() == viewId.longValue()) {
                        continue;
                    }
                    //获取视图根节点，无根节点的视图无处挂接
                    DynamicObject childViewRoot = allChildrenViewRoot.get(viewId);
                    if (childViewRoot == null) {
                        continue;
                    }
                    //获取新父节点组织
                    orgParamAdd.setParentId(childViewRoot.getLong("org.id"));
                    //获取视图编码
                    orgParamAdd.setDuty(String.valueOf(viewId));
                    // Each view maps to a duty view whose parent is that view's own root, so the
                    // new root hangs under a different parent per view. setParentId and setDuty
                    // above keep only the last such view's values.
                    OrgDutyView orgDutyView = new OrgDutyView(childViewRoot.getLong("org.id"));
                    multiViewMap.put(String.valueOf(viewId), orgDutyView);
                }
                //设置兼任的视图组织
                orgParamAdd.setMultiViewMap(multiViewMap);
                orgParamList.add(orgParamAdd);
                //调用addduty
                OrgUnitServiceHelper.addDuty(orgParamList);
            }
        } catch (Exception exception) {
            LOGGER.error("ReRootOrgEventPlugin.handleEvent(),error:", exception);
            throw exception;
        }
        LOGGER.info("ReRootOrgEventPlugin.handleEvent(),end");
        // The event id is returned only when the body succeeded; a failure is thrown to the caller.
        return evt.getEventId();
    }
}
