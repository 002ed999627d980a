/*
 * Drives a child form that maps performance levels to score ranges for one score system, opened
 * from a parent form whose page id arrives in the "parentId" custom parameter. On creation it
 * either copies one existing row of the parent's "scoremapentryentity" or rebuilds its grid from
 * the parent's level names, then records its own page id in a JSON set kept in the parent's page
 * cache under "scoremapentitypage". Field edits go through propertyChanged, which validates
 * scores, links each row's lower bound and operator to the next row's upper bound and operator,
 * re-applies the first-row upper and last-row lower limits, and updates the parent's change type.
 * Picking a score system is redirected to the parent's "scoresystemf7" picker, filtered to exclude
 * systems already used by sibling pages, with a confirmation dialog and a page-cache flag that
 * block a second dialog while one is pending.
 */
package kd.hr.hbss.formplugin.web.perflevel;

import com.google.common.base.Joiner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbss.bussiness.application.service.TipsApplicationService;
import kd.hr.hbss.bussiness.domain.preflevel.enums.LevelScoreMapEnum;
import kd.hr.hbss.bussiness.domain.preflevel.enums.OperationTypeEnum;
import kd.hr.hbss.bussiness.domain.preflevel.enums.PerfLevelChangeTypeEnum;

/**
 * 绩效等级与评分的映射 表单页面plugin
 */
