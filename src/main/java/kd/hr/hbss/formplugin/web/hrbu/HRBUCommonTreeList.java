/*
 * Adds freeze and unfreeze actions, along with tree loading, to the tree lists of HR business-unit
 * organization views. Subclasses supply the view and node-click filters. Freeze and unfreeze share
 * one path: a permission check, a pre-check when a single organization is selected, and a
 * confirmation when child views share the current view's sync strategy. Freeze then runs a
 * background validation job and reports through doTaskEnd once the progress form closes. Unfreeze
 * validates right away and shows its result at once. Tree children come from the query entity as
 * string maps and become nodes in genTreeNodeWrap, with frozen or disabled organizations greyed
 * and labelled.
 */
package kd.hr.hbss.formplugin.web.hrbu;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.tree.TreeNodeLabel;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.lang.Lang;
import kd.bos.list.IListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.export.ExportTaskClick;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRStandardTreeList;
import kd.hr.hbss.bussiness.service.hrbu.HRBUSyncStrategyService;
import kd.hr.hbss.bussiness.service.hrbu.HRBUValidationService;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;
import kd.hr.hbss.common.constants.HRBUConstants;
import kd.hr.hbss.common.model.OrgInfo;
import kd.hr.hbss.formplugin.web.hrbu.model.HROrgValidateType;

/**
 * Subclasses provide getViewFilter, which picks rows of one view, and getNodeClickFilter, the base
 * list filter; most queries here combine these with their own conditions.
 */
public abstract class HRBUCommonTreeList extends HRStandardTreeList {

    public HRBUCommonTreeList(String entityName, String rootId, boolean isInCludeChild) {
        super(entityName, rootId, isInCludeChild);
    }

    /**
     * @Description 写操作日志
     * @param appId       模块
     * @param entityNum   实体编码
     * @param opKey       操作唯一Key
     * @param opName      操作名称
     * @param msg         操作描述
     * @return void
     */
    public static void writeOpLog(String appId, String entityNum, String opKey, MultiLangEnumBridge opName, MultiLangEnumBridge msg) {
        // Resolves the app id through PermCommonUtil because the caller may pass an app number
        // rather than an id, and stamps the log with the current request's user.
        ILogService service = ServiceFactory.getService(ILogService.class);
        OpLogAppInfo appLogInfo = new OpLogAppInfo();
        appLogInfo.setOpName(opKey, opName);
        appLogInfo.setOpDesc(msg);
        appLogInfo.setBizObjID(entityNum);
        appLogInfo.setBizAppID(PermCommonUtil.getAppIdFromSuspectedAppNum(appId));
        appLogInfo.setUserID(RequestContext.get().getCurrUserId());
        service.addLog(appLogInfo);
    }

    /**
     * Logs a remove under op key "remove" against the list entity; the freeze and unfreeze
     * variants below follow the same pattern with their own keys and texts.
     */
    protected void writeRemoveOpLog() {
        MultiLangEnumBridge msgDs = new MultiLangEnumBridge(
                "移除操作", "HRBUCommonTreeList_3", "hrmp-hbss-formplugin");
        MultiLangEnumBridge opName = new MultiLangEnumBridge(
                "移除", "HRBUCommonTreeList_2", "hrmp-hbss-formplugin");
        writeOpLog(getView().getFormShowParameter().getAppId(), getListEntityNumber(), "remove", opName, msgDs);
    }

    protected void writeFreezeOpLog() {
        MultiLangEnumBridge msgDs = new MultiLangEnumBridge(
                "封存操作", "HRBUCommonTreeList_4", "hrmp-hbss-formplugin");
        MultiLangEnumBridge opName = new MultiLangEnumBridge(
                "封存", "HRBUCommonTreeList_6", "hrmp-hbss-formplugin");
        writeOpLog(getView().getFormShowParameter().getAppId(), getListEntityNumber(), "freeze", opName, msgDs);
    }

    protected void writeUnFreezeOpLog() {
        MultiLangEnumBridge msgDs = new MultiLangEnumBridge(
                "解封操作", "HRBUCommonTreeList_5", "hrmp-hbss-formplugin");
        MultiLangEnumBridge opName = new MultiLangEnumBridge(
                "解封", "HRBUCommonTreeList_7", "hrmp-hbss-formplugin");
        writeOpLog(getView().getFormShowParameter().getAppId(), getListEntityNumber(), "unfreeze", opName, msgDs);
    }

