/*
 * Checks imported capability-item rows and reshapes the ones that pass. It runs in the AFTER
 * validator order. It first builds a map from the display text of the "type" combo to its stored
 * value. A first pass over all rows gathers group and rank-scheme ids, and the matching records
 * are then loaded from cache in one query per entity. A second pass checks that each row's type
 * matches its group's type. For type value "1" it also requires a rank scheme and level names that
 * cover the scheme's entry names exactly. Failures go to the import log per row, and rows that
 * pass have their level entries rewritten in scheme order or their scheme fields dropped.
 */
package kd.hr.hbss.formplugin.web.capacity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * 能力项科目导入校验
 */
public class CapacityItemImportValidator extends AbstractValidateHandler {
    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> sheetData, ImportLog importLog) {

        MainEntityType capItemEntityType = MetadataServiceHelper.getDataEntityType("hbss_capacityitem");
        final ComboProp typeComboProp = (ComboProp) capItemEntityType.getProperties().get("type");

        // The sheet holds the combo's display text in the current locale, so matching is by that
        // text. When two items share a text, the merge function keeps the later value.
        final Map<String, String> nameValMap = typeComboProp.getComboItems().stream()
                .collect(Collectors.toMap(vmi -> vmi.getName().getLocaleValue(), ValueMapItem::getValue, (v1, v2)->v2));

        // The language enum's name is the key used below to read each multilingual grouprankname
        // object.
        final String currLangName = RequestContext.get().getLang().name();

        // This pass only collects ids, so groups and schemes are queried once in bulk instead of
        // once per row. Rows lacking the entity object, the nested object or its id add nothing.
        Set<Long> rankSchemeIds = new HashSet<>(sheetData.size());
        Set<Long> groupIds = new HashSet<>(sheetData.size());
        for (ImportBillData importBillData : sheetData) {

            JSONObject data = importBillData.getData().getJSONObject("hbss_capacityitem");
            if (Objects.isNull(data)) {
                continue;
            }

            JSONObject capRankScheme = data.getJSONObject("caprankscheme");
            if(Objects.nonNull(capRankScheme)){
                Long rankSchemeId = capRankScheme.getLong("id");
                Optional.ofNullable(rankSchemeId).ifPresent(rankSchemeIds::add);
            }

            JSONObject group = data.getJSONObject("group");
            if(Objects.nonNull(group)){
                Long groupId = group.getLong("id");
                Optional.ofNullable(groupId).ifPresent(groupIds::add);
            }
        }

        // Stays an empty map when no row names a group, so the lookups below find nothing and the
        // group type falls back to "".
        Map<Object, DynamicObject> capacityGroupMap = new HashMap<>(16);
        if(!groupIds.isEmpty()){
            capacityGroupMap = BusinessDataServiceHelper.loadFromCache("hbss_capacitygroup", "id,type",
                    new QFilter[]{new QFilter("id", "in", groupIds)});
        }

        Map<Object, DynamicObject> rankSchemeMap = new HashMap<>(16);
        if(!rankSchemeIds.isEmpty()){
            // Only the scheme id and each entry row's number and name are loaded, which is all the
            // level checks below read.
            rankSchemeMap = BusinessDataServiceHelper.loadFromCache(
                    "hbss_capacityrankscheme",
                    "id,entryentity.entrynumber,entryentity.entryname",
                    new QFilter[]{new QFilter("id", "in", rankSchemeIds)}
            );
        }

        for (ImportBillData importBillData : sheetData) {
            JSONObject data = importBillData.getData().getJSONObject("hbss_capacityitem");
            if (Objects.isNull(data)) {
                continue;
            }

            String typeName = data.getString("type");
            JSONObject group = data.getJSONObject("group");
            // Rows with no type text or no group id are passed over here without any log entry.
            if(HRStringUtils.isBlank(typeName) || group == null || group.getLong("id") == null){
                continue;
            }

            // typeVal is null when the text matches no combo item. A group id with no cached
            // record gives "" as its type.
            final String typeVal = nameValMap.get(typeName);
            DynamicObject groupDynObj = capacityGroupMap.get(group.getLong("id"));
            final String groupType = Optional.ofNullable(groupDynObj).map(dyObj -> dyObj.getString("type")).orElse("");
            // For example, type text mapping to "1" under a group whose type is "2" logs the
            // mismatch message, and the row gets no further checks or reshaping.
            if (!HRStringUtils.equals(typeVal, groupType)) {
                // 请检查描述方式与“所属维度”的属性值是否一致，确保填写正确。
                String errorMsg = ResManager.loadKDString("请检查描述方式与“所属维度”的属性值是否一致，确保填写正确。",
                        "CapacityItemImportValidator_1",
                        "hrmp-hbss-formplugin");
                importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                        importBillData.getEndIndex(), errorMsg);
                continue;
            }
            // Value "1" is the level-description case named in the messages below; every other
            // value takes the else branch.
            if ("1".equals(typeVal)) {
                JSONObject capRankScheme = data.getJSONObject("caprankscheme");
                if (capRankScheme == null) {
                    // 描述方式为“等级描述”，请填写能力等级方案。
                    String errorMsg = ResManager.loadKDString("描述方式为“等级描述”，请填写能力等级方案。",
                            "CapacityItemImportValidator_0",
                            "hrmp-hbss-formplugin");
                    importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                            importBillData.getEndIndex(), errorMsg);
                    continue;
                }

                // A scheme object without an id ends checking for this row without an error.
                if(capRankScheme.getLong("id") == null){
                    continue;
                }

                JSONArray leftEntryEntity = data.getJSONArray("leftentryentity");
                if (leftEntryEntity == null || leftEntryEntity.isEmpty()) {
                    // 描述方式为“等级描述”，请填写等级名称。
                    String errorMsg = ResManager.loadKDString("描述方式为“等级描述”，请填写等级名称。",
                            "CapacityItemImportValidator_3",
                            "hrmp-hbss-formplugin");
                    importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                            importBillData.getEndIndex(), errorMsg);
                    continue;
                }

                Long capRankSchemeId = capRankScheme.getLong("id");
                DynamicObject capRankSchemeDynObj = rankSchemeMap.get(capRankSchemeId);
                Set<String> entryNameSet = capRankSchemeDynObj.getDynamicObjectCollection("entryentity")
                        .stream()
                        .map(entryRow -> entryRow.getString("entryname"))
                        .collect(Collectors.toSet());

                // Every supplied name is removed from this copy, so whatever remains is a scheme
                // level the row did not fill in.
                Set<String> entryNameRemoveSet = new HashSet<>(entryNameSet);

                boolean groupRankNameAllMatch = true;

                // A row without grouprankname is read as "", which fails the membership test
                // unless the scheme has an empty name.
                for (Object leftEntryRow : leftEntryEntity) {
                    JSONObject groupRankNameObj = ((JSONObject) leftEntryRow).getJSONObject("grouprankname");
                    String groupRankName = Optional.ofNullable(groupRankNameObj).map(jsonObject -> jsonObject.getString(currLangName)).orElse("");
                    entryNameRemoveSet.remove(groupRankName);

                    if(!entryNameSet.contains(groupRankName)){
                        groupRankNameAllMatch = false;
                    }
                }

                // Missing levels are reported before unknown names, so a row with both problems
                // gets only this message. Example: scheme levels A, B, C with sheet names A and X
                // leaves {B, C}, reported as "B、C" (HashSet order, not fixed).
                if(!entryNameRemoveSet.isEmpty()){
                    StringBuilder nameBuilder = new StringBuilder();
                    int index = 0;
                    for (String name : entryNameRemoveSet) {
                        nameBuilder.append(name);
                        if(index != (entryNameRemoveSet.size() - 1)){
                            nameBuilder.append("、");
                        }
                        index++;
                    }

                    // 等级填写不完整，当前等级方案需完成{0}的定义。
                    String errorMsg = ResManager.loadKDString("等级填写不完整，当前等级方案需完成{0}的定义。",
                            "CapacityItemImportValidator_4",
                            "hrmp-hbss-formplugin", nameBuilder.toString());
                    importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                            importBillData.getEndIndex(), errorMsg);
                    continue;

                }else if (!groupRankNameAllMatch) {
                    // 等级名称需为等级方案内已有的值，请校验值是否填写正确。
                    String errorMsg = ResManager.loadKDString("等级名称需为等级方案内已有的值，请校验值是否填写正确。",
                            "CapacityItemImportValidator_2",
                            "hrmp-hbss-formplugin");
                    importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                            importBillData.getEndIndex(), errorMsg);
                    continue;
                }

                // Duplicate level names collapse to the last row with that name. For example, rows
                // A, B, A keep B and the second A.
                Map<String, Object> nameRowMap = leftEntryEntity
                        .stream()
                        .collect(Collectors.toMap(
                                leftEntryRow -> ((JSONObject) leftEntryRow).getJSONObject("grouprankname").getString(currLangName),
                                Function.identity(), (v1,v2) -> v2
                                ));

                // Rebuilt from the de-duplicated rows so the next toMap, which has no merge
                // function, cannot hit a duplicate key.
                leftEntryEntity = new JSONArray(new ArrayList<>(nameRowMap.values()));

                // 校验没什么问题的话，取出每一行数据，拼入到 leftEntryEntity 中。
                Map<String, Object> rankNameMap = leftEntryEntity
                        .stream()
                        .collect(Collectors.toMap(leftEntryRow -> ((JSONObject) leftEntryRow).getJSONObject("grouprankname").getString(currLangName), Function.identity()));

                DynamicObjectCollection entryEntity = capRankSchemeDynObj.getDynamicObjectCollection("entryentity");
                JSONArray leftEntryRows = new JSONArray();
                // The output follows the scheme's entry order. Because of the coverage check
                // above, every scheme name has a row in rankNameMap.
                for (DynamicObject entryRow : entryEntity) {
                    String entryName = entryRow.getString("entryname");
                    leftEntryRows.add(rankNameMap.get(entryName));
                }

                data.put("leftentryentity", leftEntryRows);
            } else {
                // For non-level types the scheme and its level entries are removed from the
                // imported data.
                data.remove("caprankscheme");
                data.remove("leftentryentity");
            }
            // Runs for every row that passes the type match, whatever the type. Any nagbehavior
            // object present sets the flag.
            JSONObject nagbehavior = data.getJSONObject("nagbehavior");
            if(nagbehavior != null){
                data.put("isnagbehavior", true);
            }
        }
    }
}