public class LevelScoreMapPlugin extends AbstractFormPlugin
    implements AfterF7SelectListener, BeforeF7SelectListener {

    /**
     * Page-cache flag that is set while a score-system confirmation or redirected pick is in
     * progress, so beforeF7Select does not open a second dialog; confirmCallBack, setMinScore and
     * setMaxScore clear it.
     */
    private static final String SCORE_SYSTEM_CONFIROM_KEY = "scoresystemconfironkey";
    /**
     * Callback id given to the confirm dialog in beforeF7Select; confirmCallBack acts only on
     * events that carry this id.
     */
    private static final String SCORE_SYSTEM_CHANGE = "scoresystemchange";
    /**
     * Property path read from each page's data entity to get the selected score system's primary
     * key as a long, used for the picker's exclusion filter.
     */
    private static final String SCORESYSTEM_ID = "scoresystem.id";
    /**
     * Source of the hover-tip texts that initTips applies to header controls.
     */
    TipsApplicationService TIPS_APPLICATION_SERVICE = TipsApplicationService.getInstance();

    /**
     * Fills the new form, then adds this page to the parent's set of open mapping pages. The set
     * is read from JSON, extended and written back, so every child page can be found later by
     * getFilterIds. afterBindData repeats the same registration, and because the ids are held in a
     * set, adding the same page id a second time leaves it unchanged.
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String index = parameter.getCustomParam("index");
        String pageId = parameter.getCustomParam("parentId");
        // A non-empty "index" means an existing parent row is being opened, so its saved values
        // are copied rather than rebuilt from the level list.
        if (HRStringUtils.isNotEmpty(index)) {
            // 单据体行编辑的时候查看，都是父亲单据体有一行的配置数据
            this.showParentEntry(index, pageId);
        } else {
            // 新增的时候，根据上级页面的绩效等级维护等级与评分的关系
            this.levelScoreMapReload(pageId);
        }
        IFormView iFormViewParent = this.getView().getView((String) parameter.getCustomParam("parentId"));
        // 首先设置pageCache中 child set孩子的数据
        Set<String> pageIdSet = HRStringUtils.isNotEmpty(iFormViewParent.getPageCache().get("scoremapentitypage"))
            ? SerializationUtils.fromJsonString(iFormViewParent.getPageCache().get("scoremapentitypage"), Set.class)
            : new HashSet<>();
        pageIdSet.add(this.getView().getPageId());
        iFormViewParent.getPageCache()
            .put("scoremapentitypage", SerializationUtils.toJsonString(pageIdSet));
        // Both branches above have already filled the model, so the column layout and row limits
        // are applied last, on top of the loaded rows.
        this.changeRelationShip();
    }

    /**
     * Treats "index" as a zero-based row number into the parent's "scoremapentryentity"; a
     * non-numeric value makes parseInt throw, and the number must name an existing row. Header
     * fields are copied one by one, and the child rows are copied by setEntryEntry.
     */
    private void showParentEntry(String index, String pageId) {
        // 根据index获取model值
        // 首先根据pageId 获取父亲视图
        DynamicObjectCollection entryEntities =
            this.getView().getView(pageId).getModel().getEntryEntity("scoremapentryentity");
        DynamicObject dynamicObject = entryEntities.get(Integer.parseInt(index));
        // 获取当前页面视图中的头部信息，对齐进行设置
        DynamicObject dataEntity = this.getModel().getDataEntity();
        dataEntity.set("scoresystem", dynamicObject.get("scoresystem"));
        dataEntity.set("levelscoremap", dynamicObject.get("levelscoremap"));
        dataEntity.set("isscorelowerlimit", dynamicObject.get("isscorelowerlimit"));
        dataEntity.set("isscoreupperlimit", dynamicObject.get("isscoreupperlimit"));
        dataEntity.set("entryboidscore", dynamicObject.get("entryboidscore"));
        this.setEntryEntry(dynamicObject);
    }

    // 设置子单据体信息
    private void setEntryEntry(DynamicObject dynamicObject) {
        // Copies the row's "scoresubentryentity" children into this form's "entryentity" in a
        // single batch; the cast gives access to beginInit, batchCreateNewEntryRow and endInit.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        DynamicObjectCollection subEntryEntities =
            dynamicObject.getDynamicObjectCollection("scoresubentryentity");
        // The batch is written between beginInit and endInit, and updateView afterwards sends the
        // new rows to the grid.
        model.beginInit();
        // 批量新增分录行
        TableValueSetter tableValueSetter = new TableValueSetter();
        // The order of the fields registered here must match the order of the values in each
        // addRow array below; changing one without the other writes values into the wrong columns.
        tableValueSetter.addField("maxscore");
        tableValueSetter.addField("scoremaxoperation");
        tableValueSetter.addField("scoreminoperation");
        tableValueSetter.addField("scorelevel");
        tableValueSetter.addField("minscore");
        tableValueSetter.addField("defaultscore");
        tableValueSetter.addField("scoredescription");
        tableValueSetter.addField("entryboidscoresub");
        for (DynamicObject entry : subEntryEntities) {
            tableValueSetter.addRow(new Object[] {entry.get("maxscore"), entry.get("scoremaxoperation"), entry.get("scoreminoperation"),
                entry.get("scorelevel"), entry.get("minscore"), entry.get("defaultscore"), entry.get("scoredescription"),
                entry.get("entryboidscoresub")});
        }
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * 根据上级获取等级与评分的映射
     * 
     * @param pageId
     */
    private void levelScoreMapReload(String pageId) {
        // Rebuilds the grid from scratch: one row per parent "entryentity" row, in the same order,
        // with the level name as "scorelevel" and every score left empty. Row 0 holds the highest
        // level, because scores run from high to low.
        IFormView iFormView = this.getView();
        AbstractFormDataModel model = (AbstractFormDataModel) iFormView.getModel();
        model.beginInit();
        // 清空单据体
        model.deleteEntryData("entryentity");
        // 获取对应的绩效等级的数据分录，对等级绩效数据进行设置
        DynamicObjectCollection entryEntities = this.getView().getView(pageId).getModel()
            .getDataEntity(true).getDynamicObjectCollection("entryentity");
        int size = entryEntities.size();
        TableValueSetter tableValueSetter = new TableValueSetter();
        tableValueSetter.addField("scorelevel");
        for (DynamicObject entry : entryEntities) {
            tableValueSetter.addRow(new Object[] {entry.get("levelname")});
        }
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        // 设置初始化默认的操作符号
        if (size > 0) {
            for (int index = 0; index < size; index++) {
                model.setValue("scoremaxoperation", OperationTypeEnum.LESS_OR_EQUAL.getEq(),
                    index);
                model.setValue("scoreminoperation", OperationTypeEnum.LESS_THAN.getEq(), index);
            }
            // 第一行上界设置为空
            model.setValue("maxscore", null, 0);
            model.setValue("scoremaxoperation", null, 0);
        }
        model.endInit();
        iFormView.updateView("entryentity");
        // The limit methods run after endInit and set row 0's maximum and the last row's minimum
        // according to the header checkboxes.
        this.isScoreLowerLimit();
        this.isScoreUpperLimit();
    }

    /**
     * 仅仅修改等级，评分不变的时候需要用的方法
     * 
     * @param pageId
     */
    private void levelScoreMapUpdate(String pageId) {
        // Only renames the levels: row i takes parent row i's level name, and scores and operators
        // stay as they are. Rows are matched by position and none are added or removed, so this
        // grid needs at least as many rows as the parent's entry.
        IFormView iFormView = this.getView();
        AbstractFormDataModel model = (AbstractFormDataModel) iFormView.getModel();
        model.beginInit();
        // 获取对应的绩效等级的数据分录，对等级绩效数据进行设置
        DynamicObjectCollection entryEntities = this.getView().getView(pageId).getModel()
            .getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (int index = 0; index < entryEntities.size(); index++) {
            model.setValue("scorelevel", entryEntities.get(index).getString("levelname"), index);
        }
        model.endInit();
        iFormView.updateView("entryentity");
        this.isScoreLowerLimit();
        this.isScoreUpperLimit();
    }

    // 依据上下文的数据信息，进行某些字段的设置
    private void setEntryEntity(int index, String key, Object value) {
        IFormView iFormView = this.getView();
        IDataModel model = iFormView.getModel();
        model.beginInit();
        model.setValue(key, value, index);
        model.endInit();
        iFormView.updateView("entryentity");
    }

    /**
     * Repeats the parent-cache registration done in afterCreateNewData, applies the column layout
     * again, and attaches tips to three header controls.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        IFormView iFormViewParent = this.getView().getView((String) parameter.getCustomParam("parentId"));
        // 首先设置pageCache中 child set孩子的数据
        Set<String> pageIdSet = HRStringUtils.isNotEmpty(iFormViewParent.getPageCache().get("scoremapentitypage"))
            ? SerializationUtils.fromJsonString(iFormViewParent.getPageCache().get("scoremapentitypage"), Set.class)
            : new HashSet<>();
        pageIdSet.add(this.getView().getPageId());
        iFormViewParent.getPageCache()
            .put("scoremapentitypage", SerializationUtils.toJsonString(pageIdSet));
        this.changeRelationShip();
        this.initTips("levelscoremap");
        this.initTips("isscoreupperlimit");
        this.initTips("isscorelowerlimit");
    }

    /**
     * Uses only the first tip text returned for the key under "hbss_perflevel"; when there are no
     * tips, the control's metadata is not touched. The tip goes in as a plain-text Tips object
     * under the "tips" property.
     */
    private void initTips(String key) {
        List<String> tips = TIPS_APPLICATION_SERVICE.getTips("hbss_perflevel", key);
        if (!ObjectUtils.isEmpty(tips) && tips.size() > 0) {
            Map<String, Object> textProps = new HashMap<>(16);
            Tips textTips = new Tips();
            textTips.setType("text");
            textTips.setContent(new LocaleString(tips.get(0)));
            textProps.put("tips", textTips);
            this.getView().updateControlMetadata(key, textProps);
        }
    }

    /**
     * Acts only when the operation succeeded: "reload" rebuilds the rows from the parent's levels,
     * "update" only renames them, and "delete" removes this page from the parent's bookkeeping and
     * closes it.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult opResult = afterDoOperationEventArgs.getOperationResult();
        if (opResult != null && opResult.isSuccess()) {
            FormShowParameter parameter = this.getView().getFormShowParameter();
            switch (afterDoOperationEventArgs.getOperateKey()) {
                case "reload": {
                    this.levelScoreMapReload((String) parameter.getCustomParam("parentId"));
                    break;
                }
                case "update": {
                    this.levelScoreMapUpdate((String) parameter.getCustomParam("parentId"));
                    break;
                }
                case "delete": {
                    IFormView iFormViewParent =
                        this.getView().getView((String) parameter.getCustomParam("parentId"));
                    // "scopeLevelNumber" in the parent cache holds the current count as a string;
                    // a missing or non-numeric value makes parseInt throw.
                    Set<String> pageIdSet = SerializationUtils.fromJsonString(
                        iFormViewParent.getPageCache().get("scoremapentitypage"),
                        Set.class);
                    // 获取到绩效等级的数量
                    String numStr =
                        iFormViewParent.getPageCache().get("scopeLevelNumber");
                    int num = Integer.parseInt(numStr) - 1;
                    // 删除的时候不能删除最后一条
                    if (num < 1 || !HRObjectUtils.isEmpty(pageIdSet) && pageIdSet.size() <= 1) {
                        this.getView()
                            .showTipNotification(
                                ResManager.loadKDString("关闭“启用”开关，即可取消评分分制与绩效等级的映射配置。",
                                    "LevelScoreMapPlugin_5", "hrmp-hbss-formplugin", new Object[0]));
                        return;
                    }
                    // The counter and the set are written back only after the check passes, so a
                    // refused delete leaves both unchanged.
                    iFormViewParent.getPageCache().put("scopeLevelNumber",
                        String.valueOf(num));

                    pageIdSet.remove(this.getView().getPageId());
                    iFormViewParent.getPageCache().put("scoremapentitypage",
                        SerializationUtils.toJsonString(pageIdSet));
                    this.getView().close();
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * Runs after a value is picked in "scoresystem": the rows are rebuilt from the parent's levels
     * and both limits are applied from the new system.
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        String fieldKey = ((Control) afterF7SelectEvent.getSource()).getKey();

        if (HRStringUtils.equals("scoresystem", fieldKey)) {
            FormShowParameter parameter = this.getView().getFormShowParameter();
            levelScoreMapReload((String) parameter.getCustomParam("parentId"));
            this.isScoreUpperLimit();
            this.isScoreLowerLimit();
        }
    }

    /**
     * 设置最后一行的最小值为分制的最低分，并且设置为不可编辑
     */
    private void setMinScore() {
        IDataModel model = this.getModel();
        DynamicObject scoreSystem = model.getDataEntity().getDynamicObject("scoresystem");
        if (HRObjectUtils.isEmpty(scoreSystem)) {
            return;
        }
        model.beginInit();
        DynamicObjectCollection entryEntities =
            model.getDataEntity(true).getDynamicObjectCollection("entryentity");
        int size = entryEntities.size();
        // 设置最下面一行，最小值取评分基准的最小值
        model.setValue("minscore", scoreSystem.getBigDecimal("minscore"), size - 1);
        this.getView().setEnable(false, size - 1, "minscore");
        // 设置最下面一行，最小值的符合选择小于
        model.setValue("scoreminoperation", OperationTypeEnum.LESS_THAN.getEq(), size - 1);
        this.getView().setEnable(false, size - 1, "scoreminoperation");
        model.endInit();
        this.getView().updateView("entryentity");
        // Clearing the flag lets the next click on "scoresystem" ask for confirmation again.
        this.getView().getPageCache().remove(SCORE_SYSTEM_CONFIROM_KEY);
    }

    /**
     * 设置第一行的最大值为分制的最高分，最大值的符合选择小于
     */
    private void setMaxScore() {
        IDataModel model = this.getModel();
        DynamicObject scoreSystem = model.getDataEntity().getDynamicObject("scoresystem");
        if (HRObjectUtils.isEmpty(scoreSystem)) {
            return;
        }
        model.beginInit();
        model.setValue("maxscore", scoreSystem.getBigDecimal("maxscore"), 0);
        model.setValue("scoremaxoperation", OperationTypeEnum.LESS_THAN.getEq(), 0);
        model.endInit();
        this.getView().updateView("entryentity");
        this.getView().getPageCache().remove(SCORE_SYSTEM_CONFIROM_KEY);
    }

    /**
     * Routes each field change to its handler; setChangeType runs after every change, including
     * changes to fields not listed in the switch.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String fieldKey = propertyChangedArgs.getProperty().getName();
        switch (fieldKey) {
            case "levelscoremap": {
                this.changeRelationShip();
                break;
            }
            // Either checkbox re-applies both limits, so row 0 and the last row are always
            // re-derived together.
            case "isscoreupperlimit":
            case "isscorelowerlimit": {
                // 重新设置单据体首行的上限与末行的下限
                this.isScoreUpperLimit();
                this.isScoreLowerLimit();
                break;
            }
            case "minscore": {
                minScoreChange(propertyChangedArgs);

                break;
            }
            case "defaultscore": {
                defaultScoreChange(propertyChangedArgs);
                break;
            }
            case "scoreminoperation": {
                updateMaxOperation(propertyChangedArgs);
                break;
            }
            case "scoresystem": {
                setScoreSystemChange(propertyChangedArgs);
                break;
            }
            default:
                break;
        }
        // Marks the parent's record as having a level-score change whenever any field here
        // changes.
        this.setChangeType();
    }

    /**
     * 关联评分分制变化
     * @param args
     */
    private void setScoreSystemChange(PropertyChangedArgs args) {
        ChangeData changeData = args.getChangeSet()[0];
        if (!HRObjectUtils.isEmpty(changeData.getOldValue())) {
            FormShowParameter parameter = this.getView().getFormShowParameter();
            // 数据有变化，则置空
            this.levelScoreMapReload((String) parameter.getCustomParam("parentId"));
        }
        this.isScoreUpperLimit();
        this.isScoreLowerLimit();
    }

    /**
     * 设置变更类型
     */
    private void setChangeType() {
        String pageId = this.getView().getFormShowParameter().getCustomParam("parentId");
        IFormView iFormView = this.getView().getView(pageId);
        String hisAction = iFormView.getFormShowParameter().getCustomParam("his_action");
        if (HRStringUtils.equals("open_insert_data_page", hisAction)) {
            Set<String> changeType = new HashSet<>(16);
            String oldType = iFormView.getModel().getDataEntity().getString("changetype");
            String[] values = oldType.split(",");
            for (String value : values) {
                if (HRStringUtils.isNotEmpty(value)) {
                    changeType.add(value);
                }
            }
            changeType.add(PerfLevelChangeTypeEnum.LEVEL_SCORE_CHANGE.getChangeType());
            // 设置变更类型
            if (!HRObjectUtils.isEmpty(changeType) && changeType.size() > 0) {
                TreeSet<String> set = new TreeSet<>(changeType);
                iFormView.getModel().setValue("changetype", "," + Joiner.on(",").join(set) + ",");
            }
            iFormView.updateView("changetype");
            // The parent's field was changed from this child page, so its pending updates are sent
            // with sendFormAction on the parent view.
            this.getView().sendFormAction(iFormView);
        }
    }

    /**
     * 最小值的符号变化时，同步切换下一行最大值的符号：
     * 小于等于时下一行切换为小于，小于时下一行切换为小于等于
     * 
     * @param args
     */
    private void updateMaxOperation(PropertyChangedArgs args) {
        ChangeData changeData = args.getChangeSet()[0];
        String inputOperation = (String) changeData.getNewValue();
        DynamicObjectCollection entryEntities =
            this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        int size = entryEntities.size();
        if (size != changeData.getRowIndex() + 1) {
            if (HRStringUtils.equals(inputOperation, OperationTypeEnum.LESS_OR_EQUAL.getEq())) {
                this.setEntryEntity(changeData.getRowIndex() + 1, "scoremaxoperation",
                    OperationTypeEnum.LESS_THAN.getEq());
            }
            if (HRStringUtils.equals(inputOperation, OperationTypeEnum.LESS_THAN.getEq())) {
                this.setEntryEntity(changeData.getRowIndex() + 1, "scoremaxoperation",
                    OperationTypeEnum.LESS_OR_EQUAL.getEq());
            }
        }
        this.isScoreLowerLimit();
        this.isScoreUpperLimit();
    }

    /**
     * 默认分，必须位于最低分和最高分之间
     * 
     * @param args
     */
    private void defaultScoreChange(PropertyChangedArgs args) {
        String levelScoreMap = (String) this.getModel().getValue("levelscoremap");
        if (levelScoreMap != null) {
            if (levelScoreMap.equals(LevelScoreMapEnum.SECTION.getRelation())) {
                // 区间的时候不判断区间的合法性
                return;
            }
        }
        ChangeData changeData = args.getChangeSet()[0];
        BigDecimal inputScore = (BigDecimal) changeData.getNewValue();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject scoreSystem = dataEntity.getDynamicObject("scoresystem");
        // 清空时不做校验
        if (HRObjectUtils.isEmpty(inputScore)) {
            return;
        }
        if (!HRObjectUtils.isEmpty(scoreSystem)) {
            if (inputScore.compareTo(scoreSystem.getBigDecimal("maxscore")) > 0) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("“默认分”及“最低分”值范围应高于分制“基准最低分”。", "LevelScoreMapPlugin_3",
                        "hrmp-hbss-formplugin", new Object[0]));
                this.getModel().setValue("defaultscore", null, changeData.getRowIndex());
                return;
            }
        }
        if (!HRObjectUtils.isEmpty(scoreSystem)) {
            if (inputScore.compareTo(scoreSystem.getBigDecimal("minscore")) < 0) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("“默认分”及“最低分”值范围应高于分制“基准最低分”。", "LevelScoreMapPlugin_4",
                        "hrmp-hbss-formplugin", new Object[0]));
                this.getModel().setValue("defaultscore", null, changeData.getRowIndex());
                return;
            }
        }
        // 判断当前的行数是否合法，不合法进行提示
        if (changeData.getRowIndex() > 0) {
            for (int index = changeData.getRowIndex() - 1; index >= 0; index--) {
                // 与之前各行的默认分比较，应从高到低排列
                BigDecimal defaultScore = (BigDecimal) this.getModel().getValue("defaultscore", index);
                if (!HRObjectUtils.isEmpty(inputScore) && !HRObjectUtils.isEmpty(defaultScore)
                    && inputScore.compareTo(defaultScore) >= 0) {
                    this.getView()
                        .showConfirm(ResManager.loadKDString("“最低分”及“默认分”从高到低排序，以数值表示。",
                            "LevelScoreMapPlugin_2", "hrmp-hbss-formplugin", new Object[0]),
                            MessageBoxOptions.None);
                    break;
                }
            }

        }

    }

    /**
     * 最小与默认分必须位于最高分与最低分之间，同时数值需要从高到低进行设计
     */
    private void minScoreChange(PropertyChangedArgs args) {
        String levelScoreMap = (String) this.getModel().getValue("levelscoremap");
        if (levelScoreMap != null) {
            if (levelScoreMap.equals(LevelScoreMapEnum.SCORE.getRelation())) {
                // 等级的时候不判断最大值的合法性,最小值也不用考虑匹配度问题
                return;
            }
        }
        ChangeData changeData = args.getChangeSet()[0];
        DynamicObjectCollection entryEntities =
            this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        int size = entryEntities.size();
        BigDecimal inputScore = (BigDecimal) changeData.getNewValue();
        DynamicObject scoreSystem =
            this.getModel().getDataEntity().getDynamicObject("scoresystem");

        if (HRObjectUtils.isEmpty(inputScore)) {
            return;
        }
        if (!HRObjectUtils.isEmpty(scoreSystem)) {
            if (inputScore.compareTo(scoreSystem.getBigDecimal("maxscore")) > 0) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("“默认分”及“最低分”值范围应高于分制“基准最低分”。", "LevelScoreMapPlugin_3",
                        "hrmp-hbss-formplugin", new Object[0]));
                this.getModel().setValue("minscore", null, changeData.getRowIndex());
                return;
            }
        }
        if (!HRObjectUtils.isEmpty(scoreSystem)) {
            if (inputScore.compareTo(scoreSystem.getBigDecimal("minscore")) < 0) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("“默认分”及“最低分”值范围应高于分制“基准最低分”。", "LevelScoreMapPlugin_4",
                        "hrmp-hbss-formplugin", new Object[0]));
                this.getModel().setValue("minscore", null, changeData.getRowIndex());
                return;
            }
        }

        // The last row has no row below it to receive the value as its maximum.
        if (size != changeData.getRowIndex() + 1) {
            this.setEntryEntity(changeData.getRowIndex() + 1, "maxscore",
                changeData.getNewValue());
        }
        // 判断当前的行数是否合法，不合法进行提示
        if (changeData.getRowIndex() > 0) {
            for (int index = changeData.getRowIndex() - 1; index >= 0; index--) {
                // 与之前各行的最低分比较，应从高到低排列
                BigDecimal minScore = (BigDecimal) this.getModel().getValue("minscore", index);
                if (!HRObjectUtils.isEmpty(inputScore) && !HRObjectUtils.isEmpty(minScore)
                    && inputScore.compareTo(minScore) >= 0) {
                    this.getView()
                        .showConfirm(ResManager.loadKDString("“最低分”及“默认分”从高到低排序，以数值表示。",
                            "LevelScoreMapPlugin_2", "hrmp-hbss-formplugin", new Object[0]),
                            MessageBoxOptions.None);
                    break;
                }
            }

        }
        // The limits are applied again after the edit, so row 0's maximum and the last row's
        // minimum go back to the values the header checkboxes call for.
        this.isScoreUpperLimit();
        this.isScoreLowerLimit();
    }

    /**
     * 是否不设上限：勾选时清空第一行的最大值及符号，否则最大值从分制中直接获取；评分是从高向低排序的
     */
    private void isScoreUpperLimit() {
        boolean isUpper = this.getModel().getDataEntity().getBoolean("isscoreupperlimit");
        if (isUpper) {
            this.setEntryEntity(0, "maxscore", null);
            this.setEntryEntity(0, "scoremaxoperation", null);
        } else {
            this.setMaxScore();
        }
    }

    /**
     * 是否不设下限：勾选时清空最后一行的最小值及符号，否则最小值从分制中获取；两种情况都不可编辑
     */
    private void isScoreLowerLimit() {
        boolean isLower = this.getModel().getDataEntity().getBoolean("isscorelowerlimit");
        if (isLower) {
            DynamicObjectCollection entryEntities =
                this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            int size = entryEntities.size();
            this.setEntryEntity(size - 1, "minscore", null);
            this.getView().setEnable(false, size - 1, "minscore");
            this.setEntryEntity(size - 1, "scoreminoperation", null);
            this.getView().setEnable(false, size - 1, "scoreminoperation");
        } else {
            this.setMinScore();
        }
    }

    /**
     * 根据等级与评分的映射关系类型，进行对应的字段显示与隐藏
     */
    private void changeRelationShip() {
        String type = this.getView().getModel().getDataEntity().getString("levelscoremap");
        // 组类型
        switch (LevelScoreMapEnum.getLevelScore(type)) {
            case BOTH:
                this.getView().setVisible(true, "maxscore", "scoremaxoperation", "scorelevel",
                    "scoreminoperation", "minscore", "defaultscore", "textscore");
                break;
            case SECTION:
                this.getView().setVisible(true, "maxscore", "scoremaxoperation", "scorelevel",
                    "scoreminoperation", "minscore", "textscore");
                this.getView().setVisible(false, "defaultscore");
                break;
            case SCORE:
                this.getView().setVisible(true, "scorelevel", "minscore", "defaultscore");
                this.getView().setVisible(false, "maxscore", "textscore", "scoremaxoperation",
                    "scoreminoperation", "minscore");
                break;
            default:
                break;
        }
        this.isScoreLowerLimit();
        this.isScoreUpperLimit();
    }

    /**
     * Hooks both F7 events of "scoresystem", so beforeF7Select can cancel the built-in lookup and
     * open the parent's picker instead.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit edit = this.getView().getControl("scoresystem");
        edit.addAfterF7SelectListener(this);
        edit.addBeforeF7SelectListener(this);
    }

    /**
     * Handles only the score-system dialog. On Yes it opens the parent's "scoresystemf7" picker,
     * filtered to exclude the systems held by all registered pages plus this page's current one,
     * and records this page's id in the parent cache under "scoresystemcurrentpage". The flag is
     * cleared for either answer, so a cancelled dialog can be shown again.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // 是否确认修改评分分制
        String actionId = event.getCallBackId();
        IPageCache iPageCache = this.getPageCache();
        if (HRStringUtils.equals(actionId, SCORE_SYSTEM_CHANGE)) {
            if (event.getResult() == MessageBoxResult.Yes) {
                DynamicObject dynamicObject = this.getModel().getDataEntity();
                IFormView parentView = this.getView().getParentView();
                BasedataEdit scoreSys = parentView.getControl("scoresystemf7");
                // 获取已经选择过的绩效分制
                List<Long> ids = new ArrayList<>(this.getFilterIds());
                // 从评分分制中移除自己选择过的分制
                ids.add(dynamicObject.getLong(SCORESYSTEM_ID));
                scoreSys.setQFilter(new QFilter("id", "not in", ids));
                scoreSys.click();
                // 记录发起选择的页面
                parentView.getPageCache().put("scoresystemcurrentpage", this.getView().getPageId());
                this.getView().sendFormAction(parentView);
            }
            iPageCache.remove(SCORE_SYSTEM_CONFIROM_KEY);
        }
    }

    /**
     * 获取筛选ids
     * @return 返回值
     */
    private List<Long> getFilterIds() {
        List<Long> ids = new ArrayList<>();
        IFormView iFormView = this.getView().getParentView();
        IPageCache pageCache = iFormView.getPageCache();
        Set<String> pageIdSet = SerializationUtils.fromJsonString(
            pageCache.get("scoremapentitypage"), Set.class);
        if (pageIdSet.size() > 0) {
            for (String pageId : pageIdSet) {
                IFormView childView = this.getView().getView(pageId);
                if (HRObjectUtils.isEmpty(childView)) {
                    continue;
                }
                IDataModel childModel = childView.getModel();
                ids.add(childModel.getDataEntity().getLong(SCORESYSTEM_ID));
            }
        }
        return ids;
    }

    /**
     * Always cancels the built-in lookup. When the flag is empty and a system is already chosen,
     * it asks for confirmation before the choice is replaced. When no system is chosen, it opens
     * the parent's filtered picker directly and clears the flag again at the end. In any other
     * case nothing happens; for example, a second click while the confirmation is still open opens
     * nothing.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = ((Control) beforeF7SelectEvent.getSource()).getKey();
        IPageCache iPageCache = this.getPageCache();
        beforeF7SelectEvent.setCancel(true);
        if (HRStringUtils.isEmpty(iPageCache.get(SCORE_SYSTEM_CONFIROM_KEY))
            && HRStringUtils.equals("scoresystem", fieldKey)
            && !HRObjectUtils.isEmpty(this.getModel().getValue("scoresystem"))) {
            iPageCache.put(SCORE_SYSTEM_CONFIROM_KEY, Boolean.TRUE.toString());
            this.getView()
                .showConfirm(ResManager.loadKDString("如重新选择评分分制，原配置信息将被清空，确认操作？",
                    "LevelScoreMapPlugin_1", "hrmp-hbss-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                    new ConfirmCallBackListener(SCORE_SYSTEM_CHANGE, this));
        } else if (HRStringUtils.equals("scoresystem", fieldKey)
            && HRObjectUtils.isEmpty(this.getModel().getValue("scoresystem"))) {
            // 修改评分分制之前设置
            iPageCache.put(SCORE_SYSTEM_CONFIROM_KEY, Boolean.TRUE.toString());
            List<Long> ids = new ArrayList<>(this.getFilterIds());
            BasedataEdit scoreSys = this.getView().getParentView().getControl("scoresystemf7");
            scoreSys.setQFilter(new QFilter("id", "not in", ids));
            scoreSys.click();
            // 记录发起选择的页面
            this.getView().getParentView().getPageCache().put("scoresystemcurrentpage", this.getView().getPageId());
            this.getView().sendFormAction(this.getView().getParentView());
            iPageCache.remove(SCORE_SYSTEM_CONFIROM_KEY);
        }
    }

}