    /**
     * Reuses the resource keys of the freeze and unfreeze log op names, so result titles and log
     * entries show the same action text.
     */
    private String getFreezeActionName() {
        return ResManager.loadKDString("封存", "HRBUCommonTreeList_6", "hrmp-hbss-formplugin");
    }

    private String getUnFreezeActionName() {
        return ResManager.loadKDString("解封", "HRBUCommonTreeList_7", "hrmp-hbss-formplugin");
    }

    private String getSuccessUnFreezeTip() {
        return ResManager.loadKDString("解封成功", "HRBUCommonTreeList_9", "hrmp-hbss-formplugin");
    }

    private String getSuccessFreezeTip() {
        return ResManager.loadKDString("封存成功", "HRBUCommonTreeList_8", "hrmp-hbss-formplugin");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, itemClick would not receive the "freeze" and "unfreeze"
        // toolbar items.
        addItemClickListeners("freeze", "unfreeze");
    }

    /**
     * Returns true only when the current user holds permItemId on entityNum under the fixed app
     * id; callers negate it to decide whether to stop.
     */
    protected boolean checkUserPermission(String permItemId, String entityNum) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                "XYRL3+A8Z+Z", entityNum, permItemId);
    }

    /**
     * Starts a realtime scheduler job that validates orgIdList for the given type. The task class
     * and the close-callback action id both come from orgValidateType, and doTaskEnd branches on
     * that action id to read the outcome.
     */
    protected void startJob(List<Long> orgIdList, Long viewId, HROrgValidateType orgValidateType) {
        IHRAppCache appCache = HRAppCache.get("hbss");
        // The id list is also cached per user in the hbss app cache; the remove branch of
        // doTaskEnd clears this entry when the job's form closes.
        appCache.put("HROrgValidateTask" + RequestContext.get().getCurrUserId(), orgIdList);
        JobInfo jobInfo = new JobInfo();
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setAppId("hbss");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setName(getCaption(orgValidateType));
        jobInfo.setId(UUID.randomUUID().toString());
        // This second language setter runs after the one above, so the request context's language
        // is the one the job keeps.
        jobInfo.setRunByLang(RequestContext.get().getLang());
        jobInfo.setTaskClassname(orgValidateType.getValidateClass());
        Map<String, Object> params = new HashMap<>();
        params.put("orgIdList", orgIdList);
        params.put("viewId", viewId);
        params.put("tip", getTip());
        jobInfo.setParams(params);
        // The same params are copied into the list's own custom params, so the org ids, view id
        // and tip stay readable on this view after the job starts.
        getView().getFormShowParameter().getCustomParams().putAll(params);

        CloseCallBack closeCallBack = new CloseCallBack(this, orgValidateType.getActionId());
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCloseCallBack(closeCallBack);
        jobFormInfo.setCanBackground(true);
        jobFormInfo.setCanStop(true);
        jobFormInfo.setClickClassName(ExportTaskClick.class.getName());

        dispatch(jobFormInfo, getView());
    }

    /**
     * Only RENOVE yields the remove caption; every other type, FREEZE included, gets the freeze
     * caption.
     */
    private String getCaption(HROrgValidateType orgValidateType) {
        if (HROrgValidateType.RENOVE == orgValidateType) {
            return ResManager.loadKDString("移除组织校验", "HROrgValidateType_1", "hrmp-hbss-formplugin");
        } else {
            return ResManager.loadKDString("封存组织校验", "HROrgValidateType_0", "hrmp-hbss-formplugin");
        }
    }

    private String getTip() {
        return ResManager.loadKDString("校验进行中，请稍候...", "HROrgValidateType_2", "hrmp-hbss-formplugin");
    }

    /**
     * Opens the progress form hbss_taskprogress modally and hands it the serialized job under
     * "sch_clientjobinfo". The job form's close callback is copied onto the show parameter, so
     * closing the progress form fires the callback with the validate type's action id.
     */
    private void dispatch(JobFormInfo jobFormInfo, IFormView view) {
        jobFormInfo.setRootPageId(view.getFormShowParameter().getRootPageId());
        jobFormInfo.setParentPageId(view.getPageId());
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hbss_taskprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // An explicit job-form caption wins; otherwise the job name set from getCaption in
        // startJob is used.
        if (StringUtils.isNotBlank(jobFormInfo.getCaption())) {
            showParameter.setCaption(jobFormInfo.getCaption());
        } else if (StringUtils.isNotBlank(jobFormInfo.getJobInfo().getName())) {
            showParameter.setCaption(jobFormInfo.getJobInfo().getName());
        }

        showParameter.getCustomParams().put("ServiceAppId", view.getFormShowParameter().getServiceAppId());
        String jobInfoStr = SerializationUtils.toJsonString(jobFormInfo);
        showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
        showParameter.setCloseCallBack(jobFormInfo.getCloseCallBack());

        view.showForm(showParameter);
    }

    /**
     * Reads the progress form's return data by action id. Null return data, or task data that
     * parses to null, means the job was stopped, so only a "terminated" notice is shown. Otherwise
     * the "taskinfo" JSON is parsed into a TaskInfo, whose data string is parsed again into a map.
     */
    protected void doTaskEnd(ClosedCallBackEvent event) {
        if (HRStringUtils.equals(event.getActionId(), HROrgValidateType.RENOVE.getActionId())) {
            IHRAppCache appCache = HRAppCache.get("hbss");
            appCache.remove("HROrgValidateTask" + RequestContext.get().getCurrUserId());
            Map<String, Object> result = (Map<String, Object>) event.getReturnData();
            if (result == null) {
                getView().showSuccessNotification(ResManager.loadKDString("移除操作已被终止。", "HRBUCommonTreeList_1", "hrmp-hbss-formplugin"));
                return;
            }
            String taskInfoStr = (String) result.get("taskinfo");
            TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
            Map<String, Object> taskInfoMap = SerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
            if (Objects.isNull(taskInfoMap)) {
                getView().showSuccessNotification(ResManager.loadKDString("移除操作已被终止。", "HRBUCommonTreeList_1", "hrmp-hbss-formplugin"));
                return;
            }
            // The task data must carry a Boolean "allSuccess"; it is unboxed directly in the test
            // below.
            Boolean allSuccess = (Boolean) taskInfoMap.get("allSuccess");
            if (allSuccess) {
                getView().showSuccessNotification(ResManager.loadKDString("移除成功", "HRBUCommonTreeList_0", "hrmp-hbss-formplugin"));
            } else {
                Integer count = (Integer) taskInfoMap.get("count");
                // One organization with exactly one failed entry in the first check group is
                // reported inline. For example, count 1 with a group holding one map converts that
                // map into an OrgInfo, and initRefData builds the text of the error.
                if (count == 1) {
                    StringBuilder content = new StringBuilder();
                    Map<String, List<Map<String, Object>>> checkErrorResult = (Map<String, List<Map<String, Object>>>) taskInfoMap.get("checkResult");
                    Collection<List<Map<String, Object>>> values = checkErrorResult.values();
                    List<Map<String, Object>> firstGroup = values.iterator().next();
                    if (firstGroup.size() == 1) {
                        Map<String, Object> org = firstGroup.get(0);
                        OrgInfo orgInfo = SerializationUtils.fromJsonString(JSONObject.toJSONString(org), OrgInfo.class);
                        //生成提示内容
                        HRBUValidationService.initRefData(orgInfo, content);
                        //提示
                        getView().showErrorNotification(content.toString());
                        return;
                    }
                }
                // Any other failure, such as several organizations or several entries, opens
                // hbss_orgcheckresult with the whole return map as its parameters and
                // "checkValidateTaskResult" as the close action.
                FormShowParameter fsp = new FormShowParameter();
                fsp.setFormId("hbss_orgcheckresult");
                fsp.setHasRight(true);
                fsp.getOpenStyle().setShowType(ShowType.Modal);
                CloseCallBack closeCallBack = new CloseCallBack(this, "checkValidateTaskResult");
                fsp.setCloseCallBack(closeCallBack);
                fsp.setCustomParams(result);
                getView().showForm(fsp);
            }
        } else if (HRStringUtils.equals(event.getActionId(), HROrgValidateType.FREEZE.getActionId())) {
            Map<String, Object> result = (Map<String, Object>) event.getReturnData();
            if (result == null) {
                getView().showSuccessNotification(ResManager.loadKDString("封存操作已被终止。", "HRBUCommonTreeList_16", "hrmp-hbss-formplugin"));
                return;
            }
            String taskInfoStr = (String) result.get("taskinfo");
            TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
            Map<String, Object> taskInfoMap = SerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
            if (Objects.isNull(taskInfoMap)) {
                getView().showSuccessNotification(ResManager.loadKDString("封存操作已被终止。", "HRBUCommonTreeList_16", "hrmp-hbss-formplugin"));
                return;
            }
            // The freeze job's counts stay untyped Objects because showValidateResult compares
            // only their string forms; "result" maps each failing org id to its messages.
            Object count = taskInfoMap.get("count");
            Object successCount = taskInfoMap.get("successCount");
            Object failCount = taskInfoMap.get("failCount");
            Map<Long, List<String>> detail = (Map<Long, List<String>>) taskInfoMap.get("result");
            showValidateResult(detail, count, successCount, failCount, getFreezeActionName(), getSuccessFreezeTip());
        }
    }

    /**
     * Picks one of three displays. A fail count whose string form is "0" shows the success tip; a
     * null fail count becomes "null" and is not treated as zero. A total count of "1" joins the
     * failure messages with ";" into one error notification. Anything else opens the
     * bos_operationresult form with a summary title and one error entry per failing organization.
     */
    private void showValidateResult(Map<Long, List<String>> detail, Object count, Object successCount, Object failCount, String actionName, String successTip) {
        if ("0".equals(String.valueOf(failCount))) {
            getView().showSuccessNotification(successTip);
        } else if ("1".equals(String.valueOf(count))) {
            StringBuilder tips = new StringBuilder();
            detail.values().forEach(messages -> tips.append(Joiner.on(";").join(messages)));
            getView().showErrorNotification(tips.toString());
        } else {
            // The title fills in the total, the action name, the success count and the fail count
            // in that order. For example, count 3, success 1 and fail 2 read as 3 records, 1
            // succeeded and 2 failed for that action.
            String title = String.format(ResManager.loadKDString("共%1$s条数据，%2$s成功%3$s条，失败%4$s条", "HRBUCommonTreeList_10", "hrmp-hbss-formplugin"), count, actionName, successCount, failCount);
            OperationResult operationResult = new OperationResult();
            operationResult.setMessage(title);
            operationResult.setSuccess(false);
            ValidateResultCollection validateResultCollection = new ValidateResultCollection();
            ValidateResult validateResult = new ValidateResult();
            ArrayList<OperateErrorInfo> errorInfoList = Lists.newArrayList();
            // Each detail entry becomes one error row, with its messages joined by ";", the action
            // name as title and a fixed error code.
            for (List<String> value : detail.values()) {
                OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
                operateErrorInfo.setMessage(Joiner.on(";").join(value));
                operateErrorInfo.setTitle(actionName);
                operateErrorInfo.setErrorCode("errorcode_001");
                operateErrorInfo.setLevel(ErrorLevel.Error);
                errorInfoList.add(operateErrorInfo);
            }
            validateResult.setAllErrorInfo(errorInfoList);
            validateResult.setMessage(title);
            validateResult.setValidatorKey("freeze");
            validateResultCollection.addValidateError(actionName, validateResult);
            validateResultCollection.setMessage(title);
            operationResult.setValidateResult(validateResultCollection);
            FormShowParameter parameters = new FormShowParameter();
            parameters.getOpenStyle().setShowType(ShowType.Modal);
            parameters.setFormId("bos_operationresult");
            parameters.setShowTitle(false);
            // The full result is serialized, complex properties included, into the page cache
            // under "operationresult", where the result form can load it.
            IPageCache pageCache = this.getPageCache();
            DataEntitySerializerOption option = new DataEntitySerializerOption();
            option.setIncludeComplexProperty(true);
            String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
            pageCache.put("operationresult", serialResult);
            List<IOperateInfo> errorOrValidateInfos = operationResult.getAllErrorOrValidateInfo();
            // Only the first five messages travel in "errorMsg"; "hasMore" tells the form there
            // are more than five. For example, 7 failures send 5 messages and hasMore true.
            parameters.setCustomParam("hasMore", errorOrValidateInfos.size() > 5);
            List<String> list = new ArrayList<>();
            int len = errorOrValidateInfos.size();

            for(int i = 0; i < 5 && i < len; ++i) {
                IOperateInfo errorInfo = errorOrValidateInfos.get(i);
                list.add(errorInfo.getMessage());
            }

            parameters.setCustomParam("errorMsg", list);
            parameters.setCustomParam("title", title);
            getView().showForm(parameters);
        }
    }

    /**
     * Returns true when bos_org_structure has a row for this org in the given view with isfreeze
     * "1". bosOrgId is read through its string form into a Long, so it must be numeric text. isTip
     * controls whether a notice blocks adding a child to a frozen organization.
     */
    protected boolean isFreezeTreeNode(Object bosOrgId, Object viewId, boolean isTip) {
        QFilter qFilter = new QFilter("org.id", "=", Long.valueOf(String.valueOf(bosOrgId)));
        qFilter.and("isfreeze", "=", "1");
        qFilter.and("view.id", "=", viewId);
        boolean frozen = new HRBaseServiceHelper("bos_org_structure").isExists(qFilter);
        if (frozen) {
            if (isTip) {
                getView().showTipNotification(ResManager.loadKDString("不允许为已封存组织添加下级组织。", "HRBUCommonTreeList_11", "hrmp-hbss-formplugin"));
            }
            return true;
        }
        return false;
    }

    /**
     * Handles the freeze and unfreeze toolbar items. Each first stops on a missing permission and
     * does nothing on an empty selection. The view id comes from the "HRBUCAId" custom param when
     * present and falls back to HR_VIEW_ID.
     */
    public void itemClick(ItemClickEvent evt) {
        Long viewId;
        if (HRStringUtils.equals(evt.getItemKey(), "freeze")) {
            if (checkFreezePermission()) return;
            if (((IListView) getView()).getSelectedRows().size() != 0) {
                Integer customParam = getView().getFormShowParameter().getCustomParam("HRBUCAId");
                if (customParam == null) {
                    viewId = HRBUConstants.HR_VIEW_ID;
                } else {
                    viewId = Long.valueOf(String.valueOf(customParam));
                }
                // 选择只变成一维
                List<Object> bosOrgStructIdList = Arrays.stream(((IListView) getView()).getSelectedRows().getPrimaryKeyValues()).collect(Collectors.toList());
                List<Long> orgIdList = HRBUExtServiceHelper.transferOrgStructId2OrgId(bosOrgStructIdList);
                // With one organization selected, freezing an already frozen one is refused at
                // once, before any job starts.
                if (orgIdList.size() == 1) {
                    List<OrgInfo> orgInfo = HRBUExtServiceHelper.getOrgInfo(orgIdList, viewId);
                    if (orgInfo.get(0).isFreeze()) {
                        getView().showErrorNotification(HRBUValidationService.getTipOfFreeze(orgInfo.get(0)));
                        return;
                    }
                }

                List<DynamicObject> childViewDys = HRBUSyncStrategyService.getChildViewDys(viewId);
                // When getChildViewDys returns any view other than the current one, the user must
                // confirm, since the freeze also applies in those views. The view names are joined
                // with a full-width comma, and the answer returns to confirmCallBack with callback
                // id "freeze".
                if (childViewDys != null && childViewDys.stream().anyMatch(dy -> dy.getLong("id") != viewId)) {
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("freeze", this);
                    String name = childViewDys.stream().filter(dy -> dy.getLong("id") != viewId)
                            .map(dy -> dy.getString("name"))
                            .collect(Collectors.joining("，"));
                    String confirmTip = ResManager.loadKDString("“%1$s”的同步策略与当前视图保持一致。若在当前视图中封存所选组织，将会在以上视图中同步封存。确定封存吗？", "HRBUCommonTreeList_12", "hrmp-hbss-formplugin");
                    getView().showConfirm(
                            String.format(confirmTip, name),
                            MessageBoxOptions.OKCancel,
                            ConfirmTypes.Default,
                            confirmCallBacks);
                } else {
                    // With no other synced views, the op log is written and the validation job
                    // starts at once.
                    writeFreezeOpLog();
                    startJob(orgIdList, viewId, HROrgValidateType.FREEZE);
                }
            }
        } else if (HRStringUtils.equals(evt.getItemKey(), "unfreeze")) {
            if (checkUnfreezePermission()) return;
            if (((IListView) getView()).getSelectedRows().size() != 0) {
                Integer customParam = getView().getFormShowParameter().getCustomParam("HRBUCAId");
                if (customParam == null) {
                    viewId = HRBUConstants.HR_VIEW_ID;
                } else {
                    viewId = Long.valueOf(String.valueOf(customParam));
                }
                // 选择只变成一维
                List<Object> bosOrgStructIdList = Arrays.stream(((IListView) getView()).getSelectedRows().getPrimaryKeyValues()).collect(Collectors.toList());
                List<Long> orgIdList = HRBUExtServiceHelper.transferOrgStructId2OrgId(bosOrgStructIdList);

                // The single-item check here counts selected rows, not mapped org ids. Unfreezing
                // one organization that is not frozen is refused.
                if (((IListView) getView()).getSelectedRows().size() == 1) {
                    List<OrgInfo> orgInfo = HRBUExtServiceHelper.getOrgInfo(orgIdList, viewId);
                    if (!orgInfo.get(0).isFreeze()) {
                        getView().showErrorNotification(HRBUValidationService.getTipOfUnFreeze(orgInfo.get(0)));
                        return;
                    }
                }

                List<DynamicObject> childViewDys = HRBUSyncStrategyService.getChildViewDys(viewId);
                // Mirrors the freeze confirmation but with the Delete confirm type; confirming
                // reaches confirmCallBack as "unfreeze".
                if (childViewDys != null && childViewDys.stream().anyMatch(dy -> dy.getLong("id") != viewId)) {
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("unfreeze", this);
                    String name = childViewDys.stream().filter(dy -> dy.getLong("id") != viewId)
                            .map(dy -> dy.getString("name"))
                            .collect(Collectors.joining("，"));
                    String confirmTip = ResManager.loadKDString("“%1$s”的同步策略与当前视图保持一致。若在当前视图中解封所选组织，将会在以上视图中同步解封。确定解封吗？", "HRBUCommonTreeList_13", "hrmp-hbss-formplugin");
                    getView().showConfirm(
                            String.format(confirmTip, name),
                            MessageBoxOptions.OKCancel,
                            ConfirmTypes.Delete,
                            confirmCallBacks);
                } else {
                    orgUnFreezeClick(viewId, orgIdList);
                }
            }
        }
    }

    /**
     * Returns true after showing an error when the user lacks the unfreeze permission on
     * hbss_hrbuca, so callers return on true; checkFreezePermission works the same way for freeze.
     */
    private boolean checkUnfreezePermission() {
        if (!checkUserPermission("3FM810Q+TCG=", "hbss_hrbuca")) {
            String msg = ResManager.loadKDString("无“HR业务管理视图”的“解封”权限，请联系管理员。", "HRBUViewQueryTreeList_13", "hrmp-hbss-formplugin");
            getView().showErrorNotification(msg);
            return true;
        }
        return false;
    }

    private boolean checkFreezePermission() {
        if (!checkUserPermission("3FM808TGOYR1", "hbss_hrbuca")) {
            String msg = ResManager.loadKDString("无“HR业务管理视图”的“封存”权限，请联系管理员。", "HRBUViewQueryTreeList_12", "hrmp-hbss-formplugin");
            getView().showErrorNotification(msg);
            return true;
        }
        return false;
    }

    /**
     * Unfreeze runs synchronously, with no job. The validation map holds only the failing org ids,
     * so success is total minus failures. For example, 4 selected with 1 failing gives count 4,
     * success 3, fail 1, and opens the result form. The tree and list are refreshed whatever the
     * outcome.
     */
    private void orgUnFreezeClick(Long viewId, List<Long> orgIdList) {
        writeUnFreezeOpLog();
        Map<Long, List<String>> validateResult = HRBUValidationService.orgUnFreezeValidate(orgIdList, viewId);
        showValidateResult(validateResult, orgIdList.size(), orgIdList.size() - validateResult.size(), validateResult.size(), getUnFreezeActionName(), getSuccessUnFreezeTip());
        refreshTreeAndList();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Acts only on Yes. The view id and selection are derived again because nothing is kept
        // from the click that raised the confirmation, and permissions are checked again before
        // acting.
        super.confirmCallBack(event);
        if (event.getResult() == MessageBoxResult.Yes) {
            Long viewId;
            Integer customParam = getView().getFormShowParameter().getCustomParam("HRBUCAId");
            if (customParam == null) {
                viewId = HRBUConstants.HR_VIEW_ID;
            } else {
                viewId = Long.valueOf(String.valueOf(customParam));
            }
            // 选择只变成一维
            List<Object> bosOrgStructIdList = Arrays.stream(((IListView) getView()).getSelectedRows().getPrimaryKeyValues()).collect(Collectors.toList());
            List<Long> orgIdList = HRBUExtServiceHelper.transferOrgStructId2OrgId(bosOrgStructIdList);

            if (StringUtils.equals("freeze", event.getCallBackId())) {
                if (checkFreezePermission()) return;
                writeFreezeOpLog();
                startJob(orgIdList, viewId, HROrgValidateType.FREEZE);
            } else if (StringUtils.equals("unfreeze", event.getCallBackId())) {
                if (checkUnfreezePermission()) return;
                orgUnFreezeClick(viewId, orgIdList);
            }
        }
    }

    /**
     * updatePage also refreshes the whole view. refreshTreeAndList refreshes only the tree and the list.
     */
    protected void updatePage() {
        getView().updateView();
        this.getTreeListView().focusRootNode();
        this.getTreeListView().refreshTreeView();
        this.getTreeListView().refresh();
    }

    protected void refreshTreeAndList() {
        this.getTreeListView().focusRootNode();
        this.getTreeListView().refreshTreeView();
        this.getTreeListView().refresh();
    }

    /**
     * Loads the root organization's row in the current view, aliasing org.id and org.name as id
     * and name; the view filter is added only when a subclass returns one.
     */
    protected DynamicObject getRootDynamicObject() {
        String selectFields = "org.id id,org.name name,parent,longnumber";
        QFilter filter = new QFilter("org.id", "=", Long.valueOf(this.getRootId()));
        QFilter viewFilter = getViewFilter();
        if (null != viewFilter) {
            filter.and(viewFilter);
        }
        QFilter[] filters = new QFilter[]{filter};
        return HRBaseDaoFactory.getInstance(this.getEntityName()).queryOriginalOne(selectFields, filters);
    }

    /**
     * May return null; getRootDynamicObject and getTreeViewCollection add it only when it is not
     * null.
     */
    protected abstract QFilter getViewFilter();

    /**
     * Base filter for the list on node click; null is allowed, and buildNodeClickFilter then
     * starts a new filter.
     */
    protected abstract QFilter getNodeClickFilter();

    /**
     * Reads the direct children of parentId within the view from the hbss_hrbuviewquery query
     * entity, sorted by longnumber. Rows carry frozen and leaf flags plus the enable state of the
     * linked organization, for node styling.
     */
    protected DynamicObjectCollection getTreeViewCollection(String entityName, String parentId) {
        String selectFields = "org.id,org.name,parent,longnumber,isleaf,bos_org.enable,isfreeze";
        QFilter filter = new QFilter("parent", "=", Long.valueOf(parentId));
        QFilter viewFilter = getViewFilter();
        if (null != viewFilter) {
            filter.and(viewFilter);
        }
        QFilter[] filters = new QFilter[]{filter};
        QueryEntityType queryEntityType = (QueryEntityType)EntityMetadataCache.getDataEntityType("hbss_hrbuviewquery");
        return HRQueryEntityHelper.getInstance().getQueryDyoColl(queryEntityType, selectFields, filters, "longnumber");
    }


    @Override
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent event) {
        // Clicking the root returns the subclass filter unchanged, so the list is not narrowed to
        // any subtree.
        String focusNodeId = event.getNodeId().toString();
        QFilter nodeClickFilter = this.getNodeClickFilter();
        if (!this.getTreeModel().getRoot().getId().equals(focusNodeId)) {
            List<Long> ids = new ArrayList();
            QFilter focusNodeFilter = new QFilter("org.id", "=", Long.valueOf(focusNodeId));
            focusNodeFilter.and(this.getViewFilter());
            // Looks up the clicked organization's long number within the current view to find its
            // subtree.
            DynamicObject dynamicObject = HRBaseDaoFactory.getInstance(this.getEntityName()).queryOne("longnumber", focusNodeFilter);
            // An organization no longer in this view is removed from the tree model, the root is
            // focused and the views are refreshed; the filter is returned without a subtree
            // condition.
            if (ObjectUtils.isEmpty(dynamicObject)) {
                TreeNode treeNode = new TreeNode();
                treeNode.setId(focusNodeId);
                this.getTreeModel().deleteNode(treeNode, true);
                this.getTreeListView().focusRootNode();
                this.getTreeListView().refreshTreeView();
                this.getTreeListView().refresh();
            } else {
                String focusNodeLongNumber = dynamicObject.getString("longnumber");
                // Matches descendants by long-number prefix plus "!" and adds the node itself by
                // OR. For example, focus "A!B" matches "A!B!C" but not "A!BC".
                QFilter subtreeFilter = new QFilter("longnumber", "like", focusNodeLongNumber + "!" + "%");
                subtreeFilter.or(focusNodeFilter);
                QFilter[] filters = new QFilter[]{subtreeFilter};
                DynamicObjectCollection dyColl = HRBaseDaoFactory.getInstance(this.getEntityName()).queryColl("id", filters, null);

                for (DynamicObject object : dyColl) {
                    ids.add(object.getLong("id"));
                }

                // The collected row ids restrict the list to the subtree, either as the whole
                // filter or ANDed onto the subclass filter.
                if (null == nodeClickFilter) {
                    nodeClickFilter = new QFilter("bos_org_structure.id", "in", ids);
                } else {
                    QFilter bosOrgStructFilter = new QFilter("bos_org_structure.id", "in", ids);
                    nodeClickFilter.and(bosOrgStructFilter);
                }
            }
        }

        return nodeClickFilter;
    }

    /**
     * Supplies the children of an expanded node. The node is searched in the model to a depth of
     * 15. For the root node, children are loaded by getRootId instead of the clicked id, and a
     * non-root node is marked opened only when it has children.
     */
    public void refreshNode(RefreshNodeEvent refreshNodeEvent) {
        String nodeId = refreshNodeEvent.getNodeId().toString();
        TreeNode node = this.getTreeModel().getRoot().getTreeNode(nodeId, 15);
        List<TreeNode> childNodes;
        if (this.getTreeModel().getRoot().getId().equals(nodeId)) {
            childNodes = this.getChildNodesWrap(this.getEntityName(), this.getRootId());
        } else {
            childNodes = this.getChildNodesWrap(this.getEntityName(), nodeId);
            if (childNodes.size() > 0) {
                node.setIsOpened(true);
            }
        }

        refreshNodeEvent.setChildNodes(childNodes);
    }

    /**
     * Flattens each row into a string map: the leaf and frozen flags become "1" or "0", and the
     * enable state stays as stored. The list of maps then goes to buildTreeChildNodes.
     */
    protected List<TreeNode> getChildNodesWrap(String entityName, String parentId) {
        List<Map<String, String>> treeView = new ArrayList();
        DynamicObjectCollection dyColl = this.getTreeViewCollection(entityName, parentId);
        if (dyColl != null) {
            for (DynamicObject dy : dyColl) {
                Map<String, String> map = new HashMap();
                map.put("id", dy.getString("org.id"));
                map.put("name", dy.getString("org.name"));
                map.put("parent", dy.getString("parent"));
                map.put("isleaf", dy.getBoolean("isleaf") ? "1" : "0");
                map.put("isfreeze", dy.getBoolean("isfreeze") ? "1" : "0");
                map.put("enable", dy.getString("bos_org.enable"));
                treeView.add(map);
            }
        }

        return this.buildTreeChildNodes(treeView);
    }

    /**
     * Builds one tree node from a row map. A map with no id, or with an id but no name, returns a
     * partly filled node. A non-leaf gets an empty children list, so it shows as expandable.
     */
    protected TreeNode genTreeNodeWrap(Map<String, String> map) {
        TreeNode node = new TreeNode();
        String parentId = map.get("parent");
        node.setParentid(parentId);
        String nodeId = map.get("id");
        if (HRStringUtils.isEmpty(nodeId)) {
            return node;
        } else {
            node.setId(nodeId);
            String nodeName = map.get("name");
            if (HRStringUtils.isEmpty(nodeName)) {
                return node;
            } else {
                node.setText(nodeName);
                String longNumber = map.get("longnumber");
                node.setData(longNumber);
                String isLeaf = map.get("isleaf");
                if ("0".equals(isLeaf)) {
                    List<TreeNode> list = new ArrayList();
                    node.setChildren(list);
                }

                String isFreeze = map.get("isfreeze");
                // Frozen organizations are greyed and labelled with the frozen mark.
                if ("1".equals(isFreeze)) {
                    node.setColor("#B2B2B2");
                    node.setLabelPara(Lists.newArrayList(new TreeNodeLabel[]{new TreeNodeLabel(ResManager.loadKDString("封", "HRBUCommonTreeList_14", "hrmp-hbss-formplugin"), "#666666")}));
                    node.setLabelShowType(1);
                }

                String enable = map.get("enable");
                // Disabled organizations get their own grey and label. This check runs after the
                // frozen one and resets the label list, so a node that is both shows only the
                // disabled label.
                if ("0".equals(enable)) {
                    node.setColor("#B2B2B2");
                    node.setLabelPara(Lists.newArrayList(new TreeNodeLabel[]{new TreeNodeLabel(ResManager.loadKDString("禁", "HRBUCommonTreeList_15", "hrmp-hbss-formplugin"), "#666666")}));
                    node.setLabelShowType(1);
                }

                return node;
            }
        }
    }
}
