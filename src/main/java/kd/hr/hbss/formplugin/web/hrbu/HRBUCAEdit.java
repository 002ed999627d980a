/*
 * Edit-form logic for a record of entity hbss_hrbuca. It switches buttons and the parent field by
 * whether the record is new and by its sync strategy, and limits which records the parent picker
 * offers. On the doupdate operation it compares the stored parent with the one on the form. An
 * unchanged or removed parent leads to a quiet save. Otherwise
 * HRBUSyncStrategyService.syncValidate sorts organizations into freeze and unfreeze lists, which
 * are confirmed in a dialog (cached in the page cache meanwhile) when needed and then handed to a
 * realtime HRBUcaSyncStrategyTask job. closedCallBack reads the job result and either saves or
 * lists each failed organization.
 */
package kd.hr.hbss.formplugin.web.hrbu;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.lang.Lang;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OperationType;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobFormInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hbss.bussiness.service.hrbu.HRBUSyncStrategyService;
import kd.hr.hbss.bussiness.service.hrbu.HRBUValidationService;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Plugin for the edit form; it is also the F7 listener for the parent field, so beforeF7Select
 * runs whenever that field's picker opens.
 */
public class HRBUCAEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
    private static final Log LOGGER = LogFactory.getLog(HRBUCAEdit.class);
    /**
     * Keys of model properties and controls used across the methods; PARENT is the base-data field
     * holding the referenced record whose strategy is synchronized.
     */
    private static final String PARENT = "parent";
    private static final String BTNUPDATE = "btnupdate";
    private static final String BTNSAVE = "btnsave";
    private static final String SYNCSTRATEGY = "syncstrategy";
    private static final String DESCRIPTION = "description";

    @Override
    public void afterLoadData(EventObject eventObject) {
        super.afterLoadData(eventObject);
    }

    @Override
    public void registerListener(EventObject eventObject){
        super.registerListener(eventObject);
        // The parent control is cast to BasedataEdit and registered here, which is what routes its
        // picker through beforeF7Select and buildControlFunFilter.
        BasedataEdit hrbuCaFuncFieldEdit = this.getView().getControl(PARENT);
        hrbuCaFuncFieldEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only doupdate is handled; every other operation passes through untouched and is never
        // cancelled here.
        if (HRStringUtils.equals(operateKey, "doupdate")) {
            Object parent = this.getModel().getValue(PARENT);
            String syncStrategy = (String)this.getView().getModel().getValue(SYNCSTRATEGY);
            // Strategy "0" needs a parent: without one a tip is shown and the method returns
            // before any comparison, validation or job.
            if (HRStringUtils.equals(syncStrategy, "0") && Objects.isNull(parent)) {
                String tip = ResManager.loadKDString("\u8bf7\u586b\u5199\u201cHR\u4e1a\u52a1\u7ba1\u7406\u89c6\u56fe\u201d\u3002","HRBUCAEdit_19", "hrmp-hbss-formplugin");
                this.getView().showTipNotification(tip);
                return;
            }
            Long id = (Long)this.getModel().getValue("id");
            // Defaults when no parent is chosen: id 0 and a localized placeholder name, so 0
            // stands for "no parent" in the comparison below and the placeholder appears in dialog
            // texts and the job caption.
            long newViewId = 0L;
            String newViewName = ResManager.loadKDString("\u81ea\u5b9a\u4e49","HRBUCAEdit_5",
                    "hrmp-hbss-formplugin");
            // Only a DynamicObject parent supplies id and name; any other value keeps the
            // defaults.
            if (parent != null && !HRObjectUtils.isEmpty(parent) && parent instanceof DynamicObject) {
                newViewId = ((DynamicObject)parent).getLong("id");
                newViewName = ((DynamicObject)parent).getString("name");
            }
            HRBaseServiceHelper hrBuCaServiceHelper = new HRBaseServiceHelper("hbss_hrbuca");
            // stored (unchanged) record, to compare the previously referenced view
            DynamicObject oldHrBuCaDy = hrBuCaServiceHelper.queryOriginalOne("id,parent",id);
            // getFieldId copes with parent stored either as a referenced object or as a plain id.
            long oldViewId = this.getFieldId(oldHrBuCaDy, PARENT);
            // record built from the values currently entered on the form
            DynamicObject newDyn = this.getDyObjInModel(hrBuCaServiceHelper);
            // same view, or view removed: plain save without synchronizing organizations
            boolean noSync = (oldViewId==newViewId) | (oldViewId!=0L && newViewId==0L);
            // Worked cases: old 0 and new 0, or old 5 and new 5, or old 5 and new 0 give noSync;
            // old 0 and new 7, or old 5 and new 7, go on to validation.
            if(noSync){
                // doupdate is cancelled and replaced by save with isshowmessage false; the save
                // result is then handled in afterDoOperation.
                args.setCancel(true);
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("isshowmessage", "false");
                this.getView().invokeOperation("save",operateOption);
                return;
            }
            long start = System.currentTimeMillis();
            LOGGER.info("HRBUcaSyncStrategyTask : begin");
            // The lists under keys all, freeze, freeze2, freeze3 and unfreeze are read without
            // null checks, so syncValidate must return every key.
            Map<String, List<OrgParam>> result = HRBUSyncStrategyService.syncValidate(id,newViewId);
            List<OrgParam> orgParams = result.get("all");
            List<OrgParam> freezeOrgParams = result.get("freeze");
            List<OrgParam> freezeOrgParams2 = result.get("freeze2");
            List<OrgParam> freezeOrgParams3 = result.get("freeze3");
            List<OrgParam> unfreezeOrgParams = result.get("unfreeze");
            String title = "";
            // The title names the actions: the freeze name when freeze2 or freeze3 has entries,
            // the unfreeze name when unfreeze has entries, joined by a slash when both apply.
            // Entries only in freeze never open the confirmation.
            if(freezeOrgParams2.size() + freezeOrgParams3.size() > 0){
                title += getFreezeName();
            }
            if(unfreezeOrgParams.size() > 0){
                title = title.length() > 0 ? title+"/" : title;
                title += getUnfreezeName();
            }
            if(title.length() > 0){
                // organizations would be frozen or unfrozen: ask the user to confirm first
                title = String.format(ResManager.loadKDString("\u82e5\u5f53\u524d\u89c6\u56fe\u7684\u7b56\u7565\u4fee\u6539\u4e3a\u4e0e\u201c%1$s\u201d\u4fdd\u6301\u4e00\u81f4\uff0c\u5c06%2$s\u5f53\u524d\u89c6\u56fe\u7684\u4ee5\u4e0b\u7ec4\u7ec7\uff0c\u786e\u5b9a\u4fee\u6539\u5417\uff1f",
                        "HRBUCAEdit_18", "hrmp-hbss-formplugin"),newViewName,title);
                // One of three messages is chosen by which of freeze2 and freeze3 are non-empty,
                // each listing distinct organization names joined by <br>. In every branch freeze
                // ends up also holding the freeze2 and freeze3 entries.
                String content = "";
                if(freezeOrgParams2.size() > 0 && freezeOrgParams3.size() > 0){
                    freezeOrgParams2.addAll(freezeOrgParams3);
                    content = String.format(ResManager.loadKDString("\u5f53\u524d\u89c6\u56fe\u7684\u4ee5\u4e0b\u7ec4\u7ec7\u5728\u201c%1$s\u201d\u4e2d\u5df2\u88ab\u5c01\u5b58\uff0c\u6216\u4e0d\u5c5e\u4e8e\u201c%2$s\u201d\uff0c\u5c06\u88ab\u540c\u6b65\u5c01\u5b58\u7684\uff1a<br>%3$s\u3002",
                            "HRBUCAEdit_11", "hrmp-hbss-formplugin"),newViewName,newViewName,
                            StringUtils.join(freezeOrgParams2.stream().map(OrgParam::getName).collect(Collectors.toSet()),"<br>"));
                    freezeOrgParams.addAll(freezeOrgParams2);
                }else if(freezeOrgParams3.size() > 0){
                    content = String.format(ResManager.loadKDString("\u5f53\u524d\u89c6\u56fe\u7684\u4ee5\u4e0b\u7ec4\u7ec7\u5728\u201c%1$s\u201d\u4e2d\u5df2\u88ab\u5c01\u5b58\uff0c\u5c06\u88ab\u540c\u6b65\u5c01\u5b58\uff1a<br>%2$s\u3002",
                            "HRBUCAEdit_12", "hrmp-hbss-formplugin"),newViewName,
                            StringUtils.join(freezeOrgParams3.stream().map(OrgParam::getName).collect(Collectors.toSet()),"<br>"));
                    freezeOrgParams.addAll(freezeOrgParams2);
                    freezeOrgParams.addAll(freezeOrgParams3);
                }else if(freezeOrgParams2.size() > 0){
                    content = String.format(ResManager.loadKDString("\u4ee5\u4e0b\u7ec4\u7ec7\u5c5e\u4e8e\u5f53\u524d\u89c6\u56fe\uff0c\u4f46\u4e0d\u5c5e\u4e8e\u201c%1$s\u201d\uff0c\u5c06\u88ab\u5c01\u5b58\uff1a<br>%2$s\u3002",
                            "HRBUCAEdit_13", "hrmp-hbss-formplugin"),newViewName,
                            StringUtils.join(freezeOrgParams2.stream().map(OrgParam::getName).collect(Collectors.toSet()),"<br>"));
                    freezeOrgParams.addAll(freezeOrgParams2);
                    freezeOrgParams.addAll(freezeOrgParams3);
                }
                // Unfreeze organizations are appended as a separate paragraph after the freeze
                // text.
                if(unfreezeOrgParams.size() > 0){
                    content = content + "<br>" + String.format(ResManager.loadKDString("\u4ee5\u4e0b\u7ec4\u7ec7\u5728\u5f53\u524d\u89c6\u56fe\u5df2\u5c01\u5b58\uff0c\u4f46\u5728\u201c%1$s\u201d\u672a\u5c01\u5b58\uff0c\u5c06\u88ab\u89e3\u5c01\uff1a<br>%2$s\u3002",
                            "HRBUCAEdit_14", "hrmp-hbss-formplugin"),newViewName,
                            StringUtils.join(unfreezeOrgParams.stream().map(OrgParam::getName).collect(Collectors.toSet()),"<br>"));
                }
                // all is extended with the freeze and unfreeze entries, and this combined list is
                // what the job later receives.
                orgParams.addAll(freezeOrgParams);
                orgParams.addAll(unfreezeOrgParams);
                // The list and the view name are cached because the job starts only later, in the
                // doConfirm callback. The form record is not cached; getDynObject rebuilds it
                // then.
                this.getPageCache().put("orgParams", JSON.toJSONString(orgParams));
                this.getPageCache().put("newViewName", newViewName);
                showOpConfirmPop(title,content);
            }else {
                // Nothing to confirm: the job starts at once with the record built from the
                // current form values.
                orgParams.addAll(freezeOrgParams);
                orgParams.addAll(unfreezeOrgParams);
                startJob(orgParams, this.getView(),newViewName,newDyn);
            }
            // The logged time covers validation and opening the dialog or progress form, not the
            // job's work.
            long end = System.currentTimeMillis();
            LOGGER.info("HRBUcaSyncStrategyTask : end time : {}",(end-start));
        }
    }

    /**
     * Localized action name used in dialog titles and as the title of each unfreeze error entry.
     */
    private String getUnfreezeName() {
        return ResManager.loadKDString("\u89e3\u5c01", "HRBUCAEdit_15",
                "hrmp-hbss-formplugin");
    }

    /**
     * Localized counterpart of getUnfreezeName for freeze; both are combined with a slash when
     * both actions occur.
     */
    private String getFreezeName() {
        return ResManager.loadKDString("\u5c01\u5b58", "HRBUCAEdit_16",
                "hrmp-hbss-formplugin");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        // Only save results are handled. Success refreshes and notifies the parent list, sends the
        // pending actions to it and closes this form. Failure shows the message on the parent view
        // and leaves this form open. The cast requires the parent view to be a list view.
        if (HRStringUtils.equals("save", formOperate.getOperateKey())) {
            if(args.getOperationResult() != null && args.getOperationResult().isSuccess()){
                IListView parentView = (IListView)this.getView().getParentView();
                parentView.updateView();
                parentView.showSuccessNotification(ResManager.loadKDString("\u4fdd\u5b58\u6210\u529f",
                        "HRBUCAEdit_1", "hrmp-hbss-formplugin"));
                this.getView().sendFormAction(parentView);
                this.getView().close();
            }else if(args.getOperationResult() != null && !args.getOperationResult().isSuccess()){
                String msg = String.format(ResManager.loadKDString("\u4fdd\u5b58\u5931\u8d25%s",
                        "HRBUCAEdit_0", "hrmp-hbss-formplugin"), args.getOperationResult().getMessage());
                this.getView().getParentView().showErrorNotification(msg);
            }
        }
    }

    @ExcludeFromJacocoGeneratedReport
    public void closedCallBack(ClosedCallBackEvent event) {
        // Two close callbacks arrive here: HRBUcaSyncStrategyTask from the job progress form
        // opened by dispatch, and doConfirm from the dialog opened by showOpConfirmPop.
        if (HRStringUtils.equals(event.getActionId(), "HRBUcaSyncStrategyTask")) {
            Map<String, Object> result = (Map<String, Object>)event.getReturnData();
            String taskInfoStr = (String)result.get("taskinfo");
            // The return data must hold taskinfo as a JSON string with data.orgApiResult inside; a
            // missing level makes the chained getJSONObject calls fail.
            OrgApiResult orgApiResult = SerializationUtils.fromJsonString(JSON.parseObject(taskInfoStr).getJSONObject("data").getJSONObject("orgApiResult").toJSONString(),OrgApiResult.class);
            // On success the strategy change is persisted by the same quiet save used for the
            // no-sync case.
            if(orgApiResult.isSuccess()){
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("isshowmessage", "false");
                this.getView().invokeOperation("save",operateOption);
            }else {
                // Failed items are counted by whether their number equals the freeze or unfreeze
                // operation name. Example: two freeze failures and one unfreeze failure give the
                // title freeze name + "/" + unfreeze name.
                AtomicInteger freezeCount = new AtomicInteger();
                AtomicInteger unfreezeCount = new AtomicInteger();
                orgApiResult.getResultList().forEach(itemResult -> {
                    if(OperationType.freeze.name().equals(itemResult.getNumber())){
                        freezeCount.getAndIncrement();
                    }else if(OperationType.unfreeze.name().equals(itemResult.getNumber())){
                        unfreezeCount.getAndIncrement();
                    }
                });
                String title = "";
                if(freezeCount.get() > 0){
                    title += getFreezeName();
                }
                if(unfreezeCount.get() > 0){
                    title = title.length() > 0 ? title+"/" : title;
                    title += getUnfreezeName();
                }
                this.showValidateResult(orgApiResult,
                        String.format(ResManager.loadKDString("\u4fee\u6539\u5931\u8d25\u3002\u5f53\u524d\u89c6\u56fe\u7684\u4ee5\u4e0b\u7ec4\u7ec7%1$s\u5931\u8d25\uff0c\u4e0d\u5141\u8bb8\u4fee\u6539\u540c\u6b65\u7b56\u7565\u3002",
                        "HRBUCAEdit_2", "hrmp-hbss-formplugin"), title));
            }
        }else if (HRStringUtils.equals(event.getActionId(), "doConfirm")){
            // Proceeds only when confirm is among this view's custom parameters; otherwise closing
            // the dialog does nothing and no job starts.
            if(!this.getView().getFormShowParameter().getCustomParams().containsKey("confirm")){
                return;
            }
            String newViewName = this.getPageCache().get("newViewName");
            // Restores the organization list cached in beforeDoOperation; getDynObject rereads the
            // stored record and overlays the current form values before startJob.
            List<OrgParam> orgParams = SerializationUtils.fromJsonStringToList(this.getPageCache().get("orgParams"),OrgParam.class);
            HRBaseServiceHelper hrBuCaServiceHelper = new HRBaseServiceHelper("hbss_hrbuca");
            DynamicObject dy = this.getDynObject(hrBuCaServiceHelper);
            this.startJob(orgParams, this.getView(),newViewName,dy);
        }
    }

    @ExcludeFromJacocoGeneratedReport
    private void showValidateResult(OrgApiResult orgApiResult,String title) {
        // A single failed item gives a short notification whose text uses the top-level error
        // message, falling back to the item's own message when that is null.
        if(orgApiResult.getResultList().size()==1){
            String errorMsg = orgApiResult.getErrorMsg()==null ? orgApiResult.getResultList().get(0).getErrorMsg() : orgApiResult.getErrorMsg();
            String msg = String.format(ResManager.loadKDString("\u4fee\u6539\u5931\u8d25\uff0c%s\u3002",
                    "HRBUCAEdit_17", "hrmp-hbss-formplugin"), errorMsg);
            this.getView().showErrorNotification(msg);
            return;
        }
        // For several items, a failed OperationResult is assembled with one Error-level entry per
        // item. Each entry's message is name plus error, and its title is the freeze name when the
        // number is freeze, otherwise the unfreeze name.
        OperationResult operationResult = new OperationResult();
        operationResult.setMessage(title);
        operationResult.setSuccess(false);
        ValidateResultCollection validateResultCollection = new ValidateResultCollection();
        ValidateResult validateResult = new ValidateResult();
        ArrayList<OperateErrorInfo> errorInfoList = Lists.newArrayList();
        for (OrgApiResult apiResult : orgApiResult.getResultList()) {
            OperateErrorInfo  operateErrorInfo =new     OperateErrorInfo();
            operateErrorInfo.setMessage(apiResult.getName()+"\uff1a"+apiResult.getErrorMsg());
            operateErrorInfo.setTitle(apiResult.getNumber().equals(OperationType.freeze.name()) ? getFreezeName() : getUnfreezeName());
            operateErrorInfo.setErrorCode("errorcode_001");
            operateErrorInfo.setLevel(ErrorLevel.Error);
            errorInfoList.add(operateErrorInfo);
        }
        validateResult.setAllErrorInfo(errorInfoList);
        validateResult.setMessage(title);
        validateResultCollection.addValidateError("actionName", validateResult);
        validateResultCollection.setMessage(title);
        operationResult.setValidateResult(validateResultCollection);

        // The result is serialized with complex properties into this page cache under
        // operationresult, and bos_operationresult opens modally. At most the first five messages
        // are passed as errorMsg, with hasMore set when more exist. Example: seven failures pass
        // five messages and hasMore true.
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("bos_operationresult");
        parameters.setShowTitle(false);
        IPageCache pageCache = this.getPageCache();
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        option.setIncludeComplexProperty(true);
        String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
        pageCache.put("operationresult", serialResult);
        List<IOperateInfo> errorOrValidateInfos = operationResult.getAllErrorOrValidateInfo();
        parameters.setCustomParam("hasMore", errorOrValidateInfos.size() > 5);
        List<String> list = new ArrayList<>();
        int len = errorOrValidateInfos.size();
        for (int i = 0; i < 5 && i < len; i++) {
            IOperateInfo errorInfo = errorOrValidateInfos.get(i);
            list.add(errorInfo.getMessage());
        }
        parameters.setCustomParam("errorMsg", list);
        parameters.setCustomParam("title", title);
        this.getView().showForm(parameters);
    }

    private DynamicObject getDynObject(HRBaseServiceHelper hrBuCaServiceHelper){
        // Loads the stored record by the form's id with four fields, then overwrites parent,
        // description and syncstrategy with the form values. The job therefore receives the edited
        // values on top of the stored record.
        DynamicObject dy = hrBuCaServiceHelper.queryOne("id,"+SYNCSTRATEGY+","+DESCRIPTION+","+PARENT,
                new QFilter("id", "=", this.getModel().getValue("id")));
        dy.set(PARENT,this.getModel().getValue(PARENT));
        dy.set(DESCRIPTION,this.getModel().getValue(DESCRIPTION));
        dy.set(SYNCSTRATEGY,this.getModel().getValue(SYNCSTRATEGY));
        return dy;
    }

    /**
     * Builds a realtime job that runs HRBUcaSyncStrategyTask under the current user. Its params
     * are the serialized organization list plus the record's syncstrategy, parent, description and
     * id.
     */
    protected void startJob(List<OrgParam> orgParams, IFormView view,String newViewName,DynamicObject newDyn) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setAppId("hbss");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setName("HRBUcaSyncStrategyTask");
        // A random UUID gives each launch a distinct job id.
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setRunByLang(RequestContext.get().getLang());
        jobInfo.setTaskClassname(HRBUcaSyncStrategyTask.class.getName());
        Map<String, Object> params = new HashMap<>();
        params.put("orgParams",SerializationUtils.toJsonString(orgParams));
        params.put(SYNCSTRATEGY,newDyn.get(SYNCSTRATEGY));
        params.put(PARENT,newDyn.get(PARENT));
        params.put(DESCRIPTION,newDyn.get(DESCRIPTION));
        params.put("id",newDyn.get("id"));
        jobInfo.setParams(params);
        // The same params are also copied into this view's custom parameters.
        view.getFormShowParameter().getCustomParams().putAll(params);
        // The close callback id HRBUcaSyncStrategyTask is what closedCallBack matches to read the
        // job outcome.
        CloseCallBack closeCallBack = new CloseCallBack(this,"HRBUcaSyncStrategyTask");
        String caption = String.format(ResManager.loadKDString("\u540c\u6b65\u201c%1$s\u201d","HRBUSyncStrategyService_0","hrmp-hbss-formplugin"), newViewName);
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        // The job can neither move to background nor be stopped, so the user waits for the result
        // in the progress form.
        jobFormInfo.setCanBackground(false);
        jobFormInfo.setCanStop(false);
        jobFormInfo.setCloseCallBack(closeCallBack);
        jobFormInfo.setCaption(caption);
        dispatch(jobFormInfo,view);
    }

    private void dispatch(JobFormInfo jobFormInfo, IFormView view) {
        // Root and parent page ids tie the progress form to this view so its close callback
        // returns here.
        jobFormInfo.setRootPageId(view.getFormShowParameter().getRootPageId());
        jobFormInfo.setParentPageId(view.getPageId());
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hbss_syncprocess");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        if (StringUtils.isNotEmpty(jobFormInfo.getCaption())) {
            showParameter.setCaption(jobFormInfo.getCaption());
        }else if (StringUtils.isBlank(jobFormInfo.getJobInfo().getName())) {
            showParameter.setCaption(jobFormInfo.getJobInfo().getName());
        }

        // The job info travels to hbss_syncprocess serialized under sch_clientjobinfo, together
        // with this view's service app id.
        showParameter.getCustomParams().put("ServiceAppId", view.getFormShowParameter().getServiceAppId());
        String jobInfoStr = SerializationUtils.toJsonString(jobFormInfo);
        showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
        showParameter.setCloseCallBack(jobFormInfo.getCloseCallBack());
        // the progress dialog cannot be closed by the user while the job runs
        showParameter.setShowClose(false);
        view.showForm(showParameter);
    }
    
    private DynamicObject getDyObjInModel(HRBaseServiceHelper hrBuCaServiceHelper){
        // Builds a fresh empty record from the helper filled with six form values, id included,
        // without reading storage, unlike getDynObject.
        Long id = (Long)this.getModel().getValue("id");
        Object parent = this.getModel().getValue(PARENT);
        Object name = this.getModel().getValue("name");
        Object number = this.getModel().getValue("number");
        Object description = this.getModel().getValue(DESCRIPTION);
        Object syncstrategy = this.getModel().getValue(SYNCSTRATEGY);
        DynamicObject dy = hrBuCaServiceHelper.generateEmptyDynamicObject();
        dy.set("id",id);
        dy.set(PARENT,parent);
        dy.set("name",name);
        dy.set("number",number);
        dy.set(DESCRIPTION,description);
        dy.set(SYNCSTRATEGY,syncstrategy);
        return dy;
    }

    private void showOpConfirmPop(String title,String content) {
        // Opens the modal hbss_opconfirm form with the title and content built in
        // beforeDoOperation; closing it returns to closedCallBack as doConfirm.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbss_opconfirm");
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("content", content);
        parameter.setCaption(ResManager.loadKDString("\u64cd\u4f5c\u786e\u8ba4","HRBUCAEdit_7",
                "hrmp-hbss-formplugin"));
        parameter.setCloseCallBack(new CloseCallBack(this,"doConfirm"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(true);
        this.getView().showForm(parameter);
    }

    private long getFieldId(DynamicObject dy,String fieldName){
        // Returns the primary key of a referenced object, cast to Long, or otherwise reads the
        // field directly as a long.
        return (dy.get(fieldName) instanceof DynamicObject) ? (Long) dy.getDynamicObject(fieldName).getPkValue() :
                dy.getLong(fieldName);
    }

    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldKey = args.getProperty().getName();
        // Only a change of syncstrategy reacts, via strategyChange; other fields only get the base
        // handling.
        if (StringUtils.equals(fieldKey, SYNCSTRATEGY)) {
            strategyChange();
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        QFilter qFilter = null;
        // Only the parent field gets a filter; for any other field the picker's filter is set to
        // null.
        if (StringUtils.equals(fieldKey, PARENT)) {
            qFilter = buildControlFunFilter();
        }
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(qFilter);
    }

    /**
     * Starts from a fixed id list, removes the ids returned by getSyncViewControlFuncIds and this
     * record's own id, then adds the version filter. Example: if the service returns 21 and 22 and
     * this record's id is 23, the picker offers 11 and 24 through 39.
     */
    private QFilter buildControlFunFilter() {
        Long[] ids = { 11L, 21L, 22L, 23L, 24L, 25L, 26L, 27L, 28L, 29L, 30L, 31L, 32L, 33L, 34L, 35L, 36L, 37L, 38L, 39L };
        List<Long> functionIds = Arrays.stream(ids).collect(Collectors.toList());
        List<Long> allSyncControlFuncIds = HRBUExtServiceHelper.getSyncViewControlFuncIds();
        functionIds.removeAll(allSyncControlFuncIds);
        long selfViewId = (Long)this.getModel().getDataEntity().getPkValue();
        // The Long elements are unboxed and compared to selfViewId by value.
        functionIds = functionIds.stream().filter(id -> id != selfViewId).collect(Collectors.toList());
        return new QFilter("id", "in", functionIds).and(HRBUValidationService.getVersionQFilter());
    }

    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        long hrBuCaId = this.getView().getModel().getDataEntity().getLong("id");
        String syncStrategy = (String)this.getView().getModel().getValue(SYNCSTRATEGY);
        // An id of 0 marks a record not yet saved: only save is offered. An existing record gets
        // update and cancel, locks number and name, and shows parent only for strategy "0".
        if(hrBuCaId==0l){// new record
            this.getView().setVisible(false, new String[] { BTNUPDATE });
            this.getView().setVisible(true, new String[] { "btnsave" });
        }else {// existing record
            this.getView().setVisible(false, new String[] { BTNSAVE });
            this.getView().setVisible(true, new String[] { BTNUPDATE });
            this.getView().setVisible(true, new String[] { "btncancel" });
            this.getView().setEnable(Boolean.valueOf(false), new String[] { "number" });
            this.getView().setEnable(Boolean.valueOf(false), new String[] { "name" });
            this.getView().setVisible("0".equals(syncStrategy), new String[] { PARENT });
        }
        LOGGER.info("HRBUCAEdit afterBindData syncStrategy:{}",syncStrategy);
        // The three-part condition is true for every strategy value except "1", so parent is
        // required unless the strategy is exactly "1".
        if("0".equals(syncStrategy) || HRStringUtils.isEmpty(syncStrategy) || !(HRStringUtils.equals(syncStrategy, "1"))) {
            BasedataEdit control=this.getView().getControl(PARENT);
            control.setMustInput(true);
        }
        // Resets the change flag after binding, so the form opens as unmodified.
        this.getView().getModel().setDataChanged(false);
    }

    /**
     * Runs on every strategy change and always clears parent, so a previously chosen parent must
     * be picked again after switching.
     */
    private void strategyChange() {
        String syncStrategy = (String)this.getView().getModel().getValue(SYNCSTRATEGY);
        BasedataEdit control=this.getView().getControl(PARENT);
        LOGGER.info("HRBUCAEdit strategyChange syncStrategy:{}",syncStrategy);
        // Any value other than "1" makes parent required and visible and sets it to an empty
        // string.
        if ("0".equals(syncStrategy) || HRStringUtils.isEmpty(syncStrategy) || !(HRStringUtils.equals(syncStrategy, "1"))) {
            // any strategy other than "1" requires the referenced view
            control.setMustInput(true);
            this.getModel().setValue(PARENT,"");
            this.getView().setVisible(true, new String[] { PARENT });
            return;
        }
        // Strategy "1" makes parent optional and hidden and sets it to null.
        if ("1".equals(syncStrategy)) {
            control.setMustInput(false);
            this.getModel().setValue(PARENT,null);
            this.getView().setVisible(false, new String[] { PARENT });
        }
    }

}
